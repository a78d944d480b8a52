/*
 * Forwards each of its three constructors to the library's ValueBar and overrides nothing, so this
 * class behaves exactly like the library one.
 */
package fay.frame.ui.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 取色器的明度条（由 HoloColorPicker 完成）
 */
public class ValueBar extends com.larswerkman.holocolorpicker.ValueBar {

	public ValueBar(Context context) {
		super(context);
	}

	public ValueBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ValueBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
