/*
 * Shows a paged, pull-to-refresh list of tasks fetched from the server with flag "1", and lets the
 * user edit or delete each task through a per-row popup. GetDataTask posts the shared paging and
 * search arguments and turns each returned task into a row map for CommonPicAdapter.
 * noLiuChengTuPop then attaches a popup whose buttons either open FenPaiRenWuUpdateActivity with
 * the row's "args" map or run DeleteAsyncTask with the task id. A successful delete reopens
 * RenWuGuanLiActivity on tab "1" instead of reloading this list in place.
 */
package com.bririto.emp.activies.riChang.renWu;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FenPaiRenWuListFragment extends BaseLongClickFragment {
	/* (non-Javadoc)
	 * @see com.bririto.core.fragment.BaseLongClickFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Any failure while inflating or wiring the list is logged and makes this method return a
		// null view.
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "读取我的分派任务数据失败。", e);
			view = null;
		}
		return view;
	}
	
	private void noLiuChengTuPop(Map<String, Object> map, String id){
		View defalutCustomerView = LayoutInflater.from(CrashApplication.getInstance()).inflate(
				R.layout.view_view_delete, null);
		// Fixed width of 380 pixels; the height follows the popup's content.
		PopupWindow popupWindow = new PopupWindow(defalutCustomerView, 380, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The popup is kept in the row map under "popupWindow"; this fragment never shows it
		// itself, it only dismisses it after the edit button is tapped.
		map.put("popupWindow", popupWindow);
		// Delete needs only the task id, while edit needs the whole row map, because it forwards
		// the row's "args".
		itemDelete(defalutCustomerView, popupWindow, id);
		itemUpdate(map,defalutCustomerView,popupWindow);
	}
	
	private void itemDelete(View defalutCustomerView,final PopupWindow popupWindow,final String id ){
		TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemDelete);
		itemDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					new AlertDialog.Builder(getActivity())
							.setTitle("提示").setMessage("删除后不可再恢复，确定删除吗？")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try{
								// The progress dialog opened here is closed in the finally block
								// of DeleteAsyncTask.onPostExecute.
								ActivityUtil.showAlertDialog(getActivity());
								new DeleteAsyncTask().execute(id);
							}catch (Exception e) {
								LogUtil.logError(getClass().toString(), "删除失败", e);
								ToastUtil.show("删除失败");
							}
						}
					}).setNegativeButton("否",new  DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					}).show();
				}catch (Exception e) {
					LogUtil.logError(getClass().toString(), "删除出错", e);
					ToastUtil.show("删除出错");
				}
			}
		});
	}
	
	/**
	 * 弹窗_编辑
	 * @param map
	 * @param defalutCustomerView
	 * @param popupWindow
	 */
	protected void itemUpdate(final Map<String, Object> map,
			View defalutCustomerView,
			final PopupWindow popupWindow) {
		TextView itemView = (TextView) defalutCustomerView.findViewById(R.id.itemView);
		itemView.setText("修改");
		itemView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new HashMap<String, Object>();
				@SuppressWarnings("unchecked")
				Map<String, String> map2 = (Map<String, String>)map.get("args");
				map2.put("updateFlag", "true");
				ActivityUtil.startActivity(getActivity(), FenPaiRenWuUpdateActivity.class, map2);
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new GetDataTask();
	}

	public static String filterHtml(String str) {
		 
		// `[^>]*` stops at the first '>', so each tag is removed on its own. For example, "<p>Hi
		// <b>there</b></p>" becomes "Hi there", and "a < b" with no closing '>' is left unchanged.
		Pattern pattern = Pattern.compile("<([^>]*)>");
		Matcher matcher = pattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		boolean result1 = matcher.find();
		while (result1) {
			matcher.appendReplacement(sb, "");
			result1 = matcher.find();
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
	
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;

			try {
				Log.e(getClass().toString(), "getDataTask-加载数据");
				// argsSearch, toPage and pageSize belong to the base fragment; these entries are
				// overwritten on every load, so each request carries the current page.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				argsSearch.put("flag", "1");
				System.out.println("分派的。。。" + String.valueOf(argsSearch.values()));
				result = HttpUtils.httpPost("/app/daily/task/mytask/mytask-list.action", argsSearch);
				LogUtil.logDebug("FenpaiRenList", result);
			} catch (Exception e) {
				Log.e(getClass().toString(), "getDataTask", e);
				// A failed request passes null on to onPostExecute, which then takes the
				// jsonObject == null branch or the catch branch.
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// The refresh indicator is stopped before parsing, so it also stops when parsing
				// fails.
				finishPullRefresh();
				JSONObject jsonObject = JsonUtils.getJSONObject(getActivity(), resultStr);
				if (jsonObject == null) {
					initButtonInfo("1");
					return;
				}

				if (JsonUtils.isReturnRight(getActivity(), jsonObject)) {
					List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>();
					JSONArray objArray = jsonObject.getJSONArray("taskList");
					Map<String, Object> map = null;
					refreshFinish();

					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						map = new HashMap<String, Object>();
						// 添加数据的各个字段内容
						String state = "";
						// Only string values match these codes; an unknown or non-string state
						// leaves the label empty. The pri mapping below works the same way.
						if ("0".equals(obj.get("state"))) {
							state = "尚未开始";
						} else if ("1".equals(obj.get("state"))) {
							state = "正在进行";
						} else if ("2".equals(obj.get("state"))) {
							state = "已经完成";
						} else if ("3".equals(obj.get("state"))) {
							state = "已延期";
						}
						
						String  leiBie="";
						if("0".equals(obj.get("pri"))){
							leiBie="重要且紧急";
						}else if("1".equals(obj.get("pri"))){
							leiBie="重要但不紧急";
						}else if("2".equals(obj.get("pri"))){
							leiBie="不重要但紧急 ";
						}else if("9".equals(obj.get("pri"))){
							leiBie="不重要不紧急";
						}
						map.put("leftView2", "");
						// For example, a row with pri "0" reads as the item number, then
						// "[重要且紧急]", then "  截止日期:" and the appointTime.
						map.put("bottomView", getItemNo(toPage, pageSize, i) + "["+leiBie+"]" + "  截止日期:" + obj.getString("appointTime"));
						String subject=obj.get("subject").toString();
						// A 20-character subject is shown as its first 15 characters followed by
						// "..."; args below keeps the full subject.
						if(subject.length()>15){
							subject=subject.substring(0,15)+"...";
						}
						map.put("leftView1", subject);
						map.put("rightView", obj.get("allotTime"));
						map.put("leftView1Append", state);
						// getString throws when a field is missing. That exception reaches the
						// outer catch, which drops the whole page rather than just that row.
						Map<String, String> args = new HashMap<String, String>();
						args.put("taskId", obj.getString("id"));
						args.put("subject", obj.getString("subject"));
						args.put("allotTime", obj.getString("allotTime"));
						args.put("alertPerson", obj.getString("alertPerson"));
						args.put("executors", obj.getString("executors"));
						args.put("executorIds", obj.getString("executorIds"));
						args.put("appointTime", obj.getString("appointTime"));
						//处理contents
						args.put("contents", "");
						if(obj.has("contents")){
							args.put("contents", filterHtml(obj.getString("contents")));
						}
						// zhiXingRenId carries the same value as executorIds.
						args.put("zhiXingRenId", obj.getString("executorIds"));
						args.put("state", obj.getString("state"));
						args.put("pri", obj.getString("pri"));
						map.put("args", args);
						map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
						map.put("activity", getActivity());
						 // The "activity" and "intent" entries name the detail screen for this
						 // row, and its args travel with it.
						 map.put("intent", FenPaiRenWuXiangQingActivity.class);
						noLiuChengTuPop(map,obj.get("id").toString());
						returnList.add(map);
					}
					// finishLoading receives the full page of rows only after every task has
					// parsed.
					finishLoading(jsonObject, returnList);
				}else{
					initButtonInfo("1");
				}

			} catch (Exception e) {
			    initButtonInfo("1");
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}

		}
	}
	
	private class DeleteAsyncTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			String resultStr;
			try{
				Map<String, String> args = new HashMap<String, String>();
				// params[0] is the task id that itemDelete passes to execute.
				args.put("taskId", params[0]);
				final String action ="/app/daily/task/mytask/mytask-delete.action";
				resultStr = HttpUtils.httpPost(action, args);
			}catch (Exception e) {
				resultStr = null;
				LogUtil.logError(getClass().toString(), "删除失败", e);
			}
			return resultStr;
		}
		@Override
		protected void onPostExecute(String resultStr) {
			try{
				super.onPostExecute(resultStr);
				JSONObject json=JsonUtils.getJSONObject(getActivity(), resultStr);
				// Even these early returns pass through finally, so the progress dialog is still
				// closed.
				if (json == null) {
					return;
				}
				if(!JsonUtils.isReturnRight(getActivity(), json)){
					return;
				}
				// If "msg" is missing, getString throws and the catch shows "删除失败", even though
				// the server already reported success.
				String msg = json.getString("msg");
				ToastUtil.show(msg);
				Map<String, String> args =new HashMap<>();
				// Tab "1" is the tab the management screen opens on after the delete.
				args.put("currentTab", "1");
				
				ActivityUtil.startActivityClean(getActivity(), RenWuGuanLiActivity.class,args);
			}catch (Exception e) {
				LogUtil.logError(getClass().toString(), "删除失败", e);
				ToastUtil.show("删除失败");
			}finally{
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
