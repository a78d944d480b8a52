/*
 * Draws a sleep-statistics screen inside one Android view: a title bar with a colour legend, a
 * stacked area chart of per-day sleep stage durations over a dashed grid, and a bottom area
 * showing averages and three boxed stage totals. Callers supply labels, the time range, the
 * records and the summary numbers through setters, and all of it is read again on each draw. Every
 * onDraw first runs setInfo, which rebuilds the layout from the size cached in onLayout and turns
 * the Y labels into the numeric scale that getCurrentY interpolates against. Drawing then runs top
 * to bottom: background, title bar, grid and captions, data areas, bottom header, then boxes. The
 * shared text paint is changed by each step, so each step sets the size, colour and alpha it needs
 * before drawing.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Before the first draw, setTitleYs and setTitleXs must each hold at least two labels, because
 * setInfo divides by size minus one and runs even when there is no data; the chart itself appears
 * only once the data list has two or more records.
 */
public class WaveChartView extends View {

    /**
     * Cached by onLayout and read by setInfo and every drawing step; until layout has run both are
     * zero, so every derived size is zero as well.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Fill paints for the four stage areas and the legend squares; drawTitleBar raises the depth
     * paint to alpha 255 and drawData sets it back to 153, so each step resets what it needs.
     */
    private Paint soberPaint = new Paint();
    private Paint shallowPaint = new Paint();
    private Paint depthPaint = new Paint();
    private Paint remPaint = new Paint();
    private int remColor = 0xffb3bff8;
    /**
     * Shared by every text-drawing step and by getTitleSize, which changes its text size as a side
     * effect.
     */
    private Paint textPaint = new Paint();


    /**
     * 是否显示Y标题
     */
    private boolean isShowYTitle = true;
    /**
     * Y标题数据
     */
    private List<String> titleYs = null;

    /**
     * Y标题透明度
     */
    private int alphaY = 255;
    /**
     * Y标题色彩
     */
    private int colorY = 0xffffff;
    /**
     * 是否显示X标题
     */
    private boolean isShowXTitle = true;
    /**
     * X标题数据
     */
    private List<String> titleXs = null;
    /**
     * X周期标记
     */
    private List<String> factFlagXs = null;
    /**
     * X标题透明度
     */
    private int alphaX = (int) (255 * 0.6f);
    /**
     * 标题色彩
     */
    private int colorX = 0xffffff;

    /** 图表主标题 */
    private String title = null;
    /** 单位标题1 */
    private String unitY1 = null;
    /** 单位标题2 */
    private String unitY2 = null;

    /**
     * 是否要画横线来区分
     */
    private boolean isLineX = true;
    /**
     * 是否要画竖线来区分
     */
    private boolean isLineY = true;

    /** 图表中X轴上的开始tick */
    private long startTickOfX = 0;
    /** 图表中X轴上的结束 tick */
    private long endTickOfX = 0;

    /** 实线颜色 */
    private int lineColor = 0xe9eef1;
    /** 点线颜色 */
    private int dotColor = 0xffffff;
    /** 实线透明度 */
    private int lineAlpha = (int) (255 * 0.6f);
    /** 点线透明度 */
    private int dotAlpha = (int) (255 * 0.4f);

    /** 字体颜色 */
    private int textColor = 0xffffff;
    /** 深度睡眠色彩 */
    private int depthColor = 0xff3b3b8c;
    /** 浅睡色彩 */
    private int shallowColor = 0xff36a9f3;
    /** 清醒状态色彩 */
    private int soberColor = 0xffffd200;
    /** 背景色彩 */
    private int bgColor = 0xffffffff;
    /** 背景透明度 */
    private int bgAlpha = (int) (255 * 0.3f);

    /**
     * Bottom-area numbers: averageDuration, deepsleep and shallow are seconds printed as hours and
     * minutes, rem is seconds printed as whole minutes, and averagePeriod is printed as a plain
     * count.
     */
    private int averageDuration = 0;
    private int averagePeriod = 0;
    private int deepsleep = 0;
    private int shallow = 0;
    private int asleep = 0;
    private int sleepcount = 0;
    private int rem = 0;

    /**
     * 标题条高度 title bar height
     */
    private float titleBarHeight;
    /**
     * 波形图高度 chart height
     */
    private float chartHeight;
    /**
     * 波形图尾部高度 chart tail height
     */
    private float chartTailHeight;
    /**
     * 按钮及底部参数高度 bottom bar height
     */
    private float tailBarHeight;
    /**
     * Y标签文字右端的X坐标，主要用于排版
     */
    private float maxTextPosX;
    /**
     * y文字的大小
     */
    private float textSizeY;
    /**
     * 与X 距离(文字右侧离分割线的距离)
     */
    private float textYMarginRight;
    /**
     * 图形左侧空白区域宽度
     */
    private float cellLeftFree;
    /**
     * 图表开始X坐标
     */
    private float startBarX;
    /**
     * 图表结束X坐标
     */
    private float endBarX;
    /**
     * X数据列间隔宽度
     */
    private float cellWidth;
    /**
     * Y数据列间隔高度
     */
    private float cellHeight;
    /**
     * X文字的大小
     */
    private float textSizeX;
    /** 对应图表中Y轴数据项中刻度对应的数值 */
    private int[] vauleUnitYs;

    /**
     * Records plotted as stacked areas; the curve joins points in list order, so it runs left to
     * right only when the records are sorted by endTick.
     */
    private List<SleepInfo> dataList = null;

    /**
     * 计算基准高度
     */
    private float baseHeight = 1526;

    /**
     * One record per plotted day. Ticks are seconds since the epoch, since getStartDayTick
     * multiplies by 1000 for Date; len_type0 to len_type3 are durations in seconds that drawData
     * stacks as the sober, shallow, depth and REM layers in that order.
     */
    public static class SleepInfo {
        public long startTick = 0;
        public long endTick = 0;
        public long len_type0 = 0;
        public long len_type1 = 0;
        public long len_type2 = 0;
        public long len_type3 = 0;
    }

    /**
     * Same effect as setDataList; the list is held by reference and read again on every draw.
     */
    public void setChartData( List<SleepInfo> list ) {
        dataList = list;
    }

    public WaveChartView(Context context) {
        super(context);
        init();
    }

    /**
     * Each constructor ends in init, so the stage paints are configured before any draw.
     */
    public WaveChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WaveChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets anti-aliasing, fill style and the starting colour of each stage paint; depth starts at
     * alpha 153 so its area is partly see-through, the same value drawData sets before filling it.
     */
    private void init() {

        soberPaint.setAntiAlias(true);
        soberPaint.setStyle(Paint.Style.FILL);
        soberPaint.setColor(this.soberColor);
        soberPaint.setAlpha(255);

        shallowPaint.setAntiAlias(true);
        shallowPaint.setStyle(Paint.Style.FILL);
        shallowPaint.setColor(this.shallowColor);
        shallowPaint.setAlpha(255);

        depthPaint.setAntiAlias(true);
        depthPaint.setStyle(Paint.Style.FILL);
        depthPaint.setColor(this.depthColor);
        depthPaint.setAlpha(153);

        remPaint.setAntiAlias(true);
        remPaint.setStyle(Paint.Style.FILL);
        remPaint.setColor(this.remColor);
        remPaint.setAlpha(255);

        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Stored here so that setInfo, which runs at the start of each onDraw, works from the
        // final laid-out size.
        mWidth = this.getWidth();
        mHeight = this.getHeight();

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Layout is rebuilt on every draw, so new sizes and label lists take effect without extra
        // calls; this also means both label lists must be set even when no data is shown.
        setInfo();

        // 画背景色
        if (bgColor != -1) {
            // -1 is the same int as 0xffffffff, the default bgColor, so with the default the
            // background rectangle is skipped; any other colour fills the whole view at bgAlpha.
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(bgColor);
            mPaint.setAlpha(bgAlpha);
            RectF bgRect = new RectF();
            bgRect.left = 0;
            bgRect.top = 0;
            bgRect.right = mWidth;
            bgRect.bottom = mHeight;
            canvas.drawRect(bgRect, mPaint);
        }

        // Fewer than two records cannot form a curve, so only the background is drawn and the
        // titles, grid and bottom area are skipped as well.
        if (dataList == null || dataList.size() < 2)
            return;

        // 图表主要标签
        drawTitleBar(canvas);

        // 绘制横线和竖线
        drawX(canvas);
        drawY(canvas);
        // 绘制图表
        drawData(canvas);

        // Bottom area: the header with the averages first, then the three stage boxes below it.
        drawButtonTitleBar(canvas);

        drawButtonBar(canvas);
    }

    /**
     * Derives every layout number from the view size against a reference design 1080 wide and
     * baseHeight tall. The bands 220, 630, 140 and the remainder 536 add up to 1526, so together
     * they fill the view height. At 1080 by 1526 the title bar is 220 and the chart 630, startBarX
     * is 120 + 28 = 148 and endBarX is 1022, leaving 874 pixels of chart width.
     */
    private void setInfo() {

        // 标题条高度
        titleBarHeight = mHeight * 220 / baseHeight;

        // 波形图高度
        chartHeight = 630 * mHeight / baseHeight;

        // 波形图尾部高度
        chartTailHeight = 140 * mHeight / baseHeight;

        // 按钮区域高度
        tailBarHeight = (baseHeight - 220 - 630 - 140) * mHeight / baseHeight;

        // 文字距离Y距离
        maxTextPosX = mWidth * 120 / (float) 1080;

        // 文字大小和单元格样式,依据每个单元格的高度来制定文字大小
        float cellH = this.chartHeight / ((float) this.titleYs.size() - 1);
        // Y captions are 60 percent of one grid row, capped at 28; with a 630 pixel chart and five
        // labels a row is 157.5, so the cap applies.
        textSizeY = cellH * 0.6f;
        if (textSizeY > 28) {
            textSizeY = 28;
        }
        // 与X 距离(文字右侧离分割线的距离)
        textYMarginRight = mWidth * 28 / (float) 1080;
        // 图形左侧空白区域宽度
        cellLeftFree = 0;
        // 图表开始区域的X坐标距离
        startBarX = maxTextPosX + textYMarginRight;
        // 图表结束区域的X坐标距离
        endBarX = mWidth - mWidth * 58 / (float) 1080;
        // 有效图表范围
        float totalXW = endBarX - startBarX;
        // 图表X轴每格的宽度
        cellWidth = (totalXW - 2 * cellLeftFree) / ((float) this.titleXs.size() - 1);
        // 图表Y轴每格的高度
        cellHeight = this.chartHeight / ((float) this.titleYs.size() - 1);
        // 根据单元格的宽度反推文字大小，这样单元格挨着的文字就不会接近了
        textSizeX = getTitleSize(10, titleXs.get(titleXs.size() - 1), cellWidth * 0.6f);

        // Y轴中每个刻度所对应的数值大小
        setValueY();

    }

    /** 绘制图表主要标题 */
    private void drawTitleBar(Canvas canvas) {

        // Font sizes follow the bar height: font1H is 40 * barH * 0.4 / 72 capped at 40, and
        // font2H is 80 percent of it. At barH 220, font1H would be 48.9 and is capped to 40,
        // font2H is 32, freeH is 148, and the gaps free1 and free2 come out as exactly 62 and 50.
        float barH = this.titleBarHeight;

        // 字体高度
        float font1H = 40 * barH * 0.4f / 72f;
        if (font1H > 40)
            font1H = 40;

        float font2H = 32 * font1H / 40f;
        // 剩余区域
        float freeH = barH - font1H - font2H;
        // 不同区域间隔
        float free1 = 62 * freeH / 148f;
        float free2 = 50 * freeH / 148f;
        // 标题起始X坐标
        float startTxtX = 58 * mWidth / (float) 1080;

        // The title uses the Y caption colour and alpha; unitY1 and unitY2 then share one line
        // below it, the second dimmed to 153 and placed 5 pixels after the first.
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(colorY);
        textPaint.setAlpha(alphaY);
        textPaint.setTextSize(font1H);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Baseline offset that centres text in a box as tall as the font size: the box middle
        // minus descent plus half the ascent-to-descent span. Adding it to a box top gives the y
        // for drawText; the same formula recurs throughout.
        float textCenterY = font1H / 2F - fm.descent + (fm.descent - fm.ascent) / 2F;

        // 绘图标题
        canvas.drawText(title, startTxtX, free1 + textCenterY, textPaint);

        // 计算单位文字1和文字2的宽度
        textPaint.setTextSize(font2H);
        fm = textPaint.getFontMetrics();
        textCenterY = font2H / 2F - fm.descent + (fm.descent - fm.ascent) / 2F;
        float textW = textPaint.measureText(unitY1);
        canvas.drawText(unitY1, startTxtX, free1 + font1H + free2 + textCenterY, textPaint);
        textPaint.setAlpha(153);
        float textW2 = textPaint.measureText(unitY2);
        canvas.drawText(unitY2, startTxtX + textW + 5, free1 + font1H + free2 + textCenterY, textPaint);

        /* 绘制指示区域 */
        // 指示区域的开始X坐标
        float startIndX = startTxtX + textW + 5 + textW2 + 94 * mWidth / (float) 1080;
        // The legend fills the space from 94 reference pixels after the unit texts up to endBarX,
        // the right edge of the chart.
        float indTotalW = endBarX - startIndX;

        String text = "深度睡眠浅度睡眠REM睡眠清醒";
        // Width of all legend labels measured together at the unit font size, used only to decide
        // whether the legend fits.
        float indTextW = textPaint.measureText(text);

        // 间隔
        float picMargin = 88 * mWidth / (float) 1080;
        // Room for four colour squares of side font2H plus the square-to-text padding, since each
        // label starts picMargin / 4 after its square.
        float picTotalW = font2H * 4 + picMargin;
        float indSize = font2H;
        float indDiv = 1;
        // If squares and labels do not fit, gaps shrink to 4 pixels and getTitleSize picks the
        // largest label size that fits the remaining width; otherwise labels keep font2H and
        // indDiv becomes half of the spare width.
        if (picTotalW + indTextW > indTotalW) {
            indDiv = 4;
            indSize =
                        getTitleSize(10, text,
                                    (indTotalW - picTotalW - 3f * indDiv));
        } else {
            indDiv = (indTotalW - (picTotalW + indTextW)) / 2F;
        }

        // Legend squares share the top of the unit line, and each label is centred vertically on
        // its square.
        float startIndY = free1 + font1H + free2;

        // 深度睡眠
        text = "深度睡眠";
        textPaint.setTextSize(indSize);
        textPaint.setAlpha(255);
        fm = textPaint.getFontMetrics();
        float curTextW = textPaint.measureText(text);
        textCenterY = indSize / 2F - fm.descent + (fm.descent - fm.ascent) / 2F;
        // Each step to the next legend entry adds curTextW, the width of this first label at
        // indSize, plus indDiv.
        float curIndX = startIndX;
        // Colour and alpha are reapplied because drawData left the depth paint at alpha 153 on the
        // previous frame.
        depthPaint.setColor(this.depthColor);
        depthPaint.setAlpha(255);
        RectF rect = new RectF();
        rect.left = curIndX;
        rect.top = startIndY;
        rect.right = curIndX + font2H;
        rect.bottom = startIndY + font2H;
        canvas.drawRect(rect, depthPaint);

        // 文字
        curIndX = curIndX + font2H + picMargin / 4f;
        canvas.drawText(text, curIndX, startIndY + (font2H - indSize) / 2F + textCenterY, textPaint);

        // 浅度睡眠
        curIndX = curIndX + curTextW + indDiv;
        text = "浅度睡眠";
        shallowPaint.setColor(shallowColor);
        shallowPaint.setAlpha(255);
        rect.left = curIndX;
        rect.top = startIndY;
        rect.right = curIndX + font2H;
        rect.bottom = startIndY + font2H;
        canvas.drawRect(rect, shallowPaint);
        curIndX = curIndX + font2H + picMargin / 4f;
        canvas.drawText(text, curIndX, startIndY + (font2H - indSize) / 2F + textCenterY, textPaint);

        // 快速眼动
        curIndX = curIndX + curTextW + indDiv;
        text = "快速眼动";
        remPaint.setColor(remColor);
        remPaint.setAlpha(255);
        rect.left = curIndX;
        rect.top = startIndY;
        rect.right = curIndX + font2H;
        rect.bottom = startIndY + font2H;
        canvas.drawRect(rect, remPaint);
        curIndX = curIndX + font2H + picMargin / 4f;
        canvas.drawText(text, curIndX, startIndY + (font2H - indSize) / 2F + textCenterY, textPaint);

        // 清醒
        curIndX = curIndX + curTextW + indDiv;
        text = "清醒";
        soberPaint.setColor(this.soberColor);
        soberPaint.setAlpha(255);
        rect.left = curIndX;
        rect.top = startIndY;
        rect.right = curIndX + font2H;
        rect.bottom = startIndY + font2H;
        canvas.drawRect(rect, soberPaint);
        curIndX = curIndX + font2H + picMargin / 4f;
        canvas.drawText(text, curIndX, startIndY + (font2H - indSize) / 2F + textCenterY, textPaint);
    }

    /** 画X轴 */
    private void drawX(Canvas canvas) {

        // One horizontal grid row per Y label, from startBarX to endBarX, starting at the chart
        // top and spaced cellHeight apart.
        float lineStartX = startBarX;
        float lineStartY = titleBarHeight;
        float lineEndX = endBarX;
        // Dash pattern of 2 on, 2 off with phase 1, stroked 2 pixels wide. The colour fields used
        // here carry no alpha byte, so each setColor is followed by setAlpha to give the line its
        // opacity.
        PathEffect effects = new DashPathEffect(new float[] {2, 2, 2, 2}, 1);
        Paint dotLinePaint = new Paint();
        dotLinePaint.setAntiAlias(true);
        dotLinePaint.setColor(dotColor);
        dotLinePaint.setAlpha(dotAlpha);
        dotLinePaint.setStyle(Paint.Style.STROKE);
        dotLinePaint.setStrokeWidth(2);

        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setAlpha(lineAlpha);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(1);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(colorY);
        textPaint.setAlpha(alphaY);
        textPaint.setTextSize(textSizeY);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textCenterY = textSizeY / 2F - fm.descent + (fm.descent - fm.ascent) / 2F;

        float textX = maxTextPosX;
        float cellHeight = this.chartHeight / ((float) this.titleYs.size() - 1);
        // 画横线
        for (int i = 0; i < titleYs.size(); i++) {
            // Row 0 is the chart top; the last row lands on the chart bottom at titleBarHeight +
            // chartHeight.
            float curH = lineStartY + i * cellHeight;
            if (this.isLineX) {
                Path path = new Path();
                path.moveTo(lineStartX, curH);
                path.lineTo(lineEndX, curH);
                // Every row except the last is dashed; the last is a solid 2 pixel baseline.
                if (i + 1 < titleYs.size()) {
                    dotLinePaint.setPathEffect(effects);
                    canvas.drawPath(path, dotLinePaint);
                } else {
                    // 虚线和实线分割 ，底部做实线处理
                    linePaint.setStrokeWidth(2);
                    canvas.drawLine(lineStartX, curH, lineEndX, curH, linePaint);
                }
            }

            // 画文字
            if (this.isShowYTitle) {
                // Labels are read in reverse, so titleYs[0] sits on the bottom row; this matches
                // getCurrentY, which maps the first scale value to the chart bottom.
                String title = titleYs.get((titleYs.size() - 1) - i);
                float textW = textPaint.measureText(title);
                // Right-aligned to maxTextPosX and vertically centred on its row line.
                canvas.drawText(title, (textX - textW), curH - textSizeY / 2F + textCenterY, textPaint);
            }
        }

    }

    /** 画Y轴 */
    private void drawY(Canvas canvas) {

        // One dashed vertical line per X label, spaced cellWidth apart from startBarX, so the last
        // one falls on endBarX.
        float lineStartX = startBarX + this.cellLeftFree;
        float lineStartY = titleBarHeight;
        float lineEndY = titleBarHeight + chartHeight;
        PathEffect effects = new DashPathEffect(new float[] {2, 2, 2, 2}, 1);
        Paint dotLinePaint = new Paint();
        dotLinePaint.setAntiAlias(true);
        dotLinePaint.setColor(dotColor);
        dotLinePaint.setAlpha(dotAlpha);
        dotLinePaint.setStyle(Paint.Style.STROKE);
        dotLinePaint.setStrokeWidth(2);

        // 画竖线
        for (int i = 0; i < titleXs.size(); i++) {
            float curW = lineStartX + i * cellWidth;
            if (this.isLineY) {
                Path path = new Path();
                path.moveTo(curW, lineStartY);
                path.lineTo(curW, lineEndY);
                dotLinePaint.setPathEffect(effects);
                canvas.drawPath(path, dotLinePaint);
            }
        }

        // 画X标题
        float taiH = this.chartTailHeight;
        float endY = lineEndY;
        // The 140 reference pixel tail below the chart holds the X captions; its free space is
        // split 36 to 72, and the captions start one third of it below the chart bottom.
        float freeH = taiH - textSizeX;
        float free1H = 36 * freeH / 108f;
        float free2H = 72 * freeH / 108f;
        float tickH = 52 * free2H / 72F;
        float curY = endY + free1H;

        // 绘制文字，文字右端对齐刻度
        textPaint.setColor(colorX);
        textPaint.setTextSize(textSizeX);
        textPaint.setAlpha(alphaX);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textCenterY = textSizeX / 2F - fm.descent + (fm.descent - fm.ascent) / 2F;
        for (int i = 0; i < titleXs.size(); i++) {
            float textW = textPaint.measureText(titleXs.get(i));
            // Each caption is right-aligned so its right end sits on its grid line, which makes
            // the first caption extend left of startBarX.
            float curX = lineStartX + i * cellWidth - textW;
            canvas.drawText(titleXs.get(i), curX, curY + textCenterY, textPaint);
        }
    }

    /**
     * Vertex of a stage curve: x and y in pixels, tick the day start in seconds, and totaltick the
     * stacked duration in seconds.
     */
    private class MyPoint {
        public float x;
        public float y;
        public long tick;
        public long totaltick;
    };

    /** 绘制图表内容 */
    private void drawData(Canvas canvas) {

        float lineStartX = startBarX + this.cellLeftFree;
        float lineStartY = titleBarHeight;
        float lineEndY = titleBarHeight + chartHeight;

        // 画线
        if (dataList == null || dataList.size() <= 0)
            return;

        // Four parallel point lists, one per layer; each kept record adds one point to all four at
        // the same x.
        List<MyPoint> soberpoints = new ArrayList<MyPoint>();
        List<MyPoint> shallowpoints = new ArrayList<MyPoint>();
        List<MyPoint> depthpoints = new ArrayList<MyPoint>();
        List<MyPoint> rempoints = new ArrayList<MyPoint>();

        for (int i = 0; dataList != null && i < dataList.size(); i++) {

            // X comes from local midnight of the record's end day, mapped into the startTickOfX to
            // endTickOfX range.
            long startTick = this.getStartDayTick(dataList.get(i).endTick);
            float curX = getCurrentX(startTick);

            // Records whose day maps left of the chart start are dropped from all four lists
            // alike, which keeps the lists aligned.
            if (curX < lineStartX)
                continue;

            long tick = 0;
            float curY = 0;
            MyPoint point = null;

            // Layers are cumulative: sober is len_type0, shallow adds len_type1, depth adds
            // len_type2 and REM adds len_type3. For 1800, 10800, 7200 and 3600 seconds the layer
            // heights are 0.5, 3.5, 5.5 and 6.5 hours.
            tick = dataList.get(i).len_type0;
            curY = getCurrentY(getHour(tick));
            point = new MyPoint();
            point.x = curX;
            point.y = curY;
            point.tick = startTick;
            point.totaltick = tick;
            soberpoints.add(point);

            tick = dataList.get(i).len_type1 + dataList.get(i).len_type0;
            curY = getCurrentY(getHour(tick));
            point = new MyPoint();
            point.x = curX;
            point.y = curY;
            point.tick = startTick;
            point.totaltick = tick;
            shallowpoints.add(point);

            tick = dataList.get(i).len_type0 + dataList.get(i).len_type1 + dataList.get(i).len_type2;
            curY = getCurrentY(getHour(tick));
            point = new MyPoint();
            point.x = curX;
            point.y = curY;
            point.tick = startTick;
            point.totaltick = tick;
            depthpoints.add(point);

            tick =
                        dataList.get(i).len_type0 + dataList.get(i).len_type1 + dataList.get(i).len_type2
                                    + dataList.get(i).len_type3;
            curY = getCurrentY(getHour(tick));
            point = new MyPoint();
            point.x = curX;
            point.y = curY;
            point.tick = startTick;
            point.totaltick = tick;
            rempoints.add(point);

        }

        // Filled tallest first, REM then depth, shallow and sober, so each smaller area paints
        // over the larger ones and every layer shows as a band between two curves.
        remPaint.setStyle(Paint.Style.FILL);
        remPaint.setAlpha(255);
        drawscrollline(rempoints, canvas, remPaint);

        depthPaint.setStyle(Paint.Style.FILL);
        depthPaint.setAlpha(153);
        drawscrollline(depthpoints, canvas, depthPaint);

        shallowPaint.setStyle(Paint.Style.FILL);
        shallowPaint.setAlpha(255);
        drawscrollline(shallowpoints, canvas, shallowPaint);

        soberPaint.setStyle(Paint.Style.FILL);
        soberPaint.setAlpha(255);
        drawscrollline(soberpoints, canvas, soberPaint);

    }

    /** 画曲线 */
    private void drawscrollline(List<MyPoint> ps, Canvas canvas, Paint paint) {

        float lineStartX = startBarX + this.cellLeftFree;
        float lineStartY = titleBarHeight;
        float lineEndY = titleBarHeight + chartHeight;

        MyPoint startp = new MyPoint();
        MyPoint endp = new MyPoint();

        Path path = new Path();
        // Joins consecutive points with cubic Bezier segments whose two control points sit at the
        // horizontal midpoint, one at the start height and one at the end height; this gives a
        // flat tangent at every data point and an S-shaped step between them.
        for (int i = 0; i < ps.size() - 1; i++) {
            startp = ps.get(i);
            endp = ps.get(i + 1);
            float wt = (startp.x + endp.x) / 2;
            MyPoint p3 = new MyPoint();
            MyPoint p4 = new MyPoint();
            p3.y = startp.y;
            p3.x = wt;
            p4.y = endp.y;
            p4.x = wt;
            if (i == 0)
                path.moveTo(startp.x, startp.y);
            path.cubicTo(p3.x, p3.y, p4.x, p4.y, endp.x, endp.y);

        }
        // With two or more points the path is closed down to the chart bottom and back to the
        // first point, so the fill covers the area under the curve; a single point draws nothing.
        if (ps.size() > 1) {
            path.lineTo(ps.get(ps.size() - 1).x, lineEndY);
            path.lineTo(ps.get(0).x, lineEndY);
            path.lineTo(ps.get(0).x, ps.get(0).y);
            path.close();// 封闭
            canvas.drawPath(path, paint);
        }

    }

    /** 绘制按钮区域标题 */
    private void drawButtonTitleBar(Canvas canvas) {

        // 标题区域高度
        float btnHeadBarH = 252 * this.tailBarHeight / 536F;
        // 标题字体大小
        float font1H = 40 * btnHeadBarH / 252F;
        // 数值字体大小
        float font2H = 86 * btnHeadBarH / 252F;
        // 单位字体大小
        float font3H = 32 * font1H / 40F;
        // 间距及箭头区域
        float free1H = 52 * btnHeadBarH / 252F;
        // At tailBarHeight 536 the header is 252 tall, with label font 40, value font 86, unit
        // font 32, and gaps free1H 52 and free2H 70.
        float free2H = 70 * btnHeadBarH / 252F;

        textPaint.setColor(textColor);
        textPaint.setAlpha(255);
        textPaint.setTextSize(font1H);

        // 水平分隔线
        float lStartX = 58 * mWidth / (float) 1080;
        // The divider is inset 58 reference pixels on both sides and drawn free1H / 2 + free2H
        // below the chart bottom.
        float lEndX = mWidth - lStartX;
        float curY = titleBarHeight + chartHeight + free1H / 2F;
        float free2H_1 = 52 * free2H / 72F;
        // 绘制水平分隔线
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(lineColor);
        linePaint.setAlpha(lineAlpha);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(colorX);
        linePaint.setAlpha(153);
        float midArrawX = lStartX + (lEndX - lStartX) / 2F;
        // The divider breaks in the middle into a V of depth free2H_1 and half width (free2H -
        // free2H_1) times the square root of 3; at the reference size that is about 50.6 deep and
        // 33.7 half wide.
        float arrwHalfW = (float) ((free2H - free2H_1) * Math.sqrt(3));
        float startArrawX = midArrawX - arrwHalfW;
        canvas.drawLine(lStartX, curY + free2H, startArrawX, curY + free2H, linePaint);
        canvas.drawLine(startArrawX, curY + free2H, midArrawX, curY + free2H + free2H_1, linePaint);
        canvas.drawLine(midArrawX, curY + free2H + free2H_1, midArrawX + arrwHalfW, curY + free2H, linePaint);
        canvas.drawLine(midArrawX + arrwHalfW, curY + free2H, lEndX, curY + free2H, linePaint);

        // 睡眠平均时长
        float textStartX = 58 * mWidth / (float) 1080;
        // Text starts free1H below the top of the bottom band, which is the bottom of the chart
        // tail.
        float textStartY = mHeight - tailBarHeight + free1H;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textCenterY = font1H / 2F - fm.descent + (fm.descent - fm.ascent) / 2F;
        String text = "睡眠平均时长";
        float w1 = textPaint.measureText(text);
        canvas.drawText(text, textStartX, textStartY + textCenterY, textPaint);

        float numCurrX = textStartX + w1 + 6;
        textPaint.setTextSize(font2H);
        // averageDuration is seconds split into whole hours and leftover minutes, so 27900 gives 7
        // and 45; any seconds below a minute are dropped.
        int hour = averageDuration / 3600;
        int min = (averageDuration - hour * 3600) / 60;
        text = String.valueOf(hour);
        float w2 = textPaint.measureText(text);
        // Label, number and unit share one baseline computed from the label font, so the larger
        // number font rises above it; the pieces run left to right with 6 pixel gaps.
        canvas.drawText(text, numCurrX, textStartY + textCenterY, textPaint);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setAlpha(153);
        paint.setTextSize(font3H);
        Paint.FontMetrics t3fm = paint.getFontMetrics();
        float unitCenterY = font2H / 2F - t3fm.descent + (t3fm.descent - t3fm.ascent) / 2F;
        float wUnit = paint.measureText("小时");
        numCurrX = numCurrX + w2 + 6;
        canvas.drawText("小时", numCurrX, textStartY + textCenterY, paint);
        numCurrX = numCurrX + wUnit + 6;
        text = String.valueOf(min);
        float w3 = textPaint.measureText(text);
        canvas.drawText(text, numCurrX, textStartY + textCenterY, textPaint);
        numCurrX = numCurrX + w3 + 6;
        canvas.drawText("分钟", numCurrX, textStartY + textCenterY, paint);

        // 平均睡眠周期
        textStartY = textStartY + font1H + free2H;
        textPaint.setTextSize(font1H);
        text = "平均睡眠周期";
        w1 = textPaint.measureText(text);
        canvas.drawText(text, textStartX, textStartY + textCenterY, textPaint);
        numCurrX = textStartX + w1 + 6;
        textPaint.setTextSize(font2H);
        text = String.valueOf(averagePeriod);
        w2 = textPaint.measureText(text);
        canvas.drawText(text, numCurrX, textStartY + textCenterY, textPaint);
        paint.setAlpha(153);
        paint.setTextSize(font3H);
        t3fm = paint.getFontMetrics();
        unitCenterY = font2H / 2F - t3fm.descent + (t3fm.descent - t3fm.ascent) / 2F;
        paint.measureText("小时");
        numCurrX = numCurrX + w2 + 6;
        canvas.drawText("次", numCurrX, textStartY + textCenterY, paint);

    }

    /** 绘制按钮区域 */
    private void drawButtonBar(Canvas canvas) {

        /**
         * 底部区域下半部分放3个大小相同的方框，依据宽度确定高度大小
         */
        float btnSplitW = 32 * mWidth / (float) 1080;
        // Three equal boxes sit between 58 reference pixel margins with 32 reference pixel gaps;
        // their height is 216 / 536 of the bottom band.
        float btnMargin = (58 * mWidth / (float) 1080);
        float btnWidth = (mWidth - 2 * btnMargin - 2 * btnSplitW) / 3f;

        float btnHeight = 216 * tailBarHeight / 536f;
        // Boxes are made square from the smaller dimension; if the width is the larger one it
        // shrinks to the height and the leftover width goes into the two gaps. At 1080 by 1526 the
        // width of 300 exceeds 216, so boxes become 216 and the gaps grow to 158.
        if (btnWidth <= btnHeight) {
            btnHeight = btnWidth;
        } else {
            btnWidth = btnHeight;
            float totalBtnW = 3 * btnWidth;
            btnSplitW = (mWidth - 2 * btnMargin - totalBtnW) / 2f;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setAlpha(153);

        float btnHeadBarH = 252 * tailBarHeight / 536F;

        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setAlpha(lineAlpha);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(1);

        // 绘制3个盒子
        // 第1个盒子
        float startX = btnMargin;
        // Boxes begin right below the header, at the top of the bottom band plus btnHeadBarH.
        float startY = mHeight - tailBarHeight + btnHeadBarH;
        float stopX = startX + btnWidth;
        float stopY = startY;
        canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        // The left edge of each box is drawn btnWidth long and the right edge btnHeight long;
        // after the squaring above the two are equal.
        canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
        canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
        canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);

        // 第2个盒子
        startX = btnMargin + btnWidth + btnSplitW;
        stopX = startX + btnWidth;
        stopY = startY;
        canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
        canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
        canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);

        // 第3个盒子
        startX = btnMargin + 2 * (btnWidth + btnSplitW);
        stopX = startX + btnWidth;
        stopY = startY;
        canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        canvas.drawLine(startX, startY, startX, startY + btnWidth, linePaint);
        canvas.drawLine(startX + btnWidth, startY, startX + btnWidth, startY + btnHeight, linePaint);
        canvas.drawLine(startX, startY + btnHeight, startX + btnWidth, startY + btnHeight, linePaint);

        // Text sizes scale with box width: the title size t1H is 34 / 216 of it, held between 15
        // and a third of the width, and the value line gets the rest of 98 / 216. At width 216
        // that gives 34 for titles, 64 for hours, 26 for units and about 42.7 for minutes.
        float fontH = 98 * btnWidth / 216F;
        float t1H = 34 * btnWidth / 216F;
        if (t1H < 15)
            t1H = 15;
        if (t1H > btnWidth / 3F)
            t1H = btnWidth / 3F;
        float t2H = fontH - t1H;
        float t2H_l = 26 * t2H / 64F;
        if (t2H_l < 12)
            t2H_l = 12;
        float t2H_m = 2 * t2H / 3F;

        // 第一区域的标题文字
        textPaint.setColor(textColor);
        textPaint.setAlpha(255);
        textPaint.setTextSize(t1H);
        float midX = 0;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        String title = "深度睡眠";
        float textWidth = textPaint.measureText(title);
        // Every title is centred using the width of the first title, and each value row starts at
        // the same x as its title.
        midX = btnMargin + (btnWidth - textWidth) / 2F;
        // Titles sit 38 / 216 of the box height below the box top.
        float midY = mHeight - tailBarHeight + btnHeadBarH + 38 * btnHeight / 216F;
        // 按字体度量计算垂直居中的基线偏移
        float textCenterY = t1H / 2F - fm.descent + (fm.descent - fm.ascent) / 2F;
        canvas.drawText(title, midX, midY + textCenterY, textPaint);

        // 浅睡区域
        title = "浅度睡眠";
        midX = btnMargin + btnWidth + btnSplitW + (btnWidth - textWidth) / 2F;
        canvas.drawText(title, midX, midY + textCenterY, textPaint);

        // 快速眼动
        title = "快速眼动";
        midX = btnMargin + 2 * (btnWidth + btnSplitW) + (btnWidth - textWidth) / 2F;
        canvas.drawText(title, midX, midY + textCenterY, textPaint);

        // 绘制各区域的值
        Paint lowPaint = new Paint();
        lowPaint.setAntiAlias(true);
        lowPaint.setStyle(Paint.Style.FILL);
        lowPaint.setColor(textColor);
        lowPaint.setAlpha(153);
        lowPaint.setTextSize(t2H_l);
        Paint midllePaint = new Paint();
        midllePaint.setAntiAlias(true);
        midllePaint.setStyle(Paint.Style.FILL);
        midllePaint.setColor(textColor);
        midllePaint.setAlpha(255);
        midllePaint.setTextSize(t2H_m);
        // 第一个区域的值
        float t2Top = mHeight - tailBarHeight + btnHeadBarH + 90 * btnHeight / 216F + t1H;
        textPaint.setTextSize(t2H);
        fm = textPaint.getFontMetrics();
        textCenterY = t2H / 2F - fm.descent + (fm.descent - fm.ascent) / 2F;
        // 时长按照秒计算
        long depthTick = deepsleep;
        // deepsleep and shallow are seconds shown as hours in the large font, the hour unit,
        // minutes in the medium font and the minute unit, with 3 pixels between pieces; 5400 gives
        // 1 and 30.
        int hour = (int) depthTick / (3600);
        int min = (int) (depthTick - hour * 3600) / 60;
        midX = btnMargin + (btnWidth - textWidth) / 2F;
        title = String.valueOf(hour);
        float hour_width = textPaint.measureText(title);
        canvas.drawText(title, midX, t2Top + textCenterY, textPaint);
        title = "时";
        float hunit_width = lowPaint.measureText(title);
        canvas.drawText(title, midX + hour_width + 3, t2Top + textCenterY, lowPaint);
        title = String.valueOf(min);
        canvas.drawText(title, midX + hour_width + 3 + hunit_width + 3, t2Top + textCenterY, midllePaint);
        float min_width = midllePaint.measureText(title);
        title = "分";
        canvas.drawText(title, midX + hour_width + 3 + hunit_width + 3 + min_width + 3, t2Top + textCenterY, lowPaint);

        // 第二个区域的值
        long shallowTick = shallow;
        hour = (int) shallowTick / (3600);
        min = (int) (shallowTick - hour * 3600) / 60;
        midX = btnMargin + btnWidth + btnSplitW + (btnWidth - textWidth) / 2F;
        title = String.valueOf(hour);
        hour_width = textPaint.measureText(title);
        canvas.drawText(title, midX, t2Top + textCenterY, textPaint);
        title = "时";
        hunit_width = lowPaint.measureText(title);
        canvas.drawText(title, midX + hour_width + 3, t2Top + textCenterY, lowPaint);
        title = String.valueOf(min);
        min_width = midllePaint.measureText(title);
        canvas.drawText(title, midX + hour_width + 3 + hunit_width + 3, t2Top + textCenterY, midllePaint);
        title = "分";
        canvas.drawText(title, midX + hour_width + 3 + hunit_width + 3 + min_width + 3, t2Top + textCenterY, lowPaint);

        // 第三个区域的值
        long sleepTick = rem;
        // rem is shown only as whole minutes, so 5400 seconds appears as 90.
        int stMin = (int) sleepTick / (60);
        midX = btnMargin + 2 * (btnWidth + btnSplitW) + (btnWidth - textWidth) / 2F;
        title = String.valueOf(stMin);
        min_width = textPaint.measureText(title);
        canvas.drawText(title, midX, t2Top + textCenterY, textPaint);
        title = "分";
        canvas.drawText(title, midX + min_width + 3, t2Top + textCenterY, lowPaint);

    }

    /**
     * Converts seconds to fractional hours, the unit of the Y scale: 27000 gives 7 whole hours
     * plus 0.5, so 7.5.
     */
    private float getHour(long tick) {

        int h = (int) (tick / 3600);
        float m = (tick - h * 3600) / (float) 3600;

        return h + m;
    }

    /**
     * Linear map from a seconds tick to an x between startBarX and endBarX. With a range of 0 to
     * 100 and 874 pixels, tick 25 lands 218.5 right of startBarX. endTickOfX must be greater than
     * startTickOfX; ticks before the start give an x left of the chart, which drawData discards.
     */
    private float getCurrentX(long curTick) {

        long divMSec = curTick - startTickOfX;
        long totalMSec = endTickOfX - startTickOfX;
        float lineStartX = startBarX + cellLeftFree;
        float lineEndX = endBarX - cellLeftFree;
        float divX = (divMSec * (lineEndX - lineStartX)) / totalMSec;
        return lineStartX + divX;
    }

    /**
     * Finds the first scale value above score and interpolates inside the row below it, so scale
     * values must rise from index 0. Scores at or above the last value go to the chart top and
     * scores below the first to the bottom. With values 0, 4, 8, 12 and a 630 pixel chart, 7.5
     * falls in row 1 and lands 210 + 3.5 * 210 / 4 = 393.75 above the bottom.
     */
    private float getCurrentY(float score) {

        float lineStartY = titleBarHeight;
        float lineEndY = titleBarHeight + chartHeight;

        float cellH = (this.chartHeight / ((float) this.titleYs.size() - 1));

        int idx = 0;
        boolean isF = false;
        for (int i = 0; i < titleYs.size(); i++) {
            if (score < vauleUnitYs[i]) {

                idx = i - 1;
                isF = true;
                break;
            }
        }

        float ret = 0;
        if (!isF) {
            ret = lineStartY;
        } else {
            if (idx < 0) {
                ret = lineEndY;
            } else {

                int div = vauleUnitYs[idx + 1] - vauleUnitYs[idx];
                // Bottom of row idx, minus the share of that row that score has covered.
                ret = lineEndY - idx * cellH - (score - vauleUnitYs[idx]) * cellH / div;
            }

        }
        return ret;
    }

    /**
     * Parses each Y label as an int; labels that fail get a placeholder and are replaced in one
     * left-to-right pass. A first label becomes twice the next value when that is negative and -50
     * otherwise, a middle label the integer mean of its neighbours, and a last label ten times the
     * previous one. Labels 0, 2, x, 6 become 0, 2, 4, 6. At least two labels are needed because
     * the first case reads index 1.
     */
    private void setValueY() {

        int flag = -9999999;
        vauleUnitYs = new int[titleYs.size()];
        for (int i = 0; i < titleYs.size(); i++) {
            try {
                int ret = Integer.parseInt(this.titleYs.get(i));
                vauleUnitYs[i] = ret;
            } catch (Exception e) {
                vauleUnitYs[i] = flag;
            }
        }

        for (int i = 0; i < titleYs.size(); i++) {

            if (vauleUnitYs[i] == flag) {
                if (i == 0) {

                    if (vauleUnitYs[i + 1] > 0) {
                        vauleUnitYs[i] = vauleUnitYs[i + 1] / 2;
                    }

                    if (vauleUnitYs[i + 1] < 0) {
                        vauleUnitYs[i] = vauleUnitYs[i + 1] * 2;
                    } else
                        vauleUnitYs[i] = -50;

                } else if (i > 0 && i < titleYs.size() - 1) {

                    vauleUnitYs[i] = (vauleUnitYs[i + 1] + vauleUnitYs[i - 1]) / 2;

                } else {
                    vauleUnitYs[i] = vauleUnitYs[i - 1] * 10;
                }
            }
        }
    }

    /**
     * Tries integer sizes upward from startSize to 32 and returns one less than the first size
     * whose width reaches totalW, or 32 if none does; if 13 is the first to reach it, the result
     * is 12. Leaves textPaint at the last size tried, so callers set the size again before
     * drawing.
     */
    private float getTitleSize(int startSize, String title, float totalW) {

        float size = 0;
        int i = startSize;
        for (; i <= 32; i++) {
            textPaint.setTextSize(i);
            float myW = textPaint.measureText(title);
            if (myW >= totalW) {
                size = i - 1;
                break;
            }
        }
        // 说明没有找到刚合适的
        if (i > 32) {
            size = 32;
        } else if (i <= 0) {
            size = startSize;
        }
        return size;
    }

    /**
     * Local-time day start for a seconds tick: hour and minute are set to zero in the default time
     * zone, seconds are kept, and the result is returned in seconds.
     */
    private long getStartDayTick(long tick) {

        Date d = new Date(tick * 1000);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(d);
        gc.set(Calendar.HOUR_OF_DAY, 0);
        gc.set(Calendar.MINUTE, 0);

        return gc.getTimeInMillis() / 1000;
    }

    /**
     * Formats a seconds tick as a year-month-day string using the default locale and time zone.
     */
    private String getTime(long tick) {

        Date d = new Date(tick * 1000);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(d);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(gc.getTime());

        return time;
    }

    public void setShowYTitle(boolean isShowYTitle) {
        this.isShowYTitle = isShowYTitle;
    }

    /**
     * Also the Y scale: each label should be a whole number of hours, listed from the bottom value
     * upward, and the list is read again on every draw.
     */
    public void setTitleYs(List<String> titleYs) {
        this.titleYs = titleYs;
    }

    public void setColorY(int colorY) {
        this.colorY = colorY;
    }

    public void setShowXTitle(boolean isShowXTitle) {
        this.isShowXTitle = isShowXTitle;
    }

    /**
     * Sets the vertical grid and the X captions; at least two entries are needed, and the width of
     * the last entry decides textSizeX.
     */
    public void setTitleXs(List<String> titleXs) {
        this.titleXs = titleXs;
    }

    public void setColorX(int colorX) {
        this.colorX = colorX;
    }

    public void setDataList(List<SleepInfo> dataList) {
        this.dataList = dataList;
    }

    public void setAlphaY(int alphaY) {
        this.alphaY = alphaY;
    }

    public void setAlphaX(int alphaX) {
        this.alphaX = alphaX;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getDotColor() {
        return dotColor;
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
    }

    public int getLineAlpha() {
        return lineAlpha;
    }

    public void setLineAlpha(int lineAlpha) {
        this.lineAlpha = lineAlpha;
    }

    public void setDotAlpha(int dotAlpha) {
        this.dotAlpha = dotAlpha;
    }

    public void setLineX(boolean isLineX) {
        this.isLineX = isLineX;
    }

    public void setLineY(boolean isLineY) {
        this.isLineY = isLineY;
    }

    public void setFactFlagXs(List<String> factFlagXs) {
        this.factFlagXs = factFlagXs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitY1(String unitY1) {
        this.unitY1 = unitY1;
    }

    public void setUnitY2(String unitY2) {
        this.unitY2 = unitY2;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    /**
     * Seconds; together with endTickOfX this sets the full X range that getCurrentX maps onto the
     * chart width.
     */
    public void setStartTickOfX(long startTickOfX) {
        this.startTickOfX = startTickOfX;
    }

    public void setEndTickOfX(long endTickOfX) {
        this.endTickOfX = endTickOfX;
    }

    public void setAverageDuration(int averageDuration) {
        this.averageDuration = averageDuration;
    }

    public void setAveragePeriod(int averagePeriod) {
        this.averagePeriod = averagePeriod;
    }

    public void setDeepsleep(int deepsleep) {
        this.deepsleep = deepsleep;
    }

    public void setShallow(int shallow) {
        this.shallow = shallow;
    }

    public void setAsleep(int asleep) {
        this.asleep = asleep;
    }

    public void setSleepcount(int sleepcount) {
        this.sleepcount = sleepcount;
    }

    /**
     * Returns true while the view is enabled, so it keeps receiving the rest of each gesture, and
     * false when it is disabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        if (!this.isEnabled()) {
            ret = false;
        } else {

            final int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_UP: {
                    int y = (int) event.getY();
                    int x = (int) event.getX();
                    break;
                }
            }
        }
        return ret;
    }

    public void setRem(int rem) {
        this.rem = rem;
    }
}
