/*
 * Holds integer codes for user feeling records. The codes form status options, a sport action, and
 * five feeling levels from very good (0) to very bad (4).
 */
package com.ralvaria.xinxiao.comm;

/**
 * Several status names share values: EMOTION and BREAST are both 1, and CHANGE and LOSE are both
 * 5. A stored number alone therefore does not identify which name was meant.
 */
public class UserFeelConst {

	/**
	 * 自身状态好
	 */
	public final static int STATUS_GOOD = 0;
	/**
	 * 感觉情绪不好
	 */
	public final static int STATUS_EMOTION = 1;
	/**
	 * 喝酒后头晕
	 */
	public final static int STATUS_WINE = 2;
	/**
	 * 喝咖啡后心慌
	 */
	public final static int STATUS_COFFE = 3;
	/**
	 * 失眠
	 */
	public final static int STATUS_SLEEP = 4;
	/**
	 * 乳房肿痛
	 */
	public final static int STATUS_BREAST = 1;
	/**
	 * 头晕
	 */
	public final static int STATUS_HEAD = 2;
	/**
	 * 全身乏力
	 */
	public final static int STATUS_WEAK = 3;
	/**
	 * 疲倦想睡
	 */
	public final static int STATUS_MISS = 4;
	/**
	 * 体重变化
	 */
	public final static int STATUS_CHANGE = 5;
	/**
	 * 体重下降
	 */
	public final static int STATUS_LOSE = 5;
	
	/**
	 * 运动项
	 */
	public final static int ACTION_SPORT=0;
	
	
	/**感觉很好*/
	public final static int FEEL_VERY_GOOD=0;
	/**感觉好*/
	public final static int FEEL_GOOD=1;
	/**感觉一般*/
	public final static int FEEL_NORMAL=2;
	/**感觉不好*/
	public final static int FEEL_BAD=3;
	/**感觉很不好*/
	public final static int FEEL_VERY_BAD=4;
	
	
	
	
}
