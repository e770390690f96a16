package com.pelrotix.apps.ui.view.polites;

/**
 * Abstraction for specific animations that may be implemented.
 * 
 */
public interface Animation {
	
	/**
	 * Perform the next frame in the animation.
	 * @param view
	 * @param interval The number of milliseconds that have elapsed since the last call
	 * @return True if the animation should continue
	 */
	public boolean update(GestureImageView view, long interval);
	
}
