/*
 * Fetches the dealers near the user from the server and shows them as a pull-to-refresh list, one
 * row per dealer, each with its distance from the current position. The inherited list machinery
 * asks getAsyncTask for a task. That task's background step reads the coordinates from the
 * fragment arguments into the two fields and posts them with the inherited paging values. Its UI
 * step turns the returned dealers array into row maps for finishLoading. The coordinate fields are
 * written in the background step and read while rows are built, so that step must run first.
 */
package com.bririto.emp.activies.baiFang.jingXiaoShang;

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

/**
 * 拜访信息拉动fragment。
 * 
 */
public class JingXiaoShangJiHuaNeiPullFragment extends BaseLongClickFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On any inflate or setup failure the method logs the error and returns null instead of a
		// partial view.
		View v = null;
		try {
			v = inflater.inflate(R.layout.common_pull_list, container, false);

			// The adapter is given the inherited data list, so rows that finishLoading adds later
			// reach the screen through it.
			CommonPicAdapter adapter = new CommonPicAdapter(this.getActivity(), data);
			this.initPullListView(v, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			v = null;
		}
		return v;
	}

	/** 当前经度 */
	private Double currentJingDu;
	/** 当前纬度 */
	private Double currentWeiDu;

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new BaiFangInfoAsyncTask();
	}

	/**
	 * getAsyncTask builds a new instance on each call, because an AsyncTask can be executed only
	 * once.
	 */
	private class BaiFangInfoAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... param) {
			String result = null;
			try {
				String method = "/app/common/common/dealer-suo-shu.action";
				// Both coordinates are kept in fields because onPostExecute needs them again to
				// measure each dealer's distance.
				currentJingDu = getArguments().getDouble("currentJingDu");
				currentWeiDu = getArguments().getDouble("currentWeidu");
				LogUtil.logDebug("拜访currentJingDu=" + String.valueOf(currentJingDu)
						+ ",currentWeiDu=" + String.valueOf(currentWeiDu));
				// argsSearch is the inherited search map; each run overwrites the same keys, so
				// the latest paging values replace earlier ones.
				argsSearch.put("currentJingDu", currentJingDu.toString());
				argsSearch.put("currentWeiDu", currentWeiDu.toString());
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				argsSearch.put("buFenYe", "0");
				// Any exception here leaves result null, which onPostExecute treats like a bad
				// reply and answers with initButtonInfo("1").
				result = HttpUtils.httpPost(method, argsSearch);
				LogUtil.logDebug(result);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// The refresh indicator is stopped before parsing, so it ends even when the
				// parsing below fails.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				if (json == null) {
					initButtonInfo("1");
				} else {
					if (JsonUtils.isReturnRight(getActivity(), json)) {
						refreshFinish(); // 刷新完成

						JSONArray objArray = json.getJSONArray("dealers");

						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

						// The pattern "##.##" keeps at most two decimals: 1500 metres becomes 1.5
						// and the text 约1.5公里.
						final DecimalFormat df = new DecimalFormat("#" + "#.##");
						for (int i = 0; i < objArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = objArray.optJSONObject(i);

							map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
							String dealerJingDu = obj.getString("jingDu");
							String dealerWeiDu = obj.getString("weiDu");
							// A dealer without coordinates still gets a row; only its distance
							// text changes.
							if (StringUtils.isEmpty(dealerJingDu) || StringUtils.isEmpty(dealerWeiDu)) {
								map.put("rightView", "未知距离");
							} else {
								float[] results = new float[1];
								// Latitude comes before longitude for both points, and results[0]
								// receives the distance in metres. A non-numeric coordinate throws
								// here, the outer catch shows a toast, and no rows from this reply
								// are delivered.
								Location
										.distanceBetween(currentWeiDu, currentJingDu,
												Double.parseDouble(dealerWeiDu), Double
														.parseDouble(dealerJingDu), results);
								map.put("rightView", "约" + df.format(results[0] / 1000f) + "公里");
							}
							map.put("leftView1", obj.get("name")); // 经销商
							map.put("leftView2", "上次拜访日期："
									+ obj.getString("shangCiBaiFangRiQi"));
							map.put("bottomView", "地址：" + obj.getString("address")); // 说明

							// The dealer id and name travel as extras to the report screen stored
							// under "intent".
							Map<String, String> args = new HashMap<String, String>();
							args.put("dealerId", obj.getString("id"));
							args.put("dealerName", obj.getString("name"));
							map.put("args", args);
							map.put("intent", JingXiaoShangBaiFangBaoGaoActivity.class);
							map.put("activity", getActivity());

							list.add(map);
						}

						finishLoading(json, list);
					} else {
						initButtonInfo("1");
					}
				}
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败。");
			} finally {
				// The progress dialog is closed in every outcome, including failures.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
