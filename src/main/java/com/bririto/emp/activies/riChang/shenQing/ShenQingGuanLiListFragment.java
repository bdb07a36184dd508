/*
 * Shows applications as a paged pull-to-refresh list. onCreateView binds a CommonPicAdapter over
 * the base class's data list, and each call to getAsyncTask returns a new GetDataTask, since an
 * AsyncTask can run only once. The task posts argsSearch with the current toPage and pageSize to
 * the list action. It turns each entry of the "allroundapply" array into a row map and hands the
 * rows and the response to finishLoading; failures call initButtonInfo("1") instead.
 */
package com.bririto.emp.activies.riChang.shenQing;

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
 * 万用申请列表
 */
public class ShenQingGuanLiListFragment extends BaseLongClickFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView;
        try {
            // If inflation or setup throws, the method logs and returns null, so no list view is
            // shown.
            contentView = inflater.inflate(R.layout.common_pull_list, container, false);
            // 创建一个adapter实例并传一个数据源
            CommonPicAdapter listItemAdapter = new CommonPicAdapter(this.getActivity(),
                    this.data);
            this.initPullListView(contentView, listItemAdapter, R.id.pull_refresh_list);
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "读取万用申请失败。", e);
            contentView = null;
        }
        return contentView;
    }

    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        return new GetDataTask();
    }

    /**
     * 从网络加载数据
     */
    private class GetDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String resultStr = null;
            try {
                Log.e(this.getClass().toString(), "getDataTask-加载数据");
                // toPage and pageSize are written into the shared argsSearch map on every run, so
                // any other search keys already in it go out with the same request.
                ShenQingGuanLiListFragment.this.argsSearch.put(
                        "toPage",
                        ShenQingGuanLiListFragment.this.toPage.toString());
                ShenQingGuanLiListFragment.this.argsSearch.put("pageSize",
                        ShenQingGuanLiListFragment.this.pageSize.toString());
                resultStr = HttpUtils
                        .httpPost(
                                "/app/daily/allroundapply/allroundapply-list.action",
                                ShenQingGuanLiListFragment.this.argsSearch);
                LogUtil.logDebug("", resultStr);
            } catch (Exception e) {
                Log.e(this.getClass().toString(), "getDataTask", e);
            }
            return resultStr;
        }

        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                // The pull-refresh indicator is stopped first, so it ends even when the response
                // turns out to be invalid or rejected.
                ShenQingGuanLiListFragment.this.finishPullRefresh();
                JSONObject json = JsonUtils.getJSONObject(
                        ShenQingGuanLiListFragment.this.getActivity(), resultStr);
                if (json == null) {
                    ShenQingGuanLiListFragment.this.initButtonInfo("1");
                    return;
                }
                if (!JsonUtils.isReturnRight(
                        ShenQingGuanLiListFragment.this.getActivity(), json)) {
                    ShenQingGuanLiListFragment.this.initButtonInfo("1");
                    return;
                }
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                // 获取成功返回的json对象
                JSONArray objArray = json.getJSONArray("allroundapply");
                JSONObject obj;
                Map<String, Object> map;
                StringBuilder sBuilder;
                Map<String, String> args;
                String proInsId;
                ShenQingGuanLiListFragment.this.refreshFinish();
                for (int i = 0; i < objArray.length(); i++) {
                    obj = objArray.optJSONObject(i);
                    map = new HashMap<String, Object>();
                    // Each row map fills the adapter's named slots: applicant and creation date,
                    // item number plus title, and number with state name. It also holds the target
                    // WebViewActivity with viewUrl and args.
                    map.put("leftView2", "申请人:" + obj.get("employeeName") + " " + obj.get("createDate"));
                    map.put(
                            "bottomView",
                            String.valueOf(ShenQingGuanLiListFragment.this.getItemNo(
                                    ShenQingGuanLiListFragment.this.toPage,
                                    ShenQingGuanLiListFragment.this.pageSize,
                                    i)) + obj.get("title"));
                    map.put("leftView1", "编号:" + obj.get("number"));
                    map.put("rightView", obj.get("createDate"));
                    map.put("leftView1Append", obj.get("stateName"));
                    sBuilder = new StringBuilder();
                    args = new HashMap<String, String>();
                    proInsId = "";
                    // procInstId is read as an int and turned back into a string, so a non-numeric
                    // value throws and lands in the catch below. When the key is absent, proInsId
                    // stays "" and args holds only "id".
                    if (obj.has("procInstId")) {
                        proInsId = sBuilder.append(obj.getInt("procInstId"))
                                .toString();
                        args.put("procInstId", proInsId);
                    }
                    args.put("id", obj.getString("id"));
                    map.put("args", args);
                    map.put("url", obj.get("viewUrl"));
                    // 保持当前页面
                    map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                    // The flowchart link is offered only for a non-empty, non-"0" procInstId whose
                    // state is not "草稿"; otherwise rightView is blank. Example: procInstId 0 gives
                    // "0", so the row has no link, while 57 in any other state gives "流程图" opening
                    // LiuChengTuActivity.
                    if (!StringUtils.isEmpty(proInsId) && !proInsId.equals("0")
                            && !"草稿".equals(obj.get("stateName"))) {
                        map.put("rightView", "流程图");
                        map.put("rightViewIntent", LiuChengTuActivity.class);
                    } else {
                        map.put("rightView", "");
                    }
                    map.put("activity", ShenQingGuanLiListFragment.this.getActivity());
                    map.put("intent", WebViewActivity.class);
                    list.add(map);
                }
                // finishLoading receives both the full response and the rows built here.
                ShenQingGuanLiListFragment.this.finishLoading(json, list);
            } catch (Exception e) {
                // Any exception during parsing, such as a missing "allroundapply" array, takes the
                // same initButtonInfo("1") path as a rejected response, plus a toast.
                ShenQingGuanLiListFragment.this.initButtonInfo("1");
                Log.e(this.getClass().toString(), "初始化失败", e);
                ToastUtil.show(ShenQingGuanLiListFragment.this.getActivity(), "初始化失败");
            }
        }
    }
}
