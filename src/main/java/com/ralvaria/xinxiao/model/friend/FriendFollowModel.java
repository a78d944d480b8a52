/*
 * Represents one entry of the follow list, with the same fields and JSON keys as the fan list
 * model. parseJson builds one model per element of result, and getMaps flattens a model into a
 * ContentValues row for storage. getFollowJsonString serialises the same fields for sending,
 * wrapped under the key "fan".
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
 * 关注列表的结构体
 */
public class FriendFollowModel extends BaseModel {

	private String mobile = null;
	private String name = null;
	private String nick = null;
	private int emergency = 0;
	private String avatar = null;
	private int special = 0;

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
	 * @return the nick
	 */
	public String getNick() {
		return nick;
	}

	/**
	 * @param nick the nick to set
	 */
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	/**
	 * @return the emergency
	 */
	public int getEmergency() {
		return emergency;
	}

	/**
	 * @param emergency the emergency to set
	 */
	public void setEmergency(int emergency) {
		this.emergency = emergency;
	}

	/**
	 * @return the avatar
	 */
	public String getAvatar() {
		return avatar;
	}

	/**
	 * @param avatar the avatar to set
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	/**
	 * @return the special
	 */
	public int getSpecial() {
		return special;
	}

	/**
	 * @param special the special to set
	 */
	public void setSpecial(int special) {
		this.special = special;
	}
	
	/**
	 * Stores the JSON nickname value in the nick column; emergency and special stay 0 when
	 * parseJson found no integer for them.
	 */
	public ContentValues getMaps() {
		ContentValues cv = new ContentValues();
		
		cv.put("mobile", mobile);
		cv.put("name", name);
		cv.put("nick", nick);
		cv.put("emergency", emergency);
		cv.put("avatar", avatar);
		cv.put("special", special);
		
		return cv;
	}
	
	/**
	 * Parsing keeps only a prefix on error: for a result of four items where item 2 lacks avatar,
	 * only item 1 is returned. A result that is missing or not an array returns an empty list
	 * after logging.
	 */
	public static List<FriendFollowModel> parseJson(String jsonStr) {
		List<FriendFollowModel> list = new ArrayList<FriendFollowModel>();
		JSONTokener jsonParser = null;
		
		try {
			jsonParser = new JSONTokener(jsonStr);
			
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
			JSONArray array = jsonObj.getJSONArray("result");
			
			for(int i = 0; i < array.length(); i++) {
				JSONObject itemObj = array.getJSONObject(i);
				
				FriendFollowModel info = new FriendFollowModel();
				String value = itemObj.getString("mobile");
				info.setMobile(value);
				value = itemObj.getString("name");
				if(!ValueCheck.isNull(value)) {
					info.setName(value);
				}
				value = itemObj.getString("nickname");
				if(!ValueCheck.isNull(value)) {
					info.setNick(value);
				}
				value = itemObj.getString("avatar");
				if(!ValueCheck.isNull(value)) {
					info.setAvatar(value);
				}					
				// emergency and special are optional
				try{
					// Separate try blocks keep a bad emergency value from stopping special being
					// read.
					int iv = itemObj.getInt("emergency");
					info.setEmergency(iv);
				}catch (Exception e){

				}
				try{
					int iv = itemObj.getInt("special");
					info.setSpecial(iv);
				}catch (Exception e){
					
				}

				list.add(info);
			}
		} catch(Exception exp) {
			LogPrinter.print("FriendFollowModel parseJson exp:", exp);
		}
		
		return list;
	}
	
	/**
	 * The body has the form {"fan": {...}} with the key nick. If an exception is thrown, the
	 * partly filled obj is never attached and the result is "{}".
	 */
	public String getFollowJsonString() {
		JSONObject whole = new JSONObject();
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("mobile", this.mobile);
			obj.put("name", this.name == null ? null : new String(this.name.getBytes("utf-8"),"utf-8"));
			obj.put("nick", this.nick == null ? null : new String(this.nick.getBytes("utf-8"),"utf-8"));
			obj.put("avatar", this.avatar);
			obj.put("emergency", this.emergency);
			obj.put("special", this.special);
			
			whole.put("fan", obj);
		} catch(JSONException exp) {
			exp.printStackTrace();
		} catch(Exception exp) {
			exp.printStackTrace();
		}
		
		return whole.toString();
	}
}
