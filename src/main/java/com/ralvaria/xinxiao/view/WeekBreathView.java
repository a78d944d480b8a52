/*
 * Draws a weekly breathing-rate chart on a Canvas. It shows a title with units, a shaded
 * normal-range band, Y labels with optional horizontal lines, dashed column lines with X labels,
 * two polylines for each entry's max and min score, and a one-line remark. onLayout caches the
 * view size. Each onDraw fills in default axes if needed, then setInfo derives cell sizes and the
 * Y value scale from that size, and the drawing steps run in order. Data is placed by tick between
 * startTickOfX and endTickOfX, or, while no start tick is set, grouped by calendar day into the
 * columns named by factFlagXs. Each draw records the drawn point positions in mAllPoints, which
 * onTouchEvent reads to decide whether to redraw with a value bubble. Setters only store values
 * and never call invalidate.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.WeekBreathDataInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 呼吸频率周图表
 */
public class WeekBreathView extends View {

	// 设定UI高度
	private static final float BASE_WIDTH = 1080f;
	/**
	 * Sizes below are in pixels of a 1080-wide, 1046-high reference layout and are scaled by the
	 * real width or height; with mHeight 523, for example, the 220 title height becomes
	 * 220*523/1046 = 110.
	 */
	private static final float NORMAL_BASE_HEIGHT = 1046f;
	/**
	 * Caps the X label size and the size returned by getTitleSize. It also sets the unit text to
	 * 32/40 of the title size.
	 */
	private static final float FONT_SIZE_UNIT = 32f;
	/**
	 * Upper bound for the Y label text size computed in setInfo.
	 */
	private static final float FONT_SIZE_H1 = 28f;
	/**
	 * drawTitleBar puts the title baseline at 82/134 of the free height in the title bar.
	 */
	private static final float TEXT_MARGIN_H1 = 82f;
	private static final float TEXT_MARGIN_H2 = 52f;
	/**
	 * Cap for the title font size and the base of the unit-font ratio.
	 */
	private static final float TEXT_FONT_H1 = 40f;
	private static final float HEAD_HEIGHT = 220f;
	private static final float REMRAK_HEIGHT = 130f;

	/**
	 * Gap between the Y label column and the first column line, scaled by width; setInfo subtracts
	 * it twice from the usable width.
	 */
	private static final float LINE_Y_LEFT_MARGIN = 36f;
	/**
	 * Gap between the right edge of the Y labels and the chart area, scaled by width.
	 */
	private static final float TITLE_Y_MARGIN = 28f;

	private Paint dotLinePaint = new Paint();
	private Paint linePaint = new Paint();
	private Paint brokenPaint = new Paint();
	/**
	 * pointPaint draws max-score dots at full alpha; slowPaint draws min-score dots at 60% alpha.
	 */
	private Paint pointPaint = new Paint();
	private Paint slowPaint = new Paint();

	private Paint textPaint = new Paint();

	// 数据点图片
	private Bitmap mBitmap;

	// 空间属性........BEGAIN
	private int mWidth;
	private int mHeight;
	private float startX;
	private float startY;
	private float marginLeft = 0;
	private float marginRight = 0;
	private float marginTop = 20;
	private float marginBottom = 10;
	private float cellWidth;
	private float cellHeight;
	private float textSizeY;
	private float textSizeX;
	private float titleYWidth;
	private float cellLeftFree;
	private float titleYFree;

	// Y属性........BEGAIN
	private boolean isShowYTitle = true;
	/**
	 * Index 0 is drawn at the bottom row. Labels that don't parse as integers get numeric values
	 * in setValueY.
	 */
	private List<String> titleYs = null;
	private int alphaY = 255;
	private int colorY = 0xFFFFFF;

	// X属性........BEGAIN
	private boolean isShowXTitle = true;
	private List<String> titleXs = null;
	/**
	 * Day strings in getTime's yyyy-MM-dd form; entry i selects the data drawn in column i when
	 * drawing by day.
	 */
	private List<String> factFlagXs = null;

	/**
	 * Alpha values are 0-255, so 153 is 60% and 51 is 20%.
	 */
	private int alphaX = 153;//153 60%
	private int alpha_f = 255;
	private int alpha_60 = 153;//153 60%
	private int alpha_20 = 51;
	
	
	private  int colorX = 0xFFFFFF;

	// Point属性........BEGAIN
	private boolean isShowPoint = true;
	private int pointWidth = 10;
	private int colorPoint = 0xFFFFFF;

	// Data属性........BEGAIN
	private String title = null;
	private String unitY1 = null;
	private String unitY2 = null;

	private boolean isLineX = false;
	private boolean isLineY = true;

	// X轴起止时间
	private long startTickOfX = -1;
	private long endTickOfX = -1;

	/**
	 * In day mode every index between a day's first and last matching entry is treated as that
	 * day, so entries need to be grouped by day.
	 */
	private List<WeekBreathDataInfo> dataList = null;
	/**
	 * Rebuilt by each data draw and read by onTouchEvent to test whether a touch lands near a
	 * point.
	 */
	private List<Point> mAllPoints;

	private int lineColor = 0xE9EEF1;
	private int brokenColor = 0xFFFFFF;
	private int dotColor = 0xFFFFFF;
	private int lineAlpha = 153;
	private int dotAlpha = 102;
	private int brokenAlpha = 255;

	private int bgColor = Color.WHITE;
	/**
	 * Integer arithmetic: 255*30 = 7650, and 7650/100 = 76.
	 */
	private int bgAlpha = (int) 255 * 30 / 100;

	private Bitmap alertMaxBit;
	private Bitmap alertMinBit;
	protected Paint bitmapPaint = new Paint();

	/**
	 * Default normal range in breaths per minute, used for the shaded band and the default remark
	 * text.
	 */
	private int minNormalV = 16;
	private int maxNormalV = 20;

	public WeekBreathView(Context context) {
		super(context);
		// Created before init so the list exists before the first draw or touch.
		mAllPoints = new ArrayList<Point>();
		init();
	}

	public WeekBreathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAllPoints = new ArrayList<Point>();
		init();
	}

	public WeekBreathView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Copies the color and alpha fields into the paints once. Later calls to setLineColor,
	 * setDotColor, setLineAlpha or setDotAlpha do not change linePaint or dotLinePaint, because
	 * init runs only from the constructors.
	 */
	private void init() {
		// 得到画笔
		dotLinePaint.setAntiAlias(true); // 设置抗锯齿
		linePaint.setAntiAlias(true); // 设置抗锯齿
		brokenPaint.setAntiAlias(true); // 设置抗锯齿
		pointPaint.setAntiAlias(true);
		textPaint.setAntiAlias(true);
		slowPaint.setAntiAlias(true);

		// The color constants carry no alpha byte, so the setAlpha call right after setColor
		// supplies the alpha.
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(lineColor); // 设置颜色
		linePaint.setAlpha(lineAlpha);

		dotLinePaint.setStyle(Paint.Style.FILL);
		dotLinePaint.setColor(dotColor); // 设置颜色
		dotLinePaint.setAlpha(dotAlpha);

		brokenPaint.setStyle(Paint.Style.FILL);
		brokenPaint.setColor(brokenColor);
		brokenPaint.setAlpha(brokenAlpha);

		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setColor(colorPoint); // 设置颜色
		pointPaint.setAlpha(alpha_f);
				
		slowPaint.setStyle(Paint.Style.FILL);
		slowPaint.setColor(colorPoint); // 设置颜色
		slowPaint.setAlpha(alpha_60);
		
		textPaint.setStyle(Paint.Style.FILL);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setStyle(Paint.Style.FILL);
		bitmapPaint.setAlpha(alpha_f);

		mBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.chart_point1);

		alertMaxBit = BitmapFactory.decodeResource(getResources(),
				R.drawable.frame2);
		alertMinBit = BitmapFactory.decodeResource(getResources(),
				R.drawable.frame1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Cached here because every size calculation in onDraw and getPointOffset reads these
		// fields rather than calling getWidth or getHeight.
		mWidth = getWidth();
		mHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// If either label list is missing or has fewer than two entries, initDefaultXY replaces
		// both lists.
		if (titleYs == null || titleXs == null || titleYs.size() <= 1
				|| titleXs.size() <= 1) {
			initDefaultXY();
		}

		// Must run before any drawing, because it computes the cell sizes and the Y value scale
		// that every later step uses.
		setInfo();

		// The default white background means no rectangle is drawn at all.
		if (bgColor != Color.WHITE) {

			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true); // 去除锯齿
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(bgColor); // 设置颜色
			mPaint.setAlpha(bgAlpha);

			RectF rect = new RectF();
			rect.left = 0;
			rect.top = 0;
			rect.right = mWidth;
			rect.bottom = mHeight;

			canvas.drawRect(rect, mPaint);

		}

		drawTitleBar(canvas);
		this.drawX(canvas);
		this.drawY(canvas);

		// Any start tick other than -1 places points by time; otherwise points are grouped per day
		// column.
		if (this.startTickOfX != -1) {
			this.drawData(canvas);
		} else {
			this.drawDataForDay(canvas);
		}
	}

	/**
	 * Example with mHeight 1046 and the default margins: title 220 and remark 130 give startY 240
	 * and chartH 1046-130-240-10 = 666. With ten Y labels cellHeight is 66.6, and textSizeY of
	 * 39.96 is capped to 28.
	 */
	private void setInfo() {

		// 计算可见曲线高和宽
		float barH = this.getTitleHeight();
		float tailH = this.getRemarkHeight();
		startX = marginLeft;
		startY = marginTop + barH;

		float chartH = mHeight - tailH - startY - marginBottom;
		float chartW = mWidth - marginLeft - marginRight;

		// 取单元区域内容高
		cellHeight = chartH / (titleYs.size());
		textSizeY = cellHeight * 0.6f;

		if (textSizeY > FONT_SIZE_H1) {
			textSizeY = FONT_SIZE_H1;
		}

		// 取Y最宽长度
		textPaint.setTextSize(textSizeY);
		// Width of three digits sets the reserved Y label column width.
		String maxText = "999";
		titleYWidth = textPaint.measureText(maxText);
		cellLeftFree = LINE_Y_LEFT_MARGIN * mWidth / BASE_WIDTH;
		titleYFree = TITLE_Y_MARGIN * mWidth / BASE_WIDTH;

		// 取X单位宽
		cellWidth = (chartW - titleYWidth - titleYFree - cellLeftFree * 2)
				/ (titleXs.size());

		// 取X字体大小
		textSizeX = cellWidth * 0.25f;
		if (textSizeX >= cellHeight) {
			textSizeX = cellHeight * 0.5f;
		}

		if (textSizeX > FONT_SIZE_UNIT) {
			textSizeX = FONT_SIZE_UNIT;
		}
		
		// Needs titleYs to be final, since the value scale is built from it only once.
		this.setValueY();

	}

	/**
	 * With barH 220: fontH1 is 88 and fontB1 is 40*88/72 ≈ 48.9, capped to 40; fontB2 is 32 and
	 * freeH is 148. The title baseline is at 148*82/134 ≈ 90.6 and the units share a baseline at
	 * 188. title, unitY1 and unitY2 have no defaults, so they must be set before the first draw.
	 */
	private void drawTitleBar(Canvas canvas) {
		// 标题区域高度
		float barH = this.getTitleHeight();

		float fontH1 = barH * 0.4f;
		float fontB1 = TEXT_FONT_H1 * fontH1 / 72f;
		if (fontB1 > TEXT_FONT_H1) {
			fontB1 = TEXT_FONT_H1;
		}

		float fontB2 = FONT_SIZE_UNIT * fontB1 / TEXT_FONT_H1;

		float freeH = barH - fontB1 - fontB2;

		float minH1 = freeH * TEXT_MARGIN_H1 / 134f;// 82
		float minH2 = freeH - minH1;

		// 左起始边
		float startTxtX = this.marginLeft;

		// 画标题
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(colorY);
		textPaint.setAlpha(alphaY);

		// 画标题
		textPaint.setTextSize(fontB1);
		canvas.drawText(this.title, startTxtX, minH1, textPaint);

		// 画单位
		textPaint.setTextSize(fontB2);
		FontMetrics fmU1 = textPaint.getFontMetrics();
		float hU1 = fmU1.descent - fmU1.ascent;
		float wU1 = fontB2 / 2f - fmU1.descent + hU1 / 2;

		float u1W = textPaint.measureText(unitY1);

		canvas.drawText(unitY1, startTxtX, freeH + fontB1, textPaint);

		// The second unit is dimmed to 60% and placed 5 px after the first.
		textPaint.setAlpha(alpha_60);
		canvas.drawText(unitY2, startTxtX + u1W + 5, freeH + fontB1, textPaint);

	}

	/**
	 * Draws the horizontal elements: the normal-range band, the row lines, the right-aligned Y
	 * labels and the remark line below the chart.
	 */
	private void drawX(Canvas canvas) {

		// 得出可用线条X轴坐标
		float lineStartX = startX + titleYWidth + titleYFree;
		float lineStartY = marginTop + this.getTitleHeight();
		float lineEndX = mWidth - marginRight;

		Paint mPaint = new Paint(); // 创建画笔
		mPaint.setAntiAlias(true); // 去除锯齿
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x91D4FF); // 设置颜色
		mPaint.setAlpha(alpha_20);

		// Screen Y grows downward, so the max value gives the band's top edge and the min value
		// its bottom edge.
		float normalY1 = this.getCurrentY(this.minNormalV);
		float normalY2 = this.getCurrentY(this.maxNormalV);

		RectF rect = new RectF();
		rect.left = lineStartX;
		rect.top = normalY2;
		rect.right = lineEndX;
		rect.bottom = normalY1;

		canvas.drawRect(rect, mPaint);

		// Dashes of 2 px on and 2 px off.
		PathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);

		dotLinePaint.setStyle(Paint.Style.STROKE);
		dotLinePaint.setStrokeWidth(2f);

		// 文字
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(colorY);
		textPaint.setAlpha(alphaY);
		textPaint.setTextSize(textSizeY);

		FontMetrics fontMetrics = textPaint.getFontMetrics();
		// 计算偏离
		float textCenterY = textSizeY / 2 - fontMetrics.descent
				+ (fontMetrics.descent - fontMetrics.ascent) / 2;
		// 文字右对齐位置
		float tX = marginLeft + titleYWidth;

		for (int i = 0; i < titleYs.size(); i++) {
			// Row i counts from the top. The last row sits at lineStartY + (size-1)*cellHeight,
			// the lineEndY used by other methods; it is drawn solid and the others dashed.
			float curH = lineStartY + i * cellHeight;

			if (this.isLineX) {
				Path path = new Path();
				path.moveTo(lineStartX, curH);
				path.lineTo(lineEndX, curH);

				if (i + 1 < titleYs.size()) {
					dotLinePaint.setPathEffect(effects);
					canvas.drawPath(path, dotLinePaint);
				} else {
					linePaint.setStrokeWidth(2f);
					canvas.drawLine(lineStartX, curH, lineEndX, curH, linePaint);
				}
			}

			if (this.isShowYTitle) {
				// Reversed index, so titleYs[0] labels the bottom line.
				String title = titleYs.get(titleYs.size() - i - 1);
				float tW = textPaint.measureText(title);

				canvas.drawText(title, tX - tW, curH - textSizeY / 2
						+ textCenterY, textPaint);
			}
		}

		float tailStartY = mHeight - this.getRemarkHeight() - this.marginBottom;

		// 左起始边
		float startTxtX = this.marginLeft;
		String remarkTxt = null;

		// A remark set through setRemark replaces the default text built from the normal range.
		if (this.remark != null) {
			remarkTxt = this.remark;
		} else {
			remarkTxt = "注：蓝色区域为呼吸频率正常范围：" + this.minNormalV + "-"
					+ this.maxNormalV + "次/分钟";
		}

		// 目标大小
		String remData = remarkTxt;
		// Largest size from 10 up that fits the full width minus both left margins.
		float remFontH = getTitleSize(10, remData, mWidth - 2 * startTxtX);

		// 画备注
		textPaint.setColor(colorY);
		textPaint.setAlpha(alpha_60);
		textPaint.setTextSize(remFontH);

		// 计算纵向居中
		Paint.FontMetrics fm1 = textPaint.getFontMetrics();
		float tcenterY1 = remFontH / 2 - fm1.descent
				+ (fm1.descent - fm1.ascent) / 2;

		// Centers the remark vertically inside the remark band under the chart.
		float disY = (this.getRemarkHeight() - remFontH) / 2;

		canvas.drawText(remData, startTxtX, tailStartY + disY + tcenterY1,
				textPaint);

	}

	/**
	 * Draws column lines at i = 0..size, one more line than there are columns, and centers each X
	 * label in its column. Its start includes cellLeftFree while drawX's does not, so row lines
	 * reach left of the first column line.
	 */
	private void drawY(Canvas canvas) {

		// 得出可用线条Y轴高
		float lineStartX = startX + titleYWidth + titleYFree + cellLeftFree;
		float lineStartY = marginTop + this.getTitleHeight(); // marginTop +
																// barH
		float lineEndY = lineStartY + (titleYs.size() - 1) * cellHeight;

		// 文字
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(colorX);
		textPaint.setAlpha(alphaX);
		textPaint.setTextSize(textSizeX);
		
		PathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);

		dotLinePaint.setStyle(Paint.Style.STROKE);
		dotLinePaint.setStrokeWidth(2f);

		// Baseline of the X labels, centered in the cell-high strip below the bottom row line.
		float textY = lineEndY + cellHeight - (cellHeight - textSizeX) / 2;

		for (int i = 0; i <= titleXs.size(); i++) {
			float curW = lineStartX + i * cellWidth;

			if (this.isLineY) {
				Path path = new Path();
				path.moveTo(curW, lineStartY);
				path.lineTo(curW, lineEndY);

				dotLinePaint.setPathEffect(effects);
				canvas.drawPath(path, dotLinePaint);
			}

			if (this.isShowXTitle && i < titleXs.size()) {
				String title = titleXs.get(i);
				float tW = textPaint.measureText(title);

				canvas.drawText(title, curW + (cellWidth - tW) / 2, textY,
						textPaint);
			}

		}

	}

	/**
	 * Tick mode. The first loop joins consecutive max scores with a solid line and min scores with
	 * a 60% line; -1 marks that no previous point exists yet.
	 */
	private void drawData(Canvas canvas) {
		mAllPoints.clear();

		if (dataList == null || dataList.size() <= 0) {
			return;
		}

		Paint mPaint = new Paint(); // 创建画笔
		mPaint.setAntiAlias(true); // 去除锯齿
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(this.brokenColor); // 设置颜色
		mPaint.setAlpha(this.brokenAlpha);
		mPaint.setStrokeWidth(2f);

		Paint lowPaint = new Paint(); // 创建画笔
		lowPaint.setAntiAlias(true); // 去除锯齿
		lowPaint.setStyle(Paint.Style.FILL);
		lowPaint.setColor(this.brokenColor); // 设置颜色
		lowPaint.setAlpha(alpha_60);
		lowPaint.setStrokeWidth(2f);

		float preTopX = -1;
		float preTopY = -1;

		float preSlowX = -1;
		float preSlowY = -1;

		float lineStartX = startX + titleYWidth + titleYFree + cellLeftFree;
		float lineStartY = marginTop + this.getTitleHeight(); // marginTop +
																// barH
		float lineEndY = lineStartY + (titleYs.size() - 1) * cellHeight;

		for (int i = 0; dataList != null && i < dataList.size(); i++) {
			float topY = getCurrentY(dataList.get(i).maxScore);
			float topX = getCurrentX(dataList.get(i).tick);

			float slowY = getCurrentY(dataList.get(i).minScore);
			float slowX = getCurrentX(dataList.get(i).tick);

			if (preTopX != -1 && preTopY != -1) {
				canvas.drawLine(preTopX, preTopY, topX, topY, mPaint);
			}

			if (preSlowX != -1 && preSlowY != -1) {
				canvas.drawLine(preSlowX, preSlowY, slowX, slowY, lowPaint);
			}

			preTopX = topX;
			preTopY = topY;

			preSlowX = slowX;
			preSlowY = slowY;
		}

		Point touchPoint = null;
		float touchValue = -1;
		for (int i = 0; dataList != null && i < dataList.size(); i++) {
			// Here x holds the vertical coordinate and y the horizontal one, so each Point is
			// built as (y, x), that is (horizontal, vertical).
			float x = getCurrentY(dataList.get(i).maxScore);
			float y = getCurrentX(dataList.get(i).tick);
			mAllPoints.add(new Point((int) y, (int) x));
			// When several points lie within the offset, the last one checked wins the bubble.
			if (Math.abs(mTouchX - y) < getPointOffset()
					&& Math.abs(mTouchY - x) < getPointOffset()) {
				touchPoint = new Point((int) y, (int) x);
				touchValue = dataList.get(i).maxScore;
			}
			drawTopPoint(canvas, y, x);

			x = getCurrentY(dataList.get(i).minScore);
			mAllPoints.add(new Point((int) y, (int) x));
			if (Math.abs(mTouchX - y) < getPointOffset()
					&& Math.abs(mTouchY - x) < getPointOffset()) {
				touchPoint = new Point((int) y, (int) x);
				touchValue = dataList.get(i).minScore;
			}
			drawSlowPoint(canvas, y, x);
		}

		// The bubble is centered over the point and sits above the dot image's height. The int
		// score shows as a float string, e.g. 18 becomes "18.0".
		if (touchPoint != null && touchValue >= 0) {
			float boxW = touchPoint.x - alertMaxBit.getWidth() / 2;
			float boxH = touchPoint.y - mBitmap.getHeight()
					- alertMaxBit.getHeight();

			// 画气泡
			canvas.drawBitmap(alertMaxBit, boxW, boxH, bitmapPaint);

			String mText = String.valueOf(touchValue);

			// Largest size from 1 up whose text fits the bubble width less 8 px.
			float mTextSize = this.getTitleSize(1, mText,
					alertMaxBit.getWidth() - 8);
			textPaint.setTextSize(mTextSize);
			textPaint.setAlpha(alpha_f);

			FontMetrics fontMetrics = textPaint.getFontMetrics();
			float mTextW = textPaint.measureText(mText);

			float mCenterYt = (mTextSize / 2) - fontMetrics.descent
					+ ((fontMetrics.descent - fontMetrics.ascent) / 2);

			canvas.drawText(mText, boxW + (alertMaxBit.getWidth() - mTextW) / 2,
					boxH + (alertMaxBit.getHeight() - mTextSize) / 2
							+ mCenterYt, textPaint);
		}
	}

	// 按天合并取点
	private void drawDataForDay(Canvas canvas) {
		mAllPoints.clear();

		if (dataList == null || dataList.size() <= 0) {
			return;
		}

		Paint mPaint = new Paint(); // 创建画笔
		mPaint.setAntiAlias(true); // 去除锯齿
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(this.brokenColor); // 设置颜色
		mPaint.setAlpha(this.brokenAlpha);
		mPaint.setStrokeWidth(2f);

		Paint lowPaint = new Paint(); // 创建画笔
		lowPaint.setAntiAlias(true); // 去除锯齿
		lowPaint.setStyle(Paint.Style.FILL);
		lowPaint.setColor(this.brokenColor); // 设置颜色
		lowPaint.setAlpha(alpha_60);
		lowPaint.setStrokeWidth(2f);

		float topX = -1;
		float topY = -1;

		float slowX = -1;
		float slowY = -1;

		float preTopX = -1;
		float preTopY = -1;

		float preSlowX = -1;
		float preSlowY = -1;

		float lineStartX = startX + titleYWidth + titleYFree + cellLeftFree;
		float lineStartY = marginTop + this.getTitleHeight(); // marginTop +
																// barH
		float lineEndY = lineStartY + (titleYs.size() - 1) * cellHeight;

		Path path = new Path();

		int tIndex = -1;
		int tLastIndex = -1;
		for (int i = 0; this.factFlagXs != null && i < factFlagXs.size(); i++) {
			tIndex = getFirstIndexOfMatchDay(factFlagXs.get(i));
			tLastIndex = getLastIndexOfMatchDay(factFlagXs.get(i));

			// A day with no entries keeps the previous day's top and slow values, so the segment
			// drawn is zero length and the next day connects from the last day that had data.
			if (tIndex != -1 && tLastIndex != -1) {
				for (int j = tIndex; j <= tLastIndex; j++) {
					// 在当天范围内取Y最高点与最低点
					float topY1 = getCurrentY(dataList.get(j).maxScore);
					float topX1 = i * cellWidth + lineStartX + (cellWidth / 2);

					if (j == tIndex) {
						topX = topX1;
						topY = topY1;
					} else if (topY1 < topY) {
						topY = topY1;
					}

					float slowY1 = getCurrentY(dataList.get(j).minScore);

					if (j == tIndex) {
						slowX = topX1;
						slowY = slowY1;
					} else {
						if (slowY1 > slowY) {
							slowY = slowY1;
						}
					}

				}
			}

			if (preTopX != -1 && preTopY != -1) {
				canvas.drawLine(preTopX, preTopY, topX, topY, mPaint);
			}

			if (preSlowX != -1 && preSlowY != -1) {
				canvas.drawLine(preSlowX, preSlowY, slowX, slowY, lowPaint);
			}

			preTopX = topX;
			preTopY = topY;

			preSlowX = slowX;
			preSlowY = slowY;

		}

		Point touchPoint = null;
		float touchValue = -1;

		// Unlike the polylines, every entry of a day gets its own dot at the column center, not
		// just the extremes.
		for (int i = 0; this.factFlagXs != null && i < factFlagXs.size(); i++) {
			tIndex = getFirstIndexOfMatchDay(factFlagXs.get(i));
			tLastIndex = getLastIndexOfMatchDay(factFlagXs.get(i));

			if (tIndex == -1 || tLastIndex == -1) {
				continue;
			}

			for (int j = tIndex; j <= tLastIndex; j++) {

				float topY1 = getCurrentY(dataList.get(j).maxScore);
				float topX1 = i * cellWidth + lineStartX + (cellWidth / 2);

				// 取值并记录
				float cx = topX1;
				float cy = topY1;

				mAllPoints.add(new Point((int) cx, (int) cy));
				if (Math.abs(mTouchX - cx) < getPointOffset()
						&& Math.abs(mTouchY - cy) < getPointOffset()) {
					touchPoint = new Point((int) cx, (int) cy);
					touchValue = dataList.get(j).maxScore;
				}

				drawTopPoint(canvas, cx, cy);

				topY1 = getCurrentY(dataList.get(j).minScore);

				// 取值并记录
				cx = topX1;
				cy = topY1;

				mAllPoints.add(new Point((int) cx, (int) cy));
				if (Math.abs(mTouchX - cx) < getPointOffset()
						&& Math.abs(mTouchY - cy) < getPointOffset()) {
					touchPoint = new Point((int) cx, (int) cy);
					touchValue = dataList.get(j).minScore;
				}

				drawSlowPoint(canvas, cx, cy);
			}

		}

		// In day mode the bubble also requires isShowPoint.
		if (touchPoint != null && touchValue >= 0 && this.isShowPoint) {
			float boxW = touchPoint.x - alertMaxBit.getWidth() / 2;
			float boxH = touchPoint.y - mBitmap.getHeight()
					- alertMaxBit.getHeight();

			// 画气泡
			canvas.drawBitmap(alertMaxBit, boxW, boxH, bitmapPaint);

			String mText = String.valueOf(touchValue);

			float mTextSize = this.getTitleSize(1, mText,
					alertMaxBit.getWidth() - 8);
			textPaint.setTextSize(mTextSize);
			textPaint.setAlpha(alpha_f);

			FontMetrics fontMetrics = textPaint.getFontMetrics();
			float mTextW = textPaint.measureText(mText);

			float mCenterYt = (mTextSize / 2) - fontMetrics.descent
					+ ((fontMetrics.descent - fontMetrics.ascent) / 2);

			canvas.drawText(mText, boxW + (alertMaxBit.getWidth() - mTextW) / 2,
					boxH + (alertMaxBit.getHeight() - mTextSize) / 2
							+ mCenterYt, textPaint);
		}
	}

	/**
	 * Integer division gives the radius, so a width of 9 gives 4.
	 */
	private void drawTopPoint(Canvas canvas, float x, float y) {
		if (isShowPoint) {
			canvas.drawCircle(x, y, pointWidth / 2, pointPaint);
		}
	}

	private void drawSlowPoint(Canvas canvas, float x, float y) {
		if (isShowPoint) {
			canvas.drawCircle(x, y, pointWidth / 2, slowPaint);
		}
	}

	/**
	 * Scales the 220 px reference title height by the view height.
	 */
	private float getTitleHeight() {
		return HEAD_HEIGHT * mHeight / NORMAL_BASE_HEIGHT;// 220
	}

	private float getRemarkHeight() {
		return REMRAK_HEIGHT * mHeight / NORMAL_BASE_HEIGHT;// 130
	}

	/**
	 * 取文字能放入指定宽度的最大字号，最大为32
	 */
	private float getTitleSize(int fontSize, String titleStr, float totalWidth) {
		float fontWidth = 0;
		float sizex = FONT_SIZE_UNIT;

		int i;
		for (i = fontSize; i <= FONT_SIZE_UNIT; i++) {
			textPaint.setTextSize(i);
			fontWidth = textPaint.measureText(titleStr);
			if (fontWidth >= totalWidth) {
				sizex = i - 1;
				return sizex;
			}
		}

		if (i <= 0) {
			sizex = fontSize;
		}

		return sizex;
	}

	// start-------------获取坐标--------------------------------------
	private float getCurrentY(int v) {
		float current = 0;
		float lineStartY = marginTop + this.getTitleHeight(); // marginTop +
																// barH
		float lineEndY = lineStartY + (titleYs.size() - 1) * cellHeight;

		int minIndex = 0;
		boolean isFind = false;
		for (int i = 0; i < titleYs.size(); i++) {
			if (v < this.valueUnitYs[i]) {
				minIndex = i - 1;
				isFind = true;
				break;
			}
		}

		if (!isFind) {
			// 已超上限
			current = lineStartY;
		} else {
			if (minIndex < 0) {
				// 已低于下限
				current = lineEndY;
			} else {
				int divUnit = this.valueUnitYs[minIndex + 1]
						- this.valueUnitYs[minIndex];
				current = lineEndY - minIndex * cellHeight - cellHeight
						* (v - this.valueUnitYs[minIndex]) / divUnit;
			}
		}

		return current;
	}

	/**
	 * Linear map of the tick across all columns; e.g. start 0, end 604800 and tick 302400 give the
	 * horizontal midpoint.
	 */
	private float getCurrentX(long tick) {
		long disTick = tick - startTickOfX;
		long totalTick = endTickOfX - startTickOfX;
		float lineStartX = startX + titleYWidth + titleYFree + cellLeftFree;
		float lineEndX = lineStartX + (titleXs.size()) * cellWidth;

		float disLength = disTick * (lineEndX - lineStartX) / totalTick;
		float current = lineStartX + disLength;

		return current;
	}

	/**
	 * Runs only while no scale exists, so it is built once and later label changes don't rebuild
	 * it. Labels that don't parse are replaced in index order: the first becomes half the next
	 * value (double it if negative, -50 if zero), a middle one the mean of its neighbours, and the
	 * last double the previous.
	 */
	private void setValueY() {
		int i;
		if (this.valueUnitYs != null && this.valueUnitYs.length > 0) {
			return;
		}
		int flagValue = -9999999;
		this.valueUnitYs = new int[this.titleYs.size()];
		for (i = 0; i < this.titleYs.size(); i++) {
			try {
				int value = Integer.parseInt(titleYs.get(i));
				valueUnitYs[i] = value;
			} catch (Exception e) {
				valueUnitYs[i] = flagValue;
			}
		}

		for (i = 0; i < this.titleYs.size(); i++) {
			if (valueUnitYs[i] == flagValue) {
				if (i == 0) {
					if (valueUnitYs[i + 1] > 0) {
						valueUnitYs[i] = valueUnitYs[i + 1] / 2;
					} else if (valueUnitYs[i + 1] < 0) {
						valueUnitYs[i] = valueUnitYs[i + 1] * 2; // "-"标签前
					} else {
						valueUnitYs[i] = -50;
					}
				}

				else if (i > 0 && i < this.titleYs.size() - 1) {
					valueUnitYs[i] = (valueUnitYs[i + 1] + valueUnitYs[i - 1]) / 2;
				}

				else {
					valueUnitYs[i] = valueUnitYs[i - 1] * 2; // "+"标签前
				}
			}
		}
	}

	/**
	 * Returns the index of the first entry on checkDay, or -1 if none.
	 */
	private int getFirstIndexOfMatchDay(String checkDay) {
		int returnIndex = -1;
		for (int i = 0; i < this.dataList.size(); i++) {

			String tempDay = getTime(dataList.get(i).tick);

			if (tempDay.equals(checkDay)) {
				returnIndex = i;
				break;
			}
		}

		return returnIndex;
	}

	/**
	 * Scans the whole list and keeps the last index on checkDay, or -1 if none.
	 */
	private int getLastIndexOfMatchDay(String checkDay) {
		int returnIndex = -1;
		for (int i = 0; i < this.dataList.size(); i++) {

			String tempDay = getTime(dataList.get(i).tick);

			if (tempDay.equals(checkDay)) {
				returnIndex = i;
			}
		}

		return returnIndex;
	}

	/**
	 * Converts seconds to milliseconds and formats in the default time zone, so factFlagXs must
	 * use the same format and zone.
	 */
	private String getTime(long time) {
		Date d = new Date(time * 1000);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);

		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		String format = simpleDate.format(gc.getTime());
		return format;
	}

	/**
	 * Ten Y labels whose "-" and "+" ends setValueY turns into numbers, and seven day columns.
	 */
	private void initDefaultXY() {
		titleYs = new ArrayList<String>();

		titleYs.add("-");
		titleYs.add("10");
		titleYs.add("12");
		titleYs.add("14");
		titleYs.add("16");
		titleYs.add("18");
		titleYs.add("20");
		titleYs.add("22");
		titleYs.add("24");
		titleYs.add("+");

		titleXs = new ArrayList<String>();
		titleXs.add("周日");
		titleXs.add("周一");
		titleXs.add("周二");
		titleXs.add("周三");
		titleXs.add("周四");
		titleXs.add("周五");
		titleXs.add("周六");

	}

	// start-------------暴露接口--------------------------------------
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

	// Y属性........BEGAIN
	public void setShowYTitle(boolean isShowYTitle) {
		this.isShowYTitle = isShowYTitle;
	}

	/**
	 * A scale built earlier is kept, so new labels here are not re-parsed into values.
	 */
	public void setTitleYs(List<String> titleYs) {
		this.titleYs = titleYs;
	}

	public void setColorY(int colorY) {
		this.colorY = colorY;
	}

	// X属性........BEGAIN
	public void setShowXTitle(boolean isShowXTitle) {
		this.isShowXTitle = isShowXTitle;
	}

	public void setTitleXs(List<String> titleXs) {
		this.titleXs = titleXs;
	}

	public void setColorX(int colorX) {
		this.colorX = colorX;
	}

	// Point属性........BEGAIN
	public void setShowPoint(boolean isShowPoint) {
		this.isShowPoint = isShowPoint;
	}

	public void setPointWidth(int pointWidth) {
		this.pointWidth = pointWidth;
	}

	/**
	 * Stores the list without redrawing; the caller must call invalidate.
	 */
	public void setDataList(List<WeekBreathDataInfo> dataList) {
		this.dataList = dataList;
	}

	public void setAlphaY(int alphaY) {
		this.alphaY = alphaY;
	}

	public void setAlphaX(int alphaX) {
		this.alphaX = alphaX;
	}

	/**
	 * lineColor reaches linePaint only in init, which runs from the constructor.
	 */
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public int getBrokenColor() {
		return brokenColor;
	}

	public void setBrokenColor(int brokenColor) {
		this.brokenColor = brokenColor;
	}

	public int getDotColor() {
		return dotColor;
	}

	public void setDotColor(int dotColor) {
		this.dotColor = dotColor;
	}

	public int getLineAlpha() {
		return lineAlpha;
	}

	public void setLineAlpha(int lineAlpha) {
		this.lineAlpha = lineAlpha;
	}

	public void setDotAlpha(int dotAlpha) {
		this.dotAlpha = dotAlpha;
	}

	public void setBrokenAlpha(int brokenAlpha) {
		this.brokenAlpha = brokenAlpha;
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

	public void setStartTickOfX(long mStartTickOfX) {
		this.startTickOfX = mStartTickOfX;
	}

	public void setEndTickOfX(long mEndTickOfX) {
		this.endTickOfX = mEndTickOfX;
	}

	public void setMinNormalV(int minNormalV) {
		this.minNormalV = minNormalV;
		// Logs the value to standard output.
		System.out.println("WeekBreathView:setMinNormalV:" + minNormalV);
	}

	public void setMaxNormalV(int maxNormalV) {
		this.maxNormalV = maxNormalV;
		System.out.println("WeekBreathView:setMaxNormalV:" + maxNormalV);
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	private String remark = null;

	/**
	 * A null or empty list is ignored. Otherwise the values replace any scale, and setValueY then
	 * leaves them alone. They must be ascending and at least as many as titleYs.
	 */
	public void setValueUnitYs(List<Integer> pUnits) {
		if (pUnits == null || pUnits.size() <= 0) {
			return;
		}

		this.valueUnitYs = new int[pUnits.size()];
		for (int i = 0; i < pUnits.size(); i++) {
			this.valueUnitYs[i] = pUnits.get(i);
		}
	}

	private int[] valueUnitYs;

	private float mTouchX;
	private float mTouchY;
	/**
	 * Hit radius in reference pixels, scaled by height; at mHeight 523 it is 15 px.
	 */
	private final float TOUCH_POINT_OFFSET = 30f;

	/**
	 * Only ACTION_DOWN is handled. It always stores the touch position, but redraws only when the
	 * touch falls within the hit radius of a recorded point; the stored position keeps the bubble
	 * on later redraws. Returning true keeps the view receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		Log.d("test", "test:mTouchX=" + mTouchX + ",mTouchY=" + mTouchY
				+ ",Action=" + event.getAction());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float touchY = event.getY();
			float touchX = event.getX();
			mTouchX = touchX;
			mTouchY = touchY;
			if (mAllPoints != null && mAllPoints.size() > 0) {
				for (Point p : mAllPoints) {
					if (Math.abs(p.x - touchX) < getPointOffset()
							&& Math.abs(p.y - touchY) < getPointOffset()) {
						invalidate();
						break;
					}
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Same height scaling as the title and remark bands.
	 */
	private float getPointOffset() {
		return TOUCH_POINT_OFFSET * mHeight / NORMAL_BASE_HEIGHT;
	}
}
