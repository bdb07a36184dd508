/*
 * Lets the user pick a date, fetches that day's located points for the current employee and opens
 * them on a map screen. initActivity fills the date field with today's date, attaches a date
 * picker and wires a back button and a confirm button. Confirm shows a progress dialog and runs
 * InitAsyncTask. doInBackground posts the employee id and the field's text, then returns the raw
 * response. onPostExecute turns the list into four parallel string lists for
 * BasicMapGuiJiActivity, or shows a toast when the list is empty, and closes the dialog in every
 * case.
 */
package com.bririto.emp.activies.baiFang.qianDao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.activity.BasicMapGuiJiActivity;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.DateUtils;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轨迹显示
 */
public class GuiJiInitActivity extends BaseMenuSherlockActionBar {

    private EditText guiJiRiQi;
    private Button fanHui;
    private Button queDing;

    private Map<String, String> args = new HashMap();

    @Override
    protected void setLayoutResID() {
        // Sets the inherited layoutResID field; GuiJiTuActivity uses the same layout, so both find
        // the same view ids.
        layoutResID = R.layout.activity_qian_dao_gui_ji_ri_qi;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            guiJiRiQi = (EditText) findViewById(R.id.guiJiRiQi);
            // Fills in today's date so confirm works without opening the picker; the empty check
            // on confirm then fails only if the user clears the text.
            guiJiRiQi.setText(DateUtils.DATE_PATTERN_FORMAT.format(new Date()));
            CommonsUtil.initDatePickerDialog(guiJiRiQi, this);
            fanHui = (Button) findViewById(R.id.fanHui);
            fanHui.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finishActivity();
                    } catch (Exception e) {
                        LogUtil.logError(this.getClass().toString(), "返回失败", e);
                        ToastUtil.show("返回失败");
                    }
                }
            });
            queDing = (Button) findViewById(R.id.queDing);
            queDing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String riQi = guiJiRiQi.getText().toString();
                        // An empty date shows a toast and starts no task, so no dialog is opened
                        // that would need closing.
                        if (!StringUtils.isEmpty(riQi)) {
                            // The dialog opened here is closed only in the finally block of
                            // onPostExecute, so every result path, including early returns and
                            // exceptions, dismisses it.
                            ActivityUtil.showAlertDialog(GuiJiInitActivity.this);
                            new InitAsyncTask().execute();
                        } else {
                            ToastUtil.show("请选择日期");
                        }
                    } catch (Exception e) {
                        LogUtil.logError(this.getClass().toString(), "返回失败", e);
                        ToastUtil.show("返回失败");
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.logError(GuiJiInitActivity.class.toString(), "查看详情失败。", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Only the back item finishes the activity, but every item is still passed on to the
            // superclass.
            if (item.getItemId() == R.id.menuBack) {
                finishActivity();
            }
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The String parameters are not read; execute() is called with no arguments.
     */
    private class InitAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                Map<String, String> args = new HashMap<String, String>();
                args.put("id", CommonsUtil.getCurrentEmpId());
                // The date is sent as the field's text, which is in DateUtils.DATE_PATTERN_FORMAT
                // when left at the default.
                args.put("dingWeiShiJian", guiJiRiQi.getText().toString());
                // An exception leaves result null, and onPostExecute receives that null.
                result = HttpUtils.httpPost("/app/daily/qianDao/qianDao/qianDao-emp-guiJi.action", args);
                LogUtil.logDebug("", result);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "读取出错", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(GuiJiInitActivity.this, resultStr);
                // Both checks receive the activity as context; returning here still runs the
                // finally block.
                if (json == null) return;
                if (!JsonUtils.isReturnRight(GuiJiInitActivity.this, json)) return;

                // getJSONArray throws JSONException when "list" is absent; the catch shows a toast
                // and the dialog still closes.
                JSONArray jsonArray = json.getJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    ArrayList<String> jingDus = new ArrayList<String>();
                    ArrayList<String> weiDus = new ArrayList<String>();
                    ArrayList<String> dingWeiShiJians = new ArrayList<String>();
                    ArrayList<String> diZhis = new ArrayList<String>();
                    // All four lists are appended in the same pass, so index i in each refers to
                    // the same entry. For three entries the titles carry point numbers 1, 2 and 3.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        dingWeiShiJians.add("签到点：" + (i + 1) + "，定位时间：" + jsonObject.getString("dingWeiShiJian"));
                        // getString throws if any entry lacks a key, so one bad entry stops the
                        // map screen from opening at all.
                        jingDus.add(jsonObject.getString("jingDu"));
                        weiDus.add(jsonObject.getString("weiDu"));
                        diZhis.add(jsonObject.getString("diZhi"));
                    }
                    Intent intent = new Intent(GuiJiInitActivity.this, BasicMapGuiJiActivity.class);
                    intent.putStringArrayListExtra("titles", dingWeiShiJians);
                    intent.putStringArrayListExtra("jingDus", jingDus);
                    intent.putStringArrayListExtra("weiDus", weiDus);
                    intent.putStringArrayListExtra("diZhis", diZhis);
                    intent.putExtra("hiddenCurrentWeiZhi", "");
                    ActivityUtil.startActivity(GuiJiInitActivity.this, intent);
                } else {
                    // Reached when the server returns an empty list; the message includes the date
                    // the user chose.
                    ToastUtil.show("没有" + guiJiRiQi.getText().toString() + "的签到信息");
                }
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "初始化经销商详情失败", e);
                ToastUtil.show("初始化经销商详情失败。");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
