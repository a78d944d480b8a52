/*
 * Holds the data for one list row. style selects the adapter's layout, and only the fields that
 * layout reads matter. There is no validation: ints start at 0, strings and lists at null,
 * switchFlag at false and noneHeight at -1. Setters store the given references, so lists and the
 * Bitmap are shared with the caller.
 */
package com.ralvaria.xinxiao.user;

import android.graphics.Bitmap;

import java.util.List;

public class UserListViewItem {

	private int imageId;
	private String title = null;
	/**
	 * Read by UserListViewAdapter.getView to choose the layout; codes it does not handle give no
	 * row view.
	 */
	private int style;
	private String secTitle = null;
	/**
	 * Child items. UserListViewAdapter does not read them.
	 */
	private List<UserListViewItem> subs = null;
	private int buttonid;
	private String buttonText = null;
	/**
	 * Drives the check boxes in styles 4, 6 and 12.
	 */
	private boolean switchFlag = false;
	private String barRightBtnText = null;
	private String barTitleText = null;
	/**
	 * Design-pixel height out of 1920 for the style 11 spacer. The -1 default yields 0 or -1 after
	 * scaling, depending on screen height.
	 */
	private int noneHeight = -1;
	// 绑定设备号
	private List<String> bingList = null;
	
	// 显示图片
	private Bitmap bitImage = null;
	private String imageUrl = null;
	
	// 当前使用设备
	private String userNornalBing = null;
	// 以前使用过的设备
	private String userOtherBing = null;
	
	// 用户地址相关
	private String editUser = null;
	/**
	 * The adapter shows editUser, editPhone and editAddrDetail in the style 12 row. editAddr1 to
	 * editAddr3 are not read there.
	 */
	private String editPhone = null;
	private String editAddrDetail = null;
	private String editAddr1 = null;
	private String editAddr2 = null;
	private String editAddr3 = null;

	public int getImageId() {
		return this.imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStyle() {
		return this.style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public List<UserListViewItem> getSubs() {
		return this.subs;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show through getSubs.
	 */
	public void setSubs(List<UserListViewItem> subs) {
		this.subs = subs;
	}

	public int getButtonid() {
		return buttonid;
	}

	public void setButtonid(int buttonid) {
		this.buttonid = buttonid;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public boolean isSwitchFlag() {
		return switchFlag;
	}

	public void setSwitchFlag(boolean switchFlag) {
		this.switchFlag = switchFlag;
	}

	public String getBarRightBtnText() {
		return barRightBtnText;
	}

	public void setBarRightBtnText(String barRightBtnText) {
		this.barRightBtnText = barRightBtnText;
	}

	public String getBarTitleText() {
		return barTitleText;
	}

	public void setBarTitleText(String barTitleText) {
		this.barTitleText = barTitleText;
	}

	public String getSecTitle() {
		return secTitle;
	}

	public void setSecTitle(String secTitle) {
		this.secTitle = secTitle;
	}

	public int getNoneHeight() {
		return noneHeight;
	}

	public void setNoneHeight(int noneHeight) {
		this.noneHeight = noneHeight;
	}

	public List<String> getBingList() {
		return bingList;
	}

	/**
	 * Stores the caller's list itself, as setSubs does.
	 */
	public void setBingList(List<String> bingList) {
		this.bingList = bingList;
	}

	public Bitmap getBitImage() {
		return bitImage;
	}

	/**
	 * Keeps a reference to the caller's Bitmap; the adapter draws images from imageId instead.
	 */
	public void setBitImage(Bitmap bitImage) {
		this.bitImage = bitImage;
	}

	public String getUserNornalBing() {
		return userNornalBing;
	}

	public void setUserNornalBing(String userNornalBing) {
		this.userNornalBing = userNornalBing;
	}

	public String getUserOtherBing() {
		return userOtherBing;
	}

	public void setUserOtherBing(String userOtherBing) {
		this.userOtherBing = userOtherBing;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getEditUser() {
		return editUser;
	}

	public void setEditUser(String editUser) {
		this.editUser = editUser;
	}

	public String getEditPhone() {
		return editPhone;
	}

	public void setEditPhone(String editPhone) {
		this.editPhone = editPhone;
	}

	public String getEditAddrDetail() {
		return editAddrDetail;
	}

	public void setEditAddrDetail(String editAddrDetail) {
		this.editAddrDetail = editAddrDetail;
	}

	public String getEditAddr1() {
		return editAddr1;
	}

	public void setEditAddr1(String editAddr1) {
		this.editAddr1 = editAddr1;
	}

	public String getEditAddr2() {
		return editAddr2;
	}

	public void setEditAddr2(String editAddr2) {
		this.editAddr2 = editAddr2;
	}

	public String getEditAddr3() {
		return editAddr3;
	}

	public void setEditAddr3(String editAddr3) {
		this.editAddr3 = editAddr3;
	}

	

}
