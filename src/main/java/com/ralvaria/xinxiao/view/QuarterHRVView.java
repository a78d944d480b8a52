/*
 * Draws a fixed table of heart-rate-variability time-domain figures: a title line, a seven-row
 * grid with metric names and reference ranges in the left column, a header spanning four quarterly
 * columns, and the supplied values placed in those columns. onDraw runs drawTitleBar, drawBGData
 * and drawData in that order. drawBGData stores cellHeight, which drawData then reads, so the grid
 * must be drawn first. All sizes are given for a 1080 by 1046 reference layout and scaled by the
 * width and height recorded in onLayout. Font sizes come from getTitleSize, which changes
 * textPaint's size, so each caller sets the size it needs afterwards.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class QuarterHRVView extends View {
	
	/**
	 * Reference layout size. Every position below is scaled as value * actual size / reference
	 * size, horizontally by BASE_WIDTH and vertically by NORMAL_BASE_HEIGHT.
	 */
	private static final float BASE_WIDTH = 1080;
	private static final float NORMAL_BASE_HEIGHT = 1046;
	private static final float HEAD_HEIGHT = 220;
	private static final float TAIL_HEIGHT = 72;
	private static final float MARGIN_LEFT = 56;
	private static final float MARGIN_RIGHT = 56;
	/**
	 * At the reference width the left column plus four quarter columns, 128 + 4 * 210 = 968,
	 * exactly fill the 1080 - 56 - 56 between the margins, and proportional scaling keeps that
	 * true at any width.
	 */
	private static final float COLUMN_WIDTH = 210;
	private static final float COLUMN_TITLE_WIDTH = 128;
	/**
	 * Grid row count: rows 0 and 1 hold headers, and rows 2 to 6 hold one metric each.
	 */
	private static final float CELL_H_COUNT = 7;
	private static final float TITLE_FONT_SIZE = 40;
	private static final float TITLE_MARGIN_H1 = 90;
	private static final float TITLE_MARGIN_H2 = 50;
	private static final float CHART_TITLE_FONT = 32;
	private static final float CHART_ROW_FONT1 = 24;
	private static final float CHART_ROW_FONT2 = 18;
	
	/**
	 * Set in onLayout and zero before the first layout, so every scaled size is zero until then.
	 */
	private int mWidth;
	private int mHeight;
	
	private Paint linePaint = new Paint();
	private Paint textPaint = new Paint();
	private int alpha_f = 255;
	/**
	 * 153 is 60% of 255, used for the grid lines.
	 */
	private int alpha_60 = 153;
	private int textColor = 0xFFFFFFFF;
	private int lineColor = 0xFFE9EEF1;
	private float startLineY = 0;
	private float endLineY = 0;
	
	/**
	 * Written by drawBGData on each draw and read by drawData for row positions.
	 */
	private float cellHeight = 0;
	private List<QuarterHrvInfo> dataList = null;
	
	public QuarterHRVView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public QuarterHRVView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public QuarterHRVView(Context context) {
		super(context);
		init();
	}

	private void init() {
		linePaint.setAntiAlias(true);
		textPaint.setAntiAlias(true);
		linePaint.setStyle(Style.FILL);
		linePaint.setColor(lineColor);
		linePaint.setAlpha(alpha_60);
		linePaint.setStrokeWidth(2);
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setAlpha(alpha_f);
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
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
	
	private void drawTitleBar(Canvas canvas) {
		// At the reference height the title band is 220, so height is 88 and the font would be 88
		// * 40 / 72 ≈ 48.9, capped to 40; only a shorter view gets a smaller title font.
		float height = getTitleHeight() * 0.4f;
		float fontHeight = height * TITLE_FONT_SIZE / (float)TAIL_HEIGHT;
		if (fontHeight > TITLE_FONT_SIZE) {
			fontHeight = TITLE_FONT_SIZE;
		}
		float startTxtY = TITLE_MARGIN_H1 * mHeight / (float)NORMAL_BASE_HEIGHT;
		float startTxtX = MARGIN_LEFT * mWidth / BASE_WIDTH;
		
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setTextSize(fontHeight);
		FontMetrics mF = textPaint.getFontMetrics();
		// Offset from the top of a box fontHeight tall to the baseline, chosen so the glyphs'
		// ascent-to-descent span is centred in that box; the same formula is reused for every
		// label.
		float baseline = fontHeight/2 - mF.descent + (mF.descent - mF.ascent)/2;
		canvas.drawText("心率变异性（HRV）分析", startTxtX, startTxtY + baseline, textPaint);
	}
	
	private void drawBGData(Canvas canvas) {
		float startDataY = getTitleHeight();
		// The grid runs from the bottom of the title band to TAIL_HEIGHT, scaled, above the bottom
		// edge.
		float endDataY = mHeight - TAIL_HEIGHT * mHeight / (float)NORMAL_BASE_HEIGHT;
		float startLineX = MARGIN_LEFT * mWidth / BASE_WIDTH;
		float endLineX = mWidth - MARGIN_RIGHT * mWidth / BASE_WIDTH;
		float lineWidth = endLineX - startLineX;
		
		cellHeight = (endDataY - startDataY) / CELL_H_COUNT;
		float width1 = COLUMN_TITLE_WIDTH * mWidth / BASE_WIDTH;
		float width2 = COLUMN_WIDTH * mWidth / BASE_WIDTH;
		
		// Header font is the largest that fits the quarter column less 6 px, at most 32, then
		// limited to 60% of a row.
		float fontH2 = getTitleSize(1, "一季报告", width2-6, CHART_TITLE_FONT);
		if (fontH2 > cellHeight * 0.6f) {
			fontH2 = cellHeight * 0.6f;
		}
		float fontH3 = getTitleSize(1, "RMSSD", width1-6, CHART_ROW_FONT1);
		float fontH4 = getTitleSize(1, "(130.9±28.3)", width1-6, CHART_ROW_FONT2);
		// Vertical gap between a metric name and its range line, scaled from 18 at the reference
		// height.
		float fontVH1 = CHART_ROW_FONT2 * mHeight / (float)NORMAL_BASE_HEIGHT;
		float totalFontHeight = fontH3 + fontH4 + fontVH1;
		// Top padding that centres the name, the gap and the range line in one row; it goes
		// negative if the row is shorter than the text.
		float vFSpace = (cellHeight - totalFontHeight) / 2;
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setTextSize(fontH3);
		FontMetrics mF = textPaint.getFontMetrics();
		float baseline = fontH3/2 - mF.descent + (mF.descent - mF.ascent)/2;
		
		// A separate paint holds the smaller range-text size, so textPaint can keep the
		// metric-name size for the whole loop.
		Paint fontPaint = new Paint();
		fontPaint.setAntiAlias(true);
		fontPaint.setStyle(Style.FILL);
		fontPaint.setColor(textColor);
		fontPaint.setAlpha(alpha_f);
		fontPaint.setTextSize(fontH4);
		FontMetrics confidentFntMr = fontPaint.getFontMetrics();
		float baseline1 = fontH4/2 - confidentFntMr.descent + (confidentFntMr.descent - confidentFntMr.ascent)/2;
		
		float textH1 = 0;
		String title1 = null;
		String title2 = null;
		// Runs CELL_H_COUNT + 1 times so the bottom border is drawn; the last pass breaks right
		// after its line.
		for (int i = 0; i <= CELL_H_COUNT; i++) {
			float startY = i * cellHeight + startDataY;
			if (i != 1) {
				canvas.drawLine(startLineX, startY, endLineX, startY, linePaint);
			} else {
				canvas.drawLine(startLineX + width1, startY, endLineX, startY, linePaint);
			}
			
			if (i >= CELL_H_COUNT)
				break;
			
			if (i == 0) {
				float f4 = 2*fontH3+8+fontH4+fontVH1;
				float vS = (2*cellHeight-f4)/2;
				title1 = "HRV";
				textH1 = textPaint.measureText(title1);
				canvas.drawText(title1, startLineX + (width1 - textH1)/2, 
						startY + vS + baseline, textPaint);
				
				title1 = "分析值";
				textH1 = textPaint.measureText(title1);
				canvas.drawText(title1, startLineX + (width1 - textH1)/2, 
						startY + vS + fontH3+8 + baseline, textPaint);
				
				title1 = "(正常值范围)";
				textH1 = fontPaint.measureText(title1);
				canvas.drawText(title1, startLineX + (width1 - textH1)/2, 
						startY + vS + 2*fontH3+8+fontVH1 + baseline1, fontPaint);
			} else if (i == 1) {
				// Row 1 belongs to the spanning header and has no left-column text of its own.
				continue;
			} else {
				if (i == 2) {
					title1 = "SDNN";
					title2 = "(141.7±29.2)";
				} else if (i == 3) {
					title1 = "SDANN";
					title2 = "(130.9±28.3)";
				} else if (i == 4) {
					title1 = "SDNNI";
					title2 = "(157.8±15.0)";
				} else if (i == 5) {
					title1 = "RMSSD";
					title2 = "(89.0±15.0)";
				} else if (i == 6) {
					title1 = "PNN50";
					title2 = "(16.7±12.3)";
				}
				textH1 = textPaint.measureText(title1);
				float confident1H = fontPaint.measureText(title2);
				canvas.drawText(title1, startLineX + (width1 - textH1)/2, 
						startY + vFSpace + baseline, textPaint);
				canvas.drawText(title2, startLineX + (width1 - confident1H)/2, 
						startY + vFSpace + fontH3+ fontVH1 + baseline1, fontPaint);
			} 
		}
		
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setTextSize(fontH2);
		mF = textPaint.getFontMetrics();
		float textW1 = textPaint.measureText("HRV时域指标");
		float textW2 = textPaint.measureText("一季报告");
		baseline = fontH2/2 - mF.descent + (mF.descent - mF.ascent)/2;
		String[] strarr = new String[] {"一季报告", "二季报告", "三季报告", "四季报告"};
		// Six vertical lines: i = 0 and 1 are the left border and the left column's edge, 2 to 4
		// the quarter dividers, 5 the right border. At the reference width i = 5 lands at 56 + 128
		// + 4 * 210 = 1024, the right margin.
		for (int i = 0; i <= strarr.length + 1; i++) {
			float startX = 0;
			if (i <= 1) {
				startX = startLineX + i * width1;
			} else {
				startX = startLineX + width1 + (i - 1) * width2;
			}
			if (i >=2 && i <= strarr.length) {
				// Quarter dividers start one row down, so the row-0 header spans all four quarter
				// columns.
				canvas.drawLine(startX, startDataY + cellHeight, startX, endDataY, linePaint);
			} else {
				canvas.drawLine(startX, startDataY, startX, endDataY, linePaint);
			}
			 
			if (i >= strarr.length + 1)
				break;
			
			if (i == 0) {
				title1 = "HRV时域指标";
				// The row-0 header is centred across the four quarter columns together.
				float titleX = startLineX + width1 + (4 * width2 - textW1)/2;
				canvas.drawText(title1, titleX,
						startDataY + (cellHeight - fontH2)/2 + baseline, textPaint);
			} else {
				// All four labels are centred using the width of the first label.
				canvas.drawText(strarr[i-1], startX + (width2 - textW2)/2, 
						startDataY + cellHeight + (cellHeight - fontH2)/2 + baseline, textPaint);
			}
		}
	}
	
	/**
	 * Draws nothing until setDataList has been called with a non-null list. Each entry's values are
	 * placed in its quarter column, rows 2 to 6.
	 */
	private void drawData(Canvas canvas) {
		float startDataY = getTitleHeight();
		float endDataY = mHeight - TAIL_HEIGHT * mHeight / (float)NORMAL_BASE_HEIGHT;
		float startLineX = MARGIN_LEFT * mWidth / BASE_WIDTH;
		float endLineX = mWidth - MARGIN_RIGHT * mWidth / BASE_WIDTH;
		float width1 = COLUMN_TITLE_WIDTH * mWidth / BASE_WIDTH;
		float width2 = COLUMN_WIDTH * mWidth / BASE_WIDTH;
		// Value font is the largest, up to 24, that fits the sample text within the left-column
		// width.
		float size1 = getTitleSize(1, "100.3 ↑", width1, CHART_ROW_FONT1);
		
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setTextSize(size1);
		FontMetrics mF = textPaint.getFontMetrics();
		float baseline1 = size1/2 - mF.descent + (mF.descent - mF.ascent)/2;
	
		if (dataList == null)
			return;
		for (int i = 0; i < dataList.size(); i++) {
			int tickIndex = dataList.get(i).tickInd;
			// tickInd picks the column, 1 being the first quarter and 4 the last; at the reference
			// width tickInd 3 starts at 56 + 128 + 2 * 210 = 604.
			float startX = startLineX + width1 + (tickIndex-1) * width2;
			// 画SDNN行数据
			float startY = startDataY + 2 * cellHeight;
			String title1 = dataList.get(i).sdnn;
			// A null value leaves the cell empty. Status 1 appends an up arrow, status 2 a down
			// arrow, and any other status shows the number alone; the four rows below follow the
			// same rule.
			if (title1 != null) {
				if (dataList.get(i).sdnnStatus == 1) {
					title1 += " ↑";
				} else if (dataList.get(i).sdnnStatus == 2) {
					title1 += " ↓";
				}
				float titleW = textPaint.measureText(title1);
				// Centred in the column horizontally and, by the font size, in the row vertically,
				// as in the grid.
				canvas.drawText(title1, startX + (width2-titleW)/2, 
						startY + (cellHeight - size1)/2 + baseline1, textPaint);
			}
			
			// 画SDANN行数据
			startY = startDataY + 3 * cellHeight;
			title1 = dataList.get(i).sdann;
			if (title1 != null) {
				if (dataList.get(i).sdannStatus == 1) {
					title1 += " ↑";
				} else if (dataList.get(i).sdannStatus == 2) {
					title1 += " ↓";
				}
				float titleW = textPaint.measureText(title1);
				canvas.drawText(title1, startX + (width2-titleW)/2, 
						startY + (cellHeight - size1)/2 + baseline1, textPaint);
			}
			
			// 画SDNNI行数据
			startY = startDataY + 4 * cellHeight;
			title1 = dataList.get(i).sdnni;
			if (title1 != null) {
				if (dataList.get(i).sdnniStatus == 1) {
					title1 += " ↑";
				} else if (dataList.get(i).sdnniStatus == 2) {
					title1 += " ↓";
				}
				float titleW = textPaint.measureText(title1);
				canvas.drawText(title1, startX + (width2-titleW)/2, 
						startY + (cellHeight - size1)/2 + baseline1, textPaint);
			}
			
			// 画RMSSD行数据
			startY = startDataY + 5 * cellHeight;
			title1 = dataList.get(i).rmssd;
			if (title1 != null) {
				if (dataList.get(i).rmssdStatus == 1) {
					title1 += " ↑";
				} else if (dataList.get(i).rmssdStatus == 2) {
					title1 += " ↓";
				}
				float titleW = textPaint.measureText(title1);
				canvas.drawText(title1, startX + (width2-titleW)/2, 
						startY + (cellHeight - size1)/2 + baseline1, textPaint);
			}
			
			// 画PNN50行数据
			startY = startDataY + 6 * cellHeight;
			title1 = dataList.get(i).pnn50;
			if (title1 != null) {
				if (dataList.get(i).pnn50Status == 1) {
					title1 += " ↑";
				} else if (dataList.get(i).pnn50Status == 2) {
					title1 += " ↓";
				}
				float titleW = textPaint.measureText(title1);
				canvas.drawText(title1, startX + (width2-titleW)/2, 
						startY + (cellHeight - size1)/2 + baseline1, textPaint);
			}
		}
		
	}
	
	private float getTitleHeight() {
		return HEAD_HEIGHT * mHeight / (float)NORMAL_BASE_HEIGHT;
	}
	
	//获取最大字体大小，可以在给定宽度下显示完一段文字
		private float getTitleSize(int startSize, String title, float lineWidth, float max_title_size)
		{
			// Tries sizes from startSize upward one at a time and returns one less than the first
			// size whose text width reaches lineWidth. If no size up to max_title_size reaches it,
			// max_title_size is returned. For example, if the text first reaches the width at size
			// 20, the result is 19. textPaint is left at the last size tried.
			int size;
			for (size = startSize; size <= max_title_size; size++)
			{
				textPaint.setTextSize(size);
				if (textPaint.measureText(title) >= lineWidth)
					return size - 1;
			}
			if (size <= 0)
				max_title_size = startSize;
			return max_title_size;
		}
	
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// A disabled view returns false; otherwise every touch event is consumed.
    	if (!isEnabled())
			return false;
		
		// 获取真实的动作
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_UP:
			float y = event.getY();
			float x = event.getX();
			break;
		}
		return true;
	}
    
    /**
     * Keeps the given list itself. New values appear on the next draw, which this method does not
     * request.
     */
    public void setDataList(List<QuarterHrvInfo> datas) {
    	dataList = datas;
    }
	
	/**
	 * One quarter's values as display strings. tickInd selects the quarter column, and each status
	 * field chooses the arrow shown after its value.
	 */
	public static class QuarterHrvInfo {
		public int tickInd;
		public String sdnn;
		public String sdann;
		public String sdnni;
		public String rmssd;
		public String pnn50;
		public int sdnnStatus;
		public int sdannStatus;
		public int sdnniStatus;
		public int rmssdStatus;
		public int pnn50Status;
	}
}
