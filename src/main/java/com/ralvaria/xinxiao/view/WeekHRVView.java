/*
 * Draws a weekly heart-rate-variability table onto a canvas: a title line, then a grid of 7 rows
 * by 8 columns, then the metric strings of each WeekHrvInfo in the data list. The first column
 * holds metric labels with reference ranges, and the first row holds the weekday headers. Every
 * position and font size is scaled from a 1080-wide, 1046-high reference layout, using the width
 * and height captured in onLayout. onDraw runs title, grid and data in that order, and drawBGData
 * must come before drawData because it sets cellWidth and cellHeight, which drawData reuses. All
 * three steps share textPaint and reset its size before drawing.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class WeekHRVView extends View {
	
	private int mWidth;
	private int mHeight;
	/**
	 * The 7 rows are one weekday header row plus six metric rows, where SDANN spans two of them.
	 */
	private static final float CELL_H_COUNT = 7;
	/**
	 * The 8 columns are one label column plus seven day columns.
	 */
	private static final float CELL_W_COUNT = 8;
	
	private float cellWidth;
	private float cellHeight;
	
	/**
	 * These are reference-layout pixels, multiplied by the real width over BASE_WIDTH, so on a
	 * 540-wide view each side margin becomes 28.
	 */
	private static final float MARGIN_LEFT = 56;   // 系数
	private static final float MARGIN_RIGHT = 56;  // 系数 
	/**
	 * These are multiplied by the real height over NORMAL_BASE_HEIGHT, so on a 523-high view the
	 * grid starts at y 110 and ends 36 above the bottom.
	 */
	private static final float HEAD_HEIGHT = 220; // 系数
	private static final float TAIL_HEIGHT = 72;  // 系数

	private static final float BASE_WIDTH = 1080;  // 系数
	private static final float NORMAL_BASE_HEIGHT = 1046;  // 系数：标准屏幕除去虚拟按键的高度

	private static final float  TITLE_FONT_SIZE = 40;
	private static final float  CHART_TITLE_FONT = 32;
	private static final float  CHART_ROW_FONT1 = 24;
	private static final float  CHART_ROW_FONT2 = 18;

	private static final float TITLE_MARGIN_H1 = 90;  // 文字绘制位置是基线，所有这个边距要调大一些
	private static final float TITLE_MARGIN_H2 = 50;
	
	private Paint linePaint = new Paint();
	private Paint textPaint = new Paint();
	
	/**
	 * 153 is 60 percent of the fully opaque 255.
	 */
	private int alpha_f = 255;
	private int alpha_60 = 153;
	
	private int textColor = 0xFFFFFFFF;
	private int lineColor = 0xFFE9EEF1; 
	
	private float startLineY = 0 ;
	private float endLineY = 0 ;
	
	// 数据
	private List<WeekHrvInfo> dataList = null;
	
	public WeekHRVView(Context context) {
		super(context);
		init();
	}

	public WeekHRVView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
    
	public WeekHRVView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(){
		linePaint.setAntiAlias(true);
		textPaint.setAntiAlias(true);
		
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(lineColor);
		linePaint.setAlpha(alpha_60);
		linePaint.setStrokeWidth(2);
		
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha_f);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Every draw method scales from these two fields, so they must be set before onDraw runs.
		mWidth = getWidth();
		mHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawTitleBar(canvas);
		drawBGData(canvas);
		drawData(canvas);
	}
	
	private void drawTitleBar(Canvas canvas){
		// The font starts at 40 percent of the title band and is scaled by 40/72, then capped at
		// 40; at height 1046 the band is 220, giving 88 and then about 48.9, which the cap cuts to
		// 40.
		float fontH = getTitleHeight() * 0.4f;
		float t1H = fontH * TITLE_FONT_SIZE / 72;
		if(t1H > TITLE_FONT_SIZE)
			t1H = TITLE_FONT_SIZE;
		float free = (TITLE_MARGIN_H1 * mHeight / NORMAL_BASE_HEIGHT );
		
		float startTxtX = MARGIN_LEFT * mWidth / BASE_WIDTH;
		
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setTextSize(t1H);
		Paint.FontMetrics fm = textPaint.getFontMetrics();  
		// This is the offset from the top of a box t1H tall to the baseline that centres the
		// glyphs in it; ascent is negative, so descent minus ascent is the full glyph height.
		float textCenterY = t1H / 2 - fm.descent + (fm.descent - fm.ascent)/2 ;
		// 标题
		canvas.drawText("心率变异性（HRV）分析", startTxtX , free+textCenterY, textPaint);
	}
	
	/**
	 * 绘制背景表格和行列标题
	 * @param canvas
	 */
	private void drawBGData(Canvas canvas){
		float startY = getTitleHeight();
		float endY = mHeight - TAIL_HEIGHT * mHeight / NORMAL_BASE_HEIGHT;
		float startX = MARGIN_LEFT * mWidth / BASE_WIDTH;
		float endX = mWidth - MARGIN_RIGHT * mWidth / BASE_WIDTH;
		
		// These are stored in fields because drawData positions the values with them.
		cellWidth = (endX - startX) / CELL_W_COUNT;
		cellHeight = (endY - startY) / CELL_H_COUNT;
		// The header size is the largest integer size up to 32 at which the label fits the cell
		// width minus 6 pixels, then capped at 60 percent of a row's height.
		float titleSize = getTitleSize(1, "星期" , cellWidth - 6 , CHART_TITLE_FONT );
		if(titleSize > cellHeight * 0.6f)
			titleSize = cellHeight * 0.6f;
		
		float fontH1 = getTitleSize(1, "RMSSD", cellWidth - 6 ,  CHART_ROW_FONT1);
		float fontH2 = getTitleSize(1, "(130.9±28.3)", cellWidth - 6 , CHART_ROW_FONT2);
		// This is the vertical gap between a metric name and its range line, 18 reference pixels
		// scaled by height.
		float fontDiv = 18 * mHeight / NORMAL_BASE_HEIGHT;
		float totalFont = fontH1  + fontH2 + fontDiv ;
		// This is the top padding that centres the name, gap and range block inside one row.
		float fontFreeH = (cellHeight - totalFont) / 2;
		
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setTextSize(fontH1);
		Paint.FontMetrics fm = textPaint.getFontMetrics();  
		float textCenterY = fontH1 / 2 - fm.descent + (fm.descent - fm.ascent)/2 ;
		
		Paint font2Paint = new Paint();
		font2Paint.setAntiAlias(true);
		font2Paint.setStyle(Paint.Style.FILL);
		font2Paint.setColor(textColor);
		font2Paint.setAlpha(alpha_f);
		font2Paint.setTextSize(fontH2);
		Paint.FontMetrics f2fm = font2Paint.getFontMetrics();
		float font2W = font2Paint.measureText("(130.9±28.3)");
		float f2CenterY = fontH2 / 2 - f2fm.descent + (f2fm.descent - f2fm.ascent) / 2;
		
		// SDANN 占两行，按两行高度居中
		float sdnn = (2 * cellHeight - totalFont ) / 2;
		String title = null;
		String title2 = null;
		for(int i = 0 ; i <= CELL_H_COUNT ; i++){
			float curY = i * cellHeight + startY;
			if(i != 3){
				canvas.drawLine(startX, curY, endX, curY , linePaint);
			}
			else
				canvas.drawLine(startX + cellWidth, curY, endX, curY , linePaint);
			
			// 最下面一行为表格边界，不需要绘制
			if(i >= CELL_H_COUNT) 
				continue;
			if(i == 2){
				title = "SDANN";
				float textW = textPaint.measureText(title);
				canvas.drawText(title, (cellWidth - textW)/2 + startX, curY + sdnn + textCenterY , textPaint);
				title = "(130.9±28.3)";
				float f2W = font2Paint.measureText(title);
				canvas.drawText(title, (cellWidth - font2W)/2 + startX, curY + sdnn + fontH1 + fontDiv + f2CenterY , font2Paint);
			}
			else if( i == 3  || i == 0)
				continue;
			else {
				
				// Rows 1, 4, 5 and 6 each get a metric name and a bracketed range, with the name
				// on top and the range below it after fontH1 plus fontDiv.
				if(i == 1){
					title = "SDNN";
					title2 = "(141.7±29.2)";
				}
				else if(i == 4){
					title = "SDNNI";
					title2 = "(157.8±15.0)";
				}
				else if(i == 5){
					title = "RMSSD";
					title2 = "(89.0±15.0)";
				}
				else if(i == 6){
					title = "PNN50";
					title2 = "(16.7±12.3)";
				}
			
				float textW = textPaint.measureText(title);
				float f2W = font2Paint.measureText(title2);
				canvas.drawText(title, (cellWidth - textW)/2 + startX, curY + fontFreeH + textCenterY , textPaint);
				canvas.drawText(title2, (cellWidth - f2W)/2 + startX, curY + fontFreeH + fontH1 + fontDiv + f2CenterY , font2Paint);
			}
		}
		
		// 星期  日  一  二  三  四  五  六
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setTextSize(titleSize);
		Paint.FontMetrics tfm = textPaint.getFontMetrics();  
		float t1W = textPaint.measureText("星期");
		float t2W = textPaint.measureText("日");
		float tCenterY = titleSize / 2 - tfm.descent + (tfm.descent - tfm.ascent)/2;
		
		String[] titleXs = new String[]{ "星期" , "日" ,  "一", "二", "三", "四", "五", "六"};
		// x方向的表格线
		for(int i = 0 ; i <= CELL_W_COUNT ; i++){
			float curX = startX + i * cellWidth;
			canvas.drawLine(curX, startY, curX, endY , linePaint);

			if(i < CELL_W_COUNT){
				if(i == 0){
					// The header text is centred vertically in row 0 by the (cellHeight -
					// titleSize) / 2 offset plus the baseline offset.
					canvas.drawText(titleXs[i], (cellWidth - t1W)/2 + curX , (cellHeight - titleSize)/2 + startY + tCenterY , textPaint);
				}else {
					canvas.drawText(titleXs[i], (cellWidth - t2W)/2 + curX , (cellHeight - titleSize)/2 + startY + tCenterY , textPaint);
				}
			}
		}
	}
	
	private void drawData(Canvas canvas){
		float startY = getTitleHeight();
		float endY = mHeight - TAIL_HEIGHT * mHeight / NORMAL_BASE_HEIGHT;
		float startX = MARGIN_LEFT * mWidth / BASE_WIDTH;
		float endX = mWidth - MARGIN_RIGHT * mWidth / BASE_WIDTH;
		
		// The value font is the largest size up to 24 at which a sample value fits a full cell
		// width.
		float fontH = getTitleSize(1, "100.3 ↑" , cellWidth , CHART_ROW_FONT1 );
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setTextSize(fontH);
		Paint.FontMetrics tfm = textPaint.getFontMetrics();  
		float tCenterY = fontH / 2 - tfm.descent + (tfm.descent - tfm.ascent)/2;
		
		// Until setDataList has given a list, no values are drawn. Entry i goes to
		// column i + 1, after the label column, so entries follow the header order starting with
		// Sunday, seven at most.
		for(int i = 0 ; dataList != null && i < dataList.size() ; i++){
			int column = i;
			float curX = startX + (column + 1) * cellWidth;
			// sdnn goes in row 1, sdann1 and sdann2 fill rows 2 and 3 under the merged SDANN
			// label, and sdnni, rmssd and pnn50 take rows 4 to 6. For i = 0, x starts at startX +
			// cellWidth.
			float curY = startY + cellHeight;
			String title = dataList.get(i).sdnn;
			float textW = 0;
			// A null or blank value leaves that cell empty.
			if(title != null && !title.trim().equals("")){
				textW = textPaint.measureText(title);
				canvas.drawText(title, (cellWidth - textW)/2 + curX , (cellHeight - fontH)/2 + curY + tCenterY , textPaint);
			}
			
			curY = startY + 2 * cellHeight;
			title = dataList.get(i).sdann1;
			if(title != null && !title.trim().equals("")){
				textW = textPaint.measureText(title);
				canvas.drawText(title, (cellWidth - textW)/2 + curX , (cellHeight - fontH)/2 + curY + tCenterY , textPaint);
			}
			curY = startY + 3 * cellHeight;
			title = dataList.get(i).sdann2;
			if(title != null && !title.trim().equals("")){
				textW = textPaint.measureText(title);
				canvas.drawText(title, (cellWidth - textW)/2 + curX , (cellHeight - fontH)/2 + curY + tCenterY , textPaint);
			}
			curY = startY + 4 * cellHeight;
			title = dataList.get(i).sdnni;
			if(title != null && !title.trim().equals("")){
				textW = textPaint.measureText(title);
				canvas.drawText(title, (cellWidth - textW)/2 + curX , (cellHeight - fontH)/2 + curY + tCenterY , textPaint);
			}
			curY = startY + 5 * cellHeight;
			title = dataList.get(i).rmssd;
			if(title != null && !title.trim().equals("")){
				textW = textPaint.measureText(title);
				canvas.drawText(title, (cellWidth - textW)/2 + curX , (cellHeight - fontH)/2 + curY + tCenterY , textPaint);
			}
			curY = startY + 6 * cellHeight;
			title = dataList.get(i).pnn50;
			if(title != null && !title.trim().equals("")){
				textW = textPaint.measureText(title);
				canvas.drawText(title, (cellWidth - textW)/2 + curX , (cellHeight - fontH)/2 + curY + tCenterY , textPaint);
			}
		}
		
		
	}
	
	/**
	 * The title band scales with view height: 220 at 1046, 110 at 523.
	 */
	private float getTitleHeight(){
		return HEAD_HEIGHT * mHeight / NORMAL_BASE_HEIGHT;
	}
	
	/**
	 * The method tries integer sizes upward from startSize and returns one less than the first
	 * size whose measured width reaches totalW, or maxSize if none does. If size 20 is the first
	 * to reach the width, it returns 19. It leaves textPaint at the last size tried, so every
	 * caller sets the size again before drawing.
	 */
	private float getTitleSize(int startSize ,String title , float totalW , float maxSize){
		int i = startSize;
		for(i = startSize; i <= maxSize ; i++){
			textPaint.setTextSize(i);
			float textW = textPaint.measureText(title);
			if(textW >= totalW){
				maxSize = i - 1;
				return maxSize;
			}
		}
		
		if(i <= 0) return startSize;
			
		return maxSize;
	}
	
	/**
	 * 根据秒数获取 yyyy-MM-dd  
	 * @param tick 
	 * @return
	 */
	private String getTime(long tick){
		// 按秒数创建Date对象
		Date d = new Date(tick * 1000);

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder sb = new StringBuilder(format.format(gc.getTime()));  
		return sb.toString();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// A disabled view returns false so the event is not consumed. Otherwise it returns true,
		// which keeps the gesture coming to this view through ACTION_UP.
		if(!isEnabled()){
			return false;
		}
		
		int action = event.getActionMasked();
		switch(action){
		case MotionEvent.ACTION_UP:
			float touchY = event.getY();
			float touchX = event.getX();
			break;
		}
		
		return true ;
	}
	
	/**
	 * The list is kept by reference and read again on each draw pass.
	 */
	public void setDataList(List<WeekHrvInfo> dataList) {
		this.dataList = dataList;
	}
	
	/**
	 * Each instance holds one day's values as preformatted strings, drawn exactly as given; sdann1
	 * and sdann2 fill the two rows under the SDANN label.
	 */
	public static class WeekHrvInfo{
		
		/**
		 * 正常心电间期标准差
		 */
		public String sdnn ;
		
		/**
		 * 全天以5min为节段，计算心电间期平均值的标准差
		 */
		public String sdann1 ;
		
		/**
		 * 全天以5min为节段，计算心电间期平均值的标准差
		 */
		public String sdann2 ;
		
		/**
		 * 全天以5min为节段，计算心电间期标准差平均
		 */
		public String sdnni ;
		
		/**
		 * 相邻心动周期RR间期之差的均方根值
		 */
		public String rmssd ;
		
		/**
		 * 相邻心动周期RR间期之差大于50ms的百分比
		 */
		public String pnn50 ;
	}
}
