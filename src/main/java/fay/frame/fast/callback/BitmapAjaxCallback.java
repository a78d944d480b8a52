package fay.frame.fast.callback;

/**
 * 图片加载回调及其内存缓存，由 android-query 完成
 */
public class BitmapAjaxCallback extends com.androidquery.callback.BitmapAjaxCallback {
}
