/*
 * Shows the sleep section of a quarterly health report as a list of chart rows. onCreateView posts
 * CMD_SLEEP_HTTP to uiHandle after 50 ms, so setRptId must be called before then or the list stays
 * empty. uiHandle then POSTs a request for type 1005. A good reply is parsed into sleepModel and
 * saved in DBQuarterSleep. A failed or bad reply falls back to the copy stored under the same
 * rptId. Either path ends with CMD_SLEEP_FINISH, which builds the rows. MyListAdapter draws each
 * row by its style, sizing it from factHeight against a 1920-pixel reference height.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.doctor.DBQuarterSleep;
import com.ralvaria.xinxiao.model.doctor.QuarterRpt_SleepModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.PieChartView;
import com.ralvaria.xinxiao.view.WaveChartView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/** 季度报告中的睡眠各子项的框架 */
public class DoctorQuarterFragmentSleep extends Fragment {
	/**
	 * Filled with the default display's metrics in onCreateView; setFactHeight reads its
	 * heightPixels.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Drawable height in pixels. The adapter and its holders scale every fixed height by
	 * factHeight / 1920.
	 */
	private int factHeight = 0;
	private ListView lv_srpt_list = null;
	private MyListAdapter adapter = null;
	private List<DoctorQuarter4TViewItem> viewList = null;
	
	private String rptId = null;
	/**
	 * Message codes handled by uiHandle: fetch over HTTP, read from the local database, build the
	 * list.
	 */
	private final int CMD_SLEEP_HTTP = 1;
	private final int CMD_SLEEP_LOCAL = 2;
	private final int CMD_SLEEP_FINISH = 3;
	
	/**
	 * Set by parseRpt from the server reply or by getRptInfoFromLocal from the database. While it
	 * is null, initListView builds an empty list.
	 */
	private QuarterRpt_SleepModel sleepModel = null;
	/**
	 * Created lazily by whichever of parseRpt or getRptInfoFromLocal needs it first, then reused.
	 */
	private DBQuarterSleep dbSleep = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.doctor_single_fragment, null);
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must run before any adapter row is created, because the holders read factHeight in their
		// constructors.
		setFactHeight();
		
		lv_srpt_list = (ListView)view.findViewById(R.id.lv_srpt_list);
		
		// The 50 ms delay gives the caller time to call setRptId after the fragment is attached.
		uiHandle.sendEmptyMessageDelayed(CMD_SLEEP_HTTP, 50);
		
		return view;
	}
	
	public void setRptId(String id) {
		this.rptId = id;
	}
	
	private void setFactHeight() {
		//代表屏幕的总高度
		int screenHeight = dm.heightPixels;
		//代表可画图区的高度（总高度减去已占用的高度）
		DisplayMetricsUtil dmu = new DisplayMetricsUtil();
		// The space already taken by other screen parts, as reported by DisplayMetricsUtil, is
		// subtracted to leave the drawable area.
		int otherHeight = dmu.getUsedHeight(getActivity());
		
		factHeight = screenHeight - otherHeight;
	}
	
	private void initListView() {
		// Reuses the same list on later calls, so a rebuild replaces the old rows rather than
		// appending to them.
		if (viewList == null) {
			viewList = new ArrayList<DoctorQuarter4TViewItem>();
		} else {
			viewList.clear();
		}
		
		if (sleepModel != null) {
			// Fixed row order: a spacer scaled from 64/1920, the wave chart, the sleep-quality pie
			// chart, then a title row carrying the comment text.
			DoctorQuarter4TViewItem item = new DoctorQuarter4TViewItem();//顶上的空白
			item.setStyle(MyListAdapter.STYLE_NONE);
			item.setNoneHeight(64);
			item.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(item);
			
			item = new DoctorQuarter4TViewItem();
			item.setStyle(MyListAdapter.STYLE_WAVE_CHART);
			item.setTitleYs(sleepModel.getBaseTitleYs());
			item.setTitleXs(sleepModel.getBaseTitleXs());
			item.setStartTickOfX(sleepModel.getBaseStartTick());
			item.setEndTickOfX(sleepModel.getBaseEndTick());
			item.setSleepBarList(sleepModel.getBaseDataList());
			item.setTitle(sleepModel.getBaseTitle());
			item.setUnitY1(sleepModel.getBaseY1());
			item.setUnitY2(sleepModel.getBaseY2());
			
			item.setAverageDuration(sleepModel.getAverageDuration());
			item.setAveragePeriod(sleepModel.getAveragePeriod());
			item.setAsleep(sleepModel.getAsleep());
			item.setDeepsleep(sleepModel.getDeepsleep());
			item.setShallow(sleepModel.getShallow());
			item.setSleepcount(sleepModel.getSleepcount());
			item.setRem(sleepModel.getRem());
			viewList.add(item);
			
			item = new DoctorQuarter4TViewItem();
			item.setStyle(MyListAdapter.STYLE_PIE_CHART);
			item.setSoberRate(sleepModel.getSoberRateFloat());
			item.setShallowRate(sleepModel.getShallowRateFloat());
			item.setDepthRate(sleepModel.getDeepRateFloat());
			item.setTitle("睡眠质量示意图");
			item.setRemRatio(sleepModel.getRemRatio());
			viewList.add(item);
			
			item = new DoctorQuarter4TViewItem();
			item.setStyle(MyListAdapter.STYLE_LINE_T);
			item.setTitle(sleepModel.getComments());
			item.setBgColor(getResources().getColor(R.color.transparent));
			viewList.add(item);
		}
		
		// A new adapter is created on every rebuild. It holds viewList itself, so addItem and
		// deleteItem on the adapter change viewList too.
		adapter = new MyListAdapter(getActivity());
		adapter.setItems(viewList);
        lv_srpt_list.setAdapter(adapter);
	}
	
	private void getRptDetail_http(String rptId, final int type) {
		// The body is the JSON form of the id and type pairs, and the session id goes in a header.
		String sessionId = LocalShareInfo.getSessionId(getActivity());
		List<NameValuePair> params0 = new ArrayList<NameValuePair>();
		params0.add(new BasicNameValuePair("id", rptId));
		params0.add(new BasicNameValuePair("type", String.valueOf(type)));
		
		String postStr = SendJsonUtil.getJsonString(params0);
		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getRptDetail_http exception:", e);
		}
		
		final int curType = type;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/HealthRep/GetHealthRep", params,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogPrinter.print("getRptDetail_http send :" + curType + " onFailure:" + msg);
				// A transport failure is handled like a bad reply: fromHttp is true, so the local
				// copy is loaded next.
				notifyHandle(curType, true);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getRptDetail_http return>>" + rspInfo.result);
				if (ValueCheck.isNotEmpty(rspInfo.result)) {
					try {
						JSONTokener jsonParser = new JSONTokener(rspInfo.result);
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
						
						int code = jsonObj.getInt("code");
						// code 0 means success. The reply is parsed and saved first, so
						// CMD_SLEEP_FINISH always sees the new sleepModel.
						if (code == 0) {
							parseRpt(rspInfo.result, curType);
							notifyHandle(curType, false);
						} else {
							if (code == 1) {
								int error = jsonObj.getInt("error");
								LogPrinter.print("authFollowReq_http return error data.error="+error);
								// With error 1 the user is logged out and no message is posted, so
								// the flow stops and no list is shown.
								if (error == 1) {
									UserSettingActivity.loginOut(getActivity());
									return;//return不走下面流程
								}
							}
							LogPrinter.print("getRptDetail_http :" + curType + "  return error data.");
							notifyHandle(curType, true);
						}
					} catch (Exception e) {
						LogPrinter.print("getRptDetail_http send :" + curType + "  onSuccess, return json is error.", e);
						notifyHandle(curType, true);
					}
				} else {
					LogPrinter.print("getRptDetail_http send :" + curType + "  onSuccess, but response data is empty.");
					notifyHandle(curType, true);
				}
			}
		});
	}
	
	/**
	 * Ignores any type other than 1005. If parseJson returns null, sleepModel is cleared, nothing
	 * is saved, and the finish step shows an empty list.
	 */
	private void parseRpt(String text, int type) {
		if (text!=null && type==1005) {
			sleepModel = QuarterRpt_SleepModel.parseJson(text);
			if (sleepModel != null) {
				if (dbSleep == null) {
					dbSleep = new DBQuarterSleep(getActivity());
				}
				// Saves the parsed report under the current rptId, which getRptInfoFromLocal later
				// reads back with the same key.
				dbSleep.saveData(sleepModel.getMaps(rptId));
			}
		}
	}
	
	/**
	 * fromHttp true means the HTTP attempt failed, so the local read is queued. False means data
	 * is ready, so the list build is queued.
	 */
	private void notifyHandle(int type, boolean fromHttp) {
		if (fromHttp) {
			if (type==1005) {
				uiHandle.sendEmptyMessageDelayed(CMD_SLEEP_LOCAL, 10);
			}
		} else {
			if(type==1005) {
				uiHandle.sendEmptyMessageDelayed(CMD_SLEEP_FINISH, 10);
			}
		}
	}
	
	private void getRptInfoFromLocal(int type, String rptId) {
		if (type == 1005) {
			if (dbSleep == null) {
				dbSleep = new DBQuarterSleep(getActivity());
			}
			// sleepModel becomes whatever find returns for this rptId, which can be nothing. The
			// list is built next in either case.
			sleepModel = dbSleep.find(rptId);
		}
		
		notifyHandle(type, false);
	}
	
	private void showRptView(int type) {
		if (type == 1005) {
			initListView();
		}
	}

	private Handler uiHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Once the fragment has no activity, each step is dropped, since every later step
			// needs the activity for resources, the session or the database.
			if (getActivity() == null) {
				return;
			}
			int cmdType = msg.what;
			switch (cmdType) {
			case CMD_SLEEP_HTTP:
				if(rptId != null) {
					getRptDetail_http(rptId, 1005);
				} else {
					// With no report id, no request is made and the list is built at once from any
					// sleepModel already held.
					uiHandle.sendEmptyMessage(CMD_SLEEP_FINISH);
				}
				break;
			case CMD_SLEEP_LOCAL:
				getRptInfoFromLocal(1005, rptId);
				break;
			case CMD_SLEEP_FINISH:
				showRptView(1005);
				break;
			}
		};
	};
	
	//======================================================================================//
	
	public class MyListAdapter extends BaseAdapter {
		
		/** 先画一行表达标题的线条 */
		static final int STYLE_LINE_T = 0;
		/** 空白行 */
		static final int STYLE_NONE = 1;
		/** 波动折线图 */
		static final int STYLE_WAVE_CHART = 2;
		/** 饼状图（睡眠质量） */
		static final int STYLE_PIE_CHART = 3;
		/** 有多少种不同的view，当前是用了4种，即上面的4个样式的种类 */
		static final int VIEW_TYPE_COUNT = 4;

		private Context context;
		private List<DoctorQuarter4TViewItem> items;
		private LayoutInflater mInflater;

		/**
		 * The inflater comes from the context's system service and is used for all four row
		 * layouts.
		 */
		public MyListAdapter(Context ctx) {
			context = ctx;
			items = new ArrayList<DoctorQuarter4TViewItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(DoctorQuarter4TViewItem item) {
			items.add(item);
			notifyDataSetChanged();
		}

		public void deleteItem(int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}

		/**
		 * Keeps a reference to the caller's list rather than a copy. This adapter only calls
		 * notifyDataSetChanged from addItem and deleteItem.
		 */
		public void setItems(List<DoctorQuarter4TViewItem> itemList) {
			this.items = itemList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public DoctorQuarter4TViewItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// A row's style is its view type. ListView needs it to be within 0 to VIEW_TYPE_COUNT
			// - 1, which the four STYLE_ values fill exactly.
			return items.get(position).getStyle();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView always comes from a row of the same view type, so the cast of
			// its tag to the matching holder class holds.
			int itemType = getItemViewType(position);
			switch (itemType) {
			case STYLE_LINE_T: {
				ViewHolder_LineT holder_linet = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_doctor_line_t, null);
					holder_linet = new ViewHolder_LineT(convertView);
					convertView.setTag(holder_linet);
				} else {
					holder_linet = (ViewHolder_LineT) convertView.getTag();
				}

				holder_linet.title.setText(items.get(position).getTitle());
				holder_linet.ll_top.setBackgroundColor(items.get(position).getBgColor());
				break;
			}
			case STYLE_NONE: {
				ViewHolder_None holder_none = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_doctor_none, null);
					holder_none = new ViewHolder_None(convertView);
					convertView.setTag(holder_none);
				} else {
					holder_none = (ViewHolder_None) convertView.getTag();
				}

				// The spacer height is scaled from the 1920 reference with integer division. With
				// factHeight 1600 and noneHeight 64, 1600*64/1920 = 53 pixels.
				int height_top = factHeight * items.get(position).getNoneHeight() / 1920;
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) holder_none.ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				holder_none.ll_top.setLayoutParams(llayoutParams);
				holder_none.ll_top.setBackgroundColor(items.get(position).getBgColor());
				break;
			}
			case STYLE_WAVE_CHART: {
				ViewHolder_WaveChart holder_sleepbar = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_doctor_wavechart, null);
					holder_sleepbar = new ViewHolder_WaveChart(convertView);
					convertView.setTag(holder_sleepbar);
				} else {
					holder_sleepbar = (ViewHolder_WaveChart) convertView.getTag();
				}

				// The chart is reconfigured from the item every time, because a recycled view
				// still holds the values of the row it showed before.
				holder_sleepbar.myView.setTitleYs(items.get(position).getTitleYs());
				holder_sleepbar.myView.setTitleXs(items.get(position).getTitleXs());
				holder_sleepbar.myView.setFactFlagXs(items.get(position).getUnitXs());
				holder_sleepbar.myView.setDataList(items.get(position).getSleepBarList());
				holder_sleepbar.myView.setTitle(items.get(position).getTitle());
				holder_sleepbar.myView.setUnitY1(items.get(position).getUnitY1());
				holder_sleepbar.myView.setUnitY2(items.get(position).getUnitY2());
				holder_sleepbar.myView.setStartTickOfX(items.get(position).getStartTickOfX());
				holder_sleepbar.myView.setEndTickOfX(items.get(position).getEndTickOfX());
				holder_sleepbar.myView.setAverageDuration(items.get(position).getAverageDuration());
				holder_sleepbar.myView.setAveragePeriod(items.get(position).getAveragePeriod());
				holder_sleepbar.myView.setAsleep(items.get(position).getAsleep());
				holder_sleepbar.myView.setDeepsleep(items.get(position).getDeepsleep());
				holder_sleepbar.myView.setShallow(items.get(position).getShallow());
				holder_sleepbar.myView.setSleepcount(items.get(position).getSleepcount());
				holder_sleepbar.myView.setLineY(false);
				holder_sleepbar.myView.setRem(items.get(position).getRem());

				// This row's background is always week_bg_color, whatever bgColor the item
				// carries.
				holder_sleepbar.ll_top.setBackgroundColor(getResources().getColor(R.color.week_bg_color));
				break;
			}
			case STYLE_PIE_CHART: {
				ViewHolder_PieChart holder_pie = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_doctor_piechart, null);
					holder_pie = new ViewHolder_PieChart(convertView);
					convertView.setTag(holder_pie);
				} else {
					holder_pie = (ViewHolder_PieChart) convertView.getTag();
				}

				// The four rates come from the model's float and ratio getters, copied into the
				// item by initListView.
				holder_pie.myView.setSoberRate(items.get(position).getSoberRate());
				holder_pie.myView.setShallowRate(items.get(position).getShallowRate());
				holder_pie.myView.setDepthRate(items.get(position).getDepthRate());
				holder_pie.myView.setRemRate(items.get(position).getRemRatio());
				holder_pie.myView.setTitle(items.get(position).getTitle());
				break;
			}
			default:
				break;
			}

			return convertView;
		}

		/** 先画一行表达标题的线条 */
		private class ViewHolder_LineT {
			LinearLayout ll_top;
			LinearLayout ll_none;
			LinearLayout ll_title;
			TextView title;
			
			public ViewHolder_LineT(View view) {
				title = (TextView) view.findViewById(R.id.tv_doctor_title_linet);
				ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_linet);
				ll_none = (LinearLayout) view.findViewById(R.id.ll_doctor_none_linet);
				ll_title = (LinearLayout) view.findViewById(R.id.ll_doctor_title_linet);
				
				/*按1920来锁定各高度：66/1920为直线，300/1920为标题区，
				字号取标题区高度的1/4再减16*/
				int height_top = factHeight * 66 / 1920;
				// With factHeight 1600 the line area is 1600*66/1920 = 55 pixels high.
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_none.getLayoutParams();
				llayoutParams.height = height_top;
				ll_none.setLayoutParams(llayoutParams);

				// With factHeight 1600 the title area is 250 pixels high, and the text size is
				// 250/4 - 16 = 46 pixels.
				height_top = factHeight * 300 / 1920;
				llayoutParams = (LinearLayout.LayoutParams) ll_title.getLayoutParams();
				llayoutParams.height = height_top;
				ll_title.setLayoutParams(llayoutParams);
				
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height_top / 4 - 16);
				
			}
		}

		/** 空白行 */
		private class ViewHolder_None {
			LinearLayout ll_top;
			public ViewHolder_None(View view) {
				ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_none);
			}
		}

		/** 波形图：提供睡眠的持续时间、睡眠阶段、入睡时间 */
		private class ViewHolder_WaveChart {
			LinearLayout ll_top;
			WaveChartView myView;
			
			public ViewHolder_WaveChart(View view) {
				myView = (WaveChartView) view.findViewById(R.id.wv_view_wavechart);
				
				// The wave chart row is made as tall as the ListView is at the moment the holder
				// is created, so the chart fills one full screen of the list.
				int height_top = lv_srpt_list.getHeight();
				ll_top = (LinearLayout) view.findViewById(R.id.ll_top_wavechart);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		/** 饼状图：睡眠质量（含REM） */
		private class ViewHolder_PieChart {
			LinearLayout ll_top;
			PieChartView myView;
			
			public ViewHolder_PieChart(View view) {
				myView = (PieChartView) view.findViewById(R.id.pcv_view_piechart);
				
				// The pie row is 716/1920 of factHeight. With factHeight 1600 it is 596 pixels
				// after integer division.
				int height_top = factHeight * 716 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_top_piechart);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
	}
}
