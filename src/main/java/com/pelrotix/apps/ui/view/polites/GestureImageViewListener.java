package com.pelrotix.apps.ui.view.polites;

/**
 * 拖动监听器
 *
 */
public interface GestureImageViewListener {
	/**
	 * Reports view scale and position; onTouch reports the finger point instead.
	 */
	public void onScale(float scale);
	public void onPosition(float x, float y);
	/**
	 * 手指触摸点(不一定是图片位置)
	 * @param x
	 * @param y
	 */
	public void onTouch(float x,float y);
}
