/*
 * Shows a paged, pull-to-refresh list of the reimbursement records of subordinates, and offers
 * per-record delete and submit actions. The base class starts each load through getAsyncTask.
 * GetDataTask posts the paging values and turns the returned costreimburList into row maps for
 * CommonPicAdapter. It then reports the outcome through finishPullRefresh, refreshFinish,
 * finishLoading or initButtonInfo. Delete and submit each confirm in a dialog, show a progress
 * dialog, and post the record id from a background task. On success they restart
 * ShiChangFeiYongActivity on tab "0".
 */
package com.bririto.emp.activies.changYong.heXiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririto.core.activity.CrashApplication;
import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BaseLongClickFragment;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.LiuChengTuActivity;
import com.bririto.emp.activies.changYong.shiChang.ShiChangFeiYongActivity;
import com.bririto.emp.activies.common.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiaShuHeXiaoFragment extends BaseLongClickFragment {

	@Override
	public void onAttach(Activity activity) {
		Log.e(this.getClass().toString(), "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(this.getClass().toString(), "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			// If inflating or list setup throws, the error is logged and null is returned, so no
			// view is shown.
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			// The adapter is given the inherited data list, so rows that later loads add through
			// finishLoading reach this adapter.
			CommonPicAdapter adapter = new CommonPicAdapter(this.getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "读取失败。", e);
			view = null;
		}
		return view;
	}

	/**
	 * 无流程图的情况，要删除，提交
	 */
	private void noLiuChengTuPop(final Map<String, Object> map, final Map<String, String> args, String url, final String id, String number) {
		// Builds the per-row action popup: fixed width 380 pixels and content height. Each helper
		// wires one item in it to this popup so the item can dismiss it.
		View defalutCustomerView = LayoutInflater.from(CrashApplication.getInstance()).inflate(R.layout.view_view_edit_delete, null);
		final PopupWindow popupWindow = new PopupWindow(defalutCustomerView, 380, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 删除
		itemDelete(defalutCustomerView, popupWindow, id);
		// 查看
		itemView(url, defalutCustomerView, popupWindow);
		// 提交
		itemTiJiao(defalutCustomerView, popupWindow, id);
		// Stores the popup in the row map, so whoever holds that row can later show it.
		map.put("popupWindow", popupWindow);
	}

	/**
	 * 加载数据
	 */
	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// Returns a new task on every call, because an AsyncTask instance can be executed only
		// once.
		return new GetDataTask();
	}

	private class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String returnStr = null;
			try {
				Log.e(this.getClass().toString(), "getDataTask-加载数据");
				// The paging values are written into the shared argsSearch just before each post,
				// so every request carries the current page position.
				argsSearch.put("startOfPage", startOfPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				// If the post throws, returnStr stays null and onPostExecute still runs with that
				// null.
				returnStr = HttpUtils.httpPost("/app/sale/costreimbur/costreimbur-xiashu-list.action", argsSearch);
				LogUtil.logDebug("" + returnStr);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "getDataTask", e);
			}
			return returnStr;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// The refresh indicator is stopped first, whatever the result turns out to be.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
				if (json == null) {
					// initButtonInfo("1") is the common response to every failure path here: no
					// JSON, a failed check, or any exception.
					initButtonInfo("1");
				} else {
					boolean isSuccess = JsonUtils.isReturnRight(getActivity(), json);
					if (isSuccess) {
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						// getJSONArray throws when the key is absent, and the catch below then
						// handles that as an initialisation failure.
						JSONArray objArray = json.getJSONArray("costreimburList");
						refreshFinish();
						for (int i = 0; i < objArray.length(); i++) {
							JSONObject obj = objArray.optJSONObject(i);
							Map<String, Object> map0 = new HashMap<String, Object>();
							map0.put("leftView1", obj.getString("number"));
							String stateName = obj.getString("stateName");
							map0.put("leftView1Append", stateName);
							map0.put("leftView2", obj.getString("employeeName") + " " + obj.getString("createDate"));
							// Numbers rows across pages. For example, with startOfPage 20 the
							// first item (i = 0) becomes "21、" followed by its title.
							map0.put("bottomView", (i + 1 + startOfPage.intValue()) + "、" + obj.get("title"));
							// 参数
							Map<String, String> args = new HashMap<String, String>();
							String proInsId = obj.getString("procInstId");
							args.put("procInstId", proInsId);
							args.put("id", obj.getString("id"));
							args.put("number", obj.getString("number"));
							map0.put("args", args);
							// 流程图
							if (StringUtils.isEmpty(proInsId) || proInsId.equals("0") || stateName.equals("草稿")) {
								map0.put("rightView", "");
							} else {
								map0.put("rightView", "流程图");
								map0.put("rightViewIntent", LiuChengTuActivity.class);
							}
							// url
							String url = "/costreimbur.do?command=processRequest&isView=isView&ID=" + obj.getString("id");
							map0.put("url", url);
							map0.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
							map0.put("activity", getActivity());
							map0.put("intent", WebViewActivity.class);
							list.add(map0);
						}
						// Hands the whole parsed JSON along with the rows to the base class, which
						// receives them only after every record parsed without error.
						finishLoading(json, list);
					} else {
						initButtonInfo("1");
					}
				}
			} catch (Exception e) {
				initButtonInfo("1");
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}

	/**
	 * 删除
	 */
	private void itemDelete(View defalutCustomerView, final PopupWindow popupWindow, final String id) {
		TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemDelete);
		itemDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The popup is dismissed before the confirmation dialog opens, so the two are
					// never shown together.
					popupWindow.dismiss();
					new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除后不可再恢复，确定删除吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							try {
								// The progress dialog opened here is closed in the task's
								// onPostExecute finally block, whatever the outcome.
								ActivityUtil.showAlertDialog(getActivity());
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
				} catch (Exception e) {
					LogUtil.logError(this.getClass().toString(), "删除出错", e);
					ToastUtil.show("删除出错");
				}
			}
		});
	}

	/**
	 * 提交工作流
	 */
	private void itemTiJiao(View defalutCustomerView, final PopupWindow popupWindow, final String id) {
		// Wires the submit item of the popup; its flow mirrors itemDelete apart from the message
		// and the task it runs.
		TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemTiJiao);
		itemDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					popupWindow.dismiss();
					new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定提交工作流吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							try {
								ActivityUtil.showAlertDialog(getActivity());
								new TiJiaoAsyncTask().execute(id);
							} catch (Exception e) {
								LogUtil.logError(this.getClass().toString(), "提交失败", e);
								ToastUtil.show("提交失败");
							}
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				} catch (Exception e) {
					LogUtil.logError(this.getClass().toString(), "删除出错", e);
					ToastUtil.show("删除出错");
				}
			}
		});
	}

	/**
	 * Sends the delete request for one record id in the background; the UI work happens in
	 * onPostExecute.
	 */
	private class DeleteAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String returnStr = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				// params[0] is the id passed to execute() from the confirmation handler. It is
				// posted as the only argument.
				args.put("id", params[0]);
				returnStr = HttpUtils.httpPost("/app/sale/promotion/promotion-delete.action", args);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "删除失败", e);
			}
			return returnStr;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				// The early returns on a null or failed response still pass through finally, so
				// the progress dialog always closes.
				if (json == null) {
					return;
				}
				boolean isSuccess = JsonUtils.isReturnRight(getActivity(), json);
				if (!isSuccess) {
					return;
				}
				ToastUtil.show(json.getString("msg"));
				Map<String, String> args = new HashMap<String, String>();
				args.put("currentTab", "0");
				// On success the server's msg is shown and ShiChangFeiYongActivity is restarted
				// with currentTab "0", replacing the current screen rather than refreshing this
				// list.
				ActivityUtil.startActivityClean(getActivity(), ShiChangFeiYongActivity.class, args);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "删除失败", e);
				ToastUtil.show("删除失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	/**
	 * Sends the submit request for one record id. Response handling is the same as DeleteAsyncTask
	 * except for the error text.
	 */
	private class TiJiaoAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String returnStr = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				args.put("id", params[0]);
				// Only a thrown exception leaves returnStr null here. Whatever the server sends
				// back is passed on for JsonUtils to check.
				returnStr = HttpUtils.httpPost("/app/sale/promotion/promotion-submit.action", args);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "提交失败", e);
			}
			return returnStr;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				if (json == null) {
					return;
				}
				boolean isSuccess = JsonUtils.isReturnRight(getActivity(), json);
				if (!isSuccess) {
					return;
				}
				ToastUtil.show(json.getString("msg"));
				Map<String, String> args = new HashMap<String, String>();
				args.put("currentTab", "0");
				ActivityUtil.startActivityClean(getActivity(), ShiChangFeiYongActivity.class, args);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "提交失败", e);
				ToastUtil.show("提交失败");
			} finally {
				// Closing the progress dialog here covers success, an early return and an
				// exception alike.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
