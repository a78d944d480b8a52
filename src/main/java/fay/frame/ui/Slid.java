package fay.frame.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 从左边滑出的侧边面板：toggle() 打开或收起，触发 View 上向右滑打开、向左滑收起
 */
public class Slid extends FrameLayout {
	/** Time of one open or close slide, in ms. */
	private static final long SLIDE_TIME = 300;
	private boolean open = false;

	public Slid(Context context) {
		super(context);
	}

	public Slid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A closed panel waits just left of its place.
		if (!open) {
			setTranslationX(-w);
		}
	}

	public void toggle() {
		open = !open;
		animate().translationX(open ? 0 : -getWidth()).setDuration(SLIDE_TIME);
	}

	/**
	 * A fling to the right on the trigger opens the panel, one to the left closes it. The fling
	 * consumes its last touch, so the trigger's click does not toggle the panel back.
	 */
	public void setScrollEvent(View trigger) {
		final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				if ((velocityX > 0) != open) {
					toggle();
				}
				return true;
			}
		});
		trigger.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flung = detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP;
				if (flung) {
					v.setPressed(false);
				}
				return flung;
			}
		});
	}
}
