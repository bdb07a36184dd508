/*
 * Shows a pull-to-refresh, paged list of points records for the member whose id is in the hosting
 * activity's intent. onCreateView inflates the list layout and binds a CommonPicAdapter over the
 * inherited data list. The base fragment gets a new InitAsyncTask from getAsyncTask. Each task
 * posts the inherited paging values (toPage, pageSize) and the member id in the shared argsSearch
 * map. On the UI thread it converts each returned record into a row map and passes the rows with
 * the JSON to finishLoading.
 */
package com.bririto.emp.activies.keHu.huiYuan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BasePullFragment;
import com.bririto.core.util.AppConstants;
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
 * 积分管理
 *
 */
public class JiFenFragment extends BasePullFragment {

	/**
	 * Any inflation or setup exception is logged, and the method returns a null view.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = null;
		try {
			root = inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			initPullListView(root, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			root = null;
		}
		return root;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A new task is made on each call, because an AsyncTask instance can be executed only
		// once.
		return new InitAsyncTask();
	}

	private class InitAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {

				// argsSearch is the inherited map, so each run overwrites these keys with the
				// current page values.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				argsSearch.put("zhuanYeBangHuiYuanId", getActivity().getIntent().getStringExtra("id"));
				result = HttpUtils.httpPost("/app/sale/huiYuan/huiYuanJiFen-list.action", argsSearch);
				AppConstants.showArgsForm(argsSearch);
				LogUtil.logDebug(getClass().toString(), result);

			} catch (Exception e) {
				Log.e(getClass().toString(), "查询失败", e);
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {

			try {
				super.onPostExecute(result);
				// The pull indicator is stopped before parsing, so it ends even when the response
				// is bad.
				finishPullRefresh();
				final JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				if (json == null) {
					// A null response and a rejected response both call initButtonInfo("1"). No
					// rows are added.
					initButtonInfo("1");
				} else if (JsonUtils.isReturnRight(getActivity(), json)) {
					
					refreshFinish();
					
					List<Map<String, Object>> list = new ArrayList<Map<String, java.lang.Object>>() ;
					JSONArray objArray = json.getJSONArray("list");
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// The "noImage" and "noClick" markers are put on every row for the
						// adapter.
						map.put("noImage", "noImage");
						
						map.put("leftView1", obj.get("riQi"));
						// For example, opening points 100, traded points 20 and balance 120 give
						// "期初积分 : 100", two tabs, "交易积分 : 20", a newline, then "积分余额 : 120".
						map.put("leftView2", "期初积分 : " + obj.getString("qiChuJiFen") + "\t\t交易积分 : " +obj.get("jiaoYiJiFen") + "\n积分余额 : " + obj.getString("jiFenYuE"));
						
						String visitDailyId = obj.getString("id");
						map.put("bottomView", obj.get("jiFenShiYou"));
						map.put("noClick", "noClick");
						Map<String, String> args = new HashMap<String, String>();
						// The record's id is stored under both "visitDailyId" and "id" in the
						// row's args.
						args.put("visitDailyId", visitDailyId);
						args.put("id", visitDailyId);
						map.put("args", args);
						list.add(map);
					}
					finishLoading(json, list) ;
					
				} else {
					initButtonInfo("1");
				}
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始失败", e);
				ToastUtil.show(getActivity(), "初始化失败。");
			}
		}
	}

}
