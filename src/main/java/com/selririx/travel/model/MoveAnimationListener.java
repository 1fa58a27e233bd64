/*
 * Single callback receiving a movement delta along x and y.
 */
package com.selririx.travel.model;

//动画Listener
public interface MoveAnimationListener {
	void onMove(float dx, float dy);
}
