// Stand-in for MPAndroidChart 2.x LineChart: a view that draws its data sets as lines over the x indexes and the left axis' value range.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {
	private LineData mData = null;
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final XAxis mXAxis = new XAxis();
	private final Legend mLegend = new Legend();
	private String mDescription = "Description";
	private int mBorderColor = Color.BLACK;
	private boolean mTouchEnabled = true;
	private float mPhaseX = 1f;
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public LineChart(Context context) {
		super(context);
		init();
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mLinePaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(9f * getResources().getDisplayMetrics().density);
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setDescription(String desc) {
		mDescription = desc == null ? "" : desc;
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public LineData getData() {
		return mData;
	}

	public void setData(LineData data) {
		mData = data;
		invalidate();
	}

	/**
	 * Reveals the lines from left to right over the given time.
	 */
	public void animateX(int durationMillis, final Easing.EasingOption easing) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseX = Easing.ease(easing, (Float) animation.getAnimatedValue());
				invalidate();
			}
		});
		animator.start();
	}

	/**
	 * Touch reaches only the plain View here, so there is no drag, zoom or highlight as in
	 * MPAndroidChart.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float density = getResources().getDisplayMetrics().density;

		// Only the left and bottom edges are drawn here, whereas MPAndroidChart also draws axis
		// labels, grid lines and the right axis by default.
		if (mBorderColor != Color.TRANSPARENT) {
			mLinePaint.setColor(mBorderColor);
			mLinePaint.setStrokeWidth(density);
			if (mAxisLeft.isEnabled()) {
				canvas.drawLine(left, top, left, top + h, mLinePaint);
			}
			if (mXAxis.isEnabled()) {
				canvas.drawLine(left, top + h, left + w, top + h, mLinePaint);
			}
		}
		if (mData == null || mData.getDataSetCount() == 0) {
			return;
		}

		float yMin = mAxisLeft.getAxisMinimum(mData.getYMin());
		float yMax = mAxisLeft.getAxisMaximum(mData.getYMax());
		float yRange = yMax - yMin;
		if (yRange == 0f) {
			yRange = 1f;
		}
		int xCount = Math.max(mData.getXValCount(), 2);
		float xShown = mPhaseX * (xCount - 1);

		canvas.save();
		canvas.clipRect(left, top, left + w, top + h);
		for (LineDataSet set : mData.getDataSets()) {
			List<Entry> entries = set.getYVals();
			mLinePaint.setColor(set.getColor());
			mLinePaint.setStrokeWidth(set.getLineWidth() * density);
			mPath.reset();
			boolean first = true;
			int lastX = Integer.MIN_VALUE;
			for (Entry e : entries) {
				if (e.getXIndex() > xShown) {
					continue;
				}
				float x = left + w * e.getXIndex() / (float) (xCount - 1);
				float y = top + h * (1f - (e.getVal() - yMin) / yRange);
				// a new piece starts where the x indexes jump (the sweep's gap)
				if (first || e.getXIndex() != lastX + 1) {
					// MPAndroidChart joins each entry to the next whatever their x indexes, but
					// this stub lifts the pen at such a gap.
					mPath.moveTo(x, y);
					first = false;
				} else {
					mPath.lineTo(x, y);
				}
				lastX = e.getXIndex();
				if (set.getCircleSize() > 0f) {
					canvas.drawCircle(x, y, set.getCircleSize() * density / 2f, mLinePaint);
				}
			}
			canvas.drawPath(mPath, mLinePaint);
		}
		canvas.restore();

		// Labels are drawn in the set's colour with no colour form beside them, unlike
		// MPAndroidChart's legend.
		if (mLegend.isEnabled()) {
			float lx = left;
			for (LineDataSet set : mData.getDataSets()) {
				if (set.getLabel() == null || set.getLabel().length() == 0) {
					continue;
				}
				mTextPaint.setColor(set.getColor());
				canvas.drawText(set.getLabel(), lx, top + h - mTextPaint.descent(), mTextPaint);
				lx += mTextPaint.measureText(set.getLabel()) + 8f * density;
			}
		}
		if (mDescription.length() > 0) {
			mTextPaint.setColor(Color.BLACK);
			canvas.drawText(mDescription, left + w - mTextPaint.measureText(mDescription), top + h - mTextPaint.descent(), mTextPaint);
		}
	}
}
