/*
 * Loads a paged list of outlets from the server into a pull-to-refresh list. On each refresh the
 * fragment's async task posts the inherited page number and page size. It turns every entry of the
 * returned wangdianList array into a row map for CommonPicAdapter, then hands the rows to
 * finishLoading.
 */
package com.bririto.emp.activies.keHu.wangDian;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BasePullFragment;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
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

/** 我负责的网点的fragment */
public class WoDeWangDianListFragment extends BasePullFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container,
					false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);

		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败", e);
			ToastUtil.show(getActivity(), "初始化失败");
			// A failed inflate returns a null view, so the fragment shows no content rather than
			// crashing.
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new BaiFangInfoAsyncTask();
	}

	private class BaiFangInfoAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				// Paging values are written into the shared argsSearch map on every request, so
				// each load asks for whatever page toPage holds at that moment.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				String url = "/app/sale/dealer/wangdian/wangdian-list.action";
				// If the request throws, response stays null and onPostExecute receives null.
				response = HttpUtils.httpPost(url, argsSearch);
				LogUtil.logDebug("我的网点", response);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// The pull indicator is stopped before parsing, so it stops even when the response
				// is bad.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				if (json == null) {
					initButtonInfo("1");
				} else {
					if (JsonUtils.isReturnRight(getActivity(), json)) {
						refreshFinish();
						JSONArray objArray = json.getJSONArray("wangdianList");
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < objArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = objArray.optJSONObject(i);

							map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");

							// A missing name gives an empty title, and a missing number gives an
							// empty second line.
							String name = "";
							if (obj.has("name")) {
								name = obj.getString("name");
							}

							if (obj.has("number")) {
								map.put("leftView2", "编号: " + obj.get("number"));
							} else {
								map.put("leftView2", "");
							}

							map.put("leftView1", name);
							// Unlike name and number, address has no has() check, so a missing
							// address makes get throw and sends the whole page to the catch block.
							map.put("bottomView", "地址: " + obj.get("address"));

							Map<String, String> args = new HashMap<String, String>();
							CommonsUtil.initArgs(map, obj, args, "id");
							map.put("args", args);

							map.put("intent",
									WoDeWangDianXiangQingActivity.class);
							map.put("activity", getActivity());
							list.add(map);
						}

						finishLoading(json, list);
					} else {
						initButtonInfo("1");
					}
				}
			} catch (Exception e) {
				// Any parse error shows a toast and closes an open alert dialog instead of loading
				// a partial list.
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败。");
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
