/*
 * Bound service that starts push messaging through PushManager when a client binds and stops it
 * when the client unbinds. The framework runs onCreate before onBind, so the binder exists by the
 * time it is used; the binder also hands clients the service instance. startPushListen stores the
 * application context in the context field that stopPushListen passes on, so a stop depends on an
 * earlier start.
 */
package com.ralvaria.xinxiao.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;

public class PushManageService extends Service {

    private static final String TAG = "PushManageService";

    private PushBindServiceBinder serviceBinder;

    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind...");
        // Push work starts on each bind, before the binder is returned to the client.
        serviceBinder.startPushListen();
        return serviceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind...");
        serviceBinder.stopPushListen();
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        serviceBinder = new PushBindServiceBinder();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class PushBindServiceBinder extends Binder {

        public PushManageService getService() {
            // Return this service instance so clients can call public methods
            return PushManageService.this;
        }

        /**
         * 开启Push服务
         */
        public void startPushListen() {
            Log.i(TAG, "Start PushMessage Listen");
            try {
                // Saved for stopPushListen, which passes it to PushManager.stopWork.
                context = getApplicationContext();
                PushManager.startWork(getApplicationContext(), 
                                      0,
                                      "YOUR_PUSH_API_KEY");
            } catch (Exception e) {
                // A failure to start is only logged; the bind still returns the binder.
                Log.e(TAG, "Start GPS location Error");
            }
        }

        /**
         * 停止Push服务
         */
        public void stopPushListen() {
            PushManager.stopWork(context);
        }
    }

}
