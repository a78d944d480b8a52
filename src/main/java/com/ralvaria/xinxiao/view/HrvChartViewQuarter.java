/*
 * Builds a vertical stack of heart-rate-variability trend charts and pie charts inside the
 * hrv_for_quarter layout. Callers first pass in the trend models, the alarm band JSON strings, the
 * pie slice lists, the start and end ticks, the summary text and the scroll listener through the
 * setters. loadChart2View then clears the container and adds one CustomChartView for each non-null
 * model, followed by one pie view for each slice list of three items. A shared value-line listener
 * keeps at most one chart's value line visible. Alarm strings are parsed into green, yellow and
 * red bands, with built-in defaults when a string is null or empty.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.AlarmInfo;
import com.ralvaria.xinxiao.comm.Alarms;
import com.ralvaria.xinxiao.comm.OnScrollListener;
import com.ralvaria.xinxiao.model.doctor.HevModelPieModel;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_HrvModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements OnClickListener so that views with the img_ ids handled in onClick can forward taps
 * to the ExplanationListener.
 */
public class HrvChartViewQuarter extends RelativeLayout
        implements View.OnClickListener {
    private static final String TAG = "HrvChartViewQuarter";

    protected Context mContext;

    /**
     * Each chart field stays null until loadChart2View builds that chart from a non-null model,
     * and it is reassigned on every rebuild. The value-line listener reaches the charts only
     * through these fields.
     */
    protected CustomChartView mChartHeartLoad;
    protected CustomChartView mChartLfHf;
    protected CustomChartView mChartSdnn;
    protected CustomChartView mChartHeartRate;
    protected CustomChartView mChartHeartAvg;
    protected CustomChartView mChartEndocrine;
    protected CustomChartView mChartVlf;

    /**
     * Text view for the txtReportCount id. It is looked up in initView and refilled with mDrs each
     * time loadChart2View runs.
     */
    private TextView view;
    /**
     * Holds every chart and pie view. loadChart2View empties it first, so the order of the add
     * calls there is the on-screen order.
     */
    protected LinearLayout mChartContainer;

    protected int mValueAvgBreath;//平均呼吸率
    protected long mValueLF;
    protected long mValueHF;
    protected int mValueHeartIndex;//心脏指数
    protected float mValueSdnn;
    protected float mValueDc;
    protected float mValueLFHF;

    protected float mEndocrine;//内分泌
    protected float mVlfValue;//体温

    /**
     * Both ticks are copied into every chart. The end tick is also multiplied by 1000 and read as
     * epoch milliseconds for the cutoff check, and a value of 0 hides the endocrine and VLF
     * charts.
     */
    protected long mStartTime;
    protected long mEndTime;
    protected String mDrs;

    /**
     * Band sets parsed by the setAlarms methods. getItemColor compares some of them by reference,
     * so the exact instances stored here matter. Each stays null until its setter runs, and a
     * chart built before then receives null bands.
     */
    protected Alarms mTpAlarms;
    protected Alarms mLfAlarms;
    protected Alarms mHfAlarms;
    protected Alarms mDsnnAlarms;
    protected Alarms mDCAlarms;
    protected Alarms mLFHFAlarms;
    /**
     * Pie slice lists. A pie is drawn only for a list of exactly three items that carries the
     * three colour labels the lookup methods search for.
     */
    private List<HevModelPieModel> HevModelPieModels_TP;
    private List<HevModelPieModel> HevModelPieModels_LFHF;
    private List<HevModelPieModel> HevModelPieModels_SDNN;
    private List<HevModelPieModel> HevModelPieModels_DC;

    /**
     * Trend models supplied by callers. loadChart2View stamps a ModelType on each one before
     * loading it, so the objects passed in are modified.
     */
    protected SingleRpt_HrvModel mHrvModelLF;
    protected SingleRpt_HrvModel mHrvModelLFHF;
    protected SingleRpt_HrvModel mHrvModelDc;
    protected SingleRpt_HrvModel mHrvModelSdnn;
    protected SingleRpt_HrvModel mHrvModelAVG;
    protected SingleRpt_HrvModel mHrvModelEndocrine;
    protected SingleRpt_HrvModel mHrvModelVlf;

    protected ExplanationListener mExplanationListener = null;
    protected HrvChartView.ExpandListener mExpandListener = null;

    private OnScrollListener mScrollListener;

    /**
     * When any chart reports that its value line is shown, every other built chart is told to
     * dismiss its own line. The null checks skip charts that were never built, and the reference
     * comparison spares the chart that raised the event.
     */
    private CustomChartView.OnValueLineShowListener mValueLineShowListener
            = new CustomChartView.OnValueLineShowListener() {

        @Override
        public void onValueShown(CustomChartView chartView) {
            if (null != mChartHeartLoad && mChartHeartLoad != chartView) {
                mChartHeartLoad.dismissValueLine();
            }
            if (null != mChartLfHf && mChartLfHf != chartView) {
                mChartLfHf.dismissValueLine();
            }

            if (null != mChartSdnn && mChartSdnn != chartView) {
                mChartSdnn.dismissValueLine();
            }


            if (null != mChartHeartRate && mChartHeartRate != chartView) {
                mChartHeartRate.dismissValueLine();
            }

            if (null != mChartHeartAvg && mChartHeartAvg != chartView) {
                mChartHeartAvg.dismissValueLine();
            }

            if (null != mChartEndocrine && mChartEndocrine != chartView) {
                mChartEndocrine.dismissValueLine();
            }

            if (null != mChartVlf && mChartVlf != chartView) {
                mChartVlf.dismissValueLine();
            }
        }

    };

    public HrvChartViewQuarter(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public HrvChartViewQuarter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public HrvChartViewQuarter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * Inflates the layout with this view as its root and caches the two views that loadChart2View
     * refills. All three constructors call it.
     */
    protected void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.hrv_for_quarter,
                this);
        view = (TextView) this.findViewById(R.id.txtReportCount);
        mChartContainer = (LinearLayout) this.findViewById(R.id.chart_container);
    }

    /**
     * Builds the whole display from the current state, so every setter it depends on (models,
     * alarms, ticks, text, scroll listener) must be called first. Calling it again discards the
     * old views and rebuilds them. Line charts come first in a fixed order, each only for a
     * non-null model, and the pie views follow.
     */
    public void loadChart2View() {
        view.setText(mDrs);
        mChartContainer.removeAllViews();

        // Each block creates a fresh chart, attaches the parent scroll listener, tags the model
        // type, and loads the model with its band set. It then sets the title and time range and
        // joins the shared value-line listener before adding the chart.
        if (null != mHrvModelLF) {
            mChartHeartLoad = new CustomChartView(mContext);
            mChartHeartLoad.setParentScrollListener(mScrollListener);
            mHrvModelLF.setModelType(SingleRpt_HrvModel.ModelType.HEARTLOAD);
            mChartHeartLoad.loadData(mHrvModelLF, mTpAlarms);
            mChartHeartLoad.setTitle("心脏总能量指数趋势图");
            mChartHeartLoad.setStartTime(mStartTime);
            mChartHeartLoad.setEndTime(mEndTime);
            mChartHeartLoad.setValueLineShowListener(mValueLineShowListener);
            mChartContainer.addView(mChartHeartLoad);
        }

        if (null != mHrvModelLFHF) {
            mChartLfHf = new CustomChartView(mContext);
            mChartLfHf.setParentScrollListener(mScrollListener);
            mHrvModelLFHF.setModelType(SingleRpt_HrvModel.ModelType.LFHF);
            mChartLfHf.loadData(mHrvModelLFHF, mLFHFAlarms);
            mChartLfHf.setTitle("自主神经功能指数趋势图");
            mChartLfHf.setStartTime(mStartTime);
            mChartLfHf.setEndTime(mEndTime);
            mChartLfHf.setValueLineShowListener(mValueLineShowListener);
            mChartContainer.addView(mChartLfHf);
        }

        if (null != mHrvModelSdnn) {
            mChartSdnn = new CustomChartView(mContext);
            mChartSdnn.setParentScrollListener(mScrollListener);
            mHrvModelSdnn.setModelType(SingleRpt_HrvModel.ModelType.SDNN);
            mChartSdnn.loadData(mHrvModelSdnn, mDsnnAlarms);
            mChartSdnn.setTitle("心脑血管事件风险指数趋势图");
            mChartSdnn.setStartTime(mStartTime);
            mChartSdnn.setEndTime(mEndTime);
            mChartSdnn.setValueLineShowListener(mValueLineShowListener);
            mChartContainer.addView(mChartSdnn);
        }

        if (null != mHrvModelDc) {
            mChartHeartRate = new CustomChartView(mContext);
            mChartHeartRate.setParentScrollListener(mScrollListener);
            mHrvModelDc.setModelType(SingleRpt_HrvModel.ModelType.HEARTRATE);
            mChartHeartRate.loadData(mHrvModelDc, mDCAlarms);
            mChartHeartRate.setTitle("心率减速力趋势图");
            mChartHeartRate.setStartTime(mStartTime);
            mChartHeartRate.setEndTime(mEndTime);
            mChartHeartRate.setValueLineShowListener(mValueLineShowListener);
            mChartContainer.addView(mChartHeartRate);
        }

        if (null != mHrvModelAVG) {
            mChartHeartAvg = new CustomChartView(mContext);
            mChartHeartAvg.setParentScrollListener(mScrollListener);
            mHrvModelAVG.setModelType(SingleRpt_HrvModel.ModelType.HEARTAVG);
            // The average chart has no band set, so null is passed as its alarms, as it is for the
            // endocrine and VLF charts below.
            mChartHeartAvg.loadData(mHrvModelAVG, null);
            mChartHeartAvg.setTitle("平均心率趋势图");
            mChartHeartAvg.setStartTime(mStartTime);
            mChartHeartAvg.setEndTime(mEndTime);
            mChartHeartAvg.setValueLineShowListener(mValueLineShowListener);
            mChartContainer.addView(mChartHeartAvg);
        }


        // 内分泌和体温趋势图只在2017/08/13及以后的报告中显示
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd" );
        // Starts true, so a parse failure still shows both charts. It becomes false when the end
        // tick is 0 or, read as seconds, falls before the cutoff date.
        boolean flag=  true;
        try {
            Date date = sdf.parse("2017/08/13");
            // The end tick is treated as seconds, so a tick of 1,500,000,000 becomes
            // 1,500,000,000,000 ms.
            Date curDate = new Date(mEndTime * 1000);
            if (curDate.before(date)||mEndTime==0){
                flag=false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (null != mHrvModelEndocrine&&flag) {
            mChartEndocrine = new CustomChartView(mContext);
            mChartEndocrine.setParentScrollListener(mScrollListener);
            mHrvModelEndocrine.setModelType(SingleRpt_HrvModel.ModelType.ULF);
            mChartEndocrine.loadData(mHrvModelEndocrine, null);
            mChartEndocrine.setTitle("内分泌指数趋势图");
            mChartEndocrine.setStartTime(mStartTime);
            mChartEndocrine.setEndTime(mEndTime);
            mChartEndocrine.setValueLineShowListener(mValueLineShowListener);
            mChartContainer.addView(mChartEndocrine);
        }

        if (null != mHrvModelVlf&&flag) {
            mChartVlf = new CustomChartView(mContext);
            mChartVlf.setParentScrollListener(mScrollListener);
            mHrvModelVlf.setModelType(SingleRpt_HrvModel.ModelType.VLF);
            mChartVlf.loadData(mHrvModelVlf, null);
            mChartVlf.setTitle("体温及血管收缩指数趋势图");
            mChartVlf.setStartTime(mStartTime);
            mChartVlf.setEndTime(mEndTime);
            mChartVlf.setValueLineShowListener(mValueLineShowListener);
            mChartContainer.addView(mChartVlf);
        }

        // Each pie block runs only for a list of three items. createPieView adds the pie to the
        // container before its rates are set, so the pies appear in block order below the line
        // charts. The green item feeds the sober rate, yellow the shallow rate and red the depth
        // rate.
        List<HevModelPieModel> models = getHevModelPieModels_TP();
        if (models != null && models.size() == 3) {
            PieHrvChartView pcv_view_piechart_hrv = createPieView();
            pcv_view_piechart_hrv.setSoberRate(getNoneItem(models).percent);
            pcv_view_piechart_hrv.setShallowRate(getAlarmItem(models).percent);
            pcv_view_piechart_hrv.setDepthRate(getErrorItem(models).percent);
            pcv_view_piechart_hrv.setTitle("心脏总能量饼图");
        }
        models = getHevModelPieModels_LFHF();
        if (models != null && models.size() == 3) {
            PieHrvChartView pcv_view_piechart_hrv = createPieView();
            pcv_view_piechart_hrv.setSoberRate(getNoneItem(models).percent);
            pcv_view_piechart_hrv.setShallowRate(getAlarmItem(models).percent);
            pcv_view_piechart_hrv.setDepthRate(getErrorItem(models).percent);
            pcv_view_piechart_hrv.setTitle("自主神经功能饼图");
        }

        models = getHevModelPieModels_SDNN();
        if (models != null && models.size() == 3) {
            PieHrvChartView pcv_view_piechart_hrv = createPieView();
            pcv_view_piechart_hrv.setSoberRate(getNoneItem(models).percent);
            pcv_view_piechart_hrv.setShallowRate(getAlarmItem(models).percent);
            pcv_view_piechart_hrv.setDepthRate(getErrorItem(models).percent);
            pcv_view_piechart_hrv.setTitle("心脑血管事件风险饼图");
        }

        models = getHevModelPieModels_DC();
        if (models != null && models.size() == 3) {
            PieHrvChartView pcv_view_piechart_hrv = createPieView();
            pcv_view_piechart_hrv.setSoberRate(getNoneItem(models).percent);
            pcv_view_piechart_hrv.setShallowRate(getAlarmItem(models).percent);
            pcv_view_piechart_hrv.setDepthRate(getErrorItem(models).percent);
            pcv_view_piechart_hrv.setTitle("心率减速力饼图");
        }
    }

    /**
     * Linear search for the item labelled with the green character; it returns null when nothing
     * matches. loadChart2View reads percent from the result directly, so each three-item list must
     * hold all three labels.
     */
    private HevModelPieModel getNoneItem(List<HevModelPieModel> models) {
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).name.equals("绿")) {
                return models.get(i);
            }
        }
        return null;
    }

    /**
     * Same search for the yellow-character label, used for the shallow rate.
     */
    private HevModelPieModel getAlarmItem(List<HevModelPieModel> models) {
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).name.equals("黄")) {
                return models.get(i);
            }
        }
        return null;
    }

    /**
     * Same search for the red-character label, used for the depth rate.
     */
    private HevModelPieModel getErrorItem(List<HevModelPieModel> models) {
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).name.equals("红")) {
                return models.get(i);
            }
        }
        return null;
    }

    /**
     * Inflates the pie item without a parent, so its layout params are set by hand: full width and
     * a fixed height of 600 pixels. Padding comes from dimension resources, with the left value
     * used on both sides. The wrapper is added to the container here, and the PieHrvChartView
     * inside it is returned for the caller to fill.
     */
    private PieHrvChartView createPieView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_doctor_piechart_hrv, null);
        int left = mContext.getResources().getDimensionPixelSize(R.dimen.chartview_padding_left);
        int top = mContext.getResources().getDimensionPixelSize(R.dimen.chartview_padding_top);
        int bottom = mContext.getResources().getDimensionPixelSize(R.dimen.chartview_padding_bottom);
        view.setPadding(left, top, left, bottom);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 600);
        view.setLayoutParams(params);
        mChartContainer.addView(view);
        return ((PieHrvChartView) view.findViewById(R.id.pcv_view_piechart_hrv));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and measures both axes as UNSPECIFIED with size 0. The
        // layout therefore takes its full content size, with every chart at its natural height.
        int widthMode = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMode = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMode, heightMode);
    }

    private ArrayList<Float> getArrayByAlarms(Alarms alarms) {
        // Returns four boundaries only when each colour has exactly one band and the bands meet
        // end to end (red max equals yellow min, yellow max equals green min); otherwise it
        // returns null. With the SDNN defaults, red 0-50, yellow 50-100 and green 100-180 give [0,
        // 50, 100, 180]. The equality checks are exact float comparisons.
        ArrayList<Float> floatAlarms = null;
        //如果具备alarms的标准形式，则可转换为浮点数组
        if (null != alarms
                && null != alarms.gree && 1 == alarms.gree.size()
                && null != alarms.yellow && 1 == alarms.yellow.size()
                && null != alarms.red && 1 == alarms.red.size()
                && null != alarms.red.get(0) && null != alarms.yellow.get(0) && null != alarms.gree.get(0)
                && alarms.red.get(0).max == alarms.yellow.get(0).min
                && alarms.yellow.get(0).max == alarms.gree.get(0).min) {
            floatAlarms = new ArrayList<Float>();

            floatAlarms.add(alarms.red.get(0).min);
            floatAlarms.add(alarms.yellow.get(0).min);
            floatAlarms.add(alarms.gree.get(0).min);

            floatAlarms.add(alarms.gree.get(0).max);
        }
        return floatAlarms;
    }

    @Override
    public void onClick(View view) {
        // Routes taps by view id to the matching ExplanationListener method, and ids not listed do
        // nothing. Seven of the interface's eleven methods are reached here. The listener is
        // optional, so each case checks it first.
        switch (view.getId()) {
            case R.id.img_heart_load:
                if (null != mExplanationListener) {
                    mExplanationListener.showCurNightExplanation();
                }
                break;

            case R.id.img_heart_rate:
                if (null != mExplanationListener) {
                    mExplanationListener.showNightLongExplanation();
                }
                break;

            case R.id.img_lf:
                if (null != mExplanationListener) {
                    mExplanationListener.showFastExplanation();
                }
                break;

            case R.id.img_hf:
                if (null != mExplanationListener) {
                    mExplanationListener.showSlowExplanation();
                }
                break;

            case R.id.img_sdnn:
                if (null != mExplanationListener) {
                    mExplanationListener.showDownExplanation();
                }
                break;

            case R.id.img_dc:
                if (null != mExplanationListener) {
                    mExplanationListener.showDayExplanation();
                }
                break;

            case R.id.img_lf_hf:
                if (null != mExplanationListener) {
                    mExplanationListener.showOverExplanation();
                }
                break;
        }
    }

    public void addExplanationListener(ExplanationListener listener) {
        // Replaces any previous listener; passing null turns the explanation callbacks off.
        this.mExplanationListener = listener;
    }

    public void setmSingleRpt_HrvModel(SingleRpt_HrvModel mSingleRpt_HrvModel) {
        this.mHrvModelLF = mSingleRpt_HrvModel;
    }

    public void setmSingleRpt_HrvModelLFHF(SingleRpt_HrvModel mSingleRpt_HrvModel) {
        this.mHrvModelLFHF = mSingleRpt_HrvModel;
    }

    public void setmSingleRpt_HrvModelDS(SingleRpt_HrvModel mSingleRpt_HrvModel) {
        this.mHrvModelDc = mSingleRpt_HrvModel;
    }

    public void setmSingleRpt_HrvModelAvg(SingleRpt_HrvModel mSingleRpt_HrvModel) {
        this.mHrvModelAVG = mSingleRpt_HrvModel;
    }

    public void setmSingleRpt_HrvModelSDNN(SingleRpt_HrvModel mSingleRpt_HrvModel) {
        this.mHrvModelSdnn = mSingleRpt_HrvModel;
    }

    public void setStartTick(long startTick) {
        // The tick is stored as given and is only read when loadChart2View runs.
        Log.d(TAG, "setStartTick:startTick=" + startTick);
        mStartTime = startTick;
    }

    public void setEndTick(long endTick) {
        mEndTime = endTick;
    }

    //获得某个值在告警曲线颜色
    private int getItemColor(float showValue, Alarms alarms) {
        // Colours a value against its bands, with each band's min inclusive and max exclusive:
        // white inside a green band, yellow inside a yellow band, red otherwise. For the SDNN and
        // DC sets, a value at or above a green band's max also counts as white. With the DC
        // defaults, 12 gives white (at or above 10), 3 gives yellow (2.5 to 4.5) and 1 gives red.
        // Null alarms give white.
        if (null == alarms) return Color.WHITE;

        if (null != alarms.gree) {
            for (AlarmInfo item : alarms.gree
                    ) {
                if (showValue >= item.min && showValue < item.max ) {
                    return Color.WHITE;
                }
                //添加心率减速力的判断逻辑
                else if(alarms==mDsnnAlarms||alarms==mDCAlarms){
                    if(showValue>=item.max){
                        return Color.WHITE;
                    }
                }
            }
        }

        // These are reference checks, so only the instances stored by setAlarmsLF and setAlarmsHF
        // turn every non-green value yellow, even if another set holds equal bands.
        if (alarms == mLfAlarms || alarms == mHfAlarms) {
            return yellowColor;
        }

        if (null != alarms.yellow) {
            for (AlarmInfo item : alarms.yellow
                    ) {
                if (showValue >= item.min && showValue < item.max) {
                    Log.d("TAG", "getItemColor:showValue=" + showValue + ",min=" + item.min + ",max=" + item.max);
                    return yellowColor;
                }
            }
        }

        // Reached for values below every band, values in a gap between bands, or high values in a
        // set without the SDNN/DC rule.
        return redColor;
    }

    /**
     * ARGB colour ints with full alpha. As instance fields they are initialised before any method
     * runs, so getItemColor can read them despite their position below it.
     */
    protected final int redColor = 0xfff26b7f;
    protected final int yellowColor = 0xfff6ff65;


    public void setDrs(String drs) {
        mDrs = drs;
    }

    private Alarms asyAlarms(String tpString) {
        // Parses a JSON object with red, gree and yellow arrays into a new Alarms. A missing key
        // or malformed item throws JSONException, which is printed and swallowed. The result then
        // keeps whatever arrays were filled before the failure, in the order red, gree, yellow; a
        // string lacking yellow, for example, yields red and green bands only.
        Alarms ams = new Alarms();
        JSONTokener jsonParser = new JSONTokener(tpString);
        JSONObject jsonObj;
        try {
            jsonObj = (JSONObject) jsonParser.nextValue();
            JSONArray array = jsonObj.getJSONArray("red");
            asyItem(array, ams.red);
            array = jsonObj.getJSONArray("gree");
            asyItem(array, ams.gree);
            array = jsonObj.getJSONArray("yellow");
            asyItem(array, ams.yellow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ams;
    }

    private void asyItem(JSONArray array, ArrayList<AlarmInfo> result) throws JSONException {
        // Appends one AlarmInfo per element, narrowing min and max from double to float. An item
        // lacking either key throws, and the items added before it stay in the list.
        for (int i = 0; i < array.length(); i++) {
            JSONObject trendObj = array.getJSONObject(i);
            AlarmInfo info = new AlarmInfo();
            info.min = ((float) trendObj.getDouble("min"));
            info.max = ((float) trendObj.getDouble("max"));
            result.add(info);
        }
    }

    //对总能量告警值设置
    public void setAlarmsTP(String TPStr) {
        // A null or empty string falls back to a default set. With it, 3000 lies in green (2000 to
        // 5000), 10000 in the upper yellow band (5000 to 18000) and 20000 in red.
        if (TPStr == null || TPStr.equals(""))
            TPStr = "{\"red\": [" +
                    "{\"min\":18000,\"max\":99999}" +
                    "],\"gree\":[" +
                    "{\"min\":2000,\"max\":5000}" +
                    "],\"yellow\":[" +
                    "{\"min\":0,\"max\":2000},{\"min\":5000,\"max\":18000}" +
                    "]}";
        mTpAlarms = asyAlarms(TPStr);

    }

    //自主神经指数
    public void setAlarmsLFHF(String TPStr) {
        // The default bands sit around the green range 1.5 to 2.0: yellow on each side out to 1.0
        // and 2.5, then red beyond. So 1.2 is yellow and 3.0 is red.
        if (TPStr == null || TPStr.equals(""))
            TPStr = "{\"red\": [" +
                    "{\"min\":0,\"max\":1.0},{\"min\":2.5,\"max\":999}" +
                    "],\"gree\":[" +
                    "{\"min\":1.5,\"max\":2.0}" +
                    "],\"yellow\":[" +
                    "{\"min\":1.0,\"max\":1.5},{\"min\":2.0,\"max\":2.5}" +
                    "]}";
        this.mLFHFAlarms = asyAlarms(TPStr);

    }

    public void setAlarmsDC(String TPStr) {
        // A null or empty string falls back to the DC bands Hrv4WeekView draws by default (0, 2.5, 4.5, 10).
        if (TPStr == null || TPStr.equals(""))
            TPStr = "{\"red\": [{\"min\":0,\"max\":2.5}],\"gree\":[{\"min\":4.5,\"max\":10}],\"yellow\":[{\"min\":2.5,\"max\":4.5}]}";
        // The result replaces the previous set. getItemColor's extra rule for high values keys on
        // this exact instance.
        mDCAlarms = asyAlarms(TPStr);
    }

    //对心脑血管风险设置
    public void setAlarmsSDNN(String TPStr) {
        // With the defaults, 120 is green, 70 is yellow and 30 is red. These three bands meet end
        // to end, so getArrayByAlarms accepts them.
        if (TPStr == null || TPStr.equals(""))
            TPStr = "{\"red\": [" +
                    "{\"min\":0,\"max\":50}" +
                    "],\"gree\":[" +
                    "{\"min\":100,\"max\":180}" +
                    "],\"yellow\":[" +
                    "{\"min\":50,\"max\":100}" +
                    "]}";
        mDsnnAlarms = asyAlarms(TPStr);
    }

    //对快速神经功能次数的设置
    public void setAlarmsLF(String TPStr) {
        // The default red and yellow bands run from -1 to -1 and so contain no value. Only the
        // green band of 600 to 1800 takes effect, and getItemColor treats anything outside it as
        // yellow for this set.
        if (TPStr == null || TPStr.equals(""))
            TPStr = "{\"red\": [" +
                    "{\"min\":-1,\"max\":-1}" +
                    "],\"gree\":[" +
                    "{\"min\":600,\"max\":1800}" +
                    "],\"yellow\":[" +
                    "{\"min\":-1,\"max\":-1}" +
                    "]}";
        mLfAlarms = asyAlarms(TPStr);
    }

    //对慢速神经功能次数的设置
    public void setAlarmsHF(String TPStr) {
        // Same layout as the LF default but with a narrower green band of 600 to 1200. A value of
        // 1500 is therefore outside green here but inside green for LF.
        if (TPStr == null || TPStr.equals(""))
            TPStr = "{\"red\": [" +
                    "{\"min\":-1,\"max\":-1}" +
                    "],\"gree\":[" +
                    "{\"min\":600,\"max\":1200}" +
                    "],\"yellow\":[" +
                    "{\"min\":-1,\"max\":-1}" +
                    "]}";
        mHfAlarms = asyAlarms(TPStr);
    }


    /**
     * Callbacks for showing explanations. An implementer must provide all eleven, although onClick
     * in this class calls only seven of them.
     */
    public interface ExplanationListener {
        public void showBaseExplanation();

        public void showAvgExplanation();

        public void showCurDayExplanation();

        public void showCurNightExplanation();

        public void showDayLongExplanation();

        public void showNightLongExplanation();

        public void showFastExplanation();

        public void showSlowExplanation();

        public void showDayExplanation();

        public void showDownExplanation();

        public void showOverExplanation();

    }

    /**
     * 添加视图拉伸监听器
     */
    public void addExpandListener(HrvChartView.ExpandListener listener) {
        this.mExpandListener = listener;
    }

    public void AddScrollListener(OnScrollListener onScrollListener) {
        // Must be set before loadChart2View, because each chart receives the listener when it is
        // created. Changing it later leaves existing charts holding the old one.
        mScrollListener = onScrollListener;
    }

    /**
     * Returns the stored list itself. loadChart2View reads the pie lists through these getters, so
     * a subclass overriding one changes which pie is drawn.
     */
    public List<HevModelPieModel> getHevModelPieModels_TP() {
        return HevModelPieModels_TP;
    }

    public void setHevModelPieModels_TP(List<HevModelPieModel> hevModelPieModels_TP) {
        HevModelPieModels_TP = hevModelPieModels_TP;
    }

    public List<HevModelPieModel> getHevModelPieModels_LFHF() {
        return HevModelPieModels_LFHF;
    }

    public void setHevModelPieModels_LFHF(List<HevModelPieModel> hevModelPieModels_LFHF) {
        HevModelPieModels_LFHF = hevModelPieModels_LFHF;
    }

    public List<HevModelPieModel> getHevModelPieModels_SDNN() {
        return HevModelPieModels_SDNN;
    }

    public void setHevModelPieModels_SDNN(List<HevModelPieModel> hevModelPieModels_SDNN) {
        HevModelPieModels_SDNN = hevModelPieModels_SDNN;
    }

    public List<HevModelPieModel> getHevModelPieModels_DC() {
        return HevModelPieModels_DC;
    }

    public void setHevModelPieModels_DC(List<HevModelPieModel> hevModelPieModels_DC) {
        HevModelPieModels_DC = hevModelPieModels_DC;
    }

    public SingleRpt_HrvModel getHrvModelEndocrine() {
        return mHrvModelEndocrine;
    }

    public void setHrvModelEndocrine(SingleRpt_HrvModel mSingleRpt_HrvModel) {
    }

    public SingleRpt_HrvModel getHrvModelTemp() {
        // The temperature model is the one stored in the VLF field and drawn as the VLF chart when
        // the cutoff check passes.
        return mHrvModelVlf;
    }

    public void setHrvModelTemp(SingleRpt_HrvModel hrvModelTemp) {
        // Feeds the VLF chart on the next loadChart2View call; null leaves that chart out.
        this.mHrvModelVlf = hrvModelTemp;
    }

    public float getmEndocrine() {
        return mEndocrine;
    }

    public void setmEndocrine(float mEndocrine) {
        this.mEndocrine = mEndocrine;
    }

    public float getmVlfValue() {
        return mVlfValue;
    }

    public void setmVlfValue(float mVlfValue) {
        this.mVlfValue = mVlfValue;
    }

}
