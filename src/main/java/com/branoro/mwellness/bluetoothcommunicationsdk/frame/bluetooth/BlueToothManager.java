/*
 * Wraps a BluetoothClient to enable Bluetooth, run 10-second BLE scans, connect to a device and
 * watch its connection status, forwarding each event to an IBlueToothManager callback. scan checks
 * the adapter first and, if it is off, asks the user to enable it through an activity result that
 * checkopenBluetoothResult handles before scanning. Named scan results go to the subclass's
 * foundDevice and unnamed ones are dropped. connect stops any scan, starts the connection and
 * replaces the per-device status listener; disconnect unregisters that listener and the Bluetooth
 * state listener, which scan registers again.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.frame.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;

public abstract class BlueToothManager {
    
	/**
	 * Request code for the enable-Bluetooth activity; checkopenBluetoothResult ignores results
	 * carrying any other code.
	 */
	private static final byte OPEN_BLUETOOTH = 1;

	private boolean ifScaning = false;
	private long preTime = 0;
	private long spaceTime = 3000;
	
	private BluetoothAdapter mBluetoothAdapter;
	public BluetoothClient	bluetoothClient;	
	private SearchRequest searchRequest = null;
	private SearchResponse searchResponse = null;
	protected final ArrayList<SearchResult> searchResultList_all = new ArrayList<SearchResult>();
	
	/**
	 * Cleared at the start of each scan; while false, stopScan and the end of a search report
	 * searchStopped.
	 */
	boolean	ifFindDevices = false;;
	private BleConnectStatusListener mBluetoothBondListener;
	private IBlueToothManager iBlueToothManager;
	private BluetoothStateListener bluetoothStateListener;
	/**
	 * Device whose status listener is registered, so the next connect can unregister it first.
	 */
	private String mBondMac;

	public BlueToothManager(Context context,IBlueToothManager iBlueToothManager) {
		bluetoothClient = new BluetoothClient(context);
		// Each search runs BLE discovery for 10,000 ms.
		searchRequest = new SearchRequest.Builder().searchBluetoothLeDevice(10*1000).build();
		
		searchResponse = new SearchResponse() {
			@Override
			public void onSearchStarted() {
				// iBlueToothManager is assigned at the end of the constructor, before any search
				// can start.
				BlueToothManager.this.iBlueToothManager.searchDevice();
			}
			
			@Override
			public void onDeviceFounded(SearchResult searchResult) {
				
				// A null result reports notFoundDevice_oneSearch and does not end the search.
				if (null == searchResult) {
					BlueToothManager.this.iBlueToothManager.notFoundDevice_oneSearch();
					
				}else{
					String name = searchResult.getName();
					// Only named devices reach foundDevice, so subclass name filters never see
					// unnamed ones.
					if(!TextUtils.isEmpty(name)){
						foundDevice(searchResult);
					}else {
						if ((System.currentTimeMillis() - preTime) >= spaceTime) {
							preTime = System.currentTimeMillis();
						}
					}
				}
				
			}
			
			@Override
			public void onSearchStopped() {
				// Clearing this lets the next scan start a new search instead of reporting
				// alreadySearching.
				ifScaning = false;
			    if (!ifFindDevices) {
			    	BlueToothManager.this.iBlueToothManager.searchStopped();
			    	BlueToothManager.this.iBlueToothManager.notFoundDevice(); //显示未找到设备的界面
				}
			}
			
			@Override
			public void onSearchCanceled() {
				
			}
		};
		this.iBlueToothManager = iBlueToothManager;
        
        initBlueToothState();
	}

	private void initBlueToothState() {
		
		bluetoothStateListener = new BluetoothStateListener() {
			@Override
			public void onBluetoothStateChanged(boolean openOrClosed) {
			    //蓝牙打开/关闭事件的处理
				BlueToothManager.this.iBlueToothManager.showBluetoothState(openOrClosed);
			}
		};
		bluetoothClient.registerBluetoothStateListener(bluetoothStateListener);
	}
	
	protected abstract void foundDevice(SearchResult result);
	
	private void createConnectStateLisener(final String mac) {
        // Keeps at most one status listener, tied to the most recently connected mac.
        if (mBluetoothBondListener != null && mBondMac != null) {
            bluetoothClient.unregisterConnectStatusListener(mBondMac, mBluetoothBondListener);
        }
        mBondMac = mac;
        mBluetoothBondListener = new BleConnectStatusListener() {
            @Override
            public void onConnectStatusChanged(String mac, int status) {
            	
            	// Status 16 reports deviceConnected and 32 reports deviceDisConnected and tears
            	// down; other values are ignored.
            	if (status == 16) {
            	    //连接成功
            		BlueToothManager.this.iBlueToothManager.deviceConnected();
				} else if (status == 32) {
				    //断开连接
					BlueToothManager.this.iBlueToothManager.deviceDisConnected();
					// This also unregisters the Bluetooth state listener until the next scan.
					disconnect(mac);
				}
            }
        };
        
        bluetoothClient.registerConnectStatusListener(mac, mBluetoothBondListener);
    }
	
	protected void disconnect(String mac) {

		// Cleared even when mac is empty and the method returns without doing anything else.
		ifScaning = false;
		if(TextUtils.isEmpty(mac)) {
			return;
		}
		bluetoothClient.disconnect(mac);
		if(mBluetoothBondListener!=null){
			bluetoothClient.unregisterConnectStatusListener(mac, mBluetoothBondListener);
		}
		if (bluetoothStateListener != null) {
			bluetoothClient.unregisterBluetoothStateListener(bluetoothStateListener);
		}
		stopScan();
	}
	
	
	/**
	 * 判断蓝牙是否打开
	 */
	public boolean ifBluetoothOpen(Activity activity) {

		BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
		// Also caches the adapter; a device with no adapter counts as closed.
		mBluetoothAdapter = bluetoothManager.getAdapter();
		return (mBluetoothAdapter == null ? false : mBluetoothAdapter.isEnabled());
	}
	
	/**
	 * 检查开启蓝牙的结果
	 */
	public void checkopenBluetoothResult(Activity activity,int requestCode, int resultCode){
		if (requestCode == OPEN_BLUETOOTH) {

		    // -1 is Activity.RESULT_OK; the adapter is checked again before reporting success and
		    // scanning.
		    if (resultCode == -1) {
		    	
		    	if (ifBluetoothOpen(activity)) {
		    		iBlueToothManager.openBluetoothSuccess();
		    		scan(activity);
				} else {
					iBlueToothManager.openBluetoothFiald();
				}
			} else {
				iBlueToothManager.openBluetoothFiald();
			}
		}
	}
	
    public void openBluetooth(Activity activity) {
    	// Reported even when the adapter is already on and no request is sent.
    	iBlueToothManager.openBluetooth();
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // checkopenBluetoothResult recognises the answer by OPEN_BLUETOOTH.
            activity.startActivityForResult(enableBtIntent, OPEN_BLUETOOTH);
        }
    }
    
    public void connect(String mac, BleConnectOptions options,BleConnectResponse response) {
    	
    	// Also reports searchStopped while ifFindDevices is false.
    	stopScan();
		
    	bluetoothClient.connect(mac,options,response);
    	
		// Each call unregisters the previous status listener and registers a new one.
		createConnectStateLisener(mac);
	}
    
    public void scan(Activity activity) {
    	
    	// Registered again here after a disconnect unregistered it.
    	bluetoothClient.registerBluetoothStateListener(bluetoothStateListener);
    	if(!ifBluetoothOpen(activity)){
        	openBluetooth(activity);
        }else {
			// A scan while one is running only reports alreadySearching.
			if (ifScaning) {
				iBlueToothManager.alreadySearching();
			}else{
				// The full list is emptied per search; the subclass clears its filtered list
				// separately.
				searchResultList_all.clear();
			    ifFindDevices = false;
				ifScaning = true;
				iBlueToothManager.searchDevice();
				bluetoothClient.search(searchRequest, searchResponse);
			}
		}
    }
    
    public ArrayList<SearchResult> getSearchResultList_all() {
		return searchResultList_all;
	}
    
    public void stopScan() {
    	if (!ifFindDevices) {
    		iBlueToothManager.searchStopped();
		}
    	
		ifScaning = false;
		bluetoothClient.stopSearch();
	}

}
