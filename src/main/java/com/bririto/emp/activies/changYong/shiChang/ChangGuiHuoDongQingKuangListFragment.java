/*
 * Loads the records for one entry from the server page by page and shows them in a pull-to-refresh
 * list. The base fragment runs the task returned by getAsyncTask and owns the shared data list,
 * argsSearch, toPage and pageSize that the task reads and fills. Each JSON record is turned into a
 * row map with display texts for CommonPicAdapter plus what a tap needs to open
 * ChangGuiHuoDongZhiXingXiangQingActivity. A missing, rejected or unreadable response ends in
 * initButtonInfo("1") instead of a list update.
 */
package com.bririto.emp.activies.changYong.shiChang;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangGuiHuoDongQingKuangListFragment extends
		BaseLongClickFragment {
	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A new task is returned on each call, since an AsyncTask instance can be executed only
		// once.
		return new GetDataTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter listItemAdapter = new CommonPicAdapter(
					getActivity(), data);
			// The adapter wraps the shared data list, so rows passed to finishLoading by the task
			// show up through this adapter.
			super.initPullListView(view, listItemAdapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "读取数据失败。", e);
			view = null;
		}
		return view;
	}

	/**
	 * 加载列表数据
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... params) {
			String result = null;
			try {
				Log.e(getClass().toString(), "getDataTask-加载数据");
				// The paging values are written into the shared argsSearch map before each
				// request, so every load asks for the current page with the current page size.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				// The entry id comes from the host activity's intent, so this fragment works only
				// inside an activity started with that extra.
				argsSearch.put("id", getActivity().getIntent().getStringExtra("id"));
				String url = "/app/sale/promotion/promotion-zhiXing-list.action";
				result = HttpUtils.httpPost(url, argsSearch);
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
				// The pull gesture is ended before parsing, so the spinner stops even when the
				// response turns out to be unusable.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(),
						resultStr);
				if (json == null) {
					initButtonInfo("1");
					return;
				}

				if (!JsonUtils.isReturnRight(getActivity(), json)) {
					initButtonInfo("1");
					return;
				}


				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				JSONArray objArray = json.getJSONArray("list");
				refreshFinish();
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> map0 = new HashMap<String, Object>();

					// getString throws when a key is missing, and the catch below then abandons
					// the whole page rather than skipping one record.
					String empName = obj.getString("empName");
					String dgName = obj.getString("dgName");
					// A non-empty dgName replaces empName, for example empName "A" with dgName "B"
					// shows "提交人：B", while an empty dgName keeps "提交人：A".
					if(!StringUtils.isEmpty(dgName)){
						empName = dgName;
					}
					map0.put("leftView1", "提交人：" + empName);

					String date = obj.getString("date");
					map0.put("leftView2", date);

					String remark = obj.getString("neiRong");
					map0.put("bottomView", "活动描述：" + remark);

					Map<String, String> args = new HashMap<String, String>();
					args.put("id", obj.getString("id"));
					map0.put("args", args);

					// The keys from here down are what the adapter row needs to start the detail
					// activity on tap.
					map0.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					map0.put("activity", getActivity());
					map0.put("intent", ChangGuiHuoDongZhiXingXiangQingActivity.class);
					Map<String, String> args2 = new HashMap<String, String>();
					args2.put("id", obj.getString("id"));
					args2.put("empName", empName);
					args2.put("date", date);
					args2.put("remark", remark);
					args2.put("wdName",getActivity().getIntent().getStringExtra("wdName") );
					// Uses the same "args" key as above, so this map replaces the earlier one and
					// the detail screen receives id, shown name, date, description and wdName.
					map0.put("args", args2);
					list.add(map0);
				}

				// The parsed page and the raw JSON go to the base fragment together, so it can
				// merge the rows into data and read any paging fields it needs.
				finishLoading(json, list);

			} catch (Exception e) {
				initButtonInfo("1");
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}

	}

}
