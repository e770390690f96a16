/*
 * Builds an anchored popup menu whose body is a vertical list, a grid or a single input row,
 * chosen by showStyle. Callers add ActionItem entries, set titles and styles, then call show().
 * show() rebuilds the body from actionList through createActionList and getActionItem, measures
 * it, places it on the side of the anchor with more room, and shrinks the scroller when the
 * content does not fit. showArrow then points the visible arrow at the anchor's centre, and
 * setAnimationStyle picks an animation from animStyle and that side. The input row's EditText and
 * checkbox are only assigned when show() builds them, so their getters return null before that.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrotix.apps.adapter.QuickActionAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.ui.activity.R;

import java.util.ArrayList;

public class QuickAction extends CustomPopupWindow {
	private final View root;
	private final ImageView mArrowUp;
	private final ImageView mArrowDown;
	private CustomTextView mTitle;
	private CustomTextView mSecondTitls;
	private ViewGroup mTrack;
	private GridView mGridView;
	private final LayoutInflater inflater;
	private final Context context;
	/**
	 * These values match the cases 1 to 5 handled in setAnimationStyle.
	 */
	protected static final int ANIM_GROW_FROM_LEFT = 1;
	protected static final int ANIM_GROW_FROM_RIGHT = 2;
	protected static final int ANIM_GROW_FROM_CENTER = 3;
	protected static final int ANIM_REFLECT = 4;
	protected static final int ANIM_AUTO = 5;
	/**
	 * Chooses which body createActionList builds and which row layout getActionItem inflates.
	 */
	public static final int STYLE_LIST = 1;
	public static final int STYLE_GRID = 2;
	public static final int STYLE_INPUT = 3;
	
	private ArrayList<ActionItem> actionList;
	private int animStyle;
	private int showStyle;
	private ScrollView scroller;
	private EditText editTxt;
	private CustomCheckBoxForSingle privateCheckBox;
	private boolean isArrowLeft;
	private String inputTxt;

	/**
	 * Inflates the popup once and caches its views for every later show(). A width of -1 keeps the
	 * track's layout width; any other value fixes it.
	 */
	public QuickAction(View anchor, int width) {
		// 初始化参数
		super(anchor);

		actionList = new ArrayList<ActionItem>();
		context = anchor.getContext();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		root = (ViewGroup) inflater.inflate(R.layout.quickaciton_popup, null);

		mArrowDown = (ImageView) root.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) root.findViewById(R.id.arrow_up);

		setContentView(root);
		mTitle = (CustomTextView) root.findViewById(R.id.title);
		mSecondTitls = (CustomTextView) root.findViewById(R.id.secend_title);
		mTrack = (ViewGroup) root.findViewById(R.id.tracks);
		mGridView = (GridView) root.findViewById(R.id.gridview);
		scroller = (ScrollView) root.findViewById(R.id.scroller);
		
		if(width != -1){
			mTrack.getLayoutParams().width = width;
		}

		// 初始化默认参数
		animStyle = ANIM_REFLECT;
		showStyle =STYLE_LIST;
	}

	public QuickAction(View anchor) {
		this(anchor, -1);
	}

	// 设置动画模式
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}
	
	public void setStyle(int style){
		this.showStyle=style;
	}

	public void addActionItem(ActionItem action) {
		actionList.add(action);
	}

	/**
	 * An empty or null string hides the title row instead of leaving a blank row; reSet runs after
	 * each new text.
	 */
	public void setTitle(String str){
		 if (TextUtils.isEmpty(str)) {
			 mTitle.setVisibility(View.GONE);
         } else {
        	 mTitle.setVisibility(View.VISIBLE);
             mTitle.setText(str);
             mTitle.reSet();
         }
	}
	
	/**
	 * Resolves the string once only to test for emptiness, then lets the view set the text by
	 * resource id.
	 */
	public void setTitle(int id){
		if (TextUtils.isEmpty(context.getString(id))) {
			 mTitle.setVisibility(View.GONE);
        } else {
       	 mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(id);
            mTitle.reSet();
        }
	}
	
	/**
	 * Follows the same hide-on-empty rule as setTitle, applied to the second title row.
	 */
	public void setSecendTitle(String str){
		 if (TextUtils.isEmpty(str)) {
        	 mSecondTitls.setVisibility(View.GONE);
        } else {
        	 mSecondTitls.setVisibility(View.VISIBLE);
        	 mSecondTitls.setText(str);
            mSecondTitls.reSet();
       }
	}
	
	public void setSecendTitle(int id){
		if (TextUtils.isEmpty(context.getString(id))) {
			mSecondTitls.setVisibility(View.GONE);
        } else {
        	mSecondTitls.setVisibility(View.VISIBLE);
       	    mSecondTitls.setText(id);
       	    mSecondTitls.reSet();
        }
	}
	
	public String getTitle(){
		return mTitle.getText().toString();
	}
	public void show() {
		// 显示quickaction菜单
		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		// Narrow anchors lose 30 px from their right edge: an 80 px anchor at x=200 gives
		// right=250, while anchors 100 px or wider keep their full width.
		Rect anchorRect = new Rect(location[0], location[1],
				location[0]
						+ (anchor.getWidth() >= 100 ? anchor.getWidth() : anchor
								.getWidth() - 30),
				location[1] + anchor.getHeight());

		// The body must be rebuilt before measuring, so that the measured size reflects the
		// current items and style.
		createActionList();
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = root.getMeasuredHeight();
		int rootWidth = root.getMeasuredWidth();
		// A grid with more than three items is forced to screen_width/1.27 (for example 1080
		// becomes 850), and the inherited fill flag is set.
		if (showStyle == STYLE_GRID && actionList.size()>3){
			rootWidth = (int) (Global.screen_width/1.27f);
			isLayoutWidthFill = true;
		}

		preShow();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// 横坐标>屏幕宽度
		int xPos;
		// Overflowing the right edge right-aligns the popup with the anchor: left 900, anchor 100,
		// root 300 and screen 1080 give xPos 700. Otherwise the popup is centred on a wider
		// anchor, or left-aligned.
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
		} else {
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// The popup goes above only when there is strictly more room above; a tie places it below.
		boolean onTop = (dyTop > dyBottom);

		int yPos;
		// 纵坐标>屏幕高度一半
		if (onTop) {
			// When the popup is too tall to fit above, it is pinned 15 px from the top and the
			// scroller is cut to dyTop minus the anchor height.
			if (rootHeight > dyTop) {
				yPos = 15;// 15是预留的空隙
				ViewGroup.LayoutParams pp = scroller.getLayoutParams();
				pp.height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			// Below the anchor, the popup starts at its bottom edge, and the scroller is cut to
			// the remaining height when the content is taller.
			yPos = anchorRect.bottom;

			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams pp = scroller.getLayoutParams();
				pp.height = dyBottom;
			}
		}

		// The arrow offset is the anchor's centre measured from the popup's left edge.
		showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up),
				anchorRect.centerX() - xPos);

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	// 设置动画要素
	private void setAnimationStyle(int screenWidth, int requestedX,
			boolean onTop) {
		int leftPos = R.style.Animations_PopUpMenu_Left;
		int centerPos = R.style.Animations_PopUpMenu_Center;
		int rightPos = R.style.Animations_PopDownMenu_Right;

		
		// Left edge of the arrow in screen coordinates; only the auto case reads it.
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;

		switch (animStyle) {
		case 1:
			window.setAnimationStyle((onTop) ? leftPos
					: R.style.Animations_PopDownMenu_Left);
			break;
		case 2:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
			break;
		case 3:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
			break;
		case 4:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect);
			break;
		// The screen is split into quarters: up to 1/4 uses left, strictly inside the middle half
		// uses center, and the rest uses right. With a width of 1080, an arrowPos of 500 picks
		// center.
		case 5:
			if (arrowPos <= screenWidth / 4) {
				window.setAnimationStyle((onTop) ? leftPos
						: R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth / 4
					&& arrowPos < 3 * (screenWidth / 4)) {
				window.setAnimationStyle((onTop) ? centerPos
						: R.style.Animations_PopDownMenu_Center);
			} else {
				window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
						: rightPos);
			}
			break;
		}
	}

	// 创建子项集合
	private void createActionList() {
		View view;
		String text;
		Drawable icon;
		View.OnClickListener listener;
		boolean islow;
		boolean select;

		// Clearing first stops repeated show() calls from duplicating rows; the track is cleared
		// for every style.
		mTrack.removeAllViews();
		if(showStyle==STYLE_LIST){
			for (int i = 0; i < actionList.size(); i++) {
				ActionItem itemdata = actionList.get(i);
				text = itemdata.getTitle();
				icon = itemdata.getIcon();
				listener = itemdata.getListener();
				islow = itemdata.isLow();
				select = itemdata.isSelect();
				view =getActionItem(text, icon, listener, islow,select);
				view.setFocusable(true);
				view.setClickable(true);
				mTrack.addView(view);
			}
			mTrack.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		}else if(showStyle == STYLE_INPUT){
			// The input style builds one row with no text, icon or listener and keeps its EditText
			// and checkbox for the getters. This branch does not change track or grid visibility.
			view =getActionItem(null, null, null, false,false);
			editTxt=(EditText) view.findViewById(R.id.editTxt);
			privateCheckBox=(CustomCheckBoxForSingle) view.findViewById(R.id.privateCheckBox);
			mTrack.addView(view);
		}else if(showStyle==STYLE_GRID){
			mGridView.setAdapter(new QuickActionAdapter(context,actionList));
			 // Up to three items get one column each, a quarter of the screen wide. More items use
			 // three columns across 3.5 quarters, for example 270*3.5=945 px.
			 if(actionList.size()<= 3){
				 int width = Global.screen_width /4;
				 mGridView.getLayoutParams().width=actionList.size()*width;
				 mGridView.setNumColumns(actionList.size());
			 }else{
				 int width = Global.screen_width/4;
				 mGridView.getLayoutParams().width=(int) (width*3.5f);
				 mGridView.setNumColumns(3);
			 }
			 mTrack.setVisibility(View.GONE);
			 mGridView.setVisibility(View.VISIBLE);
		}
	}

	// 设置单个选项
	private View getActionItem(String title, Drawable icon,
			View.OnClickListener listener, boolean islow,boolean select) {
		LinearLayout container;
		if(showStyle == STYLE_LIST){
			container = (LinearLayout) inflater.inflate(
					R.layout.action_item, null);
		}else if(showStyle == STYLE_INPUT){
			container = (LinearLayout) inflater.inflate(
					R.layout.quickaction_input_item, null);
		}else{
			container = (LinearLayout) inflater.inflate(
					R.layout.quickaction_popup_grid_item, null);
		}
		
		View layout = container.findViewById(R.id.layout);
		ImageView img = (ImageView) container.findViewById(R.id.icon);
		TextView text = (TextView) container.findViewById(R.id.title);

		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}

		if (title != null) {
			text.setText(title);
		}
		
		layout.setSelected(select);

		if (listener != null) {
			container.setOnClickListener(listener);
		}
		if(islow){
			container.findViewById(R.id.top).setVisibility(View.GONE);
			container.findViewById(R.id.bottom).setVisibility(View.GONE);
			container.findViewById(R.id.top2).setVisibility(View.VISIBLE);
			container.findViewById(R.id.bottom2).setVisibility(View.VISIBLE);
		}else{
			container.findViewById(R.id.top).setVisibility(View.VISIBLE);
			container.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			container.findViewById(R.id.top2).setVisibility(View.GONE);
			container.findViewById(R.id.bottom2).setVisibility(View.GONE);
		}

		return container;
	}

	// 显示箭头指示器
	private void showArrow(int whichArrow, int requestedX) {
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp
				: mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown
				: mArrowUp;

		final int arrowWidth = mArrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
				.getLayoutParams();
		
		// In input style with isArrowLeft set, the arrow sits at a fixed margin of two arrow
		// widths and ignores the anchor position.
		if(showStyle == STYLE_INPUT){
			if(isArrowLeft){
				param.leftMargin=2 * arrowWidth;
			}else{
				param.leftMargin =requestedX - arrowWidth / 2;
			}
		}else{
			param.leftMargin =requestedX - arrowWidth / 2;
		}

		// INVISIBLE keeps the hidden arrow's space in the layout, so the body does not shift
		// between the above and below placements.
		hideArrow.setVisibility(View.INVISIBLE);
	}
	
	public EditText getEditTxt(){
		return editTxt;
	}
	
	public CustomCheckBoxForSingle getPrivateBtn(){
		return privateCheckBox;
	}
	
	/**
	 * Reads editTxt directly, so this is only meaningful after show() has built the input row.
	 */
	public String getInputTxt(){
		return editTxt.getText().toString();
	}
	
	//显示左边箭头——只用于STYLE_INPUT模式
	public void setArrowLeft(boolean isLeft){
		isArrowLeft=isLeft;
	}
}
