/*
 * Collects a check report and submits it straight into workflow approval. initActivity pre-fills
 * the form from intent extras, adds the location and punch-in fragments, and starts InitAsyncTask,
 * whose JSON reply goes to initLiuCheng. DingWeiFragment reports through setDiZhi and clean, which
 * fill or reset the four location fields. The save item runs isCanSubmit, asks for confirmation,
 * opens a dialog and starts AddAsyncTask. That task posts the form plus workflow parameters,
 * returns to the task detail screen on success, and always closes the dialog.
 */
package com.bririto.emp.activies.changYong.heCha;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.bririto.emp.activies.baiFang.kaoQin.DaKaButtonFragment;
import com.bririto.emp.activies.common.DingWeiFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 核查报告添加
 *
 */
public class HeChaBaoGaoAddActivity extends BaseLiuChengSherlockActionBar implements DingWeiFragment.SetBackData{
    /**
     * Form widgets are looked up in initActivity. isCanSubmit validates them and AddAsyncTask
     * reads them as request parameters.
     */
    private Spinner heChaJieGuo;
    private EditText zhuTi;
    private EditText jianHeRiQi;
    private EditText zeRenRen;
    private EditText xiangXiDiZhi;
    private EditText xiangXiJieGuo;

    /**
     * Location state is written only by setDiZhi and nulled by clean. isCanSubmit needs all four
     * non-null, so a report cannot be saved without a current location.
     */
    private Double jingDu;
    private Double weiDu;
    private String diZhi;
    private String dingWeiTime;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The back_save menu supplies the two items handled below, menuBack and menuSave.
        this.getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.menuBack: {
                    back();
                    break;
                }
                case R.id.menuSave: {
                    // When validation fails, no dialog opens; isCanSubmit has already shown the
                    // toast for the first failing field.
                    if (!isCanSubmit()) {
                        return super.onOptionsItemSelected(item);
                    }

                    // Nothing is sent until the user confirms, because saving also submits the
                    // workflow and cannot be undone from this screen.
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("保存后将直接提交流程审批，确定提交吗？").
                            setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // The dialog opened here is closed in the finally
                                                // block of AddAsyncTask.onPostExecute, so it stays
                                                // up for the whole request.
                                                ActivityUtil.showAlertDialog(HeChaBaoGaoAddActivity.this);
                                                new AddAsyncTask().execute();
                                            } catch (Exception e) {
                                                LogUtil.logError(getClass().toString(), "提交失败", e);
                                                ToastUtil.show("提交失败");
                                            }
                                        }
                                    }
                            ).setNegativeButton("否",
                            new DialogInterface.OnClickListener() {
                                // Choosing "否" does nothing beyond the builder's own dismissal, so
                                // the form stays as edited.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    ).show();
                    break;
                }
            }

            // Handled items still fall through to the superclass, which keeps its own menu
            // processing.
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            // Any failure while handling an item is logged and shown as a toast, then handling
            // still delegates to the superclass.
            LogUtil.logError(getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 返回
     */
    private void back(){
        // Leaving discards the unsaved form, so the user must confirm; only "是" goes on to
        // backNoAlert.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("如果您返回上一菜单，本次编辑内容将会丢失，仍确定返回？").
                setPositiveButton("是",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                backNoAlert();
                            }
                        }
                ).setNegativeButton("否",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        ).show();
    }

    /**
     * 不带提示返回
     */
    private void backNoAlert(){
        // Navigates to HeChaRenWuMingXiActivity, passing the "mainId" extra as "id". Both a
        // confirmed back and a successful save end here.
        Map<String,String> args=new HashMap<String, String>();
        args.put("id", getIntent().getStringExtra("mainId"));
        ActivityUtil.startActivityClean(this, HeChaRenWuMingXiActivity.class, args);
    }

    /**
     *
     * @return 是否可提交申请
     */
    private Boolean isCanSubmit(){
        // Checks run in a fixed order and stop at the first failure, each showing its own toast.
        // The order is subject, date, the inherited role check, result, detail, then location.
        Boolean canSubmit=false;
        if (StringUtils.isEmpty(zhuTi.getText().toString())) {
            ToastUtil.show("主题不能为空。");
            CommonsUtil.setFocus(zhuTi);
            return canSubmit;
        }
        if (StringUtils.isEmpty(jianHeRiQi.getText().toString())) {
            ToastUtil.show("检核日期不能为空。");
            CommonsUtil.setFocus(zhuTi);
            return canSubmit;
        }
        // jueSeShiFouWanCheng comes from the base class; when it returns false, submission is
        // blocked without a toast from this method.
        if(!jueSeShiFouWanCheng()){
            return canSubmit;
        }

        // Tests the string form of the spinner's selected item as produced by
        // CommonsSpinnerAdapter's entries built in initHeChaJieGuo.
        if (StringUtils.isEmpty(heChaJieGuo.getSelectedItem().toString())) {
            ToastUtil.show("核查结果不能为空。");
            CommonsUtil.setFocus(xiangXiJieGuo);
            return canSubmit;
        }

        if (StringUtils.isEmpty(xiangXiJieGuo.getText().toString())) {
            ToastUtil.show("详细结果不能为空。");
            CommonsUtil.setFocus(xiangXiJieGuo);
            return canSubmit;
        }

        // Location values arrive only through setDiZhi. After clean runs, the user must locate
        // again before this check passes.
        if(jingDu==null||weiDu==null||diZhi==null||this.dingWeiTime==null){
            ToastUtil.show("定位信息不能为空，请重新定位后再提交。");
            return canSubmit;
        }

        canSubmit=true;
        return canSubmit;
    }

    @Override
    protected void setLayoutResID() {
        // The base class reads layoutResID to choose this screen's layout.
        layoutResID= R.layout.activity_he_cha_bao_gao_add;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            // Fragments are added only on first creation. After recreation the fragment manager
            // restores them, and adding them again would stack duplicates in the same containers.
            if (savedInstanceState == null) {
                FragmentManager mgr = getSupportFragmentManager();
                FragmentTransaction trans = mgr.beginTransaction();
                trans.add(R.id.daKaMap, new DingWeiFragment());
                trans.add(R.id.daKaButton, new DaKaButtonFragment());

                trans.commit();
            }

            // The same formatted date fills both the subject and the check date. For example, with
            // a wdName extra of "A" the subject becomes now + "A的核查报告".
            String now= DateUtils.DATE_PATTERN_FORMAT.format(new Date());
            zhuTi=(EditText) findViewById(R.id.zhuTi);
            zhuTi.setText(now+getIntent().getStringExtra("wdName")+"的核查报告");
            jianHeRiQi=(EditText) findViewById(R.id.jianHeRiQi);
            jianHeRiQi.setText(now);
            // The date field gets a date picker, so its text keeps the format chosen by
            // CommonsUtil.
            CommonsUtil.initDatePickerDialog(jianHeRiQi,this);

            zeRenRen=(EditText) findViewById(R.id.zeRenRen);
            zeRenRen.setText(getIntent().getStringExtra("zeRenRen"));
            xiangXiDiZhi=(EditText) findViewById(R.id.xiangXiDiZhi);
            xiangXiDiZhi.setText(getIntent().getStringExtra("wdDiZhi"));

            initHeChaJieGuo();

            xiangXiJieGuo=(EditText) findViewById(R.id.xiangXiJieGuo);
            // initPaiZhaoFileList is inherited and prepares the photo attachment list before the
            // workflow data arrives.
            initPaiZhaoFileList();

            // Fetches workflow setup data in the background; the reply is applied in
            // onPostExecute.
            new InitAsyncTask().execute();
        } catch (Exception e) {
            Log.e(getClass().toString(), "初始化失败。", e);
            ToastUtil.show(this, "初始化失败");
        }
    }

    /**
     * The options are a placeholder "请选择" with value "", then "正常" = "3" and "异常" = "4". Each map
     * uses the title/value keys given to CommonsSpinnerAdapter.
     */
    private void initHeChaJieGuo(){
        heChaJieGuo =(Spinner) findViewById(R.id.heChaJieGuo);
        List<Map<String, Object>> listRoleArgs=new ArrayList<Map<String,Object>>();
        Map<String, Object> allRole=new HashMap<String, Object>();
        allRole.put("title","请选择");
        allRole.put("value","");
        listRoleArgs.add(allRole);

        Map<String, Object> status=new HashMap<String, Object>();
        status.put("title","正常");
        status.put("value","3");
        listRoleArgs.add(status);

        Map<String, Object> status2=new HashMap<String, Object>();
        status2.put("title","异常");
        status2.put("value","4");
        listRoleArgs.add(status2);

        CommonsSpinnerAdapter simpleSpinnerAdapter = new CommonsSpinnerAdapter(this, listRoleArgs);
        heChaJieGuo.setAdapter(simpleSpinnerAdapter);
    }

    private class InitAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String data=null;
            try {
                // Posts with no parameters. On an exception data stays null, and onPostExecute
                // passes that null to JsonUtils.getJSONObject.
                data = HttpUtils.httpPost("/app/checkup/checkup/checkup-add-ui.action", new HashMap<String, String>());
                LogUtil.logDebug(data);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            try {
                super.onPostExecute(data);
                JSONObject json = JsonUtils.getJSONObject(HeChaBaoGaoAddActivity.this, data);
                // Stops when the reply cannot be parsed or JsonUtils.isReturnRight rejects it;
                // otherwise the workflow part of the form is built from the JSON.
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(HeChaBaoGaoAddActivity.this, json)) {
                    return;
                }
                initLiuCheng(json);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
                ToastUtil.show(HeChaBaoGaoAddActivity.this, "初始化失败。");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Exceptions from the superclass teardown are caught, logged and toasted rather than
        // propagated.
        try {
            super.onDestroy();
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "销毁出错", e);
            ToastUtil.show("销毁出错");
        }
    }

    private class AddAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String data=null;
            try {
                HttpPostUtil httpPostUtil = new HttpPostUtil("/app/checkup/checkup/checkup-edit.action");
                // noticebookListId and reportType come from the "id" and "leiXing" extras, which
                // this activity receives along with the extras used in initActivity.
                httpPostUtil.addTextParameter("noticebookListId", getIntent().getStringExtra("id"));
                httpPostUtil.addTextParameter("reportType", getIntent().getStringExtra("leiXing"));
                httpPostUtil.addTextParameter("title", zhuTi.getText().toString());
                httpPostUtil.addTextParameter("inscheckdate", jianHeRiQi.getText().toString());
                httpPostUtil.addTextParameter("responsibility", zeRenRen.getText().toString());
                httpPostUtil.addTextParameter("location",xiangXiDiZhi.getText().toString());

                // Sends the same string form of the selected spinner item that isCanSubmit
                // checked.
                httpPostUtil.addTextParameter("result",heChaJieGuo.getSelectedItem().toString());
                httpPostUtil.addTextParameter("resultDetail",xiangXiJieGuo.getText().toString());

                // The location values were checked non-null by isCanSubmit before the task
                // started, so they are sent as their decimal text.
                httpPostUtil.addTextParameter("qiandaoLongitude", ""+String.valueOf(jingDu));
                httpPostUtil.addTextParameter("qiandaoLatitude",""+String.valueOf(weiDu));
                httpPostUtil.addTextParameter("qianDaoDingWeiTime",HeChaBaoGaoAddActivity.this.dingWeiTime+"");
                httpPostUtil.addTextParameter("qianDaoDiZhi",HeChaBaoGaoAddActivity.this.diZhi+"");

                // The inherited setLiuChengParam adds the workflow fields to the same multipart
                // request before it is sent.
                setLiuChengParam(httpPostUtil,"fileName");

                // send returns the response body. Any exception while building or sending leaves
                // data null.
                data = httpPostUtil.send();
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "保存失败", e);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            try {
                super.onPostExecute(data);
                JSONObject json = JsonUtils.getJSONObject(HeChaBaoGaoAddActivity.this, data);
                // A null or rejected reply returns early and leaves the user on the form with the
                // entered data intact; only success leaves via backNoAlert.
                if (json == null) {
                    return;
                }

                if (!JsonUtils.isReturnRight(HeChaBaoGaoAddActivity.this, json)) {
                    return;
                }

                backNoAlert();
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "保存失败", e);
                ToastUtil.show("保存失败");
            } finally {
                // Runs on every path, including the early returns, so the dialog opened before
                // execute is always closed.
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**************************定位信息**********************************************************************************/
    @Override
    public void setDiZhi(String diZhi, Double jingDu, Double weiDu, String dingWeiTime) {
        // Called by DingWeiFragment with a fix. It shows the address in daKaDiZhi and stores all
        // four values that isCanSubmit and AddAsyncTask need.
        try {
            TextView daKaDiZhi=(TextView) findViewById(R.id.daKaDiZhi);
            daKaDiZhi.setText(diZhi);
            this.jingDu=jingDu;
            this.weiDu=weiDu;
            this.dingWeiTime=dingWeiTime;
            this.diZhi=diZhi;
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "定位出错", e);
            ToastUtil.show("定位出错");
        }
    }

    @Override
    public void setDingWeiTu(File dingWeiFile) {
    }

    @Override
    public void clean() {
        // Clearing all four values makes isCanSubmit refuse saving until setDiZhi delivers a new
        // fix.
        jingDu=null;
        weiDu=null;
        dingWeiTime=null;
        diZhi=null;
    }
}
