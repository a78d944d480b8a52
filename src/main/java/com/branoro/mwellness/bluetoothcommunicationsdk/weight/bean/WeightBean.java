/*
 * Plain mutable holder for one blood-pressure reading; every field is public, and levelName starts
 * as the not-measured label.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.weight.bean;

public class WeightBean {

    public int adverCode=0;
    // 日期
    public String date;
    // 时分秒
    public String time;
    //高压
    public int high;
    //低压
    public int low;
    public int bpm;
    //血压等级
    public String  levelName="未测量";

}
