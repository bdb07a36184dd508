/*
 * Collects one row of entry data (an outlet, a product, four prices, a month, a responsible
 * person, a settlement date, a payment method, a cost type, an amount, a department, a plan and a
 * note) and appends it to a set of parallel string lists. Those lists arrive as Intent extras and
 * go back as the activity result with code 100. At start it fetches the options for the four
 * spinners from the server. Typing in the outlet or product box runs a background search whose
 * hits appear in one shared popup, and picking a hit fills wdId or productId and the price fields.
 * The product search needs an outlet id first, picking a new outlet clears the product, and saving
 * validates the fields in order and rejects a repeated outlet-product pair before appending.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.AutoCompleteAdapter;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.DateUtils;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the form widgets, the row lists and the lookup maps together: the search tasks fill the
 * maps, the popup item clicks read them, and the save handler copies widget values into the lists.
 */
public class JinChangListAddNewActivity extends BaseMenuSherlockActionBar {
    private Boolean isSelectWd = false;
    private Boolean isSelectProduct = false;
    private Spinner zhiFuFangShi;
    private Spinner jiRuBuMen;
    private Spinner jiRufangAn;
    private Spinner feiYongLeiXing;
    private EditText heXiaoShiJian;
    private EditText jinChangYueFen;
    private EditText chuChangJia;
    private EditText jianYiLingShouJia;
    private EditText gongHuoJia;
    private EditText yuanGongJia;
    private EditText fuZeRen;
    private EditText feiYongE;
    private EditText beiZhu;

    private TextView xuanZeWangDian;
    private TextView xuanZeChanPin;
    private TextView chuChangJiaDanWei;
    private TextView keHuYuanGongJiaDanWei;
    private TextView lingShouShangGongHuoJiaDanWei;
    private TextView jianYiLingShouJiaDanWei;

    private AutoCompleteTextView wangDianName;
    private AutoCompleteTextView chanPinName;
    private Button cleanProduct;
    private Button cleanWD;
    /**
     * Request parameters for AddAsyncTask, which adds the id key just before posting them.
     */
    private Map<String, String> argsTo = new HashMap<String, String>();
    /**
     * One popup slot shared by the outlet and product searches: each accepted response dismisses
     * whatever popup is showing before storing the new one, and each item click dismisses it.
     */
    private PopupWindow popupWindow;
    /**
     * Per-product values from the product search, keyed by product id and read back when a product
     * is clicked; entries build up across searches, and a later response for the same id
     * overwrites the earlier one.
     */
    final Map<String, String> chuchangjiaMap = new HashMap<String, String>();
    final Map<String, String> yuanGongJiaMap = new HashMap<String, String>();
    final Map<String, String> lingShouGongHuoJiaMap = new HashMap<String, String>();
    final Map<String, String> jianYiLingShouJiaMap = new HashMap<String, String>();
    final Map<String, Boolean> isEditMap = new HashMap<String, Boolean>();
    /**
     * Maps the outlet popup's display key, name(number), to the outlet id, so the outlet click can
     * find the id from the clicked title.
     */
    final Map<String, String> wdMap = new HashMap<String, String>();
    /**
     * Sent as the id parameter by AddAsyncTask.
     */
    private String id;
    /**
     * Ids of the chosen product and outlet; an empty or null value counts as no choice and blocks
     * saving, and an empty wdId also stops the product search from starting.
     */
    private String productId;
    private String wdId;
    /**
     * Copied from isEditMap when a product is clicked; decides whether the customer original
     * supply price field accepts typing.
     */
    private Boolean isEdit;

    /**
     * Parallel lists, one per form field, where index i in each list describes the same row. They
     * start empty and are replaced by the caller's lists in initActivity, so rows added earlier
     * carry through and each save appends one more.
     */
    private ArrayList<String> wangDians = new ArrayList<String>();
    private ArrayList<String> wangDianNames = new ArrayList<String>();
    private ArrayList<String> chanPinIds = new ArrayList<String>();
    private ArrayList<String> chanPinNames = new ArrayList<String>();
    private ArrayList<String> chuChangJias = new ArrayList<String>();
    private ArrayList<String> feiYongEs = new ArrayList<String>();
    private ArrayList<String> riQis = new ArrayList<String>();
    private ArrayList<String> zhiFuFangShiIds = new ArrayList<String>();
    private ArrayList<String> zhiFuFangShiNames = new ArrayList<String>();
    private ArrayList<String> heXiaoShiJians = new ArrayList<String>();
    private ArrayList<String> fuZeRens = new ArrayList<String>();
    private ArrayList<String> jiRuBuMenIds = new ArrayList<String>();
    private ArrayList<String> jiRuBuMenNames = new ArrayList<String>();
    private ArrayList<String> jiRuFangAnIds = new ArrayList<String>();
    private ArrayList<String> jiRuFangAnNames = new ArrayList<String>();
    private ArrayList<String> gongHuoJias = new ArrayList<String>();
    private ArrayList<String> lingShouJias = new ArrayList<String>();
    private ArrayList<String> yuanGongJias = new ArrayList<String>();
    private ArrayList<String> beiZhus = new ArrayList<String>();
    private ArrayList<String> feiYongLeiXingNames = new ArrayList<String>();
    private ArrayList<String> feiYongLeiXingNums = new ArrayList<String>();
    private ProgressBar wangDianProgress;
    private ProgressBar productProgress;

    /**
     * Unit of each product keyed by product id; the product click puts it into the four price unit
     * labels as (元/unit).
     */
    private Map<String, String> proUnitMap = new HashMap<String, String>();

    /**
     * Inflates the back and save actions that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back calls finishActivity directly without building the result Intent; save validates
        // the form and, if every check passes, appends one row and returns all lists through
        // initBackArgs.
        int itemId = item.getItemId();
        if (itemId == R.id.menuBack) {
            finishActivity();
        } else if (itemId == R.id.menuSave) {
            // 验证网点和产品是否为空
            if (StringUtils.isEmpty(wdId)) {
                // Each rejection shows a toast and returns before any list is touched, so the
                // screen stays open for correction; the checks run in field order and stop at the
                // first missing value.
                ToastUtil.show("请选择网点再提交");
                return super.onOptionsItemSelected(item);
            } else if (StringUtils.isEmpty(productId)) {
                ToastUtil.show("请选择产品再提交");
                return super.onOptionsItemSelected(item);
            }
            // 看该网点 条码是否已存在
            for (int i = 0; i < wangDians.size(); i++) {
                // Refuses a second row for an outlet-product pair already in the lists, indexing
                // chanPinIds by the wangDians position. Example: with wangDians [A, B] and
                // chanPinIds [P, Q], outlet B with product Q matches at i = 1 and is refused,
                // while B with P passes.
                if (wangDians.get(i).equals(wdId) && chanPinIds.get(i).equals
                        (productId)) {
                    ToastUtil.show("本次申请已经存在该网点该条码");
                    return super.onOptionsItemSelected(item);
                }
            }

            // 验证标准出厂价
            String chuChangJiaString = this.chuChangJia.getText().toString();
            // Prices are kept as the raw text of their fields; only emptiness is checked, not
            // whether the text is a number.
            if (StringUtils.isEmpty(chuChangJiaString)) {
                ToastUtil.show("标准出厂价不能为空");
                return super.onOptionsItemSelected(item);
            }
            // 客户原供价
            String yuanGongJiaString = this.yuanGongJia.getText().toString();
            if (StringUtils.isEmpty(yuanGongJiaString)) {
                ToastUtil.show("客户原供价不能为空");
                return super.onOptionsItemSelected(item);
            }
            // 零售商供货价
            String gongHuoJiaString = this.gongHuoJia.getText().toString();
            if (StringUtils.isEmpty(gongHuoJiaString)) {
                ToastUtil.show("零售商供货价不能为空");
                return super.onOptionsItemSelected(item);
            }
            // 建议零售价
            String jianYiLingShouJiaString = this.jianYiLingShouJia.getText().toString();
            if (StringUtils.isEmpty(jianYiLingShouJiaString)) {
                ToastUtil.show("建议零售价不能为空");
                return super.onOptionsItemSelected(item);
            }
            // 进场月份
            String jinChangYueFenString = this.jinChangYueFen.getText().toString();
            // Month text comes from the year-month picker bound in initActivity; its change also
            // sets the settlement date checked below.
            if (StringUtils.isEmpty(jinChangYueFenString)) {
                ToastUtil.show("进场月份不能为空");
                return super.onOptionsItemSelected(item);
            }
            // 负责人
            String fuZeRenString = this.fuZeRen.getText().toString();
            // The field starts with the current employee from initActivity, so this check fails
            // only if the user cleared it.
            if (StringUtils.isEmpty(fuZeRenString)) {
                ToastUtil.show("负责人不能为空");
                return super.onOptionsItemSelected(item);
            }
            // 核销时间
            String heXiaoShiJianString = this.heXiaoShiJian.getText().toString();
            if (StringUtils.isEmpty(heXiaoShiJianString)) {
                ToastUtil.show("预计核销时间不能为空");
                return super.onOptionsItemSelected(item);
            }
            // For a spinner, the value is the string form of the adapter's selected item, read
            // only when the spinner and a selection exist; an empty string counts as missing.
            String zhiFuFangShiString = "";
            // 支付方式
            if (zhiFuFangShi != null && zhiFuFangShi.getSelectedItem() != null) {
                zhiFuFangShiString = this.zhiFuFangShi.getSelectedItem().toString();
            }
            if (StringUtils.isEmpty(zhiFuFangShiString)) {
                ToastUtil.show("费用支付方式不能为空");
                return super.onOptionsItemSelected(item);
            }
            // 费用类型
            String feiYongLeiXingString = "";
            if (feiYongLeiXing != null && feiYongLeiXing.getSelectedItem() != null) {
                feiYongLeiXingString = this.feiYongLeiXing.getSelectedItem().toString();
            }
            if (StringUtils.isEmpty(feiYongLeiXingString)) {
                ToastUtil.show("费用类型不能为空");
                return super.onOptionsItemSelected(item);
            }
            // 费用额
            String feiYongEString = this.feiYongE.getText().toString();
            if (StringUtils.isEmpty(feiYongEString)) {
                ToastUtil.show("费用额不能为空");
                return super.onOptionsItemSelected(item);
            }

            // 计入部门
            String jiRuBuMenString = "";
            if (jiRuBuMen != null && jiRuBuMen.getSelectedItem() != null) {
                jiRuBuMenString = this.jiRuBuMen.getSelectedItem().toString();
            }
            if (StringUtils.isEmpty(jiRuBuMenString)) {
                ToastUtil.show("费用计入部门不能为空");
                return super.onOptionsItemSelected(item);
            }

            // 计入方案
            String jiRufangAnString = "";
            if (jiRufangAn != null && jiRufangAn.getSelectedItem() != null) {
                jiRufangAnString = this.jiRufangAn.getSelectedItem().toString();
            }

            // The cost plan is the one optional spinner: with no selection, an empty id and an
            // empty name keep the plan lists aligned with the others; otherwise the title shown in
            // the selected row is read from its ViewHolder tag.
            if (StringUtils.isEmpty(jiRufangAnString)) {
                this.jiRuFangAnIds.add("");
                this.jiRuFangAnNames.add("");
            } else {
                this.jiRuFangAnIds.add(jiRufangAnString);
                CommonsSpinnerAdapter.ViewHolder fangAnHolder = (CommonsSpinnerAdapter.ViewHolder) jiRufangAn
                        .getSelectedView().getTag();
                this.jiRuFangAnNames.add(fangAnHolder.getTitle());
            }
            // 备注
            String beiZhuString = this.beiZhu.getText().toString();
            // The note is optional; empty text is stored as an empty string so the note list still
            // gains one entry for this row.
            if (StringUtils.isEmpty(beiZhuString)) {
                this.beiZhus.add("");
            } else {
                this.beiZhus.add(beiZhuString);
            }
            // From here each remaining list gains one entry in the same pass, so the new row sits
            // at the same index in all lists; labels come from the selection text views and ids
            // from wdId and productId.
            this.wangDians.add(wdId);
            this.wangDianNames.add(this.xuanZeWangDian.getText().toString());
            this.chanPinIds.add(productId);
            this.chanPinNames.add(this.xuanZeChanPin.getText().toString());
            this.chuChangJias.add(chuChangJiaString);
            this.yuanGongJias.add(yuanGongJiaString);
            this.gongHuoJias.add(gongHuoJiaString);
            this.lingShouJias.add(jianYiLingShouJiaString);
            this.riQis.add(jinChangYueFenString);

            this.fuZeRens.add(fuZeRenString);
            this.heXiaoShiJians.add(heXiaoShiJianString);
            this.zhiFuFangShiIds.add(zhiFuFangShiString);
            // A spinner choice's display title is taken from the ViewHolder stored as the tag of
            // the selected row view, while the matching id list keeps the item's string form.
            CommonsSpinnerAdapter.ViewHolder viewHolder = (CommonsSpinnerAdapter.ViewHolder) zhiFuFangShi.getSelectedView()
                    .getTag();
            this.zhiFuFangShiNames.add(viewHolder.getTitle());
            this.feiYongLeiXingNums.add(feiYongLeiXingString);
            CommonsSpinnerAdapter.ViewHolder feiYongLeiXingHolder = (CommonsSpinnerAdapter.ViewHolder) feiYongLeiXing
                    .getSelectedView().getTag();
            this.feiYongLeiXingNames.add(feiYongLeiXingHolder.getTitle());
            this.feiYongEs.add(feiYongEString);
            this.jiRuBuMenIds.add(jiRuBuMenString);
            CommonsSpinnerAdapter.ViewHolder jiRuBuMenHolder = (CommonsSpinnerAdapter.ViewHolder) jiRuBuMen.getSelectedView()
                    .getTag();
            this.jiRuBuMenNames.add(jiRuBuMenHolder.getTitle());
            // Hands every list, now including the new row, back to the caller and closes the
            // screen.
            initBackArgs();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the current lists as the result; AddAsyncTask calls it after the server accepts a
     * request.
     */
    private void back() {
        initBackArgs();
    }

    /**
     * Packs each list into an Intent under its field name, sets it as the result with code 100,
     * then calls finishActivity; the caller reads the lists back by these keys. The Intent names
     * JinChangAddNewActivity as its component, but setResult only delivers it to the activity that
     * started this one for a result.
     */
    private void initBackArgs() {
        Intent intent = new Intent(this, JinChangAddNewActivity.class);
        intent.putStringArrayListExtra("wangDians", wangDians);
        intent.putStringArrayListExtra("wangDianNames", wangDianNames);
        intent.putStringArrayListExtra("chanPinIds", chanPinIds);
        intent.putStringArrayListExtra("chanPinNames", chanPinNames);

        intent.putStringArrayListExtra("feiYongEs", feiYongEs);
        intent.putStringArrayListExtra("riQis", riQis);
        intent.putStringArrayListExtra("zhiFuFangShiIds", zhiFuFangShiIds);
        intent.putStringArrayListExtra("zhiFuFangShiNames", zhiFuFangShiNames);
        intent.putStringArrayListExtra("heXiaoShiJians", heXiaoShiJians);
        intent.putStringArrayListExtra("fuZeRens", fuZeRens);
        intent.putStringArrayListExtra("jiRuBuMenIds", jiRuBuMenIds);
        intent.putStringArrayListExtra("jiRuBuMenNames", jiRuBuMenNames);
        intent.putStringArrayListExtra("jiRuFangAnNames", jiRuFangAnNames);
        intent.putStringArrayListExtra("jiRuFangAnIds", jiRuFangAnIds);
        intent.putStringArrayListExtra("gongHuoJias", gongHuoJias);
        intent.putStringArrayListExtra("lingShouJias", lingShouJias);
        intent.putStringArrayListExtra("yuanGongJias", yuanGongJias);
        intent.putStringArrayListExtra("gongHuoJias", gongHuoJias);
        intent.putStringArrayListExtra("beiZhus", beiZhus);
        intent.putStringArrayListExtra("chuChangJias", chuChangJias);
        intent.putStringArrayListExtra("yuanGongJias", yuanGongJias);
        intent.putStringArrayListExtra("beiZhus", beiZhus);

        intent.putStringArrayListExtra("feiYongLeiXingNames", feiYongLeiXingNames);
        intent.putStringArrayListExtra("feiYongLeiXingNums", feiYongLeiXingNums);
        setResult(100, intent);

        finishActivity();

    }

    /**
     * Hands the layout id to the base class through the layoutResID field.
     */
    @Override
    protected void setLayoutResID() {
        layoutResID = R.layout.activity_jin_chang_list_add;
    }

    /**
     * Restores the row lists from the Intent, binds the widgets, wires the date pickers, search
     * boxes and clear buttons, then starts the spinner-option download; any exception skips the
     * rest of the setup and only logs and shows a toast.
     */
    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            // Each list is replaced only when the caller sent that extra; otherwise the empty list
            // from the field declaration stays, so a call with no extras starts with no rows.
            if (getIntent().hasExtra("wangDians")) {
                wangDians = getIntent().getStringArrayListExtra("wangDians");
            }
            if (getIntent().hasExtra("wangDianNames")) {
                wangDianNames = getIntent().getStringArrayListExtra("wangDianNames");
            }
            if (getIntent().hasExtra("chanPinIds")) {
                chanPinIds = getIntent().getStringArrayListExtra("chanPinIds");
            }
            if (getIntent().hasExtra("chanPinNames")) {
                chanPinNames = getIntent().getStringArrayListExtra("chanPinNames");
            }
            if (getIntent().hasExtra("chuChangJias")) {
                chuChangJias = getIntent().getStringArrayListExtra("chuChangJias");
            }
            if (getIntent().hasExtra("feiYongEs")) {
                feiYongEs = getIntent().getStringArrayListExtra("feiYongEs");
            }
            if (getIntent().hasExtra("riQis")) {
                riQis = getIntent().getStringArrayListExtra("riQis");
            }
            if (getIntent().hasExtra("zhiFuFangShiIds")) {
                zhiFuFangShiIds = getIntent().getStringArrayListExtra("zhiFuFangShiIds");
            }
            if (getIntent().hasExtra("zhiFuFangShiNames")) {
                zhiFuFangShiNames = getIntent().getStringArrayListExtra("zhiFuFangShiNames");
            }
            if (getIntent().hasExtra("heXiaoShiJians")) {
                heXiaoShiJians = getIntent().getStringArrayListExtra("heXiaoShiJians");
            }
            if (getIntent().hasExtra("fuZeRens")) {
                fuZeRens = getIntent().getStringArrayListExtra("fuZeRens");
            }
            if (getIntent().hasExtra("jiRuBuMenIds")) {
                jiRuBuMenIds = getIntent().getStringArrayListExtra("jiRuBuMenIds");
            }
            if (getIntent().hasExtra("jiRuBuMenNames")) {
                jiRuBuMenNames = getIntent().getStringArrayListExtra("jiRuBuMenNames");
            }
            if (getIntent().hasExtra("jiRuFangAnIds")) {
                jiRuFangAnIds = getIntent().getStringArrayListExtra("jiRuFangAnIds");
            }
            if (getIntent().hasExtra("jiRuFangAnNames")) {
                jiRuFangAnNames = getIntent().getStringArrayListExtra
                        ("jiRuFangAnNames");
            }
            if (getIntent().hasExtra("gongHuoJias")) {
                gongHuoJias = getIntent().getStringArrayListExtra("gongHuoJias");
            }
            if (getIntent().hasExtra("lingShouJias")) {
                lingShouJias = getIntent().getStringArrayListExtra("lingShouJias");
            }
            if (getIntent().hasExtra("yuanGongJias")) {
                yuanGongJias = getIntent().getStringArrayListExtra("yuanGongJias");
            }
            if (getIntent().hasExtra("beiZhus")) {
                beiZhus = getIntent().getStringArrayListExtra("beiZhus");
            }
            if (getIntent().hasExtra("feiYongLeiXingNums")) {
                feiYongLeiXingNums = getIntent().getStringArrayListExtra
                        ("feiYongLeiXingNums");
            }
            if (getIntent().hasExtra("feiYongLeiXingNames")) {
                feiYongLeiXingNames = getIntent().getStringArrayListExtra
                        ("feiYongLeiXingNames");
            }

            wangDianProgress = (ProgressBar) findViewById(R.id.wangDianProcess);
            productProgress = (ProgressBar) findViewById(R.id.productProcess);


            xuanZeWangDian = (TextView) findViewById(R.id.xuanZeWangDian);
            xuanZeChanPin = (TextView) findViewById(R.id.xuanZeChanPin);

            zhiFuFangShi = (Spinner) findViewById(R.id.zhiFuFangShi);
            jiRuBuMen = (Spinner) findViewById(R.id.jiRuBuMen);
            jiRufangAn = (Spinner) findViewById(R.id.jiRufangAn);
            feiYongLeiXing = (Spinner) findViewById(R.id.feiYongLeiXing);

            chuChangJiaDanWei = (TextView) findViewById(R.id.chuChangJiaDanWei);
            keHuYuanGongJiaDanWei = (TextView) findViewById(R.id.keHuYuanGongJiaDanWei);
            lingShouShangGongHuoJiaDanWei = (TextView) findViewById(R.id
                    .lingShouShangGongHuoJiaDanWei);
            jianYiLingShouJiaDanWei = (TextView) findViewById(R.id.jianYiLingShouJiaDanWei);


            jinChangYueFen = (EditText) findViewById(R.id.jinChangYueFen);
            // Year-month picker; every text change in this field recomputes the expected
            // settlement date through the watcher below.
            CommonsUtil.initDatePickerDialogYearMonth(jinChangYueFen, this);
            // The watcher uses heXiaoShiJian, which is bound a few lines further down; it runs
            // only on a later text change, by which time that field is set.
            jinChangYueFen.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String jinChangMonth = jinChangYueFen.getText().toString();
                        if (!jinChangMonth.isEmpty()) {
                            // Settlement date is the entered month, with today's day of month,
                            // plus two months. Example: month 5 entered on the 12th of the current
                            // month gives day 12 of month 7 of that year, and month 11 gives day
                            // 12 of month 1 of the next year. Calendar.getInstance is lenient by
                            // default, so a day past the end of the entered month spills into the
                            // next month before the two months are added.
                            Date date = DateUtils.YEAR_MONTH_FORMAT.parse(jinChangMonth);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            // 取今天的日号，再往后推两个月
                            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(DateUtils
                                    .DAY_FORMAT.format(new Date())));
                            calendar.add(Calendar.MONTH, 2);
                            heXiaoShiJian.setText(DateUtils.DATE_PATTERN_FORMAT.format
                                    (calendar.getTime()));
                        }
                    } catch (Exception e) {
                        // A parse failure, for text that does not match YEAR_MONTH_FORMAT, leaves
                        // the settlement date as it was and only logs and shows a toast.
                        LogUtil.logError(getClass().toString(), "设置核销时间出错", e);
                        ToastUtil.show("设置核销时间出错");
                    }
                }
            });

            heXiaoShiJian = (EditText) findViewById(R.id.heXiaoShiJian);
            CommonsUtil.initDatePickerDialog(heXiaoShiJian, this);
            chuChangJia = (EditText) findViewById(R.id.chuChangJia);
            jianYiLingShouJia = (EditText) findViewById(R.id.jianYiLingShouJia);
            gongHuoJia = (EditText) findViewById(R.id.gongHuoJia);
            yuanGongJia = (EditText) findViewById(R.id.yuanGongJia);
            fuZeRen = (EditText) findViewById(R.id.fuZeRen);
            // Prefills the responsible person with the current employee so the required check
            // usually passes without typing.
            fuZeRen.setText(CommonsUtil.getCurrentEmp());
            feiYongE = (EditText) findViewById(R.id.feiYongE);
            beiZhu = (EditText) findViewById(R.id.beiZhu);

            // initWD and initProduct bind both search boxes; the outlet clear button's handler
            // uses chanPinName, which initProduct binds, but it runs only on a click after both
            // have finished.
            initWD();
            initProduct();

            // Loads payment methods, departments, plans and cost types in the background; the
            // spinners have no items until it returns.
            new JingChangListAddAsyncTask().execute();
        } catch (Exception e) {
            Log.e(getClass().toString(), "初始化失败。", e);
            ToastUtil.show(this, "初始化失败");
        }
    }

    /**
     * Sets up the product search box and its clear button; a search starts only after an outlet is
     * chosen, because the query sends wdId with the product text.
     */
    private void initProduct() {
        chanPinName = (AutoCompleteTextView) findViewById(R.id.chanPinName);
        // A threshold of 1 lets a single typed character count as input for the box.
        chanPinName.setThreshold(1);
        chanPinName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    LogUtil.logDebug("isSelectProduct", String.valueOf(isSelectProduct));
                    // Empty text, as after cleanProductMethod or the outlet clear button, starts
                    // no search, so clearing never triggers the choose-outlet-first toast.
                    if (StringUtils.isEmpty(chanPinName.getText().toString())) {
                        LogUtil.logDebug("", "chanPinName为true，不显示");
                    } else {
                        if (StringUtils.isEmpty(wdId)) {
                            ToastUtil.show("请先选择网点再选择产品");
                        } else {
                            // Each non-empty edit starts its own task, so several may be in flight
                            // at once; whichever response is processed last owns the shared popup.
                            productProgress.setVisibility(View.VISIBLE);
                            new SearchProductAsyncTask().execute();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logError(getClass().toString(), "查询网点信息出错", e);
                    ToastUtil.show("查询网点信息出错");
                }
            }
        });

        cleanProduct = (Button) findViewById(R.id.cleanProduct);
        cleanProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    cleanProductMethod();
                } catch (Exception e) {
                    LogUtil.logError(getClass().toString(), "清除失败", e);
                    ToastUtil.show("清除失败");
                }
            }
        });
    }

    /**
     * Resets the product choice: empties the search box, productId, the four prices and their unit
     * labels, and shows 无 as the chosen product. Called by the clear button and after a new outlet
     * is picked.
     */
    private void cleanProductMethod() {
        chanPinName.setText("");
        productId = "";
        chuChangJia.setText("");
        yuanGongJia.setText("");
        gongHuoJia.setText("");
        jianYiLingShouJia.setText("");


        xuanZeChanPin.setText("无");
        chuChangJiaDanWei.setText("");
        keHuYuanGongJiaDanWei.setText("");
        lingShouShangGongHuoJiaDanWei.setText("");
        jianYiLingShouJiaDanWei.setText("");
    }

    /**
     * Binds the outlet search box to wdTextWatcher and wires its clear button.
     */
    private void initWD() {
        wangDianName = (AutoCompleteTextView) findViewById(R.id.wangDianName);
        wangDianName.setThreshold(1);
        initWdTextChangListener();
        cleanWD = (Button) findViewById(R.id.cleanWD);
        cleanWD.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // Clears the outlet and the product together, since the product and its prices
                    // came from a search that sent the old outlet id.
                    wangDianName.setText("");
                    wdId = "";
                    chanPinName.setText("");

                    productId = "";
                    chuChangJia.setText("");
                    yuanGongJia.setText("");
                    gongHuoJia.setText("");
                    jianYiLingShouJia.setText("");
                    xuanZeWangDian.setText("无");
                    xuanZeChanPin.setText("无");
                } catch (Exception e) {
                    LogUtil.logError(getClass().toString(), "清除失败", e);
                    ToastUtil.show("清除失败");
                }
            }
        });
    }

    /**
     * Starts an outlet search for every non-empty edit of the outlet box; empty text, as set by
     * the clear button, starts none.
     */
    TextWatcher wdTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                LogUtil.logDebug("网点输入框内容改变-网点内容改变=", "isSelectWd=" + String.valueOf
                        (isSelectWd));
                LogUtil.logDebug(getClass().toString(), "网点内容改变查询isSelectWd=" + String.valueOf
                        (isSelectWd));
                if (!StringUtils.isEmpty(wangDianName.getText().toString())) {
                    // The progress bar is shown here and hidden in the task's onPostExecute once a
                    // result list or an info popup is built.
                    wangDianProgress.setVisibility(View.VISIBLE);
                    new SearchWianDianAsyncTask().execute();
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询网点信息出错", e);
                ToastUtil.show("查询网点信息出错");
            }
        }
    };

    private void initWdTextChangListener() {
        wangDianName.addTextChangedListener(wdTextWatcher);
    }

    /**
     * Builds the payment spinner: a 请选择 placeholder with an empty value at position 0, then one
     * entry per object with name as title and id as value. A missing payment array or a missing
     * name or id key throws JSONException to the caller.
     */
    private void initZhiFu(JSONObject json) throws JSONException {
        JSONArray roles = json.getJSONArray("payment");

        List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
        Map<String, Object> mapNull = new HashMap<String, Object>();
        mapNull.put("title", "请选择");
        mapNull.put("value", "");
        listRoleArgs.add(mapNull);

        for (int i = 0; i < roles.length(); i++) {
            JSONObject obj = roles.optJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", obj.get("name"));
            map.put("value", obj.get("id"));
            listRoleArgs.add(map);
        }

        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
        zhiFuFangShi.setAdapter(adapter);
    }

    /**
     * Same shape as the payment spinner, but each cost type's value is its number field rather
     * than an id.
     */
    private void initFeiYongLeiXing(JSONObject json) throws JSONException {
        JSONArray roles = json.getJSONArray("costTypes");

        List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
        Map<String, Object> mapNull = new HashMap<String, Object>();
        mapNull.put("title", "请选择");
        mapNull.put("value", "");
        listRoleArgs.add(mapNull);

        for (int i = 0; i < roles.length(); i++) {
            JSONObject obj = roles.optJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", obj.get("name"));
            map.put("value", obj.get("number"));
            listRoleArgs.add(map);
        }

        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
        feiYongLeiXing.setAdapter(adapter);
    }


    /**
     * Builds the department spinner like the others, then preselects the signed-in user's
     * department when one of the ids matches.
     */
    private void initBuMen(JSONObject json) throws JSONException {
        JSONArray roles = json.getJSONArray("costDepts");

        List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();

        Map<String, Object> mapNull = new HashMap<String, Object>();
        mapNull.put("title", "请选择");
        mapNull.put("value", "");
        listRoleArgs.add(mapNull);


        int select = 0;
        for (int i = 0; i < roles.length(); i++) {
            JSONObject obj = roles.optJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", obj.get("name"));
            map.put("value", obj.get("id"));
            listRoleArgs.add(map);
            // 部门默认选择   登陆人所在的部门
            if (obj.get("id").equals(CommonsUtil.getSharedPreferencesVal("DEPT_ID_KEY", ""))) {
                // The +1 skips the placeholder. Example: a match at i = 2 selects position 3; with
                // no match, position 0 (the placeholder) stays selected, and if several ids match,
                // the last one wins.
                select = i + 1;
            }
        }

        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
        jiRuBuMen.setAdapter(adapter);
        jiRuBuMen.setSelection(select);
    }

    /**
     * Builds the optional cost-plan spinner with the same placeholder and name/id entries as the
     * payment spinner.
     */
    private void initFangAn(JSONObject json) throws JSONException {
        JSONArray roles = json.getJSONArray("costPlans");

        List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
        Map<String, Object> mapNull = new HashMap<String, Object>();
        mapNull.put("title", "请选择");
        mapNull.put("value", "");
        listRoleArgs.add(mapNull);

        for (int i = 0; i < roles.length(); i++) {
            JSONObject obj = roles.optJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", obj.get("name"));
            map.put("value", obj.get("id"));
            listRoleArgs.add(map);
        }

        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
        jiRufangAn.setAdapter(adapter);
    }


    /**
     * Drops the references to the row lists and the unit map after the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        wangDians = null;
        wangDianNames = null;
        chanPinIds = null;
        chanPinNames = null;
        chuChangJias = null;
        feiYongEs = null;
        riQis = null;
        zhiFuFangShiIds = null;
        heXiaoShiJians = null;
        zhiFuFangShiNames = null;
        fuZeRens = null;
        jiRuBuMenIds = null;
        jiRuBuMenNames = null;
        jiRuFangAnIds = null;
        jiRuFangAnNames = null;
        gongHuoJias = null;
        lingShouJias = null;
        yuanGongJias = null;
        beiZhus = null;
        feiYongLeiXingNames = null;
        feiYongLeiXingNums = null;
        proUnitMap = null;

    }

    /**
     * Fetches the spinner options with an empty parameter map. If the request throws,
     * doInBackground returns null, and onPostExecute fills the spinners only when JsonUtils yields
     * an object that isReturnRight accepts.
     */
    private class JingChangListAddAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                Map<String, String> args = new HashMap<String, String>();
                result = HttpUtils.httpPost("/app/sale/approach/approach-list-add-ui-new" +
                        ".action", args);
                LogUtil.logDebug("", result);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(JinChangListAddNewActivity.this,
                        resultStr);

                if (null != json && JsonUtils.isReturnRight(JinChangListAddNewActivity.this,
                        json)) {
                    // The four spinners are filled in this order; a JSONException in one leaves
                    // the later ones unfilled and is reported by the toast below.
                    initZhiFu(json);
                    initBuMen(json);
                    initFangAn(json);
                    initFeiYongLeiXing(json);
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
                ToastUtil.show(JinChangListAddNewActivity.this, "初始化失败。");
            }
        }
    }

    /**
     * 查詢網點信息
     */
    private class SearchWianDianAsyncTask extends AsyncTask<String, String, String>
            implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {
        /**
         * Reads the outlet box text when the background work runs, not when the task was created,
         * and posts it as wangdianName.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            try {
                String wdName = wangDianName.getText().toString();
                Map<String, String> args = new HashMap<String, String>();
                args.put("wangdianName", wdName);
                result = HttpUtils.httpPost("/app/common/common/wangdian-suo-shu.action", args);
                LogUtil.logDebug("", result);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询网点信息失败", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            // A null or rejected response ends here and leaves the current popup as it is;
            // otherwise the old popup is dismissed and either a result list or an info popup
            // replaces it.
            try {
                JSONObject json = JsonUtils.getJSONObject(JinChangListAddNewActivity.this,
                        resultStr);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(JinChangListAddNewActivity.this, json)) {
                    return;
                }

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                JSONArray objArray = json.getJSONArray("wangdians");
                if (objArray.length() > 0) {
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < objArray.length(); i++) {
                        JSONObject obj = objArray.optJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        // The display key is name plus number in brackets, e.g. name Alpha with
                        // number 07 gives Alpha(07); it is both the popup title and the wdMap key,
                        // and each entry carries this task as its click listener.
                        String key = obj.getString("name") + "(" + obj.getString("number") + ")";
                        String val = obj.getString("id");
                        wdMap.put(key, val);
                        map.put("title", key);
                        map.put("value", val);
                        map.put("onAutoCompleteItemClickListener", this);
                        list.add(map);
                    }
                    popupWindow = AutoCompleteAdapter.initPopupWindow
                            (JinChangListAddNewActivity.this, list, wangDianName);
                    wangDianProgress.setVisibility(View.GONE);
                } else {
                    wangDianProgress.setVisibility(View.GONE);
                    // An empty outlet array shows an information popup under the box instead of a
                    // list.
                    popupWindow = AutoCompleteAdapter.initPopupWindowInfo
                            (JinChangListAddNewActivity.this, wangDianName,
                                    "没有符合条件的网点信息,请输入空格或网点名称进行查询。");
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询网点信息失败", e);
                ToastUtil.show("查询网点信息失败");
            }

        }

        /**
         * Takes the outlet id from wdMap by the clicked title and shows the title as the chosen
         * outlet, then clears the product, whose prices came from a search for the previous
         * outlet.
         */
        @Override
        public void itemClick(String name, String val) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            wdId = wdMap.get(name);
            xuanZeWangDian.setText(name);
            cleanProductMethod();
        }
    }

    /**
     * 根据网点id来查询上面的供货情况
     */
    private class SearchProductAsyncTask extends AsyncTask<String, String, String>
            implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {
        /**
         * Posts the product box text as productName and the current wdId as wangdianIds.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            try {
                String wdName = chanPinName.getText().toString();
                Map<String, String> args = new HashMap<String, String>();
                args.put("productName", wdName);
                args.put("wangdianIds", wdId);
                result = HttpUtils.httpPost("/app/common/common/product-wd-zheKou.action", args);
                LogUtil.logDebug("", result);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询失败", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            // The finally block hides the progress bar on every path, including the early returns
            // for a null or rejected response.
            try {
                JSONObject json = JsonUtils.getJSONObject(JinChangListAddNewActivity.this,
                        resultStr);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(JinChangListAddNewActivity.this, json)) {
                    return;
                }

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                JSONArray objArray = json.getJSONArray("products");
                if (objArray.length() > 0) {
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < objArray.length(); i++) {
                        JSONObject obj = objArray.optJSONObject(i);
                        // getString and getBoolean throw JSONException when a field is missing,
                        // which stops the loop, leaves any earlier popup dismissed, and shows the
                        // failure toast.
                        String key = obj.getString("id");
                        String chuchangjia = obj.getString("chuchangjia");
                        String yuangongjia = obj.getString("yuangongjia");
                        String thisPrice = obj.getString("thisPrice");
                        String lingShouGongHuoJia = obj.getString("lingShouGongHuoJia");

                        // Whether the customer original supply price may be edited for this
                        // product, read back in itemClick.
                        isEditMap.put(key, obj.getBoolean("isEdit"));


                        // All product maps are keyed by product id.
                        proUnitMap.put(key, obj.getString("proUnit"));
                        chuchangjiaMap.put(key, chuchangjia);
                        yuanGongJiaMap.put(key, yuangongjia);
                        lingShouGongHuoJiaMap.put(key, lingShouGongHuoJia);
                        jianYiLingShouJiaMap.put(key, thisPrice);

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("title", obj.getString("name"));
                        map.put("value", obj.getString("id"));
                        map.put("onAutoCompleteItemClickListener", this);
                        list.add(map);
                    }
                    popupWindow = AutoCompleteAdapter.initPopupWindow
                            (JinChangListAddNewActivity.this, list, chanPinName);
                } else {
                    //没有符合条件的产品信息
                    productProgress.setVisibility(View.GONE);
                    popupWindow = AutoCompleteAdapter.initPopupWindowInfo
                            (JinChangListAddNewActivity.this, chanPinName,
                                    "没有符合条件的产品信息,请输入空格或产品名称进行查询。");
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询信息失败", e);
                ToastUtil.show("查询信息失败");
            } finally {
                productProgress.setVisibility(View.GONE);
            }
        }

        /**
         * Applies a clicked product: stores its id, fills the four price fields and their unit
         * labels from the maps, and locks or unlocks the customer original supply price field
         * according to isEditMap.
         */
        @Override
        public void itemClick(String name, String val) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            // The clicked value is the product id; its four prices are taken from the maps filled
            // by the latest response.
            productId = val;
            LogUtil.logDebug(getClass().toString(), "productId=" + productId + ",isSelectProduct"
                    + String.valueOf(isSelectProduct));
            chuChangJia.setText(chuchangjiaMap.get(val));
            yuanGongJia.setText(yuanGongJiaMap.get(val));
            gongHuoJia.setText(lingShouGongHuoJiaMap.get(val));
            jianYiLingShouJia.setText(jianYiLingShouJiaMap.get(val));

            xuanZeChanPin.setText(name);


            // The same unit goes into all four labels; for a product whose proUnit is 箱 each label
            // reads (元/箱).
            chuChangJiaDanWei.setText("(元/" + proUnitMap.get(val) + ")");
            keHuYuanGongJiaDanWei.setText("(元/" + proUnitMap.get(val) + ")");
            lingShouShangGongHuoJiaDanWei.setText("(元/" + proUnitMap.get(val) + ")");
            jianYiLingShouJiaDanWei.setText("(元/" + proUnitMap.get(val) + ")");

            //客户员工价  isEdit true 可编辑  false 不可编辑
            isEdit = isEditMap.get(val);
            // With isEdit false the field keeps the server price but cannot take focus or show a
            // cursor, so the user cannot type into it, and gray text marks it as fixed; true
            // restores focus and black text.
            if (!isEdit) {
                yuanGongJia.setCursorVisible(false);
                yuanGongJia.setFocusable(false);
                yuanGongJia.setFocusableInTouchMode(false);
                yuanGongJia.setTextColor(getResources().getColor(android.R.color.darker_gray));
            } else {
                yuanGongJia.setCursorVisible(true);
                yuanGongJia.setFocusable(true);
                yuanGongJia.setFocusableInTouchMode(true);
                yuanGongJia.setTextColor(getResources().getColor(android.R.color.black));
            }

        }
    }


    /**
     * Posts argsTo with the id added; on an accepted response it shows the server's msg and
     * returns the current lists through back(), while failures only log or toast and leave the
     * screen open.
     */
    private class AddAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            try {
                // put replaces any earlier id in argsTo, so repeated runs send a single id value.
                argsTo.put("id", id);

                result = HttpUtils.httpPost("/app/sale/approach/approach-list-add.action",
                        argsTo);
                LogUtil.logDebug("", result);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询失败", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                JSONObject json = JsonUtils.getJSONObject(JinChangListAddNewActivity.this,
                        resultStr);
                if (null != json && JsonUtils.isReturnRight(JinChangListAddNewActivity.this,
                        json)) {
                    ToastUtil.show(json.getString("msg"));
                    back();
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询信息失败", e);
                ToastUtil.show("查询信息失败");
            }
        }
    }

}
