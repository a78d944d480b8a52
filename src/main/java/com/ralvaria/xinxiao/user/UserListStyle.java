/*
 * Holds unique integer codes from 1 to 16 that name list item styles. The values are consecutive
 * and never repeat, so each one can serve as a switch case or map key.
 */
package com.ralvaria.xinxiao.user;

public class UserListStyle {
	
	/**
	 * Codes 1–3 have no SET prefix.
	 */
	public final static int LIST_ITEM_STYLE_CI_T_I = 1;
	public final static int LIST_ITEM_STYLE_I_T_I = 2;
	public final static int LIST_ITEM_STYLE_I_T_B = 3;

	/**
	 * Codes 4–13 all carry the SET prefix.
	 */
	public final static int LIST_ITEM_STYLE_SET_I_T_S = 4;
	public final static int LIST_ITEM_STYLE_SET_I_T_A = 5;
	public final static int LIST_ITEM_STYLE_SET_T_S_T = 6;
	public final static int LIST_ITEM_STYLE_SET_T_E = 7;
	public final static int LIST_ITEM_STYLE_SET_T_T = 8;
	public final static int LIST_ITEM_STYLE_SET_T_E_B = 9;
	public final static int LIST_ITEM_STYLE_SET_BUTTON = 10;
	public final static int LIST_ITEM_STYLE_SET_NONE = 11;
	public final static int LIST_ITEM_STYLE_SET_ADDR = 12;
	public final static int LIST_ITEM_STYLE_SET_NADDR = 13;

	/**
	 * Codes 14–16 share the SET_H prefix.
	 */
	public final static int LIST_ITEM_STYLE_SET_H_T_E = 14;
	public final static int LIST_ITEM_STYLE_SET_H_T_T_A = 15;
	public final static int LIST_ITEM_STYLE_SET_H_T_ME = 16;
	
}
