/*
 * Lets the user edit an existing feedback entry, identified by the backId extra, using the
 * add-feedback layout with its status row hidden. initActivity binds the form, fills the content
 * from the info extra and stores the task-detail extras in returnForm. The save item validates the
 * form, fills argsForm, shows a dialog and posts the form from a background task. On success, the
 * result handler reopens WoDeRenWuXiangQingActivity with returnForm.
 */
package com.bririto.emp.activies.riChang.renWu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FanKuiUpdateActivity extends BaseMenuSherlockActionBar {

	private TextView fanKuiShiJian, fanKuiRen;

	private EditText neiRong;

	/**
	 * Edit parameters. isCanSubmit fills them before the task starts, and doInBackground reads
	 * them.
	 */
	private Map<String, String> argsForm = new HashMap<String, String>();

	private Map<String, String> returnForm = new HashMap<String, String>();

	private String mBackId;

	@Override
	protected void setLayoutResID() {
		// This is the same layout as the add screen, so initActivity must hide the status row.
		layoutResID = R.layout.activity_fan_kui_add;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			Intent intent = getIntent();
			// A missing backId leaves every view field unbound and shows only a toast.
			if (StringUtils.isEmpty(intent.getStringExtra("backId"))) {
				ToastUtil.show("ID为空");
			} else {
				mBackId = intent.getStringExtra("backId");
				fanKuiShiJian = (TextView) findViewById(R.id.fanKuiShiJian);
				fanKuiRen = (TextView) findViewById(R.id.fanKuiRen);
				neiRong = (EditText) findViewById(R.id.neiRong);

				// The edit request sends no status, so the status row is set to GONE and takes no
				// space.
				findViewById(R.id.state_TR).setVisibility(View.GONE);
				fanKuiRen.setText(CommonsUtil.getCurrentEmp());
				fanKuiShiJian.setText(StringUtils.currentDate());
				// The existing text arrives in the info extra. When that extra is missing, the
				// field stays empty.
				neiRong.setText(intent.getStringExtra("info"));

				// These detail extras pass straight through, so the detail screen can be reopened
				// with the same data.
				returnForm.put("taskId", intent.getStringExtra("taskId"));
				returnForm.put("subject", intent.getStringExtra("subject"));
				returnForm.put("alertPerson", intent.getStringExtra("alertPerson"));
				returnForm.put("executors", intent.getStringExtra("executors"));
				returnForm.put("allotTime", intent.getStringExtra("allotTime"));
				returnForm.put("appointTime", intent.getStringExtra("appointTime"));
				returnForm.put("contents", intent.getStringExtra("contents"));
				returnForm.put("pri", intent.getStringExtra("pri"));
				returnForm.put("state", intent.getStringExtra("state"));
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
			if (itemId == R.id.menuBack) {
				// 返回
				ActivityUtil.startActivityClean(this, WoDeRenWuXiangQingActivity.class, returnForm);
			} else if (itemId == R.id.menuSave) {
				// 提交
				if (!this.isCanSubmit()) {
					return super.onOptionsItemSelected(item);
				}
				// The dialog opens before execute, and the finally block in onPostExecute closes
				// it.
				ActivityUtil.showAlertDialog(this);
				new FanKuiUpdateAsyncTask().execute(mBackId);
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
		// Unlike the add screen there is no status check, and the request is keyed by backId
		// rather than taskId.
		Boolean result = false;
		if (StringUtils.isEmpty(fanKuiRen.getText().toString())) {
			ToastUtil.show("反馈人不能为空");
		} else if (StringUtils.isEmpty(fanKuiShiJian.getText().toString())) {
			ToastUtil.show("反馈时间不能为空");
		} else if (StringUtils.isEmpty(neiRong.getText().toString())) {
			ToastUtil.show("内容不能为空");
			CommonsUtil.setFocus(neiRong);
		} else {
			argsForm.put("contents", neiRong.getText().toString());
			argsForm.put("feedDate", fanKuiShiJian.getText().toString());
			argsForm.put("backId", mBackId);
			result = true;
		}
		return result;
	}

	private class FanKuiUpdateAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Posts to the edit endpoint. On an exception, result stays null and the failure
				// is only logged.
				result = HttpUtils.httpPost("/app/daily/task/mytask/mytask-feedback-edit.action", argsForm);
				LogUtil.logDebug("反馈-修改", result);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "更新失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(FanKuiUpdateActivity.this, resultStr);
				// A null or rejected reply returns early, so the user stays on this screen with
				// their text.
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(FanKuiUpdateActivity.this, json)) {
					return;
				}
				ToastUtil.show("修改成功!");
				// After a successful edit, the detail screen is opened again with the extras this
				// screen received.
				ActivityUtil.startActivityClean(FanKuiUpdateActivity.this, WoDeRenWuXiangQingActivity.class, returnForm);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(FanKuiUpdateActivity.this, "初始化失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
