/*
 * Shows one editable stock row per product loaded from the server for a visit, and posts the
 * edited rows back as comma-joined parallel lists. initActivity copies the visit id and tab from
 * the intent into argsFrom, shows a progress indicator and starts AddInitAsyncTask. Its
 * onPostExecute inflates a row for each entry of "kucuens", appends the row to linearLayout and to
 * views, and appends the row's wdproId to wdproIds. Saving walks views in that same order, so
 * entry n in every posted list refers to the same product. Back, a failed load and a successful
 * save all restart the visit detail screen.
 */
package com.bririto.emp.activies.baiFang;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KuCunJianChaActivity extends BaseMenuSherlockActionBar {

    /**
     * Receives the inflated rows inside the scroll layout; views holds the same rows in insertion
     * order so save can read them back.
     */
    private LinearLayout linearLayout;
    private List<View> views = new ArrayList<View>();

    /**
     * args is filled by the save menu handler and read by SaveAsyncTask on a background thread, so
     * it must be complete before execute is called; argsFrom carries visitDailyId and currentTab
     * back to the detail screen.
     */
    private Map<String, String> args = new HashMap<String, String>();
    private Map<String, String> argsFrom = new HashMap<String, String>();
    /**
     * Gets one id plus a trailing comma per loaded row, so two rows with ids a and b give "a,b,";
     * on save it is passed through StringUtils.replaceLast with "," before posting.
     */
    private String wdproIds = "";

    @Override
    public void setLayoutResID() {
        layoutResID = R.layout.common_scroll;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            linearLayout = (LinearLayout) findViewById(R.id.scrollLayout);

            // The indicator is closed in AddInitAsyncTask's finally block, or in the catch below
            // if starting the task throws.
            this.showProcess(this);
            // The extras are copied once here so every return to the detail screen uses the same
            // visit and tab.
            argsFrom.put("visitDailyId", getIntent().getStringExtra("visitDailyId"));
            argsFrom.put("currentTab", getIntent().getStringExtra("currentTab"));
            new AddInitAsyncTask().execute();

        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "初始化失败", e);
            ToastUtil.show(KuCunJianChaActivity.this, "初始化失败");
            closeProcess();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void back() {
        ActivityUtil.startActivityClean(KuCunJianChaActivity.this,
                WangDianBaiFangXiangQingActivity.class, argsFrom);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.menuBack:// 返回
                    back();
                    break;
                case R.id.menuSave:// 保存
                    // Four parallel strings get one entry per row followed by a comma. An empty
                    // field is written as the placeholder "无" so each list keeps one entry per row
                    // and stays aligned with wdproIds; for example, two rows with cases "3" and
                    // empty give "3,无,".
                    String stockCases = ""; //箱
                    String stockCounts = ""; //支
                    String stockDates = ""; //生产日期
                    String stockRemarks = ""; //备注

                    for (View view : views) {
                        EditText xiangEdit = (EditText) view.findViewById(R.id.xiang);
                        String jiaGeVal = xiangEdit.getText().toString();
                        if (StringUtils.isEmpty(jiaGeVal)) {
                            stockCases += "无,";
                        } else {
                            stockCases += jiaGeVal + ",";
                        }

                        EditText zhiEdit = (EditText) view.findViewById(R.id.zhi);
                        String zhiVal = zhiEdit.getText().toString();
                        if (StringUtils.isEmpty(zhiVal)) {
                            stockCounts += "无,";
                        } else {
                            stockCounts += zhiVal + ",";
                        }

                        EditText shengChanRiQiEdit = (EditText) view.findViewById(R.id.shengChanRiQi);
                        String shengChanRiQiVal = shengChanRiQiEdit.getText().toString();
                        if (StringUtils.isEmpty(shengChanRiQiVal)) {
                            stockDates += "无,";
                        } else {
                            stockDates += shengChanRiQiVal + ",";
                        }

                        EditText productRemarkEdit = (EditText) view.findViewById(R.id.productRemark);
                        // Half-width commas in a remark become full-width ones, so a remark cannot
                        // split into extra entries of the comma-joined list.
                        String beiZhuV = productRemarkEdit.getText().toString().replace(",", "，");
                        if (StringUtils.isEmpty(beiZhuV)) {
                            stockRemarks += "无,";
                        } else {
                            stockRemarks += beiZhuV + ",";
                        }
                    }

                    // The type code "5" and the visit id as "id" are sent together with the four
                    // lists to the edit action.
                    args.put("uploadUIIdType", "5");
                    args.put("id", getIntent().getStringExtra("visitDailyId"));
                    args.put("wdproIds", StringUtils.replaceLast(wdproIds, ","));
                    args.put("stockCases", StringUtils.replaceLast(stockCases, ","));
                    args.put("stockCounts", StringUtils.replaceLast(stockCounts, ","));
                    args.put("stockDates", StringUtils.replaceLast(stockDates, ","));
                    args.put("stockRemarks", StringUtils.replaceLast(stockRemarks, ","));

                    // The dialog is closed in SaveAsyncTask's finally block, or in the catch below
                    // if building the arguments throws.
                    ActivityUtil.showAlertDialog(this);
                    new SaveAsyncTask().execute();
                    break;
            }
            // super is called for every item, including after back and save.
            return super.onOptionsItemSelected(item);
        } catch (Exception ex) {
            Log.e(getClass().toString(), "操作失败", ex);
            ToastUtil.show(this, "操作失败");
            ActivityUtil.closeAlertDialog();
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads the stock rows for the visit id; doInBackground returns null if the request throws,
     * and onPostExecute treats that like a rejected response.
     */
    private class AddInitAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            Map<String, String> args;
            String result = null;
            try {
                args = new HashMap<String, String>();
                args.put("id", getIntent().getStringExtra("visitDailyId"));

                String action = "/app/daily/customervisit/customervisitdaily/customervisitdaily-app-kucuen.action";
                result = HttpUtils.httpPost(action, args);
                LogUtil.logDebug("", result);
            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "读取数据出错", ex);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String string) {
            try {
                super.onPostExecute(string);
                // A null or rejected response returns to the detail screen with argsFrom without
                // building any rows.
                JSONObject json = JsonUtils.getJSONObject(KuCunJianChaActivity.this, string);
                if (json == null) {
                    ActivityUtil.startActivityClean(KuCunJianChaActivity.this, WangDianBaiFangXiangQingActivity.class, argsFrom);
                    return;
                }
                boolean isReturnRight = JsonUtils.isReturnRight(KuCunJianChaActivity.this, json);
                if (!isReturnRight) {
                    ActivityUtil.startActivityClean(KuCunJianChaActivity.this, WangDianBaiFangXiangQingActivity.class, argsFrom);
                    return;
                }

                // getJSONArray and getString throw if a key is missing, which sends control to the
                // catch below and away from this screen.
                JSONArray objArray = json.getJSONArray("kucuens");
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject obj = objArray.optJSONObject(i);

                    // The id is appended in the same loop step that adds the row, so the order of
                    // ids matches the order of views.
                    wdproIds += (obj.getString("wdproId") + ",");

                    View view = getLayoutInflater().inflate(R.layout.view_ku_cun_jian_cha, null);

                    TextView leftViewShang = (TextView) view.findViewById(R.id.chanPinMing);
                    leftViewShang.setText(obj.getString("product"));

                    EditText xiang = (EditText) view.findViewById(R.id.xiang);
                    xiang.setText(obj.getString("kucuenCare"));

                    EditText kucuenCount = (EditText) view.findViewById(R.id.zhi);
                    kucuenCount.setText(obj.getString("kucuenCount"));

                    EditText kucuenRemark = (EditText) view.findViewById(R.id.productRemark);
                    kucuenRemark.setText(obj.getString("kucuenRemark")); //备注

                    final EditText shengChanRiQi = (EditText) view.findViewById(R.id.shengChanRiQi);
                    // dateString is captured per row and keeps the loaded value, not later picks,
                    // so reopening the picker starts again from the loaded date.
                    final String dateString = obj.getString("kucuenDate");
                    shengChanRiQi.setText(dateString); //生产日期
                    shengChanRiQi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Calendar currentDate = Calendar.getInstance();
                                int mYear = currentDate.get(Calendar.YEAR);
                                int mMonth = currentDate.get(Calendar.MONTH);
                                int mDay = currentDate.get(Calendar.DAY_OF_MONTH);
                                // The picker defaults to today and a stored value overrides it.
                                // The value must have three "-" separated numbers in year, month,
                                // day order; anything else throws and is caught below with a
                                // toast. Calendar months are zero-based, so a month part of "3"
                                // becomes 2.
                                if (!StringUtils.isEmpty(dateString)) {
                                    String[] years = dateString.split("-");
                                    mYear = Integer.parseInt(years[0]);
                                    mMonth = Integer.parseInt(years[1]) - 1;
                                    mDay = Integer.parseInt(years[2]);
                                }
                                DatePickerDialog dialog = new DatePickerDialog(KuCunJianChaActivity.this, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker dp, int year, int month, int day) {
                                        // Writes the date back with the month plus one and no zero
                                        // padding, so picked month index 2 and day 7 end in
                                        // "-3-7".
                                        shengChanRiQi.setText(year + "-" + (month + 1) + "-" + day);
                                    }
                                }, mYear, mMonth, mDay);
                                dialog.show();
                            } catch (Exception e) {
                                Log.e(getClass().toString(), "选择日期出错", e);
                                ToastUtil.show(KuCunJianChaActivity.this, "选择日期出错");
                            }
                        }
                    });

                    linearLayout.addView(view);
                    views.add(view);
                }
            } catch (Exception ex) {
                Log.e(getClass().toString(), "初始化出错", ex);
                ToastUtil.show(KuCunJianChaActivity.this, "初始化出错");
                // Unlike the other failure paths, this one passes null arguments instead of
                // argsFrom.
                ActivityUtil.startActivityClean(KuCunJianChaActivity.this, WangDianBaiFangXiangQingActivity.class, null);
            } finally {
                // Runs whether or not the rows loaded, closing the indicator shown in
                // initActivity.
                closeProcess();
            }
        }
    }

    ;

    /**
     * Posts the args built by the save handler to the edit action; doInBackground returns null if
     * the request throws.
     */
    private class SaveAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            try {
                String action = "/app/daily/customervisit/customervisitdaily/customervisitdaily-edit.action";
                result = HttpUtils.httpPost(action, args);
                LogUtil.logDebug("", result);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "保存失败", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String string) {
            try {
                super.onPostExecute(string);
                JSONObject json = JsonUtils.getJSONObject(KuCunJianChaActivity.this, string);
                // On a null or rejected response the screen stays open with its edits; the finally
                // block still closes the dialog.
                if (json == null) {
                    return;
                }
                boolean isReturnRight = JsonUtils.isReturnRight(KuCunJianChaActivity.this, json);
                if (!isReturnRight) {
                    return;
                }
                // Only a successful response shows the server's msg and returns to the detail
                // screen.
                ToastUtil.show(json.getString("msg"));
                ActivityUtil.startActivityClean(KuCunJianChaActivity.this, WangDianBaiFangXiangQingActivity.class, argsFrom);
            } catch (Exception ex) {
                Log.e(getClass().toString(), "保存失败", ex);
                ToastUtil.show(KuCunJianChaActivity.this, "保存失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    ;
}
