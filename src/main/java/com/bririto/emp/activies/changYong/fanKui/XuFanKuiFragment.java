/*
 * Shows the need-feedback list as a pull-to-refresh list and runs delete and submit requests for
 * its items. The base fragment gets GetDataTask through getAsyncTask. That task posts the
 * inherited argsSearch with paging values, turns each entry of feedBackList into a row map for
 * CommonPicAdapter, and passes the rows to finishLoading. noLiuChengTuPop builds a per-row action
 * popup whose delete and submit items ask for confirmation, open the shared alert dialog and start
 * DeleteAsyncTask or TiJiaoAsyncTask with the row id. Both tasks close that dialog when they
 * finish and, on success, restart ShiChangFanKuiActivity on its need-feedback tab.
 */
package com.bririto.emp.activies.changYong.fanKui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririto.core.activity.CrashApplication;
import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BaseLongClickFragment;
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

public class XuFanKuiFragment extends BaseLongClickFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view stays null if inflation or adapter setup throws, and that null is returned.
        View view = null;
        try {
            view = inflater.inflate(R.layout.common_pull_list, container, false);
            // The adapter wraps the inherited data list; its rows are maps keyed as GetDataTask
            // builds them.
            CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
            //设置适配器
            initPullListView(view, adapter, R.id.pull_refresh_list);
        } catch (Exception e) {
            Log.e(getClass().toString(), "初始化失败。", e);
        }
        return view;
    }

    /**
     * Builds the action popup for one row and stores it in the row map under popupWindow. The
     * popup is 380 pixels wide with wrapped height, and its delete and submit items are bound to
     * the given id while the view item gets url.
     */
    private void noLiuChengTuPop(Map<String, Object> map, Map<String, String> args, String url, String id, String trusteeType) {
    	View defalutCustomerView = (View) LayoutInflater.from(
                CrashApplication.getInstance()).inflate(
                R.layout.view_view_edit_delete, null);
		final PopupWindow popupWindow = new PopupWindow(defalutCustomerView,
				380, ViewGroup.LayoutParams.WRAP_CONTENT);

        //删除操作
        itemDelete(defalutCustomerView, popupWindow, id);
        //查看操作
        itemView(url, defalutCustomerView, popupWindow);
        //提交操作
        itemTiJiao(defalutCustomerView, popupWindow, id);

        map.put("popupWindow", popupWindow);
    }

    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        // A new task is returned on each call, because an AsyncTask instance can be executed only
        // once.
        return new GetDataTask();
    }

    /**
     * Posts a delete request for one promotion; params[0] must be the row id, which itemDelete
     * passes.
     */
    private class DeleteAsyncTask extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            // A failed request is logged and null is returned, so onPostExecute receives null.
            String resultStr = null;
            try{
                Map<String, String> args = new HashMap<String, String>();
                args.put("id", params[0]);
                resultStr = HttpUtils.httpPost("/app/sale/promotion/promotion-delete.action", args);
            }catch (Exception e){
               LogUtil.logError(getClass().toString(), "删除失败", e);
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                super.onPostExecute(result);
                JSONObject resultJson = JsonUtils.getJSONObject(getActivity(), result);
                // A null parse result ends the method silently, but the finally block still closes
                // the alert dialog opened before the task started.
                if(resultJson == null){
                    return;
                }

                // Only a response accepted by isReturnRight shows its msg and restarts the
                // activity; otherwise the list is left as it is.
                if(JsonUtils.isReturnRight(getActivity(), resultJson)){
                    //显示操作结果
                    ToastUtil.show(resultJson.getString("msg"));
                    //刷新列表
                    Map<String, String> args = new HashMap<String, String>();
                    // On success, restarts ShiChangFanKuiActivity on the feedback tab so that
                    // this list is refreshed.
                    args.put("currentTab", ShiChangFanKuiActivity.TAB_XU_FANG_KUI);
                	ActivityUtil.startActivityClean(getActivity(),
                			ShiChangFanKuiActivity.class, args);

                }
            }catch (Exception e){
                LogUtil.logError(getClass().toString(), "删除失败", e);
            	ToastUtil.show("删除失败");
            }finally {
            	// Runs on every path, pairing with the showAlertDialog call made in itemDelete
            	// before the task started.
            	ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * 获取数据
     *
     */
    private class GetDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... pageArg) {
            // The paging keys are written into the shared argsSearch map on each run, overwriting
            // the previous load's values, while any other keys already in the map are sent along
            // with them.
            String resultStr = null;
            try {
                Log.e(getClass().toString(), "getDataTask-加载数据");
                argsSearch.put("startOfPage", startOfPage.toString());
                argsSearch.put("pageSize", pageSize.toString());
                resultStr = HttpUtils.httpPost("/app/sale/feedback/feedback-xufankui.action", argsSearch);
                LogUtil.logDebug("feedback-xufanku==" + resultStr);
            } catch (Exception e) {
                // On failure null is returned, and onPostExecute then takes its null branch.
                Log.e(getClass().toString(), "getDataTask", e);
            }

            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                // Called before parsing so the pull indicator stops even when the response is
                // missing or rejected.
                finishPullRefresh();

                JSONObject resultObj = JsonUtils.getJSONObject(getActivity(), resultStr);
                // initButtonInfo("1") is called on every failure path: a null parse result, a
                // rejected response and an exception.
                if(resultObj == null){
                    initButtonInfo("1");
                    return;
                }

                if(JsonUtils.isReturnRight(getActivity(), resultObj)){
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    JSONArray jsonArray = resultObj.getJSONArray("feedBackList");
                    refreshFinish();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject yields null for an entry that is not an object; the
                        // getString below would then throw, and the catch reports the whole page
                        // as failed.
                        JSONObject jsonObj = jsonArray.optJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();

                        // 编号
                        map.put("leftView1", jsonObj.getString("number"));
                        // 类型
                        String jsondata=jsonObj.getString("type");
                        map.put("leftView2",jsondata);
                        // 序号、主题
                        map.put("bottomView", ((i + 1) + (toPage - 1) * pageSize) + "、"
                                + jsonObj.get("subject"));

                        // 创建日期
                        map.put("rightView", jsonObj.get("createDate"));

                        // Each row gets its own args map holding the feedback id, alongside the
                        // hosting activity.
                        Map<String, String> args = new HashMap<String, String>();
                        args.put("id", jsonObj.getString("id"));
                        map.put("args", args);
                        map.put("activity", getActivity());
                        
                        // The type text chooses the add activity. Only an exact match with 常规促销
                        // picks ChangGuiFanKuiAddActivity; any other value picks
                        // FeiChangGuiFanKuiAddActivity.
                        if (jsondata.equals("常规促销")) {
                        	map.put("intent", ChangGuiFanKuiAddActivity.class);
                        	list.add(map);
						} else {
							map.put("intent", FeiChangGuiFanKuiAddActivity.class);
                        	list.add(map);
						}
                    }
                    // Rows are handed over only after the whole array parsed without an exception,
                    // so a bad entry drops the entire page.
                    finishLoading(resultObj, list);
                }else{
                    initButtonInfo("1");
                }
            } catch (Exception e) {
                initButtonInfo("1");
                Log.e(getClass().toString(), "初始化失败", e);
                ToastUtil.show(getActivity(), "初始化失败");
            }
        }
    }

    /**
     * Wires the popup's delete item. It closes the popup, asks for confirmation, and only after 是
     * opens the alert dialog and starts DeleteAsyncTask with id.
     */
    private void itemDelete(View defalutCustomerView, final PopupWindow popupWindow, final String id){
        //删除操作
        TextView itemDelete = (TextView) defalutCustomerView
                .findViewById(R.id.itemDelete);
        itemDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    popupWindow.dismiss();
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("删除后不可再恢复，确定删除吗？")
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            try{
                                                // The alert dialog opened here is closed in the
                                                // finally block of DeleteAsyncTask.onPostExecute, so
                                                // these two calls must stay paired.
                                                ActivityUtil.showAlertDialog(getActivity());
                                                new DeleteAsyncTask().execute(id);

                                            }catch (Exception e){
                                                LogUtil.logError(getClass().toString(), "删除失败", e);
                                            	ToastUtil.show("删除失败");
                                            }
                                        }
                                    })
                            .setNegativeButton("否",
                                    new DialogInterface.OnClickListener() {
                                        // Choosing 否 only dismisses the confirmation; no request
                                        // is sent.
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                        }
                                    }).show();
                }catch (Exception e){
                    LogUtil.logError(getClass().toString(), "删除出错", e);
                    ToastUtil.show("删除出错");
                }
            }
        });
    }

    /**
     * Wires the popup's submit item with the same close, confirm, then alert-dialog-and-task
     * sequence as the delete item, but using TiJiaoAsyncTask.
     */
    private void itemTiJiao(View defalutCustomerView, final PopupWindow popupWindow, final String id){
        //提交操作
        TextView itemDelete = (TextView) defalutCustomerView
                .findViewById(R.id.itemTiJiao);
        itemDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    popupWindow.dismiss();
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("确定提交工作流吗？")
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            try{
                                                // Paired with the closeAlertDialog call in the
                                                // finally block of TiJiaoAsyncTask.onPostExecute.
                                                ActivityUtil.showAlertDialog(getActivity());
                                                new TiJiaoAsyncTask().execute(id);

                                            }catch (Exception e){
                                                LogUtil.logError(getClass().toString(), "提交失败", e);
                                            	ToastUtil.show("提交失败");
                                            }
                                        }
                                    })
                            .setNegativeButton("否",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                        }
                                    }).show();
                }catch (Exception e){
                    LogUtil.logError(getClass().toString(), "删除出错", e);
                    ToastUtil.show("删除出错");
                }
            }
        });
    }
    


    /**
     * Posts a submit request for one promotion id; as in DeleteAsyncTask, a failed request returns
     * null.
     */
    private class TiJiaoAsyncTask extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            String resultStr = null;
            try{
                Map<String, String> args = new HashMap<String, String>();
                args.put("id", params[0]);
                resultStr = HttpUtils.httpPost("/app/sale/promotion/promotion-submit.action", args);
            }catch (Exception e){
                LogUtil.logError(getClass().toString(), "提交失败", e);
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                super.onPostExecute(result);
                JSONObject resultJson = JsonUtils.getJSONObject(getActivity(), result);
                // A null parse result ends the method silently; the finally block still closes the
                // alert dialog.
                if(resultJson == null){
                    return;
                }

                // On success, shows the server's msg and restarts ShiChangFanKuiActivity on the
                // feedback tab, as the delete task does.
                if(JsonUtils.isReturnRight(getActivity(), resultJson)){
                    //显示操作结果
                    ToastUtil.show(resultJson.getString("msg"));
                    //刷新列表
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("currentTab", ShiChangFanKuiActivity.TAB_XU_FANG_KUI);
                	ActivityUtil.startActivityClean(getActivity(),
                			ShiChangFanKuiActivity.class, args);

                }
            }catch (Exception e){
                LogUtil.logError(getClass().toString(), "提交失败", e);
            	ToastUtil.show("提交失败");
            }finally {
            	// Runs on every path, so the alert dialog never stays open after a submit attempt.
            	ActivityUtil.closeAlertDialog();
            }
        }
    }
    
  
}
