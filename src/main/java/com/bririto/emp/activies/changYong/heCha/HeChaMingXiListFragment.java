/*
 * Lists the detail rows of one check-up record in a pull-to-refresh list, and each row names
 * HeChaBaoGaoAddActivity as its target along with the arguments it needs. The base fragment gets
 * GetDataTask from getAsyncTask. The task sends the hosting activity's "id" extra as noticebookId
 * to checkup-item.action and turns each taskDetails entry into a row map that CommonPicAdapter
 * renders.
 */
package com.bririto.emp.activies.changYong.heCha;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BaseLongClickFragment;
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

public class HeChaMingXiListFragment extends BaseLongClickFragment {

	public void onAttach(Activity activity) {
        Log.e(this.getClass().toString(), "onAttach");
        super.onAttach(activity);

    }

    public void onCreate(Bundle savedInstanceState) {
        Log.e(this.getClass().toString(), "onCreate");
        super.onCreate(savedInstanceState);
    }

	/**
	 * If inflating or list setup throws, the error is only logged and null is returned.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = null;
		
		try {
			view = inflater
					.inflate(R.layout.common_pull_list, container, false);
			
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), this.data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "读取通知公告管理数据失败。", e);
			view = null;
		}
		return view;

	}
	
	private class GetDataTask extends AsyncTask<String, Integer, String> {

        protected String doInBackground(String... params) {
        	
        	
        	String str = null;
    	    try {
        		Log.e(this.getClass().toString(), "getDataTask-加载数据");    
        	
        		// The parent record id is read from the hosting activity's intent on the worker
        		// thread; no paging keys are added here.
        		argsSearch.put("noticebookId", getActivity().getIntent().getStringExtra("id"));
        	    str = (HttpUtils.httpPost("/app/checkup/checkup/checkup-item.action", argsSearch));
        	    
        	    LogUtil.logDebug("str=" + str);
    	    } catch (Exception e) {
    			LogUtil.logError(this.getClass().toString(), "getDataTask", e);
    		}
            return str;
        }


        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                // The refresh indicator is stopped before parsing, so it also ends on failure.
                finishPullRefresh();
                JSONObject result = JsonUtils.getJSONObject(getActivity(), resultStr);
        		// For a null or unparseable response, or an error status, initButtonInfo("1") is
        		// called and the list is left unchanged.
        		if(result == null) {
        			initButtonInfo("1");
        			return ;
        		}	
        		if(!JsonUtils.isReturnRight(getActivity(), result)) {
        			initButtonInfo("1");
        			return ;
        		}
        		 
    		    List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
    		    JSONArray objArray = result.getJSONArray("taskDetails"); 
    		    refreshFinish();
    		    // mainId is the same for every row and links each row's arguments back to the
    		    // parent record.
    		    String mainId = getActivity().getIntent().getStringExtra("id");
    			for (int i = 0; i < objArray.length(); i++){
    				JSONObject obj = objArray.optJSONObject(i);
    				Map<String,Object> map0 = new HashMap<String,Object>();
    				// get keeps the JSON value's own type here and for dateApply, while the other
    				// fields are read as strings.
    				map0.put("leftView1", obj.get("detailNumber"));
    				
    				String zeRenRen = obj.getString("responsibility");
    				map0.put("leftView2Append", zeRenRen);
    				
    				String leiXing = obj.getString("costType");
    				map0.put("leftView2", leiXing);
    				
    				map0.put("rightView", obj.get("dateApply"));
    				
    				
    				String wdName = obj.getString("branchName");
    				String wdDiZhi = obj.getString("markertaddr");
    				// Example: i = 0 with branch A at address B gives "1、网点：A\n地址：B". The
    				// numbering restarts at 1 on every load.
    				map0.put("bottomView", (i + 1) + "、" + "网点：" + wdName + "\n" + "地址：" + wdDiZhi);
    				
    				// These arguments carry the detail id, branch name and address,
    				// responsibility, cost type and mainId for the target activity.
    				Map<String,String> args = new HashMap<String,String>();
    				args.put("id", obj.getString("id"));
    				args.put("wdName", wdName);
    				args.put("wdDiZhi", wdDiZhi);
    				args.put("zeRenRen", zeRenRen);
    				args.put("leiXing", leiXing);
    				args.put("mainId", mainId);
    				
    				map0.put("args", args);
    			
    				map0.put("activity", getActivity());
    				map0.put("intent", HeChaBaoGaoAddActivity.class);
    				
    				list.add(map0);
    			}
    			
    			finishLoading(result, list);
    			
			} catch (Exception e) {
				// Any parse error, including a field missing from a single entry, drops the whole
				// result and shows 初始化失败.
				initButtonInfo("1");
    			Log.e(this.getClass().toString(), "初始化失败", e);
    			ToastUtil.show(getActivity(), "初始化失败");
			}
        }
    }

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		
		// A new task is created on each call because an AsyncTask instance can run only once.
		return new GetDataTask();
	}
}
