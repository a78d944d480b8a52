/*
 * Collects the device's contacts from the phone contacts provider and from the SIM's icc/adn
 * provider, using the same projection for both, and merges them in getTels. Each reader skips rows
 * whose number or display name is null or blank, and it marks every entry with isFriend 0 for a
 * later network check. SIM entries are appended only when no phone entry has exactly the same
 * name.
 */
package com.ralvaria.xinxiao.friend;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：微聊获取手机通讯录
 *
 */
public class FriendTelsManager {
	//手机标准通信录访问的相关字段
	private static final String[] PHONES_PROJECTION = new String[] {
        Phone.DISPLAY_NAME,
        Phone.NUMBER,
        Photo.PHOTO_ID,
        Phone.CONTACT_ID };
	
	//元素顺序
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	/**
	 * These are positions in PHONES_PROJECTION, so reordering that array means changing these
	 * values too.
	 */
	private static final int PHONES_NUMBER_INDEX       = 1;
	
	//基础类参数
	private Context context = null;
	
	/**
	 * The context supplies the ContentResolver for both readers.
	 */
	public FriendTelsManager(Context context){
		this.context = context;
	}
	
	/**
	 * 读取手机通讯录列表
	 * @return
	 */
	public List<FriendTelsInfo> getTels(){
		// The returned list is the phone list itself, extended in place.
		List<FriendTelsInfo> telInfoList0 = getPhoneContacts();
		List<FriendTelsInfo> telInfoList2 = getSimContacts();
		
		// 合并List
		for (int i = 0; i < telInfoList2.size(); i++) {
			boolean isF = false;
			for (int j = 0; j < telInfoList0.size(); j++) {
				// Names are compared exactly and case-sensitively: with phone "Li" and SIM "Li"
				// and "Wang", only "Wang" is added, while duplicate names within the phone list
				// stay.
				if (telInfoList0.get(j).getName().equals(telInfoList2.get(i).getName())){
					isF = true;
					break;
				}
			}
			if (!isF){
				telInfoList0.add(telInfoList2.get(i));
			}
		}
		// The SIM list is cleared once its entries have been copied.
		telInfoList2.clear();
		
		return telInfoList0;
	}
	
	/**
	 * 读取手机联系人
	 */
	private List<FriendTelsInfo> getPhoneContacts() {
		List<FriendTelsInfo> timList = new ArrayList<FriendTelsInfo>();
        //获取联系人信息的Uri
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        //获取ContentResolver
        ContentResolver resolver = this.context.getContentResolver();
        //查询联系人数据
        Cursor phoneCursor = resolver.query(
				uri, PHONES_PROJECTION, null, null,null);
        
        // A null cursor yields an empty list.
        if(phoneCursor != null){
	        while (phoneCursor.moveToNext()) {
	        	//得到手机号码
	        	String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
	        	//当手机号码为空或者为空格的时候，继续下一次循环
	        	if (phoneNumber == null || phoneNumber.trim().equals(""))
	        		continue;
	        	
        		//得到联系人名称
        		String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);        		
        		if(contactName == null || contactName.trim().equals(""))
        			continue;
        		FriendTelsInfo timInfo = new FriendTelsInfo();
        		timInfo.setName(contactName);
        		timInfo.setMobile(phoneNumber);
        		timInfo.setIsFriend(0);	//先关标志为0， 有联网的地方监测是否为好友
        		timList.add(timInfo);
	        }
	        
			//关闭手机游标
			phoneCursor.close();
        }
		
		//返回手机联系人的信息列表
		return timList;
	}
	
	/**
	 * 读取SIM卡联系人
	 */
	private List<FriendTelsInfo> getSimContacts() {
		List<FriendTelsInfo> timList = new ArrayList<FriendTelsInfo>();
		
		//获取联系人信息的Uri
        Uri uri = Uri.parse("content://icc/adn");
        
        //获取ContentResolver
		ContentResolver resolver = this.context.getContentResolver();
		//查询联系人数据
        Cursor phoneCursor = resolver.query(
				uri, PHONES_PROJECTION, null,null,null);
		
        // A null cursor from the SIM provider leaves the list empty, and then getTels returns only
        // phone contacts.
        if(phoneCursor != null){
	        while (phoneCursor.moveToNext()) {
	        	//得到手机号码
	        	String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
	        	//当手机号码为空或者为空格的时候，继续下一次循环
	        	if (phoneNumber == null || phoneNumber.trim().equals(""))
	        		continue;
	        	
        		//得到联系人名称
        		String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);        		
        		if(contactName == null || contactName.trim().equals(""))
        			continue;
        		FriendTelsInfo timInfo = new FriendTelsInfo();
        		timInfo.setName(contactName);
        		timInfo.setMobile(phoneNumber);
        		timInfo.setIsFriend(0);	//先关标志为0， 有联网的地方监测是否为好友
        		timList.add(timInfo);
	        }
	        
			//关闭手机游标
			phoneCursor.close();
        }
		
		//返回SIM卡联系人的信息列表
		return timList;
	}
}
