/*
 * Draws a square gauge made of three concentric translucent white discs, a bitmap scaled into the
 * innermost disc, a blue region with a wavy lower edge above a rising level line, and centred
 * text. startWave starts a Timer whose task posts to updateHandler every 10 ms. Each tick raises
 * startLen by 2 pixels and invalidates until startLen passes endLen, which calcEndLen derives from
 * score on the first tick. The handler then swaps in a 50 ms timer feeding waveHandler, and onDraw
 * switches from drawWave to drawMoveWave, which only bobs the curve control points held in the
 * shared pX/pY fields. All sizes are scaled from a 756-pixel design width, and setImageResource
 * must be called before the first draw because drawCircle rescales mBitmap on every frame.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class CirqueImageView extends View {
	
	private Bitmap mBitmap;
	
	private Context context;
	
	/**
	 * The drawing code scales by oneWidthBase alone, subtracting 88/756 and 176/756 of the width,
	 * which at a 756-pixel width gives exactly 668 and 580.
	 */
	private final static float oneWidthBase = 756;
	private final static float twoWidthBase = 668;
	private final static float threeWidthBase = 580;
	
	/**
	 * These colours carry no alpha byte, and setColor replaces the paint's alpha. The draw code
	 * must therefore call setAlpha after setColor, or the discs would be fully transparent.
	 */
	private final static int bgOneColor = 0xffffff;
	private final static int bgTwoColor = 0xffffff;
	private final static int bgThreeColor = 0xffffff;
	
	/**
	 * Alpha out of 255 for the outer, middle and inner disc, so the outer two are faint and the
	 * inner one is mostly opaque.
	 */
	private final static int oneAlpha = 17;
	private final static int twoAlpha = 25;
	private final static int threeAlpha = 153;
	
	private Paint wavePaint = new Paint();
	private Path wavePath = new Path();
	private Paint textPaint = new Paint();
	
	/**
	 * Current level height in pixels, measured upward from the bottom of the inner disc; onDraw
	 * draws nothing while it is 0.
	 */
	private int startLen = 0 ;
	
	/**
	 * Target level height set by calcEndLen; it stays 0 until the first timer tick, which blocks
	 * drawing and keeps the divisions by endLen from running.
	 */
	private int endLen = 0 ;
	
	/*
	 * 额外增加属性
	 */
	private int healthRate = 0;
	private int preScore = 0;
	private int score = 80;
	
	/**
	 * Choose the sign of the 2-pixel step applied to pY1 and pY2 on each steady-wave frame;
	 * starting opposite makes the two control points move against each other.
	 */
	private boolean isUp1 = true;
	private boolean isUp2 = false;
	
	/**
	 * Quadratic curve points shared by drawWave, calcStartMoveParamters and drawMoveWave. mp is
	 * the midpoint of the level line, and p1 and p2 are control points a quarter of the way in
	 * from its right and left ends.
	 */
	private float mpX;
	private float mpY;
	private float pX1;
	private float pY1;
	private float pX2;
	private float pY2;
	
	/**
	 * Frame counter for the rising wave. Each block of waveStep frames sweeps the control points
	 * across the band once, and the block's parity picks the direction.
	 */
	private int upDownInd = 0;
	
	/**
	 * Degrees in the Android convention, where 0 points right and angles grow clockwise, so 90 is
	 * the bottom of the disc and 270 the top.
	 */
	private final int rightAngle = 90;
	private final int lineAngle = 180;
	private final int circleAngle = 360;
	
	private final int buttomAngle = 105;
	private final int topAngle  = 255 ;
	
	private final int halfScore = 50;
	private final int wholeScore =100;
	
	private final int upStep = 2;
	/**
	 * maxWave is the largest wave amplitude in pixels; waveStep is the number of frames per sweep
	 * in drawWave.
	 */
	private final int maxWave =40;
	private final int waveStep = 50; 
	
	/*
	 * 字体属性使用
	 */
	private final int healthIndexFont = 58;
	/**
	 * Text sizes and top offsets in pixels for a 756-pixel view, scaled by maxH/756 in drawText.
	 */
	private final int healthIndex_divY = 152;
	private final int scoreFont = 210;
	private final int score_divY = 234;
	
	private final int superFont = 38;
	private final int super_divY = 460;
	private final int line_divY = 526;
	private final int commentFont = 48;
	private final int comment_divY = 548;

	private Timer timer = null;
	private MyTimerTask mTask =null;

	public CirqueImageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CirqueImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public CirqueImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		// paint is declared further down, but field initialisers run before constructor bodies, so
		// it already exists here.
		paint.setAntiAlias(true);
		
		wavePaint.setAntiAlias(true);
		wavePaint.setStyle(Paint.Style.FILL);
		// 0x54A7E5 has no alpha byte, so the setAlpha(255) call that follows is what makes the
		// fill opaque.
		wavePaint.setColor(0x54A7E5);
		wavePaint.setAlpha(255);
		
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xffffff);
		textPaint.setAlpha(255);
	}
	
	private int mMaxWidth = 0;
	private int mMaxHeight = 0;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Passes the smaller of the two measure spec values for both dimensions, then the block
		// below forces a square using the smaller side, e.g. 800x600 becomes 600x600.
		if(widthMeasureSpec > heightMeasureSpec) {
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
		
		mMaxWidth = this.getMeasuredWidth();
		mMaxHeight = this.getMeasuredHeight();
		if(mMaxWidth > mMaxHeight) {
			mMaxWidth = mMaxHeight;
		} else if(mMaxWidth < mMaxHeight) {
			mMaxHeight = mMaxWidth;
		}
		
		this.setMeasuredDimension(mMaxWidth, mMaxHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Nothing is drawn until measurement has run and the first tick has set both endLen and a
		// nonzero startLen.
		if(mMaxWidth != 0 && mMaxHeight != 0 && startLen != 0 && endLen != 0) {
			/*
			 * 画3个圆圈
			 */
			drawCircle(canvas, this.getWidth(), this.getHeight());
			/*
			 * 画波浪
			 */
			if(startLen < endLen){
				// While the level is rising, the frame-counted wave is used; once startLen reaches
				// endLen, the bobbing wave below takes over.
				drawWave(canvas, this.getWidth(), this.getHeight());
			}
			if(startLen >= endLen){
				drawMoveWave(canvas, this.getWidth(), this.getHeight());
			}
			/*
			 * 写字
			 */
			drawText(canvas, this.getWidth(), this.getHeight());
		}
	}
	
	/**
	 * Cancels any running task and timer first so only one task posts ticks, then ticks
	 * updateHandler every 10 ms; the rise continues from whatever startLen currently holds.
	 */
	public void startWave() {
		if(null != mTask) {
			mTask.cancel();
			mTask = null;
		}
		
		if(null != timer) {
			timer.cancel();
			timer = null;
		}
		
		mTask = new MyTimerTask(updateHandler);
		timer = new Timer();
		timer.schedule(mTask, 0, 10);
	}
	
	public void stopWave() {
		if(null != timer) {
			timer.cancel();
			timer = null;
		}
		
		if(null != mTask) {
			mTask.cancel();
			mTask = null;
		}
	}
	
	@Override 
	protected void onAttachedToWindow() {
		 super.onAttachedToWindow();
	     setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public void setImageResource(int bmpId) {
		mBitmap = BitmapFactory.decodeResource(getResources(), bmpId);
	}
	
	/**
	 * Marks endLen stale so the next updateHandler tick recomputes it from the new score.
	 */
	public void setScore(int s) {
		score = s ;
		isFirst = true;
	}
	
	public void setStartLen(int s) {
		startLen = s;
	}
	
	public void setHealthRate(int r) {
		healthRate = r;
	}
	
	public void setPreScore(int s) {
		preScore = s;
	}
	
	private Paint paint = new Paint();
	
	private void drawCircle(Canvas canvas, int maxW, int maxH) {

		float curOneW = maxW;
		// At maxW 756 these give 756, 668 and 580, plus a 576-pixel bitmap; the 4-pixel difference
		// leaves a 2-pixel ring of the inner disc around the bitmap.
		float curTwoW = maxW - (88 * maxW) / oneWidthBase;
		float curThreeW = maxW - (176 * maxW) / oneWidthBase;
		float curFourW = curThreeW - 4;

		paint.setColor(bgOneColor);
		paint.setAlpha(oneAlpha);
		canvas.drawCircle(maxW / 2, maxH / 2, curOneW / 2, paint);

		paint.setColor(bgTwoColor);
		paint.setAlpha(twoAlpha);
		canvas.drawCircle(maxW / 2, maxH / 2, curTwoW / 2, paint);

		paint.setColor(bgThreeColor);
		paint.setAlpha(threeAlpha);
		canvas.drawCircle(maxW / 2, maxH / 2, curThreeW / 2, paint);
		
		// Scales the previous frame's bitmap and replaces it, so mBitmap must already be set, and
		// a size change rescales the already scaled copy.
		mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) curFourW,
				(int) curFourW, true);
		canvas.drawBitmap(mBitmap, (curOneW - curFourW) / 2,
				(curOneW - curFourW) / 2, paint);
	}
	
	private void drawWave(Canvas canvas, int maxW, int maxH) {
		
		float curOneW = maxW;
		float curTwoW = maxW - (88 * maxW) / oneWidthBase;
		float curThreeW = maxW - (176 * maxW) / oneWidthBase;
		float curFourW = curThreeW - 4;
		
		RectF oval = new RectF();
		oval.left = maxW / 2 - (curFourW) / 2;  
		oval.top = maxW / 2 - (curFourW) / 2;  
		oval.right = maxW / 2  + (curFourW ) / 2;
		oval.bottom = maxW / 2 + (curFourW) / 2 ;
		
		canvas.drawColor(Color.TRANSPARENT);
		
		float center = getCenterCoordinate(maxW);
		
		int startAngle = 0;
		
		int curScore = score * startLen / endLen;
		
		// With maxW 756 the inner radius r is 288. For startLen 144 and score 80, endLen is 460
		// and curScore is 25, so sin is (288-144)/288 = 0.5 and startAngle is 180-30 = 150, the
		// lower-left point 144 pixels above the disc's bottom.
		if(curScore > halfScore) {
			float sin = (startLen - curFourW / 2) / (curFourW / 2);
			startAngle = (int) (lineAngle * Math.asin(sin) / Math.PI) + lineAngle;
		} else {
			float sin = ((curFourW / 2) - startLen) / (curFourW / 2);
			startAngle = lineAngle - (int) (lineAngle * Math.asin(sin) / Math.PI);
		}
		
		double startX = center + Math.cos(startAngle * Math.PI / lineAngle ) * (curFourW / 2);
		double startY = center + Math.sin(startAngle * Math.PI / lineAngle ) * (curFourW / 2);
		
		double endX = center - Math.cos(startAngle * Math.PI / lineAngle ) * (curFourW / 2);
		
		float divX = (float) (endX - startX);
		
		wavePath.reset();
		wavePath.moveTo((float)startX, (float)startY);
		// Sweeps clockwise from the left end of the level line over the top to its mirror point on
		// the right. For 150 degrees the sweep is 360-120 = 240, ending at 390 = 30 degrees, so
		// the closed path covers the part of the disc above the line.
		wavePath.arcTo(oval ,startAngle, circleAngle - (startAngle - 90) * 2);
		
		pX1 = (float) endX - divX/4 ;
		mpX = (float) (endX - divX/2);
		mpY = (float) (startY);
		pX2 = (float) startX + divX/4;
		
		// The control points stay within startY plus or minus getCenterOffset. Over 50 frames, i
		// moves them linearly across the whole 2*offset band, in opposite directions.
		int yyDiv = getCenterOffset() * 2;
		int tmp = upDownInd / waveStep;
		int i =  upDownInd % waveStep;
		
		if(tmp % 2 == 0) {
			pY1 = (float) startY + getCenterOffset() - i * (yyDiv / (float)waveStep);
			pY2 = (float) startY - getCenterOffset() + i * (yyDiv / (float)waveStep);
		} else {
			pY1 = (float) startY - getCenterOffset() + i * (yyDiv / (float)waveStep);
			pY2 = (float) startY + getCenterOffset() - i * (yyDiv / (float)waveStep) ;
		}
		
		upDownInd++;
		
		// Returns from the right end through the midpoint to the left end along two quadratic
		// curves, which gives the shape its wavy lower edge.
		wavePath.quadTo(pX1, pY1, mpX, mpY);
		wavePath.quadTo(pX2, pY2, (float)startX, (float)startY);
		wavePath.lineTo((float)startX, (float)startY);
		wavePath.close();
		
		canvas.drawPath(wavePath, wavePaint);
	}
	
	private void drawMoveWave(Canvas canvas, int maxW, int maxH) {
		float curOneW = maxW;
		float curTwoW = maxW - (88 * maxW) / oneWidthBase;
		float curThreeW = maxW - (176 * maxW) / oneWidthBase;
		float curFourW = curThreeW - 4;
		
		RectF oval = new RectF();
		oval.left = maxW / 2 - (curFourW) / 2;  
		oval.top = maxW / 2 - (curFourW) / 2;  
		oval.right = maxW / 2  + (curFourW ) / 2;
		oval.bottom = maxW / 2 + (curFourW) / 2 ;
		
		canvas.drawColor(Color.TRANSPARENT);
		
		// Uses the same level geometry as drawWave, but the curve points persist in the fields
		// across frames and only their y values change here.
		int curScore = score * startLen / endLen;
		
		int startAngle = 0;
		if(curScore > halfScore) {
			float sin = (startLen - curFourW / 2) / (curFourW / 2);
			startAngle = (int) (lineAngle * Math.asin(sin) / Math.PI) + lineAngle;
		} else {
			float sin = ((curFourW / 2) - startLen) / (curFourW / 2);
			startAngle = lineAngle - (int) (lineAngle * Math.asin(sin) / Math.PI);
		}
		
		float center = getCenterCoordinate(maxW);
		
		double startX = center + Math.cos(startAngle * Math.PI / lineAngle ) * (curFourW / 2);
		double startY = center + Math.sin(startAngle * Math.PI / lineAngle ) * (curFourW / 2);
		
		double endX = center - Math.cos(startAngle * Math.PI / lineAngle ) * (curFourW / 2);
		
		float divX = (float) (endX - startX);
		
		wavePath.reset();
		wavePath.moveTo((float)startX, (float)startY);
		wavePath.arcTo(oval ,startAngle, circleAngle - (startAngle - 90) * 2);
		
		int jX = 0;
		
		if(isUp1) {
			jX = 2;
		} else {
			jX = -2;
		}
		
		// Moves pY1 by 2 pixels per 50 ms frame and reverses it once it leaves the band startY
		// plus or minus getCenterOffset; pY2 does the same independently.
		pY1 += jX;
		
		if(pY1 > (startY + getCenterOffset())) {
			isUp1 = false;
		} else if(pY1 < (startY - getCenterOffset() )) {
			isUp1 = true;
		}
		
		if(isUp2) {
			jX = 2;
		} else {
			jX = -2;
		}
		
		pY2 += jX;
		if(pY2 > (startY + getCenterOffset())) {
			isUp2 = false;
		} else if(pY2 < (startY - getCenterOffset())) {
			isUp2 = true;
		}
		
		wavePath.quadTo(pX1, pY1, mpX, mpY);
		wavePath.quadTo(pX2, pY2, (float)startX, (float)startY);
		wavePath.lineTo((float)startX, (float)startY);
		wavePath.close();
		
		canvas.drawPath(wavePath, wavePaint);
	}
	
	private void drawText(Canvas canvas, int maxW, int maxH) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		String title = "健康指数";
		// Each text size and top position is scaled by maxH/756. The offset textSize/2 - descent +
		// (descent - ascent)/2 shifts the baseline so the text sits below the given top.
		float textSize = (maxH * healthIndexFont) / 756.0f;
		textPaint.setTextSize(textSize);
		fm = textPaint.getFontMetrics();
		float textWidth = textPaint.measureText(title);
		
		float textCenterX = (maxW - textWidth) / 2.0f;
		float textStartH = (maxH * healthIndex_divY) / 756.0f;
		float textCenterY = textSize / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
		
		canvas.drawText(title, textCenterX, textStartH + textCenterY, textPaint);
		
		// Scales the shown score by progress and caps it with min, so it counts up to score
		// without passing it even when startLen overshoots endLen; e.g. score 80, startLen 230 and
		// endLen 460 show 40.
		int curScore = score * Math.min(startLen, endLen) / endLen;
		title = String.valueOf(curScore);
		textSize = (maxH * scoreFont) / 756.0f;
		textPaint.setTextSize(textSize);
		textWidth = textPaint.measureText(title);
		
		textCenterX = (maxW - textWidth) / 2.0f;
		textStartH = (maxH * score_divY) / 756.0f;
		float centerY = textSize / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
		
		canvas.drawText(title, textCenterX, textStartH + textSize * 4 / 5, textPaint);
		
		int rate = this.healthRate * Math.min(startLen, endLen) / endLen;
		title = "您超越了全国" + rate + "%的人";
		textSize = (maxH * superFont) / 756.0f;
		textPaint.setTextSize(textSize);
		fm = textPaint.getFontMetrics();
		textWidth = textPaint.measureText(title);
		
		textCenterX = (maxW - textWidth) / 2.0f;
		textStartH = (maxH * super_divY) / 756.0f;
		textCenterY = textSize / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
		
		canvas.drawText(title, textCenterX, textStartH + textCenterY, textPaint);
		
		
		// The separator sits at a fixed scaled height and spans exactly the width of the rate text
		// measured just above.
		textCenterY = (maxH * line_divY) / 756.0f;
		canvas.drawLine((maxW - textWidth) / 2.0f , textCenterY, ((maxW - textWidth) / 2.0f + textWidth), textCenterY + 1, textPaint);
		
		title = "上次评分  " + preScore;
		textSize = (maxH * commentFont) / 756.0f;
		textPaint.setTextSize(textSize);
		fm = textPaint.getFontMetrics();
		textWidth = textPaint.measureText(title);

		textCenterX = (maxW - textWidth) / 2.0f;
		textStartH = (maxH * comment_divY) / 756.0f;
		textCenterY = textSize / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
		
		canvas.drawText(title, textCenterX, textStartH + textCenterY, textPaint);
	}
	
	/**
	 * Built with the no-argument Handler, so it runs on the Looper of the thread that creates the
	 * view, turning Timer-thread ticks into invalidate calls on that thread.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Runs on the tick, where calcEndLen reads the view's current width.
			if(isFirst) {
				calcEndLen();
				isFirst = false;
			}
			
			// Each step adds 2 pixels, and the test still allows a step when startLen equals
			// endLen, so startLen ends 1 or 2 pixels past endLen.
			if(startLen <= endLen) {
				startLen += 2;
				
				if(null != onListener) {
					onListener.doDraw(startLen) ;
				}
				
				invalidate();
			} else {
				// Swaps in a 50 ms timer feeding waveHandler; the guard skips the curve setup when
				// endLen is 0 because getCenterOffset divides by it.
				timer.cancel();
				timer = new Timer();
				
				if(null != mTask) {
					mTask.cancel();
					mTask = null;
				}
				
				if(endLen != 0) {
					calcStartMoveParamters();
				}
				upDownInd = 0;
				mTask = new MyTimerTask(waveHandler);
				timer.schedule(mTask, 0, 50);
			}
		}
	};
	
	/**
	 * Seeds the curve points for the bobbing wave, offsetting pY1 by +getCenterOffset and pY2 by
	 * its negative. It uses the drawWave geometry but branches on score instead of curScore.
	 */
	private void calcStartMoveParamters() {
		float maxW = this.getWidth();
		float curTwoW = maxW - (88 * maxW) / oneWidthBase;
		float curThreeW = maxW - (176 * maxW) / oneWidthBase;
		float curFourW = curThreeW - 4;
		
		float center = maxW /2.0f;
		int startAngle = 0 ;
		if(score > halfScore) {
			startAngle = (int) (lineAngle * Math.asin((startLen - curFourW / 2) / (curFourW / 2)) / Math.PI) + lineAngle;
		} else {
			startAngle = lineAngle - (int) (lineAngle * Math.asin(((curFourW / 2) - startLen) / (curFourW / 2)) / Math.PI);
		}
		
		double startX = center + Math.cos(startAngle * Math.PI / lineAngle ) * (curFourW / 2);
		double startY = center + Math.sin(startAngle * Math.PI / lineAngle ) * (curFourW / 2);
		
		double endX = center - Math.cos(startAngle * Math.PI / lineAngle ) * (curFourW / 2);
		
		float divX = (float) (endX - startX);
		
		pX1 = (float) endX - divX/4 ;
		pY1 = (float) startY + getCenterOffset();
		mpX = (float) (endX - divX/2);
		mpY = (float) (startY);
		pX2 = (float) startX + divX/4;
		pY2 = (float) startY - getCenterOffset();
	}
	
	/**
	 * Derives the wave amplitude in pixels from the level's angle: it peaks near the disc's
	 * middle, falls toward the bottom and top, and is a fixed 2 outside 105 to 255 degrees. Angle
	 * 150 gives 60*40/90+1 = 27, angle 180 gives 41 and angle 181 gives 39; endLen must be
	 * nonzero.
	 */
	private int getCenterOffset() {
		int maxW = this.getWidth();
		float curOneW = maxW;
		float curTwoW = maxW - (88 * maxW) / oneWidthBase;
		float curThreeW = maxW - (176 * maxW) / oneWidthBase;
		float curFourW = curThreeW - 4;
		
		int startAngle = 0;
		int curScore = score * startLen / endLen;
		if(curScore > halfScore) {
			startAngle = (int) (lineAngle * Math.asin((startLen - curFourW / 2) / (curFourW / 2)) / Math.PI) + lineAngle;
		} else {
			startAngle = lineAngle - (int) (lineAngle * Math.asin(((curFourW / 2) - startLen) / (curFourW / 2)) / Math.PI);
		}
		
		int off = 0;
		
		if(startAngle > buttomAngle && startAngle < topAngle) {
			if(startAngle > lineAngle) {
				//top - x
				off = maxWave - (int)((startAngle - lineAngle) * maxWave / rightAngle + 1);
			} else {
				//x - buttom
				off = (int)((startAngle - rightAngle) * maxWave / rightAngle + 1);
			}
		} else {
			off = 2;
		}
		
		return off;
	}
	
	/**
	 * Only redraws; the steady motion comes from drawMoveWave changing pY1 and pY2 on each draw.
	 */
	private Handler waveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			invalidate();
		}
	};
	
	private float getCenterCoordinate(int maxW) {
		return (maxW / 2);
	}
	
	/**
	 * Runs on the Timer's background thread and only posts an empty message, so all view work
	 * happens on the handler's thread.
	 */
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
	 * Initially true and set again by setScore; the next updateHandler tick clears it after
	 * calling calcEndLen.
	 */
	private boolean isFirst = true;
	
	/**
	 * Sets the target level to score percent of the bitmap diameter, e.g. 80 at maxW 756 gives
	 * 80*576/100 = 460. Score 100 is held to 99 percent (570), so at that width the 2-pixel
	 * overshoot stops startLen at 572, below the 576 diameter, and the asin input stays within -1
	 * to 1.
	 */
	private void calcEndLen() {
		int maxW = this.getWidth();
		float curOneW = maxW;
		float curTwoW = maxW - (88 * maxW) / oneWidthBase;
		float curThreeW = maxW - (176 * maxW) / oneWidthBase;
		float curFourW = curThreeW - 4;
		
		if(score == wholeScore) {
			endLen = (int) (curFourW * (wholeScore -1) / wholeScore ) ;
		} else {
			endLen = (int) (score * curFourW / wholeScore ) ;
		}
		System.out.println("CirqueImageView endLen:" + endLen + " score:" + score + " whole:" + wholeScore) ;
	}
	
	/**
	 * Fired on each rising tick with the new startLen; addDrawListener keeps a single listener and
	 * replaces any earlier one.
	 */
	public interface DrawListener {
		void doDraw(int currentLen) ;
	}
	
	private DrawListener onListener = null ;
	
	public void addDrawListener(DrawListener l) {
		onListener = l ;
	}
}
