/*
 * Drives a decaying fling: each update call turns the current velocities into a move for that
 * frame, reports it to the listener, then shrinks both velocities by factor until the fling ends.
 */
package com.selririx.travel.model;

public class FlingAnimation implements Animation {
	private float velocityX;
	private float velocityY;
	private float factor = 0.85f;
	private float threshold = 10f;
	private FlingAnimationListener listener;

	
	@Override
	public boolean update(GestureImageView view, long time) {
		float seconds = time / 1000f;
		float dxf = velocityX * seconds;
		float dyf = velocityY * seconds;
        
		velocityX *= factor;
		velocityY *= factor;
        
		// Both axes must stay above threshold, so velocityX 100 with velocityY 5 stops on the
		// first call.
		boolean update = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
		
        if(listener != null) {
        	listener.onMove(dxf, dyf);
            if(!update) {
            	listener.onComplete();
            }
        }
        
        return update;
	}
	
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}
	
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}
	
	public void setFactor(float factor) {
		this.factor = factor;
	}
	
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
