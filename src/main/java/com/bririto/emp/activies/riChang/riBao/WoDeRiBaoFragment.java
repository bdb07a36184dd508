/*
 * Shows a pull-to-refresh list of the user's own daily reports. The base fragment obtains
 * GetDataTask through getAsyncTask. That task posts paging parameters, turns each returned report
 * into a row map and passes the rows to finishLoading. Each row gets a popup with view and delete
 * actions. Delete is offered only for reports dated after today. It asks for confirmation, then
 * runs DeleteAsyncTask, which reopens RiBaoGuanLiActivity on the first tab. The date field is set
 * to today's midnight in GetDataTask before any popup is built, and itemDelete depends on it.
 */
package com.bririto.emp.activies.riChang.riBao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririto.core.activity.CrashApplication;
import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BaseLongClickFragment;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.DateUtils;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的日报fragment
 * 
 */
public class WoDeRiBaoFragment extends BaseLongClickFragment {
	// 当前系统日期
	private Date date;
	/**
	 * Used only to format and reparse the current time, which drops the time of day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onAttach(Activity activity) {
		Log.e(getClass().toString(), "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(getClass().toString(), "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	// 初始化layout
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			// The adapter wraps the inherited data list that the base loading helpers fill.
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "读取失败。", e);
			view = null;
		}
		return view;
	}

	// 弹出菜单信息
	private void noLiuChengTuPop(Map<String, Object> item, final Map<String, String> args, String liuChengTu, String id, String riBaoRiQi) {
		// 弹出菜单 的xml文件
		View defalutCustomerView = LayoutInflater.from(CrashApplication.getInstance()).inflate(R.layout.view_view_delete, null);
		// 实例化view的popupWindow，并设置宽和高
		final PopupWindow popupWindow = new PopupWindow(defalutCustomerView, 380, ViewGroup.LayoutParams.WRAP_CONTENT);

		if (StringUtils.isEmpty(args.get("dailyDate"))) {
			ToastUtil.show("数据出错，日报日期不能为空");
		} else {

			// 删除
			itemDelete(defalutCustomerView, popupWindow, id, args.get("dailyDate").toString());
			// 查看
			itemRiBaoXiangQingView(defalutCustomerView, args);
			item.put("popupWindow", popupWindow);
		}
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new GetDataTask();
	}

	// 删除细节
	private void itemDelete(View defalutCustomerView, final PopupWindow popupWindow, final String id, String riBaoRiQi) {
		TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemDelete);
		try {
			// The date field holds today's midnight, so delete is hidden unless today is strictly
			// before the parsed report date. If the report date parses to today's midnight,
			// before() returns false and the item is hidden. A date that fails to parse goes to
			// the catch, leaving the item visible with no click listener.
			if (!this.date.before(DateUtils.DATE_PATTERN_FORMAT.parse(riBaoRiQi))) {
				itemDelete.setVisibility(View.GONE);
			} else {
				itemDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除后不可再恢复，确定删除吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									ActivityUtil.showAlertDialog(getActivity());
									// The report id becomes params[0], which DeleteAsyncTask sends
									// as dpId.
									new DeleteAsyncTask().execute(id);
								} catch (Exception e) {
									LogUtil.logError(this.getClass().toString(), "删除失败", e);
									ToastUtil.show("删除失败");
								}
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
					}
				});
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "删除出错", e);
			ToastUtil.show("删除出错");
		}
	}

	// 查询详情
	private void itemRiBaoXiangQingView(View defalutCustomerView, final Map<String, String> args) {
		TextView itemView = (TextView) defalutCustomerView.findViewById(R.id.itemView);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens the detail screen with this row's dpId and dailyDate arguments.
					ActivityUtil.startActivityClean(getActivity(), WoDeRiBaoXiangQingActivity.class, args);
				} catch (Exception e) {
					LogUtil.logError(this.getClass().toString(), "查看出错", e);
					ToastUtil.show("查看出错");
				}
			}
		});
	}

	/***************************************************************************
	 * 删除异步任务
	 */
	private class DeleteAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("dpId", params[0]);
				// On failure the response stays null, and onPostExecute stops at the null JSON
				// check.
				responseString = HttpUtils.httpPost("/app/daily/dailypaper/dailypaper/dailypaper-delete.action", maps);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "删除失败", e);
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(getActivity(), json)) {
					return;
				}

				if (json.getBoolean("result")) {
					ToastUtil.show("删除成功");
					Map<String, String> args = new HashMap<String, String>();
					// Restarts the management screen with currentTab "0", so the refreshed list
					// shows the user's own reports.
					args.put("currentTab", RiBaoGuanLiActivity.TAB_WO_DE_RI_BAO);
					ActivityUtil.startActivityClean(getActivity(), RiBaoGuanLiActivity.class, args);
				} else {
					ToastUtil.show("删除失败");
				}
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "删除失败", e);
				ToastUtil.show("删除失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	// 查询数据异步请求
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String strResult = null;
			try {
				Log.e(getClass().toString(), "getDataTask-加载数据");

				// Sends the inherited paging state on each run, reusing the shared argsSearch map.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				strResult = HttpUtils.httpPost("/app/daily/dailypaper/dailypaper/dailypaper-list.action", argsSearch);
				LogUtil.logDebug("" + strResult);
			} catch (Exception e) {
				Log.e(getClass().toString(), "getDataTask", e);
			}
			return strResult;
		}

		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// The refresh indicator is stopped first, so it ends even on the failure paths
				// below, which call initButtonInfo("1").
				finishPullRefresh();// 结束 刷新
				JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
				if (json == null) {
					initButtonInfo("1");
					return;
				}
				if (!JsonUtils.isReturnRight(getActivity(), json)) {
					initButtonInfo("1");
					return;
				}

				List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
				// get数据
				JSONArray objArray = json.getJSONArray("dailyPaperList");

				// Called before the rows are built.
				refreshFinish();// 刷新数据来源。

				// Sets today's midnight before the loop, because noLiuChengTuPop calls itemDelete,
				// which compares against this value.
				date = sdf.parse(sdf.format(new Date()));

				for (int i = 0; i < objArray.length(); i++) {

					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> item = new HashMap<String, Object>();// 用于列表中每一条的数据
					item.put("leftView1", obj.getString("title"));
					item.put("leftView2", "填写人:" + obj.getString("name"));

					// 内容长度
					final String content = obj.get("content").toString();
					String temp = content;
					if (content.length() > 30) {
						temp = content.substring(0, 30) + "...";
					}
					item.put("bottomView", "" + getItemNo(toPage, pageSize, i) + temp);
					item.put("rightView", obj.getString("subDate"));

					final Map<String, String> args = new HashMap<String, String>();
					args.put("dpId", obj.getString("dpId"));
					// Reads the server key "daliyDate" and stores it as "dailyDate", the key that
					// noLiuChengTuPop checks and the detail screen receives.
					args.put("dailyDate", obj.getString("daliyDate"));
					item.put("args", args);
					// 传递参数
					item.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");// 所有跳转
																		// 带此参数
					item.put("activity", getActivity());
					item.put("intent", WoDeRiBaoXiangQingActivity.class);
					// 弹出菜单信息
					noLiuChengTuPop(item, args, null, obj.getString("dpId"), null);// 这里无流程图
					data1.add(item);
				}
				// Receives both the raw reply and the built rows, so the base class can read
				// paging information from the JSON.
				finishLoading(json, data1);
			} catch (Exception e) {
				initButtonInfo("1");
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}

}
