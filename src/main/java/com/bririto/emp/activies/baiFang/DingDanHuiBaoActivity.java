/*
 * Shows an order-report form for one visit record. On start it fetches the visit's ordered
 * products, inflates one editable row per product (case count, unit count, remark) and remembers
 * each product id in wdproIds. On Save it walks the rows in the same order, joins each column into
 * one comma-separated string and posts them together with the ids. The i-th id lines up with the
 * i-th entry of every column. After a load failure or a successful save it returns to the visit
 * detail screen, passing back the visit id and tab held in argsFrom.
 */
package com.bririto.emp.activies.baiFang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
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

public class DingDanHuiBaoActivity extends BaseMenuSherlockActionBar {

    /**
     * Container inside the scroll layout that the product rows are appended to.
     */
    private LinearLayout linearLayout;
    /**
     * Inflated rows, kept in the same order as their ids in wdproIds; the save loop reads them
     * back in this order.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Save-request parameters, filled on the UI thread when Save is chosen and then read by
     * SaveAsyncTask's background post.
     */
    private Map<String, String> args = new HashMap<String, String>();
    /**
     * Extras handed back to the detail screen so it reopens the same visit and tab.
     */
    private Map<String, String> argsFrom = new HashMap<String, String>();
    /**
     * Grows by one comma-terminated id per loaded row, e.g. "a,b," for two rows; it is run through
     * replaceLast before being sent.
     */
    private String wdproIds = "";

    @Override
    public void setLayoutResID() {
        this.layoutResID = R.layout.common_scroll;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            linearLayout = (LinearLayout) findViewById(R.id.scrollLayout);
            // The progress indicator shown here is closed in AddInitAsyncTask's finally block, or
            // in the catch below if starting the task fails.
            showProcess(this);
            argsFrom.put("visitDailyId", getIntent().getStringExtra("visitDailyId"));
            argsFrom.put("currentTab", getIntent().getStringExtra("currentTab"));
            new AddInitAsyncTask().execute();
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "初始化失败", e);
            ToastUtil.show(this, "初始化失败");
            closeProcess();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void back() {
        ActivityUtil.startActivityClean(this, WangDianBaiFangXiangQingActivity.class, argsFrom);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.menuBack:
                    back();
                    break;
                case R.id.menuSave:
                    // Column accumulators. An empty field is written as "无" so each row adds
                    // exactly one entry per column. For example, rows with case values "3" and ""
                    // give "3,无,", which keeps positions aligned with wdproIds.
                    String stockCases = "";
                    String stockCounts = "";
                    String stockRemarks = "";
                    for (View view : views) {
                        EditText jiaGe = (EditText) view.findViewById(R.id.xiang);
                        String jiaGeVal = jiaGe.getText().toString();
                        if (StringUtils.isEmpty(jiaGeVal))
                            stockCases += "无,";
                        else
                            stockCases += jiaGeVal + ",";
                        EditText zhi = (EditText) view.findViewById(R.id.zhi);
                        String zhiVal = zhi.getText().toString();
                        if (StringUtils.isEmpty(zhiVal))
                            stockCounts += "无,";
                        else
                            stockCounts += zhiVal + ",";
                        EditText beiZhu = (EditText) view.findViewById(R.id.productRemark);
                        // ASCII commas in a remark become full-width "，" so the remark cannot add
                        // separators and shift every later row's entry.
                        String beiZhuV = beiZhu.getText().toString().replace(",", "，");
                        if (StringUtils.isEmpty(beiZhuV))
                            stockRemarks += "无,";
                        else
                            stockRemarks += beiZhuV + ",";
                    }
                    args.put("uploadUIIdType", "7");
                    args.put("id", getIntent().getStringExtra("visitDailyId"));
                    // Each accumulated string ends with a comma and goes through replaceLast with
                    // "," before being sent.
                    args.put("wdproIds", StringUtils.replaceLast(wdproIds, ","));
                    args.put("orderCases", StringUtils.replaceLast(stockCases, ","));
                    args.put("orderCounts", StringUtils.replaceLast(stockCounts, ","));
                    args.put("orderRemarks", StringUtils.replaceLast(stockRemarks, ","));
                    // The dialog opened here is closed in SaveAsyncTask's finally block, or in the
                    // catch below if something fails before that.
                    ActivityUtil.showAlertDialog(this);
                    new SaveAsyncTask().execute();
                    break;
            }
            // Both Back and Save fall through to the superclass handler after their own work.
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            Log.e(getClass().toString(), "操作失败", e);
            ToastUtil.show(this, "操作失败");
            ActivityUtil.closeAlertDialog();
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 读取订单产品数据并生成输入行
     */
    private class AddInitAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Runs off the UI thread and returns null on any exception; onPostExecute then receives
         * that null and handles it.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", getIntent().getStringExtra("visitDailyId"));
                result = HttpUtils.httpPost("/app/daily/customervisit/customervisitdaily/customervisitdaily-app-dingdan.action", map);
                LogUtil.logDebug("", result);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "读取数据出错", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                // A response that does not parse, or that the server marks as failed, sends the
                // user back to the detail screen without building any rows.
                JSONObject json = JsonUtils.getJSONObject(DingDanHuiBaoActivity.this, resultStr);
                if (json == null) {
                    ActivityUtil.startActivityClean(DingDanHuiBaoActivity.this, WangDianBaiFangXiangQingActivity.class, argsFrom);
                    return;
                }
                if (!JsonUtils.isReturnRight(DingDanHuiBaoActivity.this, json)) {
                    ActivityUtil.startActivityClean(DingDanHuiBaoActivity.this, WangDianBaiFangXiangQingActivity.class, argsFrom);
                    return;
                }
                // Each entry of "dingdans" becomes one row, built from the stock-check row layout
                // with its title changed to the order quantity label. JSONObject.getString throws
                // when a key is missing, which stops the loop at that entry and goes to the catch
                // below.
                JSONArray objArray = json.getJSONArray("dingdans");
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject obj = objArray.optJSONObject(i);
                    // The id is appended before the row is added, so ids and rows stay in step
                    // even when a later entry fails.
                    wdproIds += obj.getString("wdproId") + ",";
                    View view = getLayoutInflater().inflate(R.layout.view_ku_cun_jian_cha, null);
                    TextView leftViewShang = (TextView) view.findViewById(R.id.chanPinMing);
                    leftViewShang.setText(obj.getString("product"));
                    ((TextView) view.findViewById(R.id.kuCunTitle)).setText("下单数量：");
                    EditText xiang = (EditText) view.findViewById(R.id.xiang);
                    xiang.setText(obj.getString("dingdanCase"));
                    EditText kucuenCount = (EditText) view.findViewById(R.id.zhi);
                    kucuenCount.setText(obj.getString("dingdanCount"));
                    EditText kucuenRemark = (EditText) view.findViewById(R.id.productRemark);
                    kucuenRemark.setText(obj.getString("dingdanRemark"));
                    // This form does not use the production-date section of the shared row layout,
                    // so it is hidden.
                    view.findViewById(R.id.shengChanRiQiLayout).setVisibility(View.GONE);
                    linearLayout.addView(view);
                    views.add(view);
                }
            } catch (Exception e) {
                Log.e(getClass().toString(), "初始化出错", e);
                ToastUtil.show(DingDanHuiBaoActivity.this, "初始化出错");
                // On a parse error it navigates back with null instead of argsFrom, so no visit id
                // or tab is passed.
                ActivityUtil.startActivityClean(DingDanHuiBaoActivity.this, WangDianBaiFangXiangQingActivity.class, null);
            } finally {
                // Runs in every outcome, including the early returns above, so the progress
                // indicator never stays open.
                closeProcess();
            }
        }
    }

    /**
     * 保存本页数据
     */
    private class SaveAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Posts the args map that the Save branch filled just before starting this task.
                String url = "/app/daily/customervisit/customervisitdaily/customervisitdaily-edit.action";
                result = HttpUtils.httpPost(url, args);
                LogUtil.logDebug("", result);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "保存失败", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(DingDanHuiBaoActivity.this, resultStr);
                // On a null or failed response the page stays open with its input kept, so the
                // user can save again; the finally block still closes the dialog.
                if (json == null)
                    return;
                if (!JsonUtils.isReturnRight(DingDanHuiBaoActivity.this, json))
                    return;
                // Shows the server's "msg" and then leaves for the detail screen only after a
                // response marked correct.
                ToastUtil.show(json.getString("msg"));
                ActivityUtil.startActivityClean(DingDanHuiBaoActivity.this, WangDianBaiFangXiangQingActivity.class, argsFrom);
            } catch (Exception e) {
                Log.e(getClass().toString(), "保存失败", e);
                ToastUtil.show(DingDanHuiBaoActivity.this, "保存失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
