/*
 * Draws the 27 entries of LETTERS in equal-height cells from top to bottom and maps the finger's y
 * to one cell. Down and move events report a letter only when it differs from the one already
 * highlighted. Up and cancel events clear the highlight and report the end of the touch.
 */
package com.ralvaria.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧的 A-Z/# 索引条：触摸或滑动时报告手指下的字母，抬起时报告结束。字母与 AssortPinyinList 的分组一致。
 */
public class AssortView extends View {
	public interface OnTouchAssortListener {
		void onTouchAssortListener(String letter);

		void onTouchAssortUP();
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no letter is highlighted.
	 */
	private int selIndex = -1;
	private OnTouchAssortListener onTouch = null;

	public AssortView(Context context) {
		super(context);
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AssortView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
		this.onTouch = onTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		float cell = (float) height / LETTERS.length;
		// The text size is 80% of the smaller of cell height and view width, so letters fit both
		// ways.
		paint.setTextSize(Math.min(cell * 0.8f, width * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == selIndex ? Color.rgb(0x2e, 0x7d, 0xd5) : Color.rgb(0x66, 0x66, 0x66));
			// Each letter is centred across the view, with its baseline 80% of the way down its
			// cell.
			canvas.drawText(LETTERS[i], width / 2f, cell * i + cell * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The cell is y * 27 / height: with height 540, y = 100 gives 5, which is "F". The
		// clamping below makes a finger above or below the bar report "A" or "#".
		int index = getHeight() <= 0 ? -1 : (int) (event.getY() * LETTERS.length / getHeight());
		if (index < 0) {
			index = 0;
		}
		if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Moves inside the same cell are not reported again.
			if (index != selIndex) {
				selIndex = index;
				invalidate();
				if (onTouch != null) {
					onTouch.onTouchAssortListener(LETTERS[index]);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selIndex = -1;
			invalidate();
			if (onTouch != null) {
				onTouch.onTouchAssortUP();
			}
			return true;
		}
		// Other actions fall back to View's default handling.
		return super.onTouchEvent(event);
	}
}
