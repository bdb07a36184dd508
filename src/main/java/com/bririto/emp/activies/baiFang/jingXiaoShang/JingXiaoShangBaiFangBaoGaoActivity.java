/*
 * Lists the visit reports of one dealer and lets the user create a new one. The dealer id and name
 * come from the starting intent, and if either is empty a toast is shown and setup stops.
 * Otherwise the name becomes the subtitle and the report list fragment is added on first creation.
 * The add menu item asks for confirmation and then posts the dealer id in the background. A valid
 * response opens the details screen for the new report. The back menu item and the back key both
 * return to JingXiaoShangBaiFangActivity.
 */
package com.bririto.emp.activies.baiFang.jingXiaoShang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：经销商拜访报告列表。
 */
public class JingXiaoShangBaiFangBaoGaoActivity extends BaseMenuSherlockActionBar {
	/**
	 * Required on start; it is sent as the "id" parameter when a report is added.
	 */
	private String dealerId;
	private String dealerName;

	@Override
	public void setLayoutResID() {
		this.layoutResID = R.layout.common_list_view_process;
	}


	@Override
	public void initActivity(Bundle savedInstanceState) {
		try {
			dealerId = getIntent().getStringExtra("dealerId");
			// Returning here leaves the activity with no subtitle and no list fragment.
			if (StringUtils.isEmpty(dealerId)) {
				ToastUtil.show("经销商id为空");
				return;
			}
			dealerName = getIntent().getStringExtra("dealerName");
			if (StringUtils.isEmpty(dealerName)) {
				ToastUtil.show("经销商名称为空");
				return;
			}
			getSupportActionBar().setSubtitle(dealerName);
			// On recreation the fragment manager restores the existing fragment, so it is added
			// only when there is no saved state, which avoids a duplicate list.
			if (savedInstanceState == null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.listViewItemLayout, new JingXiaoShangBaiFangBaoGaoFragment());
				fragmentTransaction.commit();
			}
		} catch (Exception ex) {
			LogUtil.logError(JingXiaoShangBaiFangBaoGaoActivity.class.toString(), "初始化失败", ex);
			ToastUtil.show("初始化失败");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// The back_add menu supplies both the menuBack and menuAdd items handled below.
			getSupportMenuInflater().inflate(R.menu.back_add, menu);
		} catch (Exception e) {
			LogUtil.logError(JingXiaoShangBaiFangBaoGaoActivity.class.toString(), "初始化菜单失败", e);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
				case R.id.menuBack: {
					ActivityUtil.startActivityClean(this, JingXiaoShangBaiFangActivity.class, null);
					break;
				}
				case R.id.menuAdd: {
					// 添加拜访报告
					new AlertDialog.Builder(this)
							.setTitle("提示")
							.setMessage("是否确定添加拜访报告？如果生成报告而不拜访，将会产生失访记录。")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The progress dialog shown here is closed in the finally
									// block of AddAsyncTask.onPostExecute.
									ActivityUtil.showAlertDialog(JingXiaoShangBaiFangBaoGaoActivity.this);
									new AddAsyncTask().execute();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								// Cancel does nothing beyond the builder's default dismissal.
								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.show();
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.logError(JingXiaoShangBaiFangBaoGaoActivity.class.toString(), "操作失败", e);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The list screen is started, and the key event is still passed on to the base class.
			ActivityUtil.startActivityClean(this, JingXiaoShangBaiFangActivity.class, null);
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * 异步连接服务器
	 */
	private class AddAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			// If the post fails, null is returned and onPostExecute handles it through the null
			// check on the parsed JSON.
			String result = null;
			try {
				Map<String, String> param = new HashMap<String, String>();
				param.put("id", dealerId);
				String urlV = "/app/daily/dealerbaifang/dealerbaifangbaogao/dealerbaifangbaogao-add.action";
				result = HttpUtils.httpPost(urlV, param);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始化失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// An unparseable response or one reported as an error ends the handler early; the
				// dialog is still closed in finally.
				JSONObject json = JsonUtils.getJSONObject(JingXiaoShangBaiFangBaoGaoActivity.this, result);
				if (json == null) {
					return;
				}

				if (!JsonUtils.isReturnRight(JingXiaoShangBaiFangBaoGaoActivity.this, json)) {
					return;
				}

				// 跳到详情界面
				Intent intent = new Intent();
				intent.setClass(JingXiaoShangBaiFangBaoGaoActivity.this, JingXiaoShangBaiFangXiangQingActivity.class);
				// The response key baoGaoId is passed on as the extra baogaoId, the same extra
				// names that the report list rows use to open the details screen.
				intent.putExtra("baogaoId", json.getString("baoGaoId"));
				intent.putExtra("dealerId", json.getString("dealerId"));
				intent.putExtra("dealerName", json.getString("dealerName"));
				intent.putExtra("baiFangRiQi", json.getString("baiFangRiQi"));
				ActivityUtil.startActivityClean(JingXiaoShangBaiFangBaoGaoActivity.this, intent);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(JingXiaoShangBaiFangBaoGaoActivity.this, "初始化失败。");
			} finally {
				// This runs on every path, including the early returns above.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
