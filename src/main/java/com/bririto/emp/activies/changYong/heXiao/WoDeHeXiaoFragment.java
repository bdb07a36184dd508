/*
 * Shows the user's cost reimbursement records in a pull-to-refresh list, with delete and submit
 * actions. onCreateView binds a CommonPicAdapter over the inherited data list, and getAsyncTask
 * supplies a GetDataTask. That task posts the paging arguments and turns each returned record into
 * a row map for finishLoading. Both row actions ask for confirmation, open ActivityUtil's dialog,
 * and run a task that posts the record id. On a good reply the task toasts the server message and
 * restarts ShiChangFeiYongActivity on tab 0; it always closes the dialog in its finally block.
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

public class WoDeHeXiaoFragment extends BaseLongClickFragment {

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			// The view is inflated without attaching it, leaving the container to add it. Any
			// exception while building the list makes this method return null.
			view = inflater.inflate(R.layout.common_pull_list, container, false);

			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);

			this.initPullListView(view, adapter, R.id.pull_refresh_list);

		} catch (Exception e) {
			Log.e(getClass().toString(), "读取失败。", e);
			view = null;
		}
		return view;

	}

	// 设置长点击中的 pop
	private void noLiuChengTuPop(Map<String, Object> item,
			Map<String, String> args, final String url, final String id,
			final String number) {
		// Builds a 380-pixel-wide popup and wires its delete, view and submit entries to the
		// record's id and url. The popup is stored in the row map under "popupWindow".
		View defalutCustomerView = LayoutInflater.from(
				CrashApplication.getInstance()).inflate(
				R.layout.view_view_edit_delete, null);
		final PopupWindow popupWindow = new PopupWindow(defalutCustomerView,
				380, ViewGroup.LayoutParams.WRAP_CONTENT);
		itemDelete(defalutCustomerView, popupWindow, id);
		itemView(url, defalutCustomerView, popupWindow);
		itemTiJiao(defalutCustomerView, popupWindow, id);
		item.put("popupWindow", popupWindow);
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// Each call returns a new task because an AsyncTask instance can be executed only once.
		return new GetDataTask();
	}

	private class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				Log.e(getClass().toString(), "getDataTask-加载数据");
				// The paging values overwrite the keys in the shared argsSearch on every load. If
				// the request throws, null is returned.
				argsSearch.put("startOfPage", startOfPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				resultStr = HttpUtils
						.httpPost(
								"/app/sale/costreimbur/costreimbur-list.action",
								argsSearch);
				LogUtil.logDebug("" + resultStr);
			} catch (Exception e) {
				Log.e(getClass().toString(), "getDataTask", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// The refresh indicator is stopped before parsing, so it ends even when the reply
				// is empty or bad.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(),
						resultStr);
				// A null or unparseable reply ends the load with initButtonInfo("1").
				if (json == null) {
					initButtonInfo("1");
					return;
				}

				if (JsonUtils.isReturnRight(getActivity(), json)) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					Map<String, Object> map0;
					JSONObject obj;
					// A missing costreimburList throws, which reaches the catch below, so the user
					// sees the failure toast.
					JSONArray objArray = json.getJSONArray("costreimburList");
					refreshFinish();
					for (int i = 0; i < objArray.length(); i++) {
						obj = objArray.optJSONObject(i);
						map0 = new HashMap<String, Object>();
						map0.put("leftView1", obj.getString("number"));
						String stateName = obj.getString("stateName");
						map0.put("leftView1Append", stateName);
						map0.put("leftView2", obj.getString("createDate"));
						// Rows are numbered by their offset in the full list; with startOfPage 20
						// the first row reads "21、" followed by the title.
						map0.put("bottomView", (i + 1 + startOfPage.intValue())
								+ "、" + obj.get("title"));

						Map<String, String> args = new HashMap<String, String>();
						String proInsId = obj.getString("procInstId");
						args.put("procInstId", proInsId);
						args.put("id", obj.getString("id"));
						args.put("number", obj.getString("number"));
						map0.put("args", args);

						// The flowchart link appears only for a non-empty process id other than
						// "0" on a record that is not a draft (草稿). A draft with procInstId 12
						// therefore shows an empty right view.
						if (!StringUtils.isEmpty(proInsId)
								&& !proInsId.equals("0")
								&& !stateName.equals("草稿")) {
							map0.put("rightView", "流程图");
							map0.put("rightViewIntent", LiuChengTuActivity.class);
						} else {
							map0.put("rightView", "");
						}

						// The detail page is opened in WebViewActivity with the record id appended
						// to the url.
						String url = "/costreimbur.do?command=processRequest&isView=isView&ID="
								+ obj.getString("id");
						map0.put("url", url);
						map0.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
						map0.put("activity", getActivity());
						map0.put("intent", WebViewActivity.class);
						list.add(map0);
					}
					finishLoading(json, list);
				} else {
					initButtonInfo("1");
				}
			} catch (Exception e) {
				initButtonInfo("1");
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}

	// 删除
	private void itemDelete(View defalutCustomerView,
			final PopupWindow popupWindow, final String id) {
		TextView itemDelete = (TextView) defalutCustomerView
				.findViewById(R.id.itemDelete);
		itemDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The popup is dismissed before the confirmation dialog is shown, so the two
					// are never on screen together.
					popupWindow.dismiss();
					new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("删除后不可再恢复，确定删除吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												// The progress dialog opened here is closed in the
												// finally block of DeleteAsyncTask.onPostExecute.
												ActivityUtil
														.showAlertDialog(getActivity());
												DeleteAsyncTask deleteAsyncTask = new DeleteAsyncTask();
												deleteAsyncTask.execute(id);
											} catch (Exception e) {
												LogUtil.logError(getClass()
														.toString(), "删除失败", e);
												ToastUtil.show("删除失败");
											}
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										// Choosing "否" only closes the dialog; nothing is deleted.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "删除出错", e);
					ToastUtil.show("删除出错");
				}
			}
		});

	}

	// 提交
	private void itemTiJiao(View defalutCustomerView,
			final PopupWindow popupWindow, final String id) {
		TextView itemDelete = (TextView) defalutCustomerView
				.findViewById(R.id.itemTiJiao);
		itemDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Submission follows the same flow as deletion, but runs TiJiaoAsyncTask
					// against the submit endpoint.
					popupWindow.dismiss();
					new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("确定提交工作流吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												ActivityUtil
														.showAlertDialog(getActivity());
												TiJiaoAsyncTask tiJiaoAsyncTask = new TiJiaoAsyncTask();
												tiJiaoAsyncTask.execute(id);
											} catch (Exception e) {
												LogUtil.logError(getClass()
														.toString(), "提交失败", e);
												ToastUtil.show("提交失败");
											}
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "删除出错", e);
					ToastUtil.show("删除出错");
				}
			}
		});
	}

	private class DeleteAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				// Only the record id is posted. A request failure yields null, which onPostExecute
				// treats as nothing to do.
				args.put("id", params[0]);
				resultStr = HttpUtils.httpPost(
						"/app/sale/promotion/promotion-delete.action", args);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "删除失败", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				// An empty or rejected reply returns early; the finally block still closes the
				// dialog.
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(getActivity(), json)) {
					return;
				}
				ToastUtil.show(json.getString("msg"));
				Map<String, String> args = new HashMap<String, String>();
				// Restarting on tab 0 reloads the list so that it shows the change.
				args.put("currentTab", "0");
				ActivityUtil.startActivityClean(getActivity(),
						ShiChangFeiYongActivity.class, args);

			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "删除失败", e);
				ToastUtil.show("删除失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	private class TiJiaoAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				// The id is the record id captured when the popup was built.
				args.put("id", params[0]);
				resultStr = HttpUtils.httpPost(
						"/app/sale/promotion/promotion-submit.action", args);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "提交失败", e);
			}
			return resultStr;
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
					// On rejection no navigation happens, but the dialog is still closed below.
					return;
				}
				ToastUtil.show(json.getString("msg"));
				Map<String, String> args = new HashMap<String, String>();
				args.put("currentTab", "0");
				ActivityUtil.startActivityClean(getActivity(),
						ShiChangFeiYongActivity.class, args);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "提交失败", e);
				ToastUtil.show("提交失败");
			} finally {
				// Because it runs in finally, the dialog closes on every path, including early
				// returns and exceptions.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
