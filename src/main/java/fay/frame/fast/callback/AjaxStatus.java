package fay.frame.fast.callback;

/**
 * 一次 ajax 请求的结果状态，包着 android-query 的 AjaxStatus
 */
public class AjaxStatus {

	private final com.androidquery.callback.AjaxStatus status;

	public AjaxStatus(com.androidquery.callback.AjaxStatus _status) {
		this.status = _status;
	}

	/** HTTP 状态码，网络错误时为负数 */
	public int getCode() {
		return status.getCode();
	}

	public String getMessage() {
		return status.getMessage();
	}
}
