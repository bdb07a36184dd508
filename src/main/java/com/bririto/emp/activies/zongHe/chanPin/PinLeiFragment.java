/*
 * Posts to pinLei-list.action with the host activity's "id" extra and turns each returned entry
 * into a one-line row that opens XiLieActivity. The inherited pull-to-refresh list drives it:
 * getAsyncTask hands out a GetDataTask. Its doInBackground posts argsSearch, and its onPostExecute
 * parses the reply into row maps for finishLoading, or calls initButtonInfo("1") on any failure.
 * onCreateView sets up the list only when the "id" extra is present.
 */
package com.bririto.emp.activies.zongHe.chanPin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonOneLineAdapter;
import com.bririto.core.fragment.BaseLongClickFragment;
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

public class PinLeiFragment extends BaseLongClickFragment {

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// An AsyncTask instance can execute only once, so each load needs a new task object.
		return new GetDataTask();
	}

	private class GetDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Writes the id into the inherited argsSearch map, which is then posted as the
				// request parameters. If the extra is absent, getStringExtra yields null and null
				// is stored.
				argsSearch.put("id", getActivity().getIntent().getStringExtra("id"));
				result = HttpUtils
						.httpPost(
								"/app/information/chanPin/product/pinLei-list.action",
								argsSearch);
				LogUtil.logDebug(result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "读取数据出错", e);
			}

			// Stays null if the request threw, and onPostExecute then takes one of its failure
			// branches.
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// Runs before any parsing, so the pull indicator stops on every outcome, including
				// the failure branches below.
				finishPullRefresh();

				JSONObject json = JsonUtils.getJSONObject(getActivity(),resultStr);
				if(json==null){
					initButtonInfo("1");
				} else {
					if (JsonUtils.isReturnRight(getActivity(), json)) {
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("showBlank", "");
						// A leading row holding only "showBlank", so there is always one more row
						// than server entries; for example, 3 entries give 4 rows.
						list.add(map);

						// Throws when "list" is absent, landing in the catch below. The loop's
						// getString calls throw the same way for an entry missing "name" or "id",
						// and a non-object entry gives a null obj.
						JSONArray objArray = json.getJSONArray("list");
						refreshFinish();

						for (int i = 0; i < objArray.length(); i++) {
							JSONObject obj = objArray.optJSONObject(i);
							map = new HashMap<String, Object>();
							
							map.put("leftView", obj.getString("name"));
							map.put("KEEP_ACTIVITY_KEY", "");
							map.put("noImage", "noImage");
							map.put("activity", getActivity());
							
							Intent intent = new Intent(getActivity(), XiLieActivity.class);
							// Each row carries its own entry's id to XiLieActivity under the key
							// "id".
							intent.putExtra("id", obj.getString("id"));

							map.put("intent", intent);
							list.add(map);
						}
						finishLoading(json, list);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = null;
		try {
	        Intent intent = getActivity().getIntent();
	        // Without the extra nothing is inflated and null is returned, so the fragment shows no
	        // list and initPullListView is never called.
	        if(!intent.hasExtra("id")){
	        	ToastUtil.show("品牌id不能为空");
	        } else {
				rootView = inflater.inflate(
						R.layout.common_pull_list, container, false);
				CommonOneLineAdapter adapter = new CommonOneLineAdapter(getActivity(), data);
				initPullListView(rootView, adapter, R.id.pull_refresh_list);
	        }
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化失败。", e);
		}
		return rootView;
	}

}
