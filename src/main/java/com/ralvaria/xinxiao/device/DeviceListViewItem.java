/*
 * Holds the display settings for one row of a device list: style, titles, two image ids and
 * whether the divider line is hidden. Both image ids start at -1 until they are set.
 */
package com.ralvaria.xinxiao.device;

public class DeviceListViewItem {
	private int style;
	private String title = null;
	private int locImage = -1;
	private int wifiImage = -1;
	private boolean isHideLine = false;
	private String rightTitle = null;

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLocImage() {
		return locImage;
	}

	public void setLocImage(int locImage) {
		this.locImage = locImage;
	}

	public int getWifiImage() {
		return wifiImage;
	}

	public void setWifiImage(int wifiImage) {
		this.wifiImage = wifiImage;
	}

	public boolean isHideLine() {
		return isHideLine;
	}

	public void setHideLine(boolean isHideLine) {
		this.isHideLine = isHideLine;
	}

	public String getRightTitle() {
		return rightTitle;
	}

	public void setRightTitle(String rightTitle) {
		this.rightTitle = rightTitle;
	}

}
