/*
 * Loads pages of product-quality complaint applications from the server and turns each record into
 * a row map for CommonPicAdapter. onCreateView wires the adapter to the inherited data list and
 * the pull-to-refresh view, and getAsyncTask supplies GetDataTask. The task's background step
 * posts the paging values in the shared argsSearch map. Its UI-thread step parses the JSON and
 * hands the rows to finishLoading. An unparsable or rejected response, or any exception, ends in
 * initButtonInfo("1") instead of new rows.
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

public class ChanPinTouSuShenQingListFragment extends BaseLongClickFragment{

    /**
     * Returning null on failure leaves the fragment without a view, so the list does not appear.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            View view = inflater
                    .inflate(R.layout.common_pull_list, container, false);
            CommonPicAdapter commonAddessAdapter = new CommonPicAdapter(
                    getActivity(), data);
            initPullListView(view, commonAddessAdapter, R.id.pull_refresh_list);
            return view;
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "读取产品质量投诉数据失败。", e);
            return null;
        }
    }

    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        // A new task is built on every call because an AsyncTask instance can execute only once.
        return new ChanPinTouSuShenQingListFragment.GetDataTask();
    }

    /**
     * Runs the HTTP request off the main thread and builds rows back on it, reading and writing
     * the enclosing fragment's paging fields and argsSearch.
     */
    private class GetDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String resultStr = null;
            try {
                Log.e(this.getClass().toString(), "getDataTask-加载数据");
                // startOfPage and pageSize are copied into argsSearch just before each request, so
                // the post carries the paging values current at that moment.
                argsSearch.put("startOfPage", startOfPage.toString());
                argsSearch.put("pageSize", pageSize.toString());
                resultStr = HttpUtils
                        .httpPost(
                                "/app/sale/business/productQuality/productQuality-list.action",
                                argsSearch);
            } catch (Exception e) {
                Log.e(this.getClass().toString(), "getDataTask", e);
            }
            // Stays null when the post throws, and that null is what onPostExecute then tries to
            // parse.
            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                finishPullRefresh();
                JSONObject json = JsonUtils.getJSONObject(getActivity(),
                        resultStr);
                // A response that could not be parsed and one that isReturnRight rejects both end
                // in initButtonInfo("1"), with no rows added.
                if (json == null) {
                    initButtonInfo("1");
                } else if (JsonUtils.isReturnRight(getActivity(), json)) {
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    JSONArray objArray = json.getJSONArray("list");
                    refreshFinish();
                    // Each element becomes one row map keyed by view slot names. obj.get and
                    // obj.getString throw when a key is missing, which sends the whole page to the
                    // catch block rather than skipping the record.
                    for (int i = 0; i < objArray.length(); i++) {
                        JSONObject obj = objArray.optJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("leftView2",
                                "申请人:" + obj.get("employeeName") + " "
                                        + obj.get("createDate"));
                        // The bottom text is the value getItemNo returns for this page offset and
                        // index, followed directly by the title with no separator.
                        map.put("bottomView",
                                String.valueOf(getItemNo(startOfPage, Integer.valueOf(i)))
                                        + obj.get("title"));
                        map.put("leftView1", "编号:" + obj.get("number"));
                        map.put("rightView", obj.get("createDate"));
                        map.put("leftView1Append", obj.get("stateName"));
                        // args holds the record's procInstId and id under those same keys and is
                        // stored on the row as a nested map.
                        Map<String, String> args = new HashMap<String, String>();
                        String proInsId = obj.getString("procInstId");
                        args.put("procInstId", proInsId);
                        args.put("id", obj.getString("id"));
                        map.put("args", args);
                        // For a record with id 42 this yields
                        // /productquality.do?command=processRequest&isView=isView&ID=42.
                        String url = "/productquality.do?command=processRequest&isView=isView&ID="
                                + obj.getString("id");
                        map.put("url", url);
                        map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                        // Decides the final rightView. A process instance id that is empty or "0",
                        // or a record in the draft state, gets a blank right view and no
                        // flow-chart target. Any other record gets the flow-chart label and
                        // LiuChengTuActivity.
                        if (StringUtils.isEmpty(proInsId)
                                || proInsId.equals("0")
                                || "草稿".equals(obj.get("stateName"))) {
                            map.put("rightView", "");
                        } else {
                            map.put("rightView", "流程图");
                            map.put("rightViewIntent", LiuChengTuActivity.class);
                        }
                        map.put("activity", getActivity());
                        Class webActivityClass = WebViewActivity.class;
                        map.put("intent", webActivityClass);
                        list.add(map);
                    }
                    // finishLoading receives the whole response object as well as the rows built
                    // from its list array.
                    finishLoading(json, list);
                } else {
                    initButtonInfo("1");
                }
            } catch (Exception e) {
                // Covers malformed records and JSON errors as well as request failures; the user
                // sees a toast, and rows built before the error are never handed to finishLoading.
                initButtonInfo("1");
                Log.e(this.getClass().toString(), "初始化失败", e);
                ToastUtil.show(getActivity(), "初始化失败");
            }
        }
    }

}
