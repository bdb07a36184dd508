/*
 * Pull-to-refresh list of the user's own check-ins. getAsyncTask supplies the task that loads a
 * page: it posts toPage and pageSize inside argsSearch to the list-my endpoint and turns every
 * JSON record into a row map for CommonPicAdapter. Each row holds display texts plus the host
 * activity, the detail class QianDaoXiangQingActivity and the string arguments for it;
 * finishLoading receives the response and the rows.
 */
package com.bririto.emp.activies.baiFang.qianDao;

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
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 需要下拉刷新的fragment
 *
 */
public class QianDaoPullFragment extends BaseLongClickFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            // 加载fragment的布局
            view = inflater.inflate(R.layout.common_pull_list, container, false);
            // The adapter is bound to the inherited data list, which finishLoading fills.
            CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
            this.initPullListView(view, adapter, R.id.pull_refresh_list);
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "初始化失败。", e);
            view = null;
        }

        return view;
    }

    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        return new InitAsyncTask();
    }

    private class InitAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // 输入参数：pageSize/toPage
                argsSearch.put("toPage", toPage.toString());
                argsSearch.put("pageSize", pageSize.toString());

                String url = "/app/daily/qianDao/qianDao/qianDao-list-my.action";
                result = HttpUtils.httpPost(url, argsSearch);
                LogUtil.logDebug(this.getClass().toString(), result);
            } catch (Exception e) {
                Log.e(this.getClass().toString(), "查询失败", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);

                // The refresh indicator is stopped before parsing, so it also stops when the
                // response is unusable.
                finishPullRefresh();
                JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
                // A null or non-success response calls initButtonInfo("1") and delivers no rows.
                if (json == null) {
                    initButtonInfo("1");
                    return;
                }

                if (!JsonUtils.isReturnRight(getActivity(), json)) {
                    initButtonInfo("1");
                    return;
                }

                {
                    Map<String, Object> map;
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    JSONArray objArray = json.getJSONArray("list");
                    refreshFinish();
                    for (int i = 0; i < objArray.length(); i++) {
                        JSONObject obj = objArray.optJSONObject(i);
                        map = new HashMap<String, Object>();
                        // Display texts: for leiXingName "A" and remark "B", leftView1 reads
                        // "A：B"; leftView2 holds check-in and fix times, bottomView the address.
                        map.put("noImage", "noImage");
                        map.put("leftView1",
                                obj.getString("leiXingName") + "：" + obj.getString("remark"));
                        map.put("leftView2",
                                "签到时间：" + obj.getString("qianDaoShiJian") + "  定位时间：" + obj.getString("dingWeiShiJian"));
                        map.put("bottomView", "签到地址：" + obj.getString("diZhi") + " 附近");

                        // 参数
                        map.put("activity", getActivity());
                        map.put("intent", QianDaoXiangQingActivity.class);
                        map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                        Map<String, String> args = new HashMap<String, String>();
                        // getString throws when a key is absent, which aborts the whole page into
                        // the catch and shows a toast instead of a partial list.
                        args.put("qianDaoShiJian", obj.getString("qianDaoShiJian"));
                        args.put("dingWeiShiJian", obj.getString("dingWeiShiJian"));
                        args.put("leiXingName", obj.getString("leiXingName"));
                        args.put("jingDu", obj.getString("jingDu"));
                        args.put("weiDu", obj.getString("weiDu"));
                        args.put("remark", obj.getString("remark"));
                        args.put("id", obj.getString("id"));
                        args.put("empName", obj.getString("empName"));
                        args.put("diZhi", obj.getString("diZhi"));
                        map.put("args", args);

                        list.add(map);
                    }
                    // Receives the raw response along with the rows, in response order.
                    finishLoading(json, list);
                }
            } catch (Exception e) {
                Log.e(this.getClass().toString(), "初始失败", e);
                ToastUtil.show(getActivity(), "初始化失败。");
            }
        }

    }
}
