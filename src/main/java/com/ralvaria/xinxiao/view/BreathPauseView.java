/*
 * Draws a week chart of breath pause records as stacked columns under a title bar, scaling
 * horizontal sizes from a 1080-pixel reference width. onLayout caches the view size, then onDraw
 * paints the title and legend, the bottom axis with one label per titleXs entry, and finally the
 * bars. A record reaches a column only when the weekday label derived from its endTick equals that
 * column's title string, and each record stacks its segments upward, topped by a label with its
 * total seconds. Before the bars are drawn, the vertical unit is chosen by testing growing
 * seconds-per-unit divisors against the chart height. title, unitY1, unitY2, titleXs and dataList
 * are read on every draw, so they must be set before the view is first drawn.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.xinxiao.comm.BreathPauseDataInfo;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class BreathPauseView extends View {
    /**
     * Horizontal lengths here are in 1080-wide reference pixels and are scaled by mWidth /
     * BASE_WIDTH, so on a 540-pixel-wide view CHART_START_X becomes a 50-pixel inset on each side.
     */
    private static final float TITLE_TEXT_MARGIN = 20;
    /**
     * Upper bound, in pixels, for the title text size; TEXT_MARGIN_H1 is the numerator of the
     * 82:52 split of the title bar's spare height.
     */
    private static final float TEXT_FONT_H1 = 40;
    private static final float TEXT_MARGIN_H1 = 82;
    private static final float TITLE_LINE_LENGTH = 60;
    private static final float FONT_SIZE_UNIT = 32;
    private static final float CHART_START_X = 100;
    private static final float CHART_CELL_W = 64;
    private static final float TEXT_MARGIN_H2 = 52;

    private static final float BASE_WIDTH = 1080;

    private Context context;
    private int mWidth;
    private int mHeight;
    private float titleBarHeight;
    private float tailBarHeight;
    private DisplayMetrics dm = null;
    private Paint linePaint = new Paint();
    private Paint barPaint = new Paint();// 半透明柱状图
    private Paint textPaint = new Paint(); // 文字
    /**
     * Pixels per height unit of a bar segment, and also the gap left above each segment's
     * separator line.
     */
    private int secondHeight = 2;
    /**
     * White with a zero alpha byte; each paint gets its opacity from a later setAlpha, 255 for
     * text and lines and 76 (about 30 percent) for the bar fill.
     */
    private int mColor = 0xFFFFFF;
    private int bgAlpha = 76;
    private int endLineColor = 0xE9EEF1;
    private int endLineAlpha = 153;
    private int alpha_f = 255;
    private int alpha_60 = 153;
    private float marginLeft = 0;
    private float marginRight = 0;
    private float marginTop = 20;
    private float marginBottom = 10;
    private List<String> titleXs = null; // X轴星期标题
    private List<String> factFlagXs = null; // 对应titleXs的标志
    private String title = null;
    private String unitY1 = null;
    private String unitY2 = null;
    private List<BreathPauseDataInfo> dataList = null;
    private boolean isSecondPix = true;

    public BreathPauseView(Context context) {
        super(context);
        init();
    }

    public BreathPauseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BreathPauseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        barPaint.setAntiAlias(true);
        linePaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(mColor);
        linePaint.setAlpha(alpha_f);
        // 区域
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(mColor);
        // barPaint fills both the data bars and the legend block in the title bar, so changing
        // this alpha changes both.
        barPaint.setAlpha(bgAlpha);
        textPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // Every drawing method sizes itself from these cached values, so a draw before the first
        // layout works with a zero width and height.
        mWidth = this.getWidth();
        mHeight = this.getHeight();

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters for the shared paints: drawTitleBar sets linePaint's stroke width to 2,
        // which the axis line in drawEndLine then reuses.
        drawTitleBar(canvas);
        drawEndLine(canvas);
        drawData(canvas);
    }

    // 计算文本的高度自适应
    private void drawTitleBar(Canvas canvas) {
        // With a 100-pixel bar: t1H = 40 * 40 / 72 ≈ 22.2 (capped at 40), t2H = 32 * 22.2 / 40 ≈
        // 17.8, the spare 60 pixels are split 82:52 so the title box starts at about 36.7, and the
        // unit row fills the last 17.8 pixels, from 82.2 down to 100.
        float barH = getTitleHeight();
        float freeH = barH * 0.4f;
        float t1H = TEXT_FONT_H1 * freeH / 72.f;
        if (t1H > TEXT_FONT_H1)
            t1H = TEXT_FONT_H1;

        float t2H = FONT_SIZE_UNIT * t1H / TEXT_FONT_H1;
        freeH = barH - t1H - t2H;

        float free1 = TEXT_MARGIN_H1 * freeH / (82 + 52);
        float free2 = freeH - free1;

        float startTxtX = marginLeft;
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(mColor);
        textPaint.setAlpha(alpha_f);
        textPaint.setTextSize(t1H);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Offsets the baseline so the glyph box, from ascent to descent, is centred in a box of
        // height t1H; the same formula centres every other text line in this view.
        float textCenterY = t1H / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
        canvas.drawText(title, startTxtX, free1 + textCenterY, textPaint);

        // 单位文本
        textPaint.setTextSize(t2H);
        fm = textPaint.getFontMetrics();

        float padRight = TITLE_TEXT_MARGIN * mWidth / BASE_WIDTH;
        textCenterY = t2H / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
        String text = unitY1;
        float textW = textPaint.measureText(text);
        canvas.drawText(text, startTxtX + padRight, (freeH + t1H) + textCenterY,
                textPaint);

        // 中间线
        linePaint.setColor(mColor);
        linePaint.setAlpha(alpha_f);
        linePaint.setStrokeWidth(2);
        // The legend runs left to right: unitY1, a 3-pixel gap, a horizontal line ending w1 +
        // lineW past the text, another lineW of space, unitY2, a w1 gap, then a lineW-wide block,
        // the line and block drawn with the same paints as the segment separators and bar fill.
        float curX = startTxtX + padRight + textW;
        float lineW = TITLE_LINE_LENGTH * mWidth / BASE_WIDTH;
        float w1 = TITLE_TEXT_MARGIN * mWidth / BASE_WIDTH;
        canvas.drawLine(curX + 3, (freeH + t1H) + t2H / 2, curX + w1 + lineW,
                (freeH + t1H) + t2H / 2, linePaint);

        curX = curX + w1 + lineW + lineW;
        text = unitY2;
        canvas.drawText(text, curX, (freeH + t1H) + textCenterY, textPaint);

        curX = curX + textPaint.measureText(text) + w1;
        RectF oval = new RectF();
        oval.left = curX;
        oval.top = freeH + t1H;
        oval.right = curX + lineW;
        oval.bottom = freeH + t1H + t2H;
        // 颜色区域
        canvas.drawRect(oval, barPaint);

    }

    // 尾部星期
    private void drawEndLine(Canvas canvas) {
        float titleH = getTitleHeight();
        float startY = marginTop + titleH;
        float startX = CHART_START_X * mWidth / BASE_WIDTH;
        float endX = mWidth - startX;
        // The axis sits tailBarHeight above the bottom edge, and the day labels are centred
        // vertically in that tail strip.
        float endY = mHeight - tailBarHeight;
        // 底部横线
        linePaint.setColor(endLineColor);
        linePaint.setAlpha(endLineAlpha);
        canvas.drawLine(startX, endY, endX, endY, linePaint);
        // 日期和X轴分刻度
        float cellDiv = CHART_CELL_W * mWidth / BASE_WIDTH;
        float totalW = endX - startX;
        // Seven cells with six gaps share the width; at 1080 pixels wide that is (880 - 6 * 64) /
        // 7 ≈ 70.9 pixels per cell, and drawData and isOverloadHeight use the same formula so
        // labels and bars line up.
        float cellW = (totalW - cellDiv * 6) / 7;
        // Uses the largest size up to 32 at which this sample label fits a cell; its measured
        // width also centres every label, so labels of other widths are placed as if they were
        // that wide.
        float textSize = getTitleSize(10, "周日", cellW);
        float curY = endY + (tailBarHeight - textSize) / 2;
        textPaint.setColor(mColor);
        textPaint.setTextSize(textSize);
        textPaint.setAlpha(alpha_60);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textW = textPaint.measureText("周日");
        float textCenterY = textSize / 2 - fm.descent + (fm.descent - fm.ascent)
                / 2;
        float textY = curY + textCenterY;
        for (int i = 0; i < titleXs.size(); i++) {
            // Column i starts at startX + i * (cellW + cellDiv), the same x that drawData uses for
            // column i's bars.
            float curX = i * (cellW + cellDiv) + startX + (cellW - textW) / 2;
            canvas.drawText(titleXs.get(i), curX, textY, textPaint);
        }
    }

    // 数据显示
    private void drawData(Canvas canvas) {
        // Pick the smallest seconds-per-unit divisor at which every day column fits the chart
        // height. With isSecondPix the sequence is 1, 10, 20, 40, and so on; otherwise it is 5,
        // 10, 20, 40, and so on. The loop stops at the first divisor for which isOverloadHeight
        // returns false, or when doubling the divisor again would overflow an int.
        int loop = 1;
        boolean isOver = true;
        int divSec = 1;
        while (isOver && divSec <= Integer.MAX_VALUE / 2) {
            if (!isSecondPix) {
                if (loop == 1) {
                    divSec = 5;
                }
                else {
                    divSec = divSec * 2;
                }
            }
            else {
                if (loop == 1) {
                    divSec = 1;
                }
                else if (loop == 2) {
                    divSec = 10;
                }
                else {
                    divSec = divSec * 2;
                }
            }
            isOver = this.isOverloadHeight(divSec);
            loop = loop + 1;
        }
        float startX = CHART_START_X * mWidth / BASE_WIDTH;
        float endX = mWidth - startX;
        float titleH = this.getTitleHeight();
        float startY = titleH;
        float endY = mHeight - tailBarHeight;
        // 日期和X轴分刻度
        float cellDiv = CHART_CELL_W * mWidth / BASE_WIDTH;
        float totalW = endX - startX;
        float cellW = (totalW - cellDiv * 6) / 7;
        // The label size is fitted to the sample text "32 s" rather than to each real value, so
        // every total in the chart shares one size.
        float zhuSize = getTitleSize(10, "32 s", cellW);

        textPaint.setColor(mColor);
        textPaint.setTextSize(zhuSize);
        textPaint.setAlpha(alpha_f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textCenterY = zhuSize / 2 - fm.descent + (fm.descent - fm.ascent)
                / 2;
        float textFreeH = 8;
        // Each record's label box is the text size plus 8 pixels above and below; isOverloadHeight
        // uses the same textH, so its estimate matches what is drawn here.
        float textH = zhuSize + 2 * textFreeH;
        linePaint.setColor(mColor);
        linePaint.setAlpha(alpha_f);
        linePaint.setStrokeWidth(2);
        // Bars grow upward from the axis at endY; curY is the bottom of the next record in the
        // column, moved above the previous record's label.
        for (int i = 0; i < titleXs.size(); i++) {
            List<BreathPauseDataInfo> list = this
                    .getCurrentDayInfos(titleXs.get(i));
            float curY = endY;
            float curX = startX + i * (cellW + cellDiv);
            for (int j = 0; j < list.size(); j++) {
                int second = getSeconds(list.get(j));
                float subY = curY;
                for (int z = 0; z < list.get(j).subs.size(); z++) {
                    long tick = list.get(j).subs.get(z).endTick
                            - list.get(j).subs.get(z).startTick;
                    float subH = 0;
                    // Heights round up per segment: with divSec 10 a 23-second segment takes
                    // ceil(23 / 10) = 3 units, or 6 pixels, while with divSec 1 it takes 23 * 2 =
                    // 46 pixels.
                    if (divSec > 1) {
                        int fiveSec = (int) tick / divSec;
                        if ((tick % divSec) > 0) {
                            fiveSec = fiveSec + 1;
                        }
                        subH = (float) fiveSec * secondHeight;
                    }
                    else {
                        subH = (int) tick * secondHeight;
                    }
                    RectF oval = new RectF();
                    oval.left = curX;
                    oval.top = subY - subH;
                    oval.right = curX + cellW;
                    oval.bottom = subY;
                    // 颜色区域
                    canvas.drawRect(oval, barPaint);
                    // After the fill, the segment's top edge gets an opaque separator line and the
                    // next segment starts secondHeight higher, which is the per-segment gap
                    // counted in isOverloadHeight.
                    subY = subY - subH;
                    canvas.drawLine(curX, subY, curX + cellW, subY, linePaint);
                    subY = subY - secondHeight;
                }
                // The label shows the record's summed seconds from getSeconds, not the rounded
                // units, centred in the cell just above the record's top segment.
                String useSecTitle = String.valueOf(second) + " s";
                float curTxtW = textPaint.measureText(useSecTitle);
                canvas.drawText(useSecTitle, curX + (cellW - curTxtW) / 2, subY
                        - textH + textFreeH + textCenterY, textPaint);
                curY = subY - textH;
            }
        }
    }

    // 判断是否会超过表格的总高度，如果是矫正秒的高度
    private boolean isOverloadHeight(int divSec) {
        // Repeats drawData's layout math without drawing and returns true as soon as any column's
        // stacked height exceeds the space between the title bar and the axis; columns with no
        // records add nothing, and an empty titleXs returns false at once.
        float startX = CHART_START_X * mWidth / BASE_WIDTH;
        float endX = mWidth - startX;
        float titleH = this.getTitleHeight();
        float startY = titleH;
        float endY = mHeight - tailBarHeight;
        float chartMaxH = endY - startY;
        // 日期和X轴分刻度
        float cellDiv = CHART_CELL_W * mWidth / BASE_WIDTH;
        float totalW = endX - startX;
        float cellW = (totalW - cellDiv * 6) / 7;
        float zhuSize = getTitleSize(10, "32 s", cellW);
        float textFreeH = 8;
        float textH = zhuSize + 2 * textFreeH;
        for (int i = 0; i < titleXs.size(); i++) {
            List<BreathPauseDataInfo> list = this
                    .getCurrentDayInfos(titleXs.get(i));
            long secondTotal = 0;
            long textCount = list.size();
            int lineCount = 0;
            long unitTotal = 0;
            for (int j = 0; j < list.size(); j++) {
                int second = getSeconds(list.get(j));
                secondTotal = secondTotal + second;
                lineCount = lineCount + list.get(j).subs.size();
                for (int z = 0; z < list.get(j).subs.size(); z++) {
                    long tick = list.get(j).subs.get(z).endTick
                            - list.get(j).subs.get(z).startTick;
                    // Same round-up as drawData, so with divSec 1 unitTotal equals the raw second
                    // count.
                    int fiveSec = (int) tick / divSec;
                    if ((tick % divSec) > 0) {
                        fiveSec = fiveSec + 1;
                    }
                    unitTotal = unitTotal + fiveSec;
                }
            }
            // Each record adds one label box, and each segment adds one gap of secondHeight.
            float curH = textCount * textH;
            float rectH = 0;
            // For one record with segments of 23 and 7 seconds at divSec 10: units 3 + 1, two
            // gaps, 2 * 4 + 2 * 2 = 12 pixels, plus one textH for its label.
            if (divSec > 1) {
                rectH = secondHeight * unitTotal + secondHeight * lineCount;
            }
            else {
                rectH = secondHeight * secondTotal + secondHeight * lineCount;
            }
            if ((curH + rectH) > chartMaxH) {
                return true;
            }
        }
        return false;
    }

    private int getSeconds(BreathPauseDataInfo info) {
        // Sums endTick - startTick over all segments, giving 0 for a record with no segments;
        // ticks are seconds, as getWeek multiplies them by 1000 for Date.
        long tick = 0;
        for (int i = 0; i < info.subs.size(); i++) {
            tick = tick + info.subs.get(i).endTick - info.subs.get(i).startTick;
        }
        return (int) tick;
    }

    // 获取当天的BreathPause
    private List<BreathPauseDataInfo> getCurrentDayInfos(String date) {
        // Keeps dataList order and matches only by weekday, so records from the same weekday of
        // different weeks share one column, and a titleXs entry that is not one of getWeek's
        // labels never receives data.
        List<BreathPauseDataInfo> ret = new ArrayList<BreathPauseDataInfo>();
        for (int i = 0; i < dataList.size(); i++) {
            String week = getWeek(dataList.get(i).endTick);
            if (week.equals(date)) {
                ret.add(dataList.get(i));
            }
        }
        return ret;
    }

    private String getWeek(long tick) {
        try {
            // Ticks are seconds since the epoch, and the weekday is taken in the device's default
            // time zone.
            Date curT = new Date(tick * 1000);
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(curT);
            final int curWeekID = calendar.get(Calendar.DAY_OF_WEEK);
            // 今天是星期几
            if (curWeekID == Calendar.SUNDAY) {
                return "周日";
            }
            else if (curWeekID == Calendar.MONDAY) {
                return "周一";
            }
            else if (curWeekID == Calendar.TUESDAY) {
                return "周二";
            }
            else if (curWeekID == Calendar.WEDNESDAY) {
                return "周三";
            }
            else if (curWeekID == Calendar.THURSDAY) {
                return "周四";
            }
            else if (curWeekID == Calendar.FRIDAY) {
                return "周五";
            }
            else if (curWeekID == Calendar.SATURDAY) {
                return "周六";
            }

        } catch (Exception e) {
            LogPrinter.print("getWeekIndex exp:", e);
        }
        return "周日";// 默认返回周日
    }

    /**
     * 获取时间
     */
    private String getTime(long tick) {
        Date d;
        // Formats a seconds tick as a year-month-day date in the default time zone.
        d = new Date(tick * 1000);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(d);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String sb = format.format(gc.getTime());
        return sb;
    }

    // 计算文本的大小
    private float getTitleSize(int startSize, String title, float totalW) {
        // Tries each integer size from startSize to 32 and returns one below the first size whose
        // measured width reaches totalW, or 32 if none does; with startSize 10, text that first
        // fills the cell at 19 gives 18, and text already too wide at 10 gives 9. It leaves
        // textPaint at the last size tried, so callers set their own size afterwards.
        float size = FONT_SIZE_UNIT;
        int i = startSize;
        for (; i <= FONT_SIZE_UNIT; i++) {
            textPaint.setTextSize(i);
            // 计算文字宽度
            float width = textPaint.measureText(title);
            if (width >= totalW) {
                return i - 1;
            }
        }
        if (i <= 0) {
            size = startSize;
        }
        return size;
    }

    // 设置高度
    private float getTitleHeight() {
        // The chart's top edge; isOverloadHeight measures the space available for bars from here
        // down to the axis.
        return this.titleBarHeight;
    }

    public void setDataList(List<BreathPauseDataInfo> dataList) {
        // The list is kept by reference and read on every draw; the setter does not request a
        // redraw.
        this.dataList = dataList;
    }

    /*************************************************************************
     * 设置头部标题栏高度
     ************************************************************************/
    public void setTitleBarHeight(float titleBarHeight) {
        this.titleBarHeight = titleBarHeight;
    }

    /*************************************************************************
     * 设置X轴的星期标题
     ************************************************************************/
    public void setTitleXs(List<String> titleXs) {
        // Each entry becomes one column and must equal a getWeek label for any data to appear in
        // it.
        this.titleXs = titleXs;
    }

    /*************************************************************************
     * 设置X轴的标志，对应titleXs
     ************************************************************************/
    public void setFactFlagXs(List<String> factFlagXs) {
        this.factFlagXs = factFlagXs;
    }

    /*************************************************************************
     * 设置头部标题
     ************************************************************************/
    public void setTitle(String title) {
        this.title = title;
    }

    /*************************************************************************
     * 设置尾部高度
     ************************************************************************/
    public void setTailBarHeight(float tailBarHeight) {
        this.tailBarHeight = tailBarHeight;
    }

    /*************************************************************************
     * 设置头部单位的左边名称
     ************************************************************************/
    public void setUnitY1(String unitY1) {
        this.unitY1 = unitY1;
    }

    /*************************************************************************
     * 设置头部单位的右边名称
     ************************************************************************/
    public void setUnitY2(String unitY2) {
        this.unitY2 = unitY2;
    }

    /*************************************************************************
     * 设置按秒为单位和按5秒为单位
     ************************************************************************/
    public void setSecondPix(boolean isStatus) {
        // Read only by drawData's divisor search, which takes effect on the next draw.
        this.isSecondPix = isStatus;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false so the touch is not consumed here and passes on to its
        // parent.
        if (!this.isEnabled()) {
            return false;
        }

        int action = event.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_DOWN:

            break;
        case MotionEvent.ACTION_MOVE:

            break;
        case MotionEvent.ACTION_CANCEL:
            break;
        case MotionEvent.ACTION_UP:
            float y = event.getY();
            float x = event.getX();
            break;
        default:
            break;
        }
        // Returning true, including for ACTION_DOWN, keeps this view receiving the rest of the
        // gesture.
        return true;
    }

}
