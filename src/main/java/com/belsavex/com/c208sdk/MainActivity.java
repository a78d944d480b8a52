/*
 * Drives a device that reports SpO2 and pulse rate through C208Invoker from three buttons. Binding
 * learns a device, stores its MAC address in shared preferences and receives readings. Connecting
 * reuses that stored address and is refused while it is empty. Both flows post each reading to a
 * Handler that writes the two TextViews, then ask the invoker to disconnect, and the third button
 * disconnects on demand. onCreate must inject the views and create the invoker before any click is
 * handled.
 */
package com.belsavex.com.c208sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belsavex.c208blelibrary.Device.C208Device;
import com.belsavex.c208blelibrary.cmd.invoker.C208Invoker;
import com.belsavex.c208blelibrary.cmd.listener.C208BindDeviceListener;
import com.belsavex.c208blelibrary.cmd.listener.C208ConnectDeviceListener;
import com.belsavex.c208blelibrary.cmd.listener.C208DisconnectCommandListener;
import com.belsavex.c208blelibrary.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralvaria.xinxiao.R;

public class MainActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Preference key for the bound device's MAC address: written in onBindDeviceSuccess and read
     * back in onCreate, so a binding survives an app restart.
     */
    public static final String MAC_ADDRESS_KEY = "MAC_ADDRESS_KEY";
    @ViewInject(R.id.pr)
    private TextView tv_pr;
    @ViewInject(R.id.spo)
    private TextView tv_spo;
    @ViewInject(R.id.bindDevice)
    private Button bindDevice;
    @ViewInject(R.id.connectDevice)
    private Button connectDevice;
    @ViewInject(R.id.disconnect)
    private Button disconnect;
    private C208Invoker c208Invoker;
    /**
     * Address of the bound device; the empty string means nothing has been bound yet, and the
     * connect button then shows a toast instead of connecting.
     */
    private String macAddress="";
    /**
     * Message.what value for a reading; arg1 carries SpO2 and arg2 the pulse rate.
     */
    private static final int RECEIVE_SPO_PR=1;
    /**
     * Built during field initialisation with the no-argument constructor, so it is tied to the
     * looper of the thread creating the activity; listener callbacks send readings here instead of
     * touching the views themselves.
     */
    private Handler handler=new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case RECEIVE_SPO_PR:
                    // Unpacks the pair set by onDataResponse: spo 98 and pr 72 arrive as arg1=98
                    // and arg2=72 and show as "Pr:72" and "Spo2:98".
                    tv_pr.setText("Pr:"+msg.arg2);
                    tv_spo.setText("Spo2:"+msg.arg1);
                    break;
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_cc);
        // Fills the @ViewInject fields from the layout set just above; the setOnClickListener
        // calls below would hit null fields if this ran earlier.
        ViewUtils.inject(this);
        // Restores the address saved by an earlier bind, passing the empty string as the fallback
        // value.
        macAddress= SharePreferenceUtil.get(this,MAC_ADDRESS_KEY,"").toString();
        bindDevice.setOnClickListener(this);
        connectDevice.setOnClickListener(this);
        disconnect.setOnClickListener(this);
        // A single invoker serves bind, connect and every disconnect, including the disconnects
        // issued from inside the data callbacks.
        c208Invoker = new C208Invoker(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bindDevice:
                // Bind flow: the listener learns the device through onBindDeviceSuccess, which
                // stores its address for later connects, and receives readings through
                // onDataResponse.
                c208Invoker.bindDevice(new C208BindDeviceListener() {
                    @Override
                    public void onDataResponse(int spo, int pr) {
                        LogUtils.d(TAG,"bindDevice---->spo:"+spo+"pr:"+pr);
                        // Readings are packed into a Message for the handler so the TextViews are
                        // updated on the handler's thread, whichever thread runs this callback.
                        Message message=new Message();
                        message.arg1=spo;
                        message.arg2=pr;
                        message.what=RECEIVE_SPO_PR;
                        handler.sendMessage(message);
                        //接收完成血氧数据后断开与血氧仪的连接
                        c208Invoker.disconnectDevice(new C208DisconnectCommandListener() {
                            @Override
                            public void onDisconnected() {
                                LogUtils.d(TAG, "绑定成功，接收数据完成后断开蓝牙！");
                            }

                            @Override
                            public void onStateChanged(int oldState, int newState) {

                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        LogUtils.d(TAG, "绑定设备错误信息--->" + message);
                    }

                    @Override
                    public void onStateChanged(int oldState, int newState) {
                        LogUtils.d(TAG,"oldState:"+oldState+"---->newState:"+newState);
                    }

                    @Override
                    public void onBindDeviceSuccess(C208Device c208Device) {
                        LogUtils.d(TAG,"deviceInfo-->"+c208Device.toString());
                        // Keeping the address both in the field and in preferences lets the
                        // connect button work now and after a restart.
                        macAddress=c208Device.getDeviceMacAddress();
                        SharePreferenceUtil.put(MainActivity.this, MAC_ADDRESS_KEY,macAddress);
                    }

                    @Override
                    public void onBindDeviceFail(String failMessage) {
                        LogUtils.d(TAG, "绑定设备失败信息--->" + failMessage);
                    }
                });
                break;
            case R.id.connectDevice:
                if("".equals(macAddress)) {
                    LogUtils.d(TAG, "macAddress是空");
                    Toast.makeText(this, "请先绑定设备！！", Toast.LENGTH_SHORT).show();
                }else{
                    // The device is rebuilt from the stored address alone; no other field is set
                    // before connecting.
                    C208Device c208Device=new C208Device();
                    c208Device.setDeviceMacAddress(macAddress);
                    c208Invoker.connectDevice(c208Device, new C208ConnectDeviceListener() {
                        @Override
                        public void onDataResponse(int spo, int pr) {
                            LogUtils.d(TAG,"connectDevice---->spo:"+spo+"pr:"+pr);
                            // Same packing and disconnect-after-reading sequence as the bind flow,
                            // so each reading is followed by a disconnect request.
                            Message message=new Message();
                            message.arg1=spo;
                            message.arg2=pr;
                            message.what=RECEIVE_SPO_PR;
                            handler.sendMessage(message);
                            //接收完成血氧数据后断开与血氧仪的连接
                            c208Invoker.disconnectDevice(new C208DisconnectCommandListener() {
                                @Override
                                public void onDisconnected() {
                                    LogUtils.d(TAG, "连接成功，接收数据完成后断开蓝牙！");
                                }

                                @Override
                                public void onStateChanged(int oldState, int newState) {

                                }
                            });
                        }

                        @Override
                        public void onError(String message) {
                            LogUtils.d(TAG, "连接设备错误信息--->" + message);
                        }

                        @Override
                        public void onStateChanged(int oldState, int newState) {
                            LogUtils.d(TAG, "oldState:" + oldState + "---->newState:" + newState);
                        }


                        @Override
                        public void onConnectedDeviceSuccess() {
                            LogUtils.d(TAG,"onConnectedDeviceSuccess");
                        }

                        @Override
                        public void onConnectedDeviceFail(String failMessage) {
                            LogUtils.d(TAG, "连接设备失败信息--->" + failMessage);
                        }
                    });
                }
                break;
            case R.id.disconnect:
                // Manual disconnect; it passes no device, so it does not depend on macAddress
                // being set.
                c208Invoker.disconnectDevice(new C208DisconnectCommandListener() {
                    @Override
                    public void onDisconnected() {
                        LogUtils.d(TAG,"断开设备完成！！！");
                    }

                    @Override
                    public void onStateChanged(int oldState, int newState) {
                        LogUtils.d(TAG,"oldState:"+oldState+"---->newState:"+newState);
                    }
                });
                break;
        }
    }
}
