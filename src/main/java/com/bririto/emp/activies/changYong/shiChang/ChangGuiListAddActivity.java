/*
 * Collects one promotion entry on an Android screen and hands it back to the launching screen as a
 * result. The user first picks a site through the wangDianName search, which sets wdId, and then a
 * product through the chanPinName search, which is limited to that wdId. The user then fills in
 * prices, total volume, dates and one or more cost rows, which ListAddInitAsyncTask builds from
 * cost types fetched from the server. On save, each filled cost row is appended as one index
 * across many parallel string lists seeded from the incoming Intent, and all the lists go back
 * under the same keys with result code 100. The per-row *BenCi lists and the result lists must
 * each grow in step, because every loop pairs them by index.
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
import android.widget.LinearLayout;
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
 * Reads any earlier entries from the Intent extras and returns them with the new ones appended
 * under the same extra names, so a caller can pass the result straight back in to keep adding
 * entries.
 */
public class ChangGuiListAddActivity extends
		BaseMenuSherlockActionBar {

	/**
	 * Filled in by the date watchers on kaiShiShiJian and jieShuShiJian as two months after the
	 * end date, and can still be changed through its own date picker.
	 */
	private EditText heXiaoShiJian;
	private EditText kaiShiShiJian;
	/** 网点 */
	private Boolean isSelectWd = false;
	/** 产品 */
	private Boolean isSelectProduct = false;
	/**
	 * Request parameters posted by AddAsyncTask, which adds only the "id" key to them.
	 */
	private Map<String, String> argsTo = new HashMap<String, String>();
	private TextView xuanZeWangDian;
	private TextView xuanZeChanPin;
	/**
	 * Shared by both search tasks. Each task dismisses the popup stored here before it stores its
	 * own, and each item click dismisses it again.
	 */
	private PopupWindow popupWindow;
	private AutoCompleteTextView wangDianName;
	private TextView chuChangJiaDanWei;
	private TextView yuanGongJiaDanWei;
	private TextView xianGongJiaDanWei;
	private TextView yuanLingShouJiaDanWei;
	private TextView xianLingShouJiaDanWei;
	private TextView yuJiXiaoLiangDanWei;
	/** 价格单位 */
	private String jiaGeDanWei = "";
	/** 销量单位 */
	private String xiaoLiangDanWei = "";
	/**
	 * Changes to this field's text start product searches, but only after a site has been picked.
	 * See initProduct.
	 */
	private AutoCompleteTextView chanPinName;
	/** 产品 */
	private Map<String, String> chuchangjiaMap = new HashMap<String, String>();
	/** 产品 */
	private Map<String, String> proUnitMap = new HashMap<String, String>();
	/** 产品 */
	private Map<String, String> jibenUnitMap = new HashMap<String, String>();
	/** 产品 */
	private Map<String, String> yuanGongJiaMap = new HashMap<String, String>();;
	/** 产品 */
	private Map<String, String> lingShouGongHuoJiaMap = new HashMap<String, String>();;
	/** 建议零售价 */
	private Map<String, String> jianYiLingShouJiaMap = new HashMap<String, String>();;
	/** 原供价是否可编辑 */
	private Map<String, Boolean> isEditMap = new HashMap<String, Boolean>();
	/** 网点 */
	private Map<String, String> wdMap = new HashMap<String, String>();;
	/** 网点查询进度 */
	private ProgressBar wangDianProgress;
	/** 产品查询进度 */
	private ProgressBar productProgress;

	/**
	 * This is the first of the parallel result lists. Each list is replaced by the Intent extra of
	 * the same name when that extra is present, and save appends exactly one value to every list
	 * for each filled cost row. For example, lists that arrive with 2 entries and a save with 3
	 * filled rows leave 5 entries in each list, and index i in every list describes the same row.
	 */
	private ArrayList<String> wangDians = new ArrayList<String>();
	private ArrayList<String> wangDianNames = new ArrayList<String>();
	private ArrayList<String> chanPinIds = new ArrayList<String>();
	private ArrayList<String> chanPinNames = new ArrayList<String>();
	private ArrayList<String> chuChangJias = new ArrayList<String>();
	private ArrayList<String> feiYongEs = new ArrayList<String>();
	private ArrayList<String> zhiFuFangShiIds = new ArrayList<String>();
	private ArrayList<String> zhiFuFangShiNames = new ArrayList<String>();
	private ArrayList<String> heXiaoShiJians = new ArrayList<String>();
	private ArrayList<String> fuZeRens = new ArrayList<String>();
	private ArrayList<String> jiRuBuMenIds = new ArrayList<String>();
	private ArrayList<String> jiRuBuMenNames = new ArrayList<String>();
	private ArrayList<String> jiRuFangAnIds = new ArrayList<String>();
	private ArrayList<String> jiRuFangAnNames = new ArrayList<String>();
	private ArrayList<String> yuanGongJias = new ArrayList<String>();
	private ArrayList<String> xianGongJias = new ArrayList<String>();
	private ArrayList<String> yuanLingShouJias = new ArrayList<String>();
	private ArrayList<String> xianLingShouJias = new ArrayList<String>();
	private ArrayList<String> yuJiXiaoLiangs = new ArrayList<String>();
	private ArrayList<String> zheKouLvs = new ArrayList<String>();
	private ArrayList<String> kaiShiShiJians = new ArrayList<String>();
	private ArrayList<String> jieShuShiJians = new ArrayList<String>();
	private ArrayList<String> feiYongMiaoShus = new ArrayList<String>();
	private ArrayList<String> beiZhus = new ArrayList<String>();
	private ArrayList<String> feiYongLeiXingNames = new ArrayList<String>();
	private ArrayList<String> feiYongLeiXingNums = new ArrayList<String>();
	private EditText jieShuShiJian;
	private EditText fuZeRen;
	private EditText yuJiXiaoLiang;
	private EditText chuChangJia;
	private EditText yuanGongJia;
	private EditText xianGongJia;
	private EditText yuanLingShouJia;
	private EditText xianLingShouJia;
	private EditText beiZhu;
	private Button cleanProduct;
	private Button cleanWD;
	private LinearLayout feiYongLeiXingLayout;
	/**
	 * Copied from isEditMap when a product is picked, and decides whether yuanGongJia accepts
	 * input.
	 */
	private Boolean isEdit;
	/**
	 * These per-screen row lists gain one entry each for every cost type, in server order, inside
	 * ListAddInitAsyncTask. Both loops in the save handler read index i from all seven lists as
	 * one row, so these lists must be appended together.
	 */
	private List<String> feiYongLeiXingNumBenCi = new ArrayList<String>();
	private List<String> feiYongLeiXingNameBenCi = new ArrayList<String>();
	private List<EditText> feiYongEBenCi = new ArrayList<EditText>();
	private List<Spinner> zhiFuFangShiBenCi = new ArrayList<Spinner>();
	private List<Spinner> jiRuBuMenBenCi = new ArrayList<Spinner>();
	private List<Spinner> jiRuFangAnBenCi = new ArrayList<Spinner>();
	private List<EditText> feiYongMiaoShuBenCi = new ArrayList<EditText>();
	/**
	 * An empty or null value means no site is picked. It is set by the site item click and cleared
	 * by cleanWD. The product search and save both refuse to run while it is empty.
	 */
	private String wdId;
	/**
	 * Set only by the product item click and cleared by cleanProductMethod and cleanWD. Save
	 * refuses to run while it is empty.
	 */
	private String productId;
	private String id;
	
	/**
	 * Inflates the back_save menu, whose menuBack and menuSave items are handled in
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}

	/**
	 * Back finishes the screen without building a result. Save checks the inputs in a fixed order
	 * and stops at the first failure with a toast. It then turns every filled cost row into one
	 * appended entry and returns everything through initBackArgs. Every early exit still passes
	 * the item to the base class handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menuBack) {
			finishActivity();
		} else if (itemId == R.id.menuSave) {
			// Checks run top to bottom: site, product, then each required text field. The user
			// sees only the first message that applies.
			if (StringUtils.isEmpty(this.wdId)) {
				ToastUtil.show("请选择网点再提交");
				return super.onOptionsItemSelected(item);
			}
			if (StringUtils.isEmpty(this.productId)) {
				ToastUtil.show("请选择产品再提交");
				return super.onOptionsItemSelected(item);
			}
			String chuChangJiaString = this.chuChangJia.getText().toString();
			if (StringUtils.isEmpty(chuChangJiaString)) {
				ToastUtil.show("标准出厂价不能为空");
				return super.onOptionsItemSelected(item);
			}
			String yuanGongJiaString = yuanGongJia.getText().toString();
			if (StringUtils.isEmpty(yuanGongJiaString)) {
				ToastUtil.show("客户原供价不能为空");
				return super.onOptionsItemSelected(item);
			}
			String xianGongJiaVal = xianGongJia.getText().toString();
			if (StringUtils.isEmpty(xianGongJiaVal)) {
				ToastUtil.show("客户现供价不能为空");
				return super.onOptionsItemSelected(item);
			}
			String yuanLingShouJiaVal = yuanLingShouJia.getText().toString();
			if (StringUtils.isEmpty(yuanLingShouJiaVal)) {
				ToastUtil.show("原零售价不能为空");
				return super.onOptionsItemSelected(item);
			}
			String xianLingShouJiaVal = this.xianLingShouJia.getText()
					.toString();
			if (StringUtils.isEmpty(xianLingShouJiaVal)) {
				ToastUtil.show("活动期零售价不能为空");
				return super.onOptionsItemSelected(item);
			}
			String yuJiXiaoLiangVal = this.yuJiXiaoLiang.getText().toString();
			if (StringUtils.isEmpty(yuJiXiaoLiangVal)) {
				ToastUtil.show("总预计销量不能为空");
				return super.onOptionsItemSelected(item);
			}
			// The emptiness check comes first, so this format check only sees non-empty text.
			// Together they guard the Double.parseDouble call further down.
			if (!StringUtils.isNumber(yuJiXiaoLiangVal)) {
				ToastUtil.show("总预计销量格式不正确");
				return super.onOptionsItemSelected(item);
			}
			String fuZeRenString = this.fuZeRen.getText().toString();
			if (StringUtils.isEmpty(fuZeRenString)) {
				ToastUtil.show("负责人不能为空");
				return super.onOptionsItemSelected(item);
			}
			String kaiShiShiJianVal = this.kaiShiShiJian.getText().toString();
			if (StringUtils.isEmpty(kaiShiShiJianVal)) {
				ToastUtil.show("开始执行时间不能为空");
				return super.onOptionsItemSelected(item);
			}
			String jieShuShiJianVal = this.jieShuShiJian.getText().toString();
			if (StringUtils.isEmpty(jieShuShiJianVal)) {
				ToastUtil.show("结束执行时间不能为空");
				return super.onOptionsItemSelected(item);
			}
			String heXiaoShiJianString = this.heXiaoShiJian.getText()
					.toString();
			if (StringUtils.isEmpty(heXiaoShiJianString)) {
				ToastUtil.show("预计核销时间不能为空");
				return super.onOptionsItemSelected(item);
			}
			// A cost row counts as filled only when its feiYongE text is non-empty. Only filled
			// rows must have a payment method and a department, while jiRuFangAn may stay empty.
			// Rows left blank are skipped in every later loop.
			Boolean notEmpty = false;
			// 判断是否有一条数据非空
			for (int i = 0; i < feiYongEBenCi.size(); i++) {
				EditText feiYongEView = feiYongEBenCi.get(i);
				LogUtil.logDebug("feiYongEView==" + feiYongEView.getText().toString());
				if (!StringUtils.isEmpty(feiYongEView.getText().toString())) {
					notEmpty = true;
					String name = feiYongLeiXingNameBenCi.get(i);
					// 判断费用支付方式
					Spinner zhiFuFangShi = zhiFuFangShiBenCi.get(i);
					String zhiFuFangShiString = zhiFuFangShi.getSelectedItem()
							.toString();
					if (StringUtils.isEmpty(zhiFuFangShiString)) {
						ToastUtil.show(name + "的费用支付方式不能为空");
						return super.onOptionsItemSelected(item);
					}
					// 判断费用计入部门
					Spinner jiRuBuMen = jiRuBuMenBenCi.get(i);
					String jiRuBuMenString = jiRuBuMen.getSelectedItem()
							.toString();
					if (StringUtils.isEmpty(jiRuBuMenString)) {
						ToastUtil.show(name + "的费用计入部门不能为空");
						return super.onOptionsItemSelected(item);
					}
					// 计入方案可以为空
				}
			}
			// This is also reached when no cost rows exist, for example because the cost types
			// failed to load.
			if (!notEmpty) {
				ToastUtil.show("请填写一条费用明细再提交");
				return super.onOptionsItemSelected(item);
			}
			// 有一条非空，其他空的不算。
			Integer numTianXie = 0;
			for (int i = 0; i < this.feiYongEBenCi.size(); i++) {
				EditText feiYongEView = feiYongEBenCi.get(i);
				if (!StringUtils.isEmpty(feiYongEView.getText().toString())) {
					numTianXie++;
				}
			}
			// Keeps the divisor non-zero.
			if (numTianXie == 0) {
				numTianXie = 1;
			}
			// This is floating-point division, and each row receives Double.toString of the share.
			// For example, "90" over 3 rows gives "30.0", and "100" over 3 rows gives
			// "33.333333333333336".
			Double xiaoLiangD = Double.parseDouble(yuJiXiaoLiangVal)
					/ numTianXie;
			// Values shared by the whole entry, such as site, product, prices, person, dates and
			// beiZhu, are copied into every filled row. Only the cost-specific values differ from
			// row to row.
			for (int i = 0; i < this.feiYongEBenCi.size(); i++) {
				EditText feiYongEView = feiYongEBenCi.get(i);
				LogUtil.logDebug("feiYongEView==" + feiYongEView.getText().toString());
				if (!StringUtils.isEmpty(feiYongEView.getText().toString())) {
					wangDians.add(wdId);
					// Stores the visible text of xuanZeWangDian, which the site item click sets to
					// the picked title.
					wangDianNames.add(this.xuanZeWangDian.getText().toString());
					chanPinIds.add(productId);
					chanPinNames.add(xuanZeChanPin.getText().toString());
					chuChangJias.add(chuChangJiaString);
					yuanGongJias.add(yuanGongJiaString);
					xianGongJias.add(xianGongJiaVal);
					yuanLingShouJias.add(yuanLingShouJiaVal);
					xianLingShouJias.add(xianLingShouJiaVal);
					yuJiXiaoLiangs.add(xiaoLiangD.toString());
					// 折扣率
					zheKouLvs.add("");
					fuZeRens.add(fuZeRenString);
					kaiShiShiJians.add(kaiShiShiJianVal);
					jieShuShiJians.add(jieShuShiJianVal);
					heXiaoShiJians.add(heXiaoShiJianString);
					feiYongLeiXingNames.add(this.feiYongLeiXingNameBenCi.get(i));
					feiYongLeiXingNums.add(this.feiYongLeiXingNumBenCi.get(i));
					feiYongEs.add(feiYongEView.getText().toString());
					Spinner zhiFuFangShi = zhiFuFangShiBenCi.get(i);
					String zhiFuFangShiString = zhiFuFangShi.getSelectedItem()
							.toString();
					zhiFuFangShiIds.add(zhiFuFangShiString);
					// The display name comes from the tag on the spinner's selected view, cast to
					// CommonsSpinnerAdapter.ViewHolder. This requires the spinner to have rendered
					// its selected view.
					CommonsSpinnerAdapter.ViewHolder zhiFuFangShiViewHolder = (CommonsSpinnerAdapter.ViewHolder) zhiFuFangShi
							.getSelectedView().getTag();
					zhiFuFangShiNames.add(zhiFuFangShiViewHolder.getTitle());
					// 费用计入部门
					Spinner jiRuBuMen = jiRuBuMenBenCi.get(i);
					String jiRuBuMenString = jiRuBuMen.getSelectedItem()
							.toString();
					jiRuBuMenIds.add(jiRuBuMenString);
					CommonsSpinnerAdapter.ViewHolder jiRuBuMenViewHolder = (CommonsSpinnerAdapter.ViewHolder) jiRuBuMen
							.getSelectedView().getTag();
					jiRuBuMenNames.add(jiRuBuMenViewHolder.getTitle());
					Spinner jiRuFangAn = jiRuFangAnBenCi.get(i);
					String jiRuFangAnVall = jiRuFangAn.getSelectedItem()
							.toString();
					// An empty plan selection adds "" to both the id list and the name list, so
					// their indices still line up with the other lists.
					if (StringUtils.isEmpty(jiRuFangAnVall)) {
						jiRuFangAnIds.add("");
						jiRuFangAnNames.add("");
					} else {
						jiRuFangAnIds.add(jiRuFangAnVall);
						CommonsSpinnerAdapter.ViewHolder jiRuFangAnViewHolder = (CommonsSpinnerAdapter.ViewHolder) jiRuFangAn
								.getSelectedView().getTag();
						jiRuFangAnNames.add(jiRuFangAnViewHolder.getTitle());
					}
					String feiYongMiaoShuVal = this.feiYongMiaoShuBenCi.get(i).getText()
							.toString();
					feiYongMiaoShus.add(feiYongMiaoShuVal);
					// The single beiZhu field is repeated into every filled row. Empty text is
					// stored as "".
					String beiZhuString = this.beiZhu.getText().toString();
					if (StringUtils.isEmpty(beiZhuString)) {
						beiZhus.add("");
					} else {
						beiZhus.add(beiZhuString);
					}
				}
			}
			// 回传参数
			initBackArgs();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called after AddAsyncTask gets a successful response, and returns the same result as a save.
	 */
	private void back() {
		initBackArgs();
	}

	/**
	 * Puts every result list under the key that initActivity reads, plus the two unit strings, and
	 * sets result code 100 before calling finishActivity. The caller must check for code 100 to
	 * read these extras.
	 */
	private void initBackArgs() {
		// 回传参数
		Intent intent = new Intent(this, ChangGuiAddActivity.class);
		intent.putStringArrayListExtra("wangDians", wangDians);
		intent.putStringArrayListExtra("wangDianNames", wangDianNames);
		intent.putStringArrayListExtra("chanPinIds", chanPinIds);
		intent.putStringArrayListExtra("chanPinNames", chanPinNames);
		intent.putStringArrayListExtra("chuChangJias", chuChangJias);
		intent.putStringArrayListExtra("yuanGongJias", yuanGongJias);
		intent.putStringArrayListExtra("xianGongJias", xianGongJias);
		intent.putStringArrayListExtra("yuanLingShouJias", yuanLingShouJias);
		intent.putStringArrayListExtra("xianLingShouJias", xianLingShouJias);
		intent.putStringArrayListExtra("yuJiXiaoLiangs", yuJiXiaoLiangs);
		intent.putStringArrayListExtra("zheKouLvs", zheKouLvs);
		intent.putStringArrayListExtra("fuZeRens", fuZeRens);
		intent.putStringArrayListExtra("kaiShiShiJians", kaiShiShiJians);
		intent.putStringArrayListExtra("jieShuShiJians", jieShuShiJians);
		intent.putStringArrayListExtra("heXiaoShiJians", heXiaoShiJians);
		// 费用
		intent.putStringArrayListExtra("feiYongLeiXingNames",
				feiYongLeiXingNames);
		intent.putStringArrayListExtra("feiYongLeiXingNums", feiYongLeiXingNums);
		intent.putStringArrayListExtra("feiYongEs", feiYongEs);
		intent.putStringArrayListExtra("zhiFuFangShiIds", zhiFuFangShiIds);
		intent.putStringArrayListExtra("zhiFuFangShiNames", zhiFuFangShiNames);
		intent.putStringArrayListExtra("jiRuBuMenIds", jiRuBuMenIds);
		intent.putStringArrayListExtra("jiRuBuMenNames", jiRuBuMenNames);
		intent.putStringArrayListExtra("jiRuFangAnNames", jiRuFangAnNames);
		intent.putStringArrayListExtra("jiRuFangAnIds", jiRuFangAnIds);
		intent.putStringArrayListExtra("feiYongMiaoShus", feiYongMiaoShus);
		intent.putStringArrayListExtra("beiZhus", beiZhus);
		intent.putExtra("jiaGeDanWei", jiaGeDanWei);
		intent.putExtra("xiaoLiangDanWei", xiaoLiangDanWei);
		setResult(100, intent);
		finishActivity();
	}

	/**
	 * Supplies activity_chang_gui_list_add as the layout id for the base activity.
	 */
	@Override
	protected void setLayoutResID() {
		this.layoutResID = R.layout.activity_chang_gui_list_add;
	}

	/**
	 * Runs in this order: it seeds the result lists from the extras, binds the views, attaches the
	 * date watchers, fills fuZeRen, wires both searches, and then starts loading the cost types.
	 * Any exception stops the remaining setup and shows a toast.
	 */
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// 费用layout
			feiYongLeiXingLayout = (LinearLayout) findViewById(R.id.feiYongLeiXingLayout);
			// Each extra replaces its empty default only when it is present. A first launch
			// therefore starts with empty lists, and a later launch carrying earlier rows keeps
			// appending to them.
			if (getIntent().hasExtra("wangDians")) {
				this.wangDians = getIntent().getStringArrayListExtra(
						"wangDians");
			}
			if (getIntent().hasExtra("wangDianNames")) {
				this.wangDianNames = getIntent().getStringArrayListExtra(
						"wangDianNames");
			}
			if (getIntent().hasExtra("chanPinIds")) {
				this.chanPinIds = getIntent()
						.getStringArrayListExtra("chanPinIds");
			}
			if (getIntent().hasExtra("chanPinNames")) {
				this.chanPinNames = getIntent().getStringArrayListExtra(
						"chanPinNames");
			}
			if (getIntent().hasExtra("chuChangJias")) {
				this.chuChangJias = getIntent().getStringArrayListExtra(
						"chuChangJias");
			}
			if (getIntent().hasExtra("yuanGongJias")) {
				this.yuanGongJias = getIntent().getStringArrayListExtra(
						"yuanGongJias");
			}
			if (getIntent().hasExtra("xianGongJias")) {
				this.xianGongJias = getIntent().getStringArrayListExtra(
						"xianGongJias");
			}
			if (getIntent().hasExtra("yuanLingShouJias")) {
				this.yuanLingShouJias = getIntent().getStringArrayListExtra(
						"yuanLingShouJias");
			}
			if (getIntent().hasExtra("xianLingShouJias")) {
				this.xianLingShouJias = getIntent().getStringArrayListExtra(
						"xianLingShouJias");
			}
			if (getIntent().hasExtra("yuJiXiaoLiangs")) {
				this.yuJiXiaoLiangs = getIntent().getStringArrayListExtra(
						"yuJiXiaoLiangs");
			}
			if (getIntent().hasExtra("zheKouLvs")) {
				this.zheKouLvs = getIntent().getStringArrayListExtra(
						"zheKouLvs");
			}
			if (getIntent().hasExtra("fuZeRens")) {
				this.fuZeRens = getIntent().getStringArrayListExtra("fuZeRens");
			}
			if (getIntent().hasExtra("kaiShiShiJians")) {
				this.kaiShiShiJians = getIntent().getStringArrayListExtra(
						"kaiShiShiJians");
			}
			if (getIntent().hasExtra("jieShuShiJians")) {
				this.jieShuShiJians = getIntent().getStringArrayListExtra(
						"jieShuShiJians");
			}
			if (getIntent().hasExtra("heXiaoShiJians")) {
				this.heXiaoShiJians = getIntent().getStringArrayListExtra(
						"heXiaoShiJians");
			}
			if (getIntent().hasExtra("feiYongLeiXingNums")) {
				this.feiYongLeiXingNums = getIntent().getStringArrayListExtra(
						"feiYongLeiXingNums");
			}
			if (getIntent().hasExtra("feiYongLeiXingNames")) {
				this.feiYongLeiXingNames = getIntent().getStringArrayListExtra(
						"feiYongLeiXingNames");
			}
			if (getIntent().hasExtra("feiYongEs")) {
				this.feiYongEs = getIntent()
						.getStringArrayListExtra("feiYongEs");
			}
			if (getIntent().hasExtra("zhiFuFangShiIds")) {
				this.zhiFuFangShiIds = getIntent().getStringArrayListExtra(
						"zhiFuFangShiIds");
			}
			if (getIntent().hasExtra("zhiFuFangShiNames")) {
				this.zhiFuFangShiNames = getIntent().getStringArrayListExtra(
						"zhiFuFangShiNames");
			}
			if (getIntent().hasExtra("jiRuBuMenIds")) {
				this.jiRuBuMenIds = getIntent().getStringArrayListExtra(
						"jiRuBuMenIds");
			}
			if (getIntent().hasExtra("jiRuBuMenNames")) {
				this.jiRuBuMenNames = getIntent().getStringArrayListExtra(
						"jiRuBuMenNames");
			}
			if (getIntent().hasExtra("jiRuFangAnIds")) {
				this.jiRuFangAnIds = getIntent().getStringArrayListExtra(
						"jiRuFangAnIds");
			}
			if (getIntent().hasExtra("jiRuFangAnNames")) {
				this.jiRuFangAnNames = getIntent().getStringArrayListExtra(
						"jiRuFangAnNames");
			}
			if (getIntent().hasExtra("feiYongMiaoShus")) {
				this.feiYongMiaoShus = getIntent().getStringArrayListExtra(
						"feiYongMiaoShus");
			}
			if (getIntent().hasExtra("beiZhus")) {
				this.beiZhus = getIntent().getStringArrayListExtra("beiZhus");
			}
			wangDianProgress = (ProgressBar) findViewById(R.id.wangDianProcess);
			productProgress = (ProgressBar) findViewById(R.id.productProcess);
			xuanZeWangDian = (TextView) findViewById(R.id.xuanZeWangDian);
			xuanZeChanPin = (TextView) findViewById(R.id.xuanZeChanPin);
			chuChangJia = (EditText) findViewById(R.id.chuChangJia);
			yuanGongJia = (EditText) findViewById(R.id.yuanGongJia);
			xianGongJia = (EditText) findViewById(R.id.xianGongJia);
			yuanLingShouJia = (EditText) findViewById(R.id.yuanLingShouJia);
			xianLingShouJia = (EditText) findViewById(R.id.xianLingShouJia);
			// 单位
			chuChangJiaDanWei = (TextView) findViewById(R.id.chuChangJiaDanWei);
			yuanGongJiaDanWei = (TextView) findViewById(R.id.yuanGongJiaDanWei);
			xianGongJiaDanWei = (TextView) findViewById(R.id.xianGongJiaDanWei);
			yuanLingShouJiaDanWei = (TextView) findViewById(R.id.yuanLingShouJiaDanWei);
			xianLingShouJiaDanWei = (TextView) findViewById(R.id.xianLingShouJiaDanWei);
			yuJiXiaoLiangDanWei = (TextView) findViewById(R.id.yuJiXiaoLiangDanWei);
			kaiShiShiJian = (EditText) findViewById(R.id.kaiShiShiJian);
			CommonsUtil.initDatePickerDialog(kaiShiShiJian, this);
			// Both dates are needed before this watcher does anything. A start date after the end
			// date clears kaiShiShiJian, which fires this watcher again with empty text and
			// returns at once. Otherwise heXiaoShiJian is set to the end date plus two months. The
			// watcher reads jieShuShiJian, which is only bound further down, so it relies on no
			// text change reaching kaiShiShiJian before then.
			kaiShiShiJian.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							// 开始时间晚于结束时间则清空，否则按结束时间设置核销时间
							try{
								String kaiShiTime = kaiShiShiJian.getText().toString();
								// Empty text also arrives from the reset setText("") below, and it
								// exits here without a toast.
								if (kaiShiTime.isEmpty()) {
									return;
								}
								String jinChangMonth = jieShuShiJian.getText().toString();
								if (jinChangMonth.isEmpty()) {
									return;
								}
								Date date = DateUtils.DATE_PATTERN_FORMAT.parse(jinChangMonth);
								// 开始执行时间不能晚于结束执行时间
								Date kaiShiTimeDate = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiTime);
								// Only a start date strictly after the end date is rejected, so
								// equal dates are accepted.
								if (kaiShiTimeDate.after(date)) {
									kaiShiShiJian.setText("");
									ToastUtil.show("开始执行时间不能晚于结束执行时间");
								} else {
									Calendar calendar = Calendar
											.getInstance();
									calendar.setTime(date);
									// Calendar.add clamps the day to the target month. For
									// example, an end date on the 31st that lands in a 30-day
									// month gives the 30th.
									calendar.add(Calendar.MONTH, 2);
									heXiaoShiJian.setText(DateUtils.DATE_PATTERN_FORMAT
											.format(calendar.getTime()));
								}
							}catch(Exception e) {
								LogUtil.logError(getClass().toString(),"设置核销时间出错", e);
								ToastUtil.show("设置核销时间出错");
							}
						}
					});
			// 核销时间设置为结束执行时间后2个月
			jieShuShiJian = (EditText) findViewById(R.id.jieShuShiJian);
			CommonsUtil.initDatePickerDialog(jieShuShiJian, this);
			// A start date after the end date clears both the end date and heXiaoShiJian and shows
			// a toast. When no start date is set, only the end date is used. Otherwise
			// heXiaoShiJian becomes two months after the end date, with the original day of the
			// month put back.
			jieShuShiJian.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							try{
								String jinChangMonth = jieShuShiJian.getText().toString();
								if (jinChangMonth.isEmpty()) {
									return;
								}
								Date date = DateUtils.DATE_PATTERN_FORMAT.parse(jinChangMonth);
								String kaiShiTime = kaiShiShiJian.getText().toString();
								if (!kaiShiTime.isEmpty()) {
									Date kaiShiTimeDate = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiTime);
									// 结束执行时间不能早于开始执行时间
									if (kaiShiTimeDate.after(date)) {
										jieShuShiJian.setText("");
										heXiaoShiJian.setText("");
										ToastUtil.show("结束执行时间不能早于开始执行时间");
										return;
									}								
								}
								Calendar calendar = Calendar
										.getInstance();
								calendar.setTime(date);
								Integer day = calendar.get(Calendar.DAY_OF_MONTH);
								calendar.add(Calendar.MONTH, 2);
								// Calendar is lenient by default, so putting back a day the target
								// month lacks rolls forward. For example, the 31st plus two months
								// into a 30-day month first clamps to the 30th, and setting the
								// day back to 31 then rolls over to the 1st of the following
								// month.
								calendar.set(Calendar.DAY_OF_MONTH, day);
								heXiaoShiJian.setText(DateUtils.DATE_PATTERN_FORMAT
										.format(calendar.getTime()));
							}catch(Exception e) {
								LogUtil.logError(getClass().toString(),"设置核销时间出错", e);
								ToastUtil.show("设置核销时间出错");
							}
						}
					});
			// Also has a date picker, so the user can override the value computed by the watchers.
			heXiaoShiJian = (EditText) findViewById(R.id.heXiaoShiJian);
			CommonsUtil.initDatePickerDialog(heXiaoShiJian, this);
			yuJiXiaoLiang = (EditText) findViewById(R.id.yuJiXiaoLiang);
			fuZeRen = (EditText) findViewById(R.id.fuZeRen);
			// 设置人员
			fuZeRen.setText(CommonsUtil.getCurrentEmp());
			beiZhu = (EditText) findViewById(R.id.beiZhu);
			initWD();
			initProduct();
			// The cost rows appear only after this task finishes. Until then the *BenCi lists are
			// empty, and save reports that no cost row is filled.
			new ListAddInitAsyncTask().execute();
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}
	}

	/**
	 * With a threshold of 1, each text change runs the watcher. Empty text does nothing, which
	 * also covers the setText("") calls in the clear methods. Without a picked site it shows a
	 * toast, and otherwise it shows the progress bar and starts a new SearchProductAsyncTask for
	 * the current text.
	 */
	private void initProduct() {
		this.chanPinName = (AutoCompleteTextView) findViewById(R.id.chanPinName);
		this.chanPinName.setThreshold(1);
		this.chanPinName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					LogUtil.logDebug("isSelectProduct",
							isSelectProduct + "");
					if (StringUtils.isEmpty(chanPinName
							.getText().toString())) {
						LogUtil.logDebug("",
								"chanPinName为true，不显示");
					} else if (StringUtils.isEmpty(wdId)) {
						ToastUtil.show("请先选择网点再选择产品");
					} else {
						productProgress.setVisibility(View.VISIBLE);
						new SearchProductAsyncTask().execute();
					}
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "查询网点信息出错", e);
					ToastUtil.show("查询网点信息出错");
				}
			}
		});
		this.cleanProduct = ((Button) findViewById(R.id.cleanProduct));
		this.cleanProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
	 * Clears the product selection, its prices and its unit labels, and puts "无" back into
	 * xuanZeChanPin. It runs from the cleanProduct button and after every site pick, because the
	 * product lookups depend on wdId.
	 */
	private void cleanProductMethod() {
		this.chanPinName.setText("");
		this.productId = "";
		this.chuChangJia.setText("");
		this.yuanGongJia.setText("");
		this.yuanLingShouJia.setText("");
		this.xianLingShouJia.setText("");
		this.xuanZeChanPin.setText("无");
		this.xianGongJia.setText("");
		this.chuChangJiaDanWei.setText("");
		this.yuanGongJiaDanWei.setText("");
		this.xianGongJiaDanWei.setText("");
		this.yuanLingShouJiaDanWei.setText("");
		this.xianLingShouJiaDanWei.setText("");
		this.yuJiXiaoLiangDanWei.setText("");
	}

	/**
	 * Binds the site search field and attaches wdTextWatcher to it. Its clear button resets both
	 * the site and the product, because the product choice depends on wdId.
	 */
	private void initWD() {
		this.wangDianName = (AutoCompleteTextView) findViewById(R.id.wangDianName);
		this.wangDianName.setThreshold(1);
		initWdTextChangListener();
		// 添加清理按钮
		this.cleanWD = ((Button) findViewById(R.id.cleanWD));
		this.cleanWD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					wangDianName.setText("");
					wdId = "";
					chanPinName.setText("");
					productId = "";
					chuChangJia.setText("");
					yuanGongJia.setText("");
					yuanLingShouJia.setText("");
					xianLingShouJia.setText("");
					xuanZeWangDian.setText("无");
					xuanZeChanPin.setText("无");
					xianGongJia.setText("");
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "清除失败", e);
					ToastUtil.show("清除失败");
				}
			}
		});
	}

	private void initWdTextChangListener() {
		// 网点的输入框绑定一个事件
		this.wangDianName.addTextChangedListener(wdTextWatcher);
	}

	/**
	 * Any non-empty text in wangDianName shows the site progress bar and starts a
	 * SearchWianDianAsyncTask. Unlike the product watcher, it has no precondition. isSelectWd is
	 * only logged here.
	 */
	TextWatcher wdTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				LogUtil.logDebug("网点输入框内容改变-网点内容改变=", "isSelectWd="
						+ isSelectWd);
				LogUtil.logDebug(this.getClass().toString(),
						"网点内容改变查询isSelectWd=" + isSelectWd);
				if (!StringUtils.isEmpty(wangDianName.getText().toString())) {
					wangDianProgress.setVisibility(View.VISIBLE);
					new SearchWianDianAsyncTask().execute();
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询网点信息出错", e);
				ToastUtil.show("查询网点信息出错");
			}
		}
	};

	/**
	 * 支付方式
	 * 
	 * @param zhiFuFangShi
	 * @param json
	 * @throws JSONException
	 */
	private void initZhiFu(Spinner zhiFuFangShi, JSONObject json)
			throws JSONException {
		// The spinner entries start with a placeholder whose title is "请选择" and whose value is "".
		// After it comes one entry per "payment" element, mapping name to title and id to value. A
		// missing key throws JSONException, which aborts row building in ListAddInitAsyncTask.
		JSONArray roles = json.getJSONArray("payment");
		List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
		Map<String, Object> mapNull = new HashMap<String, Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value", "");
		listRoleArgs.add(mapNull);
		JSONObject obj = null;
		for (int i = 0; i < roles.length(); i++) {
			obj = roles.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			map.put("value", obj.get("id"));
			listRoleArgs.add(map);
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
				listRoleArgs);
		zhiFuFangShi.setAdapter(adapter);
	}

	/**
	 * 计入部门
	 * 
	 * @param jiRuBuMen
	 * @param json
	 * @throws JSONException
	 */
	private void initBuMen(Spinner jiRuBuMen, JSONObject json)
			throws JSONException {
		// Builds the list the same way as initZhiFu from "costDepts", then preselects the entry
		// whose id equals the DEPT_ID_KEY preference. The index is i+1 because the placeholder
		// takes position 0. With no match the placeholder stays selected, and with several matches
		// the last one wins. The comparison uses equals against a String, so a non-string JSON id
		// never matches.
		JSONArray roles = json.getJSONArray("costDepts");

		List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
		Map<String, Object> mapNull = new HashMap<String, Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value", "");
		listRoleArgs.add(mapNull);
		JSONObject obj = null;
		// 设置所属部门以默认选择
		int select = 0;
		for (int i = 0; i < roles.length(); i++) {
			obj = roles.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			map.put("value", obj.get("id"));
			listRoleArgs.add(map);
			LogUtil.logDebug("id=" + obj.get("id") + ",deptId="
					+ CommonsUtil.getSharedPreferencesVal("DEPT_ID_KEY", ""));
			if (obj.get("id").equals(
					CommonsUtil.getSharedPreferencesVal("DEPT_ID_KEY", ""))) {
				select = i+1;
			}
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
				listRoleArgs);
		jiRuBuMen.setAdapter(adapter);
		jiRuBuMen.setSelection(select);
	}

	/**
	 * 计入方案
	 * 
	 * @param jiRufangAn
	 * @param json
	 * @throws JSONException
	 */
	private void initFangAn(Spinner jiRufangAn, JSONObject json)
			throws JSONException {
		// Same structure as initZhiFu, built from "costPlans". Its placeholder is the empty
		// selection that save accepts for this optional field.
		JSONArray roles = json.getJSONArray("costPlans");
		List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
		Map<String, Object> mapNull = new HashMap<String, Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value", "");
		listRoleArgs.add(mapNull);
		JSONObject obj = null;
		for (int i = 0; i < roles.length(); i++) {
			obj = roles.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			map.put("value", obj.get("id"));
			listRoleArgs.add(map);
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
				listRoleArgs);
		jiRufangAn.setAdapter(adapter);
	}

	/**
	 * Calls super first and then drops the references. Async tasks that finish afterwards see
	 * these nulled fields, and any exception they raise falls into their own catch blocks.
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			this.id = null;
			this.heXiaoShiJian = null;
			this.kaiShiShiJian = null;
			this.jieShuShiJian = null;
			this.wdId = null;
			this.cleanWD = null;
			this.productId = null;
			this.cleanProduct = null;
			this.chuChangJia = null;
			this.yuanGongJia = null;
			this.xianGongJia = null;
			this.xianLingShouJia = null;
			this.yuanLingShouJia = null;
			this.yuJiXiaoLiang = null;
			this.isSelectWd = null;
			this.isSelectProduct = null;
			this.argsTo = null;
			this.xuanZeWangDian = null;
			this.xuanZeChanPin = null;
			this.popupWindow = null;
			this.proUnitMap = null;
			this.jibenUnitMap = null;
			this.chuchangjiaMap = null;
			this.yuanGongJiaMap = null;
			this.lingShouGongHuoJiaMap = null;
			this.jianYiLingShouJiaMap = null;
			this.wdMap = null;
			this.wangDianProgress = null;
			this.productProgress = null;
			this.wangDians = null;
			this.wangDianNames = null;
			this.chanPinIds = null;
			this.chanPinNames = null;
			this.chuChangJias = null;
			this.feiYongEs = null;
			this.zhiFuFangShiIds = null;
			this.zhiFuFangShiNames = null;
			this.heXiaoShiJians = null;
			this.fuZeRens = null;
			this.jiRuBuMenIds = null;
			this.jiRuBuMenNames = null;
			this.jiRuFangAnIds = null;
			this.jiRuFangAnNames = null;
			this.yuanGongJias = null;
			this.xianGongJias = null;
			this.yuanLingShouJias = null;
			this.xianLingShouJias = null;
			this.yuJiXiaoLiangs = null;
			this.zheKouLvs = null;
			this.kaiShiShiJians = null;
			this.jieShuShiJians = null;
			this.feiYongMiaoShus = null;
			this.beiZhus = null;
			this.feiYongLeiXingNames = null;
			this.feiYongLeiXingNums = null;
			this.feiYongLeiXingLayout = null;
			this.isEdit = null;
			this.feiYongLeiXingNumBenCi = null;
			this.feiYongLeiXingNameBenCi = null;
			this.feiYongEBenCi = null;
			this.zhiFuFangShiBenCi = null;
			this.jiRuBuMenBenCi = null;
			this.jiRuFangAnBenCi = null;
			this.feiYongMiaoShuBenCi = null;
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁出错", e);
			ToastUtil.show("销毁出错");
		}
	}

	/**
	 * Posts argsTo, with "id" added, to the approach-list-add action. On a response that JsonUtils
	 * accepts, it shows the returned "msg" and returns the result through back().
	 */
	private class AddAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				argsTo.put("id", id);
				// A failed request is logged and leaves result null, which is passed on to
				// onPostExecute.
				result = HttpUtils.httpPost(
						"/app/sale/approach/approach-list-add.action", argsTo);
				LogUtil.logDebug("", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(
						ChangGuiListAddActivity.this, resultStr);
				// A null or rejected response ends here, without a result and without finishing
				// the screen.
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(ChangGuiListAddActivity.this, json)) {
					return;
				}
				ToastUtil.show(json.getString("msg"));
				back();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			}
		}
	}

	/**
	 * Searches the products for the current chanPinName text, limited to wdId. The task also
	 * serves as the click listener for the suggestions it shows, so the lookup maps it fills are
	 * the ones that itemClick reads.
	 */
	private class SearchProductAsyncTask extends AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String wdName = chanPinName.getText()
						.toString();
				Map<String, String> args = new HashMap<String, String>();
				args.put("productName", wdName);
				args.put("wangdianIds", wdId);
				result = HttpUtils.httpPost(
						"/app/common/common/product-wd-zheKou.action", args);
				LogUtil.logDebug("", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(
						ChangGuiListAddActivity.this, resultStr);
				if (json == null) {
					return;
				} else if (!JsonUtils.isReturnRight(
						ChangGuiListAddActivity.this, json)) {
					return;
				}
				// Removes any earlier popup before a new one takes its place.
				if (null != popupWindow) {
					popupWindow.dismiss();
				}
				JSONArray objArray = json.getJSONArray("products");
				// An empty result shows an information popup in place of suggestions.
				if (objArray.length() <= 0) {
					productProgress.setVisibility(View.GONE);
					popupWindow = AutoCompleteAdapter
							.initPopupWindowInfo(ChangGuiListAddActivity.this,
									chanPinName, "没有符合条件的产品信息,请输入空格或产品名称进行查询。");
					return;
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				JSONObject obj = null;
				for (int i = 0; i < objArray.length(); i++) {
					obj = objArray.optJSONObject(i);
					// Each field is read with getString or getBoolean, so a missing key throws.
					// The catch block below then shows a toast, and no popup is built for this
					// response.
					String key = obj.getString("id");
					String chuchangjia = obj.getString("chuchangjia");
					String yuangongjia = obj.getString("yuangongjia");
					//建议零售价
					String thisPrice = obj.getString("thisPrice");
					String lingShouGongHuoJia = obj
							.getString("lingShouGongHuoJia");
					isEditMap.put(key, obj.getBoolean("isEdit"));
					// All lookup maps are keyed by product id and never cleared, so an id from
					// an earlier search still resolves. A repeated id keeps the values from the
					// latest response.
					proUnitMap.put(key, obj.getString("proUnit"));
					jibenUnitMap.put(key, obj.getString("jibenUnit"));
					chuchangjiaMap.put(key, chuchangjia);
					yuanGongJiaMap.put(key, yuangongjia);
					lingShouGongHuoJiaMap.put(key, lingShouGongHuoJia);
					jianYiLingShouJiaMap.put(key, thisPrice);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", obj.getString("name"));
					map.put("value", obj.getString("id"));
					// Routes a click on this suggestion back to this task's itemClick.
					map.put("onAutoCompleteItemClickListener", this);
					list.add(map);
				}
				popupWindow = AutoCompleteAdapter.initPopupWindow(
						ChangGuiListAddActivity.this, list,
						chanPinName);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			} finally {
				if (productProgress != null) {
					productProgress.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void itemClick(String name, String val) {
			// 关闭弹出框
			if (null != popupWindow) {
				popupWindow.dismiss();
			}
			// The clicked value is the product id, the key of the lookup maps below.
			productId = val;
			LogUtil.logDebug(this.getClass().toString(),
					"productId=" + productId + ",isSelectProduct"
							+ isSelectProduct);
			// 设置产品文本值
			chuChangJia.setText(chuchangjiaMap.get(val));
			// 原供价与现供价默认相同
			yuanGongJia.setText(yuanGongJiaMap.get(val));
			xianGongJia.setText(yuanGongJiaMap.get(val));
			jiaGeDanWei = proUnitMap.get(val);
			xiaoLiangDanWei = jibenUnitMap.get(val);
			// 单位填充
			chuChangJiaDanWei.setText("(元/" + proUnitMap.get(val) + ")");
			yuanGongJiaDanWei.setText("(元/" + proUnitMap.get(val) + ")");
			xianGongJiaDanWei.setText("(元/" + proUnitMap.get(val) + ")");
			yuanLingShouJiaDanWei.setText("(元/" + proUnitMap.get(val) + ")");
			xianLingShouJiaDanWei.setText("(元/" + proUnitMap.get(val) + ")");
			yuJiXiaoLiangDanWei.setText("(" + jibenUnitMap.get(val) + ")");
			// 显示所选的文本
			xuanZeChanPin.setText(name);
			// 原供价是否可编辑
			isEdit = isEditMap.get(val);
			// A locked yuanGongJia cannot take focus and is shown in gray, but its value is still
			// read and checked on save.
			if (!isEdit) {
				yuanGongJia.setCursorVisible(false);
				yuanGongJia.setFocusable(false);
				yuanGongJia.setFocusableInTouchMode(false);
				yuanGongJia.setTextColor(getResources().getColor(
						android.R.color.darker_gray));
			} else {
				yuanGongJia.setCursorVisible(true);
				yuanGongJia.setFocusable(true);
				yuanGongJia.setFocusableInTouchMode(true);
				yuanGongJia.setTextColor(getResources().getColor(
						android.R.color.black));
			}
		}
	}

	/**
	 * Searches the sites for the current wangDianName text and shows "name(number)" suggestions.
	 * The task also serves as the click listener that sets wdId.
	 */
	private class SearchWianDianAsyncTask extends AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String wdName = wangDianName.getText().toString();
				Map<String, String> args = new HashMap<String, String>();
				args.put("wangdianName", wdName);
				result = HttpUtils.httpPost(
						"/app/common/common/wangdian-suo-shu.action", args);
				LogUtil.logDebug("", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询网点信息失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(
						ChangGuiListAddActivity.this, resultStr);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(ChangGuiListAddActivity.this, json)) {
					return;
				}
				if (null != popupWindow) {
					popupWindow.dismiss();
				}
				JSONArray objArray = json.getJSONArray("wangdians");
				if (objArray.length() > 0) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					JSONObject obj = null;
					for (int i = 0; i < objArray.length(); i++) {
						obj = objArray.optJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// The display title doubles as the wdMap key. For example, name "A" with
						// number "01" gives the key "A(01)". Two sites with the same title keep
						// only the later id.
						String key = obj.getString("name") + "(" + obj.getString("number") + ")";
						String val = obj.getString("id");
						wdMap.put(key, val);
						map.put("title", key);
						map.put("value", val);
						map.put("onAutoCompleteItemClickListener", this);
						list.add(map);
					}
					popupWindow = AutoCompleteAdapter.initPopupWindow(
							ChangGuiListAddActivity.this, list,
							wangDianName);
					wangDianProgress.setVisibility(View.GONE);
				} else {
					wangDianProgress.setVisibility(View.GONE);
					popupWindow = AutoCompleteAdapter
							.initPopupWindowInfo(ChangGuiListAddActivity.this,
									wangDianName, "没有符合条件的网点信息,请输入空格或网点名称进行查询。");
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询网点信息失败", e);
				ToastUtil.show("查询网点信息失败");
			}
		}

		@Override
		public void itemClick(String name, String val) {
			// 关闭弹出框
			if (null != popupWindow) {
				popupWindow.dismiss();
			}
			// Looks up wdId by the clicked title. The map entry for that title holds the same id
			// that was passed in as val.
			wdId = wdMap.get(name);
			xuanZeWangDian.setText(name);
			// Picking a site always resets the product, since the product lookups were built for
			// the previous wdId.
			cleanProductMethod();
		}
	}

	/**
	 * Posts with no parameters to load the cost types and the spinner choices. It then inflates
	 * one cost row per costTypes element into feiYongLeiXingLayout.
	 */
	private class ListAddInitAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				result = HttpUtils.httpPost(
						"/app/sale/promotion/promotion-list-add-ui.action",
						args);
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
				JSONObject json = JsonUtils.getJSONObject(
						ChangGuiListAddActivity.this, resultStr);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(ChangGuiListAddActivity.this, json)) {
					return;
				}
				// The same response also supplies "payment", "costDepts" and "costPlans", and
				// every row's spinners are built from those three arrays.
				JSONArray costTypes = json.getJSONArray("costTypes");
				if (costTypes.length() <= 0) {
					ToastUtil.show("没有费用类型");
				} else {
					// 加载费用类型
					for (int i = 0; i < costTypes.length(); i++) {
						JSONObject obj = costTypes.optJSONObject(i);
						View viewHead = getLayoutInflater().inflate(R.layout.view_chang_gui_fei_yong_list, null);
						TextView feiYongMingCheng = (TextView) viewHead.findViewById(R.id.feiYongMingCheng);
						feiYongMingCheng.setText(obj.getString("name"));
						// When "number" is missing, an empty string is stored, so
						// feiYongLeiXingNumBenCi keeps the same length as the other row lists.
						if (obj.has("number")) {
							feiYongLeiXingNumBenCi
							.add(obj.getString("number"));
						} else {
							feiYongLeiXingNumBenCi.add("");
						}
						
						feiYongLeiXingNameBenCi.add(obj.getString("name"));
						EditText feiYongE = (EditText) viewHead
								.findViewById(R.id.feiYongE);
						feiYongEBenCi.add(feiYongE);
						Spinner zhiFuFangShi = (Spinner) viewHead
								.findViewById(R.id.zhiFuFangShi);
						initZhiFu(zhiFuFangShi, json);
						zhiFuFangShiBenCi.add(zhiFuFangShi);
						// 计入部门
						Spinner jiRuBuMen = (Spinner) viewHead
								.findViewById(R.id.jiRuBuMen);
						initBuMen(jiRuBuMen, json);
						jiRuBuMenBenCi.add(jiRuBuMen);
						// 计入方案
						Spinner jiRuFangAn = (Spinner) viewHead
								.findViewById(R.id.jiRuFangAn);
						initFangAn(jiRuFangAn, json);
						jiRuFangAnBenCi.add(jiRuFangAn);
						// 费用描述
						EditText feiYongMiaoShu = (EditText) viewHead
								.findViewById(R.id.feiYongMiaoShu);
						feiYongMiaoShuBenCi.add(feiYongMiaoShu);
						// The row view is attached only after its fields and spinners have been
						// added to the row lists.
						feiYongLeiXingLayout.addView(viewHead);
					}
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show(ChangGuiListAddActivity.this, "初始化失败。");
			}
		}
	}
}
