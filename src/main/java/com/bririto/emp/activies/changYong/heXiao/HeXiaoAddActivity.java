/*
 * Builds a request screen where the user picks a dealer, ticks rows from that dealer's fee list,
 * edits amounts, invoice values and remarks, and submits them into an approval flow. Typing in the
 * dealer field starts a dealer search. Picking from the result popup stores the dealer id and
 * loads the detail rows. Each row's widgets and values go into parallel lists at the same index,
 * and validation, submission and state saving all walk those lists together. Saving state flattens
 * the lists into comma-joined strings and string lists; restoring rebuilds a JSON array from them
 * and feeds it back through the same row builder, while network calls run in AsyncTasks whose
 * onPostExecute updates the views.
 */
package com.bririto.emp.activies.changYong.heXiao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.adapter.AutoCompleteAdapter;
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
import org.json.JSONObject;

/**
 * Helpers called here but not defined in this class, such as setLiuChengParam, initLiuCheng,
 * initFileList, showProcess and jueSeShiFouWanCheng, come from the base activity; the layout is
 * chosen through setLayoutResID and setup runs in initActivity.
 */
public class HeXiaoAddActivity extends BaseLiuChengSherlockActionBar {
    /**
     * Dealer search box; once its watcher is attached, every edit that leaves non-empty text
     * starts a dealer search.
     */
    private EditText jingXiaoShang;
    /**
     * 经销商ID
     */
    private String jingXiaoShangId;
    /**
     * Made visible when a search starts and hidden once a search result, empty or not, is handled.
     */
    private ProgressBar jingXiaoShangProgress;
    /**
     * Holds the latest dealer popup so a new result or a pick can dismiss it before another is
     * shown; null until the first search returns.
     */
    private PopupWindow popupWindow;

    /**
     * Shows the picked dealer's "name(number)" label; it is saved and restored separately from the
     * id, and isCanSubmit checks only the id.
     */
    private TextView xuanZeJingXiaoShang;

    /**
     * Row checkboxes. This list and the other row lists below are cleared and refilled together in
     * initHeXiaoLieBiao, one entry per row in array order, so index i in each refers to the same
     * row. Loops run to benCiHeXiaoJinEs.size() and index items with it, so adding a row to one
     * list without the others breaks that alignment.
     */
    private List<CheckBox> items = new ArrayList<CheckBox>();
    //核销金额
    private List<EditText> benCiHeXiaoJinEs = new ArrayList<EditText>();
    //核销发票
    private List<EditText> benCiHeXiaoFaPiaos = new ArrayList<EditText>();
    //活动开始日期
    private List<String> kaiShiShiJians = new ArrayList<String>();
    //支付方式
    private List<String> zhiFuFangShiIds = new ArrayList<String>();
    /**
     * Payment method names, kept only so they survive a state save and restore; a missing name is
     * stored as an empty string to keep index alignment.
     */
    private List<String> zhiFuFangShiNames = new ArrayList<String>();
    //备注
    private List<EditText> beiZhus = new ArrayList<EditText>();
    /**
     * Per-row tableId from the server, sent as the tableIds parameter for checked rows; when
     * restoring, the number of saved tableIds decides how many rows are rebuilt.
     */
    private List<String> tableIds = new ArrayList<String>();
    //未核销
    private List<Double> weiHeXiaos = new ArrayList<Double>();
    /**
     * Rebuilt on each state save with "1" for a checked row and "0" otherwise, and read back per
     * row under the CheckBoxLists key.
     */
    private ArrayList<String> CheckBoxLists = new ArrayList<String>();
    /**
     * This list and the five below keep each row's displayed text so the rows can be rebuilt from
     * the bundle without a network call; submission does not use them.
     */
    private ArrayList<String> oldlistnumberList = new ArrayList<String>();
    private ArrayList<String> wangDianMingChengList = new ArrayList<String>();
    private ArrayList<String> xiLieMingChengList = new ArrayList<String>();
    private ArrayList<String> feeDetailList = new ArrayList<String>();
    private ArrayList<String> piFuJinEList = new ArrayList<String>();
    private ArrayList<String> weiHeXiaoList = new ArrayList<String>();

    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;
    }

    /**
     * Back leaves via back(). Save runs isCanSubmit first and only asks for confirmation if it
     * passes; confirmation then starts AddAsyncTask. Every path, including other items, returns
     * the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuBack) {
            back();
        } else if (itemId == R.id.menuSave) {
            if (!isCanSubmit()) {
                return super.onOptionsItemSelected(item);
            }
            new AlertDialog.Builder(this).setTitle("提示").setMessage("保存后将直接提交流程审批，确定提交吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The progress dialog opened here is closed in the finally block
                                // of AddAsyncTask.onPostExecute, whatever the server returns.
                                ActivityUtil.showAlertDialog(HeXiaoAddActivity.this);
                                new AddAsyncTask().execute();
                            } catch (Exception e) {
                                LogUtil.logError(getClass().toString(), "提交失败", e);
                                ToastUtil.show("提交失败");
                            }
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                // Choosing no only closes the dialog; nothing is sent.
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes to ShiChangHeXiaoActivity with currentTab "0" through ActivityUtil.startActivityClean,
     * used both by the back menu item and after a successful save.
     */
    private void back() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("currentTab", "0");
        ActivityUtil.startActivityClean(this, ShiChangHeXiaoActivity.class, args);
    }

    /**
     * Checks in this order: a dealer id exists, the inherited jueSeShiFouWanCheng() passes, each
     * checked row is valid, and at least one row is checked. The first failure returns false; the
     * others show a toast, and the row checks also focus the field at fault, while a false from
     * the inherited check shows no toast here.
     */
    private Boolean isCanSubmit() {
        if (StringUtils.isEmpty(jingXiaoShangId)) {
            ToastUtil.show("经销商不能为空。");
            return false;
        }
        if (!jueSeShiFouWanCheng()) {
            return false;
        }
        // Counts checked rows that passed every check; unchecked rows are not validated at all.
        int nums = 0;
        for (int i = 0; i < benCiHeXiaoJinEs.size(); i++) {
            CheckBox item = items.get(i);
            if (item.isChecked()) {
                EditText benCiShenQingJinE = benCiHeXiaoJinEs.get(i);
                if (StringUtils.isEmpty(benCiShenQingJinE.getText().toString())) {
                    ToastUtil.show("核销金额不能为空。");
                    CommonsUtil.setFocus(benCiShenQingJinE);
                    return false;
                }
                if (!StringUtils.isNumber(benCiShenQingJinE.getText().toString())) {
                    ToastUtil.show("核销金额格式不正确。");
                    CommonsUtil.setFocus(benCiShenQingJinE);
                    return false;
                }
                // Ceiling check against the row's weiHeXiaos value. Example: with weiHeXiaos
                // 100.0, an entry of 120 fails here, while 80 passes and moves on to the remark
                // check.
                if (Double.parseDouble(benCiShenQingJinE
                        .getText().toString()) > weiHeXiaos.get(i)) {
                    ToastUtil.show("本次核销金额不能大于未核销金额。");
                    CommonsUtil.setFocus(benCiShenQingJinE);
                    return false;
                }
                // Any amount that differs from weiHeXiaos needs a remark. Continuing the example,
                // 80 against 100.0 with an empty remark stops here; the comparison is on parsed
                // doubles, so "100" and "100.00" both equal 100.0 and need no remark.
                if (Double.parseDouble(benCiShenQingJinE
                        .getText().toString()) != weiHeXiaos.get(i)
                        && StringUtils.isEmpty(beiZhus.get(i).getText().toString())) {
                    ToastUtil.show("本次核销金额与未核销金额不一致，请填写备注。");
                    CommonsUtil.setFocus(beiZhus.get(i));
                    return false;
                }
                // The invoice field is only checked for emptiness; its value is not parsed or
                // compared.
                if (StringUtils.isEmpty(benCiHeXiaoFaPiaos.get(i).getText().toString())) {
                    ToastUtil.show("发票金额不能为空。");
                    CommonsUtil.setFocus(benCiHeXiaoFaPiaos.get(i));
                    return false;
                }
                nums++;
            }
        }
        if (nums == 0) {
            ToastUtil.show("请选择至少一条核销明细再提交。");
            return false;
        }
        return true;
    }

    @Override
    protected void setLayoutResID() {
        // Read by the base activity to choose the content view.
        layoutResID = R.layout.activity_he_xiao_add;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // On a fresh start this attaches the dealer watcher, opens the progress dialog, loads flow
        // data with InitAsyncTask and sets up the file list. When the activity is recreated from a
        // bundle, all of that is left to onRestoreInstanceState, which repeats those steps after
        // rebuilding the rows.
        try {
            jingXiaoShang = (EditText) findViewById(R.id.jingXiaoShangName);
            jingXiaoShangProgress = (ProgressBar) findViewById(R.id.jingXiaoShangProcess);
            xuanZeJingXiaoShang = (TextView) findViewById(R.id.xuanZeJingXiaoShang);
            if (savedInstanceState == null) {
                jingXiaoShang.addTextChangedListener(wdTextWatcher);
                ActivityUtil.showAlertDialog(this);
                new InitAsyncTask().execute();
                initFileList(this);
            }
        } catch (Exception e) {
            Log.e(getClass().toString(), "初始化失败。", e);
            ToastUtil.show(this, "初始化失败");
        }
    }

    /**
     * Rebuilds every row list from objArray and appends one inflated row view per object. Each
     * object must have oldlistnumber, wangdianName, xilie, feeDetail, approval, weihexiao,
     * beginDate, payWay and tableId. A missing key makes getString throw JSONException, which the
     * callers catch and report. Existing row views are not removed here, so a caller that already
     * shows rows must clear the layout first, as SearchKeHeXiaoAsync does.
     */
    private void initHeXiaoLieBiao(JSONArray objArray, String flag) throws Exception {
        items.clear();
        benCiHeXiaoJinEs.clear();
        benCiHeXiaoFaPiaos.clear();
        kaiShiShiJians.clear();
        zhiFuFangShiIds.clear();
        zhiFuFangShiNames.clear();
        beiZhus.clear();
        tableIds.clear();
        weiHeXiaos.clear();
        oldlistnumberList.clear();
        wangDianMingChengList.clear();
        xiLieMingChengList.clear();
        feeDetailList.clear();
        piFuJinEList.clear();
        weiHeXiaoList.clear();

        LinearLayout listItemLayout = (LinearLayout) this.findViewById(R.id.listItemLayout);
        // 循环添加
        for (int i = 0; i < objArray.length(); i++) {
            JSONObject obj = objArray.optJSONObject(i);
            View view = getLayoutInflater().inflate(R.layout.view_he_xiao_add_head, null);
            CheckBox checkItem = (CheckBox) view.findViewById(R.id.checkItem);
            items.add(checkItem);
            TextView xuHao = (TextView) view.findViewById(R.id.xuHaoLbel);
            // Numbers rows from 1 in array order; for example the third object is labelled
            // "3.明细编号：".
            xuHao.setText((i + 1) + ".明细编号：");
            TextView oldlistnumber = (TextView) view.findViewById(R.id.mingXiBianHao);
            // An empty oldlistnumber shows placeholder text, and that displayed text, not the
            // empty value, is what goes into oldlistnumberList and comes back on restore.
            if (StringUtils.isEmpty(obj.getString("oldlistnumber"))) {
                oldlistnumber.setText("手填核销单，无编号");
            } else {
                oldlistnumber.setText(obj.getString("oldlistnumber"));
            }
            TextView wangDianMingCheng = (TextView) view.findViewById(R.id.wangDianMingCheng);
            wangDianMingCheng.setText(obj.getString("wangdianName"));
            TextView xiLieMingCheng = (TextView) view.findViewById(R.id.xiLieMingCheng);
            xiLieMingCheng.setText(obj.getString("xilie"));
            TextView feeDetail = (TextView) view.findViewById(R.id.feiYongMingXi);
            feeDetail.setText(obj.getString("feeDetail"));
            TextView piFuJinE = (TextView) view.findViewById(R.id.piFuJinE);
            piFuJinE.setText(obj.getString("approval"));
            TextView weiHeXiaoJinE = (TextView) view.findViewById(R.id.weiHeXiaoJinE);
            weiHeXiaoJinE.setText(obj.getString("weihexiao"));
            // getDouble also accepts a numeric string, so weihexiao may arrive as "100" or 100;
            // this value is the ceiling that isCanSubmit compares against.
            weiHeXiaos.add(obj.getDouble("weihexiao"));
            EditText benCiHeXiaoJinE = (EditText) view.findViewById(R.id.benCiHeXiaoJinE);
            EditText benCiHeXiaoFaPiao = (EditText) view.findViewById(R.id.benCiHeXiaoFaPiao);
            TextView beginDate = (TextView) view.findViewById(R.id.huoDongKaiShiRiQi);
            beginDate.setText(obj.getString("beginDate"));
            kaiShiShiJians.add(obj.getString("beginDate"));
            TextView zhiFuFangShi = (TextView) view.findViewById(R.id.zhiFuFangShi);
            zhiFuFangShi.setText(obj.getString("payWay"));
            //保存支付方式ID
            if (obj.has("payWayId")) {
                zhiFuFangShiIds.add(obj.getString("payWayId"));
            } else {
                zhiFuFangShiIds.add("");
            }
            //保存支付方式名称
            if (obj.has("payWay")) {
                zhiFuFangShiNames.add(obj.getString("payWay"));
            } else {
                zhiFuFangShiNames.add("");
            }

            EditText beiZhu = (EditText) view.findViewById(R.id.beiZhu);
            // The "savedInstanceState" flag marks objects built by onRestoreInstanceState, which
            // carry the user's edits under beiZhuArr, benCiHeXiaoJinEArr, benCiHeXiaoFaPiaoArr and
            // CheckBoxLists. Any other flag leaves the row unchecked, with both amount and invoice
            // prefilled from weihexiao.
            if ("savedInstanceState".equals(flag)) {
                beiZhu.setText(obj.getString("beiZhuArr"));
                benCiHeXiaoJinE.setText(obj.getString("benCiHeXiaoJinEArr"));
                benCiHeXiaoFaPiao.setText(obj.getString("benCiHeXiaoFaPiaoArr"));
                if ("1".equals(obj.getString("CheckBoxLists"))) {
                    checkItem.setChecked(true);
                } else {
                    checkItem.setChecked(false);
                }
            } else {
                // Example: weihexiao "250" fills both fields with "250", so an unchanged amount
                // equals weiHeXiaos and clears both the ceiling and the remark checks.
                benCiHeXiaoFaPiao.setText(obj.getString("weihexiao"));
                benCiHeXiaoJinE.setText(obj.getString("weihexiao"));
            }
            benCiHeXiaoJinEs.add(benCiHeXiaoJinE);
            benCiHeXiaoFaPiaos.add(benCiHeXiaoFaPiao);
            beiZhus.add(beiZhu);
            tableIds.add(obj.getString("tableId"));

            // Copies the displayed text rather than the raw JSON, so a restore reproduces what was
            // on screen.
            oldlistnumberList.add(oldlistnumber.getText().toString());
            wangDianMingChengList.add(wangDianMingCheng.getText().toString());
            xiLieMingChengList.add(xiLieMingCheng.getText().toString());
            feeDetailList.add(feeDetail.getText().toString());
            piFuJinEList.add(piFuJinE.getText().toString());
            weiHeXiaoList.add(weiHeXiaoJinE.getText().toString());

            listItemLayout.addView(view);
        }
    }

    @Override
    protected void onDestroy() {
        // A failure in super.onDestroy is logged and shown as a toast instead of being thrown.
        try {
            super.onDestroy();
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "销毁出错", e);
            ToastUtil.show("销毁出错");
        }
    }

    /**
     * Flattens the rows for the bundle. Each row, checked or not, adds its value plus a trailing
     * comma to a per-field string, so n rows give strings with n commas. The display text lists
     * and the checkbox flags are stored as string lists, and every key written here must match the
     * one read in onRestoreInstanceState.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onRestoreInstanceState later reads selectRole, nextEmp, chaifenAuditorId and selectDept
        // from the bundle; none of those keys are put in this method directly.
        setBundleRoleParam(outState);
        outState.putStringArrayList("picPathList", picPathList);
        outState.putString("jingXiaoShangId", jingXiaoShangId);
        outState.putString("xuanZeJingXiaoShang", xuanZeJingXiaoShang.getText().toString());

        String tableIdString = "";
        String bencihexiaos = "";
        String bencifapiaos = "";
        String kaishishijians = "";
        String zhifufangshis = "";
        String zhifufangshiNames = "";
        String beizhus = "";
        CheckBoxLists.clear();
        for (int i = 0; i < benCiHeXiaoJinEs.size(); i++) {
            CheckBox item = items.get(i);
            if (item.isChecked()) {
                CheckBoxLists.add("1");
            } else {
                CheckBoxLists.add("0");
            }
            tableIdString += tableIds.get(i) + ",";
            bencihexiaos += benCiHeXiaoJinEs.get(i).getText().toString() + ",";
            bencifapiaos += benCiHeXiaoFaPiaos.get(i).getText().toString() + ",";
            kaishishijians += kaiShiShiJians.get(i) + ",";
            zhifufangshis += zhiFuFangShiIds.get(i) + ",";
            zhifufangshiNames += zhiFuFangShiNames.get(i) + ",";
            // An empty remark is saved as a single space, and commas typed in a remark become
            // full-width "，", so each remark fills exactly one comma-separated slot. Restore
            // splits remarks without a limit, which drops trailing empty strings: "a,," gives one
            // element where two rows were saved, while "a, ," keeps two.
            if (StringUtils
                    .isEmpty(beiZhus.get(i).getText().toString())) {
                beizhus += " ,";// 主要用来占位符
            } else {
                beizhus += beiZhus.get(i).getText().toString().replace(",", "，") + ",";
            }
        }
        outState.putStringArrayList("CheckBoxLists", CheckBoxLists);
        outState.putString("tableIdString", tableIdString);
        outState.putString("kaishishijians", kaishishijians);
        outState.putString("zhifufangshis", zhifufangshis);
        outState.putString("zhifufangshiNames", zhifufangshiNames);
        outState.putString("beiZhus", beizhus);
        outState.putString("benCiHeXiaoJinEs", bencihexiaos);
        outState.putString("benCiHeXiaoFaPiaos", bencifapiaos);
        outState.putStringArrayList("oldlistnumberList", oldlistnumberList);
        outState.putStringArrayList("wangDianMingChengList", wangDianMingChengList);
        outState.putStringArrayList("xiLieMingChengList", xiLieMingChengList);
        outState.putStringArrayList("feeDetailList", feeDetailList);
        outState.putStringArrayList("piFuJinEList", piFuJinEList);
        outState.putStringArrayList("weiHeXiaoList", weiHeXiaoList);
    }

    /**
     * Restores the dealer id and label and copies the flow fields and picture list into the
     * intent. It then rebuilds a JSON array row by row from the saved strings and lists and passes
     * it to initHeXiaoLieBiao with the "savedInstanceState" flag. Any failure is only printed,
     * leaving the screen without rows.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            jingXiaoShangId = savedInstanceState.getString("jingXiaoShangId");
            xuanZeJingXiaoShang.setText(savedInstanceState.getString("xuanZeJingXiaoShang"));
            // The watcher is attached after super.onRestoreInstanceState has put back the
            // EditText's text, so the restored dealer text does not start a search.
            jingXiaoShang.addTextChangedListener(wdTextWatcher);
            ;

            getIntent().putExtra("selectRole", savedInstanceState.getString("selectRole"));
            getIntent().putExtra("nextEmp", savedInstanceState.getString("nextEmp"));
            getIntent().putExtra("chaifenAuditorId",
                    savedInstanceState.getString("chaifenAuditorId"));
            getIntent().putExtra("selectDept", savedInstanceState.getString("selectDept"));

            ArrayList<String> chenlieImgs = savedInstanceState
                    .getStringArrayList("picPathList");
            // Only a non-empty picture list is put back as the fileList extra before initFileList
            // runs below.
            if (chenlieImgs.size() > 0) {
                getIntent().putStringArrayListExtra("fileList", chenlieImgs);
            }

            String tableIdString = savedInstanceState.getString("tableIdString");
            String kaishishijians = savedInstanceState.getString("kaishishijians");
            String zhifufangshis = savedInstanceState.getString("zhifufangshis");
            String zhifufangshiNames = savedInstanceState.getString("zhifufangshiNames");

            String beiZhus = savedInstanceState.getString("beiZhus");
            String bencihexiaos = savedInstanceState.getString("benCiHeXiaoJinEs");
            String bencifapiaos = savedInstanceState.getString("benCiHeXiaoFaPiaos");

            // The emptiness check is needed because "".split(",") returns one empty element, which
            // would create a row; with zero rows the loop below adds nothing.
            String[] tableIdArr = StringUtils.isEmpty(tableIdString) ? new String[0]
                    : tableIdString.split(",");
            // A limit of -1 keeps trailing empty strings, so every row keeps its slot even when
            // its value was empty: "x,," splits into "x", "" and "", three elements. Without the
            // limit, "x,," gives only "x" and reading index 1 fails.
            String[] kaishishijianArr = kaishishijians.split(",", -1);
            String[] zhifufangshiArr = zhifufangshis.split(",", -1);
            String[] zhifufangshiNameArr = zhifufangshiNames.split(",", -1);
            // Split without a limit; the placeholder space written in onSaveInstanceState keeps
            // empty remarks from being dropped.
            String[] beiZhuArr = beiZhus.split(",");
            String[] benCiHeXiaoJinEArr = bencihexiaos.split(",", -1);
            String[] benCiHeXiaoFaPiaoArr = bencifapiaos.split(",", -1);

            List<String> data = new ArrayList<String>();

            // These locals shadow the fields of the same name and are replaced by the bundle's
            // lists just below; the fields themselves are refilled inside initHeXiaoLieBiao.
            List<String> oldlistnumberList = new ArrayList<String>();
            List<String> wangDianMingChengList = new ArrayList<String>();
            List<String> xiLieMingChengList = new ArrayList<String>();
            List<String> feeDetailList = new ArrayList<String>();
            List<String> piFuJinEList = new ArrayList<String>();
            List<String> weiHeXiaoList = new ArrayList<String>();

            ArrayList<String> CheckBoxLists = savedInstanceState
                    .getStringArrayList("CheckBoxLists");
            oldlistnumberList = savedInstanceState.getStringArrayList("oldlistnumberList");
            wangDianMingChengList = savedInstanceState.getStringArrayList("wangDianMingChengList");
            xiLieMingChengList = savedInstanceState.getStringArrayList("xiLieMingChengList");
            feeDetailList = savedInstanceState.getStringArrayList("feeDetailList");
            piFuJinEList = savedInstanceState.getStringArrayList("piFuJinEList");
            weiHeXiaoList = savedInstanceState.getStringArrayList("weiHeXiaoList");

            // Each object uses the keys initHeXiaoLieBiao reads, plus the saved user input. putOpt
            // skips null values, so a value missing from the bundle makes the row builder throw
            // JSONException.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < tableIdArr.length; i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("oldlistnumber", oldlistnumberList.get(i));
                jsonObject.putOpt("wangdianName", wangDianMingChengList.get(i));
                jsonObject.putOpt("xilie", xiLieMingChengList.get(i));
                jsonObject.putOpt("feeDetail", feeDetailList.get(i));
                jsonObject.putOpt("approval", piFuJinEList.get(i));
                jsonObject.putOpt("weihexiao", weiHeXiaoList.get(i));
                jsonObject.putOpt("CheckBoxLists", CheckBoxLists.get(i));
                jsonObject.putOpt("beginDate", kaishishijianArr[i]);
                jsonObject.putOpt("payWayId", zhifufangshiArr[i]);
                jsonObject.putOpt("payWay", zhifufangshiNameArr[i]);
                jsonObject.putOpt("tableId", tableIdArr[i]);

                jsonObject.putOpt("beiZhuArr", beiZhuArr[i]);
                jsonObject.putOpt("benCiHeXiaoJinEArr", benCiHeXiaoJinEArr[i]);
                jsonObject.putOpt("benCiHeXiaoFaPiaoArr", benCiHeXiaoFaPiaoArr[i]);
                jsonArray.put(jsonObject);
            }
            // Rows are built before InitAsyncTask runs again, so the restored selections appear
            // even if the flow request fails.
            initHeXiaoLieBiao(jsonArray, "savedInstanceState");

            ActivityUtil.showAlertDialog(this);
            new InitAsyncTask().execute();
            initFileList(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits the checked rows together with the flow parameters and the dealer id. Only checked
     * rows are joined, each value followed by a comma, and each joined string goes through
     * StringUtils.replaceLast with "," before it is added. Returns the response text, or null
     * after logging a failure.
     */
    private class AddAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPostUtil httpPostUtil = new HttpPostUtil("/app/sale/costreimbur/costreimbur-add.action");
                setLiuChengParam(httpPostUtil, "fileName");
                // dealerId comes from the popup pick or the restored bundle; isCanSubmit has
                // already rejected an empty one.
                httpPostUtil.addTextParameter("dealerId", jingXiaoShangId);
                String tableIdString = "";
                String bencihexiaos = "";
                String bencifapiaos = "";
                String kaishishijians = "";
                String zhifufangshis = "";
                String zhifufangshiNames = "";
                String beizhus = "";
                for (int i = 0; i < benCiHeXiaoJinEs.size(); i++) {
                    CheckBox item = items.get(i);
                    //被选中的进行提交
                    if (item.isChecked()) {
                        // Example: if the rows with tableIds 11 and 13 are checked and 12 is not,
                        // this builds "11,13," before replaceLast.
                        tableIdString += tableIds.get(i) + ",";
                        bencihexiaos += benCiHeXiaoJinEs.get(i).getText().toString() + ",";
                        bencifapiaos += benCiHeXiaoFaPiaos.get(i).getText().toString() + ",";
                        kaishishijians += kaiShiShiJians.get(i) + ",";
                        zhifufangshis += zhiFuFangShiIds.get(i) + ",";
                        zhifufangshiNames += zhiFuFangShiNames.get(i) + ",";
                        if (StringUtils
                                .isEmpty(beiZhus.get(i).getText().toString())) {
                            beizhus += " ,";// 主要用来占位符
                        } else {
                            beizhus += beiZhus.get(i).getText().toString().replace(",", "，") + ",";
                        }
                    }
                }
                tableIdString = StringUtils.replaceLast(tableIdString, ",");
                httpPostUtil.addTextParameter("tableIds", tableIdString);

                bencihexiaos = StringUtils.replaceLast(bencihexiaos, ",");
                httpPostUtil.addTextParameter("bencihexiaos", bencihexiaos);

                bencifapiaos = StringUtils.replaceLast(bencifapiaos, ",");
                httpPostUtil.addTextParameter("bencifapiaos", bencifapiaos);

                kaishishijians = StringUtils.replaceLast(kaishishijians, ",");
                httpPostUtil.addTextParameter("kaishishijians", kaishishijians);

                zhifufangshis = StringUtils.replaceLast(zhifufangshis, ",");
                httpPostUtil.addTextParameter("zhifufangshis", zhifufangshis);

                beizhus = StringUtils.replaceLast(beizhus, ",");
                httpPostUtil.addTextParameter("beizhus", beizhus);
                return httpPostUtil.send();
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "保存失败", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(HeXiaoAddActivity.this, resultStr);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(HeXiaoAddActivity.this, json)) {
                    return;
                }
                back();
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "保存失败", e);
                ToastUtil.show("保存失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * Loads flow data for the record id passed in the intent as "id" and hands the JSON to the
     * inherited initLiuCheng; it does not build rows. Both initActivity and onRestoreInstanceState
     * start it after opening the progress dialog, which onPostExecute closes in its finally block.
     */
    private class InitAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                Map<String, String> args = new HashMap<String, String>();
                args.put("applyId", getIntent().getStringExtra("id"));
                s = HttpUtils.httpPost("/app/sale/costreimbur/costreimbur-feelist.action", args);
                LogUtil.logDebug(s);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
            }
            return s;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(HeXiaoAddActivity.this, resultStr);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(HeXiaoAddActivity.this, json)) {
                    return;
                }
                initLiuCheng(json);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
                ToastUtil.show(HeXiaoAddActivity.this, "初始化失败。");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * Looks up dealers by the current search text and lists them in a popup. The task also serves
     * as the popup's click listener, so the instance that produced a list handles the pick made
     * from it.
     */
    private class SearchJingXiaoShangAsyncTask extends AsyncTask<String, String, String> implements
            AutoCompleteAdapter.OnAutoCompleteItemClickListener {

        @Override
        protected String doInBackground(String... arg0) {
            String s = null;
            try {
                // Reads the field when the task runs, not when the edit happened.
                String wdName = jingXiaoShang.getText().toString();
                Map<String, String> args = new HashMap<String, String>();
                args.put("name", wdName);
                s = HttpUtils.httpPost("/app/common/common/dealer-suo-shu.action", args);
                LogUtil.logDebug("", s);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询失败", e);
            }
            return s;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                JSONObject json = JsonUtils.getJSONObject(HeXiaoAddActivity.this, resultStr);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(HeXiaoAddActivity.this, json)) {
                    return;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                JSONArray objArray = json.getJSONArray("dealers");
                if (objArray.length() > 0) {
                    List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < objArray.length(); i++) {
                        // 取出所在对象
                        JSONObject obj = objArray.optJSONObject(i);
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        // Example: a dealer with name "A" and number "001" is listed as "A(001)"
                        // and carries its id as the value passed back to itemClick.
                        String key = obj.getString("name") + "(" + obj.getString("number") + ")";
                        String val = obj.getString("id");
                        dataMap.put("title", key);
                        dataMap.put("value", val);
                        dataMap.put("onAutoCompleteItemClickListener", this);
                        dataList.add(dataMap);
                    }
                    popupWindow = AutoCompleteAdapter.initPopupWindow(
                            HeXiaoAddActivity.this, dataList, jingXiaoShang);
                    jingXiaoShangProgress.setVisibility(View.GONE);
                } else {
                    jingXiaoShangProgress.setVisibility(View.GONE);
                    popupWindow = AutoCompleteAdapter.initPopupWindowInfo(
                            HeXiaoAddActivity.this, jingXiaoShang,
                            "没有符合条件的经销商信息,请输入空格或经销商名称进行查询。");
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询失败", e);
                ToastUtil.show("查询失败");
            }
        }

        @Override
        public void itemClick(String name, String val) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            jingXiaoShangId = val;
            xuanZeJingXiaoShang.setText(name);
            showProcess(HeXiaoAddActivity.this);
            new SearchKeHeXiaoAsync().execute(val);
        }

    }

    /**
     * Loads the fee rows for one dealer id, passed as params[0], from the same feelist endpoint
     * InitAsyncTask uses, but keyed by dealerId. On success it clears the old row views and
     * rebuilds the rows from the "details" array; the progress that itemClick showed is closed in
     * finally.
     */
    private class SearchKeHeXiaoAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                Map<String, String> args = new HashMap<String, String>();
                args.put("dealerId", params[0]);
                s = HttpUtils.httpPost("/app/sale/costreimbur/costreimbur-feelist.action", args);
                LogUtil.logDebug("", s);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询出错", e);
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = JsonUtils.getJSONObject(HeXiaoAddActivity.this, result);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(HeXiaoAddActivity.this, json)) {
                    return;
                }
                // Old rows are removed only after a valid response, so a failed lookup leaves the
                // previous rows on screen.
                removeAllListItemView();

                JSONArray objArray = json.getJSONArray("details");
                initHeXiaoLieBiao(objArray, "");
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询失败", e);
                ToastUtil.show("查询失败");
            } finally {
                closeProcess();
            }
        }
    }

    /**
     * Starts one SearchJingXiaoShangAsyncTask for each edit that leaves non-empty text, and
     * clearing the field starts nothing. Earlier tasks are not cancelled, and each arriving result
     * dismisses the popup shown before it.
     */
    TextWatcher wdTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            try {
                if (!StringUtils.isEmpty(jingXiaoShang.getText().toString())) {
                    jingXiaoShangProgress.setVisibility(View.VISIBLE);
                    new SearchJingXiaoShangAsyncTask().execute();
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询出错", e);
                ToastUtil.show("查询出错");
            }
        }
    };
}
