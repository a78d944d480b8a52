/*
 * Runs the Bluetooth step of adding a box. It binds BluetoothService, waits for a connection to
 * the MAC given in the launching intent, asks the box for its status, then offers Wi‑Fi setup and
 * hands a Wi‑Fi list to DeviceWifiActivity. Every step is a message code posted to uiHandle, so
 * service callbacks, the timer thread and HTTP callbacks all end up in one switch on the main
 * thread. The usual order is bind, CMD_INIT_BLUE, CMD_CONNECTED, status frame, pushData,
 * CMD_START_GETWIFI, CMD_GET_WIFILIST, CMD_GET_WIFILIST_F, CMD_OPER_DEVICE. A one-shot 20-second
 * timer and non-cancelable dialogs handle stalls, and each exit through a dialog returns result
 * code 111 carrying devoper.
 */
package com.ralvaria.xinxiao.device;

import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.bluetooth.BluetoothService;
import com.ralvaria.xinxiao.db.user.DBUserDevice;
import com.ralvaria.xinxiao.dialog.Dialog2Button;
import com.ralvaria.xinxiao.dialog.DialogNotify;
import com.ralvaria.xinxiao.model.user.UserDeviceModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceBluetoothActivity extends BaseFragmentActivity {

    private static final String TAG = "DeviceBluetoothActivity ";

    private DisplayMetrics dm = null;
    /**
     * Screen height in pixels minus the height DisplayMetricsUtil reports as used; computed once
     * in onCreate from dm.
     */
    private int factHeight = 0;

    private LinearLayout bluetooth_title_bar = null;
    private LinearLayout ll_usertitle_head = null;
    private LinearLayout ll_usertitle_leftimg = null;
    private LinearLayout ll_usertitle_rightimg = null;
    private TextView iv_usertitle_returnback = null;
    private TextView tv_usertitle_title = null;
    private TextView tv_usertitle_btn = null;

    private TextView tv_loop_title = null;
    private ImageView bluetooth_anim_image = null;
    private ImageView iv_inner_image = null;
    private Timer timer = null;

    /**
     * MAC of the target box from the "mac" extra, upper-cased; null when the extra is empty or
     * missing. It selects the device in addBluetoothListener, goes into the setnum frame and is
     * forwarded to the next screens.
     */
    private String srcMac = null;
    /**
     * Null when the "scanCode" extra is empty, so later checks treat "none" as null; its first
     * character is dropped when sent as the num field.
     */
    private String scanCode = null;
    /**
     * Passed in as "devoper" and echoed back in every result bundle with code 111, and forwarded
     * to the Wi‑Fi screens.
     */
    private int devOper = 0;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; the handler cases that call
     * it directly rely on it being set, and only the try blocks catch a null.
     */
    private BluetoothService.BluetoothBindServiceBinder blueServiceBinder = null;
    private WifiControl wifiControl;
    /**
     * JSON Wi‑Fi list; a non-null value counts as "list obtained" for the CMD_GET_WIFILIST_T
     * timeout check.
     */
    private String wifiListStr = null;
    /**
     * Once true, CMD_OPER_DEVICE does nothing, so at most one DeviceWifiActivity is launched per
     * resume.
     */
    private boolean hasOpenDevice = false;


    private boolean hasBindDevice = false;
    private boolean hasDisconnBlue = false;

    /**
     * Message codes handled by uiHandle; code 7 is not defined. Each step posts the next code
     * instead of calling it, so the work always runs on the handler's thread.
     */
    private final int CMD_INIT_BLUE = 1;
    private final int CMD_CONN_TIMEOUT = 2;
    private final int CMD_DISCONNECTED = 3;
    private final int CMD_CONNECTED = 4;
    private final int CMD_BIND_DEVICE = 5;
    private final int CMD_OPER_DEVICE = 6;
    private final int CMD_DEVICE_REMARK = 8;
    private final int CMD_START_GETWIFI = 9;
    private final int CMD_GET_WIFILIST = 10;
    private final int CMD_GET_WIFILIST_T = 11;
    private final int CMD_SET_BOX_BIND = 12;
    private final int CMD_SET_BOX_BIND_T = 13;
    private final int CMD_GET_WIFILIST_F = 14;

    /**
     * Set after the first pushData JSON that parses with code and type, whatever its type; later
     * 3012 or 3003 status replies then do not reopen the Wi‑Fi prompt.
     */
    private boolean isOpenSetWIFI = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_connect_bluetooth);
        wifiControl = new WifiControl(this);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        setFactHeight();
        // The translucent status and navigation flags exist from API 19 on, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        bluetooth_title_bar = (LinearLayout) this.findViewById(R.id.bluetooth_title_bar);
        ll_usertitle_head = (LinearLayout) this.findViewById(R.id.ll_usertitle_head);
        ll_usertitle_leftimg = (LinearLayout) this.findViewById(R.id.ll_usertitle_leftimg);
        ll_usertitle_rightimg = (LinearLayout) this.findViewById(R.id.ll_usertitle_rightimg);
        iv_usertitle_returnback = (TextView) this.findViewById(R.id.iv_usertitle_returnback);
        tv_usertitle_title = (TextView) this.findViewById(R.id.tv_usertitle_title);
        tv_usertitle_btn = (TextView) this.findViewById(R.id.tv_usertitle_btn);
        tv_loop_title = (TextView) this.findViewById(R.id.tv_loop_title);
        bluetooth_anim_image = (ImageView) this.findViewById(R.id.bluetooth_anim_image);
        iv_inner_image = (ImageView) this.findViewById(R.id.iv_inner_image);

        tv_usertitle_title.setText("添加设备");
        tv_usertitle_btn.setVisibility(View.GONE);
        try {
            scanCode = getIntent().getStringExtra("scanCode");
            // An empty scanCode becomes null, so later code only has to test one "absent" value.
            if ("".equals(scanCode)) scanCode = null;
            srcMac = getIntent().getStringExtra("mac");
            // When the "mac" extra is missing, getStringExtra returns null and equals throws. The
            // catch leaves srcMac null; scanCode was already read by then.
            if (srcMac.equals("")) {
                srcMac = null;
            } else {
                // Upper-casing keeps one case form wherever srcMac is passed on or sent.
                srcMac = srcMac.toUpperCase();
            }
        } catch (Exception ex) {

        }
        try {
            devOper = getIntent().getIntExtra("devoper", 0);
        } catch (Exception e) {

        }
        //开始动画
        initAnimation();
        //设置点击
        setViewClick();
        //开定时器
        startTimer();

        //绑定蓝牙Service
        Intent bindService = new Intent(this, BluetoothService.class);
        // The 20-second timer is already running here, so it covers both binding and connecting.
        // BIND_AUTO_CREATE starts the service if needed; bindRet only reports whether binding
        // could begin.
        boolean bindRet = bindService(bindService, bluetoothConn, Service.BIND_AUTO_CREATE);
        System.out.println("bindService:" + bindRet);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // Resetting these flags on every resume lets CMD_OPER_DEVICE launch the Wi‑Fi screen again
        // after returning here.
        hasOpenDevice = false;
        hasBindDevice = false;
        hasDisconnBlue = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void onDestroy() {
        // Cancelling the timer and dropping all queued messages first keeps any pending step from
        // showing a dialog or starting an activity after destroy.
        stopTimer();
        uiHandle.removeCallbacksAndMessages(null);
        super.onDestroy();
        // unbindService throws IllegalArgumentException if the connection is not bound, so the
        // call is wrapped.
        try {
            unbindService(bluetoothConn);
        } catch (Exception ex) {

        }
    }

    private void setFactHeight() {
        DisplayMetricsUtil util = new DisplayMetricsUtil();
        factHeight = dm.heightPixels - util.getUsedHeight(this);
    }

    private void setViewClick() {
        //点击返回
        ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceBluetoothActivity.this.finish();
            }
        });
    }

    /**
     * 初始化有旋转
     */
    private void initAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_image);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the loaded animation at constant speed rather than easing in
        // and out.
        operatingAnim.setInterpolator(lin);
        bluetooth_anim_image.startAnimation(operatingAnim);

        iv_inner_image.setBackground(getResources().getDrawable(R.drawable.img_device_bluetooth_icon));
        tv_loop_title.setText("蓝牙连接中...");
    }

    /**
     * Any running timer is cancelled first, so only one timeout is ever pending and each retry
     * from a dialog gets a fresh 20 seconds.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs once, 20 seconds after scheduling, on the Timer's own thread. It posts to
                // uiHandle instead of showing the dialog here, because dialogs need the main
                // thread.
                uiHandle.sendEmptyMessageDelayed(CMD_CONN_TIMEOUT, 10);
            }
        }, 20 * 1000);
    }

    private void stopTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception ex) {

        }
    }

    private ServiceConnection bluetoothConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's binder type. getService is called but its result
            // is not kept, and the real work starts from CMD_INIT_BLUE.
            blueServiceBinder = (BluetoothService.BluetoothBindServiceBinder) service;
            if (blueServiceBinder != null) {
                blueServiceBinder.getService();
                uiHandle.sendEmptyMessageDelayed(CMD_INIT_BLUE, 10);
                System.out.println("bluetoothConn binder return oK");
            } else {
                // A null binder is handled as a lost connection and shows the same failure dialog.
                uiHandle.sendEmptyMessageDelayed(CMD_DISCONNECTED, 10);
                System.out.println("bluetoothConn binder return fail");
            }

        }

        public void onServiceDisconnected(ComponentName name) {
            blueServiceBinder = null;
        }
    };

    private void initBluetooth() {
        if (blueServiceBinder != null) {
            // The listener is registered before initBluetooth, so the hasConnected callback for
            // this connection reaches bluetoothListener.
            blueServiceBinder.addBluetoothListener(bluetoothListener, srcMac, 1, false);
            if (!blueServiceBinder.isConnectedBluetooth()) {
                blueServiceBinder.initBluetooth();
            } else {
                // An existing connection will not be reported again through hasConnected, so
                // CMD_CONNECTED is posted directly.
                uiHandle.sendEmptyMessageDelayed(CMD_CONNECTED, 10);
            }
        }
    }

    private void getSendReqWifiListString() {
        // Only posts CMD_OPER_DEVICE. That case builds the list from the phone's own scan through
        // WifiControl and opens the Wi‑Fi screen.
        uiHandle.sendEmptyMessageDelayed(CMD_OPER_DEVICE, 10);
    }

    /**
     * Builds the setnum frame: JSON, Base64, a four-digit upper-case hex length, then the payload
     * between the XXDS and XXDE| markers. doGetBoxState uses the same framing for reqstatus.
     */
    private String getSetMacToBoxString() {
        String str = "";
        if (scanCode != null&&!scanCode.equals("")) {
            try {
                // substring(1) drops the first character, for example scanCode "A123" sends num
                // "123". A null srcMac is written as the text null by string concatenation.
                String devid = scanCode.substring(1);
                str = "{\"cmd\":\"setnum\",\"num\":\"" + devid + "\"," + "\"mac\":\"" + srcMac + "\"}";
            } catch (Exception ex) {

            }
        } else {
            str = "{\"cmd\":\"setnum\",\"mac\":\"" + srcMac + "\"}";
        }
        String strBase64 = new String(Base64.encode(str.getBytes(), Base64.DEFAULT));
        // Base64.DEFAULT ends its output with a newline, and this drops it. DEFAULT also wraps
        // lines every 76 characters, and those inner newlines stay in longer payloads.
        strBase64 = strBase64.substring(0, strBase64.length() - 1);
        System.out.println(strBase64);
        String sendStr = "XXDS";//0x58, 0x58, 0x44, 0x53
        int len = strBase64.length();
        String s = Integer.toHexString(len).toUpperCase();
        // Left-pads the hex length to four digits, for example 60 chars gives "3C" and then
        // "003C". Lengths above 0xFFFF give five digits and no padding.
        for (int i = s.length(); i < 4; i++) {
            sendStr += "0";
        }
        sendStr = sendStr + s;
        sendStr = sendStr + strBase64 + "XXDE|";
        System.out.println(sendStr);
        return sendStr;
    }

    /**
     * Created on the activity's thread, so messages from the timer, the service and HTTP callbacks
     * all run here on the main thread.
     */
    private Handler uiHandle = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case CMD_INIT_BLUE:
                    initBluetooth();
                    break;
                case CMD_CONN_TIMEOUT:
                    doBlueConnTimeoutProc();
                    break;
                case CMD_DISCONNECTED:
                    doBlueConnFailProc();
                    break;
                case CMD_CONNECTED:
                    // The timer is stopped on connect so the timeout dialog cannot appear later.
                    // The status request that follows is answered through pushData.
                    stopTimer();
                    doGetBoxState();
                    break;
                case CMD_BIND_DEVICE:
                    // startSetNum receives the scan code, or null when there is none, and a fresh
                    // status request follows.
                    if (scanCode != null&&!scanCode.equals("")) {
                        blueServiceBinder.startSetNum(scanCode);
                    } else {
                        blueServiceBinder.startSetNum(null);
                    }
                    doGetBoxState();
                    break;
                //处理操作设备
                case CMD_OPER_DEVICE:
                    // Guarded by hasOpenDevice, because both pushData type 3001 and
                    // CMD_GET_WIFILIST_F post this code.
                    if (!hasOpenDevice) {
                        try {
                            WifiList wifiList = new WifiList();
                            wifiList.code = 0;
                            wifiList.error = 0;
                            wifiList.type = 3001;
                            // The list is built from the phone's own Wi‑Fi scan. code 0 and type
                            // 3001 give it the shape of a box list reply, and it replaces any list
                            // already stored from pushData.
                            wifiList.wifis = wifiControl.getWifiList();
                            Gson gson = new Gson();
                            wifiListStr = gson.toJson(wifiList);
                            hasOpenDevice = true;
                            Intent intent = new Intent();
                            intent.setClass(DeviceBluetoothActivity.this, DeviceWifiActivity.class);
                            // DeviceWifiActivity receives the list JSON, the box MAC and devoper.
                            intent.putExtra("wifiStr", wifiListStr);
                            intent.putExtra("boxmac", srcMac);
                            intent.putExtra("devoper", devOper);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityForResult(intent, 1);

                            DeviceBluetoothActivity.this.finish();
                        } catch (Exception e) {
                        }
                    }
                    break;

                //设备备注
                case CMD_DEVICE_REMARK:
                    // message.obj must hold the new device name; a null obj throws here.
                    String remark = message.obj.toString();
                    deviceRemark_http(remark);
                    break;
                case CMD_START_GETWIFI:
                    doShowUserStartWifiProc();
                    break;
                case CMD_GET_WIFILIST:
                    iv_inner_image.setBackground(getResources().getDrawable(R.drawable.img_device_wifi_icon));
                    tv_loop_title.setText("WIFI列表获取中...");
                    // The Wi‑Fi icon and text show first; the list request is made 3 seconds later
                    // by CMD_GET_WIFILIST_F.
                    uiHandle.sendEmptyMessageDelayed(CMD_GET_WIFILIST_F, 3000);
                    break;
                case CMD_GET_WIFILIST_T:
                    // Checked 17 seconds after the list request, about 20 seconds after
                    // CMD_GET_WIFILIST. It only acts if no list has been stored by then.
                    if (wifiListStr == null) {
                        //超时
                        doGetWifiTimeoutProc();
                    }
                    break;
                case CMD_SET_BOX_BIND:
                    try {
                        String sendStr = getSetMacToBoxString();
                        // Sends the setnum frame. After 200 ms CMD_SET_BOX_BIND_T moves on to
                        // CMD_OPER_DEVICE. Any exception, such as a null binder, ends this chain
                        // without notice.
                        blueServiceBinder.sendCMD(sendStr);
                        System.out.println(sendStr);
                        uiHandle.sendEmptyMessageDelayed(CMD_SET_BOX_BIND_T, 200);
                    } catch (Exception ex) {

                    }
                    break;
                case CMD_SET_BOX_BIND_T:
                    //获取wifi
                    uiHandle.sendEmptyMessageDelayed(CMD_OPER_DEVICE, 10);
                    break;
                case CMD_GET_WIFILIST_F:
                    try {
                        getSendReqWifiListString();
                        // Schedules the timeout check 17 seconds after the list request.
                        uiHandle.sendEmptyMessageDelayed(CMD_GET_WIFILIST_T, 17000);

                    } catch (Exception ex) {

                    }
                    break;
            }
        }
    };

    /**
     * Callbacks from BluetoothService; only hasConnected and pushData(String) act, and both just
     * post to uiHandle.
     */
    private BluetoothService.BluetoothListener bluetoothListener = new BluetoothService.BluetoothListener() {
        public void bluetoothList(List<DeviceBluethoothInfo> list) {

        }

        public void noBluetoothMac() {
        }

        public void hasConnected() {
            uiHandle.sendEmptyMessageDelayed(CMD_CONNECTED, 10);
        }

        public void hasDisConnected() {
        }

        public void pushData(String jsonStr) {
            try {
                JSONTokener jsonParser = new JSONTokener(jsonStr);
                // A reply that is not a JSON object fails the cast, and a missing code or type
                // makes getInt throw. Both cases land in the catch without setting isOpenSetWIFI.
                JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                int code = jsonObj.getInt("code");
                int type = jsonObj.getInt("type");
                // A type 3001 reply is stored only when code is 0, but CMD_OPER_DEVICE is posted
                // either way.
                if (type == 3001) {
                    if (code == 0) {
                        wifiListStr = jsonStr;
                    }
                    uiHandle.sendEmptyMessageDelayed(CMD_OPER_DEVICE, 10);
                } else if (type == 3012) {
                    Log.e("pushData", "夜灯状态");
                    if (isOpenSetWIFI) {
                        return;
                    }
                    uiHandle.sendEmptyMessageDelayed(CMD_START_GETWIFI, 1000);
                } else if (type == 3003) {
                    Log.e("pushData", "设备状态");
                    if (isOpenSetWIFI) {
                        return;
                    }
                    uiHandle.sendEmptyMessageDelayed(CMD_START_GETWIFI, 1000);
                }
                // Reached for every parsed message, including 3001 and unknown types, so only a
                // status reply that arrives first opens the prompt.
                isOpenSetWIFI = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void pushData(List<Byte> list) {

        }
    };

    /**
     * Posts scancode (only when not null) and Mac as JSON with the sessionId header. Code 0 moves
     * on to CMD_BIND_DEVICE; code 1 with error 1 logs the user out; any other result shows the
     * connection failure dialog.
     */
    private void bindDevice_http(String scanCode, String mac) {
        String sessionId = LocalShareInfo.getSessionId(this);
        List<NameValuePair> paris = new ArrayList<NameValuePair>();
        if (scanCode != null) {
            paris.add(new BasicNameValuePair("scancode", scanCode));
        }
        paris.add(new BasicNameValuePair("Mac", mac));
        String postStr = SendJsonUtil.getJsonString(paris);
        System.out.println(postStr);
        RequestParams params = new RequestParams();
        params.setHeader("sessionId", sessionId);
        params.setContentType("application/json");
        try {
            params.setBodyEntity(new StringEntity(postStr));
        } catch (UnsupportedEncodingException e) {
            LogPrinter.print("bindDevice_http exception:", e);
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.24/Services/BoxBindCodeInterfaceService/BoxBindCodeInterface", params,
                new RequestCallBack<String>() {
            public void onFailure(HttpException error, String msg) {
                LogPrinter.print("bindDevice_http send onFailure:" + msg);
                // A network failure shows a notice; dismissing it returns 111 with devoper and
                // closes this screen.
                DialogNotify dialog = new DialogNotify(DeviceBluetoothActivity.this,
                        "网络连接失败", "请确认网络连接正常", R.drawable.ico_bomb_alert);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        Intent resultIntent = new Intent();
                        Bundle thebundle = new Bundle();
                        thebundle.putInt("devoper", devOper);
                        resultIntent.putExtras(thebundle);
                        DeviceBluetoothActivity.this.setResult(111, resultIntent);
                        DeviceBluetoothActivity.this.finish();
                    }
                });
            }

            public void onSuccess(ResponseInfo<String> rspInfo) {
                LogPrinter.print("bindDevice_http return>>" + (String) rspInfo.result);

                try {
                    JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                    JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                    int success = jsonObj.getInt("code");
                    if (success == 0) {
                        uiHandle.sendEmptyMessageDelayed(CMD_BIND_DEVICE, 10);
                    } else {
                        // error stays 0 when the reply has no "error" field.
                        int error = 0;
                        try {
                            error = jsonObj.getInt("error");
                        } catch (Exception ex) {

                        }
                        if (success == 1) {
                            LogPrinter.print("authFollowReq_http return error data.error=" + error);
                            if (error == 1) {
                                // Pending steps are dropped before logging out, so none of them
                                // runs afterwards.
                                uiHandle.removeCallbacksAndMessages(null);
                                UserSettingActivity.loginOut(DeviceBluetoothActivity.this);
                            } else {
                                Message msg = new Message();
                                msg.what = CMD_DISCONNECTED;
                                // The error text travels in obj, but the CMD_DISCONNECTED case
                                // does not read it.
                                msg.obj = String.valueOf(error);
                                uiHandle.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = CMD_DISCONNECTED;
                            msg.obj = String.valueOf(error);
                            uiHandle.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    LogPrinter.print("bindDevice_http send onSuccess, return json is error.", e);
                }
            }
        });
    }

    /**
     * Sends the new device name to the server. Success with code 0 also saves it locally, and
     * every outcome continues to the Wi‑Fi prompt unless the session has expired.
     */
    private void deviceRemark_http(String remark) {
        String sessionId = LocalShareInfo.getSessionId(this);
        RequestParams params = new RequestParams();
        params.setHeader("sessionId", sessionId);
        params.setContentType("application/json");
        // 设置参数实体
        try {
            // The UTF-8 round trip leaves the text unchanged. JSONObject.quote escapes it, so the
            // name ab"c is sent as {"devicename":"ab\"c"}, and the body is encoded in UTF-8.
            String postStr = "{\"devicename\":" + JSONObject.quote(new String(remark.getBytes("utf-8"), "utf-8")) + "}";
            System.out.println(postStr);
            params.setBodyEntity(new StringEntity(postStr, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            LogPrinter.print("deviceRemark_http exception:", e);
        }
        // A final copy is needed because the anonymous callback reads the name later.
        final String mark = remark;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/BoxBindCodeInterfaceService/EditBoxName",
                params, new RequestCallBack<String>() {
            public void onFailure(HttpException error, String msg) {
                LogPrinter.print("deviceRemark_http send onFailure:" + msg);
                // A network failure still moves on to the Wi‑Fi prompt.
                uiHandle.sendEmptyMessageDelayed(CMD_START_GETWIFI, 10);
            }

            public void onSuccess(ResponseInfo<String> rspInfo) {
                LogPrinter.print("deviceRemark_http return>>" + (String) rspInfo.result);
                try {
                    JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                    JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                    int success = jsonObj.getInt("code");
                    if (success == 0) {
                        saveDeviceInfo(mark);
                    } else {
                        LogPrinter.print("deviceRemark_http return error:" + (String) rspInfo.result);
                    }
                    // Posted whatever the code. For code 1 with error 1, the
                    // removeCallbacksAndMessages call below cancels it before logout.
                    uiHandle.sendEmptyMessageDelayed(CMD_START_GETWIFI, 10);
                    if (success == 1) {
                        // A code 1 reply without "error" throws here, and the catch posts
                        // CMD_START_GETWIFI again.
                        int error = jsonObj.getInt("error");
                        LogPrinter.print("authFollowReq_http return error data.error=" + error);
                        if (error == 1) {
                            uiHandle.removeCallbacksAndMessages(null);
                            UserSettingActivity.loginOut(DeviceBluetoothActivity.this);
                        }
                    }
                } catch (Exception e) {
                    LogPrinter.print("deviceRemark_http send onSuccess, return json is error.", e);
                    uiHandle.sendEmptyMessageDelayed(CMD_START_GETWIFI, 10);
                }
            }
        });
    }

    /**
     * Stores a local record that links the logged-in mobile number, the given name and srcMac.
     */
    private void saveDeviceInfo(String mark) {
        DBUserDevice deviceDB = new DBUserDevice(this);
        String mobile = LocalShareInfo.getMobile(this);
        UserDeviceModel model = new UserDeviceModel();
        model.setMobile(mobile);
        model.setDevice(mark);
        String addr = (srcMac);
        model.setMac(addr);
        deviceDB.saveData(model.getMaps());
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used by both DeviceWifiActivity and DeviceWifiSetActivity.
        switch (requestCode) {
            case 1:
                if (resultCode == 111) {
                    Bundle extras = data.getExtras();
                    try {
                        int oper = extras.getInt("devoper", 0);
                        // The result is passed on only when the child returns 111 with devoper
                        // above 0. This activity's own devOper is sent back, not the returned
                        // value.
                        if (oper > 0) {
                            Intent resultIntent = new Intent();
                            Bundle thebundle = new Bundle();
                            thebundle.putInt("devoper", devOper);
                            resultIntent.putExtras(thebundle);
                            DeviceBluetoothActivity.this.setResult(111, resultIntent);
                            DeviceBluetoothActivity.this.finish();
                        }
                    } catch (Exception ex) {

                    }
                }
                break;
        }
    }

    /**
     *蓝牙连接失败处理
     */
    private void doBlueConnFailProc() {
        // The timer is stopped so a timeout dialog cannot stack on this one. The dialog cannot be
        // cancelled, so the user must choose.
        stopTimer();
        final Dialog2Button dialog = new Dialog2Button(this, "退出连接", "继续连接", "蓝牙连接失败！");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        dialog.addClickListener(new Dialog2Button.Button2ClickListener() {
            @Override
            public void doRight() {
                dialog.cancel();
                // Retrying starts a fresh 20-second timeout and repeats CMD_INIT_BLUE, which
                // registers again and reconnects or reports an existing connection.
                startTimer();
                uiHandle.sendEmptyMessageDelayed(CMD_INIT_BLUE, 10);
            }

            @Override
            public void doLeft() {
                dialog.cancel();
                Intent resultIntent = new Intent();
                Bundle thebundle = new Bundle();
                thebundle.putInt("devoper", devOper);
                resultIntent.putExtras(thebundle);
                DeviceBluetoothActivity.this.setResult(111, resultIntent);
                DeviceBluetoothActivity.this.finish();
            }
        });
    }

    /**
     *蓝牙连接超时处理
     */
    private void doBlueConnTimeoutProc() {
        // Same choices as the failure dialog, reached when the 20-second timer fires first.
        stopTimer();
        final Dialog2Button dialog = new Dialog2Button(this, "退出连接", "继续连接", "蓝牙连接超时，您可以稍后再连接！");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.addClickListener(new Dialog2Button.Button2ClickListener() {
            @Override
            public void doRight() {
                dialog.cancel();
                startTimer();
                uiHandle.sendEmptyMessageDelayed(CMD_INIT_BLUE, 10);
            }

            @Override
            public void doLeft() {
                dialog.cancel();
                Intent resultIntent = new Intent();
                Bundle thebundle = new Bundle();
                thebundle.putInt("devoper", devOper);
                resultIntent.putExtras(thebundle);
                DeviceBluetoothActivity.this.setResult(111, resultIntent);
                DeviceBluetoothActivity.this.finish();
            }
        });
    }

    private void doShowUserStartWifiProc() {
        // Shown once per screen after a status reply, or after the device name request finishes.
        // Continue starts the Wi‑Fi list steps, and exit returns 111.
        final Dialog2Button dialog = new Dialog2Button(this, "退出", "继续", "蓝牙连接成功，是否现在开始为心晓盒子设置wifi?");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.addClickListener(new Dialog2Button.Button2ClickListener() {
            @Override
            public void doRight() {
                dialog.cancel();
                uiHandle.sendEmptyMessageDelayed(CMD_GET_WIFILIST, 10);
            }

            @Override
            public void doLeft() {
                dialog.cancel();
                Intent resultIntent = new Intent();
                Bundle thebundle = new Bundle();
                thebundle.putInt("devoper", devOper);
                resultIntent.putExtras(thebundle);
                DeviceBluetoothActivity.this.setResult(111, resultIntent);
                DeviceBluetoothActivity.this.finish();
            }
        });
    }
    private void doGetWifiTimeoutProc() {
        // Shown when no list is stored about 20 seconds after CMD_GET_WIFILIST. Continue repeats
        // the list steps; manual opens DeviceWifiSetActivity with the network name set to "其他...".
        final Dialog2Button dialog = new Dialog2Button(this, "手工设置", "继续搜索", "wifi列表获取超时，请检查您的wifi设备。您也可以手工设置或稍晚在我的设备页面下进行设置。");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        dialog.addClickListener(new Dialog2Button.Button2ClickListener() {
            @Override
            public void doRight() {
                dialog.cancel();
                uiHandle.sendEmptyMessageDelayed(CMD_GET_WIFILIST, 10);
            }

            @Override
            public void doLeft() {
                dialog.cancel();
                Intent intent = new Intent();
                intent.setClass(DeviceBluetoothActivity.this, DeviceWifiSetActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("wifiname", "其他...");
                intent.putExtra("boxmac", srcMac);
                intent.putExtra("devoper", devOper);
                DeviceBluetoothActivity.this.startActivityForResult(intent, 1);
            }
        });
    }
    private void doGetBoxState() {

        try {
            // Sends the reqstatus frame: 19 JSON bytes make 28 Base64 characters, hex "1C", so the
            // frame is "XXDS001C" followed by the payload and "XXDE|". With a null binder, sendCMD
            // throws, the catch absorbs it, and nothing is sent.
            String postStr = "{\"cmd\":\"reqstatus\"}";
            String strBase64 = new String(Base64.encode(postStr.getBytes(), Base64.DEFAULT));
            strBase64 = strBase64.substring(0, strBase64.length() - 1);
            System.out.println(strBase64);
            String sendStr = "XXDS";//0x58, 0x58, 0x44, 0x53
            int len = strBase64.length();
            String s = Integer.toHexString(len).toUpperCase();
            for (int i = s.length(); i < 4; i++) {
                sendStr += "0";
            }
            sendStr = sendStr + s;
            sendStr = sendStr + strBase64 + "XXDE|";
            System.out.println(sendStr);
            blueServiceBinder.sendCMD(sendStr);
        } catch (Exception ex) {

        }
        return;
    }
}
