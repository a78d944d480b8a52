/*
 * Declares a public class with no fields or methods.
 */
package com.ralvaria.xinxiao.report;

public class BluetoothDataManager {
}
