package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar of the user and friend screens; it draws as CircleImageView1 does.
 */
public class CircleImageView extends CircleImageView1 {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
