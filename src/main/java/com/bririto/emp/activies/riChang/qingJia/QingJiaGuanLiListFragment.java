/*
 * Shows a paged, pull-to-refresh list of leave requests. onCreateView inflates the pull-list
 * layout and passes an adapter over the inherited data list to initPullListView, and the base
 * class gets its loader from getAsyncTask. GetDataTask posts the inherited argsSearch map with the
 * current toPage and pageSize. On the UI thread it turns each entry of noteforleaveList into a row
 * map and hands the rows to finishLoading. Each row carries an args map (id, plus procInstId when
 * present) and the target classes the adapter uses to open the detail screen and the optional
 * flow-chart link.
 */
package com.bririto.emp.activies.riChang.qingJia;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QingJiaGuanLiListFragment extends BaseLongClickFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If inflation or adapter setup throws, the error is logged and null is returned, so the
        // fragment shows no view instead of crashing.
        View view = null;
        try {
            view = inflater.inflate(R.layout.common_pull_list, container, false);

            CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
            this.initPullListView(view, adapter, R.id.pull_refresh_list);
        } catch (Exception e) {
            Log.e(getClass().toString(), "读取请假申请失败。",e);
            view = null;
        }
        return view;
    }


    /**
     * 1-病假，2-事假，3-外出办事，5-婚假，6-年假，7-产假，8-其他,9调休
     */
    private String getTypeName(int type){
        // Codes with no case, such as 4 or 0, fall through and return the empty string, so the row
        // shows only the prefix and the date.
        String rtn = "";
        switch( type ){

            case 1: rtn = "病假"; break;
            case 2: rtn = "事假"; break;
            case 3: rtn = "外出办事"; break;
            case 5: rtn = "婚假"; break;
            case 6: rtn = "年假"; break;
            case 7: rtn = "产假"; break;
            case 8: rtn = "其他"; break;
            case 9: rtn = "调休"; break;

        }
        return rtn;
    }

    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        // A new task is made on each call because an AsyncTask instance can be executed only once.
        return new GetDataTask();
    }


    private class GetDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String resultStr = null;
            try {
                Log.e(getClass().toString(), "getDataTask-加载数据");
                // Paging values are written into the shared argsSearch map before each request, so
                // any search keys already in it are sent as well; toPage and pageSize must be
                // non-null here.
                argsSearch.put("toPage", toPage.toString());
                argsSearch.put("pageSize", pageSize.toString());
                resultStr = HttpUtils.httpPost("/app/daily/noteforleave/noteforleave-list.action",
                        argsSearch);
                LogUtil.logDebug("", resultStr);
            } catch (Exception e) {
                Log.e(getClass().toString(), "getDataTask",e);
                resultStr = null;
            }
            return resultStr;
        }

        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                // The refresh indicator is stopped first, so it clears even when the response
                // below is null or rejected.
                finishPullRefresh();
                JSONObject obj = JsonUtils.getJSONObject(getActivity(), resultStr);
                if (obj == null) {
                    initButtonInfo("1");
                    return;
                }
                if (!JsonUtils.isReturnRight(getActivity(), obj)) {
                    initButtonInfo("1");
                    return;
                }
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                refreshFinish();
                if (obj.has("noteforleaveList")) {
                    JSONArray arr = obj.getJSONArray("noteforleaveList");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject tempObj = arr.optJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        // type is read as any JSON value and parsed from its string form; a
                        // non-numeric value throws, which sends the whole page to the catch block.
                        int type = Integer.parseInt(tempObj.get("type").toString());
                        map.put("leftView2", "事由:" + getTypeName(type) + "\t" + tempObj.get("createDate"));
                        // The title gets a prefix from getItemNo, computed from the page, the page
                        // size and the index i.
                        map.put("bottomView", getItemNo(toPage, pageSize, i) + tempObj.get("title").toString());
                        map.put("leftView1","编号:" + tempObj.get("number")  );
                        map.put("leftView1Append", tempObj.get("stateName") );
                        Map<String, String> mapArg = new HashMap<String, String>();
                        String proInsId = "";
                        if (tempObj.has("procInstId")) {

                            // getInt turns the id into decimal text, so a value of 0 becomes "0",
                            // which the link check below treats as having no process.
                            proInsId = tempObj.getInt("procInstId") + "";
                            mapArg.put("procInstId", proInsId);

                        }
                        mapArg.put("id", tempObj.getString("id"));
                        map.put("args", mapArg);
                        map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");

                        // The flow-chart link appears only when a process id exists, is not "0",
                        // and the state is not "10". For example, procInstId 37 with state "2"
                        // shows the link, while state "10" or no procInstId leaves rightView
                        // empty.
                        if( !StringUtils.isEmpty(proInsId)  &&
                                !proInsId.equals("0") &&
                                !"10".equals( tempObj.get("state").toString() )
                                ) {
                            map.put("rightView", "流程图");
                            map.put("rightViewIntent", LiuChengTuActivity.class);
                        }else{
                            map.put("rightView", "");
                        }
                        map.put("activity", getActivity());
                        map.put("intent", QingJiaXiangQingActivity.class);
                        list.add(map);
                    }
                }
                // finishLoading gets the whole response along with the rows; when noteforleaveList
                // is absent, the list is empty.
                finishLoading(obj, list);
            } catch (Exception e) {
                // Any parse failure in any row drops the whole page, not just that row.
                initButtonInfo("1");
                Log.e(getClass().toString(), "初始化失败",e);
                ToastUtil.show(getActivity(), "初始化失败");
            }
        }
    }

}
