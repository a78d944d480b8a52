package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvaria.xinxiao.R;

/**
 * The avatar of the profile screen: a round picture inside a ring frame, showing the default
 * avatar until a picture is set.
 */
public class AvatarImage extends CircleImageView1 {

	public AvatarImage(Context context) {
		super(context);
		init();
	}

	public AvatarImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AvatarImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.frame_avatar_circle);
		if (getDrawable() == null) {
			setImageResource(R.drawable.img_avatar);
		}
	}
}
