/*
 * Collects a new schedule entry from a form and posts it to the server. The form has subject,
 * content, start and end dates, and a type and state picked from two spinners. initActivity wires
 * the views, attaches date pickers and two watchers that keep the start no later than the end, and
 * fills both spinners from fixed lists. Pressing save runs isCanSubmit, which both validates the
 * form and copies its values into argsForm. AddAsyncTask then posts argsForm off the main thread
 * and, on an accepted reply, returns to RiChengGuanLiActivity.
 */
package com.bririto.emp.activies.riChang.riCheng;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.DateUtils;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.riChang.renWu.FenPaiRenWuXiangQingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程管理-添加页面
 */
public class RiChengAddActivity extends BaseMenuSherlockActionBar {

    //开始时间
    private EditText kaiShiShiJian;
    //结束时间
    private EditText jieShuShiJian;
    //主题
    private EditText zhuTi;
    //内容
    private EditText neiRong;
    //类型
    private Spinner sort;
    //状态
    private Spinner state;
    //保存时需要以表单的方式提交
    private Map<String, String> argsForm = new HashMap<String, String>();

    @Override
    protected void setLayoutResID() {
        layoutResID = R.layout.activity_ri_cheng_add;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            kaiShiShiJian = (EditText) findViewById(R.id.kaiShiShiJian);
            jieShuShiJian = (EditText) findViewById(R.id.jieShuShiJian);

            zhuTi = (EditText) findViewById(R.id.zhuTi);
            neiRong = (EditText) findViewById(R.id.neiRong);
            state = (Spinner) findViewById(R.id.state);
            sort = (Spinner) findViewById(R.id.leiXing);

            CommonsUtil.initDatePickerDialog(kaiShiShiJian, this);
            CommonsUtil.initDatePickerDialog(jieShuShiJian, this);

            // Clears the start field, not the end field, when a newly chosen start is later than
            // the end; equal dates pass because Date.after is strict. Clearing fires this watcher
            // again, which then returns at the empty check, so it does not loop.
            kaiShiShiJian.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int i2, int i3) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String kaiShiTime = kaiShiShiJian.getText().toString();
                        if (kaiShiTime.isEmpty()) {
                            return;
                        }
                        String jieShuShiJianStr = jieShuShiJian.getText().toString();
                        if(jieShuShiJianStr.isEmpty()){
                            return;
                        }
                        // Both fields must parse with the same pattern; a parse failure lands in
                        // the catch below and shows an error toast instead of clearing anything.
                        java.util.Date date = DateUtils.DATE_PATTERN_FORMAT.parse(jieShuShiJianStr);
                        java.util.Date kaiShiTimeDate = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiTime);
                        if (kaiShiTimeDate.after(date)) {
                            kaiShiShiJian.setText("");
                            ToastUtil.show("开始时间不能大于结束时间");
                        }
                    }catch (Exception e) {
                        LogUtil.logError(this.getClass().toString(),"设置日程时间出错",e);
                        ToastUtil.show("设置日程时间出错");
                    }
                }
            });

            // Mirrors the start watcher: when the end is set earlier than the start, the end field
            // is cleared, so whichever field the user just edited is the one rejected.
            jieShuShiJian.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int i2, int i3) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String kaiShiTime = kaiShiShiJian.getText().toString();
                        if (kaiShiTime.isEmpty()) {
                            return;
                        }
                        String jieShuShiJianStr = jieShuShiJian.getText().toString();
                        if(jieShuShiJianStr.isEmpty()){
                            return;
                        }
                        java.util.Date date = DateUtils.DATE_PATTERN_FORMAT.parse(jieShuShiJianStr);
                        java.util.Date kaiShiTimeDate = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiTime);
                        if (kaiShiTimeDate.after(date)) {
                            jieShuShiJian.setText("");
                            ToastUtil.show("结束时间不能小于开始时间");
                        }
                    }catch (Exception e){
                        LogUtil.logError(this.getClass().toString(),"设置日程时间出错",e);
                        ToastUtil.show("设置日程时间出错");
                    }
                }
            });

            //初始化状态
            initState();
            //初始化类型
            initLeiXing();
        } catch (Exception e) {
            LogUtil.logError(FenPaiRenWuXiangQingActivity.class.toString(), "初始化失败", e);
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
            int menuItemId = item.getItemId();
            if (menuItemId == R.id.menuBack) {
                // Back leaves without saving, so anything typed into the form is dropped.
                ActivityUtil.startActivityClean(this, RiChengGuanLiActivity.class, new HashMap<String, String>());
            } else if (menuItemId == R.id.menuSave) {
                // isCanSubmit also fills argsForm, so it must run before the task starts; when a
                // check fails it has already shown a toast and nothing is sent.
                if(!isCanSubmit()){
                    return super.onOptionsItemSelected(item);
                }
                // The dialog opened here is closed in the finally block of
                // AddAsyncTask.onPostExecute, so it goes away on success, on a rejected reply or
                // on an exception.
                ActivityUtil.showAlertDialog(RiChengAddActivity.this);
                new AddAsyncTask().execute();
            }
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 判断表单是否可以提交
     */
    private Boolean isCanSubmit() {
        // Checks run in a fixed order and stop at the first failure, so the user sees one message
        // at a time; only the subject and content checks also move focus to the field.
        if (StringUtils.isEmpty(zhuTi.getText().toString())) {
            ToastUtil.show("主题不能为空");
            CommonsUtil.setFocus(zhuTi);
            return false;
        }
        if (StringUtils.isEmpty(kaiShiShiJian.getText().toString())) {
            ToastUtil.show("开始时间不能为空");
            return false;
        }
        if (StringUtils.isEmpty(jieShuShiJian.getText().toString())) {
            ToastUtil.show("结束时间不能为空");
            return false;
        }
        if (sort == null) {
            ToastUtil.show("类型不能为空");
            return false;
        }
        // getSelectedItem returns null when the spinner has no items, for example when filling it
        // in initState or initLeiXing threw.
        if (sort.getSelectedItem() == null) {
            ToastUtil.show("类型不能为空");
            return false;
        }
        if (state == null) {
            ToastUtil.show("状态不能为空");
            return false;
        }
        if (state.getSelectedItem() == null) {
            ToastUtil.show("状态不能为空");
            return false;
        }
        if (StringUtils.isEmpty(neiRong.getText().toString())) {
            ToastUtil.show("内容不能为空");
            CommonsUtil.setFocus(neiRong);
            return false;
        }

        // The form values are copied only after every check has passed, so a rejected form leaves
        // argsForm as it was.
        argsForm.put("subject", zhuTi.getText().toString());
        argsForm.put("contents", neiRong.getText().toString());
        // The type and state are sent as the string form of whatever item the adapter returns for
        // the current selection.
        argsForm.put("rfcode", sort.getSelectedItem().toString());
        argsForm.put("state", state.getSelectedItem().toString());

        argsForm.put("startTime", kaiShiShiJian.getText().toString());
        argsForm.put("endTime", jieShuShiJian.getText().toString());

        System.out.println("日程安排.." + argsForm.values());
        return true;
    }

    /**
     * 添加异步线程
     */
    private class AddAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String resultStr = null;
            try {
                // Runs off the main thread and reads argsForm as isCanSubmit left it; on an
                // exception the error is logged, and null is returned and handed to onPostExecute.
                resultStr = HttpUtils.httpPost("/app/daily/workplan/workplan/workplan-add.action", argsForm);
                LogUtil.logDebug("日程安排-添加", resultStr);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "添加失败", e);
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                // A null json, or a reply that JsonUtils.isReturnRight rejects, ends here without
                // navigating; the finally block still closes the progress dialog.
                JSONObject json = JsonUtils.getJSONObject(RiChengAddActivity.this, resultStr);

                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(RiChengAddActivity.this, json)) {
                    return;
                }

                ToastUtil.show("添加成功!");
                Map<String, String> args = new HashMap<String, String>();
                // The list screen is reopened with currentTab set to "1", unlike the back button,
                // which passes empty arguments.
                args.put("currentTab", "1");
                ActivityUtil.startActivityClean(RiChengAddActivity.this, RiChengGuanLiActivity.class, args);
            } catch (Exception e) {
                Log.e(this.getClass().toString(), "初始化失败", e);
                ToastUtil.show(RiChengAddActivity.this, "初始化失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }


    private void initState() throws JSONException {
        // Four fixed states with ids "0" to "3"; each becomes a map with "title" and "value" keys,
        // which is the form handed to CommonsSpinnerAdapter.
        JSONArray jsonArray = JsonUtils.getJSONArray("{\"types\":" +
                "[{\"id\":\"0\",name:\"尚未开始\"}," +
                "{\"id\":\"1\",name:\"正在进行\"}," +
                "{\"id\":\"2\",name:\"已经完成\"}," +
                "{\"id\":\"3\",name:\"已延期\"}]}", "types", null);
        // 类型数组
        List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();
        // select is never changed, so the first entry is preselected.
        Integer select = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", obj.get("name"));
            String id = obj.getString("id");
            map.put("value", id);
            listTypeArgs.add(map);
        }
        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(
                RiChengAddActivity.this, listTypeArgs);
        state.setAdapter(adapter);
        state.setSelection(select);
    }



    private void initLeiXing() throws JSONException {
        // Six fixed types with ids "0" to "5", turned into the same title/value maps as in
        // initState.
        JSONArray jsonArray = JsonUtils.getJSONArray("{\"types\":" +
                "[{\"id\":\"0\",name:\"工作计划\"}," +
                "{\"id\":\"1\",name:\"会议\"}," +
                "{\"id\":\"2\",name:\"联系计划\"}," +
                "{\"id\":\"3\",name:\"拜访客户\"}," +
                "{\"id\":\"4\",name:\"培训\"}," +
                "{\"id\":\"5\",name:\"其他\"}]}", "types", null);
        // 类型数组
        List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();
        Integer select = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", obj.get("name"));
            String id = obj.getString("id");
            map.put("value", id);
            listTypeArgs.add(map);
        }
        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(
                RiChengAddActivity.this, listTypeArgs);
        sort.setAdapter(adapter);
        sort.setSelection(select);
    }

}
