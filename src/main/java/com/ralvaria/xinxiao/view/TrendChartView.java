/*
 * Draws a line chart with a title bar, a grid of labelled horizontal and vertical lines, and a
 * gradient-filled polyline of LineDataInfo points. Each onDraw falls back to built-in axis labels
 * when either label list has fewer than two entries. It then has setInfo derive cell sizes and the
 * numeric y values, and paints the title bar, horizontal lines, vertical lines and data in that
 * order. Horizontal sizes scale from a 1080-wide layout and the title bar is 220/1046 of the view
 * height. A point's x is interpolated between startTickOfX and endTickOfX. Its y is interpolated
 * between the numeric y labels, with the first label on the bottom line.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.xinxiao.comm.LineDataInfo;

import java.util.ArrayList;
import java.util.List;

public class TrendChartView extends View {

	/** Common **/
	private static final float BASE_WIDTH = 1080; // the default screen width
	/**
	 * Horizontal constants are pixel sizes for a BASE_WIDTH-wide view and are multiplied by mWidth
	 * / BASE_WIDTH.
	 */
	private static final float LINE_Y_LEFT_MARGIN = 36; // the left distance
														// is 36 px.

	/** Common Font H1 **/
	private static final float FONT_SIZE_H1 = 28;
	/**
	 * Caps the x-label text size, and its ratio to TEXT_FONT_H1 (32:40) sets the unit line size in
	 * the title bar.
	 */
	private static final float FONT_SIZE_UNIT = 32;

	/** Head Bar H1 **/
	private static final float HEAD_HEIGHT = 220; // the height of title bar
													// is 220 px.
	private static final float NORMAL_BASE_HEIGHT = 1046; // the default height
															// is 1046 px.
	private static final float TEXT_FONT_H1 = 40; // the font size is 40 px.

	/**
	 * Only the ratio 82:52 of these two margins is used, to split the free height of the title
	 * bar.
	 */
	private static final float TEXT_MARGIN_H1 = 82; // the top margin of the
													// text is 82 px.
	private static final float TEXT_MARGIN_H2 = 52; // the top margin of the
													// text in the second line
													// is 52 px.

	/** Content List H1 **/
	private static final float TITLE_Y_MARGIN = 28; // the right distance is 28
													// px.

	/** Variable **/
	private Paint dotLinePaint, linePaint, brokenPaint, textPaint;
	private int mWidth, mHeight;
	private float startX, startY;
	/**
	 * These margins are raw pixels and are not scaled by view size.
	 */
	private float marginLeft = 0, marginRight = 0, marginTop = 20,
			marginBottom = 10;
	/**
	 * Recomputed by setInfo on every draw from the current size and label counts.
	 */
	private float cellLeftFree, titleYFree, titleYWidth, textSizeY, cellWidth,
			cellHeight;
	private float textSizeX;
	private boolean isShowYTitle = true;
	private List<String> titleYs = null;
	/**
	 * Numeric values parallel to titleYs; index 0 belongs to the bottom line, and getCurrentY
	 * expects the values to rise with the index.
	 */
	private int[] vauleUnitYs;

	private int alphaY = 255;
	private int colorY = 0xffffff;

	private boolean isShowXTitle = true;
	private List<String> titleXs = null;

	/**
	 * Time range mapped onto the full width between the first and last vertical lines.
	 */
	private long startTickOfX = 0;
	private long endTickOfX = 0;

	private int alphaX = 153;
	/**
	 * 153 is 60% of 255; drawTitleBar applies it to unitY2.
	 */
	private int alpha_60 = 153;
	private int colorX = 0xffffff;

	private String title = null;
	private String unitY1 = null;
	private String unitY2 = null;

	private boolean isLineX = true;
	private boolean isLineY = true;
	private boolean isReverse = false;

	private List<LineDataInfo> dataList = null;

	private int lineColor = 0xe9eef1;
	private int brokenColor = 0xffffff;
	private int dotColor = 0xffffff;
	private int lineAlpha = 153;
	private int dotAlpha = 102;
	private int brokenAlpha = 255;

	public TrendChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public TrendChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrendChartView(Context context) {
		super(context);
		init();
	}

	private void init() {

		dotLinePaint = new Paint();
		linePaint = new Paint();
		brokenPaint = new Paint();
		textPaint = new Paint();

		dotLinePaint.setAntiAlias(true);
		linePaint.setAntiAlias(true);
		brokenPaint.setAntiAlias(true);
		textPaint.setAntiAlias(true);

		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(lineColor);
		linePaint.setAlpha(lineAlpha);

		dotLinePaint.setStyle(Paint.Style.FILL);
		dotLinePaint.setColor(dotColor);
		dotLinePaint.setAlpha(dotAlpha);

		brokenPaint.setStyle(Paint.Style.FILL);
		brokenPaint.setColor(brokenColor);
		brokenPaint.setAlpha(brokenAlpha);

		textPaint.setStyle(Paint.Style.FILL);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		mWidth = this.getWidth();
		mHeight = this.getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// setInfo divides by titleXs.size() - 1 and setValueY reads index i + 1, so both lists
		// need two or more entries; when either is short, both are replaced.
		if (titleYs == null || titleXs == null || titleYs.size() <= 1
				|| titleXs.size() <= 1) {
			initDefaultXY();
		}
		setInfo();
		drawTitleBar(canvas);
		drawX(canvas);
		drawY(canvas);
		drawData(canvas);
	}

	private void setInfo() {

		// E.g. mHeight 1046 gives barH 220, startY 240 and chartH 796. With 8 y labels cellHeight
		// is 99.5, which leaves one spare cell below the bottom line for x labels.
		float barH = this.getTitleHeight();

		startX = marginLeft;
		startY = marginTop + barH;

		float chartH = mHeight - startY - marginBottom;
		float chartW = mWidth - marginLeft - marginRight;

		cellHeight = chartH / titleYs.size();

		// 60% of a cell, capped at 28, e.g. 59.7 becomes 28.
		textSizeY = cellHeight * 0.6f;

		if (textSizeY > FONT_SIZE_H1) {
			textSizeY = FONT_SIZE_H1;
		}

		textPaint.setTextSize(textSizeY);

		// reserve room for a three-digit label on the y axis
		String title = "999";
		float width = textPaint.measureText(title);
		titleYWidth = width;

		// For a 720-wide view: 36 -> 24 px before the first vertical line and after the last, and
		// 28 -> 18.7 px between the labels and the grid.
		cellLeftFree = LINE_Y_LEFT_MARGIN * mWidth / BASE_WIDTH;
		titleYFree = mWidth * TITLE_Y_MARGIN / BASE_WIDTH;

		// Spreads the remaining width over size - 1 intervals, so 7 x labels give 6 cells.
		cellWidth = (chartW - titleYWidth - titleYFree - cellLeftFree * 2)
				/ (titleXs.size() - 1);

		// A quarter of a cell, halved cell height if that is larger, and never above
		// FONT_SIZE_UNIT.
		textSizeX = cellWidth * 0.25f;
		if (textSizeX >= cellHeight) {
			textSizeX = cellHeight * 0.5f;
		}
		if (textSizeX > FONT_SIZE_UNIT) {
			textSizeX = FONT_SIZE_UNIT;
		}

		// Runs every draw, so changes to titleYs take effect on the next redraw.
		setValueY();
	}

	private void drawTitleBar(Canvas canvas) {

		float barH = this.getTitleHeight();

		float fontH = barH * 0.4f;

		// E.g. barH 220 gives fontH 88 and t1H 48.9, capped to 40; then t2H is 32 and free is 148.
		float t1H = fontH * TEXT_FONT_H1 / 72;
		if (t1H > TEXT_FONT_H1) {
			t1H = TEXT_FONT_H1;
		}
		float t2H = t1H * FONT_SIZE_UNIT / TEXT_FONT_H1;

		float free = barH - t1H - t2H;

		// The free height is split 82:52, e.g. 148 gives free1 90.6; the title baseline sits at
		// free1 and the unit line baseline at t1H + free (188).
		float free1 = free * TEXT_MARGIN_H1
				/ (TEXT_MARGIN_H1 + TEXT_MARGIN_H2);
		float free2 = free - free1;

		// **********draw content.title****************

		float startTxtX = marginLeft;

		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(colorY);
		textPaint.setAlpha(alphaY);

		textPaint.setTextSize(t1H);

		if (title != null) {
			canvas.drawText(title, startTxtX, free1, textPaint);
		}

		// **********draw content.title.Unit****************

		textPaint.setTextSize(t2H);

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float v = t2H / 2 - fm.descent + (fm.descent - fm.ascent) / 2;

		// unitY2 starts 5 px after the end of unitY1, or at the left edge when unitY1 is null.
		float textW = unitY1 != null ? textPaint.measureText(unitY1) : 0;

		if (unitY1 != null) {
			canvas.drawText(unitY1, startTxtX, t1H + free, textPaint);
		}
		// Set after unitY1 is drawn, so only unitY2 gets the 60% alpha.
		textPaint.setAlpha(alpha_60);
		if (unitY2 != null) {
			canvas.drawText(unitY2, startTxtX + textW + 5, t1H + free, textPaint);
		}

	}

	/**
	 * Draws one horizontal line per y label, from top to bottom, with the label right-aligned at
	 * the left of each line.
	 */
	private void drawX(Canvas canvas) {

		float lineStartX = startX + titleYWidth + titleYFree;
		float lineStartY = marginTop + this.getTitleHeight();
		float lineEndX = mWidth - marginRight;

		// 2 px dash, 2 px gap, starting 1 px into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);

		dotLinePaint.setStyle(Paint.Style.STROKE);
		dotLinePaint.setStrokeWidth(2);

		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(colorY);
		textPaint.setAlpha(alphaY);
		textPaint.setTextSize(textSizeY);

		Paint.FontMetrics txtfm = textPaint.getFontMetrics();
		// Combined with curH - textSizeY / 2 below, this puts the baseline at curH - (ascent +
		// descent) / 2, so the glyph box is centred vertically on the line.
		float textCenterY = textSizeY / 2 - txtfm.descent
				+ (txtfm.descent - txtfm.ascent) / 2;

		float textX = marginLeft + titleYWidth;

		for (int i = 0; i < titleYs.size(); i++) {
			float curH = lineStartY + i * cellHeight;

			if (isLineX) {
				// drawLine -y;
				Path path = new Path();
				path.moveTo(lineStartX, curH);
				path.lineTo(lineEndX, curH);

				// Every line but the bottom one is dashed; the bottom line is drawn solid with
				// linePaint.
				if (i + 1 < titleYs.size()) {
					// drawLine
					dotLinePaint.setPathEffect(effects);// 设置画线的样式，传入的对象为null时，将样式清空
					canvas.drawPath(path, dotLinePaint);

				} else {

					linePaint.setStrokeWidth(2);
					canvas.drawLine(lineStartX, curH, lineEndX, curH, linePaint);

				}

			}

			if (isShowYTitle) {

				// Read in reverse, so the last label is at the top and the first at the bottom.
				String title = titleYs.get(titleYs.size() - i - 1);

				float textW = textPaint.measureText(title);

				canvas.drawText(title, textX - textW, curH - textSizeY / 2
						+ textCenterY, textPaint);
			}

		}
	}

	/**
	 * Draws one dashed vertical line per x label, from the top line to the bottom line, with each
	 * label centred under its line.
	 */
	private void drawY(Canvas canvas) {

		float lineStartX = startX + titleYWidth + titleYFree + cellLeftFree;
		float lineStartY = marginTop + this.getTitleHeight();
		float lineEndY = lineStartY + (titleYs.size() - 1) * cellHeight;

		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(colorX);
		textPaint.setAlpha(alphaX);
		textPaint.setTextSize(textSizeX);

		PathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);

		dotLinePaint.setStyle(Paint.Style.STROKE);
		dotLinePaint.setStrokeWidth(2);

		// Centres the label in the spare cell below the bottom line, e.g. cellHeight 99.5 and
		// textSizeX 32 give a baseline at lineEndY + 65.75.
		float textY = lineEndY + cellHeight - (cellHeight - textSizeX) / 2;

		for (int i = 0; i < titleXs.size(); i++) {
			float curW = lineStartX + i * cellWidth;

			if (isLineY) {
				// drawLine -x;
				Path path = new Path();
				path.moveTo(curW, lineStartY);
				path.lineTo(curW, lineEndY);

				// drawLine
				dotLinePaint.setPathEffect(effects);// 设置画线的样式，传入的对象为null时，将样式清空
				canvas.drawPath(path, dotLinePaint);

			}

			if (isShowXTitle) {

				String title = titleXs.get(i);

				float textW = textPaint.measureText(title);
				canvas.drawText(title, curW - textW / 2, textY, textPaint);
			}

		}

	}

	/**
	 * Draws straight segments between consecutive points, then closes the same points into a
	 * polygon and fills it with a vertical gradient. The alpha bytes of the gradient stops are
	 * 0xcc (80%), 0x66 (40%) and 0 (transparent). Nothing is drawn when dataList is null or empty.
	 */
	private void drawData(Canvas canvas) {

		Paint mPaint;
		if (dataList != null && dataList.size() > 0) {

			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(brokenColor);
			mPaint.setAlpha(brokenAlpha);
			mPaint.setStrokeWidth(2);

			float dataStartX = -1, dataStartY = -1, curX = -1, curY = -1;
			float preX = -1, preY = -1;

			float lineStartX = startX + titleYWidth + titleYFree + cellLeftFree;
			float lineStartY = marginTop + this.getTitleHeight();
			float lineEndY = lineStartY + (titleYs.size() - 1) * cellHeight;
			float lineEndX = 0;

			Path path = new Path();

			for (int i = 0; dataList != null && i < dataList.size(); i++) {

				curX = getCurrentX(dataList.get(i).tick);
				curY = getCurrentY(dataList.get(i).score);

				// The -1 sentinels mark the first point, which starts the path; later points
				// extend it.
				if (dataStartX == -1 && dataStartY == -1) {
					dataStartY = curY;
					dataStartX = curX;

					path.moveTo(dataStartX, dataStartY);
				} else {
					path.lineTo(curX, curY);
				}

				// No segment is drawn for the first point because it has no predecessor.
				if (preX != -1 && preY != -1) {
					canvas.drawLine(preX, preY, curX, curY, mPaint);
				}

				preX = curX;
				preY = curY;

			}

			lineEndX = curX;

			// Closes the area down to the bottom line, most opaque at the top of the chart and
			// fading downward.
			if (!isReverse) {
				path.lineTo(lineEndX, lineEndY);
				path.lineTo(dataStartX, lineEndY);
				path.lineTo(dataStartX, dataStartY);
				path.close();

				Shader mShader = new LinearGradient(lineStartX, lineStartY,
						lineStartX, lineEndY, new int[] { 0xccffffff,
								0x66ffffff, 0xffffff }, null, Shader.TileMode.REPEAT);
				brokenPaint.setShader(mShader);

			}

			else {

				// Closes the area up to the top line, with the gradient reversed so it is most
				// opaque at the bottom.
				path.lineTo(lineEndX, lineStartY);
				path.lineTo(dataStartX, lineStartY);
				path.lineTo(dataStartX, dataStartY);
				path.close();

				Shader mShader = new LinearGradient(lineStartX, lineStartY,
						lineStartX, lineEndY, new int[] { 0xffffff, 0x66ffffff,
								0xccffffff }, null, Shader.TileMode.REPEAT);
				brokenPaint.setShader(mShader);

			}
			canvas.drawPath(path, brokenPaint);

		}

	}

	/**
	 * E.g. a view 523 px high gets a 110 px title bar.
	 */
	private float getTitleHeight() {
		return mHeight * HEAD_HEIGHT / NORMAL_BASE_HEIGHT;
	}

	/**
	 * Finds the first y value above score and interpolates inside the interval below it. With the
	 * default labels the values are [7,14,15,16,17,18,19,38], so score 16 stops at 17 (i = 4),
	 * giving idx 3 and a y three cells above the bottom line. A score under 7 maps to the bottom
	 * line, and one of 38 or more maps to the top line.
	 */
	private float getCurrentY(int score) {

		float lineStartY = marginTop + this.getTitleHeight();
		float lineEndY = lineStartY + (titleYs.size() - 1) * cellHeight;

		int idx = 0, div;
		boolean isF = false;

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
			div = vauleUnitYs[idx + 1] - vauleUnitYs[idx];
			ret = lineEndY - idx * cellHeight - cellHeight
					* (score - vauleUnitYs[idx]) / div;
		}

		return ret;

	}

	/**
	 * Linear map of tick onto the span between the first and last vertical lines. E.g. range
	 * 0..1000 over 600 px puts tick 250 at 150 px; ticks outside the range land beyond those
	 * lines.
	 */
	private float getCurrentX(long curTick) {

		long divMSec = curTick - startTickOfX;
		long totalMSec = endTickOfX - startTickOfX;

		float lineStartX = startX + titleYWidth + titleYFree + cellLeftFree;
		float lineEndX = lineStartX + (titleXs.size() - 1) * cellWidth;

		float divX = divMSec * (lineEndX - lineStartX) / totalMSec;

		return lineStartX + divX;

	}

	/**
	 * Each entry that does not parse as an int is filled left to right. The first takes half of
	 * its right neighbour if that is positive, double if negative, and -50 if zero. A middle entry
	 * takes the integer mean of its neighbours. The last takes double its left neighbour, e.g. "+"
	 * after 19 becomes 38.
	 */
	private void setValueY() {
		int flag = -9999999;
		// 将titleYs中的字符串转换为int,如果无法转换，那么初始化为flag;
		vauleUnitYs = new int[titleYs.size()];
		for (int i = 0; i < titleYs.size(); i++) {
			try {
				int ret = Integer.parseInt(titleYs.get(i));
				vauleUnitYs[i] = ret;
			} catch (Exception e) {
				vauleUnitYs[i] = flag;
			}
		}

		// 将为转换的数据，自动生成值；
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
	 * Eight y labels whose non-numeric ends are filled in by setValueY, and seven x labels whose
	 * first is empty, so the first vertical line is unlabelled.
	 */
	private void initDefaultXY() {
		titleYs = new ArrayList<String>();
		titleYs.add("-");
		titleYs.add("14");
		titleYs.add("15");
		titleYs.add("16");
		titleYs.add("17");
		titleYs.add("18");
		titleYs.add("19");
		titleYs.add("+");

		titleXs = new ArrayList<String>();
		titleXs.add("");
		titleXs.add("2月");
		titleXs.add("4月");
		titleXs.add("6月");
		titleXs.add("8月");
		titleXs.add("10月");
		titleXs.add("12月");
	}

	/**
	 * @param marginLeft
	 *            the marginLeft to set
	 */
	public void setMarginLeft(float marginLeft) {
		this.marginLeft = marginLeft;
	}

	/**
	 * @param marginRight
	 *            the marginRight to set
	 */
	public void setMarginRight(float marginRight) {
		this.marginRight = marginRight;
	}

	/**
	 * @param marginTop
	 *            the marginTop to set
	 */
	public void setMarginTop(float marginTop) {
		this.marginTop = marginTop;
	}

	/**
	 * @param marginBottom
	 *            the marginBottom to set
	 */
	public void setMarginBottom(float marginBottom) {
		this.marginBottom = marginBottom;
	}

	/**
	 * @param isShowYTitle
	 *            the isShowYTitle to set
	 */
	public void setShowYTitle(boolean isShowYTitle) {
		this.isShowYTitle = isShowYTitle;
	}

	/**
	 * @param titleYs
	 *            the titleYs to set
	 */
	public void setTitleYs(List<String> titleYs) {
		this.titleYs = titleYs;
	}

	/**
	 * @param colorY
	 *            the colorY to set
	 */
	public void setColorY(int colorY) {
		this.colorY = colorY;
	}

	/**
	 * @param isShowXTitle
	 *            the isShowXTitle to set
	 */
	public void setShowXTitle(boolean isShowXTitle) {
		this.isShowXTitle = isShowXTitle;
	}

	/**
	 * @param titleXs
	 *            the titleXs to set
	 */
	public void setTitleXs(List<String> titleXs) {
		this.titleXs = titleXs;
	}

	/**
	 * @param colorX
	 *            the colorX to set
	 */
	public void setColorX(int colorX) {
		this.colorX = colorX;
	}

	/**
	 * @param dataList
	 *            the dataList to set
	 */
	public void setDataList(List<LineDataInfo> dataList) {
		this.dataList = dataList;
		// Only this setter redraws; the others take effect on the next draw.
		invalidate();
	}

	/**
	 * @param alphaY
	 *            the alphaY to set
	 */
	public void setAlphaY(int alphaY) {
		this.alphaY = alphaY;
	}

	/**
	 * @param alphaX
	 *            the alphaX to set
	 */
	public void setAlphaX(int alphaX) {
		this.alphaX = alphaX;
	}

	/**
	 * @param lineColor
	 *            the lineColor to set
	 */
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		// setColor overwrites the alpha, so the stored lineAlpha is applied again afterwards.
		linePaint.setColor(lineColor);
		linePaint.setAlpha(lineAlpha);
	}

	/**
	 * @return the brokenColor
	 */
	public int getBrokenColor() {
		return brokenColor;
	}

	/**
	 * @param brokenColor
	 *            the brokenColor to set
	 */
	public void setBrokenColor(int brokenColor) {
		// Read when drawData builds its segment paint on each draw.
		this.brokenColor = brokenColor;
	}

	/**
	 * @return the dotColor
	 */
	public int getDotColor() {
		return dotColor;
	}

	/**
	 * @param dotColor
	 *            the dotColor to set
	 */
	public void setDotColor(int dotColor) {
		this.dotColor = dotColor;
		// setColor overwrites the alpha, so the stored dotAlpha is applied again afterwards.
		dotLinePaint.setColor(dotColor);
		dotLinePaint.setAlpha(dotAlpha);
	}

	/**
	 * @return the lineAlpha
	 */
	public int getLineAlpha() {
		return lineAlpha;
	}

	/**
	 * @param lineAlpha
	 *            the lineAlpha to set
	 */
	public void setLineAlpha(int lineAlpha) {
		this.lineAlpha = lineAlpha;
		linePaint.setAlpha(lineAlpha);
	}

	/**
	 * @param dotAlpha
	 *            the dotAlpha to set
	 */
	public void setDotAlpha(int dotAlpha) {
		this.dotAlpha = dotAlpha;
		dotLinePaint.setAlpha(dotAlpha);
	}

	/**
	 * @param brokenAlpha
	 *            the brokenAlpha to set
	 */
	public void setBrokenAlpha(int brokenAlpha) {
		// Applied to the segment paint on the next draw; brokenPaint, which fills the area, keeps
		// the alpha set in init.
		this.brokenAlpha = brokenAlpha;
	}

	/**
	 * @param isLineX
	 *            the isLineX to set
	 */
	public void setLineX(boolean isLineX) {
		this.isLineX = isLineX;
	}

	/**
	 * @param isLineY
	 *            the isLineY to set
	 */
	public void setLineY(boolean isLineY) {
		this.isLineY = isLineY;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param unitY1
	 *            the unitY1 to set
	 */
	public void setUnitY1(String unitY1) {
		this.unitY1 = unitY1;
	}

	/**
	 * @param unitY2
	 *            the unitY2 to set
	 */
	public void setUnitY2(String unitY2) {
		this.unitY2 = unitY2;
	}

	/**
	 * @param startTickOfX
	 *            the startTickOfX to set
	 */
	public void setStartTickOfX(long startTickOfX) {
		// Compared with each LineDataInfo.tick in getCurrentX, so it must use the same unit.
		this.startTickOfX = startTickOfX;
	}

	/**
	 * @param endTickOfX
	 *            the endTickOfX to set
	 */
	public void setEndTickOfX(long endTickOfX) {
		this.endTickOfX = endTickOfX;
	}

	/**
	 * @param isReverse
	 *            the isReverse to set
	 */
	public void setReverse(boolean isReverse) {
		// Chooses whether drawData fills the area below the line or above it.
		this.isReverse = isReverse;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A disabled view returns false, so the event goes to other handlers.
		if (!isEnabled()) {

			return false;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			event.getY();
			event.getX();
			break;
		default:
			break;
		}
		// Returning true for every event while enabled keeps the rest of each gesture coming to
		// this view.
		return true;
	}

}
