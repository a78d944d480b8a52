/*
 * Draws a weekly sleep report on one canvas: a header with a title, unit text and a four-color
 * legend; a grid of horizontal lines with Y labels; a row of X labels with a chevron marker under
 * one day; stacked per-day bars; and a bottom area with a session count, a total duration and
 * three boxes of per-stage figures. Callers fill labels, data and totals through the setters.
 * onLayout caches the size, and onDraw first runs setInfo, which scales every band and position
 * from a 1080 by 1526 reference into shared fields that the draw methods then read. Bars come from
 * grouping SleepInfo sessions by the date of their end tick, summing item durations per type, and
 * mapping cumulative hours to a y position through the parsed Y labels. drawButtonBar stores the
 * centers of the three info icons, and onTouchEvent hit-tests them on release to call the
 * ExplanationListener.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.xinxiao.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 报表
 */
public class BarChartView extends View
{

	/**
	 * Reference width in design pixels. Every horizontal constant is scaled by mWidth /
	 * BASE_WIDTH; for example, CHART_MARGIN_R of 58 becomes 29 px on a 540 px wide view.
	 */
	private static final float BASE_WIDTH = 1080.0F; 

	private static final float TEXT_FONT_H1 = 40.0F; //第一行说明文字字号
	/**
	 * drawTitleBar uses the three margins only as relative weights (62:50:36) for sharing out the
	 * header space left after the two text lines.
	 */
	private static final float TEXT_MARGIN_H1 = 62.0F; //第一行说明文字的上间距
	private static final float TEXT_MARGIN_H2 = 50.0F; //第二行说明文字的上间距
	private static final float TEXT_MARGIN_H3 = 36.0F; //第三行说明文字的间距

	private static final float FONT_SIZE_H1 = 28.0F; //坐标字号上限
	/**
	 * Upper bound of the text-size search in getTitleSize, so X labels are never sized above 32.
	 */
	private static final float FONT_SIZE_UNIT = 32.0F;
	private static final float CHART_MARGIN_R = 58.0F; //图表右侧间距
	private static final float CHART_BAR_WIDTH = 70.0F; //柱宽度

	/**
	 * Reference height of the bottom area. The BTN_* heights below are divided by it, which makes
	 * them fractions of tailBarHeight: 252/636 for the title block and 316/636 for the boxes.
	 */
	private static final float BTNBAR_BASE_HEIGHT = 636.0F;
	private static final float BTN_HEIGTH = 316.0F;
	private static final float BTN_TITLE_HEIGTH = 252.0F;
	private static final float BTN_DIV = 32.0F;
	private static final float BTN_MARGIN = 58.0F;
	private static final float BTN_TITLE_FONT_H1 = 40.0F;
	private static final float BTN_TITLE_FONT_H2 = 86.0F;
	private static final float BTN_TITLE_FONT_H3 = 32.0F;
	private static final float BTN_TITLE_MARGIN_H1 = 52.0F;
	private static final float BTN_TITLE_MARGIN_H2 = 70.0F;
	private static final float BTN_FONT_H1 = 34.0F;
	private static final float BTN_FONT_H2 = 64.0F;
	private static final float BTN_FONT_H3 = 26.0F;
	private static final float BTN_MARGIN_H1 = 92.0F;

	/**
	 * Total font budget of 98 reference units per box. drawButtonBar splits it between the label
	 * line and the number line.
	 */
	private static final float BTN_FONT_ALLSIZE = BTN_FONT_H1 + BTN_FONT_H2;

	private static final float UNITY_START_POS = 120.0F; //纵坐标字体的起始x位置 + 间距等于纵坐标字体显示的上限
	private static final float UNITY_MARGIN_R = 30.0F; //纵坐标字体对应的间距
	private static final float BTN_MARGIN_H2 = 100.0F;

	/**
	 * Vertical bands in reference units: header 220, chart 630 and X-label tail 140. The remaining
	 * 1526 - 990 = 536 goes to the bottom area (tailBarHeight).
	 */
	private static final float BARTAIL_HEIGHT = 140.0F;
	private static final float BARCHART_HEIGHT = 630.0F;
	private static final float HEAD_HEIGHT = 220.0F;
	private static final float INTRO_MARGIN = 70.0F;

	private Paint dotLinePaint = new Paint(); // 画虚线
	private Paint linePaint = new Paint(); // 画实线
	private Paint barPaint = new Paint(); // 画柱状图
	private Paint textPaint = new Paint(); // 画文字

	private boolean isShowYTitle = true; // 是否显示Y坐标值
	private List<String> titleYs = null; // Y坐标值列表
	private int alphaY = 255; // Y坐标值文字-透明值
	private int colorY = 0xffffff; // Y坐标值文字-字体颜色

	private boolean isShowXTitle = true; // 是否显示X坐标值
	private List<String> titleXs = null; // X坐标值列表
	/**
	 * drawData compares these strings with getTime output, so they must be "yyyy-MM-dd" dates, one
	 * per entry of titleXs and in the same order.
	 */
	private List<String> factFlagXs = null; // X坐标值对应的实际值
	private int alphaX = 153; // X坐标值文字-透明值
	private int colorX = 0xffffff; // X坐标值文字-字体颜色
	private String title = null;
	private String unitY1 = null;
	private String unitY2 = null;

	private boolean isLineX = true; // 是否显示横线
	private boolean isLineY = false; // 是否显示竖线
	private int lineColor = 0x00e9eef1; // 线条-颜色
	private int dotColor = 0xffffff; // 网线-颜色
	private int lineAlpha = 0x99; // 线条-透明值
	private int dotAlpha = 0x66; // 网线-透明值

	private int textColor = 0xffffff; // 按钮栏字体颜色
	private int depthColor = 0xff3b3b8c; // 深度睡眠色
	private int shallowColor = 0xff36a9f3; // 浅度睡眠色
	private int soberColor = 0xffffd200; // 清醒色
	private int remColor = 0xffb3bff8; // 快速眼动色

	private int bgColor = 0xFFFFFFFF; // 背景色
	/**
	 * Alpha applied to bgColor after setColor, so the color's own alpha byte is overridden.
	 */
	private int bgAlpha = 0x4c;
	private int alpha_f = 255;
	private int alpha_60 = 153;

	/**
	 * Seconds. drawButtonTitleBar splits this into hours and minutes; for example, 27000 shows as
	 * 7 and 30.
	 */
	private int averageDuration = 0;
	private int averagePeriod = 0;
	/**
	 * Seconds, like shallow and rem. drawButtonBar splits them into hours and minutes, except rem,
	 * which is shown as whole minutes only.
	 */
	private int deepsleep = 0;
	private int shallow = 0;
	private int asleep = 0;
	private int rem = 0;
	private int sleepcount = 0;
	private List<SleepInfo> dataList = null; // 图表数据列表

	/**
	 * Cached in onLayout and zero until the first layout. Every scaled size in setInfo is derived
	 * from them.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Heights of the header, chart, X-label tail and bottom bands. setInfo recomputes them on each
	 * draw from mHeight.
	 */
	private float titleBarHeight = 0;
	private float chartHeight = 0;
	private float chartTailHeight = 0;
	private float tailBarHeight = 0;

	private float textSizeX = 0.0F;
	private float textSizeY = 0.0F;

	/**
	 * Right edge at which Y labels end; drawX right-aligns each label against it.
	 */
	private float maxTextPosX = 0.0F;
	private float textYMarginRight = 0.0F;

	/**
	 * Bar i spans from startBarX + i * (barChartWidth + barChartDiv) to that value plus
	 * barChartWidth. The same formula places grid lines, labels, the day marker and the bars.
	 */
	private float startBarX = 0.0F;
	private float endBarX = 0.0F;
	private float barChartWidth = 0.0F;
	private float barChartDiv = 0.0F;

	private ExplanationListener onExplanationListener = null;

	/**
	 * Centers of the three info icons, written by drawButtonBar and read by onTouchEvent. They
	 * stay zero until the first draw.
	 */
	private float hintDeepX = 0.0F;
	private float hintDeepY = 0.0F;
	private float hintShallowX = 0.0F;
	private float hintShallowY = 0.0F;
	private float hintInSleepX = 0.0F;
	private float hintInSleepY = 0.0F;

	/**
	 * Reference height. All vertical bands are scaled by mHeight / baseHeight.
	 */
	private float baseHeight = 1526.0F;

	/**
	 * Column index marked by the chevron drawn in drawY. A value of -1 skips the marker.
	 */
	private int curDayIndex = 3;
	/**
	 * Numeric value of each entry of titleYs, rebuilt by setValueY on every draw. getCurrentY
	 * interpolates against it.
	 */
	private int[] vauleUnitYs = null;

	/**
	 * onTouchEvent calls showDeepExplanation, showShallowExplanation and showRemExplanation for
	 * the three icons. showInSleepExplanation is not called from this class.
	 */
	public interface ExplanationListener
	{
		void showDeepExplanation();

		void showShallowExplanation();

		void showRemExplanation();

		void showInSleepExplanation();
	}

	public BarChartView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * One sleep session, with ticks in seconds since the epoch (getTime multiplies them by 1000).
	 * The date of endTick decides which X column the session counts toward.
	 */
	public static class SleepInfo
	{
		public long startTick = 0l;
		public long endTick = 0l;
		public List<SleepItem> items = null;
	}

	/**
	 * A timed segment of a session. drawData draws type 0 as awake, types 1 and 6 together as
	 * light, types 2 and 5 together as deep, and type 4 as REM.
	 */
	public static class SleepItem
	{
		public long startTick = 0l;
		public long endTick = 0l;
		public int type = 0;
	}

	public BarChartView(Context context)
	{
		super(context);
		init();
	}

	public BarChartView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Replaces the same list that setDataList sets. No redraw is requested here, so the change
	 * appears on the next onDraw.
	 */
	public void setChartData(List<SleepInfo> data)
	{
		this.dataList = data;
	}

	/**
	 * Holds a single listener: each call replaces the previous one, and passing null silences the
	 * icons.
	 */
	public void addExplanationListener(ExplanationListener l)
	{
		onExplanationListener = l;
	}

	/**
	 * Only style, anti-aliasing and the two line colors are fixed here. Text and bar colors are
	 * set again inside each draw step before use.
	 */
	private void init()
	{
		dotLinePaint.setAntiAlias(true); // 设置画笔的锯齿效果
		linePaint.setAntiAlias(true); // 设置画笔的锯齿效果
		barPaint.setAntiAlias(true); // 设置画笔的锯齿效果
		textPaint.setAntiAlias(true); // 设置画笔的锯齿效果

		linePaint.setStyle(Style.FILL); // 设置绘制的填充模式
		// Paint.setColor also sets alpha from the color's top byte, so setAlpha has to come after
		// it. The same order is kept at every setColor/setAlpha pair below.
		linePaint.setColor(lineColor);
		linePaint.setAlpha(lineAlpha);

		dotLinePaint.setStyle(Style.FILL); // 设置绘制的填充模式
		dotLinePaint.setColor(dotColor);
		dotLinePaint.setAlpha(dotAlpha);

		barPaint.setStyle(Paint.Style.FILL); // 设置绘制的填充模式
		textPaint.setStyle(Paint.Style.FILL); // 设置绘制的填充模式

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Captures the final size, which setInfo scales every layout value from on the next draw.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		mWidth = getWidth();
		mHeight = getHeight();

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// At least two labels per axis are required, because setInfo, drawX and getCurrentY divide
		// by size - 1. Shorter lists are replaced by the defaults.
		if (titleYs == null || titleXs == null || titleYs.size() <= 1 || titleXs.size() <= 1)
		{
			initDefaultXY();
		}

		// Must run before any draw step, because they all read the geometry fields it fills.
		setInfo();
		// As an int, 0xFFFFFFFF equals -1, so the default bgColor skips this rectangle. Any other
		// color passed to setBgColor draws it at bgAlpha.
		if (bgColor != -1)
		{

			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true); // 设置画笔的锯齿效果
			mPaint.setStyle(Paint.Style.FILL); // 设置绘制的填充模式
			mPaint.setColor(bgColor);
			mPaint.setAlpha(bgAlpha);
			// 定义矩形对象并且标识外切矩形
			RectF oval = new RectF();
			oval.left = 0;
			oval.top = 0;
			oval.right = mWidth;
			oval.bottom = mHeight;
			canvas.drawRect(oval, mPaint); // 绘制矩形
		}

		drawTitleBar(canvas);
		drawX(canvas);
		drawY(canvas);
		drawData(canvas);
		drawButtonTitleBar(canvas);
		drawButtonBar(canvas);

	}

	/**
	 * Example at 1080 x 1526: the header is 220, the chart 630, the tail 140 and the bottom 536.
	 * startBarX = 120 + 30 = 150, endBarX = 1022 and bars are 70 wide. With seven columns the gap
	 * is (1022 - 150 - 490) / 6 ≈ 63.7.
	 */
	private void setInfo()
	{
		titleBarHeight = (float) mHeight * (float) HEAD_HEIGHT / (float) baseHeight;
		chartHeight = (float) mHeight * (float) BARCHART_HEIGHT / (float) baseHeight;

		chartTailHeight = (float) mHeight * (float) BARTAIL_HEIGHT / (float) baseHeight;
		tailBarHeight = (float) mHeight * (float) (baseHeight - HEAD_HEIGHT - BARCHART_HEIGHT - BARTAIL_HEIGHT)
				/ (float) baseHeight;

		maxTextPosX = (float) mWidth * (float) UNITY_START_POS / (float) BASE_WIDTH;

		// Spacing between grid rows. With 11 labels over 630 px it is 63, giving 37.8 for
		// textSizeY, which the cap reduces to 28.
		float daySH = chartHeight / (titleYs.size() - 1);

		textSizeY = daySH * 0.6F;
		if (textSizeY > FONT_SIZE_H1)
			textSizeY = FONT_SIZE_H1;

		textYMarginRight = (float) mWidth * (float) UNITY_MARGIN_R / (float) BASE_WIDTH;

		float textYAreaWidth = maxTextPosX + textYMarginRight;

		startBarX = textYAreaWidth;

		endBarX = mWidth - (float) mWidth * (float) CHART_MARGIN_R / (float) BASE_WIDTH;

		barChartWidth = (float) mWidth * (float) CHART_BAR_WIDTH / (float) BASE_WIDTH;
		// Leftover width is shared equally among the gaps between bars, so the first bar starts at
		// startBarX and the last ends at endBarX.
		float dayWinWH = (endBarX - startBarX - barChartWidth * titleXs.size()) / (titleXs.size() - 1);
		barChartDiv = dayWinWH;

		// Sized from the first X label only; the result applies to all of them. getTitleSize
		// leaves textPaint at the last size it tried, and later steps set their own size again.
		textSizeX = getTitleSize(10, titleXs.get(0), barChartWidth);

		setValueY();
	}

	/**
	 * Draws the header. The first line holds the title; the second holds unitY1 at full alpha,
	 * then unitY2 at 60% alpha, then the legend. It reads title, unitY1 and unitY2 exactly as set,
	 * with no fallback text.
	 */
	private void drawTitleBar(Canvas canvas)
	{
		float barH = titleBarHeight;
		float fontH = barH * 0.4F;

		// Works out to barH * 0.4 / 1.8, capped at 40; a 220 px header gives about 48.9, so 40 is
		// used, and font2H becomes 32.
		float font1H = TEXT_FONT_H1 * fontH / (TEXT_FONT_H1 * 1.8F);
		if (font1H > TEXT_FONT_H1)
			font1H = TEXT_FONT_H1;

		float font2H = (float) font1H * 0.8f;

		float fltH = font1H + font2H;
		float fltFree = barH - fltH;

		// The free space is 220 - 72 = 148 at reference size, so free1H = 62 and free2H = 50,
		// which exactly matches the reference margins.
		float free1H = (float) fltFree * (float) TEXT_MARGIN_H1 / (float) (TEXT_MARGIN_H1 + TEXT_MARGIN_H2 + TEXT_MARGIN_H3);
		float free2H = (float) fltFree * (float) TEXT_MARGIN_H2 / (float) (TEXT_MARGIN_H1 + TEXT_MARGIN_H2 + TEXT_MARGIN_H3);

		float curX = (float) mWidth * (float) BTN_MARGIN / (float) BASE_WIDTH;

		textPaint.setStyle(Paint.Style.FILL); // 设置绘制的填充模式
		textPaint.setColor(this.colorY);
		textPaint.setAlpha(this.alphaY);

		textPaint.setTextSize(font1H);
		FontMetrics fm1 = textPaint.getFontMetrics();
		// drawText takes a baseline. This offset places the font's ascent-to-descent box centered
		// inside a line box of height font1H.
		float fmH1 = font1H / 2 - fm1.descent + (fm1.descent - fm1.ascent) / 2;
		canvas.drawText(title, curX, free1H + fmH1, textPaint);

		textPaint.setTextSize(font2H);
		fm1 = textPaint.getFontMetrics();
		float fmH1_2 = font2H / 2 - fm1.descent + (fm1.descent - fm1.ascent) / 2;
		float titleUnitY1_w = textPaint.measureText(unitY1);
		canvas.drawText(unitY1, curX, free1H + font1H + free2H + fmH1_2, textPaint);

		textPaint.setAlpha(alpha_60);
		float titleUnitY2_w = textPaint.measureText(unitY2);
		canvas.drawText(unitY2, curX + titleUnitY1_w + 5, free1H + font1H + free2H + fmH1_2, textPaint);

		// The legend starts 94 reference px after the unit text and may use space up to endBarX.
		curX += titleUnitY1_w + 5 + titleUnitY2_w + (float) mWidth * 94.0F / (float) BASE_WIDTH;

		float r = endBarX - curX;

		// Measures all four legend words together at the current font2H size, to test whether the
		// legend fits in r.
		String text = "深度睡眠浅度睡眠清醒REM睡眠";
		float text_w = textPaint.measureText(text);
		float p88 = 88 * (float) mWidth / (float) BASE_WIDTH;
		// 四个色块的宽度加上图例间的留白
		float text2_w = font2H * 4 + p88;

		float p_d;
		float p_r_w = text2_w + text_w;
		float p_w = font2H;

		float px = curX;
		float py = free1H + font1H + free2H;
		// If the legend does not fit, the gap between entries is 3 px and the text is shrunk by
		// getTitleSize to fit what remains. Otherwise half the spare width becomes the gap after
		// each entry.
		if (p_r_w > r)
		{
			// 码放时文字大小调整
			p_d = 3;
			p_w = getTitleSize(10, text, r - text2_w - p_d * 2);
		} else
		{
			p_d = (r - p_r_w) / 2;
		}

		text = "深度睡眠";
		textPaint.setTextSize(p_w);
		textPaint.setAlpha(alpha_f);
		FontMetrics fm = textPaint.getFontMetrics();
		// This single width is reused to advance after every entry. The advance is correct for the
		// four-character labels, and the final two-character label needs no advance after it.
		float textWidth = textPaint.measureText(text);
		float fmHh = p_w / 2 - fm.descent + (fm.descent - fm.ascent) / 2;

		float pxd = px;
		float pyd = py;

		barPaint.setColor(this.depthColor);
		barPaint.setAlpha(alpha_f);
		RectF rect = new RectF();
		rect.left = pxd;
		rect.top = pyd;
		rect.right = pxd + font2H;
		rect.bottom = pyd + font2H;
		canvas.drawRect(rect, barPaint);

		// Each swatch is a font2H square followed by a quarter of the 88-unit spacing before its
		// label. The label is centered vertically against the swatch.
		pxd += font2H + p88 / 4;
		canvas.drawText(text, pxd, py + (font2H - p_w) / 2 + fmHh, textPaint);

		pxd += textWidth + p_d;

		barPaint.setColor(this.shallowColor);
		barPaint.setAlpha(alpha_f);
		rect.left = pxd;
		rect.top = pyd;
		rect.right = pxd + font2H;
		rect.bottom = pyd + font2H;
		canvas.drawRect(rect, barPaint);

		text = "浅度睡眠";
		pxd += font2H + p88 / 4;
		canvas.drawText(text, pxd, py + (font2H - p_w) / 2 + fmHh, textPaint);

		pxd += textWidth + p_d;

		barPaint.setColor(this.remColor);
		barPaint.setAlpha(alpha_f);
		rect.left = pxd;
		rect.top = pyd;
		rect.right = pxd + font2H;
		rect.bottom = pyd + font2H;
		canvas.drawRect(rect, barPaint);

		text = "快速眼动";
		pxd += font2H + p88 / 4;
		canvas.drawText(text, pxd, py + (font2H - p_w) / 2 + fmHh, textPaint);

		pxd += textWidth + p_d;

		barPaint.setColor(this.soberColor);
		barPaint.setAlpha(alpha_f);
		rect.left = pxd;
		rect.top = pyd;
		rect.right = pxd + font2H;
		rect.bottom = pyd + font2H;
		canvas.drawRect(rect, barPaint);

		text = "清醒";
		pxd += font2H + p88 / 4;
		canvas.drawText(text, pxd, py + (font2H - p_w) / 2 + fmHh, textPaint);

	}

	/**
	 * Draws the horizontal grid and the Y labels. Row i sits at titleBarHeight + i * spacing, so
	 * row 0 is the top of the chart.
	 */
	private void drawX(Canvas canvas)
	{
		float aX = startBarX;
		float aY = titleBarHeight;
		float bX = endBarX;
		// Dashes of 2 px on and 2 px off, shifted by a phase of 1.
		PathEffect effects = new DashPathEffect(new float[]
		{ 2, 2, 2, 2 }, 1);
		dotLinePaint.setStyle(Paint.Style.STROKE);
		dotLinePaint.setStrokeWidth(2);

		textPaint.setStyle(Paint.Style.FILL); // 设置绘制的填充模式
		textPaint.setColor(this.colorY);
		textPaint.setAlpha(this.alphaY);
		textPaint.setTextSize(textSizeY);

		FontMetrics fm = textPaint.getFontMetrics();
		float fmHS = textSizeY / 2 - fm.descent + (fm.descent - fm.ascent) / 2;

		float dayTW = maxTextPosX;
		float dayTSH = chartHeight / (titleYs.size() - 1);

		for (int i = 0; i < titleYs.size(); ++i)
		{

			aY = titleBarHeight + dayTSH * i;
			if (isLineX)
			{
				Path path = new Path();
				path.moveTo(aX, aY);
				path.lineTo(bX, aY);

				// Every row but the last is dashed. The last row is the baseline at titleBarHeight
				// + chartHeight and is drawn solid with linePaint.
				if ((i + 1) < titleYs.size())
				{
					dotLinePaint.setPathEffect(effects);
					canvas.drawPath(path, dotLinePaint);

				} else
				{
					linePaint.setStrokeWidth(2);
					linePaint.setColor(lineColor);
					linePaint.setAlpha(lineAlpha);
					canvas.drawLine(aX, aY, bX, aY, linePaint);
				}
			}
			if (isShowYTitle)
			{
				// Labels are read in reverse, so titleYs.get(0) sits on the bottom baseline and
				// the last label sits on the top row.
				String value = titleYs.get(titleYs.size() - i - 1);
				float value_w = textPaint.measureText(value);

				// Right-aligned to maxTextPosX and vertically centered on the row's line.
				canvas.drawText(value, dayTW - value_w, aY - textSizeY / 2 + fmHS, textPaint);
			}
		}

	}

	/**
	 * Draws the optional vertical lines at each bar's left edge, then the X labels, then the
	 * chevron marker under curDayIndex.
	 */
	private void drawY(Canvas canvas)
	{
		float aX = startBarX;
		float aY = titleBarHeight;
		float bY = titleBarHeight + chartHeight;
		PathEffect effects = new DashPathEffect(new float[]
		{ 2, 2, 2, 2 }, 1);
		dotLinePaint.setStyle(Paint.Style.STROKE);
		dotLinePaint.setStrokeWidth(2);

		for (int i = 0; i < titleXs.size(); ++i)
		{
			float curX = aX + (barChartWidth + barChartDiv) * i;
			if (isLineY)
			{
				Path path = new Path();
				path.moveTo(curX, aY);
				path.lineTo(curX, bY);
				dotLinePaint.setPathEffect(effects);
				canvas.drawPath(path, dotLinePaint);

			}
		}

		// 横坐标文字及当前日指示线

		float aY_tail = bY;
		// Tail space left after the label row, split 36:72 of 108 into the gap above the labels
		// and the chevron's drop. For example, a 140 px tail with 20 px labels gives 40 and 80,
		// and textSizeTail2_2 ≈ 57.8.
		float tailTextYW = chartTailHeight - textSizeX;

		float textSizeTail1 = 36.0F * (float) tailTextYW / 108.0F;
		float textSizeTail2 = 72.0F * (float) tailTextYW / 108.0F;
		float textSizeTail2_2 = 52.0F * textSizeTail2 / (float) (72.0F);

		aY_tail = aY_tail + textSizeTail1;

		textPaint.setColor(colorX);
		textPaint.setTextSize(textSizeX);
		textPaint.setAlpha(this.alphaX);

		FontMetrics fmd = textPaint.getFontMetrics();

		// Centering uses the width of "周日" for every label. Labels of a different width are placed
		// as if they were that width.
		String curText = "周日";
		float textXW = textPaint.measureText(curText);
		float fmHSd = textSizeX / 2 - fmd.descent + (fmd.descent - fmd.ascent) / 2;

		for (int i = 0; i < titleXs.size(); ++i)
		{

			curText = titleXs.get(i);
			float curX = i * (barChartWidth + barChartDiv);
			curX += (aX + (barChartWidth - textXW) / 2);

			canvas.drawText(curText, curX, aY_tail + fmHSd, textPaint);
		}

		if (curDayIndex != -1)
		{

			float auX = (float) mWidth * (float) CHART_MARGIN_R / (float) BASE_WIDTH;
			float buX = mWidth - auX;

			aY_tail = bY + textSizeTail1 + textSizeX;

			linePaint.setStrokeWidth(1);
			linePaint.setColor(this.colorX);
			linePaint.setAlpha(this.alpha_60);

			// The chevron tip sits under the center of the marked bar. The line runs from the left
			// margin to the right margin and dips down by textSizeTail2_2. Each side of the V
			// spans (textSizeTail2 - textSizeTail2_2) * √3; with 80 and 57.8 that is about 38.5
			// px.
			float curX = curDayIndex * (barChartWidth + barChartDiv) + aX + barChartWidth / 2;

			float tail2_2_w = (float) ((textSizeTail2 - textSizeTail2_2) * Math.sqrt(3));

			float curXs = curX - tail2_2_w;

			canvas.drawLine(auX, aY_tail + textSizeTail2, curXs, aY_tail + textSizeTail2, linePaint);
			canvas.drawLine(curXs, aY_tail + textSizeTail2, curX, aY_tail + textSizeTail2 + textSizeTail2_2, linePaint);
			canvas.drawLine(curX, aY_tail + textSizeTail2 + textSizeTail2_2, curX + tail2_2_w, aY_tail + textSizeTail2,
					linePaint);
			canvas.drawLine(curX + tail2_2_w, aY_tail + textSizeTail2, buX, aY_tail + textSizeTail2, linePaint);
		}
	}

	/**
	 * Builds each column's bar bottom-up from cumulative hours. Each segment's top is getCurrentY
	 * of the running total, and its bottom is the previous segment's top. A zero-length stage
	 * draws nothing but passes its lower edge on, so the next stage still starts where the last
	 * one ended.
	 */
	private void drawData(Canvas canvas)
	{
		float aX = startBarX;
		float bY = titleBarHeight + chartHeight;

		if (dataList == null || dataList.size() <= 0)
		{
			return;
		}
		// 每天的柱子自下而上依次叠加清醒、浅度、深度、快速眼动时长
		for (int i = 0; i < titleXs.size(); ++i)
		{

			float curX = aX + (barChartWidth + barChartDiv) * i;

			long dayTick = 0;

			// Requires factFlagXs to have an entry for every index of titleXs whenever dataList is
			// non-empty. Sessions whose end date matches are summed together.
			List<SleepInfo> curData = getDataListOfMatchDay(factFlagXs.get(i));
			if (curData == null || curData.size() <= 0)
			{
				continue;
			}

			// 清醒
			long soberTick = getTickForMatchDayType(curData, 0);
			float soberY;
			if (soberTick > 0)
			{
				dayTick = soberTick;
				// Example: with 1800 s awake, the awake segment reaches 0.5 h. Adding 14400 s of
				// light sleep puts the light segment's top at 4.5 h.
				soberY = getCurrentY(getHour(dayTick));

				barPaint.setColor(this.soberColor);
				barPaint.setAlpha(this.alpha_f);
				RectF rect = new RectF();
				rect.left = curX;
				rect.top = soberY;
				rect.right = curX + barChartWidth;
				rect.bottom = bY;
				canvas.drawRect(rect, barPaint);
			} else
			{
				soberY = bY;
			}

			// 浅度
			long shallowTick = getTickForMatchDayType(curData, 1);
			long shallowTick2 = getTickForMatchDayType(curData, 6);
			shallowTick += shallowTick2;
			float shallowY;
			if (shallowTick > 0)
			{
				dayTick += shallowTick;
				shallowY = getCurrentY(getHour(dayTick));

				barPaint.setColor(this.shallowColor);
				barPaint.setAlpha(this.alpha_f);
				RectF rect = new RectF();
				rect.left = curX;
				rect.top = shallowY;
				rect.right = curX + barChartWidth;
				rect.bottom = soberY;
				canvas.drawRect(rect, barPaint);
			} else
			{
				shallowY = soberY;
			}

			// 深度
			long depthTick = getTickForMatchDayType(curData, 2);
			long depthTick2 = getTickForMatchDayType(curData, 5);
			depthTick += depthTick2;
			float depthY;
			if (depthTick > 0)
			{
				dayTick += depthTick;
				depthY = getCurrentY(getHour(dayTick));

				barPaint.setColor(this.depthColor);
				barPaint.setAlpha(this.alpha_f);
				RectF rect = new RectF();
				rect.left = curX;
				rect.top = depthY;
				rect.right = curX + barChartWidth;
				rect.bottom = shallowY;
				canvas.drawRect(rect, barPaint);
			} else
			{
				depthY = shallowY;
			}

			// 快速眼动
			long remTick = getTickForMatchDayType(curData, 4);
			if (remTick > 0)
			{
				dayTick += remTick;
				float remY = getCurrentY(getHour(dayTick));

				barPaint.setColor(this.remColor);
				barPaint.setAlpha(this.alpha_f);
				RectF rect = new RectF();
				rect.left = curX;
				rect.top = remY;
				rect.right = curX + barChartWidth;
				rect.bottom = depthY;
				canvas.drawRect(rect, barPaint);
			}

		}
	}

	/**
	 * Draws the bottom header: "本周N次睡眠", then "睡眠总时长" followed by the hours and minutes of
	 * averageDuration. Fonts scale as 40, 86 and 32 out of 252; with a 536 px bottom area,
	 * btnHeadBarH ≈ 212.4 and font1H ≈ 33.7.
	 */
	private void drawButtonTitleBar(Canvas canvas)
	{
		float curX = 0;
		float curY = 0;

		String text = null;

		float btnHeadBarH = (float) BTN_TITLE_HEIGTH * (float) tailBarHeight / (float) (BTNBAR_BASE_HEIGHT);

		float font1H = (float) btnHeadBarH * (float) BTN_TITLE_FONT_H1 / (float) BTN_TITLE_HEIGTH;

		float font2H = (float) btnHeadBarH * (float) BTN_TITLE_FONT_H2 / (float) BTN_TITLE_HEIGTH;

		float font3H = (float) btnHeadBarH * (float) BTN_TITLE_FONT_H3 / (float) BTN_TITLE_HEIGTH;

		float free1H = (float) btnHeadBarH * (float) BTN_TITLE_MARGIN_H1 / (float) BTN_TITLE_HEIGTH;

		float free2H = (float) btnHeadBarH * (float) BTN_TITLE_MARGIN_H2 / (float) BTN_TITLE_HEIGTH;

		textPaint.setColor(textColor);
		textPaint.setAlpha(this.alpha_f);

		curY = mHeight - tailBarHeight;
		textPaint.setTextSize(font1H);

		curX = (float) mWidth * (float) BTN_MARGIN / (float) BASE_WIDTH;

		curY = curY + free1H;

		FontMetrics fm1 = textPaint.getFontMetrics();

		float fmH1 = font1H / 2 - fm1.descent + (fm1.descent - fm1.ascent) / 2;

		text = "本周" + sleepcount + "次睡眠";
		canvas.drawText(text, curX, curY + fmH1, textPaint);

		curY = curY + font1H + free2H;

		text = "睡眠总时长";

		float curText1w = textPaint.measureText(text);
		canvas.drawText(text, curX, curY + fmH1, textPaint);

		curX += curText1w + 6;

		// Integer division into hours and remaining minutes; 27000 gives 7 and (27000 - 25200) /
		// 60 = 30.
		int ahh = (int) averageDuration / 3600;
		int amm = (int) (averageDuration - ahh * 3600) / 60;
		int avv = sleepcount;

		textPaint.setTextSize(font2H);
		text = String.valueOf(ahh);

		float curNumW = textPaint.measureText(text);
		canvas.drawText(text, curX, curY + fmH1, textPaint);

		Paint curTextPaint1 = new Paint(); // 小字号
		FontMetrics fm2 = null;
		curTextPaint1.setAntiAlias(true); // 设置画笔的锯齿效果
		curTextPaint1.setStyle(Paint.Style.FILL); // 设置绘制的填充模式
		curTextPaint1.setColor(textColor);
		curTextPaint1.setAlpha(this.alpha_60);

		curTextPaint1.setTextSize(font3H);
		fm2 = curTextPaint1.getFontMetrics();
		// fmH2 is computed, but every piece on this line is drawn at curY + fmH1. The large
		// numbers and the small units therefore share one baseline.
		float fmH2 = font2H / 2 - fm2.descent + (fm2.descent - fm2.ascent) / 2;

		text = "小时";

		float curSecTextW = curTextPaint1.measureText(text);

		curX += curNumW + 6;
		canvas.drawText(text, curX, curY + fmH1, curTextPaint1);

		curX += curSecTextW + 6;
		text = String.valueOf(amm);
		curNumW = textPaint.measureText(text);
		canvas.drawText(text, curX, curY + fmH1, textPaint);

		curX += curNumW + 6;
		text = "分钟";
		canvas.drawText(text, curX, curY + fmH1, curTextPaint1);

	}

	/**
	 * Draws three square boxes and their contents. Example at 1080 wide with a 536 px bottom area:
	 * btnW = (1080 - 116 - 64) / 3 = 300 and btnH ≈ 266.3. The boxes shrink to 266.3 and the gaps
	 * widen to (1080 - 116 - 799) / 2 ≈ 82.5, so the row still spans both margins.
	 */
	private void drawButtonBar(Canvas canvas)
	{

		float marginX = (float) mWidth * (float) BTN_MARGIN / (float) BASE_WIDTH;
		float divX = (float) mWidth * (float) BTN_DIV / (float) BASE_WIDTH;

		float btnW = mWidth - marginX - marginX - divX - divX;
		btnW = btnW / 3;

		float btnH = (float) BTN_HEIGTH * (float) tailBarHeight / (float) (BTNBAR_BASE_HEIGHT);

		if (btnW > btnH)
		{
			btnW = btnH;
			divX = mWidth - marginX - marginX - btnW * 3;
			divX = divX / 2;
		} else
		{
			btnH = btnW;
		}

		float btnHeadBarH = (float) BTN_TITLE_HEIGTH * (float) tailBarHeight / (float) (BTNBAR_BASE_HEIGHT);
		float curYB = mHeight - tailBarHeight + btnHeadBarH;

		// 三个按钮的边框
		for (int i = 0; i < 3; ++i)
		{
			float bx = marginX + i * (btnW + divX);
			canvas.drawLine(bx, curYB, bx + btnW, curYB, linePaint);
			canvas.drawLine(bx, curYB, bx, curYB + btnW, linePaint);
			canvas.drawLine(bx + btnW, curYB, bx + btnW, curYB + btnH, linePaint);
			canvas.drawLine(bx, curYB + btnH, bx + btnW, curYB + btnH, linePaint);
		}

		float fontAllH;
		float font1H;
		float font2H;
		float font2H_l;
		float font2H_m;

		// For btnW ≈ 266.3: fontAllH ≈ 82.6 and font1H ≈ 28.7, clamped to between 15 and btnW / 3.
		// That leaves font2H ≈ 53.9, font2H_l ≈ 21.9 (minimum 12) and font2H_m ≈ 36.
		fontAllH = (float) btnW * (float) BTN_FONT_ALLSIZE / (float) BTN_HEIGTH;
		font1H = (float) btnW * (float) BTN_FONT_H1 / (float) BTN_HEIGTH;

		if (font1H < 15)
			font1H = 15;

		if (font1H > btnW / 3)
			font1H = btnW / 3;

		font2H = fontAllH - font1H;

		font2H_l = (float) font2H * (float) BTN_FONT_H3 / (float) BTN_FONT_H2;

		if (font2H_l < 12)
			font2H_l = 12;

		font2H_m = (float) font2H * 2 / (float) 3;

		textPaint.setColor(textColor);
		textPaint.setAlpha(this.alpha_f);
		textPaint.setTextSize(font1H);

		FontMetrics fm1 = textPaint.getFontMetrics();

		float curX, curY, curLW, curMW, curLLW;
		String text = null;

		text = "平均深度睡眠";
		float curBtn1w = textPaint.measureText(text);

		// 标题文字加说明图标的整行宽度
		float curBtnw = curBtn1w + font1H + 6;

		curX = marginX + (btnW - curBtnw) / 2;
		// The title row starts 92/316 of the box height below the box top.
		curY = curYB + (float) BTN_MARGIN_H1 * btnH / (float) BTN_HEIGTH;

		float fmH1 = font1H / 2 - fm1.descent + (fm1.descent - fm1.ascent) / 2;
		canvas.drawText(text, curX, curY + fmH1, textPaint);

		// The icon is decoded and scaled to a font1H square on every draw, and the same scaled
		// bitmap is drawn in all three boxes.
		Bitmap bitMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_warning);
		Bitmap nbitMap = Bitmap.createScaledBitmap(bitMap, (int) font1H, (int) font1H, true);

		Paint bitPaint = new Paint();
		bitPaint.setAntiAlias(true); // 设置画笔的锯齿效果
		bitPaint.setStyle(Paint.Style.FILL); // 设置绘制的填充模式
		bitPaint.setAlpha(this.alpha_f);

		canvas.drawBitmap(nbitMap, curX + curBtnw - font1H, curY, bitPaint);

		// Stores the icon's center, at curX + curBtnw - font1H / 2 horizontally and half an icon
		// below curY. onTouchEvent tests taps around this point.
		this.hintDeepY = font1H / 2 + curY;
		this.hintDeepX = curX + curBtnw - font1H + font1H / 2;

		text = "平均浅度睡眠";
		// Reuses curBtnw from the first title. All three titles are six characters at the same
		// size, so each row is centered the same way in its box.
		curX = marginX + btnW + divX + (btnW - curBtnw) / 2;

		canvas.drawText(text, curX, curY + fmH1, textPaint);

		canvas.drawBitmap(nbitMap, curX + curBtnw - font1H, curY, bitPaint);

		this.hintShallowY = font1H / 2 + curY;
		this.hintShallowX = curX + curBtnw - font1H + font1H / 2;

		text = "平均快速眼动";
		curX = 2 * (btnW + divX) + marginX + (btnW - curBtnw) / 2;

		canvas.drawText(text, curX, curY + fmH1, textPaint);

		canvas.drawBitmap(nbitMap, curX + curBtnw - font1H, curY, bitPaint);

		this.hintInSleepY = font1H / 2 + curY;
		this.hintInSleepX = curX + curBtnw - font1H + font1H / 2;

		Paint curBtn1PaintL = new Paint();
		curBtn1PaintL.setAntiAlias(true); // 设置画笔的锯齿效果
		curBtn1PaintL.setStyle(Paint.Style.FILL); // 设置绘制的填充模式
		curBtn1PaintL.setColor(textColor);
		curBtn1PaintL.setAlpha(this.alpha_60);
		curBtn1PaintL.setTextSize(font2H_l);

		Paint curBtn1PaintM = new Paint();
		curBtn1PaintM.setAntiAlias(true); // 设置画笔的锯齿效果
		curBtn1PaintM.setStyle(Paint.Style.FILL); // 设置绘制的填充模式
		curBtn1PaintM.setColor(textColor);
		curBtn1PaintM.setAlpha(this.alpha_f);
		curBtn1PaintM.setTextSize(font2H_m);

		// The number row starts 144/316 of the box height plus one label height below the box top.
		// It is aligned to where the first title's text starts, not centered on its own width.
		curY = curYB + 144.0F * btnH / (float) BTN_HEIGTH + font1H;
		curX = marginX + (btnW - curBtn1w) / 2;

		textPaint.setTextSize(font2H);
		FontMetrics fm2 = textPaint.getFontMetrics();
		float fmL1 = font2H / 2 - fm2.descent + (fm2.descent - fm2.ascent) / 2;

		// Example: 5400 s gives 1 and 30. The hour is drawn at font2H, "时" in the small 60% alpha
		// paint, and the minutes at font2H_m, followed by "分".
		int hour = deepsleep / 3600;
		int min = (deepsleep - hour * 3600) / 60;

		text = String.valueOf(hour);
		curLLW = textPaint.measureText(text);
		canvas.drawText(text, curX, curY + fmL1, textPaint);

		text = "时";
		curLW = curBtn1PaintL.measureText(text);
		canvas.drawText(text, curX + curLLW + 3, curY + fmL1, curBtn1PaintL);

		text = String.valueOf(min);
		canvas.drawText(text, curX + curLLW + 3 + curLW + 3, curY + fmL1, curBtn1PaintM);
		curMW = curBtn1PaintM.measureText(text);
		canvas.drawText("分", curX + curLLW + 3 + curLW + 3 + curMW + 3, curY + fmL1, curBtn1PaintL);

		curX = marginX + btnW + divX + (btnW - curBtn1w) / 2;
		hour = shallow / 3600;
		min = (shallow - hour * 3600) / 60;

		text = String.valueOf(hour);
		curLLW = textPaint.measureText(text);
		canvas.drawText(text, curX, curY + fmL1, textPaint);

		text = "时";
		curLW = curBtn1PaintL.measureText(text);
		canvas.drawText(text, curX + curLLW + 3, curY + fmL1, curBtn1PaintL);

		text = String.valueOf(min);
		curMW = curBtn1PaintM.measureText(text);
		canvas.drawText(text, curX + curLLW + 3 + curLW + 3, curY + fmL1, curBtn1PaintM);
		canvas.drawText("分", curX + curLLW + 3 + curLW + 3 + curMW + 3, curY + fmL1, curBtn1PaintL);

		curX = 2 * (btnW + divX) + marginX + (btnW - curBtn1w) / 2;
		// REM shows total minutes with no hour split; 5400 s shows as 90.
		min = rem / 60;

		text = String.valueOf(min);
		curLLW = textPaint.measureText(text);
		canvas.drawText(text, curX, curY + fmL1, textPaint);

		text = "分";
		canvas.drawText(text, curX + curLLW + 3, curY + fmL1, curBtn1PaintL);

	}

	/**
	 * 取得指定索引的数据中指定类型的总时长
	 */
	private long getTickOfMatchDay(int infoId, int type)
	{
		// Returns 0 when infoId is past the end. Sessions with null items also give 0.
		long ret = 0;
		if (infoId >= dataList.size())
		{
			return ret;
		}
		SleepInfo info = dataList.get(infoId);
		for (int i = 0; info.items != null && i < info.items.size(); ++i)
		{
			if (info.items.get(i).type == type)
				ret += info.items.get(i).endTick - info.items.get(i).startTick;
		}
		return ret;
	}

	/**
	 * Converts seconds to fractional hours; 5400 gives h = 1 and m = 1800 / 3600 = 0.5, so 1.5.
	 */
	private float getHour(long tick)
	{
		int h = (int) (tick / 3600);
		float m = (float) (tick - h * 3600) / 3600f;

		return h + m;
	}

	/**
	 * Maps hours to a y value by linear interpolation between grid rows. It finds the first label
	 * value greater than pos and interpolates from the row below it. With the default labels, 4.5
	 * lands half a row above row 4. Values at or above the last label clamp to the top, and values
	 * below the first label clamp to the baseline. Label values must ascend.
	 */
	private float getCurrentY(float pos)
	{

		float aY = titleBarHeight;
		float bY = titleBarHeight + chartHeight;
		// 求对应值
		float dVA = 0;
		float dayTSH = chartHeight / (titleYs.size() - 1);

		int targertVa = 0;
		int curTitle = 0;
		boolean isF = false;
		for (int i = 0; i < titleYs.size(); ++i)
		{
			targertVa = vauleUnitYs[i];
			if (pos < targertVa)
			{
				isF = true;
				curTitle = i - 1;
				break;
			}

		}
		if (!isF)
		{
			dVA = aY;
		} else
		{
			if (curTitle < 0)
			{
				dVA = bY;
			} else
			{
				// Width of the value interval between the two rows. With the default "+" at 90, a
				// pos of 9.0 sits exactly on row 9 and higher values spread over 81 units.
				float curTitleFly = vauleUnitYs[curTitle + 1] - vauleUnitYs[curTitle];
				dVA = bY - dayTSH * (curTitle) - (pos - vauleUnitYs[curTitle]) * dayTSH / curTitleFly;
			}

		}

		return dVA;
	}

	/**
	 * Parses each Y label into an int. Non-numeric labels are replaced from their neighbors. The
	 * first label becomes half of the next if that is positive, double it if negative, or -50 if
	 * it is zero. A middle label becomes the mean of its already-processed left neighbor and its
	 * right neighbor as parsed. The last label becomes ten times its left neighbor, which turns
	 * the default "+" after 9 into 90.
	 */
	private void setValueY()
	{
		int flag = -9999999;
		vauleUnitYs = new int[titleYs.size()];
		for (int i = 0; i < titleYs.size(); i++)
		{

			try
			{
				int ret = Integer.parseInt(titleYs.get(i));
				vauleUnitYs[i] = ret;
			} catch (Exception e)
			{
				vauleUnitYs[i] = flag;
			}
		}

		for (int i = 0; i < titleYs.size(); i++)
		{
			if (vauleUnitYs[i] == flag)
			{
				if (i == 0)
				{
					if (vauleUnitYs[i + 1] > 0)
					{
						vauleUnitYs[i] = vauleUnitYs[i + 1] / 2;
					} else if (vauleUnitYs[i + 1] < 0)
					{
						vauleUnitYs[i] = vauleUnitYs[i + 1] * 2;
					} else
					{
						vauleUnitYs[i] = -50;
					}

				} else if (i > 0 && i < titleYs.size() - 1)
				{
					vauleUnitYs[i] = (vauleUnitYs[i + 1] + vauleUnitYs[i - 1]) / 2;
				} else
				{
					vauleUnitYs[i] = vauleUnitYs[i - 1] * 10;
				}

			}
		}
	}

	/**
	 * 取得相同日期的数据的索引
	 */
	private int getDataIndexOfMatchDay(String date)
	{
		int ret = -1;
		for (int i = 0; i < dataList.size(); i++)
		{
			String date1 = getTime(dataList.get(i).startTick);
			if (date1.equals(date))
			{
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * 取得相同日期的数据
	 */
	private List<SleepInfo> getDataListOfMatchDay(String date)
	{
		List<SleepInfo> ret = new ArrayList<SleepInfo>();
		for (int i = 0; i < dataList.size(); i++)
		{
			String date1 = getTime(dataList.get(i).endTick);
			if (date1.equals(date))
			{
				ret.add(dataList.get(i));
			}
		}
		return ret;
	}

	/**
	 * 取得指定索引的数据中第一个指定类型条目的位置
	 */
	private int getIndexOfMatchDayType(int infoId, int type)
	{
		// Returns -1 when infoId is out of range, when items is null, or when no item has the
		// type.
		int ret = -1;
		if (infoId >= dataList.size())
		{
			return ret;
		}
		SleepInfo info = dataList.get(infoId);
		for (int i = 0; info.items != null && i < info.items.size(); ++i)
		{
			if (info.items.get(i).type == type)
			{
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * 取得指定索引的数据中指定类型的总时长
	 */
	private long getTickForMatchDayType(int infoId, int type)
	{
		long tick = 0l;
		if (infoId >= dataList.size())
		{
			return tick;
		}
		SleepInfo info = dataList.get(infoId);
		for (int i = 0; info.items != null && i < info.items.size(); ++i)
		{
			if (info.items.get(i).type == type)
			{
				tick += info.items.get(i).endTick - info.items.get(i).startTick;
			}
		}
		return tick;
	}

	/**
	 * Sums item durations of one type across all the given sessions. A null list, or sessions
	 * whose items are null, contribute 0.
	 */
	private long getTickForMatchDayType(List<SleepInfo> list, int type)
	{
		long tick = 0l;

		for (int k = 0; list != null && k < list.size(); ++k)
		{
			for (int i = 0; list.get(k).items != null && i < list.get(k).items.size(); ++i)
			{
				if (list.get(k).items.get(i).type == type)
				{
					tick += list.get(k).items.get(i).endTick - list.get(k).items.get(i).startTick;
				}
			}
		}

		return tick;
	}

	/**
	 * Tries sizes from titleMinSize upward to 32 and returns one below the first size at which
	 * titleStr reaches barWidth. If no size reaches it, returns 32. For example, if a label is
	 * already too wide at the starting size 10, the result is 9.
	 */
	private float getTitleSize(int titleMinSize, String titleStr, float barWidth)
	{
		float maxWidth = barWidth;
		float curTitleSize = FONT_SIZE_UNIT;

		for (int i = titleMinSize; i <= curTitleSize; i++)
		{
			textPaint.setTextSize(i);
			float curTW = textPaint.measureText(titleStr);

			if (curTW >= maxWidth)
			{
				return i - 1;
			}
		}
		if (curTitleSize <= 0)
		{
			curTitleSize = titleMinSize;
		}
		return curTitleSize;
	}

	/**
	 * Seconds are turned into milliseconds and formatted as a local calendar date in the default
	 * time zone. The result is the key that drawData and the lookup helpers match on.
	 */
	private String getTime(long tick)
	{
		Date d = new Date(tick * 1000);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String a = format.format(gc.getTime());
		return a;
	}

	/**
	 * Eleven Y labels, 0 to 9 then "+", which setValueY turns into 90. Seven X labels for the days
	 * of the week, starting on Sunday.
	 */
	private void initDefaultXY()
	{
		titleYs = new ArrayList<String>();
		titleYs.add("0");
		titleYs.add("1");
		titleYs.add("2");
		titleYs.add("3");
		titleYs.add("4");
		titleYs.add("5");
		titleYs.add("6");
		titleYs.add("7");
		titleYs.add("8");
		titleYs.add("9");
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

	public void setShowYTitle(boolean isShowYTitle)
	{
		this.isShowYTitle = isShowYTitle;
	}

	/**
	 * List the labels from bottom to top with ascending values, and supply at least two, or onDraw
	 * replaces them with the defaults.
	 */
	public void setTitleYs(List<String> titleYs)
	{
		this.titleYs = titleYs;
	}

	public void setColorY(int colorY)
	{
		this.colorY = colorY;
	}

	public void setShowXTitle(boolean isShowXTitle)
	{
		this.isShowXTitle = isShowXTitle;
	}

	/**
	 * Its size sets the column count. factFlagXs must hold a date for each entry.
	 */
	public void setTitleXs(List<String> titleXs)
	{
		this.titleXs = titleXs;
	}

	public void setColorX(int colorX)
	{
		this.colorX = colorX;
	}

	public void setDataList(List<SleepInfo> dataList)
	{
		this.dataList = dataList;
	}

	public void setAlphaY(int alphaY)
	{
		this.alphaY = alphaY;
	}

	public void setAlphaX(int alphaX)
	{
		this.alphaX = alphaX;
	}

	public void setLineColor(int lineColor)
	{
		this.lineColor = lineColor;
	}

	public int getDotColor() {
		return dotColor;
	}

	/**
	 * Applied to dotLinePaint immediately. By contrast, setLineColor and setLineAlpha take effect
	 * when drawX next reads the fields.
	 */
	public void setDotColor(int dotColor)
	{
		this.dotColor = dotColor;
		dotLinePaint.setColor(dotColor);
		dotLinePaint.setAlpha(dotAlpha);
	}

	public int getLineAlpha() {
		return lineAlpha;
	}

	public void setLineAlpha(int lineAlpha)
	{
		this.lineAlpha = lineAlpha;
	}

	public void setDotAlpha(int dotAlpha)
	{
		this.dotAlpha = dotAlpha;
		dotLinePaint.setAlpha(dotAlpha);
	}

	public void setLineX(boolean isLineX)
	{
		this.isLineX = isLineX;
	}

	public void setLineY(boolean isLineY)
	{
		this.isLineY = isLineY;
	}

	public void setFactFlagXs(List<String> factFlagXs)
	{
		this.factFlagXs = factFlagXs;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setUnitY1(String unitY1)
	{
		this.unitY1 = unitY1;
	}

	public void setUnitY2(String unitY2)
	{
		this.unitY2 = unitY2;
	}

	public void setBgColor(int bgColor)
	{
		this.bgColor = bgColor;
	}

	public void setBgAlpha(int bgAlpha)
	{
		this.bgAlpha = bgAlpha;
	}

	public void setAverageDuration(int averageDuration) {
		this.averageDuration = averageDuration;
	}

	public void setAveragePeriod(int averagePeriod)
	{
		this.averagePeriod = averagePeriod;
	}

	public void setDeepsleep(int deepsleep)
	{
		this.deepsleep = deepsleep;
	}

	public void setShallow(int shallow)
	{
		this.shallow = shallow;
	}

	public void setAsleep(int asleep)
	{
		this.asleep = asleep;
	}

	public void setSleepcount(int sleepcount)
	{
		this.sleepcount = sleepcount;
	}

	/**
	 * While enabled, every event is consumed. DOWN is accepted so that the matching UP arrives. On
	 * UP the three icons are tested in order (deep, shallow, REM), each against a fixed ±70 px box
	 * around its stored center that is not scaled to the view size, and the first hit wins.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = true;
		if (!isEnabled())
		{
			return false;
		}
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		{
			return result;
		}
		case MotionEvent.ACTION_UP:
		{
			float clickY = event.getY();
			float clickX = event.getX();

			if (clickY >= hintDeepY - 70 && clickY <= hintDeepY + 70 && clickX >= hintDeepX - 70
					&& clickX <= hintDeepX + 70)
			{
				if (onExplanationListener != null)
				{
					onExplanationListener.showDeepExplanation();
				}
				break;
			} else if (clickY >= hintShallowY - 70 && clickY <= hintShallowY + 70 && clickX >= hintShallowX - 70
					&& clickX <= hintShallowX + 70)
			{
				if (onExplanationListener != null)
				{
					onExplanationListener.showShallowExplanation();
				}
				break;
			} else if (clickY >= hintInSleepY - 70 && clickY <= hintInSleepY + 70 && clickX >= hintInSleepX - 70
					&& clickX <= hintInSleepX + 70)
			{
				if (onExplanationListener != null)
				{
					onExplanationListener.showRemExplanation();
				}
				break;
			}

			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
		{
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN:
		{
			break;
		}
		}

		return result;
	}

	public int getRem() {
		return rem;
	}

	/**
	 * Seconds. drawButtonBar shows the value as whole minutes.
	 */
	public void setRem(int rem) {
		this.rem = rem;
	}
}
