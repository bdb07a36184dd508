/*
 * Shows the details of one leave request. initActivity reads the id extra from the launching
 * intent and, if it is non-empty, runs QueryAsyncTask with it. The task shows a progress dialog,
 * posts the id to the view endpoint off the UI thread, then fills the layout's text views from the
 * returned JSON and strips tags from the content. The dialog is closed in a finally block, so
 * every path after onPreExecute dismisses it. The back menu item opens QingJiaGuanLiActivity.
 */
package com.bririto.emp.activies.riChang.qingJia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.bririto.emp.activies.riChang.tiXing.TiXingXiangQingActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class QingJiaXiangQingActivity extends BaseMenuSherlockActionBar {

    /**
     * Matches a '<', then any run of characters other than '>', then a '>', which is one tag such
     * as <p> or </b>; a '<' with no later '>' is not matched.
     */
    private static String regxpForHtml = "<([^>]*)>";

    @Override
    protected void setLayoutResID() {
        this.layoutResID = R.layout.activity_qing_jia_xiang_qing;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            Intent intent = this.getIntent();
            // With no id, no request is made; only a toast is shown, and the views keep their
            // layout defaults.
            if (StringUtils.isEmpty(intent.getStringExtra("id"))) {
                ToastUtil.show("id不能为空");
            } else {
                new QueryAsyncTask().execute(intent.getStringExtra("id"));
            }
        } catch (Exception e) {
            LogUtil.logError(TiXingXiangQingActivity.class.toString(),"查看请假详情失败。", e);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getSupportMenuInflater().inflate(R.menu.back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.menuBack) {
                ActivityUtil.startActivity(this, QingJiaGuanLiActivity.class);
            }
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }
        // The base handler runs for every item, including after the back item has started the list
        // screen.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 过滤HTML
     */
    public static String filterHtml(String str) {
        // The pattern is compiled on every call. Each match is replaced with nothing and the text
        // after the last match is appended, so "<p>Sick</p> leave" becomes "Sick leave". Entities
        // such as &nbsp; are left as they are, and a null str makes pattern.matcher throw.
        Pattern pattern = Pattern.compile(regxpForHtml);
        Matcher matcher = pattern.matcher(str);
        StringBuffer sb = new StringBuffer();
        boolean result1 = matcher.find();
        while (result1) {
            matcher.appendReplacement(sb, "");
            result1 = matcher.find();
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 异步加载信息类
     *
     */
    private class QueryAsyncTask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is closed only in the finally block of onPostExecute.
            ActivityUtil.showAlertDialog(QingJiaXiangQingActivity.this);

        }

        @Override
        protected String doInBackground(String... params) {
            String resultStr = null;
            try {
                Map<String, String> args = new HashMap<String, String>();
                // params[0] is the id passed to execute in initActivity, and it is the only
                // argument sent.
                args.put("id", params[0]);
                resultStr = HttpUtils.httpPost(
                        "/app/daily/noteforleave/noteforleave-view.action", args);
                LogUtil.logDebug("", resultStr);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "更新失败", e);
                resultStr = null;
            }
            return resultStr;
        }

        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject obj = JsonUtils.getJSONObject(
                        QingJiaXiangQingActivity.this, resultStr);
                // These early returns still pass through the finally block, so the dialog closes
                // even when the response cannot be parsed or is rejected.
                if (obj == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(QingJiaXiangQingActivity.this, obj)) {
                    return;
                }

                // getString throws when a key is absent, so one absent field stops the remaining
                // views from being filled and shows the failure toast; views already set keep
                // their new text.
                TextView nameView = (TextView) findViewById(R.id.nameView);
                nameView.setText(obj.getString("createDate") + " -- " + obj.getString("title"));

                TextView qingJiaRen = (TextView) findViewById(R.id.qingJiaRen);
                qingJiaRen.setText(obj.getString("noteEmployee"));

                TextView liuCheng = (TextView) findViewById(R.id.liuCheng);
                liuCheng.setText(obj.getString("stateName"));

                TextView leiBie = (TextView) findViewById(R.id.leiBie);
                leiBie.setText(obj.getString("processType"));

                TextView xiangQing = (TextView) findViewById(R.id.xiangQing);
                xiangQing.setText(filterHtml(obj.getString("content")));


                TextView kaiShiShiJian = (TextView) findViewById(R.id.kaiShiShiJian);
                kaiShiShiJian.setText(obj.getString("beginDate"));

                TextView jieShuShiJian = (TextView) findViewById(R.id.jieShuShiJian);
                jieShuShiJian.setText(obj.getString("endDate"));

                TextView shiChang = (TextView) findViewById(R.id.shiChang);
                // The duration joins two fields; for example, days 2 and hours 4 give "2 天 4 小时".
                shiChang.setText(obj.getString("days") + " 天 " + obj.getString("hours") + " 小时");

            } catch (Exception e) {
                Log.e(this.getClass().toString(), "初始化失败", e);
                ToastUtil.show(QingJiaXiangQingActivity.this, "初始化失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
