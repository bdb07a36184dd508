/*
 * Turns a phone shake into a request. An accelerometer listener compares each reading with the
 * previous one, and on a large enough jump it vibrates, shows a dialog and runs the task from
 * getYaoYiYaoAsyncTask. initYaoYiYao must be called first, to get the sensor and vibrator services
 * and register the listener; onResume re-registers only after that. onPause, onStop, onDetach and
 * onDestroy each unregister the listener. A shake also unregisters it, so no second shake is seen
 * until it is registered again.
 */
package com.bririto.core.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Vibrator;

import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;

public abstract class BaseYaoYiYaoFragment extends BaseLongClickFragment {
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private Boolean isCreate = false;
	/**
	 * Absolute acceleration on each axis from the previous reading, used to compute the change.
	 */
	private float xS = 0.0f;
	private float yS = 0.0f;
	private float zS = 0.0f;
	/**
	 * Time in milliseconds of the last shake; the starting value of 0 lets the first shake fire at
	 * once.
	 */
	private long lastTime = 0;

	@Override
	public void onPause() {
		super.onPause();
		quXiaoYaoYiYao();
	}

	private void quXiaoYaoYiYao() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		quXiaoYaoYiYao();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		quXiaoYaoYiYao();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		quXiaoYaoYiYao();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is restored only once initYaoYiYao has run.
		if (isCreate) {
			if (sensorManager != null) {
				sensorManager.registerListener(
						sensorEventListener,
						sensorManager
								.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	protected void initYaoYiYao() {
		// Any earlier registration is removed before the listener is registered again below.
		quXiaoYaoYiYao();

		try {
			Thread.sleep(500);
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "Thread.sleep失败", e);
		}
		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		sensorManager.registerListener(
				sensorEventListener,
				sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		isCreate = true;
	}

	public abstract AsyncTask<String, ?, ?> getYaoYiYaoAsyncTask();

	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// 传感器信息改变时执行该方法

			float[] values = event.values;
			// 三个方向的加速度及与上次读数的差值
			float x = values[0];
			// The change is taken between absolute values; for example, x going from 3 to -20
			// gives 20 - 3 = 17.
			float bX = Math.abs(x) - xS;
			float y = values[1];
			float bY = Math.abs(y) - yS;
			float z = values[2];
			float bZ = Math.abs(z) - zS;
			xS = Math.abs(x);
			yS = Math.abs(y);
			zS = Math.abs(z);
			// 距上次触发不足2秒时不处理
			long ntime = System.currentTimeMillis();
			long btime = ntime - lastTime;
			// Readings within 2000 ms of the last shake still update xS, yS and zS but trigger
			// nothing.
			if (btime >= 2000) {
				int medumValue = 15;// 判断为摇晃的加速度变化阈值
				// Only x and y are tested: a change above 15 on either counts as a shake, while z
				// is only logged.
				if (Math.abs(bX) > medumValue || Math.abs(bY) > medumValue) {
					LogUtil.logDebug(getClass().toString(), "x轴" + bX + "；y轴"
							+ bY + "；z轴" + bZ);
					LogUtil.logDebug(getClass().toString(), "ntime="
							+ ntime
							+ ",lastTime=" + lastTime + ",btime="
							+ btime);
					// 判断为手机开始摇晃，注销传感器监听
					sensorManager.unregisterListener(sensorEventListener);
					lastTime = ntime;

					vibrator.vibrate(200);// 震动200毫秒

					ActivityUtil.showAlertDialog( getActivity());

					// A new task object is taken from the subclass on each shake.
					getYaoYiYaoAsyncTask().execute();
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};
}
