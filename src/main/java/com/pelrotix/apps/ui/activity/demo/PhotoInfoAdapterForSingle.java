/*
 * Binds the rows of a list that shows one photo and its comments. Row 0 is a header with the
 * owner's icon and name, time and place, camera and elevation, like count, a sound or text
 * description, and a visibility notice. Every later row is one comment: a normal entry, or a
 * placeholder when it is marked deleted. Each row's child views are found once, kept in a Holder
 * through setTag, and reused when the row is recycled. A long press on a comment opens a
 * QuickAction whose items go through clickForMessageLongClick, which copies the text to the
 * clipboard or opens a confirm dialog. getCount and getView need the three-argument constructor,
 * because the other one leaves the list, inflater, image fetcher and clipboard unset.
 */
package com.pelrotix.apps.ui.activity.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.NewPhotoMessageVO;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.MenuDialogView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LruCacheUtils.LocalImageFetcher;
import com.pelrotix.apps.utils.TimeUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoInfoAdapterForSingle extends BaseAdapter{

	/**
	 * Action codes passed as the title argument of clickForMessageLongClick. COPY_MESSAGE and
	 * PHOTO_UNLIKE are both 0, but they are compared in different places and never against each
	 * other.
	 */
	private final int COPY_MESSAGE = 0;
	private final int DELETE_MESSAGE = 1;
	private final int REPORT_MESSAGE = 2;
	/**
	 * Compared with the header item's getLikeState(). Any value other than 0 shows the liked
	 * drawable.
	 */
	private final int PHOTO_UNLIKE = 0;
	private final int PHOTO_LIKED = 1;
	private String report_msg_id;
	private String del_msg_id;
	private long nm = 0;
	private boolean firstToPage = true;
	private List<NewPhotoMessageVO> mList = null;
	private PhotoInfoActivityForSingle mContext;
	private LayoutInflater mInflater;
	private LocalImageFetcher mImageFetcher;
	
	private Handler handler = new Handler();
	/**
	 * Written while row 0 is bound: 2 when the photo has a sound URL, 1 when it has only a text
	 * description, 0 when it has neither. It holds the result of the last header bind.
	 */
	private int pic_description_state = 0;
	private ClipboardManager clip;
	private MenuDialogView menuDialog;
	
	/**
	 * Sets only the context and the menu dialog. The list, inflater, image fetcher and clipboard
	 * stay null, so this adapter cannot count or bind rows.
	 */
	public PhotoInfoAdapterForSingle(PhotoInfoActivityForSingle context,MenuDialogView menuDialog){		
		this.mContext = context;
		this.menuDialog = menuDialog;
		
	}
	
	/**
	 * The list is stored as given. Index 0 must hold the photo header and any later index holds a
	 * comment.
	 */
	public PhotoInfoAdapterForSingle(PhotoInfoActivityForSingle context,List<NewPhotoMessageVO> mList,MenuDialogView menuDialog){		
		this.mContext = context;
		mImageFetcher = new LocalImageFetcher();
		mInflater = LayoutInflater.from(context);
		clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		this.menuDialog = menuDialog;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// Counts the header as one row, so a list with one item shows only the photo.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed Integer, not the NewPhotoMessageVO at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so the list itself never reports item clicks or selection. Taps
		// and long presses reach only the listeners set on child views below.
		return false;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		
		// Inflates and looks up the views only for a new row. A recycled row reuses the Holder
		// stored in its tag, so every bind below must set each state it relies on.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.photoinfo_single_item, null);
			
			holder.image_top_load_bar = (LinearLayout) convertView.findViewById(R.id.image_top_load_bar);
			holder.image_load_bar = (ProgressBar) convertView.findViewById(R.id.image_load_bar);
			holder.image_linear = (LinearLayout) convertView.findViewById(R.id.image_linear);
			holder.image_linear.setPadding(0, 10, 0, 0);
			holder.imageview = (CustomImageView) convertView.findViewById(R.id.imageview);
			
			holder.imageview.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
			holder.imageview.setNoTitle();
			holder.imageview.setVisibility(View.VISIBLE);
			
			holder.photomessage = (LinearLayout) convertView.findViewById(R.id.photomessage);
			holder.iconimage = (ImageView) convertView.findViewById(R.id.iconimage);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.addfriend_btn = (Button) convertView.findViewById(R.id.addfriend_btn);
			holder.btn_for_zan = (LinearLayout)convertView.findViewById(R.id.btn_for_zan);
			holder.set_zan_btn = (ImageView)convertView.findViewById(R.id.set_zan_btn);
			
			// Resizes the like icon through its existing params object. The view was just
			// inflated, so the new size applies at its first layout.
			ViewGroup.LayoutParams layout_params = holder.set_zan_btn.getLayoutParams();
			layout_params.height = LayoutParamUtils.getZhanBtnHeight();
			layout_params.width = LayoutParamUtils.getZhanBtnWidth();
			
			holder.set_zan_txt = (TextView)convertView.findViewById(R.id.set_zan_txt);
			
			holder.the_photo_message = (LinearLayout) convertView.findViewById(R.id.the_photo_message);
			holder.photo_content = (CustomTextView) convertView.findViewById(R.id.photo_content);
			holder.sound_content = (LinearLayout)convertView.findViewById(R.id.sound_content);
			holder.photo_address_time = (TextView) convertView.findViewById(R.id.photo_address_time);
			holder.photo_camear_haiba = (TextView) convertView.findViewById(R.id.photo_camear_haiba);
			holder.seelimited_txt = (CustomTextView) convertView.findViewById(R.id.seelimited_txt);
			holder.send_btn = (Button) convertView.findViewById(R.id.send_btn);
        
			layout_params = holder.send_btn.getLayoutParams();
			layout_params.height= LayoutParamUtils.getPhotoInfoSendMsgHeight();
			layout_params.width = LayoutParamUtils.getPhotoInfoSendMsgWidth();

			holder.sound_play_btn = (LinearLayout)convertView.findViewById(R.id.sound_play_btn);
			holder.playbtn = (ImageView)convertView.findViewById(R.id.playbtn);
			holder.sound_txt = (TextView)convertView.findViewById(R.id.sound_txt);
			holder.gressbar = (ProgressBar)convertView.findViewById(R.id.gressbar);
			holder.messagelist = (LinearLayout) convertView.findViewById(R.id.messagelist);
			holder.normal_msg = (LinearLayout)convertView.findViewById(R.id.normal_msg);
			holder.del_msg = (LinearLayout)convertView.findViewById(R.id.del_msg);
			
			holder.msg_icon = (ImageView)convertView.findViewById(R.id.msg_icon);
			holder.msg_user_name = (TextView)convertView.findViewById(R.id.msg_user_name);
			holder.msg_time = (TextView)convertView.findViewById(R.id.msg_time);
			holder.msg_msg = (TextView)convertView.findViewById(R.id.msg_msg);
			holder.msg_house_num = (TextView)convertView.findViewById(R.id.msg_house_num);
			holder.msg_delete_btn = (Button)convertView.findViewById(R.id.msg_delete_btn);
			
			holder.delete_time = (TextView)convertView.findViewById(R.id.delete_time);
			holder.delete_house_num = (TextView)convertView.findViewById(R.id.delete_house_num);
			
			// Stores the Holder so the else branch can fetch it when this view comes back as
			// convertView.
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		holder.image_top_load_bar.setVisibility(View.GONE);

		// Position 0 is the photo header. The header fields below read mList.get(0), which is the
		// same item as position here.
		if(position == 0){
			holder.messagelist.setVisibility(View.GONE);
			holder.photomessage.setVisibility(View.VISIBLE);
			holder.image_linear.setVisibility(View.VISIBLE);
			holder.imageview.setVisibility(View.VISIBLE);
			
			// The image height comes from changeBitmapSize. For example, a 1080 px screen at
			// density 3 leaves 1032 px; a 2064×1500 photo gives a scale of 0.5, so the height is
			// 750. The bitmap is then requested at the photo's own width and this height.
			if(mList.get(position).getmPhotoVO() != null 
					&& mList.get(position).getmPhotoVO().getPhoto() != null 
					&&!TextUtils.isEmpty(mList.get(position).getmPhotoVO().getPhoto().getName("p"))){
			
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.imageview.getLayoutParams();
				linearParams.height = changeBitmapSize(mList.get(position).getmPhotoVO().getPhoto().width,mList.get(position).getmPhotoVO().getPhoto().height);
				holder.imageview.setLayoutParams(linearParams);
				
				// getIdFromName turns the stored name into a raw resource id, or -1 when no such
				// resource exists.
				mImageFetcher.loadLocalBitmap(getIdFromName(mList.get(position).getmPhotoVO().getPhoto().name), holder.imageview.getImageView(), mList.get(position).getmPhotoVO().getPhoto().width,linearParams.height);
				
			}
			holder.imageview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
				
				// The rest of the header is bound only when both the photo VO's user and the
				// photo's own user are present.
				if(mList.get(position).getmPhotoVO() != null && mList.get(position).getmPhotoVO().getUser() != null
						&& mList.get(position).getmPhotoVO().getPhoto() != null && mList.get(position).getmPhotoVO().getPhoto().getUser() != null){
					//显示头像
					mImageFetcher.loadLocalBitmap(getIdFromName(mList.get(position).getmPhotoVO().getPhoto().getUser().icon), holder.iconimage, 100, 100);
					//显示昵称
					holder.user_name.setText(mList.get(position).getmPhotoVO().getPhoto().getUser().getNickname());
					
					holder.iconimage.setOnClickListener(new View.OnClickListener() {
			 			@Override
			 			public void onClick(View v) {
			 				
			 			}
			 		});
					
					/*时间 地点 景点*/
					String message_time = "";
					// The time is shown only when take_date is nonzero and converTime accepts
					// create_date. The text that is shown is formatted from create_date.
					if(mList.get(0).getmPhotoVO().getPhoto().getTake_date() == 0 || TimeUtil.converTime(mList.get(0).getmPhotoVO().getPhoto().getCreate_date()) == null){//没有获取到拍摄时间
						message_time = "";
					}else{							
						message_time = TimeUtil.NearFriendPageConverTime(mList.get(0).getmPhotoVO().getPhoto().getCreate_date());
					}
					
					// Joins the parts with three spaces. Time T, place P and scenery S give "T   P
					// S". With no place the result is "T   S", with place only it is "T   P", and
					// with neither it is "T". When T is empty, the text starts with the spaces.
					if(!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().getScenery())){
						if(!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().getPlace())){
							message_time = message_time+"   "+mList.get(0).getmPhotoVO().getPhoto().getPlace();
						}else{
							message_time = String.valueOf(message_time);
						}
						message_time = message_time+"   "+mList.get(0).getmPhotoVO().getPhoto().getScenery();
					}else if(!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().getPlace())){//没有景点信息 但有地名
						message_time = message_time+"   "+ mList.get(0).getmPhotoVO().getPhoto().getPlace();
					}else{
						message_time = String.valueOf(message_time);
					}
					
					// Every path above assigns a non-null string, so the view is shown even when
					// its text is empty.
					if(message_time != null){
						holder.photo_address_time.setText(message_time);
						holder.photo_address_time.setVisibility(View.VISIBLE);
					}else{holder.photo_address_time.setVisibility(View.GONE);}
					
					String cameraAndAltitude = "";
					// The camera model gets a fixed label prefix. Without a model the string stays
					// empty and only the elevation part may follow.
					if(!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().getDC())){
						cameraAndAltitude = "相机："+mList.get(0).getmPhotoVO().getPhoto().getDC();
					}
					
					if(!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().getElevation())){//有海拔信息
						// The elevation string is parsed with Integer.parseInt, so a non-numeric
						// value throws NumberFormatException. It is shown only when strictly above
						// 2000: "2500" is appended with a metre suffix, "2000" is not.
						if(Integer.parseInt(mList.get(0).getmPhotoVO().getPhoto().getElevation()) > 2000){//海拔大于2000才显示出来
							cameraAndAltitude = cameraAndAltitude + "  海拔："+mList.get(0).getmPhotoVO().getPhoto().getElevation()+"米";
						}else{
							cameraAndAltitude = cameraAndAltitude + "";
						}
					}else{//没有海拔信息
						cameraAndAltitude = cameraAndAltitude + "";
					}
					
					if(cameraAndAltitude != null){
						holder.photo_camear_haiba.setText(cameraAndAltitude);
						holder.photo_camear_haiba.setVisibility(View.VISIBLE);
					}else{holder.photo_camear_haiba.setVisibility(View.GONE);
					}
					
					
					// Without a like count the like button becomes INVISIBLE, not GONE, so it
					// keeps its space in the layout.
					if(!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().getLikeNum())){
						holder.set_zan_txt.setText(mList.get(0).getmPhotoVO().getPhoto().getLikeNum());
						if(mList.get(0).getmPhotoVO().getLikeState() == PHOTO_UNLIKE){
							holder.set_zan_btn.setBackgroundResource(R.drawable.btn_rate_normal);
						}else{
							holder.set_zan_btn.setBackgroundResource(R.drawable.btn_rateed_normal);
						}
						holder.btn_for_zan.setVisibility(View.VISIBLE);
						holder.btn_for_zan.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						});
					}else{
						holder.btn_for_zan.setVisibility(View.INVISIBLE);
					}
					
					// A sound URL takes priority over the text description; when one is present,
					// the description is hidden even if it exists.
					if(!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().getSound_url())){
						pic_description_state = 2;
						holder.photo_content.setVisibility(View.GONE);
						holder.sound_content.setVisibility(View.VISIBLE);
						//这里判断语音长度是否为0  
						if(mList.get(0).getmPhotoVO().getPhoto().getSound_time() != 0){
							//语音长度不为0
							holder.sound_txt.setText(new StringBuilder(String.valueOf(mList.get(0).getmPhotoVO().getPhoto().getSound_time())).append("〃").toString());
							// Bar width is 70 dp for a sound time of 1, and 70 dp plus
							// return_SoundLength otherwise. A sound time of 0 skips the resize, so
							// the bar keeps whatever width the recycled view had.
							int length = return_SoundLength(mList.get(0).getmPhotoVO().getPhoto().getSound_time());
							ViewGroup.LayoutParams the_params = holder.sound_play_btn.getLayoutParams();
							if(mList.get(0).getmPhotoVO().getPhoto().getSound_time() == 1){
								the_params.width = dip2px(mContext, 70);
							}else{
								the_params.width = dip2px(mContext, 70)+length;
							}
							holder.sound_play_btn.invalidate();
							
						}
						
					}else{
						holder.sound_content.setVisibility(View.GONE);
						
						// The description goes through ToDBC before display. That method returns
						// null for empty input, but this branch only passes non-empty text.
						if(!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().getDescription())){
							pic_description_state = 1;
							holder.photo_content.setVisibility(View.VISIBLE);
							holder.photo_content.setText(PhotoInfoAdapterForSingle.ToDBC(mList.get(0).getmPhotoVO().getPhoto().getDescription()));
						}else{
							pic_description_state = 0;
							holder.photo_content.setVisibility(View.GONE);
						}
					}
					
					// Joins the permission names with commas and no trailing comma, so
					// {"A","B","C"} gives "A,B,C". A null array leaves the string empty.
					String seelimitName = "";
					if(mList.get(0).getmPhotoVO().getPhoto().getPermissionStr()!= null){
						for(int i =0; i< mList.get(0).getmPhotoVO().getPhoto().getPermissionStr().length; i++){
							if(i == mList.get(0).getmPhotoVO().getPhoto().getPermissionStr().length-1){
								seelimitName +=mList.get(0).getmPhotoVO().getPhoto().getPermissionStr()[i];
							}else{
								seelimitName += mList.get(0).getmPhotoVO().getPhoto().getPermissionStr()[i]+",";
							}
						}
					}
					// p_type 1 shows the "visible to N friends" notice, 3 shows the "not visible
					// to N friends" notice, and 2 always shows the private-photo notice. In types
					// 1 and 3 the notice is hidden when the count is 0, and any other type hides
					// it too.
					if(mList.get(0).getmPhotoVO().getPhoto().getP_type() == 1){
						if(mList.get(0).getmPhotoVO().getPhoto().getPermissionNum() ==0){
							holder.seelimited_txt.setVisibility(View.GONE);
						}else{
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							holder.seelimited_txt.setText(PhotoInfoAdapterForSingle.ToDBC("本照片设置了"+seelimitName+"共"+mList.get(0).getmPhotoVO().getPhoto().getPermissionNum()+"位好友可见"));
						}	
					}else if(mList.get(0).getmPhotoVO().getPhoto().getP_type() == 2){
						holder.seelimited_txt.setVisibility(View.VISIBLE);
						holder.seelimited_txt.setText("私有照片，所有人不可见");
					}else if(mList.get(0).getmPhotoVO().getPhoto().getP_type() == 3){
						if(mList.get(0).getmPhotoVO().getPhoto().getPermissionNum() ==0){
							holder.seelimited_txt.setVisibility(View.GONE);
						}else{
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							holder.seelimited_txt.setText(PhotoInfoAdapterForSingle.ToDBC("本照片设置了"+seelimitName+"共"+mList.get(0).getmPhotoVO().getPhoto().getPermissionNum()+"位好友不可见"));
						}
					}else{holder.seelimited_txt.setVisibility(View.GONE);}
					
					
					/*点击发送按钮弹出菜单*/
					holder.send_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Opens the menu dialog supplied to the constructor.
							menuDialog.showMyDialog();
						}
						
					});
					
					holder.the_photo_message.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
					
					
			}//user是否存在
			
	}else{
		//后面为消息列表
		holder.image_linear.setVisibility(View.GONE);
		// Comment rows hide every header part because a recycled view may have been a header
		// before.
		holder.image_top_load_bar.setVisibility(View.GONE);
		holder.imageview.setVisibility(View.GONE);
		holder.photomessage.setVisibility(View.GONE);
		holder.messagelist.setVisibility(View.VISIBLE);
		// Only the last row gets 10 px of bottom padding. Other rows reset it to 0, since a
		// recycled view may still carry it.
		if(position == mList.size()-1){
			holder.messagelist.setPadding(0, 0, 0, 10);
		}else{
			holder.messagelist.setPadding(0, 0, 0, 0);
		}
		// A photo state of "0" marks a deleted comment, which gets only a floor number and a time.
		if("0".equals(mList.get(position).getPhotoState())){
			//已删除的消息
			holder.normal_msg.setVisibility(View.GONE);
			holder.del_msg.setVisibility(View.VISIBLE);
			// The floor label is mContext.floor - position + 1. With floor 10, position 1 shows 10
			// and position 3 shows 8.
			holder.delete_house_num.setText(new StringBuilder(String.valueOf(mContext.floor-position+1)).append("楼").toString());
			holder.delete_time.setText(TimeUtil.converTime(mList.get(position).getCreate_date()));
		}else{
			holder.normal_msg.setVisibility(View.VISIBLE);
			holder.del_msg.setVisibility(View.GONE);
			//为普通消息
			mImageFetcher.loadLocalBitmap(getIdFromName(mList.get(position).getCommentUser().icon), holder.msg_icon, 100, 100);
			holder.msg_user_name.setText(mList.get(position).getCommentUser().getNickname());
			holder.msg_house_num.setText(new StringBuilder(String.valueOf(mContext.floor-position+1)).append("楼").toString());
			holder.msg_time.setText(TimeUtil.converTime(mList.get(position).getCreate_date()));
			
			// A state of "like" shows fixed text. "review" shows the content after ToDBC, or a
			// fixed "voice comment not supported" text when the content is empty. Any other state
			// clears the line.
			if("like".equals(mList.get(position).getState())){//为喜欢信息
				holder.msg_msg.setText("喜欢了这张照片");
			}else if("review".equals(mList.get(position).getState())){//为带文字的评论
				if(!TextUtils.isEmpty(mList.get(position).getContent())){
					holder.msg_msg.setText(PhotoInfoAdapterForSingle.ToDBC(mList.get(position).getContent()));
				}else{
					holder.msg_msg.setText("语音评论 暂不支持");
				}
			}else{
				holder.msg_msg.setText("");
			}
			
			holder.msg_icon.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
				}
			});
			
		}
		// The delete button is shown only for "review" entries. It is checked outside the deleted
		// test, so it depends on the state alone.
		if("review".equals(mList.get(position).getState())){
			holder.msg_delete_btn.setVisibility(View.VISIBLE);
			holder.msg_delete_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}else{
			holder.msg_delete_btn.setVisibility(View.GONE);
		}
		holder.normal_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		/*监听长按消息点击*/
		final Holder clickedHolder = holder;
		holder.normal_msg.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The popup is anchored to the pressed view and is 150 dp wide.
				final QuickAction quickAction = new QuickAction(v,dip2px(mContext,150));
				// title and titleForInt are parallel arrays, so index 0 pairs delete with
				// DELETE_MESSAGE and index 1 pairs copy with COPY_MESSAGE. REPORT_MESSAGE is not
				// offered here.
				final String[] title = new String[]{"删除","复制"};
				int[] titleTypes= new int[]{DELETE_MESSAGE,COPY_MESSAGE};
				final int[] titleForInt = titleTypes;
				quickAction.setStyle(1);
				for(int i =0;i<title.length;i++){
					ActionItem actionItem = new ActionItem();
					actionItem.setTitle(title[i]);
					// A per-iteration final copy of i, so each item's listener keeps its own
					// index.
					final int x = i;
					actionItem.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							clickForMessageLongClick(position,titleForInt[x],clickedHolder.msg_msg.getText().toString());
							quickAction.dismiss();
						}
					});
					quickAction.addActionItem(actionItem);
				}
				quickAction.show();
				// Returning true consumes the long press, so the click listener on the same view
				// does not also fire.
				return true;
			}
		});
		
	}
	
	return convertView;
}
	
	
	/**
	 * Caches one row's child views. Header and comment views live in the same layout and are shown
	 * or hidden per position.
	 */
	class Holder {
		private LinearLayout image_linear = null;
		private CustomImageView imageview = null;
		private LinearLayout photomessage = null;
		private LinearLayout normal_msg = null;
		private LinearLayout del_msg = null;
		private ImageView iconimage = null;
		private TextView user_name = null;
		private Button addfriend_btn = null;
		private LinearLayout btn_for_zan=null;//zan btn 点击事件监听
		private ImageView set_zan_btn = null;
		private TextView set_zan_txt = null;
		private LinearLayout the_photo_message = null;
		private TextView photo_address_time = null;
		private TextView photo_camear_haiba = null;
		private CustomTextView seelimited_txt = null;
		private Button send_btn = null;
		private ImageView msg_icon = null;
		private TextView msg_user_name = null;
		private TextView msg_time = null;
		private TextView msg_msg = null;
		private TextView msg_house_num = null;
		private Button msg_delete_btn = null;
		private TextView delete_time = null;
		private TextView delete_house_num = null;
		private LinearLayout image_top_load_bar = null;
		private ProgressBar image_load_bar = null;
		private LinearLayout messagelist = null;//消息列表

		private CustomTextView photo_content = null;//照片描述没有语音时
		
		private LinearLayout sound_content = null;//照片描述有语音时
		private LinearLayout sound_play_btn = null;
		private ImageView playbtn = null;
		private TextView sound_txt = null;
		private ProgressBar gressbar = null;
	}
	
	
	/**
	 * Maps full-width characters to their narrow forms one char at a time. Null or empty input
	 * returns null rather than an empty string.
	 */
	public static  String ToDBC(String input) {    
        if(!TextUtils.isEmpty(input)){
	        char[] c = input.toCharArray();    
	        for (int i = 0; i < c.length; i++) {    
	            // 12288 becomes char 32, a plain space. Chars from 65281 through 65374 are shifted
	            // down by 65248, so 65281 becomes 33. All other chars are left unchanged.
	            if (c[i] == 12288) {    
	                c[i] = (char) 32;    
	                continue;    
	            }if (c[i]> 65280&& c[i]< 65375){
	                c[i] = (char) (c[i] - 65248);
	            }
	        }    
	        return new String(c);    
        }else{
        	return null;
        }
}    
/**
 * 点击删除消息
 */
public void clickForDeleteMessage(final int position){
	// Asks for confirmation before a delete. The negative button only cancels the dialog.
	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	builder.setTitle("确定要删除此条消息吗？").setPositiveButton("确定", new DialogInterface.OnClickListener(){              
		@Override              
		public void onClick(DialogInterface dialog, int whichButton)   
		{    
		}              
	}).setNegativeButton("取消", new DialogInterface.OnClickListener(){   
		@Override              
		public void onClick(DialogInterface dialog, int whichButton)   
		{  
			dialog.cancel();
		}              
	});		   
	builder.show(); 

}
/**
 * 点击举报此人
 */
public void clickForReportMessage(){
	LayoutInflater factory = LayoutInflater.from(mContext);
	AlertDialog.Builder builders = new AlertDialog.Builder(mContext);
	// The dialog body comes from dialog_layout, and its EditText holds the report reason.
	final View textEntryView = factory.inflate(R.layout.dialog_layout, null);
	final EditText report_edittext = (EditText)textEntryView.findViewById(R.id.edit);

	builders.setTitle("确定要举报此人吗？");
	builders.setView(textEntryView);
	builders.setPositiveButton("举报", new DialogInterface.OnClickListener(){              
		@Override              
		public void onClick(DialogInterface dialog,int whichButton)   
		{       
			TextUtils.isEmpty(report_edittext.getText().toString().trim());
		}              
	});
	builders.setNegativeButton("取消", new DialogInterface.OnClickListener(){              
		@Override              
		public void onClick(DialogInterface dialog,int whichButton)   
		{       
			dialog.cancel();                   
		}              
	});       
	builders.create().show();                


}
/**
 * 点击编辑消息 进行删除复制操作
 */
public void clickForMessageLongClick(int position,int title,String message_txt){
	
	// Dispatches on the action codes. COPY_MESSAGE and DELETE_MESSAGE come from the long-press
	// menu, and REPORT_MESSAGE opens the report dialog.
	switch (title) {
		
		case COPY_MESSAGE:
			// Empty text is not copied, so the clipboard keeps its previous content.
			if(!TextUtils.isEmpty(message_txt)){
				clip.setText(message_txt);
			}
			break;
		case DELETE_MESSAGE:
			clickForDeleteMessage(position);
			break;
		case REPORT_MESSAGE:
			clickForReportMessage();
			break;
		
		default:
			break;
		}
	
	
}

/**
 * A message_state of 0 gives a comment dialog with a publish button. Any other value gives a reply
 * dialog with a reply button. Both reuse dialog_layout and end by calling showKeyBoard.
 */
public void selectReciveMessage(int message_state,int position){
	final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout, null);
	final EditText text = (EditText) dialogView.findViewById(R.id.edit);
	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	if(message_state == 0){
		builder.setTitle("评论");
	}else{
		builder.setTitle("回复评论");
	}
	
	builder.setView(dialogView);
	if(message_state == 0){
		builder.setPositiveButton("发表", new DialogInterface.OnClickListener(){              
			@Override              
			public void onClick(DialogInterface dialog,int whichButton)   
			{       
			}              
		});
	}else{
		builder.setPositiveButton("回复", new DialogInterface.OnClickListener(){              
			@Override              
			public void onClick(DialogInterface dialog,int whichButton)   
			{       
			}              
		});
	}
	builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){              
		@Override              
		public void onClick(DialogInterface dialog,int whichButton)   
		{       
			dialog.cancel();                   
		}              
	});                 
	builder.create().show();
	showKeyBoard();
}

/**
* show the keyboard on the text dialog
*/

public void showKeyBoard(){
	// Waits 500 ms so the dialog can appear and focus its field before the input method is called.
	// toggleSoftInput flips the keyboard's state, so it shows the keyboard only when it is hidden.
	Timer timer = new Timer();    
	timer.schedule(new TimerTask(){    
		@Override    
		public void run() {    
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);    
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}    
	}, 500);  
}


/**
 * Width left for the sound bar is the screen minus 54 dp and 70 dp, divided into 60 steps. With
 * 1080 px at density 3, that is 1080-162-210 = 708, and 708/60 = 11 by integer division, so a
 * sound time of 10 adds 110 px.
 */
private int return_SoundLength(int sound_s){
	int screen_width = Global.screen_width - dip2px(mContext,54) - dip2px(mContext,70);
	
	return screen_width/60*sound_s;
}

private void insertLike(int likestate){
	switch (likestate) {
		case 0:
			break;
		case 1:
			break;
		default:
			break;
	}
	
	
}

/**
 * Converts dp to pixels, rounding to the nearest pixel: 70 dp at density 1.5 is 105, plus 0.5,
 * giving 105.5, which truncates to 105.
 */
private int dip2px(Context context, float dpValue) { 
	final float scale = context.getResources().getDisplayMetrics().density; 
	return (int) (dpValue * scale + 0.5f); 
} 
/**
 * 返回修改过的bitmap的高度值
 * @param bitWidth
 * @param bitHight
 * @return
 */
private int changeBitmapSize(int bitWidth,int bitHight){
	// Height that keeps the photo's aspect ratio at the screen width minus 16 dp. A width of 0
	// makes the float division infinite, and the cast then yields Integer.MAX_VALUE for a positive
	// height.
	float bitsHight = bitHight;
	int changHeight = 0;
	float scaleWidth = 0;
	scaleWidth = (float) (Global.screen_width-dip2px(mContext, 16)) / bitWidth;
	changHeight = (int)(scaleWidth*bitsHight);

	return changHeight;
}
private int  getIdFromName(String name){
	// Looks up a raw resource by name in the Global.PKG package. getIdentifier returns 0 when
	// nothing matches, and that is turned into -1.
	int indentify = mContext.getResources().getIdentifier(Global.PKG+":raw/"+name,null,null);
	if(indentify <= 0){
			indentify = -1;
	}
		return indentify;
}

}
