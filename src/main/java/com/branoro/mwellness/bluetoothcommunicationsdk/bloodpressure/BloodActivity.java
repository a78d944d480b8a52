/*
 * Declares an empty public class that has no fields or methods.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.bloodpressure;

public class BloodActivity {

}
