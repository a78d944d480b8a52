/*
 * Single callback, create, which works on the SwipeMenu it is handed.
 */
package com.ralvaria.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
