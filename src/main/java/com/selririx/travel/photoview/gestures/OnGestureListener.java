package com.selririx.travel.photoview.gestures;

/**
 * Defines contract for listener, which listens to touches and fires events. See onFling, onDrag, onScale methods
 * 
 */
public interface OnGestureListener {

	void onDrag(float dx, float dy);

	/**
	 * Carries the fling's start point together with its velocity on each axis.
	 */
	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);

}
