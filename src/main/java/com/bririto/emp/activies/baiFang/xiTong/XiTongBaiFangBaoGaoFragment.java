/*
 * Shows a system's visit reports as a pull-to-refresh list. onCreateView binds a CommonPicAdapter
 * over the base class's data list. getAsyncTask supplies BaiFangInfoAsyncTask, which posts the
 * xiTongId taken from the host activity's intent. It turns each entry of xiTongBaiFangBaoGaolists
 * into a row map. Each row carries the activity, the XiTongBaiFangXiangQingActivity class and its
 * extras, which the adapter uses to open report details.
 */
package com.bririto.emp.activies.baiFang.xiTong;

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
 * @see 系统拜访报告列表
 */
public class XiTongBaiFangBaoGaoFragment extends BasePullFragment {

	/**
	 * @see 初始化拜访信息视图 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = null;
		try {
			contentView = inflater.inflate(R.layout.common_pull_list, container, false);
			CommonPicAdapter adapter = null;
			adapter = new CommonPicAdapter(this.getActivity(), data);
			this.initPullListView(contentView, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化失败" , e);
			ToastUtil.show(this.getActivity(), "初始化失败1");
			// On failure a null view is returned, so the fragment shows no content.
			contentView = null;
		}
		return contentView;
	}

	/**
	 * @see 初始化拜访信息异步查询
	 */
	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new BaiFangInfoAsyncTask();
	}
	
	/**
	 * @see 系统拜访报告异步查询
	 */
	private class BaiFangInfoAsyncTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			String rtn = null;
			try {
				//请求参数
				HashMap<String, String> args = new HashMap<String, String>();
				// Taken from the host activity's intent, not from fragment arguments, so the host
				// must be started with xiTongId.
				args.put("xiTongId", XiTongBaiFangBaoGaoFragment.this.getActivity().getIntent().getStringExtra("xiTongId"));
				//请求地址
				String url = "/app/yidongyingxiao/xitongbaifang/xitongbaifang/xitongbaifang-list-system.action";
				rtn = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("系统拜访报告=" + rtn);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "查询失败",e);
			}
			return 	rtn;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// The pull-refresh state ends before parsing, so it is reset even if the reply is
				// bad.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(XiTongBaiFangBaoGaoFragment.this.getActivity(), result);
				if (json == null) {
					// A null reply, or one isReturnRight rejects, calls initButtonInfo("1") and
					// leaves the list unchanged.
					XiTongBaiFangBaoGaoFragment.this.initButtonInfo("1");
					return;
				}
				//返回true
				if (JsonUtils.isReturnRight(XiTongBaiFangBaoGaoFragment.this.getActivity(), json)) {
					refreshFinish();
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					JSONArray objArray = json.getJSONArray("xiTongBaiFangBaoGaolists");
					for (int i =0; i < objArray.length(); i++) {
						// A non-object entry yields null here, so the next getString throws and
						// the catch shows a toast; finishLoading is then never reached.
						JSONObject obj =objArray.optJSONObject(i);
						Map<String, Object> item = new HashMap<String, Object>();
						// Keys name adapter slots: the three text views, plus noImage, which marks
						// the row as having no picture.
						item.put("noImage", "noImage");//加不加图片
						item.put("leftView1","报告日期："+obj.getString("baiFangRiQi"));
						item.put("leftView2","填报人："+obj.getString("empName"));
						item.put("rightView","");
						// The newline puts the sign-in and sign-out times on two lines of the
						// bottom view.
						item.put("bottomView","签到时间："+obj.getString("qianDaoShijian")+"\n签退时间："+obj.getString("qianTuiShiIjian"));
						item.put("activity", XiTongBaiFangBaoGaoFragment.this.getActivity());
						item.put("intent", XiTongBaiFangXiangQingActivity.class);
						item.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
						Map<String, String> args = new HashMap<String, String>();
						args.put("xiTongId", obj.getString("xiTongId"));
						args.put("dealerId", obj.getString("dealerId"));
						// get plus "" turns any value type the server sends into text; the read
						// key is baogaoId, while the extra is named baoGaoId.
						args.put("baoGaoId", obj.get("baogaoId")+"");
						args.put("xiTongName", obj.getString("xiTongName"));
						// The date extra shows reporter and date, e.g. "Li / 2020-01-01", while
						// AddAsyncTask passes the date alone.
						args.put("baiFangRiQi", obj.getString("empName")+" / "+obj.getString("baiFangRiQi"));
						item.put("args", args);
						list.add(item);//添加数据源
					}
					finishLoading(json,list);//即使没有数据源,也要调用刷新界面方法
					// The bottom message is shown only when at least one row was parsed.
					if(!list.isEmpty()){
						isShowBottomMsg(true);
					}
				}else{
					XiTongBaiFangBaoGaoFragment.this.initButtonInfo("1");
				}
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始失败", e);
				ToastUtil.show(XiTongBaiFangBaoGaoFragment.this.getActivity(), "初始化失败2。");
			}
		}
	}
}
