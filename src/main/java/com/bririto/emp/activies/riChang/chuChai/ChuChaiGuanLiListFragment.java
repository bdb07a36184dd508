/*
 * Shows the user's business-trip applications as a paged pull-to-refresh list. onCreateView binds
 * a CommonPicAdapter over the inherited data list to pull_refresh_list, and the base fragment gets
 * its loader from getAsyncTask as a GetDataTask. The task posts argsSearch with the inherited
 * toPage and pageSize to the businesstrip-list action. onPostExecute turns each businesstripList
 * entry into a row map and hands the list to finishLoading. Empty or failed results end in
 * initButtonInfo with a message instead of rows.
 */
package com.bririto.emp.activies.riChang.chuChai;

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
import com.bririto.core.util.LogUtil;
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
 * 出差管理Fragment
 */
public class ChuChaiGuanLiListFragment extends BaseLongClickFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On any failure null is returned, so the fragment ends up with no view.
        View v = null;
        try {
            // 添加内容
            v = inflater.inflate(R.layout.common_pull_list, container, false);
            CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
            initPullListView(v, adapter, R.id.pull_refresh_list);
        } catch (Exception e) {
            Log.e(getClass().toString(), "读取出差申请失败。", e);
            v = null;
        }
        return v;
    }

    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        return new GetDataTask();
    }

    /**
     * 定义异步任务
     */
    private class GetDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                Log.e(getClass().toString(), "getDataTask-加载数据");
                // The paging values are written into the shared argsSearch map on every run,
                // replacing those of the previous request.
                argsSearch.put("toPage", toPage.toString());
                argsSearch.put("pageSize", pageSize.toString());
                result = HttpUtils.httpPost("/app/daily/businesstrip/businesstrip-list.action", argsSearch);
                LogUtil.logDebug("", result);
            } catch (Exception e) {
                Log.e(getClass().toString(), "getDataTask", e);
                // Failures are not raised; onPostExecute receives null and must handle it.
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                // The refresh indicator is stopped before parsing, so it stops whether or not the
                // response is usable.
                finishPullRefresh();
                JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
                if (json == null) {
                    initButtonInfo("1", "服务器返回错误数据。");
                } else if (!JsonUtils.isReturnRight(getActivity(), json)) {
                    initButtonInfo("1", "服务器返回错误数据。");
                } else {
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    refreshFinish();
                    // A missing key passes an empty list to finishLoading, while an empty array
                    // shows the no-applications message and returns without calling finishLoading.
                    if (json.has("businesstripList")) {
                        JSONArray objArray = json.getJSONArray("businesstripList");
                        if (objArray.length() <= 0) {
                            initButtonInfo("1", "您还没有进行过出差申请");
                            return;
                        }
                        for (int i = 0; i < objArray.length(); i++) {
                            JSONObject obj = objArray.optJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            // 处理数据
                            String type = "";
                            // Type "1" maps to 周边行程 and "0" to 出差. Any other value leaves the
                            // label as "类型:" followed directly by the tab and the date. getString
                            // throws if the key is absent, which aborts the whole page in the
                            // outer catch.
                            if ("1".equals(obj.getString("type"))) {
                                type = "周边行程";
                            } else if ("0".equals(obj.getString("type"))) {
                                type = "出差";
                            }
                            map.put("leftView2", "类型:" + type + "\t" + obj.get("createDate"));
                            // The title is prefixed with the item number that getItemNo computes
                            // from the current page, page size and index i.
                            map.put("bottomView", String.valueOf(getItemNo(toPage, pageSize, Integer.valueOf(i))) + obj.get("title"));
                            map.put("leftView1", "编号:" + obj.get("number"));
                            map.put("leftView1Append", obj.get("stateName"));
                            Map<String, String> args = new HashMap<String, String>();
                            String procInstId = "";
                            // procInstId is read as an int and turned into a string. It goes into
                            // args only when present, while id is always required.
                            if(obj.has("procInstId")){
                                procInstId = obj.getInt("procInstId") + "";
                                args.put("procInstId", procInstId);
                            }
                            args.put("id", obj.getString("id"));
                            map.put("args", args);
                            map.put("url", obj.getString("url"));
                            //设置activity跳转
                            map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                            // The flow-chart link appears only when a process id exists, is not
                            // "0", and the state is not "10". For example, procInstId 0 or state
                            // 10 gives an empty rightView. A missing "state" key throws and fails
                            // the page.
                            if (StringUtils.isEmpty(procInstId) || procInstId.equals("0") || "10".equals(obj.get("state").toString())) {
                                map.put("rightView", "");
                            } else {
                                map.put("rightView", "流程图");
                                map.put("rightViewIntent", LiuChengTuActivity.class);
                            }
                            map.put("activity", getActivity());
                            // The row's intent is WebViewActivity, with url and args stored in the
                            // same map as its inputs.
                            map.put("intent", WebViewActivity.class);
                            list.add(map);
                        }
                    }
                    finishLoading(json, list);
                }
            } catch (Exception e) {
                // Because this catch covers the whole loop, one malformed entry discards every row
                // of the page.
                initButtonInfo("1");
                Log.e(getClass().toString(), "初始化失败", e);
                ToastUtil.show(getActivity(), "初始化失败");
            }
        }
    }
}
