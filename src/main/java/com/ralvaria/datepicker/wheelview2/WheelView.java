/*
 * Adapts WheelBase to a WheelAdapter by drawing each row's text with a Paint instead of a View.
 * The middle row uses a darker paint and the other rows grey, and the label is drawn just after
 * the middle text. WheelBase keeps the index, scrolling and touch handling, while this class only
 * draws text and passes events on. The listener lists are copied before each notification, so a
 * callback may add or remove listeners.
 */
package com.ralvaria.datepicker.wheelview2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.ralvaria.datepicker.WheelBase;
import com.ralvaria.xinxiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items from a WheelAdapter, with a label written beside the middle item.
 */
public class WheelView extends WheelBase {

    private WheelAdapter adapter = null;
    private String label = null;
    /**
     * itemPaint is grey and draws the rows above and below, currentPaint is darker and draws the
     * middle row, and labelPaint draws the label at 80% of the text size.
     */
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null, 0);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWheelDrawables(getResources().getDrawable(R.drawable.wheel2_bg), getResources().getDrawable(R.drawable.wheel2_val));
        // 18sp converted to pixels for this screen's density and font scale.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.rgb(0x88, 0x88, 0x88));
        currentPaint.setTextSize(textSize);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setColor(Color.rgb(0x22, 0x22, 0x22));
        labelPaint.setTextSize(textSize * 0.8f);
        labelPaint.setColor(Color.rgb(0x22, 0x22, 0x22));
    }

    /** Replaces the items; the current index is kept, held inside the new item count. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // onItemsChanged keeps the index inside the new count and asks for a new layout; a null
        // adapter gives 0 items, so no rows are drawn.
        onItemsChanged();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    @Override
    protected int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void drawItem(Canvas canvas, int index, Rect bounds, boolean current) {
        // Rows the adapter has no text for are left empty.
        String text = adapter.getItem(index);
        if (text == null) {
            return;
        }
        Paint paint = current ? currentPaint : itemPaint;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline that centres the text vertically: ascent is negative, so with ascent -20
        // and descent 5 the baseline is 7.5px below the row centre.
        float baseline = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
        if (current && label != null) {
            // The text is centred, so its right edge is the centre plus half its width; the label
            // starts 6dp past that edge.
            float textEnd = bounds.exactCenterX() + paint.measureText(text) / 2f;
            canvas.drawText(label, textEnd + dp(6), baseline, labelPaint);
        }
    }

    @Override
    protected void notifyChanged(int oldValue, int newValue) {
        // The list is copied so listeners can change it while being notified.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    @Override
    protected void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }
}
