/*
 * Collects a free-text suggestion from the user and posts it to the server. Tapping save runs
 * isCanSubmit, which checks the EditText and fills the argsForm map. Only when that passes is a
 * progress dialog shown and AddAsyncTask started. The task posts argsForm off the main thread,
 * then parses the reply, toasts success and clears the input. The dialog is closed in
 * onPostExecute's finally block whatever the outcome, and the back item restarts
 * GengDuoGongNengActivity through ActivityUtil.startActivityClean with no arguments.
 */
package com.bririto.emp.activies.gengDuo;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.bririto.emp.activies.riChang.renWu.FenPaiRenWuXiangQingActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FaSongJianYiGuanLiActivity extends BaseMenuSherlockActionBar {

    /*
 * 建议输入
 */
    private EditText jianYi;

    /*
     * 添加参数
     */
    private Map<String, String> argsForm = new HashMap<String, String>();

    @Override
    protected void setLayoutResID() {
        this.layoutResID = R.layout.activity_fa_song_jian_yi;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        try {
            jianYi = (EditText) findViewById(R.id.jianYi);
        } catch (Exception e) {
            LogUtil.logError(FenPaiRenWuXiangQingActivity.class.toString() , "查看个人建议失败。" ,e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int menuItemId = item.getItemId();
            if (menuItemId == R.id.menuBack) {
                /*
                 * 返回
                 */
                Map<String, String> args = new HashMap<String, String>();
                ActivityUtil.startActivityClean(this, GengDuoGongNengActivity.class, args);
            } else if (menuItemId == R.id.menuSave) {
                // 保存
                if (!isCanSubmit()) {
                    // An empty suggestion stops here, after isCanSubmit has toasted and moved
                    // focus back to the field, so no dialog is shown and no request is sent.
                    return super.onOptionsItemSelected(item);
                }
                // The dialog opened here is closed only by the finally block in
                // AddAsyncTask.onPostExecute, so the task must always be started after it.
                ActivityUtil.showAlertDialog(this);
                FaSongJianYiGuanLiActivity.AddAsyncTask mAddAsyncTask = new FaSongJianYiGuanLiActivity.AddAsyncTask();
                mAddAsyncTask.execute();
            }
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString() , "操作失败" ,e);
            ToastUtil.show("操作失败");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 是否可以保存
     *
     * @return
     */
    private Boolean isCanSubmit() {
        // Validation and form filling happen together: argsForm is only updated once the text is
        // non-empty.
        if (StringUtils.isEmpty(jianYi.getText().toString())) {
            ToastUtil.show("请先填写您的意见后再提交");
            CommonsUtil.setFocus(jianYi);
            return false;
        }
        // argsForm is a field shared with AddAsyncTask's background thread, and only these three
        // keys are ever put, so each submit overwrites the previous values instead of adding stale
        // entries.
        argsForm.put("style", "1");
        argsForm.put("improvementdescribe", jianYi.getText().toString());
        // If getCurrentEmp() yields E and the device reports model X on release 9, the title reads
        // E通过X-9 提交的优化建议.
        argsForm.put("title", CommonsUtil.getCurrentEmp() + "通过" + Build.MODEL +
                "-" + Build.VERSION.RELEASE + " 提交的优化建议");
        return true;
    }

    /**
     * Reads the enclosing activity's argsForm and jianYi, so it must only be started after
     * isCanSubmit has returned true.
     */
    private class AddAsyncTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... args) {
            String serverInfo = null;
            try {
                String url = "/app/system/bugs/bugsandimprovement/bugsandimprovement-add.action";
                // If the post throws, serverInfo stays null and that null is what onPostExecute
                // receives.
                serverInfo = HttpUtils.httpPost(url, argsForm);

                LogUtil.logDebug("建议-添加", serverInfo);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString() , "更新失败" ,e);
            }
            return serverInfo;
        }

        @SuppressWarnings("deprecation")
        protected void onPostExecute(final String result) {
            try {
                super.onPostExecute(result);
                JSONObject json = JsonUtils.getJSONObject(FaSongJianYiGuanLiActivity.this , result);
                // A missing or rejected reply just returns, so the typed text is kept for another
                // try while the finally block still closes the dialog.
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(FaSongJianYiGuanLiActivity.this, json)) {
                    return;
                }
                ToastUtil.show("添加成功,谢谢您的建议");
                // After clearing, another tap on save fails isCanSubmit instead of resending the
                // same text.
                jianYi.setText("");
            } catch (Exception e) {
                Log.e(getClass().toString(), "初始化失败", e);
                ToastUtil.show(FaSongJianYiGuanLiActivity.this , "初始化失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
