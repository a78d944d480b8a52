package fay.frame.ui;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 关电视效果：先上下压成一条横线，再左右收成一个点，都以 View 中心为轴
 */
public class Anim_TvOff extends Animation {
	/** The line left after the first half, as a part of the height. */
	private static final float LINE = 0.01f;
	private float halfWidth;
	private float halfHeight;

	public Anim_TvOff() {
		setDuration(500);
		// The view stays switched off after the last frame.
		setFillAfter(true);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		halfWidth = width / 2f;
		halfHeight = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		if (interpolatedTime < 0.5f) {
			// First half: the height shrinks from 1 to the line, the width stays.
			float scaleY = 1f - (1f - LINE) * interpolatedTime * 2f;
			matrix.preScale(1f, scaleY, halfWidth, halfHeight);
		} else {
			// Second half: the line shrinks from full width to nothing.
			float scaleX = (1f - interpolatedTime) * 2f;
			matrix.preScale(scaleX, LINE, halfWidth, halfHeight);
		}
	}
}
