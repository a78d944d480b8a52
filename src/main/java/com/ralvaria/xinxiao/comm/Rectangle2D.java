/*
 * Gives the bounds of a rectangle built from a corner, a width and a height, for the clipping
 * code.
 */
package com.ralvaria.xinxiao.comm;

/**
 * An axis-aligned rectangle given by its top-left corner, width and height.
 */
public class Rectangle2D {
	private float x;
	private float y;
	private float width;
	private float height;

	public Rectangle2D(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getMinX() {
		// min and max allow a negative size: x 10 with width -4 gives 6..10.
		return Math.min(x, x + width);
	}

	public float getMaxX() {
		return Math.max(x, x + width);
	}

	public float getMinY() {
		return Math.min(y, y + height);
	}

	public float getMaxY() {
		return Math.max(y, y + height);
	}
}
