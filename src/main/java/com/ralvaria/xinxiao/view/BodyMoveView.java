/*
 * Draws one night's out-of-bed chart as a custom View: a header with the out-of-bed count and
 * total duration, then a vertical timeline split into hour divisions from the start tick to the
 * end tick (both in seconds). Callers pass in the ticks, the BodyMoveInfo list and an optional
 * count and total through setters. onDraw then recomputes all geometry from the view size cached
 * in onLayout, scaling most measures from a 1080 by 1592 design. Each pass paints, in order, the
 * header, dashed hour lines, the central column, time labels and one bar per move. A tap released
 * over a bar toggles a bubble with that move's start time and duration: it stores the bar's index
 * and centre y, then invalidates.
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
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.BodyMoveInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * None of the setters requests a redraw, so the caller must invalidate after changing data.
 */
public class BodyMoveView extends View{
	
	private Context context;

	/**
	 * Design reference sizes in pixels. Vertical measures are scaled by mHeight /
	 * NORMAL_BASE_HEIGHT and horizontal ones by a width / BASE_WIDTH, so at a height of 796 the
	 * header becomes 172 px.
	 */
	private static final float BASE_WIDTH = 1080;
	private static final float NORMAL_BASE_HEIGHT = 1592;
	private static final float HEAD_HEIGHT = 344;
	private static final float CHART_MARGIN = 114;
	private static final float CHART_HEIGHT = 1022;
	private static final float TEXT_START_X = 130;
	private static final float MARGIN_H1 = 54;
	private static final float MARGIN_H2 = 49;
	private static final float FONT_SIZE_H1 = 40;
	private static final float FONT_SIZE_H2 = 188;
	private static final float FONT_SIZE_UNIT = 32;
	private static final float HEAD_FONT_ALLSIZE = 228;
	private static final float MIN_FONT_SIZE_H1 = 25;
	private static final float MIN_FONT_SIZE_UNIT = 20;
	private static final float TEXT_MARGIN = 76;
	private static final float RIGHT_TEXT_MARGIN = 124;
	
	
	/**
	 * Cached in onLayout and read by every draw routine, so they stay zero until the first layout
	 * pass.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Recomputed at the start of each onDraw: the header height, the chart height, and the chart's
	 * top y, which sits CHART_MARGIN below the header.
	 */
	private float mTitleBarHeight;
	private float mOutBedHeight;
	private float mOutBedStartY;
	
	private DisplayMetrics dm = null;

    private Bitmap mBitmap = null;
    
    public BodyMoveView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BodyMoveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	// tick is in seconds
	private String getTime(long startTick) {
        // Multiplies by 1000 because Date takes milliseconds, then formats as 24-hour HH:mm in the
        // default time zone.
        Date date = new Date(startTick * 1000);   
        GregorianCalendar cal = new GregorianCalendar();  
        cal.setTime(date);
        
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String str_time = df.format(cal.getTime());
        
        return str_time;
    }

	public BodyMoveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}	
	
	private Paint linePaint = new Paint();
	private Paint movePaint = new Paint();
	private Paint sleepPaint = new Paint();
	private Paint textPaint = new Paint();
	private Paint tripPaint = new Paint();
	private Paint headPaint = new Paint();
	
	
	/**
	 * The six-digit colours have no alpha byte, so they depend on init calling setAlpha after
	 * setColor; the ff-prefixed trip and bar colours are already opaque.
	 */
	private int lineColor = 0xe9eef1;
	private int lineAlpha = 127;
	private int moveColor = 0xffd200;
	private int moveAlpha = 255;
	private int sleepColor = 0x61c2ff; 
	private int sleepAlpha = 76;
	private int textColor = 0xffffff;
	private int textAlpha = 153;
	private int textSize = 22;
	private int tripColor = 0xff272f53;
	private int tripAlpha = 255;
	private float tripSize = 26;
	private int barColor = 0xff34295b;
	private int barAlpha = 76;
	private int alpha_f = 255; 
	private int alpha_60 = 153;
	private int alpha_20 = 51;
	
	
	/**
	 * Minimum number of one-hour divisions the chart height is split into, so short spans do not
	 * stretch to fill the whole chart.
	 */
	private int divCount = 7;
	/**
	 * showTripY is the vertical centre of the selected move's bar; bodyMoveIndex is the selected
	 * list entry, or -1 when no bubble is shown.
	 */
	private float showTripY = 0;
	private int bodyMoveIndex = -1;
	
	private long startTick = 0;
	private long endTick = 0;
	private List<BodyMoveInfo> bodyMoves = null;
	/**
	 * -1 means unset; drawHeadBar then derives the count and the total from bodyMoves.
	 */
	private int outbedCount = -1;
	private int totalTime = -1;
	
	private void init() {		  
		linePaint.setAntiAlias(true);
		movePaint.setAntiAlias(true);
		sleepPaint.setAntiAlias(true);
		textPaint.setAntiAlias(true);		
		tripPaint.setAntiAlias(true);
		headPaint.setAntiAlias(true);
		
		linePaint.setStyle(Paint.Style.FILL);
		// setAlpha must follow setColor, because setColor replaces the alpha together with the
		// RGB.
		linePaint.setColor(lineColor);
		linePaint.setAlpha(lineAlpha);
        
		movePaint.setStyle(Paint.Style.FILL);
		movePaint.setColor(moveColor);
		movePaint.setAlpha(moveAlpha);
		
		sleepPaint.setStyle(Paint.Style.FILL);
		sleepPaint.setColor(sleepColor);
		sleepPaint.setAlpha(sleepAlpha);
        
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setAlpha(textAlpha);
		textPaint.setTextSize(textSize);
		
		tripPaint.setStyle(Paint.Style.FILL);
		tripPaint.setColor(tripColor);
		tripPaint.setAlpha(tripAlpha);
		tripPaint.setTextSize(tripSize);
		
		headPaint.setStyle(Paint.Style.FILL);
		headPaint.setColor(barColor);
		headPaint.setAlpha(barAlpha);	
		
		// Later draws size the central column from the display width, not the view width.
		dm = context.getResources().getDisplayMetrics();		
	}
	
	public void setStartTime(long startTick) {
		this.startTick = startTick;		
	}
	
	public void setEndTime(long endTick) {
		this.endTick = endTick;
	}
	
	public void setBodyMoves(List<BodyMoveInfo> bodyMoves) {
		// A null list is ignored and the old one kept. A new list clears the selection because
		// bodyMoveIndex indexes the previous list.
		if (bodyMoves != null) {
			this.bodyMoves = bodyMoves;
			bodyMoveIndex = -1;
		}
	}
	
	public void setOutbedCount(int count) {
		this.outbedCount = count;
	}
	
	public void setTotalTime(int time) {
		this.totalTime = time;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		mWidth = this.getWidth();
		mHeight = this.getHeight();
		
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The two height setters must run first because every draw step reads the heights they
		// compute; later steps paint over earlier ones.
		setTitleBarHeight();
		
		setOutBedHeight();
		
		drawHeadBar(canvas);
		
		drawLine(canvas);
		
		drawSleep(canvas);
		
		drawText(canvas);
		
		drawBodyMove(canvas);		
		
		// The bubble is drawn last so it sits above the bars.
		if (bodyMoveIndex != -1) {
			drawTrip(canvas);
		}
	}
	
	private float getFloatDivCount() {
		// Span in fractional hours, so 19800 s gives 5.5; it is zero when the ticks are equal or
		// unset.
		float count = (float)(endTick - startTick) / 3600;
		return count;
	}
	
	private void setTitleBarHeight() {
		mTitleBarHeight = HEAD_HEIGHT * mHeight / NORMAL_BASE_HEIGHT;
	}
	
	private void setOutBedHeight() {
		mOutBedHeight = CHART_HEIGHT * mHeight / NORMAL_BASE_HEIGHT;
		mOutBedStartY = (HEAD_HEIGHT + CHART_MARGIN) * mHeight / NORMAL_BASE_HEIGHT;
	}
	
	private float getEveryDivLength() {
		float divLen;
		float floatcount = getFloatDivCount();
		// Spans up to divCount hours use divCount divisions, so 5.5 hours fills 5.5/7 of the
		// chart. Longer spans round up, so 9.5 hours gives 10 divisions and the last half-division
		// stays empty.
		if (floatcount <= divCount) {
			divLen = mOutBedHeight / divCount;
		} else {
			int c = (int)floatcount;
			if (floatcount - c > 0) {
				c += 1;
			}
			divLen = mOutBedHeight / c;
		}
		return divLen;
	}
	
	private void drawHeadBar(Canvas canvas) {
		RectF r = new RectF();
		r.left = 0;
		r.top = 0;
		r.right = mWidth;
		r.bottom = mTitleBarHeight;
		canvas.drawRect(r, headPaint);
		
		// Fonts scale with the header height. At 344 px the number font is 228 - 40 = 188 and the
		// unit font 32. At 172 px, H1 clamps up to 25, the number font becomes 89 and the unit
		// font clamps up to 20; seconds use two thirds of the number font.
		float originFont = mTitleBarHeight * HEAD_FONT_ALLSIZE / HEAD_HEIGHT;
		float H1Font = mTitleBarHeight * FONT_SIZE_H1 / HEAD_HEIGHT;
		if (H1Font < MIN_FONT_SIZE_H1) {
			H1Font = MIN_FONT_SIZE_H1;
		}
		float OutH2Font = originFont - H1Font;
		float MinH2Font = 2*OutH2Font/3;
		float H2UnitFont = FONT_SIZE_UNIT*OutH2Font/FONT_SIZE_H2; 
		if (H2UnitFont < MIN_FONT_SIZE_UNIT) {
			H2UnitFont = MIN_FONT_SIZE_UNIT;
		}
		float startY = MARGIN_H1 * mTitleBarHeight / HEAD_HEIGHT;
		
		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(H1Font);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		
		float startX = TEXT_MARGIN * mWidth / BASE_WIDTH;
		String str = "离床次数";
		textPaint.measureText(str);
		// Offset from a box top to the baseline that centres the glyphs vertically in a box H1Font
		// tall.
		float Y =  H1Font/2 - fm.descent + (fm.descent - fm.ascent)/2;
		float startY1 = startY + Y;
		canvas.drawText(str, startX, startY1, textPaint);
		
		startY += H1Font;
		startY += MARGIN_H2 * mTitleBarHeight / HEAD_HEIGHT;
		
		Paint h2Paint = new Paint();
		h2Paint.setAntiAlias(true);
		h2Paint.setStyle(Paint.Style.FILL);
		h2Paint.setColor(textColor);
		h2Paint.setAlpha(alpha_f);
		h2Paint.setTextSize(OutH2Font);
		
		Paint.FontMetrics fh2 = h2Paint.getFontMetrics();
		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha_60);		
		textPaint.setTextSize(H2UnitFont);
		
		int count;
		// With no count set, this falls back to the list size, so bodyMoves must be non-null in
		// that case.
		if (outbedCount != -1) {
			count = outbedCount;
		} else {
			count = bodyMoves.size();
		}
		// Single digits 1 to 9 are zero-padded, so 5 shows as 05; zero and values of ten or more
		// are shown as is.
		if (count > 0  && count < 10) {
			str = "0" + count;
		} else {
			str = String.valueOf(count);
		}
		float outbedW = h2Paint.measureText(str);
		float Y2 = OutH2Font/2 - fh2.descent + (fh2.descent - fh2.ascent)/2;
		float startY2 = startY + Y2;
		canvas.drawText(str, startX, startY2, h2Paint);
		
		str = "次";
		// The unit sits 2 px after the measured number, on the same baseline.
		float circleleftW = 2 + outbedW;
		float circleY = startY2;
		canvas.drawText(str, startX + circleleftW, circleY, textPaint);
		
		// total out-of-bed time in seconds
		long outBedTick = 0;
		// Summed getDiv values are treated as seconds, so 755 splits into 12 minutes and 35
		// seconds below.
		if (totalTime != -1) {
			outBedTick = totalTime;
		} else {
			for (int i=0; i<bodyMoves.size(); i++) {
				outBedTick += bodyMoves.get(i).getDiv();
			}
		}
		int totalMinutes = (int)outBedTick / 60;
		int leftSeconds = (int)outBedTick - totalMinutes * 60;
		str = String.valueOf(totalMinutes);
		float minuts = h2Paint.measureText(str);
		
		str = "分钟";
		float minunit = textPaint.measureText(str);
		
		Paint s2Paint = new Paint();
		s2Paint.setAntiAlias(true);
		s2Paint.setStyle(Paint.Style.FILL);
		s2Paint.setColor(textColor);
		s2Paint.setAlpha(alpha_f);
		s2Paint.setTextSize(MinH2Font);
		s2Paint.getFontMetrics();
		str = String.valueOf(leftSeconds);
		float seconds = s2Paint.measureText(str);
		str = "秒";
		float secUnit = textPaint.measureText(str);
		
		// Width of the whole right-hand group with its 2, 5 and 2 px gaps, so the group ends
		// RIGHT_TEXT_MARGIN (scaled) from the right edge; the label above starts at the same x.
		float allW = 2 + minuts + minunit + 5 + seconds + 2 + secUnit;
		float rightX = mWidth - RIGHT_TEXT_MARGIN * mWidth / BASE_WIDTH - allW;
		
		str = "总离床时长";
		textPaint.setAlpha(alpha_f);
		textPaint.setTextSize(H1Font);
		// Reuses the first row's baseline so this label lines up with the left-hand label.
		canvas.drawText(str, rightX, startY1, textPaint);
		
		canvas.drawText(String.valueOf(totalMinutes), rightX, startY2, h2Paint);		
		rightX += 2 + minuts;
		
		str = "分钟";
		textPaint.setAlpha(alpha_60);		
		textPaint.setTextSize(H2UnitFont);
		canvas.drawText(str, rightX, startY2, textPaint);
		
		rightX += minunit + 5;
		canvas.drawText(String.valueOf(leftSeconds), rightX, startY2, s2Paint);
		
		rightX += seconds + 2;
		str = "秒";
		canvas.drawText(str, rightX, startY2, textPaint);
	}
	
	private void drawLine(Canvas canvas) {
		float floatDivCount = getFloatDivCount();
		int divc = 0;
		// Span rounded up to whole hours, so 5.5 gives 6.
		divc = (int)floatDivCount;
		if (floatDivCount - divc > 0) {
			divc += 1;
		}
		float divHeight = getEveryDivLength();
		
		System.out.println("bodymoveview divc:" + divc + " divH:" + divHeight);
		
		float spot = 0;
		// Dashes of 2 px drawn, 2 px skipped.
		PathEffect effects = new DashPathEffect(new float[]{2,2,2,2},1);			
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		float tmpH = spot;
		// A zero span still gets one dashed line at the chart top.
		if (floatDivCount == 0) {
			Path path=new Path();  
			path.moveTo(0, mOutBedStartY + tmpH);  
			path.lineTo(mWidth, mOutBedStartY + tmpH);
			linePaint.setPathEffect(effects);  
			canvas.drawPath(path, linePaint);
		} else {
			// One dashed line at the start of each hour, from 0 to divc-1 divisions, so a 5.5-hour
			// span gets six lines.
			for (int i=0; i<divc; i++) {
				tmpH = spot;
				tmpH += divHeight * i;			
				
				Path path=new Path();  
				path.moveTo(0, mOutBedStartY + tmpH);  
				path.lineTo(mWidth, mOutBedStartY + tmpH); 
				linePaint.setPathEffect(effects);  
				canvas.drawPath(path, linePaint);	
			}
		}	
		
		// Restores the fill style and clears the dash so the solid end line is drawn plain.
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setPathEffect(null);
		tmpH = spot;
		// The solid line marks the end of the span: one division down for a zero span, otherwise
		// span times divHeight; both inner branches reach that same position, for example 5.5
		// divisions.
		if (floatDivCount == 0) {
			tmpH += divHeight;
			canvas.drawLine(0, mOutBedStartY + tmpH, mWidth, mOutBedStartY + tmpH, linePaint);
		} else {
			if (floatDivCount - divc == 0) {			
				tmpH += divc * divHeight;
				canvas.drawLine(0, mOutBedStartY + tmpH, mWidth, mOutBedStartY + tmpH, linePaint);
			} else {
				tmpH += (float)(floatDivCount - (int)floatDivCount) * divHeight;
				tmpH += (int)floatDivCount * divHeight;
				canvas.drawLine(0, mOutBedStartY + tmpH, mWidth, mOutBedStartY + tmpH, linePaint);
			}
		}
	}
	
	private void drawSleep(Canvas canvas) {		
		canvas.drawColor(Color.TRANSPARENT);
		
		float floatDivCount = getFloatDivCount();
		int tmpdiv = (int)floatDivCount;
		float divHeight = getEveryDivLength();
		float tmpH = 0;
		float divH = 0;
		
		// divH is the column height: span in hours times divHeight, or one division when the span
		// is zero; drawText repeats this logic.
		if (floatDivCount != 0 && floatDivCount - tmpdiv == 0) {
			divH = tmpdiv * divHeight;
		} else if (floatDivCount == 0){
			divH = divHeight;
		} else {
			tmpH = (float)(floatDivCount - tmpdiv) * divHeight;	
			divH = tmpdiv * divHeight;
			divH += tmpH;
		}
		
		// The column is 130 design px wide, scaled by display width and centred on the view's
		// horizontal midpoint.
		float startX = TEXT_START_X * dm.widthPixels / BASE_WIDTH;
		float width = mWidth / 2 - startX/2;
		
		sleepPaint.setStyle(Paint.Style.FILL);
		RectF r = new RectF();
		r.left = width;
		r.top = mOutBedStartY;
		r.right = mWidth / 2 + startX/2;
		r.bottom = mOutBedStartY + divH;
		canvas.drawRect(r, sleepPaint);
	}
	
	private void drawText(Canvas canvas) {
		float floatDivCount = getFloatDivCount();
		int tmpdiv = (int)floatDivCount;
		
		float divHeight = getEveryDivLength();
		float tmpH = 0;
		float divH = 0;
		// tmpH keeps only the partial last hour's height, which places the end label below.
		if (floatDivCount != 0 && floatDivCount - tmpdiv == 0) {
			divH = tmpdiv * divHeight;
		} else if (floatDivCount == 0){
			divH = divHeight;
		} else {
			tmpH = (float)(floatDivCount - tmpdiv) * divHeight;	
			divH = tmpdiv * divHeight;
			divH += tmpH;
		}

		 	  
		float startX = TEXT_START_X * dm.widthPixels / BASE_WIDTH;
		
		textPaint.setTextSize(textSize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		String str = "上床  " + getTime(startTick);
	
		textPaint.setTextSize(textSize);
		float tmplen = textPaint.measureText(str);		
		// Right-aligns the bed label 18 px left of the column; its text box starts 4 px below the
		// chart top.
		float x = mWidth / 2 - tmplen - 18 - startX/2;
		float Y = 4;
		float allY = textSize/2 - fm.descent + (fm.descent - fm.ascent)/2;
		Y += allY;
		canvas.drawText(str, x, mOutBedStartY + Y, textPaint);
		
		str = "离床";
		tmplen = textPaint.measureText(str);
		// 18 + 22 + 14 skips a gap, the 22 px legend square drawn in drawBodyMove and a second
		// gap, so the label follows that square.
		x = mWidth / 2 + startX / 2 + 18 + 22 + 14;
		Y = 4;
		Y += allY;
		canvas.drawText(str, x, mOutBedStartY + Y, textPaint);
		
		str = "起床  " + getTime(endTick);
		tmplen = textPaint.measureText(str);
		x = mWidth / 2 - tmplen - 18 - startX/2;
		// If the partial last hour is shorter than the label plus 8 px, the label sits 2 px below
		// the last whole-hour line; this includes whole-hour spans, where the partial hour is
		// zero. Otherwise it ends 8 px above the end line. With textSize 22, a 20 px partial hour
		// takes the first branch.
		if (tmpH < textSize + 8) {
			Y = divH - tmpH + 2;
		} else {
			Y = divH - 2 * 4 - textSize;
		}
		allY = textSize/2 - fm.descent + (fm.descent - fm.ascent)/2;
		Y += allY;
		canvas.drawText(str, x, mOutBedStartY + Y, textPaint);
		
	}
	
	private void drawBodyMove(Canvas canvas) {
		float floatDivCount = getFloatDivCount();
		int tmpdiv = (int)floatDivCount;
		float divHeight = getEveryDivLength();
		float startX = TEXT_START_X * dm.widthPixels / BASE_WIDTH;
			
		// One division is one hour, so a minute is a sixtieth of it.
		float oneMinH = divHeight / 60;
		
		// legend marker beside the out-of-bed label
		RectF rect = new RectF();
		rect.left = mWidth / 2 + startX/2 + 18;
		rect.top = mOutBedStartY + 4;
		rect.right = mWidth / 2 + startX / 2 + 18 + 22;
		rect.bottom = mOutBedStartY + 4 + 22;
		canvas.drawRect(rect, movePaint);
		
		float x = mWidth / 2 - startX/2;
		float tmpWidth = mWidth / 2 + startX/2;
		
		// Each bar starts at its offset from startTick in hours times divHeight and is getMinute()
		// minutes tall. With divHeight 100, a move 90 minutes in lasting 3 minutes spans 150 to
		// 155 px below the chart top.
		for (int i=0; bodyMoves != null && i<bodyMoves.size(); i++) {
			long tick = bodyMoves.get(i).getStartTick();
			float tmpH = (float)(tick - startTick) / 3600 * divHeight;
			rect.left = x;
			rect.top = mOutBedStartY + tmpH;
			rect.right = tmpWidth;
			rect.bottom = mOutBedStartY + tmpH + bodyMoves.get(i).getMinute() * oneMinH;
			canvas.drawRect(rect, movePaint);
		}
	}
	
	
	private void drawTrip(Canvas canvas) {
		 // Decoded once and cached. After scaling, the cache holds the scaled bitmap, so later
		 // draws at the same width skip the scaling branch.
		 if(mBitmap == null) {
             mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.single_frame);
         }
		 
		float startX = TEXT_START_X * dm.widthPixels / BASE_WIDTH;
		float x = mWidth / 2 + startX / 2 + 3;
		float tripW = mBitmap.getWidth();
		float tripH = mBitmap.getHeight();
		// The bubble must fit between the column and the right edge with 8 px to spare; scaling
		// keeps the aspect ratio.
		if (tripW > (mWidth - startX) / 2) {
			tripW = (mWidth - startX) / 2 - 8;
			tripH = tripW * tripH / mBitmap.getWidth();
			mBitmap = Bitmap.createScaledBitmap(mBitmap, (int)tripW, (int)tripH, true);
		} else {
			tripW = mBitmap.getWidth();
			tripH = mBitmap.getHeight();
		}
		// Placed 3 px right of the column and centred vertically on the selected bar's middle.
		canvas.drawBitmap(mBitmap, x, showTripY - tripH/2, tripPaint);
		float y = tripH/2;
		// Text size is a tenth of the bubble width, capped at 0.6 of half its height, so a 400 by
		// 200 bubble gives 40.
		tripSize = tripW/10;
		if (tripSize > 0.6f*y) {
			tripSize = 0.6f*y;
		}
		tripPaint.setColor(tripColor);
		tripPaint.setAlpha(tripAlpha);
		tripPaint.setTextSize(tripSize);
		Paint.FontMetrics fm = tripPaint.getFontMetrics();
		
		String str1="时间：" + getTime(bodyMoves.get(bodyMoveIndex).getStartTick());
		String str2="时长：" + bodyMoves.get(bodyMoveIndex).getDurationString();

		float tmplen1 = tripPaint.measureText(str1);
		float tmplen2 = tripPaint.measureText(str2);
		float left;
		// The longer line sets the shared x, which centres that line in the bubble.
		if (tmplen1 > tmplen2) {
			left = tripW - tmplen1;
		} else {
			left = tripW - tmplen2;
		}
		x = x + left / 2;
		
		// y is the height of one line slot in the bubble
		float textY = showTripY - y + (y - tripSize) * 2 / 3;
		float tmpY = tripSize/2;
		tmpY -= fm.descent;
		tmpY += (fm.descent - fm.ascent)/2;

		canvas.drawText(str1, x, textY + tmpY, tripPaint);
		
		canvas.drawText(str2, x, showTripY + (y - tripSize) / 3 + tmpY, tripPaint);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view consumes nothing.
		if (!isEnabled()) {
			return false;
		}		
		
		int action = event.getActionMasked();
		switch (action) {
		// Taps act only on release.
		case MotionEvent.ACTION_UP:
			float y = event.getY();
			float x = event.getX();
			showTrip(x, y);
			break;
		}
		// Returning true for every event, ACTION_DOWN included, lets the view receive the later
		// ACTION_UP.
		return true;
	}
	
	private void showTrip(float x, float y) {
		float floatDivCount = getFloatDivCount();
		int tmpdiv = (int)floatDivCount;
		float divHeight = getEveryDivLength();
		float startX = TEXT_START_X * dm.widthPixels / BASE_WIDTH;
	
		float oneMinH = divHeight / 60;
		
		float doublex = mWidth / 2 - startX / 2;
		float triplex = mWidth / 2 + startX / 2;
		
		// Taps outside the column are ignored.
		if (x < doublex || x > triplex) {
			return;
		}
		
		for (int i=0; bodyMoves != null && i<bodyMoves.size(); i++) {
			long tick = bodyMoves.get(i).getStartTick();
			float tmpY = (float)(tick - startTick) / 3600 * divHeight;
			
			float dinH = (float)(tmpY + bodyMoves.get(i).getMinute() * oneMinH);
			// A 5 px tolerance above and below each bar makes short bars easier to hit.
			if (y >= mOutBedStartY + tmpY - 5 && y <= mOutBedStartY + dinH + 5) {
				// Tapping the selected bar again hides the bubble; tapping another bar selects it.
				if (bodyMoveIndex == i) {
					bodyMoveIndex = -1;
				} else {
					bodyMoveIndex = i;
				}
				// Centre of the tapped bar; invalidate reruns onDraw, which draws the bubble while
				// the index is not -1.
				showTripY = mOutBedStartY + tmpY + ((float)dinH - tmpY)/2;
				invalidate();
			}
		}
	}	
}
