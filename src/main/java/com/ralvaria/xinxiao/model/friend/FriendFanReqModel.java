/*
 * Represents one incoming fan request and converts it between the server's JSON list, a
 * ContentValues row and a reply JSON body. parseJson builds one model per element of result, and
 * getMaps flattens a model for storage. getFansJsonString produces the request body from the
 * caller's isauth and message rather than the stored ones.
 */
package com.ralvaria.xinxiao.model.friend;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 新的粉丝请求列表结构体
 */
public class FriendFanReqModel extends BaseModel {
	private String reqid = null;
	private String mobile = null;
	private String name = null;
	private String message = null;
	private int isauth = 0;
	private int type = 0;

	/**
	 * @return the reqid
	 */
	public String getReqid() {
		return reqid;
	}

	/**
	 * @param reqid the reqid to set
	 */
	public void setReqid(String reqid) {
		this.reqid = reqid;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the isauth
	 */
	public int getIsauth() {
		return isauth;
	}

	/**
	 * @param isauth the isauth to set
	 */
	public void setIsauth(int isauth) {
		this.isauth = isauth;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Column names match the field names, and isauth and type are stored as integers.
	 */
	public ContentValues getMaps() {
		ContentValues cv = new ContentValues();
		
		cv.put("reqid", this.reqid);
		cv.put("mobile", this.mobile);
		cv.put("name", this.name);
		cv.put("message", this.message);
		cv.put("isauth", this.isauth);
		cv.put("type", this.type);
		
		return cv;
	}
	
	/**
	 * Returns the items parsed before the first error: a missing reqid, mobile or type in item 3
	 * leaves items 1 and 2 in the list and drops the rest. A result that is missing or not an
	 * array gives an empty list after logging.
	 */
	public static List<FriendFanReqModel> parseJson(String jsonStr) {
		List<FriendFanReqModel> list = new ArrayList<FriendFanReqModel>();
		JSONTokener jsonParser = null;
		
		try {
			jsonParser = new JSONTokener(jsonStr);
			
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
			JSONArray array = jsonObj.getJSONArray("result");
			
			for(int i = 0; i < array.length(); i++) {
				JSONObject itemObj = array.getJSONObject(i);
				
				FriendFanReqModel info = new FriendFanReqModel();
				String value = itemObj.getString("reqid");
				info.setReqid(value);
				value = itemObj.getString("mobile");
				info.setMobile(value);
				
				value = itemObj.getString("name");
				// name and message stay null when ValueCheck.isNull accepts the value.
				if(!ValueCheck.isNull(value)) {
					info.setName(value);
				}
				
				value = itemObj.getString("message");
				if(!ValueCheck.isNull(value)) {
					info.setMessage(value);
				}
			
				// isauth is optional
				try{
					// A missing or non-integer isauth is swallowed, so the item is still kept with
					// isauth 0.
					int iv = itemObj.getInt("isauth");
					info.setIsauth(iv);
				}catch (Exception e){
					
				}
				

				int iv = itemObj.getInt("type");
				info.setType(iv);
				
				list.add(info);
			}
		} catch(Exception exp) {
			LogPrinter.print("FriendFanReqModel parseJson exp:", exp);
		}
		
		return list;
	}
	
	/**
	 * Wraps the fields under "req"; in org.json a null name removes the key instead of writing
	 * null. A null msg throws before "req" is attached, so the result is then "{}".
	 */
	public String getFansJsonString(int isauth, String msg) {
		JSONObject whole = new JSONObject();
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("reqid", this.reqid);
			obj.put("mobile", this.mobile);
			obj.put("name", this.name == null ? null : new String(this.name.getBytes("utf-8"),"utf-8"));
			obj.put("message", new String(msg.getBytes("utf-8"),"utf-8"));
			obj.put("isauth", isauth);
			obj.put("type", this.type);
			
			whole.put("req", obj);
		} catch(JSONException exp) {
			exp.printStackTrace();
		} catch(Exception exp) {
			exp.printStackTrace();
		}
		
		return whole.toString();
	}

}
