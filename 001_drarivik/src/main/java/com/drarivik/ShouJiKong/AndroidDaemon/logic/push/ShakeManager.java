/*
 * Detects shakes from the accelerometer and reports each one to a ShakeListener, with a short
 * vibration. startShakeListener gets the vibrator and sensor service from the given context and
 * registers the inner sensor listener. stopShakeListener unregisters it and clears both
 * references. The sensor listener keeps the last sample time and axis values as shared state. It
 * checks at most once per 150 ms and counts a change of at least 25 in acceleration as a shake.
 * shakeSetting reads a shake_setting flag from JSON and builds a result code.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeManager {

	private static final String TAG = "ShakeManager";
	/**
	 * Minimum interval in milliseconds between two shake checks
	 */
	private static final long UPTATE_INTERVAL_TIME = 150;
	/**
	 * Minimum acceleration change between two checks that counts as a shake
	 */
	private static final int SPEED_SHRESHOLD = 25;
	/**
	 * Time of the last check
	 */
	private long lastUpdateTime = 0;
	private SensorManager phonesensorManager;
	private float lastX;
	private float lastY;
	private float lastZ;
	private ShakeListener listener = null;
	private Vibrator vibrator;

	public void setShakeListener(ShakeListener listener) {
		this.listener = listener;
	}

	public void init() {
	}

	/**
	 * Stops sensor updates only if a sensor manager is still held, then drops the listener so no
	 * later shake is reported.
	 */
	public void uninit() {
		if (phonesensorManager != null) {
			stopShakeListener();
		}
		if (listener != null) {
			listener = null;
		}
	}

	/**
	 * Registers at SENSOR_DELAY_GAME rate; a later stopShakeListener must be given nothing, since
	 * it uses the manager stored here.
	 */
	public void startShakeListener(Context mainActivity) {
		try {
			Log.debug(TAG, "startShakeListener!");
			vibrator = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
			phonesensorManager = (SensorManager) mainActivity.getSystemService(Context.SENSOR_SERVICE);
			phonesensorManager.registerListener(sensorEventListener,
					phonesensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
			Log.debug(TAG, "startShakeListener register ok!");
		} catch (Exception e) {
		}
	}

	public void stopShakeListener() {
		if (phonesensorManager != null) {
			phonesensorManager.unregisterListener(sensorEventListener,
					phonesensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			// Clearing the manager lets uninit skip a second unregister; clearing the vibrator
			// stops any late event from vibrating.
			phonesensorManager = null;
		}
		vibrator = null;
		Log.debug(TAG, "stopShakeListener ,unregister ok!");
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public synchronized void onSensorChanged(SensorEvent event) {
			try {
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					long currentUpdateTime = System.currentTimeMillis();
					long timeInterval = currentUpdateTime - lastUpdateTime;
					// skip samples that arrive before the check interval has passed
					if (timeInterval < UPTATE_INTERVAL_TIME)
						return;
					// Skipped samples do not update the stored axis values, so each delta spans at
					// least 150 ms of motion.
					lastUpdateTime = currentUpdateTime;

					float x = event.values[0];
					float y = event.values[1];
					float z = event.values[2];

					// change of acceleration on each axis since the last check
					float deltaX = x - lastX;
					float deltaY = y - lastY;
					float deltaZ = z - lastZ;
					lastX = x;
					lastY = y;
					lastZ = z;

					// Example: deltas of (20, 15, 0) give sqrt(400+225) = 25, which meets the
					// threshold of 25 and counts as a shake.
					double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);

					if (length >= SPEED_SHRESHOLD) {
						Log.debug(TAG, "x:" + x + " y:" + y + " z=" + z);
						Log.debug(TAG, "is shake!");
						if (vibrator != null) {
							vibrator.vibrate(300);
						}

						if (listener != null) {
							listener.shaking();
						}
					}
				}

			}

			catch (SecurityException e) {
				Log.debug(TAG, e.toString());
			}

		}
	};

	public interface ShakeListener {
		public void shaking();
	}

	public void shakeSetting(int nFuncode, JSONObject data, Context lc) {
		try {
			if (data == null) {
				Log.debug(TAG, "PHONE_FUNTION_SHAKE_SETTING......data error! ");
			}
			// Gives result 0 when shake_setting reads as a boolean. It gives -1 when reading it
			// throws, which includes the case where data is null.
			data.getBoolean("shake_setting");
			JSONObject jCon = new JSONObject();
			jCon.put("setting_result", 0);
		} catch (Exception e) {
			JSONObject jCon = new JSONObject();
			try {
				jCon.put("setting_result", -1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

}
