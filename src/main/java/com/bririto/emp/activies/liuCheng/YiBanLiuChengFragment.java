/*
 * Shows a paged, pull-to-refresh list of handled tasks, built the same way as the inbox fragment.
 * It posts toPage and pageSize to the task-instance endpoint and reads items from worktransfer.
 * Display text, link, employee and department come from the bo-prefixed fields and ViewUrl. The
 * rows go to finishLoading, and each one opens WebViewActivity.
 */
package com.bririto.emp.activies.liuCheng;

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
 * 已办流程
 */
public class YiBanLiuChengFragment extends BasePullFragment{
	/**
	 * 创建视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		try{
			rootView = inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(),data);
			initPullListView(rootView, adapter, R.id.pull_refresh_list);
		}catch(Exception e){
			Log.e(getClass().toString(), "初始化失败", e);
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
				String urlV = "/app/daily/worktrans/taskinstance/taskinstance-list.action";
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
				// Runs first, so the refresh indicator stops even on a rejected reply.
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
				// getJSONArray throws if worktransfer is absent, so refreshFinish is skipped and
				// the catch shows a toast.
				JSONArray objArray = (JSONArray) json.getJSONArray("worktransfer");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				refreshFinish();
				for(int i = 0 ; i < objArray.length() ; i ++ ){
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					if(obj.has("entityAlias"))
						map.put("leftView2", obj.get("entityAlias"));
					else
						map.put("leftView2", "");
					// Page 1 with i 0 yields "1、" plus boDisplayInfo; each later page starts at
					// (toPage-1)*pageSize+1.
					map.put("bottomView", (i + 1+(toPage-1)*pageSize)+"、"+obj.get("boDisplayInfo"));
					// The link key is ViewUrl with a capital V, and together with boDisplayInfo,
					// boEmployee and boDept it must exist, or the whole page fails.
					map.put("url", obj.get("ViewUrl"));
					map.put("leftView1", obj.get("boEmployee"));
					map.put("leftView1Append", obj.get("boDept"));
					if(obj.has("number"))
						map.put("rightView", obj.get("number"));
					else
						map.put("rightView", "");
					if(obj.has("empPic"))
						map.put("image", obj.get("empPic"));
					else
						map.put("image", "");
					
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
