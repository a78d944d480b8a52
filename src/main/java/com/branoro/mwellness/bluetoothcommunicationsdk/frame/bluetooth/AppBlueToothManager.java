/*
 * Adds device-name filtering, connection with bounded automatic retry, and notify and write
 * response handling on top of the scan and connect base class. GATT service setup, notification
 * parsing and write-failure handling are left to subclasses. Scan results whose name contains the
 * filter string are collected and reported, and connect(mac) falls back to the first filtered
 * result when mac is empty. The notify and write callbacks are built only after a successful
 * connect and just before createService runs, so createNotify needs that connect plus
 * bleGattService and loadBleGattCharacter set. The flags ifConneced, ifConnecedSuccess and
 * ifCreateNotify track the attempt, the link and the subscription, and disconnect clears all
 * three.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.frame.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.UUID;

public abstract class AppBlueToothManager extends BlueToothManager  {

	public BleWriteResponse bleWriteResponse;
	public BleNotifyResponse bleNotifyResponse;
	private IAppBlueToothManager iAppBlueToothManager;
	public BleGattService bleGattService;
	public BleGattCharacter loadBleGattCharacter;
	public BleGattCharacter writeBleGattCharacter;
	public String diviceMAC_current = null;
	/**
	 * Set true as soon as an attempt starts, not when the link is up, so it blocks a second
	 * attempt; ifConnecedSuccess marks a live link.
	 */
	public boolean ifConneced = false;
	public boolean ifConnecedSuccess;
	
	/**
	 * Substring matched against device names; the constructor always overwrites this default.
	 */
	private String DEVICE_FILTER = "MW-S";
	protected final ArrayList<SearchResult> searchResultList_filter = new ArrayList<SearchResult>();
	private boolean ifCreateNotify = false;

	public static abstract interface IAppBlueToothManager extends IBlueToothManager {
        public void showNotConnected();
		public void connecting();
		public void alreadyConnecting();
		public void showConnetFaild_retry();
	}
	
	public AppBlueToothManager(Context context, String deviceFilter,IAppBlueToothManager iAppBlueToothManager) {
		super(context,iAppBlueToothManager);
		this.iAppBlueToothManager = iAppBlueToothManager;
		this.DEVICE_FILTER = deviceFilter;
	}
	
	/**
	 * Each named result goes into searchResultList_all, but only names containing the filter go
	 * into the filtered list, become diviceMAC_current and reach the callback. Repeated reports of
	 * the same device are added again each time. A match with RSSI 0 triggers disconnect, which
	 * also stops the scan, yet it is still added and reported.
	 */
	protected void foundDevice(SearchResult searchResult) {

		Log.i("BlueTooth",searchResult.getName().toString() + searchResult.getAddress());
		if(searchResult.getName().contains(this.DEVICE_FILTER)){
			diviceMAC_current = searchResult.getAddress();
			searchResultList_filter.add(searchResult);
			if (searchResult.getRssi() == 0){
				disconnect();
			}
			iAppBlueToothManager.foundDevice(searchResult);
		}
		searchResultList_all.add(searchResult);
	}
	
	public void connect(String mac) {
		
		// A call while an attempt is in progress only stops the scan and reports
		// alreadyConnecting.
		if(ifConneced){
			stopScan();
			iAppBlueToothManager.alreadyConnecting();
		}else{
			ifConneced = true;
			// One library retry and 8000 ms timeouts for both connect and service discovery; the
			// outer retry in connecedFaild runs on top of this.
			int connectCount = 1;
			int connectTimeOUT = 8000;
			BleConnectOptions options = new BleConnectOptions.Builder()
					.setConnectRetry(connectCount)
					.setConnectTimeout(connectTimeOUT)
					.setServiceDiscoverRetry(connectCount)
					.setServiceDiscoverTimeout(connectTimeOUT)
					.build();
			
			iAppBlueToothManager.connecting();
			// With an empty mac and at least one filtered result the first found device is used,
			// e.g. connect("") after two matches connects to the earlier one; otherwise mac is
			// used as given.
			diviceMAC_current = (TextUtils.isEmpty(mac)&&searchResultList_filter.size()>0)?searchResultList_filter.get(0).getAddress():mac;
			
			connect(diviceMAC_current,options,new BleConnectResponse() {
				@Override
				public void onResponse(int code, BleGattProfile data) {
					// Code 0 is success; any other code goes to connecedFaild, which acts only on
					// negative codes.
					if (code == 0) {
						connecedSuccess(data);
					}else{
						connecedFaild(code);
					}
				}
			});
		}
	}
	
	public void scan(Activity activity) {
		super.scan(activity);
		// Cleared after the base scan starts so a later connect is not rejected as already in
		// progress.
		ifConneced = false;
		searchResultList_filter.clear();
	}
	
	private final byte connectMaxCount = 5;	
	/**
	 * With the counter starting at 0, failures one to five each retry (counter 0 to 4 pass the
	 * check); the sixth resets it and reports showConnetFaild.
	 */
	private byte connectCurCount =0 ;
	private void connecedFaild(int code) {
		if(code < 0){ //连接失败
			if(connectCurCount < connectMaxCount){
				connectCurCount ++;
				try {
					// This pause blocks the thread that delivered the failure callback.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Cleared so the recursive connect is not rejected as alreadyConnecting.
				ifConneced = false;
				connect(diviceMAC_current);
			}else{ //连接失败超过指定次数，不再继续
				connectCurCount = 0;	//重置
				ifConneced = false;
				ifConnecedSuccess = false;
				iAppBlueToothManager.showConnetFaild();
			}
		}
	}

	public ArrayList<SearchResult> getSearchResultList_filter() {
		return searchResultList_filter;
	}
	
	private void connecedSuccess(BleGattProfile profile)
	{
		ifConnecedSuccess = true;
		iAppBlueToothManager.deviceConnected();
        //注册回调
        bleNotifyResponse = new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                switchNotiFy(service, character, value);
            }

            @Override
            public void onResponse(int code) {
            	// A -1 notify response is reported as retry three times (counter 0, 1, 2); the
            	// fourth reports showConnetFaild and resets the counter.
            	if(code == -1){
            		if(showConnetFaild_retry_CUR < showConnetFaild_retry_MAX){
            			iAppBlueToothManager.showConnetFaild_retry();
            			showConnetFaild_retry_CUR ++;
            		}else{
            			iAppBlueToothManager.showConnetFaild();
            			showConnetFaild_retry_CUR = 0;
            		}
            	}
            }
        };
		
        bleWriteResponse = new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                // Negative write codes go to the subclass; successful writes are not reported.
                if (code < 0) {
                	onResponseFaild(code);
                }
            }
        };
        // Runs last so the subclass can rely on both response objects already existing.
        createService(profile);
	}
	
	/**
	 * Clears all flags and reports showNotConnected even when diviceMAC_current is empty and the
	 * base call returns early.
	 */
	public void disconnect(){
		super.disconnect(diviceMAC_current);
		ifConneced = false;
		ifConnecedSuccess = false;
		ifCreateNotify = false;
		iAppBlueToothManager.showNotConnected();
	}
	
	
	protected abstract void createService(BleGattProfile profile);
	
	public void createNotify() {
		
		// Repeat calls are no-ops until disconnect clears the flag.
		if (!ifCreateNotify) {
			ifCreateNotify = true;
			bluetoothClient.notify(diviceMAC_current, bleGattService.getUUID(), loadBleGattCharacter.getUuid(), bleNotifyResponse);
		}
	};

	protected abstract void switchNotiFy(UUID service, UUID character, byte[] value);

	
	protected abstract void onResponseFaild(int code);

	private final int showConnetFaild_retry_MAX = 3;
	private int showConnetFaild_retry_CUR = 0;
	
}
