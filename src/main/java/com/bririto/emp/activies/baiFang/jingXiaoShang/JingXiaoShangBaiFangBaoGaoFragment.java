/*
 * Loads the visit reports of the host activity's dealer into a pull-to-refresh list. The base
 * class gets its loader from getAsyncTask. That task posts the dealer id read from the activity's
 * intent and turns each report into a row map for CommonPicAdapter. Each row holds display text,
 * the details activity class and the extras to send to it. The finished list and the raw JSON are
 * passed to finishLoading.
 */
package com.bririto.emp.activies.baiFang.jingXiaoShang;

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
 * <p/>
 * 类描述：重写BasePullFragment
 */
public class JingXiaoShangBaiFangBaoGaoFragment extends BasePullFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container, false);
			// The adapter is built over the base class's data list.
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化失败", e);
			ToastUtil.show(getActivity(), "初始化失败1");
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new BaiFangInfoAsyncTask();
	}

	/**
	 * 异步连接服务器
	 */
	private class BaiFangInfoAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				// The dealer id is read from the host activity's intent, which
				// JingXiaoShangBaiFangBaoGaoActivity checks is non-empty before adding this
				// fragment.
				param.put("id", getActivity().getIntent().getStringExtra("dealerId"));
				String urlV = "/app/daily/dealerbaifang/dealerbaifangbaogao/dealerbaifangbaogao-list-dealer.action";
				result = HttpUtils.httpPost(urlV, param);
				LogUtil.logDebug("返回数据=" + result);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "查询失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// The refresh indicator is stopped before any early return, so it never stays
				// spinning on a bad response.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
				if (json == null) {
					// Both failure paths call initButtonInfo("1") and load no rows.
					initButtonInfo("1");
					return;
				}

				if (!JsonUtils.isReturnRight(getActivity(), json)) {
					initButtonInfo("1");
					return;
				}
				refreshFinish();
				List<Map<String, Object>> nextList = new ArrayList<Map<String, Object>>();
				JSONArray objArray = json.getJSONArray("dealerBaiFangBaoGaolists");
				for (int j = 0; j < objArray.length(); j++) {
					// A missing key makes getString throw; the catch then shows a toast and no row
					// from this response is loaded.
					JSONObject second = objArray.optJSONObject(j);
					Map<String, Object> item = new HashMap<String, Object>();
					// 图标
					item.put("noImage", "noImage");
					// 标题
					item.put("leftView1", "报告日期：" + second.getString("baiFangRiQi"));
					// 内容
					item.put("leftView2", "填报人：" + second.getString("empName"));
					item.put("rightView", "");
					// The text spans two lines, for example "签到时间：08:30" and "签退时间：17:00".
					item.put("bottomView", "签到时间：" + second.getString("qianDaoShiIjian") + "\n签退时间：" + second.getString("qianTuiShiIjian"));
					// 跳转
					item.put("activity", getActivity());
					item.put("intent", JingXiaoShangBaiFangXiangQingActivity.class);
					item.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					// 数据
					Map<String, String> args = new HashMap<String, String>();
					args.put("dealerId", second.getString("dealerId"));
					// get(...).toString() accepts the id whether the server sends it as a number
					// or as a string.
					args.put("baogaoId", second.get("baogaoId").toString());
					args.put("dealerName", second.getString("dealerName"));
					// Unlike the add path, which passes only the date, this puts the reporter and
					// date together, for example "Zhang / 2015-03-01".
					args.put("baiFangRiQi", second.getString("empName") + " / " + second.getString("baiFangRiQi"));
					item.put("args", args);
					nextList.add(item);
				}
				finishLoading(json, nextList);
				// The bottom message is shown only when this page returned at least one row.
				if (!nextList.isEmpty()) {
					isShowBottomMsg(true);
				}
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始失败", e);
				ToastUtil.show(getActivity(), "初始化失败2。");
			}
		}
	}
}
