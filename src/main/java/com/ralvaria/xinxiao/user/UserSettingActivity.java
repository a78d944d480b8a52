/*
 * Runs a settings screen that shows a menu of up to three levels in one ListView, swapping in a
 * new adapter per level and tracking the path in listLevel and the itemPos_l* fields. At start a
 * Handler chain loads the stored settings and addresses for the logged-in mobile, builds the menu,
 * then queries the server for the emergency contact and the addresses in turn, saving each reply
 * locally. The title bar's left area steps back a level; its right area steps back or commits the
 * open page: night light, emergency contact, logout or phone rebinding. Server replies of code 1
 * with error 1 end in loginOut.
 */
package com.ralvaria.xinxiao.user;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.activity.LoginActivity;
import com.ralvaria.xinxiao.bluetooth.BluetoothService;
import com.ralvaria.xinxiao.db.doctor.DBQuarterBreath;
import com.ralvaria.xinxiao.db.doctor.DBQuarterHeart;
import com.ralvaria.xinxiao.db.doctor.DBQuarterHomeComments;
import com.ralvaria.xinxiao.db.doctor.DBQuarterHomeGeneral;
import com.ralvaria.xinxiao.db.doctor.DBQuarterHomeTrendChart;
import com.ralvaria.xinxiao.db.doctor.DBQuarterHomeVisitStat;
import com.ralvaria.xinxiao.db.doctor.DBQuarterOutbed;
import com.ralvaria.xinxiao.db.doctor.DBQuarterRptIdList;
import com.ralvaria.xinxiao.db.doctor.DBQuarterSleep;
import com.ralvaria.xinxiao.db.doctor.DBRptIdList;
import com.ralvaria.xinxiao.db.doctor.DBSingleBreath;
import com.ralvaria.xinxiao.db.doctor.DBSingleHeart;
import com.ralvaria.xinxiao.db.doctor.DBSingleOutbed;
import com.ralvaria.xinxiao.db.doctor.DBSingleSleep;
import com.ralvaria.xinxiao.db.doctor.DBWeekBreath;
import com.ralvaria.xinxiao.db.doctor.DBWeekHeart;
import com.ralvaria.xinxiao.db.doctor.DBWeekHomeBrokenLineChart;
import com.ralvaria.xinxiao.db.doctor.DBWeekHomeComments;
import com.ralvaria.xinxiao.db.doctor.DBWeekHomeGeneral;
import com.ralvaria.xinxiao.db.doctor.DBWeekHomeVisitStat;
import com.ralvaria.xinxiao.db.doctor.DBWeekOutbed;
import com.ralvaria.xinxiao.db.doctor.DBWeekRptIdList;
import com.ralvaria.xinxiao.db.doctor.DBWeekSleep;
import com.ralvaria.xinxiao.db.report.DBLatestRptIdList;
import com.ralvaria.xinxiao.db.report.DBSingleComments;
import com.ralvaria.xinxiao.db.report.DBSingleGeneral;
import com.ralvaria.xinxiao.db.report.DBSingleUserFeel;
import com.ralvaria.xinxiao.db.report.DBSingleVisitStat;
import com.ralvaria.xinxiao.db.user.DBUser;
import com.ralvaria.xinxiao.db.user.DBUserAddress;
import com.ralvaria.xinxiao.db.user.DBUserDevice;
import com.ralvaria.xinxiao.db.user.DBUserSet;
import com.ralvaria.xinxiao.dialog.DialogNotify;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.dialog.DialogTrip2Text;
import com.ralvaria.xinxiao.dialog.DialogUserAddr;
import com.ralvaria.xinxiao.model.user.UserAddressModel;
import com.ralvaria.xinxiao.model.user.UserModel;
import com.ralvaria.xinxiao.model.user.UserSetModel;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.MD5;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserSettingActivity extends BaseFragmentActivity{
	
	/**
	 * Positions of the five top-level rows: 0 night light, 1 emergency contact, 2 account, 3
	 * about, 4 font. initListView must add rows in exactly this order, because clicks, saves and
	 * refreshes index items by these values.
	 */
	private static final int LEVEL1_FOR_NIGHT = 0;
	private static final int LEVEL1_FOR_URGENT = 1;
	private static final int LEVEL1_FOR_ACCOUT = 2;
	private static final int LEVEL1_FOR_ABOUT = 3;
	private static final int LEVEL1_FOR_FONT = 4;
	
	/**
	 * Message codes for uiHandle. The start-up chain runs GET_DB, URGENT_USER, URGENT_USER_FIN,
	 * ADDR_LIST and ADDR_LIST_FIN in that order; CODE_GET drives the one-second code countdown and
	 * BINDPHONE_FIN ends a successful phone rebinding.
	 */
	private static final int CMD_GET_DB = 1;
	private static final int CMD_HTTP_URGENT_USER = 2; 
	private static final int CMD_HTTP_ADDR_LIST = 3;
	private static final int CMD_HTTP_URGENT_USER_FIN = 4;
	private static final int CMD_HTTP_ADDR_LIST_FIN = 5;
	private static final int CMD_CODE_GET = 6;
	private static final int CMD_HTTP_BINDPHONE_FIN = 7;
	
	private DisplayMetrics dm = null;
	/**
	 * Screen height left for content, set once in onCreate by setFactHeight; every view holder
	 * scales its row height from it against a 1920-pixel reference, so it must be set before any
	 * row is inflated.
	 */
	private int factHeight = 0;
	
	private LinearLayout userset_title_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	
	private ListView lv_userset_list = null;
	private UserSettingListAdapter adapter = null;
	private List<UserListViewItem> items = null;
	
	/**
	 * Current menu depth, 1 to 3. itemPos_l1 is the top-level row that was opened and itemPos_l2
	 * the row opened inside it, with -1 meaning none; the back, save and refresh code rely on
	 * itemPos_l1 still being valid while listLevel is 2 or 3.
	 */
	private int listLevel = 1;
	private int itemPos_l1 = -1;
	private int itemPos_l2 = -1;
	private int itemPos_l3 = -1;
	
	/**
	 * Wall-clock time of the last successful code request; the CMD_CODE_GET handler measures the
	 * countdown from it.
	 */
	private long startGetCodeMillses = 0;
	
	/**
	 * DELAY_TIME is the delay in ms before the first countdown tick, ONE_SECOND_TIME the tick
	 * period in ms and ONE_MINUTE_TIME the countdown length in seconds. isShowTime keeps the tick
	 * re-posting itself while it is true.
	 */
	private int DELAY_TIME = 10;
	private int ONE_SECOND_TIME = 1000;
	private int ONE_MINUTE_TIME = 60;
	private boolean isShowTime = false;
	
	/**
	 * Mobile the stored rows were loaded under; mod_BindPhone_Finish uses it as the old key when
	 * it moves rows to a rebound number, and replaces it afterwards.
	 */
	private String localMobile = null;
	
	private UserSetModel userSetModel = null;
	private List<UserAddressModel> userAddrs = null;
	
	private DBUserSet dbSet = null;
	private DBUserAddress dbAddress = null;
	/**
	 * Holders captured from the adapter so the title-bar handlers can read the fields on screen.
	 * urgentView and lightModeView are taken only when their row is first inflated; bindPhoneView
	 * is taken on every bind.
	 */
	private ViewHolder_urgent urgentView = null;
	private ViewHolder_tst lightModeView = null;
	private ViewHolder_bind bindPhoneView = null;
	
	/**
	 * Default-address checkboxes in the order their rows were bound; getSubList empties it
	 * whenever a new level is prepared, and doAddressCheckBox walks it to keep a single box
	 * checked.
	 */
	private List<CheckBox> addrCheckList = new ArrayList<CheckBox>();
	
	private BluetoothService.BluetoothBindServiceBinder blueServiceBinder = null;
	
	/**
	 * Keeps the Bluetooth service binder while bound; onServiceDisconnected sets it back to null,
	 * so sendSetLightToBox skips sending until a new connection arrives.
	 */
	private ServiceConnection bluetoothConn = new ServiceConnection()  
    {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			blueServiceBinder = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			blueServiceBinder = (BluetoothService.BluetoothBindServiceBinder)service;
			if(blueServiceBinder != null){
				blueServiceBinder.getService();
			}
		}

    };

	/**
	 * Read at the top of loginOut to skip a second logout; this class only reads it and never sets
	 * it.
	 */
	public static boolean isShowLoginActivity = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_setting);
		
		dm = new DisplayMetrics();
		// The metrics are read first because setFactHeight subtracts the used height from
		// dm.heightPixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		
		// From API 19 the status and navigation bars are made translucent so the layout can draw
		// behind them.
		if (Build.VERSION.SDK_INT >= 19) { //KITKAT
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		userset_title_bar = (LinearLayout) this.findViewById(R.id.userset_title_bar);
		ll_usertitle_head = (LinearLayout) this.findViewById(R.id.ll_settingtitle_head);
		ll_usertitle_leftimg = (LinearLayout) this.findViewById(R.id.ll_settingtitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) this.findViewById(R.id.ll_settingtitle_rightimg);
		iv_usertitle_returnback = (TextView) this.findViewById(R.id.iv_settingtitle_returnback);
		tv_usertitle_title = (TextView) this.findViewById(R.id.tv_settingtitle_title);
		tv_usertitle_btn = (TextView) this.findViewById(R.id.tv_settingtitle_btn);
		tv_usertitle_title.setText("设置");
		tv_usertitle_btn.setVisibility(View.GONE);
		
		lv_userset_list = (ListView) this.findViewById(R.id.lv_userset_list);
		adapter = new UserSettingListAdapter(this);
		
		// Listeners are attached before the list exists; they read listLevel and the position
		// fields only when clicked, so the later list build is enough.
		setViewClick();
		
		// Binding is best effort: the result is only printed and any exception is swallowed, so
		// the screen still works without the service and blueServiceBinder stays null.
		try{
			Intent bindService = new Intent(this, BluetoothService.class);
			boolean bindRet = bindService(bindService, bluetoothConn, Context.BIND_AUTO_CREATE);
			System.out.println("bindService:"+bindRet);
		}catch(Exception ee){}
	       
		// Loading and list building are handed to the handler 10 ms later so onCreate returns
		// first; this single message starts the whole load chain.
		uiHandle.sendEmptyMessageDelayed(CMD_GET_DB, 10);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing pending ticks stops the code countdown from touching bindPhoneView after the
		// activity is gone; unbindService is wrapped because it throws if the bind never
		// registered.
		uiHandle.removeMessages(CMD_CODE_GET);
		try{unbindService(bluetoothConn);}catch(Exception ee){}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		//the font page may have stored a new font size (or started the row) meanwhile
		if(dbSet == null) dbSet = new DBUserSet(this);
		// Only the font size is copied into an existing model so other in-memory values are kept;
		// with no model yet the stored row is adopted whole. The list itself is not rebuilt here.
		UserSetModel stored = dbSet.find(localMobile);
		if(stored != null){
			if(userSetModel == null) userSetModel = stored;
			else userSetModel.setFontSize(stored.getFontSize());
		}
	}
	
	/**
	 * Sends the night-light state (1 on, 0 off) to the device as one framed text command; with no
	 * binder or no live connection nothing is sent and the value only lives in the local table.
	 */
	private void sendSetLightToBox(int light){
		if(blueServiceBinder != null && blueServiceBinder.isConnectedBluetooth()){
    	try{
    		String str = "{\"cmd\":\"setnightlight\",\"status\":"+light+"}";
    		System.out.println(str);
    		// Base64.DEFAULT ends its output with a newline, which the next line cuts off. The
    		// 34-byte JSON for status 1 encodes to 48 characters plus that newline.
    		String strBase64 = new String(Base64.encode(str.getBytes(), Base64.DEFAULT));
    		strBase64 = strBase64.substring(0, strBase64.length()-1);
    		System.out.println(strBase64);
    		
    		String sendStr = "XXDS";
    		int len = strBase64.length();
    		// The Base64 length is written as upper-case hex, left-padded with zeros to four
    		// digits: 48 becomes 30 and then 0030, so the frame reads XXDS0030, the 48 Base64
    		// characters, then XXDE|, 61 characters in all.
    		String s = Integer.toHexString(len).toUpperCase();
			for(int i=s.length(); i<4; i++){
				sendStr += "0";
			}
			sendStr += s+strBase64+"XXDE|";
			System.out.println(sendStr);
			System.out.println(sendStr.length());
    		blueServiceBinder.sendCMD(sendStr);
    	}catch (Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * Stores the model's mobile in the uuid preferences under phone, next to the other login
	 * preferences; any failure is ignored.
	 */
	private void saveMobileShare(){
    	try{
    		String mobile = userSetModel.getMobile();
			SharedPreferences UUIDsharedPreferences = getSharedPreferences("uuid", MODE_PRIVATE);
			SharedPreferences.Editor editor = UUIDsharedPreferences.edit();
			editor.putString("phone", mobile);
			editor.commit();
    	}catch (Exception e){}
    }
	
	/**
	 * Runs the start-up load chain and the code countdown as messages on the main thread, so each
	 * step starts only after the one before it has finished.
	 */
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_GET_DB:
				showViewFromDB();
				initListView();
				// The server queries start only after the local menu exists, because
				// get_UrgentUser_Finish writes into items.
				uiHandle.sendEmptyMessageDelayed(CMD_HTTP_URGENT_USER, 10);
				break;
			case CMD_HTTP_URGENT_USER:
				UrgentUser_http();
				break;
			case CMD_HTTP_ADDR_LIST:
				UserAddress_http();
				break;
			case CMD_HTTP_URGENT_USER_FIN:
				get_UrgentUser_Finish();
				// The address query follows the emergency-contact step whether that step succeeded
				// (here) or failed (its callbacks post CMD_HTTP_ADDR_LIST directly).
				uiHandle.sendEmptyMessageDelayed(CMD_HTTP_ADDR_LIST, 10);
				break;
			case CMD_HTTP_ADDR_LIST_FIN:
				get_UserAddress_Finish();
				break;
			case CMD_CODE_GET:
				long curMisec = System.currentTimeMillis();
				// Whole seconds since the code was sent. Example: 15.4 s elapsed gives curDiv 15
				// and the button shows 45秒; a second later 16 and 44. At 60 or more the button
				// text resets and the button is enabled again.
				int curDiv = (int)((curMisec-startGetCodeMillses)/ONE_SECOND_TIME);
				if(curDiv<ONE_MINUTE_TIME){
					int remainder = ONE_MINUTE_TIME-curDiv;
					bindPhoneView.btn.setText(remainder+"秒");
					// The tick re-posts itself once a second; it stops when isShowTime goes false
					// or the minute runs out.
					if(isShowTime) {
						uiHandle.sendEmptyMessageDelayed(CMD_CODE_GET, ONE_SECOND_TIME);
					}
				}else{
					isShowTime = false;
					bindPhoneView.btn.setText("获取验证码");
					bindPhoneView.btn.setEnabled(true);
				}
				break;
			case CMD_HTTP_BINDPHONE_FIN:
				// Cached report data is wiped before the local rows are moved to the new number.
				clearAllLocalDB(UserSettingActivity.this);
				mod_BindPhone_Finish();
				break;
			}
		}
	};
	
	/*
	 * UI 
	 */
	private void showViewFromDB(){
		// Settings and addresses are looked up by the logged-in mobile; either may come back null
		// or empty for a new user, which the menu builders answer with defaults.
		String mobile = LocalShareInfo.getMobile(this);
		localMobile = mobile;
		if(dbSet == null) dbSet = new DBUserSet(this);
		userSetModel = dbSet.find(mobile);
		
		if(dbAddress == null) dbAddress = new DBUserAddress(this);
		userAddrs = dbAddress.find(mobile);
	}
	
	private void setFactHeight(){
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		// Height left for content, for example 1800 on a 1920-pixel screen when getUsedHeight
		// returns 120.
		factHeight = dm.heightPixels-util.getUsedHeight(this);
	}
	
	private void setViewClick() {
		ll_usertitle_leftimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back: level 1 closes the screen, level 3 rebuilds the level-2 list of itemPos_l1
				// and level 2 returns to the top list. Titles and the right button text come from
				// the first child of the row being shown.
				if(listLevel==1){
					finish();
				}
				else if(listLevel==3){
					int tmpLeveL = 1;
					String title = getSubTitleBarTitle(tmpLeveL, itemPos_l1);
					tv_usertitle_title.setText(title);
					
					String btnText = getSubTitleBarBtnText(tmpLeveL, itemPos_l1);
					// The text none acts as a sentinel that hides the right button; a null text
					// hides it too.
					if(btnText!=null && !btnText.equals("none")){
						tv_usertitle_btn.setVisibility(View.VISIBLE);
						tv_usertitle_btn.setText(btnText);
					}
					else{
						tv_usertitle_btn.setVisibility(View.GONE);
					}
					
					List<UserListViewItem> subs = getSubList(tmpLeveL, itemPos_l1);
					adapter = new UserSettingListAdapter(UserSettingActivity.this);
					adapter.setItems(subs);
					listLevel=2;
					itemPos_l2 = -1;
					itemPos_l3 = -1;
					lv_userset_list.setAdapter(adapter);
					lv_userset_list.setOnItemClickListener(new UserSettingListViewOnclickListener());
				}
				else if(listLevel==2){
					tv_usertitle_title.setText("设置");
					tv_usertitle_btn.setVisibility(View.GONE);
					
					adapter = new UserSettingListAdapter(UserSettingActivity.this);
					adapter.setItems(items);
					listLevel=1;
					itemPos_l1 = -1;
					itemPos_l2 = -1;
					itemPos_l3 = -1;
					lv_userset_list.setAdapter(adapter);
					lv_userset_list.setOnItemClickListener(new UserSettingListViewOnclickListener());
				}
			}
		});
		
		ll_usertitle_rightimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listLevel==1){
				}
				else if(listLevel==3){
					// Inside the account page row 0 is the phone-binding page, whose right area
					// submits the new number; any other level-3 page just steps back to level 2.
					if(itemPos_l1==LEVEL1_FOR_ACCOUT && itemPos_l2==0){
						saveBindUser();
					}
					else{
						int tmpLeveL = 1;
						String title = getSubTitleBarTitle(tmpLeveL, itemPos_l1);
						tv_usertitle_title.setText(title);
						
						String btnText = getSubTitleBarBtnText(tmpLeveL, itemPos_l1);
						if(btnText!=null && !btnText.equals("none")){
							tv_usertitle_btn.setVisibility(View.VISIBLE);
							tv_usertitle_btn.setText(btnText);
						}
						else{
							tv_usertitle_btn.setVisibility(View.GONE);
						}
						
						List<UserListViewItem> subs = getSubList(tmpLeveL, itemPos_l1);
						adapter = new UserSettingListAdapter(UserSettingActivity.this);
						adapter.setItems(subs);
						listLevel=2;
						itemPos_l2 = -1;
						itemPos_l3 = -1;
						lv_userset_list.setAdapter(adapter);
						lv_userset_list.setOnItemClickListener(new UserSettingListViewOnclickListener());
					}
				}
				else if(listLevel==2){
					// At level 2 the right area's action depends on which top-level row is open;
					// rows without a save action fall to the last branch.
					if(itemPos_l1 == LEVEL1_FOR_NIGHT){//保存
						if(lightModeView!=null){
							// Saves the checkbox on the detail page, not the switch on the top
							// list; while that row has never been inflated lightModeView is null
							// and nothing is saved.
							saveLightMode(lightModeView.cbox.isChecked(), true);
						}
					}
					else if(itemPos_l1 == LEVEL1_FOR_URGENT){
						saveToSeverUrgentUser();
					}
					else if(itemPos_l1 == LEVEL1_FOR_ACCOUT){
						// Logout turns off auto-login and wipes the cached tables first, so the
						// local state is cleared even if the server request never completes.
						try{
				    		//设置自动登陆状态
							SharedPreferences UUIDsharedPreferences = getSharedPreferences("uuid", MODE_PRIVATE);
							SharedPreferences.Editor editor = UUIDsharedPreferences.edit();
							editor.putBoolean("autologin", false);
							editor.commit();
				    		
				    		//清除本地数据
				    		clearAllLocalDB(UserSettingActivity.this);
				    	}catch (Exception e){}
				 
						// The request runs asynchronously and its callbacks only log, so the
						// activity finishes without waiting for the answer.
						try{ userLogout_http(); }catch (Exception e){}//发送账号注销
						
						try{
							//返回登陆界面
							Intent resultIntent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("result", "logout");
							resultIntent.putExtras(bundle);
							// Returns result code 113 with the extra result=logout to whatever
							// started this activity for a result, then closes.
							setResult(113, resultIntent);
							finish();
						}catch (Exception e){}
						
					}
					else{
						// Any other top-level row just returns to the top list.
						tv_usertitle_title.setText("设置");
						tv_usertitle_btn.setVisibility(View.GONE);
						
						adapter = new UserSettingListAdapter(UserSettingActivity.this);
						adapter.setItems(items);
						listLevel=1;
						itemPos_l1 = -1;
						itemPos_l2 = -1;
						itemPos_l3 = -1;
						lv_userset_list.setAdapter(adapter);
						lv_userset_list.setOnItemClickListener(new UserSettingListViewOnclickListener());
					}
				}
			}
		});
	}
	
	/**
	 * Deletes every row of the single, week and quarter report caches and of the device table,
	 * while the user, settings and address tables are kept. All deletes share one try, so an
	 * exception stops the remaining ones and is only printed.
	 */
	private static void clearAllLocalDB(Context context){
    	try{
			new DBSingleGeneral(context).deleteAll();
			new DBSingleUserFeel(context).deleteAll();
			new DBSingleComments(context).deleteAll();
			new DBSingleVisitStat(context).deleteAll();
			new DBLatestRptIdList(context).deleteAll();
			new DBRptIdList(context).deleteAll();
			new DBSingleHeart(context).deleteAll();
			new DBSingleBreath(context).deleteAll();
			new DBSingleOutbed(context).deleteAll();
			new DBSingleSleep(context).deleteAll();
			
			new DBWeekHeart(context).deleteAll();
			new DBWeekBreath(context).deleteAll();
			new DBWeekOutbed(context).deleteAll();
			new DBWeekSleep(context).deleteAll();
			new DBWeekRptIdList(context).deleteAll();
			new DBWeekHomeBrokenLineChart(context).deleteAll();
			new DBWeekHomeComments(context).deleteAll();
			new DBWeekHomeGeneral(context).deleteAll();
			new DBWeekHomeVisitStat(context).deleteAll();
			
			new DBQuarterHeart(context).deleteAll();
			new DBQuarterBreath(context).deleteAll();
			new DBQuarterOutbed(context).deleteAll();
			new DBQuarterSleep(context).deleteAll();
			new DBQuarterRptIdList(context).deleteAll();
			new DBQuarterHomeComments(context).deleteAll();
			new DBQuarterHomeGeneral(context).deleteAll();
			new DBQuarterHomeTrendChart(context).deleteAll();
			new DBQuarterHomeVisitStat(context).deleteAll();
			
			new DBUserDevice(context).deleteAll();
    	}catch(Exception ee){ee.printStackTrace();}
	}
	
	private void initListView(){
		// Reuses the same list object when called again from doChange2Level1, so every row is
		// rebuilt from the current userSetModel.
		if(items==null){
			items = new ArrayList<UserListViewItem>();
		}else{
			items.clear();
		}

		UserListViewItem sub = new UserListViewItem();
		sub.setTitle("夜灯模式");
		sub.setStyle(UserSettingListAdapter.STYLE_SET_I_T_S);
		sub.setImageId(R.drawable.ico_setting_mode);
		// The top-level switch mirrors the stored light state; with no stored row it shows off.
		if(userSetModel != null){
			sub.setSwitchFlag(userSetModel.isLightSwitch());
		}else{
			sub.setSwitchFlag(false);
		}
		// Only the first three rows get children; About and Font have none, and the click listener
		// opens separate activities for them instead.
		sub.setSubs(initLightMode());
		items.add(sub);

		UserListViewItem sub1 = new UserListViewItem();
		sub1.setTitle("紧急联系人");
		sub1.setStyle(UserSettingListAdapter.STYLE_SET_I_T_A);
		sub1.setImageId(R.drawable.ico_setting_telephone);
		sub1.setSubs(initEngeryUser());
		items.add(sub1);
		
		UserListViewItem sub2 = new UserListViewItem();
		sub2.setTitle("账号管理");
		sub2.setStyle(UserSettingListAdapter.STYLE_SET_I_T_A);
		sub2.setImageId(R.drawable.ico_setting_account);
		sub2.setSubs(initAccount());
		items.add(sub2);

		UserListViewItem sub3 = new UserListViewItem();
		sub3.setTitle("关于心晓");
		sub3.setStyle(UserSettingListAdapter.STYLE_SET_I_T_A);
		sub3.setImageId(R.drawable.ico_setting_about);
		items.add(sub3);

		UserListViewItem sub4 = new UserListViewItem();
		sub4.setTitle("调整字号");
		sub4.setStyle(UserSettingListAdapter.STYLE_SET_I_T_A);
		sub4.setImageId(R.drawable.ico_setting_font);
		items.add(sub4);

		// The adapter created in onCreate is filled here; every later level change replaces it
		// with a new adapter.
		adapter.setItems(items);
		lv_userset_list.setAdapter(adapter);
		lv_userset_list.setOnItemClickListener(new UserSettingListViewOnclickListener());
	}

	/**
	 * Builds the single detail row for the night light. If dbSet was never created it loads the
	 * model itself, so the row is right even when this runs before showViewFromDB.
	 */
	private List<UserListViewItem> initLightMode(){
		List<UserListViewItem> subs = new ArrayList<UserListViewItem>();
		
		UserListViewItem item = new UserListViewItem();
		item.setBarTitleText("夜灯模式");
		item.setBarRightBtnText("保存");
		item.setStyle(UserSettingListAdapter.STYLE_SET_T_S_T);
		
		if(dbSet==null){
			dbSet = new DBUserSet(this);
			String mobile = LocalShareInfo.getMobile(this);
			userSetModel = dbSet.find(mobile);
		}
		if(userSetModel != null){
			item.setSwitchFlag(userSetModel.isLightSwitch());
		}else{
			item.setSwitchFlag(false);
		}
		subs.add(item);
		return subs;
	}

	/**
	 * One editable row for the contact; with no model its fields stay empty.
	 */
	private List<UserListViewItem> initEngeryUser(){
		List<UserListViewItem> subs = new ArrayList<UserListViewItem>();
		
		UserListViewItem item = new UserListViewItem();
		item.setBarTitleText("紧急联系人");
		item.setBarRightBtnText("保存");
		item.setStyle(UserSettingListAdapter.STYLE_SET_URGENTUSER);
		if(userSetModel != null){
			item.setEditUser(userSetModel.getUrgentUser());
			item.setEditPhone(userSetModel.getUrgentPhone());
		}
		subs.add(item);
		return subs;
	}
	
	/**
	 * Two level-2 rows, each with one level-3 page: phone binding, prefilled with the current
	 * mobile and saved by the right area, and password change, whose right text none hides the
	 * button so its own button submits. The level-2 title and logout text come from the first row.
	 */
	private List<UserListViewItem> initAccount(){
		List<UserListViewItem> subs = new ArrayList<UserListViewItem>();

		UserListViewItem item = new UserListViewItem();
		item.setBarTitleText("账号管理");
		item.setBarRightBtnText("注销账号");
		item.setStyle(UserSettingListAdapter.STYLE_SET_I_T_A);
		item.setTitle("手机号管理");
		item.setImageId(R.drawable.ico_setting_phone);
		
		List<UserListViewItem> subs_l2 = new ArrayList<UserListViewItem>();
		UserListViewItem item_l2 = new UserListViewItem();
		item_l2.setBarTitleText("绑定手机号");
		item_l2.setBarRightBtnText("保存");
		item_l2.setStyle(UserSettingListAdapter.STYLE_SET_BIND);
		String mobile = LocalShareInfo.getMobile(this);
		item_l2.setEditPhone(mobile);
		subs_l2.add(item_l2);
		item.setSubs(subs_l2);
		
		subs.add(item);

		UserListViewItem item1 = new UserListViewItem();
		item1.setBarTitleText("账号管理");
		item1.setBarRightBtnText("注销账号");
		item1.setStyle(UserSettingListAdapter.STYLE_SET_I_T_A);
		item1.setTitle("修改密码");
		item1.setImageId(R.drawable.ico_setting_lock);
		
		List<UserListViewItem> subs_l21 = new ArrayList<UserListViewItem>();
		UserListViewItem item_l21 = new UserListViewItem();
		item_l21.setBarTitleText("修改密码");
		item_l21.setBarRightBtnText("none");
		item_l21.setStyle(UserSettingListAdapter.STYLE_SET_CHANGE_PSW);
		subs_l21.add(item_l21);
		item1.setSubs(subs_l21);
		
		subs.add(item1);
		return subs;
	}
	
	@SuppressWarnings("unused")
	private List<UserListViewItem> initUserAddrs(){
		List<UserListViewItem> subs = new ArrayList<UserListViewItem>();
		
		UserListViewItem item = new UserListViewItem();
		
		item.setBarTitleText("地址管理");
		item.setBarRightBtnText("none");
		item.setStyle(UserSettingListAdapter.STYLE_SET_NADDR);
		item.setImageId(R.drawable.ico_address_add);
		
		List<UserListViewItem> subs_l2 = new ArrayList<UserListViewItem>();
		UserListViewItem item_l2 = new UserListViewItem();
		item_l2.setBarTitleText("新建地址");
		item_l2.setBarRightBtnText("none");
		item_l2.setStyle(UserSettingListAdapter.STYLE_SET_EADDR);
		subs_l2.add(item_l2);
		item.setSubs(subs_l2);
		
		subs.add(item);
		
		// The null check sits in the loop condition, so a missing address list yields only the
		// new-address row.
		for(int i=0; userAddrs!=null && i<userAddrs.size(); i++){
			UserListViewItem item1 = new UserListViewItem();
			item1.setBarTitleText("地址管理");
			item1.setBarRightBtnText("none");
			item1.setStyle(UserSettingListAdapter.STYLE_SET_ADDR);
			item1.setEditUser(userAddrs.get(i).getName());
			item1.setEditPhone(userAddrs.get(i).getPhone());
			item1.setEditAddrDetail(userAddrs.get(i).getAddr());
			item1.setEditAddr1(userAddrs.get(i).getProvince());
			item1.setEditAddr2(userAddrs.get(i).getCity());
			item1.setEditAddr3(userAddrs.get(i).getArea());
			item1.setSwitchFlag(userAddrs.get(i).isDefaultAddr());
			
			List<UserListViewItem> subs_l21 = new ArrayList<UserListViewItem>();
			UserListViewItem item_l21 = new UserListViewItem();
			item_l21.setBarTitleText("编辑地址");
			item_l21.setBarRightBtnText("none");
			item_l21.setStyle(UserSettingListAdapter.STYLE_SET_EADDR);
			item_l21.setEditUser(userAddrs.get(i).getName());
			item_l21.setEditPhone(userAddrs.get(i).getPhone());
			item_l21.setEditAddrDetail(userAddrs.get(i).getAddr());
			item_l21.setEditAddr1(userAddrs.get(i).getProvince());
			item_l21.setEditAddr2(userAddrs.get(i).getCity());
			item_l21.setEditAddr3(userAddrs.get(i).getArea());
			subs_l21.add(item_l21);
			item1.setSubs(subs_l21);
			
			subs.add(item1);
		}
		
		return subs;
	}
	
	/**
	 * Returns the children of row itemPos: at level 1 from items, at level 2 from the open
	 * top-level row's child. Any other level or a bad index yields null, which callers treat as no
	 * deeper level. The checkbox list is cleared because a new set of rows is about to be bound.
	 */
	private List<UserListViewItem> getSubList(int viewLevel, int itemPos){
		List<UserListViewItem> ret = null;
		try{
			addrCheckList.clear();
			if(viewLevel == 1){
				ret = items.get(itemPos).getSubs();
			}
			else if(viewLevel == 2){
				ret = items.get(itemPos_l1).getSubs().get(itemPos).getSubs();
			}
		}catch(Exception ee){ee.printStackTrace();}
		return ret;
	}
	
	/**
	 * Title of the page about to open, taken as the bar title of its first child; if the lookup
	 * throws, the top-level title is used.
	 */
	private String getSubTitleBarTitle(int viewLevel, int itemPos){
		String ret = "设置";
		try{
			if(viewLevel == 1){
				ret = items.get(itemPos).getSubs().get(0).getBarTitleText();
			}
			else if(viewLevel == 2){
				ret = items.get(itemPos_l1).getSubs().get(itemPos).getSubs().get(0).getBarTitleText();
			}
		}catch(Exception ee){ee.printStackTrace();}
		return ret;
	}
	
	/**
	 * Same lookup for the right button text; its fallback is not none, so a failed lookup leaves
	 * the button visible with that fallback text.
	 */
	private String getSubTitleBarBtnText(int viewLevel, int itemPos){
		String ret = "完成";
		try{
			if(viewLevel == 1){
				ret = items.get(itemPos).getSubs().get(0).getBarRightBtnText();
			}
			else if(viewLevel == 2){
				ret = items.get(itemPos_l1).getSubs().get(itemPos).getSubs().get(0).getBarRightBtnText();
			}
		}catch(Exception ee){ee.printStackTrace();}
		return ret;
	}
	
	/**
	 * Descends one level if row pos has children. Example: on the top list tapping row 2 sets
	 * itemPos_l1 to 2 and listLevel to 2 and shows the account rows; tapping row 0 there sets
	 * itemPos_l2 to 0 and listLevel to 3 and shows the phone page. At level 3 getSubList returns
	 * null, so taps do nothing.
	 */
	private void doMenuLevelChange(int pos){
		List<UserListViewItem> subs = getSubList(listLevel, pos);
		if(subs != null && subs.size()>0){
			String title = getSubTitleBarTitle(listLevel, pos);
			tv_usertitle_title.setText(title);
			
			String btnText = getSubTitleBarBtnText(listLevel, pos);
			if(btnText!=null && !btnText.equals("none")){
				tv_usertitle_btn.setVisibility(View.VISIBLE);
				tv_usertitle_btn.setText(btnText);
			}
			else{
				tv_usertitle_btn.setVisibility(View.GONE);
			}
			
			if(listLevel==1){
				itemPos_l1 = pos;
			}
			else if(listLevel==2){
				itemPos_l2 = pos;
			}
			// The position is stored before the increment, so it lands in the slot for the level
			// being left.
			listLevel++;
			
			adapter = new UserSettingListAdapter(this);
			adapter.setItems(subs);
			lv_userset_list.setAdapter(adapter);
			lv_userset_list.setOnItemClickListener(new UserSettingListViewOnclickListener());
		}
	}
	
	/**
	 * Address rows open their edit page through the same one-level descent as a list tap.
	 */
	private void doEditAddress(int pos){
		doMenuLevelChange(pos);
	}
	
	/**
	 * Keeps the default-address boxes exclusive on an address page. Row 0 is the new-address row,
	 * so row pos maps to addrCheckList index pos-1; tapping the box on row 2 leaves index 1 alone
	 * and unchecks all the others.
	 */
	private void doAddressCheckBox(int pos){
		if(listLevel==2 && pos>0){ //从第一个地址开始
			for(int i=0; i<addrCheckList.size(); i++){
				if(i != (pos-1)){ //当前点击的地址不做处理
					addrCheckList.get(i).setChecked(false);
				}
			}
		}
	}
	
	private class UserSettingListViewOnclickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			// About and Font are the top-level rows without children, so they open their own
			// activities; every other tap tries to descend a level.
			if(listLevel==1 && pos==LEVEL1_FOR_ABOUT){//特例 关于帮助
				Intent intent=new Intent();
				intent.setClass(UserSettingActivity.this, UserAboutActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivityForResult(intent,1);
			}
			else if(listLevel==1 && pos==LEVEL1_FOR_FONT){
				startActivity(new Intent(UserSettingActivity.this, UserFontActivity.class));
			}
			else{
				doMenuLevelChange(pos);
			}
		}
	}
	
	/**
	 * Adapter for one menu level: each row's style picks its view type, layout and bindings. A new
	 * adapter is made for every level, so recycled views are never reused across levels.
	 */
	public class UserSettingListAdapter extends BaseAdapter{
		
		/**
		 * Styles double as view types, so every value must stay below VIEW_TYPE_COUNT; a new style
		 * needs the count raised and its own case in getView.
		 */
		static final int STYLE_SET_I_T_A = 0; //Image & Text & Arrow
		static final int STYLE_SET_I_T_S = 1; //Image & Text & Switch
		static final int STYLE_SET_T_S_T = 2; //Text & Switch & Text
		static final int STYLE_SET_NADDR = 3; //Text
		static final int STYLE_SET_ADDR = 4; //Text
		static final int STYLE_SET_EADDR = 5; //Text
		static final int STYLE_SET_URGENTUSER = 6; //Text
		static final int STYLE_SET_BIND = 7; //BindPhone
		static final int STYLE_SET_CHANGE_PSW = 8; //ChangePassWord
		static final int VIEW_TYPE_COUNT = 9;
		
		private List<UserListViewItem> items;
		private Context context;
		private LayoutInflater mInflater;
		
		private int fontsize = 46;
		private int titlefontsize = 54;
		
		public UserSettingListAdapter(Context context){
			this.context = context;
			this.items = new ArrayList<UserListViewItem>();
			this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void addItem(UserListViewItem item){
			items.add(item);
			notifyDataSetChanged();
		}
		
		public void deleteItem(int pos){
			items.remove(pos);
			notifyDataSetChanged();
		}
		
		/**
		 * Takes the list by reference and does not notify; callers set the items before handing
		 * the adapter to the ListView.
		 */
		public void setItems(List<UserListViewItem> items){
			this.items = items;
		}
		
		public void setFontSize(int size){
			fontsize = size;
		}
		
		public void setTitlefontsize(int titlefontsize){
			this.titlefontsize = titlefontsize;
		}
		
		@Override
		public int getCount(){
			return items.size();
		}

		@Override
		public UserListViewItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount(){
			return VIEW_TYPE_COUNT;
		}
		
		@Override
		public int getItemViewType(int position){
			return items.get(position).getStyle();
		}

		/**
		 * Binds one row by its style. Each case inflates and tags a holder the first time and
		 * reads it back from the tag on recycling; the cast is sound because getItemViewType hands
		 * back only views of the same style.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder_ita holder_ita = null;
			ViewHolder_its holder_its = null;
			ViewHolder_tst holder_tst = null;
			ViewHolder_naddr holder_naddr = null;
			ViewHolder_addr holder_addr = null;
			ViewHolder_eaddr holder_eaddr = null;
			ViewHolder_urgent holder_urgent = null;
			ViewHolder_bind holder_bind = null;
			ViewHolder_psw holder_psw = null;
			
			final int curLevelPos = position;
			
			int type = getItemViewType(position);
			switch(type){
			case STYLE_SET_I_T_A://Image & Text & Arrow
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_user_set_i_t_a, null);
					holder_ita = new ViewHolder_ita(convertView);
					convertView.setTag(holder_ita);
				}else{
					holder_ita = (ViewHolder_ita) convertView.getTag();
				}
				holder_ita.image.setImageResource(items.get(position).getImageId());
				holder_ita.title.setText(items.get(position).getTitle());
				break;
			case STYLE_SET_I_T_S://Image & Text & Switch
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_user_set_i_t_s, null);
					holder_its = new ViewHolder_its(convertView);
					convertView.setTag(holder_its);
				}else{
					holder_its = (ViewHolder_its) convertView.getTag();
				}
				holder_its.image.setImageResource(items.get(position).getImageId());
				holder_its.title.setText(items.get(position).getTitle());
				holder_its.cbox.setChecked(items.get(position).isSwitchFlag());
				// Toggling the top-level switch stores and sends the state at once, then rebuilds
				// the top list through saveLightMode.
				holder_its.cbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						saveLightMode(isChecked, false);
						Toast toast = Toast.makeText(buttonView.getContext(), "夜灯设置成功，将在下一次设备连接后同步设置！", Toast.LENGTH_LONG);
				        toast.show();
					}
				});
				break;
			case STYLE_SET_T_S_T://Text & Switch & Text
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_user_set_t_s_t, null);
					holder_tst = new ViewHolder_tst(convertView);
					convertView.setTag(holder_tst);
					// Captured only on first inflation; the level-2 save reads this checkbox.
					lightModeView = holder_tst;
				}else{
					holder_tst = (ViewHolder_tst) convertView.getTag();
				}
				holder_tst.cbox.setChecked(items.get(position).isSwitchFlag());
				break;
			case STYLE_SET_NADDR://Image & Text & Image
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_user_set_new_addr, null);
					holder_naddr = new ViewHolder_naddr(convertView);
					convertView.setTag(holder_naddr);
				}else{
					holder_naddr = (ViewHolder_naddr) convertView.getTag();
				}
				holder_naddr.createBtnL.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doEditAddress(curLevelPos); 
					}
				});
				break;
			case STYLE_SET_ADDR://Text & Text & Button
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_user_set_addr, null);
					holder_addr = new ViewHolder_addr(convertView);
					convertView.setTag(holder_addr);
				}else{
					holder_addr = (ViewHolder_addr) convertView.getTag();
				}
				holder_addr.username.setText(items.get(position).getEditUser());
				holder_addr.phoneStr.setText(items.get(position).getEditPhone());
				// The shown address is province, city, area and detail joined with no separators.
				String addr = items.get(position).getEditAddr1();
				addr += items.get(position).getEditAddr2();
				addr += items.get(position).getEditAddr3();
				addr += items.get(position).getEditAddrDetail();
				holder_addr.detailAddr.setText(addr);
				final CheckBox defaultAddr = holder_addr.defaultAddr;
				// Binding only ever checks the box; the other boxes are unchecked through
				// doAddressCheckBox.
				if(items.get(position).isSwitchFlag()){
					defaultAddr.setChecked(true);
				}
				defaultAddr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap cannot leave the default box unchecked: it is forced back on and
						// then the other boxes are cleared.
						if(!defaultAddr.isChecked()){
							defaultAddr.setChecked(true);
						}
						doAddressCheckBox(curLevelPos);
					}
				});
				// Added on every bind, so the list order follows the order in which rows were
				// bound.
				addrCheckList.add(defaultAddr);
				holder_addr.dft_addr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!defaultAddr.isChecked()){
							defaultAddr.setChecked(true);
							doAddressCheckBox(curLevelPos);
						}
					}
				});
				holder_addr.editLL.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doEditAddress(curLevelPos);
					}
				});
				break;
			case STYLE_SET_EADDR://Flatfile & Text & Text & Flatlist & Flatlist & Flatlist & Button
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_user_set_editaddr, null);
					holder_eaddr = new ViewHolder_eaddr(convertView);
					convertView.setTag(holder_eaddr);
				}else{
					holder_eaddr = (ViewHolder_eaddr) convertView.getTag();
				}
				// Fields are filled only where the item has a value; otherwise the layout's own
				// text stays.
				if(items.get(position).getEditUser() != null){
					holder_eaddr.userE.setText(items.get(position).getEditUser());
				}
				if(items.get(position).getEditPhone() != null){
					holder_eaddr.phoneE.setText(items.get(position).getEditPhone());
				}
				if(items.get(position).getEditAddrDetail() != null){
					holder_eaddr.addrE.setText(items.get(position).getEditAddrDetail());
				}
				String area = null;
				if(items.get(position).getEditAddr1() != null){
					area = items.get(position).getEditAddr1();
				}
				if(items.get(position).getEditAddr2() != null){
					area += items.get(position).getEditAddr2();
				}
				if(items.get(position).getEditAddr3() != null){
					area += items.get(position).getEditAddr3();
				}
				if(area != null){
					holder_eaddr.areaT.setText(area);
				}
				holder_eaddr.ll_useraddr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the region picker with empty preset values; cancelling closes it.
						final DialogUserAddr addrdialog = new DialogUserAddr(UserSettingActivity.this, "", "", "");
						addrdialog.setCanceledOnTouchOutside(true);
					    addrdialog.show();
					    addrdialog.addClickListener(new DialogUserAddr.UserAddrClickListener() {
							@Override
							public void doOK(String province, String city, String area) {
							}
							@Override
							public void doCancel() {
								addrdialog.cancel();
							}
						});
					}
				});
				break;
			case STYLE_SET_URGENTUSER://Text & Text
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_user_set_urgentuser, null);
					holder_urgent = new ViewHolder_urgent(convertView);
					convertView.setTag(holder_urgent);
					// Captured only on first inflation; saveToSeverUrgentUser reads its fields.
					urgentView = holder_urgent;
				}else{
					holder_urgent = (ViewHolder_urgent) convertView.getTag();
				}
				if(items.get(position).getEditUser() != null){
					holder_urgent.userE.setText(items.get(position).getEditUser());
				}
				if(items.get(position).getEditPhone() != null){
					holder_urgent.phoneE.setText(items.get(position).getEditPhone());
				}
				break;
			case STYLE_SET_BIND://Text & Text & Text
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_user_set_bindphone, null);
					holder_bind = new ViewHolder_bind(convertView);
					convertView.setTag(holder_bind);
				}else{
					holder_bind = (ViewHolder_bind) convertView.getTag();
				}
				// Taken on every bind, unlike the other captured holders, so the code button, the
				// countdown and the bind submit act on the row on screen.
				bindPhoneView = holder_bind;
				if(items.get(position).getEditPhone() != null){
					holder_bind.phoneE.setText(items.get(position).getEditPhone());
				}
				holder_bind.btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks the new number before asking for a code; the button stays
						// disabled until the request fails or the countdown ends.
						Drawable drawable = getResources().getDrawable(R.drawable.ico_register_alert);
						drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
						String phone = bindPhoneView.newPhoneE.getText().toString();
						if (!ValueCheck.isNotEmpty(phone)) {
							bindPhoneView.newPhoneE.setError(getString(R.string.error_empty_phone), drawable);
						} else if (!ValueCheck.isMobileNO(phone)) {
							bindPhoneView.newPhoneE.setError(getString(R.string.error_illegal_phone), drawable);
						} else {
							bindPhoneView.btn.setEnabled(false);
							getCode_http();
						}
					}
				});
				break;
			case STYLE_SET_CHANGE_PSW:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_user_set_changepsw, null);
					holder_psw = new ViewHolder_psw(convertView);
					convertView.setTag(holder_psw);
				}else{
					holder_psw = (ViewHolder_psw) convertView.getTag();
				}
				// Final copy for the click closure; after the inputs pass it disables the button
				// until the request ends.
				final ViewHolder_psw pswView = holder_psw;
				holder_psw.btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(checkPswInput(pswView)){
							pswView.btn.setEnabled(false);
							changePassword_http(pswView);
						}
					}
				});
				break;
			}
			return convertView;
		}
		
	}
	
	private class ViewHolder_ita {//STYLE_SET_I_T_A
		public ViewHolder_ita(View view){
			image = (ImageView) view.findViewById(R.id.iv_image_ita);
			title = (TextView) view.findViewById(R.id.tv_title_ita);
			ll_top = (LinearLayout) view.findViewById(R.id.ll_userset_top_ita);
			
			// Row height scaled from a 1920-pixel design, multiplying first to keep precision:
			// with factHeight 1700, 180 × 1700 / 1920 gives 159 pixels after integer division.
			int height = 180*factHeight/1920;
			LayoutParams llayoutParams = (LayoutParams)ll_top.getLayoutParams();
			llayoutParams.height = height;
			ll_top.setLayoutParams(llayoutParams);
		}
		ImageView image;
		TextView title;
		LinearLayout ll_top;
	}
	
	private class ViewHolder_its {//STYLE_SET_I_T_S
		public ViewHolder_its(View view){
			image = (ImageView) view.findViewById(R.id.iv_image_its);
			title = (TextView) view.findViewById(R.id.tv_title_its);
			cbox = (CheckBox) view.findViewById(R.id.tb_switch_its);
			ll_top = (LinearLayout) view.findViewById(R.id.ll_userset_top_its);
			
			int height = 180*factHeight/1920;
			LayoutParams llayoutParams = (LayoutParams)ll_top.getLayoutParams();
			llayoutParams.height = height;
			ll_top.setLayoutParams(llayoutParams);
		}
		ImageView image;
		TextView title;
		CheckBox cbox;
		LinearLayout ll_top;
	}
	
	private class ViewHolder_tst {//STYLE_SET_T_S_T
		public ViewHolder_tst(View view){
			cbox = (CheckBox) view.findViewById(R.id.tb_switch_tst);
			ll_top = (LinearLayout) view.findViewById(R.id.ll_userset_firsttop_tst);
			
			// The night-light detail header takes 321/1920 of the content height, 300 pixels when
			// factHeight is 1794.
			int height = 321*factHeight/1920;
			LayoutParams llayoutParams = (LayoutParams)ll_top.getLayoutParams();
			llayoutParams.height = height;
			ll_top.setLayoutParams(llayoutParams);
		}
		CheckBox cbox;
		LinearLayout ll_top;
	}

	private class ViewHolder_naddr {//STYLE_SET_NADDR
		public ViewHolder_naddr(View view){
			createBtnL = (LinearLayout) view.findViewById(R.id.ll_image_newaddr);
			ll_top = (LinearLayout) view.findViewById(R.id.ll_userset_top_newaddr);
			
			// The new-address row takes 136/1920 of the content height.
			int height = 136*factHeight/1920;
			LayoutParams llayoutParams = (LayoutParams)ll_top.getLayoutParams();
			llayoutParams.height = height;
			ll_top.setLayoutParams(llayoutParams);
		}
		LinearLayout createBtnL;
		LinearLayout ll_top;
	}

	private class ViewHolder_addr {//STYLE_SET_ADDR
		public ViewHolder_addr(View view){
			username = (TextView) view.findViewById(R.id.tv_name_addr);
			phoneStr = (TextView) view.findViewById(R.id.tv_phone_addr);
			detailAddr = (TextView) view.findViewById(R.id.tv_detail_addr);
			defaultAddr = (CheckBox) view.findViewById(R.id.cb_default_addr);
			dft_addr = (TextView) view.findViewById(R.id.tv_default_addr);
			editLL = (LinearLayout)view.findViewById(R.id.ll_addredit_addr);
			ll_top = (LinearLayout) view.findViewById(R.id.ll_userset_top_addr);
			
			// Each address row takes 411/1920 of the content height, enough for the name, phone,
			// address and default line.
			int height = 411*factHeight/1920;
			LayoutParams llayoutParams = (LayoutParams)ll_top.getLayoutParams();
			llayoutParams.height = height;
			ll_top.setLayoutParams(llayoutParams);
		}
		TextView username;
		TextView phoneStr;
		TextView detailAddr;
		CheckBox defaultAddr;
		TextView dft_addr;
		LinearLayout editLL;
		LinearLayout ll_top;
	}

	private class ViewHolder_eaddr {//STYLE_SET_EADDR
		public ViewHolder_eaddr(View view){
			userE = (EditText) view.findViewById(R.id.et_username);
			phoneE = (EditText) view.findViewById(R.id.et_userphone);
			addrE = (EditText) view.findViewById(R.id.et_detailaddr);
			areaT = (TextView) view.findViewById(R.id.tv_useraddr);
			btn = (Button) view.findViewById(R.id.bt_okbtn_button);
			ll_top = (LinearLayout) view.findViewById(R.id.ll_userset_editaddr);
			ll_useraddr = (LinearLayout) view.findViewById(R.id.ll_useraddr);
			
			// Form pages take 1811/1920, nearly the whole content area; factHeight 1800 gives 1697
			// pixels.
			int height = 1811*factHeight/1920;
			LayoutParams llayoutParams = (LayoutParams)ll_top.getLayoutParams();
			llayoutParams.height = height;
			ll_top.setLayoutParams(llayoutParams);
		}
		EditText userE;
		EditText phoneE;
		EditText addrE;
		TextView areaT;
		Button btn;
		LinearLayout ll_top;
		LinearLayout ll_useraddr;
	}

	private class ViewHolder_bind {//STYLE_SET_BIND
		public ViewHolder_bind(View view){
			newPhoneE = (EditText) view.findViewById(R.id.et_newphone_bind);
			phoneE = (EditText) view.findViewById(R.id.et_phone_bind);
			// The current number is shown read-only; only the new number and the code can be
			// typed.
			phoneE.setEnabled(false);
			codeE = (EditText) view.findViewById(R.id.et_code_bind);
			btn = (Button) view.findViewById(R.id.bt_btn_bind);
			ll_top = (LinearLayout) view.findViewById(R.id.ll_userset_top_bindphone);
			
			int height = 1811*factHeight/1920;
			LayoutParams llayoutParams = (LayoutParams)ll_top.getLayoutParams();
			llayoutParams.height = height;
			ll_top.setLayoutParams(llayoutParams);
		}
		EditText newPhoneE;
		EditText phoneE;
		EditText codeE;
		Button btn;
		LinearLayout ll_top;
	}

	private class ViewHolder_urgent {//STYLE_SET_URGENTUSER
		public ViewHolder_urgent(View view){
			userE = (EditText) view.findViewById(R.id.et_username_urgent);
			phoneE = (EditText) view.findViewById(R.id.et_phone_urgent);
			ll_top = (LinearLayout) view.findViewById(R.id.ll_userset_top_urgent);
			
			int height = 1811*factHeight/1920;
			LayoutParams llayoutParams = (LayoutParams)ll_top.getLayoutParams();
			llayoutParams.height = height;
			ll_top.setLayoutParams(llayoutParams);
		}
		EditText userE;
		EditText phoneE;
		LinearLayout ll_top;
	}
	
	private class ViewHolder_psw {//STYLE_SET_CHANGE_PSW
		public ViewHolder_psw(View view){
			keyE = (EditText) view.findViewById(R.id.et_curkey_changpsw);
			newKeyE = (EditText) view.findViewById(R.id.et_newkey_changepsw);
			cfmKeyE = (EditText) view.findViewById(R.id.et_cfmkey_changepsw);
			btn = (Button) view.findViewById(R.id.bt_okbtn_button);
			ll_top = (LinearLayout) view.findViewById(R.id.ll_userset_top_changepsw);
			
			int height = 1811*factHeight/1920;
			LayoutParams llayoutParams = (LayoutParams)ll_top.getLayoutParams();
			llayoutParams.height = height;
			ll_top.setLayoutParams(llayoutParams);
		}
		EditText keyE;
		EditText newKeyE;
		EditText cfmKeyE;
		Button btn;
		LinearLayout ll_top;
	}
	
	/*
	 * HTTP communication
	 */
	private void UrgentUser_http(){
		// Asks for the stored emergency contact with an empty JSON body and the session header.
		// Code 0 parses and stores it and continues the chain; code 1 with error 1 logs out and
		// ends the chain; every other outcome skips straight to the address query.
		String sessionId = LocalShareInfo.getSessionId(UserSettingActivity.this);
		final RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			StringEntity entity = new StringEntity("{}");
			params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        	LogPrinter.print("UrgentUser_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/QueryEmergencyContact", params, new RequestCallBack<String>() {
			@Override
            public void onFailure(HttpException error, String msg) {
                uiHandle.sendEmptyMessage(CMD_HTTP_ADDR_LIST);
                LogPrinter.print("UrgentUser_http send onFailure:"+msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> rspInfo) {
            	LogPrinter.print("UrgentUser_http return>>"+rspInfo.result);
            	if(ValueCheck.isNotEmpty(rspInfo.result)){
            		try  {
                		JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                        // The cast assumes an object reply; any other JSON value throws
                        // ClassCastException, which the catch treats like malformed JSON.
                        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                        int code = jsonObj.getInt("code");
                        if(code == 0){
                        	parseUrgentUserInfo(rspInfo.result);
                        	uiHandle.sendEmptyMessage(CMD_HTTP_URGENT_USER_FIN);
                        }
                        else{
                        	if(code==1){
                        		int error = jsonObj.getInt("error");
                        		LogPrinter.print("authFollowReq_http return error data.error="+error);
                        		if(error == 1){
                        			// Returning here keeps the address query from starting after
                        			// the logout.
                        			loginOut(UserSettingActivity.this);
                        			return;
                        		}
                        	}
                        	uiHandle.sendEmptyMessage(CMD_HTTP_ADDR_LIST);
                        	LogPrinter.print("UrgentUser_http return error data.");
                        }
                    } catch (Exception e) {
                    	uiHandle.sendEmptyMessage(CMD_HTTP_ADDR_LIST);
                        LogPrinter.print("UrgentUser_http send onSuccess, return json is error.", e);
                    }
            	}
            	else{
            		uiHandle.sendEmptyMessage(CMD_HTTP_ADDR_LIST);
                	LogPrinter.print("UrgentUser_http send onSuccess, but response data is empty.");
            	}
            }
        });
	}
	
	/**
	 * Posts the contact that saveToSeverUrgentUser has just put in userSetModel. JSONObject.quote
	 * escapes both strings: name Ann and phone 123 give
	 * {"emergencycontact":{"name":"Ann","contact":"123"}}. The local table is written only after
	 * the success dialog closes.
	 */
	private void Save_UrgentUser_http(){
		String sessionId = LocalShareInfo.getSessionId(UserSettingActivity.this);
		final RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			// Converting to UTF-8 bytes and back gives the same text; the entity then encodes the
			// body as UTF-8.
			String username = new String(userSetModel.getUrgentUser().getBytes("utf-8"), "utf-8"); 
			String jsonStr = "{"+"\"emergencycontact\":{"+"\"name\":"+JSONObject.quote(username)+",\"contact\":"+JSONObject.quote(userSetModel.getUrgentPhone())+"}"+"}";
			System.out.println(jsonStr);
			StringEntity entity = new StringEntity(jsonStr, "utf-8");
			params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        	LogPrinter.print("Save_UrgentUser_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/UpdateEmergencyContact", params, new RequestCallBack<String>() {
			@Override
            public void onFailure(HttpException error, String msg) {
               showTripDialog("网络连接失败", "紧急联系人信息未保存成功！");
               LogPrinter.print("Save_UrgentUser_http send onFailure:"+msg);
               // Every outcome re-enables the right area that saveToSeverUrgentUser disabled.
               ll_usertitle_rightimg.setEnabled(true);
            }
            @Override
            public void onSuccess(ResponseInfo<String> rspInfo) {
            	LogPrinter.print("Save_UrgentUser_http return>>"+rspInfo.result);
            	
            	if(ValueCheck.isNotEmpty(rspInfo.result)){
            		try  {
                		JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                        int code = jsonObj.getInt("code");
                        if(code == 0){
                			final DialogTrip dialog = new DialogTrip(UserSettingActivity.this, "紧急联系人信息保存成功！");
    						dialog.setCanceledOnTouchOutside(true);
    						dialog.show();
    						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    							@Override
    							public void onDismiss(DialogInterface arg0) {
    								// The local row is saved and the top list rebuilt on dismiss,
    								// so the user sees the success message before the screen
    								// changes.
    								saveLocalUrgentUser();
    	        					System.out.println("紧急联系人信息保存成功！ onDismiss");
    							}
    						});
                        }else{
                        	if(code==1){
                        		int error = jsonObj.getInt("error");
                        		LogPrinter.print("authFollowReq_http return error data.error="+error);
                        		if(error == 1){
                        			loginOut(UserSettingActivity.this);
                        			return;
                        		}
                        	}
                        	showTripDialog("网络异常", "紧急联系人信息未保存成功！");
                        	LogPrinter.print("Save_UrgentUser_http return error data.");
                        }
                        ll_usertitle_rightimg.setEnabled(true);
                    } catch (Exception e) {
                    	showTripDialog("网络异常", "紧急联系人信息未保存成功！");
                        LogPrinter.print("Save_UrgentUser_http send onSuccess, return json is error.", e);
                        ll_usertitle_rightimg.setEnabled(true);
                    }
            	}
            	else{
            		showTripDialog("网络异常", "紧急联系人信息未保存成功！");
                	LogPrinter.print("Save_UrgentUser_http send onSuccess, but response data is empty.");
                	ll_usertitle_rightimg.setEnabled(true);
            	}
            }
        });
	}
	
	/**
	 * Second step of the start-up chain: on code 0 the reply is merged into userAddrs and the
	 * address table and CMD_HTTP_ADDR_LIST_FIN is posted; every failure only logs and ends the
	 * chain.
	 */
	private void UserAddress_http(){
		String sessionId = LocalShareInfo.getSessionId(UserSettingActivity.this);
		final RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			StringEntity entity = new StringEntity("{}");
			params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        	LogPrinter.print("UserAddress_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/QueryEmergencyContact", params, new RequestCallBack<String>() {
			@Override
            public void onFailure(HttpException error, String msg) {
                LogPrinter.print("UserAddress_http send onFailure:"+msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> rspInfo) {
            	LogPrinter.print("UserAddress_http return>>"+rspInfo.result);
            	if(ValueCheck.isNotEmpty(rspInfo.result)){
            		try  {
                		JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                        int code = jsonObj.getInt("code");
                        if(code == 0){
                        	parseUserAddrInfo(rspInfo.result);
                        	uiHandle.sendEmptyMessage(CMD_HTTP_ADDR_LIST_FIN);
                        }
                        else{
                        	if(code==1){
                        		int error = jsonObj.getInt("error");
                        		LogPrinter.print("authFollowReq_http return error data.error="+error);
                        		if(error == 1){
                        			// Unlike the contact query there is no return after the
                        			// logout, so the error log line below still runs.
                        			loginOut(UserSettingActivity.this);
                        		}
                        	}
                        	LogPrinter.print("UserAddress_http return error data.");
                        }
                    } catch (Exception e) {
                        LogPrinter.print("UserAddress_http send onSuccess, return json is error.", e);
                    }
            	}
            	else{
                	LogPrinter.print("UserAddress_http send onSuccess, but response data is empty.");
            	}
            }
        });
	}
	
	/**
	 * Sends the mobile with MD5 hashes of the old and new passwords. On code 0 the new password
	 * text is also written to the uuid preferences under psw, and closing the success dialog
	 * returns to the account page. The submit button is re-enabled on every path.
	 */
	private void changePassword_http(final ViewHolder_psw holder_psw){
		String mobile = LocalShareInfo.getMobile(this);
		String sessionId = LocalShareInfo.getSessionId(this);
		final RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("mobile", mobile));
		// Both passwords are hashed the same way before sending; checkPswInput has already
		// confirmed the new one matches its confirmation.
		paris.add(new BasicNameValuePair("oldpsw", MD5.GetMD5(holder_psw.keyE.getText().toString())));
		paris.add(new BasicNameValuePair("psw", MD5.GetMD5(holder_psw.newKeyE.getText().toString())));
		String postStr = SendJsonUtil.getJsonString(paris);
		try {
			params.setContentType("application/json");
			StringEntity entity = new StringEntity(postStr, "utf-8");
			params.setBodyEntity(entity);
        } catch (Exception e) {
        	LogPrinter.print("changePassword_http exception:", e);
		}

        final ViewHolder_psw psw_view = holder_psw;
		HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/Modpsw", params, new RequestCallBack<String>() {
			@Override
            public void onFailure(HttpException error, String msg) {
                showTripDialog("网络连接失败", "密码修改未成功，请稍后再试！");
                LogPrinter.print("changePassword_http send onFailure:"+msg);
                psw_view.btn.setEnabled(true);
            }
            @Override
            public void onSuccess(ResponseInfo<String> rspInfo) {
            	LogPrinter.print("changePassword_http return>>"+rspInfo.result);
            	
            	if(ValueCheck.isNotEmpty(rspInfo.result)){
            		try  {
                		JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                        int code = jsonObj.getInt("code");
                        if(code == 0){
                        	SharedPreferences.Editor editor = getSharedPreferences("uuid", MODE_PRIVATE).edit();
                        	// Written only after the server accepted the change, so the stored
                        	// value and the server agree.
                        	editor.putString("psw", psw_view.newKeyE.getText().toString());
                        	editor.commit();
                        	final DialogTrip pswdialog = new DialogTrip(UserSettingActivity.this, "密码修改成功！");
                        	pswdialog.setCanceledOnTouchOutside(true);
                        	pswdialog.show();
                        	pswdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    							@Override
    							public void onDismiss(DialogInterface arg0) {
    								doChange3Level2();
    	        					System.out.println("密码修改成功！ onDismiss");
    							}
    						});
                        }
                        else{
                        	showTripDialog("密码修改失败", "稍后再试！");
                        }
                    } catch (Exception e) {
                    	showTripDialog("网络返回异常", "稍后再试！");
                        LogPrinter.print("changePassword_http send onSuccess, return json is error.", e);
                    }
            		psw_view.btn.setEnabled(true);
            	}
            	else{
                	showTripDialog("网络返回失败", "密码修改未成功，请稍后再试！");
                	LogPrinter.print("changePassword_http send onSuccess, but response data is empty.");
                	psw_view.btn.setEnabled(true);
            	}
            }
        });
	}
	
	/**
	 * Requests an SMS code for the new number, without a session header. Success starts the
	 * countdown and leaves the button disabled until it ends; any failure re-enables the button at
	 * once.
	 */
	private void getCode_http(){
		String mobile = bindPhoneView.newPhoneE.getText().toString();
		
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("mobile", mobile));
		paris.add(new BasicNameValuePair("req", "mobile"));
		
		String postStr = SendJsonUtil.getJsonString(paris);
		final RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			StringEntity entity = new StringEntity(postStr);
			params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        	LogPrinter.print("register_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/GetValidateCode", params, new RequestCallBack<String>() {
			@Override
            public void onFailure(HttpException error, String msg) {
                showTripDialog("验证码请求发送失败", "请重新点击获取");
                LogPrinter.print("getCode_http send onFailure:"+msg);
                bindPhoneView.btn.setEnabled(true);
            }
            @Override
            public void onSuccess(ResponseInfo<String> rspInfo) {
            	LogPrinter.print("getCode_http return>>"+rspInfo.result);
            	
            	if(ValueCheck.isNotEmpty(rspInfo.result)){
            		try  {
                		JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                        int code = jsonObj.getInt("code");
                        if(code == 0){
                        	final DialogTrip2Text dialog = new DialogTrip2Text(UserSettingActivity.this, "验证码已发送", "请注意查收短信");
                        	dialog.setCanceledOnTouchOutside(true);
                        	dialog.show();
                        	
                        	// The countdown runs from this moment, and its first tick arrives
                        	// after DELAY_TIME ms.
                        	startGetCodeMillses = System.currentTimeMillis();
                        	isShowTime = true;
                        	uiHandle.sendEmptyMessageDelayed(CMD_CODE_GET, DELAY_TIME);
                        }
                        else{
                        	showTripDialog("验证码请求，网络返回为失败", "请重新点击获取");
                        	bindPhoneView.btn.setEnabled(true);
                        	LogPrinter.print("getCode_http send onSuccess, but response error.");
                        }
                    } catch (Exception e) {
                        showTripDialog("验证码请求，网络返回异常", "请重新点击获取");
                        bindPhoneView.btn.setEnabled(true);
                        LogPrinter.print("getCode_http send onSuccess, return json is error.", e);
                    }
            	}
            	else{
                	showTripDialog("验证码请求，网络返回为空", "请重新点击获取");
                	bindPhoneView.btn.setEnabled(true);
                	LogPrinter.print("getCode_http send onSuccess, but response data is empty.");
            	}
            }
        });
	}
	
	/**
	 * Submits the new number with its code. On code 0 the model takes the new number and closing
	 * the dialog posts CMD_HTTP_BINDPHONE_FIN to move local data; errors 1001 and 1002 get their
	 * own messages and error 1 logs out.
	 */
	private void bindPhone_http(final String phone, String code){
		String sessionId = LocalShareInfo.getSessionId(this);
		
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("mobile", phone));
		paris.add(new BasicNameValuePair("authcode", code));
		
		String postStr = SendJsonUtil.getJsonString(paris);
		final RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			StringEntity entity = new StringEntity(postStr);
			params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        	LogPrinter.print("bindPhone_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/Modmobile", params, new RequestCallBack<String>() {
			@Override
            public void onFailure(HttpException error, String msg) {
                showTripDialog("修改绑定手机号命令发送失败", "请重新点击获取");
                LogPrinter.print("bindPhone_http send onFailure:"+msg);
                ll_usertitle_rightimg.setEnabled(true);
            }
            @Override
            public void onSuccess(ResponseInfo<String> rspInfo) {
            	LogPrinter.print("bindPhone_http return>>"+rspInfo.result);
            	
            	if(ValueCheck.isNotEmpty(rspInfo.result)){
            		try  {
                		JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                        int code = jsonObj.getInt("code");
                        if(code == 0){
                        	// Set before the dialog so mod_BindPhone_Finish reads the new number
                        	// when the finish message arrives.
                        	userSetModel.setMobile(phone);
                        	final DialogTrip dialog = new DialogTrip(UserSettingActivity.this, "修改绑定手机号成功！");
                        	dialog.setCanceledOnTouchOutside(true);
    						dialog.show();

    						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    							@Override
    							public void onDismiss(DialogInterface arg0) {
    								System.out.println("修改绑定手机号成功！ onDismiss");
    								uiHandle.sendEmptyMessage(CMD_HTTP_BINDPHONE_FIN);
    							}
    						});
    						LogPrinter.print("bindPhone_http send onSuccess response success.");
                        }
                        else{
                        	// Any nonzero code reads error; a reply without that field throws and
                        	// lands in the catch.
                        	int error = jsonObj.getInt("error");
                        	if(error == 1001){
                        		showTripDialog("验证码输入错误", "请重新获取验证码");
                        	}else if(error == 1002){
                        		showTripDialog("手机号码已经存在", "请绑定新的手机号");
                        	}else if(error == 1){
                        		loginOut(UserSettingActivity.this);
                        	}else{
                        		showTripDialog("未知错误", "请重新提交");
                        	}
                        	
                        	LogPrinter.print("bindPhone_http send onSuccess, but response error.");
                        }
                    } catch (Exception e) {
                    	showTripDialog("修改绑定手机号命令，网络返回异常", "请重新点击获取");
                        LogPrinter.print("bindPhone_http send onSuccess, return json is error.", e);
                    }
            		ll_usertitle_rightimg.setEnabled(true);
            	}
            	else{
            		showTripDialog("修改绑定手机号命令，网络返回为空", "请重新点击获取");
                	LogPrinter.print("bindPhone_http send onSuccess, but response data is empty.");
                	ll_usertitle_rightimg.setEnabled(true);
            	}
            }
        });
	}
	
	/**
	 * Tells the server about the logout with an empty body; both callbacks only log.
	 */
	private void userLogout_http(){
		String sessionId = LocalShareInfo.getSessionId(UserSettingActivity.this);
		final RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			StringEntity entity = new StringEntity("{}");
			params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        	LogPrinter.print("userLogout_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/Logout", params, new RequestCallBack<String>() {
			@Override
            public void onFailure(HttpException error, String msg) {
                LogPrinter.print("userLogout_http send onFailure:"+msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> rspInfo) {
            	LogPrinter.print("userLogout_http return>>"+rspInfo.result);
            }
        });
	}
	
	/*
	 * Parse Data
	 */
	private void parseUrgentUserInfo(String jsonStr){
		// Merges the contact into the settings model and saves the whole row.
		if(jsonStr != null){
			UserSetModel model = UserSetModel.parseJson_UrgentUser(jsonStr);
			if(model != null){
				
				// With no stored row a default model is made: current mobile, light off and font
				// size -1.
				if(userSetModel == null){
					userSetModel = new UserSetModel();
					String mobile = LocalShareInfo.getMobile(this);
					userSetModel.setMobile(mobile);
					userSetModel.setLightSwitch(0);
					userSetModel.setFontSize(-1);
				}
				userSetModel.setUrgentUser(model.getUrgentUser());
				userSetModel.setUrgentPhone(model.getUrgentPhone());
				
				if(dbSet == null) dbSet = new DBUserSet(this);
				dbSet.saveData(userSetModel.getMaps());
			}
		}
	}
	
	/**
	 * Merges server addresses into userAddrs by sn: matches take name, phone, detail and default
	 * flag, new ones get the current mobile and are appended, and local entries missing from the
	 * reply stay. Example: local sns 1 and 2 with reply 2 and 3 keep 1, update 2 and append 3. The
	 * merged list is then saved.
	 */
	private void parseUserAddrInfo(String jsonStr){
		if(jsonStr != null){
			List<UserAddressModel> addrs = UserAddressModel.parseJson(jsonStr);
			if(addrs != null){
				int i;
				if(userAddrs == null){
					// With no local list the reply list is taken as it is.
					userAddrs = addrs;
				}else{
					for(i=0; i<addrs.size(); i++){
						boolean isFind = false;
						for(int j=0; j<userAddrs.size(); j++){
							if(addrs.get(i).getSn() == userAddrs.get(j).getSn()){
								isFind = true;
								UserAddressModel src = userAddrs.get(j);
								UserAddressModel dst = addrs.get(i);
								src.setName(dst.getName());
								src.setPhone(dst.getPhone());
								src.setAddr(dst.getAddr());
		    					src.setDefaultAddr(dst.getDefaultAddr());
		    					break;
							}
						}
						if(!isFind){
							UserAddressModel info = addrs.get(i);
			    			String mobile = LocalShareInfo.getMobile(this);
			    			info.setMobile(mobile);
							userAddrs.add(info);
						}
					}
				}
				
				if(dbAddress == null) dbAddress = new DBUserAddress(this);
				List<ContentValues> list = new ArrayList<ContentValues>();
				for(i=0; i<userAddrs.size(); i++){
					list.add(userAddrs.get(i).getMaps());
				}
				dbAddress.saveData(list);
			}
		}
	}
	
	/*
	 * After HTTP
	 */
	private void get_UrgentUser_Finish(){
		// Rebuilds the contact page from the updated model; if the user is on that page, it is
		// re-bound at once so the fields show the server values.
		items.get(LEVEL1_FOR_URGENT).setSubs(initEngeryUser());
		if(listLevel == 2 && itemPos_l1 == LEVEL1_FOR_URGENT){//UI刷新
			List<UserListViewItem> subs = getSubList(1, itemPos_l1);
			adapter = new UserSettingListAdapter(UserSettingActivity.this);
			adapter.setItems(subs);
			lv_userset_list.setAdapter(adapter);
			lv_userset_list.setOnItemClickListener(new UserSettingListViewOnclickListener());
		}
	}
	
	private void get_UserAddress_Finish(){
	}
	
	/**
	 * Moves local state to the rebound number: saves the settings row, rewrites the user row and
	 * the first address row keyed by the old number, then updates localMobile and the stored
	 * phone. The account menu is then rebuilt with the new number and shown at level 2.
	 */
	private void mod_BindPhone_Finish(){
		if(dbSet == null) dbSet = new DBUserSet(this);
		dbSet.saveData(userSetModel.getMaps());
		
		// Each rewrite has its own try, so a missing user or address row does not block the rest.
		try{
			DBUser dbUser = new DBUser(this);
			UserModel userModel = dbUser.find(localMobile);
			userModel.setMobile(userSetModel.getMobile());
			dbUser.updateDB(localMobile, userModel.getMaps());
		}catch(Exception ee){ee.printStackTrace();}
		
		try{
			if(dbAddress == null) dbAddress = new DBUserAddress(this);
			List<UserAddressModel> addrModel = dbAddress.find(localMobile);
			addrModel.get(0).setMobile(userSetModel.getMobile());
			dbAddress.update(localMobile, addrModel.get(0).getMaps());
		}catch(Exception ee){ee.printStackTrace();}
		// Updated only after both rewrites, because they look rows up by the old number.
		localMobile = userSetModel.getMobile();
		
		saveMobileShare();
		
		int tmpLeveL = 1;
		String title = getSubTitleBarTitle(tmpLeveL, itemPos_l1);
		tv_usertitle_title.setText(title);
		
		String btnText = getSubTitleBarBtnText(tmpLeveL, itemPos_l1);
		if(btnText!=null && !btnText.equals("none")){
			tv_usertitle_btn.setVisibility(View.VISIBLE);
			tv_usertitle_btn.setText(btnText);
		}
		else{
			tv_usertitle_btn.setVisibility(View.GONE);
		}
		
		items.get(LEVEL1_FOR_ACCOUT).setSubs(initAccount());
		List<UserListViewItem> subs = getSubList(tmpLeveL, itemPos_l1);
		adapter = new UserSettingListAdapter(UserSettingActivity.this);
		adapter.setItems(subs);
		listLevel=2;
		itemPos_l2 = -1;
		itemPos_l3 = -1;
		lv_userset_list.setAdapter(adapter);
		lv_userset_list.setOnItemClickListener(new UserSettingListViewOnclickListener());
	}
	
	/**
	 * Disables the right area so a second tap cannot send twice; each early return re-enables it,
	 * and the HTTP callbacks do so on every other path.
	 */
	private void saveToSeverUrgentUser(){
		ll_usertitle_rightimg.setEnabled(false);
		if(urgentView == null){
			ll_usertitle_rightimg.setEnabled(true);	return;
		}
		if(!checkUrgentInput()){
			ll_usertitle_rightimg.setEnabled(true);	return;
		}
		if(userSetModel == null){
			userSetModel = new UserSetModel();
			String mobile = LocalShareInfo.getMobile(this);
			userSetModel.setMobile(mobile);
			userSetModel.setLightSwitch(0);
			userSetModel.setFontSize(-1);
		}
		userSetModel.setUrgentUser(urgentView.userE.getText().toString());
		userSetModel.setUrgentPhone(urgentView.phoneE.getText().toString());
		Save_UrgentUser_http();
	}
	
	/**
	 * Runs after the success dialog closes: stores the contact in the settings row, then returns
	 * to a rebuilt top list.
	 */
	private void saveLocalUrgentUser(){
		if(dbSet == null) dbSet = new DBUserSet(this);
		dbSet.saveData(userSetModel.getMaps());
		doChange2Level1();
	}
	
	/**
	 * Stores and sends the state only once the detail row has been inflated, and leaves the list
	 * on screen as it is.
	 */
	private void saveLightMode(boolean status){
		if(lightModeView != null){
			if(userSetModel == null){
				userSetModel = new UserSetModel();
				String mobile = LocalShareInfo.getMobile(this);
				userSetModel.setMobile(mobile);
				userSetModel.setFontSize(-1);
			}
			if(status){
				userSetModel.setLightSwitch(1);
			}
			else{
				userSetModel.setLightSwitch(0);
			}
			
			if(dbSet == null) dbSet = new DBUserSet(this);
			dbSet.saveData(userSetModel.getMaps());
			
			if(status){
				sendSetLightToBox(1);
			}
			else{
				sendSetLightToBox(0);
			}
		}
	}
	
	/**
	 * Stores the state as 1 or 0, sends it to the device when connected and then shows a rebuilt
	 * top list; both the top-level switch and the detail-page save end on that list.
	 */
	private void saveLightMode(boolean status, boolean isLevel){
		if(userSetModel == null){
			userSetModel = new UserSetModel();
			String mobile = LocalShareInfo.getMobile(this);
			userSetModel.setMobile(mobile);
			userSetModel.setFontSize(-1);
		}
		if(status){
			userSetModel.setLightSwitch(1);
		}
		else{
			userSetModel.setLightSwitch(0);
		}
		
		if(dbSet == null) dbSet = new DBUserSet(this);
		dbSet.saveData(userSetModel.getMaps());
		
		if(status){
			sendSetLightToBox(1);
		}
		else{
			sendSetLightToBox(0);
		}
		
		doChange2Level1();
	}
	
	/**
	 * Validates the new number and code, making a default model if none exists, before submitting;
	 * the right area stays disabled until the request answers.
	 */
	private void saveBindUser(){
		ll_usertitle_rightimg.setEnabled(false);
		if(bindPhoneView == null){
			ll_usertitle_rightimg.setEnabled(true);	return;
		}
		if(!checkBindMobileInput()){
			ll_usertitle_rightimg.setEnabled(true);	return;
		}
		if(userSetModel == null){
			userSetModel = new UserSetModel();
			String mobile = LocalShareInfo.getMobile(this);
			userSetModel.setMobile(mobile);
			userSetModel.setLightSwitch(0);
			userSetModel.setFontSize(-1);
		}
		String phone = bindPhoneView.newPhoneE.getText().toString();
		String code = bindPhoneView.codeE.getText().toString();
		bindPhone_http(phone, code);
	}
	
	/*
	 * Support
	 */
	private void doChange2Level1(){
		// Rebuilding items first lets the top-level switch show a new light setting; the path
		// fields then reset to the top level.
		initListView();
		tv_usertitle_title.setText("设置");
		tv_usertitle_btn.setVisibility(View.GONE);
		
		adapter = new UserSettingListAdapter(UserSettingActivity.this);
		adapter.setItems(items);
		listLevel=1;
		itemPos_l1 = -1;
		itemPos_l2 = -1;
		itemPos_l3 = -1;
		lv_userset_list.setAdapter(adapter);
		lv_userset_list.setOnItemClickListener(new UserSettingListViewOnclickListener());
	}
	
	/**
	 * Returns from a level-3 page to the level-2 list of itemPos_l1, for example to the account
	 * page after a password change.
	 */
	private void doChange3Level2(){
		int tmpLeveL = 1;
		String title = getSubTitleBarTitle(tmpLeveL, itemPos_l1);
		tv_usertitle_title.setText(title);
		
		String btnText = getSubTitleBarBtnText(tmpLeveL, itemPos_l1);
		if(btnText!=null && !btnText.equals("none")){
			tv_usertitle_btn.setVisibility(View.VISIBLE);
			tv_usertitle_btn.setText(btnText);
		}
		else{
			tv_usertitle_btn.setVisibility(View.GONE);
		}
		
		List<UserListViewItem> subs = getSubList(tmpLeveL, itemPos_l1);
		adapter = new UserSettingListAdapter(UserSettingActivity.this);
		adapter.setItems(subs);
		listLevel=2;
		itemPos_l2 = -1;
		itemPos_l3 = -1;
		lv_userset_list.setAdapter(adapter);
		lv_userset_list.setOnItemClickListener(new UserSettingListViewOnclickListener());
	}
	
	/**
	 * Checks the name, then the phone's presence and format, stopping at the first failure and
	 * marking only that field with the alert icon.
	 */
	private boolean checkUrgentInput(){
		boolean isOK = false;
		
		Drawable drawable = getResources().getDrawable(R.drawable.ico_register_alert);
		drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
		
		String user = urgentView.userE.getText().toString();
		if(!ValueCheck.isNotEmpty(user)){
			urgentView.userE.setError(getString(R.string.error_empty_urgent), drawable);
		}else{
			String phone = urgentView.phoneE.getText().toString();
			if(!ValueCheck.isNotEmpty(phone)){
				urgentView.phoneE.setError(getString(R.string.error_empty_phone), drawable);
			}else if(!ValueCheck.isMobileNO(phone)){
				urgentView.phoneE.setError(getString(R.string.error_illegal_phone), drawable);
			}else{
				isOK = true;
			}
		}
		return isOK;
	}
	
	/**
	 * Checks the current, new and confirmation passwords in turn, for presence and then format,
	 * and finally that the confirmation equals the new password; only the first failing field is
	 * marked.
	 */
	private boolean checkPswInput(ViewHolder_psw holder_psw){
		boolean isOK = false;
		Drawable drawable = this.getResources().getDrawable(R.drawable.ico_register_alert);
		drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
		String psw = holder_psw.keyE.getText().toString();
		if(!ValueCheck.isNotEmpty(psw)){
			holder_psw.keyE.setError(getString(R.string.error_empty_password), drawable);
		}else if(!ValueCheck.isPassword(psw)){
			holder_psw.keyE.setError(getString(R.string.error_illegal_password), drawable);
		}else{
			String newPsw = holder_psw.newKeyE.getText().toString();
			if(!ValueCheck.isNotEmpty(newPsw)){
				holder_psw.newKeyE.setError(getString(R.string.error_empty_password), drawable);
			}else if(!ValueCheck.isPassword(newPsw)){
				holder_psw.newKeyE.setError(getString(R.string.error_illegal_password), drawable);
			}else{
				String cfmPsw = holder_psw.cfmKeyE.getText().toString();
				if(!ValueCheck.isNotEmpty(cfmPsw)){
					holder_psw.cfmKeyE.setError(getString(R.string.error_empty_password), drawable);
				}else if(!ValueCheck.isPassword(cfmPsw)){
					holder_psw.cfmKeyE.setError(getString(R.string.error_illegal_password), drawable);
				}else if(!cfmPsw.equals(newPsw)){
					holder_psw.cfmKeyE.setError(getString(R.string.error_unsame_password), drawable);
				}else{
					isOK = true;
				}
			}
		}
		return isOK;
	}
	
	/**
	 * Checks the new number's presence and format, then the code's; only the first failing field
	 * gets the alert.
	 */
	private boolean checkBindMobileInput(){
		boolean isOK = false;
		
		Drawable drawable = getResources().getDrawable(R.drawable.ico_register_alert);
		drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
		
		String phone = bindPhoneView.newPhoneE.getText().toString();
		if(!ValueCheck.isNotEmpty(phone)){
			bindPhoneView.newPhoneE.setError(getString(R.string.error_empty_phone), drawable);
		}else if(!ValueCheck.isMobileNO(phone)){
			bindPhoneView.newPhoneE.setError(getString(R.string.error_illegal_phone), drawable);
		}else{
			String code = bindPhoneView.codeE.getText().toString();
			if(!ValueCheck.isNotEmpty(code)){
				bindPhoneView.codeE.setError(getString(R.string.error_empty_code), drawable);
			}else if(!ValueCheck.isCode(code)){
				bindPhoneView.codeE.setError(getString(R.string.error_illegal_code), drawable);
			}else{
				isOK = true;
			}
		}
		return isOK;
	}
	
	/**
	 * Shows a two-line notice with the alert icon; touching outside closes it.
	 */
	private void showTripDialog(String title1, String title2){
		DialogNotify dialog = new DialogNotify(this, title1, title2, R.drawable.ico_register_alert);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Static so other screens can force a logout with their own activity: turns off auto-login,
	 * clears the cached tables, opens the login screen with fromOtherLogined set, broadcasts the
	 * LOGOUT action and finishes the given activity.
	 */
	public static void loginOut(Activity activity) {
		LogPrinter.print("UserSettingActivity:loginOut");
		// With the flag set the whole logout is skipped, including the data cleanup.
		if(isShowLoginActivity) return;
		try{
			SharedPreferences UUIDsharedPreferences = activity.getSharedPreferences("uuid", MODE_PRIVATE);
			SharedPreferences.Editor editor = UUIDsharedPreferences.edit();
			editor.putBoolean("autologin", false);
			editor.commit();
			clearAllLocalDB(activity);
		}catch(Exception ee){
			ee.printStackTrace();
		}
		// The second stage has its own try, so a failed cleanup still leads to the login screen.
		try{
			Intent intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			intent.putExtra("fromOtherLogined", true);
			activity.startActivity(intent);
			activity.sendBroadcast(new Intent("com.ralvaria.xinxiao.action.LOGOUT"));
			activity.finish();
		}catch(Exception ee){
			ee.printStackTrace();
		}
    }
}
