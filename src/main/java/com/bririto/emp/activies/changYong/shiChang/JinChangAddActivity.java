/*
 * Builds the form that starts a new entry and collects the choices needed before its detail items
 * are added. On start it posts to an add-ui endpoint, fills the role and splitter spinners from
 * the reply and stores processName. The role listener is attached in the same callback that stores
 * processName. Picking a role clears isFinishRoleAsyn and fetches that role's superior approvers,
 * which either fill the approver spinner or, for a final role, hide it and show a remark instead.
 * Adding a detail item first validates the form, has the server check any plan number, then hands
 * title, role, approver, splitter and number to JinChangListAddActivity.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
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

public class JinChangAddActivity extends BaseMenuSherlockActionBar {
    private Spinner roleSpinner;
    private Spinner chaiFenSpinner;
    private Spinner shenPiRenSpinner;
    private TextView shenPiRenRemark;
    private EditText zhuTi;
    private EditText feiYongShiYongJiHuaBianHao;
    private Button addListItem;
    /**
     * Filled from the init reply and sent with every approver lookup in InitEmpAsyncTask.
     */
    private String processName;
    private LinearLayout linearLayout;

    /**
     * True until a role is picked, false while that role's approver lookup runs, and true again
     * only when initEmps finishes without error; isCanSubmit refuses while it is false, so a
     * failed lookup blocks submitting until a later lookup succeeds.
     */
    private Boolean isFinishRoleAsyn = true;
    /**
     * 是否已经是最终角色
     */
    private Boolean isSeleceEndRole = false;
    /**
     * Save refuses while this is zero or below; it starts at zero.
     */
    private Integer itemNum = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Back does not simply finish: it restarts the fee screen through startActivityClean with
        // currentTab set to "2".
        if (i == R.id.menuBack) {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("currentTab", "2");
            ActivityUtil.startActivityClean(this, ShiChangFeiYongActivity.class, args);
        } else if (i == R.id.menuSave) {
            // Each failed check has already shown its own toast, so this branch only returns.
            if (!this.isCanSubmit()) {
                return super.onOptionsItemSelected(item);
            }
            if (itemNum <= 0) {
                ToastUtil.show( "请填写至少一条明细再保存。");
                return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Checks run in a fixed order and only the first failure is reported: approver lookup done,
     * topic filled, plan number empty or exactly 12 characters, role chosen, approver chosen
     * unless the role is final, splitter chosen.
     */
    private Boolean isCanSubmit() {
        Boolean isSubmit = true;
        if (!isFinishRoleAsyn) {
            ToastUtil.show( "角色审批人还没读取完成，请稍候提交。");
            isSubmit = false;
        } else if (StringUtils.isEmpty(zhuTi.getText().toString())) {
            ToastUtil.show( "主题不能为空。");
            isSubmit = false;
        } else {
            String feiYongShiYongJiHuaBianHaoVal = feiYongShiYongJiHuaBianHao.getText().toString();
            // An empty number passes, because it is optional; "ABC" (3 characters) or an
            // 11-character value is rejected, and a 12-character value passes without checking its
            // content.
            if (!StringUtils.isEmpty(feiYongShiYongJiHuaBianHaoVal) && feiYongShiYongJiHuaBianHaoVal.length() != 12) {
                ToastUtil.show( "费用使用计划编号必须为12位。");
                isSubmit = false;
            } else if (roleSpinner.getSelectedItem() == null || StringUtils.isEmpty(roleSpinner.getSelectedItem().toString())) {
                ToastUtil.show( "角色不能为空不能为空。");
                isSubmit = false;
            } else if (!isSeleceEndRole && StringUtils.isEmpty(shenPiRenSpinner.getSelectedItem().toString())) {
                ToastUtil.show( "上级审批人不能为空不能为空。");
                isSubmit = false;
            } else if (StringUtils.isEmpty(chaiFenSpinner.getSelectedItem().toString())) {
                ToastUtil.show( "拆分人人不能为空不能为空。");
                isSubmit = false;
            }
        }

        return isSubmit;
    }

    @Override
    protected void setLayoutResID() {
        layoutResID = R.layout.activity_jin_chang_add;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            feiYongShiYongJiHuaBianHao = (EditText) this.findViewById(R.id.feiYongShiYongJiHuaBianHao);
            ((Button) this.findViewById(R.id.addFuJian)).setVisibility(View.GONE);
            this.roleSpinner = (Spinner) this.findViewById(R.id.jiaoSe);
            this.chaiFenSpinner = (Spinner) this.findViewById(R.id.chaiFen);
            this.shenPiRenSpinner = (Spinner) this.findViewById(R.id.shenPiRen);
            this.shenPiRenRemark = (TextView) this.findViewById(R.id.shenPiRenRemark);
            zhuTi = (EditText) this.findViewById(R.id.zhuTi);
            addListItem = (Button) this.findViewById(R.id.addListItem);
            addListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isCanSubmit()) {
                            // With no plan number the list screen opens at once; with one, only a
                            // successful server check in FeiYongJiHuaAsyncTask opens it.
                            if (feiYongShiYongJiHuaBianHao.getText().toString().isEmpty()) {
                                startToListAdd();
                            }else {
                                new FeiYongJiHuaAsyncTask().execute().toString();
                            }
                        }
                    } catch (Exception e) {
                        String msg = "添加失败。";
                        LogUtil.logError(this.getClass().toString(), msg, e);
                        ToastUtil.show(msg);
                    }
                }
            });
            // Roles and splitters arrive asynchronously, so the spinners are empty until this
            // task's onPostExecute runs.
            new InitAsyncTask().execute();
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "初始化失败。", e);
            ToastUtil.show(this, "初始化失败");
        }
    }

    /**
     * Passes the spinners' selected items as strings; nextEmp is left out for a final role,
     * matching the skipped approver check in isCanSubmit.
     */
    private void startToListAdd() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("title", zhuTi.getText().toString());
        args.put("selectRole", roleSpinner.getSelectedItem().toString());
        if (!isSeleceEndRole) {
            args.put("nextEmp", shenPiRenSpinner.getSelectedItem().toString());
        }
        args.put("chaifenAuditorId", chaiFenSpinner.getSelectedItem().toString());
        args.put("number", feiYongShiYongJiHuaBianHao.getText().toString());
        ActivityUtil.startActivityClean(this, JinChangListAddActivity.class, args);
    }


    /**
     * 初始化审批人
     *
     * @throws JSONException
     */
    private void initEmps(JSONObject json) throws JSONException {
        // Stored so that isCanSubmit and startToListAdd know whether an approver must be chosen
        // and sent.
        this.isSeleceEndRole = json.getBoolean("finalRole");
        if (!json.getBoolean("finalRole")) {
            this.shenPiRenSpinner.setVisibility(View.VISIBLE);
            this.shenPiRenRemark.setVisibility(View.GONE);
            // Each approval becomes a spinner row with title from "name" and value from "id"; a
            // missing key throws JSONException, which the caller catches and reports as an
            // approver loading failure.
            JSONArray roles = json.getJSONArray("approvals");
            List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < roles.length(); i++) {
                JSONObject obj = roles.optJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", obj.get("name"));
                map.put("value", obj.get("id"));
                listRoleArgs.add(map);
            }
            CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(
                    JinChangAddActivity.this, listRoleArgs);
            this.shenPiRenSpinner.setAdapter(adapter);
        } else {
            this.shenPiRenSpinner.setVisibility(View.GONE);
            this.shenPiRenRemark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化
     */
    private class InitAsyncTask extends AsyncTask<String, String, String> {
        /**
         * 必须重载的方法，主要用于后台操作
         */
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Sends no parameters; on any error the result stays null and is still passed to
                // onPostExecute.
                result = HttpUtils.httpPost("/app/sale/approach/approach-add-ui.action", new HashMap<String, String>());
            } catch (Exception e) {
                String msg = "初始化失败";
                LogUtil.logError(this.getClass().toString(), msg, e);
            }
            return result;
        }

        /**
         * 在doInBackground(Params...)之后被调用，在UI线程执行
         */
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(JinChangAddActivity.this, resultStr);
                if (json != null) {
                    // Roles are parsed before splitters and processName, so an exception in
                    // initRole leaves the splitter spinner empty and processName unset.
                    if (JsonUtils.isReturnRight(JinChangAddActivity.this, json)) {
                        this.initRole(json);
                        this.initChaiFen(json);
                        processName = json.getString("processName");
                    }
                }
            } catch (Exception e) {
                String msg = "初始化失败";
                LogUtil.logError(this.getClass().toString(), msg, e);
                ToastUtil.show(JinChangAddActivity.this, "初始化失败。");
            }
        }


        /**
         * 初始化角色
         *
         * @throws JSONException
         */
        private void initRole(JSONObject json) throws JSONException {
            // Builds the same title/value rows as initEmps, from the "roles" array.
            JSONArray roles = json.getJSONArray("roles");
            List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < roles.length(); i++) {
                JSONObject obj = roles.optJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", obj.get("name"));
                map.put("value", obj.get("id"));
                listRoleArgs.add(map);
            }
            CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(
                    JinChangAddActivity.this, listRoleArgs);
            roleSpinner.setAdapter(adapter);
            roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Runs on every selection, including the first one the spinner reports after
                    // its adapter is set, so an approver lookup always follows loading the roles.
                    isFinishRoleAsyn = false;
                    // A new task is started per selection; if the role changes quickly, whichever
                    // reply arrives last decides the approver spinner.
                    new InitEmpAsyncTask().execute(roleSpinner.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        /**
         * 初始化拆分人
         *
         * @throws JSONException
         */
        private void initChaiFen(JSONObject json) throws JSONException {
            // Splitter rows come from the "teilens" array, with the same name/id mapping as roles.
            JSONArray roles = json.getJSONArray("teilens");
            List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < roles.length(); i++) {
                JSONObject obj = roles.optJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", obj.get("name"));
                map.put("value", obj.get("id"));
                listRoleArgs.add(map);
            }
            CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(
                    JinChangAddActivity.this, listRoleArgs);
            chaiFenSpinner.setAdapter(adapter);
        }
    }

    private class InitEmpAsyncTask extends AsyncTask<String, String, String> {
        /**
         * 必须重载的方法，主要用于后台操作
         */
        protected String doInBackground(String... params) {
            String result = null;
            try {
                Map<String, String> args = new HashMap<String, String>();
                // roleId is the selected role item's string, passed in as the task's only
                // parameter.
                args.put("roleId", params[0]);
                args.put("processName", processName);
                result = HttpUtils.httpPost("/app/common/common/role-super-emp.action", args);
                LogUtil.logDebug("", result);
            } catch (Exception e) {
                String msg = "初始化失败";
                LogUtil.logError(this.getClass().toString(), msg, e);
            }
            return result;
        }

        /**
         * 在doInBackground(Params...)之后被调用，在UI线程执行
         */
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(JinChangAddActivity.this, resultStr);
                if (json != null) {
                    if (JsonUtils.isReturnRight(JinChangAddActivity.this, json)) {
                        initEmps(json);
                        // Set only after initEmps completes; if it throws, the flag stays false
                        // and isCanSubmit keeps refusing.
                        isFinishRoleAsyn = true;
                    }
                }
            } catch (Exception e) {
                String msg = "读取审批人失败";
                LogUtil.logError(this.getClass().toString(), msg, e);
                ToastUtil.show(JinChangAddActivity.this, "读取审批人失败。");
            }
        }
    }

    /**
     * 费用使用计划编号验证
     */
    private class FeiYongJiHuaAsyncTask extends AsyncTask<String, String, String> {
        /**
         * 必须重载的方法，主要用于后台操作
         */
        protected String doInBackground(String... params) {
            String result = null;
            try {
                Map<String, String> args = new HashMap<String, String>();
                // The plan number is sent exactly as typed.
                args.put("number", feiYongShiYongJiHuaBianHao.getText().toString());
                result = HttpUtils.httpPost("/app/common/common/feiYong-number.action", args);
                LogUtil.logDebug("", result);
            } catch (Exception e) {
                String msg = "查询失败";
                LogUtil.logError(this.getClass().toString(), msg, e);
            }
            return result;
        }

        /**
         * 在doInBackground(Params...)之后被调用，在UI线程执行
         */
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(JinChangAddActivity.this, resultStr);
                if (json != null) {
                    // Only a reply that JsonUtils accepts moves on to the list screen; otherwise
                    // the form stays open.
                    if (JsonUtils.isReturnRight(JinChangAddActivity.this, json)) {
                        startToListAdd();
                    }
                }
            } catch (Exception e) {
                String msg = "查询失败";
                LogUtil.logError(this.getClass().toString(), msg, e);
                ToastUtil.show(JinChangAddActivity.this, "查询费用计划失败。");
            }
        }
    }
}
