/*
 * Detects shakes by sampling accelerometer events no more often than listenerTime ms and
 * estimating how fast the acceleration vector changed between samples. registerSensorListener
 * starts the events and unregisterSensorListener stops them. When the rate crosses the threshold
 * it may vibrate and then notifies the listener. The last sample and its time are state shared
 * between successive callbacks.
 */
package com.galsalia.SDK.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * 摇一摇检测：加速度传感器每隔 listenerTime 毫秒取一次样，变化速度超过阈值即算一次摇动。
 */
public class ShakeTools implements SensorEventListener {
	/** 摇动速度阈值 */
	private static final int SPEED_SHRESHOLD = 3000;

	private SensorManager sensorManager;
	private Vibrator vibrator;
	private OnShakeListener onShakeListener;
	/**
	 * Minimum gap in ms between compared samples; events that arrive sooner are dropped.
	 */
	private int listenerTime = 100;
	private boolean isVibrator = false;
	private boolean isRegister = false;

	private long lastTime;
	private float lastX, lastY, lastZ;

	public ShakeTools(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void setListenerTime(int listenerTime) {
		this.listenerTime = listenerTime;
	}

	public void setVibrator(boolean isVibrator) {
		this.isVibrator = isVibrator;
	}

	public void setOnShakeListener(OnShakeListener l) {
		this.onShakeListener = l;
	}

	public boolean isRegister() {
		return isRegister;
	}

	public void registerSensorListener() {
		if (isRegister || sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// Resetting lastTime makes the first event after registering only record a baseline,
			// so values from an earlier session never count as a shake.
			lastTime = 0;
			// isRegister takes the result of registerListener, so a refused registration leaves it
			// false and a later call can retry.
			isRegister = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void unregisterSensorListener() {
		if (isRegister) {
			sensorManager.unregisterListener(this);
			isRegister = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long diff = now - lastTime;
		if (diff < listenerTime) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// lastTime is 0 only before the first accepted sample, because the lines below always
		// store the current time.
		boolean first = lastTime == 0;
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		lastTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (first) {
			return;
		}
		// Magnitude of the change per ms, scaled by 10000: a change of 30 over 100 ms gives 30 /
		// 100 * 10000 = 3000, which just meets the threshold.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / diff * 10000;
		if (speed >= SPEED_SHRESHOLD) {
			if (isVibrator && vibrator != null) {
				vibrator.vibrate(300);
			}
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
