package com.selririx.travel.model;

/**
 * Each animation type implements update, which receives the view and the elapsed time.
 */
public interface Animation {

    /**
     * Elapse animation
     *
     * @param time elapse time
     */
	 boolean update(GestureImageView view, long time);
}
