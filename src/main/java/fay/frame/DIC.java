/*
 * Shared constants for the framework: string keys whose values equal their own names, Android
 * resource type names grouped in R_TYPE, an extra-data key in KEY, and opacity steps in Value.
 * Nothing here holds behaviour, so other classes only read these fields.
 */
package fay.frame;

public class DIC {

	// 字典类数据

	public static final String key_UpDateService_TIMEINTERVAL = "key_UpDateService_TIMEINTERVAL";
	public static final String key_UserService_LastUserKey = "key_UserService_LastUserKey";// 最后一次登陆用户的key
	public static final String key_View_LockPattern_PASSWORD = "key_View_LockPattern_PASSWORD";

	/**
	 * Like the key_ constants above, each coco_ value is its field name spelled out, so a key
	 * found in stored data or logs points straight back to its constant.
	 */
	public static final String coco_View_ColorPicker = "coco_View_ColorPicker";
	public static final String coco_activity_viewpager = "coco_activity_viewpager";
	public static final String coco_viewPager = "coco_viewPager";
	public static final String coco_viewGroup = "coco_viewGroup";
	public static final String coco_colorpicker_OpacityBar = "coco_colorpicker_OpacityBar";
	public static final String coco_colorpicker_SaturationBar = "coco_colorpicker_SaturationBar";
	public static final String coco_colorpicker_ValueBar = "coco_colorpicker_ValueBar";
	public static final String coco_colorpicker_SVBar = "coco_colorpicker_SVBar";

	/**
	 * Each value is the Android resource type name as it appears in R class names, for example
	 * R.layout or R.drawable, so code can pass it where a type name string is expected.
	 */
	public static class R_TYPE {
		public static final String R_TYPE_string = "string";
		public static final String R_TYPE_dimen = "dimen";
		public static final String R_TYPE_array = "array";
		public static final String R_TYPE_id = "id";
		public static final String R_TYPE_xml = "xml";
		public static final String R_TYPE_layout = "layout";
		public static final String R_TYPE_drawable = "drawable";
		public static final String R_TYPE_menu = "menu";
		public static final String R_TYPE_attr = "attr";
		public static final String R_TYPE_style = "style";
	}

	public static class KEY {
		/** 播放全部动画的图片数组 */
		public static final String KEY_PLAYALL_IMGARR = "KEY_PLAYALL_IMGARR";
	}

	/**
	 * Alpha runs from 0 to 255, and each step is that percentage of 255, for example 40% gives 0.4
	 * × 255 = 102.
	 */
	public static class Value {
		// 20%、40%、60%、80%、100% 对应的alpha值
		public static final int U_View_setAlpha_20 = 51;
		public static final int U_View_setAlpha_40 = 102;
		public static final int U_View_setAlpha_60 = 153;
		public static final int U_View_setAlpha_80 = 204;
		public static final int U_View_setAlpha_MAX = 255;
	}

	/** 当选中一个Lock View 后，所有的的lock View 都使用这个作为 背景 */
	public static String coco_lock_touched_holo = "coco_lock_touched_holo";
	/** 所有的lock View 的 默认背景 */
	public static String coco_lock_default_holo = "coco_lock_default_holo";
}
