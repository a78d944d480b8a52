/*
 * Draws one line of text whose font size follows the view's measured height, placed by an
 * alignment keyword read from XML attributes. onLayout caches the width and height. onDraw derives
 * the size and calls setTextLocation, which computes x and the baseline from those cached sizes
 * and the font metrics. setText swaps the string and requests a redraw.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ralvaria.xinxiao.R;

/**
 * 根据控件高度自动设置文字大小的View
 * 
 */
public class AutoSizeTextView extends View {
	private String mTitleText = "";
	/**
	 * Matched case-insensitively against left, right, top, bottom and center; any other value
	 * keeps the previous coordinates, initially zero.
	 */
	private String mTitleAlign = "left";
	private int mTextColor = Color.BLACK;
	private int mTextSize;
	private Paint mPaint;
	private Paint.FontMetrics fm;

	/**
	 * Cached in onLayout and read by setTextLocation, so alignment uses the last laid-out size.
	 */
	private int viewWidth;
	private int viewHeight;
	private float textCenterX;// 文字x轴坐标
	private float textBaselineY;// 文字y轴坐标

	public AutoSizeTextView(Context context) {
		super(context);
		mPaint = new Paint();
	}

	public AutoSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.AutoSizeTextView);
		int count = typeArray.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = typeArray.getIndex(i);
			switch (attr) {
			case R.styleable.AutoSizeTextView_titleText:
				mTitleText = typeArray.getString(attr);
				break;
			case R.styleable.AutoSizeTextView_titleAlign:
				mTitleAlign = typeArray.getString(attr);
				break;
			case R.styleable.AutoSizeTextView_textColor:
				mTextColor = typeArray.getColor(attr, Color.BLACK);
				break;
			}
		}
		typeArray.recycle();
		mPaint = new Paint();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
 		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		super.onLayout(changed, l, t, r, b);
	}
	/**
	 * 按控件高度计算字体大小并绘制文字
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// A height of 50 gives size 48; heights below 2 are used unchanged, so 0 gives a zero
		// size.
		mTextSize=this.getMeasuredHeight();
		if (mTextSize>=2) {
			// 让字体比控件高度稍小些
			mTextSize -= 2;
		}	
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(Color.TRANSPARENT);
		mPaint.setStyle(Paint.Style.FILL);
		Typeface typeface = Typeface
				.create("droid sans fallback", Typeface.NORMAL);
		mPaint.setTypeface(typeface);
		canvas.drawRect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight(),
				mPaint);	
		// Runs after the rectangle is drawn because it switches the shared paint from transparent
		// to the text color.
		setTextLocation();
		canvas.drawText(mTitleText, textCenterX, textBaselineY, mPaint);
	}
	public void setText(String text){
		mTitleText=text;
		invalidate();
	}
	private void setTextLocation() {
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(mTextColor);
		mPaint.setAntiAlias(true);// 设置抗锯齿
		fm = mPaint.getFontMetrics();
		float textWidth = mPaint.measureText(mTitleText); // 获取字符的宽度

		// 文字垂直居中时的基线
		float textCenterVerticalBaselineY = viewHeight / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
	
		// The centered baseline puts the middle of the ascent-to-descent box at half the height:
		// with height 50, ascent -40 and descent 10 it is 25 - 10 + 25 = 40.
		if (mTitleAlign.equalsIgnoreCase("left")) {
			textCenterX = 0;
			textBaselineY = textCenterVerticalBaselineY;
		} else if (mTitleAlign.equalsIgnoreCase("right")) {
			// If the text is wider than the view, x goes negative.
			textCenterX = viewWidth - textWidth;
			textBaselineY = textCenterVerticalBaselineY;
		}else if (mTitleAlign.equalsIgnoreCase("top")) {
			textCenterX = 0;
			textBaselineY = -fm.ascent;
		} else if (mTitleAlign.equalsIgnoreCase("bottom")) {
			textCenterX = 0;
			// fm.bottom lies below the baseline, so subtracting it keeps descenders inside the
			// view.
			textBaselineY =( viewHeight  - fm.bottom );
		} else if (mTitleAlign.equalsIgnoreCase("center")) {
			textCenterX = (viewWidth - textWidth) / 2;
			textBaselineY = textCenterVerticalBaselineY;
		}

	}
}
