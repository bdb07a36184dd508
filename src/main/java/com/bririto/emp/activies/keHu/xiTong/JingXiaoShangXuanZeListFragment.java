/*
 * Loads a pull-to-refresh list of dealers from the server and turns each one into a row map for
 * CommonPicAdapter. onCreateView binds the adapter to the inherited data list. The base class gets
 * a fresh task from getAsyncTask; its doInBackground writes paging values into the shared
 * argsSearch map and posts them. Its onPostExecute reads the "dealers" array and hands the rows to
 * finishLoading. Each row carries WoDeXiTongAddActivity and an "id"-based args map for the
 * adapter.
 */
package com.bririto.emp.activies.keHu.xiTong;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BasePullFragment;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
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

/**
 * 经销商选择列表界面
 */
public class JingXiaoShangXuanZeListFragment extends BasePullFragment {

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			// 进行绑定数据
			CommonPicAdapter adapter = new CommonPicAdapter(this.getActivity(), this.data);
			// 初始化list列表界面
			this.initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化失败", e);
			ToastUtil.show(this.getActivity(), "初始化失败");
			// On any setup error a null view is returned, so the fragment shows no UI rather than
			// a half-bound list.
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A new task is returned on each call because an AsyncTask instance can execute only once.
		return new BaiFangInfoAsyncTask();
	}

	/**
	 * 异步更新表示层
	 * 
	 */
	private class BaiFangInfoAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String urlV = "/app/common/common/dealer-suo-shu.action";
				// argsSearch is fragment state, so each run overwrites the previous toPage and
				// pageSize; a null toPage or pageSize throws here and the request is skipped with
				// a null result.
				JingXiaoShangXuanZeListFragment.this.argsSearch.put("toPage", JingXiaoShangXuanZeListFragment.this.toPage.toString());
				JingXiaoShangXuanZeListFragment.this.argsSearch.put("pageSize", JingXiaoShangXuanZeListFragment.this.pageSize.toString());
				JingXiaoShangXuanZeListFragment.this.argsSearch.put("buFenYe", "0");
				result = HttpUtils.httpPost(urlV, JingXiaoShangXuanZeListFragment.this.argsSearch);
				LogUtil.logDebug("选择经销商", result);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始化失败", e);
				// A null result still reaches onPostExecute, which then ends in the json == null
				// branch or the catch.
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
				try {
					super.onPostExecute(result);
					// The refresh indicator is stopped before parsing, so it ends even when the
					// response is bad.
					JingXiaoShangXuanZeListFragment.this.finishPullRefresh();
					JSONObject json = JsonUtils.getJSONObject(JingXiaoShangXuanZeListFragment.this.getActivity(), result);
					if (json == null) {
						JingXiaoShangXuanZeListFragment.this.initButtonInfo("1");
					} else {
						boolean success = JsonUtils.isReturnRight(JingXiaoShangXuanZeListFragment.this.getActivity(), json);
						if (success) {
							JingXiaoShangXuanZeListFragment.this.refreshFinish();
							// getJSONArray throws when "dealers" is missing, which lands in the
							// catch and shows the failure toast.
							JSONArray objArray = json.getJSONArray("dealers");
							List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < objArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// optJSONObject yields null for a non-object entry, and the next
								// obj.get then throws, dropping the whole page, not just that row.
								JSONObject obj = objArray.optJSONObject(i);
								map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
								// name is required, since get throws JSONException when a key is
								// absent, while number below is optional and falls back to an
								// empty string.
								map.put("leftView1", obj.get("name"));
								if (obj.has("number")) {
									map.put("leftView2",obj.get("number"));
								} else {
									map.put("leftView2","");
								}

								// All three parts are required and joined with single spaces, e.g.
								// dealerArea "A", dealerProvince "B", dealerCity "C" give "A B C".
								map.put("bottomView", obj.get("dealerArea")+" "+obj.get("dealerProvince")+" "+obj.get("dealerCity"));
								Map<String, String> args = new HashMap<>();
								// args is filled from obj using the "id" key and stored on the row
								// together with the target activity class and the host activity.
								CommonsUtil.initArgs(map, obj, args, "id");
								map.put("args", args);
								map.put("intent", WoDeXiTongAddActivity.class);
								map.put("activity", JingXiaoShangXuanZeListFragment.this.getActivity());
								list.add(map);
							}
							// The full response goes to finishLoading along with the rows, not
							// just the list.
							JingXiaoShangXuanZeListFragment.this.finishLoading(json, list);
						} else {
							JingXiaoShangXuanZeListFragment.this.initButtonInfo("1");
						}
					}
				} catch (Exception e) {
					Log.e(this.getClass().toString(), "初始化失败", e);
					ToastUtil.show(JingXiaoShangXuanZeListFragment.this.getActivity(), "初始化失败。");
					// Any parse failure shows a toast and closes any open alert dialog.
					ActivityUtil.closeAlertDialog();
				}
		}
	}

}
