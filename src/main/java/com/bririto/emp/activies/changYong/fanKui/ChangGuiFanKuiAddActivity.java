/*
 * Loads one existing application's detail lines from the server, shows one row per line where the
 * user enters actual cost and actual sales, checks the input, and posts it back as a feedback
 * submission. InitAsyncTask sends the "id" intent extra, then fills in the subject, oldnumber,
 * applyType and workflow data, and calls initListItem to build the rows. initListItem appends to
 * five parallel lists at the same index. isCanSubmit walks those lists by index, and AddAsyncTask
 * joins them into comma-separated strings in that same order, so the server pairs values by
 * position.
 */
package com.bririto.emp.activies.changYong.fanKui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpPostUtil;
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

public class ChangGuiFanKuiAddActivity extends BaseLiuChengSherlockActionBar {
	private TextView zhuTi;
	private EditText beiZhu;
	private Integer itemNum = 0;
	/**
	 * Index i in shiJiHuaFeis, shiJiXiaoLiangs, yuanMingXiIds, listNumbers and shenQingJinEs
	 * refers to the same detail row; initListItem is the only code here that adds to them, and
	 * nothing clears them.
	 */
	private List<EditText> shiJiHuaFeis = new ArrayList<EditText>();
	private List<EditText> shiJiXiaoLiangs = new ArrayList<EditText>();
	private List<String> yuanMingXiIds = new ArrayList<String>();
	private List<String> listNumbers = new ArrayList<String>();
	private List<Double> shenQingJinEs = new ArrayList<Double>();
	/**
	 * Both are null until InitAsyncTask succeeds; AddAsyncTask then sends them back unchanged.
	 */
	private String oldnumber;
	private String applyType;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menuBack) {
			back();
		} else if (id == R.id.menuSave) {
			// When validation fails, no dialog opens; isCanSubmit has already shown a toast and
			// moved focus to the bad field.
			if (!isCanSubmit()) {
				return super.onOptionsItemSelected(item);
			}
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("保存后将直接提交流程审批，确定提交吗？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The progress dialog opened here is closed in
								// AddAsyncTask.onPostExecute's finally block, whatever the server
								// returns.
								ActivityUtil.showAlertDialog(ChangGuiFanKuiAddActivity.this);
								new AddAsyncTask().execute();
							} catch (Exception e) {
								LogUtil.logError(getClass().toString(), "提交失败", e);
								ToastUtil.show("提交失败");
							}
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Used both by the back menu item and after a successful save; it opens ShiChangFanKuiActivity
	 * with currentTab "0".
	 */
	private void back() {
		Map<String, String> args = new HashMap<String, String>();
		args.put("currentTab", "0");
		ActivityUtil.startActivityClean(this, ShiChangFanKuiActivity.class, args);
	}

	/**
	 * The inherited jueSeShiFouWanCheng check runs first, then each row in list order. The first
	 * bad field stops the loop: if row 1's cost is empty, row 2 is never checked. Actual sales is
	 * only checked for being non-empty. With no rows, the result depends only on the inherited
	 * check.
	 */
	private Boolean isCanSubmit() {
		if (!jueSeShiFouWanCheng()) {
			return false;
		}
		for (int i = 0; i < shiJiHuaFeis.size(); i++) {
			EditText shiJiHuaFei = shiJiHuaFeis.get(i);
			String huaFeiStr = shiJiHuaFei.getText().toString();
			if (StringUtils.isEmpty(huaFeiStr)) {
				ToastUtil.show("明细编号为：" + listNumbers.get(i) + "的实际花费不能为空。");
				CommonsUtil.setFocus(shiJiHuaFei);
				return false;
			}
			if (!StringUtils.isNumber(huaFeiStr)) {
				ToastUtil.show("明细编号为：" + listNumbers.get(i) + "的实际花费格式不正确。");
				CommonsUtil.setFocus(shiJiHuaFei);
				return false;
			}
			Double shenQingJinE = shenQingJinEs.get(i);
			// This runs only after the checks above, so parseDouble never sees an empty or
			// unreadable field. Equal amounts pass: with 100 applied, 100 is accepted and 100.01 is
			// refused.
			if (shenQingJinE < Double.parseDouble(huaFeiStr)) {
				ToastUtil.show("明细编号为：" + listNumbers.get(i) + "的实际花费不能大于申请金额。");
				CommonsUtil.setFocus(shiJiHuaFei);
				return false;
			}
			EditText shiJiXiaoLiang = shiJiXiaoLiangs.get(i);
			String xiaoLiangStr = shiJiXiaoLiang.getText().toString();
			if (StringUtils.isEmpty(xiaoLiangStr)) {
				ToastUtil.show("明细编号为：" + listNumbers.get(i) + "实际销量不能为空。");
				CommonsUtil.setFocus(shiJiXiaoLiang);
				return false;
			}
		}
		return true;
	}

	private class AddAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String httpUrl = "/app/sale/feedback/feedback-add.action";
				HttpPostUtil httpPostUtil = new HttpPostUtil(httpUrl);
				httpPostUtil.addTextParameter("title", zhuTi.getText().toString());
				httpPostUtil.addTextParameter("remark", beiZhu.getText().toString());
				setLiuChengParam(httpPostUtil, "fileName");
				httpPostUtil.addTextParameter("oldnumber", oldnumber);
				httpPostUtil.addTextParameter("applyType", applyType);
				// Every value gets a trailing comma, so costs 100 and 50 build "100,50,";
				// replaceLast is then applied with "," to handle the final separator.
				String factcosts = "";
				for (EditText huaFei : shiJiHuaFeis) {
					factcosts += huaFei.getText().toString() + ",";
				}
				factcosts = StringUtils.replaceLast(factcosts, ",");
				httpPostUtil.addTextParameter("factcosts", factcosts);
				String factsalesCounts = "";
				for (EditText xiaoLiang : shiJiXiaoLiangs) {
					factsalesCounts += xiaoLiang.getText().toString() + ",";
				}
				factsalesCounts = StringUtils.replaceLast(factsalesCounts, ",");
				httpPostUtil.addTextParameter("factsalesCounts", factsalesCounts);
				String listIds = "";
				// These ids are joined in the same order as the costs and sales, so the nth entry
				// of each string belongs to the same detail row.
				for (String id : yuanMingXiIds) {
					listIds += id + ",";
				}
				listIds = StringUtils.replaceLast(listIds, ",");
				httpPostUtil.addTextParameter("listIds", listIds);
				// Returns the raw response text; any exception while building or sending yields
				// null instead, which onPostExecute hands to JsonUtils.getJSONObject.
				return httpPostUtil.send();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "保存失败", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(ChangGuiFanKuiAddActivity.this, resultStr);
				// A null or rejected response returns without leaving the screen, so the user can
				// try again; the finally block still closes the dialog.
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(ChangGuiFanKuiAddActivity.this, json)) {
					return;
				}
				back();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "保存失败", e);
				ToastUtil.show("保存失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_chang_gui_fan_kui_add;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			zhuTi = (TextView) findViewById(R.id.zhuTi);
			beiZhu = (EditText) findViewById(R.id.beiZhu);
			// initFileList runs before the server request, so it does not depend on anything the
			// response sets.
			initFileList(this);
			new InitAsyncTask().execute();
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}
	}

	private class InitAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				// The server looks up the application by the "id" extra that the starting activity
				// put in the intent.
				args.put("applyId", getIntent().getStringExtra("id"));
				String httpUrl = "/app/sale/feedback/feedback-add-ui.action";
				result = HttpUtils.httpPost(httpUrl, args);
				LogUtil.logDebug(result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(ChangGuiFanKuiAddActivity.this, resultStr);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(ChangGuiFanKuiAddActivity.this, json)) {
					return;
				}
				// json.getString throws JSONException when a key is missing; the catch below logs
				// it and shows "初始化失败。". Any fields already set by then stay set.
				zhuTi.setText(json.getString("subject"));
				oldnumber = json.getString("number");
				applyType = json.getString("applyType");
				// initLiuCheng runs before the rows are built, so a failure in it leaves the
				// detail list empty.
				initLiuCheng(json);
				initListItem(json);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show(ChangGuiFanKuiAddActivity.this, "初始化失败。");
			}
		}
	}

	private void initListItem(JSONObject json) throws JSONException {
		LogUtil.logDebug("明细数=", itemNum + "");
		// Each element of "details" becomes one inflated row, added in array order. That order
		// decides both the order of validation and the order of the comma-joined values on submit.
		JSONArray arrsy = json.getJSONArray("details");
		for (int i = 0; i < arrsy.length(); i++) {
			JSONObject obj = arrsy.optJSONObject(i);
			View view = getLayoutInflater().inflate(R.layout.view_chang_gui_fan_kui_add, null);

			TextView mingXiBianHao = (TextView) view.findViewById(R.id.mingXiBianHao);
			mingXiBianHao.setText(obj.getString("listnumber"));

			TextView wangDian = (TextView) view.findViewById(R.id.wangDian);
			wangDian.setText(obj.getString("wangdianName"));

			TextView chanPin = (TextView) view.findViewById(R.id.chanPin);
			chanPin.setText(obj.getString("product"));

			TextView feiYongLeiXing = (TextView) view.findViewById(R.id.feiYongLeiXing);
			feiYongLeiXing.setText(obj.getString("expense"));

			TextView shenQingJinE = (TextView) view.findViewById(R.id.shenQingJinE);
			// The text view shows the amount with the 元 unit. The numeric value is stored
			// separately through getDouble so isCanSubmit can compare it, for example applied
			// "200" against an entered cost of "150".
			shenQingJinE.setText(obj.getString("amountApplied").trim() + "元");
			shenQingJinEs.add(obj.getDouble("amountApplied"));

			TextView yuJiXiaoLiang = (TextView) view.findViewById(R.id.yuJiXiaoLiang);
			yuJiXiaoLiang.setText(obj.getString("salesVolumeExpected").trim() + "支");

			// Only these two fields take input; the other views in the row show server data only.
			EditText shiJiXiaoLiang = (EditText) view.findViewById(R.id.shiJiXiaoLiang);
			EditText shiJiHuaFei = (EditText) view.findViewById(R.id.shiJiHuaFei);

			// These adds, together with the shenQingJinEs add above, put one entry per row into
			// every parallel list, which keeps index i aligned across them.
			yuanMingXiIds.add(obj.getString("id"));
			shiJiXiaoLiangs.add(shiJiXiaoLiang);
			shiJiHuaFeis.add(shiJiHuaFei);
			listNumbers.add(obj.getString("listnumber"));

			addListItem(view);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Drops the reference to the subject view once the activity is destroyed.
			zhuTi = null;
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁出错", e);
			ToastUtil.show("销毁出错");
		}
	}
}
