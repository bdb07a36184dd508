/*
 * Shows a paged, searchable list whose rows can be selected, and gives the host activity's
 * CallBack to the adapter. onCreateView reads the request URL, the JSON array key and the label
 * key from the fragment arguments. It also rebuilds previously chosen items from the activity
 * intent into yiXuanZeList and hands both lists to a CommonSeletedAdapter, which initPullListView
 * attaches. Each GetDataTask posts argsSearch, paging values and an optional intent-supplied pair
 * to the URL, then turns the reply array into id/name maps for finishLoading. The host activity
 * must implement CallBack, or attaching throws.
 */
package com.bririto.core.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonSeletedAdapter;
import com.bririto.core.util.AppConstants;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPullFragment extends BaseLongClickFragment {

	/**
	 * Stays empty unless the url argument sets it.
	 */
	private String Url = "";
	/**
	 * JSON key of the result array in the reply; only a non-empty resultList argument overrides
	 * it.
	 */
	private String resultList = "list";
	/**
	 * Reply field copied into each row under "name".
	 */
	private String getKey = "name";
	protected List<Map<String, Object>> yiXuanZeList = new ArrayList<Map<String, Object>>();
	private CommonSeletedAdapter adapter;
	/**
	 * Optional reply field copied into each row under its own name; empty means none.
	 */
	private String extrKey = "";

	public interface CallBack {
		public void setCallBack(List<Map<String, Object>> list);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host without CallBack fails here, and the rethrown exception names the activity.
			mCallback = (CallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CallBack");
		}
	}

	public SearchPullFragment.CallBack mCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("url")) {
					Url = bundle.getString("url");
				}
				if (bundle.containsKey("resultList")) {
					if (!StringUtils.isEmpty(bundle.getString("resultList"))) {
						resultList = bundle.getString("resultList");
					}
				}
				if (bundle.containsKey("getKey")) {
					if (!StringUtils.isEmpty(bundle.getString("getKey"))) {
						getKey = bundle.getString("getKey");
					}
				}
			}

			// 设置页面布局
			View view = inflater.inflate(R.layout.common_pull_list, container,
					false);

			// 回显已选择的项
			String intentNames = getActivity().getIntent().getStringExtra(
					"HuiXianNames");
			String intentIds = getActivity().getIntent().getStringExtra(
					"HuiXianIds");
			// Both strings must be non-empty; they are split on commas and paired by position, so
			// "A,B" with "1,2" gives {id=1, name=A} and {id=2, name=B}.
			if (!StringUtils.isEmpty(intentNames)
					&& !StringUtils.isEmpty(intentIds)) {

				String[] names = intentNames.split(",");
				String[] ids = intentIds.split(",");

				// If the counts differ, view creation stops with a toast and returns no view.
				if (names.length != ids.length) {
					ToastUtil.show("初始化出错");
					return null;
				}

				if (ids.length > 0) {
					for (int i = 0; i < ids.length; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", ids[i]);
						map.put("name", names[i]);
						System.out.println("回显的--------" + map.values());
						yiXuanZeList.add(map);
					}
				}
			}

			// 创建适配器
			if (getActivity().getIntent().hasExtra("ExtraKey")) {
				extrKey = getActivity().getIntent()
						.getStringExtra("ExtraKey");
			}
			// SingleCheck defaults to false when the intent lacks it.
			adapter = new CommonSeletedAdapter(getActivity(), mCallback, data,
					yiXuanZeList, getActivity().getIntent().getBooleanExtra(
							"SingleCheck", false), extrKey);

			// Also starts the first page load, through initListView.
			initPullListView(view, adapter, R.id.pull_refresh_list);
			return view;
		} catch (Exception e) {
			Log.e(getClass().toString(), "读取搜索数据失败。", e);
		}

		return null;
	}

	/** 最近一次发起的查询，只有它的结果会加入列表 */
	private GetDataTask getDataTask;

	private class GetDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// Runs on the main thread when execute is called, so getDataTask names the most
			// recently started task.
			getDataTask = this;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				Log.e(getClass().toString(), "getDataTask-加载数据");
				// 查询条件
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				if (getActivity().getIntent().hasExtra("argsName")
						&& getActivity().getIntent().hasExtra("argsValue")) {
					argsSearch
							.put(getActivity().getIntent().getStringExtra(
									"argsName"), getActivity().getIntent()
									.getStringExtra("argsValue"));
				}
				// On an exception, result stays null and the error is only logged.
				result = HttpUtils.httpPost(Url, argsSearch);
				AppConstants.showArgsForm(argsSearch);
				LogUtil.logDebug("aaaaaaaa", result);
			} catch (Exception e) {
				Log.e(getClass().toString(), "getDataTask", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			// A reply to an earlier search, overtaken by typing, is dropped.
			if (this != getDataTask) {
				return;
			}
			try {
				super.onPostExecute(resultStr);
				// The pull animation is ended before parsing, so it stops even when the reply is
				// bad.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(),
						resultStr);
				if (json == null) {
					initButtonInfo("1", "服务器返回错误数据。");
				} else {
					// 如果返回正确
					if (JsonUtils.isReturnRight(getActivity(), json)) {
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						JSONArray objArray = json.getJSONArray(resultList);
						// Called before finishLoading so that a refresh replaces the old rows
						// instead of adding to them.
						refreshFinish();
						for (int i = 0; i < objArray.length(); i++) {
							// A missing id or getKey field, or an element that is not an object,
							// makes the get calls throw, which sends control to the catch below.
							JSONObject obj =  objArray.optJSONObject( i );
							Map<String, Object> map0 = new HashMap<String, Object>();
							map0.put("id", obj.get("id"));
							map0.put("name", obj.get(getKey));
							if (!StringUtils.isEmpty(extrKey)) {
								map0.put(extrKey, obj.get(extrKey));
							}
							
							list.add(map0);
						}
						finishLoading(json, list);
					} else {
						initButtonInfo("1", "服务器返回错误数据。");
					}
				}
			} catch (Exception e) {
				// Any parse failure ends paging with the default last-page text.
				initButtonInfo("1");
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// Returns a new task on each call, because BasePullFragment executes each returned task
		// straight away.
		return new GetDataTask();
	}

	/**
	 * 设置已选择的数据
	 * 
	 * @param list
	 */
	public void setData(List<Map<String, Object>> list) {
		// list is copied first, so clearing yiXuanZeList does not empty it when the caller passes
		// yiXuanZeList itself.
		List<Map<String, Object>> selected = new ArrayList<Map<String, Object>>(list);
		yiXuanZeList.clear();
		yiXuanZeList.addAll(selected);
		adapter.notifyDataSetChanged();
	}

}
