/*
 * A Fragment that shows one report's out-of-bed chart as a single row in a ListView. onCreateView
 * posts message 1 to uiHandle, which either reads straight from the local DBSingleOutbed store
 * (when isReadBox is set) or posts the report id with type 1004 to the server. A good reply is
 * parsed, cached in the database and followed by message 3, which builds the list. Failed or bad
 * replies post message 2 instead, which loads the cached copy and then also posts message 3.
 * setRptId and isReadFromBox must be called before the view is created, since message 1 reads
 * both.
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
import com.ralvaria.xinxiao.db.doctor.DBSingleOutbed;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_OutbedModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.BodyMoveView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DoctorSingleFragmentOutbed extends Fragment {
	private DisplayMetrics dm=null;
	/**
	 * Screen height in pixels minus what DisplayMetricsUtil.getUsedHeight reports for the
	 * activity; set once in onCreateView.
	 */
	private int factHeight=0;//view的真实高度
	
	private ListView lv_srpt_list=null;
	private MyListAdapter adapter=null;
	private List<DoctorSingle4TViewItem> viewList=null;
	
	private SingleRpt_OutbedModel outbedModel=null;
	private DBSingleOutbed dbOutbed=null;
	
	/**
	 * Sent as "id" in the request and used as the database key; if it is null and isReadBox is
	 * false, message 1 goes straight to message 3 and the list stays empty.
	 */
	private String rptId=null;
	/**
	 * When true, the network is skipped and only the local database is read.
	 */
	private boolean isReadBox=false;

	public DoctorSingleFragmentOutbed() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.doctor_single_fragment, null);
		
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		
		lv_srpt_list=(ListView) view.findViewById(R.id.lv_srpt_list);
		// Message 1 (CMD_OUTBED_HTTP) starts the load chain on the main thread after this method
		// has returned.
		uiHandle.sendEmptyMessageDelayed(CMD_OUTBED_HTTP, 50);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Drops queued load and display messages so none of them builds a list for a view that is
		// gone.
		uiHandle.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
	
	public void setRptId(String rptId) {
		this.rptId=rptId;
	}
	
	public void isReadFromBox(boolean readBox) {
		this.isReadBox=readBox;
	}
	
	private void setFactHeight() {
		DisplayMetricsUtil util=new DisplayMetricsUtil();
		factHeight=dm.heightPixels-util.getUsedHeight(getActivity());
		
	}
	/**
	 * Refills viewList with at most one item, or none when outbedModel is null, then always
	 * attaches a fresh adapter; the adapter holds viewList itself, not a copy of it.
	 */
	private void initListView(){
		if(viewList==null){
			viewList=new ArrayList<DoctorSingle4TViewItem>();
		}else{
			viewList.clear();
		}
		
		if(outbedModel!=null){
			//离床
			DoctorSingle4TViewItem sub=new DoctorSingle4TViewItem();
			// Style 0 equals STYLE_OUTBED, so getView inflates the out-of-bed row layout for this
			// item.
			sub.setStyle(0);
			sub.setStartTick(outbedModel.getStarttime());
			sub.setEndTick(outbedModel.getEndtime());
			sub.setOutBedList(outbedModel.getDataList());
			sub.setOutbedCount(outbedModel.getOutbedCount());
			sub.setOutbedTotalTime(outbedModel.getTotalTime());
			
			viewList.add(sub);
		}
		
		adapter=new MyListAdapter(getActivity());
		adapter.setItems(viewList);
		lv_srpt_list.setAdapter(adapter);		
	}
	
	/**
	 * Sends {"id","type"} as JSON with a sessionId header, which stays null if reading it throws.
	 * Failure, an empty body, a JSON error or a nonzero code fall back to the database. Code 0
	 * parses the reply and shows it. Code 1 with error 1 logs the user out and posts nothing, so
	 * no list is built.
	 */
	private void getRptDetail_http(String rptId,int type){
		String sessionId=null;
		try {
			sessionId=LocalShareInfo.getSessionId(getActivity());
		} catch (Exception e1) {
		}
		
		List<NameValuePair> paris=new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("id", rptId));
		paris.add(new BasicNameValuePair("type", String.valueOf(type)));
		
		String postStr=SendJsonUtil.getJsonString(paris);
		
		RequestParams params = new RequestParams();
		try {
			 	params.setHeader("sessionId", sessionId);
		        params.setContentType("application/json");
		        params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e1) {
			LogPrinter.print("getRptDetail_http exception:",e1);
		}
		
		// The anonymous callback can only capture a final copy of type.
		final int curType=type;
		
	 	HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
        		"http://203.0.113.24/Services/HealthRep/GetHealthRep",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	LogPrinter.print("getRptDetail_http send :"+curType+" onFailure:"+msg);
                    	notifyHandle(curType, true);    
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> rspInfo) {
                    	LogPrinter.print("getRptDetail_http return>>"+rspInfo.result);
                    	if(!ValueCheck.isNotEmpty(rspInfo.result)){
                    		LogPrinter.print("getRptDetail_http send :"+curType+"  onSuccess, but response data is empty.");
                    		notifyHandle(curType, true);   
    					}else{
    						try{
    							JSONTokener jsonParser = new JSONTokener(rspInfo.result);  
    					        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();  
    					        
    					        int code=jsonObj.getInt("code");
    					        
    					        if(code==0){
    					        	parseRpt(rspInfo.result,curType);
    					        	notifyHandle(curType, false);
    					        }else{
    					        	if(code==1){
    					        		int error=jsonObj.getInt("error");
    					        		LogPrinter.print("authFollowReq_http return error data.error="+error);
    					        		if(error==1){
    					        			if(getActivity()!=null)
    					        				UserSettingActivity.loginOut(getActivity());
    					        			return;
    					        		}    					        	
    					        	}
    					        	
    					        	LogPrinter.print("getRptDetail_http :"+curType+"  return error data.");
    					        	notifyHandle(curType, true);
    					        }
    						}catch(Exception e){
    							LogPrinter.print("getRptDetail_http send :"+curType+"  onSuccess, return json is error.",e);
    							notifyHandle(curType, true);
    						}
    					}       			         
                    }
        });
		
	}
	
	/**
	 * Only type 1004 is handled. The parsed model is saved under rptId, so a later failed request
	 * or a box read can find it with dbOutbed.find.
	 */
	private void parseRpt(String content,int type){
		if(content==null)return;
		
		if(type==1004){
			outbedModel=SingleRpt_OutbedModel.parseJson(content);
			if(outbedModel!=null){
				if(dbOutbed==null)dbOutbed=new DBSingleOutbed(getActivity());
				dbOutbed.saveData(outbedModel.getMaps(rptId));
			}
		}
	}
	
	/**
	 * Maps a result to the next handler message after 10 ms: an error goes to message 2 (local
	 * read) and success goes to message 3 (display). Types other than 1004 post nothing.
	 */
	private void notifyHandle(int type,boolean isError){
		if(isError){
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
	 * outbedModel becomes whatever the database holds for rptId, which may be null. It always
	 * reports success, so a network failure leads to the local read, then display, and never back
	 * to the network. For example: onFailure, then message 2, then find returns null, then message
	 * 3, then an empty list.
	 */
	private void getRptInfoFromLocal(int type,String rptId){
		if(type==1004){
			if(dbOutbed==null)dbOutbed=new DBSingleOutbed(getActivity());
			outbedModel=dbOutbed.find(rptId);
		}
		
		notifyHandle(type, false);
	}
	
	private void showRptView(int type){
		if(type==1004){
			initListView();
		}
	}
	
	/**
	 * Adapter over DoctorSingle4TViewItem rows. Each row's style picks both its layout and its
	 * holder.
	 */
	public class MyListAdapter extends BaseAdapter{
		static final int STYLE_OUTBED=0;
		
		/**
		 * Only one view type exists, so getItemViewType must return 0 for every item.
		 */
		static final int VIEW_TYPE_COUNT = 1;
		
		private List<DoctorSingle4TViewItem> items;
		private Context context;
		private LayoutInflater mInflater;
		
		public MyListAdapter(Context context){
			this.context=context;
			items=new ArrayList<DoctorSingle4TViewItem>();
			mInflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}
		public void addItem(DoctorSingle4TViewItem item){
			items.add(item);
			notifyDataSetChanged();
		}
		public void deleteItem(int pos){
			items.remove(pos);
			notifyDataSetChanged();
		}
		/**
		 * Replaces the list reference without calling notifyDataSetChanged; initListView attaches
		 * the adapter right after, so the ListView reads the new list anyway.
		 */
		public void setItems(List<DoctorSingle4TViewItem> items){
			this.items=items;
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
			// The style stored in the item is the view type, so it must be below VIEW_TYPE_COUNT.
			return items.get(position).getStyle();
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				int type = getItemViewType(position);
				ViewHolder_OutBed holder_outbed=null;
				
				switch(type){
				case STYLE_OUTBED:
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.listitem_doctor_outbed_4t, null);
						holder_outbed=new ViewHolder_OutBed(convertView);
						
						convertView.setTag(holder_outbed);
	                } else {
	                	// A recycled row keeps its holder in the tag, so findViewById and the
	                	// height setup run only when a row is first inflated.
	                	holder_outbed=(ViewHolder_OutBed) convertView.getTag();
	                }
					// All five chart values are pushed on every bind, so a recycled row never
					// shows stale data.
					holder_outbed.myView.setStartTime(items.get(position).getStartTick());
					holder_outbed.myView.setEndTime(items.get(position).getEndTick());
					holder_outbed.myView.setBodyMoves(items.get(position).getOutBedList());
					holder_outbed.myView.setOutbedCount(items.get(position).getOutbedCount());
					holder_outbed.myView.setTotalTime(items.get(position).getOutbedTotalTime());
					
					break;
				}
			return convertView;
		}
		
		/**
		 * 离床
		 */
		private class ViewHolder_OutBed {
			BodyMoveView myView;
			
			LinearLayout ll_top=null;

			/**
			 * Sizes the top area to the ListView's height at the moment of inflation. The height
			 * is not updated if the list is later resized.
			 */
			public ViewHolder_OutBed(View v){
				myView = (BodyMoveView) v.findViewById(R.id.bmv_view_outbed);
				
				//顶部区域高度与列表高度一致
				int height_top=lv_srpt_list.getHeight();
				ll_top=(LinearLayout) v.findViewById(R.id.ll_top_outbed_4t);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams(); 
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
				
				
			}
		}
	}
	
	/**
	 * Message codes 1, 2 and 3. handleMessage switches on the same literal values, so the two must
	 * stay in step.
	 */
	private final int CMD_OUTBED_HTTP=1;
	private final int CMD_OUTBED_LOCAL=CMD_OUTBED_HTTP+1;
	private final int CMD_OUTBED_FINISH=CMD_OUTBED_LOCAL+1;
	private Handler uiHandle = new Handler() {
		public void handleMessage(Message msg) {
			// Once the fragment is detached, late messages from the HTTP callback or the database
			// path are ignored.
			if(getActivity()==null)return;
			switch (msg.what) {
			case 1://重新获取数据
				// In box mode it goes to the local read after 20 ms; otherwise it requests type
				// 1004, or jumps to display when there is no id.
				if(isReadBox)
					uiHandle.sendEmptyMessageDelayed(CMD_OUTBED_LOCAL, 20);
				else{
					if(rptId!=null)
						getRptDetail_http(rptId, 1004);
					else
						uiHandle.sendEmptyMessage(CMD_OUTBED_FINISH);
				}
			
				break;
			case 2://数据库获取
				getRptInfoFromLocal(1004, rptId);
				break;
				
			case 3://显示视图
				showRptView(1004);
				break;
				
			default:
				break;
			}
		}

	};
}
