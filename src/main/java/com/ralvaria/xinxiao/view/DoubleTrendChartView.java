/*
 * Draws a two-part trend chart: a title bar, an upper line chart whose values rise upward, a
 * shared band of X-axis labels, a lower line chart whose values grow downward, and a bottom unit
 * bar. Callers set label lists, time range, texts and data through the setters, and each onDraw
 * recomputes the whole layout from the current view size. setInfo fills the layout fields and
 * parses the Y labels into numbers; drawX, drawY and the two data painters then read those fields.
 * The Y-mapping helpers rely on the parsed arrays that setInfo builds, so they are valid only
 * after setInfo has run in the same pass.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.xinxiao.comm.LineDataInfo;

import java.util.ArrayList;
import java.util.List;

public class DoubleTrendChartView extends View {
	// 默认的基准宽度，是一般屏幕密度的宽度，以此为基础，根据屏幕的实际宽度进行放大或缩小
	private static final float BASE_WIDTH = 1080;
	/**
	 * Design heights in base pixels for the five bands stacked top to bottom: head, upper chart, X
	 * label bar, lower chart and tail. They sum to baseHeight (220+356+68+356+76 = 1076), so
	 * scaling each by mHeight/1076 fills the view exactly.
	 */
	private static final float HEAD_HEIGHT = 220f;
	private static final float CHART_TAIL_HEIGHT = 76f;
	private static final float CHART_UL_HEIGHT = 356f;
	private static final float CHART_DL_HEIGHT = 356f;
	private static final float CHART_X_HEIGHT = 68f;
	private static final float LINE_Y_LEFT_MARGIN = 36f;
	private static final float TEXT_FONT_H1 = 40f;
	private static final float FONT_SIZE_UNIT = 32f;
	private static final float TEXT_MARGIN_H1 = 82f;
	private static final float TEXT_MARGIN_H2 = 52f;
	private static final float FONT_SIZE_H1 = 28f;
	private static final float TITLE_Y_MARGIN = FONT_SIZE_H1;

	
	/**
	 * setColor takes ARGB, and the colour fields below carry no alpha byte, so each use of these
	 * paints follows setColor with setAlpha.
	 */
	private Paint dotLinePaint = new Paint();
	private Paint upPaint = new Paint();
	private Paint downPaint = new Paint();
	private Paint textPaint = new Paint();
	
	/* 以下为横轴和纵轴及标题名称的开关控制 */
	private boolean isShowYTitle = true; //是否显示纵轴标题名称
	private List<String>upTitleYs = null; // 上半部份纵轴标题，如：0、10、20......
	private List<String>downTitleYs = null; // 下半部份纵轴标题，如：0、100、200......
	private int alphaY = 255; // 纵轴标题的透明度
	private int colorY = 0xffffff; // 纵轴标题的颜色
	private boolean isShowXTitle = true; //是否显示横轴标题名称
	private List<String>titleXs = null; // 横轴标题，如：7点、8点、9点......
	
	private long startTickOfX = 0; //X轴起点对应的时间
	private long endTickOfX = 0;
	private int alphaX = 153; // 横轴的透明度
	private int alpha_60 = 153; //横轴标题的透明度
	private int colorX = 0xffffff; // 横轴的颜色
	
	private String title = ""; //标题，如：今日体检、最近7天、最近30天
	private String upUnitY1 = ""; //单位，如：生命统计(心跳)
	private String downUnitY1 = ""; //单位，如：身体能量(活动)
	
	private String upUnitY2 = ""; //单位，如：频率 次/分
	private String downUnitY2 = ""; //单位，如：卡路里 千卡
	
	private boolean isLineX = true; //是否需要横线
	private boolean isLineY = true; //是否需要竖线
	
	/**
	 * Index-aligned numeric copies of upTitleYs, rebuilt by setValueY on every draw; the search in
	 * getCurrentUpY treats them as ascending thresholds.
	 */
	private int[] upUnitYs; //单位转换后的数值		
	private int[] downUnitYs; //单位转换后的数值		
	/* 以上为横轴和纵轴的显示相关开关控制 */
	
	/* 以下为不同体验项的数据对应的数值，按纵轴、横轴组合，数值中给出的是与对应的时间组合 */
	private List<LineDataInfo>upDataList = null;//折线对应的数值数据	
	private List<LineDataInfo>downDataList = null;//折线对应的数值数据
	/* 以上为不同体验项的数据对应的数值，按纵轴、横轴组合，数值中给出的是与对应的时间组合 */
	
	/* 以下为折线显示相关参数控制 */
	private int lineColor = 0xe9eef1; //实线颜色值
	private int dotColor = 0xffffff; //虚线颜色值
	private int lineAlpha = 153; //透明度,60％
	private int dotAlpha = 102; //透明度,40％
	private int upBrokenColor = 0xffffff; //折线颜色值
	private int upBrokenAlpha = 0xff; //透明度,100％
	private int downBrokenAlpha = 153; //透明度,60％
	/* 以上为折线显示相关参数控制 */
	
	
	/* 以下为画图相关参数 */
	//竖轴（纵轴）宽度，即两条线之间的距离（纵轴间隔）
	private float cellWidth; //竖轴（纵轴）宽度，即两条线之间的距离（纵轴间隔）
	//横轴（横轴）高度，即两条线之间的距离（横轴间隔）
	//上半部份
	private float upCellHeight; //横轴高度，即两条线之间的距离（横轴间隔）
	//下半部份
	private float downCellHeight; //横轴高度，即两条线之间的距离（横轴间隔）

	private int mWidth; // 控件实际宽度
	private int mHeight; // 控件实际高度
	/**
	 * Equals the sum of the five band heights, so every band keeps its design proportion at any
	 * view height.
	 */
	private float baseHeight = 1076; //基础高度
	private float upTitleBarHeight; //标题栏的高度
	private float downTitleBarHeight; //底部单位栏的高度

	//画布中，上方部份图表的真实高度
	private float upChartHeight;
	private float downChartHeight; //下方部份图表的真实高度
	private float xtitleBarHeight; //画布中X轴标题栏的高度

	//横轴标题字体大小
	private float textSizeX;
	//纵轴标题字体大小
	private float textSizeY;
	
	/**
	 * These three widths are recomputed in setInfo and define where the first grid column sits:
	 * titleYWidth + titleYFree + cellLeftFree.
	 */
	private float cellLeftFree; // 图表区域的左边空闲
	private float titleYFree; // 图表左边的标题区域的左边空闲
	private float titleYWidth; // 图表左边的标题区域
	/* 以上为画图相关参数 */
	
	public DoubleTrendChartView(Context context) {
		super(context);
		init();
	}

	public DoubleTrendChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DoubleTrendChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Only fixed paint settings are made here; stroke width, path effect and shader are set at
	 * draw time, because drawX and drawY change dotLinePaint's style on every pass.
	 */
	private void init() {
		dotLinePaint.setAntiAlias(true);
		dotLinePaint.setStyle(Style.FILL);
		dotLinePaint.setColor(dotColor);
		dotLinePaint.setAlpha(dotAlpha);
		
		upPaint.setAntiAlias(true);
		upPaint.setStyle(Style.FILL);
		upPaint.setColor(upBrokenColor);
		upPaint.setAlpha(upBrokenAlpha);
		
		downPaint.setAntiAlias(true);
		downPaint.setStyle(Style.FILL);
		downPaint.setColor(upBrokenColor);
		downPaint.setAlpha(downBrokenAlpha);
		
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Cached so that setInfo can scale from the laid-out size; the values stay 0 until the
		// first layout.
		mWidth = getWidth();
		mHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A list holding fewer than two labels cannot define an interval, so initDefaultXY
		// replaces such lists with default seven-entry lists before any spacing is computed.
		if (upTitleYs == null || upTitleYs.size() <= 1 || downTitleYs == null || downTitleYs.size() <= 1  
				|| titleXs == null || titleXs.size() <= 1) {
			initDefaultXY();
		}
		
		// Must run before the draw calls, since they all read the heights, cell sizes, font sizes
		// and parsed arrays it sets.
		setInfo();
		
		drawTitleBar(canvas);
		drawX(canvas);
		drawY(canvas);
		drawUpData(canvas);
		drawDownData(canvas);
	}
	
	/**
	 * 计算坐标（X、Y轴）信息，为线和折线的绘制做准备。
	 */
	private void setInfo() {
		// Each band is scaled by mHeight/1076; for example, on a 538-pixel-high view the head
		// becomes 110 and each chart 178.
		upTitleBarHeight = HEAD_HEIGHT * mHeight / baseHeight;
		downTitleBarHeight =  CHART_TAIL_HEIGHT * mHeight / baseHeight;
		upChartHeight = CHART_UL_HEIGHT * mHeight / baseHeight;
		downChartHeight = CHART_DL_HEIGHT * mHeight / baseHeight;
		xtitleBarHeight = CHART_X_HEIGHT * mHeight / baseHeight;
		// With a single label there is no interval to divide by, so the spacings are zeroed and
		// setValueY is skipped.
		if (upTitleYs.size() <= 1 || titleXs.size() <= 1) {
			// 横轴（横轴）间隔高度
			upCellHeight = 0;
			// 横轴（横轴）间隔高度
			downCellHeight = 0;
			// 竖轴（纵轴）间隔宽度
			cellWidth = 0;
			return;
		}
			
		//上半部份
		// 横轴（纵轴）间隔高度
		upCellHeight = upChartHeight / (upTitleYs.size() - 1);
		//下半部份
		downCellHeight = downChartHeight / (downTitleYs.size() - 1);
		
		
		
		// The Y label size is 60% of the smaller row height, capped at 28; for example, rows of
		// 356/6 ≈ 59.3 give 35.6, which the cap cuts to 28.
		float tt1 = (upCellHeight * 0.6f);
		float tt2 = (downCellHeight * 0.6f);
		textSizeY = tt1;
		if (tt2 < tt1) {
			textSizeY = tt2;
		}
		if (textSizeY > FONT_SIZE_H1) textSizeY = FONT_SIZE_H1;
		
		float chartW = mWidth;
		
		
		// 计算出纵轴标题占用的宽度
		textPaint.setTextSize(textSizeY);
		// "999" serves as a three-digit width sample for the Y label column, measured at the size
		// just set.
		String title = "999";
		titleYWidth = textPaint.measureText(title);
		
		// Horizontal margins scale by mWidth/1080, in the same way the heights scale against
		// baseHeight.
		cellLeftFree = LINE_Y_LEFT_MARGIN * mWidth / BASE_WIDTH;
		titleYFree = FONT_SIZE_H1 * mWidth / BASE_WIDTH;
		// The free width is split into one column per gap between X labels. For example, with
		// mWidth 1080, a label column 48 wide, titleYFree 28 and margins 2×36, seven labels give
		// (1080-48-28-72)/6 ≈ 155.3.
		cellWidth = (chartW - titleYWidth - titleYFree - cellLeftFree * 2) / (titleXs.size() - 1);
		
		// The X label size starts at a quarter of the column width and is limited by the smaller
		// row height, then capped at 32. For 155.3-wide columns that gives 38.8, which becomes 32.
		textSizeX = cellWidth * 0.25f;
		if (upCellHeight >= downCellHeight) {
			if (textSizeX >= downCellHeight) textSizeX = (downCellHeight * 0.5f);
		} else {
			if (textSizeX >= upCellHeight) textSizeX = (upCellHeight * 0.5f);
		}
		if (textSizeX > FONT_SIZE_UNIT) textSizeX = FONT_SIZE_UNIT;
		
		// Parsing here keeps upUnitYs and downUnitYs the same length as the label lists that were
		// possibly just defaulted.
		setValueY();
	}

	/**
	 * 画标题栏，标题+单位。
	 * 
	 * @param canvas
	 */
	private void drawTitleBar(Canvas canvas) {
		//绘制表头部份
		float titleh = upTitleBarHeight;
		// The title font takes 40/72 of 40% of the head height, capped at 40. At a head height of
		// 220: 88 × 40/72 ≈ 48.9, which becomes 40, and the unit font becomes 32.
		float per = titleh * 0.4f;
		float t1h = per * TEXT_FONT_H1 / 72f;
		if (t1h > TEXT_FONT_H1) t1h = TEXT_FONT_H1;
		float t2h = FONT_SIZE_UNIT * t1h / TEXT_FONT_H1;
		// The height left after both texts is split 62:50 above the title and between the lines.
		// At the base size, 220-40-32 = 148 gives gaps of exactly 62 and 50.
		float puth = titleh - t1h - t2h;
		float put1 = 62f * puth / 148f;
		float put2 = 50f * puth / 148f;
		//标题
		float startTxtX = 0;
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(colorY);
		textPaint.setAlpha(alphaY);
		
		textPaint.setTextSize(t1h);
		FontMetrics fm = textPaint.getFontMetrics();
		// Converts the top of a box as tall as the text size into a baseline, so the glyphs sit
		// vertically centred in that box; the same formula is reused for every label in this
		// class.
		float textCenterY = t1h / 2.0f - fm.descent + (fm.descent - fm.ascent) / 2.0f;
		canvas.drawText(title, startTxtX, put1 + textCenterY, textPaint);
		
		//单位1
		textPaint.setTextSize(t2h);
		fm = textPaint.getFontMetrics();
		textCenterY = t2h / 2.0f - fm.descent + (fm.descent - fm.ascent) / 2.0f;
		float textW = textPaint.measureText(upUnitY1);
		canvas.drawText(upUnitY1, startTxtX, put1 + t1h + put2 + textCenterY , textPaint);
		// The second unit text is drawn at the 60% alpha, 5 pixels after the measured width of the
		// first, so both read as one line in two shades.
		textPaint.setAlpha(alpha_60);
		textPaint.measureText(upUnitY2);
		
		canvas.drawText(upUnitY2, (startTxtX + textW + 5), put1 + t1h + put2 + textCenterY , textPaint);
		
		//单位2
		float downfreeh = downTitleBarHeight - t2h;
		// The lower unit line is centred vertically in the tail band at the bottom of the view.
		float curY = mHeight - downTitleBarHeight + downfreeh/2.0f;
		textPaint.setTextSize(t2h);
		textPaint.setAlpha(alphaY);
		fm = textPaint.getFontMetrics();
		textCenterY = t2h / 2.0f - fm.descent + (fm.descent - fm.ascent) / 2.0f;
		textW = textPaint.measureText(downUnitY1);
		canvas.drawText(downUnitY1, startTxtX, curY + textCenterY , textPaint);
		textPaint.setAlpha(alpha_60);
		textPaint.measureText(downUnitY2);
		
		canvas.drawText(downUnitY2, (startTxtX + textW + 5), curY + textCenterY , textPaint);
	}
	
	/**
	 * 画横轴，包括横线，横轴标题。
	 * 
	 * @param canvas
	 */
	private void drawX(Canvas canvas) {
		//绘制横线
		float lineStartX = titleYWidth + titleYFree;
		float lineStartY = upTitleBarHeight;
		float lineEndX = mWidth;
		
	    // The intervals {2,2,2,2} give 2-pixel dashes with 2-pixel gaps, and the phase of 1 shifts
	    // the pattern by a pixel.
	    PathEffect effects = new DashPathEffect(new float[]{2,2,2,2},1);
		dotLinePaint.setStyle(Style.STROKE);
		dotLinePaint.setStrokeWidth(2);
		// A separate solid paint is used for the one baseline of each chart; it is drawn even when
		// isLineX is false.
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Style.FILL);
		linePaint.setColor(lineColor);
		linePaint.setAlpha(lineAlpha);
		linePaint.setStrokeWidth(2);
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(colorY);
		textPaint.setAlpha(alphaY);
		textPaint.setTextSize(textSizeY);
		FontMetrics fm = textPaint.getFontMetrics();
		float textCenterY = textSizeY / 2.0f - fm.descent + (fm.descent - fm.ascent) / 2.0f;
		// 绘制上半部份的横线及纵轴标题
		float textW = 0;
		float textX = titleYWidth;
		// Rows run from the top of the upper chart downward. All rows but the last are dotted, and
		// the last row is the solid baseline at the chart's bottom edge.
		for (int i = 0; i < upTitleYs.size(); i++) {
			float curH = lineStartY + i * upCellHeight;
			// Upper labels are centred on their own grid line, unlike the lower labels, which are
			// centred between lines.
			float textH = curH - textSizeY / 2;

			if (isLineX) {
				Path path = new Path();
				path.moveTo(lineStartX, curH);
				path.lineTo(lineEndX, curH);
				if (i + 1 < upTitleYs.size()) {
					dotLinePaint.setPathEffect(effects);
					canvas.drawPath(path, dotLinePaint);
				}
			}		
			if (i + 1 >= upTitleYs.size()) {
				canvas.drawLine(lineStartX, curH, lineEndX, curH, linePaint);
			}
			
			if (isShowYTitle) {
				// The list is read in reverse because row 0 is the top row and must show the
				// largest value. The bottom label, index 0, is skipped here and drawn inside the X
				// label bar instead.
				String title = upTitleYs.get(upTitleYs.size()-i-1);
				textW = textPaint.measureText(title);
				
				if (i + 1 < upTitleYs.size()) canvas.drawText(title, textX - textW, textH + textCenterY, textPaint);
			}
		}
		// 在X轴标题栏左侧绘制上半部份的最小纵轴值
		float startYOfX = upTitleBarHeight + upChartHeight;
		// textW still holds the width of upTitleYs.get(0) from the loop's last pass, so this label
		// is right-aligned with the others.
		if (isShowYTitle) canvas.drawText(upTitleYs.get(0), (textX - textW), startYOfX + (xtitleBarHeight - textSizeY) / 2 + textCenterY, textPaint);
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(colorX);
		textPaint.setAlpha(alpha_60);
		textPaint.setTextSize(textSizeX);
		fm = textPaint.getFontMetrics();
		textCenterY = textSizeX / 2.0f - fm.descent + (fm.descent - fm.ascent) / 2.0f; 
		// Column i's centre is the first grid column plus i cell widths, matching the vertical
		// lines in drawY and the span used by getCurrentX.
		float cellStartX = titleYWidth + titleYFree + cellLeftFree;
		// 绘制横轴的标题
		for (int i = 0; i < titleXs.size(); i++) {
			float curW = titleYWidth + titleYFree + cellLeftFree + i * cellWidth;
			if (isShowXTitle) {
				String title = titleXs.get(i);
				// Each X label is centred horizontally on its column and vertically in the X label
				// bar.
				canvas.drawText(title, curW - textPaint.measureText(title) / 2, startYOfX + (xtitleBarHeight - textSizeX) / 2 + textCenterY, textPaint);
			}
		}
		//绘制下半部份的横线及纵轴标题
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(colorY);
		textPaint.setAlpha(alphaY);
		textPaint.setTextSize(textSizeY);
		fm = textPaint.getFontMetrics();
		textCenterY = textSizeY / 2.0f - fm.descent + (fm.descent - fm.ascent) / 2.0f; 
		
		// The lower chart starts right below the X label bar, and its first row (i == 0) is the
		// solid line along that top edge.
		float downLineY = upTitleBarHeight + upChartHeight + xtitleBarHeight;
		for (int i = 0; i < downTitleYs.size(); i++) {
			float curH = downLineY + i * downCellHeight;
			// Label i is centred in the band between lines i-1 and i; with downCellHeight 40 and
			// textSizeY 28, label 1 starts 6 pixels below the top line.
			float textH = ((i - 1) * downCellHeight) + downLineY + (downCellHeight - textSizeY) / 2;

			if (isLineX) {
				Path path = new Path();
				path.moveTo(lineStartX, curH);
				path.lineTo(lineEndX, curH);
				if (i > 0) {
					dotLinePaint.setPathEffect(effects);
					canvas.drawPath(path, dotLinePaint);
				}
			}
			
			if (i == 0) canvas.drawLine(lineStartX, curH, lineEndX, curH, linePaint);
			
			// Index 0 gets no label, because the top edge of the lower chart carries no value
			// text; label i is read in list order, so values grow downward.
			if (isShowYTitle && i > 0) {
				String title = downTitleYs.get(i);
				textW = textPaint.measureText(title);
				canvas.drawText(title, textX - textW, textH + textCenterY, textPaint);
			}
		}
	}

	/**
	 * 画竖线。
	 * 
	 * @param canvas
	 */
	private void drawY(Canvas canvas) {
		// The vertical lines start at the same left edge and use the same spacing as the X labels,
		// so each dotted column runs through the centre of one X label.
		float lineStartX = titleYWidth + titleYFree + cellLeftFree;

		float upLineStartY = upTitleBarHeight; //标题栏的高度
		float upLineEndY = upTitleBarHeight + upChartHeight;
		
		float donwLineStartY = upTitleBarHeight + upChartHeight + xtitleBarHeight;
		float downLineEndY = donwLineStartY + downChartHeight;
				
        PathEffect effects = new DashPathEffect(new float[]{2,2,2,2},1);		
		dotLinePaint.setStyle(Style.STROKE);
		dotLinePaint.setStrokeWidth(2);
		
		// Each column draws one dotted segment per chart and skips the X label bar between them.
		for (int i = 0; i < titleXs.size(); i++) {
			float curW = lineStartX + i * cellWidth;
			
			if (isLineY) {
				Path path = new Path();
				path.moveTo(curW, upLineStartY);
				path.lineTo(curW, upLineEndY);	
				
				Path path2 = new Path();
				path2.moveTo(curW, donwLineStartY);
				path2.lineTo(curW, downLineEndY);								
				dotLinePaint.setPathEffect(effects);
				canvas.drawPath(path, dotLinePaint);
				canvas.drawPath(path2, dotLinePaint);
			}
						
		}
	}

	/**
	 * 画折线，包括线，渐影
	 * 
	 * @param canvas
	 */
	private void drawUpData(Canvas canvas) {
		// An empty or null list draws nothing; the grid and labels are already painted.
		if (upDataList == null || !(upDataList.size() > 0)) return; // 无数据点，不画
		upPaint.setStrokeWidth(2);
		upPaint.setColor(upBrokenColor);
		upPaint.setAlpha(upBrokenAlpha);
	    
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(upBrokenColor);
		mPaint.setAlpha(upBrokenAlpha);
		// -1 marks "no point yet": the first point opens the path with moveTo, and every later
		// point adds a lineTo and a stroked segment from the previous point.
		float dataStartX = -1;
		float dataStartY = -1;
		float curX = -1;
		float preX = -1;
		float preY = -1;
		
		float lineStartX = titleYWidth + titleYFree + cellLeftFree;
		float lineStartY = upTitleBarHeight;
		float lineEndY = upTitleBarHeight + upChartHeight;
		Path path = new Path();
		for (int i = 0; upDataList != null && i < upDataList.size(); i++) {
			//记录这条数据在折线地时间点（X轴）
			curX = getCurrentX(upDataList.get(i).tick);

			//计算得出折线Y轴坐标
			float curY = getCurrentUpY(upDataList.get(i).score);
			
			// Points are joined in list order, so the list is expected to be sorted by tick; X
			// positions are not sorted here.
			if (dataStartX == -1 && dataStartY == -1) {
				dataStartY = curY;
				dataStartX = curX;
				path.moveTo(dataStartX, dataStartY);
			} else {
				path.lineTo(curX, curY);
			}
			
			// Segments are stroked one by one with upPaint; the path built alongside is used only
			// for the gradient fill below.
			if (preX != -1 && preY != -1)
				canvas.drawLine(preX, preY, curX, curY, upPaint);
			preX = curX;
			preY = curY;
		}

		float dataEndX = curX;
		
		// Closes the area under the curve by dropping to the chart's bottom edge at the last and
		// first X, which makes a fillable polygon. A single point yields a zero-area shape.
		path.lineTo(dataEndX, lineEndY);
		path.lineTo(dataStartX, lineEndY);
		path.lineTo(dataStartX, dataStartY);
		path.close();//封闭连接

		int c1 = 0xccffffff;
		int c2 = 0x66ffffff;
		int c3 = 0x00ffffff;
		// The gradient spans the whole upper chart band rather than the data range: 0xcc white at
		// the top fades to transparent at the bottom, whatever the values.
		Shader mShader = new LinearGradient(lineStartX, lineStartY, lineStartX, lineEndY,
			new int[] { c1, c2, c3}, null, Shader.TileMode.REPEAT);// shader设置渐变
		mPaint.setShader(mShader);
		canvas.drawPath(path, mPaint);//画笔画轮廓				
	}


	/**
	 * 画折线，包括线，渐影
	 * 
	 * @param canvas
	 */
	private void drawDownData(Canvas canvas) {
		// Mirrors drawUpData for the lower chart, using getCurrentDownY and downPaint at 60%
		// alpha.
		if (downDataList == null || !(downDataList.size() > 0)) return; // 无数据点，不画
		downPaint.setStrokeWidth(2);
		downPaint.setColor(upBrokenColor);
		downPaint.setAlpha(downBrokenAlpha);
	    
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(upBrokenColor);
		mPaint.setAlpha(downBrokenAlpha);
		float dataStartX = -1;
		float dataStartY = -1;
		float curX = -1;
		float preX = -1;
		float preY = -1;
		
		float lineStartX = titleYWidth + titleYFree + cellLeftFree;
		float lineStartY = upTitleBarHeight + upChartHeight + xtitleBarHeight;
		float lineEndY = lineStartY + downChartHeight;

		Path path = new Path();
		for (int i = 0; downDataList != null && i < downDataList.size(); i++) {
			//记录这条数据在折线地时间点（X轴）
			curX = getCurrentX(downDataList.get(i).tick);
			
			//计算得出折线Y轴坐标
			float curY = getCurrentDownY(downDataList.get(i).score);
			
			if (dataStartX == -1 && dataStartY == -1) {
				dataStartY = curY;
				dataStartX = curX;
				path.moveTo(dataStartX, dataStartY);
			} else {
				path.lineTo(curX, curY);
			}
			
			if (preX != -1 && preY != -1)
				canvas.drawLine(preX, preY, curX, curY, downPaint);
			preX = curX;
			preY = curY;
		}
		float dataEndX = curX;
		
		// The fill is closed upward to the top edge of the lower chart, because its values grow
		// downward.
		path.lineTo(dataEndX, lineStartY);
		path.lineTo(dataStartX, lineStartY);
		path.lineTo(dataStartX, dataStartY);
		path.close();//封闭连接

		int c3 = 0x00ffffff;
		int c2 = 0x66ffffff;
		int c1 = 0xccffffff;
		// The colour order is reversed, so the fill is transparent at the top edge and most opaque
		// at the chart bottom.
		Shader mShader = new LinearGradient(lineStartX, lineStartY, lineStartX, lineEndY,
			new int[] { c3, c2, c1}, null, Shader.TileMode.REPEAT);// shader设置渐变
		mPaint.setShader(mShader);
		canvas.drawPath(path, mPaint);//画笔画轮廓		
	}

	/**
	 * 根据数值计算出在直角坐标系中的Y值
	 * @param score
	 * @return
	 */
	private float getCurrentUpY(int score) {
		float lineStartY = upTitleBarHeight;
		float lineEndY = upTitleBarHeight + upChartHeight;
		float curY = 0; 
		//从统计线的低端开始，找出该数值对应的分隔值
		int idx = 0;
		boolean isF = false;
		// Finds the first label value above the score; the score then lies between label idx and
		// idx+1.
		for (int i = 0; i < upTitleYs.size(); i++) {
			if (score < upUnitYs[i]) {
				isF = true;
				idx = i - 1;
				break;
			}
		}
		
		// Scores at or above the last label are placed on the top edge, and scores below the first
		// label on the bottom edge.
		if (isF == false) {
			curY = lineStartY;
		} else if (idx < 0) {
			curY = lineEndY;
		} else {
			// Linear interpolation within one row. With labels 0..60 in steps of 10 and rows 50
			// high, score 25 gives idx 2, so 2×50 + 50×5/10 = 125 above the bottom edge.
			int up = upUnitYs[idx+1] - upUnitYs[idx];
			int down = score - upUnitYs[idx];
			float topcur = (idx) * upCellHeight;
			float downcur = (upCellHeight * down) / up; 
			curY = lineEndY - topcur - downcur;
		}
		return curY;		
	}

	/**
	 * 根据数值计算出在直角坐标系中的Y值
	 * @param score
	 * @return
	 */
	private float getCurrentDownY(int score) {
		float lineStartY = upTitleBarHeight + upChartHeight + xtitleBarHeight;
		float lineEndY = lineStartY + downChartHeight;
		float curY = 0; 
		//从统计线的顶端开始，找出该数值对应的分隔值
		int idx = 0;
		boolean isF = false;
		// The same threshold search as getCurrentUpY, but measured downward from the lower chart's
		// top edge.
		for (int i = 0; i < downTitleYs.size(); i++) {
			if (score < downUnitYs[i]) {
				isF = true;
				idx = i - 1;
				break;
			}
		}
		
		// Scores at or above the last label are placed on the bottom edge, and scores below the
		// first label on the top edge.
		if (isF == false) {
			curY = lineEndY;
		} else if (idx < 0) {
			curY = lineStartY;
		} else {
			// With labels 0..600 in steps of 100 and rows 40 high, score 250 gives idx 2, so 2×40
			// + 40×50/100 = 100 below the top edge.
			int up = downUnitYs[idx+1] - downUnitYs[idx];
			int down = score - downUnitYs[idx];
			float topcur = (idx) * downCellHeight;
			float downcur = (down * downCellHeight) / up; 
			curY = lineStartY + topcur + downcur;
		}
		return curY;		
	}
	
	/**
	 * 根据传入的时间戳获取当前时间在轴中的位置
	 * @param curTick 当前时间的毫秒值
	 * @return 轴上的位置值
	 */
	private float getCurrentX(long curTick) {
		// 相对于X轴起点的时间差
		long divMSec = curTick - startTickOfX;
		// The X axis maps linearly from startTickOfX to endTickOfX; ticks outside that range land
		// beyond the first or last column.
		long totalMSec = endTickOfX - startTickOfX;
		float lineStartX = titleYWidth + titleYFree + cellLeftFree;
		float lineEndX = lineStartX + (titleXs.size() - 1) * cellWidth; 
		
		// The product is a float, so the division is done in float arithmetic. For example, a
		// range of 12 hours over a 932-pixel span places a tick 3 hours in at 233 pixels.
		float divX = divMSec * (lineEndX - lineStartX) / totalMSec;
		return lineStartX + divX;
	}
	
	
	/**
	 * 将坐标数据转换为数值
	 */
	private void setValueY() {
		// Labels that are not integers leave 0 in their slot, except the last slot, which falls
		// back to 1000 here and 10000 below, so the top threshold stays above the rest.
		upUnitYs = new int[upTitleYs.size()];
		for (int i = 0; i < upTitleYs.size(); i++) {
			try {
				upUnitYs[i] = Integer.parseInt(upTitleYs.get(i));
			} catch(Exception exp) {
				if (i == upTitleYs.size() - 1) upUnitYs[i] = 1000;
			}				
		}

		downUnitYs = new int[downTitleYs.size()];
		
		for (int i = 0; i < downTitleYs.size(); i++) {
			try {
				downUnitYs[i] = Integer.parseInt(downTitleYs.get(i));
			} catch(Exception exp) {
				if (i == downTitleYs.size() - 1) downUnitYs[i] = 10000;
			}				
		}
	}
	/**
	 * 默认折线图的显示数据
	 */
	private void initDefaultXY() {
		// Default upper scale: seven labels from 0 to 60 in steps of 10.
		if (upTitleYs == null || upTitleYs.size() <= 1) {
			upTitleYs = new ArrayList<String>();
			upTitleYs.add("0");
			upTitleYs.add("10");
			upTitleYs.add("20");
			upTitleYs.add("30");
			upTitleYs.add("40");
			upTitleYs.add("50");
			upTitleYs.add("60");
		}
		
		if (downTitleYs == null || downTitleYs.size() <= 1) {
			downTitleYs = new ArrayList<String>();
			downTitleYs.add("0");
			downTitleYs.add("100");
			downTitleYs.add("200");
			downTitleYs.add("300");
			downTitleYs.add("400");
			downTitleYs.add("500");
			downTitleYs.add("600");
		}
		
		if (titleXs == null || titleXs.size() <= 1) {
			titleXs = new ArrayList<String>();
			// The first default X label is empty, so the leftmost column shows no text.
			titleXs.add("");
			titleXs.add("2月");
			titleXs.add("4月");
			titleXs.add("6月");
			titleXs.add("8月");
			titleXs.add("10月");
			titleXs.add("12月");
		}
	}

	public void setShowYTitle(boolean isShowYTitle) {
		this.isShowYTitle = isShowYTitle;
	}

	/**
	 * Keeps the caller's list reference; the new list is first used at the next onDraw, and a list
	 * with fewer than two entries is then replaced by the defaults.
	 */
	public void setUpTitleYs(List<String> upTitleYs) {
		this.upTitleYs = upTitleYs;
	}	
	
	public void setDownTitleYs(List<String> downTitleYs) {
		this.downTitleYs = downTitleYs;
	}	

	public void setShowXTitle(boolean isShowXTitle) {
		this.isShowXTitle = isShowXTitle;
	}

	public void setTitleXs(List<String> titleXs) {
		this.titleXs = titleXs;
	}

	/**
	 * Together with setEndTickOfX, this sets the time range that getCurrentX maps onto the
	 * first-to-last column span.
	 */
	public void setStartTickOfX(long startTickOfX) {
		this.startTickOfX = startTickOfX;
	}

	public void setEndTickOfX(long endTickOfX) {
		this.endTickOfX = endTickOfX;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpUnitY1(String upUnitY1) {
		this.upUnitY1 = upUnitY1;
	}

	public void setDownUnitY1(String downUnitY1) {
		this.downUnitY1 = downUnitY1;
	}

	public void setUpUnitY2(String upUnitY2) {
		this.upUnitY2 = upUnitY2;
	}	
	
	public void setDownUnitY2(String downUnitY2) {
		this.downUnitY2 = downUnitY2;
	}	
	
	public void setLineX(boolean isLineX) {
		this.isLineX = isLineX;
	}

	public void setLineY(boolean isLineY) {
		this.isLineY = isLineY;
	}

	/**
	 * Each LineDataInfo supplies a tick for the X position and a score for the Y position; the
	 * list is read in order at the next draw.
	 */
	public void setUpDataList(List<LineDataInfo> upDataList) {
		this.upDataList = upDataList;//折线对应的数值数据	
	}
	
	public void setDownDataList(List<LineDataInfo> downDataList) {
		this.downDataList = downDataList;//折线对应的数值数据	
	}

	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
            // A disabled view returns false, so the touch stream is not consumed.
            if (!isEnabled()) {
                    return false;
            }
            int action = event.getActionMasked();

            switch (action) {
            case MotionEvent.ACTION_UP:
                float y = event.getY(); // 获取点击的Y坐标
                float x = event.getX(); // 获取点击的X坐标
                break;
            default:
                break;
            }
            // Returning true for every action claims the whole gesture, which is what lets
            // ACTION_UP reach this view.
            return true;

    }		
}
