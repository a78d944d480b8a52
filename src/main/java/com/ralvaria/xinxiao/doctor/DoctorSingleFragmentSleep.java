/*
 * Loads one sleep report for a report id and shows it as a single chart row in a list. After the
 * view is created, a delayed message on uiHandle starts a chain of handler messages. The report is
 * either read straight from the local sleep table, or requested by HTTP POST and, on success,
 * parsed and saved to that table before display. A failed or rejected request falls back to the
 * local table. While the fragment stays attached, every path that does not log the user out ends
 * in showRptView, which rebuilds the list from sleepModel. The inner adapter binds the model's
 * values to a SleepChartView and opens explanation dialogs when the chart asks for them.
 */
package com.ralvaria.xinxiao.doctor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.ralvaria.xinxiao.db.doctor.DBSingleSleep;
import com.ralvaria.xinxiao.dialog.DialogExplanation;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_SleepModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.SleepChartView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DoctorSingleFragmentSleep extends Fragment{

	/**
	 * Filled in onCreateView. ViewHolder_Top reads heightPixels from it, so no row can be built
	 * before onCreateView has run.
	 */
	private DisplayMetrics dm;// 获取屏幕尺寸变量
	/**
	 * Screen height minus what DisplayMetricsUtil reports as used, set by setFactHeight.
	 */
	private int factHeight;//除去标题后显示区域的高度
	
	private ListView lv_srpt_list;
	private MyListAdapter adapter;
	/**
	 * Handed to the adapter through setItems, so clearing it here also empties what the adapter
	 * shows.
	 */
	private List<DoctorSingle4TViewItem> viewList;

	
	/**
	 * The last report loaded, from the server reply or the local table. Null means there is
	 * nothing to show, and the list ends up with no rows.
	 */
	private SingleRpt_SleepModel sleepModel;
	/**
	 * Created on first use by parseRpt or getRptInfoFromLocal, then reused.
	 */
	private DBSingleSleep dbSleep;
	private String rptId;
	/**
	 * When true, the HTTP request is skipped and the report is read only from the local table.
	 */
	private boolean isReadBox;
	
	public DoctorSingleFragmentSleep() {
		dm = null;
		factHeight = 0;
		lv_srpt_list = null;
		adapter = null;
		viewList = null;
		
		sleepModel = null;
		dbSleep = null;
		rptId = null;
		isReadBox = false;
	}
	
	/**
	 * Message codes for uiHandle. Each loading step posts the next code instead of calling the
	 * next step directly.
	 */
	private final int CMD_SLEEP_HTTP = 1;
	private final int CMD_SLEEP_LOCAL = 2;
	private final int CMD_SLEEP_FINISH = 3;
	
	/**
	 * Bound to the Looper of the thread that constructs the fragment. It drives the load in the
	 * order HTTP, local, finish.
	 */
	private Handler uiHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Delayed messages can arrive after the fragment has been detached. They are dropped
			// then, so no step runs against a null Activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case CMD_SLEEP_HTTP:
				// rptId and isReadBox are read here, not at view creation, so setRptId and
				// isReadFromBox must be called before this message runs, about 50 ms after
				// onCreateView.
				if (isReadBox) {
					uiHandle.sendEmptyMessageDelayed(CMD_SLEEP_LOCAL, 20);
				} else {
					if (rptId != null) {
						getRptDetail_http(rptId, 1005);
					} else {
						// Without an id there is nothing to request, so the list is built from
						// whatever sleepModel holds. That is usually null, which gives an empty
						// list.
						uiHandle.sendEmptyMessage(CMD_SLEEP_FINISH);
					}
				}
				break;

			case CMD_SLEEP_LOCAL:
				// Reached directly for box reads, or after a failed HTTP request.
				getRptInfoFromLocal(1005, rptId);
				break;

			case CMD_SLEEP_FINISH:
				showRptView(1005);
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root layout parameters are not resolved against
		// container.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.doctor_single_fragment, null);
		
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Needs dm filled by the line above.
		setFactHeight();
		
		lv_srpt_list = (ListView) view.findViewById(R.id.lv_srpt_list);

		// Posting with a delay lets onCreateView return before any loading starts.
		uiHandle.sendEmptyMessageDelayed(CMD_SLEEP_HTTP, 50);
		
		return view;
	}

	public void setRptId(String id) {
		rptId = id;
	}
	
	public void isReadFromBox(boolean status) {
		isReadBox = status;
	}
	
	private void setFactHeight() {
		DisplayMetricsUtil pix = new DisplayMetricsUtil();
		// Example: a 1920-pixel screen with 200 pixels reported as used gives factHeight 1720.
		int height = dm.heightPixels - pix.getUsedHeight(getActivity());
		factHeight = height;
	}

	// 初始化list
	private void initListView() {
		// The list object is kept across reloads. At most one row is added, and only when
		// sleepModel is non-null.
		if (viewList == null) {
			viewList = new ArrayList<DoctorSingle4TViewItem>();
		} else {
			viewList.clear();
		}

		if (sleepModel != null) {
			DoctorSingle4TViewItem sub = new DoctorSingle4TViewItem();
			// Style 0 equals STYLE_TOP. getItemViewType returns this value and VIEW_TYPE_COUNT is
			// 1, so the style must stay 0.
			sub.setStyle(0);
			sub.setSleepList(sleepModel.getDataList());
			sub.setSleepDeep(sleepModel.getDeep());
			sub.setSleepShallow(sleepModel.getShallow());
			sub.setSleepTime(sleepModel.getSleeptime());
			sub.setSleepMove(sleepModel.getMove());
			sub.setSleepCount(sleepModel.getSleepcount());
			sub.setStartTick(sleepModel.getStarttime());
			sub.setEndTick(sleepModel.getEndtime());
			sub.setSleepInTime(sleepModel.getInSleepTime());
			sub.setSleepOutTime(sleepModel.getOutbedTime());
			sub.setRem(sleepModel.getRem());
			sub.setRemRatio(sleepModel.getRemRatio());
			sub.setDeepRatio(sleepModel.getDeepRatio());
			sub.setShallowRatio(sleepModel.getShallowRatio());
			sub.setTotalTime(sleepModel.getTotalTime());

			System.out.println("db insleep outbed:" + sub.getSleepInTime() +" "+sub.getSleepOutTime());
			viewList.add(sub);
		}

		// A new adapter is built on every call, so no notifyDataSetChanged is needed after
		// setItems.
		adapter = new MyListAdapter(getActivity());
		adapter.setItems(viewList);
		lv_srpt_list.setAdapter(adapter);
	}
	
	/**
     * 通过网络请求报告数据
     * 
     */
	private void getRptDetail_http(String rptId, final int curType) {
		// Sends a sessionId header and a JSON body built from the id and the type code. The
		// callback turns the reply into handler messages through notifyHandle.
		String sessionId = LocalShareInfo.getSessionId(getActivity());
        List<NameValuePair> paris = new ArrayList<NameValuePair>();
        paris.add(new BasicNameValuePair("id", rptId));
        paris.add(new BasicNameValuePair("type", String.valueOf(curType)));
        String postStr = SendJsonUtil.getJsonString(paris);
        RequestParams params = new RequestParams();
        try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			// If the body cannot be encoded, the exception is only logged and the request is still
			// sent.
			LogPrinter.print("getRptDetail_http exception:", e);
		}

        HttpUtils http = new HttpUtils();  
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/HealthRep/GetHealthRep", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogPrinter.print("getRptDetail_http send :"+curType+" onFailure:"+msg);
				// isHttp true marks a failed network step, which routes to the local table.
				notifyHandle(curType, true);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getRptDetail_http return>>"+rspInfo.result);
				if (ValueCheck.isNotEmpty(rspInfo.result)) {
					try {
						JSONTokener jsonParser = new JSONTokener(rspInfo.result);  
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue(); 
						int code = jsonObj.getInt("code");
						// Code 0 means the reply is parsed, saved and shown without consulting the
						// local table, even when parsing yields no model.
						if (code == 0) {
							parseRpt(rspInfo.result, curType);
							notifyHandle(curType, false);
						} else {
							if (code == 1) {//已经定义error错误类型
								int error = jsonObj.getInt("error");
					    		LogPrinter.print("authFollowReq_http return error data.error="+error);
					    		// A session error logs the user out and returns without posting
					    		// any message, so the list is never built for this load.
					    		if (error == 1) {//用户登录信息错误，需要重新登录
					    			UserSettingActivity.loginOut(getActivity());
					    			return;
					    		}
					    	}
							LogPrinter.print("getRptDetail_http :"+curType+"  return error data.");
							// Any other non-zero code, and code 1 with a different error, falls
							// back to the local table. Bad JSON and an empty body take the same
							// route below.
							notifyHandle(curType, true);
						}
					} catch (Exception e) {
						LogPrinter.print("getRptDetail_http send :"+curType+"  onSuccess, return json is error.", e);
						notifyHandle(curType, true);
					}
				} else {
					LogPrinter.print("getRptDetail_http send :"+curType+"  onSuccess, but response data is empty.");
					notifyHandle(curType, true);
				}
			}
		});
	}
	
	/**
     * 解析从服务器获取的报告数据
     * 
     */
	private void parseRpt(String jsonStr, int type) {
		if (jsonStr != null){
			
			if (type == 1005) {
				
				// Replaces sleepModel even when the parse result is null.
				sleepModel = SingleRpt_SleepModel.parseJson(jsonStr);
				
				if (sleepModel != null) {
					if (dbSleep == null) {
						dbSleep = new DBSingleSleep(getActivity());
					}
					// The readable database is opened only to log its version before saving.
					SQLiteDatabase db_test = dbSleep.getReadableDatabase();
					int v_test = db_test.getVersion();
					Log.d("test", "db_version="+v_test);
					// Rows are stored under rptId so getRptInfoFromLocal can find them on a later
					// box read or after a failed request.
					dbSleep.saveData(sleepModel.getMaps(rptId));
				}
			}
		}
	}
	
	/**
     * 通知UI更新显示
     * 
     */
	private void notifyHandle(int type, boolean isHttp) {
		// isHttp true posts CMD_SLEEP_LOCAL, and false posts CMD_SLEEP_FINISH. Any type other than
		// 1005 posts nothing, which stops the chain.
		if (isHttp) {
			if (type == 1005) {
				uiHandle.sendEmptyMessageDelayed(CMD_SLEEP_LOCAL, 10);
			}
		} else {
			if (type == 1005) {
				uiHandle.sendEmptyMessageDelayed(CMD_SLEEP_FINISH, 10);
			}
		}
	}
	
	/**
     * 本地表中过去相应的报告数据
     * 
     */
	private void getRptInfoFromLocal(int type, String rptId) {
		if (type == 1005) {
			if (dbSleep == null) {
				dbSleep = new DBSingleSleep(getActivity());
			}
			// With no stored row for rptId the model becomes null and no row is shown. FINISH is
			// posted either way.
			sleepModel = dbSleep.find(rptId);
		}

		notifyHandle(type, false);
	}
	
	/**
     * 显示报告内容
     * 
     */
	private void showRptView(int type) {
		if (type == 1005) {
			initListView();
		}
	}
	
	/**
	 * Adapter with one view type. Its items are the rows built by initListView, each shown as a
	 * SleepChartView whose callbacks open explanation dialogs.
	 */
	public class MyListAdapter extends BaseAdapter {

		static final int STYLE_TOP = 0;
		static final int VIEW_TYPE_COUNT = 1;
		private List<DoctorSingle4TViewItem> items;
		private LayoutInflater mInflater;
		/**
		 * Used both to get the inflater and as the owner of every explanation dialog.
		 */
		private Context context;

		public MyListAdapter(Context context) {
			this.context = context;
			items = new ArrayList<DoctorSingle4TViewItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(DoctorSingle4TViewItem item) {
			items.add(item);
			notifyDataSetChanged();
		}

		public void deleteItem(int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}

		/**
		 * Keeps the caller's list itself and does not call notifyDataSetChanged, so the list must
		 * be set before the adapter is attached.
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

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// Must return a value below VIEW_TYPE_COUNT. This holds because initListView sets
			// style 0.
			return items.get(position).getStyle();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder_Top holder_top;
			switch (type) {
			case STYLE_TOP:
				// Inflates the row and attaches a ViewHolder_Top once. Recycled rows get their
				// holder back from the tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_doctor_sleep_4t, null);
					holder_top = new ViewHolder_Top(convertView);
					convertView.setTag(holder_top);
				} else {
					holder_top = (ViewHolder_Top) convertView.getTag();
				}
				// 睡眠数据
				holder_top.sleepView.setChartData(items.get(position).getSleepList());
				holder_top.sleepView.setDeep(items.get(position).getSleepDeep());
				holder_top.sleepView.setShallow(items.get(position).getSleepShallow());
				holder_top.sleepView.setSleeptime(items.get(position).getSleepTime());
				holder_top.sleepView.setMove(items.get(position).getSleepMove());
				holder_top.sleepView.setSleepcount(items.get(position).getSleepCount());
				holder_top.sleepView.setStarttime(items.get(position).getStartTick());
				holder_top.sleepView.setEndtime(items.get(position).getEndTick());
				holder_top.sleepView.setInSleepTime(items.get(position).getSleepInTime());
				holder_top.sleepView.setOutbedTime(items.get(position).getSleepOutTime());
				holder_top.sleepView.setRem(items.get(position).getRem());
				holder_top.sleepView.setRemRetio(items.get(position).getRemRatio());
				holder_top.sleepView.setDeepRatio(items.get(position).getDeepRatio());
				holder_top.sleepView.setShallowRetio(items.get(position).getShallowRatio());
				holder_top.sleepView.setTotalTime(items.get(position).getTotalTime());
				System.out.println("myView insleep outbed:" + items.get(position).getSleepInTime() +" "+items.get(position).getSleepOutTime());
				// A new listener is passed on every bind. Each callback looks up hint text by key
				// through LocalShareInfo and opens a DialogExplanation titled with a fixed name.
				// The dialog closes on an outside touch or through doClose.
				holder_top.sleepView.addExplanationListener(new SleepChartView.ExplanationListener() {

					@Override
					public void showShallowExplanation() {
						// There is no fallback text here, so the dialog shows whatever getHintInfo
						// returns for this key.
						String hintTitle = LocalShareInfo.getHintInfo(context, "shallow");
						String name = "浅度睡眠";

						DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
					public void showPeriodExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context, "sleepphases");
						String name = "睡眠周期";

						DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
					public void showMoveExplanation() {
						String hintTitle = LocalShareInfo.getHintInfo(context, "movement");
						String name = "体动总数";

						DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
						String name = "入睡时长";

						DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
						String name = "深度睡眠";

						DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
						String name = "快速眼动睡眠";
						
						// Used when the stored hint for this key is null or empty.
						if (TextUtils.isEmpty(hintTitle)) {
							hintTitle = "“快速眼动睡眠”近年来被认为是睡眠中的一种“微觉醒”状态。快速眼动睡眠期间，出现阵发性的或单个快速眼球往复运动，这是划分快速眼动睡眠的重要指标之一，并且“快速眼动睡眠”就是因此而得名的。每晚平均间隔90分钟呈现一次的“微觉醒”，对保持成人和动物睡眠中的“警戒”水平和健康有重要意义。";
						}

						DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
					public void showRemRatio() {
						String hintTitle = LocalShareInfo.getHintInfo(context, "remRatio");
						String name = "快速眼动睡眠比例";
						
						if (TextUtils.isEmpty(hintTitle)) {
							hintTitle = "单次快速动眼睡眠时长与单次睡眠总时长的比值。";
						}

						DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
					public void showDeepRatio() {
						String hintTitle = LocalShareInfo.getHintInfo(context, "deepRatio");
						String name = "深度睡眠比例";
						
						if (TextUtils.isEmpty(hintTitle)) {
							hintTitle = "单次深度睡眠时长与单次睡眠总时长的比值。";
						}

						DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
					public void showShallowRatio() {
						String hintTitle = LocalShareInfo.getHintInfo(context, "shallowRatio");
						String name = "浅度睡眠比例";
						
						if (TextUtils.isEmpty(hintTitle)) {
							hintTitle = "单次浅度睡眠时长与单次睡眠总时长的比值。";
						}

						DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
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
			}
			return convertView;
		}

		/**
		 * Holds the chart view and sets the height of its container once, when the row is
		 * inflated.
		 */
		private class ViewHolder_Top {
			public SleepChartView sleepView;
			public LinearLayout ll_top;
			public ViewHolder_Top(View view) {
				sleepView = (SleepChartView) view.findViewById(R.id.scv_view_sleep);
				// 设置高度
				int height_top = (int) (2293 * dm.heightPixels / 1920f);
				
				ll_top = (LinearLayout) view.findViewById(R.id.ll_top_sleep_4t);
				
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;

				ll_top.setLayoutParams(llayoutParams);

			}
		}
	}
	
}
