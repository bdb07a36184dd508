/*
 * Shows a pull-to-refresh list of outlets (wangdians) that match a search text, and tells the host
 * activity when a search's results arrive. search() clears the shown rows, stores the text and
 * starts a BaiFangInfoAsyncTask. That task posts the stored text to the server on a background
 * thread. Back on the UI thread, it turns each returned outlet into a row map that opens
 * WangDianBaiFangXiangQingActivity. Because onPreExecute records each task as the newest, only the
 * reply of the last started task fills the list. The host must implement SearchFinish, which
 * onAttach checks, and it is called after each accepted reply.
 */
package com.bririto.emp.activies.baiFang;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.exception.MessageException;
import com.bririto.core.fragment.BasePullFragment;
import com.bririto.core.util.ActivityUtil;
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

public class WangDianXuanZePullFragment extends BasePullFragment {

    /**
     * Host activity, set in onAttach and notified after each accepted reply.
     */
    private SearchFinish searchFinish;

    /**
     * Text sent as searchName. Each task reads this field when it runs rather than its own
     * argument, so a task created by getAsyncTask queries with the last search text.
     */
    private String searchName = "";

    private WangDianXuanZeListFragmentAdapter adapter;

    /** 最近一次发起的查询，只有它的结果会加入列表 */
    private BaiFangInfoAsyncTask baiFangTask;

    /**
     * Callback the host activity must implement; onAttach rejects any activity that does not.
     */
    interface SearchFinish {
        void searchFinish();//初始化完毕时回调
    }


    /**
     * 按条件查询
     *
     * @param searchV 搜索的内容
     */
    public void search(String searchV) {
        // Rows are cleared and the adapter is told at once, so old results vanish while the new
        // query runs. The adapter is null until onCreateView has run, hence the check.
        this.data.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        this.searchName = searchV;
        this.showProcess();
        // The argument passed to execute is not read; doInBackground uses the searchName set
        // above.
        BaiFangInfoAsyncTask t = new BaiFangInfoAsyncTask();
        t.execute(searchV);
    }

    @Override

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing fast here means searchFinish is set before any reply can reach the callback in
        // onPostExecute.
        if (!(activity instanceof SearchFinish)) {
            throw new MessageException("必须实现SearchFinish接口");
        }
        this.searchFinish = (SearchFinish) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(getClass().toString(), "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.common_pull_list, container, false);
            this.adapter = new WangDianXuanZeListFragmentAdapter(this.getActivity(), this.data);
            this.initPullListView(rootView, this.adapter, R.id.pull_refresh_list);
        } catch (Exception e) {
            // On any inflation or setup error the fragment returns a null view instead of
            // crashing.
            Log.e(getClass().toString(), "初始化失败。", e);
            rootView = null;
        }
        return rootView;
    }

    private class BaiFangInfoAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so the most recently started task, whether
            // it came from search() or getAsyncTask(), becomes the only one whose result is used.
            baiFangTask = this;
        }

        @Override
        //连网读取的部分
        protected String doInBackground(String... strings) {
            String resultStr = null;
            try {
                String url = "/app/daily/customervisit/customervisitdaily/customervisitdaily-add-ui.action";
                Map<String, String> args = new HashMap<String, String>();
                args.put("searchName", WangDianXuanZePullFragment.this.searchName);
                resultStr = HttpUtils.httpPost(url, args);
            } catch (Exception e) {
                Log.e(getClass().toString(), "初始化失败", e);
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // A reply to an earlier search, overtaken by typing, is dropped.
            if (this != baiFangTask) {
                return;
            }
            try {
                super.onPostExecute(result);
                // Stops the refresh indicator before parsing, so it ends even when the reply is
                // empty or rejected.
                WangDianXuanZePullFragment.this.finishPullRefresh();//刷新完成
                JSONObject re = JsonUtils.getJSONObject(WangDianXuanZePullFragment.this.getActivity(), result);
                // A missing or unparsable reply and a reply flagged as failed both go to
                // initButtonInfo("1") without touching the list.
                if (re == null) {
                    WangDianXuanZePullFragment.this.initButtonInfo("1");
                    return;
                }
                if (JsonUtils.isReturnRight(WangDianXuanZePullFragment.this.getActivity(), re)) {
                    WangDianXuanZePullFragment.this.refreshFinish();
                    List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
                    Activity context = WangDianXuanZePullFragment.this.getActivity();
                    JSONArray ja = re.getJSONArray("wangdians");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.optJSONObject(i);

                        // Each row map carries the target activity, its extras and the outlet name
                        // as title. For example, outlet {id:"7", name:"A"} gives args {parentId:
                        // the host intent's mainId, wangdianId:"7"} and title "A".
                        Map<String, Object> temp = new HashMap<String, Object>();
                        Map<String, String> args = new HashMap<String, String>();
                        LogUtil.logDebug("","mainId=====12=="+WangDianXuanZePullFragment.this.getActivity().getIntent().getStringExtra("mainId"));
                        args.put("parentId", WangDianXuanZePullFragment.this.getActivity().getIntent().getStringExtra("mainId"));
                        args.put("wangdianId", jo.getString("id"));
                        temp.put("args", args);
                        temp.put("intent", WangDianBaiFangXiangQingActivity.class);
                        temp.put("title", jo.getString("name"));
                        temp.put("activity", context);
                        temp.put("noImg", "noImg");
                        datas.add(temp);
                    }
                    // finishLoading receives both the raw reply and the built rows. The bottom
                    // message is switched on only when at least one outlet came back.
                    WangDianXuanZePullFragment.this.finishLoading(re, datas);
                    if (!datas.isEmpty()) {
                        WangDianXuanZePullFragment.this.isShowBottomMsg(true);
                    }
                    WangDianXuanZePullFragment.this.searchFinish.searchFinish();
                } else {
                    WangDianXuanZePullFragment.this.initButtonInfo("1");
                }
            } catch (Exception e) {
                Log.e(getClass().toString(), "初始化拜访报告失败", e);
                ToastUtil.show(WangDianXuanZePullFragment.this.getActivity(), "初始化拜访报告失败。");
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        // Returns a fresh task on each call. Its onPreExecute makes it the newest, so it
        // supersedes any search still running.
        return new WangDianXuanZePullFragment.BaiFangInfoAsyncTask();
    }

}
