/*
 * Plays one voice clip through a MediaPlayer subclass that implements IPlayerEngine, picking the
 * audio mode from a global switch before each start. A caller loads a clip with setPlayingPath,
 * which sets the source, prepares synchronously and caches the duration, and then calls play.
 * getPlayVoiceUrl maps a remote clip address to a local cached file and downloads the file when it
 * is absent. The navigation and seek methods do nothing, and isPause always returns false.
 */
package com.pelrotix.apps.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.ui.interfaces.IPlayerEngine;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MediaPlayerUtil extends MediaPlayer implements IPlayerEngine{
	private String mVoicePath; //当前播放的数据名

	private AudioManager am;
	// 音乐的长度
	private int length;

	// 创建一个能够处理多种音频类型的控制器
	public MediaPlayerUtil() {
		am = (AudioManager) LvPhotoApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void play() {
		try {
			// A switch value of 0 selects communication mode and any other value selects normal
			// mode. Both modes keep the speakerphone off, and the mode is set before start so it
			// is in place when audio begins.
			if (Global.switchvo.receiverORspeakerSwitch == 0 ) {
				setPlayMode_Call();
						
			} else {
				setPlayMode_Normal();
			}
			start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void prepare() {
		try {
			super.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getPlayingPath() {
		return mVoicePath;
	}

	@Override
	public void setMediaPathList(List<String> listPath) {

	}

	@Override
	public void setPlayingPath(String path) {
		try {
			setDataSource(path);
			// Calls the overridden prepare, which only prints its own exceptions, so execution
			// goes on to getDuration.
			prepare();
			length = getDuration(); // 获取音乐总时长
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		// Assigned after the try, so the path is recorded even when loading threw.
		mVoicePath = path;
	}

	@Override
	public String getCurrentTime() {
		// Integer division truncates to whole seconds, so a position of 2500 ms yields 2 followed
		// by a space and a quote mark.
		return (getCurrentPosition() / 1000) + " \"";
	}

	@Override
	public String getDurationTime() {
		return (length / 1000) + " \"";
	}

	@Override
	public void replay() {
		// Only pauses and rewinds to the start, so play must be called again to hear the clip.
		pause();
		seekTo(0);
	}
	
	//获取 播放的语音地址
	public String getPlayVoiceUrl(String voiceUrl){
		String path = null;
		if(TextUtils.isEmpty(voiceUrl)){
			
		}else{
			// The local name is everything after the last slash, so a URL ending /v/clip.amr gives
			// clip.amr. A URL with no slash keeps its whole text.
			String vouceName = voiceUrl.substring(voiceUrl.lastIndexOf("/")+1, voiceUrl.length());
			File vouceFile= new File(Global.defalutVoiceDir+vouceName);
			try {
				// An existing non-empty file is reused, while a missing or zero-length one is
				// downloaded again. The method returns null for empty input, a failed download or
				// any exception.
				if(!vouceFile.exists() || vouceFile.length()<=0){
					vouceFile = FileUtil.getFileFromUrl(voiceUrl,Global.defalutVoiceDir+vouceName);
				}
				if(vouceFile != null && vouceFile.length()>0){
					path =Global.defalutVoiceDir+vouceName;
				}else{
					LogUtil.print("语音文件下载失败 重新下载");
				}
			} catch (Exception e) {
			}
		}
		return path;
	}

	@Override
	public void previous() {
		
	}

	@Override
	public void next() {
		
	}

	@Override
	public void skipTo(int position) {
		
	}

	@Override
	public void forward(int time) {
		
	}

	@Override
	public void rewind(int time) {
		
	}

	@Override
	public boolean isPause() {
		return false;
	}
	
	/**
	 * 切换AudioManager的状态，控制扬声器的切换
	 */
		public void setPlayMode_Call() {
			if(am!=null){
				am.setSpeakerphoneOn(false); 
				am.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		}
		
	public void setPlayMode_Normal() {
		if(am!=null){
			am.setSpeakerphoneOn(false);
			am.setMode(AudioManager.MODE_NORMAL);
		}
	}
}
