/*
 * Shows the customer contact list as a pull-to-refresh list: onCreateView binds a CommonPicAdapter
 * over the inherited data list, and getAsyncTask supplies a task that posts argsSearch to the
 * address-book endpoint off the UI thread. onPostExecute turns each entry of the response's
 * contactsList array into a row map of display text, a call flag and string arguments for the
 * detail screen, then hands the rows to finishLoading. A failure on any entry abandons the whole
 * batch with a toast.
 */
package com.bririto.emp.activies.keHu.tongXunLu;

import android.app.Activity;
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
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户通讯录列表
 */
public class CopyOfKeHuTongXunLuListFragment extends BasePullFragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(getClass().toString(), "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		try {
			// Any setup failure returns null, so the fragment has no view rather than crashing.
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败", e);
			ToastUtil.show(getActivity(), "初始化失败");
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new BaiFangInfoAsyncTask();
	}

	private class BaiFangInfoAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				String urlV = "/app/sale/dealer/addressbook/addressbook-list.action";
				// Any exception yields null, which onPostExecute passes to getJSONObject like any
				// other response.
				result = HttpUtils.httpPost(urlV, argsSearch);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
				result = null;
			}
			return result;
		}
	
		@Override
		protected void onPostExecute(String result) {
			try {
				// The pull indicator is finished before any parsing, so it stops even when the
				// response is bad or a later step throws.
				super.onPostExecute(result);
				// 完成平拉动加载操作
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				if (json == null) {
					// 展示错误信息，隐藏进度条
					initButtonInfo("1");
				} else if (JsonUtils.isReturnRight(getActivity(), json)) {
					// 完成刷新加载数据操作
					refreshFinish();
					JSONArray objArray = json.getJSONArray("contactsList");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < objArray.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject obj = objArray.optJSONObject(i);
						map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");// 保持Activity
						// getInt throws when type is missing or not numeric, and a non-object
						// element makes obj null; either case jumps to the catch and drops every
						// row, not just this one.
						Integer type = obj.getInt("type");
						if (type == null) {
							type = 1;
						}
						// Types 4 and 5 get their own prefix and every other type keeps the first;
						// a missing dealerName leaves bottomView empty whatever the type.
						String suoShu = "经销商：";
						if (type == 4) {
							suoShu = "系统：";
						} else if (type == 5) {
							suoShu = "网点：";
						}
						if (obj.has("dealerName")) {
							map.put("bottomView", suoShu + obj.get("dealerName"));
						} else {
							map.put("bottomView", "");
						}
						map.put("url", "");
						map.put("leftView1", obj.get("name"));
						if (obj.has("mobiletel")) {
							String mobilePhone = obj.getString("mobiletel");
							map.put("rightView", mobilePhone);
							if (!StringUtils.isEmpty(mobilePhone)) {
								// 如果电话不为空，就加入呼叫标记
								map.put("phoneCall", "phoneCall");
							}
						} else {
							map.put("rightView", "");
						}
						map.put("image", "");
						// Area code and number are joined with a dash: quhao 010 and phone 1234
						// give 010-1234, quhao alone gives 010-, and neither gives an empty
						// string.
						String phone = "";
						if (obj.has("quhao")) {
							phone = obj.getString("quhao") + "-";
						}
						if (obj.has("phone")) {
							phone += obj.getString("phone");
						}
						// 传入Intent中的参数
						Map<String, String> args = new HashMap<String, String>();
						// These keys match the extras read by
						// CopyOfKeHuTongXunLuXiangQingActivity.initActivity; telephone is put
						// directly because it is built from two fields.
						CommonsUtil.initArgs(map, obj, args, "id");
						CommonsUtil.initArgs(map, obj, args, "name");
						CommonsUtil.initArgs(map, obj, args, "dealerName");
						CommonsUtil.initArgs(map, obj, args, "job");
						CommonsUtil.initArgs(map, obj, args, "type");
						CommonsUtil.initArgs(map, obj, args, "mobiletel");
						args.put("telephone", phone);
						CommonsUtil.initArgs(map, obj, args, "email");
						CommonsUtil.initArgs(map, obj, args, "address");
						CommonsUtil.initArgs(map, obj, args, "zcode");
						CommonsUtil.initArgs(map, obj, args, "fax1");
						CommonsUtil.initArgs(map, obj, args, "fax");
						map.put("args", args);
						if (obj.has("job")) {
							String job = obj.getString("job");
							if (StringUtils.isEmpty(job)) {
								map.put("leftView2", "");
							} else {
								map.put("leftView2", "职务：" + job);
							}
						} else {
							map.put("leftView2", "");
						}
						map.put("intent", KeHuTongXunLuXiangQingActivity.class);
						map.put("activity", getActivity());
						list.add(map);
					}
					// 完成加载数据操作
					finishLoading(json, list);
					// The bottom message is switched off only when at least one row arrived; an
					// empty result leaves it untouched here.
					if (!list.isEmpty()) {
						isShowBottomMsg(false);
					}
				} else {
					// 展示错误信息，隐藏进度条
					initButtonInfo("1");
				}
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败。");
				// 关闭弹出框
				ActivityUtil.closeAlertDialog();
			}
		}
	
	}

}
