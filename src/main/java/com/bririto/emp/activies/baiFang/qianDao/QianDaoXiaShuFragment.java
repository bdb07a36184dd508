/*
 * Fetches the sign-in records of subordinates from the server and shows them in a pull-to-refresh
 * list. onCreateView binds a CommonPicAdapter to the inherited data collection, and getAsyncTask
 * supplies the InitAsyncTask that does the work. Its doInBackground issues a GET, and its
 * onPostExecute ends the pull gesture, checks the reply, turns each record into a row map and
 * hands the rows to finishLoading. Each row also carries the activity, target class and arguments
 * used to open QianDaoXiangQingActivity for that record.
 */
package com.bririto.emp.activies.baiFang.qianDao;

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
 * 下属签到列表 一个标签的内容
 *
 */
public class QianDaoXiaShuFragment extends BasePullFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If inflation or list setup fails, the method logs the error and returns null, so the
		// fragment has no view.
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			
			initPullListView(view, adapter, R.id.pull_refresh_list);
			
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化失败。", e);
			view = null;
		}
		return view;
	}

	/**
	 * 获取任务来执行
	 */
	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A new task instance is made on every call, because an AsyncTask can be executed only
		// once.
		return new InitAsyncTask();
	}

	/**
	 * 获取数据，显示数据
	 */
	private class InitAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Any exception during the request is logged and turned into a null result, so
			// onPostExecute receives null instead of the task failing.
			String resultVal = null;
			try {
				resultVal = HttpUtils.httpGet("/app/daily/qianDao/qianDao/qianDao-list-xiaShu.action");
				LogUtil.logDebug(this.getClass().toString(), resultVal);
				
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "查询失败", e);
				resultVal = null;
			}
			return resultVal;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				
				//结束下拉刷新操作
				finishPullRefresh();
				
				//解析返回数据
				JSONObject jsonObject = JsonUtils.getJSONObject(getActivity(), result);
				// A reply that can't be parsed and one reported as unsuccessful below both end
				// with initButtonInfo("1") and skip the list update.
				if (jsonObject == null) {
					initButtonInfo("1");
					return;
				}
				
				//验证请求是否成功
				if (!JsonUtils.isReturnRight(getActivity(), jsonObject)) {
					initButtonInfo("1");
					return;
				}
				
				//刷新
				refreshFinish();
				
				//将查询出的数据放入数据集合当中，显示数据
				List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
				// getString throws when a record lacks any key read below, and the catch at the
				// end then drops the whole page: finishLoading is not reached and only a toast is
				// shown.
				JSONArray array = jsonObject.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("noImage", "noImage");
					
					map.put("leftView1", object.getString("leiXingName") +"：" + object.getString("remark"));
					map.put("leftView2", "签到时间：" + object.getString("qianDaoShiJian") + "  定位时间：" + object.getString("dingWeiShiJian"));
					map.put("bottomView", "签到人：" + object.getString("empName")  + "\n" + "签到地址：" + object.getString("diZhi") );
					
					//以下参数是点击此记录以后，跳转到其他页面，所需要的参数信息
					map.put("activity", getActivity());
					map.put("intent", QianDaoXiangQingActivity.class);
					map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					
					//封装点击记录以后，跳转的数据中，需要设定的参数
					Map<String, String> args = new HashMap<String, String>();
					// These keys are the extras that QianDaoXiangQingActivity reads for its
					// labels, its map button and its picture query.
					args.put("qianDaoShiJian", object.getString("qianDaoShiJian"));
					args.put("dingWeiShiJian", object.getString("dingWeiShiJian"));
					args.put("leiXingName", object.getString("leiXingName"));
					args.put("jingDu", object.getString("jingDu"));
					args.put("weiDu", object.getString("weiDu"));
					args.put("remark", object.getString("remark"));
					args.put("id", object.getString("id"));
					args.put("empName", object.getString("empName"));
					args.put("diZhi", object.getString("diZhi"));
					map.put("args", args);
					
					list.add(map);
				}
				finishLoading(jsonObject, list);

				//是否需要显示提示消息
				if (!list.isEmpty()) {
					// The bottom message is switched on only when at least one row was built; an
					// empty result leaves its state unchanged.
					isShowBottomMsg(true);
				}
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始失败", e);
				ToastUtil.show(getActivity(), "初始化失败。");
			}
		}
	}
	
}
