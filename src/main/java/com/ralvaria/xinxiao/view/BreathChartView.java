/*
 * Paints a one-night breathing-rate report as a custom Android view: a header with two rates, a
 * zoomable and pannable line chart of rate against time with a shaded normal band, a time axis
 * with a pause-count button, three boxes of counts, and pop-up bubbles. Callers fill it through
 * the setters, then onDraw lays out every region from the view size, scaled against a 1080×1993
 * reference layout, and paints in a fixed order. While drawing it stores the positions of icons,
 * markers and the button in fields, which onTouchEvent later hit-tests to toggle bubbles, fire
 * ExplanationListener callbacks, pan with one finger or zoom with two. Zoom and pan live in
 * scaleRate and moveLen, which every tick-to-x conversion applies.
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
import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.comm.OnScrollListener;
import com.ralvaria.xinxiao.util.LocalShareInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class BreathChartView extends View{
	/**
	 * Reference layout size in pixels. Nearly every length below is a reference value scaled by
	 * mWidth/BASE_WIDTH or mHeight/NORMAL_BASE_HEIGHT, so on a 540-px-wide view the 80-px
	 * TEXT_MARGIN comes out at 40 px.
	 */
	private static final float BASE_WIDTH=1080f;
	private static final float NORMAL_BASE_HEIGHT=1993f;
	/**
	 * The head band takes 344 of the 1993 reference rows. The chart header row (132) and the chart
	 * itself (440) follow it, so the chart bottom sits at 344+132+440 = 916, the row
	 * drawChartTailBar starts from.
	 */
	private static final float HEAD_HEIGHT=344f;
	private static final float CHART_VIEW_HEIGHT=440f;
	private static final float MARGIN_H1=54f;
	private static final float MARGIN_H2=49f;
	private static final float FONT_SIZE_H1=40f;
	private static final float FONT_SIZE_UNIT=32f;
	private static final float FONT_SIZE_H2=188f;
	private static final float MIN_FONT_SIZE_H1=25f;
	private static final float MIN_FONT_SIZE_UNIT=20f;
	private static final float TEXT_MARGIN=80f;
	private static final float RIGHT_TEXT_MARGIN=100f;
	private static final float TRIP_MARGIN_H1=42f;
	private static final float TRIP_MARGIN_H2=14f;
	private static final float TRIP_FONT_SIZE_MAX=38f;
	/**
	 * Half-size, in raw unscaled pixels, of the square tap zone around each info icon in
	 * onTouchEvent.
	 */
	private static final float INTRO_MARGIN=70f;
	
	private static final float CHART_Y_TXT_POS=122f;
	private static final float CHART_X_MARGIN=152f;
	private static final float CHART_MARGINR=62f;
	private static final float CHART_HEAR_MARGIN=66f;
	private static final float CHART_HEAR_H=132f;
	private static final float CHART_MT_H1=20f;
	private static final float CHART_MT_H2=42f;
	private static final float CHART_TAIL_TEXT_H=126f;
	private static final float CHART_TEXT_BIT_DIV=46f;
	private static final float CHART_BTN_H=146f;
	private static final float CHART_BTN_LAYOUT_H=251f;
	private static final float CHART_BTN_TSIZE=46f;
	private static final float BTN_FONT_ALLSIZE = 140f;
	private static final float HEAD_FONT_ALLSIZE = 228f;
	
	private static final float BTN_BASE_HEIGTH = 258f;
	private static final float BTN_MARGIN = 58f;
	private static final float BTN_MARGIN_H1 = 46f;
	private static final float BTN_MARGIN_H2 = 58f;
	private static final float BTN_DIV = 98f;

	/**
	 * Half-size, in raw pixels, of the tap square around the max/min markers and the abnormal
	 * points.
	 */
	private static final float ALERT_POINT_MARGIN = 32f;
	
	private float topAreaHeight;
	private float middleAreaHeight;
	private float tailAreaHeight;
	private int mWidth;
	private int mHeight;
	/**
	 * Raw pixel gap that lifts the selected-point line and its bubble above the chart top in
	 * drawTrip.
	 */
	private static final float CHART_BIT_TEXT_DIV=16f;
	/**
	 * Reference height of the head plus the middle area. The remaining 700 rows form the tail area
	 * with the three boxes, and a pinch only counts when both fingers lie above this row.
	 */
	private static final float TOP_MIDDLE_HEIGHT=1293f;
	private Bitmap mBitmap,mMaxBitmap,mMinBitmap,alertMinBit,alertMaxBit;
	private Bitmap mWhitePointBit,mDialogBit;
	private Paint linePaint = new Paint(),normalPaint = new Paint();
	private Paint pausePaint = new Paint(),dotLinePaint=new Paint();
	private Paint endLinePaint = new Paint(),textPaint = new Paint();
	private Paint bgPaint = new Paint(),bitmapPaint=new Paint();
	/**
	 * Colors given without an alpha byte (bgColor, dotColor, textColor, endLineColor) only show
	 * because every setColor is followed by setAlpha before drawing; setColor alone would leave
	 * them fully transparent.
	 */
	private int bgColor=0x34295b,bgAlpha = (int) (0.3*255),alpha_f = 0xff,alpha_60=153,alpha_20=51;
	private int lineColor = 0xFFFFFFFF,lineAlpha=255,normalColor=-10370305,normalAlpha = 0;
	private int alpha_30=76, dotAlpha = 0x7f;
	private int pauseColor=0xffff0000,pauseAlpha = 255,dotColor=0xffffff;
	private int endLineColor =0xE9EEF1,endLineAlpha = 153;
	private int tripColor =0xFF272F53;
	private int textColor =0xffffff;
	/**
	 * Grid cell size, set by drawChartBG on each frame. cellWidth already includes the zoom
	 * factor, and cellHeight is shared with getCurrentY.
	 */
	private float cellWidth,cellHeight;
	/**
	 * Top and bottom y of the plot. drawChartBG saves them; drawTrip reads them, and so does
	 * onTouchEvent to decide whether a finger is on the chart.
	 */
	private float startLineY=0f,endLineY=0f;
	/**
	 * Flags that choose which explanation bubble the head bar paints. At most one bubble is
	 * painted, taken in the order of the if chain.
	 */
	private boolean isShowTrip = false,isShowAvgTrip =false;
	private boolean isHintFast=false,isHintSlow=false,isHintOver=false,isHintLow=false;
	/**
	 * Centres of the info icons in the boxes, written while drawing and hit-tested on tap. hintLow
	 * starts at -1, which onTouchEvent treats as no icon.
	 */
	private float hintFastY,hintFastX,hintSlowY,hintSlowX,hintOverY,hintOverX,hintLowY=-1,hintLowX=-1;
	
	/**
	 * scaleRate is the horizontal zoom: 1 shows the whole night, and the pinch code caps it at 6.
	 * scaleRateBase and scaleRatePre hold the rate at pinch start and at the previous pinch move;
	 * scaleLenStart holds the finger distance at pinch start.
	 */
	private float scaleRate = 1f,scaleRateBase=0,scaleRatePre=0;
	private double scaleLenStart=0;
	/**
	 * moveLen is the pan offset in pixels added to every x from getCurrentX; it is 0 when unzoomed
	 * and negative once the view has been pushed left. preMovePos is the last drag x, and -1 means
	 * no drag is in progress.
	 */
	private float moveLen = 0,preMovePos = -1;
	/**
	 * Abnormal point currently chosen by a tap. drawTrip draws a guide line and a bubble for it;
	 * null means none is chosen.
	 */
	private LineDataInfo showPoint=null;
	/**
	 * x midpoint between the two fingers at pinch start; the zoom keeps the data under this point
	 * still.
	 */
	private float clickX2=0;
	/**
	 * Start and end of the night in seconds since the epoch. Every x position and the hour count
	 * are based on this span.
	 */
	private long startTick = 0,endTick = 0;
	private int avgBreathScore =18;
	private int baseBreathScore =18;
	/**
	 * Chart data as separate segments. Points within one segment are joined by lines, but segments
	 * are not joined to each other. Each point's tick is in seconds and its score is the rate.
	 */
	private List<List<LineDataInfo>> dataList =null;
	/**
	 * Pause events. The tick locates the chart point in the same minute, and the score is shown as
	 * the pause length in seconds.
	 */
	private List<LineDataInfo> abnDataList =null;
	private int fastCount=0,slowCount=0,maxPauseT=12,minPauseT=10,pauseCount=0;
	/**
	 * Labels for the horizontal grid lines, listed bottom to top. vauleUnitYs[k] is the value
	 * standing at the k-th line from the bottom, so the two need the same length.
	 */
	private List<String> titleYs =null;
	private int[] vauleUnitYs;
	private int minNormalV=16,maxNormalV=20;
	private String remark =null,comment=null;
	/**
	 * Screen positions of the highest and lowest points. drawChart sets them and drawTrip and the
	 * tap test reuse them; they stay -1 until a chart with data has been drawn.
	 */
	private float maxPointX = -1,maxPointY = -1,minPointX = -1,minPointY=-1;
	private boolean isShowMaxPointTrip = false,isShowMinPointTrip = false;
	private int maxPointScore=0,minPointScore=0;
	
	/**
	 * Vertical extent of the pause-count button, recorded in drawChartTailBar. curBtnIndex is the
	 * abnormal point last stepped to by that button, and -1 before the first tap.
	 */
	private float btnStartY = -1,btnEndY =-1;
	private int curBtnIndex=-1;
	
	/**
	 * Centres of the two header info icons, written by drawHeadBar and used for tap tests and
	 * bubble placement.
	 */
	private float baseTripX,baseTripY,avgTripX,avgTripY;

	private OnScrollListener  scrollListener = null;
	private ExplanationListener onExplanationListener=null;
	

	private Context context;
	
	/**
	 * Callbacks for taps on the six info icons. onTouchEvent calls at most one per event and skips
	 * them when no listener is set.
	 */
	public interface ExplanationListener{
		public void showBaseExplanation();
		public void showAvgExplanation();
		public void showFastExplanation();
		public void showSlowExplanation();
		public void showOverExplanation();
		public void showDownExplanation();
	}
	/**
	 * Replaces any earlier listener. It is told false while the view consumes a one-finger drag or
	 * a pinch in the chart, and true for moves outside it.
	 */
	public void AddScrollListener(OnScrollListener  _scrollListener) {
		this.scrollListener = _scrollListener;
	}
	public void addExplanationListener(ExplanationListener monExplanationListener){
		this.onExplanationListener=monExplanationListener;
	}
	public BreathChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}

	public BreathChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context =context;
		init();
	}

	public BreathChartView(Context context) {
		super(context);
		this.context =context;
		init();
	}

	/**
	 * Sets up the shared paints and decodes the marker and bubble bitmaps once. These bitmaps are
	 * drawn at their decoded size, while the warning icon and the header bubble frame are decoded
	 * inside the draw methods.
	 */
	private void init() {
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Style.FILL);
		linePaint.setColor(lineColor);
		linePaint.setAlpha(lineAlpha);

		normalPaint.setAntiAlias(true);
		normalPaint.setStyle(Style.FILL);
		normalPaint.setColor(normalColor);
		normalPaint.setAlpha(normalAlpha);
		
		pausePaint.setAntiAlias(true);
		pausePaint.setStyle(Style.FILL);
		pausePaint.setColor(pauseColor);
		pausePaint.setAlpha(pauseAlpha);
		
		dotLinePaint.setAntiAlias(true);
		dotLinePaint.setStyle(Style.FILL);
		dotLinePaint.setColor(dotColor);
		dotLinePaint.setAlpha(dotAlpha);

		textPaint.setAntiAlias(true);
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(textColor);
		
		endLinePaint.setAntiAlias(true);
		endLinePaint.setStyle(Style.FILL);
		endLinePaint.setColor(endLineColor);
		endLinePaint.setAlpha(endLineAlpha);
		
		bgPaint.setAntiAlias(true);
		bgPaint.setStyle(Style.FILL);
		bgPaint.setColor(bgColor);
		bgPaint.setAlpha(bgAlpha);
		
		mMaxBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.chart_point1);
		mMinBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.chart_point1);
		mBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.chart_point2);
		mWhitePointBit = BitmapFactory.decodeResource(getResources(),R.drawable.point_white);
		mDialogBit = BitmapFactory.decodeResource(getResources(),R.drawable.frame_bomb2);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setStyle(Style.FILL);
		bitmapPaint.setAlpha(alpha_f);
		
		alertMaxBit = BitmapFactory.decodeResource(getResources(),R.drawable.frame2);
		alertMinBit = BitmapFactory.decodeResource(getResources(),R.drawable.frame1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Caches the current size, which every layout formula reads; both values are 0 before the
		// first layout.
		mWidth=getWidth();
		mHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The region heights are computed first because every draw step reads them. With mHeight
		// 1993 they come to 344, 949 and 700.
		setTopAreaHeight();
		
		setMiddleAreaHeight();
		
		setTailAreaHeight();
		
		RectF rect = new RectF();
		rect.left =0;
		rect.top= 0;
		rect.right=mWidth;
		rect.bottom=topAreaHeight;
		canvas.drawRect(rect, bgPaint);
				
		// The default axis also fills vauleUnitYs, replacing any array given earlier. titleYs must
		// be filled before drawChartBG divides by its size minus one.
		if (titleYs == null || titleYs.size() <= 0) { 
			initDefaultTitleYs();
		}
		
		
		// The order matters. drawChartBG sets cellHeight, cellWidth and the plot lines that
		// drawChart and getCurrentY use; drawChart records the max/min positions for drawTrip; and
		// drawTrip comes last so its bubbles cover everything else.
		drawHeadBar(canvas);
		drawChartBG(canvas);
		drawChart(canvas);
		drawChartTailBar(canvas);
		drawButtonBar(canvas);
		drawTrip(canvas);
	}
	/**
	 * Paints the two rate headings with their values and info icons and, when a header flag is
	 * set, one hint bubble. Font sizes scale with the head height: at the reference 344 px the
	 * title is 40, the number 228-40 = 188 and its unit 32. A title below 25 is raised to 25, and
	 * on screens with a density under 2 the title then shrinks by density/2.
	 */
	private void drawHeadBar(Canvas canvas) {
		float barH = topAreaHeight;
		float tempDouble = HEAD_FONT_ALLSIZE*barH/HEAD_HEIGHT;
		float t1H = FONT_SIZE_H1*barH/HEAD_HEIGHT;
		if(t1H<MIN_FONT_SIZE_H1) t1H = MIN_FONT_SIZE_H1;
		float density = context.getResources().getDisplayMetrics().density;
		if(density<2)
			t1H *=(density/2);
		float t2H = tempDouble-t1H;
		float t2H_l = FONT_SIZE_UNIT*t2H/FONT_SIZE_H2;
		if(t2H_l<MIN_FONT_SIZE_UNIT) t2H_l =MIN_FONT_SIZE_UNIT;
		float startY_t1 = MARGIN_H1*barH/HEAD_HEIGHT;

		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(t1H);
		FontMetrics fontMetrics = textPaint.getFontMetrics();
		float startX =TEXT_MARGIN*mWidth/BASE_WIDTH;
		String title ="当次睡眠基准呼吸频率";
		float titlW = textPaint.measureText(title);
		// Offset from the top of a t1H-tall box to the baseline that centres the glyphs
		// vertically. Ascent is negative, so (descent-ascent) is the full glyph height. The same
		// formula recurs for every text line in this view.
		float textH1 = t1H/2f-fontMetrics.descent+(fontMetrics.descent-fontMetrics.ascent)/2f;
		canvas.drawText(title, startX, startY_t1+textH1, textPaint);
		Bitmap bitMap = BitmapFactory.decodeResource(this.getResources(),R.drawable.ico_warning);
		bitMap = Bitmap.createScaledBitmap(bitMap, (int)t1H, (int)t1H,true);
		Paint bitPaint =new Paint();
		bitPaint.setAntiAlias(true);
		bitPaint.setStyle(Style.FILL);
		bitPaint.setAlpha(alpha_f);

		canvas.drawBitmap(bitMap, startX+titlW+10, startY_t1, bitPaint);

		// The icon centre becomes the tap target for the current-night explanation.
		avgTripY =startY_t1+t1H/2f;
		avgTripX =startX+titlW+10+t1H/2f;

		title ="长期睡眠基准呼吸频率";
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(t1H);
		float baseTitleW = textPaint.measureText(title);
		// The right title ends RIGHT_TEXT_MARGIN in from the right edge of the view.
		float startRightX = mWidth-RIGHT_TEXT_MARGIN*mWidth/BASE_WIDTH-textPaint.measureText(title);
		canvas.drawText(title, startRightX, startY_t1+textH1, textPaint);
		canvas.drawBitmap(bitMap, startRightX+baseTitleW+10, startY_t1, bitPaint);

		baseTripY =startY_t1+t1H/2f;
		baseTripX =startRightX+baseTitleW+10+t1H/2f;

		float startY_t2 = startY_t1+t1H+MARGIN_H2*barH/HEAD_HEIGHT;
		Paint t2Paint = new Paint();
		t2Paint.setAntiAlias(true);
		t2Paint.setStyle(Style.FILL);
		t2Paint.setColor(textColor);
		t2Paint.setAlpha(alpha_f);
		t2Paint.setTextSize(t2H);
		FontMetrics fontMetrics1 = t2Paint.getFontMetrics();
		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha_60);
		textPaint.setTextSize(t2H_l);
		// Values from 1 to 9 get a leading zero, so 7 shows as 07. Zero, negative and two-digit
		// values print as they are.
		if(avgBreathScore>0&&avgBreathScore<10)
		{
			title ="0"+avgBreathScore;
		}
		else
		{
			title=String.valueOf(avgBreathScore);
		}
		float textW2_avgbreath=t2Paint.measureText(title);
		float textH2=t2H/2f-fontMetrics1.descent+(fontMetrics1.descent-fontMetrics1.ascent)/2f;
		canvas.drawText(title, startX,  startY_t2+textH2, t2Paint);
		title ="次/分钟";
		textPaint.measureText(title);
		canvas.drawText(title, startX+textW2_avgbreath+2, startY_t2+textH2, textPaint);
		String rightTitle1;
		if(baseBreathScore>0&&baseBreathScore<10)
		{
			rightTitle1 ="0"+baseBreathScore;
		}
		else
		{
			rightTitle1=String.valueOf(baseBreathScore);
		}
		float textW_Right1 = t2Paint.measureText(rightTitle1);
		canvas.drawText(rightTitle1, startRightX,  startY_t2+textH2, t2Paint);
		title ="次/分钟";
		textPaint.setAlpha(alpha_60);
		textPaint.setTextSize(t2H_l);
		canvas.drawText(title, startRightX+textW_Right1+2, startY_t2+textH2, textPaint);
		
		float tripStartX = -1;
		String tripTitle =null;
		Bitmap mDialogB = BitmapFactory.decodeResource(this.getResources(),R.drawable.frame_bomb1);
		// isShowTrip wins over isShowAvgTrip. The first bubble sits near the right edge, the
		// second is centred on the average icon, and a null hint skips the bubble.
		if(isShowTrip){
			tripTitle=LocalShareInfo.getHintInfo(context,"benchbreathe");
			tripStartX = mWidth-160f*mWidth/BASE_WIDTH-mDialogB.getWidth();
		}else if(isShowAvgTrip){
			tripTitle=LocalShareInfo.getHintInfo(context,"averagebreathe");
			tripStartX = avgTripX-mDialogB.getWidth()/2;
		}
		if(tripTitle!=null)
		{
			float tripStartY = startY_t1+t1H+MARGIN_H2*barH/HEAD_HEIGHT/3;
			canvas.drawBitmap(mDialogB, tripStartX, tripStartY, bitPaint);
			float tripDialogW =mDialogB.getWidth();
			float tripTextY = tripStartY+TRIP_MARGIN_H1*barH/HEAD_HEIGHT;
			float tripLineH  = TRIP_MARGIN_H2*barH/HEAD_HEIGHT;
			
			int charNum = tripTitle.length();
			
			// split the hint into three lines of equal length
			int lineCharNum =charNum/3;
			// The first two lines take ceil(n/3) characters each and the third takes the rest: 10
			// characters split 4, 4 and 2, while 9 split 3 each. The hint needs at least two
			// characters, because with one character substring(1,2) runs past its end.
			if(charNum%3!=0) lineCharNum+=1;
			title = tripTitle.substring(0,lineCharNum);
			// getTitleSize changes textPaint's size as a side effect. The first line may reach
			// size 38 and the others 25; the smallest of the three results is kept so all lines
			// share one size.
			float tripSize = getTitleSize(1,title,tripDialogW-16,TRIP_FONT_SIZE_MAX);
			String tmpstr1 = tripTitle.substring(lineCharNum,lineCharNum*2);
			float tmpSize = getTitleSize(1,tmpstr1,tripDialogW-6,MIN_FONT_SIZE_H1);
			if(tmpSize<tripSize){
				tripSize =tmpSize;
			}
			
			String tmpstr2 = tripTitle.substring(lineCharNum*2);
			tmpSize = getTitleSize(1,tmpstr2,tripDialogW-6,MIN_FONT_SIZE_H1);
			if(tmpSize<tripSize){
				tripSize = tmpSize;
			}
			// Each line may use at most a third of the bubble height left after the top margin and
			// three line gaps.
			float  oneTripH = (mDialogB.getHeight()-(3*tripLineH+TRIP_MARGIN_H1*barH/HEAD_HEIGHT))/3f;
			if(tripSize>oneTripH){
				tripSize = oneTripH;	
			}
			
			Paint tripPaint =new Paint();
			tripPaint.setAntiAlias(true);
			tripPaint.setStyle(Style.FILL);
			tripPaint.setColor(tripColor);
			tripPaint.setAlpha(alpha_f);
			tripPaint.setTextSize(tripSize);
			FontMetrics fontMetrics2 = tripPaint.getFontMetrics();
			float tripTextW = tripPaint.measureText(title);
			float tmptextW = tripPaint.measureText(tmpstr1);
			if(tmptextW>tripTextW) 
				tripTextW = tmptextW;
			tmptextW = tripPaint.measureText(tmpstr2);
			if(tmptextW>tripTextW) 
				tripTextW = tmptextW;
			float textH4 =tripSize/2f-fontMetrics2.descent+(fontMetrics2.descent-fontMetrics2.ascent)/2f;
			// All three lines start at the x that centres the widest one, so they form a
			// left-aligned block centred in the bubble.
			canvas.drawText(title, tripStartX+(tripDialogW-tripTextW)/2f, tripTextY+textH4, tripPaint);
			
			title = tripTitle.substring(lineCharNum,lineCharNum*2);
			tripTextY =tripTextY+tripSize+tripLineH;
			canvas.drawText(title, tripStartX+(tripDialogW-tripTextW)/2f, tripTextY+textH4, tripPaint);
			
			title = tripTitle.substring(lineCharNum*2);
			tripTextY = tripTextY+tripSize+tripLineH;
			canvas.drawText(title, tripStartX+(tripDialogW-tripTextW)/2f,  tripTextY+textH4, tripPaint);
		}
	}
	/**
	 * Paints the chart heading, the horizontal and vertical grid, the y labels and the normal
	 * band, and stores startLineY, endLineY, cellHeight and cellWidth for the later steps. With
	 * the default 9 labels and mHeight 1993 the chart is 440 px high, giving 8 rows of 55 px.
	 */
	private void drawChartBG(Canvas canvas) {
		float startX = TEXT_MARGIN*mWidth/BASE_WIDTH;
		float startY = topAreaHeight;
		float titleDivH = CHART_HEAR_H*mHeight/NORMAL_BASE_HEIGHT;
		float textSize = FONT_SIZE_UNIT*titleDivH/CHART_HEAR_H;
		startY+=CHART_HEAR_MARGIN*titleDivH/CHART_HEAR_H;
		textPaint.setTextSize(textSize);
		textPaint.setAlpha(alpha_f);
		FontMetrics fontMetrics = textPaint.getFontMetrics();
		String title = "呼吸";
		float textH = textSize/2f-fontMetrics.descent+(fontMetrics.descent-fontMetrics.ascent)/2f;
		float textW = textPaint.measureText(title);
		canvas.drawText(title, startX, startY+textH, textPaint);

		textPaint.setAlpha(alpha_60);
		title = "(次/分钟)";
		canvas.drawText(title, startX+textW+5, startY+textH, textPaint);

		float titleMaxHeigh = CHART_VIEW_HEIGHT*mHeight/NORMAL_BASE_HEIGHT;
		float lineStartY = topAreaHeight+titleDivH;
		float maxY = lineStartY+CHART_VIEW_HEIGHT*mHeight/NORMAL_BASE_HEIGHT;
		startLineY = lineStartY;
		endLineY = maxY;
		cellHeight = titleMaxHeigh/(titleYs.size()-1);
		// One vertical column per started hour. cellWidth spreads the columns over the width
		// between the margins and is then multiplied by the zoom, so at scaleRate 2 only half of
		// the columns fit.
		int cellCount = getHourDiv();
		float quwid = mWidth-(CHART_MARGINR+CHART_X_MARGIN)*mWidth/BASE_WIDTH;
		cellWidth = quwid/cellCount;
		cellWidth = cellWidth*scaleRate;

		// Dash pattern of 2 px on and 2 px off, starting 1 px into the pattern.
		PathEffect  mPathEffect = new DashPathEffect(new float[]{2,2,2,2}, 1);
		dotLinePaint.setStyle(Paint.Style.STROKE);
		dotLinePaint.setStrokeWidth(2);
		dotLinePaint.setColor(dotColor);
		dotLinePaint.setAlpha(dotAlpha);
		endLinePaint.setColor(endLineColor);
		endLinePaint.setStrokeWidth(2);
		endLinePaint.setAlpha(alpha_60);
		// The label size is 60% of a row, but never above 28 px.
		float textSizeY = cellHeight*0.6f;
		if(textSizeY>28f)textSizeY=28f;
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(textSizeY);
		FontMetrics textfontMetrics = textPaint.getFontMetrics();
		textH = textSizeY/2f-textfontMetrics.descent+(textfontMetrics.descent-textfontMetrics.ascent)/2f;
		float textX = CHART_Y_TXT_POS*mWidth/BASE_WIDTH;
		for(int i=0;i<titleYs.size();i++){
			float curH = lineStartY+i*cellHeight;
			Path path = new Path();
			path.moveTo(0, curH);
			path.lineTo(mWidth, curH);
			// Every line except the bottom one is dashed; the bottom line is solid and forms the
			// axis.
			if(i+1<titleYs.size()){
				dotLinePaint.setPathEffect(mPathEffect);
				canvas.drawPath(path, dotLinePaint);
			}else{
				canvas.drawLine(0, curH, mWidth, curH, endLinePaint);
			}

			// Labels are stored bottom-up, so row i from the top shows the entry i places from the
			// end.
			String title1 = titleYs.get(titleYs.size()-i-1);
			textW = textPaint.measureText(title1);
			canvas.drawText(title1, textX-textW, curH-textSizeY/2f+textH, textPaint);
		}
		float lineStartX = CHART_X_MARGIN*mWidth/BASE_WIDTH;
		// cellCount+1 lines bound cellCount columns. They start at the left margin and do not
		// shift with moveLen.
		for(int i=0;i<=cellCount;i++){
			float curX = lineStartX+i*cellWidth;
			Path path = new Path();
			path.moveTo(curX, lineStartY);
			path.lineTo(curX, maxY);
			dotLinePaint.setPathEffect(mPathEffect);
			canvas.drawPath(path, dotLinePaint);
		}

		// normalAlpha is 0, so the band between the normal limits is painted transparent. It shows
		// only as the gap between the two 30% rectangles drawn above and below it.
		float normalY1 = getCurrentY(minNormalV);
		float normalY2 = getCurrentY(maxNormalV);
		normalPaint.setColor(normalColor);
		normalPaint.setAlpha(normalAlpha);
		RectF rect = new RectF();
		rect.left =lineStartX;
		rect.top =normalY2;

		// When zoomed, the shading runs to the right edge of the view; otherwise it stops at the
		// right margin.
		if(scaleRate>1){
		   rect.right=mWidth;
		}
		else{
		   rect.right =lineStartX+quwid;
		}

		rect.bottom = normalY1;
		canvas.drawRect(rect, normalPaint);

		normalPaint.setAlpha(alpha_30);
		if(normalY2>lineStartY){
			RectF rect1 = new RectF();
			rect1.left =lineStartX;
			rect1.top =lineStartY;
			if(scaleRate>1){
			   rect1.right=mWidth;
			}
			else{
			   rect1.right =lineStartX+quwid;
			}
			rect1.bottom = normalY2;
			canvas.drawRect(rect1, normalPaint);
		}
		
		float chartEndLineY = lineStartY+(titleYs.size()-1)*cellHeight;
		if(normalY1<chartEndLineY){
			RectF rect2 = new RectF();
			rect2.left =lineStartX;
			rect2.top =normalY1;
			if(scaleRate>1){
			   rect2.right=mWidth;
			}
			else{
			   rect2.right =lineStartX+quwid;
			}
			rect2.bottom = chartEndLineY;
			canvas.drawRect(rect2, normalPaint);
		}
	}
	/**
	 * Plots every point, marks the abnormal points and the highest and lowest points, and saves
	 * their positions for drawTrip and touch. With no data it returns early, which leaves any
	 * earlier max/min positions in place.
	 */
	private void drawChart(Canvas canvas) {
		if(dataList==null||dataList.size()<=0) return;
		float titleDivH = (CHART_HEAR_H)*mHeight/NORMAL_BASE_HEIGHT;
		float startY = topAreaHeight+titleDivH;
		float endY = startY+CHART_VIEW_HEIGHT*mHeight/NORMAL_BASE_HEIGHT;

		float plotH = endY - startY;
		float startXOfY = CHART_X_MARGIN*mWidth/BASE_WIDTH;
		float endXOfY = mWidth-(CHART_MARGINR)*mWidth/BASE_WIDTH;
		float plotW = endXOfY - startXOfY;
		long tmpMaxPointTick = 0,tmpMinPointTick=0;
		int tmpMaxPointScore = 0,tmpMinPointScore=9999999;
		float preX =-1,preY=-1;
		float curX =-1,curY=-1;
		// When points are more than 4 px apart, the lines are dimmed to 60% and a dot is drawn at
		// each point as well.
		boolean isDrawLine = isNeedDrawLine();
		Paint pointPaint = new Paint();
		pointPaint.setAlpha(alpha_f);
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Style.FILL);
		linePaint.setStrokeWidth(2);
		if(isDrawLine){
			linePaint.setAlpha(alpha_f);
		}else
		{
			linePaint.setAlpha(alpha_60);			
		}
		for(int i=0;i<dataList.size();i++){
			// Resetting preX for each segment keeps a segment's first point from joining the last
			// point of the previous segment.
			preX = -1;
			for(int j=0;j<dataList.get(i).size();j++)
				{
					curX = getCurrentX(dataList.get(i).get(j).tick);
					curY = getCurrentY(dataList.get(i).get(j).score);
					// The extremes are scanned over all points, visible or not; the strict
					// comparisons keep the earliest point when scores tie.
					if(dataList.get(i).get(j).score<tmpMinPointScore){
						tmpMinPointScore = dataList.get(i).get(j).score;
						tmpMinPointTick = dataList.get(i).get(j).tick;
					}
					if(dataList.get(i).get(j).score>tmpMaxPointScore){
						tmpMaxPointScore = dataList.get(i).get(j).score;
						tmpMaxPointTick = dataList.get(i).get(j).tick;
					}
					// Points hidden by isInViewRegion are skipped without breaking the chain, so
					// the next visible point joins the last visible one.
					if(isInViewRegion(curX)){
						if(preX!=-1&&preY!=-1){
							canvas.drawLine(preX, preY, curX, curY, linePaint);
						}
						preX = curX;
						preY = curY;
					}
				}
		}

		if(!isDrawLine){
			// The dot diameter is two thirds of the marker bitmap width, but at least 3 px.
			float white_r = 2f*mBitmap.getWidth()/3;
			if(white_r<3) white_r=3;
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setStyle(Style.FILL);
			p.setColor(textColor);
			p.setAlpha(alpha_f);
			for(int i=0;i<dataList.size();i++){
				for(int j=0;j<dataList.get(i).size();j++){
						curX = getCurrentX(dataList.get(i).get(j).tick);
						curY = getCurrentY(dataList.get(i).get(j).score);
						if(isInViewRegion(curX)){
							canvas.drawCircle(curX, curY, white_r/2, p);
						}
					}
			}
		}
		
		float bitLen = mBitmap.getWidth();
		int abnPosi =-1,abnPosj=-1;
		// Each abnormal event is matched to the first chart point in the same rounded minute (see
		// isInMinute) and marked at that point's position. Events with no match are not drawn.
		for(int i=0;abnDataList!=null&&i<abnDataList.size();i++){
			abnPosi = -1;
			abnPosj = -1;
			for(int di=0;dataList!=null&&di<dataList.size();di++){
					for(int dj=0;dj<dataList.get(di).size();dj++){
					    if(isInMinute(abnDataList.get(i).tick,dataList.get(di).get(dj).tick)){
					    	abnPosi = di;
					    	abnPosj =dj;
					    	break;
					    }
				}
				if(abnPosi!=-1){
					break;
				}
			}
				if(abnPosi!=-1&&abnPosj!=-1){
					 curX = getCurrentX(dataList.get(abnPosi).get(abnPosj).tick);
					 curY = getCurrentY(dataList.get(abnPosi).get(abnPosj).score);
					 if(isInViewRegion(curX)){
						 canvas.drawBitmap(mBitmap, curX-bitLen/2, curY-bitLen/2, pointPaint);
					 }
				} 
		}
		// The marker bitmap depends on whether the extreme lies inside the normal range; the
		// position and score are stored either way.
		if(tmpMaxPointScore<=maxNormalV&&tmpMaxPointScore>=minNormalV)
		{
			   maxPointX = getCurrentX(tmpMaxPointTick);
			   maxPointY = getCurrentY(tmpMaxPointScore);
			   maxPointScore = tmpMaxPointScore;
			   if(isInViewRegion(maxPointX)){
					 canvas.drawBitmap(mMaxBitmap, maxPointX-mMaxBitmap.getWidth()/2, maxPointY-mMaxBitmap.getHeight()/2, pointPaint);
			   }
		}
		else{
			   maxPointX = getCurrentX(tmpMaxPointTick);
			   maxPointY = getCurrentY(tmpMaxPointScore);
			   maxPointScore = tmpMaxPointScore;
			   if(isInViewRegion(maxPointX)){
					 canvas.drawBitmap(mMinBitmap, maxPointX-mMaxBitmap.getWidth()/2, maxPointY-mMaxBitmap.getHeight()/2, pointPaint);
			   }
		}
		
		if(tmpMinPointScore<=maxNormalV&&tmpMinPointScore>=minNormalV)
		{
			   minPointX = getCurrentX(tmpMinPointTick);
			   minPointY = getCurrentY(tmpMinPointScore);
			   minPointScore = tmpMinPointScore;
			   if(isInViewRegion(minPointX)){
				   canvas.drawBitmap(mMaxBitmap, minPointX-mMinBitmap.getWidth()/2, minPointY-mMinBitmap.getHeight()/2, pointPaint);
			   }
		}
		else{
			   minPointX = getCurrentX(tmpMinPointTick);
			   minPointY = getCurrentY(tmpMinPointScore);
			   minPointScore = tmpMinPointScore;
			   if(isInViewRegion(minPointX)){
					 canvas.drawBitmap(mMinBitmap, minPointX-mMinBitmap.getWidth()/2, minPointY-mMinBitmap.getHeight()/2, pointPaint);
			   }
		}
	}

	/**
	 * Drawn last, over the chart and the boxes. It repaints the max/min markers, draws their value
	 * bubbles when toggled on, and draws the line, dot and bubble for the tapped abnormal point.
	 */
	private void drawTrip(Canvas canvas) 
	{
		if(dataList==null||dataList.size()<=0) return;
		boolean isDrawLine = isNeedDrawLine();
		Paint pointPaint = new Paint();
		pointPaint.setAlpha(alpha_f);
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Style.FILL);
		linePaint.setStrokeWidth(2);
		if(isDrawLine){
			linePaint.setAlpha(alpha_f);
		}else
		{
			linePaint.setAlpha(alpha_60);			
		}
		float bitLen = mBitmap.getWidth();
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.FILL);
		p.setColor(textColor);
		p.setAlpha(alpha_f);
		if(maxPointX!=-1){
			
			if(isInViewRegion(maxPointX)){
				 canvas.drawBitmap(mMinBitmap, maxPointX-mMaxBitmap.getWidth()/2, maxPointY-mMaxBitmap.getHeight()/2, pointPaint);
				 if(isShowMaxPointTrip){
					 // The max bubble sits one marker height above the marker and is centred on
					 // it; the min bubble sits the same gap below.
					 float maxAlertX = (maxPointX-alertMaxBit.getWidth()/2);
					 float maxAlertY = (maxPointY-mBitmap.getHeight()-alertMaxBit.getHeight());
					 canvas.drawBitmap(alertMaxBit,maxAlertX, maxAlertY, bitmapPaint);
					 String maxStr =maxPointScore+"";
					 // The font size is the largest, up to 32, that fits the bubble width less 8
					 // px.
					 float maxFSize = getTitleSize(1,maxStr,alertMaxBit.getWidth()-8);
					 textPaint.setTextSize(maxFSize);
					 textPaint.setAlpha(alpha_f);
					 FontMetrics fontMetrics = textPaint.getFontMetrics();
					 float maxTextW=textPaint.measureText(maxStr);
					 float maxTextH = maxFSize/2f-fontMetrics.descent+(fontMetrics.descent-fontMetrics.ascent)/2f;
					 canvas.drawText(maxStr,maxAlertX+(alertMaxBit.getWidth()-maxTextW)/2f,maxAlertY+(alertMaxBit.getHeight()-maxFSize)/2f+maxTextH,textPaint);		 
				 }
			}
		}
		
		if(minPointX!=-1){
			if(isInViewRegion(minPointX)){
				 canvas.drawBitmap(mMinBitmap, minPointX-mMinBitmap.getWidth()/2, minPointY-mMinBitmap.getHeight()/2, pointPaint);
				 if(isShowMinPointTrip){
					 float minAlertX = (minPointX-alertMinBit.getWidth()/2);
					 float minAlertY = (minPointY+mBitmap.getHeight());
					 canvas.drawBitmap(alertMinBit,minAlertX, minAlertY, bitmapPaint);
					 String mixStr =minPointScore+"";
					 float minFSize = getTitleSize(1,mixStr,alertMinBit.getWidth()-8);
					 textPaint.setTextSize(minFSize);
					 textPaint.setAlpha(alpha_f);
					 FontMetrics fontMetrics = textPaint.getFontMetrics();
					 float minTextW=textPaint.measureText(mixStr);
					 float minTextH = minFSize/2f-fontMetrics.descent+(fontMetrics.descent-fontMetrics.ascent)/2f;
					 canvas.drawText(mixStr,minAlertX+(alertMinBit.getWidth()-minTextW)/2f,minAlertY+(alertMinBit.getHeight()-minFSize)/2f+minTextH,textPaint);		 
				 }
			}
		}
		if(showPoint!=null){
			int abnPosi =-1,abnPosj=-1;
			// showPoint carries the tick of an abnormal event, which is located on the chart the
			// same way as in drawChart.
			for(int di=0;dataList!=null&&di<dataList.size();di++){
					for(int dj=0;dj<dataList.get(di).size();dj++){
						if(isInMinute(showPoint.tick,dataList.get(di).get(dj).tick)){
					    	abnPosi = di;
					    	abnPosj =dj;
					    	break;
					    }
				    	   
				}
				if(abnPosi!=-1){
					break;
				}
			}
				if(abnPosi!=-1&&abnPosj!=-1){
					 float curX = getCurrentX(dataList.get(abnPosi).get(abnPosj).tick);
					if(isInViewRegion(curX)){

						Paint lineP = new Paint();
						lineP.setAntiAlias(true);
						lineP.setStyle(Style.FILL);
						lineP.setColor(lineColor);
						lineP.setAlpha(lineAlpha);
						lineP.setStrokeWidth(3);
						// Vertical guide from just above the plot top to its bottom, with a white
						// dot where it meets the bottom axis.
						canvas.drawLine(curX, startLineY-CHART_BIT_TEXT_DIV, curX, endLineY, lineP);
						canvas.drawBitmap(mWhitePointBit, curX-mWhitePointBit.getWidth()/2, endLineY-mWhitePointBit.getHeight()/2, pointPaint);
						float maxAlertX = (curX-mDialogBit.getWidth()/2);
						float maxAlertY = (startLineY-CHART_BIT_TEXT_DIV-4f-mDialogBit.getHeight());
						canvas.drawBitmap(mDialogBit,maxAlertX, maxAlertY, pointPaint);
						// sample text used only to size the dialog font
						String maxStr ="呼吸暂停：1200s";
						float tripSize = getTitleSize(1,maxStr,mDialogBit.getWidth()-8,FONT_SIZE_UNIT);

						float tripDialogW =mDialogBit.getWidth();
						float tripHeight = mDialogBit.getHeight();
						float tripTextY = maxAlertY+TRIP_MARGIN_H1*mHeight/NORMAL_BASE_HEIGHT;
						float tripLineH  = TRIP_MARGIN_H2*mHeight/NORMAL_BASE_HEIGHT;
						// Uses the same line-height limit as the header bubble, but scaled by the
						// view height rather than the head height.
						float oneTripH = (tripHeight-(3f*tripLineH+TRIP_MARGIN_H1*mHeight/NORMAL_BASE_HEIGHT))/3f;
						 
						if(tripSize>oneTripH)
						{
							tripSize = oneTripH;
						}
						lineP.setStrokeWidth(1);
						lineP.setColor(tripColor);
						lineP.setTextSize(tripSize);
						FontMetrics fontMetrics2 = lineP.getFontMetrics();
						
						String title1 ="时间："+getTime(showPoint.tick);
						String title2 ="呼吸暂停："+ showPoint.score+"s";
						float tripTextW1 =lineP.measureText(title1);
						float tripTextW2 =lineP.measureText(title2);
						// Both lines start at the x that centres the wider one.
						if(tripTextW1<tripTextW2) tripTextW1 = tripTextW2;
						float textH4 =tripSize/2f-fontMetrics2.descent+(fontMetrics2.descent-fontMetrics2.ascent)/2f;
						canvas.drawText(title1, maxAlertX+(tripDialogW-tripTextW1)/2f, tripTextY+textH4, lineP);
						
						tripTextY =tripTextY+tripSize+tripLineH;
						canvas.drawText(title2, maxAlertX+(tripDialogW-tripTextW1)/2f, tripTextY+textH4, lineP);
					}
				} 
		}
	}
	/**
	 * Rounds each second count up to whole minutes and compares the results. 121 and 180 both give
	 * 3 and match, while 120 gives 2 and does not match 121.
	 */
	private boolean isInMinute(long srcTick, long endTick){
		long f1=srcTick/60;
		if(srcTick%60>0){
			f1++;
		}
		long f2=endTick/60;
		if(endTick%60>0){
			f2++;
		}
		return f1==f2;
	}
	
	/**
	 * Paints the time-axis labels under the chart, a note line, the pause-count button and a
	 * separator. Lengths scale from a 377-px reference strip: its top (916) is the chart bottom,
	 * and its bottom (916+377 = 1293) equals TOP_MIDDLE_HEIGHT, where the separator is drawn.
	 */
	private void drawChartTailBar(Canvas canvas) {
		float baseH = 377f;
		float tailH = mHeight*baseH/NORMAL_BASE_HEIGHT;
		float startY = 916f*mHeight/NORMAL_BASE_HEIGHT;
		String title = "上床 "+getTime(startTick);
		float fmy_size = FONT_SIZE_UNIT*tailH/baseH;
		
		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(fmy_size);
		FontMetrics textfontMetrics = textPaint.getFontMetrics();
		float textH = fmy_size/2f-textfontMetrics.descent+(textfontMetrics.descent-textfontMetrics.ascent)/2f;

		float divH = CHART_MT_H1*mHeight/NORMAL_BASE_HEIGHT;
		
		// Unzoomed, only the start time (left) and the end time (right) are shown. Zoomed, each
		// vertical grid line gets a clock time one hour after the previous one, starting from the
		// time at the chart's left edge.
		if(scaleRate<=1){
			float startX = (CHART_X_MARGIN)*mWidth/BASE_WIDTH;
			canvas.drawText(title, startX, startY+divH+textH, textPaint);
			startX = mWidth-(CHART_MARGINR)*mWidth/BASE_WIDTH;
			title = "起床"+getTime(endTick);
			float textW = textPaint.measureText(title);
			canvas.drawText(title, startX-textW, startY+divH+textH, textPaint);
		}else{
			float lineStartX = CHART_X_MARGIN*mWidth/BASE_WIDTH;
			long firstYTick = getCurrentTickOfX();
			int cellCount = getHourDiv();
			for(int i=0;i<=cellCount;i++){
				float curX = lineStartX+i*cellWidth;
				long curTick=firstYTick+i*60*60L;
				title = getTime(curTick);
				canvas.drawText(title, curX-textPaint.measureText(title)/2f, startY+divH+textH, textPaint);
			}
		}

		divH = 94f*mHeight/NORMAL_BASE_HEIGHT;
		float startX = (CHART_MARGINR)*mWidth/BASE_WIDTH;
		// The note font is one thirtieth of the width inside the margins: 956/30 ≈ 31.9 px on a
		// 1080-px view.
		float tx_dis_x = (mWidth-startX*2f)/30;
		if (remark != null && !remark.equals("")) {
			title = remark;
		}else{
			title ="注：蓝色区域为呼吸频率正常范围："+minNormalV+"-"+maxNormalV+"次/分钟";
		}
		title = "";
		textPaint.setTextSize(tx_dis_x);
		FontMetrics textfontMetrics2 = textPaint.getFontMetrics();
		float textH2 = tx_dis_x/2f-textfontMetrics2.descent+(textfontMetrics2.descent-textfontMetrics2.ascent)/2f;
		canvas.drawText(title, startX, startY+divH+textH2, textPaint);
		textPaint.measureText(title);
		float btnLayH = CHART_BTN_LAYOUT_H*tailH/baseH;
		float btnH = CHART_BTN_H*tailH/baseH;
		// The button is centred vertically in its layout band, which sits below the text rows.
		divH = CHART_TAIL_TEXT_H*tailH/baseH+(btnLayH-btnH)/2f;
		startX = (CHART_MARGINR)*mWidth/BASE_WIDTH;
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(textColor);
		mPaint.setAlpha(alpha_20);
		RectF rect = new RectF();
		rect.left =startX;
		rect.top =startY+divH;
		rect.right = mWidth-startX;
		rect.bottom = rect.top+btnH;
		canvas.drawRect(rect, mPaint);
		// The button bounds are stored for onTouchEvent, where a tap anywhere in this y range
		// steps through the abnormal points.
		this.btnStartY=startY+divH;
		this.btnEndY=rect.top+btnH;
		title =pauseCount+"次呼吸暂停";
		float btn_Size = CHART_BTN_TSIZE*btnH/CHART_BTN_H;
		textPaint.setTextSize(btn_Size);
		textfontMetrics = textPaint.getFontMetrics();
		textH = btn_Size/2f-textfontMetrics.descent+(textfontMetrics.descent-textfontMetrics.ascent)/2f;
		float textW = textPaint.measureText(title);
		float btnFreeH =(btnH-btn_Size)/2f;
		// Centres the label vertically in the button, using the same baseline formula as
		// elsewhere.
		canvas.drawText(title, mWidth/2-textW/2f, rect.bottom-btnFreeH-btn_Size+textH, textPaint);
		canvas.drawLine(0, startY+tailH, mWidth, startY+tailH, endLinePaint);
	}

	/**
	 * Paints three square outlined boxes in the tail area, holding fast-breathing minutes,
	 * slow-breathing minutes and the longest pause in seconds, with their info icons and one hint
	 * bubble if a box flag is set.
	 */
	private void drawButtonBar(Canvas canvas) {
		float btnSplitW = BTN_DIV*mWidth/BASE_WIDTH;
		// The box side is the smaller of the width share and the height share. At 1080×1993 the
		// width share is (1080-116-196)/3 = 256 and the height share is (700-174)/2 = 263, so the
		// boxes are 256 px. If the height share were smaller, the widths would shrink and the gaps
		// grow to keep the outer margins.
		float btnWidth = (mWidth-2*BTN_MARGIN*mWidth/BASE_WIDTH-2*btnSplitW)/3f;
		float btnSplitH = BTN_MARGIN*mHeight/NORMAL_BASE_HEIGHT;
		float btnHeight = (tailAreaHeight-3f*btnSplitH)/2f;
		if(btnWidth<=btnHeight){
			btnHeight=btnWidth;
		}else{
			btnWidth = btnHeight;
			btnSplitW = (mWidth-2*BTN_MARGIN*mWidth/BASE_WIDTH-3f*btnWidth)/2f;
		}
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Style.FILL);
		linePaint.setColor(textColor);
		linePaint.setAlpha(alpha_60);
		float marginX = BTN_MARGIN*mWidth/BASE_WIDTH;
		float headHeight = topAreaHeight+middleAreaHeight;
		float startY = headHeight+btnSplitH;
		float startX =marginX ;
		canvas.drawLine(startX, startY, startX+btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY+btnWidth, linePaint);
		canvas.drawLine(startX+btnWidth, startY, startX+btnWidth, startY+btnHeight, linePaint);
		canvas.drawLine(startX, startY+btnHeight, startX+btnWidth, startY+btnHeight, linePaint);

		startX = marginX+btnWidth+btnSplitW;
		canvas.drawLine(startX, startY, startX+btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY+btnWidth, linePaint);
		canvas.drawLine(startX+btnWidth, startY, startX+btnWidth, startY+btnHeight, linePaint);
		canvas.drawLine(startX, startY+btnHeight, startX+btnWidth, startY+btnHeight, linePaint);

		startX = marginX+(btnWidth+btnSplitW)*2;
		canvas.drawLine(startX, startY, startX+btnWidth, startY, linePaint);
		canvas.drawLine(startX, startY, startX, startY+btnWidth, linePaint);
		canvas.drawLine(startX+btnWidth, startY, startX+btnWidth, startY+btnHeight, linePaint);
		canvas.drawLine(startX, startY+btnHeight, startX+btnWidth, startY+btnHeight, linePaint);
		// Fonts scale from a 258-px reference box. At 256 px the title is about 39.7, capped at
		// 1/5.6 of the box; the number takes the rest of about 138.9, which is about 99.2; the
		// units are 40% of that.
		float tempDouble = BTN_FONT_ALLSIZE*btnWidth/BTN_BASE_HEIGTH;
		float t1H = FONT_SIZE_H1*btnWidth/BTN_BASE_HEIGTH;
		if(t1H<MIN_FONT_SIZE_H1) t1H = MIN_FONT_SIZE_H1;
		if(t1H>btnWidth/5.6f) t1H = btnWidth/5.6f;
		float t2H= tempDouble-t1H;
		float t2H_l = 0.4f*t2H;

		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(t1H);
		FontMetrics fontMetrics = textPaint.getFontMetrics();
		String title ="呼吸过速";

		float textW = textPaint.measureText(title);
		// curW is the first title's width plus the icon plus a 6-px gap. It is reused to centre
		// the other two titles.
		float curW = textW+t1H+6;
		float startX1 = marginX+(btnWidth-curW)/2f;
		startY = headHeight+btnSplitH+BTN_MARGIN_H1*btnHeight/BTN_BASE_HEIGTH;
		float textH1 = t1H/2f-fontMetrics.descent+(fontMetrics.descent-fontMetrics.ascent)/2f;

		canvas.drawText(title,startX1, startY+textH1, textPaint);
		Bitmap bitMap = BitmapFactory.decodeResource(this.getResources(),R.drawable.ico_warning);
		bitMap = Bitmap.createScaledBitmap(bitMap, (int)t1H, (int)t1H,true);
		Paint bitPaint =new Paint();
		bitPaint.setAntiAlias(true);
		bitPaint.setStyle(Style.FILL);
		bitPaint.setAlpha(alpha_f);
		canvas.drawBitmap(bitMap,startX1+curW-t1H, startY, bitPaint);
		// The icon centres are kept for tap tests; the third box's icon fires the over callback.
		hintFastY = startY+t1H/2f;
		hintFastX = startX1+curW-t1H+t1H/2f;

		title ="呼吸过缓";
		startX1 = marginX+btnWidth+btnSplitW+(btnWidth-curW)/2f;
		canvas.drawText(title,startX1, startY+textH1, textPaint);
		canvas.drawBitmap(bitMap,startX1+curW-t1H, startY, bitPaint);
		hintSlowY = startY+t1H/2f;
	    hintSlowX= startX1+curW-t1H+t1H/2f;

		title ="平均呼吸";
		startX1 = (btnWidth+btnSplitW)*2+marginX+(btnWidth-curW)/2f;
		canvas.drawText(title,startX1, startY+textH1, textPaint);
		canvas.drawBitmap(bitMap, startX1+curW-t1H, startY, bitPaint);
		hintOverY = startY+t1H/2f;
		hintOverX = startX1+curW-t1H+t1H/2f;

		title ="暂停时长";
		canvas.drawText(title,startX1, startY+textH1+t1H, textPaint);
		Paint lowPaint = new Paint();
		lowPaint.setAntiAlias(true);
		lowPaint.setStyle(Style.FILL);
		lowPaint.setColor(textColor);
		lowPaint.setAlpha(alpha_60);
		lowPaint.setTextSize(t2H_l);
		// The numbers sit 104 reference rows below the box top, plus one title height. Each starts
		// at the x that would centre a title-wide block.
		startY = headHeight+btnSplitH+104f*btnHeight/BTN_BASE_HEIGTH+t1H;
		startX = marginX+(btnWidth-textW)/2f;
		textPaint.setTextSize(t2H);
		FontMetrics t2hfm = textPaint.getFontMetrics();
		float textH3 = t2H/2f-t2hfm.descent+(t2hfm.descent-t2hfm.ascent)/2f;
		// Counts under 10 get a leading zero, so 7 shows as 07.
		if(fastCount<10)
		{
			title="0"+fastCount;
		}
		else
		{
			title=String.valueOf(fastCount);
		}
	    float textW_fastcount =textPaint.measureText(title);
		canvas.drawText(title, startX, startY+textH3, textPaint);

		title="分";
		canvas.drawText(title, startX+textW_fastcount+3, startY+textH3, lowPaint);

		startX = marginX+btnWidth+btnSplitW+(btnWidth-textW)/2f;
		if(slowCount<10)
		{
			title="0"+slowCount;
		}
		else
		{
			title=String.valueOf(slowCount);
		}
		float textW_slowcount =textPaint.measureText(title);
		canvas.drawText(title, startX, startY+textH3, textPaint);
		title="分";
		canvas.drawText(title,startX+textW_slowcount+3, startY+textH3, lowPaint);

		startX = (btnWidth+btnSplitW)*2+marginX+(btnWidth-textW)/2f;
		if(maxPauseT<10)
		{
			title="0"+maxPauseT;
		}
		else
		{
			title=String.valueOf(maxPauseT);
		}
		
		float texeW_avg=textPaint.measureText(title);
		canvas.drawText(title,startX, startY+textH3, textPaint);

		title="秒";
		canvas.drawText(title,  startX+texeW_avg+3, startY+textH3, lowPaint);

		String tripTitle =null;
		float tripStartY = -1,tripStartX = -1;
		// Only one hint bubble is drawn, chosen in the order fast, slow, over, low. Each hangs one
		// title height below its icon, and the over bubble is moved left by half a box less half
		// an icon.
		if(isHintFast){
		     tripTitle=LocalShareInfo.getHintInfo(context,"breatheoverload");
		     tripStartY = hintFastY+t1H;
		     tripStartX = hintFastX;
		}else if(isHintSlow){
		     tripTitle=LocalShareInfo.getHintInfo(context,"breatheunload");
		     tripStartY = hintSlowY+t1H;
		     tripStartX = hintSlowX;
		}else if(isHintOver){
		     tripTitle=LocalShareInfo.getHintInfo(context,"breathepauselongest");
		     tripStartY = hintOverY+t1H;
		     tripStartX = hintOverX-btnWidth/2f+t1H/2f;
		}else if(isHintLow){
		     tripTitle=LocalShareInfo.getHintInfo(context,"breathepauseaverage");
		     tripStartY = hintLowY;
		     tripStartX = hintLowX;
		}
		if(tripTitle!=null){

			Bitmap bitTrip = BitmapFactory.decodeResource(this.getResources(),R.drawable.frame_bomb1);
			// The bubble is centred on tripStartX. Its margins follow the header bubble, scaled by
			// the head height, but every line here is capped at size 25.
			canvas.drawBitmap(bitTrip, tripStartX-bitTrip.getWidth()/2, tripStartY, bitPaint);
			float tripDialogW =bitTrip.getWidth();
			float barH = topAreaHeight;
			float tripTextY = tripStartY+TRIP_MARGIN_H1*barH/HEAD_HEIGHT;
			float tripLineH  = TRIP_MARGIN_H2*barH/HEAD_HEIGHT;
			
			int charNum = tripTitle.length();
			
			// split the hint into three lines of equal length
			int lineCharNum =charNum/3;
			if(charNum%3!=0) lineCharNum+=1;
			title = tripTitle.substring(0,lineCharNum);
			float tripSize = getTitleSize(1,title,tripDialogW-6,MIN_FONT_SIZE_H1);
			String tmpstr1 = tripTitle.substring(lineCharNum,lineCharNum*2);
			float tmpSize = getTitleSize(1,tmpstr1,tripDialogW-6,MIN_FONT_SIZE_H1);
			if(tmpSize<tripSize){
				tripSize = tmpSize;
			}
			
			String tmpstr2 = tripTitle.substring(lineCharNum*2);
			tmpSize = getTitleSize(1,tmpstr2,tripDialogW-6,MIN_FONT_SIZE_H1);
			if(tmpSize<tripSize){
				tripSize = tmpSize;
			}
			float  oneTripH = (bitTrip.getHeight()-(3*tripLineH+TRIP_MARGIN_H1*barH/HEAD_HEIGHT))/3f;
			if(tripSize>oneTripH){
				tripSize = oneTripH;	
			}
			
			Paint tripPaint =new Paint();
			tripPaint.setAntiAlias(true);
			tripPaint.setStyle(Style.FILL);
			tripPaint.setColor(tripColor);
			tripPaint.setAlpha(alpha_f);
			tripPaint.setTextSize(tripSize);
			FontMetrics fontMetrics2 = tripPaint.getFontMetrics();
			float tripTextW = tripPaint.measureText(title);
			float tmptextW = tripPaint.measureText(tmpstr1);
			if(tmptextW>tripTextW) 
				tripTextW = tmptextW;
			tmptextW = tripPaint.measureText(tmpstr2);
			if(tmptextW>tripTextW) 
				tripTextW = tmptextW;
			float textH4 =tripSize/2f-fontMetrics2.descent+(fontMetrics2.descent-fontMetrics2.ascent)/2f;
			canvas.drawText(title, tripStartX-bitTrip.getWidth()/2+(tripDialogW-tripTextW)/2f, tripTextY+textH4, tripPaint);
			title = tripTitle.substring(lineCharNum,lineCharNum*2);
			tripTextY =tripTextY+tripSize+tripLineH;
			canvas.drawText(title, tripStartX-bitTrip.getWidth()/2+(tripDialogW-tripTextW)/2f, tripTextY+textH4, tripPaint);

			title = tripTitle.substring(lineCharNum*2);
			tripTextY = tripTextY+tripSize+tripLineH;
			canvas.drawText(title, tripStartX-bitTrip.getWidth()/2+(tripDialogW-tripTextW)/2f,  tripTextY+textH4, tripPaint);

		}
	}

	/**
	 * Tries integer sizes from minSize up to maxSize and returns one below the first size at which
	 * the text is at least parentWid wide, or maxSize if no size reaches it. For example, if the
	 * text first reaches the width at size 29, it returns 28. It leaves textPaint at the last size
	 * tried, so callers set textPaint's size again before drawing.
	 */
	private float getTitleSize(int minSize, String title,float parentWid,float maxSize) {
		float textW = 0;
		int i=minSize;
		for(i=minSize;i<=maxSize;i++){
			textPaint.setTextSize(i);
			textW = textPaint.measureText(title);
			if(textW>=parentWid){
				return i-1;
			}
		}
		if(i<=0) return minSize;
		return maxSize;
	}

	/**
	 * The same search, with a fixed upper bound of 32.
	 */
	private float getTitleSize(int minSize, String title,float parentWid) {
		float textW = 0;
		int i=minSize;
		for(i=minSize;i<=32;i++){
			textPaint.setTextSize(i);
			textW = textPaint.measureText(title);
			if(textW>=parentWid){
				return i-1;
			}
		}
		if(i<=0) return minSize;
		return 32;
	}
	/**
	 * Number of started hours in the night: 25200 s gives 7, 25201 s gives 8, and an empty span
	 * gives 0.
	 */
	private int getHourDiv() {
		long tick = endTick-startTick;
		int h = (int) (tick/3600);
		if(tick-h*3600>0)
			h+=1;
		return h;
	}

	/**
	 * Treats the tick as seconds since the epoch and formats it as 24-hour HH:mm in the device's
	 * default time zone.
	 */
	private String getTime(long tick) {
		Date date=new Date(tick*1000);
		GregorianCalendar calendar = new GregorianCalendar();
	    calendar.setTime(date);
	    SimpleDateFormat format=new SimpleDateFormat("HH:mm");
	    String text = format.format(calendar.getTime());
		return text;
	}
	/**
	 * True when points are at most 4 px apart at the current zoom; drawChart then draws the lines
	 * at full alpha and skips the dots.
	 */
	private boolean isNeedDrawLine() {
		   return !(getAvgPointWidth()>4);
   }

    private float getAvgPointWidth() {

		// Pixels per minute of data at the current zoom. An 8-hour night of 480 minutes on the
		// 866-px plot of a 1080-px view gives about 1.8 px, and about 5.4 px at zoom 3.
		long totalMinute = (endTick-startTick)/60;
		float lineStartX = CHART_X_MARGIN*mWidth/BASE_WIDTH;
		float lineEndX = mWidth-(CHART_MARGINR)*mWidth/BASE_WIDTH;
		float totalWidth = (lineEndX-lineStartX);
		float avgPointW = totalWidth/totalMinute;
		float curPontW = avgPointW*scaleRate;
		return curPontW;
       }
	/**
	 * The inverse of getCurrentX at the chart's left edge: the tick shown there. With a 28800-s
	 * night, an 866-px plot, zoom 2 and moveLen -433, it gives startTick + 433*28800/1732 =
	 * startTick + 7200.
	 */
	private long getCurrentTickOfX() {
		float lineStartX = CHART_X_MARGIN*mWidth/BASE_WIDTH;
		float lineEndX = mWidth-(CHART_MARGINR)*mWidth/BASE_WIDTH;
		float timeDiv = endTick - startTick;
		float lenDiv = lineEndX - lineStartX;
		float tmp = (0-moveLen)*timeDiv;
		return startTick+(long)(tmp/(scaleRate*lenDiv));
	}

	/**
	 * Maps a tick linearly onto the plot, stretches it by the zoom and shifts it by the pan. On a
	 * 1080-px view with a 28800-s night (plot from 152 to 1018), tick start+14400 gives 433 px.
	 * Zoom 2 doubles that to 866, and with moveLen -300 the point lands at -300+152+866 = 718.
	 */
	private float getCurrentX(long curTick) {
		long divMSec = curTick-startTick;
		long totalMSec = endTick-startTick;
		float lineStartX = CHART_X_MARGIN*mWidth/BASE_WIDTH;
		float lineEndX = mWidth-(CHART_MARGINR)*mWidth/BASE_WIDTH;
		float divX = divMSec*(lineEndX-lineStartX)/totalMSec;
		divX = divX*scaleRate;
		return moveLen+lineStartX+divX;
	}

	/**
	 * Maps a rate onto the grid piecewise linearly between the values in vauleUnitYs, one row per
	 * interval, so rows can cover unequal ranges. With the defaults, 14 falls in the 12–16
	 * interval at idx 1, giving lineEndY - cellHeight - cellHeight*2/4. A value below the first
	 * entry pins to the bottom line, and a value not below any entry (100 or more) pins to the
	 * top. It reads cellHeight from the last drawChartBG.
	 */
	private float getCurrentY(int score) {
		float titleDivH = (CHART_HEAR_H)*mHeight/NORMAL_BASE_HEIGHT;
		float lineStartY = topAreaHeight+titleDivH;
		float lineEndY = lineStartY+CHART_VIEW_HEIGHT*mHeight/NORMAL_BASE_HEIGHT;
		int idx = 0,div=0;
		boolean isOk = false;
		for(int i=0;i<vauleUnitYs.length;i++){
			if(score<vauleUnitYs[i]){
				idx = i-1;
				isOk = true;
				break;
			}
		}
		if(!isOk){
			return lineStartY;
		}
		if(idx<0){
			return lineEndY;
		}
		div = vauleUnitYs[idx+1]-vauleUnitYs[idx];
		return lineEndY-idx*cellHeight-cellHeight*(score-vauleUnitYs[idx])/div;
	}

	/**
	 * Unzoomed, every point counts as visible. Zoomed, a point is hidden only when it lies left of
	 * the plot's left edge, where the y labels are.
	 */
	private boolean isInViewRegion(float pointX) {
           if(scaleRate<=1) return true;
		   float lineStartX = CHART_X_MARGIN*mWidth/BASE_WIDTH;
		   if(pointX<lineStartX)
			   return false;
		   return true;
	}

	/**
	 * Reports whether the data already reaches the view edge in the drag direction. Direction 0
	 * tests whether the last point is at or left of the view's right edge; any other value tests
	 * whether the first point is at or right of the plot's left edge. The first and last segments
	 * must not be empty.
	 */
	private boolean isMatchViewEdge(int direction) {
	  float lineStartX = CHART_X_MARGIN*mWidth/BASE_WIDTH;
	  float lineEndX = mWidth;

	  float curX;
	  int i=0,j=0;
	  if(direction==0){
		  i = dataList.size()-1;
		  j = dataList.get(i).size()-1;
		  curX = getCurrentX(dataList.get(i).get(j).tick);
		  return curX<=lineEndX;
	  }else{
		  i = 0;
		  j = 0;
		  curX = getCurrentX(dataList.get(i).get(j).tick);
		  return curX>=lineStartX;
	  }

	}
	/**
	 * Finds the first abnormal event whose matched chart point is visible and lies within ±32 px
	 * of the tap on both axes, then toggles showPoint: tapping the selected event clears it, and
	 * tapping another replaces it. Returns whether a point was hit; the caller repaints.
	 */
	private boolean isAlertPointClick(float x,float y){
		if(abnDataList==null||abnDataList.size()<=0||dataList == null || dataList.size()<=0) return false;
		int abnPosi=-1,abnPosj=-1;
		for(int i=0;i<abnDataList.size();i++){
			abnPosi = -1;
			abnPosj = -1;
			for(int di=0;dataList!=null&&di<dataList.size();di++){
				for(int dj=0;dj<dataList.get(di).size();dj++){
					if(isInMinute(abnDataList.get(i).tick,dataList.get(di).get(dj).tick)){
				    	abnPosi = di;
				    	abnPosj =dj;
				    	break;
				    }
			    	   
			}
			if(abnPosi!=-1){
				break;
			}
		}
			if(abnPosi!=-1&&abnPosj!=-1){
				 float curX = getCurrentX(dataList.get(abnPosi).get(abnPosj).tick);
				 float curY = getCurrentY(dataList.get(abnPosi).get(abnPosj).score);
				 if(isInViewRegion(curX)&&y>=curY-ALERT_POINT_MARGIN&&y<=curY+ALERT_POINT_MARGIN&&x>=curX-ALERT_POINT_MARGIN&&x<=curX+ALERT_POINT_MARGIN){
					 if(showPoint==null){
							showPoint = new LineDataInfo();
							showPoint.tick = abnDataList.get(i).tick;
							showPoint.score = abnDataList.get(i).score;
						}
						else{
						   if(showPoint.tick == abnDataList.get(i).tick){
							   showPoint =null;
						   }else{
								showPoint.tick = abnDataList.get(i).tick;
								showPoint.score = abnDataList.get(i).score;
						   }
						}
					 return true;
				 }
			}
		}
		return false;
	}

	/**
	 * Default axis of nine lines, bottom to top, standing for 0, 12, 16, 17, 18, 19, 20, 24 and
	 * 100. The end lines get marker labels, and 17 and 19 get blank labels.
	 */
	private void initDefaultTitleYs() 
	{
		titleYs = new ArrayList<String>();
		titleYs.add("-");
		titleYs.add("12");
		titleYs.add("16");
		titleYs.add("");
		titleYs.add("18");
		titleYs.add("");
		titleYs.add("20");
		titleYs.add("24");
		titleYs.add("+");
		
		vauleUnitYs = new int[9];
		vauleUnitYs[0]=0;
		vauleUnitYs[1]=12;
		vauleUnitYs[2]=16;
		vauleUnitYs[3]=17;
		vauleUnitYs[4]=18;
		vauleUnitYs[5]=19;
		vauleUnitYs[6]=20;
		vauleUnitYs[7]=24;
		vauleUnitYs[8]=100;
	}

	private void setTopAreaHeight() {
		// Head, middle and tail heights follow the 344:949:700 proportions of the reference
		// height.
		topAreaHeight = HEAD_HEIGHT*mHeight/NORMAL_BASE_HEIGHT;
	}
	private void setMiddleAreaHeight() {
		middleAreaHeight=(TOP_MIDDLE_HEIGHT-HEAD_HEIGHT)*mHeight/NORMAL_BASE_HEIGHT;
	}
	private void setTailAreaHeight() {
		tailAreaHeight = (NORMAL_BASE_HEIGHT-TOP_MIDDLE_HEIGHT)*mHeight/NORMAL_BASE_HEIGHT;
	}
	public void setAvgBreathScore(int avgBreathScore) {
		this.avgBreathScore = avgBreathScore;
	}
	
	public void setBaseBreathScore(int baseBreathScore) {
		this.baseBreathScore = baseBreathScore;
	}
	public void setDataList(List<List<LineDataInfo>> dataList) {
		// The list is stored, not copied, so later changes to it show on the next draw. Like the
		// other setters here, it does not repaint, so callers invalidate afterwards.
		this.dataList = dataList;
	}
	public void setVauleUnitYs(int[] vauleUnitYs) {
		// Must match setTitleYs in length and be set along with it, because the default axis is
		// applied only when titleYs is empty.
		this.vauleUnitYs = vauleUnitYs;
	}
	public void setTitleYs(List<String> titleYs) {
		this.titleYs = titleYs;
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
	public void setPauseCount(int pauseCount) {
		this.pauseCount = pauseCount;
	}
	public void setStartTick(long startTick) {
		this.startTick = startTick;
	}
	public void setEndTick(long endTick) {
		this.endTick = endTick;
	}
	public void setMinNormalV(int minNormalV) {
		this.minNormalV = minNormalV;
	}
	public void setMaxNormalV(int maxNormalV) {
		this.maxNormalV = maxNormalV;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setAbnDataList(List<LineDataInfo> abnDataList) {
		this.abnDataList = abnDataList;
	}
	/**
	 * Consumes the event whenever the view is enabled. Single-finger taps are resolved on release
	 * against the stored hit zones in a fixed priority; single-finger moves pan a zoomed chart;
	 * two fingers in the top or middle area zoom.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isShowMaxMin = false,isFind = false;
		 if (!isEnabled()) {  
	            return false;   
	        }  
	    int action = event.getActionMasked();
	    float eventY = 0,eventX = 0;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			 eventX = event.getX();
			 eventY = event.getY();
			// Resets the drag so the first move only records a start position.
			if (1 == event.getPointerCount() && eventY >= startLineY && eventY <= endLineY && scaleRate>1) {
				preMovePos =-1;
			}
			break;
		case MotionEvent.ACTION_UP:
			 eventY = event.getY();
			 eventX = event.getX();
			if (1 == event.getPointerCount() ) {
				// Tap targets are checked in order: the header icons (±70 px), the max and min
				// markers (±32 px), the box icons, the pause-button band, the abnormal points, and
				// finally the chart itself when zoomed. Only the first match acts.
				if(eventY >= baseTripY-INTRO_MARGIN&&eventY <= baseTripY+INTRO_MARGIN&&eventX >= baseTripX-INTRO_MARGIN&&eventX <= baseTripX+INTRO_MARGIN){
					if(onExplanationListener!=null)onExplanationListener.showBaseExplanation();
					isFind = true;
				}else if(eventY >= avgTripY-INTRO_MARGIN&&eventY <= avgTripY+INTRO_MARGIN&&eventX >= avgTripX-INTRO_MARGIN&&eventX <= avgTripX+INTRO_MARGIN){
					if(onExplanationListener!=null)onExplanationListener.showAvgExplanation();
					isFind = true;
				}else if(maxPointY!=-1&&eventY >= maxPointY-ALERT_POINT_MARGIN&&eventY <= maxPointY+ALERT_POINT_MARGIN&&maxPointX!=-1&&eventX >= maxPointX-ALERT_POINT_MARGIN&&eventX <= maxPointX+ALERT_POINT_MARGIN){
						isShowMaxPointTrip = !isShowMaxPointTrip;
						isFind = true;
						isShowMaxMin =true;
						invalidate();
				}else if(minPointY!=-1&&eventY >= minPointY-ALERT_POINT_MARGIN&&eventY <= minPointY+ALERT_POINT_MARGIN&&minPointX!=-1&&eventX >= minPointX-ALERT_POINT_MARGIN&&eventX <= minPointX+ALERT_POINT_MARGIN){
					isShowMinPointTrip = !isShowMinPointTrip;
					isFind = true;
					isShowMaxMin =true;
					invalidate();
				}else if(eventY >= hintFastY-INTRO_MARGIN&&eventY <= hintFastY+INTRO_MARGIN&&eventX >= hintFastX-INTRO_MARGIN&&eventX <= hintFastX+INTRO_MARGIN){
					if(onExplanationListener!=null)onExplanationListener.showFastExplanation();
					isFind = true;
				}else if(eventY >= hintSlowY-INTRO_MARGIN&&eventY <= hintSlowY+INTRO_MARGIN&&eventX >= hintSlowX-INTRO_MARGIN&&eventX <= hintSlowX+INTRO_MARGIN){
					if(onExplanationListener!=null)onExplanationListener.showSlowExplanation();
					isFind = true;
				}else if(eventY >= hintOverY-INTRO_MARGIN&&eventY <= hintOverY+INTRO_MARGIN&&eventX >= hintOverX-INTRO_MARGIN&&eventX <= hintOverX+INTRO_MARGIN){
					if(onExplanationListener!=null)onExplanationListener.showOverExplanation();
					isFind = true;
				}else if(hintLowY!=-1&&eventY >= hintLowY-INTRO_MARGIN&&eventY <= hintLowY+INTRO_MARGIN&&eventX >= hintLowX-INTRO_MARGIN&&eventX <= hintLowX+INTRO_MARGIN){
					if(onExplanationListener!=null)onExplanationListener.showDownExplanation();
					isFind = true;
				}else if(eventY >= btnStartY&&eventY <= btnEndY ){
					  if(abnDataList!=null&&abnDataList.size()>0){
						  isFind = true;
						  isShowMaxMin =true;
						  // step through the abnormal points one per tap
						  curBtnIndex = curBtnIndex+1;
						  // With three events, successive taps select indices 0, 1, 2, 0 and so
						  // on.
						  if(curBtnIndex>=abnDataList.size()) curBtnIndex=0;
						   if(showPoint==null){
								showPoint = new LineDataInfo();
								showPoint.tick = abnDataList.get(curBtnIndex).tick;
								showPoint.score = abnDataList.get(curBtnIndex).score;
							}
							else{
							   showPoint.tick = abnDataList.get(curBtnIndex).tick;
							   showPoint.score = abnDataList.get(curBtnIndex).score;
							}
						   invalidate();
					  }
				}else if(isAlertPointClick(eventX,eventY)){
					isFind = true;
					isShowMaxMin =true;
					invalidate();
				}else if(eventY >= startLineY && eventY <= endLineY && scaleRate>1) {
					preMovePos = -1;
					isFind = true;
				}
				// Any tap that did not hit a marker, the button or an abnormal point closes every
				// open value bubble and clears the selected point.
				if(!isShowMaxMin){
					if(isShowMaxPointTrip||isShowMinPointTrip||showPoint!=null){
						isShowMaxPointTrip =false;
						isShowMinPointTrip = false;
						isFind = true;
						showPoint=null;
						invalidate();
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (1 == event.getPointerCount()) {
				 eventY = event.getY();
				 eventX = event.getX();
				if (eventY >= startLineY && eventY <= endLineY && scaleRate>1){
					// isFind keeps the pinch code from also handling this move.
					isFind = true;
					if(scrollListener!=null) scrollListener.onScroll(false);
					// The first move after a reset only stores its x, so the jump between two
					// gestures is not treated as a drag.
					if(preMovePos==-1){
						preMovePos = eventX;
						break;
					}
					if(eventX!=preMovePos){
						// A finger moving left gives direction 0 and moving right gives 1. The pan
						// stops once the end of the data reaches the matching edge.
						int direction = 0;
						if(eventX<preMovePos){
							direction =0;
						}else if(eventX>preMovePos){
							direction+=1;
						}
						if(!isMatchViewEdge(direction)){
							moveLen = moveLen+eventX-preMovePos;
							invalidate();
						}
					}	
					preMovePos = eventX;
				}else{
					if(scrollListener!=null) scrollListener.onScroll(true);
				}
			}
			break;
		}
		
		// Pinch handling runs only when no single-finger case claimed the event and exactly two
		// pointers are down.
		if(!isFind){
				if (dataList != null && dataList.size() > 0  
				        && 2 == event.getPointerCount()) {
					
					float startY = topAreaHeight,endY=TOP_MIDDLE_HEIGHT*mHeight/NORMAL_BASE_HEIGHT;
					float y1 = event.getY(0);
					float y2 = event.getY(1);
					if(y1>=startY&&y1<=endY&&y2>=startY&&y2<=endY){
					   	if(scrollListener!=null) scrollListener.onScroll(false);
					    // The masked action tested here is the same value getActionMasked returns.
					    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {   
					    	int xlen=Math.abs((int)event.getX(0)-(int)event.getX(1));
					        int ylen=Math.abs((int)event.getY(0)-(int)event.getY(1));
					        // Stores the finger distance, the zoom at the start and the midpoint
					        // x, which the move branch measures against.
					        scaleLenStart = Math.sqrt((double)xlen*xlen+(double)ylen * ylen);
					        scaleRateBase = scaleRate;
					        scaleRatePre = scaleRate;
					        preMovePos =-1;
					        if(event.getX(0)<event.getX(1)){
					        	clickX2 =event.getX(0)+xlen/2;
					        }else{
					        	clickX2 =event.getX(1)+xlen/2;
					        }	       
					    }
					    else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) { 
					    	int xlen=Math.abs((int)event.getX(0)-(int)event.getX(1));
					        int ylen=Math.abs((int)event.getY(0)-(int)event.getY(1));
					        double  nLenEnd = Math.sqrt((double)xlen*xlen+(double)ylen *ylen); 
					        // The new zoom is the start zoom times the ratio of finger distances:
					        // fingers spreading from 200 to 300 px at a start zoom of 1.5 give
					        // 2.25.
					        float curRate = (float) (nLenEnd / scaleLenStart); 
					        curRate=curRate*scaleRateBase;
					        float lineStartX = CHART_X_MARGIN*mWidth/BASE_WIDTH;
					        float lineEndX = mWidth-(CHART_MARGINR)*mWidth/BASE_WIDTH;
					        if(curRate>scaleRatePre){ 
					            	// keep the pinch centre fixed while zooming in
					            	float preDiv = (this.clickX2-lineStartX-moveLen)/scaleRate;
					            	// Above 6 the zoom is pinned at 6, and moveLen and the picture
					            	// stay unchanged for this event.
					            	if(curRate>6f){
					            		scaleRate=(float) 6.0;
					            		curRate = (float) 6.0;
					            	}else{
					            		scaleRate=curRate;
					            		moveLen = this.clickX2-scaleRate*preDiv-lineStartX;
					            	    invalidate();
					            	}  
					      }else if(curRate>1){
							  // When zooming out while the data's end already touches the right
							  // edge, the end is re-anchored there: with moveLen = mWidth -
							  // plotWidth*zoom - lineStartX, getCurrentX(endTick) equals mWidth.
							  if(isMatchViewEdge(0)){
								  scaleRate=curRate;
								  if(scaleRate>1)
	  								moveLen = mWidth-(lineEndX-lineStartX)*scaleRate-lineStartX;
							  }else{
								    float preDiv = (this.clickX2-lineStartX-moveLen)/scaleRate;
								  
									scaleRate=curRate;
									moveLen = this.clickX2-scaleRate*preDiv-lineStartX;
									
							  }
							  if(curRate<=1){
								  moveLen = 0;
								  scaleRate=(float) 1.0;
							  }
						      invalidate();
					    }else{
						    // A rate at or below 1 returns to the unzoomed, unpanned view.
						    moveLen = 0;
					        scaleRate=(float) 1.0;
					        invalidate();
					    }
					    // Remembers this rate so the next move can tell zooming in from zooming
					    // out.
					    scaleRatePre = curRate;
				    }
				}else{
					// Reports true when either finger is outside the top and middle area, so the
					// pinch is not handled here.
					if(scrollListener!=null) scrollListener.onScroll(true);
				}
			}
		}
		return true;
	}
	
}
