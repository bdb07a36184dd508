/*
 * Loads pages of resignation requests from the server into a pull-to-refresh list. getAsyncTask
 * hands out a new GetDataTask each time it is called. That task posts the paging fields in
 * argsSearch and maps each JSON item to a row map for CommonPicAdapter. Each row opens a web
 * detail page, and rows with a live process instance also link to LiuChengTuActivity for the
 * flowchart.
 */
package com.bririto.emp.activies.changYong.daoGou;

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

public class DaoGouLiZhiFragment extends BaseLongClickFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container,
					false);
			// The adapter is bound to the inherited data list rather than to a local one.
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "读取人员入职失败。", e);
			// A null view is returned when inflation or list setup fails.
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new GetDataTask();
	}

	private class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				Log.e(this.getClass().toString(), "getDataTask-加载数据");
				// startOfPage and pageSize are written into argsSearch before each request, so the
				// posted page matches the current paging state.
				argsSearch.put("startOfPage", startOfPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				resultStr = HttpUtils.httpPost(
						"/app/sale/dg/liZhiDg/liZhiDg-list.action",
						argsSearch);
				return resultStr;
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "getDataTask", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				finishPullRefresh();

				JSONObject json = JsonUtils.getJSONObject(getActivity(),
						result);
				// An unreadable response ends loading through initButtonInfo with TAB_YI_DONG. The
				// same call is used on a server error and on any exception below.
				if (null == json) {
					initButtonInfo(DaoGouGuanLiActivity.TAB_YI_DONG);
					return;
				}

				// 错误信息
				if (JsonUtils.isReturnRight(getActivity(), json)) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

					JSONArray objArray = json.getJSONArray("list");

					JSONObject obj;

					// refreshFinish runs before the rows are built, and finishLoading then
					// receives the JSON together with the new rows.
					refreshFinish();
					for (int i = 0; i < objArray.length(); i++) {
						obj = objArray.optJSONObject(i);
						Map<String, Object> map0 = new HashMap<String, Object>();
						map0.put("leftView2", "申请人:" + obj.get("employeeName")
								+ " " + obj.get("createDate"));
						// Each title is prefixed with the number getItemNo gives for position i on
						// the page starting at startOfPage.
						map0.put("bottomView", String.valueOf(getItemNo(startOfPage, i)) + obj.get("title"));
						map0.put("leftView1", "编号:" + obj.get("number"));
						// This createDate does not survive: rightView is always set again below,
						// either to empty or to the flowchart label.
						map0.put("rightView", obj.get("createDate"));
						map0.put("leftView1Append", obj.get("stateName"));
						// webview详情参数
						Map<String, String> args = new HashMap<String, String>();
						String proInsId = obj.getString("procInstId");
						args.put("procInstId", proInsId);
						args.put("id", obj.getString("id"));
						map0.put("args", args);
						// url and args travel with the row, together with the WebViewActivity
						// class set below, to open the detail view for this id.
						String url = "/LiZhiEmpDg.do?actionType=View&ID="
								+ obj.getString("id");
						map0.put("url", url);
						map0.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
						// A flowchart link is only added for a real process. If procInstId is
						// empty or 0, or the state is 草稿, rightView stays empty; for example,
						// procInstId 0 gives an empty rightView even when the state is not 草稿.
						if (StringUtils.isEmpty(proInsId)
								|| proInsId.equals("0")
								|| "草稿".equals(obj.get("stateName"))) {
							map0.put("rightView", "");
						} else {
							map0.put("rightView", "流程图");
							map0.put("rightViewIntent", LiuChengTuActivity.class);
						}
						map0.put("activity", getActivity());
						map0.put("intent", WebViewActivity.class);
						list.add(map0);
					}

					finishLoading(json, list);
				} else {
					initButtonInfo(DaoGouGuanLiActivity.TAB_YI_DONG);
				}
			} catch (Exception e) {
				initButtonInfo(DaoGouGuanLiActivity.TAB_YI_DONG);
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}

		}
	}
}
