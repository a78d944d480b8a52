/*
 * Draws a green ring with a bitmap scaled into its centre, plus a progress arc in waveColor. The
 * arc starts at the top and sweeps currentAngle degrees. startWave schedules a Timer every 10 ms
 * whose task posts to updateHandler. The handler adds 2 degrees per tick, notifies the
 * DrawListener and invalidates until currentAngle passes endAngle. A bitmap must be set through
 * setImageResource before the view draws, because drawCircle reads its size. currentAngle survives
 * instance-state saving through SavedState.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绘制一个图片并且围绕着图片一圈一圈色彩渐变的View 
 *
 */
public class OuterRaceImageView extends View {
	private static final ImageView.ScaleType SCALE_TYPE = ImageView.ScaleType.CENTER_INSIDE;
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	
	/**
	 * 不使用
	 */
	private int mMaxWidth;
	private int mMaxHeight;
	/**
	 * 进度开始的位置，使用角度
	 */
	private int startAngle = 270;
	/**
	 * 结束的位置，使用角度
	 */
	private int endAngle = 240;
	/**
	 * 当前位置，使用角度
	 */
	private int currentAngle = -1;
	/**
	 * 此画笔用于绘制所有的内容<br>
	 * 画笔刷新可以设置setColor   setAlpha
	 */
	private Paint paint = new Paint();
	/**
	 * 最外层的圈
	 */
	private static final int bgOneColor = Color.GREEN;
	private static final int oneAlpha = 255;
	private static final float oneBorderWidth = 5;	//偏移10，加宽5=10-5
	
	/**
	 * 渐变圈的颜色
	 */
	private int waveColor = 0xA62A87;
	/**
	 * 对外提供的图片
	 */
	private Bitmap mBitmap;
	/**
	 * 用于定施加延时任务的定时器
	 */
	private Timer timer;
	/**
	 * 定时任务
	 */
	private MyTimerTask mTask;
	
	/**
	 * Only one listener is kept; adding another replaces it.
	 */
	private DrawListener onListener = null;

	public void addDrawListener(DrawListener onListener) {
		this.onListener = onListener;
	}

	public OuterRaceImageView(Context context) {
		super(context);
		init();
	}

	public OuterRaceImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OuterRaceImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		paint.setAntiAlias(true);
		timer = new Timer(); 
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 绘制事件
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		 drawCircle(canvas, getWidth(),getHeight());
		 drawWave(canvas, getWidth(),getHeight());
	}
	/**
	 * 开始波纹的绘制
	 */
	public void startWave() {
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// -1 marks a wave that never started; any other value, such as one restored from
		// SavedState, is resumed from.
		if (currentAngle == -1) {
			currentAngle =0;
		}
		mTask = new MyTimerTask(updateHandler);
		timer = new Timer();
		// Each 10 ms tick adds 2 degrees, so going from 0 to the default endAngle of 240 takes 121
		// ticks, about 1.2 s, and ends at 242.
		timer.schedule(mTask, 0, 10);
	}
	/**
	 * 停止波纹的绘制
	 */
	public void stopWave() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		SavedState ss = new SavedState(superState);
		// The sweep angle is what gets persisted as progress.
		ss.progress = currentAngle;

		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state produced by onSaveInstanceState above.
		SavedState ss = (SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());

		currentAngle = ss.progress;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 使用软件绘制图层
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The timer is cancelled here only when no task is held.
		if (mTask == null && timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**其他的一些提供的接口*/
	public void setImageResource(int resId) {
		// The new bitmap is used from the next draw onward; nothing here invalidates.
		mBitmap = BitmapFactory.decodeResource(this.getResources(), resId);
	}
	public void setWaveColor(int waveColor) {
		this.waveColor = waveColor;
	}
	
	public void setEndAngle(int endAngle){
		this.endAngle = endAngle;
	}
	
	public void setCurrentAngle(int currentAngle) {
		this.currentAngle = currentAngle;
	}
	
	/*****************************************画几何圆*********************************************/
	@SuppressWarnings("deprecation")
	private void drawCircle(Canvas canvas,int w,int h){
		/**此处是为了计算最大的宽度*/
		float curTwoW = 0;
		if (w >= h) {
			// The ring's diameter is the shorter side minus twice the stroke width, so a 200x300
			// view gives a diameter of 190.
			curTwoW = h-oneBorderWidth*2;
		}else{
			curTwoW = w-oneBorderWidth*2;
		}
		paint.setStyle(Paint.Style.STROKE);
		RectF oval  = new RectF();  
		oval.left = w/2 - curTwoW/2; 
		oval.top = h/2 - curTwoW/2;
		oval.right = w/2 + curTwoW/2; 
		oval.bottom = h/2+curTwoW/2;
		paint.setStrokeWidth(oneBorderWidth);
		paint.setColor(bgOneColor);
		paint.setAlpha(oneAlpha);
		canvas.drawArc(oval, 270, 360, false, paint);  	//绘制背景圆圈，即进度条背景  

		
		
		// The bitmap is drawn at half the ring diameter in width, with its height kept in
		// proportion. For a diameter of 190 and a 100x50 bitmap, this gives 95 x 47.5, truncated
		// to 95 x 47. It is rescaled on every draw.
		float dstW = curTwoW*0.5f;
		float dstH = dstW*mBitmap.getHeight()/mBitmap.getWidth();
		Bitmap scaled = Bitmap.createScaledBitmap(mBitmap, (int)dstW, (int)dstH, true);
		canvas.drawBitmap(scaled, (w-dstW)/2, (h-dstH)/2, paint);

		
	}
	
	/*****************************************画波纹*********************************************/
	
	@SuppressWarnings("deprecation")
	private void drawWave(Canvas canvas,int w,int h){
		/**此处是为了计算最大的宽度*/
		float curTwoW = 0;
		if (w >= h) {
			curTwoW = h-oneBorderWidth*2;
		}else{
			curTwoW = w-oneBorderWidth*2;
		}
		RectF oval  = new RectF();  
		oval.left = w/2 - curTwoW/2; 
		oval.top = h/2 - curTwoW/2;
		oval.right = w/2 + curTwoW/2;
		oval.bottom = h/2+curTwoW/2;
		
		paint.setStrokeWidth(oneBorderWidth);
		paint.setColor(waveColor);
		// waveColor's default has a zero alpha byte, and setting the alpha after the colour makes
		// the arc fully opaque anyway.
		paint.setAlpha(oneAlpha);
		// Sweeps clockwise from the top by the current angle, over the same oval as the ring.
		canvas.drawArc(oval, 270, currentAngle, false, paint);
	}
	
	
	/*****************************************定时器渲染*********************************************/
	// 使用 timer 构建循环渲染机制
	private class MyTimerTask extends TimerTask {
		Handler handler;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}

	}

	/**
	 * 更新百分比
	 */
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The listener receives the angle minus one, for example 11 after stepping from 10 to
			// 12.
			if (currentAngle <= endAngle) {
				currentAngle += 2;
				if (onListener != null) {
					onListener.doDraw(currentAngle-1);
				}
				invalidate();
			} else {
				//当动画结束关闭timer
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

	};

	
	/**
	 * Carries currentAngle across state saving. writeToParcel writes progress after the super
	 * state, and the Parcel constructor reads it in that same order.
	 */
	static class SavedState extends BaseSavedState {
		int progress;

		/**
		 * Constructor called from {@link OuterRaceImageView#onSaveInstanceState()}
		 */
		SavedState(Parcelable superState) {
			super(superState);
		}
		/**
		 * Constructor called from {@link #CREATOR}
		 */
		private SavedState(Parcel in) {
			super(in);
			progress = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(progress);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
	/**
	 * 此接口是用于，使用action时绘制
	 */
	public interface DrawListener{
		/**
		 * Receives the sweep angle reached on each animation step.
		 */
		public void doDraw(int currentDegree);
	}
}
