/*
 * Builds a report with a header form and a table of detail rows, then submits it to the server in
 * one POST request. The user first picks a type with two radio buttons and a customer, found
 * through a server search that fills a popup. The user then adds rows in
 * FeiChangGuiListAddActivity. Rows are held as parallel string lists that travel to that activity
 * and back as intent extras, so index i in every list describes row i. Saving validates the
 * header, asks for confirmation, and on success returns to ShiChangFeiYongActivity. Recreation
 * state goes through the Bundle, and onRestoreInstanceState rebuilds the screen with initCommon.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.adapter.AutoCompleteAdapter;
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
import org.json.JSONObject;

/**
 * Uses several inherited members of BaseLiuChengSherlockActionBar: initFileList, initLiuCheng,
 * setLiuChengParam, jueSeShiFouWanCheng, setBundleRoleParam, picPathList and the list-item view
 * helpers.
 */
public class FeiChangGuiAddActivity extends BaseLiuChengSherlockActionBar {

	private EditText ceHuaFangAn;
	private EditText feiYongShiYongJiHuaBianHao;
	// 类型
	private RadioButton wangDianLei;
	private RadioButton keHuLei;
	private EditText keHuName;
	private ProgressBar keHuProcess;
	private TextView xuanZeKeHu;
	private ImageView keHuInputTextView;
	private EditText kaiShiShiJian;
	private EditText jieShuShiJian;
	private EditText zhuTi;

	private Button addListItem;
	private Integer itemNum = 0;
	/**
	 * Holds the autocomplete popup currently on screen. Each search result and each pick dismisses
	 * the old popup before a new one replaces it.
	 */
	private PopupWindow popupWindow;// 自动补全
	/**
	 * Id of the customer picked from the search popup; only itemClick and onRestoreInstanceState
	 * assign it. It gates both saving and adding rows, and is sent as dealerIds.
	 */
	private String keHuId;

	/**
	 * These lists are parallel: row i is made of element i of each list, so they must keep equal
	 * lengths. Rows are appended by the child activity and removed by the delete handler, which
	 * takes the same index out of every list. Submission and rendering iterate up to
	 * feiYongEs.size().
	 */
	private ArrayList<String> wangDians = new ArrayList<String>();
	private ArrayList<String> wangDianNames = new ArrayList<String>();
	private ArrayList<String> keHuIds = new ArrayList<String>();
	private ArrayList<String> keHuNames = new ArrayList<String>(); // 显示
	private ArrayList<String> chanPinIds = new ArrayList<String>();
	private ArrayList<String> chanPinNames = new ArrayList<String>(); // 显示
	private ArrayList<String> xiLieIds = new ArrayList<String>();
	private ArrayList<String> xiLieNames = new ArrayList<String>(); // 显示
	private ArrayList<String> feiYongEs = new ArrayList<String>(); // 显示
	private ArrayList<String> yuJiXiaoLiangs = new ArrayList<String>();
	private ArrayList<String> fuZeRens = new ArrayList<String>(); // 显示
	private ArrayList<String> kaiShiShiJians = new ArrayList<String>();
	private ArrayList<String> jieShuShiJians = new ArrayList<String>();
	private ArrayList<String> heXiaoShiJians = new ArrayList<String>();
	private ArrayList<String> zhiFuFangShiIds = new ArrayList<String>();
	private ArrayList<String> zhiFuFangShiNames = new ArrayList<String>();
	private ArrayList<String> feiYongLeiXingNames = new ArrayList<String>();
	private ArrayList<String> feiYongLeiXingNums = new ArrayList<String>();
	private ArrayList<String> jiRuBuMenIds = new ArrayList<String>();
	private ArrayList<String> jiRuBuMenNames = new ArrayList<String>();
	private ArrayList<String> jiRuFangAnIds = new ArrayList<String>();
	private ArrayList<String> jiRuFangAnNames = new ArrayList<String>();
	private ArrayList<String> beiZhus = new ArrayList<String>();

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// The back_save menu provides the menuSave and menuBack items handled below.
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// Saving runs in a fixed order: isCanSubmit first, then the row count check, then the
		// confirmation dialog. Only the positive button starts the upload.
		switch (item.getItemId()) {
		case R.id.menuSave:

			if (!isCanSubmit()) {
				break;
			}
			// wangDians is used as the row count, which holds because every detail list has the
			// same length.
			if (wangDians.isEmpty()) {
				Toast.makeText(
						this,
						"请填写至少一条非常规促销申请明细再保存,如不涉及到费用明细,请用万用申请单申请,谢谢!",
						2).show();
				break;
			}
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("保存后将直接提交流程审批，确定提交吗？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// The progress dialog opens before the task runs;
										// AddAsyncTask.onPostExecute closes it in its finally
										// block on every path.
										ActivityUtil
												.showAlertDialog(FeiChangGuiAddActivity.this);
										new AddAsyncTask().execute();
									} catch (Exception e) {
										LogUtil.logError(getClass().toString(),
												"提交失败", e);
										ToastUtil.show("提交失败");
									}
								}

							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Choosing the negative button only closes the dialog, so the
									// form and its rows stay as they were.
									return;
								}
							});
			alertDialog.show();

			break;
		case R.id.menuBack:
			back();
			break;
		}
		// Every item, including save and back, also reaches the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	private void back() {
		// Restarts ShiChangFeiYongActivity through startActivityClean with currentTab "1". Called
		// from the back menu item and after a successful save.
		Map<String, String> args = new HashMap<String, String>();
		args.put("currentTab", "1");
		ActivityUtil.startActivityClean(this, ShiChangFeiYongActivity.class,
				args);
	}

	/**
	 * 提交保存前判断参数是否齐全
	 */
	private Boolean isCanSubmit() {
		// Checks run in order and stop at the first failure, each showing one toast. Example:
		// type, customer, both dates and title set, number "12345": the length is 5, not 12, so
		// the 12-digit message shows and false is returned.
		Boolean result = true;

		if (!wangDianLei.isChecked() && !keHuLei.isChecked()) {
			ToastUtil.show("类型不能为空。");
			result = false;
		} else if (StringUtils.isEmpty(keHuId)) {
			ToastUtil.show("客户不能为空。");
			result = false;
		} else if (StringUtils.isEmpty(kaiShiShiJian.getText().toString())) {
			ToastUtil.show("活动开始时间不能为空。");
			result = false;
		} else if (StringUtils.isEmpty(jieShuShiJian.getText().toString())) {
			ToastUtil.show("活动结束时间不能为空。");
			result = false;
		} else if (StringUtils.isEmpty(zhuTi.getText().toString())) {
			ToastUtil.show("主题不能为空。");
			result = false;
		} else {
			// 验证费用使用计划编号位数为12位
			String feiYongShiYongJiHuaBianHaoVal = this.feiYongShiYongJiHuaBianHao
					.getText().toString();
			// An empty number passes; a non-empty one must be exactly 12 characters long.
			if (!StringUtils.isEmpty(feiYongShiYongJiHuaBianHaoVal)
					&& feiYongShiYongJiHuaBianHaoVal.length() != 12) {
				ToastUtil.show("费用使用计划编号必须为12位。");
				result = false;
			} else if (!jueSeShiFouWanCheng()) {
				result = false;
			} else if (StringUtils
					.isEmpty(this.ceHuaFangAn.getText().toString())) {
				ToastUtil.show("活动策划方案不能为空。");
				result = false;
			}
		}

		return result;
	}

	@Override
	protected void setLayoutResID() {
		// Assigns this screen's layout resource to the inherited layoutResID field.
		layoutResID = R.layout.activity_fei_chang_gui_add;
	}

	/**
	 * Builds and sends the save request on a background thread, reading the views directly. Any
	 * exception is logged and yields a null result, which onPostExecute then hands to
	 * JsonUtils.getJSONObject.
	 */
	private class AddAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;
			try {
				String url = "/app/sale/report/report-add.action";

				HttpPostUtil httpPostUtil = new HttpPostUtil(url);

				// Type code sent to the server: "0" when wangDianLei is selected, "1" when keHuLei
				// is. The add-row button sends the same coding as the leiXing extra.
				String type = "0";
				if (keHuLei.isChecked()) {
					type = "1";
				}
				httpPostUtil.addTextParameter("reportType", type);

				String dealerIds = FeiChangGuiAddActivity.this.keHuId;
				httpPostUtil.addTextParameter("dealerIds", dealerIds);

				String reportBeginDate = kaiShiShiJian.getText().toString();
				httpPostUtil.addTextParameter("reportBeginDate",
						reportBeginDate);

				String reportEndDate = jieShuShiJian.getText().toString();
				httpPostUtil.addTextParameter("reportEndDate", reportEndDate);

				String reportTitle = zhuTi.getText().toString();
				httpPostUtil.addTextParameter("reportTitle", reportTitle);

				String marketActiveBudgetNumber = feiYongShiYongJiHuaBianHao
						.getText().toString();
				httpPostUtil.addTextParameter("marketActiveBudgetNumber",
						marketActiveBudgetNumber);

				// The inherited setLiuChengParam adds its own parameters, given "fileNames" as an
				// argument.
				setLiuChengParam(httpPostUtil, "fileNames");

				String reportContent = ceHuaFangAn.getText().toString();
				httpPostUtil.addTextParameter("reportContent", reportContent);

				// Each row adds one value under each repeated parameter name, so row i is the i-th
				// occurrence of every name. With two rows, "wangDians", "keHuIds" and the others
				// are each sent twice. A list shorter than feiYongEs would throw on get, which the
				// catch below turns into a null result.
				for (int i = 0; i < feiYongEs.size(); i++) {

					String wangDian = wangDians.get(i).toString();
					httpPostUtil.addTextParameter("wangDians", wangDian);

					String keHu = keHuIds.get(i).toString();
					httpPostUtil.addTextParameter("keHuIds", keHu);

					String chanPin = chanPinIds.get(i).toString();
					httpPostUtil.addTextParameter("chanPinIds", chanPin);

					String xiLie = xiLieIds.get(i).toString();
					httpPostUtil.addTextParameter("xiLieIds", xiLie);

					String feiYong = feiYongEs.get(i).toString();
					httpPostUtil.addTextParameter("feiYongEs", feiYong);

					String yuJiXiaoLiang = yuJiXiaoLiangs.get(i).toString();
					httpPostUtil.addTextParameter("yuJiXiaoLiangs",
							yuJiXiaoLiang);

					String fuZeRen = fuZeRens.get(i).toString();
					httpPostUtil.addTextParameter("fuZeRens", fuZeRen);

					String kaiShiShiJian = kaiShiShiJians.get(i).toString();
					httpPostUtil.addTextParameter("kaiShiShiJians",
							kaiShiShiJian);

					String jieShuShiJian = jieShuShiJians.get(i).toString();
					httpPostUtil.addTextParameter("jieShuShiJians",
							jieShuShiJian);

					String heXiaoShiJian = heXiaoShiJians.get(i).toString();
					httpPostUtil.addTextParameter("heXiaoShiJians",
							heXiaoShiJian);

					String zhiFuFangShi = zhiFuFangShiIds.get(i).toString();
					httpPostUtil.addTextParameter("zhiFuFangShiIds",
							zhiFuFangShi);

					String feiYongLeiXingNum = feiYongLeiXingNums.get(i)
							.toString();
					httpPostUtil.addTextParameter("feiYongLeiXingNums",
							feiYongLeiXingNum);

					String jiRuBuMen = jiRuBuMenIds.get(i).toString();
					httpPostUtil.addTextParameter("jiRuBuMenIds", jiRuBuMen);

					String jiRuFangAn = jiRuFangAnIds.get(i).toString();
					httpPostUtil.addTextParameter("jiRuFangAnIds", jiRuFangAn);

					String beiZhu = beiZhus.get(i).toString();
					httpPostUtil.addTextParameter("beiZhus", beiZhu);

				}

				// send runs the request synchronously here, which is why it sits inside
				// doInBackground.
				resultStr = httpPostUtil.send();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "保存失败", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String list) {
			try {
				super.onPostExecute(list);
				JSONObject jsonObject = JsonUtils.getJSONObject(
						FeiChangGuiAddActivity.this, list);
				if (jsonObject == null) {
					return;
				}

				if (!JsonUtils.isReturnRight(FeiChangGuiAddActivity.this,
						jsonObject)) {
					return;
				}

				// Successful submission is the only path that leaves this screen.
				back();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "保存失败", e);
				ToastUtil.show("保存失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			this.ceHuaFangAn = (EditText) findViewById(R.id.ceHuaFangAn);
			feiYongShiYongJiHuaBianHao = (EditText) findViewById(R.id.feiYongShiYongJiHuaBianHao);

			wangDianLei = (RadioButton) findViewById(R.id.wangDianLei);
			keHuLei = (RadioButton) findViewById(R.id.keHuLei);

			keHuName = (EditText) findViewById(R.id.keHuName);
			keHuProcess = (ProgressBar) findViewById(R.id.keHuProcess);
			xuanZeKeHu = (TextView) findViewById(R.id.xuanZeKeHu);
			keHuInputTextView = (ImageView) findViewById(R.id.keHuInputTextView);
			kaiShiShiJian = (EditText) findViewById(R.id.kaiShiShiJian);
			CommonsUtil.initDatePickerDialog(this.kaiShiShiJian, this);

			jieShuShiJian = (EditText) findViewById(R.id.jieShuShiJian);
			CommonsUtil.initDatePickerDialog(this.jieShuShiJian, this);

			Button addFuJian = (Button) findViewById(R.id.addFuJian);
			addFuJian.setVisibility(View.GONE);

			zhuTi = (EditText) findViewById(R.id.zhuTi);

			if (savedInstanceState == null) {
				wangDianLei.setChecked(true);
				keHuLei.setChecked(false);
				this.initCommon();
			}
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
	 * 获取设置 明细数据
	 */
	private void initData() {
		if (getIntent().hasExtra("wangDians")) {
			wangDians = getIntent().getStringArrayListExtra("wangDians");
		}

		if (getIntent().hasExtra("wangDianNames")) {
			wangDianNames = getIntent().getStringArrayListExtra("wangDianNames");
		}

		if (getIntent().hasExtra("keHuIds")) {
			keHuIds = getIntent().getStringArrayListExtra("keHuIds");
		}

		if (getIntent().hasExtra("keHuNames")) {
			keHuNames = getIntent().getStringArrayListExtra("keHuNames");
		}

		if (getIntent().hasExtra("chanPinIds")) {
			chanPinIds = getIntent().getStringArrayListExtra("chanPinIds");
		}

		if (getIntent().hasExtra("chanPinNames")) {
			chanPinNames = getIntent().getStringArrayListExtra("chanPinNames");
		}

		if (getIntent().hasExtra("xiLieIds")) {
			xiLieIds = getIntent().getStringArrayListExtra("xiLieIds");
		}

		if (getIntent().hasExtra("xiLieNames")) {
			xiLieNames = getIntent().getStringArrayListExtra("xiLieNames");
		}

		if (getIntent().hasExtra("feiYongEs")) {
			feiYongEs = getIntent().getStringArrayListExtra("feiYongEs");
		}

		if (getIntent().hasExtra("yuJiXiaoLiangs")) {
			yuJiXiaoLiangs = getIntent().getStringArrayListExtra("yuJiXiaoLiangs");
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
		if (getIntent().hasExtra("zhiFuFangShiIds")) {
			zhiFuFangShiIds = getIntent().getStringArrayListExtra("zhiFuFangShiIds");
		}
		if (getIntent().hasExtra("zhiFuFangShiNames")) {
			zhiFuFangShiNames = getIntent().getStringArrayListExtra("zhiFuFangShiNames");
		}
		if (getIntent().hasExtra("feiYongLeiXingNums")) {
			feiYongLeiXingNums = getIntent().getStringArrayListExtra("feiYongLeiXingNums");
		}
		if (getIntent().hasExtra("feiYongLeiXingNames")) {
			feiYongLeiXingNames = getIntent().getStringArrayListExtra("feiYongLeiXingNames");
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

		if (getIntent().hasExtra("beiZhus")) {
			beiZhus = getIntent().getStringArrayListExtra("beiZhus");
		}

		// Existing row views must be removed before initList, because initList appends views and
		// would otherwise duplicate the table.
		this.removeAllListItemView();

		if (wangDians.size() > 0) {
			this.initList();
		}
	}

	/**
	 * Setup order: file list, type radio handlers, customer search, date watchers, list layout,
	 * the initial table (header plus current rows), the add-row button, then InitAsyncTask behind
	 * a progress dialog. Called from initActivity on a first start and from onRestoreInstanceState
	 * after recreation.
	 */
	private void initCommon() {
		this.initFileList(this);

		this.initLeiXing();

		this.initKeHu();

		this.initShiJian();

		LogUtil.logDebug("明细数=", this.itemNum + "");

		this.initListItemLayout();

		initList();

		addListItem = (Button) findViewById(R.id.addListItem);
		addListItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Rows can only be added once a customer has been picked from the popup; text
					// typed in keHuName alone is not enough.
					if (StringUtils.isBlank(keHuId)) {
						ToastUtil.show("请选择客户再添加数据");
					} else {
						// Passes all detail lists so the child activity can append to the full set
						// and return it. It also passes the type code, customer id, displayed
						// customer text and the number field.
						Intent in = new Intent(FeiChangGuiAddActivity.this,
								FeiChangGuiListAddActivity.class);

						in.putStringArrayListExtra("wangDians", wangDians);
						in.putStringArrayListExtra("wangDianNames", wangDianNames);
						in.putStringArrayListExtra("keHuIds", keHuIds);
						in.putStringArrayListExtra("keHuNames", keHuNames);
						in.putStringArrayListExtra("chanPinIds", chanPinIds);
						in.putStringArrayListExtra("chanPinNames", chanPinNames);
						in.putStringArrayListExtra("xiLieIds", xiLieIds);
						in.putStringArrayListExtra("xiLieNames", xiLieNames);
						in.putStringArrayListExtra("feiYongEs", feiYongEs);
						in.putStringArrayListExtra("yuJiXiaoLiangs",
								yuJiXiaoLiangs);
						in.putStringArrayListExtra("fuZeRens", fuZeRens);
						in.putStringArrayListExtra("kaiShiShiJians",
								kaiShiShiJians);
						in.putStringArrayListExtra("jieShuShiJians",
								jieShuShiJians);
						in.putStringArrayListExtra("heXiaoShiJians",
								heXiaoShiJians);
						in.putStringArrayListExtra("zhiFuFangShiIds",
								zhiFuFangShiIds);
						in.putStringArrayListExtra("zhiFuFangShiNames",
								zhiFuFangShiNames);
						in.putStringArrayListExtra("feiYongLeiXingNames",
								feiYongLeiXingNames);
						in.putStringArrayListExtra("feiYongLeiXingNums",
								feiYongLeiXingNums);
						in.putStringArrayListExtra("jiRuBuMenIds", jiRuBuMenIds);
						in.putStringArrayListExtra("jiRuBuMenNames",
								jiRuBuMenNames);
						in.putStringArrayListExtra("jiRuFangAnNames",
								jiRuFangAnNames);
						in.putStringArrayListExtra("jiRuFangAnIds",
								jiRuFangAnIds);
						in.putStringArrayListExtra("beiZhus", beiZhus);

						String leiXing = "0";
						if (keHuLei.isChecked()) {
							leiXing = "1";
						}

						in.putExtra("leiXing", leiXing);
						in.putExtra("keHuId", keHuId);
						in.putExtra("xuanZeKeHu", xuanZeKeHu.getText()
								.toString());
						in.putExtra("number",
								feiYongShiYongJiHuaBianHao.getText().toString());

						FeiChangGuiAddActivity.this.startActivityForResult(
								in, 100);
					}
				} catch (Exception e) {
					String msg = "添加失败。";
					LogUtil.logError(getClass().toString(), msg, e);
					ToastUtil.show(msg);
				}
			}
		});

		ActivityUtil.showAlertDialog(this);
		new InitAsyncTask().execute();
	}

	private void initList() {
		// The header row uses the same item layout with a blue background. It hides the column
		// that does not match the selected type, and its delete button.
		View viewHead = getLayoutInflater().inflate(
				R.layout.view_fei_chang_gui_add_item, null);
		viewHead.setBackgroundColor(getResources().getColor(R.color.blue_qian));

		if (wangDianLei.isChecked()) {
			viewHead.findViewById(R.id.keHu).setVisibility(View.GONE);
		}

		if (keHuLei.isChecked()) {
			viewHead.findViewById(R.id.wangDian).setVisibility(View.GONE);
		}

		viewHead.findViewById(R.id.shanChu).setVisibility(View.GONE);

		addListItem(viewHead);

		// One view per index below feiYongEs.size(). Its text comes from the *Names lists and
		// other display lists, while ids stay in the lists used for submission.
		for (int i = 0; i < feiYongEs.size(); i++) {
			// idx is captured for this row's delete handler. After a delete the whole table is
			// rebuilt, so new handlers get fresh indices. Example: with 3 rows, deleting idx 1
			// shrinks every list to 2, and initList redraws rows 0 and 1.
			final int idx = i;
			final View view = getLayoutInflater().inflate(
					R.layout.view_fei_chang_gui_add_item, null);

			Button shanChu = (Button) view.findViewById(R.id.shanChu);
			shanChu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								FeiChangGuiAddActivity.this).setTitle("提示").setMessage("删除后不可再恢复，确定删除吗？").setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											// idx is an int, so ArrayList.remove(int) removes by
											// position, not by matching value. Every list loses
											// the same position, which keeps them aligned.
											wangDians.remove(idx);
											wangDianNames.remove(idx);
											keHuIds.remove(idx);
											keHuNames.remove(idx);
											chanPinIds.remove(idx);
											chanPinNames.remove(idx);
											xiLieIds.remove(idx);
											xiLieNames.remove(idx);
											feiYongEs.remove(idx);
											yuJiXiaoLiangs.remove(idx);
											fuZeRens.remove(idx);
											kaiShiShiJians.remove(idx);
											jieShuShiJians.remove(idx);
											heXiaoShiJians.remove(idx);
											zhiFuFangShiIds.remove(idx);
											zhiFuFangShiNames.remove(idx);
											feiYongLeiXingNames.remove(idx);
											feiYongLeiXingNums.remove(idx);
											jiRuBuMenIds.remove(idx);
											jiRuBuMenNames.remove(idx);
											jiRuFangAnIds.remove(idx);
											jiRuFangAnNames.remove(idx);
											beiZhus.remove(idx);

											// Clears and redraws the table so that views and
											// captured indices match the shortened lists.
											FeiChangGuiAddActivity.this.removeAllListItemView();
											FeiChangGuiAddActivity.this.initList();
										} catch (Exception e) {
											LogUtil.logError(getClass().toString(), "删除失败", e);
											ToastUtil.show("删除失败");
										}
									}

								}).setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										return;
									}
								});
						alertDialog.show();

					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "删除失败", e);
						ToastUtil.show("删除失败");
					}
				}
			});

			// The row shows keHuNames under keHuLei and wangDianNames under wangDianLei, reading
			// whichever radio is checked when the table is drawn.
			if (keHuLei.isChecked()) {
				view.findViewById(R.id.wangDian).setVisibility(View.GONE);

				TextView keHu = (TextView) view.findViewById(R.id.keHu);
				keHu.setText(keHuNames.get(i));
			} else if (wangDianLei.isChecked()) {
				view.findViewById(R.id.keHu).setVisibility(View.GONE);

				TextView wangDian = (TextView) view.findViewById(R.id.wangDian);
				wangDian.setText(wangDianNames.get(i));
			}

			TextView chanPin = (TextView) view.findViewById(R.id.chanPin);
			chanPin.setText(chanPinNames.get(i));

			TextView xiLie = (TextView) view.findViewById(R.id.xiLie);
			xiLie.setText(xiLieNames.get(i));

			TextView feiYongE = (TextView) view.findViewById(R.id.feiYongE);
			feiYongE.setText(feiYongEs.get(i));

			TextView yuJiXiaoLiang = (TextView) view
					.findViewById(R.id.yuJiXiaoLiang);
			yuJiXiaoLiang.setText(yuJiXiaoLiangs.get(i));

			TextView fuZeRen = (TextView) view.findViewById(R.id.fuZeRen);
			fuZeRen.setText(fuZeRens.get(i));

			TextView kaiShiShiJian = (TextView) view
					.findViewById(R.id.kaiShiShiJian);
			kaiShiShiJian.setText(kaiShiShiJians.get(i));

			TextView jieShuShiJian = (TextView) view
					.findViewById(R.id.jieShuShiJian);
			jieShuShiJian.setText(jieShuShiJians.get(i));

			TextView heXiaoShiJian = (TextView) view
					.findViewById(R.id.heXiaoShiJian);
			heXiaoShiJian.setText(heXiaoShiJians.get(i));

			TextView zhiFuFangShi = (TextView) view
					.findViewById(R.id.zhiFuFangShi);
			zhiFuFangShi.setText(zhiFuFangShiNames.get(i));

			TextView feiYongLeiXing = (TextView) view
					.findViewById(R.id.feiYongLeiXing);
			feiYongLeiXing.setText(feiYongLeiXingNames.get(i));

			TextView feiYongJiRuBuMen = (TextView) view
					.findViewById(R.id.feiYongJiRuBuMen);
			feiYongJiRuBuMen.setText(jiRuBuMenNames.get(i));

			TextView feiYongJiRuFangAn = (TextView) view
					.findViewById(R.id.feiYongJiRuFangAn);
			feiYongJiRuFangAn.setText(jiRuFangAnNames.get(i));

			TextView beiZhu = (TextView) view.findViewById(R.id.beiZhu);
			beiZhu.setText(beiZhus.get(i));

			addListItem(view);
		}
	}

	/**
	 * Once detail rows exist, the type cannot change: a click on the other type's radio is
	 * reverted and a message is shown. Rows must be deleted first. Only rows of the outlet type
	 * carry an outlet id.
	 */
	private void initLeiXing() {
		// Only row 0 is inspected: an empty wangDians.get(0) means the existing rows were created
		// under the other type.
		wangDianLei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// The feiYongEs.size() check comes first so that get(0) is never called on
					// empty lists.
					if (feiYongEs.size() > 0 && StringUtils.isEmpty(wangDians.get(0))) {
						ToastUtil.show("如需选择网点类，请先删除您之前填写的客户类费用明细。");
						wangDianLei.setChecked(false);
						FeiChangGuiAddActivity.this.keHuLei.setChecked(true);
						return;
					}

					wangDianLei.setChecked(true);
					FeiChangGuiAddActivity.this.keHuLei.setChecked(false);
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
					if (feiYongEs.size() > 0 && !StringUtils.isEmpty(wangDians.get(0))) {
						ToastUtil.show("如需选择客户类，请先删除您之前填写的网点类费用明细。");
						wangDianLei.setChecked(true);
						FeiChangGuiAddActivity.this.keHuLei.setChecked(false);
						return;
					}

					FeiChangGuiAddActivity.this.wangDianLei.setChecked(false);
					keHuLei.setChecked(true);
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "选择网点类出错", e);
					ToastUtil.show("选择网点类出错");
				}
			}
		});
	}

	private void initShiJian() {
		// 检测日期设置
		kaiShiShiJian.addTextChangedListener(new TextWatcher() {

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
					String kaiShiTime = kaiShiShiJian.getText().toString();
					if (!kaiShiTime.isEmpty()) {
						// 检测开始时间和结束时间
						String jinChangMonth = jieShuShiJian.getText()
								.toString();
						if (!jinChangMonth.isEmpty()) {
							// A parse failure on either field falls into the catch, which logs it
							// and shows a toast.
							Date date = DateUtils.DATE_PATTERN_FORMAT.parse(jinChangMonth);
							Date kaiShiTimeDate = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiTime);
							if (kaiShiTimeDate.after(date)) {
								kaiShiShiJian.setText("");
								ToastUtil.show("活动开始时间不能晚于活动结束时间");
								return;
							}
						}
					}
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "设置活动开始时间出错",
							e);
					ToastUtil.show("设置活动开始时间出错");
				}
			}
		});

		jieShuShiJian.addTextChangedListener(new TextWatcher() {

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
					String jinChangMonth = jieShuShiJian.getText().toString();
					if (!jinChangMonth.isEmpty()) {
						Date date = DateUtils.DATE_PATTERN_FORMAT.parse(jinChangMonth);

						String kaiShiTime = kaiShiShiJian.getText().toString();
						if (!kaiShiTime.isEmpty()) {
							Date kaiShiTimeDate = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiTime);
							if (kaiShiTimeDate.after(date)) {
								// Only the end field is cleared here, so the start value stays as
								// entered.
								jieShuShiJian.setText("");
								ToastUtil.show("活动结束时间不能早于活动开始时间");
								return;
							}
						}
					}
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "设置活动结束时间出错",
							e);
					ToastUtil.show("设置活动结束时间出错");
				}
			}
		});
	}

	private void initKeHu() {
		// Every non-empty edit starts a new SearchKeHuAsyncTask; clearing the field starts none.
		// Earlier tasks are not cancelled; each result replaces the previous popup.
		keHuName.addTextChangedListener(new TextWatcher() {

			/* 当文本框有改变时会触发这个事件 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			/* 编辑框前 */
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			/* 编辑框后 */
			public void afterTextChanged(Editable s) {
				try {
					String s1 = keHuName.getText().toString();
					if (!StringUtils.isEmpty(s1)) {
						// The progress spinner is shown here and hidden in the task's finally
						// block.
						keHuProcess.setVisibility(View.VISIBLE);

						new SearchKeHuAsyncTask().execute();
					}
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "查询网点信息出错", e);
					ToastUtil.show("查询网点信息出错");
				}
			}
		});
	}

	/**
	 * Queries the dealer-suo-shu action with the name text and shows matches in a popup. The task
	 * also acts as the popup's item click listener, so a pick sets keHuId.
	 */
	private class SearchKeHuAsyncTask extends AsyncTask<String, String, String>
			implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {

		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;
			try {
				// The text is read when the background work runs, not when the keystroke happened,
				// so a queued task searches for the latest text.
				String s1 = keHuName.getText().toString();

				String url = "/app/common/common/dealer-suo-shu.action";
				Map<String, String> args = new HashMap<String, String>();
				args.put("name", s1);
				resultStr = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("", resultStr);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String list) {
			try {
				JSONObject jsonObject = JsonUtils.getJSONObject(
						FeiChangGuiAddActivity.this, list);
				if (jsonObject == null) {
					return;
				}

				if (!JsonUtils.isReturnRight(FeiChangGuiAddActivity.this,
						jsonObject)) {
					return;
				}

				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				// getJSONArray throws when "dealers" is missing; the catch below handles that.
				JSONArray objArray = jsonObject.getJSONArray("dealers");
				if (objArray.length() <= 0) {
					keHuProcess.setVisibility(View.GONE);

					// With no matches, a message popup is anchored to keHuInputTextView instead of
					// a list.
					popupWindow = AutoCompleteAdapter.initPopupWindowInfo(
							FeiChangGuiAddActivity.this, keHuInputTextView,
							"没有符合条件的客户信息,请输入空格或客户名称进行查询。");

					return;
				}

				List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject obj2 = objArray.optJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					// Each entry's title is name followed by number in parentheses, e.g. name "X"
					// with number "001" gives "X(001)". The value is the dealer id.
					map.put("title",
							obj2.getString("name") + "("
									+ obj2.getString("number") + ")");
					map.put("value", obj2.getString("id"));
					map.put("onAutoCompleteItemClickListener", this);
					list2.add(map);
				}

				popupWindow = AutoCompleteAdapter.initPopupWindow(
						FeiChangGuiAddActivity.this, list2, keHuInputTextView);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			} finally {
				// The spinner is hidden on every path, including early returns and errors.
				keHuProcess.setVisibility(View.GONE);
			}
		}

		@Override
		public void itemClick(String name, String val) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}

			xuanZeKeHu.setText(name);

			keHuId = val;
		}
	}

	/**
	 * Posts with no arguments to the report-add-ui action and passes a valid response to the
	 * inherited initLiuCheng. The dialog opened in initCommon is closed in finally.
	 */
	private class InitAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;
			try {
				String url = "/app/sale/report/report-add-ui.action";

				Map<String, String> args = new HashMap<String, String>();
				resultStr = HttpUtils.httpPost(url, args);
				LogUtil.logDebug(resultStr);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String list) {
			try {
				super.onPostExecute(list);
				JSONObject jsonObject = JsonUtils.getJSONObject(
						FeiChangGuiAddActivity.this, list);
				if (jsonObject == null) {
					return;
				}

				if (!JsonUtils.isReturnRight(FeiChangGuiAddActivity.this,
						jsonObject)) {
					return;
				}

				initLiuCheng(jsonObject);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show(FeiChangGuiAddActivity.this, "初始化失败。");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("zhuTi", zhuTi.getText().toString());
		outState.putString("feiYongShiYongJiHuaBianHao",
				feiYongShiYongJiHuaBianHao.getText().toString());
		outState.putString("kaiShiShiJian", kaiShiShiJian.getText().toString());
		outState.putString("jieShuShiJian", jieShuShiJian.getText().toString());
		outState.putString("xuanZeKeHu", xuanZeKeHu.getText().toString());
		outState.putString("keHuId", keHuId);
		outState.putString("ceHuaFangAn", ceHuaFangAn.getText().toString());

		if (wangDianLei.isChecked()) {
			outState.putString("wangDianLei", "1");
		} else {
			outState.putString("wangDianLei", "0");
		}

		setBundleRoleParam(outState);
		outState.putStringArrayList("picPathList", picPathList);
		outState.putStringArrayList("wangDians", wangDians);
		outState.putStringArrayList("wangDianNames", wangDianNames);
		outState.putStringArrayList("keHuIds", keHuIds);
		outState.putStringArrayList("keHuNames", keHuNames);
		outState.putStringArrayList("chanPinIds", chanPinIds);
		outState.putStringArrayList("chanPinNames", chanPinNames);
		outState.putStringArrayList("xiLieIds", xiLieIds);
		outState.putStringArrayList("xiLieNames", xiLieNames);
		outState.putStringArrayList("jiRuFangAnIds", jiRuFangAnIds);
		outState.putStringArrayList("feiYongEs", feiYongEs);
		outState.putStringArrayList("yuJiXiaoLiangs", yuJiXiaoLiangs);
		outState.putStringArrayList("zhiFuFangShiIds", zhiFuFangShiIds);
		outState.putStringArrayList("zhiFuFangShiNames", zhiFuFangShiNames);
		outState.putStringArrayList("heXiaoShiJians", heXiaoShiJians);
		outState.putStringArrayList("fuZeRens", fuZeRens);
		outState.putStringArrayList("jiRuBuMenIds", jiRuBuMenIds);
		outState.putStringArrayList("jiRuBuMenNames", jiRuBuMenNames);
		outState.putStringArrayList("jiRuFangAnNames", jiRuFangAnNames);
		outState.putStringArrayList("jiRuFangAnIds", jiRuFangAnIds);
		outState.putStringArrayList("kaiShiShiJians", kaiShiShiJians);
		outState.putStringArrayList("jieShuShiJians", jieShuShiJians);
		outState.putStringArrayList("beiZhus", beiZhus);
		outState.putStringArrayList("feiYongLeiXingNames", feiYongLeiXingNames);
		outState.putStringArrayList("feiYongLeiXingNums", feiYongLeiXingNums);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		zhuTi.setText(savedInstanceState.getString("zhuTi"));
		if ("1".equals(savedInstanceState.getString("wangDianLei"))) {
			wangDianLei.setChecked(true);
			keHuLei.setChecked(false);
		} else {
			wangDianLei.setChecked(false);
			keHuLei.setChecked(true);
		}
		feiYongShiYongJiHuaBianHao.setText(savedInstanceState
				.getString("feiYongShiYongJiHuaBianHao"));
		xuanZeKeHu.setText(savedInstanceState.getString("xuanZeKeHu"));
		keHuId = savedInstanceState.getString("keHuId");
		kaiShiShiJian.setText(savedInstanceState.getString("kaiShiShiJian"));
		jieShuShiJian.setText(savedInstanceState.getString("jieShuShiJian"));
		ceHuaFangAn.setText(savedInstanceState.getString("ceHuaFangAn"));

		// The role values go back into the intent extras under the keys selectRole, nextEmp,
		// chaifenAuditorId and selectDept.
		getIntent().putExtra("selectRole",
				savedInstanceState.getString("selectRole"));
		getIntent().putExtra("nextEmp",
				savedInstanceState.getString("nextEmp"));
		getIntent().putExtra("chaifenAuditorId",
				savedInstanceState.getString("chaifenAuditorId"));
		getIntent().putExtra("selectDept",
				savedInstanceState.getString("selectDept"));

		wangDians = savedInstanceState.getStringArrayList("wangDians");
		wangDianNames = savedInstanceState.getStringArrayList("wangDianNames");
		keHuIds = savedInstanceState.getStringArrayList("keHuIds");
		keHuNames = savedInstanceState.getStringArrayList("keHuNames");
		chanPinIds = savedInstanceState.getStringArrayList("chanPinIds");
		chanPinNames = savedInstanceState.getStringArrayList("chanPinNames");
		xiLieIds = savedInstanceState.getStringArrayList("xiLieIds");
		xiLieNames = savedInstanceState.getStringArrayList("xiLieNames");
		jiRuFangAnIds = savedInstanceState.getStringArrayList("jiRuFangAnIds");
		feiYongEs = savedInstanceState.getStringArrayList("feiYongEs");
		yuJiXiaoLiangs = savedInstanceState
				.getStringArrayList("yuJiXiaoLiangs");
		zhiFuFangShiIds = savedInstanceState
				.getStringArrayList("zhiFuFangShiIds");
		zhiFuFangShiNames = savedInstanceState
				.getStringArrayList("zhiFuFangShiNames");
		heXiaoShiJians = savedInstanceState.getStringArrayList("heXiaoShiJians");
		fuZeRens = savedInstanceState.getStringArrayList("fuZeRens");
		jiRuBuMenIds = savedInstanceState.getStringArrayList("jiRuBuMenIds");
		jiRuFangAnNames = savedInstanceState
				.getStringArrayList("jiRuFangAnNames");
		jiRuFangAnIds = savedInstanceState.getStringArrayList("jiRuFangAnIds");
		kaiShiShiJians = savedInstanceState.getStringArrayList("kaiShiShiJians");
		jieShuShiJians = savedInstanceState.getStringArrayList("jieShuShiJians");
		beiZhus = savedInstanceState.getStringArrayList("beiZhus");
		feiYongLeiXingNames = savedInstanceState
				.getStringArrayList("feiYongLeiXingNames");
		feiYongLeiXingNums = savedInstanceState
				.getStringArrayList("feiYongLeiXingNums");
		jiRuBuMenNames = savedInstanceState.getStringArrayList("jiRuBuMenNames");
		ArrayList<String> chenlieImgs = savedInstanceState
				.getStringArrayList("picPathList");
		// Saved picture paths are passed as the "fileList" extra only when there is at least one,
		// before initCommon calls initFileList.
		if (chenlieImgs.size() > 0) {
			getIntent().putStringArrayListExtra("fileList", chenlieImgs);
		}

		this.initCommon();
	}
}
