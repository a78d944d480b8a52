/*
 * Same-named subclass of the library's OpacityBar with no overrides; the three constructors only
 * forward their arguments, so it behaves exactly as the library bar.
 */
package fay.frame.ui.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 取色器的透明度条（由 HoloColorPicker 完成）
 */
public class OpacityBar extends com.larswerkman.holocolorpicker.OpacityBar {

	public OpacityBar(Context context) {
		super(context);
	}

	public OpacityBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OpacityBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
