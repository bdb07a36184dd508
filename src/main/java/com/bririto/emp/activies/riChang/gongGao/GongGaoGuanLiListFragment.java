/*
 * Shows one page of notices in a pull-to-refresh list. onCreateView binds a CommonPicAdapter to
 * the inherited data list. getAsyncTask supplies GetDataTask, which posts the page and page size
 * to the notice list endpoint. It maps each entry of publicInfoList to a row map holding type,
 * time, numbered subject, publisher and content url. An empty list, a bad reply or a parse error
 * ends in initButtonInfo with a message in place of rows.
 */
package com.bririto.emp.activies.riChang.gongGao;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BaseLongClickFragment;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.common.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：通知公告管理fragment
 * 
 */
public class GongGaoGuanLiListFragment extends BaseLongClickFragment {

	public GongGaoGuanLiListFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			// The adapter reads the inherited data list, so rows added later through finishLoading
			// show without rebinding.
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "读取通知公告管理数据失败。", e);
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new GetDataTask();
	}

	//获取服务器数据做初始化
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String jsonStr = null;
			try {
				Log.e(this.getClass().toString(), "getDataTask-加载数据");
				// Page values are written into the shared argsSearch before each post, so a
				// refresh or next page uses the current numbers.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				jsonStr = HttpUtils.httpPost("/app/daily/publicinfo/publicinfo/publicinfo-list.action", argsSearch);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "getDataTask", e);
				jsonStr = null;
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
				// A null reply and a reply that JsonUtils rejects both show the same server error
				// message.
				if (null == json) {
					initButtonInfo("1", "服务器返回错误数据。");
				} else if (!JsonUtils.isReturnRight(getActivity(), json)) {
					initButtonInfo("1", "服务器返回错误数据。");
				} else {
					Map<String, Object> map;
					List<Map<String, Object>> listMaps = new ArrayList<Map<String, Object>>();
					// getJSONArray throws when publicInfoList is missing, which sends control to
					// the catch block and its generic failure message.
					JSONArray objArray = json.getJSONArray("publicInfoList");
					if (objArray.length() > 0) {
						// refreshFinish runs only when rows exist; an empty page skips both it and
						// finishLoading.
						refreshFinish();
						for (int i = 0; i < objArray.length(); i++) {
							JSONObject obj = objArray.optJSONObject(i);
							map = new HashMap<String, Object>();
							String type = obj.getString("infoType");
							map.put("leftView2", type);
							map.put("rightView", obj.get("createTime"));
							// Rows are numbered across pages: with toPage 2, pageSize 10 and i 0
							// the number is 0 + 1 + 1 * 10 = 11.
							map.put("bottomView",(i + 1 + (toPage - 1) * pageSize) + "、" + obj.get("subject"));
							map.put("leftView1", "发布人:" + obj.get("employee"));
							Map<String,String> args = new HashMap<String, String>();
							args.put("id", obj.getString("id"));
							map.put("args", args);
							map.put("url", obj.get("contentsUrl"));
							// KEEP_ACTIVITY_KEY is set on every row, together with the host
							// activity and WebViewActivity as the target class.
							map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
							map.put("activity", getActivity());
							map.put("intent", WebViewActivity.class);
							listMaps.add(map);
						}
					} else {
						initButtonInfo("1", "目前还没有通知公告信息。");
						// The return skips finishLoading, so an empty result shows the message and
						// adds no rows.
						return;
					}
					finishLoading(json, listMaps);
				}
			} catch (Exception e) {
				// Unlike the branches above, this path shows a toast and passes no message to
				// initButtonInfo.
				initButtonInfo("1");
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}
}
