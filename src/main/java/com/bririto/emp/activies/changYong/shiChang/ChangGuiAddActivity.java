/*
 * Lets a user compose a multi-row request with a subject, an optional 12-character plan number and
 * any number of detail rows, then submits it straight into a flow approval on the server. Every
 * detail row lives as one index across 26 parallel string lists held here. The lists are handed
 * whole to ChangGuiListAddActivity for editing, come back through onActivityResult, are rendered
 * as rows that can be deleted, survive recreation through the instance-state bundle, and are
 * posted by AddAsyncTask. InitAsyncTask loads the flow setup once per creation, and initCommon
 * runs exactly once per creation, from initActivity on a fresh start or from
 * onRestoreInstanceState after recreation.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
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
import java.util.Map;

import org.json.JSONObject;

/**
 * The unqualified helpers used here come from BaseLiuChengSherlockActionBar: layoutResID,
 * picPathList, initListItemLayout, addListItem(View), removeAllListItemView, initFileList,
 * initLiuCheng, setLiuChengParam, setBundleRoleParam and jueSeShiFouWanCheng.
 */
public class ChangGuiAddActivity extends BaseLiuChengSherlockActionBar {

	private Button addListItem;
	private EditText zhuTi;
	private Integer itemNum = 0;
	private EditText feiYongShiYongJiHuaBianHao;
	/**
	 * Rule shared by all the list fields below: they must stay the same length, and index i in
	 * each one describes detail row i. wangDians.size() is the row count used by the save check,
	 * the renderer and the submit loop.
	 */
	private ArrayList<String> wangDians = new ArrayList<String>();
	private ArrayList<String> wangDianNames = new ArrayList<String>();
	private ArrayList<String> chanPinIds = new ArrayList<String>();
	private ArrayList<String> chanPinNames = new ArrayList<String>();
	private ArrayList<String> chuChangJias = new ArrayList<String>();
	/**
	 * Holds the amount per row; it is shown without a unit suffix and posted as "feiYongEs".
	 */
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
	/**
	 * The Nums list is what gets posted for the expense type, while the Names list is only
	 * displayed.
	 */
	private ArrayList<String> feiYongLeiXingNums = new ArrayList<String>();
	/**
	 * Unit suffixes stay empty until a child result supplies units. They are then appended to the
	 * displayed values, so with no units a price shows as the bare number.
	 */
	private String xiaoLiangDanWei = "";
	private String jiaGeDanWei = "";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The back_save menu supplies the two ids handled in onOptionsItemSelected, menuBack and
		// menuSave.
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuBack:
			back();
			break;
		case R.id.menuSave:
			// Checks run in order: header fields first, then the row count. Each failure shows its
			// own toast and returns without a dialog.
			if (!isCanSubmit()) {
				return super.onOptionsItemSelected(item);
			}
			// At least one detail row is required. Because the lists are parallel, the size of
			// wangDians stands for the row count.
			if (wangDians.isEmpty()) {
				ToastUtil.show("请填写至少一条明细再保存。");
				return super.onOptionsItemSelected(item);
			}

			// Submission happens only on "是". The progress dialog opened here is closed in the
			// finally block of AddAsyncTask.onPostExecute, whatever the outcome.
			new AlertDialog.Builder(this).setTitle("提示").setMessage("保存后将直接提交流程审批，确定提交吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						ActivityUtil.showAlertDialog(ChangGuiAddActivity.this);
						new AddAsyncTask().execute();
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "提交失败", e);
						ToastUtil.show("提交失败");
					}
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
			break;
		}
		// Both menu cases fall through to the superclass, so its own handling still runs after
		// back or after the dialog is shown.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 返回
	 */
	private void back() {
		Map<String, String> args = new HashMap<String, String>();
		// The list screen is reopened with currentTab set to "0", which is the same path a
		// successful save takes.
		args.put("currentTab", "0");
		ActivityUtil.startActivityClean(this, ShiChangFeiYongActivity.class, args);
	}

	/**
	 * 判断是否可以提交
	 */
	private Boolean isCanSubmit() {
		String zhuTiVal = zhuTi.getText().toString();
		if (StringUtils.isEmpty(zhuTiVal)) {
			ToastUtil.show("主题不能为空。");
			CommonsUtil.setFocus(zhuTi);
			return false;
		}

		String feiYongShiYongJiHuaBianHaoVal = feiYongShiYongJiHuaBianHao.getText().toString();
		// The plan number is optional, but when it is filled it must be exactly 12 characters. For
		// example, "" passes, "12345" fails with a toast, and any 12-character string passes. No
		// focus is moved here, unlike the subject check.
		if (!StringUtils.isEmpty(feiYongShiYongJiHuaBianHaoVal) && feiYongShiYongJiHuaBianHaoVal.length() != 12) {
			ToastUtil.show("费用使用计划编号必须为12位。");
			return false;
		}

		// Inherited role/flow check. When it returns false it is expected to have told the user
		// why, since no toast is shown here.
		if (!jueSeShiFouWanCheng()) {
			return false;
		}

		return true;
	}

	@Override
	protected void setLayoutResID() {
		// The layout comes from another screen's resource id and must contain zhuTi,
		// feiYongShiYongJiHuaBianHao, addFuJian and addListItem.
		layoutResID = R.layout.activity_jin_chang_add;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			feiYongShiYongJiHuaBianHao = (EditText) findViewById(R.id.feiYongShiYongJiHuaBianHao);
			Button addFuJian = (Button) findViewById(R.id.addFuJian);

			// A caller can pre-fill the plan number through the "number" extra. The child list
			// activity also receives it under the same key.
			if (getIntent().hasExtra("number")) {
				feiYongShiYongJiHuaBianHao.setText(getIntent().getStringExtra("number"));
			}
			zhuTi = (EditText) findViewById(R.id.zhuTi);

			// The attachment button in the shared layout is hidden, so this screen adds no
			// attachments of its own.
			addFuJian.setVisibility(View.GONE);

			// On recreation initCommon is skipped here and run instead at the end of
			// onRestoreInstanceState, after the saved lists are back. This avoids rendering empty
			// rows and starting a second InitAsyncTask.
			if (savedInstanceState == null) {
				initCommon();
			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The match is on resultCode 100, not requestCode, so the child must finish with result
		// code 100 for its data to be applied. Any other result is ignored.
		switch (resultCode) {
		case 100:
			if (data != null) {
				try {
					// The returned intent replaces the activity intent, so initData and later
					// getIntent() reads, such as the role extras, see the child's extras from now
					// on.
					setIntent(data);
					initData();
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "出错", e);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Example: jiaGeDanWei "箱" yields "(元/箱)" and xiaoLiangDanWei "箱" yields "(箱)". A missing
		// or empty unit leaves the previous suffix unchanged.
		if (!StringUtils.isEmpty(getIntent().getStringExtra("jiaGeDanWei"))) {
			jiaGeDanWei = "(元/" + getIntent().getStringExtra("jiaGeDanWei") + ")";
		}
		if (!StringUtils.isEmpty(getIntent().getStringExtra("xiaoLiangDanWei"))) {
			xiaoLiangDanWei = "(" + getIntent().getStringExtra("xiaoLiangDanWei") + ")";
		}
		// Each list is replaced only when its key is present, so a key the child omits keeps the
		// current list. This can break the equal-length rule if the child does not return every
		// list.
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
		if (getIntent().hasExtra("yuanGongJias")) {
			yuanGongJias = getIntent().getStringArrayListExtra("yuanGongJias");
		}
		if (getIntent().hasExtra("xianGongJias")) {
			xianGongJias = getIntent().getStringArrayListExtra("xianGongJias");
		}
		if (getIntent().hasExtra("yuanLingShouJias")) {
			yuanLingShouJias = getIntent().getStringArrayListExtra("yuanLingShouJias");
		}
		if (getIntent().hasExtra("xianLingShouJias")) {
			xianLingShouJias = getIntent().getStringArrayListExtra("xianLingShouJias");
		}
		if (getIntent().hasExtra("yuJiXiaoLiangs")) {
			yuJiXiaoLiangs = getIntent().getStringArrayListExtra("yuJiXiaoLiangs");
		}
		if (getIntent().hasExtra("zheKouLvs")) {
			zheKouLvs = getIntent().getStringArrayListExtra("zheKouLvs");
		}
		if (getIntent().hasExtra("fuZeRens")) {
			fuZeRens = getIntent().getStringArrayListExtra("fuZeRens");
		}
		if (getIntent().hasExtra("kaiShiShiJians")) {
			kaiShiShiJians = getIntent().getStringArrayListExtra("kaiShiShiJians");
		}
		if (getIntent().hasExtra("jieShuShiJians")) {
			jieShuShiJians = getIntent().getStringArrayListExtra("jieShuShiJians");
		}
		if (getIntent().hasExtra("heXiaoShiJians")) {
			heXiaoShiJians = getIntent().getStringArrayListExtra("heXiaoShiJians");
		}
		if (getIntent().hasExtra("feiYongLeiXingNums")) {
			feiYongLeiXingNums = getIntent().getStringArrayListExtra("feiYongLeiXingNums");
		}
		if (getIntent().hasExtra("feiYongLeiXingNames")) {
			feiYongLeiXingNames = getIntent().getStringArrayListExtra("feiYongLeiXingNames");
		}
		if (getIntent().hasExtra("feiYongEs")) {
			feiYongEs = getIntent().getStringArrayListExtra("feiYongEs");
		}
		if (getIntent().hasExtra("zhiFuFangShiIds")) {
			zhiFuFangShiIds = getIntent().getStringArrayListExtra("zhiFuFangShiIds");
		}
		if (getIntent().hasExtra("zhiFuFangShiNames")) {
			zhiFuFangShiNames = getIntent().getStringArrayListExtra("zhiFuFangShiNames");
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
			jiRuFangAnNames = getIntent().getStringArrayListExtra("jiRuFangAnNames");
		}
		if (getIntent().hasExtra("feiYongMiaoShus")) {
			feiYongMiaoShus = getIntent().getStringArrayListExtra("feiYongMiaoShus");
		}
		if (getIntent().hasExtra("beiZhus")) {
			beiZhus = getIntent().getStringArrayListExtra("beiZhus");
		}

		// The rows are cleared first. If the returned lists are empty, nothing is re-rendered, so
		// the area stays empty with no header row.
		removeAllListItemView();
		if (wangDians.size() > 0) {
			initListItem();
		}
	}

	/**
	 * 初始化
	 */
	private void initCommon() {
		// The list container must be prepared before initListItem adds the header and row views
		// into it.
		initListItemLayout();
		initListItem();
		addListItem = (Button) findViewById(R.id.addListItem);
		addListItem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// The whole current state of every list is sent so the child can append to it
					// and return the complete set. initData then takes those lists as the new
					// truth.
					Intent intent = new Intent(ChangGuiAddActivity.this, ChangGuiListAddActivity.class);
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
					intent.putStringArrayListExtra("feiYongLeiXingNames", feiYongLeiXingNames);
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
					intent.putExtra("number", feiYongShiYongJiHuaBianHao.getText().toString());

					// Request code 100 is sent, but onActivityResult keys on the result code, not
					// this value.
					startActivityForResult(intent, 100);
				} catch (Exception e) {
					String msg = "添加失败。";
					LogUtil.logError(getClass().toString(), msg, e);
					ToastUtil.show(msg);
				}
			}
		});

		// The busy dialog is shown before InitAsyncTask starts and is closed in that task's
		// finally block.
		initFileList(this);

		ActivityUtil.showAlertDialog(this);
		new InitAsyncTask().execute();
	}

	/**
	 * 初始化明细
	 */
	private void initListItem() {
		// Rows are always rebuilt from scratch from the lists rather than patched, which keeps
		// view positions equal to list indexes.
		removeAllListItemView();

		LogUtil.logDebug("明细数=", itemNum + "");
		// The header row reuses the row layout with no data filled in, so it shows the layout's
		// own default texts. It is tinted and has its delete button hidden.
		View viewHead = getLayoutInflater().inflate(R.layout.view_chang_gui_add_item, null);
		viewHead.setBackgroundColor(getResources().getColor(R.color.blue_qian));
		viewHead.findViewById(R.id.shanChu).setVisibility(View.GONE);
		addListItem(viewHead);
		for (int i = 0; i < wangDians.size(); i++) {
			// idx is fixed when the row is built. It stays correct only because every delete
			// rebuilds all rows. For example, with rows 0,1,2, deleting 1 rebuilds and old row 2
			// becomes index 1 with a fresh listener.
			final int idx = i;
			View view = getLayoutInflater().inflate(R.layout.view_chang_gui_add_item, null);
			Button shanChu = (Button) view.findViewById(R.id.shanChu);
			shanChu.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						new AlertDialog.Builder(ChangGuiAddActivity.this).setTitle("提示").setMessage("删除后不可再恢复，确定删除吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {

									// The same index is removed from all 26 lists to keep them
									// aligned. A new per-row list must also be added here, in
									// initData, in the child intent, in save/restore and in the
									// submit loop.
									wangDians.remove(idx);
									wangDianNames.remove(idx);
									chanPinIds.remove(idx);
									chanPinNames.remove(idx);
									chuChangJias.remove(idx);
									feiYongEs.remove(idx);
									zhiFuFangShiIds.remove(idx);
									zhiFuFangShiNames.remove(idx);
									heXiaoShiJians.remove(idx);
									fuZeRens.remove(idx);
									jiRuBuMenIds.remove(idx);
									jiRuBuMenNames.remove(idx);
									jiRuFangAnIds.remove(idx);
									jiRuFangAnNames.remove(idx);
									yuanGongJias.remove(idx);
									xianGongJias.remove(idx);
									yuanLingShouJias.remove(idx);
									xianLingShouJias.remove(idx);
									yuJiXiaoLiangs.remove(idx);
									zheKouLvs.remove(idx);
									kaiShiShiJians.remove(idx);
									jieShuShiJians.remove(idx);
									feiYongMiaoShus.remove(idx);
									beiZhus.remove(idx);
									feiYongLeiXingNames.remove(idx);
									feiYongLeiXingNums.remove(idx);
									// initListItem clears the views again itself, so the rows are
									// rebuilt from the shortened lists.
									removeAllListItemView();

									initListItem();
								} catch (Exception e) {
									LogUtil.logError(getClass().toString(), "删除失败", e);
									ToastUtil.show("删除失败");
								}
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "删除失败", e);
						ToastUtil.show("删除失败");
					}
				}
			});
			TextView wangDian = (TextView) view.findViewById(R.id.wangDian);
			wangDian.setText(wangDianNames.get(i));

			TextView chanPin = (TextView) view.findViewById(R.id.chanPin);
			chanPin.setText(chanPinNames.get(i));

			TextView chuChangJia = (TextView) view.findViewById(R.id.chuChangJia);
			// Prices get the price unit suffix. For example, "12.5" with jiaGeDanWei "(元/箱)" shows
			// "12.5(元/箱)".
			chuChangJia.setText(chuChangJias.get(i) + jiaGeDanWei);

			TextView yuanGongHuoJia = (TextView) view.findViewById(R.id.yuanGongHuoJia);
			yuanGongHuoJia.setText(yuanGongJias.get(i) + jiaGeDanWei);

			TextView xianGongHuoJia = (TextView) view.findViewById(R.id.xianGongHuoJia);
			xianGongHuoJia.setText(xianGongJias.get(i) + jiaGeDanWei);

			TextView yuanLingShouJia = (TextView) view.findViewById(R.id.yuanLingShouJia);
			yuanLingShouJia.setText(yuanLingShouJias.get(i) + jiaGeDanWei);

			TextView xianLingShouJia = (TextView) view.findViewById(R.id.xianLingShouJia);
			xianLingShouJia.setText(xianLingShouJias.get(i) + jiaGeDanWei);

			TextView yuJiXiaoLiang = (TextView) view.findViewById(R.id.yuJiXiaoLiang);
			// The sales estimate uses the quantity unit instead. For example, "300" with "(箱)"
			// shows "300(箱)".
			yuJiXiaoLiang.setText(yuJiXiaoLiangs.get(i) + xiaoLiangDanWei);

			TextView kaiDan = (TextView) view.findViewById(R.id.kaiDan);
			// The yes/no flag is not stored separately. It is derived from the discount rate: an
			// empty rate shows "否" and any non-empty rate shows "是".
			if (zheKouLvs.get(i).isEmpty()) {
				kaiDan.setText("否");
			} else {
				kaiDan.setText("是");
			}

			TextView zheKouLv = (TextView) view.findViewById(R.id.zheKouLv);
			zheKouLv.setText(zheKouLvs.get(i));

			TextView fuZeRen = (TextView) view.findViewById(R.id.fuZeRen);
			fuZeRen.setText(fuZeRens.get(i));

			TextView kaiShiShiJian = (TextView) view.findViewById(R.id.kaiShiShiJian);
			kaiShiShiJian.setText(kaiShiShiJians.get(i));

			TextView jieShuShiJian = (TextView) view.findViewById(R.id.jieShuShiJian);
			jieShuShiJian.setText(jieShuShiJians.get(i));

			TextView heXiaoShiJian = (TextView) view.findViewById(R.id.heXiaoShiJian);
			heXiaoShiJian.setText(heXiaoShiJians.get(i));

			TextView feiYongLeiXing = (TextView) view.findViewById(R.id.feiYongLeiXing);
			feiYongLeiXing.setText(feiYongLeiXingNames.get(i));

			TextView jinE = (TextView) view.findViewById(R.id.jinE);
			jinE.setText(feiYongEs.get(i));

			TextView zhiFuFangShi = (TextView) view.findViewById(R.id.zhiFuFangShi);
			zhiFuFangShi.setText(zhiFuFangShiNames.get(i));

			TextView feiYongJiRuBuMen = (TextView) view.findViewById(R.id.feiYongJiRuBuMen);
			feiYongJiRuBuMen.setText(jiRuBuMenNames.get(i));

			TextView feiYongJiRuFangAn = (TextView) view.findViewById(R.id.feiYongJiRuFangAn);
			feiYongJiRuFangAn.setText(jiRuFangAnNames.get(i));

			TextView feiYongMiaoShu = (TextView) view.findViewById(R.id.feiYongMiaoShu);
			feiYongMiaoShu.setText(feiYongMiaoShus.get(i));

			TextView beiZhu = (TextView) view.findViewById(R.id.beiZhu);
			beiZhu.setText(beiZhus.get(i));

			addListItem(view);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Fields are cleared only after the superclass has finished its destroy work. Any
			// exception is logged and toasted rather than rethrown.
			super.onDestroy();

			addListItem = null;
			zhuTi = null;
			itemNum = null;
			feiYongShiYongJiHuaBianHao = null;
			wangDians = null;
			wangDianNames = null;
			chanPinIds = null;
			chanPinNames = null;
			chuChangJias = null;
			feiYongEs = null;
			zhiFuFangShiIds = null;
			zhiFuFangShiNames = null;
			heXiaoShiJians = null;
			fuZeRens = null;
			jiRuBuMenIds = null;
			jiRuBuMenNames = null;
			jiRuFangAnIds = null;
			jiRuFangAnNames = null;
			yuanGongJias = null;
			xianGongJias = null;
			yuanLingShouJias = null;
			xianLingShouJias = null;
			yuJiXiaoLiangs = null;
			zheKouLvs = null;
			kaiShiShiJians = null;
			jieShuShiJians = null;
			feiYongMiaoShus = null;
			beiZhus = null;
			feiYongLeiXingNames = null;
			feiYongLeiXingNums = null;
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁出错", e);
			ToastUtil.show("销毁出错");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Both header inputs are saved as plain text and put back into the same views in
		// onRestoreInstanceState.
		outState.putString("zhuTi", zhuTi.getText().toString());
		outState.putString("feiYongShiYongJiHuaBianHao", feiYongShiYongJiHuaBianHao.getText().toString());

		// The inherited role/flow choices go into the bundle here. onRestoreInstanceState copies
		// the keys selectRole, nextEmp, chaifenAuditorId and selectDept back into the intent.
		setBundleRoleParam(outState);

		// The picture paths are saved under "picPathList" and, on restore, reappear as the
		// "fileList" intent extra.
		outState.putStringArrayList("picPathList", picPathList);
		outState.putStringArrayList("wangDians", wangDians);
		outState.putStringArrayList("wangDianNames", wangDianNames);
		outState.putStringArrayList("chanPinIds", chanPinIds);
		outState.putStringArrayList("chanPinNames", chanPinNames);
		outState.putStringArrayList("chuChangJias", chuChangJias);
		outState.putStringArrayList("feiYongEs", feiYongEs);
		outState.putStringArrayList("zhiFuFangShiIds", zhiFuFangShiIds);
		outState.putStringArrayList("zhiFuFangShiNames", zhiFuFangShiNames);
		outState.putStringArrayList("heXiaoShiJians", heXiaoShiJians);
		outState.putStringArrayList("fuZeRens", fuZeRens);
		outState.putStringArrayList("jiRuBuMenIds", jiRuBuMenIds);
		outState.putStringArrayList("jiRuFangAnNames", jiRuFangAnNames);
		outState.putStringArrayList("jiRuBuMenNames", jiRuBuMenNames);
		outState.putStringArrayList("jiRuFangAnIds", jiRuFangAnIds);
		outState.putStringArrayList("yuanGongJias", yuanGongJias);
		outState.putStringArrayList("xianGongJias", xianGongJias);
		outState.putStringArrayList("yuanLingShouJias", yuanLingShouJias);
		outState.putStringArrayList("xianLingShouJias", xianLingShouJias);
		outState.putStringArrayList("zheKouLvs", zheKouLvs);
		outState.putStringArrayList("kaiShiShiJians", kaiShiShiJians);
		outState.putStringArrayList("jieShuShiJians", jieShuShiJians);
		outState.putStringArrayList("feiYongMiaoShus", feiYongMiaoShus);
		outState.putStringArrayList("beiZhus", beiZhus);
		outState.putStringArrayList("feiYongLeiXingNames", feiYongLeiXingNames);
		outState.putStringArrayList("feiYongLeiXingNums", feiYongLeiXingNums);
		outState.putStringArrayList("yuJiXiaoLiangs", yuJiXiaoLiangs);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The views already exist, because initActivity looked them up before this restore
		// callback runs.
		zhuTi.setText(savedInstanceState.getString("zhuTi"));
		feiYongShiYongJiHuaBianHao.setText(savedInstanceState.getString("feiYongShiYongJiHuaBianHao"));
		// The role values go into the intent rather than fields, so the inherited flow code reads
		// them from getIntent() as it would on a fresh start.
		getIntent().putExtra("selectRole", savedInstanceState.getString("selectRole"));
		getIntent().putExtra("nextEmp", savedInstanceState.getString("nextEmp"));
		getIntent().putExtra("chaifenAuditorId", savedInstanceState.getString("chaifenAuditorId"));
		getIntent().putExtra("selectDept", savedInstanceState.getString("selectDept"));
		wangDians = savedInstanceState.getStringArrayList("wangDians");
		wangDianNames = savedInstanceState.getStringArrayList("wangDianNames");
		chanPinIds = savedInstanceState.getStringArrayList("chanPinIds");
		chanPinNames = savedInstanceState.getStringArrayList("chanPinNames");
		chuChangJias = savedInstanceState.getStringArrayList("chuChangJias");
		feiYongEs = savedInstanceState.getStringArrayList("feiYongEs");
		zhiFuFangShiIds = savedInstanceState.getStringArrayList("zhiFuFangShiIds");
		zhiFuFangShiNames = savedInstanceState.getStringArrayList("zhiFuFangShiNames");
		heXiaoShiJians = savedInstanceState.getStringArrayList("heXiaoShiJians");
		fuZeRens = savedInstanceState.getStringArrayList("fuZeRens");
		jiRuBuMenIds = savedInstanceState.getStringArrayList("jiRuBuMenIds");
		jiRuFangAnNames = savedInstanceState.getStringArrayList("jiRuFangAnNames");
		jiRuFangAnIds = savedInstanceState.getStringArrayList("jiRuFangAnIds");
		yuanGongJias = savedInstanceState.getStringArrayList("yuanGongJias");
		xianGongJias = savedInstanceState.getStringArrayList("xianGongJias");
		yuanLingShouJias = savedInstanceState.getStringArrayList("yuanLingShouJias");
		xianLingShouJias = savedInstanceState.getStringArrayList("xianLingShouJias");
		zheKouLvs = savedInstanceState.getStringArrayList("zheKouLvs");
		kaiShiShiJians = savedInstanceState.getStringArrayList("kaiShiShiJians");
		jieShuShiJians = savedInstanceState.getStringArrayList("jieShuShiJians");
		feiYongMiaoShus = savedInstanceState.getStringArrayList("feiYongMiaoShus");
		beiZhus = savedInstanceState.getStringArrayList("beiZhus");
		feiYongLeiXingNames = savedInstanceState.getStringArrayList("feiYongLeiXingNames");
		feiYongLeiXingNums = savedInstanceState.getStringArrayList("feiYongLeiXingNums");
		yuJiXiaoLiangs = savedInstanceState.getStringArrayList("yuJiXiaoLiangs");
		jiRuBuMenNames = savedInstanceState.getStringArrayList("jiRuBuMenNames");

		// The paths are placed in the intent only when there are some, and before initCommon, so
		// they are there when initCommon calls initFileList.
		ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
		if (chenlieImgs.size() > 0) {
			getIntent().putStringArrayListExtra("fileList", chenlieImgs);
		}

		// This completes the setup that initActivity skipped for a non-null savedInstanceState:
		// the rows are rendered from the restored lists and the flow setup is reloaded.
		initCommon();
	}

	/**
	 * 保存
	 */
	private class AddAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// This runs off the main thread but reads the EditTexts and lists directly, so
				// they must not change while the post is being built.
				HttpPostUtil httpPostUtil = new HttpPostUtil("/app/sale/promotion/promotion-add.action"); // 添加

				// The header fields are sent once. The plan number is sent even when empty, since
				// validation only rejects non-empty values of the wrong length.
				httpPostUtil.addTextParameter("promotionTitle", zhuTi.getText().toString());
				httpPostUtil.addTextParameter("marketActiveBudgetNumber", feiYongShiYongJiHuaBianHao.getText().toString());
				// Each row adds one value under every repeated name, so the server gets
				// multi-valued parameters in row order. For example, two rows send "wangdianIds"
				// twice, and the first value of every name belongs to row 0. Display names are not
				// sent, only ids and values.
				for (int i = 0; i < wangDians.size(); i++) {
					httpPostUtil.addTextParameter("wangdianIds", wangDians.get(i).toString());
					httpPostUtil.addTextParameter("chanPinIds", chanPinIds.get(i).toString());
					httpPostUtil.addTextParameter("chuChangJias", chuChangJias.get(i).toString());
					httpPostUtil.addTextParameter("yuanGongJias", yuanGongJias.get(i).toString());
					httpPostUtil.addTextParameter("xianGongJias", xianGongJias.get(i).toString());
					httpPostUtil.addTextParameter("yuanLingShouJias", yuanLingShouJias.get(i).toString());
					httpPostUtil.addTextParameter("xianLingShouJias", xianLingShouJias.get(i).toString());
					httpPostUtil.addTextParameter("yuJiXiaoLiangs", yuJiXiaoLiangs.get(i).toString());
					httpPostUtil.addTextParameter("zheKouLvs", zheKouLvs.get(i).toString());
					httpPostUtil.addTextParameter("fuZeRens", fuZeRens.get(i).toString());
					httpPostUtil.addTextParameter("kaiShiShiJians", kaiShiShiJians.get(i).toString());
					httpPostUtil.addTextParameter("jieShuShiJians", jieShuShiJians.get(i).toString());
					httpPostUtil.addTextParameter("heXiaoShiJians", heXiaoShiJians.get(i).toString());
					httpPostUtil.addTextParameter("feiYongLeiXingNums", feiYongLeiXingNums.get(i).toString());
					httpPostUtil.addTextParameter("feiYongEs", feiYongEs.get(i).toString());
					httpPostUtil.addTextParameter("zhiFuFangShiIds", zhiFuFangShiIds.get(i).toString());
					httpPostUtil.addTextParameter("jiRuBuMenIds", jiRuBuMenIds.get(i).toString());
					httpPostUtil.addTextParameter("jiRuFangAnIds", jiRuFangAnIds.get(i).toString());
					httpPostUtil.addTextParameter("feiYongMiaoShus", feiYongMiaoShus.get(i).toString());
					httpPostUtil.addTextParameter("beiZhus", beiZhus.get(i).toString());
				}

				// The inherited flow parameters are added last, with "fileNames" as the name used
				// for the files.
				setLiuChengParam(httpPostUtil, "fileNames");

				// The raw response string goes to onPostExecute. On any exception, null is
				// returned instead and the failure is logged here.
				return httpPostUtil.send();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "保存失败", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			try {
				super.onPostExecute(jsonStr);

				// JsonUtils decides how a bad or null response is reported. A null object or a
				// non-success return simply ends here, and the busy dialog is still closed in
				// finally.
				JSONObject json = JsonUtils.getJSONObject(ChangGuiAddActivity.this, jsonStr);
				if (json == null) {
					return;
				}

				if (!JsonUtils.isReturnRight(ChangGuiAddActivity.this, json)) {
					return;
				}

				// The screen is left only after the server confirms success, so a failed save
				// keeps all entered rows for another try.
				back();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "保存失败", e);
				ToastUtil.show("保存失败");
			} finally {
				// Runs on every path, including early returns, so the dialog opened before execute
				// is always dismissed.
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	/**
	 * 初始化
	 */
	private class InitAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// An empty parameter map is sent; the response carries the flow setup for a new
				// request.
				String jsonStr = HttpUtils.httpPost("/app/sale/promotion/promotion-add-ui.action", new HashMap());
				LogUtil.logDebug(jsonStr);
				return jsonStr;
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			try {
				super.onPostExecute(jsonStr);

				JSONObject json = JsonUtils.getJSONObject(ChangGuiAddActivity.this, jsonStr);
				if (json == null) {
					return;
				}

				if (!JsonUtils.isReturnRight(ChangGuiAddActivity.this, json)) {
					return;
				}

				// Only a response that JsonUtils accepts reaches the inherited flow
				// initialisation. Otherwise the form stays usable but without flow data.
				initLiuCheng(json);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show(ChangGuiAddActivity.this, "初始化失败。");
			} finally {
				// Closes the busy dialog that initCommon showed before starting this task,
				// including on early returns and errors.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
