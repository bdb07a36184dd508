/*
 * Loads a pull-to-refresh list of the server's "xiTongs" entries and maps each into a row for
 * CommonPicAdapter, whose target is WoDeXiTongXiangQingActivity. onCreateView binds the adapter to
 * the inherited data list, and getAsyncTask gives the base class a new task for each load. The
 * task's background step writes paging values into the shared argsSearch and posts them, and its
 * UI step builds rows and calls finishLoading. On a missing or rejected response it calls
 * initButtonInfo("1") instead.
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
 * 系统列表界面
 */
public class WoDeXiTongListFragment extends BasePullFragment {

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
			// A null view is returned after any setup error, leaving the fragment without UI.
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A fresh task is needed each time because an AsyncTask runs once only.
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
				String urlV = "/app/common/common/xitong-suo-shu.action";
				// These puts overwrite the previous page's values in the shared map; a null toPage
				// or pageSize makes the request skip with a null result.
				WoDeXiTongListFragment.this.argsSearch.put("toPage", WoDeXiTongListFragment.this.toPage.toString());
				WoDeXiTongListFragment.this.argsSearch.put("pageSize", WoDeXiTongListFragment.this.pageSize.toString());
				WoDeXiTongListFragment.this.argsSearch.put("buFenYe", "0");
				result = HttpUtils.httpPost(urlV, WoDeXiTongListFragment.this.argsSearch);
				LogUtil.logDebug("我的系统", result);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始化失败", e);
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
				try {
					super.onPostExecute(result);
					// The refresh indicator stops before parsing, so a bad response does not leave
					// it spinning.
					WoDeXiTongListFragment.this.finishPullRefresh();
					JSONObject json = JsonUtils.getJSONObject(WoDeXiTongListFragment.this.getActivity(), result);
					if (json == null) {
						WoDeXiTongListFragment.this.initButtonInfo("1");
					} else {
						boolean success = JsonUtils.isReturnRight(WoDeXiTongListFragment.this.getActivity(), json);
						if (success) {
							WoDeXiTongListFragment.this.refreshFinish();
							// A missing "xiTongs" key makes getJSONArray throw, sending control to
							// the catch toast.
							JSONArray objArray = json.getJSONArray("xiTongs");
							List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < objArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// A non-object entry gives a null obj, and the following get
								// throws and discards the whole page.
								JSONObject obj = objArray.optJSONObject(i);
								map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
								map.put("leftView1", obj.get("name"));
								// address is required because getString throws when it is absent,
								// and it is shown after the "地址：" label.
								map.put("bottomView", "地址："+obj.getString("address"));
								if (obj.has("number")) {
									// number is optional; when present it is labelled, e.g. 17
									// becomes "编号: 17", and when absent the cell is an empty
									// string.
									map.put("leftView2", "编号: "+obj.get("number"));
								} else {
									map.put("leftView2","");
								}
								Map<String, String> args = new HashMap<>();
								// args is built from obj with the "id" key and kept on the row
								// alongside the detail activity class and the host activity.
								CommonsUtil.initArgs(map, obj, args, "id");
								map.put("args", args);
								map.put("intent", WoDeXiTongXiangQingActivity.class);
								map.put("activity", WoDeXiTongListFragment.this.getActivity());
								list.add(map);
							}
							// Both the raw response and the built rows go to finishLoading.
							WoDeXiTongListFragment.this.finishLoading(json, list);
						} else {
							WoDeXiTongListFragment.this.initButtonInfo("1");
						}
					}
				} catch (Exception e) {
					Log.e(this.getClass().toString(), "初始化失败", e);
					ToastUtil.show(WoDeXiTongListFragment.this.getActivity(), "初始化失败。");
					// A parse failure shows a toast and closes any open alert dialog, with no rows
					// added.
					ActivityUtil.closeAlertDialog();
				}
		}
	}

}
