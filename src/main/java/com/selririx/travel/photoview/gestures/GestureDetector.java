package com.selririx.travel.photoview.gestures;

import android.view.MotionEvent;

/**
 * Provides an interface for implementation of classes, which detect touch input and interpret their meanings
 * 
 */
public interface GestureDetector {

	/**
	 * Feed each touch event here; the results reach the listener set below.
	 */
	boolean onTouchEvent(MotionEvent event);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);

}
