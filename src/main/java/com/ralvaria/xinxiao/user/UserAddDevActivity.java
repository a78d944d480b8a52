/*
 * Shows the signed-in user's bound device as a one-row list and lets them add a device, rename it,
 * or open its details. Screen work is driven by a Handler with numbered commands: resuming posts a
 * device query, the device reply posts a status query, and that reply posts a list rebuild.
 * Tapping a row confirms, records the MAC and posts an info check whose outcome either opens the
 * device info screen or prompts for Bluetooth setup. The network replies share deviceList, mySn
 * and myMac with the later steps, so each command relies on the earlier ones having filled them.
 */
package com.ralvaria.xinxiao.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.device.DeviceBluetoothActivity;
import com.ralvaria.xinxiao.device.DeviceCodeScanActivity;
import com.ralvaria.xinxiao.device.DeviceInfoActivity;
import com.ralvaria.xinxiao.device.DeviceUserSearchBluetooth;
import com.ralvaria.xinxiao.dialog.Dialog2Button;
import com.ralvaria.xinxiao.dialog.DialogUserBasic;
import com.ralvaria.xinxiao.model.user.UserDeviceModel;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The add buttons are only usable while no device is bound; once a device appears they are greyed
 * out and made unclickable by initListView.
 */
public class UserAddDevActivity extends BaseFragmentActivity {

	/**
	 * Filled in onCreate and read once by setFactHeight; later changes to the display are not
	 * picked up.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Usable screen height in pixels; list rows scale their top block from it, so setFactHeight
	 * must run before any row view is built.
	 */
	private int factHeight = 0;
	
	private LinearLayout userdev_title_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;

	private ListView lv_user_adddev_list = null;
	private MyViewAdapter adapter = null;
	
	private Button bt_user_adddev_scancode = null;
	private Button bt_user_adddev_add = null;
	private Button bt_user_adddev_buy = null;
	private View v_user_adddev_left_line = null;
	private View v_user_adddev_right_line = null;
	private TextView tv_user_adddev_buy = null;
	
	/**
	 * Null until the first device reply; parseQueryBindDevice adds at most one model per reply, so
	 * the list holds zero or one entry.
	 */
	private List<UserDeviceModel> deviceList = null;
	/**
	 * The same list object is handed to the adapter in onCreate, so rows added through
	 * adapter.items also show up here.
	 */
	private List<UserListViewItem> items = null;
	
	/**
	 * Read from the "jumpind" extra; zero means back just closes this screen, any other value
	 * means back opens MainActivity first.
	 */
	private int jumpInd = 0;
	/**
	 * Kept as a field so onResume and doBlueConnFailProc can cancel a prompt still showing before
	 * a new one replaces it.
	 */
	private Dialog2Button dialog = null;
	/**
	 * Serial from the status reply, passed to the info and Bluetooth screens; it stays "" when the
	 * reply holds no "sn" field.
	 */
	private String mySn = "";
	/**
	 * MAC of the row the user confirmed; set just before the info check is posted.
	 */
	private String myMac = "";
		/**
		 * Command codes for uiHandle; each network callback posts one of these instead of touching
		 * views itself.
		 */
		private final int CMD_GET_DEVICE = 1;
		private final int CMD_GET_SN = 2;
		private final int CMD_GET_FINISH = 3;
		private final int CMD_GET_INFOTXT = 4;
		private final int CMD_INFOTXT_F = 5; 
		private final int CMD_LOCAL_INFOTXT = 6;
		private final int CMD_CHG_DEVINFO = 7;
		
		/**
		 * Every step is posted with a 10 ms delay, so the network callbacks and dialog listeners
		 * hand their next step to this Handler's queue instead of running it inside the callback.
		 */
		private Handler uiHandle = new Handler() { 
		@Override
		public void handleMessage(Message msg) {  
			switch(msg.what) {		
			case CMD_GET_DEVICE:
				getDevice_http();
				break;
			case CMD_GET_SN:
				// An empty or missing device list skips the status query and rebuilds the list
				// straight away, which enables the add buttons.
				if (deviceList!=null&&deviceList.size()>0) {
					getDeviceStatus_http();
				} else {
					uiHandle.sendEmptyMessageDelayed(CMD_GET_FINISH, 10L);
				}
				break;
			case CMD_GET_FINISH:
				initListView();
				break;
			case CMD_GET_INFOTXT:
				getInfoTxt_http();
				break;
			case CMD_INFOTXT_F:
				doBlueConnFailProc();
				break;
			case CMD_LOCAL_INFOTXT:
				doLocalInfoTxt_check();
				break;
			case CMD_CHG_DEVINFO:
				doChange2DeviceInfo();
				break;
			default:
				break;
			}
		} 
	}; 
	
	/** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be turned off before setContentView, or the window raises an
        // exception.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_add_device);
        
        dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Needs dm filled on the line before; the result is used later when rows are inflated.
        setFactHeight();
        
 		// translucent status and navigation bars on Android 4.4 and later
  		if (Build.VERSION.SDK_INT >= 19) {
  			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
  			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
  		}
        
        userdev_title_bar = (LinearLayout) findViewById(R.id.userdev_title_bar);
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
        ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
        ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
        iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
        tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
        tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
        
        tv_user_adddev_buy = (TextView) findViewById(R.id.tv_user_adddev_buy);
        bt_user_adddev_scancode = (Button) findViewById(R.id.bt_user_adddev_scancode);
        bt_user_adddev_add = (Button) findViewById(R.id.bt_user_adddev_add);
        bt_user_adddev_buy = (Button) findViewById(R.id.bt_user_adddev_buy);
        v_user_adddev_left_line = (View) findViewById(R.id.v_user_adddev_left_line);
        v_user_adddev_right_line = (View) findViewById(R.id.v_user_adddev_right_line);
        lv_user_adddev_list = (ListView) findViewById(R.id.lv_user_adddev_list);
        
        tv_usertitle_title.setText("我的设备");
		tv_usertitle_btn.setVisibility(View.GONE);
		// Both add buttons stay inert until initListView knows whether a device is bound.
		bt_user_adddev_scancode.setClickable(false);
		bt_user_adddev_add.setClickable(false);
		
        // Rows are only filled after the device query returns; until then the list is empty.
        adapter = new MyViewAdapter(this);
		items = new ArrayList<UserListViewItem>();
        
		adapter.setItems(items);
        lv_user_adddev_list.setAdapter(adapter);
        setViewClick();
        
        // Defaults to 0 when the extra is absent, so a plain launch behaves like a normal
        // back-stack screen.
        try {
    		Intent intent = this.getIntent();
    		jumpInd = intent.getIntExtra("jumpind", 0);
    	} catch (Exception e) {
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
		try {
			// Returning from any child screen blocks the add buttons again until the fresh device
			// query settles.
			bt_user_adddev_scancode.setClickable(false);
			bt_user_adddev_add.setClickable(false);
		} catch (Exception e) {
		}
		
		// close any dialog left open
		try {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
		} catch (Exception e) {
		}
		
		// The device list is queried again on every resume, which is how renames and new bindings
		// made on other screens reach this list.
		uiHandle.sendEmptyMessageDelayed(CMD_GET_DEVICE, 10L);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @SuppressWarnings("deprecation")
	private void setFactHeight() { 
    	DisplayMetricsUtil dmu = new DisplayMetricsUtil();
		factHeight = dm.heightPixels-dmu.getUsedHeight(this);
	}

	/**
	 * Rebuilds the rows from deviceList and sets the add buttons from the result; it runs only
	 * through CMD_GET_FINISH.
	 */
	private void initListView() {
		
		if (items==null) {
			items = new	ArrayList<UserListViewItem>();
		} else {
			// Because onCreate passed this list to the adapter, clearing it also empties the
			// adapter's rows before adapter.clearItems runs.
			items.clear();
		}
		if (adapter != null) {
			adapter.clearItems();
		} else {
			adapter = new MyViewAdapter(this);
		}
		
		// The loop-local list shadows the field, so the size check below still reads the field,
		// which grew as rows were added through adapter.items.
		for (int i=0; deviceList!=null && i < deviceList.size(); i++) {
			List<UserListViewItem> items = new ArrayList<UserListViewItem>();
			
			UserListViewItem sub = new UserListViewItem();
			sub.setTitle(deviceList.get(i).getDevice());
			// Style 0 is the only style getView fills in and the only value allowed by a view type
			// count of one.
			sub.setStyle(0);
			sub.setImageId(R.drawable.img_bomb_device);
			sub.setButtonid(R.drawable.btn_device);
			sub.setButtonText("修改备注名");
			items.add(sub);
			
			adapter.items.add(sub);
		}
		lv_user_adddev_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		lv_user_adddev_list.setOnItemClickListener(new DeviceListViewOnclickListener());
		
		// No rows means no bound device: the buttons get the white background and become
		// clickable; with a device they turn grey and unclickable.
		if (items.size()<=0) {
			bt_user_adddev_scancode.setBackground(getResources().getDrawable(R.drawable.btn_register_white));
			bt_user_adddev_add.setBackground(getResources().getDrawable(R.drawable.btn_register_white));
			
			bt_user_adddev_scancode.setClickable(true);
			bt_user_adddev_add.setClickable(true);
		}else {
			bt_user_adddev_scancode.setBackground(getResources().getDrawable(R.drawable.btn_register_grey));
			bt_user_adddev_add.setBackground(getResources().getDrawable(R.drawable.btn_register_grey));
			
			bt_user_adddev_scancode.setClickable(false);
			bt_user_adddev_add.setClickable(false);
		}
	} 

    /**
     * Runs for CMD_CHG_DEVINFO and needs myMac and mySn already set by the row tap and the status
     * reply.
     */
    private void doChange2DeviceInfo() {
    	Intent intent = new Intent();
		intent.setClass(UserAddDevActivity.this, DeviceInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //注意本行的FLAG设置
		intent.putExtra("mac", myMac);
		intent.putExtra("sncode", mySn);
		startActivityForResult(intent, 1);
    }
    
    private void setViewClick(){
    	
    	ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule as the back key: a non-zero jumpInd sends the user to MainActivity
				// before closing.
				if (jumpInd == 0) {
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(UserAddDevActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
    	
    	bt_user_adddev_scancode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserAddDevActivity.this, DeviceCodeScanActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //注意本行的FLAG设置
				// The "devoper" extra of 1 is what the returned result checks at code 111 before
				// the list is reloaded.
				intent.putExtra("devoper", 1);
				startActivityForResult(intent, 2);
			}
		});
    	
    	bt_user_adddev_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Same contract as the scan button, but the device is found over Bluetooth instead
				// of by a code.
				intent.setClass(UserAddDevActivity.this, DeviceUserSearchBluetooth.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //注意本行的FLAG设置
				intent.putExtra("devoper", 1);
				startActivityForResult(intent, 2);
			}
		});
    	
    	bt_user_adddev_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offers two store links and a cancel choice; each choice closes the dialog first.
				final DialogUserBasic sexdialog = new DialogUserBasic(UserAddDevActivity.this, "京东", "苏宁", "取消", true);
				sexdialog.setCanceledOnTouchOutside(true);
				sexdialog.show();
				sexdialog.addUserBaiscClickListener(new DialogUserBasic.UserBaiscClickListener() {
					
					@Override
					public void doTop2() { // 苏宁
						sexdialog.cancel();
						
						// Opening a web page may find no handling app; the exception is swallowed
						// so the screen stays open.
						try {
							Uri uri = Uri.parse("http://m.suning.com/product/0070128689/141411877.html");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							UserAddDevActivity.this.startActivity(intent);
						} catch (Exception e) {
						}
					}
					
					@Override
					public void doTop1() { //京东 
						sexdialog.cancel();
						
						try {
							Uri uri = Uri.parse("http://wq.jd.com/item/view?sku=10104143966&ptag=#main");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							UserAddDevActivity.this.startActivity(intent);
						} catch (Exception e) {
						}
					}
					
					@Override
					public void doBottom() {
						//选择取消，不做任何处理
						sexdialog.cancel();
					}
				});
			}
		});
    }

/**
 * Inner class so the row button can call the activity's startActivityForResult and so the holder
 * can read factHeight.
 */
public class MyViewAdapter extends BaseAdapter {

		static final int LIST_ITEM_STYLE_I_T_B = 0; //图文字显示，按键在中间
		static final int VIEW_TYPE_COUNT = 1; //总共有几个样式
		
		private LayoutInflater mInflater;
		private List<UserListViewItem> items;
		/**
		 * The font sizes can be set but getView never reads them.
		 */
		private int fontsize = 46;
		private int titlefontsize = 54;
		private Context context = null;
		
		public MyViewAdapter(Context context){
			this.context = context; 
			items = new ArrayList<UserListViewItem>();
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void addItem(final UserListViewItem item) {
			items.add(item);
			notifyDataSetChanged();
		}
		
		public void deleteItem(int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}
		
		public void clearItems() {
			items.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * Keeps the caller's list rather than copying it, so the caller and adapter share later
		 * changes.
		 */
		public void setItems(List<UserListViewItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}
		
		public void setFontSize(int size) {
			this.fontsize = size;
		}
		
		public void setTitlefontsize(int titlefontsize) {
			this.titlefontsize = titlefontsize;
		}

		@Override
		public int getCount() {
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
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}
		
		/**
		 * Returns the row's stored style; Android requires it to be below getViewTypeCount, so any
		 * style other than 0 is outside that range.
		 */
		@Override
		public int getItemViewType(int position) {
			return items.get(position).getStyle();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored as the view tag when a recycled view is passed in, so
			// findViewById and the height setup run once per view.
			int type = getItemViewType(position);
			View v = convertView;
			final int pos = position;
			ViewHolder_itb holder_itb = null;
			switch (type) {
			case LIST_ITEM_STYLE_I_T_B: 
				if (convertView == null) {
					v = mInflater.inflate(R.layout.listitem_user_i_t_b, null);
					holder_itb = new ViewHolder_itb(v);
					v.setTag(holder_itb);
				} else {
					holder_itb = (ViewHolder_itb) v.getTag();
				}
				
				holder_itb.image.setImageResource(items.get(position).getImageId());
				holder_itb.btn.setText(items.get(position).getButtonText());
				holder_itb.text.setText(items.get(position).getTitle());
				
				// A new listener is attached on each bind so pos matches the row now shown, not
				// the one the recycled view held before.
				holder_itb.btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyViewAdapter.this.context, UserDeviceCommentActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //注意本行的FLAG设置
						// The rename screen gets the current name; its reply arrives as result
						// code 112 in onActivityResult.
						intent.putExtra("devname", items.get(pos).getTitle());
						startActivityForResult(intent, 1);
					}
				});
				break;
			default:
				break;
			}
			
			return v;
		}
		
		private class ViewHolder_itb {
			LinearLayout ll_top;
			ImageView image;
			Button btn;
			TextView text;
			
			public ViewHolder_itb(View view) {
				ll_top = (LinearLayout) view.findViewById(R.id.ll_user_top_itb);
				image = (ImageView)view.findViewById(R.id.iv_imgshow_itb);  
				btn = (Button)view.findViewById(R.id.iv_btn_itb);
				text = (TextView)view.findViewById(R.id.tv_title_itb); 
				
				// Multiply before divide so the integer result keeps its value: with factHeight
				// 1800 it is 540000 / 1920 = 281 pixels, whereas 1800 / 1920 alone would be 0.
				int height_top = 300 * factHeight / 1920;
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
	}
    
    @SuppressWarnings("deprecation")
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Dispatches on the result code the child screen set, not on the request code, so the same
		// handling applies whichever launch started it.
		switch (resultCode) {
		case 111:
			Bundle extras = data.getExtras();
			try {
				int oper = extras.getInt("devoper", 0);
				// Only a result carrying a positive devoper reloads the device list; other code
				// 111 results change nothing.
				if (oper > 0) {
					uiHandle.sendEmptyMessageDelayed(CMD_GET_DEVICE, 10L);
				}
			} catch (Exception e1) {
			}
			
			break;
		case 112:
			Bundle ext = data.getExtras();
			try {
				String devName = ext.getString("devname");
				if (adapter != null) {
					System.out.println("UserAddDevActivity setname return "+devName);
					// Renames the first row only, which matches a list that holds at most one
					// device.
					adapter.items.get(0).setTitle(devName);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e1) {
			}
			break;
		case 114: //关于返回，跳转
			try {
				Intent intent = new Intent(UserAddDevActivity.this, UserAboutActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //注意本行的FLAG设置
				startActivityForResult(intent, 1);
			} catch (Exception e) {
			}
			break;
		case 115: //添加设置按钮二次扫描，跳转
			try {
				Intent intent = new Intent();
				intent.setClass(UserAddDevActivity.this, DeviceCodeScanActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //注意本行的FLAG设置
				intent.putExtra("devoper", 1);
				startActivityForResult(intent, 2);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event is handled; every other key, and a held back key, falls to the
		// final return true and is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) // 注意有两个事件
		{
			System.out.println("按下了back键   onKeyDown()");

			if (jumpInd == 0) {
				return super.onKeyDown(keyCode, event);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
		
		return true;

	}
    
    /**
     * Posts the first device's uppercased MAC and maps the reply: a result of 1 opens device info,
     * any other result in a code 0 reply goes to the Bluetooth prompt path, and network or parse
     * failures fall back to the stored flag.
     */
    private void getInfoTxt_http() {
    	String sessionId = LocalShareInfo
				.getSessionId(UserAddDevActivity.this);
    	
    	RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		
		try {
			// Uses the first entry of deviceList rather than myMac; with one bound device these
			// are the same MAC.
			String mac = deviceList.get(0).getMac();
			String postStr = "{\"mac\":\""+mac.toUpperCase()+"\"}";
			System.out.println(postStr);
			StringEntity se = new StringEntity(postStr);
			params.setBodyEntity(se);

		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getInfoTxt_http exception:", e);
		}	
    	
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/BoxBindCodeInterfaceServiceV1/QueryBoxInfoValidStatus",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						doLocalInfoTxt_check();
						LogPrinter.print("getInfoTxt_http send onFailure:"
								+ msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getInfoTxt_http return>>"
								+ rspInfo.result);
						try {
							JSONTokener jsonParser = new JSONTokener(
									rspInfo.result);
							JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
							int code = jsonObj.getInt("code"); 
							
							if (code == 0) {
								int bid = jsonObj.getInt("result"); 
								if (bid != 1) {
									uiHandle.sendEmptyMessageDelayed(CMD_INFOTXT_F, 10L);
								} else {
									uiHandle.sendEmptyMessageDelayed(CMD_CHG_DEVINFO, 10L);
								}
								
							} else {
								if (code == 1) {
									int error = jsonObj.getInt("error"); 
									LogPrinter.print("authFollowReq_http return error data.error="
											+ error);
									// error 1 in a code 1 reply logs the user out and posts no
									// follow-up command.
									if (error == 1) {
										UserSettingActivity.loginOut(UserAddDevActivity.this);
									} else {
										doLocalInfoTxt_check();
									}
								} else {
									doLocalInfoTxt_check();
								}
								LogPrinter.print("getInfoTxt_http return error:"+rspInfo.result);
							}
						} catch (Exception e) {
							doLocalInfoTxt_check();
							LogPrinter.print(
									"getInfoTxt_http send onSuccess, return json is error.",
									e);
						}
					}
		});
    }
    
    /**
     * Sends all known MACs joined by commas, e.g. two devices give {"data":"MAC1,MAC2"}, and
     * rebuilds the list on every outcome except a forced logout.
     */
    private void getDeviceStatus_http() {
    	String sessionId = LocalShareInfo
				.getSessionId(UserAddDevActivity.this);
    	
    	RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		
		try {
			String macs = "";
			for (int i=0; deviceList!=null && i<deviceList.size(); i++) {
				if (i>0) {
					macs += ",";
				}
				macs += deviceList.get(i).getMac();
			}
			
			String postStr = "{\"data\":\""+macs+"\"}";
			System.out.println(postStr);
			StringEntity se = new StringEntity(postStr);
			params.setBodyEntity(se);

		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getDeviceStatus_http exception:", e);
		}	
    	
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/BoxBindCodeInterfaceServiceV1/QueryBoxMacStatus", 
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						uiHandle.sendEmptyMessageDelayed(CMD_GET_FINISH, 10L);
						LogPrinter.print("getDeviceStatus_http send onFailure:"
								+ msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getDeviceStatus_http return>>"
								+ rspInfo.result);
						try {
							JSONTokener jsonParser = new JSONTokener(
									rspInfo.result);
							JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
							int code = jsonObj.getInt("code"); 
							
							if (code == 0) {
								JSONArray array = jsonObj.getJSONArray("result");
								
								// Each element overwrites mySn, so after the loop it holds the
								// serial of the last element, or "" if that element has no "sn".
								for (int i=0; i<array.length(); i++) {
									JSONObject itemObj = array.getJSONObject(i);
									String str = itemObj.getString("mac");
									for (int k=0; deviceList!=null&&k<deviceList.size(); k++) {
										if (deviceList.get(k).getMac().equalsIgnoreCase(str)) {
											break;
										}
									}
									try {
										mySn = itemObj.getString("sn");
									} catch (Exception e) {
										mySn = "";
									}
								} 							
								
								uiHandle.sendEmptyMessageDelayed(CMD_GET_FINISH, 10L);
							} else if (code == 1) {
								int error = jsonObj.getInt("error"); 
								LogPrinter.print("authFollowReq_http return error data.error="
										+ error);
								if (error == 1) {
									UserSettingActivity.loginOut(UserAddDevActivity.this);
								} else {
									uiHandle.sendEmptyMessageDelayed(CMD_GET_FINISH, 10L);
								}
							} else {
								uiHandle.sendEmptyMessageDelayed(CMD_GET_FINISH, 10L);
								
							}
						} catch (Exception e) {
							uiHandle.sendEmptyMessageDelayed(CMD_GET_FINISH, 10L);
							LogPrinter.print(
									"getDeviceStatus_http send onSuccess, return json is error.",
									e);
						}
					}
		});
    }
    
    /**
     * First step of the load chain; it sends an empty JSON body with the stored session id and
     * posts CMD_GET_SN on every outcome except a forced logout.
     */
    private void getDevice_http() {
		String sessionId = LocalShareInfo
				.getSessionId(UserAddDevActivity.this);
		
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		
		try {
			String postStr = "{}";
			StringEntity se = new StringEntity(postStr);
			params.setBodyEntity(se);

		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getDevice_http exception:", e);
		}	
		
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/BoxBindCodeInterfaceService/UserBoxQuery", 
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("getDevice_http send onFailure:"
								+ msg);
						// A network failure leaves deviceList as it was, so the rebuild shows the
						// previous device if one was loaded.
						uiHandle.sendEmptyMessageDelayed(CMD_GET_SN, 10L);
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getDevice_http return>>"
								+ rspInfo.result);
						
						if (!ValueCheck.isNotEmpty(rspInfo.result)) {
							LogPrinter
									.print("getDevice_http send onSuccess, but response data is empty.");
							uiHandle.sendEmptyMessageDelayed(CMD_GET_SN, 10L);
							return;
						}
						
						try {
							JSONTokener jsonParser = new JSONTokener(
									rspInfo.result);
							JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
							int code = jsonObj.getInt("code");
							
							// The list is reset before the code is checked, so any non-zero code
							// leaves it empty and the add buttons become usable.
							if (deviceList==null) {
								deviceList = new ArrayList<>();
							} else {
								deviceList.clear();
							}
							
							if (code == 0) {
								parseQueryBindDevice(rspInfo.result);
								uiHandle.sendEmptyMessageDelayed(CMD_GET_SN, 10L);
							} else {
								LogPrinter.print("getDevice_http return error data.");
								if (code == 1) {
									int error = jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error="
											+ error);
									if (error == 1) {
										// session expired: log out
										UserSettingActivity.loginOut(UserAddDevActivity.this);
									} else {
										uiHandle.sendEmptyMessageDelayed(CMD_GET_SN, 10L);
									}
									
								} else {
									uiHandle.sendEmptyMessageDelayed(CMD_GET_SN, 10L);
								}
							}							
						} catch (Exception e) {
							LogPrinter.print(
									"getDevice_http send onSuccess, return json is error.",
									e);
							uiHandle.sendEmptyMessageDelayed(CMD_GET_SN, 10L);
						}
					}
		});
	}
    
    // only the first bound device is read
    private void parseQueryBindDevice(String jsonStr) {
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONArray result = jsonObj.getJSONArray("result");
			
			int index = 0;
			JSONObject retObj = result.getJSONObject(index);
			UserDeviceModel model = new UserDeviceModel();
			
			String str = retObj.getString("devicename");
			model.setDevice(str);
			
			// Stored uppercased so later lookups and requests see one spelling of each MAC.
			str = retObj.getString("mac").toUpperCase();
			model.setMac(str);
			
			int iv = retObj.getInt("type");
			model.setType(iv);
			
			// The mobile number comes from local storage, not from the reply.
			str = LocalShareInfo.getMobile(this);
			model.setMobile(str);
			
			deviceList.add(model);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
  	/**
  	 * Asks before starting the Bluetooth info check; the dialog cannot be dismissed by touching
  	 * outside or by back, so one of its two buttons must close it.
  	 */
  	private class DeviceListViewOnclickListener implements AdapterView.OnItemClickListener {

  		@Override
  		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
  			final int newPos = pos;
  			try  {
  				String msg = "确定要通过蓝牙获取设备信息吗？";
  				final Dialog2Button dialog = new Dialog2Button(UserAddDevActivity.this, "稍后", "立即", msg);
  				dialog.setCanceledOnTouchOutside(false);
  				dialog.setCancelable(false);
  				dialog.show();
  				dialog.addClickListener(new Dialog2Button.Button2ClickListener() {

  					@Override
  					public void doRight() {
  						dialog.cancel();
  						// myMac must be set before CMD_GET_INFOTXT is posted, because the later
  						// device info and Bluetooth screens read it.
  						myMac = deviceList.get(newPos).getMac();
  						uiHandle.sendEmptyMessageDelayed(CMD_GET_INFOTXT, 10L);
  					}

  					@Override
  					public void doLeft() {
  						dialog.cancel();
  					}
  				});
  			} catch (Exception e) {
  				e.printStackTrace();
  			}
  		}
  	}

  	/**
  	 * Fallback when the server cannot answer: a stored value of exactly 1 counts as valid and
  	 * opens device info, any other value takes the Bluetooth prompt path.
  	 */
  	private void doLocalInfoTxt_check() {
  		int v = LocalShareInfo.getInfoTxtValue(this);
  		if(v != 1) {
  			uiHandle.sendEmptyMessageDelayed(CMD_INFOTXT_F, 10L);
  		} else {
  			uiHandle.sendEmptyMessageDelayed(CMD_CHG_DEVINFO, 10L);
  		}
  		
  	}
  	
  	/**
  	 * A stored value of zero or less skips the prompt and opens device info; a positive value is
  	 * reset to 0 before the prompt is shown, so the prompt appears once until something stores a
  	 * positive value again.
  	 */
  	private void doBlueConnFailProc() {
  		int v = LocalShareInfo.getDevInfoTxtShow(this);
  		
  		if (v <= 0) {
  			uiHandle.sendEmptyMessageDelayed(CMD_CHG_DEVINFO, 10L);
  		} else {
  			LocalShareInfo.saveDevInfoTxtShow(UserAddDevActivity.this, 0);
  			
  			// Cancels any earlier prompt so only one dialog is left in the field and on screen.
  			try {
  				if (dialog != null) {
  					dialog.cancel();
  					dialog = null;
  				}
	   		} catch (Exception e1) {
	   		}
  			
  			String msg = "您绑定的心晓设备未完成蓝牙连接和初始设置，现在无法使用，是否立即连接蓝牙并完成设备初始设置？";
  			dialog = new Dialog2Button(UserAddDevActivity.this, "是", "否", msg);
  			dialog.setCanceledOnTouchOutside(false);
  			dialog.setCancelable(false);
  			dialog.show();
  			dialog.addClickListener(new Dialog2Button.Button2ClickListener() {

  						@Override
  						public void doRight() {
  							dialog.cancel();
  						}

  						@Override
  						public void doLeft() {
  							dialog.cancel();

  							// Only doLeft opens the Bluetooth setup screen, passing the remembered
  							// MAC and serial; doRight only closes the prompt.
  							Intent intent = new Intent();
  							intent.setClass(UserAddDevActivity.this, DeviceBluetoothActivity.class);
  							intent.putExtra("mac", myMac);
  							intent.putExtra("scanCode", mySn);
  							intent.putExtra("devoper", 1);
  							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 注意本行的FLAG设置
  							startActivityForResult(intent, 1);
  						}
  					});
  		}
  	}
}
