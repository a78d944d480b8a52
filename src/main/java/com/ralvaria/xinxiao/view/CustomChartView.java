/*
 * Draws a line chart of per-tick scores from a SingleRpt_HrvModel: a centred title, Y labels, a
 * dashed grid, alarm bands, coloured data points and a touch-driven value line with a date/score
 * tooltip. onDraw takes the model's first data list, merges entries that share a tick via
 * managerShowData, maps scores to pixels with getCurrentX and getCurrentY, then passes the point
 * list to drawscrollline. onDraw also writes each alarm band's pixel bounds into its AlarmInfo and
 * sets mChartAeraRectF, so drawscrollline's band clipping and the touch handlers depend on a draw
 * pass having run first. Touches store mTouchX and set mShowValueLine, and each redraw picks the
 * point nearest that X; a 3 s Handler callback later hides the line.
 */
package com.ralvaria.xinxiao.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.AlarmInfo;
import com.ralvaria.xinxiao.comm.Alarms;
import com.ralvaria.xinxiao.comm.Clipping;
import com.ralvaria.xinxiao.comm.Line2D;
import com.ralvaria.xinxiao.comm.LineDataInfoHrv;
import com.ralvaria.xinxiao.comm.OnScrollListener;
import com.ralvaria.xinxiao.comm.Rectangle2D;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_HrvModel;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_HrvModel.ModelType;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@SuppressLint("DrawAllocation")
public class CustomChartView extends View {

	/**
	 * Log tag for the debug output of drawing, measuring and touch handling.
	 */
	private static final String TAG = "CustomChartView";
	private SingleRpt_HrvModel mHrvModel;
	private Paint mPaint;
	private int mScreentWidth;
	private int mScreenHight;
	/**
	 * Preferred view height from resources; used for measuring and as the full drawing height in
	 * onDraw.
	 */
	private int mHight;

	private long mStartTime;
	private long mEndTime;
	private Alarms mAlarms;
	protected final int alpha_f = 255;
	protected final int alpha_60 = 153;
	protected final int alpha_30 = 76;
	protected final int alpha_50 = 127;
	protected final int GREEN = Color.parseColor("#31a1e1");

	private float mChartTextSize;
	private float mChartTitleSize;
	private float mTextYMargin;
	private float mTextXMargin;
	private float mLineWidth;

	private float mChartAreaHight;
	private String mTitle;
	/**
	 * Chart grid bounds in pixels, rebuilt on every onDraw and used by the touch handlers to
	 * decide whether a touch lands on the chart.
	 */
	private RectF mChartAeraRectF = new RectF();;

	private boolean mShowValueLine = false;
	private float mTouchX;
	private float mTouchY;

	private OnScrollListener mParentScrollListener = null;
	/**
	 * When false, onDraw merges same-tick entries through managerShowData before drawing; when
	 * true the list is only copied.
	 */
	private boolean mDataDealed = false;

	/**
	 * Stores the screen size once; the horizontal layout of the chart uses this screen width
	 * rather than the measured view width. The top padding is doubled, leaving room for the
	 * tooltip that is drawn above the chart area.
	 */
	public CustomChartView(Context context) {
		super(context);
		mContext = context;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		mScreentWidth = display.getWidth();
		mScreenHight = display.getHeight();

		int paddingLeft = mContext.getResources().getDimensionPixelSize(R.dimen.chartview_padding_left);
		int paddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.chartview_padding_top);
		int paddingBottom = mContext.getResources().getDimensionPixelSize(R.dimen.chartview_padding_bottom);
		setPadding(paddingLeft, paddingTop * 2, paddingLeft, paddingBottom);

		mHight = mContext.getResources().getDimensionPixelSize(R.dimen.chartview_hight);
		mChartTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.chart_text);
		mChartTitleSize = mContext.getResources().getDimensionPixelSize(R.dimen.chart_title_size);
		mTextYMargin = mContext.getResources().getDimensionPixelSize(R.dimen.chart_text_margin_y);
		mTextXMargin = mContext.getResources().getDimensionPixelSize(R.dimen.chart_text_margin_x);
		mLineWidth = mContext.getResources().getDimensionPixelSize(R.dimen.chart_line_width);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (mHrvModel != null) {

			List<String> titleYValues = mHrvModel.getTitleYs();
			float[] titleYs = mHrvModel.getVauleUnitYs();

			List<LineDataInfoHrv> oldDataList = null;
			// Only the first list of the model's data lists is charted.
			if (mHrvModel.getDataList() != null && mHrvModel.getDataList().size() > 0) {
				oldDataList = mHrvModel.getDataList().get(0);
			}

			// Any missing list falls back to an empty data list, so the later loops run zero times
			// instead of failing.
			if (oldDataList == null || titleYValues == null || titleYs == null) {
				oldDataList = new ArrayList<LineDataInfoHrv>();
			}

			List<LineDataInfoHrv> dataList;
			if (mDataDealed) {
				dataList = new ArrayList<LineDataInfoHrv>();
				dataList.addAll(oldDataList);
			} else {
				dataList = managerShowData(oldDataList);
				// The merged groups are built by appending to the head entries' lineDataInfoHrvs,
				// which the drawing loop clears after each group so repeated draws do not pile up
				// duplicates.
				mDataDealed = false;
			}
			mPaint = new Paint();
			mPaint.setColor(Color.TRANSPARENT);
			canvas.drawRect(0, this.getTop(), mScreentWidth, mHight, mPaint);

			// 绘制标题。
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(mChartTitleSize);
			mPaint.setStyle(Style.STROKE);
			mPaint.setAntiAlias(true);

			FontMetrics fontMetrics;
			float titleFontHight = 0;
			if (!TextUtils.isEmpty(mTitle)) {

				fontMetrics = mPaint.getFontMetrics();
				titleFontHight = fontMetrics.descent - fontMetrics.ascent + 2;
				// The title sits centred across the screen width, inside the bottom padding area,
				// and its height is taken out of the chart area below.
				canvas.drawText(mTitle, (mScreentWidth - mPaint.measureText(mTitle)) / 2, mHight - this.getPaddingBottom() - titleFontHight / 2,
						mPaint);
			}

			mChartAreaHight = mHight - this.getPaddingTop() - this.getPaddingBottom() - titleFontHight;

			// Without Y scale values no grid can be placed, so only the title is drawn.
			if (titleYs == null || titleYs.length == 0) {
				return;
			}

			mPaint.setTextSize(mChartTextSize);

			mPaint.setColor(Color.WHITE);
			mPaint.setAntiAlias(true);

			fontMetrics = mPaint.getFontMetrics();
			float fontHight = fontMetrics.descent - fontMetrics.ascent + 2;// 字体高度

			Log.d(TAG, "onDraw:fontHight=" + fontHight);
			// The widest scale value sets where the grid starts, so every Y label fits to its
			// left.
			float titleYMaxWidth = 0;
			for (int i = 0; i < titleYs.length; i++) {
				String title = String.valueOf(titleYs[i]);
				float titleWidth = mPaint.measureText(title);
				if (titleWidth > titleYMaxWidth) {
					titleYMaxWidth = titleWidth;
				}
			}

			float startLineX = this.getPaddingLeft() + titleYMaxWidth + mTextYMargin;
			// The area is split into titleYs.length rows, but the grid spans only length - 1 of
			// them; the extra row holds the date labels. Example: area 400, font 30, margin 10,
			// five values gives rows of 72 and a 288 px grid.
			float rawHight = (mChartAreaHight - fontHight - mTextXMargin) / titleYs.length;

			// Without labels the grid is still drawn; the data is not (see the check below).
			for (int i = 0; titleYValues != null && titleYValues.size() > 0 && i < titleYs.length; i++) {
				// Labels are read in reverse so the highest value is drawn at the top.
				// A non-empty titleYValues needs at least titleYs.length entries.
				String title = titleYValues.get(titleYs.length - 1 - i);
				float titleWidth = mPaint.measureText(title);
				canvas.drawText(title, startLineX - titleWidth - mTextYMargin, this.getPaddingTop() + i * rawHight + mChartTextSize / 2, mPaint);
			}

			// 画刻度线
			mPaint.setColor(Color.WHITE);

			PathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2.0f);

			mPaint.setAlpha(alpha_50);
			mPaint.setPathEffect(effects);

			// Horizontal grid lines run from top to bottom; only the last one, the chart's
			// baseline, is solid at full opacity.
			for (int i = 0; i < titleYs.length; i++) {
				if (i == titleYs.length - 1) {
					mPaint.reset();// 重置
					mPaint.setColor(Color.WHITE);
					mPaint.setStyle(Style.STROKE);
					mPaint.setStrokeWidth(2.0f);
					mPaint.setAlpha(alpha_f);
					canvas.drawLine(startLineX, i * rawHight + this.getPaddingTop(), mScreentWidth - this.getPaddingRight(), i * rawHight
							+ this.getPaddingTop(), mPaint);
				} else {
					Path path = new Path();
					path.moveTo(startLineX, this.getPaddingTop() + i * rawHight);
					path.lineTo(mScreentWidth - this.getPaddingRight(), this.getPaddingTop() + i * rawHight);
					canvas.drawPath(path, mPaint);
				}
			}

			// Saves the grid bounds for touch handling and for clamping the value line in
			// drawscrollline.
			mChartAeraRectF.top = this.getPaddingTop();
			mChartAeraRectF.left = startLineX;
			mChartAeraRectF.right = mScreentWidth - this.getPaddingRight();
			mChartAeraRectF.bottom = this.getPaddingTop() + (titleYs.length - 1) * rawHight;

			// One column per merged group; with an empty data list this is infinite but no loop
			// below uses it.
			float lowWidth = (mScreentWidth - this.getPaddingRight() - startLineX) / dataList.size();// 每小段的长度

			if (titleYValues == null || titleYValues.size() == 0) {
				return;
			}
			for (int i = 0; i < dataList.size(); i++) {
				// The first vertical line is the solid Y axis; the others are dashed and half
				// transparent.
				if (i == 0) {
					mPaint.reset();// 重置
					mPaint.setColor(Color.WHITE);
					mPaint.setStyle(Style.STROKE);
					mPaint.setStrokeWidth(2.0f);
					mPaint.setAlpha(alpha_f);

					Path path = new Path();
					path.moveTo(i * lowWidth + startLineX, this.getPaddingTop());
					path.lineTo(i * lowWidth + startLineX, this.getPaddingTop() + (titleYs.length - 1) * rawHight);
					canvas.drawPath(path, mPaint);
				} else {
					mPaint.reset();// 重置
					mPaint.setColor(Color.WHITE);
					mPaint.setStyle(Style.STROKE);
					mPaint.setStrokeWidth(2.0f);
					mPaint.setAlpha(alpha_50);

					mPaint.setPathEffect(effects);

					Path path = new Path();
					path.moveTo(i * lowWidth + startLineX, this.getPaddingTop());
					path.lineTo(i * lowWidth + startLineX, this.getPaddingTop() + (titleYs.length - 1) * rawHight);
					canvas.drawPath(path, mPaint);
				}
			}

			// draw alarms
			if (mAlarms != null) {
				// Band edges come from mapping min to the bottom and max to the top through
				// getCurrentY; the computed pixel bounds are written back into each AlarmInfo for
				// the segment clipping in drawscrollline.
				mPaint.reset();
				mPaint.setColor(GREEN);
				mPaint.setStyle(Paint.Style.FILL);
				for (int i = 0; i < mAlarms.gree.size(); i++) {
					AlarmInfo item = mAlarms.gree.get(i);
					// Green bands are filled with alpha 0, so they draw nothing visible, but their
					// bounds are still recorded.
					mPaint.setAlpha(0);
					float bottom = getCurrentY(item.min, titleYs, rawHight, this.getPaddingTop(), this.getPaddingTop()
							+ (titleYs.length - 1) * rawHight);
					float top = getCurrentY(item.max, titleYs, rawHight, this.getPaddingTop(), this.getPaddingTop()
							+ (titleYs.length - 1) * rawHight);
					// Green bands with zero height are skipped; the yellow and red checks below
					// use < and keep zero-height bands.
					if (bottom <= top) {
						continue;
					}
					canvas.drawRect(new RectF(startLineX, top, mScreentWidth - this.getPaddingRight(), bottom), mPaint);
					item.left = startLineX;
					item.top = top;
					item.right = mScreentWidth - this.getPaddingRight();
					item.bottom = bottom;
				}

				for (int i = 0; i < mAlarms.yellow.size(); i++) {
					AlarmInfo item = mAlarms.yellow.get(i);
					mPaint.setAlpha(alpha_30);
					float bottom = getCurrentY(item.min, titleYs, rawHight, this.getPaddingTop(), this.getPaddingTop()
							+ (titleYs.length - 1) * rawHight);
					float top = getCurrentY(item.max, titleYs, rawHight, this.getPaddingTop(), this.getPaddingTop()
							+ (titleYs.length - 1) * rawHight);

					Log.d(TAG, "min=" + item.min + ",max=" + item.max + ",top=" + top + ",bottom=" + bottom);
					if (bottom < top) {
						continue;
					}
					canvas.drawRect(new RectF(startLineX, top, mScreentWidth - this.getPaddingRight(), bottom), mPaint);
					item.left = startLineX;
					item.top = top;
					item.right = mScreentWidth - this.getPaddingRight();
					item.bottom = bottom;
				}

				for (int i = 0; i < mAlarms.red.size(); i++) {
					AlarmInfo item = mAlarms.red.get(i);
					mPaint.setAlpha(alpha_60);
					float bottom = getCurrentY(item.min, titleYs, rawHight, this.getPaddingTop(), this.getPaddingTop()
							+ (titleYs.length - 1) * rawHight);
					float top = getCurrentY(item.max, titleYs, rawHight, this.getPaddingTop(), this.getPaddingTop()
							+ (titleYs.length - 1) * rawHight);
					if (bottom < top) {
						continue;
					}
					canvas.drawRect(new RectF(startLineX, top, mScreentWidth - this.getPaddingRight(), bottom), mPaint);
					item.left = startLineX;
					item.top = top;
					item.right = mScreentWidth - this.getPaddingRight();
					item.bottom = bottom;
				}
			}

			LineDataInfoHrv firstHrv;
			LineDataInfoHrv lineHrv;

			List<MyPoint> pointList = new ArrayList<CustomChartView.MyPoint>();

			mPaint.reset();
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(mChartTextSize);

			// Each merged group is one column: its head entry plus the entries that shared its
			// tick, spread leftward from the column position by a fraction of the column width.
			for (int i = 0; i < dataList.size(); i++) {
				firstHrv = dataList.get(i);
				List<LineDataInfoHrv> drawHrv = new ArrayList<LineDataInfoHrv>();
				drawHrv.add(firstHrv);
				if (firstHrv.lineDataInfoHrvs.size() > 0) {
					for (int x = 0; x < firstHrv.lineDataInfoHrvs.size(); x++) {
						drawHrv.add(firstHrv.lineDataInfoHrvs.get(x));
					}
				}
				float splitW = 0;
				if (drawHrv.size() > 1) {
					splitW = lowWidth / drawHrv.size();
				}
				// Walking j downward starts with the largest left shift, so points within a group
				// are added in increasing X order and connect left to right.
				for (int j = drawHrv.size() - 1; j >= 0; j--) {

					lineHrv = drawHrv.get(j);
					// Zero scores produce no point, no connecting segment and no date label.
					if (lineHrv.score == 0) {
						continue;
					}
					// These clamps and the rounding below write back into the model entries, so
					// the stored scores change. Example: SDNN 42.25 rounds HALF_DOWN to 42.2.
					if (mHrvModel.getModelType() == ModelType.SDNN && lineHrv.score > 180) {
						lineHrv.score = 180f;
					}

					if (mHrvModel.getModelType() == ModelType.HEARTRATE && lineHrv.score > 10) {
						lineHrv.score = 10f;
					}

					if (mHrvModel.getModelType() == ModelType.SDNN || mHrvModel.getModelType() == ModelType.HEARTRATE) {
						lineHrv.score = new BigDecimal(lineHrv.score).setScale(1, BigDecimal.ROUND_HALF_DOWN).floatValue();
					}

					// With startIndex 0 this gives startLineX + i * lowWidth, so points line up
					// with the vertical grid lines.
					float pointX = getCurrentX(i, 0, dataList.size(), startLineX, mScreentWidth - this.getPaddingRight());
					pointX -= j * splitW;
					// Shifted points that would cross the Y axis are pinned to it.
					if (pointX < startLineX) {
						pointX = startLineX;
					}
					if (pointX > (mScreentWidth - this.getPaddingRight())) {
						continue;
					}

					float score = lineHrv.score;

					// 如果是SDNN，将分值增加25+8后绘制
					if (mHrvModel.getModelType() == ModelType.SDNN) {
						// The shifted value is also what the point stores, so the tooltip and
						// point colour use it too.
						score = score + 25 + 8;
					}
					// SDNN超过180时按180绘制
					if (mHrvModel.getModelType() == ModelType.SDNN && score > 180f) {
						score = 180f;
					}
					
					float pointY = 0;
					// ULF and VLF are plotted at no more than 8000, but the point keeps the
					// unclamped score for the tooltip and colour.
					if (mHrvModel.getModelType() == ModelType.ULF || mHrvModel.getModelType() == ModelType.VLF) {
						if(score > 8000){
							pointY = getCurrentY(8000, titleYs, rawHight, this.getPaddingTop(), this.getPaddingTop() + (titleYs.length - 1) * rawHight);
						} else {
							pointY = getCurrentY(score, titleYs, rawHight, this.getPaddingTop(), this.getPaddingTop() + (titleYs.length - 1) * rawHight);
						}
					} else {
						pointY = getCurrentY(score, titleYs, rawHight, this.getPaddingTop(), this.getPaddingTop() + (titleYs.length - 1) * rawHight);
					}

					MyPoint myP = new MyPoint();
					myP.x = pointX;
					myP.y = pointY;
					myP.score = score;
					myP.date = lineHrv.tick;
					pointList.add(myP);

					// 绘制时间轴上的标签
					String title = getTimeString(lineHrv.tick);
					// Only the first and last columns get a date label; other columns draw an
					// empty string.
					if (i == 0 || i == dataList.size() - 1) {
						
					} else {
						title = "";
					}
					canvas.drawText(title, startLineX - mPaint.measureText(title) / 2 + i * lowWidth,
							this.getPaddingTop() + titleYs.length * rawHight + mTextXMargin, mPaint);
				}
				firstHrv.lineDataInfoHrvs.clear();
			}
			// drawscrollline reads the last element unconditionally, so it is called only with at
			// least one point.
			if (pointList.size() > 0) {
				drawscrollline(pointList, canvas, dataList);
				pointList.clear();
			}
		}
	}

	/**
	 * 将同一时间的数据合并返回
	 * 
	 * @param dataList
	 * @return
	 */
	private List<LineDataInfoHrv> managerShowData(List<LineDataInfoHrv> dataList) {
		// Keeps the first entry seen for each tick as the group head, in first-seen order, and
		// appends every later entry with the same tick to that head's lineDataInfoHrvs. Example:
		// ticks 5, 5, 7 give two heads, the first holding the second entry.
		List<LineDataInfoHrv> newDataList = new ArrayList<LineDataInfoHrv>();
		for (int i = 0; i < dataList.size(); i++) {
			boolean isAppend = true;
			for (int x = 0; x < newDataList.size(); x++) {
				if (newDataList.get(x).tick == dataList.get(i).tick) {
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
	 * Draws the white segments between consecutive points, redraws the parts lying inside yellow
	 * or red bands in those colours, then draws the point circles, the vertical value line and the
	 * tooltip.
	 */
	private void drawscrollline(List<MyPoint> ps, Canvas canvas, List<LineDataInfoHrv> dataList) {

		MyPoint startp = new MyPoint();
		MyPoint endp = new MyPoint();

		ArrayList<DrawPoints> drawPoints = new ArrayList<DrawPoints>();

		int lstCount = ps.size();
		DrawPoints myPoint;
		boolean isShowValue = false;// 是否显示值
		// Each pass draws one segment and records its start point; the final point is added after
		// the loop.
		for (int i = 0; i < lstCount - 1; i++) {

			startp = ps.get(i);
			endp = ps.get(i + 1);

			MyPoint p3 = new MyPoint();
			MyPoint p4 = new MyPoint();

			p3.y = startp.y;
			p3.x = startp.x;
			p4.y = endp.y;
			p4.x = endp.x;

			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(mLineWidth);
			mPaint.setColor(Color.WHITE);
			// 绘制数据
			canvas.drawLine(p3.x, p3.y, p4.x, p4.y, mPaint);

			// For each band, clipping cuts the segment to that band's recorded rectangle; a false
			// result means nothing is drawn for that band.
			if (mAlarms != null) {
				Clipping clipping;
				Line2D line;
				for (int x = 0; x < mAlarms.yellow.size(); x++) {
					AlarmInfo info = mAlarms.yellow.get(x);
					clipping = new Clipping(new Rectangle2D(info.left, info.top, info.right - info.left, info.bottom - info.top));
					line = new Line2D(p3.x, p4.x, p3.y, p4.y);
					if (!clipping.clip(line)) {
						continue;
					}
					mPaint.setColor(Color.YELLOW);
					canvas.drawLine(line.getX1(), line.getY1(), line.getX2(), line.getY2(), mPaint);
				}

				for (int x = 0; x < mAlarms.red.size(); x++) {
					AlarmInfo info = mAlarms.red.get(x);
					clipping = new Clipping(new Rectangle2D(info.left, info.top, info.right - info.left, info.bottom - info.top));
					line = new Line2D(p3.x, p4.x, p3.y, p4.y);
					if (!clipping.clip(line)) {
						continue;
					}
					mPaint.setColor(Color.RED);
					canvas.drawLine(line.getX1(), line.getY1(), line.getX2(), line.getY2(), mPaint);
				}
			}

			myPoint = new DrawPoints();
			// ULF and VLF values are shown truncated to whole numbers; other types show the float
			// value.
			if (mHrvModel.getModelType() == ModelType.ULF || mHrvModel.getModelType() == ModelType.VLF) {
				myPoint.scoreStr = String.valueOf((int) startp.score);
			}else{
				myPoint.scoreStr = String.valueOf((startp.score));
			}

			myPoint.score = startp.score;
			myPoint.x = startp.x;
			myPoint.y = startp.y;
			myPoint.date = startp.date;
			drawPoints.add(myPoint);
		}

		myPoint = new DrawPoints();
		if (mHrvModel.getModelType() == ModelType.ULF || mHrvModel.getModelType() == ModelType.VLF) {
			myPoint.scoreStr = String.valueOf((int) ps.get(lstCount - 1).score);
		}else{
			myPoint.scoreStr = String.valueOf(ps.get(lstCount - 1).score);
		}
		
		myPoint.score = ps.get(lstCount - 1).score;
		myPoint.x = ps.get(lstCount - 1).x;
		myPoint.y = ps.get(lstCount - 1).y;
		myPoint.date = ps.get(lstCount - 1).date;
		drawPoints.add(myPoint);

		// Circles have an 8 px radius in the colour chosen by getItemColor.
		for (int i = 0; i < drawPoints.size(); i++) {

			DrawPoints item = drawPoints.get(i);
			int color = getItemColor(item.score, mAlarms);
			mPaint.setColor(color);
			mPaint.setStyle(Style.FILL_AND_STROKE);
			canvas.drawCircle(item.x, item.y, 8, mPaint);

			// The first point within 6 px of the touch X becomes the shown point; if none is that
			// close, mShowPoint keeps the point from an earlier draw.
			if (mShowValueLine && !isShowValue) {
				if (Math.abs(item.x - mTouchX) <= 6) {
					isShowValue = true;
					mShowPoint = item;
				}
			}
		}

		mPaint.setTextSize(mChartTextSize);
		FontMetrics fontMetrics = mPaint.getFontMetrics();
		float fontHight = fontMetrics.descent - fontMetrics.ascent + 2;// 字体高度
		// Tooltip box height: one text line plus four vertical margins.
		float textBgH = fontHight + mTextXMargin * 4;
		if (mShowValueLine) {
			mPaint.setColor(Color.GREEN);
			// The line is clamped into the grid so a touch near the edge still draws inside it.
			if (mTouchX < mChartAeraRectF.left) {
				mTouchX = mChartAeraRectF.left;
			}
			if (mTouchX > mChartAeraRectF.right) {
				mTouchX = mChartAeraRectF.right;
			}

			canvas.drawLine(mTouchX, mChartAeraRectF.top, mTouchX, mChartAeraRectF.bottom, mPaint);
		}

		if (mShowValueLine && mShowPoint != null) {
			mPaint.setTextSize(mChartTitleSize);
			String dateText = getTimeString(mShowPoint.date);
			String scoreText = mShowPoint.scoreStr;
			String showText = dateText + "  " + scoreText;

			float textW = mPaint.measureText(showText);
			float dateTextW = mPaint.measureText(dateText);

			// Box width uses the longer of the full text and the date text alone.
			if (dateTextW > textW) {
				textW = dateTextW;
			}

			float textBgW = textW + mTextXMargin * 4;

			mPaint.setColor(0x4C003567);
			mPaint.setStyle(Style.FILL_AND_STROKE);
			mPaint.setAntiAlias(true);

			// The box goes to the right of the line when it fits within the screen width,
			// otherwise to its left; both sit directly above the grid top.
			if (mTouchX + textBgW + 2 <= mScreentWidth) {
				// 显示在右边
				canvas.drawRect(mTouchX + 2, mChartAeraRectF.top - textBgH, mTouchX + textBgW + 2, mChartAeraRectF.top, mPaint);

				mPaint.reset();// 重置
				mPaint.setTextSize(mChartTitleSize);
				mPaint.setColor(Color.WHITE);
				mPaint.setAntiAlias(true);

				canvas.drawText(showText, mTouchX + 2 + (textBgW - textW) / 2, mChartAeraRectF.top - (textBgH - mChartTextSize) / 2, mPaint);
			} else {
				canvas.drawRect(mTouchX - textBgW - 2, mChartAeraRectF.top - textBgH, mTouchX - 2, mChartAeraRectF.top, mPaint);

				mPaint.reset();// 重置
				mPaint.setTextSize(mChartTitleSize);
				mPaint.setColor(Color.WHITE);
				mPaint.setAntiAlias(true);

				canvas.drawText(showText, mTouchX - textBgW - 2 + (textBgW - textW) / 2, mChartAeraRectF.top - (textBgH - mChartTextSize) / 2, mPaint);
			}
		}
	}

	/**
	 * Point shown in the tooltip; cleared on ACTION_UP, CANCEL and OUTSIDE.
	 */
	private DrawPoints mShowPoint = null;

	// 设置点的颜色
	private int getItemColor(float showValue, Alarms alarms) {
		// Bands match on the half-open range [min, max). -1 is the same int as Color.WHITE. With
		// alarms set, a value in no green or yellow band is red; HEARTLOAD values outside green
		// are yellow whatever the yellow bands say.
		if (alarms != null) {
			if (alarms.gree != null)
				for (AlarmInfo info : alarms.gree) {
					if (showValue >= info.min && showValue < info.max) {
						return -1;
					}

					// For SDNN and HEARTRATE, a value at or above a green band's max also counts
					// as white.
					if ((mHrvModel.getModelType() == ModelType.SDNN || mHrvModel.getModelType() == ModelType.HEARTRATE) && showValue >= info.max) {
						// 大于预警值是为白色点
						return -1;
					}
				}
			if (mHrvModel.getModelType() == ModelType.HEARTLOAD) {
				return Color.YELLOW;
			}

			if (alarms.yellow != null)
				for (AlarmInfo info : alarms.yellow) {
					if (showValue >= info.min && showValue < info.max) {
						return Color.YELLOW;
					}
				}
			return Color.RED;
		}

		// With no alarms every point is white.
		return Color.WHITE;
	}

	/**
	 * 取得点的x坐标
	 * 
	 * @param idx
	 * @param startIndex
	 * @param endIndex
	 * @param startX
	 * @param endX
	 * @return
	 */
	private float getCurrentX(int idx, int startIndex, int endIndex, float startX, float endX) {
		// Maps idx linearly across [startX, endX). Example: endIndex 4, startX 100, endX 500, idx
		// 3 gives 100 + 3 * 400 / 4 = 400.
		long ma = idx - startIndex;
		long mi = endIndex - startIndex;
		float divX = (ma * (endX - startX)) / mi;
		return (startX + divX);
	}

	/**
	 * 取得Y坐标，根据实际分值、单位刻度值、单元格高度及上下边界求取
	 * 
	 * @param score
	 * @param vauleUnitYs
	 * @param cell
	 * @param top
	 * @param bottom
	 * @return
	 */
	private float getCurrentY(float score, float[] vauleUnitYs, float cell, float top, float bottom) {
		float ret;

		boolean isFound = false;
		int idx = 0;
		// Finds the first scale value at or above the score; scores above every value map to top
		// and scores at or below the first map to bottom.
		for (int i = 0; i < vauleUnitYs.length; i++) {
			if (score <= vauleUnitYs[i]) {
				isFound = true;
				idx = i;
				break;
			}
		}

		if (!isFound) {
			ret = top;
		} else {
			if (idx <= 0) {
				ret = bottom;
			} else {
				float div = (vauleUnitYs[idx] - vauleUnitYs[idx - 1]);
				// Interpolates inside the row between scale values idx - 1 and idx. Example:
				// values 0, 50, 100, 150, cell 100, bottom 310: score 75 gives idx 2 and 310 -
				// (100 + 0.5 * 100) = 160.
				ret = bottom - (((idx - 1) * cell + (score - vauleUnitYs[idx - 1]) / div * cell));
			}
		}
		return ret;
	}

	/**
	 * Pixel position and plotted score of one chart point, in drawing order.
	 */
	private class MyPoint {
		public float x;
		public float y;
		public float score;// 实际的分值
		public long date;// 时间

	}

	/**
	 * A point prepared for drawing, with the tooltip text already formatted for the model type.
	 */
	class DrawPoints {
		public float x;
		public float y;
		public String scoreStr;
		public float score;// 实际的分值
		public long date;// 时间
	}

	/**
	 * Position of the last ACTION_DOWN, used to tell horizontal drags from vertical ones.
	 */
	float mDownPosX;
	float mDownPosY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.d(TAG, "dispatchTouchEvent:rawx=" + ev.getRawX() + "x=" + this.getX());
		ViewParent parent = getParent();
		switch (ev.getAction()) {
		// On down the parent is told not to intercept, so the first move reaches this view.
		case MotionEvent.ACTION_DOWN:
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (parent != null) {
				// Moves inside the grid keep the gesture here; moves outside let the parent
				// intercept and scroll.
				if (mChartAeraRectF.contains(ev.getX(), ev.getY())) {
					parent.requestDisallowInterceptTouchEvent(true);
				} else {
					parent.requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		boolean isProcess = true;

		// Down inside the grid starts showing the value line; down outside returns false, so the
		// view gets no more events of that gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownPosX = x;
			mDownPosY = y;

			if (mChartAeraRectF.contains(event.getX(), event.getY())) {
				mTouchX = event.getX();
				mTouchY = event.getY();
				mShowValueLine = true;
				invalidate();
				return isProcess;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			float deltaX = Math.abs(x - mDownPosX);
			float deltaY = Math.abs(y - mDownPosY);
			// Mostly horizontal drags move the value line; horizontal drags outside the grid fall
			// through and still return true.
			if (deltaX > deltaY) {
				if (mChartAeraRectF.contains(event.getX(), event.getY())) {
					mTouchX = event.getX();
					mTouchY = event.getY();
					mShowValueLine = true;
					invalidate();
					return isProcess;
				}
				break;
			}
			// Vertical drags give the gesture up and schedule hiding the line.
			dismissValueDelayed();
			return false;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			// Clearing the shown point removes the tooltip on the next draw, while the line itself
			// stays until the delayed dismissal.
			mShowPoint = null;
			dismissValueDelayed();
			return false;
		}
		Log.d(TAG, "onTouchEvent:mTouchX=" + mTouchX + ",mTouchY=" + mTouchY + ",mShowValueLine=" + mShowValueLine);
		return isProcess;
	}

	/**
	 * Hides the value line and redraws only when it is showing.
	 */
	public void dismissValueLine() {
		if (mShowValueLine) {
			mShowValueLine = false;
			invalidate();
		}
	}

	/**
	 * Posted by dismissValueDelayed to hide the value line.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			dismissValueLine();
		}
	};
	private OnValueLineShowListener mValueLineShowListener;

	public void dismissValueDelayed() {
		// Keeps the line showing and restarts the 3 s countdown, so only the last call in a burst
		// hides it.
		mShowValueLine = true;
		getHandler().removeCallbacks(mRunnable);
		getHandler().postDelayed(mRunnable, 3 * 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes a pending dismissal so it does not run after the view leaves the window.
		getHandler().removeCallbacks(mRunnable);
		super.onDetachedFromWindow();
	}

	/**
	 * EXACTLY uses the given size; otherwise the preferred mHight, capped by the spec size under
	 * AT_MOST.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = mHight;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Same rule as measureHeight, with the screen width as the preferred size.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = mScreentWidth;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int hight = measureHeight(heightMeasureSpec);
		Log.d(TAG, "onMeasure:width=" + width + ",hight=" + hight);
		// Without a model the view collapses to zero height until loadData triggers a new layout.
		if (mHrvModel == null)
			hight = 0;
		setMeasuredDimension(width, hight);
	}

	private Context mContext;

	public Alarms getAlarms() {
		return mAlarms;
	}

	public void setAlarms(Alarms mAlarms) {
		this.mAlarms = mAlarms;
	}

	public void setModelData(SingleRpt_HrvModel hrvModel) {
		this.mHrvModel = hrvModel;
	}

	/**
	 * Sets model and alarms, then redraws and remeasures, since a model-less view was measured at
	 * zero height.
	 */
	public void loadData(SingleRpt_HrvModel hrvModel, Alarms alarms) {
		setModelData(hrvModel);
		setAlarms(alarms);
		invalidate();
		requestLayout();
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long mStartTime) {
		this.mStartTime = mStartTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public void setEndTime(long mEndTime) {
		this.mEndTime = mEndTime;
	}

	private String getTimeString(long tick) {
		// Ticks are in seconds and are converted to milliseconds for Date, then shown as
		// month/day.
		Date d = new Date(tick * 1000);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		SimpleDateFormat format = new SimpleDateFormat("MM/dd");
		String dateString = format.format(gc.getTime());
		return dateString;
	}

	public void setParentScrollListener(OnScrollListener parentScrollListener) {
		this.mParentScrollListener = parentScrollListener;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String text) {
		this.mTitle = text;
	}

	public OnValueLineShowListener getValueLineShowListener() {
		return mValueLineShowListener;
	}

	public void setValueLineShowListener(OnValueLineShowListener valueLineShowListener) {
		this.mValueLineShowListener = valueLineShowListener;
	}

	public interface OnValueLineShowListener {
		void onValueShown(CustomChartView chartView);
	}

}
