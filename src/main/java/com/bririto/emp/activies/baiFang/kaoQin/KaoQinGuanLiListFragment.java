/*
 * Loads a paged list of attendance records from the server and shows them in a pull-to-refresh
 * list. onCreateView inflates the list layout and hands an adapter over the inherited data list to
 * initPullListView. The base class gets a new GetDataTask from getAsyncTask for each load. The
 * task posts the inherited toPage and pageSize off the main thread. Back on the main thread it
 * turns each record into a row map, whose args map carries every field the detail screen reads as
 * intent extras, and passes the rows to finishLoading.
 */
package com.bririto.emp.activies.baiFang.kaoQin;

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
 * 考勤管理列表
 */
public class KaoQinGuanLiListFragment extends BasePullFragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If inflating or wiring the list throws, the error is logged and null is returned as the
		// view.
		View view = null;
		try {
			view =  inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);// 实例一个ListView适配器
			this.initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "读取待办流程失败。", e);
			view = null;
		}
		return view;
	}
	
	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A new task is built on every call, because an Android AsyncTask instance can be executed
		// only once.
		return new GetDataTask();
	}
	
	private class GetDataTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected String doInBackground(String... arg0) {
			// Stays null when the request throws, and onPostExecute then passes that null on to
			// JsonUtils.getJSONObject.
			String resultStr = null;
			try {
				Map<String, String> params = new HashMap<String, String>();// 定义传入服务器端的参数
				// The paging values come from inherited fields and are sent as strings.
				params.put("toPage", toPage.toString());
				params.put("pageSize", pageSize.toString());
				resultStr = HttpUtils.httpPost("/app/hr/kaoqin/kaoqin/kaoqin-list.action", params);// 发起请求
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}
			return resultStr;
		}
		
		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// finishPullRefresh runs before any parsing, so it is reached whether the response
				// later turns out null, rejected or malformed.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
				// A null JSON object and a response rejected by isReturnRight both end in
				// initButtonInfo("1") with no rows added.
				if(json == null){
					initButtonInfo("1");
					return;
				}
				if(JsonUtils.isReturnRight(getActivity(), json)){
					// getJSONArray throws if "KaoQinList" is absent, which lands in the catch
					// below and shows the toast.
					JSONArray objArray = json.getJSONArray("KaoQinList");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					refreshFinish();
					for(int i=0; i<objArray.length(); i++){
						JSONObject obj = objArray.optJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// getString throws JSONException for any absent key, so one record
						// lacking, say, "remark" or "department" aborts the whole page into the
						// catch. Only deptName and the four picture keys fall back to "".
						map.put("leftView1", obj.getString("empName"));
						map.put("leftView2", obj.optString("deptName", ""));
						map.put("rightView", obj.getString("dayDate"));
						// Joins the times and remark on three indented lines. For example,
						// shangDate "08:55", xiaDate "18:02" and remark "ok" give "  上班时间：08:55\n
						// 下班时间：18:02\n  备注：ok".
						map.put("bottomView", "  上班时间：" + obj.getString("shangDate") + "\n" + "  下班时间：" + obj.getString("xiaDate") + "\n" 
								+ "  备注：" + obj.getString("remark"));
						map.put("activity", getActivity());// 当前Activity
						map.put("intent", KaoQinXiangQingActivity.class);// 待点击的Activity
						map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
						
						// These keys match the extra names KaoQinXiangQingActivity reads with
						// getStringExtra. Renaming one side alone leaves that value null on the
						// detail screen.
						Map<String, Object> args = new HashMap<String, Object>();// 传递参数
						map.put("args", args);
						args.put("dayDate", obj.getString("dayDate"));// 日期
						args.put("remark", obj.getString("remark"));// 备注
						args.put("empName", obj.getString("empName"));// 人员名称
						args.put("department", obj.getString("department"));// 部门id
						if (obj.has("deptName")) {
							args.put("deptName", obj.getString("deptName"));// 部门
						} else {
							args.put("deptName", "");
						}
						args.put("shangDate", obj.getString("shangDate"));// 上班时间
						args.put("shangDiZhi", obj.getString("shangDiZhi"));// 上班打卡地址
						args.put("xiaDate", obj.getString("xiaDate"));// 下班时间
						args.put("xiaDiZhi", obj.getString("xiaDiZhi"));// 下班打卡地址
						args.put("shangJingDu", obj.getString("shangJingDu"));// 上班打卡经度
						args.put("shangWeiDu", obj.getString("shangWeiDu"));// 上班打卡纬度
						args.put("xiaJingDu", obj.getString("xiaJingDu"));// 下班打卡经度
						args.put("xiaWeiDu", obj.getString("xiaWeiDu"));// 下班打卡纬度
						args.put("lateTime", obj.getString("lateTime"));// 迟到时间
						args.put("earliTime", obj.getString("earliTime"));// 早退时间
						args.put("absenteeism", obj.getString("absenteeism"));// 旷工时间
						args.put("realTime", obj.getString("realTime"));// 实际出勤时间
						args.put("deptHeader", obj.getString("deptHeader"));// 部门负责人
						// Absent picture keys are stored as "" rather than left out, so the detail
						// screen always finds a string for each picture key.
						if (obj.has("shangBanPic")) {
							args.put("shangBanPic", obj.getString("shangBanPic"));
						} else {
							args.put("shangBanPic", "");
						}
						if (obj.has("shangBanMiniPic")) {
							args.put("shangBanMiniPic", obj.getString("shangBanMiniPic"));
						} else {
							args.put("shangBanMiniPic", "");
						}
						if (obj.has("xiaBanPic")) {
							args.put("xiaBanPic", obj.getString("xiaBanPic"));
						} else {
							args.put("xiaBanPic", "");
						}
						if (obj.has("xiaBanMiniPic")) {
							args.put("xiaBanMiniPic", obj.getString("xiaBanMiniPic"));
						} else {
							args.put("xiaBanMiniPic", "");
						}
						list.add(map);
					}
					// The built rows are handed to finishLoading together with the whole response
					// object.
					finishLoading(json, list);
				}else{
					initButtonInfo("1");
				}
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败。");
			}
		}
	}
	
}
