/*
 * Shows the out-of-bed activity report for one report id as a scrolling list. After the view is
 * built, a chain of Handler messages fetches the report (type 1004) from the server. If the
 * request fails or returns bad data, it loads the saved copy from the local database instead, and
 * finally builds the list rows. The fields rptId, outbedModel and dbOutbed carry state between
 * these steps, and setRptId must run before the first message fires 50 ms after onCreateView.
 * MyListAdapter draws three row styles (spacer, text and breath-pause chart) and sizes each one by
 * scaling factHeight against a 1920-pixel reference.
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
import com.ralvaria.xinxiao.db.doctor.DBWeekOutbed;
import com.ralvaria.xinxiao.model.doctor.WeekRpt_OutbedModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.BreathPauseView;
import com.ralvaria.xinxiao.view.BrokenLineChartView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 活动离床报告页面
 */
public class DoctorWeekFragmentOutbed extends Fragment {

    /**
     * Filled from the default display in onCreateView; setFactHeight reads heightPixels from it,
     * so it must be filled first.
     */
    private DisplayMetrics dm = null;
    /**
     * Usable screen height; every row height below is factHeight times a share over 1920, e.g.
     * 1800 gives 1800*64/1920 = 60 px for the 64 spacer.
     */
    private int factHeight = 0;
    private ListView lv_srpt_list = null;
    private MyListAdapter adapter = null;
    /**
     * Rows handed to the adapter by reference through setItems; cleared and refilled on each
     * rebuild.
     */
    private List<DoctorWeek4TViewItem> viewList = null;
    /**
     * Set by parseRpt or getRptInfoFromLocal; while it is null initListView adds no rows.
     */
    private WeekRpt_OutbedModel outbedModel = null;
    /**
     * Created lazily by whichever of parseRpt or getRptInfoFromLocal runs first, then reused by
     * the other.
     */
    private DBWeekOutbed dbOutbed = null;

    /**
     * Read only when CMD_OUTBED_HTTP is handled; null skips both the server and the database and
     * shows an empty list.
     */
    private String rptId = null;//报告id

    private final int CMD_OUTBED_HTTP = 1;//获取离床服务器上的数据
    private final int CMD_OUTBED_LOCAL = 2;//获取离床本地的数据
    private final int CMD_OUTBED_FINISH = 3;//画图前的最后一步
    /**
     * Drives the load sequence: HTTP, then either FINISH directly or LOCAL followed by FINISH.
     * Each step re-enters through this handler, so the steps run one after another in message
     * order.
     */
    private Handler uiHandle = new Handler(){//处理消息的事件
        public void handleMessage(final Message msg) {
            // Messages can still arrive after the fragment is detached; with no activity there is
            // no context for resources or the database, so the message is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case CMD_OUTBED_HTTP:
                    if (rptId != null) {
                        getRptDetail_http(rptId, 1004);
                    } else {
                        // Without an id the network and database steps are skipped, and
                        // initListView runs with whatever outbedModel holds.
                        uiHandle.sendEmptyMessage(CMD_OUTBED_FINISH);
                    }
                    break;
                case CMD_OUTBED_LOCAL:
                    getRptInfoFromLocal(1004, rptId);
                    break;
                case CMD_OUTBED_FINISH:
                    showRptView(1004);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater tlf = LayoutInflater.from(getActivity());
        View view = tlf.inflate(R.layout.doctor_single_fragment, null);
        dm = new DisplayMetrics();
        // The metrics must be filled before setFactHeight on the next step uses heightPixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        setFactHeight();
        lv_srpt_list = (ListView) view.findViewById(R.id.lv_srpt_list);
        // The id is only read when this message is handled 50 ms later, so a setRptId call made
        // before then still takes effect.
        uiHandle.sendEmptyMessageDelayed(CMD_OUTBED_HTTP, 50);
        return view;
    }


    public void setRptId(String id) {
        rptId = id;
    }

    private void setFactHeight() {//屏幕高度除去已占用的高度，剩下能用的高度
        DisplayMetricsUtil dmUtil = new DisplayMetricsUtil();
        int usedH = dmUtil.getUsedHeight(getActivity());
        // E.g. a 1920 px tall display with 120 px already used leaves 1800 px for the rows.
        factHeight = dm.heightPixels - usedH;
    }


    /* 初始化列表数据 */
    private void initListView() {
        // The list is reused across rebuilds so the adapter from an earlier pass and the new one
        // share the same object.
        if (viewList == null) {
            viewList = new ArrayList<DoctorWeek4TViewItem>();
        } else {
            viewList.clear();
        }

        // Rows are added in a fixed order: 64 spacer, chart, 42 spacer, comment text.
        if (outbedModel != null) {
            DoctorWeek4TViewItem subitem = new DoctorWeek4TViewItem();
            subitem.setStyle(MyListAdapter.STYLE_NONE);
            subitem.setNoneHeight(64);
            subitem.setBgColor(this.getResources().getColor(R.color.week_bg_color));
            viewList.add(subitem);

            subitem = new DoctorWeek4TViewItem();
            // Style 1 is the value of STYLE_BAR_CHART, which getView handles as the breath-pause
            // chart.
            subitem.setStyle(1);//呼吸暂停图
            subitem.setTitleXs(outbedModel.getPauseTitleXs());
            // The pause value labels go into the unit slot, which getView passes on to
            // setFactFlagXs.
            subitem.setUnitXs(outbedModel.getPauseValueXs());
            subitem.setBreathPauseList(outbedModel.getPauseDataList());
            subitem.setTitle(outbedModel.getPauseTitle());
            subitem.setUnitY1(outbedModel.getPauseY1());
            subitem.setUnitY2(outbedModel.getPauseY2());
            viewList.add(subitem);

            subitem = new DoctorWeek4TViewItem();
            subitem.setStyle(MyListAdapter.STYLE_NONE);
            subitem.setNoneHeight(42);
            subitem.setBgColor(this.getResources().getColor(R.color.week_bg_color));
            viewList.add(subitem);

            subitem = new DoctorWeek4TViewItem();
            subitem.setStyle(MyListAdapter.STYLE_LINE_T);
            subitem.setTitle(outbedModel.getPauseComment());
            subitem.setBgColor(this.getResources().getColor(R.color.week_bg_color));
            viewList.add(subitem);
        }

        // A fresh adapter is attached each time, so setItems without notifyDataSetChanged is
        // enough; setAdapter makes the list query the rows again.
        adapter = new MyListAdapter(this.getActivity());
        adapter.setItems(viewList);
        lv_srpt_list.setAdapter(adapter);
    }


    //获取报告数据
    private void getRptDetail_http(String rptId, final int curType) {//1004是离床
        // The stored session id travels as a request header, not in the JSON body.
        String sessionId = LocalShareInfo.getSessionId(this.getActivity());

        // setting parameter
        List<NameValuePair> paris = new ArrayList<NameValuePair>();
        paris.add(new BasicNameValuePair("id", rptId));
        paris.add(new BasicNameValuePair("type", String.valueOf(curType)));

        // The body is JSON built from the two pairs, id and the type as text, e.g. "1004".
        String postStr = SendJsonUtil.getJsonString(paris);

        RequestParams params = new RequestParams();//拼装请求参数
        try {
            params.setHeader("sessionId", sessionId);
            params.setContentType("application/json");
            // If the entity cannot be built, the error is only logged and the request is still
            // sent without that body.
            params.setBodyEntity(new StringEntity(postStr));
        } catch (UnsupportedEncodingException e) {
            LogPrinter.print("getRptDetail_http exception:", e);
        }

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/HealthRep/GetHealthRep", params, new RequestCallBack<String>() {//开始请求服务器
            @Override
            public void onFailure(HttpException error, String msg) {//请求失败时回调
                LogPrinter.print("getRptDetail_http send :" + curType + " onFailure:" + msg);
                // Any network failure falls back to the database copy saved by an earlier
                // successful load.
                notifyHandle(curType, true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> rspInfo) {//请求成功时回调
                //rspInfo.result : 返回的数据报文
                LogPrinter.print("getRptDetail_http return>>" + rspInfo.result);
                if (ValueCheck.isNotEmpty(rspInfo.result)) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                        int code = jsonObj.getInt("code");
                        // Code 0 means success; the whole response text, not the parsed object, is
                        // handed to parseRpt.
                        if (code == 0) {
                            parseRpt(rspInfo.result, curType);
                            notifyHandle(curType, false);
                        } else {
                            // Code 1 with error 1 logs the user out and returns without sending a
                            // handler message, so the list is never set; every other non-zero code
                            // falls back to local data.
                            if (code == 1) {
                                int error = jsonObj.getInt("error");
                                LogPrinter.print("authFollowReq_http return error data.error=" + error);
                                if (error == 1) {//1:未登录
                                    UserSettingActivity.loginOut(getActivity());
                                    return;
                                }
                            }
                            LogPrinter.print("getRptDetail_http :" + curType + "  return error data.");
                            notifyHandle(curType, true);
                        }
                    } catch (Exception e) {
                        // A missing "code" field, a body that is not a JSON object (failed cast)
                        // or a parse error in parseRpt all land here and fall back to local data.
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


    //获取到服务器的报告json后，解析json，并保存到数据库
    private void parseRpt(String json, int curType) {
        // Only type 1004 is parsed; any other type leaves outbedModel as it was.
        if (json != null && curType == 1004) {
            outbedModel = WeekRpt_OutbedModel.parseJson(json);
            if (outbedModel != null) {
                if (dbOutbed == null) {
                    dbOutbed = new DBWeekOutbed(this.getActivity());
                }
                // Saved under rptId so that getRptInfoFromLocal can find this report when a later
                // request fails.
                dbOutbed.saveData(outbedModel.getMaps(rptId));
            }
        }
    }

    //获取到报告数据后，准备好画图；服务器取数失败时改从本地取
    private void notifyHandle(final int curType, boolean isFromLocal) {
        // True means the server data is unusable, so the LOCAL step runs; false means outbedModel
        // is ready and FINISH draws it. Types other than 1004 send no message.
        if (isFromLocal) {
            if (curType == 1004) {
                uiHandle.sendEmptyMessageDelayed(CMD_OUTBED_LOCAL, 10);
            }
        } else {
            if (curType == 1004) {
                uiHandle.sendEmptyMessageDelayed(CMD_OUTBED_FINISH, 10);
            }
        }
    }

    //从服务器取数失败时，从数据库获取数据
    private void getRptInfoFromLocal(int curType, String id) {
        if (curType == 1004) {
            if (dbOutbed == null) {
                dbOutbed = new DBWeekOutbed(this.getActivity());
            }
            // Whatever find returns replaces outbedModel, so a model from an earlier load is not
            // kept.
            outbedModel = dbOutbed.find(id);
        }
        // Passes false so the next step is FINISH rather than another local load, which would
        // loop.
        notifyHandle(curType, false);
    }

    //数据准备好后显示报告
    private void showRptView(int curType) {
        if (curType == 1004) {
            initListView();
        }
    }





    /* adapter */
    public class MyListAdapter extends BaseAdapter {


        /**
         * Replaced wholesale by setItems; after that, addItem and deleteItem change the fragment's
         * viewList directly.
         */
        private List<DoctorWeek4TViewItem> items;
        private LayoutInflater mInflater;
        private Context context;

        final static int STYLE_LINE_T = 0;//文字说明
        final static int STYLE_BAR_CHART = 1;//图表
        final static int STYLE_NONE = 2;//不代表任何东西，只是空白,高度由item决定
        /**
         * Must stay above every style value, because ListView sorts recycled views by
         * getItemViewType; the styles are 0, 1 and 2.
         */
        final static int VIEW_TYPE_COUNT = 3;//有:STYLE_LINE_T,STYLE_BAR_CHART,STYLE_NONE 3种样式


        public MyListAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<DoctorWeek4TViewItem>();
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // add to the tail item
        public void addItem(final DoctorWeek4TViewItem item) {//向后追加一个item
            items.add(item);
            notifyDataSetChanged();
        }

        // delete pos item
        public void deleteItem(int pos) {//删除id=pos的item
            items.remove(pos);
            notifyDataSetChanged();
        }

        /**
         * Keeps the caller's list without calling notifyDataSetChanged, so it has to be set before
         * the adapter is attached.
         */
        public void setItems(List<DoctorWeek4TViewItem> list) {
            this.items = list;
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
            // The position is the id; rows have no stable ids of their own.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            DoctorWeek4TViewItem item = items.get(position);
            // The style doubles as the view type, so a recycled convertView always carries the
            // holder class that the matching case below expects.
            return item.getStyle();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder_LineT holder_linet = null;//view item_line_t 的结构类
            ViewHolder_None holder_none = null;//view item_none 的结构类
            ViewHolder_BreathPause holder_pause = null;

            final int type = getItemViewType(position);
            switch (type) {
                case STYLE_LINE_T://文字说明
                    // ListView passes back only views of the same type, so the tag cast in the
                    // else branch matches the holder made here.
                    if (convertView == null) {//第一次获取
                        convertView = mInflater.inflate(R.layout.listitem_doctor_line_t, null);
                        holder_linet = new ViewHolder_LineT(convertView);
                        convertView.setTag(holder_linet);//存tag，以后重用convertView时取出
                    } else {
                        holder_linet = (ViewHolder_LineT) convertView.getTag();//拿出已存的tag标签
                    }
                    holder_linet.title.setText(items.get(position).getTitle());
                    holder_linet.ll_top.setBackgroundColor(items.get(position).getBgColor());
                    break;

                case STYLE_NONE://none空白占位item
                    if (convertView == null) {//第一次获取
                        convertView = mInflater.inflate(R.layout.listitem_doctor_none, null);
                        holder_none = new ViewHolder_None(convertView);
                        convertView.setTag(holder_none);
                    } else {
                        holder_none = (ViewHolder_None) convertView.getTag();
                    }

                    // Integer math: with factHeight 1800 and noneHeight 42, 75600/1920 gives 39
                    // px. It is set on every bind because a recycled spacer may still have another
                    // row's height.
                    int height_top = factHeight * items.get(position).getNoneHeight() / 1920;
                    LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) holder_none.ll_top.getLayoutParams();
                    llayoutParams.height = height_top;
                    holder_none.ll_top.setLayoutParams(llayoutParams);
                    holder_none.ll_top.setBackgroundColor(items.get(position).getBgColor());
                    break;

                // The literal 1 matches STYLE_BAR_CHART; this row is drawn by BreathPauseView.
                case 1://breath pause
                    if (convertView == null) {//第一次获取
                        convertView = mInflater.inflate(R.layout.listitem_doctor_breathpause, null);
                        holder_pause = new ViewHolder_BreathPause(convertView);
                        convertView.setTag(holder_pause);
                    } else {
                        holder_pause = (ViewHolder_BreathPause) convertView.getTag();
                    }

                    // Every chart field is reset on each bind because a recycled view may have
                    // shown another row.
                    holder_pause.myView.setTitleXs(items.get(position).getTitleXs());
                    holder_pause.myView.setFactFlagXs(items.get(position).getUnitXs());
                    holder_pause.myView.setDataList(items.get(position).getBreathPauseList());
                    holder_pause.myView.setTitle(items.get(position).getTitle());
                    holder_pause.myView.setUnitY1(items.get(position).getUnitY1());
                    holder_pause.myView.setUnitY2(items.get(position).getUnitY2());
                    holder_pause.myView.setSecondPix(false);
                    break;
            }

            // A style outside the three cases returns convertView unchanged.
            return convertView;
        }

        //breath pause holder
        private class ViewHolder_BreathPause {
            BreathPauseView myView;
            LinearLayout ll_top;

            public ViewHolder_BreathPause(View view) {
                myView = (BreathPauseView) view.findViewById(R.id.bpv_view_breathpause);

                // factHeight*1046/1920 is computed in int before widening: 1800 gives 980, so
                // titleBarH = 206*980/1046 ≈ 193.0 and tailBarH = 60*980/1046 ≈ 56.2.
                float listHeight = factHeight * 1046 / 1920;
                float titleBarH = 206 * listHeight / 1046;
                float tailBarH = 60 * listHeight / 1046;
                float bodyH = 260;

                myView.setTitleBarHeight(titleBarH);
                myView.setTailBarHeight(tailBarH);

                ll_top = (LinearLayout) view.findViewById(R.id.ll_top_breathpause);
                LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
                // The fixed 260 body plus both bars, 260+193.0+56.2, truncates to 509 px. It is
                // set once at inflate, and recycled views keep it.
                llayoutParams.height = (int) (bodyH + titleBarH + tailBarH);
                ll_top.setLayoutParams(llayoutParams);


                // The colour is set once here, unlike the spacer and text rows, which take theirs
                // from each item in getView.
                ll_top.setBackgroundColor(getResources().getColor(R.color.week_bg_color));
            }
        }

        // our view holder of listitem_doctor_line_t
        private class ViewHolder_LineT {
            TextView title;
            LinearLayout ll_top;
            LinearLayout ll_none;
            LinearLayout ll_title;

            public ViewHolder_LineT(View view) {
                title = (TextView) view.findViewById(R.id.tv_doctor_title_linet);

                ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_linet);
                ll_none = (LinearLayout) view.findViewById(R.id.ll_doctor_none_linet);
                ll_title = (LinearLayout) view.findViewById(R.id.ll_doctor_title_linet);

                //调整布局，按1920的比例分配高度
                int height_top = factHeight * 66 / 1920;//分配66/1920给空白
                LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_none.getLayoutParams();
                llayoutParams.height = height_top;
                ll_none.setLayoutParams(llayoutParams);

                // E.g. 1800*300/1920 = 281 px for the text block.
                height_top = factHeight * 300 / 1920;//全面积的300/1920给文字
                llayoutParams = (LinearLayout.LayoutParams) ll_title.getLayoutParams();
                llayoutParams.height = height_top;
                ll_title.setLayoutParams(llayoutParams);

                // Unit 0 means raw pixels; with a 281 px block the size is 281/4 - 16 = 54 px.
                title.setTextSize(0, (height_top / 4) - 16);
            }
        }

        // our view holder of listitem_broken_chart
        private class ViewHolder_linechart {
            BrokenLineChartView myView;
            LinearLayout ll_top;

            public ViewHolder_linechart(View view) {
                myView = (BrokenLineChartView) view.findViewById(R.id.blcv_view_brokenchart);

                // The same 1046/1920 share that the breath-pause holder uses for listHeight,
                // applied in int: 1800 gives 980 px.
                int height_top = factHeight * 1046 / 1920;

                ll_top = (LinearLayout) view.findViewById(R.id.ll_top_brokenchart);
                LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
                llayoutParams.height = height_top;
                ll_top.setLayoutParams(llayoutParams);
            }
        }

        //none的holder
        private class ViewHolder_None {
            LinearLayout ll_top;

            public ViewHolder_None(View view) {
                // Height and colour are not fixed here; getView sets both on every bind from the
                // item.
                ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_none);
            }
        }
    }

}
