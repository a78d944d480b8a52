/*
 * Shows one week's sleep report as a scrolling list of chart rows. Loading runs as a chain of
 * handler messages. It first asks the server for the report, falls back to the copy saved in the
 * local database if that fails, and then builds the rows. The report model and the database helper
 * are fields shared by those steps. Every row height is scaled from one measured list height, so
 * that height must be computed before any row is built. The setRptId caller has to supply the
 * report id before the first handler message runs.
 */
package com.ralvaria.xinxiao.doctor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.ralvaria.xinxiao.db.doctor.DBWeekSleep;
import com.ralvaria.xinxiao.dialog.DialogExplanation;
import com.ralvaria.xinxiao.model.doctor.WeekRpt_SleepModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.BarChartView;
import com.ralvaria.xinxiao.view.BrokenLineChartView;
import com.ralvaria.xinxiao.view.PieChartView;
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
 * 睡眠
 */
public class DoctorWeekFragmentSleep extends Fragment {

	/**
	 * Filled with the window's display metrics in onCreateView and read only by setFactHeight.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Pixel height the list can use. Row heights are fractions of it with 1920 as the denominator,
	 * so a value of 1920 would give rows their design sizes unchanged.
	 */
	private int factHeight = 0;
	
	private WeekListView lv_srpt_list = null;
	private MyListAdapter adapter = null;
	/**
	 * Kept across rebuilds and cleared rather than replaced, so the adapter that holds this same
	 * list sees the new rows.
	 */
	private List<DoctorWeek4TViewItem> viewList = null;
	/**
	 * When null, the handler skips the network and local steps and goes straight to an empty list.
	 */
	private String rptId = null;
	
	/**
	 * Message codes for the load chain. HTTP comes first, LOCAL only after a network failure, and
	 * FINISH always last.
	 */
	private final int CMD_SLEEP_HTTP	=1;
	private final int CMD_SLEEP_LOCAL	=2;
	private final int CMD_SLEEP_FINISH	=3;
	
	/**
	 * Set by parseRpt after a good response or by getRptInfoFromLocal after a failed one. While
	 * null, initListView adds no rows.
	 */
	private WeekRpt_SleepModel sleepModel = null;
	private DBWeekSleep sleepDB = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.doctor_week_fragment, null);
		
		dm =  new DisplayMetrics();  
		// Must run before setFactHeight, which reads heightPixels from these metrics.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		setFactHeight();
		
		lv_srpt_list = (WeekListView) view.findViewById(R.id.lv_srpt_list);
		
		// The load starts 50 ms later from the handler, so rptId is read then, not here.
		uiHandle.sendEmptyMessageDelayed(CMD_SLEEP_HTTP, 50);
		
		return view;
	}

	public void setRptId(String id){
		this.rptId = id;
	}
	
	/**
	 * Screen height minus the height used by other views. For example, 1920 total with 320 used
	 * gives factHeight 1600.
	 */
	private void setFactHeight(){
		//计算出ListView的实际显示高度
		DisplayMetricsUtil dmUtil = new DisplayMetricsUtil();
		
		factHeight = dm.heightPixels	//屏幕的总高度
						-dmUtil.getUsedHeight(getActivity());	//除ListView外其他View +间隔View 占用的高度
	}
	
	/**
	 * Rebuilds the four rows from sleepModel in order: spacer, sleep bar chart, quality pie chart,
	 * comment text. It then attaches a new adapter.
	 */
	private void initListView(){
		if(viewList==null){
			viewList = new ArrayList<DoctorWeek4TViewItem>();
		}else{
			viewList.clear();
		}
		
		// A null model leaves the list empty, so the attached adapter reports zero rows.
		if(sleepModel!=null){
			DoctorWeek4TViewItem sub = null;
			
			// The spacer's height is 64 out of 1920. With factHeight 1600 it is 1600*64/1920 = 53
			// px after integer division.
			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_NONE);
			sub.setNoneHeight(64);
			sub.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub);
			
			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_SLEEPBAR);
			sub.setTitleYs(sleepModel.getBaseTitleYs());
			sub.setTitleXs(sleepModel.getBaseTitleXs());
			sub.setUnitXs(sleepModel.getBaseValueXs());
			sub.setSleepBarList(sleepModel.getBaseDataList());
			sub.setTitle(sleepModel.getBaseTitle());
			sub.setUnitY1(sleepModel.getBaseY1());
			sub.setUnitY2(sleepModel.getBaseY2());
			sub.setAverageDuration(sleepModel.getAverageDuration());
			sub.setAveragePeriod(sleepModel.getAveragePeriod());
			sub.setDeepsleep(sleepModel.getDeepsleep());
			sub.setShallow(sleepModel.getShallow());
			sub.setAsleep(sleepModel.getAsleep());
			sub.setRem(sleepModel.getRem());
			sub.setSleepcount(sleepModel.getSleepcount());
			viewList.add(sub);
			
			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_PIE_CHART );
			sub.setSoberRate(sleepModel.getSoberRateFloat());
			sub.setShallowRate(sleepModel.getShallowRateFloat());
			sub.setDepthRate(sleepModel.getDeepRateFloat());
			sub.setRemRatio(sleepModel.getRemRatio());
			sub.setTitle("周睡眠质量示意图");
			viewList.add(sub);
			
			// The comment row reuses the title field to carry the report's comment text.
			sub = new DoctorWeek4TViewItem();
			sub.setStyle(MyListAdapter.STYLE_LINE_T);
			sub.setTitle(sleepModel.getComments());
			sub.setBgColor(getResources().getColor(R.color.transparent));
			viewList.add(sub);
		}
		
		// A new adapter is made on every rebuild. setItems stores the list itself, and it is set
		// before setAdapter, so no notifyDataSetChanged is needed.
		adapter = new MyListAdapter(getActivity());
		adapter.setItems(viewList);
		lv_srpt_list.setAdapter(adapter);
	}
	
	/**
	 * Posts id and type as JSON with the session id as a header. Every callback outcome ends in
	 * notifyHandle except a forced logout. Passing true there means use the local copy, and false
	 * means show the model just parsed.
	 */
	private void getRptDetail_http(String rptId,int type){
		String sessionId = LocalShareInfo.getSessionId(getActivity());
		
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("id", rptId));
		paris.add(new BasicNameValuePair("type", String.valueOf(type)));
		// The name/value pairs are turned into a JSON string that forms the request body.
		String postStr = SendJsonUtil.getJsonString(paris);
		
		// A final copy of type, so the anonymous callback can read it.
		final int curType = type;
		RequestParams params = new RequestParams();
		// If StringEntity throws, the error is only logged and the request is still sent with
		// whatever was set before the throw.
		try{
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");	
			params.setBodyEntity(new StringEntity(postStr));
		}catch(UnsupportedEncodingException e){
			LogPrinter.print("getRptDetail_http exception:", e);
		}
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, 
				"http://203.0.113.24/Services/HealthRep/GetHealthRep", params, 
				new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("getRptDetail_http send :"
								+curType+" onFailure:"+msg);
						notifyHandle(curType,true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getRptDetail_http return>>"+rspInfo.result);
						// An empty body is treated like a failure and falls back to the local
						// database.
						if (!ValueCheck.isNotEmpty(rspInfo.result)) {
							LogPrinter.print("getRptDetail_http send :"
									+curType+"  onSuccess, but response data is empty."); 
							notifyHandle(curType,true);
						}else{
							try{
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								int code =jsonObj.getInt("code");
								// Code 0 means success: parse and store the report, then show it.
								if (code == 0) {
									parseRpt(rspInfo.result,curType);
									
									notifyHandle(curType,false);
								} else {
									// Code 1 with error 1 logs the user out and returns without
									// sending any message, so this fragment never builds its rows.
									if (code == 1) {
										int error = jsonObj.getInt("error");
										LogPrinter.print("authFollowReq_http return error data.error="+error);
										if (error == 1) {
											UserSettingActivity.loginOut(getActivity());
											return;
										}
									}
									LogPrinter.print("getRptDetail_http :"
											+curType+"  return error data.");
									notifyHandle(curType,true);
								}
							}catch(Exception e){
								LogPrinter.print("getRptDetail_http send :"
										+curType+"  onSuccess, return json is error.", e);
								notifyHandle(curType,true);
							}
						}
					}
			});
	}
	
	/**
	 * Only type 1005 is parsed. If parseJson returns null, sleepModel becomes null and nothing is
	 * saved, yet the caller still reports success, so an empty list is shown.
	 */
	private void parseRpt(String jsonStr,int type){
		if(jsonStr==null){
			return;
		}
		if(type==1005){
			sleepModel = WeekRpt_SleepModel.parseJson(jsonStr);
			if(sleepModel!=null){
				if(sleepDB==null){
					sleepDB = new DBWeekSleep(getActivity());
				}
				// Stores the parsed report keyed by rptId so a later failed request can load it
				// through getRptInfoFromLocal.
				sleepDB.saveData(sleepModel.getMaps(rptId));
			}
		}
	}
	
	/**
	 * isHttp true means the network step failed, so LOCAL is queued. False queues FINISH. Both
	 * wait 10 ms, and types other than 1005 queue nothing.
	 */
	private void notifyHandle(int type,boolean isHttp){
		if(isHttp){
			if(type==1005){
				uiHandle.sendEmptyMessageDelayed(CMD_SLEEP_LOCAL, 10);
			}
		}else{
			if(type==1005){
				uiHandle.sendEmptyMessageDelayed(CMD_SLEEP_FINISH, 10);
			}
		}
	}
	
	/**
	 * Replaces sleepModel with whatever the database returns for rptId. It then queues FINISH even
	 * when the lookup finds nothing.
	 */
	private void getRptInfoFromLocal(int type, String rptId){
		if(type==1005){
			if(sleepDB==null){
				sleepDB = new DBWeekSleep(getActivity());
			}
			sleepModel = sleepDB.find(rptId);
		}
		
		notifyHandle(type,false);
	}
	
	private void showRptView(int type){
		if(type==1005){
			initListView();
		}
	}
	
	// 1005: week sleep report type
	private Handler uiHandle = new Handler(){

		// Runs each step of the load chain on the main thread. This is also where network
		// callbacks rejoin the UI.
		@Override
		public void handleMessage(Message msg) {
			// If the fragment has no activity, the message is dropped, because the later steps
			// need the activity for resources, the database and the adapter.
			if(getActivity()==null){
				return;
			}
			switch(msg.what){
			case CMD_SLEEP_HTTP:
				if(rptId!=null){
					// 1005 is the week sleep report type and selects the branch taken in parseRpt,
					// notifyHandle and showRptView.
					getRptDetail_http(rptId,1005);
				}else{
					//异常情况，直接显示失败
					uiHandle.sendEmptyMessage(CMD_SLEEP_FINISH);
				}
				
				break;
			case CMD_SLEEP_LOCAL:
				getRptInfoFromLocal(1005,rptId);
				break;
			case CMD_SLEEP_FINISH:
				showRptView(1005);
				break;
			}
		}
	};

	/**
	 * Maps each DoctorWeek4TViewItem to a layout chosen by its style, and sizes each layout from
	 * factHeight.
	 */
	public class MyListAdapter extends BaseAdapter{

		/**
		 * Style codes double as view types, so each must stay between 0 and VIEW_TYPE_COUNT - 1
		 * for view recycling to work.
		 */
		static final int STYLE_LINE_CHART = 0;
		static final int STYLE_LINE_T = 1;
		static final int STYLE_NONE = 2;
		static final int STYLE_SLEEPBAR = 3;
		static final int STYLE_PIE_CHART = 4;
		static final int VIEW_TYPE_COUNT = 5;
		
		private Context context;
		private List<DoctorWeek4TViewItem> items;
		
		private LayoutInflater mInflater; 
		
		public MyListAdapter(Context context) {
			this.context = context;
			this.items = new ArrayList<DoctorWeek4TViewItem>();
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		}

		/**
		 * Unlike setItems, this and deleteItem refresh the list right away.
		 */
		public void addItem(final DoctorWeek4TViewItem item) {
			items.add(item);
			notifyDataSetChanged();
		}
		
		public void deleteItem(int pos){
			items.remove(pos);
			notifyDataSetChanged();
		}
		
		public void setItems(List<DoctorWeek4TViewItem> items){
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
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// The item's style is the view type, so a recycled convertView always comes from a row
			// of the same style, and the holder cast below depends on that.
			return items.get(position).getStyle();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch(type){
			case STYLE_LINE_CHART:
				ViewHolder_linechart holder_chart = null;
				if(convertView==null){
					convertView = mInflater.inflate(R.layout.listitem_doctor_brokenchart, null);
					holder_chart = new ViewHolder_linechart(convertView);
					convertView.setTag(holder_chart);
				}else{
					holder_chart = (ViewHolder_linechart) convertView.getTag();
				}
				
				holder_chart.myView.setTitleXs(items.get(position).getTitleXs());
				holder_chart.myView.setTitleYs(items.get(position).getTitleYs());
				holder_chart.myView.setFactFlagXs(items.get(position).getUnitXs());
				holder_chart.myView.setDataList(items.get(position).getLineDataList());
				holder_chart.myView.setTitle(items.get(position).getTitle());
				holder_chart.myView.setUnitY1(items.get(position).getUnitY1());
				holder_chart.myView.setUnitY2(items.get(position).getUnitY2());
				
				// The line chart row ignores the item's bgColor and always uses the week
				// background color.
				holder_chart.ll_top.setBackgroundColor(getResources().getColor(R.color.week_bg_color));
				break;
			case STYLE_LINE_T:
				ViewHolder_LineT holder_linet = null;
				if(convertView==null){
					convertView = mInflater.inflate(R.layout.listitem_doctor_line_t, null);
					holder_linet = new ViewHolder_LineT(convertView);
					convertView.setTag(holder_linet);
				}else{
					holder_linet = (ViewHolder_LineT) convertView.getTag();
				}
				
				holder_linet.title.setText(items.get(position).getTitle());
				holder_linet.ll_top.setBackgroundColor(items.get(position).getBgColor());
				break;
			case STYLE_NONE:
				ViewHolder_None holder_none = null;
				if(convertView==null){
					convertView = mInflater.inflate(R.layout.listitem_doctor_none, null);
					holder_none = new ViewHolder_None(convertView);
					convertView.setTag(holder_none);
				}else{
					holder_none = (ViewHolder_None) convertView.getTag();
				}
				//设置 view的高度
				int height_top_none = factHeight*items.get(position).getNoneHeight()/1920;
				LinearLayout.LayoutParams llayoutParams_none = 
						(LinearLayout.LayoutParams)holder_none.ll_top.getLayoutParams();
				llayoutParams_none.height = height_top_none;
				holder_none.ll_top.setLayoutParams(llayoutParams_none);
				
				holder_none.ll_top.setBackgroundColor(items.get(position).getBgColor());
				break;
			case STYLE_SLEEPBAR:
				ViewHolder_SleepBar holder_sleepbar = null;
				if(convertView==null){
					convertView = mInflater.inflate(R.layout.listitem_doctor_barchart, null);
					holder_sleepbar = new ViewHolder_SleepBar(convertView);
					convertView.setTag(holder_sleepbar);
				}else{
					holder_sleepbar = (ViewHolder_SleepBar) convertView.getTag();
				}
				
				holder_sleepbar.myView.setTitleYs(items.get(position).getTitleYs());
				holder_sleepbar.myView.setTitleXs(items.get(position).getTitleXs());
				holder_sleepbar.myView.setFactFlagXs(items.get(position).getUnitXs());
				holder_sleepbar.myView.setDataList(items.get(position).getSleepBarList());
				holder_sleepbar.myView.setTitle(items.get(position).getTitle());
				holder_sleepbar.myView.setUnitY1(items.get(position).getUnitY1());
				holder_sleepbar.myView.setUnitY2(items.get(position).getUnitY2());
				holder_sleepbar.myView.setAverageDuration(items.get(position).getAverageDuration());
				holder_sleepbar.myView.setAveragePeriod(items.get(position).getAveragePeriod());
				holder_sleepbar.myView.setDeepsleep(items.get(position).getDeepsleep());
				holder_sleepbar.myView.setShallow(items.get(position).getShallow());
				holder_sleepbar.myView.setAsleep(items.get(position).getAsleep());
				holder_sleepbar.myView.setSleepcount(items.get(position).getSleepcount());
				holder_sleepbar.myView.setRem(items.get(position).getRem());
				
				// Like the line chart, the bar row's background is fixed and does not come from
				// the item.
				holder_sleepbar.ll_top.setBackgroundColor(getResources().getColor(R.color.week_bg_color));
				
				//添加解释说明监听
				holder_sleepbar.myView.addExplanationListener(new BarChartView.ExplanationListener() {
					
					@Override
					public void showShallowExplanation() {
						// Each explanation's text is looked up in LocalShareInfo by a key, here
						// "shallow".
						String hintTitle = LocalShareInfo.getHintInfo(context, "shallow");
						String name = "平均浅度睡眠";
						final DialogExplanation dialog = 
								new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();	
						
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {
							
							@Override
							public void doClose() {
								dialog.cancel();
							}
						});
					}
					
					@Override
					public void showInSleepExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context, "fallasleep");
						String name = "平均入睡时长";
						final DialogExplanation dialog = 
								new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();	
						
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {
							
							@Override
							public void doClose() {
								dialog.cancel();
							}
						});
					}
					
					@Override
					public void showDeepExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context, "deepsleep");
						String name = "平均深度睡眠";
						final DialogExplanation dialog = 
								new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();	
						
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {
							
							@Override
							public void doClose() {
								dialog.cancel();
							}
						});
					}
					
					@Override
					public void showRemExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context, "Rem");
						String name = "平均快速眼动睡眠时长";
						// Only the REM explanation has built-in text, used when the stored hint is
						// empty.
						if(TextUtils.isEmpty(hintTitle)){
							hintTitle = "“快速眼动睡眠”近年来被认为是睡眠中的一种“微觉醒”状态。快速眼动睡眠期间，出现阵发性的或单个快速眼球往复运动，这是划分快速眼动睡眠的重要指标之一，并且“快速眼动睡眠”就是因此而得名的。每晚平均间隔90分钟呈现一次的“微觉醒”，对保持成人和动物睡眠中的“警戒”水平和健康有重要意义。";
						}
						final DialogExplanation dialog = 
								new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();	
						
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {
							
							@Override
							public void doClose() {
								dialog.cancel();
							}
						});
					}
				});
				break;
				
			case STYLE_PIE_CHART:
				ViewHolder_PieChart holder_pie = null;
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.listitem_doctor_piechart, null);
					holder_pie = new ViewHolder_PieChart(convertView);
					convertView.setTag(holder_pie);
				}else{
					holder_pie = (ViewHolder_PieChart) convertView.getTag();
				}
				
				// The pie chart gets the four sleep-stage ratios set in initListView.
				holder_pie.myView.setSoberRate(items.get(position).getSoberRate());
				holder_pie.myView.setShallowRate(items.get(position).getShallowRate());
				holder_pie.myView.setDepthRate(items.get(position).getDepthRate());
				holder_pie.myView.setTitle(items.get(position).getTitle());
				holder_pie.myView.setRemRate(items.get(position).getRemRatio());
				break;
			}
			return convertView;
		}
		
		/**
		 * Row heights are set once, when a holder is made, so recycled views keep the height
		 * computed at that moment.
		 */
		private class ViewHolder_linechart{
			public BrokenLineChartView myView;
			public LinearLayout ll_top;
			public ViewHolder_linechart(View view){
				myView = (BrokenLineChartView)view.findViewById(R.id.blcv_view_brokenchart);
				
				//设置 view的高度
				int height_top = factHeight * 1046/1920;
				ll_top = (LinearLayout)view.findViewById(R.id.ll_top_brokenchart);
				LinearLayout.LayoutParams llayoutParams = 
						(LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		private class ViewHolder_None{
			public LinearLayout ll_top;
			
			public ViewHolder_None(View view){
				ll_top = (LinearLayout)view.findViewById(R.id.ll_doctor_top_none);
			}
		}
		
		private class ViewHolder_LineT{
			public TextView title;
			public LinearLayout ll_top;
			public LinearLayout ll_none;
			public LinearLayout ll_title;
			
			public ViewHolder_LineT(View view){
				title = (TextView)view.findViewById(R.id.tv_doctor_title_linet);
				ll_top = (LinearLayout)view.findViewById(R.id.ll_doctor_top_linet);
				ll_none = (LinearLayout)view.findViewById(R.id.ll_doctor_none_linet);
				ll_title = (LinearLayout)view.findViewById(R.id.ll_doctor_title_linet);
				
				// The gap above the title is 66/1920 of factHeight. With factHeight 1600 that is
				// 55 px.
				int height_top = factHeight * 66/1920;
				LinearLayout.LayoutParams llayoutParams = 
						(LinearLayout.LayoutParams)ll_none.getLayoutParams();
				llayoutParams.height = height_top;
				ll_none.setLayoutParams(llayoutParams);
				
				// The title band is 300/1920 of factHeight. With factHeight 1600 that is 250 px.
				height_top = factHeight * 300/1920;
				LinearLayout.LayoutParams llayoutParams_title = 
						(LinearLayout.LayoutParams)ll_title.getLayoutParams();
				llayoutParams_title.height = height_top;
				ll_title.setLayoutParams(llayoutParams_title);
				
				// Text size in pixels is a quarter of the band minus 16. For a 250 px band that is
				// 62 - 16 = 46 px.
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height_top/4-16);
			}
		}
		
		private class ViewHolder_SleepBar{
			public LinearLayout ll_top;
			public BarChartView myView;
			
			public ViewHolder_SleepBar(View view){
				myView = (BarChartView)view.findViewById(R.id.bcv_view_barchart);
				// Makes the bar row as tall as the list itself. A list that has not been laid out
				// yet reports a height of 0.
				int height_top = lv_srpt_list.getHeight();
				ll_top = (LinearLayout)view.findViewById(R.id.ll_top_barchart);
				LinearLayout.LayoutParams llayoutParams = 
						(LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		private class ViewHolder_PieChart{
			public LinearLayout ll_top;
			public PieChartView myView;
			
			public ViewHolder_PieChart(View view){
				myView = (PieChartView)view.findViewById(R.id.pcv_view_piechart);
				// With factHeight 1600 this gives 1145600/1920 = 596 px.
				int height_top = factHeight * 716/1920;
				ll_top = (LinearLayout)view.findViewById(R.id.ll_top_piechart);
				LinearLayout.LayoutParams llayoutParams = 
						(LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
	}
}
