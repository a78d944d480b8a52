/*
 * A single shared touch listener that dims a view while it is pressed. On press the background,
 * plus the compound drawables of a text view or the image of an image view, are set to alpha 153
 * (about 60% opaque). On release or cancel they go back to 255. It returns false, so the view's
 * own touch and click handling still runs after the dimming.
 */
package fay.frame.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class View_Click implements View.OnTouchListener {
	/**
	 * Created on the first getInstance call and then reused for every view that registers this
	 * listener.
	 */
	private static View_Click Effect_Click = null;

	public static View_Click getInstance() {
		if (Effect_Click == null) {
			Effect_Click = new View_Click();
		}
		return Effect_Click;
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private View_Click() {
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent de) {

		// Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL change alpha. Any other action only
		// triggers the redraw below.
		if (de.getAction() == MotionEvent.ACTION_DOWN) {
			if (v.getBackground() != null)
				v.getBackground().setAlpha(153);
			if (v instanceof TextView) {
				for (Drawable i : ((TextView) v).getCompoundDrawables()) {
					if (i != null) {
						i.setAlpha(153);
					}
				}
			} else if (v instanceof Button) {
				for (Drawable i : ((Button) v).getCompoundDrawables()) {
					if (i != null) {
						i.setAlpha(153);
					}
				}
			} else if (v instanceof ImageView) {
				if (((ImageView) v).getDrawable() != null)
					((ImageView) v).getDrawable().setAlpha(153);

			}
		} else if (de.getAction() == MotionEvent.ACTION_UP || de.getAction() == MotionEvent.ACTION_CANCEL) {
			// On release or cancel, the background and the compound and image drawables are
			// reset.
			if (v.getBackground() != null)
				v.getBackground().setAlpha(255);
			if (v instanceof TextView) {
				for (Drawable i : ((TextView) v).getCompoundDrawables()) {
					if (i != null) {
						i.setAlpha(255);
					}
				}
			} else if (v instanceof Button) {
				for (Drawable i : ((Button) v).getCompoundDrawables()) {
					if (i != null) {
						i.setAlpha(255);
					}
				}
			} else if (v instanceof ImageView) {
				if (((ImageView) v).getDrawable() != null)
					((ImageView) v).getDrawable().setAlpha(255);

			}
		}
		// Redraws so that the changed alpha values show at once.
		v.invalidate();

		// False leaves the event unconsumed, so the view's onTouchEvent still handles pressed
		// state and clicks.
		return false;
	}

}
