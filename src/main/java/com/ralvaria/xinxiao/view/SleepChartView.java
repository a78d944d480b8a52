/*
 * Draws a one-night sleep report on a canvas. At the top is a translucent header with the total
 * sleep time, a five-row stage chart of timed segments with an hour ruler, bed, sleep and wake
 * markers, and a colour legend. Below it is a 3 × 3 grid of summary cells showing totals,
 * percentages and counts. onDraw calls four drawing methods in a fixed order, and they pass layout
 * on through fields: drawTitleBar fills sleepTotalTime; drawChart sets chartStartX, chartEndX and
 * the marker positions; drawChartTailBar reads those and then resets chartStartX for
 * drawButtonBar, which records the icon centres that onTouchEvent hit-tests. Sizes are scaled from
 * design units on a 1080 × 2293 reference screen, and values given through the setters override
 * figures that would otherwise be derived from the segment list.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.util.LocalShareInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class SleepChartView extends View{
	
	private Context context;
	
	/**
	 * Design-unit heights on the 2293-high reference: the title band is 361, the whole header 1270
	 * and the grid area below it 1122. They become pixels through mHeight / NORMAL_BASE_HEIGHT, so
	 * on a view 2293 pixels tall they are used as they stand.
	 */
	private static final float TITLE_BAR_HEIGHT = 361;
	
	private static final float CHART_BAR_HEIGHT = 1270;
	
	private static final float TAIL_HEIGHT = 1122;

	// 基本基准高度
	public static final float NORMAL_BASE_HEIGHT = 2293;
	/**
	 * Total sleep in seconds, shown in the header and used as the denominator of the computed
	 * percentages. drawTitleBar refreshes it from totalTime only when that is positive; otherwise
	 * the previous value, initially 0, stays.
	 */
	private float sleepTotalTime;
	
	 /**
	  * Position of the last ACTION_UP, kept across draws. drawChart shows a time label for the
	  * first segment rectangle that contains it. It starts at (0, 0).
	  */
	 private float touchX;
	 private float touchY;
	
	private DisplayMetrics dm = null;
	
	public void setChartData(List<SleepInfo> data) {
		// The list is kept by reference and read on every draw. onDraw paints nothing but the
		// backdrop until the list holds at least two entries. Nothing here requests a redraw.
		this.chartDataList = data;
	}
	
	public void addExplanationListener(ExplanationListener listener) {
		// Only one listener is kept; a later call replaces the earlier one.
		this.onExplanationListener = listener;
	}
	
	/**
	 * One segment of the night. Ticks are seconds since the epoch, since getTime multiplies them
	 * by 1000. type picks the chart row and paint: 0 is W, 4 is R, 1 is N1, 6 is N2, 2 or 5 is N3,
	 * and 3 is a full-height column that getBodyMoveCount counts as one movement.
	 */
	public static class SleepInfo {
		public long startTick = 0;
		public long endTick = 0;
		public int type = 0;
	}
	
	public SleepChartView(Context context) {
		super(context);
		// The context is kept for init's resource lookup and for the hint text lookups in
		// drawButtonBar.
		this.context = context;
		init();
	}
	
	public SleepChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SleepChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * One fill paint per segment kind, configured once in init and reused on every draw. The chart
	 * rows and the legend swatches share them, so their colours match.
	 */
	private Paint soberPaint = new Paint();
	private Paint depthPaint = new Paint();
	private Paint aemPaint = new Paint();
	private Paint shallowPaint = new Paint();
	private Paint outBedPaint = new Paint();
	private Paint textPaint = new Paint();
	private Paint bgPaint = new Paint();
	
	private int tripColor = 0xff272f53;
	
	/**
	 * Colours are ARGB. The alpha fields are applied after setColor in init because setColor also
	 * replaces the paint's alpha.
	 */
	private int soberColor = 0xffffffff;
	private int soberAlpha = 0xff;
	
	private int depthColor = 0xff3b3b8c;
	private int depthAlpha = 0xff;
	
	private int aemColor = 0xffb3bff8;
	
	private int shallowColor = 0xff38a5ef;
	private int shallowAlpha = 0xff;
	
	private int outbedColor = 0xffffd200;
	private int outbedAlpha = 0xff;
	
	/**
	 * bgColor and textColor have a zero alpha byte. bgPaint gets bgAlpha, about 30% opacity, right
	 * after setColor, and the draw code sets alpha_f (full) or alpha_60 (60%) on each text paint
	 * after applying textColor.
	 */
	private int bgColor = 0x34295b;
	private int bgAlpha = 0x4c;
	
	private int alpha_f = 0xff;
	private int alpha_60 = 0x99;
	
	private int textColor = 0xffffff;
	
	/**
	 * Left end of the time axis, rewritten during each draw. drawTitleBar and drawChartTailBar set
	 * it to the page margin, while drawChart moves it right of the row labels, so each reader
	 * depends on the call order in onDraw.
	 */
	private  float chartStartX = 0;
	private  float chartEndX = 0;
	
	/**
	 * X positions of the sleep-onset and wake markers. drawChart computes them and
	 * drawChartTailBar reads them for its marker lines and labels.
	 */
	private float chartOnSleepX = 0; 
	private float chartOnSoberX = 0;
	
	/**
	 * Layout constants in design units. At use they are scaled by the current size of their region
	 * over its reference size: title-bar height over TITLE_BAR_HEIGHT, cell side over
	 * BTN_BASE_HEIGTH, view width over BASE_WIDTH, or grid height over TAIL_HEIGHT. The MIN_
	 * values are pixel floors applied after scaling.
	 */
	private static final float MARGIN_H1 = 48f;
	private static final float MIN_FONT_SIZE_H1 = 25f;
	private static final float MIN_FONT_SIZE_UNIT = 20f;
	private static final float FONT_SIZE_UNIT = 32f;
	
	private static final float BTN_MARGIN = 52f;
	private static final float BTN_DIV = 94f;
	
	private static final float BTN_BASE_HEIGTH = 256f;
	
	private static final float BTN_SIZE_H1 = 40f;
	private static final float BTN_SIZE_H2 = 86f;
	
	private static final float BTN_MARGIN_H1 = 46f;
	private static final float BTN_MIN_FONT = 18f;
	private static final float BTN_SIZE_F = 126f;
	private static final float BTN_FONT_ALLSIZE = 140f;
	private static final float BTN_MARGIN_H2 = 58f;
	
	private static final float CHART_MARGIN_H1 = 40f;
	private static final float CHART_MARGIN_H2 = 50f;
	private static final float CHART_TEXT_MARGIN_L = 58f;
	private static final float CHART_AEM_H = 170f; 
	private static final float CHART_DEPTH_H = 230f;
	private static final float CHART_SLEPP_HIGTH = 120f;
	private static final float CHART_SHALLOW_H = 110f;
	/**
	 * Plot height in design units. getChartHeight scales it by the header height, and drawChart
	 * divides it into 5.5 row heights.
	 */
	private static final float CHART_ONLY_HEIGHT = 608f;
	
	/**
	 * Top margin and line gap inside the hint bubble, scaled with the title-bar height.
	 */
	private static final float TRIP_MARGIN_H1 = 42f;
	private static final float TRIP_MARGIN_H2 = 14f;
	private static final float TRIP_FONT_SIZE_MAX = 38f;
	
	/**
	 * Gap in pixels between the row labels and the y axis; drawChart adds 4 more pixels on top of
	 * it.
	 */
	private static final float ALERT_POINT_MARGIN = 16f;
	
	private Object mChartTitleSize;

	private static final float BASE_WIDTH = 1080F;
	
	/**
	 * Pixel heights of the header and of the grid area below it, recomputed from mHeight at the
	 * start of each onDraw.
	 */
	private float mTailHeight;
	private float mHeadHeight;
	
	private float mStartTailY;
	
	
	/**
	 * View size captured in onLayout. Every layout calculation in the draw methods reads these
	 * values rather than the canvas size.
	 */
	private int mHeight;
	private int mWidth;
	
	/**
	 * Half the side, in unscaled pixels, of the square tap area around each icon centre.
	 * onTouchEvent tests ±70, so each target is 140 pixels across.
	 */
	private static final float INTRO_MARGIN = 70F; 
	
	/**
	 * Selects which hint bubble drawButtonBar paints. It checks deep, shallow, in-sleep, movement
	 * and period in that order and draws only the bubble for the first flag that is set.
	 */
	private boolean isHintDeep = false;
	private boolean isHintShallow = false;
	private boolean isHintInSleep = false;
	private boolean isHintRem = false;
	private boolean isHintMove = false;
	private boolean isHintPeriod = false;
	
	
	/**
	 * Icon centres recorded by drawButtonBar on each full draw and hit-tested by onTouchEvent.
	 * They stay 0 until the first full draw.
	 */
	private float hintDeepX;
	private float hintDeepY;

	private float hintShallowX;
	private float hintShallowY;

	private float hintRemX;
	private float hintRemY;

	private float hintInSleepX;
	private float hintInSleepY;

	private float hintMoveX;
	private float hintMoveY;

	private float hintPeriodX;
	private float hintPeriodY;
	
	private float hintDeepRatioX;
	private float hintDeepRatioY;
	
	private float hintShallowRatioX;
	private float hintShallowRatioY;
	
	private float hintRemRatioX;
	private float hintRemRatioY;
	
	/**
	 * Values from the setters. -1 means unset (0 for rem), and then drawButtonBar derives the
	 * figure from chartDataList instead. deep, shallow and rem are seconds, sleeptime is seconds
	 * shown rounded up to minutes, and move and sleepcount are counts.
	 */
	private int deep = -1;
	private int shallow = -1;
	private int sleeptime = -1;
	private int move = -1;
	private int sleepcount = -1;
	private int rem = 0;
	
	/**
	 * Time-axis bounds and marker times, in seconds. starttime and endtime must be set with
	 * endtime after starttime, because every x position divides by their difference. inSleepTime
	 * and outbedTime fall back to the first segment's end and the last segment's start while they
	 * are -1.
	 */
	private long starttime = -1;
	private long endtime = -1;
	private long inSleepTime = -1;
	private long outbedTime = -1;
	
	
	private List<SleepInfo> chartDataList = null;
	
	private void init() {
		soberPaint.setAntiAlias(true);
		soberPaint.setStyle(Style.FILL);
		soberPaint.setColor(soberColor);
		soberPaint.setAlpha(soberAlpha);
		
	
		depthPaint.setAntiAlias(true);
		depthPaint.setStyle(Style.FILL);
		depthPaint.setColor(depthColor);
		depthPaint.setAlpha(depthAlpha);
		
		aemPaint.setAntiAlias(true);
		aemPaint.setStyle(Style.FILL);
		aemPaint.setColor(aemColor);
		// aemPaint takes depthAlpha for its opacity; both are fully opaque.
		aemPaint.setAlpha(depthAlpha);
		
		shallowPaint.setAntiAlias(true);
		shallowPaint.setStyle(Style.FILL);
		shallowPaint.setColor(shallowColor);
		shallowPaint.setAlpha(shallowAlpha);
		
		outBedPaint.setAntiAlias(true);
		outBedPaint.setStyle(Style.FILL);
		outBedPaint.setColor(outbedColor);
		outBedPaint.setAlpha(outbedAlpha);
		
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(textColor);
		
		
		bgPaint.setAntiAlias(true);
		bgPaint.setStyle(Style.FILL);
		bgPaint.setColor(bgColor);
		bgPaint.setAlpha(bgAlpha);
		
		dm = this.context.getResources().getDisplayMetrics();
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Sizes are captured here, so onDraw works from the size of the latest layout pass.
		mWidth = getWidth();
		mHeight = getHeight();
		
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Header and grid heights must be set first, because every height getter below derives
		// from mHeadHeight.
		setChartBarHeight();
		setTailBarHeight();
		
		// Translucent backdrop behind the header area only; the grid area below gets no backdrop
		// from this view.
		RectF oval = new RectF();
		oval.left = 0;
		oval.top = 0;
		oval.right = mWidth;
		oval.bottom = mHeadHeight;
		canvas.drawRect(oval, bgPaint);
		
		// With fewer than two segments only the backdrop is drawn. The four calls must stay in
		// this order, since each relies on fields the previous one wrote: sleepTotalTime,
		// chartStartX and chartEndX, and the marker positions. drawChartTailBar also resets
		// chartStartX for drawButtonBar.
		if(chartDataList != null && chartDataList.size() >= 2) {
			
			drawTitleBar(canvas);
		
			drawChart(canvas);
			
			drawChartTailBar(canvas);
			drawButtonBar(canvas);
		}
	}
	
	
	/**
	 * Lays out the header text in the title band: a centred caption, the total as hours and
	 * minutes, and a right-aligned footnote. All sizes scale with the band height.
	 */
	private void drawTitleBar(Canvas canvas) {
		float barH = getTitleBarHeight();
		
		// At the reference size barH is 361, so fontH is 140 and t1H is 40. That leaves t2H at 100
		// for the large digits and t2H_m at 32 for the unit text. On small screens t1H is raised
		// to at least 25 and t2H_m to at least 20.
		float fontH = BTN_FONT_ALLSIZE * barH / TITLE_BAR_HEIGHT;
		
		float t1H = BTN_SIZE_H1 * barH / TITLE_BAR_HEIGHT;
		
		if(t1H < MIN_FONT_SIZE_H1) t1H = MIN_FONT_SIZE_H1;
		
		float t2H = fontH - t1H;
		
		float t2H_m = FONT_SIZE_UNIT * t2H / 100;
		
		if(t2H_m < MIN_FONT_SIZE_UNIT) t2H_m =  MIN_FONT_SIZE_UNIT;
		
	
		float startY_t1 = MARGIN_H1 * barH / TITLE_BAR_HEIGHT;
		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(t1H);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		
		String title = "睡眠总时长";
		float textWidth = textPaint.measureText(title);
		// draw text center
		float textCenterX = mWidth / 2 - textWidth / 2;
		// Baseline that centres the glyph box in a band t1H tall: half the band, less the descent,
		// plus half the glyph height, with ascent negative.
		float textCenterY = t1H/2 - fm.descent + (fm.descent - fm.ascent)/2;

		canvas.drawText(title, textCenterX,
					startY_t1 + textCenterY, textPaint);
			
			
		//-----------------------------------------------------------------------
		// draw total sleep time
		//-----------------------------------------------------------------------
		float startY_t2 = (startY_t1 + t1H + CHART_MARGIN_H2 * barH / TITLE_BAR_HEIGHT);
		
		// A separate full-opacity paint at t2H draws the digits, so textPaint can switch to the
		// smaller, dimmer unit style for the text in between.
		Paint t2Paint = new Paint();
		t2Paint.setAntiAlias(true);
		t2Paint.setStyle(Style.FILL);
		t2Paint.setColor(textColor);
		t2Paint.setAlpha(alpha_f);
		t2Paint.setTextSize(t2H);
		
		Paint.FontMetrics t2fm = t2Paint.getFontMetrics();
		

		long wakeTime = 0;
		
		if(chartDataList != null && chartDataList.size() > 0) {
			wakeTime = chartDataList.get(chartDataList.size() - 1).startTick;
		}
		
		
		// Only a positive totalTime replaces the stored total, so a later draw with totalTime 0
		// keeps the earlier figure.
		if(totalTime > 0) {
			sleepTotalTime = totalTime;
		}
		float remainSeconds = sleepTotalTime;
		
		// The float is cast to int before the division, so the result is whole hours. For example,
		// 27000 s gives 7 h with 1800 s left, which is 30 min; leftover seconds under a minute are
		// dropped.
		int totalH = (int)remainSeconds / 3600;
		
		remainSeconds = (remainSeconds - totalH * 3600);
		
		int totalM = (int)remainSeconds / 60;
		
		String title_t2hour = String.valueOf(totalH);
		String title_t2minute = String.valueOf(totalM);
		
		float textW_hour = t2Paint.measureText(title_t2hour);
		float textW_minute = t2Paint.measureText(title_t2minute);
		
		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha_60);
		
		textPaint.setTextSize(t2H_m);
		
		title = " 小时";
		float textW_m = textPaint.measureText(title);
		
		
		
		// Width of the whole hours-unit-minutes-unit line, so the line can be centred. The unit
		// width is measured once, from the hour unit, and counted for both units.
		float wholeTextW = textW_hour + textW_m + textW_minute + textW_m;
		
		textCenterX = mWidth / 2 - wholeTextW / 2;
		textCenterY = t2H/2 - t2fm.descent + (t2fm.descent - t2fm.ascent)/2;
		
		canvas.drawText(title_t2hour, textCenterX,
				startY_t2 + textCenterY, t2Paint);
		

		
		canvas.drawText(title, textCenterX + textW_hour,
				startY_t2 + textCenterY, textPaint);
		
		textCenterX = textCenterX + textW_hour + textW_m;
		
		canvas.drawText(title_t2minute, textCenterX,
				startY_t2 + textCenterY, t2Paint);
		
		title = " 分钟";
		canvas.drawText(title, textCenterX + textW_minute,
				startY_t2 + textCenterY, textPaint);
		
		// The footnote is right-aligned at the page margin, two title heights below the number
		// line. It uses textPaint as left by the unit text: t2H_m size at 60% opacity.
		title = "* 根据AASM标准判读";
		float w = CHART_TEXT_MARGIN_L * mWidth / BASE_WIDTH;
		chartStartX = w;
		textCenterX = mWidth - w - textPaint.measureText(title);
		
		canvas.drawText(title, textCenterX, (startY_t2 + t2H + 2 * t1H), textPaint);
		
	}
	
	
	/**
	 * Plots each segment as a rectangle in its stage row along a time axis, then draws the touched
	 * segment's time label and the hour ticks. It leaves chartStartX, chartEndX, chartOnSleepX and
	 * chartOnSoberX set for drawChartTailBar.
	 */
	private void drawChart(Canvas canvas) {
		
		// The margin is 58 pixels at width 1080. The axis then moves right so that the widest row
		// label ("N3") fits between half the margin and a 20-pixel gap before the axis.
		chartStartX = CHART_TEXT_MARGIN_L * mWidth / BASE_WIDTH;
		chartEndX = mWidth - chartStartX;
		
		System.out.println("上床X:" + chartStartX + "起床X:" + chartEndX);
		
		float barH = getTitleBarHeight();
		
		float t1H = BTN_SIZE_H1 * barH / TITLE_BAR_HEIGHT;
		

		if(t1H < MIN_FONT_SIZE_H1){
			t1H = MIN_FONT_SIZE_H1;
		}
		
		// A local paint for the axis, labels and ticks. It shadows the field textPaint, whose size
		// and alpha the other methods set for themselves.
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(t1H);
        textPaint.setAntiAlias(true);
        textPaint.setAlpha(alpha_f);
        textPaint.setStyle(Style.STROKE);
        
        float yTitleWidth = textPaint.measureText(yTitles[4]);
        
        chartStartX = chartStartX / 2 + yTitleWidth + ALERT_POINT_MARGIN + 4;
		
		
		float chartDiv = (chartEndX - chartStartX);
		
		float chartTotalH = getChartHeight();
		// The plot starts just under the title band (361 pixels at reference) and is 608 pixels
		// tall there.
		float chartStartY = getTailBarHeight();
		
		float shallowHeight = (CHART_SHALLOW_H * chartTotalH) / CHART_ONLY_HEIGHT;
		float depthHeight = (CHART_DEPTH_H * chartTotalH) / CHART_ONLY_HEIGHT;
		
		float aemHeight = (CHART_AEM_H * chartTotalH) / CHART_ONLY_HEIGHT;
		float sleepHeightPart = (CHART_SLEPP_HIGTH * chartTotalH) / CHART_ONLY_HEIGHT;
		
		// Five rows, each sleepH tall, with half a row of space above the first, fill the plot
		// exactly: 0.5 + 5 = 5.5 rows. At 608 pixels a row is about 110.5 pixels.
		float sleepH = (chartTotalH / 5.5f);
		
		
        canvas.drawLine(chartStartX , chartStartY, chartStartX,
                chartStartY + chartTotalH, textPaint);
        
        
     //-------------------------------------------------
     // draw y mark and Ruler
     //-------------------------------------------------
        for(int i = 0; i < yTitles.length; i ++) {
        	float textStartX = (chartStartX - ALERT_POINT_MARGIN - 4)
 					- textPaint.measureText(yTitles[i]);
             
     	   
			canvas.drawText(yTitles[i], textStartX,
                   (t1H / 2 + chartStartY + sleepH / 2) + i*sleepH,
                   textPaint);
			
			
			canvas.drawLine(chartStartX - 15, sleepH / 2 + chartStartY + i * sleepH,
					chartStartX, sleepH / 2 + chartStartY + i * sleepH,
					textPaint);
			
        }
       
        int size = chartDataList.size();
        
        // Ticks map linearly to x: x = chartStartX + chartDiv · (tick − starttime) / (endtime −
        // starttime). With an 8-hour span, a tick 2 hours in lands a quarter of the way along the
        // axis.
        float totalTick = (endtime - starttime);
        float startTick = starttime;
        
        // Sleep onset falls back to the end of the first segment, and waking to the start of the
        // last one, when the explicit times are -1.
        float curLeftTick = ((inSleepTime != -1 ? inSleepTime : chartDataList.get(0).endTick) - startTick);
        float curRightTick = ((outbedTime != -1 ? outbedTime : chartDataList.get(size - 1).startTick) - startTick);
        
        chartOnSleepX = (chartStartX
				+ chartDiv * curLeftTick / totalTick);
        
        chartOnSoberX = (chartStartX
				+ chartDiv * curRightTick / totalTick);
        
        // When the out-of-bed time is within 2 seconds of the end time, the wake marker is pinned
        // to the right end of the axis.
        if((endtime - outbedTime) <= 2) {
        	chartOnSoberX = chartEndX;
        }
        
        System.out.println("入睡X:" + chartOnSleepX + "清醒X:" + chartOnSoberX);
        
        // The first rectangle that contains the last touch point is kept for the time label drawn
        // after all segments. Rectangles are tested in drawing order (W, N1, N3, out-of-bed, R,
        // N2), so where they overlap, the one tested first wins.
        RectF showTimeRectF = null;
        SleepInfo showInfo = null;
      
        
        for(int i = 0; i < size; i ++) {
        	SleepInfo info = chartDataList.get(i);
        	// Type 0 (W) segments go in row 0.
        	if(info.type == 0) {
        		 curLeftTick = (info.startTick - startTick);
				 curRightTick = (info.endTick - startTick);
				
				 
				 float curLeftX = (chartStartX
						+ chartDiv * curLeftTick / totalTick);

				float curRightX = (chartStartX
						+ chartDiv * curRightTick / totalTick);
				
				// A segment narrower than one pixel is widened to one pixel so short segments stay
				// visible.
				if(curRightX - curLeftX < 1) {
					curRightX = curLeftX + 1;
				}
				
				RectF rect = new RectF();
				rect.left = curLeftX;
				rect.top = sleepH / 2 + chartStartY;
				rect.right = curRightX;
				rect.bottom = rect.top + sleepH;
				if(showTimeRectF == null) {
					 if(rect.contains(touchX, touchY)) {
						 showTimeRectF = rect;
						 showInfo = info;
					 }
				}
				
				canvas.drawRect(rect, soberPaint);
				
				 
			
				if(i + 1 == size) {
					if(curLeftX == curRightX) {
						canvas.drawLine(curLeftX, chartStartY, curLeftX,
								chartStartY + chartTotalH, soberPaint);
					}
				}
        	}
        }
        
        for(int i = 0; i < size; i ++) {
        	SleepInfo info = chartDataList.get(i);
        	
        	// Type 1 (N1) segments go in row 2.
        	if(info.type == 1) {
        		curLeftTick = (info.startTick - startTick);
			    curRightTick = (info.endTick - startTick);
				
			    float  curLeftX = (chartStartX
						+ chartDiv * curLeftTick / totalTick);

			    float  curRightX = (chartStartX
						+ chartDiv * curRightTick / totalTick);
				
				if(curRightX - curLeftX < 1) {
					curRightX = curLeftX + 1;
				}
				
        		RectF rect = new RectF();
        		rect.left = curLeftX;
        		
        		rect.right = curRightX;
        		rect.top = sleepH/2 + chartStartY + 2 * sleepH;
        		rect.bottom = rect.top + sleepH;
        		
        		if(showTimeRectF == null) {
					 if(rect.contains(touchX, touchY)) {
						 showTimeRectF = rect;
						 showInfo = info;
					 }
				}
				
				canvas.drawRect(rect, shallowPaint);
        		
        	}
        }
        
        for(int i = 0; i < size; i ++) {
        	SleepInfo info = chartDataList.get(i);
        	
    		// Types 2 and 5 both go in the N3 row at the bottom.
    		if(info.type == 2 || info.type == 5) {
    			 curLeftTick = (info.startTick - startTick);
			     curRightTick = (info.endTick - startTick);
				
			     float  curLeftX = (chartStartX
						+ chartDiv * curLeftTick / totalTick);

			     float  curRightX = (chartStartX
						+ chartDiv * curRightTick / totalTick);
				
				if(curRightX - curLeftX < 1) {
					curRightX = curLeftX + 1;
				}
				
    			 RectF rect = new RectF();
    			 rect.left = curLeftX;
    			 rect.right = curRightX;
    			 rect.top = sleepH / 2 + chartStartY + 4 * sleepH;
    			 rect.bottom = rect.top + sleepH;
    			 
    			 if(showTimeRectF == null) {
				 	if(rect.contains(touchX, touchY)) {
							 showTimeRectF = rect;
							 showInfo = info;
					 }
    			 }
    				
				 canvas.drawRect(rect, depthPaint);
				
    			 
    		}
        }
        
        for(int i = 0; i < size; i ++) {
        	SleepInfo info = chartDataList.get(i);
        	
    		// Type 3 spans the full plot height as a column, and a sub-pixel one is widened to 4
    		// pixels rather than 1. It is drawn after the W, N1 and N3 rows and covers them.
    		if(info.type == 3) {
    			 curLeftTick = (info.startTick - startTick);
			     curRightTick = (info.endTick - startTick);
			     
			     float  curLeftX = (chartStartX
						+ chartDiv * curLeftTick / totalTick);

			     float  curRightX = (chartStartX
						+ chartDiv * curRightTick / totalTick);
				    
				if(curRightX - curLeftX < 1) {
						curRightX = curLeftX + 4;
				}
				 
    			 RectF rect = new RectF();
    			 rect.left = curLeftX;
    			 rect.top = chartStartY;
    			 rect.right = curRightX;
    			 rect.bottom = chartStartY + chartTotalH;
    			 
    			 if(showTimeRectF == null) {
				 	if(rect.contains(touchX, touchY)) {
							 showTimeRectF = rect;
							 showInfo = info;
					 }
    			 }
				
				 canvas.drawRect(rect, outBedPaint);
    			 
    		}
        }
        
        for(int i = 0; i < size; i ++) {
        	SleepInfo info = chartDataList.get(i);
        	
    		// Type 4 (R) segments go in row 1.
    		if(info.type == 4) {
    			 curLeftTick = (info.startTick - startTick);
			     curRightTick = (info.endTick - startTick);
			     
			     float  curLeftX = (chartStartX
						+ chartDiv * curLeftTick / totalTick);

			     float  curRightX = (chartStartX
						+ chartDiv * curRightTick / totalTick);
				    
					if(curRightX - curLeftX < 1) {
						curRightX = curLeftX + 1;
					}
				 
    			 RectF rect = new RectF();
    			 rect.left = curLeftX ;
    			 rect.right = curRightX;
    			 rect.top = (sleepH / 2 + chartStartY + sleepH);
    			 rect.bottom = rect.top + sleepH;
    			 
    			 if(showTimeRectF == null) {
				 	if(rect.contains(touchX, touchY)) {
							 showTimeRectF = rect;
							 showInfo = info;
					 }
    			 }
				
				 canvas.drawRect(rect, aemPaint);
    			 
    		}
        }
        
        for(int i = 0; i < size; i ++) {
        	SleepInfo info = chartDataList.get(i);
        	
    		// Type 6 segments go in row 3 (N2), in the same colour as N1.
    		if(info.type == 6) {
    			 curLeftTick = (info.startTick - startTick);
			     curRightTick = (info.endTick - startTick);
			     
			     float  curLeftX = (chartStartX
						+ chartDiv * curLeftTick / totalTick);

			     float  curRightX = (chartStartX
						+ chartDiv * curRightTick / totalTick);
				    
					if(curRightX - curLeftX < 1) {
						curRightX = curLeftX + 1;
					}
				 
    			 RectF rect = new RectF();
    			 rect.left = curLeftX ;
    			 rect.right = curRightX;
    			 rect.top = sleepH /2 + chartStartY + 3 * sleepH;
    			 rect.bottom = rect.top + sleepH;
    			 
    			 if(showTimeRectF == null) {
				 	if(rect.contains(touchX, touchY)) {
							 showTimeRectF = rect;
							 showInfo = info;
					 }
    			 }
				 
    			 canvas.drawRect(rect, shallowPaint);
    			 
    		}
        }
        
        // A one-pixel strip along the plot bottom forms the x axis, from the shifted chartStartX
        // to chartEndX.
        RectF oval = new RectF();
		oval.left = chartStartX;
		oval.top = chartStartY + chartTotalH - 1;
		oval.right = chartEndX;
		oval.bottom = (chartStartY + chartTotalH);
		canvas.drawRect(oval, textPaint);
		
        
       barH = getTitleBarHeight();
		
	   t1H = BTN_SIZE_H1 * barH / TITLE_BAR_HEIGHT;
		

	   if(t1H < MIN_FONT_SIZE_H1){
			t1H = MIN_FONT_SIZE_H1;
	   }
        
       // Time label for the touched segment: a box above the plot showing its start~end times. The
       // box is aligned to the right end of the axis, to the left end, or centred on the segment
       // so it stays inside the axis, and a vertical line then joins it to the segment.
       if(showTimeRectF != null && showInfo != null) {
    	   
    	  
    	   float showX = showTimeRectF.centerX();
    	   
    	   //绘制时间框
    	   Paint paint = new Paint();
    	   paint.setTextSize(t1H);
    	   paint.setAntiAlias(true);
    	   paint.setColor(shallowColor);
    	   paint.setStyle(Paint.Style.FILL_AND_STROKE);
    	   
    	   String text = " " + getTime(showInfo.startTick) + "~" + getTime(showInfo.endTick) + " ";
    	   float textWidth = paint.measureText(text);
    	   
    	   Paint.FontMetrics fontMetrics = paint.getFontMetrics();

			// The box height is the glyph height plus 2. The box runs from t1H plus that height
			// above the plot top down to t1H/2 above it, and the text baseline sits t1H above the
			// plot top.
			float textHight = fontMetrics.descent - fontMetrics.ascent + 2;
			
    	   
    	   RectF bgRect = null;
    	   
    	   float bgBottom; 
    	   // Right overflow is tested first, so a label wider than the whole axis is drawn against
    	   // the right end.
    	   if(showX + textWidth / 2 >= chartEndX) {
    		   bgRect = new RectF(chartEndX - textWidth, chartStartY - t1H - textHight,
    				   chartEndX, chartStartY - t1H / 2);
    		   canvas.drawRect(bgRect, paint);
    		   bgBottom = bgRect.bottom;
    		   
    		   paint.reset();
    		   paint.setColor(Color.WHITE);
           	   paint.setTextSize(t1H);
               paint.setAntiAlias(true);
               
    		   canvas.drawText(text, chartEndX - textWidth  ,
                   (chartStartY - t1H),
                   paint);
    		   
    		   
    	   } else if(showX - textWidth / 2 <= chartStartX){
    		   bgRect = new RectF(chartStartX, chartStartY - t1H - textHight,
    				   chartStartX + textWidth,  chartStartY - t1H / 2);
    		   bgBottom = bgRect.bottom;
    		   canvas.drawRect(bgRect, paint);
    		   canvas.drawRect(bgRect, paint);
    		   paint.reset();
    		   paint.setAntiAlias(true);
    		   paint.setColor(Color.WHITE);
    	   	   paint.setTextSize(t1H);
    	   	   
    	       canvas.drawText(text, chartStartX,
                   (chartStartY - t1H),
                   paint);
    	       
    	   } else {
    		   bgRect = new RectF(showX - textWidth / 2, chartStartY - t1H - textHight,
    	    			  showX + textWidth / 2, chartStartY - t1H / 2);
    		   canvas.drawRect(bgRect, paint);
    		   bgBottom = bgRect.bottom;
    		   paint.reset();
    		   paint.setAntiAlias(true);
    		   paint.setColor(Color.WHITE);
        	   paint.setTextSize(t1H);
        	   canvas.drawText(text, showX - textWidth / 2,
                   chartStartY - t1H,
                   paint);
    	   }
    	   
    	   // The line uses the paint after reset, which is white, and runs from the segment's top
    	   // up to the bottom of the box.
    	   canvas.drawLine(showX, showTimeRectF.top, showX, bgBottom, paint);
    	   
       }
        
        // Hour ticks fall at starttime + 1 h, + 2 h and so on, strictly before endtime, so an
        // 8-hour span gives 7 ticks. None are drawn when starttime is not positive or the span is
        // one hour or less. Each tick hangs below the axis by a tenth of the marker band height.
        long tick = starttime;
        
        List<Long> xTicks = new ArrayList<Long>();
        
        if(starttime > 0 && (endtime - starttime) > 3600) {
        	
        	while((tick += 3600) < endtime) {
        		xTicks.add(tick);
        	}
        } 
        
        if(xTicks.size() > 0) {
        	for(Long l : xTicks) {
				 curLeftTick = (l - startTick);
				 
			     float  curLeftX = (chartStartX
						+ chartDiv * curLeftTick / totalTick);
			     
				 canvas.drawLine(curLeftX, chartStartY + chartTotalH, curLeftX,
				   		chartStartY + chartTotalH + getLineBarHeight() / 10, soberPaint);
			}
        	
        }
        	
       
	}
	
	//--------------------------------------------------------
	//    1. 绘制时间段线条
	//	  2. 绘制五种睡眠状态的说明
	//--------------------------------------------------------	
	private void drawChartTailBar(Canvas canvas) {
		// The band below the plot is a third of the plot height, about 202.7 pixels at reference,
		// and is split into quarters. The text size is two thirds of a quarter, capped at 32.
		float tailH = getLineBarHeight();
		
		float startY = getChartHeight() + getTailBarHeight();
		
		System.out.println("startY:" + startY);
		
		
		float oneItemH = tailH / 4;
		float fontSize = (2 * oneItemH / 3);
		
		if(fontSize > FONT_SIZE_UNIT) {
			fontSize = FONT_SIZE_UNIT;
		}
		
		// Vertical spacing: h1 above the first text line, h2 between the two lines, and h3 above
		// the legend. At reference size oneItemH is 50.67 and fontSize 32, so h1 = h2 = 18.67 and
		// h3 = 50.67, and the legend ends h1 above the bottom of the band.
		float h1 = oneItemH - fontSize;
		
		float h2 = (2 * oneItemH - fontSize *2) - h1;
		
		float h3 = (4 * oneItemH - 2 * h1 - h2 - 3 * fontSize);
		
		 float[] intervals = new float[] { 2.0f, 2.0f, 2.0f, 2.0f };
		 DashPathEffect effects = new DashPathEffect(intervals,  1);
		 
		 Paint linePaint = new Paint();
		 linePaint.setAntiAlias(true);
		 linePaint.setStyle(Style.STROKE);
		 linePaint.setStrokeWidth(2);
		 linePaint.setColor(textColor);
		 linePaint.setAlpha(alpha_f);
		 
		 // There are two text baselines. inSleepY carries the onset and wake labels; inBedY, one
		 // text line plus h2 lower, carries the in-bed and end labels. The in-bed and end markers
		 // reach down to inBedY, while the sleep and wake markers stop at inSleepY.
		 float inBedY =  (startY + h1 + fontSize *2  + h2);
		 
		 System.out.println("inBedY:" + inBedY);
		 
		 // chartStartX still holds drawChart's axis position here, so the in-bed marker continues
		 // the y axis, and the end marker sits at chartEndX.
		 Path path = new Path();
		 path.moveTo(chartStartX, startY);
		 path.lineTo(chartStartX, inBedY);
		 canvas.drawPath(path, linePaint);
		 
		 float inSleepY = startY + h1 + fontSize;
		 
		 System.out.println("startY:" + inSleepY);
		 
		 Path sleepPath = new Path();
		 sleepPath.moveTo(chartOnSleepX, startY);
		 sleepPath.lineTo(chartOnSleepX, inSleepY);
		 
		 canvas.drawPath(sleepPath, linePaint);
		 
		 Path soberPath = new Path();
		 soberPath.moveTo(chartOnSoberX, startY);
		 soberPath.lineTo(chartOnSoberX, inSleepY);
		 canvas.drawPath(soberPath, linePaint);
		 
		 Path outBedPath = new Path();
		 outBedPath.moveTo(chartEndX, startY);
		 outBedPath.lineTo(chartEndX, inBedY);
		 
		 canvas.drawPath(outBedPath, linePaint);
		 
		//----------------------------------------------
		// 时间
		//----------------------------------------------	 
		 String title = "";
		 
		 // The onset label starts 3 pixels right of its marker. Its time falls back to the first
		 // segment's end, matching drawChart's marker position.
		 if(inSleepTime != -1) {
			  title = "入睡  " + getTime(inSleepTime); 
		 } else {
			  title = "入睡  " + getTime(chartDataList.get(0).endTick); 
		 }
		 
		 textPaint.setColor(textColor);
		 textPaint.setAlpha(alpha_f);
		 textPaint.setTextSize(fontSize);
		 
		 float textCenterX = chartOnSleepX + 3;
		 canvas.drawText(title, textCenterX,
					inSleepY, textPaint);
		 System.out.println("入睡文字位置 x:" + textCenterX + " y:" +inSleepY);
		 
		 // The in-bed time falls back to the first segment's start when starttime is -1.
		 if(starttime != -1) {
			 title = "上床  " + getTime(starttime); 
		 } else
		 {	
			 title = "上床  " + getTime(chartDataList.get(0).startTick); 
		 }
		 
		 textCenterX = chartStartX + 3;
		 
		 canvas.drawText(title, textCenterX,
					inBedY, textPaint);
		 
		 // The wake label is right-aligned so that it ends 3 pixels left of its marker.
		 if(outbedTime != -1) {
			  title = "清醒  " + getTime(outbedTime); 
		 } else {
			  title = "清醒 " + getTime(chartDataList.get(chartDataList.size() - 1).startTick); 
		 }
		 
		 
		 
		 float textW = textPaint.measureText(title);
		
		 textCenterX = chartOnSoberX - textW - 3;
		 
		 canvas.drawText(title, textCenterX,
					inSleepY, textPaint);
		 
		 System.out.println("清醒文字位置 x:" + textCenterX + " y:" +inSleepY);
		 
		 // The lower-line label reuses the wake label's x, so it starts under the wake label. The
		 // end time itself is right-aligned 3 pixels inside chartEndX.
		 title = "起床";
		 
		 canvas.drawText(title, textCenterX,
					inBedY, textPaint);
		 
		 if(endtime != -1) {
			 title = getTime(endtime);
		 } else {
			 title = getTime(chartDataList.get(chartDataList.size() - 1).endTick);
		 }
		 
		 textW = textPaint.measureText(title);
		 textCenterX = chartEndX - textW - 3;
		 canvas.drawText(title, textCenterX,
					inBedY, textPaint);
		 
		 System.out.println("起床文字位置 x:" + textCenterX + " y:" +inBedY);
		 
		// The legend has five equal slots across the axis width, measured before chartStartX is
		// reset below.
		float itemDiv = (chartEndX - chartStartX) / 5;
		 
		startY = startY + h1 + h2 + h3 + 2 * fontSize;
		 
		textPaint.setAlpha(alpha_f);
		 
		// textW is the width of the end time label. If two of those plus a swatch don't fit in one
		// slot, the legend text shrinks to a sixth of the slot.
		if(2 * textW + fontSize >= itemDiv) {
			 fontSize =  itemDiv / 6;
			 textPaint.setTextSize(fontSize);
		}
		// Resets chartStartX to the plain page margin, the value drawButtonBar lays out its grid
		// from.
		chartStartX = CHART_TEXT_MARGIN_L * mWidth / BASE_WIDTH;
		
		// The legend starts at one and a half margins. Each swatch is a square fontSize wide, and
		// its label starts 6 pixels to the right with the baseline on the swatch bottom.
		float startX  = chartStartX + chartStartX / 2;
		
		RectF rect = new RectF();
		rect.left = startX;
		rect.top = startY;
		rect.right = startX + fontSize;
		rect.bottom = startY + fontSize;
		
		canvas.drawRect(rect, depthPaint);
		title = "深度睡眠";
		textW = textPaint.measureText(title);
		textCenterX = rect.right + 6;
		canvas.drawText(title, textCenterX, rect.bottom, textPaint);
		
		rect.left = startX + itemDiv;
		rect.top = startY;
		rect.right = rect.left + fontSize;
		rect.bottom = startY + fontSize;
		canvas.drawRect(rect, shallowPaint);
		title = "浅度睡眠";
		textW = textPaint.measureText(title);
		textCenterX = rect.right + 6;
		canvas.drawText(title, textCenterX, rect.bottom, textPaint);
		
		rect.left = startX + 2 * itemDiv;
		rect.top = startY;
		rect.right = rect.left + fontSize;
		rect.bottom = startY + fontSize;
		canvas.drawRect(rect, aemPaint);
		title = "快速眼动";
		textCenterX = rect.right + 6;
		canvas.drawText(title, textCenterX, rect.bottom, textPaint);
		
		
		rect.left = startX + 3 * itemDiv;
		rect.top = startY;
		rect.right = rect.left + fontSize;
		rect.bottom = startY + fontSize;
		canvas.drawRect(rect, soberPaint);
		title = "清醒";
		textCenterX = rect.right + 6;
		canvas.drawText(title, textCenterX, rect.bottom, textPaint);
		
		rect.left = startX + 4 * itemDiv;
		rect.top = startY;
		rect.right = rect.left + fontSize;
		rect.bottom = startY + fontSize;
		canvas.drawRect(rect, outBedPaint);
		title = "离枕";
		textCenterX = rect.right + 6;
		canvas.drawText(title, textCenterX, rect.bottom, textPaint);
		
	}
	
	//-------------------------------------------------------
	//      绘制睡眠报告 Button Bar
	//-------------------------------------------------------
	private void drawButtonBar(Canvas canvas) {
		// Works from the margin-based chartStartX left by drawChartTailBar. chartEndX is still
		// mWidth minus that margin, so the grid span is symmetric.
		float btnSplitW = BTN_DIV * mWidth / BASE_WIDTH;
		
		float btnWidth = (chartEndX - chartStartX - 2 * btnSplitW) / 3;
		
		float btnSplitH = BTN_MARGIN * mTailHeight / TAIL_HEIGHT;
		
		float totalFreeH = 3 * btnSplitH;
		
		// Both sides become the smaller of width and height. At 1080 × 2293 the span is 964 and
		// the gap 94, so btnWidth is 258.67; btnSplitH is 52 and btnHeight 322, so both become
		// 258.67. When height is the smaller side, the width shrinks to it and the horizontal gaps
		// grow so three buttons still fill the span.
		float btnHeight = (mTailHeight - totalFreeH) / 3;
		// if button height > button width
		
		if(btnWidth <= btnHeight) {
			btnHeight = btnWidth;
			
		} else {
			btnWidth = btnHeight;
			
			float totalBtnW = 3 * btnWidth;
			
			btnSplitW = (chartEndX - chartStartX - totalBtnW) / 2;
			
		}
		
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Style.FILL);
		linePaint.setColor(textColor);
		linePaint.setAlpha(alpha_60);
		
		
		// Rows start at mHeadHeight + btnSplitH + r · (btnSplitH + btnHeight) and columns at
		// chartStartX + c · (btnWidth + btnSplitW). Each cell is outlined by four lines; the left
		// edge takes its length from btnWidth, which equals btnHeight after the squaring above.
		float startY = mHeadHeight + btnSplitH;
		float startX = chartStartX;
		
		// 绘制第一行的按钮
		
		// 深度睡眠
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);
		
		// 浅度睡眠
		startX  = chartStartX + btnWidth + btnSplitW;
		canvas.drawLine(startX , startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX , startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth , startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);
		
		// 快速眼动
		
		startX  = chartStartX + 2 * (btnWidth + btnSplitW);
				
		canvas.drawLine(startX , startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX , startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth , startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);
		
		//------------------------------
		// 绘制第二行按钮
		//-------------------------------
		startY = mHeadHeight + 2 * btnSplitH + btnHeight;
		startX = chartStartX;
		
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);
		
		startX  = chartStartX + btnWidth + btnSplitW;
		
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);
		
		startX = chartStartX + 2 * (btnWidth + btnSplitW);
		
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);
		
		startY = mHeadHeight + 3 * btnSplitH + 2 * btnHeight;
		startX = chartStartX;
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);
		
		startX  = chartStartX +  btnWidth + btnSplitW;
		startY = mHeadHeight + 3 * btnSplitH + 2 * btnHeight;
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);
		
		startX  = chartStartX + 2 * ( btnWidth + btnSplitW);
		
		
		canvas.drawLine(startX, startY, startX + btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
		canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
		canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);
		
		// 绘制button内容
		
		float fontH = BTN_SIZE_F * btnWidth / BTN_BASE_HEIGTH;
		
		float t1H = BTN_SIZE_H1 * btnWidth / BTN_BASE_HEIGTH;
		

		if(t1H < MIN_FONT_SIZE_H1){
			t1H = MIN_FONT_SIZE_H1;
		}
		
		if(t1H > (btnWidth / 5.6f)) {
			t1H = (btnWidth / 5.6F);
		}
		
		float t2H = fontH - t1H;
		
		float t2H_l = FONT_SIZE_UNIT * t2H / BTN_SIZE_H2;
		
		if(t2H_l < BTN_MIN_FONT) {
			t2H_l = BTN_MIN_FONT;
		}
		
		float t2H_m = 2 * t2H / 3;
		
		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha_f);
		
		textPaint.setTextSize(t1H);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		
		String title = "深度睡眠";
		float textWidth = textPaint.measureText(title);
		
		// A title row is the label, a 6-pixel gap and an icon t1H square. Its width is measured
		// once, from the first label, and reused to centre every cell's title.
		float rowWidth = textWidth + 6 + t1H;
		
		startX = chartStartX + (btnWidth - rowWidth) / 2 ;
		// The title top sits 46/256 of the cell height below the cell top.
		startY = mHeadHeight + btnSplitH + BTN_MARGIN_H1 * btnHeight / BTN_BASE_HEIGTH;
		float textCenterY = t1H/2 - fm.descent + (fm.descent - fm.ascent)/2;
		
		
		
		canvas.drawText(title, startX,
					startY + textCenterY, textPaint);
		// The warning icon is decoded and scaled to t1H once per draw and stamped into all nine
		// cells, at the right end of each title row.
		Bitmap bitMap = BitmapFactory.decodeResource(getResources(),
		    		R.drawable.ico_warning);
		
		   bitMap = Bitmap.createScaledBitmap(bitMap, 
	    		   (int) t1H,
	    		   (int) t1H, 
				    true);
		   
		 Paint bitPaint = new Paint();
		 bitPaint.setAntiAlias(true);
		 bitPaint.setStyle(Style.FILL);
		 bitPaint.setAlpha(alpha_f);
		   
		canvas.drawBitmap(bitMap, startX + rowWidth - t1H, startY, bitPaint);
		
		// The recorded hint point is the icon centre; onTouchEvent tests a box around it.
		hintDeepY = startY + t1H / 2;
       
		hintDeepX = startX + rowWidth - t1H + t1H / 2;
		
		title = "浅度睡眠";
		
		startX = chartStartX + btnWidth + btnSplitW + (btnWidth - rowWidth) / 2;
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		canvas.drawBitmap(bitMap, startX + rowWidth - t1H, startY, bitPaint);
		
		hintShallowY = startY + t1H / 2;
		hintShallowX = startX + rowWidth - t1H + t1H / 2;
		
		title = "快速眼动";
		
		startX = chartStartX + 2 * ( btnWidth + btnSplitW) + (btnWidth - rowWidth) / 2;
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		canvas.drawBitmap(bitMap, startX + rowWidth - t1H, startY, bitPaint);
		
		hintRemY = startY + t1H / 2;
		hintRemX = startX + rowWidth - t1H + t1H / 2;
		
		// 深睡比例	
		
		title = "深睡比例";
		startX = chartStartX + (btnWidth - rowWidth) / 2;
		startY = mHeadHeight + 2 * btnSplitH + btnHeight + BTN_MARGIN_H1 * btnHeight / BTN_BASE_HEIGTH;
		
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		canvas.drawBitmap(bitMap, startX + rowWidth - t1H, startY, bitPaint);
		
		hintDeepRatioY = startY + t1H / 2;
       
		hintDeepRatioX = startX + rowWidth - t1H + t1H / 2;
		
		// 浅睡比例
		
		title = "浅睡比例";
		startX = chartStartX + btnWidth + btnSplitW + (btnWidth - rowWidth) / 2;
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		canvas.drawBitmap(bitMap, startX + rowWidth - t1H, startY, bitPaint);
		
		hintShallowRatioY = startY + t1H / 2;
		hintShallowRatioX = startX + rowWidth - t1H + t1H / 2;
		
		
		title = "眼动比例";
		
		startX = chartStartX + 2 * (btnWidth + btnSplitW) + (btnWidth - rowWidth) / 2;
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		
		canvas.drawBitmap(bitMap, startX + rowWidth - t1H, startY, bitPaint);
		
		hintRemRatioY = startY + t1H / 2;
		hintRemRatioX = startX + rowWidth - t1H + t1H / 2;
		
		// 体动总数
		
		title = "体动总数";
		
		startX = chartStartX + (btnWidth - rowWidth) / 2;
		startY = mHeadHeight + 3 * btnSplitH + 2 * btnHeight + BTN_MARGIN_H1 * btnHeight / BTN_BASE_HEIGTH;
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		canvas.drawBitmap(bitMap, startX + rowWidth - t1H, startY, bitPaint);
		
		hintMoveY = startY + t1H / 2;
		hintMoveX = startX + rowWidth - t1H + t1H / 2;
		
		// 睡眠周期
		
		title = "睡眠周期";
		startX = chartStartX + btnWidth + btnSplitW + (btnWidth - rowWidth) / 2;
		
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		canvas.drawBitmap(bitMap, startX + rowWidth - t1H, startY, bitPaint);
		
		hintPeriodY = startY + t1H / 2;
		hintPeriodX = startX + rowWidth - t1H + t1H / 2;
		
		
		// 入睡时长 
		
		title = "入睡时长";
		
		startX = chartStartX + 2 * (btnWidth + btnSplitW) + (btnWidth - rowWidth) / 2;
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		

		canvas.drawBitmap(bitMap, startX + rowWidth - t1H, startY, bitPaint);
		
		hintInSleepY = startY + t1H / 2;
		hintInSleepX = startX + rowWidth - t1H + t1H / 2;

		
		//------------------------------------
		// 第一行按钮的显示数据
		//------------------------------------
		Paint lowPaint = new Paint();
		// Unit text is drawn at t2H_l and 60% opacity; midllePaint draws the minutes at full
		// opacity and t2H_m.
		lowPaint.setAntiAlias(true);
		lowPaint.setStyle(Style.FILL);
		lowPaint.setColor(textColor);
		lowPaint.setAlpha(alpha_60);
		lowPaint.setTextSize(t2H_l);
		
		Paint midllePaint = new Paint();
		midllePaint.setAntiAlias(true);
		midllePaint.setStyle(Style.FILL);
		midllePaint.setColor(textColor);
		midllePaint.setAlpha(alpha_f);
		midllePaint.setTextSize(t2H_m);

		// 深度睡眠时长数据
		startY = mHeadHeight + btnSplitH + (BTN_MARGIN_H1 + BTN_MARGIN_H2) * btnHeight / BTN_BASE_HEIGTH + t1H;
		
		startX = chartStartX + (btnWidth - textWidth) / 2;
		
		// textPaint switches to t2H for the main digits, and textCenterY is recomputed to centre
		// them in a band t2H tall.
		textPaint.setTextSize(t2H);
		
		Paint.FontMetrics t2hfm = textPaint.getFontMetrics();
		
		textCenterY = t2H/2 - t2hfm.descent + (t2hfm.descent - t2hfm.ascent)/2;
		
		long deepTick = 0;
		
		// An explicit deep value (anything but -1) wins; otherwise the seconds of types 2 and 5
		// are summed. Hours come from an int cast before the division, and minutes are floored, so
		// 5430 s shows as 1 hour 30 minutes.
		if(deep != -1) {
			 deepTick = deep;
		} else {
			 deepTick = getDepthSleepTick();
		}
		
		int hour = (int)deepTick / 3600;
		
		int min = (int)(deepTick - (hour * 3600)) / 60;
		
		title = String.valueOf(hour);
		
		float hour_width = textPaint.measureText(title);
		
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		
		// Hours are drawn in the large paint, then the hour unit in the 60% unit paint, then
		// minutes in the middle size and the minute unit, each 3 pixels apart.
		title = "时";
		float hunit_width = lowPaint.measureText(title);
		canvas.drawText(title, startX + hour_width + 3,
				startY + textCenterY, lowPaint);
		
		title = String.valueOf(min);
		float min_width = midllePaint.measureText(title);
		
		canvas.drawText(title, startX + hour_width + 3 + hunit_width + 3,
				startY + textCenterY, midllePaint);
		
		canvas.drawText("分", startX + hour_width + 3 + hunit_width + 3 + min_width + 3,
				startY + textCenterY, lowPaint);
		
		// 浅度睡眠时长数据
		startX = chartStartX + btnWidth + btnSplitW +  (btnWidth - textWidth) / 2;
		long shallowTick = 0;
		
		// The fallback sums types 1 and 6, the two rows drawn in the shallow colour.
		if(shallow != -1) {
			shallowTick = shallow;
		} else {
			shallowTick = getShallowSleepTick();
		}
		
		hour = (int)shallowTick / 3600;
		
		min = (int)(shallowTick - (hour * 3600)) / 60;
		
		title = String.valueOf(hour);
		
		hour_width = textPaint.measureText(title);
		
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		
		title = "时";
		hunit_width = lowPaint.measureText(title);
		canvas.drawText(title, startX + hour_width + 3,
				startY + textCenterY, lowPaint);
		
		title = String.valueOf(min);
		min_width = midllePaint.measureText(title);
		
		canvas.drawText(title, startX + hour_width + 3 + hunit_width + 3,
				startY + textCenterY, midllePaint);
		
		canvas.drawText("分", startX + hour_width + 3 + hunit_width + 3 + min_width + 3,
				startY + textCenterY, lowPaint);
		
		// 快速眼动数据
		startX = chartStartX + 2 * (btnWidth + btnSplitW) + (btnWidth - textWidth) / 2;
		long tick = 0;
		
		
		
		
		// rem uses 0 rather than -1 as its unset value, so an explicit 0 also falls back to
		// summing type 4 segments.
		if(rem > 0) {
			tick = rem;
		} else {
			tick = getRemSleepTick();
		}
		
		hour = (int)tick / 3600;
		
		min = (int)(tick - (hour * 3600)) / 60;
		
		title = String.valueOf(hour);
		
		hour_width = textPaint.measureText(title);
		
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		
		title = "时";
		hunit_width = lowPaint.measureText(title);
		canvas.drawText(title, startX + hour_width + 3,
				startY + textCenterY, lowPaint);
		
		title = String.valueOf(min);
		min_width = midllePaint.measureText(title);
		
		canvas.drawText(title, startX + hour_width + 3 + hunit_width + 3,
				startY + textCenterY, midllePaint);
		
		canvas.drawText("分", startX + hour_width + 3 + hunit_width + 3 + min_width + 3,
				startY + textCenterY, lowPaint);
		
		//---------------------------------------
	    // 第二行按钮的显示数据
	    //---------------------------------------
		
		// 深睡比例
		startY = mHeadHeight + 2 * btnSplitH + btnHeight + (BTN_MARGIN_H1 + BTN_MARGIN_H2) * btnHeight / BTN_BASE_HEIGTH + t1H;
		startX = chartStartX + (btnWidth - textWidth) / 2;
		// Percent of total sleep to one decimal. A stored ratio above 0 is used as is; otherwise
		// deepTick / sleepTotalTime · 100 is formatted with "0.0 " and parsed back, so 5430 /
		// 27000 gives 20.1. With no total it stays 0.0. sleepTotalTime was refreshed by
		// drawTitleBar earlier in the same draw.
		double deepR = 0f;
		if(deepRatio > 0) {
			deepR = deepRatio;
		} else if(sleepTotalTime > 0){
	
			deepR = ((double)deepTick / (double)sleepTotalTime);
			deepR = deepR * 100;
			
			// US symbols keep "." as the decimal separator, so parseDouble can read the string
			// back whatever the device locale.
			NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
			deepR = Double.parseDouble(nf.format(deepR));
		}
		
		title = String.valueOf(deepR);
		
		float textW = textPaint.measureText(title);
		
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		title = "%";
				
		canvas.drawText(title, startX + textW + 3,
				startY + textCenterY, lowPaint);
		
		// 浅睡比例
		startX = chartStartX + btnWidth + btnSplitW + (btnWidth - textWidth) / 2;
		double shallowR = 0f;
		
		// Same scheme, using the shallow seconds found above.
		if(shallowRetio > 0) {
			shallowR = shallowRetio;
		} else if(sleepTotalTime > 0){
			shallowR = ((double)shallowTick / (double)sleepTotalTime);
			shallowR = shallowR * 100;

			NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
			shallowR = Double.parseDouble(nf.format(shallowR));
		}
		
		title = String.valueOf(shallowR);
		
		textW = textPaint.measureText(title);
		
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		title = "%";
				
		canvas.drawText(title, startX + textW + 3,
				startY + textCenterY, lowPaint);
		
		// 眼动比例
		
		startX = chartStartX + 2 * (btnWidth + btnSplitW) + (btnWidth - textWidth) / 2;
		double remR = 0;
		// Same scheme, using the REM seconds held in tick.
		if(remRetio > 0) {
			remR = remRetio;
		} else if(sleepTotalTime > 0) {
			remR = ((double)tick / (double)sleepTotalTime);
			remR = remR * 100;
			
			NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
			remR = Double.parseDouble(nf.format(remR));
		}
		
		title = String.valueOf(remR);
		min_width = textPaint.measureText(title);
		
		canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		title = "%";
				
		canvas.drawText(title, startX + min_width + 3,
				startY + textCenterY, lowPaint);
		
		 //-----------------------------------------------
		 // 第三行数据信息显示
	     //-----------------------------------------------

		 startY = mHeadHeight + 3 * btnSplitH + 2 * btnHeight + (BTN_MARGIN_H1 + BTN_MARGIN_H2) * btnHeight / BTN_BASE_HEIGTH + t1H;
		
		 // 体动总数
		 startX = chartStartX + (btnWidth - textWidth) / 2;
				
		 int bmvCount = 0;
		 
		 // Body movement falls back to counting type 3 segments. Values under 10 get a leading
		 // zero, so 7 shows as 07.
		 if(move != -1) {
			 bmvCount = move;
		 } else {
			 bmvCount = getBodyMoveCount();
		 }
		
		 if(bmvCount < 10) {
			title = "0" + bmvCount;
		 } else {
			title = String.valueOf(bmvCount);
		 }
		
		 textW = textPaint.measureText(title);
				
		 canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
				
		 title = "次";		
		 canvas.drawText(title, startX + textW + 3,
				startY + textCenterY, lowPaint);
		
		 // 睡眠周期
		 startX = chartStartX + btnWidth + btnSplitW + (btnWidth - textWidth) / 2;
		 int sleepC = 0;
		
		 // Sleep cycles fall back to getSleepCount and are padded like the movement count.
		 if(sleepcount != -1) {
			 sleepC = sleepcount;
		 } else {
			 sleepC = getSleepCount();
		 }

		 if(sleepC < 10) {
			 title = "0" + sleepC;
		 } else {
			 title = String.valueOf(sleepC);
		 }
		
		 textW = textPaint.measureText(title);
		 canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
				
		 title = "次";
		
		 canvas.drawText(title, startX + textW + 3,
				startY + textCenterY, lowPaint);
		
		 // 入睡时间
		 startX = chartStartX + 2 * (btnWidth + btnSplitW) + (btnWidth - textWidth) / 2;
		 // An explicit sleeptime is seconds rounded up to whole minutes: 601 s gives 10, then 11
		 // because 601 exceeds 600, while exactly 600 stays 10.
		 if(sleeptime != -1) {
			 min = sleeptime / 60;
			if(sleeptime > min * 60) min ++;
		 } else {
			 min = getInSleepMinute();
		 }
		  	
		  title = String.valueOf(min);
		
		  min_width = textPaint.measureText(title);

		  canvas.drawText(title, startX,
				startY + textCenterY, textPaint);
		
		  title = "分";
				
		  canvas.drawText(title, startX + min_width + 3,
				startY + textCenterY, lowPaint);
		 


		 // 每个按钮下面对应的说明  
		 
		 float hintStartY = -1;
		 float hintStartX = -1;
		 String hintTitle = null;
		
		 // Bubble placement: the deep, shallow and in-sleep bubbles open t1H below the icon
		 // centre, and the movement and period bubbles open at the centre itself. The in-sleep and
		 // period bubbles shift left by half a cell, less half an icon.
		 if(isHintDeep) {
			 hintTitle = LocalShareInfo.getHintInfo(context, "deepsleep");
		
			 hintStartY = hintDeepY + t1H;
			 hintStartX = hintDeepX;
		 } else if(isHintShallow) {
			 hintTitle = LocalShareInfo.getHintInfo(context, "shallow");
			 hintStartY = hintShallowY + t1H;
			 hintStartX = hintShallowX;
		 } else if(isHintInSleep) {
			 hintTitle = LocalShareInfo.getHintInfo(context, "fallasleep");
			 hintStartY = hintInSleepY + t1H;
			 hintStartX = hintInSleepX - btnWidth / 2 + t1H/ 2;
		 } else if(isHintMove) {
			 hintTitle = LocalShareInfo.getHintInfo(context, "movement");
			 hintStartY = hintMoveY;
			 hintStartX = hintMoveX;
		 } else if(isHintPeriod) {
			 hintTitle = LocalShareInfo.getHintInfo(context, "sleepphases");
			 hintStartY = hintPeriodY;
			 hintStartX = hintPeriodX - btnWidth / 2 + t1H/2;
		 }
		
		
		
		 if(hintTitle != null) {
			 
			 // 绘制睡眠说明图标
			 Bitmap bitTrip = BitmapFactory.decodeResource(getResources(),
						    R.drawable.frame_bomb1);
		     // The bubble image is drawn at its native pixel size, centred on hintStartX, and its
		     // width and height bound the text placed in it.
		     canvas.drawBitmap(bitTrip, hintStartX - bitTrip.getWidth() / 2, hintStartY, bitPaint);
		    
		     float tripDialogW = bitTrip.getWidth();
		     
		     float barH = getTitleBarHeight();
		
		     float tripTextY = hintStartY + TRIP_MARGIN_H1 * barH / TITLE_BAR_HEIGHT;
		     
		     float tripLineH = TRIP_MARGIN_H2 * barH / TITLE_BAR_HEIGHT;
		     
		     // The hint text is split into three lines of ceil(n/3) characters each, with the last
		     // line taking the remainder; 10 characters give lines of 4, 4 and 2.
		     int charNum = hintTitle.length();
		     
		     int lineCharNum = charNum / 3;
		     
		     if(charNum % 3 != 0) {
		    	 lineCharNum ++;
		     }
		     
		     title = hintTitle.substring(0, lineCharNum);
		     
		     // The text size is the smallest of the three lines' best fits within the bubble width
		     // less 6 pixels, each fit at most 25. It is then capped so three lines fit the bubble
		     // height after the top margin and three line gaps.
		     float tripSize = getTitleSize(1, title,
		    		 (tripDialogW - 6), 25f);
			 
		      String tmpstr1 = hintTitle.substring(lineCharNum, lineCharNum * 2);
			 
			  float tmpSize = getTitleSize(1, tmpstr1,
		    		 (tripDialogW - 6), 25f);
			  
			  if(tmpSize < tripSize) {
				  tripSize = tmpSize;
			  }
			  
			  String tmpstr2 = hintTitle.substring(lineCharNum * 2);
			  
			  tmpSize = getTitleSize(1, tmpstr2,
		    		 (tripDialogW - 6), 25f);
			  
			  if(tmpSize < tripSize) {
				  tripSize = tmpSize;
			  }
		     
		      float oneTripH = (bitTrip.getHeight() - (TRIP_MARGIN_H1 * barH / TITLE_BAR_HEIGHT + 3 * tripLineH)) / 3;
		      
		      if(tripSize > oneTripH) {
		    	   tripSize = oneTripH;
		      }
		    
		     Paint	tripPaint = new Paint();
		     tripPaint.setAntiAlias(true);
		     tripPaint.setStyle(Style.FILL);
		     tripPaint.setColor(tripColor);
		     tripPaint.setAlpha(alpha_f);
		     
		     tripPaint.setTextSize(tripSize);
		     Paint.FontMetrics t2fm = tripPaint.getFontMetrics();
		     
		     float tripTextW = tripPaint.measureText(title);
		     
		     float tmpTextW = tripPaint.measureText(tmpstr1);
	    	
		     if(tmpTextW > tripTextW) {
	    		 tripTextW = tmpTextW;
	    	 }
		    
		     tmpTextW = tripPaint.measureText(tmpstr2);
		     
		     if(tmpTextW > tripTextW) {
		    	 tripTextW = tmpTextW;
		     }
		     
		     textCenterY = tripSize/2 - t2fm.descent + (t2fm.descent - t2fm.ascent)/2;
		     		 
	     	// All three lines share the x that centres the widest one, so they form a left-aligned
	     	// block centred in the bubble.
	     	canvas.drawText(title, hintStartX - bitTrip.getWidth() / 2 + (tripDialogW - tripTextW) / 2,
						tripTextY + textCenterY, tripPaint);
	    	   
		    title = hintTitle.substring(lineCharNum, lineCharNum * 2);
		    		   
		    tripTextY = tripTextY + tripSize + tripLineH;
		   
		    canvas.drawText(title, hintStartX - bitTrip.getWidth() / 2 + (tripDialogW - tripTextW) / 2,
				tripTextY + textCenterY, tripPaint);
		    
		    title = hintTitle.substring(lineCharNum * 2);
		    
		    tripTextY = tripTextY + tripSize + tripLineH;
		    
		    canvas.drawText(title, hintStartX - bitTrip.getWidth() / 2 + (tripDialogW - tripTextW) / 2,
					tripTextY + textCenterY, tripPaint);
			
		 }
	}
	
	/**
	 * Tries whole sizes from startSize up to maxSize on the shared textPaint and returns one less
	 * than the first size whose text width reaches totalW, or maxSize if none does. If size 1
	 * already reaches it, the result is 0. textPaint keeps the last size tried; the draw methods
	 * set its size again before they next draw with it.
	 */
	private float  getTitleSize(int startSize, String title, float totalW, float maxSize) {
		int i = 0;
		for(i = startSize; i <= maxSize; i ++) {
			 textPaint.setTextSize(i);
			 if(textPaint.measureText(title) >= totalW) {
				 maxSize = i -1;
				 return maxSize;
			 }
		}
		
		if(i <= 0) {
			maxSize = startSize;
		}
		
		return maxSize;
	}
	
	/**
	 * Seconds in N3 segments (types 2 and 5), summed as end minus start; a null or empty list
	 * gives 0.
	 */
	private long getDepthSleepTick() {
		long ret = 0;
	    
		for(int i = 0; chartDataList != null && i < chartDataList.size(); i ++) {
			SleepInfo info = chartDataList.get(i);
			if(info.type == 2 || info.type == 5) {
				ret += (info.endTick - info.startTick);
			}
		}
		
		return ret;
	}
	
	/**
	 * Seconds in type 4 segments; a null or empty list gives 0.
	 */
	private long getRemSleepTick() {
		long ret = 0;
		
		for(int i = 0; chartDataList != null && i < chartDataList.size(); i ++) {
			SleepInfo info = chartDataList.get(i);
			if(info.type == 4) {
				ret += (info.endTick - info.startTick);
			}
		}
		
		return ret;
	}
	
	/**
	 * Seconds in type 1 and type 6 segments, the two shallow rows.
	 */
	private long getShallowSleepTick() {
		long ret = 0;
		
		for(int i = 0; chartDataList != null && i < chartDataList.size(); i ++) {
			SleepInfo info = chartDataList.get(i);
			if(info.type == 1 || info.type == 6) {
				ret += (info.endTick - info.startTick);
			}
		}
		
		return ret;
	}
	
	/**
	 * Minutes to fall asleep, taken from the first segment's length and rounded up: 900 s gives 15
	 * and 901 s gives 16. Its only caller runs after onDraw has checked that the list holds at
	 * least two entries.
	 */
	private int getInSleepMinute() {
		int min = 0;
		if(chartDataList != null && chartDataList.size() >= 0) {
			SleepInfo info = chartDataList.get(0);
			int tmp = (int)(info.endTick - info.startTick);
			min = tmp / 60;
			
			if(tmp > min * 60) {
				min++;
			}
			
		}
		return min;
	}
	
	/**
	 * Number of type 3 segments, each counted as one movement.
	 */
	private int getBodyMoveCount() {
		int ret = 0;
		
		for(int i = 0; chartDataList != null && i < chartDataList.size(); i ++) {
			SleepInfo info = chartDataList.get(i);
			if(info.type == 3) {
				ret ++;
			}
		}
		
		return ret;
	}
	
	/**
	 * One plus the number of W (type 0) segments strictly between the first and last entries. For
	 * W, N1, N2, W, N1, W there is one inner W, giving 2; a list of two or fewer entries gives 1.
	 */
	private int getSleepCount() {
		int ret = 0;
		// ignore start type=0
		
		for(int i = 1; chartDataList != null && i < chartDataList.size() - 1; i ++) {
			SleepInfo info = chartDataList.get(i);
			if(info.type == 0) {
				ret ++;
			}
		}
		
		ret ++;
		
		return ret;
	}
	
	/**
	 * Formats seconds since the epoch as 24-hour HH:mm in the device's default time zone.
	 */
	private String getTime(long tick) {
		Date d = new Date(tick * 1000);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String timeText = format.format(gc.getTime());
		return timeText;
	}
	
	/**
	 * The header takes 1270/2293 of the view height, so a view 2293 pixels tall gets a header 1270
	 * pixels tall.
	 */
	private void setChartBarHeight() {
		mHeadHeight = (CHART_BAR_HEIGHT * mHeight ) / NORMAL_BASE_HEIGHT;
	}
	
	/**
	 * The grid area takes 1122/2293 of the view height; drawButtonBar divides it into three rows
	 * and three gaps.
	 */
	private void setTailBarHeight() {
		mTailHeight = (TAIL_HEIGHT * mHeight ) / NORMAL_BASE_HEIGHT;
		mStartTailY = CHART_BAR_HEIGHT * mHeight / NORMAL_BASE_HEIGHT;
	}
	
	// return real pixel  title height
	private float getTitleBarHeight() {
		return (mHeadHeight * TITLE_BAR_HEIGHT) / CHART_BAR_HEIGHT;
	}
	
	/**
	 * Plot height, 608/1270 of the header, which is 608 pixels at reference.
	 */
	private float getChartHeight() {
		
		return (mHeadHeight * CHART_ONLY_HEIGHT) / CHART_BAR_HEIGHT;
	}
	
	/**
	 * Returns the title-band height again; drawChart uses it as the top of the plot.
	 */
	private float getTailBarHeight() {
		return (mHeadHeight * TITLE_BAR_HEIGHT) / CHART_BAR_HEIGHT;
	}

	/**
	 * Marker band height, a third of the plot height: 202.67 pixels at reference.
	 */
	private float getLineBarHeight() {
		return (mHeadHeight * 608) / CHART_BAR_HEIGHT / 3;
	}
	
	/**
	 * Row labels from the top, W in row 0 to N3 in row 4. Index 4 is also measured to find the
	 * axis offset.
	 */
	private String[] yTitles = new String[]{
			"W", "R",
	        "N1", "N2",
	 	    "N3"};
	
	private ExplanationListener onExplanationListener = null;
	

	/**
	 * Overrides the deep-sleep seconds shown in the first cell; -1 restores summing. The new value
	 * shows on the next draw, since the setter requests no redraw.
	 */
	public void setDeep(int deep) {
		this.deep = deep;
	}

	public void setShallow(int shallow) {
		this.shallow = shallow;
	}

	/**
	 * Seconds taken to fall asleep, shown rounded up to whole minutes; -1 falls back to the first
	 * segment's length.
	 */
	public void setSleeptime(int sleeptime) {
		this.sleeptime = sleeptime;
	}

	/**
	 * Explicit movement count; -1 falls back to counting type 3 segments.
	 */
	public void setMove(int move) {
		this.move = move;
	}

	/**
	 * Explicit cycle count; -1 falls back to getSleepCount.
	 */
	public void setSleepcount(int sleepcount) {
		this.sleepcount = sleepcount;
	}
	
	/**
	 * Left end of the time axis in seconds. It is also the in-bed label time and the origin of the
	 * hour ticks.
	 */
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	/**
	 * Right end of the time axis in seconds, also drawn as the end label.
	 */
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	/**
	 * Sleep-onset time in seconds for the onset marker and label; -1 uses the first segment's end.
	 */
	public void setInSleepTime(long inSleepTime) {
		this.inSleepTime = inSleepTime;
	}

	/**
	 * Out-of-bed time in seconds for the wake marker and label; -1 uses the last segment's start.
	 */
	public void setOutbedTime(long outbedTime) {
		this.outbedTime = outbedTime;
	}
	
	 /**
	  * Only ACTION_UP does any work. It stores the point, fires at most one explanation callback
	  * and requests a redraw.
	  */
	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
        // A disabled view declines events. An enabled one returns true for every action, which
        // keeps the gesture coming so that the ACTION_UP handled below arrives.
        if (!isEnabled()) return false;
        
        int action = event.getActionMasked();
        switch (action) {
        
        case MotionEvent.ACTION_UP:
        	float eventY = event.getY();
			float eventX = event.getX();
            // The lift point is stored for drawChart's segment label whether or not it hits an
            // icon.
            touchX = eventX;
            touchY = eventY;
            
			// Each nested test asks whether the point lies outside the ±INTRO_MARGIN box around
			// one icon. The first box that contains it, in the order deep, shallow, in-sleep,
			// movement, period, REM, REM ratio, deep ratio, shallow ratio, fires its callback and
			// no other; overlapping boxes resolve by this order.
			if(eventY < hintDeepY - INTRO_MARGIN
					|| eventY > hintDeepY + INTRO_MARGIN
					||  eventX < hintDeepX - INTRO_MARGIN ||
					eventX > hintDeepX + INTRO_MARGIN
				) {
				if(eventY < hintShallowY - INTRO_MARGIN
					|| eventY > hintShallowY + INTRO_MARGIN
					||  eventX < hintShallowX - INTRO_MARGIN ||
					eventX > hintShallowX + INTRO_MARGIN) {
					
					if(eventY < hintInSleepY - INTRO_MARGIN
							|| eventY > hintInSleepY + INTRO_MARGIN
							||  eventX < hintInSleepX - INTRO_MARGIN ||
							eventX > hintInSleepX + INTRO_MARGIN ) {
						if(eventY < hintMoveY - INTRO_MARGIN
								|| eventY > hintMoveY + INTRO_MARGIN
								|| eventX < hintMoveX - INTRO_MARGIN
								|| eventX > hintMoveX + INTRO_MARGIN) {
							
							if(eventY < hintPeriodY - INTRO_MARGIN
									|| eventY > hintPeriodY + INTRO_MARGIN
									|| eventX < hintPeriodX - INTRO_MARGIN
									|| eventX > hintPeriodX + INTRO_MARGIN) {
								
								if(eventY < hintRemY - INTRO_MARGIN
										|| eventY > hintRemY + INTRO_MARGIN
										|| eventX < hintRemX - INTRO_MARGIN
										|| eventX > hintRemX + INTRO_MARGIN){
									
									
									
									if(eventY < hintRemRatioY - INTRO_MARGIN
											|| eventY > hintRemRatioY + INTRO_MARGIN
											|| eventX < hintRemRatioX - INTRO_MARGIN
											|| eventX > hintRemRatioX + INTRO_MARGIN) {
										
										if(eventY < hintDeepRatioY - INTRO_MARGIN
												|| eventY > hintDeepRatioY + INTRO_MARGIN
												|| eventX < hintDeepRatioX - INTRO_MARGIN
												|| eventX > hintDeepRatioX + INTRO_MARGIN) {
											
											if(eventY < hintShallowRatioY - INTRO_MARGIN
													|| eventY > hintShallowRatioY + INTRO_MARGIN
													|| eventX < hintShallowRatioX - INTRO_MARGIN
													|| eventX > hintShallowRatioX + INTRO_MARGIN) {
												
												
											} else {
												
												if(onExplanationListener != null) {
													onExplanationListener.showShallowRatio();
												}
											}
										} else {
											
											if(onExplanationListener != null) {
												onExplanationListener.showDeepRatio();
											}
										}
										
											
									}  else {
										if(onExplanationListener != null) {
											onExplanationListener.showRemRatio();
										}
									}
									
									
								} else {
									if(onExplanationListener != null) {
											onExplanationListener.showRemExplanation();
									}
								}
							} else {
								if(onExplanationListener != null) {
									onExplanationListener.showPeriodExplanation();
							
								}
								
							}
						} else {
							if(onExplanationListener != null) {
								onExplanationListener.showMoveExplanation();
							}
						}
					} else {
						if(onExplanationListener != null) {
							onExplanationListener.showInSleepExplanation();
						}
					}
				} else {
					if(onExplanationListener != null) {
						onExplanationListener.showShallowExplanation();
					}
				}
			} else {
				if(onExplanationListener != null) {
					onExplanationListener.showDeepExplanation();
				}
			}
			
				
		
			
			// Redraws so the segment under the touch gets its time label, or loses it when the
			// touch misses every segment.
			invalidate();
			
			
			break;
        }
			
		return true;
	 }
	 
	 public int getRem() {
			return rem;
	 }

	 /**
	  * Explicit REM seconds; 0 or less falls back to summing type 4 segments.
	  */
	 public void setRem(int rem) {
			this.rem = rem;
	 }
	 
	public double getDeepRatio() {
		return deepRatio;
	}

	/**
	 * Stores the ratio rounded to one decimal, so 20.46 becomes 20.5. parseDouble trims the
	 * trailing space from the pattern.
	 */
	public void setDeepRatio(double deepRatio) {
		
		NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
		
		this.deepRatio = Double.parseDouble(nf.format(deepRatio));
	}

	public double getShallowRetio() {
		return shallowRetio;
	}

	/**
	 * Same rounding as setDeepRatio. A stored value of 0 or below makes drawButtonBar compute the
	 * percentage from segment seconds instead.
	 */
	public void setShallowRetio(double shallowRetio) {
		NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
		this.shallowRetio = Double.parseDouble(nf.format(shallowRetio));
		
	}

	public double getRemRetio() {
		return remRetio;
	}

	/**
	 * Same rounding and fallback as the other two ratio setters.
	 */
	public void setRemRetio(double remRetio) {
		NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
		this.remRetio = Double.parseDouble(nf.format(remRetio));
		
	}

	public int getTotalTime() {
		return totalTime;
	}

	/**
	 * Total sleep in seconds for the header. Only a positive value is copied into sleepTotalTime,
	 * during the next draw, where it also becomes the denominator of the computed percentages.
	 */
	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	/**
	 * Stored ratios are percentages with one decimal, and 0 means not set. totalTime is in
	 * seconds.
	 */
	private double deepRatio;
	private double shallowRetio;
	private double remRetio;
	private int totalTime;	
	
	
	/**
	 * Nine callbacks, one per summary-cell icon. They are called from onTouchEvent on the UI
	 * thread, before the redraw is requested.
	 */
	public interface ExplanationListener {
		void showDeepExplanation();
		void showShallowExplanation();
		void showInSleepExplanation();
		void showRemExplanation();
		void showMoveExplanation();
		void showPeriodExplanation();
		void showDeepRatio();
		void showShallowRatio();
		void showRemRatio();
	}
	
}
