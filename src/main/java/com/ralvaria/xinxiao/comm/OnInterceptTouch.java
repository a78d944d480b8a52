/*
 * Callback interface that receives one boolean flag through onIntercept.
 */
package com.ralvaria.xinxiao.comm;

public interface OnInterceptTouch {
	public void onIntercept(boolean flag);
}
