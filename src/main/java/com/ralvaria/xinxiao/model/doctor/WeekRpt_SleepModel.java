/*
 * Holds one week of sleep-report data and moves it between three forms. These are the server's
 * JSON (parseJson), a flat ContentValues row (getMaps), and comma- or pipe-delimited strings that
 * the string setters turn back into lists. parseJson fills the scalar statistics and the
 * per-record bar data, adds fixed axis labels, and derives seven dated X values starting on the
 * Sunday of the first record's week. The data list also caches its raw string in basePoints, which
 * wins over the list when serializing. Percentages are stored as strings and parsed to float only
 * on request.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.BarChartView.SleepInfo;
import com.ralvaria.xinxiao.view.BarChartView.SleepItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WeekRpt_SleepModel extends BaseModel
{
    private List<String> baseTitleYs = null;
    private List<String> baseTitleXs = null;
    private List<String> baseValueXs = null;
    /**
     * One SleepInfo per record: a start/end span plus SleepItem segments, each with its own span
     * and an integer type.
     */
    private List<SleepInfo> baseDataList = null;
    private String baseTitle = null;
    private String baseY1 = null;
    private String baseY2 = null;

    /**
     * Raw pipe-delimited string last passed to setBaseDataList(String); while non-null,
     * getBaseDataListString returns it unchanged instead of rebuilding from baseDataList.
     */
    private String basePoints = null;

    private int averageDuration = 0;
    private int averagePeriod = 0;
    private int deepsleep = 0;
    private int shallow = 0;
    private int asleep = 0;
    private int sleepcount = 0;
    /**
     * rem and remRatio have no initializer and so start at 0; parseJson sets them only when the
     * JSON supplies avgRemTime or a pie item named REM.
     */
    private int rem;
    /**
     * Rates are kept as decimal strings, default "0", and converted by the matching
     * get...RateFloat methods.
     */
    private String shallowRate = "0";
    private String deepRate = "0";
    private String soberRate = "0";
    private double remRatio;
    private String comments = "";


    public List<String> getBaseTitleYs()
    {
        return baseTitleYs;
    }
    public void setBaseTitleYs(List<String> baseTitleYs)
    {
        this.baseTitleYs = baseTitleYs;
    }

    /**
     * Joins with commas and no trailing separator, so [0,1,2] gives "0,1,2" and an empty list
     * gives ""; a null list throws NullPointerException, which getMaps does not catch.
     */
    public String getBaseTitleYsString()
    {
        String ret = "", str = "";
        for (int i = 0; i < baseTitleYs.size(); i++)
        {
            if (i == 0)
                ret = String.valueOf(baseTitleYs.get(i));
            else
            {
                str = String.valueOf(baseTitleYs.get(i));
                ret = ret + "," + str;
            }
        }
        return ret;
    }
    public void setBaseTitleYs(String values)
    {
        try
        {
            // String.split drops trailing empty strings, so "a,b," yields two entries while ""
            // yields one empty entry. A null argument throws before the list is replaced, so the
            // old list survives and the error is only logged.
            String []list = values.split(",");
            baseTitleYs = new ArrayList<String>();
            for (int i = 0; i < list.length; i++)
                baseTitleYs.add(list[i]);
        }
        catch (Exception e)
        {
            LogPrinter.print("setBaseTitleYs exp:", e);
        }
    }

    public List<String> getBaseTitleXs()
    {
        return baseTitleXs;
    }
    public void setBaseTitleXs(List<String> baseTitleXs)
    {
        this.baseTitleXs = baseTitleXs;
    }
    public String getBaseTitleXsString()
    {
        String ret = "", str = "";
        for (int i = 0; i < baseTitleXs.size(); i++)
        {
            if (i == 0)
                ret = String.valueOf(baseTitleXs.get(i));
            else
            {
                str = String.valueOf(baseTitleXs.get(i));
                ret = ret + "," + str;
            }
        }
        return ret;
    }
    public void setBaseTitleXs(String values)
    {
        try
        {
            String []list = values.split(",");
            baseTitleXs = new ArrayList<String>();
            for (int i = 0; i < list.length; i++)
                baseTitleXs.add(list[i]);
        }
        catch (Exception e)
        {
            LogPrinter.print("setBaseTitleXs exp:", e);
        }
    }

    public List<String> getBaseValueXs()
    {
        return baseValueXs;
    }
    public void setBaseValueXs(List<String> baseValueXs)
    {
        this.baseValueXs = baseValueXs;
    }
    /**
     * Same comma join as the other label getters; after parseJson this list holds seven yyyy-MM-dd
     * dates.
     */
    public String getBaseValueXsString()
    {
        String ret = "", str = "";
        for (int i = 0; i < baseValueXs.size(); i++)
        {
            if (i == 0)
                ret = String.valueOf(baseValueXs.get(i));
            else
            {
                str = String.valueOf(baseValueXs.get(i));
                ret = ret + "," + str;
            }
        }
        return ret;
    }
    public void setBaseValueXs(String values)
    {
        try
        {
            String []list = values.split(",");
            baseValueXs = new ArrayList<String>();
            for (int i = 0; i < list.length; i++)
                baseValueXs.add(list[i]);
        }
        catch (Exception e)
        {
            LogPrinter.print("setBaseValueXs exp:", e);
        }
    }

    public List<SleepInfo> getBaseDataList()
    {
        return baseDataList;
    }
    public void setBaseDataList(List<SleepInfo> baseDataList)
    {
        this.baseDataList = baseDataList;
    }

    public String getBaseTitle()
    {
        return baseTitle;
    }
    public void setBaseTitle(String baseTitle)
    {
        this.baseTitle = baseTitle;
    }
    public String getBaseY1()
    {
        return baseY1;
    }
    public void setBaseY1(String baseY1)
    {
        this.baseY1 = baseY1;
    }
    public String getBaseY2()
    {
        return baseY2;
    }
    public void setBaseY2(String baseY2)
    {
        this.baseY2 = baseY2;
    }

    /**
     * Reads the format written by getBaseDataListString: records separated by "|", each a comma
     * list whose first element "start-end" is the record span and whose later elements
     * "start-end-type" become SleepItems. For example "100-200,100-150-1|300-400" gives two
     * records, the first with one segment of type 1 and the second with none.
     */
    public void setBaseDataList(String xs)
    {
        // Cached before parsing, so even a string that fails to parse is returned as-is by
        // getBaseDataListString.
        basePoints = xs;
        try
        {
            String []tmpItems = basePoints.split("\\|");
            // The list is replaced before parsing; if a field is missing or not numeric, records
            // already added stay, the rest are dropped, and the error is only logged.
            baseDataList = new ArrayList<SleepInfo>();
            for (int i = 0; i < tmpItems.length; i++)
            {
                SleepInfo info = new SleepInfo();
                String []item = tmpItems[i].split(",");
                List<SleepItem> items = new ArrayList<SleepItem>();
                for (int j = 0; j < item.length; j++)
                {
                    String []sub = item[j].split("-");
                    if (j == 0)
                    {
                        info.startTick = Long.parseLong(sub[0]);
                        info.endTick = Long.parseLong(sub[1]);
                    }
                    else
                    {
                        SleepItem subInfo = new SleepItem();
                        subInfo.startTick = Long.parseLong(sub[0]);
                        subInfo.endTick = Long.parseLong(sub[1]);
                        subInfo.type = Integer.parseInt(sub[2]);
                        items.add(subInfo);
                    }
                }
                info.items = items;
                baseDataList.add(info);
            }
        }
        catch (Exception e)
        {
            LogPrinter.print("setBaseDataList exp:", e);
        }
    }

    /**
     * When no raw string is cached, as after parseJson, which uses the List setter, the string is
     * rebuilt from baseDataList. Records with null items write just their span.
     */
    public String getBaseDataListString()
    {
        String ret = "";
        if (basePoints != null)
        {
            ret = basePoints;
        }
        else
        {
            String retPart = "";
            for (int i = 0; i < baseDataList.size(); ++i)
            {
                if (i > 0)
                    ret += "|";

                // retPart starts from everything written so far, so assigning it back to ret
                // carries earlier records forward. Tracing the two-record example gives
                // "100-200,100-150-1" and then "100-200,100-150-1|300-400".
                retPart = ret + String.valueOf(baseDataList.get(i).startTick);
                retPart = retPart + "-" + String.valueOf(baseDataList.get(i).endTick);

                for (int j = 0; (baseDataList.get(i).items != null) && (j < baseDataList.get(i).items.size()); ++j)
                {
                    retPart = retPart + ",";
                    retPart = retPart + String.valueOf(baseDataList.get(i).items.get(j).startTick);
                    retPart = retPart + "-" + String.valueOf(baseDataList.get(i).items.get(j).endTick);
                    retPart = retPart + "-" + String.valueOf(baseDataList.get(i).items.get(j).type);
                }

                ret = retPart;
            }
        }

        return ret;
    }

    public int getAverageDuration()
    {
        return averageDuration;
    }

    public void setAverageDuration(int averageDuration)
    {
        this.averageDuration = averageDuration;
    }

    public int getAveragePeriod()
    {
        return averagePeriod;
    }

    public void setAveragePeriod(int averagePeriod)
    {
        this.averagePeriod = averagePeriod;
    }

    public int getDeepsleep()
    {
        return deepsleep;
    }

    public void setDeepsleep(int deepsleep)
    {
        this.deepsleep = deepsleep;
    }

    public int getShallow()
    {
        return shallow;
    }

    public void setShallow(int shallow)
    {
        this.shallow = shallow;
    }

    public int getAsleep()
    {
        return asleep;
    }

    public void setAsleep(int asleep)
    {
        this.asleep = asleep;
    }

    public int getSleepcount()
    {
        return sleepcount;
    }

    public void setSleepcount(int sleepcount)
    {
        this.sleepcount = sleepcount;
    }

    public String getShallowRate()
    {
        return shallowRate;
    }

    /**
     * Throws NumberFormatException if the stored rate is not numeric; the default "0" yields 0.0.
     */
    public float getShallowRateFloat()
    {
        return Float.parseFloat(shallowRate);
    }

    public void setShallowRate(String shallowRate)
    {
        this.shallowRate = shallowRate;
    }

    public String getDeepRate()
    {
        return deepRate;
    }

    public float getDeepRateFloat()
    {
        return Float.parseFloat(deepRate);
    }

    public void setDeepRate(String deepRate)
    {
        this.deepRate = deepRate;
    }

    public String getSoberRate()
    {
        return soberRate;
    }

    public float getSoberRateFloat()
    {
        return Float.parseFloat(soberRate);
    }

    public void setSoberRate(String soberRate)
    {
        this.soberRate = soberRate;
    }

    public String getComments()
    {
        return comments;
    }

    public void setComments(String comments)
    {
        this.comments = comments;
    }

    /**
     * Flattens the model into one row keyed by column name, with rptTime taken from the inherited
     * BaseModel field. List fields go through their string forms, so all three label lists must be
     * non-null here, and the data list must be too unless basePoints is set.
     */
    public ContentValues getMaps(String rptId) {
        ContentValues cv = new ContentValues();
        cv.put("rptid", rptId);
        cv.put("rpttime", rptTime);

        cv.put("baseTitleYs", getBaseTitleYsString());
        cv.put("baseTitleXs", getBaseTitleXsString());
        cv.put("baseValueXs", getBaseValueXsString());
        cv.put("basePoints", getBaseDataListString());
        cv.put("baseTitle", baseTitle);
        cv.put("baseY1", baseY1);
        cv.put("baseY2", baseY2);

        cv.put("averageDuration", averageDuration);
        cv.put("averagePeriod", averagePeriod);
        cv.put("deepsleep", deepsleep);
        cv.put("shallow", shallow);
        cv.put("asleep", asleep);
        cv.put("sleepcount", sleepcount);
        cv.put("shallowRate", shallowRate);
        cv.put("deepRate", deepRate);
        cv.put("soberRate", soberRate);
        cv.put("comments", comments);
        // This key is spelled "Rem" with a capital R, and readers of the row must use that same
        // spelling.
        cv.put("Rem", rem);
        cv.put("remRatio", remRatio);
        return cv;
    }

    /**
     * Returns null when the text is not a JSON object or any required key is missing or mistyped,
     * because getJSONObject, getInt and the like throw and the outer catch only logs.
     */
    public static WeekRpt_SleepModel parseJson(String jsonStr)
    {
        // Texts over 200 characters are logged in four pieces of length/4 characters, the last
        // taking the remainder; at length 203 the cuts fall at 50, 100 and 150.
        if (!TextUtils.isEmpty(jsonStr) && jsonStr.length() > 200) {
            Log.d("test", jsonStr.substring(0, jsonStr.length() / 4));
            Log.d("test", jsonStr.substring(jsonStr.length() / 4, (jsonStr.length() / 4) * 2));
            Log.d("test", jsonStr.substring((jsonStr.length() / 4) * 2, (jsonStr.length() / 4) * 3));
            Log.d("test", jsonStr.substring((jsonStr.length() / 4) * 3, jsonStr.length()));
        }
        try
        {
            WeekRpt_SleepModel info = new WeekRpt_SleepModel();
            Object json = new JSONTokener(jsonStr).nextValue();
            JSONObject jsonObj = (JSONObject) json;
            JSONObject strObj = jsonObj.getJSONObject("result");
            // Only the first element of barlist, and below of pielist, is read; an empty array
            // throws and the method returns null.
            JSONObject barObj = strObj.getJSONArray("barlist").getJSONObject(0);

            String title = barObj.getString("title");
            // A present title that ValueCheck.isNull rejects is replaced by a fixed Chinese
            // default, while a missing title key throws before reaching this fallback.
            if (!ValueCheck.isNull(title))
                info.setBaseTitle(title);
            else
                info.setBaseTitle("睡眠质量分布及时长统计");

            int value = barObj.getInt("averageDuration");
            info.setAverageDuration(value);
            value = barObj.getInt("averagePeriod");
            info.setAveragePeriod(value);
            value = barObj.getInt("deepsleep");
            info.setDeepsleep(value);
            value = barObj.getInt("shallow");
            info.setShallow(value);
            value = barObj.getInt("asleep");
            info.setAsleep(value);
            value = barObj.getInt("sleepcount");
            info.setSleepcount(value);
            // avgRemTime is optional: the has check skips it when absent, and the inner catch
            // keeps a mistyped value from failing the whole parse, leaving rem at 0.
            try {
                if (barObj.has("avgRemTime")){
                    value = barObj.getInt("avgRemTime");
                    info.setRem(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONArray pauseArray = barObj.getJSONArray("items");
            List<SleepInfo> items = new ArrayList<SleepInfo>();
            // tick is reused for every parsed time, so firstItemTick captures the endtime of the
            // first item, because its assignment follows the endtime read. With no items it stays
            // 0, and the X dates come from the week containing time 0 in the local time zone.
            long tick = 0, firstItemTick = 0;
            for (int i = 0; i < pauseArray.length(); i++)
            {
                JSONObject itemObj = pauseArray.getJSONObject(i);

                SleepInfo item = new SleepInfo();

                tick = itemObj.getLong("starttime");
                item.startTick = tick;
                tick = itemObj.getLong("endtime");
                item.endTick = tick;
                if (i == 0)
                    firstItemTick = tick;

                JSONArray subArray = itemObj.getJSONArray("subitems");
                List<SleepItem> subitems = new ArrayList<SleepItem>();
                for (int j = 0; j < subArray.length(); j++)
                {
                    JSONObject subitemObj = subArray.getJSONObject(j);
                    SleepItem subitem = new SleepItem();
                    tick = subitemObj.getLong("starttime");
                    subitem.startTick = tick;
                    tick = subitemObj.getLong("endtime");
                    subitem.endTick = tick;

                    int type = subitemObj.getInt("type");
                    subitem.type = type;
                    subitems.add(subitem);
                }

                item.items = subitems;
                items.add(item);
            }
            info.setBaseDataList(items);

            info.setBaseY1("时长");
            info.setBaseY2("(小时)");
            // Fixed Y labels 0 through 9 plus "+", and X labels for Sunday through Saturday, which
            // line up with the Sunday-first dates from calcBarChartValueX.
            info.setBaseTitleYs("0,1,2,3,4,5,6,7,8,9,+");
            info.setBaseTitleXs("周日,周一,周二,周三,周四,周五,周六");
            List<String> xvalues = calcBarChartValueX(firstItemTick);
            info.setBaseValueXs(xvalues);
            JSONObject pieObj = strObj.getJSONArray("pielist").getJSONObject(0);
            JSONArray pieArray = pieObj.getJSONArray("items");
            for (int i = 0; i < pieArray.length(); i++)
            {
                JSONObject itemObj = pieArray.getJSONObject(i);
                String name = itemObj.getString("name");
                double percent = itemObj.getDouble("percent");

                // Pie items are matched by exact Chinese name for shallow sleep, deep sleep and
                // awake, plus "REM". Any other name is ignored, and unmatched rates keep their "0"
                // or 0 defaults.
                if (name.equals("浅度睡眠"))
                    info.setShallowRate(String.valueOf(percent));
                else if (name.equals("深度睡眠"))
                    info.setDeepRate(String.valueOf(percent));
                else if (name.equals("清醒"))
                    info.setSoberRate(String.valueOf(percent));
                else if(name.equals("REM")){
                    info.setRemRatio(percent);
                }
            }

            // comments is read from the pie object, not from the bar object.
            title = pieObj.getString("comments");
            info.setComments(title);

            return info;
        }
        catch (Exception e)
        {
            LogPrinter.print("WeekRpt_SleepModel parseJson exp:", e);
        }

        return null;
    }

    /**
     * Takes a time in seconds, multiplied by 1000 here. Returns seven yyyy-MM-dd strings for
     * Sunday through Saturday of its week in the device's default time zone.
     */
    private static List<String> calcBarChartValueX(long tick)
    {
        List<String> ret = new ArrayList<String>();
        // An exception is only logged, and whatever dates were already added are returned.
        try
        {
            Date curT = new Date(tick * 1000);
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(curT);

            // step back to the Sunday of the week containing tick
            int curWeekID = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so a Wednesday (4) steps back
            // three whole days. The time of day is kept, but only the date is formatted.
            long startTick = tick * 1000 - (curWeekID - 1) * 24L * 3600L * 1000L;

            long curTick;
            String dt;
            for (int i = 0; i < 7; i++)
            {
                // Each further day is a fixed 24-hour step from that Sunday's instant.
                curTick = startTick + i * 24L * 3600L * 1000L;
                dt = FormatTime(curTick);
                System.out.println("outbed calcBarChartValueX:" + dt);
                ret.add(dt);
            }
        }
        catch (Exception e)
        {
            LogPrinter.print("getWeekIndex exp:", e);
        }
        return ret;
    }

    /**
     * Takes milliseconds and returns "" if formatting throws; a new SimpleDateFormat per call
     * means no instance of that non-thread-safe class is shared.
     */
    private static String FormatTime(long tick)
    {
        String s = "";

        try
        {
            Date curT = new Date(tick);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            s=format.format(curT);
        }
        catch (Exception e)
        {
            LogPrinter.print("FormatTime exp:", e);
        }

        return s;
    }

    public double getRemRatio() {
        return remRatio;
    }

    public void setRemRatio(double remRatio) {
        this.remRatio = remRatio;
    }

    public int getRem() {
        return rem;
    }

    public void setRem(int rem) {
        this.rem = rem;
    }
}
