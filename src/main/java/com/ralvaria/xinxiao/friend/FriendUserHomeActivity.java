/*
 * Shows the home page of a followed friend: the header text, the remark line and the unfollow tip
 * come from the launching intent, and the avatar comes from a local PNG cache or is fetched in the
 * background and then saved. Each resume starts a chain through uiHandle that posts the
 * report-list request for "single", then "week", then "season"; each stage queues the next
 * whatever its outcome. The last stage prunes the cached report ids older than 30 days and reads
 * the local report tables. The isExist flags set by those stages gate the report icons' click
 * handlers, and tapping the tip posts a request that clears the special-follow mark.
 */
package com.ralvaria.xinxiao.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.doctor.DBQuarterRptIdList;
import com.ralvaria.xinxiao.db.doctor.DBRptIdList;
import com.ralvaria.xinxiao.db.doctor.DBWeekRptIdList;
import com.ralvaria.xinxiao.dialog.DialogNotify;
import com.ralvaria.xinxiao.doctor.DoctorMineRptActivity;
import com.ralvaria.xinxiao.doctor.DoctorQuarterRptActivity;
import com.ralvaria.xinxiao.doctor.DoctorSingleRptActivity;
import com.ralvaria.xinxiao.doctor.DoctorWeekRptActivity;
import com.ralvaria.xinxiao.model.doctor.Doctor_RptListModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader.ImageCallBack;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.CircleImageView;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FriendUserHomeActivity extends BaseFragmentActivity {
	/**
	 * Filled in onCreate before setFactHeight reads heightPixels, so it must be populated before
	 * any height is derived.
	 */
	private DisplayMetrics dm = null;
	
	/**
	 * Usable screen height: the display height minus whatever DisplayMetricsUtil.getUsedHeight
	 * reports. initViewHeight scales every row height from it against a 1920-unit reference.
	 */
	private int factHeight = 0;
	
	private LinearLayout frienduhome_title_bar;
	private LinearLayout ll_usertitle_head;
	private LinearLayout ll_usertitle_leftimg;
	private LinearLayout ll_usertitle_rightimg;
	private TextView iv_usertitle_returnback;
	private TextView tv_usertitle_title;
	private TextView tv_usertitle_btn;
	
	private LinearLayout ll_frienduhome_piclay;
	
	private LinearLayout ll_doctor_frienduhome;
	private LinearLayout ll_doctor_exp_frienduhome;
	private LinearLayout ll_monitor_frienduhome;
	private boolean isDocExp = false; //是否展开 doctor 标记
	
	private CircleImageView iv_homepic_frienduhome;
	private ImageView iv_homepic_trip_frienduhome;
	private TextView tv_name_frienduhome;
	private TextView tv_comment_frienduhome;
	private TextView tv_ti_frienduhome;
	private ImageView iv_ti_frienduhome;
	
	private TextView tv_doctortitle_frienduhome;
	private TextView tv_monitortitle_frienduhome;
	private ImageView iv_dpic1_frienduhome;
	private ImageView iv_dpic2_frienduhome;
	private ImageView iv_dpic3_frienduhome;
	private ImageView iv_dpic4_frienduhome;
	
	/**
	 * Alert markers over the four report icons; one is made visible when the newest report of its
	 * kind has an alert value above zero.
	 */
	private ImageView iv_dpic1_trip_frienduhome;
	private ImageView iv_dpic2_trip_frienduhome;
	private ImageView iv_dpic3_trip_frienduhome;
	private ImageView iv_dpic4_trip_frienduhome;
	
	/**
	 * Avatar size handed to CircleImageView.setImageBitmap; it stays 0 until initViewHeight runs,
	 * which is why onCreate loads the avatar only after that call.
	 */
	private int userPicHeight = 0;
	
	/**
	 * The friend's mobile from the intent: it is sent in every report request, used as the key for
	 * the local report tables and sent in the unfollow request. When it is null, the local lookup
	 * is skipped and tapping the tip only hides it.
	 */
	private String mobile = null;
	private String followName = null;
	private String followRemark = null;
	private String followIcon = null;
	
	/**
	 * Message codes for uiHandle, one per stage of the report chain, in the order the stages run.
	 */
	private final int CMD_GET_DAY_ID_HTTP = 0x1;
	private final int CMD_GET_WEEK_ID_HTTP = 0x2;
	private final int CMD_GET_QUARTER_ID_HTTP = 0x3;
	private final int CMD_GET_LOCAL = 0x4;
	
	/**
	 * Set to true only by parseHttpRptIdList or getLocalRptIdList and never cleared in this class,
	 * so a report found once keeps its icon usable for the life of the activity.
	 */
	private boolean isExistSingleRpt = false;
	private boolean isExistWeekRpt = false;
	private boolean isExistQuarterRpt = false;
	
	/**
	 * Created lazily by deleteOverdayCache or getLocalRptIdList on first use and reused after
	 * that.
	 */
	private DBRptIdList singleRptIdDB = null;
	private DBWeekRptIdList weekRptIdDB = null;
	private DBQuarterRptIdList quarterRptIdDB = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_user_home);
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
			
		setFactHeight();
		
		
		// API 19 is the first level with translucent system bars, so the layout draws behind the
		// status and navigation bars only from that level on.
		if (Build.VERSION.SDK_INT >= 19) { 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		frienduhome_title_bar = (LinearLayout) findViewById(R.id.frienduhome_title_bar);
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
		tv_usertitle_btn.setVisibility(View.GONE);

		
		ll_frienduhome_piclay = (LinearLayout) findViewById(R.id.ll_frienduhome_piclay);
		ll_doctor_frienduhome = (LinearLayout) findViewById(R.id.ll_doctor_frienduhome);
		ll_doctor_exp_frienduhome = (LinearLayout) findViewById(R.id.ll_doctor_exp_frienduhome);
		// The expanded doctor panel starts hidden, matching isDocExp being false.
		ll_doctor_exp_frienduhome.setVisibility(View.GONE);
		ll_monitor_frienduhome = (LinearLayout) findViewById(R.id.ll_monitor_frienduhome);
		
		iv_homepic_frienduhome = (CircleImageView) findViewById(R.id.iv_homepic_frienduhome);
		iv_homepic_trip_frienduhome = (ImageView) findViewById(R.id.iv_homepic_trip_frienduhome);
		iv_homepic_trip_frienduhome.setVisibility(View.GONE);
		tv_name_frienduhome = (TextView) findViewById(R.id.tv_name_frienduhome);
		tv_comment_frienduhome = (TextView) findViewById(R.id.tv_comment_frienduhome);
		tv_ti_frienduhome = (TextView) findViewById(R.id.tv_ti_frienduhome);
		iv_ti_frienduhome = (ImageView) findViewById(R.id.iv_ti_frienduhome);
		tv_doctortitle_frienduhome = (TextView) findViewById(R.id.tv_doctortitle_frienduhome);
		tv_monitortitle_frienduhome = (TextView) findViewById(R.id.tv_monitortitle_frienduhome);
		iv_dpic1_frienduhome = (ImageView) findViewById(R.id.iv_dpic1_frienduhome);
		iv_dpic2_frienduhome = (ImageView) findViewById(R.id.iv_dpic2_frienduhome);
		iv_dpic3_frienduhome = (ImageView) findViewById(R.id.iv_dpic3_frienduhome);
		iv_dpic4_frienduhome = (ImageView) findViewById(R.id.iv_dpic4_frienduhome);
		
		iv_dpic1_trip_frienduhome = (ImageView) findViewById(R.id.iv_dpic1_trip_frienduhome);
		iv_dpic2_trip_frienduhome = (ImageView) findViewById(R.id.iv_dpic2_trip_frienduhome);
		iv_dpic3_trip_frienduhome = (ImageView) findViewById(R.id.iv_dpic3_trip_frienduhome);
		iv_dpic4_trip_frienduhome = (ImageView) findViewById(R.id.iv_dpic4_trip_frienduhome);
		
		// INVISIBLE rather than GONE keeps the markers' space reserved, so the icons do not shift
		// when a marker appears.
		iv_dpic1_trip_frienduhome.setVisibility(View.INVISIBLE);
		iv_dpic2_trip_frienduhome.setVisibility(View.INVISIBLE);
		iv_dpic3_trip_frienduhome.setVisibility(View.INVISIBLE);
		iv_dpic4_trip_frienduhome.setVisibility(View.INVISIBLE);
		
		// The icons show their "off" images until a report stage finds data and swaps in the
		// active image.
		iv_dpic1_frienduhome.setImageResource(R.drawable.img_1_off);
		iv_dpic2_frienduhome.setImageResource(R.drawable.img_2_off);
		iv_dpic3_frienduhome.setImageResource(R.drawable.img_3_off);
		iv_dpic4_frienduhome.setImageResource(R.drawable.img_4_off);
		
		
		// Needs the views found above, because it edits their LayoutParams, and it must run before
		// the avatar is shown because it sets userPicHeight.
		initViewHeight();
		
		setViewClick();
		
		// Any exception while reading the extras is swallowed, leaving the fields and texts set
		// before the failure in place.
		try{
			followName = this.getIntent().getStringExtra("name");
			followRemark = this.getIntent().getStringExtra("remark");
			// A name takes priority over the remark for the title, the big name and the two
			// section titles; newlines are removed so each text stays on one line.
			if(followName != null) {
				followName = followName.replaceAll("\n", "");
				tv_usertitle_title.setText(followName);
				tv_name_frienduhome.setText(followName);
				tv_doctortitle_frienduhome.setText(followName + "的私人医生");
				tv_monitortitle_frienduhome.setText(followName + "的实时监控");
			} else {
				if(!TextUtils.isEmpty(followRemark)) {
					followRemark = followRemark.replaceAll("\n", "");
				}
				tv_usertitle_title.setText(followRemark);
				tv_name_frienduhome.setText(followRemark);
				tv_doctortitle_frienduhome.setText(followRemark + "的私人医生");
				tv_monitortitle_frienduhome.setText(followRemark + "的实时监控");
			}
			// The remark line is filled from the remark even when a name was also given.
			if(followRemark != null) {
				tv_comment_frienduhome.setText(followRemark);
			}
			// Any positive hidespec hides the unfollow tip and its icon; a missing extra defaults
			// to 0 and leaves them visible.
			int spec = this.getIntent().getIntExtra("hidespec", 0);
			if(spec > 0) {
				tv_ti_frienduhome.setText("");
				tv_ti_frienduhome.setVisibility(View.INVISIBLE);
				iv_ti_frienduhome.setVisibility(View.INVISIBLE);
			}
			mobile = this.getIntent().getStringExtra("mobile");
			followIcon = this.getIntent().getStringExtra("icon");
			// A null or blank icon skips loading, so the avatar keeps its layout default.
			if(followIcon != null && !followIcon.trim().equals("")) {
				showHttpImage(followIcon);
			}
		}catch(Exception e){}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Report icons stop taking clicks until this resume's stages re-enable them. A view that
		// is not clickable never calls its OnClickListener, so this gate works together with the
		// isExist flags.
		iv_dpic1_frienduhome.setClickable(false);
		iv_dpic2_frienduhome.setClickable(false);
		iv_dpic3_frienduhome.setClickable(false);
		iv_dpic4_frienduhome.setClickable(false);
		
		// Starts the chain anew on every resume, so returning from a report screen fetches all
		// three lists again.
		uiHandle.sendEmptyMessageDelayed(CMD_GET_DAY_ID_HTTP, 10);
	}
	
	/**
	 * Posts a JSON body asking for reports of the given type for this friend from time 0 up to
	 * now. Every outcome (network failure, empty body, non-zero code, parse error or success)
	 * schedules the next stage: single→week, week→season, season→local. The one exception is code
	 * 1 with error 1, which logs the user out and ends the chain.
	 */
	private void getReportId_http(String type) {
		String sessionId = LocalShareInfo.getSessionId(this);
    	List<NameValuePair> paris = new ArrayList<NameValuePair>();
    	// Epoch seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
    	long time = System.currentTimeMillis()/1000;
		paris.add(new BasicNameValuePair("starttime", Long.toString(0)));
		paris.add(new BasicNameValuePair("endtime", Long.toString(time)));
    	paris.add(new BasicNameValuePair("type", type));
    	paris.add(new BasicNameValuePair("order", "false"));
		paris.add(new BasicNameValuePair("mobile", mobile));
    	String postStr = SendJsonUtil.getJsonString(paris);  
        RequestParams params = new RequestParams();
        // If the body entity cannot be built, the exception is only logged and the request is
        // still sent.
        try{
    		params.setHeader("sessionId", sessionId);
        	params.setContentType("application/json");
    		params.setBodyEntity(new StringEntity(postStr));
        } catch (UnsupportedEncodingException e) {
        	LogPrinter.print("getReportId_http exception:", e);
        }
        
        // A final copy that the anonymous callback can read; it decides which stage comes next.
        final String curType = type;
        
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
        		"http://203.0.113.24/Services/HealthRep/GetHealthRepTable",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	LogPrinter.print("getReportId_http send onFailure:"+msg);
                    	// Any type other than the three known ones schedules nothing, so the chain
                    	// ends there.
                    	if(curType.equals("single")) {
                    		uiHandle.sendEmptyMessageDelayed(CMD_GET_WEEK_ID_HTTP, 10);
                    	} else if(curType.equals("week")){
                    		uiHandle.sendEmptyMessageDelayed(CMD_GET_QUARTER_ID_HTTP, 10);
                    	} else if(curType.equals("season")) {
                    		uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL, 10);
                    	}
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> rspInfo) {
                    	LogPrinter.print("getReportId_http return>>" + rspInfo.result);
                    	if(!ValueCheck.isNotEmpty(rspInfo.result)) {
                    		LogPrinter.print("getReportId_http send onSuccess, but response data is empty."); 
                    		if(curType.equals("single")) {
                        		uiHandle.sendEmptyMessageDelayed(CMD_GET_WEEK_ID_HTTP, 10);
                        	} else if(curType.equals("week")){
                        		uiHandle.sendEmptyMessageDelayed(CMD_GET_QUARTER_ID_HTTP, 10);
                        	} else if(curType.equals("season")) {
                        		uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL, 10);
                        	}
                    	} else {
                    		try {
                    			JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                    			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                    			int code = jsonObj.getInt("code");
                    			// Code 0 means success: the list is applied to the icons before
                    			// the next stage is queued.
                    			if(code == 0) {
                    				parseHttpRptIdList(rspInfo.result, curType);
                    				if(curType.equals("single")) {
                                		uiHandle.sendEmptyMessageDelayed(CMD_GET_WEEK_ID_HTTP, 10);
                                	} else if(curType.equals("week")){
                                		uiHandle.sendEmptyMessageDelayed(CMD_GET_QUARTER_ID_HTTP, 10);
                                	} else if(curType.equals("season")) {
                                		uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL, 10);
                                	}
                    			} else {
                    				// Error 1 under code 1 logs the user out and returns without
                    				// queuing a next stage, so the later stages and the local read
                    				// are skipped.
                    				if(code == 1) {
                    					int error = jsonObj.getInt("error");
                    					LogPrinter.print("authFollowReq_http return error data.error=" + error);
                    					if(error == 1) {
                    						UserSettingActivity.loginOut(FriendUserHomeActivity.this);
                    						return ;
                    					}
                    				}
                    				LogPrinter.print("getReportId_http return error data.");
                    				if(curType.equals("single")) {
                                		uiHandle.sendEmptyMessageDelayed(CMD_GET_WEEK_ID_HTTP, 10);
                                	} else if(curType.equals("week")){
                                		uiHandle.sendEmptyMessageDelayed(CMD_GET_QUARTER_ID_HTTP, 10);
                                	} else if(curType.equals("season")) {
                                		uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL, 10);
                                	}
                    			}
                    		}catch (Exception e) {
                    			LogPrinter.print("getReportId_http send onSuccess, return json is error.", e);
                    			if(curType.equals("single")) {
                            		uiHandle.sendEmptyMessageDelayed(CMD_GET_WEEK_ID_HTTP, 10);
                            	} else if(curType.equals("week")){
                            		uiHandle.sendEmptyMessageDelayed(CMD_GET_QUARTER_ID_HTTP, 10);
                            	} else if(curType.equals("season")) {
                            		uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL, 10);
                            	}
                    		}
                    	}
                    }
                });
    }
	
	/**
	 * Parses the response into models tied to this friend's mobile and looks only at the first
	 * entry. A null or empty list changes nothing. Otherwise the icon for the type gets its active
	 * image, becomes clickable and sets its flag, and the marker shows when that entry's alert is
	 * above zero. "season" enables both the third and the fourth icon. For example, a week list
	 * whose first alert is 2 shows img_2 with its marker visible.
	 */
	private void parseHttpRptIdList(String jsonStr, String type) {
		if(jsonStr != null) {
			List<Doctor_RptListModel> rptList = Doctor_RptListModel.parseJson(jsonStr, mobile);	
			if(rptList != null && rptList.size() > 0) 
			{
				System.out.println("parseHttpRptIdList " + type);
				if(rptList.get(0).getAlert() > 0) {
					if(type.equals("single")) {
						iv_dpic1_frienduhome.setImageResource(R.drawable.img_1);
						iv_dpic1_frienduhome.setClickable(true);
						iv_dpic1_trip_frienduhome.setVisibility(View.VISIBLE);
						isExistSingleRpt = true;
					} else if(type.equals("week")) {
						iv_dpic2_frienduhome.setImageResource(R.drawable.img_2);
						iv_dpic2_frienduhome.setClickable(true);
						iv_dpic2_trip_frienduhome.setVisibility(View.VISIBLE);
						isExistWeekRpt = true;
					} else if(type.equals("season")) {
						iv_dpic3_frienduhome.setImageResource(R.drawable.img_3);
						iv_dpic3_frienduhome.setClickable(true);
						iv_dpic3_trip_frienduhome.setVisibility(View.VISIBLE);
						isExistQuarterRpt = true;
						iv_dpic4_frienduhome.setImageResource(R.drawable.img_4);
						iv_dpic4_frienduhome.setClickable(true);
						iv_dpic4_trip_frienduhome.setVisibility(View.VISIBLE);
						isExistQuarterRpt = true;
					}
				} else {
					if(type.equals("single")) {
						iv_dpic1_frienduhome.setImageResource(R.drawable.img_1);
						iv_dpic1_frienduhome.setClickable(true);
						iv_dpic1_trip_frienduhome.setVisibility(View.INVISIBLE);
						isExistSingleRpt = true;
					} else if(type.equals("week")) {
						iv_dpic2_frienduhome.setImageResource(R.drawable.img_2);
						iv_dpic2_frienduhome.setClickable(true);
						iv_dpic2_trip_frienduhome.setVisibility(View.INVISIBLE);
						isExistWeekRpt = true;
					} else if(type.equals("season")) {
						iv_dpic3_frienduhome.setImageResource(R.drawable.img_3);
						iv_dpic3_frienduhome.setClickable(true);
						iv_dpic3_trip_frienduhome.setVisibility(View.INVISIBLE);
						isExistQuarterRpt = true;
						iv_dpic4_frienduhome.setImageResource(R.drawable.img_4);
						iv_dpic4_frienduhome.setClickable(true);
						iv_dpic4_trip_frienduhome.setVisibility(View.INVISIBLE);
						isExistQuarterRpt = true;
					}
				}		
			}
		}
	}
	
	/**
	 * Builds the cache file name from the text after "userid" and one more character (idx + 7):
	 * "...?userid=4821" gives "4821.png". Without the key, indexOf is -1 and the name starts at
	 * index 6 of the URL. Only an exception, such as a null URL, leaves "avatar.png".
	 */
	private String getPicName(String iconUrl) {
		String ret = "avatar.png";
		try {
			int idx = iconUrl.indexOf("userid");
			String code = iconUrl.substring(idx+7);
			ret =  code +".png";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * BitmapFactory.decodeFile returns null for a missing or undecodable file, and this method
	 * returns null in that case, which tells showHttpImage to download.
	 */
	private Bitmap getLocalPic(String picName) {
		Bitmap ret = null;
		
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/"+picName;
		try{
			ret = BitmapFactory.decodeFile(fileUrl);
			if(ret != null) {
				return ret;
			}
		}catch(Exception e) {
			System.out.println("showLocalPic fail send to server get code:"+picName);
		}
		
		return null;
	}
	
	private void savePic(Bitmap b, String picName) {
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/"+picName;
		try{
			// Writes under the xinxiao folder of external storage, made when missing, replacing
			// any file with that name. PNG is lossless, so the quality value 100 has no effect.
			new java.io.File(fileUrl).getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(fileUrl);
			if(fos != null) {
				try {
					b.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					// Closing in finally releases the stream even when compress or flush throws.
					fos.close();
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the cached PNG when one decodes; otherwise it asks AsyncBitmapLoader for the URL with a
	 * throwaway ImageView. A bitmap returned directly is shown and saved at once; otherwise the
	 * callback does both when it fires, so the cache is filled for the next visit.
	 */
	private void showHttpImage(final String url){		
		try{
			final String picName = getPicName(url);
			Bitmap locBit = getLocalPic(picName);
			if(locBit != null)
			{
				iv_homepic_frienduhome.setImageBitmap(locBit, userPicHeight);
			}
			else {
				final AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();
				ImageView imageView = new ImageView(this);
				Bitmap bitmap = bitmapLoad.loadBitmap(imageView, url,  new ImageCallBack() {  
	                @Override  
	                public void imageLoad(ImageView imageView, Bitmap bitmap) {
	                	iv_homepic_frienduhome.setImageBitmap(bitmap, userPicHeight);
	                	savePic(bitmap, picName);
	                }  
				});
		        if(bitmap != null) {
			        iv_homepic_frienduhome.setImageBitmap(bitmap, userPicHeight);
			        savePic(bitmap, picName);
		        }
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		// For example, a 1920-pixel display with 144 reported as used gives a factHeight of 1776.
		factHeight = dm.heightPixels - util.getUsedHeight(this);
	}
	
	/**
	 * Scales each row as factHeight × units / 1920. With factHeight 1776: title bar 1776×108/1920
	 * = 99, picture row 260, avatar 185 (200 units), and each 178-unit row 164. Multiplying before
	 * dividing keeps the integer result from collapsing to 0. Each cast assumes the view's parent
	 * is a LinearLayout.
	 */
	private void initViewHeight() {
		android.widget.LinearLayout.LayoutParams llayoutParams = (android.widget.LinearLayout.LayoutParams) frienduhome_title_bar.getLayoutParams();
		llayoutParams.height = factHeight *108 / 1920;
		frienduhome_title_bar.setLayoutParams(llayoutParams);
		
		android.widget.LinearLayout.LayoutParams llayoutParams1 = (android.widget.LinearLayout.LayoutParams) ll_frienduhome_piclay.getLayoutParams();
		llayoutParams1.height = factHeight *282 / 1920;
		ll_frienduhome_piclay.setLayoutParams(llayoutParams1);
		userPicHeight= factHeight *200 / 1920;
		
		android.widget.LinearLayout.LayoutParams llayoutParams2 = (android.widget.LinearLayout.LayoutParams) ll_doctor_frienduhome.getLayoutParams();
		llayoutParams2.height = factHeight *178 / 1920;
		ll_doctor_frienduhome.setLayoutParams(llayoutParams2);
		
		android.widget.LinearLayout.LayoutParams llayoutParams3 = (android.widget.LinearLayout.LayoutParams) ll_doctor_exp_frienduhome.getLayoutParams();
		llayoutParams3.height = factHeight *178 / 1920;
		ll_doctor_exp_frienduhome.setLayoutParams(llayoutParams3);
		
		android.widget.LinearLayout.LayoutParams llayoutParams4 = (android.widget.LinearLayout.LayoutParams) ll_monitor_frienduhome.getLayoutParams();
		llayoutParams4.height = factHeight *178 / 1920;
		ll_monitor_frienduhome.setLayoutParams(llayoutParams4);
	}
    
    private void setViewClick() {
    	// The left title area acts as the back button and just finishes this screen.
    	ll_usertitle_leftimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendUserHomeActivity.this.finish();
			}	
		});
    	
    	// Toggles the expanded doctor panel and keeps isDocExp in step with its visibility.
    	ll_doctor_frienduhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isDocExp) {
					ll_doctor_exp_frienduhome.setVisibility(View.VISIBLE);
					isDocExp = true;
				} else {
					ll_doctor_exp_frienduhome.setVisibility(View.GONE);
					isDocExp = false;
				}
			}	
		});
    	
    	// Opens the friend's basic profile with type 0. Request code 1 lets onActivityResult pick
    	// up a changed remark when that screen returns result 1.
    	ll_frienduhome_piclay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FriendUserHomeActivity.this, FriendUserBasicActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("name", followName);
				intent.putExtra("remark", followRemark);
				intent.putExtra("mobile", mobile);
				intent.putExtra("icon", followIcon);
				intent.putExtra("type", 0);
				startActivityForResult(intent, 1);
			}	
		});
    	
    	// With a mobile, the tip is removed only after the server confirms in cancelFollow_http;
    	// without one, it is hidden locally and nothing is sent.
    	tv_ti_frienduhome.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(mobile != null) {
    				cancelFollow_http();
    			} else {
    				tv_ti_frienduhome.setText("");
    				tv_ti_frienduhome.setVisibility(View.INVISIBLE);
    				iv_ti_frienduhome.setVisibility(View.INVISIBLE);
    			}
    		}
    	});
    	
    	iv_ti_frienduhome.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(mobile != null) {
    				cancelFollow_http();
    			} else {
    				tv_ti_frienduhome.setText("");
    				tv_ti_frienduhome.setVisibility(View.INVISIBLE);
    				iv_ti_frienduhome.setVisibility(View.INVISIBLE);
    			}
    		}
    	});
    	
    	// Opens the single report only when a stage found one; the icon is also unclickable from
    	// onResume until then. The nickname passed is the name, or the remark when there is no
    	// name.
    	iv_dpic1_frienduhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isExistSingleRpt) {
					Intent intent = new Intent();
					intent.setClass( FriendUserHomeActivity.this, DoctorSingleRptActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra( "friendmobile", mobile );
					if(followName != null) {
						intent.putExtra("friendnick", followName);
					} else {
						intent.putExtra("friendnick", followRemark);
					}
	    			startActivityForResult(intent, 1);
				}
			}	
		});
    	
    	iv_dpic2_frienduhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isExistWeekRpt) {
					Intent intent = new Intent();
					intent.setClass( FriendUserHomeActivity.this, DoctorWeekRptActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra( "friendmobile", mobile );
					intent.putExtra("friendnick", followName != null ? followName : followRemark);
	    			startActivityForResult(intent, 1);
				}
			}	
		});
    	
    	iv_dpic3_frienduhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isExistQuarterRpt) {
					Intent intent = new Intent();
					intent.setClass( FriendUserHomeActivity.this, DoctorQuarterRptActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra( "friendmobile", mobile );
					intent.putExtra("friendnick", followName != null ? followName : followRemark);
	    			startActivityForResult(intent, 1);
				}
			}	
		});
    	
    	// Shares isExistQuarterRpt with the third icon, because only the season stage in
    	// parseHttpRptIdList enables this icon; getLocalRptIdList never touches it.
    	iv_dpic4_frienduhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isExistQuarterRpt) {
					Intent intent = new Intent();
					intent.setClass( FriendUserHomeActivity.this, DoctorMineRptActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra( "friendmobile", mobile );
					intent.putExtra("friendnick", followName != null ? followName : followRemark);
	    			startActivityForResult(intent, 1);
				}
			}	
		});
    	
    	// Always available, whether or not any reports exist.
    	ll_monitor_frienduhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass( FriendUserHomeActivity.this, FriendMonitorWeb.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra( "friendmobile", mobile );
				if(followName != null) {
					intent.putExtra("friendnick", followName);
				} else {
					intent.putExtra("friendnick", followRemark);
				}
    			startActivityForResult(intent, 1);
			}	
		});
    }
    
    /**
     * Sends special 0 for this friend. Code 0 hides the tip and broadcasts ACTION_FOLLOW_CHANGED
     * with empty mobile and nickname and append_ismeuser true. Error 1013 and other errors show
     * dialogs, and error 1 logs out. optInt yields 0 when "error" is missing, which falls to the
     * generic failure dialog.
     */
    void cancelFollow_http() {
    	String sessionId = LocalShareInfo.getSessionId(this);
    	RequestParams params = new RequestParams();
        try{
    		params.setHeader("sessionId", sessionId);
        	params.setContentType("application/json");
    		// JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes, so
    		// the mobile cannot break the hand-built JSON.
    		String jsonStr = "{\"mobile\":" +
    				JSONObject.quote(this.mobile) + ",\"special\":0}";
    		System.out.println(jsonStr);
    		params.setBodyEntity(new StringEntity(jsonStr));
        } catch (UnsupportedEncodingException e) {
        	LogPrinter.print("cancelFollow_http exception:", e);
        }
        
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
        		"http://203.0.113.24/Services/FriendRingFen/FriendSetIsSpecialReq",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	showTripDialog("网络连接失败，请重试", null);
                    	LogPrinter.print("cancelFollow_http send onFailure:"+msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> rspInfo) {
                    	LogPrinter.print("cancelFollow_http return>>" + rspInfo.result);
                    	if(!ValueCheck.isNotEmpty(rspInfo.result)) {
                    		showTripDialog("网络异常，命令没有发送成功！请确认网络是否正常！", null);
                    		LogPrinter.print("cancelFollow_http send onSuccess, but response data is empty."); 
                    	} else {
                    		try {
                    			JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                    			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                    			int code = jsonObj.getInt("code");
                    			int error = jsonObj.optInt("error");
                    			if(code == 0) {
                    				//返回成功处理
                    				tv_ti_frienduhome.setText("");
                    				tv_ti_frienduhome.setVisibility(View.INVISIBLE);
                    				iv_ti_frienduhome.setVisibility(View.INVISIBLE);
                    				Intent intent = new Intent(FriendMyFollowActivity.ACTION_FOLLOW_CHANGED);
                    				intent.putExtra("append_firend_mobile", "");
                    				intent.putExtra("append_firend_nikename", "");
                    				intent.putExtra("append_ismeuser", true);
                    				sendBroadcast(intent);
                    			} else {
                    				//返回失败处理
                    				if(error == 1013) {
                    					showTripDialog("您当前未绑定设备，并且只有一个关注对象，特别关注不可删除！", null);
                    				} else if(error == 1) {
                    					UserSettingActivity.loginOut(FriendUserHomeActivity.this);
                    				} else {
                    					showTripDialog("服务端返回取消特别关注操作失败！", null);
                    				}
                    				LogPrinter.print("cancelFollow_http return error data.");
                    			}
                    		}catch (Exception e) {
                    			showTripDialog("服务端返回的数据格式非法！", null);
                    			LogPrinter.print("cancelFollow_http send onSuccess, return json is error.", e);
                    		}
                    	}
                    }
                });
    }
    
    /**
     * Both the notify dialog's message and its icon come from the caller; every call in this class
     * passes null as the second line. A tap outside closes the dialog.
     */
    private void showTripDialog(String title1, String title2) {
    	DialogNotify dialog = new DialogNotify(this, title1, title2, R.drawable.ico_register_alert);
    	dialog.setCanceledOnTouchOutside(true);
    	dialog.show();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Every startActivityForResult here uses request code 1, so any child screen that returns
		// result 1 with a "remark" extra updates the header.
		case 1:
			if(resultCode == 1) {
				Bundle extras = data.getExtras();
				try{
					String newRemark = extras.getString("remark");
					System.out.println("friendUserhome followName:"+newRemark);
					if(newRemark != null) {
						// The new remark replaces followName, so later report, monitor and profile
						// launches pass it as the nickname.
						followName = newRemark;
						tv_usertitle_title.setText(newRemark);
						tv_name_frienduhome.setText(followName);
						tv_doctortitle_frienduhome.setText(followName + "的私人医生");
						tv_monitortitle_frienduhome.setText(followName + "的实时监控");
					}
				}catch(Exception e){}
			}
			break;
		default:
			break;
		}
	}
    
    /**
     * Created with the activity on its thread, so each stage and the view updates it triggers run
     * there, one message at a time, in the order the stages were queued.
     */
    private final Handler uiHandle = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
		        case CMD_GET_DAY_ID_HTTP://查找日报告
		        	getReportId_http("single");
		        	break;
		        case CMD_GET_WEEK_ID_HTTP://查找周报告
	        		getReportId_http("week");
	    			break;
		        case CMD_GET_QUARTER_ID_HTTP://查找季报告
		        	getReportId_http("season");
		        	break;
		        case CMD_GET_LOCAL://清理过期缓存并读取本地报告
		        	// Pruning comes first, so the local read cannot revive rows older than the
		        	// 30-day cutoff.
		        	deleteOverdayCache();
		        	getLocalRptIdList();
		        	break;
		       default:
		        	break;
	        }
	    }
	};
	
	/**
	 * Reads each cached table for this friend in its own try, so a failure in one table does not
	 * skip the others. The first row decides the marker. It only ever enables icons and sets
	 * flags, so it can add reports the online stages missed but never hides one they found. It
	 * does nothing when mobile is null.
	 */
	private void getLocalRptIdList() {
		if(mobile != null) {
			try{
				if(singleRptIdDB == null) {
					singleRptIdDB = new DBRptIdList(this);
				}
				List<Doctor_RptListModel> rptList= singleRptIdDB.find( "single", mobile );
				if(rptList != null && rptList.size() > 0){
					iv_dpic1_frienduhome.setImageResource(R.drawable.img_1);
					iv_dpic1_frienduhome.setClickable(true);
					isExistSingleRpt = true;
					if(rptList.get(0).getAlert() > 0) {
						iv_dpic1_trip_frienduhome.setVisibility(View.VISIBLE);
					} else {
						iv_dpic1_trip_frienduhome.setVisibility(View.INVISIBLE);
					}
				}
			}catch(Exception e){}
			try{
				if(weekRptIdDB == null) {
					weekRptIdDB = new DBWeekRptIdList( this );
				}
				List<Doctor_RptListModel> rptList= weekRptIdDB.find( "week", mobile );
				if(rptList != null && rptList.size() > 0) {
					iv_dpic2_frienduhome.setImageResource(R.drawable.img_2);
					iv_dpic2_frienduhome.setClickable(true);
					isExistWeekRpt = true;
					if(rptList.get(0).getAlert() > 0) {
						iv_dpic2_trip_frienduhome.setVisibility(View.VISIBLE);
					} else {
						iv_dpic2_trip_frienduhome.setVisibility(View.INVISIBLE);
					}
				}
			}catch(Exception e){}
			try{
				if(quarterRptIdDB == null) {
					quarterRptIdDB = new DBQuarterRptIdList( this );
				}
				List<Doctor_RptListModel> rptList= quarterRptIdDB.find( "season", mobile );
				if(rptList != null && rptList.size() >0) {
					iv_dpic3_frienduhome.setImageResource(R.drawable.img_3);
					iv_dpic3_frienduhome.setClickable(true);
					isExistQuarterRpt = true;
					if(rptList.get(0).getAlert() > 0) {
						iv_dpic3_trip_frienduhome.setVisibility(View.VISIBLE);
					} else {
						iv_dpic3_trip_frienduhome.setVisibility(View.INVISIBLE);
					}
				}
			}catch(Exception e){}
		}
	}
	
	private void  deleteOverdayCache()
	{
		Calendar mCalendar = Calendar.getInstance();
		// The L suffix forces long arithmetic: 30 days is 2,592,000,000 ms, more than an int's
		// maximum of 2,147,483,647.
		long overTick = mCalendar.getTimeInMillis() - 30L*24*60*60*1000;
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTimeInMillis(overTick);
		// Only the hour, minute and millisecond fields are zeroed; seconds keep their current
		// value. For example, at 14:37:25.500 the cutoff is 30 days earlier at 00:00:25.000.
		newCalendar.set(Calendar.HOUR_OF_DAY,0);
		newCalendar.set(Calendar.MINUTE, 0);
		newCalendar.set(Calendar.MILLISECOND, 0);
		// rpttime is stored in seconds
		long factTick = newCalendar.getTimeInMillis()/1000;
		
		// Each table is pruned in its own try with the same cutoff, so one failing table does not
		// stop the others.
		try{
			if(singleRptIdDB == null) {
				singleRptIdDB = new DBRptIdList( this );
			}
			singleRptIdDB.deleteByRptTime(factTick);
		}catch(Exception e){}
		try{
			if(weekRptIdDB == null) {
				weekRptIdDB = new DBWeekRptIdList( this );
			}
			weekRptIdDB.deleteByRptTime(factTick);
		}catch(Exception e){}
		try{
			if(quarterRptIdDB == null) {
				quarterRptIdDB = new DBQuarterRptIdList( this );
			}
			quarterRptIdDB.deleteByRptTime(factTick);
		}catch(Exception e){}
	}
}
