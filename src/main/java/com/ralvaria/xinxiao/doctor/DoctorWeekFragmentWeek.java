/*
 * Shows one weekly health report as a single ListView of typed rows, and lets the user comment on
 * that report, reply to comments and take a screenshot for sharing. The report is requested from
 * the server and, when that fails, rebuilt from four local database tables that each successful
 * response also writes to. The general, chart, visit and comment sections append rows in order to
 * the shared items list, and WeekRptListAdapter draws each row by its style number. Every step
 * runs as a uiHandle message: fetch, local fallback, final render, comment send, comment reload
 * and the two share steps.
 */
package com.ralvaria.xinxiao.doctor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.Const;
import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.comm.WeekScreenShot;
import com.ralvaria.xinxiao.db.doctor.DBWeekHomeBrokenLineChart;
import com.ralvaria.xinxiao.db.doctor.DBWeekHomeComments;
import com.ralvaria.xinxiao.db.doctor.DBWeekHomeGeneral;
import com.ralvaria.xinxiao.db.doctor.DBWeekHomeVisitStat;
import com.ralvaria.xinxiao.dialog.DialogWriteComment;
import com.ralvaria.xinxiao.model.doctor.Week_HomeBrokenLineChartModel;
import com.ralvaria.xinxiao.model.report.CommentModel;
import com.ralvaria.xinxiao.model.report.GeneralModel;
import com.ralvaria.xinxiao.model.report.VisitStatModel;
import com.ralvaria.xinxiao.report.ReportVisitItemInfo;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.BrokenLineChartView;
import com.ralvaria.xinxiao.view.CircleImageView1;
import com.ralvaria.xinxiao.view.CirqueImageView;
import com.ralvaria.xinxiao.view.HorizontialListView;
import com.ralvaria.xinxiao.view.OuterRaceImageView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DoctorWeekFragmentWeek extends Fragment{

	/**
	 * Screen metrics read in onCreateView; only heightPixels is used, to compute factHeight.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Usable height in pixels. Every scaled row height in this file is factHeight * n / 1920, so
	 * it must be set before any row view or view holder is created.
	 */
	private int factHeight = 0;

	private ListView lv_srpt_list = null;
	private WeekRptListAdapter adapter = null;
	/**
	 * Row models for the report list, filled by the set*ListView methods. The adapter keeps a
	 * reference to this same list object, not a copy.
	 */
	private List<DoctorListViewItem> items = null;
	/**
	 * Id of the report shown. Callbacks compare their own id with this field and drop responses
	 * for a report that is no longer shown.
	 */
	private String rptId = null;

	private DBWeekHomeGeneral generalDB = null;
	private DBWeekHomeVisitStat visitDB = null;
	private DBWeekHomeComments commentDB = null;
	private DBWeekHomeBrokenLineChart brlcDB = null;
	/**
	 * Stays true until the view exists. While it is true, setRptId only stores the id, because
	 * onCreateView queues the first fetch itself.
	 */
	private boolean isFristShow = true;

	/**
	 * What uiHandle does for each message: CMD_HTTP fetches the report or renders the empty state,
	 * CMD_LOCAL rebuilds from the database, CMD_FINISH renders the list, the two comment commands
	 * send or reload comments, and the share commands scroll to the top and then take the
	 * screenshot.
	 */
	private final int CMD_HTTP = 1;
	private final int CMD_LOCAL = 2;
	private final int CMD_FINISH = 3;
	private final int CMD_SEND_COMMENT = 4;
	private final int CMD_GET_COMMENT = 5;
	private final int CMD_SHARE_PREPARE = 6;
	private final int CMD_SHARE_START = 7;

	/**
	 * Passed to the detail activity opened from the four score icons. It is sent only when it is
	 * non-null.
	 */
	private String friendNick = null;

	/**
	 * Inflates the layout and works out factHeight before any rows exist. It then queues the first
	 * load 50 ms later, so the fetch runs in a later handler pass instead of inside view creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.doctor_single_fragment, null);
		this.dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.dm);
		setFactHeight();
		this.lv_srpt_list = ((ListView)view.findViewById(R.id.lv_srpt_list));
		this.adapter = new DoctorWeekFragmentWeek.WeekRptListAdapter(getActivity());
		uiHandle.sendEmptyMessageDelayed(CMD_HTTP ,50);

		// From here on, a new report id starts its own fetch in setRptId.
		this.isFristShow = false;

		return view;
	}

	/**
	 * Changing the report after the view exists queues a new CMD_HTTP. A response still on its way
	 * for the old id is then ignored by the id check in its callback.
	 */
	public void setRptId(String rptid){
		this.rptId = rptid;
		if(!this.isFristShow){
			uiHandle.sendEmptyMessageDelayed(CMD_HTTP ,50);
		}
	}

	public void setFriendNick(String nick){
		// A null nick is ignored, so any nick set before stays in place.
		if(nick != null){
			this.friendNick = nick;
		}
	}

	/**
	 * Starts a two-step share. CMD_SHARE_PREPARE scrolls to the top, then CMD_SHARE_START takes
	 * the shot 20 ms later.
	 */
	public void startShare(){
		uiHandle.sendEmptyMessageDelayed(CMD_SHARE_PREPARE ,10);
	}
	/**
	 * 设置实际可用的显示高度
	 */
	private void setFactHeight() {
		// factHeight is the screen height minus whatever DisplayMetricsUtil.getUsedHeight reports
		// for this activity. Example: 1920 minus 300 gives 1620.
		DisplayMetricsUtil dmu = new DisplayMetricsUtil();
		factHeight = this.dm.heightPixels - dmu.getUsedHeight(this.getActivity());
	}

	/**
	 * 显示示例数据
	 */
	private void initListView(){
		// Reuses or creates the list, but with a report id set a new list replaces it, so the
		// cleared one is dropped.
		if(items == null){
			items = new ArrayList<DoctorListViewItem>();
		}else{
			items.clear();
		}
		// With a report id, the rows are fixed sample content built in the same row order that
		// real data produces. Without one, the list holds a single style-11 row.
		if(this.rptId != null){
			items = new ArrayList<DoctorListViewItem>();

			DoctorListViewItem sub = new DoctorListViewItem();
			// Style 0 is an empty spacer. Its noneHeight is scaled by factHeight / 1920, so 40
			// becomes 33 px when factHeight is 1600 (64000 / 1920, truncated).
			sub.setStyle(0);
			sub.setNoneHeight(40);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(1);
			sub.setImageId(R.drawable.mid_ball);
			sub.setStartLen(1);
			sub.setScore(75);
			sub.setPreScore(0);
			sub.setHealthRate(80);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(0);
			sub.setNoneHeight(92);
			items.add(sub);

			// Four ring icons. Each has its own alert flag, end angle, colour and a current angle
			// that starts at 0 and is advanced by the drawing animation.
			sub = new DoctorListViewItem();
			sub.setStyle(2);
			sub.setOrAlert1(false);
			sub.setOrAngle1(295);
			sub.setOrCurAngle1(0);
			sub.setOrColor1(0xDD78);
			sub.setOrAlert2(false);
			sub.setOrAngle2(277);
			sub.setOrCurAngle2(0);
			sub.setOrColor2(0xDD78);
			sub.setOrAlert3(false);
			sub.setOrAngle3(252);
			sub.setOrCurAngle3(0);
			sub.setOrColor3(0xFFD200);
			sub.setOrAlert4(false);
			sub.setOrAngle4(216);
			sub.setOrCurAngle4(0);
			sub.setOrColor4(0xA62A87);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(0);
			sub.setNoneHeight(52);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(3);
			sub.setTitle("周健康建议");
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(0);
			sub.setNoneHeight(54);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(4);
			sub.setTitle("您的心率高于83次/分出现0次，低于43次/分出现0次，建议您继续保持。");
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(0);
			sub.setNoneHeight(80);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(4);
			sub.setTitle("离床次数总计4次，次数较多，建议您睡前避免过量饮水。");
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(0);
			sub.setNoneHeight(26);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(5);
			sub.setNoneHeight(101);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(0);
			sub.setNoneHeight(20);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(6);
			List<String> titleYs = new ArrayList<String>();
			titleYs.add("0");
			titleYs.add("-");
			titleYs.add("50");
			titleYs.add("60");
			titleYs.add("70");
			titleYs.add("80");
			titleYs.add("90");
			titleYs.add("100");
			sub.setTitleYs(titleYs);
			List<String> titleXs = new ArrayList<String>();
			titleXs.add("周日");
			titleXs.add("周一");
			titleXs.add("周二");
			titleXs.add("周三");
			titleXs.add("周四");
			titleXs.add("周五");
			titleXs.add("周六");
			sub.setTitleXs(titleXs);
			List<String> unitXs = new ArrayList<String>();
			unitXs.add("2015-07-26");
			unitXs.add("2015-07-27");
			unitXs.add("2015-07-28");
			unitXs.add("2015-07-29");
			unitXs.add("2015-07-30");
			unitXs.add("2015-07-31");
			unitXs.add("2015-08-01");
			sub.setUnitXs(unitXs);
			List<LineDataInfo> dataList = new ArrayList<LineDataInfo>();
			// Chart points store times in seconds: the parsed midnight is divided by 1000, and
			// each later day adds 24*3600 = 86400. If parsing fails, tick stays 0 and the seven
			// points start at the epoch.
			long tick = 0;
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date = format.parse("2015-07-26");
				tick = date.getTime()/1000;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			LineDataInfo info = new LineDataInfo();
			info.tick = tick;
			info.score = 83;
			dataList.add(info);
			info = new LineDataInfo();
			info.tick = tick + 1*24*3600;
			info.score = 86;
			dataList.add(info);
			info = new LineDataInfo();
			info.tick = tick + 2*24*3600;
			info.score = 73;
			dataList.add(info);
			info = new LineDataInfo();
			info.tick = tick + 3*24*3600;
			info.score = 75;
			dataList.add(info);
			info = new LineDataInfo();
			info.tick = tick + 4*24*3600;
			info.score = 77;
			dataList.add(info);
			info = new LineDataInfo();
			info.tick = tick + 5*24*3600;
			info.score = 59;
			dataList.add(info);
			info = new LineDataInfo();
			info.tick = tick + 6*24*3600;
			info.score = 74;
			dataList.add(info);
			sub.setLineDataList(dataList);
			sub.setTitle("周健康指数变化趋势");
			sub.setUnitY1("指数");
			sub.setUnitY2("(分)");
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(0);
			sub.setNoneHeight(22);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(7);
			sub.setImageId(R.drawable.test_avatar);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(0);
			sub.setNoneHeight(54);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(8);
			sub.setTitle("评论");
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(0);
			sub.setNoneHeight(26);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(9);
			sub.setTitle("女儿：");
			sub.setSubTitle("老爸，昨晚是不是多喝了2杯没睡好？");
			sub.setBtnTitle("回复");
			sub.setImageId(R.drawable.test_avatar);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(10);
			sub.setTitle("儿子回复女儿：");
			sub.setSubTitle("姐，咱老爸肯定又是酒逢知己千杯少啊~");
			sub.setBtnTitle("回复");
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(10);
			sub.setTitle("我回复女儿：");
			sub.setSubTitle("对，儿子懂我！");
			sub.setBtnTitle("回复");
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(5);
			sub.setNoneHeight(101);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(9);
			sub.setTitle("老伴：");
			sub.setSubTitle("你们在这聊的这么开心，我一晚上没睡好。");
			sub.setBtnTitle("回复");
			sub.setImageId(R.drawable.test_avatar);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(10);
			sub.setTitle("我回复老伴：");
			sub.setSubTitle("辛苦辛苦，哈哈~");
			sub.setBtnTitle("回复");
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(5);
			sub.setNoneHeight(101);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(9);
			sub.setTitle("老伴：");
			sub.setSubTitle("一晚上打鼾！");
			sub.setBtnTitle("回复");
			sub.setImageId(R.drawable.test_avatar);
			items.add(sub);

			sub = new DoctorListViewItem();
			sub.setStyle(0);
			sub.setNoneHeight(200);
			items.add(sub);
		}else{
			// With no report, a single style-11 row makes the adapter draw the no-data view.
			DoctorListViewItem sub = new DoctorListViewItem();
			sub.setStyle(11);
			items.add(sub);
		}

		// A new adapter is set on the list, not the old adapter refreshed, so every row view is
		// rebuilt.
		this.adapter = new DoctorWeekFragmentWeek.WeekRptListAdapter(getActivity());
		this.adapter.setItems(items);
		this.lv_srpt_list.setAdapter(this.adapter);
	}

	/**
	 * 设置周通用信息
	 * @param data
	 * @param preScore
	 */
	private void setGeneralListView(GeneralModel data,int preScore){
		// Appends the score section for real data: spacer, score ring, spacer, the four ring
		// icons, spacer, advice header, the advice rows, and a divider. It reads `items` as it is
		// and never clears it, so callers clear it first.
		DoctorListViewItem sub;//设置日周通用信息和综合评分
		sub = new DoctorListViewItem();
		sub.setStyle(0);
		sub.setNoneHeight(72);
		items.add(sub);

		sub = new DoctorListViewItem();
		sub.setStyle(1);
		// Picks the ring picture from the total score. Exactly 100 gives the full image, 61 to 99
		// the middle one, and 60 or lower the low one; a score of 60 gets the low image.
		if(data.getTotalscore()==100){
			sub.setImageId(R.drawable.full_ball);
		}else if(data.getTotalscore()>60){
			sub.setImageId(R.drawable.mid_ball);
		}else{
			sub.setImageId(R.drawable.low_ball);
		}
		sub.setStartLen(1);
		sub.setScore(data.getTotalscore());
		sub.setPreScore(preScore);
		sub.setHealthRate(data.getBeaten());
		items.add(sub);

		sub = new DoctorListViewItem();
		sub.setStyle(0);
		sub.setNoneHeight(92);
		items.add(sub);

		//设置心率、呼吸、睡眠、hrv四个小图标
		sub = new DoctorListViewItem();
		// Each metric is passed to Const with its own second argument (30, 20, 15 and 35), which
		// sets the alert flag, ring angle and colour for that icon.
		sub.setStyle(2);
		sub.setOrAlert1(Const.isAlert(data.getHeartbeatscore(), 30));
		sub.setOrAngle1(Const.getAngle(data.getHeartbeatscore(), 30));
		sub.setOrCurAngle1(0);
		sub.setOrColor1(Const.getColor(data.getHeartbeatscore(), 30));
		sub.setOrAlert2(Const.isAlert(data.getBreathscore(), 20));
		sub.setOrAngle2(Const.getAngle(data.getBreathscore(), 20));
		sub.setOrCurAngle2(0);
		sub.setOrColor2(Const.getColor(data.getBreathscore(), 20));
		sub.setOrAlert3(Const.isAlert(data.getSleepscore(), 15));
		sub.setOrAngle3(Const.getAngle(data.getSleepscore(), 15));
		sub.setOrCurAngle3(0);
		sub.setOrColor3(Const.getColor(data.getSleepscore(), 15));
		sub.setOrAlert4(Const.isAlert(data.getHrvscore(), 35));
		sub.setOrAngle4(Const.getAngle(data.getHrvscore(), 35));
		sub.setOrCurAngle4(0);
		sub.setOrColor4(Const.getColor(data.getHrvscore(), 35));
		items.add(sub);

		sub = new DoctorListViewItem();
		sub.setStyle(0);
		sub.setNoneHeight(52);
		items.add(sub);

		sub = new DoctorListViewItem();
		sub.setStyle(3);
		sub.setTitle("周健康建议");
		items.add(sub);

		sub = new DoctorListViewItem();
		sub.setStyle(0);
		sub.setNoneHeight(54);
		items.add(sub);

		// A null or empty advices array adds no advice rows and no trailing spacer. Example with
		// three advices: advice, 80, advice, 80, advice, 26.
		String[] advices = data.getAdvices();
		for(int j=0;advices != null && j<advices.length;j++){

			sub = new DoctorListViewItem();
			sub.setStyle(4);
			sub.setTitle(advices[j]);
			items.add(sub);

			if(j+1 < advices.length){
				sub = new DoctorListViewItem();
				sub.setStyle(0);
				sub.setNoneHeight(80);
				items.add(sub);
			}else{
				sub = new DoctorListViewItem();
				sub.setStyle(0);
				sub.setNoneHeight(26);
				items.add(sub);
			}
		}

		// The style-5 divider closes the score section before the chart or visit rows.
		sub = new DoctorListViewItem();
		sub.setStyle(5);
		sub.setNoneHeight(101);
		items.add(sub);
	}

	/**
	 * 设置周折线图
	 * @param baseModel
	 */
	private void setLineChartView(Week_HomeBrokenLineChartModel baseModel){
		// Appends the weekly line chart between spacers of 20 and 22. Every chart field is copied
		// from the model as it is, with no check on the list lengths.
		DoctorListViewItem sub = new DoctorListViewItem();
		sub.setStyle(0);
		sub.setNoneHeight(20);
		items.add(sub);//插入折线图，间距20

		sub = new DoctorListViewItem();
		sub.setStyle(6);
		sub.setTitleYs(baseModel.getBaseTitleYs());
		sub.setTitleXs(baseModel.getBaseTitleXs());
		sub.setUnitXs(baseModel.getBaseValueXs());
		sub.setLineDataList(baseModel.getBaseDataList());
		sub.setTitle(baseModel.getBaseTitle());
		sub.setUnitY1(baseModel.getBaseY1());
		sub.setUnitY2(baseModel.getBaseY2());
		items.add(sub);

		sub = new DoctorListViewItem();
		sub.setStyle(0);
		sub.setNoneHeight(22);
		items.add(sub);//折线图后间距22
	}

	/**
	 * 设置好友访问次数横排列列表
	 * @param visitlist
	 */
	private void setVisitStatListView(List<VisitStatModel> visitlist){
		// Turns each visitor into a display entry, with the count changed to a string for the
		// TextView. The list must not be null; callers check for null and for size before calling.
		List<ReportVisitItemInfo> vlist = new ArrayList<ReportVisitItemInfo>();
		for(int j=0;j<visitlist.size();j++){
			ReportVisitItemInfo map = new ReportVisitItemInfo();
			map.setTitle(visitlist.get(j).getName());
			map.setCount(String.valueOf(visitlist.get(j).getCount()));
			map.setImgurl(visitlist.get(j).getAvatar());
			vlist.add(map);
		}

		// A single style-7 row holds all visitors. The adapter shows them in a horizontal list
		// inside that row.
		DoctorListViewItem sub = new DoctorListViewItem();
		sub.setStyle(7);
		sub.setImageId(R.drawable.test_avatar);
		sub.setVisits(vlist);
		items.add(sub);

		sub = new DoctorListViewItem();
		sub.setStyle(0);
		sub.setNoneHeight(54);
		items.add(sub);
	}

	/**
	 * 设置评论内容
	 * @param commentList
	 */
	private void setCommentListView(List<CommentModel> commentList){
		DoctorListViewItem sub = new DoctorListViewItem();
		sub.setStyle(8);
		sub.setTitle("评论");
		items.add(sub);

		sub = new DoctorListViewItem();
		sub.setStyle(0);
		sub.setNoneHeight(26);
		items.add(sub);

		// The mobile number stored on this device decides which names are shown as the local user
		// ("我") instead of by name.
		String locMobile = LocalShareInfo.getMobile(getActivity());
		for(int i=0;commentList != null && i<commentList.size();i++){
			final CommentModel comm = commentList.get(i);
			// A comment whose toid is null or blank is top level; any other comment is a reply.
			// The rows follow the order that CommentModel.sort gave.
			if(comm.getToid() == null
					|| comm.getToid().trim().equals("")){//顶级评论
				// A divider goes before each top-level comment except at index 0, so the first
				// comment sits right under the header. A reply at index 0 followed by a top-level
				// comment still gets a divider.
				if(i>0){
					sub = new DoctorListViewItem();
					sub.setStyle(5);
					sub.setNoneHeight(101);
					items.add(sub);
				}

				sub = new DoctorListViewItem();
				sub.setStyle(9);
				// The sender match ignores case, and a null vmobile falls back to the sender's
				// name.
				if(comm.getVmobile() != null && 
						comm.getVmobile().equalsIgnoreCase(locMobile)){
					sub.setTitle("我：");
				}else{
					sub.setTitle(comm.getUser() + "：");
				}
				sub.setSubTitle(comm.getContent());
				sub.setBtnTitle("回复");
				sub.setImageId(R.drawable.test_avatar);
				sub.setImageUrl(comm.getAvatar());
				sub.setCid(comm.getCid());
				items.add(sub);
			}else{//子评论
				// Reply titles join sender and receiver as "<sender>回复<receiver>：", with either
				// side replaced by "我" when it matches the local mobile. Example: sender is the
				// local user and receiver's toname is A, so the title is "我回复A：".
				String titleStr = "";
				if(comm.getVmobile() != null && comm.getVmobile().equalsIgnoreCase(locMobile)){
					titleStr = "我回复";
				}else{
					titleStr = comm.getUser() + "回复";
				}

				if(comm.getTomobile() != null && comm.getTomobile().equalsIgnoreCase(locMobile)){
					titleStr += "我：";
				}else{
					titleStr += comm.getToname() + "：";
				}

				sub = new DoctorListViewItem();
				sub.setStyle(10);
				sub.setTitle(titleStr);
				sub.setSubTitle(comm.getContent());
				sub.setBtnTitle("回复");
				// The cid is kept on the row so that pressing its reply button sends the reply
				// against this comment.
				sub.setCid(comm.getCid());
				items.add(sub);
			}
		}
		// The large bottom spacer is added only when there is at least one comment. With none, the
		// header and its spacer end the list.
		if(commentList != null && commentList.size() > 0){
			sub = new DoctorListViewItem();
			sub.setStyle(0);
			sub.setNoneHeight(200);
			items.add(sub);
		}
	}

	/**
	 * Posts the report id as JSON with the session id in a header. On success it parses the report
	 * and renders; an empty body, a bad code or bad JSON falls back to the local database, and an
	 * error of 1 logs the user out. The "type" value 1001 is sent as it is.
	 */
	private void getRptDetail_http(final String rptId){
		String sessionId = LocalShareInfo.getSessionId(getActivity());

		List <NameValuePair> paris = new ArrayList<NameValuePair>(); 
		paris.add(new BasicNameValuePair("id", rptId)); 
		paris.add(new BasicNameValuePair("type", String.valueOf(1001)));

		final String postStr = SendJsonUtil.getJsonString(paris);
		System.out.println("weekFragment getRptDetail_http:"+postStr);
		RequestParams params = new RequestParams(); 
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getRptDetail_http exception:" , e );
		}

		HttpUtils http = new HttpUtils(); 
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/HealthRep/GetHealthRep", 
				params, 
				new RequestCallBack<String>(){ 
			@Override 
			public void onFailure(HttpException error, String msg) { 
				LogPrinter.print("getRptDetail_http send onFailure:" + msg);
				// A network failure falls back to local data with no report id check, so it loads
				// whatever report is current when CMD_LOCAL runs.
				notifyHandle(true);
			} 

			@Override 
			public void onSuccess(ResponseInfo<String> rspInfo) { 
				LogPrinter.print("getRptDetail_http return>>"+rspInfo.result);
				// A detached fragment has no activity, and both parsing and the database helpers
				// need one, so the response is dropped.
				if(getActivity() == null){
					return;
				}
				// Drops a response whose id is no longer the one shown, because parseRpt would
				// otherwise overwrite the rows of the newer report.
				if(!rptId.equals(DoctorWeekFragmentWeek.this.rptId)){
					return;
				}
				if(!ValueCheck.isNotEmpty(rspInfo.result)){
					LogPrinter.print("getRptDetail_http send onSuccess, but response data is empty.");
					notifyHandle(true);
				}else{
					try {
						JSONTokener jsonParser = new JSONTokener(rspInfo.result); 
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue(); 
						int code = jsonObj.getInt("code");
						// Code 0 means success. parseRpt both builds the rows and saves them to
						// the database, then CMD_FINISH is queued 10 ms later.
						if(code == 0){
							parseRpt(rspInfo.result);
							notifyHandle(false);
						}else{
							// Code 1 with error 1 logs the user out and returns without the local
							// fallback. Any other failure code loads the cached copy.
							if(code == 1){
								int error = jsonObj.getInt("error");
								LogPrinter.print("authFollowReq_http return error data.error="+error);
								if(error == 1){
									UserSettingActivity.loginOut(getActivity());
									return;
								}
							}
							LogPrinter.print("getRptDetail_http  return error data.");
							notifyHandle(true);
						}
					} catch (Exception e) {
						LogPrinter.print("getRptDetail_http send  onSuccess, return json is error." , e );
						notifyHandle(true);
					}
				}
			}
		}); 
	}

	/**
	 * Sends a new comment, or a reply when cid is non-null. On code 0 it queues CMD_GET_COMMENT to
	 * reload all comments. There is no local fallback and no id check here; on failure only a log
	 * line is written.
	 */
	private void sendComment_http(String rptId, String cid, String content){
		String sessionId = LocalShareInfo.getSessionId(getActivity());

		List <NameValuePair> paris = new ArrayList<NameValuePair>(); 
		paris.add(new BasicNameValuePair("reportid", rptId));
		// Leaving out cid makes the request a top-level comment, which is what the header's write
		// button sends.
		if(cid != null){
			paris.add(new BasicNameValuePair("cid", cid));
		}
		paris.add(new BasicNameValuePair("msg", content));
		final String postStr = SendJsonUtil.getJsonString(paris);

		RequestParams params = new RequestParams(); 
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			// The message body is encoded as UTF-8 so that free text typed by the user keeps
			// non-ASCII characters.
			params.setBodyEntity(new StringEntity(postStr,"utf-8"));
		} catch (Exception e) {
			LogPrinter.print("getReportId_http exception:" , e );
		}

		HttpUtils http = new HttpUtils(); 
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/HealthRep/HealthRepSenCommentNews", 
				params, 
				new RequestCallBack<String>(){ 
			@Override 
			public void onFailure(HttpException error, String msg) { 
				LogPrinter.print("sendComment_http send onFailure:" + msg);
			} 

			@Override 
			public void onSuccess(ResponseInfo<String> rspInfo) { 
				LogPrinter.print("sendComment_http return>>"+rspInfo.result);
				if(!ValueCheck.isNotEmpty(rspInfo.result)){
					LogPrinter.print("sendComment_http send onSuccess, but response data is empty.");
				}else{
					try {
						JSONTokener jsonParser = new JSONTokener(rspInfo.result); 
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue(); 
						int code = jsonObj.getInt("code");
						if(code == 0){
							uiHandle.sendEmptyMessage(CMD_GET_COMMENT);
						}else{
							if(code == 1){
								int error = jsonObj.getInt("error");
								LogPrinter.print("authFollowReq_http return error data.error="+error);
								if(error == 1){
									UserSettingActivity.loginOut(getActivity());
									return;
								}
							}
							LogPrinter.print("sendComment_http return error data.");
						}
					} catch (Exception e) {
						LogPrinter.print("sendComment_http send onSuccess, return json is error." , e );
					}
				}
			}
		}); 
	}

	/**
	 * Fetches only the comments for the report. On code 0 it replaces the comment rows and
	 * re-renders. Failures are only logged, and an error of 1 logs the user out.
	 */
	private void getComment_http(final String rptId){
		String sessionId = LocalShareInfo.getSessionId(getActivity());

		List <NameValuePair> paris = new ArrayList<NameValuePair>(); 
		paris.add(new BasicNameValuePair("reportid", rptId));
		final String postStr = SendJsonUtil.getJsonString(paris);

		RequestParams params = new RequestParams(); 
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getReportId_http exception:" , e );
		}

		HttpUtils http = new HttpUtils(); 
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/HealthRep/GetReportComment", 
				params, 
				new RequestCallBack<String>(){ 
			@Override 
			public void onFailure(HttpException error, String msg) { 
				LogPrinter.print("getComment_http send onFailure:" + msg);
			} 

			@Override 
			public void onSuccess(ResponseInfo<String> rspInfo) { 
				LogPrinter.print("getComment_http return>>"+rspInfo.result);
				if(getActivity() == null){
					return;
				}
				// A null id can't match, and a response for a report that is no longer shown is
				// dropped.
				if(rptId == null || !rptId.equals(DoctorWeekFragmentWeek.this.rptId)){
					return;
				}
				if(!ValueCheck.isNotEmpty(rspInfo.result)){
					LogPrinter.print("getComment_http send onSuccess, but response data is empty.");
				}else{
					try {
						JSONTokener jsonParser = new JSONTokener(rspInfo.result); 
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue(); 
						int code = jsonObj.getInt("code");
						if(code == 0){
							// The comment section is swapped inside `items` before CMD_FINISH
							// rebuilds the adapter.
							parseCommentReport(rspInfo.result);
							uiHandle.sendEmptyMessage(CMD_FINISH);
						}else{
							if(code == 1){
								int error = jsonObj.getInt("error");
								LogPrinter.print("authFollowReq_http return error data.error="+error);
								if(error == 1){
									UserSettingActivity.loginOut(getActivity());
								}
							}
							LogPrinter.print("getComment_http return error data.");
						}
					} catch (Exception e) {
						LogPrinter.print("getComment_http send onSuccess, return json is error." , e );
					}
				}
			}
		}); 
	}

	/**
	 * 解析评论json串
	 * @param jsonStr
	 */
	private void parseCommentReport(final String jsonStr){
		// Replaces everything from the first style-8 comment header to the end of `items` with
		// freshly built comment rows, then saves the comments keyed by report id and time. A null
		// parse result leaves the list unchanged.
		if(jsonStr != null){
			List<CommentModel> commentList = CommentModel.parseJson(jsonStr);
			commentList = CommentModel.sort(commentList, null);
			if(commentList != null){
				int i=0;
				// Finds the first comment header. If none exists, i ends at the list size and
				// nothing is removed, so the new comment rows are added at the end.
				while(i<this.items.size() && this.items.get(i).getStyle() != 8){
					i++;
				}
				// Removing at index i again and again cuts off the tail. Example: 30 rows with the
				// header at 20 leaves rows 0 to 19.
				while(this.items.size()>=i+1){
					this.items.remove(i);
				}
				setCommentListView(commentList);
				if(this.commentDB == null){
					this.commentDB = new DBWeekHomeComments(getActivity());
				}
				List<ContentValues> saveList = new ArrayList<ContentValues>();
				for(i=0; i<commentList.size(); i++){
					saveList.add(commentList.get(i).getMaps(this.rptId));
				}
				// The extra arguments name the columns rptid and time that the comment table's
				// saveData receives with the rows.
				this.commentDB.saveData(saveList, "rptid","time");
			}
		}
	}

	/**
	 * 解析报告json串
	 * @param jsonStr
	 */
	private void parseRpt(final String jsonStr){
		// Rebuilds `items` from a report response and stores each part in its table. The chart,
		// visits and comments are added only when the general part parsed, so without it the list
		// stays empty and showRptView shows the no-data row.
		if(jsonStr != null){
			if(items == null){
				items = new ArrayList<DoctorListViewItem>();
			}else{
				items.clear();
			}
			GeneralModel data = GeneralModel.parseJson(jsonStr);
			if(data != null){
				// Start and end times are set to 0 before saving the general model.
				data.setStarttime(0);
				data.setEndtime(0);
				if(this.generalDB == null){
					this.generalDB = new DBWeekHomeGeneral(getActivity());
				}
				// The previous score comes from the model's lastscore and is drawn by the score
				// ring.
				int preScore = data.getLastscore();
				setGeneralListView(data,preScore);
				this.generalDB.saveData(data.getMaps(this.rptId));
			}

			Week_HomeBrokenLineChartModel baseModel = Week_HomeBrokenLineChartModel.parseJson(jsonStr);
			// Row order is fixed by call order: general, chart, visits, comments.
			// parseCommentReport relies on the comment header coming last when it cuts the tail.
			if(baseModel != null && data != null){
				if(this.brlcDB == null){
					this.brlcDB = new DBWeekHomeBrokenLineChart(getActivity());
				}
				setLineChartView(baseModel);
				this.brlcDB.saveData(baseModel.getMaps(this.rptId));
			}

			List<VisitStatModel> visitlist = VisitStatModel.parseJson(jsonStr);
			// An empty visitor list adds no row and saves nothing.
			if(visitlist != null && visitlist.size()>0 && data != null){
				setVisitStatListView(visitlist);
				if(this.visitDB == null){
					this.visitDB = new DBWeekHomeVisitStat(getActivity());
				}
				List<ContentValues> saveList = new ArrayList<ContentValues>();
				for(int i=0; i<visitlist.size(); i++){
					saveList.add(visitlist.get(i).getMaps(this.rptId));
				}
				// Visitors are saved keyed by report id and vmobile.
				this.visitDB.saveData(saveList, "rptid","vmobile");
			}

			// Comments are read from the same response, sorted, drawn and then saved keyed by
			// report id and time.
			List<CommentModel> commentList = CommentModel.parseJson(jsonStr);
			commentList = CommentModel.sort(commentList, null);
			if(commentList != null && data != null){
				setCommentListView(commentList);
				if(this.commentDB == null){
					this.commentDB = new DBWeekHomeComments(getActivity());
				}
				List<ContentValues> saveList = new ArrayList<ContentValues>();
				for(int i=0; i<commentList.size(); i++){
					saveList.add(commentList.get(i).getMaps(this.rptId));
				}
				this.commentDB.saveData(saveList, "rptid","time");
			}
		}
	}

	/**
	 * true means the server could not be used, so the local data is loaded next; false means rows
	 * are ready and only need rendering. Both post their message 10 ms later.
	 */
	private void notifyHandle(boolean isHttp){
		if(isHttp){
			uiHandle.sendEmptyMessageDelayed(CMD_LOCAL ,10);
		}else{
			uiHandle.sendEmptyMessageDelayed(CMD_FINISH ,10);
		}
	}

	/**
	 * 从本地数据库获取数据,并显示
	 * @param rptid
	 */
	private void getRptInfoFromLocal(String rptid){
		// Rebuilds the rows from the four local tables under the same rules as parseRpt. Without a
		// cached general row, nothing is added and the no-data view follows. It always ends by
		// queuing the render.
		if(items == null){
			items = new ArrayList<DoctorListViewItem>();
		}else{
			items.clear();
		}
		if(this.generalDB == null){
			this.generalDB = new DBWeekHomeGeneral(getActivity());
		}
		// This is the fallback after a failed fetch, so it reads only cached copies of earlier
		// successful responses.
		GeneralModel generalData = this.generalDB.find(rptid);
		if(generalData != null){
			int preScore = generalData.getLastscore();
			setGeneralListView(generalData,preScore);
		}

		if(this.brlcDB == null){
			this.brlcDB = new DBWeekHomeBrokenLineChart(getActivity());
		}
		Week_HomeBrokenLineChartModel baseModel = this.brlcDB.find(rptid);
		// The chart, visits and comments need the general data, just as in parseRpt, so partial
		// cache rows alone never render.
		if(baseModel != null && generalData != null){
			setLineChartView(baseModel);
		}

		if(this.visitDB == null){
			this.visitDB = new DBWeekHomeVisitStat(getActivity());
		}
		List<VisitStatModel> visitlist = this.visitDB.find(rptid);
		if(visitlist != null && visitlist.size()>0 && generalData != null){
			setVisitStatListView(visitlist);
		}

		if(this.commentDB == null){
			this.commentDB = new DBWeekHomeComments(getActivity());
		}
		List<CommentModel> commentList = this.commentDB.find(rptid);
		commentList = CommentModel.sort(commentList, null);
		if(commentList != null && generalData != null){
			setCommentListView(commentList);
		}

		notifyHandle(false);
	}

	/**
	 * Runs every step on the main thread, so all reads and writes of `items` and the list view
	 * happen from one thread.
	 */
	private Handler uiHandle = new Handler(){  
		@Override  
		public void handleMessage(Message msg) {  
			// Messages that arrive after the fragment is detached are dropped, since each step
			// needs the activity.
			if(getActivity() == null){
				return;
			}
			switch(msg.what){
			case CMD_HTTP:
				// With no report id there is nothing to fetch, so it goes straight to the render,
				// which shows the no-data row.
				if(rptId != null){
					getRptDetail_http(rptId);
				}else{
					uiHandle.sendEmptyMessage(CMD_FINISH);
				}
				break;
			case CMD_LOCAL:
				getRptInfoFromLocal(rptId);
				break;
			case CMD_FINISH:
				showRptView();
				break;
			case CMD_SEND_COMMENT:
				// The dialog places the cid and text in a CommentModel carried in msg.obj; a null
				// cid makes a top-level comment.
				CommentModel comment = (CommentModel)msg.obj;
				sendComment_http(rptId, comment.getCid(), comment.getContent());
				break;
			case CMD_GET_COMMENT:
				getComment_http(rptId);
				break;
			// Scrolls to the first row first, so the screenshot starts at the top. The 20 ms delay
			// gives the list time to lay out before the shot.
			case CMD_SHARE_PREPARE:
				lv_srpt_list.setSelection(0);
				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_START, 20);
				break;
			case CMD_SHARE_START:
				// The shot combines this background picture with the list and its adapter, under
				// the name "weekreportshare".
				Bitmap bgBit = BitmapFactory.decodeResource(getResources(), R.drawable.mainbackground);
				WeekScreenShot.shoot(getActivity(), bgBit, lv_srpt_list, adapter, "weekreportshare");
				break;
			}  
		}  
	};

	/**
	 * Final render step. It sets a new adapter over `items` and turns an empty list or a missing
	 * id into the single no-data row.
	 */
	private void showRptView(){
		if(items == null){
			items = new ArrayList<DoctorListViewItem>();
		}
		// A null id also clears any rows left over, so an old report is never shown under no id.
		if(items.size()<=0 || this.rptId == null){
			System.out.println("DoctorSingleFragmentDay show no data view rptid:" + this.rptId);
			items.clear();
			DoctorListViewItem sub = new DoctorListViewItem();
			sub.setStyle(11);
			items.add(sub);
		}

		this.adapter = new DoctorWeekFragmentWeek.WeekRptListAdapter(getActivity());
		this.adapter.setItems(items);
		this.lv_srpt_list.setAdapter(this.adapter);
	}

	/**
	 * 显示评论编辑框
	 */
	private void doWriteComment(String cid){
		// Opens the comment dialog; cid is the comment being replied to, or null for a new
		// top-level comment. On send, the dialog is closed and the text goes to uiHandle as
		// CMD_SEND_COMMENT; cancel only closes it.
		final String commentId = cid;
		final DialogWriteComment dialog = new DialogWriteComment(getActivity());
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.addCommentClickListener(new DialogWriteComment.CommentClickListener() {

			@Override
			public void doSend(String text) {
				dialog.cancel();
				Message msg = uiHandle.obtainMessage();
				msg.what = CMD_SEND_COMMENT;
				CommentModel comment = new CommentModel();
				comment.setCid(commentId);
				comment.setContent(text);
				msg.obj = comment;
				uiHandle.sendMessage(msg);
			}

			@Override
			public void doCancel() {
				dialog.cancel();
			}

		});
	}

	/**
	 * 访问好友列表
	 *
	 */
	private class WeekVisitListAdapter extends BaseAdapter {
		/**
		 * Adapter for the horizontal list of visitors inside the style-7 row. Each position shows
		 * the visitor's name, visit count and round avatar.
		 */
		private Context mContext = null;
		private LayoutInflater mInflater = null;
		private List<ReportVisitItemInfo> visitList = null;

		public WeekVisitListAdapter(Context context){
			this.mContext = context;
			this.visitList = new ArrayList<ReportVisitItemInfo>();
			this.mInflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(ReportVisitItemInfo item){
			this.visitList.add(item);
		}

		public void addAll(List<ReportVisitItemInfo> list){
			// Replaces the list reference instead of appending, so the adapter then shows exactly
			// the given list and shares it with the caller.
			this.visitList = list;
		}

		public void clearAll(){
			this.visitList.clear();
		}

		@Override
		public int getCount() {
			return this.visitList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.visitList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// Inflates a new view on every call and ignores convertView, so no item views are
			// reused.
			int imageHeight;
			View view = this.mInflater.inflate(R.layout.report_visitstat_item, null);
			ReportVisitItemInfo item = this.visitList.get(pos);

			TextView tv_friend_trip_visititem = (TextView)view.findViewById(
					R.id.tv_report_trip_visititem);
			tv_friend_trip_visititem.setText(item.getCount());

			TextView tv_title_visititem = (TextView)view.findViewById(
					R.id.tv_title_visititem);
			tv_title_visititem.setText(item.getTitle());

			final CircleImageView1 imageView = (CircleImageView1)view.findViewById(
					R.id.iv_report_pic_visititem);
			final CircleImageView1 theImage = imageView;
			// The row height is factHeight * 265 / 1920. Example: 1620 * 265 / 1920 = 223 px.
			int divWidth = 265;
			int factHeight = DoctorWeekFragmentWeek.this.factHeight;
			int height_top = (factHeight * divWidth/1920);
			LinearLayout ll_top = (LinearLayout)view.findViewById(R.id.ll_report_visititem);
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
			layoutParam.height = height_top;
			ll_top.setLayoutParams(layoutParam);

			imageHeight = height_top;
			// With a URL, the avatar loader gets a throwaway ImageView; the result is drawn into
			// the real view either straight away, when a bitmap is returned, or later through the
			// callback. Without a URL, the default avatar is used. Any exception is only printed.
			try{
				if(item.getImgurl() != null){
					AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();
					final int imageHeight1 = height_top;
					ImageView myImageView = new ImageView(getActivity());
					Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, item.getImgurl(), 
							new AsyncBitmapLoader.ImageCallBack(){

						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							theImage.setImageBitmap(bitmap, imageHeight1);
						}
					});
					if(bitmap != null){
						theImage.setImageBitmap(bitmap, imageHeight);
					}
				}else{
					theImage.setImageResource(R.drawable.test_avatar, imageHeight);
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			return view;
		}

	}

	/**
	 * 显示周报告的list
	 *
	 */
	public class WeekRptListAdapter extends BaseAdapter {
		/**
		 * getItemViewType returns the row's style, so VIEW_TYPE_COUNT must stay larger than the
		 * highest style (11). A new style needs its own constant, a case in getView and a higher
		 * count.
		 */
		final static int VIEW_TYPE_COUNT = 12;
		final static int STYLE_NONE = 0;
		final static int STYLE_CIRQUE = 1;
		final static int STYLE_OUTRACE = 2;
		final static int STYLE_S_T = 3;
		final static int STYLE_ANIM_I_T = 4;
		final static int STYLE_LINE = 5;
		final static int STYLE_LINECHART = 6;
		final static int STYLE_VISITSTAT = 7;
		final static int STYLE_T_E = 8;
		final static int STYLE_CI_T_T_B = 9;
		final static int STYLE_T_T_B = 10;
		final static int STYLE_NODATA = 11;
		/**
		 * The adapter's own list, replaced by setItems; once setItems is called it is the
		 * fragment's `items` list itself.
		 */
		private Context context = null;
		private List<DoctorListViewItem> items;
		private LayoutInflater mInflater = null;
		private int fontsize = 46;
		private int titlefontsize = 54;

		public WeekRptListAdapter(Context mContext) {
			this.context = mContext;
			this.items = new ArrayList<DoctorListViewItem>();
			this.mInflater = (LayoutInflater) context.  
					getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}

		public void addItem(DoctorListViewItem item){
			items.add(item);
			this.notifyDataSetChanged();
		}

		public void deleteItem(int pos){
			items.remove(pos);

			this.notifyDataSetChanged();
		}

		/**
		 * Takes the caller's list as it is and asks the ListView to redraw.
		 */
		public void setItems(List<DoctorListViewItem> p_items){
			items = p_items;

			this.notifyDataSetChanged();
		}

		public void setFontSize(int p_fontSize){
			this.fontsize = p_fontSize;
		}

		public void setTitlefontsize(int p_titlefontsize) {
			this.titlefontsize = p_titlefontsize;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public DoctorListViewItem getItem(int position) {
			return this.items.get(position);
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
			return this.items.get(position).getStyle();
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// One holder per style. Only the holder for this row's type is used, recovered from
			// the recycled view's tag or made with a new view.
			ViewHolder_None holder_none = null;
			ViewHolder_Cirque holder_cirque = null;
			ViewHolder_Outrace holder_outrace = null;
			ViewHolder_St holder_st = null;
			ViewHolder_Animit holder_animit = null;
			ViewHolder_linechart holder_chart = null;
			ViewHolder_VisitStat holder_wv = null;
			ViewHolder_Te holder_te = null;
			ViewHolder_Cittb holder_cittb = null;
			ViewHolder_Ttb holder_ttb = null;
			ViewHolder_nodata holder_nodata = null;

			// The ListView passes back only a convertView of the same type, so casting the tag to
			// the matching holder is safe per case.
			int type = this.getItemViewType(pos);
			switch (type) {
			case STYLE_NONE:
				if (convertView == null) {
					convertView = this.mInflater.inflate(R.layout.listitem_report_none, null);
					holder_none = new  ViewHolder_None(convertView);
					convertView.setTag(holder_none);
				}else{
					holder_none = (ViewHolder_None) convertView.getTag();
				}
				// A spacer's height is scaled per row from noneHeight. Example: noneHeight 92 with
				// factHeight 1620 gives 1620 * 92 / 1920 = 77 px.
				int factHeight = DoctorWeekFragmentWeek.this.factHeight;
				int height_top = (factHeight * this.items.get(pos).getNoneHeight()/1920);
				LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)holder_none.ll_top.getLayoutParams();
				layoutParam.height = height_top;
				holder_none.ll_top.setLayoutParams(layoutParam);
				break;
			case STYLE_CIRQUE:
				if (convertView == null) {
					convertView = this.mInflater.inflate(R.layout.listitem_report_cirque, null);
					holder_cirque = new  ViewHolder_Cirque(convertView);
					convertView.setTag(holder_cirque);
				}else{
					holder_cirque = (ViewHolder_Cirque) convertView.getTag();
				}
				holder_cirque.image.setImageResource(this.items.get(pos).getImageId());
				holder_cirque.image.setScore(this.items.get(pos).getScore());
				holder_cirque.image.setStartLen(this.items.get(pos).getStartLen());
				holder_cirque.image.setHealthRate(this.items.get(pos).getHealthRate());
				holder_cirque.image.setPreScore(this.items.get(pos).getPreScore());
				// The ring reports its drawn length, and the model stores it, so a rebind
				// continues from that point instead of from the start. The pos+1 check skips the
				// store for the last row in the list.
				holder_cirque.image.addDrawListener(new CirqueImageView.DrawListener(){
					@Override
					public void doDraw(int len) {
						if(pos+1<items.size()){
							items.get(pos).setStartLen(len);
						}
					}
				});
				holder_cirque.image.startWave();
				break;
			case STYLE_OUTRACE:
				if (convertView == null) {
					convertView = this.mInflater.inflate(R.layout.listitem_report_outerrace, null);
					holder_outrace = new  ViewHolder_Outrace(convertView);
					convertView.setTag(holder_outrace);
				}else{
					holder_outrace = (ViewHolder_Outrace) convertView.getTag();
				}

				// Each ring gets its icon, end angle, colour and saved current angle before
				// startWave. The listener saves the current angle back to the model, just as the
				// score ring does.
				holder_outrace.image1.setImageResource(R.drawable.ico_index_heartbeat);
				holder_outrace.image1.setEndAngle(this.items.get(pos).getOrAngle1());
				holder_outrace.image1.setWaveColor(this.items.get(pos).getOrColor1());
				holder_outrace.image1.setCurrentAngle(this.items.get(pos).getOrCurAngle1());
				holder_outrace.image1.addDrawListener(new OuterRaceImageView.DrawListener(){
					@Override
					public void doDraw(int angle) {
						if(pos+1<items.size()){
							items.get(pos).setOrCurAngle1(angle);
						}
					}
				});
				holder_outrace.image1.startWave();
				if(this.items.get(pos).isOrAlert1()){
					holder_outrace.alertImg1.setVisibility(View.VISIBLE);
				}else{
					holder_outrace.alertImg1.setVisibility(View.GONE);
				}
				// Tapping a ring opens the weekly detail screen on tab 1 to 4, matching the
				// heartbeat, breath, pillow and HRV icons, with the report id and, when set, the
				// friend nick. It is started for a result with request code 1.
				holder_outrace.image1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DoctorWeekFragmentWeek.this.getActivity(), 
								DoctorWeekRpt4TActivity.class);
						intent.putExtra("tabid", 1);
						intent.putExtra("rptid", DoctorWeekFragmentWeek.this.rptId);
						if(friendNick != null){
							intent.putExtra("friendNick", friendNick);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						DoctorWeekFragmentWeek.this.startActivityForResult(intent, 1);
					}
				});

				holder_outrace.image2.setImageResource(R.drawable.ico_index_breath);
				holder_outrace.image2.setEndAngle(this.items.get(pos).getOrAngle2());
				holder_outrace.image2.setWaveColor(this.items.get(pos).getOrColor2());
				holder_outrace.image2.setCurrentAngle(this.items.get(pos).getOrCurAngle2());
				holder_outrace.image2.addDrawListener(new OuterRaceImageView.DrawListener(){
					@Override
					public void doDraw(int angle) {
						if(pos+1<items.size()){
							items.get(pos).setOrCurAngle2(angle);
						}
					}
				});
				holder_outrace.image2.startWave();
				if(this.items.get(pos).isOrAlert2()){
					holder_outrace.alertImg2.setVisibility(View.VISIBLE);
				}else{
					holder_outrace.alertImg2.setVisibility(View.GONE);
				}
				holder_outrace.image2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DoctorWeekFragmentWeek.this.getActivity(), 
								DoctorWeekRpt4TActivity.class);
						intent.putExtra("tabid", 2);
						intent.putExtra("rptid", DoctorWeekFragmentWeek.this.rptId);
						if(friendNick != null){
							intent.putExtra("friendNick", friendNick);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						DoctorWeekFragmentWeek.this.startActivityForResult(intent, 1);
					}
				});

				holder_outrace.image3.setImageResource(R.drawable.ico_index_pillow);
				holder_outrace.image3.setEndAngle(this.items.get(pos).getOrAngle3());
				holder_outrace.image3.setWaveColor(this.items.get(pos).getOrColor3());
				holder_outrace.image3.setCurrentAngle(this.items.get(pos).getOrCurAngle3());
				holder_outrace.image3.addDrawListener(new OuterRaceImageView.DrawListener(){
					@Override
					public void doDraw(int angle) {
						if(pos+1<items.size()){
							items.get(pos).setOrCurAngle3(angle);
						}
					}
				});
				holder_outrace.image3.startWave();
				if(this.items.get(pos).isOrAlert3()){
					holder_outrace.alertImg3.setVisibility(View.VISIBLE);
				}else{
					holder_outrace.alertImg3.setVisibility(View.GONE);
				}
				holder_outrace.image3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DoctorWeekFragmentWeek.this.getActivity(), 
								DoctorWeekRpt4TActivity.class);
						intent.putExtra("tabid", 3);
						intent.putExtra("rptid", DoctorWeekFragmentWeek.this.rptId);
						if(friendNick != null){
							intent.putExtra("friendNick", friendNick);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						DoctorWeekFragmentWeek.this.startActivityForResult(intent, 1);
					}
				});

				holder_outrace.image4.setImageResource(R.drawable.ico_index_hrv);
				holder_outrace.image4.setEndAngle(this.items.get(pos).getOrAngle4());
				holder_outrace.image4.setWaveColor(this.items.get(pos).getOrColor4());
				holder_outrace.image4.setCurrentAngle(this.items.get(pos).getOrCurAngle4());
				holder_outrace.image4.addDrawListener(new OuterRaceImageView.DrawListener(){
					@Override
					public void doDraw(int angle) {
						if(pos+1<items.size()){
							items.get(pos).setOrCurAngle4(angle);
						}
					}
				});
				holder_outrace.image4.startWave();
				if(this.items.get(pos).isOrAlert4()){
					holder_outrace.alertImg4.setVisibility(View.VISIBLE);
				}else{
					holder_outrace.alertImg4.setVisibility(View.GONE);
				}
				holder_outrace.image4.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DoctorWeekFragmentWeek.this.getActivity(), 
								DoctorWeekRpt4TActivity.class);
						intent.putExtra("tabid", 4);
						intent.putExtra("rptid", DoctorWeekFragmentWeek.this.rptId);
						if(friendNick != null){
							intent.putExtra("friendNick", friendNick);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						DoctorWeekFragmentWeek.this.startActivityForResult(intent, 1);
					}
				});
				break;

			case STYLE_S_T:
				if (convertView == null) {
					convertView = this.mInflater.inflate(R.layout.listitem_report_s_t, null);
					holder_st = new  ViewHolder_St(convertView);
					convertView.setTag(holder_st);
				}else{
					holder_st = (ViewHolder_St) convertView.getTag();
				}
				holder_st.title.setText(this.items.get(pos).getTitle());
				break;
			case STYLE_ANIM_I_T:
				if (convertView == null) {
					convertView = this.mInflater.inflate(R.layout.listitem_report_anim_i_t, null);
					holder_animit = new  ViewHolder_Animit(convertView);
					convertView.setTag(holder_animit);
				}else{
					holder_animit = (ViewHolder_Animit) convertView.getTag();
				}
				// The swing animation is loaded and started again on every bind, and the last
				// frame is kept when it ends.
				Animation shake = AnimationUtils.loadAnimation(this.context, R.anim.swing_image);
				shake.setFillAfter(true);
				holder_animit.image.startAnimation(shake);
				holder_animit.title.setText(this.items.get(pos).getTitle());
				break;
			case STYLE_LINE:
				// Divider rows ignore convertView and inflate a new view each time, then scale the
				// top area by noneHeight (101 gives 85 px when factHeight is 1620).
				convertView = this.mInflater.inflate(R.layout.listitem_report_line, null);
				int factHeight1 = DoctorWeekFragmentWeek.this.factHeight;
				int height_top1 = (factHeight1 * this.items.get(pos).getNoneHeight()/1920);
				LinearLayout ll_top = (LinearLayout)convertView.findViewById(R.id.ll_report_top_line);
				LinearLayout.LayoutParams layoutParam1 = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				layoutParam1.height = height_top1;
				ll_top.setLayoutParams(layoutParam1);
				break;
			case STYLE_LINECHART:
				if (convertView == null) {
					convertView = this.mInflater.inflate(R.layout.listitem_doctor_brokenchart, null);
					holder_chart = new  ViewHolder_linechart(convertView);
					convertView.setTag(holder_chart);
				}else{
					holder_chart = (ViewHolder_linechart) convertView.getTag();
				}
				holder_chart.myView.setTitleXs(this.items.get(pos).getTitleXs());
				holder_chart.myView.setTitleYs(this.items.get(pos).getTitleYs());
				holder_chart.myView.setFactFlagXs(this.items.get(pos).getUnitXs());
				holder_chart.myView.setDataList(this.items.get(pos).getLineDataList());
				holder_chart.myView.setTitle(this.items.get(pos).getTitle());
				holder_chart.myView.setUnitY1(this.items.get(pos).getUnitY1());
				holder_chart.myView.setUnitY2(this.items.get(pos).getUnitY2());
				break;
			case STYLE_VISITSTAT:
				if (convertView == null) {
					convertView = LayoutInflater.from(this.context).inflate(R.layout.listitem_report_visitstat, null);
					holder_wv = new  ViewHolder_VisitStat(convertView);
					convertView.setTag(holder_wv);
				}else{
					holder_wv = (ViewHolder_VisitStat)convertView.getTag();
				}
				// The inner adapter is given this row's visitor list by reference, then set again
				// on the horizontal list so that it redraws.
				holder_wv.wvAdapter.addAll(this.items.get(pos).getVisits());
				holder_wv.hlv_visit_list.setAdapter(holder_wv.wvAdapter);
				holder_wv.hlv_visit_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int pos,
							long id) {
						System.out.println("HorizontialListView pos>>"+pos);
					}
				});
				break;
			case STYLE_T_E:
				if (convertView == null) {
					convertView = this.mInflater.inflate(R.layout.listitem_report_t_e, null);
					holder_te = new  ViewHolder_Te(convertView);
					convertView.setTag(holder_te);
				}else{
					holder_te = (ViewHolder_Te) convertView.getTag();
				}
				holder_te.title.setText(this.items.get(pos).getTitle());
				// The header's write button scrolls the list to the header and opens the dialog
				// for a new top-level comment.
				holder_te.ll_edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						lv_srpt_list.setSelection(pos);
						DoctorWeekFragmentWeek.this.doWriteComment(null);
					}
				});
				break;
			case STYLE_CI_T_T_B:
				if (convertView == null) {
					convertView = this.mInflater.inflate(R.layout.listitem_report_ci_t_t_b, null);
					holder_cittb = new  ViewHolder_Cittb(convertView);
					convertView.setTag(holder_cittb);
				}else{
					holder_cittb = (ViewHolder_Cittb) convertView.getTag();
				}
				// Without a URL, the tag is cleared, so a late load from an earlier use of this
				// recycled view can't match and won't replace the drawn picture.
				if(this.items.get(pos).getImageUrl() == null){
					holder_cittb.image.setTag(null);
					holder_cittb.image.setImageResource(this.items.get(pos).getImageId());
				}else{
					try{
						final CircleImageView1 theImage = holder_cittb.image;
						final String imageUrl = this.items.get(pos).getImageUrl();
						// The URL is stored as the view's tag. The callback draws only if the tag
						// still holds this URL, so a recycled view that now shows another comment
						// keeps its own avatar.
						theImage.setTag(imageUrl);
						AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();
						ImageView myImageView = new ImageView(getActivity());
						Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, this.items.get(pos).getImageUrl(), 
								new AsyncBitmapLoader.ImageCallBack(){

							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap) {
								if(imageUrl.equals(theImage.getTag())){
									theImage.setImageBitmap(bitmap);
								}
							}
						});
						if(bitmap != null){
							theImage.setImageBitmap(bitmap);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				holder_cittb.title.setText(this.items.get(pos).getTitle());
				holder_cittb.subTitle.setText(this.items.get(pos).getSubTitle());
				holder_cittb.btn.setText(this.items.get(pos).getBtnTitle());
				// The reply button scrolls to this row and opens the dialog with the row's cid.
				// The cid is read at click time from the adapter's current list.
				holder_cittb.btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						lv_srpt_list.setSelection(pos);
						DoctorWeekFragmentWeek.this.doWriteComment(items.get(pos).getCid());
					}
				});
				break;
			case STYLE_T_T_B:
				if (convertView == null) {
					convertView = this.mInflater.inflate(R.layout.listitem_report_t_t_b, null);
					holder_ttb = new  ViewHolder_Ttb(convertView);
					convertView.setTag(holder_ttb);
				}else{
					holder_ttb = (ViewHolder_Ttb) convertView.getTag();
				}
				holder_ttb.title.setText(this.items.get(pos).getTitle());
				holder_ttb.subTitle.setText(this.items.get(pos).getSubTitle());
				holder_ttb.btn.setText(this.items.get(pos).getBtnTitle());
				holder_ttb.btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						lv_srpt_list.setSelection(pos);
						DoctorWeekFragmentWeek.this.doWriteComment(items.get(pos).getCid());
					}
				});
				break;
			case STYLE_NODATA:
				if (convertView == null) {
					convertView = this.mInflater.inflate(R.layout.listitem_doctor_nodata, null);
					holder_nodata = new  ViewHolder_nodata(convertView);
					convertView.setTag(holder_nodata);
				}else{
					holder_nodata = (ViewHolder_nodata) convertView.getTag();
				}
				// The no-data message is fixed text, not taken from the row model.
				holder_nodata.title.setText("无周报告查看");
				break;
			}
			return convertView;
		}

		private class ViewHolder_Animit{
			ImageView image;
			TextView title;
			LinearLayout ll_top;
			public ViewHolder_Animit(View view){
				image = (ImageView)view.findViewById(R.id.tv_report_image_animit);
				title = (TextView)view.findViewById(R.id.tv_report_title_animit);
				ll_top = (LinearLayout)view.findViewById(R.id.ll_report_top_animit);
			}
		}

		/**
		 * Holder for the score ring row. It hides the other-device image and sets its area to
		 * factHeight * 756 / 1920 once, when the view is first made; recycled views keep that
		 * height.
		 */
		private class ViewHolder_Cirque{
			CirqueImageView image;
			ImageView img_other_device;
			RelativeLayout ll_top;
			public ViewHolder_Cirque(View view){
				image = (CirqueImageView)view.findViewById(R.id.iv_health_cirque);
				img_other_device = (ImageView)view.findViewById(R.id.img_other_device);
				img_other_device.setVisibility(View.GONE);

				int divWidth = 756;
				int factHeight = DoctorWeekFragmentWeek.this.factHeight;
				int height_top = (factHeight * divWidth/1920);
				ll_top = (RelativeLayout)view.findViewById(R.id.ll_top_cirque);
				LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				layoutParam.height = height_top;
				ll_top.setLayoutParams(layoutParam);
			}
		}

		private class ViewHolder_Cittb{
			CircleImageView1 image;
			TextView title;
			TextView subTitle;
			Button btn;
			LinearLayout ll_top;
			public ViewHolder_Cittb(View view){
				image = (CircleImageView1)view.findViewById(R.id.iv_report_pic_cittb);
				title = (TextView)view.findViewById(R.id.tv_report_title_cittb);
				subTitle = (TextView)view.findViewById(R.id.tv_report_comment_cittb);
				btn = (Button)view.findViewById(R.id.bt_report_btn_cittb);
				ll_top = (LinearLayout)view.findViewById(R.id.ll_report_top_cittb);
			}
		}

		/**
		 * Holder for the chart row; its area is factHeight * 1046 / 1920, for example 882 px when
		 * factHeight is 1620.
		 */
		private class ViewHolder_linechart{
			BrokenLineChartView myView;
			LinearLayout ll_top;
			public ViewHolder_linechart(View view){
				myView = (BrokenLineChartView)view.findViewById(R.id.blcv_view_brokenchart);
				int divWidth = 1046;
				int factHeight = DoctorWeekFragmentWeek.this.factHeight;
				int height_top = (factHeight * divWidth/1920);
				ll_top = (LinearLayout)view.findViewById(R.id.ll_top_brokenchart);
				LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				layoutParam.height = height_top;
				ll_top.setLayoutParams(layoutParam);
			}
		}

		private class ViewHolder_None{
			LinearLayout ll_top;
			public ViewHolder_None(View view){
				ll_top = (LinearLayout)view.findViewById(R.id.ll_report_top_none);
			}
		}

		/**
		 * Holder for the four ring icons and their alert marks; its area is factHeight * 274 /
		 * 1920, for example 231 px when factHeight is 1620.
		 */
		private class ViewHolder_Outrace{
			OuterRaceImageView image1, image2, image3, image4;
			ImageView alertImg1, alertImg2, alertImg3, alertImg4;
			LinearLayout ll_top;
			public ViewHolder_Outrace(View view){
				image1 = (OuterRaceImageView)view.findViewById(R.id.iv_dpic1_outrace);
				image2 = (OuterRaceImageView)view.findViewById(R.id.iv_dpic2_outrace);
				image3 = (OuterRaceImageView)view.findViewById(R.id.iv_dpic3_outrace);
				image4 = (OuterRaceImageView)view.findViewById(R.id.iv_dpic4_outrace);

				alertImg1 = (ImageView)view.findViewById(R.id.iv_dpic1_trip_outrace);
				alertImg2 = (ImageView)view.findViewById(R.id.iv_dpic2_trip_outrace);
				alertImg3 = (ImageView)view.findViewById(R.id.iv_dpic3_trip_outrace);
				alertImg4 = (ImageView)view.findViewById(R.id.iv_dpic4_trip_outrace);

				int divWidth = 274;
				int factHeight = DoctorWeekFragmentWeek.this.factHeight;
				int height_top = (factHeight * divWidth/1920);
				ll_top = (LinearLayout)view.findViewById(R.id.ll_top_outrace);
				LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				layoutParam.height = height_top;
				ll_top.setLayoutParams(layoutParam);
			}
		}

		/**
		 * The section title is held as an EditText, and the adapter only sets its text.
		 */
		private class ViewHolder_St{
			EditText title;
			LinearLayout ll_top;
			public ViewHolder_St(View view){
				title = (EditText)view.findViewById(R.id.et_report_title_st);
				ll_top = (LinearLayout)view.findViewById(R.id.ll_report_top_st);
			}
		}

		private class ViewHolder_Te{
			TextView title;
			LinearLayout ll_edit;
			LinearLayout ll_top;
			public ViewHolder_Te(View view){
				title = (TextView)view.findViewById(R.id.tv_report_title_te);
				ll_edit = (LinearLayout)view.findViewById(R.id.ll_report_write_te);
				ll_top = (LinearLayout)view.findViewById(R.id.ll_report_top_te);
			}
		}

		private class ViewHolder_Ttb{
			TextView title;
			TextView subTitle;
			Button btn;
			LinearLayout ll_top;
			public ViewHolder_Ttb(View view){
				title = (TextView)view.findViewById(R.id.tv_report_title_ttb);
				subTitle = (TextView)view.findViewById(R.id.tv_report_comment_ttb);
				btn = (Button)view.findViewById(R.id.bt_report_btn_ttb);
				ll_top = (LinearLayout)view.findViewById(R.id.ll_report_top_ttb);
			}
		}

		/**
		 * Holder for the no-data row; its area is factHeight * 696 / 1920, for example 587 px when
		 * factHeight is 1620.
		 */
		private class ViewHolder_nodata{
			TextView title;
			LinearLayout ll_top;
			public ViewHolder_nodata(View view){
				title = (TextView)view.findViewById(R.id.tv_title_doctor_nodata);
				ll_top = (LinearLayout)view.findViewById(R.id.ll_doctor_top_nodata);
				int divWidth = 696;
				int factHeight = DoctorWeekFragmentWeek.this.factHeight;
				int height_top = (factHeight * divWidth/1920);
				LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				layoutParam.height = height_top;
				ll_top.setLayoutParams(layoutParam);
			}
		}

		/**
		 * Holder for the visitors row; its area is factHeight * 433 / 1920. It makes one inner
		 * adapter per view, which then gets a new visitor list on each bind.
		 */
		private class ViewHolder_VisitStat{
			WeekVisitListAdapter wvAdapter;
			HorizontialListView hlv_visit_list;
			LinearLayout ll_top;
			public ViewHolder_VisitStat(View view){
				int divWidth = 433;
				int factHeight = DoctorWeekFragmentWeek.this.factHeight;
				int height_top = (factHeight * divWidth/1920);
				ll_top = (LinearLayout)view.findViewById(R.id.ll_report_top_visitstat);
				LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				layoutParam.height = height_top;
				ll_top.setLayoutParams(layoutParam);

				hlv_visit_list = (HorizontialListView)view.findViewById(R.id.hlv_visit_list);
				wvAdapter = new WeekVisitListAdapter(WeekRptListAdapter.this.context);
			}
		}
	}
}
