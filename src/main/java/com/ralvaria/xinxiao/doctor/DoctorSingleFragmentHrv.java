/*
 * Loads one heart-rate-variability report and shows it as a single chart row in a list. A Handler
 * drives a small state machine: after the view is created it downloads the report by id over HTTP,
 * reads it from the local database, or goes straight to rendering, and each step posts the next
 * message. A successful download is parsed into heartModel and saved to DBSingleHrv; a failed one
 * falls back to the local copy. initListView copies heartModel into one DoctorSingle4TViewItem,
 * and the inner adapter binds it to an HrvChartView, coloring and grading values against alarm
 * thresholds read from LocalShareInfo. The report id and the read-from-box flag are read only when
 * the first Handler message runs.
 */
package com.ralvaria.xinxiao.doctor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.ralvaria.xinxiao.comm.AlarmInfo;
import com.ralvaria.xinxiao.comm.Alarms;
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

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Owns the whole load-then-render cycle; the host configures it through setRptId, isReadFromBox
 * and setOnScrollListener, which only store fields read later by the Handler and the adapter.
 */
public class DoctorSingleFragmentHrv extends Fragment {

	/**
	 * Filled in onCreateView and read again by the adapter to size the chart row, so getView
	 * relies on onCreateView having run first.
	 */
	private DisplayMetrics dm = null;// 屏幕
	/**
	 * Computed once in setFactHeight; nothing else in this class reads it.
	 */
	private int factHeight = 0;//真实可用高度

	private ListView lv_srpt_list = null;
	/**
	 * Reused across renders: initListView clears it rather than replacing it, and hands the same
	 * list to each new adapter.
	 */
	private List<DoctorSingle4TViewItem> viewList = null;
	private MyListAdapter adapter = null;
	private TextView txt_hrv_error_title = null;
	
	

	/**
	 * Set by parseRpt after a download or by getRptInfoFromLocal from the database; null at render
	 * time makes initListView show an error text instead of a row.
	 */
	private SingleRpt_HrvModel_Parent heartModel = null;// 基线数据
	
	/**
	 * Created lazily by whichever of parseRpt or getRptInfoFromLocal runs first.
	 */
	private DBSingleHrv dbHeart = null;

	private String rptId = null;// 报告id
	/**
	 * Read only when CMD_HEART_HTTP is handled, so it can still change after onCreateView until
	 * that delayed message fires.
	 */
	private boolean isReadBox = false;// true开盒->jsonString；false扫码/选中-->rptId

	/**
	 * Receives scroll events forwarded from the chart view; while null, those events are dropped.
	 */
	private OnScrollListener scrollListener = null;//同步其它切换控制

	//ui数据																
	private final int CMD_HEART_HTTP = 1;// 心跳下载报告
	private final int CMD_HEART_LOCAL = 1+1;// 心跳查找本地
	private final int CMD_HEART_FINISH = 2+1;// 心跳数据就绪

	/**
	 * Every state change goes through this Handler: network callbacks only post CMD_HEART_LOCAL or
	 * CMD_HEART_FINISH via notifyHandle, and rendering happens here. The no-argument Handler binds
	 * to the looper of the thread that constructs the fragment.
	 */
	private Handler uiHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_HEART_HTTP: {
				// Box mode skips the network entirely and loads the locally stored report.
				if (isReadBox) {
					uiHandle.sendEmptyMessageDelayed(CMD_HEART_LOCAL, 20);
				} else {
					// Without an id there is nothing to request; rendering proceeds with
					// heartModel still null, which ends in the failure text.
					if(rptId != null){
						getRptDetail_http(rptId, 1007);
					}else{
						uiHandle.sendEmptyMessage(CMD_HEART_FINISH);
					}
				}
			}
				break;
			// Reached both in box mode and after any download failure, so the database serves as
			// the fallback source.
			case CMD_HEART_LOCAL: {
				getRptInfoFromLocal(1007, rptId);
			}
				break;
			// Final state; it renders whether or not a model was found.
			case CMD_HEART_FINISH: {
				showRptView(1007);
			}
				break;
			}
		}
	};

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's XML layout params are not applied.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.doctor_single_fragment, null);
		// Screen metrics must be known before setFactHeight and before the adapter computes chart
		// heights.
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);//动态获取尺寸值
		this.setFactHeight();
		lv_srpt_list = (ListView) view.findViewById(R.id.lv_srpt_list);
		txt_hrv_error_title = (TextView) view.findViewById(R.id.txt_hrv_error_title);
		
		
		// Loading starts 50 ms later rather than inline; rptId and isReadBox are used with
		// whatever values they hold when the message is handled.
		uiHandle.sendEmptyMessageDelayed(CMD_HEART_HTTP, 50);
		return view;
	}

	

	/**
	 * 设置报告id
	 */
	public void setRptId(String id) {
		// Only stores the id; it is read when CMD_HEART_HTTP is handled and used as the database
		// key in parseRpt and getRptInfoFromLocal.
		this.rptId = id;
		System.out.println("DoctorSingleFragmentHeart: rptId" + this.rptId);
	}
	
	/**
	 * 开盒读取
	 */
	public void isReadFromBox(boolean status){
		// true routes loading to the local database with no HTTP request.
		this.isReadBox = status;
	}
	
	public void setOnScrollListener(OnScrollListener listener){
		this.scrollListener = listener;
	}
	

	/**
	 * 设置实际高：屏幕高度减去已占用高度。
	 */
	private void setFactHeight() {
		DisplayMetricsUtil util  = new DisplayMetricsUtil();
	
		// Subtracts the height reported as already used from the full display height; dm must
		// already hold the metrics.
		factHeight = dm.heightPixels - util.getUsedHeight(getActivity());
	}

	/**
	 * 初始化list，添加各条目
	 */
	private void initListView() {
		// Clearing rather than reallocating keeps one list instance and drops any row from an
		// earlier render.
		if (viewList == null) {
			viewList = new ArrayList<DoctorSingle4TViewItem>();
		} else {
			viewList.clear();
		}

		// Every field of the single row is copied from the model here, so the adapter never reads
		// heartModel directly.
		if (heartModel != null) {//判断是否有数据
			DoctorSingle4TViewItem sub = null;
			// Style 0 equals MyListAdapter.STYLE_HEART, the only style getView has a branch for.
			sub = new DoctorSingle4TViewItem();//ListView展示数据
			sub.setStyle(0);
			sub.setStartTick(heartModel.getStarttime());
			sub.setEndTick(heartModel.getEndtime());
			sub.setmSingleRpt_HrvModelLF(heartModel.getmSingleRpt_HrvModelHF());//注意，原始数据lf是放在hf中
			sub.setmSingleRpt_HrvModelLFHF(heartModel.getmSingleRpt_HrvModelLFHF());
			sub.setmSingleRpt_HrvModelDs(heartModel.getmSingleRpt_HrvModelDs());
			sub.setmSingleRpt_HrvModelAvg(heartModel.getmSingleRpt_HrvModelAvg());
			sub.setmSingleRpt_HrvModelSDNN(heartModel.getmSingleRpt_HrvModelSDNN());
			sub.setmSingleRpt_HrvModelEndocrine(heartModel.getmSingleRpt_HrvModelEndocrine());
			sub.setmSingleRpt_HrvModelVlf(heartModel.getmSingleRpt_HrvModelVlf());
			sub.setEndocrine(heartModel.getEndocrine());
			sub.setTemperature(heartModel.getTemperature());
			sub.setHeartIndex(heartModel.getHeartIndex());
			sub.setAvgBreathCount(heartModel.getAvgheart());
			sub.setLF(heartModel.getLF());
			sub.setHF(heartModel.getHF());
			sub.setLF_HF(heartModel.getLF_HF());
			sub.setDsValue(heartModel.getDcValue());
			sub.setHRVSDNN(heartModel.getSDNN());
			sub.setDrs(heartModel.getDRsStr());
			
			// A heart index and LF/HF ratio both exactly zero is treated as no usable recording:
			// the row is left out, the list stays empty and only the insufficient-sleep message
			// shows.
			if(sub.getHeartIndex() ==0 && sub.getLF_HF()==0){
				txt_hrv_error_title.setText("睡眠时长不足，无HRV报告");
				txt_hrv_error_title.setVisibility(View.VISIBLE);
			}else{
				// Rows start collapsed, so getView first sizes the chart with the smaller height
				// factor.
				sub.setIntrExp(false);
				viewList.add(sub);
			}
			
		} else {
			// Without a model the text depends on the host: a DoctorSingleRpt4TActivity whose
			// report time is before a fixed cut-off gets an upgrade notice; every other case gets
			// a generic load-failure message.
			boolean isShowText = false;
			if(this.getActivity() instanceof DoctorSingleRpt4TActivity){
				long curTime = ((DoctorSingleRpt4TActivity)this.getActivity()).getCurrentRepTime();
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
				try {
					Date date = format.parse("2017/05/31");
					// getCurrentRepTime is multiplied by 1000, so it is taken as seconds and
					// turned into the milliseconds Date expects; e.g. 1,500,000,000 becomes
					// 1,500,000,000,000.
					Date rptDate = new Date(curTime*1000);
					if(rptDate.before(date)){
						txt_hrv_error_title.setText("    心晓健康报告将在2017年6月1日后增加HRV检测功能，请尽快升级您的心晓设备和心晓APP，谢谢您的支持和配合！");
						txt_hrv_error_title.setVisibility(View.VISIBLE);
						isShowText = true;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Also covers a failed parse of the cut-off, since isShowText then stays false.
			if(!isShowText){
				txt_hrv_error_title.setText("获取数据失败！");
				txt_hrv_error_title.setVisibility(View.VISIBLE);
			}
		}

		// Checked only before building the adapter, which needs a Context; the error text has
		// already been set by this point.
		if (getActivity() == null) {
			return;
		}
		// A new adapter is made on each render over the shared viewList; an empty list yields an
		// empty ListView.
		adapter = new MyListAdapter(getActivity());//初始化数据适配器（ListView Item条目只有一种）
		adapter.setItems(viewList);
		lv_srpt_list.setAdapter(adapter);

	}
	
	/**
	 * http方式读取报告详情,并调用相关view展示
	 * 
	 * @param type 报告类型
	 * @param rptId 报告id
	 */
	private void getRptDetail_http(final String rptId, int type) {
		// The session id goes in a request header; the body is a JSON object built by SendJsonUtil
		// from the id and type pairs.
		final String sessionId = LocalShareInfo.getSessionId(getActivity());
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("id", rptId));
		paris.add(new BasicNameValuePair("type", String.valueOf(type)));
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		try {
			// If the body entity cannot be built, the error is only logged and the request is
			// still sent with whatever params were set.
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getRptDetail_http exception:", e);
		}

		// Final copy so the anonymous callback can use the type.
		final int curType = type;
		HttpUtils http = new HttpUtils();
		// The xUtils callbacks run after the response arrives; they only parse, store and post
		// messages, never touching views.
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/HealthRep/GetHealthRep", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogPrinter.print("getRptDetail_http send :" + curType + " onFailure:" + msg);
				// A network failure falls back to the database via CMD_HEART_LOCAL.
				notifyHandle(curType, true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getRptDetail_http return>>"+ rspInfo.result);
				// The response must carry "code"; 0 means success, and the same raw string is then
				// parsed again by parseRpt into the model.
				if (ValueCheck.isNotEmpty(rspInfo.result)) {
					try {
						JSONTokener jsonParser = new JSONTokener(rspInfo.result);
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
						int code = jsonObj.getInt("code");
						if (code == 0) {
							parseRpt(rspInfo.result, curType);
							notifyHandle(curType, false);
						} else {
							// code 1 with error 1 is treated as an expired session: the user is
							// logged out and no message is posted, so this path never reaches
							// CMD_HEART_FINISH.
							if(code == 1){
								int error = jsonObj.getInt("error");
								LogPrinter.print("authFollowReq_http return error data.error="+ error);
								// session失效
								if (error == 1) {
									UserSettingActivity.loginOut(getActivity());// 下载失败退出
									return;
								}
							}
							
							LogPrinter.print("getRptDetail_http :" + curType + "  return error data.");
							// Any other nonzero code, or code 1 with another error, falls back to
							// the local copy.
							notifyHandle(curType, true);
						}
					} catch (Exception e) {
						// Catches JSON errors and also anything thrown by parseRpt or the database
						// save, all of which fall back to the local copy.
						LogPrinter.print("getRptDetail_http send :" + curType + "  onSuccess, return json is error.",e);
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
	 * 解析报告并保存到本地数据库
	 */
	private void parseRpt(String jsonStr, int type) {
		// Only type 1007, the value the Handler passes, is handled; other types leave heartModel
		// untouched.
		if (jsonStr == null)
			return;

		if (type == 1007) {
			heartModel = SingleRpt_HrvModel_Parent.parseJson(jsonStr);

			// When parseJson yields null nothing is saved, and rendering later shows the failure
			// text.
			if (heartModel != null) {
				if (dbHeart == null) {
					dbHeart = new DBSingleHrv(getActivity());
				}
				// Stored under the current rptId, the same key getRptInfoFromLocal later looks up.
				dbHeart.saveData(heartModel.getMaps(rptId));
			}
		}
		
	}

	/**
	 * 通知ui进行界面展示
	 * 
	 * @param type 报告类型
	 * @param isHttp 是否通过http方式获取数据
	 */
	private void notifyHandle(int type, boolean isHttp) {
		// isHttp true means the HTTP attempt failed, so the next step is the local lookup; false
		// means data is ready to render. Both are posted 10 ms later on uiHandle, and types other
		// than 1007 post nothing.
		if (isHttp) {
			if (type == 1007) {
				uiHandle.sendEmptyMessageDelayed(CMD_HEART_LOCAL, 10);
			} 
		} else {
			if (type == 1007) {
				uiHandle.sendEmptyMessageDelayed(CMD_HEART_FINISH, 10);
			}
		}
	}
	
	
	/**
	 * 根据报告id进行本地查找
	 * 
	 * @param type 报告类型
	 * @param idStr 报告id
	 */
	private void getRptInfoFromLocal(int type, String idStr) {
		if (type == 1007) {
			if (dbHeart == null) {
				dbHeart = new DBSingleHrv(getActivity());
			}
			// If find returns null, rendering still follows and shows the failure text.
			heartModel = dbHeart.find(idStr);
		}
		// Posts CMD_HEART_FINISH even when the type is not 1007.
		notifyHandle(type, false);
	}
	
	/**
	 * Only type 1007 renders anything.
	 */
	private void showRptView(int type) {
		if (type == 1007) {
			this.initListView();
		} 
	}

	
	
	/**
	 * ARGB text colors: white for a value inside a normal band, yellow and red for the warning
	 * levels.
	 */
	protected int whiteColor = 0xFFFFFFFF;
	protected int redColor = 0xFFF26B7F;
	protected int yellowColor = 0xFFF6FF65;
	
	/**
	 * Chooses a text color from half-open [min, max) bands. A null Alarms gives white; a value
	 * inside any green band gives white; with checkAll, a value at or above a green band's max
	 * also gives white; otherwise isLF forces yellow; otherwise a value inside a yellow band gives
	 * yellow and anything left gives red. With green [0,5) and yellow [5,8): 3 is white, 6 yellow,
	 * 9 red, and 9 with checkAll is white.
	 */
	private int getItemColor(float showValue, Alarms mAlarms, boolean checkAll, boolean isLF){
		int color;

		if (mAlarms == null) {
			color = whiteColor;
			return color;
		}

		if (mAlarms.gree != null) {
		
			for (AlarmInfo info : mAlarms.gree) {
				if (showValue >= info.min && showValue < info.max) {
					color = whiteColor;
					return color;
				}
				if (checkAll && showValue >= info.max) {
					color = whiteColor;
					return color;
				}
			}
		}

		
		
		// With isLF set the yellow bands are never consulted, so the result is only white or
		// yellow, never red.
		if(isLF){
			color = yellowColor;
			return color;
		}else{
			
			if (mAlarms.yellow != null) {
				for (AlarmInfo info : mAlarms.yellow) {
					if (showValue >= info.min && showValue < info.max) {
						Log.d("TAG", "getItemColor:showValue=" + showValue + ",min="
								+ info.min + ",max=" + info.max);
						color = yellowColor;
						return color;
					}
				}

			}

			// Reached when no band matched, including when the yellow list is null.
			color = redColor;
			
			return color;
		}
		
	}
	
	/**
	 * Maps a value to a risk label by checking green, then yellow, then red bands, each as [min,
	 * max). A null Alarms gives an empty string; a value outside every band falls back to the
	 * low-risk label. With green [0,5), yellow [5,8), red [8,10): 4 is low, 6 medium, 9 high, 12
	 * low.
	 */
	private String getItemGrade(float showValue, Alarms mAlarms){
		String grade = "";
		
		if (mAlarms == null) {
			grade = "";
			return grade;
		}

		if (mAlarms.gree != null) {
		
			for (AlarmInfo info : mAlarms.gree) {
				if (showValue >= info.min && showValue < info.max) {
					grade = "低风险";
					return grade;
				}
			}
		}

		
		if (mAlarms.yellow != null) {
			for (AlarmInfo info : mAlarms.yellow) {
				if (showValue >= info.min && showValue < info.max) {
					grade = "中风险";
					return grade;
				}
			}
		}
		
		if (mAlarms.red != null) {
			for (AlarmInfo info : mAlarms.red) {
				if (showValue >= info.min && showValue < info.max) {
					grade = "高风险";
					return grade;
				}
			}
		}
		
		grade = "低风险";
		return grade;
	}

	
	

	
	

	/**
	 * Adapter over the single-style list; getView fills an HrvChartView row and its value labels
	 * from one DoctorSingle4TViewItem and wires the help icons to explanation dialogs.
	 */
	public class MyListAdapter extends BaseAdapter {

		/**
		 * Every item must carry style 0: getViewTypeCount reports one type and getItemViewType
		 * returns the item's own style.
		 */
		static final int STYLE_HEART = 0;
		static final int VIEW_TYPE_COUNT = 1;

		private List<DoctorSingle4TViewItem> items;
		private Context context;
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			this.context = context;
			this.items = new ArrayList<DoctorSingle4TViewItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(DoctorSingle4TViewItem item) {
			this.items.add(item);
			notifyDataSetChanged();
		}

		public void deleteItem(int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}

		/**
		 * Replaces the backing list by reference without notifyDataSetChanged; initListView calls
		 * it before setAdapter, so the ListView reads the list when the adapter is attached.
		 */
		public void setItems(List<DoctorSingle4TViewItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public DoctorSingle4TViewItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// ---listview 多样式---
		@Override
		public int getViewTypeCount() {// 获取布局样式种类
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {// 获取条目对应布局样式
			DoctorSingle4TViewItem item = items.get(position);
			return item.getStyle();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The item's style picks the layout; only STYLE_HEART has a branch.
			final int type = getItemViewType(position);
			final int pos = position;
			switch (type) {
			case STYLE_HEART: {
				ViewHolder_Heart holder = null;
				// Holder reuse: a recycled row already carries its ViewHolder_Heart in the tag, so
				// view lookups happen once per inflated row.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_doctor_hrvchart, null);
					holder = new ViewHolder_Heart(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder_Heart) convertView.getTag();
				}
				
				// 赋值
				holder.myView.setmSingleRpt_HrvModel(items.get(position).getmSingleRpt_HrvModelLF());//注意顺序
				holder.myView.setmSingleRpt_HrvModelLFHF(items.get(position).getmSingleRpt_HrvModelLFHF());
				holder.myView.setmSingleRpt_HrvModelDS(items.get(position).getmSingleRpt_HrvModelDs());
				holder.myView.setmSingleRpt_HrvModelAvg(items.get(position).getmSingleRpt_HrvModelAvg());
				holder.myView.setmSingleRpt_HrvModelSDNN(items.get(position).getmSingleRpt_HrvModelSDNN());
				holder.myView.setmSingleRpt_HrvModelEndocrine(items.get(position).getmSingleRpt_HrvModelEndocrine());
				holder.myView.setmSingleRpt_HrvModelVlf(items.get(position).getmSingleRpt_HrvModelVlf());
				holder.myView.setStartTick(items.get(position).getStartTick());
				holder.myView.setEndTick(items.get(position).getEndTick());
				holder.myView.setLF_HF(items.get(position).getLF_HF());
				holder.myView.setHF(items.get(position).getHF());
				holder.myView.setLF(items.get(position).getLF());
				holder.myView.setHeartIndex(items.get(position).getHeartIndex());
				holder.myView.setAvgheart(items.get(position).getAvgBreathCount());
				holder.myView.setDsValue(items.get(position).getDsValue());
				holder.myView.setDsSDNN(items.get(position).getHRVSDNN());
				holder.myView.setDrs(items.get(position).getDrs());
				
				//报警信息
				
					String tpStr = LocalShareInfo.getHintInfo(context, "hrvTPAlarmkey");
					String lfhf = LocalShareInfo.getHintInfo(context, "hrvlfhfAlarmkey");
					String dsStr = LocalShareInfo.getHintInfo(context, "hrvlfdcAlarmkey");
					String sdnnStr = LocalShareInfo.getHintInfo(context, "hrvlfSDNNAlarmkey");
					
					String lfStr = LocalShareInfo.getHintInfo(context, "hrv_lf_alarmkey");
					String hfStr = LocalShareInfo.getHintInfo(context, "hrv_hf_alarmkey");
					
					// The six threshold strings come from LocalShareInfo under fixed keys and go
					// to the chart view; the Alarms objects used for coloring below are read back
					// from that view, so these setters must run before the getItemColor calls.
					holder.myView.setAlarmsTP(tpStr);
					holder.myView.setAlarmsLFHF(lfhf);
					holder.myView.setAlarmsDC(dsStr);
					holder.myView.setAlarmsSDNN(sdnnStr);
					holder.myView.setAlarmsLF(lfStr);
					holder.myView.setAlarmsHF(hfStr);
					// LF/HF uses plain coloring (no checkAll, not LF mode), so it can be white,
					// yellow or red.
					int lfHfColor = getItemColor(items.get(position).getLF_HF(), holder.myView.getAlarmsLFHF(), false,false);
					holder.lfhfValue.setTextColor(lfHfColor);
					holder.lfhfValue.setText(items.get(position).getLF_HF()+"");
					
					// HF and LF use LF mode, so they show only white or yellow.
					int hfColor = getItemColor(items.get(position).getHF(), holder.myView.getAlarmsHF(), false,true);
					holder.hfValue.setTextColor(hfColor);
					holder.hfValue.setText(items.get(position).getHF()+"");
					
					int lfColor = getItemColor(items.get(position).getLF(), holder.myView.getAlarmsLF(), false,true);
					holder.lfValue.setTextColor(lfColor);
					holder.lfValue.setText(items.get(position).getLF()+"");
						
					// DC is clamped to 0..10 and rounded half-up to one decimal before grading and
					// coloring, so label, color and text agree; e.g. 12.34 becomes 10.0 and 3.46
					// becomes 3.5.
					float dcValue = items.get(position).getDsValue();
					if(dcValue > 10){
						dcValue = 10;
					}
					if(dcValue < 0){
						dcValue = 0;
					}
					// BigDecimal takes the float's exact binary value, so rounding acts on that
					// value rather than on its shortest decimal form.
					BigDecimal b = new BigDecimal(dcValue);
					dcValue = b.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
					// Grade and color share one Alarms object; with checkAll set, a value above
					// the top of a green band still colors white.
					String dcGrade = getItemGrade(dcValue, holder.myView.getAlarmsDc());
					int dcColor = getItemColor(dcValue, holder.myView.getAlarmsDc(), true,false);
					holder.dcValue.setTextColor(dcColor);
					holder.dcValue.setText(dcGrade+"("+dcValue+")");
					
					// SDNN follows the same pattern with a 0..180 range; e.g. 200 becomes 180.0
					// and -5 becomes 0.0.
					float sdnnValue = items.get(position).getHRVSDNN()+0;
					if(sdnnValue > 180){
						sdnnValue = 180;
					}
					if(sdnnValue < 0){
						sdnnValue = 0;
					}
					BigDecimal bsdnn = new BigDecimal(sdnnValue);
					sdnnValue = bsdnn.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
					String sdnnGrade = getItemGrade(sdnnValue, holder.myView.getAlarmsSdnn());
					int sdnnColor = getItemColor(sdnnValue, holder.myView.getAlarmsSdnn(), true,false);
					holder.sdnnValue.setTextColor(sdnnColor);
					holder.sdnnValue.setText(sdnnGrade+"("+sdnnValue+")");
					
					
					// Endocrine and temperature are shown truncated by the int cast, e.g. 7.9
					// shows as 7.
					holder.nfmValue.setText((int) items.get(position).getEndocrine()+"");
					
					holder.twxgValue.setText((int) items.get(position).getTemperature()+"");
					
					// The endocrine/temperature block is removed only when both values are zero
					// and both of their chart models are null; GONE frees its space.
					if(items.get(position).getEndocrine() == 0 && items.get(position).getTemperature() == 0 
							&& items.get(position).getmSingleRpt_HrvModelEndocrine() == null
							&& items.get(position).getmSingleRpt_HrvModelVlf() == null){
						holder.nfmTwLayout.setVisibility(View.GONE);
					}else{
						holder.nfmTwLayout.setVisibility(View.VISIBLE);
					}
					
					// The temperature half uses INVISIBLE, so it keeps its space and the block's
					// layout does not shift.
					if( items.get(position).getTemperature() == 0 && items.get(position).getmSingleRpt_HrvModelVlf() == null){
						holder.twxgLayout.setVisibility(View.INVISIBLE);
					}else{
						holder.twxgLayout.setVisibility(View.VISIBLE);
					}
				
				// 在listview上动态设置myView高度
					if(items.get(position).isIntrExp() == false){
						// Chart height is a fixed fraction of the screen height with truncating
						// integer division: on a 1280 px screen collapsed is 1280*1831/1920 = 1220
						// and expanded 1280*2666/1920 = 1777. The cast requires the chart's parent
						// in the row layout to be a LinearLayout.
						int height_top = dm.heightPixels * 1831 / 1920;
						LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) holder.myView.getLayoutParams();
						llayoutParams.height = height_top;//设置view高度
						holder.myView.setLayoutParams(llayoutParams);
						
					}else{
						int height_top = dm.heightPixels * 2666 / 1920;
						LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) holder.myView.getLayoutParams();
						llayoutParams.height = height_top;
						holder.myView.setLayoutParams(llayoutParams);
					}
				
				
				// Final copy so the expand callback can resize this row's chart.
				final HrvChartView heartChartV = holder.myView;
				// Built anew on every bind; each method opens a DialogExplanation with a fixed
				// title and a help text read from LocalShareInfo under its own key, cancelled by
				// an outside touch or the dialog's close callback. showCurDayExplanation does
				// nothing.
				final HrvChartView.ExplanationListener explanationListener = new HrvChartView.ExplanationListener() {
					
					@Override
					public void showSlowExplanation() {
						final String hintTitle = LocalShareInfo.getHintInfo(context, "hrvhf");
						String name = "胃肠功能指数";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
						final String hintTitle = LocalShareInfo.getHintInfo(context, "hrvlfhf");
						String name = "神经系统指数";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
						final String hintTitle = LocalShareInfo.getHintInfo(context, "hrvlf");
						String name = "神经兴奋指数";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
						final String hintTitle = LocalShareInfo.getHintInfo(context, "daycurbenchmarkSDNN");
						String name = "心脑血管事件指数";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
					public void showCurDayExplanation() {
						
					}
					
					@Override
					public void showBaseExplanation() {
						final String hintTitle = LocalShareInfo.getHintInfo(context, "sleepbenchheartbeat");
						String name = "长期睡眠基准心率";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
						final String hintTitle = LocalShareInfo.getHintInfo(context, "averageheartbeat");
						String name = "当次睡眠基准心率";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
						final String hintTitle = LocalShareInfo.getHintInfo(context, "hrvdcinfoKey");
						String name = "心率减速力指标";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
						final String hintTitle = LocalShareInfo.getHintInfo(context, "hrvDrsinfoKey");
						String name = "连续心率减速力指标";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
						final String hintTitle = LocalShareInfo.getHintInfo(context, "hrvHeartIndex");
						String name = "心脏总能量指数";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
					public void showNightLongExplanation() {
						final String hintTitle = LocalShareInfo.getHintInfo(context, "averageheartbeat");
						String name = "平均心率";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {
							
							@Override
							public void doClose() {
								dialog.cancel();
							}
						});
					}
				};
				
				// Icon mapping: lf opens the fast explanation, hf the slow one, lf/hf the over
				// one, sdnn the down one and dc the day one.
				holder.lfImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						explanationListener.showFastExplanation();
					}
				});
				
				
				holder.hfImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						explanationListener.showSlowExplanation();
					}
				});
				
				holder.lfhfImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						explanationListener.showOverExplanation();
					}
				});
				
				holder.sdnnImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						explanationListener.showDownExplanation();
					}
				});
				
				holder.dcImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						explanationListener.showDayExplanation();
					}
				});
				
				// The endocrine and temperature icons open their dialogs directly rather than
				// through the listener.
				holder.nfmImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final String hintTitle = LocalShareInfo.getHintInfo(context, "hrvendocrine");
						String name = "内分泌指数";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
				
				holder.twxgImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final String hintTitle = LocalShareInfo.getHintInfo(context, "hrvtemperature");
						String name = "体温及血管舒缩指数";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
				
					// Lets the chart view open the same dialogs itself through this listener.
					holder.myView.addExplanationListener(explanationListener);
					
					// The expand state is written back to the item at this position so a later
					// rebind picks the matching height; the resize uses the same factors as the
					// bind code above.
					holder.myView.addExpandListener(new HrvChartView.ExpandListener() {
						
						@Override
						public void expandChanged(boolean isExp) {
							items.get(pos).setIntrExp(isExp);
							if(!isExp){
								int height_top = dm.heightPixels * 1831 / 1920;
								LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) heartChartV.getLayoutParams();
								llayoutParams.height = height_top;//设置view高度
								heartChartV.setLayoutParams(llayoutParams);
							}else{
								int height_top = dm.heightPixels * 2666 / 1920;
								LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) heartChartV.getLayoutParams();
								llayoutParams.height = height_top;
								heartChartV.setLayoutParams(llayoutParams);
							}
							
						}
					});
				
				// Chart scroll events go to the fragment's listener, looked up at event time, so a
				// listener set later still receives them.
				holder.myView.AddScrollListener(new OnScrollListener() {
					
					@Override
					public void onScroll(boolean isScroll) {
						if(scrollListener != null){
							scrollListener.onScroll(isScroll);
						}
					}
				});
				break;
			}
			}
			return convertView;
		}

		/**
		 * Holds the row's child views, looked up once when the row is inflated.
		 */
		private class ViewHolder_Heart {
	
			HrvChartView myView;
			TextView lfValue,hfValue,sdnnValue,dcValue;
			TextView lfhfValue;
			View lfImg,hfImg,lfhfImg,sdnnImg,dcImg;
			TextView nfmValue,twxgValue;
			View nfmImg,twxgImg;
			LinearLayout ll_top;
			View nfmTwLayout,twxgLayout;
			
			
			public ViewHolder_Heart(View view) {
		
				myView = (HrvChartView) view.findViewById(R.id.hcv_view_hrvchart);
				//数值
				lfValue = (TextView)view.findViewById(R.id.text_lf);
				hfValue = (TextView)view.findViewById(R.id.text_hf);
				lfhfValue = (TextView)view.findViewById(R.id.text_lf_hf);
				sdnnValue = (TextView)view.findViewById(R.id.text_sdnn);
				dcValue = (TextView)view.findViewById(R.id.text_dc);
				nfmValue = (TextView)view.findViewById(R.id.text_nfm);
				twxgValue = (TextView)view.findViewById(R.id.text_twxg);
				
				//帮助
				lfImg = view.findViewById(R.id.img_lf);
				hfImg = view.findViewById(R.id.img_hf);
				lfhfImg = view.findViewById(R.id.img_lf_hf);
				sdnnImg = view.findViewById(R.id.img_sdnn);
				dcImg = view.findViewById(R.id.img_dc);
				nfmImg = view.findViewById(R.id.img_nfm);
				twxgImg = view.findViewById(R.id.img_twxg);
				
				nfmTwLayout = view.findViewById(R.id.nfm_twxg_layout);
				twxgLayout = view.findViewById(R.id.twxg_layout);
				
				// Starts hidden; getView sets the real visibility on every bind.
				twxgLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

}
