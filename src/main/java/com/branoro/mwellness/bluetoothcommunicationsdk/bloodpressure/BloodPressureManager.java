/*
 * Extends the Bluetooth manager with its own callback interface and a static classifier that
 * grades a parsed reading. setBloodPressureLevel, which the parent calls for each non-repeated
 * record, bands systolic and diastolic pressure against fixed thresholds and takes the higher band
 * as the level. It then fills in a level name and code, after which two rules override the result
 * for isolated systolic and low systolic readings. The method is static synchronized and changes
 * the bean in place.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.bloodpressure;

import android.content.Context;

import com.branoro.mwellness.bluetoothcommunicationsdk.bloodpressure.bean.BloodPressureBean;

public class BloodPressureManager extends BloodPressureBlueToothManager {

	public interface IBloodPressure extends IBloodPressureBlueToothManager {
	}

	private IBloodPressure iBloodPressure = null;

	public BloodPressureManager(Context context, IBloodPressure _iBloodPressure) {
		super(context, _iBloodPressure);
		iBloodPressure = _iBloodPressure;
	}

	/**
	 * Level values; setBloodPressureLevel assigns only 0 to 4 (0 normal, 1 high-normal, 2 to 4
	 * grades 1 to 3).
	 */
	public static final byte BloodPressure_level_well = 0;
	public static final byte BloodPressure_level_comman = 1;
	public static final byte BloodPressure_level_h1 = 2;
	public static final byte BloodPressure_level_h4 = 2;
	public static final byte BloodPressure_level_h2 = 3;
	public static final byte BloodPressure_level_h3 = 4;
	public static final byte BloodPressure_level_h5 = 5;

	/**
	 * Entries 1 to 4 are the lower bounds of levels 1 to 4 for systolic and diastolic pressure;
	 * BPMData is not read in this class.
	 */
	public static final float BloodPressure_HighData[] = { 0, 120, 140, 160,
			180, 200 };
	public static final float BloodPressure_LowData[] = { 0, 80, 90, 100, 110,
			200 };
	public static final float BloodPressure_BPMData[] = { 0, 60, 100, 200 };
	
	/**
	 * 根据高压和低压设置血压等级、等级名称和广播码
	 *
	 * @param bloodPressureBean
	 */
	
	public final static synchronized void setBloodPressureLevel(BloodPressureBean bloodPressureBean) {

		// 根据高压设置等级

		byte high_level;
		// Each middle bound simplifies to the next threshold, so systolic bands are below 120, 120
		// to 139, 140 to 159, 160 to 179, and 180 up; 150 gives level 2.
		if (bloodPressureBean.high < BloodPressure_HighData[1])
			high_level = BloodPressure_level_well;
		else if (bloodPressureBean.high >= BloodPressure_HighData[1]
				&& bloodPressureBean.high < (BloodPressure_HighData[1]+ BloodPressure_HighData[2] - BloodPressure_HighData[1]))
			high_level = BloodPressure_level_comman;
		else if (bloodPressureBean.high >= BloodPressure_HighData[2]
				&& bloodPressureBean.high < (BloodPressure_HighData[2]+ BloodPressure_HighData[3] - BloodPressure_HighData[2]))
			high_level = BloodPressure_level_h1;
		else if (bloodPressureBean.high >= BloodPressure_HighData[3]
				&& bloodPressureBean.high < (BloodPressure_HighData[3]+ BloodPressure_HighData[4] - BloodPressure_HighData[3]))
			high_level = BloodPressure_level_h2;
		else if (bloodPressureBean.high >= BloodPressure_HighData[4])
			high_level = BloodPressure_level_h3;
		else
			high_level = BloodPressure_level_well;

		// 根据下压（底值）设置等级

		byte low_level;
		// Diastolic bands work the same way at 80, 90, 100 and 110; 85 gives level 1.
		if (bloodPressureBean.low < BloodPressure_LowData[1])
			low_level = BloodPressure_level_well;
		else if (bloodPressureBean.low >= BloodPressure_LowData[1]
				&& bloodPressureBean.low < (BloodPressure_LowData[1]+ BloodPressure_LowData[2] - BloodPressure_LowData[1]))
			low_level = BloodPressure_level_comman;
		else if (bloodPressureBean.low >= BloodPressure_LowData[2]
				&& bloodPressureBean.low < (BloodPressure_LowData[2]+ BloodPressure_LowData[3] - BloodPressure_LowData[2]))
			low_level = BloodPressure_level_h1;
		else if (bloodPressureBean.low >= BloodPressure_LowData[3]
				&& bloodPressureBean.low < (BloodPressure_LowData[3]+ BloodPressure_LowData[4] - BloodPressure_LowData[3]))
			low_level = BloodPressure_level_h2;
		else if (bloodPressureBean.low >= BloodPressure_LowData[4])
			low_level = BloodPressure_level_h3;
		else
			low_level = BloodPressure_level_well;
		// 综合以上两个等级的高低值
		if (high_level > low_level)
			bloodPressureBean.level = high_level;
		else
			bloodPressureBean.level = low_level;
		// 0，正常；1，正常高值；2-4，1-3级高血压
		
		// 根据等级设置等级名称和广播码
		if (bloodPressureBean.level == 0) {// 血压等级在正常范围
			// Levels 0 to 4 get codes 0x06 to 0x0a in order; since the level is the higher band,
			// 150 over 85 gives max(2, 1) = 2 and code 0x08.
			bloodPressureBean.adverCode = 0x06;
			bloodPressureBean.levelName ="血压正常";
		} else if (bloodPressureBean.level == 1) {
			bloodPressureBean.levelName = "正常高值";
			bloodPressureBean.adverCode = 0x07;
		} else if (bloodPressureBean.level == 2) {
			bloodPressureBean.levelName = "1级高血压(轻度)"; 
			bloodPressureBean.adverCode = 0x08;
		} else if (bloodPressureBean.level == 3) {
			bloodPressureBean.levelName = "2级高血压(中度)";
			bloodPressureBean.adverCode = 0x09;
		} else if (bloodPressureBean.level == 4) {
			bloodPressureBean.levelName = "3级高血压(重度)";
	 
			bloodPressureBean.adverCode = 0x0a;
		}
		// 发现单纯收缩期高血压
		if (bloodPressureBean.level <= 2 && bloodPressureBean.high >= 140 && bloodPressureBean.low < 90) {
			// Overrides the banded result when the level is at most 2, systolic at least 140 and
			// diastolic below 90; 150 over 85 keeps level 2 but takes code 0x0b.
			bloodPressureBean.level = 2;
			bloodPressureBean.levelName ="单纯收缩期高血压";
			bloodPressureBean.adverCode = 0x0b;
		} else if (bloodPressureBean.high < 90) {// 低血压
			// Reached only when the override above did not apply; systolic below 90 forces level 0
			// whatever the diastolic band, so 85 over 95 drops from level 2 to 0 with code 0x0f.
			bloodPressureBean.level = 0; // 血压等级在正常范围
			bloodPressureBean.levelName = "血压正常"; 
			bloodPressureBean.adverCode = 0x0f;// 将低血压视如正常
		}
	}
 

}
