/*
 * Shows the user's members as a pull-to-refresh list of picture rows backed by CommonPicAdapter.
 * getAsyncTask supplies the loader, InitAsyncTask. It writes paging values into the shared
 * argsSearch map, posts the map to the member-list endpoint, and turns each returned member into a
 * row map that also carries what is needed to open HuiYuanXiangQingActivity. Rows go to
 * finishLoading, while a null, rejected or unparsable response calls initButtonInfo("1").
 */
package com.bririto.emp.activies.keHu.huiYuan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BasePullFragment;
import com.bririto.core.util.AppConstants;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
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
 * Description : 我的会员界面
 */
public class WoDeHuiYuanFragment extends BasePullFragment {

    @Override
    public View onCreateView(LayoutInflater inflater ,	ViewGroup container , Bundle savedInstanceState){
        try
        {
            View view = inflater.inflate(R.layout.common_pull_list, container, false);
            // The adapter wraps the inherited data list.
            CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
            
            initPullListView(view, adapter, R.id.pull_refresh_list);
            
            return view;
        }catch(Exception e){
            	Log.e(this.getClass().toString(), "初始化失败。", e);

            // Returning null after a failure leaves the fragment without a view.
            return null;
        }
    }
    
    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        // A new task is returned on each call because an AsyncTask instance can run only once.
        return new InitAsyncTask();
    }
    
    private class InitAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String resultStr = null;
            try
            {
                // The paging values are written into the shared argsSearch map on each load, so
                // the request sends the current toPage and pageSize along with whatever else the
                // map holds.
                argsSearch.put("toPage", toPage.toString());
                argsSearch.put("pageSize", pageSize.toString());
                resultStr = HttpUtils.httpPost("/app/sale/huiYuan/zhuanYeBangHuiYuan-list.action", argsSearch);
                AppConstants.showArgsForm(argsSearch);
                LogUtil.logDebug(this.getClass().toString(), resultStr);
            }
            catch(Exception e)
            {
                Log.e(this.getClass().toString(), "查询失败" ,e);
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String result) {
            try
            {
                super.onPostExecute(result);
                // The pull indicator is stopped before parsing, so it ends even when the response
                // is null or rejected.
                finishPullRefresh();
                JSONObject obj = JsonUtils.getJSONObject(getActivity(), result);
                if(obj == null)
                {
                    initButtonInfo("1");
                }
                else
                {
                    if(JsonUtils.isReturnRight(getActivity(), obj))
                    {
                    	refreshFinish();
                        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        JSONArray objArray = obj.getJSONArray("list");
                        // Each member becomes a row: leftView1 is the name with the card number in
                        // brackets, so card 1002 gives "name (1002)". leftView2 shows the points,
                        // rightView the phone, and bottomView the outlet, or <暂无> when it is
                        // empty.
                        for(int i = 0; i < objArray.length(); i++){
                        	JSONObject dataObj = objArray.optJSONObject(i);
                            Map<String, Object> showInfo = new HashMap<String, Object>(); 
                            showInfo.put("leftView1", dataObj.get("xingMing") + " (" + dataObj.get("kaHao") + ")");//会员姓名
                            showInfo.put("leftView2", "积分 : " + dataObj.get("jiFen"));//积分
                            showInfo.put("rightView", dataObj.get("shouJiHao"));//手机号
                            // getString throws if suoShuWangDian, id, zhaoPian or suoShuWangDianId
                            // is missing, and that sends the whole page to the catch block.
                            String wangDianName = dataObj.getString("suoShuWangDian");//网点名称
                            String id = dataObj.getString("id");
                            showInfo.put("bottomView", "所属网点: " + (StringUtils.isEmpty(wangDianName)?"<暂无>":wangDianName));//所属网点
                            showInfo.put("phoneCall", "");
                            showInfo.put("image", dataObj.getString("zhaoPian"));//会员照片
                            showInfo.put("activity", getActivity());
                            showInfo.put("intent", HuiYuanXiangQingActivity.class);
                            showInfo.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                            // Outlet id, member id and outlet name are stored under args, next to
                            // the detail activity class under intent.
                            Map<String, String> args = new HashMap<String, String>();
                            args.put("wangDianId", dataObj.getString("suoShuWangDianId"));
                            args.put("id", id);
                            args.put("wangdianName", wangDianName);
                            showInfo.put("args", args);
                            list.add(showInfo); 
                        }
                        // finishLoading receives both the parsed response and the built rows.
                        finishLoading(obj, list);
                    }
                    else  
                    {
                        initButtonInfo("1");
                    }
                }
            }
            catch(Exception e)
            {
                // A parse error resets the button state just like a null or rejected response, and
                // also shows a toast.
                initButtonInfo("1");
                Log.e(this.getClass().toString(), "初始失败" ,e);
                ToastUtil.show(getActivity(), "初始化失败。");
            }
        }
    
    }

}
