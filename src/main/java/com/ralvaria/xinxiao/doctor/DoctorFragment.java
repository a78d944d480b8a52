/*
 * Drives the private-doctor home screen, which has four report tiles: single, week, quarter and
 * mine. The single, week and quarter tiles start disabled and greyed, and each is enabled once a
 * report list is found for it. On view creation and on every resume, a Handler message starts a
 * chain of POST requests for the types "single", "week" and "season". Each step posts the next one
 * 10 ms after its reply is handled, and the last step reads the locally cached lists. A reply with
 * code 0 is parsed into Doctor_RptListModel rows, saved through the matching database helper, and
 * lights up that tile; other outcomes log and move on, unless the server demands a new login. The
 * three database helpers are created lazily and shared by the network and local-cache paths.
 * Tapping an enabled tile opens that report's activity.
 */
package com.ralvaria.xinxiao.doctor;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.doctor.DBQuarterRptIdList;
import com.ralvaria.xinxiao.db.doctor.DBRptIdList;
import com.ralvaria.xinxiao.db.doctor.DBWeekRptIdList;
import com.ralvaria.xinxiao.model.doctor.Doctor_RptListModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DoctorFragment extends Fragment {
	private DisplayMetrics dm = null;
	/**
	 * Usable height in pixels: the full display height minus what DisplayMetricsUtil.getUsedHeight
	 * reports, set once in onCreateView.
	 */
	private int factHeight = 0;
	
	private LinearLayout ll_homedoctor_headbar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	
	private ImageView iv_doctor_pic_single = null;
	private ImageView iv_doctor_pic_week = null;
	private ImageView iv_doctor_pic_quarter = null;
	private ImageView iv_doctor_pic_mine = null;
	private ImageView iv_doctor_alert_single = null;
	private ImageView iv_doctor_alert_week = null;
	private ImageView iv_doctor_alert_quarter = null;
	private ImageView iv_doctor_alert_mine = null;
	private TextView tv_doctor_name_single = null;
	private TextView tv_doctor_name_week = null;
	private TextView tv_doctor_name_quarter = null;
	private TextView tv_doctor_name_mine = null;
	
	/**
	 * Each helper stores one report type and is created the first time any method needs it, then
	 * reused while the fragment lives.
	 */
	private DBRptIdList singleRptIdDB = null;
	private DBWeekRptIdList weekRptIdDB = null;
	private DBQuarterRptIdList quarterRptIdDB = null;
	
	/**
	 * Message codes for uiHandle: 1 to 3 fetch one report type over HTTP and 4 reads the cached
	 * lists; the chain always runs them in that order.
	 */
	private final int CMD_GET_DAY_ID_HTTP = 1;
	private final int CMD_GET_WEEK_ID_HTTP = 2;
	private final int CMD_GET_QUARTER_ID_HTTP = 3;
	private final int CMD_GET_LOCAL = 4;
	
	/**
	 * Maps each code to one step; the order of steps comes from which code each finished step
	 * posts next, not from this switch.
	 */
	private Handler uiHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_GET_DAY_ID_HTTP:
				getReportId_http("single");
				break;
			case CMD_GET_WEEK_ID_HTTP:
				getReportId_http("week");
				break;
			case CMD_GET_QUARTER_ID_HTTP:
				getReportId_http("season");
				break;
			case CMD_GET_LOCAL:
				getLocalRptIdList();
				break;
			default:
				break;
			}
		}
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params from the container are applied to the
		// root view.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_doctor, null);
		
		dm = new DisplayMetrics();
		// Fills dm with the default display's metrics, which must happen before setFactHeight
		// reads dm.heightPixels.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		
		ll_homedoctor_headbar = (LinearLayout)view.findViewById(R.id.ll_homedoctor_headbar);
		ll_usertitle_head = (LinearLayout)view.findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout)view.findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout)view.findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView)view.findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView)view.findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView)view.findViewById(R.id.tv_usertitle_btn);
		
		// The shared title bar is reused with its back button and right-hand button hidden,
		// leaving only the title text.
		iv_usertitle_returnback.setVisibility(View.GONE);
		tv_usertitle_title.setText("私人医生");
		tv_usertitle_btn.setVisibility(View.GONE);
		
		iv_doctor_pic_single = (ImageView)view.findViewById(R.id.iv_doctor_pic_single);
		iv_doctor_pic_week = (ImageView)view.findViewById(R.id.iv_doctor_pic_week);
		iv_doctor_pic_quarter = (ImageView)view.findViewById(R.id.iv_doctor_pic_quarter);
		iv_doctor_pic_mine = (ImageView)view.findViewById(R.id.iv_doctor_pic_mine);
		iv_doctor_alert_single = (ImageView)view.findViewById(R.id.iv_doctor_alert_single);
		iv_doctor_alert_week = (ImageView)view.findViewById(R.id.iv_doctor_alert_week);
		iv_doctor_alert_quarter = (ImageView)view.findViewById(R.id.iv_doctor_alert_quarter);
		iv_doctor_alert_mine = (ImageView)view.findViewById(R.id.iv_doctor_alert_mine);
		tv_doctor_name_single = (TextView)view.findViewById(R.id.tv_doctor_name_single);
		tv_doctor_name_week = (TextView)view.findViewById(R.id.tv_doctor_name_week);
		tv_doctor_name_quarter = (TextView)view.findViewById(R.id.tv_doctor_name_quarter);
		tv_doctor_name_mine = (TextView)view.findViewById(R.id.tv_doctor_name_mine);
		
		// The single, week and quarter tiles start with their off images and disabled, so they
		// cannot be tapped until a list is found; the mine tile is not disabled here.
		iv_doctor_pic_single.setImageResource(R.drawable.single_off);
		iv_doctor_pic_week.setImageResource(R.drawable.week_off);
		iv_doctor_pic_quarter.setImageResource(R.drawable.quarter_off);
		
		iv_doctor_pic_single.setEnabled(false);
		iv_doctor_pic_week.setEnabled(false);
		iv_doctor_pic_quarter.setEnabled(false);
		// All four alert badges start hidden; only a first list entry with getAlert() > 0 reveals
		// one.
		iv_doctor_alert_single.setVisibility(View.INVISIBLE);
		iv_doctor_alert_week.setVisibility(View.INVISIBLE);
		iv_doctor_alert_quarter.setVisibility(View.INVISIBLE);
		iv_doctor_alert_mine.setVisibility(View.INVISIBLE);
		
		setViewClick();
		
		// Starts the fetch chain 100 ms after the view is built; onResume posts the same message
		// again.
		uiHandle.sendEmptyMessageDelayed(CMD_GET_DAY_ID_HTTP, 100);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-running the chain on each resume refreshes the tiles; tiles already enabled stay
		// enabled because nothing in this class turns them off again.
		uiHandle.sendEmptyMessageDelayed(CMD_GET_DAY_ID_HTTP, 100);
	}
	
	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		factHeight = dm.heightPixels - util.getUsedHeight(getActivity());
	}
	
	/**
	 * Each tile launches its own report activity, and all four use request code 1.
	 */
	private void setViewClick() {
		iv_doctor_pic_single.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), DoctorSingleRptActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 1);
			}
		});
		
		iv_doctor_pic_week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), DoctorWeekRptActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 1);
			}
		});
		
		iv_doctor_pic_quarter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), DoctorQuarterRptActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 1);
			}
		});
		
		iv_doctor_pic_mine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), DoctorMineRptActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 1);
			}
		});
	}
	
	/**
	 * Asks for every report of one type from time 0 up to now and sends the session id as a
	 * header. In every outcome except a forced logout it posts the next step: single, then week,
	 * then season, then the local cache. The type must be one of those three strings, otherwise no
	 * next step is posted and the chain stops.
	 */
	private void getReportId_http(String type) {
		String sessionId = LocalShareInfo.getSessionId(getActivity());
		String mobile = LocalShareInfo.getMobile(getActivity());
		
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		// Converts to seconds: for example 1234567 ms becomes 1234.
		long time = System.currentTimeMillis() / 1000;
		// A starttime of 0 with endtime now requests the whole history; order is sent as the
		// string "false".
		paris.add(new BasicNameValuePair("starttime", Long.toString(0l)));
		paris.add(new BasicNameValuePair("endtime", Long.toString(time)));
		paris.add(new BasicNameValuePair("type", type));
		paris.add(new BasicNameValuePair("order", "false"));
		paris.add(new BasicNameValuePair("mobile", mobile));
		// SendJsonUtil turns the name/value pairs into the JSON string used as the request body.
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		// If StringEntity cannot encode the body, the exception is only logged and the request is
		// still sent without a body entity.
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			StringEntity postData = new StringEntity(postStr);
			params.setBodyEntity(postData);
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getReportId_http exception:", e);
		}
		
		// Kept as a final copy so the anonymous callback can read it to decide which step follows.
		final String curType = type;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/HealthRep/GetHealthRepTable", params, 
				new RequestCallBack<String>() {
					// A network failure skips parsing and only advances the chain, leaving the
					// tiles as they were.
					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("getReportId_http send onFailure:" + msg);
						if (curType.equals("single")) {
							uiHandle.sendEmptyMessageDelayed(CMD_GET_WEEK_ID_HTTP, 10);
						} else if (curType.equals("week")) {
							uiHandle.sendEmptyMessageDelayed(CMD_GET_QUARTER_ID_HTTP, 10);
						} else if (curType.equals("season")) {
							uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL, 10);
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						// The reply can arrive after the fragment is detached; returning here ends
						// the chain, so no later type is fetched and the local cache is not read.
						if (getActivity() == null) {
							return;
						}
						LogPrinter.print("getReportId_http return>>" + rspInfo.result);
						// Any reply that reaches this point enables the mine tile, even an empty
						// or error one.
						setYearReportEnable();
						
						// An empty body is handled like a failure: log it and advance.
						if (!ValueCheck.isNotEmpty(rspInfo.result)) {
							LogPrinter.print("getReportId_http send onSuccess, but response data is empty.");
							if (curType.equals("single")) {
								uiHandle.sendEmptyMessageDelayed(CMD_GET_WEEK_ID_HTTP, 10);
							} else if (curType.equals("week")) {
								uiHandle.sendEmptyMessageDelayed(CMD_GET_QUARTER_ID_HTTP, 10);
							} else if (curType.equals("season")) {
								uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL, 10);
							}
						} else {
							try {
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								// If the body is not a JSON object or has no integer "code", an
								// exception is thrown and the catch below advances the chain.
								int code = jsonObj.getInt("code");
								// Only code 0 stores data. For "single" with code 0, the list is
								// saved and then CMD_GET_WEEK_ID_HTTP is posted, so the week
								// request starts 10 ms later.
								if (code == 0) {
									parseHttpRptIdList(rspInfo.result, curType);			//解析JSON数据并保存
									if (curType.equals("single")) {
										uiHandle.sendEmptyMessageDelayed(CMD_GET_WEEK_ID_HTTP, 10);
									} else if (curType.equals("week")) {
										uiHandle.sendEmptyMessageDelayed(CMD_GET_QUARTER_ID_HTTP, 10);
									} else if (curType.equals("season")) {
										uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL, 10);
									}
								} else if (code == 1) {
									// Code 1 carries an "error" field; error 1 signs the user out
									// and returns, ending the chain without reading the cache.
									int error = jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error=" + error);
									if (error == 1) {				//需要走登录流程
										UserSettingActivity.loginOut(getActivity());
										return;
									}
									
									// Any other error value is only logged before advancing, as is
									// any code other than 0 or 1 in the branch below.
									LogPrinter.print("getReportId_http return error data.");
									if (curType.equals("single")) {
										uiHandle.sendEmptyMessageDelayed(CMD_GET_WEEK_ID_HTTP, 10);
									} else if (curType.equals("week")) {
										uiHandle.sendEmptyMessageDelayed(CMD_GET_QUARTER_ID_HTTP, 10);
									} else if (curType.equals("season")) {
										uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL, 10);
									}
								} else {
									LogPrinter.print("getReportId_http return error data.");
									if (curType.equals("single")) {
										uiHandle.sendEmptyMessageDelayed(CMD_GET_WEEK_ID_HTTP, 10);
									} else if (curType.equals("week")) {
										uiHandle.sendEmptyMessageDelayed(CMD_GET_QUARTER_ID_HTTP, 10);
									} else if (curType.equals("season")) {
										uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL, 10);
									}
								}
								
							} catch (Exception e) {
								LogPrinter.print("getReportId_http send onSuccess, return json is error.", e);
								if (curType.equals("single")) {
									uiHandle.sendEmptyMessageDelayed(CMD_GET_WEEK_ID_HTTP, 10);
								} else if (curType.equals("week")) {
									uiHandle.sendEmptyMessageDelayed(CMD_GET_QUARTER_ID_HTTP, 10);
								} else if (curType.equals("season")) {
									uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL, 10);
								}
							}
						}
					}
			}
		);
	}
	
	/**
	 * Parses one reply into rows for the current mobile number, writes their ContentValues through
	 * the helper for that type, then enables and restyles that type's tile. A null or empty parsed
	 * list changes nothing, so a tile enabled earlier stays enabled.
	 */
	private void parseHttpRptIdList(String jsonStr, String type) {
		if (jsonStr != null) {
			String mobile = LocalShareInfo.getMobile(getActivity());
			List<Doctor_RptListModel> rptList = Doctor_RptListModel.parseJson(jsonStr, mobile);
			// The size check also guards rptList.get(0) below; only the first row's alert count
			// decides the badge.
			if (rptList != null && rptList.size() > 0) {
				if (type.equals("single")) {
					if (singleRptIdDB == null) {
						singleRptIdDB = new DBRptIdList(getActivity());
					}
					
					List<ContentValues> saveList = new ArrayList<ContentValues>();
					for (int i=0; i<rptList.size(); i++) {
						saveList.add(rptList.get(i).getMaps());
					}
					singleRptIdDB.saveData(saveList);
					
					iv_doctor_pic_single.setEnabled(true);
					iv_doctor_pic_single.setImageResource(R.drawable.ico_one_on);
					tv_doctor_name_single.setTextColor(getResources().getColor(R.color.white));
					// Badges are only ever shown here, never hidden, so a badge stays visible
					// until the view is created again.
					if (rptList.get(0).getAlert() > 0) {
						iv_doctor_alert_single.setVisibility(View.VISIBLE);
					}
					
				} else if (type.equals("week")) {
					if (weekRptIdDB == null) {
						weekRptIdDB = new DBWeekRptIdList(getActivity());
					}
					
					List<ContentValues> saveList = new ArrayList<ContentValues>();
					for (int i=0; i<rptList.size(); i++) {
						saveList.add(rptList.get(i).getMaps());
					}
					weekRptIdDB.saveData(saveList);
					
					iv_doctor_pic_week.setEnabled(true);
					iv_doctor_pic_week.setImageResource(R.drawable.ico_week_on);
					tv_doctor_name_week.setTextColor(getResources().getColor(R.color.white));
					if (rptList.get(0).getAlert() > 0) {
						iv_doctor_alert_week.setVisibility(View.VISIBLE);
					}
					
				} else if (type.equals("season")) {
					if (quarterRptIdDB == null) {
						quarterRptIdDB = new DBQuarterRptIdList(getActivity());
					}
					
					List<ContentValues> saveList = new ArrayList<ContentValues>();
					for (int i=0; i<rptList.size(); i++) {
						saveList.add(rptList.get(i).getMaps());
					}
					quarterRptIdDB.saveData(saveList);
					
					iv_doctor_pic_quarter.setEnabled(true);
					iv_doctor_pic_quarter.setImageResource(R.drawable.ico_quater_on);
					tv_doctor_name_quarter.setTextColor(getResources().getColor(R.color.white));
					// This is the only place the mine badge becomes visible; the local-cache path
					// does not set it.
					if (rptList.get(0).getAlert() > 0) {
						iv_doctor_alert_quarter.setVisibility(View.VISIBLE);
						iv_doctor_alert_mine.setVisibility(View.VISIBLE);			//季报有新提醒时，同时提示我的报告
					}
					
				}
			}
		}
	}
	
	/**
	 * Last step of the chain: reads each type's cached rows for the current mobile number and
	 * enables the matching tiles, so tiles can light up even when the network steps failed. Each
	 * type has its own try block, so an error for one type does not stop the others; errors are
	 * swallowed, and only the first block prints a stack trace.
	 */
	private void getLocalRptIdList() {
		String mobile = null;
		// If reading the mobile number throws, mobile stays null and the check below skips all
		// loading.
		try {
			mobile = LocalShareInfo.getMobile(getActivity());
		} catch (Exception e) {}
		
		// With no mobile number, every tile keeps its current state.
		if (mobile != null) {
			try {
				if (singleRptIdDB == null) {
					singleRptIdDB = new DBRptIdList(getActivity());
				}
				// The lookup key is the same type string used in the HTTP request for this list.
				List<Doctor_RptListModel> rptList = singleRptIdDB.find("single", mobile);
				if (rptList != null && rptList.size() > 0) {
					iv_doctor_pic_single.setEnabled(true);
					iv_doctor_pic_single.setImageResource(R.drawable.ico_one_on);
					tv_doctor_name_single.setTextColor(getResources().getColor(R.color.white));
					if (rptList.get(0).getAlert() > 0) {
						iv_doctor_alert_single.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (weekRptIdDB == null) {
					weekRptIdDB = new DBWeekRptIdList(getActivity());
				}
				List<Doctor_RptListModel> rptList = weekRptIdDB.find("week", mobile);
				if (rptList != null && rptList.size() > 0) {
					iv_doctor_pic_week.setEnabled(true);
					iv_doctor_pic_week.setImageResource(R.drawable.ico_week_on);
					tv_doctor_name_week.setTextColor(getResources().getColor(R.color.white));
					if (rptList.get(0).getAlert() > 0) {
						iv_doctor_alert_week.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {}
			
			try {
				if (quarterRptIdDB == null) {
					quarterRptIdDB = new DBQuarterRptIdList(getActivity());
				}
				List<Doctor_RptListModel> rptList = quarterRptIdDB.find("season", mobile);
				if (rptList != null && rptList.size() > 0) {
					iv_doctor_pic_quarter.setEnabled(true);
					iv_doctor_pic_quarter.setImageResource(R.drawable.ico_quater_on);
					tv_doctor_name_quarter.setTextColor(getResources().getColor(R.color.white));
					if (rptList.get(0).getAlert() > 0) {
						iv_doctor_alert_quarter.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {}
		}
	}
	
	//删除30天前的缓存信息
	private void deleteOverdayCache() {
		Calendar mCalendar = Calendar.getInstance();
		long overTick = mCalendar.getTimeInMillis() - 30L * 24 * 60 * 60 * 1000;
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTimeInMillis(overTick);
		newCalendar.set(Calendar.HOUR_OF_DAY, 0);
		newCalendar.set(Calendar.MINUTE, 0);
		newCalendar.set(Calendar.MILLISECOND, 0);
		long factTick = newCalendar.getTimeInMillis() / 1000;
		try {
			if (singleRptIdDB == null) {
				singleRptIdDB = new DBRptIdList(getActivity());
			}
			singleRptIdDB.deleteByRptTime(factTick);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (weekRptIdDB == null) {
				weekRptIdDB = new DBWeekRptIdList(getActivity());
			}
			weekRptIdDB.deleteByRptTime(factTick);
		} catch (Exception e) {}
		
		try {
			if (quarterRptIdDB == null) {
				quarterRptIdDB = new DBQuarterRptIdList(getActivity());
			}
			quarterRptIdDB.deleteByRptTime(factTick);
		} catch (Exception e) {}
	}
	
	/**
	 * Enables the mine tile and switches it to its normal image and white label; called for every
	 * reply that reaches onSuccess while the fragment is attached, whatever the reply contains.
	 */
	private void setYearReportEnable() {
		iv_doctor_pic_mine.setEnabled(true);
		iv_doctor_pic_mine.setImageResource(R.drawable.mine);
		tv_doctor_name_mine.setTextColor(getResources().getColor(R.color.white));
	}
}
