/*
 * A pull-to-refresh list of the report entries for the id in the host activity's intent. The base
 * BaseLongClickFragment asks getAsyncTask for a loader and supplies the toPage, pageSize and
 * argsSearch values and the shared data list. GetDataTask posts those values, turns each JSON
 * entry into a row map for CommonPicAdapter, and passes the rows to finishLoading. Each row opens
 * FeiChangGuiHuoDongZhiXingXiangQingActivity with the fields it displays.
 */
package com.bririto.emp.activies.changYong.shiChang;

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
 *<p>标题：非常规活动情况上报</p>
 */
public class FeiChangGuiHuoDongQingKuangListFragment extends BaseLongClickFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On any inflation or setup error the fragment returns a null view, after logging the
		// error.
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			// The adapter is given the base class's data list, which finishLoading fills.
			CommonPicAdapter adapter=new CommonPicAdapter(getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(getClass().toString(), "读取数据失败。", e);
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A fresh task is returned on each request, because an AsyncTask instance can run only
		// once.
		return new GetDataTask();
	}

	/**
	 * 加载数据
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				Log.e(getClass().toString(), "getDataTask-加载数据");
				// argsSearch is shared and kept between loads; these three keys are overwritten
				// each time, so the page number follows toPage.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				argsSearch.put("id", getActivity().getIntent().getStringExtra("id"));
				String url = "/app/sale/report/report-zhiXing-list.action";
				result = HttpUtils.httpPost(url, argsSearch);
			} catch (Exception e) {
				Log.e(getClass().toString(), "getDataTask", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// The refresh indicator is stopped before parsing, so it ends even when parsing
				// fails.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(),resultStr);
				if (null == json) {
					// initButtonInfo("1") is called on every failure path: null JSON, a rejected
					// reply, or an exception.
					FeiChangGuiHuoDongQingKuangListFragment.this.initButtonInfo("1");
					return;
				}
				
				boolean flag = JsonUtils.isReturnRight(getActivity(), json);
				if (!flag) {
					FeiChangGuiHuoDongQingKuangListFragment.this.initButtonInfo("1");
					return;
				}
				List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
				JSONArray objArray = json.getJSONArray("list");
				refreshFinish();
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> itemMap = new HashMap<String, Object>();
					String empName=obj.getString("empName");
					String dgName=obj.getString("dgName");
					// A non-empty dgName replaces empName; for example empName "A" with dgName "B"
					// shows "提交人：B".
					if(!StringUtils.isEmpty(dgName)){
						empName=dgName;
					}
					itemMap.put("leftView1", "提交人：" + empName);
					//时间TextView
					String date=obj.getString("date");
					itemMap.put("leftView2", date);
					//下半行TextView
					String remark=obj.getString("neiRong");
					itemMap.put("bottomView", "活动描述：" + remark);
					
					Map<String, String> idArgs = new HashMap<String, String>();
					idArgs.put("id", obj.getString("id"));
					itemMap.put("args", idArgs);		
					//保留当前Activity标识
					itemMap.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					itemMap.put("activity", FeiChangGuiHuoDongQingKuangListFragment.this.getActivity());
					itemMap.put("intent", FeiChangGuiHuoDongZhiXingXiangQingActivity.class);
					//item点击参数
					Map<String, String> itemArgs = new HashMap<String, String>();
					itemArgs.put("id", obj.getString("id"));
					itemArgs.put("empName", empName);
					itemArgs.put("date", date);
					itemArgs.put("remark", remark);
					// wdName is forwarded from the host intent, and the detail screen shows it as
					// its title line.
					itemArgs.put("wdName", FeiChangGuiHuoDongQingKuangListFragment.this.getActivity().getIntent().getStringExtra("wdName"));
					itemMap.put("args", itemArgs);
					//数据加入UI list
					list.add(itemMap);
				}
				// The base class receives both the raw reply and the rows.
				FeiChangGuiHuoDongQingKuangListFragment.this.finishLoading(json, list);
			} catch (Exception e) {
				FeiChangGuiHuoDongQingKuangListFragment.this.initButtonInfo("1");
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(FeiChangGuiHuoDongQingKuangListFragment.this.getActivity(), "初始化失败");
			}
		}
	}

}
