/*
 * Loads one breathing report and shows it as a single chart row in a list. Creating the view posts
 * a delayed message to uiHandle, which then runs a small chain of steps. It either reads the
 * report from the local database, or posts a request to the report service and falls back to that
 * database on any failure. A successfully parsed report is saved locally before it is shown. Each
 * path except a forced logout ends in CMD_BREATH_FINISH, which rebuilds viewList from breathModel
 * and attaches a new MyListAdapter. setRptId and isReadFromBox must be called before the first
 * delayed message is handled, because the handler reads rptId and isReadBox at that point.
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
import com.ralvaria.xinxiao.db.doctor.DBSingleBreath;
import com.ralvaria.xinxiao.dialog.DialogExplanation;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_BreathModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.BreathChartView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The fields hold state shared between the handler steps. breathModel is written by the network
 * parse or the database read, and read by initListView. dbBreath is created by whichever step
 * needs it first.
 */
public class DoctorSingleFragmentBreath extends Fragment {
    
    /**
     * Filled in onCreateView and later read by ViewHolder_Breath to size each row, so row holders
     * can only be built after onCreateView has run.
     */
    private DisplayMetrics dm = null;
    /**
     * Set once per onCreateView to the screen height minus the height reported by
     * DisplayMetricsUtil.getUsedHeight.
     */
    private int factHeight = 0;
    private ListView lv_srpt_list = null;
    private MyListAdapter adapter = null;
    /**
     * Row models, reused across rebuilds. The adapter gets this same list by reference, so
     * clearing it also empties the list the previous adapter held.
     */
    private List<DoctorSingle4TViewItem> viewList = null;
    private SingleRpt_BreathModel breathModel = null;
    private DBSingleBreath dbBreath = null;
    /**
     * If rptId is null and isReadBox is false, the first handler step loads nothing and shows an
     * empty list.
     */
    private String rptId = null;
    private boolean isReadBox = false;
    /**
     * Receives scroll events from the chart rows. It may be null, and it is checked at each event
     * rather than at bind time.
     */
    private OnScrollListener scrollListener = null;
    
    /**
     * 报告数据加载方式：HTTP网络加载
     */
    private final int CMD_BREATH_HTTP = 1;
    /**
     * 报告数据加载方式：本地加载
     */
    private final int CMD_BREATH_LOCAL = 2;
    /**
     * 呼吸报告加载完成
     */
    private final int CMD_BREATH_FINISH = 3;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.doctor_single_fragment, null);
        dm = new DisplayMetrics();
        // The metrics must be read before setFactHeight, which subtracts from dm.heightPixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        setFactHeight();
        lv_srpt_list = (ListView) view.findViewById(R.id.lv_srpt_list);
        // The first load step runs 50 ms later on the handler, so setters called shortly after the
        // view is created are still seen when it reads rptId and isReadBox.
        uiHandle.sendEmptyMessageDelayed(CMD_BREATH_HTTP, 50);
        return view;
    }
    
    /**
     * 设置报告ID
     * @param id 报告ID
     */
    public void setRptId(String id)
    {
        rptId = id;
    }
    
    /**
     * 标记是否从本地读取报告
     */
    public void isReadFromBox(boolean status)
    {
        // When true, the first step goes straight to the local database and makes no network
        // request.
        isReadBox = status;
    }
    
    public void setOnScrollListener(OnScrollListener listener)
    {
        scrollListener = listener;
    }
    
    private void setFactHeight()
    {
        DisplayMetricsUtil util = new DisplayMetricsUtil();
        // For example, a 1920-pixel screen with getUsedHeight returning 200 gives a factHeight of
        // 1720.
        factHeight = dm.heightPixels - util.getUsedHeight(getActivity());
    }
    
    /**
     * 初始化布局
     */
    private void initListView()
    {
        // The list is reused instead of reallocated. Clearing it keeps each rebuild at no more
        // than one breath row.
        if (viewList == null)
        {
            viewList = new ArrayList<DoctorSingle4TViewItem>();
        }
        else
        {
            viewList.clear();
        }
        
        // If breathModel is null (failed parse, nothing stored locally, or no rptId), the list
        // stays empty and an empty adapter is still attached.
        if (breathModel != null)
        {
            // 呼吸检测
            DoctorSingle4TViewItem sub = new DoctorSingle4TViewItem();
            // Style 0 selects the breath chart layout in getView. It also serves as the view type,
            // so it must stay below VIEW_TYPE_COUNT.
            sub.setStyle(MyListAdapter.STYLE_BREATH);
            sub.setStartTick(breathModel.getStarttime());
            sub.setEndTick(breathModel.getEndtime());
            sub.setTitleYs(breathModel.getTitleYs());
            sub.setVauleUnitYs(breathModel.getVauleUnitYs());
            sub.setAvgBreathCount(breathModel.getAverage());
            sub.setBaseBreathCount(breathModel.getBenchmark());
            sub.setMinNormalV(breathModel.getMinNormalV());
            sub.setMaxNormalV(breathModel.getMaxNormalV());
            sub.setFastCount(breathModel.getFastCount());
            sub.setSlowCount(breathModel.getSlowCount());
            sub.setMaxPauseT(breathModel.getMaxPauseT());
            sub.setMinPauseT(breathModel.getMinPauseT());
            sub.setPauseCount(breathModel.getPauseCount());
            sub.setBreathList(breathModel.getDataList());
            sub.setBreathPauseList(breathModel.getAbnPointList());
            sub.setComment(breathModel.getComment());
            sub.setRemark(breathModel.getRemark());
            viewList.add(sub);
        }
        
        // This step can run after the fragment has been detached. Without an activity no adapter
        // is built, so viewList is filled but nothing is shown.
        if (getActivity() == null)
        {
            return;
        }
        // A new adapter is created on every rebuild. setItems does not notify, so attaching the
        // adapter with setAdapter is what triggers the first draw.
        adapter = new MyListAdapter(getActivity());
        adapter.setItems(viewList);
        lv_srpt_list.setAdapter(adapter);
    }
    
    /**
     * 根据ID获取报告详情
     * @param rptId 报告ID
     * @param type 报告类型
     */
    private void getRptDetail_http(String rptId, final int type)
    {
        // The session id travels as a request header. The JSON body built below carries only the
        // report id and type.
        String sessionId = LocalShareInfo.getSessionId(getActivity());
        List<NameValuePair> paris = new ArrayList<NameValuePair>();
        paris.add(new BasicNameValuePair("id", rptId));
        paris.add(new BasicNameValuePair("type", String.valueOf(type)));
        String postStr = SendJsonUtil.getJsonString(paris);
        
        RequestParams params = new RequestParams();
        // If building the StringEntity throws, the error is only logged. The request is still sent
        // with the headers already set and no JSON body.
        try
        {
            params.setHeader("sessionId", sessionId);
            params.setContentType("application/json");
            params.setBodyEntity(new StringEntity(postStr));
        }
        catch (UnsupportedEncodingException e)
        {
            LogPrinter.print("getRptDetail_http exception:", e);
        }
        
        final int curType = type;
        HttpUtils http = new HttpUtils();
        // The request is sent asynchronously. Every outcome except a forced logout ends in
        // notifyHandle, so the handler always gets a next step.
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/HealthRep/GetHealthRep", params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException error, String msg)
            {
                LogPrinter.print("getRptDetail_http send :" + curType + " onFailure:" + msg);
                // A network failure is reported with isHttp true, which moves on to reading the
                // local copy.
                notifyHandle(curType, true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> rspInfo)
            {
                LogPrinter.print("getRptDetail_http return>>" + rspInfo.result);
                // The value -1 survives only when the body is empty, because parsing is then
                // skipped.
                int code = -1;
                if (ValueCheck.isNotEmpty(rspInfo.result))
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                        // If the top-level JSON value is not an object, for example an array, the
                        // cast throws. The catch below turns that into the local fallback.
                        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                        code = jsonObj.getInt("code");
                        // Code 0 means success. The report is parsed and stored, then the display
                        // step is posted with isHttp false.
                        if (code == 0)
                        {
                            parseRpt(rspInfo.result, curType);
                            // 通知显示
                            notifyHandle(curType, false);
                        }
                        else
                        {
                            // Code 1 with error 1 logs the user out and returns without notifying,
                            // so no further step is posted and the list is never built. Any other
                            // code, or code 1 with another error value, falls back to local data.
                            if (code == 1)
                            {
                                int error = jsonObj.getInt("error");
                                LogPrinter.print("authFollowReq_http return error data.error=" + error);
                                if (error == 1)
                                {
                                    UserSettingActivity.loginOut(getActivity());
                                    return;
                                }
                            }
                            LogPrinter.print("getRptDetail_http :" + curType + "  return error data.");
                            notifyHandle(curType, true);
                        }
                    }
                    catch (Exception e)
                    {
                        // This also catches exceptions thrown while parsing or saving inside
                        // parseRpt, so a malformed report falls back to the local copy.
                        LogPrinter.print("getRptDetail_http send :" + curType + "  onSuccess, return json is error.", e);
                        notifyHandle(curType, true);
                    }
                }
                else
                {
                    LogPrinter.print("getRptDetail_http send :" + curType + "  onSuccess, but response data is empty.");
                    notifyHandle(curType, true);
                }
            }
        });
    }
    
    /**
     * 解析呼吸检测的报告，并存储本地
     */
    private void parseRpt(String jsonStr, int type)
    {
        if (jsonStr == null)
        {
            return;
        }
        // Only type 1003, the breath report, is handled. Any other type leaves breathModel
        // unchanged.
        if (type == 1003)
        {
            // breathModel is overwritten even when the parse returns null. A failed parse
            // therefore clears any earlier model, and the display step shows an empty list.
            breathModel = SingleRpt_BreathModel.parseJson(jsonStr);
            if (breathModel != null)
            {
                // 存储本地
                if (dbBreath == null)
                {
                    // Created here on first use and kept, so getRptInfoFromLocal can reuse the
                    // same instance.
                    dbBreath = new DBSingleBreath(getActivity());
                }
                // Saved under rptId through getMaps, so a later local read with the same id can
                // find this report.
                dbBreath.saveData(breathModel.getMaps(rptId));
            }
        } 
    }
    
    /**
     * 发送handler消息给显示线程（CMD_*）
     * @param type 报告类型
     * @param isHttp true：网络加载，false：本地加载
     */
    private void notifyHandle(int type, boolean isHttp)
    {
        // isHttp true means the network step produced no report, so the local load is posted.
        // False means data is ready, so the display step is posted. Both use a 10 ms delay, and
        // any type other than 1003 posts nothing, which stops the chain.
        if (isHttp)
        {
            if (type == 1003)
            {
                uiHandle.sendEmptyMessageDelayed(CMD_BREATH_LOCAL, 10);
            }
        }
        else
        {
            if (type == 1003)
            {
                uiHandle.sendEmptyMessageDelayed(CMD_BREATH_FINISH, 10);
            }
        }
    }

    /**
     * 从本地加载报告数据
     * @param type 报告类型
     * @param rptId 报告ID
     */
    private void getRptInfoFromLocal(int type, String rptId)
    {
        if (type == 1003)
        {
            if (dbBreath == null)
            {
                dbBreath = new DBSingleBreath(getActivity());
            }
            // The result of find replaces breathModel. A null result leads to an empty list.
            breathModel = dbBreath.find(rptId);
        }
        // 通知显示
        notifyHandle(type, false);
    }
    
    /**
     * 显示报告
     * @param type 报告类型
     */
    private void showRptView(int type)
    {
        if (type == 1003)
        {
            initListView();
        }
    }
    
    /**
     * 用于加载数据后显示
     */
    private Handler uiHandle = new Handler()
    {
        // Messages are handled on the looper of the thread that constructed the fragment. Every
        // step, including initListView, therefore touches views on that thread, whichever thread
        // posted the message.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case CMD_BREATH_HTTP:
                // 加载呼吸详情
                if (isReadBox)
                {
                    // With isReadBox set, the local read is posted 20 ms later and the network is
                    // not used.
                    uiHandle.sendEmptyMessageDelayed(CMD_BREATH_LOCAL, 20);
                }
                else if (rptId != null)
                {
                    getRptDetail_http(rptId, 1003);
                }
                else
                {
                    // Without an id nothing is loaded. Finishing at once shows whatever
                    // breathModel holds, normally null, which gives an empty list.
                    uiHandle.sendEmptyMessage(CMD_BREATH_FINISH);
                }
                
                break;
            // Reached from the read-from-box path and from every network failure.
            case CMD_BREATH_LOCAL:
                getRptInfoFromLocal(1003, rptId);
                break;
            case CMD_BREATH_FINISH:
                showRptView(1003);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * =========================================================================================================
     * 自定义类对应于内容适配器
     * =========================================================================================================
     */
    public class MyListAdapter extends BaseAdapter
    {
        /**
         * STYLE_BREATH is both the item style and the view type. With VIEW_TYPE_COUNT at 1, the
         * only valid view type is 0, so a new style needs both values updated.
         */
        static final int STYLE_BREATH = 0 ;// 呼吸检测
        static final int VIEW_TYPE_COUNT = 1;
        private LayoutInflater mInflater;
        private Context context;
        /**
         * The constructor's empty list is used only until setItems replaces it by reference.
         */
        private List<DoctorSingle4TViewItem> items;
        
        public MyListAdapter(Context context)
        {
            this.context = context;
            items = new ArrayList<DoctorSingle4TViewItem>();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        public void addItem(DoctorSingle4TViewItem item)
        {
            items.add(item);
            notifyDataSetChanged();
        }

        public void deleteItem(int pos)
        {
            // Positions outside the list make ArrayList.remove throw IndexOutOfBoundsException.
            items.remove(pos);
            notifyDataSetChanged();
        }
        
        /**
         * This does not notify. Callers must attach or refresh the adapter themselves.
         */
        public void setItems(List<DoctorSingle4TViewItem> items)
        {
            this.items = items;
        }
        
        @Override
        public int getCount()
        {
            return items.size();
        }
        
        @Override
        public DoctorSingle4TViewItem getItem(int position)
        {
            return items.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public int getViewTypeCount()
        {
            return VIEW_TYPE_COUNT;
        }
        
        @Override
        public int getItemViewType(int position)
        {
            return items.get(position).getStyle();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Only STYLE_BREATH builds a view. Any other style falls to default and returns
            // convertView unchanged, which is null when no recycled view was passed.
            int type = getItemViewType(position);
            switch (type)
            {
            case STYLE_BREATH:
            {
                ViewHolder_Breath holder_breath;
                // The holder is built once per inflated row and later retrieved through the tag.
                // Lookup and resizing therefore run once per row view, not once per bind.
                if (convertView == null)
                {
                    convertView = mInflater.inflate(R.layout.listitem_doctor_breathchart, null);
                    holder_breath = new ViewHolder_Breath(convertView);
                    convertView.setTag(holder_breath);
                }
                else
                {
                    holder_breath = (ViewHolder_Breath) convertView.getTag();
                }
                // Every chart field is set on each bind, because a recycled view may still carry
                // values from an earlier item.
                holder_breath.myView.setStartTick(items.get(position).getStartTick());
                holder_breath.myView.setEndTick(items.get(position).getEndTick());
                holder_breath.myView.setTitleYs(items.get(position).getTitleYs());
                holder_breath.myView.setVauleUnitYs(items.get(position).getVauleUnitYs());
                holder_breath.myView.setAvgBreathScore(items.get(position).getAvgBreathCount());
                holder_breath.myView.setBaseBreathScore(items.get(position).getBaseBreathCount());
                holder_breath.myView.setDataList(items.get(position).getBreathList());
                holder_breath.myView.setFastCount(items.get(position).getFastCount());
                holder_breath.myView.setSlowCount(items.get(position).getSlowCount());
                holder_breath.myView.setMaxPauseT(items.get(position).getMaxPauseT());
                holder_breath.myView.setMinPauseT(items.get(position).getMinPauseT());
                holder_breath.myView.setPauseCount(items.get(position).getPauseCount());
                holder_breath.myView.setMaxNormalV(items.get(position).getMaxNormalV());
                holder_breath.myView.setMinNormalV(items.get(position).getMinNormalV());
                holder_breath.myView.setRemark(items.get(position).getRemark());
                holder_breath.myView.setAbnDataList(items.get(position).getBreathPauseList());
                // New scroll and explanation listeners are attached on each bind. Scroll events
                // read the fragment's scrollListener at event time, so a listener set after
                // binding still receives them.
                holder_breath.myView.AddScrollListener(new OnScrollListener()
                {
                    @Override
                    public void onScroll(boolean isScroll)
                    {
                        if (scrollListener != null)
                        {
                            scrollListener.onScroll(isScroll);
                        }
                    }
                });
                // Each callback shows a DialogExplanation with a fixed title and hint text looked
                // up from LocalShareInfo by key. Touching outside the dialog or its close action
                // cancels it.
                holder_breath.myView.addExplanationListener(new BreathChartView.ExplanationListener()
                {
                    
                    @Override
                    public void showSlowExplanation()
                    {
                        String hintTitle = LocalShareInfo.getHintInfo(context, "breatheunload");
                        String name = "呼吸过缓";
                        final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        // The close listener is added after show. The dialog reference is final so
                        // the anonymous listener can cancel that same instance.
                        dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener()
                        {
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
                        String hintTitle = LocalShareInfo.getHintInfo(context, "breathepauseaverage");
                        String name = "平均呼吸暂停时长";
                        final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener()
                        {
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
                        String hintTitle = LocalShareInfo.getHintInfo(context, "breatheoverload");
                        String name = "呼吸过速";
                        final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener()
                        {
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
                        String hintTitle = LocalShareInfo.getHintInfo(context, "breathepauseaverage");
                        String name = "最短呼吸暂停";
                        final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener()
                        {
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
                        String hintTitle = LocalShareInfo.getHintInfo(context, "benchbreathe");
                        String name = "长期睡眠基准呼吸频率";
                        final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener()
                        {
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
                        String hintTitle = LocalShareInfo.getHintInfo(context, "averagebreathe");
                        String name = "当次睡眠基准呼吸频率";
                        final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener()
                        {
                            @Override
                            public void doClose()
                            {
                                dialog.cancel();
                            }
                        });
                    }
                });
                break;
            }
            default:
                break;
            }
            return convertView;
        }
        
        /**
         * Keeps the chart view and its top container so that rebinding a recycled row needs no
         * lookups.
         */
        private class ViewHolder_Breath
        {
            LinearLayout ll_top;
            BreathChartView myView;
            
            public ViewHolder_Breath(View view)
            {
                myView = (BreathChartView) view.findViewById(R.id.bcv_view_breathchart);
                // Scales screen height by 1993/1920 in integer arithmetic, multiplying before
                // dividing so little precision is lost. A 1920-pixel screen gives 1993 pixels; a
                // 1280-pixel screen gives 2551040 / 1920 = 1328.
                int height_top = dm.heightPixels * 1993 / 1920;
                ll_top = (LinearLayout) view.findViewById(R.id.ll_top_breathchart);
                // The cast holds only when ll_top sits inside a LinearLayout in the row layout,
                // because layout params take their type from the parent.
                LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
                llayoutParams.height = height_top;
                ll_top.setLayoutParams(llayoutParams);
            }
        }
    }
}
