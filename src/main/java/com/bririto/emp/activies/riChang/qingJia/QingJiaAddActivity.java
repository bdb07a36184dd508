/*
 * Collects a leave request (type, subject, start and end dates, days plus an hour count, content)
 * and submits it straight into approval. initActivity binds the views and the date guards, then
 * InitAsyncTask fetches the form setup from the server, fills both spinners and sets up the
 * approval-flow section. After recreation, onRestoreInstanceState runs that fetch instead, once it
 * has copied the saved values into the intent extras that the spinner builders read. Saving runs
 * isCanSubmit, then a confirmation dialog, then AddAsyncTask, which posts the form and returns to
 * QingJiaGuanLiActivity on success. Before each task starts, a progress dialog is opened, and that
 * task's onPostExecute closes it.
 */
package com.bririto.emp.activies.riChang.qingJia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.DateUtils;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:请假申请
 */
public class QingJiaAddActivity extends BaseLiuChengSherlockActionBar {

    //用户ID
    private String userId;
    //类型
    private Spinner leiXing;
    //主题
    private EditText zhuTi;
    //内容
    private EditText neiRong;
    //开始时间
    private EditText kaiShiShiJian;
    //结束时间
    private EditText jieShuShiJian;
    //天数
    private EditText tianShu;
    //小时数
    private Spinner xiaoShiShu;
    //是否为销售部门
    private String deptSell;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuBack) {
            back();
        } else if (itemId == R.id.menuSave) {
            // A validation failure shows its own toast and skips the dialog, and the item is still
            // passed to the base class.
            if (!isCanSubmit()) {
                return super.onOptionsItemSelected(item);
            }
            // Only the positive button starts any work. The progress dialog it opens stays up
            // until AddAsyncTask's onPostExecute closes it.
            new AlertDialog.Builder(this).setTitle("提示").setMessage("保存后将直接提交流程审批，确定提交吗？")
                    .setPositiveButton("是",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        ActivityUtil.showAlertDialog(QingJiaAddActivity.this);
                                        new AddAsyncTask().execute();
                                    } catch (Exception e) {
                                        LogUtil.logError(getClass().toString(), "提交失败", e);
                                        ToastUtil.show("提交失败");
                                    }
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                // Choosing no only dismisses the dialog, and nothing is sent.
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 返回主页面
     */
    private void back() {
        // Starts the list activity and closes this form; returning after a successful save also
        // goes through here.
        ActivityUtil.startActivityClean(this, QingJiaGuanLiActivity.class, null);
    }


    /**
     * 可以提交吗？
     *
     * @return true:可以
     */
    private Boolean isCanSubmit() {

        /*流程的请假人员不能为空*/
        if (StringUtils.isEmpty(userId)) {
            // Checks run in order and stop at the first failure, so one save attempt shows at most
            // one toast. userId comes from shared preferences and is null when no employee id was
            // stored.
            ToastUtil.show("请假人的Id不能为空");
            return false;
        }
        /*主题不能为空*/
        if (StringUtils.isEmpty(zhuTi.getText().toString())) {
            ToastUtil.show("主题不能为空。");
            // Only the subject, duration and content checks move focus to the field at fault.
            // Spinner and date failures only show a toast.
            CommonsUtil.setFocus(zhuTi);
            return false;
        }
        /*类别不能为空*/
        if (leiXing == null) {
            // The spinner reference itself is tested first, then its selected item, then that
            // item's string form.
            ToastUtil.show("类型不能为空。");
            return false;
        }
        if (leiXing.getSelectedItem() == null) {
            ToastUtil.show("类型不能为空。");
            return false;
        }
        if (StringUtils.isEmpty(leiXing.getSelectedItem().toString())) {
            ToastUtil.show("类型不能为空。");
            return false;
        }
        /*开始日期不能为空*/
        if (StringUtils.isEmpty(kaiShiShiJian.getText().toString())) {
            ToastUtil.show("请假开始时间不能为空");
            return false;
        }
        /*结束日期不能为空*/
        if (StringUtils.isEmpty(jieShuShiJian.getText().toString())) {
            ToastUtil.show("请假结束时间不能为空");
            return false;
        }
        /*小时数不能为空*/
        if (xiaoShiShu == null) {
            ToastUtil.show("请时长不能为空。");
            return false;
        }
        if (xiaoShiShu.getSelectedItem() == null) {
            ToastUtil.show("请时长不能为空。");
            return false;
        }
        // This check passes only when both the day text and the hour spinner item are non-empty.
        // It tests emptiness alone, not the numeric value and not whether it matches the date
        // range.
        if (StringUtils.isEmpty(tianShu.getText().toString()) || StringUtils.isEmpty(xiaoShiShu.getSelectedItem().toString())) {
            CommonsUtil.setFocus(tianShu);
            ToastUtil.show("请时长不能为空");
            return false;
        }
        /*内容不能为空*/
        if (StringUtils.isEmpty(neiRong.getText().toString())) {
            ToastUtil.show("内容不能为空。");
            CommonsUtil.setFocus(neiRong);
            return false;
        }


       /*判断流程信息是否写完*/
        if ("1".equals(deptSell)) {
            if (!jueSeShiFouWanCheng())
                return false;
        } else {
            if (!buMenShiFouWanCheng())
                return false;
        }

        return true;
    }

    @Override
    protected void setLayoutResID() {
        this.layoutResID = R.layout.activity_qing_jia_shen_qing_add;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            // A missing "EMP_ID_KEY" preference leaves userId null, which isCanSubmit rejects
            // before any other check.
            userId = CommonsUtil.getSharedPreferencesVal("EMP_ID_KEY", null);
            leiXing = (Spinner) findViewById(R.id.leiXing);
            zhuTi = (EditText) findViewById(R.id.zhuTi);
            neiRong = (EditText) findViewById(R.id.neiRong);
            kaiShiShiJian = (EditText) findViewById(R.id.kaiShiShiJian);
            jieShuShiJian = (EditText) findViewById(R.id.jieShuShiJian);
            tianShu = (EditText) findViewById(R.id.tianShu);
            xiaoShiShu = (Spinner) findViewById(R.id.xiaoShiShu);
            // Each date field gets a picker and a watcher. The two watchers make the same
            // comparison and differ only in which field they clear, so the field the user just
            // changed is the one that is reset.
            CommonsUtil.initDatePickerDialog(kaiShiShiJian, this);
            /**
             * 如果开始时间大于结束时间，则将开始时间文本框清空
             */
            kaiShiShiJian.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Do-nothing
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    // Do-nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Nothing is compared until both fields hold text, and both are parsed
                        // with DateUtils.DATE_PATTERN_FORMAT. Equal dates pass because after() is
                        // strict. Example: with an end date already set, picking a start one day
                        // later clears the start and shows a toast.
                        String kaiShiTime = kaiShiShiJian.getText().toString();
                        if (kaiShiTime.isEmpty()) {
                            return;
                        }
                        String jieShuShiJianStr = jieShuShiJian.getText().toString();
                        if (jieShuShiJianStr.isEmpty()) {
                            return;
                        }
                        Date date = DateUtils.DATE_PATTERN_FORMAT.parse(jieShuShiJianStr);
                        Date kaiShiTimeDate = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiTime);
                        if (kaiShiTimeDate.after(date)) {
                            // Clearing the text fires this watcher again, and that call returns at
                            // the empty check.
                            kaiShiShiJian.setText("");
                            ToastUtil.show("开始时间不能大于结束时间");
                        }
                    } catch (Exception e) {
                        // Text the format cannot parse lands here, before any setText, so both
                        // fields are left as they are.
                        LogUtil.logError(getClass().toString(), "设置请假申请时间出错", e);
                        ToastUtil.show("设置请假申请出错");
                    }
                }
            });
            CommonsUtil.initDatePickerDialog(jieShuShiJian, this);
            /**
             * 如果结束时间小于开始时间，则将结束时间文本框清空
             */
            jieShuShiJian.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Do-nothing
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    // Do-nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String kaiShiTime = kaiShiShiJian.getText().toString();
                        if (kaiShiTime.isEmpty()) {
                            return;
                        }
                        String jieShuShiJianStr = jieShuShiJian.getText().toString();
                        if (jieShuShiJianStr.isEmpty()) {
                            return;
                        }
                        Date date = DateUtils.DATE_PATTERN_FORMAT.parse(jieShuShiJianStr);
                        Date kaiShiTimeDate = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiTime);
                        if (kaiShiTimeDate.after(date)) {
                            // This is the same re-entry as in the start watcher: the emptied end
                            // field makes the next call return early.
                            jieShuShiJian.setText("");
                            ToastUtil.show("结束时间不能小于开始时间");
                        }
                    } catch (Exception e) {
                        LogUtil.logError(getClass().toString(), "设置请假申请时间出错", e);
                        ToastUtil.show("设置请假申请出错");
                    }
                }
            });
            // On a fresh start the setup request runs here. After recreation,
            // onRestoreInstanceState starts it instead, once the saved values are in place.
            if (savedInstanceState == null) {
                //初始化附件列表
                initFileList(this);
                //获取服务器中数据
                //开启进度条
                ActivityUtil.showAlertDialog(this);
                new InitAsyncTask().execute();
            }
        } catch (Exception e) {//捕获异常
            // Any failure in binding or setup is logged and shown as a toast, and the activity
            // stays open.
            Log.e(getClass().toString(), "初始化失败。", e);
            ToastUtil.show(this, "初始化失败");
        }
    }

    /**
     * 初始化请假类型列表
     *
     * @throws JSONException
     */
    private void initLeiXing() throws JSONException {
        // Builds the type spinner from a fixed list of six entries with ids 1, 2, 3, 5, 7 and 8.
        // Each entry becomes a title/value map for CommonsSpinnerAdapter.
        JSONArray jsonArray = JsonUtils.getJSONArray("{\"types\":[{\"id\":\"1\",name:\"病假\"},{\"id\":\"2\",name:\"事假\"},{\"id\":\"3\",name:\"外出办事\"},{\"id\":\"5\",name:\"婚假\"},{\"id\":\"7\",name:\"产假\"},{\"id\":\"8\",name:\"其他\"}]}",
                "types", null);
        List<Map<String, Object>> listTypeArgs = new ArrayList<>();
        // select stays 0, the first entry, unless an id equals the "leiXing" intent extra, which
        // onRestoreInstanceState sets, for example.
        Integer select = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            map.put("title", obj.get("name"));
            String id = obj.getString("id");
            map.put("value", id);
            if (id.equals(getIntent().getStringExtra("leiXing"))) {
                select = i;
            }
            listTypeArgs.add(map);
        }
        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listTypeArgs);
        leiXing.setAdapter(adapter);
        leiXing.setSelection(select);
    }

    /**
     * 初始化小时数列表
     *
     * @throws JSONException
     */
    private void initXiaoShiShu() throws JSONException {
        // Built the same way as initLeiXing, but for the hour spinner: sixteen entries from 0 to
        // 7.5 in steps of 0.5, where id and name are the same string.
        JSONArray jsonArray = JsonUtils.getJSONArray("{\"types\":[{\"id\":\"0\",name:\"0\"},{\"id\":\"0.5\",name:\"0.5\"},{\"id\":\"1\",name:\"1\"},{\"id\":\"1.5\",name:\"1.5\"},{\"id\":\"2\",name:\"2\"},{\"id\":\"2.5\",name:\"2.5\"},{\"id\":\"3\",name:\"3\"},{\"id\":\"3.5\",name:\"3.5\"}," +
                        "{\"id\":\"4\",name:\"4\"},{\"id\":\"4.5\",name:\"4.5\"},{\"id\":\"5\",name:\"5\"},{\"id\":\"5.5\",name:\"5.5\"},{\"id\":\"6\",name:\"6\"},{\"id\":\"6.5\",name:\"6.5\"},{\"id\":\"7\",name:\"7\"},{\"id\":\"7.5\",name:\"7.5\"}]}",
                "types", null);
        List<Map<String, Object>> listTypeArgs = new ArrayList<>();
        Integer select = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            map.put("title", obj.get("name"));
            String id = obj.getString("id");
            map.put("value", id);
            // Pre-selection reads the "xiaoShiShu" extra. With no match, for instance on a fresh
            // start, the first entry (0) is selected.
            if (id.equals(getIntent().getStringExtra("xiaoShiShu"))) {
                select = i;
            }
            listTypeArgs.add(map);
        }
        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listTypeArgs);
        xiaoShiShu.setAdapter(adapter);
        xiaoShiShu.setSelection(select);
    }

    @Override
    protected void onDestroy() {
        try {
            // Releases the view and value references after the base class has finished its own
            // teardown.
            super.onDestroy();
            zhuTi = null;
            leiXing = null;
            neiRong = null;
            deptSell = null;
            kaiShiShiJian = null;
            jieShuShiJian = null;
            xiaoShiShu = null;
            tianShu = null;
            userId = null;
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "销毁出错", e);
            ToastUtil.show("销毁出错");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存由流程产生的字段入outState中
        setBundleRoleParam(outState);
        // Only the type spinner is null-checked here, and the text fields are read directly. Each
        // spinner selection is saved as the string form of its selected item, which
        // onRestoreInstanceState hands back through intent extras for matching against ids.
        if (leiXing != null && leiXing.getSelectedItem() != null) {
            outState.putString("leiXing", leiXing.getSelectedItem().toString());
        } else {
            outState.putString("leiXing", "");
        }
        outState.putString("zhuTi", zhuTi.getText().toString());
        outState.putString("kaiShiShiJian", kaiShiShiJian.getText().toString());
        outState.putString("jieShuShiJian", jieShuShiJian.getText().toString());
        outState.putString("tianShu", tianShu.getText().toString());
        outState.putString("xiaoShiShu", xiaoShiShu.getSelectedItem() != null ? xiaoShiShu.getSelectedItem().toString() : "");
        outState.putString("neiRong", neiRong.getText().toString());
        // picPathList is inherited attachment state, and the restore step passes it on as the
        // "fileList" extra.
        outState.putStringArrayList("picPathList", picPathList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Text fields are set directly. The spinners cannot be set yet, because they are filled
        // only when InitAsyncTask's response arrives. Their saved values, along with the saved
        // flow fields, are therefore parked in intent extras that initLeiXing and initXiaoShiShu
        // read.
        zhuTi.setText(savedInstanceState.getString("zhuTi"));
        kaiShiShiJian.setText(savedInstanceState
                .getString("kaiShiShiJian"));
        jieShuShiJian.setText(savedInstanceState
                .getString("jieShuShiJian"));
        tianShu.setText(savedInstanceState.getString("tianShu"));
        neiRong.setText(savedInstanceState.getString("neiRong"));
        getIntent().putExtra("xiaoShiShu", savedInstanceState.getString("xiaoShiShu"));
        getIntent().putExtra("leiXing", savedInstanceState.getString("leiXing"));
        getIntent().putExtra("selectRole",
                savedInstanceState.getString("selectRole"));
        getIntent().putExtra("nextEmp", savedInstanceState.getString("nextEmp"));
        getIntent().putExtra("chaifenAuditorId",
                savedInstanceState.getString("chaifenAuditorId"));
        getIntent().putExtra("selectDept",
                savedInstanceState.getString("selectDept"));
        ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
        // An empty attachment list is not copied, so the "fileList" extra keeps whatever it
        // already held.
        if (chenlieImgs.size() > 0) {
            getIntent().putStringArrayListExtra("fileList", chenlieImgs);
        }
        //初始化附件列表
        initFileList(this);
        //获取服务器中数据
        //开启进度条
        ActivityUtil.showAlertDialog(this);
        // Runs the same loading sequence as the fresh-start branch of initActivity, now with the
        // extras in place.
        new InitAsyncTask().execute();
    }

    /**
     * 初始化任务类
     *
     */
    private class InitAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String resultStr = null;
            try {
                // Posts an empty parameter map to the add-form setup endpoint. Any failure is
                // logged, and null is passed on to onPostExecute.
                resultStr = HttpUtils.httpPost(
                        "/app/daily/noteforleave/noteforleave-add-ui.action",
                        new HashMap<String, String>());
                LogUtil.logDebug(resultStr);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                // A null object or a non-success result returns early without building the
                // spinners. The finally block still closes the progress dialog on every path.
                JSONObject json = JsonUtils.getJSONObject(QingJiaAddActivity.this, resultStr);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(QingJiaAddActivity.this, json)) {
                    return;
                }
                // The spinners are filled before deptSell is read, so a response lacking
                // "deptSell" still leaves them populated. The JSONException that json.get throws
                // is caught below.
                initLeiXing();
                initXiaoShiShu();
                deptSell = json.get("deptSell").toString();
                //是否是销售人员
                if (CommonsUtil.isXiaoShouRenYuan()) {
                    initLiuCheng(json);
                } else {
                    initBuMen(json);
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
                ToastUtil.show(QingJiaAddActivity.this, "初始化失败。");
            } finally {
                //关闭进度条
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * 添加请假申请数据到服务器中
     */
    private class AddAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String resultStr = null;
            try {
                // Reads the views on the background thread and posts every form field as text,
                // including the string forms of the spinner selections and the fixed toType
                // "toSubmit". setLiuChengParam then adds the inherited flow parameters, passing
                // "fileName".
                HttpPostUtil httpPost = new HttpPostUtil(
                        "/app/daily/noteforleave/noteforleave-add.action");
                httpPost.addTextParameter("title", zhuTi.getText().toString());
                httpPost.addTextParameter("content", neiRong.getText().toString());
                httpPost.addTextParameter("employeeId", userId);
                httpPost.addTextParameter("processType", leiXing.getSelectedItem()
                        .toString());
                httpPost.addTextParameter("startTime", kaiShiShiJian.getText().toString());
                httpPost.addTextParameter("endTime", jieShuShiJian.getText().toString());
                httpPost.addTextParameter("days", tianShu.getText().toString());
                httpPost.addTextParameter("hours", xiaoShiShu.getSelectedItem()
                        .toString());
                httpPost.addTextParameter("toType", "toSubmit");
                setLiuChengParam(httpPost, "fileName");
                // A failure before or during send leaves resultStr null.
                resultStr = httpPost.send();
                LogUtil.logDebug("", resultStr);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "保存失败", e);
            }

            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(QingJiaAddActivity.this, resultStr);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(QingJiaAddActivity.this, json)) {
                    return;
                }
                // Only a successful result leaves the form. On failure the entered data stays in
                // place for another try.
                back();
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "保存失败", e);
                ToastUtil.show("保存失败");
            } finally {
                // Closes the dialog opened by the confirmation handler, on success and failure
                // alike.
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
