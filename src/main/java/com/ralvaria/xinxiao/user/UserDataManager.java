/*
 * Builds a fixed, in-memory menu model for the personal-center screen and hands it out through one
 * lazily created shared instance. The constructor fills the list once, and callers then read the
 * whole list, the children of one entry, or a heading chosen by position.
 */
package com.ralvaria.xinxiao.user;

import com.ralvaria.xinxiao.R;

import java.util.ArrayList;
import java.util.List;

public class UserDataManager {
	private static UserDataManager instance = null;
	private List<UserListViewItem> menus = null;

	private UserDataManager() {
		init();
	}

	/**
	 * The first call creates the instance and its menu list, and every later call returns that
	 * same object, so all callers share one list.
	 */
	public static UserDataManager getInstance() {
		if(instance==null) {
			instance = new UserDataManager();
		}
		return instance;
	}

	private void init() {
		menus = new ArrayList<UserListViewItem>();

		// The first entry (style 1) is the only one given children, two style-3 device rows; the
		// four style-2 entries added below never call setSubs.
		UserListViewItem item = new UserListViewItem();
		item.setTitle("示例用户");
		item.setImageId(R.drawable.test_avatar);
		item.setStyle(1);

		List<UserListViewItem> submenus = new ArrayList<UserListViewItem>();

		UserListViewItem sub = new UserListViewItem();
		sub.setTitle("心晓健康管家");
		sub.setStyle(3);
		sub.setImageId(R.drawable.img_bomb_device);
		sub.setButtonid(R.drawable.btn_device);
		sub.setButtonText("修改备注名");
		submenus.add(sub);

		UserListViewItem sub1 = new UserListViewItem();
		sub1.setTitle("设备2");
		sub1.setStyle(3);
		sub1.setImageId(R.drawable.img_bomb_device);
		sub1.setButtonid(R.drawable.btn_device);
		sub1.setButtonText("修改备注名");
		submenus.add(sub1);

		item.setSubs(submenus);
		menus.add(item);

		item = new UserListViewItem();
		item.setTitle("我的设备");
		item.setImageId(R.drawable.ico_me_equipment);
		item.setStyle(2);
		menus.add(item);

		item = new UserListViewItem();
		item.setTitle("我的定位");
		item.setImageId(R.drawable.ico_me_location);
		item.setStyle(2);
		menus.add(item);

		item = new UserListViewItem();
		item.setTitle("我的二维码");
		item.setImageId(R.drawable.ico_me_code);
		item.setStyle(2);
		menus.add(item);

		item = new UserListViewItem();
		item.setTitle("我的商城");
		item.setImageId(R.drawable.ico_me_shopping);
		item.setStyle(2);
		menus.add(item);
	}

	public List<UserListViewItem> getList() {
		return menus;
	}
	
	/**
	 * Positions run from 0 to 4 for the five entries, and a pos at or past the size, such as 5,
	 * returns null instead of reaching get.
	 */
	public List<UserListViewItem> getSubList(int pos) {
		if(menus!=null&&menus.size()>pos) {
			return menus.get(pos).getSubs();
		}else {
			return null;
		}
	} 
	
	public String getTitle() {
		return "个人中心";
	}
	
	/**
	 * Falls back to the same fixed heading that getTitle returns when pos is out of range or the
	 * entry has no title; for example, pos 1 gives the second entry's title.
	 */
	public String getSubTitle(int pos) {
		if(menus!=null&&menus.size()>pos&&menus.get(pos).getTitle()!=null) {
			return menus.get(pos).getTitle();
		}else {
			return "个人中心";
		}
	}
}
