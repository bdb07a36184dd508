/*
 * Shows a pull-to-refresh list of records from the yiDongDg list action, loaded one page at a
 * time. onCreateView inflates the shared pull-list layout and binds a CommonPicAdapter to the
 * inherited data list. getAsyncTask returns a new GetDataTask on each call, because an AsyncTask
 * instance can be executed only once. The task posts the inherited argsSearch map with paging
 * values set, turns each JSON record into a row map whose keys name the adapter's views, and
 * passes the rows to finishLoading. Each row opens a WebViewActivity page, and rows with a running
 * workflow also get a flowchart link.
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

/**
 * 导购异动列表
 */
public class DaoGouYiDongFragment extends BaseLongClickFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If inflating or binding throws, the error is logged and null is returned, so the
		// fragment has no view.
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(),
					data);
			initPullListView(view, adapter, R.id.pull_refresh_list);

		} catch (Exception e) {
			Log.e(this.getClass().toString(), "读取人员入职失败。", e);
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
			String result = null;
			try {
				Log.e(this.getClass().toString(), "getDataTask-加载数据");
                // startOfPage and pageSize are written into the shared argsSearch map before each
                // post. Any other search keys already in that map are sent with every page
                // request.
                argsSearch.put("startOfPage", startOfPage.toString());
                argsSearch.put("pageSize", pageSize.toString());
				result = HttpUtils.httpPost("/app/sale/dg/yiDongDg/yiDongDg-list.action", argsSearch);

			} catch (Exception e) {
				Log.e(this.getClass().toString(), "getDataTask", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				finishPullRefresh();
				JSONObject jsonObject = JsonUtils.getJSONObject(getActivity(), result);
				// A null or failed response leaves the list untouched and calls
				// initButtonInfo("1"), the same handling as the catch below.
				if (jsonObject == null) {
					initButtonInfo("1");
					return;
				} else if (!JsonUtils.isReturnRight(getActivity(), jsonObject)) {
					initButtonInfo("1");
					return;
				}
				// This local list shadows the inherited data field, so the new rows reach the
				// adapter only through finishLoading.
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				// getJSONArray throws if "list" is absent, and obj.get throws for any missing key.
				// One malformed record therefore fails the whole page through the catch.
				JSONArray objArray = jsonObject.getJSONArray("list");
				refreshFinish();
				for (int i = 0; i < objArray.length(); i++) {
                    JSONObject obj = objArray.optJSONObject(i);
                    Map<String, Object> map0 = new HashMap<String, Object>();
                    map0.put("leftView2", "申请人:" + obj.get("employeeName") + " " + obj.get("createDate"));
                    // The row-number prefix comes from getItemNo, using the page start and the
                    // index within this page.
                    map0.put("bottomView", getItemNo(startOfPage, i) + obj.get("title"));
                    map0.put("leftView1", "编号:" + obj.get("number"));
                    map0.put("rightView", obj.get("createDate"));
                    map0.put("leftView1Append", obj.get("stateName"));

                    Map<String, String> args = new HashMap<String, String>();
                    String procInstId = obj.getString("procInstId");
                    args.put("procInstId", procInstId);
                    args.put("id", obj.getString("id"));
                    map0.put("args", args);
                    // For id 42 the detail page is "/YiDongEmpDg.do?actionType=View&ID=42".
                    String url = "/YiDongEmpDg.do?actionType=View&ID=" + obj.getString("id");
                    map0.put("url", url);
                    map0.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                    // The flowchart link is set only when procInstId is non-empty, is not "0" and
                    // the state is not "草稿". For example, procInstId "0" leaves rightView as an
                    // empty string.
                    if (!StringUtils.isEmpty(procInstId) && !procInstId.equals("0") && !"草稿".equals(obj.get("stateName"))) {
                        map0.put("rightView", "流程图");
                        map0.put("rightViewIntent", LiuChengTuActivity.class);
                    } else {
                        map0.put("rightView", "");
                    }
                    map0.put("activity", getActivity());
                    map0.put("intent", WebViewActivity.class);
                    data.add(map0);
                }
				finishLoading(jsonObject, data);

			} catch (Exception e) {
				initButtonInfo("1");
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}

}
