/*
 * Shows one quarterly health report as a single ListView of mixed row styles. Work is queued
 * through a Handler: loading first posts a report request, and a good reply is parsed into rows
 * and saved to four local tables. A failed or rejected reply rebuilds the same rows from those
 * tables instead. Either path ends in CMD_FINISH, which hands the shared items list to a new
 * adapter. Writing a comment goes from a dialog to the Handler, then to a post, a comment re-fetch
 * and a rebuild of the rows after the comment header. The adapter picks a layout per row style and
 * scales heights by the usable screen height.
 */
package com.ralvaria.xinxiao.doctor;

import android.app.Activity;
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
import com.ralvaria.xinxiao.comm.QuarterScreenShot;
import com.ralvaria.xinxiao.db.doctor.DBQuarterHomeComments;
import com.ralvaria.xinxiao.db.doctor.DBQuarterHomeGeneral;
import com.ralvaria.xinxiao.db.doctor.DBQuarterHomeTrendChart;
import com.ralvaria.xinxiao.db.doctor.DBQuarterHomeVisitStat;
import com.ralvaria.xinxiao.dialog.DialogWriteComment;
import com.ralvaria.xinxiao.model.doctor.Quarter_HomeTrendChart;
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
import com.ralvaria.xinxiao.view.CircleImageView1;
import com.ralvaria.xinxiao.view.CirqueImageView;
import com.ralvaria.xinxiao.view.HorizontialListView;
import com.ralvaria.xinxiao.view.OuterRaceImageView;
import com.ralvaria.xinxiao.view.TrendChartView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DoctorQuarterFragmentQuarter extends Fragment 
{
	/**
	 * Filled with the default display's metrics in onCreateView; only setFactHeight reads it, for
	 * heightPixels.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Usable height in pixels; every scaled row height is factHeight * designHeight / 1920 in
	 * integer math, e.g. factHeight 1700 with a 54 spacer gives 91800 / 1920 = 47 px.
	 */
	private int factHeight = 0;

	private ListView lv_srpt_list = null;

	private QuarterRptListAdapter adapter = null;
	/**
	 * Shared row list: parseRpt and getRptInfoFromLocal rebuild it, parseCommentReport trims and
	 * refills its tail, and showRptView hands this same list object to the adapter, so the adapter
	 * reads whatever is in it at draw time.
	 */
	private List<DoctorListViewItem> items = null;
	
	/**
	 * The report on screen; the HTTP callbacks compare the id they were started with against this
	 * field and drop replies for an id that has since changed.
	 */
	private String rptId = null;  // 报告ID，查询用
	
	/**
	 * Six consecutive message codes (1 to 6) that handleMessage switches on; keep them distinct if
	 * more are added.
	 */
	private final int CMD_HTTP = 1;  // 从server拉取数据
	private final int CMD_LOCAL = CMD_HTTP + 1; // 从本地数据库获取数据
	private final int CMD_FINISH = CMD_LOCAL + 1;  // 通知数据获取完毕
	private final int CMD_SEND_COMMENT = CMD_FINISH + 1;  // 发送评论
	private final int CMD_GET_COMMENT = CMD_SEND_COMMENT + 1;  // 取评论
	private final int CMD_SHARE_PREPARE = CMD_GET_COMMENT + 1;  // 分享准备
	
	
	
	/**
	 * Local store helpers, each created lazily on first save or find and then reused; every save
	 * and lookup is keyed by the report id.
	 */
	private DBQuarterHomeTrendChart trendDB = null;
	private DBQuarterHomeGeneral generalDB = null;
	private DBQuarterHomeVisitStat visitDB = null;
	private DBQuarterHomeComments commentDB = null;

	/**
	 * Becomes false at the end of onCreateView; until then setRptId only stores the id, because
	 * onCreateView already queues the first load.
	 */
	private boolean isFristShow = true;
	
	/**
	 * Forwarded as an extra to the detail screen opened from the index rings; setFriendNick
	 * ignores null, so an earlier nick stays.
	 */
	private String friendNick = null;  // 好友呢称

	
	// 消息处理
	private Handler uiHandle = new Handler() 
	{
		// The no-argument Handler binds to the Looper of the thread that builds the fragment, so
		// each step below runs there one message at a time, including steps queued from the HTTP
		// callbacks.
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case CMD_HTTP:
				// Without a report id the request is skipped and CMD_FINISH goes straight to
				// showRptView, which then shows the single no-data row.
				if(rptId != null)
				{
					getRptDetail_http(rptId);
				}
				else
				{
					uiHandle.sendEmptyMessage(CMD_FINISH);
				}
				break;
			case CMD_LOCAL:
				// Reached only through notifyHandle(true), that is after a failed or unusable
				// report reply.
				getRptInfoFromLocal(rptId);
				break;
			case CMD_FINISH:
				showRptView();
				break;
			case CMD_SEND_COMMENT: 
			{
				// msg.obj is the CommentModel built in doWriteComment; its cid is null for a new
				// top-level comment. The report id is read from the field when the message is
				// handled, not when the dialog sent it.
				CommentModel model = (CommentModel)msg.obj;
				sendComment_http(rptId, model.getCid(), model.getContent());
			}
			break;
			case CMD_GET_COMMENT:
				// Queued after a comment post succeeds; it refreshes only the comment section.
				getComment_http(rptId);
				break;
			case CMD_SHARE_PREPARE:{
                // 截取列表画面用于分享
                Bitmap bgBit = BitmapFactory.decodeResource(getResources(), R.drawable.mainbackground);
                // Hands the background bitmap, the list and its adapter to QuarterScreenShot.shoot
                // with the given tag string so the report rows can be drawn into one image for
                // sharing.
                QuarterScreenShot.shoot(bgBit, lv_srpt_list, adapter, "quarterreportshare");
            }
            break;
			}
		}
	};

	/**
	 * Inflates the list layout, measures the screen and queues the first load. The delay lets
	 * onCreateView return first, so the list view exists when any result is shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.doctor_single_fragment, null);
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Must run before any row view holder is built, since the holders read factHeight in their
		// constructors.
		setFactHeight();

		lv_srpt_list = (ListView)view.findViewById(R.id.lv_srpt_list);
		
		// Placeholder adapter; showRptView replaces it with a new one bound to items once data is
		// ready.
		adapter = new QuarterRptListAdapter(getActivity());
		
		uiHandle.sendEmptyMessageDelayed(CMD_HTTP, 50);
		isFristShow = false;
		
		return view;
	}
	
	/**
	 * After the first show, each new id queues a fresh load; replies still in flight for the old
	 * id are dropped by the id checks in the callbacks.
	 */
	public void setRptId(String id)
	{
		this.rptId = id;
		if(! isFristShow)
		{
			uiHandle.sendEmptyMessageDelayed(CMD_HTTP, 50);
		}
	}
	
	/**
	 * Null is ignored, so an earlier nick is kept.
	 */
	public void setFriendNick(String nick)
	{
		if(nick != null)
		{
			this.friendNick = nick;
		}
	}
	
	/** 启动分享 */
	public void startShare()
	{
	    // Goes through the Handler so the screenshot is taken on the Handler's thread after any
	    // queued rebuilds.
	    uiHandle.sendEmptyMessageDelayed(CMD_SHARE_PREPARE, 10);
	}

	
	/**  计算实际可用高度  */
	private void setFactHeight() 
	{
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		// Subtracts the height that DisplayMetricsUtil.getUsedHeight reports for this activity
		// from the full display height.
		factHeight = dm.heightPixels - util.getUsedHeight(getActivity());
	}
	
	/*******************************************************************************************/
	
	/** 用测试数据初始列表视图 */
	private void initListView()
	{
		// Builds a fixed sample report: a generated trend chart, rings, advice, contacts and a
		// comment thread, then installs a new adapter on it.
		if(items == null)
		{
			items = new ArrayList<DoctorListViewItem>();
		}
		else
		{
			items.clear();
		}
		items = new ArrayList<DoctorListViewItem>();
		
		/* 测试数据 */
		
		// 趋势图
		DoctorListViewItem sub = new DoctorListViewItem();
		sub.setStyle(QuarterRptListAdapter.STYLE_TRENDCHART);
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
		titleXs.add("");
		titleXs.add("2月");
		titleXs.add("4月");
		titleXs.add("6月");
		titleXs.add("8月");
		titleXs.add("10月");
		titleXs.add("12月");
		sub.setTitleXs(titleXs);
		
		String time1 = "2015-01-01";
		String time2 = "2015-12-31";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try 
		{
			Date date = format.parse(time1);
			sub.setStartTickOfX(date.getTime());
			Date date2 = format.parse(time2);
			sub.setEndTickOfX(date2.getTime());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}  // 设置X坐标的起始时间片
		
		List<LineDataInfo> dataList = new ArrayList<LineDataInfo>();
		// Example points start at the parsed start tick; if both date parses failed this reads
		// whatever the item held before.
		long startTick = sub.getStartTickOfX();
		Random r = new Random();
		// 47 weekly points: point i sits i weeks after the start, so i = 46 lands 322 days in.
		// Scores are 60 to 89 because nextInt(30) returns 0 to 29.
		for(int i = 0; i<47; i++)
		{
			LineDataInfo info = new LineDataInfo();
			// The 7L makes the product long; in int math 7 * 4 * 24 * 3600 * 1000 = 2,419,200,000
			// already exceeds Integer.MAX_VALUE.
			info.tick = startTick + 7L * i * 24 * 3600 * 1000;
			info.score = 60 + r.nextInt(30);
			dataList.add(info);
		}
		sub.setLineDataList(dataList);
		sub.setTitle("健康指数变化趋势");
		sub.setUnitY1("每周的平均健康指数值");
		sub.setUnitY2("(分)");
		
		items.add(sub);
		// 间隔
		DoctorListViewItem sub1 = new DoctorListViewItem();
		// STYLE_NONE is a blank spacer whose noneHeight is in design pixels for a 1920-high
		// layout; the adapter scales it by factHeight.
		sub1.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub1.setNoneHeight(100);
		items.add(sub1);
		
		
		// 外弧环
		DoctorListViewItem sub2 = new DoctorListViewItem();
		sub2.setStyle(QuarterRptListAdapter.STYLE_OUTRACE);
		// Each of the four rings takes an alert flag, an end angle, a start angle of 0 so it
		// animates from empty, and a color.
		sub2.setOrAlert1(true);
		sub2.setOrAngle1(240);
		sub2.setOrCurAngle1(0);
		sub2.setOrColor1(16765440);
		sub2.setOrAlert2(true);
		sub2.setOrAngle2(240);
		sub2.setOrCurAngle2(0);
		sub2.setOrColor2(10889863);
		sub2.setOrAlert3(false);
		sub2.setOrAngle3(360);
		sub2.setOrCurAngle3(0);
		sub2.setOrColor3(56696);
		sub2.setOrAlert4(true);
		sub2.setOrAngle4(270);
		sub2.setOrCurAngle4(0);
		sub2.setOrColor4(10889863);
		
		items.add(sub2);

		// 间隔
		DoctorListViewItem sub3 = new DoctorListViewItem();
		sub3.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub3.setNoneHeight(52);
		items.add(sub3);

		// 季度建议标题
		DoctorListViewItem sub4 = new DoctorListViewItem();
		sub4.setStyle(QuarterRptListAdapter.STYLE_S_T);
		sub4.setTitle("季度健康建议");
		items.add(sub4);

		// 间隔
		DoctorListViewItem sub5 = new DoctorListViewItem();
		sub5.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub5.setNoneHeight(54);
		items.add(sub5);

		// 建议
		DoctorListViewItem sub6 = new DoctorListViewItem();
		sub6.setStyle(QuarterRptListAdapter.STYLE_ANIM_I_T);
		sub6.setTitle("本季度最高心率波动明显，出现心率异常的次数偏多，建议按时服药，睡前避免剧烈运动，不要饮用咖啡，保持心态平和，持续观察心率的变化。");
		items.add(sub6);

		// 间隔
		DoctorListViewItem sub7 = new DoctorListViewItem();
		sub7.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub7.setNoneHeight(80);
		items.add(sub7);

		// 建议
		DoctorListViewItem sub8 = new DoctorListViewItem();
		sub8.setStyle(QuarterRptListAdapter.STYLE_ANIM_I_T);
		sub8.setTitle("偶发的呼吸暂停并无大碍，可通过改变睡姿，调整枕头高度的方式改善，但也需要留言是否有继续发展的趋势。");
		items.add(sub8);

		// 间隔
		DoctorListViewItem sub9 = new DoctorListViewItem();
		sub9.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub9.setNoneHeight(80);
		items.add(sub9);

		// 建议
		DoctorListViewItem sub10 = new DoctorListViewItem();
		sub10.setStyle(QuarterRptListAdapter.STYLE_ANIM_I_T);
		sub10.setTitle("离床次数偏多，睡前尽量避免饮水、饮酒。");
		items.add(sub10);

		// 间隔
		DoctorListViewItem sub11 = new DoctorListViewItem();
		sub11.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub11.setNoneHeight(22);
		items.add(sub11);

		// 各职责头像
		DoctorListViewItem sub12 = new DoctorListViewItem();
		sub12.setStyle(QuarterRptListAdapter.STYLE_VISITSTAT);
		sub12.setImageId(R.drawable.test_avatar);
		items.add(sub12);

		// 间隔
		DoctorListViewItem sub13 = new DoctorListViewItem();
		sub13.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub13.setNoneHeight(54);
		items.add(sub13);

		// 评论标题
		DoctorListViewItem sub14 = new DoctorListViewItem();
		sub14.setStyle(QuarterRptListAdapter.STYLE_T_E);
		sub14.setTitle("评论");
		items.add(sub14);

		// 间隔
		DoctorListViewItem sub15 = new DoctorListViewItem();
		sub15.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub15.setNoneHeight(26);
		items.add(sub15);

		// 评论图标，标题，子标题，按钮
		DoctorListViewItem sub16 = new DoctorListViewItem();
		sub16.setStyle(QuarterRptListAdapter.STYLE_CI_T_T_B);
		sub16.setTitle("女儿：");
		sub16.setSubTitle("老爸，昨晚是不是多喝了2杯没睡好？");
		sub16.setBtnTitle("回复");
		sub16.setImageId(R.drawable.test_avatar);
		items.add(sub16);

		// 标题，按钮
		DoctorListViewItem sub17 = new DoctorListViewItem();
		sub17.setStyle(QuarterRptListAdapter.STYLE_T_T_B);
		sub17.setTitle("儿子回复女儿：");
		sub17.setSubTitle("姐，咱老爸肯定又是酒逢知己千杯少啊~");
		sub17.setBtnTitle("回复");
		items.add(sub17);

		// 标题，按钮
		DoctorListViewItem sub18 = new DoctorListViewItem();
		sub18.setStyle(QuarterRptListAdapter.STYLE_T_T_B);
		sub18.setTitle("我回复女儿：");
		sub18.setSubTitle("对，儿子懂我！");
		sub18.setBtnTitle("回复");
		items.add(sub18);

		// 横线
		DoctorListViewItem sub19 = new DoctorListViewItem();
		// STYLE_LINE rows also read noneHeight, as the height of the separator block.
		sub19.setStyle(QuarterRptListAdapter.STYLE_LINE);
		sub19.setNoneHeight(101);
		items.add(sub19);

		// 评论图标，标题，子标题，按钮
		DoctorListViewItem sub20 = new DoctorListViewItem();
		sub20.setStyle(QuarterRptListAdapter.STYLE_CI_T_T_B);
		sub20.setTitle("老伴：");
		sub20.setSubTitle("你们在这聊的这么开心，我一晚上没睡好。");
		sub20.setBtnTitle("回复");
		sub20.setImageId(R.drawable.test_avatar);
		items.add(sub20);

		// 标题，按钮
		DoctorListViewItem sub21 = new DoctorListViewItem();
		sub21.setStyle(QuarterRptListAdapter.STYLE_T_T_B);
		sub21.setTitle("我回复老伴：");
		sub21.setSubTitle("辛苦辛苦，哈哈~");
		sub21.setBtnTitle("回复");
		items.add(sub21);

		// 横线
		DoctorListViewItem sub22 = new DoctorListViewItem();
		sub22.setStyle(QuarterRptListAdapter.STYLE_LINE);
		sub22.setNoneHeight(101);
		items.add(sub22);

		// 评论图标，标题，子标题，按钮
		DoctorListViewItem sub23 = new DoctorListViewItem();
		sub23.setStyle(QuarterRptListAdapter.STYLE_CI_T_T_B);
		sub23.setTitle("老伴：");
		sub23.setSubTitle("一晚上打鼾！");
		sub23.setBtnTitle("回复");
		sub23.setImageId(R.drawable.test_avatar);
		items.add(sub23);

		DoctorListViewItem sub24 = new DoctorListViewItem();
		sub24.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub24.setNoneHeight(200);
		items.add(sub24);

		/* 测试数据 */
		
		// 适配器
		adapter = new QuarterRptListAdapter(getActivity());
		adapter.setItems(items);
		// 填充注册
		lv_srpt_list.setAdapter(adapter);
	}
	
	/** 设置健康指数列表视图 */
	private void setGeneralListView(GeneralModel general, int preScore)
	{
		// 健康指数
		DoctorListViewItem sub = new DoctorListViewItem();
		// Each sub-score goes to Const.isAlert, getAngle and getColor together with its own fixed
		// second argument (30, 20, 15 or 35), which sets the alert icon, the arc length and the
		// arc color for that ring.
		sub.setStyle(QuarterRptListAdapter.STYLE_OUTRACE);
		sub.setOrAlert1(Const.isAlert(general.getHeartbeatscore(), 30));
		sub.setOrAngle1(Const.getAngle(general.getHeartbeatscore(), 30));
		// Current angles start at 0 so each ring animates up to its end angle; the adapter's draw
		// listeners later store the progress here.
		sub.setOrCurAngle1(0);
		sub.setOrColor1(Const.getColor(general.getHeartbeatscore(), 30));
		sub.setOrAlert2(Const.isAlert(general.getBreathscore(), 20));
		sub.setOrAngle2(Const.getAngle(general.getBreathscore(), 20));
		sub.setOrCurAngle2(0);
		sub.setOrColor2(Const.getColor(general.getBreathscore(), 20));
		sub.setOrAlert3(Const.isAlert(general.getSleepscore(), 15));
		sub.setOrAngle3(Const.getAngle(general.getSleepscore(), 15));
		sub.setOrCurAngle3(0);
		sub.setOrColor3(Const.getColor(general.getSleepscore(), 15));
		sub.setOrAlert4(Const.isAlert(general.getHrvscore(), 35));
		sub.setOrAngle4(Const.getAngle(general.getHrvscore(), 35));
		sub.setOrCurAngle4(0);
		sub.setOrColor4(Const.getColor(general.getHrvscore(), 35));
		
		items.add(sub);

		// 间隔
		DoctorListViewItem sub1 = new DoctorListViewItem();
		sub1.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub1.setNoneHeight(52);
		items.add(sub1);

		// 健康建议标题
		DoctorListViewItem sub2 = new DoctorListViewItem();
		// Section header followed by a spacer; the advice rows come after it.
		sub2.setStyle(QuarterRptListAdapter.STYLE_S_T);
		sub2.setTitle("季度健康建议");
		items.add(sub2);

		// 间隔
		DoctorListViewItem sub3 = new DoctorListViewItem();
		sub3.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub3.setNoneHeight(54);
		items.add(sub3);

		// 建议
		String[] advs = general.getAdvices();
		// A null advice array adds no rows. Each advice is followed by a spacer: 80 between items
		// and 26 after the last. Three advices give A, 80, A, 80, A, 26, so six rows.
		for(int i=0; advs != null && i<advs.length; i++)
		{
			DoctorListViewItem sort = new DoctorListViewItem();
			sort.setStyle(QuarterRptListAdapter.STYLE_ANIM_I_T);
			sort.setTitle(advs[i]);
			items.add(sort);
			
			if(i+1 < advs.length)
			{
				DoctorListViewItem sub8 = new DoctorListViewItem();
				sub8.setStyle(QuarterRptListAdapter.STYLE_NONE);
				sub8.setNoneHeight(80);
				items.add(sub8);
			}
			else
			{
				DoctorListViewItem sub8 = new DoctorListViewItem();
				sub8.setStyle(QuarterRptListAdapter.STYLE_NONE);
				sub8.setNoneHeight(26);
				items.add(sub8);
			}
		}
	}
	
	/** 设置趋势图部分 */
	private void setTrendChartView(Quarter_HomeTrendChart model)
	{
		// 重置items
		items = new ArrayList<DoctorListViewItem>();
		
		// 趋势图
		DoctorListViewItem sub = new DoctorListViewItem();
		// Rebuilds items as a new list holding only the chart and a 20 spacer. Callers therefore
		// run this before every other builder; calling it later would discard rows already added.
		sub.setStyle(QuarterRptListAdapter.STYLE_TRENDCHART);
		sub.setTitleYs(model.getBaseTitleYs());
		sub.setTitleXs(model.getBaseTitleXs());
		sub.setStartTickOfX(model.getStartTick());
		sub.setEndTickOfX(model.getEndTick());
		sub.setLineDataList(model.getBaseDataList());
		sub.setTitle(model.getBaseTitle());
		sub.setUnitY1(model.getBaseY1());
		sub.setUnitY2(model.getBaseY2());
		items.add(sub);
		
		// 间隔
		DoctorListViewItem sub1 = new DoctorListViewItem();
		sub1.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub1.setNoneHeight(20);
		items.add(sub1);
	}
	
	/** 设置联络人列表视图 */
	private void setVisitStatListView(List<VisitStatModel> visitlist)
	{
		// Turns each contact model into a display record, with the count as a string for a
		// TextView. All contacts share one row, which the adapter shows in a horizontal list.
		List<ReportVisitItemInfo> vlist = new ArrayList<ReportVisitItemInfo>();
		for(int j=0; j < visitlist.size(); j++)
		{
			ReportVisitItemInfo map = new ReportVisitItemInfo();
			map.setTitle(visitlist.get(j).getName());
			map.setCount(String.valueOf(visitlist.get(j).getCount()));
			map.setImgurl(visitlist.get(j).getAvatar());
			map.setMobile(visitlist.get(j).getVmobile());
			vlist.add(map);
		}
		DoctorListViewItem sub = new DoctorListViewItem();
		sub.setStyle(QuarterRptListAdapter.STYLE_VISITSTAT);
		// Fallback image id; the horizontal list loads each contact's own avatar from its URL.
		sub.setImageId(R.drawable.test_avatar);
		sub.setVisits(vlist);
		items.add(sub);

		// 间隔
		DoctorListViewItem sub1 = new DoctorListViewItem();
		sub1.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub1.setNoneHeight(54);
		items.add(sub1);
	}
	
	/** 设置评论列表视图 */
	private void setCommentListView(List<CommentModel> commentList)
	{
		// 评论标题
		DoctorListViewItem sub = new DoctorListViewItem();
		// Header row; its STYLE_T_E is the marker parseCommentReport searches for when it replaces
		// the comment section.
		sub.setStyle(QuarterRptListAdapter.STYLE_T_E);
		sub.setTitle("评论");
		items.add(sub);

		// 间隔
		DoctorListViewItem sub1 = new DoctorListViewItem();
		sub1.setStyle(QuarterRptListAdapter.STYLE_NONE);
		sub1.setNoneHeight(26);
		items.add(sub1);
		
		// Sender and recipient mobiles are compared case-insensitively against the local user's
		// number to label the local user's own entries with 我.
		String locMobile = LocalShareInfo.getMobile(getActivity());
		// Rows come out in list order, so each reply lands under whatever top-level comment comes
		// before it; the order is set by CommentModel.sort in the callers. A null list adds only
		// the header and spacer.
		for(int i = 0; commentList != null && i<commentList.size(); i++)
		{
			CommentModel comm = commentList.get(i);
			
			// A null or blank toid marks a top-level comment: it gets the avatar row, with a
			// separator before it unless it is the first entry in the list.
			if(comm.getToid() == null || comm.getToid().trim().equals(""))
			{
				// 横线
				if(i > 0)
				{
					DoctorListViewItem sub20 = new DoctorListViewItem();
					sub20.setStyle(QuarterRptListAdapter.STYLE_LINE);
					sub20.setNoneHeight(101);
					items.add(sub20);
				}
				
				// 评论图标，标题，子标题，按钮
				DoctorListViewItem sub21 = new DoctorListViewItem();
				sub21.setStyle(QuarterRptListAdapter.STYLE_CI_T_T_B);
				if(comm.getVmobile() != null && comm.getVmobile().equalsIgnoreCase(locMobile))
				{
					sub21.setTitle("我：");
				}
				else
				{
					sub21.setTitle(comm.getUser()+"：");
				}
				sub21.setSubTitle(comm.getContent());
				sub21.setBtnTitle("回复");
				sub21.setImageId(R.drawable.test_avatar);
				sub21.setImageUrl(comm.getAvatar());
				// The cid is kept on the row so its reply button can post a reply to this exact
				// comment.
				sub21.setCid(comm.getCid());
				items.add(sub21);
			}
			else
			{
				// A reply title joins sender and recipient: 我 or the sender name, then 回复, then 我
				// or toname, then a full-width colon. A user A answering the local user reads
				// A回复我：.
				String titleStr = ""; 
				// 标题，按钮
				DoctorListViewItem sub22 = new DoctorListViewItem();
				sub22.setStyle(QuarterRptListAdapter.STYLE_T_T_B);
				if(comm.getVmobile() != null && comm.getVmobile().equalsIgnoreCase(locMobile))
				{
					titleStr ="我回复";
				}
				else
				{
					titleStr = comm.getUser() + "回复";
				}
				if(comm.getTomobile() != null && comm.getTomobile().equalsIgnoreCase(locMobile))
				{
					titleStr +="我：";
				}
				else
				{
					titleStr += comm.getToname() + "：";
				}
				sub22.setTitle(titleStr);
				sub22.setSubTitle(comm.getContent());
				sub22.setBtnTitle("回复");
				sub22.setCid(comm.getCid());
				items.add(sub22);
			}
		}

		// The 200 tail spacer is added only when at least one comment exists.
		if(commentList != null && commentList.size() > 0)
		{
			DoctorListViewItem sub25 = new DoctorListViewItem();
			sub25.setStyle(QuarterRptListAdapter.STYLE_NONE);
			sub25.setNoneHeight(200);
			items.add(sub25);
		}
	}
	
	/*****************************HTTP**************************************************************************/
	
	/** http获取报告详情信息 */
	private void getRptDetail_http(String rptId)
	{
		// Posts {id, type 1001} as JSON with the session id header. Code 0 parses, saves and shows
		// the reply. Code 1 with error 1 logs the user out and queues nothing else. Any other
		// result, a bad body or a network failure falls back to the local tables.
		String sessionId = LocalShareInfo.getSessionId(getActivity());

		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		// 初始化
		paris.add(new BasicNameValuePair("id", rptId));
		paris.add(new BasicNameValuePair("type", String.valueOf(1001)));
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		try
		{
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		}
		catch(UnsupportedEncodingException e)
		{
			LogPrinter.print("getRptDetail_http exception:", e);
		}

		// Copy of the requested id for the success callback, so a reply for a report no longer
		// selected returns without touching items.
		final String reqRptId = rptId;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/HealthRep/GetHealthRep", params, new RequestCallBack<String>() 
				{
					@Override
					public void onFailure(HttpException error, String msg) 
					{
						// Network failure: notifyHandle(true) queues CMD_LOCAL, which rebuilds the
						// rows from the local tables.
						LogPrinter.print("getRptDetail_http send onFailure:" + msg);
						
						// 从本地拉取
						notifyHandle(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) 
					{
						// Stale reply: rptId was changed by setRptId while this request was in
						// flight.
						if(!reqRptId.equals(DoctorQuarterFragmentQuarter.this.rptId))
						{
							return;
						}
						LogPrinter.print("getRptDetail_http return>>" + rspInfo.result);
						if (ValueCheck.isNotEmpty(rspInfo.result)) 
						{
							try 
							{
								// A top-level JSON value that is not an object fails the cast and
								// lands in the catch below, which also falls back to local data.
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								// 此时还未读取任何json文本，直接读取就是一个JSONObject对象
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								int code = jsonObj.getInt("code");
								if (code == 0) 
								{
									// 处理数据
									parseRpt(rspInfo.result);
									
									// 通知显示
									notifyHandle(false);
								} 
								else if (code == 1) 
								{
									int error = jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error=" + error);
									// 失败操作
									if (error == 1) 
									{
										// Session rejected: the user is logged out and no load
										// message is queued, so the list is not rebuilt.
										UserSettingActivity.loginOut(getActivity());
									}
									else
									{
										LogPrinter.print("getRptDetail_http  return error data.");
										
										// 从本地拉取
										notifyHandle(true);
									}
								}
								else
								{
									
									LogPrinter.print("getRptDetail_http  return error data.");
									
									// 从本地拉取
									notifyHandle(true);
								}
								
							} 
							catch (Exception e) 
							{
								LogPrinter.print("getRptDetail_http send "
										+ " onSuccess, return json is error.", e);
								
								// 从本地拉取
								notifyHandle(true);
							}
						} 
						else 
						{
							LogPrinter.print("getRptDetail_http send onSuccess, "
									+ "but response data is empty.");
							
							// 从本地拉取
							notifyHandle(true);
						}
					}
				});
	}
	
	/** http向服务器发送评论数据 */
	private void sendComment_http(String rptId, String cid, String content)
	{
		// Posts reportid, an optional cid and msg. On code 0 it queues CMD_GET_COMMENT to reload
		// the thread. Every failure is only logged, and the typed text is not kept for a retry.
		String sessionId = LocalShareInfo.getSessionId(getActivity());

		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		// 初始化
		paris.add(new BasicNameValuePair("reportid", rptId));
		// A null cid leaves the key out, making a new top-level comment; otherwise the post
		// replies to that comment.
		if(cid != null)
		{
			paris.add(new BasicNameValuePair("cid", cid));
		}
		paris.add(new BasicNameValuePair("msg", content));
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		try
		{
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			// The body is encoded as UTF-8 so non-ASCII comment text reaches the server intact.
			params.setBodyEntity(new StringEntity(postStr, "utf-8"));
		}
		catch(Exception e)
		{
			LogPrinter.print("getReportId_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/HealthRep/HealthRepSenCommentNews", params, new RequestCallBack<String>() 
				{
					@Override
					public void onFailure(HttpException error, String msg) 
					{
						LogPrinter.print("sendComment_http send onFailure:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) 
					{
						LogPrinter.print("sendComment_http return>>" + rspInfo.result);
						if (ValueCheck.isNotEmpty(rspInfo.result)) 
						{
							try 
							{
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								// 此时还未读取任何json文本，直接读取就是一个JSONObject对象
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								int code = jsonObj.getInt("code");
								if (code == 0) 
								{
									// 获取评论内容
									uiHandle.sendEmptyMessage(CMD_GET_COMMENT);
								} 
								else if (code == 1) 
								{
									int error = jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error=" + error);
									// 失败操作
									if (error == 1) 
									{
										UserSettingActivity.loginOut(getActivity());
									}
									LogPrinter.print("sendComment_http return error data.");
								}
								else
								{
									
									LogPrinter.print("sendComment_http return error data.");
								}
								
							} 
							catch (Exception e) 
							{
								LogPrinter.print("sendComment_http send"
										+ " onSuccess, return json is error.", e);
							}
						} 
						else 
						{
							LogPrinter.print("sendComment_http send onSuccess, "
									+ "but response data is empty.");
						}
					}
				});
	}
	
	/** http获取评论信息 */
	private void getComment_http(final String rptId)
	{
		// Fetches the comment thread for one report; rptId is final so the callback can compare it
		// with the field.
		String sessionId = LocalShareInfo.getSessionId(getActivity());

		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		// 初始化
		paris.add(new BasicNameValuePair("reportid", rptId));
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		try
		{
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		}
		catch(UnsupportedEncodingException e)
		{
			LogPrinter.print("getReportId_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/HealthRep/GetReportComment", params, new RequestCallBack<String>() 
				{
					@Override
					public void onFailure(HttpException error, String msg) 
					{
						LogPrinter.print("getComment_http send onFailure:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) 
					{
						LogPrinter.print("getComment_http return>>" + rspInfo.result);
						// A null id or a report switched since the request drops the reply before
						// parsing.
						if(rptId == null || !rptId.equals(DoctorQuarterFragmentQuarter.this.rptId))
						{
							return;
						}
						if (ValueCheck.isNotEmpty(rspInfo.result)) 
						{
							try 
							{
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								// 此时还未读取任何json文本，直接读取就是一个JSONObject对象
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								int code = jsonObj.getInt("code");
								if (code == 0) 
								{
									// Replaces only the comment section of items, then CMD_FINISH
									// rebinds the adapter.
									parseCommentReport(rspInfo.result);
									
									// 通知
									uiHandle.sendEmptyMessage(CMD_FINISH);
								} 
								else if (code == 1) 
								{
									int error = jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error=" + error);
									// 失败操作
									if (error == 1) 
									{
										UserSettingActivity.loginOut(getActivity());
									}
									LogPrinter.print("getComment_http return error data.");
								}
								else
								{
									
									LogPrinter.print("getComment_http return error data.");
								}
								
							} 
							catch (Exception e) 
							{
								LogPrinter.print("getComment_http send"
										+ " onSuccess, return json is error.", e);
							}
						} 
						else 
						{
							LogPrinter.print("getComment_http send onSuccess, "
									+ "but response data is empty.");
						}
					}
				});
	}
	
	/**********************************************************************************************/
	
	/** 评论数据解折 */
	private void parseCommentReport(String jsonStr)
	{
		// Finds the first header row (STYLE_T_E), removes it and everything after it, then
		// rebuilds the comment section and saves it. With no header, i ends at items.size(),
		// nothing is removed and comments are appended. A list of 12 rows with the header at index
		// 8 keeps rows 0 to 7.
		if(jsonStr != null)
		{
			// 评论列表数据
			List<CommentModel> newComList = CommentModel.parseJson(jsonStr);
			// Same parse and sort as parseRpt uses for comments, so a refreshed section keeps the
			// order of the first load.
			List<CommentModel> commentList = CommentModel.sort(newComList, null);
			
			if(commentList != null)
			{
				// 找到评论项的位置
				int i = 0;
				for(; i<items.size(); i++)
				{
					if(items.get(i).getStyle() == QuarterRptListAdapter.STYLE_T_E)
					{
						break;
					}
				}
				
				// 移除后面的子项
				while(items.size() >= i+1)
				{
					// Loops while size > i; each removal shifts the next row into index i.
					items.remove(i);
				}
				
			   // 评论列表
				setCommentListView(commentList);
				
				// 持久化评论列表数据
				if(commentDB == null)
				{
					commentDB = new DBQuarterHomeComments(getActivity());
				}
				List<ContentValues> saveList = new ArrayList<ContentValues>();
				// i is reused here as a plain counter over commentList.
				for(i=0; i<commentList.size(); i++)
				{
					saveList.add(commentList.get(i).getMaps(rptId));
				}
				// All comments of this report are saved in one call, each row carrying rptId from
				// getMaps.
				commentDB.saveData(saveList, "rptid", "time");
			}
		}
	}
	
	/** 数据解折 */
	private void parseRpt(String jsonStr)
	{
		// Each model parses the same full JSON string on its own, and a section is drawn and saved
		// only if its parse returns non-null. Contacts and comments also need the health index:
		// with general null, neither appears nor is saved. The local rows are keyed by rptId.
		if(jsonStr != null)
		{
			if(items == null)
			{
				items = new ArrayList<DoctorListViewItem>();
			}
			else
			{
				items.clear();
			}
			
			// 趋势图数据
			Quarter_HomeTrendChart lineChart = Quarter_HomeTrendChart.parseJson(jsonStr);
			// The chart builder replaces items, so it runs first; with no chart the cleared list
			// is used as is.
			if(lineChart != null)
			{
				if(trendDB == null)
				{
					trendDB = new DBQuarterHomeTrendChart(getActivity());
				}
				// 趋势图
				setTrendChartView(lineChart);
				// 持久化趋势图数据
				trendDB.saveData(lineChart.getMaps(rptId));
			}
			
			// 健康指数数据
			GeneralModel general = GeneralModel.parseJson(jsonStr);
			int preScore = 0;
			if(general != null)
			{
				// Start and end times are set to 0 before the index is shown and saved.
				general.setStarttime(0L);
				general.setEndtime(0L);
				if(generalDB == null)
				{
					generalDB = new DBQuarterHomeGeneral(getActivity());
				}
				// 上期报告的总得分
				preScore = general.getLastscore();
				// 健康指数部分
				setGeneralListView(general, preScore);
				// 持久化
				generalDB.saveData(general.getMaps(rptId));
			}
			
			// 联络人访问数据
			List<VisitStatModel> visitlist = VisitStatModel.parseJson(jsonStr);
			// Contacts are shown and saved only when the list is non-empty and the index section
			// exists.
			if(visitlist != null && visitlist.size() > 0 && general != null)
			{
				// 联络人列表
				setVisitStatListView(visitlist);

				// 持久化联络人列表数据
				if(visitDB == null)
				{
					visitDB = new DBQuarterHomeVisitStat(getActivity());
				}
				List<ContentValues> saveList = new ArrayList<ContentValues>();
				for(int j=0; j<visitlist.size(); j++)
				{
					saveList.add(visitlist.get(j).getMaps(rptId));
				}
				visitDB.saveData(saveList, "rptid", "vmobile");
			}
			
			// 评论列表数据
			List<CommentModel> newComList = CommentModel.parseJson(jsonStr);
			List<CommentModel> commentList = CommentModel.sort(newComList, null);
			
			// An empty but non-null comment list still adds the header and spacer, so the
			// write-comment entry stays reachable.
			if(commentList != null && general != null)
			{
				// 评论列表
				setCommentListView(commentList);
				
				// 持久化评论列表数据
				if(commentDB == null)
				{
					commentDB = new DBQuarterHomeComments(getActivity());
				}
				List<ContentValues> saveList = new ArrayList<ContentValues>();
				for(int i=0; i<commentList.size(); i++)
				{
					saveList.add(commentList.get(i).getMaps(rptId));
				}
				commentDB.saveData(saveList, "rptid", "time");
			}
		}
	}
	
	/** 通知UI界面 */
	private void notifyHandle(boolean isHttp)
	{
		// true queues CMD_LOCAL (local fallback after a failed reply) and false queues CMD_FINISH
		// (show the list); both wait 10 ms.
		if(isHttp)
		{
			uiHandle.sendEmptyMessageDelayed(CMD_LOCAL, 10);
		}
		else
		{
			uiHandle.sendEmptyMessageDelayed(CMD_FINISH, 10);
		}
	}
	
	/** 从本地获取报告信息 */
	private void getRptInfoFromLocal(String rptId)
	{
		// Mirrors parseRpt, but reads each section from the local tables by report id, with the
		// same rules: the chart first, contacts and comments only when an index row was found. It
		// ends in CMD_FINISH even when nothing was found, so the no-data row appears.
		if(items == null)
		{
			items = new ArrayList<DoctorListViewItem>();
		}
		else
		{
			items.clear();
		}
		// 趋势图
		if(trendDB == null)
		{
			trendDB = new DBQuarterHomeTrendChart(getActivity());
		}
		// The chart builder replaces items, so this lookup comes before the other sections.
		Quarter_HomeTrendChart lineChart = trendDB.find(rptId);
		if(lineChart != null)
		{
			// 趋势图
			setTrendChartView(lineChart);
		}
		
		// 健康指数
		GeneralModel general = null;
		int preScore = 0;
		if(generalDB == null)
		{
			generalDB = new DBQuarterHomeGeneral(getActivity());
		}
		general = generalDB.find(rptId);
		if(general != null)
		{
			preScore = general.getLastscore();
			// 健康指数部分
			setGeneralListView(general, preScore);
		}
		
		// 联络人数据
		if(visitDB == null)
		{
			visitDB = new DBQuarterHomeVisitStat(getActivity());
		}
		List<VisitStatModel> visitlist = visitDB.find(rptId);
		
		if(visitlist != null && visitlist.size() > 0 && general != null)
		{
			// 联络人列表
			setVisitStatListView(visitlist);
		}
		
		// 评论
		if(commentDB == null)
		{
			commentDB = new DBQuarterHomeComments(getActivity());
		}
		List<CommentModel> newComList = commentDB.find(rptId);
		// Sorted the same way as fresh network data, so offline and online threads read alike.
		List<CommentModel> commentList = CommentModel.sort(newComList, null);
		
		if(commentList != null && general != null)
		{
			// 评论列表
			setCommentListView(commentList);
		}
		
		notifyHandle(false);
	}
	
	/** 显示报告界面 */
	private void showRptView()
	{
		// Skips the rebuild when the fragment is no longer attached, since inflating and setting
		// up the adapter need the activity.
		if(getActivity() == null)
		{
			return;
		}
		if(items == null)
		{
			items = new ArrayList<DoctorListViewItem>();
		}
		// An empty list or a missing id collapses the list to a single no-data row.
		if(items.size() <= 0 || rptId == null)
		{
			System.out.println("DoctorQuarterFragmentDay show no data view rptid:" + rptId);
			items.clear();
			DoctorListViewItem sub = new DoctorListViewItem();
			sub.setStyle(QuarterRptListAdapter.STYLE_NODATA);
			items.add(sub);
		}
		// 适配器
		adapter = new QuarterRptListAdapter(getActivity());
		// A new adapter is made on every show and given the shared items list directly.
		adapter.setItems(items);
		// 填充注册
		lv_srpt_list.setAdapter(adapter);
	}
	
	/********************************************************************************************************/
	
	public class QuarterRptListAdapter extends BaseAdapter
	{
		/**
		 * Row styles double as ListView view types. ListView requires getItemViewType to return 0
		 * to getViewTypeCount() - 1, so VIEW_TYPE_COUNT (12) must stay above the largest style
		 * (11).
		 */
		static final int STYLE_NONE = 0;
		static final int STYLE_CIRQUE = 1;
		static final int STYLE_OUTRACE = 2;
		static final int STYLE_S_T = 3; // 社区正文标题
		static final int STYLE_ANIM_I_T = 4; // 旋转的图标，正文
		static final int STYLE_LINE = 5; // 横线
		static final int STYLE_TRENDCHART = 6;  // 趋势图
		static final int STYLE_VISITSTAT = 7;  // 联络人动态
		static final int STYLE_T_E = 8;  // 标题，按钮
		static final int STYLE_CI_T_T_B = 9;  // 图标，标题，子标题，按钮
		static final int STYLE_T_T_B = 10;  // 标题，子标题，按钮
		static final int STYLE_NODATA = 11;  // 没有报告可查看
		static final int VIEW_TYPE_COUNT = 12;

		/**
		 * Replaced by setItems with the fragment's own list object, so edits made by the fragment
		 * show on the next draw.
		 */
		private List<DoctorListViewItem> items;
		private LayoutInflater mInflater;
		private Context context;
		// 字体大小
		private int fontsize = 46;
		// 标题字体大小
		private int titlefontsize = 54;
		
		public QuarterRptListAdapter(Context context)
		{
			this.context = context;
			items = new ArrayList<DoctorListViewItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Both mutators notify right after the change so the list redraws; deleteItem throws for a
		 * position outside the list.
		 */
		public void addItem(DoctorListViewItem item)
		{
			items.add(item);
			this.notifyDataSetChanged();
		}

		public void deleteItem(int pos)
		{
			items.remove(pos);
			this.notifyDataSetChanged();
		}

		public void setItems(List<DoctorListViewItem> items)
		{
			this.items = items;
			this.notifyDataSetChanged();
		}

		public void setFontSize(int size)
		{
			this.fontsize = size;
		}
		
		public void setTitlefontsize(int titlefontsize)
		{
			this.titlefontsize = titlefontsize;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public DoctorListViewItem getItem(int position)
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
			// The row's style decides its view type, so convertView is only ever a view built for
			// the same style, and the holder cast below matches.
			return items.get(position).getStyle();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int type = getItemViewType(position);
			// Final copy for the listeners; they read items.get(pos) when they fire, so they see
			// the row's current data.
			final int pos = position;
			switch(type)
			{
	    	case STYLE_NONE : // 空白
	    	{
	    		ViewHolder_None holder_none;
	    		if(convertView == null)
	    		{
	    			convertView = mInflater.inflate(R.layout.listitem_report_none, null);
	    			holder_none = new ViewHolder_None(convertView);
	    			convertView.setTag(holder_none);
	    		}
	    		else
	    		{
	    			holder_none = (ViewHolder_None)convertView.getTag();
	    		}
	            
	            // Spacer height scales with the screen; a 100 design spacer on a factHeight of
	            // 1700 gives 170000 / 1920 = 88 px.
	            int height_top = factHeight * items.get(position).getNoneHeight() / 1920;
	            LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)holder_none.ll_top.getLayoutParams();
				llayoutParams.height = height_top;
	            holder_none.ll_top.setLayoutParams(llayoutParams);
	    		break;
	    	}
			case STYLE_CIRQUE : // 环形进度条
			{
				ViewHolder_Cirque holder_cirque;
				if(convertView == null)
				{
					convertView = mInflater.inflate(R.layout.listitem_report_cirque, null);
					holder_cirque = new ViewHolder_Cirque(convertView);
					convertView.setTag(holder_cirque);
				}
				else
				{
					holder_cirque = (ViewHolder_Cirque)convertView.getTag();
				}

	            // The draw listener writes the animation progress back into the row, so a rebound
	            // view continues from there.
	            holder_cirque.image.setImageResource(items.get(position).getImageId());
	            holder_cirque.image.setScore(items.get(position).getScore());
	            holder_cirque.image.setStartLen(items.get(position).getStartLen());
	            holder_cirque.image.setHealthRate(items.get(position).getHealthRate());
	            holder_cirque.image.setPreScore(items.get(position).getPreScore());
	            holder_cirque.image.addDrawListener(new CirqueImageView.DrawListener() {
					@Override
					public void doDraw(int len) {
						items.get(pos).setStartLen(len);
					}
				});
	            holder_cirque.image.startWave();
	            break;
			}
			case STYLE_OUTRACE : // 外环形条
			{
				ViewHolder_Outrace holder_outrace;
				if(convertView == null)
				{
					convertView = mInflater.inflate(R.layout.listitem_report_outerrace, null);
					holder_outrace = new ViewHolder_Outrace(convertView);
					convertView.setTag(holder_outrace);
				}
				else
				{
					holder_outrace = (ViewHolder_Outrace)convertView.getTag();
				}

	    		// The ring animates from the stored current angle to the end angle; its listener
	    		// stores each drawn angle back into the row so a rebound view resumes where it
	    		// left off. It stores nothing when the ring row is the last item.
	    		holder_outrace.image1.setImageResource(R.drawable.ico_index_heartbeat);
	            holder_outrace.image1.setEndAngle(items.get(pos).getOrAngle1());
	            holder_outrace.image1.setWaveColor(items.get(pos).getOrColor1());
	            holder_outrace.image1.setCurrentAngle(items.get(pos).getOrCurAngle1());
	            holder_outrace.image1.addDrawListener(new OuterRaceImageView.DrawListener() {
					@Override
					public void doDraw(int angle) {
						if(pos+1<items.size())
						{
							items.get(pos).setOrCurAngle1(angle);
						}
					}
				});
	            holder_outrace.image1.startWave();
	            if(items.get(pos).isOrAlert1())
	            {
	            	holder_outrace.alertImg1.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	holder_outrace.alertImg1.setVisibility(View.GONE);
	            }
	            
	            // Each ring opens the detail screen with its own tabid (1 to 4 across the four
	            // rings) and the current report id. Year and quarter are added only when the host
	            // is DoctorQuarterRptActivity, and the result comes back under request code 1.
	            holder_outrace.image1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						Intent intent = new Intent();
						Activity activity = getActivity();
						intent.setClass(getActivity(), DoctorQuarterRpt4TActivity.class);
                        if(activity instanceof DoctorQuarterRptActivity)
                        {
	                        intent.putExtra("year",
	                        		((DoctorQuarterRptActivity)activity).getCurYear());
	                        intent.putExtra("quarter",
	                        		((DoctorQuarterRptActivity)activity).getCurQuarter());
                        }
                        intent.putExtra("tabid", 1);
                        intent.putExtra("rptid", rptId);  // 当前选中报告的id
                        if(friendNick != null)
                        {
                            intent.putExtra("friendNick", friendNick);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 1);
                        
					}
				});
	            
	            // Second ring, same pattern as the first; tabid 2.
	            holder_outrace.image2.setImageResource(R.drawable.ico_index_breath);
	            holder_outrace.image2.setEndAngle(items.get(pos).getOrAngle2());
	            holder_outrace.image2.setWaveColor(items.get(pos).getOrColor2());
	            holder_outrace.image2.setCurrentAngle(items.get(pos).getOrCurAngle2());
	            holder_outrace.image2.addDrawListener(new OuterRaceImageView.DrawListener() {
					@Override
					public void doDraw(int angle) {
						if(pos+1<items.size())
						{
							items.get(pos).setOrCurAngle2(angle);
						}
					}
				});
	            holder_outrace.image2.startWave();
	            if(items.get(pos).isOrAlert2())
	            {
	            	holder_outrace.alertImg2.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	holder_outrace.alertImg2.setVisibility(View.GONE);
	            }
	            
	            holder_outrace.image2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						Intent intent = new Intent();
						Activity activity = getActivity();
						intent.setClass(getActivity(), DoctorQuarterRpt4TActivity.class);
                        if(activity instanceof DoctorQuarterRptActivity)
                        {
	                        intent.putExtra("year",
	                        		((DoctorQuarterRptActivity)activity).getCurYear());
	                        intent.putExtra("quarter",
	                        		((DoctorQuarterRptActivity)activity).getCurQuarter());
                        }
                        intent.putExtra("tabid", 2);
                        intent.putExtra("rptid", rptId);  // 当前选中报告的id
                        if(friendNick != null)
                        {
                            intent.putExtra("friendNick", friendNick);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 1);
                        
					}
				});
	            
	            // Third ring, same pattern; tabid 3.
	            holder_outrace.image3.setImageResource(R.drawable.ico_index_pillow);
	            holder_outrace.image3.setEndAngle(items.get(pos).getOrAngle3());
	            holder_outrace.image3.setWaveColor(items.get(pos).getOrColor3());
	            holder_outrace.image3.setCurrentAngle(items.get(pos).getOrCurAngle3());
	            holder_outrace.image3.addDrawListener(new OuterRaceImageView.DrawListener() {
					@Override
					public void doDraw(int angle) {
						if(pos+1<items.size())
						{
							items.get(pos).setOrCurAngle3(angle);
						}
					}
				});
	            holder_outrace.image3.startWave();
	            if(items.get(pos).isOrAlert3())
	            {
	            	holder_outrace.alertImg3.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	holder_outrace.alertImg3.setVisibility(View.GONE);
	            }
	            
	            holder_outrace.image3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						Intent intent = new Intent();
						Activity activity = getActivity();
						intent.setClass(getActivity(), DoctorQuarterRpt4TActivity.class);
                        if(activity instanceof DoctorQuarterRptActivity)
                        {
	                        intent.putExtra("year",
	                        		((DoctorQuarterRptActivity)activity).getCurYear());
	                        intent.putExtra("quarter",
	                        		((DoctorQuarterRptActivity)activity).getCurQuarter());
                        }
                        intent.putExtra("tabid", 3);
                        intent.putExtra("rptid", rptId);  // 当前选中报告的id
                        if(friendNick != null)
                        {
                            intent.putExtra("friendNick", friendNick);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 1);
                        
					}
				});

	            // Fourth ring, same pattern; tabid 4.
	            holder_outrace.image4.setImageResource(R.drawable.ico_index_hrv);
	            holder_outrace.image4.setEndAngle(items.get(pos).getOrAngle4());
	            holder_outrace.image4.setWaveColor(items.get(pos).getOrColor4());
	            holder_outrace.image4.setCurrentAngle(items.get(pos).getOrCurAngle4());
	            holder_outrace.image4.addDrawListener(new OuterRaceImageView.DrawListener() {
					@Override
					public void doDraw(int angle) {
						if(pos+1<items.size())
						{
							items.get(pos).setOrCurAngle4(angle);
						}
					}
				});
	            holder_outrace.image4.startWave();
	            if(items.get(pos).isOrAlert4())
	            {
	            	holder_outrace.alertImg4.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	holder_outrace.alertImg4.setVisibility(View.GONE);
	            }
	            
	            holder_outrace.image4.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						Intent intent = new Intent();
						Activity activity = getActivity();
						intent.setClass(getActivity(), DoctorQuarterRpt4TActivity.class);
                        if(activity instanceof DoctorQuarterRptActivity)
                        {
	                        intent.putExtra("year",
	                        		((DoctorQuarterRptActivity)activity).getCurYear());
	                        intent.putExtra("quarter",
	                        		((DoctorQuarterRptActivity)activity).getCurQuarter());
                        }
                        intent.putExtra("tabid", 4);
                        intent.putExtra("rptid", rptId);  // 当前选中报告的id
                        if(friendNick != null)
                        {
                            intent.putExtra("friendNick", friendNick);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 1);
                        
					}
				});
	            break;
			}
			case STYLE_S_T : // 标题
			{
				ViewHolder_St holder_st;
				if(convertView == null)
				{
					convertView = mInflater.inflate(R.layout.listitem_report_s_t, null);
					holder_st = new ViewHolder_St(convertView);
					convertView.setTag(holder_st);
				}
				else
				{
					holder_st = (ViewHolder_St)convertView.getTag();
				}

	            // Section title text; the holder looks it up as an EditText.
	            holder_st.title.setText(items.get(position).getTitle());
	            break;
			}
			case STYLE_ANIM_I_T : // 旋转图标，内容
			{
				ViewHolder_Animit holder_animit;
				if(convertView == null)
				{
					convertView = mInflater.inflate(R.layout.listitem_report_anim_i_t, null);
					holder_animit = new ViewHolder_Animit(convertView);
					convertView.setTag(holder_animit);
				}
				else
				{
					holder_animit = (ViewHolder_Animit)convertView.getTag();
				}

                // The swing animation is loaded and started on every bind; fillAfter keeps the
                // icon at its last frame when it ends.
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.swing_image);//加载动画资源文件  
                shake.setFillAfter(true);
                holder_animit.image.startAnimation(shake); // 开始动画  
                
	            holder_animit.title.setText(items.get(position).getTitle());
	            break;
			}
			case STYLE_LINE : // 分隔线
			{
	    		// Separator rows ignore convertView and inflate a fresh view each time, so they
	    		// need no holder.
	    		convertView = mInflater.inflate(R.layout.listitem_report_line, null);
	            
	            int height_top1 = factHeight * items.get(position).getNoneHeight() / 1920;
	            LinearLayout ll_top = (LinearLayout)convertView.findViewById(R.id.ll_report_top_line);
	            LinearLayout.LayoutParams llayoutParams3 = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
	            llayoutParams3.height = height_top1;
	            ll_top.setLayoutParams(llayoutParams3);
	            break;
			}
			// Chart rows copy every axis, time range and data point from the row into the chart
			// view on each bind; the height was set once in the holder.
			case STYLE_TRENDCHART : // 趋势图
			{
				ViewHolder_TrendChart holder_chart;
				if(convertView == null)
				{
					convertView = mInflater.inflate(R.layout.listitem_doctor_trendchart, null);
					holder_chart = new ViewHolder_TrendChart(convertView);
					convertView.setTag(holder_chart);
				}
				else
				{
					holder_chart = (ViewHolder_TrendChart)convertView.getTag();
				}

	            holder_chart.myView.setTitleXs(items.get(position).getTitleXs());
	            holder_chart.myView.setTitleYs(items.get(position).getTitleYs());
	            holder_chart.myView.setStartTickOfX(items.get(position).getStartTickOfX());
	            holder_chart.myView.setEndTickOfX(items.get(position).getEndTickOfX());
	            holder_chart.myView.setDataList(items.get(position).getLineDataList());
	            holder_chart.myView.setTitle(items.get(position).getTitle());
	            holder_chart.myView.setUnitY1(items.get(position).getUnitY1());
	            holder_chart.myView.setUnitY2(items.get(position).getUnitY2());

	            break;
			}
			case STYLE_VISITSTAT : // 联络人信息
			{
				ViewHolder_VisitStat holder_wv;
				if(convertView == null)
				{
					convertView = LayoutInflater.from(context)
		                    .inflate(R.layout.listitem_report_visitstat, null);
					holder_wv = new ViewHolder_VisitStat(convertView);
					convertView.setTag(holder_wv);
				}
				else
				{
					holder_wv = (ViewHolder_VisitStat)convertView.getTag();
				}

	            // addAll swaps in the row's contact list, so a recycled holder shows only this
	            // row's contacts; the adapter is then set again on the horizontal list.
	            holder_wv.wvAdapter.addAll(items.get(position).getVisits());
	            holder_wv.hlv_visit_list.setAdapter(holder_wv.wvAdapter);  
	            // Tapping a contact only logs its position.
	            holder_wv.hlv_visit_list.setOnItemClickListener(new AdapterView.OnItemClickListener()  
	            {  
	                  
	                @Override  
	                public void onItemClick(AdapterView<?> adapterView, View view,  
	                        int pos, long id)  
	                {  
	                    System.out.println("HorizontialListView pos>>" + pos);
	                }
	            });
	            break;
			}
			case STYLE_T_E : // 标题，编辑
			{
				ViewHolder_Te holder_te;
				if(convertView == null)
				{
					convertView = mInflater.inflate(R.layout.listitem_report_t_e, null);
					holder_te = new ViewHolder_Te(convertView);
					convertView.setTag(holder_te);
				}
				else
				{
					holder_te = (ViewHolder_Te)convertView.getTag();
				}

	            holder_te.title.setText(items.get(position).getTitle());
	            // The header's edit area scrolls to this row and opens the dialog with a null cid,
	            // which makes a new top-level comment.
	            holder_te.ll_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						lv_srpt_list.setSelection(pos);
						doWriteComment(null);
					}
				});
	            break;
			}
			case STYLE_CI_T_T_B : // 头像，标题，备注，介绍，按钮
			{
				ViewHolder_Cittb holder_cittb;
				if(convertView == null)
				{
					convertView = mInflater.inflate(R.layout.listitem_report_ci_t_t_b, null);
					holder_cittb = new ViewHolder_Cittb(convertView);
					convertView.setTag(holder_cittb);
				}
				else
				{
					holder_cittb = (ViewHolder_Cittb)convertView.getTag();
				}
	            // Without a URL the row shows its resource image. Clearing the tag stops a pending
	            // load for a URL this view showed before from replacing that image.
	            if(items.get(position).getImageUrl() == null)
	            {
		            holder_cittb.image.setTag(null);
		            holder_cittb.image.setImageResource(items.get(position).getImageId());
	            }
	            else
	            {
	            	try
	            	{
			    		final CircleImageView1 theImage = holder_cittb.image;
			    		final String imageUrl = items.get(position).getImageUrl();
			    		// The view is tagged with its URL, and the async callback sets the bitmap
			    		// only if the tag still matches. A recycled view now showing another
			    		// comment therefore keeps its own avatar; a bitmap returned at once is
			    		// applied directly.
			    		theImage.setTag(imageUrl);
				        AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();
				        ImageView myImageView = new ImageView(getActivity());
				        Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, imageUrl,
				                new AsyncBitmapLoader.ImageCallBack() 
				                {
				                    public void imageLoad(ImageView imageView, Bitmap bitmap) 
				                    {
				                    	if(imageUrl.equals(theImage.getTag()))
				                    	{
				                    		theImage.setImageBitmap(bitmap);
				                    	}
				                    }
				                });
				        if(bitmap!=null)
				        {
				        	theImage.setImageBitmap(bitmap);
				        }
                    }
	                catch(Exception e)
	                {
	                	e.printStackTrace();
	                }
	            }
	            holder_cittb.title.setText(items.get(position).getTitle());
	            holder_cittb.subTitle.setText(items.get(position).getSubTitle());
	            holder_cittb.btn.setText(items.get(position).getBtnTitle());
	            // Replying from a top-level comment passes that comment's cid, so the post is a
	            // reply to it.
	            holder_cittb.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						lv_srpt_list.setSelection(pos);
						String cid = items.get(pos).getCid();
						doWriteComment(cid);
					}
				});

	            break;
			}
			case STYLE_T_T_B :  // 标题，按钮
			{
				ViewHolder_Ttb holder_ttb;
				if(convertView == null)
				{
					convertView = mInflater.inflate(R.layout.listitem_report_t_t_b, null);
					holder_ttb = new ViewHolder_Ttb(convertView);
					convertView.setTag(holder_ttb);
				}
				else
				{
					holder_ttb = (ViewHolder_Ttb)convertView.getTag();
				}

	            holder_ttb.title.setText(items.get(position).getTitle());
	            holder_ttb.subTitle.setText(items.get(position).getSubTitle());
	            holder_ttb.btn.setText(items.get(position).getBtnTitle());
	            // Reply rows also carry their own cid, so answering a reply targets that reply.
	            holder_ttb.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						lv_srpt_list.setSelection(pos);
						String cid = items.get(pos).getCid();
						doWriteComment(cid);
					}
				});
	            break;
			}
			case STYLE_NODATA: // 没有报告可查看
			{
				ViewHolder_nodata holder_nodata;
				if(convertView == null)
				{
					convertView = mInflater.inflate(R.layout.listitem_doctor_nodata, null);
					holder_nodata = new ViewHolder_nodata(convertView);
					convertView.setTag(holder_nodata);
				}
				else
				{
					holder_nodata = (ViewHolder_nodata)convertView.getTag();
				}
				
				// Fixed text for the single row that showRptView adds when there is nothing to
				// show.
				holder_nodata.title.setText("无季度报告查看");
				break;
			}
			default:
				break;
			}
    		return convertView;
		}

    	//旋转图标，内容 View holder类
    	private class ViewHolder_Animit
    	{
            ImageView image;
            TextView title;
            LinearLayout ll_top;
            
            /**
             * Holders cache their findViewById lookups once per inflated view and keep them as the
             * view's tag for reuse.
             */
            public ViewHolder_Animit(View view)
            {
            	image = (ImageView)view.findViewById(R.id.tv_report_image_animit);
                title = (TextView)view.findViewById(R.id.tv_report_title_animit);
                ll_top = (LinearLayout)view.findViewById(R.id.ll_report_top_animit);
            }
    	}

    	//无内容 View holder类
    	private class ViewHolder_None
    	{
            LinearLayout ll_top;
            
            public ViewHolder_None(View view)
            {
            	ll_top = (LinearLayout)view.findViewById(R.id.ll_report_top_none);
            }
    	}

    	//环形条 View holder类
    	private class ViewHolder_Cirque
    	{
            CirqueImageView image;
            RelativeLayout ll_top;
            ImageView img_other_device;
            
            public ViewHolder_Cirque(View view)
            {
            	image = (CirqueImageView)view.findViewById(R.id.iv_health_cirque);
            	
            	img_other_device = (ImageView)view.findViewById(R.id.img_other_device);
            	img_other_device.setVisibility(View.GONE);
            	
            	// Scaled height fixed at holder creation: 756 of 1920 design pixels, so a recycled
            	// view keeps it without resizing.
            	int height_top = factHeight * 756 / 1920;
            	ll_top = (RelativeLayout)view.findViewById(R.id.ll_top_cirque);
	            LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
	            llayoutParams.height = height_top;
	            ll_top.setLayoutParams(llayoutParams);
            }
    	}

    	//外环形条 View holder类
    	private class ViewHolder_Outrace
    	{
            OuterRaceImageView image1;
            OuterRaceImageView image2;
            OuterRaceImageView image3;
            OuterRaceImageView image4;
            ImageView alertImg1;
            ImageView alertImg2;
            ImageView alertImg3;
            ImageView alertImg4;
            LinearLayout ll_top;
            
            public ViewHolder_Outrace(View view)
            {
            	image1 = (OuterRaceImageView)view.findViewById(R.id.iv_dpic1_outrace);
            	image2 = (OuterRaceImageView)view.findViewById(R.id.iv_dpic2_outrace);
            	image3 = (OuterRaceImageView)view.findViewById(R.id.iv_dpic3_outrace);
            	image4 = (OuterRaceImageView)view.findViewById(R.id.iv_dpic4_outrace);
            	alertImg1 = (ImageView)view.findViewById(R.id.iv_dpic1_trip_outrace);
            	alertImg2 = (ImageView)view.findViewById(R.id.iv_dpic2_trip_outrace);
            	alertImg3 = (ImageView)view.findViewById(R.id.iv_dpic3_trip_outrace);
            	alertImg4 = (ImageView)view.findViewById(R.id.iv_dpic4_trip_outrace);
            	
            	// The ring block is 274 of 1920 design pixels, set once when the holder is
            	// created.
            	int height_top = factHeight * 274 / 1920;
            	ll_top = (LinearLayout)view.findViewById(R.id.ll_top_outrace);
	            LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
	            llayoutParams.height = height_top;
	            ll_top.setLayoutParams(llayoutParams);
            }
    	}
    	
    	private class ViewHolder_St
    	{
    		EditText title;
            LinearLayout ll_top;
            
            public ViewHolder_St(View view)
            {
            	title = (EditText)view.findViewById(R.id.et_report_title_st);
            	ll_top = (LinearLayout)view.findViewById(R.id.ll_report_top_st);
            }
    	}
    	
    	private class ViewHolder_TrendChart
    	{
    		TrendChartView myView;
            LinearLayout ll_top;
            
            public ViewHolder_TrendChart(View view)
            {
            	myView = (TrendChartView)view.findViewById(R.id.tcv_view_trendchart);
            	// The chart block is 1046 of 1920; on a factHeight of 1700 that is 1778200 / 1920
            	// = 926 px.
            	int height_top = factHeight * 1046 / 1920;
            	ll_top = (LinearLayout)view.findViewById(R.id.ll_top_trendchart);
	            LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
	            llayoutParams.height = height_top;
	            ll_top.setLayoutParams(llayoutParams);
            }
    	}
    	
    	private class ViewHolder_VisitStat
    	{
    		WeekVisitListAdapter wvAdapter;
    		HorizontialListView hlv_visit_list;
            LinearLayout ll_top;
            
            public ViewHolder_VisitStat(View view)
            {
            	// The contact block is 433 of 1920. Each holder owns its own contact adapter,
            	// which getView refills on every bind.
            	int height_top = factHeight * 433 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_report_top_visitstat);
	            LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
	            llayoutParams.height = height_top;
	            ll_top.setLayoutParams(llayoutParams);

	            hlv_visit_list = (HorizontialListView) view.findViewById(R.id.hlv_visit_list);
	            wvAdapter = new WeekVisitListAdapter(context); 
            }
    	}
    	
    	private class ViewHolder_Te
    	{
    		TextView title;
    		LinearLayout ll_edit;
            LinearLayout ll_top;
            
            public ViewHolder_Te(View view)
            {
            	title = (TextView)view.findViewById(R.id.tv_report_title_te);
            	ll_edit = (LinearLayout)view.findViewById(R.id.ll_report_write_te);
            	ll_top = (LinearLayout)view.findViewById(R.id.ll_report_top_te);
            }
    	}
    	
    	/**
    	 * Holder for top-level comment rows: circular avatar, author title, comment text and reply
    	 * button.
    	 */
    	private class ViewHolder_Cittb
    	{
    		CircleImageView1 image;
    		int imageHeight;
    		TextView title;
    		TextView subTitle;
    		Button btn;
            LinearLayout ll_top;
            
            public ViewHolder_Cittb(View view)
            {
            	image = (CircleImageView1)view.findViewById(R.id.iv_report_pic_cittb);
            	title = (TextView)view.findViewById(R.id.tv_report_title_cittb);
            	subTitle = (TextView)view.findViewById(R.id.tv_report_comment_cittb);
            	btn = (Button)view.findViewById(R.id.bt_report_btn_cittb);
            	
            	ll_top = (LinearLayout)view.findViewById(R.id.ll_report_top_cittb);
            }
    	}
    	
    	/**
    	 * Holder for reply rows: the same fields as the top-level comment row but without an
    	 * avatar.
    	 */
    	private class ViewHolder_Ttb
    	{
    		TextView title;
    		TextView subTitle;
    		Button btn;
            LinearLayout ll_top;
            
            public ViewHolder_Ttb(View view)
            {
            	title = (TextView)view.findViewById(R.id.tv_report_title_ttb);
            	subTitle = (TextView)view.findViewById(R.id.tv_report_comment_ttb);
            	btn = (Button)view.findViewById(R.id.bt_report_btn_ttb);
            	
            	ll_top = (LinearLayout)view.findViewById(R.id.ll_report_top_ttb);
            }
    	}
    	
    	private class ViewHolder_nodata
    	{
			TextView title;
            LinearLayout ll_top;
            
            public ViewHolder_nodata(View view)
            {
    			title = (TextView)view.findViewById(R.id.tv_title_doctor_nodata);
            	
	            ll_top = (LinearLayout)view.findViewById(R.id.ll_doctor_top_nodata);
            	// The no-data block is 696 of 1920 design pixels, set once per holder.
            	int height_top = factHeight * 696 / 1920;
	            LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
	            llayoutParams.height = height_top;
	            ll_top.setLayoutParams(llayoutParams);
            }
    	}
    	
	}
	
	// ListView 的item ---- 联络人区域
	private class WeekVisitListAdapter extends BaseAdapter
	{
		/**
		 * Adapter for the horizontal contact strip inside a STYLE_VISITSTAT row: one cell per
		 * contact with avatar, name and visit count.
		 */
		private Context mContext = null;
		private LayoutInflater mInflater = null;
		private List<ReportVisitItemInfo> visitList = null;

		public WeekVisitListAdapter(Context c)
		{
			mContext = c;
			visitList = new ArrayList<ReportVisitItemInfo>();
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(ReportVisitItemInfo info)
		{
			visitList.add(info);
		}

		/**
		 * Stores the given list itself instead of appending, so the strip shows exactly the row's
		 * contacts.
		 */
		public void addAll(List<ReportVisitItemInfo> infos)
		{
			visitList = infos;
		}

		public void clearAll()
		{
			visitList.clear();
		}

		@Override
		public int getCount()
		{
			return visitList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return visitList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent)
		{
			// Inflates a new cell on every call and ignores the recycled view.
			view = mInflater.inflate(R.layout.report_visitstat_item, null);
			final ReportVisitItemInfo info = visitList.get(pos);
	        TextView tv_friend_trip_visititem = (TextView) view.findViewById(R.id.tv_report_trip_visititem);
	        tv_friend_trip_visititem.setText(info.getCount());
	        // 好友呢称
	        TextView tv_title_visititem = (TextView) view.findViewById(R.id.tv_title_visititem);
	        tv_title_visititem.setText(info.getTitle());
	        CircleImageView1 imageView = (CircleImageView1)view.findViewById(R.id.iv_report_pic_visititem);
	        
    		// The cell is 265 of 1920 design pixels; the same height is passed to each avatar call
    		// as its size.
    		int height_top = factHeight * 265 / 1920;
			LinearLayout ll_top = (LinearLayout) view.findViewById(R.id.ll_report_visititem);
            LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
            llayoutParams.height = height_top;
            ll_top.setLayoutParams(llayoutParams);
            
            final CircleImageView1 theImage = imageView;
            final int imageHeight = height_top;
            try
            {
            	// With no URL the placeholder avatar is used; otherwise a cached bitmap is applied
            	// at once and a later load through the callback. No tag check is done because each
            	// cell is a freshly inflated view.
            	if(info.getImgurl() != null)
            	{
			        AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();
			        ImageView myImageView = new ImageView(getActivity());
			        Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, info.getImgurl(),
			                new AsyncBitmapLoader.ImageCallBack() 
			                {
			                    public void imageLoad(ImageView imageView, Bitmap bitmap) 
			                    {
						        	theImage.setImageBitmap(bitmap, imageHeight);
			                    }
			                });
			        if(bitmap!=null)
			        {
			        	theImage.setImageBitmap(bitmap, imageHeight);
			        }
            	}
            	else
            	{
            		theImage.setImageResource(R.drawable.test_avatar, imageHeight);
            	}
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
	        
			return view;
		}
	}
	
	/***********************************************************************************************/
	
	/** 评论等相关功能处理 */
	private void doWriteComment(String cid)
	{
		// Opens the write dialog; the send callback closes it and queues CMD_SEND_COMMENT carrying
		// the text and the target cid. A null cid gives a new comment, otherwise a reply.
		final String commentId = cid;
		final DialogWriteComment dialog = new DialogWriteComment(getActivity());
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// 评论事件
		dialog.addCommentClickListener(new DialogWriteComment.CommentClickListener() 
		{
			
			@Override
			public void doSend(String text)
			{
				dialog.cancel();
				// Posting through the Handler keeps the network call ordered with the other queued
				// steps.
				Message msg = uiHandle.obtainMessage();
				msg.what = CMD_SEND_COMMENT;
				CommentModel model = new CommentModel();
				model.setCid(commentId);
				model.setContent(text);
				msg.obj = model;
				
				uiHandle.sendMessage(msg);
			}

			@Override
			public void doCancel() {
				// Cancel only closes the dialog; nothing is sent or kept.
				dialog.cancel();
			}
		});
		
	}
	
	

}
