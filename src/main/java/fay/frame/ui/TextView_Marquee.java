package fay.frame.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行跑马灯文字：不需要焦点也一直滚动
 */
public class TextView_Marquee extends TextView {

	public TextView_Marquee(Context context) {
		super(context);
		init();
	}

	public TextView_Marquee(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** TextView runs a marquee only for a focused view, so this one always says it is. */
	@Override
	public boolean isFocused() {
		return true;
	}
}
