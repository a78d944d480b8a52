/*
 * Draws one line of text centred in the view, with a text size derived from the measured width so
 * that about four characters fit across. Text and colour come from the AutoSizeTextView styleable.
 * onLayout caches the view's size, and onDraw uses that cached size. onDraw sets the paint's size,
 * clears a rectangle with a transparent colour, then calls setTextLocation. setTextLocation
 * switches the same paint to the text colour and computes where drawText places the string.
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
 * 实现字体自动缩小
 */
public class FourTextView extends View {

	private Paint mPaint;

	/**
	 * 字体颜色和大小，显示字体，无回车等特殊字符
	 */

	private int mTextColor;
	
	private int mTextSize;
	
	private String mTitleText = "";

	/**
	 * 横坐标和纵坐标
	 */
	private float textCenterX;
	private float textBaselineY;
	private Paint.FontMetrics fm;

	/**
	 * 控件高度和宽度
	 */
	private int viewHeight;
	private int viewWidth;


	public FourTextView(Context context) {
		super(context);
		mPaint = new Paint();
	}

	public FourTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		
		// Only index 0 (text) and index 2 (colour) are read. Without the colour attribute,
		// mTextColor stays black.
		mTextColor = Color.BLACK;
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeTextView);
		
		int cont = mTypedArray.getIndexCount();
		for (int i = 0; i < cont; i++) {
			int attr = mTypedArray.getIndex(i);
			switch (attr) {

			case 0:		// 显示的文字
				mTitleText = mTypedArray.getString(attr);
				break;

			case 2:		// 文字颜色
				mTextColor = mTypedArray.getColor(attr, Color.BLACK);
				break;

			default:
				break;
			}
		}
		mTypedArray.recycle();

		mPaint = new Paint();
	}

	/**
	 * 测量空间实际宽高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 测量控件宽高
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		// The cached size is what setTextLocation centres against, so before the first layout both
		// values are 0.
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 实现字体自动适应缩小大小
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Integer arithmetic, for example a measured width of 204 gives (204 - 4) / 4 = 50 px, and
		// a width of 205 also gives 50.
		mTextSize = this.getMeasuredWidth() - 4;
		mTextSize = mTextSize / 4;
		
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(Color.TRANSPARENT);
		mPaint.setStyle(Paint.Style.FILL);
		Typeface typeface = Typeface.create("droid sans fallback", Typeface.NORMAL);
		mPaint.setTypeface(typeface);
		
		// The paint is transparent at this point, and setTextLocation recolours it afterwards, so
		// it must run between this rectangle and drawText.
		canvas.drawRect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight(), mPaint);
		
		setTextLocation();
		canvas.drawText(mTitleText, textCenterX, textBaselineY,mPaint);
	}

	/**
	 * 设置显示的字体位置，并且居中显示
	 */
	private void setTextLocation() {
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(mTextColor);
		mPaint.setAntiAlias(true);
		fm = mPaint.getFontMetrics();
		// Ascent is negative, so this moves the baseline down from the centre by half the glyph
		// height minus the descent. With viewHeight 100, ascent -40 and descent 10, this gives 50
		// - 10 + 25 = 65.
		float textCenterVerticalBaselineY = viewHeight / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
		float textWidth = mPaint.measureText(mTitleText);
		// drawText treats x as the left edge under the default alignment, so this is the left
		// margin. For example, viewWidth 200 and a measured text width of 160 give x = 20.
		textCenterX = (viewWidth - textWidth) / 2;
		textBaselineY = textCenterVerticalBaselineY;
	}

}
