/*
 * Shows the HRV section of a weekly doctor report as a one-row list whose row is an Hrv4WeekView
 * chart. Loading runs as a chain of messages on uiHandle. The report is first requested by POST
 * with its id and type 1007. A good reply is parsed into heartModel and saved in DBSingleHrv,
 * while a failed, empty or error reply falls back to reading the same id from that database. When
 * the box flag is set, the request is skipped and only the database is read. Every path except a
 * session-expiry reply ends in initListView, which turns heartModel into one
 * DoctorSingle4TViewItem or shows an error text when it is null.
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
import com.ralvaria.xinxiao.view.Hrv4WeekView;
import com.ralvaria.xinxiao.view.HrvChartView;

import java.io.UnsupportedEncodingException;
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
 * The fragment must be attached to an activity while its messages run, because almost every step
 * calls getActivity(). setRptId and isReadFromBox have to be called before the first
 * CMD_HEART_HTTP message is handled for them to affect the load.
 */
public class DoctorWeekFragmentHrv extends Fragment {

    /**
     * Filled in onCreateView and read later by MyListAdapter to size the chart row, so the adapter
     * relies on onCreateView having already run.
     */
    private DisplayMetrics dm = null; /* 设备 分辨率 数据*/
    /**
     * Screen height minus whatever DisplayMetricsUtil.getUsedHeight reports for the activity,
     * computed once in setFactHeight.
     */
    private int factHeight = 0; /* 去除状态栏 实际有效高度*/

    private ListView lv_srpt_list = null;  /* 报告部分 容器*/
    /**
     * Rebuilt by initListView and handed by reference to the adapter; it holds one item on success
     * and none on failure.
     */
    private List<DoctorSingle4TViewItem> viewList = null; /* HRV 部分*/
    private MyListAdapter adapter = null; /* HRV 适配器 */

    /**
     * Set either by parseRpt from a good network reply or by getRptInfoFromLocal from the
     * database; a null here when initListView runs means the error text is shown instead of the
     * chart.
     */
    private SingleRpt_HrvModel_Parent heartModel = null; /* HRV 模型 */

    //本地数据
    private DBSingleHrv dbHeart = null; /* HRV 本地数据库 */

    /**
     * Used both as the "id" request field and as the database key for saving and finding; when it
     * is null the network step is skipped and the load finishes with no model.
     */
    private String rptId = null; /* 报告 Id */

    /**
     * When true, the handler never sends the network request and goes straight to the database
     * read.
     */
    private boolean isReadBox = false; /* 是否读取盒子数据 */

    /* 报告 滑动 监听 */
    private OnScrollListener scrollListener = null;

    /**
     * Only ever made visible here; the success path leaves its visibility as the layout sets it.
     */
    private TextView txt_hrv_error_title;


    /**
     * Kept public and without arguments because Android recreates fragments through this
     * constructor, so setup values arrive through the setters instead.
     */
    public DoctorWeekFragmentHrv() {
    }


    /**
     * 创建 布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the container passed in is not used for the root's layout
        // parameters.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.doctor_week_fragment, null);

        /* 获取 当前设备密度 */
        dm = new DisplayMetrics();
        // Must run before setFactHeight and before any adapter row is built, since both read dm.
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

        setFactHeight();

        txt_hrv_error_title = (TextView) view.findViewById(R.id.txt_hrv_error_title);
        // The load is started below with a 50 ms delay; anything set through setRptId or
        // isReadFromBox before that message is handled is seen by it.
        lv_srpt_list = (ListView) view.findViewById(R.id.lv_srpt_list);

        //发送消息 获取 报告 数据
        uiHandle.sendEmptyMessageDelayed(CMD_HEART_HTTP, 50);


        return view;
    }

    /**
     * 设置 报告 id
     */
    public void setRptId(String id) {
        // Only stored; it takes effect when the handler next processes CMD_HEART_HTTP, and it also
        // becomes the key for saving in parseRpt.
        this.rptId = id;

        System.out.println("DoctorSingleFragmentHeart: rptId" + rptId);
    }

    /**
     * 设置 是否读取 盒子数据
     */
    public void isReadFromBox(boolean status) {
        // Read by the CMD_HEART_HTTP case; true sends the load straight to the database.
        this.isReadBox = status;
    }

    /**
     * 给 图表 容器 设置 滑动 监听
     */
    public void setOnScrollListener(OnScrollListener listener) {
        // The listener is read each time a chart scrolls, so setting it after the rows exist still
        // works, and a null listener just drops the events.
        this.scrollListener = listener;
    }


    /**
     * 设置 有效显示数据 高度
     */
    private void setFactHeight() {
        DisplayMetricsUtil util = new DisplayMetricsUtil();
        // With dm.heightPixels of 1920 and a used height of 100, factHeight becomes 1820.
        factHeight = dm.heightPixels - util.getUsedHeight(getActivity());
    }

    /**
     * 数据填充 报告 容器
     */
    private void initListView() {

        // The same list object is reused on later calls, and clearing it guarantees at most one
        // item after each pass.
        if (viewList == null) {
            viewList = new ArrayList<DoctorSingle4TViewItem>();
        } else {
            viewList.clear();
        }

        //HRV 项
        if (heartModel != null) {
            // The single row is copied field by field from heartModel, with start and end ticks
            // and each sub-model, so the adapter reads only the item and never heartModel.
            DoctorSingle4TViewItem item = new DoctorSingle4TViewItem();
            item.setStyle(MyListAdapter.STYLE_HEART);
            item.setStartTick(heartModel.getStarttime());
            item.setEndTick(heartModel.getEndtime());

            item.setmSingleRpt_HrvModelLF(heartModel.getmSingleRpt_HrvModelHF());

            item.setmSingleRpt_HrvModelLFHF(heartModel.getmSingleRpt_HrvModelLFHF());
            item.setmSingleRpt_HrvModelDs(heartModel.getmSingleRpt_HrvModelDs());
            item.setmSingleRpt_HrvModelAvg(heartModel.getmSingleRpt_HrvModelAvg());
            item.setmSingleRpt_HrvModelSDNN(heartModel.getmSingleRpt_HrvModelSDNN());
            item.setmSingleRpt_HrvModelEndocrine(heartModel.getmSingleRpt_HrvModelEndocrine());
            item.setEndocrine(heartModel.getEndocrine());
            item.setmSingleRpt_HrvModelVlf(heartModel.getmSingleRpt_HrvModelVlf());
            item.setTemperature(heartModel.getTemperature());
            item.setHeartIndex(heartModel.getHeartIndex());
            item.setAvgBreathCount(heartModel.getAvgheart());

            item.setLF(heartModel.getLF());
            item.setHF(heartModel.getHF());
            item.setLF_HF(heartModel.getLF_HF());
            item.setDsValue(heartModel.getDcValue());
            item.setHRVSDNN(heartModel.getSDNN());

            // Each rebuilt row starts collapsed, which selects the shorter chart height in
            // getView.
            item.setIntrExp(false);

            // This is the only add, so the list shows exactly one chart on success.
            viewList.add(item);

        } else {

            // Tracks whether the upgrade prompt was shown so that the generic failure text below
            // does not overwrite it.
            boolean isShowText = false;

            // 2017/05/31 之前的报告没有 HRV 数据，给出升级提示
            if (getActivity() instanceof DoctorWeekRpt4TActivity){
                // The report time is multiplied by 1000 because Date takes milliseconds, so
                // getCurrentRepTime is treated as seconds.
                long timeInLong = ((DoctorWeekRpt4TActivity )getActivity()).getCurrentRepTime();
                SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd");

                try {
                    // The cutoff is parsed from a fixed string with the yyyy/MM/dd pattern, so it
                    // is local midnight at the start of that day.
                    Date versionDate = sd.parse("2017/05/31");
                    Date reportDate = new Date(timeInLong*1000);

                    // Only reports strictly earlier than the cutoff get the upgrade prompt; a
                    // report from the cutoff moment on falls through to the failure text.
                    if (reportDate.before(versionDate)){
                        txt_hrv_error_title.setText("    心晓健康报告将在2017年6月1日后增加HRV检测功能，请尽快升级您的心晓设备和心晓APP，谢谢您的支持和配合！");
                        txt_hrv_error_title.setVisibility(View.VISIBLE);
                        isShowText = true;
                    }

                } catch (ParseException e) {
                    // A parse failure leaves isShowText false, so the generic failure text is
                    // shown.
                    e.printStackTrace();
                }

            }

            // This is reached when no model was loaded and either the activity is another type or
            // the report is not older than the cutoff.
            if (!isShowText){
                txt_hrv_error_title.setText("获取数据失败！");
                txt_hrv_error_title.setVisibility(View.VISIBLE);
            }

        }


        // A fresh adapter is set on every pass, so the ListView drops its old rows and rebuilds
        // from viewList, even when that list is empty.
        adapter = new MyListAdapter(getActivity());
        adapter.setItems(viewList);
        lv_srpt_list.setAdapter(adapter);

    }




    /**
     * 网络 获取 单项 报告数据
     */
    private void getRptDetail_http(final String rptId, int type) {


        /* 获取 会话 id */
        String sessionId = LocalShareInfo.getSessionId(getActivity());

        // The two pairs become the JSON body through SendJsonUtil, for example id set to rptId and
        // type set to "1007".
        List<NameValuePair> paris = new ArrayList<NameValuePair>();

        paris.add(new BasicNameValuePair("id", rptId));
        paris.add(new BasicNameValuePair("type", String.valueOf(type)));

        String postStr = SendJsonUtil.getJsonString(paris);
        RequestParams params = new RequestParams();
        try {
            // The session id travels as a header, not in the body; a reply of code 1 with error 1
            // is treated as an expired session.
            params.setHeader("sessionId", sessionId);
            params.setContentType("application/json");
            // If StringEntity throws, the catch only logs it and the send below still runs.
            params.setBodyEntity(new StringEntity(postStr));
        } catch (UnsupportedEncodingException e) {
            LogPrinter.print("getRptDetail_http exception:", e);
        }

        // A final copy of type is kept because the anonymous callback can only capture final
        // locals.
        final int curType = type;
        HttpUtils http = new HttpUtils();
        // The callbacks arrive asynchronously, and each of them ends by posting a handler message,
        // except the session-expiry case.
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.10/Services/HealthRep/GetHealthRep", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogPrinter.print("getRptDetail_http send :" + curType
                                + " onFailure:" + msg);

                        // On a transport failure the chain falls back to the database through
                        // CMD_HEART_LOCAL.
                        notifyHandle(curType, true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> rspInfo) {
                        LogPrinter.print("getRptDetail_http return>>"
                                + rspInfo.result);

                        // Returns without posting anything once the fragment is detached, so the
                        // chain simply stops.
                        if (getActivity() == null) {
                            return;
                        }

                        // An empty body is handled like a failure and goes to the database.
                        if (!ValueCheck.isNotEmpty(rspInfo.result)) {
                            // 请求的数据为空
                            LogPrinter.print("getRptDetail_http send :"
                                    + curType + "  onSuccess, "
                                    + "but response data is empty.");

                            /** 如果返回数据为空，则通知界面获取本地数据 */
                            notifyHandle(curType, true);
                        } else {
                            try {
                                // 将返回的消息转成JSON
                                JSONTokener jsonParser = new JSONTokener(
                                        rspInfo.result);
                                // The cast fails if the body is not a JSON object, and the catch
                                // below then sends the chain to the database.
                                JSONObject jsonObj = (JSONObject) jsonParser
                                        .nextValue();
                                // getInt throws when "code" is missing, which also ends in the
                                // database fallback.
                                int code = jsonObj.getInt("code");
                                if (code == 0) {

                                    // 解析并保存报告
                                    parseRpt(rspInfo.result, curType);

                                    // After a successful parse, CMD_HEART_FINISH is posted
                                    // directly and the database is not read.
                                    notifyHandle(curType, false);

                                } else {
                                    if (code == 1) {
                                        // 读取返回错误数据
                                        int error = jsonObj.getInt("error");
                                        LogPrinter
                                                .print("authFollowReq_http return error data."
                                                        + "error=" + error);

                                        // 如果返回数据为session过期，退出到登入界面
                                        if (error == 1) {
                                            // On session expiry the user is logged out and no
                                            // message is posted, so initListView never runs for
                                            // this load.
                                            UserSettingActivity
                                                    .loginOut(getActivity());
                                            return;
                                        }
                                    }

                                    /** 其他情况下，就直接通知界面获取本地数据 */
                                    LogPrinter
                                            .print("getRptDetail_http :"
                                                    + curType + "  return error data.");

                                    // Any other code, and code 1 with an error other than 1, falls
                                    // back to the database.
                                    notifyHandle(curType, true);
                                }

                            } catch (Exception e) {
                                // This catch covers parse failures from the JSON above and
                                // exceptions thrown inside parseRpt.
                                LogPrinter.print("getRptDetail_http send :"
                                        + curType
                                        + "  onSuccess, return json is error.", e);
                                /** 如果返回数据解析有误，则通知界面获取本地数据 */

                                notifyHandle(curType, true);
                            }
                        }
                    }
                });
    }


    /**
     * 解析 网络 报告数据
     */
    private void parseRpt(String jsonStr, int type) {

        // A null body leaves heartModel unchanged.
        if (jsonStr != null) {

            //HRV（报告类型 1007）
            if (type == 1007) {

                // Overwrites heartModel even with null, so a reply that does not parse yields the
                // failure text and not stale data.
                heartModel = SingleRpt_HrvModel_Parent.parseJson(jsonStr);

                // Only a parsed model is saved, so a bad reply never touches the stored copy.
                if (heartModel != null) {
                    if (dbHeart == null) {
                        dbHeart = new DBSingleHrv(getActivity());
                    }
                    // The database is created lazily and shared with getRptInfoFromLocal, so the
                    // save and the later lookup use the same rptId key.
                    dbHeart.saveData(heartModel.getMaps(rptId));
                }

            }

        }
    }


    /**
     * The three message codes form the load chain: HTTP goes to LOCAL or FINISH, and LOCAL always
     * goes to FINISH.
     */
    private final int CMD_HEART_HTTP = 1;
    private final int CMD_HEART_LOCAL = 2;
    private final int CMD_HEART_FINISH = 3;


    /**
     * 发送消息 处理结果
     */

    @SuppressWarnings("deprecation")
    private Handler uiHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has been detached are dropped, so callbacks
            // that post late cannot touch views or the database.
            if (getActivity() == null) {
                return;
            }
            // The case values are the final int fields declared above, initialised with constants,
            // which Java accepts as case labels.
            switch (msg.what) {


                case CMD_HEART_HTTP:

                    // In box mode the database is read after 20 ms and rptId is not checked here,
                    // so a null id reaches the database lookup.
                    if (isReadBox) {
                        uiHandle.sendEmptyMessageDelayed(CMD_HEART_LOCAL, 20);
                        break;
                    }

                    if (rptId != null) {
                        // 1007 is the report type that parseRpt, notifyHandle and showRptView all
                        // test for; any other value would make the chain stop silently.
                        getRptDetail_http(rptId, 1007);
                    } else {
                        // 没有 rptId 时直接结束本次获取
                        uiHandle.sendEmptyMessage(CMD_HEART_FINISH);
                    }

                    break;

                case CMD_HEART_LOCAL:
                    // This is reached from box mode or from a network fallback.
                    getRptInfoFromLocal(1007, rptId);
                    break;

                case CMD_HEART_FINISH:

                    // This is the only place the list view is built.
                    showRptView(1007);

                    break;

            }
        }

    };


    /**
     * 通知 是否 读取 本地数据
     *
     * @param type   报告类型
     * @param isHttp 为 true 时读取本地数据，否则直接更新视图
     */
    private void notifyHandle(int type, boolean isHttp) {

        // The flag is named isHttp, but true means "go read the database" and false means "show
        // the view now".
        if (isHttp) {


            if (type == 1007) {
                // A small delay posts the next step as a new message instead of running it inside
                // the current callback.
                uiHandle.sendEmptyMessageDelayed(CMD_HEART_LOCAL, 10);
            }


        } else {


            if (type == 1007) {
                // Only type 1007 posts anything, so any other type ends the chain without showing
                // a view.
                uiHandle.sendEmptyMessageDelayed(CMD_HEART_FINISH, 10);
            }

        }
    }






    /**
     * 获取 本地 数据
     */
    private void getRptInfoFromLocal(int type, String rptId) {

        if (type == 1007) {
            // Created lazily, like in parseRpt, so whichever path runs first builds the single
            // instance.
            if (dbHeart == null) {
                dbHeart = new DBSingleHrv(getActivity());
            }
            // Overwrites heartModel; when find returns null the failure text is shown.
            heartModel = dbHeart.find(rptId);
        }
        // Always moves on to FINISH, whether or not the database held a record.
        notifyHandle(type, false);
    }

    /**
     * 更 新视图
     */
    private void showRptView(int type) {


        // Other types leave the list untouched.
        if (type == 1007) {
            initListView();
        }

    }





    /**
     * 报告 适配 器
     */
    public class MyListAdapter extends BaseAdapter {

        /**
         * The item style doubles as the view type, so it must stay in the range 0 to
         * VIEW_TYPE_COUNT minus 1, as the ListView requires.
         */
        static final int STYLE_HEART = 0; //HRV 内容
        /**
         * A new style would need this count raised, or the ListView rejects the larger view type.
         */
        static final int VIEW_TYPE_COUNT = 1; //视图个数

        /**
         * Starts as an empty list and is replaced by setItems with the fragment's viewList.
         */
        private List<DoctorSingle4TViewItem> items; //实体对象
        private LayoutInflater mInflater;  //视图渲染器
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
         * Swaps the reference without notifyDataSetChanged, which is fine here only because it is
         * called before setAdapter.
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
            // With one style, every row reports type 0, so recycled views are always chart rows.
            return items.get(position).getStyle();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // pos is a final copy so that the expand callback can record state on the right item
            // later.
            int type = getItemViewType(position);
            final int pos = position;

            switch (type) {

                case STYLE_HEART:  // HRV 渲染
                    final ViewHolder_Heart holder_heart;
                    // The holder is stored in the view's tag so that a recycled view skips the
                    // findViewById lookup.
                    if (convertView == null) {
                        convertView = mInflater.inflate(
                                R.layout.listitem_doctor_hrvchart_week, null);
                        holder_heart = new ViewHolder_Heart(convertView);
                        convertView.setTag(holder_heart);
                    } else {
                        holder_heart = (ViewHolder_Heart) convertView.getTag();
                    }


                    // All report values are pushed onto the chart on every bind, because a
                    // recycled view still holds the previous row's values.
                    holder_heart.myView.setmSingleRpt_HrvModel(items.get(position).getmSingleRpt_HrvModelLF());
                    holder_heart.myView.setmSingleRpt_HrvModelLFHF(items.get(position).getmSingleRpt_HrvModelLFHF());
                    holder_heart.myView.setmSingleRpt_HrvModelDS(items.get(position).getmSingleRpt_HrvModelDs());
                    holder_heart.myView.setmSingleRpt_HrvModelAvg(items.get(position).getmSingleRpt_HrvModelAvg());
                    holder_heart.myView.setmSingleRpt_HrvModelSDNN(items.get(position).getmSingleRpt_HrvModelSDNN());
                    holder_heart.myView.setHrvModelEndocrine(items.get(position).getmSingleRpt_HrvModelEndocrine());

                    holder_heart.myView.setStartTick(items.get(position).getStartTick());
                    holder_heart.myView.setEndTick(items.get(position).getEndTick());

                    // The drs value is always cleared to an empty string.
                    holder_heart.myView.setDrs("");

                    // The six alarm strings are read fresh from LocalShareInfo on each bind under
                    // fixed keys and passed straight to the chart.
                    String tpStr = LocalShareInfo.getHintInfo(context, "hrvTPAlarmkey");
                    String lfhf = LocalShareInfo.getHintInfo(context, "hrvlfhfAlarmkey");
                    String dsStr = LocalShareInfo.getHintInfo(context, "hrvlfdcAlarmkey");
                    String sdnnStr = LocalShareInfo.getHintInfo(context, "hrvlfSDNNAlarmkey");
                    String lfStr = LocalShareInfo.getHintInfo(context, "hrv_lf_alarmkey");
                    String hfStr = LocalShareInfo.getHintInfo(context, "hrv_hf_alarmkey");

                    holder_heart.myView.setAlarmsTP(tpStr);
                    holder_heart.myView.setAlarmsLFHF(lfhf);
                    holder_heart.myView.setAlarmsDC(dsStr);
                    holder_heart.myView.setAlarmsSDNN(sdnnStr);
                    holder_heart.myView.setAlarmsLF(lfStr);
                    holder_heart.myView.setAlarmsHF(hfStr);

                    // These values and the sub-models above come from the item, while the alarms
                    // come from shared storage.
                    holder_heart.myView.setLF_HF(items.get(position).getLF_HF());
                    holder_heart.myView.setHF(items.get(position).getHF());
                    holder_heart.myView.setLF(items.get(position).getLF());
                    holder_heart.myView.setHeartIndex(items.get(position).getHeartIndex());
                    holder_heart.myView.setAvgheart(items.get(position).getAvgBreathCount());

                    holder_heart.myView.setDsValue(items.get(position).getDsValue());
                    holder_heart.myView.setDsSDNN(items.get(position).getHRVSDNN());

                    holder_heart.myView.setmEndocrine(items.get(position).getEndocrine());
                    holder_heart.myView.setHrvModelTemp(items.get(position).getmSingleRpt_HrvModelVlf());
                    holder_heart.myView.setmVlfValue(items.get(position).getTemperature());


                    // The height comes from the item's stored expand state. With heightPixels
                    // 1280, collapsed is 1280*1831/1920 = 1220 and expanded is 1280*2666/1920 =
                    // 1777, using integer division.
                    if (!items.get(position).isIntrExp()) {

                        // 设置报告布局页面高度
                        int height_top = dm.heightPixels * 1831 / 1920;
                        // This cast requires the chart's parent in the row layout to be a
                        // LinearLayout; otherwise it throws ClassCastException.
                        LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) holder_heart.myView
                                .getLayoutParams();
                        llayoutParams.height = height_top;
                        holder_heart.myView.setLayoutParams(llayoutParams);

                    } else {

                        // 设置报告布局页面高度
                        int height_top = dm.heightPixels * 2666 / 1920;
                        // The expanded height exceeds the screen height whenever heightPixels is
                        // large enough, for example 1777 against 1280.
                        LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) holder_heart.myView
                                .getLayoutParams();
                        llayoutParams.height = height_top;
                        holder_heart.myView.setLayoutParams(llayoutParams);

                    }

                    // A final local reference lets the expand callback resize this exact chart
                    // without going through the holder.
                    final Hrv4WeekView heartChartV = holder_heart.myView;
                    // Each callback opens a DialogExplanation titled with a fixed label, with a
                    // body read from LocalShareInfo under its own key.
                    holder_heart.myView.addExplanationListener(new Hrv4WeekView.ExplanationListener() {

                        @Override
                        public void showSlowExplanation() {
                            String hintTitle = LocalShareInfo.getHintInfo(context, "hrvhf");
                            String name = "胃肠功能指数";

                            // The dialog is built with the row's adapter context, which is the
                            // fragment's activity.
                            final DialogExplanation dialog = new DialogExplanation(context, name, hintTitle);

                            // Tapping outside closes the dialog, and the close callback below
                            // cancels it as well.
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
                            String hintTitle = LocalShareInfo.getHintInfo(context, "hrvlfhf");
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
                            String hintTitle = LocalShareInfo.getHintInfo(context, "hrvlf");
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

                            String hintTitle = LocalShareInfo.getHintInfo(context, "daycurbenchmarkSDNN");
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
                        public void showDayExplanation() {

                            String hintTitle = LocalShareInfo.getHintInfo(context, "hrvdcinfoKey");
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
                        public void showBaseExplanation() {

                            String hintTitle = LocalShareInfo.getHintInfo(context, "sleepbenchheartbeat");
                            String titleStr = "长期睡眠基准心率";

                            final DialogExplanation dialog = new DialogExplanation(context, titleStr, hintTitle);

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
                            // This shares the "averageheartbeat" hint key with
                            // showNightLongExplanation; only the titles differ.
                            String hintTitle = LocalShareInfo.getHintInfo(context, "averageheartbeat");
                            String titleStr = "当次睡眠基准心率";

                            final DialogExplanation dialog = new DialogExplanation(context, titleStr, hintTitle);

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
                        public void showCurNightExplanation() {//心脏总能量指数

                            String hintTitle = LocalShareInfo.getHintInfo(context, "hrvHeartIndex");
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
                        public void showNightLongExplanation() {//平均心率

                            String hintTitle = LocalShareInfo.getHintInfo(context, "averageheartbeat");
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

                        // Left empty, so this explanation opens nothing.
                        @Override
                        public void showCurDayExplanation() {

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
                                public void doClose() {
                                    dialog.cancel();
                                }
                            });


                        }
                    });


                    // The height change is applied directly to the chart's layout params, so it
                    // shows without rebuilding the list.
                    holder_heart.myView.addExpandListener(new HrvChartView.ExpandListener() {

                        @Override
                        public void expandChanged(boolean isExp) {

                            // Recording the state on the item keeps the chosen height when the row
                            // is rebound or recycled, since getView reads isIntrExp.
                            items.get(pos).setIntrExp(isExp);

                            // 设置图表布局页面高度
                            if (!isExp) {
                                // These are the same ratios as in getView; both places must change
                                // together or a rebind will snap the chart to a different height.
                                int height_top = dm.heightPixels * 1831 / 1920;
                                LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) heartChartV
                                        .getLayoutParams();
                                llayoutParams.height = height_top;
                                heartChartV.setLayoutParams(llayoutParams);
                            } else {
                                // 设置报告布局页面高度
                                int height_top = dm.heightPixels * 2666 / 1920;
                                LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) heartChartV
                                        .getLayoutParams();
                                llayoutParams.height = height_top;
                                heartChartV.setLayoutParams(llayoutParams);
                            }
                        }
                    });

                    // 添加滑动监听器
                    holder_heart.myView.AddScrollListener(new OnScrollListener() {
                                @Override
                                public void onScroll(boolean isScroll) {
                                    // The fragment-level listener is checked at scroll time, so it
                                    // can be null or replaced at any point.
                                    if (scrollListener != null)
                                        scrollListener.onScroll(isScroll);
                                }
                            });

                    // Called last, after every value, alarm string and listener has been set on
                    // the chart.
                    holder_heart.myView.loadChart2View();
                    break;


            }

            // For a type other than STYLE_HEART, convertView is returned as passed in, which may
            // be null.
            return convertView;
        }


        /**
         * ll_top is never assigned in the constructor, so only myView is populated.
         */
        private class ViewHolder_Heart {
            LinearLayout ll_top;
            Hrv4WeekView myView;

            public ViewHolder_Heart(View view) {
                // The row layout must contain a view with this id that is an Hrv4WeekView, or the
                // cast throws.
                myView = (Hrv4WeekView) view.findViewById(R.id.hcv_view_hrvchart_week);
            }
        }
    }
}
