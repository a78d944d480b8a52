/*
 * Draws a round check box by hand: a white ring always, and a green dot inside when checked. It
 * takes no clicks itself, so its owner calls setChecked.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round check box; its row toggles it in code.
 */
public class CircleCheckBox extends View {
	private boolean checked = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Only the XML constructor exists, so the view is made by inflating a layout.
	 */
	public CircleCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// Redraws so the dot appears or goes at once.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// All sizes follow the shorter side: for a 48-pixel box r is 24, the ring is 4 wide at
		// radius 20.4 and the dot has radius 13.2.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 6);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * 0.85f, paint);
		if (checked) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(0x2e, 0xb8, 0x6e));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * 0.55f, paint);
		}
	}
}
