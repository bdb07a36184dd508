/*
 * Shows the details of one sales record. It posts the "id" extra to the detail endpoint on a
 * background thread and fills in outlet, date, review state, points and total from the reply. Each
 * entry in the reply's "list" becomes an inflated product row appended to chanPin_Layout, and
 * "filelist" is passed to commonFileList. A dialog and the tiShi hint are shown before the task
 * starts, and both are removed in onPostExecute's finally block whatever the outcome.
 */
package com.bririto.emp.activies.keHu.huiYuan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiaoShouJiLuXiangQingActivity extends BaseMenuSherlockActionBar {

	private TextView tiShi;

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_xiao_shou_ji_lu_xiang_qing;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			switch (id) {
			case R.id.menuBack:
				finishActivity();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show(this, "操作失败");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// Only the presence of "id" is checked here, so an empty id still starts the request.
			// The list activity instead stops on empty ids.
			if (!getIntent().hasExtra("id")) {
				ToastUtil.show("id不能为空。");
				return;
			} else {
				ActivityUtil.showAlertDialog(this);
				// tiShi must be assigned before the task runs, because onPostExecute's finally
				// block hides it.
				tiShi = (TextView) findViewById(R.id.tiShi);
				tiShi.setVisibility(View.VISIBLE);
				new InitAsyncTask().execute();
			}
		} catch (Exception e) {
			Log.e(XiaoShouJiLuXiangQingActivity.class.toString(), "初始化销售记录失败。", e);
			ToastUtil.show("初始化销售记录详情失败");
		}

	}

	private class InitAsyncTask extends AsyncTask<String, String, String> {
		private TextView haoMa;
		private TextView shouJiHao;

		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				args.put("id", getIntent().getStringExtra("id"));
				resultStr = HttpUtils.httpPost("/app/sale/huiYuan/xiaoShouJiLu-show-ui.action", args);
				LogUtil.logDebug("销售记录详情", resultStr);
			} catch (Exception e) {
				// On failure resultStr stays null, and that null goes on to onPostExecute.
				LogUtil.logError(getClass().toString(), "读详情出错", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(XiaoShouJiLuXiangQingActivity.this, resultStr);
				// A missing reply and a reply rejected by isReturnRight both show the same toast.
				if (json == null) {
					ToastUtil.show("服务器无返回数据");
					return;
				} else if (JsonUtils.isReturnRight(XiaoShouJiLuXiangQingActivity.this, json)) {
					TextView wangDian = (TextView) findViewById(R.id.wangDian);
					TextView riQi = (TextView) findViewById(R.id.riQi);
					TextView State = (TextView) findViewById(R.id.State);
					TextView jiFen = (TextView) findViewById(R.id.jiFen);
					TextView zongE = (TextView) findViewById(R.id.zongE);
					LinearLayout chanPin_Layout = (LinearLayout) findViewById(R.id.chanPin_Layout);
					wangDian.setText(json.getString("wangDian"));
					riQi.setText(json.getString("xiaoShouRiQi"));
					String state = json.getString("isShenHe");
					// Colours are set only for "1" and "2". Any other value leaves State with its
					// layout text.
					if ("0".equals(state)) {
						State.setText("未审核");
					} else if ("1".equals(state)) {
						State.setTextColor(getResources().getColor(R.color.my_green));
						State.setText("通过");
					} else if ("2".equals(state)) {
						State.setTextColor(getResources().getColor(R.color.my_red));
						State.setText("不通过");
					}
					jiFen.setText(json.getString("jiFen"));
					zongE.setText(json.getString("jinE"));
					JSONArray objArray = json.getJSONArray("list");
					JSONObject obj;
					for (int i = 0; i < objArray.length(); i++) {
						obj = objArray.optJSONObject(i);
						// Rows are appended without clearing. This holds because the task runs
						// once per create.
						View view = getLayoutInflater().inflate(R.layout.view_chan_pin_item_add, null);
						TextView leftView1 = (TextView) view.findViewById(R.id.leftView1);
						TextView leftView2 = (TextView) view.findViewById(R.id.leftView2);
						TextView leftView3 = (TextView) view.findViewById(R.id.leftView3);
						view.findViewById(R.id.bottomTR).setVisibility(View.VISIBLE);
						TextView bottomView = (TextView) view.findViewById(R.id.bottomView);
						leftView1.setText(obj.getString("chanPin"));
						leftView3.setText(obj.getString("danJia"));
						// For example, shuLiang "3" and danWei "kg" give "3 (kg)".
						leftView2.setText(obj.getString("shuLiang") + " (" + obj.getString("danWei") + ")");
						bottomView.setText(obj.getString("jinE"));
						chanPin_Layout.addView(view);
					}
					// Reached only after every product row parses. A missing key makes getString
					// or getJSONArray throw first, which skips the file list and jumps to the
					// catch.
					commonFileList(json.getJSONArray("filelist"));

				} else {
					ToastUtil.show("服务器无返回数据");
					return;
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化我的销售记录详情失败", e);
				ToastUtil.show("初始化我的销售记录详情失败。");
			} finally {
				// Because this is a finally block, it runs on success, on exceptions and on the
				// early returns, so the dialog and the hint are always dismissed.
				ActivityUtil.closeAlertDialog();
				tiShi.setVisibility(View.GONE);
			}
		}
	}

}
