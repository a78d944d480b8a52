/*
 * FragmentActivity counterpart of BaseActivity. It registers for BaseActivity.ACTION_LOGOUT in
 * onCreate, finishes when that broadcast arrives, and unregisters in onDestroy. Because both
 * classes share the action, one logout broadcast closes activities of either kind.
 */
package com.ralvaria.xinxiao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		registerReceiver(mLogoutReceiver, new IntentFilter(BaseActivity.ACTION_LOGOUT));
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
