/*
 * Darkens an image view while it is pressed. Each drawable-state change re-checks the pressed
 * state and sets or clears a colour filter, and both constructors make the view clickable so that
 * touches set that state.
 */
package fay.frame.ui.pending;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时加一层暗色滤镜的 ImageView，松开后去掉
 */
public class ImageView_filter extends ImageView {
	/** 40% black over the image while pressed. */
	private static final int PRESSED_FILTER = 0x66000000;

	/**
	 * Private; code creates this view through getInstance.
	 */
	private ImageView_filter(Context context) {
		super(context);
		setClickable(true);
	}

	public ImageView_filter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public static ImageView_filter getInstance(Context context) {
		return new ImageView_filter(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			// SRC_ATOP tints only the image's drawn pixels and leaves transparent areas clear.
			setColorFilter(PRESSED_FILTER, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
