/*
 * Shows the paged list of inspection tasks and wires confirm-then-post actions for deleting or
 * submitting an entry. The base fragment drives paging: it gets a GetDataTask through
 * getAsyncTask. That task posts the inherited search arguments with the current startOfPage and
 * pageSize, and its onPostExecute turns the returned tasks array into row maps for the inherited
 * data list behind CommonPicAdapter. The delete and submit actions each dismiss the popup, confirm
 * in a dialog, show a blocking dialog and run their task with the row id. The task closes the
 * blocking dialog when it finishes.
 */
package com.bririto.emp.activies.changYong.heCha;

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
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.shiChang.ShiChangFeiYongActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeChaRenWuFragment extends BaseLongClickFragment {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;

		try {
			// The layout is inflated with attachToRoot false because the fragment framework
			// attaches the returned view itself. The adapter wraps the inherited data list, so
			// rows added by later loads reach the list through it.
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter mLeaveAdapter = new CommonPicAdapter(
					getActivity(), data);

			initPullListView(view, mLeaveAdapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "读取失败。", e);
			view = null;
		}
		return view;
	}

	/**
	 * Builds a popup from view_view_edit_delete, hooks its delete, view and submit items to the
	 * given flow id, and stores the window in the row map under popupWindow. The width is a fixed
	 * 380 pixels and the height wraps its content.
	 */
	private void noLiuChengTuPop(Map<String, Object> iAttendance,
			Map<String, String> argsMap, String preActivity, String liuChengId,
			String taskNumber) {
		// 使用View的对象itemView与前面的布局文件关联上了
		View defalutCustomerView = LayoutInflater.from(
				CrashApplication.getInstance()).inflate(
				R.layout.view_view_edit_delete, null);
		// 创建弹出窗口的宽和高
		PopupWindow popupWindow = new PopupWindow(defalutCustomerView, 380,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		itemDelete(defalutCustomerView, popupWindow, liuChengId);

		itemView(preActivity, defalutCustomerView, popupWindow);

		itemTiJiao(defalutCustomerView, popupWindow, liuChengId);

		iAttendance.put("popupWindow", popupWindow);
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new GetDataTask();
	}

	/**
	 * Loads one page of tasks off the UI thread, then turns the reply into rows back on the UI
	 * thread.
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		// onPostExecute放在UI线程中执行
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// Pull-to-refresh is ended before parsing, so the spinner stops even when the
				// reply turns out to be empty or invalid.
				finishPullRefresh();

				JSONObject json = JsonUtils.getJSONObject(getActivity(),
						resultStr);
				// Each failure path here, including the catch below, calls initButtonInfo with
				// "1". A missing, rejected or unparsable reply therefore ends the same way.
				if (json == null){
					initButtonInfo("1");
					return;
				}
				if (!JsonUtils.isReturnRight(getActivity(), json)) {
					initButtonInfo("1");
					return;
				}

				List<Map<String, Object>> currentDataList = new ArrayList<Map<String, Object>>();
				// getJSONArray throws if tasks is absent, which lands in the catch and fails the
				// whole page. refreshFinish runs only after that lookup succeeds.
				JSONArray objArray = json.getJSONArray("tasks");
				refreshFinish();
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> map0 = new HashMap<String, Object>();
					// getString throws when taskNumber, state, id or dateInform is absent, and
					// optJSONObject yields null for a non-object element. Either way one malformed
					// entry fails the entire page rather than being skipped.
					map0.put("leftView1", obj.getString("taskNumber"));
					map0.put("leftView2", obj.getString("state"));
					// Numbering continues across pages because the sum is done in ints before the
					// text is joined. With startOfPage 20, the first row (i 0) reads 21、下发人：
					// followed by the distribute value.
					map0.put("bottomView", (i + 1 + startOfPage)
							+ "、下发人：" + obj.get("distribute"));
					// The row keeps the server id in its args map and names
					// HeChaRenWuMingXiActivity as the screen to open, alongside the host activity.
					Map<String, String> args = new HashMap<String, String>();
					args.put("id", obj.getString("id"));
					map0.put("args", args);
					map0.put("rightView", obj.getString("dateInform"));
					map0.put("activity", getActivity());
					map0.put("intent", HeChaRenWuMingXiActivity.class);
					currentDataList.add(map0);
				}
				// finishLoading gets the full reply together with the new rows, and it is reached
				// only when every entry parsed.
				finishLoading(json, currentDataList);
			} catch (Exception e) {
				initButtonInfo("1");
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(),"初始化失败");
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;
			try {
				Log.e(this.getClass().toString(), "getDataTask-加载数据");
				// The paging values are written into the shared search arguments when the task
				// runs, so each request sends whatever page the base fragment set just before.
				// Both values must be non-null for toString.
				argsSearch.put("startOfPage", startOfPage.toString());
				argsSearch.put("pageSize",
						pageSize.toString());
				resultStr = HttpUtils.httpPost("/app/checkup/checkup/checkup-list.action",
						argsSearch);
				LogUtil.logDebug(resultStr + "");
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "getDataTask", e);
			}
			return resultStr;
		}
	}

	private void itemDelete(View defalutCustomerView,
			final PopupWindow popupWindow, final String id) {
		TextView itemDelete = (TextView) defalutCustomerView
				.findViewById(R.id.itemDelete);
		itemDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The popup is dismissed before the dialog opens, so the two windows never
					// show together.
					popupWindow.dismiss();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							getActivity());
					alertDialog.setTitle("提示")
							.setMessage("删除后不可再恢复，确定删除吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												// The blocking dialog opened here is closed in the
												// finally block of DeleteAsyncTask.onPostExecute.
												// The id comes from the captured final parameter.
												ActivityUtil
														.showAlertDialog(getActivity());
												new DeleteAsyncTask()
														.execute(id);
											} catch (Exception e) {
												LogUtil.logError(getClass().toString(), "删除失败", e);
												ToastUtil.show("删除失败");
											}
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										// The 否 handler is empty; AlertDialog closes itself on
										// either button.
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

	private void itemTiJiao(View defalutCustomerView,
			final PopupWindow popupWindow, final String id) {
		TextView itemDelete = (TextView) defalutCustomerView
				.findViewById(R.id.itemTiJiao);
		itemDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					popupWindow.dismiss();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							getActivity());
					alertDialog.setTitle("提示")
							.setMessage("确定提交工作流吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												// This follows the same sequence as the delete
												// action. The blocking dialog opened here is closed
												// by TiJiaoAsyncTask once the post returns.
												ActivityUtil
														.showAlertDialog(getActivity());
												new TiJiaoAsyncTask()
														.execute(id);
											} catch (Exception e) {
												LogUtil.logError(getClass().toString(), "提交失败", e);
												ToastUtil.show("提交失败");
											}
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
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

	private class TiJiaoAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String is) {
			try {
				super.onPostExecute(is);

				JSONObject json = JsonUtils.getJSONObject(getActivity(), is);
				// An early return still runs the finally below, so the blocking dialog closes even
				// when the reply is unreadable or rejected. Only an accepted reply shows its msg
				// and restarts ShiChangFeiYongActivity with currentTab set to the task tab.
				if(json == null)
					return;
				if(!JsonUtils.isReturnRight(getActivity(), json))
					return;
				ToastUtil.show(json.getString("msg"));
				Map<String, String> args = new HashMap<String, String>();
				args.put("currentTab", ShiChangHeChaActivity.TAB_WO_DE_HE_CHA_REN_WU);
				ActivityUtil.startActivityClean(getActivity(),
						ShiChangFeiYongActivity.class, args);
			}catch (Exception e) {
				LogUtil.logError(getClass().toString(), "提交失败", e);
				ToastUtil.show("提交失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String str = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				// params[0] is read without a check, so execute must be given the id as its first
				// argument.
				args.put("id", params[0]);

				str = HttpUtils.httpPost("/app/sale/promotion/promotion-submit.action", args);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "提交失败", e);
				str = null;
			}
			return str;
		}
	}

	private class DeleteAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String is) {
			try {
				super.onPostExecute(is);

				JSONObject json = JsonUtils.getJSONObject(getActivity(), is);
				// As in the submit task, returning here still runs the finally, so the blocking
				// dialog closes on every outcome.
				if(json == null)
					return;
				if(!JsonUtils.isReturnRight(getActivity(), json))
					return;
				ToastUtil.show(json.getString("msg"));
				Map<String, String> args = new HashMap<String, String>();
				args.put("currentTab", ShiChangHeChaActivity.TAB_WO_DE_HE_CHA_REN_WU);
				ActivityUtil.startActivityClean(getActivity(),
						ShiChangFeiYongActivity.class, args);
			}catch (Exception e) {
				LogUtil.logError(getClass().toString(), "删除失败", e);
				ToastUtil.show("删除失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String str = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				args.put("id", params[0]);
				// A failed post is logged, and null is handed to onPostExecute.
				str = HttpUtils.httpPost("/app/sale/promotion/promotion-delete.action", args);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "删除失败", e);
				str = null;
			}
			return str;
		}
	}
}
