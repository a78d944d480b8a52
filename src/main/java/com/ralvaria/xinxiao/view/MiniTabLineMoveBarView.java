/*
 * Draws a filled bar under a row of equal tabs and slides it to the selected tab. Tab ids start at
 * 1. The first setDestTabId only records the tab, and onDraw then places the bar there directly.
 * Later calls start a Timer, whose task posts a message every 2 ms to updateHandler. The handler
 * moves startX one pixel toward endX and invalidates until it passes endX, then calls stopMove.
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

/**
 * 底部 指示彩线的view
 */
public class MiniTabLineMoveBarView extends View {
	private Paint mPaint = new Paint();
	private int bgColor = 0xFFFFFF;
	private int bgAlpha = 255;
	private int mWidth;
	private int mHeight;
	private float lineWidth = -1;
	private float itemWidth = -1;
	private int mTabCount = 2;		//tab数目
	private int mDestTabId = 1;		//下一次切换到的目标id，此数决定彩线的目标位置
	private float startX = -1;		//指示彩线初始位置
	private float endX = -1;
	private int moveDirection = 1; 	//1表示向右移动，2表示向左移动
	private Timer timer = null;
	private MyTimerTask mTask = null;
	private boolean isFirst = true;		//设置默认Tab

	public MiniTabLineMoveBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MiniTabLineMoveBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MiniTabLineMoveBarView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(bgColor);
		mPaint.setAlpha(bgAlpha);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		mWidth = this.getWidth();
		mHeight = this.getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// Computed lazily on the first draw, once onLayout has set mWidth. The bar width is scaled
		// from 292 on a 1080-wide reference, so with mWidth 1080 and 2 tabs, lineWidth is 292 and
		// itemWidth is 540.
		if (lineWidth == -1 || itemWidth == -1) {
			lineWidth = 292f * mWidth / 1080f;	//写死大小
			itemWidth = (float)mWidth / mTabCount;
		}
		
		if (startX == -1) {
			// Centres the bar inside its tab slot. For tab 2 in the example above, this gives 540
			// + (540 - 292) / 2 = 664.
			startX = (mDestTabId - 1) * itemWidth + (itemWidth - lineWidth) / 2;
		}
		
		RectF oval = new RectF();
		oval.left = startX;
		oval.top = 0;
		oval.right = startX + lineWidth;
		oval.bottom = mHeight;
		
		canvas.drawRect(oval, mPaint);
		
	}
	
	
	public void setTabCount(int count) {
		this.mTabCount = count;
	}
	
	/**
	 * 设置彩线长度
	 * @param lineWidth
	 */
	public void setLineWidth(float lineWidth) {
		// The argument is in 1080-reference units and is scaled by the laid-out width, so calling
		// this before layout gives a width of 0.
		this.lineWidth = mWidth * lineWidth / 1080;
		this.itemWidth = (float)mWidth / mTabCount;
	}
	
	/**
	 * 设置目标 TabId
	 * @param destTabId
	 */
	public void setDestTabId(int destTabId) {
		if (isFirst) {
			this.mDestTabId = destTabId;
			isFirst = false;
		}else {
			// Cancels any slide still running so that only one timer drives startX.
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
			
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			
			if (destTabId >= mDestTabId) {
				moveDirection = 1;
			} else {
				moveDirection = 2;
			}
			// The slide restarts from the previous target's resting slot, not from wherever the
			// bar currently is.
			startX = (mDestTabId - 1) * itemWidth + (itemWidth - lineWidth) / 2;
			endX = (destTabId - 1) * itemWidth + (itemWidth - lineWidth) / 2;
			this.mDestTabId = destTabId;
			
			mTask = new MyTimerTask(updateHandler);
			this.timer = new Timer();
			// No initial delay and a 2 ms period. Sliding from 124 to 664 takes about 541 ticks,
			// roughly 1.1 s.
			timer.schedule(mTask, 0, 2);
			
		}
		
	}
	
	/**
	 * 渲染定时器
	 */
	private class MyTimerTask extends TimerTask {
		Handler handler;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}
		
		
		@Override
		public void run() {
			
			// run executes on the Timer's background thread, so the update is handed to the
			// Handler's thread, where invalidate is called.
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 移动彩线位置
	 */
	private Handler updateHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (moveDirection == 1) {
				// The bar steps while still at or before the target, so it stops about one pixel
				// past endX.
				if (startX <= endX) {
					startX++;
					invalidate();
				} else {
					stopMove();
				}
			} else {
				if (startX >= endX) {
					startX--;
					invalidate();
				} else {
					stopMove();
				}
			}
			
		}

	};
	
	/**
	 * 停止移动
	 */
	public void stopMove() {
		// Called by updateHandler when the target is reached, and safe to call repeatedly because
		// both references are nulled.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}
}
