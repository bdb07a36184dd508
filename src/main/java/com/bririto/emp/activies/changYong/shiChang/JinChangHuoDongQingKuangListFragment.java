/*
 * Paged list of activity entries for the record id in the host activity's intent. The base class
 * drives loading through getAsyncTask; GetDataTask posts paging values and the id, turns each
 * returned item into a row map for CommonPicAdapter, and hands the rows to finishLoading. Each row
 * carries the fields the detail screen reads from its intent, plus its target class.
 */
package com.bririto.emp.activies.changYong.shiChang;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动情况 列表Fragment
 *
 */
public class JinChangHuoDongQingKuangListFragment  extends BaseLongClickFragment {

    /************************************创建View Begin**************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflating or wiring the list fails, null is returned and the fragment shows no view.
        View view = null;
        try {
            view = inflater.inflate(R.layout.common_pull_list, container, false);
            CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
            initPullListView(view, adapter, R.id.pull_refresh_list);
        } catch (Exception e) {
            Log.e(getClass().toString(), "读取数据失败。", e);
            view = null;
        }

        return view;
    }
    /**
     * 数据显示前获取数据 异步任务
     */
    @Override
    public AsyncTask<String,?,?> getAsyncTask() {
        return  new GetDataTask();
    }

    /**
     * 获得数据异步任务
     *
     */
    private class GetDataTask extends AsyncTask<String,Integer,String> {

        @Override
        protected String doInBackground(String... args) {
            String str = null;
            try{
                Log.e(getClass().toString(), "getDataTask-加载数据");
                // argsSearch, toPage and pageSize are inherited; the same map is reused for every
                // page request, so keys are overwritten rather than added.
                argsSearch.put("toPage",toPage.toString());
                argsSearch.put("pageSize",pageSize.toString());
                argsSearch.put("id",getActivity().getIntent().getStringExtra("id"));
                String url = "/app/sale/approach/approach-zhiXing-list.action";
                str = HttpUtils.httpPost(url, argsSearch);
            }catch (Exception e){
                Log.e(getClass().toString(), "getDataTask", e);
            }
            return str;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);

                // The pull-refresh indicator is stopped before parsing, so it ends even when the
                // reply is bad.
                finishPullRefresh();

                JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
                if (json == null) {
                    // Each failure path calls initButtonInfo with "1", including the catch block
                    // below.
                    initButtonInfo("1");
                    return;
                }
                if(!JsonUtils.isReturnRight(getActivity(), json)){
                    initButtonInfo("1");
                    return ;
                }
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                // getJSONArray throws if the reply has no list, which goes to the catch and shows
                // the failure toast.
                JSONArray objArray =  json.getJSONArray("list");
                refreshFinish();
                for(int i =0 ;i < objArray.length(); ++i){
                    JSONObject obj = objArray.optJSONObject(i);
                    Map<String, Object> map0 = new HashMap<String, Object>();

                    String empName = obj.getString("empName");
                    String dgName = obj.getString("dgName");
                    // A non-empty dgName replaces the submitter name: empName "A" with dgName "B"
                    // shows 提交人：B, while an empty dgName keeps "A".
                    if(!StringUtils.isEmpty(dgName)){
                        empName = dgName;
                    }

                    map0.put("leftView1","提交人："+empName);
                    String date = obj.getString("date");
                    map0.put("leftView2",date);
                      String remark = obj.getString("neiRong");
                    map0.put("bottomView","活动描述："+remark);
                    Map<String, String> args= new HashMap<String, String>();
                    args.put("id", obj.getString("id"));
                    map0.put("args",args);
                    map0.put("KEEP_ACTIVITY_KEY","KEEP_ACTIVITY_KEY");
                    map0.put("activity",getActivity());
                    map0.put("intent",JinChangHuoDongZhiXingXiangQingActivity.class);

                    // This map replaces the args entry put above; its keys id, empName, date,
                    // remark and wdName are the names the detail activity reads from its intent.
                    Map<String, String> args21= new HashMap<String, String>();
                    args21.put("id", obj.getString("id"));
                    args21.put("empName", empName);
                    args21.put("date",date);
                    args21.put("remark", remark );
                    args21.put("wdName",getActivity().getIntent().getStringExtra("wdName"));

                    map0.put("args",args21);
                    list.add(map0);

                }
                // finishLoading receives both the raw reply and the built rows.
                finishLoading(json, list);

            } catch (Exception e) {
                initButtonInfo("1");
                Log.e(getClass().toString(), "初始化失败", e);
                ToastUtil.show(getActivity(),"初始化失败");
            }
        }

    }

}
