/*
 * Fetches one page of sales records for the member id in the host activity's intent and turns each
 * JSON record into a row map for CommonPicAdapter. The base class obtains the task through
 * getAsyncTask. doInBackground adds paging and the id to the shared argsSearch map and posts it,
 * and onPostExecute parses the reply on the UI thread. Each row carries a review-state label and
 * colour, plus XiaoShouJiLuXiangQingActivity and the record id under the "intent" and "args" keys.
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

public class XiaoShouJiLuFragment extends BasePullFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			// 初始化PullDownView
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			this.initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			// On failure no view is returned, so the fragment has no list.
			return null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new InitAsyncTask();
	}

	private class InitAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// Paging and the member id are rewritten into argsSearch on every run, replacing
				// earlier values under the same keys, and they are posted together with any other
				// entries already in the map.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				argsSearch.put("zhuanYeBangHuiYuanId", getActivity().getIntent().getStringExtra("id"));
				result = HttpUtils.httpPost("/app/sale/huiYuan/xiaoShouJiLu-list.action", argsSearch);
				AppConstants.showArgsForm(argsSearch);
				LogUtil.logDebug(getClass().toString(), result);
			} catch (Exception e) {
				Log.e(getClass().toString(), "查询失败", e);
				return null;
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// The pull indicator is finished first, before any parsing step that may throw.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				if (json == null) {
					// Unparseable replies and replies rejected by isReturnRight both end with
					// initButtonInfo("1"), and no rows are handed to finishLoading.
					initButtonInfo("1");
					return;
				} else if (JsonUtils.isReturnRight(getActivity(), json)) {// 正确有数据
					refreshFinish();
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					Map<String, Object> itemMap;
					JSONArray objArray = json.getJSONArray("list");
					JSONObject obj;
					for (int i = 0; i < objArray.length(); i++) {
						obj = objArray.optJSONObject(i);
						itemMap = new HashMap<String, Object>();
						itemMap.put("noImage", "noImage");
						// "1" adds a points line and green, "2" adds red, and "0" only relabels.
						// Any other value is shown as raw text with no colour.
						String state = obj.getString("isShenHe");
						if ("0".equals(state)) {
							state = "未审核";
						} else if ("1".equals(state)) {
							itemMap.put("leftView4", "赠送积分 : " + obj.get("jiFen"));
							itemMap.put("rightViewColor", R.color.my_green);
							state = "审核通过";
						} else if ("2".equals(state)) {
							itemMap.put("rightViewColor", R.color.my_red);
							state = "审核不通过";
						}
						itemMap.put("rightView", state);
						itemMap.put("leftView1", "所属网点 : " + obj.getString("wangDian"));
						itemMap.put("leftView2", "销售日期 : " + obj.getString("xiaoShouRiQi"));
						itemMap.put("bottomView", "销售金额 : " + obj.getString("jinE"));
						itemMap.put("id", obj.getString("id"));
						// The record id is stored both on the row itself and inside the args map
						// tied to the detail activity.
						Map<String, String> args = new HashMap<String, String>();
						args.put("id", obj.getString("id"));
						itemMap.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
						itemMap.put("activity", getActivity());
						itemMap.put("intent", XiaoShouJiLuXiangQingActivity.class);
						itemMap.put("args", args);
						list.add(itemMap);
					}
					// Receives the whole reply along with the built rows, not just the rows.
					finishLoading(json, list);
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
