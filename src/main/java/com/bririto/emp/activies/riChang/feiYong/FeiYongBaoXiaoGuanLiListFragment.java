/*
 * Shows one page of expense reimbursement records in a pull-to-refresh list. onCreateView binds a
 * CommonPicAdapter to the inherited data list. getAsyncTask supplies GetDataTask, which posts the
 * current page and page size with any other search arguments to the reimbursement list endpoint.
 * It then turns each record into a row map for the adapter and hands the rows to finishLoading. A
 * null, rejected or unparsable reply goes to initButtonInfo("1").
 */
package com.bririto.emp.activies.riChang.feiYong;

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
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.LiuChengTuActivity;
import com.bririto.emp.activies.common.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：费用报销管理的fragment
 * 
 */
public class FeiYongBaoXiaoGuanLiListFragment extends BaseLongClickFragment {

	public FeiYongBaoXiaoGuanLiListFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			// The adapter reads the inherited data list, so rows added by the base class through
			// finishLoading show up without a new adapter.
			CommonPicAdapter adapter = new CommonPicAdapter(
					getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "读取费用报销失败。", e);
			// A failed inflate or setup returns null, so the fragment shows no view instead of
			// crashing.
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A new task is returned each time because an AsyncTask instance can be executed only
		// once.
		return new GetDataTask();
	}

	// 获取服务器数据做初始化
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String jsonStr = null;
			try {
				Log.e(this.getClass().toString(), "getDataTask-加载数据");
				// Paging values go into the shared argsSearch map on the background thread, just
				// before the post, so each request carries the current page.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				jsonStr = HttpUtils.httpPost(
						"/app/daily/reimbursementcost/reimbursementcost/reimbursementcost-list.action", argsSearch);
				LogUtil.logDebug("日常费用报销", jsonStr);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "getDataTask", e);
				// A failed request yields null, which onPostExecute then meets as the reply
				// string.
				jsonStr = null;
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// The refresh indicator is stopped before any parsing, so it ends even when the
				// reply is bad.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
				if (null == json) {
					initButtonInfo("1");
				} else if (JsonUtils.isReturnRight(getActivity(), json)) {
					Map<String, Object> map;
					List<Map<String, Object>> listMaps = new ArrayList<Map<String, Object>>();
					refreshFinish();
					// When the list key is absent, an empty row list still goes to finishLoading.
					if (json.has("reimbursementcostList")) {
						JSONArray objArray = json.getJSONArray("reimbursementcostList");
						for (int i = 0; i < objArray.length(); i++) {
							JSONObject obj = objArray.optJSONObject(i);
							map = new HashMap<String, Object>();
							// Each title gets a row-number prefix built by getItemNo from the
							// page, page size and index within the page.
							map.put("bottomView", getItemNo(toPage, pageSize, i)+obj.get("title"));
							map.put("leftView1", "编号:" + obj.get("number"));
							map.put("leftView1Append",obj.get("stateName"));
							Map<String, String> args = new HashMap<String, String>();
							String proInsId = "";
							// procInstId is optional; without it, args holds only id and proInsId
							// stays empty.
							if(obj.has("procInstId")) {
								proInsId = obj.getInt("procInstId")+"";
								args.put("procInstId", proInsId);
							}
							args.put("id", obj.getString("id"));
							map.put("args", args);
							map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
							// The flowchart link is hidden when there is no process id, when the
							// id is 0 (for example procInstId 0 becomes "0"), or when state reads
							// as 10.
							if(StringUtils.isEmpty(proInsId) || (proInsId.equals("0")) || ("10".equals(obj.get("state").toString()))) {//没有流程信息不显示流程图
								map.put("rightView", "");
							} else {
								map.put("rightView", "流程图");
								map.put("rightViewIntent", LiuChengTuActivity.class);
							}
							// Each row carries its url, the host activity and WebViewActivity as
							// the target class for the adapter.
							map.put("url", obj.get("url"));
							map.put("activity", getActivity());
							map.put("intent", WebViewActivity.class);
							listMaps.add(map);
						}
					}
					finishLoading(json, listMaps);
				} else {
					initButtonInfo("1");
				}
			} catch (Exception e) {
				// Any parse error, such as a record without id or title, drops the whole page into
				// the failure state and shows a toast.
				initButtonInfo("1");
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}
}
