/*
 * Shows the company address book as a pull-to-refresh list with one text line per person.
 * onCreateView inflates the shared list layout and binds the inherited data list to a one-line
 * adapter. getAsyncTask supplies the loader, which fetches the list over HTTP in the background.
 * On the UI thread it turns each JSON entry into a row map with a prepared detail Intent and hands
 * the rows to finishLoading.
 */
package com.bririto.emp.activies.tongShi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonOneLineAdapter;
import com.bririto.core.fragment.BasePullFragment;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfTongXunLuPullFragment extends BasePullFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stays null if inflation or list setup throws, so the method returns null after logging.
		View view = null;
		try {
			view = inflater
					.inflate(R.layout.common_pull_list, container, false);
			CommonOneLineAdapter adapter = new CommonOneLineAdapter(
					getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化失败。", e);
			view = null;
		}

		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new BaiFangInfoAsyncTask();
	}

	/**
	 * 得到公司通讯录数据
	 */
	private class BaiFangInfoAsyncTask extends AsyncTask<String, String, String> {

		/** 获取公司通讯录。 */
		private final static String URL = "/app/daily/companyaddressbook/companyaddressbook-list.action";

		@Override
		protected String doInBackground(String... params) {
			String str = null;
			try {
				str = HttpUtils.httpGet(URL);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {

			JSONObject json = null;
			try {
				super.onPostExecute(result);
				// The refresh indicator is stopped first so it ends even when the response is
				// rejected or parsing throws below.
				finishPullRefresh();
				json = JsonUtils.getJSONObject(getActivity(), result);
				// 权限配置
				if (json == null) {
					initButtonInfo("1");
					return;
				}
				if (JsonUtils.isReturnRight(getActivity(), json)) {
					refreshFinish();
				} else {
					initButtonInfo("1");
					return;
				}

				// getJSONArray and getString throw when a key is missing, and a null entry from
				// optJSONObject throws on use. Either way one bad entry aborts the whole load into
				// the catch, which logs and shows a toast.
				JSONArray objArray = json.getJSONArray("companyAddressBookList");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < objArray.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// 获取数据
					JSONObject obj = objArray.optJSONObject(i);
					map.put("leftView", obj.getString("name"));
					map.put("rightView", obj.getString("department"));
					// get keeps whatever JSON type the server sent for the image, while the Intent
					// below stores it through getString.
					map.put("leftImage", obj.get("smallPicurl"));
					map.put("KEEP_ACTIVITY_KEY", "");

					Intent intent = new Intent();
					intent.setClass(getActivity(), TongXunLuXiangQingActivity.class);
					intent.putExtra("name", obj.getString("name"));
					intent.putExtra("department", obj.getString("department"));
					intent.putExtra("smallPicurl", obj.getString("smallPicurl"));
					intent.putExtra("picurl", obj.getString("picurl"));
					intent.putExtra("job", obj.getString("job"));
					intent.putExtra("phone", obj.getString("phone"));
					intent.putExtra("telephone", obj.getString("telephone"));
					intent.putExtra("email", obj.getString("email"));
					// Each row carries the activity and an Intent aimed at
					// TongXunLuXiangQingActivity, whose eight extras copy this entry's fields.
					map.put("activity", getActivity());
					map.put("intent", intent);
					list.add(map);
				}

				// The bottom message is hidden only when at least one row was built; an empty
				// array leaves it as finishLoading set it.
				finishLoading(json, list);
				if (!list.isEmpty()) {
					isShowBottomMsg(false);
				}
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败。");
			}
		}
	}

}
