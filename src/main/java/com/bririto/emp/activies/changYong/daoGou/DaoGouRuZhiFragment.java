/*
 * Shows a pull-to-refresh list of records from the ruZhiDg list action, loaded one page at a time.
 * onCreateView inflates the shared pull-list layout and binds a CommonPicAdapter to the inherited
 * data list. getAsyncTask returns a new GetDataTask on each call, because an AsyncTask instance
 * can be executed only once. The task posts the inherited argsSearch map with paging values set,
 * builds one row map per JSON record, and passes the rows to finishLoading. Each row opens a
 * WebViewActivity page, and rows with a running workflow also carry a LiuChengTuActivity link.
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
 * 导购入职列表
 */
public class DaoGouRuZhiFragment extends BaseLongClickFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any exception while inflating or binding is logged and null is returned in place of a
		// view.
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
                // The paging values go into the shared argsSearch map before the post. Other
                // search keys already in that map are therefore sent with each page request as
                // well.
                argsSearch.put("startOfPage", startOfPage.toString());
                argsSearch.put("pageSize", pageSize.toString());
				result = HttpUtils.httpPost("/app/sale/dg/ruZhiDg/ruZhiDg-list.action", argsSearch);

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
				// On a null or failed response no rows are built; initButtonInfo("1") is called
				// and the method returns, just as the catch below does.
				if (jsonObject == null) {
					initButtonInfo("1");
					return;
				} else if (!JsonUtils.isReturnRight(getActivity(), jsonObject)) {
					initButtonInfo("1");
					return;
				}
				// This local list shadows the inherited data field; the rows are shown only after
				// finishLoading receives them.
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				// A missing "list" array, or a missing key read through obj.get, throws and sends
				// the whole page to the catch.
				JSONArray objArray = jsonObject.getJSONArray("list");
				refreshFinish();
				for (int i = 0; i < objArray.length(); i++) {
                    JSONObject obj = objArray.optJSONObject(i);
                    Map<String, Object> map0 = new HashMap<String, Object>();
                    map0.put("leftView2", "申请人:" + obj.get("employeeName") + " " + obj.get("createDate"));
                    // getItemNo takes the page start and the index within this page, and its
                    // result is put in front of the title.
                    map0.put("bottomView", getItemNo(startOfPage, i) + obj.get("title"));
                    map0.put("leftView1", "编号:" + obj.get("number"));
                    map0.put("rightView", obj.get("createDate"));
                    map0.put("leftView1Append", obj.get("stateName"));

                    Map<String, String> args = new HashMap<String, String>();
                    String procInstId = obj.getString("procInstId");
                    args.put("procInstId", procInstId);
                    args.put("id", obj.getString("id"));
                    map0.put("args", args);
                    // For id 42 the row opens "/RuZhiEmpDg.do?actionType=View&ID=42".
                    String url = "/RuZhiEmpDg.do?actionType=View&ID=" + obj.getString("id");
                    map0.put("url", url);
                    map0.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                    // A flowchart link needs a non-empty procInstId other than "0" and a state
                    // other than "草稿". For example, state "草稿" leaves rightView as an empty
                    // string.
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
