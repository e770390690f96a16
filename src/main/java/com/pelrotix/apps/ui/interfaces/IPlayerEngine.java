/*
 * Contract for a voice player that plays one path or steps through a list of paths, reporting the
 * current and total time as display strings.
 */
package com.pelrotix.apps.ui.interfaces;

import java.util.List;

/**
 * 语音播放器:播放一个语音文件（或一组文件）,并给出当前播放时间和总时长.
 */
public interface IPlayerEngine {
	void play();

	void prepare();

	void replay();

	boolean isPause();

	String getPlayingPath();

	void setPlayingPath(String path);

	void setMediaPathList(List<String> listPath);

	String getCurrentTime();

	String getDurationTime();

	void previous();

	void next();

	void skipTo(int position);

	void forward(int time);

	void rewind(int time);
}
