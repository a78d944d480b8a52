/*
 * Shows the user's stored position on a Baidu map and lets them confirm or edit an address, which
 * is split into province, city, district and street and then uploaded to the server. On create,
 * the stored latitude and longitude centre the map, place a marker and start a reverse geocode
 * whose result reaches the address text through uiHandle. A delayed CMD_INIT_VIEW message then
 * fills the text from the local user record if that record holds an address. Confirming, or
 * returning from the edit screen, runs setSaveUserInfo and then saveMyInfo_http, and each outcome
 * of that upload ends by posting CMD_FINISH.
 */
package com.ralvaria.xinxiao.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.user.DBUser;
import com.ralvaria.xinxiao.model.user.UserModel;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserLocMapActivity extends BaseFragmentActivity {
	private MapView baiduMap = null; /* 百度MapView object */

	private DisplayMetrics dm = null;
	/**
	 * Screen height in pixels minus the height DisplayMetricsUtil reports as used; set once in
	 * onCreate after dm is filled.
	 */
	private int factHeight = 0;
	/**
	 ***********************
	 * View
	 ***********************
	 */
	private LinearLayout userloc_title_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	private LinearLayout userloc_address_bar = null;
	private ImageView userloc_gpsimg = null;
	private TextView userloc_address_txt = null;

	/**
	 * Message codes for uiHandle; the geocoder, the edit-screen result and the upload post these
	 * so that view updates and finish() run through the handler.
	 */
	private final int CMD_INIT_VIEW = 1;
	private final int CMD_SEND_ADDR = 2;
	private final int CMD_FINISH = 3;
	private final int CMD_GET_STRICT = 4;

	/**
	 * Local record for the stored mobile number; null when there is no mobile or when an address
	 * failed to split, and saveMyInfo_http then uploads nothing.
	 */
	private UserModel myInfo = null;

	private DBUser userDb = null;

	/**
	 * Kept in a field so onDestroy can release it; stays null when no stored location started a
	 * reverse geocode.
	 */
	private GeoCoder geoCoder = null;

	/**
	 * UI handle function.
	 */
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_INIT_VIEW: /* Start initialize data. */
				getUserInfo();
				// Only a record with both province and street replaces the text; city and district
				// are appended when present.
				if (myInfo != null && myInfo.getProvice() != null && myInfo.getAddress() != null) {
					String addr = myInfo.getProvice();
					if (myInfo.getCity() != null) {
						addr += myInfo.getCity();
					}
					if (myInfo.getDistrict() != null) {
						addr += myInfo.getDistrict();
					}
					addr += myInfo.getAddress();
					userloc_address_txt.setText(addr);
				}
				break;
			// obj is the edited address string passed on by onActivityResult.
			case CMD_SEND_ADDR:
				String addr = msg.obj.toString();
				setSaveUserInfo(addr);
				saveMyInfo_http();
				break;
			case CMD_FINISH:
				finish();
				break;
			// obj is the reverse-geocoded address; it can replace the text set from the stored
			// record, or be replaced by it, depending on which message arrives first.
			case CMD_GET_STRICT:
				String address = msg.obj.toString();
				userloc_address_txt.setText(address);
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView inflates the map view, so this call has to come before it.
		SDKInitializer.initialize(this.getApplicationContext());/* 在使用SDK各组件之前初始化context信息，传入ApplicationContext */
		setContentView(R.layout.user_loc_map);

		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		/** Translucent status and navigation bars */
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		/*
		 ***********************
		 * UI
		 ***********************
		 */
		userloc_title_bar = (LinearLayout) findViewById(R.id.userloc_title_bar);
		userloc_address_bar = (LinearLayout) findViewById(R.id.userloc_address_bar);

		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);

		userloc_gpsimg = (ImageView) findViewById(R.id.userloc_gpsimg);
		userloc_address_txt = (TextView) findViewById(R.id.userloc_address_txt);

		/*
		 **********************************
		 * UI Init
		 **********************************
		 */
		tv_usertitle_title.setText("我的定位");
		tv_usertitle_btn.setText("确定");

		userloc_address_txt.setText("正在获取地址信息...");

		/* 调用百度地图 */
		initBaiduMap();
		setViewClick();
		// Defers reading the local record until after onCreate has finished.
		uiHandle.sendEmptyMessageDelayed(CMD_INIT_VIEW, 10);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the map view and any geocoder started by getLocationAddress.
		baiduMap.onDestroy();
		if (geoCoder != null) {
			geoCoder.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		baiduMap.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		baiduMap.onPause();
	}

	/** 初始化百度MapView */
	private void initBaiduMap() {
		baiduMap = (MapView) findViewById(R.id.bmapView);
		baiduMap.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// Both coordinates are stored as strings and must parse as doubles, or parseDouble throws.
		// Without them the map keeps its default view, no geocode starts, and the text keeps the
		// placeholder unless the local record supplies an address.
		String longitudeStr = LocalShareInfo.getLongitude(this);
		String latitudeStr = LocalShareInfo.getLatitude(this);
		System.out.println("setBaiduLocation:" + latitudeStr + ":" + longitudeStr);
		if (longitudeStr != null && latitudeStr != null) {
			double longitud = Double.parseDouble(longitudeStr);
			double latitude = Double.parseDouble(latitudeStr);
			LatLng point = new LatLng(latitude, longitud);
			MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18f).build();
			// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			// 改变地图状态
			baiduMap.getMap().setMapStatus(mMapStatusUpdate);
			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.baiduloc);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
			// 在地图上添加Marker，并显示
			baiduMap.getMap().addOverlay(option);

			/* 把经纬度转换为地址 */
			getLocationAddress(point);
		}
	}

	/** 把经纬度转换为街道信息 */
	private void getLocationAddress(LatLng latLng) {
		// Only a reverse geocode is requested, so onGetGeoCodeResult below only logs.
		geoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			// 反地理编码查询结果回调函数
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// On failure nothing is posted, so the text keeps whatever it already shows.
				if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR)) {
					// 详细地址获取失败
					System.out.println("抱歉，未能找到结果");
					return;
				} else {
					System.out.println(result.getAddress());
					// The address goes through the handler instead of being set directly from the
					// callback.
					Message msg = new Message();
					msg.what = CMD_GET_STRICT;
					msg.obj = result.getAddress();
					uiHandle.sendMessage(msg);
					return;
				}
			}

			// 地理编码查询结果回调函数
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					// 未找到相关结果
					System.out.println("没有检测到结果");
				}
			}
		};
		geoCoder.setOnGetGeoCodeResultListener(listener);
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	/** 计算屏幕高度减去已占用高度后的实际高度 */
	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		// heightPixels comes from dm, so onCreate has to fill dm before calling this.
		factHeight = dm.heightPixels - util.getUsedHeight(this);
	}

	/** 点击事件 */
	private void setViewClick() {
		/* 左上角返回事件 */
		ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/* 点击确定事件 */
		ll_usertitle_rightimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the placeholder is still shown no address is known, so confirming only
				// closes the screen without saving.
				if (userloc_address_txt.getText().toString().equals("正在获取地址信息...")) {
					/* 当获取地址信息时，直接销毁本界面 */
					finish();
				} else {
					/* 保存用户资料 */
					setSaveUserInfo(userloc_address_txt.getText().toString());
					saveMyInfo_http();
				}
			}
		});

		/* 点击地址栏 */
		userloc_address_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**** 单独处理手动输入地址信息 ****/
				Intent intent = new Intent();
				intent.setClass(UserLocMapActivity.this, UserAddrEditActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				String addr1 = null;
				String addr2 = null;
				// Without a stored province the shown text is split at its first 市: 深圳市南山区科技路
				// gives address1 深圳市 and address2 南山区科技路. Text without 市 goes wholly into
				// address1, the placeholder gives an empty address1, and blank text leaves both
				// null.
				if (myInfo == null || myInfo.getProvice() == null) {
					String str = userloc_address_txt.getText().toString();
					if (str.trim().equals("")) {
						// 空字符串
					} else {
						if (str.equals("正在获取地址信息...")) {
							addr1 = "";
						} else {
							int id = str.indexOf("市");
							if (id != -1) {
								addr1 = str.substring(0, id + 1);
								addr2 = str.substring(id + 1);
							} else {
								addr1 = str;
							}
						}
					}
				} else {
					// With a stored province, address1 is province plus city and address2 is
					// district plus street.
					addr1 = myInfo.getProvice();
					if (myInfo.getCity() != null) {
						addr1 += myInfo.getCity();
					}
					if (myInfo.getDistrict() != null) {
						addr2 = myInfo.getDistrict() + myInfo.getAddress();
					} else {
						addr2 = myInfo.getAddress();
					}
				}
				intent.putExtra("address1", addr1);
				intent.putExtra("address2", addr2);
				// Request code 1 is the one onActivityResult matches.
				startActivityForResult(intent, 1);
			}
		});
	}

	/** 处理函数 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Result code 1 carries the new address under "result"; it is sent to uiHandle as
			// CMD_SEND_ADDR, and an exception while reading it is ignored, so nothing is saved.
			if (resultCode == 1) {
				Bundle extras = data.getExtras();
				try {
					String str = extras.getString("result");
					Message message = new Message();
					message.what = CMD_SEND_ADDR;
					message.obj = str;
					uiHandle.sendMessage(message);
				} catch (Exception e) {
				}
			}
			break;
		default:
			break;
		}
	}

	/** 获取本地用户基本资料 */
	private void getUserInfo() {
		// Without a stored mobile, myInfo keeps its previous value; userDb is created once and
		// reused.
		String mobile = LocalShareInfo.getMobile(this);

		if (mobile != null) {
			if (userDb == null) {
				userDb = new DBUser(this);
			}
			myInfo = userDb.find(mobile);
		}
	}

	/** 保存用户地址信息到类中 */
	private void setSaveUserInfo(String addr) {
		String mobile = LocalShareInfo.getMobile(this);

		if (mobile != null && addr != null) {
			if (userDb == null) {
				userDb = new DBUser(this);
			}
			// Reloads the record so the split fields are written onto the current stored copy.
			myInfo = userDb.find(mobile);

			try {
				/* 按省、市、区/县拆分地址 */
				int provIdx = addr.indexOf("省");
				int cityIdx = addr.indexOf("市");
				int areaIdx = addr.indexOf("区", cityIdx + 1);
				if (areaIdx == -1) {
					areaIdx = addr.indexOf("县", cityIdx + 1);
				}
				// A 省 at index 0 counts as no province.
				if (provIdx > 0) {
					myInfo.setProvice(addr.substring(0, provIdx + 1));
				} else {
					myInfo.setProvice("");
				}
				// Without 市 the stored city is left unchanged.
				if (cityIdx > 0) {
					myInfo.setCity(addr.substring(provIdx + 1, cityIdx + 1));
				}
				if (areaIdx > 0) {
					myInfo.setDistrict(addr.substring(cityIdx + 1, areaIdx + 1));
					myInfo.setAddress(addr.substring(areaIdx + 1));
				} else {
					// Without 区 or 县 the district is cleared and the street is everything after 市,
					// or the whole string when there is no 市.
					myInfo.setDistrict("");
					myInfo.setAddress(addr.substring(cityIdx + 1));
				}

			} catch (Exception e) {
				// Any exception here drops myInfo, so saveMyInfo_http closes the screen without
				// uploading.
				e.printStackTrace();
				// 格式错误
				myInfo = null;
			}
		}
	}

	/** 保存用户资料到本地 */
	private void save2DB_UserInfo() {
		if (userDb == null) {
			userDb = new DBUser(this);
		}
		if (myInfo != null) {
			// Writes the split address, already accepted by the server, into the local database.
			userDb.saveData(myInfo.getMaps());
		}
	}

	/** Save user information to server by http */
	private void saveMyInfo_http() {
		// No valid record means nothing to upload, so the screen just closes.
		if (myInfo == null) {
			uiHandle.sendEmptyMessage(CMD_FINISH);
			return;
		}
		/* Get sessionId. */
		String sessionId = LocalShareInfo.getSessionId(this);

		/* Post string */
		String postStr = myInfo.getUserJsonString();
		System.out.println(postStr);
		RequestParams params = new RequestParams();
		// The server identifies the user by this session header.
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			// If building the entity fails, the error is logged and the request is still sent
			// without a body.
			params.setBodyEntity(new StringEntity(postStr, "utf-8"));
		} catch (Exception e) {
			LogPrinter.print("saveMyInfo_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		// Each callback path below posts CMD_FINISH, so the screen closes after a single attempt.
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/Moduserinfo", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				uiHandle.sendEmptyMessage(CMD_FINISH);
				LogPrinter.print("saveMyInfo_http send onFailure:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("saveMyInfo_http return>>" + rspInfo.result);
				// An empty response counts as a failure and nothing is saved locally.
				if (!ValueCheck.isNotEmpty(rspInfo.result)) {
					uiHandle.sendEmptyMessage(CMD_FINISH);
					LogPrinter.print("saveMyInfo_http send onSuccess, but response data is empty.");
					return;
				}
				try {
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int code = jsonObj.getInt("code");

					// Code 0 means the server accepted the change; the local record is updated
					// before closing so that it matches.
					if (code == 0) {
						save2DB_UserInfo();
						uiHandle.sendEmptyMessage(CMD_FINISH);
					} else {
						uiHandle.sendEmptyMessage(CMD_FINISH);
						if (code == 1) {
							int error = jsonObj.getInt("error");
							LogPrinter.print("authFollowReq_http return error data.error=" + error);
							// Error 1 under code 1 ends the session through loginOut; other codes
							// are only logged.
							if (error == 1) {
								/* 连接有问题，或会话ID过期 */
								UserSettingActivity.loginOut(UserLocMapActivity.this);
							}
						}
						LogPrinter.print("saveMyInfo_http return error data.");
					}
				} catch (Exception e) {
					uiHandle.sendEmptyMessage(CMD_FINISH);
					LogPrinter.print("saveMyInfo_http send onSuccess, return json is error.", e);
				}
			}
		});
	}
}
