/*
 * Callback receiving a scale with an x, y point, plus completion.
 */
package com.pelrotix.apps.ui.view.polites;

/**
 * 缩放动画监听器
 *
 */
public interface ZoomAnimationListener {
	public void onZoom(float scale,float x,float y);
	public void onComplete();
}
