/*
 * Loads one health report into a ListView of typed DoctorListViewItem rows and keeps a local
 * database copy of it. uiHandle drives loading: CMD_HTTP posts the report id to the server, and
 * parseRpt turns a good reply into viewList and saves it in four tables. Any failure falls back to
 * getRptInfoFromLocal, which rebuilds the rows from those tables, and both paths end in
 * CMD_FINISH. viewList is shared by reference with the adapter, and comments must stay the last
 * section because comment refreshes cut the list at the comment header. Feel-row taps post
 * CMD_UPDATE_SLEEPFEEL, comment sends post CMD_SEND_COMMENT, and a non-null friendNick makes the
 * feel rows read-only.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.Const;
import com.ralvaria.xinxiao.comm.OnInterceptTouch;
import com.ralvaria.xinxiao.comm.SingleScreenShot;
import com.ralvaria.xinxiao.db.report.DBSingleComments;
import com.ralvaria.xinxiao.db.report.DBSingleGeneral;
import com.ralvaria.xinxiao.db.report.DBSingleUserFeel;
import com.ralvaria.xinxiao.db.report.DBSingleVisitStat;
import com.ralvaria.xinxiao.dialog.DialogWriteComment;
import com.ralvaria.xinxiao.dialog.DialogWriteComment.CommentClickListener;
import com.ralvaria.xinxiao.model.report.CommentModel;
import com.ralvaria.xinxiao.model.report.GeneralModel;
import com.ralvaria.xinxiao.model.report.UserFeelModel;
import com.ralvaria.xinxiao.model.report.VisitStatModel;
import com.ralvaria.xinxiao.report.ReportVisitItemInfo;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader.ImageCallBack;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.CircleImageView1;
import com.ralvaria.xinxiao.view.CirqueImageView;
import com.ralvaria.xinxiao.view.HorizontialListView;
import com.ralvaria.xinxiao.view.MyListView;
import com.ralvaria.xinxiao.view.OuterRaceImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Its state lives in plain fields that both the network callbacks and the uiHandle messages read
 * and write. Each step works on whatever rptId holds at the moment it runs.
 */
public class DoctorSingleFragmentDay extends Fragment {
	/**
	 * Filled once in onCreateView from the default display; only heightPixels is read, by
	 * setFactHeight.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Usable height in pixels: screen height minus what DisplayMetricsUtil.getUsedHeight reports.
	 * Row heights are given in units of a 1920-tall design and scaled as factHeight * units / 1920
	 * with integer division, e.g. 1700 * 72 / 1920 = 63 px (63.75 truncated).
	 */
	private int factHeight = 0;
	
	/**
	 * Set in onCreateView; initListView, setInterceptTouch and the share steps all dereference it,
	 * so none of them may run before the view exists.
	 */
	private MyListView lv_srpt_list = null;
	/**
	 * Recreated on every initListView call, so the instance made in onCreateView is replaced
	 * straight away.
	 */
	private SingleRptListAdapter adapter = null;
	/**
	 * The one row list for the whole report. setItems hands the adapter this same object, so
	 * parseRpt, getRptInfoFromLocal and parseCommentReport edit the adapter's data directly and
	 * only need notifyDataSetChanged to show it.
	 */
	private List<DoctorListViewItem> viewList = null;
	/**
	 * Report currently shown, null until setRptId. Reply handlers compare their captured id with
	 * it and drop replies for a report that is no longer current.
	 */
	private String rptId = null;
	/**
	 * Message codes for uiHandle. Each step hands off to the next by posting one of these rather
	 * than calling it, so each step runs as a separate message on the handler's thread.
	 */
	private final int CMD_HTTP = 1;
	private final int CMD_LOCAL = 2;
	private final int CMD_FINISH = 3;
	private final int CMD_SEND_COMMENT = 4;
	private final int CMD_GET_COMMENT = 5;
	private final int CMD_SHARE_PREPARE = 6;
	private final int CMD_SHARE_START = 7;
	private final int CMD_UPDATE_SLEEPFEEL = 8;
	
	/**
	 * Database helpers, one per table, created on first use by whichever path needs them first;
	 * every find and getMaps call on them takes a report id.
	 */
	private DBSingleGeneral generalDB = null;
	private DBSingleUserFeel feelDB = null;
	private DBSingleVisitStat visitDB = null;
	private DBSingleComments commentDB = null;
	
	/**
	 * Cleared by the first onCreateView or onResume. While it is true, setRptId only stores the
	 * id, because the list and adapter do not exist yet and onCreateView posts the first request
	 * itself.
	 */
	private boolean isFristShow = true;
	/**
	 * Last sleep choice, 0 to 4; -1 means none, which highlights no face. Written by the sleep
	 * row's binding and clicks and by updateUserFeel_http, which then sends and stores it.
	 */
	private int setSleepFeel = -1;
	/**
	 * Body-status string taken from the health row item's getBodyStatus; sent as the userfeel
	 * status.
	 */
	private String setBodyStatus = "";
	/**
	 * Behavior string taken from the action row item's getSleepBehavior; sent as the userfeel
	 * behavior.
	 */
	private String setBehavior = "";
	/**
	 * Null for the user's own report. When set, every feel-row click listener does nothing, and
	 * the dial clicks pass the value on to the detail activity.
	 */
	private String friendNick = null;
	
	/**
	 * Inflates the root only once and keeps it in the view field, so a later call returns the same
	 * tree with its list and adapter intact. The first call sizes rows from the display metrics,
	 * builds an empty list and queues the first load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.doctor_single_fragment, null);
			// Metrics must be read before setFactHeight, which uses dm.heightPixels.
			dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			setFactHeight();
			
			lv_srpt_list = (MyListView) view.findViewById(R.id.lv_srpt_list);
			adapter = new SingleRptListAdapter(getActivity());
			// initListView needs lv_srpt_list, so it must come after the findViewById above.
			initListView();
			// Queued with a 50 ms delay instead of called directly, so the request starts after
			// onCreateView returns. If rptId is still null, the handler goes straight to the
			// no-data row.
			uiHandle.sendEmptyMessageDelayed(CMD_HTTP, 50);
			// From here on, setRptId queues its own reload.
			isFristShow = false;
			Log.i("XXXdddd", "isFristShow11111111111="+isFristShow);
		}

		return view;
	}
	
	/**
	 * Runs after onCreateView on every resume: it empties the rows, binds a new adapter and queues
	 * another load. On the first show this is a second CMD_HTTP after the one from onCreateView.
	 * Each reply clears viewList before rebuilding, so the last one handled decides what is shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i("XXXdddd", "onResume isFristShow"+isFristShow);
		// The list stays empty until CMD_FINISH runs showListView.
		initListView();	
		uiHandle.sendEmptyMessageDelayed(CMD_HTTP, 50);
		isFristShow = false;
	}
	
	/**
	 * Root view kept across onCreateView calls; null only before the first one.
	 */
	View view = null;
	/**
	 * Switches the fragment to another report. After the first show it queues a reload at once. A
	 * later reply for the previous id is dropped by the id checks in getRptDetail_http and
	 * getComment_http.
	 */
	public void setRptId(String id) {
		this.rptId = id;
		System.out.println("DoctorSingleFragmentDay rptId:"+rptId);
		Log.i("XXXdddd", "setRptId="+rptId);
		if(!isFristShow ){	
			uiHandle.sendEmptyMessageDelayed(CMD_HTTP, 50);
		}	
	}
	
	/**
	 * A null or blank nick is stored as null, which the rest of the class treats as the user's own
	 * report.
	 */
	public void setFriendNick(String nick) {
		friendNick = nick != null && !nick.equals("") ? nick : null;
	}
	
	/**
	 * Reuses the existing list object, empties it and binds a fresh adapter to it, so the adapter
	 * and viewList always share one list. Requires lv_srpt_list, so it only runs from onCreateView
	 * and onResume.
	 */
	private void initListView() {
		if (viewList == null) {
			viewList = new ArrayList<DoctorListViewItem>();
		} else {
			viewList.clear();
		}
		adapter = new SingleRptListAdapter(getActivity());
		adapter.setItems(viewList);
		lv_srpt_list.setAdapter(adapter);
	}
	
	/**
	 * Sharing takes two handler steps: scroll to the top, then the screenshot 20 ms later, so the
	 * capture starts from the first row.
	 */
	public void startShare() {
		uiHandle.sendEmptyMessageDelayed(CMD_SHARE_PREPARE, 10);
	}
	
	/**
	 * Needs dm filled first. Example: heightPixels 1920 and a used height of 220 give factHeight
	 * 1700.
	 */
	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		factHeight = dm.heightPixels - util.getUsedHeight(getActivity());
	}
	
	/**
	 * Appends the top of the report in a fixed order: spacer 72, score ring, spacer 92, four-dial
	 * row, spacer 52, S_T row, spacer 54, the advices, and finally a line row of 101. Advices are
	 * separated by 80 spacers, with a 26 spacer after the last. Spacer heights are design units
	 * that getView scales; preScore goes to the ring unchanged.
	 */
	private void setGeneralListView(GeneralModel general, int preScore) {
		DoctorListViewItem sub = new DoctorListViewItem();
		sub.setStyle(SingleRptListAdapter.STYLE_NONE);
		sub.setNoneHeight(72);
		viewList.add(sub); 

		sub = new DoctorListViewItem();
		sub.setStyle(SingleRptListAdapter.STYLE_CIRQUE);
		// Ring image by total score: exactly 100 is full, 61 to 99 is middle, 60 or less is low;
		// e.g. 60 gives low_ball and 61 gives mid_ball.
		if (general.getTotalscore() == 100) {// full
			sub.setImageId(R.drawable.full_ball);
		} else if (general.getTotalscore() > 60) {// middle
			sub.setImageId(R.drawable.mid_ball);
		} else {
			sub.setImageId(R.drawable.low_ball);
		}
		// The ring animation starts from length 1. The ring's DrawListener in getView writes its
		// progress back into startLen, so a rebound row continues from where it was.
		sub.setStartLen(1);
		sub.setScore(general.getTotalscore());
		sub.setPreScore(preScore);
		// The report's beaten value is shown as the ring's health rate.
		sub.setHealthRate(general.getBeaten());
		viewList.add(sub);
		
		sub = new DoctorListViewItem();
		sub.setStyle(SingleRptListAdapter.STYLE_NONE);
		sub.setNoneHeight(92);
		viewList.add(sub);
		
		sub = new DoctorListViewItem();
		// Four dials in order heartbeat, breath, sleep, HRV; the click handlers in getView open
		// detail tabs 1 to 4 in the same order. Each dial passes its sub-score to Const's alert,
		// angle and color helpers with a fixed second argument (30, 20, 15, 35, which sum to 100).
		// Current angles start at 0, so each dial animates from empty.
		sub.setStyle(SingleRptListAdapter.STYLE_OUTRACE);
		sub.setOrAlert1(Const.isAlert(general.getHeartbeatscore(), 30));
		sub.setOrAngle1(Const.getAngle(general.getHeartbeatscore(), 30));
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
		viewList.add(sub);

		sub = new DoctorListViewItem();
		sub.setStyle(SingleRptListAdapter.STYLE_NONE);
		sub.setNoneHeight(52);
		viewList.add(sub);
		
		sub = new DoctorListViewItem();
		sub.setStyle(SingleRptListAdapter.STYLE_S_T);
		viewList.add(sub);

		sub = new DoctorListViewItem();
		sub.setStyle(SingleRptListAdapter.STYLE_NONE);
		sub.setNoneHeight(54);
		viewList.add(sub);

		String[] advices = general.getAdvices();
		// A null advice array adds no advice rows; the 54 spacer before and the line row after are
		// still added.
		for (int j = 0; (advices != null) && j < advices.length; j++) {
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_ANIM_I_T);
			// Every "$" is stripped from the advice, and the stripped text is written back into
			// the model's array as well as the row.
			if (advices[j].contains("$")) {
				advices[j] = advices[j].replace("$", "");
			}
			sub.setTitle(advices[j]);
			viewList.add(sub);
			// Worked case with three advices: advice, 80, advice, 80, advice, 26.
			if (j + 1 < advices.length) {
				sub = new DoctorListViewItem();
				sub.setStyle(SingleRptListAdapter.STYLE_NONE);
				sub.setNoneHeight(80);
				viewList.add(sub);
			} else {
				sub = new DoctorListViewItem();
				sub.setStyle(SingleRptListAdapter.STYLE_NONE);
				sub.setNoneHeight(26);
				viewList.add(sub);
			}
		}

		// STYLE_LINE rows ignore convertView and are always inflated fresh in getView.
		sub = new DoctorListViewItem();
		sub.setStyle(SingleRptListAdapter.STYLE_LINE);
		sub.setNoneHeight(101);
		viewList.add(sub);
	}
	
	/**
	 * Adds the same seven rows whether or not feel data exists: spacer 20, sleep row, spacer 76,
	 * health row, spacer 84, action row, spacer 120. Keeping exactly one row of each feel style
	 * matters, because updateUserFeel_http reads the values back by style.
	 */
	private void setUserFeelListView(UserFeelModel feel) {
		if(feel != null){
			DoctorListViewItem sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_NONE);
			sub.setNoneHeight(20);
			viewList.add(sub);
			
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_SLEEP);
			sub.setFeelSleep(feel.getSleep());
			viewList.add(sub);
		
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_NONE);
			sub.setNoneHeight(76);
			viewList.add(sub);
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_HEALTH);
			// Flags are copied into the row item. Later taps change the item, not the model;
			// updateUserFeel_http writes them to storage only after a successful send.
			sub.setGoodFeel(feel.isGoodFeel());
			sub.setBreastFeel(feel.isBreastFeel());
			sub.setHeadFeel(feel.isHeadFeel());
			sub.setWeakFeel(feel.isWeakFeel());
			sub.setSleepFeel(feel.isSleepFeel());
			sub.setLossFeel(feel.isLossFeel());
			viewList.add(sub);
			
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_NONE);
			sub.setNoneHeight(84);
			viewList.add(sub);
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_ACTION);
			sub.setSportBehaior(feel.isSportBehaior());
			sub.setEmottonBehaior(feel.isEmottonBehaior());
			sub.setWineBehaior(feel.isWineBehaior());
			sub.setCoffeBehaior(feel.isCoffeBehaior());
			sub.setMissBehaior(feel.isMissBehaior());
			sub.setChangeBehaior(feel.isChangeBehaior());
			viewList.add(sub);
			
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_NONE);
			sub.setNoneHeight(120);
			viewList.add(sub);
		}else{
			DoctorListViewItem sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_NONE);
			sub.setNoneHeight(20);
			viewList.add(sub);
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_SLEEP);	
			// -1 matches none of the face values 0 to 4 in getView, so all five faces are drawn
			// plain.
			sub.setFeelSleep(-1);
			viewList.add(sub);	
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_NONE);
			sub.setNoneHeight(76);
			viewList.add(sub);
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_HEALTH);
			viewList.add(sub);	
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_NONE);
			sub.setNoneHeight(84);
			viewList.add(sub);
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_ACTION);
			viewList.add(sub);		
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_NONE);
			sub.setNoneHeight(120);
			viewList.add(sub);
		}
	}
	
	/**
	 * Converts each visit record into a ReportVisitItemInfo holding its name, its count as text
	 * and its avatar url. It then adds one visit row followed by a 54 spacer; both callers only
	 * pass non-empty lists.
	 */
	private void setVisitStatListView(List<VisitStatModel> visitlist) {
		List<ReportVisitItemInfo> vlist = new ArrayList<ReportVisitItemInfo>();
		ReportVisitItemInfo map = null;
		for (int j = 0; j < visitlist.size(); j++) {
			map = new ReportVisitItemInfo();
			map.setTitle(visitlist.get(j).getName());
			map.setCount(String.valueOf(visitlist.get(j).getCount()));
			map.setImgurl(visitlist.get(j).getAvatar());
			vlist.add(map);
		}
		
		DoctorListViewItem sub = new DoctorListViewItem();
		sub.setStyle(SingleRptListAdapter.STYLE_VISITSTAT);
		sub.setImageId(R.drawable.test_avatar);
		sub.setVisits(vlist);
		viewList.add(sub);
		
		sub = new DoctorListViewItem();
    	sub.setStyle(SingleRptListAdapter.STYLE_NONE);
    	sub.setNoneHeight(54);
    	viewList.add(sub);
	}

	/**
	 * Appends the comment section: a header row whose edit area starts a new top-level comment, a
	 * 26 spacer, one row per comment in the given order, and a 200 bottom spacer if any comments
	 * exist. The header must be the first comment row, because parseCommentReport deletes from it
	 * to the end before calling this again.
	 */
	private void setCommentListView(List<CommentModel> commentList) {
		DoctorListViewItem sub = new DoctorListViewItem();
		sub.setStyle(SingleRptListAdapter.STYLE_T_E);
		sub.setTitle("评论");
		viewList.add(sub);
			
		sub = new DoctorListViewItem();
		sub.setStyle(SingleRptListAdapter.STYLE_NONE);
		sub.setNoneHeight(26);
		viewList.add(sub);
		
		String locMobile = LocalShareInfo.getMobile(getActivity());
		// A null list yields only the header and the spacer.
		for(int i = 0; ((commentList != null) && (i < commentList.size())); i++){
			CommentModel comm = commentList.get(i);
			System.out.println("singlefragmentday setCommentListView:"+comm.getContent());
			// A comment with no toid is top-level and drawn with an avatar; any toid makes it a
			// reply, drawn as text only.
			if(comm.getToid() == null || comm.getToid().trim().equals("")){
				// A separator goes before every top-level comment except at index 0. E.g. [top,
				// reply, top] gives header, spacer, top, reply, line, top, spacer 200.
				if(i > 0){
					sub = new DoctorListViewItem();
					sub.setStyle(SingleRptListAdapter.STYLE_LINE);
					sub.setNoneHeight(101);
					viewList.add(sub);			
				}
				sub = new DoctorListViewItem();
				sub.setStyle(SingleRptListAdapter.STYLE_CI_T_T_B);	
				// The author is shown with the fixed self label when its mobile matches the local
				// user's mobile, ignoring case; otherwise the author's name is followed by the
				// colon suffix.
				if(comm.getVmobile() != null && comm.getVmobile().equalsIgnoreCase(locMobile)){
					sub.setTitle("我：");
				}else{
					sub.setTitle(comm.getUser() + "：");
				}
				sub.setSubTitle(comm.getContent());
				sub.setBtnTitle("回复");
				// test_avatar is the placeholder getView shows when the row has no avatar url.
				sub.setImageId(R.drawable.test_avatar);
				sub.setImageUrl(comm.getAvatar());
				// The cid lets the row's reply button address this comment.
				sub.setCid(comm.getCid());
				viewList.add(sub);
			}else{
				String titleStr = null;
				sub = new DoctorListViewItem();
				sub.setStyle(SingleRptListAdapter.STYLE_T_T_B);
				// A reply title joins two parts: who replied and to whom. Each part is the self
				// label or a name, chosen by comparing that side's mobile with the local one.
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
				sub.setTitle(titleStr);
				sub.setSubTitle(comm.getContent());
				sub.setBtnTitle("回复");
				sub.setCid(comm.getCid());
				viewList.add(sub);
			}
		}
		// Bottom padding is added only when at least one comment exists.
		if(commentList != null && commentList.size() > 0){
			sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_NONE);
			sub.setNoneHeight(200);
			viewList.add(sub);
		}
	}
	
	/**
	 * Shows viewList through the adapter. An empty list or a null rptId replaces everything with
	 * one NODATA row, so a rebuild that produced no rows shows a message instead of a blank list.
	 * setItems rebinds the adapter to viewList before notifying.
	 */
	private void showListView() {
		if (viewList == null) {
			viewList = new ArrayList<DoctorListViewItem>();
		}
		if(viewList.size() <= 0 || rptId == null){
			System.out.println("DoctorSingleFragmentDay show no data view rptid:"+rptId);
			viewList.clear();
			DoctorListViewItem sub = new DoctorListViewItem();
			sub.setStyle(SingleRptListAdapter.STYLE_NODATA);
			viewList.add(sub);
		}
		adapter.setItems(viewList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fetches the full report for an id; the JSON body holds the id and type 1001, with the
	 * session id in a header. Code 0 parses into viewList and posts CMD_FINISH. Code 1 with error
	 * 1 logs out and posts nothing. Any other code, an empty reply, unparsable JSON or a network
	 * failure posts CMD_LOCAL to show the stored copy.
	 */
	private void getRptDetail_http(String rptId) {
		String sessionId = LocalShareInfo.getSessionId(this.getActivity());
		
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("id", rptId));
		paris.add(new BasicNameValuePair("type", String.valueOf(1001)));
		
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getRptDetail_http exception:", e);
		}

		// Id captured at send time for the stale-reply check.
		final String reqRptId = rptId;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1/Services/HealthRep/GetHealthRep", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("getRptDetail_http send onFailure:"+msg);
						// A network failure falls back to the stored copy.
						notifyHandle(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						// A reply for any id other than the current rptId is dropped with no
						// further message, leaving the newer request to decide what is shown.
						if(!reqRptId.equals(DoctorSingleFragmentDay.this.rptId)){
							return;
						}
						LogPrinter.print("getRptDetail_http return>>"+rspInfo.result);
						if(!ValueCheck.isNotEmpty(rspInfo.result)){
							LogPrinter.print("getRptDetail_http send onSuccess, but response data is empty.");
							notifyHandle(true);
							return;
						}
						try{
							JSONTokener jsonParser = new JSONTokener(rspInfo.result);
							// A reply whose top value is not a JSON object throws here and falls
							// into the catch, which also shows the stored copy.
							JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
							int code = jsonObj.getInt("code");
							if(code == 0){
								parseRpt(rspInfo.result);
								notifyHandle(false);
							}else{
								// Code 1 with error 1 ends the session through
								// UserSettingActivity.loginOut. Code 1 with any other error falls
								// back to the local copy like other failures.
								if(code == 1){
									int error = jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error="+error);
									if(error == 1){
										UserSettingActivity.loginOut(getActivity());
										return;
									}
								}
								LogPrinter.print("getRptDetail_http return error data.");
								notifyHandle(true);
							}
						}catch(Exception e){
							LogPrinter.print("getRptDetail_http send onSuccess, return json is error.",e);
							notifyHandle(true);
						}
					}
				});
	}

	/**
	 * Posts a comment on the report, or a reply when cid is non-null, with the text as msg; the
	 * body is encoded as UTF-8. Only code 0 leads anywhere: it posts CMD_GET_COMMENT to refetch
	 * the list. Failures are only logged, and the shown comments stay as they were.
	 */
	private void sendComment_http(String rptId, String cid, String content) {
		String sessionId = LocalShareInfo.getSessionId(this.getActivity());
		
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("reportid", rptId));
		// cid is left out of the body for a new top-level comment.
		if( cid != null){
			paris.add(new BasicNameValuePair("cid", cid));
		}
		paris.add(new BasicNameValuePair("msg", content));
		
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr,"utf-8"));
		} catch (Exception e) {
			LogPrinter.print("getReportId_http exception:", e);
		}
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1/Services/HealthRep/HealthRepSenCommentNews", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("sendComment_http send onFailure:"+msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("sendComment_http return>>"+rspInfo.result);
						if(!ValueCheck.isNotEmpty(rspInfo.result)){
							LogPrinter.print("sendComment_http send onSuccess, but response data is empty.");
							return;
						}
						try{
							JSONTokener jsonParser = new JSONTokener(rspInfo.result);
							JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
							int code = jsonObj.getInt("code");
							if(code == 0){
								// The new comment is not added to the list here; the refetch
								// brings it in.
								uiHandle.sendEmptyMessage(CMD_GET_COMMENT);
							}else{
								if(code == 1){
									int error = jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error="+error);
									if(error == 1){
										UserSettingActivity.loginOut(getActivity());
									}
								}
								LogPrinter.print("sendComment_http return error data.");
							}
						}catch(Exception e){
							LogPrinter.print("sendComment_http send onSuccess, return json is error.",e);
						}
					}
				});
	}

	/**
	 * Refetches the comments of a report. On code 0 it replaces the comment rows through
	 * parseCommentReport and posts CMD_FINISH to show them; on failure there is no fallback to the
	 * local table.
	 */
	private void getComment_http(final String rptId) {
		String sessionId = LocalShareInfo.getSessionId(this.getActivity());
		
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("reportid", rptId));
		
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getReportId_http exception:", e);
		}
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1/Services/HealthRep/GetReportComment", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("getComment_http send onFailure:"+msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getComment_http return>>"+rspInfo.result);
						// Drops the reply when rptId is null or the fragment has moved to another
						// report since the request was sent.
						if(rptId == null || !rptId.equals(DoctorSingleFragmentDay.this.rptId)){
							return;
						}
						if(!ValueCheck.isNotEmpty(rspInfo.result)){
							LogPrinter.print("getComment_http send onSuccess, but response data is empty.");
							return;
						}
						try{
							JSONTokener jsonParser = new JSONTokener(rspInfo.result);
							JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
							int code = jsonObj.getInt("code");
							if(code == 0){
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
						}catch(Exception e){
							LogPrinter.print("getComment_http send onSuccess, return json is error.",e);
						}
					}
				});
	}

	/**
	 * Sends the current sleep choice, body status and behavior for a report. On code 0 it writes
	 * the same values into the stored feel record, but only updates a record that already exists;
	 * if none is found, storage is left alone.
	 */
	private void updateUserFeel_http(String rptid) {
		String sessionId = LocalShareInfo.getSessionId(this.getActivity());
		// The rows the list does not draw keep their values only in the items.
		for(int i = 0; i < viewList.size(); i++){
			DoctorListViewItem item = viewList.get(i);
			// Each feel style appears once after a full build. If a style is absent, its field
			// keeps its previous value.
			if(item.getStyle() == SingleRptListAdapter.STYLE_SLEEP){
				setSleepFeel = item.getFeelSleep();
			}else if(item.getStyle() == SingleRptListAdapter.STYLE_HEALTH){
				setBodyStatus = item.getBodyStatus();
			}else if(item.getStyle() == SingleRptListAdapter.STYLE_ACTION){
				setBehavior = item.getSleepBehavior();
			}
		}
		
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			// The JSON is built by hand; for report id R, sleep 2, status "a" and behavior "b" it
			// gives {"id":"R","userfeel":{"sleep":2,"status":"a","behavior":"b"}}. sleep is a bare
			// number; the other values are quoted strings.
			String userfeel = "{"+"\"sleep\":"+String.valueOf(setSleepFeel)+",";
			userfeel += "\"status\":\""+setBodyStatus+"\",";
			userfeel += "\"behavior\":\""+setBehavior+"\""+"}";
			
			String postStr = "{"+"\"id\":\""+rptid+"\",";
			postStr += "\"userfeel\":"+userfeel+"}";
			
			System.out.println(postStr);
			
			// The body is encoded as UTF-8.
			params.setBodyEntity(new StringEntity(postStr, "utf-8"));
		} catch (Exception e) {
			LogPrinter.print("updateUserFeel_http exception:", e);
		}
		
		// The captured id is used to find and save the stored record. The three feel fields, by
		// contrast, are read when the reply arrives, so a tap in between changes what gets stored.
		final String finalRptId = rptId;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1/Services/HealthRep/HealthRepUserUpdateSleepFeel", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("updateUserFeel_http send onFailure:"+msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("updateUserFeel_http return>>"+rspInfo.result);
						if(!ValueCheck.isNotEmpty(rspInfo.result)){
							LogPrinter.print("updateUserFeel_http send onSuccess, but response data is empty.");
							return;
						}
						try{
							JSONTokener jsonParser = new JSONTokener(rspInfo.result);
							JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
							int code = jsonObj.getInt("code");
							// Any non-zero code stops before the local save; code 1 with error 1
							// also logs out.
							if(code != 0){
								if(code == 1){
									int error = jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error="+error);
									if(error == 1){
										UserSettingActivity.loginOut(getActivity());
										return;
									}
								}
								LogPrinter.print("updateUserFeel_http return error data.");
								return;
							}
						}catch(Exception e){
							LogPrinter.print("updateUserFeel_http send onSuccess, return json is error.",e);
							return;
						}

						try{
							if(feelDB == null){
								feelDB = new DBSingleUserFeel(getActivity());
							}
							// Null when no feel record was ever stored for this id.
							UserFeelModel feel = feelDB.find(finalRptId);
							if(feel == null){
								LogPrinter.print("updateUserFeel_http local feel not found, rptid="+finalRptId);
								return;
							}
							feel.setBehavior(setBehavior);
							feel.setSleep(setSleepFeel);
							feel.setStatus(setBodyStatus);
							// The record passed to saveData is built by getMaps for the same id
							// the request used.
							feelDB.saveData(feel.getMaps(finalRptId));
						}catch(Exception e){
							LogPrinter.print("updateUserFeel_http save local feel exception:", e);
							
						}
					}
				});
	}

	/**
	 * Replaces only the comment section of viewList with the comments in jsonStr, and stores them
	 * with rptid and time passed to saveData. It finds the first STYLE_T_E header, removes that
	 * row and everything after it, then appends a fresh comment section. This is why comments must
	 * be the last section.
	 */
	private void parseCommentReport(String jsonStr){
		if(jsonStr != null){
			List<CommentModel> comms = CommentModel.parseJson(jsonStr);
			List<CommentModel> commentList = CommentModel.sort(comms,null);
			if(commentList != null){
				// delete old comments list
				int i = 0;
				// With no header, i ends equal to the size, nothing is removed, and the new
				// section is simply appended.
				for(i = 0; i< viewList.size(); i++){
					if(viewList.get(i).getStyle() == SingleRptListAdapter.STYLE_T_E){
						break;
					}
				}
				// Worked case: 20 rows with the header at 14 remove six rows, one by one at index
				// 14, leaving 14 rows.
				while(true){
					if(viewList.size() >= i+1){
						viewList.remove(i);
					}else{
						break;
					}
				}

				setCommentListView(commentList);
				System.out.println("singlefragmentday parseCommentReport commLen:"+commentList.size());
				if(commentDB == null){
					commentDB = new DBSingleComments(getActivity());
				}
				List<ContentValues> saveList = new ArrayList<ContentValues>();
				for(i = 0; i < commentList.size(); i++){
					// Stored under the current rptId, read at parse time.
					saveList.add(commentList.get(i).getMaps(rptId));
				}
				commentDB.saveData(saveList,"rptid","time");				
			}
		}
	}
	
	/**
	 * Rebuilds viewList from a full report reply and stores each section, in the order general,
	 * feel, visits, comments. Every section after the first is skipped when the general part is
	 * absent. Such a reply leaves the list empty, and showListView then shows the no-data row.
	 * Callers post CMD_FINISH afterwards; this method does not refresh the adapter.
	 */
	private void parseRpt(String jsonStr) {
		if(jsonStr != null){

			if (viewList == null) {
				viewList = new ArrayList<DoctorListViewItem>();
			} else {
				viewList.clear();
			}
			
			GeneralModel general = GeneralModel.parseJson(jsonStr);
			if(general != null){
				// Start and end times are stored as 0 for this report.
				general.setStarttime(0);
				general.setEndtime(0);
				if(generalDB == null){
					generalDB = new DBSingleGeneral(getActivity());
				}
				
				// The previous score comes from the report's own lastscore.
				int preScore = general.getLastscore();
				setGeneralListView(general, preScore);
				
				if(generalDB == null){
					generalDB = new DBSingleGeneral(getActivity());
				}
				generalDB.saveData(general.getMaps(rptId));
			}
			
			UserFeelModel feel = UserFeelModel.parseJson(jsonStr);
			// Without feel data the default feel rows are still added, but nothing is stored for
			// feel.
			if(feel != null && general != null){
				setUserFeelListView(feel);
				if(feelDB == null){
					feelDB = new DBSingleUserFeel(getActivity());
				}
				feelDB.saveData(feel.getMaps(rptId));
			}else if(feel == null && general != null){
				setUserFeelListView(null);
			}
			
			List<VisitStatModel> visitlist = VisitStatModel.parseJson(jsonStr);
			// Visits need a non-empty list; they are stored with rptid and vmobile passed to
			// saveData.
			if(visitlist != null && visitlist.size() > 0 && general != null){
				setVisitStatListView(visitlist);
				if(visitDB == null){
					visitDB = new DBSingleVisitStat(getActivity());
				}
				List<ContentValues> saveList = new ArrayList<ContentValues>(); 
				for(int i = 0; i < visitlist.size(); i++){
					saveList.add(visitlist.get(i).getMaps(rptId));
				}
				visitDB.saveData(saveList,"rptid","vmobile");			
			}
			
			List<CommentModel> comms = CommentModel.parseJson(jsonStr);
			List<CommentModel> commentList = CommentModel.sort(comms,null);
			// Comments go last so parseCommentReport can later cut the list at their header.
			if(commentList != null && general != null){
				setCommentListView(commentList);
				System.out.println("singlefragmentday parseRpt commLen:"+commentList.size());
				if(commentDB == null){
					commentDB = new DBSingleComments(getActivity());
				}
				List<ContentValues> saveList = new ArrayList<ContentValues>(); 
				for(int i = 0; i < commentList.size(); i++){
					saveList.add(commentList.get(i).getMaps(rptId));
				}
				commentDB.saveData(saveList,"rptid","time");				
			}
		}
	}
	
	/**
	 * true means the network path failed and the stored copy should be shown; false means viewList
	 * is ready. Both post after 10 ms.
	 */
	private void notifyHandle(boolean isHttp){
		if(isHttp){
			uiHandle.sendEmptyMessageDelayed(CMD_LOCAL, 10);
		}else{
			uiHandle.sendEmptyMessageDelayed(CMD_FINISH, 10);
		}
	}
	
	/**
	 * Rebuilds viewList from the four local tables in the same section order, and under the same
	 * rules, as parseRpt, without writing anything. It always ends with CMD_FINISH, so a report
	 * that was never stored shows the no-data row.
	 */
	private void getRptInfoFromLocal(String rptId){
		if(viewList == null){
			viewList = new ArrayList<DoctorListViewItem>();
		}else{
			viewList.clear();
		}
		if(generalDB == null){
			generalDB = new DBSingleGeneral(getActivity());
		}
		GeneralModel general = generalDB.find(rptId);
		if(general != null){
			int preScore = general.getLastscore();
			setGeneralListView(general, preScore);
		}
		
		if(feelDB == null){
			feelDB = new DBSingleUserFeel(getActivity());
		}
		UserFeelModel feel = feelDB.find(rptId);
		if(feel != null && general != null){
			setUserFeelListView(feel);
		}else if(feel == null && general != null){
			setUserFeelListView(null);
		}
		
		if(visitDB == null){
			visitDB = new DBSingleVisitStat(getActivity());
		}
		List<VisitStatModel> visitlist = visitDB.find(rptId);
		if(visitlist != null && visitlist.size() > 0 && general != null){
			setVisitStatListView(visitlist);
		}
		
		if(commentDB == null){
			commentDB = new DBSingleComments(getActivity());
		}
		List<CommentModel> comms = commentDB.find(rptId);
		// CommentModel.sort with a null second argument is used on both the local and the network
		// path, so both feed setCommentListView the same way.
		List<CommentModel> commentList = CommentModel.sort(comms,null);
		if(commentList != null && general != null){
			setCommentListView(commentList);
			System.out.println("singlefragmentday getRptInfoFromLocal commLen:"+commentList.size());
		}
		notifyHandle(false);
	}
	
	private void showRptView() {
		showListView();
	}
	
	/**
	 * Opens the comment dialog; a null cid starts a top-level comment and a non-null cid a reply
	 * to that comment. On send, the dialog closes, and the cid and text travel to CMD_SEND_COMMENT
	 * inside a CommentModel in msg.obj. Cancel only closes the dialog.
	 */
	private void doWriteComment(String cid){
		final String commentId = cid;
		final DialogWriteComment dialog = new DialogWriteComment(getActivity());
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.addCommentClickListener(new CommentClickListener() {
			@Override
			public void doSend(String text) {
				dialog.cancel();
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
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Forwards the horizontal visit list's scroll flag to MyListView.setDown.
	 */
	private void setInterceptTouch(boolean isStatus){
		lv_srpt_list.setDown(isStatus);
		System.out.println("DoctorSingleFragmentDay setInterceptTouch :"+isStatus);
	}
	
	/**
	 * Created without a Looper argument, so it serves the looper of the thread that constructs the
	 * fragment. Each step between network calls and list refreshes arrives here as one of the
	 * commands below.
	 */
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_HTTP:
				System.out.println("DoctorSingleFragmentDay send http:"+rptId);
				Log.i("XXX", "  rptId="+rptId);
				// With no id there is nothing to fetch, so it goes straight to CMD_FINISH and the
				// no-data row.
				if(rptId != null){
					getRptDetail_http(rptId);
				}else{
					uiHandle.sendEmptyMessage(CMD_FINISH);
				}
				break;
			case CMD_LOCAL:
				// Rebuilds from the local tables, then posts CMD_FINISH itself through
				// notifyHandle.
				getRptInfoFromLocal(rptId);
				System.out.println("DoctorSingleFragmentDay getlocal:"+rptId);
				break;
			case CMD_FINISH:
				System.out.println("DoctorSingleFragmentDay finish:"+rptId);
				showRptView();
				break;
			case CMD_SEND_COMMENT:
			{
				// Set by the send callback in doWriteComment; rptId is read here, when the message
				// is handled.
				CommentModel model = (CommentModel)msg.obj;
				sendComment_http(rptId,model.getCid(),model.getContent());	
			}
			break;
			case CMD_GET_COMMENT:
				getComment_http(rptId);
				break;
			case CMD_SHARE_PREPARE:
				// Scrolls to the first row before the delayed capture.
				lv_srpt_list.setSelection(0);
				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_START,20);
				break;
			case CMD_SHARE_START:
			{
				// The background is decoded on every share and handed to SingleScreenShot together
				// with the list, the adapter and the name singlereportshare.
				Bitmap bgBit = BitmapFactory.decodeResource(getResources(), R.drawable.mainbackground);
				SingleScreenShot.shoot(getActivity(), bgBit,lv_srpt_list,adapter,"singlereportshare");
			}
				break;	
			case CMD_UPDATE_SLEEPFEEL:
				updateUserFeel_http(rptId);
				break;
			default:
				break;
			}
		}
	};
	
	/**************** ListView Adapter *********************/
	public class SingleRptListAdapter extends BaseAdapter {
		/**
		 * Row styles double as view types, so ListView only offers a recycled view that was
		 * inflated for the same style. Every style must stay below VIEW_TYPE_COUNT (14), the range
		 * getViewTypeCount allows.
		 */
		static final int STYLE_NONE = 0;
		static final int STYLE_CIRQUE = 1;
		static final int STYLE_OUTRACE = 2;
		static final int STYLE_S_T = 3;
		static final int STYLE_ANIM_I_T = 4;
		static final int STYLE_LINE = 5;
		static final int STYLE_SLEEP = 6;
		static final int STYLE_HEALTH = 7;
		static final int STYLE_ACTION = 8;
		static final int STYLE_VISITSTAT = 9;
		static final int STYLE_T_E = 10;
		static final int STYLE_CI_T_T_B = 11;
		static final int STYLE_T_T_B = 12;
		static final int STYLE_NODATA = 13;
		static final int VIEW_TYPE_COUNT = 14;

		private Context context;
		/**
		 * Replaced by setItems with the fragment's viewList.
		 */
		private List<DoctorListViewItem> items;
		private LayoutInflater mInflater;

		/**
		 * Starts with its own empty list until setItems is called.
		 */
		public SingleRptListAdapter(Context context) {
			this.context = context;
			items = new ArrayList<DoctorListViewItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * addItem and deleteItem refresh at once; setItems does not, so its callers call
		 * notifyDataSetChanged themselves.
		 */
		public void addItem(DoctorListViewItem item) {
			items.add(item);
			notifyDataSetChanged();
		}
		
		public void deleteItem(int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}

		/**
		 * Keeps the caller's list itself, so later changes to that list are changes to this
		 * adapter.
		 */
		public void setItems(List<DoctorListViewItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public DoctorListViewItem getItem(int position) {
			// Positions past the end return null instead of throwing.
			if (position >= items.size()) {
				return null;
			} else {
				return items.get(position);
			}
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
			// The view type is the item's style, which must be in 0 to 13.
			return items.get(position).getStyle();
		}

		/**
		 * Builds or rebinds the row for one position according to its style, reusing convertView's
		 * holder when it has one. Listeners created here reach the item through pos, so later taps
		 * change the item at that position in the shared list. Heights follow factHeight * units /
		 * 1920.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			final int pos = position;
			switch (type) {
			case STYLE_NONE:
			{
				ViewHolder_None holder_none;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_report_none, null);
					holder_none = new ViewHolder_None(convertView);
					convertView.setTag(holder_none);
				} else {
					// NONE and NODATA rows check the tag's class before reusing a view, instead of
					// casting it directly.
					if (convertView.getTag() instanceof ViewHolder_None) {
						holder_none = (ViewHolder_None) convertView.getTag();
					} else {
						convertView = mInflater.inflate(R.layout.listitem_report_none, null);
						holder_none = new ViewHolder_None(convertView);
						convertView.setTag(holder_none);
					}
				}
				int i = factHeight;
				// E.g. factHeight 1600 and a 72-unit spacer: 1600 * 72 / 1920 = 60 px.
				int height_top = i * items.get(position).getNoneHeight()/1920;
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) holder_none.ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				holder_none.ll_top.setLayoutParams(llayoutParams);
				break;
			}
			case STYLE_CIRQUE:
				ViewHolder_Cirque holder_cirque;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_report_cirque, null);
					holder_cirque = new ViewHolder_Cirque(convertView);
					convertView.setTag(holder_cirque);
				} else {
					holder_cirque = (ViewHolder_Cirque) convertView.getTag();
				}
				holder_cirque.image.setImageResource(items.get(position).getImageId());
				holder_cirque.image.setScore(items.get(position).getScore());
				holder_cirque.image.setStartLen(items.get(position).getStartLen());
				holder_cirque.image.setHealthRate(items.get(position).getHealthRate());
				holder_cirque.image.setPreScore(items.get(position).getPreScore());	
				// doDraw stores the drawn length in the item unless it is the last row, so a
				// rebound ring resumes from its progress instead of restarting.
				holder_cirque.image.addDrawListener(new CirqueImageView.DrawListener(){
					@Override
					public void doDraw(int len) {
						if(pos+1 < items.size()){
							items.get(pos).setStartLen(len);
						}
					}
				});
				// The animation is restarted on every bind.
				holder_cirque.image.startWave();
				break;
			case STYLE_OUTRACE:
				ViewHolder_Outrace holder_outrace;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_report_outerrace, null);
					holder_outrace = new ViewHolder_Outrace(convertView);
					convertView.setTag(holder_outrace);
				} else {
					holder_outrace = (ViewHolder_Outrace) convertView.getTag();
				}
				holder_outrace.image1.setImageResource(R.drawable.ico_index_heartbeat);
				holder_outrace.image1.setEndAngle(items.get(position).getOrAngle1());
				holder_outrace.image1.setWaveColor(items.get(position).getOrColor1());
				holder_outrace.image1.setCurrentAngle(items.get(position).getOrCurAngle1());
				// Same pattern as the ring: the current angle is written back to the item, so a
				// rebound dial continues from it.
				holder_outrace.image1.addDrawListener(new OuterRaceImageView.DrawListener(){
					@Override
					public void doDraw(int angle) {
						if(pos+1 < items.size()){
							items.get(pos).setOrCurAngle1(angle);
						}
					}
				});
				holder_outrace.image1.startWave();
				// Visibility is set both ways because a recycled row may carry the other state.
				if (items.get(position).isOrAlert1()) {
					holder_outrace.alertImg1.setVisibility(View.VISIBLE);
				}else{
					holder_outrace.alertImg1.setVisibility(View.GONE);
				}
				// Opens the detail activity on tab 1 for the same rptId, passing friendNick when
				// it is set; MainActivity.unNeedUpdate is set first. The other three dials do the
				// same with tabs 2, 3 and 4.
				holder_outrace.image1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						MainActivity.unNeedUpdate = true;
						Intent intent = new Intent();
						intent.setClass(getActivity(), DoctorSingleRpt4TActivity.class);
						intent.putExtra("tabid", 1);
						intent.putExtra("rptid", rptId);
						if(friendNick != null){
							intent.putExtra("friendNick", friendNick);
						}
						System.out.println("DoctorSingleFragmentDay holder_outrace.image1 id:"+rptId);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Request code 1; the intent also carries the new-task flag.
						startActivityForResult(intent, 1); 
					}
				});
				
				holder_outrace.image2.setImageResource(R.drawable.ico_index_breath);
				holder_outrace.image2.setEndAngle(items.get(position).getOrAngle2());
				holder_outrace.image2.setWaveColor(items.get(position).getOrColor2());
				holder_outrace.image2.setCurrentAngle(items.get(position).getOrCurAngle2());	
				holder_outrace.image2.addDrawListener(new OuterRaceImageView.DrawListener(){
					@Override
					public void doDraw(int angle) {
						if(pos+1 < items.size()){
							items.get(pos).setOrCurAngle2(angle);
						}
					}
				});
				holder_outrace.image2.startWave();
				if (items.get(position).isOrAlert2()) {
					holder_outrace.alertImg2.setVisibility(View.VISIBLE);
				}else{
					holder_outrace.alertImg2.setVisibility(View.GONE);
				}
				holder_outrace.image2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						MainActivity.unNeedUpdate = true;
						Intent intent = new Intent();
						intent.setClass(getActivity(), DoctorSingleRpt4TActivity.class);
						intent.putExtra("tabid", 2);
						intent.putExtra("rptid", rptId);
						if(friendNick != null){
							intent.putExtra("friendNick", friendNick);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivityForResult(intent, 1);
					}
				});
				
				holder_outrace.image3.setImageResource(R.drawable.ico_index_pillow);
				holder_outrace.image3.setEndAngle(items.get(position).getOrAngle3());
				holder_outrace.image3.setWaveColor(items.get(position).getOrColor3());
				holder_outrace.image3.setCurrentAngle(items.get(position).getOrCurAngle3());
				holder_outrace.image3.addDrawListener(new OuterRaceImageView.DrawListener(){
					@Override
					public void doDraw(int angle) {
						if(pos+1 < items.size()){
							items.get(pos).setOrCurAngle3(angle);
						}
					}
				});
				holder_outrace.image3.startWave();
				if (items.get(position).isOrAlert3()) {
					holder_outrace.alertImg3.setVisibility(View.VISIBLE);
				}else{
					holder_outrace.alertImg3.setVisibility(View.GONE);
				}
				holder_outrace.image3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						MainActivity.unNeedUpdate = true;
						Intent intent = new Intent();
						intent.setClass(getActivity(), DoctorSingleRpt4TActivity.class);
						intent.putExtra("tabid", 3); 
						intent.putExtra("rptid", rptId);
						if(friendNick != null){
							intent.putExtra("friendNick", friendNick);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivityForResult(intent, 1);
					}
				});
				
				
				holder_outrace.image4.setImageResource(R.drawable.ico_index_hrv);
				holder_outrace.image4.setEndAngle(items.get(position).getOrAngle4());
				holder_outrace.image4.setWaveColor(items.get(position).getOrColor4());
				holder_outrace.image4.setCurrentAngle(items.get(position).getOrCurAngle4());
				holder_outrace.image4.addDrawListener(new OuterRaceImageView.DrawListener(){
					@Override
					public void doDraw(int angle) {
						if(pos+1 < items.size()){
							items.get(pos).setOrCurAngle4(angle);
						}
					}
				});
				holder_outrace.image4.startWave();
				if (items.get(position).isOrAlert4()) {
					holder_outrace.alertImg4.setVisibility(View.VISIBLE);
				}else{
					holder_outrace.alertImg4.setVisibility(View.GONE);
				}
				holder_outrace.image4.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						MainActivity.unNeedUpdate = true;
						Intent intent = new Intent();
						intent.setClass(getActivity(), DoctorSingleRpt4TActivity.class);
						intent.putExtra("tabid", 4); 
						intent.putExtra("rptid", rptId);
						if(friendNick != null){
							intent.putExtra("friendNick", friendNick);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivityForResult(intent, 1);
					}
				});
				break;
			case STYLE_S_T:
				ViewHolder_St holder_st;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_report_s_t, null);
					holder_st = new ViewHolder_St(convertView);
					convertView.setTag(holder_st);
				} else {
					holder_st = (ViewHolder_St) convertView.getTag();
				}
				break;
			case STYLE_ANIM_I_T:
				ViewHolder_Animit holder_animit;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_report_anim_i_t, null);
					holder_animit = new ViewHolder_Animit(convertView);
					convertView.setTag(holder_animit);
				} else {
					holder_animit = (ViewHolder_Animit) convertView.getTag();
				}
				// Loaded fresh on each bind; fillAfter keeps the image at its final frame.
				Animation shake = AnimationUtils.loadAnimation(context,
						R.anim.swing_image);
				shake.setFillAfter(true);
				holder_animit.image.startAnimation(shake);
				holder_animit.title.setText(items.get(position).getTitle());
				break;
			case STYLE_LINE:
			{
				// Always inflated new, ignoring convertView. E.g. factHeight 1920 and 101 units
				// give 101 px.
				convertView = mInflater.inflate(R.layout.listitem_report_line, null);
				int height_top = factHeight * items.get(position).getNoneHeight()/1920;
				LinearLayout ll_top = (LinearLayout) convertView.findViewById(R.id.ll_report_top_line);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
				break;
			}

			case STYLE_SLEEP:
				ViewHolder_Sleep holder_sleep;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_report_sleep, null);
					holder_sleep = new ViewHolder_Sleep(convertView);
					convertView.setTag(holder_sleep);
				} else {
					holder_sleep = (ViewHolder_Sleep) convertView.getTag();
				}
				// The holder is copied into a final local so the click listeners can use it.
				final ViewHolder_Sleep sleepV = holder_sleep;
				int feelV = items.get(position).getFeelSleep();
				// Binding writes the row's value into the shared field.
				setSleepFeel = feelV;
				// All five faces are reset to plain first, then the one matching feelV (0 to 4) is
				// highlighted.
				holder_sleep.image_1.setBackgroundResource(R.drawable.img_face);
				holder_sleep.image_2.setBackgroundResource(R.drawable.img_face_1);
				holder_sleep.image_3.setBackgroundResource(R.drawable.img_face_2);
				holder_sleep.image_4.setBackgroundResource(R.drawable.img_face_3);
				holder_sleep.image_5.setBackgroundResource(R.drawable.img_face_4);
				if(feelV == 0){
					holder_sleep.image_1.setBackgroundResource(R.drawable.expression_1);	
				}else if(feelV == 1){
					holder_sleep.image_2.setBackgroundResource(R.drawable.expression_2);
				}else if(feelV == 2){
					holder_sleep.image_3.setBackgroundResource(R.drawable.expression_3);
				}else if(feelV == 3){
					holder_sleep.image_4.setBackgroundResource(R.drawable.expression_4);
				}else if(feelV == 4){
					holder_sleep.image_5.setBackgroundResource(R.drawable.expression_5);
				}
				
				// All five faces work the same way, and taps are ignored on a friend's report.
				// Otherwise a tap highlights its face, stores its value in the item and
				// setSleepFeel, resets the other four and queues CMD_UPDATE_SLEEPFEEL. Every tap
				// sends a request, even on the face already chosen.
				holder_sleep.ll_1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							// The chosen face is redrawn only when the value changes; if it was
							// already chosen, its face is already highlighted.
							if(items.get(pos).getFeelSleep() != 0){
								sleepV.image_1.setBackgroundResource(R.drawable.expression_1);	
							}

							items.get(pos).setFeelSleep(0);
							sleepV.image_2.setBackgroundResource(R.drawable.img_face_1);
							sleepV.image_3.setBackgroundResource(R.drawable.img_face_2);
							sleepV.image_4.setBackgroundResource(R.drawable.img_face_3);
							sleepV.image_5.setBackgroundResource(R.drawable.img_face_4);
							setSleepFeel = 0;
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_sleep.ll_2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(items.get(pos).getFeelSleep() != 1){
								sleepV.image_2.setBackgroundResource(R.drawable.expression_2);
							}

							items.get(pos).setFeelSleep(1);
							sleepV.image_1.setBackgroundResource(R.drawable.img_face);
							sleepV.image_3.setBackgroundResource(R.drawable.img_face_2);
							sleepV.image_4.setBackgroundResource(R.drawable.img_face_3);
							sleepV.image_5.setBackgroundResource(R.drawable.img_face_4);
							setSleepFeel = 1;
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_sleep.ll_3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(items.get(pos).getFeelSleep() != 2){
								sleepV.image_3.setBackgroundResource(R.drawable.expression_3);
							}

							items.get(pos).setFeelSleep(2);
							sleepV.image_1.setBackgroundResource(R.drawable.img_face);
							sleepV.image_2.setBackgroundResource(R.drawable.img_face_1);
							sleepV.image_4.setBackgroundResource(R.drawable.img_face_3);
							sleepV.image_5.setBackgroundResource(R.drawable.img_face_4);
							setSleepFeel = 2;
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_sleep.ll_4.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(items.get(pos).getFeelSleep() != 3){
								sleepV.image_4.setBackgroundResource(R.drawable.expression_4);
							}

							items.get(pos).setFeelSleep(3);
							sleepV.image_1.setBackgroundResource(R.drawable.img_face);
							sleepV.image_2.setBackgroundResource(R.drawable.img_face_1);
							sleepV.image_3.setBackgroundResource(R.drawable.img_face_2);
							sleepV.image_5.setBackgroundResource(R.drawable.img_face_4);
							setSleepFeel = 3;
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_sleep.ll_5.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){		
							if(items.get(pos).getFeelSleep() != 4){
								sleepV.image_5.setBackgroundResource(R.drawable.expression_5);
							}

							items.get(pos).setFeelSleep(4);
							sleepV.image_1.setBackgroundResource(R.drawable.img_face);
							sleepV.image_2.setBackgroundResource(R.drawable.img_face_1);
							sleepV.image_3.setBackgroundResource(R.drawable.img_face_2);
							sleepV.image_4.setBackgroundResource(R.drawable.img_face_3);
							setSleepFeel = 4;
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				break;

			case STYLE_HEALTH:
				ViewHolder_Health holder_health;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_report_health, null);
					holder_health = new ViewHolder_Health(convertView);
					convertView.setTag(holder_health);
				} else {
					holder_health = (ViewHolder_Health) convertView.getTag();
				}
				// Binding writes the row's status string into the shared field.
				setBodyStatus = items.get(position).getBodyStatus();
				final ViewHolder_Health healthV = holder_health;
				if(items.get(position).isGoodFeel()){
					holder_health.ll_1.setBackgroundResource(R.drawable.frame_square_on);	
				}else{
					holder_health.ll_1.setBackgroundResource(R.drawable.frame_square);
				}
				if(items.get(position).isBreastFeel()){
					holder_health.ll_2.setBackgroundResource(R.drawable.frame_square_on);
				}else{
					holder_health.ll_2.setBackgroundResource(R.drawable.frame_square);
				}
				if(items.get(position).isHeadFeel()){
					holder_health.ll_3.setBackgroundResource(R.drawable.frame_square_on);
				}else{
					holder_health.ll_3.setBackgroundResource(R.drawable.frame_square);
				}
				if(items.get(position).isWeakFeel()){
					holder_health.ll_4.setBackgroundResource(R.drawable.frame_square_on);
				}else{
					holder_health.ll_4.setBackgroundResource(R.drawable.frame_square);
				}
				if(items.get(position).isSleepFeel()){
					holder_health.ll_5.setBackgroundResource(R.drawable.frame_square_on);
				}else{
					holder_health.ll_5.setBackgroundResource(R.drawable.frame_square);
				}
				if(items.get(position).isLossFeel()){
					holder_health.ll_6.setBackgroundResource(R.drawable.frame_square_on);
				}else{
					holder_health.ll_6.setBackgroundResource(R.drawable.frame_square);
				}
				// Each of the six boxes toggles one flag, and taps on a friend's report are
				// ignored. The background is set from the value before toggling, then the flag is
				// flipped. setBodyStatus is then recomputed from the item and an update is queued.
				holder_health.ll_1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(!items.get(pos).isGoodFeel()){
								healthV.ll_1.setBackgroundResource(R.drawable.frame_square_on);
							}else{
								healthV.ll_1.setBackgroundResource(R.drawable.frame_square);
							}
							items.get(pos).setGoodFeel(!items.get(pos).isGoodFeel());
							setBodyStatus = items.get(pos).getBodyStatus();
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_health.ll_2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(!items.get(pos).isBreastFeel()){
								healthV.ll_2.setBackgroundResource(R.drawable.frame_square_on);
							}else{
								healthV.ll_2.setBackgroundResource(R.drawable.frame_square);
							}
							items.get(pos).setBreastFeel(!items.get(pos).isBreastFeel());
							setBodyStatus = items.get(pos).getBodyStatus();
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_health.ll_3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(!items.get(pos).isHeadFeel()){
								healthV.ll_3.setBackgroundResource(R.drawable.frame_square_on);
							}else{
								healthV.ll_3.setBackgroundResource(R.drawable.frame_square);
							}
							items.get(pos).setHeadFeel(!items.get(pos).isHeadFeel());
							setBodyStatus = items.get(pos).getBodyStatus();
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_health.ll_4.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(!items.get(pos).isWeakFeel()){
								healthV.ll_4.setBackgroundResource(R.drawable.frame_square_on);
							}else{
								healthV.ll_4.setBackgroundResource(R.drawable.frame_square);
							}
							items.get(pos).setWeakFeel(!items.get(pos).isWeakFeel());
							setBodyStatus = items.get(pos).getBodyStatus();
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_health.ll_5.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(!items.get(pos).isSleepFeel()){
								healthV.ll_5.setBackgroundResource(R.drawable.frame_square_on);
							}else{
								healthV.ll_5.setBackgroundResource(R.drawable.frame_square);
							}
							items.get(pos).setSleepFeel(!items.get(pos).isSleepFeel());
							setBodyStatus = items.get(pos).getBodyStatus();
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_health.ll_6.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(!items.get(pos).isLossFeel()){
								healthV.ll_6.setBackgroundResource(R.drawable.frame_square_on);
							}else{
								healthV.ll_6.setBackgroundResource(R.drawable.frame_square);
							}
							items.get(pos).setLossFeel(!items.get(pos).isLossFeel());
							setBodyStatus = items.get(pos).getBodyStatus();
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				break;

			case STYLE_ACTION:
				ViewHolder_Action holder_action;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_report_sleepaction, null);
					holder_action = new ViewHolder_Action(convertView);
					convertView.setTag(holder_action);
				} else {
					holder_action = (ViewHolder_Action) convertView.getTag();
				}
				// Binding writes the row's behavior string into the shared field.
				setBehavior = items.get(position).getSleepBehavior();
				final ViewHolder_Action view_action = holder_action;
				if(items.get(position).isSportBehaior()){
					holder_action.ll_1.setBackgroundResource(R.drawable.frame_square_on);	
				}else{
					holder_action.ll_1.setBackgroundResource(R.drawable.frame_square);
				}
				if(items.get(position).isEmottonBehaior()){
					holder_action.ll_2.setBackgroundResource(R.drawable.frame_square_on);
				}else{
					holder_action.ll_2.setBackgroundResource(R.drawable.frame_square);
				}
				if(items.get(position).isWineBehaior()){
					holder_action.ll_3.setBackgroundResource(R.drawable.frame_square_on);
				}else{
					holder_action.ll_3.setBackgroundResource(R.drawable.frame_square);
				}
				if(items.get(position).isCoffeBehaior()){
					holder_action.ll_4.setBackgroundResource(R.drawable.frame_square_on);
				}else{
					holder_action.ll_4.setBackgroundResource(R.drawable.frame_square);
				}
				if(items.get(position).isMissBehaior()){
					holder_action.ll_5.setBackgroundResource(R.drawable.frame_square_on);
				}else{
					holder_action.ll_5.setBackgroundResource(R.drawable.frame_square);
				}
				if(items.get(position).isChangeBehaior()){
					holder_action.ll_6.setBackgroundResource(R.drawable.frame_square_on);
				}else{
					holder_action.ll_6.setBackgroundResource(R.drawable.frame_square);
				}
				// Same toggle pattern as the health boxes, recomputing setBehavior instead.
				holder_action.ll_1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(!items.get(pos).isSportBehaior()){
								view_action.ll_1.setBackgroundResource(R.drawable.frame_square_on);
							}else{
								view_action.ll_1.setBackgroundResource(R.drawable.frame_square);
							}
							items.get(pos).setSportBehaior(!items.get(pos).isSportBehaior());
							setBehavior = items.get(pos).getSleepBehavior();
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_action.ll_2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(!items.get(pos).isEmottonBehaior()){
								view_action.ll_2.setBackgroundResource(R.drawable.frame_square_on);
							}else{
								view_action.ll_2.setBackgroundResource(R.drawable.frame_square);
							}
							items.get(pos).setEmottonBehaior(!items.get(pos).isEmottonBehaior());
							setBehavior = items.get(pos).getSleepBehavior();
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_action.ll_3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(!items.get(pos).isWineBehaior()){
								view_action.ll_3.setBackgroundResource(R.drawable.frame_square_on);
							}else{
								view_action.ll_3.setBackgroundResource(R.drawable.frame_square);
							}
							items.get(pos).setWineBehaior(!items.get(pos).isWineBehaior());
							setBehavior = items.get(pos).getSleepBehavior();
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_action.ll_4.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(!items.get(pos).isCoffeBehaior()){
								view_action.ll_4.setBackgroundResource(R.drawable.frame_square_on);
							}else{
								view_action.ll_4.setBackgroundResource(R.drawable.frame_square);
							}
							items.get(pos).setCoffeBehaior(!items.get(pos).isCoffeBehaior());
							setBehavior = items.get(pos).getSleepBehavior();
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_action.ll_5.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(!items.get(pos).isMissBehaior()){
								view_action.ll_5.setBackgroundResource(R.drawable.frame_square_on);
							}else{
								view_action.ll_5.setBackgroundResource(R.drawable.frame_square);
							}
							items.get(pos).setMissBehaior(!items.get(pos).isMissBehaior());
							setBehavior = items.get(pos).getSleepBehavior();
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				holder_action.ll_6.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(friendNick == null){
							if(!items.get(pos).isChangeBehaior()){
								view_action.ll_6.setBackgroundResource(R.drawable.frame_square_on);
							}else{
								view_action.ll_6.setBackgroundResource(R.drawable.frame_square);
							}
							items.get(pos).setChangeBehaior(!items.get(pos).isChangeBehaior());
							setBehavior = items.get(pos).getSleepBehavior();
							uiHandle.sendEmptyMessageDelayed(CMD_UPDATE_SLEEPFEEL, 10);
						}
					}
				});
				break;
				
			case STYLE_VISITSTAT:
				ViewHolder_VisitStat holder_wv;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.listitem_report_visitstat, null);
					holder_wv = new ViewHolder_VisitStat(convertView);
					convertView.setTag(holder_wv);
				} else {
					holder_wv = (ViewHolder_VisitStat) convertView.getTag();
				}
				// addAll swaps in the item's own list, so the holder's adapter shows exactly this
				// row's visits; setAdapter then rebuilds the horizontal list.
				holder_wv.wvAdapter.addAll(items.get(position).getVisits());
				holder_wv.hlv_visit_list.setAdapter(holder_wv.wvAdapter);
				holder_wv.hlv_visit_list.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						System.out.println("HorizontialListView pos>>"+position);
					}
				});
				// The horizontal list's scroll state is passed to the outer list through
				// setInterceptTouch.
				holder_wv.hlv_visit_list.setOnInterceptTouch(new OnInterceptTouch(){
					@Override
					public void onIntercept(boolean isScroll) {
						setInterceptTouch(isScroll);
					}
				});
				break;
				
			case STYLE_T_E:
				ViewHolder_Te holder_te;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_report_t_e, null);
					holder_te = new ViewHolder_Te(convertView);
					convertView.setTag(holder_te);
				} else {
					holder_te = (ViewHolder_Te) convertView.getTag();
				}
				holder_te.title.setText(items.get(position).getTitle());
				// The header's edit area always starts a new top-level comment.
				holder_te.ll_edit.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						doWriteComment(null);
					}
				});
				break;
				
			case STYLE_CI_T_T_B:
				ViewHolder_Cittb holder_cittb;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_report_ci_t_t_b, null);
					holder_cittb = new ViewHolder_Cittb(convertView);
					convertView.setTag(holder_cittb);
				} else {
					holder_cittb = (ViewHolder_Cittb) convertView.getTag();
				}
				
				// Without a url, the placeholder is shown and the tag cleared. With one, the tag
				// holds the url, and the async callback sets its bitmap only if the tag still
				// matches. A recycled row now showing another comment therefore keeps its own
				// avatar. A bitmap returned directly is set at once.
				if(items.get(position).getImageUrl() == null){
					holder_cittb.image.setTag(null);
					holder_cittb.image.setImageResource(items.get(position).getImageId());
				}else{
					try{
						final CircleImageView1 theImage = holder_cittb.image;
						final String imageUrl = items.get(position).getImageUrl();
						theImage.setTag(imageUrl);
						AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();
						// The loader gets a throwaway ImageView; the callback ignores it and
						// writes to theImage instead.
						ImageView myImageView = new ImageView(getActivity());
						Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, items.get(position).getImageUrl(), new ImageCallBack(){
							@Override
							public void imageLoad(ImageView imageView,Bitmap bitmap) {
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
				holder_cittb.title.setText(items.get(position).getTitle());
				holder_cittb.subTitle.setText(items.get(position).getSubTitle());
				holder_cittb.btn.setText(items.get(position).getBtnTitle());	
				// The reply button passes this row's cid, making the new comment a reply to it.
				holder_cittb.btn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						doWriteComment(items.get(pos).getCid());
					}
				});			
				break;
			case STYLE_T_T_B:
				ViewHolder_Ttb holder_ttb;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_report_t_t_b, null);
					holder_ttb = new ViewHolder_Ttb(convertView);
					convertView.setTag(holder_ttb);
				} else {
					holder_ttb = (ViewHolder_Ttb) convertView.getTag();
				}
				holder_ttb.title.setText(items.get(position).getTitle());
				holder_ttb.subTitle.setText(items.get(position).getSubTitle());
				holder_ttb.btn.setText(items.get(position).getBtnTitle());	
				// Reply rows also pass their own cid, so a reply can target another reply.
				holder_ttb.btn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						doWriteComment(items.get(pos).getCid());
					}
				});			
				break;
				
			case STYLE_NODATA:
				ViewHolder_nodata holder_nodata;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_doctor_nodata, null);
					holder_nodata = new ViewHolder_nodata(convertView);
					convertView.setTag(holder_nodata);
				} else {
					if (convertView.getTag() instanceof ViewHolder_nodata) {
						holder_nodata = (ViewHolder_nodata) convertView.getTag();
					} else {
						convertView = mInflater.inflate(R.layout.listitem_doctor_nodata, null);
						holder_nodata = new ViewHolder_nodata(convertView);
						convertView.setTag(holder_nodata);
					}
				}
				break;
			default:
				break;
			}
			return convertView;
		}

		/**
		 * Holders for rows with a fixed top height set it once, at inflation; here it is 696
		 * units.
		 */
		private class ViewHolder_nodata {
			TextView title;
			LinearLayout ll_top;
			public ViewHolder_nodata(View view) {
				title = (TextView) view.findViewById(R.id.tv_title_doctor_nodata);
				ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_nodata);
				int i = factHeight;
				int height_top = i * 696/1920;
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		private class ViewHolder_None {
			LinearLayout ll_top;
			public ViewHolder_None(View view) {
				ll_top = (LinearLayout) view.findViewById(R.id.ll_report_top_none);
			}
		}

		/**
		 * The ring area is 756 units tall, and the other-device icon is always hidden.
		 */
		private class ViewHolder_Cirque {
			RelativeLayout ll_top;
			CirqueImageView image;
			ImageView img_other_device;
			public ViewHolder_Cirque(View view) {
				image = (CirqueImageView) view.findViewById(R.id.iv_health_cirque);
				img_other_device = (ImageView) view.findViewById(R.id.img_other_device);
				img_other_device.setVisibility(View.GONE);
				int i = factHeight;
				int height_top = i * 756/1920;
				
				ll_top = (RelativeLayout) view.findViewById(R.id.ll_top_cirque);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);		
			}
		}

		/**
		 * The dial row is 274 units tall.
		 */
		private class ViewHolder_Outrace {
			OuterRaceImageView image1;
			OuterRaceImageView image2;
			OuterRaceImageView image3;
			OuterRaceImageView image4;
			ImageView alertImg1;
			ImageView alertImg2;
			ImageView alertImg3;
			ImageView alertImg4;
			LinearLayout ll_top;
			public ViewHolder_Outrace(View view) {
				image1 = (OuterRaceImageView) view.findViewById(R.id.iv_dpic1_outrace);
				image2 = (OuterRaceImageView) view.findViewById(R.id.iv_dpic2_outrace);
				image3 = (OuterRaceImageView) view.findViewById(R.id.iv_dpic3_outrace);
				image4 = (OuterRaceImageView) view.findViewById(R.id.iv_dpic4_outrace);				
				alertImg1 = (ImageView) view.findViewById(R.id.iv_dpic1_trip_outrace);
				alertImg2 = (ImageView) view.findViewById(R.id.iv_dpic2_trip_outrace);
				alertImg3 = (ImageView) view.findViewById(R.id.iv_dpic3_trip_outrace);
				alertImg4 = (ImageView) view.findViewById(R.id.iv_dpic4_trip_outrace);
				
				int i = factHeight;
				int height_top = i * 274/1920;
				
				ll_top = (LinearLayout) view.findViewById(R.id.ll_top_outrace);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

		private class ViewHolder_St {
			LinearLayout ll_top;
			public ViewHolder_St(View view) {
				ll_top = (LinearLayout) view.findViewById(R.id.ll_report_top_st);
			}
		}

		private class ViewHolder_Te {
			TextView title;
			LinearLayout ll_edit;
			LinearLayout ll_top;
			public ViewHolder_Te(View view) {
				title = (TextView) view.findViewById(R.id.tv_report_title_te);
				ll_edit = (LinearLayout) view.findViewById(R.id.ll_report_write_te);
				ll_top = (LinearLayout) view.findViewById(R.id.ll_report_top_te);
			}
		}		
		
		private class ViewHolder_Animit {
			ImageView image;
			TextView title;
			LinearLayout ll_top;
			public ViewHolder_Animit(View view) {
				image = (ImageView) view.findViewById(R.id.tv_report_image_animit);
				title = (TextView) view.findViewById(R.id.tv_report_title_animit);
				ll_top = (LinearLayout) view.findViewById(R.id.ll_report_top_animit);
			}
		}

		private class ViewHolder_Sleep {
			LinearLayout ll_1;
			LinearLayout ll_2;
			LinearLayout ll_3;
			LinearLayout ll_4;
			LinearLayout ll_5;
			ImageView image_1;
			ImageView image_2;
			ImageView image_3;
			ImageView image_4;
			ImageView image_5;
			LinearLayout ll_top;
			public ViewHolder_Sleep(View view) {
				ll_1 = (LinearLayout) view.findViewById(R.id.ll_report_vg_sleep);
				ll_2 = (LinearLayout) view.findViewById(R.id.ll_report_g_sleep);
				ll_3 = (LinearLayout) view.findViewById(R.id.ll_report_n_sleep);
				ll_4 = (LinearLayout) view.findViewById(R.id.ll_report_b_sleep);
				ll_5 = (LinearLayout) view.findViewById(R.id.ll_report_vb_sleep);
				image_1 = (ImageView) view.findViewById(R.id.imageView1);
				image_2 = (ImageView) view.findViewById(R.id.imageView2);
				image_3 = (ImageView) view.findViewById(R.id.imageView3);
				image_4 = (ImageView) view.findViewById(R.id.imageView4);
				image_5 = (ImageView) view.findViewById(R.id.imageView5);
				ll_top = (LinearLayout) view.findViewById(R.id.ll_report_top_sleep);
			}
		}

		private class ViewHolder_Health {
			LinearLayout ll_1;
			LinearLayout ll_2;
			LinearLayout ll_3;
			LinearLayout ll_4;
			LinearLayout ll_5;
			LinearLayout ll_6;
			LinearLayout ll_top;
			public ViewHolder_Health(View view) {
				ll_1 = (LinearLayout) view.findViewById(R.id.ll_report_h1_health);
				ll_2 = (LinearLayout) view.findViewById(R.id.ll_report_h2_health);
				ll_3 = (LinearLayout) view.findViewById(R.id.ll_report_h3_health);
				ll_4 = (LinearLayout) view.findViewById(R.id.ll_report_h4_health);
				ll_5 = (LinearLayout) view.findViewById(R.id.ll_report_h5_health);
				ll_6 = (LinearLayout) view.findViewById(R.id.ll_report_h6_health);
				ll_top = (LinearLayout) view.findViewById(R.id.ll_report_top_health);
			}
		}

		private class ViewHolder_Action {
			LinearLayout ll_1;
			LinearLayout ll_2;
			LinearLayout ll_3;
			LinearLayout ll_4;
			LinearLayout ll_5;
			LinearLayout ll_6;
			LinearLayout ll_top;
			public ViewHolder_Action(View view) {
				ll_1 = (LinearLayout) view.findViewById(R.id.ll_report_h1_sleepaction);
				ll_2 = (LinearLayout) view.findViewById(R.id.ll_report_h2_sleepaction);
				ll_3 = (LinearLayout) view.findViewById(R.id.ll_report_h3_sleepaction);
				ll_4 = (LinearLayout) view.findViewById(R.id.ll_report_h4_sleepaction);
				ll_5 = (LinearLayout) view.findViewById(R.id.ll_report_h5_sleepaction);
				ll_6 = (LinearLayout) view.findViewById(R.id.ll_report_h6_sleepaction);
				ll_top = (LinearLayout) view.findViewById(R.id.ll_report_top_sleepaction);
			}
		}

		/**
		 * 433 units tall; each holder has its own WeekVisitListAdapter.
		 */
		private class ViewHolder_VisitStat {
			HorizontialListView hlv_visit_list;
			WeekVisitListAdapter wvAdapter;
			LinearLayout ll_top;
			public ViewHolder_VisitStat(View view) {
				int i = factHeight;
				int height_top = i * 433/1920;
				LinearLayout.LayoutParams llayoutParams = null;
				
				ll_top = (LinearLayout) view.findViewById(R.id.ll_report_top_visitstat);
				llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
				
				hlv_visit_list = (HorizontialListView) view.findViewById(R.id.hlv_visit_list);	
				wvAdapter = new WeekVisitListAdapter(context);
			}
		}
		
		private class ViewHolder_Cittb {
			CircleImageView1 image;
			TextView title;
			TextView subTitle;
			Button btn;
			LinearLayout ll_top;
			public ViewHolder_Cittb(View view) {
				image = (CircleImageView1) view.findViewById(R.id.iv_report_pic_cittb);
				title = (TextView) view.findViewById(R.id.tv_report_title_cittb);
				subTitle = (TextView) view.findViewById(R.id.tv_report_comment_cittb);
				btn = (Button) view.findViewById(R.id.bt_report_btn_cittb);
				ll_top = (LinearLayout) view.findViewById(R.id.ll_report_top_cittb);
			}
		}		
		
		private class ViewHolder_Ttb {
			TextView title;
			TextView subTitle;
			Button btn;
			LinearLayout ll_top;
			public ViewHolder_Ttb(View view) {
				title = (TextView) view.findViewById(R.id.tv_report_title_ttb);
				subTitle = (TextView) view.findViewById(R.id.tv_report_comment_ttb);
				btn = (Button) view.findViewById(R.id.bt_report_btn_ttb);
				ll_top = (LinearLayout) view.findViewById(R.id.ll_report_top_ttb);				
			}
		}
	}

    /**
     * Adapter for the horizontal visit list. It inflates a new item view on every getView call and
     * never reuses the one passed in.
     */
    private class WeekVisitListAdapter extends BaseAdapter {
    	private Context mContext = null;
    	private LayoutInflater mInflater = null;
    	private List<ReportVisitItemInfo> visitList = null;
    	
    	public WeekVisitListAdapter(Context context){
    		mContext = context;
    		visitList = new ArrayList<ReportVisitItemInfo>();
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	
    	public void addItem(ReportVisitItemInfo info){
    		visitList.add(info);
    	}
    	
    	/**
    	 * Replaces the held list with the given list itself instead of appending to it.
    	 */
    	public void addAll(List<ReportVisitItemInfo> infos){
    		visitList = infos;
    	}
    	
    	/**
    	 * After addAll, this clears the caller's list.
    	 */
    	public void clearAll(){
    		visitList.clear();
    	}
    	
		@Override
		public int getCount() {
			return visitList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return visitList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			View view1 = mInflater.inflate(R.layout.report_visitstat_item, null);
			ReportVisitItemInfo info = visitList.get(pos);
			TextView tv_friend_trip_visititem = (TextView) view1.findViewById(R.id.tv_report_trip_visititem);
			tv_friend_trip_visititem.setText(info.getCount());
			TextView tv_title_visititem = (TextView) view1.findViewById(R.id.tv_title_visititem);
			tv_title_visititem.setText(info.getTitle());
			final CircleImageView1 imageView = (CircleImageView1) view1.findViewById(R.id.iv_report_pic_visititem);
			// The avatar area is 265 design units tall; the same pixel height goes to
			// CircleImageView1's sized setters.
			int i = factHeight;
			int height_top = i * 265/1920;
			
			LinearLayout ll_top = (LinearLayout) view1.findViewById(R.id.ll_report_visititem);
			LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
			llayoutParams.height = height_top;
			ll_top.setLayoutParams(llayoutParams);
			
			final CircleImageView1 theImage = imageView;
			final int imageHeight = height_top;
			try{
				// With a url, the avatar is set when the async load finishes, or at once if
				// loadBitmap returns it; without one, the placeholder is drawn at the same height.
				if(info.getImgurl() != null){
					AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();
					ImageView myImageView = new ImageView(getActivity());
					Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, info.getImgurl(), new ImageCallBack(){
						@Override
						public void imageLoad(ImageView imageView,Bitmap bitmap) {
							theImage.setImageBitmap(bitmap,imageHeight);
						}
					});
					if(bitmap != null){
						theImage.setImageBitmap(bitmap,imageHeight);
					}
				}else{
					theImage.setImageResource(R.drawable.test_avatar,imageHeight);
				}
	        }catch(Exception e){
	            e.printStackTrace();
	        }
			return view1;
		}
    	
    }    
}
