/*
 * Shows a heart report as a scrolling list of chart, comment and spacer rows. A Handler drives the
 * load in three steps: it posts a request for the report over HTTP, falls back to the local
 * DBWeekHeart store if that request fails, and then builds the list from heartModel. A successful
 * response is parsed into heartModel and saved to the database under rptId, so a later failed
 * request can still read that report from the store. MyListAdapter turns each DoctorWeek4TViewItem
 * into a row whose layout depends on the item's style, and it sizes every row as a share of
 * factHeight. setRptId must be called before the first delayed message is handled; otherwise both
 * lookups are skipped and an empty list is shown.
 */
package com.ralvaria.xinxiao.doctor;

import android.annotation.SuppressLint;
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
import com.ralvaria.xinxiao.db.doctor.DBWeekHeart;
import com.ralvaria.xinxiao.model.doctor.WeekRpt_HeartModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.BrokenLineChartView;
import com.ralvaria.xinxiao.view.WeekBreathView;
import com.ralvaria.xinxiao.view.WeekHRVView;
import com.ralvaria.xinxiao.view.WeekListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 心脏报告
 */
public class DoctorWeekFragmentHeart extends Fragment {

	/**
	 * Filled in onCreateView; only heightPixels is read from it, in setFactHeight.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Pixels left for content: screen height minus DisplayMetricsUtil.getUsedHeight. Every row
	 * height and the comment text size are scaled from this value.
	 */
	private int factHeight = 0;
	private WeekListView lv_srpt_list = null;// 心脏报告滚动列表	
	private MyListAdapter adapter = null;// listView适配器
	private List<DoctorWeek4TViewItem> viewList = null;// 图表滚动列表的子项
	private WeekRpt_HeartModel heartModel = null;// 心脏报告数据源
	private DBWeekHeart dbHeart = null;// 报告心脏数据库对象
	/**
	 * When this is null the Handler skips both the network and local lookups and goes straight to
	 * showing the list.
	 */
	private String rptId = null;// 当前报告ID
	
	/**
	 * 向主线程发送的消息类型
	 */
	private final int CMD_HEART_HTTP = 1;// 发消息，执行远程连接	
	/**
	 * Sent after the HTTP request fails, returns an empty body, returns bad JSON or returns an
	 * error code.
	 */
	private final int CMD_HEART_LOCAL = 2;// 发消息，取单个报告详情	
	/**
	 * Sent after a successful parse or after a local read, and also directly when rptId is null.
	 */
	private final int CMD_HEART_FINISH = 3;// 发消息，相关对象都执行完毕

	
	// 创建监听主线程消息对象
	@SuppressLint("HandlerLeak")
	private Handler uiHandle = new Handler() {
		// Messages are delayed, so they can arrive after the fragment is detached; getActivity()
		// is then null, and the resource and context calls below would fail.
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case CMD_HEART_HTTP:// 发起远程连接
				// The request type 1002 is the only value the parse, notify and show methods act
				// on.
				if (rptId != null) {
					getRptDetail_http(rptId, 1002);
				} else {
					uiHandle.sendEmptyMessage(CMD_HEART_FINISH);
				}
				break;
			case CMD_HEART_LOCAL:// 取心脏报告详情
				getRptInfoFromLocal(1002, rptId);
				break;
			case CMD_HEART_FINISH:// 心脏报告执行完毕
				showRptView(1002);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater passed in is ignored; the layout is inflated from the activity with a null
		// parent.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.doctor_week_fragment, null);

		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must run after dm is filled, because factHeight is computed from dm.heightPixels.
		setFactHeight();

		
		//绑定控件
		lv_srpt_list = (WeekListView) view.findViewById(R.id.lv_srpt_list);
		//网络获取数据
		uiHandle.sendEmptyMessageDelayed(CMD_HEART_HTTP, 50);
		// The CMD_HEART_HTTP message posted above is handled 50 ms later, after this view has been
		// returned, so lv_srpt_list is already bound when initListView runs.
		return view;
	}
	/**
	 * 设置报告ID
	 */
	public void setRptId(String id) {
		// Only the value held when the delayed Handler messages run is used, for both the request
		// and the database key.
		rptId = id;
	}
	/**
	 * 设置数据填充高度
	 */
	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();

		// For example, a 1920 px screen with 220 px used elsewhere gives factHeight 1700.
		factHeight = dm.heightPixels - util.getUsedHeight(getActivity());
	}
	/**
	 * 填充列表
	 */
	private void initListView() {
		// The list is reused and cleared on later calls. This matters because the adapter holds
		// this same list object, not a copy.
		if (viewList == null) {
			viewList = new ArrayList<DoctorWeek4TViewItem>();
		} else {
			viewList.clear();
		}

		DoctorWeek4TViewItem sub = null;
		// With no model the list stays empty, but a new adapter is still attached, which removes
		// any rows shown before.
		if (heartModel != null) {
			/** 最常状态 */		
			sub = new DoctorWeek4TViewItem();
			// Eleven rows are built in three groups: base chart, max chart and abnormal chart.
			// Each group has its comment row and spacer rows between the groups.
			sub.setStyle(MyListAdapter.STYLE_NONE);
			// Spacer heights are in units of 1/1920 of factHeight; with factHeight 1700 this gives
			// 1700*66/1920 = 58 px.
			sub.setNoneHeight(66);
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);

			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_LINE_CHART);
			sub.setTitleYs(heartModel.getBaseTitleYs());
			sub.setTitleXs(heartModel.getBaseTitleXs());
			sub.setUnitXs(heartModel.getBaseValueXs());
			sub.setLineDataList(heartModel.getBaseDataList());
			sub.setTitle(heartModel.getBaseTitle());
			sub.setUnitY1(heartModel.getBaseY1());
			sub.setUnitY2(heartModel.getBaseY2());
			// Passed on to BrokenLineChartView.setLineX in getView.
			sub.setLineX(false);
			viewList.add(sub);
			
			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_NONE);
			sub.setNoneHeight(36);
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);
			
			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_LINE_T);
			sub.setTitle(heartModel.getBaseComment());
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);

			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_NONE);
			sub.setNoneHeight(82);
			sub.setBgColor(getResources().getColor(R.color.transparent));
			viewList.add(sub);
			
			/** 最大状态 */
			sub = new DoctorWeek4TViewItem();
			// Only this group uses WeekBreathView, which also takes the normal range and the
			// remark set below.
			sub.setStyle(MyListAdapter.STYLE_WEEK_BREATH);
			sub.setTitleYs(heartModel.getMaxTitleYs());
			sub.setTitleXs(heartModel.getMaxTitleXs());
			sub.setUnitXs(heartModel.getMaxValueXs());
			sub.setWeekBreakList(heartModel.getMaxDataList());
			sub.setTitle(heartModel.getMaxTitle());
			sub.setUnitY1(heartModel.getMaxY1());
			sub.setUnitY2(heartModel.getMaxY2());
			sub.setMinNormalV(heartModel.getMaxNormalStart());
			sub.setMaxNormalV(heartModel.getMaxNormalEnd());
			System.out.println(heartModel.getMaxNormalStart()+":::"+heartModel.getMaxNormalEnd());
			sub.setRemark(heartModel.getMaxRemark());
			viewList.add(sub);
			
			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_LINE_T);
			sub.setTitle(heartModel.getMaxComment());
			sub.setBgColor(getResources().getColor(R.color.transparent));
			viewList.add(sub);
			
			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_NONE);
			sub.setNoneHeight(82);
			sub.setBgColor(getResources().getColor(R.color.transparent));
			viewList.add(sub);
			
			/** 异常状态 */
			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_LINE_CHART);
			sub.setTitleYs(heartModel.getAbnTitleYs());
			sub.setTitleXs(heartModel.getAbnTitleXs());
			sub.setUnitXs(heartModel.getAbnValueXs());
			sub.setLineDataList(heartModel.getAbnDataList());
			sub.setTitle(heartModel.getAbnTitle());
			sub.setUnitY1(heartModel.getAbnY1());
			sub.setUnitY2(heartModel.getAbnY2());
			sub.setLineX(false);
			viewList.add(sub);	

			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_LINE_T);
			sub.setTitle(heartModel.getAbnComment());
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);	
			
			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_NONE);
			sub.setNoneHeight(82);
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);
		}
		// setItems keeps a reference to viewList rather than copying it, and it does not call
		// notifyDataSetChanged; setting the adapter is what makes the new rows appear.
		adapter = new MyListAdapter(getActivity());
		adapter.setItems(viewList);
		lv_srpt_list.setAdapter(adapter);
	}
	
	/**
	 * 心脏报告网络连接
	 */
	private void getRptDetail_http(String rptId, int type) {
		String sessionId = LocalShareInfo.getSessionId(getActivity());
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		BasicNameValuePair p1 = new BasicNameValuePair("id", rptId);
		paris.add(p1);
		BasicNameValuePair p2 = new BasicNameValuePair("type", String.valueOf(type));
		paris.add(p2);
		// Builds the JSON body from the two pairs, id and type; the session travels separately in
		// a header.
		String postStr = SendJsonUtil.getJsonString(paris);

		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			// If StringEntity throws, the request is still sent with its headers but without a
			// body.
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getRptDetail_http exception:", e);
		}

		// Copied into a final local so the anonymous callback can use it.
		final int curType = type;
		HttpUtils http = new HttpUtils();
		// Each outcome ends by posting to the Handler, except the logout path. A failure leads to
		// a local read; code 0 leads to parse, save and show; any other code or a bad body leads
		// to a local read.
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/HealthRep/GetHealthRep", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {						
						LogPrinter.print("getRptDetail_http send :" + curType	+ " onFailure:" + msg);						
						notifyHandle(curType, true);
					}
					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {			
						LogPrinter.print("getRptDetail_http return>>"+rspInfo.result);
						// An empty body is treated like a network failure and falls back to the
						// database.
						if (!ValueCheck.isNotEmpty(rspInfo.result)) {						
							LogPrinter.print("getRptDetail_http send :" + curType + "  onSuccess, but response data is empty.");						
							notifyHandle(curType, true);
						} else {
							try {
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								int code = jsonObj.getInt("code");
								// Only code 0 is treated as success. parseRpt runs before the
								// finish message, so heartModel is set by the time showRptView
								// runs.
								if (code == 0) {
									// 数据正确,OK								
									parseRpt(rspInfo.result, curType);
									notifyHandle(curType, false);
								} else {
									if (code == 1) {
										int error = jsonObj.getInt("error");						
										LogPrinter.print("authFollowReq_http return error data.error="+ error);
										// When code 1 comes with error 1, the user is logged out
										// and the method returns without notifying the Handler, so
										// no list is built.
										if (error == 1) {							
											UserSettingActivity.loginOut(getActivity());						
											return;
										}
									}
									LogPrinter.print("getRptDetail_http :"+ curType	+ "  return error data.");
									notifyHandle(curType, true);
								}

							} catch (Exception e) {							
								LogPrinter.print("getRptDetail_http send :"+ curType + "  onSuccess, return json is error.", e);
								// Catches both malformed JSON and a top-level value that is not an
								// object, which fails the cast. It also catches exceptions thrown
								// inside parseRpt, and all of these fall back to a local read.
								notifyHandle(curType, true);
							}

						}
					}
				});
	}
	/**
	 * 解析心脏报告实体类
	 */
	private void parseRpt(String jsonStr, int type) {
		// Replaces heartModel whenever the type is 1002. If parseJson returns null, nothing is
		// saved and the later finish step shows an empty list.
		if (jsonStr != null) {
			if (type == 1002) {
				heartModel = WeekRpt_HeartModel.parseJson(jsonStr);
				if (heartModel != null) {
					if (dbHeart == null) {
						dbHeart = new DBWeekHeart(getActivity());
					}
					// Saved under rptId, which is the same key getRptInfoFromLocal later passes to
					// find.
					dbHeart.saveData(heartModel.getMaps(rptId));
				}
			}
		}
	}
	/**
	 * isHttp true means the network attempt did not give usable data, so a local read comes next;
	 * false means the data is ready to show. Posting with a 10 ms delay runs the next step as a
	 * separate Handler message, not inside the caller. Types other than 1002 post nothing.
	 */
	private void notifyHandle(int type, boolean isHttp) {
		if (isHttp) {
			if (type == 1002) {
				uiHandle.sendEmptyMessageDelayed(
						CMD_HEART_LOCAL, 10);
			}			
		} else {
			if (type == 1002) {
				uiHandle.sendEmptyMessageDelayed(
						CMD_HEART_FINISH, 10);
			}		
		}
	}
	/**
	 * 从本地数据库获取并解析报告详情
	 */
	private void getRptInfoFromLocal(int type, String rptId) {
		if (type == 1002) {
			if (dbHeart == null) {
				dbHeart = new DBWeekHeart(getActivity());
			}
			// Whatever find returns replaces heartModel; the finish message below is posted for
			// every type.
			heartModel = dbHeart
					.find(rptId);
		} 
		notifyHandle(type, false);
	}
	/**
	 * 创建此视图并绑定数据，并显示出来
	 */
	private void showRptView(int type) {
		// Only type 1002 builds the list; other values leave the screen unchanged.
		if (type == 1002) {
			initListView();
		}
	}
	/**
	 * listView的item适配器
	 */
	public class MyListAdapter extends BaseAdapter {

		/**
		 * ListView uses getItemViewType as an index below getViewTypeCount, so every style must
		 * stay in the range 0 to VIEW_TYPE_COUNT-1.
		 */
		static final int STYLE_LINE_CHART = 0; // 折线图
		static final int STYLE_LINE_T = 1; // 折线图_T点说明
		static final int STYLE_WEEK_BREATH = 2; // 情绪状态
		static final int STYLE_BAR_CHART = 3; // 柱状图
		static final int STYLE_NONE = 4; // 空隙
		static final int STYLE_SLEEPBAR = 5; // 睡眠条
		static final int STYLE_PIE_CHART = 6; // 饼状图
		static final int STYLE_WEEK_HRV = 7; // 自主神经
		static final int VIEW_TYPE_COUNT = 8;

		private Context context;
		private List<DoctorWeek4TViewItem> items;
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.context = context;
			items = new ArrayList<DoctorWeek4TViewItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(final DoctorWeek4TViewItem item) {
			items.add(item);
			// These two mutators refresh the list themselves; setItems below does not.
			notifyDataSetChanged();
		}

		public void deleteItem(int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}

		public void setItems(List<DoctorWeek4TViewItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public DoctorWeek4TViewItem getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 返回所有的layout的数量
		 **/
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		/**
		 * 返回值为position位置对象的所需显示视图的类型ID
		 */
		@Override
		public int getItemViewType(int position) {
			// The item's style is the view type. This is why ListView only passes back a recycled
			// row built for the same style, and the getTag casts in getView rely on it.
			return this.items.get(position).getStyle();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the holder for the current style is created or fetched; the other holder
			// variables stay null.
			int type = getItemViewType(position);
			ViewHolder_linechart holder_chart = null;
			ViewHolder_LineT holder_linet = null;

			ViewHolder_weekbreath holder_breath = null;
			ViewHolder_WeekHrv holder_hrv = null;
			ViewHolder_None holder_none = null;

			// Styles with no case here return convertView unchanged.
			switch (type) {
			case STYLE_LINE_CHART:
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_brokenchart, null);
					holder_chart = new ViewHolder_linechart(convertView);
					convertView.setTag(holder_chart);
				} else {
					holder_chart = (ViewHolder_linechart) convertView.getTag();
				}
				holder_chart.myView.setTitleXs(items.get(position)
						.getTitleXs());
				holder_chart.myView.setTitleYs(items.get(position)
						.getTitleYs());
				holder_chart.myView.setFactFlagXs(items.get(position)
						.getUnitXs());
				holder_chart.myView.setDataList(items.get(position)
						.getLineDataList());
				holder_chart.myView.setTitle(items.get(position).getTitle());
				holder_chart.myView.setUnitY1(items.get(position).getUnitY1());
				holder_chart.myView.setUnitY2(items.get(position).getUnitY2());
				holder_chart.myView.setLineX(items.get(position).isLineX());
				// Chart rows always use week_bg_color and ignore the item's own bgColor, unlike
				// comment rows and spacers.
				holder_chart.ll_top.setBackgroundColor(getResources().getColor(
						R.color.week_bg_color));
				break;
			case STYLE_LINE_T:
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_line_t, null);
					holder_linet = new ViewHolder_LineT(convertView);
					convertView.setTag(holder_linet);
				} else {
					holder_linet = (ViewHolder_LineT) convertView.getTag();
				}
				holder_linet.title.setText(items.get(position).getTitle());
				// Comment rows take their background from the item, so the same layout can be
				// tinted or transparent.
				holder_linet.ll_top.setBackgroundColor(items.get(position).getBgColor());
				break;
			case STYLE_WEEK_BREATH:
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_weekbreath, null);
					holder_breath = new ViewHolder_weekbreath(convertView);
					convertView.setTag(holder_breath);
				} else {
					holder_breath = (ViewHolder_weekbreath) convertView.getTag();
				}
				holder_breath.myView
						.setTitleXs(items.get(position).getTitleXs());
				holder_breath.myView
						.setTitleYs(items.get(position).getTitleYs());
				holder_breath.myView.setFactFlagXs(items.get(position)
						.getUnitXs());
				holder_breath.myView.setDataList(items.get(position)
						.getWeekBreakList());
				holder_breath.myView.setTitle(items.get(position).getTitle());
				holder_breath.myView.setUnitY1(items.get(position).getUnitY1());
				holder_breath.myView.setUnitY2(items.get(position).getUnitY2());
				holder_breath.myView.setMinNormalV(items.get(position)
						.getMinNormalV());
				holder_breath.myView.setMaxNormalV(items.get(position)
						.getMaxNormalV());
				// getUnitYs is never set by initListView, so this passes whatever the item holds
				// by default.
				holder_breath.myView.setValueUnitYs(items.get(position)
						.getUnitYs());
				holder_breath.myView.setRemark(items.get(position).getRemark());
				holder_breath.ll_top.setBackgroundColor(
						getResources().getColor(R.color.transparent));
				break;

			case STYLE_WEEK_HRV:
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_weekhrv, null);
					holder_hrv = new ViewHolder_WeekHrv(convertView);
					convertView.setTag(holder_hrv);
				} else {
					holder_hrv = (ViewHolder_WeekHrv) convertView.getTag();
				}

				// HRV rows only receive their data list; titles and units are not set.
				holder_hrv.myView.setDataList(items.get(position)
						.getHrvList());
				break;
			case STYLE_NONE:
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_none, null);
					holder_none = new ViewHolder_None(convertView);
					convertView.setTag(holder_none);
				} else {
					holder_none = (ViewHolder_None) convertView.getTag();
				}
				int factPixels = factHeight;
				// Multiplying before dividing keeps integer precision. With factHeight 1700 and
				// noneHeight 82, 139400/1920 gives 72 px.
				int height_top = factPixels * items.get(position).getNoneHeight()
						/ 1920;

				// The cast assumes the spacer's parent is a LinearLayout; the height is set on
				// every bind because recycled spacers may differ in height.
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) holder_none.ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				holder_none.ll_top.setLayoutParams(llayoutParams);
				holder_none.ll_top.setBackgroundColor(items.get(position).getBgColor());
				break;

			}

			return convertView;
		}

		/**
		 * 空隙
		 */
		private class ViewHolder_None {
			LinearLayout ll_top;

			/**
			 * The spacer holder only looks up the view; its height is applied in getView, because
			 * it changes per item.
			 */
			public ViewHolder_None(View view) {
				ll_top = (LinearLayout) view
						.findViewById(R.id.ll_doctor_top_none);
			}
		}

		/**
		 * 文本说明
		 */
		private class ViewHolder_LineT {

			TextView title;
			LinearLayout ll_top;
			LinearLayout ll_none;
			LinearLayout ll_title;

			/**
			 * Sizes here are set once when the row is created and are kept when the row is
			 * recycled, since they never change per item.
			 */
			public ViewHolder_LineT(View view) {
				title = (TextView) view
						.findViewById(R.id.tv_doctor_title_linet);
				ll_top = (LinearLayout) view
						.findViewById(R.id.ll_doctor_top_linet);
				ll_none = (LinearLayout) view
						.findViewById(R.id.ll_doctor_none_linet);
				ll_title = (LinearLayout) view
						.findViewById(R.id.ll_doctor_title_linet);

				// With factHeight 1700, the top gap is 1700*66/1920 = 58 px.
				int height_top = factHeight * 66 / 1920;
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_none
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_none.setLayoutParams(llayoutParams);

				height_top = factHeight * 300 / 1920;
				LinearLayout.LayoutParams llayoutParams1 = (LinearLayout.LayoutParams) ll_title
						.getLayoutParams();
				llayoutParams1.height = height_top;
				ll_title.setLayoutParams(llayoutParams1);
				// The text size is a quarter of the title height minus 16 px. With factHeight
				// 1700, the title area is 265 px and the text is 66 - 16 = 50 px.
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height_top / 4 - 16);

			}
		}

		/**
		 * 自主神经
		 */
		private class ViewHolder_WeekHrv {
			WeekHRVView myView;
			LinearLayout ll_top;

			public ViewHolder_WeekHrv(View view) {
				myView = (WeekHRVView) view
						.findViewById(R.id.whrv_view_weekhrv);
				// Chart-type rows take 1046/1920 of factHeight; with factHeight 1700 that is 926
				// px.
				int height_top = factHeight * 1046 / 1920;

				ll_top = (LinearLayout) view
						.findViewById(R.id.ll_top_weekhrv);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

		/**
		 * 折线图
		 */
		private class ViewHolder_linechart {
			BrokenLineChartView myView;
			LinearLayout ll_top;

			public ViewHolder_linechart(View view) {
				myView = (BrokenLineChartView) view
						.findViewById(R.id.blcv_view_brokenchart);
				// Computed once per created row, like the other holders, so rotation or height
				// changes only affect newly inflated rows.
				int height_top = factHeight * 1046 / 1920;

				ll_top = (LinearLayout) view
						.findViewById(R.id.ll_top_brokenchart);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

		/**
		 * 情绪状态
		 */
		private class ViewHolder_weekbreath {
			WeekBreathView myView;
			LinearLayout ll_top;

			public ViewHolder_weekbreath(View view) {
				myView = (WeekBreathView) view
						.findViewById(R.id.wbv_view_brokenchart);
				// Uses the same 1046/1920 share as the other chart rows, so all three chart groups
				// have equal height.
				int height_top = factHeight * 1046 / 1920;

				ll_top = (LinearLayout) view
						.findViewById(R.id.ll_top_weekbreath);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

	}
}
