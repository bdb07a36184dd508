/*
 * Shows a pull-to-refresh list of the user's own tasks, page by page, and feeds each row into a
 * detail screen. onCreateView binds a CommonPicAdapter over the inherited data list. The base
 * class obtains a loader through getAsyncTask. GetDataTask posts the shared argsSearch map, with
 * paging fields added, to the mytask-list action. onPostExecute turns each taskList entry into a
 * row map with display keys plus an args map for WoDeRenWuXiangQingActivity, then hands the rows
 * to finishLoading. filterHtml strips markup from task contents before they are passed on.
 */
package com.bririto.emp.activies.riChang.renWu;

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
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的任务列表选项卡
 */
public class WoDeRenWuListFragment extends BaseLongClickFragment {

	/**
	 * Returns null instead of a view when inflation or list setup throws.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			// 适配器
			CommonPicAdapter mAdapter = new CommonPicAdapter(getActivity(), data);
			// 指定布局中的控件id
			initPullListView(view, mAdapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "读取我的分派任务数据失败。", e);
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A new task is created on each request, because an AsyncTask instance can be executed
		// only once.
		return new GetDataTask();
	}

	/**
	 * 异步执行类,用于加载数据
	 *
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// 获取数据
				Log.e(getClass().toString(), "getDataTask-加载数据");
				// Paging values and flag "0" go into the shared argsSearch on every load. Search
				// conditions stay in it for later pages. If the request throws, result stays null.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				argsSearch.put("flag", "0");
				System.out.println("我的。。。"
						+ String.valueOf(argsSearch.values()));
				result = HttpUtils.httpPost(
						"/app/daily/task/mytask/mytask-list.action", argsSearch);
				LogUtil.logDebug("FenpaiRenList", result);
			} catch (Exception e) {
				Log.e(getClass().toString(), "getDataTask", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// Stops the pull-refresh indicator before parsing, so it ends on success, error
				// and null results alike.
				finishPullRefresh();

				JSONObject json = JsonUtils.getJSONObject(getActivity(),
						resultStr);
				// A null object, from a failed request or unparsable text, takes the same
				// initButtonInfo("1") path as a rejected response.
				if (json == null) {
					initButtonInfo("1");
				} else {
					if (JsonUtils.isReturnRight(getActivity(), json)) {
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

						// getJSONArray throws if taskList is missing, which sends control to the
						// catch below.
						JSONArray objArray = json.getJSONArray("taskList");
						refreshFinish();
						for (int i = 0; i < objArray.length(); i++) {
							JSONObject obj = objArray.optJSONObject(i);

							Map<String, Object> map = new HashMap<String, Object>();
							// 任务状态
							String state = "";
							// get returns the raw JSON value, so only string codes "0", "1", "2"
							// and "3" match. Any other code, or a numeric value, leaves the label
							// empty.
							if ("0".equals(obj.get("state"))) {
								state = "尚未开始";
							} else if ("1".equals(obj.get("state"))) {
								state = "正在进行";
							} else if ("2".equals(obj.get("state"))) {
								state = "已经完成";
							} else if ("3".equals(obj.get("state"))) {
								state = "已延期";
							}
							// 重要程度
							String pri = "";
							// Only the string codes "0", "1", "2" and "9" map to a priority label;
							// anything else leaves pri empty.
							if ("0".equals(obj.get("pri"))) {
								pri = "重要且紧急";
							} else if ("1".equals(obj.get("pri"))) {
								pri = "重要但不紧急";
							} else if ("2".equals(obj.get("pri"))) {
								pri = "不重要但紧急 ";
							} else if ("9".equals(obj.get("pri"))) {
								pri = "不重要不紧急";
							}
							map.put("leftView2", "");
							// The bottom line combines the item number for this page and index,
							// the priority in brackets and the deadline text.
							map.put(
									"bottomView",
									getItemNo(toPage, pageSize, i)
											+ "["
											+ pri
											+ "]"
											+ "  截止日期:"
											+ obj.getString("appointTime"));
							String subject = obj.get("subject").toString();
							// A subject longer than 15 characters is cut: a 20-character subject
							// becomes its first 15 characters plus "...", 18 characters in all. A
							// subject of 15 characters or fewer is kept as is.
							if (subject.length() > 15) {
								subject = subject.substring(0, 15)
										+ "...";
							}
							map.put("leftView1", subject);
							map.put("rightView", obj.get("allotTime"));
							map.put("leftView1Append", state);

							// The detail screen receives the full, untruncated subject. Each
							// getString call throws if its key is missing, so one incomplete entry
							// drops the whole page into the catch. Only contents is optional and
							// defaults to "".
							Map<String, String> args = new HashMap<String, String>();
							args.put("taskId", obj.getString("id"));
							args.put("subject", obj.getString("subject"));
							args.put("allotTime", obj.getString("allotTime"));
							args.put("alertPerson",
									obj.getString("alertPerson"));
							args.put("executors", obj.getString("executors"));
							args.put("appointTime",
									obj.getString("appointTime"));
							args.put("contents", "");
							if (obj.has("contents")) {
								args.put("contents", filterHtml(obj.getString("contents")));
							}
							args.put("zhiXingRenId",
									obj.getString("executorIds"));
							args.put("state", obj.getString("state"));
							args.put("pri", obj.getString("pri"));
							map.put("args", args);
							// 跳转页面
							map.put("KEEP_ACTIVITY_KEY",
									"KEEP_ACTIVITY_KEY");
							map.put("activity", WoDeRenWuListFragment.this
									.getActivity());
							map.put("intent", WoDeRenWuXiangQingActivity.class);
							list.add(map);
						}
						// Rows are passed on only after every entry has been parsed without error.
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

	/**
	 * 过滤掉多余的内容
	 */
	public static String filterHtml(final String htmlStr) {
		// Removes every "<...>" span. For example, "<p>a<br/>b</p>" becomes "ab". Entities such as
		// "&amp;" and a "<" with no closing ">" are kept. A null input throws NullPointerException
		// from matcher.
		String regxpForHtml = "<([^>]*)>"; // 匹配所有标记
		// The pattern is compiled again on each call.
		Pattern pattern = Pattern.compile(regxpForHtml);

		Matcher matcher = pattern.matcher(htmlStr);
		StringBuffer sb = new StringBuffer();
		boolean result = matcher.find();
		// Each match is replaced with nothing, and appendTail then copies the text after the last
		// tag.
		while (result) {
			matcher.appendReplacement(sb, "");
			result = matcher.find();
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
