/*
 * Talks to a body scale over Bluetooth LE on top of AppBlueToothManager and passes decoded
 * readings to an IWeightBlueToothManager listener. The parent hands the GATT profile to
 * createService, which picks a service and its write and notify characteristics and then enables
 * notifications. Each notification reaches switchNotiFy, which reads the hex text as a weight
 * frame, a body-composition frame or a disconnect signal. The sex, height and age set through
 * setUserInfo are used for BMI, and they are written to the scale once, at the first stable weight
 * after each scan.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.weight;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.branoro.mwellness.bluetoothcommunicationsdk.frame.bluetooth.AppBlueToothManager;
import com.branoro.mwellness.bluetoothcommunicationsdk.frame.comman.HexUtils;
import com.branoro.mwellness.bluetoothcommunicationsdk.frame.comman.IOService;
import com.branoro.mwellness.bluetoothcommunicationsdk.frame.comman.WeightUnitUtils;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙体重管理
 */
public class WeightBlueToothManager extends AppBlueToothManager {

	private static final String DEVICE_FILTER = "MW-S";
	public IWeightBlueToothManager iWeightBlueToothManager = null;
	private byte sex;// 男女
	private int height;// 身高
	private int age;// 年龄

	/**
	 * Set to true when the first stable weight triggers sendPersonData2Device, so the user data
	 * goes out only once per session; scan clears it again.
	 */
	private boolean ifSendPersonData2Device = false;// 是否已发送用户数据

	public WeightBlueToothManager(Context context,
			WeightBlueToothManager.IWeightBlueToothManager _iWeightBlueToothManager) {
		super(context, DEVICE_FILTER, _iWeightBlueToothManager);
		iWeightBlueToothManager = _iWeightBlueToothManager;
		IOService.init(context);
	}

	// FFB0
	@Override
	protected void createService(BleGattProfile _bleGattProfile) {

		// Keeps a service whose upper-cased UUID text contains FFB0. Among its characteristics,
		// property 12 selects the write characteristic and 16 the notify one, and a later match
		// replaces an earlier one.
		List<BleGattService> services = _bleGattProfile.getServices();

		for (int i = 0; i < services.size(); i++) {
			String uuid = String.format("%s", services.get(i).getUUID())
					.toUpperCase();

			if (uuid.contains("FFB0")) {

				bleGattService = services.get(i);

				if (bleGattService != null) {
					List<BleGattCharacter> characters = bleGattService
							.getCharacters();
					for (int j = 0; j < characters.size(); j++) {

						if (characters.get(j).getProperty() == 12)
							writeBleGattCharacter = characters.get(j);

						if (characters.get(j).getProperty() == 16)
							loadBleGattCharacter = characters.get(j);
					}
				}
			}
		}

		// If any of the three is missing, notifications are not enabled and the listener gets
		// showCreateServiceFiald instead.
		if (bleGattService == null || writeBleGattCharacter == null
				|| loadBleGattCharacter == null) {

			iWeightBlueToothManager.showCreateServiceFiald();
			return;
		}

		createNotify();
	}

	@Override
	protected void onResponseFaild(int i) {
	}
	
	/**
	 * 开始扫描，并重置用户数据发送标记
	 */
	@Override
	public void scan(Activity _activity) {
		super.scan(_activity);
		// Cleared after super.scan, so the next session sends the user data again at its first
		// stable reading.
		ifSendPersonData2Device = false;
	}

	public interface IWeightBlueToothManager extends
			AppBlueToothManager.IAppBlueToothManager {

		public void showCreateServiceFiald();

		public void showNotConnected();

		public void showConnetSuccess();

		public void weightFromDevice(String weight, boolean ifStable);

		public void healthInfoFromDevice(String weight, String[] data);
	}

	/**
	 * 设备数据更新
	 */
	@Override
	protected void switchNotiFy(UUID _service, UUID _character, byte[] _value) {

		Log.i("Weight", ByteUtils.byteToString(_value));
		// The text holds two characters per byte, so substring(6, 8) is the fourth byte. A value
		// shorter than five bytes makes these substring calls throw before the disconnect check is
		// reached.
		String dataFromDevice = ByteUtils.byteToString(_value);

		// 精确体重

		if (dataFromDevice.substring(6, 8).equals("01")
				&& dataFromDevice.substring(8, 10).equals("FE")) {

			boolean isStable = false;
			// Characters 16–18 equal to "AA" mark the reading as stable.
			String isS = dataFromDevice.substring(16, 18);
			if (isS.equals("AA") || isS.equals("AA"))
				isStable = true;
			iWeightBlueToothManager.weightFromDevice(
					getWeightValue(dataFromDevice), isStable);
			// The flag is set before sending, so later stable readings in the same session do not
			// send the user data again.
			if (isStable && !ifSendPersonData2Device) {
				ifSendPersonData2Device = true;

				sendPersonData2Device();
			}
		}

		// 脂肪测量
		if (dataFromDevice.substring(6, 8).equals("01")
				&& dataFromDevice.substring(8, 10).equals("FD")) {
			// Weight is characters 10–14 converted by HexUtils.HexToInt and divided by 10, e.g. a
			// converted value of 605 gives "60.5".
			double weight = (double) (Double.valueOf(HexUtils
					.HexToInt(dataFromDevice.substring(10, 14)))) / 10.0f;
			DecimalFormat df = new DecimalFormat("##0.0");// 控制输出的小数点后的位数

			String[] strW = getWeightInfo(dataFromDevice);

			iWeightBlueToothManager.healthInfoFromDevice(df.format(weight),
					strW);

		}

		/** 连接断开 **/
		if (Arrays.equals(_value, getDevDisConnect())) {
			iWeightBlueToothManager.deviceDisConnected();
		}
	}

	public static byte[] getDevDisConnect() {

		// Builds a new array on each call; the positions not set here stay 0.
		byte[] lenB = new byte[7];
		lenB[0] = (byte) 0xAA;
		lenB[1] = (byte) 0x00;
		lenB[2] = (byte) 0x00;
		lenB[4] = (byte) 0x00;
		lenB[5] = (byte) 0x02;
		return lenB;
	}

	public static String getWeightValue(String data) {
		String value;

		// Characters 12–16, divided by 10, give the reading, and characters 10–12 give its unit.
		// E.g. a converted 1200 with unit "01" gives 120.0, and changeJIN2KG turns that into
		// "60.0".
		float wt = Float.valueOf(HexUtils.HexToInt(data.substring(12, 16)))
				.floatValue() / 10.0f;

		if (data.substring(10, 12).equals("00"))// 公斤.斤.英磅 0x00：公斤，0x01：斤，0x02：磅
			value = String.valueOf(wt);
		else if (data.substring(10, 12).equals("01"))
			value = String.valueOf(WeightUnitUtils.getInstance()
					.changeJIN2KG(wt));
		else
			value = String.valueOf(WeightUnitUtils.getInstance().changeBL2KG(
					wt));

		return value;
	}

	private double getBMI(double weight, double height) {
		// Height is in centimetres, e.g. 60 kg at 170 cm gives 60 / 1.7² ≈ 20.76. Before
		// setUserInfo runs, height is 0 and the double division gives Infinity.
		return weight / Math.pow(Double.valueOf(height) / 100.0f, 2);
	}

	/**
	 * 获取当前体围信息
	 * 
	 * @param data
	 * @return
	 */
	public String[] getWeightInfo(String data) {
		DecimalFormat df = null;
		// Slots hold: 0 BMI, 1 body fat, 2 the AcceMuscle field (characters 26–30), 3 the phy_age
		// field (22–26), 4 water rate (18–22) and 5 the body-profile number (30–34). Every slot
		// but 0 and 5 is a converted field divided by 10.
		String[] value = new String[6];

		// 0 BMI
		double bmi = getBMI(
				Double.valueOf(HexUtils.HexToInt(data.substring(10, 14))) / 10,
				height);
		df = new DecimalFormat("##0.0");// 控制输出的小数点后的位数
		value[0] = String.valueOf(df.format(bmi));

		double bodyfat = Double.valueOf(
				HexUtils.HexToInt(data.substring(14, 18))).doubleValue() / 10.0f;
		value[1] = String.valueOf(bodyfat);

		double waterRate = Double.valueOf(
				HexUtils.HexToInt(data.substring(18, 22))).doubleValue() / 10.0f;
		value[4] = String.valueOf(waterRate);

		double phy_age = Double.valueOf(
				HexUtils.HexToInt(data.substring(22, 26))).doubleValue() / 10.0f;
		value[3] = String.valueOf(phy_age);

		double AcceMuscle = Double.valueOf(
				HexUtils.HexToInt(data.substring(26, 30))).doubleValue() / 10.0f;
		value[2] = String.valueOf(AcceMuscle);

		// 体型轮廓号
		int num_body = Double.valueOf(
				HexUtils.HexToInt(data.substring(30, 34))).intValue();
		value[5] = String.valueOf(num_body);

		return value;
	}

	/**
	 * 
	 * @param _sex
	 *            0,1
	 * @param _height
	 * @param _age
	 */
	public void setUserInfo(byte _sex, int _height, int _age) {
		// Set these before the scale reports: getBMI reads height, and sendPersonData2Device sends
		// all three at the first stable weight.
		this.sex = _sex;
		this.height = _height;
		this.age = _age;
	}

	/**
	 * AA 55 0A 01 01 64（160） 13（20） 00 0000
	 */
	private void sendPersonData2Device() {
		// The frame is a fixed five-byte header, then height, age, a sex byte and two zero bytes,
		// built as hex text and converted with ByteUtils.stringToBytes.
		StringBuffer sb = new StringBuffer();

		sb.append("AA");
		sb.append("55");
		sb.append("0A");
		sb.append("01");
		sb.append("01");
		sb.append(HexUtils.IntToHexWithOutHead(height));
		sb.append(HexUtils.IntToHexWithOutHead(age));

		// Any sex value other than 0 is sent as 01.
		if (sex == 0)
			sb.append("00");
		else
			sb.append("01");

		sb.append("0000");

		byte[] data = ByteUtils.stringToBytes(sb.toString());

		// Writes to the current device through the service and write characteristic chosen in
		// createService. It is only called from switchNotiFy, after a notification has arrived.
		bluetoothClient.write(diviceMAC_current, bleGattService.getUUID(),
				writeBleGattCharacter.getUuid(), data, bleWriteResponse);
	}
}
