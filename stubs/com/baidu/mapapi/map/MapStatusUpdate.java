// Stand-in for the Baidu map SDK's MapStatusUpdate: the new status a map is to take.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
