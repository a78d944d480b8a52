/*
 * Draws a sleep-stage summary card: a title band, a ring chart whose arcs show the shallow, deep,
 * Rem and awake shares, and a legend to its right with coloured swatches, names and percentages.
 * onLayout records the view size, and onDraw splits the height into title, chart and tail bands
 * before calling drawTitleBar, drawPieChart and drawRightBar in turn. All sizes are scaled from a
 * 1080-wide, 716-high design. The four stage Paint objects are shared between the ring arcs and
 * the legend swatches. The public setters only store values, which show up on the next draw.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PieChartView extends View {
    /**
     * Left inset of the title text in design pixels on the 1080-wide base, scaled by mWidth /
     * BASE_WIDTH.
     */
    private static final float TEXT_MARGIN_L = 58.0f;

    // 文字字体大小值、单位值、文字最大字号
    private static final float FONT_SIZE_UNIT = 32.0f;
    /**
     * Upper bound on the title font size, and the weight given to the title in the size ratio used
     * by drawTitleBar.
     */
    private static final float TEXT_FONT_H1 = 40.0f;
    /**
     * Upper bound on the legend percentage font, and also the title's top margin on the 220-high
     * design title band.
     */
    private static final float TEXT_MAXSIZE_R = 80.0f;

    /**
     * Left and right chart margins in design pixels on the 1080-wide base; the legend ends
     * CHART_MARGIN_R before the right edge.
     */
    private static final float CHART_MARGIN_L = 60.0f;
    private static final float CHART_MARGIN_R = 58.0f;

    /**
     * Title band and tail band heights on the 716-high design (baseHeight); the chart band takes
     * whatever height remains.
     */
    private static final float HEAD_HEIGHT = 220.0f;
    private static final float TAILBAR_HEIGHT = 90.0f;

    // 基准宽度值，实际像素按 mWidth / BASE_WIDTH 等比缩放
    private static final float BASE_WIDTH = 1080.0f;

    /**
     * Ring proportions: with W1 as the full chart diameter, the arcs span from a W3-scaled inner
     * diameter out to a W2-scaled outer diameter.
     */
    private static final float CIRCLE_BASE_W1 = 418.0f;
    private static final float CIRCLE_BASE_W2 = 382.0f;
    private static final float CIRCLE_BASE_W3 = 126.0f;

    // 实际工作区宽和高, 自定义 View 区域实际的像素尺寸
    private int mWidth;
    /**
     * Set in onLayout; onDraw draws nothing while mHeight is still 0.
     */
    private int mHeight;

    // 屏幕图表区高度的
    private float titleBarHeight;
    /**
     * Band heights recomputed on every onDraw from mHeight and read by the three draw helpers.
     */
    private float chartHeight;
    private float tailBarHeight;

    // 跟文字显示相关的画笔
    private Paint textPaint = new Paint();

    /**
     * Each of these paints is switched to STROKE for its arc and to FILL for its legend swatch, so
     * every use sets the style it needs first.
     */
    private Paint shallowPaint = new Paint(); // 浅睡画笔，圆弧
    private Paint depthPaint = new Paint();   // 深睡画笔，圆弧
    private Paint remPaint = new Paint();     // 快速眼动画笔，圆弧
    private Paint soberPaint = new Paint();   // 清醒画笔，圆弧

    // 标题和各阶段百分比
    private String title = null;

    /**
     * Stage shares in percent, so 25 means a quarter of the ring.
     */
    private float shallowRate;
    private float depthRate;
    private float remRate;
    private float soberRate;

    // 设定的基准色值
    private int circleBgColor = 0x00FFFFFF;
    /**
     * Alpha applied on top of circleBgColor, which gives a faint translucent disc behind the ring.
     */
    private int circleBgAlpha = 0x33;
    protected int depthColor = 0xFF3B3B8C;
    protected int shallowColor = 0xFF36A9F3;
    protected int soberColor = 0xFFFFD200;
    /**
     * The colour's own alpha is 0, so every text paint calls setAlpha afterwards to make the text
     * visible.
     */
    private int textColor = 0x00FFFFFF;
    private int remColor = 0xFFB3BFF8;

    // 图例名称：浅睡、深睡、Rem（null 时不画此行）、清醒
    protected String[] legendNames = { "浅度睡眠", "深度睡眠", "Rem睡眠", "清醒" };

    /**
     * Design height that HEAD_HEIGHT and TAILBAR_HEIGHT are proportioned against.
     */
    private float baseHeight = 716.0f;

    public PieChartView(Context context) {
        super(context);

        // Configures the shared paints before any draw.
        init();
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, so init runs once.
        this(context, attrs, 0);
    }

    /**
     * alpha_f is fully opaque; alpha_60 is about 60% and is used only for the "%" sign.
     */
    private int alpha_f = 0xFF;
    private int alpha_60 = 0x99;
    private void init() {
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setAlpha(alpha_f);

        // 设置浅睡画笔，圆弧
        shallowPaint.setAntiAlias(true);
        shallowPaint.setStyle(Style.STROKE);
        shallowPaint.setColor(shallowColor);
        shallowPaint.setAlpha(alpha_f);

        depthPaint.setAntiAlias(true);
        depthPaint.setStyle(Style.STROKE);
        depthPaint.setColor(depthColor);
        depthPaint.setAlpha(alpha_f);

        remPaint.setAntiAlias(true);
        remPaint.setStyle(Style.STROKE);
        remPaint.setColor(remColor);
        remPaint.setAlpha(alpha_f);

        // 设置清醒的画笔，圆弧
        soberPaint.setAntiAlias(true);
        soberPaint.setStyle(Style.STROKE);
        soberPaint.setColor(soberColor);
        soberPaint.setAlpha(alpha_f);
    }

    /**
     * Keeps the default View measurement, so the size comes from the layout params.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cached here because every draw helper scales from these values.
        mWidth = getWidth();
        mHeight = getHeight();

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mHeight > 0) {
            // Example: mHeight 716 gives a title band of 220, a tail band of 90 and a chart band
            // of 406; mHeight 358 halves each of them.
            titleBarHeight = HEAD_HEIGHT * mHeight / baseHeight;
            tailBarHeight = TAILBAR_HEIGHT * mHeight / baseHeight;
            chartHeight = mHeight - titleBarHeight - tailBarHeight;

            drawTitleBar(canvas);

            drawPieChart(canvas);

            drawRightBar(canvas);
        }
    }

    private void drawTitleBar(Canvas canvas) {
        // Example: titleBarHeight 220 gives 88 * 40 / 72 ≈ 48.9, which is capped to 40. The margin
        // is 80 * 220 / 220 = 80.
        float tmpTitleSize = titleBarHeight * 0.4f;
        float fontSize = (tmpTitleSize * TEXT_FONT_H1) / (TEXT_FONT_H1 + FONT_SIZE_UNIT);

        float tmpMargin = TEXT_MAXSIZE_R * titleBarHeight / HEAD_HEIGHT;
        if (fontSize > TEXT_FONT_H1) {
            fontSize = TEXT_FONT_H1;
        }

        float startTxtX = (TEXT_MARGIN_L * mWidth) / BASE_WIDTH;

        textPaint.setStyle(Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setAlpha(alpha_f);
        textPaint.setTextSize(fontSize);

        // 按字体度量让标题在文字区内垂直居中
        FontMetrics tmpMetrics = textPaint.getFontMetrics();
        // The baseline is placed so that the glyph box is centred on tmpMargin + fontSize / 2.
        float startTxtY = tmpMargin + fontSize / 2 - tmpMetrics.descent + (tmpMetrics.descent - tmpMetrics.ascent) / 2;

        // title stays null until the caller sets it, and no title is drawn before then.
        if (title != null) {
            canvas.drawText(title, startTxtX, startTxtY, textPaint);
        }
    }

    private void drawPieChart(Canvas canvas) {
        // 0、 计算图表区的开始坐标
        float startX = (CHART_MARGIN_L * mWidth) / BASE_WIDTH;

        // 1、几个直径
        float radius = chartHeight;
        float radius1 = chartHeight * CIRCLE_BASE_W2 / CIRCLE_BASE_W1;
        float radius2 = chartHeight * CIRCLE_BASE_W3 / CIRCLE_BASE_W1;

        // 2、计算几个入参角度，清醒取剩余角度
        float shallowAngle = (shallowRate * 360) / 100;
        float depthAngle = (depthRate * 360) / 100;
        float deltaAngleOfRem = (remRate * 360) / 100;
        float deltaAngleOfSober = 360 - shallowAngle - depthAngle - deltaAngleOfRem;

        // 3、圆心坐标中心
        float centerX = startX + radius / 2;
        float centerY = titleBarHeight + radius / 2;

        // 4、填充背景色
        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Style.FILL);
        bgPaint.setColor(circleBgColor);
        bgPaint.setAlpha(circleBgAlpha);

        canvas.drawCircle(centerX, centerY, radius / 2, bgPaint);

        // 5、浅睡圆弧
        shallowPaint.setAntiAlias(true);
        // The style is reset to STROKE because drawRightBar leaves this shared paint in FILL;
        // without the reset, later frames would paint solid wedges.
        shallowPaint.setStyle(Style.STROKE);
        shallowPaint.setColor(shallowColor);
        shallowPaint.setAlpha(alpha_f);

        // 圆弧外接框
        float tmpDelta = (radius1 - radius2) / 4;
        RectF shallowRectF = new RectF();
        shallowRectF.left = centerX - radius1 / 2 + tmpDelta;
        shallowRectF.right = centerX + radius1 / 2 - tmpDelta;
        shallowRectF.top = centerY - radius1 / 2 + tmpDelta;
        shallowRectF.bottom = centerY + radius1 / 2 - tmpDelta;

        shallowPaint.setStrokeWidth((radius1 - radius2) / 2);
        // 从正上方开始顺时针绘制
        canvas.drawArc(shallowRectF, 270, shallowAngle, false, shallowPaint);

        // 6、深睡圆弧
        depthPaint.setAntiAlias(true);
        depthPaint.setStyle(Style.STROKE);
        depthPaint.setColor(depthColor);
        depthPaint.setAlpha(alpha_f);
        depthPaint.setStrokeWidth((radius1 - radius2) / 2);

        float swtAngle;
        // The start is normalised to 270 + shallowAngle modulo 360. For example, shallow 30% is
        // 108°, so the deep arc starts at 18°.
        if (shallowAngle < 90) {
            swtAngle = 270 + shallowAngle;
        } else {
            swtAngle = shallowAngle - 90;
        }

        canvas.drawArc(shallowRectF, swtAngle, depthAngle, false, depthPaint);

        // 7、快速眼动圆弧
        remPaint.setAntiAlias(true);
        remPaint.setStyle(Style.STROKE);
        remPaint.setColor(remColor);
        remPaint.setAlpha(alpha_f);
        remPaint.setStrokeWidth((radius1 - radius2) / 2);
        // Each arc starts where the previous one ended, so the arcs are laid out clockwise in the
        // order shallow, deep, Rem, awake.
        swtAngle += depthAngle;
        canvas.drawArc(shallowRectF, swtAngle, deltaAngleOfRem, false, remPaint);

        // 8、计算清醒圆弧
        swtAngle += deltaAngleOfRem;

        // 9、清醒圆弧

        soberPaint.setAntiAlias(true);
        soberPaint.setStyle(Style.STROKE);
        soberPaint.setColor(soberColor);
        soberPaint.setAlpha(alpha_f);
        soberPaint.setStrokeWidth((radius1 - radius2) / 2);
        canvas.drawArc(shallowRectF, swtAngle, deltaAngleOfSober, false, soberPaint);
    }

    /**右边标识图例*/
    private void drawRightBar(Canvas canvas) {
        // 0 计算源信息
        float startX = (CHART_MARGIN_L * mWidth) / BASE_WIDTH;
        float radius = chartHeight;
        // The legend starts 98 design pixels to the right of the disc and ends CHART_MARGIN_R
        // before the right edge.
        float tmpGap = 98.0f * mWidth / BASE_WIDTH;
        float startTxtX = startX + radius + tmpGap;
        float endTxtX = mWidth - CHART_MARGIN_R * mWidth / BASE_WIDTH;

        // 四行图例平分图表高度
        float barHeight = radius / 4;

        float barWidth = endTxtX - startTxtX;

        // 1. 计算标识框的大小
        float capSize = 0.3f * barHeight;
        if (capSize > FONT_SIZE_UNIT) {
            capSize = FONT_SIZE_UNIT;
        }

        float sliderHeight = capSize;

        // 2. 计算字体大小
        float fontSize = 0.6f * barHeight;
        if (fontSize > TEXT_MAXSIZE_R) {
            fontSize = TEXT_MAXSIZE_R;
        }

        FontMetrics fontMetrics;

        float txtX;
        float txtY;
        String text;
        // capSpace is the gap between swatch and name. perSpace is a fixed unscaled gap between
        // the number and the "%".
        float capSpace = 20 * mWidth / BASE_WIDTH;
        float perSpace = 5.0f;
        // 3. 计算开始的坐标
        float startY = titleBarHeight + barHeight / 2 - capSize / 2;

        // 4 百分号画笔，计算百分号的宽度
        Paint tmpPaint = new Paint();
        tmpPaint.setAntiAlias(true);
        tmpPaint.setStyle(Style.FILL);
        tmpPaint.setColor(textColor);
        tmpPaint.setAlpha(alpha_60);
        tmpPaint.setTextSize(capSize);
        // The "%" width is measured once here; each number is then right-aligned so it ends
        // perSpace before the "%", which ends at endTxtX.
        float perWidth = tmpPaint.measureText("%");


        // 5 比率数值画笔
        Paint perPaint = new Paint();
        perPaint.setAntiAlias(true);
        perPaint.setStyle(Style.FILL);
        perPaint.setColor(textColor);
        perPaint.setAlpha(alpha_f);
        perPaint.setTextSize(fontSize);

        // 矩形框
        RectF tmpRectF = new RectF();
        tmpRectF.left = startTxtX;
        tmpRectF.right = startTxtX + capSize;
        tmpRectF.top = startY;
        tmpRectF.bottom = startY + sliderHeight;

        // 1、画浅睡色块
        shallowPaint.setStyle(Style.FILL);
        canvas.drawRect(tmpRectF, shallowPaint);

        // 2.绘制浅睡
        text = legendNames[0];
        textPaint.setAlpha(alpha_f);
        textPaint.setTextSize(capSize);

        fontMetrics = textPaint.getFontMetrics();
        txtX = startTxtX + capSize + capSpace;
        txtY = startY + capSize / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;
        canvas.drawText(text, txtX, txtY, textPaint);

        // tailY is the top of a fontSize-high box centred in the row, and the number baseline is
        // centred in that box.
        float tailY = titleBarHeight + barHeight / 2 - fontSize / 2;
        txtX = endTxtX - perWidth - perPaint.measureText(String.valueOf(shallowRate)) - perSpace;
        txtY = tailY + fontSize / 2 - perPaint.getFontMetrics().descent + (perPaint.getFontMetrics().descent - perPaint.getFontMetrics().ascent) / 2;

        // String.valueOf prints the float as is, for example 25.0 for 25f.
        canvas.drawText(String.valueOf(shallowRate), txtX, txtY, perPaint);
        canvas.drawText("%", endTxtX - perWidth, txtY, tmpPaint);

        // 3.绘制深睡
        startY += barHeight;
        tailY += barHeight;

        tmpRectF.left = startTxtX;
        tmpRectF.right = startTxtX + capSize;
        tmpRectF.top = startY;
        tmpRectF.bottom = startY + sliderHeight;

        // 画深睡色块
        depthPaint.setStyle(Style.FILL);
        canvas.drawRect(tmpRectF, depthPaint);

        text = legendNames[1];
        textPaint.setAlpha(alpha_f);
        textPaint.setTextSize(capSize);
        fontMetrics = textPaint.getFontMetrics();
        txtX = startTxtX + capSize + capSpace;
        txtY = startY + capSize / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;

        canvas.drawText(text, txtX, txtY, textPaint);

        txtX = endTxtX - perWidth - perPaint.measureText(String.valueOf(depthRate)) - perSpace;
        txtY = tailY + fontSize / 2 - perPaint.getFontMetrics().descent + (perPaint.getFontMetrics().descent - perPaint.getFontMetrics().ascent) / 2;

        canvas.drawText(String.valueOf(depthRate), txtX, txtY, perPaint);
        canvas.drawText("%", endTxtX - perWidth, txtY, tmpPaint);

        // 4. 绘制Rem
        if (legendNames[2] != null) {
        startY += barHeight;
        tailY += barHeight;

        tmpRectF.left = startTxtX;
        tmpRectF.right = startTxtX + capSize;
        tmpRectF.top = startY;
        tmpRectF.bottom = startY + sliderHeight;

        // 画色块
        remPaint.setStyle(Style.FILL);
        canvas.drawRect(tmpRectF, remPaint);

        text = legendNames[2];
        textPaint.setAlpha(alpha_f);
        textPaint.setTextSize(capSize);
        fontMetrics = textPaint.getFontMetrics();
        txtX = startTxtX + capSize + capSpace;
        txtY = startY + capSize / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;

        canvas.drawText(text, txtX, txtY, textPaint);

        txtX = endTxtX - perWidth - perPaint.measureText(String.valueOf(remRate)) - perSpace;
        txtY = tailY + fontSize / 2 - perPaint.getFontMetrics().descent + (perPaint.getFontMetrics().descent - perPaint.getFontMetrics().ascent) / 2;

        canvas.drawText(String.valueOf(remRate), txtX, txtY, perPaint);
        canvas.drawText("%", endTxtX - perWidth, txtY, tmpPaint);
        }

        // 5、Sober
        startY += barHeight;
        tailY += barHeight;

        tmpRectF.left = startTxtX;
        tmpRectF.right = startTxtX + capSize;
        tmpRectF.top = startY;
        tmpRectF.bottom = startY + sliderHeight;

        // 画色块
        soberPaint.setStyle(Style.FILL);
        canvas.drawRect(tmpRectF, soberPaint);

        text = legendNames[3];
        textPaint.setAlpha(alpha_f);
        textPaint.setTextSize(capSize);
        fontMetrics = textPaint.getFontMetrics();
        txtX = startTxtX + capSize + capSpace;
        txtY = startY + capSize / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;

        canvas.drawText(text, txtX, txtY, textPaint);

        // The same right-alignment as the other rows, using soberRate as given rather than the
        // remainder used for the arc.
        txtX = endTxtX - perWidth - perPaint.measureText(String.valueOf(soberRate)) - perSpace;
        txtY = tailY + fontSize / 2 - perPaint.getFontMetrics().descent + (perPaint.getFontMetrics().descent - perPaint.getFontMetrics().ascent) / 2;

        canvas.drawText(String.valueOf(soberRate), txtX, txtY, perPaint);
        canvas.drawText("%", endTxtX - perWidth, txtY, tmpPaint);
    }

    /**
     * Setters only store the value; the view shows it on its next draw.
     */
    public void setSoberRate(float rate) {
        soberRate = rate;
    }

    public void setShallowRate(float rate) {
        shallowRate = rate;
    }

    public void setDepthRate(float rate) {
        depthRate = rate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view lets touches pass through; an enabled one consumes every event.
        if (!this.isEnabled()) {
            return false;
        }

        int nAction = event.getActionMasked();
        switch (nAction) {
            case MotionEvent.ACTION_UP:
                float y = event.getY();
                float x = event.getX();

                break;
            default:
                break;
        }

        return true;
    }

    /**
     * The rate is stored as a float, so the value read here is the float widened to a double, and
     * setRemRate narrows its input to float.
     */
    public double getRemRate() {
        return remRate;
    }

    public void setRemRate(double rem_rate) {
        this.remRate = (float) rem_rate;
    }
}
