/*
 * Shows a bottom menu panel: a full-size translucent backdrop holds a black panel pinned to the
 * bottom, and setTitle, setMessage and setItem add their views to that panel in the order they are
 * called. showMyDialog makes both layers visible and slides the panel up over 200 ms; a backdrop
 * tap or disMissMyDialog slides it down and hides both layers once the slide ends. Both slides
 * travel screenH minus height pixels, so the static screenH must be set before showing. Button
 * taps go to the registered BtnClickLinear with the row position and do not close the dialog.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;

public class MenuDialogView extends LinearLayout {
	private ListView btn_list;
	/**
	 * Static, so one value is shared by every instance; it stays 0 unless the caller sets it.
	 */
	public static int screenH;
	private LinearLayout linear,bglinear;
	private BtnClickLinear mBtnClickLinear;
	private int height, button_num;
	private String[] btnsTxt;
	private TextView title_txt, message_txt;
	/**
	 * Makes the pre-draw listener take the panel height only once; later draws keep that first
	 * value.
	 */
	private boolean Measured = false;

	public MenuDialogView(Context context) {
		super(context);
		createDialog();
	}

	public MenuDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createDialog();
	}

	/**
	 * Builds the views once per instance; the panel starts out GONE inside the GONE backdrop until
	 * showMyDialog is called.
	 */
	void createDialog() {
		title_txt = new TextView(getContext());
		title_txt.setPadding(0, 25, 0, 0);
		title_txt.setGravity(17);
		
		message_txt = new TextView(getContext());
		message_txt.setGravity(17);
		message_txt.setPadding(0, 25, 0, 0);
		
		btn_list = new ListView(getContext());
		btn_list.setFadingEdgeLength(0);
		btn_list.setPadding(25, 10, 25, 0);
		btn_list.setDivider(null);
		btn_list.setCacheColorHint(0);
		
		linear = new LinearLayout(getContext());
		linear.setVisibility(View.GONE);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linear.setLayoutParams(params);
		linear.setGravity(Gravity.CENTER | Gravity.BOTTOM);
		linear.setBackgroundColor(Color.parseColor("#000000"));
		linear.setOrientation(LinearLayout.VERTICAL);	
		// Consumes clicks so they do not reach the background, which dismisses the dialog
		linear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		bglinear = new LinearLayout(getContext());
		bglinear.setVisibility(View.GONE);
		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		bglinear.setLayoutParams(param);
		bglinear.setGravity(Gravity.CENTER | Gravity.BOTTOM);
		bglinear.setBackgroundColor(Color.parseColor("#aa000000"));
		bglinear.addView(linear);
		addView(bglinear);
		bglinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				the_Animation_in();
			}
		});
	}
	
	/**
	 * A null color falls back to black and a textsize of 0 falls back to 15. Each call adds
	 * title_txt to the panel again, so it can be called only once, because a view that already has
	 * a parent cannot be added again.
	 */
	public void setTitle(String title, String color, float textsize) {
		title_txt.setText(title);
		if (color != null) {
			title_txt.setTextColor(Color.parseColor(color));
		} else {
			title_txt.setTextColor(Color.parseColor("#000000"));
		}
		if (textsize != 0) {
			title_txt.setTextSize(textsize);
		} else {
			title_txt.setTextSize(15);
		}
		linear.addView(title_txt);
	}
	
	/**
	 * Takes the same defaults as setTitle, and likewise can be called only once.
	 */
	public void setMessage(String msg, String color, float textsize) {
		message_txt.setText(msg);
		if (color != null) {
			message_txt.setTextColor(Color.parseColor(color));
		} else {
			message_txt.setTextColor(Color.parseColor("#000000"));
		}
		if (textsize != 0) {
			message_txt.setTextSize(textsize);
		} else {
			message_txt.setTextSize(15);
		}
		linear.addView(message_txt);
	}

	/**
	 * The array length becomes the adapter's count, so a null array throws here and an empty one
	 * gives a list with no rows.
	 */
	public void setItem(String[] btnsTxt) {
		this.button_num = btnsTxt.length;
		this.btnsTxt = btnsTxt;
		DialogListAdapter mDialogListAdapter = new DialogListAdapter(
				this.getContext());
		btn_list.setAdapter(mDialogListAdapter);
		linear.addView(btn_list);
	}

	public void showMyDialog() {
		linear.setVisibility(View.VISIBLE);
		bglinear.setVisibility(View.VISIBLE);
		// On the first show, height is still 0 when the slide below starts, so that slide begins
		// screenH pixels down. Later shows use the measured height, for example screenH 1920 and
		// height 600 give a start offset of 1320.
		ViewTreeObserver vto = linear.getViewTreeObserver();
		// Records the panel height once it has been measured
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!Measured) {
					height = linear.getMeasuredHeight();
					Measured = true;
				}
				return true;
			}
		});
		the_Animation_out();
	}

	public void disMissMyDialog() {
		the_Animation_in();
	}

	/**
	 * The panel moves from a Y offset of screenH minus height back to its laid-out place. The
	 * start callback sets both layers visible again so that they show even when this method is
	 * called directly.
	 */
	public void the_Animation_out() {
		TranslateAnimation starttranslateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, screenH - height, Animation.ABSOLUTE, 0);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(starttranslateAnimation);
		set.setDuration(200);
		linear.startAnimation(set);
		starttranslateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				linear.setVisibility(View.VISIBLE);
				bglinear.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	/**
	 * Runs the reverse of the slide-in and only sets both layers to GONE at the end. During those
	 * 200 ms the backdrop is still clickable, and each further tap starts the slide again.
	 */
	void the_Animation_in() {
		TranslateAnimation starttranslateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, screenH - height);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(starttranslateAnimation);
		set.setDuration(200);
		linear.startAnimation(set);
		starttranslateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				linear.setVisibility(View.GONE);
				bglinear.setVisibility(View.GONE);	
			}
		});
	}

	/**
	 * Passing null is allowed; button taps are then ignored.
	 */
	public void onItemClickListener(BtnClickLinear mBtnClickLinear) {
		this.mBtnClickLinear = mBtnClickLinear;
	}

	public interface BtnClickLinear {
		void btnclicklistener(int select);
	}

	protected class DialogListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DialogListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return button_num;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.dialog_item, null);
				holder.btn = (Button) convertView.findViewById(R.id.btn1);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.btn.setText(btnsTxt[position]);
			holder.btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mBtnClickLinear != null) {
						mBtnClickLinear.btnclicklistener(position);
					}
				}
			});
			// Only the last button gets a margin of 20 above and below. Every other row has its
			// margins set back to 0, because a recycled row may have been the last one before.
			if (position == btnsTxt.length - 1) {
				LayoutParams params = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				params.setMargins(0, 20, 0, 20);
				holder.btn.setLayoutParams(params);
			} else {
				LayoutParams params = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				params.setMargins(0, 0, 0, 0);
				holder.btn.setLayoutParams(params);
			}
			return convertView;
		}

		private class Holder {
			private Button btn;
		}
	}

}
