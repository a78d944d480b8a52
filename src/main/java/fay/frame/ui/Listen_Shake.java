/*
 * Turns accelerometer readings into shake callbacks. The constructor registers this object with
 * the sensor service, and onSensorChanged calls the listener when any axis passes the threshold,
 * at most once per quiet window. For an Activity context, a lifecycle callback unregisters the
 * listener when that activity is destroyed.
 */
package fay.frame.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import fay.frame.tools.Debug;

/**
 * 摇一摇监听：构造时注册加速度传感器，晃动超过阈值时回调 onShake
 */
public class Listen_Shake implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/** Acceleration on one axis, in m/s², that counts as a shake (gravity alone is 9.8). */
	private static final float SHAKE_THRESHOLD = 17f;
	/** One shake calls back once: further peaks within this many ms are ignored. */
	private static final long SHAKE_INTERVAL = 1000;

	private final OnShakeListener onShakeListener;
	/**
	 * Moves only when a callback fires; starting at 0 lets the first shake through.
	 */
	private long lastShakeTime = 0;

	public Listen_Shake(Context context, OnShakeListener _onShakeListener) {
		this.onShakeListener = _onShakeListener;
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// With no sensor service or no accelerometer, nothing is registered and the listener never
		// fires.
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
			if (context instanceof Activity) {
				releaseOnDestroy((Activity) context, sensorManager);
			}
		} else {
			Debug.out("Listen_Shake: no accelerometer");
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = Math.abs(event.values[0]);
		float y = Math.abs(event.values[1]);
		float z = Math.abs(event.values[2]);
		// Axes are tested one by one, so readings (3, 18.5, 9) pass on y alone.
		if (x > SHAKE_THRESHOLD || y > SHAKE_THRESHOLD || z > SHAKE_THRESHOLD) {
			long now = System.currentTimeMillis();
			// Shakes at 5000, 5600 and 6200 ms give callbacks at 5000 and 6200 only.
			if (now - lastShakeTime > SHAKE_INTERVAL) {
				lastShakeTime = now;
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void releaseOnDestroy(final Activity activity, final SensorManager sensorManager) {
		final Application app = activity.getApplication();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {
				// The callback hears about every activity of the app, so it acts only for this
				// one.
				if (a == activity) {
					sensorManager.unregisterListener(Listen_Shake.this);
					app.unregisterActivityLifecycleCallbacks(this);
				}
			}
		});
	}
}
