/*
 * Subclasses the HoloColorPicker library's ColorPicker with no overrides, so all behaviour comes
 * from the library; each of the three constructors passes its arguments straight through.
 */
package fay.frame.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.larswerkman.holocolorpicker.ColorPicker;

/**
 * HSV 取色圆盘，可挂上 SVBar、OpacityBar、SaturationBar、ValueBar（由 HoloColorPicker 完成）
 */
public class View_ColorPicker extends ColorPicker {

	public View_ColorPicker(Context context) {
		super(context);
	}

	public View_ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View_ColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
