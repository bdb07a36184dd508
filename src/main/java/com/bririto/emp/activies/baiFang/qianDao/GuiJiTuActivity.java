/*
 * Shows the same date layout as GuiJiInitActivity, but leaves the field empty until a date is
 * picked. Confirm puts the field's text into an Intent under the extra key "riQi" and passes it to
 * ActivityUtil.startActivity. ImgAsyncTask posts the "id" extra of the launching Intent, then
 * hands the returned "fileList" array to commonUploadFileList and calls closeProcess when it
 * finishes.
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
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuiJiTuActivity extends BaseMenuSherlockActionBar {

    private EditText guiJiRiQi;
    private Button fanHui;
    private Button queDing;

    private Map<String, String> args = new HashMap();

    @Override
    protected void setLayoutResID() {
        // Shares the layout with GuiJiInitActivity, so the same view ids resolve below.
        layoutResID = R.layout.activity_qian_dao_gui_ji_ri_qi;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            // Unlike GuiJiInitActivity the field is not pre-filled, so confirm shows the
            // empty-date toast until a date is chosen.
            guiJiRiQi = (EditText) findViewById(R.id.guiJiRiQi);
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
                        // An empty date shows a toast and starts nothing.
                        if (!StringUtils.isEmpty(riQi)) {
                            Intent intent = new Intent();
                            // The date goes as the field's text, exactly as the date picker left
                            // it.
                            intent.putExtra("riQi", riQi);
                            ActivityUtil.startActivity(GuiJiTuActivity.this, intent);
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
            LogUtil.logError(GuiJiTuActivity.class.toString(), "查看详情失败。", e);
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
            // Only the back item finishes the activity, but every item still goes on to the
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
     * Loads the file list for the record whose id came in the Intent that started this activity.
     */
    private class ImgAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                Map<String, String> args = new HashMap<String, String>();
                // getStringExtra returns null when the launching Intent has no "id" extra, and
                // that null is put into the map as is.
                args.put("id", getIntent().getStringExtra("id"));
                result = HttpUtils.httpPost("/app/daily/qianDao/qianDao/qianDao-list-img.action", args);
                LogUtil.logDebug("", result);
            } catch (Exception e) {
                // An exception leaves result null, which onPostExecute then passes to
                // JsonUtils.getJSONObject.
                LogUtil.logError(this.getClass().toString(), "读取图片出错", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(GuiJiTuActivity.this, resultStr);
                // An early return here or on the next line still reaches the finally block, so
                // closeProcess runs.
                if (json == null) return;
                if (!JsonUtils.isReturnRight(GuiJiTuActivity.this, json)) return;

                // getJSONArray throws when "fileList" is absent; the catch logs the error and
                // shows a toast instead of showing files.
                JSONArray jsonArray = json.getJSONArray("fileList");
                commonUploadFileList(jsonArray);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "初始化经销商详情失败", e);
                ToastUtil.show("初始化经销商详情失败。");
            } finally {
                // Runs on every exit from onPostExecute, whether it succeeds, returns early or
                // throws.
                closeProcess();
            }
        }
    }
}
