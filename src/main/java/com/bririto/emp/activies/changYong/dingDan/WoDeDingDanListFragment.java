/*
 * Shows the user's own sales orders in a pull-to-refresh list, and gives each row either delete
 * and submit actions or a process-chart link, depending on its workflow state. onCreateView
 * inflates the list layout and binds a CommonPicAdapter over the inherited data list. getAsyncTask
 * returns a GetDataTask, which posts the paging arguments, turns each JSON order into a row map
 * and attaches either a popup from noLiuChengTuPop or the result of guiDang. Delete and submit
 * each pass through a confirmation dialog, then run DeleteAsyncTask or TiJiaoAsyncTask. These
 * close the progress dialog in a finally block and reopen WoDeXiaoShouDingDanActivity on tab "0".
 */
package com.bririto.emp.activies.changYong.dingDan;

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
 * 我的订单列表：订单，草稿
 *
 */
public class WoDeDingDanListFragment extends BaseLongClickFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any exception during inflation or adapter setup is logged and the method returns null
        // instead of propagating it.
        View view = null;
        try {
            view = inflater.inflate(R.layout.common_pull_list, container, false);
            // The adapter is built over the inherited data field, so the rows it shows are
            // whatever that shared list holds.
            CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);
            this.initPullListView(view, adapter, R.id.pull_refresh_list);
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "初始化我的销售订单失败。", e);
            view = null;
        }
        return view;
    }

    /**
     * 预设值<br>
     * 无流程图
     *
     * @param itemMap 该item的信息
     * @param args    传递到新的一层的参数
     */
    private void noLiuChengTuPop(Map<String, Object> itemMap, Map<String, String> args, String url, String id, String number) {
        // Inflated from the application context with a null parent, so the root's layout_*
        // attributes are not applied; the PopupWindow below sets the size instead.
        View defalutCustomerView = LayoutInflater.from(CrashApplication
                .getInstance()).inflate(R.layout.view_view_edit_delete,
                null);
        // Fixed width of 380 pixels; the height wraps the content.
        PopupWindow popupWindow = new PopupWindow(defalutCustomerView, 380,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // All three actions are wired onto the same inflated view and popup, and each listener
        // dismisses this popup before acting.
        this.itemDelete(defalutCustomerView, popupWindow, id);
        this.itemView(url, defalutCustomerView, popupWindow);
        itemTiJiao(defalutCustomerView, popupWindow, id);
        // The popup is stored in the row map under "popupWindow", so it travels with the row; args
        // and number are not used here.
        itemMap.put("popupWindow", popupWindow);
    }

    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        // A new instance is returned on each call because an AsyncTask can be executed only once.
        return new GetDataTask();
    }

    /**
     * 删除
     */
    private void itemDelete(View defalutCustomerView, final PopupWindow popupWindow, final String id) {
        TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemDelete);
        itemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The popup is dismissed first so it does not stay on screen behind the
                    // confirmation dialog.
                    popupWindow.dismiss();
                    new AlertDialog.Builder(getActivity()).setTitle("提示")
                            .setMessage("删除后不可再恢复，确定删除吗？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // The progress dialog opened here is closed in
                                        // DeleteAsyncTask.onPostExecute's finally block once the
                                        // request returns.
                                        ActivityUtil.showAlertDialog(getActivity());
                                        new DeleteAsyncTask().execute(id);
                                    } catch (Exception e) {
                                        LogUtil.logError(getClass().toString(), "删除失败", e);
                                        ToastUtil.show("删除失败");
                                    }
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                // Choosing "否" does nothing beyond the dialog's own dismissal, so
                                // the order stays untouched.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                } catch (Exception e) {
                    LogUtil.logError(getClass().toString(), "删除出错", e);
                    ToastUtil.show("删除出错");
                }
            }
        });
    }

    /**
     * 提交
     */
    private void itemTiJiao(View defalutCustomerView, final PopupWindow popupWindow, final String id) {
        TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemTiJiao);
        itemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same order as delete: the popup is dismissed, a confirmation is shown, and
                    // only a "是" answer starts the request.
                    popupWindow.dismiss();
                    new AlertDialog.Builder(getActivity()).setTitle("提示")
                            .setMessage("确定提交工作流吗？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // Paired with the closeAlertDialog call in
                                        // TiJiaoAsyncTask.onPostExecute.
                                        ActivityUtil.showAlertDialog(getActivity());
                                        new TiJiaoAsyncTask().execute(id);
                                    } catch (Exception e) {
                                        LogUtil.logError(getClass().toString(), "提交失败", e);
                                        ToastUtil.show("提交失败");
                                    }
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                // Declining leaves the order unsubmitted; no request is sent.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                } catch (Exception e) {
                    LogUtil.logError(getClass().toString(), "删除出错", e);
                    ToastUtil.show("删除出错");
                }
            }
        });
    }

    /**
     * 删除
     */
    private class DeleteAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String jsonStr = null;
            try {
                Map<String, String> args = new HashMap<String, String>();
                // The order id captured when the row's popup was built is the only parameter sent.
                args.put("id", params[0]);
                jsonStr = HttpUtils.httpPost("/app/sale/dingDan/xiaoShouDingDan/xiaoShouDingDan-delete.action", args);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "删除失败", e);
                // On failure null is handed to onPostExecute, which returns early when JsonUtils
                // yields no object.
                jsonStr = null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
                // Early returns still pass through finally, so the progress dialog is closed on
                // every path.
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(getActivity(), json)) {
                    return;
                }
                // The server's "msg" is shown only after isReturnRight accepts the response.
                ToastUtil.show(json.getString("msg"));
                Map<String, String> args = new HashMap<String, String>();
                // Reopens WoDeXiaoShouDingDanActivity with currentTab "0", so the list is shown
                // again after the deletion.
                args.put("currentTab", "0");
                ActivityUtil.startActivityClean(getActivity(), WoDeXiaoShouDingDanActivity.class, args);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "删除失败", e);
                ToastUtil.show("删除失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * 提交
     */
    private class TiJiaoAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String jsonStr = null;
            try {
                Map<String, String> args = new HashMap<String, String>();
                args.put("id", params[0]);
                // Same request shape as delete, but posted to the submit action.
                jsonStr = HttpUtils.httpPost("/app/sale/dingDan/xiaoShouDingDan/xiaoShouDingDan-submit.action", args);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "提交失败", e);
                // A null result makes onPostExecute stop at the json null check, and the dialog is
                // still closed.
                jsonStr = null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(getActivity(), json)) {
                    return;
                }
                ToastUtil.show(json.getString("msg"));
                Map<String, String> args = new HashMap<String, String>();
                // After a successful submit, the user is also returned to tab "0" of
                // WoDeXiaoShouDingDanActivity.
                args.put("currentTab", "0");
                ActivityUtil.startActivityClean(getActivity(), WoDeXiaoShouDingDanActivity.class, args);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "提交失败", e);
                ToastUtil.show("提交失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * 数据加载
     *
     */
    private class GetDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String jsonStr = null;
            try {
                LogUtil.logDebug("getDataTask-加载数据");
                // Paging values are written into the shared argsSearch map on the background
                // thread, so each request carries the current toPage and pageSize alongside any
                // search fields already there.
                argsSearch.put("toPage", toPage.toString());
                argsSearch.put("pageSize", pageSize.toString());
                jsonStr = HttpUtils.httpPost("/app/sale/dingDan/xiaoShouDingDan/xiaoShouDingDan-list-my.action", argsSearch);
                // The raw response is logged at debug level before it is parsed.
                LogUtil.logDebug(jsonStr);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "getDataTask", e);
                jsonStr = null;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                // The pull-refresh is finished before parsing, so it ends even when the response
                // is bad.
                finishPullRefresh();
                JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
                if (json == null) {
                    // initButtonInfo("1") is called on each failure path: no JSON, a rejected
                    // result, and any exception in the catch block below.
                    initButtonInfo("1");
                    return;
                }
                if (!JsonUtils.isReturnRight(getActivity(), json)) {
                    initButtonInfo("1");
                    return;
                }
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                // A response without "list" throws a JSONException, which lands in the catch
                // block.
                JSONArray objArray = json.getJSONArray("list");
                refreshFinish();
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject obj = objArray.optJSONObject(i);
                    Map<String, Object> map0 = new HashMap<String, Object>();
                    String stateName = obj.getString("stateName");
                    // The title line joins number and state, e.g. number "SO12" and stateName "草稿"
                    // give "SO12(草稿)".
                    map0.put("leftView1", obj.get("number") + "(" + stateName + ")");
                    //金额
                    map0.put("leftView2", "金额：" + obj.getString("jinE") + "元");
                    //订单
                    map0.put("bottomView", getItemNo(toPage, pageSize, i) + obj.getString("title"));
                    map0.put("state", obj.get("state"));
                    map0.put("stateName", stateName);
                    // The same args map goes into the row under "args" and is also passed to the
                    // popup or guiDang helper.
                    Map<String, String> args = new HashMap<String, String>();
                    String proInsId = obj.getString("procInstId");
                    args.put("procInstId", proInsId);
                    args.put("id", obj.getString("id"));
                    map0.put("args", args);
                    String url = obj.getString("url");
                    map0.put("url", url);
                    // The key is stored with its own name as the value, so its presence is the
                    // only information carried.
                    map0.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                    // A row counts as not yet in the workflow when procInstId is empty or "0", or
                    // the state is "草稿". For example, procInstId "0" with state "审批中" still takes
                    // this branch and gets the delete/submit popup. Only a real instance id in a
                    // non-draft state gets the "流程图" link.
                    if (StringUtils.isEmpty(proInsId) || proInsId.equals("0") || stateName.equals("草稿")) {
                        //预设值
                        map0.put("rightView", "");
                        noLiuChengTuPop(map0, args, url, obj.getString("id"), obj.getString("number"));
                    } else {
                        // Non-draft rows with a process instance show "流程图" on the right and carry
                        // LiuChengTuActivity as that view's target.
                        map0.put("rightView", "流程图");
                        map0.put("rightViewIntent", LiuChengTuActivity.class);
                        guiDang(map0, args, url, obj.getString("id"));
                    }
                    // Each row also carries the current activity and WebViewActivity under
                    // "intent", next to the row's url.
                    map0.put("activity", getActivity());
                    map0.put("intent", WebViewActivity.class);
                    list.add(map0);
                }
                // finishLoading receives the whole response along with the built rows, which keeps
                // the page's metadata available to it.
                finishLoading(json, list);
            } catch (Exception e) {
                // Parse errors from any row abandon the whole page: no rows are passed on, and the
                // user sees "初始化失败".
                initButtonInfo("1");
                Log.e(this.getClass().toString(), "初始化失败", e);
                ToastUtil.show(getActivity(), "初始化失败");
            }
        }
    }

}
