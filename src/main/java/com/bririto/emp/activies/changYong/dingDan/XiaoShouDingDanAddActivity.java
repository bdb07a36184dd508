/*
 * Builds and submits a new sales order. The user picks a customer type with two radio buttons,
 * then finds a dealer or outlet by typing a name; each edit posts a search and shows the matches
 * in a popup. A spinner offers up to three stored shipping addresses. Detail rows come from
 * XiaoShouDingDanListAddActivity and are kept in sixteen parallel string lists that share one
 * index, which initList draws as two tables with subtotals. On a fresh start initActivity calls
 * initCommon; after recreation onRestoreInstanceState refills fields and lists and then calls
 * initCommon itself.
 */
package com.bririto.emp.activies.changYong.dingDan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.adapter.AutoCompleteAdapter;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses members it does not declare: layoutResID, picPathList, addListItem(View),
 * removeAllListItemView, initFileList, initLiuCheng, setLiuChengParam, setBundleRoleParam and
 * jueSeShiFouWanCheng are inherited from BaseLiuChengSherlockActionBar.
 */
public class XiaoShouDingDanAddActivity extends BaseLiuChengSherlockActionBar {
    /**
     * Exactly one of these two buttons is expected to be checked, and every later branch reads the
     * order type from them. keHuLei labels the picker "经销商"; wangDianLei labels it "网点".
     */
    private RadioButton wangDianLei;
    private RadioButton keHuLei;

    private TextView keHuNameView;
    private TextView xuanZeKeHuNameView;
    /**
     * Search box. initKeHuInput attaches exactly one of the two TextWatchers to it, depending on
     * the checked type, so typing runs a dealer search or an outlet search.
     */
    private EditText keHuName;
    private ProgressBar keHuProcess;
    /**
     * Shows the display text of the picked dealer or outlet. onSaveInstanceState saves this label,
     * not the name field, as the name to restore.
     */
    private TextView xuanZeKeHu;
    /**
     * Anchor view for the search popups built through AutoCompleteAdapter.
     */
    private TextView keHuNameBlankView;

    private EditText shouHuoDiZhi;
    private EditText shouHuoRen;
    private EditText dianHua;
    /**
     * Position 0 is the "请选择" placeholder. Positions 1 to 3 map to diZhiMaps keys "id-1" to "id-3"
     * of the current dealer or outlet.
     */
    private Spinner shouHuoXinXiSpinner;

    /**
     * Copies the three edited address fields back into diZhiMaps for the current spinner slot; see
     * initKeHu.
     */
    private Button gengXinDiZhi;

    /**
     * Holds the table for rows whose type is not "0". initList shows it only when at least one
     * such row exists.
     */
    private LinearLayout xiaoShouWuLiaoLayout;
    /**
     * Shown only when at least one row has type "0". Its rows go through the inherited
     * addListItem(View), not into a layout held by this class.
     */
    private LinearLayout chengPinLayout;

    private LinearLayout xiaoShouWuLiaoListLayout;

    private EditText jianYiFaHuoRiQi;

    private EditText zhuYiShiXiang;

    private Button addListItem;

    /**
     * One popup is shared by both search tasks. Each result dismisses the previous popup before
     * building a new one, so at most one stays on screen.
     */
    private PopupWindow popupWindow;

    private Integer itemNum = 0;

    /**
     * Empty string means "nothing chosen", which isCanSubmit and the add-detail button test. For
     * the dealer type this is the picked dealer id. For the outlet type it is the owning dealer id
     * taken from wdSuoShuDealer.
     */
    private String keHuId = "";
    private String keHuNameString = "";
    /**
     * Set only by picking an outlet from the search popup, or by restoring saved state. The radio
     * listeners test whether it is empty to decide which type the existing rows belong to.
     */
    private String wdId = "";
    private String wdName = "";
    /**
     * Last position reported by the address spinner. gengXinDiZhi uses it as the key suffix when
     * it stores edited addresses.
     */
    private Integer shouHuoIndex = 0;

    // 地址
    private Map<String, List<String>> diZhiMaps = new HashMap<String, List<String>>();

    /**
     * Maps an outlet id to the dealer id the outlet search returned. Outlet itemClick reads it to
     * fill keHuId. Entries build up over searches, because nothing here clears the map.
     */
    private Map<String, String> wdSuoShuDealer = new HashMap<String, String>();

    // 明细信息
    private ArrayList<String> renYuanIds = new ArrayList<String>();
    private ArrayList<String> renYuanNames = new ArrayList<String>();
    /**
     * Row type per detail row: "0" rows go to the chengPinLayout table and "1" rows to the other.
     * These lists must keep equal sizes, because every loop indexes all of them by the same i and
     * a delete removes the same index from each.
     */
    private ArrayList<String> leiXings = new ArrayList<String>();
    private ArrayList<String> chengPinIds = new ArrayList<String>();
    private ArrayList<String> chengPinNames = new ArrayList<String>();
    private ArrayList<String> wuLiaoIds = new ArrayList<String>();
    private ArrayList<String> wuLiaoNames = new ArrayList<String>();
    private ArrayList<String> bianMas = new ArrayList<String>();
    private ArrayList<String> yuanGongJias = new ArrayList<String>();
    private ArrayList<String> gongHuoDanJias = new ArrayList<String>();
    /**
     * dingHuoShuLiangs and daZengShuLiangs must hold whole numbers for Integer.parseInt in
     * initList. yuanJinEs and yingShouJinEs must parse with Double.parseDouble. A value like "" or
     * "2.5" in a count list makes initList throw.
     */
    private ArrayList<String> dingHuoShuLiangs = new ArrayList<String>();
    private ArrayList<String> daZengShuLiangs = new ArrayList<String>();
    private ArrayList<String> danWeis = new ArrayList<String>();
    private ArrayList<String> yuanJinEs = new ArrayList<String>();
    private ArrayList<String> yingShouJinEs = new ArrayList<String>();
    private ArrayList<String> beiZhus = new ArrayList<String>();

    /**
     * Running subtotals for the two tables. initList zeroes them and rebuilds them from the lists
     * on every redraw, so they never carry over between redraws.
     */
    private Integer chengPinDingHuoShu = 0;
    private Integer chengPinDaZengShu = 0;
    private Double chengPinYuanJinE = 0D;
    private Double chengPinYingShouJInE = 0D;

    private Integer wuLiaoDingHuoShu = 0;
    private Integer wuLiaoDaZengShu = 0;
    private Double wuLiaoYuanJinE = 0D;
    private Double wuLiaoYingShouJInE = 0D;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The back_save menu supplies the two items handled below, menuBack and menuSave.
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuBack) {
            back();
        } else if (itemId == R.id.menuSave) {
            // Validation shows its own toast and stops at the first failing field, so the
            // confirmation dialog opens only for a complete form.
            if (!isCanSubmit()) {
                return super.onOptionsItemSelected(item);
            }
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("保存后将直接提交流程审批，确定提交吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // The progress dialog opened here is closed in the finally block
                                // of AddAsyncTask.onPostExecute, so it goes away on success, on a
                                // bad response and on an exception.
                                ActivityUtil.showAlertDialog(XiaoShouDingDanAddActivity.this);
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
        // Every path, including a save that is still in progress, ends in the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves the form by opening WoDeXiaoShouDingDanActivity with currentTab "0" through
     * ActivityUtil.startActivityClean. Used by the back menu item and after a successful save.
     */
    private void back() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("currentTab", "0");
        ActivityUtil.startActivityClean(this, WoDeXiaoShouDingDanActivity.class, args);
    }

    /**
     * The checks run in a fixed order and only the first failure is reported. A dealer order needs
     * keHuId and an outlet order needs wdId. Then come address, receiver, phone, the suggested
     * ship date, the inherited jueSeShiFouWanCheng check (no toast is shown here for it), the
     * notes field and at least one detail row.
     */
    private Boolean isCanSubmit() {
        Boolean isCanSubmit = true;
        if (!wangDianLei.isChecked() && !keHuLei.isChecked()) {
            ToastUtil.show("类型不能为空。");
            isCanSubmit = false;
        } else if (keHuLei.isChecked() && StringUtils.isEmpty(keHuId)) {
            ToastUtil.show("经销商不能为空。");
            isCanSubmit = false;
        } else if (wangDianLei.isChecked() && StringUtils.isEmpty(wdId)) {
            ToastUtil.show("网点不能为空。");
            isCanSubmit = false;
        } else if (StringUtils.isEmpty(shouHuoDiZhi.getText().toString())) {
            ToastUtil.show("收货地址不能为空。");
            isCanSubmit = false;
        } else if (StringUtils.isEmpty(shouHuoRen.getText().toString())) {
            ToastUtil.show("收货人不能为空。");
            isCanSubmit = false;
        } else if (StringUtils.isEmpty(dianHua.getText().toString())) {
            ToastUtil.show("电话不能为空。");
            isCanSubmit = false;
        } else if (StringUtils.isEmpty(jianYiFaHuoRiQi.getText().toString())) {
            ToastUtil.show("建议发货日期不能为空。");
            isCanSubmit = false;
        } else if (!jueSeShiFouWanCheng()) {
            isCanSubmit = false;
        } else if (StringUtils.isEmpty(zhuYiShiXiang.getText().toString())) {
            ToastUtil.show("注意事项不能为空。");
            isCanSubmit = false;
        } else if (leiXings.isEmpty()) {
            ToastUtil.show("请至少填写一条明细再提交。");
            isCanSubmit = false;
        }
        return isCanSubmit;
    }

    @Override
    protected void setLayoutResID() {
        // Consumed by the superclass, which inflates this layout before calling initActivity.
        layoutResID = R.layout.activity_xiao_shou_ding_dan_add;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            // Views are looked up first because every later step, including
            // onRestoreInstanceState, writes to them.
            xiaoShouWuLiaoListLayout = (LinearLayout) findViewById(R.id.xiaoShouWuLiaoListLayout);

            wangDianLei = (RadioButton) findViewById(R.id.wangDianLei);
            keHuLei = (RadioButton) findViewById(R.id.keHuLei);

            keHuNameView = (TextView) findViewById(R.id.keHuNameView);
            xuanZeKeHuNameView = (TextView) findViewById(R.id.xuanZeKeHuNameView);
            keHuName = (EditText) findViewById(R.id.keHuName);
            keHuProcess = (ProgressBar) findViewById(R.id.keHuProcess);
            xuanZeKeHu = (TextView) findViewById(R.id.xuanZeKeHu);
            keHuNameBlankView = (TextView) findViewById(R.id.keHuNameBlankView);

            shouHuoDiZhi = (EditText) findViewById(R.id.shouHuoDiZhi);
            shouHuoRen = (EditText) findViewById(R.id.shouHuoRen);
            dianHua = (EditText) findViewById(R.id.dianHua);
            shouHuoXinXiSpinner = (Spinner) findViewById(R.id.shouHuoXinXiSpinner);

            gengXinDiZhi = (Button) findViewById(R.id.gengXinDiZhi);

            xiaoShouWuLiaoLayout = (LinearLayout) findViewById(R.id.xiaoShouWuLiaoLayout);
            chengPinLayout = (LinearLayout) findViewById(R.id.chengPinLayout);

            jianYiFaHuoRiQi = (EditText) findViewById(R.id.jianYiFaHuoRiQi);
            // Attaches a date picker dialog to the ship-date field through CommonsUtil.
            CommonsUtil.initDatePickerDialog(jianYiFaHuoRiQi, this);

            zhuYiShiXiang = (EditText) findViewById(R.id.zhuYiShiXiang);

            // Only a fresh start sets defaults here. On recreation onRestoreInstanceState sets the
            // type, lists and addresses and calls initCommon, so this block must not run twice.
            if (null == savedInstanceState) {
                wangDianLei.setChecked(false);
                // The dealer type is the default. keHuNameString is still "", so the chosen-name
                // label starts blank.
                keHuLei.setChecked(true);
                keHuNameView.setText("经销商");
                xuanZeKeHuNameView.setText("已选择经销商");
                xuanZeKeHu.setText(keHuNameString);

                initFileList(this);
                // diZhiMaps is empty at this point, so the spinner gets only the placeholder
                // entry.
                initShouHuoDiZhi(keHuId, 0);
                initCommon();
            }
        } catch (Exception e) {
            Log.e(getClass().toString(), "初始化失败。", e);
            ToastUtil.show(this, "初始化失败");
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Reads the lists from the intent that onActivityResult just installed with setIntent. A
        // list whose key is missing keeps its current contents rather than being emptied, so the
        // returned intent should carry all sixteen lists.
        if (getIntent().hasExtra("renYuanIds")) {
            renYuanIds = getIntent().getStringArrayListExtra("renYuanIds");
        }
        if (getIntent().hasExtra("renYuanNames")) {
            renYuanNames = getIntent().getStringArrayListExtra("renYuanNames");
        }
        if (getIntent().hasExtra("leiXings")) {
            leiXings = getIntent().getStringArrayListExtra("leiXings");
        }
        if (getIntent().hasExtra("chengPinIds")) {
            chengPinIds = getIntent().getStringArrayListExtra("chengPinIds");
        }
        if (getIntent().hasExtra("chengPinNames")) {
            chengPinNames = getIntent().getStringArrayListExtra("chengPinNames");
        }
        if (getIntent().hasExtra("wuLiaoIds")) {
            wuLiaoIds = getIntent().getStringArrayListExtra("wuLiaoIds");
        }
        if (getIntent().hasExtra("wuLiaoNames")) {
            wuLiaoNames = getIntent().getStringArrayListExtra("wuLiaoNames");
        }
        if (getIntent().hasExtra("bianMas")) {
            bianMas = getIntent().getStringArrayListExtra("bianMas");
        }
        if (getIntent().hasExtra("yuanGongJias")) {
            yuanGongJias = getIntent().getStringArrayListExtra("yuanGongJias");
        }
        if (getIntent().hasExtra("gongHuoDanJias")) {
            gongHuoDanJias = getIntent().getStringArrayListExtra("gongHuoDanJias");
        }
        if (getIntent().hasExtra("dingHuoShuLiangs")) {
            dingHuoShuLiangs = getIntent().getStringArrayListExtra("dingHuoShuLiangs");
        }
        if (getIntent().hasExtra("daZengShuLiangs")) {
            daZengShuLiangs = getIntent().getStringArrayListExtra("daZengShuLiangs");
        }
        if (getIntent().hasExtra("danWeis")) {
            danWeis = getIntent().getStringArrayListExtra("danWeis");
        }
        if (getIntent().hasExtra("yuanJinEs")) {
            yuanJinEs = getIntent().getStringArrayListExtra("yuanJinEs");
        }
        if (getIntent().hasExtra("yingShouJinEs")) {
            yingShouJinEs = getIntent().getStringArrayListExtra("yingShouJinEs");
        }
        if (getIntent().hasExtra("beiZhus")) {
            beiZhus = getIntent().getStringArrayListExtra("beiZhus");
        }
        // Both redraw calls run after the lists are replaced, so the tables and subtotals always
        // match the new data.
        initListItemLayout();
        initList();
    }

    /**
     * Runs once per activity instance, either from initActivity or from onRestoreInstanceState. It
     * wires the search watcher, the address button, the type buttons and the add-detail button,
     * draws the current rows, and then fetches the page setup from the server.
     */
    private void initCommon() {
        initKeHuInput();
        initKeHu();
        initLeiXing();
        LogUtil.logDebug("明细数=", itemNum + "");
        initListItemLayout();
        initList();

        addListItem = (Button) findViewById(R.id.addListItem);
        addListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The child activity learns the order type from the "leiXing" extra: "1" for
                    // the dealer type and "0" for the outlet type. This is the opposite of the
                    // keHuType codes that AddAsyncTask sends: dealer "0", outlet "1".
                    Intent intent = new Intent(XiaoShouDingDanAddActivity.this, XiaoShouDingDanListAddActivity.class);
                    if (!keHuLei.isChecked() && !wangDianLei.isChecked()) {
                        ToastUtil.show("请选择客户类型再添加明细");
                    } else {
                        String leiXing = "0";
                        if (keHuLei.isChecked()) {
                            leiXing = "1";
                        }
                        intent.putExtra("leiXing", leiXing);
                        if (leiXing.equals("0")) {
                            // An outlet order needs both the outlet and its owning dealer. An
                            // outlet whose search result mapped to an empty dealer id is blocked
                            // here.
                            if (StringUtils.isEmpty(wdId)) {
                                ToastUtil.show("请选择网点再添加明细");
                                return;
                            }
                            if (StringUtils.isEmpty(keHuId)) {
                                ToastUtil.show("添加失败，网点没有对应的经销商");
                                return;
                            }
                            intent.putExtra("wdName", wdName);
                            intent.putExtra("wdId", wdId);
                            intent.putExtra("keHuId", keHuId);
                        } else {
                            if (StringUtils.isEmpty(keHuId)) {
                                ToastUtil.show("请选择经销商再添加明细");
                                return;
                            }
                            intent.putExtra("keHuNameString", keHuNameString);
                            intent.putExtra("keHuId", keHuId);
                        }

                        // The current lists go out under the same keys that initData reads back,
                        // so the returned lists replace the local ones whole.
                        intent.putStringArrayListExtra("renYuanIds", renYuanIds);
                        intent.putStringArrayListExtra("renYuanNames", renYuanNames);
                        intent.putStringArrayListExtra("leiXings", leiXings);
                        intent.putStringArrayListExtra("chengPinIds", chengPinIds);
                        intent.putStringArrayListExtra("chengPinNames", chengPinNames);
                        intent.putStringArrayListExtra("wuLiaoIds", wuLiaoIds);
                        intent.putStringArrayListExtra("wuLiaoNames", wuLiaoNames);
                        intent.putStringArrayListExtra("bianMas", bianMas);
                        intent.putStringArrayListExtra("yuanGongJias", yuanGongJias);
                        intent.putStringArrayListExtra("gongHuoDanJias", gongHuoDanJias);
                        intent.putStringArrayListExtra("dingHuoShuLiangs", dingHuoShuLiangs);
                        intent.putStringArrayListExtra("danWeis", danWeis);
                        intent.putStringArrayListExtra("daZengShuLiangs", daZengShuLiangs);
                        intent.putStringArrayListExtra("yuanJinEs", yuanJinEs);
                        intent.putStringArrayListExtra("yingShouJinEs", yingShouJinEs);
                        intent.putStringArrayListExtra("beiZhus", beiZhus);
                        // The request code is not checked on return; onActivityResult switches on
                        // the result code instead.
                        startActivityForResult(intent, 100);
                    }
                } catch (Exception e) {
                    String msg = "添加失败。";
                    LogUtil.logError(getClass().toString(), msg, e);
                    ToastUtil.show(msg);
                }
            }
        });
        // 初始化
        ActivityUtil.showAlertDialog(this);
        // Posts the setup request. Its onPostExecute hands the JSON to initLiuCheng and closes the
        // dialog shown just above.
        new InitAsyncTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 from the child activity triggers a reload. Because setIntent
        // replaces the activity intent, later getIntent() reads, such as the spinner's position-0
        // branch, see this result intent from then on.
        switch (resultCode) {
            case 100:
                if (data != null) {
                    try {
                        setIntent(data);
                        initData();
                    } catch (Exception e) {
                        LogUtil.logError(getClass().toString(), "出错", e);
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds both tables from the parallel lists and recomputes the subtotals. Both containers
     * are emptied first, so repeated calls never stack rows.
     */
    private void initList() {
        removeAllListItemView();
        xiaoShouWuLiaoListLayout.removeAllViews();
        // 小计每次重新计算
        chengPinDingHuoShu = 0;
        chengPinDaZengShu = 0;
        chengPinYuanJinE = 0D;
        chengPinYingShouJInE = 0D;
        wuLiaoDingHuoShu = 0;
        wuLiaoDaZengShu = 0;
        wuLiaoYuanJinE = 0D;
        wuLiaoYingShouJInE = 0D;
        Boolean hasChengPin = false;
        Boolean hasXiaoShouWuLiao = false;
        // First pass only decides which tables to show. Example: leiXings ["0","1","0"] shows both
        // tables, rows 0 and 2 in the chengPin table and row 1 in the other.
        for (int i = 0; i < leiXings.size(); i++) {
            String leixing = leiXings.get(i);
            if (leixing.equals("0")) {
                hasChengPin = true;
            } else {
                hasXiaoShouWuLiao = true;
            }
        }
        // Two fixed decimals with grouping: 1234.5 gives "1,234.50". Because the integer part uses
        // '#', 0.5 gives ".50" with no leading zero.
        DecimalFormat decimalFormat = new DecimalFormat("#,###.00");
        if (hasChengPin) {
            chengPinLayout.setVisibility(View.VISIBLE);
            // The header reuses the row layout with a tinted background and no delete button, so
            // its columns line up with the data rows.
            View viewHead = getLayoutInflater().inflate(
                    R.layout.view_ding_dan_cheng_pin_item, null);
            viewHead.setBackgroundColor(getResources().getColor(R.color.blue_qian));
            viewHead.findViewById(R.id.shanChu).setVisibility(View.GONE);

            addListItem(viewHead);

            LogUtil.logDebug("leiXings=" + String.valueOf(leiXings.size()));

            for (int i = 0; i < leiXings.size(); i++) {
                String leixing = leiXings.get(i);
                if (!leixing.equals("1")) {
                    // The row index is captured for the delete button. Every delete calls initList
                    // again, which rebuilds all buttons with fresh indices, so a captured index
                    // never outlives a change to the lists.
                    final int idx = i;
                    View view = getLayoutInflater().inflate(
                            R.layout.view_ding_dan_cheng_pin_item, null);
                    Button shanChu = (Button) view.findViewById(R.id.shanChu);
                    shanChu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                new AlertDialog.Builder(XiaoShouDingDanAddActivity.this)
                                        .setTitle("提示")
                                        .setMessage("删除后不可再恢复，确定删除吗？")
                                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                try {
                                                    // The same index is removed from all sixteen lists
                                                    // to keep them aligned. Example: deleting index 1 of
                                                    // three rows moves the old row 2 to index 1.
                                                    renYuanIds.remove(idx);
                                                    renYuanNames.remove(idx);
                                                    leiXings.remove(idx);
                                                    chengPinIds.remove(idx);
                                                    chengPinNames.remove(idx);
                                                    wuLiaoIds.remove(idx);
                                                    wuLiaoNames.remove(idx);
                                                    bianMas.remove(idx);
                                                    yuanGongJias.remove(idx);
                                                    gongHuoDanJias.remove(idx);
                                                    danWeis.remove(idx);
                                                    dingHuoShuLiangs.remove(idx);
                                                    daZengShuLiangs.remove(idx);
                                                    yuanJinEs.remove(idx);
                                                    yingShouJinEs.remove(idx);
                                                    beiZhus.remove(idx);

                                                    // initList clears both containers itself as well, so
                                                    // the rebuild starts from an empty screen either
                                                    // way.
                                                    removeAllListItemView();
                                                    xiaoShouWuLiaoListLayout.removeAllViews();
                                                    initList();
                                                } catch (Exception e) {
                                                    LogUtil.logError(getClass().toString(), "删除失败", e);
                                                    ToastUtil.show("删除失败");
                                                }
                                            }
                                        })
                                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        })
                                        .show();
                            } catch (Exception e) {
                                LogUtil.logError(getClass().toString(), "删除失败", e);
                                ToastUtil.show("删除失败");
                            }

                        }
                    });
                    TextView chanPinMingCheng = (TextView) view.findViewById(R.id.chanPinMingCheng);
                    LogUtil.logDebug(chanPinMingCheng + ",chengPinNames=" + String.valueOf(chengPinNames.size()));
                    // This table shows names from chengPinNames, while the other table uses
                    // wuLiaoNames for the same column.
                    chanPinMingCheng.setText(chengPinNames.get(i));
                    TextView changPinBianMa = (TextView) view.findViewById(R.id.changPinBianMa);
                    changPinBianMa.setText(bianMas.get(i));
                    TextView xiaoShouRenYuan = (TextView) view.findViewById(R.id.xiaoShouRenYuan);
                    xiaoShouRenYuan.setText(renYuanNames.get(i));
                    TextView yuanGongJia = (TextView) view.findViewById(R.id.yuanGongJia);
                    String yuanGongJiaItem = yuanGongJias.get(i);
                    yuanGongJia.setText(yuanGongJiaItem);
                    TextView gongHuoDanJia = (TextView) view.findViewById(R.id.gongHuoDanJia);
                    gongHuoDanJia.setText(gongHuoDanJias.get(i));

                    TextView dingHuoShuLiang = (TextView) view.findViewById(R.id.dingHuoShuLiang);
                    String dingHuoShuLiangItem = dingHuoShuLiangs.get(i);
                    dingHuoShuLiang.setText(dingHuoShuLiangItem);
                    // parseInt throws on "" or "3.0". The exception leaves initList part-way and
                    // reaches the caller's catch block.
                    chengPinDingHuoShu += Integer.parseInt(dingHuoShuLiangItem);

                    TextView daZengShuLiang = (TextView) view.findViewById(R.id.daZengShuLiang);
                    String daZengShuItem = daZengShuLiangs.get(i);
                    daZengShuLiang.setText(daZengShuItem);
                    chengPinDaZengShu += Integer.parseInt(daZengShuItem);

                    TextView daZengDanWei = (TextView) view.findViewById(R.id.daZengDanWei);
                    daZengDanWei.setText(danWeis.get(i));

                    TextView yuanJinE = (TextView) view.findViewById(R.id.yuanJinE);
                    double yuanJinEDouble = Double.parseDouble(yuanJinEs.get(i));
                    yuanJinE.setText(decimalFormat.format(yuanJinEDouble));
                    chengPinYuanJinE += yuanJinEDouble;

                    TextView yingShouJinE = (TextView) view.findViewById(R.id.yingShouJinE);
                    double yingShouDouble = Double.parseDouble(yingShouJinEs.get(i));
                    yingShouJinE.setText(decimalFormat.format(yingShouDouble));
                    chengPinYingShouJInE += yingShouDouble;

                    TextView beiZhu = (TextView) view.findViewById(R.id.beiZhu);
                    beiZhu.setText(beiZhus.get(i));
                    addListItem(view);
                }
            }

            // The footer uses the same layout as a data row. Text columns are blanked and the
            // counts and amounts columns show the subtotals, labelled "小计：" in the unit-price
            // column.
            View viewEnd = getLayoutInflater().inflate(
                    R.layout.view_ding_dan_cheng_pin_item, null);
            viewEnd.setBackgroundColor(getResources().getColor(R.color.blue_qian));
            viewEnd.findViewById(R.id.shanChu).setVisibility(View.GONE);
            TextView chanPinMingCheng = (TextView) viewEnd.findViewById(R.id.chanPinMingCheng);
            chanPinMingCheng.setText("");
            TextView changPinBianMa = (TextView) viewEnd.findViewById(R.id.changPinBianMa);
            changPinBianMa.setText("");
            TextView xiaoShouRenYuan = (TextView) viewEnd.findViewById(R.id.xiaoShouRenYuan);
            xiaoShouRenYuan.setText("");
            TextView yuanGongJia = (TextView) viewEnd.findViewById(R.id.yuanGongJia);
            yuanGongJia.setText("");
            TextView gongHuoDan = (TextView) viewEnd.findViewById(R.id.gongHuoDanJia);
            gongHuoDan.setText("小计：");
            TextView dingHuoShuLiang = (TextView) viewEnd.findViewById(R.id.dingHuoShuLiang);
            dingHuoShuLiang.setText(chengPinDingHuoShu + "");
            TextView daZengShuLiang = (TextView) viewEnd.findViewById(R.id.daZengShuLiang);
            daZengShuLiang.setText(chengPinDaZengShu + "");
            TextView daZengDanWei = (TextView) viewEnd.findViewById(R.id.daZengDanWei);
            daZengDanWei.setText("");
            TextView yuanJinE = (TextView) viewEnd.findViewById(R.id.yuanJinE);
            yuanJinE.setText(decimalFormat.format(chengPinYuanJinE));
            TextView yingShouJinE = (TextView) viewEnd.findViewById(R.id.yingShouJinE);
            yingShouJinE.setText(decimalFormat.format(chengPinYingShouJInE));
            TextView beiZhu = (TextView) viewEnd.findViewById(R.id.beiZhu);
            beiZhu.setText("");
            addListItem(viewEnd);
        } else {
            chengPinLayout.setVisibility(View.GONE);
        }

        if (hasXiaoShouWuLiao) {
            xiaoShouWuLiaoLayout.setVisibility(View.VISIBLE);

            View viewHead = getLayoutInflater().inflate(
                    R.layout.view_ding_dan_cheng_pin_item, null);
            viewHead.setBackgroundColor(getResources().getColor(R.color.blue_qian));
            // Unlike the chengPin header, this header relabels the name, code and price columns
            // for this table.
            TextView chanPinMingChengHead = (TextView) viewHead.findViewById(R.id.chanPinMingCheng);
            chanPinMingChengHead.setText("物料名称");
            TextView changPinBianMaHead = (TextView) viewHead.findViewById(R.id.changPinBianMa);
            changPinBianMaHead.setText("物料编码");
            TextView yuanGongJiaHead = (TextView) viewHead.findViewById(R.id.yuanGongJia);
            yuanGongJiaHead.setText("单价(元)");
            viewHead.findViewById(R.id.shanChu).setVisibility(View.GONE);
            // This table adds rows straight to xiaoShouWuLiaoListLayout rather than through the
            // inherited addListItem used for the chengPin table.
            xiaoShouWuLiaoListLayout.addView(viewHead);

            LogUtil.logDebug("leiXings=" + String.valueOf(leiXings.size()));

            for (int i = 0; i < leiXings.size(); i++) {
                String leixing = leiXings.get(i);
                // Selects every row that is not type "0", which mirrors how the first pass set
                // hasXiaoShouWuLiao.
                if (!leixing.equals("0")) {
                    final int idx = i;
                    View view = getLayoutInflater().inflate(
                            R.layout.view_ding_dan_cheng_pin_item, null);
                    Button shanChu = (Button) view.findViewById(R.id.shanChu);
                    shanChu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                new AlertDialog.Builder(XiaoShouDingDanAddActivity.this)
                                        .setTitle("提示")
                                        .setMessage("删除后不可再恢复，确定删除吗？")
                                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                try {
                                                    renYuanIds.remove(idx);
                                                    renYuanNames.remove(idx);
                                                    leiXings.remove(idx);
                                                    chengPinIds.remove(idx);
                                                    chengPinNames.remove(idx);
                                                    wuLiaoIds.remove(idx);
                                                    wuLiaoNames.remove(idx);
                                                    bianMas.remove(idx);
                                                    yuanGongJias.remove(idx);
                                                    gongHuoDanJias.remove(idx);
                                                    danWeis.remove(idx);
                                                    dingHuoShuLiangs.remove(idx);
                                                    daZengShuLiangs.remove(idx);
                                                    yuanJinEs.remove(idx);
                                                    yingShouJinEs.remove(idx);
                                                    beiZhus.remove(idx);

                                                    removeAllListItemView();
                                                    xiaoShouWuLiaoListLayout.removeAllViews();
                                                    initList();
                                                } catch (Exception e) {
                                                    LogUtil.logError(getClass().toString(), "删除失败", e);
                                                    ToastUtil.show("删除失败");
                                                }
                                            }
                                        })
                                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        })
                                        .show();
                            } catch (Exception e) {
                                LogUtil.logError(getClass().toString(), "删除失败", e);
                                ToastUtil.show("删除失败");
                            }

                        }
                    });

                    TextView chanPinMingCheng = (TextView) view.findViewById(R.id.chanPinMingCheng);
                    LogUtil.logDebug(chanPinMingCheng + ",chengPinNames=" + String.valueOf(chengPinNames.size()));
                    chanPinMingCheng.setText(wuLiaoNames.get(i));
                    TextView changPinBianMa = (TextView) view.findViewById(R.id.changPinBianMa);
                    changPinBianMa.setText(bianMas.get(i));
                    TextView xiaoShouRenYuan = (TextView) view.findViewById(R.id.xiaoShouRenYuan);
                    xiaoShouRenYuan.setText(renYuanNames.get(i));
                    TextView yuanGongJia = (TextView) view.findViewById(R.id.yuanGongJia);
                    yuanGongJia.setText(yuanGongJias.get(i));
                    TextView gongHuoDanJia = (TextView) view.findViewById(R.id.gongHuoDanJia);
                    gongHuoDanJia.setText(gongHuoDanJias.get(i));
                    TextView dingHuoShuLiang = (TextView) view.findViewById(R.id.dingHuoShuLiang);
                    String dingHuoShuItem = dingHuoShuLiangs.get(i);
                    dingHuoShuLiang.setText(dingHuoShuItem);
                    // Counts are summed as Integer and amounts as Double, separately from the
                    // chengPin subtotals.
                    wuLiaoDingHuoShu += Integer.parseInt(dingHuoShuItem);

                    TextView daZengShuLiang = (TextView) view.findViewById(R.id.daZengShuLiang);
                    String daZengShuItem = daZengShuLiangs.get(i);
                    daZengShuLiang.setText(daZengShuItem);
                    wuLiaoDaZengShu += Integer.parseInt(daZengShuItem);

                    TextView daZengDanWei = (TextView) view.findViewById(R.id.daZengDanWei);
                    daZengDanWei.setText(danWeis.get(i));

                    TextView yuanJinE = (TextView) view.findViewById(R.id.yuanJinE);
                    String yuanJInEItem = yuanJinEs.get(i);
                    double yuanJinEDouble = Double.parseDouble(yuanJInEItem);
                    yuanJinE.setText(decimalFormat.format(yuanJinEDouble));
                    wuLiaoYuanJinE += yuanJinEDouble;

                    TextView yingShouJinE = (TextView) view.findViewById(R.id.yingShouJinE);
                    String yingShouItem = yingShouJinEs.get(i);
                    double yingShouJInEDouble = Double.parseDouble(yingShouItem);
                    yingShouJinE.setText(decimalFormat.format(yingShouJInEDouble));
                    wuLiaoYingShouJInE += yingShouJInEDouble;

                    TextView beiZhu = (TextView) view.findViewById(R.id.beiZhu);
                    beiZhu.setText(beiZhus.get(i));
                    xiaoShouWuLiaoListLayout.addView(view);
                }
            }
            // Footer row for this table, built the same way as the chengPin footer but filled from
            // the wuLiao subtotals.
            View viewEnd = getLayoutInflater().inflate(
                    R.layout.view_ding_dan_cheng_pin_item, null);
            viewEnd.setBackgroundColor(getResources().getColor(R.color.blue_qian));
            viewEnd.findViewById(R.id.shanChu).setVisibility(View.GONE);
            TextView chanPinMingCheng = (TextView) viewEnd.findViewById(R.id.chanPinMingCheng);
            chanPinMingCheng.setText("");
            TextView changPinBianMa = (TextView) viewEnd.findViewById(R.id.changPinBianMa);
            changPinBianMa.setText("");
            TextView xiaoShouRenYuan = (TextView) viewEnd.findViewById(R.id.xiaoShouRenYuan);
            xiaoShouRenYuan.setText("");
            TextView yuanGongJia = (TextView) viewEnd.findViewById(R.id.yuanGongJia);
            yuanGongJia.setText("");
            TextView gongHuoDan = (TextView) viewEnd.findViewById(R.id.gongHuoDanJia);
            gongHuoDan.setText("小计：");
            TextView dingHuoShuLiang = (TextView) viewEnd.findViewById(R.id.dingHuoShuLiang);
            dingHuoShuLiang.setText(wuLiaoDingHuoShu + "");
            TextView daZengShuLiang = (TextView) viewEnd.findViewById(R.id.daZengShuLiang);
            daZengShuLiang.setText(wuLiaoDaZengShu + "");
            TextView daZengDanWei = (TextView) viewEnd.findViewById(R.id.daZengDanWei);
            daZengDanWei.setText("");
            TextView yuanJinE = (TextView) viewEnd.findViewById(R.id.yuanJinE);
            yuanJinE.setText(decimalFormat.format(wuLiaoYuanJinE));
            TextView yingShouJinE = (TextView) viewEnd.findViewById(R.id.yingShouJinE);
            yingShouJinE.setText(decimalFormat.format(wuLiaoYingShouJInE));
            TextView beiZhu = (TextView) viewEnd.findViewById(R.id.beiZhu);
            beiZhu.setText("");
            xiaoShouWuLiaoListLayout.addView(viewEnd);
        } else {
            xiaoShouWuLiaoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches click handlers to the two type buttons. A switch is allowed only while there are no
     * detail rows, and a switch clears every selection and address so no id from the old type
     * survives.
     */
    private void initLeiXing() {
        wangDianLei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // The customer type can change only while there are no detail rows. Otherwise
                    // a tap on the other type sets the radio buttons back and nothing else
                    // changes; wdId is set only for a wangdian order.
                    if (leiXings.size() > 0) {
                        if (StringUtils.isEmpty(wdId)) {
                            ToastUtil.show("如需选择网点类，请先删除您之前填写的经销商类明细。");
                            wangDianLei.setChecked(false);
                            keHuLei.setChecked(true);
                        }
                    } else {
                        wangDianLei.setChecked(true);
                        keHuLei.setChecked(false);
                        keHuNameView.setText("网点");
                        xuanZeKeHuNameView.setText("已选择网点");
                        // The label is set before clearDiZhiInfo runs, so it shows the value
                        // wdName held at the moment of the tap.
                        xuanZeKeHu.setText(wdName);

                        // Clears the old selection, then moves the search box over to the watcher
                        // for the new type.
                        clearDiZhiInfo();
                        initKeHuInput();
                    }
                } catch (Exception e) {
                    LogUtil.logError(getClass().toString(), "选择网点类出错", e);
                    ToastUtil.show("选择网点类出错");
                }
            }
        });

        keHuLei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Mirror of the outlet handler. With rows present, a non-empty wdId means the
                    // rows were made for an outlet, so the buttons are set back to the outlet
                    // type. When wdId is empty, the tap leaves the dealer type checked and changes
                    // nothing else.
                    if (leiXings.size() > 0) {
                        if (!StringUtils.isEmpty(wdId)) {
                            ToastUtil.show("如需选择经销商类，请先删除您之前填写的网点类明细。");
                            wangDianLei.setChecked(true);
                            keHuLei.setChecked(false);
                        }
                    } else {
                        wangDianLei.setChecked(false);
                        keHuLei.setChecked(true);
                        keHuNameView.setText("经销商");
                        xuanZeKeHuNameView.setText("已选择经销商");
                        xuanZeKeHu.setText(keHuNameString);

                        clearDiZhiInfo();
                        initKeHuInput();
                    }
                } catch (Exception e) {
                    LogUtil.logError(getClass().toString(), "选择经销商类出错", e);
                    ToastUtil.show("选择经销商类出错");
                }
            }
        });
    }

    /**
     * Resets everything tied to the picked dealer or outlet: ids, names, cached addresses, the
     * three address fields and the spinner. The spinner gets a fully empty adapter, not even the
     * placeholder. wdSuoShuDealer and the search text are left as they are.
     */
    private void clearDiZhiInfo() {
        keHuId = "";
        keHuNameString = "";
        wdId = "";
        wdName = "";

        diZhiMaps.clear();

        shouHuoDiZhi.setText("");
        shouHuoRen.setText("");
        dianHua.setText("");

        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
                new ArrayList<Map<String, Object>>());
        // A fresh adapter replaces the old entries. The spinner listener stays attached but has no
        // items to report.
        shouHuoXinXiSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Wires the update-address button. It acts only for the dealer type and overwrites the cached
     * entry for the current slot. Example: keHuId "D7" with slot 2 selected stores the three
     * fields under "D7-2", so choosing slot 2 again fills in the edited values. With slot 0
     * selected the key is "D7-0", which the spinner never reads.
     */
    private void initKeHu() {
        gengXinDiZhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (keHuLei.isChecked()) {
                        List<String> diZhis = new ArrayList<String>();
                        diZhis.add(shouHuoDiZhi.getText().toString());
                        diZhis.add(shouHuoRen.getText().toString());
                        diZhis.add(dianHua.getText().toString());
                        diZhiMaps.put(keHuId + "-" + shouHuoIndex, diZhis);
                    }
                } catch (Exception e) {
                    LogUtil.logError(getClass().toString(), "更新收货地址失败", e);
                    ToastUtil.show("更新收货地址失败");
                }
            }
        });
    }

    /**
     * Fires a new dealer search after every edit that leaves the box non-empty. Searches can
     * overlap; each finished one replaces the popup left by the one before.
     */
    private TextWatcher keHuTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (!StringUtils.isEmpty(keHuName.getText().toString())) {
                    keHuProcess.setVisibility(View.VISIBLE);
                    new SearchKeHuAsyncTask().execute();
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询网点信息出错", e);
                ToastUtil.show("查询网点信息出错");
            }
        }
    };

    /**
     * Same flow as keHuTextWatcher but for outlets. It reads the same keHuName box and runs
     * SearchWangDianAsyncTask.
     */
    private TextWatcher wdNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (!StringUtils.isEmpty(keHuName.getText().toString())) {
                    keHuProcess.setVisibility(View.VISIBLE);
                    new SearchWangDianAsyncTask().execute();
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询网点信息出错", e);
                ToastUtil.show("查询网点信息出错");
            }
        }
    };

    /**
     * Removing the other watcher before adding this one keeps exactly one search running per
     * keystroke, because this method is called again on each type switch. Removing a watcher that
     * is not attached does nothing.
     */
    private void initKeHuInput() {
        if (keHuLei.isChecked()) {
            keHuName.removeTextChangedListener(wdNameTextWatcher);
            keHuName.addTextChangedListener(keHuTextWatcher);
        } else {
            keHuName.removeTextChangedListener(keHuTextWatcher);
            keHuName.addTextChangedListener(wdNameTextWatcher);
        }
    }

    /**
     * Rebuilds the address spinner. The placeholder is always present; the three address entries
     * are added only when diZhiMaps has more than two keys. One search hit stores three keys, so
     * any non-empty search passes, while the empty map at startup gives only the placeholder. The
     * val argument fills each entry's value, but the listener works from position.
     */
    private void initShouHuoDiZhi(String val, final Integer shouHuoSelect) {
        List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", "请选择");
        map.put("value", "");
        listRoleArgs.add(map);
        LogUtil.logDebug("diZhiMaps.size()==" + diZhiMaps);
        if (diZhiMaps.size() > 2) {
            map = new HashMap<String, Object>();
            map.put("title", "收货地址1");
            map.put("value", val);
            listRoleArgs.add(map);
            map = new HashMap<String, Object>();
            map.put("title", "收货地址2");
            map.put("value", val);
            listRoleArgs.add(map);
            map = new HashMap<String, Object>();
            map.put("title", "收货地址3");
            map.put("value", val);
            listRoleArgs.add(map);
        }

        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
        shouHuoXinXiSpinner.setAdapter(adapter);
        shouHuoXinXiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.logDebug("keHuId-" + keHuId + ",position=" + position);
                // Position 0 restores the address the intent carries (onRestoreInstanceState puts
                // it there) or blanks the fields. Without those extras, a spinner reset to 0 after
                // recreation would wipe the restored text.
                if (position == 0) {
                    if (getIntent().hasExtra("shouHuoDiZhi")) {
                        shouHuoDiZhi.setText(getIntent().getStringExtra("shouHuoDiZhi"));
                    } else {
                        shouHuoDiZhi.setText("");
                    }
                    if (getIntent().hasExtra("shouHuoRen")) {
                        shouHuoRen.setText(getIntent().getStringExtra("shouHuoRen"));
                    } else {
                        shouHuoRen.setText("");
                    }
                    if (getIntent().hasExtra("dianHua")) {
                        dianHua.setText(getIntent().getStringExtra("dianHua"));
                    } else {
                        dianHua.setText("");
                    }
                } else {
                    LogUtil.logDebug("diZhiMaps=" + String.valueOf(diZhiMaps));
                    List<String> diZhi1List;
                    // Looks up "id-position" with the dealer id or outlet id depending on the
                    // type. A list needs all three entries; the empty lists put in by
                    // onRestoreInstanceState fall through and leave the fields untouched.
                    if (keHuLei.isChecked()) {
                        diZhi1List = diZhiMaps.get(keHuId + "-" + position);
                    } else {
                        diZhi1List = diZhiMaps.get(wdId + "-" + position);
                    }
                    if (diZhi1List != null && diZhi1List.size() > 2) {
                        shouHuoDiZhi.setText(diZhi1List.get(0));
                        shouHuoRen.setText(diZhi1List.get(1));
                        dianHua.setText(diZhi1List.get(2));
                    } else {
                        LogUtil.logDebug("diZhi1List为空");
                    }
                }
                // Recorded for every position, including 0, so gengXinDiZhi always writes to the
                // slot the user is looking at.
                shouHuoIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // itemClick passes 1, so picking a search result fills the first stored address straight
        // away. Startup and restore pass 0.
        shouHuoXinXiSpinner.setSelection(shouHuoSelect);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setBundleRoleParam(outState);

        outState.putString("shouHuoDiZhi", shouHuoDiZhi.getText().toString());
        outState.putString("shouHuoRen", shouHuoRen.getText().toString());
        outState.putString("dianHua", dianHua.getText().toString());
        outState.putString("jianYiFaHuoRiQi", jianYiFaHuoRiQi.getText().toString());

        outState.putStringArrayList("picPathList", picPathList);

        outState.putStringArrayList("renYuanIds", renYuanIds);
        outState.putStringArrayList("renYuanNames", renYuanNames);
        outState.putStringArrayList("leiXings", leiXings);
        outState.putStringArrayList("chengPinIds", chengPinIds);
        outState.putStringArrayList("chengPinNames", chengPinNames);
        outState.putStringArrayList("wuLiaoIds", wuLiaoIds);
        outState.putStringArrayList("wuLiaoNames", wuLiaoNames);
        outState.putStringArrayList("bianMas", bianMas);
        outState.putStringArrayList("yuanGongJias", yuanGongJias);
        outState.putStringArrayList("gongHuoDanJias", gongHuoDanJias);
        outState.putStringArrayList("dingHuoShuLiangs", dingHuoShuLiangs);
        outState.putStringArrayList("daZengShuLiangs", daZengShuLiangs);
        outState.putStringArrayList("danWeis", danWeis);
        outState.putStringArrayList("yuanJinEs", yuanJinEs);
        outState.putStringArrayList("yingShouJinEs", yingShouJinEs);
        outState.putStringArrayList("beiZhus", beiZhus);

        // "wangDianLei" records the type as "1" for outlet and "0" for dealer, and restore
        // branches on it. For outlets the owning dealer id is saved too, because submitting and
        // adding details need it.
        if (wangDianLei.isChecked()) {
            outState.putString("wangDianLei", "1");
            outState.putString("wdName", xuanZeKeHu.getText().toString());
            outState.putString("wdId", wdId);
            outState.putString("keHuId", keHuId);

            ArrayList<String> diZhi1 = (ArrayList<String>) diZhiMaps.get(wdId + "-" + 1);
            outState.putStringArrayList("diZhi1", diZhi1);
            ArrayList<String> diZhi2 = (ArrayList<String>) diZhiMaps.get(wdId + "-" + 2);
            outState.putStringArrayList("diZhi2", diZhi2);
            ArrayList<String> diZhi3 = (ArrayList<String>) diZhiMaps.get(wdId + "-" + 3);
            outState.putStringArrayList("diZhi3", diZhi3);
        } else {
            outState.putString("wangDianLei", "0");
            outState.putString("keHuNameString", xuanZeKeHu.getText().toString());
            outState.putString("keHuId", keHuId);

            ArrayList<String> diZhi1 = (ArrayList<String>) diZhiMaps.get(keHuId + "-" + 1);
            outState.putStringArrayList("diZhi1", diZhi1);
            ArrayList<String> diZhi2 = (ArrayList<String>) diZhiMaps.get(keHuId + "-" + 2);
            outState.putStringArrayList("diZhi2", diZhi2);
            ArrayList<String> diZhi3 = (ArrayList<String>) diZhiMaps.get(keHuId + "-" + 3);
            outState.putStringArrayList("diZhi3", diZhi3);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // One shared empty list fills any slot that had no saved address. That keeps three keys in
        // diZhiMaps, so the spinner still shows three entries, and choosing an empty one leaves
        // the fields as they are.
        ArrayList<String> emptyList = new ArrayList<String>();
        if ("1".equals(savedInstanceState.getString("wangDianLei"))) {
            xuanZeKeHu.setText(savedInstanceState.getString("wdName"));
            wdName = savedInstanceState.getString("wdName");
            wdId = savedInstanceState.getString("wdId");
            keHuId = savedInstanceState.getString("keHuId");

            wangDianLei.setChecked(true);
            keHuLei.setChecked(false);
            keHuNameView.setText("网点");
            xuanZeKeHuNameView.setText("已选择网点");

            if (null != savedInstanceState.getStringArrayList("diZhi1") && savedInstanceState.getStringArrayList("diZhi1").size() > 0) {
                diZhiMaps.put(wdId + "-" + 1, savedInstanceState.getStringArrayList("diZhi1"));
            } else {
                diZhiMaps.put(wdId + "-" + 1, emptyList);
            }
            if (null != savedInstanceState.getStringArrayList("diZhi2") && savedInstanceState.getStringArrayList("diZhi2").size() > 0) {
                diZhiMaps.put(wdId + "-" + 2, savedInstanceState.getStringArrayList("diZhi2"));
            } else {
                diZhiMaps.put(wdId + "-" + 2, emptyList);
            }
            if (null != savedInstanceState.getStringArrayList("diZhi3") && savedInstanceState.getStringArrayList("diZhi3").size() > 0) {
                diZhiMaps.put(wdId + "-" + 3, savedInstanceState.getStringArrayList("diZhi3"));
            } else {
                diZhiMaps.put(wdId + "-" + 3, emptyList);
            }
        } else {
            xuanZeKeHu.setText(savedInstanceState.getString("keHuNameString"));
            keHuNameString = savedInstanceState.getString("keHuNameString");
            keHuId = savedInstanceState.getString("keHuId");

            wangDianLei.setChecked(false);
            keHuLei.setChecked(true);
            keHuNameView.setText("经销商");
            xuanZeKeHuNameView.setText("已选择经销商");

            if (null != savedInstanceState.getStringArrayList("diZhi1") && savedInstanceState.getStringArrayList("diZhi1").size() > 0) {
                diZhiMaps.put(keHuId + "-" + 1, savedInstanceState.getStringArrayList("diZhi1"));
            } else {
                diZhiMaps.put(keHuId + "-" + 1, emptyList);
            }
            if (null != savedInstanceState.getStringArrayList("diZhi2") && savedInstanceState.getStringArrayList("diZhi2").size() > 0) {
                diZhiMaps.put(keHuId + "-" + 2, savedInstanceState.getStringArrayList("diZhi2"));
            } else {
                diZhiMaps.put(keHuId + "-" + 2, emptyList);
            }
            if (null != savedInstanceState.getStringArrayList("diZhi3") && savedInstanceState.getStringArrayList("diZhi3").size() > 0) {
                diZhiMaps.put(keHuId + "-" + 3, savedInstanceState.getStringArrayList("diZhi3"));
            } else {
                diZhiMaps.put(keHuId + "-" + 3, emptyList);
            }
        }
        // The spinner is rebuilt before the text fields are filled, and the listener's position-0
        // branch reads the same values from the intent extras put in just below.
        initShouHuoDiZhi(keHuId, 0);
        shouHuoDiZhi.setText(savedInstanceState.getString("shouHuoDiZhi"));
        shouHuoRen.setText(savedInstanceState.getString("shouHuoRen"));
        dianHua.setText(savedInstanceState.getString("dianHua"));
        getIntent().putExtra("shouHuoDiZhi", savedInstanceState.getString("shouHuoDiZhi"));
        getIntent().putExtra("shouHuoRen", savedInstanceState.getString("shouHuoRen"));
        getIntent().putExtra("dianHua", savedInstanceState.getString("dianHua"));

        jianYiFaHuoRiQi.setText(savedInstanceState.getString("jianYiFaHuoRiQi"));

        // These four role keys are copied from the bundle into the intent so that code reading
        // them from getIntent() finds them after recreation.
        getIntent().putExtra("selectRole", savedInstanceState.getString("selectRole"));
        getIntent().putExtra("nextEmp", savedInstanceState.getString("nextEmp"));
        getIntent().putExtra("chaifenAuditorId", savedInstanceState.getString("chaifenAuditorId"));
        getIntent().putExtra("selectDept", savedInstanceState.getString("selectDept"));

        // Each list is replaced outright with the saved copy, before initCommon draws the tables
        // from it.
        renYuanIds = savedInstanceState.getStringArrayList("renYuanIds");
        renYuanNames = savedInstanceState.getStringArrayList("renYuanNames");
        leiXings = savedInstanceState.getStringArrayList("leiXings");
        chengPinIds = savedInstanceState.getStringArrayList("chengPinIds");
        chengPinNames = savedInstanceState.getStringArrayList("chengPinNames");
        wuLiaoIds = savedInstanceState.getStringArrayList("wuLiaoIds");
        wuLiaoNames = savedInstanceState.getStringArrayList("wuLiaoNames");
        bianMas = savedInstanceState.getStringArrayList("bianMas");
        yuanGongJias = savedInstanceState.getStringArrayList("yuanGongJias");
        gongHuoDanJias = savedInstanceState.getStringArrayList("gongHuoDanJias");
        dingHuoShuLiangs = savedInstanceState.getStringArrayList("dingHuoShuLiangs");
        daZengShuLiangs = savedInstanceState.getStringArrayList("daZengShuLiangs");
        danWeis = savedInstanceState.getStringArrayList("danWeis");
        yuanJinEs = savedInstanceState.getStringArrayList("yuanJinEs");
        yingShouJinEs = savedInstanceState.getStringArrayList("yingShouJinEs");
        beiZhus = savedInstanceState.getStringArrayList("beiZhus");

        ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
        // Saved picture paths are handed back through the "fileList" extra only when there is at
        // least one, before initFileList runs.
        if (chenlieImgs.size() > 0) {
            getIntent().putStringArrayListExtra("fileList", chenlieImgs);
        }

        initFileList(this);
        initCommon();
    }

    // 初始化页面
    private class InitAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Fetches the setup data for the form with an empty parameter map. Any failure is logged
         * and a null response is returned, which onPostExecute treats as nothing to do.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String strResponse = null;
            try {
                Map<String, String> parameter = new HashMap<String, String>();
                strResponse = HttpUtils.httpPost("/app/sale/dingDan/xiaoShouDingDan/xiaoShouDingDan-add-ui.action", parameter);
                LogUtil.logDebug(strResponse);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            super.onPostExecute(resultStr);
            // Each early return still passes through finally, so the progress dialog from
            // initCommon closes whatever the response was.
            try {
                JSONObject json = JsonUtils.getJSONObject(XiaoShouDingDanAddActivity.this, resultStr);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(XiaoShouDingDanAddActivity.this, json)) {
                    return;
                }
                initLiuCheng(json);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
                ToastUtil.show(XiaoShouDingDanAddActivity.this, "初始化失败。");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    // 添加
    private class AddAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String returnRei = null;
            try {
                HttpPostUtil httpPostUtil = new HttpPostUtil("/app/sale/dingDan/xiaoShouDingDan/xiaoShouDingDan-add.action");
                // The dealer type sends keHuType "0" with the dealer id. The outlet type sends
                // keHuType "1" and puts the outlet id under the same keHuId name.
                if (keHuLei.isChecked()) {
                    httpPostUtil.addTextParameter("keHuType", "0");
                    httpPostUtil.addTextParameter("keHuId", keHuId);
                } else {
                    httpPostUtil.addTextParameter("keHuType", "1");
                    httpPostUtil.addTextParameter("keHuId", wdId);
                }
                httpPostUtil.addTextParameter("shouHuoDiZhi", shouHuoDiZhi.getText().toString());
                httpPostUtil.addTextParameter("shouHuoRen", shouHuoRen.getText().toString());
                httpPostUtil.addTextParameter("shouHuoDianHua", dianHua.getText().toString());
                httpPostUtil.addTextParameter("jianYiFaHuoRiQi", jianYiFaHuoRiQi.getText().toString());
                httpPostUtil.addTextParameter("zhuYiShiXiang", zhuYiShiXiang.getText().toString());

                // Each detail field is added once per row under a repeated name, in row order, so
                // the server pairs values by position. Example: two rows send leiXings twice, then
                // renYuanIds twice, and so on. Names, codes and units are not sent; only ids,
                // prices, counts, amounts and notes go.
                for (int i = 0; i < leiXings.size(); i++) {
                    httpPostUtil.addTextParameter("leiXings", leiXings.get(i).toString());
                    httpPostUtil.addTextParameter("renYuanIds", renYuanIds.get(i).toString());
                    httpPostUtil.addTextParameter("chengPinIds", chengPinIds.get(i).toString());
                    httpPostUtil.addTextParameter("wuLiaoIds", wuLiaoIds.get(i).toString());
                    httpPostUtil.addTextParameter("yuanGongJias", yuanGongJias.get(i).toString());
                    httpPostUtil.addTextParameter("gongHuoDanJias", gongHuoDanJias.get(i).toString());
                    httpPostUtil.addTextParameter("dingHuoShuLiangs", dingHuoShuLiangs.get(i).toString());
                    httpPostUtil.addTextParameter("daZengShuLiangs", daZengShuLiangs.get(i).toString());
                    httpPostUtil.addTextParameter("yuanJinEs", yuanJinEs.get(i).toString());
                    httpPostUtil.addTextParameter("yingShouJinEs", yingShouJinEs.get(i).toString());
                    httpPostUtil.addTextParameter("beiZhus", beiZhus.get(i).toString());
                }
                // The inherited workflow and attachment parameters are added last, with
                // "fileNames" as the field name for files.
                setLiuChengParam(httpPostUtil, "fileNames");
                returnRei = httpPostUtil.send();
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "保存失败", e);
            }
            return returnRei;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            super.onPostExecute(resultStr);
            try {
                JSONObject json = JsonUtils.getJSONObject(XiaoShouDingDanAddActivity.this, resultStr);
                if (json == null) {
                    return;
                }
                // A rejected response returns here and the user stays on the filled form; only an
                // accepted one calls back().
                if (!JsonUtils.isReturnRight(XiaoShouDingDanAddActivity.this, json)) {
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

    // 根据经销商查询地址信息
    private class SearchKeHuAsyncTask extends AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {
        /**
         * Posts the typed text as "name" and returns the raw response. The local wdName holds the
         * dealer search text here, not the field of the same name.
         */
        @Override
        protected String doInBackground(String... args) {
            String strResponse = null;
            try {
                String wdName = keHuName.getText().toString();
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("name", wdName);
                strResponse = HttpUtils.httpPost("/app/common/common/dealer-suo-shu.action", parameter);
                LogUtil.logDebug("", strResponse);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询失败", e);
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String strResponse) {
            try {
                JSONObject json = JsonUtils.getJSONObject(XiaoShouDingDanAddActivity.this, strResponse);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(XiaoShouDingDanAddActivity.this, json)) {
                    return;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                JSONArray objArray = json.getJSONArray("dealers");
                // An empty result shows an info popup and returns before diZhiMaps.clear(), so the
                // addresses cached from the previous search stay.
                if (objArray.length() <= 0) {
                    keHuProcess.setVisibility(View.GONE);
                    popupWindow = AutoCompleteAdapter.initPopupWindowInfo(XiaoShouDingDanAddActivity.this, keHuNameBlankView, "没有符合条件的经销商信息,请输入空格或经销商名称进行查询。");
                    return;
                }
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                // The cache is cleared only when there are new results, then refilled with three
                // address lists per dealer under "id-1" to "id-3", each as address, receiver and
                // phone.
                diZhiMaps.clear();
                for (int i = 0; i < objArray.length(); i++) {
                    // getString throws if a dealer lacks any listed key. The catch then shows a
                    // toast, no popup appears, and diZhiMaps keeps only the dealers handled before
                    // the failure.
                    JSONObject obj = objArray.optJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("title", obj.getString("name") + "(" + obj.getString("number") + ")");
                    String id = obj.getString("id");
                    map.put("value", id);
                    // The task itself is the click listener, so itemClick below receives the
                    // chosen entry's title and id.
                    map.put("onAutoCompleteItemClickListener", this);
                    list.add(map);
                    List<String> list0 = new ArrayList<String>();
                    list0.add(obj.getString("address1"));
                    list0.add(obj.getString("receiveP1"));
                    list0.add(obj.getString("receivePhone1"));
                    diZhiMaps.put(id + "-1", list0);
                    List<String> list1 = new ArrayList<String>();
                    list1.add(obj.getString("address2"));
                    list1.add(obj.getString("receiveP2"));
                    list1.add(obj.getString("receivePhone2"));
                    diZhiMaps.put(id + "-2", list1);
                    List<String> list2 = new ArrayList<String>();
                    list2.add(obj.getString("address3"));
                    list2.add(obj.getString("receiveP3"));
                    list2.add(obj.getString("receivePhone3"));
                    diZhiMaps.put(id + "-3", list2);
                }
                popupWindow = AutoCompleteAdapter.initPopupWindow(XiaoShouDingDanAddActivity.this, list, keHuNameBlankView);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询信息失败", e);
                ToastUtil.show("查询信息失败");
            } finally {
                keHuProcess.setVisibility(View.GONE);
            }
        }

        @Override
        public void itemClick(String text, String value) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            xuanZeKeHu.setText(text);
            keHuId = value;
            keHuNameString = text;
            initShouHuoDiZhi(value, 1);
        }
    }

    // 根据网点查询地址信息
    private class SearchWangDianAsyncTask extends AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {
        /**
         * Same flow as the dealer search, but it posts the text as "wangdianName" and reads a
         * "wangdians" array.
         */
        @Override
        protected String doInBackground(String... args) {
            String strResponse = null;
            try {
                String wdName = keHuName.getText().toString();
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("wangdianName", wdName);
                strResponse = HttpUtils.httpPost("/app/common/common/wangdian-suo-shu.action", parameter);
                LogUtil.logDebug("", strResponse);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询失败", e);
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String strResponse) {
            try {
                JSONObject json = JsonUtils.getJSONObject(XiaoShouDingDanAddActivity.this, strResponse);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(XiaoShouDingDanAddActivity.this, json)) {
                    return;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                JSONArray objArray = json.getJSONArray("wangdians");
                if (objArray.length() <= 0) {
                    keHuProcess.setVisibility(View.GONE);
                    popupWindow = AutoCompleteAdapter.initPopupWindowInfo(XiaoShouDingDanAddActivity.this, keHuNameBlankView, "没有符合条件的网点信息,请输入空格或网点名称进行查询。");
                    return;
                }
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                diZhiMaps.clear();
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject obj = objArray.optJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("title", obj.getString("name") + "(" + obj.getString("number") + ")");
                    String id = obj.getString("id");
                    map.put("value", id);
                    // The owning dealer id is remembered per outlet so that itemClick can fill
                    // keHuId, which submitting and adding details need.
                    wdSuoShuDealer.put(id, obj.getString("dealerid"));
                    map.put("onAutoCompleteItemClickListener", this);
                    list.add(map);
                    // Outlet addresses use different JSON keys from dealer addresses
                    // (address/lianXiRen/dianHua with suffixes 2 and 3) but are stored in the same
                    // address, receiver, phone order.
                    List<String> list0 = new ArrayList<String>();
                    list0.add(obj.getString("address"));
                    list0.add(obj.getString("lianXiRen"));
                    list0.add(obj.getString("dianHua"));
                    diZhiMaps.put(id + "-1", list0);
                    List<String> list1 = new ArrayList<String>();
                    list1.add(obj.getString("address2"));
                    list1.add(obj.getString("lianXiRen2"));
                    list1.add(obj.getString("dianHua2"));
                    diZhiMaps.put(id + "-2", list1);
                    List<String> list2 = new ArrayList<String>();
                    list2.add(obj.getString("address3"));
                    list2.add(obj.getString("lianXiRen3"));
                    list2.add(obj.getString("dianHua3"));
                    diZhiMaps.put(id + "-3", list2);
                }
                popupWindow = AutoCompleteAdapter.initPopupWindow(XiaoShouDingDanAddActivity.this, list, keHuNameBlankView);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询信息失败", e);
                ToastUtil.show("查询信息失败");
            } finally {
                keHuProcess.setVisibility(View.GONE);
            }
        }

        @Override
        public void itemClick(String text, String value) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            xuanZeKeHu.setText(text);
            wdId = value;
            wdName = text;
            keHuId = wdSuoShuDealer.get(value);
            initShouHuoDiZhi(value, 1);
        }
    }
}
