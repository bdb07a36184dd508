/*
 * Lists applications page by page in a pull-to-refresh list and attaches per-row actions. The base
 * fragment gets a fresh GetDataTask from getAsyncTask. That task posts the paging arguments and
 * turns each element of "promotionList" into a row map for CommonPicAdapter, then hands the rows
 * to finishLoading. Rows without a process instance, or in state "草稿", get a popup with view,
 * delete and submit items; the others get a flowchart button for LiuChengTuActivity. Delete and
 * submit each ask for confirmation and run their own task, which on success restarts
 * ShiChangFeiYongActivity on tab "0".
 */
package com.bririto.emp.activies.changYong.shiChang;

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
import com.bririto.emp.activies.common.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 市场费用申请
 */
public class ChangGuiShenQingFragment extends BaseLongClickFragment{
	@Override
	public void onAttach(Activity activity) {
		// Only logs the call, at error level, and defers to the superclass.
		Log.e(getClass().toString(), "onAttach");
		super.onAttach(activity);

	}
	  
	@Override  
	public void onCreate(Bundle savedInstanceState) { 
		Log.e(getClass().toString(), "onCreate");  
		super.onCreate(savedInstanceState);
	}
	 
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = null;
		try {
			// If inflation throws, null is returned; if only the adapter or list setup throws, the
			// inflated view is still returned.
			view = inflater.inflate(R.layout.common_pull_list, container, false);   
			// The adapter is built over the inherited data field.
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "读取常规申请列表失败。", e);
			ToastUtil.show(getActivity(), "读取常规申请列表失败。");
		}
		return view;
	}
	
	/**  
	 * 无流程图右侧菜单按钮  
	 * @param map
	 * @param args
	 * @param url
	 * @param id
	 */
	private void noLiuChengTuPop(final Map<String, Object> map, Map<String, String> args, String url, final String id, String number) {
    	// Inflated through the application instance rather than the hosting activity.
    	LayoutInflater layoutInflater = LayoutInflater.from(CrashApplication.getInstance());  
    	View defalutCustomerView = layoutInflater.inflate(R.layout.view_view_edit_delete, null); 
    	// Width is fixed at 380 pixels and height wraps the content. args and number are not read
    	// in this method.
    	final PopupWindow popupWindow = new PopupWindow(defalutCustomerView, 380, ViewGroup.LayoutParams.WRAP_CONTENT);
    	// All three items get the same popup, so each can dismiss it before acting.
    	itemDelete(defalutCustomerView, popupWindow, id);
    	itemView(url, defalutCustomerView, popupWindow);
    	itemTiJiao(defalutCustomerView, popupWindow, id);
    	// Stored in the row map under "popupWindow", next to the row's other display keys.
    	map.put("popupWindow", popupWindow);
	}
	
	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// Returns a new instance on each call, since an AsyncTask instance can be executed only
		// once.
		return new GetDataTask();
	}

	/***
	 * 后台耗时操作
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try{
				Log.e(getClass().toString(), "getDataTask-加载数据");
				// toPage and pageSize are inherited and sent as strings, together with whatever
				// search keys argsSearch already holds.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
			    //获得返回内容
				result = HttpUtils.httpPost("/app/sale/promotion/promotion-list.action", argsSearch);
			}catch(Exception e){
				Log.e(getClass().toString(), "getDataTask", e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(final String result) {
			try {
				super.onPostExecute(result);
				// Called before parsing, so the refresh indicator stops even when the response is
				// null or rejected.
				finishPullRefresh();
		        final JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				if (json == null) {
					// Every failure path in this method, including the catch below, ends with
					// initButtonInfo("1").
					initButtonInfo("1"); 
					return;
				}
				if (!JsonUtils.isReturnRight(getActivity(), json)) {
					initButtonInfo("1");
					return;
				}

				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				JSONArray objArray = json.getJSONArray("promotionList");//申请信息集合
				refreshFinish();
				// Declared outside the loop, so an element whose type is not "1", "2" or "3" keeps
				// the previous element's label, or "" if it is the first element.
				String typeName = "";
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject obj = objArray.optJSONObject(i);

					Map<String, Object> map = new HashMap<String, Object>();
					String type = obj.getString("type");
					if (type.equals("1")) {
						typeName = "申请";
					} else if (type.equals("2")) {
						typeName = "异动";
					} else if (type.equals("3")) {
						typeName = "取消";
					} 
					map.put("leftView2", typeName);
					// Each title gets the prefix from getItemNo(toPage, pageSize, i), which is
					// computed from the page, the page size and the position in this page.
					map.put("bottomView", getItemNo(toPage, pageSize, i) + obj.getString("title"));//申请内容
					map.put("state", obj.get("state"));//申请状态
					String stateName = obj.getString("stateName");
					map.put("stateName", stateName);//申请状态
					map.put("leftView1", obj.get("number"));//申请编号
					map.put("leftView1Append", stateName);//申请状态
					
					Map<String, String> args = new HashMap<String, String>();
					String proInsId = obj.getString("procInstId");
					args.put("procInstId", proInsId);//流程实例ID
					args.put("id", obj.getString("id"));//申请表的ID
					map.put("args", args);
					// An empty procInstId, a procInstId of "0", or a stateName of "草稿" means the
					// row has no flowchart button.
					if(StringUtils.isEmpty(proInsId) || proInsId.equals("0") || stateName.equals("草稿")){
						map.put("rightView", "");
					}else{
						map.put("rightView", "流程图");
						map.put("rightViewIntent", LiuChengTuActivity.class);
					}
					// The row's view page URL carries the id as promotionId and is opened with
					// WebViewActivity, set under "intent" below.
					String url = "/emp/sale/feeApply/promotion/promotion-view.action?promotionId=" + obj.getString("id");
					map.put("url", url);//查看URL
					map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					//设置员工头像
					if(obj.has("empPic")){
						map.put("image", obj.get("empPic"));
					}else{
						map.put("image", "");
					}
					//保存列表上详情和流程图按钮的按钮信息
					if(StringUtils.isEmpty(proInsId) || proInsId.equals("0") || stateName.equals("草稿")){
						map.put("rightView", "");
						noLiuChengTuPop(map, args, url, obj.getString("id"), obj.getString("number"));
					}else{
						map.put("rightView", "流程图");
						map.put("rightViewIntent", LiuChengTuActivity.class);
						guiDang(map, args, url, obj.getString("id"));
					}
					map.put("activity", getActivity());
					map.put("intent", WebViewActivity.class);
					list.add(map);
				}
				// finishLoading receives the whole response as well as the rows built from this
				// page.
				finishLoading(json, list);
			} catch (Exception e) {
				initButtonInfo("1");
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}
	

	/** 
	 * 删除
	 * @param defalutCustomerView
	 * @param popupWindow
	 */
	private void itemDelete(View defalutCustomerView, final PopupWindow popupWindow, final String id){
		TextView itemDelete =  (TextView)defalutCustomerView.findViewById(R.id.itemDelete);
		itemDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
        		try {
        			// The popup is dismissed first, so only the confirmation dialog is left on
        			// screen.
        			popupWindow.dismiss();
        			new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除后不可再恢复，确定删除吗？").
        			setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
                    			try {
                    				// The dialog opened here is closed in
                    				// DeleteAsyncTask.onPostExecute's finally block.
                    				ActivityUtil.showAlertDialog(getActivity());
                					new DeleteAsyncTask().execute(new String[]{id});
                    			} catch (Exception e) {
                    				LogUtil.logError(getClass().toString(), "删除失败", e);
                    				ToastUtil.show("删除失败");
                    			}
        			}}).
        			setNegativeButton("否", new DialogInterface.OnClickListener() {
        				// "否" only closes the dialog; AlertDialog buttons dismiss it by default.
        				@Override public void onClick(final DialogInterface dialog, final int which) {}
        			}).show();
        		} catch (Exception e) {
        			LogUtil.logError(getClass().toString(), "删除出错", e);
        			ToastUtil.show("删除出错");
        		}
			}
		});
	}

	/**
	 * 异步删除
	 */
	private class DeleteAsyncTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(final String... params) {
			String result = null;
			try{
		    	Map<String, String> args = new HashMap<String, String>();
			    // The id is the only parameter, taken from the first execute argument.
			    args.put("id", params[0]);
			    //获得返回内容
			    result = HttpUtils.httpPost("/app/sale/promotion/promotion-delete.action", args);
			}catch(Exception e){
				LogUtil.logError(getClass().toString(), "删除失败", e);
			}
			return result;
		}
		@Override
		protected void onPostExecute(final String result) {
			try {
				super.onPostExecute(result);
		        final JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(getActivity(), json)) {
					return;
				}
				// The server's "msg" is shown, and then the list screen is restarted through
				// startActivityClean with currentTab "0".
				ToastUtil.show(json.getString("msg"));
				Map<String, String> args = new HashMap<String, String>();
				args.put("currentTab", "0");
		    	ActivityUtil.startActivityClean(getActivity(), com.bririto.emp.activies.changYong.shiChang.ShiChangFeiYongActivity.class, args);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "删除失败", e);
				ToastUtil.show("删除失败");
			}finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	/** 
	 * 提交流程
	 * @param defalutCustomerView
	 * @param popupWindow
	 */
	
	private void itemTiJiao(View defalutCustomerView, final PopupWindow popupWindow, final String id){
		// Same confirm-then-run pattern as itemDelete, but wired to R.id.itemTiJiao and
		// TiJiaoAsyncTask.
		TextView itemDelete =  (TextView)defalutCustomerView.findViewById(R.id.itemTiJiao);
		itemDelete.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
        		try {
        			popupWindow.dismiss();
        			new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定提交工作流吗？").
        			setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
                    			try {
                    				// The loading dialog is closed in
                    				// TiJiaoAsyncTask.onPostExecute's finally block.
                    				ActivityUtil.showAlertDialog(getActivity());
                					new TiJiaoAsyncTask().execute(new String[]{id});
                    			} catch (Exception e) {
                    				LogUtil.logError(getClass().toString(), "提交失败", e);
                    				ToastUtil.show("提交失败");
                    			}
        			}}).
        			setNegativeButton("否", new DialogInterface.OnClickListener() {
        				@Override public void onClick(DialogInterface dialog, int which) {}
        			}).show();
        		} catch (Exception e) {
        			LogUtil.logError(getClass().toString(), "删除出错", e);
        			ToastUtil.show("删除出错");
        		}
			}
		});
	}
	
	/**
	 * 异步提交
	 */
	private class TiJiaoAsyncTask extends AsyncTask<String, String, String>{
		@Override protected String doInBackground(final String... params) {
			String result = null;
			try{
		    	Map<String, String> args = new HashMap<String, String>();
			    // The id is the only parameter sent to the submit endpoint.
			    args.put("id", params[0]);
			    //获得返回内容
			    result = HttpUtils.httpPost("/app/sale/promotion/promotion-submit.action", args);
			}catch(Exception e){
				LogUtil.logError(getClass().toString(), "提交失败", e);
			}
			return result;
		}
		@Override protected void onPostExecute(final String result) {
			try {
				super.onPostExecute(result);
		        final JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(getActivity(), json)) {
					return;
				}
				// On success, the flow matches DeleteAsyncTask: show "msg", then restart
				// ShiChangFeiYongActivity on tab "0".
				ToastUtil.show(json.getString("msg"));
				Map<String, String> args = new HashMap<String, String>();
				args.put("currentTab", "0");
		    	ActivityUtil.startActivityClean(getActivity(), com.bririto.emp.activies.changYong.shiChang.ShiChangFeiYongActivity.class, args);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "提交失败", e);
				ToastUtil.show("提交失败");
			}finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
