/*
 * Shows, as a pull-to-refresh list, the products awaiting entry approval for the store whose
 * wangdianId is in the host activity's intent. The base fragment obtains the loader from
 * getAsyncTask. That task posts the store id, and onPostExecute turns each element of the
 * response's "list" array into a row map for CommonPicAdapter. The rows then go to finishLoading.
 */
package com.bririto.emp.activies.baiFang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BasePullFragment;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.zongHe.chanPin.ProductXiangQingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//待审批的进场产品列表
public class DaiShenPiJinChanPullFragment extends BasePullFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null when inflating or list setup throws, and that null is returned to the
        // framework.
        View view = null;
        try {
            view = inflater.inflate(R.layout.common_pull_list, container, false);

            // The adapter is given the base fragment's data list, which is filled through
            // finishLoading.
            CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
            initPullListView(view, adapter, R.id.pull_refresh_list);
        } catch (Exception e) {
            Log.e(getClass().toString(), "初始化失败。", e);
            view = null;
        }

        return view;
    }

    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        return new IPResultInfoAsyncTask();
    }

    //查询待审批的进场产品
    private class IPResultInfoAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... nameAndPwd)
        {
            String result;
            try {
                Map<String, String> args = new HashMap<>();
                // The store id is read from the host activity's intent, so the fragment must still
                // be attached when the query runs.
                args.put("wangdianId", getActivity().getIntent().getStringExtra("wangdianId"));
                result = HttpUtils.httpPost("/app/daily/customervisit/customervisitdaily/wangDian-shenPiZhong-tiaoMa.action", args);
                LogUtil.logDebug("待审批", result);
            } catch (Exception e) {
                Log.e(getClass().toString(), "查询失败", e);
                // A null result makes onPostExecute take the initButtonInfo("1") path.
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            try {
                super.onPostExecute(result);
                // Called before any parsing, so the refresh indicator stops even when the response
                // is null or rejected.
                finishPullRefresh();
                JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
                if (json == null) {
                    initButtonInfo("1");
                    return;
                }

                if (!JsonUtils.isReturnRight(getActivity(), json)) {
                    initButtonInfo("1");
                    return;
                }
                refreshFinish();
                List<Map<String, Object>> datas = new ArrayList<>();
                // A response without a "list" array throws here and ends in the catch's toast.
                JSONArray objArray = json.getJSONArray("list");
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject obj = objArray.optJSONObject(i);
                    // Each row uses fixed keys read by CommonPicAdapter: text for three slots,
                    // plus activity, target class and args so tapping opens
                    // ProductXiangQingActivity with that productId; for example lingShouJia 5
                    // becomes "   卖场零售价：5 元".
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("noImage", "noImage");

                    map.put("leftView1", ("产品：" + obj.get("productName")));
                    map.put("bottomView", ("   卖场零售价：" + obj.get("lingShouJia") + " 元"));
                    map.put("leftView2", ("申请日期：" + obj.getString("jinChangRiQi") + "    进场费：" + obj.getString("jinChangFei") + " 元"));

                    map.put("activity", getActivity());
                    map.put("activity", getActivity());
                    map.put("intent",   ProductXiangQingActivity.class);
                    map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");

                    Map<String, String> args = new HashMap<>();
                    args.put("productId", obj.getString("productId"));
                    map.put("args", args);

                    datas.add(map);
                }
                // The bottom message is turned on only when at least one row arrived.
                finishLoading(json, datas);
                if(!datas.isEmpty()) isShowBottomMsg(true);
            } catch (Exception e) {
                Log.e(getClass().toString(), "初始失败", e);
                ToastUtil.show(getActivity(), "初始化失败。");
            }
        }
    }
}
