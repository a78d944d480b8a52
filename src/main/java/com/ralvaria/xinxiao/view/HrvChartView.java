/*
 * Draws a tall HRV report onto one Android canvas: a header with two large readings, a stack of
 * trend line charts built from SingleRpt_HrvModel series with colour bands taken from JSON alarm
 * thresholds, and two horizontal risk bars that mark the current DC and SDNN values. onDraw resets
 * the layout heights and then calls each drawing step in turn. The steps share the field
 * topAreaHeight as a y cursor that each chart moves down, so the call order fixes the vertical
 * order on screen. Drawing a chart grid also leaves per-chart state in fields: the grid top and
 * bottom, the cell size, and band rectangles written into the AlarmInfo items. The y mapping and
 * the line clipping read that state right after, so they must follow the grid step for the same
 * chart. Data, thresholds and header values come in through public setters; onTouchEvent hit-tests
 * the icon centres and point positions recorded during the last draw, calls the registered
 * listeners and invalidates so a tapped point gets a value bubble.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.AlarmInfo;
import com.ralvaria.xinxiao.comm.Alarms;
import com.ralvaria.xinxiao.comm.Clipping;
import com.ralvaria.xinxiao.comm.Line2D;
import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.comm.LineDataInfoHrv;
import com.ralvaria.xinxiao.comm.OnScrollListener;
import com.ralvaria.xinxiao.comm.Rectangle2D;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_HrvModel;
import com.ralvaria.xinxiao.util.LocalShareInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HrvChartView extends View {

	/**
	 * Stores the context before init because init and the drawing code read resources, display
	 * metrics and LocalShareInfo strings through it.
	 */
	public HrvChartView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * The two-argument constructor further down delegates here with defStyle 0, so every inflated
	 * instance also runs init.
	 */
	public HrvChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Reference width for horizontal sizes, which are written as constant * mWidth / BASE_WIDTH;
	 * at mWidth 1080 a 60 margin stays 60, at 720 it becomes 40.
	 */
	protected static final float BASE_WIDTH = 1080.0f;
	protected static final float INTR_NOR_HEIGHT = 0.0f;

	protected static final float INTR_EXP_HEIGHT = 835.0f;
	/**
	 * Header height in the 12000-unit design space; with the fixed mHeight of 4300, topAreaHeight
	 * starts at 744 * 4300 / 12000 = 266.6 px.
	 */
	protected static final float HEAD_HEIGHT = 744.0f;
	/**
	 * Height budget of one trend chart; 1300 * 4300 / 12000 gives chartAreaHeight of about 465.8
	 * px, and most chart sizes below are fractions of that.
	 */
	protected static final float CHART_HEIGHT = 1300.0f;
	protected static final float BTN_HEIGHT = 1300.0f;

	/**
	 * Both base heights are 12000, so every ratio that picks between them by isExp gives the same
	 * result in either state.
	 */
	protected static final float NORMAL_BASE_HEIGHT = 12000.0f;
	protected static final float EXP_BASE_HEIGHT = 12000.0f;

	/**
	 * Area codes read by the dot-only path of drawscrollline to pick a stroke colour: 3 and 4 red,
	 * 1 and 2 yellow, anything else white.
	 */
	protected static final int NORMAL_AREA = 0;
	protected static final int ALERT_AREA_UL = 1;
	protected static final int ALERT_AREA_DL = 2;
	protected static final int FATEL_AREA_UL = 3;
	protected static final int FATEL_AREA_DL = 4;

	protected static final float INTRO_CELL_W1 = 246f;
	protected static final float INTRO_CELL_W2 = 280f;
	protected static final float INTRO_CELL_W3 = 438f;
	protected static final float INTRO_CELL_HEIGHT = 98f;
	protected static final float INTRO_TEXT_MARGIN = 50f;
	protected static final float INTRO_LINE_MARGIN = 44f;
	protected static final float INTRO_MARGIN = 70f;

	/**
	 * Distance, in design units, from the right edge at which the right-hand header label ends.
	 */
	protected static final float RIGHT_TEXT_MARGIN = 200f;

	protected static final float BTN_MARGIN_H1 = 44f;
	/**
	 * Point marker decoded in init; only its height is used, to lift value bubbles clear of the
	 * point in drawTitle and drawTrip.
	 */
	protected Bitmap mBitmap;

	protected static final float BTN_MARGIN_H2 = 50f;
	protected static final float BTN_MARGIN = 58f;
	/**
	 * Reference button size for bottom-bar fonts: label size is FONT_SIZE_H1 * btnWidth / 258 and
	 * the number block BTN_FONT_ALLSIZE * btnWidth / 258.
	 */
	protected static final float BTN_BASE_HEIGTH = 258f;
	protected static final float TRIP_MARGIN_H1 = 42f;
	protected static final float TRIP_MARGIN_H2 = 14f;
	protected static final float BTN_DIV = 94f;
	protected static final float CHART_MARGINL = 86f;
	protected static final float CHART_MARGINR = 10f;
	/**
	 * Left x of every chart grid in design units; with CHART_MARGINR the plot width is mWidth -
	 * 114 * mWidth / 1080, which is 966 px at a width of 1080.
	 */
	protected static final float CHART_X_MARGIN = 104f;
	protected static final float CHART_MT_H1 = 40f;
	protected static final float CHART_MT_H2 = 48f;
	/**
	 * Band under each grid for date labels; FONT_SIZE_UNIT * divH / CHART_BUT_H reduces to 60 *
	 * chartAreaHeight / 1300, about 21.5 px at the usual height.
	 */
	protected static final float CHART_BUT_H = 192f;

	protected static final float CHART_HEAR_H = 132f;
	protected static final float CHART_HEAR_MARGIN = 66f;

	protected static final float CHART_X_RIGHT_DS = 204f;
	protected static final float CHART_Y_TXT_POS = 90f;
	protected static final float CHART2_MARGTOP = 100F;
	/**
	 * Half-size of the square tap target around the max and min points, in raw pixels.
	 */
	protected static final float ALERT_POINT_MARGIN = 32f;

	/**
	 * Total font budget of the header; the large number size is this scaled budget minus the small
	 * label size.
	 */
	protected static final float HEAD_FONT_ALLSIZE = 428f;
	protected static final float BTN_FONT_ALLSIZE = 140f;
	protected static final float FONT_SIZE_H1 = 40f;
	protected static final float MARGIN_H1 = 54f;
	protected static final float FONT_SIZE_H2 = 188f;
	protected static final float MARGIN_H2 = 49f;
	protected static final float FONT_SIZE_UNIT = 60F;
	protected static final float MIN_FONT_SIZE_H1 = 40f;
	protected static final float MIN_FONT_SIZE_UNIT = 20f;
	protected static final float TREND_WIDTH = 2f;
	protected static final float TEXT_MARGIN = 60f;
	/**
	 * Threshold sets parsed by the setAlarms methods, each with red, gree and yellow lists of
	 * min/max ranges. A null set means white colouring in getItemColor and no bands in
	 * drawChartBG.
	 */
	protected Alarms amsTP = null;
	protected Alarms amsLFHF = null;

	protected Alarms amsdc = null;
	protected Alarms amsSDNN = null;

	protected Alarms amsLF = null;
	protected Alarms amsHF = null;

	// canvas area
	protected float topAreaHeight;
	/**
	 * topAreaHeight above is a moving y cursor rather than a fixed height. Each drawing step reads
	 * it as its top and leaves it at the bottom of what it drew.
	 */
	protected float chartAreaHeight;
	protected float intrAreaHeight;
	protected float btnAreaHeight;
	protected float lineChartHeight;

	/**
	 * One model per trend chart; drawChart skips a model that is null or has no series.
	 */
	protected SingleRpt_HrvModel mSingleRpt_HrvModel;
	protected SingleRpt_HrvModel mSingleRpt_HrvModelLFHF;
	protected SingleRpt_HrvModel mSingleRpt_HrvModelDS;
	protected SingleRpt_HrvModel mSingleRpt_HrvModelAvg;
	protected SingleRpt_HrvModel mSingleRpt_HrvModelSDNN;

	/**
	 * The Endocrine and Vlf models, when present, add chart types 6 and 7 and make onMeasure
	 * report a taller view.
	 */
	protected SingleRpt_HrvModel mSingleRpt_HrvModelEndocrine;

	protected SingleRpt_HrvModel mSingleRpt_HrvModelVlf;

	/**
	 * Filled in onLayout; every proportional size depends on them, so shapes drawn before the
	 * first layout pass have zero size.
	 */
	protected int mWidth = 0;
	protected int mHeight = 0;

	/**
	 * Shared paints reused by every drawing method. Each caller sets colour, alpha, size or path
	 * effect before use, because whatever the previous method left, such as dotPaint's dash
	 * effect, carries over.
	 */
	protected Paint linePaint = new Paint();
	protected Paint dotPaint = new Paint();
	protected Paint textPaint = new Paint();
	protected Paint endLinePaint = new Paint();
	protected Paint bgPaint = new Paint();
	protected Paint bitmapPaint = new Paint();
	/**
	 * ARGB colour constants; bgColor fills the alarm bands and redColor, yellowColor and
	 * whiteColor colour lines, dots and values.
	 */
	protected int whiteColor = 0xffffffff;
	protected int redColor = 0xfff26b7f;
	protected int yellowColor = 0xfff6ff65;
	protected int bgColor = 0xff61c2ff;
	protected int endLColor = 0xffe9eef1;
	protected int viewBgColor = 0xff003567;
	protected int tripColor = 0xff272f53;
	protected int green = Color.parseColor("#31a1e1");

	/**
	 * Alpha levels out of 255: 153 is 60 percent, 76 is about 30 percent and 127 about 50 percent.
	 */
	protected int alpha_f = 255;
	protected int alpha_60 = 153;
	protected int alpha_30 = 76;
	protected int alpha_50 = 127;

	/**
	 * Toggled by a tap within 70 px of arrowY; the new state goes to the ExpandListener.
	 */
	protected boolean isExp = false;
	protected boolean isNight = false;
	/**
	 * -1 means no arrow row, and the touch handler only tests arrowY when it differs from -1.
	 */
	protected float arrowX = -1f;
	protected float arrowY = -1f;
	protected boolean isShowTrip = false;
	protected boolean isShowAvgTrip = false;
	protected boolean isHintFast = false;
	protected boolean isHintSlow = false;
	protected boolean isHintOver = false;
	protected boolean isHintLow = false;

	protected boolean isHintDay = false;
	protected boolean isHintLongDay = false;
	protected boolean isHintSDNN = false;

	/**
	 * Centres of the info icons in the bottom bar, recorded while drawing and hit-tested in
	 * onTouchEvent within 70 px each way.
	 */
	protected float hintFastX;
	protected float hintFastY;
	protected float hintSlowX;
	protected float hintSlowY;
	protected float hintOverX;
	protected float hintOverY;
	protected float hintLowX;
	protected float hintLowY;
	protected float hintDayX;
	protected float hintDayY;
	protected float hintDayLongX;
	protected float hintDayLongY;
	protected float hintSDNNX;
	protected float hintSDNNY;

	/**
	 * Centres of the two header info icons, recorded in drawHeadBar.
	 */
	protected float baseTripX;
	protected float baseTripY;
	protected float avgTripX;
	protected float avgTripY;
	/**
	 * Horizontal zoom factor; it multiplies cellWidth and every point's x offset, and values above
	 * 1 turn on the view-region filter and pan handling.
	 */
	protected float scaleRate = 1f;
	protected double scaleLenStart = 0;
	protected float scaleRateBase = 0;
	protected float scaleRatePre = 0;
	/**
	 * Horizontal pan in pixels, added to every point x in getCurrentX and used by
	 * getCurrentTickOfX to find the left-edge time.
	 */
	protected float moveLen = 0;
	/**
	 * -1 means no drag in progress; touch handling resets it on down and up inside the chart.
	 */
	protected float preMovePos = -1f;

	/**
	 * Max and min point positions for drawTrip; -1 means no point, and taps within
	 * ALERT_POINT_MARGIN toggle the matching show flag.
	 */
	protected float maxPointX = -1f;
	protected float maxPointY = -1f;
	protected int maxPointScore = 0;
	protected boolean isShowMaxPoint = false;

	protected float minPointX = -1f;
	protected float minPointY = -1f;
	protected int minPointScore = 0;
	protected boolean isShowMinPoint = false;

	/**
	 * Last single-finger tap position; drawscrollline gives a value bubble to the point lying
	 * within getPointOffset of it.
	 */
	protected float clickX2 = 0f;
	protected float evenX = 0f;
	protected float evenY = 0f;

	/**
	 * Time range in seconds, since getTime multiplies by 1000 for Date; used by the zoom helpers
	 * getCurrentTickOfX and getAvgPointWidth.
	 */
	protected long startTick;
	protected long endTick;

	protected List<LineDataInfo> lfDataList = null;
	/**
	 * Top and bottom of the most recently drawn grid, set by drawChartBG. getCurrentY maps values
	 * between them, and touch handling tests drags against them.
	 */
	protected float startLineY = 0f;
	protected float endLineY = 0f;

	/**
	 * Grid spacing of the last drawChartBG call; getCurrentY uses cellHeight as the pixel height
	 * of one value step.
	 */
	protected float cellWidth;
	protected float cellHeight;
	protected float minValue;
	protected float maxValue;
	protected int[] vauleUnitYsLFHF;

	protected int heartIndex = 0;
	protected int avgheart = 0;
	protected float DsValue = 0;

	/**
	 * Stored clamped to 180 and rounded to one decimal by setDsSDNN.
	 */
	private float sdnn = 0;
	protected long LF;
	protected long HF;
	protected float LF_HF;

	protected int lfStartIndex = 0;
	protected int lfEndIndex = 0;

	protected int minPauseT = 0;
	protected String remark = null;
	protected int lfhfStartIndex = 0;
	protected int lfhfEndIndex = 0;
	protected List<LineDataInfo> lfHfDataList = null;
	protected List<String> titleYsLFHF = null;
	protected float startLineYLFHF = 0f;
	protected float endLineYLFHF = 0f;

	float minNormalYLFHF = 0;
	float minAlertYLFHF = 0;
	float maxNormalYLFHF = 0;
	float maxAlertYLFHF = 0;

	private int minWarnVLFHF = 1980;
	private int minNormalVLFHF = 5940;
	private int maxWarnVLFHF = 19800;
	private int maxNormalVLFHF = 11880;

	/**
	 * Tap tolerance for chart points in design units; getPointOffset scales it, so 56 becomes 56 *
	 * 4300 / 12000, about 20.1 px.
	 */
	private float point_click_offset = 56f;

	private int showTitlePoint;
	private ExpandListener onListener = null;
	private OnScrollListener scrollListener = null;
	private ExplanationListener onExplanationListener = null;
	protected Context context;

	/**
	 * Returning true keeps a date under every group. An override returning false blanks the labels
	 * of interior groups, while the first and last keep theirs.
	 */
	protected boolean getIsShowCenterXData() {
		return true;
	}

	/**
	 * Called with the new isExp after the touch handler flips it.
	 */
	public interface ExpandListener {
		/**
		 * 
		 * @param isExpanded
		 *            true展开，false收缩
		 */
		void expandChanged(boolean isExpanded);
	}

	/**
	 * Callbacks fired from onTouchEvent when a tap lands near one of the recorded icon centres.
	 */
	public interface ExplanationListener {
		void showBaseExplanation();

		void showAvgExplanation();

		void showCurNightExplanation();

		void showNightLongExplanation();

		void showCurDayExplanation();

		void showFastExplanation();

		void showSlowExplanation();

		void showOverExplanation();

		void showDownExplanation();

		void showDayExplanation();

		void showDayLongExplanation();

	}

	/**
	 * Each add method holds a single listener, so a later call replaces the earlier one.
	 */
	public void addExpandListener(ExpandListener listener) {
		this.onListener = listener;
	}

	/**
	 * Receives onScroll(false) while a drag moves inside the last chart's vertical range with
	 * scaleRate above 1, and onScroll(true) for other drags.
	 */
	public void AddScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	public void addExplanationListener(ExplanationListener listener) {
		this.onExplanationListener = listener;
	}

	public HrvChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Sets anti-aliased fill on all shared paints and decodes the marker and bubble frames once,
	 * so drawing does not decode them on each frame.
	 */
	private void init() {
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL);

		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);

		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);

		endLinePaint.setAntiAlias(true);
		endLinePaint.setStyle(Paint.Style.FILL);

		bgPaint.setAntiAlias(true);
		bgPaint.setStyle(Paint.Style.FILL);

		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setStyle(Paint.Style.FILL);
		bitmapPaint.setAlpha(alpha_f);

		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chart_point1);

		alertMaxBit = BitmapFactory.decodeResource(getResources(), R.drawable.frame2);
		alertMinBit = BitmapFactory.decodeResource(getResources(), R.drawable.frame1);
	}

	/**
	 * Reports a fixed height chosen by which optional models are set: 3700 with neither, 4300 with
	 * one, 4900 with both. The setters do not request layout, so a model set later changes the
	 * height only on the next measure pass.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mSingleRpt_HrvModelEndocrine == null && mSingleRpt_HrvModelVlf == null) {
			setMeasuredDimension(widthMeasureSpec, (int) 3700);
		} else if (mSingleRpt_HrvModelEndocrine != null && mSingleRpt_HrvModelVlf == null) {

			setMeasuredDimension(widthMeasureSpec, (int) 4300);

		} else if (mSingleRpt_HrvModelEndocrine == null && mSingleRpt_HrvModelVlf != null) {
			setMeasuredDimension(widthMeasureSpec, (int) 4300);
		} else {
			setMeasuredDimension(widthMeasureSpec, (int) 4900);
		}
	}

	/**
	 * mHeight is pinned to 4300 whatever height the view got, so every height ratio below is
	 * computed from 4300.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		mWidth = getWidth();
		mHeight = getHeight();
		mHeight = 4300;
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * The scale and translate applied by screenAdaptation inside drawHeadBar stay on the canvas
	 * for everything drawn after the header. Call order matters because each step starts where the
	 * previous one left topAreaHeight.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Clears the previous frame's grid bottom before any chart sets it again.
		endLineY = 0 * mHeight / EXP_BASE_HEIGHT;
		// setChartAreaHeight and setChartArea1Height both write chartAreaHeight; the second one,
		// based on mHeight, wins, and with mHeight fixed at 4300 both give the same value.
		setTopAreaHeight();
		setChartAreaHeight();
		setChartArea1Height();
		setIntrAreaHeight();
		setBtnAreaHeight();
		setlineChartHeight();

		drawHeadBar(canvas);
		// The typeid picks the chart title key in drawChartBG: 1 TP, 2 average (no bands), 3
		// LF/HF, 4 DC, 5 SDNN, 6 and 7 the optional charts.
		drawChart(canvas, this.mSingleRpt_HrvModel, 1, amsTP);
		drawChart(canvas, this.mSingleRpt_HrvModelLFHF, 3, amsLFHF);
		drawChart(canvas, this.mSingleRpt_HrvModelSDNN, 5, amsSDNN);

		drawChart(canvas, this.mSingleRpt_HrvModelDS, 4, amsdc);
		drawChart(canvas, this.mSingleRpt_HrvModelAvg, 2, null);

		drawChart(canvas, this.mSingleRpt_HrvModelEndocrine, 6, null);
		drawChart(canvas, this.mSingleRpt_HrvModelVlf, 7, null);

		// Tick values for the DC bar: the four band edges when amsdc forms a clean chain,
		// otherwise 0, 2.5, 4.5 and 10.
		ArrayList<Float> showArray = getArrayByAlarms(amsdc);
		if (showArray == null || showArray.size() != 4) {
			if (showArray == null) {
				showArray = new ArrayList<Float>();
			} else {
				showArray.clear();
			}
			showArray.add(0f);
			showArray.add(2.5f);
			showArray.add(4.5f);
			showArray.add(10f);
		}

		// With the bar stepping 0.1 per split, 100 splits cover 0 to 10.0 for DC, and 1800 splits
		// further down cover 0 to 180 for SDNN.
		int splitCount = 100;
		String drawTitle = LocalShareInfo.getHintInfo(context, "CFG_HRV_TP_CHART5_TABLE_TITLE");

		// The bar reads the first red, yellow and gree items of the passed alarms, so amsdc must
		// have been set with all three lists non-empty before the first draw.
		drawChart(canvas, mSingleRpt_HrvModelDS, showArray, drawTitle, splitCount, getDsValue(), amsdc);

		showArray = getArrayByAlarms(amsSDNN);
		if (showArray == null || showArray.size() != 4) {
			if (showArray == null) {
				showArray = new ArrayList<Float>();
			} else {
				showArray.clear();
			}
			showArray.add(0f);
			showArray.add(50f);
			showArray.add(100f);
			showArray.add(180f);
		}

		splitCount = 1800;
		drawTitle = LocalShareInfo.getHintInfo(context, "CFG_HRV_TP_CHART6_TABLE_TITLE");
		drawChart(canvas, mSingleRpt_HrvModelSDNN, showArray, drawTitle, splitCount, AppendSdnn(), amsSDNN);
	}

	/**
	 * Adds sdnnAppend to the stored SDNN and caps the sum at 180; with the offset at 0 this
	 * returns the stored value, which setDsSDNN has already capped.
	 */
	private float AppendSdnn() {
		float v = getSDNN() + sdnnAppend;
		if (v > 180.0f) {
			v = 180.0f;
		}

		return v;
	}

	/**
	 * Offset added to SDNN chart scores before drawing and subtracted again afterwards, and added
	 * to the shown SDNN value.
	 */
	public static final float sdnnAppend = 0;

	/**
	 * Narrows drawing horizontally by xdpi bucket: (280,330] scales 0.90 and shifts 5 percent of
	 * width, (140,200] scales 0.90 and shifts 7 percent, (220,270] scales 0.96 and shifts 3
	 * percent. Other densities are left untouched.
	 */
	private void screenAdaptation(Canvas canvas) {
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		float sx = d.xdpi;
		Log.d("HrvChartView", "screenAdaptation:xdpi=" + d.xdpi + ",density" + d.density);
		// The translate comes after the scale, so it is in scaled units: at xdpi 300 and width
		// 1080 the shift of 54 lands at 48.6 screen px.
		if (sx > 280 && sx <= 330) {
			canvas.scale(0.90f, 1);
			float tranWidth = d.widthPixels * 0.1f / 2;
			Log.d("HrvChartView", "screenAdaptation:tranWidth=" + tranWidth);
			canvas.translate(tranWidth, 0);
		} else if (sx > 140 && sx <= 200) {
			canvas.scale(0.90f, 1);
			float tranWidth = d.widthPixels * 0.14f / 2;

			Log.d("HrvChartView", "screenAdaptation:tranWidth=" + tranWidth);
			canvas.translate(tranWidth, 0);
		} else if (sx > 220 && sx <= 270) {
			canvas.scale(0.96f, 1);
			float tranWidth = d.widthPixels * 0.06f / 2;
			Log.d("HrvChartView", "screenAdaptation:tranWidth=" + tranWidth);
			canvas.translate(tranWidth, 0);
		}

	}

	/**
	 * Converts a three-band alarm set into bar tick values, but only when each colour has exactly
	 * one range and they chain red.max == yellow.min and yellow.max == gree.min. Red 0-2.5, yellow
	 * 2.5-4.5 and green 4.5-10 give [0, 2.5, 4.5, 10]; any other shape, such as the LF/HF default
	 * with two red ranges, returns null.
	 */
	private ArrayList<Float> getArrayByAlarms(Alarms alarms) {
		ArrayList<Float> floatAlarms = null;

		if (alarms == null || alarms.gree == null || alarms.gree.size() != 1 || alarms.yellow == null || alarms.yellow.size() != 1 || alarms.red == null || alarms.red.size() != 1 || alarms.red.get(0) == null || alarms.yellow.get(0) == null || alarms.gree.get(0) == null || alarms.red.get(0).max != alarms.yellow.get(0).min || alarms.yellow.get(0).max != alarms.gree.get(0).min) {
			return floatAlarms;
		}
		floatAlarms = new ArrayList<Float>();
		floatAlarms.add(alarms.red.get(0).min);
		floatAlarms.add(alarms.yellow.get(0).min);
		floatAlarms.add(alarms.gree.get(0).min);
		floatAlarms.add(alarms.gree.get(0).max);
		return floatAlarms;
	}

	/**
	 * Resets the y cursor to the header height at the start of each draw; both branches give 744 *
	 * 4300 / 12000 = 266.6 px.
	 */
	private void setTopAreaHeight() {
		if (!isExp) {
			topAreaHeight = HEAD_HEIGHT * mHeight / NORMAL_BASE_HEIGHT;

		} else {
			topAreaHeight = HEAD_HEIGHT * mHeight / NORMAL_BASE_HEIGHT;

		}
	}

	/**
	 * Tap tolerance for chart points in pixels: 56 * 4300 / 12000 is about 20.1 px each way.
	 */
	private float getPointOffset() {
		if (!isExp) {
			return 1 * point_click_offset * mHeight / NORMAL_BASE_HEIGHT;
		}
		return 1 * point_click_offset * mHeight / EXP_BASE_HEIGHT;
	}

	/**
	 * Uses a literal 4300 rather than mHeight, and setChartArea1Height overwrites the result
	 * straight after.
	 */
	private void setChartAreaHeight() {
		int hight = 4300;

		if (!isExp) {
			chartAreaHeight = hight * CHART_HEIGHT / NORMAL_BASE_HEIGHT;
		} else {
			chartAreaHeight = hight * CHART_HEIGHT / EXP_BASE_HEIGHT;
		}
	}

	/**
	 * Final chartAreaHeight for the frame: 1300 * mHeight / 12000, about 465.8 px.
	 */
	private void setChartArea1Height() {

		if (!isExp) {
			chartAreaHeight = mHeight * CHART_HEIGHT / NORMAL_BASE_HEIGHT;
		} else {
			chartAreaHeight = mHeight * CHART_HEIGHT / EXP_BASE_HEIGHT;
		}
	}

	/**
	 * The intro area is 0 when collapsed and 835 * 4300 / 12000 = 299.2 px when expanded.
	 */
	private void setIntrAreaHeight() {
		if (!isExp) {
			intrAreaHeight = 0 * mHeight / NORMAL_BASE_HEIGHT;
		} else {
			intrAreaHeight = INTR_EXP_HEIGHT * mHeight / EXP_BASE_HEIGHT;
		}
	}

	/**
	 * The bottom bar gets the same height as one chart, about 465.8 px, in either state.
	 */
	private void setBtnAreaHeight() {
		if (!isExp) {
			btnAreaHeight = mHeight * CHART_HEIGHT / NORMAL_BASE_HEIGHT;
		} else {
			btnAreaHeight = mHeight * CHART_HEIGHT / NORMAL_BASE_HEIGHT;
		}
	}

	/**
	 * 400 * 4300 / 12000 gives about 143.3 px in either state.
	 */
	private void setlineChartHeight() {

		if (!isExp) {
			lineChartHeight = (mHeight) * 400 / NORMAL_BASE_HEIGHT;
		} else {
			lineChartHeight = (mHeight) * 400 / NORMAL_BASE_HEIGHT;
		}
	}

	/**
	 * Paints the translucent header band at full width before screenAdaptation, then draws the
	 * titles, info icons, the coloured heartIndex and the white avgheart with its unit label.
	 */
	private void drawHeadBar(Canvas canvas) {
		float barH = topAreaHeight;
		bgPaint.setColor(viewBgColor);
		bgPaint.setAlpha(alpha_30);

		RectF oval = new RectF();
		oval.left = 0;
		oval.top = 0;
		oval.right = mWidth;
		oval.bottom = topAreaHeight;
		canvas.drawRect(oval, bgPaint);
		// Applied after the header band so the band spans the full width while all later drawing
		// is narrowed.
		screenAdaptation(canvas);

		// Total font budget, about 153.4 px for a 266.6 px header.
		float fontH = HEAD_FONT_ALLSIZE * barH / HEAD_HEIGHT;

		// The label size 40 * 266.6 / 744 = 14.3 is raised to the 40 px minimum, and on screens
		// with density under 2 it is scaled down again, to 30 at density 1.5.
		float t1H = FONT_SIZE_H1 * barH / HEAD_HEIGHT;
		if (t1H < MIN_FONT_SIZE_H1) {
			t1H = MIN_FONT_SIZE_H1;
		}
		float density = context.getResources().getDisplayMetrics().density;
		if (density < 2) {
			t1H = t1H * density / 2;
		}

		// The large number takes the rest of the budget, about 113.4 px at density 2 or above, and
		// is scaled by density/2 again on low-density screens.
		float t2H = fontH - t1H;
		if (density < 2) {
			t2H = t2H * density / 2;
		}
		// Unit text size is the number size * 60 / 188, but never under 20 px.
		float t2H_l = t2H * FONT_SIZE_UNIT / FONT_SIZE_H2;
		if (t2H_l < MIN_FONT_SIZE_UNIT) {
			t2H_l = MIN_FONT_SIZE_UNIT;
		}

		// Top of the first header row, 54 / 744 of the header height.
		float startY_t1 = MARGIN_H1 * barH / HEAD_HEIGHT;

		textPaint.setColor(whiteColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(t1H);
		Paint.FontMetrics fm = textPaint.getFontMetrics();

		float leftX_t1 = TEXT_MARGIN * mWidth / BASE_WIDTH;

		String title = "";
		float hintStartX = -1;
		title = LocalShareInfo.getHintInfo(context, "CFG_HRV_TP_CHART7_TABLE_TITLE");
		float textCenterX = leftX_t1;
		float avgHeartW = textPaint.measureText(title);

		// Baseline offset that centres the text vertically using the font's ascent and descent;
		// the extra half size moves it down by half a line.
		float textCenterY = t1H - fm.descent + ((fm.descent - fm.ascent) / 2) + (float) t1H / 2;
		float top1CenterY = textCenterY;
		canvas.drawText(title, textCenterX, startY_t1 + textCenterY, textPaint);

		// The warning icon is decoded and scaled to a t1H square on every draw and placed 10 px
		// after the title.
		Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_warning);
		bitMap = Bitmap.createScaledBitmap(bitMap, (int) t1H, (int) t1H, true);

		Paint bitPaint = new Paint();
		bitPaint.setAntiAlias(true);
		bitPaint.setStyle(Paint.Style.FILL);
		bitPaint.setAlpha(alpha_f);

		canvas.drawBitmap(bitMap, textCenterX + avgHeartW + 10, (float) textCenterY / 2 + startY_t1, bitPaint);

		// Centre of the left icon; a tap near it calls showCurNightExplanation.
		avgTripY = (float) t1H / 2 + startY_t1;
		avgTripX = textCenterX + avgHeartW + 10 + (float) t1H / 2;

		title = "平均心率";
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(t1H);

		float baseHeartW = textPaint.measureText(title);

		// Right-aligns the second label so it ends RIGHT_TEXT_MARGIN design units from the right
		// edge; its number is drawn from the same startRightX below.
		textCenterX = (mWidth - (RIGHT_TEXT_MARGIN) * mWidth / BASE_WIDTH) - baseHeartW;
		float startRightX = textCenterX;
		canvas.drawText(title, textCenterX, startY_t1 + top1CenterY, textPaint);

		canvas.drawBitmap(bitMap, textCenterX + baseHeartW + 10, (float) textCenterY / 2 + startY_t1, bitPaint);

		// Centre of the right icon, which includes textCenterY unlike the left one; a tap near it
		// calls showNightLongExplanation.
		baseTripY = startY_t1 + textCenterY + (float) t1H / 2;
		baseTripX = textCenterX + baseHeartW + 10 + (float) t1H / 2;
		// Second row starts below the label row plus a 49 / 744 share of the header height.
		float startY_t2 = startY_t1 + t1H + MARGIN_H2 * barH / HEAD_HEIGHT;

		Paint t2Paint = new Paint();
		t2Paint.setAntiAlias(true);
		t2Paint.setStyle(Paint.Style.FILL);
		t2Paint.setColor(whiteColor);
		t2Paint.setAlpha(alpha_f);
		t2Paint.setTextSize(t2H);
		Paint.FontMetrics t2fm = t2Paint.getFontMetrics();

		textPaint.setAlpha(alpha_60);
		textPaint.setTextSize(t2H_l);

		textCenterX = leftX_t1;

		// Values 1 to 9 are padded to two digits, so 7 shows as "07"; 0 and values of 10 and more
		// are shown as they are.
		int titleIndex = heartIndex;

		if (titleIndex > 0 && titleIndex < 10) {
			title = "0" + titleIndex;
		} else {
			title = String.valueOf(titleIndex);

		}

		// The reading is coloured by the TP thresholds through getItemColor, so it turns yellow or
		// red outside the green range.
		t2Paint.setColor(getItemColor(titleIndex, amsTP));
		textCenterX = leftX_t1;
		float textW_avgbreath = t2Paint.measureText(title);

		textCenterY = (t2H - t2fm.descent) + ((t2fm.descent - t2fm.ascent) / 2);
		// The large digits are lifted 10 px relative to the unit text that shares the row.
		canvas.drawText(title, textCenterX, startY_t2 + textCenterY - 10f, t2Paint);

		title = "";
		canvas.drawText(title, textCenterX + textW_avgbreath + 2f, startY_t2 + textCenterY, textPaint);

		t2Paint.setColor(whiteColor);
		// The right-hand reading is always white; it is not checked against any alarm set.
		int titleIndex2 = avgheart;

		if (titleIndex2 > 0 && titleIndex2 < 10) {
			title = "0" + titleIndex2;
		} else {
			title = String.valueOf(titleIndex2);

		}
		float textW_Right1 = t2Paint.measureText(title);

		canvas.drawText(title, startRightX, startY_t2 + textCenterY - 10f, t2Paint);
		// The unit label is drawn at three quarters of the label size, next to the number.
		title = "次/分钟";

		textPaint.setAlpha(alpha_60);
		textPaint.setTextSize(t1H / 4 * 3);
		canvas.drawText(title, startRightX + textW_Right1 + 2f, startY_t2 + textCenterY, textPaint);

		// no hint is ever assigned here, so the tooltip below is never drawn
		String hintTitle = null;
		bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.frame_bomb1);
		if (hintTitle != null) {
			float tripStartY1 = startY_t1 + t1H + MARGIN_H2 * barH / HEAD_HEIGHT / 3;
			float tripStartX = hintStartX;

			canvas.drawBitmap(bitMap, tripStartX, tripStartY1, bitPaint);

			float tripDialogW = bitMap.getWidth();
			float tripTextY = tripStartY1 + TRIP_MARGIN_H1 * barH / HEAD_HEIGHT;
			float tripLineH = TRIP_MARGIN_H2 * barH / HEAD_HEIGHT;
			int charNum = hintTitle.length();
			int lineCharNum = charNum / 3;
			if (charNum % 3 != 0) {
				lineCharNum++;
			}
			title = hintTitle.substring(0, lineCharNum);

			float tripSize = getTitleSize(1, title, tripDialogW - 16f);

			String tmpstr1 = hintTitle.substring(lineCharNum, lineCharNum * 2);

			float tmpSize = getTitleSize(1, tmpstr1, tripDialogW - 6f);

			if (tmpSize < tripSize) {
				tripSize = tmpSize;
			}

			String tmpstr2 = hintTitle.substring(lineCharNum * 2, charNum);
			tmpSize = getTitleSize(1, tmpstr2, tripDialogW - 6f);

			if (tmpSize < tripSize) {
				tripSize = tmpSize;
			}

			float oneTripH = (bitMap.getHeight() - TRIP_MARGIN_H2 * 3 * barH / HEAD_HEIGHT - TRIP_MARGIN_H1 * barH / HEAD_HEIGHT) / 3;
			if (tripSize > oneTripH) {
				tripSize = oneTripH;
			}
			Paint tripPaint = new Paint();
			tripPaint.setAntiAlias(true);
			tripPaint.setStyle(Paint.Style.FILL);
			tripPaint.setColor(tripColor);
			tripPaint.setAlpha(alpha_f);
			tripPaint.setTextSize(tripSize);
			t2fm = tripPaint.getFontMetrics();

			float tripTextW = tripPaint.measureText(title);
			float tmpTextW = tripPaint.measureText(tmpstr1);

			if (tmpTextW > tripTextW) {
				tripTextW = tmpTextW;
			}
			tmpTextW = tripPaint.measureText(tmpstr2);

			if (tmpTextW > tripTextW) {
				tripTextW = tmpTextW;
			}

			textCenterY = (tripSize / 2) - t2fm.descent + ((t2fm.descent - t2fm.ascent) / 2);

			canvas.drawText(title, tripStartX + (tripDialogW - tripTextW) / 2, tripTextY + textCenterY, tripPaint);

			title = hintTitle.substring(lineCharNum, lineCharNum * 2);
			tripTextY = tripTextY + tripSize + tripLineH;

			canvas.drawText(title, tripStartX + (tripDialogW - tripTextW) / 2, tripTextY + textCenterY, tripPaint);
			title = hintTitle.substring(lineCharNum * 2, charNum);
			tripTextY = tripTextY + tripSize + tripLineH;
			canvas.drawText(title, tripStartX + (tripDialogW - tripTextW) / 2, tripTextY + textCenterY, tripPaint);
		}

	}

	/**
	 * Picks a value's colour. A value in a green range [min, max) is white; for the SDNN and DC
	 * sets a value at or above a green max is also white. For the LF and HF sets anything not
	 * green is yellow; otherwise a yellow range gives yellow and everything else red. With the TP
	 * defaults, 3000 is white, 1000 yellow and 18000 red, since the yellow range stops just below
	 * 18000.
	 */
	private int getItemColor(float showValue, Alarms alarms) {
		if (alarms == null) {
			return whiteColor;
		}

		if (alarms.gree != null) {
			for (AlarmInfo item : alarms.gree) {
				if (showValue >= item.min && showValue < item.max) {
					return whiteColor;
				}
				// This compares object identity, so the rule applies only to the exact Alarms
				// objects held in amsSDNN and amsdc; with the SDNN defaults 180 counts as white.
				if ((alarms == amsSDNN || alarms == amsdc) && showValue >= item.max) {
					return whiteColor;
				}

			}

		}

		// The LF and HF sets stop here, so their red and yellow lists never affect the colour.
		if (alarms == amsLF || alarms == amsHF) {

			return yellowColor;
		}

		if (alarms.yellow != null) {
			for (AlarmInfo item : alarms.yellow) {
				if (showValue >= item.min && showValue < item.max) {
					Log.d("TAG", "getItemColor:showValue=" + showValue + ",min=" + item.min + ",max=" + item.max);

					return yellowColor;
				}
			}
		}

		// Values outside every green and yellow range, or with null lists, fall through to red.
		return redColor;

	}

	/**
	 * Draws one chart's grid, axis labels, title and alarm bands starting at topAreaHeight, then
	 * moves topAreaHeight below the chart and returns the baseline for the date labels. It also
	 * sets startLineY, endLineY, cellWidth and cellHeight and writes band rectangles into the
	 * alarm items, which the caller's y mapping and clipping rely on.
	 */
	private float drawChartBG(Canvas canvas, int typeid, SingleRpt_HrvModel model, List<String> titleYs, int cellCount, Alarms alarms) {

		float startX = TEXT_MARGIN * mWidth / BASE_WIDTH;
		float startY = topAreaHeight;

		float divH = (float) CHART_HEAR_H * chartAreaHeight / CHART_HEIGHT;

		float size = (float) FONT_SIZE_UNIT * divH / CHART_HEAR_H;

		startY += (float) CHART_HEAR_MARGIN * divH / CHART_HEAR_H;
		textPaint.setTextSize(size);
		textPaint.setAlpha(alpha_f);

		Paint.FontMetrics fm = textPaint.getFontMetrics();

		String title = "";

		float textCenterY = ((float) size / 2) - fm.descent + ((fm.descent - fm.ascent) / 2);

		float textW = textPaint.measureText(title);

		canvas.drawText(title, startX, startY + textCenterY, textPaint);

		textPaint.setAlpha(alpha_60);
		title = "";
		canvas.drawText(title, startX + textW + 5f, startY + textCenterY, textPaint);

		// Plot height is the chart height minus header and footer bands: 465.8 - 324 * 465.8 /
		// 1300, about 349.7 px.
		float areaH = chartAreaHeight - (CHART_HEAR_H + CHART_BUT_H) * chartAreaHeight / CHART_HEIGHT;

		// The grid starts 132 / 1300 of the chart height below the cursor, about 47.3 px.
		float lineStartY = (float) topAreaHeight + CHART_HEAR_H * chartAreaHeight / CHART_HEIGHT;
		float endY = lineStartY + areaH;
		startLineY = lineStartY;
		endLineY = endY;

		int unitcount = titleYs.size();
		// One row per gap between labels, so 5 labels give 349.7 / 4, about 87.4 px; a single
		// label makes this infinite.
		cellHeight = areaH / (unitcount - 1);
		float areaW = mWidth - (CHART_X_MARGIN + CHART_MARGINR) * mWidth / BASE_WIDTH;
		// cellCount is the number of tick groups, so an empty first series gives 0 columns and an
		// infinite width; the zoom factor widens each column.
		cellWidth = areaW / cellCount;
		cellWidth *= scaleRate;
		PathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStrokeWidth(2);

		dotPaint.setColor(whiteColor);
		dotPaint.setAlpha(alpha_50);
		endLinePaint.setColor(endLColor);
		endLinePaint.setStrokeWidth(2);
		endLinePaint.setAlpha(alpha_60);
		// Label size is 80 percent of a row but at most 28 px, so an 87.4 px row uses 28.
		float textSizeY = cellHeight * 0.8f;
		if (textSizeY > 28f) {
			textSizeY = 28f;
		}

		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(whiteColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(textSizeY);
		fm = textPaint.getFontMetrics();
		textCenterY = ((float) textSizeY / 2) - fm.descent + ((fm.descent - fm.ascent) / 2);

		float textX = (float) CHART_Y_TXT_POS * mWidth / BASE_WIDTH;
		// All rows but the last are dashed; the last, the bottom edge, is solid in endLinePaint.
		for (int i = 0; i < titleYs.size(); i++) {
			float curH = lineStartY + (i) * cellHeight;
			Path path = new Path();
			path.moveTo(0, curH);
			path.lineTo(mWidth, curH);
			if (i + 1 < titleYs.size()) {
				dotPaint.setPathEffect(effects);
				canvas.drawPath(path, dotPaint);
			} else {
				canvas.drawLine(0, curH, mWidth, curH, endLinePaint);
			}

			// Labels are read from the end, so the last titleYs entry sits on the top line and the
			// first on the bottom line, matching the ascending breakpoints getCurrentY uses.
			title = titleYs.get(titleYs.size() - i - 1);
			textW = textPaint.measureText(title);
			canvas.drawText(title, textX - textW, curH - textSizeY / 2 + textCenterY, textPaint);
		}
		float lineStartX = (float) CHART_X_MARGIN * mWidth / BASE_WIDTH;
		// cellCount + 1 dashed verticals, so every group column has lines on both sides.
		for (int i = 0; i <= cellCount; i++) {
			float curX = lineStartX + (i) * cellWidth;
			Path path = new Path();
			path.moveTo(curX, lineStartY);
			path.lineTo(curX, endY);
			dotPaint.setPathEffect(effects);
			canvas.drawPath(path, dotPaint);
		}
		float curH = (float) CHART_MT_H1 * chartAreaHeight / CHART_HEIGHT + endY;
		divH = CHART_BUT_H * chartAreaHeight / CHART_HEIGHT;
		size = (float) FONT_SIZE_UNIT * divH / CHART_BUT_H;
		textPaint.setColor(whiteColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(size);

		if (scaleRate <= 1) {
			title = getTime(endTick);
		} else {
			long firstYTick = getCurrentTickOfX();

			for (int i = 0; i <= cellCount; i++) {
				long curTick = firstYTick + i * 60 * 60;
				title = getTime(curTick);
			}
		}

		// Footer height used to move the cursor: (40 + text size + 48) / 1300 of the chart height,
		// about 39.2 px.
		divH = (CHART_MT_H1 + size + CHART_MT_H2) * chartAreaHeight / CHART_HEIGHT;

		// Types 6 and 7 fall back to built-in text when the lookup is null or empty; the other
		// types use the lookup result as it is, and it must not be null because it is measured.
		switch (typeid) {
		case 1:
			title = LocalShareInfo.getHintInfo(context, "CFG_HRV_TP_CHART_TABLE_TITLE");
			break;
		case 2:
			title = LocalShareInfo.getHintInfo(context, "CFG_HRV_TP_CHART4_TABLE_TITLE");
			break;
		case 3:
			title = LocalShareInfo.getHintInfo(context, "CFG_HRV_TP_CHART1_TABLE_TITLE");
			break;
		case 4:
			title = LocalShareInfo.getHintInfo(context, "CFG_HRV_TP_CHART3_TABLE_TITLE");
			break;
		case 5:
			title = LocalShareInfo.getHintInfo(context, "CFG_HRV_TP_CHART2_TABLE_TITLE");
			break;
		case 6:
			title = LocalShareInfo.getHintInfo(context, "CFG_HRV_TP_endocrine_TITLE");
			if (title == null || title.equals("")) {
				title = "内分泌指数趋势图";
			}
			break;

		case 7:
			title = LocalShareInfo.getHintInfo(context, "CFG_HRV_TP_TEMPTRUE_TABLE_TITLE");
			if (title == null || title.equals("")) {
				title = "体温及血管舒缩指数趋势图";
			}
			break;
		}

		// Largest size up to 32 at which the title still fits in the plot width.
		float size1 = getTitleSize(1, title, areaW);
		textPaint.setTextSize(size1);

		fm = textPaint.getFontMetrics();
		textCenterY = ((float) size1 / 2) - fm.descent + ((fm.descent - fm.ascent) / 2);
		float centerX = (mWidth - textPaint.measureText(title)) / 2;

		// The title is placed about 70 px under the grid bottom, plus the vertical centring
		// offset.
		float trendCenterY = endY + textCenterY + 50f;

		canvas.drawText(title, centerX, 20f + trendCenterY, textPaint);

		// Date labels use a baseline 40 / 1300 of the chart height below the grid.
		float returnY = curH + textCenterY;

		float alarmStartX = 0F;
		float alarmEndX = 0f;
		float alarmStartY = 0f;
		float alarmEndY = 0f;

		// Ascending value breakpoints, one per grid line, used by getCurrentY to place band edges.
		float[] array = model.getVauleUnitYs();

		// Every band spans the full plot width with bgColor: green at alpha 0, so only its bounds
		// are recorded; yellow at 30 percent and red at 60 percent. The stored bounds are what
		// drawscrollline clips line segments against.
		if (alarms != null) {
			bgPaint.setColor(bgColor);
			for (int i = 0; i < alarms.gree.size(); i++) {
				AlarmInfo item = alarms.gree.get(i);
				// Green is painted fully transparent, but its rectangle is still written into the
				// item.
				bgPaint.setAlpha(0);
				alarmStartX = lineStartX;
				// A band's min maps to its lower edge and its max to its upper edge; the TP green
				// band 2000-5000 spans the rows between those breakpoints.
				alarmEndY = getCurrentY(item.min, array);
				alarmStartY = getCurrentY(item.max, array);
				alarmEndX = lineStartX + areaW;
				drawrect(canvas, alarmStartX, alarmStartY, alarmEndX, alarmEndY);
				item.left = alarmStartX;
				item.top = alarmStartY;
				item.right = alarmEndX;
				item.bottom = alarmEndY;
			}

			for (int i = 0; i < alarms.yellow.size(); i++) {
				AlarmInfo item = alarms.yellow.get(i);
				alarmEndY = getCurrentY(item.min, array);
				alarmStartY = getCurrentY(item.max, array);
				alarmStartX = lineStartX;
				alarmEndX = lineStartX + areaW;
				bgPaint.setAlpha(alpha_30);
				drawrect(canvas, alarmStartX, alarmStartY, alarmEndX, alarmEndY);
				item.left = alarmStartX;
				item.top = alarmStartY;
				item.right = alarmEndX;
				item.bottom = alarmEndY;
			}

			for (int i = 0; i < alarms.red.size(); i++) {
				AlarmInfo item = alarms.red.get(i);
				alarmEndY = getCurrentY(item.min, array);
				alarmStartY = getCurrentY(item.max, array);
				alarmStartX = lineStartX;
				alarmEndX = lineStartX + areaW;
				bgPaint.setAlpha(alpha_60);
				drawrect(canvas, alarmStartX, alarmStartY, alarmEndX, alarmEndY);
				item.left = alarmStartX;
				item.top = alarmStartY;
				item.right = alarmEndX;
				item.bottom = alarmEndY;
			}

		}

		// The next chart starts at the grid bottom plus the footer and 100 px of space.
		topAreaHeight = endY + divH + 100f;

		return returnY;
	}

	/**
	 * Fills the rectangle with whatever colour and alpha the caller last set on bgPaint.
	 */
	private void drawrect(Canvas canvas, float startX, float startY, float endX, float endY) {
		RectF oval1 = new RectF();
		oval1.left = startX;
		oval1.top = startY;
		oval1.right = endX;
		oval1.bottom = endY;
		canvas.drawRect(oval1, bgPaint);
	}

	/**
	 * Bubble frames: the max frame sits above a point, the min frame below it, and the max frame
	 * is also used for tapped-point values.
	 */
	protected Bitmap alertMaxBit;
	protected Bitmap alertMinBit;

	/**
	 * Marks one data point with a filled dot in pointColor; the title, area and flag are not used
	 * for drawing. The dot colour stays on textPaint afterwards.
	 */
	private void drawPointTitle(Canvas canvas, String title, float curX, float curY, int area, int pointColor, boolean unDrawDecl) {

		// A fractional part that parses below 1, as in "12.0", is dropped to give "12"; "12.5"
		// keeps its decimal.
		if (title.indexOf(".") != -1) {
			String[] array = title.split("\\.");
			float f = Float.parseFloat(array[1]);
			//最后一位为0
			if (f < 1.0f) {
				title = array[0];
			}
		}

		textPaint.setColor(pointColor);

		// Dot radius follows density: 12 px at density 3.2 and 7.5 px at density 2.
		canvas.drawCircle(curX, curY, 12 * (context.getResources().getDisplayMetrics().density / 3.2f), textPaint);
	}

	/**
	 * Draws a horizontal risk bar: green background, then red, yellow and green segments up to the
	 * band edges of rms. Tick labels go at the showArray values and a dashed marker with a value
	 * box goes at showValue, then the title; topAreaHeight ends 180 px below the title area.
	 */
	private void drawChart(Canvas canvas, SingleRpt_HrvModel model, ArrayList<Float> showArray, String title, int splitCount, float showValue, Alarms rms) {
		bgPaint.setColor(green);

		// The cursor moves down 58 px for the gap, and 58 more for the bar itself; these two
		// offsets are raw pixels, not scaled.
		topAreaHeight += BTN_MARGIN;
		RectF oval_u = new RectF();
		oval_u.left = CHART_X_MARGIN * mWidth / BASE_WIDTH;

		oval_u.top = topAreaHeight;

		oval_u.right = mWidth - CHART_X_MARGIN * mWidth / BASE_WIDTH;
		// The bar spans the width minus a 104-unit margin on each side.
		topAreaHeight += BTN_MARGIN;

		oval_u.bottom = topAreaHeight;

		canvas.drawRect(oval_u, bgPaint);

		float lineWidth = oval_u.right - oval_u.left;

		// Width of one 0.1 step: at a width of 1080 the bar is 872 px, so 8.72 px per step for DC
		// (100 splits) and about 0.48 px for SDNN (1800 splits).
		float itemWidth = lineWidth / splitCount;

		float appendWidth = 0f;

		float divH = (float) CHART_BUT_H * chartAreaHeight / CHART_HEIGHT;

		float size = (float) FONT_SIZE_UNIT * divH / CHART_BUT_H;

		float startValue = 0;

		textPaint.setColor(whiteColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(size);
		// Locale.US keeps the decimal separator a dot, so Float.parseFloat can read the formatted
		// text in any default locale.
		DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
		// The marker value is rounded to one decimal, so 4.56 becomes 4.6, to match the rounded
		// step values exactly.
		float dcValue = Float.parseFloat(df.format(showValue));
		float startX = oval_u.left;
		int preIdx = 0;

		float dsX = 0;

		// segment types for drawItem: 0 high risk, 1 medium risk, 2 low risk
		for (int i = 0; i <= splitCount; i++) {

			// The loop steps startValue from 0 by 0.1 and re-rounds it through the formatter each
			// time. Without that, float drift would make the exact equality tests with band edges,
			// tick values and the marker value miss, for example 2.5 after 25 steps.
			String showText = String.valueOf(startValue);

			textPaint.setColor(whiteColor);

			float wd = textPaint.measureText(showText);

			// Tick labels appear only where the rounded step equals a showArray entry, centred
			// over the step and raised by half their width above the bar.
			if (showArray.contains(startValue)) {
				canvas.drawText(showText, oval_u.left + appendWidth - wd / 2, oval_u.top - wd / 2, textPaint);
			}
			appendWidth += itemWidth;
			// Red runs from the bar's left edge to the step equal to red.max; startX and preIdx
			// then mark where yellow begins.
			if (startValue == rms.red.get(0).max) {
				drawItem(canvas, startX, oval_u.top, (i) * itemWidth + startX, oval_u.bottom, 0);
				startX = startX + (i) * itemWidth;
				preIdx = i;
			} else if (startValue == rms.yellow.get(0).max) {
				float endX = startX + (i - preIdx) * itemWidth;
				drawItem(canvas, startX, oval_u.top, endX, oval_u.bottom, 1);
				startX = endX;
				preIdx = i;
			} else if (startValue == rms.gree.get(0).max || i == splitCount) {
				Log.d("sss", title);
				float endX = startX + (i - preIdx) * itemWidth;
				drawItem(canvas, startX, oval_u.top, endX, oval_u.bottom, 2);
				startX = endX;
			}

			// The marker x is taken when the rounded step equals the rounded value. Since the test
			// runs after the increment, 0 never matches, and the last step is checked separately
			// before leaving.
			if (i != splitCount) {
				startValue += 0.1;
				startValue = Float.parseFloat(df.format(startValue));
				if (startValue == dcValue) {
					dsX = oval_u.left + i * itemWidth;
				}
			} else {
				if (startValue == dcValue) {
					dsX = oval_u.left + i * itemWidth;
				}
				break;
			}
		}

		// With no match, a positive value such as 12 on the DC bar pins the marker to the right
		// end, and 0 or a negative value to the left end.
		if (dsX == 0 && dcValue > 0) {
			dsX = oval_u.left + splitCount * itemWidth;
		} else if (dsX == 0) {
			dsX = oval_u.left;
		}
		float x = dsX;
		float y = oval_u.top;
		float endY = oval_u.bottom + 20;
		PathEffect effects = new DashPathEffect(new float[] { 4, 4, 4, 4 }, 1);
		linePaint.setStrokeWidth(2);
		linePaint.setColor(whiteColor);
		linePaint.setPathEffect(effects);

		canvas.drawLine(x, y, x, endY, linePaint);
		// The box shows the unrounded showValue, while its position uses the rounded dcValue.
		String showText = String.valueOf(showValue);
		float wd = textPaint.measureText(showText);

		bgPaint.setColor(green);
		bgPaint.setAlpha(70);
		// The box is 3 text-widths wide and 1.5 text-widths tall, centred on the marker and
		// hanging under the 20 px tail.
		float th = wd * 2 - wd / 2;
		RectF backRect = new RectF();

		backRect.left = x - th;
		backRect.top = endY;
		backRect.right = x + th;
		backRect.bottom = endY + th;

		canvas.drawRect(backRect, bgPaint);
		canvas.drawText(showText, backRect.left + (backRect.right - backRect.left) / 2 - wd / 2, backRect.top + (backRect.bottom - backRect.top) / 2 + wd / 2, textPaint);
		// The cursor moves to the box bottom so the title is placed under it.
		topAreaHeight = backRect.bottom;

		float areaW = mWidth - (CHART_X_MARGIN + CHART_MARGINR) * mWidth / BASE_WIDTH;

		float size1 = getTitleSize(1, title, areaW);

		textPaint.setTextSize(size1);
		float centerX = (mWidth - textPaint.measureText(title)) / 2;
		float trendCenterY = topAreaHeight;

		canvas.drawText(title, centerX, trendCenterY + size1 + 50f, textPaint);

		// Fixed space after the bar title before the next section.
		topAreaHeight += 180f;

	}

	/**
	 * Fills one bar segment and centres its label. Type 0 is red with white text, 1 yellow with
	 * text in bgColor, 2 green with white text; any other type keeps the paints' current colours
	 * and draws an empty label.
	 */
	private void drawItem(Canvas canvas, float startX, float startY, float endX, float endY, int typeid) {
		String ShowText = "";
		switch (typeid) {
		case 0:
			bgPaint.setColor(redColor);
			ShowText = "高风险";
			textPaint.setColor(whiteColor);
			break;
		case 1:
			bgPaint.setColor(yellowColor);
			ShowText = "中风险";
			textPaint.setColor(bgColor);
			break;
		case 2:
			bgPaint.setColor(green);
			ShowText = "低风险";
			textPaint.setColor(whiteColor);
			break;
		default:
			break;
		}

		RectF oval_u = new RectF();
		oval_u.left = startX;
		oval_u.top = startY;
		oval_u.right = endX;
		oval_u.bottom = endY;

		canvas.drawRect(oval_u, bgPaint);

		float wd = textPaint.measureText(ShowText);

		// Half the width of one CJK glyph is used as the vertical centring offset, since such
		// glyphs are about as tall as they are wide.
		canvas.drawText(ShowText, oval_u.left + (oval_u.right - oval_u.left) / 2 - wd / 2, oval_u.top + (oval_u.bottom - oval_u.top) / 2 + textPaint.measureText("个") / 2, textPaint);

	}

	/**
	 * Groups entries with equal ticks. The first entry of each tick goes into the result in input
	 * order and later ones are appended to its lineDataInfoHrvs, so ticks [10, 10, 20] give two
	 * entries, the first carrying one extra. This changes the input objects, which is why
	 * drawChart clears those lists after drawing.
	 */
	private List<LineDataInfoHrv> ManagerShowData(List<LineDataInfoHrv> dataList, int typeid) {
		List<LineDataInfoHrv> newDataList = new ArrayList<LineDataInfoHrv>();

		// Each entry is compared with every kept entry, so the work grows with the square of the
		// list size.
		for (int i = 0; i < dataList.size(); i++) {
			boolean isAppend = true;
			for (int x = 0; x < newDataList.size(); x++) {
				long t1 = newDataList.get(x).tick;
				long t2 = dataList.get(i).tick;
				if (t1 == t2) {
					newDataList.get(x).lineDataInfoHrvs.add(dataList.get(i));
					isAppend = false;
					break;
				}
			}

			if (isAppend) {
				newDataList.add(dataList.get(i));
			}
		}

		return newDataList;
	}

	/**
	 * Draws one trend chart: applies the score offset and rounding, groups points by tick, draws
	 * the grid, places each point with getCurrentX and getCurrentY, writes date labels, and hands
	 * the points to drawscrollline for lines, dots and the tapped bubble.
	 */
	private void drawChart(Canvas canvas, SingleRpt_HrvModel model, int typeid, Alarms alarms) {
		if (model == null) {
			return;
		}
		if (model.getDataList().size() < 1) {
			return;
		}
		List<String> titleYs = model.getTitleYs();
		float[] array = model.getVauleUnitYs();
		// Only the first series of the model is drawn.
		List<LineDataInfoHrv> oldDataList = model.getDataList().get(0);

		float appendValue = 0;
		// Only the SDNN chart (type 5) gets the sdnnAppend offset; it is removed again at the end.
		if (typeid == 5) {
			appendValue = sdnnAppend;
		}
		for (int i = 0; i < oldDataList.size(); i++) {
			oldDataList.get(i).score += appendValue;
			if (model == mSingleRpt_HrvModelSDNN || model == mSingleRpt_HrvModelDS) {
				// SDNN and DC scores are rounded to one decimal in place with HALF_DOWN on the
				// float's exact binary value, and this rounding stays in the model after drawing.
				BigDecimal b = new BigDecimal(oldDataList.get(i).score);
				oldDataList.get(i).score = b.setScale(1, BigDecimal.ROUND_HALF_DOWN).floatValue();
			}
		}

		// Groups must be built before the grid because the number of groups sets the column count.
		List<LineDataInfoHrv> dataList = ManagerShowData(oldDataList, typeid);

		// Must run before any getCurrentY call: it sets startLineY, endLineY and cellHeight for
		// this chart and the band rectangles used for clipping.
		float drawY = drawChartBG(canvas, typeid, model, titleYs, dataList.size(), alarms);

		List<MyPoint> pointList = new ArrayList<MyPoint>();
		float curY = 0;

		int preArea = -1;
		float curX = 0;
		float preX = -1;

		int startIndex = 0;
		int endIndex = dataList.size();

		// Caps for the y position: 180 for SDNN, 10 for DC, 8000 for types 6 and 7, and -1 for no
		// cap.
		float maxScore = -1;
		if (model == mSingleRpt_HrvModelSDNN) {
			maxScore = 180;
		} else if (model == mSingleRpt_HrvModelDS) {
			maxScore = 10;
		}

		// Types 6 and 7 clamp only the drawn y and keep the real score for the bubble; other
		// capped charts overwrite the score in the model.
		if (typeid == 6 || typeid == 7) {
			maxScore = 8000;
		}

		for (int j = 0; j < dataList.size(); j++) {
			// Group x positions are spread evenly: with 4 groups over 966 px, group 1 sits at 104
			// + 241.5 and group 2 at 104 + 483, so the last group never reaches the right edge.
			curX = getCurrentX(j, startIndex, endIndex);
			LineDataInfoHrv infoHrv = dataList.get(j);
			List<LineDataInfoHrv> drawHrv = new ArrayList<LineDataInfoHrv>();
			LineDataInfoHrv drawFirst = infoHrv;
			drawHrv.add(drawFirst);

			if (infoHrv.lineDataInfoHrvs.size() > 0) {
				for (int y = 0; y < infoHrv.lineDataInfoHrvs.size(); y++) {
					drawHrv.add(infoHrv.lineDataInfoHrvs.get(y));
				}
			}

			float splitW = 0;

			// Extra points sharing a tick are spaced by the previous gap divided by the group
			// size; with a 241.5 px gap and 3 points at x 587 they land at 587, 667.5 and 748.
			if (drawHrv.size() > 1) {
				splitW = (curX - preX) / drawHrv.size();
			}

			for (int i = 0; i < drawHrv.size(); i++) {
				LineDataInfoHrv info = drawHrv.get(i);

				// In the first group preX is still -1, so its extra points are all forced back
				// onto curX below.
				float drawX = curX + i * splitW;
				// For types 6 and 7 a score above 8000 is drawn at the 8000 level while the score
				// itself stays unchanged.
				if ((typeid == 6 || typeid == 7) && info.score > maxScore && maxScore != -1) {
					curY = getCurrentY(maxScore, array);
				} else {
					if (maxScore != -1 && info.score > maxScore) {
						info.score = maxScore;
					}
					curY = getCurrentY(info.score, array);
				}
				// The first group has no previous x, so all its points stay stacked on the first
				// column.
				if (j == 0) {
					drawX = curX;
				}

				// When zoomed in, points left of the grid start are dropped from both the line and
				// the labels.
				if (isInViewRegion(drawX)) {
					pointList.add(createPoint(drawX, curY, info.score, info.tick));

					boolean isShowLine = true;
					// Only the first point of a group gets a date label, and the first and last
					// groups are marked so an override of getIsShowCenterXData keeps their labels.
					if (i == 0) {
						if (j == 0 || j == dataList.size() - 1) {
							isShowLine = false;
						}
						drawitemTitle(canvas, info, drawX, drawY, isShowLine);
					}
				}
			}

			// Clearing the grouped extras keeps repeated draws from appending the same entries
			// again, since ManagerShowData adds to these lists each time.
			infoHrv.lineDataInfoHrvs.clear();
			preArea = NORMAL_AREA;
			preX = curX;
		}
		if (pointList.size() > 0) {

			// preArea is NORMAL_AREA here, since it is set at the end of every group.
			drawscrollline(pointList, canvas, preArea, oldDataList, alarms, typeid);

			pointList.clear();
		}

		// Removes the offset added earlier so the model keeps its own values between draws.
		for (int i = 0; i < oldDataList.size(); i++) {
			oldDataList.get(i).score -= appendValue;
		}
	}

	/**
	 * Writes the group's date at the footer baseline, centred on drawX, at 60 / 1300 of the chart
	 * height.
	 */
	private void drawitemTitle(Canvas canvas, LineDataInfoHrv infoHrv, float drawX, float drawY, boolean isShowLine) {
		float divH1 = (float) CHART_BUT_H * chartAreaHeight / CHART_HEIGHT;

		float size1 = (float) FONT_SIZE_UNIT * divH1 / CHART_BUT_H;
		textPaint.setColor(whiteColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(size1);
		long ticks = infoHrv.tick;

		String title = getTime(ticks);
		// Labels are blanked only when an override returns false and the point is an interior
		// group.
		if (!getIsShowCenterXData()) {
			if (isShowLine) {
				title = "";
			}
		}

		canvas.drawText(title, drawX - textPaint.measureText(title) / 2f, drawY, textPaint);

	}

	private MyPoint createPoint(float x, float y, float score, long tick) {
		MyPoint myP = new MyPoint();
		myP.x = x;
		myP.y = y;
		myP.score = score;
		myP.tick = tick;

		return myP;
	}

	/**
	 * Draws a value bubble centred above the point, lifted by the marker's height, with the text
	 * sized to fit the frame width minus 8 px, capped at 32.
	 */
	private void drawTitle(Canvas canvas, float pointX, float pointY, String title) {
		float posX = pointX - alertMaxBit.getWidth() / 2;
		// Positions are relative to the bubble's top-left corner, so the frame's height and width
		// decide where the text sits.
		float posY = pointY - mBitmap.getHeight() - alertMaxBit.getHeight();

		canvas.drawBitmap(alertMaxBit, posX, posY, bitmapPaint);
		float areaW = 0;

		areaW = alertMaxBit.getWidth() - 8;
		float size1 = getTitleSize(1, title, areaW);
		textPaint.setTextSize(size1);
		textPaint.setColor(whiteColor);
		textPaint.setAlpha(alpha_f);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float w = textPaint.measureText(title);
		float textCenterY = ((float) size1 / 2) - fm.descent + ((fm.descent - fm.ascent) / 2);

		canvas.drawText(title, posX + ((float) alertMaxBit.getWidth() - w) / 2, posY + ((float) alertMaxBit.getHeight() - size1) / 2 + textCenterY, textPaint);

	}

	/**
	 * Draws the max and min value bubbles when their flags are on and their positions are set, but
	 * only when the data list has entries.
	 */
	private void drawTrip(Canvas canvas, List<LineDataInfo> dataList) {
		if (dataList != null) {
			if (dataList.size() <= 0) {
				return;
			}
		} else {
			return;
		}

		String title = null;
		// Both coordinates must differ from -1, the value meaning no point was recorded.
		if (maxPointX != -1 && maxPointY != -1) {
			if (isShowMaxPoint) {
				float posX = maxPointX - alertMaxBit.getWidth() / 2;
				float posY = maxPointY - mBitmap.getHeight() - alertMaxBit.getHeight();

				canvas.drawBitmap(alertMaxBit, posX, posY, bitmapPaint);

				title = String.valueOf(maxPointScore);
				float areaW = alertMaxBit.getWidth() - 8;
				float size1 = getTitleSize(1, title, areaW);
				textPaint.setTextSize(size1);
				textPaint.setAlpha(alpha_f);
				Paint.FontMetrics fm = textPaint.getFontMetrics();
				float w = textPaint.measureText(title);
				float textCenterY = ((float) size1 / 2) - fm.descent + ((fm.descent - fm.ascent) / 2);

				canvas.drawText(title, posX + ((float) alertMaxBit.getWidth() - w) / 2, posY + ((float) alertMaxBit.getHeight() - size1) / 2 + textCenterY, textPaint);

			}
		}

		if (minPointX != -1 && minPointY != -1) {
			if (isShowMinPoint) {
				float posX = minPointX - alertMinBit.getWidth() / 2;
				// The min bubble hangs below the point, the max bubble above it.
				float posY = minPointY + mBitmap.getHeight();

				canvas.drawBitmap(alertMinBit, posX, posY, bitmapPaint);
				title = String.valueOf(minPointScore);
				float areaW = alertMinBit.getWidth() - 8;
				float size1 = getTitleSize(1, title, areaW);
				textPaint.setTextSize(size1);
				textPaint.setAlpha(alpha_f);
				Paint.FontMetrics fm = textPaint.getFontMetrics();
				float w = textPaint.measureText(title);
				float textCenterY = ((float) size1 / 2) - fm.descent + ((fm.descent - fm.ascent) / 2);

				canvas.drawText(title, posX + ((float) alertMinBit.getWidth() - w) / 2, posY + ((float) alertMinBit.getHeight() - size1) / 2 + textCenterY, textPaint);

			}
		}

	}

	/**
	 * Joins consecutive points with white segments, then redraws the part of each segment inside a
	 * yellow band in yellow and inside a red band in red, using the rectangles drawChartBG stored.
	 * It then puts a coloured dot on every point and a bubble on the point nearest the last tap.
	 */
	private void drawscrollline(List<MyPoint> ps, Canvas canvas, int area, List<LineDataInfoHrv> dataList, Alarms pms, int typeid) {

		if (isNeedDrawLine()) {
			MyPoint beforePoint = new MyPoint();
			MyPoint afterPoint = new MyPoint();

			ArrayList<DrawPoints> drawPoints = new ArrayList<DrawPoints>();

			MyPoint p3 = null;
			MyPoint p4 = null;
			int lstCount = ps.size();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setAlpha(alpha_f);

			// points of the temperature chart before this date are not drawn
			GregorianCalendar curGc = new GregorianCalendar(2017, 6, 28, 00, 00);

			// Each pass handles the segment from point i to point i + 1; the last point gets its
			// record after the loop.
			for (int i = 0; i < lstCount - 1; i++) {

				beforePoint = ps.get(i);
				afterPoint = ps.get(i + 1);
				AlarmInfo item = null;
				// For type 7, a segment whose start falls before the cutoff is skipped entirely,
				// dot record included, so the line begins at the first point on or after it.
				if (typeid == 7) {
					Date d = new Date((long) beforePoint.tick * 1000);
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime(d);

					if (curGc.getTime().after(gc.getTime())) {
						continue;
					}
				}
				p3 = new MyPoint();
				p4 = new MyPoint();
				p3.y = beforePoint.y;
				p3.x = beforePoint.x;
				p4.y = afterPoint.y;
				p4.x = afterPoint.x;
				paint.setColor(whiteColor);
				canvas.drawLine(p3.x, p3.y, p4.x, p4.y, paint);

				if (pms != null) {
					for (int k = 0; k < pms.yellow.size(); k++) {
						item = pms.yellow.get(k);
						// The rectangle is built as x, y, width, height from the band bounds
						// stored in the alarm item.
						Clipping clipping = new Clipping(new Rectangle2D(item.left, item.top, item.right - item.left, item.bottom - item.top));
						// Coordinates are passed in the order x1, x2, y1, y2; when clip reports a
						// visible part, the line's coordinates as clip leaves them are redrawn in
						// the band colour.
						Line2D line = new Line2D(p3.x, p4.x, p3.y, p4.y);
						if (clipping.clip(line)) {
							paint.setColor(yellowColor);
							canvas.drawLine(line.getX1(), line.getY1(), line.getX2(), line.getY2(), paint);
						}
					}

					// The TP chart gets no red overlay, so its red band shows only as the shaded
					// background.
					for (int k = 0; k < pms.red.size() && pms != amsTP; k++) {
						item = pms.red.get(k);
						Clipping clipping = new Clipping(new Rectangle2D(item.left, item.top, item.right - item.left, item.bottom - item.top));
						Line2D line = new Line2D(p3.x, p4.x, p3.y, p4.y);
						if (clipping.clip(line)) {
							paint.setColor(redColor);
							canvas.drawLine(line.getX1(), line.getY1(), line.getX2(), line.getY2(), paint);
						}
					}

				}

				// Each record keeps the segment's start point with its score as text, for example
				// "45.2", for the dot and bubble pass.
				DrawPoints pts = new DrawPoints();
				pts.area = area;
				pts.scoreStr = String.valueOf(beforePoint.score);
				pts.score = beforePoint.score;
				pts.x = beforePoint.x;
				pts.y = beforePoint.y;
				pts.tick = beforePoint.tick;
				drawPoints.add(pts);

			}

			// The last point never starts a segment, so its record is added here; the list must
			// not be empty, which the caller ensures.
			DrawPoints pts = new DrawPoints();
			pts.area = area;
			pts.scoreStr = String.valueOf(ps.get(lstCount - 1).score);
			pts.score = ps.get(lstCount - 1).score;
			pts.x = ps.get(lstCount - 1).x;
			pts.y = ps.get(lstCount - 1).y;
			pts.tick = ps.get(lstCount - 1).tick;
			drawPoints.add(pts);

			showTitlePoint = 0;
			DrawPoints showPoints = null;
			// Dots for type 7 skip points before the cutoff, the same rule as the segments.
			for (int j = 0; j < drawPoints.size(); j++) {
				DrawPoints item = drawPoints.get(j);
				if (typeid == 7) {
					Date d = new Date((long) item.tick * 1000);
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime(d);

					if (curGc.getTime().after(gc.getTime())) {
						continue;
					}
				}
				// Dot colour follows the chart's alarm set through getItemColor, so a null set
				// gives white dots.
				int color = getItemColor(item.score, pms);
				boolean unDrawDecl = false;
				if (typeid == 6 || typeid == 7) {
					unDrawDecl = true;
				}

				drawPointTitle(canvas, item.scoreStr, item.x, item.y, item.area, color, unDrawDecl);

				// Both axes must be within about 20.1 px of the last tap; if several points
				// qualify, the last one in the list gets the bubble.
				if (Math.abs(item.x - evenX) < getPointOffset() && Math.abs(item.y - evenY) < getPointOffset()) {
					showPoints = item;
				}
			}

			if (showPoints != null) {
				boolean unDrawDecl = false;
				if (typeid == 6 || typeid == 7) {
					unDrawDecl = true;
				}
				// Types 6 and 7 show the integer part only, so "5234.7" becomes "5234".
				if (unDrawDecl) {

					int index = showPoints.scoreStr.indexOf(".");
					if (index >= 0) {
						drawTitle(canvas, showPoints.x, showPoints.y, showPoints.scoreStr.substring(0, index));

					} else {
						drawTitle(canvas, showPoints.x, showPoints.y, showPoints.scoreStr);

					}
				} else {
					drawTitle(canvas, showPoints.x, showPoints.y, showPoints.scoreStr);

				}
			}

		} else {

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setStrokeCap(Paint.Cap.ROUND);
			// The dot-only path colours every point by the single area code passed in.
			if (area == FATEL_AREA_UL || area == FATEL_AREA_DL) {
				paint.setColor(redColor);
			} else if (area == ALERT_AREA_UL || area == ALERT_AREA_DL) {
				paint.setColor(yellowColor);
			} else {
				paint.setColor(whiteColor);
			}
			paint.setAlpha(alpha_f);

			// Draws each point as a single dot with no connecting lines.
			for (int i = 0; i < ps.size(); i++) {
				canvas.drawPoint(ps.get(i).x, ps.get(i).y, paint);
			}
		}

	}

	/**
	 * Draws a two-by-two grid of outlined boxes for LF, HF, SDNN and LF/HF with their values and
	 * info icons, then an optional three-line hint bubble for the first hint flag that is set.
	 */
	private void drawButtonBar_old(Canvas canvas) {
		bgPaint.setColor(viewBgColor);
		bgPaint.setAlpha(alpha_30);

		RectF oval = new RectF();
		oval.left = 0;
		oval.top = topAreaHeight + BTN_MARGIN;
		oval.right = mWidth;
		oval.bottom = mHeight;
		canvas.drawRect(oval, bgPaint);

		// At a width of 1080 each box is (1080 - 116 - 188) / 3, about 258.7 px wide, before the
		// square check below.
		float btnSplitW = BTN_DIV * mWidth / BASE_WIDTH;
		float btnWidth = (mWidth - BTN_MARGIN * 2 * mWidth / BASE_WIDTH - btnSplitW * 2) / 3;
		// Boxes are made square using the smaller of width and height; when height is smaller the
		// gap grows to take up the spare width.
		float btnHeight = (oval.bottom - oval.top - BTN_MARGIN * 2) / 2;

		if (btnWidth <= btnHeight) {
			btnHeight = btnWidth;
		} else {
			btnWidth = btnHeight;
			float totalBtnW = btnWidth * 4;
			btnSplitW = mWidth - BTN_MARGIN * 2 * mWidth / BASE_WIDTH - totalBtnW;
		}

		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(whiteColor);
		linePaint.setAlpha(alpha_60);

		float startY = topAreaHeight + BTN_MARGIN * 2 / 3 + MARGIN_H1;
		// Centres the two-box row, then scales the offset by mWidth / 1080.
		float startCenterX = (mWidth - (btnWidth * 2 + btnSplitW)) / 2 * (mWidth / BASE_WIDTH);
		float chartStartX = startCenterX;
		float startX = chartStartX;
		// 左上
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);

		// 右上
		startX = chartStartX + btnWidth + btnSplitW;
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);

		// 左下
		float toLineY = startY + btnHeight + BTN_MARGIN * 2 / 3;
		startX = chartStartX;
		canvas.drawLine(startX, toLineY, startX + btnWidth, toLineY, linePaint);
		canvas.drawLine(startX, toLineY, startX, toLineY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, toLineY, startX + btnWidth, toLineY + btnHeight, linePaint);
		canvas.drawLine(startX, toLineY + btnHeight, startX + btnWidth, toLineY + btnHeight, linePaint);

		// 右下
		startX = chartStartX + (btnWidth + btnSplitW);
		canvas.drawLine(startX, toLineY, startX + btnWidth, toLineY, linePaint);
		canvas.drawLine(startX, toLineY, startX, toLineY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, toLineY, startX + btnWidth, toLineY + btnHeight, linePaint);
		canvas.drawLine(startX, toLineY + btnHeight, startX + btnWidth, toLineY + btnHeight, linePaint);

		// Fonts scale with the box: at 258.7 px the label size is 40 * 258.7 / 258, about 40.1,
		// and the number block 140 * 258.7 / 258, about 140.4.
		float fontH = (float) BTN_FONT_ALLSIZE * btnWidth / BTN_BASE_HEIGTH;

		float t1H = FONT_SIZE_H1 * btnWidth / BTN_BASE_HEIGTH;
		if (t1H < MIN_FONT_SIZE_H1) {
			t1H = MIN_FONT_SIZE_H1;
		}
		// Labels may not exceed a fifth-and-a-bit of the box width (width / 5.6), about 46.2 px
		// here.
		if (t1H > btnWidth / 5.6f) {
			t1H = btnWidth / 5.6f;
		}

		float t2H = fontH - t1H;
		float t2H_l = t2H * 0.4f;

		textPaint.setColor(whiteColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(t1H);
		Paint.FontMetrics fm1 = textPaint.getFontMetrics();

		String title = "LF";
		float textCenterX = 0;
		float textCenterY = 0;
		float avgHeartW = textPaint.measureText(title);
		float wholeWidth = avgHeartW + t1H + 6;
		textCenterX = chartStartX + (btnWidth - wholeWidth) / 2;
		startY += avgHeartW;
		textCenterY = (float) t1H / 2 - fm1.descent + ((fm1.descent - fm1.ascent) / 2);
		canvas.drawText(title, textCenterX, startY + textCenterY, textPaint);

		Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_warning);
		bitMap = Bitmap.createScaledBitmap(bitMap, (int) t1H, (int) t1H, true);

		Paint bitPaint = new Paint();
		bitPaint.setAntiAlias(true);
		bitPaint.setStyle(Paint.Style.FILL);
		bitPaint.setAlpha(alpha_f);

		canvas.drawBitmap(bitMap, textCenterX + wholeWidth - t1H, startY, bitPaint);

		// Icon centres recorded for touch; a tap near the LF icon calls showFastExplanation and
		// near HF showSlowExplanation.
		hintFastY = (float) t1H / 2 + startY;
		hintFastX = textCenterX + wholeWidth - t1H + (float) t1H / 2;

		title = "HF";

		wholeWidth = textPaint.measureText(title) + t1H + 6;

		textCenterX = chartStartX + btnWidth + btnSplitW + (btnWidth - wholeWidth) / 2;

		canvas.drawText(title, textCenterX, startY + textCenterY, textPaint);

		canvas.drawBitmap(bitMap, textCenterX + wholeWidth - t1H, startY, bitPaint);

		hintSlowY = (float) t1H / 2 + startY;
		hintSlowX = textCenterX + wholeWidth - t1H + (float) t1H / 2;

		title = "SDNN";
		toLineY += t1H;
		wholeWidth = textPaint.measureText(title) + t1H + 6;
		textCenterX = chartStartX + (btnWidth - wholeWidth) / 2;
		canvas.drawText(title, textCenterX, toLineY + textCenterY, textPaint);
		canvas.drawBitmap(bitMap, textCenterX + wholeWidth - t1H, toLineY, bitPaint);

		hintSDNNY = (float) t1H / 2 + toLineY;
		hintSDNNX = textCenterX + wholeWidth - t1H + (float) t1H / 2;

		title = "LF/HF";
		wholeWidth = textPaint.measureText(title) + t1H + 6;
		textCenterX = btnWidth + btnSplitW + chartStartX + (btnWidth - wholeWidth) / 2;
		canvas.drawText(title, textCenterX, toLineY + textCenterY, textPaint);
		canvas.drawBitmap(bitMap, textCenterX + wholeWidth - t1H, toLineY, bitPaint);

		hintOverY = (float) t1H / 2 + toLineY;
		hintOverX = textCenterX + wholeWidth - t1H + (float) t1H / 2;

		Paint lowPaint = new Paint();
		lowPaint.setAntiAlias(true);
		lowPaint.setStyle(Paint.Style.FILL);
		lowPaint.setColor(whiteColor);
		lowPaint.setAlpha(alpha_60);
		lowPaint.setTextSize(t2H_l);

		String smText = "";
		float smTextW = lowPaint.measureText(smText);
		textPaint.setTextSize(t2H);
		Paint.FontMetrics t2hfm = textPaint.getFontMetrics();
		textCenterY = ((float) t2H / 2) - t2hfm.descent + ((t2hfm.descent - t2hfm.ascent) / 2) + t2H;

		// Values under 10 get a leading zero, so 7 shows as "07".
		if (LF < 10) {
			title = "0" + LF;
		} else {
			title = String.valueOf(LF);

		}

		float textW = textPaint.measureText(title);
		textCenterX = chartStartX + (btnWidth - textW - smTextW) / 2;
		canvas.drawText(title, textCenterX, startY + textCenterY, textPaint);
		canvas.drawText(smText, textCenterX + textW + 3, startY + textCenterY, lowPaint);

		if (HF < 10) {
			title = "0" + HF;
		} else {
			title = String.valueOf(HF);

		}

		textW = textPaint.measureText(title);
		textCenterX = chartStartX + btnWidth + btnSplitW + (btnWidth - textW - smTextW) / 2;
		canvas.drawText(title, textCenterX, startY + textCenterY, textPaint);
		canvas.drawText(smText, textCenterX + textW + 3, startY + textCenterY, lowPaint);

		title = String.valueOf(sdnn);
		textW = textPaint.measureText(title);
		textCenterX = chartStartX + (btnWidth - textW) / 2;

		canvas.drawText(title, textCenterX, toLineY + textCenterY, textPaint);

		title = String.valueOf(LF_HF);
		textW = textPaint.measureText(title);
		textCenterX = 1 * (btnWidth + btnSplitW) + chartStartX + (btnWidth - textW) / 2;
		canvas.drawText(title, textCenterX, toLineY + textCenterY, textPaint);

		float hintStartY = -1;
		float hintStartX = -1;

		String hintTitle = null;
		// Only the first flag that is set chooses the hint text and its anchor.
		if (isHintFast) {
			hintTitle = LocalShareInfo.getHintInfo(context, "heartbeatfaster");
			hintStartY = hintFastY + t1H;
			hintStartX = hintFastX;
		} else if (isHintSlow) {
			hintTitle = LocalShareInfo.getHintInfo(context, "heartbeatslower");
			hintStartY = hintSlowY + t1H;
			hintStartX = hintSlowX;

		} else if (isHintOver) {
			hintTitle = LocalShareInfo.getHintInfo(context, "heartbeatoverload");
			hintStartY = hintOverY + t1H;
			hintStartX = hintOverX - btnWidth / 2 + t1H / 2;

		} else if (isHintLow) {
			hintTitle = LocalShareInfo.getHintInfo(context, "heartbeatunload");
			hintStartY = hintLowY;
			hintStartX = hintLowX;

		} else if (isHintDay) {
			hintTitle = LocalShareInfo.getHintInfo(context, "daycurbenchmark");
			hintStartY = hintDayY;
			hintStartX = hintDayX;
		} else if (isHintLongDay) {
			hintTitle = LocalShareInfo.getHintInfo(context, "daycurbenchmark");
			hintStartY = hintDayLongY;
			hintStartX = hintDayLongX;
		} else if (isHintSDNN) {
			hintTitle = LocalShareInfo.getHintInfo(context, "daycurbenchmarkSDNN");
			hintStartY = hintSDNNX;
			hintStartX = hintSDNNY;
		}
		if (hintTitle != null) {
			bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.frame_bomb1);
			canvas.drawBitmap(bitMap, hintStartX - bitMap.getWidth() / 2, hintStartY, bitPaint);

			float tripDialogW = bitMap.getWidth();
			float barH = topAreaHeight;
			float tripTextY = hintStartY + TRIP_MARGIN_H1 * barH / (float) HEAD_HEIGHT;
			float tripLineH = TRIP_MARGIN_H2 * barH / (float) HEAD_HEIGHT;
			int charNum = hintTitle.length();
			// The hint is cut into three nearly equal lines: 10 characters give lines of 4, 4 and
			// 2. A one-character hint would make the second substring run past the end and throw.
			int lineCharNum = charNum / 3;
			if (charNum % 3 != 0) {
				lineCharNum++;
			}
			title = hintTitle.substring(0, lineCharNum);
			float tripSize = getTitleSize(1, title, tripDialogW - 6f);
			String tmpstr1 = hintTitle.substring(lineCharNum, lineCharNum * 2);

			float tmpSize = getTitleSize(1, tmpstr1, tripDialogW - 6f);

			if (tmpSize < tripSize) {
				tripSize = tmpSize;
			}

			String tmpstr2 = hintTitle.substring(lineCharNum * 2, charNum);
			tmpSize = getTitleSize(1, tmpstr2, tripDialogW - 6f);

			if (tmpSize < tripSize) {
				tripSize = tmpSize;
			}
			// The text size is capped so three lines plus the margins fit inside the frame bitmap.
			float oneTripH = (bitMap.getHeight() - TRIP_MARGIN_H2 * 3 * barH / HEAD_HEIGHT - TRIP_MARGIN_H1 * barH / HEAD_HEIGHT) / 3;
			if (tripSize > oneTripH) {
				tripSize = oneTripH;
			}
			Paint tripPaint = new Paint();
			tripPaint.setAntiAlias(true);
			tripPaint.setStyle(Paint.Style.FILL);
			tripPaint.setColor(tripColor);
			tripPaint.setAlpha(alpha_f);
			tripPaint.setTextSize(tripSize);

			Paint.FontMetrics t2fm = tripPaint.getFontMetrics();

			float tripTextW = tripPaint.measureText(title);
			float tmpTextW = tripPaint.measureText(tmpstr1);

			if (tmpTextW > tripTextW) {
				tripTextW = tmpTextW;
			}
			tmpTextW = tripPaint.measureText(tmpstr2);

			if (tmpTextW > tripTextW) {
				tripTextW = tmpTextW;
			}

			textCenterY = (tripSize / 2) - t2fm.descent + ((t2fm.descent - t2fm.ascent) / 2);

			// All three lines share the left x of the widest line, so they stay left-aligned
			// inside the frame.
			canvas.drawText(title, (hintStartX - bitMap.getWidth() / 2) + (tripDialogW - tripTextW) / 2, tripTextY + textCenterY, tripPaint);

			title = hintTitle.substring(lineCharNum, lineCharNum * 2);
			tripTextY = tripTextY + tripSize + tripLineH;

			canvas.drawText(title, (hintStartX - bitMap.getWidth() / 2) + (tripDialogW - tripTextW) / 2, tripTextY + textCenterY, tripPaint);
			title = hintTitle.substring(lineCharNum * 2, charNum);
			tripTextY = tripTextY + tripSize + tripLineH;
			canvas.drawText(title, (hintStartX - bitMap.getWidth() / 2) + (tripDialogW - tripTextW) / 2, tripTextY + textCenterY, tripPaint);
		}

	}

	/**
	 * Draws a three-over-two grid of boxes: LF, HF and LF/HF on top, SDNN and DC below, each value
	 * coloured by its alarm set, plus an optional hint bubble. It starts with canvas.restore,
	 * which pops the state saved at the start of onDraw and drops the header's screenAdaptation
	 * before painting the full-width band, so it needs that matching save.
	 */
	private void drawButtonBar(Canvas canvas) {
		// Without the matching save, restore would underflow the canvas stack.
		canvas.restore();
		bgPaint.setColor(viewBgColor);
		bgPaint.setAlpha(alpha_30);

		RectF oval = new RectF();
		oval.left = 0;
		oval.top = topAreaHeight;
		oval.right = mWidth;

		float density = context.getResources().getDisplayMetrics().density;

		// The band is the bar height plus 116 * density / 2 px, so 174 px extra at density 3.
		oval.bottom = topAreaHeight + btnAreaHeight + BTN_MARGIN * 2 * (density / 2);
		canvas.drawRect(oval, bgPaint);
		// Reapplied after the full-width band so the boxes are narrowed like the charts.
		screenAdaptation(canvas);
		float btnSplitW = BTN_DIV * mWidth / BASE_WIDTH;
		float btnWidth = (mWidth - BTN_MARGIN * 2 * mWidth / BASE_WIDTH - btnSplitW * 2) / 3;

		float btnSplitH = 0;
		if (!isExp) {
			// Row gap of 58 * 4300 / 12000, about 20.8 px, in either state.
			btnSplitH = (float) BTN_MARGIN * mHeight / NORMAL_BASE_HEIGHT;
		} else {
			btnSplitH = (float) BTN_MARGIN * mHeight / EXP_BASE_HEIGHT;
		}

		// With a 465.8 px bar, boxes are (465.8 - 62.5) / 2, about 201.7 px tall. That is less
		// than the 258.7 px width at 1080, so width shrinks to 201.7 and the gap widens to (964 -
		// 605.1) / 2, about 179.4 px.
		float btnHeight = (btnAreaHeight - btnSplitH * 3) / 2;
		if (btnWidth <= btnHeight) {
			btnHeight = btnWidth;
		} else {
			btnWidth = btnHeight;
			btnSplitW = (mWidth - BTN_MARGIN * 2 * mWidth / BASE_WIDTH - btnWidth * 3) / 2;
		}

		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(whiteColor);
		linePaint.setAlpha(alpha_60);

		// Box rows start 58 design units from the left edge.
		float chartStartX = BTN_MARGIN * mWidth / BASE_WIDTH;
		float mHeadHeight = topAreaHeight + BTN_MARGIN;
		float startY = mHeadHeight + btnSplitH;
		float startX = chartStartX;
		// 左上
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);

		// 中上
		startX = chartStartX + btnWidth + btnSplitW;
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);

		// 右上
		startX = chartStartX + 2 * (btnWidth + btnSplitW);
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);

		// 左下
		startY = 2 * btnSplitH + mHeadHeight + btnHeight;
		startX = chartStartX;
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);

		// 中下
		startY = 2 * btnSplitH + mHeadHeight + btnHeight;
		startX = chartStartX + btnWidth + btnSplitW;
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);

		// For 201.7 px boxes: number block 140 * 201.7 / 258, about 109.4 px, and label size 40 *
		// 201.7 / 258, about 31.3 px.
		float fontH = (float) BTN_FONT_ALLSIZE * btnWidth / BTN_BASE_HEIGTH;

		float t1H = FONT_SIZE_H1 * btnWidth / BTN_BASE_HEIGTH;
		if (t1H < MIN_FONT_SIZE_H1) {
			t1H = MIN_FONT_SIZE_H1;
		}
		// The cap is applied after the 40 px minimum and wins, so 201.7 px boxes use labels of
		// 201.7 / 5.6, about 36 px.
		if (t1H > btnWidth / 5.6f) {
			t1H = btnWidth / 5.6f;
		}

		float t2H = fontH - t1H;
		float t2H_l = t2H * 0.4f;

		textPaint.setColor(whiteColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(t1H);
		Paint.FontMetrics fm1 = textPaint.getFontMetrics();

		String title = "LF";
		float textCenterX = 0;
		float textCenterY = 0;
		float avgHeartW = textPaint.measureText(title);
		float wholeWidth = avgHeartW + t1H + 6;
		textCenterX = chartStartX + (btnWidth - wholeWidth) / 2;
		// Label row sits 44 / 258 of a box height below the top edge.
		startY = mHeadHeight + btnSplitH + BTN_MARGIN_H1 * btnHeight / BTN_BASE_HEIGTH;
		textCenterY = (float) t1H / 2 - fm1.descent + ((fm1.descent - fm1.ascent) / 2);
		canvas.drawText(title, textCenterX, startY + textCenterY, textPaint);

		Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_warning);
		bitMap = Bitmap.createScaledBitmap(bitMap, (int) t1H, (int) t1H, true);

		Paint bitPaint = new Paint();
		bitPaint.setAntiAlias(true);
		bitPaint.setStyle(Paint.Style.FILL);
		bitPaint.setAlpha(alpha_f);

		canvas.drawBitmap(bitMap, textCenterX + wholeWidth - t1H, startY, bitPaint);

		hintFastY = (float) t1H / 2 + startY;
		hintFastX = textCenterX + wholeWidth - t1H + (float) t1H / 2;

		title = "HF";
		avgHeartW = textPaint.measureText(title);
		wholeWidth = avgHeartW + t1H + 6;

		textCenterX = chartStartX + btnWidth + btnSplitW + (btnWidth - wholeWidth) / 2;

		canvas.drawText(title, textCenterX, startY + textCenterY, textPaint);
		canvas.drawBitmap(bitMap, textCenterX + wholeWidth - t1H, startY, bitPaint);

		hintSlowY = (float) t1H / 2 + startY;
		hintSlowX = textCenterX + wholeWidth - t1H + (float) t1H / 2;

		title = "LF/HF";
		avgHeartW = textPaint.measureText(title);
		wholeWidth = avgHeartW + t1H + 6;
		textCenterX = 2 * (btnWidth + btnSplitW) + chartStartX + (btnWidth - wholeWidth) / 2;
		canvas.drawText(title, textCenterX, startY + textCenterY, textPaint);

		canvas.drawBitmap(bitMap, textCenterX + wholeWidth - t1H, startY, bitPaint);

		hintOverY = (float) t1H / 2 + startY;
		hintOverX = textCenterX + wholeWidth - t1H + (float) t1H / 2;

		textPaint.setTextSize(t1H * 0.8f);
		title = "SDNN";
		textPaint.setTextSize(t1H);
		float leftWidth = textPaint.measureText(title);
		leftWidth += (t1H + 6f);

		textCenterX = chartStartX + (btnWidth - leftWidth) / 2;
		startY = 2 * btnSplitH + mHeadHeight + btnHeight + BTN_MARGIN_H1 * btnHeight / BTN_BASE_HEIGTH;
		canvas.drawText(title, textCenterX, startY + textCenterY, textPaint);
		canvas.drawBitmap(bitMap, textCenterX + leftWidth - t1H, startY, bitPaint);

		// The SDNN icon centre is stored in hintLow, so a tap near it calls showDownExplanation.
		hintLowY = (float) t1H / 2 + startY;
		hintLowX = textCenterX + leftWidth - t1H + (float) t1H / 2;

		textPaint.setTextSize(t1H * 0.8f);
		title = "DC";
		textPaint.setTextSize(t1H);
		leftWidth = textPaint.measureText(title);
		leftWidth += (t1H + 6f);
		textCenterX = chartStartX + btnWidth + btnSplitW + (btnWidth - leftWidth) / 2;
		startY = 2 * btnSplitH + mHeadHeight + btnHeight + BTN_MARGIN_H1 * btnHeight / BTN_BASE_HEIGTH;
		canvas.drawText(title, textCenterX, startY + textCenterY, textPaint);
		canvas.drawBitmap(bitMap, textCenterX + leftWidth - t1H, startY, bitPaint);

		// The DC icon centre is stored in both hintDay and hintDayLong; onTouchEvent tests hintDay
		// first, so a tap there calls showDayExplanation.
		hintDayY = (float) t1H / 2 + startY;
		hintDayX = textCenterX + leftWidth - t1H + (float) t1H / 2;

		textPaint.setTextSize(t1H * 0.8f);
		// The text sizes set around here are overwritten before the next text is drawn.
		hintDayLongY = (float) t1H / 2 + startY;
		hintDayLongX = textCenterX + leftWidth - t1H + (float) t1H / 2;
		textPaint.setTextSize(t1H * 0.8f);

		Paint lowPaint = new Paint();
		lowPaint.setAntiAlias(true);
		lowPaint.setStyle(Paint.Style.FILL);
		lowPaint.setColor(whiteColor);
		lowPaint.setAlpha(alpha_60);
		lowPaint.setTextSize(t2H_l);

		startY = mHeadHeight + btnSplitH + BTN_DIV * btnHeight / BTN_BASE_HEIGTH + t1H;
		startX = chartStartX;

		textPaint.setTextSize(t2H);

		Paint.FontMetrics t2hfm = textPaint.getFontMetrics();
		textCenterY = ((float) t2H / 2) - t2hfm.descent + ((t2hfm.descent - t2hfm.ascent) / 2);

		// LF uses the LF set, so it is white inside a green range and yellow anywhere else.
		textPaint.setColor(getItemColor(LF, amsLF));
		if (LF < 10) {
			title = "0" + LF;
		} else {
			title = String.valueOf(LF);

		}

		float textW = textPaint.measureText(title);
		canvas.drawText(title, startX + (btnWidth - textW) / 2, startY + textCenterY, textPaint);
		title = "";
		canvas.drawText(title, startX + textW + 3, startY + textCenterY, lowPaint);

		textPaint.setColor(getItemColor(HF, amsHF));

		startX = chartStartX + btnWidth + btnSplitW;
		if (HF < 10) {
			title = "0" + HF;
		} else {
			title = String.valueOf(HF);

		}
		textW = textPaint.measureText(title);
		canvas.drawText(title, startX + (btnWidth - textW) / 2, startY + textCenterY, textPaint);
		title = "";
		canvas.drawText(title, startX + textW + 3, startY + textCenterY, lowPaint);

		startX = chartStartX + 2 * (btnWidth + btnSplitW);
		float lH_hf = LF_HF;

		// LF/HF is printed as String.valueOf on the float, so 1.5 shows as "1.5"; with the default
		// set, 1.2 is yellow and 0.5 red.
		textPaint.setColor(getItemColor(lH_hf, amsLFHF));
		title = String.valueOf(lH_hf);
		textW = textPaint.measureText(title);
		canvas.drawText(title, startX + (btnWidth - textW) / 2, startY + textCenterY, textPaint);
		title = "";
		canvas.drawText(title, startX + textW + 3, startY + textCenterY, lowPaint);

		// The shown SDNN includes the offset and the 180 cap, so it matches the SDNN bar marker.
		float showSdnn = AppendSdnn();
		startY = 2 * btnSplitH + mHeadHeight + btnHeight + BTN_DIV * btnHeight / BTN_BASE_HEIGTH + t1H;
		startX = chartStartX;
		textPaint.setColor(getItemColor(showSdnn, amsSDNN));
		title = String.valueOf(showSdnn);
		textW = textPaint.measureText(title);
		canvas.drawText(title, startX + (btnWidth - textW) / 2, startY + textCenterY, textPaint);
		title = "";
		canvas.drawText(title, startX + textW + 3, startY + textCenterY, lowPaint);

		startY = 2 * btnSplitH + mHeadHeight + btnHeight + BTN_DIV * btnHeight / BTN_BASE_HEIGTH + t1H;
		startX = chartStartX + btnWidth + btnSplitW;

		// DC is already capped at 10 and rounded to one decimal by setDsValue.
		textPaint.setColor(getItemColor(getDsValue(), amsdc));
		title = String.valueOf(getDsValue());
		textW = textPaint.measureText(title);
		canvas.drawText(title, startX + (btnWidth - textW) / 2, startY + textCenterY, textPaint);
		title = "";
		lowPaint.setTextSize(t2H_l * 0.6f);
		canvas.drawText(title, startX + textW + 3, startY + textCenterY, lowPaint);

		title = getDrs();
		if (title == null) {
			title = "";
		}
		textPaint.measureText(title);
		lowPaint.setTextSize(t2H_l * 0.6f);

		float hintStartY = -1;
		float hintStartX = -1;

		String hintTitle = null;
		// Same priority order as the older bar; this chain has no SDNN case.
		if (isHintFast) {
			hintTitle = LocalShareInfo.getHintInfo(context, "heartbeatfaster");
			hintStartY = hintFastY + t1H;
			hintStartX = hintFastX;
		} else if (isHintSlow) {
			hintTitle = LocalShareInfo.getHintInfo(context, "heartbeatslower");
			hintStartY = hintSlowY + t1H;
			hintStartX = hintSlowX;

		} else if (isHintOver) {
			hintTitle = LocalShareInfo.getHintInfo(context, "heartbeatoverload");
			hintStartY = hintOverY + t1H;
			hintStartX = hintOverX - btnWidth / 2 + t1H / 2;

		} else if (isHintLow) {
			hintTitle = LocalShareInfo.getHintInfo(context, "heartbeatunload");
			hintStartY = hintLowY;
			hintStartX = hintLowX;

		} else if (isHintDay) {
			hintTitle = LocalShareInfo.getHintInfo(context, "daycurbenchmark");
			hintStartY = hintDayY;
			hintStartX = hintDayX;
		} else if (isHintLongDay) {
			hintTitle = LocalShareInfo.getHintInfo(context, "daycurbenchmark");
			hintStartY = hintDayLongY;
			hintStartX = hintDayLongX;
		}
		if (hintTitle != null) {
			bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.frame_bomb1);
			canvas.drawBitmap(bitMap, hintStartX - bitMap.getWidth() / 2, hintStartY, bitPaint);

			float tripDialogW = bitMap.getWidth();
			float barH = topAreaHeight;
			float tripTextY = hintStartY + TRIP_MARGIN_H1 * barH / (float) HEAD_HEIGHT;
			float tripLineH = TRIP_MARGIN_H2 * barH / (float) HEAD_HEIGHT;
			int charNum = hintTitle.length();
			// Same three-way split as above: 7 characters give 3, 3 and 1.
			int lineCharNum = charNum / 3;
			if (charNum % 3 != 0) {
				lineCharNum++;
			}
			title = hintTitle.substring(0, lineCharNum);
			float tripSize = getTitleSize(1, title, tripDialogW - 6f);
			String tmpstr1 = hintTitle.substring(lineCharNum, lineCharNum * 2);

			float tmpSize = getTitleSize(1, tmpstr1, tripDialogW - 6f);

			if (tmpSize < tripSize) {
				tripSize = tmpSize;
			}

			String tmpstr2 = hintTitle.substring(lineCharNum * 2, charNum);
			tmpSize = getTitleSize(1, tmpstr2, tripDialogW - 6f);

			if (tmpSize < tripSize) {
				tripSize = tmpSize;
			}

			// Caps the size so three lines and the margins fit the frame height.
			float oneTripH = (bitMap.getHeight() - TRIP_MARGIN_H2 * 3 * barH / HEAD_HEIGHT - TRIP_MARGIN_H1 * barH / HEAD_HEIGHT) / 3;
			if (tripSize > oneTripH) {
				tripSize = oneTripH;
			}
			Paint tripPaint = new Paint();
			tripPaint.setAntiAlias(true);
			tripPaint.setStyle(Paint.Style.FILL);
			tripPaint.setColor(tripColor);
			tripPaint.setAlpha(alpha_f);
			tripPaint.setTextSize(tripSize);
			Paint.FontMetrics t2fm = tripPaint.getFontMetrics();

			float tripTextW = tripPaint.measureText(title);
			float tmpTextW = tripPaint.measureText(tmpstr1);

			if (tmpTextW > tripTextW) {
				tripTextW = tmpTextW;
			}
			tmpTextW = tripPaint.measureText(tmpstr2);

			if (tmpTextW > tripTextW) {
				tripTextW = tmpTextW;
			}
			textCenterY = (tripSize / 2) - t2fm.descent + ((t2fm.descent - t2fm.ascent) / 2);
			canvas.drawText(title, (hintStartX - bitMap.getWidth() / 2) + (tripDialogW - tripTextW) / 2, tripTextY + textCenterY, tripPaint);

			title = hintTitle.substring(lineCharNum, lineCharNum * 2);
			tripTextY = tripTextY + tripSize + tripLineH;

			canvas.drawText(title, (hintStartX - bitMap.getWidth() / 2) + (tripDialogW - tripTextW) / 2, tripTextY + textCenterY, tripPaint);
			title = hintTitle.substring(lineCharNum * 2, charNum);
			tripTextY = tripTextY + tripSize + tripLineH;
			canvas.drawText(title, (hintStartX - bitMap.getWidth() / 2) + (tripDialogW - tripTextW) / 2, tripTextY + textCenterY, tripPaint);
		}

	}

	/**
	 * Returns NORMAL_AREA whatever the inputs.
	 */
	private int getMatchArea(float curY, float minNormalY, float minAlertY, float maxAlertY, float maxNormalY) {
		return NORMAL_AREA;
	}

	/**
	 * Searches sizes upward from startSize and returns one less than the first size at which the
	 * text reaches totalW, or 32 if it still fits at 32. Text that is 10 px per size unit in a 150
	 * px box first reaches it at 15 and gets 14. It leaves textPaint at the last size tried, so
	 * callers set the size again.
	 */
	private float getTitleSize(int startSize, String title, float totalW) {
		for (int i = startSize; i <= 32; i++) {
			textPaint.setTextSize(i);
			float w = textPaint.measureText(title);
			if (w >= totalW) {
				return (float) (i - 1);
			}
		}
		return 32f;
	}

	/**
	 * Always true, so drawscrollline takes the line-and-dot path.
	 */
	private boolean isNeedDrawLine() {
		return true;
	}

	/**
	 * Pixels per minute across the plot, times the zoom: 24 hours is 1440 minutes, so 966 px gives
	 * about 0.67 px per minute. A range under one minute divides by zero.
	 */
	private float getAvgPointWidth() {
		long totalMinute = (endTick - startTick) / 60;
		float lineStartX = (float) CHART_X_MARGIN * mWidth / BASE_WIDTH;
		float lineEndX = mWidth - (float) CHART_MARGINR * mWidth / BASE_WIDTH;

		float totalWidth = lineEndX - lineStartX;
		float avgPointW = totalWidth / totalMinute;
		float curPontW = avgPointW * scaleRate;

		return curPontW;
	}

	/**
	 * Time at the grid's left edge under the current pan and zoom: with a 86400 s span, 966 px
	 * plot, zoom 2 and moveLen -483, it is startTick + 483 * 86400 / 1932 = startTick + 21600.
	 */
	private long getCurrentTickOfX() {
		float lineStartX = (float) CHART_X_MARGIN * mWidth / BASE_WIDTH;
		float lineEndX = mWidth - (float) CHART_MARGINR * mWidth / BASE_WIDTH;
		float timeDiv = endTick - startTick;
		float lenDiv = lineEndX - lineStartX;
		float tmp = (0 - moveLen) * timeDiv;
		return startTick + (long) (tmp / (scaleRate * lenDiv));
	}

	/**
	 * Spreads indices evenly between the grid edges, then applies zoom and pan: index 2 of 4 over
	 * 966 px is 104 + 483 at zoom 1. endIndex equal to startIndex divides by zero.
	 */
	private float getCurrentX(int idx, int startIndex, int endIndex) {
		long divMSec = idx - startIndex;
		long totalMDay = endIndex - startIndex;
		float lineStartX = (float) CHART_X_MARGIN * mWidth / BASE_WIDTH;
		float lineEndX = mWidth - (float) CHART_MARGINR * mWidth / BASE_WIDTH;

		float divX = (float) divMSec * (lineEndX - lineStartX) / (float) totalMDay;
		divX *= scaleRate;
		float curX = moveLen + lineStartX + divX;

		return curX;

	}

	/**
	 * Unzoomed, every x counts as visible; zoomed, only points left of the grid start are
	 * rejected, and the right side is not checked.
	 */
	private boolean isInViewRegion(float pointX) {
		boolean isIn = true;
		if (scaleRate <= 1) {
			isIn = true;
		} else {
			float lineStartX = (float) CHART_X_MARGIN * mWidth / BASE_WIDTH;
			if (pointX < lineStartX) {
				isIn = false;
			}
		}

		return isIn;
	}

	/**
	 * Maps a value to a y inside the last drawn grid by linear steps between ascending
	 * breakpoints, one per grid row from the bottom. With breakpoints [0, 50, 100, 150, 200],
	 * cellHeight 87.4 and endLineY 600, the score 120 finds 150 at index 3, so idx is 2. That
	 * gives 600 - 174.8 - 87.4 * 20 / 50, about 390.2.
	 */
	private float getCurrentY(float score, float[] vauleUnitYs) {

		float tmpY;
		float ret;
		int idx = 0;
		boolean isF = false;
		for (int i = 0; i < vauleUnitYs.length; i++) {
			if (score < vauleUnitYs[i]) {
				idx = i - 1;
				isF = true;
				break;
			}
		}

		// Values at or above the last breakpoint sit on the top line.
		if (!isF) {
			ret = startLineY;
		} else {
			// Values below the first breakpoint sit on the bottom line.
			if (idx < 0) {
				ret = endLineY;
			} else {
				float div = vauleUnitYs[idx + 1] - vauleUnitYs[idx];
				tmpY = cellHeight * (score - vauleUnitYs[idx]) / div;
				ret = endLineY - cellHeight * idx - tmpY;
			}
		}

		return ret;

	}

	/**
	 * Formats a tick in seconds as month/day in the device's default time zone, creating a new
	 * formatter on each call.
	 */
	private String getTime(long tick) {
		Date d = new Date((long) tick * 1000);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);

		SimpleDateFormat format = new SimpleDateFormat("MM/dd");

		String sb = format.format(gc.getTime()).toString();

		return sb;
	}

	private void initDefaultTitleYs() {
	}

	/**
	 * Consumes every event while the view is enabled. A single-finger release is tested in a fixed
	 * order and the first match wins: arrow row, header icons, max point, min point, then the bar
	 * icons, then the chart area. Any release that did not toggle a max or min bubble hides both
	 * and redraws, which also moves the tapped-point bubble to the new position.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		boolean bFlag = true;
		boolean isShowMaxMin = false;
		// Icon tap targets are 70 px each way in raw event pixels.
		float bitMapTouchSize = 70f;
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_UP:
			float eventY = event.getY();
			float eventX = event.getX();

			// The tap position is recorded before the tests, so the next draw can match it against
			// chart points.
			if (1 == event.getPointerCount()) {
				evenX = eventX;
				evenY = eventY;
				// The arrow test checks only the vertical band, so a tap anywhere across that row
				// toggles the state.
				if (arrowY != -1 && eventY >= arrowY - bitMapTouchSize && eventY <= arrowY + bitMapTouchSize) {
					isExp = !isExp;
					if (onListener != null) {
						onListener.expandChanged(isExp);
					}
				} else if (eventY >= baseTripY - bitMapTouchSize && eventY <= baseTripY + bitMapTouchSize && eventX >= baseTripX - bitMapTouchSize && eventX <= baseTripX + bitMapTouchSize) {

					if (onExplanationListener != null) {
						onExplanationListener.showNightLongExplanation();
					}

				} else if (eventY >= avgTripY - bitMapTouchSize && eventY <= avgTripY + bitMapTouchSize && eventX >= avgTripX - bitMapTouchSize && eventX <= avgTripX + bitMapTouchSize) {

					if (onExplanationListener != null) {
						onExplanationListener.showCurNightExplanation();
					}

				} else if (maxPointY != -1 && eventY >= maxPointY - ALERT_POINT_MARGIN && eventY <= maxPointY + ALERT_POINT_MARGIN && maxPointX != -1 && eventX >= maxPointX - ALERT_POINT_MARGIN && eventX <= maxPointX + ALERT_POINT_MARGIN) {
					isShowMaxPoint = !isShowMaxPoint;
					isShowMaxMin = true;

					invalidate();
				} else if (minPointY != -1 && eventY >= minPointY - ALERT_POINT_MARGIN && eventY <= minPointY + ALERT_POINT_MARGIN && minPointX != -1 && eventX >= minPointX - ALERT_POINT_MARGIN && eventX <= minPointX + ALERT_POINT_MARGIN) {
					isShowMinPoint = !isShowMinPoint;
					isShowMaxMin = true;

					invalidate();
				} else if (eventY >= hintFastY - bitMapTouchSize && eventY <= hintFastY + bitMapTouchSize && eventX >= hintFastX - bitMapTouchSize && eventX <= hintFastX + bitMapTouchSize) {

					if (onExplanationListener != null) {
						onExplanationListener.showFastExplanation();
					}
				} else if (eventY >= hintSlowY - bitMapTouchSize && eventY <= hintSlowY + bitMapTouchSize && eventX >= hintSlowX - bitMapTouchSize && eventX <= hintSlowX + bitMapTouchSize) {

					if (onExplanationListener != null) {
						onExplanationListener.showSlowExplanation();
					}
				} else if (eventY >= hintOverY - bitMapTouchSize && eventY <= hintOverY + bitMapTouchSize && eventX >= hintOverX - bitMapTouchSize && eventX <= hintOverX + bitMapTouchSize) {

					if (onExplanationListener != null) {
						onExplanationListener.showOverExplanation();
					}
				} else if (eventY >= hintSDNNY - bitMapTouchSize && eventY <= hintSDNNY + bitMapTouchSize && eventX >= hintSDNNX - bitMapTouchSize && eventX <= hintSDNNX + bitMapTouchSize) {

					if (onExplanationListener != null) {
						onExplanationListener.showDownExplanation();
					}
				} else if (eventY >= hintLowY - bitMapTouchSize && eventY <= hintLowY + bitMapTouchSize && eventX >= hintLowX - bitMapTouchSize && eventX <= hintLowX + bitMapTouchSize) {

					if (onExplanationListener != null) {
						onExplanationListener.showDownExplanation();
					}
				} else if (eventY >= hintDayY - bitMapTouchSize && eventY <= hintDayY + bitMapTouchSize && eventX >= hintDayX - bitMapTouchSize && eventX <= hintDayX + bitMapTouchSize) {

					if (onExplanationListener != null) {
						onExplanationListener.showDayExplanation();
					}
				} else if (eventY >= hintDayLongY - bitMapTouchSize && eventY <= hintDayLongY + bitMapTouchSize && eventX >= hintDayLongX - bitMapTouchSize && eventX <= hintDayLongX + bitMapTouchSize) {

					if (onExplanationListener != null) {
						onExplanationListener.showDayLongExplanation();
					}
				} else if (eventY >= startLineY && eventY <= endLineY && scaleRate > 1f) {
					preMovePos = -1;

				}

				// Taps that did not toggle a max or min bubble clear both flags.
				if (!isShowMaxMin) {
					isShowMaxPoint = false;
					isShowMinPoint = false;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:

			float eventY1 = event.getY();
			if (1 == event.getPointerCount()) {
				// A press inside the last chart's grid while zoomed resets the drag start.
				if (eventY1 >= startLineY && eventY1 <= endLineY && scaleRate > 1f) {
					preMovePos = -1;

				}

			}

			break;

		// Only single-finger moves are handled; startLineY and endLineY belong to the last chart
		// drawn.
		case MotionEvent.ACTION_MOVE:
			if (1 == event.getPointerCount()) {
				float eventY2 = event.getY();
				float eventX2 = event.getX();
				// Inside the grid the listener gets false only when zoomed in; outside the grid it
				// always gets true.
				if (eventY2 >= startLineY && eventY2 <= endLineY) {

					if (scaleRate > 1f) {
						if (scrollListener != null) {
							scrollListener.onScroll(false);
						}

						// The first move sets the drag start and later moves update it.
						if (preMovePos == -1) {
							preMovePos = eventX2;
						} else if (eventX2 != preMovePos) {
							preMovePos = eventX2;
						}
					} else {
						if (scrollListener != null) {
							scrollListener.onScroll(true);
						}
					}
				} else {
					if (scrollListener != null) {
						scrollListener.onScroll(true);
					}
				}

			}

			break;
		}

		return bFlag;

	}

	/**
	 * The first list is the LF data and the optional second list the LF/HF data, each with its end
	 * index set to its size; an empty outer list throws on get(0).
	 */
	public void setDataList(List<List<LineDataInfo>> dataList) {
		lfDataList = dataList.get(0);
		lfEndIndex = lfDataList.size();
		if (dataList.size() > 1) {
			lfHfDataList = dataList.get(1);
			lfhfEndIndex = lfHfDataList.size();
		}
	}

	public void setStartTick(long startTick) {
		this.startTick = startTick;
	}

	public void setEndTick(long endTick) {
		this.endTick = endTick;
	}

	public void setMinPauseT(int minPauseT) {
		this.minPauseT = minPauseT;
	}

	/**
	 * Does not redraw or re-measure; the new state applies from the next draw.
	 */
	public void setExp(boolean isExp) {
		this.isExp = isExp;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Shown as the large header number, coloured by the TP thresholds.
	 */
	public void setHeartIndex(int heartIndex) {
		this.heartIndex = heartIndex;
	}

	public long getLF() {
		return LF;
	}

	public void setLF(long lF) {
		LF = lF;
	}

	public long getHF() {
		return HF;
	}

	public void setHF(long hF) {
		HF = hF;
	}

	public float getLF_HF() {
		return LF_HF;
	}

	public void setLF_HF(float lF_HF) {
		LF_HF = lF_HF;
	}

	public int getAvgheart() {
		return avgheart;
	}

	public void setAvgheart(int avgheart) {
		this.avgheart = avgheart;
	}

	public SingleRpt_HrvModel getmSingleRpt_HrvModel() {
		return mSingleRpt_HrvModel;
	}

	public void setmSingleRpt_HrvModel(SingleRpt_HrvModel mSingleRpt_HrvModel) {
		this.mSingleRpt_HrvModel = mSingleRpt_HrvModel;
	}

	public SingleRpt_HrvModel getmSingleRpt_HrvModelLFHF() {
		return mSingleRpt_HrvModelLFHF;
	}

	public void setmSingleRpt_HrvModelLFHF(SingleRpt_HrvModel mSingleRpt_HrvModelLFHF) {
		this.mSingleRpt_HrvModelLFHF = mSingleRpt_HrvModelLFHF;
	}

	public SingleRpt_HrvModel getmSingleRpt_HrvModelDS() {
		return mSingleRpt_HrvModelDS;
	}

	public void setmSingleRpt_HrvModelDS(SingleRpt_HrvModel mSingleRpt_HrvModelDS) {
		this.mSingleRpt_HrvModelDS = mSingleRpt_HrvModelDS;
	}

	public SingleRpt_HrvModel getmSingleRpt_HrvModelAvg() {
		return mSingleRpt_HrvModelAvg;
	}

	public void setmSingleRpt_HrvModelAvg(SingleRpt_HrvModel singleRpt_HrvModelAvg) {
		mSingleRpt_HrvModelAvg = singleRpt_HrvModelAvg;
	}

	public SingleRpt_HrvModel getmSingleRpt_HrvModelSDNN() {
		return mSingleRpt_HrvModelSDNN;
	}

	public void setmSingleRpt_HrvModelSDNN(SingleRpt_HrvModel singleRpt_HrvModelSDNN) {
		mSingleRpt_HrvModelSDNN = singleRpt_HrvModelSDNN;
	}

	public void setmSingleRpt_HrvModelEndocrine(SingleRpt_HrvModel singleRpt_HrvModelEndocrine) {

	}

	public float getDsValue() {
		return DsValue;
	}

	public String getDrs() {
		return Drs;
	}

	public void setDrs(String drs) {
		this.Drs = drs;
	}

	protected String Drs;

	/**
	 * Caps values above 10 at 10 and leaves negatives as they are.
	 */
	public void setDsValue(float dsValue) {
		DsValue = dsValue > 10 ? 10 : dsValue;

		// The BigDecimal is built from the float's exact binary value, so 3.45f, stored slightly
		// above 3.45, rounds up to 3.5 even with HALF_DOWN.
		BigDecimal b = new BigDecimal(DsValue);
		DsValue = b.setScale(1, BigDecimal.ROUND_HALF_DOWN).floatValue();
	}

	public float getSDNN() {
		return sdnn;
	}

	/**
	 * Caps at 180 and rounds to one decimal the same way as setDsValue.
	 */
	public void setDsSDNN(float SDNN) {
		sdnn = SDNN > 180 ? 180 : SDNN;

		BigDecimal b = new BigDecimal(sdnn);
		sdnn = b.setScale(1, BigDecimal.ROUND_HALF_DOWN).floatValue();
	}

	/**
	 * Null or empty input selects the built-in TP ranges; any other string is parsed as it is.
	 */
	public void setAlarmsTP(String tpString) {
		String alarmString = "";

		if (tpString == null || tpString.equals("")) {
			alarmString = "{\"red\": [{\"min\":18000,\"max\":99999}]," + "\"gree\":[{\"min\":2000,\"max\":5000}]," + "\"yellow\":[{\"min\":0,\"max\":2000},{\"min\":5000,\"max\":18000}]}";
		} else {
			alarmString = tpString;
		}

		amsTP = asyAlarms(alarmString);
	}

	/**
	 * The built-in LF set has only a green range that matters, since getItemColor stops at yellow
	 * for this set.
	 */
	public void setAlarmsLF(String tpString) {
		String alarmString = "";

		if (tpString == null || tpString.equals("")) {
			alarmString = "{\"red\": [{\"min\":-1,\"max\":-1}]," + "\"gree\":[{\"min\":600,\"max\":1800}]," + "\"yellow\":[{\"min\":-1,\"max\":-1}]}";
		} else {
			alarmString = tpString;
		}

		amsLF = asyAlarms(alarmString);
	}

	public Alarms getAlarmsLF() {
		return amsLF;
	}

	/**
	 * Same as the LF default, with a narrower green range of 600 to 1200.
	 */
	public void setAlarmsHF(String tpString) {
		String alarmString = "";

		if (tpString == null || tpString.equals("")) {
			alarmString = "{\"red\": [{\"min\":-1,\"max\":-1}]," + "\"gree\":[{\"min\":600,\"max\":1200}]," + "\"yellow\":[{\"min\":-1,\"max\":-1}]}";
		} else {
			alarmString = tpString;
		}

		amsHF = asyAlarms(alarmString);

	}

	/**
	 * Parses the red, gree and yellow arrays in that order. A JSONException is printed and the
	 * partly filled set is returned, so a missing "yellow" key leaves red and gree filled and
	 * yellow empty. A top-level JSON array fails the cast instead.
	 */
	private Alarms asyAlarms(String tpString) {
		Alarms ams = new Alarms();
		JSONTokener jsonParser = new JSONTokener(tpString);

		try {
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONArray array = jsonObj.getJSONArray("red");
			asyItem(array, ams.red);

			array = jsonObj.getJSONArray("gree");
			asyItem(array, ams.gree);

			array = jsonObj.getJSONArray("yellow");
			asyItem(array, ams.yellow);

		} catch (JSONException e1) {
			// Parse errors are only printed; callers get no signal that the set is incomplete.
			e1.printStackTrace();
		}
		return ams;
	}

	/**
	 * Every element needs numeric min and max; a missing one throws and stops this colour and the
	 * ones after it.
	 */
	private void asyItem(JSONArray array, ArrayList<AlarmInfo> result) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject trendObj = array.getJSONObject(i);
			AlarmInfo info = new AlarmInfo();
			float value = 0;
			value = (float) trendObj.getDouble("min");
			info.min = value;
			value = (float) trendObj.getDouble("max");
			info.max = value;
			result.add(info);
		}
	}

	/**
	 * The default LF/HF set has two red and two yellow ranges around a 1.5 to 2.0 green range, so
	 * getArrayByAlarms returns null for it.
	 */
	public void setAlarmsLFHF(String tpString) {
		String alarmString = "";

		if (tpString == null || tpString.equals("")) {
			alarmString = "{\"red\": [{\"min\":0,\"max\":1.0},{\"min\":2.5,\"max\":999}]," + "\"gree\":[{\"min\":1.5,\"max\":2.0}]," + "\"yellow\":[{\"min\":1.0,\"max\":1.5},{\"min\":2.0,\"max\":2.5}]}";
		} else {
			alarmString = tpString;
		}
		amsLFHF = asyAlarms(alarmString);
	}

	/**
	 * No default here: the string must be a JSON object with non-empty red, gree and yellow
	 * arrays, since the DC bar reads the first item of each.
	 */
	public void setAlarmsDC(String tpString) {
		String alarmString = tpString;

		amsdc = asyAlarms(alarmString);

	}

	/**
	 * With these defaults getArrayByAlarms gives the SDNN bar the ticks 0, 50, 100 and 180.
	 */
	public void setAlarmsSDNN(String tpString) {
		// Null or empty input selects the built-in SDNN ranges.
		String alarmString = "";

		if (tpString == null || tpString.equals("")) {
			alarmString = "{\"red\": [{\"min\":0,\"max\":50}]," + "\"gree\":[{\"min\":100,\"max\":180}]," + "\"yellow\":[{\"min\":50,\"max\":100}]}";
		} else {
			alarmString = tpString;
		}

		amsSDNN = asyAlarms(alarmString);
	}

	/**
	 * One dot and bubble candidate, with the score kept both as a number for colouring and as text
	 * for the bubble.
	 */
	class DrawPoints {
		public float x;
		public float y;
		public float score;
		public long tick;
		public String scoreStr;
		public int area;
	}

	/**
	 * A placed point with the score and tick it came from, collected by drawChart for
	 * drawscrollline.
	 */
	private class MyPoint {
		public float x;
		public float y;
		public float score;
		public long tick;
	}

	/**
	 * Sets the tap tolerance in design units; it is scaled by mHeight / 12000 at use, and takes
	 * effect on the next draw.
	 */
	public void setPointClickOffset(float offset) {
		point_click_offset = offset;
	}

	public SingleRpt_HrvModel getmSingleRpt_HrvModelVlf() {
		return mSingleRpt_HrvModelVlf;
	}

	public void setmSingleRpt_HrvModelVlf(SingleRpt_HrvModel mSingleRpt_HrvModelVlf) {
		this.mSingleRpt_HrvModelVlf = mSingleRpt_HrvModelVlf;
	}

	public Alarms getAlarmsLFHF() {
		return amsLFHF;
	}

	public Alarms getAlarmsHF() {
		return amsHF;
	}

	public Alarms getAlarmsDc() {
		return amsdc;
	}

	public Alarms getAlarmsSdnn() {
		return amsSDNN;
	}

}
