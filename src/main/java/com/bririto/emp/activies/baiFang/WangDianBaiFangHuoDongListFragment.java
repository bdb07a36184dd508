/*
 * Loads the activities recorded for one outlet and shows them in a pull-to-refresh list. The base
 * fragment runs the task that getAsyncTask returns. That task's background step posts the outlet
 * id from the fragment arguments to the server. Its UI step turns the returned JSON list into row
 * maps, each holding display text, the id and name to pass on, and the activity class to open,
 * chosen from the row's type label.
 */
package com.bririto.emp.activies.baiFang;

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
import com.bririto.emp.activies.changYong.shiChang.ChangGuiHuoDongQingKuangActivity;
import com.bririto.emp.activies.changYong.shiChang.FeiChangGuiHuoDongQingKuangActivity;
import com.bririto.emp.activies.changYong.shiChang.JinChangHuoDongQingKuangActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网点活动拜访
 */
public class WangDianBaiFangHuoDongListFragment extends BaseLongClickFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View baseView = null;
        // A failure while inflating or wiring the list is logged and yields a null view instead of
        // propagating.
        try {
            baseView = inflater.inflate(R.layout.common_pull_list, container, false);
            CommonPicAdapter adapter = new CommonPicAdapter(this.getActivity(), data);
            this.initPullListView(baseView, adapter, R.id.pull_refresh_list);
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "读取网点活动拜访数据失败。", e);
            baseView = null;
        }
        return baseView;
    }

    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        // A new task is returned on each call, since an AsyncTask instance can be executed only
        // once.
        return new GetDataTask();
    }

    private class GetDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = null;

            try {

                Log.e(this.getClass().toString(), "getDataTask-加载数据");
                // The argument is read under wangdianId but sent as wangDianId, added to the
                // shared argsSearch map; missing arguments throw here and end as a null result.
                argsSearch.put("wangDianId", getArguments().getString("wangdianId"));
                //取得服务器端数据
                String toServerUrl = "/app/daily/baiFang/huoDong/huoDong-wangDian.action";
                result = HttpUtils.httpPost(toServerUrl, argsSearch);
                LogUtil.logDebug("网点活动拜访", result);

            } catch (Exception e) {
                Log.e(this.getClass().toString(), "getDataTask", e);
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                super.onPostExecute(result);
                // The refresh indicator stops before any check, so it also ends on failed or
                // rejected responses.
                finishPullRefresh();

                JSONObject jsonObjectResult = JsonUtils.getJSONObject(getActivity(), result);
                // An unparseable body and a response flagged as not successful end the same way,
                // with initButtonInfo("1") and no rows.
                if(null==jsonObjectResult){
                    initButtonInfo("1");
                    return;
                }else if (!JsonUtils.isReturnRight(getActivity(), jsonObjectResult)) {
                    initButtonInfo("1");
                    return;
                }

                //刷新数据所需数据集合
                List<Map<String, Object>> listArray = new ArrayList<Map<String, Object>>();

                JSONArray jsonArray = jsonObjectResult.getJSONArray("list");
                Map<String, Object> result1 = null;
                JSONObject listObj = null;//获取json对象
                String leiXing= null;
                //获取刷新数据所需数据
                refreshFinish();
                // getString throws on an absent key and optJSONObject yields null for a non-object
                // entry; either aborts into the catch, so one bad entry drops the whole page.
                for (int i = 0; i < jsonArray.length(); i++) {
                    //json 转化为map集合的参数
                    listObj = jsonArray.optJSONObject(i);
                    result1 = new HashMap<String, Object>();
                    result1.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                    result1.put("leftView1", listObj.getString("name"));
                    leiXing = listObj.getString("leiXing");
                    result1.put("leftView2", leiXing+"   "+listObj.getString("feiYongLeiXing"));

                    // The bottom text stacks three lines, e.g. product A, riQi R and diZhi D
                    // become "A\nR\nD".
                    result1.put("bottomView", listObj.getString("product")+"\n"+listObj.getString("riQi") +"\n"+listObj.getString("diZhi"));
                    LogUtil.logDebug("活动类型=="+leiXing);
                    //跳转所需参数
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("id", listObj.getString("id"));
                    args.put("wdName", listObj.getString("name"));

                    result1.put("args", args);
                    result1.put("activity", getActivity());
                    // Matching is on the full label, prefix included: only exactly "活动类型：常规促销" or
                    // "活动类型：进场" selects those screens, and any other value opens
                    // FeiChangGuiHuoDongQingKuangActivity.
                    if(leiXing.equals("活动类型：常规促销"))
                        result1.put("intent", com.bririto.emp.activies.changYong.shiChang.ChangGuiHuoDongQingKuangActivity.class);
                    else
                    if(leiXing.equals("活动类型：进场"))
                        result1.put("intent", com.bririto.emp.activies.changYong.shiChang.JinChangHuoDongQingKuangActivity.class);
                    else
                        result1.put("intent", com.bririto.emp.activies.changYong.shiChang.FeiChangGuiHuoDongQingKuangActivity.class);
                    listArray.add(result1);
                }
                // Rows are handed over together with the whole response object, only after every
                // entry converted.
                finishLoading(jsonObjectResult, listArray);
            } catch (Exception e) {
                // Any conversion error gets the same initButtonInfo("1") as a rejected response,
                // plus a toast.
                initButtonInfo("1");
                Log.e(this.getClass().toString(), "初始化失败", e);
                ToastUtil.show(getActivity(), "初始化失败");
            }
        }
    }
}
