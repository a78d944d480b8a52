/*
 * Holds the app user's settings: login mobile, a light switch flag, font size, and an emergency
 * contact name and phone. getMaps writes all five fields as ContentValues, and
 * parseJson_UrgentUser fills only the contact pair from a server response.
 */
package com.ralvaria.xinxiao.model.user;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.ValueCheck;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * APP用户设置信息
 */
public class UserSetModel extends BaseModel{
	private String mobile = null;//当前用户手机登录号
	private int lightSwitch = 0;//灯光开关
	private float fontSize = 18f;//字体大小
	private String urgentUser = null;//紧急联系人
	private String urgentPhone = null;//紧急联系手机
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getLightSwitch() {
		return lightSwitch;
	}

	public void setLightSwitch(int lightSwitch) {
		this.lightSwitch = lightSwitch;
	}
	public boolean isLightSwitch(){
		// Any non-zero value counts as on, so 1 and 2 both return true.
		if(lightSwitch!=0) return true;
		return false;
	}
	public float getFontSize() {
		return fontSize;
	}
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}
	public String getUrgentUser() {
		return urgentUser;
	}
	public void setUrgentUser(String urgentUser) {
		this.urgentUser = urgentUser;
	}
	public String getUrgentPhone() {
		return urgentPhone;
	}
	public void setUrgentPhone(String urgentPhone) {
		this.urgentPhone = urgentPhone;
	}
	/**
	 * 返回Values
	 * @return
	 */
	public ContentValues getMaps() {
		ContentValues cv = new ContentValues();
		cv.put("mobile" , mobile);
		
		cv.put("lightSwitch" ,lightSwitch);
		cv.put("fontSize" ,fontSize);
		cv.put("urgentUser" ,urgentUser);
		cv.put("urgentPhone" ,urgentPhone);
		return cv;
	}
	/**
	 * json返回值的处理
	 * @param jsonStr
	 * @return
	 */
	public static UserSetModel parseJson_UrgentUser(String jsonStr){
		// Reads the name and contact fields of result.emergencycontact. Each value is stored only
		// when ValueCheck.isNull returns false for it; otherwise that field stays null.
		UserSetModel info = new UserSetModel();
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject retObj = (JSONObject) jsonParser.nextValue();
	     	retObj = retObj.getJSONObject("result");
			retObj = retObj.getJSONObject("emergencycontact");
	     	
	     	String value = retObj.getString("name");
			if(!ValueCheck.isNull(value)) info.setUrgentUser(value);
			
			value = retObj.getString("contact");
			if(!ValueCheck.isNull(value)) info.setUrgentPhone(value);

		} catch (Exception e) {
			LogPrinter.print("UserSetModel parseJson_UrgentUser exp:", e);
		}
		// Returns null unless both contact fields were set. This also covers parse failures,
		// because an exception before either setter runs leaves the fields null.
		if(info.getUrgentUser()==null || info.getUrgentPhone() ==null) info =null;
		return info;
	}
	
}
