/*
 * Shows a paged, pull-to-refresh list of return and exchange application records fetched from the
 * exchangeProduct list action. The base fragment obtains a GetDataTask through getAsyncTask. Its
 * background step posts the inherited argsSearch map plus the page position. Its UI step turns
 * each element of the reply's "list" array into a row map and hands the rows to finishLoading.
 * Rows open the record through a processRequest view url in WebViewActivity, and those with a
 * started, non-draft workflow also link to LiuChengTuActivity.
 */
package com.bririto.emp.activies.changYong.shiWu;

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
 * 退换货申请列表信息
 * 
 */
public class TuiHuanShenQingListFragment extends BaseLongClickFragment {

	/*
	 * 
	 * 
	 * 方法部分
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = null;
		try {
			// 获取组件对象
			layout = inflater.inflate(R.layout.common_pull_list, container,
					false);
			// 创建adapter
			CommonPicAdapter adapter = new CommonPicAdapter(this.getActivity(), data);

			initPullListView(layout, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "读取退换货申请数据失败。", e);
			layout = null;
		}
		return layout;
	}
	
	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A new task per call is required because an AsyncTask instance cannot be executed a
		// second time.
		return new GetDataTask();
	}

	/**
	 * ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
	 * 读取退换货申请信息的子类
	 * ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {

		// 后台处理
		@Override
		protected String doInBackground(String... params) {
			String httpResult = null;

			try {
				// 加载分页数据
				Log.e(this.getClass().toString(), "getDataTask-加载数据");
				// Page position and size are written into the shared argsSearch map just before
				// the post, so each request reflects the page being loaded now.
				argsSearch.put("startOfPage", startOfPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				httpResult = HttpUtils
						.httpPost(
								"/app/sale/business/exchangeProduct/exchangeProduct-list.action",
								argsSearch);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "getDataTask", e);
			}

			return httpResult;
		}

		// 显示数据
		@Override
		protected void onPostExecute(String resultStr) {

			try {
				super.onPostExecute(resultStr);

				// 停止刷新
				finishPullRefresh();

				// 创建jsonobjec对象
				JSONObject json = JsonUtils.getJSONObject(getActivity(),
						resultStr);

				// Both a null parse result and a reply failing isReturnRight call
				// initButtonInfo("1") and return without calling refreshFinish or finishLoading.
				if (json == null) {
					// 隐藏按钮及提示信息
					initButtonInfo("1");
					return;
				} else {
					if (!JsonUtils.isReturnRight(getActivity(), json)) {
						// 隐藏按钮及提示信息
						initButtonInfo("1");
						return;
					}
				}

				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// If "list" is missing or not an array this throws, and the catch below handles it
				// with no rows built.
				JSONArray objArray = json.getJSONArray("list");
				refreshFinish();
				for (int i = 0; i < objArray.length(); i++) {
					// 获取item对象
					JSONObject obj = objArray.optJSONObject(i);

					// 列表显示
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("leftView2", "申请人:" + obj.get("employeeName") + " "
							+ obj.get("createDate"));
					map.put("bottomView", String.valueOf(getItemNo(startOfPage, i))
							+ obj.get("title"));
					map.put("leftView1", "编号:" + obj.get("number"));
					map.put("rightView", obj.get("createDate"));
					map.put("leftView1Append", obj.get("stateName"));

					// 按钮数据
					Map<String, String> bririToBtnArgs = new HashMap<String, String>();
					String procInstId = obj.getString("procInstId");
					bririToBtnArgs.put("procInstId", procInstId);
					bririToBtnArgs.put("id", obj.getString("id"));
					map.put("args", bririToBtnArgs);
					// Unlike a plain View action, this url asks for processRequest with isView
					// set, keyed by the record id.
					String bririToBtnUrl = "/exchangeproduct.do?command=processRequest&isView=isView&ID="
							+ obj.getString("id");
					map.put("url", bririToBtnUrl);
					map.put("KEEP_ACTIVITY_KEY",
							"KEEP_ACTIVITY_KEY");
					// The flow chart link requires a non-empty procInstId other than "0" and a
					// stateName other than "草稿". For example, procInstId "8" in another state gets
					// "流程图" and LiuChengTuActivity, while "0" leaves the slot blank. Either branch
					// overwrites the createDate in rightView.
					if (!StringUtils.isEmpty(procInstId)
							&& !procInstId.equals("0")
							&& !"草稿".equals(obj.get("stateName"))) {
						map.put("rightView", "流程图");
						map.put("rightViewIntent",
								LiuChengTuActivity.class);
					} else {
						map.put("rightView", "");
					}

					map.put("activity", getActivity());
					map.put("intent", WebViewActivity.class);

					list.add(map);
				}

				finishLoading(json, list);

			} catch (Exception e) {
				// 显示按钮及提示信息
				initButtonInfo("1");
				// A missing key or a null element from optJSONObject anywhere in the array
				// abandons the whole page rather than one row.
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}

		}

	}
}
