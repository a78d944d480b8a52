/*
 * Shows a quarterly breathing-rate report as a scrolling list of chart and text rows. When the
 * view is created, a delayed message starts a chain on the main-thread handler. It first POSTs for
 * the report detail by report id. If that works, it parses the reply and saves it to the local
 * database. If the request fails or returns an error, it loads the saved copy instead. Either way
 * it finishes by building the row list and attaching a fresh adapter. The adapter picks one of
 * five row layouts per item and sizes each from the usable screen height in factHeight.
 */
package com.ralvaria.xinxiao.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.doctor.DBQuarterBreath;
import com.ralvaria.xinxiao.model.doctor.QuarterRpt_BreathModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.DoubleTrendChartView;
import com.ralvaria.xinxiao.view.TrendChartView;
import com.ralvaria.xinxiao.view.WeekBreathView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
* @Description:  季报告  呼吸率
 */
public class DoctorQuarterFragmentBreath extends Fragment {

	/**
	 * Filled in onCreateView with the default display's metrics; setFactHeight reads heightPixels
	 * from it, so it must be set first.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Usable height in pixels, the screen height minus what the helper reports as used. Every row
	 * height in the adapter is scaled from it, so it must be set before the adapter inflates any
	 * row.
	 */
	private int factHeight = 0;
	private ListView lv_srpt_list = null;
	private MyListAdapter adapter = null;
	/**
	 * Kept across reloads: initListView clears and refills this same list instead of allocating a
	 * new one.
	 */
	private List<DoctorQuarter4TViewItem> viewList = null;
	/**
	 * Must be set through setRptId before the CMD_BREATH_HTTP message is handled. If it is still
	 * null then, no request is made and the list is built empty.
	 */
	private String rptId = null;

	/**
	 * Message codes for uiHandle, in the order they normally run: fetch over HTTP, fall back to
	 * the database, then build the list.
	 */
	private final int CMD_BREATH_HTTP = 1;
	private final int CMD_BREATH_LOCAL = 2;
	private final int CMD_BREATH_FINISH = 3;

	/**
	 * Set by parseRpt from the server reply or by getRptInfoFromLocal from the database. A null
	 * value makes initListView produce an empty list.
	 */
	private QuarterRpt_BreathModel breathModel = null;

	/**
	 * Created on first use by parseRpt or getRptInfoFromLocal, whichever runs first, then reused.
	 */
	private DBQuarterBreath dbBreath = null;

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them; the
	 * report id is passed later via setRptId.
	 */
	public DoctorQuarterFragmentBreath() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so layout params from the container are not applied to the
		// root.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.doctor_single_fragment, null);

		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Needs dm filled on the line above, since it subtracts from dm.heightPixels.
		setFactHeight();

		lv_srpt_list = (ListView) view.findViewById(R.id.lv_srpt_list);
		// 开始加载并显示数据
		uiHandle.sendEmptyMessageDelayed(CMD_BREATH_HTTP, 50);

		return view;
	}

	/**
   	 * 设置报告id
   	 */
	public void setRptId(String id) {
		this.rptId = id;

	}

	/**
   	 * 设置可用高度
   	 */
	private void setFactHeight() {
		DisplayMetricsUtil helper = new DisplayMetricsUtil();
		// Example: heightPixels 1920 with 120 reported as used gives factHeight 1800. That value
		// feeds every row-height ratio below.
		factHeight = dm.heightPixels - helper.getUsedHeight(getActivity());
	}

	/* 
	 * 初始化listview
	 */
	private void initListView() {

		// Reuses the list if it already exists, because the adapter built below holds this same
		// instance.
		if (viewList == null) {
			viewList = new ArrayList<DoctorQuarter4TViewItem>();
		} else {
			viewList.clear();
		}

		// Builds exactly eight rows in a fixed order: the trend chart, a spacer of 76, its
		// comment, the breath chart, its comment, the double trend, a spacer of 80, and its
		// comment. If there is no model, the adapter gets an empty list.
		if (breathModel != null) {
			// 季报：全年趋势图
			DoctorQuarter4TViewItem sub = new DoctorQuarter4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_TRENDCHART);
			sub.setTitleYs(breathModel.getBaseTitleYs());
			sub.setTitleXs(breathModel.getBaseTitleXs());
			sub.setStartTickOfX(breathModel.getBaseYearStartTick());
			sub.setEndTickOfX(breathModel.getBaseYearEndTick());
			sub.setLineDataList(breathModel.getBaseDataList());
			sub.setTitle(breathModel.getBaseTitle());
			sub.setUnitY1(breathModel.getBaseY1());
			sub.setUnitY2(breathModel.getBaseY2());
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);

			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_NONE);
			// This is not a pixel value. The adapter scales it as noneHeight × factHeight / 1920;
			// with factHeight 1800 this gives 71 px.
			sub.setNoneHeight(76);
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);

			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_LINE_T);
			sub.setTitle(breathModel.getBaseComment());
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);

			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_QUARTER_BREATH);
			sub.setTitleYs(breathModel.getMaxTitleYs());
			sub.setTitleXs(breathModel.getMaxTitleXs());
			sub.setStartTickOfX(breathModel.getMaxYearStartTick());
			sub.setEndTickOfX(breathModel.getMaxYearEndTick());
			sub.setBreathList(breathModel.getMaxDataList());
			sub.setTitle(breathModel.getMaxTitle());
			sub.setUnitY1(breathModel.getMaxY1());
			sub.setUnitY2(breathModel.getMaxY2());
			sub.setRemark(breathModel.getMaxRemark());
			sub.setMinNormalV(breathModel.getMaxStartNormalV());
			sub.setMaxNormalV(breathModel.getMaxEndNormalV());
			viewList.add(sub);

			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_LINE_T);
			sub.setTitle(breathModel.getMaxComment());
			sub.setBgColor(getResources().getColor(R.color.transparent));
			viewList.add(sub);

			// 季报：睡眠呼吸质量分析
			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_DOUBLE_TREND);
			sub.setTitleYs(breathModel.getPauseTitleULYs());
			sub.setDlTitleYs(breathModel.getPauseTitleDLYs());
			sub.setTitleXs(breathModel.getPauseTitleXs());
			sub.setStartTickOfX(breathModel.getPauseYearStartTick());
			sub.setEndTickOfX(breathModel.getPauseYearEndTick());
			sub.setLineDataList(breathModel.getPauseULDataList());
			sub.setDlLineDataList(breathModel.getPauseDLDataList());
			sub.setTitle(breathModel.getPauseTitle());
			sub.setUnitY1(breathModel.getPauseULY1());
			sub.setUnitY2(breathModel.getPauseULY2());
			sub.setDlUnitY1(breathModel.getPauseDLY1());
			sub.setDlUnitY2(breathModel.getPauseDLY2());
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);

			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_NONE);
			sub.setNoneHeight(80);
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);

			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_LINE_T);
			sub.setTitle(breathModel.getPauseComment());
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);

		}

		// A new adapter is made on every load rather than updating the old one. Setting it on the
		// list view is what shows the new rows.
		adapter = new MyListAdapter(getActivity());
		adapter.setItems(viewList);
		lv_srpt_list.setAdapter(adapter);

	}

	/**
   	 * http方式获取报告详情
   	 * @param 报告类型
   	 */
	private void getRptDetail_http(String rptId, int type) {
		final String url = "http://203.0.113.10/Services/HealthRep/GetHealthRep";

		// A final copy, so the anonymous callback below can capture it.
		final int curType = type;

		String sessionId = LocalShareInfo.getSessionId(getActivity());
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("id", rptId));
		pairs.add(new BasicNameValuePair("type", String.valueOf(curType)));
		// The id and type pairs are turned into a JSON string, which becomes the request body
		// under a JSON content type.
		String postStr = SendJsonUtil.getJsonString(pairs);

		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			// The failure is only logged, and the send below still runs.
			LogPrinter.print("getRptDetail_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		// The callback hands off to notifyHandle. Passing true means the server gave no usable
		// data, so the next step is the database; passing false means the data was parsed, so the
		// next step is display.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {

				LogPrinter.print("getRptDetail_http send :" + curType
						+ " onFailure:" + msg);
				notifyHandle(curType, true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {

				LogPrinter.print("getRptDetail_http return>>" + rspInfo.result);
				// An empty reply counts the same as a network failure and falls back to the local
				// copy.
				if (!ValueCheck.isNotEmpty(rspInfo.result)) {

					LogPrinter.print("getRptDetail_http send :" + curType
							+ "  onSuccess, but response data is empty.");
					notifyHandle(curType, true);
					return;
				}

				try {
					final JSONTokener jsonParser = new JSONTokener(
							rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int code = jsonObj.getInt("code");

					// Code 0 is the only success path. parseRpt sets breathModel, which may come
					// back null, and the list is then built from whatever it holds.
					if (code == 0) {
						// 请求成功
						parseRpt(rspInfo.result, curType);
						notifyHandle(curType, false);

					} else {
						// 请求失败，读取错误描述码
						if (code == 1) {
							int error = jsonObj.getInt("error");
							LogPrinter
									.print("authFollowReq_http return error data.error="
											+ error);

							// Error 1 under code 1 logs the user out and returns without
							// scheduling any further message, so the list is never built. Any
							// other error falls through to the local fallback.
							switch (error) {
							case 1:// 会话id错误
								UserSettingActivity.loginOut(getActivity());
								return;
							default:
								break;
							}
						}

						LogPrinter.print("getRptDetail_http :" + curType
								+ "  return error data.");
						// 读取数据库
						notifyHandle(curType, true);
					}

				} catch (Exception e) {
					LogPrinter.print("getRptDetail_http send :" + curType
							+ "  onSuccess, return json is error.", e);
					// 异常发生，读取数据库
					notifyHandle(curType, true);
				}
			}
		});
	}

	/**
   	 * 解析报告json字符串，并保存到数据库
   	 * @param jsonStr
   	 * @param type
   	 */
	private void parseRpt(String jsonStr, int type) {
		// Any type other than 1003 is ignored and leaves breathModel unchanged.
		if (jsonStr == null) {
			return;
		}

		switch (type) {
		case 1003: // 季报：质量：睡眠呼吸质量
			breathModel = QuarterRpt_BreathModel.parseJson(jsonStr);
			if (breathModel != null) {
				// save
				if (dbBreath == null) {
					dbBreath = new DBQuarterBreath(getActivity());
				}
				// Saves the model's maps keyed by the current rptId, so a later failed request can
				// reload the same report through getRptInfoFromLocal.
				dbBreath.saveData(breathModel.getMaps(rptId));
			}
			break;

		}
	}

	/**
   	 * 异步处理函数
   	 * @param 类型
   	 */
	private void notifyHandle(int type, boolean isHttp) {
		// isHttp true means the HTTP attempt gave nothing usable, so the database load is
		// scheduled. False means data is ready, so the display step is scheduled. Types other than
		// 1003 schedule nothing.
		if (isHttp) {
			switch (type) {
			case 1003:
				uiHandle.sendEmptyMessageDelayed(CMD_BREATH_LOCAL, 10);
				break;
			}

		} else {
			switch (type) {
			case 1003:
				uiHandle.sendEmptyMessageDelayed(CMD_BREATH_FINISH, 10);
				break;
			}
		}
	}

	/**
   	 * 加载本地报告信息
   	 * @param 类型
   	 */
	private void getRptInfoFromLocal(int type, String rptId) {
		switch (type) {
		case 1003:
			if (dbBreath == null) {
				dbBreath = new DBQuarterBreath(getActivity());
			}
			// May return null when nothing was saved for this id; the list is then shown empty
			// rather than left unbuilt.
			breathModel = dbBreath.find(rptId);
			break;

		}
		// Always moves on to display, whether or not the database had data, so the chain ends
		// here.
		notifyHandle(type, false);
	}

	/**
   	 * 显示报告数据
   	 * @param type 类型
   	 */
	private void showRptView(int type) {
		switch (type) {
		case 1003: // 呼吸率
			initListView();
			break;
		}
	}

	/**
   	 * 异步消息句柄
   	 */
	private Handler uiHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment has detached. Every step needs getActivity()
			// for the session, the database or resources, so it stops here.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case CMD_BREATH_HTTP: // http方式
				if (rptId != null) {
					getRptDetail_http(rptId, 1003);
				} else {
					// 无报告id，直接显示
					uiHandle.sendEmptyMessage(CMD_BREATH_FINISH);
				}
				break;

			case CMD_BREATH_LOCAL: // 呼吸率
				getRptInfoFromLocal(1003, rptId);
				break;

			case CMD_BREATH_FINISH: // 呼吸率
				showRptView(1003);
				break;
			}
		}

	};

	/**
	 * The style constants double as view-type ids returned by getItemViewType. They must stay in 0
	 * to VIEW_TYPE_COUNT−1, as ListView requires, so a new style needs the count raised.
	 */
	public class MyListAdapter extends BaseAdapter {

		static final int STYLE_LINE_T = 0;
		static final int STYLE_NONE = 1;
		static final int STYLE_TRENDCHART = 2;
		static final int STYLE_QUARTER_BREATH = 3;
		static final int STYLE_DOUBLE_TREND = 4;
		static final int VIEW_TYPE_COUNT = 5;

		private List<DoctorQuarter4TViewItem> items;
		private LayoutInflater mInflater;
		private Context context;

		/**
		 * Gets the inflater from the given context. The item list starts empty until setItems
		 * replaces it.
		 */
		@SuppressLint("NewApi")
		
		/**
  		 * 构造函数
  		 * @param context
  		 */
		public MyListAdapter(Context context) {
			this.context = context;
			items = new ArrayList<DoctorQuarter4TViewItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		/*
  		 * 添加数据
  		 * @param dateItem
  		 */  
		public void addItem(DoctorQuarter4TViewItem dateItem) {
			// Adds to whatever list setItems last handed in, which is the fragment's viewList, and
			// redraws.
			items.add(dateItem);
			this.notifyDataSetChanged();
		}

		/**
  		 * 删除数据
  		 * @param pos
  		 */
		public void deleteItem(int pos) {
			items.remove(pos);
			this.notifyDataSetChanged();
		}

		/**
  		 * 更新数据视图项
  		 * @param viewLst 新视图列表
  		 */
		public void setItems(List<DoctorQuarter4TViewItem> viewLst) {
			// Keeps the caller's list itself rather than a copy, and does not call
			// notifyDataSetChanged; initListView sets the adapter on the list view right
			// afterwards.
			this.items = viewLst;
		}

		/*
		 * ListItem数据数量
		 */
		@Override
		public int getCount() {

			return items.size();
		}

		/*
		 * ListItem数据
		 */
		@Override
		public DoctorQuarter4TViewItem getItem(int position) {
			return items.get(position);
		}

		/**
		 * Uses the position as the id, because rows have no stable identity of their own.
		 */
		@Override
		/**
  		 * item Id
  		 * @param position
  		 * @return id
  		 */
		public long getItemId(int position) {
			return position;
		}

		@Override
		/**
  		 * item视图类型数
  		 * @return size
  		 */
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		/**
		 * Returns the item's style directly. This lets ListView hand getView a recycled
		 * convertView only from a row of the same style, so each holder cast below matches its
		 * tag.
		 */
		@Override
		/**
  		 * item视图类型
  		 * @return type 
  		 */
		public int getItemViewType(int pos) {

			DoctorQuarter4TViewItem item = items.get(pos);
			return item.getStyle();
		}

		@SuppressLint({ "InflateParams", "NewApi" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each case either inflates a new row and tags it with a new holder, or reuses a
			// recycled row and its tag. The holder constructors size the layout only once, at
			// inflation, and each case then binds the item's data.
			int type = getItemViewType(position);

			switch (type) {
			case STYLE_LINE_T:
				ViewHolder_LineT holder_linet = null;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_line_t, null);
					holder_linet = new ViewHolder_LineT(convertView);
					convertView.setTag(holder_linet);
				} else {
					holder_linet = (ViewHolder_LineT) convertView.getTag();
				}
				holder_linet.title.setText(items.get(position).getTitle());
				holder_linet.ll_top.setBackgroundColor(items.get(position)
						.getBgColor());
				
				break;

			case STYLE_TRENDCHART:
				ViewHolder_TrendChart holder_trendchart = null;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_trendchart, null);
					holder_trendchart = new ViewHolder_TrendChart(convertView);
					convertView.setTag(holder_trendchart);
				} else {
					holder_trendchart = (ViewHolder_TrendChart) convertView
							.getTag();
				}
				holder_trendchart.myView.setTitleXs(items.get(position)
						.getTitleXs());
				holder_trendchart.myView.setTitleYs(items.get(position)
						.getTitleYs());
				holder_trendchart.myView.setStartTickOfX(items.get(position)
						.getStartTickOfX());
				holder_trendchart.myView.setEndTickOfX(items.get(position)
						.getEndTickOfX());
				holder_trendchart.myView.setDataList(items.get(position)
						.getLineDataList());
				holder_trendchart.myView.setTitle(items.get(position)
						.getTitle());
				holder_trendchart.myView.setUnitY1(items.get(position)
						.getUnitY1());
				holder_trendchart.myView.setUnitY2(items.get(position)
						.getUnitY2());
				// Turns off the x line on every trend row; it is not taken from the item.
				holder_trendchart.myView.setLineX(false);
				holder_trendchart.ll_top.setBackgroundColor(items.get(position)
						.getBgColor());
				break;

			
			case STYLE_QUARTER_BREATH:
				
				ViewHolder_breath holder_breath = null;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_weekbreath, null);
					holder_breath = new ViewHolder_breath(convertView);
					convertView.setTag(holder_breath);
				} else {
					holder_breath = (ViewHolder_breath) convertView.getTag();
				}
				holder_breath.myView.setTitleXs(items.get(position)
						.getTitleXs());
				holder_breath.myView.setTitleYs(items.get(position)
						.getTitleYs());
				holder_breath.myView.setFactFlagXs(items.get(position)
						.getUnitXs());
				holder_breath.myView.setDataList(items.get(position)
						.getBreathList());
				holder_breath.myView.setTitle(items.get(position)
						.getTitle());
				holder_breath.myView.setUnitY1(items.get(position)
						.getUnitY1());
				holder_breath.myView.setUnitY2(items.get(position)
						.getUnitY2());
				holder_breath.myView.setStartTickOfX(items.get(position)
						.getStartTickOfX());
				holder_breath.myView.setEndTickOfX(items.get(position)
						.getEndTickOfX());
				// Points are always hidden on this chart. The background below is always
				// transparent and ignores the item's bgColor.
				holder_breath.myView.setShowPoint(false);
				holder_breath.myView.setRemark(items.get(position)
						.getRemark());
				holder_breath.myView.setMinNormalV(items.get(position)
						.getMinNormalV());
				holder_breath.myView.setMaxNormalV(items.get(position)
						.getMaxNormalV());

				holder_breath.ll_top.setBackgroundColor(getResources()
						.getColor(R.color.transparent));
				break;
				
			// The top chart reads the base fields (titleYs, unitY1/2, lineDataList) and the bottom
			// chart reads the matching dl fields. The x axis, ticks and title are shared by both.
			case STYLE_DOUBLE_TREND:
				
				ViewHolder_DoubleTrend holder_dtrend = null;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_doubletrend, null);
					holder_dtrend = new ViewHolder_DoubleTrend(convertView);
					convertView.setTag(holder_dtrend);
				} else {
					holder_dtrend = (ViewHolder_DoubleTrend) convertView
							.getTag();
				}
				
				holder_dtrend.myView.setTitleXs(items.get(position)
						.getTitleXs());
				holder_dtrend.myView.setUpTitleYs(items.get(position)
						.getTitleYs());
				holder_dtrend.myView.setDownTitleYs(items.get(position).getDlTitleYs());
				holder_dtrend.myView.setUpUnitY1(items.get(position)
						.getUnitY1());
				holder_dtrend.myView.setUpUnitY2(items.get(position)
						.getUnitY2());
				holder_dtrend.myView.setDownUnitY1(items.get(position).getDlUnitY1());
				holder_dtrend.myView.setDownUnitY2(items.get(position).getDlUnitY2());
				holder_dtrend.myView.setUpDataList(items.get(position)
						.getLineDataList());
				holder_dtrend.myView.setDownDataList(items.get(position)
						.getDlLineDataList());
				holder_dtrend.myView.setTitle(items.get(position).getTitle());				
				holder_dtrend.myView.setStartTickOfX(items.get(position)
						.getStartTickOfX());
				holder_dtrend.myView.setEndTickOfX(items.get(position)
						.getEndTickOfX());
				holder_dtrend.myView.setLineX(false);
				holder_dtrend.ll_top.setBackgroundColor(items.get(position)
						.getBgColor());

				break;
				
			case STYLE_NONE:
				ViewHolder_None holder_none = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_doctor_none,
							null);
					holder_none = new ViewHolder_None(convertView);
					convertView.setTag(holder_none);
				} else {
					holder_none = (ViewHolder_None) convertView.getTag();
				}
				int height = factHeight;
				// Spacer height is resized on every bind, not only at inflation, because recycled
				// spacer rows can carry a different noneHeight. Example: 80 × 1800 / 1920 = 75 px,
				// with integer division dropping the fraction.
				int height_top = (items.get(position).getNoneHeight() * height) / 1920;
				LinearLayout.LayoutParams llayoutParams = (LayoutParams) holder_none.ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				holder_none.ll_top.setLayoutParams(llayoutParams);
				holder_none.ll_top.setBackgroundColor(items.get(position)
						.getBgColor());

				break;
				

			}

			return convertView;

		}

		/**
		 * Sets the chart container to 1046/1920 of factHeight once per inflated row; for 1800 that
		 * is 980 px.
		 */
		private class ViewHolder_TrendChart {
			TrendChartView myView;
			LinearLayout ll_top;

			@SuppressLint("NewApi")
			public ViewHolder_TrendChart(View view) {
				myView = (TrendChartView) view
						.findViewById(R.id.tcv_view_trendchart);

				int height = factHeight;
				int height_top = (1046 * height) / 1920;

				ll_top = (LinearLayout) view
						.findViewById(R.id.ll_top_trendchart);
				LinearLayout.LayoutParams llayoutParams = (LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

		private class ViewHolder_LineT {
			TextView title;
			LinearLayout ll_top;
			LinearLayout ll_none;
			LinearLayout ll_title;

			public ViewHolder_LineT(View view) {

				title = (TextView) view
						.findViewById(R.id.tv_doctor_title_linet);

				ll_top = (LinearLayout) view
						.findViewById(R.id.ll_doctor_top_linet);
				ll_none = (LinearLayout) view
						.findViewById(R.id.ll_doctor_none_linet);
				ll_title = (LinearLayout) view
						.findViewById(R.id.ll_doctor_title_linet);

				// The gap gets 66/1920 of factHeight and the title area 300/1920. With factHeight
				// 1800 these are 61 px and 281 px.
				int height = factHeight;
				int height_top = (66 * height) / 1920;
				LinearLayout.LayoutParams llayoutParams = (LayoutParams) ll_none
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_none.setLayoutParams(llayoutParams);

				height_top = (300 * height) / 1920;
				llayoutParams = (LayoutParams) ll_title.getLayoutParams();
				llayoutParams.height = height_top;
				ll_title.setLayoutParams(llayoutParams);

				// Text size follows the title-area height: with 281 px it is 281/4 − 16 = 54 px. A
				// small factHeight can make this zero or negative.
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						((height_top / 4) - 16));
			}

		}

		/**
		 * Holds only the container; its height is set per bind in getView because it depends on
		 * each item's noneHeight.
		 */
		private class ViewHolder_None {
			LinearLayout ll_top;

			public ViewHolder_None(View view) {

				ll_top = (LinearLayout) view
						.findViewById(R.id.ll_doctor_top_none);
			}

		}
		
		private class ViewHolder_breath {
			WeekBreathView myView;
			LinearLayout ll_top;

			@SuppressLint("NewApi")
			public ViewHolder_breath(View view) {
				myView = (WeekBreathView) view
						.findViewById(R.id.wbv_view_brokenchart);

				// Same 1046/1920 share as the trend chart, so both single charts get the same
				// height on one screen.
				int height = factHeight;
				int height_top = (1046 * height) / 1920;

				ll_top = (LinearLayout) view.findViewById(R.id.ll_top_weekbreath);
				LinearLayout.LayoutParams llayoutParams = (LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		private class ViewHolder_DoubleTrend {
			DoubleTrendChartView myView;
			LinearLayout ll_top;

			@SuppressLint("NewApi")
			public ViewHolder_DoubleTrend(View view) {
				myView = (DoubleTrendChartView) view
						.findViewById(R.id.dtcv_view_doubletrend);

				int height = factHeight;
				// Uses a slightly larger 1076/1920 share than the single charts; with factHeight
				// 1800 it gives 1008 px.
				int height_top = (1076 * height) / 1920;

				ll_top = (LinearLayout) view
						.findViewById(R.id.ll_top_doubletrend);
				LinearLayout.LayoutParams llayoutParams = (LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

	}
}
