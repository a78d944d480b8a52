/*
 * Holds one entry of a visit statistics list: a count with avatar, name and vmobile strings.
 * parseJson builds the list from a server response, and getMaps turns one entry into ContentValues
 * tagged with a report id and time.
 */
package com.ralvaria.xinxiao.model.report;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 监护分享报告
 */
public class VisitStatModel  extends BaseModel{
	private int count = 0;
	private String avatar = null;
	private String name = null;
	private String vmobile = null;
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVmobile() {
		return vmobile;
	}
	public void setVmobile(String vmobile) {
		this.vmobile = vmobile;
	}

	/**
	 * 返回Values
	 * @param rptId
	 * @param rptTime
	 * @return
	 */
	public ContentValues getMaps(String rptId,long rptTime) {
		ContentValues cv = new ContentValues();
		cv.put("rptid" , rptId);
		cv.put("rpttime" , rptTime);

		cv.put("count", count);
		cv.put("avatar", avatar);
		cv.put("name", name);
		cv.put("vmobile", vmobile);
		return cv;
	}
	public ContentValues getMaps(String rptId) {
		ContentValues cv = new ContentValues();
		cv.put("rptid" , rptId);
		// rpttime is taken from the object's own rptTime field, not from a parameter.
		cv.put("rpttime" , rptTime);

		cv.put("count", count);
		cv.put("avatar", avatar);
		cv.put("name", name);
		cv.put("vmobile", vmobile);
		return cv;
	}
	/**
	 * Reads result.vististatList, where each element needs vmobile, count, avatar and name. An
	 * exception stops the loop but keeps the entries already added, so with three elements where
	 * the third lacks name, a list of two comes back.
	 */
	public static List<VisitStatModel> parseJson(String jsonStr){
		List<VisitStatModel> list = new ArrayList<VisitStatModel>();
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject retObj = (JSONObject) jsonParser.nextValue();
			retObj = retObj.getJSONObject("result");
			JSONArray array = retObj.getJSONArray("vististatList");
			for(int i = 0 ; i < array.length(); i++){
				JSONObject itemObj = array.getJSONObject(i);
				VisitStatModel info =new VisitStatModel();
				String str = itemObj.getString("vmobile");
				info.setVmobile(str);
				
				int v = itemObj.getInt("count");
				info.setCount(v);
				
				str = itemObj.getString("avatar");
				info.setAvatar(str);
				
				str = itemObj.getString("name");
				info.setName(str);
				
				list.add(info);
			}
		} catch (Exception e) {
			LogPrinter.print("VisitStatInfo parseJson exp:", e);
		}
		// An empty list, whether from an empty array or from a failure on the first element, is
		// returned as null.
		if(list.size()<=0) list = null;
		return list;
	}
}
