/*
 * Shows a paged, pull-to-refresh list of personnel-change records loaded from the server.
 * onCreateView inflates the list layout and binds a CommonPicAdapter to the base-class data list.
 * getAsyncTask gives the base fragment a fresh GetDataTask for each load. The task posts the
 * base-class search arguments plus paging values, turns each JSON record into a row map whose keys
 * the adapter reads, and passes the rows to finishLoading. On a failed or rejected response it
 * calls initButtonInfo("1") instead.
 */
package com.bririto.emp.activies.changYong.yiDong;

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
 * 人员异动列表Fragment界面
 */
public class YiDongFragment extends BaseLongClickFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container,
					false);
			CommonPicAdapter adapter = new CommonPicAdapter(
					getActivity(), data);
			initPullListView(view, adapter,
					R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(this.getClass().toString(),"读取人员入职失败。", e);
			// Returning null on failure means the fragment has no view instead of a half-built
			// one.
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new GetDataTask();
	}	
	
	/**
	 * 加载人员异动列表
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String json = null;
			try {
				Log.e(this.getClass().toString(), "getDataTask-加载数据");
				// Paging values are written into the same argsSearch map on every load, so each
				// request replaces the previous page numbers.
				argsSearch.put("startOfPage", startOfPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				// The response text is returned as is; if the post throws, json stays null and
				// onPostExecute handles it as a failed load.
				json = HttpUtils.httpPost("/app/sale/yiDong/yiDong/yiDong-list.action", argsSearch);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "getDataTask", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// The refresh indicator is stopped before parsing, so it stops even when the
				// result is null or invalid.
				YiDongFragment.this.finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
				if (json==null) {
					YiDongFragment.this.initButtonInfo("1");
				} else if (JsonUtils.isReturnRight(getActivity(), json)) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					JSONArray objArray = json.getJSONArray("list");
					YiDongFragment.this.refreshFinish();
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						Map<String, Object> map0 = new HashMap<String, Object>();
						map0.put("leftView2", "申请人:" + obj.get("employeeName") + " " + obj.get("createDate"));
						map0.put("bottomView", getItemNo(startOfPage, i)+obj.get("title"));
						map0.put("leftView1", "编号:"+ obj.get("number"));
						map0.put("rightView", obj.get("createDate"));
						map0.put("leftView1Append", obj.get("stateName"));
						Map<String,String> args = new HashMap<String,String>();
						// getString throws when procInstId or id is missing; the outer catch then
						// drops the whole page, not just this row.
						String proInsId = obj.getString("procInstId");
						args.put("procInstId", proInsId);
						args.put("id", obj.getString("id"));
						map0.put("args", args);
						// The row opens this server path in WebViewActivity, which is registered
						// under the "intent" key below.
						String url = "/yidong.do?actionType=View&ID="+obj.getString("id");
						map0.put("url", url);
						map0.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
						// The flow-chart link is shown only for a started, non-draft process. For
						// example, procInstId "0" or state "草稿" leaves rightView empty with no
						// rightViewIntent.
						if (!StringUtils.isEmpty(proInsId) && !proInsId.equals("0") && !"草稿".equals(obj.get("stateName"))) {
							map0.put("rightView", "流程图");
							map0.put("rightViewIntent", LiuChengTuActivity.class);
						} else {
							map0.put("rightView", "");
						}
						map0.put("activity", getActivity());
						map0.put("intent", WebViewActivity.class);
						list.add(map0);
					}
					YiDongFragment.this.finishLoading(json, list);
				} else {
					YiDongFragment.this.initButtonInfo("1");
					//请求失败
				}
			} catch (Exception e) {
				// Any parsing error, such as a missing "list" array, resets the button state and
				// shows a toast.
				YiDongFragment.this.initButtonInfo("1");
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(),"初始化失败");
			}
		}
	}	
}
