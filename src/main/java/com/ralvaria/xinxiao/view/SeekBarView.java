/*
 * Draws a horizontal slider: an end-marker bitmap at each end, a bar between them and a thumb
 * bitmap the user drags. The thumb takes its position from startProgress on the first draw; after
 * that only dragging moves it. Each move turns the x position into a progress from 0 to
 * maxProgress and passes it to the listener. The view is as tall as the thumb bitmap, and half the
 * thumb width is kept as a margin at both ends so the thumb can centre on either end.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.xinxiao.R;

public class SeekBarView extends View {

    Context context = null;
    /**
     * Has zero alpha as written; init calls setAlpha after setColor, which makes both paints
     * opaque white.
     */
    private int lineColor = 0xFFFFFF;
    private int lineAlpha = 255;
    /**
     * Bar thickness in pixels, also used as the stroke width.
     */
    private int lineR = 4;

    private int mWidth;
    private int mHeight;

    private Paint pointPaint = new Paint();
    private Paint linePaint = new Paint();

    private Bitmap pointMap = null;
    private Bitmap seekMap = null;

    private int maxHeight = 0;

    private int startProgress = 1;
    private int maxProgress = 100;

    /**
     * Thumb centre x in pixels; -1 until the first draw places it.
     */
    private float curPosX = -1;
    /**
     * Half the thumb width, used as the inset of the track ends and as the grab radius around the
     * thumb.
     */
    private float marginW = -1;
    private boolean isMove = false;

    private ProgressChangedListener onListener = null;

    public SeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        pointMap = BitmapFactory.decodeResource(getResources(), R.drawable.point);
        seekMap = BitmapFactory.decodeResource(getResources(), R.drawable.img_font_point);
        // The view's height and horizontal margins both come from the thumb bitmap's size.
        maxHeight = seekMap.getHeight();
        marginW = seekMap.getWidth()/2;

        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Style.FILL);
        pointPaint.setColor(lineColor);
        pointPaint.setAlpha(lineAlpha);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Style.FILL);
        linePaint.setColor(lineColor);
        linePaint.setAlpha(lineAlpha);
        linePaint.setStrokeWidth(lineR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        // Height is always the thumb bitmap's height, whatever the parent allows; width keeps the
        // measured value.
        mHeight = maxHeight;
        setMeasuredDimension (mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pointW = pointMap.getWidth();
        canvas.drawBitmap(pointMap, marginW, (mHeight - pointW)/2, pointPaint);

        RectF oval = new RectF();
        // The bar overlaps each end marker by 4 px and is lineR tall around the vertical middle.
        oval.left = marginW + pointW - 4;
        oval.top = mHeight/2 - lineR/2;
        oval.right = mWidth - pointW - marginW + 4;
        oval.bottom = mHeight/2 + lineR/2;
        canvas.drawRect(oval, linePaint);

        canvas.drawBitmap(pointMap, mWidth - pointW - marginW, (mHeight - pointW)/2, pointPaint);

        float seekW = seekMap.getWidth();
        // -1 means not placed yet. The thumb takes its position from startProgress only on the
        // first draw. For example, width 1000, marginW 20 and progress 1 give x 29.6, raised to at
        // least half the thumb width.
        if (curPosX == -1) {
            curPosX = marginW + startProgress * ((float)mWidth - 2*marginW) / maxProgress;
            if (curPosX < seekW/2)
                curPosX = seekW/2;
        }
        // The thumb is centred on curPosX and centred vertically using its width.
        canvas.drawBitmap(seekMap, curPosX - seekW/2, (mHeight - seekW)/2, pointPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float startTouchX = event.getX();
                // A drag starts only when the press lands within marginW of the thumb centre.
                if (startTouchX >= curPosX - marginW && startTouchX <= curPosX +marginW)
                    isMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves outside the track between the margins are ignored, so the thumb stays
                // where it last was.
                if (isMove && event.getX() >= marginW && event.getX() <= mWidth - marginW) {
                    curPosX = event.getX();
                    int pg = calcProgress(curPosX);
                    if (onListener != null && pg <= maxProgress)
                        onListener.onProgressChanged(pg);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMove = false;
                break;
        }

        // Returning true for ACTION_DOWN is what makes the view receive the later move and up
        // events.
        return true;
    }

    private int calcProgress(float X) {
        int ret;
        // Positions within half an end marker's width of either track end snap to 0 or
        // maxProgress; otherwise the position is scaled linearly. With width 1000, marginW 20 and
        // a 10 px marker, x 500 gives (500 - 20) * 100 / 960 = 50.
        if (X <= marginW + pointMap.getWidth()/2)
            ret = 0;
        else if (X >= mWidth - marginW - pointMap.getWidth()/2)
            ret = maxProgress;
        else
            ret = (int) ((X - marginW) * maxProgress / ((float)mWidth - 2*marginW));
        return ret;
    }

    public static interface ProgressChangedListener {
        public void onProgressChanged(final int progress);
    }

    public void setOnSeekBarChangeListener(final ProgressChangedListener listener) {
        onListener = listener;
    }

    public void setStartProgress(int progress) {
        // Only moves the thumb while curPosX is still -1, that is, before the first draw.
        this.startProgress = progress;
        invalidate();
    }

}
