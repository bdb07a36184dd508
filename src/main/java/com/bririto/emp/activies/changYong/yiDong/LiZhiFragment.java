/*
 * Pull-to-refresh list of LiZhi records, one page at a time. onCreateView binds a CommonPicAdapter
 * to the inherited data list, and getAsyncTask hands out a new GetDataTask each time it is called.
 * The task posts argsSearch, extended with the page offset and size, to the liZhi list action in
 * the background. On the UI thread it maps each entry of the reply's "list" array to a row of
 * display texts, the procInstId/id arguments and target classes, then passes the rows to
 * finishLoading. Null, rejected or failing replies fall back to initButtonInfo("1").
 */
package com.bririto.emp.activies.changYong.yiDong;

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

public class LiZhiFragment extends BaseLongClickFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		try
		{
			view = inflater.inflate(R.layout.common_pull_list, container, false);

			// Rows reach the adapter only through the inherited data list; this class builds rows
			// and passes them to finishLoading rather than filling data itself.
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		}
		catch (Exception e)
		{
			Log.e(getClass().toString(), "读取人员入职失败。", e);
			// On failure the fragment returns no view, leaving its container empty.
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

				// The inherited argsSearch map is updated in place on the worker thread, so the
				// current startOfPage and pageSize go out with this request.
				argsSearch.put("startOfPage", startOfPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				result = HttpUtils.httpPost("/app/sale/yiDong/liZhi/liZhi-list.action", argsSearch);
			}
			catch (Exception e)
			{
				// Errors leave result null, and onPostExecute still runs with it.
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
				// Stopping the pull indicator first means it ends whatever the outcome of parsing
				// below.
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
						// A reply without a "list" array throws here and is handled by the catch
						// block, not shown as an empty page.
						JSONArray objArray = json.getJSONArray("list");

						refreshFinish();

						for (int i = 0; i < objArray.length(); i++)
						{
							JSONObject obj = objArray.optJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("leftView2", "申请人:" +  obj.get("employeeName") + " " + obj.get("createDate"));
							// getItemNo(startOfPage, i) supplies the number placed in front of the
							// title, so numbering depends on both the page offset and the row
							// position.
							item.put("bottomView", String.valueOf(getItemNo(startOfPage, i)) + obj.get("title"));
							item.put("leftView1", "编号:" + obj.get("number"));

							item.put("rightView", obj.get("createDate"));
							item.put("leftView1Append", obj.get("stateName"));

							Map<String, String> args = new HashMap<String, String>();
							// getString throws for a missing procInstId or id, and one such entry
							// drops the whole page into the catch block.
							String proInsId = obj.getString("procInstId");
							args.put("procInstId", proInsId);
							args.put("id", obj.getString("id"));

							item.put("args", args);
							//访问路径
							String url = "/lizhi.do?actionType=View&ID=" + obj.getString("id");
							item.put("url", url);
							item.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");

							// Worked cases: procInstId "" or "0", or stateName 草稿, gives an empty
							// rightView and no flow-chart target; procInstId "17" in a non-draft
							// state shows 流程图 with LiuChengTuActivity as the rightView target.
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

							// All rows use WebViewActivity as their target, together with the
							// lizhi.do url and args built above.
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
				// The fallback is the same one used for a null or rejected reply; only this path
				// also shows a toast.
				initButtonInfo("1");
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}
}
