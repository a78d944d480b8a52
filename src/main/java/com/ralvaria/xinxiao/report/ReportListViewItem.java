/*
 * Holds the data for one report list row. It has display fields such as style, image, scores,
 * titles and height, four numbered groups of alert, angle, colour and current-angle values, and
 * two sets of six boolean flags. Most numeric fields start at -1, references start at null and
 * flags start false. Plain getters and setters expose the fields. getBodyStatus and
 * getSleepBehavior turn the two flag sets into comma-separated index lists, and subs lets items
 * nest.
 */
package com.ralvaria.xinxiao.report;

import java.util.List;

public class ReportListViewItem {
    /**
     * style has no initializer and so starts at 0; startLen also starts at 0, while the other int
     * fields start at -1 until set.
     */
    private int style;
    private int imageId = -1;
    private String imageUrl = null;
    private int startLen = 0;
    private int score = -1;
    private int preScore = -1;
    private int healthRate = -1;
    /**
     * The alert, angle, colour and current-angle fields form four groups numbered 1 to 4, with one
     * field of each kind per number.
     */
    private boolean orAlert1 = false;
    private boolean orAlert2 = false;
    private boolean orAlert3 = false;
    private boolean orAlert4 = false;
    private int orAngle1 = -1;
    private int orAngle2 = -1;
    private int orAngle3 = -1;
    private int orAngle4 = -1;
    private int orColor1 = -1;
    private int orColor2 = -1;
    private int orColor3 = -1;
    private int orColor4 = -1;
    private int orCurAngle1 = -1;
    private int orCurAngle2 = -1;
    private int orCurAngle3 = -1;
    private int orCurAngle4 = -1;
    /**
     * feelSleep is a plain int and is not read by getBodyStatus or getSleepBehavior.
     */
    private int feelSleep = -1;
    /**
     * These six flags feed getBodyStatus, which maps them in this order to indices 0 (goodFeel)
     * through 5 (lossFeel).
     */
    private boolean goodFeel = false;
    private boolean breastFeel = false;
    private boolean headFeel = false;
    private boolean weakFeel = false;
    private boolean sleepFeel = false;
    private boolean lossFeel = false;
    /**
     * These six flags feed getSleepBehavior, which maps them in this order to indices 0
     * (sportBehaior) through 5 (changeBehaior).
     */
    private boolean sportBehaior = false;
    private boolean emottonBehaior = false;
    private boolean wineBehaior = false;
    private boolean coffeBehaior = false;
    private boolean missBehaior = false;
    private boolean changeBehaior = false;
    private String cid = null;
    private String title = null;
    private String subTitle = null;
    private String btnTitle = null;
    private int noneHeight = -1;
    /**
     * subs holds nested items of this same class, so rows can form a tree; visits holds
     * ReportVisitItemInfo entries. Both stay null until set.
     */
    private List<ReportListViewItem> subs = null;
    private List<ReportVisitItemInfo> visits = null;
    
    public int getStyle() {
        return style;
    }
    public void setStyle(int style) {
        this.style = style;
    }
    public int getImageId() {
        return imageId;
    }
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public int getStartLen() {
        return startLen;
    }
    public void setStartLen(int startLen) {
        this.startLen = startLen;
    }
    public int getScore() {
        return score;
    }
    public void setScore(int score) {
        this.score = score;
    }
    public int getPreScore() {
        return preScore;
    }
    public void setPreScore(int preScore) {
        this.preScore = preScore;
    }
    public int getHealthRate() {
        return healthRate;
    }
    public void setHealthRate(int healthRate) {
        this.healthRate = healthRate;
    }
    public boolean isOrAlert1() {
        return orAlert1;
    }
    public void setOrAlert1(boolean orAlert1) {
        this.orAlert1 = orAlert1;
    }
    public boolean isOrAlert2() {
        return orAlert2;
    }
    public void setOrAlert2(boolean orAlert2) {
        this.orAlert2 = orAlert2;
    }
    public boolean isOrAlert3() {
        return orAlert3;
    }
    public void setOrAlert3(boolean orAlert3) {
        this.orAlert3 = orAlert3;
    }
    public boolean isOrAlert4() {
        return orAlert4;
    }
    public void setOrAlert4(boolean orAlert4) {
        this.orAlert4 = orAlert4;
    }
    public int getOrCurAngle1() {
        return orCurAngle1;
    }
    public void setOrCurAngle1(int orCurAngle1) {
        this.orCurAngle1 = orCurAngle1;
    }
    public int getOrCurAngle2() {
        return orCurAngle2;
    }
    public void setOrCurAngle2(int orCurAngle2) {
        this.orCurAngle2 = orCurAngle2;
    }
    public int getOrCurAngle3() {
        return orCurAngle3;
    }
    public void setOrCurAngle3(int orCurAngle3) {
        this.orCurAngle3 = orCurAngle3;
    }
    public int getOrCurAngle4() {
        return orCurAngle4;
    }
    public void setOrCurAngle4(int orCurAngle4) {
        this.orCurAngle4 = orCurAngle4;
    }
    public int getFeelSleep() {
        return feelSleep;
    }
    public void setFeelSleep(int feelSleep) {
        this.feelSleep = feelSleep;
    }
    public boolean isGoodFeel() {
        return goodFeel;
    }
    public void setGoodFeel(boolean goodFeel) {
        this.goodFeel = goodFeel;
    }
    public boolean isBreastFeel() {
        return breastFeel;
    }
    public void setBreastFeel(boolean breastFeel) {
        this.breastFeel = breastFeel;
    }
    public boolean isHeadFeel() {
        return headFeel;
    }
    public void setHeadFeel(boolean headFeel) {
        this.headFeel = headFeel;
    }
    public boolean isWeakFeel() {
        return weakFeel;
    }
    public void setWeakFeel(boolean weakFeel) {
        this.weakFeel = weakFeel;
    }
    public boolean isSleepFeel() {
        return sleepFeel;
    }
    public void setSleepFeel(boolean sleepFeel) {
        this.sleepFeel = sleepFeel;
    }
    public boolean isLossFeel() {
        return lossFeel;
    }
    public void setLossFeel(boolean lossFeel) {
        this.lossFeel = lossFeel;
    }
    public boolean isSportBehaior() {
        return sportBehaior;
    }
    public void setSportBehaior(boolean sportBehaior) {
        this.sportBehaior = sportBehaior;
    }
    public boolean isEmottonBehaior() {
        return emottonBehaior;
    }
    public void setEmottonBehaior(boolean emottonBehaior) {
        this.emottonBehaior = emottonBehaior;
    }
    public boolean isWineBehaior() {
        return wineBehaior;
    }
    public void setWineBehaior(boolean wineBehaior) {
        this.wineBehaior = wineBehaior;
    }
    public boolean isCoffeBehaior() {
        return coffeBehaior;
    }
    public void setCoffeBehaior(boolean coffeBehaior) {
        this.coffeBehaior = coffeBehaior;
    }
    public boolean isMissBehaior() {
        return missBehaior;
    }
    public void setMissBehaior(boolean missBehaior) {
        this.missBehaior = missBehaior;
    }
    public boolean isChangeBehaior() {
        return changeBehaior;
    }
    public void setChangeBehaior(boolean changeBehaior) {
        this.changeBehaior = changeBehaior;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getNoneHeight() {
        return noneHeight;
    }
    public void setNoneHeight(int noneHeight) {
        this.noneHeight = noneHeight;
    }
    /**
     * Returns the stored list itself, so changes made through it change this item.
     */
    public List<ReportListViewItem> getSubs() {
        return subs;
    }
    /**
     * Stores the caller's list reference without copying it.
     */
    public void setSubs(List<ReportListViewItem> subs) {
        this.subs = subs;
    }
    public int getOrAngle1() {
        return orAngle1;
    }
    public void setOrAngle1(int orAngle1) {
        this.orAngle1 = orAngle1;
    }
    public int getOrAngle2() {
        return orAngle2;
    }
    public void setOrAngle2(int orAngle2) {
        this.orAngle2 = orAngle2;
    }
    public int getOrAngle3() {
        return orAngle3;
    }
    public void setOrAngle3(int orAngle3) {
        this.orAngle3 = orAngle3;
    }
    public int getOrAngle4() {
        return orAngle4;
    }
    public void setOrAngle4(int orAngle4) {
        this.orAngle4 = orAngle4;
    }
    public int getOrColor1() {
        return orColor1;
    }
    public void setOrColor1(int orColor1) {
        this.orColor1 = orColor1;
    }
    public int getOrColor2() {
        return orColor2;
    }
    public void setOrColor2(int orColor2) {
        this.orColor2 = orColor2;
    }
    public int getOrColor3() {
        return orColor3;
    }
    public void setOrColor3(int orColor3) {
        this.orColor3 = orColor3;
    }
    public int getOrColor4() {
        return orColor4;
    }
    public void setOrColor4(int orColor4) {
        this.orColor4 = orColor4;
    }
    public String getSubTitle() {
        return subTitle;
    }
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
    public String getBtnTitle() {
        return btnTitle;
    }
    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }
    public List<ReportVisitItemInfo> getVisits() {
        return visits;
    }
    /**
     * Like setSubs, keeps the caller's list reference rather than a copy.
     */
    public void setVisits(List<ReportVisitItemInfo> visits) {
        this.visits = visits;
    }
    public String getCid() {
        return cid;
    }
    public void setCid(String cid) {
        this.cid = cid;
    }
    /**
     * Builds a comma-separated list of the indices of the body flags that are set. The order is
     * fixed from 0 to 5, whatever order the setters ran in. isF stays true until the first index
     * is written, so that index replaces the empty string and each later one gets a leading comma.
     * Example: with headFeel and lossFeel set, the result is "2,5".
     */
    public String getBodyStatus(){
        String ret = "";
        boolean isF = true;
        // goodFeel is checked first, so its 0 always leads the result when it is set.
        if(goodFeel){
            if(isF){
                ret = String.valueOf(0);
                isF = false;
            }else{
                ret += "," + String.valueOf(0);
            }
        }
        if(breastFeel){
            if(isF){
                ret = String.valueOf(1);
                isF = false;
            }else{
                ret += "," + String.valueOf(1);
            }
        }
        if(headFeel){
            if(isF){
                ret = String.valueOf(2);
                isF = false;
            }else{
                ret += "," + String.valueOf(2);
            }
        }
        // weakFeel adds 3; with only breastFeel set before it, the result becomes "1,3".
        if(weakFeel){
            if(isF){
                ret = String.valueOf(3);
                isF = false;
            }else{
                ret += "," + String.valueOf(3);
            }
        }
        // sleepFeel adds 4; on its own it gives "4" with no comma.
        if(sleepFeel){
            if(isF){
                ret = String.valueOf(4);
                isF = false;
            }else{
                ret += "," + String.valueOf(4);
            }
        }
        if(lossFeel){
            if(isF){
                ret = String.valueOf(5);
                isF = false;
            }else{
                ret += "," + String.valueOf(5);
            }
        }
        // The result is the empty string when no body flag is set.
        return ret;
    }
    /**
     * Uses the same scheme as getBodyStatus over the six behaviour flags: sportBehaior with
     * coffeBehaior gives "0,3", and changeBehaior alone gives "5".
     */
    public String getSleepBehavior(){
        String ret = "";
        boolean isF = true;
        if(sportBehaior){
            if(isF){
                ret = String.valueOf(0);
                isF = false;
            }else{
                ret += "," + String.valueOf(0);
            }
        }
        if(emottonBehaior){
            if(isF){
                ret = String.valueOf(1);
                isF = false;
            }else{
                ret += "," + String.valueOf(1);
            }
        }
        // wineBehaior adds 2; after emottonBehaior the result is "1,2".
        if(wineBehaior){
            if(isF){
                ret = String.valueOf(2);
                isF = false;
            }else{
                ret += "," + String.valueOf(2);
            }
        }
        if(coffeBehaior){
            if(isF){
                ret = String.valueOf(3);
                isF = false;
            }else{
                ret += "," + String.valueOf(3);
            }
        }
        if(missBehaior){
            if(isF){
                ret = String.valueOf(4);
                isF = false;
            }else{
                ret += "," + String.valueOf(4);
            }
        }
        // changeBehaior is checked last, so its 5 is always the final index when it is set.
        if(changeBehaior){
            if(isF){
                ret = String.valueOf(5);
                isF = false;
            }else{
                ret += "," + String.valueOf(5);
            }
        }
        // The result is the empty string when no behaviour flag is set.
        return ret;
    }
}
