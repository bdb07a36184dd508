/*
 * Builds a form for creating a new application: a type spinner, subject and content fields, and
 * the approval-flow inputs that BaseLiuChengSherlockActionBar provides. On first creation
 * initActivity shows a progress dialog and runs InitAsyncTask. That task posts to the add-ui
 * action, fills the spinner from "types", passes the response to initLiuCheng or initBuMen
 * depending on CommonsUtil.isXiaoShouRenYuan(), and stores deptSell and applyDate. Saving goes
 * through isCanSubmit, a confirmation dialog, then AddAsyncTask, which posts the fields plus flow
 * parameters and returns to ShenQingGuanLiActivity only when the server reports success. Across
 * recreation, onSaveInstanceState writes field values to the Bundle and onRestoreInstanceState
 * copies them into the Intent extras before repeating the same load.
 */
package com.bririto.emp.activies.riChang.shenQing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpPostUtil;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请新增
 *
 */
public class ShenQingAddActivity extends BaseLiuChengSherlockActionBar {
    /**
     * 类型
     */
    private Spinner leiXing;
    /**
     * 主题
     */
    private EditText zhuTi;
    /**
     * 申请日期
     */
    private String applyDate;
    /**
     * 是否销售人员
     */
    private String deptSell;
    /**
     * 内容
     */
    private EditText neiRong;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item id falls through to the super call at the end.
        int id = item.getItemId();
        if (id == R.id.menuBack) {
            back();
        } else if (id == R.id.menuSave) {
            // A failed check has already shown its own toast, so the handler returns without
            // opening the confirmation dialog.
            if (!isCanSubmit()) {
                return super.onOptionsItemSelected(item);
            }
            // The request starts only after the user confirms. The progress dialog shown here is
            // closed by AddAsyncTask.onPostExecute in its finally block, whatever the result; the
            // "否" button dismisses and does nothing else.
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("保存后将直接提交流程审批，确定提交吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                ActivityUtil.showAlertDialog(ShenQingAddActivity.this);
                                new AddAsyncTask().execute();
                            } catch (Exception e) {
                                LogUtil.logError(getClass().toString(), "提交失败", e);
                                ToastUtil.show("提交失败");
                            }
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 返回列表
     */
    private void back() {
        // No extras are passed (null) to the list activity.
        ActivityUtil.startActivityClean(this, ShenQingGuanLiActivity.class, null);
    }

    /**
     * 是否可以提交
     */
    private Boolean isCanSubmit() {
        // Checks run in a fixed order and stop at the first failure, so only one toast appears;
        // for subject and content the field also gets focus. The type is checked twice: once for a
        // missing spinner, and again for no selected item, which is the case when InitAsyncTask
        // got no "types" array and the spinner has no adapter.
        Boolean result;
        if (this.leiXing == null) {
            ToastUtil.show("类型不能为空。");
            result = false;
        } else if (StringUtils.isEmpty(this.zhuTi.getText().toString())) {
            ToastUtil.show("主题不能为空。");
            CommonsUtil.setFocus(this.zhuTi);
            result = false;
        } else if (this.leiXing.getSelectedItem() == null) {
            ToastUtil.show("类型不能为空。");
            result = false;
        } else if (StringUtils.isEmpty(this.neiRong.getText().toString())) {
            ToastUtil.show("内容不能为空。");
            CommonsUtil.setFocus(this.neiRong);
            result = false;
        } else if (StringUtils.isEmpty(this.applyDate)) {
            ToastUtil.show("日期获取失败。");
            result = false;
        } else {
            // deptSell comes from the init response. "1" routes to jueSeShiFouWanCheng and any
            // other value to buMenShiFouWanCheng; a false result from either blocks submission.
            if ("1".equals(this.deptSell)) {
                //销售人员的判断
                if (!this.jueSeShiFouWanCheng()) {
                    return false;
                }
            } else if (!this.buMenShiFouWanCheng()) {
                return false;
            }
            result = true;
        }
        return result;
    }

    @Override
    protected void setLayoutResID() {
        this.layoutResID = R.layout.activity_wan_yong_shen_qing_add;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            this.leiXing = (Spinner) this.findViewById(R.id.leiXing);
            this.zhuTi = (EditText) this.findViewById(R.id.zhuTi);
            this.neiRong = (EditText) this.findViewById(R.id.neiRong);
            // Only a fresh start loads here. When there is saved state, onRestoreInstanceState
            // repeats the dialog, initFileList and InitAsyncTask after restoring the extras, so
            // the load runs once either way.
            if (savedInstanceState == null) {
                ActivityUtil.showAlertDialog(this);
                this.initFileList(this);
                new InitAsyncTask().execute();
            }
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "初始化失败。", e);
            ToastUtil.show(this, "初始化失败");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //恢复原始值
        this.zhuTi.setText(savedInstanceState.getString("zhuTi"));
        this.neiRong.setText(savedInstanceState.getString("neiRong"));
        ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
        if (chenlieImgs.size() > 0) {
            this.getIntent().putStringArrayListExtra("fileList", chenlieImgs);
        }
        this.getIntent().putExtra("leiXing", savedInstanceState.getString("leiXing"));
        this.getIntent().putExtra("selectRole", savedInstanceState.getString("selectRole"));
        this.getIntent().putExtra("nextEmp", savedInstanceState.getString("nextEmp"));
        this.getIntent().putExtra("chaifenAuditorId", savedInstanceState.getString("chaifenAuditorId"));
        this.getIntent().putExtra("selectDept", savedInstanceState.getString("selectDept"));
        // These calls come after the extras are written so the new load sees them.
        ActivityUtil.showAlertDialog(this);
        this.initFileList(this);
        new InitAsyncTask().execute();
    }

    /**
     * 初始化类型
     *
     * @param typesJson 类型对象
     * @throws JSONException
     */
    private void initLeiXing(JSONArray typesJson) throws JSONException {
        // Each type becomes a map with "title" from "name" and "value" from "id" for
        // CommonsSpinnerAdapter. select starts at 0, so with no match the first type is selected,
        // and with duplicate ids the last matching index wins. Example: ids "a", "b", "c" and a
        // "leiXing" extra equal to "c" give select 2.
        List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();
        JSONObject jsonObject;
        Integer select = 0;
        Map<String, Object> map;
        String id;
        for (int i = 0; i < typesJson.length(); i++) {
            jsonObject = typesJson.optJSONObject(i);
            map = new HashMap<String, Object>();
            map.put("title", jsonObject.get("name"));
            id = jsonObject.getString("id");
            map.put("value", id);
            if (id.equals(this.getIntent().getStringExtra("leiXing"))) {
                select = i;
            }
            listTypeArgs.add(map);
        }
        CommonsSpinnerAdapter adapterGrouping = new CommonsSpinnerAdapter(this,
                listTypeArgs);
        this.leiXing.setAdapter(adapterGrouping);
        this.leiXing.setSelection(select);
    }

    @Override
    protected void onDestroy() {
        try {
            // Fields are cleared after super.onDestroy so this instance no longer holds the views
            // and values. An exception here is logged and shown as a toast rather than thrown.
            super.onDestroy();
            this.zhuTi = null;
            this.leiXing = null;
            this.neiRong = null;
            this.deptSell = null;
            this.applyDate = null;
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "销毁出错", e);
            ToastUtil.show("销毁出错");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intent intent = this.getIntent();
        setIntentRoleParam(intent);
        // An empty string is saved when there is no spinner or no selected type, so the "leiXing"
        // key is always present on restore.
        if (this.leiXing != null && this.leiXing.getSelectedItem() != null) {
            outState.putString("leiXing", this.leiXing.getSelectedItem().toString());
        } else {
            outState.putString("leiXing", "");
        }
        outState.putString("zhuTi", this.zhuTi.getText().toString());
        outState.putString("neiRong", this.neiRong.getText().toString());
        // picPathList comes from the base class; onRestoreInstanceState reads it back under the
        // same key.
        outState.putStringArrayList("picPathList", this.picPathList);
        setBundleRoleParam(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * 保存异步任务
     */
    private class AddAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Any exception while building or sending the request leaves result null, and
            // onPostExecute then receives null.
            String result = null;
            try {
                HttpPostUtil httpPostUtil = new HttpPostUtil("/app/daily/allroundapply/allroundapply-add.action");
                httpPostUtil.addTextParameter("title",
                        ShenQingAddActivity.this.zhuTi.getText().toString());
                httpPostUtil.addTextParameter("content",
                        ShenQingAddActivity.this.neiRong.getText().toString());
                // refcodeId is the selected item's toString(), the same string onSaveInstanceState
                // stores under "leiXing".
                httpPostUtil.addTextParameter("refcodeId",
                        ShenQingAddActivity.this.leiXing.getSelectedItem().toString());
                httpPostUtil.addTextParameter("deptSell", ShenQingAddActivity.this.deptSell);
                httpPostUtil.addTextParameter("applyDate", ShenQingAddActivity.this.applyDate);
                httpPostUtil.addTextParameter("toType", "toSubmit");
                // setLiuChengParam adds the flow parameters to the same request before send().
                ShenQingAddActivity.this.setLiuChengParam(httpPostUtil, "fileName");
                result = httpPostUtil.send();
                LogUtil.logDebug("", result);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "保存失败", e);
            }
            return result;
        }

        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(ShenQingAddActivity.this,
                        resultStr);
                // Only a parsed response that passes isReturnRight navigates back. Otherwise the
                // user stays on the form with their input, and the finally block closes the
                // progress dialog in every case.
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(ShenQingAddActivity.this, json)) {
                    return;
                }
                ShenQingAddActivity.this.back();
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "保存失败", e);
                ToastUtil.show("保存失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * 初始化数据
     *
     */
    private class InitAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String resultStr = null;
            try {
                // The request carries an empty parameter map.
                Map<String, String> args = new HashMap<String, String>();
                resultStr = HttpUtils
                        .httpPost("/app/daily/allroundapply/allroundapply-add-ui.action",
                                args);
                LogUtil.logDebug(resultStr);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "初始化失败", e);
            }
            return resultStr;
        }

        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(ShenQingAddActivity.this,
                        resultStr);
                if (json == null) {
                    return;
                }
                // Without a "types" array the spinner keeps no adapter, and isCanSubmit later
                // refuses with the type message.
                if (json.has("types") && json.getJSONArray("types") != null) {
                    ShenQingAddActivity.this.initLeiXing(json.getJSONArray("types"));
                }
                if (CommonsUtil.isXiaoShouRenYuan()) {
                    ShenQingAddActivity.this.initLiuCheng(json);
                } else {
                    ShenQingAddActivity.this.initBuMen(json);
                }
                // deptSell and applyDate are stored before the isReturnRight check, so they are
                // set even when the server reports missing setup. A missing "deptSell" or
                // "newTime" key throws and ends in the failure toast, leaving applyDate unset,
                // which isCanSubmit checks.
                ShenQingAddActivity.this.deptSell = json.get("deptSell").toString();
                ShenQingAddActivity.this.applyDate = json.getString("newTime");
                // This case only shows the server's "msg" in a long toast; the form stays usable.
                if (!JsonUtils.isReturnRight(ShenQingAddActivity.this, json)) {
                    Toast.makeText(ShenQingAddActivity.this,
                            "服务端返回数据不完整，请先设置：" + json.getString("msg"),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "初始化失败", e);
                ToastUtil.show(ShenQingAddActivity.this, "初始化失败。");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
