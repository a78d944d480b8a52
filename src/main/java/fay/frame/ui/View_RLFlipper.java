/*
 * A ViewFlipper that switches pages by horizontal fling. It keeps its own page count and current
 * index, curID, so it can report each change through the overridable idChange hook. Touch events
 * go to a GestureDetector, which calls onFling. A leftward swipe longer than sensitive pixels
 * shows the next page and a rightward one the previous page, each with its own slide animations.
 * setCurView jumps straight to an index.
 */
package fay.frame.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import coco.lib.R;

/**
 * 
 * 左右滑动切换子View。 检测手势，调用idChange方法，返回当前图片索引
 * 
 */
public class View_RLFlipper extends ViewFlipper implements GestureDetector.OnGestureListener {

	public static View_RLFlipper getInstance(Context context) {
		return new View_RLFlipper(context);
	}

	public Context context = null;
	public GestureDetector detector;
	/**
	 * Counts the children added through addView(View); the wrap-around in showNext and
	 * showPrevious depends on it.
	 */
	private int conut = 0;
	private Animation ami_left_in, ami_left_out, ami_right_in, ami_right_out;
	/**
	 * showNext, showPrevious and setCurView keep this in step with the displayed child.
	 */
	public int curID = 0;
	private LayoutParams lp = null;
	/**
	 * Minimum horizontal distance in pixels between press and release that counts as a page swipe.
	 */
	private int sensitive = 120;

	public View_RLFlipper(Context _context) {
		super(_context);
		context = _context;
		detector = new GestureDetector(_context, this);
		ami_left_out = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
		ami_right_in = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		ami_right_out = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
		ami_left_in = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		setBackgroundColor(Color.LTGRAY);
	}

	@Override
	public void addView(View _view) {
		conut++;
		// Every child is added with the centered wrap-content params built in the constructor.
		super.addView(_view, lp);
	}

	public void idChange(int id) {
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		// The GestureDetector needs true here to keep tracking the gesture and later report a
		// fling or a tap.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {

		// e1 is the press and e2 the release. A move from x 300 to 150 gives 150 > 120, so the
		// next page shows; from 150 to 300 gives -150, so the previous page shows.
		if (e1.getX() - e2.getX() > sensitive) {
			this.showNext();
		} else if (e1.getX() - e2.getX() < -sensitive) {
			this.showPrevious();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public void setCurView(int _curID) {
		// Does nothing when there are no pages or that index already shows. There is no bounds
		// check, so _curID must lie in 0..count-1.
		if (conut == 0 || curID == _curID) {
			return;
		} else {
			this.curID = _curID;
			this.setInAnimation(ami_left_in);
			this.setOutAnimation(ami_left_out);
			this.setDisplayedChild(curID);
			idChange(curID);
			this.getChildAt(curID).onWindowFocusChanged(true);
		}
	}

	@Override
	public void showNext() {
		// Wraps to 0 past the last page: with 3 pages index 2 becomes 0, in step with
		// ViewFlipper's own wrap in super.showNext.
		curID++;
		if (curID == conut) {
			curID = 0;
		}
		this.setInAnimation(ami_left_in);
		this.setOutAnimation(ami_left_out);
		super.showNext();
		idChange(curID);
	}

	@Override
	public void showPrevious() {
		curID--;
		if (curID == -1) {
			curID = conut - 1;
		}
		this.setInAnimation(ami_right_in);
		this.setOutAnimation(ami_right_out);
		super.showPrevious();
		idChange(curID);
	}
}
