/*
 * Lists sales orders from the xiaoShouDingDan-list-suoshu action page by page, and lets the user
 * act on rows that have no running workflow. GetDataTask posts the inherited argsSearch map with
 * toPage and pageSize set, builds one row map per record and passes the rows to finishLoading. A
 * row with a running workflow gets a flowchart link and is passed to guiDang; any other row gets
 * its own PopupWindow from noLiuChengTuPop. The popup's delete and submit items each ask for
 * confirmation, open a progress dialog, then run DeleteAsyncTask or TiJiaoAsyncTask with the
 * record id. On success, both tasks restart WoDeXiaoShouDingDanActivity on tab "1".
 */
package com.bririto.emp.activies.changYong.dingDan;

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
import com.bririto.emp.activies.common.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuoShuDingDanListFragment extends BaseLongClickFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any failure while inflating or binding the adapter is logged and null is returned
		// instead of a view.
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(),
					data);
			initPullListView(view, adapter, R.id.pull_refresh_list);

		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化我的销售订单失败。", e);
			view = null;
		}
		return view;
	}

	private void noLiuChengTuPop(final Map<String, Object> map,
			final Map<String, String> args, final String url, final String id, final String number) {
		// The popup view is inflated from the application context and given a fixed width of 380
		// pixels and wrap-content height. The three item helpers must receive this same inflated
		// view, because each one looks up its own TextView inside it.
		LayoutInflater li = LayoutInflater.from(CrashApplication.getInstance());
		View defalutCustomerView = li.inflate(R.layout.view_view_edit_delete, null);
		final PopupWindow popupWindow = new PopupWindow(defalutCustomerView, 380, ViewGroup.LayoutParams.WRAP_CONTENT);
		itemDelete(defalutCustomerView, popupWindow, id);
		itemView(url, defalutCustomerView, popupWindow);
		itemTiJiao(defalutCustomerView, popupWindow, id);
		// The popup is not shown here; it is stored in the row map under "popupWindow". Each row
		// without a flowchart therefore carries its own popup instance, created when the page
		// loads.
		map.put("popupWindow", popupWindow);
	}

	/**
	 * Deletes one record by id. On success it shows the server's msg and restarts
	 * WoDeXiaoShouDingDanActivity on this tab, "1".
	 */
	private class DeleteAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				// params[0] is the record id that itemDelete passes through execute(id).
				args.put("id", params[0]);
				result = HttpUtils.httpPost("/app/sale/dingDan/xiaoShouDingDan/xiaoShouDingDan-delete.action", args);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "删除失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject jsonObject = JsonUtils.getJSONObject(getActivity(), result);
				// On a null or failed response nothing is refreshed and no message comes from this
				// method. The finally block still closes the progress dialog opened before
				// execute.
				if (jsonObject == null) {
					return;
				} else if (!JsonUtils.isReturnRight(getActivity(), jsonObject)) {
					return;
				}
				ToastUtil.show(jsonObject.getString("msg"));
				Map<String, String> args = new HashMap<String, String>();
				args.put("currentTab", "1");
				// Instead of reloading this list, the task relaunches the order screen through
				// startActivityClean with currentTab "1".
				ActivityUtil.startActivityClean(getActivity(), WoDeXiaoShouDingDanActivity.class, args);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "删除失败", e);
				ToastUtil.show("删除失败");
			} finally {
				// This runs on every path, including the early returns and the catch, so the
				// dialog opened by showAlertDialog is closed once the task ends.
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	private void itemDelete(View defalutCustomerView, final PopupWindow popupWindow, final String id) {
		TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemDelete);
		itemDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The popup is dismissed first. No request is sent until the user picks 是 in
					// the confirmation dialog.
					popupWindow.dismiss();
					new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("删除后不可再恢复，确定删除吗？")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try {
										// The progress dialog opened here is closed by
										// DeleteAsyncTask's finally block, so the two calls work
										// as a pair.
										ActivityUtil.showAlertDialog(getActivity());
										new DeleteAsyncTask().execute(id);
									} catch (Exception e) {
										LogUtil.logError(this.getClass().toString(), "删除失败", e);
										ToastUtil.show("删除失败");
									}
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						// Choosing 否 only closes the dialog; the popup is already dismissed and no
						// request is made.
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

	private void itemTiJiao(View defalutCustomerView, final PopupWindow popupWindow, final String id) {
		// The local variable named itemDelete binds the R.id.itemTiJiao item of the same popup.
		// Its flow matches itemDelete, but it runs TiJiaoAsyncTask, which posts to the submit
		// action.
		TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemTiJiao);
		itemDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					popupWindow.dismiss();
					new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("确定提交工作流吗？")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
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
	 * Submits one record's workflow by id. Success handling matches DeleteAsyncTask: show msg,
	 * restart WoDeXiaoShouDingDanActivity on tab "1".
	 */
	private class TiJiaoAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				args.put("id", params[0]);
				// Only the id is sent. Success is decided from the reply through
				// JsonUtils.isReturnRight.
				result = HttpUtils.httpPost("/app/sale/dingDan/xiaoShouDingDan/xiaoShouDingDan-submit.action", args);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "提交失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject jsonObject = JsonUtils.getJSONObject(getActivity(), result);
				// As in DeleteAsyncTask, a null or failed reply returns early and leaves closing
				// the progress dialog to the finally block.
				if (jsonObject == null) {
					return;
				} else if (!JsonUtils.isReturnRight(getActivity(), jsonObject)) {
					return;
				}
				ToastUtil.show(jsonObject.getString("msg"));
				Map<String, String> args = new HashMap<String, String>();
				args.put("currentTab", "1");
				ActivityUtil.startActivityClean(getActivity(), WoDeXiaoShouDingDanActivity.class, args);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "提交失败", e);
				ToastUtil.show("提交失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A new task is returned on each call, because an AsyncTask instance can be executed only
		// once.
		return new GetDataTask();
	}

	private class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				LogUtil.logDebug("getDataTask-加载数据");
				// This list pages with toPage, not startOfPage. The value is written into the
				// shared argsSearch map, so search keys set earlier are sent too.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				result = HttpUtils.httpPost("/app/sale/dingDan/xiaoShouDingDan/xiaoShouDingDan-list-suoshu.action", argsSearch);
				LogUtil.logDebug(result);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "getDataTask", e);
				// Setting result to null sends a failed request down the same path as an empty
				// response in onPostExecute.
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				finishPullRefresh();
				JSONObject jsonObject = JsonUtils.getJSONObject(getActivity(), result);
				// A null or failed response calls initButtonInfo("1") and returns before any rows
				// are built.
				if (jsonObject == null) {
					initButtonInfo("1");
					return;
				} else if (!JsonUtils.isReturnRight(getActivity(), jsonObject)) {
					initButtonInfo("1");
					return;
				}
				// This local list shadows the inherited data field; only finishLoading receives
				// the new rows.
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				JSONArray objArray = jsonObject.getJSONArray("list");
				refreshFinish();
				for (int i = 0; i < objArray.length(); i++) {
                    JSONObject obj = objArray.optJSONObject(i);
                    Map<String, Object> map0 = new HashMap<String, Object>();
					// getString throws if stateName is absent. The value is used both in the row
					// label and in the flowchart test below.
					String stateName = obj.getString("stateName");
					// For number "A1" and stateName "草稿", the first line reads "A1(草稿)".
					map0.put("leftView1", obj.get("number") + "(" + stateName + ")");
                    // jinE is shown as received, followed by 元, with no number formatting.
                    map0.put("leftView2", "金额：" + obj.getString("jinE") + "元");
                    // Row numbering here uses the three-argument getItemNo with toPage, pageSize
                    // and the index within the page.
                    map0.put("bottomView", getItemNo(toPage, pageSize, i) + obj.getString("title"));
					map0.put("state", obj.get("state"));
					map0.put("stateName", stateName);
                    Map<String, String> args = new HashMap<String, String>();
                    String procInstId = obj.getString("procInstId");
                    args.put("procInstId", procInstId);
                    args.put("id", obj.getString("id"));
                    map0.put("args", args);
					// The detail URL is taken from the server's record rather than built from the
					// id.
					String url = obj.getString("url");
					map0.put("url", url);
                    map0.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                    // The flowchart branch needs a non-empty procInstId other than "0" and a state
                    // other than "草稿". For example, procInstId "0" or state "草稿" sends the row to
                    // the popup branch instead.
                    if (!StringUtils.isEmpty(procInstId) && !procInstId.equals("0") && !stateName.equals("草稿")) {
                        map0.put("rightView", "流程图");
                        map0.put("rightViewIntent", LiuChengTuActivity.class);
						// guiDang receives the row map before data.add, so anything it stores
						// there becomes part of the listed row.
						guiDang(map0, args, url, obj.getString("id"));
                    } else {
                        map0.put("rightView", "");
						//没有流程图的可以做删除 提交工作流等操作
						noLiuChengTuPop(map0, args, url, obj.getString("id"), obj.getString("number"));
                    }
                    map0.put("activity", getActivity());
                    map0.put("intent", WebViewActivity.class);
                    data.add(map0);
                }
				finishLoading(jsonObject, data);
			} catch (Exception e) {
				// Any parse error, such as a missing key or a non-object array element, fails the
				// whole page, resets the button info and shows a toast.
				initButtonInfo("1");
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}
}
