// Stand-in for the Baidu location SDK's LocationClientOption: the settings LocationClient hands on to LocationManager.
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps = false;
	private String coorType = "gcj02";
	private String serviceName = null;
	private int scanSpan = 0;
	private boolean cacheDisabled = false;
	private boolean poiExtraInfo = false;
	private int poiNumber = 0;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	/** Kept only: fixes come from LocationManager as they are, with no coordinate conversion. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/** Milliseconds between fixes; below 1000 means a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void disableCache(boolean disable) {
		this.cacheDisabled = disable;
	}

	public boolean isCacheDisabled() {
		return cacheDisabled;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}
}
