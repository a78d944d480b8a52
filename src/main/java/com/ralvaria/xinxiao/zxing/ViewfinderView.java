/*
 * Draws the scan overlay. onDraw works out the frame square from the current view size on each
 * draw and paints mask, corners, hint lines, scan line and candidate points. While no result is
 * shown, each draw moves scanLineTop down and schedules a redraw of the frame area after 20 ms,
 * which animates the line. possibleResultPoints is filled by the decode thread and read on the UI
 * thread, so both sides lock it.
 */
package com.ralvaria.xinxiao.zxing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.ralvaria.xinxiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: a dark mask around a square frame, a scan line moving down the
 * frame, the points the decoder found, and two hint lines (attributes title1, title2) below it.
 */
public final class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 20L;
	/**
	 * Only the latest 20 points are kept; the oldest is dropped.
	 */
	private static final int MAX_RESULT_POINTS = 20;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int resultColor;
	private final int resultPointColor;
	private final int scanLineColor;
	private String title1;
	private String title2;
	private final float textSize;
	/**
	 * Starts outside the frame, so the first draw moves it to the frame top.
	 */
	private int scanLineTop = -1;
	private boolean resultShown = false;
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);
		title1 = a.getString(R.styleable.ViewfinderView_title1);
		title2 = a.getString(R.styleable.ViewfinderView_title2);
		a.recycle();
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		resultColor = getResources().getColor(R.color.result_view);
		resultPointColor = getResources().getColor(R.color.possible_result_points);
		scanLineColor = getResources().getColor(R.color.scan_line_color);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
	}

	/** The square in which the code is expected, centred a little above the middle. */
	public Rect getFramingRect() {
		// For a 1080×1920 view: side 648, left 216, top (1920−648)×2/5 = 508, giving a frame from
		// 216,508 to 864,1156.
		int side = Math.min(getWidth(), getHeight()) * 3 / 5;
		int left = (getWidth() - side) / 2;
		// Two fifths of the spare height lies above the frame and three fifths below, leaving room
		// for the hint lines.
		int top = (getHeight() - side) * 2 / 5;
		return new Rect(left, top, left + side, top + side);
	}

	/** Back to scanning: the mask is drawn clear again. */
	public void drawViewfinder() {
		resultShown = false;
		invalidate();
	}

	/** A code was found: the mask turns to the result colour and the scan line stops. */
	public void drawResult() {
		resultShown = true;
		invalidate();
	}

	/** Called from the decode thread. */
	public void addPossibleResultPoint(ResultPoint point) {
		// The lock is needed because points arrive on the decode thread; postInvalidate is used
		// for the same reason.
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
			if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
				possibleResultPoints.remove(0);
			}
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		Rect frame = getFramingRect();

		// The four rectangles cover everything outside the frame without painting over it.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(resultShown ? resultColor : maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(scanLineColor);
		// Corner arms are a tenth of the frame width (at least 4) and a fifth of that thick (at
		// least 2); a 648 frame gives 64 and 12.
		int corner = Math.max(4, frame.width() / 10);
		int thick = Math.max(2, corner / 5);
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

		paint.setColor(getResources().getColor(android.R.color.white));
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		if (title1 != null) {
			// The two hint lines sit 2 and 3.5 text sizes below the frame's bottom.
			canvas.drawText(title1, width / 2f, frame.bottom + textSize * 2, paint);
		}
		if (title2 != null) {
			canvas.drawText(title2, width / 2f, frame.bottom + textSize * 3.5f, paint);
		}

		if (!resultShown) {
			// Reaching the bottom edge wraps the line back to the top.
			if (scanLineTop < frame.top || scanLineTop >= frame.bottom - thick) {
				scanLineTop = frame.top;
			}
			paint.setColor(scanLineColor);
			canvas.drawRect(frame.left + thick, scanLineTop, frame.right - thick, scanLineTop + thick, paint);
			// Steps a hundredth of the frame height, at least 1: a 648 frame moves 6 px per draw,
			// about 106 draws per sweep.
			scanLineTop += Math.max(1, frame.height() / 100);

			paint.setColor(resultPointColor);
			synchronized (possibleResultPoints) {
				for (ResultPoint point : possibleResultPoints) {
					// Point coordinates are scaled by frame size over view size and offset by the
					// frame's corner.
					canvas.drawCircle(frame.left + point.getX() * frame.width() / width,
							frame.top + point.getY() * frame.height() / height, 4f, paint);
				}
			}
			// Only the frame area is redrawn; once a result is shown no redraw is scheduled, until
			// drawViewfinder invalidates again.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}
}
