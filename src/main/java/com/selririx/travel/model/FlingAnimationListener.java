/*
 * Callbacks a fling uses to report each frame's move and its end.
 */
package com.selririx.travel.model;

//动画Listener
public interface FlingAnimationListener {
	void onMove(float dx, float dy);
	void onComplete();
}
