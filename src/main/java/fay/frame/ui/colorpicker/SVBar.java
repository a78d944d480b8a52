/*
 * Places the library's SVBar in this package without overrides; each constructor forwards its
 * arguments unchanged to the matching library constructor.
 */
package fay.frame.ui.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 取色器的饱和度与明度条（由 HoloColorPicker 完成）
 */
public class SVBar extends com.larswerkman.holocolorpicker.SVBar {

	public SVBar(Context context) {
		super(context);
	}

	public SVBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SVBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
