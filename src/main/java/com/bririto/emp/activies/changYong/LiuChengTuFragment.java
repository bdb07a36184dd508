/*
 * Shows the task history of one process instance as a picture list and lets the user toggle the
 * process's urgent flag by shaking the phone. onActivityCreated starts MyAsyncTask when the host
 * intent carries procInstId. Its result fills the list and sets the status text, and for an
 * unfinished process it also registers the accelerometer listener. A qualifying shake unregisters
 * that listener and runs JiaJiAsynctask, which reruns MyAsyncTask when it finishes, so the list,
 * the label and the listener are rebuilt from the server after each toggle.
 */
package com.bririto.emp.activies.changYong;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流程图
 */
public class LiuChengTuFragment extends SherlockListFragment {
	/**
	 * Set to true only after a successful load, so onResume does not register the listener before
	 * MyAsyncTask has decided whether shaking applies.
	 */
	private Boolean isCreate = false;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	/**
	 * Absolute x, y and z readings from the previous sensor event; each new event is compared with
	 * these to get the change per axis.
	 */
	private float xS = 0;
	private float yS = 0;
	private float zS = 0;
	/**
	 * Time in ms of the last accepted shake; starting at 0 lets the first shake pass the 2000 ms
	 * gap check.
	 */
	private long lastTime = 0;
	/**
	 * Flag value to send on the next shake. MyAsyncTask sets it to the opposite of the server's
	 * current isJiaji, so one shake toggles the state.
	 */
	private String isJiaJi;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			setEmptyText("没有数据。");
			setHasOptionsMenu(true);
			Intent intent = getActivity().getIntent();
			// Without procInstId there is nothing to load, so a toast is shown and the list is
			// revealed empty instead of staying in its loading state.
			if (intent.hasExtra("procInstId")) {
				MyAsyncTask asyncTask = new MyAsyncTask();
				asyncTask.execute();
			} else {
				ToastUtil.show(getActivity(), "不存在的流程。");
				setListShown(true);
			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化流程图失败。", e);
			setListShown(true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// sensorManager is only assigned when a loaded process is not finished, so a fragment that
		// has only seen archived processes registers nothing here.
		if (isCreate) {
			if (null != sensorManager) {
				sensorManager.registerListener(sensorEventListener,
						sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is removed in pause, stop, detach and destroy so accelerometer events do
		// not keep arriving while the fragment is not in the foreground.
		if (null != sensorManager) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (null != sensorManager) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (null != sensorManager) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != sensorManager) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			// Change in magnitude per axis since the previous event; for example, |x| going from 2
			// to 18 gives bX = 16.
			float bX = Math.abs(x) - xS;
			float bY = Math.abs(y) - yS;
			float bZ = Math.abs(z) - zS;
			xS = Math.abs(x);
			yS = Math.abs(y);
			zS = Math.abs(z);
			long ntime = System.currentTimeMillis();
			long btime = ntime - lastTime;
			// Shakes are ignored until 2000 ms have passed since the last accepted one, so one
			// long shake cannot trigger several updates.
			if (btime >= 2000) {
				int medumValue = 15;
				// Only x or y changes above 15 count as a shake; z is computed but only logged.
				// With bX = 16 this branch runs.
				if (Math.abs(bX) > medumValue || Math.abs(bY) > medumValue) {
					LogUtil.logDebug(getClass().toString(), "x轴" + bX + "；y轴" + bY
							+ "；z轴" + bZ);
					LogUtil.logDebug(getClass().toString(), "ntime=" + ntime
							+ ",lastTime=" + lastTime + ",btime=" + btime);
					// The listener is removed before the request so further movement cannot start
					// a second update. It is registered again by the reload that JiaJiAsynctask
					// starts.
					sensorManager.unregisterListener(sensorEventListener);
					lastTime = ntime;
					vibrator.vibrate(200);
					// 执行变加急
					ActivityUtil.showAlertDialog(getActivity());
					JiaJiAsynctask jiajiAsynctask = new JiaJiAsynctask();
					jiajiAsynctask.execute();
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Fetches the process tasks by procInstId and turns the JSON into list rows; it is also the
	 * reload that runs after each urgent toggle.
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... args) {
			try {
				Intent intent = getActivity().getIntent();
				String result = HttpUtils.httpGet(
						"/app/daily/allroundapply/allroundapply-process-img.action?tokenId="
								+ intent.getStringExtra("procInstId"));
				return result;
			} catch (Exception e) {
				Log.e(LiuChengTuFragment.class.toString(), "初始化流程图失败", e);
				// The null result reaches onPostExecute, which only reveals the list when no JSON
				// object comes back.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				LogUtil.logDebug("", resultStr);
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(getActivity(),
						resultStr);

				if (null == json) {
					setListShown(true);
					return;
				}

				if (JsonUtils.isReturnRight(getActivity(), json)) {
					JSONArray objArray = json.getJSONArray("tasks");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

					JSONObject obj;
					Map<String, Object> map0;
					// isEnd controls both the status text and whether shake detection is enabled.
					// A missing or non-boolean value throws, and the catch below handles it.
					boolean isEnd = (Boolean) json.get("isEnd");
					TextView text = (TextView) getActivity().findViewById(
							R.id.stateText);
					for (int i = 0; i < objArray.length(); i++) {
						map0 = new HashMap<String, Object>();
						obj = objArray.optJSONObject(i);
						map0.put("leftView2", "处理时间：" + obj.get("create"));
						map0.put("bottomView", "任务：" + obj.get("taskName"));
						map0.put("leftView1", "处理人：" + obj.get("employeeName"));
						map0.put("leftView1Append", obj.get("state"));
						// A JSON null phone number comes back from getString as the text null, so
						// it is filtered out and the right side is left empty.
						if (obj.has("employeeTel")
								&& !obj.getString("employeeTel")
										.equals("null")) {
							map0.put("rightView", obj.get("employeeTel"));
						} else {
							map0.put("rightView", "");
						}
						if (obj.has("empPic")) {
							map0.put("image", obj.get("empPic"));
						} else {
							map0.put("image", "");
						}
						// These markers and the activity are passed with each row to
						// CommonPicAdapter, alongside the display text.
						map0.put("noClick", "noClick");
						map0.put("phoneCall", "phoneCall");
						map0.put("activity", getActivity());
						list.add(map0);
					}
					CommonPicAdapter adapter = new CommonPicAdapter(
							getActivity(), list);
					setListAdapter(adapter);
					// 判读流程是否已归档
					if (!isEnd) {
						String isJiaji = json.getString("isJiaji");

						// isJiaji=1表示加急
						if (isJiaji.equals("1")) {
							text.setText("摇一摇取消加急");
							isJiaJi = "0";
							ImageView stateTextImage = (ImageView) getActivity()
									.findViewById(R.id.stateTextImage);
							stateTextImage.setVisibility(View.VISIBLE);
							stateTextImage.setImageDrawable(getActivity()
									.getResources().getDrawable(
											R.drawable.urgent));
						} else {
							ImageView stateTextImage = (ImageView) getActivity()
									.findViewById(R.id.stateTextImage);
							stateTextImage.setVisibility(View.GONE);
							text.setText("摇一摇变加急");
							isJiaJi = "1";
						}
					} else {
						text.setText("流程已归档");
					}

					if (!isEnd) {
						// 稍作延迟后再注册摇一摇监听
						Thread.sleep(500);
						// The sensor and vibrator services are fetched here rather than at
						// creation, so they stay null until an open process is loaded, and the
						// lifecycle callbacks skip them until then.
						sensorManager = (SensorManager) getActivity()
								.getSystemService(Context.SENSOR_SERVICE);
						vibrator = (Vibrator) getActivity().getSystemService(
								Context.VIBRATOR_SERVICE);
						sensorManager
								.registerListener(sensorEventListener,
										sensorManager
												.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
										SensorManager.SENSOR_DELAY_NORMAL);
					}
					// Marks the fragment as created so onResume can re-register from now on; this
					// is also set for archived processes.
					isCreate = true;
					setListShown(true);
				} else {
					setListShown(true);
				}
			} catch (Exception e) {
				Log.e(LiuChengTuFragment.class.toString(), "初始化流程图失败", e);
				ToastUtil.show("初始化流程图失败");
				// setListShown gets its own try so that a failure there is logged rather than
				// escaping onPostExecute.
				try {
					setListShown(true);
				} catch (Exception e1) {
					LogUtil.logError(getClass().toString(), "显示列表出错", e1);
				}

			}

		}
	}

	/**
	 * 加急
	 */
	private class JiaJiAsynctask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Sends procInstId and the current isJiaJi to the server. On an exception, the error
			// is logged and null is returned.
			String retString = null;
			try {
				Intent intent = getActivity().getIntent();
				retString = HttpUtils
						.httpGet("/app/system/jbpm/jbpm/jbpm-jiaji.action?proId="
								+ intent.getStringExtra("procInstId")
								+ "&isJiaji=" + isJiaJi);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "修改加急状态失败", e);
			}
			return retString;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// Whatever the server returned, the dialog is closed and the list hidden, then
				// MyAsyncTask reloads the rows and the label and re-registers the shake listener
				// if the process is still open.
				ActivityUtil.closeAlertDialog();
				setListShown(false);
				MyAsyncTask asyncTask = new MyAsyncTask();
				asyncTask.execute();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "修改加急状态失败", e);
				ToastUtil.show(getActivity(), "修改加急状态失败");
			}
		}
	}
}
