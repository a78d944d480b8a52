/*
 * Draws a filled bar under a row of equal-width tabs and slides it to a newly chosen tab. The bar
 * is 146/1080 of the view width and is centred in its tab. The first setDestTabId call only places
 * the bar; later calls animate it. A java.util.Timer fires every 2 ms on its own thread, and each
 * tick posts a message to updateHandler. The handler moves startX one pixel toward endX and calls
 * invalidate until startX passes endX, then stopMove cancels the timer. onDraw reads startX to
 * place the bar.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class TabLineMoveBarView extends View {

	private Paint mPaint;
	private int mWidth, mHeight;

	/**
	 * The colour carries no alpha byte, so init sets the alpha separately after the colour.
	 */
	private int bgColor = 0xffffff;
	private int bgAlpha = 255;

	/**
	 * -1 marks a width that is not yet computed; onDraw fills it in from mWidth on the first draw.
	 */
	private float lineWidth = -1, itemWidth = -1;
	private int mTabCount = 4;
	private int mDestTabId = 1;
	private float startX = -1, endX = -1;
	
	private int moveDirection=1; // 1:left to right;2:right to left;
	
	private Timer timer = null;
	private MyTimerTask mTask = null;
	
	/**
	 * True until the first setDestTabId call, which records the tab without animating.
	 */
	private boolean isFirst=true;
	
	private class MyTimerTask extends TimerTask {
		Handler handler;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}

	}
	
	
	/**
	 * Built at field initialisation, so it delivers on the looper of the thread that constructs
	 * the view; each message moves the bar at most one pixel.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage( Message msg) {
	
			if (moveDirection == 1) {
				if (startX <= endX) {
					startX++;
					invalidate();
				} else {
					stopMove();
				}
			}else{
				if (startX >= endX) {
					startX--;
					invalidate();
				} else {
					stopMove();
				}
			}
		}
	};

	public TabLineMoveBarView(Context context) {
		super(context);
		init();
	}

	public TabLineMoveBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TabLineMoveBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		mPaint.setColor(bgColor);
		// setColor also sets the alpha from the colour value, so setAlpha must follow it.
		mPaint.setAlpha(bgAlpha);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// onDraw and setLineWidth use mWidth, which is first known here.
		mWidth = getWidth();
		mHeight = getHeight();

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (lineWidth == -1 || itemWidth == -1) {
			// Scales 146 px from a 1080-wide layout, e.g. a 720-wide view gives 97.3 px; with 4
			// tabs itemWidth is 180.
			lineWidth = mWidth * 146 / 1080.0F;
			itemWidth = (float) mWidth / mTabCount;

		}
		if (startX == -1) {
			// Centres the bar in its tab: at width 1080 with 4 tabs, tab 2 gives 270 + (270 - 146)
			// / 2 = 332.
			startX = (mDestTabId - 1) * itemWidth + (itemWidth - lineWidth) / 2;
		}

		// *******************1.draw line ***********************
		// 绘制横线
		RectF oval = new RectF(); // RectF对象
		oval.left = startX; // 左边
		oval.top = 0; // 上边
		oval.right = startX + lineWidth; // 右边
		oval.bottom = mHeight; // 下边
		canvas.drawRect(oval, mPaint);

	}


	public void setTabCount(int count) {
		this.mTabCount = count;
	}

	public void setLineWidth(float width) {
		// The width argument is in 1080-based units and is scaled by the current mWidth.
		this.lineWidth = mWidth * width / 1080.0F;
		this.itemWidth = (float) mWidth / mTabCount;
	}

	public void setDestTabId(int id) {
		
		if(isFirst){
			mDestTabId = id;
			isFirst=false;
		}else{
		
			if(mTask!=null){
				// Cancel any animation still running so two timers never move startX at once.
				mTask.cancel();
				mTask=null;
			}
			
			if(timer!=null){
				timer.cancel();
				timer=null;
			}

			// Before the first draw the widths are not known yet, so the tab is only recorded and
			// onDraw places the bar there.
			if (lineWidth == -1 || itemWidth == -1) {
				mDestTabId = id;
				startX = -1;
				return;
			}

			if(id>=mDestTabId){
				moveDirection=1;
			}else{
				moveDirection=2;
			}
			// The move starts from the resting spot of the previous target, not from wherever a
			// cancelled animation had reached.
			startX = (mDestTabId - 1) * itemWidth + (itemWidth - lineWidth) / 2;
			endX = (id - 1) * itemWidth + (itemWidth - lineWidth) / 2;
			
			mDestTabId = id;
			
			mTask = new MyTimerTask(updateHandler);
			timer = new Timer();
			// No initial delay, then one tick every 2 ms until stopMove cancels it.
			timer.schedule(mTask, 0, 2);
			
		}	

	}

	/**
	 * Called by updateHandler once the bar has passed endX; cancelling both the timer and its task
	 * lets setDestTabId start afresh.
	 */
	public void stopMove() {
		if(timer!=null){
			timer.cancel();
			timer=null;	
		}
		if(mTask!=null){
			mTask.cancel();
			mTask=null;
		}


	}

}
