/*
 * Lets the user edit the content of an existing daily report. The report id, date, content and
 * attachment JSON arrive as intent extras. The date is shown but locked, so only the content and
 * attachments change. On save, the id, date, content and every picked file that still exists are
 * posted as one multipart request from a background task. argsFrom keeps the id and date so that
 * leaving this screen reopens the detail screen for the same report. The inherited picPathList and
 * fileListHas lists are saved and restored with the two text fields when the activity is
 * recreated.
 */
package com.bririto.emp.activies.riChang.riBao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.FileUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.BaiFangXiaoJieActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 我的日报详情修改界面
 */
public class WoDeRiBaoUpdateActivity extends BaseMenuSherlockActionBar {

    private String dpId;
    private EditText neiRong, riBaoRiQi;
    /**
     * Extras handed back to WoDeRiBaoXiangQingActivity when leaving. initActivity fills it with
     * dpId and dailyDate, which the detail screen needs to reload the report and build its menu.
     */
    private Map<String, String> argsFrom = new HashMap<String, String>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menuBack:
                back();
                break;
            case R.id.menuSave:
                // The checks run in order: id, then date, then content. The first one that fails
                // shows a toast and breaks out, so no request is sent. The date field is disabled,
                // so it is empty only when the dailyDate extra was absent.
                if (StringUtils.isEmpty(dpId)) {
                    ToastUtil.show(this, "系统错误,日报ID为空");
                    break;
                }
                String riBaoRiQiVal = riBaoRiQi.getText().toString();
                if (StringUtils.isEmpty(riBaoRiQiVal)) {
                    ToastUtil.show(this, "日报日期不能为空");
                    break;
                }
                String neiRongVal = neiRong.getText().toString();
                if (StringUtils.isEmpty(neiRongVal)) {
                    ToastUtil.show(this, "内容不能为空");
                    break;
                }
                // The dialog opened here is closed in onPostExecute, whether the save succeeds or
                // fails.
                ActivityUtil.showAlertDialog(this);
                new AsynTask().execute();
                break;
            default:
                break;
        }
        // The superclass handler runs for every item, including after a save has started.
        return super.onOptionsItemSelected(item);
    }

    private void back() {
        // Restarts the detail screen with only dpId and dailyDate. It refetches everything else
        // itself.
        ActivityUtil.startActivityClean(this, WoDeRiBaoXiangQingActivity.class, argsFrom);
    }

    @Override
    public void setLayoutResID() {
        // Reuses the report-add layout. The name row is hidden in initActivity.
        layoutResID = R.layout.activity_wo_de_ri_bao_add;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            findViewById(R.id.nameView).setVisibility(View.GONE);
            neiRong = (EditText) findViewById(R.id.neiRong);
            riBaoRiQi = (EditText) findViewById(R.id.riBaoRiQi);
            // Locked because only the content is meant to change. The date is sent back exactly as
            // received.
            riBaoRiQi.setEnabled(false);
            Intent intent = getIntent();
            dpId = intent.getStringExtra("dpId");
            riBaoRiQi.setText(intent.getStringExtra("dailyDate"));
            argsFrom.put("dpId", dpId);
            argsFrom.put("dailyDate", intent.getStringExtra("dailyDate"));
            // Content and attachments come from the intent only on first creation. After
            // recreation, onRestoreInstanceState refills them from the bundle instead.
            if (savedInstanceState == null) {
                neiRong.setText(intent.getStringExtra("content"));
                // fujianList must be a JSON array string. If it is missing or malformed, this line
                // throws, the catch below logs it, and initFileList is skipped.
                super.setHasFiles(new JSONArray(intent.getStringExtra("fujianList")));
                super.initFileList(this);
            }
        } catch (Exception e) {
            Log.e(BaiFangXiaoJieActivity.class.toString(), "初始化失败。", e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onRestoreInstanceState.
        outState.putString("riBaoRiQi", riBaoRiQi.getText().toString());
        outState.putString("neiRong", neiRong.getText().toString());
        outState.putStringArrayList("picPathList", picPathList);
        outState.putStringArrayList("fileListHas", fileListHas);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            neiRong.setText(savedInstanceState.getString("neiRong"));
            riBaoRiQi.setText(savedInstanceState.getString("riBaoRiQi"));
            ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
            // Locally picked paths are put into the intent's fileList extra only when there is at
            // least one, before initFileList runs again.
            if (chenlieImgs.size() > 0) {
                getIntent().putStringArrayListExtra("fileList", chenlieImgs);
            }
            fileListHas.clear();
            // Replaces the inherited list with the saved copy rather than refilling it.
            fileListHas = savedInstanceState.getStringArrayList("fileListHas");
            super.initFileList(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class AsynTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // Multipart request. The edited text goes under contentA, alongside the unchanged
                // date and the report id.
                HttpPostUtil httpPostUtil = new HttpPostUtil("/app/daily/dailypaper/dailypaper/dailypaper-edit.action");
                httpPostUtil.addTextParameter("contentA", neiRong.getText().toString());
                httpPostUtil.addTextParameter("dailyDate", riBaoRiQi.getText().toString());
                httpPostUtil.addTextParameter("dpId", dpId);
                // Each path that still exists on disk adds a files part plus a fileNames text
                // part, so the two repeated fields line up by position. For example, with two
                // paths where the second file was deleted, the request gets one files part and one
                // fileNames value; missing files are skipped without notice.
                for (String path : picPathList) {
                    File file = new File(path);
                    if (file.exists()) {
                        httpPostUtil.addFileParameter("files", file, FileUtil.getFileNameFromFile(path));
                        httpPostUtil.addTextParameter("fileNames", FileUtil.getFileNameFromFile(path));
                    }
                }
                String dakaJieGuo = httpPostUtil.send();
                Log.e("dakaJieGuo==", dakaJieGuo);
                return dakaJieGuo;
            } catch (Exception e1) {
                // Any failure while building or sending makes the task return null.
                // JsonUtils.getJSONObject then receives null in onPostExecute.
                LogUtil.logError(BaiFangXiaoJieActivity.class.toString(), "保存失败", e1);

                try {
                    return null;
                } catch (Exception e) {
                    e1 = e;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(WoDeRiBaoUpdateActivity.this, resultStr);
                // The early returns still pass through the finally block, so the dialog always
                // closes.
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(WoDeRiBaoUpdateActivity.this, json)) {
                    return;
                }
                // The server's result is read as a boolean. If the key is missing, an exception is
                // thrown and the catch shows the failure toast. Only true navigates back.
                Boolean resultObj = json.getBoolean("result");
                ActivityUtil.closeAlertDialog();
                if (resultObj) {
                    back();
                }
                ToastUtil.show(WoDeRiBaoUpdateActivity.this, "保存成功");
            } catch (Exception e) {
                LogUtil.logError(WoDeRiBaoUpdateActivity.class.toString(), "保存失败", e);
                ToastUtil.show(WoDeRiBaoUpdateActivity.this, "保存失败");
            } finally {
                // Runs on every path, including the early returns and the catch, so the dialog
                // never stays open.
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
