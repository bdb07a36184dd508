/*
 * Lets a manager add an annotation to a subordinate's daily report. It reuses the report-add
 * layout, hiding the attachment hint and the date row so only the content field is left. argsForm
 * holds the report id from the intent and gets contTxt on save. The whole map is posted as form
 * fields to the annotation endpoint and also passed back to XiaShuRiBaoXiangQingActivity. The save
 * counts as successful only when the server's result equals "success".
 */
package com.bririto.emp.activies.riChang.riBao;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;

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
import com.bririto.emp.activies.baiFang.BaiFangXiaoJieActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 下属日报-批注 增加界面
 */
public class XiaShuPiZhuAddActivity extends BaseMenuSherlockActionBar {

    private TableRow riBaoRiQiTableRow;
    private EditText neiRong;

    /**
     * Serves as both the request body and the extras for the way back. After a save it also holds
     * contTxt, which is passed back along with dpId.
     */
    private Map<String, String> argsForm = new HashMap<String, String>();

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
                // The id is read from argsForm, not the intent. When initActivity found no id,
                // this check fails first, so the unbound neiRong is never dereferenced.
                String dpIdVal = argsForm.get("dpId");
                if (StringUtils.isEmpty(dpIdVal)) {
                    ToastUtil.show(this, "日报ID不能为空");
                    break;
                }
                String neiRongVal = neiRong.getText().toString();
                if (StringUtils.isEmpty(neiRongVal)) {
                    ToastUtil.show(this, "内容不能为空");
                    break;
                }
                // Stored just before the task starts, because the background task posts this same
                // map.
                argsForm.put("contTxt", neiRongVal);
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
        // Returns to the subordinate-report detail screen with dpId, plus contTxt if a save was
        // attempted.
        ActivityUtil.startActivityClean(this, XiaShuRiBaoXiangQingActivity.class, argsForm);
    }

    @Override
    public void setLayoutResID() {
        // Shared with the report add and edit screens. The parts not used here are hidden in
        // initActivity.
        layoutResID = R.layout.activity_wo_de_ri_bao_add;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        // neiRong and the date row are bound only when dpId is present.
            try {
                // Annotations carry no attachments, so the attachment hint is hidden.
                findViewById(R.id.fuJianTiShi).setVisibility(View.GONE);
                String riBaoIdStr = getIntent().getStringExtra("dpId");
                if (StringUtils.isEmpty(riBaoIdStr)) {
                    ToastUtil.show("id不能为空");
                } else {
                    argsForm.put("dpId", riBaoIdStr);
                    riBaoRiQiTableRow = (TableRow) findViewById(R.id.riBaoRiQiTableRow);
                    neiRong = (EditText) findViewById(R.id.neiRong);
                    // The date row is hidden because an annotation has only text.
                    riBaoRiQiTableRow.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e(BaiFangXiaoJieActivity.class.toString(), "初始化失败。", e);
            }
    }


    private class AsynTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String url = "/app/daily/dailypaper/postil/postil-add.action";
                // Sends the whole argsForm, which holds dpId and contTxt, as the form fields.
                String dakaJieGuo = HttpUtils.httpPost(url, argsForm);
                Log.e("XiaShuPiZhuAddJieGuo==", dakaJieGuo);
                return dakaJieGuo;
            } catch (Exception e1) {
                LogUtil.logError(BaiFangXiaoJieActivity.class.toString(), "保存失败", e1);
            }
            // Reached only after the catch. Null makes getJSONObject in onPostExecute yield no
            // JSON.
            return null;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(XiaShuPiZhuAddActivity.this, resultStr);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(XiaShuPiZhuAddActivity.this, json)) {
                    return;
                }
                String resultObj = json.getString("result");
                ActivityUtil.closeAlertDialog();
                // Navigation happens only on an exact "success" match; any other value keeps the
                // user on this screen.
                if ("success".equals(resultObj)) {
                    back();
                }
                ToastUtil.show(XiaShuPiZhuAddActivity.this, "添加成功");
            } catch (Exception e) {
                LogUtil.logError(XiaShuPiZhuAddActivity.class.toString(), "保存失败", e);
                ToastUtil.show(XiaShuPiZhuAddActivity.this, "保存失败");
            } finally {
                // Closes the dialog on every path, including the early returns and the catch.
                ActivityUtil.closeAlertDialog();
            }
        }
    }

}
