/*
 * Holds one report's user-feel record: an integer sleep value plus two comma-separated code lists,
 * status and behavior. parseJson builds it from a server response, and getMaps turns it into
 * ContentValues keyed by column name. Each is...Feel and is...Behaior check tests whether one
 * numeric code appears in status or behavior.
 */
package com.ralvaria.xinxiao.model.report;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用户状态
 */
public class UserFeelModel extends BaseModel{
	private int sleep = 0;//睡眠质量
	private String status = "";//用户状态
	private String behavior = "";//不良行为
	public int getSleep() {
		return sleep;
	}
	public void setSleep(int sleep) {
		this.sleep = sleep;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getBehavior() {
		return behavior;
	}
	public void setBehavior(String behavior) {
		this.behavior = behavior;
	}
	/**
	 * 返回Values
	 * @param rptId
	 * @param rptTime
	 * @return
	 */
	public ContentValues getMaps(String rptId , long rptTime) {
		// Keys rptid and rpttime link the row to its report, and the remaining keys mirror the
		// three fields, so these names must match the storage columns.
		ContentValues cv = new ContentValues();
		cv.put("rptid" , rptId);
		cv.put("rpttime" , rptTime);

		cv.put("sleep", sleep);
		cv.put("status", status);
		cv.put("behavior", behavior);
		return cv;
	}
	/**
	 * Same as the two-argument form, but rpttime comes from the rptTime field the object already
	 * holds rather than from a parameter.
	 */
	public ContentValues getMaps(String rptId) {
		ContentValues cv = new ContentValues();
		cv.put("rptid" , rptId);
		cv.put("rpttime" , rptTime);

		cv.put("sleep", sleep);
		cv.put("status", status);
		cv.put("behavior", behavior);
		return cv;
	}
	/**
	 * json返回值的处理
	 * @param jsonStr
	 * @return
	 */
	public static UserFeelModel parseJson(String jsonStr){
		// Expects {"result":{"userfeel":{"sleep":int,"status":string,"behavior":string}}}. A
		// missing key, a wrong type or a top-level value that is not an object throws; the
		// exception is logged and the result becomes null, so callers must check for null.
		UserFeelModel info ;
		try {
			info = new UserFeelModel();
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject retObj = (JSONObject) jsonParser.nextValue();
	     	retObj = retObj.getJSONObject("result");
			retObj = retObj.getJSONObject("userfeel");
	     	int v =  retObj.getInt("sleep");
	     	info.setSleep(v);
	     	
	     	String str = retObj.getString("status");
	     	info.setStatus(str);
	     	
	     	str = retObj.getString("behavior");
	     	info.setBehavior(str);

		} catch (Exception e) {
			info = null;
			LogPrinter.print("UserFeelInfo parseJson exp:", e);
		}
		return info;
	}
	
	public boolean isGoodFeel(){
		// status must not be null, since split runs outside the try. Each comma token is parsed
		// and compared with 0, and tokens that are not plain integers, such as " 0" with a space
		// or the single empty token from an empty status, are skipped. Example: status "2,0"
		// returns true on its second token, while "" yields [""] and returns false.
		String[] list = status.split(",");
		for(int i = 0 ; i < list.length; i++){
			try{
				int v = Integer.parseInt(list[i]);
				if(v == 0){
					return true;
				}
			}catch(Exception e){}
		}
		return false;
	}
	/**
	 * Same scan as isGoodFeel, matching code 1; the sibling checks below use codes 2 to 5 in the
	 * same way.
	 */
	public boolean isBreastFeel(){
		String[] list = status.split(",");
		for(int i = 0 ; i < list.length; i++){
			try{
				int v = Integer.parseInt(list[i]);
				if(v == 1){
					return true;
				}
			}catch(Exception e){}
		}
		return false;
	}
	public boolean isHeadFeel(){
		String[] list = status.split(",");
		for(int i = 0 ; i < list.length; i++){
			try{
				int v = Integer.parseInt(list[i]);
				if(v == 2){
					return true;
				}
			}catch(Exception e){}
		}
		return false;
	}
	
	public boolean isWeakFeel(){
		String[] list = status.split(",");
		for(int i = 0 ; i < list.length; i++){
			try{
				int v = Integer.parseInt(list[i]);
				if(v == 3){
					return true;
				}
			}catch(Exception e){}
		}
		return false;
	}
	
	//失眠症
	public boolean isSleepFeel(){
		String[] list = status.split(",");
		for(int i = 0 ; i < list.length; i++){
			try{
				int v = Integer.parseInt(list[i]);
				if(v == 4){
					return true;
				}
			}catch(Exception e){}
		}
		return false;
	}
	public boolean isLossFeel(){
		String[] list = status.split(",");
		for(int i = 0 ; i < list.length; i++){
			try{
				int v = Integer.parseInt(list[i]);
				if(v == 5){
					return true;
				}
			}catch(Exception e){}
		}
		
		return false;
	}
	public boolean isSportBehaior(){
		// Scans behavior instead of status with the same token rules; this one matches code 0, and
		// the following checks match 1 to 5 in order.
		String[] list = behavior.split(",");
		for(int i = 0 ; i < list.length; i++){
			try{
				int v = Integer.parseInt(list[i]);
				if(v == 0){
					return true;
				}
			}catch(Exception e){}
		}
		return false;
	}
	public boolean isEmottonBehaior(){
		String[] list = behavior.split(",");
		for(int i = 0 ; i < list.length; i++){
			try{
				int v = Integer.parseInt(list[i]);
				if(v == 1){
					return true;
				}
			}catch(Exception e){}
		}
		return false;
	}
	public boolean isWineBehaior(){
		String[] list = behavior.split(",");
		for(int i = 0 ; i < list.length; i++){
			try{
				int v = Integer.parseInt(list[i]);
				if(v == 2){
					return true;
				}
			}catch(Exception e){}
		}
		return false;
	}
	public boolean isCoffeBehaior(){
		String[] list = behavior.split(",");
		for(int i = 0 ; i < list.length; i++){
			try{
				int v = Integer.parseInt(list[i]);
				if(v == 3){
					return true;
				}
			}catch(Exception e){}
		}
		return false;
	}
	public boolean isMissBehaior(){
		String[] list = behavior.split(",");
		for(int i = 0 ; i < list.length; i++){
			try{
				int v = Integer.parseInt(list[i]);
				if(v == 4){
					return true;
				}
			}catch(Exception e){}
		}
		return false;
	}
	public boolean isChangeBehaior(){
		String[] list = behavior.split(",");
		for(int i = 0 ; i < list.length; i++){
			try{
				int v = Integer.parseInt(list[i]);
				if(v == 5){
					return true;
				}
			}catch(Exception e){}
		}
		return false;
	}
}
