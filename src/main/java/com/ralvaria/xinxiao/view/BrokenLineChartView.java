/*
 * Draws a line chart as a custom View: a title bar with a title and two unit strings, a grid whose
 * rows carry Y labels and whose columns carry X labels, and data points placed by date and time of
 * day with a gradient-filled area beneath them. On each onDraw, setInfo first derives cell sizes
 * and numeric Y levels from the view size and label lists. The draw methods then read those shared
 * fields in a fixed order, so the data is painted over the grid. drawData records every plotted
 * point in mAllPoints, and onTouchEvent hit-tests a tap against that list. A hit triggers a redraw
 * in which the tapped point gets a value bubble.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.LineDataInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class BrokenLineChartView extends View {

	/**
	 * Sizes in these groups are pixels on a 1080-wide, 1046-tall reference view and are scaled by
	 * mWidth/BASE_WIDTH or mHeight/NORMAL_BASE_HEIGHT; at 540 px wide, LINE_Y_LEFT_MARGIN becomes
	 * 18 px.
	 */
	private static final float LINE_Y_LEFT_MARGIN = 36;
	private static final float NORMAL_BASE_HEIGHT = 1046;
	private static final float BASE_WIDTH = 1080;
	private static final float TITLE_Y_MARGIN = 28;

	/**
	 * The title bar splits its spare height 82:52 (above the title : between the lines) and its
	 * text height 40:32 (title : units); FONT_SIZE_H1 and FONT_SIZE_UNIT also cap the Y and X
	 * label sizes in setInfo.
	 */
	private static final float TEXT_MARGIN_H1 = 82;
	private static final float TEXT_MARGIN_H2 = 52;
	private static final float TEXT_FONT_H1 = 40;
	private static final float FONT_SIZE_H1 = 28;
	private static final float FONT_SIZE_UNIT = 32;

	/**
	 * mWidth and mHeight come from onLayout, and every drawing size derives from them, so a layout
	 * pass must precede onDraw.
	 */
	private int mHeight;
	/*头部高度*/
	private static final float HEAD_HEIGHT = 220;

	private float startX;
	private float startY;

	private Paint dotLinePaint = new Paint();
	private Paint linePaint = new Paint();
	private Paint brokenPaint = new Paint();
	private Paint pointPaint = new Paint();
	private Paint textPaint = new Paint();

	private float marginLeft = 0;
	private float marginRight = 0;
	private float marginTop = 20;
	private float marginBottom = 10;

	/**
	 * setInfo recomputes these fields on every draw: cellHeight is the spacing of the horizontal
	 * grid lines, and cellWidth is the width of one X column, which drawData treats as one day.
	 */
	private float cellHeight;
	private float cellWidth;
	private float textSizeY;
	private float textSizeX;
	private float titleYWidth;

	private boolean isShowYTitle = true;
	private int alphaY = 255;
	/**
	 * Colors are 0xRRGGBB with a zero alpha byte, so each only shows once its matching alpha field
	 * is applied after setColor.
	 */
	private int colorY = 0xffffff;

	private boolean isShowXTitle = true;
	private int alphaX = 153;
	private int colorX = 0xffffff;

	private boolean isShowPoint = true;
	private int pointWidth = 10;
	private int colorPoint = 0xffffff;
	private int alpha_f = 255;
	private int alpha_60 = 153;

	private boolean isLineX = true;
	private boolean isLineY = true;

	private int lineColor = 0xe9eef1;
	private int brokenColor = 0xffffff;
	private int dotColor = 0xffffff;
	private int lineAlpha = 153;
	private int dotAlpha = 102;
	private int brokenAlpha = 255;
	/**
	 * A value of -1 means no background rectangle; because -1 is also opaque white as an ARGB int,
	 * that color cannot be used as a background.
	 */
	private int bgColor = -1;
	private int bgAlpha = 76;

	/**
	 * dataList ticks are in seconds; factFlagXs holds one "yyyy-MM-dd" date per X column, in
	 * column order, and decides which points fall in which column.
	 */
	private List<LineDataInfo> dataList = null;
	private List<String> titleYs = null;

	private List<String> titleXs = null;
	private List<String> factFlagXs = null;

	private int mWidth;
	/**
	 * cellLeftFree pads both ends of the column run inside the horizontal lines; titleYFree is the
	 * gap between the Y labels and the grid.
	 */
	private float cellLeftFree;
	private float titleYFree;
	private String title = null;
	private String unitY1 = null;
	private String unitY2 = null;

	/**
	 * Holds the numeric level of each Y label, in titleYs order, with index 0 on the bottom line;
	 * setValueY rebuilds it each draw.
	 */
	private int[] vauleUnitYs;

	private Bitmap mBitmap;
	protected Paint bitmapPaint = new Paint();

	private Bitmap alertMaxBit;
	private Bitmap alertMinBit;
	/**
	 * Holds the int-truncated screen positions of the points from the last drawData pass.
	 * mTouchX/mTouchY keep the last tap even when it misses, and drawData checks them again on
	 * each later redraw.
	 */
	private List<Point> mAllPoints = new ArrayList<>();
	private float mTouchX;
	private float mTouchY;
	private final float TOUCH_POINT_OFFSET = 30.0f;

	public BrokenLineChartView(Context context) {
		super(context);
		init();
	}

	public BrokenLineChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BrokenLineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Paints are prepared once; lineColor, dotColor and the point and broken paints get their
	 * alpha right after setColor, for the reason given below.
	 */
	private void init() {
		dotLinePaint.setAntiAlias(true);
		linePaint.setAntiAlias(true);
		brokenPaint.setAntiAlias(true);
		pointPaint.setAntiAlias(true);
		textPaint.setAntiAlias(true);

		linePaint.setStyle(Style.FILL);
		linePaint.setColor(lineColor);
		// setColor with a 0xRRGGBB value leaves alpha at zero, so setAlpha must come after it. The
		// grid paints take their colors and alphas here and again in their setters.
		linePaint.setAlpha(lineAlpha);

		dotLinePaint.setStyle(Style.FILL);
		dotLinePaint.setColor(dotColor);
		dotLinePaint.setAlpha(dotAlpha);

		brokenPaint.setStyle(Style.FILL);
		brokenPaint.setColor(brokenColor);
		brokenPaint.setAlpha(brokenAlpha);

		pointPaint.setStyle(Style.FILL);
		pointPaint.setColor(colorPoint);
		pointPaint.setAlpha(alpha_f);

		textPaint.setStyle(Style.FILL);

		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setStyle(Style.FILL);
		bitmapPaint.setAlpha(alpha_f);

		// Bitmaps are decoded once and reused each frame; mBitmap only contributes its height to
		// the bubble offset in drawData.
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chart_point1);
		alertMaxBit = BitmapFactory.decodeResource(getResources(), R.drawable.frame2);
		alertMinBit = BitmapFactory.decodeResource(getResources(), R.drawable.frame1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Recording the size here feeds setInfo, getTitleHeight and getPointOffset.
		mWidth = getWidth();
		mHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// If either label list is missing or has fewer than two entries, both are replaced with
		// defaults. This keeps at least two Y labels, which setValueY needs because it reads index
		// i+1 from index 0.
		if (titleYs == null || titleXs == null || titleYs.size() <= 1 || titleXs.size() <= 1) {
			/*没有指定X、Y轴数据，则初始化默认数据*/
			this.initDefaultXY();
		}

		// This must run before the draw calls, which read cellHeight, cellWidth, the text sizes
		// and vauleUnitYs from it.
		setInfo();

		if (bgColor != -1) {
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Style.FILL);
			mPaint.setColor(bgColor);
			mPaint.setAlpha(bgAlpha);
			RectF oval = new RectF();
			oval.left = 0;
			oval.top = 0;
			oval.right = mWidth;
			oval.bottom = mHeight;
			canvas.drawRect(oval, mPaint);
		}

		this.drawTitleBar(canvas);

		this.drawX(canvas);
		this.drawY(canvas);
		this.drawData(canvas);

	}

	/**
	 * Worked example with mHeight 1046, marginTop 20 and 8 Y labels: startY = 240 and chartH =
	 * 796. cellHeight = 99.5, and the Y text size of 59.7 is capped at 28. Dividing by the full
	 * label count leaves one extra cell below the last grid line for X labels.
	 */
	private void setInfo() {
		float barH = this.getTitleHeight();
		startX = marginLeft;
		startY = marginTop + barH;
		float chartH = mHeight - startY - marginBottom;
		float chartW = mWidth - marginLeft - marginRight;
		cellHeight = chartH / titleYs.size();
		textSizeY = cellHeight * 0.6f;
		float maxYTextH = FONT_SIZE_H1;
		if (textSizeY > maxYTextH) {
			textSizeY = maxYTextH;
		}
		textPaint.setTextSize(textSizeY);
		// Space is reserved for "999" whatever the real labels are; labels are right-aligned at
		// marginLeft + titleYWidth, so a wider label starts left of marginLeft.
		titleYWidth = textPaint.measureText("999");

		cellLeftFree = LINE_Y_LEFT_MARGIN * mWidth / BASE_WIDTH;
		titleYFree = mWidth * TITLE_Y_MARGIN / BASE_WIDTH;
		// Columns share the width left after the Y labels, their gap and cellLeftFree on both
		// sides, since the horizontal lines run that far past the first and last column.
		cellWidth = (chartW - titleYWidth - titleYFree - cellLeftFree * 2) / titleXs.size();
		textSizeX = cellWidth * 0.25f;

		// X text is a quarter of a column, but halved to cellHeight/2 once it would reach
		// cellHeight, then capped at 32.
		if (textSizeX >= cellHeight) {
			textSizeX = cellHeight * 0.5f;
		}
		float maxXTextH = FONT_SIZE_UNIT;
		if (textSizeX > maxXTextH) {
			textSizeX = maxXTextH;
		}
		setValueY();
	}

	/**
	 * With barH 220, fontH is 88 and the title size of 48.9 is capped at 40, giving units at 32
	 * and freeH 148. The title baseline then sits at y 90.6 and the unit baseline at y 188. title,
	 * unitY1 and unitY2 are drawn on every frame, so they must be set before the view draws.
	 */
	private void drawTitleBar(Canvas canvas) {
		float barH = this.getTitleHeight();
		float fontH = barH * 0.4f;
		float t1H = fontH * TEXT_FONT_H1 / (TEXT_FONT_H1 + FONT_SIZE_UNIT);
		if (t1H > TEXT_FONT_H1) {
			t1H = TEXT_FONT_H1;
		}
		float t2H = t1H * FONT_SIZE_UNIT / TEXT_FONT_H1;
		float freeH = barH - t1H - t2H;
		float free1 = freeH * TEXT_MARGIN_H1 / (TEXT_MARGIN_H1 + TEXT_MARGIN_H2);
		float free2 = freeH - free1;

		float startTxtX = marginLeft;
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(colorY);
		textPaint.setAlpha(alphaY);
		textPaint.setTextSize(t1H);
		canvas.drawText(title, startTxtX, free1, textPaint);

		textPaint.setTextSize(t2H);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textCenterVerticalBaselineY = t2H / 2 - fm.descent + (fm.descent - fm.ascent) / 2;

		float textW = textPaint.measureText(unitY1);
		canvas.drawText(unitY1, startTxtX, freeH + t1H, textPaint);

		textPaint.setAlpha(alpha_60);
		// The second unit string starts 5 px after the first and is drawn at 60% alpha.
		canvas.drawText(unitY2, startTxtX + textW + 5, freeH + t1H, textPaint);
	}

	/**
	 * Draws one horizontal line per Y label, cellHeight apart, starting below the title bar; each
	 * is dashed except the last (bottom) line, which is solid.
	 */
	private void drawX(Canvas canvas) {
		float lineStartX = startX + titleYWidth + titleYFree;
		float lineStartY = marginTop + this.getTitleHeight();
		float lineEndX = mWidth - marginRight;

		PathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);
		dotLinePaint.setStyle(Style.STROKE);
		dotLinePaint.setStrokeWidth(2);

		textPaint.setStyle(Style.FILL);
		textPaint.setColor(colorY);
		textPaint.setAlpha(alphaY);
		textPaint.setTextSize(textSizeY);
		Paint.FontMetrics txtfm = textPaint.getFontMetrics();
		// Adding this to curH - textSizeY/2 gives curH - descent + (descent - ascent)/2, the
		// baseline that centers the text box on the line.
		float textCenterVerticalBaselineY = textSizeY / 2 - txtfm.descent + (txtfm.descent - txtfm.ascent) / 2;
		float textX = marginLeft + titleYWidth;
		for (int i = 0; i < titleYs.size(); i++) {
			float curH = lineStartY + i * cellHeight;
			if (isLineX) {
				Path path = new Path();
				path.moveTo(lineStartX, curH);
				path.lineTo(lineEndX, curH);
				if (i + 1 < titleYs.size()) {
					dotLinePaint.setPathEffect(effects);
					canvas.drawPath(path, dotLinePaint);
				} else {
					linePaint.setStrokeWidth(2);
					canvas.drawLine(lineStartX, curH, lineEndX, curH, linePaint);
				}
			}
			if (isShowYTitle) {
				// Labels are read in reverse, so titleYs[0] sits on the bottom line, matching
				// vauleUnitYs[0] in getCurrentY.
				String title = titleYs.get(titleYs.size() - i - 1);
				float textW = textPaint.measureText(title);
				canvas.drawText(title, textX - textW, curH - textSizeY / 2 + textCenterVerticalBaselineY, textPaint);
			}
		}
	}

	/**
	 * Draws the vertical dashed column boundaries between the top and bottom grid lines and
	 * centers each X label in its column.
	 */
	private void drawY(Canvas canvas) {
		float lineStartX = startX + titleYWidth + titleYFree + cellLeftFree;
		float lineStartY = marginTop + this.getTitleHeight();
		float lineEndY = lineStartY + (titleYs.size() - 1) * cellHeight;

		textPaint.setStyle(Style.FILL);
		textPaint.setColor(colorX);
		textPaint.setAlpha(alphaX);
		textPaint.setTextSize(textSizeX);

		PathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);
		dotLinePaint.setStyle(Style.STROKE);
		dotLinePaint.setStrokeWidth(2);

		// The X label baseline is centered in the extra cell below the bottom grid line.
		float textY = lineEndY + cellHeight - (cellHeight - textSizeX) / 2;
		// The loop uses <= to draw titleXs.size()+1 boundaries, and the i < size test skips a
		// label for the closing one.
		for (int i = 0; i <= titleXs.size(); i++) {
			float curW = lineStartX + i * cellWidth;
			if (isLineY) {
				Path path = new Path();
				path.moveTo(curW, lineStartY);
				path.lineTo(curW, lineEndY);

				dotLinePaint.setPathEffect(effects);
				canvas.drawPath(path, dotLinePaint);
			}
			if (isShowXTitle && i < titleXs.size()) {
				String title = titleXs.get(i);
				float textW = textPaint.measureText(title);
				float textStartX = curW + (cellWidth - textW) / 2;
				canvas.drawText(title, textStartX, textY, textPaint);
			}
		}
	}

	/**
	 * For each date in factFlagXs, plots that date's points in column i, joins consecutive points
	 * with lines, builds one area path across all days, and picks the point nearest the stored
	 * tap.
	 */
	private void drawData(Canvas canvas) {
		mAllPoints.clear();
		if (dataList != null && dataList.size() > 0) {
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Style.FILL);
			mPaint.setColor(brokenColor);
			mPaint.setAlpha(brokenAlpha);
			mPaint.setStrokeWidth(2);

			float curX = -1;
			float curY = -1;
			float preX = -1;
			float preY = -1;
			float lineStartX = startX + titleYWidth + titleYFree + cellLeftFree;
			float lineStartY = marginTop + this.getTitleHeight();
			float lineEndY = lineStartY + (titleYs.size() - 1) * cellHeight;
			float areaStartX = -1;
			float areaStartY = -1;
			Path path = new Path();
			Point touchPoint = null;//选中的点
			float pointValue = -1.0f;
			for (int i = 0; factFlagXs != null && i < factFlagXs.size(); i++) {
				int startI = this.getFirstIndexOfMatchDay(factFlagXs.get(i));
				int endI = this.getLastIndexOfMatchDay(factFlagXs.get(i));
				// A date with no data leaves its column empty, but preX/preY persist, so the line
				// joins the previous day's last point to the next day's first.
				if (startI == -1 || endI == -1) {
					continue;
				}

				// Every entry between the first and last match is drawn in this column, so
				// dataList is expected to keep each date's entries together.
				for (int j = startI; j <= endI; j++) {
					float dayDiv = this.getDayDiv(dataList.get(j).tick);
					curY = this.getCurrentY(dataList.get(j).score);
					// x = column start + fraction of the day; a 06:00 point lands a quarter of
					// cellWidth into column i.
					curX = i * cellWidth + lineStartX + dayDiv;
					// Only the very first plotted point starts the area path with moveTo; every
					// later point, including the first of later days, extends it with lineTo, so
					// the area is one continuous shape.
					if (j == startI) {
						if (areaStartX == -1 && areaStartY == -1) {
							areaStartX = curX;
							areaStartY = curY;
							path.reset();
							path.moveTo(areaStartX, areaStartY);
						} else {
							path.lineTo(curX, curY);
						}
					} else if ((j + 1) == factFlagXs.size()) {
						path.lineTo(curX, curY);
					} else {
						path.lineTo(curX, curY);
					}

					mAllPoints.add(new Point((int) curX, (int) curY));
					this.drawPoint(canvas, curX, curY);
					// If several points fall within tolerance, the last one checked wins.
					if (Math.abs(mTouchX - curX) < getPointOffset()
							&& Math.abs(mTouchY - curY) < getPointOffset()) {
						touchPoint = new Point((int) curX, (int) curY);
						pointValue = dataList.get(j).score;
					}

					if (preX != -1 && preY != -1) {
						canvas.drawLine(preX, preY, curX, curY, mPaint);
					}
					preX = curX;
					preY = curY;
				}
			}// for end

			// The path is closed down to the bottom line and back to its start. The gradient fades
			// from 80% to 40% white to fully transparent (0xffffff has zero alpha) at the bottom.
			if (areaStartX != -1 && areaStartY != -1) {
				path.lineTo(curX, lineEndY);
				path.lineTo(areaStartX, lineEndY);
				path.lineTo(areaStartX, areaStartY);
				path.close();
				Shader mShader = new LinearGradient(lineStartX, lineStartY, lineStartX, lineEndY,
						new int[] { 0xccffffff, 0x66ffffff, 0xffffff }, null, Shader.TileMode.REPEAT);
				brokenPaint.setShader(mShader);
				canvas.drawPath(path, brokenPaint);
			}

			/**
			 * 处理提示信息
			 */
			if (touchPoint != null && pointValue >= 0 && isShowPoint) {
				// The bubble is centered over the point and lifted by the bubble height plus
				// mBitmap's height.
				float maxAlertX = touchPoint.x - alertMaxBit.getWidth() / 2;
				float maxAlertY = touchPoint.y - mBitmap.getHeight() - alertMaxBit.getHeight();
				canvas.drawBitmap(alertMaxBit, maxAlertX, maxAlertY, bitmapPaint);

				// pointValue is a float, so a score of 17 shows as "17.0".
				String maxStr = String.valueOf(pointValue);
				float maxFSize = getTitleSize(1, maxStr, alertMaxBit.getWidth() - 8);
				textPaint.setTextSize(maxFSize);
				textPaint.setAlpha(alpha_f);
				Paint.FontMetrics fm = textPaint.getFontMetrics();
				float textMaxW = textPaint.measureText(maxStr);
				float textCenterVerticalBaselineY = maxFSize / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
				canvas.drawText(maxStr, maxAlertX + (alertMaxBit.getWidth() - textMaxW) / 2, maxAlertY +
						(alertMaxBit.getHeight() - maxFSize) / 2 + textCenterVerticalBaselineY, textPaint);
			}
		}
	}

	/**
	 * Tries integer text sizes from startSize up to 32 and returns one less than the first that
	 * reaches totalW. If none reaches it, it returns 32; if startSize already fits badly, it
	 * returns startSize - 1.
	 */
	private float getTitleSize(int startSize, String title, float totalW) {
		float returnV = startSize;

		int FONT_SIZE = 32;
		int i = startSize;
		for (; i <= FONT_SIZE; i++) {
			textPaint.setTextSize(i);
			float w = textPaint.measureText(title);

			if (w >= totalW) {
				returnV = i - 1;
				return returnV;
			}
		}

		if (i > 0) {
			returnV = FONT_SIZE;
		}

		return returnV;
	}

	/**
	 * Maps the tick's local time of day to a distance across one column: 12:00 gives 43200/86400 =
	 * half of cellWidth. If the calendar lookup throws, 10 seconds is used.
	 */
	private float getDayDiv(long tick) {
		long totalSec = 10;
		final long DAY_SEC = 24 * 60 * 60;
		try {
			Date dstDate = new Date(tick * 1000);
			GregorianCalendar newCalendar = new GregorianCalendar();
			newCalendar.setTime(dstDate);
			int hour = newCalendar.get(Calendar.HOUR_OF_DAY);
			int min = newCalendar.get(Calendar.MINUTE);
			int sec = newCalendar.get(Calendar.SECOND);
			totalSec = hour * 60 * 60 + min * 60 + sec;
		} catch (Exception e) {
		}
		return (float) totalSec / DAY_SEC * cellWidth;
	}

	private void drawPoint(Canvas canvas, float curX, float curY) {
		if (isShowPoint) {
			canvas.drawCircle(curX, curY, pointWidth / 2, pointPaint);
		}
	}

	private float getTitleHeight() {
		return mHeight * HEAD_HEIGHT / NORMAL_BASE_HEIGHT;
	}

	private float getPointOffset() {
		return mHeight * TOUCH_POINT_OFFSET / NORMAL_BASE_HEIGHT;
	}

	/**
	 * Finds the first level above score and interpolates between it and the level below. With
	 * levels [7,14,15,...,19,38], score 10 gives lineEndY - 3/7·cellHeight. A score at or above
	 * the top level pins to lineStartY, and one below level 0 pins to lineEndY.
	 */
	private float getCurrentY(int score) {
		float lineStartY = marginTop + this.getTitleHeight();
		float lineEndY = lineStartY + (titleYs.size() - 1) * cellHeight;
		boolean isF = false;
		int idx = 0;
		for (int i = 0; i < titleYs.size(); i++) {
			if (score < vauleUnitYs[i]) {
				idx = i - 1;
				isF = true;
				break;
			}
		}

		float ret = 0;

		if (!isF) {
			ret = lineStartY;
		} else if (idx < 0) {
			ret = lineEndY;
		} else {
			int div = vauleUnitYs[idx + 1] - vauleUnitYs[idx];
			ret = (lineEndY - idx * cellHeight) - cellHeight * (score - vauleUnitYs[idx]) / div;
		}

		return ret;
	}

	/**
	 * Parses each Y label as an int and marks non-numbers with a sentinel, then fills them in left
	 * to right. A first entry becomes half of a positive next value, double a negative one, or -50
	 * for zero. A middle entry becomes the mean of its neighbours, and a last entry becomes double
	 * the previous one. The defaults "-",14…19,"+" become 7 and 38.
	 */
	private void setValueY() {
		int flag = -9999999;
		vauleUnitYs = new int[titleYs.size()];
		for (int i = 0; i < titleYs.size(); i++) {
			try {
				int ret = Integer.parseInt(titleYs.get(i));
				vauleUnitYs[i] = ret;
			} catch (Exception e) {
				vauleUnitYs[i] = flag;
			}
		}

		for (int i = 0; i < titleYs.size(); i++) {
			if (vauleUnitYs[i] == flag) {
				if (i == 0) {
					if (vauleUnitYs[i + 1] > 0) {
						vauleUnitYs[i] = vauleUnitYs[i + 1] / 2;
					} else if (vauleUnitYs[i + 1] < 0) {
						vauleUnitYs[i] = vauleUnitYs[i + 1] * 2;
					} else {
						vauleUnitYs[i] = -50;
					}
				} else if (i > 0 && i < titleYs.size() - 1) {
					vauleUnitYs[i] = (vauleUnitYs[i + 1] + vauleUnitYs[i - 1]) / 2;
				} else {
					vauleUnitYs[i] = vauleUnitYs[i - 1] * 2;
				}
			}
		}
	}

	/**
	 * Returns the first dataList index whose tick formats to date, or -1; the
	 * getLastIndexOfMatchDay scan below runs the whole list and returns the last match.
	 */
	private int getFirstIndexOfMatchDay(String date) {
		int ret = -1;
		for (int i = 0; i < dataList.size(); i++) {
			String time = this.getTime(dataList.get(i).tick);
			if (time.equals(date)) {
				ret = i;
				break;
			}
		}

		return ret;
	}

	private int getLastIndexOfMatchDay(String date) {
		int ret = -1;
		for (int i = 0; i < dataList.size(); i++) {
			String time = this.getTime(dataList.get(i).tick);
			if (time.equals(date)) {
				ret = i;
			}
		}

		return ret;
	}

	/**
	 * Converts seconds to a "yyyy-MM-dd" string in the default time zone, the same form factFlagXs
	 * entries must use.
	 */
	private String getTime(long tick) {
		Date d = new Date(tick * 1000);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String formatted = format.format(gc.getTime());

		return formatted;
	}

	/**
	 * The default Y labels are six numeric levels with non-numeric ends that setValueY derives;
	 * the seven X labels are day-of-week names starting on Sunday.
	 */
	private void initDefaultXY() {
		/*初始化Y轴数据*/
		titleYs = new ArrayList<String>();
		titleYs.add("-");
		titleYs.add("14");
		titleYs.add("15");
		titleYs.add("16");
		titleYs.add("17");
		titleYs.add("18");
		titleYs.add("19");
		titleYs.add("+");

		/*初始化X轴数据*/
		titleXs = new ArrayList<String>();
		titleXs.add("周日");
		titleXs.add("周一");
		titleXs.add("周二");
		titleXs.add("周三");
		titleXs.add("周四");
		titleXs.add("周五");
		titleXs.add("周六");
	}

	/**
	 * Setters apart from setDataList only store the value, so changes appear at the next redraw.
	 */
	public void setMarginLeft(float marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMarginRight(float marginRight) {
		this.marginRight = marginRight;
	}

	public void setMarginTop(float marginTop) {
		this.marginTop = marginTop;
	}

	public void setMarginBottom(float marginBottom) {
		this.marginBottom = marginBottom;
	}

	public void setShowYTitle(boolean isShowYTitle) {
		this.isShowYTitle = isShowYTitle;
	}

	public void setTitleYs(List<String> titleYs) {
		this.titleYs = titleYs;
	}

	public void setColorY(int color) {
		this.colorY = color;
	}

	public void setShowXTitle(boolean isShowXTitle) {
		this.isShowXTitle = isShowXTitle;
	}

	public void setTitleXs(List<String> titleXs) {
		this.titleXs = titleXs;
	}

	public void setColorX(int color) {
		this.colorX = color;
	}

	public void setShowPoint(boolean isShowPoint) {
		this.isShowPoint = isShowPoint;
	}

	public void setPointWidth(int pointWidth) {
		this.pointWidth = pointWidth;
	}

	public void setDataList(List<LineDataInfo> dataList) {
		this.dataList = dataList;
		this.invalidate();
	}

	public void setAlphaY(int alpha) {
		this.alphaY = alpha;
	}

	public void setAlphaX(int alpha) {
		this.alphaX = alpha;
	}

	/**
	 * setColor with an 0xRRGGBB value clears alpha, so lineAlpha is re-applied here, as dotAlpha
	 * is in setDotColor.
	 */
	public void setLineColor(int color) {
		this.lineColor = color;
		linePaint.setColor(lineColor);
		linePaint.setAlpha(lineAlpha);
	}

	public int getBrokenColor() {
		return brokenColor;
	}

	public void setBrokenColor(int color) {
		this.brokenColor = color;
	}

	public int getDotColor() {
		return dotColor;
	}

	public void setDotColor(int color) {
		this.dotColor = color;
		dotLinePaint.setColor(dotColor);
		dotLinePaint.setAlpha(dotAlpha);
	}

	public int getLineAlpha() {
		return lineAlpha;
	}

	public void setLineAlpha(int lineAlpha) {
		this.lineAlpha = lineAlpha;
		linePaint.setAlpha(this.lineAlpha);
	}

	public void setDotAlpha(int alpha) {
		this.dotAlpha = alpha;
		dotLinePaint.setAlpha(dotAlpha);
	}

	public void setBrokenAlpha(int alpha) {
		this.brokenAlpha = alpha;
	}

	public void setLineX(boolean isLineX) {
		this.isLineX = isLineX;
	}

	public void setLineY(boolean isLineY) {
		this.isLineY = isLineY;
	}

	public void setFactFlagXs(List<String> factFlagXs) {
		this.factFlagXs = factFlagXs;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUnitY1(String unitY1) {
		this.unitY1 = unitY1;
	}

	public void setUnitY2(String unitY2) {
		this.unitY2 = unitY2;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setBgAlpha(int bgAlpha) {
		this.bgAlpha = bgAlpha;
	}

	/**
	 * Only ACTION_UP is handled; the tap position is always stored, but a redraw is requested only
	 * when it lies within getPointOffset of a plotted point on both axes.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP: {
				float touchY = event.getY();
				float touchX = event.getX();
				mTouchX = touchX;
				mTouchY = touchY;
				if (mAllPoints != null && mAllPoints.size() > 0) {
					for (Point point : mAllPoints) {
						if (Math.abs(point.x - touchX) < getPointOffset() &&
								Math.abs(point.y - touchY) < getPointOffset()) {
							invalidate();
							break;
						}
					}
				}
				break;
			}
		}

		// Returning true for every event, including ACTION_DOWN, keeps the view receiving the
		// gesture through its ACTION_UP.
		return true;
	}
}
