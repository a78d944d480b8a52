/*
 * Shows a weekly breathing report as a scrolling list of chart, comment and spacer rows. Loading
 * runs as a chain of handler messages. First the report is posted over HTTP. On most failures the
 * cached copy is read from the local database instead. Then the row list is built and a fresh
 * adapter is attached. A good response is parsed into the shared breathModel and saved to the
 * database before display, so the cache keeps the last parsed report. Row heights are scaled from
 * factHeight, which is measured once in onCreateView and read by every view holder, so it must be
 * set before any row is built.
 */
package com.ralvaria.xinxiao.doctor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.doctor.DBWeekBreath;
import com.ralvaria.xinxiao.model.doctor.WeekRpt_BreathModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.BreathPauseView;
import com.ralvaria.xinxiao.view.BrokenLineChartView;
import com.ralvaria.xinxiao.view.WeekBreathView;
import com.ralvaria.xinxiao.view.WeekListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DoctorWeekFragmentBreath extends Fragment {
	private DisplayMetrics dm = null;
	/**
	 * Usable screen height in pixels: the display height minus what DisplayMetricsUtil reports as
	 * used. Every scaled row height multiplies a design value by this and divides by 1920.
	 */
	private int factHeight = 0;

	private WeekListView lv_srpt_list = null;
	private MyListAdapter adapter = null;
	/**
	 * Rows in display order. initListView rebuilds this list in place, and it is handed to the
	 * adapter by reference, not copied.
	 */
	private List<DoctorWeek4TViewItem> viewList = null;

	/**
	 * Report behind the list. parseRpt sets it after a good response, or getRptInfoFromLocal sets
	 * it from the cache. It may stay null, which gives an empty list.
	 */
	private WeekRpt_BreathModel breathModel = null;
	private DBWeekBreath dbBreath = null;

	/**
	 * Sent as the request id and used as the cache key. It must be set through setRptId before the
	 * first handler message runs, or nothing is loaded.
	 */
	private String rptId = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.doctor_week_fragment, null);

		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must run before any row view is created, because each view holder reads factHeight in
		// its constructor.
		setFactHeight();
		lv_srpt_list = (WeekListView) view.findViewById(R.id.lv_srpt_list);
		// The 50 ms delay lets onCreateView return the view first. The list is filled later, when
		// the chain reaches CMD_BREATH_FINISH.
		uiHandle.sendEmptyMessageDelayed(CMD_BREATH_HTTP, 50);
		return view;
	}

	public void setRptId(String id) {
		rptId = id;
	}

	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		// Example: a display 1920 px high with 120 px reported as used gives factHeight 1800.
		factHeight = dm.heightPixels - util.getUsedHeight(getActivity());
	}

	/**
	 * Steps of the load chain. HTTP goes to LOCAL only when the request fails, and both HTTP
	 * success and LOCAL lead to FINISH.
	 */
	private final int CMD_BREATH_HTTP = 1;
	private final int CMD_BREATH_LOCAL = 2;
	private final int CMD_BREATH_FINISH = 3;

	// Loads the report over HTTP, falls back to the local cache, then shows the list
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment has left its activity. Resources and the
			// database helper then cannot be reached, so the message is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case CMD_BREATH_HTTP:
				// Without a report id nothing is fetched or read. FINISH then shows whatever
				// breathModel already holds, which is an empty list if nothing was loaded before.
				if (rptId != null)
					getRptDetail_http(rptId, 1003);
				else
					uiHandle.sendEmptyMessage(CMD_BREATH_FINISH);
				break;
			case CMD_BREATH_LOCAL:
				// The argument order here is (type, id), the reverse of getRptDetail_http.
				getRptInfoFromLocal(1003, rptId);
				break;
			case CMD_BREATH_FINISH:
				showRptView(1003);
				break;
			}
		}
	};	

	/**
	 * Builds eleven rows in a fixed order from breathModel, each row taking one section of the
	 * model: base, max or pause. Spacers surround a line chart, a week breath chart and a bar
	 * chart, and each chart is followed by its comment row. The existing viewList is reused and
	 * cleared. A null model leaves the list empty but still attaches a new adapter, which clears
	 * rows shown earlier.
	 */
	private void initListView() {
		if (viewList == null)
			viewList = new ArrayList<DoctorWeek4TViewItem>();
		else
			viewList.clear();

		if (breathModel != null) {

			DoctorWeek4TViewItem sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_NONE);
			// Spacer heights are design pixels that getView scales. For example, 66 with
			// factHeight 1800 gives 118800 / 1920 = 61 px.
			sub.setNoneHeight(66);
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);

			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_LINE_CHART);
			sub.setTitleYs(breathModel.getBaseTitleYs());
			sub.setTitleXs(breathModel.getBaseTitleXs());
			sub.setUnitXs(breathModel.getBaseValueXs());

			sub.setLineDataList(breathModel.getBaseDataList());
			sub.setTitle(breathModel.getBaseTitle());
			sub.setUnitY1(breathModel.getBaseY1());
			sub.setUnitY2(breathModel.getBaseY2());
			sub.setLineX(false);
			viewList.add(sub);

			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_NONE);
			sub.setNoneHeight(36);
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);

			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_LINE_T);
			sub.setTitle(breathModel.getBaseComment());
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);

			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_NONE);
			sub.setNoneHeight(82);
			sub.setBgColor(getResources().getColor(R.color.transparent));
			viewList.add(sub);

			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_WEEK_BREATH);
			sub.setTitleYs(breathModel.getMaxTitleYs());
			sub.setTitleXs(breathModel.getMaxTitleXs());
			sub.setUnitXs(breathModel.getMaxValueXs());
			sub.setWeekBreakList(breathModel.getMaxDataList());
			sub.setTitle(breathModel.getMaxTitle());
			sub.setUnitY1(breathModel.getMaxY1());
			sub.setUnitY2(breathModel.getMaxY2());

			// The normal range start and end are passed through to WeekBreathView on this row.
			sub.setMinNormalV(breathModel.getMaxNormalStart());
			sub.setMaxNormalV(breathModel.getMaxNormalEnd());
			System.out.println(breathModel.getMaxNormalStart() + ":::"
					+ breathModel.getMaxNormalEnd());

			sub.setRemark(breathModel.getMaxRemark());
			viewList.add(sub);

			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_LINE_T);
			sub.setTitle(breathModel.getMaxComment());
			sub.setBgColor(getResources().getColor(R.color.transparent));
			viewList.add(sub);

			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_NONE);
			sub.setNoneHeight(82);
			sub.setBgColor(getResources().getColor(R.color.transparent));
			viewList.add(sub);

			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_BAR_CHART);
			sub.setTitleXs(breathModel.getPauseTitleXs());
			sub.setUnitXs(breathModel.getPauseValueXs());
			sub.setBreathPauseList(breathModel.getPauseDataList());
			sub.setTitle(breathModel.getPauseTitle());
			sub.setUnitY1(breathModel.getPauseY1());
			sub.setUnitY2(breathModel.getPauseY2());
			viewList.add(sub);

			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_NONE);
			sub.setNoneHeight(42);
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);

			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_LINE_T);
			sub.setTitle(breathModel.getPauseComment());
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);

		}

		// A new adapter is made on each build rather than notifying the old one, so the list
		// resets to the rebuilt rows.
		adapter = new MyListAdapter(getActivity());
		adapter.setItems(viewList);
		lv_srpt_list.setAdapter(adapter);

	}

	/**
	 * Posts the report id and type as a JSON body, with the session id in a header. Every outcome
	 * ends in notifyHandle except a forced logout. notifyHandle(type, true) means the request
	 * failed and the cache should be tried; notifyHandle(type, false) means the request worked and
	 * the report can be shown.
	 */
	private void getRptDetail_http(String rptId, int type) {

		// Final copy so the asynchronous callback can read the type.
		final int curType = type;

		final String sessionId = LocalShareInfo.getSessionId(getActivity());

		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("id", rptId));
		paris.add(new BasicNameValuePair("type", String.valueOf(type)));

		// The request body is the JSON string that SendJsonUtil builds from the id and type pairs.
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		try {

			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			// 设置发送给服务器的请求体
			StringEntity entity = new StringEntity(postStr);
			params.setBodyEntity(entity);

		} catch (UnsupportedEncodingException e) {
			// If the body cannot be encoded, only this log happens and the request below is still
			// sent, without a body.
			LogPrinter.print("getRptDetail_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/HealthRep/GetHealthRep", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("getRptDetail_http send :"
								+ curType + " onFailure:" + msg);
						notifyHandle(curType, true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getRptDetail_http return>>"
								+ rspInfo.result);

						// A response body that ValueCheck rejects as empty is handled like a
						// network failure and falls back to the cache.
						if (!ValueCheck.isNotEmpty(rspInfo.result)) {
							LogPrinter.print("getRptDetail_http send :"
									+ curType
									+ "  onSuccess, but response data is empty.");
							notifyHandle(curType, true);
							return;
						}

						try {
							JSONTokener jsonParser = new JSONTokener(
									rspInfo.result);
							JSONObject jsonObj = (JSONObject) jsonParser
									.nextValue();
							// Code 0 means success. Any other code is handled as an error, and
							// code 1 also carries an error field.
							int code = jsonObj.getInt("code");
							if (code == 0) {
								// The whole response string is parsed a second time by the model.
								// Only after parsing and saving is the display step queued.
								parseRpt(rspInfo.result, curType);
								notifyHandle(curType, false);
							} else {

								if (code == 1) {
									int error = jsonObj.getInt("error");
									LogPrinter
											.print("authFollowReq_http return error data.error="
													+ error);
									// Error 1 logs the user out and returns. No fallback or FINISH
									// message is sent, so the list is never built.
									if (error == 1) {
										// 重新登录
										UserSettingActivity
												.loginOut(getActivity());
										return;
									}
								}
								LogPrinter
										.print("getRptDetail_http :"
												+ curType
												+ "  return error data.");
								notifyHandle(curType, true);
							}
						} catch (Exception e) {
							LogPrinter
									.print("getRptDetail_http send :"
											+ curType
											+ "  onSuccess, return json is error.",
											e);
							// Any parse problem falls back to the cache: text that is not a JSON
							// object fails the cast, and a missing code or error key makes the
							// getter throw.
							notifyHandle(curType, true);
						}

					}
				});

	}

	/**
	 * Only type 1003 is parsed. If parseJson returns null, breathModel becomes null and nothing is
	 * saved. The success path still sends FINISH, so an empty list is shown instead of the cached
	 * copy.
	 */
	private void parseRpt(String jsonStr, int type) {
		if (jsonStr == null)
			return;

		if (type == 1003) {
			breathModel = WeekRpt_BreathModel.parseJson(jsonStr);
			if (breathModel != null) {

				// The database helper is created on first use and then shared with
				// getRptInfoFromLocal for the fragment's lifetime.
				if (dbBreath == null)
					dbBreath = new DBWeekBreath(getActivity());
				dbBreath.saveData(breathModel.getMaps(rptId));
			}
		}

	}

	/**
	 * isHttp true marks a failed request and queues the cache read; false queues the display step.
	 * Types other than 1003 queue nothing, which stops the chain. The 10 ms delay runs the next
	 * step as a separate message rather than inside the current callback.
	 */
	private void notifyHandle(int type, boolean isHttp) {
		if (isHttp) {
			if (type == 1003)
				uiHandle.sendEmptyMessageDelayed(CMD_BREATH_LOCAL, 10);
		} else {
			if (type == 1003) {
				uiHandle.sendEmptyMessageDelayed(CMD_BREATH_FINISH, 10);
			}
		}
	}

	private void getRptInfoFromLocal(int type, String rptId) {
		if (type == 1003) {
			if (dbBreath == null)
				dbBreath = new DBWeekBreath(getActivity());
			// Replaces any earlier model. If find returns null, the list built next is empty.
			breathModel = dbBreath.find(rptId);
		}

		// The chain always moves on to display, whether or not the cache held the report.
		notifyHandle(type, false);
	}

	private void showRptView(int type) {
		if (type == 1003)
			initListView();
	}

	/**
	 * Each row's style is used directly as its view type. Styles must therefore stay within 0 to
	 * VIEW_TYPE_COUNT - 1, so that recycled views always come from a layout of the same style.
	 */
	public class MyListAdapter extends BaseAdapter {

		private Context context;
		private List<DoctorWeek4TViewItem> items;
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.context = context;
			items = new ArrayList<DoctorWeek4TViewItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(DoctorWeek4TViewItem item) {
			items.add(item);
			this.notifyDataSetChanged();
		}

		public void deleteItem(int pos) {
			items.remove(pos);
			this.notifyDataSetChanged();
		}

		/**
		 * Keeps the caller's list by reference and does not notify. initListView calls this before
		 * setAdapter, so no refresh is needed there.
		 */
		public void setItems(List<DoctorWeek4TViewItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public DoctorWeek4TViewItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position, so it changes when rows are added or removed.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		static final int STYLE_LINE_CHART = 0;
		static final int STYLE_LINE_T = 1;
		static final int STYLE_WEEK_BREATH = 2;
		static final int STYLE_BAR_CHART = 3;
		static final int STYLE_NONE = 4;
		static final int VIEW_TYPE_COUNT = 5;

		@Override
		public int getItemViewType(int position) {
			int style = items.get(position).getStyle();
			return style;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The list only passes a recycled convertView of the same view type. That is why each
			// case can cast the tag to the holder created for its own layout.
			int type = getItemViewType(position);

			switch (type) {
			case STYLE_LINE_CHART:
				ViewHolder_linechart holder_chart;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_brokenchart, null);
					holder_chart = new ViewHolder_linechart(convertView);
					convertView.setTag(holder_chart);
				} else {
					holder_chart = (ViewHolder_linechart) convertView.getTag();
				}
				// Every chart setter is rerun on each bind, because a recycled view still carries
				// the previous row's data.
				holder_chart.myView.setTitleXs(items.get(position)
						.getTitleXs());
				holder_chart.myView
						.setTitleYs(items.get(position).getTitleYs());
				holder_chart.myView
						.setFactFlagXs(items.get(position).getUnitXs());

				holder_chart.myView.setDataList(items.get(position)
						.getLineDataList());
				holder_chart.myView.setTitle(items.get(position).getTitle());
				holder_chart.myView.setUnitY1(items.get(position).getUnitY1());
				holder_chart.myView.setUnitY2(items.get(position).getUnitY2());
				holder_chart.myView.setLineX(items.get(position).isLineX());
				// The background is fixed per style here rather than taken from the item.
				holder_chart.ll_top.setBackgroundColor(getResources().getColor(
						R.color.week_bg_color));
				break;
			case STYLE_WEEK_BREATH:
				ViewHolder_weekbreath holder_breath;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_weekbreath, null);
					holder_breath = new ViewHolder_weekbreath(convertView);
					convertView.setTag(holder_breath);
				} else {
					holder_breath = (ViewHolder_weekbreath) convertView.getTag();
				}
				holder_breath.myView.setTitleXs(items.get(position)
						.getTitleXs());
				holder_breath.myView
						.setTitleYs(items.get(position).getTitleYs());
				holder_breath.myView
						.setFactFlagXs(items.get(position).getUnitXs());

				holder_breath.myView.setDataList(items.get(position)
						.getWeekBreakList());
				holder_breath.myView.setTitle(items.get(position).getTitle());
				holder_breath.myView.setUnitY1(items.get(position).getUnitY1());
				holder_breath.myView.setUnitY2(items.get(position).getUnitY2());
				holder_breath.myView.setMinNormalV(items.get(position)
						.getMinNormalV());
				holder_breath.myView.setMaxNormalV(items.get(position)
						.getMaxNormalV());
				holder_breath.myView.setValueUnitYs(items.get(position)
						.getUnitYs());
				holder_breath.myView.setRemark(items.get(position).getRemark());
				holder_breath.ll_top.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				break;
			case STYLE_BAR_CHART:
				ViewHolder_BreathPause holder_pause = null;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_breathpause, null);
					holder_pause = new ViewHolder_BreathPause(convertView);
					convertView.setTag(holder_pause);
				} else {
					holder_pause = (ViewHolder_BreathPause) convertView
							.getTag();
				}
				holder_pause.myView
						.setTitleXs(items.get(position).getTitleXs());
				holder_pause.myView
						.setFactFlagXs(items.get(position).getUnitXs());
				holder_pause.myView.setDataList(items.get(position)
						.getBreathPauseList());
				holder_pause.myView.setTitle(items.get(position).getTitle());
				holder_pause.myView
						.setUnitY1(items.get(position).getUnitY1());
				holder_pause.myView
						.setUnitY2(items.get(position).getUnitY2());
				break;
			case STYLE_LINE_T:
				ViewHolder_LineT holder_linet;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_line_t, null);
					holder_linet = new ViewHolder_LineT(convertView);
					convertView.setTag(holder_linet);
				} else {
					holder_linet = (ViewHolder_LineT) convertView.getTag();
				}

				// Comment rows show the section comment as their title and use the item's own
				// background colour.
				holder_linet.title
						.setText(items.get(position).getTitle());
				holder_linet.ll_top.setBackgroundColor(items.get(position)
						.getBgColor());
				break;
			case STYLE_NONE:
				ViewHolder_None holder_none;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_none, null);
					holder_none = new ViewHolder_None(convertView);
					convertView.setTag(holder_none);
				} else {
					holder_none = (ViewHolder_None) convertView.getTag();
				}

				// Spacer height is given against a 1920 px design height
				int fact = factHeight;
				// Multiplying before dividing keeps integer precision. For example, 82 with
				// factHeight 1800 gives 147600 / 1920 = 76 px.
				int height_top = items.get(position).getNoneHeight() * fact
						/ 1920;

				// The cast holds only while ll_top sits inside a LinearLayout in the row layout,
				// because layout params take their type from the parent.
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) holder_none.ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				holder_none.ll_top.setLayoutParams(llayoutParams);

				holder_none.ll_top.setBackgroundColor(items.get(position)
						.getBgColor());

				break;
			}

			return convertView;
		}

		private class ViewHolder_BreathPause {
			BreathPauseView myView;
			LinearLayout ll_top;

			public ViewHolder_BreathPause(View view) {
				myView = (BreathPauseView) view
						.findViewById(R.id.bpv_view_breathpause);
				// listHeight is 1246/1920 of factHeight, worked out in integer math before it
				// becomes a float. The bars then take 206 and 40 parts of it. With factHeight
				// 1800, listHeight is 1168, h1 is about 193.1 and h2 is about 37.5.
				float listHeight = factHeight * 1246 / 1920;
				float h1 = 206 * listHeight / 1246;
				float h2 = 40 * listHeight / 1246;
				// The body height stays at 410 px whatever the screen size. The row height is the
				// body plus both bars, truncated, so 410 + 193.1 + 37.5 gives 640 px.
				float bodyPauseH = 410;
				myView.setTitleBarHeight(h1);
				myView.setTailBarHeight(h2);
				ll_top = (LinearLayout) view
						.findViewById(R.id.ll_top_breathpause);

				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = (int) (bodyPauseH + h1 + h2);
				ll_top.setLayoutParams(llayoutParams);
				ll_top.setBackgroundColor(getResources().getColor(
						R.color.week_bg_color));

			}
		}

		private class ViewHolder_None {
			LinearLayout ll_top;

			public ViewHolder_None(View view) {
				ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_none);
			}
		}

		private class ViewHolder_LineT {
			TextView title;
			LinearLayout ll_none;
			LinearLayout ll_top;
			LinearLayout ll_title;

			public ViewHolder_LineT(View view) {
				title = (TextView) view
						.findViewById(R.id.tv_doctor_title_linet);

				ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_linet);
				ll_none = (LinearLayout) view.findViewById(R.id.ll_doctor_none_linet);
				ll_title = (LinearLayout) view.findViewById(R.id.ll_doctor_title_linet);

				// Gap above the title is 66 design px, so factHeight 1800 gives 61 px. These
				// heights are fixed when the holder is created and are not redone on rebinding.
				int height_top = (factHeight * 66) / 1920;
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_none
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_none.setLayoutParams(llayoutParams);

				// The title band is 300 design px, so factHeight 1800 gives 281 px.
				height_top = (factHeight * 300) / 1920;
				LinearLayout.LayoutParams llayoutParams1 = (LinearLayout.LayoutParams) ll_title
						.getLayoutParams();
				llayoutParams1.height = height_top;
				ll_title.setLayoutParams(llayoutParams1);

				
				// Text size is a quarter of the title band less 16, in pixels. With factHeight
				// 1800 this is 281 / 4 - 16 = 54 px.
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height_top/4-16);
			}
		}

		private class ViewHolder_linechart {
			BrokenLineChartView myView;
			LinearLayout ll_top;

			public ViewHolder_linechart(View view) {
				myView = (BrokenLineChartView) view
						.findViewById(R.id.blcv_view_brokenchart);
				// The chart row is 1046 design px, so factHeight 1800 gives 1882800 / 1920 = 980
				// px.
				int height_top = factHeight * 1046 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_top_brokenchart);

				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

		private class ViewHolder_weekbreath {
			WeekBreathView myView;
			LinearLayout ll_top;

			public ViewHolder_weekbreath(View view) {
				myView = (WeekBreathView) view
						.findViewById(R.id.wbv_view_brokenchart);
				// Uses the same 1046 design height as the line chart row, so both charts are
				// equally tall.
				int height_top = factHeight * 1046 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_top_weekbreath);

				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

	}
}
