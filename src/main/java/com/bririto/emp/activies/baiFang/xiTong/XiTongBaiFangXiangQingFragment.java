/*
 * Pull-to-refresh list fragment that posts the report id to the report view action and turns the
 * JSON reply into two rows, visit check-in and visit check-out, for ListItemFragmentAdapter. The
 * host activity must implement XiangQingInterface, which onAttach checks, and its intent supplies
 * the ids that onCreateView copies into fields for the async task. Editing depends on the server's
 * canEdit flag, which is forced off when tianBaoEmpId is not the current employee. For each row, a
 * recorded time opens the shared detail screen. With no recorded time, an editable row opens the
 * clock activity, and a read-only row cannot be clicked.
 */
package com.bririto.emp.activies.baiFang.xiTong;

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

public class XiTongBaiFangXiangQingFragment extends BasePullFragment
{
	/**
	 * 报表ID
	 */
	private String baoGaoId;
	
	/**
	 * 系统名称
	 */
	private String xiTongName;
	
	/**
	 * 系统ID
	 */
	private String xiTongId;
	
	/**
	 * Set in onAttach; used in onPostExecute to update the host's subtitle.
	 */
	private XiangQingInterface xiangQingInterface;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Fails at attach time with MessageException, so a host that lacks the callback breaks
		// immediately rather than when data arrives.
		if(!(activity instanceof XiangQingInterface))
		{
			throw new MessageException("必须实现XiangQingInterface接口");
		}else{
			xiangQingInterface = (XiangQingInterface)activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.e(getClass().toString(), "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;
		try
		{
			// Reads the same extras that the host activity validated; the fragment keeps its own
			// copies for the task and row arguments.
			xiTongId = getActivity().getIntent().getStringExtra("xiTongId");
			xiTongName = getActivity().getIntent().getStringExtra("xiTongName");
			baoGaoId = getActivity().getIntent().getStringExtra("baoGaoId");
			view = inflater.inflate(R.layout.common_pull_list, container, false);
		
			// The adapter is bound to the inherited data list; initPullListView wires the pull
			// refresh that obtains tasks through getAsyncTask.
			ListItemFragmentAdapter adapter = new ListItemFragmentAdapter(getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		}
		catch(Exception e)
		{
			// On any failure it returns a null view, so the fragment shows no content.
			Log.e(getClass().toString(), "读取待办流程失败。", e);
			view = null;
		}
		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask()
	{
		// Returns a new task on each call, because an AsyncTask instance can execute only once.
		return new BaiFangInfoAsyncTask();
	}
	
	private class BaiFangInfoAsyncTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			String info = null;
			try
			{
				// With no report id it returns null without sending a request.
				if(StringUtils.isEmpty(baoGaoId))
				{
					ToastUtil.show("报告ID为空");
					return null;
				}
				
				String url = "/app/yidongyingxiao/xitongbaifang/xitongbaifang/xitongbaifang-view.action";
				Map<String, String> args = new HashMap<String, String>();
				args.put("id", baoGaoId);
				// Posts the id to the view action and returns the raw reply; any exception yields
				// null.
				info = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("系统报告详情数据：", info);
			}
			catch(Exception e)
			{
				Log.e(getClass().toString(), "初始化失败", e);
				info = null;
			}

			return info;
		}

		@Override
		protected void onPostExecute(String info)
		{
			try
			{
				super.onPostExecute(info);
				// Ends the pull refresh before parsing, so the spinner stops even when the reply
				// is unusable.
				finishPullRefresh();
				JSONObject compVisitRemarkObj = JsonUtils.getJSONObject(getActivity(), info);
				// Both a null result from JsonUtils and a reply without xiTongId lead to
				// initButtonInfo("1") and return before any rows are built.
				if(compVisitRemarkObj == null)
				{
					initButtonInfo("1");
					return;
				}

				if(!compVisitRemarkObj.has("xiTongId"))
				{
					initButtonInfo("1");
					return;
				}

				refreshFinish();
				String muBiao = compVisitRemarkObj.getString("xiTongName");
				if(StringUtils.isEmpty(muBiao))
				{
					muBiao = "无";
				}

				// Example: canEdit true with tianBaoEmpId "12" while the current employee is "34"
				// gives false, so both rows become read-only.
				Boolean canEdit = compVisitRemarkObj.getBoolean("canEdit");
				/**
				 * tianBaoEmpId 填报人id (用于控制界面权限)
				 * daKaType
				 * 0 代表打签到卡
				 * 1 代表打签退卡
				 */
				if(!compVisitRemarkObj.getString("tianBaoEmpId").equals(CommonsUtil.getCurrentEmpId()))
				{
					//不是填报人直接不能编辑
					canEdit = false;
				}

				// Passes xiTongName for both parameters; the activity uses only the second.
				xiangQingInterface.setMuBiao(muBiao, compVisitRemarkObj.getString("xiTongName"));
				List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();

				Activity activity = getActivity();
				
				/**
				 * 初始化考勤打卡界面
				 */
				Map<String, Object> kaoQin = new HashMap<String, Object>();
				// These arguments go to whichever screen the row opens; daKaType "0" marks
				// check-in.
				Map<String, String> itemArgs = new HashMap<String, String>();
				itemArgs.put("daKaType", "0");
				itemArgs.put("baoGaoId", baoGaoId);
				itemArgs.put("currentTab", getActivity().getIntent().getStringExtra("currentTab"));
				itemArgs.put("xiTongId", xiTongId);
				itemArgs.put("xiTongName", xiTongName);
				itemArgs.put("baiFangRiQi", getActivity().getIntent().getStringExtra("baiFangRiQi"));
				// When qiandaoDate is non-empty it is appended in parentheses to the row title.
				String title = "拜访签到";
				if(!(StringUtils.isEmpty(compVisitRemarkObj.getString("qiandaoDate"))))
				{
					title += "(" + compVisitRemarkObj.getString("qiandaoDate") + ")";
				}
				kaoQin.put("title", title);
				
				/**
				 * 此处需要判断是否可编辑
				 */
				if(canEdit)
				{
					kaoQin.put("activity", activity);
					kaoQin.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					// If check-in was recorded, the row opens the detail activity with latitude,
					// longitude, address, location time and any files. Otherwise it opens
					// XiTongBaiFangDaKaActivity to clock in.
					if(!StringUtils.isEmpty(compVisitRemarkObj.getString("qiandaoDate")))
					{
						kaoQin.put("intent", CommonBaiFangDaKaXiangQingActivity.class);
						itemArgs.put("bootTitle", "系统拜访签到");
						itemArgs.put("headTitle", xiTongName);
						itemArgs.put("weiDu", compVisitRemarkObj.getString("qiandaoLatitude"));
						itemArgs.put("jingDu", compVisitRemarkObj.getString("qiandaoLongitude"));
						itemArgs.put("content", compVisitRemarkObj.getString("qiandaoDiZhi"));
						itemArgs.put("title", compVisitRemarkObj.getString("qiandaoDingWeiTime"));
						if(compVisitRemarkObj.has("qiandaofiles"))
						{
							itemArgs.put("files", compVisitRemarkObj.getJSONArray("qiandaofiles").toString());
						}
					}else{
						kaoQin.put("intent", XiTongBaiFangDaKaActivity.class);
					}
				}else{
					// In the read-only case a recorded check-in still opens the details; without
					// one the row is marked noClick with a message.
					kaoQin.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					if(!StringUtils.isEmpty(compVisitRemarkObj.getString("qiandaoDate")))
					{
						kaoQin.put("activity", activity);
						kaoQin.put("intent", CommonBaiFangDaKaXiangQingActivity.class);
						itemArgs.put("bootTitle", "系统拜访签到");
						itemArgs.put("headTitle", xiTongName);
						itemArgs.put("weiDu", compVisitRemarkObj.getString("qiandaoLatitude"));
						itemArgs.put("jingDu", compVisitRemarkObj.getString("qiandaoLongitude"));
						itemArgs.put("content", compVisitRemarkObj.getString("qiandaoDiZhi"));
						itemArgs.put("title", compVisitRemarkObj.getString("qiandaoDingWeiTime"));
						if(compVisitRemarkObj.has("qiandaofiles"))
						{
							itemArgs.put("files", compVisitRemarkObj.getJSONArray("qiandaofiles").toString());
						}
					}else{
						kaoQin.put("noClick", "noClick");
						kaoQin.put("clickMsg", "没有拜访信息");
					}
				}
				kaoQin.put("args", itemArgs);
				
				String daKaTime = "";
				// The checkmark depends on qiandaoDingWeiTime, not qiandaoDate; a missing key
				// counts as empty.
				if(compVisitRemarkObj.has("qiandaoDingWeiTime"))
				{
					daKaTime = compVisitRemarkObj.getString("qiandaoDingWeiTime");
				}
				if(!StringUtils.isEmpty(daKaTime))
				{
					kaoQin.put("img", R.drawable.checkmark);
				}else{
					kaoQin.put("noImg", "noImg");
				}
				data.add(kaoQin);
				
				
				/**
				 * 初始化考勤打卡界面
				 */
				Map<String, Object> daKa = new HashMap<String, Object>();
				// The check-out row mirrors the check-in row, with daKaType "1" and the qiantui
				// fields.
				Map<String, String> daKaArgs = new HashMap<String, String>();
				daKaArgs.put("daKaType", "1");
				LogUtil.logDebug("xiTongId=签退=" + xiTongId);
				daKaArgs.put("xiTongId", xiTongId);
				daKaArgs.put("xiTongName", xiTongName);
				daKaArgs.put("baoGaoId", baoGaoId);
				daKaArgs.put("currentTab", getActivity().getIntent().getStringExtra("currentTab"));
				daKaArgs.put("baiFangRiQi", getActivity().getIntent().getStringExtra("baiFangRiQi"));
				title = "拜访签退";
				if(!(StringUtils.isEmpty(compVisitRemarkObj.getString("qiantuiDate"))))
				{
					title += "(" + compVisitRemarkObj.getString("qiantuiDate") + ")";
				}
				daKa.put("title", title);

				
				/**
				 * 此处需要判断是否可编辑
				 */
				if(canEdit)
				{
					/**说明可以编辑 可以打卡*/
					daKa.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					daKa.put("activity", activity);
					if(!StringUtils.isEmpty(compVisitRemarkObj.getString("qiantuiDate")))
					{
						// Only this editable, recorded branch adds the Subtitle argument.
						daKaArgs.put("Subtitle", "拜访签退");
						daKa.put("intent", CommonBaiFangDaKaXiangQingActivity.class);
						daKaArgs.put("bootTitle", "系统拜访签退");
						daKaArgs.put("headTitle", xiTongName);
						daKaArgs.put("weiDu", compVisitRemarkObj.getString("qiantuiLatitude"));
						daKaArgs.put("jingDu", compVisitRemarkObj.getString("qiantuiLongitude"));
						daKaArgs.put("title", compVisitRemarkObj.getString("qiantuiDingWeiTime"));
						daKaArgs.put("content", compVisitRemarkObj.getString("qiantuiDiZhi"));
						if(compVisitRemarkObj.has("qiantuifiles"))
						{
							daKaArgs.put("files", compVisitRemarkObj.getJSONArray("qiantuifiles").toString());
						}
					}else{
						// An editable row with no check-out opens XiTongBaiFangQianTuiActivity.
						daKa.put("intent", XiTongBaiFangQianTuiActivity.class);
					}
				}else{
					daKa.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					/**说明不可以编辑  拒绝去打卡*/
					if(!StringUtils.isEmpty(compVisitRemarkObj.getString("qiantuiDate")))
					{
						daKa.put("activity", activity);
						daKaArgs.put("bootTitle", "系统拜访签退");
						daKaArgs.put("headTitle", xiTongName);
						daKa.put("intent", CommonBaiFangDaKaXiangQingActivity.class);
						daKaArgs.put("weiDu", compVisitRemarkObj.getString("qiantuiLatitude"));
						daKaArgs.put("jingDu", compVisitRemarkObj.getString("qiantuiLongitude"));
						daKaArgs.put("title", compVisitRemarkObj.getString("qiantuiDingWeiTime"));
						daKaArgs.put("content", compVisitRemarkObj.getString("qiantuiDiZhi"));
						if(compVisitRemarkObj.has("qiantuifiles"))
						{
							daKaArgs.put("files", compVisitRemarkObj.getJSONArray("qiantuifiles").toString());
						}
					}else{
						daKa.put("noClick", "noClick");
						daKa.put("clickMsg", "没有拜访信息");
					}
				}
				daKa.put("args", daKaArgs);
				
				daKaTime = "";
				if(compVisitRemarkObj.has("qiantuiDingWeiTime"))
				{
					daKaTime = compVisitRemarkObj.getString("qiantuiDingWeiTime");
				}
				if(!StringUtils.isEmpty(daKaTime))
				{
					daKa.put("img", R.drawable.checkmark);
				}else{
					daKa.put("noImg", "noImg");
				}
				data.add(daKa);
				
				// Reaching here, data holds exactly two rows, so the bottom message is always
				// hidden after finishLoading.
				finishLoading(compVisitRemarkObj, data);
				if(!data.isEmpty())
				{
					isShowBottomMsg(false);
				}
			}
			catch(Exception e)
			{
				// JSONException from getString or getBoolean on a missing key lands here too; no
				// rows are shown and the dialog is closed.
				Log.e(getClass().toString(), "初始化系统报告失败", e);
				ToastUtil.show(getActivity(), "初始化系统报告失败。");
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	/**
	 * Package-private callback that the host activity implements so the fragment can set the
	 * header subtitle.
	 */
	interface XiangQingInterface
	{
		/**
		 * 说明你要设置头部subtitle的内容
		 * @param muBiao
		 * @param wangDianName
		 */
		public void setMuBiao(String muBiao, String wangDianName);
	}
}
