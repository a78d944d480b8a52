/*
 * Holds the data one doctor-report item shows: a time range, chart series (out-of-bed, sleep,
 * breath, heart, breath pauses), HRV chart models, and summary counts, ratios and reference
 * bounds. Nearly every member is a plain getter/setter pair that stores or returns the reference
 * it is given, with no copying and no derived values. A caller that changes a returned list or
 * array therefore changes this item too. Only the endocrine and VLF model setters do work: they
 * change the passed model itself, swapping a value scale whose second-to-last entry is 20000 for a
 * fixed 0 to 8800 scale and relabelling its titles to match.
 */
package com.ralvaria.xinxiao.doctor;

import com.ralvaria.xinxiao.comm.BodyMoveInfo;
import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.model.doctor.HevModelPieModel;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_HrvModel;
import com.ralvaria.xinxiao.view.SleepChartView;

import java.util.Arrays;
import java.util.List;

/**
 * Plain mutable holder with no constructor logic. Field initializers are the only defaults, and
 * nothing here recomputes one field when another changes.
 */
public class DoctorSingle4TViewItem {

	// 0：非睡眠,1：放睡眠，2：打酱油 ，3：普通，4：睡眠跟正常一样，5：正常
	private int style; // 标记：1：放睡眠，2：打酱油 ，3：普通，4：睡眠跟正常一样，5：正常
	private long startTick; // 开始时间
	private long endTick; // 结束时间
	private List<BodyMoveInfo> outBedList; // 离床状态列表
	private List<SleepChartView.SleepInfo> sleepList; // 深浅睡状态列表
	/**
	 * Nested list: the outer list holds several LineDataInfo sequences, and this class never reads
	 * or checks the nesting. The heart list below has the same shape.
	 */
	private List<List<LineDataInfo>> breathList; // 呼吸图列表
	private List<List<LineDataInfo>> heartList; // 心率图列表
	private List<LineDataInfo> breathPauseList; // 呼吸暂停列表

	/**
	 * Of the seven HRV model fields, only the endocrine and VLF setters change the model they
	 * receive. The rest store it as given.
	 */
	private SingleRpt_HrvModel mSingleRpt_HrvModelAvg; // 所有呼吸率平均值
	private SingleRpt_HrvModel mSingleRpt_HrvModelSDNN; // 所有心率平均值
	private SingleRpt_HrvModel mSingleRpt_HrvModelEndocrine; // 内分泌均值
	private SingleRpt_HrvModel mSingleRpt_HrvModelVlf; // 甲状腺神经均值
	private SingleRpt_HrvModel mSingleRpt_HrvModelLF; // LF均值
	private SingleRpt_HrvModel mSingleRpt_HrvModelLFHF; // LF／HF均值
	private SingleRpt_HrvModel mSingleRpt_HrvModelDs; // 自主神经均值
	/**
	 * Stored apart from mSingleRpt_HrvModelDs, and nothing keeps the two in step.
	 */
	private float DsValue; // Ds自主神经均值

	/**
	 * The three ratios and totalTime are set by callers. They are not derived from sleepDeep,
	 * sleepShallow, rem or sleepTime, so keeping them consistent is up to whoever fills the item.
	 */
	private double deepRatio; // 深睡占比
	private double shallowRatio; // 浅睡占比
	private int totalTime; // 总时间
	private double remRatio; // 快速眼动占比
	private int fastCount = 0; // 过快次数统计
	private int slowCount = 0; // 过慢次数统计
	/**
	 * Unlike the counters, the pause bounds start non-zero, so an item that never has them set
	 * still reports 12 and 10.
	 */
	private int maxPauseT = 12; // 最大暂停时长
	private int minPauseT = 10; // 最小暂停时长
	private int pauseCount = 0; // 暂停次数
	private int avgBreathCount = 0; // 平均呼吸次数
	private int baseBreathCount = 0; // 基础呼吸次数

	/**
	 * The item's own axis labels and integer values. They are separate from the float scale and
	 * titles inside the HRV models and are untouched by the rescaling in the endocrine and VLF
	 * setters.
	 */
	private List<String> titleYs = null; // 纵坐标文字

	private int[] vauleUnitYs; // 纵坐标值

	private int avgHeartCoutn = 0; // 平均心率

	private int baseHeartCount = 0; // 基础心率

	// 四级图数据

	private int dayCurBenchmark = 0;
	/**
	 * The four-level chart fields all default to 0 and are filled only through their setters.
	 */
	private int dayBenchmark = 0;
	private int dayLongterm = 0;
	private int nightCurBenchmark = 0;
	private int nightLongterm = 0;
	// 参考范围：偏慢：62-68 平稳：69-88偏快：89-95
	private int minWarnV = 62;
	private int minNormalV = 68;
	private int maxWarnV = 94;
	private int maxNormalV = 88;
	/**
	 * Integer HRV statistics. They are independent of the float HRVSDNN field further down.
	 */
	private int sdnn = 0;
	private int sdnni = 0;
	private int sdann = 0;
	private int rmssd = 0;
	private int pnn50 = 0;
	/**
	 * The getter is named isIntrExp() and the setter setIntrExp(), following the boolean bean
	 * convention.
	 */
	private boolean isIntrExp = false; // 是否在趋势直方图点击
	private String remark = null; // 备注
	private String comment = null; // 医疗点评
	private int outbedCount = 0; // 离床次数
	private int outbedTotalTime = 0; // 离床总时间
	private int sleepDeep = 0; // 深睡时长
	private int sleepShallow = 0;// 浅睡时长
	private int sleepTime = 0; // 睡眠总时间
	private int sleepMove = 0; // 翻身次数
	private int sleepCount = 0; // 睡眠次数
	/**
	 * Both times start at -1 rather than 0, so a caller can tell a never-set time from a real
	 * tick.
	 */
	private long sleepInTime = -1; // 入睡时间
	private long sleepOutTime = -1; // 迟醒时间
	private int rem = 0;// 快速眼动统计
	private List<HevModelPieModel> HevModelPieModels_TP; // 甲状腺
	private List<HevModelPieModel> HevModelPieModels_SDNN; // 自主神经
	private List<HevModelPieModel> HevModelPieModels_LFHF; // 交感副交感
	private List<HevModelPieModel> HevModelPieModels_DC; // 内分泌
	private int heartIndex = 0; // 心脏指数
	/**
	 * LF and HF are longs, and LF_HF is a separate float that setting LF or HF does not update.
	 */
	private long LF; // 低频
	private long HF; // 高频
	private float LF_HF; // 交感神经与副交感神经
	private String Drs; // 自主神经
	/**
	 * Float value kept apart from the int sdnn field and from mSingleRpt_HrvModelSDNN.
	 */
	private float HRVSDNN;

	private float temperature;// 体温
	private float endocrine;// 内分泌

	/**
	 * Plain float, unrelated to mSingleRpt_HrvModelEndocrine, whose setter is the one that
	 * rescales.
	 */
	public float getEndocrine() {
		return endocrine;
	}

	public void setEndocrine(float endocrine) {
		this.endocrine = endocrine;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public int getStyle() {
		return style;
	}

	public List<HevModelPieModel> getHevModelPieModels_TP() {
		return HevModelPieModels_TP;
	}

	public void setHevModelPieModels_TP(
			List<HevModelPieModel> hevModelPieModels_TP) {
		HevModelPieModels_TP = hevModelPieModels_TP;
	}

	public List<HevModelPieModel> getHevModelPieModels_LFHF() {
		return HevModelPieModels_LFHF;
	}

	public void setHevModelPieModels_LFHF(
			List<HevModelPieModel> hevModelPieModels_LFHF) {
		HevModelPieModels_LFHF = hevModelPieModels_LFHF;
	}

	public List<HevModelPieModel> getHevModelPieModels_SDNN() {
		return HevModelPieModels_SDNN;
	}

	public void setHevModelPieModels_SDNN(
			List<HevModelPieModel> hevModelPieModels_SDNN) {
		HevModelPieModels_SDNN = hevModelPieModels_SDNN;
	}

	public List<HevModelPieModel> getHevModelPieModels_DC() {
		return HevModelPieModels_DC;
	}

	public void setHevModelPieModels_DC(
			List<HevModelPieModel> hevModelPieModels_DC) {
		HevModelPieModels_DC = hevModelPieModels_DC;
	}

	public SingleRpt_HrvModel getmSingleRpt_HrvModelEndocrine() {
		return mSingleRpt_HrvModelEndocrine;
	}

	public void setmSingleRpt_HrvModelEndocrine(
			SingleRpt_HrvModel mSingleRpt_HrvModelEndocrine) {
		this.mSingleRpt_HrvModelEndocrine = mSingleRpt_HrvModelEndocrine;
		// A null model is stored as null and both checks are skipped.
		if (mSingleRpt_HrvModelEndocrine != null) {
			// 纵坐标倒数第二格为20000时，改用0-8800的刻度
			if (mSingleRpt_HrvModelEndocrine.getVauleUnitYs() != null
					&& mSingleRpt_HrvModelEndocrine.getVauleUnitYs().length >= 2
					&& mSingleRpt_HrvModelEndocrine.getVauleUnitYs()[mSingleRpt_HrvModelEndocrine
							.getVauleUnitYs().length - 2] == 20000) {
				// Example: a scale {0, 5000, 10000, 15000, 20000, 25000} has length 6, so index 4
				// holds 20000 and the scale becomes these 12 values stepping by 800. Afterwards
				// the second-to-last entry is 8000, so passing the same model again leaves it as
				// is. The test compares a float entry to 20000 exactly.
				mSingleRpt_HrvModelEndocrine
						.setVauleUnitYs(new float[] { 0, 800, 1600, 2400,
								3200, 4000, 4800, 5600, 6400, 7200, 8000, 8800 });
			}

			// This test runs after the value scale may have been replaced. It reads the
			// second-to-last title by the title list's own length, so it does not depend on the
			// value scale.
			if (mSingleRpt_HrvModelEndocrine.getVauleUnitYs() != null
					&& mSingleRpt_HrvModelEndocrine.getTitleYs().size() >= 2
					&& "20000"
							.equalsIgnoreCase(mSingleRpt_HrvModelEndocrine
									.getTitleYs().get(
											mSingleRpt_HrvModelEndocrine
													.getTitleYs().size() - 2))) {
				// Twelve labels line up one-to-one with the twelve scale values. The ends read "-"
				// and "+" in place of 0 and 8800.
				String[] df = new String[] { "-", "800", "1600", "2400",
						"3200", "4000", "4800", "5600", "6400", "7200", "8000",
						"+" };
				// Arrays.asList returns a fixed-size list backed by df. Later add or remove calls
				// on the model's titles throw UnsupportedOperationException, though set works.
				// Once relabelled, the second-to-last title is "8000", so a repeat call does not
				// relabel again.
				mSingleRpt_HrvModelEndocrine.setTitleYs(Arrays.asList(df));
			}
		}
	}

	public SingleRpt_HrvModel getmSingleRpt_HrvModelVlf() {
		return mSingleRpt_HrvModelVlf;
	}

	public void setmSingleRpt_HrvModelVlf(
			SingleRpt_HrvModel mSingleRpt_HrvModelVlf) {
		this.mSingleRpt_HrvModelVlf = mSingleRpt_HrvModelVlf;
		// Same rescale as the endocrine setter, applied to the VLF model. A null model skips it.
		if (mSingleRpt_HrvModelVlf != null) {
			// 纵坐标倒数第二格为20000时，改用0-8800的刻度
			if (mSingleRpt_HrvModelVlf.getVauleUnitYs() != null
					&& mSingleRpt_HrvModelVlf.getVauleUnitYs().length >= 2
					&& mSingleRpt_HrvModelVlf.getVauleUnitYs()[mSingleRpt_HrvModelVlf
							.getVauleUnitYs().length - 2] == 20000) {
				// Same 0 to 8800 scale in steps of 800. It fires only when the second-to-last
				// value is exactly 20000, and a second call on the same model does nothing because
				// that entry is then 8000.
				mSingleRpt_HrvModelVlf.setVauleUnitYs(new float[] { 0, 800,
						1600, 2400, 3200, 4000, 4800, 5600, 6400, 7200, 8000,
						8800 });
			}

			// As in the endocrine setter, the second-to-last title is read by the title list's own
			// length, so it does not depend on the value scale.
			if (mSingleRpt_HrvModelVlf.getVauleUnitYs() != null
					&& mSingleRpt_HrvModelVlf.getTitleYs().size() >= 2
					&& "20000".equalsIgnoreCase(mSingleRpt_HrvModelVlf
							.getTitleYs().get(
									mSingleRpt_HrvModelVlf.getTitleYs().size() - 2))) {
				String[] df = new String[] { "-", "800", "1600", "2400",
						"3200", "4000", "4800", "5600", "6400", "7200", "8000",
						"+" };
				// Fixed-size list backed by df, with "-" and "+" at the ends. Titles are
				// relabelled only when the model also has a non-null value scale.
				mSingleRpt_HrvModelVlf.setTitleYs(Arrays.asList(df));
			}
		}
	}

	/**
	 * Stores any int with no range check.
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	public long getStartTick() {
		return startTick;
	}

	public void setStartTick(long startTick) {
		this.startTick = startTick;
	}

	public long getEndTick() {
		return endTick;
	}

	public void setEndTick(long endTick) {
		this.endTick = endTick;
	}

	public List<BodyMoveInfo> getOutBedList() {
		// Returns the stored list itself, so edits through it change this item.
		return outBedList;
	}

	public void setOutBedList(List<BodyMoveInfo> outBedList) {
		this.outBedList = outBedList;
	}

	public List<SleepChartView.SleepInfo> getSleepList() {
		return sleepList;
	}

	public void setSleepList(List<SleepChartView.SleepInfo> sleepList) {
		this.sleepList = sleepList;
	}

	public List<List<LineDataInfo>> getBreathList() {
		return breathList;
	}

	public void setBreathList(List<List<LineDataInfo>> breathList) {
		this.breathList = breathList;
	}

	public int getFastCount() {
		return fastCount;
	}

	public void setFastCount(int fastCount) {
		this.fastCount = fastCount;
	}

	public int getSlowCount() {
		return slowCount;
	}

	public void setSlowCount(int slowCount) {
		this.slowCount = slowCount;
	}

	public int getMaxPauseT() {
		return maxPauseT;
	}

	public void setMaxPauseT(int maxPauseT) {
		this.maxPauseT = maxPauseT;
	}

	public int getMinPauseT() {
		return minPauseT;
	}

	public void setMinPauseT(int minPauseT) {
		this.minPauseT = minPauseT;
	}

	public int getPauseCount() {
		return pauseCount;
	}

	public void setPauseCount(int pauseCount) {
		this.pauseCount = pauseCount;
	}

	public List<List<LineDataInfo>> getHeartList() {
		return heartList;
	}

	public void setHeartList(List<List<LineDataInfo>> heartList) {
		this.heartList = heartList;
	}

	public SingleRpt_HrvModel getmSingleRpt_HrvModelAvg() {
		return mSingleRpt_HrvModelAvg;
	}

	public void setmSingleRpt_HrvModelAvg(
			SingleRpt_HrvModel mSingleRpt_HrvModelAvg) {
		// Stored without any rescaling, unlike the endocrine and VLF models.
		this.mSingleRpt_HrvModelAvg = mSingleRpt_HrvModelAvg;
	}

	public List<LineDataInfo> getBreathPauseList() {
		return breathPauseList;
	}

	public void setBreathPauseList(List<LineDataInfo> breathPauseList) {
		this.breathPauseList = breathPauseList;
	}

	public List<String> getTitleYs() {
		return titleYs;
	}

	public void setTitleYs(List<String> titleYs) {
		this.titleYs = titleYs;
	}

	/**
	 * Returns the stored array itself, not a copy, so writing into it changes this item's scale.
	 */
	public int[] getVauleUnitYs() {
		return vauleUnitYs;
	}

	public void setVauleUnitYs(int[] vauleUnitYs) {
		this.vauleUnitYs = vauleUnitYs;
	}

	public int getAvgHeartCoutn() {
		return avgHeartCoutn;
	}

	public void setAvgHeartCoutn(int avgHeartCoutn) {
		this.avgHeartCoutn = avgHeartCoutn;
	}

	public int getBaseHeartCount() {
		return baseHeartCount;
	}

	public void setBaseHeartCount(int baseHeartCount) {
		this.baseHeartCount = baseHeartCount;
	}

	public int getMinWarnV() {
		return minWarnV;
	}

	public void setMinWarnV(int minWarnV) {
		this.minWarnV = minWarnV;
	}

	public int getMinNormalV() {
		return minNormalV;
	}

	public void setMinNormalV(int minNormalV) {
		this.minNormalV = minNormalV;
	}

	public int getMaxWarnV() {
		return maxWarnV;
	}

	public void setMaxWarnV(int maxWarnV) {
		this.maxWarnV = maxWarnV;
	}

	public int getMaxNormalV() {
		return maxNormalV;
	}

	public void setMaxNormalV(int maxNormalV) {
		this.maxNormalV = maxNormalV;
	}

	public int getSdnn() {
		return sdnn;
	}

	public void setSdnn(int sdnn) {
		this.sdnn = sdnn;
	}

	public int getSdnni() {
		return sdnni;
	}

	public void setSdnni(int sdnni) {
		this.sdnni = sdnni;
	}

	public int getSdann() {
		return sdann;
	}

	public void setSdann(int sdann) {
		this.sdann = sdann;
	}

	public int getRmssd() {
		return rmssd;
	}

	public void setRmssd(int rmssd) {
		this.rmssd = rmssd;
	}

	public int getPnn50() {
		return pnn50;
	}

	public void setPnn50(int pnn50) {
		this.pnn50 = pnn50;
	}

	public boolean isIntrExp() {
		return isIntrExp;
	}

	public void setIntrExp(boolean isIntrExp) {
		this.isIntrExp = isIntrExp;
	}

	public int getAvgBreathCount() {
		return avgBreathCount;
	}

	public void setAvgBreathCount(int avgBreathCount) {
		this.avgBreathCount = avgBreathCount;
	}

	public int getBaseBreathCount() {
		return baseBreathCount;
	}

	public void setBaseBreathCount(int baseBreathCount) {
		this.baseBreathCount = baseBreathCount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getOutbedCount() {
		return outbedCount;
	}

	public void setOutbedCount(int outbedCount) {
		this.outbedCount = outbedCount;
	}

	public int getOutbedTotalTime() {
		return outbedTotalTime;
	}

	public void setOutbedTotalTime(int outbedTotalTime) {
		this.outbedTotalTime = outbedTotalTime;
	}

	public int getSleepDeep() {
		return sleepDeep;
	}

	public void setSleepDeep(int sleepDeep) {
		this.sleepDeep = sleepDeep;
	}

	public int getSleepShallow() {
		return sleepShallow;
	}

	public void setSleepShallow(int sleepShallow) {
		this.sleepShallow = sleepShallow;
	}

	public int getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	public int getSleepMove() {
		return sleepMove;
	}

	public void setSleepMove(int sleepMove) {
		this.sleepMove = sleepMove;
	}

	public int getSleepCount() {
		return sleepCount;
	}

	public void setSleepCount(int sleepCount) {
		this.sleepCount = sleepCount;
	}

	public long getSleepInTime() {
		return sleepInTime;
	}

	/**
	 * Passing -1 puts the field back to its initial not-set value.
	 */
	public void setSleepInTime(long sleepInTime) {
		this.sleepInTime = sleepInTime;
	}

	public long getSleepOutTime() {
		return sleepOutTime;
	}

	public void setSleepOutTime(long sleepOutTime) {
		this.sleepOutTime = sleepOutTime;
	}

	public SingleRpt_HrvModel getmSingleRpt_HrvModelSDNN() {
		return mSingleRpt_HrvModelSDNN;
	}

	public void setmSingleRpt_HrvModelSDNN(
			SingleRpt_HrvModel mSingleRpt_HrvModelSDNN) {
		// Stored as given, with no axis adjustment.
		this.mSingleRpt_HrvModelSDNN = mSingleRpt_HrvModelSDNN;
	}

	public int getDayCurBenchmark() {
		return dayCurBenchmark;
	}

	public void setDayCurBenchmark(int dayCurBenchmark) {
		this.dayCurBenchmark = dayCurBenchmark;
	}

	public int getDayBenchmark() {
		return dayBenchmark;
	}

	public void setDayBenchmark(int dayBenchmark) {
		this.dayBenchmark = dayBenchmark;
	}

	public int getDayLongterm() {
		return dayLongterm;
	}

	public void setDayLongterm(int dayLongterm) {
		this.dayLongterm = dayLongterm;
	}

	public int getNightCurBenchmark() {
		return nightCurBenchmark;
	}

	public void setNightCurBenchmark(int nightCurBenchmark) {
		this.nightCurBenchmark = nightCurBenchmark;
	}

	public int getNightLongterm() {
		return nightLongterm;
	}

	public void setNightLongterm(int nightLongterm) {
		this.nightLongterm = nightLongterm;
	}

	public int getHeartIndex() {
		return heartIndex;
	}

	public void setHeartIndex(int heartIndex) {
		this.heartIndex = heartIndex;
	}

	public long getLF() {
		return LF;
	}

	/**
	 * LF_HF is not recomputed here, so set it separately if LF or HF changes.
	 */
	public void setLF(long lF) {
		LF = lF;
	}

	public long getHF() {
		return HF;
	}

	public void setHF(long hF) {
		HF = hF;
	}

	public float getLF_HF() {
		return LF_HF;
	}

	public void setLF_HF(float lF_HF) {
		LF_HF = lF_HF;
	}

	public SingleRpt_HrvModel getmSingleRpt_HrvModelLF() {
		return mSingleRpt_HrvModelLF;
	}

	public void setmSingleRpt_HrvModelLF(
			SingleRpt_HrvModel mSingleRpt_HrvModelLF) {
		this.mSingleRpt_HrvModelLF = mSingleRpt_HrvModelLF;
	}

	public SingleRpt_HrvModel getmSingleRpt_HrvModelLFHF() {
		return mSingleRpt_HrvModelLFHF;
	}

	public void setmSingleRpt_HrvModelLFHF(
			SingleRpt_HrvModel mSingleRpt_HrvModelLFHF) {
		this.mSingleRpt_HrvModelLFHF = mSingleRpt_HrvModelLFHF;
	}

	public SingleRpt_HrvModel getmSingleRpt_HrvModelDs() {
		return mSingleRpt_HrvModelDs;
	}

	public void setmSingleRpt_HrvModelDs(
			SingleRpt_HrvModel mSingleRpt_HrvModelDs) {
		this.mSingleRpt_HrvModelDs = mSingleRpt_HrvModelDs;
	}

	public float getDsValue() {
		return DsValue;
	}

	public void setDsValue(float dsValue) {
		DsValue = dsValue;
	}

	public float getHRVSDNN() {
		return HRVSDNN;
	}

	public void setHRVSDNN(float hRVSDNN) {
		HRVSDNN = hRVSDNN;
	}

	public String getDrs() {
		return Drs;
	}

	public void setDrs(String drs) {
		Drs = drs;
	}

	public int getRem() {
		return rem;
	}

	public void setRem(int rem) {
		this.rem = rem;
	}

	public double getRemRatio() {
		return remRatio;
	}

	public void setRemRatio(double remRatio) {
		this.remRatio = remRatio;
	}

	public double getDeepRatio() {
		return deepRatio;
	}

	public void setDeepRatio(double deepRatio) {
		this.deepRatio = deepRatio;
	}

	public double getShallowRatio() {
		return shallowRatio;
	}

	public void setShallowRatio(double shallowRatio) {
		this.shallowRatio = shallowRatio;
	}

	public int getTotalTime() {
		return totalTime;
	}

	/**
	 * Setting the total does not update deepRatio, shallowRatio or remRatio. Callers must set
	 * those to match.
	 */
	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

}
