/*
 * Shows a paged, pull-to-refresh list of to-do tasks. getAsyncTask supplies a GetDataTask that
 * posts the inherited toPage and pageSize to the to-do endpoint off the UI thread. On the UI
 * thread, each reply item becomes a map keyed by view-slot names such as leftView1 and rightView.
 * The maps go to finishLoading, and each row opens DaiBanViewActivity.
 */
package com.bririto.emp.activies.liuCheng;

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

/**
 * 待办流程
 */
public class DaiBanLiuChengFragment extends BaseLongClickFragment{
	/**
	 * 创建视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		try{
			rootView = inflater.inflate(R.layout.common_pull_list, container, false);
			// The adapter is bound to the inherited data list, which finishLoading fills.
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
				String urlV = "/app/desktop/todo/todo-list.action";
				resultStr =  HttpUtils.httpPost(urlV,map);
				LogUtil.logDebug("待办", resultStr);
			}catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}
			return resultStr;
		}
		@Override
		protected void onPostExecute(String resultStr) {
			try{
				super.onPostExecute(resultStr);
				// Ends the pull-refresh animation before any check, so it stops even when the
				// reply is rejected.
				finishPullRefresh();
				JSONObject json  = JsonUtils.getJSONObject(getActivity(), resultStr);
				// Both rejection paths pass the fixed "1" to initButtonInfo and leave the list as
				// it was.
				if(json == null){
					initButtonInfo("1");
					return;
				}
				if(!JsonUtils.isReturnRight(getActivity(), json)){
					initButtonInfo("1");
					return;
				}
				JSONArray objArray = (JSONArray) json.getJSONArray("todotasks");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				refreshFinish();
				for(int i = 0 ; i < objArray.length() ; i ++ ){
					LogUtil.logDebug("", i+"");
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					// entityAlias, number and empPic default to empty strings, while title, url,
					// employeeName, deptName and isJiaji are required: one missing key aborts the
					// whole page.
					if(obj.has("entityAlias"))
						map.put("leftView2", obj.get("entityAlias"));
					else
						map.put("leftView2", "");
					// Numbers rows across pages: with toPage 2 and pageSize 10, item i 0 shows as
					// "11、" plus its title.
					map.put("bottomView", (i + 1+(toPage-1)*pageSize)+"、"+obj.get("title"));
					map.put("url", obj.get("url"));
					map.put("leftView1", obj.get("employeeName"));
					map.put("leftView1Append", obj.get("deptName"));
					if(obj.has("number"))
						map.put("rightView", obj.get("number"));
					else
						map.put("rightView", "");
					if(obj.has("empPic"))
						map.put("image", obj.get("empPic"));
					else
						map.put("image", "");
					map.put("isJiaji", obj.get("isJiaji"));
					map.put("activity", getActivity());
					map.put("intent", DaiBanViewActivity.class);
					map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					list.add(map);
				}
				// Unlike the other two lists, this one sets the button state from the server's
				// isLastPage value.
				initButtonInfo(json.getString("isLastPage"));
				finishLoading(json, list);
			}catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败。");
			}
		}

	}
}
