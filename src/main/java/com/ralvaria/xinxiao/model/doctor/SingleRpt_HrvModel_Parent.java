/*
 * Turns a heart-rate-variability report, delivered as a JSON string, into one object of summary
 * numbers, per-metric trend models and pie-chart slice lists. parseJson reads the main report
 * layout and parseBluetoothJson reads the Bluetooth layout. Both create a fresh instance, store
 * the raw JSON, fill the scalars through the setters, and delegate each trend entry to
 * SingleRpt_HrvModel.parseJson. Any uncaught JSON error makes either parser log it and return null
 * instead of a partly filled object. getMaps then flattens the scalar fields and the raw JSON into
 * ContentValues for storage under a report id.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;
import android.util.Log;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds the parsed report; the two static parsers are the only code shown that fill it from JSON,
 * and each call yields a new instance.
 */
public class SingleRpt_HrvModel_Parent extends BaseModel{
	/**
	 * heartIndex, avgheart, starttime and endtime keep these zero defaults when parseJson finds no
	 * "Hrv" object.
	 */
	private int heartIndex=0;
	private int avgheart=0;
	private long LF;
	private long HF;
	private float LF_HF;
	private float SDNN;
	private float endocrine;
	private float DcValue;
	/**
	 * Holds the grade computed by setDRsStr, never the raw comma-separated list it was given.
	 */
	private String DRsStr;
	private long starttime=0l;
	private long endtime=0l;
	private float temperature;

	
	public float getTemperature() {
		return temperature;
	}
	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public List<HevModelPieModel> getHevModelPieModels_TP() {
		return HevModelPieModels_TP;
	}
	public void setHevModelPieModels_TP(List<HevModelPieModel> hevModelPieModels_TP) {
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
	}
	public float getEndocrine() {
		return endocrine;
	}
	public void setEndocrine(float endocrine) {
		this.endocrine = endocrine;
	}
	public float getSDNN() {
		return SDNN;
	}
	public void setSDNN(float sDNN) {
		SDNN = sDNN;
	}
	public SingleRpt_HrvModel getmSingleRpt_HrvModelHF() {
		return mSingleRpt_HrvModelHF;
	}
	public void setmSingleRpt_HrvModelHF(SingleRpt_HrvModel mSingleRpt_HrvModelHF) {
		this.mSingleRpt_HrvModelHF = mSingleRpt_HrvModelHF;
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
	public void setmSingleRpt_HrvModelDs(SingleRpt_HrvModel mSingleRpt_HrvModelDs) {
		this.mSingleRpt_HrvModelDs = mSingleRpt_HrvModelDs;
	}

	public String getDRsStr() {
		return DRsStr;
	}
	/**
	 * Grades a comma-separated list of eight numbers by checking fields 4, 2 and 8 in that order
	 * and stopping at the first threshold met. An empty string or any other field count gives "无".
	 */
	public void setDRsStr(String dRsStr) {
	
		
		if("".equals(dRsStr))
		{
			this.DRsStr="无";
		}
		else
		{
			String[] array;
			array=dRsStr.split(",");
			
			// Only exactly eight fields are graded; "1,2,3" splits into 3 parts and yields "无".
			if(array.length!= 8)
			{
				DRsStr="无";
			}
			else
			{
				// Each field is parsed as a float, widened to double and rounded half-up to two
				// decimals before comparing. For example, "0.05" becomes 0.0500000007…, rounds to
				// 0.05 and passes ≤ 0.05, giving "高". "0.056" rounds to 0.06 and falls through.
				double Dr4=Float.parseFloat(array[3]);
				BigDecimal bg = new BigDecimal(Dr4);
				if(bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() <= 0.05)
				{
					DRsStr="高";
				}
				else
				{
					// Reached only when field 4 rounds above 0.05; field 2 at "5.40" rounds to 5.4
					// and gives "中1", while "5.41" falls through.
					double Dr2=Float.parseFloat(array[1]);
					BigDecimal bg1 = new BigDecimal(Dr2);
					if(bg1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() <= 5.4)
					{
						DRsStr="中1";
					}
					else
					{
						// Because of the two-decimal rounding, only values that round to 0.00 pass
						// ≤ 0.005: "0.004" gives "中2", while "0.006" rounds to 0.01 and gives "低".
						double Dr8=Float.parseFloat(array[7]);
						BigDecimal bg2 = new BigDecimal(Dr8);
						if(bg2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() <= 0.005)
						{
							DRsStr="中2";
						}
						else
						{
							DRsStr="低";
						}
					}
				}
			}
		}
		
	}


	/**
	 * Reads the top-level "result" object. The scalars come from its optional "Hrv" object, the
	 * trend models from the required "trendList" array, and the pie lists from the optional
	 * "pielist" array. The raw string is stored first, so getMaps can persist it.
	 */
	public static SingleRpt_HrvModel_Parent parseJson(String jsonStr) {
		
		SingleRpt_HrvModel_Parent info = new SingleRpt_HrvModel_Parent();
		info.AllJsonStr = jsonStr;
		
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
		
			JSONObject strObj = jsonObj.getJSONObject("result");
			
			// The result object is logged as two halves split at length/2, which together cover
			// the whole string; for 9 characters, the halves are 4 and 5 long.
			Log.d("ttt", "strObj="+strObj.toString().substring(0,strObj.toString().length()/2));
			
			Log.d("ttt", "strObj="+strObj.toString().substring(strObj.toString().length()/2));
			
			
			// A missing or non-object "Hrv" is swallowed here, so the scalar fields simply keep
			// their defaults.
			JSONObject retObj = null;
			try {		
				retObj=strObj.getJSONObject("Hrv");		
			} catch (Exception e) {
			}
			
			
			if(retObj!=null)
			{

				int l;

				// Inside "Hrv", every key except endocrine and temperature is required; a missing
				// one throws to the outer catch and the whole parse returns null.
				l = retObj.getInt("HeartIndex");
				info.setHeartIndex(l);
				
				l = retObj.getInt("AvgHeart");
				info.setAvgheart(l);
				
				l = retObj.getInt("LF");
				info.setLF(l);
				
				l = retObj.getInt("HF");
				info.setHF(l);
				
				float lf_hf = (float)retObj.getDouble("LFHF");
				info.setLF_HF(lf_hf);
				
				double sdnn = retObj.getDouble("SDNN");
				info.setSDNN((float)sdnn);
				
				// endocrine and temperature are optional; when absent, they stay 0.
				try {
					double endocrine= (float)retObj.getDouble("endocrine");
					info.setEndocrine((float)endocrine);
				} catch (Exception e) {
				}
				
				try {
					double temperature= retObj.getDouble("temperature");
					info.setTemperature((float)temperature);
				} catch (Exception e) {
				}
			

				// The raw DRsStr value goes through setDRsStr, so only its grade is kept.
				String dRsStr = retObj.getString("DRsStr");
				info.setDRsStr(dRsStr);
				
				float dc = (float)retObj.getDouble("DcValue");
				info.setDcValue((float)dc);
				
				long tm = retObj.getLong("StartTime");
				info.setStarttime(tm);
				
				tm = retObj.getLong("EndTime");
				info.setEndtime(tm);
				
			}

			
			// trendList is required, and entries 0 to 4 must exist, or the parse returns null.
			JSONArray array = strObj.getJSONArray("trendList");
			
			
			SingleRpt_HrvModel mSingleRpt_HrvModelTP = new SingleRpt_HrvModel();
			SingleRpt_HrvModel mSingleRpt_HrvModelLFHF = new SingleRpt_HrvModel();
			SingleRpt_HrvModel mSingleRpt_HrvModelDs = new SingleRpt_HrvModel();
			SingleRpt_HrvModel mSingleRpt_HrvModelAvg = new SingleRpt_HrvModel();
			SingleRpt_HrvModel mSingleRpt_HrvModelHF = new SingleRpt_HrvModel();
			SingleRpt_HrvModel mSingleRpt_HrvModelSDNN = new SingleRpt_HrvModel();
			SingleRpt_HrvModel mSingleRpt_HrvModelEndocrine = new SingleRpt_HrvModel();	
			
			
			// Each entry may be either a nested array whose first object is used or the object
			// itself. When getJSONArray throws because the entry is not an array, the fallback
			// reads it as an object. If that also fails, the exception reaches the outer catch.
			retObj=null;
			try 
			{
				retObj=array.getJSONArray(0).getJSONObject(0);		
			} 
			catch (Exception e) 
			{ 
				retObj=array.getJSONObject(0);		
			}
			
			// Trend positions are fixed: 0 is HF, 1 LFHF, 2 Ds, 3 Avg, 4 SDNN, 5 Endocrine and 6
			// Vlf.
			mSingleRpt_HrvModelHF=SingleRpt_HrvModel.parseJson(retObj);
			info.setmSingleRpt_HrvModelHF(mSingleRpt_HrvModelHF);
			
			
			retObj=null;
			try 
			{
				retObj=array.getJSONArray(1).getJSONObject(0);		
			} 
			catch (Exception e) 
			{ 
				retObj=array.getJSONObject(1);		
			}
			
			mSingleRpt_HrvModelLFHF=SingleRpt_HrvModel.parseJson(retObj);
			info.setmSingleRpt_HrvModelLFHF(mSingleRpt_HrvModelLFHF);
			
			
			retObj=null;
			try 
			{
				retObj=array.getJSONArray(2).getJSONObject(0);		
			} 
			catch (Exception e) 
			{ 
				retObj=array.getJSONObject(2);		
			}
		
			mSingleRpt_HrvModelDs=SingleRpt_HrvModel.parseJson(retObj);
			info.setmSingleRpt_HrvModelDs(mSingleRpt_HrvModelDs);
			
			
			
			retObj=null;
			try 
			{
				retObj=array.getJSONArray(3).getJSONObject(0);		
			} 
			catch (Exception e) 
			{ 
				retObj=array.getJSONObject(3);		
			}
		
			mSingleRpt_HrvModelAvg=SingleRpt_HrvModel.parseJson(retObj);
			info.setmSingleRpt_HrvModelAvg(mSingleRpt_HrvModelAvg);
			
			
			
			
			retObj=null;
			try 
			{
				retObj=array.getJSONArray(4).getJSONObject(0);		
			} 
			catch (Exception e) 
			{ 
				retObj=array.getJSONObject(4);		
			}
			
			mSingleRpt_HrvModelSDNN=SingleRpt_HrvModel.parseJson(retObj);
			info.setmSingleRpt_HrvModelSDNN(mSingleRpt_HrvModelSDNN);
		
			
			
			
			// Index 5 is read only when the array has at least six entries. A failure in locating
			// it still aborts the whole parse, but a failure inside SingleRpt_HrvModel.parseJson
			// is swallowed and leaves the endocrine model null.
			if(array.length() >= 6)
			{
				retObj=null;
				try 
				{
					retObj=array.getJSONArray(5).getJSONObject(0);		
				} 
				catch (Exception e) 
				{ 
					retObj=array.getJSONObject(5);		
				}
				
				try {
					mSingleRpt_HrvModelEndocrine=SingleRpt_HrvModel.parseJson(retObj);
					info.setmSingleRpt_HrvModelEndocrine(mSingleRpt_HrvModelEndocrine);
				} catch (Exception e) {
				}
				
			}
			
			

			Log.d("ttt", "array.length()="+array.length());
			
			// Index 6 is optional in the same way; a failing trend parse only prints a stack trace
			// and leaves the Vlf model null.
			if(array.length() >= 7)
			{

				retObj=null;
				try 
				{
					retObj=array.getJSONArray(6).getJSONObject(0);		
				} 
				catch (Exception e) 
				{ 
					retObj=array.getJSONObject(6);		
				}
				
				try {

					SingleRpt_HrvModel mSingleRpt_HrvModel=SingleRpt_HrvModel.parseJson(retObj);
					info.setmSingleRpt_HrvModelVlf(mSingleRpt_HrvModel);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			//饼状图数据
			JSONArray pieArray =null;
			// A missing pielist is tolerated and leaves all four pie lists null.
			try 
			{
				pieArray=strObj.getJSONArray("pielist");		
			} 
			catch (Exception e) 
			{ 
			}
			
			if(pieArray!=null)
			{
				// Once pielist exists, positions 0 to 3 map to TP, LFHF, SDNN and DC, and all four
				// must be present or the whole parse returns null. retObj is overwritten at each
				// step, so it is not reset between entries.
				retObj=null;	
				
				try 
				{
					retObj=pieArray.getJSONArray(0).getJSONObject(0);		
				} 
				catch (Exception e) 
				{ 
					retObj=pieArray.getJSONObject(0);		
				}
				
				info.HevModelPieModels_TP=async(retObj);
				
				try 
				{
					retObj=pieArray.getJSONArray(1).getJSONObject(0);		
				} 
				catch (Exception e) 
				{ 
					retObj=pieArray.getJSONObject(1);		
				}
				
				info.HevModelPieModels_LFHF=async(retObj);

				try 
				{
					retObj=pieArray.getJSONArray(2).getJSONObject(0);		
				} 
				catch (Exception e) 
				{ 
					retObj=pieArray.getJSONObject(2);		
				}
				
				info.HevModelPieModels_SDNN=async(retObj);
				
				try 
				{
					retObj=pieArray.getJSONArray(3).getJSONObject(0);		
				} 
				catch (Exception e) 
				{ 
					retObj=pieArray.getJSONObject(3);		
				}
				
				info.HevModelPieModels_DC=async(retObj);

			}
			
			return info;
		} catch (Exception e) {
			// Every uncaught failure ends here, so callers get null rather than a partial report.
			LogPrinter.print("SingleRpt_HrvModel parseJson exp:", e);
		}
		return null;
	}
	
	
    /**
     * Builds one HevModelPieModel per element of the object's "items" array, copying "name" and
     * "percent". An empty array gives an empty list.
     */
    private static  List<HevModelPieModel> async(JSONObject trendObj)
    {
    	List<HevModelPieModel> res=new ArrayList<HevModelPieModel>();
    	
		try {		
			JSONArray ylblArray = trendObj.getJSONArray("items");
			for (int i = 0; i < ylblArray.length(); i++) 
			{
				JSONObject obj =(JSONObject) ylblArray.get(i);
				
				if (obj != null)
				{
					HevModelPieModel model = new HevModelPieModel();
					model.name=obj.getString("name");
					model.percent=(float)obj.getDouble("percent");
					
					res.add(model);			
				}
				
			}		
		} catch (Exception e) {
			// Any failure returns null instead of a partial list: a missing "items", a non-object
			// element or a missing name or percent.
			res=null;
		}
    	
    	
    	return res; 
    }


	/**
	 * 蓝牙获得检测报告json数据
	 */
	public static SingleRpt_HrvModel_Parent parseBluetoothJson(String jsonStr) {
		
		// Expects result under "r1006" and then "result", with scalars in the required
		// "ReportOfHRV" object. Every scalar key there is required, and endocrine, temperature and
		// pielist are not read. The raw string is kept for getMaps just as in parseJson.
		SingleRpt_HrvModel_Parent info = new SingleRpt_HrvModel_Parent(); 
		info.AllJsonStr = jsonStr;
		
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			
		
			JSONObject strObj = jsonObj.getJSONObject("r1006").getJSONObject("result");
			
			JSONObject retObj = strObj.getJSONObject("ReportOfHRV");		
			
			int l;
			
			l = retObj.getInt("HeartIndex");
			info.setHeartIndex(l);
			
			l = retObj.getInt("AvgHeart");
			info.setAvgheart(l);
			
			l = retObj.getInt("LF");
			info.setLF(l);
			
			l = retObj.getInt("HF");
			info.setHF(l);
			
			float lf_hf = (float)retObj.getDouble("LFHF");
			info.setLF_HF(lf_hf);
	
			double sdnn = retObj.getDouble("SDNN");
			info.setSDNN((float)sdnn);
		
				
			String dRsStr = retObj.getString("DRsStr");
			info.setDRsStr(dRsStr);
			
			double dc = retObj.getDouble("DcValue");
			info.setDcValue((float)dc);
						
			long tm = retObj.getLong("StartTime");
			info.setStarttime(tm);
			
			tm = retObj.getLong("EndTime");
			info.setEndtime(tm);
			
			// Only trendList entries 0 to 4 are read here, with the same nested-array-or-object
			// fallback and the same index order as parseJson. Entries 5 and 6 are ignored.
			JSONArray array = strObj.getJSONArray("trendList");
			
			
			SingleRpt_HrvModel mSingleRpt_HrvModelTP = new SingleRpt_HrvModel();
			SingleRpt_HrvModel mSingleRpt_HrvModelLFHF = new SingleRpt_HrvModel();
			SingleRpt_HrvModel mSingleRpt_HrvModelDs = new SingleRpt_HrvModel();
			SingleRpt_HrvModel mSingleRpt_HrvModelAvg = new SingleRpt_HrvModel();
			SingleRpt_HrvModel mSingleRpt_HrvModelHF = new SingleRpt_HrvModel();
			
			
			
			retObj=null;
			try 
			{
				retObj=array.getJSONArray(0).getJSONObject(0);		
			} 
			catch (Exception e) 
			{ 
				retObj=array.getJSONObject(0);		
			}
			
			mSingleRpt_HrvModelHF=SingleRpt_HrvModel.parseJson(retObj);
			info.setmSingleRpt_HrvModelHF(mSingleRpt_HrvModelHF);
			
			
			retObj=null;
			try 
			{
				retObj=array.getJSONArray(1).getJSONObject(0);		
			} 
			catch (Exception e) 
			{ 
				retObj=array.getJSONObject(1);		
			}
			
			mSingleRpt_HrvModelLFHF=SingleRpt_HrvModel.parseJson(retObj);
			info.setmSingleRpt_HrvModelLFHF(mSingleRpt_HrvModelLFHF);
			
			
			retObj=null;
			try 
			{
				retObj=array.getJSONArray(2).getJSONObject(0);		
			} 
			catch (Exception e) 
			{ 
				retObj=array.getJSONObject(2);		
			}
		
			mSingleRpt_HrvModelDs=SingleRpt_HrvModel.parseJson(retObj);
			info.setmSingleRpt_HrvModelDs(mSingleRpt_HrvModelDs);
			
			
			
			retObj=null;
			try 
			{
				retObj=array.getJSONArray(3).getJSONObject(0);		
			} 
			catch (Exception e) 
			{ 
				retObj=array.getJSONObject(3);		
			}
		
			mSingleRpt_HrvModelAvg=SingleRpt_HrvModel.parseJson(retObj);
			info.setmSingleRpt_HrvModelAvg(mSingleRpt_HrvModelAvg);
			
			
			
			retObj=null;
			try 
			{
				retObj=array.getJSONArray(4).getJSONObject(0);		
			} 
			catch (Exception e) 
			{ 
				retObj=array.getJSONObject(4);		
			}
			
			// Entry 4 is parsed into the Avg local variable, but it is stored as the SDNN model;
			// the Avg model set just above keeps entry 3.
			mSingleRpt_HrvModelAvg=SingleRpt_HrvModel.parseJson(retObj);
			info.setmSingleRpt_HrvModelSDNN(mSingleRpt_HrvModelAvg);
			
			
			
			
			return info;
		} catch (Exception e) {
			LogPrinter.print("SingleRpt_HrvModel parseJson exp:", e);
		}
		return null;
	}
	
	/**
	 * Packs one storage row keyed by rptId. It holds heartIndex, avgheart, LF, HF, LF_HF, DcValue,
	 * the graded DRsStr and the full raw JSON under "jsonStr". The trend models and pie lists are
	 * not stored separately, only as part of that JSON.
	 */
	public ContentValues getMaps(String rptId)
	{
		ContentValues cv = new ContentValues();
		cv.put("rptid", rptId);
		cv.put("heartIndex", heartIndex);
		cv.put("avgheart", avgheart);
		cv.put("LF", LF);
		cv.put("HF", HF);
		cv.put("LF_HF", LF_HF);
		cv.put("DcValue", DcValue);
		cv.put("DRsStr", DRsStr);		
		cv.put("jsonStr", AllJsonStr);		
		return cv;
	}
	
	public long getStarttime() {
		return starttime;
	}
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
	public long getEndtime() {
		return endtime;
	}
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
	public int getHeartIndex() {
		return heartIndex;
	}
	public void setHeartIndex(int heartIndex) {
		this.heartIndex = heartIndex;
	}
	public int getAvgheart() {
		return avgheart;
	}
	public void setAvgheart(int avgheart) {
		this.avgheart = avgheart;
	}
	public long getLF() {
		return LF;
	}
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
	public float getDcValue() {
		return DcValue;
	}
	public void setDcValue(float dcValue) {
		DcValue = dcValue;
	}
	public SingleRpt_HrvModel getmSingleRpt_HrvModelAvg() {
		return mSingleRpt_HrvModelAvg;
	}
	public void setmSingleRpt_HrvModelAvg(
			SingleRpt_HrvModel mSingleRpt_HrvModelAvg) {
		this.mSingleRpt_HrvModelAvg = mSingleRpt_HrvModelAvg;
	}
	public SingleRpt_HrvModel getmSingleRpt_HrvModelSDNN() {
		return mSingleRpt_HrvModelSDNN;
	}
	public void setmSingleRpt_HrvModelSDNN(
			SingleRpt_HrvModel mSingleRpt_HrvModelSDNN) {
		this.mSingleRpt_HrvModelSDNN = mSingleRpt_HrvModelSDNN;
	}
	public SingleRpt_HrvModel getmSingleRpt_HrvModelVlf() {
		return mSingleRpt_HrvModelVlf;
	}
	/**
	 * Logs whether the Vlf model is null before storing it, so a failed index-6 parse can be seen
	 * in the log.
	 */
	public void setmSingleRpt_HrvModelVlf(
			SingleRpt_HrvModel mSingleRpt_HrvModelVlf) {
		if (mSingleRpt_HrvModelVlf==null) {
			Log.d("tttt", "sin-setmSingleRpt_HrvModelVlf:mSingleRpt_HrvModelVlf is null");
		}else {
			Log.d("tttt", "sin-setmSingleRpt_HrvModelVlf:mSingleRpt_HrvModelVlf is not null");
		}
		this.mSingleRpt_HrvModelVlf = mSingleRpt_HrvModelVlf;
	}
	
	/**
	 * Each pie list stays null when pielist is absent or when async fails for its entry.
	 */
	private List<HevModelPieModel> HevModelPieModels_TP;
	
	private List<HevModelPieModel> HevModelPieModels_LFHF;
	
	private List<HevModelPieModel> HevModelPieModels_SDNN;
	
	private List<HevModelPieModel> HevModelPieModels_DC;
	
	
	/**
	 * Each trend model is whatever SingleRpt_HrvModel.parseJson returned for its trendList
	 * position; Vlf and Endocrine stay null when their optional entries are missing.
	 */
	private SingleRpt_HrvModel mSingleRpt_HrvModelHF;
	
	private SingleRpt_HrvModel mSingleRpt_HrvModelLFHF;
	
	private SingleRpt_HrvModel mSingleRpt_HrvModelDs;
	
	private SingleRpt_HrvModel mSingleRpt_HrvModelAvg;
	
	private SingleRpt_HrvModel mSingleRpt_HrvModelSDNN;
	
	private SingleRpt_HrvModel mSingleRpt_HrvModelVlf;
	
	private SingleRpt_HrvModel mSingleRpt_HrvModelEndocrine;
	
	/**
	 * Set to the input string by both parsers before parsing begins; getMaps writes it out as
	 * "jsonStr".
	 */
	private String AllJsonStr = "";
}
