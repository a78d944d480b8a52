/*
 * Holds one delivery address, either built from the address-list reply by parseJson or stored as a
 * user_address row through getMaps. parseJson leaves mobile and _id unset, so mobile has to be
 * filled in before the row is written.
 */
package com.ralvaria.xinxiao.model.user;

import android.content.ContentValues;

import com.ralvaria.xinxiao.util.LogPrinter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户收货地址（user_address 一行；地址列表返回的 result.useraddress 数组的一项）
 */
public class UserAddressModel {

	private int _id = 0;			//本地行号
	private int sn = 0;				//服务器上的地址编号
	private String mobile = null;	//所属用户手机号
	private String name = null;		//收货人
	private String phone = null;	//收货人电话
	private String province = null;	//省
	private String city = null;		//市
	private String area = null;		//区县
	private String addr = null;		//详细地址
	/**
	 * Any non-zero value counts as default in isDefaultAddr; parseJson reads it from the
	 * lower-case key defaultaddr.
	 */
	private int defaultAddr = 0;	//1-默认地址

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public int getDefaultAddr() {
		return defaultAddr;
	}

	public void setDefaultAddr(int defaultAddr) {
		this.defaultAddr = defaultAddr;
	}

	public boolean isDefaultAddr() {
		return defaultAddr != 0;
	}

	/**
	 * The user_address columns except _id, which SQLite assigns.
	 */
	public ContentValues getMaps() {
		ContentValues cv = new ContentValues();
		cv.put("sn", sn);
		cv.put("mobile", mobile);
		cv.put("name", name);
		cv.put("phone", phone);
		cv.put("province", province);
		cv.put("city", city);
		cv.put("area", area);
		cv.put("addr", addr);
		cv.put("defaultAddr", defaultAddr);
		return cv;
	}

	/**
	 * 地址列表的整个返回：{"code":0,"result":{"useraddress":[{"sn":..,"name":..,"phone":..,
	 * "province":..,"city":..,"area":..,"addr":..,"defaultaddr":0|1}]}}。解析失败时返回 null。
	 */
	public static List<UserAddressModel> parseJson(String jsonStr) {
		List<UserAddressModel> ret = null;
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject retObj = (JSONObject) jsonParser.nextValue();
			// A top level that is not an object fails the cast, and a missing result or
			// useraddress throws; both end in the catch, so the caller gets null, not an empty
			// list. An empty array gives an empty list.
			JSONArray list = retObj.getJSONObject("result").getJSONArray("useraddress");
			ret = new ArrayList<UserAddressModel>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				UserAddressModel info = new UserAddressModel();
				// sn is the one required key: an item without a numeric sn throws and drops the
				// whole list, while the other keys fall back to "" or 0.
				info.setSn(obj.getInt("sn"));
				info.setName(obj.optString("name", ""));
				info.setPhone(obj.optString("phone", ""));
				info.setProvince(obj.optString("province", ""));
				info.setCity(obj.optString("city", ""));
				info.setArea(obj.optString("area", ""));
				info.setAddr(obj.optString("addr", ""));
				info.setDefaultAddr(obj.optInt("defaultaddr", 0));
				ret.add(info);
			}
		} catch (Exception e) {
			LogPrinter.print("UserAddressModel parseJson exp:", e);
			// ret may already hold the items parsed before the failure; resetting it keeps the
			// result all or nothing.
			ret = null;
		}
		return ret;
	}
}
