/*
 * A banner of full-size image pages built on a RelativeLayout. A View_RLFlipper holds one
 * ImageView per data item, a row of dots over a dark strip marks the current page, and an optional
 * background thread advances the pages on a timer. A tap on the current image opens its url with a
 * VIEW intent or else calls onClick. Auto-play starts in the constructor and restarts when the
 * view is attached again; detaching stops the loop through the shared autoPlay flag.
 */
package fay.frame.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * 
 * 用于对ImageView的滑动切换效果，可自动滚动，带指示点。
 * 点击图片时，有url则用intent打开地址，否则调用onClick方法。
 * 
 */
public class View_Page extends RelativeLayout {
	/**
	 * One page's content. type selects how the page is built, a non-zero imgID is a drawable used
	 * as the page background, and a url, when set, is opened on tap.
	 */
	public static class PageViewData {
		public final static int TYPE_IMG = 0;
		public final static int TYPE_GIF = 1;
		public final static int TYPE_FLASH = 2;
		public int type = TYPE_IMG;
		public String name;
		public String url;
		public int imgID;
	}

	private Context context = null;
	private LinearLayout pointLine;
	private View_RLFlipper rLFlipper = null;
	/**
	 * Delay in milliseconds between automatic advances. The play thread reads it on each loop, so
	 * setPlayTime affects the next sleep.
	 */
	private long time = 3000;
	/**
	 * Shared by the UI thread and the play thread. It is volatile, so clearing it ends the loop
	 * after the current sleep.
	 */
	private volatile boolean autoPlay = false;
	/**
	 * Remembers that auto-play was wanted, so onAttachedToWindow can restart it after a detach has
	 * cleared autoPlay.
	 */
	private boolean playOnAttach = false;
	/**
	 * The loop runs only while this field refers to its own thread, so starting a new thread
	 * retires the previous one.
	 */
	private volatile Thread playThread;
	private ArrayList<PageViewData> aDViewDataList;

	public View_Page(Context _context, ArrayList<PageViewData> aDViewDataList) {
		this(_context, aDViewDataList, false);

	}

	public View_Page(Context _context,
			ArrayList<PageViewData> aDViewDataList, boolean _autoPlay) {
		this(_context, aDViewDataList, _autoPlay, 0, 0, 0, 0);


	}

	public View_Page(Context _context, ArrayList<PageViewData> _aDViewDataList,
			boolean _autoPlay, final int pointImg1, final int pointImg2,
			int position, int pading) {
		super(_context);
		this.aDViewDataList = _aDViewDataList;
		this.context = _context;
		// With fewer than two pages autoPlay is false, so any thread started by setAutoPlay fails
		// its loop condition at once.
		if (_aDViewDataList.size() < 2) {
			autoPlay = false;
		} else {
			autoPlay = _autoPlay;
		}
		playOnAttach = autoPlay;
		setAutoPlay(_autoPlay);
		// A zero pointImg1 means no indicator. In that case the flipper is added with no pages, no
		// dots and no tap handling.
		if (pointImg1 != 0) {
			rLFlipper = new View_RLFlipper(_context) {
				@Override
				public void idChange(int id) {
					// Resets every dot to the normal image, then gives the dot at the new index
					// the selected image.
					int count = pointLine.getChildCount();
					for (int i = 0; i < count; i++) {
						pointLine.getChildAt(i).setBackgroundResource(pointImg1);
					}
					pointLine.getChildAt(id).setBackgroundResource(pointImg2);
				}

				@Override
				public boolean onSingleTapUp(MotionEvent arg0) {
					// curID matches the index in the data list because the pages were added in
					// list order.
					PageViewData data = aDViewDataList.get(rLFlipper.curID);
					if (data.type == PageViewData.TYPE_IMG) {
						if (data.url != null) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(data.url);
							intent.setData(content_url);
							context.startActivity(intent);
						} else {
							onClick(data);
						}
					}
					// The tap is always consumed, even for page types that do nothing.
					return true;
				}
			};
			View[] viewArr = createView(aDViewDataList);
			for (View v : viewArr) {
				rLFlipper.addView(v);
			}
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// The flipper is added first, so the dark strip and the dots added after it are drawn
			// on top.
			addView(rLFlipper, lp);
			setPointLineBg();
			setPointLine(aDViewDataList.size(), pointImg1, pointImg2, pading,
					position);

		} else {
			rLFlipper = new View_RLFlipper(_context);
			addView(rLFlipper);
		}
	}

	private View[] createView(ArrayList<PageViewData> aDViewDataList) {
		View[] viewArr = new View[aDViewDataList.size()];
		for (int i = 0; i < viewArr.length; i++) {
			View temp = new ImageView(context);
			PageViewData a = aDViewDataList.get(i);
			// Every type gets an ImageView. Only TYPE_IMG sets a background; the other types stay
			// blank.
			if (a.type == PageViewData.TYPE_IMG) {
				temp = new ImageView(context);
				if (a.imgID != 0) {
					temp.setBackgroundResource(a.imgID);
				}
			} else if (a.type == PageViewData.TYPE_GIF) {

			} else if (a.type == PageViewData.TYPE_FLASH) {

			}
			temp.setTag(a);
			viewArr[i] = temp;
		}
		return viewArr;

	}

	private void setAutoPlay(boolean _autoPlay) {
		if (_autoPlay) {
			// The handler is created on the calling thread, so posted advances run on that
			// thread's looper, which is the UI thread when the view is built there.
			final Handler handler = new Handler();

			final Runnable r = new Runnable() {
				public void run() {
					rLFlipper.showNext();
				}
			};
			playThread = new Thread() {
				public void run() {
					while (autoPlay && playThread == this) {
						// The thread sleeps first, so the first advance comes one full period
						// after the start.
						SystemClock.sleep(time);
						// showNext changes views, so it is posted to the handler rather than
						// called from this thread.
						handler.post(r);
					}
				}
			};
			playThread.start();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only when auto-play was wanted and is now off, as after a detach. On the first
		// attach autoPlay is already true, so nothing new starts.
		if (playOnAttach && !autoPlay) {
			autoPlay = true;
			setAutoPlay(true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the flag lets the play thread exit after its current sleep. One more advance
		// may still be posted when it wakes.
		autoPlay = false;
		super.onDetachedFromWindow();
	}

	/**
	 * Called when a TYPE_IMG page without a url is tapped. It is empty here, so subclasses
	 * override it.
	 */
	public void onClick(PageViewData adViewData) {

	}

	public void setPlayTime(long _time) {
		this.time = _time;
	}

	private void setPointLine(int count, int Img1, int Img2, int pading,
			int position) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = getResources().getDrawable(Img1);
		Drawable selected = getResources().getDrawable(Img2);
		Drawable pressed = getResources().getDrawable(Img2);

		bg.addState(PRESSED_ENABLED_STATE_SET, pressed);
		bg.addState(ENABLED_FOCUSED_STATE_SET, selected);
		bg.addState(ENABLED_STATE_SET, normal);
		bg.addState(FOCUSED_STATE_SET, selected);
		bg.addState(EMPTY_STATE_SET, normal);

		pointLine = new LinearLayout(context);
		pointLine.setPadding(0, 0, 10, 7);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(pading, 0, 0, 0);
		for (int i = 0; i < count; i++) {

			ImageView iv = new ImageView(context);

			// The dot's tag is its index. A click reads it back and jumps the flipper to that
			// page.
			iv.setTag(i);
			iv.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int id = (Integer) arg0.getTag();
					rLFlipper.setCurView(id);

				}
			});
			// The first dot starts selected, matching the flipper's initial page 0.
			if (i == 0)
				iv.setBackgroundResource(Img2);
			else
				iv.setBackgroundResource(Img1);
			pointLine.addView(iv, lp);
		}
		LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// position 0 to 3 picks top-left, top-right, bottom-left or bottom-right. Any other value
		// leaves the row at RelativeLayout's default top-left.
		if (position == 0) {
			lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (position == 1) {
			lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if (position == 2) {
			lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (position == 3) {
			lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		// Same 20-pixel bottom margin as the dark strip, so a bottom-aligned dot row rests on the
		// strip's lower edge.
		lps.setMargins(0, 0, 0, 20);
		addView(pointLine, lps);
	}

	private void setPointLineBg() {
		ImageView img = new ImageView(context);
		img.setBackgroundColor(Color.BLACK);
		// Alpha 50 of 255 makes the black strip about 20% opaque. The strip is 20 pixels tall and
		// raised 20 pixels from the bottom.
		img.getBackground().setAlpha(50);
		LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, 20);
		lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lps.setMargins(0, 0, 0, 20);
		addView(img, lps);
	}

}
