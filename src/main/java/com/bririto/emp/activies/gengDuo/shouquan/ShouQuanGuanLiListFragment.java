/*
 * Shows the paged list of work authorizations with pull-to-refresh: getAsyncTask supplies
 * GetDataTask, which posts the inherited argsSearch plus toPage and pageSize to the list action,
 * turns each workauthorizationList entry into a row map for CommonPicAdapter, and hands the rows
 * to finishLoading. Rows whose state is "1" also get a detail target and an edit/revoke popup
 * built by noLiuChengTuPop; other rows are marked noClick. Revoking posts the row's wazId from
 * DeleteAsyncTask and, on success, restarts ShouQuanGuanLiActivity; editing opens
 * ShouQuanUpdateActivity with the row's args plus updateFlag.
 */
package com.bririto.emp.activies.gengDuo.shouquan;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人授权列表
 */
public class ShouQuanGuanLiListFragment extends BaseLongClickFragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout=null;
		try {
			layout = inflater.inflate(R.layout.common_pull_list, container, false);
			// The adapter is bound to the inherited data field; on any inflate or setup error the
			// method returns null instead of a view.
			CommonPicAdapter myAdapter = new CommonPicAdapter(getActivity(), data);
			initPullListView(layout,myAdapter,R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "读取个人授权失败。", e);
			return null;
		}
		return layout;
	}
	


	//编辑 or 删除 
	private void noLiuChengTuPop(Map<String, Object> map,final String id) {
		//获取Application的上下文
		Context context = CrashApplication.getInstance();
		 //加载长按view的View
        View defalutCustomerView = LayoutInflater.from(context).inflate(R.layout.view_edit_delete, null);
        //定义长按View
        final PopupWindow popupWindow = new PopupWindow(defalutCustomerView,
                380, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is stored in the row map under popupWindow, so it travels with that row's
        // data; the revoke item receives only the id, the edit item the whole map.
        map.put("popupWindow", popupWindow);
        itemDelete(defalutCustomerView, popupWindow,id);
        itemUpdate(defalutCustomerView, popupWindow, map);
	}
	
	
	
	

	private void itemDelete(View defalutCustomerView,
			final PopupWindow popupWindow, final String id) {
		TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemDelete);
		itemDelete.setText("收回授权");
		itemDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// An empty id only shows a toast; no request is sent.
					if(StringUtils.isEmpty(id)){
						ToastUtil.show("id为空");
					}else{
						new DeleteAsyncTask().execute(id);
					}
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "删除出错", e);
					ToastUtil.show("删除出错");
				}
			}
		});
		
	}
	
	/**
	 * Sends wazId to the set-role action in the background; a failed request yields null, which
	 * onPostExecute passes on to getJSONObject.
	 */
	private class DeleteAsyncTask extends AsyncTask<String, String, String>{
		
		@Override
		protected String doInBackground(String... params) {
			String resultStr=null;
			try {
				Map<String,String> args=new HashMap<String, String>();
				args.put("wazId", params[0]);
				resultStr=HttpUtils.httpPost("/app/daily/workauthor/workauthor/workauthor-set-role.action", args);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "删除失败",e);
			}
			return resultStr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json=JsonUtils.getJSONObject(getActivity(), result);
				if(json==null){
					return;
				}
				// A null or rejected response returns silently here, but the finally block still
				// closes the alert dialog.
				if(!JsonUtils.isReturnRight(getActivity(), json)){
					return;
				}
				ToastUtil.show("操作成功");
				// On success the list activity is started again with an empty map, so the list is
				// rebuilt by a fresh activity.
				ActivityUtil.startActivityClean(getActivity(),ShouQuanGuanLiActivity.class ,new HashMap<String, String>());
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "删除失败", e);
				ToastUtil.show("收回失败");
			}finally{
				ActivityUtil.closeAlertDialog();
			}
		}
		
	}



	private void itemUpdate(View defalutCustomerView,
			final PopupWindow popupWindow, final Map<String, Object> map) {
		TextView itemEdit = (TextView) defalutCustomerView.findViewById(R.id.itemEdit);
		itemEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				try {
					Map<String, String> map1 = new HashMap<String, String>();
					// The new HashMap is replaced by the row's own args map, so updateFlag is
					// written into that row's stored args and stays there on later clicks.
					map1 = (Map<String, String>) map.get("args");
					map1.put("updateFlag", "true");
					ActivityUtil.startActivityClean(getActivity(), ShouQuanUpdateActivity.class, map1);
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "修改出错", e);
					ToastUtil.show("修改出错");
				}
			}
		});
		
	}


	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new GetDataTask();
	}
	
		
		private class GetDataTask extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... params) {
				String resultStr = null;

				try {
					Log.e(getClass().toString(), "getDataTask-加载数据");
					// toPage and pageSize are written into argsSearch on each run, so the request
					// carries the current page; a failed post leaves resultStr null.
					argsSearch.put("toPage", toPage.toString());
					argsSearch.put("pageSize", pageSize.toString());
					resultStr = HttpUtils
							.httpPost("/app/daily/workauthor/workauthor/workauthor-list.action", argsSearch);
					LogUtil.logDebug("个人授权", resultStr);
				} catch (Exception e) {
					Log.e(getClass().toString(), "getDataTask", e);
				}
				return resultStr;
			}

			@Override
			protected void onPostExecute(String resultStr) {
				try {
					super.onPostExecute(resultStr);
					// Called before any check, so the pull refresh is finished on every path that
					// reaches it, including the early returns below.
					finishPullRefresh();
					JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
					if (json == null) {
						// The same initButtonInfo("1") call is made for unparseable JSON, a failed
						// return check and any exception in the catch.
						initButtonInfo("1");
						return;
					} else if (!JsonUtils.isReturnRight(getActivity(), json)) {
						initButtonInfo("1");
						return;
					}
					List<Map<String, Object>> data =new ArrayList<Map<String,Object>>();
					refreshFinish();
					// Without workauthorizationList the empty list is still passed to
					// finishLoading.
					if(json.has("workauthorizationList")){
						JSONArray proArr=json.getJSONArray("workauthorizationList");
						int len=proArr.length();
						for(int i=0;i<len;i++){
							JSONObject obj=proArr.optJSONObject(i);
							Map<String, Object> map =new HashMap<String, Object>();
							
							String status="";
							// State "1" is labelled valid and "2" invalid; any other value leaves
							// the label empty.
							if("1".equals(obj.get("state").toString())){
								status="有效";
							}else if("2".equals(obj.get("state").toString())){
								status="无效";
							}
							
							
							//自定义
							map.put("leftView2", "");
							// bottomView combines getItemNo's value for this page position with
							// the end date text.
							map.put("bottomView", getItemNo(toPage, pageSize, i)+" 截止时间: "+obj.get("enddate"));
							map.put("leftView1",obj.get("authorinzedemp"));
							map.put("leftView1Append", status);
							map.put("rightView", obj.get("createdate"));
							
												
							Map<String,String> args=new HashMap<String, String>();
							// getString throws when a key is missing, which drops into the catch
							// and aborts the whole page, not just this row.
							args.put("wazId", obj.getString("wazId"));
							args.put("azEmpId", obj.getString("azEmpId"));
							args.put("authorinzedemp", obj.getString("authorinzedemp"));
							args.put("begindate", obj.getString("begindate"));
							args.put("enddate", obj.getString("enddate"));
							args.put("createdate", obj.getString("createdate"));
							args.put("editData", obj.getString("editData"));
							args.put("editEmployee", obj.getString("editEmployee"));
							args.put("authoremp", obj.getString("authoremp"));
							args.put("state",obj.getString("state"));
							// 封装动态需要的参数
							map.put("args", args);
							// Only rows with state "1" get the detail activity and the edit/revoke
							// popup; the rest carry noClick instead.
							if("1".equals(obj.get("state").toString())){
								map.put("activity", getActivity());
								map.put("intent", ShouQuanXiangQingActivity.class);
								noLiuChengTuPop(map,obj.get("wazId").toString());
							}else{
								map.put("noClick", "noClick");
							}
							data.add(map);
						}
					}
					finishLoading(json, data);

				} catch (Exception e) {
					initButtonInfo("1");
					Log.e(getClass().toString(), "初始化失败", e);
					ToastUtil.show(getActivity(), "初始化失败");
				}
			}

		}
	
	

}
