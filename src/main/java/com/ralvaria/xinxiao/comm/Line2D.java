package com.ralvaria.xinxiao.comm;

/**
 * A line segment from (x1, y1) to (x2, y2). Built as (x1, x2, y1, y2); Clipping shortens it in place.
 */
public class Line2D {
	private float x1;
	private float x2;
	private float y1;
	private float y2;

	public Line2D(float x1, float x2, float y1, float y2) {
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
	}

	public float getX1() {
		return x1;
	}

	public float getY1() {
		return y1;
	}

	public float getX2() {
		return x2;
	}

	public float getY2() {
		return y2;
	}

	public void setLine(float x1, float x2, float y1, float y2) {
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
	}
}
