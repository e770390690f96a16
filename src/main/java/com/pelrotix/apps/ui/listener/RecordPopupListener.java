/*
 * Drives a press-to-talk description control that switches between typed text and a recorded voice
 * clip. Touch events arrive through listener(), which in voice mode runs a two-state machine on
 * flag (1 idle, 2 pressed): a press starts a delayed recording into a timestamp-named MP3,
 * dragging up onto the delete area arms cancellation, and a release either discards the clip or
 * stops recording and builds a playback preview. A Timer counts recorded seconds and forces a stop
 * at the limit, while a Handler schedules UI updates, amplitude polling and the delayed start and
 * stop. In text mode a release over the button opens a DescriptionDialog instead. Button and
 * delete-area positions are read after layout and reused as hit-test bounds.
 */
package com.pelrotix.apps.ui.listener;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.CustomRecordView;
import com.pelrotix.apps.ui.view.DescriptionDialog;
import com.pelrotix.apps.utils.FileUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MediaPlayerUtil;
import com.pelrotix.apps.utils.RecMicToMp3;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordPopupListener {
	public Context mContext;
	public ImageView descriptionModeImg;
	public LinearLayout recordorDescBtnLayout;
	public LinearLayout recordorDescTxtLayout;
	public TextView descriptionBtn;
	public DescriptionDialog c_dialog;
	public CustomRecordView recordView;
	public RecMicToMp3 recMicToMp3;
	/**
	 * isShosrt marks a too-short recording until its hint is hidden; isMoveCancel is set while the
	 * finger sits on the delete area and decides on release whether the clip is discarded.
	 */
	public boolean isRecordMode = false, isShosrt = false, isMoveCancel = false;
	public Timer mTimer;
	/**
	 * 1 means idle and ready for a new press, 2 means a press was accepted and recording is
	 * pending or running; ACTION_DOWN is honoured only at 1 and ACTION_UP only at 2.
	 */
	public int flag = 1;
	public long startVoiceT, endVoiceT;
	/**
	 * Seconds; compared against the press length computed on release.
	 */
	public int minRecTime = 1;
	/**
	 * mTmpvoiceName is the file being recorded now, mVoiceName the last clip accepted as the
	 * current recording; both are names relative to Global.defalutVoiceDir.
	 */
	public String mVoiceName = "", mTmpvoiceName = "";
	public int mVoiceTimeLen = 0;
	public String mDescription = "";
	int btn_rc_Y;
	int btn_rc_X;
	int del_Y, del_x;
	int[] location = new int[2];
	int[] del_location = new int[2];
	/**
	 * Time of the last accepted ACTION_DOWN, used to ignore presses less than a second apart.
	 */
	public long exitTime = 0;
	public MediaPlayerUtil playerUtil;
	/**
	 * Seconds counted by the recording Timer; compared with maxRecTime, so 59 ticks stop recording
	 * about 60 seconds after recordStart, because the first tick comes at 2 s.
	 */
	public int mRecLen = 0; 
	public int maxRecTime = 59;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds this object; timer-thread code relies on it to reach the views.
	 */
	public Handler handler = new Handler();
	public void setRecordLayoutMode(boolean isRecordMode){
		
	}

	/**
	 * The views must already be attached so initLayout can post the position lookup and install
	 * the listeners.
	 */
	public RecordPopupListener(Context mContext, ImageView descriptionModeImg,
			LinearLayout recordorDescTxtLayout,TextView descriptionBtn,LinearLayout recordorDescBtnLayout, CustomRecordView recordView) {
		super();
		this.descriptionModeImg = descriptionModeImg;
		this.recordorDescTxtLayout = recordorDescTxtLayout;
		this.recordorDescBtnLayout = recordorDescBtnLayout;
		this.mContext = mContext;
		this.descriptionBtn = descriptionBtn;
		this.recordView = recordView;
		playerUtil = new MediaPlayerUtil();
		initLayout();
	}

	public void initLayout() {
		// Posting defers the lookup until the layout has been measured; before that
		// getLocationInWindow would give no real position.
		recordorDescTxtLayout.post(new Runnable() { // 用于获取 录音按钮位置 左上角
					@Override
					public void run() {
						recordorDescTxtLayout.getLocationInWindow(location);
						btn_rc_Y = location[1];
						btn_rc_X = location[0];
						// Clamps the top edge so the button plus a scaled margin of 120 stays
						// inside Global.screen_height, keeping the hit box below on screen.
						if (btn_rc_Y > Global.screen_height
								- LayoutParamUtils.getViewHeight(recordorDescTxtLayout
										.getHeight() + 120)) {
							btn_rc_Y = (Global.screen_height - LayoutParamUtils.getViewHeight(recordorDescTxtLayout
									.getHeight() + 120));
						}
						LogUtil.print("录音按钮 xy:"+btn_rc_X+"---"+btn_rc_Y);
					}
				});

		// Toggles between text and voice input; the typed description is saved into mDescription
		// when entering voice mode and put back when returning to text.
		recordorDescBtnLayout.setOnClickListener(new View.OnClickListener() { // 输入模式切换监听
					@Override
					public void onClick(View v) {
						if (isRecordMode) {// 转文字
							isRecordMode = false;
							descriptionModeImg
									.setBackgroundResource(R.drawable.ico_comment_voice);
							recordorDescTxtLayout
									.setBackgroundResource(R.drawable.btn_bg_upload_button_selector);
							descriptionBtn.setHint("添加描述");
							recordView.getRecord_popup().setVisibility(View.GONE);
							descriptionBtn.setText(mDescription);
						} else if (!isRecordMode) {// 转语音
							isRecordMode = true;
							descriptionModeImg
									.setBackgroundResource(R.drawable.btn_editinfo_normal);
							recordorDescTxtLayout
									.setBackgroundResource(R.drawable.btn_bg_upload_rec_normal);
							descriptionBtn.setHint("按住  说话");
							// Saves only non-empty text, so an empty field does not wipe a
							// description saved earlier.
							if (!TextUtils.isEmpty(descriptionBtn.getText().toString())) {
								mDescription = descriptionBtn.getText().toString();
							}
							descriptionBtn.setText("");
							recPlayLayoutVisible();
						}

					}
				});
		// Returning false leaves the touch unconsumed, so the click listener and outside code
		// routing events into listener() still receive it.
		recordorDescTxtLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * 语音模式 点击触发
	 * 
	 * @param event
	 */
	public void listener(final MotionEvent event,Callback callback) {
		// Stored on every call; once a non-null callback is passed, recPlayLayoutVisible calls it
		// instead of building the preview.
		this.callback = callback;
		if (isRecordMode) {
			// Runs after the current pass, so the delete bounds used below come from an earlier
			// lookup.
			recordView.post(new Runnable() { // 用于获取 删除区域位置 左上角
				@Override
				public void run() {
					recordView.getDel_re().getLocationInWindow(del_location);
					del_Y = del_location[1];
					del_x = del_location[0];
				}
			});
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				// Debounce: a second press within 1000 ms of the last accepted one only re-shows
				// the preview of any existing clip.
				if (System.currentTimeMillis() - exitTime < 1000) {
					LogUtil.print("单击录音间隔时间太短");
					recPlayLayoutVisible();
					return;
				}
				exitTime = System.currentTimeMillis();
				
					// Hit box is the button extended by a scaled 30 above and 50 below; presses
					// outside leave flag at 1, so the later release is ignored.
					if (event.getY() > btn_rc_Y - LayoutParamUtils.getViewHeight(30) 
							&& event.getY() <= btn_rc_Y + recordorDescTxtLayout.getHeight() + LayoutParamUtils.getViewHeight(50)
							&& event.getX() > btn_rc_X
							&& event.getX() <= btn_rc_X + recordorDescTxtLayout.getWidth()
							) {
						try {
							if (playerUtil != null) {
								playerUtil.setPlayMode_Normal();
							}
							if (!TextUtils.isEmpty(mVoiceName)) {
								if (playerUtil != null&&playerUtil.isPlaying()) {
									// Stops any preview playback before the microphone is used; a
									// failure here abandons the press with flag still 1.
									playerUtil.replay(); // 暂停播放
								}
							}
						} catch (Exception e) {
							return;
						}
						
						startVoiceT = System.currentTimeMillis();
						recordorDescTxtLayout
								.setBackgroundResource(R.drawable.btn_bg_upload_rec_pressed);
						descriptionBtn.setText("松开  结束");
						recordView.startRecord();
						recordView.getVoice_rcd_hint_play().setVisibility(View.GONE);
						recordView.getRecord_popup().setVisibility(View.VISIBLE);
						recordView.getVoice_rcd_hint_rcding().setVisibility(View.GONE);
						recordView.getVoice_rcd_hint_tooshort().setVisibility(View.GONE);
						// Millisecond timestamp names keep each attempt in its own file, e.g.
						// 1700000000000.mp3.
						mTmpvoiceName = startVoiceT + ".mp3"; // 临时录音文件名
						// If the press is released before this runs, recording does not start.
						handler.postDelayed(new Runnable() {
							public void run() {
								// 开始录制
								if (flag != 2) {
									return;
								}
								recordStart(mTmpvoiceName);
								if (!isShosrt) {
									recordView.getVoice_rcd_hint_rcding().setVisibility(View.VISIBLE);
							}}
						}, 300);
						recordView.getDel_re().setVisibility(View.GONE);
						// Set only after everything above succeeded, which arms the ACTION_UP
						// branch.
						flag = 2;
						
					}
			}else if (event.getAction() == MotionEvent.ACTION_UP&& flag == 2) { // 控制录音/取消时触发
				recordorDescTxtLayout.setBackgroundResource(R.drawable.btn_bg_upload_rec_normal);
				descriptionBtn.setText("按住  说话");
				// A release over the delete area discards the temporary file and hides the popup
				// without any preview.
				if (isMoveCancel) {
					cancelRecord();
					recordView.getRecord_popup().setVisibility(View.GONE);
					recordView.getDel_re().setVisibility(View.GONE);
					flag = 1;
				}else {
					endVoiceT = System.currentTimeMillis();
					recordView.getVoice_rcd_hint_rcding().setVisibility(View.GONE);
					flag = 1;
					// Subtracts 400 ms for the start delay and truncates to whole seconds: a 1300
					// ms press gives 900/1000 = 0, below minRecTime 1, so it counts as too short;
					// a 1500 ms press gives 1 and is kept.
					int recTime = (int) (( endVoiceT - startVoiceT - 400) / 1000);
					if (recTime < minRecTime) {
						isShosrt = true;
						recordView.getVoice_rcd_hint_rcding().setVisibility(View.GONE);
						recordView.getVoice_rcd_hint_tooshort().setVisibility(View.VISIBLE);
						recordView.getVoice_rcd_hint_play().setVisibility(View.GONE);
						// With isShosrt now true, cancelRecord deletes the temporary file rather
						// than the accepted clip.
						cancelRecord();
						handler.postDelayed(new Runnable() {
							public void run() {
								recordView.getVoice_rcd_hint_tooshort().setVisibility(View.GONE);
								recordView.getRecord_popup().setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 300);
					}
				}
				// Runs for every release, cancelled or not, so the Timer and amplitude polling
				// always end here.
				recordStop();
				recPlayLayoutVisible();
			}
			// Dragging above the button shows the delete area; landing inside its bounds arms
			// cancellation and plays the feedback animations.
			if (event.getAction() == MotionEvent.ACTION_MOVE &&(event.getY()<btn_rc_Y)) { 
				Animation mLitteAnimation = AnimationUtils.loadAnimation(mContext, R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(mContext, R.anim.cancel_rc2);
				recordView.getDel_re().setVisibility(View.VISIBLE);
				if (event.getY() >= del_Y && event.getY() <= del_Y+recordView.getDel_re().getHeight()&& event.getX() >= del_x && event.getX() <= del_x+recordView.getDel_re().getWidth()) {
					isMoveCancel = true;
					recordView.getSc_img1().startAnimation(mLitteAnimation);
					recordView.getSc_img1().startAnimation(mBigAnimation);
				} else {
					isMoveCancel = false;
				}
			}else{
				isMoveCancel = false;
				recordView.getDel_re().setVisibility(View.GONE);
			}

		} else if (!isRecordMode) { // 键盘模式下判断 点击才起效果
			if (event.getAction() == MotionEvent.ACTION_UP
					&& event.getY() > btn_rc_Y - LayoutParamUtils.getViewHeight(30) && event.getY() <= btn_rc_Y + recordorDescTxtLayout.getHeight() + LayoutParamUtils.getViewHeight(50) && event.getX() > btn_rc_X && event.getX() <= btn_rc_X + recordorDescTxtLayout.getWidth()) {
				mDescription = descriptionBtn.getText().toString();
				// Opens a dialog only if none exists or the previous one was dismissed, so
				// repeated taps never stack dialogs.
				if (c_dialog == null) {
					c_dialog = new DescriptionDialog(mContext, descriptionBtn, mDescription);
					c_dialog.show();
				}
				if (c_dialog!=null&&!c_dialog.isShowing()) {
					c_dialog = null;
					c_dialog = new DescriptionDialog(mContext, descriptionBtn, mDescription);
					c_dialog.show();
				}
			}
		}
	}

	/**
	 * Called from the Timer thread each second; view changes go through handler, while recordStop
	 * and recPlayLayoutVisible only post work of their own.
	 */
	public void OverRecordTime() {
		if (mRecLen >= maxRecTime) {
			// Resetting flag to 1 makes the later finger release skip the ACTION_UP branch, so the
			// clip is not processed twice.
			flag = 1;
			recordStop();
			handler.post(new Runnable() {
				@Override
				public void run() {
					recordorDescTxtLayout.setBackgroundResource(R.drawable.btn_bg_upload_rec_normal);
					recordView.getVoice_rcd_hint_rcding().setVisibility(View.GONE);
					descriptionBtn.setText("按住  说话");
				}
			});
			recPlayLayoutVisible();
		}
	}

	/**
	 * 录音完成后回调
	 */
	public interface Callback{
		public void onComplate();
	}
	private Callback callback;
	
	/*
	 * 录音成功后 预览模式 需要设置播放
	 */
	public void recPlayLayoutVisible() {
		if (!TextUtils.isEmpty(mTmpvoiceName) && FileUtil.getFileSize(Global.defalutVoiceDir + "/"+ mTmpvoiceName) > 1000) {
			mVoiceName = mTmpvoiceName;
		}
		if (!TextUtils.isEmpty(mVoiceName)) {
			handler.postDelayed(new Runnable() {					
				@Override
				public void run() {
					if (playerUtil != null ) {
						if (callback!=null) {
							callback.onComplate();
						}else {
							try {
								playerUtil.reset();
								playerUtil.setPlayingPath(Global.defalutVoiceDir + "/"+ mVoiceName);
							} catch (Exception e) {
								return;
							}	
							// Integer division drops the fraction, e.g. a duration of 4500 becomes
							// 4.
							mVoiceTimeLen = playerUtil.getDuration() / 1000;
							recordView.getTimesTxt().setText(playerUtil.getDurationTime());
							recordView.getRecord_popup().setVisibility(View.VISIBLE);
							recordView.getVoice_rcd_hint_rcding().setVisibility(View.GONE);
							recordView.getVoice_rcd_hint_tooshort().setVisibility(View.GONE);
							recordView.getVoice_rcd_hint_play().setVisibility(View.VISIBLE);
							recordView.getPlayLayout().setBackgroundResource(0);
							recordView.getPlayImg().setBackgroundResource(R.drawable.ico_voice_upload_play);
							recordView.getVoice_rcd_hint_play().setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Tapping while playing pauses via replay() and resets the
									// icon; otherwise playback starts with the animated icon,
									// which the completion listener stops.
									if (playerUtil.isPlaying()) {		
										recordView.getPlayLayout().setBackgroundResource(0);
										recordView.getPlayImg().setBackgroundResource(R.drawable.ico_voice_upload_play);
										playerUtil.replay();
									} else  if (!playerUtil.isPlaying()) {
										recordView.getPlayLayout().setBackgroundResource(R.drawable.ico_voice_upload_playing_0);
										recordView.getPlayImg().setBackgroundResource(R.anim.voice_play);
										final AnimationDrawable animationDrawable = (AnimationDrawable) recordView.getPlayImg().getBackground();
										animationDrawable.start();
										playerUtil.play();
										playerUtil.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												recordView.getPlayLayout().setBackgroundResource(0);
												recordView.getPlayImg().setBackgroundResource(R.drawable.ico_voice_upload_play);
												animationDrawable.stop();
											}
										});
									}
								}
							});
						}
					}
				}
			},500);
		}
	}
	
	/**
	 * Latest amplitude read by mPollTask.
	 */
	private float amp =0;
	/**
	 * 开始录音 
	 */
	public void recordStart(String tmpVoiceName) {
		LogUtil.print("录音文件:"+tmpVoiceName);
		mRecLen = 0;	
		recMicToMp3 = new RecMicToMp3(Global.defalutVoiceDir+ "/" + tmpVoiceName, 8000);
		recMicToMp3.start();
		mTimer = new Timer();
		// First tick after 2000 ms, then every 1000 ms, each adding one to mRecLen and checking
		// the limit.
		mTimer.schedule(new TimerTask() {
			public void run() {
				mRecLen++;
				OverRecordTime(); //超过时间 auto stop
			}
		}, 2000, 1000);
		handler.postDelayed(mPollTask, 300);
	}
	
	/**
	 * Reposts itself every 300 ms to feed the microphone level view until recordStop removes it.
	 */
	private Runnable mPollTask = new Runnable() {  
        public void run() {  
        	amp = recMicToMp3.getmAmplitude();
        	if (recordView.getMicImage()!=null) {
            	recordView.getMicImage().setAmp(amp);
			} 
            handler.postDelayed(mPollTask, 300);  
        }  
    };  
    
	/**
	 * 停止录音
	 */
	public void recordStop() {
		LogUtil.print("停止录音");
		// The encoder stop is delayed 200 ms, while the Timer and polling stop at once.
		handler.postDelayed(new Runnable() {					
			@Override
			public void run() {
				if (recMicToMp3 != null) {
					recMicToMp3.stop();
				}
			}
		},200);
		try {
			if (mTimer != null) {
				mTimer.cancel();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		handler.removeCallbacks(mPollTask);
	}

	/**
	 * 1.删除当前录音 2.删除临时录音
	 */
	public boolean cancelRecord() {
		// Local variable that hides the state field of the same name; the field is not changed
		// here.
		boolean flag = true;
		if (isShosrt&&!TextUtils.isEmpty(mTmpvoiceName)) {
			FileUtil.deleteFile(new File(getmTmpvoiceNamePath()));
			mTmpvoiceName = "";
			LogUtil.print("太短 删除临时文件");
		} else if (isMoveCancel&&!TextUtils.isEmpty(mTmpvoiceName)) {
			FileUtil.deleteFile(new File(getmTmpvoiceNamePath()));
			mTmpvoiceName="";
			LogUtil.print("移动 删除临时文件");
		} else if (!TextUtils.isEmpty(mVoiceName)) {
			FileUtil.deleteFile(new File(getmVoiceNamePath()));
			mVoiceName = "";
			LogUtil.print("删除当前录音文件文件");
		}
		isMoveCancel = false;
		return flag;
	}
	
	/**
	 * Resets the play mode before releasing the player that the preview and press handling use.
	 */
	public void release() {
		if (playerUtil != null) {
			playerUtil.setPlayMode_Normal();
			playerUtil.release();
		}
	}
	
	/**
	 * Concatenates the voice directory and the current clip name; the result is used for deletion.
	 */
	public String getmVoiceNamePath(){
		return Global.defalutVoiceDir + "/" + mVoiceName;
	}
	
	public String getmTmpvoiceNamePath(){
		return Global.defalutVoiceDir + "/" + mTmpvoiceName;
	}
	
	public boolean isRecordMode() {
		return isRecordMode;
	}

	public void setRecordMode(boolean isRecordMode) {
		this.isRecordMode = isRecordMode;
	}

	public String getmVoiceName() {
		return mVoiceName;
	}

	public void setmVoiceName(String mVoiceName) {
		this.mVoiceName = mVoiceName;
	}

	public int getmVoiceTimeLen() {
		return mVoiceTimeLen;
	}

	public void setmVoiceTimeLen(int mVoiceTimeLen) {
		this.mVoiceTimeLen = mVoiceTimeLen;
	}

	public int getBtn_rc_Y() {
		return btn_rc_Y;
	}

	public void setBtn_rc_Y(int btn_rc_Y) {
		this.btn_rc_Y = btn_rc_Y;
	}

	public int getBtn_rc_X() {
		return btn_rc_X;
	}

	public void setBtn_rc_X(int btn_rc_X) {
		this.btn_rc_X = btn_rc_X;
	}

	

}
