/*
 * Shows a pull-to-refresh list of subordinates' daily reports, one page at a time. onCreateView
 * binds a CommonPicAdapter over the inherited data list to the pull list view. getAsyncTask
 * returns a GetDataTask, which posts argsSearch with the inherited toPage and pageSize to the
 * server in the background. On the UI thread the task turns each entry of dailyPaperList into a
 * row map and hands the page to finishLoading. Each row carries the report's dpId and
 * XiaShuRiBaoXiangQingActivity as target class, and that activity loads its detail from a "dpId"
 * intent extra.
 */
package com.bririto.emp.activies.riChang.riBao;

import android.app.Activity;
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

public class XiaShuRiBaoFragment extends BaseLongClickFragment {
    @Override
    public void onAttach(Activity activity) {
        Log.e(getClass().toString(), "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(getClass().toString(), "onCreate");
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflating or binding throws, the error is logged and null is returned, so the
        // fragment gets no view.
        View view = null;
        try {
            //加载视图
            view = inflater.inflate(R.layout.common_pull_list, container, false);
            //构建适配器
            CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
            //进行视图/适配器的绑定
            initPullListView(view, adapter, R.id.pull_refresh_list);
        } catch (Exception e) {
            Log.e(getClass().toString(), "读取失败。", e);
            view = null;
        }
        return view;
    }

    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        // A new task is built on every call, since an AsyncTask instance can be executed only
        // once.
        return new GetDataTask();
    }

    @SuppressWarnings("unchecked")
    private class GetDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String content = null;
            try {
                Log.e(getClass().toString(), "getDataTask-加载数据");
                // The paging values are written into the shared argsSearch map before each
                // request, replacing those of the previous page.
                argsSearch.put("toPage", toPage.toString());
                argsSearch.put("pageSize", pageSize.toString());
                content = HttpUtils.httpPost("/app/daily/dailypaper/dailypaper" +
                        "/dailypaper-xiashu-list.action", argsSearch);
                LogUtil.logDebug("下属日报" + content);
            } catch (Exception e) {
                Log.e(getClass().toString(), "getDataTask", e);
            }
            // Stays null when the request throws.
            return content;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                // The pull-refresh indicator is stopped first so that it also ends on the early
                // returns below.
                finishPullRefresh();
                //将服务器返回的字符串转换成json集合
                JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
                if (json == null) {
                    // A failed parse and a server error both end in initButtonInfo("1") with no
                    // rows added.
                    initButtonInfo("1");
                    return;
                }
                //检查是否返回正确消息
                if (!JsonUtils.isReturnRight(getActivity(), json)) {
                    initButtonInfo("1");
                    return;
                }
                //获取上拉下拉的集合数据
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                //转换数据
                JSONArray objArray = json.getJSONArray("dailyPaperList");
                //让上拉下拉列表做刷新完成的动作
                refreshFinish();
                //加载数据
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject obj = objArray.optJSONObject(i);
                    Map<String, Object> map0 = new HashMap<String, Object>();
                    //设置日报标题
                    map0.put("leftView1", obj.getString("title"));
                    //设置填写人姓名
                    map0.put("leftView2", "填写人:" + obj.getString("name"));
                    //设置日报内容
                    String contentStr = obj.get("content").toString();
                    // Previews longer than 30 characters keep their first 30 plus "...": a
                    // 45-character text becomes 33 characters, while one of exactly 30 is kept as
                    // is.
                    if (contentStr.length() > 30) {
                        contentStr = contentStr.substring(0, 30) + "...";
                    }
                    // The preview is prefixed with getItemNo for this page, page size and row
                    // index.
                    map0.put("bottomView", getItemNo(toPage, pageSize, i) + contentStr);
                    //设置填写日报时间
                    map0.put("rightView", obj.getString("subDate"));
                    //设置跳转传参
                    Map<String, String> args = new HashMap<String, String>();
                    // dpId is the only parameter put in the row's args; the detail activity
                    // expects it as its "dpId" extra.
                    args.put("dpId", obj.getString("dpId"));
                    map0.put("args", args);
                    map0.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                    map0.put("activity", getActivity());
                    map0.put("intent", XiaShuRiBaoXiangQingActivity.class);
                    list.add(map0);
                }
                // Reached only if every entry converted; an exception inside the loop drops the
                // whole page and goes to the catch.
                finishLoading(json, list);
            } catch (Exception e) {
                initButtonInfo("1");
                Log.e(getClass().toString(), "初始化失败", e);
                ToastUtil.show(getActivity(), "初始化失败");
            }
        }
    }
}
