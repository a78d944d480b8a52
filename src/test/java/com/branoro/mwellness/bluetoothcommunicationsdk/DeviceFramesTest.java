/*
 * Checks the frame helpers against fixed hex frames: getCMD builds meter commands, getWeightValue
 * reads a scale frame as kilograms in text, and getCMDType reads a frame's command type.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.branoro.mwellness.bluetoothcommunicationsdk.frame.bluetooth.BlueToothCMDManager;
import com.branoro.mwellness.bluetoothcommunicationsdk.weight.WeightBlueToothManager;
import com.inuker.bluetooth.library.utils.ByteUtils;

/** The meter's and the scale's frame codecs. */
public class DeviceFramesTest {

	@Test
	public void meterCommandsCarryTheirLengthAndCrc16() {
		assertEquals("AA55080030008E4A", ByteUtils.byteToString(BlueToothCMDManager.getCMD("00", "30", "00", 1)));
		assertEquals("AA55080030018E4B", ByteUtils.byteToString(BlueToothCMDManager.getCMD("00", "30", "01", 1)));
		// The last argument counts payload bytes: 6 for these twelve hex digits, and 1 for the
		// two-digit payloads above.
		assertEquals("AA550D0033453015211225B1A6",
				ByteUtils.byteToString(BlueToothCMDManager.getCMD("00", "33", "453015211225", 6)));
	}

	@Test
	public void scaleWeightFramesAreReadInKilograms() {
		assertEquals("68.0", WeightBlueToothManager.getWeightValue("AA550901FE0002A8AA"));
		assertEquals("65.0", WeightBlueToothManager.getWeightValue("AA550901FE010514AA"));
	}

	@Test
	public void scaleFrameCommandTypeIsReadAsHex() {
		// Expecting 0xFE shows that the type is parsed as hex.
		assertEquals(0xFE, BlueToothCMDManager.getCMDType("AA550901FE0002A8AA"));
	}
}
