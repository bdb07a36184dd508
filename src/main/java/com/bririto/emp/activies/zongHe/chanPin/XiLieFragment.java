/*
 * Lists the series under one id in a pull-to-refresh list. onCreateView requires an id extra on
 * the host activity's intent, then inflates the pull list and gives the inherited data to a
 * CommonOneLineAdapter. Each load runs a fresh GetDataTask from getAsyncTask: it posts the id with
 * argsSearch to the xiLie-list action, builds one row per returned item whose intent opens
 * SKUActivity with that item's id, and passes the rows with the reply to finishLoading. An
 * unusable reply or a parse error calls initButtonInfo with 1 instead.
 */
package com.bririto.emp.activies.zongHe.chanPin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonOneLineAdapter;
import com.bririto.core.fragment.BaseLongClickFragment;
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
 * 系列
 * 
 * 
 */
public class XiLieFragment extends BaseLongClickFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {

			// Without the extra the method returns null, so the fragment has no view and the pull
			// list is never set up.
			if (!getActivity().getIntent().hasExtra("id")) {
				ToastUtil.show("品类id不能为空");
				return null;
			}

			/********************* 初始化listview ************************************************************************************************/
			View pullLayout = inflater.inflate(R.layout.common_pull_list,
					container, false);
			CommonOneLineAdapter adapter = new CommonOneLineAdapter(getActivity(), data);
			this.initPullListView(pullLayout, adapter, R.id.pull_refresh_list);
			return pullLayout;
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "初始化失败。", e);
		}
		return null;
	}

	private class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;
			try {
				// The id is put into argsSearch before every request, so repeated loads send it
				// with whatever else that map holds.
				argsSearch
						.put("id", getActivity().getIntent().getStringExtra("id"));
				String url = "/app/information/chanPin/product/xiLie-list.action";
				resultStr = HttpUtils.httpPost(url, argsSearch);
				LogUtil.logDebug(resultStr);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "读取数据出错", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// Runs first, so the pull refresh is finished on every path, even when the reply
				// is null or rejected.
				finishPullRefresh();
				
				JSONObject json = JsonUtils.getJSONObject(getActivity(),
						resultStr);
				if (json == null) {
					initButtonInfo("1");
					return;
				}

				if (!JsonUtils.isReturnRight(getActivity(), json)) {
					initButtonInfo("1");
					return;
				}
				
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// A single showBlank entry always heads the list, so a reply with two items yields
				// three entries.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("showBlank", "");
				list.add(map);

				JSONArray objArray = json.getJSONArray("list");
				refreshFinish();
				for (int i = 0; i < objArray.length(); i++) {
					// A non-object element comes back null here, and the getString below then
					// throws into the catch, so no rows from this reply reach finishLoading.
					JSONObject obj = objArray.optJSONObject(i);

					Map<String, Object> row = new HashMap<String, Object>();

					/**
					 * 名称
					 */
					row.put("leftView", obj.getString("name"));
					
					// Every row gets the same fixed KEEP_ACTIVITY_KEY and noImage markers plus the
					// current activity and a prepared intent.
					row.put("KEEP_ACTIVITY_KEY", "");
					
					/**
					 * 不显示图片
					 */
					row.put("noImage", "noImage");
					
					/**
					 * 当前activity
					 */
					row.put("activity", getActivity());
										
					/**
					 * 跳转意图
					 */
					Intent intent = new Intent(getActivity(),
							SKUActivity.class);
					// The item's id goes out under the id key, which is the extra SKUFragment
					// requires, so a tapped series opens its SKU list.
					intent.putExtra("id", obj.getString("id"));
					row.put("intent", intent);
					list.add(row);
				}
				finishLoading(json, list);
			} catch (Exception e) {
				initButtonInfo("1");
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// Each call returns a new task, since an AsyncTask can be executed only once.
		return new GetDataTask();
	}
}
