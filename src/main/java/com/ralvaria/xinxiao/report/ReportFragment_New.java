/*
 * Shows one person's single reports as a three-page pager centred on one day, with a weekday bar,
 * a calendar picker and image sharing; the person is the signed-in user or another mobile. Loading
 * starts from onResume or setFriend, which post messages to uiHandle. The report-list request ends
 * by posting CMD_GET_FRIEND_FINISH, whose handler rebuilds rptIdList and rptList, picks the
 * starting day and creates the pager. Weekday labels, the calendar and swiping all share
 * year/month/day, curRptID and the date label text, and each ends by handing left, centre and
 * right report ids to the three page fragments, with lower list indexes read as later reports. A
 * second request fetches the bound device address, and a visit record is posted when the fragment
 * is destroyed.
 */
package com.ralvaria.xinxiao.report;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.bluetooth.BluetoothService;
import com.ralvaria.xinxiao.comm.OnStartFragmentListener;
import com.ralvaria.xinxiao.comm.ReportDayInfo;
import com.ralvaria.xinxiao.db.doctor.DBRptIdList;
import com.ralvaria.xinxiao.dialog.DialogCalendar;
import com.ralvaria.xinxiao.dialog.DialogCodeShare;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.doctor.DoctorSingleFragmentDay;
import com.ralvaria.xinxiao.model.doctor.Doctor_RptListModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.TimeUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.IndexViewPager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReportFragment_New extends Fragment {
	private DisplayMetrics dm = null;
	private int factHeight = 0;
	private LinearLayout ll_singlerpt_headbar = null;
	private LinearLayout ll_usertitle_head = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	private LinearLayout ll_triplay_singlerpt = null;
	private LinearLayout ll_list_lay = null;
	private TextView tv_date_singlerpt = null;
	private TextView tv_sun_singlerpt = null;
	private TextView tv_mon_singlerpt = null;
	private TextView tv_tue_singlerpt = null;
	private TextView tv_wed_singlerpt = null;
	private TextView tv_thu_singlerpt = null;
	private TextView tv_fri_singlerpt = null;
	private TextView tv_sta_singlerpt = null;

	private ProgressDialog mProgressDialog;

	private DBRptIdList rptListDB = null;

	private IndexViewPager vPager = null;

	/**
	 * One entry per calendar day that has at least one report, with level 1 when any report that
	 * day has an alert; this is what the calendar dialog receives.
	 */
	private List<ReportDayInfo> rptList = null;
	/**
	 * Flat list of every report for the current person. Navigation treats index 0 as the newest,
	 * so index i+1 is the report just before index i. It is cleared and refilled in place by
	 * initReportDayList.
	 */
	private List<Doctor_RptListModel> rptIdList = null;

	/**
	 * Id of the report on the centre page, or null when the centre day has no report; page swipes
	 * locate the current position in rptIdList through this value.
	 */
	private String curRptID = null;

	private String bluetoothMac = null;
	/**
	 * Seconds since the epoch at which a report was first placed on the centre page; -1 means none
	 * was, and then sendVisitStat_http posts nothing.
	 */
	private long startInTime = -1;
	/**
	 * Exactly three pages once built: index 0 is the left page (older report), 1 the centre, 2 the
	 * right page (newer report). It is also the adapter's backing list.
	 */
	private List<DoctorSingleFragmentDay> listFragments;

	/**
	 * Date shown on the centre page, with month 1-based; every navigation path moves from and
	 * rewrites these three fields.
	 */
	private int year;
	private int month;
	private int day;

	private final int CMD_GET_FRIEND_RPTLIST = 1;
	private final int CMD_GET_FRIEND_FINISH = 2;
	private final int CMD_START_SHARE = 3;
	private final int CMD_SHARE_WEIBO = 4;
	private final int CMD_SHARE_WEIXIN = 5;
	private final int CMD_SHARE_QQ = 6;
	private final int CMD_SHARE_QQ_ZONE = 7;
	private final int CMD_SET_TITLE_SIZE = 8;

	private final int CMD_GET_LOCAL_VIEW = 9;
	private final int CMD_REGET_COMMENT = 31;

	private final int CMD_GET_BIND_MAC = 22;
	/**
	 * Set again by onCreateView and restart(); onResume starts a load only while it is true and
	 * clears it, so loading runs once per view or per restart.
	 */
	private boolean isFirstShow = true;

	private String friendNick = null;
	private String friendMobile = null;

	private BluetoothService.BluetoothBindServiceBinder serviceBinder = null;
	private final int CMD_RESET_BLUETOOTHBIND = 30;
	private final int CMD_RESUM_INITBLUE = 28;

	private View controlView;

	private LinearLayout ll_topright_homereport = null;

	private LinearLayout ll_topleft_homereport = null;

	/**
	 * Last list parsed from the server. While non-null it replaces the database cache in
	 * initReportDayList; setFriend nulls it so one person's list is not shown for another.
	 */
	private List<Doctor_RptListModel> httpAllList = null;

	/**
	 * All loading and sharing steps run here on the main thread in the order their messages
	 * arrive. The getActivity check drops messages that arrive after the fragment has left its
	 * activity, because every step below needs a context or views.
	 */
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case CMD_GET_BIND_MAC:
				getBindMac_http();
				break;
			case CMD_GET_FRIEND_RPTLIST: {
				getReportId_http();
			}
				break;
			case CMD_GET_FRIEND_FINISH:
				// Rebuilds the lists from the server result, or from the database when the request
				// failed. setInitDayView only moves existing pages, so on the first load the pages
				// are created afterwards by InitViewPager.
				initReportDayList(-1);
				// The pages take whose nights these are: a friend's are not rated as one's own.
				for (int i = 0; listFragments != null && i < listFragments.size(); i++)
					listFragments.get(i).setFriendNick(friendNick);
				setInitDayView();
				InitViewPager();
				break;
			// Arrives 5000 ms after the share button was pressed. Closing the progress dialog and
			// re-enabling the button here lets the user press share again.
			case CMD_START_SHARE:
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.cancel();
				ll_topright_homereport.setEnabled(true);
				doShare();

				break;
			case CMD_SHARE_WEIBO:
				shareWeibo();
				break;
			case CMD_SHARE_WEIXIN:
				shareWeixin();
				break;
			case CMD_SHARE_QQ:
				shareQQ();
				break;
			case CMD_SHARE_QQ_ZONE:
				shareQQZone();
				break;
			case CMD_SET_TITLE_SIZE:

				try {
					tv_usertitle_title.getText().toString();
					float size = tv_usertitle_title.getTextSize();
					// getTextSize returns pixels while setTextSize(float) takes sp, so the factor
					// is applied to a pixel value: a 40 px title becomes 14 sp.
					size *= 0.35f;
					tv_usertitle_title.setTextSize(size);
					tv_usertitle_title.setVisibility(View.VISIBLE);
				} catch (Exception e) {

				}

				break;
			// Same rebuild as CMD_GET_FRIEND_FINISH but without a network request or nickname
			// update, so the view comes from httpAllList or the database cache.
			case CMD_GET_LOCAL_VIEW:
				initReportDayList(-1);
				setInitDayView();
				InitViewPager();
				break;
			default:
				break;
			}
		}
	};

	public ReportFragment_New() {
		super();
	}

	/**
	 * A null nickname is stored as an empty string so the title built in onCreateView never reads
	 * "null".
	 */
	public ReportFragment_New(String mobile, String firendNickName) {
		super();

		friendMobile = mobile;
		friendNick = firendNickName;
		if (friendNick == null)
			friendNick = "";

	}

	/**
	 * Must run after onCreateView, since it writes to the title view. Nulling httpAllList makes
	 * the next rebuild use the new person's data. The device query is posted before the report
	 * list (10 ms against 100 ms).
	 */
	public void setFriend(String mobile, String firendNickName) {

		friendMobile = mobile;
		httpAllList = null;
		friendNick = firendNickName;
		if (friendNick == null)
			friendNick = "";

		tv_usertitle_title.setText("最新报告");
		if (!TextUtils.isEmpty("friendNick"))
			tv_usertitle_title.setText(friendNick + "最新报告");

		// The report request ends by posting CMD_GET_FRIEND_FINISH, which refreshes the existing
		// pages for the new person.
		uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_RPTLIST, 100);
		uiHandle.sendEmptyMessageDelayed(CMD_GET_BIND_MAC, 10);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent and returned to the framework, which attaches it to the
		// container itself.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.doctor_single_report_main, null);

		ll_singlerpt_headbar = (LinearLayout) view
				.findViewById(R.id.ll_singlerpt_headbar);
		ll_usertitle_head = (LinearLayout) view
				.findViewById(R.id.ll_usertitle_head);

		iv_usertitle_returnback = (TextView) view
				.findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) view
				.findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) view.findViewById(R.id.tv_usertitle_btn);
		ll_triplay_singlerpt = (LinearLayout) view
				.findViewById(R.id.ll_triplay_singlerpt);

		ll_list_lay = (LinearLayout) view.findViewById(R.id.ll_list_lay);

		tv_date_singlerpt = (TextView) view
				.findViewById(R.id.tv_date_singlerpt);
		ll_topright_homereport = (LinearLayout) view
				.findViewById(R.id.ll_topright_homereport);

		ll_topleft_homereport = (LinearLayout) view
				.findViewById(R.id.ll_topleft_homereport);

		// Kept hidden until the device-address request has finished; showMonite then reveals it.
		ll_topleft_homereport.setVisibility(View.INVISIBLE);

		tv_usertitle_title.setText("最新报告");
		if (friendNick != null) {
			tv_usertitle_title.setText(friendNick + "最新报告");
		}
		tv_usertitle_btn.setText("分享");

		tv_sun_singlerpt = (TextView) view.findViewById(R.id.tv_sun_singlerpt);
		tv_mon_singlerpt = (TextView) view.findViewById(R.id.tv_mon_singlerpt);
		tv_tue_singlerpt = (TextView) view.findViewById(R.id.tv_tue_singlerpt);
		tv_wed_singlerpt = (TextView) view.findViewById(R.id.tv_wed_singlerpt);
		tv_thu_singlerpt = (TextView) view.findViewById(R.id.tv_thu_singlerpt);
		tv_fri_singlerpt = (TextView) view.findViewById(R.id.tv_fri_singlerpt);
		tv_sta_singlerpt = (TextView) view.findViewById(R.id.tv_sta_singlerpt);

		vPager = (IndexViewPager) view.findViewById(R.id.vPager);

		setViewClick();

		isFirstShow = true;
		// The share platform library needs this setup before the share* methods ask it for
		// platforms.
		ShareSDK.initSDK(getActivity());

		// Kept so InitViewPager can find the pager again if vPager is null.
		controlView = view;

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		// The device query is posted first (10 ms), then the report list (100 ms); both run later
		// through uiHandle.
		if (isFirstShow) {
			isFirstShow = false;
			uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_RPTLIST, 100);
			uiHandle.sendEmptyMessageDelayed(CMD_GET_BIND_MAC, 10);
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Pending messages are dropped first so no loading or share step runs against a destroyed
		// fragment. The visit record is posted last, using startInTime as the entry time.
		uiHandle.removeCallbacksAndMessages(null);
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.cancel();

		sendVisitStat_http();
	}

	private OnStartFragmentListener onStartFragmentListener = null;

	/**
	 * Posted rather than run directly because it is called from network callbacks, and the view
	 * must be changed on the main thread.
	 */
	private void showMonite() {
		uiHandle.post(new Runnable() {
			@Override
			public void run() {
				ll_topleft_homereport.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Asks the server for the device bound to the session with an empty JSON body. On code 0 the
	 * first result's address is uppercased, kept in bluetoothMac and saved to preferences. Code 1
	 * with error 1 logs the user out. The top-left button is shown after every outcome.
	 */
	private void getBindMac_http() {
		final String sessionId = LocalShareInfo.getSessionId(getActivity());
		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity("{}"));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getBindMac_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/BoxBindCodeInterfaceService/UserBoxQuery", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("getBindMac_http send onFailure:"
								+ msg);
						uiHandle.sendEmptyMessageDelayed(
								CMD_REGET_COMMENT, 10);

						showMonite();
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter
								.print("getBindMac_http return>>" + rspInfo.result);
						// 解析返回信息
						if (!ValueCheck.isNotEmpty((String) rspInfo.result)) {
							LogPrinter
									.print("getBindMac_http send onSuccess, but response data is empty.");

							showMonite();
						} else {
							try {
								JSONTokener jsonParser = new JSONTokener(
										(String) rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser
										.nextValue();

								int code = jsonObj
										.getInt("code");
								if (code == 0) {
									JSONArray retArray = jsonObj
											.getJSONArray("result");
									JSONObject retObj = retArray
											.getJSONObject(0);
									// Throws when the result array is empty or has no "mac", which
									// lands in the catch below; bluetoothMac then stays as it was.
									bluetoothMac = retObj.getString("mac")
											.toUpperCase();

									saveUserInfo(bluetoothMac);

								} else {
									if (code == 1) {
										int error = jsonObj
												.getInt("error");
										LogPrinter
												.print("authFollowReq_http return error data.error="
														+ error);
										if (error == 1) {
											// Pending messages are removed before logging out so
											// no further request is started for the ended session.
											uiHandle.removeCallbacksAndMessages(null);
											UserSettingActivity.loginOut(getActivity());
										}
									}
									LogPrinter
											.print("getBindMac_http return error data.");
								}

							} catch (Exception e) {
								LogPrinter
										.print("getBindMac_http send onSuccess, return json is error.",
												e);
								uiHandle.sendEmptyMessageDelayed(
										CMD_REGET_COMMENT, 10);
							}

							showMonite();

						}

					}

				});

	}

	/**
	 * Writes the address into the "uuid" preferences file under "bluetooth_mac"; a null address
	 * writes nothing. commit() writes synchronously on the calling thread.
	 */
	private void saveUserInfo(String mac) {
		if (mac != null) {
			SharedPreferences UUIDsharedPreferences = getActivity()
					.getSharedPreferences("uuid",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = UUIDsharedPreferences.edit();
			editor.putString("bluetooth_mac", mac);
			System.out.println("reportfragment save bluetooth mac:" + mac);
			editor.commit();

		}
	}

	/**
	 * Each platform choice is posted to uiHandle rather than run in the callback. The dialog is
	 * not closed here on a platform choice, only on doDelete.
	 */
	private void doShare() {

		final DialogCodeShare dialog = new DialogCodeShare(getActivity());
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		dialog.addCodeShareClickListener(new DialogCodeShare.CodeShareClickListener() {

			@Override
			public void doWeixin() {
				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_WEIXIN, 10);
			}

			@Override
			public void doWeiBo() {
				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_WEIBO, 10);
			}

			@Override
			public void doQQKongjian() {
				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_QQ_ZONE, 10);
			}

			@Override
			public void doQQ() {

				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_QQ, 10);
			}

			@Override
			public void doDelete() {
				dialog.cancel();

				// The button was disabled when share was pressed; it is enabled again here as well
				// as in CMD_START_SHARE.
				ll_topright_homereport.setEnabled(true);
			}

		});

	}

	/**
	 * Shares text with the image at a fixed path under external storage. The image at that path is
	 * not checked here; the listener only prints the outcome.
	 */
	private void shareWeibo() {
		Platform.ShareParams sp = new Platform.ShareParams();

		sp.setText("单次报告分享");

		String shareName = "/xinxiao/singlereportshare.png";
		String fileUrl = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + shareName;
		sp.setImagePath(fileUrl);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);

		weibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {

				System.out.println("weibo onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("weibo onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("weibo onCancel");
			}

		});
		weibo.share(sp);

	}

	/**
	 * Sends the same image as an image-type share with a title; success and failure are only
	 * printed.
	 */
	private void shareWeixin() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("单次报告分享");

		sp.setShareType(Platform.SHARE_IMAGE);

		String shareName = "/xinxiao/singlereportshare.png";
		String fileUrl = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + shareName;
		sp.setImagePath(fileUrl);

		Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);

		weixin.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("wx onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("wx onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("wx onCancel");
			}

		});
		weixin.share(sp);

	}

	/**
	 * Sends title, text, image and site fields. The title and site links point at the same
	 * address.
	 */
	private void shareQQZone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("单次报告分享");
		sp.setTitleUrl("http://www.healthapp.example");

		sp.setText("单次报告分享");
		String shareName = "/xinxiao/singlereportshare.png";
		String fileUrl = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + shareName;
		sp.setImagePath(fileUrl);

		sp.setSite("示例应用");
		sp.setSiteUrl("http://www.healthapp.example");

		Platform qzone = ShareSDK.getPlatform(QZone.NAME);

		qzone.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("qqzone onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("qqzone onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("qqzone onCancel");
			}

		});
		qzone.share(sp);

	}

	/**
	 * Sends only the image path; no title or text is set.
	 */
	private void shareQQ() {
		Platform.ShareParams sp = new Platform.ShareParams();

		String shareName = "/xinxiao/singlereportshare.png";
		String fileUrl = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + shareName;
		sp.setImagePath(fileUrl);

		Platform qq = ShareSDK.getPlatform(QQ.NAME);

		qq.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("qq onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("qq onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("qq onCancel");
			}

		});
		qq.share(sp);

	}

	/**
	 * Height left for content is the full screen height minus what DisplayMetricsUtil reports as
	 * used; dm must be set before this is called.
	 */
	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		factHeight = dm.heightPixels - util.getUsedHeight(getActivity());
	}

	// 获取某一时间的月份
	private int getMonth(long tick) {
		// Ticks are seconds since the epoch, hence the multiplication by 1000. The month is turned
		// 1-based in the device time zone. If conversion throws, the current month is returned.
		int ret = TimeUtil.getCurrentMonth();
		try {
			Date curT = new Date(tick * 1000);
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(curT);
			ret = calendar.get(Calendar.MONTH) + 1;
		} catch (Exception e) {
			LogPrinter.print("getCurrentDate exp:", e);
		}
		return ret;
	}

	// 获取某一时间日期
	private int getDay(long tick) {
		// Same conversion as getMonth, giving the day of month. The current day is the fallback.
		int ret = TimeUtil.getCurrentDay();
		try {
			Date curT = new Date(tick * 1000);

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(curT);
			ret = calendar.get(Calendar.DAY_OF_MONTH);
		} catch (Exception e) {
			LogPrinter.print("getDay exp:", e);
		}
		return ret;
	}

	// 获取某一时间年份
	private int getYear(long tick) {
		// Same conversion again, giving the year, with the current year as the fallback.
		int ret = TimeUtil.getCurrentYear();
		try {
			Date curT = new Date(tick * 1000);

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(curT);
			ret = calendar.get(Calendar.YEAR);
		} catch (Exception e) {
			LogPrinter.print("getYear exp:", e);
		}
		return ret;
	}

	// 获取某一时间的时间的字符串表示
	private String getTime(long tick) {
		// Returns "yyyy-MM-dd HH:mm" in the local time zone, or null if formatting throws.
		// setDayBarView and TimeUtil later parse this text back.
		String dateT = null;
		try {
			Date curT = new Date(tick * 1000);
			SimpleDateFormat timeformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			dateT = timeformat.format(curT);

		} catch (Exception e) {
			LogPrinter.print("getCurrentDateTime exp:", e);
		}
		return dateT;
	}

	/**
	 * Linear search for curRptID. It returns -1 when curRptID is null, which is how page swipes
	 * tell that the centre day has no report.
	 */
	private int getCurrentRptIdListIndex() {
		int ret = -1;
		for (int i = 0; i < rptIdList.size(); i++) {
			String id = rptIdList.get(i).getRptId();
			if (curRptID != null && curRptID.equals(id)) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Looks only at the day after the given date: the window runs from that day's start for 86400
	 * seconds.
	 */
	private int getLatestMatchRptIdForTime(int year, int month, int day) {
		int ret = -1;
		try {
			Calendar c = Calendar.getInstance();
			// 设置日历
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.DATE, day);

			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			long startSec = c.getTimeInMillis() / 1000;
			startSec += 86400; // 获得次日开始时间
			long endSec = startSec + 86400;

			// With newest first, the match is the entry inside the window whose next entry is
			// older than the window. For example, with window start S and times S+5000, S+100,
			// S-3000, index 0 fails because S+100 is not below S. Index 1 matches, so the earliest
			// report of that day is returned; the last entry needs only to be inside the window.
			for (int i = 0; i < rptIdList.size(); i++) {
				long rptTime = rptIdList.get(i).getRptTime();

				if (i + 1 < rptIdList.size()) {
					long nextTime = rptIdList.get(i + 1).getRptTime();
					if (rptTime >= startSec && rptTime < endSec
							&& nextTime < startSec) {
						ret = i;
						break;
					}
				} else {
					if (rptTime >= startSec && rptTime < endSec) {
						ret = i;
						break;
					}
				}
			}

		} catch (Exception e) {
			LogPrinter.print("getLatestMatchRptIdForTime exp:", e);
		}
		return ret;
	}

	/**
	 * Compares calendar dates in the local time zone and returns the first hit, which is the
	 * latest report of that day when the list is newest first. Returns -1 when the day has no
	 * report.
	 */
	private int getRptIdListIndex(int year, int month, int day) {
		int ret = -1;
		for (int i = 0; i < rptIdList.size(); i++) {
			long tick = rptIdList.get(i).getRptTime();
			int curY = getYear(tick);
			int curM = getMonth(tick);
			int curD = getDay(tick);
			if (curY == year && curM == month && curD == day) {
				ret = i;
				System.out.println("SingleRptActivity getRptIdListIndex:" + i
						+ " " + year + "-" + month + "-" + day);
				break;
			}
		}
		if (ret == -1) {
			System.out.println("SingleRptActivity getRptIdListIndex:" + ret
					+ " " + year + "-" + month + "-" + day);
		}
		return ret;
	}

	// 设置初始化数据
	private void setInitDayView() {
		// Starts from the newest report's day. Because index 0 is the first entry with that date,
		// idIndex is normally 0, giving a null right page and index 1 on the left.
		if (rptIdList != null && rptIdList.size() > 0) {
			long tick = rptIdList.get(0).getRptTime();
			String dateT = getTime(tick);
			year = getYear(tick);
			month = getMonth(tick);
			day = getDay(tick);

			int idIndex = getRptIdListIndex(year, month, day);
			// When the pages do not exist yet this only sets year/month/day; InitViewPager then
			// does the page and label work.
			if (idIndex != -1 && listFragments != null) {
				dateT = getTime(rptIdList.get(idIndex).getRptTime());
				setDayBarView(dateT);
				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				if (idIndex != -1) {
					rptId2 = rptIdList.get(idIndex).getRptId();

					if (idIndex > 0)
						rptId3 = rptIdList.get(idIndex - 1).getRptId();

					if (rptIdList.size() > idIndex + 1)
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
				}

				curRptID = rptId2;
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

			}
		} else {
			// With no reports at all, the bar shows the current date and the pages are left
			// untouched.
			String dateT = TimeUtil.getCurrentDateTime();
			setDayBarView(dateT);

			year = TimeUtil.getCurrentYear();
			month = TimeUtil.getCurrentMonth();
			day = TimeUtil.getCurrentDay();
		}

	}

	// 当前月所有数据
	private void initReportDayList(int month1) {
		// Reading the whole list also sets the calendar marks. month1 only receives the first
		// report's month when it is -1 and does not filter entries.
		if (rptListDB == null)
			rptListDB = new DBRptIdList(getActivity());

		if (rptList == null)
			rptList = new ArrayList<ReportDayInfo>();
		else
			rptList.clear();

		if (rptIdList == null)
			rptIdList = new ArrayList<Doctor_RptListModel>();
		else
			rptIdList.clear();

		try {
			String mobile = LocalShareInfo.getMobile(getActivity());
			// A non-empty friendMobile selects that person's cached reports instead of the
			// signed-in user's.
			if (ValueCheck.isNotEmpty(friendMobile))
				mobile = friendMobile;

			List<Doctor_RptListModel> allList;
			if (httpAllList != null)
				allList = httpAllList;
			else
				allList = rptListDB.find("single", mobile);

			for (int i = 0; i < allList.size(); i++) {

				int curMon = getMonth(allList.get(i).getRptTime());

				if (month1 == -1 && i == 0)
					month1 = curMon;

				rptIdList.add(allList.get(i));

				boolean isFind = false;
				int curDay = getDay(allList.get(i).getRptTime());
				// Days are matched on year, month and day, so two reports on one day share a
				// single entry. An alert on either report raises the level to 1, and a later
				// report without an alert never lowers it.
				for (int j = 0; j < rptList.size(); j++) {
					if (rptList.get(j).getDay() == curDay
							&& rptList.get(j).getMonth() == curMon
							&& rptList.get(j).getYear() == getYear(allList.get(i).getRptTime())) {
						isFind = true;

						if (allList.get(i).getAlert() > 0)
							rptList.get(j).setLevel(1);

						break;
					}
				}
				if (!isFind) {
					ReportDayInfo info = new ReportDayInfo();

					info.setYear(getYear(allList.get(i).getRptTime()));
					info.setMonth(curMon);
					info.setDay(curDay);
					if (allList.get(i).getAlert() > 0) {
						info.setLevel(1);
					} else {
						info.setLevel(0);
					}
					rptList.add(info);
				}
			}

		} catch (Exception e) {
			LogPrinter.print("Single initReportDayList Exception:", e);
		}
	}

	// 设置一周的颜色
	private void setDayBarView(String day) {
		// The label text is the source of truth for the weekday handlers, which parse it back to
		// find the current day of week.
		tv_date_singlerpt.setText(day);

		tv_sun_singlerpt.setBackgroundColor(Color.TRANSPARENT);
		tv_sun_singlerpt.setTextColor(getResources().getColor(R.color.white));

		tv_mon_singlerpt.setBackgroundColor(Color.TRANSPARENT);
		tv_mon_singlerpt.setTextColor(getResources().getColor(R.color.white));

		tv_tue_singlerpt.setBackgroundColor(Color.TRANSPARENT);
		tv_tue_singlerpt.setTextColor(getResources().getColor(R.color.white));

		tv_wed_singlerpt.setBackgroundColor(Color.TRANSPARENT);
		tv_wed_singlerpt.setTextColor(getResources().getColor(R.color.white));

		tv_thu_singlerpt.setBackgroundColor(Color.TRANSPARENT);
		tv_thu_singlerpt.setTextColor(getResources().getColor(R.color.white));

		tv_fri_singlerpt.setBackgroundColor(Color.TRANSPARENT);
		tv_fri_singlerpt.setTextColor(getResources().getColor(R.color.white));

		tv_sta_singlerpt.setBackgroundColor(Color.TRANSPARENT);
		tv_sta_singlerpt.setTextColor(getResources().getColor(R.color.white));

		// Index 1 maps to the tv_sun label and 7 to tv_sta. Any other value leaves all seven
		// labels unhighlighted, because they were all reset above.
		int weekInd = TimeUtil.getWeekIndex(day);
		if (weekInd == 1) {
			tv_sun_singlerpt.setBackgroundColor(Color.WHITE);
			tv_sun_singlerpt.setTextColor(getResources().getColor(
					R.color.daybar_selected_color));
		} else if (weekInd == 2) {
			tv_mon_singlerpt.setBackgroundColor(Color.WHITE);
			tv_mon_singlerpt.setTextColor(getResources().getColor(
					R.color.daybar_selected_color));
		} else if (weekInd == 3) {
			tv_tue_singlerpt.setBackgroundColor(Color.WHITE);
			tv_tue_singlerpt.setTextColor(getResources().getColor(
					R.color.daybar_selected_color));
		} else if (weekInd == 4) {
			tv_wed_singlerpt.setBackgroundColor(Color.WHITE);
			tv_wed_singlerpt.setTextColor(getResources().getColor(
					R.color.daybar_selected_color));
		} else if (weekInd == 5) {
			tv_thu_singlerpt.setBackgroundColor(Color.WHITE);
			tv_thu_singlerpt.setTextColor(getResources().getColor(
					R.color.daybar_selected_color));
		} else if (weekInd == 6) {
			tv_fri_singlerpt.setBackgroundColor(Color.WHITE);
			tv_fri_singlerpt.setTextColor(getResources().getColor(
					R.color.daybar_selected_color));
		} else if (weekInd == 7) {
			tv_sta_singlerpt.setBackgroundColor(Color.WHITE);
			tv_sta_singlerpt.setTextColor(getResources().getColor(
					R.color.daybar_selected_color));
		}

	}

	// 设置 View 上的 onClick 事件
	private void setViewClick() {

		// Code 102 is sent whenever a device address is known. Without an address, code 101 is
		// sent with the viewed person's mobile only when it differs from the signed-in user's.
		// Otherwise a dialog explains that no device is bound. Nothing happens while no listener
		// is set.
		ll_topleft_homereport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onStartFragmentListener != null) {
					if (!TextUtils.isEmpty(bluetoothMac))
						onStartFragmentListener
								.onStartFragment(
										102,
										null, null);
					else {
						if (!TextUtils.isEmpty(friendMobile)
								&& !friendMobile.equals(LocalShareInfo
										.getMobile(getActivity())))
							onStartFragmentListener
									.onStartFragment(
											101,
											friendMobile, friendNick);
						else{
							DialogTrip dialogTrip = new DialogTrip(getActivity(), "没有获取到绑定的设备，请先绑定设备。");	
							dialogTrip.show();
						}
					}
				}
			}
		});

		// Sharing needs a report on the centre page and built pages. The centre page is asked to
		// prepare its share, and the share dialog opens after a fixed 5000 ms wait via
		// CMD_START_SHARE.
		ll_topright_homereport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (curRptID == null)
					return;

				if (listFragments == null)
					return;
				mProgressDialog = new ProgressDialog(getActivity());
				// Not cancellable and the button is disabled, so a second share cannot start
				// during the 5000 ms wait.
				mProgressDialog.setCancelable(false);

				mProgressDialog.setMessage("正在处理。。。");
				mProgressDialog.show();

				ll_topright_homereport.setEnabled(false);

				listFragments.get(1).startShare();
				uiHandle.sendEmptyMessageDelayed(CMD_START_SHARE, 5000);

			}
		});

		// The calendar receives rptList so it can mark report days. Its month change rebuilds the
		// lists and passes them again.
		ll_triplay_singlerpt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final DialogCalendar dialog = new DialogCalendar(getActivity());
				dialog.setCanceledOnTouchOutside(true);
				dialog.addReportList(rptList);
				dialog.show();

				dialog.addDateChangeClickListener(new DialogCalendar.DateChangeClickListener() {
					@Override
					public int selectedDate(int myear, int mmon, int mday) {

						// Like the weekday labels, a picked day with a report shows its full time;
						// an empty day shows only the zero-padded date. The three pages are then
						// filled around the day's latest report.
						dialog.cancel();

						year = myear;
						month = mmon;
						day = mday;

						int idIndex = getRptIdListIndex(myear, mmon, mday);
						String dateT = null;
						if (idIndex != -1)
							dateT = getTime(rptIdList.get(idIndex).getRptTime());
						else {
							dateT = String.valueOf(year);
							if (month < 10)
								dateT += "-0" + month;
							else
								dateT += "-" + month;
							if (day < 10)
								dateT += "-0" + day;
							else
								dateT += "-" + day;
						}

						setDayBarView(dateT);

						String rptId1 = null;
						String rptId2 = null;
						String rptId3 = null;
						if (idIndex != -1) {
							rptId2 = rptIdList.get(idIndex).getRptId();

							if (idIndex > 0)
								rptId3 = rptIdList.get(idIndex - 1).getRptId();

							if (rptIdList.size() > idIndex + 1)
								rptId1 = rptIdList.get(idIndex + 1).getRptId();
						}

						curRptID = rptId2;
						listFragments.get(0).setRptId(rptId1);
						listFragments.get(1).setRptId(rptId2);
						listFragments.get(2).setRptId(rptId3);

						System.out
								.println("singlerptactivity 日历选择 " + rptId1
										+ " " + rptId2 + " " + rptId3);
						// The return value is not otherwise used here; 0 is always returned.
						return 0;
					}

					@Override
					public void dateChanged(int year, int mon) {
						System.out
								.println("DoctorSingleRptActivity dateChanged>>"
										+ year + "-" + mon);
						// Both lists are cleared and refilled in place. curRptID and the pages
						// keep their ids, since this does not change the shown day.
						initReportDayList(mon);
						dialog.addReportList(rptList);
					}

					@Override
					public void cancel() {
						dialog.cancel();

					}
				});
			}
		});

		// The difference in weekday positions moves the date within the shown week. Pressing this
		// label (1) while Friday (6) is highlighted passes -5. The new date then takes the same
		// path as a calendar pick.
		tv_sun_singlerpt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dateT = null;
				int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt
						.getText().toString());
				dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText()
						.toString(), 1 - preWeekInd);
				year = TimeUtil.getYear(dateT);
				month = TimeUtil.getMonth(dateT);
				day = TimeUtil.getDay(dateT);

				int idIndex = getRptIdListIndex(year, month, day);
				if (idIndex != -1)
					dateT = getTime(rptIdList.get(idIndex).getRptTime());
				else {
					dateT = String.valueOf(year);
					if (month < 10)
						dateT += "-0" + month;
					else
						dateT += "-" + month;
					if (day < 10)
						dateT += "-0" + day;
					else
						dateT += "-" + day;
				}

				setDayBarView(dateT);

				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				if (idIndex != -1) {
					rptId2 = rptIdList.get(idIndex).getRptId();

					if (idIndex > 0)
						rptId3 = rptIdList.get(idIndex - 1).getRptId();

					if (rptIdList.size() > idIndex + 1)
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
				}

				curRptID = rptId2;
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

				System.out.println("singlerptactivity 周日click " + rptId1 + " "
						+ rptId2 + " " + rptId3);

			}
		});

		// Same path as the tv_sun label with position 2: the offset is 2 minus the highlighted
		// position, the chosen day's latest report goes to the centre, and its neighbours go to
		// the sides.
		tv_mon_singlerpt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String dateT = null;
				int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt
						.getText().toString());
				dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText()
						.toString(), 2 - preWeekInd);
				year = TimeUtil.getYear(dateT);
				month = TimeUtil.getMonth(dateT);
				day = TimeUtil.getDay(dateT);

				int idIndex = getRptIdListIndex(year, month, day);
				if (idIndex != -1)
					dateT = getTime(rptIdList.get(idIndex).getRptTime());
				else {
					dateT = String.valueOf(year);
					if (month < 10)
						dateT += "-0" + month;
					else
						dateT += "-" + month;
					if (day < 10)
						dateT += "-0" + day;
					else
						dateT += "-" + day;

				}

				setDayBarView(dateT);

				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				if (idIndex != -1) {
					rptId2 = rptIdList.get(idIndex).getRptId();

					if (idIndex > 0)
						rptId3 = rptIdList.get(idIndex - 1).getRptId();

					if (rptIdList.size() > idIndex + 1)
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
				}

				curRptID = rptId2;
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

				System.out.println("singlerptactivity 周1click " + rptId1 + " "
						+ rptId2 + " " + rptId3);

			}
		});

		// Same path with position 3; the centre gets null when the day has no report, and the side
		// pages then get null as well.
		tv_tue_singlerpt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dateT = null;
				int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt
						.getText().toString());
				dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText()
						.toString(), 3 - preWeekInd);
				year = TimeUtil.getYear(dateT);
				month = TimeUtil.getMonth(dateT);
				day = TimeUtil.getDay(dateT);

				int idIndex = getRptIdListIndex(year, month, day);
				if (idIndex != -1)
					dateT = getTime(rptIdList.get(idIndex).getRptTime());
				else {
					dateT = String.valueOf(year);
					if (month < 10)
						dateT += "-0" + month;
					else
						dateT += "-" + month;
					if (day < 10)
						dateT += "-0" + day;
					else
						dateT += "-" + day;
				}

				setDayBarView(dateT);

				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				if (idIndex != -1) {
					rptId2 = rptIdList.get(idIndex).getRptId();

					if (idIndex > 0)
						rptId3 = rptIdList.get(idIndex - 1).getRptId();

					if (rptIdList.size() > idIndex + 1)
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
				}

				curRptID = rptId2;
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

				System.out.println("singlerptactivity 周2click " + rptId1 + " "
						+ rptId2 + " " + rptId3);

			}
		});

		// Same path with position 4; an empty day is labelled by date only, so the parsed week
		// index stays valid for the next click.
		tv_wed_singlerpt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dateT = null;
				int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt
						.getText().toString());
				dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText()
						.toString(), 4 - preWeekInd);
				year = TimeUtil.getYear(dateT);
				month = TimeUtil.getMonth(dateT);
				day = TimeUtil.getDay(dateT);

				int idIndex = getRptIdListIndex(year, month, day);
				if (idIndex != -1)
					dateT = getTime(rptIdList.get(idIndex).getRptTime());
				else {
					dateT = String.valueOf(year);
					if (month < 10)
						dateT += "-0" + month;
					else
						dateT += "-" + month;
					if (day < 10)
						dateT += "-0" + day;
					else
						dateT += "-" + day;
				}

				setDayBarView(dateT);

				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				if (idIndex != -1) {
					rptId2 = rptIdList.get(idIndex).getRptId();

					if (idIndex > 0)
						rptId3 = rptIdList.get(idIndex - 1).getRptId();

					if (rptIdList.size() > idIndex + 1)
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
				}

				curRptID = rptId2;
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

				System.out.println("singlerptactivity 周3click " + rptId1 + " "
						+ rptId2 + " " + rptId3);

			}
		});
		// Same path with position 5; year/month/day are taken from the shifted date before the
		// report lookup.
		tv_thu_singlerpt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dateT = null;
				int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt
						.getText().toString());
				dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText()
						.toString(), 5 - preWeekInd);
				year = TimeUtil.getYear(dateT);
				month = TimeUtil.getMonth(dateT);
				day = TimeUtil.getDay(dateT);

				int idIndex = getRptIdListIndex(year, month, day);
				if (idIndex != -1)
					dateT = getTime(rptIdList.get(idIndex).getRptTime());
				else {
					dateT = String.valueOf(year);
					if (month < 10)
						dateT += "-0" + month;
					else
						dateT += "-" + month;
					if (day < 10)
						dateT += "-0" + day;
					else
						dateT += "-" + day;
				}

				setDayBarView(dateT);

				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				if (idIndex != -1) {
					rptId2 = rptIdList.get(idIndex).getRptId();

					if (idIndex > 0)
						rptId3 = rptIdList.get(idIndex - 1).getRptId();

					if (rptIdList.size() > idIndex + 1)
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
				}

				curRptID = rptId2;
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

				System.out.println("singlerptactivity 周4click " + rptId1 + " "
						+ rptId2 + " " + rptId3);

			}
		});

		// Same path with position 6, the tv_fri label.
		tv_fri_singlerpt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dateT = null;
				int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt
						.getText().toString());
				dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText()
						.toString(), 6 - preWeekInd);
				year = TimeUtil.getYear(dateT);
				month = TimeUtil.getMonth(dateT);
				day = TimeUtil.getDay(dateT);

				int idIndex = getRptIdListIndex(year, month, day);
				if (idIndex != -1)
					dateT = getTime(rptIdList.get(idIndex).getRptTime());
				else {
					dateT = String.valueOf(year);
					if (month < 10)
						dateT += "-0" + month;
					else
						dateT += "-" + month;
					if (day < 10)
						dateT += "-0" + day;
					else
						dateT += "-" + day;

				}

				setDayBarView(dateT);

				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				if (idIndex != -1) {
					rptId2 = rptIdList.get(idIndex).getRptId();

					if (idIndex > 0)
						rptId3 = rptIdList.get(idIndex - 1).getRptId();

					if (rptIdList.size() > idIndex + 1)
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
				}

				curRptID = rptId2;
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

				System.out.println("singlerptactivity 周5click " + rptId1 + " "
						+ rptId2 + " " + rptId3);

			}
		});

		// Same path with position 7, the tv_sta label, the last of the week.
		tv_sta_singlerpt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dateT = null;
				int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt
						.getText().toString());
				dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText()
						.toString(), 7 - preWeekInd);

				year = TimeUtil.getYear(dateT);
				month = TimeUtil.getMonth(dateT);
				day = TimeUtil.getDay(dateT);

				int idIndex = getRptIdListIndex(year, month, day);
				if (idIndex != -1)
					dateT = getTime(rptIdList.get(idIndex).getRptTime());
				else {
					dateT = String.valueOf(year);
					if (month < 10)
						dateT += "-0" + month;
					else
						dateT += "-" + month;
					if (day < 10)
						dateT += "-0" + day;
					else
						dateT += "-" + day;
				}

				setDayBarView(dateT);

				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				if (idIndex != -1) {
					rptId2 = rptIdList.get(idIndex).getRptId();

					if (idIndex > 0)
						rptId3 = rptIdList.get(idIndex - 1).getRptId();

					if (rptIdList.size() > idIndex + 1)
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
				}

				curRptID = rptId2;
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

				System.out.println("singlerptactivity 周六click " + rptId1 + " "
						+ rptId2 + " " + rptId3);

			}
		});
	}

	/**
	 * Pages come from the list passed in, and item ids are plain positions, so the pager keeps the
	 * same three fragment instances.
	 */
	public class FragAdapter extends FragmentPagerAdapter {

		private List<DoctorSingleFragmentDay> mFragments;

		public FragAdapter(FragmentManager fm,
				List<DoctorSingleFragmentDay> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return mFragments.get(arg0);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * mFragments is the list object given to the constructor, the fragment's listFragments, so
		 * this clear and refill changes that list too before the pager is told to redraw.
		 */
		public void changeItems(List<DoctorSingleFragmentDay> fms) {
			mFragments.clear();
			for (DoctorSingleFragmentDay item : fms) {
				mFragments.add(item);
			}
			notifyDataSetChanged();
		}
	}

	// 添加滑动事件监听器，用于实现无限循环预览效果
	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * The pager holds three pages and is put back on the middle one after each swipe, so
		 * swiping right to position 2 steps to a newer report or day and swiping left to position
		 * 0 steps to an older one. Each step recomputes the three ids and pushes them into the
		 * same fragments.
		 */
		@Override
		public void onPageSelected(int position) {
			int posId = getCurrentRptIdListIndex();

			System.out.println("SingleRptActivity onPageSelected:" + posId
					+ " position>>" + position);
			String rptId1 = null;
			String rptId2 = null;
			String rptId3 = null;

			if (position == 2) {
				// Moving to the next newer report: it becomes the centre, the old centre goes
				// left, and the report after it, if any, goes right.
				if (posId > 0) {
					rptId2 = rptIdList.get(posId - 1).getRptId();
					if (posId > 1)
						rptId3 = rptIdList.get(posId - 2).getRptId();

					rptId1 = rptIdList.get(posId).getRptId();

					long tick = rptIdList.get(posId - 1).getRptTime();

					year = getYear(tick);
					month = getMonth(tick);
					day = getDay(tick);

					String dateT = getTime(tick);
					setDayBarView(dateT);

				} else if (posId == -1) {

					// The centre day was empty, so the oldest report of the following day is
					// looked for. If there is none, the date advances by one day with empty pages.
					posId = getLatestMatchRptIdForTime(year, month, day);
					if (posId == -1) {
						GregorianCalendar c = TimeUtil.getNextDay(year, month,
								day, 1);
						year = c.get(Calendar.YEAR);
						month = c.get(Calendar.MONTH) + 1;
						day = c.get(Calendar.DAY_OF_MONTH);
						String dateT = formatTime(year, month, day);
						setDayBarView(dateT);

					} else {
						rptId2 = rptIdList.get(posId).getRptId();
						if (posId >= 1)
							rptId3 = rptIdList.get(posId - 1).getRptId();
						if (posId + 1 < rptIdList.size()) {
							rptId1 = rptIdList.get(posId + 1).getRptId();
						}

						long tick = rptIdList.get(posId).getRptTime();

						year = getYear(tick);
						month = getMonth(tick);
						day = getDay(tick);

						String dateT = getTime(tick);
						setDayBarView(dateT);
					}
				} else {
					// Only posId 0 reaches here: the newest report moves to the left page and the
					// date advances one day past it, with an empty centre.
					if (posId == 0) {
						rptId1 = rptIdList.get(posId).getRptId();
					}
					GregorianCalendar c = TimeUtil.getNextDay(year, month, day,
							1);
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH) + 1;
					day = c.get(Calendar.DAY_OF_MONTH);

					String dateT = formatTime(year, month, day);
					setDayBarView(dateT);

				}

				System.out.println("singlerptactivity rptid1:" + rptId1
						+ " rptid2:" + rptId2 + " rptid3:" + rptId3);

				curRptID = rptId2;
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

				System.out.println("singlerptactivity onPageSelected pos2 "
						+ rptId1 + " " + rptId2 + " " + rptId3);
			} else if (position == 0) {
				// The centre day was empty: step back one day and show that day's latest report if
				// it has one. The right page stays null in that case.
				if (posId < 0) {

					GregorianCalendar c = TimeUtil.getPreDay(year, month, day,
							1);
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH) + 1;
					day = c.get(Calendar.DAY_OF_MONTH);

					int idIndex = getRptIdListIndex(year, month, day);
					if (idIndex != -1) {
						String dateT = getTime(rptIdList.get(idIndex)
								.getRptTime());
						setDayBarView(dateT);

						rptId2 = rptIdList.get(idIndex).getRptId();
						if (rptIdList.size() > idIndex + 1)
							rptId1 = rptIdList.get(idIndex + 1).getRptId();
					} else {
						String dateT = formatTime(year, month, day);
						setDayBarView(dateT);
					}

				} else {
					// The current report moves to the right page. The next older one becomes the
					// centre when isInYestday accepts it; otherwise the date steps back one empty
					// day.
					boolean isExistRpt = false;
					rptId3 = rptIdList.get(posId).getRptId();
					if (posId + 1 < rptIdList.size()) {
						long tick = rptIdList.get(posId + 1).getRptTime();
						if (isInYestday(tick, year, month, day)) {
							rptId2 = rptIdList.get(posId + 1).getRptId();
							isExistRpt = true;
						} else
							rptId2 = null;
					}

					if (isExistRpt) {
						if (posId + 2 < rptIdList.size())
							rptId1 = rptIdList.get(posId + 2).getRptId();

						long tick = rptIdList.get(posId + 1).getRptTime();
						year = getYear(tick);
						month = getMonth(tick);
						day = getDay(tick);

						String dateT = getTime(tick);
						setDayBarView(dateT);
					} else {
						GregorianCalendar c = TimeUtil.getPreDay(year, month,
								day, 1);
						year = c.get(Calendar.YEAR);
						month = c.get(Calendar.MONTH) + 1;
						day = c.get(Calendar.DAY_OF_MONTH);

						String dateT = formatTime(year, month, day);
						setDayBarView(dateT);
					}
				}

				System.out.println("singlerptactivity rptid1:" + rptId1
						+ " rptid2:" + rptId2 + " rptid3:" + rptId3);

				curRptID = rptId2;
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

			}

			// Jumping back without animation keeps the pager on the middle page, so the next swipe
			// in either direction fires this listener again.
			if (position != 1) {
				vPager.setCurrentItem(1, false);
			}

		}
	}

	/**
	 * Both times are cut to the start of their day, and the result is true when the given day
	 * starts at most 86,400,000 ms after the tick's day. A tick on the same day gives 0 and one on
	 * the day before gives exactly 86,400,000, both true. One two days earlier gives 172,800,000,
	 * so false.
	 */
	private boolean isInYestday(long preTick, int year, int month, int day) {
		boolean ret = false;
		try {
			Date curT = new Date(preTick * 1000);
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(curT);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long preMSec = calendar.getTimeInMillis();

			GregorianCalendar newcalendar = new GregorianCalendar();
			newcalendar.set(Calendar.YEAR, year);
			newcalendar.set(Calendar.MONTH, month - 1);
			newcalendar.set(Calendar.DATE, day);

			newcalendar.set(Calendar.HOUR_OF_DAY, 0);
			newcalendar.set(Calendar.MINUTE, 0);
			newcalendar.set(Calendar.SECOND, 0);
			newcalendar.set(Calendar.MILLISECOND, 0);

			long curMSec = newcalendar.getTimeInMillis();
			long divMSec = 86400 * 1000;
			if (curMSec - preMSec <= divMSec)
				ret = true;
		} catch (Exception e) {
			LogPrinter.print("isInYestday exp:", e);
		}
		return ret;
	}

	/**
	 * Zero-pads month and day: month 3 and day 7 give the year followed by "-03-07". This is the
	 * date-only label used for days without a report.
	 */
	private String formatTime(int year, int month, int day) {
		String ret = String.valueOf(year);
		if (month < 10)
			ret += "-0" + month;
		else
			ret += "-" + month;
		if (day < 10)
			ret += "-0" + day;
		else
			ret += "-" + day;
		return ret;
	}

	private FragAdapter adapter = null;

	/**
	 * Pages are created only on the first call, from the newest report (centre) and the one before
	 * it (left). The adapter is set only once, so later rebuilds reuse the same fragments and only
	 * change their ids.
	 */
	private void InitViewPager() {
		if (listFragments == null) {
			// 实例化集合类
			listFragments = new ArrayList<DoctorSingleFragmentDay>();

			String rptId1 = null;
			String rptId2 = null;
			String rptId3 = null;

			Log.i("XXX", "InitViewPager=" + rptIdList.size());
			if (rptIdList != null && rptIdList.size() > 0) {
				rptId2 = rptIdList.get(0).getRptId();

				long tick = rptIdList.get(0).getRptTime();

				String dateT = getTime(tick);
				year = getYear(tick);
				month = getMonth(tick);
				day = getDay(tick);
				setDayBarView(dateT);
				if (rptIdList.size() > 1)
					rptId1 = rptIdList.get(1).getRptId();
			}
			curRptID = rptId2;
			DoctorSingleFragmentDay frag1 = new DoctorSingleFragmentDay();
			frag1.setRptId(rptId1);
			frag1.setFriendNick(friendNick);

			// 向Pager中添加元素
			listFragments.add(frag1);

			DoctorSingleFragmentDay frag2 = new DoctorSingleFragmentDay();
			frag2.setRptId(rptId2);
			frag2.setFriendNick(friendNick);
			listFragments.add(frag2);

			DoctorSingleFragmentDay frag3 = new DoctorSingleFragmentDay();
			frag3.setRptId(rptId3);
			frag3.setFriendNick(friendNick);
			listFragments.add(frag3);

			// The visit start time is recorded only when a report is on the centre page at
			// creation.
			if (rptId2 != null)
				startInTime = System.currentTimeMillis() / 1000;

			System.out.println("singlerptactivity InitViewPager " + rptId1
					+ " " + rptId2 + " " + rptId3);
		}

		if (vPager == null)
			vPager = (IndexViewPager) controlView.findViewById(R.id.vPager);
		if (vPager.getAdapter() == null) {
			adapter = new FragAdapter(getChildFragmentManager(), listFragments);
			vPager.setAdapter(adapter);
			vPager.setOnPageChangeListener(new MyOnPageChangeListener());
			// 默认选择中间一页
			vPager.setCurrentItem(1);
		}
	}

	/**
	 * Asks for all single reports from 0 up to the current time in seconds, for friendMobile. When
	 * friendMobile is empty it is first set to the signed-in user's mobile, which later affects
	 * the top-left button and the visit record.
	 */
	private void getReportId_http() {
		final String sessionId = LocalShareInfo.getSessionId(getActivity());

		if (friendMobile == null || friendMobile.equals(""))
			friendMobile = LocalShareInfo.getMobile(getActivity());

		List<NameValuePair> paris = new ArrayList<NameValuePair>();

		long time = System.currentTimeMillis() / 1000;
		paris.add(new BasicNameValuePair("starttime", Long.toString(0)));
		paris.add(new BasicNameValuePair("endtime", Long.toString(time)));
		paris.add(new BasicNameValuePair("type", "single"));
		paris.add(new BasicNameValuePair("order", String.valueOf(false)));
		paris.add(new BasicNameValuePair("mobile", friendMobile));

		String postStr = SendJsonUtil.getJsonString(paris);

		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getReportId_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/HealthRep/GetHealthRepTable", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("getReportId_http send onFailure:"
								+ msg);
						// Posting the finish message even on failure builds the view from the
						// database cache.
						uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter
								.print("getReportId_http return>>" + rspInfo.result);
						// 解析返回信息
						if (!ValueCheck.isNotEmpty((String) rspInfo.result)) {
							LogPrinter
									.print("getReportId_http send onSuccess, but response data is empty.");
							uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
						} else {
							try {
								JSONTokener jsonParser = new JSONTokener(
										(String) rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser
										.nextValue();

								int code = jsonObj
										.getInt("code");
								Log.i("XXX", "code=" + code);
								if (code == 0) {
									Log.i("XXX", (String) rspInfo.result);
									parseFriendRptIdList((String) rspInfo.result);
									uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);

								} else {
									if (code == 1) {
										int error = jsonObj
												.getInt("error");
										LogPrinter
												.print("authFollowReq_http return error data.error="
														+ error);
										// A session error logs the user out and returns without
										// posting the finish message, so the view is not rebuilt.
										if (error == 1) {
											UserSettingActivity.loginOut(getActivity());
											return;
										}
									}
									LogPrinter
											.print("getReportId_http return error data.");
									uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
								}// end if code=0
							} catch (Exception e) {
								LogPrinter
										.print("getReportId_http send onSuccess, return json is error.",
												e);
								uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
							}

						}// end if data is empty
					}
				});
	}

	/**
	 * A null parse result leaves httpAllList null, so the database is used. An empty list is kept
	 * as it is, so the view then shows no reports. A non-empty list is also written to the
	 * database as a cache.
	 */
	private void parseFriendRptIdList(String jsonStr) {
		if (jsonStr != null) {
			httpAllList = Doctor_RptListModel.parseJson(jsonStr,
					friendMobile);
			if (httpAllList == null || httpAllList.size() <= 0)
				return;

			if (rptListDB == null)
				rptListDB = new DBRptIdList(getActivity());

			List<ContentValues> saveList = new ArrayList<ContentValues>();
			for (int i = 0; i < httpAllList.size(); i++) {
				saveList.add(httpAllList.get(i).getMaps());
			}
			rptListDB.saveData(saveList);
		}
	}

	/**
	 * Posts the entry and exit times in seconds, the network type (101 when the lookup throws),
	 * the viewed mobile and fixed ids 2001 and 1. Failures are only logged, and any exception is
	 * swallowed, so destruction never fails here.
	 */
	private void sendVisitStat_http() {

		String networktype = "101";
		try {
			networktype = LocalShareInfo.getNetworkType(getActivity());
		} catch (Exception e1) {
		}

		try {
			if (startInTime != -1) {
				String sessionId = LocalShareInfo.getSessionId(getActivity());
				String mobile = LocalShareInfo.getMobile(getActivity());

				// A non-null friendMobile, which getReportId_http may have filled with the user's
				// own mobile, names the person whose reports were viewed.
				if (friendMobile != null)
					mobile = friendMobile;

				List<NameValuePair> paris = new ArrayList<NameValuePair>();

				long time = System.currentTimeMillis() / 1000;
				paris.add(new BasicNameValuePair("pid", String
						.valueOf(2001)));
				paris.add(new BasicNameValuePair("In", Long
						.toString(startInTime)));
				paris.add(new BasicNameValuePair("Out", Long
						.toString(time)));
				paris.add(new BasicNameValuePair("Channel",
						networktype));
				paris.add(new BasicNameValuePair("Who", mobile));
				paris.add(new BasicNameValuePair("Os", String
						.valueOf(1)));

				String postStr = SendJsonUtil.getJsonString(paris);

				RequestParams params = new RequestParams();
				try {
					params.setHeader("sessionId",
							sessionId);
					params.setContentType("application/json");
					params.setBodyEntity(new StringEntity(postStr));
				} catch (UnsupportedEncodingException e) {
					LogPrinter.print("sendVisitStat_http exception:", e);
				}

				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10/Services/UserAndValidCodeService/BrowseRecordForApp", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String msg) {
								LogPrinter
										.print("sendVisitStat_http send onFailure:"
												+ msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> rspInfo) {
								LogPrinter
										.print("sendVisitStat_http return>>"
												+ rspInfo.result);
							}
						});

			}
		} catch (Exception e) {
		}
	}

	public void setBluetoothBinder(BluetoothService.BluetoothBindServiceBinder binder) {
		serviceBinder = binder;
		System.out.println("report fragment setBluetoothBinder:" + binder);
	}

	public void resetBluetoothBinder(BluetoothService.BluetoothBindServiceBinder binder) {
		serviceBinder = binder;
		System.out.println("report fragment setBluetoothBinder:" + binder);
		uiHandle.sendEmptyMessageDelayed(CMD_RESET_BLUETOOTHBIND, 10);
	}

	public void resumBluetooth() {
		uiHandle.sendEmptyMessageDelayed(CMD_RESUM_INITBLUE, 10);
	}

	public void SetOnStartFragmentListener(OnStartFragmentListener listener) {
		onStartFragmentListener = listener;
	}

	/**
	 * Fetches the list again; its finish message refreshes the pages and resets the view to the
	 * newest report.
	 */
	public void resumReport() {
		uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_RPTLIST, 100);
	}

	/**
	 * Makes the next onResume load the data again.
	 */
	public void restart() {
		isFirstShow = true;
	}
}
