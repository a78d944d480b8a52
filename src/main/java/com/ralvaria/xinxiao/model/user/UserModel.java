/*
 * Holds one user's profile and moves it between three shapes: the Getuserinfo reply read by
 * parseJson, the Moduserinfo request body built by getUserJsonString, and a user_info row built by
 * getMaps. Text fields stay null when the reply lacks them or carries JSON null. getMaps leaves
 * null text out except mobile, birth and history, and getUserJsonString leaves every null field
 * out, so a partial model does not blank stored or remote values. sex, height and weight are ints
 * with defaults 1, 0 and 0 and are always written.
 */
package com.ralvaria.xinxiao.model.user;

import android.content.ContentValues;

import com.ralvaria.xinxiao.util.LogPrinter;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用户基本资料（user_info 一行；Getuserinfo 的 result.userinfo，Moduserinfo 的 userinfo）
 */
public class UserModel {

	private String mobile = null;	//登录手机号
	private String nick = null;		//昵称
	private int sex = 1;			//1-男，2-女
	private String birth = null;	//生日 yyyy-MM-dd
	private int height = 0;			//身高 cm
	private int weight = 0;			//体重 kg
	/**
	 * Kept as the raw text, e.g. "0,3,7"; this class neither splits nor checks it.
	 */
	private String history = null;	//常见病，逗号分隔的编号 0..9
	private String other = null;	//其他病史，空格分隔
	/**
	 * The key is spelled provice in the row, the request and the reply alike, so renaming it on
	 * one side alone breaks the match.
	 */
	private String provice = null;	//省
	private String city = null;		//市
	private String district = null;	//区县
	private String address = null;	//详细地址
	private String scancode = null;	//二维码
	private String icon = null;		//头像网址

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setScancode(String scancode) {
		this.scancode = scancode;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * The user_info columns. Text fields left null are not put, so a saved row keeps its stored
	 * value; birth and history, which the table requires, go in empty when not set.
	 */
	public ContentValues getMaps() {
		ContentValues cv = new ContentValues();
		// mobile is put even when null; the other optional text columns go through putText.
		cv.put("mobile", mobile);
		putText(cv, "nick", nick);
		cv.put("sex", sex);
		cv.put("birth", birth == null ? "" : birth);
		cv.put("height", height);
		cv.put("weight", weight);
		cv.put("history", history == null ? "" : history);
		putText(cv, "other", other);
		putText(cv, "provice", provice);
		putText(cv, "city", city);
		putText(cv, "district", district);
		putText(cv, "address", address);
		putText(cv, "scancode", scancode);
		putText(cv, "icon", icon);
		return cv;
	}

	/**
	 * Skipping null keeps a partial update from overwriting a stored column; an empty string is
	 * still put.
	 */
	private static void putText(ContentValues cv, String key, String value) {
		if (value != null) {
			cv.put(key, value);
		}
	}

	/**
	 * Moduserinfo 的请求体：{"userinfo":{...}}，键名同 user_info 列名；为 null 的文字项不发送。
	 */
	public String getUserJsonString() {
		JSONObject info = new JSONObject();
		try {
			// org.json's put with a null value removes the key instead of storing JSON null, so
			// each null text field is simply absent from the body, while the int fields are always
			// sent.
			info.put("mobile", mobile);
			info.put("nick", nick);
			info.put("sex", sex);
			info.put("birth", birth);
			info.put("height", height);
			info.put("weight", weight);
			info.put("history", history);
			info.put("other", other);
			info.put("provice", provice);
			info.put("city", city);
			info.put("district", district);
			info.put("address", address);
			info.put("icon", icon);
			JSONObject ret = new JSONObject();
			ret.put("userinfo", info);
			return ret.toString();
		} catch (Exception e) {
			LogPrinter.print("UserModel getUserJsonString exp:", e);
		}
		// Reached only when building the body failed; the empty object carries no userinfo.
		return "{}";
	}

	/**
	 * Getuserinfo 的整个返回：{"code":0,"result":{"userinfo":{...}}}。解析失败或没有 mobile 时返回 null。
	 */
	public static UserModel parseJson(String jsonStr) {
		UserModel info = null;
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject retObj = (JSONObject) jsonParser.nextValue();
			// A reply whose top level is not an object, or that lacks result or userinfo, throws
			// and ends as null.
			retObj = retObj.getJSONObject("result").getJSONObject("userinfo");
			info = new UserModel();
			info.setMobile(getText(retObj, "mobile"));
			info.setNick(getText(retObj, "nick"));
			// sex, height and weight fall back to 1, 0 and 0 when the key is absent or not
			// numeric.
			info.setSex(retObj.optInt("sex", 1));
			info.setBirth(getText(retObj, "birth"));
			info.setHeight(retObj.optInt("height", 0));
			info.setWeight(retObj.optInt("weight", 0));
			info.setHistory(getText(retObj, "history"));
			info.setOther(getText(retObj, "other"));
			info.setProvice(getText(retObj, "provice"));
			info.setCity(getText(retObj, "city"));
			info.setDistrict(getText(retObj, "district"));
			info.setAddress(getText(retObj, "address"));
			info.setScancode(getText(retObj, "scancode"));
			info.setIcon(getText(retObj, "icon"));
		} catch (Exception e) {
			LogPrinter.print("UserModel parseJson exp:", e);
			info = null;
		}
		// A reply without a mobile counts as failed, so every non-null result carries a mobile.
		if (info != null && info.getMobile() == null) {
			info = null;
		}
		return info;
	}

	/**
	 * Checking has and isNull first makes an absent key and a JSON null both read as null rather
	 * than as text; any other value comes back through optString as text, so a number 170 reads
	 * "170".
	 */
	private static String getText(JSONObject obj, String key) {
		if (!obj.has(key) || obj.isNull(key)) {
			return null;
		}
		return obj.optString(key, null);
	}
}
