/*
 * Shows a quarterly heart-rate report as a scrolling list of chart and comment rows. The work is
 * driven by messages on uiHandle. onCreateView posts CMD_HEART_HTTP, which POSTs the report id and
 * type to the server. A usable response is parsed, saved to the database and then followed by
 * CMD_HEART_FINISH; a failed or empty one is followed by CMD_HEART_LOCAL, which reads the saved
 * copy before finishing. CMD_HEART_FINISH turns heartModel into viewList rows that MyListAdapter
 * inflates and sizes against factHeight. setRptId has to run before the view is created, or no
 * request is sent and the list is built empty.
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
import com.ralvaria.xinxiao.db.doctor.DBQuarterHeart;
import com.ralvaria.xinxiao.model.doctor.QuarterRpt_HeartModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.QuarterHRVView;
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

public class DoctorQuarterFragmentHeart extends Fragment {
	//Handler消息
	/**网络获取数据**/
	private final int CMD_HEART_HTTP = 1;
	/**本地获取数据**/
	private final int CMD_HEART_LOCAL = 2;
	/**
	 * Posted once heartModel holds whatever data was found, network or local; it leads to
	 * showRptView and so to initListView.
	 */
	private final int CMD_HEART_FINISH = 3;
	
	/**
	 * Created in the constructor with the no-argument Handler, so it is bound to the Looper of the
	 * thread that constructs the fragment.
	 */
	private Handler uiHandle = null;
	private DisplayMetrics dm=null;
	/**
	 * Usable screen height in pixels. Every row height is a design value scaled as value *
	 * factHeight / 1920.
	 */
	private int factHeight = 0;
	
	private ListView lv_srpt_list = null;
	private MyListAdapter adapter = null;
	/**
	 * Rebuilt in place by initListView and handed to the adapter by reference.
	 */
	private List<DoctorQuarter4TViewItem> viewList = null;
	
	/**
	 * When null, the handler skips the request and goes straight to building an empty list.
	 */
	private String rptId = null;
	
	/**
	 * Set by parseRpt after a network load or by getRptInfoFromLocal; it may stay null, which
	 * yields a list with no rows.
	 */
	private QuarterRpt_HeartModel heartModel = null;
	private DBQuarterHeart dbHeart = null;
	
	public DoctorQuarterFragmentHeart(){
		uiHandle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Messages can arrive after the fragment is detached. Every branch below needs
				// getActivity for resources, the session or the database, so they are dropped
				// here.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case CMD_HEART_HTTP://请求网络数据，先判断rptid是否有效，有效就请求。
					
					// Without an id there is nothing to ask for, so the list is shown at once with
					// whatever heartModel holds.
					if (rptId != null) {
						getRptDetail_http(rptId, 1002);
					}else{
						uiHandle.sendEmptyMessage(CMD_HEART_FINISH);
					}
					break;
				case CMD_HEART_LOCAL:
					// getRptInfoFromLocal always ends by posting CMD_HEART_FINISH, so the list is
					// built even when nothing is stored.
					getRptInfoFromLocal(1002, rptId);
					break;
				case CMD_HEART_FINISH://获取到报告数据，开始显示报告数据
					
					showRptView(1002);
					break;
				default:
					break;
				}
			}
		};
	}
	/** 当Fragment被加载到activity的时候会被调用 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View  view = LayoutInflater.from(getActivity()).inflate(
				R.layout.doctor_single_fragment, null);
		//计算界面可用高度
		dm = new DisplayMetrics();
		// dm has to be filled before setFactHeight, which reads dm.heightPixels.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		
		lv_srpt_list = (ListView) view.findViewById(R.id.lv_srpt_list);
		//先尝试从网络获取数据，之后还需要尝试从本地获取数据。
		uiHandle.sendEmptyMessageDelayed(CMD_HEART_HTTP, 50);
		
		return view;
	}
	/**设置报告ID，该id是请求心脑报告的前提。*/
	public void setRptId(String id){
		this.rptId = id;
	}
	
	private void setFactHeight(){
		DisplayMetricsUtil statusBar=new DisplayMetricsUtil();
		// Example: with heightPixels 1920 and a used height of 72, factHeight is 1848. A 76-unit
		// spacer then becomes 76*1848/1920 = 73 px.
		factHeight=dm.heightPixels- statusBar.getUsedHeight(getActivity());
	}
	/**
	 * 初始化listview的数据源，并完成显示。
	 */
	private void initListView(){
		// The same list object is kept so the adapter that was given it sees the cleared and
		// refilled contents.
		if (viewList == null) {
			viewList = new ArrayList<DoctorQuarter4TViewItem>();
		}else{
			viewList.clear();
		}
		
		// Adds nine rows in three groups: base heart rate (trend chart, spacer, comment), maximum
		// heart rate (breath chart, comment) and abnormal heart rate (trend chart, spacer,
		// comment).
		if (heartModel != null) {
			//1.基础心率
			DoctorQuarter4TViewItem sub = new DoctorQuarter4TViewItem();
			sub.setStyle(DoctorQuarterFragmentHeart.MyListAdapter.STYLE_TRENDCHART);
			sub.setTitleYs(heartModel.getBaseTitleYs());
			sub.setTitleXs(heartModel.getBaseTitleXs());
			sub.setStartTickOfX(heartModel.getBaseYearStartTick());
			sub.setEndTickOfX(heartModel.getBaseYearEndTick());
			sub.setLineDataList(heartModel.getBaseDataList());
			sub.setTitle(heartModel.getBaseTitle());
			sub.setUnitY1(heartModel.getBaseY1());
			sub.setUnitY2(heartModel.getBaseY2());
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);
			//占位空白
			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(DoctorQuarterFragmentHeart.MyListAdapter.STYLE_NONE);
			// 76 is in 1920-based design units; getView scales it by factHeight.
			sub.setNoneHeight(76);
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);
			//基础心率点评
			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(DoctorQuarterFragmentHeart.MyListAdapter.STYLE_LINE_T);
			sub.setTitle(heartModel.getBaseComment());
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);
			
			//2.心率最大值
			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(DoctorQuarterFragmentHeart.MyListAdapter.STYLE_QUARTER_BREATH);
			sub.setTitleYs(heartModel.getMaxTitleYs());
			sub.setTitleXs(heartModel.getMaxTitleXs());
			sub.setStartTickOfX(heartModel.getMaxYearStartTick());
			sub.setEndTickOfX(heartModel.getMaxYearEndTick());
			sub.setBreathList(heartModel.getMaxDataList());
			sub.setTitle(heartModel.getMaxTitle());
			sub.setUnitY1(heartModel.getMaxY1());
			sub.setUnitY2(heartModel.getMaxY2());
			sub.setRemark(heartModel.getMaxRemark());
			sub.setMinNormalV(heartModel.getMaxStartNormalV());
			sub.setMaxNormalV(heartModel.getMaxEndNormalV());
			// No background colour is set here, because getView paints breath rows transparent
			// whatever the item holds.
			viewList.add(sub);
			//心率最大值的点评
			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(DoctorQuarterFragmentHeart.MyListAdapter.STYLE_LINE_T);
			sub.setTitle(heartModel.getMaxComment());
			// Unlike the other comments this row is transparent, matching the breath chart above
			// it.
			sub.setBgColor(getResources().getColor(R.color.transparent));
			viewList.add(sub);
			
			//3.异常心率
			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(DoctorQuarterFragmentHeart.MyListAdapter.STYLE_TRENDCHART);
			sub.setTitleYs(heartModel.getAbnTitleYs());
			sub.setTitleXs(heartModel.getAbnTitleXs());
			sub.setStartTickOfX(heartModel.getAbnYearStartTick());
			sub.setEndTickOfX(heartModel.getAbnYearEndTick());
			sub.setLineDataList(heartModel.getAbnDataList());
			sub.setTitle(heartModel.getAbnTitle());
			sub.setUnitY1(heartModel.getAbnY1());
			sub.setUnitY2(heartModel.getAbnY2());
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);
			//占位空白
			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(DoctorQuarterFragmentHeart.MyListAdapter.STYLE_NONE);
			sub.setNoneHeight(80);
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);
			//异常心率点评
			sub = new DoctorQuarter4TViewItem();
			sub.setStyle(DoctorQuarterFragmentHeart.MyListAdapter.STYLE_LINE_T);
			sub.setTitle(heartModel.getAbnComment());
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);
			
		}

		
		// A new adapter is made on each build, so setItems needs no notifyDataSetChanged;
		// setAdapter makes the ListView read the items fresh.
		adapter = new MyListAdapter(getActivity());
		adapter.setItems(viewList);
		lv_srpt_list.setAdapter(adapter);
	}
	

	/**
	 * Maps each DoctorQuarter4TViewItem to one of five row layouts, chosen by its style. A
	 * recycled view is reused only for the same style.
	 */
	public class MyListAdapter extends BaseAdapter {
		/** 标题--内容样式 */
		static final int STYLE_LINE_T = 0;
		static final int STYLE_NONE = 1;
		static final int STYLE_TRENDCHART = 2;
		static final int STYLE_QUARTER_BREATH = 3;
		static final int STYLE_QUARTER_HRV = 4;
		
		/**
		 * getItemViewType returns the style directly, so this count must stay greater than every
		 * STYLE value (0 to 4 here).
		 */
		static final int VIEW_TYPE_COUNT = 5;
		
		private Context context;
		private List<DoctorQuarter4TViewItem> items;
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.context = context;
			items = new ArrayList<DoctorQuarter4TViewItem>();

			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(final DoctorQuarter4TViewItem item) {
			items.add(item);
			notifyDataSetChanged();
		}

		public void deleteItem(int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}

		/**
		 * Keeps the caller's list itself rather than a copy, and does not notify observers.
		 */
		public void setItems(List<DoctorQuarter4TViewItem> items) {
			this.items = items;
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
			// The style doubles as the view type, which keeps the tag casts in getView matched to
			// the recycled view.
			return items.get(position).getStyle();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView hands back a convertView only of the same type, so the getTag cast in each
			// case holds the holder created in that same case.
			int type = getItemViewType(position);
			ViewHolder_LineT holder_linet = null;

			ViewHolder_TrendChart holder_trendchart = null;
			ViewHolder_breath holder_breath = null;
			ViewHolder_Hrv holder_hrv = null;
			
			ViewHolder_None holder_none = null;
			
			switch (type) {
			case MyListAdapter.STYLE_LINE_T:
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_line_t, null);
					holder_linet = new ViewHolder_LineT(convertView);
					convertView.setTag(holder_linet);
				} else {
					holder_linet = (ViewHolder_LineT) convertView.getTag();
				}
				holder_linet.title.setText(items.get(position).getTitle());
				

				holder_linet.ll_top.setBackgroundColor(items.get(position).getBgColor());
				break;
			case MyListAdapter.STYLE_NONE:
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_none, null);
					holder_none = new ViewHolder_None(convertView);
					convertView.setTag(holder_none);
				} else {
					holder_none = (ViewHolder_None) convertView.getTag();
				}
				//设置高度，按1920的基准高度缩放
				int factHeight = DoctorQuarterFragmentHeart.this.factHeight;
				// Example: noneHeight 80 with factHeight 1848 gives 80*1848/1920 = 77 px, with
				// integer division truncating.
				int height_top = items.get(position).getNoneHeight() * factHeight / 1920;
				LinearLayout.LayoutParams llayoutParams 
					= (LinearLayout.LayoutParams) holder_none.ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				holder_none.ll_top.setLayoutParams(llayoutParams);
				
				
				holder_none.ll_top.setBackgroundColor(items.get(position).getBgColor());
				break;
			case MyListAdapter.STYLE_TRENDCHART:
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_trendchart, null);
					holder_trendchart = new ViewHolder_TrendChart(convertView);
					convertView.setTag(holder_trendchart);
				} else {
					holder_trendchart = (ViewHolder_TrendChart) convertView.getTag();
				}
				holder_trendchart.myView.setTitleXs(items.get(position).getTitleXs());
				holder_trendchart.myView.setTitleYs(items.get(position).getTitleYs());
				holder_trendchart.myView.setStartTickOfX(items.get(position).getStartTickOfX());
				holder_trendchart.myView.setEndTickOfX(items.get(position).getEndTickOfX());
				holder_trendchart.myView.setDataList(items.get(position).getLineDataList());
				holder_trendchart.myView.setTitle(items.get(position).getTitle());
				holder_trendchart.myView.setUnitY1(items.get(position).getUnitY1());
				holder_trendchart.myView.setUnitY2(items.get(position).getUnitY2());
				holder_trendchart.myView.setLineX(false);
				
				holder_trendchart.ll_top.setBackgroundColor(items.get(position).getBgColor());
				break;
			case MyListAdapter.STYLE_QUARTER_BREATH:
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_weekbreath, null);
					holder_breath = new ViewHolder_breath(convertView);
					convertView.setTag(holder_breath);
				} else {
					holder_breath = (ViewHolder_breath) convertView.getTag();
				}
				holder_breath.myView.setTitleXs(items.get(position).getTitleXs());
				holder_breath.myView.setTitleYs(items.get(position).getTitleYs());
				holder_breath.myView.setFactFlagXs(items.get(position).getUnitXs());
				holder_breath.myView.setDataList(items.get(position).getBreathList());
				holder_breath.myView.setTitle(items.get(position).getTitle());
				holder_breath.myView.setUnitY1(items.get(position).getUnitY1());
				holder_breath.myView.setUnitY2(items.get(position).getUnitY2());
				holder_breath.myView.setStartTickOfX(items.get(position).getStartTickOfX());
				holder_breath.myView.setEndTickOfX(items.get(position).getEndTickOfX());
				holder_breath.myView.setShowPoint(false);
				
				holder_breath.myView.setRemark(items.get(position).getRemark());
				holder_breath.myView.setMinNormalV(items.get(position).getMinNormalV());
				holder_breath.myView.setMaxNormalV(items.get(position).getMaxNormalV());
				
				// Ignores the item's bgColor and always uses the transparent colour.
				holder_breath.ll_top.setBackgroundColor(
						DoctorQuarterFragmentHeart.this.getResources().getColor(R.color.transparent));
				break;
			case MyListAdapter.STYLE_QUARTER_HRV:
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_doctor_quarterhrv, null);
					holder_hrv = new ViewHolder_Hrv(convertView);
					convertView.setTag(holder_hrv);
				} else {
					holder_hrv = (ViewHolder_Hrv) convertView.getTag();
				}
				holder_hrv.myView.setDataList(items.get(position).getHrvList());
				
				break;
			
			}

			return convertView;
		}
		
		/** 季报的平衡性分析图表 */
		private class ViewHolder_Hrv{
			QuarterHRVView myView;
			LinearLayout ll_top;

			public ViewHolder_Hrv(View view){
				myView = (QuarterHRVView) view.findViewById(R.id.qhrv_view_quarterhrv);
				// Charts take 1046/1920 of the usable height, for example 1846*1046/1920 = 1005
				// px.
				int height_top = DoctorQuarterFragmentHeart.this.factHeight * 1046 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_top_quarterhrv);
				LinearLayout.LayoutParams llayoutParams 
					= (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		/** 占位空间 */
		private class ViewHolder_None {
			LinearLayout ll_top;

			public ViewHolder_None(View view) {
				ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_none);
			}
		}
		/** 标题内容--长文字 */
		private class ViewHolder_LineT {
			LinearLayout ll_none;
			LinearLayout ll_title;
			LinearLayout ll_top;
			TextView title;

			public ViewHolder_LineT(View view) {
				title = (TextView) view
						.findViewById(R.id.tv_doctor_title_linet);
				
				ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_linet);
				ll_none = (LinearLayout) view.findViewById(R.id.ll_doctor_none_linet);
				ll_title = (LinearLayout) view.findViewById(R.id.ll_doctor_title_linet);
				
				// Top gap of 66 design units, 63 px when factHeight is 1848.
				int height_top = DoctorQuarterFragmentHeart.this.factHeight * 66 / 1920;
				LinearLayout.LayoutParams llayoutParams 
					= (LinearLayout.LayoutParams) ll_none.getLayoutParams();
				llayoutParams.height = height_top;
				ll_none.setLayoutParams(llayoutParams);
				
				// Title block of 300 design units; this value is reused for the text size below.
				height_top = DoctorQuarterFragmentHeart.this.factHeight * 300 / 1920;
				LinearLayout.LayoutParams llayoutParams1 
					= (LinearLayout.LayoutParams) ll_title.getLayoutParams();
				llayoutParams1.height = height_top;
				ll_title.setLayoutParams(llayoutParams1);
				
				// Text size is a quarter of the title block minus 16 px. For example, 288/4 - 16 =
				// 56 px.
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height_top / 4 - 16);
				
			}
		}
		/** 平衡性分析图表 */
		private class ViewHolder_TrendChart{
			TrendChartView myView;
			LinearLayout ll_top;

			public ViewHolder_TrendChart(View view){
				myView = (TrendChartView) view.findViewById(R.id.tcv_view_trendchart);
				int height_top = DoctorQuarterFragmentHeart.this.factHeight * 1046 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_top_trendchart);
				LinearLayout.LayoutParams llayoutParams 
					= (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		/** 呼吸平衡性分析图表 */
		private class ViewHolder_breath {
			LinearLayout ll_top;
			
			WeekBreathView myView;
			
			public ViewHolder_breath(View view) {
				myView = (WeekBreathView) view.findViewById(R.id.wbv_view_brokenchart);
				
				int height_top = DoctorQuarterFragmentHeart.this.factHeight * 1046 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_top_weekbreath);
				LinearLayout.LayoutParams llayoutParams 
					= (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
	}
	
	// --------------------################-----后台接口相关方法---############--------------------------------

	/**
	 * 请求平台接口，获取季报报告内容数据
	 * @param rptId  报告ID
	 * @param type  报告类型
	 */
	private void getRptDetail_http(String rptId, int type) {
		// The stored session id goes in a header so the server can tie the request to the
		// logged-in user.
		String sessionId = LocalShareInfo.getSessionId(getActivity());
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("id", rptId));
		paris.add(new BasicNameValuePair("type", String.valueOf(type)));
		// Builds the JSON body from the id and type pairs.
		String postStr = SendJsonUtil.getJsonString(paris);
		
		RequestParams params=new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			// If building the entity throws, the exception is only logged and the request is still
			// sent.
			params.setBodyEntity(new StringEntity( postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getRptDetail_http exception:", e);
		}
		
		// A final copy for use inside the anonymous callback.
		final int curType = type;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/HealthRep/GetHealthRep", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String errmsg) {
				LogPrinter.print("getRptDetail_http send :" + curType + " onFailure:" + errmsg);
				// A network failure falls back to the locally stored report.
				notifyHandle(curType, true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getRptDetail_http return>>" + rspInfo.result);
				// An empty body is treated like a failure and falls back to the local copy.
				if (!ValueCheck.isNotEmpty(rspInfo.result)) {
					LogPrinter.print("getRptDetail_http send :" + curType + "  onSuccess, but response data is empty.");
					notifyHandle(curType, true);
					return;
				}
				
				try {
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int code = jsonObj.getInt("code");
					// Code 0 means success. Parsing happens before notifying, so heartModel is set
					// by the time CMD_HEART_FINISH is handled.
					if (code == 0) {
						//解析报告并保存到本地
						parseRpt(rspInfo.result, curType);
						
						notifyHandle(curType, false);
						
					} else {
						// Code 1 with error 1 logs the user out and returns without notifying the
						// handler, so neither a local read nor a list build follows.
						if (code == 1) {// error为1时需要重新登录
							int error = jsonObj.getInt("error");
							LogPrinter.print("authFollowReq_http return error data.error="+error);
							if(error == 1) {
								UserSettingActivity.loginOut(getActivity());
								return;
							}
						}
						LogPrinter.print("getRptDetail_http :" + curType + "  return error data.");
						
						notifyHandle(curType, true);
					}
				} catch (Exception e) {
					LogPrinter.print("getRptDetail_http send :" + curType + "  onSuccess, return json is error.", e);
					notifyHandle(curType, true);
				}
			}	

		});
	}
	/**
	 * 解析获取平台获取的季节数据报告
	 * @param jsonStr 报告内容的json数据
	 * @param type 报告类型
	 */
	private void parseRpt(String jsonStr, int type) {
		if (jsonStr != null) {
			if (type == 1002) {
				// When parseJson returns null nothing is saved, and CMD_HEART_FINISH still follows
				// with an empty list and no local read.
				heartModel = QuarterRpt_HeartModel.parseJson(jsonStr);
				if (heartModel != null) {
					//保存到本地
					if (dbHeart == null) {
						// Created lazily and shared with getRptInfoFromLocal.
						dbHeart = new DBQuarterHeart(getActivity());
					}
					// Stored under rptId so getRptInfoFromLocal can find it later with the same
					// id.
					dbHeart.saveData(heartModel.getMaps(rptId));
				}
			}
		}
	}
	/**
	 * 通知界面对象，更新界面数据。
	 * @param type 报告类型
	 * @param fromHttp true 表示网络请求未得到数据，需要从本地获取数据  false 表示直接显示数据。
	 */
	private void notifyHandle(int type, boolean fromHttp) {
		// true means the network gave no usable data; types other than 1002 post nothing.
		if (fromHttp) {
			if (type == 1002) {
				uiHandle.sendEmptyMessageDelayed(CMD_HEART_LOCAL, 10);
			}
		}else{
			if (type == 1002) {
				uiHandle.sendEmptyMessageDelayed(CMD_HEART_FINISH, 10);
			}
		}
	}
	
	/**
	 * 本地获取数据库信息，以供界面更新时用。
	 * @param type 报告类型
	 * @param rptId 报告ID
	 */
	private void getRptInfoFromLocal(int type, String rptId) {
		if (type == 1002) {
			if (dbHeart == null) {
				dbHeart = new DBQuarterHeart(getActivity());
			}
			// Overwrites heartModel even when find returns null, which then produces an empty
			// list.
			heartModel = dbHeart.find(rptId);
		}
		notifyHandle(type, false);
	}
	
	/**
	 * 界面更新到正常显示。
	 * @param type 报告类型
	 */
	private void showRptView(int type) {
		// Only report type 1002 has a view; other types leave the list untouched.
		if (type == 1002) {
			initListView();
		}
	}
}
