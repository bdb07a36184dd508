/*
 * Shows a paged, pull-to-refresh list of feedback reports loaded from the server and gives each
 * editable row a popup of actions. GetDataTask posts the inherited paging fields, turns each entry
 * of feedBackList into a row map for CommonPicAdapter, and hands the rows to finishLoading. Rows
 * with no process instance, or in draft, get a popup with delete, view and submit items; other
 * rows get a flowchart link. The delete and submit tasks post the row id, show the server message,
 * reopen ShiChangFanKuiActivity on tab 1, and close the progress dialog that the click handler
 * opened before starting them.
 */
package com.bririto.emp.activies.changYong.fanKui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririto.core.activity.CrashApplication;
import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BaseLongClickFragment;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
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

/**
 * Relies on fields inherited from BaseLongClickFragment (data, argsSearch, startOfPage, pageSize,
 * toPage). The loader and the list adapter share their state through these fields.
 */
public class FanKuiBaoGaoFragment extends BaseLongClickFragment {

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

    /**
     * Wraps the inherited data list in a CommonPicAdapter, so rows that finishLoading adds to that
     * list can appear here. If inflation or setup throws, the error is logged and null is
     * returned, which leaves the fragment without a view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.common_pull_list, container, false);
            CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
            this.initPullListView(view, adapter, R.id.pull_refresh_list);
        } catch (Exception e) {
            Log.e(getClass().toString(), "读取待办流程失败。", e);
            view = null;
        }
        return view;
    }

    /**
     * Builds a fixed 380-pixel-wide popup whose delete, view and submit items are bound to this
     * row's id and url. The popup is stored in the row map under popupWindow, so each row holds
     * its own popup instance.
     */
    private void noLiuChengTuPop(Map<String, Object> map, Map<String, String> args, final String url, String id, String number) {
        View defalutCustomerView = LayoutInflater.from(CrashApplication.getInstance()).inflate(R.layout.view_view_edit_delete, null);
        final PopupWindow popupWindow = new PopupWindow(defalutCustomerView, 380, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemDelete(defalutCustomerView, popupWindow, id);
        itemView(url, defalutCustomerView, popupWindow);
        itemTiJiao(defalutCustomerView, popupWindow, id);
        map.put("popupWindow", popupWindow);
    }

    /**
     * Returns a new task on every call, because an AsyncTask instance can only be executed once.
     */
    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        return new GetDataTask();
    }

    /**
     * Dismisses the popup before asking for confirmation, so the popup and the dialog are never
     * shown together. On yes, it opens the progress dialog and then starts the delete.
     * DeleteAsyncTask closes that dialog in its finally block. No does nothing.
     */
    private void itemDelete(View defalutCustomerView, final PopupWindow popupWindow, final String id) {
        TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemDelete);
        itemDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    popupWindow.dismiss();
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除后不可再恢复，确定删除吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ActivityUtil.showAlertDialog(getActivity());
                                new DeleteAsyncTask().execute(id);
                            } catch (Exception e) {
                                LogUtil.logError(getClass().toString(), "删除失败", e);
                                ToastUtil.show("删除失败");
                            }
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { }
                    }).show();
                } catch (Exception e) {
                    LogUtil.logError(getClass().toString(), "删除出错", e);
                    ToastUtil.show("删除出错");
                }
            }
        });
    }

    /**
     * Works like itemDelete, but on yes it starts TiJiaoAsyncTask to submit the workflow for this
     * id. The local variable is bound to the itemTiJiao view, even though it is named itemDelete.
     */
    private void itemTiJiao(View defalutCustomerView, final PopupWindow popupWindow, final String id) {
        TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemTiJiao);
        itemDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    popupWindow.dismiss();
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定提交工作流吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ActivityUtil.showAlertDialog(getActivity());
                                new TiJiaoAsyncTask().execute(id);
                            } catch (Exception e) {
                                LogUtil.logError(getClass().toString(), "提交失败", e);
                                ToastUtil.show("提交失败");
                            }
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { }
                    }).show();
                } catch (Exception e) {
                    LogUtil.logError(getClass().toString(), "删除出错", e);
                    ToastUtil.show("删除出错");
                }
            }
        });
    }

    /**
     * Fetches one page of feedback reports on a background thread, then builds the row maps on the
     * UI thread.
     */
    private class GetDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... args) {
            String result = null;
            try {
                Log.e(getClass().toString(), "getDataTask-加载数据");
                // Writes the current paging values into the shared argsSearch map before each
                // post, so every request carries the page offset and size next to any search
                // arguments already in the map.
                argsSearch.put("startOfPage",startOfPage.toString());
                argsSearch.put("pageSize",pageSize.toString());
                result = HttpUtils.httpPost("/app/sale/feedback/feedback-list.action",argsSearch);
                LogUtil.logDebug("feedback==" + result);
            } catch (Exception e) {
                Log.e(getClass().toString(), "getDataTask", e);
            }
            // Stays null if the request threw. onPostExecute treats null as a failed load.
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                // Runs before any check, so the pull-refresh indicator stops on both the failure
                // and the success paths.
                finishPullRefresh();
                JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
                // A null or error response resets the button state with "1" and builds no rows.
                if (null == json) {
                    initButtonInfo("1");
                    return;
                }
                if (!JsonUtils.isReturnRight(getActivity(), json)) {
                    initButtonInfo("1");
                    return;
                }
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                String type="";
                // getJSONArray throws if feedBackList is missing. The outer catch then resets the
                // buttons and shows a toast.
                JSONArray objArray = json.getJSONArray("feedBackList");
                refreshFinish();
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject obj = objArray.optJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("leftView1", obj.getString("number"));

                    type=obj.getString("type");
                    // Type "0" is labelled as a regular promotion. Every other type value is
                    // labelled as non-regular.
                    if(type.equals("0")){
                        map.put("leftView2", "常规促销 "+obj.get("createDate"));
                    }else{
                        map.put("leftView2", "非常规促销 "+obj.get("createDate"));
                    }

                    // Numbers rows across pages using toPage, not startOfPage. For example, with
                    // toPage 2 and pageSize 10, the first row (i 0) is shown as 11.
                    map.put("bottomView", (i + 1 + (toPage - 1) * pageSize) + "、" + obj.get("title"));

                    String stateName = obj.getString("stateName");
                    map.put("leftView1Append", stateName);
                    map.put("stateName", stateName);
                    map.put("state", obj.get("state"));
                    // Carries procInstId and id for the screens opened from this row, such as the
                    // flowchart.
                    Map<String, String> args = new HashMap<String, String>();
                    String proInsId=obj.getString("procInstId");
                    args.put("procInstId",proInsId );
                    args.put("id", obj.getString("id"));
                    map.put("args", args);
                    String url="";
                    // Chooses the view page by the same type rule: type "0" uses feedback.do, and
                    // any other type uses feedbackreport.do.
                    if(type.equals("0")){
                        url = "/feedback.do?actionType=View&ID=" + obj.getString("id");
                    }else{
                        url = "/feedbackreport.do?actionType=View&ID=" + obj.getString("id");
                    }
                    map.put("url", url);
                    map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                    // A row counts as having no workflow when procInstId is empty, or equals "0",
                    // or stateName is draft (草稿). Such a row gets a blank right label and the edit
                    // popup. Any other row gets a flowchart link and the guiDang setup instead.
                    if(StringUtils.isEmpty(proInsId)||proInsId.equals("0")||stateName.equals("草稿")){
                        map.put("rightView", "");
                        noLiuChengTuPop(map,args,url,obj.getString("id"),obj.getString("number"));
                    }else{
                        map.put("rightView", "流程图");
                        map.put("rightViewIntent", LiuChengTuActivity.class);
                        guiDang(map, args, url, obj.getString("id"));
                    }
                    map.put("activity", getActivity());
                    map.put("intent", WebViewActivity.class);
                    list.add(map);
                }
                // Passes both the response and the new rows, so the base can update the list and
                // read any paging data from the response.
                finishLoading(json, list);
            } catch (Exception e) {
                // Any missing field or type error stops the whole page. No rows are added, and a
                // toast reports the failure.
                initButtonInfo("1");
                Log.e(getClass().toString(), "初始化失败", e);
                ToastUtil.show(getActivity(), "初始化失败");
            }
        }
    }

    /**
     * Posts the single id passed to execute to the delete action. The result is null if the
     * request threw.
     */
    private class DeleteAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            String result = null;
            try {
                Map<String, String> args2 = new HashMap<String, String>();
                args2.put("id", args[0]);
                result = HttpUtils.httpPost("/app/sale/feedback/feedback-delete.action",args2);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(),"删除失败", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(getActivity(),resultStr);
                // These early returns skip the toast and the navigation, but the finally block
                // still closes the progress dialog.
                if(json == null) return;
                if(!JsonUtils.isReturnRight(getActivity(),json)) return;
                ToastUtil.show(json.getString("msg"));

                Map<String, String> args = new HashMap<String, String>();
                args.put("currentTab","1");
                // After a successful delete, reopens ShiChangFanKuiActivity with currentTab set to
                // "1", so the screen is rebuilt without the deleted row.
                ActivityUtil.startActivityClean(getActivity(), ShiChangFanKuiActivity.class, args);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(),"删除失败", e);
                ToastUtil.show("删除失败");
            }finally {
                // Closes the progress dialog opened by the confirm handler on every path, whether
                // the task returned early, succeeded or threw.
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * Mirrors DeleteAsyncTask but posts the id to the submit action. The response handling and the
     * dialog cleanup are the same.
     */
    private class TiJiaoAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            String result = null;
            try {
                Map<String, String> args2 = new HashMap<String, String>();
                args2.put("id", args[0]);
                result = HttpUtils.httpPost("/app/sale/feedback/feedback-submit.action",args2);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(),"提交失败", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(getActivity(),resultStr);
                if(json == null) return;
                if(!JsonUtils.isReturnRight(getActivity(),json)) return;
                ToastUtil.show(json.getString("msg"));

                Map<String, String> args = new HashMap<String, String>();
                args.put("currentTab","1");
                ActivityUtil.startActivityClean(getActivity(), ShiChangFanKuiActivity.class, args);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(),"提交失败", e);
                ToastUtil.show("提交失败");
            }finally {
                // Guarantees the progress dialog opened in itemTiJiao is closed, even when the
                // response is null or is rejected.
                ActivityUtil.closeAlertDialog();
            }
        }
    }

}
