/*
 * Shows a paged, pull-to-refresh inbox list. Its structure matches the to-do fragment, but it
 * posts to the result-copy endpoint and reads items from resultCopyList. On the UI thread, each
 * item becomes a map of view-slot values plus the activity and target class, and every row opens
 * WebViewActivity. The list is handed to finishLoading for the inherited data list that the
 * adapter shows.
 */
package com.bririto.emp.activies.liuCheng;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BasePullFragment;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.common.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收件箱
 */
public class ShouJianXiangFragment extends BasePullFragment{
	/**
	 * 创建视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		try{
			Log.e(getClass().toString(), "onCreateView");
			
			rootView = inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(),data);
			initPullListView(rootView, adapter, R.id.pull_refresh_list);
		}catch(Exception e){
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(getActivity(), "初始化失败。");
		}
		// Returns null only if inflation itself throws; a later setup error still returns the
		// inflated view.
		return rootView;
	}
	@Override
	public AsyncTask<String, ?, ?> getAsyncTask(){
		return new GetDataTask();
	}
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays null if the request throws, so onPostExecute sees that failure as a null
			// reply.
			String resultStr = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("toPage", toPage.toString());
				map.put("pageSize", pageSize.toString());
				getActivity().getSharedPreferences("URL_HOST", Context.MODE_PRIVATE);
				String urlV = "/app/daily/workspace/resultCopy/resultCopy-list.action";
				resultStr =  HttpUtils.httpPost(urlV,map);
			}catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}
			return resultStr;
		}
		@Override
		protected void onPostExecute(String resultStr) {
			try{
				super.onPostExecute(resultStr);
				// Runs before any check, so the pull-refresh animation stops even when the reply
				// is rejected.
				finishPullRefresh();
				JSONObject json  = JsonUtils.getJSONObject(getActivity(), resultStr);
				// Both rejection paths pass the fixed "1" to initButtonInfo and add no rows.
				if(json == null){
					initButtonInfo("1");
					return;
				}
				if(!JsonUtils.isReturnRight(getActivity(), json)){
					initButtonInfo("1");
					return;
				}
				// Unlike the other two lists, refreshFinish runs before the array is read, so it
				// still runs if resultCopyList is missing.
				refreshFinish();
				JSONArray objArray = (JSONArray) json.getJSONArray("resultCopyList");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for(int i = 0 ; i < objArray.length() ; i ++ ){
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					// type, title, url and deptName must be present; obj.get throws otherwise and
					// the whole page is dropped with a toast.
					map.put("leftView2", obj.get("type"));
					// Continues numbering across pages: toPage 3, pageSize 20 and i 4 give "45、"
					// plus the title.
					map.put("bottomView", (i+1+(toPage-1)*pageSize)+"、"+obj.get("title"));
					map.put("url", obj.get("url"));
					// empName, number and empPic are optional and fall back to empty strings.
					if(obj.has("empName"))
						map.put("leftView1", obj.get("empName"));
					else
						map.put("leftView1", "");
					map.put("leftView1Append", obj.get("deptName"));
					if(obj.has("number"))
						map.put("rightView", obj.get("number"));
					else
						map.put("rightView", "");
					if(obj.has("empPic"))
						map.put("image", obj.get("empPic"));
					else
						map.put("image", "");
					// Here the key holds an empty string, whereas the to-do list stores the key's
					// own name.
					map.put("KEEP_ACTIVITY_KEY", "");
					map.put("activity", getActivity());
					map.put("intent", WebViewActivity.class);
					list.add(map);
				}
				// On success initButtonInfo is not called, so the button state is left as it was.
				finishLoading(json, list);
			}catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败。");
			}
		}

	}
}
