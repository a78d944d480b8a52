/*
 * Draws a scrollable, pinch-zoomable heart-rate chart in one Android View and turns taps on its
 * icons into listener callbacks. From top to bottom the view has a header with two benchmark
 * values, the line chart, an area that has height only in expanded mode, and a 2-by-3 grid of
 * summary cells. Each area's height is a fixed share of the view height, and the shares change
 * with isExp. onDraw recomputes those heights and then draws the areas in an order that matters:
 * the chart background sets the plot bounds that the value-to-Y mapping reads, and the curve pass
 * finds the extreme points that the bubble pass and the tap tests reuse. Touch input pans and
 * zooms by changing scaleRate and moveLen, which every X mapping reads, while the setters only
 * store values until the next draw.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.comm.OnScrollListener;
import com.ralvaria.xinxiao.util.LocalShareInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class HeartChartView extends View {

	/**
	 * Mutable screen coordinate. It collects the points of one curve piece before drawscrollline
	 * strokes them.
	 */
	private class MyPoint{
		public float x;
		public float y;
	}
	/**
	 * Kept for the display density and for the LocalShareInfo hint lookups made during drawing.
	 */
	private Context context;
	private Paint linePaint = new Paint();
	private Paint dotPaint = new Paint();
	/**
	 * Shared text paint. Nearly every draw step resets its size, colour and alpha before use, and
	 * getTitleSize also changes its size while measuring, so no step may rely on a value an
	 * earlier step left behind.
	 */
	private Paint textPaint = new Paint();
	private Paint endLinePaint = new Paint();
	private Paint bgPaint = new Paint();
	private Paint bitmapPaint = new Paint();
	
	/**
	 * Set in onLayout. Every layout value is scaled from these two, so drawing before the first
	 * layout gives zero-sized areas.
	 */
	private int mWidth;
	private int mHeight;
	//绘制区域Height
	private float topAreaHeight;
	/**
	 * Area heights, recomputed from mHeight and isExp at the start of each onDraw.
	 */
	private float chartAreaHeight;
	private float intrAreaHeight;
	private float btnAreaHeight;
	
	/**
	 * Height of one Y grid row and width of one X hour column, both set by drawChartBG. cellHeight
	 * is also read by getCurrentY, so it is valid only after drawChartBG has run in the current
	 * pass.
	 */
	private float cellHeight;
	private float cellWidth;
	
	//颜色
	private int whiteColor = 0xFFFFFFFF;
	/**
	 * Curve colours by area: red for the two outer areas, yellow for the alert bands and white for
	 * the normal band, as chosen in drawscrollline.
	 */
	private int redColor = 0xFFF26B7F;
	private int yellowColor = 0xFFF6FF65;
	private int bgColor = 0xFF61C2FF;
	private int endLColor = 0xFFE9EEF1;
	private int viewBgColor = 0xFF003567;
	private int tripColor = 0xFF272F53;
	
	//透明度
	private int alpha_f = 255;
	/**
	 * Alpha values on the 0-255 scale: 153 is 60% of 255, 76 is about 30% and 127 about 50%.
	 */
	private int alpha_60 = 153;
	private int alpha_30 = 76;
	private int alpha_0 = 0;
	private int alpha_50 = 127;
	/**
	 * Expanded mode. It switches every height to the EXP_BASE_HEIGHT layout and gives the table
	 * area a non-zero height. A tap near arrowY or a call to setExp changes it.
	 */
	private boolean isExp = false;
	//夜睡
	private boolean isNight = false;
	/**
	 * Marker drawn on the highest and lowest points. Its height also offsets the value bubbles in
	 * drawTrip.
	 */
	private Bitmap mBitmap;
	/**
	 * Bubble frames for the max value, drawn above its marker, and the min value, drawn below its
	 * marker.
	 */
	private Bitmap alertMaxBit;
	private Bitmap alertMinBit;
	
	/**
	 * Centre of the expand/collapse chevron, written by drawIntroduce. The value -1 means no
	 * chevron has been placed, and onTouchEvent then skips the expand tap test.
	 */
	private float arrowX = -1;
	private float arrowY = -1;
	
	/**
	 * Design units. X constants are measured against a 1080-wide layout and scaled by
	 * mWidth/BASE_WIDTH. Height constants are scaled by NORMAL_BASE_HEIGHT or EXP_BASE_HEIGHT. The
	 * normal layout sums to 344 + 777 + 0 + 710 = 1831 and the expanded one to 344 + 777 + 835 +
	 * 710 = 2666, so the four areas always fill mHeight exactly.
	 */
	private static final float BASE_WIDTH = 1080;
	private static final float EXP_BASE_HEIGHT = 2666;
	private static final float HEAD_HEIGHT = 344;
	private static final float INTR_EXP_HEIGHT = 835;
	private static final float BTN_HEIGHT = 710;
	/**
	 * HEAD_FONT_ALLSIZE is the combined size of the label line and the number line, so the number
	 * size is whatever remains after the label size is taken out.
	 */
	private static final float HEAD_FONT_ALLSIZE = 228;
	private static final float FONT_SIZE_H1 = 40;
	private static final float MIN_FONT_SIZE_H1 = 25;
	private static final float MARGIN_H1 = 54;
	private static final float FONT_SIZE_H2 = 188;
	private static final float MARGIN_H2 = 49;
	private static final float INTRO_MARGIN = 70;
	private static final float FONT_SIZE_UNIT = 32;
	private static final float MIN_FONT_SIZE_UNIT = 20;
	private static final float INTR_NOR_HEIGHT = 0;
	private static final float INTRO_TEXT_MARGIN = 50;
		
	private static final float NORMAL_BASE_HEIGHT = 1831;
	/**
	 * Chart-area units: a 132-unit title row, a 192-unit footer for time labels, and the 453 units
	 * between them form the plot.
	 */
	private static final float CHART_HEIGHT = 777;
	private static final float BTN_BASE_HEIGTH = 258;
	private static final float BTN_FONT_ALLSIZE = 140;	
	private static final float BTN_MARGIN_H1 = 44;
	private static final float TRIP_MARGIN_H1 = 42;
	private static final float BTN_MARGIN_H2 = 50;
	private static final float TRIP_MARGIN_H2 = 14;
	private static final float BTN_MARGIN = 58;
	private static final float BTN_DIV = 94;

	private static final float CHART_Y_TXT_POS = 124;
	private static final float TREND_WIDTH = 2f;
	
	
	/**
	 * Margins in 1080-wide units for the header text, the plot start (CHART_X_MARGIN) and the gap
	 * at the plot's right end (CHART_MARGINR).
	 */
	private static final float TEXT_MARGIN = 80;
	private static final float RIGHT_TEXT_MARGIN = 200;
	private static final float CHART_MARGINL = 86;
	private static final float CHART_MARGINR = 64;
	private static final float CHART_HEAR_H = 132;
	private static final float CHART_HEAR_MARGIN = 66;
	private static final float CHART_X_MARGIN = 154;
	private static final float CHART_MT_H1 = 24;
	
	private static final float CHART_MT_H2 = 48;
	private static final float CHART_BUT_H = 192;
	
	private static final float INTRO_CELL_HEIGHT = 98;
	private static final float INTRO_CELL_W1 = 246;
	
	private static final float INTRO_CELL_W2 = 280;
	private static final float INTRO_CELL_W3 = 438;
	private static final float INTRO_LINE_MARGIN = 44;
	
	/**
	 * Half-size in pixels of the square hit box around the max and min markers. The icons use 70
	 * instead.
	 */
	private static final float ALERT_POINT_MARGIN = 32;
	
	/**
	 * Areas a curve point can fall in, as returned by getMatchArea. UL areas lie above the normal
	 * band and DL areas below it. An ALERT area lies between a normal limit and a warning limit,
	 * and a FATEL area lies beyond a warning limit.
	 */
	private static final int NORMAL_AREA = 0;
	private static final int ALERT_AREA_UL = 1;
	private static final int ALERT_AREA_DL = 2;
	private static final int FATEL_AREA_UL = 3;
	private static final int FATEL_AREA_DL = 4;
	
	/**
	 * Screen centres of the header and summary-cell icons. They are written during drawing, used
	 * as tap targets in onTouchEvent, and are 0 before the first draw.
	 */
	private float baseTripX;
	private float baseTripY;
	private float avgTripX;
	private float avgTripY;
	private float hintFastX;
	private float hintFastY;
	private float hintSlowX;
	private float hintSlowY;
	private float hintOverX;
	private float hintOverY;
	private float hintLowX;
	private float hintLowY;
	private float hintDayX;
	private float hintDayY;
	private float hintDayLongX;
	private float hintDayLongY;
	/**
	 * Bubble selectors. In the header, isShowTrip wins over isShowAvgTrip. In the summary grid,
	 * the first set flag among the six isHint flags wins.
	 */
	private boolean isShowTrip = false;
	private boolean isShowAvgTrip = false;
	private boolean isHintFast = false;
	private boolean isHintSlow = false;
	private boolean isHintOver = false;
	private boolean isHintLow = false;
	private boolean isHintDay = false;
	private boolean isHintLongDay = false;
	
	/**
	 * Code-created instance. Like the XML constructors, it caches the context and sets up paints
	 * and bitmaps in init.
	 */
	public HeartChartView(Context context)
	{
		super(context);		
		this.context = context;
		init();
	}
	/**
	 * Only one listener of each kind is kept. Each add call replaces the previous listener, and
	 * passing null clears it.
	 */
	private ExpandListener onListener = null;
	/**
	 * Receives the new expanded state when a tap toggles it. The view does not call invalidate at
	 * that point.
	 */
	public static interface ExpandListener{
		void expandChanged(boolean isExp);
	}
	
	/**
	 * Gets onScroll(false) while a one-finger drag or a pinch inside the chart is handled here. It
	 * gets onScroll(true) for moves outside the chart, or for drags in the chart when it is not
	 * zoomed.
	 */
	private OnScrollListener scrollListener = null;
	public void AddScrollListener(OnScrollListener listener)
	{
		this.scrollListener = listener;
	}
	public void addExpandListener(ExpandListener listener)
	{
		this.onListener = listener;
	}
	
	private ExplanationListener onExplanationListener = null;
	/**
	 * Callbacks for taps on the info icons. onTouchEvent picks the day or night variant for the
	 * header icons according to nightCurBenchmark.
	 */
	public static interface ExplanationListener{
		void showFastExplanation();
		void showSlowExplanation();
		void showOverExplanation();
		void showDownExplanation();
		void showDayExplanation();
		void showAvgExplanation();
		void showBaseExplanation();
		void showDayLongExplanation();
		void showNightLongExplanation();
		void showCurDayExplanation();
		void showCurNightExplanation();
	}
	
	public void addExplanationListener(ExplanationListener listener)
	{
		this.onExplanationListener = listener;
	}
	
	public HeartChartView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);		
	}
	/**
	 * Both XML constructors end here, and this one runs init exactly as the code-only constructor
	 * does.
	 */
	public HeartChartView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);		
		this.context = context;
		init();
	}
	
	/**
	 * Paint setup done once. The three bitmaps decoded here are reused every frame, while the
	 * header and summary icons are decoded again inside the draw methods.
	 */
	private void init()
	{
		linePaint.setAntiAlias(true); //抗锯齿   
		linePaint.setStyle(Paint.Style.FILL);
		
		dotPaint.setAntiAlias(true); //抗锯齿   
		dotPaint.setStyle(Paint.Style.FILL);
		
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		
		endLinePaint.setAntiAlias(true); //抗锯齿   
		endLinePaint.setStyle(Paint.Style.FILL);
		
		bgPaint.setAntiAlias(true); //抗锯齿   
		bgPaint.setStyle(Paint.Style.FILL);
		
		bitmapPaint.setAntiAlias(true); //抗锯齿   
		bitmapPaint.setStyle(Paint.Style.FILL);
		bitmapPaint.setAlpha(alpha_f);
		
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chart_point1);
		alertMaxBit = BitmapFactory.decodeResource(getResources(), R.drawable.frame2);
		alertMinBit = BitmapFactory.decodeResource(getResources(), R.drawable.frame1);
	}
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Captures the final size. All area heights and X scales are derived from mWidth and
		// mHeight on the next draw.
		mWidth = this.getWidth();
		mHeight = this.getHeight();
		
        super.onLayout(changed, left, top, right, bottom);
    }
	@Override
    protected void onDraw(Canvas canvas) {
        setTopAreaHeight();
        setChartAreaHeight();
        setIntrAreaHeight();
        setBtnAreaHeight();
        // Without caller-supplied labels, the default eight-line axis fills both titleYs and
        // vauleUnitYs. getCurrentY reads vauleUnitYs, so this step must run before any drawing.
        if (titleYs == null || titleYs.size() <= 0) {
			initDefaultTitleYs();
		}
        
		
        drawHeadBar(canvas);
        // drawChartBG must come before drawChart and drawTrip because it sets startLineY, endLineY
        // and cellHeight, which getCurrentY reads. drawChart in turn finds the extreme points that
        // drawTrip puts bubbles on. drawTrip runs last so its bubbles cover the curve and the
        // cells.
        drawChartBG(canvas);	
        drawChart(canvas);	
        drawButtonBar(canvas);
        drawTrip(canvas);
        
        
    }
	/**
	 * Scales the 344-unit header to the current view height. With mHeight 1831 it is 344 px in
	 * normal mode and 1831 × 344 / 2666 ≈ 236 px in expanded mode.
	 */
	private void setTopAreaHeight()
	{
		if (!isExp) 
		{
			topAreaHeight = mHeight * HEAD_HEIGHT / NORMAL_BASE_HEIGHT;
		}
		else
		{
			topAreaHeight = mHeight * HEAD_HEIGHT / EXP_BASE_HEIGHT;	
		}	
	}
	
	private void setChartAreaHeight()
	{
		if (!isExp) 
		{
			chartAreaHeight = mHeight * CHART_HEIGHT / NORMAL_BASE_HEIGHT;
		}
		else
		{
			chartAreaHeight = mHeight * CHART_HEIGHT / EXP_BASE_HEIGHT;	
		}	
	}
	
	/**
	 * In normal mode INTR_NOR_HEIGHT is 0, so this area has no height. In expanded mode it takes
	 * 835/2666 of the view.
	 */
	private void setIntrAreaHeight()
	{		
		if (!isExp) {
			intrAreaHeight = INTR_NOR_HEIGHT * mHeight / NORMAL_BASE_HEIGHT;
		}
		else {
			intrAreaHeight = INTR_EXP_HEIGHT * mHeight / EXP_BASE_HEIGHT;
			
		}	
	}
	
	private void setBtnAreaHeight()
	{	
		if (!isExp) 
		{
			
			btnAreaHeight = mHeight * BTN_HEIGHT / NORMAL_BASE_HEIGHT;
		}
		else
		{
			
			btnAreaHeight = mHeight * BTN_HEIGHT / EXP_BASE_HEIGHT;	
		}	
	}

	/**
	 * Draws the header: a translucent background, two labels with info icons, the current and
	 * long-term benchmark numbers with their units, and at most one hint bubble. It records
	 * avgTripX/Y and baseTripX/Y for the tap tests. The night texts and values are used whenever
	 * nightCurBenchmark is positive; otherwise the day ones are used.
	 */
	private void drawHeadBar(Canvas canvas)
	{	
		float baseWH = topAreaHeight ;
		
		bgPaint.setColor(viewBgColor);
		bgPaint.setAlpha(alpha_30);	
		
		RectF oval = new RectF();
		oval.left = 0;
		oval.top = 0;
		oval.right = mWidth;		
		oval.bottom = topAreaHeight;		
		canvas.drawRect(oval, bgPaint);
		
		float currentTopHeight = baseWH;
		
		// Font sizes scale with the header height. At 344 px the combined size is 228, the label
		// size 40 and the number size 188.
		float f_AllHintSize = HEAD_FONT_ALLSIZE * currentTopHeight / HEAD_HEIGHT;		
		float f_TextH1 = FONT_SIZE_H1 * currentTopHeight / HEAD_HEIGHT;
		float topHintSize = MIN_FONT_SIZE_H1; 
		if (f_TextH1 < topHintSize)
		{
			
			f_TextH1 = topHintSize;
		}
		// On screens with density below 2, the label shrinks by density/2; for example, 1.5 gives
		// ×0.75. This runs after the minimum of 25 is applied, so the result can end up below 25.
		float f_Ratio = (context.getResources().getDisplayMetrics().density);
		if (f_Ratio < 2)
		{
			f_TextH1 *= f_Ratio / 2;
		}

				
		// The number size is the rest of the combined size, e.g. 228 − 40 = 188. The unit text is
		// 32/188 of that size, with a floor of 20.
		float f_TextH2 = f_AllHintSize - f_TextH1;

		float f_TextH2_l = FONT_SIZE_UNIT * f_TextH2 / FONT_SIZE_H2;			
		float unitHintSize = MIN_FONT_SIZE_UNIT; 			
		if (f_TextH2_l < unitHintSize)
		{			
			f_TextH2_l = unitHintSize;
		}
		
		
			
		float startY_t1 = MARGIN_H1 * currentTopHeight / HEAD_HEIGHT;
		textPaint.setColor(whiteColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(f_TextH1);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		String str = "当次日间睡眠基准心率";
		if(this.nightCurBenchmark > 0)
		{
			str = "当次夜间睡眠基准心率";
		}
		
		float left_marget = TEXT_MARGIN * mWidth / BASE_WIDTH;
		float textCenterX = left_marget;
		// Baseline offset that centres text of this size vertically inside a box starting at
		// startY_t1.
		float textCenterY = f_TextH1 /2 - fm.descent + (fm.descent - fm.ascent) / 2;
		float textW_avgbreath =  textPaint.measureText(str);
		
		//左侧区域--当次基准心率
		canvas.drawText(str, textCenterX, startY_t1 + textCenterY, textPaint);
		
		// The icon is scaled to a square the size of the label font and reused for the right
		// label.
		Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_warning);
		bitMap = Bitmap.createScaledBitmap(bitMap, (int)f_TextH1, (int)f_TextH1, true);
		
		Paint bitPaint = new Paint();
		bitPaint.setAntiAlias(true);
		bitPaint.setStyle(Paint.Style.FILL);
		bitPaint.setAlpha(alpha_f);				
		canvas.drawBitmap(bitMap, textCenterX + textW_avgbreath + 10 , startY_t1, bitPaint);
		float iconTmpW = f_TextH1 /2;
		// The icon centre is stored as the tap target for the current-benchmark explanation.
		avgTripY = iconTmpW + startY_t1;
		avgTripX = textCenterX + textW_avgbreath + 10 + iconTmpW;
		
		
		
		
		str = "长期日间睡眠基准心率";
		if(this.nightCurBenchmark > 0)
		{
			str = "长期夜间睡眠基准心率";
		}
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(f_TextH1);
		float textW_Left1 = textPaint.measureText(str);
		//基准心率提示
		textCenterX = mWidth - RIGHT_TEXT_MARGIN * mWidth / BASE_WIDTH - textW_Left1;
		// The right label is placed so it would end RIGHT_TEXT_MARGIN before the right edge, then
		// drawn 70 px further right. Its icon goes 80 px past the label's start plus the label's
		// width. startRightX keeps the unshifted start for the number row.
		float startRightX = textCenterX;
		canvas.drawText(str, textCenterX + 70, startY_t1 + textCenterY, textPaint);
		//使用相同的Bitmap，修改位置即可				
		canvas.drawBitmap(bitMap, textCenterX  + textW_Left1 + 80, startY_t1 , bitPaint);
		iconTmpW = f_TextH1 /2;
		baseTripY = iconTmpW + startY_t1;
		baseTripX = textCenterX  + textW_Left1 + 80 + iconTmpW;
		
		// The number row starts one label height plus a scaled gap below the label row.
		float startY_t2 = startY_t1 + f_TextH1 + MARGIN_H2 * currentTopHeight / HEAD_HEIGHT;
		Paint t2Paint = new Paint();
		t2Paint.setAntiAlias(true);
		t2Paint.setStyle(Paint.Style.FILL);
		t2Paint.setColor(whiteColor);
		t2Paint.setAlpha(alpha_f);
		t2Paint.setTextSize(f_TextH2);
		Paint.FontMetrics t2fm = t2Paint.getFontMetrics();
		textPaint.setColor(whiteColor);		
		textPaint.setAlpha(alpha_60);
		textPaint.setTextSize(f_TextH2_l);
		
		if(this.nightCurBenchmark <= 0)
		{		
			// Values from 1 to 9 get a leading zero, so 7 shows as "07". 0 and negative values are
			// shown as they are.
			if (dayCurBenchmark > 0 && dayCurBenchmark < 10)
			{
				str = "0" + dayCurBenchmark; 
			}
			else
			{
				str = String.valueOf(dayCurBenchmark);
			}
		}
		else
		{
			if (nightCurBenchmark > 0 && nightCurBenchmark < 10)
			{
				str = "0" + nightCurBenchmark; 
			}
			else
			{
				str = String.valueOf(nightCurBenchmark);
			}
		}				
		textW_avgbreath = t2Paint.measureText(str);

		textCenterX = left_marget;
		textCenterY = f_TextH2 /2 - t2fm.descent + (t2fm.descent - t2fm.ascent) / 2;		

		canvas.drawText(str, textCenterX, startY_t2 + textCenterY, t2Paint);
		str = "次/分钟";
		canvas.drawText(str, textCenterX + textW_avgbreath + 2, startY_t2 + textCenterY, textPaint);
		//右侧					
		
		String str_Right1 = "";			
		if(this.nightCurBenchmark <= 0)
		{
			if (dayLongterm > 0 && dayLongterm < 10) 
			{
				str_Right1 = "0" + dayLongterm;
			} 
			else 
			{
				str_Right1 = String.valueOf(dayLongterm);
			}			
		}
		else
		{
			if (nightLongterm > 0 && nightLongterm < 10) 
			{
				str_Right1 = "0" + nightLongterm;
			} 
			else 
			{
				str_Right1 = String.valueOf(nightLongterm);
			}
		}
		
		float textW_Right1 = t2Paint.measureText(str_Right1);
		canvas.drawText(str_Right1, startRightX + 70,startY_t2 + textCenterY, t2Paint);
		str_Right1 = "次/分钟";
		textPaint.setAlpha(alpha_60);
		textPaint.setTextSize(f_TextH2_l);
		canvas.drawText(str_Right1, startRightX + textW_Right1 + 2 + 70, startY_t2 + textCenterY, textPaint);
		
		
		//================绘制提示语================
		float tripStartX = -1;
		String tripTitle = null;
		//判断基准心率提示还是平均心率
		Bitmap bitTrip = BitmapFactory.decodeResource(getResources(), R.drawable.frame_bomb1);
		// isShowTrip shows the long-term hint near the right edge. Otherwise, isShowAvgTrip shows
		// the current-benchmark hint centred under the left icon. When neither flag is set,
		// tripTitle stays null and no bubble is drawn.
		if (isShowTrip) 
		{
			
			if(this.nightCurBenchmark <= 0)
			{
				tripTitle = LocalShareInfo.getHintInfo(context, "daylongterm");
			}
			else
			{
				tripTitle = LocalShareInfo.getHintInfo(context, "nightlongterm");
			}
			tripStartX = mWidth - 160 * mWidth / BASE_WIDTH - bitTrip.getWidth();
		}
		else if(isShowAvgTrip)
		{				
			if(this.nightCurBenchmark <= 0)
			{
				tripTitle = LocalShareInfo.getHintInfo(context, "daycurbenchmark");
			}
			else
			{
				tripTitle = LocalShareInfo.getHintInfo(context, "nightcurbenchmark");
			}
			tripStartX = avgTripX - bitTrip.getWidth() / 2;
		}
		
		
		if (tripTitle != null)
		{
			
			// The bubble top sits one label height plus a third of the row gap below the label
			// row, so the bubble overlaps the number row.
			float startTripY = startY_t1 + f_TextH1 + MARGIN_H2 * currentTopHeight / HEAD_HEIGHT / 3;			
			canvas.drawBitmap(bitTrip, tripStartX, startTripY, bitPaint);
						
			float tripDialogW = bitTrip.getWidth();
			float tripDialogStartX = tripStartX; 
			float tripTextTopMargin = TRIP_MARGIN_H1 * currentTopHeight / HEAD_HEIGHT;
			float tripTextStartY = startTripY + tripTextTopMargin;
			float tripLineMargin = TRIP_MARGIN_H2 * currentTopHeight / HEAD_HEIGHT;
			
			//提示语分三行显示
			int charNum = tripTitle.length();
			// The hint is cut into three slices of ceil(n/3) characters, with the last slice
			// taking the rest; 20 characters give 7, 7 and 6. The middle slice needs at least 2 ×
			// ceil(n/3) characters to exist.
			int singLineNum = charNum / 3;
			if (charNum % 3 != 0)
			{
				singLineNum += 1;
			}
			str = tripTitle.substring(0, singLineNum);
			// The final size is the smallest size at which every slice still fits the bubble
			// width, with 16 px of slack for the first slice and 6 px for the others. It is then
			// capped by an equal three-way split of the bubble height left after the margins.
			float tripTextSize = getTitleSize(1, str, tripDialogW - 16);		
			
			String tmpstr1 = tripTitle.substring(singLineNum, singLineNum * 2);
			float tmpsize = getTitleSize(1, tmpstr1, tripDialogW - 6);
			if (tmpsize < tripTextSize) {
				tripTextSize = tmpsize;
			}
			String tmpstr2 = tripTitle.substring(singLineNum * 2);
			tmpsize = getTitleSize(1, tmpstr2, tripDialogW - 6);
			if (tmpsize < tripTextSize) {
				tripTextSize = tmpsize;
			}
			
			float tripTextH = (bitTrip.getHeight() - (tripLineMargin * 3 + tripTextTopMargin)) / 3;
			if (tripTextSize > tripTextH) {
				tripTextSize = tripTextH;
			}
			
			Paint tripPaint = new Paint();
			tripPaint.setAntiAlias(true);
			tripPaint.setStyle(Paint.Style.FILL);
			tripPaint.setColor(tripColor);
			tripPaint.setAlpha(alpha_f);
			tripPaint.setTextSize(tripTextSize);
			Paint.FontMetrics tmpFM = tripPaint.getFontMetrics();
			// All three lines share one left edge, computed from the widest line. The block is
			// therefore centred as a whole, not line by line.
			float tripTextW = tripPaint.measureText(str);
			float tmp = tripPaint.measureText(tmpstr1);
			if (tmp > tripTextW) {
				tripTextW = tmp;
			}
			tmp = tripPaint.measureText(tmpstr2);
			if (tmp > tripTextW) {
				tripTextW = tmp;
			}
			textCenterY = tripTextSize/2 - tmpFM.descent + (tmpFM.descent - tmpFM.ascent) / 2;	
			canvas.drawText(str, tripDialogStartX + (tripDialogW - tripTextW) / 2, tripTextStartY + textCenterY, tripPaint);		
			
			str = tripTitle.substring(singLineNum, singLineNum * 2);
			// Each following line moves down by one text size plus the scaled line gap.
			tripTextStartY += tripTextSize + tripLineMargin;
			canvas.drawText(str, tripDialogStartX + (tripDialogW - tripTextW) / 2, tripTextStartY + textCenterY, tripPaint);	
			str = tripTitle.substring(singLineNum * 2);
			tripTextStartY += tripTextSize + tripLineMargin;
			canvas.drawText(str, tripDialogStartX + (tripDialogW - tripTextW) / 2, tripTextStartY + textCenterY, tripPaint);	
		}
	}
	
	/**
	 * Top and bottom pixel Y of the plot. drawChartBG sets them; getCurrentY reads them, and the
	 * touch tests use them to detect drags inside the chart.
	 */
	private float startLineY = 0;
	private float endLineY = 0;
	/**
	 * Pixel Y of the four limit values, refreshed at the start of drawChart and drawTrip and read
	 * by getMatchArea. Y grows downward, so when the limits keep their usual order, maxAlertY lies
	 * above maxNormalY, which lies above minNormalY, which lies above minAlertY.
	 */
	float minNormalY = 0;
	float minAlertY = 0;
	float maxNormalY = 0;
	float maxAlertY = 0;
	/**
	 * Draws the chart title, the dashed grid, the Y labels, the time labels and the shaded limit
	 * bands, and sets the plot geometry the other passes depend on. With mHeight 1831 in normal
	 * mode, the chart area is 777 px: 132 px for the title row, 192 px for the footer, and a 453
	 * px plot running from Y 476 to Y 929.
	 */
	private void drawChartBG(Canvas canvas)
	{
		float baseWH = chartAreaHeight;
		
		float startX = TEXT_MARGIN * mWidth / BASE_WIDTH;
		float startY = topAreaHeight;	
		
		//图表标题
		String str = "心率";
		float currentHearTitleH = CHART_HEAR_H * baseWH / CHART_HEIGHT;		
		float f_HearTextSize = FONT_SIZE_UNIT * currentHearTitleH / CHART_HEAR_H;
		float textTitleTopMargin = startY + CHART_HEAR_MARGIN * currentHearTitleH / CHART_HEAR_H;
		textPaint.setTextSize(f_HearTextSize);
		textPaint.setAlpha(alpha_f);
		Paint.FontMetrics fm = textPaint.getFontMetrics(); 
		float textCenterY = f_HearTextSize /2 - fm.descent + (fm.descent - fm.ascent) / 2;				
		
		float textW = textPaint.measureText(str);	
		canvas.drawText(str, startX, textTitleTopMargin + textCenterY, textPaint);
		textPaint.setAlpha(alpha_60);
		str = "(次/分钟)";
		canvas.drawText(str, startX + textW + 5, textTitleTopMargin + textCenterY, textPaint);
		
		
		//图表区域
		float lineChartH = baseWH - (CHART_HEAR_H + CHART_BUT_H) * baseWH / CHART_HEIGHT;
		startLineY = topAreaHeight + CHART_HEAR_H * baseWH / CHART_HEIGHT;
		endLineY = startLineY + lineChartH;
		
		// There is one row per gap between labels. The default eight labels give seven rows of
		// 453/7 ≈ 64.7 px each.
		cellHeight = lineChartH / (titleYs.size()  - 1);
		int cellCount = getHourDiv();
		
		float startLineX = CHART_X_MARGIN * mWidth / BASE_WIDTH;
		
		float totalLineWidth = mWidth - (CHART_X_MARGIN + CHART_MARGINR) * mWidth / BASE_WIDTH;
		// Hour columns divide the plot width at scale 1, and scaleRate widens them. When zoomed,
		// the grid stays anchored at startLineX and runs past the right edge.
		cellWidth = totalLineWidth / cellCount;

		cellWidth = cellWidth * scaleRate;
		PathEffect effects  = new DashPathEffect(new  float[]{2,2,2,2},  1);	
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStrokeWidth(2);
		dotPaint.setColor(whiteColor);
		dotPaint.setAlpha(alpha_50);
		
		endLinePaint.setColor(endLColor);
		endLinePaint.setStrokeWidth(2);
		endLinePaint.setAlpha(alpha_60);
		
		// Y labels use 60% of a row height, up to a maximum of 28.
		float textSize = cellHeight * 0.6f;
		if (textSize > 28)
		{
			textSize = 28;
		}
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(whiteColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(textSize);
		
		Paint.FontMetrics txtfm = textPaint.getFontMetrics();
		textCenterY = textSize /2 - txtfm.descent + (txtfm.descent - txtfm.ascent) / 2;
		
		float textAreaX = CHART_Y_TXT_POS * mWidth / BASE_WIDTH;
		//Y轴刻度线及数值
		for(int i = 0; i < titleYs.size(); i++)
		{
			float curLineY = startLineY + i * cellHeight;
			Path path = new Path();
			path.moveTo(0, curLineY);
			path.lineTo(mWidth, curLineY);
			// The bottom line is drawn solid; every other grid line is dashed.
			if ((i + 1) >= titleYs.size())
			{
				canvas.drawLine(0, curLineY, mWidth, curLineY, endLinePaint);
			}
			else
			{
				dotPaint.setPathEffect(effects);	        
				//基准y轴线
				canvas.drawPath(path, dotPaint);	      
			}

			// Labels are listed bottom to top, so row i counted from the top shows the label
			// counted from the end of the list.
			str = titleYs.get(titleYs.size() - i - 1);
			textW = textPaint.measureText(str);
			// Each label is right-aligned at textAreaX and centred vertically on its grid line.
			canvas.drawText(str, textAreaX -textW, curLineY - textSize/2 + textCenterY, textPaint);
		}
		
		//绘制X轴60分钟间隔
		for(int i = 0; i <= cellCount; i++)
		{
			float curLineX = startLineX + i * cellWidth;
			Path path = new Path();
			path.moveTo(curLineX, startLineY);
			path.lineTo(curLineX, endLineY);
			dotPaint.setPathEffect(effects);	        
			canvas.drawPath(path, dotPaint);
		}
		
		//每小时显示时间
		float textXTime = CHART_MT_H1 * baseWH / CHART_HEIGHT + endLineY;
		float buttonHeight = CHART_BUT_H * baseWH / CHART_HEIGHT;
		float f_TextH_Time = FONT_SIZE_UNIT * buttonHeight / CHART_BUT_H;
		textPaint.setColor(whiteColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(f_TextH_Time);
		
		Paint.FontMetrics fmTime = textPaint.getFontMetrics();  		
		textCenterY = f_TextH_Time /2 - fmTime.descent + (fmTime.descent - fmTime.ascent) / 2;
		
		float textStartX = CHART_X_MARGIN * mWidth / BASE_WIDTH;
		String title1 = ""; 
		
		// At scale 1 or less, only the start and end times are shown, one at each end. When
		// zoomed, every grid line gets the hour given by getCurrentTickOfX plus i hours.
		if(scaleRate <= 1)
		{
			//文本描述区域，上床时间
			title1 = "上床  " + getTime(this.startTick);
			canvas.drawText(title1, textStartX, textXTime + textCenterY, textPaint);
			//右侧
			textStartX = mWidth - CHART_MARGINR * mWidth / BASE_WIDTH;
			title1 = "起床 " + getTime(this.endTick);
			textW = textPaint.measureText(title1);
			canvas.drawText(title1, textStartX - textW, textXTime + textCenterY, textPaint);
		}
		else
		{
			long firstYTick = getCurrentTickOfX();
			for( int i = 0; i <= cellCount; i++)
			{
				float curLineX = startLineX + i * cellWidth;
				// Ticks are in seconds, so 3600 is one column.
				long curTick = firstYTick + i * 3600L;
				// X 轴显示时间
				String str_x = getTime(curTick);
				float textW_x = textPaint.measureText(str_x);
				canvas.drawText(str_x, curLineX - textW_x / 2, textXTime + textCenterY, textPaint);
				
			}
		}
		
		float hearY_txt_pos = (CHART_MT_H1 + f_TextH_Time + CHART_MT_H2) * baseWH / CHART_HEIGHT;
		
		textStartX = INTRO_MARGIN * mWidth / BASE_WIDTH;
		
		if(this.remark != null && !this.remark.equals(""))
		{
			title1 = this.remark;
		}
		else
		{
			title1 = "注：蓝色区域为心率正常范围：" + minNormalV + "-" + maxNormalV + "次/分钟";
		}
		//说明文字当前以空串绘制
		title1 = "";
		// An empty string has zero width and never reaches totalLineWidth, so getTitleSize returns
		// its cap of 32.
		float range_txt_size = getTitleSize(1, title1, totalLineWidth);
		textPaint.setTextSize(range_txt_size);
		fm = textPaint.getFontMetrics();  	
		textCenterY = range_txt_size /2 - fm.descent + (fm.descent - fm.ascent) / 2;
		
		canvas.drawText(title1, textStartX, endLineY + hearY_txt_pos + textCenterY , textPaint);
		
		//上下限对应的SY
		float minSY = getCurrentY(minNormalV);
		// Pixel Y of the four limits, used for band shading. getCurrentY measures from endLineY,
		// so these calls must come after endLineY and cellHeight are assigned above.
		float maxSY = getCurrentY(maxNormalV);
		float minWarnSY = getCurrentY(minWarnV);
		float maxWarnSY = getCurrentY(maxWarnV);
		
		bgPaint.setColor(bgColor);		    
		// The normal band is filled with alpha 0 and stays clear. Only the two alert bands, each
		// between a normal limit and a warning limit, get the 30% tint.
		bgPaint.setAlpha(alpha_0);		    
		
		// When zoomed, the bands reach the view's right edge instead of the plot's right end.
		float rightRegionW = startLineX + totalLineWidth;
		if (scaleRate > 1) {
			rightRegionW = mWidth;
		}
		RectF oval = new RectF();		    	    
		oval.left = startLineX;
		oval.top = maxSY;		    
		oval.right = rightRegionW;
		oval.bottom = minSY;
		canvas.drawRect(oval, bgPaint);	        

		//绘制背景色
		bgPaint.setAlpha(alpha_30);
		
		RectF oval_u = new RectF();		    	    
		oval_u.left = startLineX;
		oval_u.top = maxWarnSY;		    
		oval_u.right = rightRegionW;
		oval_u.bottom = maxSY;	       				    				   
		canvas.drawRect(oval_u, bgPaint);


		RectF oval_d = new RectF();
		oval_d.left = startLineX;
		oval_d.top = minSY;
		oval_d.right = rightRegionW;
		oval_d.bottom = minWarnSY;
		canvas.drawRect(oval_d, bgPaint);

		
		//超出报警范围，描淡型显示--显示
		float minRegion = minSY;
		// minRegion and maxRegion are the topmost and bottommost of the four limit lines, whatever
		// order the limits were given in. The plot areas above and below them get the stronger 60%
		// tint, and each is drawn only if it has some height.
		if (minRegion > maxSY)
		{
			minRegion = maxSY;
		}
		if (minRegion > minWarnSY)
		{
			minRegion = minWarnSY;
		}
		if (minRegion > maxWarnSY)
		{
			minRegion = maxWarnSY;
		}
		
		float maxRegion = minSY;
		if (maxRegion < maxSY)
		{
			maxRegion = maxSY;
		}
		if (maxRegion < minWarnSY)
		{
			maxRegion = minWarnSY;
		}
		if (maxRegion < maxWarnSY)
		{
			maxRegion = maxWarnSY;
		}
		
		bgPaint.setAlpha(alpha_60);
		float chartTopPos = startLineY;
		if (minRegion > chartTopPos) {
			RectF oval_min_u = new RectF();
			oval_min_u.left = startLineX;
			oval_min_u.top = chartTopPos;
			oval_min_u.right = rightRegionW;
			oval_min_u.bottom = minRegion;
			canvas.drawRect(oval_min_u, bgPaint);
			
		}
		// Equals endLineY, derived here from the row count.
		float chartBottomPos = startLineY + (titleYs.size() - 1) * cellHeight;
		if (maxRegion < chartBottomPos) {
			RectF oval_max_u = new RectF();
			oval_max_u.left = startLineX;
			oval_max_u.top = maxRegion;
			oval_max_u.right = rightRegionW;
			oval_max_u.bottom = chartBottomPos;
			canvas.drawRect(oval_max_u, bgPaint);
		}
	}
	
	/**
	 * Curve data as separate runs. Each inner list is drawn as its own connected line, and runs
	 * are never joined to each other. Each point carries a tick in seconds and an integer score.
	 */
	private List<List<LineDataInfo>> dataList = null;
	/**
	 * Y-axis labels, bottom to top, with the matching ascending boundary values. vauleUnitYs[k]
	 * sits on the k-th grid line from the bottom, so both lists should have the same length.
	 */
	private List<String> titleYs = null;
	private int[] vauleUnitYs;
	
	private float maxValue;
	private float minValue;
	private int avgHeartCoutn = 0;
	private int baseHeartCount = 0;
	/**
	 * Header values. A positive nightCurBenchmark switches the header and its tap callbacks to the
	 * night texts and night values.
	 */
	private int dayCurBenchmark = 0;
	private int dayBenchmark = 0;
	private int dayLongterm = 0;
	private int nightCurBenchmark = 0;
	private int nightLongterm = 0;
	//最大最小阈值
	private int minWarnV = 52;
	/**
	 * Default limits in beats per minute. The normal band is 58-88 and the warning limits are 52
	 * and 94, which makes 52-58 and 88-94 the alert bands.
	 */
	private int minNormalV = 58;
	private int maxWarnV = 94;
	private int maxNormalV = 88;
	//起始时间
	private long startTick = 0;
	/**
	 * Start and end of the chart span, in seconds. getCurrentX divides by their difference, and
	 * getHourDiv rounds that difference up to whole hours.
	 */
	private long endTick = 0;
	
	/**
	 * Values shown in the summary grid, zero-padded there to two digits.
	 */
	private int fastCount = 0;
	private int slowCount = 0;
	private int maxPauseT = 0;
	private int minPauseT = 0;
	
	/**
	 * HRV values shown in the value column of the table drawn by drawIntroduce.
	 */
	private int sdnn = 0;
	private int sdnni = 0;
	private int sdann = 0;
	private int rmssd = 0;
	private int pnn50 = 0;
	private String remark = null;
	/**
	 * Draws every run as line pieces coloured by area, splitting a piece wherever it crosses a
	 * limit, then places the marker bitmap on the highest and lowest scores. The extremes cover
	 * all points, visible or not, and are saved in the maxPoint and minPoint fields for drawTrip
	 * and the tap tests. With no data it returns early and leaves those fields unchanged.
	 */
	private void drawChart(Canvas canvas)
	{
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		minNormalY = getCurrentY(minNormalV);
		minAlertY = getCurrentY(minWarnV);
		maxNormalY = getCurrentY(maxNormalV);
		maxAlertY = getCurrentY(maxWarnV);
		
		
		// Sentinels: any score above 0 replaces the max and any score below 9999999 replaces the
		// min.
		int tmpMaxPointScore = 0;
		long tmpMaxPointTick = 0;
		int tmpMinPointScore = 9999999;
		long tmpMinPointTick = 0;
		
		List<MyPoint> pointList = new ArrayList<MyPoint>();
		
		//正常区域：0
    	//报警区域-上限：1
    	//报警区域-下限：2
    	//异常区域-上限：3
    	//异常区域-下限：4
				
		for (int i = 0;i < dataList.size();i++)
		{
			// Area and X of the last visible point in this run. The value -1 means there is none
			// yet, so the first visible point just starts a piece.
			int preArea = -1;
			float preX = -1;
			for(int j = 0;j < dataList.get(i).size();j++)
			{
				// Extremes are recorded for every point. The drawing block runs only for points
				// isInViewRegion accepts: all points at scale 1, and only those at or right of the
				// plot start when zoomed.
				float curX = getCurrentX(dataList.get(i).get(j).tick);	
				float curY = getCurrentY(dataList.get(i).get(j).score);
				//记录最低点与最高点
				if (dataList.get(i).get(j).score < tmpMinPointScore)
				{
					tmpMinPointScore = dataList.get(i).get(j).score;
					tmpMinPointTick = dataList.get(i).get(j).tick;	
				}
				if (dataList.get(i).get(j).score > tmpMaxPointScore)
				{
					tmpMaxPointScore = dataList.get(i).get(j).score;
					tmpMaxPointTick = dataList.get(i).get(j).tick;	
				}
				{
					//当前点在视图可见区域
					
					if (isInViewRegion(curX))
					{
						int curArea = getMatchArea(curY);
						System.out.println("heartchartview " + dataList.get(i).get(j).score + " " + curArea);
						// On an area change, the current piece ends on the limit line between the
						// two areas and a new piece starts there, so each colour stops exactly at
						// the boundary.
						if (((preArea != -1) && (preArea != curArea)))
						{
							//跨越相邻区域，在区域边界处插入一个点
							float ljY = 0;
							//上
							if (preArea == FATEL_AREA_UL && curArea == ALERT_AREA_UL)						    	
							{
								ljY = maxAlertY;	
							}
							else if(preArea == ALERT_AREA_UL && curArea == NORMAL_AREA)
							{
								ljY = maxNormalY;
							}	
							else if(preArea == ALERT_AREA_UL && curArea == FATEL_AREA_UL)
							{
								ljY = maxAlertY;
							}	
							//下
							else if(preArea == ALERT_AREA_DL && curArea == NORMAL_AREA)
							{
								ljY = minNormalY;
							}
							else if(preArea == ALERT_AREA_DL && curArea == FATEL_AREA_DL)
							{
								ljY = minAlertY;
							}	
							else if(preArea == FATEL_AREA_DL && curArea == ALERT_AREA_DL)
							{
								ljY = minAlertY;
							}	
							else if(preArea == NORMAL_AREA && curArea == ALERT_AREA_DL)
							{
								ljY = minNormalY;
							}	
							else if(preArea == NORMAL_AREA && curArea == ALERT_AREA_UL)
							{
								ljY = maxNormalY;
							}	
							// For a crossing between neighbouring areas, a limit line was found,
							// and its point is placed halfway between the two X values. The
							// finished piece is drawn in the old area's colour, and the new piece
							// begins at that same point.
							if (ljY > 0)
							{								
								MyPoint myP = new MyPoint();
								myP.x = (curX - preX) / 2 + preX;
								myP.y = ljY;
								pointList.add(myP);
								drawscrollline(pointList,canvas,preArea);
								pointList.clear();
								pointList.add(myP);
								MyPoint myP1 = new MyPoint();
								myP1.x = curX;
								myP1.y = curY;
								pointList.add(myP1);
							}
							else
							{									
								//坐标跳过报警区域，需插入两个点
								if ((preArea == FATEL_AREA_DL && curArea == NORMAL_AREA) || (preArea == NORMAL_AREA && curArea == FATEL_AREA_DL) || 
									(preArea == FATEL_AREA_UL && curArea == NORMAL_AREA) || (preArea == NORMAL_AREA && curArea == FATEL_AREA_UL) )
								{			
									// A direct move between an outer area and the normal band
									// crosses a whole alert band, so two boundary points go at one
									// third and two thirds of the X gap. Example: the previous
									// point at x 100 in area 3 and the current point at x 160 in
									// the normal band give points at x 120 on maxAlertY and x 140
									// on maxNormalY.
									float ljY_1 = 0;
									float ljY_2 = 0;
									if (preArea == FATEL_AREA_DL && curArea == NORMAL_AREA) 
									{
										ljY_1 = minAlertY;
										ljY_2 = minNormalY;
									}
									else if(preArea == NORMAL_AREA && curArea == FATEL_AREA_DL)
									{
										ljY_1 = minNormalY;
										ljY_2 = minAlertY;									
									}
									else if(preArea == FATEL_AREA_UL && curArea == NORMAL_AREA)
									{
										ljY_1 = maxAlertY;
										ljY_2 = maxNormalY;									
									}
									else if(preArea == NORMAL_AREA && curArea == FATEL_AREA_UL)
									{
										ljY_1 = maxNormalY;
										ljY_2 = maxAlertY;										
									}
									MyPoint myP1 = new MyPoint();
									myP1.x = (curX - preX) / 3 + preX;
									myP1.y = ljY_1;
									pointList.add(myP1);
									drawscrollline(pointList,canvas,preArea);
									pointList.clear();
									pointList.add(myP1);
									MyPoint myP2 = new MyPoint();
									myP2.x = 2 * (curX - preX) / 3 + preX;
									myP2.y = ljY_2;
									pointList.add(myP2);
									// The middle piece uses ALERT_AREA_UL, which selects the same
									// yellow that ALERT_AREA_DL would.
									drawscrollline(pointList,canvas,ALERT_AREA_UL);									
									pointList.clear();
									pointList.add(myP2);
									MyPoint myP3 = new MyPoint();
									myP3.x = curX;
									myP3.y = curY;								
									pointList.add(myP3);
									drawscrollline(pointList,canvas,curArea);
									pointList.clear();
									pointList.add(myP3);
								}
							}
						}
						else
						{
							// Within one area, the new point closes a one-segment piece and then
							// opens the next one, so every stroke is a single segment.
							MyPoint myP = new MyPoint();
							myP.x = curX;
							myP.y = curY;								
							if (pointList.size() > 0)
							{
								pointList.add(myP);
								drawscrollline(pointList,canvas,curArea);
								pointList.clear();
							}	
							pointList.add(myP);
						}
						preArea = curArea;
						preX = curX;
					}
				}
			}		
			// Leftover points are flushed at the end of the run, so the next run starts a separate
			// line.
			if(pointList.size() > 0)
			{
				drawscrollline(pointList,canvas,preArea);
				pointList.clear();
			}
		}		
		
		//最大点显示
		maxPointScore = tmpMaxPointScore;
		// The extremes are converted to pixels, and each marker is drawn only when its X is in
		// view.
		maxPointX = getCurrentX(tmpMaxPointTick);
		maxPointY = getCurrentY(tmpMaxPointScore);
		
		//-------绘制最大值---------
		if (isInViewRegion(maxPointX)) 
		{
			canvas.drawBitmap(mBitmap, maxPointX - mBitmap.getWidth() / 2, maxPointY - mBitmap.getHeight() / 2, bitmapPaint);
		}

		minPointScore = tmpMinPointScore;
		minPointX = getCurrentX(tmpMinPointTick);
		minPointY = getCurrentY(tmpMinPointScore);
		
		if (isInViewRegion(minPointX)) 
		{
			canvas.drawBitmap(mBitmap, minPointX - mBitmap.getWidth() / 2, minPointY - mBitmap.getHeight() / 2, bitmapPaint);
		}

	}
	
	/**
	 * Draws the value bubbles the user toggled by tapping the markers: the max bubble above its
	 * marker and the min bubble below it, each with its score centred inside. It reuses the
	 * extreme points drawChart found in the same pass.
	 */
	private void drawTrip(Canvas canvas)
	{				
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		minNormalY = getCurrentY(minNormalV);
		minAlertY = getCurrentY(minWarnV);
		maxNormalY = getCurrentY(maxNormalV);
		maxAlertY = getCurrentY(maxWarnV);
		
		List<MyPoint> pointList = new ArrayList<MyPoint>();		
		if(maxPointX != -1 && maxPointY != -1 && isShowMaxPoint)
		{					
			float maxAlertX = maxPointX - alertMaxBit.getWidth() / 2;
			// The max bubble's bottom sits one marker height above the point.
			float maxAlertY = maxPointY - mBitmap.getHeight() - alertMaxBit.getHeight();
			canvas.drawBitmap(alertMaxBit, maxAlertX, maxAlertY , bitmapPaint);
			
			//计算对应文字的最大高度
			String maxStr = String.valueOf(maxPointScore);					
			// Largest size up to 32 at which the text stays narrower than the frame width minus 8.
			float fontMaxH = getTitleSize(1, maxStr, alertMaxBit.getWidth() - 8);
			
			{
				textPaint.setTextSize(fontMaxH);
				textPaint.setAlpha(alpha_f);
				Paint.FontMetrics fm = textPaint.getFontMetrics();
				//计算长度
				float maxTextW = textPaint.measureText(maxStr);
				
				float textCenterY = fontMaxH/2 - fm.descent + (fm.descent - fm.ascent) / 2;	
				canvas.drawText(maxStr, maxAlertX + (alertMaxBit.getWidth() - maxTextW) / 2, maxAlertY + (alertMaxBit.getHeight() - fontMaxH)/2 + textCenterY, textPaint);					
			}												
		}
		
		//最小值显示
		if(minPointX != -1 && minPointY != -1 && isShowMinPoint)
		{
			float maxAlertX = minPointX - alertMinBit.getWidth() / 2;
			float maxAlertY = minPointY + mBitmap.getHeight();
			canvas.drawBitmap(alertMinBit, maxAlertX, maxAlertY , bitmapPaint);
			
			//计算对应文字的最大高度
			String mixStr = String.valueOf(minPointScore);					
			float fontMaxH = getTitleSize(1, mixStr, alertMinBit.getWidth() - 8);
			
			{
				textPaint.setTextSize(fontMaxH);
				textPaint.setAlpha(alpha_f);
				Paint.FontMetrics fm = textPaint.getFontMetrics();
				//计算长度
				float maxTextW = textPaint.measureText(mixStr);
				
				float textCenterY = fontMaxH/2 - fm.descent + (fm.descent - fm.ascent) / 2;	
				canvas.drawText(mixStr, maxAlertX + (alertMinBit.getWidth() - maxTextW) / 2, maxAlertY + (alertMinBit.getHeight() - fontMaxH)/2 + textCenterY, textPaint);					
			}
		}						
	}
	/**
	 * Strokes the given points as one path in the colour chosen by type: red for the two outer
	 * areas, yellow for the two alert areas, white otherwise. Each cubic uses its own end points
	 * as control points, so every segment is drawn straight. The points-only branch runs only when
	 * isNeedDrawLine returns false.
	 */
	private void drawscrollline(List<MyPoint> ps,Canvas canvas,int type )
	{
		if(isNeedDrawLine())
		{
		MyPoint destPoint = new MyPoint();
		 MyPoint endPoint = new MyPoint();
		 Path path = new Path();
		 
		 for (int i = 0; i <ps.size()-1; i++) {
		 MyPoint startp = ps.get(i);
		 endPoint = ps.get(i + 1);
	
		 float midpointX = (startp.x + endPoint.x) / 2;
		 
		 MyPoint p3 = new MyPoint();		 
		 MyPoint p4 = new MyPoint();
		 
		 p3.y = startp.y;
		 p3.x = startp.x;
		 
		 p4.y = endPoint.y;
		 p4.x = endPoint.x;	 
		 
		 if (i == 0) 
		 {
		 path.moveTo(startp.x, startp.y); // 此点为多边形的起点
		 } 
		 
		 path.cubicTo(p3.x, p3.y, p4.x, p4.y, endPoint.x, endPoint.y);
		 }

		 Paint paint = new Paint();
		 
		 paint.setAntiAlias(true);
		 paint.setStyle(Paint.Style.STROKE);
		 paint.setStrokeWidth(2);
		 paint.setStrokeCap(Paint.Cap.ROUND);

		 if(type == FATEL_AREA_UL || type == FATEL_AREA_DL)
		 {
		 paint.setColor(redColor);
		 }
		 else if(type == ALERT_AREA_UL || type == ALERT_AREA_DL)
		 {
		 paint.setColor(yellowColor);
		 }
		 else
		 {
		 paint.setColor(whiteColor);
		 }

		 paint.setAlpha(alpha_f);

		 canvas.drawPath(path, paint); //画
		}
		else
		{
			Paint paint = new Paint();
		 paint.setAntiAlias(true);
		 paint.setStyle(Paint.Style.STROKE);
		 paint.setStrokeWidth(2);
		 paint.setStrokeCap(Paint.Cap.ROUND);

		 if(type == FATEL_AREA_UL || type == FATEL_AREA_DL)
		 {
		 paint.setColor(redColor);
		 }
		 else if(type == ALERT_AREA_UL || type == ALERT_AREA_DL)
		 {
		 paint.setColor(yellowColor);
		 }
		 else
		 {
		 paint.setColor(whiteColor);
		 }
		 
		 paint.setAlpha(alpha_f);
			
		for (int i = 0; i <ps.size(); i++) {			
			 canvas.drawPoint(ps.get(i).x, ps.get(i).y, paint); //画
		}
		}
	}
	
	/**
	 * Draws the table area between the chart and the summary grid. Collapsed, it shows a title and
	 * a right-pointing chevron. Expanded, it shows a title, a downward chevron and a three-column
	 * grid with one header row and five HRV rows. It writes arrowX and arrowY, the tap target that
	 * toggles isExp.
	 */
	private void drawIntroduce(Canvas canvas)
	{
		float currentTopHeight = topAreaHeight;
		
		float f_AllHintSize = HEAD_FONT_ALLSIZE * currentTopHeight / HEAD_HEIGHT;		
		float f_TextH1 = FONT_SIZE_H1 * currentTopHeight / HEAD_HEIGHT;
		float topHintSize = MIN_FONT_SIZE_H1; 
		if (f_TextH1 < topHintSize)
		{
			f_TextH1 = topHintSize;
		}

		bgPaint.setColor(viewBgColor);
		bgPaint.setAlpha(alpha_30);	
		
		RectF oval = new RectF();
		oval.left = 0;
		oval.top = mHeight - btnAreaHeight - intrAreaHeight;
		oval.right = mWidth;		
		oval.bottom = mHeight - btnAreaHeight;		
		canvas.drawRect(oval, bgPaint);
		
		textPaint.setColor(whiteColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(f_TextH1);
		Paint.FontMetrics fm = textPaint.getFontMetrics();  

		Paint mlineP = new Paint();
		mlineP.setAntiAlias(true);
		mlineP.setStyle(Paint.Style.STROKE);
		mlineP.setStrokeCap(Paint.Cap.ROUND);
		mlineP.setStrokeWidth(3);		
		mlineP.setColor(whiteColor);
		mlineP.setAlpha(alpha_f);
		
		if (!isExp)
		{					
			String str = "心率变异性(HRV)时域分析";	
			float textCenterX = INTRO_MARGIN * mWidth / BASE_WIDTH;
			// The title is centred vertically in the area.
			float startY_t1 = mHeight - btnAreaHeight - intrAreaHeight + (intrAreaHeight - f_TextH1) / 2;
			float textCenterY = f_TextH1 /2 - fm.descent + (fm.descent - fm.ascent) / 2;
			canvas.drawText(str, textCenterX, startY_t1 + textCenterY, textPaint);
			
			//向右箭头
			float triangleEndX = mWidth - INTRO_MARGIN * mWidth / BASE_WIDTH;
			float triangleStartX = triangleEndX - f_TextH1 /2;	
			float triangleEndY = mHeight - btnAreaHeight - intrAreaHeight / 2;
			float triangleStartY = triangleEndY - f_TextH1 /2;
			canvas.drawLine(triangleStartX, triangleStartY, triangleEndX, triangleEndY, mlineP);
			canvas.drawLine(triangleEndX, triangleEndY, triangleStartX, triangleEndY + f_TextH1/2, mlineP);
			
			// The tap target sits a quarter of the font size left of the chevron tip.
			arrowX = triangleEndX - f_TextH1 / 4;
			arrowY = triangleEndY;
		}
		else
		{
			float startHeight = mHeight - btnAreaHeight - intrAreaHeight;
			String str = "心率变异性(HRV)时域分析";	
			float textCenterX = INTRO_MARGIN * mWidth / BASE_WIDTH;
			float startY_t1 = startHeight + INTRO_TEXT_MARGIN * intrAreaHeight / INTR_EXP_HEIGHT;
			float textCenterY = f_TextH1 /2 - fm.descent + (fm.descent - fm.ascent) / 2;
			canvas.drawText(str, textCenterX, startY_t1 + textCenterY, textPaint);
			
			//向下箭头
			float triangleEndX = mWidth - BTN_MARGIN * mWidth / BASE_WIDTH;
			float triangleStartX = triangleEndX - f_TextH1;
			// INTR_NOR_HEIGHT is 0, so intrTitleH is 0 and the chevron starts a quarter of the
			// font size above the area top.
			float intrTitleH = INTR_NOR_HEIGHT * intrAreaHeight / INTR_EXP_HEIGHT;
			float triangleStartY = startHeight + (intrTitleH - f_TextH1 / 2) / 2;
			float triangleEndY = triangleStartY + f_TextH1 / 2;
			canvas.drawLine(triangleStartX, triangleStartY, triangleStartX + f_TextH1 / 2, triangleEndY, mlineP);
			canvas.drawLine(triangleStartX + f_TextH1 / 2, triangleEndY, triangleEndX, triangleStartY, mlineP);
			
			arrowX = triangleEndX - f_TextH1 / 2;
			arrowY = triangleEndY - f_TextH1 / 4;
			//---------------绘制标题
			
			float introDiveTop = startHeight + INTRO_LINE_MARGIN * intrAreaHeight / INTR_EXP_HEIGHT;
			float triangleStartX_intr = BTN_MARGIN * mWidth / BASE_WIDTH;
			float triangleEndX_intr = mWidth - BTN_MARGIN * mWidth / BASE_WIDTH;
			float intruCellHeight = INTRO_CELL_HEIGHT * intrAreaHeight / INTR_EXP_HEIGHT;									
			
			String title1 = "HRV分析指示";
			float introCellWidth1 = INTRO_CELL_W1 * mWidth / BASE_WIDTH;
			float size1 = getTitleSize(1, title1, introCellWidth1 - 16);
			
			String title2 = "HRV时阈值(ms)";
			float introCellWidth2 = INTRO_CELL_W2 * mWidth / BASE_WIDTH;
			float size2 = getTitleSize(1, title2, introCellWidth2 - 16);
			
			String title3 = "HRV时阈正常范围值(ms)";
			float introCellWidth3 = INTRO_CELL_W3 * mWidth / BASE_WIDTH;
			float size3 = getTitleSize(1, title3, introCellWidth3 - 16);
			
			//取三列标题中最小的字号
			float iro_txt_h = size1;
			if (size2 < iro_txt_h) {
				iro_txt_h = size2;
			}
			if (size3 < iro_txt_h) {
				iro_txt_h = size3;
			}
			mlineP.setStrokeWidth(1);
			mlineP.setAlpha(alpha_60);
			
			Paint txtP = new Paint();
			txtP.setAntiAlias(true);
			txtP.setStyle(Paint.Style.FILL);
			txtP.setColor(whiteColor);
			txtP.setTextSize(iro_txt_h);
			txtP.setAlpha(alpha_f);
			Paint.FontMetrics txtfm = textPaint.getFontMetrics();  
			float txtBaseY = iro_txt_h /2 - txtfm.descent + (txtfm.descent - txtfm.ascent) / 2;
			canvas.drawLine(triangleStartX_intr, introDiveTop, triangleEndX_intr, introDiveTop, mlineP);
			//分析指示
			float curTxtDrawY = introDiveTop + (intruCellHeight - iro_txt_h) /2;
			float txtCellWidth = txtP.measureText(title1);
			float curTxtDrawX = triangleStartX_intr + (introCellWidth1 - txtCellWidth) /2;
			canvas.drawText(title1, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			
			txtCellWidth = txtP.measureText(title2);
			curTxtDrawX = triangleStartX_intr + introCellWidth1 + (introCellWidth2 - txtCellWidth) /2;
			canvas.drawText(title2, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			
			txtCellWidth = txtP.measureText(title3);
			curTxtDrawX = triangleStartX_intr + introCellWidth1 + introCellWidth2 + (introCellWidth3 - txtCellWidth) /2;
			canvas.drawText(title3, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);					
			//-----------------绘制列表内容-----------
			
			float middleTitleSize = 40 * iro_txt_h / 32;
			// Row values use 40/32 of the header size, so a header size of 20 becomes 25.
			txtP.setTextSize(middleTitleSize);
			txtfm = textPaint.getFontMetrics();  
			txtBaseY = middleTitleSize /2 - txtfm.descent + (txtfm.descent - txtfm.ascent) / 2;
			// Row k, for k from 1 to 5, starts k cell heights below the top line. Its text is
			// centred using the header size.
			curTxtDrawY = introDiveTop + intruCellHeight + (intruCellHeight - iro_txt_h) /2;
			canvas.drawLine(triangleStartX_intr, introDiveTop + intruCellHeight, triangleEndX_intr, introDiveTop + intruCellHeight, mlineP);
			str = "SDNN";
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + (introCellWidth1 - txtCellWidth) /2;			
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			
			str = String.valueOf(this.sdnn);
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + introCellWidth1 + (introCellWidth2 - txtCellWidth) /2;
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			
			str = "141.7±29.2";
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + introCellWidth1 + introCellWidth2 + (introCellWidth3 - txtCellWidth) /2;
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			curTxtDrawY = 2 * intruCellHeight + introDiveTop + (intruCellHeight - iro_txt_h) /2;
			canvas.drawLine(triangleStartX_intr, introDiveTop + 2 * intruCellHeight, triangleEndX_intr, introDiveTop + 2 * intruCellHeight, mlineP);
			str = "SDNNI";
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + (introCellWidth1 - txtCellWidth) /2;			
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			
			str = String.valueOf(this.sdnni);
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + introCellWidth1 + (introCellWidth2 - txtCellWidth) /2;			
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			
			str = "57.8±15.0";
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + introCellWidth1 + introCellWidth2 + (introCellWidth3 - txtCellWidth) /2;					
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			
			//==
			curTxtDrawY = 3 * intruCellHeight + introDiveTop + (intruCellHeight - iro_txt_h) /2;
			canvas.drawLine(triangleStartX_intr, introDiveTop + 3 * intruCellHeight, triangleEndX_intr, introDiveTop + 3 * intruCellHeight, mlineP);
			str = "SDANN";
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + (introCellWidth1 - txtCellWidth) /2;			
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			
			str = String.valueOf(this.sdann);
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + introCellWidth1 + (introCellWidth2 - txtCellWidth) /2;			
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			
			str = "130.9±28.3";
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + introCellWidth1 + introCellWidth2 + (introCellWidth3 - txtCellWidth) /2;					
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			//===
			curTxtDrawY = 4 * intruCellHeight + introDiveTop + (intruCellHeight - iro_txt_h) /2;
			canvas.drawLine(triangleStartX_intr, introDiveTop + 4 * intruCellHeight, triangleEndX_intr, introDiveTop + 4 * intruCellHeight, mlineP);
			str = "RMSSD";
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + (introCellWidth1 - txtCellWidth) /2;			
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			
			str = String.valueOf(this.rmssd);
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + introCellWidth1 + (introCellWidth2 - txtCellWidth) /2;			
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			
			str = "39.0±15.0";
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + introCellWidth1 + introCellWidth2 + (introCellWidth3 - txtCellWidth) /2;					
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			//===
			curTxtDrawY = 5 * intruCellHeight + introDiveTop + (intruCellHeight - iro_txt_h) /2;
			canvas.drawLine(triangleStartX_intr, introDiveTop + 5 * intruCellHeight, triangleEndX_intr, introDiveTop + 5 * intruCellHeight, mlineP);
			str = "PNN50";
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + (introCellWidth1 - txtCellWidth) /2;			
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			
			str = String.valueOf(this.pnn50);
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + introCellWidth1 + (introCellWidth2 - txtCellWidth) /2;			
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			
			str = "16.7±12.3";
			txtCellWidth = txtP.measureText(str);
			curTxtDrawX = triangleStartX_intr + introCellWidth1 + introCellWidth2 + (introCellWidth3 - txtCellWidth) /2;					
			canvas.drawText(str, curTxtDrawX, curTxtDrawY + txtBaseY, txtP);
			canvas.drawLine(triangleStartX_intr, introDiveTop + 6 * intruCellHeight, triangleEndX_intr, introDiveTop + 6 * intruCellHeight, mlineP);

			//---------竖线
			canvas.drawLine(triangleStartX_intr, introDiveTop, triangleStartX_intr, introDiveTop + 6 * intruCellHeight, mlineP);
			canvas.drawLine(triangleStartX_intr + introCellWidth1, introDiveTop, triangleStartX_intr + introCellWidth1, introDiveTop + 6 * intruCellHeight, mlineP);
			canvas.drawLine(triangleStartX_intr + introCellWidth1 + introCellWidth2, introDiveTop, triangleStartX_intr + introCellWidth1 + introCellWidth2, introDiveTop + 6 * intruCellHeight, mlineP);
			canvas.drawLine(triangleEndX_intr, introDiveTop, triangleEndX_intr, introDiveTop + 6 * intruCellHeight, mlineP);
			
		}
	}
	

	/**
	 * Draws the bottom area: a 2-by-3 grid of square outlined cells, each with a label, an info
	 * icon and a value, then at most one hint bubble. It stores the icon centres in the hint
	 * fields used as tap targets. Cell size, fonts and positions all derive from the smaller of
	 * the width-limited and height-limited cell sizes.
	 */
	private void drawButtonBar(Canvas canvas)
	{
		bgPaint.setColor(viewBgColor);
		bgPaint.setAlpha(alpha_30);	
				
		RectF oval = new RectF();
		oval.left = 0;
		oval.top = mHeight - btnAreaHeight;
		oval.right = mWidth;		
		oval.bottom = mHeight;
		
		canvas.drawRect(oval, bgPaint);
		
		float splitW = BTN_DIV * mWidth / BASE_WIDTH;
		// Three cells, two gaps and two margins share the width; two rows and three vertical gaps
		// share the height. For a 1080 × 1831 view, the width gives (1080 − 116 − 188)/3 ≈ 258.7
		// and the height gives (710 − 174)/2 = 268, so the cells become 258.7 px squares.
		float buttonW = (mWidth - (BTN_MARGIN * 2) * mWidth / BASE_WIDTH - 2 * splitW) / 3; 
		
		float splitH;
		if (!isExp) {
			splitH = BTN_MARGIN * mHeight / NORMAL_BASE_HEIGHT;
		}
		else
		{
			splitH = BTN_MARGIN * mHeight / EXP_BASE_HEIGHT;
		}
		
		float buttonH = (btnAreaHeight - 3 * splitH) / 2;
		//按钮取宽高中较小值，保持正方形
		if (buttonW <= buttonH) {
			buttonH = buttonW;
		}
		else
		{
			// When height is the limit, the cells shrink to it and the freed width goes to the two
			// gaps, so the grid still spans the same margins.
			buttonW = buttonH;
			float allBWidth = 3 * buttonW;
			
			
			splitW = (mWidth - (BTN_MARGIN * 2) * mWidth / BASE_WIDTH - allBWidth) / 2;
		}
		
		//---------绘制心率区域外框-----------
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);   
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(whiteColor);
		linePaint.setAlpha(alpha_60);		
		float chartStartX = BTN_MARGIN * mWidth / BASE_WIDTH;
		float mHeadHeight = mHeight - btnAreaHeight;
		//第一行--
		float startY = mHeadHeight + splitH;
		float startX = chartStartX;
		//第一列
		canvas.drawLine(startX, startY, startX + buttonW, startY, linePaint);
		// The left edge uses buttonW as its length, which equals buttonH once the squaring step
		// above has run.
		canvas.drawLine(startX, startY, startX, startY + buttonW, linePaint);		
		canvas.drawLine(startX + buttonW, startY , startX + buttonW, startY + buttonH, linePaint);
		canvas.drawLine(startX , startY + buttonH, startX + buttonW, startY + buttonH, linePaint);
		
		//第二列
		startX = chartStartX + buttonW + splitW;
		canvas.drawLine(startX, startY, startX + buttonW, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + buttonW, linePaint);
		canvas.drawLine(startX + buttonW, startY , startX + buttonW, startY + buttonH, linePaint);
		canvas.drawLine(startX , startY + buttonH, startX + buttonW, startY + buttonH, linePaint);
		
		//第三列
		startX = chartStartX + 2 * (buttonW + splitW);
		canvas.drawLine(startX, startY, startX + buttonW, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + buttonW, linePaint);		
		canvas.drawLine(startX + buttonW, startY , startX + buttonW, startY + buttonH, linePaint);
		canvas.drawLine(startX , startY + buttonH, startX + buttonW, startY + buttonH, linePaint);
		
		//第二行--
		startY = 2 * splitH + mHeadHeight + buttonH;
		//第一列
		startX = chartStartX;
		canvas.drawLine(startX, startY, startX + buttonW, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + buttonW, linePaint);		
		canvas.drawLine(startX + buttonW, startY , startX + buttonW, startY + buttonH, linePaint);
		canvas.drawLine(startX , startY + buttonH, startX + buttonW, startY + buttonH, linePaint);
		
		//第二列,与上侧对齐
		startY = 2 * splitH + mHeadHeight + buttonH;
		startX = chartStartX + buttonW + splitW;
		canvas.drawLine(startX, startY, startX + buttonW, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + buttonW, linePaint);
		canvas.drawLine(startX + buttonW, startY , startX + buttonW, startY + buttonH, linePaint);
		canvas.drawLine(startX , startY + buttonH, startX + buttonW, startY + buttonH, linePaint);
		
		//第三列,与上侧对齐
		startY = 2 * splitH + mHeadHeight + buttonH;
		startX = chartStartX + 2 * (buttonW + splitW);
		canvas.drawLine(startX, startY, startX + buttonW, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY + buttonW, linePaint);
		canvas.drawLine(startX + buttonW, startY , startX + buttonW, startY + buttonH, linePaint);
		canvas.drawLine(startX , startY + buttonH, startX + buttonW, startY + buttonH, linePaint);
		
		//---------绘制区域显示数值-----------
		float width = 0;
				
		float f_BtnHintSize = BTN_FONT_ALLSIZE * buttonW / BTN_BASE_HEIGTH;		
		// The label size scales with the cell size (40 at a 258 px cell), with a minimum of 25 and
		// a maximum of cell/5.6. The value size is the rest of 140 units, and its unit text is 40%
		// of that. For a 258.7 px cell this gives a label of about 40.1, a value of about 100.3
		// and a unit of about 40.1.
		float f_TextH1 = FONT_SIZE_H1 * buttonW / BTN_BASE_HEIGTH;
		float topHintSize = MIN_FONT_SIZE_H1; 
		if (f_TextH1 < topHintSize)
		{			
			f_TextH1 = topHintSize;
		}
		
		if (f_TextH1 > buttonW / 5.6f)
		{			
			f_TextH1 = buttonW / 5.6f;
		}	
		
		float f_TextH2 = f_BtnHintSize - f_TextH1;

		float f_TextH2_l = 0.4f * f_TextH2;			
			
		textPaint.setColor(whiteColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(f_TextH1);
		Paint.FontMetrics fm = textPaint.getFontMetrics();		
		
		//添加icon
		String tip_txt = "心率过速";
		float small_text_space = 6;
		float f_TextWidth = textPaint.measureText(tip_txt);
		// Label width, plus a 6 px gap, plus a square icon. It is measured once from the first
		// label and used to centre every cell's label and value.
		float llf_right_left_dis = f_TextWidth + f_TextH1 + small_text_space;
		
		startX = chartStartX + (buttonW - llf_right_left_dis) / 2; 
		startY = mHeadHeight + splitH + BTN_MARGIN_H1 * buttonH / BTN_BASE_HEIGTH;
		float textCenterY = f_TextH1 /2 - fm.descent + (fm.descent - fm.ascent) / 2;	
		canvas.drawText(tip_txt, startX, startY + textCenterY, textPaint);	
		
		Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_warning);
		bitMap = Bitmap.createScaledBitmap(bitMap, (int)f_TextH1, (int)f_TextH1, true);
		Paint bitPaint = new Paint();
		bitPaint.setAntiAlias(true);
		bitPaint.setStyle(Paint.Style.FILL);
		bitPaint.setAlpha(alpha_f);
		canvas.drawBitmap(bitMap, startX + llf_right_left_dis - f_TextH1, startY, bitPaint);
		// The icon centre is stored as the tap target for the matching explanation.
		hintFastY = f_TextH1 / 2 + startY;
		hintFastX = startX + llf_right_left_dis - f_TextH1 + f_TextH1 / 2;
		
		
		tip_txt = "心率过缓";
		startX = chartStartX + buttonW + splitW + (buttonW - llf_right_left_dis) / 2; 
		canvas.drawText(tip_txt, startX, startY + textCenterY, textPaint);	
		
		canvas.drawBitmap(bitMap, startX + llf_right_left_dis - f_TextH1, startY, bitPaint);
		hintSlowY = f_TextH1 / 2 + startY;
		hintSlowX = startX + llf_right_left_dis - f_TextH1 + f_TextH1 / 2;
		
		tip_txt = "超出个人";
		startX = 2 * (buttonW + splitW) + chartStartX + (buttonW - llf_right_left_dis) / 2; 
		canvas.drawText(tip_txt, startX, startY + textCenterY, textPaint);	
		
		canvas.drawBitmap(bitMap, startX + llf_right_left_dis - f_TextH1, startY, bitPaint);				
		hintOverY = f_TextH1 / 2 + startY;
		hintOverX = startX + llf_right_left_dis - f_TextH1 + f_TextH1 / 2;
		
		// Cells with a second label line draw it one label height lower, at 80% size.
		textPaint.setTextSize(0.8f * f_TextH1);
		tip_txt = "阈值范围";
		canvas.drawText(tip_txt, startX, startY + textCenterY + f_TextH1, textPaint);
		//第二行--上
		tip_txt = "低于个人";
		textPaint.setTextSize(f_TextH1);		
		startX = chartStartX + (buttonW - llf_right_left_dis) / 2; 
		startY = 2 * splitH + mHeadHeight + buttonH + BTN_MARGIN_H1 * buttonH / BTN_BASE_HEIGTH;
		canvas.drawText(tip_txt, startX, startY + textCenterY, textPaint);
		
		canvas.drawBitmap(bitMap, startX + llf_right_left_dis - f_TextH1, startY, bitPaint);
		hintLowY = f_TextH1 / 2 + startY;
		hintLowX = startX + llf_right_left_dis - f_TextH1 + f_TextH1 / 2;
		
		textPaint.setTextSize(0.8f * f_TextH1);
		tip_txt = "阈值范围";
		canvas.drawText(tip_txt, startX, startY + textCenterY + f_TextH1, textPaint);
		
		
		//-------------绘制今天日间基准心率
		tip_txt = "当日日间";
		textPaint.setTextSize(f_TextH1);
		startX = chartStartX + buttonW + splitW + (buttonW - llf_right_left_dis) / 2; 
		startY = 2 * splitH + mHeadHeight + buttonH + BTN_MARGIN_H1 * buttonH / BTN_BASE_HEIGTH;
		canvas.drawText(tip_txt, startX, startY + textCenterY, textPaint);

		
		canvas.drawBitmap(bitMap, startX + llf_right_left_dis - f_TextH1, startY, bitPaint);
		hintDayY = f_TextH1 / 2 + startY;
		hintDayX = startX + llf_right_left_dis - f_TextH1 + f_TextH1 / 2;
		
		textPaint.setTextSize(0.8f * f_TextH1);
		tip_txt = "睡眠基准心率";
		canvas.drawText(tip_txt, startX, startY + textCenterY + f_TextH1, textPaint);
		
		//--------------绘制长期日间基准心率
		tip_txt = "长期日间";
		textPaint.setTextSize(f_TextH1);
		startX = 2 * (buttonW + splitW) + chartStartX + (buttonW - llf_right_left_dis) / 2; 
		startY = 2 * splitH + mHeadHeight + buttonH + BTN_MARGIN_H1 * buttonH / BTN_BASE_HEIGTH;
		canvas.drawText(tip_txt, startX, startY + textCenterY, textPaint);		
		
		canvas.drawBitmap(bitMap, startX + llf_right_left_dis - f_TextH1, startY, bitPaint);
		hintDayLongY = f_TextH1 / 2 + startY;
		hintDayLongX = startX + llf_right_left_dis - f_TextH1 + f_TextH1 / 2;
		textPaint.setTextSize(0.8f * f_TextH1);
		tip_txt = "睡眠基准心率";
		canvas.drawText(tip_txt, startX, startY + textCenterY + f_TextH1, textPaint);		
		
		//--------------绘制数值
		//心率过快
		
		Paint lowPaint = new Paint();
		lowPaint.setAntiAlias(true);   
		lowPaint.setStyle(Paint.Style.FILL);
		lowPaint.setColor(whiteColor);
		lowPaint.setAlpha(alpha_60);
		lowPaint.setTextSize(f_TextH2_l);
		
		//第一列
		startY = mHeadHeight + splitH + 94 * buttonH / BTN_BASE_HEIGTH + f_TextH1;
		// Values start 94 design units below the cell top, plus one label height.
		startX = chartStartX + (buttonW - f_TextWidth) / 2;
		textPaint.setTextSize(f_TextH2);				
		Paint.FontMetrics t2hfm = textPaint.getFontMetrics();
		textCenterY = f_TextH2 /2 - t2hfm.descent + (t2hfm.descent - t2hfm.ascent) / 2;	
		
		String str;
		// Values below 10 get a leading zero, so 0 shows as "00" here, unlike in the header.
		if (fastCount < 10) {
			str = "0" + fastCount;
		}else {
			str = String.valueOf(fastCount);
		}
		width = textPaint.measureText(str);		
		canvas.drawText(str, startX , startY + textCenterY, textPaint);
		
		str = "分";
		canvas.drawText(str, startX + width + 3 , startY + textCenterY, lowPaint);
		
		startX = chartStartX + buttonW + splitW + (buttonW - f_TextWidth) / 2;
		
		if (slowCount < 10) {
			str = "0" + slowCount;
		}else {
			str = String.valueOf(slowCount);
		}
		
		width = textPaint.measureText(str);		
		canvas.drawText(str, startX , startY + textCenterY, textPaint);
		
		str = "分";
		canvas.drawText(str, startX + width + 3 , startY + textCenterY, lowPaint);
		
		startX = 2 * (buttonW + splitW) + chartStartX + (buttonW - f_TextWidth) / 2;		
		
		if (maxPauseT < 10) {
			str = "0" + maxPauseT;
		}else {
			str = String.valueOf(maxPauseT);
		}
		width = textPaint.measureText(str);		
		canvas.drawText(str, startX , startY + textCenterY, textPaint);
		
		str = "分";
		canvas.drawText(str, startX + width + 3 , startY + textCenterY, lowPaint);
		//第二行--2
		startY = 2 * splitH + mHeadHeight + buttonH + 94 * buttonH / BTN_BASE_HEIGTH + f_TextH1;
		startX = chartStartX + (buttonW - f_TextWidth) / 2;
		//--分
		if (minPauseT < 10) {
			str = "0" + minPauseT;
		}else {
			str = String.valueOf(minPauseT);
		}
		
		width = textPaint.measureText(str);		
		canvas.drawText(str, startX , startY + textCenterY, textPaint);
		
		str = "分";		
		canvas.drawText(str, startX + width + 3 , startY + textCenterY, lowPaint);
		

		startY = 2 * splitH + mHeadHeight + buttonH + 94 * buttonH / BTN_BASE_HEIGTH + f_TextH1;
		startX = chartStartX + buttonW + splitW + (buttonW - f_TextWidth) / 2;
		
				
		if (this.dayBenchmark < 10) {
			str = "0" + this.dayBenchmark;
		}else {
			str = String.valueOf(this.dayBenchmark);
		}
		
		width = textPaint.measureText(str);		
		canvas.drawText(str, startX , startY + textCenterY, textPaint);
		
		str = "次/分钟";
		
		// The two benchmark cells draw their unit smaller, at 60% of the unit size.
		lowPaint.setTextSize(0.6f * f_TextH2_l);
		canvas.drawText(str, startX + width + 3 , startY + textCenterY, lowPaint);
		
		
		startY = 2 * splitH + mHeadHeight + buttonH + 94 * buttonH / BTN_BASE_HEIGTH + f_TextH1;
		startX = 2 * (buttonW + splitW) + chartStartX + (buttonW - f_TextWidth) / 2;
		if (this.dayLongterm < 10) {
			str = "0" + this.dayLongterm;
		}else {
			str = String.valueOf(this.dayLongterm);
		}
		width = textPaint.measureText(str);		
		canvas.drawText(str, startX , startY + textCenterY, textPaint);
		
		str = "次/分钟";
		
		lowPaint.setTextSize(0.6f * f_TextH2_l);
		canvas.drawText(str, startX + width + 3, startY + textCenterY, lowPaint);
		
		
		
		//绘制hint
		if (isHintFast || isHintSlow || isHintOver || isHintLow || isHintDay || isHintLongDay)
		{
			// Only the first set flag, in the order fast, slow, over, low, day, long day, gets a
			// bubble. Top-row bubbles hang one label height below their icon, bottom-row bubbles
			// start at the icon centre, and the right-column bubble moves left by about half a
			// cell so it stays over its cell.
			String hintInfo = null;
			float alertX = -1;
			float alertY = -1;
			if (isHintFast) {
				hintInfo = LocalShareInfo.getHintInfo(context, "heartbeatfaster");
				alertY = hintFastY + f_TextH1; 
				alertX = hintFastX;
				
			}
			else if(isHintSlow)
			{
				hintInfo = LocalShareInfo.getHintInfo(context, "heartbeatslower");
				alertY = hintSlowY + f_TextH1;
				alertX = hintSlowX;
			}
			else if(isHintOver)
			{
				hintInfo = LocalShareInfo.getHintInfo(context, "heartbeatoverload");
				alertY = hintOverY + f_TextH1; 
				alertX = hintOverX - buttonW / 2 + f_TextH1 / 2;
			}
			else if(isHintLow)
			{
				hintInfo = LocalShareInfo.getHintInfo(context, "heartbeatunload");
				alertY = hintLowY; 
				alertX = hintLowX;
			}
			else if(isHintDay)
			{
				hintInfo = LocalShareInfo.getHintInfo(context, "daycurbenchmark");
				alertY = hintDayY; 
				alertX = hintDayX;
			}
			else if(isHintLongDay)
			{
				hintInfo = LocalShareInfo.getHintInfo(context, "daycurbenchmark");
				alertY = hintDayLongY; 
				alertX = hintDayLongX;
			}
			
			if (hintInfo != null)
			{
				Bitmap bitTrip = BitmapFactory.decodeResource(getResources(), R.drawable.frame_bomb1);
				canvas.drawBitmap(bitTrip, alertX - bitTrip.getWidth() / 2, alertY, bitPaint);
				
				// Bubble margins scale with the header height, as in drawHeadBar.
				float baseWH = topAreaHeight ;
				float tripDialogW = bitTrip.getWidth();
				float tripDialogStartX = alertX - bitTrip.getWidth() / 2; 
				float tripTextTopMargin = TRIP_MARGIN_H1 * baseWH / HEAD_HEIGHT;
				float tripTextStartY = alertY + tripTextTopMargin;
				float tripLineMargin = TRIP_MARGIN_H2 * baseWH / HEAD_HEIGHT;
				
				
				//提示语分三行显示
				int charNum = hintInfo.length();
				int singLineNum = charNum / 3;
				if (charNum % 3 != 0)
				{
					singLineNum += 1;
				}
				str = hintInfo.substring(0, singLineNum);
				// Text fitting follows drawHeadBar, except that every slice here uses 6 px of
				// slack.
				float tripTextSize = getTitleSize(1, str, tripDialogW - 6);		
				
				String tmpstr1 = hintInfo.substring(singLineNum, singLineNum * 2);
				float tmpsize = getTitleSize(1, tmpstr1, tripDialogW - 6);
				if (tmpsize < tripTextSize) {
					tripTextSize = tmpsize;
				}
				String tmpstr2 = hintInfo.substring(singLineNum * 2);
				tmpsize = getTitleSize(1, tmpstr2, tripDialogW - 6);
				if (tmpsize < tripTextSize) {
					tripTextSize = tmpsize;
				}
				
				float tripTextH = (bitTrip.getHeight() - (tripLineMargin * 3 + tripTextTopMargin)) / 3;
				if (tripTextSize > tripTextH) {
					tripTextSize = tripTextH;
				}
				
				Paint tripPaint = new Paint();
				tripPaint.setAntiAlias(true);
				tripPaint.setStyle(Paint.Style.FILL);
				tripPaint.setColor(tripColor);
				tripPaint.setAlpha(alpha_f);
				tripPaint.setTextSize(tripTextSize);
				Paint.FontMetrics tmpFM = tripPaint.getFontMetrics();
				float tripTextW = tripPaint.measureText(str);
				float tmp = tripPaint.measureText(tmpstr1);
				if (tmp > tripTextW) {
					tripTextW = tmp;
				}
				tmp = tripPaint.measureText(tmpstr2);
				if (tmp > tripTextW) {
					tripTextW = tmp;
				}
				textCenterY = tripTextSize/2 - tmpFM.descent + (tmpFM.descent - tmpFM.ascent) / 2;	
				canvas.drawText(str, tripDialogStartX + (tripDialogW - tripTextW) / 2, tripTextStartY + textCenterY, tripPaint);		
				
				str = hintInfo.substring(singLineNum, singLineNum * 2);
				tripTextStartY += tripTextSize + tripLineMargin;
				canvas.drawText(str, tripDialogStartX + (tripDialogW - tripTextW) / 2, tripTextStartY + textCenterY, tripPaint);	
				str = hintInfo.substring(singLineNum * 2);
				tripTextStartY += tripTextSize + tripLineMargin;
				canvas.drawText(str, tripDialogStartX + (tripDialogW - tripTextW) / 2, tripTextStartY + textCenterY, tripPaint);	
			}
		}
		
	}
		
	
	/**
	 * Classifies a pixel Y against the four limit Ys set by drawChart; a smaller Y means a higher
	 * rate. (minNormalY, minAlertY] returns 2, [maxAlertY, maxNormalY) returns 1, above maxAlertY
	 * returns 3 and below minAlertY returns 4. Everything else returns 0, including Y exactly on
	 * either normal limit. With the default limits, a score of 90 lies between the 88 and 94 lines
	 * and returns 1.
	 */
	private int getMatchArea(float curY)
	{
		int ret = NORMAL_AREA;
		if (curY > minNormalY && curY <= minAlertY)
		{
			ret = 2;
		}
		else if(curY >= maxAlertY && curY < maxNormalY)
		{
			ret = 1;
		}
		else if(curY < maxAlertY)
		{
			ret = 3;
		}
		else if(curY > minAlertY)
		{
			ret = 4;
		}
		return ret;
	}
	
	/**
	 * Tries integer sizes from startSize up to 32 on the shared textPaint. It returns one less
	 * than the first size at which the text width reaches totalW, and 32 if no size reaches it.
	 * For example, text that first reaches the width at size 20 gives 19. If the text already
	 * fills the width at startSize, the result is startSize − 1. textPaint is left at the last
	 * size tried, so callers must set its size again.
	 */
	private float getTitleSize(int startSize,String title, float totalW)
	{
		float retSize = startSize;
		boolean isF = false;
		int i = startSize;
		for(; i <= 32; i++)
		{
			textPaint.setTextSize(i);
			float curW = textPaint.measureText(title);
			if (curW >= totalW)
			{			
				isF = true;
				break;
			}
		}
		if (isF)
		{
			retSize = i - 1;
		}
		else
		{
			if ( i <= 0)
			{
				retSize = startSize;
			}
			else
			{
				retSize = 32;
			}
		}
		
		return retSize;
	}
	
	/**
	 * Whole hours in the span, rounded up. For 7 h 30 min (27000 s), 7 full hours plus the 1800 s
	 * remainder give 8. A span of 0 gives 0.
	 */
	private int getHourDiv()
	{
		long tick = endTick - startTick;
		int h = (int)(tick / 3600);
		if ((tick - h * 3600) > 0) {
			h += 1;
		}
		return h;
	}
	
	private boolean isNeedDrawLine()
	{
		return true;
	}
	
	/**
	 * Pixels per minute of the span at the current zoom: the plot width divided by the span in
	 * minutes, times scaleRate.
	 */
	private float getAvgPointWidth()
	{
		long totalM = (endTick - startTick) / 60;
		float lineStartX = CHART_X_MARGIN * mWidth / BASE_WIDTH;
		float lineEndX = mWidth - CHART_MARGINR * mWidth / BASE_WIDTH;
		float totalW = lineEndX - lineStartX;
		float avgPointW = totalW / totalM;
		float curPontW = avgPointW * scaleRate;
		return curPontW;
	}
	
	/**
	 * Inverts getCurrentX at the plot start: it returns the tick now drawn at lineStartX for the
	 * current pan and zoom. Example: a 28800 s span, an 862 px plot, scale 2 and moveLen −431 give
	 * startTick + 431 × 28800 / 1724 = startTick + 7200.
	 */
	private long getCurrentTickOfX()
	{
		float lineStartX = CHART_X_MARGIN * mWidth / BASE_WIDTH;
		float lineEndX = mWidth - CHART_MARGINR * mWidth / BASE_WIDTH;
		float timeDiv = endTick - startTick;
		float lenDiv = lineEndX - lineStartX;
		float tmp = (0 - moveLen) * timeDiv;
		long retTime = startTick + (long) (tmp / (scaleRate * lenDiv));
		return retTime;
	}
	
	/**
	 * Maps a tick in seconds to pixel X. The tick's fraction of the span is multiplied by the plot
	 * width, stretched by scaleRate and shifted by moveLen. With width 1080 the plot runs from 154
	 * to 1016, so at scale 1 with no pan, a tick halfway through the span lands at 154 + 431 =
	 * 585.
	 */
	private float getCurrentX(long curTick)
	{
		float ret = 0;
		long divMSec = curTick - startTick;
		long totalMSec = endTick - startTick;
		float lineStartX = CHART_X_MARGIN * mWidth / BASE_WIDTH;
		float lineEndX = mWidth - CHART_MARGINR * mWidth / BASE_WIDTH;
		float divX = (divMSec * (lineEndX - lineStartX) / totalMSec);
		divX *= scaleRate;
		ret = moveLen + lineStartX + divX;
		return ret;
	}
	
	/**
	 * At scale 1 or less, every X counts as visible. When zoomed, only X at or right of the plot
	 * start counts, with no limit on the right.
	 */
	private boolean isInViewRegion(float pointX)
	{
		boolean ret = false;
		if (scaleRate <= 1 || pointX >= (CHART_X_MARGIN * mWidth / BASE_WIDTH) )
		{
			ret = true;
		}
		
		return ret;
	}
	
	//right 0, left 1
	private boolean isMatchViewEdge(int direction)
	{
		// Edge test for panning. For direction 0 it reports whether the last point of the last run
		// is already at or left of the view's right edge; for direction 1, whether the first point
		// of the first run is at or right of the plot start. It needs non-empty first and last
		// runs.
		boolean ret = false;
		float lineStartX = CHART_X_MARGIN * mWidth / BASE_WIDTH;
		float lineEndX = mWidth;
		if (0 == direction)
		{
			int i = dataList.size() - 1;
			int j = dataList.get(i).size() - 1;
			ret = getCurrentX(dataList.get(i).get(j).tick) <= lineEndX;
		}
		else
		{
			ret = getCurrentX(dataList.get(0).get(0).tick) >= lineStartX;
		}
		
		return ret;
	}
	
	/**
	 * Maps a score to pixel Y by finding the two boundaries it lies between and interpolating
	 * within that row. Scores below vauleUnitYs[0] go to endLineY, and scores at or above the last
	 * boundary go to startLineY. Default example: 63 lies between 58 (index 2) and 68, giving
	 * endLineY minus 2 rows minus 5/10 of a row, 2.5 rows above the bottom.
	 */
	private float getCurrentY(int score)
	{
		float ret = 0;
		boolean isF = false;
		int i = 0;
		int idx = 0;
		for(; i < vauleUnitYs.length; i++)
		{
			if (score < vauleUnitYs[i])
			{
				isF = true;
				idx = i - 1;
				break;
			}
		}
		
		if (!isF)
		{
			ret = startLineY;
		}
		else
		{
			if (idx < 0) {
				ret = this.endLineY;
			}
			else
			{
				int div = vauleUnitYs[idx + 1] - vauleUnitYs[idx];
				ret = endLineY - idx * cellHeight - cellHeight * (score - vauleUnitYs[idx]) / div;
			}		
		}		
		return ret;
	}
	
	/**
	 * Formats a tick in seconds as 24-hour HH:mm in the device's default time zone.
	 */
	private String getTime(long tick)
	{
		Date d = new Date(tick * 1000);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		SimpleDateFormat format=new SimpleDateFormat("HH:mm");
		return format.format(gc.getTime());
	}
	
	//----------------------
	private float clickX2 = 0;
	/**
	 * Bubble toggles for the max and min markers, plus the positions and scores drawChart writes.
	 * A position of -1 disables that marker's tap test.
	 */
	private boolean isShowMaxPoint = false;
    private float maxPointX = -1;
    private float maxPointY = -1;
    private int maxPointScore = 0;
    private boolean isShowMinPoint = false;
    private float minPointX = -1;
    private float minPointY = -1;
    private int minPointScore = 0;
    /**
     * Handles one-finger pans and taps first, then two-finger pinch zoom if neither a tap nor a
     * pan took the event. It returns false when the view is disabled and true otherwise, so the
     * view keeps receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	if(!this.isEnabled())
    	{
    		return false;
    	}
    	
    	boolean isFind = false;
    	boolean isShowMaxMin = false;
    	int action = event.getActionMasked();
    	
    	    	
        switch(action){
        	case MotionEvent.ACTION_DOWN:
        		float downX = event.getX();
        		float downY = event.getY();
        		// A fresh touch in the zoomed plot forgets the last drag X, so the next move only
        		// records a starting point.
        		if(1 == event.getPointerCount() && downY >= startLineY && downY<= endLineY && scaleRate > 1)
                {
        			preMovePos = -1;
                }
                
                break;
            case MotionEvent.ACTION_MOVE: 
            	
            	if(1 == event.getPointerCount())
                {
                    float moveY = event.getY();
                    float moveX = event.getX();
                    if(moveY >= startLineY && moveY<= endLineY)
                    {                
	                    if(scaleRate > 1)
	                    {
	                    	isFind = true;
	                    	if (scrollListener != null) {
	    	        			scrollListener.onScroll(false);
	    					}
	                    	// The first move only records its X. Later moves shift moveLen by the
	                    	// change in X, unless the end of the content in that direction is
	                    	// already in view.
	                    	if(preMovePos == -1)
	                    	{
	                    		preMovePos = moveX;
	                    	}
	                    	else
	                    	{
	                    		if (moveX != preMovePos)
	                    		{                    			
	                    			int direction = 0;
	                    			// A move to the left (direction 0) checks the right end; a
	                    			// move to the right (direction 1) checks the left end.
	                    			if (moveX < preMovePos)
	                    			{
	                    				direction = 0;
	                    			}
	                    			else if(moveX > preMovePos)
	                    			{
	                    				direction++;
	                    			}                    			
	                    			if (isMatchViewEdge(direction)) {
										//边界
									}
	                    			else
	                    			{
			                    		moveLen += (moveX - preMovePos);
			                    		float lineStartX = CHART_X_MARGIN * mWidth / BASE_WIDTH;		                    		
			                    		invalidate();
	                    			}
	                    		}
		                    	preMovePos = moveX;
	                    	}
	                    } else {
		                    // When not zoomed, a drag inside the chart is left to the listener
		                    // with onScroll(true).
		                    if (scrollListener != null) {
	    	        			scrollListener.onScroll(true);
	    					}
						}
                    }
                    else
                    {
                    	if (scrollListener != null) {
    	        			scrollListener.onScroll(true);
    					}
                    }
                }
            	break;
            case MotionEvent.ACTION_UP:              	
            	float upY = event.getY();
            	float upX = event.getX();
                if(1 == event.getPointerCount())
                {
                	// Taps are tested in this order, and only the first match acts. Icons use a 70
                	// px box around their centre and the markers a 32 px box. The expand test
                	// checks Y only.
                	if(arrowY != -1 && upY >= arrowY - 70 && upY <= arrowY + 70 )
                	{
                		isExp = !isExp;
                		isFind = true;
                		if (onListener != null) {
                			onListener.expandChanged(isExp);
						}                		
                	}
                	else if(upY >= baseTripY - 70 && upY <= baseTripY + 70 && upX >= baseTripX - 70 && upX <= baseTripX + 70)
                	{
                		if (onExplanationListener != null) {
                			if(this.nightCurBenchmark <= 0)
                			{
                				onExplanationListener.showDayLongExplanation();
                			}
                			else
                			{
                				onExplanationListener.showNightLongExplanation();
                			}
                			
                		}
                		isFind = true;
                	}
                	else if(upY >= avgTripY - 70 && upY <= avgTripY + 70 && upX >= avgTripX - 70 && upX <= avgTripX + 70)
                	{
                		if (onExplanationListener != null) {
                			if(this.nightCurBenchmark <= 0)
                			{
                				onExplanationListener.showCurDayExplanation();
                			}
                			else
                			{
                				onExplanationListener.showCurNightExplanation();
                			}
                		}
                		isFind = true;
                	}
                	else if(maxPointY != -1 && upY >= maxPointY - ALERT_POINT_MARGIN && upY <= maxPointY + ALERT_POINT_MARGIN  && maxPointX != -1 && upX >= maxPointX - ALERT_POINT_MARGIN && upX <= maxPointX + ALERT_POINT_MARGIN)
                	{
                		//显示最大值                		
                		isShowMaxPoint = !isShowMaxPoint;
                		isFind = true;
                		isShowMaxMin = true;
                		invalidate();
                	}
                	else if(minPointY != -1 && upY >= minPointY - ALERT_POINT_MARGIN && upY <= minPointY + ALERT_POINT_MARGIN  && minPointX != -1 && upX >= minPointX - ALERT_POINT_MARGIN && upX <= minPointX + ALERT_POINT_MARGIN)
                	{
                		//显示最小值
                		isShowMinPoint = !isShowMinPoint;
                		isFind = true;
                		isShowMaxMin = true;
                		invalidate();
                	}
                	else if(upY >= hintFastY - 70 && upY <= hintFastY + 70 && upX >= hintFastX - 70 && upX <= hintFastX + 70)
                	{
                		if (onExplanationListener != null) {
                			onExplanationListener.showFastExplanation();
                		}
                		
                		isFind = true;
                	}
                	else if(upY >= hintSlowY - 70 && upY <= hintSlowY + 70 && upX >= hintSlowX - 70 && upX <= hintSlowX + 70)
                	{
                		if (onExplanationListener != null) {
                			onExplanationListener.showSlowExplanation();
                		}
                		
                		isFind = true;
                	}
                	else if(upY >= hintOverY - 70 && upY <= hintOverY + 70 && upX >= hintOverX - 70 && upX <= hintOverX + 70)
                	{
                		if (onExplanationListener != null) {
                			onExplanationListener.showOverExplanation();
                		}
                		
                		isFind = true;
                	}
                	else if(upY >= hintLowY - 70 && upY <= hintLowY + 70 && upX >= hintLowX - 70 && upX <= hintLowX + 70)
                	{
                		if (onExplanationListener != null) {
                			onExplanationListener.showDownExplanation();
                		}
                		
                		isFind = true;
                	}
                	else if(upY >= hintDayY - 70 && upY <= hintDayY + 70 && upX >= hintDayX - 70 && upX <= hintDayX + 70)
                	{
                		if (onExplanationListener != null) {
                			onExplanationListener.showDayExplanation();
                		}
                		
                		isFind = true;
                	}
                	else if(upY >= hintDayLongY - 70 && upY <= hintDayLongY + 70 && upX >= hintDayLongX - 70 && upX <= hintDayLongX + 70)
                	{
                		if (onExplanationListener != null) {
                			onExplanationListener.showDayLongExplanation();
                		}
                		
                		isFind = true;
                	}
                	else if(upY >= startLineY && upY<= endLineY)
                	{
                		if(scaleRate > 1)
	                    {	                    	
	                    	preMovePos = -1;
	                    	isFind = true;
	                    }
                	}
                	
                	//取消显示任何气泡
                	if (!isShowMaxMin)
            		{
            			// Any finger-up that does not hit a marker hides both value bubbles and
            			// redraws.
            			isShowMaxPoint = false;
                		isShowMinPoint = false;
                		isFind = true;
                		invalidate();
            		}
                }
            	
                
                break;
        }
        
        //双指缩放
        if (!isFind && dataList != null && dataList.size() > 0 && 2 == event.getPointerCount())
        {
			// Pinch zoom runs only when nothing above handled the event and both fingers lie
			// vertically within the span from the header bottom to the chart-area bottom.
			float lineYS = this.topAreaHeight;
			float lineYE = this.topAreaHeight + this.chartAreaHeight;
			//分别获取两个点的位置
			float lineYy1 = event.getY(0);
			float lineYy2 = event.getY(1);
			
			if(lineYy1 >= lineYS && lineYy1 <= lineYE && lineYy2 >= lineYS && lineYy2 <= lineYE)
			{
				if (scrollListener != null) {
        			scrollListener.onScroll(false);
				}
        	
	            if((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
	            {
	                int xlen = Math.abs(((int)event.getX(0) - (int)event.getX(1)));
	                
	                int ylen = Math.abs(((int)event.getY(0) - (int)event.getY(1)));
	                
	                // At the start of a pinch, the finger distance, the current scale as the base
	                // and the midpoint X are saved. The drag start is reset so panning does not
	                // jump afterward.
	                scaleLenStart = (Math.sqrt((double)xlen * xlen + (double)ylen * ylen));
	                scaleRateBase = scaleRate;
	                scaleRatePre = scaleRate;
	                preMovePos = -1;
	                
	                if(event.getX(0) < event.getX(1))
	                {
	                	clickX2 = event.getX(0) + xlen/2;
	                }
	                else
	                {
	                	clickX2 = event.getX(1) + xlen/2;
	                }
	            }
	            else if((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
	            {
	                int xlen = Math.abs(((int)event.getX(0) - (int)event.getX(1)));
	                
	                int ylen = Math.abs(((int)event.getY(0) - (int)event.getY(1)));
	                
	                double nLenEnd = (Math.sqrt((double)xlen * xlen + (double)ylen * ylen));
	                
	                // The new scale is the base scale times the change in finger distance; base 2
	                // with the distance growing from 200 to 300 px gives 3.
	                float curRate = (float)(nLenEnd/scaleLenStart);
	                curRate = (scaleRateBase * curRate);
	                
	                //以双指中点为参考点缩放
	                float lineStartX = CHART_X_MARGIN * mWidth / BASE_WIDTH;
	        		float lineEndX = mWidth - CHART_MARGINR * mWidth / BASE_WIDTH;
	                
	                // preDiv is the unscaled distance from the plot start to the content under the
	                // midpoint. After rescaling, moveLen is chosen so that content stays under the
	                // midpoint. Example: plot start 154, midpoint 585, no pan at scale 1 gives
	                // preDiv 431. At scale 2, moveLen = 585 − 862 − 154 = −431, and getCurrentX
	                // returns 585 again.
	                if (curRate > scaleRatePre)
	                {
	                	//增大     
	                	float preDiv = (clickX2 - lineStartX  - moveLen) / scaleRate;
		                
		                // Zoom is capped at 6. The move that hits the cap sets scaleRate but
		                // leaves moveLen unchanged and does not redraw.
		                if(curRate > 6)								                	
		                {
		                    scaleRate = 6;
		                    curRate = 6;	
		                }
		                else
		                {
		                    scaleRate = curRate;
		                    
		                    moveLen = clickX2 - scaleRate * preDiv - lineStartX;	
		                    invalidate();
		                }
	                }
	                else
	                {
	                	//缩小   
	                	if (curRate > 1)
	                	{
	                		// When zooming out with the right end in view, the content is aligned
	                		// so its right end (plot start + moveLen + plot width × scale) lands
	                		// on the view's right edge.
	                		if (isMatchViewEdge(0)) {
								scaleRate = curRate;
								//向右对齐
								if (scaleRate > 1)
								{
									moveLen = mWidth - (lineEndX - lineStartX) * scaleRate  - lineStartX;
								}
							}
	                		else
	                		{
	                			float preDiv = (clickX2 - lineStartX  - moveLen) / scaleRate;
			                	scaleRate = curRate;
			                	moveLen = clickX2 - scaleRate * preDiv - lineStartX;
	                		}	                    
		                    if (curRate <= 1)
		                    {
		                    	moveLen = 0;
			                	scaleRate = 1;
		                    }
		                    invalidate();
	                	}
	                	else
	                	{
	                		// Zooming out to 1 or below returns to the unzoomed, unpanned layout.
	                		moveLen = 0;
	                    	scaleRate = 1;	 
	                    	invalidate();
	                	}
	                }

	                // Remembered so the next move can tell whether the pinch is growing or
	                // shrinking.
	                scaleRatePre = curRate;
	            }
			}
			else
			{
				if (scrollListener != null) {
        			scrollListener.onScroll(true);
				}
			}
        }
        return true;
    }
    
    private double 	scaleLenStart = 0;
    /**
     * Zoom factor: 1 when unzoomed and at most 6 after a pinch. The X mappings multiply the plot
     * width by it.
     */
    private float scaleRate = 1;
    private float scaleRateBase = 0;
    private float scaleRatePre = 0;
    
    /**
     * X of the last one-finger move, or -1 when no drag is in progress.
     */
    private float preMovePos = -1;
    /**
     * Horizontal pan offset in pixels, added to every mapped X. It is 0 when unzoomed and negative
     * once later content has been pulled into view.
     */
    private float moveLen = 0;
    
	//==========================================================
	public void setDataList(List<List<LineDataInfo>> dataList) {
		// Setters only store values and do not redraw, so callers must invalidate after changing
		// data. The list itself is kept, so later edits to it appear on the next draw.
		this.dataList = dataList;
	}

	public void setVauleUnitYs(int[] vauleUnitYs) {
		// Values must be ascending. Set them together with setTitleYs, because a non-empty titleYs
		// stops onDraw from filling in the defaults.
		this.vauleUnitYs = vauleUnitYs;
	}
	
	public void setTitleYs(List<String> titleYs) {
		this.titleYs = titleYs;
	}
	
	public void setAvgHeartCoutn(int avgHeartCoutn) {
		this.avgHeartCoutn = avgHeartCoutn;
	}
	
	public void setBaseHeartCount(int baseHeartCount) {
		this.baseHeartCount = baseHeartCount;
	}
	
	public void setMinWarnV(int minWarnV) {
		this.minWarnV = minWarnV;
	}
	
	public void setMinNormalV(int minNormalV) {
		this.minNormalV = minNormalV;
	}

	public void setMaxWarnV(int maxWarnV) {
		this.maxWarnV = maxWarnV;
	}
	
	public void setMaxNormalV(int maxNormalV) {
		this.maxNormalV = maxNormalV;
	}
	
	public void setStartTick(long startTick) {
		this.startTick = startTick;
	}

	public void setEndTick(long endTick) {
		this.endTick = endTick;
	}
	
	public void setFastCount(int fastCount) {
		this.fastCount = fastCount;
	}
	
	public void setSlowCount(int slowCount) {
		this.slowCount = slowCount;
	}
	
	public void setMaxPauseT(int maxPauseT) {
		this.maxPauseT = maxPauseT;
	}
	
	public void setMinPauseT(int minPauseT) {
		this.minPauseT = minPauseT;
	}

	public void setSdnn(int sdnn) {
		this.sdnn = sdnn;
	}
	
	public void setSdnni(int sdnni) {
		this.sdnni = sdnni;
	}
	
	public void setSdann(int sdann) {
		this.sdann = sdann;
	}
	
	public void setRmssd(int rmssd) {
		this.rmssd = rmssd;
	}
	
	public void setPnn50(int pnn50) {
		this.pnn50 = pnn50;
	}
	
	public void setExp(boolean isExp) {
		
		// Takes effect on the next draw. Unlike a tap, it does not notify the ExpandListener.
		this.isExp = isExp;
	}
	
	public void setRemark(String r) {
		this.remark = r;
	}
	
	/**
	 * Default axis of seven rows with boundaries 0, 48, 58, 68, 78, 88, 98 and 300, and open-ended
	 * labels at both ends. The labels are read from the end of the list to place them top to
	 * bottom.
	 */
	private void initDefaultTitleYs()
	{
		titleYs = new ArrayList<String>();
		
		titleYs.add("-");
		titleYs.add("48");
		titleYs.add("58");
		titleYs.add("68");
		titleYs.add("78");	
		titleYs.add("88");
		titleYs.add("98");
		titleYs.add("+");
		
		vauleUnitYs = new int[8];
		vauleUnitYs[0] = 0;
		vauleUnitYs[1] = 48;
		vauleUnitYs[2] = 58;
		vauleUnitYs[3] = 68;
		vauleUnitYs[4] = 78;	
		vauleUnitYs[5] = 88;
		vauleUnitYs[6] = 98;
		vauleUnitYs[7] = 300;
	}
	
	public void setDayCurBenchmark(int dayCurBenchmark) {
		this.dayCurBenchmark = dayCurBenchmark;
	}
	
	public void setDayBenchmark(int dayBenchmark) {
		this.dayBenchmark = dayBenchmark;
	}
	public void setDayLongterm(int dayLongterm) {
		this.dayLongterm = dayLongterm;
	}
	public void setNightCurBenchmark(int nightCurBenchmark) {
		// A positive value switches the header texts, values and icon callbacks to their night
		// variants.
		this.nightCurBenchmark  = nightCurBenchmark;
	}

	public void setNightLongterm(int nightLongterm) {
		this.nightLongterm  = nightLongterm;
	}
	
	
}
