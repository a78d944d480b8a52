/*
 * Subclass of the library's SaturationBar that overrides nothing; its three constructors hand
 * their arguments to the library's, which supplies all behaviour.
 */
package fay.frame.ui.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 取色器的饱和度条（由 HoloColorPicker 完成）
 */
public class SaturationBar extends com.larswerkman.holocolorpicker.SaturationBar {

	public SaturationBar(Context context) {
		super(context);
	}

	public SaturationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SaturationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
