/*
 * Callback interface that passes a single boolean through onScroll.
 */
package com.ralvaria.xinxiao.comm;

public interface OnScrollListener {
	public void onScroll(boolean onScroll);

}
