/*
 * Fetches a paged list of reports from the report-list action and turns each JSON entry into a row
 * map for a CommonPicAdapter list. getAsyncTask hands out a new GetDataTask on each call, and that
 * task's onPostExecute builds the rows. Each row's right side is either a flow-chart link or a
 * popup of actions, decided by its process instance id and state. The popup's delete and submit
 * entries each ask for confirmation, show a progress dialog and run DeleteAsyncTask or
 * TiJiaoAsyncTask. Those tasks close the dialog in finally and, on success, restart
 * ShiChangFeiYongActivity on tab 1.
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

public class FeiChangGuiShenQingFragment extends BaseLongClickFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If inflation or list setup throws, the error is only logged and the view returned may be
		// null.
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化失败。", e);
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A fresh instance is needed each time because an Android AsyncTask can be executed only
		// once.
		return new GetDataTask();
	}

	private class GetDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				Log.e(this.getClass().toString(), "getDataTask-加载数据");
				// Writes the paging keys into the shared argsSearch map, so this request carries
				// the current page position along with whatever else the map holds.
				argsSearch.put("startOfPage", startOfPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				// Any exception is logged and swallowed, leaving response null for onPostExecute
				// to handle.
				response = HttpUtils.httpPost(
						"/app/sale/report/report-list.action", argsSearch);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始化失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// Called before any parsing so it runs on every path, including the early returns
				// below.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(),
						resultStr);
				if (json == null) {
					// Every failure path calls initButtonInfo("1"): a null parse, a rejected reply
					// and the catch block at the end.
					initButtonInfo("1");
					return;
				}

				if (!JsonUtils.isReturnRight(getActivity(), json)) {
					initButtonInfo("1");
					return;
				}
				refreshFinish();
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// getJSONArray and the getString calls below throw if a key is missing, which
				// aborts the whole page into the catch block rather than skipping one entry.
				JSONArray objArray = json.getJSONArray("reportList");
				// Declared outside the loop, so an entry whose type is not 1, 2 or 3 keeps the
				// label of the previous entry, or an empty label if it is the first.
				String typeName = "";
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> item = new HashMap<String, Object>();
					// leftView2
					String type = obj.getString("type");
					if (type.equals("1")) {
						typeName = "申请";
					} else if (type.equals("2")) {
						typeName = "异动";
					} else if (type.equals("3")) {
						typeName = "取消";
					}
					item.put("leftView2", typeName);
					// bottomView
					item.put("bottomView", (startOfPage + 1 + i) + "、"
							+ obj.get("title"));
					// bottomView, set just above, numbers rows across pages: with startOfPage
					// holding 20, the third entry (i = 2) reads "23、" followed by its title.
					item.put("state", obj.get("state"));
					item.put("stateName", obj.getString("stateName"));
					// leftView1
					item.put("leftView1", obj.get("number"));
					// leftView1Append
					item.put("leftView1Append", obj.getString("stateName"));
					// args
					Map<String, String> args = new HashMap<String, String>();
					String proInsId = obj.getString("procInstId");
					args.put("procInstId", proInsId);
					args.put("id", obj.getString("id"));
					item.put("args", args);
					// The same view URL is used for the row tap and is also handed to the popup or
					// to guiDang.
					String url = "/report.do?actionType=View&ID="+obj.getString("id");
					// url
					item.put("url", url);
					item.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					// rightView: drafts and items without a process instance get the edit popup instead of the flow chart
					if (StringUtils.isEmpty(proInsId) || proInsId.equals("0")
							|| obj.getString("stateName").equals("草稿")) {
						// An empty rightView means no flow-chart label; the row gets the popup
						// stored under "popupWindow" instead.
						item.put("rightView", "");
						noLiuChengTuPop(item, args, url,obj.getString("id"),obj.getString("number"));
					} else {
						item.put("rightView", "流程图");
						item.put("rightViewIntent", LiuChengTuActivity.class);
						guiDang(item, args, url,obj.getString("id"));
					}
					// image
					if (obj.has("empPic")) {
						// Rows without empPic get an empty image value rather than no key at all.
						item.put("image", obj.get("empPic"));
					} else {
						item.put("image", "");
					}
					// intent
					item.put("activity", getActivity());
					item.put("intent", WebViewActivity.class);
					list.add(item);
				}
				finishLoading(json, list);
			} catch (Exception e) {
				initButtonInfo("1");
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}

	/**
	 * Builds one popup per row; the row's id is captured by the delete and submit listeners, and
	 * the url by itemView.
	 */
	private void noLiuChengTuPop(Map<String, Object> map, Map<String, String> args,
			String url,final String id,final String number) {
		// Inflated with the application context and no parent, since the view lives in a
		// PopupWindow rather than the fragment layout.
		LayoutInflater inflater = LayoutInflater.from(CrashApplication
				.getInstance());
		View defalutCustomerView = inflater.inflate(
				R.layout.view_view_edit_delete, null);
		
		final PopupWindow popupWindow = new PopupWindow(defalutCustomerView,
				380, ViewGroup.LayoutParams.WRAP_CONTENT);
		itemDelete(defalutCustomerView,popupWindow,id);
		itemView(url,defalutCustomerView,popupWindow);
		itemTiJiao(defalutCustomerView,popupWindow,id);
		map.put("popupWindow", popupWindow);
	}
	
	private void itemDelete(View defalutCustomerView,final PopupWindow popupWindow,final String id) {
		// 删除
		TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemDelete);
		// The popup is dismissed first so it does not stay over the confirmation dialog.
		itemDelete.setOnClickListener(new  View.OnClickListener() {
			
			public void onClick(View v) {
				try{
				popupWindow.dismiss();
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除后不可再恢复，确定删除吗？").
				setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try{
						// This progress dialog stays open until DeleteAsyncTask's onPostExecute
						// closes it in its finally block.
						ActivityUtil.showAlertDialog(getActivity());
						new DeleteAsyncTask().execute(id);
						}catch(Exception e){
							LogUtil.logError(getClass().toString(), "删除失败", e);
							ToastUtil.show("删除失败");
						}
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					
					// Does nothing beyond the default dismissal, so cancelling leaves the item
					// untouched.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				}catch(Exception e){
					LogUtil.logError(getClass().toString(), "删除出错", e);
					ToastUtil.show("删除出错");
				}
			}
		});
	}
	
	private void itemTiJiao(View defalutCustomerView,final PopupWindow popupWindow,final String id) {
		// 提交
		TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemTiJiao);
		// Same confirm-then-run sequence as delete, but it starts TiJiaoAsyncTask against the
		// submit action.
		itemDelete.setOnClickListener(new  View.OnClickListener() {
			
			public void onClick(View v) {
				try{
				popupWindow.dismiss();
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定提交工作流吗？").
				setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try{
						ActivityUtil.showAlertDialog(getActivity());
						new TiJiaoAsyncTask().execute(id);
						}catch(Exception e){
							LogUtil.logError(getClass().toString(), "提交失败", e);
							ToastUtil.show("提交失败");
						}
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				}catch(Exception e){
					LogUtil.logError(getClass().toString(), "删除出错", e);
					ToastUtil.show("删除出错");
				}
			}
		});
	}
	
	private class DeleteAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try{
			Map<String, String> args = new HashMap<String, String>();
			// params[0] is the row id captured by the popup's listener.
			args.put("id", params[0]);
			response = HttpUtils.httpPost(
					"/app/sale/report/report-delete.action", args);
			}catch(Exception e){
				LogUtil.logError(this.getClass().toString(), "删除失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
			super.onPostExecute(result);
			JSONObject json = JsonUtils.getJSONObject(getActivity(),
					result);
			// The early returns still pass through finally, so the progress dialog closes even
			// when the reply is null or rejected.
			if (json == null) {
				return;
			}

			if (!JsonUtils.isReturnRight(getActivity(), json)) {
				return;
			}
			ToastUtil.show(json.getString("msg"));
			Map<String, String> args = new HashMap<String, String>();
			args.put("currentTab", "1");
			// On success the list activity is restarted on tab 1 instead of refreshing this
			// fragment in place.
			ActivityUtil.startActivityClean(getActivity(), ShiChangFeiYongActivity.class, args);
			}catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "删除失败", e);
				ToastUtil.show("删除失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	/**
	 * Mirrors DeleteAsyncTask: posts the id to the submit action, shows the server's msg, restarts
	 * the list activity on tab 1, and always closes the progress dialog.
	 */
	private class TiJiaoAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try{
			Map<String, String> args = new HashMap<String, String>();
			args.put("id", params[0]);
			response = HttpUtils.httpPost(
					"/app/sale/report/report-submit.action", args);
			}catch(Exception e){
				LogUtil.logError(this.getClass().toString(), "提交失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
			super.onPostExecute(result);
			JSONObject json = JsonUtils.getJSONObject(getActivity(),
					result);
			if (json == null) {
				return;
			}

			if (!JsonUtils.isReturnRight(getActivity(), json)) {
				return;
			}
			ToastUtil.show(json.getString("msg"));
			Map<String, String> args = new HashMap<String, String>();
			args.put("currentTab", "1");
			ActivityUtil.startActivityClean(getActivity(), ShiChangFeiYongActivity.class, args);
			}catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "提交失败", e);
				ToastUtil.show("提交失败");
			} finally {
				// Runs after success, early return or exception alike, matching the
				// showAlertDialog call made before execute.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
