/*
 * Slows a fling down frame by frame. Each update turns the current x and y velocities into a pixel
 * offset for the elapsed interval and reports it to the listener. It then scales both velocities
 * by the factor.
 */
package com.pelrotix.apps.ui.view.polites;

public class FlingAnimation implements Animation {

	private float velocityX;
	private float velocityY;
	private float factor = 0.85f;
	private float threshold = 10.0f;
	private FlingAnimationListener listener;
	
	@Override
	public boolean update(GestureImageView view, long interval) {
		// Calculate the distance to move
		float seconds = interval / 1000.0f;
		// The offset uses the velocity from before this frame's decay. For example, 1000 px/s over
		// 16 ms moves 16 px, and the velocity then drops to 850.
		float dx = velocityX * seconds;
		float dy = velocityY * seconds;
		
		// Update velocity
		velocityX *= factor;
		velocityY *= factor;
		// The fling continues only while both magnitudes stay above the threshold. The decay is
		// applied per call, not per second, so more frequent updates stop the fling sooner in
		// time.
		boolean maintain =	Math.abs(velocityX) > threshold &&
							Math.abs(velocityY) > threshold;
		if(listener!=null){
			listener.onMove(dx, dy);
			if(!maintain) listener.onComplete();
		}
		return maintain;
	}
	
	public void setVelocityX(float velocity) {
		this.velocityX = velocity;
	}
	
	public void setVelocityY(float velocity) {
		this.velocityY = velocity;
	}
	
	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
