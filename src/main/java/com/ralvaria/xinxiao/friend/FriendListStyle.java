/*
 * Holds distinct integer codes, 1 through 14 written in hex, that identify list item style
 * variants; nothing is computed here.
 */
package com.ralvaria.xinxiao.friend;

public class FriendListStyle {
	public static final int LIST_ITEM_STYLE_CI_T_A = 0x00000001;
	public static final int LIST_ITEM_STYLE_CI_T_TI_A = 0x00000002;
	
	public static final int LIST_ITEM_STYLE_CI_T_B = 0x00000003;
	public static final int LIST_ITEM_STYLE_CI_T_T = 0x00000004;
	public static final int LIST_ITEM_STYLE_CI_T = 0x00000005;
	public static final int LIST_ITEM_STYLE_CI_T_T_I = 0x00000006;
	public static final int LIST_ITEM_STYLE_CI_T_I = 0x00000007;
	public static final int LIST_ITEM_STYLE_WEEK_VISIT = 0x00000008;
	
	/**
	 * The values continue the same sequence without gaps, so a new style takes the next unused
	 * value, 0x0f, to keep every code unique.
	 */
	public static final int LIST_ITEM_STYLE_T = 0x00000009;
	public static final int LIST_ITEM_STYLE_B = 0x0000000a;
	public static final int LIST_ITEM_STYLE_HLINE = 0x0000000b;
	public static final int LIST_ITEM_STYLE_VISIT_TIME = 0x0000000c;
	public static final int LIST_ITEM_STYLE_NONE = 0x0000000d;
	public static final int LIST_ITEM_STYLE_VISIT_MORE = 0x0000000e;
}
