/*
 * Loads one dealer visit report from the server and shows it as a pull-to-refresh list of two
 * rows: check-in and check-out. onAttach requires the host activity to implement
 * XiangQingInterface. onCreateView reads the dealer and report ids from the host's intent and
 * wires a ListItemFragmentAdapter over the base class's data. The base class gets its loader from
 * getAsyncTask. The task posts the report id, then onPostExecute builds each row from the JSON and
 * from whether the current employee may edit. That covers the row's title, the target activity,
 * its extras, whether it can be clicked and whether it shows a checkmark. The rows are then handed
 * to finishLoading.
 */
package com.bririto.emp.activies.baiFang.jingXiaoShang;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.activity.CommonBaiFangDaKaXiangQingActivity;
import com.bririto.core.exception.MessageException;
import com.bririto.core.fragment.BasePullFragment;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.common.ListItemFragmentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JingXiaoShangBaiFangXiangQingFragment extends BasePullFragment {

	/**
	 * These three fields are copied from the host intent in onCreateView and are read later by the
	 * background task and onPostExecute.
	 */
	private String dealerId;
	private String dealerName;
	private String baogaoId;

	interface XiangQingInterface {
		void setMuBiao(String muBiao, String wangDianName);
	}

	/**
	 * Set in onAttach. onPostExecute uses it to push the dealer name into the host's subtitle.
	 */
	private XiangQingInterface xiangQingInterface;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any host that does not implement the interface fails here at attach time with a
		// MessageException, rather than later in onPostExecute.
		if (activity instanceof XiangQingInterface) {
			xiangQingInterface = (XiangQingInterface) activity;
		} else {
			throw new MessageException("必须实现XiangQingInterface接口");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(getClass().toString(), "onCreate");
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		try {
			dealerId = getActivity().getIntent().getStringExtra("dealerId");
			dealerName = getActivity().getIntent().getStringExtra("dealerName");
			baogaoId = getActivity().getIntent().getStringExtra("baogaoId");

			view = inflater.inflate(R.layout.common_pull_list, container,
					false);
			ListItemFragmentAdapter mAdapter = new ListItemFragmentAdapter(
					getActivity(), super.data);
			// The adapter shares super.data with the base class, so rows appear through that list
			// rather than through a copy.
			super.initPullListView(view, mAdapter, R.id.pull_refresh_list);

		} catch (Exception e) {
			Log.e(this.getClass().toString(), "读取待办流程失败。", e);
			// On any failure the fragment returns no view at all.
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A new task is created on every call, because an AsyncTask instance can only be executed
		// once.
		return new BaiFangInfoAsyncTask();
	}

	/**
	 * 获取经销商报告明细数据
	 * 
	 */
	private class BaiFangInfoAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// An empty report id returns null, which onPostExecute handles the same way as a
				// failed request.
				if (StringUtils.isEmpty(baogaoId)) {
					ToastUtil.show("报告ID为空");
					return null;
				}
				String url = "/app/daily/dealerbaifang/dealerbaifangbaogao/dealerbaifangbaogao-view-ui.action";
				Map<String, String> args = new HashMap<String, String>();
				args.put("id", baogaoId);
				// Posts id=baogaoId to the report view action. Any exception becomes a null result
				// for onPostExecute.
				result = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("经销商经销商详情数据：", result);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始化失败", e);
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// The pull-refresh indicator is stopped before parsing, so it ends even when the
				// result is null or rejected.
				finishPullRefresh();

				JSONObject jsonObject = JsonUtils.getJSONObject(getActivity(),
						result);
				// A null or rejected response calls initButtonInfo("1") and returns without
				// building any rows.
				if (null == jsonObject) {
					initButtonInfo("1");
					return;
				}
				if (!JsonUtils.isReturnRight(getActivity(), jsonObject)) {
					initButtonInfo("1");
					return;
				}
				refreshFinish();// 退出刷新
				String muBiao = jsonObject.getString("dealerName");

				if (StringUtils.isEmpty(muBiao)) {
					muBiao = "无";
				}
				// The server's canEdit is forced to false when tianBaoEmpId differs from the
				// current employee id. For example, canEdit true with tianBaoEmpId "A" and current
				// id "B" gives false. A missing key throws and lands in the catch below.
				Boolean canEdit = jsonObject.getBoolean("canEdit");
				// 非填报人不可编辑
				if (!jsonObject.getString("tianBaoEmpId").equals(
						CommonsUtil.getCurrentEmpId()))
					canEdit = false;
				// Both arguments are the response's dealerName. The host only uses the second.
				xiangQingInterface.setMuBiao(muBiao,
						jsonObject.getString("dealerName"));

				List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();
				Map<String, Object> map;

				// Each row is a map. The keys set below are title, activity, intent, args,
				// KEEP_ACTIVITY_KEY, noClick, clickMsg, img and noImg.
				String key = "title";
				String keyActicity = "activity";
				Activity activity = getActivity();
				/**
				 * 跳转参数的Key
				 */
				String argsKey = "args";
				Map<String, String> args;

				// 拜访签到
				map = new HashMap<String, Object>();
				args = new HashMap<String, String>();
				// daKaType "0" marks the check-in row, and the check-out row uses "1".
				args.put("daKaType", "0");
				args.put("baogaoId", baogaoId);
				args.put("currentTab", getActivity().getIntent()
						.getStringExtra("currentTab"));
				args.put("dealerId", dealerId);// 经销商ID
				args.put("dealerName", dealerName);// 经销商名称
				args.put("baiFangRiQi",
						getActivity().getIntent().getStringExtra("baiFangRiQi"));// 拜访日期

				// The title gets the date in parentheses when there is one. For example,
				// qiandaoDate "09:30" gives "拜访签到(09:30)", and an empty value leaves "拜访签到".
				map.put(key, "拜访签到"
						+ (StringUtils.isEmpty(jsonObject
								.getString("qiandaoDate")) ? "" : "("
								+ jsonObject.getString("qiandaoDate") + ")"));

				map.put(keyActicity, activity);

				// Editable case: with no check-in date yet, the row opens
				// JingXiaoShangBaiFangDaKaActivity. Otherwise it opens
				// CommonBaiFangDaKaXiangQingActivity with the stored latitude, longitude, address
				// and locating time as extras.
				if (canEdit) {
					map.put(keyActicity, activity);
					map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					if (StringUtils.isEmpty(jsonObject
							.getString("qiandaoDate"))) {
						map.put("intent",
								JingXiaoShangBaiFangDaKaActivity.class);
					} else {
						map.put("intent",
								CommonBaiFangDaKaXiangQingActivity.class);
						args.put("bootTitle", "经销商拜访签到");
						args.put("headTitle", dealerName);// 经销商名称
						args.put("weiDu",
								jsonObject.getString("qiandaoLatitude"));
						args.put("jingDu",
								jsonObject.getString("qiandaoLongitude"));
						args.put("content",
								jsonObject.getString("qiandaoDiZhi"));
						args.put("title",
								jsonObject.getString("qiandaoDingWeiTime"));
						// 判断是否有签到附件
						if (jsonObject.has("qiandaofiles")) {
							// Attachments are passed as the JSON array's text, and only when the
							// key is present.
							args.put("files", jsonObject
									.getJSONArray("qiandaofiles").toString());
						}
					}
				} else {
					// Read-only case: with no check-in date the row cannot be clicked and shows
					// clickMsg instead. Otherwise it opens the same detail activity as the
					// editable case.
					map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					if (StringUtils.isEmpty(jsonObject
							.getString("qiandaoDate"))) {// 没有服务器传过来的date，那么设置不可点击
						map.put("noClick", "noClick");
						map.put("clickMsg", "没有拜访信息");
					} else {
						map.put(keyActicity, activity);
						map.put("intent",
								CommonBaiFangDaKaXiangQingActivity.class);
						args.put("bootTitle", "经销商拜访签到");
						args.put("headTitle", dealerName);// 经销商名称
						args.put("weiDu",
								jsonObject.getString("qiandaoLatitude"));
						args.put("jingDu",
								jsonObject.getString("qiandaoLongitude"));
						args.put("content",
								jsonObject.getString("qiandaoDiZhi"));
						args.put("title",
								jsonObject.getString("qiandaoDingWeiTime"));

						if (jsonObject.has("qiandaofiles")) {
							args.put("files", jsonObject
									.getJSONArray("qiandaofiles").toString());
						}
					}
				}

				// args is attached after the branches, so the detail extras added inside them
				// travel with the row.
				map.put(argsKey, args);
				// 签到定位时间存在则显示勾选图标，不存在则不显示
				String qiandaoDate = "";
				// The checkmark depends on qiandaoDingWeiTime, not qiandaoDate, so a row can have
				// a date in its title and still no checkmark. A missing key leaves the string
				// empty, which gives noImg.
				if (jsonObject.has("qiandaoDingWeiTime")) {
					qiandaoDate = jsonObject.getString("qiandaoDingWeiTime");
				}
				if (!StringUtils.isEmpty(qiandaoDate)) {
					map.put("img", R.drawable.checkmark);
				} else {
					map.put("noImg", "noImg");
				}

				item.add(map);

				// 拜访签退
				map = new HashMap<String, Object>();
				args = new HashMap<String, String>();

				// The check-out row mirrors check-in using the qiantui fields. When editable with
				// no check-out date, it opens JingXiaoShangBaiFangQianTuiActivity.
				args.put("daKaType", "1");
				LogUtil.logDebug("dealerId=签退=" + dealerId);
				args.put("dealerId", dealerId);// 经销商ID
				args.put("dealerName", dealerName);// 经销商名称
				args.put("baogaoId", baogaoId);
				args.put("currentTab", getActivity().getIntent()
						.getStringExtra("currentTab"));
				args.put("baiFangRiQi",
						getActivity().getIntent().getStringExtra("baiFangRiQi"));// 拜访日期

				map.put(key, "拜访签退"
						+ (StringUtils.isEmpty(jsonObject
								.getString("qiantuiDate")) ? "" : "("
								+ jsonObject.getString("qiantuiDate") + ")"));
				map.put(keyActicity, activity);
				if (canEdit) {
					map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					map.put(keyActicity, activity);
					if (StringUtils.isEmpty(jsonObject
							.getString("qiantuiDate"))) {
						map.put("intent",
								JingXiaoShangBaiFangQianTuiActivity.class);
					} else {
						args.put("bootTitle", "经销商拜访签退");
						args.put("headTitle", dealerName);// 经销商名称
						map.put("intent",
								CommonBaiFangDaKaXiangQingActivity.class);
						args.put("weiDu",
								jsonObject.getString("qiantuiLatitude"));
						args.put("jingDu",
								jsonObject.getString("qiantuiLongitude"));
						args.put("title",
								jsonObject.getString("qiantuiDingWeiTime"));
						args.put("content",
								jsonObject.getString("qiantuiDiZhi"));

						if (jsonObject.has("qiantuifiles")) {
							args.put("files", jsonObject
									.getJSONArray("qiantuifiles").toString());
						}
					}
				} else {
					map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					if (StringUtils.isEmpty(jsonObject
							.getString("qiantuiDate"))) {
						map.put("noClick", "noClick");
						map.put("clickMsg", "没有拜访信息");
					} else {
						map.put(keyActicity, activity);
						args.put("bootTitle", "经销商拜访签退");
						args.put("headTitle", dealerName);// 经销商名称
						map.put("intent",
								CommonBaiFangDaKaXiangQingActivity.class);
						args.put("weiDu",
								jsonObject.getString("qiantuiLatitude"));
						args.put("jingDu",
								jsonObject.getString("qiantuiLongitude"));
						args.put("title",
								jsonObject.getString("qiantuiDingWeiTime"));
						args.put("content",
								jsonObject.getString("qiantuiDiZhi"));

						if (jsonObject.has("qiantuifiles")) {
							args.put("files", jsonObject
									.getJSONArray("qiantuifiles").toString());
						}
					}
				}

				map.put(argsKey, args);
				// 签退定位时间存在则显示勾选图标，不存在则不显示
				String qiantuiDate = "";
				if (jsonObject.has("qiantuiDingWeiTime")) {
					qiantuiDate = jsonObject.getString("qiantuiDingWeiTime");
				}
				if (!StringUtils.isEmpty(qiantuiDate)) {
					map.put("img", R.drawable.checkmark);
				} else {
					map.put("noImg", "noImg");
				}

				item.add(map);

				// Both rows have been added, so item holds two entries and the bottom message is
				// always hidden once this line is reached.
				finishLoading(jsonObject, item);
				if (!item.isEmpty())
					isShowBottomMsg(false);
			} catch (Exception e) {
				// Any parse failure, such as a missing key, skips finishLoading, shows a toast and
				// closes the alert dialog.
				Log.e(this.getClass().toString(), "初始化经销商报告失败", e);
				ToastUtil.show(getActivity(), "初始化经销商报告失败。");
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
