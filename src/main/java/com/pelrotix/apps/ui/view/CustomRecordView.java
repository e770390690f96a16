/*
 * A compound recording panel that inflates record_popup_layout into itself. It keeps handles to
 * the mic image, play controls, time text and three hint panels so callers can switch them. The
 * recorder, the description-mode views and the record-mode flag are not found in the layout, so
 * they stay null or false until a caller sets them. startRecord moves the panel into its
 * recording-start state.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.utils.RecMicToMp3;

public class CustomRecordView extends LinearLayout {
	
	/**
	 * Only del_re is filled from the layout; the other two are set only through their setters.
	 */
	private LinearLayout recordorDescBtnLayout,recordorDescTxtLayout,del_re;
	private RecMicToMp3 recMicToMp3;
	private CustomMICImageView micImage;
	private LinearLayout   playLayout;
	private LinearLayout   voice_rcd_hint_play,voice_rcd_hint_rcding,voice_rcd_hint_tooshort;
	private ImageView descriptionModeImg;
	private View record_popup;
	
	private ImageView playImg,sc_img1;
	private TextView  timesTxt;
	private boolean isRecordMode = false;
	
	
	/**
	 * Every constructor ends in setLayout, so the child views exist as soon as construction
	 * returns.
	 */
	public CustomRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayout();
	}
	
	public CustomRecordView(Context context) {
		super(context);
		setLayout();
	}


	public CustomRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayout();
	}
	
	
	
	private void setLayout() {  
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // Inflating with this as the root attaches the layout's views directly under this
        // LinearLayout. The returned view is therefore this same view, and the lookups below
        // search the attached tree.
        View view = inflater.inflate(R.layout.record_popup_layout,   
                          this);  
		// Each cast needs its id to have that type in the layout, micImg being a
		// CustomMICImageView, or construction fails with ClassCastException. An id missing from
		// the layout leaves its field null.
		micImage = (CustomMICImageView) view.findViewById(R.id.micImg);
		playLayout = (LinearLayout) view.findViewById(R.id.playLayout);
		voice_rcd_hint_play = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_play);
		playImg = (ImageView) view.findViewById(R.id.playImg);
		timesTxt = (TextView) view.findViewById(R.id.timesTxt);
		sc_img1 = (ImageView) view.findViewById(R.id.sc_img1);
		del_re = (LinearLayout) view.findViewById(R.id.del_re);
		record_popup = view.findViewById(R.id.record_popup);
		voice_rcd_hint_rcding = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_tooshort = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_tooshort);
    } 
	
	
	
	public LinearLayout getDel_re() {
		return del_re;
	}

	public LinearLayout getRecordorDescBtnLayout() {
		return recordorDescBtnLayout;
	}

	public void setRecordorDescBtnLayout(LinearLayout recordorDescBtnLayout) {
		this.recordorDescBtnLayout = recordorDescBtnLayout;
	}

	public LinearLayout getRecordorDescTxtLayout() {
		return recordorDescTxtLayout;
	}

	public void setRecordorDescTxtLayout(LinearLayout recordorDescTxtLayout) {
		this.recordorDescTxtLayout = recordorDescTxtLayout;
	}

	public ImageView getDescriptionModeImg() {
		return descriptionModeImg;
	}

	public void setDescriptionModeImg(ImageView descriptionModeImg) {
		this.descriptionModeImg = descriptionModeImg;
	}

	public boolean isRecordMode() {
		return isRecordMode;
	}

	public void setRecordMode(boolean isRecordMode) {
		this.isRecordMode = isRecordMode;
	}

	public RecMicToMp3 getRecMicToMp3() {
		return recMicToMp3;
	}

	public void setRecMicToMp3(RecMicToMp3 recMicToMp3) {
		this.recMicToMp3 = recMicToMp3;
	}

	public CustomMICImageView getMicImage() {
		return micImage;
	}

	/**
	 * Replacing a child through a setter changes only the reference held here; the view in the
	 * inflated layout stays in place and on screen.
	 */
	public void setMicImage(CustomMICImageView micImage) {
		this.micImage = micImage;
	}

	public View getRecord_popup() {
		return record_popup;
	}

	public void setRecord_popup(View record_popup) {
		this.record_popup = record_popup;
	}

	public LinearLayout getVoice_rcd_hint_rcding() {
		return voice_rcd_hint_rcding;
	}

	public void setVoice_rcd_hint_rcding(LinearLayout voice_rcd_hint_rcding) {
		this.voice_rcd_hint_rcding = voice_rcd_hint_rcding;
	}

	public LinearLayout getVoice_rcd_hint_tooshort() {
		return voice_rcd_hint_tooshort;
	}

	public void setVoice_rcd_hint_tooshort(LinearLayout voice_rcd_hint_tooshort) {
		this.voice_rcd_hint_tooshort = voice_rcd_hint_tooshort;
	}

	
	public LinearLayout getVoice_rcd_hint_play() {
		return voice_rcd_hint_play;
	}

	public void setVoice_rcd_hint_play(LinearLayout voice_rcd_hint_play) {
		this.voice_rcd_hint_play = voice_rcd_hint_play;
	}

	public LinearLayout getPlayLayout() {
		return playLayout;
	}

	public void setPlayLayout(LinearLayout playLayout) {
		this.playLayout = playLayout;
	}


	public ImageView getPlayImg() {
		return playImg;
	}

	public void setPlayImg(ImageView playImg) {
		this.playImg = playImg;
	}

	public TextView getTimesTxt() {
		return timesTxt;
	}

	public void setTimesTxt(TextView timesTxt) {
		this.timesTxt = timesTxt;
	}
	
	

	public ImageView getSc_img1() {
		return sc_img1;
	}

	public void setSc_img1(ImageView sc_img1) {
		this.sc_img1 = sc_img1;
	}

	public void setDel_re(LinearLayout del_re) {
		this.del_re = del_re;
	}
	/**
	 * Shows the popup and hides the play, recording and too-short hints. Each of these fields must
	 * have been found by setLayout, or this throws NullPointerException.
	 */
	public void startRecord() {
		voice_rcd_hint_play.setVisibility(View.GONE);
		record_popup.setVisibility(View.VISIBLE);
		voice_rcd_hint_rcding.setVisibility(View.GONE);
		voice_rcd_hint_tooshort.setVisibility(View.GONE);
	}
}
