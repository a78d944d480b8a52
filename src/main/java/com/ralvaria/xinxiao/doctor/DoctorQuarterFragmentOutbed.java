/*
 * Fetches one quarterly outbed report by id, caches it locally and shows it as a scrolling list of
 * chart and text rows. Every step runs through uiHandle messages: onCreateView posts
 * CMD_OUTBED_HTTP, and the HTTP callback parses the JSON into outbedModel and saves it with
 * DBQuarterOutbed. Any failure becomes CMD_OUTBED_LOCAL, which reads the cached copy instead. Both
 * paths end in CMD_OUTBED_FINISH, which builds the row list and hands it to MyListAdapter. The
 * steps share rptId, outbedModel and dbOutbed, so setRptId has to be called before the first
 * message is handled for any request to be made.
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
import com.ralvaria.xinxiao.db.doctor.DBQuarterOutbed;
import com.ralvaria.xinxiao.model.doctor.QuarterRpt_OutbedModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.DoubleTrendChartView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DoctorQuarterFragmentOutbed extends Fragment{
	private DisplayMetrics dm=null;
	/**
	 * Usable window height in pixels, which is the screen height minus what DisplayMetricsUtil
	 * reports as used. Every row height below is scaled from it.
	 */
	private int factHeight=0;
	private ListView lv_srpt_list=null;
    private MyListAdapter adapter=null;
    /**
     * Row descriptors shown by the list. The list is cleared and reused on each rebuild and handed
     * to the adapter by reference.
     */
    private List<DoctorQuarter4TViewItem> viewList=null;
    /**
     * Report id sent to the server and used as the cache key. When it is null the request is
     * skipped and the list stays empty.
     */
    private String rptId=null;
	
	/**
	 * Message codes for uiHandle. They only need to be distinct.
	 */
	private final int CMD_OUTBED_HTTP = 1;
	private final int CMD_OUTBED_LOCAL = CMD_OUTBED_HTTP+1;
	private final int CMD_OUTBED_FINISH = CMD_OUTBED_LOCAL+1;
	
	/**
	 * Report currently shown, filled by parseRpt or from the cache. A null value produces an empty
	 * list.
	 */
	private QuarterRpt_OutbedModel  outbedModel= null;
	/**
	 * Created lazily on first use by either the network path or the cache path.
	 */
	private DBQuarterOutbed dbOutbed= null;
	
	/**
	 * Drives the load sequence on the main thread's looper, one step per message.
	 */
	private Handler uiHandle =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Delayed messages can arrive after the fragment is detached. Without an activity the
			// resource, context and database calls below would fail, so the message is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case CMD_OUTBED_HTTP:
				// Without an id there is nothing to request, so loading ends at once with whatever
				// outbedModel already holds.
				if(rptId!=null){
					getRptDetail_http(rptId, 1004);
				}else{
					uiHandle.sendEmptyMessage(CMD_OUTBED_FINISH);
				}
				break;
			case CMD_OUTBED_LOCAL:
				getRptInfoFromLocal(1004,rptId);
				break;
			case CMD_OUTBED_FINISH:
				showRptView(1004);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.doctor_single_fragment, null);
		
		dm = new DisplayMetrics();
		// Fills dm with the display size. setFactHeight reads dm.heightPixels, so this call must
		// come first.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		
		lv_srpt_list=(ListView)view.findViewById(R.id.lv_srpt_list);

		// The short delay lets onCreateView return before loading starts. 1004 is the report type
		// passed through every step below.
		uiHandle.sendEmptyMessageDelayed(CMD_OUTBED_HTTP, 50);
		
		return view;
	}
	
	/**
	 * Must run before the delayed CMD_OUTBED_HTTP message is handled, for example right after the
	 * fragment is created.
	 */
	public void setRptId(String id){
		rptId=id;
	}
	
	private void setFactHeight(){
		DisplayMetricsUtil util= new DisplayMetricsUtil();
		int usedH=util.getUsedHeight(getActivity());
		factHeight=dm.heightPixels-usedH;
	}

	/**
	 * Rebuilds the rows from outbedModel: a spacer, the double trend chart, a taller spacer and
	 * the comment text, all on the same background. A new adapter is set each time, so the list
	 * shows exactly these four rows or none at all.
	 */
	private void initListView(){
		if(viewList==null){
			viewList=new ArrayList<DoctorQuarter4TViewItem>();
		}else{
			viewList.clear();
		}
		
		if(outbedModel!=null){
			DoctorQuarter4TViewItem sub1 = new DoctorQuarter4TViewItem();
			sub1.setStyle(MyListAdapter.STYLE_NONE);
			// Spacer heights are in 1920px reference units and are scaled by factHeight in
			// getView.
			sub1.setNoneHeight(64);
			sub1.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub1);
			
			DoctorQuarter4TViewItem sub4 = new DoctorQuarter4TViewItem();
			sub4.setStyle(MyListAdapter.STYLE_DOUBLE_TREND);
			sub4.setTitleYs(outbedModel.getPauseTitleULYs());
			sub4.setDlTitleYs(outbedModel.getPauseTitleDLYs());
			sub4.setTitleXs(outbedModel.getPauseTitleXs());
			sub4.setStartTickOfX(outbedModel.getPauseYearStartTick());
			sub4.setEndTickOfX(outbedModel.getPauseYearEndTick());
			sub4.setLineDataList(outbedModel.getPauseULDataList());
			sub4.setDlLineDataList(outbedModel.getPauseDLDataList());
			sub4.setTitle(outbedModel.getPauseTitle());
			sub4.setUnitY1(outbedModel.getPauseULY1());
			sub4.setUnitY2(outbedModel.getPauseULY2());
			sub4.setDlUnitY1(outbedModel.getPauseDLY1());
			sub4.setDlUnitY2(outbedModel.getPauseDLY2());
			sub4.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub4);
			
			DoctorQuarter4TViewItem sub5 =new DoctorQuarter4TViewItem();
			sub5.setStyle(MyListAdapter.STYLE_NONE);
			sub5.setNoneHeight(80);
			sub5.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub5);
			
			DoctorQuarter4TViewItem sub6 = new DoctorQuarter4TViewItem();
			sub6.setStyle(MyListAdapter.STYLE_LINE_T);
			sub6.setTitle(outbedModel.getPauseComment());
			sub6.setBgColor(getResources().getColor(R.color.week_bg_color));
			viewList.add(sub6);
		}

		adapter=new MyListAdapter(getActivity());
		adapter.setItems(viewList);
		lv_srpt_list.setAdapter(adapter);
	}
	
	public class MyListAdapter extends BaseAdapter {
		/**
		 * getItemViewType returns a STYLE value, so the styles must stay within 0 to
		 * VIEW_TYPE_COUNT-1 for view recycling to work. Adding a style means raising this count.
		 */
		static final int VIEW_TYPE_COUNT=3;
		static final int STYLE_LINE_T=0;
		static final int STYLE_NONE=1;
		static final int STYLE_DOUBLE_TREND=2;

		private Context context;
		private List<DoctorQuarter4TViewItem> items;
		private LayoutInflater mInflater;

		public MyListAdapter(Context context) {
			super();
			this.context = context;
			this.items = new ArrayList<DoctorQuarter4TViewItem>();
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(final DoctorQuarter4TViewItem item) {
			items.add(item);
			notifyDataSetChanged();
		}

		public void deleteItem(final int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}
		
		/**
		 * Keeps the caller's list itself rather than a copy, and does not call
		 * notifyDataSetChanged. initListView relies on setting the adapter on the list right
		 * afterward.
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
			return items.get(position).getStyle();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The list only passes back a convertView made for the same type, so each case can
			// safely cast the tag to its own holder.
			int type =getItemViewType(position);  
			switch (type) {
			case STYLE_NONE:
				ViewHolder_None holder_none;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_doctor_none, null);
					holder_none = new ViewHolder_None(convertView);
					convertView.setTag(holder_none);
			    }else {
			    	holder_none = (ViewHolder_None) convertView.getTag();
			    }
				// heights are given relative to a 1920px reference screen
				int height_top=factHeight*items.get(position).getNoneHeight()/1920;
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)holder_none.ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				holder_none.ll_top.setLayoutParams(llayoutParams);
				holder_none.ll_top.setBackgroundColor(items.get(position).getBgColor());
				break;
			case STYLE_LINE_T:
				ViewHolder_LineT holder_linet;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_doctor_line_t, null);
					holder_linet = new ViewHolder_LineT(convertView);
					convertView.setTag(holder_linet);
				}else {
					holder_linet = (ViewHolder_LineT) convertView.getTag();
				}
				holder_linet.title.setText(items.get(position).getTitle());
				holder_linet.ll_top.setBackgroundColor(items.get(position).getBgColor());
				break;
			case STYLE_DOUBLE_TREND:
				ViewHolder_DoubleTrend holder_dtrend;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_doctor_doubletrend, null);
					holder_dtrend = new ViewHolder_DoubleTrend(convertView);
					convertView.setTag(holder_dtrend);
				}else {
					holder_dtrend = (ViewHolder_DoubleTrend) convertView.getTag();
				}
				// Holders are reused, so every chart property is set again for each row and not
				// only when the view is created.
				holder_dtrend.myView.setTitleXs(items.get(position).getTitleXs());
				holder_dtrend.myView.setUpTitleYs(items.get(position).getTitleYs());
				holder_dtrend.myView.setDownTitleYs(items.get(position).getDlTitleYs());
				holder_dtrend.myView.setUpUnitY1(items.get(position).getUnitY1());
				holder_dtrend.myView.setUpUnitY2(items.get(position).getUnitY2());
				holder_dtrend.myView.setDownUnitY1(items.get(position).getDlUnitY1());
				holder_dtrend.myView.setDownUnitY2(items.get(position).getDlUnitY2());
				holder_dtrend.myView.setUpDataList(items.get(position).getLineDataList());
				holder_dtrend.myView.setDownDataList(items.get(position).getDlLineDataList());
				holder_dtrend.myView.setTitle(items.get(position).getTitle());
				holder_dtrend.myView.setStartTickOfX(items.get(position).getStartTickOfX());
				holder_dtrend.myView.setEndTickOfX(items.get(position).getEndTickOfX());
				holder_dtrend.myView.setLineX(false);
				holder_dtrend.ll_top.setBackgroundColor(items.get(position).getBgColor());
				break;
			}
			return convertView;
		}
		
		private class ViewHolder_None {
			LinearLayout ll_top;
			
			public ViewHolder_None(View v) {
				ll_top =(LinearLayout)v.findViewById(R.id.ll_doctor_top_none);
			}
		}
		
		private class ViewHolder_LineT {
			TextView title;
			LinearLayout ll_top;
			LinearLayout ll_none;
			LinearLayout ll_title;
			
			/**
			 * Heights are fixed for this row type, so they are set once when the view is created
			 * rather than in getView.
			 */
			public ViewHolder_LineT(View v) {
				title=(TextView)v.findViewById(R.id.tv_doctor_title_linet);
				ll_top=(LinearLayout)v.findViewById(R.id.ll_doctor_top_linet);
				ll_none=(LinearLayout)v.findViewById(R.id.ll_doctor_none_linet);
				ll_title=(LinearLayout)v.findViewById(R.id.ll_doctor_title_linet);
				
				// For example, factHeight 1600 gives a 55 px gap above the title.
				int height_top=factHeight*66/1920 ;
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_none.getLayoutParams();
				llayoutParams.height = height_top;
				ll_none.setLayoutParams(llayoutParams);
				
				height_top=factHeight*300/1920;
				llayoutParams = (LinearLayout.LayoutParams)ll_title.getLayoutParams();
				llayoutParams.height = height_top;
				ll_title.setLayoutParams(llayoutParams);
				
				// Text size follows the title box: with factHeight 1600 the box is 250 px and the
				// text is 250/4-16 = 46 px.
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, height_top/4-16);
			}
		}
		
		private class ViewHolder_DoubleTrend {
			DoubleTrendChartView myView;
			LinearLayout ll_top;
			
			public ViewHolder_DoubleTrend(View v) {
				myView=(DoubleTrendChartView)v.findViewById(R.id.dtcv_view_doubletrend);
				
				// The chart box takes 1076 of 1920 reference units, for example 896 px when
				// factHeight is 1600.
				int height_top=factHeight*1076/1920 ;
				ll_top=(LinearLayout)v.findViewById(R.id.ll_top_doubletrend);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
	}
	
	/**
	 * Posts the id and type as a JSON body with the stored session id in a header. Every outcome
	 * except a logged-out session calls notifyHandle, so the load sequence continues; passing true
	 * routes it to the cache.
	 */
	private void getRptDetail_http(String rptId,int type){
		String sessionId=LocalShareInfo.getSessionId(getActivity());
		
		List<NameValuePair> paris=new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("id",rptId));
		paris.add(new BasicNameValuePair("type",String.valueOf(type)));
		String postStr = SendJsonUtil.getJsonString(paris);
		
		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e1) {
			LogPrinter.print("getRptDetail_http exception:",e1);
		}
		
		// Copied into a final local so the anonymous callback can read it.
		final int curType =type;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/HealthRep/GetHealthRep", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("getRptDetail_http send :"+curType+" onFailure:"+ msg);
						notifyHandle(curType, true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getRptDetail_http return>>" + rspInfo.result);

						// An empty body counts as a failure and falls back to the cache.
						if (!ValueCheck.isNotEmpty(rspInfo.result)) {
							LogPrinter.print("getRptDetail_http send :"+curType+"  onSuccess, but response data is empty.");
							notifyHandle(curType, true);

						} else {
							try {
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								// Only the code field is read here. parseRpt parses the full body
								// again.
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								int code = jsonObj.getInt("code");

								// A code of 0 is the only success. Any other code, or an error
								// field other than 1, takes the cache fallback.
								if (code == 0) {
									parseRpt(rspInfo.result,curType);
									notifyHandle(curType ,false);
								} else {
									if (code == 1) {
										int error = jsonObj.getInt("error");
										LogPrinter.print("authFollowReq_http return error data.error="+ error);
										// session expired: log the user out
										if (error == 1) {
											UserSettingActivity.loginOut(getActivity());
											// Returning here posts no message, so neither the
											// cache nor the list is loaded.
											return;
										}
									}
									LogPrinter.print("getRptDetail_http :"+curType+"  return error data.");
									notifyHandle(curType, true);
								}

							} catch (Exception e) {
								LogPrinter.print("getRptDetail_http send :"+curType+"  onSuccess, return json is error.", e);
								notifyHandle(curType, true);
							}
						}
					}
				});
	}
	
	/**
	 * Only type 1004 is handled. The parsed report replaces outbedModel and is saved under rptId
	 * so the cache path can find it later. If parsing gives null, outbedModel becomes null and
	 * nothing is saved.
	 */
	private void parseRpt(String jsonStr,int type){
		if(jsonStr!=null&&type==1004){
			outbedModel=QuarterRpt_OutbedModel.parseJson(jsonStr);
			if( outbedModel!=null){
				if(dbOutbed==null){
					dbOutbed=new DBQuarterOutbed(getActivity());
				}
				dbOutbed.saveData(outbedModel.getMaps(rptId));
			}
		}
	}
	
	// a failed request falls back to the local cache; otherwise the view is shown
	private void notifyHandle(int type,boolean isHttp){
		// A true value means the request failed. Any type other than 1004 posts nothing, which
		// stops the sequence.
		if(isHttp){
			if(type==1004){
				uiHandle.sendEmptyMessageDelayed(CMD_OUTBED_LOCAL, 10);
			}
		}else{
			if(type==1004){
				uiHandle.sendEmptyMessageDelayed(CMD_OUTBED_FINISH, 10);
			}
		}
	}
	
	/**
	 * Reads the cached report for id. If find gives null, the list ends up empty. It always
	 * continues to the finish step, even for an unknown type.
	 */
	private void getRptInfoFromLocal(int type,String id){
		if(type==1004){
			if(dbOutbed==null){
				dbOutbed=new DBQuarterOutbed(getActivity());
			}
			outbedModel=dbOutbed.find(id);
		}
		notifyHandle(type,false);
	}
	
	private void showRptView(int type){
		if(type==1004){
			initListView();
		}
	}
}
