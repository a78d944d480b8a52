/*
 * Plain data holder for one blood pressure reading: pulse, diastolic low and systolic high values,
 * a level byte with its name, date and time strings, and adverCode.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.bloodpressure.bean;

public class BloodPressureBean {
	public int bpm;
	public String date;
	public int low;//[舒张压]
	public int high;//[收缩压]
	public byte level = 0;	//血压等级
	/**
	 * A new reading starts at level 0 with the "not measured" name.
	 */
	public String levelName ="未测量";
	public String time;
    public int adverCode = 0;
	@Override
	public String toString() {
		return "["
				+ "bpm=" + bpm
				+ ", date='" + date + '\''
				+ ", low=" + low
				+ ", high=" + high
				+ ", level=" + level
				+ ", levelName='" + levelName + '\''
				+ ", time='" + time + '\''
                + ", adverCode=" + adverCode
				+ "]";
	}
}
