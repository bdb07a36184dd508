/*
 * Shows a pull-to-refresh list of systems fetched from the server, each row giving its distance
 * from the device's current position. onCreateView inflates the list layout and binds a
 * CommonPicAdapter over the inherited data list. getAsyncTask returns a new BaiFangInfoAsyncTask
 * on every call. Its doInBackground reads the coordinates from the fragment arguments and posts
 * them with paging parameters, returning the raw response or null. Its onPostExecute turns each
 * returned entry into a row map that opens XiTongBaiFangBaoGaoActivity, then passes the rows to
 * finishLoading.
 */
package com.bririto.emp.activies.baiFang.xiTong;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BaseLongClickFragment;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiTongJiHuaNeiPullFragment extends BaseLongClickFragment {
	
	/**
	 * Written in doInBackground and read in onPostExecute, so each task measures distances from
	 * the coordinates it sent to the server.
	 */
	private Double currentJingDu;
	private Double currentWeiDu;
	// 当前位置经度和纬度，用于计算距离

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			// attachToRoot is false because the returned view is attached by the framework.
			view = inflater.inflate(R.layout.common_pull_list, container,
					false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(),
					data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
			
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化失败。", e);
			// On any inflation or adapter failure the fragment returns no view rather than a
			// half-built one.
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new BaiFangInfoAsyncTask();
	}

	/**
	 * 显示列表数据。
	 * 
	 */
	private class BaiFangInfoAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String returnValue = null;
			String urlV = null;
			try {
				urlV = "/app/common/common/xitong-suo-shu.action";
				
				// 获取当前位置经度和纬度，用于计算距离
				currentJingDu = getArguments().getDouble(
						"currentJingDu");
				// Bundle.getDouble yields 0.0 for an absent key, so missing arguments send 0,0 and
				// distances are measured from that point; null arguments throw and are caught
				// below.
				currentWeiDu = getArguments().getDouble(
						"currentWeidu");
				LogUtil.logDebug("拜访currentJingDu="
						+ currentJingDu + ",currentWeiDu=" + currentWeiDu);
				argsSearch.put("currentJingDu",
						currentJingDu.toString());
				argsSearch.put("currentWeiDu", currentWeiDu.toString());
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				argsSearch.put("buFenYe", "0");
				// Any exception leaves the result null, and that null still reaches onPostExecute.
				returnValue = HttpUtils.httpPost(urlV, argsSearch);
				LogUtil.logDebug(returnValue);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始化失败", e);
				returnValue = null;
			}
			return returnValue;
		}

		@Override
		protected void onPostExecute(String sJSONObject) {
			try {
				super.onPostExecute(sJSONObject);
				// Stopped first so the refresh indicator ends on every path, including the early
				// returns below.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(),
						sJSONObject);
				// An unparsable or error response calls initButtonInfo("1") and builds no rows;
				// the finally block still closes the dialog.
				if (json == null) {
					initButtonInfo("1");
					return;
				}
				if (!JsonUtils.isReturnRight(getActivity(), json)) {
					initButtonInfo("1");
					return;
				} else {
					// 刷新完成
					refreshFinish();
				}
				;
				JSONArray ja = json.getJSONArray("xiTongs");
				List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
				// For example, a distance of 2500 m becomes 2.5 km and is shown as "约2.5公里".
				DecimalFormat decimalFormat = new DecimalFormat("##.##");
				for (int i = 0; i < ja.length(); i++) {
					Map<String, Object> hashMap = new HashMap<String, Object>();
					JSONObject obj = ja.optJSONObject(i);
					hashMap.put("KEEP_ACTIVITY_KEY",
							"KEEP_ACTIVITY_KEY");
					// 计算右侧距离
					String jingDu = obj.getString("longitude");
					String weiDu = obj.getString("latitude");
					// getString throws when a key is absent, which aborts the whole list through
					// the catch; an empty value instead gives "未知距离".
					if (!StringUtils.isEmpty(jingDu)
							&& !StringUtils.isEmpty(weiDu)) {
						float[] results = new float[1];
						// The argument order is latitude then longitude for each point, and
						// results[0] receives the distance in metres.
						Location.distanceBetween(currentWeiDu,
								currentJingDu, Double.parseDouble(weiDu),
								Double.parseDouble(jingDu), results);
						hashMap.put("rightView",
								"约" + decimalFormat.format(results[0] / 1000)
										+ "公里");
					} else {
						hashMap.put("rightView", "未知距离");
					}
					// 左上角
					hashMap.put("leftView1", obj.get("name")); //系统名称
					// 左下角
		            if (!StringUtils.isEmpty(obj.getString("shangCiRiQi"))) {
		            	// Set only when a last-visit date exists; otherwise the row has no
		            	// leftView2 entry.
		            	hashMap.put("leftView2", "上次拜访日期："
								+ obj.getString("shangCiRiQi"));
			        }
					// 底下
					hashMap.put("bottomView", "地址："
							+ obj.getString("address"));
					// 传递值
					Map<String, String> bundle = new HashMap<String, String>();
					// The id and name are passed to the detail screen opened from this row.
					bundle.put("xiTongId", obj.getString("id"));
					bundle.put("xiTongName", obj.getString("name"));
					hashMap.put("args", bundle);
				
					hashMap.put("intent",
							XiTongBaiFangBaoGaoActivity.class);
					hashMap.put("activity", getActivity());
					result.add(hashMap);
				}
				finishLoading(json, result);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败。");
			} finally {
				// Runs after success, after an early return, and after an exception alike.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
