// Stand-in for the Baidu map SDK's MapView: a plain view that keeps the centre and markers and draws the markers around the centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
		map = new BaiduMap(this);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Lifecycle calls of the SDK's view; this one draws only when invalidated, so there is nothing to pause. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? Color.rgb(0x5d, 0x6d, 0x4e) : Color.rgb(0xee, 0xea, 0xe2));
		MapStatus status = map.getMapStatus();
		if (status.target == null) {
			return;
		}
		// Web Mercator near the centre: 256 * 2^zoom pixels span 360 degrees of longitude.
		double pxPerDegree = 256.0 * Math.pow(2, status.zoom) / 360.0;
		double latScale = 1.0 / Math.cos(Math.toRadians(status.target.latitude));
		for (OverlayOptions options : map.getOverlays()) {
			if (!(options instanceof MarkerOptions)) {
				continue;
			}
			MarkerOptions marker = (MarkerOptions) options;
			LatLng pos = marker.getPosition();
			if (pos == null) {
				continue;
			}
			float x = (float) (getWidth() / 2.0 + (pos.longitude - status.target.longitude) * pxPerDegree);
			float y = (float) (getHeight() / 2.0 - (pos.latitude - status.target.latitude) * pxPerDegree * latScale);
			Bitmap icon = marker.getIcon() != null ? BitmapFactory.decodeResource(getResources(), marker.getIcon().resourceId) : null;
			if (icon != null) {
				// The icon's bottom centre marks the spot.
				canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
			} else {
				paint.setColor(Color.RED);
				canvas.drawCircle(x, y, 12f, paint);
			}
		}
	}
}
