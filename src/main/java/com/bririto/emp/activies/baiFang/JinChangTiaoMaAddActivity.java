/*
 * Adds an entry-fee barcode record for one outlet, whose id arrives in the intent extra
 * "wangdianId". The product is chosen either in a search screen or by scanning a barcode and
 * looking it up on the server; the user also fills in a date, an entry fee, a retail price and
 * photo attachments. Location fields are filled through the DingWeiFragment.SetBackData callbacks,
 * and isCanSubmit requires them along with every form field before SaveAsyncTask posts everything
 * as a multipart request. After a successful save, the intent's "flag" extra decides which screen
 * opens next.
 */
package com.bririto.emp.activies.baiFang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.AppConstants;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.FileUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.core.zxing.MipcaActivityCapture;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.kaoQin.DaKaDiZhiFragment;
import com.bririto.emp.activies.common.CommonSingleSearchActivity;
import com.bririto.emp.activies.common.DingWeiFragment;
import com.bririto.emp.activies.keHu.wangDian.WangDianBuLuTiaoMaActivity;
import com.bririto.emp.activies.keHu.wangDian.WoDeWangDianXiangQingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * setDiZhi and clean are the SetBackData callbacks, and the location fields they write are the
 * ones isCanSubmit checks before saving.
 */
public class JinChangTiaoMaAddActivity extends BaseMenuSherlockActionBar implements DingWeiFragment.SetBackData {

    private EditText chanPin;
    private Button xuanZe;
    private TextView danWei;
    private EditText riQi;
    private EditText jinChangFei;
    private EditText lingShouJia;
    private String wangDianId = null;
    /**
     * Request code for the barcode scanner; the product search screen uses the literal 100
     * instead, and onActivityResult tells the two apart by these values.
     */
    private static final int SCANNIN_GREQUEST_CODE = 101;
    /**
     * Holds the last scanned code, cut to 12 characters, which SkuAsyncTask sends as "tiaoXingMa".
     */
    private String scanResult = "";

    /**
     * The four location fields stay null until setDiZhi runs, and clean sets them back to null,
     * which blocks saving until a new location arrives.
     */
    private String diZhi;
    private Double jingDu;
    private Double weiDu;
    private String dingWeiTime;

    /**
     * Comma-free single id string sent as "productId"; it is set by the search result, by the
     * barcode lookup, or from saved instance state.
     */
    private String xuanZeTiaoMaIdsStr = "";//用于保存回显ID

    private String xuanZeTiaoMaNamesStr = "";//用于保存回显名称

    /** ---------------------------------------
     *方法重写
     ---------------------------------------- */
     /*
        *创建选项菜单。
        *加载保存项。
        */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;
    }
    /**
     * Rebuilds the previous screen's arguments and starts it through startActivityClean; whichever
     * tab extra this screen received is passed back unchanged.
     */
    private void back() {
        Map<String, String> args = new HashMap<>();
        if(getIntent().hasExtra("YiJinChanTab")){
            args.put("YiJinChanTab", getIntent().getStringExtra("YiJinChanTab"));
        }else if(getIntent().hasExtra("DaiShenPiTab")){
            args.put("DaiShenPiTab",getIntent().getStringExtra("DaiShenPiTab"));
        }

        // Only the "woDeWangDianJinChanTiaoMa" flag returns to the outlet barcode list on tab "1";
        // any other flag returns to the product check screen with the visit id and tab it came
        // from.
        if ("woDeWangDianJinChanTiaoMa".equals(this.getIntent().getStringExtra("flag"))) {
            args.put("wangdianId", wangDianId);
            args.put("currentTab", "1");
            ActivityUtil.startActivityClean(this, WangDianBuLuTiaoMaActivity.class, args);
        } else {
            args.put("wangdianId", wangDianId);
            args.put("visitDailyId", this.getIntent().getStringExtra("visitDailyId"));
            args.put("DaiShenPiFanHui", "1");
            args.put("currentTab", this.getIntent().getStringExtra("currentTab"));
            ActivityUtil.startActivityClean(this, ChanPinJianChaActivity.class, args);
        }
    }
    /**
     * Checks location first, then each form field in screen order, stopping at the first failure
     * with its own toast. For example, with location set, a product chosen and the date empty, the
     * user sees "请填写日期。" and gets false; only when every check passes is true returned.
     */
    private Boolean isCanSubmit() {
        if (StringUtils.isEmpty(diZhi)||diZhi == null||jingDu==null||weiDu==null||StringUtils.isEmpty(dingWeiTime)) {
            ToastUtil.show(this, "没有定位信息，请重新定位后再提交。");
            return false;
        }
            if (StringUtils.isEmpty(wangDianId)) {
                ToastUtil.show("网点id为空");

            } else if (StringUtils.isEmpty(xuanZeTiaoMaIdsStr)) {
                ToastUtil.show("请选择产品。");

            } else if (StringUtils.isEmpty(this.chanPin.getText().toString())) {
                ToastUtil.show("请选择产品。");

            } else if (StringUtils.isEmpty(this.riQi.getText().toString())) {
                ToastUtil.show("请填写日期。");

            } else if (StringUtils.isEmpty(this.jinChangFei.getText().toString())) {
                ToastUtil.show("请填写进场费");

            } else if (StringUtils.isEmpty(this.lingShouJia.getText().toString())) {
                ToastUtil.show("请填写零售价");

            }
            else if (picPathList.size() == 0) {
                ToastUtil.show("请选择上传附件");
            } else {
                return true;
            }

        return false;
    }

    /** ---------------------------------------
     *方法重写
     ---------------------------------------- */
    @Override
    protected void setLayoutResID() {
        layoutResID = R.layout.activity_wang_dian_jin_chang_tiao_ma_add;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            // Without an outlet id, the method returns before any view is looked up, so all view
            // fields stay null; the chanPin null checks in the save and restore state methods
            // depend on this.
            wangDianId = this.getIntent().getStringExtra("wangdianId");
            if (StringUtils.isEmpty(wangDianId)) {
                ToastUtil.show("网点id为空!");
                return;
            }
            this.chanPin = (EditText) findViewById(R.id.chanPin);
            this.xuanZe = (Button) findViewById(R.id.xuanZe);
            this.danWei = (TextView) findViewById(R.id.danWei);
            this.riQi = (EditText) findViewById(R.id.riQi);
            this.jinChangFei = (EditText) findViewById(R.id.jinChangFei);
            this.lingShouJia = (EditText) findViewById(R.id.lingShouJia);
            /*进入扫一扫界面*/
            ImageView saoYiSao=(ImageView) findViewById(R.id.saoYiSao);
            saoYiSao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(JinChangTiaoMaAddActivity.this, MipcaActivityCapture.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing scanner
                    // instance in the task, rather than stacking a second one on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("title", "产品条形码");
                    intent.putExtra("name", getString(R.string.barcode_text));
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                }catch (Exception e) {
                    LogUtil.logError(this.getClass().toString(), "初始化条码扫描失败", e);
                    ToastUtil.show("初始化条码扫描失败");
                }
                }
            });
            CommonsUtil.initDatePickerDialog(this.riQi, this);
            // Listeners and fragments are set up only on a fresh start. On recreation,
            // onRestoreInstanceState calls initCommon, and the FragmentManager restores the
            // fragments that were already added.
            if (savedInstanceState == null) {
                initCommon();
                new InitAsyncTask().execute();
            }
        } catch (Exception e) {
            Log.e(getClass().toString(), "初始化失败。", e);
            ToastUtil.show(this, "初始化失败");
        }
    }
    /**
     * 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {

                    // Codes longer than 12 characters are cut down, so a 13-digit scan such as
                    // 1234567890123 is looked up as 123456789012.
                    this.scanResult = data.getExtras().getString("result");
                    if (scanResult.length() > 12) {
                        scanResult = scanResult.substring(0, 12);
                    }
                    if (!scanResult.isEmpty() && !StringUtils.isEmpty(scanResult)) {
                        // The progress dialog opened here is closed in the finally block of
                        // SkuAsyncTask.onPostExecute.
                        ActivityUtil.showAlertDialog(this);
                        new JinChangTiaoMaAddActivity.SkuAsyncTask().execute();
                    }
                }
                break;
            // Result from CommonSingleSearchActivity, started with request code 100 by the xuanZe
            // button.
            case 100:
                if (data!= null) {
                    data.getExtras();
                    // The ids and the names are applied separately, and the unit label changes
                    // only when names are returned.
                    if (data.hasExtra("ids")){
                        xuanZeTiaoMaIdsStr=data.getStringExtra("ids");
                    }
                    if (data.hasExtra("names")) {
                        xuanZeTiaoMaNamesStr = data.getStringExtra("names");
                        this.chanPin.setText(xuanZeTiaoMaNamesStr);
                        this.danWei.setText(data.getStringExtra("proUnit"));
                    }
                }
                break;
        }
    }
    /**
     * 初始化使用的功能
     */
    private void initCommon() {
        // After each edit that leaves text in the field, CommonsUtil.setFormatFeiYong is applied
        // to it; an emptied field is left as it is.
        this.jinChangFei.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!StringUtils.isEmpty(jinChangFei.getText().toString())) {
                        CommonsUtil.setFormatFeiYong(jinChangFei);
                    }
                }catch (Exception e){
                    LogUtil.logError(this.getClass().toString(),"查询客户信息出错",e);
                }
            }
        });
        this.lingShouJia.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!StringUtils.isEmpty(lingShouJia.getText().toString())) {
                        CommonsUtil.setFormatFeiYong(lingShouJia);
                    }
                }catch (Exception e)
                {
                    LogUtil.logError(this.getClass().toString(), "查询客户信息出错", e);
                    ToastUtil.show("查询客户信息出错");
                }
            }
        });

        // Sends the current selection as HuiXianIds/HuiXianNames to prefill the search screen, and
        // passes the endpoint and the JSON keys it should read (list "products", display "label",
        // extra "proUnit"); its answer is handled under case 100.
        xuanZe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JinChangTiaoMaAddActivity.this, CommonSingleSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("HuiXianIds", xuanZeTiaoMaIdsStr);
                bundle.putString("HuiXianNames", xuanZeTiaoMaNamesStr);
                intent.putExtras(bundle);
                intent.putExtra("QuestCode", "100");
                intent.putExtra("url", "/app/common/common/product-suo-you.action");
                intent.putExtra("resultList", "products");
                intent.putExtra("getKey", "label");
                intent.putExtra("ExtraKey", "proUnit");
                intent.putExtra("searchName", "name");
                intent.putExtra("title", "选择条码");
                startActivityForResult(intent, 100);
            }
        });

        // Runs on a fresh start and again after state restore, after any restored photo paths have
        // been put into the intent under "fileList".
        initPaiZhaoFileList();
    }
    @Override
    public void setDiZhi(String diZhi, Double jingDu, Double weiDu, String dingWeiTime) {
        this.diZhi = diZhi;
        this.jingDu = jingDu;
        this.weiDu = weiDu;
        this.dingWeiTime = dingWeiTime;
        // The address view is looked up on each call and written only if it is present in the
        // layout.
        TextView daZhiView = (TextView) findViewById(R.id.daKaDiZhi);
        if (daZhiView != null) {
            daZhiView.setText(diZhi);
        }
    }

    /*
     *选择面板项响应。
     *选择保存就需要保存当前数据。
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuBack:
                // The flag checked here ("woDeWangDianjinChanCaiJi") differs from the one back()
                // tests, so this caller simply finishes instead of navigating.
                if ("woDeWangDianjinChanCaiJi".equals(this.getIntent().getStringExtra("flag"))) {
                    this.finishActivity();
                    return super.onOptionsItemSelected(item);
                }
                this.back();
                break;
            case R.id.menuSave:
                // The dialog shown before the save starts is closed in SaveAsyncTask's finally
                // block, whatever the outcome.
                if(isCanSubmit())
                {
                    ActivityUtil.showAlertDialog(this);
                    new SaveAsyncTask().execute();
                }
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null chanPin means initActivity returned before binding views, so no form state is
        // saved.
        if (chanPin == null) {
            return;
        }
        outState.putString("chanPin", chanPin.getText().toString());
        outState.putString("riQi", riQi.getText().toString());
        outState.putString("jinChangFei", jinChangFei.getText().toString());
        outState.putString("lingShouJia", lingShouJia.getText().toString());
        outState.putString("danWei", danWei.getText().toString());
        outState.putString("chanPinId", xuanZeTiaoMaIdsStr);
        // The photo paths are saved so onRestoreInstanceState can pass them back through the
        // intent.
        outState.putStringArrayList("picPathList", this.picPathList);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (chanPin == null) {
            return;
        }
        chanPin.setText(savedInstanceState.getString("chanPin"));
        riQi.setText(savedInstanceState.getString("riQi"));
        danWei.setText(savedInstanceState.getString("danWei"));
        jinChangFei.setText(savedInstanceState.getString("jinChangFei"));
        lingShouJia.setText(savedInstanceState.getString("lingShouJia"));
        this.xuanZeTiaoMaIdsStr = savedInstanceState.getString("chanPinId");
        // The restored photo paths are put into the intent under "fileList" only when the list is
        // not empty.
        ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
        if (chenlieImgs.size() > 0) {
            this.getIntent().putStringArrayListExtra("fileList", chenlieImgs);
        }
        // Registers again the text watchers and the search button listener that initActivity skips
        // when savedInstanceState is not null.
        initCommon();
    }

    /** ---------------------------------------
     *异步任务
     ---------------------------------------- */
    /*
     *保存异步任务
     */
    private class SaveAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Builds a multipart POST. jingDu and weiDu can be converted with toString because
                // isCanSubmit rejects null coordinates before this task starts.
                HttpPostUtil httpPostUtil = new HttpPostUtil("/app/daily/customervisit/customervisitdaily/tiaoMa-add.action");
                httpPostUtil.addTextParameter("wangdianId", wangDianId);
                httpPostUtil.addTextParameter("productId", xuanZeTiaoMaIdsStr);
                httpPostUtil.addTextParameter("jinChangRiQi", riQi.getText().toString());
                httpPostUtil.addTextParameter("jinChangFei", jinChangFei.getText().toString());
                httpPostUtil.addTextParameter("lingShouJia", lingShouJia.getText().toString());
                httpPostUtil.addTextParameter("jingDu", jingDu.toString());
                httpPostUtil.addTextParameter("weiDu", weiDu.toString());
                httpPostUtil.addTextParameter("dingWeiTime", dingWeiTime);
                httpPostUtil.addTextParameter("dingWeiDiZhi", diZhi);
                // Paths whose file no longer exists are skipped. Each file that is kept adds one
                // "files" part and one "fileName" text part, so names pair with files by order;
                // with two paths of which one is missing, a single pair is sent.
                for (String path : picPathList) {
                    File file = new File(path);
                    if (file.exists()) {
                        httpPostUtil.addFileParameter("files", file, FileUtil.getFileNameFromFile(path));
                        httpPostUtil.addTextParameter("fileName", FileUtil.getFileNameFromFile(path));
                    }
                }
                String str = httpPostUtil.send();
                LogUtil.logDebug("网点条码", str);
                return str;
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "保存失败", e);
                // On any failure this returns null, so onPostExecute receives no response text.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                // A missing or unparsable response and a server result that
                // JsonUtils.isReturnRight rejects both return early; the finally block still
                // closes the progress dialog.
                JSONObject rv = JsonUtils.getJSONObject(JinChangTiaoMaAddActivity.this, resultStr);
                if (rv == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(JinChangTiaoMaAddActivity.this, rv)) {
                    return;
                }
                ToastUtil.show(rv.getString("msg"));
                // After a successful save, the "woDeWangDianjinChanCaiJi" flag opens the outlet
                // detail screen by id, and every other flag goes through back().
                if ("woDeWangDianjinChanCaiJi".equals(getIntent().getStringExtra("flag"))) {
                    Map<String, String> args = new HashMap<>();
                    args.put("id", wangDianId);
                    ActivityUtil.startActivityClean(JinChangTiaoMaAddActivity.this, WoDeWangDianXiangQingActivity.class, args);
                } else {
                    back();
                }
            } catch (Exception e) {
                Log.e(getClass().toString(), "保存失败", e);
                ToastUtil.show(JinChangTiaoMaAddActivity.this, "保存失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }

        }
    }

    /*
     *初始化异步任务
     */
    private class InitAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                super.onPostExecute(s);
                FragmentManager fragmentManager = JinChangTiaoMaAddActivity.this.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The three fragments are added in one transaction, into the map, position-update
                // and address containers.
                fragmentTransaction.add(R.id.daKaMap, new DingWeiFragment());
                fragmentTransaction.add(R.id.weiZhiUpdateLayout, new weiZhiUpdateFragment());
                fragmentTransaction.add(R.id.daKaDiZhiLayout, new DaKaDiZhiFragment());
                fragmentTransaction.commit();

            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "初始化失败", e);
                ToastUtil.show("初始化失败");
            }
        }
    }

    /**
     * Looks up the scanned code on the server and fills the product, id and unit fields from the
     * first match.
     */
    private class SkuAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            String resultJsonStr = null;
            try {
                Map<String, String> argsSearch = new HashMap<String, String>();
                argsSearch.put("tiaoXingMa", scanResult);
                resultJsonStr = HttpUtils.httpPost("/app/common/common/product-sku.action", argsSearch);
                AppConstants.showArgsForm(argsSearch);
                LogUtil.logDebug("网点条码", resultJsonStr);

            } catch (Exception e) {
                // An exception leaves resultJsonStr null, which onPostExecute treats as no
                // response.
                LogUtil.logError(this.getClass().toString(), "保存失败", e);
            }
            return resultJsonStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject rv = JsonUtils.getJSONObject(JinChangTiaoMaAddActivity.this, resultStr);
                if (rv == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(JinChangTiaoMaAddActivity.this, rv)) {
                    return;
                }
                // An empty "products" array shows a toast and leaves the current selection as it
                // was.
                if (rv.getJSONArray("products").length()<=0){
                    ToastUtil.show("系统中没有对应的产品");
                    return;
                }
                // Only the first product is used when several share the code.
                JSONObject objArray = rv.getJSONArray("products").optJSONObject(0);
                // The selection is cleared before the new values are read. If getString throws for
                // a missing key, the product field is left empty rather than holding a stale
                // product, and isCanSubmit then rejects the form.
                xuanZeTiaoMaIdsStr="";
                xuanZeTiaoMaNamesStr="";
                chanPin.setText("");
                xuanZeTiaoMaIdsStr=objArray.getString("id");
                xuanZeTiaoMaNamesStr=objArray.getString("label");
                chanPin.setText(objArray.getString("label"));
                danWei.setText(objArray.getString("proUnit"));

            } catch (Exception e) {
                Log.e(getClass().toString(), "查找失败", e);
                ToastUtil.show(JinChangTiaoMaAddActivity.this, "查找失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }


    @Override
    public void clean() {
        // With the location cleared, isCanSubmit shows the no-location toast until setDiZhi
        // provides a new position.
        diZhi = null;
        jingDu = null;
        weiDu = null;
        dingWeiTime = null;
    }
    @Override
    public void setDingWeiTu(File dingWeiTuFile) {
    }
}
