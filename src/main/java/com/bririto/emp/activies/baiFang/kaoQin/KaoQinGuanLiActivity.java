/*
 * Builds the attendance menu: clock-in, clock-out and attendance-query entries separated by blank
 * rows. On creation it shows a progress dialog and runs a task that posts to the server with no
 * parameters. When the reply has shangbanDate or xiabanDate, that value is written into the
 * clock-in or clock-out title. The row maps, each naming its target screen and this activity, go
 * to the inherited packListItemFragment, and the dialog is closed whatever the outcome.
 */
package com.bririto.emp.activies.baiFang.kaoQin;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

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
import com.bririto.emp.activies.baiFang.BaiFangGuanLiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 考勤管理。
 * 
 */
public class KaoQinGuanLiActivity extends BaseMenuSherlockActionBar {
	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.common_list_view_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// Runs on every creation, so a recreated activity fetches again and rebuilds its list.
		ActivityUtil.showAlertDialog(this);

		new kaoQinXinXiAsynTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int menuId = item.getItemId();
			Map<String, String> args = new HashMap<String, String>();
			switch (menuId) {

			case R.id.menuBack:
				// Back opens the visit management screen through startActivityClean with no
				// extras; the item is still passed to the superclass afterwards.
				ActivityUtil.startActivityClean(KaoQinGuanLiActivity.this, BaiFangGuanLiActivity.class, args);
				break;

			default:
				break;
			}
			
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			Log.e(ShangBanDaKaActivity.class.toString(), "操作失败", e);
		}
		// Reached only when the handling above throws.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 考勤。
	 * 
	 * @return list
	 */
	private List<Map<String, Object>> initKaoQing(Context activity, JSONObject json) {
		// The list holds six rows: blank, clock-in, blank, clock-out, blank, query. The single
		// map0 instance is added three times, so a change to it changes every separator.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			// 空白分隔项
			Map<String, Object> map0 = new HashMap<String, Object>();
			map0.put("title", "");
			
			list.add(map0);
			
			Map<String, Object> map = new HashMap<String, Object>();
			// For a reply with shangbanDate "08:30" the title becomes 上班打卡, a tab, then
			// (您已于08:30打卡成功); a missing or empty date leaves the plain title.
			if (json.has("shangbanDate") && !StringUtils.isEmpty(json.getString("shangbanDate"))) {
				map.put("title", "上班打卡\t" + "(您已于" + json.getString("shangbanDate") + "打卡成功)");
			} else {
				map.put("title", "上班打卡");
			}
			
			// Each entry carries the screen to open and the context used to open it.
			map.put("intent", ShangBanDaKaActivity.class);
			map.put("activity", activity);
			map.put("KEEP_ACTIVITY_KEY", "");
			
			list.add(map);
			list.add(map0);
			
			
			map = new HashMap<String, Object>();
			if (json.has("xiabanDate") && !StringUtils.isEmpty(json.getString("xiabanDate"))) {
				map.put("title", "下班打卡\t" + "(您已于" + json.getString("xiabanDate") + "打卡成功)");
			} else {
				map.put("title", "下班打卡 ");
			}
			
			map.put("intent", XiaBanDaKaActivity.class);
			map.put("activity", activity);
			map.put("KEEP_ACTIVITY_KEY", "");
			
			list.add(map);
			list.add(map0);
			
			
			map = new HashMap<String, Object>();
			map.put("title", "考勤查询");
			
			map.put("intent", kaoQinChaXunActivity.class);
			map.put("activity", activity);
			map.put("KEEP_ACTIVITY_KEY", "");
			
			list.add(map);
			
		} catch (Exception e) {
			// A failure here still returns the rows added before it, so the menu may be partial.
			Log.e(ShangBanDaKaActivity.class.toString(), "操作失败", e);
		}
		return list;
	}

	/**
	 * 考勤信息。
	 */
	@SuppressWarnings("deprecation")
	private class kaoQinXinXiAsynTask extends AsyncTask<String, Integer, String> {

		/**
		 * Posts an empty parameter map; the reply, or null after any exception, goes to
		 * onPostExecute.
		 */
		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try {
				String method = "/app/hr/kaoqin/kaoqin/kaoqin-add-ui.action";
				Map<String, String> map = new HashMap<String, String>();

				result=HttpUtils.httpPost(method, map);
				LogUtil.logDebug("考勤信息",result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "上班打卡失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(KaoQinGuanLiActivity.this, result);
				// A null response shows a warning. The list is then built from an empty object, so
				// every row still appears, without clock times.
				if (json == null) {
					Toast toast = Toast.makeText(KaoQinGuanLiActivity.this, "考勤信息，服务器无返回数据。", Toast.LENGTH_LONG);
					toast.show();
					json = new JSONObject();
				}
				// Reached with either the parsed reply or the empty substitute, so the menu is
				// always built unless an exception occurs.
				List<Map<String, Object>> list = initKaoQing(KaoQinGuanLiActivity.this, json);
				packListItemFragment(list, R.id.listViewItemLayout);
			} catch (Exception e) {
				ActivityUtil.closeAlertDialog();
				LogUtil.logError(getClass().toString(), "考勤信息失败", e);
				ToastUtil.show("考勤信息失败");
			} finally {
				// Runs after both success and failure, so the dialog opened in initActivity never
				// stays on screen.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
