/*
 * A custom Android view that draws a month calendar and reports taps. The top bar shows the month
 * name and the year, each between a back arrow and a forward arrow. Below it come a row of weekday
 * names, then up to six rows of day numbers, starting with the Sunday-first week that contains the
 * 1st. onDraw calls drawTitleBar first: it fills in the current year and month if unset and
 * computes the bar, cell and arrow geometry that the later draws and doClick read. drawDateDays
 * rebuilds dateList with each drawn cell's bounds, and doClick uses them for hit testing. Days
 * found in the report list get a ring, and today gets an underline.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.ReportDayInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarView extends View {

	private Context context;
	private DisplayMetrics dm = null;
	private Bitmap mLeftBitmap = null;
	private Bitmap mRightBitmap = null;
	private Paint textPaint = new Paint();
	private Paint linePaint = new Paint();
	private Paint circlePaint = new Paint();
	private int mWidth;
	private int mHeight;
	/**
	 * -1 marks these sizes and positions as unset; drawTitleBar computes each one only on the
	 * first draw where it is still -1.
	 */
	private float titleBarHeight = -1;
	private float dayHeight = -1;
	private float dayWidth = -1;
	/**
	 * Carries no alpha byte; drawTitleBar applies titleBarAlpha with setAlpha before the bar is
	 * filled.
	 */
	private int titleBarColor = 0x54b7e8;
	private int titleBarAlpha = 255;
	private int textColor = 0xffffff;
	private float textSize = 30L;
	private int curMonthAlpha = 255;
	/**
	 * Alpha for days outside the shown month, roughly 30% of full opacity, for both the day text
	 * and its ring.
	 */
	private int preMonthAlpha = 76;
	private int circleColor = Color.WHITE;
	private int alertColor = 0xffff8a8a;

	/**
	 * Month is 1-based here (1 to 12), unlike Calendar.MONTH; -1 means drawTitleBar substitutes
	 * today's year and month.
	 */
	private int mYear = -1;
	private int mMonth = -1;
	private float leftMonPicPos = -1;
	private float rightMonPicPos = -1;
	private float leftYearPicPos = -1;
	private float rightYearPicPos = -1;
	private float leftArrowWidth = -1;
	private float rightArrowWidth = -1;
	
	private MonthChangedListener onListener = null;
	/**
	 * Cells laid out by the last drawDateDays call, with their screen bounds; doClick searches
	 * this list to find the tapped day.
	 */
	private List<MyDateInfo> dateList = null;
	private List<ReportDayInfo> rptList = null;
	
	/**
	 * Callbacks fired from doClick; the int returned by selectedDate is not used by this view.
	 */
	public interface MonthChangedListener {
		//响应日期被改变的函数
		void dateChanged(int year, int month);
		//响应日期被选中的函数
		int selectedDate(int year, int month, int day);
	}

	public void setMonthChangedListener(MonthChangedListener listener){
		onListener = listener;
	}	
	
	public CalendarView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(){
		linePaint.setAntiAlias(true);
		textPaint.setAntiAlias(true); 
		circlePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(textColor);
		dm = context.getResources().getDisplayMetrics();
		
		dateList = new ArrayList<MyDateInfo>();
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		mWidth = getWidth();
		mHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	protected void onDraw(Canvas canvas) {
		drawTitleBar(canvas);
		drawDateTitle(canvas);
		drawDateDays(canvas);
	}
	 
    /**
     * Returns true for every event while enabled, so the view keeps receiving the gesture; only
     * ACTION_UP leads to doClick.
     */
    public boolean onTouchEvent(MotionEvent event){
        if(!isEnabled()){
            return false;
        }
        
        switch(event.getActionMasked()){
            case MotionEvent.ACTION_UP:
            	float y = event.getY();
            	float x = event.getX();
            	doClick(x, y);
            default:
                break;
        }
        return true;
    }
    
	/**
	 * Requests no redraw, so the new month shows on the next draw.
	 */
	public void setDateTime(int year, int month){
		mYear = year;
		mMonth = month;
	}
	
	/**
	 * The redraw lets drawDateDays ring each day whose year, month and day match an entry in the
	 * list.
	 */
	public void setReportList(List<ReportDayInfo> list){
		rptList = list;		
		invalidate();
		isFirst = false;
	}
	
	private void drawTitleBar(Canvas canvas){
		if((mYear == -1) || (mMonth == -1)){
			Calendar c = Calendar.getInstance();  
			mYear = c.get(Calendar.YEAR);
			mMonth = (c.get(Calendar.MONTH) + 1);
		}
		
		if(titleBarHeight == -1){
			// Scaled from a 1920-pixel-high reference screen. With a 1920 display, a 1000-high
			// view and 1080 width: bar 136, dayHeight (1000-136)/7 ≈ 123.4, dayWidth ≈ 154.3.
			// Seven row heights cover the weekday row plus six week rows.
			titleBarHeight = 136f * (float)dm.heightPixels / 1920;
			dayHeight = (mHeight - titleBarHeight) / 7;
			dayWidth = mWidth / 7f;
		}
		
		if(leftMonPicPos == -1){
			leftMonPicPos = 60f * (float)dm.widthPixels / 1080; 
		}
		// On a 1080-wide screen and view: midMargin 164, leftMonPicPos 60, rightMonPicPos
		// 540-82-20 = 438, leftYearPicPos 540+82 = 622, rightYearPicPos 1080-60-20 = 1000.
		float midMargin = 164f * (float)dm.widthPixels / 1080;
		if(rightMonPicPos == -1){
			rightMonPicPos = mWidth / 2 - midMargin / 2 - 20f;
		}
		if(leftYearPicPos == -1){
			leftYearPicPos = mWidth / 2 + midMargin / 2;
		}
		if(rightYearPicPos == -1){
			rightYearPicPos = mWidth - 60f * (float)dm.widthPixels / 1080 - 20f;
		}
		
		//draw title bar rect
		RectF oval = new RectF();                     // RectF对象       
		oval.left = 0;                              //左上角x
		oval.top = 0;                                   //左上角y
		oval.right = mWidth;                             //右下角x
		oval.bottom = titleBarHeight; 
		linePaint.setColor(titleBarColor);
		linePaint.setAlpha(titleBarAlpha);
		canvas.drawRect(oval, linePaint);
		
		//draw left arrow icons
		if(mLeftBitmap == null){
			mLeftBitmap = BitmapFactory.decodeResource(this.getResources(),  
				R.drawable.ico_calendar_left);
			leftArrowWidth = mLeftBitmap.getWidth();
		}
		// The left bitmap is drawn twice, as the back arrow for both the month and the year,
		// vertically centered in the bar.
		canvas.drawBitmap(mLeftBitmap,  leftMonPicPos,  (titleBarHeight - mLeftBitmap.getHeight()) / 2, linePaint);
		canvas.drawBitmap(mLeftBitmap,  leftYearPicPos,  (titleBarHeight - mLeftBitmap.getHeight()) / 2, linePaint);

		//draw right arrow icons
		if(mRightBitmap == null){
			mRightBitmap = BitmapFactory.decodeResource(this.getResources(),  
				R.drawable.ico_calendar_right);
			rightArrowWidth = mRightBitmap.getWidth();
		}
		canvas.drawBitmap(mRightBitmap,  rightMonPicPos,  (titleBarHeight - mLeftBitmap.getHeight()) / 2, linePaint);
		canvas.drawBitmap(mRightBitmap,  rightYearPicPos,  (titleBarHeight - mLeftBitmap.getHeight()) / 2, linePaint);
		
		//draw month text
		setTextSize();
		String title = getMonthCH();
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setAlpha(curMonthAlpha);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The label is centered in the span between the right edge of the back arrow and the left
		// edge of the forward arrow.
		float curW = rightMonPicPos - leftMonPicPos - leftArrowWidth;
		float textWidth = textPaint.measureText(title);
		float textCenterX = leftMonPicPos + (curW - textWidth) / 2 + leftArrowWidth;
		// The bar's midline, minus descent, plus half the glyph height gives the baseline that
		// vertically centers the text.
		float textCenterY = titleBarHeight / 2 - fm.descent + 
   		     (fm.descent - fm.ascent) / 2;  
		canvas.drawText(title, textCenterX, textCenterY, textPaint);

		//draw year text
		title = String.valueOf(mYear);
		curW = rightYearPicPos - leftYearPicPos - leftArrowWidth;
		textWidth = textPaint.measureText(title);
		textCenterX = leftYearPicPos + (curW - textWidth) / 2 + leftArrowWidth;
		textCenterY = titleBarHeight / 2 - fm.descent + 
   		     (fm.descent - fm.ascent) / 2;  
		canvas.drawText(title, textCenterX, textCenterY, textPaint);
	}
		
	/**
	 * Weekday names run Sunday to Saturday, matching Calendar.DAY_OF_WEEK values 1 to 7 that
	 * drawDateDays uses for column placement.
	 */
	private void drawDateTitle(Canvas canvas){
		setTextSize();
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setAlpha(curMonthAlpha);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		String title = "周日";
		float textWidth = textPaint.measureText(title);
		// The padding is measured from the first label and reused for all seven two-character
		// names.
		float freeW = (dayWidth - textWidth) / 2;
		float textCenterX = freeW;
		float textCenterY = dayHeight / 2 - fm.descent + 
   		     (fm.descent - fm.ascent) / 2;  
		 canvas.drawText(title, textCenterX, titleBarHeight + textCenterY, textPaint);
		 title = "周一";
		 textCenterX = dayWidth + freeW;
		 canvas.drawText(title, textCenterX, titleBarHeight + textCenterY, textPaint);
		 title = "周二";
		 textCenterX = dayWidth * 2 + freeW;
		 canvas.drawText(title, textCenterX, titleBarHeight + textCenterY, textPaint);
		 title = "周三";
		 textCenterX = dayWidth * 3 + freeW;
		 canvas.drawText(title, textCenterX, titleBarHeight + textCenterY, textPaint);
		 title = "周四";
		 textCenterX = dayWidth * 4 + freeW;
		 canvas.drawText(title, textCenterX, titleBarHeight + textCenterY, textPaint);
		 title = "周五";
		 textCenterX = dayWidth * 5 + freeW;
		 canvas.drawText(title, textCenterX, titleBarHeight + textCenterY, textPaint);
		 title = "周六";
		 textCenterX = dayWidth * 6 + freeW;
		 canvas.drawText(title, textCenterX, titleBarHeight + textCenterY, textPaint);
	}

	private void drawDateDays(Canvas canvas){
		// 1 means the 1st falls on Sunday and 7 means Saturday; this picks the 1st's column in the
		// first week row.
		int startWeekDay = getStartWeekDayOfThisMonth();
		
		String startTime = String.valueOf(mYear) + "-" + String.valueOf(mMonth) + "-01";
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float circleW = getCircleDiameter();
		dateList.clear();
		
		// Column i shows the day offset i - startWeekDay from the 1st. If the 1st is a Wednesday
		// (4), columns 1 to 3 get offsets -3 to -1, the last three days of the previous month, and
		// are drawn dimmed.
		for(int i = 1; i <= 7; i++){
			if(i < startWeekDay){
				textPaint.setAlpha(preMonthAlpha);
			}else{
				textPaint.setAlpha(curMonthAlpha);
			}
			
			MyDateInfo info = getDay(startTime, i - startWeekDay);
			if(info == null){
				continue;
			}
			
			int matchDay = info.day;
			String title = String.valueOf(matchDay);
			float textWidth = textPaint.measureText(title);
			float freeW = (dayWidth - textWidth) / 2;
			float textCenterX = (i - 1) * dayWidth + freeW;
			float startH = titleBarHeight + dayHeight;
			float textCenterY = dayHeight / 2 - fm.descent + 
	   		     (fm.descent - fm.ascent) / 2; 
			canvas.drawText(title, textCenterX, startH + textCenterY, textPaint);
			// The bounds are saved on the info object so doClick can map a touch back to this day.
			info.left = (i - 1) * dayWidth;
			info.right = i * dayWidth;
			info.top = startH;
			info.bottom = dayHeight + startH;
			dateList.add(info);
			
			ReportDayInfo rptInfo = getMatchReportDay(info.year, info.month, info.day);
			if(rptInfo != null){
				RectF oval = new RectF();                     
				// The ring is centered in the cell, with diameter from getCircleDiameter, so it
				// surrounds the day number.
				oval.left = info.left + (dayWidth -circleW) / 2;                              
				oval.top = info.top + (dayHeight -circleW) / 2;                                   
				oval.right = oval.left + circleW;                             
				oval.bottom = oval.top + circleW;
				circlePaint.setStyle(Paint.Style.STROKE);			
				circlePaint.setStrokeWidth(2);
				// Level 0 draws a white ring; any other level draws the alert color.
				if(rptInfo.getLevel() == 0){
					circlePaint.setColor(circleColor);
				}else{
					circlePaint.setColor(alertColor);
				}
				
				if(i < startWeekDay){
					circlePaint.setAlpha(preMonthAlpha);
				}else{
					circlePaint.setAlpha(curMonthAlpha);
				}
				// A 360-degree sweep from 270 degrees draws a full circle starting at the top.
				canvas.drawArc(oval, 270, 360, false, circlePaint);
			}

			if(isToday(info.year, info.month, info.day)){				
				linePaint.setColor(textColor);
				linePaint.setAlpha(curMonthAlpha);				
				RectF oval = new RectF();                     
				// The underline is textSize wide and 3 pixels tall, placed 4 pixels below the
				// ring's bottom edge.
				oval.left = info.left + (dayWidth -this.textSize) / 2;                              
				oval.top = info.top + circleW + (dayHeight -circleW) / 2 + 4;                                   
				oval.right = oval.left + this.textSize;                             
				oval.bottom = oval.top + 3; 
				canvas.drawRect(oval, linePaint);
			}
		}
		
		// This is the offset of the first day in the second week row. With the 1st on Wednesday
		// (4), startDiv is 4, so the row starts on the 5th (offset 4).
		int startDiv = (7 - startWeekDay) + 1;
		boolean isExit = false;
		// Up to five more rows follow. In row j, column i shows the offset (j-1)*7 + startDiv + i
		// - 1.
		for(int j = 1; j <= 5; j++){
			if(isExit){
				return;
			}
			
			// The fifth extra row is the sixth week. It is drawn only when its first day is still
			// in the shown month. For a 31-day month starting on Saturday, startDiv is 1, and the
			// row's first offset, 29, is the 30th, so the row is drawn.
			if(j == 5){
				MyDateInfo curInfo = getDay(startTime, (j - 1) * 7 + startDiv);
				if(curInfo.month != mMonth){
					return;
				}
			}
			
			for(int i = 1; i <= 7; i++){
				MyDateInfo info = getDay(startTime, (j - 1) * 7 + startDiv + i - 1);
				if(info == null){
					continue;
				}
				
				int matchDay = info.day;
				// Trailing days of the next month are dimmed in the same way as the leading days
				// of the previous month.
				if(info.month != mMonth){
					textPaint.setAlpha(preMonthAlpha);
				}else{
					textPaint.setAlpha(curMonthAlpha);
				}
				
				String title = String.valueOf(matchDay);
				float textWidth = textPaint.measureText(title);
				float freeW = (dayWidth - textWidth) / 2;
				float textCenterX = (i - 1) * dayWidth + freeW;
				// Rows start below the title bar, the weekday row and the first week row.
				float startH = titleBarHeight + dayHeight * (2) + (j - 1) * dayHeight;
				float textCenterY = dayHeight / 2 - fm.descent + 
		   		     (fm.descent - fm.ascent) / 2; 
				canvas.drawText(title, textCenterX, startH + textCenterY, textPaint);
				info.left = (i - 1) * dayWidth;
				info.right = i * dayWidth;
				info.top = startH;
				info.bottom = dayHeight + startH;
				dateList.add(info);
				
				ReportDayInfo rptInfo = getMatchReportDay(info.year, info.month, info.day);
				if(rptInfo != null){
					RectF oval = new RectF();                     
					oval.left = info.left + (dayWidth -circleW) / 2;                              
					oval.top = info.top + (dayHeight -circleW) / 2;                                   
					oval.right = oval.left + circleW;                             
					oval.bottom = oval.top + circleW;
					circlePaint.setStyle(Paint.Style.STROKE);
					circlePaint.setStrokeWidth(2);
					if(rptInfo.getLevel() == 0){
						circlePaint.setColor(circleColor);
					}else{
						circlePaint.setColor(alertColor);
					}
					if(info.month != mMonth){
						circlePaint.setAlpha(preMonthAlpha);
					}else{
						circlePaint.setAlpha(curMonthAlpha);
					}
					canvas.drawArc(oval, 270, 360, false, circlePaint);
				}

				if(isToday(info.year, info.month, info.day)){				
					linePaint.setColor(textColor);
					linePaint.setAlpha(curMonthAlpha);				
					RectF oval = new RectF();                     
					oval.left = info.left + (dayWidth -this.textSize) / 2;                              
					oval.top = info.top + circleW + (dayHeight -circleW) / 2+ 4;                                   
					oval.right = oval.left + this.textSize;                             
					oval.bottom = oval.top + 3; 
					canvas.drawRect(oval, linePaint);
				}				
			}
		}
	}

	/**
	 * Text size is three-eighths of the cell width, replaced by three-quarters of the cell height
	 * when it would exceed the full height. With dayWidth 154.3 and dayHeight 123.4, the size is
	 * about 57.9.
	 */
	private void setTextSize(){
		float curSize = (dayWidth * 3 / 4) / 2;
		if(curSize > dayHeight){
			curSize = (dayHeight * 3 / 4);
		}
		System.out.println("setTextSize>>" + curSize);
		this.textSize = curSize;
	}
	
	/**
	 * The diameter is the width of the two-digit string "12" plus 10 pixels, so a ring sized from
	 * it fits any day number.
	 */
	private float getCircleDiameter(){
		textPaint.setTextSize(textSize);
		String title = "12";
		float textWidth = textPaint.measureText(title);
		System.out.println("getCircleDiameter>>" + (textWidth + 10));
		return (textWidth + 10);
	}
	
	private boolean isFirst = true;
	/**
	 * Reads the clock on every call, so a draw after midnight moves the underline.
	 */
	private boolean isToday(int year, int month, int day){
		Calendar c = Calendar.getInstance();  
		int curY = c.get(Calendar.YEAR);
		int curM = (c.get(Calendar.MONTH) + 1);
		int curD = c.get(Calendar.DAY_OF_MONTH);
				
		if((curY == year) && (curM == month) && (curD == day)){
			return true;
		}else{
			return false;
		}		
	} 
	
	/**
	 * A linear scan where the first matching entry wins; a null list or no match yields null,
	 * meaning no ring is drawn.
	 */
	private ReportDayInfo getMatchReportDay(int year, int month, int day){
		ReportDayInfo ret = null;
		for(int i = 0; (rptList != null) && (i < rptList.size()); i++){
			if((rptList.get(i).getYear() == year) 
					&& (rptList.get(i).getMonth() == month) 
					&& (rptList.get(i).getDay() == day)){
				ret = rptList.get(i);
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Falls back to 1 (Sunday) if parsing fails; the default time zone and locale calendar are
	 * used.
	 */
	private int getStartWeekDayOfThisMonth(){
		int ret = 1;
		
		String dateT = String.valueOf(mYear) + "-" + String.valueOf(mMonth) + "-01";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			 java.util.Date date = format.parse(dateT);
			 GregorianCalendar calendar = new GregorianCalendar();
			 calendar.setTime(date);
			 ret = calendar.get(Calendar.DAY_OF_WEEK);
		  } catch (Exception e) {
			  System.out.println("输入的日期格式不合理！");
		 }

		return ret;
	}
	
	/**
	 * Calendar.add carries across month and year boundaries: the 1st of a month shifted by -1
	 * gives the previous month's last day. Returns null if dateTime cannot be parsed.
	 */
	private MyDateInfo getDay(String dateTime, int divDay){  
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
        MyDateInfo ret = null;
        try {  
	      
	       // The result is midnight of the 1st in the default time zone, shifted by whole calendar
	       // days.
	       long curTick = format.parse(dateTime).getTime();     
	       GregorianCalendar newCalendar = new GregorianCalendar();
	       newCalendar.setTimeInMillis(curTick);
	       newCalendar.add(Calendar.DAY_OF_MONTH, divDay);
	       ret = new MyDateInfo();
	       ret.year = newCalendar.get(Calendar.YEAR);
	       ret.month = (newCalendar.get(Calendar.MONTH) + 1);
	       ret.day = newCalendar.get(Calendar.DAY_OF_MONTH);
	   } catch (Exception e) {  
	      System.out.println("输入的日期格式不合理！");  
	  }     

       return ret;  
   }  
	
	/**
	 * Any value outside 1 to 11 falls through to the twelfth-month label.
	 */
	private String getMonthCH(){
		return  (mMonth == 1) ? ("一月") : 
			(mMonth == 2) ? ("二月"): 
			(mMonth == 3) ? ("三月"): 
			(mMonth == 4) ? ("四月"): 
			(mMonth == 5) ? ("五月"): 
			(mMonth == 6) ? ("六月"): 
			(mMonth == 7) ? ("七月"): 
			(mMonth == 8) ? ("八月"): 
			(mMonth == 9) ? ("九月"): 
			(mMonth == 10) ? ("十月"): 
			(mMonth == 11) ? ("十一月"): ("十二月");
	}
	
	/**
	 * The title bar is split into four tap zones. With the 1080 layout and an arrow width of 40:
	 * monDiv 338, previous month from 0 to ≈212.7, next month from ≈325.3 to 550, previous year
	 * from 550 to ≈774.7, next year from ≈887.3 to 1080. Taps between zones do nothing.
	 */
	private void doClick(float x, float y){
		float monDiv = rightMonPicPos - leftMonPicPos - leftArrowWidth;
		float yearDiv = rightYearPicPos - leftYearPicPos - leftArrowWidth;
		float sLeftMonIconPos = 0;
		float eLeftMonIconPos = leftMonPicPos + leftArrowWidth + (monDiv / 3);
		float sRightMonIconPos = rightMonPicPos  - (monDiv / 3);
		float eRightMonIconPos = rightMonPicPos + leftArrowWidth + ((leftYearPicPos - rightMonPicPos - leftArrowWidth) / 2);
		
		float sLeftYearIconPos = leftYearPicPos - ((leftYearPicPos - rightMonPicPos - leftArrowWidth) / 2);
		float eLeftYearIconPos = leftYearPicPos + leftArrowWidth + (monDiv / 3);
		float sRightYearIconPos = rightYearPicPos  - (yearDiv / 3);
		float eRightYearIconPos = mWidth;
		
		if((y >= 0) && (y <= titleBarHeight)){
			if((x >= sLeftMonIconPos) && (x <= eLeftMonIconPos)){
				// Stepping back from the first month wraps to month 12 of the previous year;
				// stepping forward from month 12 wraps to month 1 of the next year.
				if(mMonth > 1){
					mMonth--;
				}else{
					mMonth = 12;
					mYear--;
				}
				
				if (onListener != null){
					onListener.dateChanged(mYear, mMonth);
				}
			}else if((x >= sRightMonIconPos) && (x <= eRightMonIconPos)){
				if(mMonth == 12){
					mMonth = 1;
					mYear++;
				}else{
					mMonth++;
				}
				
				if (onListener != null){
					onListener.dateChanged(mYear, mMonth);
				}
			}else if((x >= sLeftYearIconPos) && (x <= eLeftYearIconPos)){
				mYear--;
				if (onListener != null){
					onListener.dateChanged(mYear, mMonth);
				}
			}else if((x >= sRightYearIconPos) && (x <= eRightYearIconPos)){
				mYear++;
				if (onListener != null){
					onListener.dateChanged(mYear, mMonth);
				}
			}
		}
		
		// Cells begin below the weekday row, so a tap in the title bar never matches a cell as
		// well.
		for(int i = 0; i < dateList.size(); i++){
			MyDateInfo info = dateList.get(i);
			if((x >= info.left) && (x <= info.right)
					&& (y >= info.top) && (y <= info.bottom)){
				if (onListener != null){
					onListener.selectedDate(info.year, info.month, info.day);
				}
				
				break;
			}
		}
	}
	
	/**
	 * A day's 1-based date plus the cell rectangle it occupied in the last draw.
	 */
	private class MyDateInfo{
		public int year = 0;
		public int month = 0;
		public int day = 0;
		
		public float left = 0;
		public float right = 0;
		public float top = 0;
		public float bottom = 0;
		
		public MyDateInfo(){
			
		}
	}
}
