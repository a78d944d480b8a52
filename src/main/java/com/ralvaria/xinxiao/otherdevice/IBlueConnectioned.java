/*
 * Callbacks a connection starter invokes when the connection completes and when it closes.
 */
package com.ralvaria.xinxiao.otherdevice;

/**
 * 蓝牙连接的回调通知接口
 */
public interface IBlueConnectioned {
	public void ConnCompled();
	public void Closed();
	
}
