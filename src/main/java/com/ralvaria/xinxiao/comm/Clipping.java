package com.ralvaria.xinxiao.comm;

/**
 * Clips a line segment to a rectangle (Liang-Barsky): the segment is shortened in place to its part
 * inside the rectangle.
 */
public class Clipping {
	private Rectangle2D rect;

	public Clipping(Rectangle2D rect) {
		this.rect = rect;
	}

	/**
	 * Shortens the line to the part inside the rectangle (edges included).
	 * @return false when no part of the line is inside; the line is then left as it was
	 */
	public boolean clip(Line2D line) {
		float x1 = line.getX1();
		float y1 = line.getY1();
		float dx = line.getX2() - x1;
		float dy = line.getY2() - y1;
		float[] p = { -dx, dx, -dy, dy };
		float[] q = { x1 - rect.getMinX(), rect.getMaxX() - x1, y1 - rect.getMinY(), rect.getMaxY() - y1 };
		float t0 = 0f;
		float t1 = 1f;
		for (int i = 0; i < 4; i++) {
			if (p[i] == 0) {
				if (q[i] < 0) {
					return false;
				}
				continue;
			}
			float t = q[i] / p[i];
			if (p[i] < 0) {
				if (t > t1) {
					return false;
				}
				if (t > t0) {
					t0 = t;
				}
			} else {
				if (t < t0) {
					return false;
				}
				if (t < t1) {
					t1 = t;
				}
			}
		}
		line.setLine(x1 + t0 * dx, x1 + t1 * dx, y1 + t0 * dy, y1 + t1 * dy);
		return true;
	}
}
