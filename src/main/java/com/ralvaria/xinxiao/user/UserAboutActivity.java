/*
 * Runs the about screen. On create it posts a version query. The reply either shows the local
 * version or reveals the update rows with the server's version, description and download url.
 * Tapping the update button downloads that url into a fixed file on external storage. When the
 * task finishes, the archive's package name and signatures are compared with this app before an
 * install intent starts. Feedback text from a dialog and the number from the contact line also
 * travel as messages through the shared uiHandle, which runs each command by its what code.
 */
package com.ralvaria.xinxiao.user;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.dialog.Dialog2Button;
import com.ralvaria.xinxiao.dialog.DialogDownload;
import com.ralvaria.xinxiao.dialog.DialogFeedback;
import com.ralvaria.xinxiao.dialog.DialogNotify;
import com.ralvaria.xinxiao.util.DownLoadTask;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserAboutActivity extends BaseFragmentActivity {

	private LinearLayout userset_title_about_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;

	private TextView tv_intro_about = null;
	private LinearLayout ll_userset_suggest_about = null;
	private LinearLayout ll_userset_softupdate = null;
	private LinearLayout ll_userset_softupdate2 = null;
	private LinearLayout ll_userset_softupdate3 = null;
	private LinearLayout ll_userset_softupdate4 = null;
	private LinearLayout ll_userset_softupdate5 = null;
	private LinearLayout ll_userset_softupdate6 = null;

	/**
	 * Update button, hidden until the version reply reports a newer version; tapping it posts
	 * CMD_START_DOWNLOAD.
	 */
	private Button tv_userset_softupdate_right = null;
	private TextView tv_userset_appversion = null;
	private TextView astv_desc = null;
	private TextView tv_intro_conn_1 = null;

	/**
	 * Command codes read from message.what by uiHandle; each must stay distinct because
	 * handleMessage switches on them.
	 */
	private final int CMD_FEEDBACK_HTTP = 1;
	private final int CMD_GET_APP_VERSION = 2;
	private final int CMD_START_DOWNLOAD = 3;
	private final int CMD_DOWNLOAD_FINISH = 4;
	private final int CMD_CALL_PHONE = 5; // 拨打电话
	private Handler uiHandle = null;
	/**
	 * Starting download url, overwritten by the url field of the update reply; CMD_START_DOWNLOAD
	 * downloads only while it is non-null.
	 */
	private String upAppLoadUrl = "http://203.0.113.11:80/caipiao/xinxiao20151217.apk";

	// 下载
	private DialogDownload downloadDialog = null;
	/**
	 * The download dialog's own handler; the progress listener sends to it only while it is set.
	 */
	private Handler downloadHandler = null;
	private DownLoadTask downloadTask = null;

	public UserAboutActivity() {
		downloadDialog = null;
		downloadHandler = null;
		downloadTask = null;
		// Built in the constructor so the handler exists before onCreate posts the first version
		// query.
		uiHandle = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CMD_FEEDBACK_HTTP:
					// msg.obj holds the text given by the feedback dialog's send callback.
					sendSuggest_http(msg.obj.toString());
					break;

				case CMD_GET_APP_VERSION:
					getAppVersion_http();
					break;

				case CMD_START_DOWNLOAD: // 开始下载安装包
					if (upAppLoadUrl != null) {
						downloadApp(upAppLoadUrl);
					}
					break;

				case CMD_DOWNLOAD_FINISH: // 安装包下载完毕
				{
					try {
						// code is the task's success flag. The file path is rebuilt here and must
						// equal apkSavePath in downloadApp, because the bundle's path entry
						// carries the download url, not the saved file.
						boolean code = msg.getData().getBoolean("code");
						String apkFile = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/xinxiao/xinxiao.apk";
						// Installs only when the download succeeded and the archive has this app's
						// package name and signature set; otherwise a failure notice is shown.
						if (code && isSignedLikeThisApp(apkFile)) {
							// 安装应用
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(
									Uri.parse("file://" + apkFile),
									"application/vnd.android.package-archive");
							UserAboutActivity.this.startActivity(intent);
						} else {
							String path = msg.getData().getString("path");
							showTripDialog("心晓APP", "最新版本下载失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;

				case CMD_CALL_PHONE: // 拨打电话
				{
					// obj is the space-free number built by doCallSelectProc.
					String phone = msg.obj.toString();
					doCallPhone(phone);
				}
					break;
				}
			}
		};
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SDKInitializer.initialize(getApplicationContext());
		this.setContentView(R.layout.user_setting_about);

		// The translucent status and navigation flags exist from API 19, so older releases skip
		// them.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			/* 以下两句是为了在4.4版本及以上版本沉浸式状态栏而设置的 */
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		this.userset_title_about_bar = (LinearLayout) this
				.findViewById(R.id.userset_title_about_bar);
		this.ll_usertitle_head = (LinearLayout) this
				.findViewById(R.id.ll_usertitle_head);
		this.ll_usertitle_leftimg = (LinearLayout) this
				.findViewById(R.id.ll_usertitle_leftimg);
		this.ll_usertitle_rightimg = (LinearLayout) this
				.findViewById(R.id.ll_usertitle_rightimg);
		this.iv_usertitle_returnback = (TextView) this
				.findViewById(R.id.iv_usertitle_returnback);
		this.tv_usertitle_title = (TextView) this
				.findViewById(R.id.tv_usertitle_title);
		this.tv_usertitle_btn = (TextView) this
				.findViewById(R.id.tv_usertitle_btn);

		this.tv_intro_about = (TextView) this.findViewById(R.id.tv_intro_about);
		this.tv_intro_conn_1 = (TextView) this
				.findViewById(R.id.tv_intro_conn_1);

		tv_usertitle_title.setText("关于心晓");
		tv_usertitle_btn.setVisibility(View.GONE);

		this.ll_userset_suggest_about = (LinearLayout) this
				.findViewById(R.id.ll_userset_suggest_about);
		this.ll_userset_softupdate = (LinearLayout) this
				.findViewById(R.id.ll_userset_softupdate);
		this.ll_userset_softupdate2 = (LinearLayout) this
				.findViewById(R.id.ll_userset_softupdate2);

		this.ll_userset_softupdate4 = (LinearLayout) this
				.findViewById(R.id.ll_userset_softupdate4);

		this.ll_userset_softupdate6 = (LinearLayout) this
				.findViewById(R.id.ll_userset_softupdate6);

		this.tv_userset_softupdate_right = (Button) this
				.findViewById(R.id.tv_userset_softupdate_right);
		this.tv_userset_appversion = (TextView) this
				.findViewById(R.id.tv_userset_appversion);
		this.astv_desc = (TextView) this.findViewById(R.id.astv_desc);

		// Starts hidden; only a version reply with a non-zero code makes it visible.
		this.tv_userset_softupdate_right.setVisibility(View.GONE);

		initFontSize();
		setViewClick();

		// Posted last, after every view and listener is set, so the reply's UI updates find all
		// fields assigned.
		uiHandle.sendEmptyMessageDelayed(CMD_GET_APP_VERSION, 10); // 发送查询版本更新请求
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	// 设置字体大小
	private void initFontSize() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		if (dm.heightPixels == 1920) {

		}

		if (density >= 2.0f) {
			// 高分辨率或高像素密度
			if (dm.heightPixels >= 1280 || dm.heightPixels >= 1080) {
			}
		}
	}

	// 点击事件
	private void setViewClick() {
		this.ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserAboutActivity.this.finish();
			}
		});

		// Tapping the contact line opens a confirm dialog first; no call is placed until the user
		// presses the call button.
		this.tv_intro_conn_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doCallSelectProc();
			}
		});

		// 意见与反馈
		this.ll_userset_suggest_about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final DialogFeedback dialog = new DialogFeedback(
						UserAboutActivity.this);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				// A null text sends nothing. A non-null text is handed to uiHandle as
				// CMD_FEEDBACK_HTTP after the dialog closes.
				dialog.addFeedbackClickListener(new DialogFeedback.FeedbackClickListener() {
					public void doSend(String msg) {
						dialog.cancel();
						if (msg != null) {
							// 去发送建议
							Message message = uiHandle.obtainMessage();
							message.what = CMD_FEEDBACK_HTTP;
							message.obj = msg;
							uiHandle.sendMessage(message);
						}
					}

					public void doCancel() {
						dialog.cancel();
					}
				});

			}
		});

		// 版本更新
		this.tv_userset_softupdate_right.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Downloads whatever upAppLoadUrl holds at that moment, which is the
						// server's url once an update reply has arrived.
						uiHandle.sendEmptyMessageDelayed(CMD_START_DOWNLOAD, 10);
					}
				});
	}

	/***************************** 获取当前版本号 ********************************/
	private String getLocalCurrentVersion() {
		// Falls back to 1.0 when the package lookup throws.
		String ret = "1.0";
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			ret = pi.versionName;
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * 检查安装包与当前应用的包名和签名是否一致
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		// Any exception, missing archive info, empty signature array or different package name
		// gives false, so the caller shows the failure notice instead of installing.
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !this.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			// Signatures are compared as sets, so order and repeats don't matter. For example, own
			// {A} and archive {A, A} match, but own {A} and archive {A, B} do not.
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(archive.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 比较版本号
	 */
	private boolean checkVersion(String oldV, String newV) {
		boolean ret = false;
		try {
			String[] oldL = oldV.split("\\.");
			String[] newL = newV.split("\\.");

			for (int i = 0; i < oldL.length && i < newL.length; i++) {
				int v1 = Integer.parseInt(oldL[i]);
				int v2 = Integer.parseInt(newL[i]);

				if (v2 > v1) {
					ret = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**************************** 发送意见反馈 **************************************/
	private void sendSuggest_http(String msg) {
		if (msg != null) {
			// The session id travels as a header. An error 1 reply treats it as rejected and logs
			// the user out.
			String sessionId = LocalShareInfo.getSessionId(this);

			RequestParams params = new RequestParams();
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");

			try {
				// The feedback is wrapped as a single feedback pair, and SendJsonUtil turns it
				// into the JSON body.
				List<NameValuePair> paris = new ArrayList<NameValuePair>();
				paris.add(new BasicNameValuePair("feedback", new String(msg
						.getBytes("utf-8"), "utf-8")));

				String postStr = SendJsonUtil.getJsonString(paris);
				System.out.println(postStr);

				params.setBodyEntity(new StringEntity(postStr, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				LogPrinter.print("sendSuggest_http exception:", e);
			}

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10/Services/HealthRep/HealthRepSenFeedback",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							LogPrinter.print("sendSuggest_http send onFailure:"
									+ msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> rspInfo) {
							LogPrinter.print("sendSuggest_http return>>"
									+ rspInfo.result);
							if (!ValueCheck.isNotEmpty(rspInfo.result)) {
								LogPrinter
										.print("sendSuggest_http send onSuccess, but response data is empty.");
							} else {
								try {
									// A reply that is not a JSON object fails the cast, and the
									// catch below only logs it.
									JSONTokener jsonParser = new JSONTokener(
											rspInfo.result);
									// 此时已是JSONObject类型
									JSONObject jsonObj = (JSONObject) jsonParser
											.nextValue();

									// code 0 needs no action. code 1 carries an error field, and
									// error 1 logs the user out through
									// UserSettingActivity.loginOut. Every non-zero code is logged.
									int code = jsonObj.getInt("code");
									if (code != 0) {
										if (code == 1) {
											int error = jsonObj.getInt("error");
											LogPrinter
													.print("authFollowReq_http return error data.error="
															+ error);

											if (error == 1) {
												// sessionID错误，需要重新登录
												UserSettingActivity
														.loginOut(UserAboutActivity.this);
											}
										}
										LogPrinter
												.print("sendSuggest_http return error data.");
									}
								} catch (Exception e) {
									LogPrinter
											.print("sendSuggest_http send onSuccess, return json is error.",
													e);
								}
							}
						}
					});

		}

	}

	/**************************** 查询版本更新 **************************************/
	private void getAppVersion_http() {

		String sessionId = LocalShareInfo.getSessionId(this);

		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");

		// 查询版本号
		String postUrl = "http://203.0.113.10/Services/MobileAppFilesService/AppQueryUpdate";
		// The query travels in the url as version and appid parameters, while the body stays an
		// empty JSON object.
		String postStr = "{}";
		String curVersion = "";
		try {
			curVersion = getLocalCurrentVersion();
			// For example, a version name of 2.3 makes the url end in ?version=2.3&appid=2.
			postUrl += "?version=" + curVersion + "&appid=2";
			System.out.println(postUrl);

			postStr = "{}";

			params.setBodyEntity(new StringEntity(postStr, "utf-8"));
		} catch (Exception e) {
			LogPrinter.print("getAppVersion_http exception:", e);
		}

		// Final copy for the anonymous callback, which shows it when the server reports no update.
		final String factVersion = curVersion;

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, postUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("getAppVersion_http send onFailure:"
								+ msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getAppVersion_http return>>"
								+ rspInfo.result);
						if (!ValueCheck.isNotEmpty(rspInfo.result)) {
							LogPrinter
									.print("getAppVersion_http send onSuccess, but response data is empty.");
						} else {
							try {
								JSONTokener jsonParser = new JSONTokener(
										rspInfo.result);
								// 此时已是JSONObject类型
								JSONObject jsonObj = (JSONObject) jsonParser
										.nextValue();

								int code = jsonObj.getInt("code");
								// Any code other than 0 is treated as an update and read from
								// result. A missing result, url, version or desc throws, the catch
								// only logs it, and the text and visibility changes after that
								// point are skipped.
								if (code == 0) {
									// 当前就是最新版本，不需要更新
									tv_userset_appversion.setText(factVersion);

									tv_userset_softupdate_right
											.setVisibility(View.GONE);
									LogPrinter
											.print("getAppVersion_http this is the latest version.");
								} else {
									// 有新版本需要更新
									JSONObject retObj = jsonObj
											.getJSONObject("result");
									LogPrinter
											.print("getAppVersion_http has new version.");

									// Replaces the starting url, so the next download request
									// fetches this one.
									upAppLoadUrl = retObj.getString("url");
									String version = (String) retObj
											.getString("version");
									String desc = retObj.getString("desc");

									tv_userset_appversion.setText(version);
									astv_desc.setText(desc);
									tv_userset_softupdate_right
											.setVisibility(View.VISIBLE);

									ll_userset_softupdate
											.setVisibility(View.VISIBLE);
									ll_userset_softupdate2
											.setVisibility(View.VISIBLE);
									ll_userset_softupdate4
											.setVisibility(View.VISIBLE);
									ll_userset_softupdate6
											.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								LogPrinter
										.print("sendSuggest_http send onSuccess, return json is error.",
												e);
							}
						}
					}
				});
	}

	/***************************** 下载APP ******************************/
	private void downloadApp(String downloadPath) {
		// Each call makes a new dialog and task. The dialog ignores outside touches and closes
		// only through its close callback, which also stops the running task.
		downloadDialog = new DialogDownload(UserAboutActivity.this);
		final String path = downloadPath;
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();

		// Progress goes to the dialog's handler with what 1 and the length argument under pg;
		// percent is not forwarded.
		downloadHandler = downloadDialog.getHandler();

		downloadDialog
				.addDailogClicklistener(new DialogDownload.OnDownloadClickListener() {
					public void doClose() {
						downloadDialog.cancel();
						if (downloadTask != null) {
							// 关闭正在下载的文件内容
							downloadTask.stopDownload();
						}
					}
				});

		downloadTask = new DownLoadTask(UserAboutActivity.this
				.getContentResolver());
		downloadTask
				.addDownloadListener(new DownLoadTask.OnDownloadListener() {
					public void downloadProgress(int length, int percent) {
						if (downloadHandler != null) {
							Message msg = new Message();
							msg.what = 1;
							Bundle bd = new Bundle();
							bd.putInt("pg", length);
							msg.setData(bd);

							downloadHandler.sendMessage(msg);
						}
					}

					@Override
					public void downloadFinsh(boolean ret) {
						// Completion closes the dialog and passes the result to uiHandle as
						// CMD_DOWNLOAD_FINISH, where the signature check and install happen.
						downloadDialog.cancel();

						Message msg = new Message();
						msg.what = CMD_DOWNLOAD_FINISH;
						Bundle bd = new Bundle();
						bd.putBoolean("code", ret);
						bd.putString("path", path);
						msg.setData(bd);

						uiHandle.sendMessage(msg);
					}
				});

		// Must equal the path rebuilt in the CMD_DOWNLOAD_FINISH case, since that is the file
		// checked and installed.
		String apkSavePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/xinxiao.apk";
		// The task receives the source url first and the target file second.
		downloadTask
				.execute(new String[] { downloadPath, apkSavePath });
	}

	/**
	 * Shows a notice with the alert icon that an outside touch dismisses.
	 */
	private void showTripDialog(String title1, String title2) {
		final DialogNotify dialog = new DialogNotify(this, title1, title2,
				R.drawable.ico_register_alert);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/****************************** 拨打电话 ******************************/
	private void doCallSelectProc() {
		// Builds two forms of the same text: msg turns spaces into dashes for display, and str
		// drops them for dialing. For example, '电话：+86 10 1234' is shown as '-10-1234' and dialed
		// as '101234'.
		final String msg = this.tv_intro_conn_1.getText()
				.toString().trim().replace("电话：", "").replace("+86", "")
				.replace(" ", "-");
		final String str = this.tv_intro_conn_1.getText()
				.toString().trim().replace("电话：", "").replace("+86", "")
				.replace(" ", "");
		final String phoneN = str;
		final Dialog2Button dialog = new Dialog2Button(this, "取消", "呼叫", msg);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		// Only the right button queues the call. The dialog ignores outside touches and back, so
		// one of the two buttons must be pressed.
		dialog.addClickListener(new Dialog2Button.Button2ClickListener() {
			public void doRight() {
				dialog.cancel();

				Message message = new Message();
				message.what = CMD_CALL_PHONE;
				message.obj = phoneN;
				uiHandle.sendMessage(message);
			}

			public void doLeft() {
				dialog.cancel();
			}
		});
	}

	/**
	 * ACTION_CALL dials without a further prompt. Any exception, such as a SecurityException when
	 * the call permission is absent, is swallowed and nothing happens.
	 */
	private void doCallPhone(String phone) {
		try {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone));
			startActivity(intent);
		} catch (Exception e) {

		}
	}

}
