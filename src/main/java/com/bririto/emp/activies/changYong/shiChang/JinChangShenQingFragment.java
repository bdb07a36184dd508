/*
 * Shows a paged list of approach requests from the server as rows for a CommonPicAdapter, each
 * with a popup menu of actions. The base class drives loading: getAsyncTask supplies a
 * GetDataTask, which posts the current page with the shared search arguments, turns each record of
 * "approachList" into a row map and hands the rows to finishLoading. Rows with a running process
 * instance that are not drafts get a flow-chart link and the guiDang menu. All other rows get the
 * delete, view and submit menu. Delete and submit each ask for confirmation, open ActivityUtil's
 * dialog and post the id in a nested task. On success they toast the server's msg and restart
 * ShiChangFeiYongActivity on tab "2", closing the dialog in finally.
 */
package com.bririto.emp.activies.changYong.shiChang;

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

/**
 * 进场申请Fragment
 */
public class JinChangShenQingFragment extends BaseLongClickFragment {

	/**
	 * Any failure while inflating or wiring the list is only logged, and the method then returns
	 * null instead of a view. The adapter wraps the inherited data list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			// 1.加载布局
			view = inflater.inflate(R.layout.common_pull_list, container, false);

			// 2.设置适配器
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);

			// 3. 初始化
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			view = null;
		}
		return view;
	}

	/**
	 * The base class calls this for each load, and a new task is built every time because an
	 * AsyncTask instance can be executed only once.
	 */
	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new GetDataTask();
	}

	/**
	 * 加载数据异步任务类
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {

		/**
		 * Runs off the UI thread; a failed request is logged and null is returned for
		 * onPostExecute to deal with.
		 */
		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				// 1.参数
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				resultStr = HttpUtils.httpPost("/app/sale/approach/approach-list.action", argsSearch);
				LogUtil.logDebug("加载进场list=", resultStr);
			} catch (Exception e) {
				Log.e(getClass().toString(), "getDataTask", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// Stops the pull-refresh indicator first, so it ends whether the reply turns out
				// good or bad.
				finishPullRefresh();

				// 1.查询返回信息
				JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
				// A missing or rejected reply calls initButtonInfo("1") and returns before
				// refreshFinish, so no rows are built.
				if (json == null) {
					initButtonInfo("1");
					return;
				}
				if (!JsonUtils.isReturnRight(getActivity(), json)) {
					initButtonInfo("1");
					return;
				}
				refreshFinish();

				// 2.封装数据
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// getJSONArray throws if the key is absent; the catch below then calls
				// initButtonInfo("1") and shows a toast.
				JSONArray objArray = json.getJSONArray("approachList");
				// Declared outside the loop, so a type code other than 1, 2 or 3 keeps the label
				// set for the previous row, or the empty string on the first row.
				String typeName = "";
				for (int i = 0; i < objArray.length(); i++) {
					// 获得单条记录
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> map0 = new HashMap<String, Object>();
					// 类型
					String type = obj.getString("type");
					if (type.equals("1")) {
						typeName = "申请";
					} else if (type.equals("2")) {
						typeName = "异动";
					} else if (type.equals("3")) {
						typeName = "取消";
					}
					map0.put("leftView2", typeName);

					// Numbering continues across pages: with toPage 2, pageSize 10 and i 0 the row
					// reads "11、" followed by the title.
					map0.put("bottomView", (i + 1 + (toPage - 1) * pageSize) + "、" + obj.get("title"));
					// 状态
					String state = obj.get("state").toString();
					map0.put("state", state);
					String stateName = obj.getString("stateName");
					map0.put("stateName", stateName);

					map0.put("leftView1", obj.get("number"));
					map0.put("leftView1Append", stateName);
					// 点击转入详情的参数
					Map<String, String> args = new HashMap<String, String>();
					// These arguments travel with the row and are used when it is clicked to open
					// the detail or the flow chart.
					String proInsId = obj.getString("procInstId");
					args.put("procInstId", proInsId);
					// id
					args.put("id", obj.getString("id"));
					args.put("number", obj.getString("number"));
					map0.put("args", args);
					// 点击转入详情
					String url = "/approach.do?actionType=View&ID=" + obj.getString("id");
					map0.put("url", url);
					map0.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					// 头像
					if (obj.has("empPic")) {
						// An empty string is stored when empPic is absent, so every row has an
						// "image" key.
						map0.put("image", obj.get("empPic"));
					} else {
						map0.put("image", "");
					}
					// 流程Id不为0 且状态不为草稿显示流程图
					if (!StringUtils.isEmpty(proInsId) && !proInsId.equals("0") && !stateName.equals("草稿")) {
						map0.put("rightView", "流程图");
						map0.put("rightViewIntent", LiuChengTuActivity.class);
						// 归档pop
						guiDang(map0, args, url, obj.getString("id"));
					} else {
						map0.put("rightView", "");
						// 显示删除、查看和提交pop
						noLiuChengTuPop(map0, args, url, obj.getString("id"), obj.getString("number"));
					}
					// The adapter gets the host activity and target class from each row to launch
					// the detail screen.
					map0.put("activity", getActivity());
					map0.put("intent", WebViewActivity.class);
					list.add(map0);
				}
				// 3.加载数据完成
				finishLoading(json, list);
			} catch (Exception e) {
				// Any parse error in a single record abandons the whole page: no rows are handed
				// to finishLoading.
				initButtonInfo("1");
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}

		/**
		 * 显示删除,查看,提交
		 * 
		 * @param map
		 * @param args
		 * @param url
		 */
		private void noLiuChengTuPop(Map<String, Object> map, final Map<String, String> args, final String url, final String id, String number) {
			// 1.布局
			View defalutCustomerView = LayoutInflater.from(CrashApplication.getInstance()).inflate(R.layout.view_view_edit_delete, null);
			// 2.设置布局和宽高
			final PopupWindow popupWindow = new PopupWindow(defalutCustomerView, 380, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 删除
			itemDelete(defalutCustomerView, popupWindow, id);
			// 查看
			itemView(url, defalutCustomerView, popupWindow);
			// 提交
			itemTiJiao(defalutCustomerView, popupWindow, id);
			// 弹出菜单
			map.put("popupWindow", popupWindow);
		}

		/**
		 * 提交
		 * 
		 * @param defalutCustomerView
		 * @param popupWindow
		 * @param id
		 */
		private void itemTiJiao(View defalutCustomerView, final PopupWindow popupWindow, final String id) {
			// 提交
			TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemTiJiao);
			// Tapping submit closes the popup and asks for confirmation. Only "是" opens
			// ActivityUtil's dialog and runs TiJiaoAsyncTask with this row's id. "否" just closes
			// the confirmation.
			itemDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// 点击item
						popupWindow.dismiss();
						new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定提交工作流吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// 提示
									ActivityUtil.showAlertDialog(getActivity());
									new TiJiaoAsyncTask().execute(id);
								} catch (Exception e) {
									LogUtil.logError(getClass().toString(), "提交失败", e);
									ToastUtil.show("提交失败");
								}
							}

						}).setNegativeButton("否", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "删除出错", e);
						ToastUtil.show("删除出错");
					}
				}
			});
		}

		/**
		 * 删除
		 * 
		 * @param defalutCustomerView
		 * @param popupWindow
		 * @param id
		 */
		private void itemDelete(View defalutCustomerView, final PopupWindow popupWindow, final String id) {
			// 删除
			TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemDelete);
			// Same confirmation flow as submit, but "是" runs DeleteAsyncTask, after a warning that
			// deletion cannot be undone.
			itemDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// 点击item
						popupWindow.dismiss();
						new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除后不可再恢复，确定删除吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// 提示
									ActivityUtil.showAlertDialog(getActivity());
									new DeleteAsyncTask().execute(id);
								} catch (Exception e) {
									LogUtil.logError(getClass().toString(), "删除失败", e);
									ToastUtil.show("删除失败");
								}
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "删除出错", e);
						ToastUtil.show("删除出错");
					}
				}
			});
		}

		/**
		 * 修改
		 * 
		 * @param defalutCustomerView
		 * @param popupWindow
		 * @param id
		 * @param number
		 */
		private void itemEdit(View defalutCustomerView, final PopupWindow popupWindow, final String id, final String number) {
			// 编辑
			TextView edit = (TextView) defalutCustomerView.findViewById(R.id.itemEdit);
			// Opens JinChangEditActivity with the row's id and number through startActivityClean,
			// then dismisses the popup.
			edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击item
					// 转入编辑
					Map<String, String> args = new HashMap<String, String>();
					// id
					args.put("id", id);
					args.put("number", number);
					ActivityUtil.startActivityClean(getActivity(), JinChangEditActivity.class, args);

					popupWindow.dismiss();
				}
			});
		}

		/**
		 * 删除异步任务
		 * 
		 */
		private class DeleteAsyncTask extends AsyncTask<String, String, String> {

			/**
			 * Posts only the row id to the delete action; an exception is logged and null is
			 * returned.
			 */
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					Map<String, String> args = new HashMap<String, String>();
					args.put("id", params[0]);
					result = HttpUtils.httpPost("/app/sale/approach/approach-delete.action", args);
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "删除失败", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// A missing or rejected reply returns early without a toast, but the finally block
				// still runs.
				try {
					super.onPostExecute(result);
					// 1.查询返回信息
					JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
					if (json == null) {
						return;
					}
					if (!JsonUtils.isReturnRight(getActivity(), json)) {
						return;
					}
					// 2.提示
					ToastUtil.show(json.getString("msg"));
					// 3.跳入list页面
					Map<String, String> args = new HashMap<String, String>();
					// Tab "2" is passed so the restarted ShiChangFeiYongActivity opens on the tab
					// holding this list.
					args.put("currentTab", "2");
					ActivityUtil.startActivityClean(getActivity(), ShiChangFeiYongActivity.class, args);
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "删除失败", e);
					ToastUtil.show("删除失败");
				} finally {
					// The dialog opened before execute is closed on every path, including the
					// early returns and the catch.
					ActivityUtil.closeAlertDialog();
				}
			}
		}

		/**
		 * 提交异步任务
		 * 
		 */
		private class TiJiaoAsyncTask extends AsyncTask<String, String, String> {

			/**
			 * Posts only the row id to the submit action; an exception is logged and null is
			 * returned.
			 */
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					Map<String, String> args = new HashMap<String, String>();
					args.put("id", params[0]);
					result = HttpUtils.httpPost("/app/sale/approach/approach-submit.action", args);
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "提交失败", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// Mirrors DeleteAsyncTask: it toasts the server's msg, reopens the list on tab "2"
				// and always closes the dialog in finally.
				try {
					super.onPostExecute(result);
					// 1.查询返回信息
					JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
					if (json == null) {
						return;
					}
					if (!JsonUtils.isReturnRight(getActivity(), json)) {
						return;
					}
					// 2.提示
					ToastUtil.show(json.getString("msg"));
					// 3.跳入list页面
					Map<String, String> args = new HashMap<String, String>();
					args.put("currentTab", "2");
					ActivityUtil.startActivityClean(getActivity(), ShiChangFeiYongActivity.class, args);
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "提交失败", e);
					ToastUtil.show("提交失败");
				} finally {
					ActivityUtil.closeAlertDialog();
				}
			}
		}
	}
}
