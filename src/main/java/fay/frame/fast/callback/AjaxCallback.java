package fay.frame.fast.callback;

/**
 * ajax 回调：android-query 请求完成后，把结果和框架的 AjaxStatus 交给 callback(String, T, AjaxStatus)
 */
public class AjaxCallback<T> extends com.androidquery.callback.AjaxCallback<T> {

	@Override
	public final void callback(String url, T object, com.androidquery.callback.AjaxStatus status) {
		callback(url, object, new AjaxStatus(status));
	}

	public void callback(String url, T object, AjaxStatus status) {
	}
}
