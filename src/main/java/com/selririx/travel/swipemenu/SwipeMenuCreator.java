/*
 * One-method callback that is handed a SwipeMenu through create.
 */
package com.selririx.travel.swipemenu;

public interface SwipeMenuCreator{
	public void create(SwipeMenu menu);
}
