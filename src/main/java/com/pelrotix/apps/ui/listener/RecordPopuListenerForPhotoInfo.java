/*
 * Switches a description input between voice-record mode and text-edit mode, and turns raw touch
 * events into press-and-hold voice recording with slide-to-cancel, a too-short check and a
 * maximum-length stop. listener must be fed every touch event. It refreshes the record area's and
 * delete target's screen positions, tracks taps above the record area, and drives the inherited
 * flag: 1 is idle, 2 is recording. Results go to the CallBack as CLEANCLICK or UPLOADSOUND, which
 * setTextOrSound accepts to switch modes.
 */
package com.pelrotix.apps.ui.listener;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.CustomRecordView;
import com.pelrotix.apps.utils.FileUtil;
import com.pelrotix.apps.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RecordPopuListenerForPhotoInfo extends RecordPopupListener{

	/**
	 * Sent to the CallBack when a tap lands above the record area; in setTextOrSound it selects
	 * text mode.
	 */
	public final static int CLEANCLICK = 0;
	/**
	 * Sent to the CallBack once a kept recording's duration is read; in setTextOrSound it selects
	 * record mode.
	 */
	public final static int UPLOADSOUND = 1;
	
	private Activity mContext = null;
	private EditText edittxt = null;
	private LinearLayout editlinear = null;
	
	/**
	 * Raw screen coordinates of the last down and up touches above the record area; a tap is an
	 * exact match of the two.
	 */
	float downX = 0;
	float downY = 0;
	float upX = 0;
	float upY = 0;
	
	/**
	 * Static, so it is shared by every instance; true when the last up event above the record area
	 * matched its down point.
	 */
	public static boolean clickEmpty = false;
	
	/**
	 * True hides the keyboard and edit row and shows the record layout. False focuses the text
	 * field and shows the keyboard after 500 ms. It leaves the record layout INVISIBLE, so it
	 * still takes space.
	 */
	public void setRecordorDescBtnState(boolean is){
	
		if(is){//录音状态
			cleanKeyBoard();
			editlinear.setVisibility(View.GONE);
			recordorDescTxtLayout.setVisibility(View.VISIBLE);
		}else{//编辑状态
			editlinear.setVisibility(View.VISIBLE);
			edittxt.setFocusable(true);
			edittxt.setFocusableInTouchMode(true);
			edittxt.requestFocus();
			showKeyBoard();
			recordorDescTxtLayout.setVisibility(View.INVISIBLE);
	
		}
	}
	
	
	/**
	 * An unknown type leaves isRecordMode unchanged and only reapplies the layout state. In text
	 * mode, an empty hint keeps the previous one, while record mode clears the hint.
	 */
	public void setTextOrSound(int type,String hitcontent){
		switch(type){
		case UPLOADSOUND:
			isRecordMode = true;//录音
			descriptionModeImg.setBackgroundResource(R.drawable.btn_editinfo_normal);
			descriptionBtn.setText("按住  说话");
			edittxt.setVisibility(View.GONE);
			edittxt.setHint("");
			break;
		case CLEANCLICK:
			isRecordMode = false;//打字
			descriptionModeImg.setBackgroundResource(R.drawable.ico_comment_voice);
			edittxt.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(hitcontent)){
				edittxt.setHint(hitcontent);
			}
			break;
		}
		
		setRecordorDescBtnState(isRecordMode);
	}
	
	public RecordPopuListenerForPhotoInfo(Activity context,ImageView descriptionModeImg,
			LinearLayout recordorDescTxtLayout, TextView descriptionBtn, 
			LinearLayout recordorDescBtnLayout, CustomRecordView recordView,LinearLayout editlinear,EditText edittxt) {
		super(context, descriptionModeImg, recordorDescTxtLayout, descriptionBtn, recordorDescBtnLayout,
				recordView);
		mContext = context;
		this.editlinear = editlinear;
		this.edittxt = edittxt;
	}
	
	@Override
	public void initLayout() {
		// Toggles the mode. On entering record mode, any typed text is saved into mDescription
		// before the field is hidden.
		recordorDescBtnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				if(isRecordMode){
					isRecordMode = false;
					descriptionModeImg.setBackgroundResource(R.drawable.ico_comment_voice);
					edittxt.setVisibility(View.VISIBLE);
				}else if(!isRecordMode){
					isRecordMode = true;
					edittxt.setVisibility(View.INVISIBLE);
					descriptionModeImg.setBackgroundResource(R.drawable.btn_editinfo_normal);
					descriptionBtn.setText("按住  说话");
					if(!TextUtils.isEmpty(edittxt.getText().toString()))
						mDescription = edittxt.getText().toString();
				}
				setRecordorDescBtnState(isRecordMode);
			}
		});
		
		recordorDescTxtLayout.setOnTouchListener(new View.OnTouchListener() {
			
			// Returning false leaves the touch unconsumed so it continues to other handlers.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
	
	/**
	 * The position is read after layout inside post, so the event that triggers this still
	 * compares against the previously stored btn_rc_X and btn_rc_Y.
	 */
	public void initLayouts(){
		recordorDescTxtLayout.post(new Runnable() {

			@Override
			public void run() {
				recordorDescTxtLayout.getLocationOnScreen(location);
				btn_rc_Y = location[1];
				btn_rc_X = location[0];
			}
		});
	}
	
	/**
	 * Once mRecLen reaches maxRecTime, this stops recording as a release would: flag returns to
	 * idle and the UI reset is posted to the handler.
	 */
	@Override
	public void OverRecordTime(){
		if (mRecLen >= maxRecTime) {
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

			// Files of 1000 bytes or less are ignored, so mVoiceName keeps its earlier value.
			if (!TextUtils.isEmpty(mTmpvoiceName)){
		        	if(FileUtil.getFileSize(Global.defalutVoiceDir + "/" + mTmpvoiceName)>1000)
		        		mVoiceName = mTmpvoiceName;
			}
	        
	        if (!TextUtils.isEmpty(mVoiceName)) {
				
				// Duration is read 500 ms after stopping; integer division truncates, so 2,900 ms
				// gives 2 seconds.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (playerUtil != null) {
							playerUtil.reset();
							playerUtil.setPlayingPath(Global.defalutVoiceDir
									+ "/" + mVoiceName);
							mVoiceTimeLen = playerUtil.getDuration() / 1000;
							callback.onCallback(UPLOADSOUND);
						}
					}
				}, 500);
			}
			
		}
	}
	/**
	 * Replaced on every listener call; the delayed UPLOADSOUND runnables report to whichever
	 * callback was set last.
	 */
	private CallBack callback;
	public void listener(MotionEvent event,CallBack callback) {
		this.callback = callback;
		initLayouts();
		// Only touches above the record area's top edge take part in tap detection. An up at
		// exactly the down point reports CLEANCLICK and ends handling of that event.
		if(event.getAction() == MotionEvent.ACTION_DOWN && event.getRawY()<btn_rc_Y){
			downX = event.getRawX();
			downY = event.getRawY();
		}
		
		if(event.getAction() == MotionEvent.ACTION_UP && event.getRawY()<btn_rc_Y){
			upX = event.getRawX();
			upY = event.getRawY();
			if(upX == downX && upY == downY){
				clickEmpty = true;
				callback.onCallback(CLEANCLICK);
				return;
			}else{
				clickEmpty = false;
			}
		}
		if (isRecordMode) {
			// The delete target's position is refreshed after layout on each record-mode event,
			// for the move hit test below.
			recordView.post(new Runnable() {

				@Override
				public void run() {
					recordView.getDel_re().getLocationOnScreen(del_location);
					del_Y = del_location[1];
					del_x = del_location[0];
				}
			});
			

			
			// A press counts only when idle. Presses less than 1000 ms after the last accepted one
			// are rejected. exitTime is updated before the position check, so a press outside the
			// area still restarts the interval.
			if (event.getAction() == MotionEvent.ACTION_DOWN  && flag == 1){ // 判断手势按下
				
				if ((System.currentTimeMillis() - exitTime) < 1000) {
					
					LogUtil.print("单击录音间隔时间太短");
					recPlayLayoutVisible();
					return;
				} else {
					exitTime = System.currentTimeMillis();

					// Recording starts only for presses below the record area's top and right of
					// its left edge.
					if(event.getRawY() > btn_rc_Y && event.getRawX() > btn_rc_X){
						try {
							if (playerUtil != null) {
								playerUtil.setPlayMode_Normal();
							}

							if (playerUtil != null && playerUtil.isPlaying())
								playerUtil.replay();
						} catch (Exception e) {
							// Returning here leaves flag at 1, so the gesture stays idle.
							return;
						}

						startVoiceT = System.currentTimeMillis();
						descriptionBtn.setText("松开  结束");
						recordView.startRecord();
						recordView.getVoice_rcd_hint_play().setVisibility(View.GONE);
						recordView.getRecord_popup().setVisibility(View.VISIBLE);
						recordView.getVoice_rcd_hint_rcding().setVisibility(View.GONE);
						recordView.getVoice_rcd_hint_tooshort().setVisibility(View.GONE);
						mTmpvoiceName = startVoiceT + ".mp3";
						// Recording actually starts 300 ms after the press, unless it was already released.
						handler.postDelayed(new Runnable() {
							// 手指按住开始
							public void run() {
								// flag is set to 2 below, before this runs, so only a release in
								// between makes it return here.
								if (flag != 2) {
									return;
								}
								recordStart(mTmpvoiceName);
								if (!isShosrt) {
									recordView.getVoice_rcd_hint_rcding().setVisibility(View.VISIBLE);
								}
							}
						}, 300);
						recordView.getDel_re().setVisibility(View.GONE);
						flag = 2;
					}
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP
					&& flag == 2) { // 判断手势松开

				descriptionBtn.setText("按住  说话");
				// isMoveCancel comes from earlier move events that ended over the delete target.
				if (isMoveCancel) {
					cancelRecord();

					recordView.getRecord_popup().setVisibility(View.GONE);
					recordView.getDel_re().setVisibility(View.GONE);
					flag = 1;
				} else {
					endVoiceT = System.currentTimeMillis();
					recordView.getVoice_rcd_hint_rcding().setVisibility(View.GONE);
					flag = 1;
					// 400 ms is subtracted before truncating to seconds. For example, a 1,300 ms
					// hold gives (1300 - 400) / 1000 = 0, which is then compared with minRecTime.
					int recTime = (int) ((endVoiceT - startVoiceT - 400) / 1000);
					if (recTime < minRecTime) {
						// While isShosrt is true, the delayed start does not show the recording
						// indicator; it is reset after 300 ms.
						isShosrt = true;
						recordView.getVoice_rcd_hint_rcding().setVisibility(View.GONE);
						recordView.getVoice_rcd_hint_tooshort().setVisibility(View.VISIBLE);
						recordView.getVoice_rcd_hint_play().setVisibility(View.GONE);
						cancelRecord();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								recordView.getVoice_rcd_hint_tooshort().setVisibility(View.GONE);
								recordView.getRecord_popup().setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 300);

					}
				}
				// Reached on every release, including cancelled and too-short ones, after the
				// branches above.
				recordStop();
		        if (!TextUtils.isEmpty(mTmpvoiceName)){
		        	if(FileUtil.getFileSize(Global.defalutVoiceDir + "/" + mTmpvoiceName)>1000)
		        		mVoiceName = mTmpvoiceName;
		        }
		        
		        if (!TextUtils.isEmpty(mVoiceName)) {
					
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (playerUtil != null) {
								playerUtil.reset();
								playerUtil.setPlayingPath(Global.defalutVoiceDir
										+ "/" + mVoiceName);
								mVoiceTimeLen = playerUtil.getDuration() / 1000;
								callback.onCallback(UPLOADSOUND);
							}
						}
					}, 500);
				}
			}

			// A move above the record area shows the delete target, and cancel is armed only while
			// the finger is within its bounds. Any other event clears the armed cancel and hides
			// the target.
			if (event.getAction() == MotionEvent.ACTION_MOVE && event.getRawY() < btn_rc_Y) {
				Animation mLitteAnimation;
				Animation mBigAnimation;
				mLitteAnimation = AnimationUtils.loadAnimation(mContext,R.anim.cancel_rc);
				mBigAnimation = AnimationUtils.loadAnimation(mContext,R.anim.cancel_rc2);
				recordView.getDel_re().setVisibility(View.VISIBLE);
				if (event.getRawY() >= del_Y
						&& event.getRawY() <= del_Y + recordView.getDel_re().getHeight()) {
					if (event.getRawX() >= del_x
							&& event.getRawX() <= del_x+ recordView.getDel_re().getWidth()) {
						isMoveCancel = true;
						recordView.getSc_img1().startAnimation(mLitteAnimation);
						recordView.getSc_img1().startAnimation(mBigAnimation);
					} else {
						isMoveCancel = false;
					}
				} else {
					isMoveCancel = false;
				}

			} else {
				isMoveCancel = false;
				recordView.getDel_re().setVisibility(View.GONE);
			}

		} else {
			// In text mode, an up below the record area's top copies the button's label into
			// mDescription.
			if(!isRecordMode && event.getAction() == MotionEvent.ACTION_UP){
				if(event.getRawY() > btn_rc_Y)
					mDescription = descriptionBtn.getText().toString();
			}
		}	
	}
    public void cleanKeyBoard() {
      
        // The keyboard is hidden only when the window already has a decor view.
        View view = mContext.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    /**
     * Each call creates a new Timer, and after 500 ms toggleSoftInput runs on that timer's thread.
     * Because it toggles, a keyboard that is already open would be closed.
     */
    public void showKeyBoard(){
    	Timer timer = new Timer();   
    	timer.schedule(new TimerTask() {   

    	public void run() {
    		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
    	    		Context.INPUT_METHOD_SERVICE); 
    	    	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    	}   

    	}, 500); 
    }
   /**
    * The callback receives CLEANCLICK or UPLOADSOUND.
    */
   public static interface CallBack{

   	public void onCallback(int upsound);
   }

}
