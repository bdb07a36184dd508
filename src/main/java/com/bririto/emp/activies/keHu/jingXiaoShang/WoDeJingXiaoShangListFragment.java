/*
 * Shows a pull-to-refresh list of dealers. onCreateView inflates the pull layout, binds a
 * CommonPicAdapter over the inherited data list, and sets up the list view with it. getAsyncTask
 * returns a new BaiFangInfoAsyncTask on each call; the task posts the paging fields in argsSearch,
 * turns the "dealers" array into row maps whose args and intent entries open
 * JingXiaoShangXiangQingActivity, and hands the rows and the reply to finishLoading. A missing
 * reply, a rejected reply or any parse error calls initButtonInfo("1") instead.
 */
package com.bririto.emp.activies.keHu.jingXiaoShang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BasePullFragment;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WoDeJingXiaoShangListFragment extends BasePullFragment {
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        View containers;
		try{
			// 指定布局
	        containers = inflater.inflate(R.layout.common_pull_list, container, false);
	        //  数据适配器
	        CommonPicAdapter adapter = new CommonPicAdapter(this.getActivity(), data);
    
	        //  初始化下拉刷新控件 
	        initPullListView(containers, adapter, R.id.pull_refresh_list);
		}catch(Exception e){
			Log.e(getClass().toString(), "初始化失败" , e);
			ToastUtil.show(this.getActivity(), "初始化失败");
			// On failure the method returns null, so the fragment is left with no view at all.
			containers =  null;
		}
        return  containers;
	}


	public AsyncTask<String, ?, ?> getAsyncTask() {
		// An AsyncTask instance can be executed only once, so each load needs a new task object.
		return new BaiFangInfoAsyncTask();
	}
	
	/**
	 * 执行异步任务
	 */
	private class BaiFangInfoAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... urls) {

			String result = null;
	    	try{
				// url
				String urlV = "/app/common/common/dealer-suo-shu.action";
				
				// The inherited argsSearch is updated on the background thread, and each put
				// replaces the previous value, so every request carries the current page and page
				// size; buFenYe is always "0".
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				argsSearch.put("buFenYe", "0");
				
				result = HttpUtils.httpPost(urlV, argsSearch);
				
				LogUtil.logDebug("jinxiaoshang", result);
	    	}catch(Exception e){
	    		Log.e(getClass().toString(), "初始化失败" , e);
	    		// A null result is passed on to onPostExecute, which then shows the error button.
	    		result = null;
	    	}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			try {
				super.onPostExecute(result);
				
				// Called before parsing, so the refresh indicator stops even when the reply turns
				// out to be bad.
				finishPullRefresh();
				
				JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				if(json == null){
					// 显示错误按钮
					initButtonInfo("1");
				}else{
				
					if(!JsonUtils.isReturnRight(getActivity(), json)){
						// 显示错误按钮
						initButtonInfo("1");
					}else{
						
						 //  转化成对应的列表
						 JSONArray objArray = json.getJSONArray("dealers");
						 List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						 
						 refreshFinish();
						 
						 Map<String, Object> map;
						 JSONObject obj;
				    	 for (int i = 0; i < objArray.length(); i++) {
				    		map = new HashMap<String, Object>();
							// optJSONObject returns null for a non-object entry; the following get
							// then throws, which lands in the catch block and shows the error
							// button.
							obj = objArray.optJSONObject(i);
							 
							// 标志位
							map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
							map.put("leftView1", obj.get("name"));
							
							// The number is optional and becomes e.g. "编号: 7". The address is read
							// with getString, so a dealer without one throws and aborts the whole
							// page.
							if(obj.has("number")){
								map.put("leftView2", "编号: " + obj.get("number"));
							}else{
								map.put("leftView2", "");
							}							
							map.put("bottomView", "地址：" + obj.getString("address"));
							
							// 保存信息（用于详情）
							Map<String, String>  args = new HashMap<String, String>();
							// The detail screen refuses to load without an "id" extra, which is
							// the key named in this call.
							CommonsUtil.initArgs(map, obj, args, "id");
							// 点击事件
							map.put("args", args);
					        // A click on the row opens the detail activity, carrying the args map
					        // built above.
					        map.put("intent", JingXiaoShangXiangQingActivity.class);
					        map.put("activity", getActivity());
							
					        list.add(map);
				    	 }
				    	 
				    	 // Rows are added only when the whole array parses; an error part-way
				    	 // through the loop discards the page already built.
				    	 finishLoading(json, list);
				    	 
						} 
					}
			} catch (Exception e) {
				// 显示错误按钮
				initButtonInfo("1");
				Log.e(getClass().toString(), "初始化失败" , e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
		
	}
	
}
