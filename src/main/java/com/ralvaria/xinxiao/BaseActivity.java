/*
 * Activity base that closes itself on a logout broadcast. onCreate registers mLogoutReceiver for
 * ACTION_LOGOUT, the receiver calls finish, and onDestroy unregisters it. Subclasses that override
 * either method must call super to keep that pairing.
 */
package com.ralvaria.xinxiao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BaseActivity extends Activity {

	/**
	 * BaseFragmentActivity listens for this same action, so one broadcast finishes open activities
	 * of both base types.
	 */
	public static final String ACTION_LOGOUT = "com.ralvaria.xinxiao.action.LOGOUT";
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		registerReceiver(mLogoutReceiver, new IntentFilter(ACTION_LOGOUT));
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mLogoutReceiver);
		super.onDestroy();
	}

	BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	finish();
        }
    };
}
