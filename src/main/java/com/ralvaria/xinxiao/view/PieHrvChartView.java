package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * HRV 饼图: the PieChartView ring with the three risk shares, green (setSoberRate, 低风险),
 * yellow (setShallowRate, 中风险) and red (setDepthRate, 高风险), and no REM row.
 */
public class PieHrvChartView extends PieChartView {

    public PieHrvChartView(Context context) {
        super(context);
        initHrv();
    }

    public PieHrvChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHrv();
    }

    public PieHrvChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHrv();
    }

    private void initHrv() {
        soberColor = 0xFF00DD78;
        shallowColor = 0xFFFFD200;
        depthColor = 0xFFE53935;
        legendNames = new String[] { "中风险", "高风险", null, "低风险" };
    }
}
