/*
 * Loads one quarterly HRV report and shows it as a single chart row in a list. A Handler started
 * from onCreateView runs the steps. The request step either reads the local database when the
 * cache flag is set, jumps straight to rendering when there is no report id, or POSTs to the
 * server. A failed or rejected request falls back to the local cache, while a successful one is
 * parsed, saved to the database and rendered. Rendering builds a one-item list from the shared
 * heartModel field, or shows an error text when that field is null.
 */
package com.ralvaria.xinxiao.doctor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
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
import com.ralvaria.xinxiao.comm.OnScrollListener;
import com.ralvaria.xinxiao.db.doctor.DBSingleHrv;
import com.ralvaria.xinxiao.dialog.DialogExplanation;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_HrvModel_Parent;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.HrvChartView;
import com.ralvaria.xinxiao.view.HrvChartViewQuarter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 季度报告中展示HRV报告的Fragment界面
 */
public class DoctorQuarterFragmentHrv extends Fragment{
	
	/**
	 * Filled and made visible by initListView only when heartModel is null, with either the
	 * pre-launch quarter notice or the generic failure text.
	 */
	private TextView txt_hrv_error_title;
	/**
	 * Filled from the default display in onCreateView, before anything reads it; chart row heights
	 * in getView scale from its heightPixels.
	 */
	private DisplayMetrics dm = null;	
	/**
	 * Set once in setFactHeight as heightPixels minus the height DisplayMetricsUtil reports as
	 * already used.
	 */
	private int factHeight = 0;//展示内容区域的可用高度
	private ListView lv_srpt_list = null;
	
	/**
	 * Rebuilt by every initListView call and holds at most one item; the adapter keeps this same
	 * list object through setItems.
	 */
	private List<DoctorSingle4TViewItem> viewList = null;
	private MyListAdapter adapter = null;	
	/**
	 * Written by parseRpt after a successful request or by getRptInfoFromLocal from the cache,
	 * then read by initListView; null there means the error text is shown instead of a chart.
	 */
	private SingleRpt_HrvModel_Parent heartModel = null;//HRV报告数据实体	
	/**
	 * Created lazily by whichever of parseRpt or getRptInfoFromLocal needs it first.
	 */
	private DBSingleHrv dbHeart = null;
	
	/**
	 * Sent as the request id and also used as the key for saving to and reading from the cache;
	 * when null and isReadBox is false, the request is skipped and rendering runs with whatever
	 * heartModel holds.
	 */
	private String rptId = null;//向服务器请求报告的id	
	/**
	 * When true, the request step skips the network entirely and goes straight to the cache
	 * lookup.
	 */
	private boolean isReadBox = false;//是否将本地缓存数据读取出来展示	
	
	/**
	 * Receives the chart's scroll state, forwarded from each bound row in getView; may stay null.
	 */
	private OnScrollListener scrollListener = null;
	
	public DoctorQuarterFragmentHrv(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.doctor_week_fragment, null);		
		dm = new DisplayMetrics();
		// Metrics must be filled before setFactHeight and before any getView call reads
		// dm.heightPixels.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		txt_hrv_error_title = (TextView) view.findViewById(R.id.txt_hrv_error_title);		
		lv_srpt_list = (ListView) view.findViewById(R.id.lv_srpt_list);	
		// Posting the first step instead of calling it means rptId and isReadBox are read 50 ms
		// later, so setters called just after view creation still take effect.
		uiHandle.sendEmptyMessageDelayed(CMD_HEART_HTTP, 50);//直接进行报告数据请求	
		return view;
	}
	
	/**
	 * 设置向服务器请求报告的id
	 * @Title: setRptId 
	 * @param id
	 * @return void
	 */
	public void setRptId(String id){
		this.rptId = id;
		// Only logs the id; nothing is sent yet, because the request starts from the Handler.
		System.out.println("DoctorSingleFragmentHeart: rptId" + this.rptId);
	}
	
	/**
	 * 设置是否将本地缓存数据读取出来展示
	 * @Title: isReadFromBox 
	 * @param status
	 * @return void
	 */
	public void isReadFromBox(boolean status){
		this.isReadBox = status;
	}	
	
	/**
	 * 设置滚动监听，将图表的滚动状态通知外部
	 * @Title: setOnScrollListener 
	 * @param listener
	 * @return void
	 */
	public void setOnScrollListener(OnScrollListener listener){
		this.scrollListener = listener;
	}
	

	// heart
	private final int CMD_HEART_HTTP = 1;
	/**
	 * Message codes for the Handler steps: request, read cache, render.
	 */
	private final int CMD_HEART_LOCAL = 2;
	private final int CMD_HEART_FINISH = 3;	

	/**
	 * Drives the load sequence one message at a time, so each network or cache step hands off to
	 * the next by posting a message.
	 */
	private Handler uiHandle = new Handler(){
		public void handleMessage(Message msg){
			// Every step needs the Activity for context, database or views, so messages that
			// arrive after the fragment is detached are dropped.
			if (getActivity() == null) {
				return;
			}
			switch(msg.what){
			case CMD_HEART_HTTP:
				if(isReadBox){//从数据库获取缓存数据
					uiHandle.sendEmptyMessageDelayed(CMD_HEART_LOCAL, 20);
				}else{
					// With no id there is nothing to request, so rendering runs directly; with
					// heartModel still null this shows the error text.
					if(rptId == null){
						uiHandle.sendEmptyMessage(CMD_HEART_FINISH);
					}else{
						// The value 1007 is the only report type handled by parseRpt,
						// notifyHandle, getRptInfoFromLocal and showRptView; any other value would
						// stop the sequence silently.
						getRptDetail_http(rptId, 1007);
					}
				}
				break;
			case CMD_HEART_LOCAL:
				getRptInfoFromLocal(1007, rptId);
				break;
			case CMD_HEART_FINISH:
				showRptView(1007);
				break;
			}
		};
	};

	/**
	 * Supplies the list rows; initListView gives it a single item of style STYLE_HEART.
	 */
	public class MyListAdapter extends BaseAdapter {

		/**
		 * Only one view type exists, so every item's style must be 0, which is what initListView
		 * sets.
		 */
		static final int VIEW_TYPE_COUNT = 1;
		static final int STYLE_HEART = 0;		
		
		private LayoutInflater mInflater = null;
		private List<DoctorSingle4TViewItem> items = null;
		private Context context ;
	

		public MyListAdapter(Context context) {
			this.context = context ;
			items = new ArrayList<DoctorSingle4TViewItem>();
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * 添加一个item
		 * 
		 * @Title: addItem
		 */
		public void addItem(DoctorSingle4TViewItem item) {
			// Both mutators notify the list so it redraws right away.
			items.add(item);
			this.notifyDataSetChanged();
		}

		/**
		 * 删除一条数据
		 * 
		 * @Title: deleteItem
		 * @return void 返回类型
		 */
		public void deleteItem(int pos) {
			items.remove(pos);
			this.notifyDataSetChanged();
		}

		/**
		 * 设置数据
		 * 
		 * @Title: setItems
		 */
		public void setItems(List<DoctorSingle4TViewItem> items) {
			// Stores the reference without notifying; initListView calls this before setAdapter,
			// so no notification is needed.
			this.items = items;
		}

		/**
		 * 返回数据的总数
		 * 
		 * @Title: getCount
		 * @return int 返回类型
		 */
		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * 返回当前位置的对象
		 * 
		 * @Title: getItem
		 * @return Object 返回类型
		 */
		@Override
		public DoctorSingle4TViewItem getItem(int position) {
			return items.get(position);
		}

		/**
		 * @Title: getItemId
		 * @return long 返回类型
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 由于listview每行显示的view是不同的，所以要覆盖这个，这样getView中的convertView参数才不会乱
		 * 
		 * @Title: getViewTypeCount
		 * @return int 返回类型
		 */
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		/**
		 * 根据类型和状态返回相应的view类型，来填充Adapter中getView得到的View 的 type
		 * 
		 * @Title: getItemViewType
		 * @return int 返回类型
		 */
		@Override
		public int getItemViewType(int position) {
			// The style stored on the item becomes the recycling type; it must stay below
			// VIEW_TYPE_COUNT.
			return items.get(position).getStyle();
		}
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder_Heart holder_heart = null;
			// Only STYLE_HEART is bound; for any other type the convertView passed in is returned
			// untouched.
			int type = getItemViewType(position);

			switch (type) {
			case STYLE_HEART:
				// A new row is inflated only when there is nothing to recycle; its holder is kept
				// in the tag so later binds skip findViewById.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_doctor_hrvchart_quarter, null);
					holder_heart = new ViewHolder_Heart(convertView);
					convertView.setTag(holder_heart);
				} else {
					holder_heart = (ViewHolder_Heart) convertView.getTag();
				}	
				// Every series, pie model, tick and extra value is copied onto the chart on each
				// bind, because a recycled view still holds the previous row's data.
				holder_heart.myView.setmSingleRpt_HrvModel(items.get(position).getmSingleRpt_HrvModelLF());
				holder_heart.myView.setmSingleRpt_HrvModelLFHF(items.get(position).getmSingleRpt_HrvModelLFHF());
				holder_heart.myView.setmSingleRpt_HrvModelDS(items.get(position).getmSingleRpt_HrvModelDs());
				holder_heart.myView.setmSingleRpt_HrvModelAvg(items.get(position).getmSingleRpt_HrvModelAvg());
				holder_heart.myView.setmSingleRpt_HrvModelSDNN(items.get(position).getmSingleRpt_HrvModelSDNN());
				holder_heart.myView.setHrvModelEndocrine(items.get(position).getmSingleRpt_HrvModelEndocrine());
				holder_heart.myView.setHevModelPieModels_DC(items.get(position).getHevModelPieModels_DC());
				holder_heart.myView.setHevModelPieModels_TP(items.get(position).getHevModelPieModels_TP());
				holder_heart.myView.setHevModelPieModels_SDNN(items.get(position).getHevModelPieModels_SDNN());
				holder_heart.myView.setHevModelPieModels_LFHF(items.get(position).getHevModelPieModels_LFHF());
				holder_heart.myView.setmEndocrine(items.get(position).getEndocrine());
				holder_heart.myView.setHrvModelTemp(items.get(position).getmSingleRpt_HrvModelVlf());
				holder_heart.myView.setmVlfValue(items.get(position).getTemperature());
				
				holder_heart.myView.setStartTick(items.get(position).getStartTick());
				holder_heart.myView.setEndTick(items.get(position).getEndTick());					
				holder_heart.myView.setDrs(items.get(position).getDrs());
				
				//异常提示
				String tpStr = LocalShareInfo.getHintInfo(context , "hrvTPAlarmkey");
				String lfhf = LocalShareInfo.getHintInfo(context ,"hrvlfhfAlarmkey");
				String dsStr = LocalShareInfo.getHintInfo(context ,"hrvlfdcAlarmkey");
				String sdnnStr = LocalShareInfo.getHintInfo(context ,"hrvlfSDNNAlarmkey");
				String lfStr = LocalShareInfo.getHintInfo(context , "hrv_lf_alarmkey");
				String hfStr = LocalShareInfo.getHintInfo(context , "hrv_hf_alarmkey");
				
				holder_heart.myView.setAlarmsTP(tpStr);
				holder_heart.myView.setAlarmsLFHF(lfhf);
				holder_heart.myView.setAlarmsDC(dsStr);
				holder_heart.myView.setAlarmsSDNN(sdnnStr);
				holder_heart.myView.setAlarmsLF(lfStr);
				holder_heart.myView.setAlarmsHF(hfStr);
								
				// Row height follows the stored expanded flag, scaled from a 1920-pixel design: on
				// a 1280 px screen, expanded gives 2666*1280/1920 = 1777 and collapsed gives
				// 1831*1280/1920 = 1220, using integer division. Multiplying first keeps the
				// fraction from rounding to zero.
				if (items.get(position).isIntrExp()) {
					int height_top = 2666*dm.heightPixels/1920;
					// The cast requires the chart's parent in the row layout to be a LinearLayout.
					LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) holder_heart.myView.getLayoutParams();
					llayoutParams.height = height_top;
					holder_heart.myView.setLayoutParams(llayoutParams);				
				}else{
					int height_top = 1831*dm.heightPixels/1920;
					LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) holder_heart.myView.getLayoutParams();
					llayoutParams.height = height_top;
					holder_heart.myView.setLayoutParams(llayoutParams);				
				}	
				
				// Final copy so the expand listener below resizes this exact chart view.
				final HrvChartViewQuarter heartChartV = holder_heart.myView;
				// Each callback opens a DialogExplanation whose title is fixed here and whose text
				// is read from local storage by key; the dialog closes on an outside touch or
				// through its close callback.
				holder_heart.myView.addExplanationListener(new HrvChartViewQuarter.ExplanationListener() {
					@Override
					public void showSlowExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context,"hrvhf");
							String name = "HF";
							final DialogExplanation dialog = new DialogExplanation(context,name,hintTitle);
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
					public void showOverExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context,"hrvlfhf");
							
							String name = "LF/HF";
							final DialogExplanation dialog = new DialogExplanation(context,name,hintTitle);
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
					public void showFastExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context,"hrvlf");

							String name = "LF";
							final DialogExplanation dialog = new DialogExplanation(context,name,hintTitle);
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
					public void showDownExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context,"daycurbenchmarkSDNN");
							String name = "SDNN";
							final DialogExplanation dialog = new DialogExplanation(context,name,hintTitle);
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
					public void showBaseExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context,"sleepbenchheartbeat");

							String name = "长期睡眠基准心率";
							final DialogExplanation dialog = new DialogExplanation(context,name,hintTitle);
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
					public void showAvgExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context,"averageheartbeat");
							String name = "当次睡眠基准心率";
							final DialogExplanation dialog = new DialogExplanation(context,name,hintTitle);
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
					public void showDayExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context,"daybenchmark");
							String name = "当日日间睡眠基准心率";
							final DialogExplanation dialog = new DialogExplanation(context,name,hintTitle);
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
					public void showDayLongExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context,"daylongterm");
							String name = "长期日间睡眠基准心率";
							final DialogExplanation dialog = new DialogExplanation(context,name,hintTitle);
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
					public void showCurNightExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context,"hrvHeartIndex");
							String name = "心脏总能量指数";
							final DialogExplanation dialog = new DialogExplanation(context,name,hintTitle);
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
							dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {

								@Override
								public void doClose() {
								
									dialog.cancel();
								}
							});
					}

					// Left empty, so this callback opens no dialog.
					@Override
					public void showCurDayExplanation() {
					}

					@Override
					public void showNightLongExplanation() {

						// Reads the same hint key as showAvgExplanation but shows it under a
						// different title.
						String hintTitle = LocalShareInfo.getHintInfo(context,"averageheartbeat");
							String name = "平均心率";
							final DialogExplanation dialog = new DialogExplanation(context,name,hintTitle);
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
			
				// The new state is saved on the item before resizing, so a later bind of this
				// position restores the same height through the branch above.
				holder_heart.myView.addExpandListener(new HrvChartView.ExpandListener() {

					@Override
					public void expandChanged(boolean isExp) {
						items.get(position).setIntrExp(isExp);
		
						if (isExp) {
							int height_top = 2666*dm.heightPixels/1920;
							LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) heartChartV.getLayoutParams();
							llayoutParams.height = height_top;
							heartChartV.setLayoutParams(llayoutParams);				
						}else{
							int height_top = 1831*dm.heightPixels/1920;
							LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) heartChartV.getLayoutParams();
							llayoutParams.height = height_top;
							heartChartV.setLayoutParams(llayoutParams);				
						}						
					}
				});
				
				// Relays the chart's scroll state to the fragment's listener, if one was set.
				holder_heart.myView.AddScrollListener(new OnScrollListener() {
					@Override
					public void onScroll(boolean isScroll) {
						if(scrollListener != null){
							scrollListener.onScroll(isScroll);
						}
					}
				});
				// Called last, after every model, alarm and height has been applied to the view.
				holder_heart.myView.loadChart2View();
				break;
			}
			return convertView;
		}

		private class ViewHolder_Heart {
			HrvChartViewQuarter myView;
			LinearLayout ll_top ;
			public ViewHolder_Heart(View view) {
				myView = (HrvChartViewQuarter) view.findViewById(R.id.hcv_view_hrvchart_quarter);
			}
		}

	}
	
	/**
	 * Requires dm to be filled already; onCreateView does that just before calling this.
	 */
	private void setFactHeight(){
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		factHeight = dm.heightPixels-util.getUsedHeight(getActivity());
	}
	
	/**
	 * Turns heartModel into the list contents: one chart item when a model exists, otherwise an
	 * error text with an empty list. A new adapter is set on each call.
	 */
	private void initListView() {		
		if (viewList == null) {
			viewList = new ArrayList<DoctorSingle4TViewItem>();
		} else {
			viewList.clear();
		}
		
		if(heartModel != null){			
			DoctorSingle4TViewItem sub = new DoctorSingle4TViewItem();
			// Style 0 matches STYLE_HEART, the only type the adapter binds.
			sub.setStyle(0);
			sub.setStartTick(heartModel.getStarttime());
			sub.setEndTick(heartModel.getEndtime());			
			sub.setmSingleRpt_HrvModelLF(heartModel.getmSingleRpt_HrvModelHF());
			sub.setmSingleRpt_HrvModelLFHF(heartModel.getmSingleRpt_HrvModelLFHF());
			sub.setmSingleRpt_HrvModelDs(heartModel.getmSingleRpt_HrvModelDs());
			sub.setmSingleRpt_HrvModelAvg(heartModel.getmSingleRpt_HrvModelAvg());
			sub.setmSingleRpt_HrvModelSDNN(heartModel.getmSingleRpt_HrvModelSDNN());
			sub.setmSingleRpt_HrvModelEndocrine(heartModel.getmSingleRpt_HrvModelEndocrine());
			
			sub.setmSingleRpt_HrvModelVlf(heartModel.getmSingleRpt_HrvModelVlf());
			sub.setDrs(heartModel.getDRsStr());
			
			sub.setHevModelPieModels_DC(heartModel.getHevModelPieModels_DC());	
			sub.setHevModelPieModels_SDNN(heartModel.getHevModelPieModels_SDNN());
			sub.setHevModelPieModels_LFHF(heartModel.getHevModelPieModels_LFHF());
			sub.setHevModelPieModels_TP(heartModel.getHevModelPieModels_TP());
			sub.setHeartIndex(heartModel.getHeartIndex());
			sub.setAvgBreathCount(heartModel.getAvgheart());
			sub.setLF(heartModel.getLF());
			sub.setHF(heartModel.getHF());
			sub.setLF_HF(heartModel.getLF_HF());
			sub.setDsValue(heartModel.getDcValue());
			sub.setHRVSDNN(heartModel.getSDNN());
			
			// Every new item starts collapsed, which selects the 1831/1920 height in getView.
			sub.setIntrExp(false);
			
			viewList.add(sub);
		}else{
			// When the host is the quarter report activity, quarters before 2017 Q2 get the launch
			// notice: year 2016 shows it, 2017 with quarter 1 shows it, and 2017 with quarter 2
			// falls through to the generic failure text.
			boolean isShowText = false;
			if(getActivity() instanceof DoctorQuarterRpt4TActivity){
				try{
					int quarter = ((DoctorQuarterRpt4TActivity)getActivity()).getCurQuarter();
					int year = ((DoctorQuarterRpt4TActivity)getActivity()).getCurYear();
					if(year < 2017 ){
						txt_hrv_error_title.setText("    HRV功能在2017年第二季度上线，之前季度没有HRV相关报告，敬请谅解！");
						txt_hrv_error_title.setVisibility(View.VISIBLE);
						isShowText = true;
					} else
					if(year == 2017 && quarter < 2 ){
						txt_hrv_error_title.setText("    HRV功能在2017年第二季度上线，之前季度没有HRV相关报告，敬请谅解！");
						txt_hrv_error_title.setVisibility(View.VISIBLE);
						isShowText = true;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(!isShowText){
				txt_hrv_error_title.setText("获取数据失败！");
				txt_hrv_error_title.setVisibility(View.VISIBLE);
			}
		}
		
		// A fresh adapter is built on each call and shares viewList with this fragment through
		// setItems.
		adapter = new MyListAdapter(getActivity());
		adapter.setItems(viewList);		
		lv_srpt_list.setAdapter(adapter);	
		
	}
	
	/**
	 * POSTs the id and type as a JSON body, with the stored session id in a header. The callback
	 * then routes to the cache on failure or to rendering on success, through notifyHandle.
	 */
	private void getRptDetail_http(String rptId, int type){
		// Copied to a final local so the anonymous callback can read it.
		final int curType = type;
		String sessionId = LocalShareInfo.getSessionId(getActivity());
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("id", rptId));
		paris.add(new BasicNameValuePair("type", String.valueOf(type)));
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			// If the body entity cannot be built, the exception is only logged and the request is
			// still sent without a body.
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getRptDetail_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		String url = "http://203.0.113.24/Services/HealthRep/GetHealthRep";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {	
			@Override
			public void onFailure(HttpException error, String msg) {
				LogPrinter.print("getRptDetail_http send :"+curType+" onFailure:"+ msg);
				// Any transport failure falls back to the cached copy of the report.
				notifyHandle(curType, true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getRptDetail_http return>>" + rspInfo.result);
				// An empty response body is handled like a failure and falls back to the cache.
				if(!ValueCheck.isNotEmpty(rspInfo.result)){
					LogPrinter.print("getRptDetail_http send :"+curType+"  onSuccess, but response data is empty.");
					notifyHandle(curType, true);
					return;
				}
				try{
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj;
					jsonObj = (JSONObject) jsonParser.nextValue();
					int code = jsonObj.getInt("code");
					// Only code 0 counts as success; heartModel comes from the parse, and if
					// parsing yields null, rendering shows the error text rather than falling back
					// to the cache.
					if(code == 0) {
						parseRpt(rspInfo.result, curType);
						notifyHandle(curType, false);
					}else{
						// Code 1 with error 1 logs the user out and returns without posting any
						// further message, so nothing is rendered; other error codes fall back to
						// the cache.
						if(code == 1){
							int error = jsonObj.getInt("error");
							LogPrinter.print("authFollowReq_http return error data.error="+error);
							if(error == 1){
								UserSettingActivity.loginOut(getActivity());
								return ;
							} 
						}
						LogPrinter.print("getRptDetail_http :"+curType+"  return error data.");
						notifyHandle(curType, true);
					}
				}catch(Exception e){
					LogPrinter.print("getRptDetail_http send :"+curType+"  onSuccess, return json is error.", e);
					notifyHandle(curType, true);
				}
			}
		});
	}
	
	private void parseRpt(String jsonStr, int type){
		// Parsed models are saved under rptId, so a later cache read with the same id can find
		// them.
		if(jsonStr == null) return;
		
		if(type == 1007){
			heartModel = SingleRpt_HrvModel_Parent.parseJson(jsonStr);
			if(heartModel != null){
				if(dbHeart == null){
					dbHeart = new DBSingleHrv(getActivity());
				}
				dbHeart.saveData(heartModel.getMaps(rptId));
			}
		}
	}
	
	/**
	 * 
	* @Title: notifyHandle 
	* @Description: http或本地请求报告结束后，通知Handler处理 
	* @param type 报告类型
	* @param isHttp true-服务器请求失败，改读本地缓存; false-数据已就绪，展示报告
	* @return void
	 */
	private void notifyHandle(int type, boolean isHttp){
		// True routes to the cache read and false to rendering; any type other than 1007 posts
		// nothing.
		if(isHttp){
			if(type == 1007){
				uiHandle.sendEmptyMessageDelayed(CMD_HEART_LOCAL, 10);
			}
		}else{
			if(type == 1007){
				uiHandle.sendEmptyMessageDelayed(CMD_HEART_FINISH, 10);
			}
		}
	}
	
	/**
	 * Replaces heartModel with the cache lookup result, even when that is null, and always moves
	 * on to rendering.
	 */
	private void getRptInfoFromLocal(int type, String rptId){
		if(type == 1007){
			if(dbHeart == null){
				dbHeart = new DBSingleHrv(getActivity());
			}
			heartModel = dbHeart.find(rptId);
		}
		notifyHandle(type, false);
	}
	
	/**
	 * Only type 1007 renders; other types do nothing.
	 */
	private void showRptView(int type){
		if(type == 1007){
			initListView();
		}
	}
}
