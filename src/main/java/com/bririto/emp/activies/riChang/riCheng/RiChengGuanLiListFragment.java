/*
 * Shows a paged list of work-plan entries fetched from the server, and lets the user delete an
 * entry through a popup. onCreateView inflates a pull-to-refresh list whose adapter reads the
 * inherited data field. getAsyncTask supplies GetDataTask, which posts the paging arguments, turns
 * each workPlanList item into a row map and passes the rows to finishLoading. Each row map holds
 * the extras and target class for the detail screen, plus a PopupWindow whose delete item asks for
 * confirmation and then runs DeleteAsyncTask. A successful delete reopens RiChengGuanLiActivity.
 */
package com.bririto.emp.activies.riChang.riCheng;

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

public class RiChengGuanLiListFragment extends BaseLongClickFragment {


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // If inflation or list setup throws, the exception is logged and the method returns null or
    // the partly set up view.
    View view = null;
    try {
      view = inflater.inflate(R.layout.common_pull_list, container, false);
      // The adapter is built over the inherited data field, while GetDataTask builds its own new
      // list and hands it to finishLoading.
      CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), data);

      this.initPullListView(view, adapter, R.id.pull_refresh_list);

    } catch (Exception e) {
      Log.e(getClass().toString(), "读取日程安排失败。", e);
    }
    return view;
  }

  /**
   * Builds a delete-only popup for one row and stores it in the row map under "popupWindow". id is
   * the work plan's server id. The popup is 380 pixels wide and wraps its content in height, and
   * the edit item is hidden so only delete remains.
   */
  private void noLiuChengTuPop(Map<String, Object> map, String id) {
    View defalutCustomerView = LayoutInflater.from(CrashApplication.getInstance())
        .inflate(R.layout.view_edit_delete, null);

    PopupWindow popupWindow = new PopupWindow(defalutCustomerView, 380,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    map.put("popupWindow", popupWindow);
    this.itemDelete(defalutCustomerView, popupWindow, id);
    defalutCustomerView.findViewById(R.id.itemEdit).setVisibility(View.GONE);
  }

  /**
   * Tapping delete opens a confirmation dialog saying the deletion cannot be undone. "是" (yes)
   * shows the progress dialog and starts DeleteAsyncTask with id. "否" (no) only dismisses the
   * dialog.
   */
  private void itemDelete(View defalutCustomerView, final PopupWindow popupWindow, final String id) {
    TextView itemDelete = (TextView) defalutCustomerView.findViewById(R.id.itemDelete);
    itemDelete.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        try {
          new AlertDialog.Builder(getActivity()).setTitle("提示")
              .setMessage("删除后不可再恢复，确定删除吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              try {
                // The progress dialog opened here is closed in the finally block of
                // DeleteAsyncTask.onPostExecute, so it is closed whatever the response is.
                ActivityUtil.showAlertDialog(getActivity());
                new DeleteAsyncTask().execute(id);
              } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "删除失败", e);
                ToastUtil.show("删除失败");
              }
            }
          }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          }).show();
        } catch (Exception e) {
          LogUtil.logError(getClass().toString(), "删除出错", e);
          ToastUtil.show("删除出错");
        }
      }
    });
  }

  @Override
  public AsyncTask<String, ?, ?> getAsyncTask() {
    return new GetDataTask();
  }

  /**
   * Posts {"id": id} to the delete action. doInBackground returns null when the request throws,
   * and onPostExecute then stops at the null check.
   */
  private class DeleteAsyncTask extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {
      String s = null;
      try {
        Map<String, String> args = new HashMap<String, String>();
        args.put("id", params[0]);
        s = HttpUtils.httpPost("/app/daily/workplan/workplan/workplan-delete.action", args);
      } catch (Exception e) {
        LogUtil.logError(getClass().toString(), "删除失败", e);
      }
      return s;
    }

    @Override
    protected void onPostExecute(String result) {
      try {
        super.onPostExecute(result);
        // A null or unparsable response, or one that isReturnRight rejects, returns early without
        // a toast from this method. The finally block still closes the dialog.
        JSONObject obj = JsonUtils.getJSONObject(getActivity(), result);
        if (obj == null) {
          return;
        }
        if (!JsonUtils.isReturnRight(getActivity(), obj)) {
          return;
        }
        ToastUtil.show("删除成功");
        // After a successful delete, reopens RiChengGuanLiActivity with an empty extras map.
        ActivityUtil.startActivityClean(getActivity(), RiChengGuanLiActivity.class,
            new HashMap());
      } catch (Exception e) {
        LogUtil.logError(getClass().toString(), "删除失败", e);
        ToastUtil.show("删除失败");
      } finally {
        ActivityUtil.closeAlertDialog();
      }
    }

  }

  private class GetDataTask extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... params) {
      String result = null;
      try {
        Log.e(getClass().toString(), "getDataTask-加载数据");

        // toPage and pageSize are written into the shared argsSearch map before each request. The
        // page fetched is therefore whatever those fields hold when the task runs.
        argsSearch.put("toPage", toPage.toString());
        argsSearch.put("pageSize", pageSize.toString());
        result = HttpUtils.httpPost("/app/daily/workplan/workplan/workplan-list.action",
            argsSearch);
        LogUtil.logDebug("", result);

      } catch (Exception e) {
        Log.e(getClass().toString(), "getDataTask", e);
      }
      return result;
    }

    @Override
    protected void onPostExecute(String resultStr) {
      try {
        super.onPostExecute(resultStr);

        // Stops the refresh indicator before parsing, so it also stops on the failure paths below.
        finishPullRefresh();
        final JSONObject obj = JsonUtils.getJSONObject(getActivity(), resultStr);
        if (obj == null) {
          // initButtonInfo("1") is called on each failure path: a null response, a rejected
          // response, or an exception while parsing.
          initButtonInfo("1");
          return;
        }
        if (!JsonUtils.isReturnRight(getActivity(), obj)) {
          initButtonInfo("1");
          return;
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        refreshFinish();
        if (obj.has("workPlanList")) {
          JSONArray objArray = obj.getJSONArray("workPlanList");
          for (int i = 0; i < objArray.length(); i++) {
            JSONObject toDoObj = objArray.optJSONObject(i);
            final Map<String, Object> map0 = new HashMap<String, Object>();
            String stateName = "";
            // Maps state codes to labels: "0" is not started, "1" is in progress, "2" is completed
            // and "3" is postponed. Any other code leaves the label empty. A missing key or a
            // non-object element throws, and the catch then drops the whole page.
            if ("0".equals(toDoObj.get("state").toString())) {
              stateName = "尚未开始";
            } else if ("1".equals(toDoObj.get("state").toString())) {
              stateName = "正在进行";
            } else if ("2".equals(toDoObj.get("state").toString())) {
              stateName = "已经完成";
            } else if ("3".equals(toDoObj.get("state").toString())) {
              stateName = "已延期";
            }
            map0.put("leftView2", "");
            // Example: if getItemNo returns 3, sort is "A" and endTime is "E", the bottom line
            // reads "3[A] 截止时间: E".
            map0.put("bottomView", getItemNo(toPage, pageSize, i) + "[" + toDoObj.get("sort")
                .toString() + "]" + " 截止时间: " + toDoObj.get("endTime"));
            map0.put("leftView1", toDoObj.get("subject"));
            map0.put("leftView1Append", stateName);
            map0.put("rightView", toDoObj.get("createTime"));
            // Copies six fields as strings under the same keys that RiChengXiangQingActivity reads
            // with getStringExtra.
            Map<String, String> args = new HashMap<String, String>();
            args.put("subject", toDoObj.getString("subject"));
            args.put("contents", toDoObj.getString("contents"));
            args.put("sort", toDoObj.getString("sort"));
            args.put("state", toDoObj.getString("state"));
            args.put("startTime", toDoObj.getString("startTime"));
            args.put("endTime", toDoObj.getString("endTime"));
            map0.put("args", args);
            map0.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
            map0.put("activity", getActivity());
            map0.put("intent", RiChengXiangQingActivity.class);
            // Each row gets its own popup, bound to that entry's id.
            noLiuChengTuPop(map0, toDoObj.get("id").toString());
            data.add(map0);
          }
        }
        // Runs even when workPlanList is absent, in which case it passes an empty row list.
        finishLoading(obj, data);
      } catch (Exception e) {
        initButtonInfo("1");
        Log.e(getClass().toString(), "初始化失败", e);
        ToastUtil.show(getActivity(), "初始化失败");
      }
    }
  }
}
