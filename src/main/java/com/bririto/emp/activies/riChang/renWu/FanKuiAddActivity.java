/*
 * Lets the user add a feedback entry to a task. initActivity reads the task id and detail extras
 * from the Intent, binds the form and fills the status spinner. The save menu item then validates
 * the form, shows a dialog and posts the form from a background task. The task-detail extras are
 * kept in returnForm, so both the back item and a successful save reopen
 * WoDeRenWuXiangQingActivity with the same data. isCanSubmit fills argsForm on the UI thread
 * before the AsyncTask reads it, so validation must run before execute.
 */
package com.bririto.emp.activies.riChang.renWu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanKuiAddActivity extends BaseMenuSherlockActionBar{


	private TextView fanKuiShiJian, fanKuiRen;

	private Spinner state;

	private EditText neiRong;

	/**
	 * Request parameters for the feedback post. isCanSubmit writes them only after every check
	 * passes, and doInBackground reads them.
	 */
	private Map<String, String> argsForm = new HashMap<String, String>();

	/**
	 * Extras handed back to the task detail screen on leaving, copied from this screen's own
	 * Intent.
	 */
	private Map<String, String> returnForm = new HashMap<String, String>();

	private String mTaskId;

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_fan_kui_add;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			Intent intent = getIntent();
			// Without a task id nothing is bound: the view fields and the spinner stay null, and
			// only a toast is shown.
			if (StringUtils.isEmpty(intent.getStringExtra("taskId"))) {
				ToastUtil.show("ID为空");
			} else {
				mTaskId = intent.getStringExtra("taskId");
				fanKuiShiJian = (TextView) findViewById(R.id.fanKuiShiJian);
				fanKuiRen = (TextView) findViewById(R.id.fanKuiRen);

				neiRong = (EditText) findViewById(R.id.neiRong);

				state = (Spinner) findViewById(R.id.state);

				// Reporter and time are filled from the current employee and today's date, so
				// their emptiness checks in isCanSubmit fail only if these helpers give empty
				// text.
				fanKuiRen.setText(CommonsUtil.getCurrentEmp());
				fanKuiShiJian.setText(StringUtils.currentDate());
				// Each detail extra is stored even when it is absent, so the map may hold null
				// values for keys the caller did not pass.
				returnForm.put("taskId", intent.getStringExtra("taskId"));
				returnForm.put("subject", intent.getStringExtra("subject"));
				returnForm.put("alertPerson", intent.getStringExtra("alertPerson"));
				returnForm.put("executors", intent.getStringExtra("executors"));
				returnForm.put("allotTime", intent.getStringExtra("allotTime"));
				returnForm.put("appointTime", intent.getStringExtra("appointTime"));
				returnForm.put("contents", intent.getStringExtra("contents"));
				returnForm.put("pri", intent.getStringExtra("pri"));
				returnForm.put("state", intent.getStringExtra("state"));
				// initState uses state, so it must stay after the findViewById calls.
				initState();
			}
		} catch (Exception e) {
			LogUtil.logError(FenPaiRenWuXiangQingActivity.class.toString(), "查看我分派的任务详情失败。", e);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			// Back reopens the detail screen with returnForm, so that screen is rebuilt from the
			// saved extras.
			if (itemId == R.id.menuBack) {
				// 返回
				ActivityUtil.startActivityClean(this, WoDeRenWuXiangQingActivity.class, returnForm);
			} else if (itemId == R.id.menuSave) {
				// 提交
				if (!this.isCanSubmit()) {
					return super.onOptionsItemSelected(item);
				}
				// The progress dialog opens before the task starts, and the finally block in
				// onPostExecute closes it on every outcome.
				ActivityUtil.showAlertDialog(this);
				new FanKuiUpdateAsyncTask().execute(mTaskId);
				return super.onOptionsItemSelected(item);
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 校验反馈信息，通过后填充提交参数
	 */
	private Boolean isCanSubmit() {
		// Checks run in order and stop at the first failure, so each attempt shows at most one
		// toast. argsForm keeps its earlier values when a check fails.
		Boolean result = false;
		if (StringUtils.isEmpty(fanKuiRen.getText().toString())) {
			ToastUtil.show("反馈人不能为空");
		} else if (StringUtils.isEmpty(fanKuiShiJian.getText().toString())) {
			ToastUtil.show("反馈时间不能为空");
		} else if (state == null) {
			ToastUtil.show("任务状态不能为空");
		} else if (state.getSelectedItem() == null) {
			ToastUtil.show("任务状态不能为空");
		} else if (StringUtils.isEmpty(neiRong.getText().toString())) {
			ToastUtil.show("内容不能为空");
			// Only the content field gets focus, because it is the EditText the user types into.
			CommonsUtil.setFocus(neiRong);
		} else {
			argsForm.put("contents", neiRong.getText().toString());
			argsForm.put("feedDate", fanKuiShiJian.getText().toString());
			// The status sent is the string form of the spinner's selected item as
			// CommonsSpinnerAdapter returns it.
			argsForm.put("sta", state.getSelectedItem().toString());
			argsForm.put("taskId", mTaskId);
			System.out.println("cccccccccccc" + state.getSelectedItem().toString());
			System.out.println(argsForm.values());
			result = true;
		}
		return result;
	}

	/**
	 * Runs the HTTP post off the UI thread and handles the reply back on it.
	 */
	private class FanKuiUpdateAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Any exception here is logged and leaves result null, which onPostExecute then
				// passes to JsonUtils.getJSONObject.
				result = HttpUtils.httpPost("/app/daily/task/mytask/mytask-feedback.action", argsForm);
				LogUtil.logDebug("反馈-添加", result);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "更新失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(FanKuiAddActivity.this, resultStr);
				// A null object, or a reply that JsonUtils.isReturnRight rejects, ends the handler
				// without leaving the screen. The finally block still closes the dialog.
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(FanKuiAddActivity.this, json)) {
					return;
				}
				ToastUtil.show("添加成功!");
				// On success the detail screen is reopened with the same extras this screen
				// received.
				ActivityUtil.startActivityClean(FanKuiAddActivity.this, WoDeRenWuXiangQingActivity.class, returnForm);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(FanKuiAddActivity.this, "初始化失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	private void initState() throws JSONException {

		// Statuses come from a fixed JSON literal with four entries whose ids run from "0" to "3".
		// Each entry becomes a map with the display name under title and the id under value.
		JSONArray jsonArray = JsonUtils.getJSONArray("{\"types\":[{\"id\":\"0\",name:\"尚未开始\"},{\"id\":\"1\",name:\"正在进行\"},{\"id\":\"2\",name:\"已经完成\"},{\"id\":\"3\",name:\"已延期\"}]}", "types", null);
		List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();
		Integer select = 0;
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			String id = obj.getString("id");
			map.put("value", id);
			listTypeArgs.add(map);
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listTypeArgs);
		state.setAdapter(adapter);
		// select is 0, so the first entry is preselected.
		state.setSelection(select);
	}

}
