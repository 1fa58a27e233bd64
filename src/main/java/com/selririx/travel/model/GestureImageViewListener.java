/*
 * Callbacks reporting position deltas, scale factors and touch coordinates.
 */
package com.selririx.travel.model;

public interface GestureImageViewListener {
	void onPosition(float deltaX, float deltaY);
	void onScale(float factor);
	void onTouch(float x, float y);
}
