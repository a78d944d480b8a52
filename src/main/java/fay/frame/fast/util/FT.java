package fay.frame.fast.util;

import com.androidquery.util.AQUtility;

/**
 * 缓存目录、清理缓存等工具，由 android-query 的 AQUtility 完成
 */
public class FT extends AQUtility {
}
