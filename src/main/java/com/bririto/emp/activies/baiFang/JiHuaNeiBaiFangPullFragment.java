/*
 * Lists planned visit records in a pull-to-refresh list, keeping only records whose type equals
 * the jiHuaType argument. BasePullFragment gets its loader from getAsyncTask. BaiFangInfoAsyncTask
 * fetches all plan records with one GET, and on the UI thread turns each matching record into a
 * row map for CommonPicAdapter. Each row carries the activity, the
 * WangDianBaiFangXiangQingActivity class and an argument map holding that record's id, name and
 * tab.
 */
package com.bririto.emp.activies.baiFang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BasePullFragment;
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

public class JiHuaNeiBaiFangPullFragment extends BasePullFragment {

	/**
	 * On any inflation or setup failure the method returns null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container,
					false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception ex) {
			Log.e(getClass().toString(), "初始化失败。", ex);
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new BaiFangInfoAsyncTask();
	}

	private class BaiFangInfoAsyncTask extends
			AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// The request carries no filter parameters; filtering by type happens in
			// onPostExecute.
			String baiFangInfo = null;
			try {
				// 网点拜访查询
				baiFangInfo = HttpUtils
						.httpGet("/app/daily/customervisit/customervisitplan/customervisitplan-app-list.action");
				LogUtil.logDebug(getClass().toString(), baiFangInfo);
			} catch (Exception ex) {
				Log.e(getClass().toString(), "查询失败", ex);
				baiFangInfo = null;
			}
			return baiFangInfo;
		}

		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// The pull indicator is finished before parsing, so it stops even when the reply
				// is unusable; a null or rejected reply calls initButtonInfo with 1 instead of
				// filling the list.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(),
						result);
				if (json == null) {
					initButtonInfo("1");
					return;
				}
				if (JsonUtils.isReturnRight(getActivity(), json)) {
					refreshFinish();
					List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
					JSONArray objArray = json.getJSONArray("dailys");
					// A record is kept only when its type string equals jiHuaType exactly, so a
					// null argument keeps none. A record without a type key throws and sends the
					// whole batch to the catch below.
					String jiHuaType = getArguments().getString("jiHuaType");
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						if (obj.getString("type").equals(jiHuaType)) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("noImage", "noImage");
							map.put("leftView1",
									"网点编号："+obj.get("wangdianNumber").toString());
							map.put("leftView2", "等级：" + obj.get("wangdianLevel").toString());
							map.put("rightView", obj.get("isVisit"));
							String wangDianName = obj.getString("wangdianName");
							String visitDailyId = obj.getString("id");
							map.put("bottomView","网点名称："+obj.get("wangdianName").toString()+"\n网点地址："+obj.get("address").toString());
							map.put("activity", getActivity());
							map.put("intent", WangDianBaiFangXiangQingActivity.class);
							map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
							Map<String, String> args = new HashMap<String, String>();
							// visitDailyId and id both carry the record id; currentTab uses the
							// same key that HuoJiaChenLieActivity.back forwards.
							args.put("visitDailyId", visitDailyId);
							args.put("id", visitDailyId);
							args.put("wangdianName", wangDianName);
							args.put("currentTab", jiHuaType);
							map.put("args", args);
							dataList.add(map);
						}
					}
					// The bottom message is shown only when at least one record matched.
					finishLoading(json, dataList);
					if(!dataList.isEmpty()){
						isShowBottomMsg(true);
					}
				} else {
					initButtonInfo("1");
				}
			} catch (Exception ex) {
				Log.e(getClass().toString(), "初始失败", ex);
				ToastUtil.show(getActivity(), "初始化失败。");
			}
		}
	}
}
