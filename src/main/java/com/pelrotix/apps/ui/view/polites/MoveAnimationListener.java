/*
 * Single-method callback that receives an x and y pair.
 */
package com.pelrotix.apps.ui.view.polites;

public interface MoveAnimationListener {
	public void onMove(float x,float y);
}
