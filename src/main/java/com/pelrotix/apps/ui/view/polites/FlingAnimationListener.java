/*
 * Receives per-frame offsets during a fling, then one completion call.
 */
package com.pelrotix.apps.ui.view.polites;

/**
 * 拖动动画监听器
 *
 */
public interface FlingAnimationListener {

	public void onMove(float dx,float dy);
	public void onComplete();
}
