/*
 * Shows one heart-rate report as a single-row chart list inside a fragment, loading the report
 * either from the server or from a local database. Once the view exists, a handler drives the load
 * as a chain of delayed messages. A start step picks the source, a local step reads the stored
 * model, and a finish step builds the list. A good HTTP reply is parsed into heartModel and saved
 * to the database before the finish step; a failed or unusable reply falls back to the local step.
 * heartModel, rptId and the screen metrics in dm are shared by these steps and by the inner
 * adapter, which binds the model onto a HeartChartView and handles its dialog, resize and scroll
 * callbacks. setRptId and isReadFromBox only affect a load if they are called before the start
 * message is handled.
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.OnScrollListener;
import com.ralvaria.xinxiao.db.doctor.DBSingleHeart;
import com.ralvaria.xinxiao.dialog.DialogExplanation;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_HeartModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.HeartChartView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DoctorSingleFragmentHeart extends Fragment
{
	/**
	 * Filled in onCreateView; the adapter reads heightPixels from it to size the chart row.
	 */
	private DisplayMetrics dm             = null;        // 屏幕参数信息
	/**
	 * Computed by setFactHeight from dm, so it only holds a value once dm has been filled.
	 */
	private int            factHeight     = 0;           // ListView 的实际高度（充满屏幕）

	private ListView       lv_srpt_list   = null;        // 报告列表
	/**
	 * Rows handed to the adapter. initListView reuses and clears this same list and passes the
	 * reference itself to the adapter, so the fragment and the adapter share one instance.
	 */
	private List<DoctorSingle4TViewItem> viewList = null;        
	private MyListAdapter  adapter        = null;        // 适配器

	/**
	 * Set by parseRpt from a server reply or by getRptInfoFromLocal from the database; when it is
	 * null the list is built with no rows.
	 */
	private SingleRpt_HeartModel heartModel     = null;  // 当前展示的数据模型
	private DBSingleHeart        dbHeart        = null;  // 心率类报告数据库操作
	private String           rptId          = null;        // 当前显示的数据的id
	/**
	 * Read when the start message is handled: true skips the server and goes straight to the
	 * database step.
	 */
	private boolean          isReadBox      = false;       // 是否从 BOX 读取报告（是则从数据库加载数据，否则从HTTP加载数据）
	private OnScrollListener scrollListener = null;        // 滑动事件的监听者
	
	/**
	 * Message codes for the handler chain: start (choose the source), read from the local
	 * database, and build the list.
	 */
	private final int CMD_HEART_HTTP   = 1;
	private final int CMD_HEART_LOCAL  = 2;
	private final int CMD_HEART_FINISH = 3;

	/**
	 * 创建View的回调函数
	 * */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.doctor_single_fragment, null);

		// The screen size has to be read before setFactHeight, which uses dm.heightPixels.
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		setFactHeight();

		lv_srpt_list = (ListView) view.findViewById(R.id.lv_srpt_list);

		// The load starts on the handler 50 ms later rather than here, so rptId and isReadBox are
		// read at that point; handleMessage continues the chain.
		uiHandle.sendEmptyMessageDelayed(CMD_HEART_HTTP, 50);
		return view;
	}

	/**
	 * 设置当前要显示的报告id
	 * */
	public void setRptId(String id)
	{
		this.rptId = id;
		System.out.println("DoctorSingleFragmentHeart: rptId" + rptId);
	}

	/**
	 * 设置是否从 BOX 中读取报告
	 * */
	public void isReadFromBox(boolean status)
	{
		isReadBox = status;
	}

	/**
	 * 设置滑动事件处理
	 * */
	public void setOnScrollListener(OnScrollListener listener)
	{
		scrollListener = listener;
	}

	/**
	 * 计算 ListView 的实际高度（充满屏幕）
	 * */
	private void setFactHeight()
	{
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		// Example: on a screen 1920 px tall, with getUsedHeight reporting 210 px, factHeight
		// becomes 1710.
		factHeight = dm.heightPixels - util.getUsedHeight(getActivity());
	}

	/**
	 * 将解析的信息转换到 ListView 中显示
	 * */
	private void initListView()
	{
		// The list is cleared and reused rather than replaced, so repeated builds keep the
		// instance the adapter already holds.
		if (viewList == null) {
			viewList = new ArrayList<DoctorSingle4TViewItem>();
		} else {
			viewList.clear();
		}

		DoctorSingle4TViewItem sub = null;

		// ListView 中只展示一项心率相关的信息
		if (heartModel != null) {
			// 接受数据并组装
			sub = new DoctorSingle4TViewItem();
			// Style 0 matches STYLE_HEART in the adapter. getItemViewType returns this value, and
			// it has to stay below getViewTypeCount, which is 1.
			sub.setStyle(0);
			sub.setStartTick(heartModel.getStarttime());
			sub.setEndTick(heartModel.getEndtime());
			sub.setTitleYs(heartModel.getTitleYs());
			sub.setVauleUnitYs(heartModel.getVauleUnitYs());
			sub.setAvgHeartCoutn(heartModel.getAverage());
			sub.setBaseHeartCount(heartModel.getBenchmark());
			sub.setDayCurBenchmark(heartModel.getDaycurbenchmark());
			sub.setDayLongterm(heartModel.getDaylongterm());
			sub.setDayBenchmark(heartModel.getDaybenchmark());
			sub.setNightCurBenchmark(heartModel.getNightcurbenchmark());
			sub.setNightLongterm(heartModel.getNightlongterm());
			sub.setMinWarnV(heartModel.getMinWarnV());
			sub.setMinNormalV(heartModel.getMinNormalV());
			sub.setMaxNormalV(heartModel.getMaxNormalV());
			sub.setMaxWarnV(heartModel.getMaxWarnV());
			sub.setFastCount(heartModel.getFastCount());
			sub.setSlowCount(heartModel.getSlowCount());
			sub.setMaxPauseT(heartModel.getMaxPauseT());
			sub.setMinPauseT(heartModel.getMinPauseT());
			sub.setSdnn(heartModel.getSdnn());
			sub.setSdnni(heartModel.getSdnni());
			sub.setSdann(heartModel.getSdann());
			sub.setRmssd(heartModel.getRmssd());
			sub.setPnn50(heartModel.getPnn50());
			// Rows start collapsed, and the adapter reads this flag to choose the shorter chart
			// height.
			sub.setIntrExp(false);
			sub.setHeartList(heartModel.getDataList());
			sub.setComment(heartModel.getComment());
			sub.setRemark(heartModel.getRemark());
			viewList.add(sub);
		}

		// A new adapter is built on every call. setAdapter makes the ListView read the list
		// afresh, so setItems needs no change notification here.
		adapter = new MyListAdapter(getActivity());
		((MyListAdapter) adapter).setItems(viewList);
		lv_srpt_list.setAdapter(adapter);
	}

	/**************************************************** 以下是和HTTP交互相关的函数 ***************************************************************************/

	/**
	 * 向服务器请求获取报告的详细内容
	 * 
	 * @param rptId 报告id
	 * @param type 报告类型
	 * */
	private void getRptDetail_http(String rptId, final int type)
	{
		// The stored session id goes into a request header; the body is a JSON string built from
		// the id and type pairs.
		String sessionId = LocalShareInfo.getSessionId(getActivity());

		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("id", rptId));
		paris.add(new BasicNameValuePair("type", String.valueOf(type)));

		String postStr = SendJsonUtil.getJsonString(paris);
		final int curType = type;

		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			// If StringEntity throws, the exception is only logged, and the send below still runs
			// with no body set.
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getRptDetail_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1/Services/HealthRep/GetHealthRep", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg)
			{
				LogPrinter.print("getRptDetail_http send :" + curType + " onFailure:" + msg);
				// On a network failure, notifyHandle with true queues the database step, so a
				// stored copy is shown instead.
				notifyHandle(curType, true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo)
			{
				LogPrinter.print("getRptDetail_http return>>" + rspInfo.result);
				// When ValueCheck.isNotEmpty rejects the result, the reply is treated like a
				// failure and falls back to the database.
				if (!ValueCheck.isNotEmpty(rspInfo.result)) {
					LogPrinter.print("getRptDetail_http send :" + curType + "  onSuccess, but response data is empty.");
					notifyHandle(curType, true);
				} else {
					try {
						JSONTokener jsonParser = new JSONTokener(rspInfo.result);
						// If the top-level value is not a JSON object, this cast throws. A missing
						// code key makes getInt throw. The catch below turns both into the local
						// fallback.
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
						int code = jsonObj.getInt("code");

						if (code == 0) {
							// The raw string is passed on rather than jsonObj, so the model parses
							// the reply again. The finish step is queued only after parsing and
							// saving.
							parseRpt(rspInfo.result, curType);
							notifyHandle(curType, false);
						} else {
							if (code == 1) {
								int error = jsonObj.getInt("error");
								LogPrinter.print("authFollowReq_http return error data.error=" + error);
								// code 1 with error 1 logs the user out and returns without
								// queuing any message, so no list is built for this load. Every
								// other non-zero code falls back to the database.
								if (error == 1) {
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
			}
		});
	}

	/**
	 * 解析服务器返回的数据
	 * 
	 * @param jsonStr 服务器返回的字符串
	 * @param type 报告的类型
	 * */
	private void parseRpt(String jsonStr, int type)
	{
		// A null string leaves heartModel as it was.
		if (jsonStr == null) {
			return;
		}

		// 处理心率相关数据
		if (type == 1002) {
			// heartModel is replaced even when parseJson returns null. In that case nothing is
			// saved and the finish step builds an empty list.
			heartModel = SingleRpt_HeartModel.parseJson(jsonStr);
			// 将心率相关报告存入数据库
			if (heartModel != null) {
				if (dbHeart == null) {
					// The database helper is created on first use and then shared with
					// getRptInfoFromLocal.
					dbHeart = new DBSingleHeart(getActivity());
				}
				// The save happens before the finish step is queued. The local step later looks up
				// the same rptId through dbHeart.find.
				dbHeart.saveData(heartModel.getMaps(rptId));
			}
		}

	}

	/**************************************************** 以下是和数据库交互相关的函数 ***************************************************************************/

	/**
	 * 通知UI线程处理数据
	 * 
	 * @param type 报告类型
	 * @param isHttp 是否从服务器加载
	 * */
	private void notifyHandle(int type, boolean isHttp)
	{
		// true means the server path gave no usable data, so the database read is queued; false
		// queues the list build. For any type other than 1002, nothing is queued.
		if (isHttp) {
			if (type == 1002) {
				uiHandle.sendEmptyMessageDelayed(CMD_HEART_LOCAL, 10);
			}
		} else {
			if (type == 1002) {
				uiHandle.sendEmptyMessageDelayed(CMD_HEART_FINISH, 10);
			}
		}
	}

	/**
	 * 从数据库中读取数据
	 * 
	 * @param type 报告类型
	 * @param rptId 报告id
	 * */
	private void getRptInfoFromLocal(int type, String rptId)
	{
		if (type == 1002) {
			if (dbHeart == null) {
				dbHeart = new DBSingleHeart(getActivity());
			}

			// Whatever find returns replaces heartModel outright, and the finish step builds the
			// list from it.
			heartModel = dbHeart.find(rptId);
		}

		// Queues the finish step for type 1002 whether or not a stored model was found.
		notifyHandle(type, false);
	}

	// UI线程的 handle 处理
	private Handler uiHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case CMD_HEART_HTTP:
				// In box mode the report is read only from the database, and the server is never
				// contacted.
				if (isReadBox) {
					uiHandle.sendEmptyMessageDelayed(CMD_HEART_LOCAL, 20);
				} else {
					// With no report id there is nothing to fetch, so the list is built straight
					// away from whatever heartModel holds.
					if (rptId != null) {
						getRptDetail_http(rptId, 1002);
					} else {
						uiHandle.sendEmptyMessage(CMD_HEART_FINISH);
					}
				}
				break;
			case CMD_HEART_LOCAL:
				// Reads the stored report for the current rptId, then queues the finish step.
				getRptInfoFromLocal(1002, rptId);
				break;
			case CMD_HEART_FINISH:
				showRptView(1002);
				break;
			default:
				break;
			}

		};
	};

	/**
	 * 显示报告数据
	 * 
	 * @param type 报告类型
	 * */
	private void showRptView(int type)
	{
		// Only type 1002 builds the list; any other value does nothing.
		if (type == 1002) {
			initListView();

		}

	}
	
	// 适配器定义
	public class MyListAdapter extends BaseAdapter
	{
		/**
		 * setItems replaces this list with the fragment's list; the empty list from the
		 * constructor is only used until then.
		 */
		private List<DoctorSingle4TViewItem> items;
		private LayoutInflater mInflater;
		private Context                      context;

		/**
		 * ListView needs getItemViewType to return a value from 0 to this count minus one, so
		 * style 0 is the only valid style.
		 */
		static final int VIEW_TYPE_COUNT = 1;

		static final int STYLE_HEART        = 0;  // 心率异常
		
		public MyListAdapter(Context context)
		{
			this.context = context;
			this.items = new ArrayList<DoctorSingle4TViewItem>();
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * addItem and deleteItem notify the ListView themselves, unlike setItems.
		 */
		public void addItem(final DoctorSingle4TViewItem item)
		{
			this.items.add(item);
			this.notifyDataSetChanged();
		}

		public void deleteItem(int pos)
		{
			// pos has to lie between 0 and size minus one, or List.remove throws
			// IndexOutOfBoundsException.
			this.items.remove(pos);
			this.notifyDataSetChanged();
		}

		public void setItems(List<DoctorSingle4TViewItem> items)
		{
			this.items = items;
		}

		public int getCount()
		{
			return items.size();
		}

		public DoctorSingle4TViewItem getItem(int position)
		{
			return items.get(position);
		}

		public long getItemId(int position)
		{
			// Row ids are positions, so they shift when items are added or deleted.
			return position;
		}

		public int getViewTypeCount()
		{
			return VIEW_TYPE_COUNT;
		}

		public int getItemViewType(int position)
		{
			return items.get(position).getStyle();
		}

		/**
		 * Reuses convertView and the holder tagged on it when one is given, then rebinds every
		 * chart value from the item at this position, so a recycled view is refilled with this
		 * row's values.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final int type = getItemViewType(position);
			ViewHolder_Heart viewHolder_heart = null;
			final int pos = position;

			switch (type) {
			case STYLE_HEART:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_doctor_heartchart, null); // 心率异常视图
					viewHolder_heart = new ViewHolder_Heart(convertView);
					convertView.setTag(viewHolder_heart);
				} else {
					viewHolder_heart = (ViewHolder_Heart) convertView.getTag();
				}
				
				viewHolder_heart.myView.setTitleYs(items.get(position).getTitleYs());
				viewHolder_heart.myView.setVauleUnitYs(items.get(position).getVauleUnitYs());
				viewHolder_heart.myView.setDataList(items.get(position).getHeartList());
				viewHolder_heart.myView.setAvgHeartCoutn(items.get(position).getAvgHeartCoutn());
				viewHolder_heart.myView.setBaseHeartCount(items.get(position).getBaseHeartCount());
				viewHolder_heart.myView.setMinWarnV(items.get(position).getMinWarnV());
				viewHolder_heart.myView.setMinNormalV(items.get(position).getMinNormalV());
				viewHolder_heart.myView.setMaxNormalV(items.get(position).getMaxNormalV());
				viewHolder_heart.myView.setMaxWarnV(items.get(position).getMaxWarnV());
				viewHolder_heart.myView.setStartTick(items.get(position).getStartTick());
				viewHolder_heart.myView.setEndTick(items.get(position).getEndTick());
				viewHolder_heart.myView.setFastCount(items.get(position).getFastCount());
				viewHolder_heart.myView.setSlowCount(items.get(position).getSlowCount());
				viewHolder_heart.myView.setMinPauseT(items.get(position).getMinPauseT());
				viewHolder_heart.myView.setMaxPauseT(items.get(position).getMaxPauseT());
				viewHolder_heart.myView.setSdnn(items.get(position).getSdnn());
				viewHolder_heart.myView.setSdnni(items.get(position).getSdnni());
				viewHolder_heart.myView.setSdann(items.get(position).getSdann());
				viewHolder_heart.myView.setRmssd(items.get(position).getRmssd());
				viewHolder_heart.myView.setPnn50(items.get(position).getPnn50());
				viewHolder_heart.myView.setExp(items.get(position).isIntrExp());
				viewHolder_heart.myView.setRemark(items.get(position).getRemark());
				viewHolder_heart.myView.setDayBenchmark(items.get(position).getDayBenchmark());
				viewHolder_heart.myView.setDayCurBenchmark(items.get(position).getDayCurBenchmark());
				viewHolder_heart.myView.setDayLongterm(items.get(position).getDayLongterm());
				viewHolder_heart.myView.setNightCurBenchmark(items.get(position).getNightCurBenchmark());
				viewHolder_heart.myView.setNightLongterm(items.get(position).getNightLongterm());
				
				// The height follows the item's expanded flag, so rebinding after recycling
				// restores the size chosen in expandChanged. Multiplying before dividing keeps
				// integer precision. On a 1280 px tall screen, collapsed gives 1280*1831/1920 =
				// 1220 and expanded gives 1280*2666/1920 = 1777.
				if (!items.get(position).isIntrExp()) {   // 根据收缩、展开状态设置控件的高度
					int height_top = dm.heightPixels * 1831 / 1920;
					// The cast needs the chart's parent in listitem_doctor_heartchart to be a
					// LinearLayout; any other kind of params would throw ClassCastException.
					LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) viewHolder_heart.myView.getLayoutParams();
					llayoutParams.height = height_top;
					viewHolder_heart.myView.setLayoutParams(llayoutParams);
				} else {
					int height_top = dm.heightPixels * 2666 / 1920;
					LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) viewHolder_heart.myView.getLayoutParams();
					llayoutParams.height = height_top;
					viewHolder_heart.myView.setLayoutParams(llayoutParams);
				}
				// Final copy, so the expand listener below can resize this same view after getView
				// returns.
				final HeartChartView heartChartV = viewHolder_heart.myView;
				// Each callback opens a DialogExplanation with a fixed title and a hint text
				// looked up by key through LocalShareInfo.getHintInfo. Tapping outside the dialog,
				// or its close action, cancels it. The context is the one the adapter was built
				// with.
				viewHolder_heart.myView.addExplanationListener(new HeartChartView.ExplanationListener() {
					
					@Override
					public void showSlowExplanation()
					{
						String hintTitle = LocalShareInfo.getHintInfo(context, "heartbeatunload");

						String name = "心率过缓";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						// The close listener is attached after show, and all it does is cancel the
						// dialog.
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {

							@Override
							public void doClose()
							{
								dialog.cancel();
							}
						});
					}
					
					@Override
					public void showOverExplanation()
					{
						String hintTitle = LocalShareInfo.getHintInfo(context, "heartbeatfaster");

						String name = "超出个人阈值范围";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {

							@Override
							public void doClose()
							{
								dialog.cancel();
							}
						});
					}
					
					@Override
					public void showFastExplanation()
					{
						String hintTitle = LocalShareInfo.getHintInfo(context, "heartbeatoverload");

						String name = "心率过速";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {

							@Override
							public void doClose()
							{
								dialog.cancel();
							}
						});
						
					}
					
					@Override
					public void showDownExplanation()
					{
						String hintTitle = LocalShareInfo.getHintInfo(context, "heartbeatslower");
						
						String name = "低于个人阈值范围";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {

							@Override
							public void doClose()
							{
								dialog.cancel();
							}
						});
					}
					
					@Override
					public void showBaseExplanation()
					{
						String hintTitle = LocalShareInfo.getHintInfo(context, "sleepbenchheartbeat");
						
						String name = "长期睡眠基准心率";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {

							@Override
							public void doClose()
							{
								dialog.cancel();
							}
						});
						
					}
					
					@Override
					public void showAvgExplanation()
					{
						String hintTitle = LocalShareInfo.getHintInfo(context, "averageheartbeat");
						
						String name = "当次睡眠基准心率";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {

							@Override
							public void doClose()
							{
								dialog.cancel();
							}
						});
					}

					@Override
					public void showDayExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context, "daybenchmark");

						// This callback and the ones after it follow the same pattern; only the
						// hint key and the title change.
						String name = "当日日间睡眠基准心率";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {

							@Override
							public void doClose()
							{
								dialog.cancel();
							}
						});
					}

					@Override
					public void showDayLongExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context, "daylongterm");

						String name = "长期日间睡眠基准心率";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {

							@Override
							public void doClose()
							{
								dialog.cancel();
							}
						});
					}

					@Override
					public void showCurNightExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context, "nightcurbenchmark");

						String name = "当次夜间睡眠基准心率";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {

							@Override
							public void doClose()
							{
								dialog.cancel();
							}
						});
					}

					@Override
					public void showNightLongExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context, "nightlongterm");

						String name = "长期夜间睡眠基准心率";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {

							@Override
							public void doClose()
							{
								dialog.cancel();
							}
						});
					}

					@Override
					public void showCurDayExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context, "daycurbenchmark");

						String name = "当次日间睡眠基准心率";
						final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {

							@Override
							public void doClose()
							{
								dialog.cancel();
							}
						});
					}

				});
				
				/**
				 * 在收缩展开控件上添加展开事件的监听者，响应方式为设置控件的高度
				 * */
				viewHolder_heart.myView.addExpandListener(new HeartChartView.ExpandListener() {
					
					@Override
					public void expandChanged(boolean isExp)
					{
						// The new state is stored in the item, not only in the view, so a later
						// getView for this position applies the same height. pos is the position
						// captured when the listener was attached.
						items.get(pos).setIntrExp(isExp);
						
						if (!isExp) {
							int height_top = dm.heightPixels * 1831 / 1920;
							LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) heartChartV.getLayoutParams();
							llayoutParams.height = height_top;
							heartChartV.setLayoutParams(llayoutParams);
						} else {
							int height_top = dm.heightPixels * 2666 / 1920;
							LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) heartChartV.getLayoutParams();
							llayoutParams.height = height_top;
							heartChartV.setLayoutParams(llayoutParams);
						}
						
					}
				});
				
				/**
				 * 在分时心率控件上添加滑动事件的监听者，响应方式为监听主界面的滑动事件
				 * */
				viewHolder_heart.myView.AddScrollListener(new OnScrollListener() {
					
					@Override
					public void onScroll(boolean isScroll)
					{
						// The fragment's listener is read when a scroll happens, so one set later
						// through setOnScrollListener still gets events; with no listener set, the
						// event is dropped.
						if (scrollListener != null) {
							scrollListener.onScroll(isScroll);
						}
						
					}
				});
				
				break;
			}

			return convertView;
		}

		private class ViewHolder_Heart
		{
			LinearLayout  ll_top;
			HeartChartView        myView;

			public ViewHolder_Heart(View view)
			{
				// Only the chart view is looked up, and getView binds every value through it.
				myView = (HeartChartView) view.findViewById(R.id.hcv_view_heartchart);
			}
		}
	}
}
