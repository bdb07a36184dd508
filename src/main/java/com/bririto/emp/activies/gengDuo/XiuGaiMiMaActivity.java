/*
 * Lets the user change their password. initActivity looks up the three fields; the save menu item
 * runs IsSubmit and, only when it passes, opens a blocking dialog and starts MiMaUpdateAsyncTask.
 * The task posts the trimmed old and new passwords to the edit action off the main thread and
 * returns the raw response, or null on failure. onPostExecute parses the response and clears the
 * fields on the wrong-old-password message; for any other accepted reply it shows the server
 * message and moves to GengDuoGongNengActivity, and it closes the dialog on every path.
 */
package com.bririto.emp.activies.gengDuo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XiuGaiMiMaActivity extends BaseMenuSherlockActionBar {

    /**
     * These fields are read by IsSubmit and read again by MiMaUpdateAsyncTask when it builds the
     * request, so the posted values are whatever the fields hold when the task runs.
     */
    private EditText jiuMiMa;
    private EditText xinMiMa;
    private EditText queRenMiMa;

    @Override
    protected void setLayoutResID() {
        layoutResID = R.layout.activity_xiu_gai_mi_ma;
    }

	@Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            jiuMiMa = (EditText) findViewById(R.id.jiuMiMa);
            xinMiMa = (EditText) findViewById(R.id.xinMiMa);
            queRenMiMa = (EditText) findViewById(R.id.queRenMiMa);
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "初始化失败", e);
            ToastUtil.show(this, "初始化失败");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            if (itemId == R.id.menuBack) {
                finishActivity();
            }
                    /*保存*/
            if (itemId == R.id.menuSave) {
                // The dialog is opened before the task starts and is closed only in the task's
                // onPostExecute finally block, so it stays up for the whole request.
                if (IsSubmit()) {
                    ActivityUtil.showAlertDialog(this);
                    new MiMaUpdateAsyncTask().execute();
                }
            }
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in this order: old, new, confirm, then equality. The first failure stops the
     * check with a toast and focus on that field. Values are trimmed first, so surrounding spaces
     * are ignored.
     */
    private Boolean IsSubmit() {
        String jiuMiMaStr = jiuMiMa.getText().toString().trim();
        if (StringUtils.isEmpty(jiuMiMaStr)) {
            ToastUtil.show("请输入旧密码!");
            CommonsUtil.setFocus(jiuMiMa);
            return false;
        }

        String newMiMa = xinMiMa.getText().toString().trim();
        String QueRennewMiMa = queRenMiMa.getText().toString().trim();

        if (StringUtils.isEmpty(newMiMa)) {
            ToastUtil.show("请输入新密码!");
            CommonsUtil.setFocus(xinMiMa);
            return false;
        }

        if (StringUtils.isEmpty(QueRennewMiMa)) {
            ToastUtil.show("请输入确认密码!");
            CommonsUtil.setFocus(queRenMiMa);
            return false;
        }

        // On a mismatch both new-password fields are cleared but the old one is kept. For example,
        // "abc1" against "abc2" empties xinMiMa and queRenMiMa and focuses xinMiMa.
        if (!newMiMa.equals(QueRennewMiMa)) {
            xinMiMa.setText("");
            queRenMiMa.setText("");
            CommonsUtil.setFocus(xinMiMa);
            ToastUtil.show("两次密码不一致,请重新输入!");
            return false;
        }
        return true;
    }

    private class MiMaUpdateAsyncTask extends  AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... strings) {
            String resultStr = null;
            // Any exception is logged and swallowed, so the task returns null and
            // JsonUtils.getJSONObject in onPostExecute receives the missing response.
            try {
                String url = "/app/daily/editpassword/editpassword/editpassword-edit.action";
                HttpPostUtil postUtil = new HttpPostUtil(url);
                postUtil.addTextParameter("oldPass",jiuMiMa.getText().toString().trim());
                postUtil.addTextParameter("newPass", xinMiMa.getText().toString().trim());
                resultStr = postUtil.send();
                LogUtil.logDebug("修改密码", resultStr);
            } catch (Exception e) {
                LogUtil.logError(XiuGaiMiMaActivity.class.toString(), "保存失败", e);
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(XiuGaiMiMaActivity.this, resultStr);
                // A response that can't be parsed or that isReturnRight rejects ends here, and the
                // finally block still closes the dialog.
                if (json == null) {
                    return;
                }

                if (!JsonUtils.isReturnRight(XiuGaiMiMaActivity.this, json)) {
                    return;
                }
                // Only this exact server message counts as a wrong old password. All three fields
                // are cleared and the user stays on this screen.
                if ("原密码填写错误".equals(json.getString("msg"))) {
                	jiuMiMa.setText("");
                	xinMiMa.setText("");
                	queRenMiMa.setText("");
                	ToastUtil.show(json.getString("msg"));
                	return;
                }
                ToastUtil.show(json.getString("msg"));
                // startActivityClean with an empty parameter map moves on to
                // GengDuoGongNengActivity.
                ActivityUtil.startActivityClean(XiuGaiMiMaActivity.this, GengDuoGongNengActivity.class, new HashMap<String, Map<String, String>>());

            } catch (Exception e) {
                Log.e(XiuGaiMiMaActivity.class.toString(), "密码更新失败。", e);
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }


}
