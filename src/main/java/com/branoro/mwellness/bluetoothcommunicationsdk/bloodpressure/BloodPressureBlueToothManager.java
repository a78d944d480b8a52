/*
 * Runs a blood-pressure sync session over BLE on top of AppBlueToothManager. After connection,
 * createService finds the service with its write and notify characteristics, enables
 * notifications, then writes a clock-set command and a sync request. Each notification is routed
 * by its command byte: time-sync results go to the callback, while record frames are parsed,
 * acknowledged and followed 200 ms later by the next request. A frame marked as single or empty
 * ends the session with a disconnect. Parsed records collect in the static upDataList, and the raw
 * last frame is saved in preferences so a repeated final record is recognised as old.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.bloodpressure;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.branoro.mwellness.bluetoothcommunicationsdk.bloodpressure.bean.BloodPressureBean;
import com.branoro.mwellness.bluetoothcommunicationsdk.frame.bluetooth.AppBlueToothManager;
import com.branoro.mwellness.bluetoothcommunicationsdk.frame.bluetooth.BlueToothCMDManager;
import com.branoro.mwellness.bluetoothcommunicationsdk.frame.comman.Debug;
import com.branoro.mwellness.bluetoothcommunicationsdk.frame.comman.HexUtils;
import com.branoro.mwellness.bluetoothcommunicationsdk.frame.comman.IOService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BloodPressureBlueToothManager extends AppBlueToothManager {
	public interface IBloodPressureBlueToothManager extends IAppBlueToothManager {
		void timeSyncSucess();// 校时成功
		void timeSyncFaild();// 校时失败
		void showSyncDataSuccess(ArrayList<BloodPressureBean> data_upload);// 同步数据成功
		void showSyncDataNumber(int syncNumber);// 同步数据记录次数
		void showNoNewData();// 同步数据-无新数据
		void showCreateServiceFiald();


		void showConnetSuccess();// 连接设备
		void showNotConnected();// 未连接设备

	}
	private static final String DEVICE_FILTER = "MW-BPM";
	private static final String DEVICE_TYPE="00";
	/**
	 * Command codes compared with the fifth byte of a notification; the result codes are compared
	 * with the sixth byte of a time-sync reply.
	 */
	private static final String CMD_timeSync = "33";
	private static final String CMD_timeSync_Faild = "01";
	private static final String CMD_timeSync_Sucess = "00";
	private static final String CMD_dataSync = "30";

	private String KEY_LastDataFromDevice = "KEY_LastDataFromDevice";// 最后一次数据，只有在全部同步成功后才进行保存
	public IBloodPressureBlueToothManager iBloodPressureBlueToothManager = null;// 回调接口

	public static final ArrayList<BloodPressureBean> upDataList = new ArrayList<BloodPressureBean>();// 上传的数据

	public BloodPressureBlueToothManager(Context context, IBloodPressureBlueToothManager _iBloodPressureBlueToothManager) {
		super(context, DEVICE_FILTER, _iBloodPressureBlueToothManager);
		iBloodPressureBlueToothManager = _iBloodPressureBlueToothManager;
		// Must run before syncData or syncData_finish use sp_load and sp_save for the last-record
		// key.
		IOService.init(context);// 初始化数据存储管理器
	}

	// 在连接到设备后，创建服务信道
	protected void createService(BleGattProfile profile) {

		// Picks the service whose upper-cased UUID contains 00001000-0000-1000, then inside it the
		// characteristic containing 00001002 for writes and 00001001 for notifications; if several
		// match, the last one in the list wins.
		List<BleGattService> services = profile.getServices();

		for (int i = 0; i < services.size(); i++) {
			if (String.format("%s", services.get(i).getUUID()).toUpperCase().contains("00001000-0000-1000")) {
				bleGattService = services.get(i);
				if (bleGattService != null) {
					List<BleGattCharacter> characters = bleGattService.getCharacters();
					for (int j = 0; j < characters.size(); j++) {
						Log.i("ddd", String.valueOf(characters.get(j).getUuid()));
						if (String.format("%s", characters.get(j).getUuid()).contains("00001002")) {
							writeBleGattCharacter = characters.get(j);
						}
						if (String.format("%s", characters.get(j).getUuid()).contains("00001001")) {
							loadBleGattCharacter = characters.get(j);
						}
					}
				}
			}
		}
		// All three must be found before notifications are enabled; then the clock-set and
		// sync-request commands are written back to back.
		if (bleGattService == null || writeBleGattCharacter == null || loadBleGattCharacter==null ){
			iBloodPressureBlueToothManager.showCreateServiceFiald();
		}else{
			createNotify();
			cmd_timeSync();
			cmd_dataSync();
		}
	}

	protected void onResponseFaild(int code) {

	}

	// 解析数据信道返回
	protected void switchNotiFy(UUID service, UUID character, byte[] value) {

		// Works on the hex text of the frame, two characters per byte, so substring(8, 10) is the
		// fifth byte and substring(10, 12) the sixth; it assumes at least five bytes, and command
		// bytes other than 33 and 30 are ignored.
		Log.i("BloodPressure", ByteUtils.byteToString(value));
		String dataFromDevice = ByteUtils.byteToString(value);
		String cmd_type = dataFromDevice.substring(8, 10);

		if (cmd_type.equals(CMD_timeSync)) {
			String cmd_result = dataFromDevice.substring(10, 12);
			if (cmd_result.equals(CMD_timeSync_Sucess)) {// 校时成功
				iBloodPressureBlueToothManager.timeSyncSucess();
			} else if (cmd_result.equals(CMD_timeSync_Faild)) {// 校时失败
				iBloodPressureBlueToothManager.timeSyncFaild();
			}
		} else if (cmd_type.equals(CMD_dataSync)) {// 同步数据，分一次同步和连续同步
			syncData(dataFromDevice);
		}
	}

	// 发送成功
	private void cmd_dataSync_success() {

		// Acknowledges the record just received with payload 01; the counter rises on every
		// acknowledgement, repeats included, and the new total goes to showSyncDataNumber.
		byte[] cmd = BlueToothCMDManager.getCMD(DEVICE_TYPE, CMD_dataSync, "01", 1);
		syncDataNumber++;
		iBloodPressureBlueToothManager.showSyncDataNumber(syncDataNumber);
		Debug.out("发送到血压计: 同步成功");
		bluetoothClient.write(diviceMAC_current, bleGattService.getUUID(), writeBleGattCharacter.getUuid(),
				cmd, bleWriteResponse);
	}

	// 同步数据
	private void cmd_dataSync() {
		Debug.out("发送到血压计: 请求同步");
		byte bs[] = BlueToothCMDManager.getCMD("00", CMD_dataSync, "00", 1);
		bluetoothClient.write(diviceMAC_current, bleGattService.getUUID(),writeBleGattCharacter.getUuid(), bs, bleWriteResponse);
	}

	// 校时
	private void cmd_timeSync() {
		long time = System.currentTimeMillis();
		// Clock text as six two-digit decimal fields, seconds first and two-digit year last, which
		// is why the command length is 6.
		SimpleDateFormat df = new SimpleDateFormat("ssmmHHddMMyy");
		Date d1 = new Date(time);
		String cmdDate = df.format(d1);
		byte bs[] = BlueToothCMDManager.getCMD(DEVICE_TYPE, CMD_timeSync, cmdDate, 6);
		bluetoothClient.write(diviceMAC_current, bleGattService.getUUID(), writeBleGattCharacter.getUuid(),
				bs, bleWriteResponse);
	}

	// 清除所有状态变量信息
	public void clear_all() {

		// Resets the session counters, stops scanning, disconnects and empties the static
		// upDataList, which is shared by every instance; preUnionFlag is static and is not reset
		// here.
		preUnionIndex = 0;// 指向重复次数
		syncDataNumber = 0;

		stopScan();
		disconnect();
		preUnionIndex = 0;
		upDataList.clear();
		System.gc();
	}

	// 清除本次扫描的信息，为下次扫描做准备
	public void clear_oneScan() {
		preUnionIndex = 0;// 指向重复次数
		syncDataNumber = 0;
		disconnect();
		preUnionIndex = 0;
	}

	// 将扫描到的设备交给回调
	public void foundDevice(SearchResult searchResult) {
		if (searchResult.getName().contains(DEVICE_FILTER)) {
			iBloodPressureBlueToothManager.foundDevice(searchResult);
		}
	}

	/**
	 * Raw frame of the last accepted record; static, so duplicate detection carries across
	 * instances, while preUnionIndex counts consecutive returns of that same frame.
	 */
	private static String preUnionFlag = "";// 最后一条合理记录
	private int preUnionIndex = 0;// 指向重复次数的指针
	private final int preUnionIndexMax = 5;// 最重复次数，超过该次数则不再尝试
	int syncDataNumber = 0;// 同步数据记录次数

	// 数据同步完成后的处理
	private void syncData_finish() {
		syncDataNumber = 0;
		if (!TextUtils.isEmpty(preUnionFlag)) {
			IOService.sp_save(KEY_LastDataFromDevice, preUnionFlag);
		}
	}

	/**
	 * 解析记录
	 *
	 * @param dataFromDevice
	 *            整条操作命令
	 */
	private void paresData(String dataFromDevice) {
		// A frame equal to the last accepted one is a repeat: it is acknowledged and re-requested
		// up to five times, and the sixth consecutive repeat resets the counter and sends nothing,
		// which stops the request chain.
		if (preUnionFlag.equals(dataFromDevice)) {
			if (preUnionIndex < preUnionIndexMax) {
				preUnionIndex++;
				Debug.out("血压记录有重复的,第N次尝试" + preUnionIndex);
				cmd_dataSync_success();
				// The next request runs on a separate thread after 200 ms so the acknowledgement
				// write is issued first.
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						cmd_dataSync();
					}
				}.start();
			} else {// 不再进行尝试
				preUnionIndex = 0;
			}
		} else {// 将本次记录设置为最新记录
			preUnionIndex = 0;// 指向重复次数的指针归零
			BloodPressureBean bloodPressureBean = new BloodPressureBean();

			// Data fields 1 to 5 are read as seconds, minutes, hours, day and month; no year is
			// read.
			int s = HexUtils
					.HexToInt(BlueToothCMDManager.getData(dataFromDevice, 1));
			int m = HexUtils
					.HexToInt(BlueToothCMDManager.getData(dataFromDevice, 2));
			int h = HexUtils
					.HexToInt(BlueToothCMDManager.getData(dataFromDevice, 3));
			int d = HexUtils
					.HexToInt(BlueToothCMDManager.getData(dataFromDevice, 4));
			int M = HexUtils
					.HexToInt(BlueToothCMDManager.getData(dataFromDevice, 5));
			// Each part is zero-padded to two digits, so hours 9, minutes 5 and seconds 4 give
			// time "09:05:04"; the date is month and day in the same form.
			String strM = String.valueOf(M);
			if (M < 10) {
				strM = "0" + strM;
			}
			String strd = String.valueOf(d);
			if (d < 10) {
				strd = "0" + strd;
			}
			String strs = String.valueOf(s);
			if (s < 10) {
				strs = "0" + strs;
			}
			String strm = String.valueOf(m);
			if (m < 10) {
				strm = "0" + strm;
			}
			String strh = String.valueOf(h);
			if (h < 10) {
				strh = "0" + strh;
			}

			bloodPressureBean.date = strM + "-" + strd;
			bloodPressureBean.time = strh + ":" + strm + ":" + strs;
			// Each value is a 16-bit number, high byte first. For example 0x01 and
			// 0x2C give 1*256+44=300.
			bloodPressureBean.high = HexUtils.HexToInt(BlueToothCMDManager
					.getData(dataFromDevice, 6)) * 256
					+ HexUtils.HexToInt(BlueToothCMDManager.getData(
							dataFromDevice, 7));
			bloodPressureBean.low = HexUtils.HexToInt(BlueToothCMDManager
					.getData(dataFromDevice, 8)) * 256
					+ HexUtils.HexToInt(BlueToothCMDManager.getData(
							dataFromDevice, 9));
			bloodPressureBean.bpm = HexUtils.HexToInt(BlueToothCMDManager
					.getData(dataFromDevice, 10)) * 256
					+ HexUtils.HexToInt(BlueToothCMDManager.getData(
							dataFromDevice, 11));

			BloodPressureManager.setBloodPressureLevel(bloodPressureBean);

			upDataList.add(bloodPressureBean);// 将记录放入待上传序列
			cmd_dataSync_success();
			preUnionFlag = dataFromDevice;
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cmd_dataSync();
				}
			}.start();
		}
	}

	// 同步数据，分一次同步和连续同步
	private void syncData(String dataFromDevice) {
		// Data field 0 decides the handling: 00 means no new records, 01 a single record ending
		// the sync, anything else a record in a continuing series.
		String dataSize = BlueToothCMDManager.getData(dataFromDevice, 0);
		if (dataSize.equals("00")) {// 没有新数据

			syncData_finish();
			iBloodPressureBlueToothManager.showNoNewData();
			disconnect(diviceMAC_current);
			Debug.out("血压计内没有新数据");

		} else if (dataSize.equals("01")) {// 只有一条数据
			// syncData_finish resets syncDataNumber first, so the check below reduces to comparing
			// the whole frame with the one saved under KEY_LastDataFromDevice; a match means the
			// record was already synced.
			syncData_finish();
			if (syncDataNumber == 0 && dataFromDevice.equals(IOService.sp_load(KEY_LastDataFromDevice))) {
				syncData_finish();
				iBloodPressureBlueToothManager.showNoNewData();
			} else {
				// Saves the raw frame before parsing; paresData still acknowledges it and
				// schedules another request, while this branch reports the whole upDataList and
				// disconnects.
				IOService.sp_save(KEY_LastDataFromDevice, dataFromDevice);
				paresData(dataFromDevice);
				BloodPressureBean temp = upDataList.get(upDataList.size() - 1);
				iBloodPressureBlueToothManager.showSyncDataSuccess(upDataList);
				disconnect(diviceMAC_current);
				Debug.out("数据已更新完毕" + dataSize);
			}

		} else {// 表示是连续数据，均存
			// Continuing series: parse, acknowledge and request the next record, with no list
			// reported until a 00 or 01 frame arrives.
			paresData(dataFromDevice);
		}
	}

}
