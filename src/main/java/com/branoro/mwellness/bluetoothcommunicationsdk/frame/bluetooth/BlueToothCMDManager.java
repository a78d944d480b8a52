/*
 * Static helpers that build command frames and read fields out of device replies held as hex
 * strings. getCMD joins a fixed header, a length byte, the two IDs and the body as hex, converts
 * that to bytes and appends a CRC16 high byte first. getData and getCMDType read fixed
 * two-character fields from a reply string.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.frame.bluetooth;

import com.inuker.bluetooth.library.utils.ByteUtils;

public final class BlueToothCMDManager {

	
	/**
	 * Field at index level counted from char 10, two chars each: level 0 takes chars 10-11, level
	 * -1 takes chars 8-9.
	 */
	public static final String getData(String dataFromDevice,int level){
		String data =  dataFromDevice.substring((10 + level*2), 12 + level*2);
		return data;
	}
	
	public static final int getCMDType(String dataFromDevice){
     	// The two chars are parsed as hex, so "12" gives 18 and "FE" gives 254.
     	return Integer.parseInt(getData(dataFromDevice, -1), 16);
    } 
	/**
	 * 拼接帧头、长度和数据，并追加CRC16校验码（高字节在前）
	 * @return 完整的命令字节数组
	 */
	public static final byte[] getCMD(String firmID,String hardID,String bodydata,int length){
		
		String txstring = "AA55";
		
		//得到数据包负载数据长度:再加上数据长度(1字节)
		String payloadLengthHex = Integer.toHexString(length+2+2+1+1+1).toUpperCase();
		if(payloadLengthHex.length() < 2){
			payloadLengthHex = "0"+payloadLengthHex;
		}
		//合并
		txstring += payloadLengthHex;
		txstring += firmID;
		txstring += hardID ;
		txstring += bodydata ;
		
		byte frameBytes[] = ByteUtils.stringToBytes(txstring);
		
		short value = CRC16(frameBytes, frameBytes.length);

		byte[] txbuffer = new byte[frameBytes.length+2];
		for (int i = 0; i < frameBytes.length; i++) {
			txbuffer[i] = frameBytes[i];
		}
		//先传结果高字节，再传结果低字节
		txbuffer[frameBytes.length] = (byte)(value >> 8);
		txbuffer[frameBytes.length+1] = (byte) (value);
		return txbuffer;
		
		
	}
	
	
	private static short CRC16(byte[] ptr, int len) {

		int crc = 0x0000;
		// The first two bytes seed the register directly, then each later byte is shifted in bit
		// by bit, XORing 0x1021 whenever the top bit was set.
		crc = ((crc & 0x00ff) ^ ptr[0]) << 8 ^ ptr[1];// 多项式10001000000100001
		for (int index = 2; index < len; index++) {
			byte ch1 = ptr[index];

			for (int i = 8; i > 0; i--) {
				if ((crc & 0x8000) == 0x8000) {
					crc <<= 1;
					if ((ch1 & 0x80) == 0x80) {
						crc |= 0x0001;
					}
					crc ^= 0x1021;
				} else {
					crc <<= 1;
					if ((ch1 & 0x80) == 0x80) {
						crc |= 0x0001;
					}
				}

				ch1 <<= 1;
			}

		}
		return (short) crc;
	}

	/**
	 * Adds a space after every two characters, e.g. "AA55" becomes "AA 55 ".
	 */
	public static String formatCMD(String s) {
		String regex = "(.{2})";
		s = s.replaceAll(regex, "$1 ");
		return s;
	}
}
