/*
 * Shows a pull-to-refresh, paged list of product entries for one outlet, whose id comes from the
 * host activity's intent extra "wangdianId". onCreateView binds a CommonPicAdapter over the
 * inherited data list, and getAsyncTask supplies a GetDataTask for each load. GetDataTask posts
 * the paging fields and the outlet id, turns each returned entry into a row map whose fields
 * depend on its state, and hands the rows to finishLoading.
 */
package com.bririto.emp.activies.keHu.wangDian;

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
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.zongHe.chanPin.ProductXiangQingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WangDianTiaoMaListFragment extends BaseLongClickFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		try {
			v = inflater.inflate(R.layout.common_pull_list, container, false);
			// The adapter wraps the inherited data list, not a copy built here.
			final CommonPicAdapter adapter = new CommonPicAdapter(getActivity(),
					data);
			initPullListView(v, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "读取通知公告管理数据失败。", e);
			// If inflation or list setup throws, the error is only logged and a null view is
			// returned.
			v = null;
		}
		return v;
	}

	private class GetDataTask extends AsyncTask<String, Integer, String> {
		// 后台处理部分
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				Log.e(getClass().toString(), "getDataTask-加载数据");
				// The paging values and the outlet id are written into the shared argsSearch on
				// every run, replacing the previous request's values. If the fragment is detached,
				// getActivity() is null and the exception leaves result null.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				argsSearch.put("id", getActivity().getIntent().getStringExtra("wangdianId"));
				result = HttpUtils.httpPost(
						"/app/sale/dealer/wangdian/wangdian-tiaoMa.action",
						argsSearch);
				LogUtil.logDebug("已进场条码", result);
			} catch (Exception e) {
				Log.e(getClass().toString(), "getDataTask", e);
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// The refresh indicator is stopped before parsing, so it also stops when the
				// response is null, rejected or malformed.
				finishPullRefresh();
				JSONObject jsonObject = JsonUtils.getJSONObject(getActivity(),
						resultStr);
				if (jsonObject == null) {
					initButtonInfo("1");
				} else {
					if (JsonUtils.isReturnRight(getActivity(), jsonObject)) {
						List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
						// A missing "list" key throws here and falls to the catch, so the page
						// shows no rows.
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						refreshFinish();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.optJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// getString and get throw when a key is absent, so one incomplete
							// entry aborts the whole page, not just that row.
							String productName = obj.get("name").toString();
							map.put("leftView1", "产品："+productName);
							map.put("noImage", "noImage");
							// An entry with state "已退场" gets no leftView2 and a blank bottomView; it
							// shows only the product name and state.
							if("已退场".equals(obj.optString("state"))){
								map.put("bottomView", " ");
							}else if("锁码".equals(obj.optString("state"))){
								map.put("leftView2", "进场日期："+ obj.getString("approachDate") 
										+ "    进场费："+ obj.getString("approachMoney")+" 元"
										+"\n卖场零售价: "+ obj.getString("productPrice")+" 元/" + obj.getString("danWei"));
								String wolkoffReason = "";
								if(obj.has("wolkoffReason")) wolkoffReason = obj.getString("wolkoffReason");
								map.put("bottomView", "   锁码原因："+ wolkoffReason);
							}else if("缺货".equals(obj.optString("state"))){
								map.put("leftView2", "进场日期："+ obj.getString("approachDate") 
										+ "    进场费："+ obj.getString("approachMoney")+" 元"
										+"\n卖场零售价: "+ obj.getString("productPrice")+" 元/" + obj.getString("danWei"));
								String wolkoffReason = "";
								if(obj.has("wolkoffReason")) wolkoffReason = obj.getString("wolkoffReason");
								map.put("bottomView", "   缺货原因："+ wolkoffReason);
							}else{
								map.put("leftView2", "进场日期："+ obj.getString("approachDate") 
										+ "    进场费："+ obj.getString("approachMoney")+" 元");
								map.put("bottomView", "   卖场零售价: "+ obj.getString("productPrice")+" 元/" + obj.getString("danWei") );
							}
							String state = "";
							// A missing state leaves rightView as an empty string.
							if(obj.has("state"))state = obj.getString("state");
							map.put("rightView", state);
							
							// Each row carries the host activity, the ProductXiangQingActivity
							// class and a productId argument map, which is the data for opening
							// that product's details.
							map.put("activity", getActivity());
							map.put("intent", ProductXiangQingActivity.class);
							map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
							Map<String, String> argsTO = new HashMap<String, String>();
							argsTO.put("productId", obj.getString("productId"));
							map.put("args", argsTO);
							listItem.add(map);
						}
						// 读取完成之后的收尾工作
						finishLoading(jsonObject, listItem);
					} else {
						initButtonInfo("1");
					}
				}
			} catch (Exception e) {
				initButtonInfo("1");
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A new task is returned on each call because an AsyncTask instance can be executed only
		// once.
		return new GetDataTask();
	}
}
