/*
 * Draws a horizontal risk scale. The threshold values given to drawChart are mapped linearly
 * across the screen width minus padding, and each gap between consecutive thresholds is filled as
 * a band labelled high, medium or low risk by its position in the list. A white marker line and a
 * green value box show where the current value falls, and an optional title is centred below them.
 * drawChart stores all inputs and triggers a redraw and relayout; onDraw draws nothing until the
 * model, the alarm object and a non-empty threshold list are set, and onMeasure reports zero
 * height while the model is null.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.Alarms;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_HrvModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 风险指数评估自定义view
 */
public class CustomColumnChart extends View {

	/**
	 * Log tag used by onMeasure.
	 */
	private static final String TAG = "CustomColumnChart";

	protected int whiteColor = 0xffffffff;
	protected int redColor = 0xfff26b7f;
	protected int yellowColor = 0xfff6ff65;
	protected int bgColor = 0xff61c2ff;
	protected int endLColor = 0xffe9eef1;
	protected int viewBgColor = 0xff003567;
	protected int tripColor = 0xff272f53;
	/**
	 * Fill of the low-risk bands and the value box, and the label colour on the medium band.
	 */
	protected int green = Color.parseColor("#31a1e1");

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * Only checked for null: onDraw skips drawing and onMeasure reports zero height while it is
	 * null.
	 */
	private SingleRpt_HrvModel mHrvModel;

	/**
	 * 展示数组
	 */
	private ArrayList<Float> mShowArrays;

	/**
	 * 展示的标题
	 */
	private String mTitle;

	/**
	 * 分割离散数量
	 */
	private int mSplitCount;

	/**
	 * Value marked by the vertical line and value box, placed on the same scale as the thresholds.
	 */
	private float mCurrentValue;

	/**
	 * 屏幕宽度
	 */
	private float mScreentWidth;

	/**
	 * 屏幕高度
	 */
	private float mScreenHight;

	/**
	 * Preferred height in pixels, used by measureHeight when the parent does not fix the height.
	 */
	private float mHight;
	/**
	 * 画笔
	 */
	private Paint mPaint;

	/**
	 * Text size for band labels, boundary values and the current value.
	 */
	private float mChartTextSize;

	/**
	 * 标题文字大小
	 */
	private float mChartTitleSize;

	/**
	 * 文字边距-x轴
	 */
	private float mTextMargin;

	/**
	 * 线条宽度
	 */
	private float mLineWidth;
	/**
	 * 矩形高度
	 */
	private float mRectHight;

	/**
	 * 报警
	 */
	private Alarms mAlarms;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public CustomColumnChart(Context context) {
		super(context);
		init(context);
	}

	public CustomColumnChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomColumnChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		this.mContext = context;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Size of the whole default display, not of this view; band width and title centring use
		// this width, so the chart assumes it spans the screen.
		mScreentWidth = display.getWidth();
		mScreenHight = display.getHeight();
		int paddingLeft = mContext.getResources().getDimensionPixelSize(R.dimen.chart_column_padding_left);
		int paddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.chart_column_padding_top);
		int paddingBottom = mContext.getResources().getDimensionPixelSize(R.dimen.chartview_padding_bottom);
		// The left padding is reused on the right so the scale is centred horizontally.
		setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);
		mHight = mContext.getResources().getDimensionPixelSize(R.dimen.chart_column_hight);
		mChartTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.chart_text);
		mChartTitleSize = mContext.getResources().getDimensionPixelSize(R.dimen.chart_title_size);
		mTextMargin = mContext.getResources().getDimensionPixelSize(R.dimen.chart_text_margin_x);
		mLineWidth = mContext.getResources().getDimensionPixelSize(R.dimen.chart_line_width);
		mRectHight = mContext.getResources().getDimensionPixelSize(R.dimen.chart_column_area_hight);
	}

	/**
	 * 设置数据
	 * 
	 * @param mSingleRpt_HrvModelDS
	 * @param showArray
	 * @param drawTitle
	 * @param splitCount
	 * @param dsValue
	 * @param amsdc
	 */
	public void drawChart(SingleRpt_HrvModel mSingleRpt_HrvModelDS, ArrayList<Float> showArray, String drawTitle, int splitCount, float dsValue, Alarms amsdc) {
		this.mHrvModel = mSingleRpt_HrvModelDS;
		this.mShowArrays = showArray;
		this.mTitle = drawTitle;
		this.mSplitCount = splitCount;
		this.mCurrentValue = dsValue;
		this.mAlarms = amsdc;
		// requestLayout is needed as well as invalidate because onMeasure returns zero height
		// until a model is set, so the view must be measured again once data arrives.
		invalidate();
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The alarm object is only checked for null here and is not otherwise read while drawing.
		if (mHrvModel == null || mAlarms == null) {
			return;
		}
		if (mShowArrays == null || mShowArrays.size() == 0) {
			return;
		}
		// A fresh Paint each pass keeps style and stroke width from the previous frame from
		// carrying over.
		mPaint = new Paint();
		mPaint.setTextSize(mChartTextSize);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);

		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		float textH = fontMetrics.descent - fontMetrics.ascent + 2;//文字所在框的高度
		// Band top leaves a strip above it for one line of boundary-value text plus a margin.
		float rectfStartY = getPaddingTop() + textH + mTextMargin;
		float rectfWidth = mScreentWidth - getPaddingLeft() - getPaddingRight();
		float rectfStartX = getPaddingLeft();
		List<MyPoint> rectfXArrays = new ArrayList<MyPoint>();

		// Span from first to last threshold; every x is a fraction of it, so the first entry acts
		// as the scale minimum and the last as its maximum.
		float valueLength = mShowArrays.get(mShowArrays.size() - 1) - mShowArrays.get(0);

		for (int i = 0; i < mShowArrays.size(); i++) {
			// Example: thresholds [0, 50, 100], rectfWidth 1000, rectfStartX 40 gives x = 40, 540
			// and 1040, so the last point lands on the right edge.
			float x = getShowArraysX(mShowArrays.get(i) - mShowArrays.get(0), rectfWidth, rectfStartX, valueLength);
			MyPoint rectF = new MyPoint();
			rectF.x = x;
			rectF.value = mShowArrays.get(i);
			// Colour and label depend on list index, not on the value: first is high risk, second
			// medium, all later ones low.
			if (i == 0) {
				rectF.color = redColor;
				rectF.text = "高风险";
			} else if (i == 1) {
				rectF.color = yellowColor;
				rectF.text = "中风险";
			} else {
				rectF.color = green;
				rectF.text = "低风险";
			}
			rectfXArrays.add(rectF);
		}

		//画矩形
		for (int i = 0; i < rectfXArrays.size(); i++) {
			RectF rectF = null;
			MyPoint point = rectfXArrays.get(i);
			mPaint.setColor(point.color);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			// The last point sits at the right edge, so its rectangle has zero width and only
			// positions the final value label.
			if (i == rectfXArrays.size() - 1) {
				rectF = new RectF(point.x, rectfStartY, rectfStartX + rectfWidth, rectfStartY + mRectHight);
			} else {
				MyPoint nextPoint = rectfXArrays.get(i + 1);
				rectF = new RectF(point.x, rectfStartY, nextPoint.x, rectfStartY + mRectHight);
			}
			if (i < rectfXArrays.size() - 1) {
				canvas.drawRect(rectF, mPaint);
				// Label text is white on every band except the yellow medium band, where it uses
				// the green colour.
				if (i != 1) {
					mPaint.setColor(Color.WHITE);
				} else {
					mPaint.setColor(green);
				}
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setTextSize(mChartTextSize);
				float textX = rectF.left + (rectF.right - rectF.left - mPaint.measureText(point.text)) / 2;
				// A baseline at the band's centre plus half the text size roughly centres the
				// label vertically.
				float textY = rectF.top + (rectF.bottom - rectF.top + mChartTextSize) / 2;
				canvas.drawText(point.text, textX, textY, mPaint);

				mPaint.setTextSize(mChartTextSize);
				mPaint.setColor(Color.WHITE);
				float textW = mPaint.measureText(String.valueOf(point.value));
				// Each boundary value is centred on its band's left edge.
				float textX1 = rectF.left - textW / 2;
				if (i == 0) {
					// Only the first label is clamped so it starts no further left than half the
					// left padding.
					if (textX1 < getPaddingLeft() / 2) {
						textX1 = getPaddingLeft() / 2;
					}
				}
				// Baseline placed inside the strip reserved above the bands.
				float textY1 = rectF.top - textH - mTextMargin + mChartTextSize / 2;
				canvas.drawText(String.valueOf(point.value), textX1, textY1, mPaint);
			} else {
				mPaint.setTextSize(mChartTextSize);
				mPaint.setColor(Color.WHITE);
				float textW = mPaint.measureText(String.valueOf(rectfXArrays.get(rectfXArrays.size() - 1).value));
				// The final threshold value is centred on the right edge of the scale.
				float textX1 = rectF.right - textW / 2;

				if (textX1 + textW < getPaddingLeft() / 2) {
					textX1 = getPaddingLeft() / 2;
				}
				float textY1 = rectF.top - textH - mTextMargin + mChartTextSize / 2;
				canvas.drawText(String.valueOf(point.value), textX1, textY1, mPaint);
			}
		}

		//画标注区域
		//绘制线条
		float startLineX = getShowArraysX(mCurrentValue - mShowArrays.get(0), rectfWidth, rectfStartX, valueLength);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mLineWidth);
		mPaint.setColor(Color.WHITE);

		// The marker runs from the band top to a quarter band height below the band bottom, where
		// the value box starts.
		float stopY = rectfStartY + mRectHight + mRectHight / 4;
		canvas.drawLine(startLineX, rectfStartY, startLineX, stopY, mPaint);
		//画一个方块
		RectF valueRectF = new RectF();
		mPaint.setTextSize(mChartTextSize);
		float vlaueTextWdith = mPaint.measureText(String.valueOf(mCurrentValue));
		fontMetrics = mPaint.getFontMetrics();
		float vlaueTextHight = fontMetrics.descent - fontMetrics.ascent + 2;//文字所在框的高度
		// The box is the value text width plus mTextMargin on each side, centred on the marker;
		// e.g. text width 60, margin 8, marker at 500 gives 462 to 538.
		valueRectF.left = startLineX - vlaueTextWdith / 2 - mTextMargin;
		valueRectF.top = stopY;
		valueRectF.right = startLineX + vlaueTextWdith / 2 + mTextMargin;
		valueRectF.bottom = valueRectF.top + vlaueTextHight;
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setColor(green);
		canvas.drawRect(valueRectF, mPaint);
		//画文字
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		// Baseline one text size below the box top, so the text sits inside the box.
		float vlaueTextY = valueRectF.top + mChartTextSize;

		canvas.drawText(String.valueOf(mCurrentValue), startLineX - vlaueTextWdith / 2, vlaueTextY, mPaint);

		// reset clears the stroke width and style set for the marker before the title is drawn.
		mPaint.reset();
		mPaint.setTextSize(mChartTitleSize);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		if (!TextUtils.isEmpty(mTitle)) {
			float titleWdith = mPaint.measureText(mTitle);
			fontMetrics = mPaint.getFontMetrics();
			float f = fontMetrics.descent - fontMetrics.ascent + 2;//文字所在框的高度
			// Title is centred on the screen width with its baseline one band height below the
			// value box.
			canvas.drawText(mTitle, (mScreentWidth - titleWdith) / 2, valueRectF.bottom + mRectHight, mPaint);
		}

	}

	/**
	 * 计算某数在矩形中的x坐标
	 * 
	 * @param value
	 *            数据值
	 * @param w
	 *            宽度
	 * @param startX
	 *            开始位置
	 * @param splitCount
	 *            分割离散
	 * @return
	 */
	private float getShowArraysX(float value, float w, float startX, float splitCount) {
		// Linear map: value as a fraction of the fourth argument, scaled to w and offset by
		// startX; onDraw passes values relative to the first threshold and the first-to-last span
		// as that argument.
		float x = startX + value / splitCount * w;
		return x;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int hight = measureHeight(heightMeasureSpec);
		Log.d(TAG, "onMeasure:width=" + width + ",hight=" + hight);
		// Zero height keeps the view from taking space until a model is set; drawChart's
		// requestLayout runs this again.
		if (mHrvModel == null) {
			hight = 0;
		}
		setMeasuredDimension(width, hight);
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// EXACTLY uses the given size; otherwise mHight is used, capped by an AT_MOST limit, e.g.
		// limit 300 with mHight 400 gives 300.
		if (specMode == MeasureSpec.EXACTLY) {// match_parent , accurate
			result = specSize;
		} else {
			result = (int) mHight;
			if (specMode == MeasureSpec.AT_MOST) {// wrap_content
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Preferred width is the display width, capped by an AT_MOST limit.
			result = (int) mScreentWidth;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * One threshold point: its x on the scale, its value, and the colour and label of the band
	 * that starts at it.
	 */
	private class MyPoint {
		public float x;
		public float y;
		public String text;
		public float value;
		public int color;
	}

	/**
	 * @return the mHrvModel
	 */
	public SingleRpt_HrvModel getHrvModel() {
		return mHrvModel;
	}

	/**
	 * @param mHrvModel
	 *            the mHrvModel to set
	 */
	public void setHrvModel(SingleRpt_HrvModel mHrvModel) {
		// Unlike drawChart, the setters call neither invalidate nor requestLayout, so the chart
		// keeps its old drawing until something else redraws it.
		this.mHrvModel = mHrvModel;
	}

	/**
	 * @return the mShowArrays
	 */
	public ArrayList<Float> getShowArrays() {
		return mShowArrays;
	}

	/**
	 * @param mShowArrays
	 *            the mShowArrays to set
	 */
	public void setShowArrays(ArrayList<Float> mShowArrays) {
		this.mShowArrays = mShowArrays;
	}

	/**
	 * @return the mTitle
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * @param mTitle
	 *            the mTitle to set
	 */
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * @return the mSplitCount
	 */
	public int getSplitCount() {
		return mSplitCount;
	}

	/**
	 * @param mSplitCount
	 *            the mSplitCount to set
	 */
	public void setSplitCount(int mSplitCount) {
		this.mSplitCount = mSplitCount;
	}

	/**
	 * @return the mCurrentValue
	 */
	public float getCurrentValue() {
		return mCurrentValue;
	}

	/**
	 * @param mCurrentValue
	 *            the mCurrentValue to set
	 */
	public void setCurrentValue(float mCurrentValue) {
		// Changing the value alone does not move the marker until the view is redrawn.
		this.mCurrentValue = mCurrentValue;
	}

}
