/*
 * Builds a weekly heart-rate-variability panel: it inflates a fixed layout, fills its value text
 * views with colour-coded numbers, and stacks trend and column charts into one container. Callers
 * hand it chart models, alarm band JSON, a time range and single values through setters, then call
 * loadChart2View to rebuild the charts from whatever is held at that moment. Alarm bands parsed by
 * asyAlarms feed three consumers: the charts, getItemColor for text colour, and getItemGrade for
 * the risk label. Because colour and grade are worked out when a value setter runs, the matching
 * setAlarms call must come first, or a null band set yields white text and an empty label. Tapping
 * an info icon either goes to the ExplanationListener or opens an explanation dialog directly.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.AlarmInfo;
import com.ralvaria.xinxiao.comm.Alarms;
import com.ralvaria.xinxiao.comm.OnScrollListener;
import com.ralvaria.xinxiao.dialog.DialogExplanation;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_HrvModel;
import com.ralvaria.xinxiao.util.LocalShareInfo;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Hrv4WeekView extends RelativeLayout implements View.OnClickListener {

	private static final String TAG = "Hrv4WeekView";
	protected CustomChartView mChartHeartLoad;
	protected CustomChartView mChartLfHf;
	protected CustomChartView mChartSdnn;
	protected CustomChartView mChartHeartRate;
	protected CustomChartView mChartHeartAvg;
	protected ImageView mHeartLoadImg;
	protected ImageView mHeartRateImg;
	
	protected TextView mHeartLoadText;
	protected TextView mHeartRateText;
	protected LinearLayout mChartContainer;
	protected View mLfImg;
	protected View mHfImg;
	protected View mLfHfImg;
	protected View mSdnnImg;
	protected View mDcImg;
	protected View mUlfImg;
	protected View mVlfImg;
	protected TextView mLfText;
	protected TextView mHfText;
	protected TextView mLfHfText;
	protected TextView mSdnnText;
	protected TextView mDcText;
	
	protected View mUlfLayout;//nfm-twxg-layout
	protected View mVlfLayout;//twxg-layout
	protected TextView mUlfText;//nfm-data
	protected TextView mVlfText;//twxg-data
	
	/**
	 * Time bounds applied to every trend chart created in loadChart2View; changing them later does
	 * not touch charts that already exist.
	 */
	protected long mEndTime;
	protected long mStartTime;
	protected int mValueHeartIndex;
	protected int mValueAvgBreath;
	protected ExplanationListener mExplanationListener = null;
	protected HrvChartView.ExpandListener mExpandListener = null;
	protected long mValueLF;
	protected long mValueHF;
	protected float mValueLFHF;
	protected float mValueSdnn;
	protected float mValueDc;
	/**
	 * Each non-null model is given a ModelType and charted by loadChart2View; the type is set on
	 * the caller's object, not on a copy.
	 */
	protected SingleRpt_HrvModel mHrvModelLF;
	protected SingleRpt_HrvModel mHrvModelLFHF;
	protected SingleRpt_HrvModel mHrvModelDc;
	protected SingleRpt_HrvModel mHrvModelSdnn;
	protected SingleRpt_HrvModel mHrvModelAVG;
	protected SingleRpt_HrvModel mHrvModelEndocrine;//nfm-model
	protected SingleRpt_HrvModel mHrvModelVlf;
	protected CustomChartView mChartEndocrine;
	protected CustomChartView mChartVlf;
	
	protected String mDrs;
	/**
	 * Band sets parsed from JSON by asyAlarms; null until the matching setAlarms call, and
	 * compared by identity in getItemColor to pick per-metric colour rules.
	 */
	protected Alarms mTpAlarms;
	protected Alarms mLFHFAlarms;
	protected Alarms mDCAlarms;
	protected Alarms mDsnnAlarms;
	protected Alarms mLfAlarms;
	protected Alarms mHfAlarms;
	private OnScrollListener mScrollListener;
	protected float mEndocrine;//nfm-value
	protected float mVlfValue;//twxg-value
	/**
	 * Text colours chosen by getItemColor for values in the yellow band or outside every band.
	 */
	final protected int redColor = 0xfff26b7f;
	final protected int yellowColor = 0xfff6ff65;
	protected Context mContext;

	public Hrv4WeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public Hrv4WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public Hrv4WeekView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	protected void initView() {
		// Inflating with this as root attaches the layout's children directly, so every
		// findViewById below searches the freshly inflated tree.
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.hrv_for_week, this);
		mHeartLoadImg = (ImageView) this.findViewById(R.id.img_heart_load);
		mHeartRateImg = (ImageView) this.findViewById(R.id.img_heart_rate);
		mHeartLoadText = (TextView) this.findViewById(R.id.text_heart_load);
		mHeartRateText = (TextView) this.findViewById(R.id.text_heart_rate);
		// The two top icons and the seven per-metric icons below all route to onClick, which tells
		// them apart by view id.
		mHeartLoadImg.setOnClickListener(this);
		mHeartRateImg.setOnClickListener(this);
		mChartContainer = (LinearLayout) this
				.findViewById(R.id.chart_container);

		mLfImg = this.findViewById(R.id.img_lf);
		mHfImg = this.findViewById(R.id.img_hf);
		mLfHfImg = this.findViewById(R.id.img_lf_hf);
		mSdnnImg = this.findViewById(R.id.img_sdnn);
		mDcImg = this.findViewById(R.id.img_dc);
		mUlfImg = this.findViewById(R.id.img_nfm);
		mVlfImg = this.findViewById(R.id.img_twxg);
		
		mLfText = (TextView) this.findViewById(R.id.text_lf);
		mHfText = (TextView) this.findViewById(R.id.text_hf);
		mLfHfText = (TextView) this.findViewById(R.id.text_lf_hf);
		mSdnnText = (TextView) this.findViewById(R.id.text_sdnn);
		mDcText = (TextView) this.findViewById(R.id.text_dc);
		mUlfText = (TextView) this.findViewById(R.id.text_nfm);
		mVlfText = (TextView) this.findViewById(R.id.text_twxg);
		
		mUlfLayout = this.findViewById(R.id.nfm_twxg_layout);
		mVlfLayout = this.findViewById(R.id.twxg_layout);
		
		mLfImg.setOnClickListener(this);
		mHfImg.setOnClickListener(this);
		mLfHfImg.setOnClickListener(this);
		mSdnnImg.setOnClickListener(this);
		mDcImg.setOnClickListener(this);
		mUlfImg.setOnClickListener(this);
		mVlfImg.setOnClickListener(this);

	}

	/**
	 * Rebuilds every chart from scratch: the container is emptied, then one trend chart is added
	 * per non-null model in a fixed order (heart load, LF/HF, SDNN, DC, average, nfm, twxg),
	 * followed by column charts for DC and SDNN. Models, alarms, time range and the scroll
	 * listener must all be set before calling, since each chart reads them only here.
	 */
	public void loadChart2View() {
		mChartContainer.removeAllViews();

		
		if (mHrvModelLF != null) {
			mChartHeartLoad = new CustomChartView(mContext);
			mChartHeartLoad.setParentScrollListener(mScrollListener);
			mHrvModelLF.setModelType(SingleRpt_HrvModel.ModelType.HEARTLOAD);
			mChartHeartLoad.loadData(mHrvModelLF, mTpAlarms);
			mChartHeartLoad.setTitle("\u5fc3\u810f\u603b\u80fd\u91cf\u6307\u6570\u8d8b\u52bf\u56fe");
			mChartHeartLoad.setStartTime(mStartTime);
			mChartHeartLoad.setEndTime(mEndTime);
			// All trend charts share one listener so that showing a value line on one dismisses it
			// on the others.
			mChartHeartLoad.setValueLineShowListener(mValueLineShowListener);
			mChartContainer.addView(mChartHeartLoad);
		}
		if (mHrvModelLFHF != null) {
			mChartLfHf = new CustomChartView(mContext);
			mChartLfHf.setParentScrollListener(mScrollListener);
			mHrvModelLFHF.setModelType(SingleRpt_HrvModel.ModelType.LFHF);
			mChartLfHf.loadData(mHrvModelLFHF, mLFHFAlarms);
			mChartLfHf.setTitle("\u81ea\u4e3b\u795e\u7ecf\u529f\u80fd\u6307\u6570\u8d8b\u52bf\u56fe");
			mChartLfHf.setStartTime(mStartTime);
			mChartLfHf.setEndTime(mEndTime);
			mChartLfHf.setValueLineShowListener(mValueLineShowListener);
			mChartContainer.addView(mChartLfHf);
		}
		if (mHrvModelSdnn != null) {
			
			mChartSdnn = new CustomChartView(mContext);
			mChartSdnn.setParentScrollListener(mScrollListener);
			mHrvModelSdnn.setModelType(SingleRpt_HrvModel.ModelType.SDNN);
			mChartSdnn.loadData(mHrvModelSdnn, mDsnnAlarms);
			mChartSdnn.setTitle("\u5fc3\u8111\u8840\u7ba1\u4e8b\u4ef6\u98ce\u9669\u6307\u6570\u8d8b\u52bf\u56fe");
			mChartSdnn.setStartTime(mStartTime);
			mChartSdnn.setEndTime(mEndTime);
			mChartSdnn.setValueLineShowListener(mValueLineShowListener);
			mChartContainer.addView(mChartSdnn);
		}
		
		if (mHrvModelDc != null) {
			mChartHeartRate = new CustomChartView(mContext);
			mChartHeartRate.setParentScrollListener(mScrollListener);
			mHrvModelDc.setModelType(SingleRpt_HrvModel.ModelType.HEARTRATE);
			mChartHeartRate.loadData(mHrvModelDc, mDCAlarms);
			mChartHeartRate.setTitle("\u5fc3\u7387\u51cf\u901f\u529b\u8d8b\u52bf\u56fe");
			mChartHeartRate.setStartTime(mStartTime);
			mChartHeartRate.setEndTime(mEndTime);
			mChartHeartRate.setValueLineShowListener(mValueLineShowListener);
			mChartContainer.addView(mChartHeartRate);
		}

		if (mHrvModelAVG != null) {
			mChartHeartAvg = new CustomChartView(mContext);
			mChartHeartAvg.setParentScrollListener(mScrollListener);
			mHrvModelAVG.setModelType(SingleRpt_HrvModel.ModelType.HEARTAVG);
			// The average and the two later trend charts get no alarm bands, so they are drawn
			// without band data.
			mChartHeartAvg.loadData(mHrvModelAVG, null);
			mChartHeartAvg.setTitle("\u5e73\u5747\u5fc3\u7387\u8d8b\u52bf\u56fe");
			mChartHeartAvg.setStartTime(mStartTime);
			mChartHeartAvg.setEndTime(mEndTime);
			mChartHeartAvg.setValueLineShowListener(mValueLineShowListener);
			mChartContainer.addView(mChartHeartAvg);
		}
		
		boolean showUlfVlf = true;
		// nfm-model
		if (mHrvModelEndocrine != null && showUlfVlf) {
			mChartEndocrine = new CustomChartView(mContext);
			mChartEndocrine.setParentScrollListener(mScrollListener);
			mHrvModelEndocrine.setModelType(SingleRpt_HrvModel.ModelType.ULF);
			mChartEndocrine.loadData(mHrvModelEndocrine, null);
			mChartEndocrine.setTitle("\u5185\u5206\u6ccc\u6307\u6570\u8d8b\u52bf\u56fe");
			mChartEndocrine.setStartTime(mStartTime);
			mChartEndocrine.setEndTime(mEndTime);
			mChartEndocrine.setValueLineShowListener(mValueLineShowListener);
			mChartContainer.addView(mChartEndocrine);
		}

		// twxg-model
		if (mHrvModelVlf != null && showUlfVlf) {
			mChartVlf = new CustomChartView(mContext);
			mChartVlf.setParentScrollListener(mScrollListener);
			mHrvModelVlf.setModelType(SingleRpt_HrvModel.ModelType.VLF);
			mChartVlf.loadData(mHrvModelVlf, null);
			mChartVlf.setTitle("\u4f53\u6e29\u53ca\u8840\u7ba1\u6536\u7f29\u6307\u6570\u8d8b\u52bf\u56fe");
			mChartVlf.setStartTime(mStartTime);
			mChartVlf.setEndTime(mEndTime);
			mChartVlf.setValueLineShowListener(mValueLineShowListener);
			mChartContainer.addView(mChartVlf);
		}
		
		
		if (mHrvModelDc != null) {
			CustomColumnChart ccChart = new CustomColumnChart(mContext);
			mHrvModelDc.setModelType(SingleRpt_HrvModel.ModelType.HEARTRATE);
			// Band edges come from the DC alarms only when they form exactly one contiguous red,
			// yellow and green range; otherwise the fixed four edges below are used, which equal
			// the edges derived from the setAlarmsDC default.
			ArrayList<Float> tps = getArrayByAlarms(mDCAlarms);
			if (tps == null || tps.size() != 4) {
				if (tps == null) {
					tps = new ArrayList<Float>();
				} else {
					tps.clear();
				}
				tps.add(0f);
				tps.add(2.5f);
				tps.add(4.5f);
				tps.add(10f);
			}

			// Clamped to 0..10 so the column never passes the top edge; a DC of 12 is drawn as 10,
			// and a negative one as 0.
			float showValue = mValueDc;
			if (showValue <= 0) {
				showValue = 0;
			}
			if (showValue > 10) {
				showValue = 10f;
			}
			ccChart.drawChart(mHrvModelDc, tps, "\u5fc3\u7387\u51cf\u901f\u529b",
					10 * 100, showValue, mDCAlarms);
			mChartContainer.addView(ccChart);
		}

		if (mHrvModelSdnn != null) {
			CustomColumnChart ccChart = new CustomColumnChart(mContext);
			mHrvModelSdnn.setModelType(SingleRpt_HrvModel.ModelType.SDNN);

			ArrayList<Float> tps = getArrayByAlarms(mDsnnAlarms);
			if (tps == null || tps.size() != 4) {
				if (tps == null) {
					tps = new ArrayList<Float>();
				} else {
					tps.clear();
				}
				tps.add(0f);
				tps.add(50f);
				tps.add(100f);
				tps.add(180f);
			}
			// Same clamping as the DC column, against the SDNN top edge of 180: 200 is drawn as
			// 180.
			float showValue = mValueSdnn;
			if (showValue <= 0) {
				showValue = 0;
			}
			if (showValue > 180) {
				showValue = 180f;
			}
			ccChart.drawChart(mHrvModelSdnn, tps, "\u5fc3\u8111\u8840\u7ba1\u4e8b\u4ef6\u98ce\u9669\u6307\u6570", 18 * 100,
					showValue, mDsnnAlarms);
			mChartContainer.addView(ccChart);
		}

			
			// The nfm/twxg row is hidden only when both values are zero and both models are null;
			// any single value or model keeps it visible.
			if(mEndocrine==0&&mVlfValue==0 && mHrvModelEndocrine==null && mHrvModelVlf==null){
				mUlfLayout.setVisibility(View.GONE);
			}else{
				mUlfLayout.setVisibility(View.VISIBLE);
			}
			
			if(showUlfVlf==false){
				mUlfLayout.setVisibility(View.GONE);
			}
			
			//mVlfLayout
			if(mVlfValue==0 && mHrvModelVlf==null){
				mVlfLayout.setVisibility(View.INVISIBLE);
			}else{
				mVlfLayout.setVisibility(View.VISIBLE);
			}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both parent specs are replaced with UNSPECIFIED, so the layout always measures to its
		// full content size and ignores size limits from its parent.
		int _widthMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int _heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		super.onMeasure(_widthMeasureSpec, _heightMeasureSpec);
	}

	/**
	 * Returns the four edges red.min, yellow.min, green.min, green.max only when each band has
	 * exactly one entry and the edges meet exactly (red.max equals yellow.min, yellow.max equals
	 * green.min); any other shape, including null alarms, returns null. The default DC bands give
	 * 0, 2.5, 4.5, 10; the edges are compared with exact float equality.
	 */
	private ArrayList<Float> getArrayByAlarms(Alarms tp) {
		ArrayList<Float> floatAlarms = null;
		if (tp != null && tp.gree != null && tp.gree.size() == 1
				&& tp.yellow != null && tp.yellow.size() == 1 && tp.red != null
				&& tp.red.size() == 1 && tp.red.get(0) != null
				&& tp.yellow.get(0) != null && tp.gree.get(0) != null) {
			if (tp.red.get(0).max == tp.yellow.get(0).min
					&& tp.yellow.get(0).max == tp.gree.get(0).min) {
				floatAlarms = new ArrayList<Float>();
				floatAlarms.add(tp.red.get(0).min);
				floatAlarms.add(tp.yellow.get(0).min);
				floatAlarms.add(tp.gree.get(0).min);
				floatAlarms.add(tp.gree.get(0).max);
			}
		}
		return floatAlarms;
	}

	@Override
	public void onClick(View v) {
		// Seven icons go to the ExplanationListener and are skipped silently when none is set; the
		// nfm and twxg icons need no listener and open a dialog here.
		switch (v.getId()) {
		case R.id.img_heart_load:
			if (mExplanationListener != null)
				mExplanationListener.showCurNightExplanation();
			break;
		case R.id.img_heart_rate:
			if (mExplanationListener != null)
				mExplanationListener.showNightLongExplanation();
			break;
		case R.id.img_lf:// 快 for week
			if (mExplanationListener != null)
				mExplanationListener.showFastExplanation();
			break;
		case R.id.img_hf:// 慢 for week
			if (mExplanationListener != null)
				mExplanationListener.showSlowExplanation();
			break;
		case R.id.img_sdnn:// 降 for week
			if (mExplanationListener != null)
				mExplanationListener.showDownExplanation();
			break;
		case R.id.img_dc:// 日 for week
			if (mExplanationListener != null)
				mExplanationListener.showDayExplanation();
			break;
		case R.id.img_nfm:// 内分泌for week
		{
			// Hint text is looked up by a fixed key from local shared info; the dialog closes on
			// an outside touch or through its close callback.
			String msg = LocalShareInfo.getHintInfo(mContext, "hrvendocrine");
			final String title = "\u5185\u5206\u6ccc\u6307\u6570";
			final DialogExplanation dialog = new DialogExplanation(mContext, title, msg);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {
				@Override
				public void doClose() {
					dialog.cancel();
				}
			});
		}
			break;
		case R.id.img_lf_hf:// 过 for week
			if (mExplanationListener != null)
				mExplanationListener.showOverExplanation();
			break;
		case R.id.img_twxg:// 体温for week
		{
			String msg = LocalShareInfo.getHintInfo(mContext, "hrvtemperature");
			final String title = "\u4f53\u6e29\u53ca\u8840\u7ba1\u8212\u7f29\u6307\u6570";
			final DialogExplanation dialog = new DialogExplanation(mContext, title, msg);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {
				@Override
				public void doClose() {
					dialog.cancel();
				}
			});
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Callback set for the info icons; onClick calls only some of these methods, and the rest are
	 * never reached from this view.
	 */
	public interface ExplanationListener {
		public void showAvgExplanation();

		public void showBaseExplanation();

		public void showSlowExplanation();

		public void showFastExplanation();

		public void showDownExplanation();

		public void showDayExplanation();

		public void showCurNightExplanation();

		public void showCurDayExplanation();

		public void showNightLongExplanation();

		public void showDayLongExplanation();

		public void showOverExplanation();
	}

	public void addExplanationListener(ExplanationListener listener) {
		this.mExplanationListener = listener;
	}

	/**
	 * Sets the model behind the heart-load trend chart.
	 */
	public void setmSingleRpt_HrvModel(SingleRpt_HrvModel mSingleRpt_HrvModel) {
		this.mHrvModelLF = mSingleRpt_HrvModel;
	}

	public void setmSingleRpt_HrvModelLFHF(
			SingleRpt_HrvModel mSingleRpt_HrvModelLFHF) {
		this.mHrvModelLFHF = mSingleRpt_HrvModelLFHF;
	}

	/**
	 * One model drives two charts: the DC trend chart (typed HEARTRATE) and the DC column chart.
	 */
	public void setmSingleRpt_HrvModelDS(SingleRpt_HrvModel mSingleRpt_HrvModelDs) {
		this.mHrvModelDc = mSingleRpt_HrvModelDs;
	}

	public void setmSingleRpt_HrvModelAvg(SingleRpt_HrvModel mSingleRpt_HrvModelAvg) {
		this.mHrvModelAVG = mSingleRpt_HrvModelAvg;
	}

	public void setmSingleRpt_HrvModelSDNN(
			SingleRpt_HrvModel mSingleRpt_HrvModelSDNN) {
		this.mHrvModelSdnn = mSingleRpt_HrvModelSDNN;
	}

	public void setStartTick(long startTick) {
		Log.d(TAG, "setStartTick:startTick="+startTick);
		this.mStartTime = startTick;
	}

	public void setEndTick(long endTick) {
		this.mEndTime = endTick;
	}
	
	/**
	 * Colour comes from the LF/HF bands held at call time; with the defaults 1.2 misses green
	 * 1.5–2.0 but falls in yellow 1.0–1.5, so it shows yellow.
	 */
	public void setLF_HF(float lf_HF){
		mValueLFHF = lf_HF;
		int color = getItemColor(mValueLFHF,mLFHFAlarms);
		mLfHfText.setTextColor(color);
		mLfHfText.setText(String.valueOf(mValueLFHF));
	}
	
	/**
	 * Any HF value outside a green band shows yellow, because getItemColor gives the HF and LF
	 * band sets a yellow fallback before the red check.
	 */
	public void setHF(long hf){
		mValueHF = hf;
		int color = getItemColor(mValueHF,mHfAlarms);
		mHfText.setTextColor(color);
		mHfText.setText(String.valueOf(mValueHF));
	}
	
	public void setLF(long lf){
		mValueLF = lf;
		int color = getItemColor(mValueLF,mLfAlarms);
		mLfText.setTextColor(color);
		mLfText.setText(String.valueOf(mValueLF));
	}

	/**
	 * With the default TP bands 3000 shows white (green 2000–5000), 10000 yellow (5000–18000) and
	 * 20000 red.
	 */
	public void setHeartIndex(int index) {
		mValueHeartIndex = index;
		int color = getItemColor(mValueHeartIndex,mTpAlarms);
		mHeartLoadText.setTextColor(color);
		mHeartLoadText.setText(String.valueOf(mValueHeartIndex));
	}

	/**
	 * Only shows the number; this value gets no colour or grade.
	 */
	public void setAvgheart(int index) {
		mValueAvgBreath = index;
		mHeartRateText.setText(String.valueOf(mValueAvgBreath));
	}
	
	/**
	 * Clamps to 0..10 and rounds to one decimal before grading, so the text shows the same number
	 * the column chart uses. new BigDecimal(float) keeps the float's exact binary value, so
	 * HALF_DOWN only rounds down on exact binary ties: 0.25 becomes 0.2. With default bands, 3.0
	 * reads as the yellow label with "(3.0)".
	 */
	public void setDsValue(float dsValue){
		mValueDc = dsValue;
		if(mValueDc<=0){
			mValueDc=0;
		}
		if(mValueDc>10){
			mValueDc=10;
		}
		BigDecimal bigDecimal = new BigDecimal(mValueDc);
		mValueDc = bigDecimal.setScale(1,BigDecimal.ROUND_HALF_DOWN).floatValue();
		int color = getItemColor(mValueDc,mDCAlarms);
		mDcText.setTextColor(color);
		StringBuilder sb = new StringBuilder();
		sb.append(getItemGrade(mValueDc,mDCAlarms));
		sb.append("(");
		sb.append(String.valueOf(mValueDc));
		sb.append(")");
		mDcText.setText(sb.toString());
	}

	/**
	 * Green match is tested first as [min, max); SDNN and DC values at or above a green max also
	 * count as green, so a DC of 10 is white. LF and HF values that miss green are always yellow;
	 * others are yellow inside a yellow band and red otherwise. The branch is picked by comparing
	 * the object with the held band fields, so it only works for band sets these setters stored.
	 */
	private int getItemColor(float showValue,Alarms alarms) {
		if(alarms!=null){
			if(alarms.gree!=null){
				for(AlarmInfo info:alarms.gree){
					if(showValue>=info.min&&showValue<info.max){
						return Color.WHITE;
					}
					// For the default DC bands this lets 10, the clamped top, stay white even
					// though [4.5, 10) excludes it.
					if((alarms==mDsnnAlarms||alarms==mDCAlarms)&&showValue>=info.max){
						return Color.WHITE;
					}
				}
			}
			if(alarms==mLfAlarms||alarms==mHfAlarms){
				return yellowColor;
			}
			if(alarms.yellow!=null){
				for(AlarmInfo info:alarms.yellow){
					if(showValue>=info.min&&showValue<info.max){
						Log.d("TAG", "getItemColor:showValue="+showValue+",min="+info.min+",max="+info.max);
						return yellowColor;
					}
				}
			}
			return redColor;
		}
		return Color.WHITE;
	}

	/**
	 * The result is clamped to 0..180 and rounded like the DC value; a raw 40 becomes 73.0, which
	 * the default bands put in yellow 50–100.
	 */
	public void setDsSDNN(float hrvsdnn) {
		
		// fixed offset added to the raw SDNN value
		mValueSdnn = hrvsdnn + 25 + 8;
		if(mValueSdnn<=0){
			mValueSdnn=0;
		}
		if(mValueSdnn>180){
			mValueSdnn=180;
		}
		BigDecimal bigDecimal = new BigDecimal(mValueSdnn);
		mValueSdnn = bigDecimal.setScale(1,BigDecimal.ROUND_HALF_DOWN).floatValue();
		int color = getItemColor(mValueSdnn,mDsnnAlarms);
		mSdnnText.setTextColor(color);
		StringBuilder sb = new StringBuilder();
		sb.append(getItemGrade(mValueSdnn,mDsnnAlarms));
		sb.append("(");
		sb.append(String.valueOf(mValueSdnn));
		sb.append(")");
		mSdnnText.setText(sb.toString());
	}
	
	/**
	 * Checks green, then yellow, then red, each as [min, max), and returns that band's label; a
	 * value that hits no band falls back to the green label, so a DC of 10 with the defaults reads
	 * as green. Null alarms give an empty string.
	 */
	private String getItemGrade(float showValue, Alarms alarms) {
		if (alarms == null)
			return "";
		if (alarms.gree != null) {
			for (AlarmInfo info : alarms.gree) {
				if (showValue >= info.min && showValue < info.max) {
					return "低风险";
				}
			}
		}
		if (alarms.yellow != null) {
			for (AlarmInfo info : alarms.yellow) {
				if (showValue >= info.min && showValue < info.max) {
					return "中风险";
				}
			}
		}
		if (alarms.red != null) {
			for (AlarmInfo info : alarms.red) {
				if (showValue >= info.min && showValue < info.max) {
					return "高风险";
				}
			}
		}
		return "低风险";
	}

	public void setDrs(String drs) {
		mDrs = drs;
	}

	/**
	 * Fills red, then gree, then yellow from one JSON object; on a JSONException the stack trace
	 * is printed and the partly filled Alarms is still returned, so a missing yellow array leaves
	 * red and gree filled but yellow unfilled.
	 */
	private Alarms asyAlarms(String tpString){
		Alarms ams = new Alarms();
		JSONTokener jsonParser = new JSONTokener(tpString);
		try {
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONArray trend = jsonObj.getJSONArray("red");
			asyItem(trend,ams.red);			
			trend = jsonObj.getJSONArray("gree");
			asyItem(trend,ams.gree);	
			trend = jsonObj.getJSONArray("yellow");
			asyItem(trend,ams.yellow);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ams;
	}
	
	/**
	 * Each entry must have numeric min and max; they are read as double and narrowed to float, and
	 * a missing key throws.
	 */
	private void asyItem(JSONArray trend,ArrayList<AlarmInfo> result) throws JSONException{
		for (int i = 0; i < trend.length(); i++) {
			JSONObject trendObj = trend.getJSONObject(i);
			AlarmInfo info = new AlarmInfo();
			info.min= (float) trendObj.getDouble("min");
			info.max = (float) trendObj.getDouble("max");
			result.add(info);
		}
	}
	
	public void setAlarmsTP(String tpStr){
		if(tpStr==null || tpStr.equals("")){
			// Default band layout: yellow has two ranges on either side of green, so
			// getArrayByAlarms would not accept it.
			tpStr = "{\"red\": [{\"min\":18000,\"max\":99999}],\"gree\":[{\"min\":2000,\"max\":5000}],\"yellow\":[{\"min\":0,\"max\":2000},{\"min\":5000,\"max\":18000}]}";
		}
		mTpAlarms = asyAlarms(tpStr);
	}
	
	public void setAlarmsLFHF(String tpStr){
		if(tpStr==null || tpStr.equals("")){
			tpStr = "{\"red\": [{\"min\":0,\"max\":1.0},{\"min\":2.5,\"max\":999}],\"gree\":[{\"min\":1.5,\"max\":2.0}],\"yellow\":[{\"min\":1.0,\"max\":1.5},{\"min\":2.0,\"max\":2.5}]}";
		}
		mLFHFAlarms = asyAlarms(tpStr);
	}
	
	/**
	 * A null or empty string falls back to the bands the DC column chart draws by default.
	 */
	public void setAlarmsDC(String tpStr){
		if(tpStr==null || tpStr.equals("")){
			tpStr = "{\"red\": [{\"min\":0,\"max\":2.5}],\"gree\":[{\"min\":4.5,\"max\":10}],\"yellow\":[{\"min\":2.5,\"max\":4.5}]}";
		}
		mDCAlarms = asyAlarms(tpStr);
	}
	
	public void setAlarmsSDNN(String tpStr){
		if(tpStr==null || tpStr.equals("")){
			tpStr = "{\"red\": [{\"min\":0,\"max\":50}],\"gree\":[{\"min\":100,\"max\":180}],\"yellow\":[{\"min\":50,\"max\":100}]}";
		}
		mDsnnAlarms = asyAlarms(tpStr);
	}
	
	public void setAlarmsLF(String tpStr){
		if(tpStr==null || tpStr.equals("")){
			// The default red and yellow ranges are [-1, -1), which holds no value; only green
			// matters, and getItemColor turns anything else yellow.
			tpStr = "{\"red\": [{\"min\":-1,\"max\":-1}],\"gree\":[{\"min\":600,\"max\":1800}],\"yellow\":[{\"min\":-1,\"max\":-1}]}";
		}
		mLfAlarms = asyAlarms(tpStr);
	}
	
	public void setAlarmsHF(String tpStr){
		if(tpStr==null || tpStr.equals("")){
			tpStr = "{\"red\": [{\"min\":-1,\"max\":-1}],\"gree\":[{\"min\":600,\"max\":1200}],\"yellow\":[{\"min\":-1,\"max\":-1}]}";
		}
		mHfAlarms = asyAlarms(tpStr);
	}

	public void addExpandListener(HrvChartView.ExpandListener listener) {
		this.mExpandListener=listener;
	}
	
	/**
	 * Stored only; charts receive it when loadChart2View creates them, so it must be set before
	 * that call.
	 */
	public void AddScrollListener(OnScrollListener onScrollListener) {
		this.mScrollListener=onScrollListener;
	}
	public SingleRpt_HrvModel getHrvModelEndocrine() {
		return mHrvModelEndocrine;
	}

	public void setHrvModelEndocrine(SingleRpt_HrvModel hrvModelEndocrine) {
	}

	public SingleRpt_HrvModel getHrvModelTemp() {
		return mHrvModelVlf;
	}

	/**
	 * Sets the model behind the twxg trend chart, which also keeps the twxg slot and the nfm/twxg
	 * row visible.
	 */
	public void setHrvModelTemp(SingleRpt_HrvModel hrvModelTemp) {
		this.mHrvModelVlf = hrvModelTemp;
	}

	public float getmEndocrine() {
		return mEndocrine;
	}

	/**
	 * The text shows the value cast to int, which truncates: 12.9 shows "12". A non-zero value
	 * also keeps the nfm/twxg row visible at the next loadChart2View.
	 */
	public void setmEndocrine(float mEndocrine) {
		this.mEndocrine = mEndocrine;
		mUlfText.setText("" + (int) mEndocrine);
	}

	public float getmVlfValue() {
		return mVlfValue;
	}

	public void setmVlfValue(float mVlfValue) {
		this.mVlfValue = mVlfValue;
		mVlfText.setText("" + (int) mVlfValue);
	}
	
	/**
	 * The chart passed in is the one now showing its line; every other existing trend chart hides
	 * its line, so at most one of these charts shows a value line at a time.
	 */
	private CustomChartView.OnValueLineShowListener mValueLineShowListener = new CustomChartView.OnValueLineShowListener() {
		@Override
		public void onValueShown(CustomChartView view) {
			if(mChartHeartLoad!=null&&mChartHeartLoad!=view)
				mChartHeartLoad.dismissValueLine();
			if(mChartLfHf!=null&&mChartLfHf!=view)
				mChartLfHf.dismissValueLine();
			if(mChartSdnn!=null&&mChartSdnn!=view)
				mChartSdnn.dismissValueLine();
			if(mChartHeartRate!=null&&mChartHeartRate!=view)
				mChartHeartRate.dismissValueLine();
			if(mChartHeartAvg!=null&&mChartHeartAvg!=view)
				mChartHeartAvg.dismissValueLine();
			if(mChartEndocrine!=null&&mChartEndocrine!=view)
				mChartEndocrine.dismissValueLine();
			if(mChartVlf!=null&&mChartVlf!=view)
				mChartVlf.dismissValueLine();
		}
	};
}
