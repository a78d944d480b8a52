/*
 * Draws a bitmap as a circle: onDraw scales it to cover the padded area and cuts it to the largest
 * centred circle with a bitmap shader, while the two helpers first resize the picture to a square
 * of a given size. Drawables that are not bitmaps, and a view with no room yet, fall back to the
 * plain ImageView drawing.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round avatar: the picture is scaled to cover the view and cut to the largest centred circle.
 */
public class CircleImageView1 extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView1(Context context) {
		super(context);
	}

	public CircleImageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the picture scaled to height x height pixels. */
	public void setImageBitmap(Bitmap bitmap, int height) {
		if (bitmap == null) {
			return;
		}
		// A height of zero or less keeps the bitmap at its own size; otherwise a non-square
		// picture is stretched to the square.
		if (height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, height, height, true);
		}
		setImageBitmap(bitmap);
	}

	/** Shows the drawable resource scaled to height x height pixels. */
	public void setImageResource(int resId, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		// A resource that does not decode to a bitmap, such as a shape drawable, is set as it is.
		if (bitmap == null) {
			setImageResource(resId);
		} else {
			setImageBitmap(bitmap, height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing to cut, or no room yet, so ImageView draws as usual.
		if (!(drawable instanceof BitmapDrawable) || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		float size = Math.min(w, h);
		// max makes the picture cover the square: a 200x100 bitmap in an 80-pixel view gets scale
		// 0.8 and becomes 160x80, and the translate centres it so 40 pixels fall outside on each
		// side.
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP only affects points past the bitmap's edges, which the covering scale keeps
		// outside the circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, size / 2f, paint);
	}
}
