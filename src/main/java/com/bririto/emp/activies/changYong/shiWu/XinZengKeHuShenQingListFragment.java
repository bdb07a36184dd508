/*
 * Paged, pull-to-refresh list of new-customer applications. onCreateView binds a CommonPicAdapter
 * to the inherited data list, and getAsyncTask returns a new GetDataTask on every call. The task
 * adds the current page offset and size to argsSearch and posts it to the area new-customer list
 * action off the UI thread. Back on the UI thread it turns each entry of the reply's "list" array
 * into a row map of texts, navigation arguments and target classes, then passes the rows to
 * finishLoading. A null reply, a rejected reply or any error ends in initButtonInfo("1").
 */
package com.bririto.emp.activies.changYong.shiWu;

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
import com.bririto.emp.activies.changYong.LiuChengTuActivity;
import com.bririto.emp.activies.common.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增客户申请列表
 */
public class XinZengKeHuShenQingListFragment extends BaseLongClickFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		try
		{
			view = inflater.inflate(R.layout.common_pull_list, container, false);

			// The adapter reads the inherited data list; this fragment never writes to it directly
			// and hands new rows to finishLoading instead.
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		}
		catch (Exception e)
		{
			Log.e(getClass().toString(), "读取新增客户评估申请数据失败。", e);
			// A failed inflate or setup returns a null view, so the fragment shows no list at all.
			view = null;
		}

		return view;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask()
	{
		return new GetDataTask();
	}

	private class GetDataTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			String result = null;

			try
			{
				Log.e(getClass().toString(), "getDataTask-加载数据");

				// Paging values go into the shared inherited argsSearch map from this background
				// thread just before the post, so the request carries the page being loaded.
				argsSearch.put("startOfPage", startOfPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				result = HttpUtils.httpPost("/app/sale/business/areaNewCustomer/areaNewCustomer-list.action", argsSearch);
			}
			catch (Exception e)
			{
				// On any network or parameter error result stays null and is still handed to
				// onPostExecute.
				Log.e(getClass().toString(), "getDataTask", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String resultStr)
		{
			try
			{
				super.onPostExecute(resultStr);
				// The refresh indicator is stopped before any parsing, so it ends even when the
				// reply is null, rejected or malformed.
				finishPullRefresh();

				JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);

				if (json == null)
				{
					initButtonInfo("1");
				}
				else
				{
					if (JsonUtils.isReturnRight(getActivity(), json))
					{
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						// getJSONArray throws when the reply has no "list" array, which sends
						// control to the catch block instead of building an empty page.
						JSONArray objArray = json.getJSONArray("list");

						refreshFinish();

						for (int i = 0; i < objArray.length(); i++)
						{
							JSONObject obj = objArray.optJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("leftView2", "申请人:" +  obj.get("employeeName") + " " + obj.get("createDate"));
							// The title is prefixed with the number getItemNo returns for the
							// current page offset and row index i.
							item.put("bottomView", String.valueOf(getItemNo(startOfPage, i)) + obj.get("title"));
							item.put("leftView1", "编号:" + obj.get("number"));

							item.put("rightView", obj.get("createDate"));
							item.put("leftView1Append", obj.get("stateName"));

							Map<String, String> args = new HashMap<String, String>();
							// getString throws when procInstId or id is missing, so one malformed
							// entry abandons the whole page through the catch block.
							String proInsId = obj.getString("procInstId");
							args.put("procInstId", proInsId);
							args.put("id", obj.getString("id"));

							item.put("args", args);
							//访问路径
							String url = "/areanewcustomer.do?actionType=View&ID=" + obj.getString("id");
							item.put("url", url);
							item.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");

							// Only rows with a real process instance that are not drafts get the
							// flow-chart link: procInstId "0", an empty procInstId or stateName 草稿
							// leaves rightView empty, while procInstId "5" with any other state
							// shows 流程图 and targets LiuChengTuActivity.
							if (StringUtils.isEmpty(proInsId) || proInsId.equals("0") || "草稿".equals(obj.get("stateName")))
							{
								item.put("rightView", "");
							}
							else
							{
								//流程图
								item.put("rightView", "流程图");
								item.put("rightViewIntent", LiuChengTuActivity.class);
							}
							item.put("activity", getActivity());

							// Every row targets WebViewActivity, stored alongside the url and args
							// built above.
							item.put("intent", WebViewActivity.class);

							list.add(item);
						}

						finishLoading(json, list);
					}
					else
					{
						initButtonInfo("1");
					}
				}
			}
			catch (Exception e)
			{
				// JSON and conversion errors end in the same initButtonInfo("1") fallback as a
				// null or rejected reply, with a toast added.
				initButtonInfo("1");
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}
}
