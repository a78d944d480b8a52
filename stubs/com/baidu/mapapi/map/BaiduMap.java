// Stand-in for the Baidu map SDK's BaiduMap: keeps the map type, status (centre, zoom) and overlays of a MapView.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private final MapView view;
	private int mapType = MAP_TYPE_NORMAL;
	private MapStatus status = new MapStatus.Builder().build();
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		view.invalidate();
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update != null && update.status != null) {
			status = update.status;
			view.invalidate();
		}
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/**
	 * Returns nothing here, unlike the Baidu SDK, whose addOverlay returns the Overlay it adds.
	 */
	public void addOverlay(OverlayOptions options) {
		if (options != null) {
			overlays.add(options);
			view.invalidate();
		}
	}

	public List<OverlayOptions> getOverlays() {
		return new ArrayList<OverlayOptions>(overlays);
	}
}
