/*
 * An Android screen that collects a subject, an optional budget-plan number and a list of detail
 * rows, then submits them to a server approval workflow. Each detail row is stored across parallel
 * string lists, one list per column. A second activity edits the rows and hands all the lists back
 * under result code 100, and the row views are then rebuilt. On a fresh start initCommon draws the
 * list, wires the add button and loads workflow setup data through InitAsyncTask. Saving runs
 * validation and a confirmation dialog, then AddAsyncTask posts everything and returns to
 * ShiChangFeiYongActivity.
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
 * Besides the declared members, this class uses inherited helpers (layoutResID, picPathList,
 * initListItemLayout, addListItem, removeAllListItemView, initFileList, initLiuCheng,
 * setLiuChengParam, setBundleRoleParam, jueSeShiFouWanCheng). setLayoutResID and initActivity are
 * overridden hooks that supply the layout and the setup.
 */
public class JinChangAddNewActivity extends BaseLiuChengSherlockActionBar {

	/**
	 * Optional plan-number input; isCanSubmit accepts it when it is empty or exactly 12 characters
	 * long.
	 */
	private EditText feiYongShiYongJiHuaBianHao;
	private EditText zhuTi;
	private Button addListItem;

	/**
	 * All 21 lists are parallel: index i in each one describes the same detail row.
	 * wangDians.size() is taken as the row count, so every other list must be at least that long,
	 * or initListItem and AddAsyncTask throw IndexOutOfBoundsException. The *Names lists are only
	 * displayed; the ids and values are what gets posted.
	 */
	private ArrayList<String> wangDians = new ArrayList<String>();
	private ArrayList<String> wangDianNames = new ArrayList<String>();
	private ArrayList<String> chanPinIds = new ArrayList<String>();
	private ArrayList<String> chanPinNames = new ArrayList<String>();
	private ArrayList<String> feiYongEs = new ArrayList<String>();

	private ArrayList<String> riQis = new ArrayList<String>();
	private ArrayList<String> zhiFuFangShiIds = new ArrayList<String>();
	private ArrayList<String> zhiFuFangShiNames = new ArrayList<String>();
	private ArrayList<String> heXiaoShiJians = new ArrayList<String>();
	private ArrayList<String> fuZeRens = new ArrayList<String>();

	/**
	 * The *Ids and *Names pairs hold a server id and its display text for the same row at the same
	 * index.
	 */
	private ArrayList<String> jiRuBuMenIds = new ArrayList<String>();
	private ArrayList<String> jiRuBuMenNames = new ArrayList<String>();
	private ArrayList<String> jiRuFangAnIds = new ArrayList<String>();
	private ArrayList<String> jiRuFangAnNames = new ArrayList<String>();
	private ArrayList<String> gongHuoJias = new ArrayList<String>();
	private ArrayList<String> lingShouJias = new ArrayList<String>();
	private ArrayList<String> chuChangJias = new ArrayList<String>();
	private ArrayList<String> yuanGongJias = new ArrayList<String>();
	private ArrayList<String> beiZhus = new ArrayList<String>();
	private ArrayList<String> feiYongLeiXingNames = new ArrayList<String>();
	private ArrayList<String> feiYongLeiXingNums = new ArrayList<String>();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the back_save menu, whose menuBack and menuSave items are handled in
		// onOptionsItemSelected.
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

			// Field validation runs before the row check, so a blank subject is reported even when
			// there are no rows.
			if (!isCanSubmit())
				break;

			// Uses the wangDians size as the row count; at least one row is needed to submit.
			if (wangDians.isEmpty()) {
				ToastUtil.show("请填写至少一条明细再保存。");
				break;
			}

			// The user must confirm because saving also submits the record for approval; choosing
			// "否" does nothing.
			new AlertDialog.Builder(this)
					.setTitle("提示").setMessage("保存后将直接提交流程审批，确定提交吗？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							try {
								// Shows the progress dialog before the task starts;
								// AddAsyncTask.onPostExecute closes it in its finally block,
								// whatever the outcome.
								ActivityUtil.showAlertDialog(JinChangAddNewActivity.this);
								new AddAsyncTask().execute();
							} catch (Exception e) {
								// Only exceptions raised while creating or starting the task end
								// up here; failures inside the task are logged by the task itself.
								LogUtil.logError(getClass().toString(),
										"提交失败", e);
								ToastUtil.show("提交失败");
							}
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

			break;
		default:
			break;
		}

		// The superclass handler runs for every item, including after back and save have been
		// handled here.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Restarts ShiChangFeiYongActivity through startActivityClean with currentTab set to "2". Both
	 * the back menu item and a successful submit use this path.
	 */
	private void back() {
		Map<String, String> args = new HashMap<String, String>();
		args.put("currentTab", "2");
		ActivityUtil.startActivityClean(JinChangAddNewActivity.this,ShiChangFeiYongActivity.class, args);
	}

	/**
	 * Checks run in order, and the first failure stops the rest. A blank subject fails. A
	 * non-empty plan number fails unless it has 12 characters, so "12345678901" (11 characters) is
	 * rejected and an empty value passes. Finally the inherited jueSeShiFouWanCheng check must
	 * return true.
	 */
	private Boolean isCanSubmit() {

		if (StringUtils.isEmpty(zhuTi.getText().toString())) {
			ToastUtil.show("主题不能为空。");
			return false;
		}

		String feiYongShiYongJiHuaBianHaoVal = feiYongShiYongJiHuaBianHao
				.getText().toString();
		if (!StringUtils.isEmpty(feiYongShiYongJiHuaBianHaoVal)
				&& feiYongShiYongJiHuaBianHaoVal.length() != 12) {
			ToastUtil.show("费用使用计划编号必须为12位。");
			return false;
		}

		if (!jueSeShiFouWanCheng())
			return false;

		return true;
	}

	@Override
	protected void setLayoutResID() {
		// The base class reads layoutResID to choose the content layout for this screen.
		layoutResID = R.layout.activity_jin_chang_add;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// Hides the attachment button. initCommon runs only on a fresh start, because
		// onRestoreInstanceState calls initCommon itself after reloading the lists; calling it in
		// both places would build the list and start InitAsyncTask twice.
		try {
			feiYongShiYongJiHuaBianHao = (EditText) findViewById(R.id.feiYongShiYongJiHuaBianHao);
			((Button) findViewById(R.id.addFuJian)).setVisibility(View.GONE);
			zhuTi = (EditText) findViewById(R.id.zhuTi);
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
		// The switch is on resultCode, not requestCode. Only 100 with non-null data is processed;
		// any other result, including a cancelled one (0), leaves the current rows untouched.
		switch (resultCode) {
		case 100:
			if (data != null) {
				try {
					// Replaces the activity's intent with the returned one so that initData, which
					// reads from getIntent(), sees the edited lists.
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
	 * Each list is replaced only when its extra is present; a missing key keeps the current list.
	 * Existing row views are always cleared first. The header and rows are redrawn only when
	 * wangDians is non-empty, so an empty returned list leaves the area with no header at all.
	 */
	private void initData() {
		if (getIntent().hasExtra("wangDians"))
			wangDians = getIntent().getStringArrayListExtra("wangDians");

		if (getIntent().hasExtra("wangDianNames"))
			wangDianNames = getIntent().getStringArrayListExtra("wangDianNames");

		if (getIntent().hasExtra("chanPinIds"))
			chanPinIds = getIntent().getStringArrayListExtra("chanPinIds");

		if (getIntent().hasExtra("chanPinNames"))
			chanPinNames = getIntent().getStringArrayListExtra("chanPinNames");

		if (getIntent().hasExtra("chuChangJias"))
			chuChangJias = getIntent().getStringArrayListExtra("chuChangJias");

		if (getIntent().hasExtra("feiYongEs"))
			feiYongEs = getIntent().getStringArrayListExtra("feiYongEs");

		if (getIntent().hasExtra("riQis"))
			riQis = getIntent().getStringArrayListExtra("riQis");

		if (getIntent().hasExtra("zhiFuFangShiIds"))
			zhiFuFangShiIds = getIntent().getStringArrayListExtra("zhiFuFangShiIds");

		if (getIntent().hasExtra("zhiFuFangShiNames"))
			zhiFuFangShiNames = getIntent().getStringArrayListExtra("zhiFuFangShiNames");

		if (getIntent().hasExtra("heXiaoShiJians"))
			heXiaoShiJians = getIntent().getStringArrayListExtra("heXiaoShiJians");

		if (getIntent().hasExtra("fuZeRens"))
			fuZeRens = getIntent().getStringArrayListExtra("fuZeRens");

		if (getIntent().hasExtra("jiRuBuMenIds"))
			jiRuBuMenIds = getIntent().getStringArrayListExtra("jiRuBuMenIds");

		if (getIntent().hasExtra("jiRuBuMenNames"))
			jiRuBuMenNames = getIntent().getStringArrayListExtra("jiRuBuMenNames");

		if (getIntent().hasExtra("jiRuFangAnIds"))
			jiRuFangAnIds = getIntent().getStringArrayListExtra("jiRuFangAnIds");

		if (getIntent().hasExtra("jiRuFangAnNames"))
			jiRuFangAnNames = getIntent().getStringArrayListExtra("jiRuFangAnNames");

		if (getIntent().hasExtra("gongHuoJias"))
			gongHuoJias = getIntent().getStringArrayListExtra("gongHuoJias");

		if (getIntent().hasExtra("lingShouJias"))
			lingShouJias = getIntent().getStringArrayListExtra("lingShouJias");

		if (getIntent().hasExtra("yuanGongJias"))
			yuanGongJias = getIntent().getStringArrayListExtra("yuanGongJias");

		if (getIntent().hasExtra("beiZhus"))
			beiZhus = getIntent().getStringArrayListExtra("beiZhus");

		if (getIntent().hasExtra("feiYongLeiXingNums"))
			feiYongLeiXingNums = getIntent().getStringArrayListExtra("feiYongLeiXingNums");

		if (getIntent().hasExtra("feiYongLeiXingNames"))
			feiYongLeiXingNames = getIntent().getStringArrayListExtra("feiYongLeiXingNames");

		this.removeAllListItemView();

		if (this.wangDians.size() > 0)
			this.initListItem();
	}

	/**
	 * Sets up the list container, then draws the header and any current rows, initializes the file
	 * list and wires the add button. Last, it shows the progress dialog and starts InitAsyncTask,
	 * which closes that dialog.
	 */
	private void initCommon() {
		initListItemLayout();
		initListItem();
		initFileList(this);

		addListItem = (Button) findViewById(R.id.addListItem);
		addListItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Passes all 21 lists to JinChangListAddNewActivity with request code 100, so
					// that it can return the complete updated set that initData reads back.
					Intent intent;
					intent = new Intent(JinChangAddNewActivity.this,JinChangListAddNewActivity.class);
					intent.putStringArrayListExtra("wangDians", wangDians);
					intent.putStringArrayListExtra("wangDianNames",wangDianNames);
					intent.putStringArrayListExtra("chanPinIds", chanPinIds);
					intent.putStringArrayListExtra("chanPinNames",chanPinNames);
					intent.putStringArrayListExtra("feiYongEs", feiYongEs);

					intent.putStringArrayListExtra("riQis", riQis);
					intent.putStringArrayListExtra("zhiFuFangShiIds",zhiFuFangShiIds);
					intent.putStringArrayListExtra("zhiFuFangShiNames",zhiFuFangShiNames);
					intent.putStringArrayListExtra("heXiaoShiJians",heXiaoShiJians);
					intent.putStringArrayListExtra("fuZeRens", fuZeRens);

					intent.putStringArrayListExtra("jiRuBuMenIds",jiRuBuMenIds);
					intent.putStringArrayListExtra("jiRuBuMenNames",jiRuBuMenNames);
					intent.putStringArrayListExtra("jiRuFangAnNames",jiRuFangAnNames);
					intent.putStringArrayListExtra("jiRuFangAnIds",jiRuFangAnIds);
					intent.putStringArrayListExtra("gongHuoJias",gongHuoJias);
					intent.putStringArrayListExtra("lingShouJias",lingShouJias);
					intent.putStringArrayListExtra("chuChangJias",chuChangJias);
					intent.putStringArrayListExtra("yuanGongJias",yuanGongJias);
					intent.putStringArrayListExtra("beiZhus", beiZhus);
					intent.putStringArrayListExtra("feiYongLeiXingNames",feiYongLeiXingNames);
					intent.putStringArrayListExtra("feiYongLeiXingNums",feiYongLeiXingNums);
					startActivityForResult(intent, 100);
				} catch (Exception e) {
					String msg = "添加失败。";
					LogUtil.logError(getClass().toString(), msg, e);
					ToastUtil.show(msg);
				}
			}
		});
		ActivityUtil.showAlertDialog(JinChangAddNewActivity.this);
		new InitAsyncTask().execute();
	}

	/**
	 * Posts an empty parameter map to the add-ui action on a background thread. On the UI thread
	 * it parses the reply and, when the reply is valid, gives it to initLiuCheng to set up the
	 * workflow part of the form.
	 */
	private class InitAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			// Stays null when the request throws, and onPostExecute receives that null.
			String resultStr = null;
			try {
				Map<String, String> parms = new HashMap<String, String>();
				String url = "/app/sale/approach/approach-add-ui.action";
				resultStr = HttpUtils.httpPost(url, parms);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
			}

			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {

			try {
				super.onPostExecute(resultStr);
				JSONObject jsonObject = JsonUtils.getJSONObject(JinChangAddNewActivity.this,resultStr);
				// An early return here still reaches the finally block, so the progress dialog is
				// closed on every path.
				if (jsonObject == null)
					return;

				if (!JsonUtils.isReturnRight(JinChangAddNewActivity.this,jsonObject))
					return;

				initLiuCheng(jsonObject);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show(JinChangAddNewActivity.this, "初始化失败。");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	/**
	 * Builds a post to the add-new action out of the subject, the plan number, one group of fields
	 * per row and the workflow parameters. It sends the post and, on a valid reply, returns to the
	 * parent screen.
	 */
	private class AddAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				HttpPostUtil httpPostUtil = new HttpPostUtil("/app/sale/approach/approach-add-new.action");
				httpPostUtil.addTextParameter("approachTitle",zhuTi.getText().toString());
				httpPostUtil.addTextParameter("marketActiveBudgetNumber",feiYongShiYongJiHuaBianHao.getText().toString());

				// For each row the same keys are added once, so the server receives repeated
				// values per key, in row order. For example, two rows produce two wangDianIds
				// values, row 0 first. Display-name lists are not sent.
				for (int i = 0; i < wangDians.size(); i++) {
					httpPostUtil.addTextParameter("wangDianIds",wangDians.get(i).toString());
					httpPostUtil.addTextParameter("productIds",chanPinIds.get(i).toString());
					httpPostUtil.addTextParameter("feiYongE",feiYongEs.get(i).toString());
					// The literal suffix "-06" is appended to each row's riQis value, and the
					// result is sent as jinChangYueFens.
					httpPostUtil.addTextParameter("jinChangYueFens",riQis.get(i).toString() + "-06");
					httpPostUtil.addTextParameter("zhiFuFangShiIds",zhiFuFangShiIds.get(i).toString());
					httpPostUtil.addTextParameter("heXiaoShiJians",heXiaoShiJians.get(i).toString());
					httpPostUtil.addTextParameter("fuZeRens",fuZeRens.get(i).toString());
					httpPostUtil.addTextParameter("feiYongLeiXingNums",feiYongLeiXingNums.get(i).toString());
					httpPostUtil.addTextParameter("jiRuBuMenIds",jiRuBuMenIds.get(i).toString());
					httpPostUtil.addTextParameter("jiRuFangAnIds",jiRuFangAnIds.get(i).toString());
					httpPostUtil.addTextParameter("gongHuoJias",gongHuoJias.get(i).toString());
					httpPostUtil.addTextParameter("lingShouJias",lingShouJias.get(i).toString());
					httpPostUtil.addTextParameter("chuChangJias",chuChangJias.get(i).toString());
					httpPostUtil.addTextParameter("yuanGongJias",yuanGongJias.get(i).toString());
					httpPostUtil.addTextParameter("beiZhus",beiZhus.get(i).toString());
				}
				// Adds the inherited workflow parameters; "fileNames" is passed as the argument to
				// setLiuChengParam.
				setLiuChengParam(httpPostUtil, "fileNames");
				// Returns the server's response text; any exception while building or sending
				// makes the method return null instead.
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

				JSONObject jsonObject = JsonUtils.getJSONObject(JinChangAddNewActivity.this,resultStr);
				if (jsonObject == null)
					return;

				if (!JsonUtils.isReturnRight(JinChangAddNewActivity.this,jsonObject))
					return;

				// Navigation happens only after a parsed, valid reply; on any failure the screen
				// stays open with its data intact.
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
	 * Clears the list, then adds a header built from the same row layout, shown with the blue_qian
	 * background and without its delete button. After that it inflates one view per row, filling
	 * its fields from the display lists at the row's index.
	 */
	private void initListItem()
	{
		this.removeAllListItemView();

		View viewHead = getLayoutInflater().inflate(R.layout.view_jin_chang_add_item, null);
		viewHead.setBackgroundColor(getResources().getColor(R.color.blue_qian));
		viewHead.findViewById(R.id.shanChu).setVisibility(View.GONE);
		this.addListItem(viewHead);

		for (int i = 0; i < wangDians.size(); i++) {

			// Each delete listener captures its row index. This stays correct only because every
			// deletion rebuilds all the views. For example, with three rows, deleting idx 1 leaves
			// the old rows 0 and 2, which are redrawn as indexes 0 and 1 with fresh listeners.
			final int idx = i;

			View view = getLayoutInflater().inflate(R.layout.view_jin_chang_add_item, null);

			Button shanChu = ((Button) view.findViewById(R.id.shanChu));
			shanChu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						new AlertDialog.Builder(JinChangAddNewActivity.this)
								.setTitle("提示")
								.setMessage("删除后不可再恢复，确定删除吗？")
								.setPositiveButton("是",new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,int which) {

												try {
													// The same index is removed from all 21 lists so
													// that they remain aligned for display and
													// submission.
													wangDians.remove(idx);
													wangDianNames.remove(idx);
													chanPinIds.remove(idx);
													chanPinNames.remove(idx);
													feiYongEs.remove(idx);

													riQis.remove(idx);
													zhiFuFangShiIds.remove(idx);
													zhiFuFangShiNames.remove(idx);
													heXiaoShiJians.remove(idx);
													fuZeRens.remove(idx);

													jiRuBuMenIds.remove(idx);
													jiRuBuMenNames.remove(idx);
													jiRuFangAnIds.remove(idx);
													jiRuFangAnNames.remove(idx);
													gongHuoJias.remove(idx);
													lingShouJias.remove(idx);
													chuChangJias.remove(idx);
													yuanGongJias.remove(idx);
													beiZhus.remove(idx);
													feiYongLeiXingNames.remove(idx);
													feiYongLeiXingNums.remove(idx);

													// Rebuilds the views so that the captured indexes
													// again match the shrunk lists.
													removeAllListItemView();
													initListItem();
												} catch (Exception e) {
													LogUtil.logError(getClass().toString(),"删除失败",e);
													ToastUtil.show("删除失败");
												}
											}}).setNegativeButton("否",new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog,
														int which) {}}).show();
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(),"删除失败",e);
						ToastUtil.show("删除失败");
					}
				}
			});

			TextView wangDian = ((TextView) view.findViewById(R.id.wangDian));
			// Shows display names, while the matching ids stay in the *Ids lists for submission.
			wangDian.setText(wangDianNames.get(i));

			TextView chanPin = ((TextView) view.findViewById(R.id.chanPin));
			chanPin.setText(chanPinNames.get(i));

			TextView jinE = ((TextView) view.findViewById(R.id.jinE));
			jinE.setText(feiYongEs.get(i));

			TextView riQi = ((TextView) view.findViewById(R.id.riQi));
			riQi.setText(riQis.get(i));

			TextView zhiFuFangShi = ((TextView) view.findViewById(R.id.zhiFuFangShi));
			zhiFuFangShi.setText(zhiFuFangShiNames.get(i));

			TextView heXiaoShiJian = ((TextView) view.findViewById(R.id.heXiaoShiJian));
			heXiaoShiJian.setText(heXiaoShiJians.get(i));

			TextView fuZeRen = ((TextView) view.findViewById(R.id.fuZeRen));
			fuZeRen.setText(fuZeRens.get(i));

			TextView feiYongLeiXing = ((TextView) view.findViewById(R.id.feiYongLeiXing));
			feiYongLeiXing.setText(feiYongLeiXingNames.get(i));

			TextView feiYongJiRuBuMen = ((TextView) view.findViewById(R.id.feiYongJiRuBuMen));
			feiYongJiRuBuMen.setText(jiRuBuMenNames.get(i));

			TextView feiYongJiRuFangAn = ((TextView) view.findViewById(R.id.feiYongJiRuFangAn));
			feiYongJiRuFangAn.setText(jiRuFangAnNames.get(i));

			TextView gongHuoJia = ((TextView) view.findViewById(R.id.gongHuoJia));
			gongHuoJia.setText(gongHuoJias.get(i));

			TextView lingShouJia = ((TextView) view.findViewById(R.id.lingShouJia));
			lingShouJia.setText(lingShouJias.get(i));

			TextView chuChangJia = ((TextView) view.findViewById(R.id.chuChangJia));
			chuChangJia.setText(chuChangJias.get(i));

			TextView yuanGongJia = ((TextView) view.findViewById(R.id.yuanGongJia));
			yuanGongJia.setText(yuanGongJias.get(i));

			TextView beiZhu = ((TextView) view.findViewById(R.id.beiZhu));
			beiZhu.setText(beiZhus.get(i));

			this.addListItem(view);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Saves the two text fields, the picture paths and all 21 row lists under their own names.
		// setBundleRoleParam is the only call here that could store the selectRole, nextEmp,
		// chaifenAuditorId and selectDept values that onRestoreInstanceState reads back.
		super.onSaveInstanceState(outState);
		outState.putString("zhuTi", zhuTi.getText().toString());
		outState.putString("feiYongShiYongJiHuaBianHao",feiYongShiYongJiHuaBianHao.getText().toString());
		setBundleRoleParam(outState);
		// picPathList is inherited; on restore it comes back as the intent extra "fileList".
		outState.putStringArrayList("picPathList", picPathList);

		outState.putStringArrayList("wangDians", wangDians);
		outState.putStringArrayList("wangDianNames", wangDianNames);
		outState.putStringArrayList("chanPinIds", chanPinIds);
		outState.putStringArrayList("chanPinNames", chanPinNames);
		outState.putStringArrayList("feiYongEs", feiYongEs);

		outState.putStringArrayList("riQis", riQis);
		outState.putStringArrayList("zhiFuFangShiIds", zhiFuFangShiIds);
		outState.putStringArrayList("zhiFuFangShiNames", zhiFuFangShiNames);
		outState.putStringArrayList("heXiaoShiJians", heXiaoShiJians);
		outState.putStringArrayList("fuZeRens", fuZeRens);

		outState.putStringArrayList("jiRuBuMenIds", jiRuBuMenIds);
		outState.putStringArrayList("jiRuBuMenNames", jiRuBuMenNames);
		outState.putStringArrayList("jiRuFangAnIds", jiRuFangAnIds);
		outState.putStringArrayList("jiRuFangAnNames", jiRuFangAnNames);
		outState.putStringArrayList("gongHuoJias", gongHuoJias);
		outState.putStringArrayList("lingShouJias", lingShouJias);
		outState.putStringArrayList("yuanGongJias", yuanGongJias);
		outState.putStringArrayList("beiZhus", beiZhus);
		outState.putStringArrayList("feiYongLeiXingNames",feiYongLeiXingNames);
		outState.putStringArrayList("feiYongLeiXingNums",feiYongLeiXingNums);
		outState.putStringArrayList("chuChangJias",chuChangJias);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// Restores the text fields, then copies the four workflow values back into the activity's
		// intent as extras.
		zhuTi.setText(savedInstanceState.getString("zhuTi"));
		feiYongShiYongJiHuaBianHao.setText(savedInstanceState.getString("feiYongShiYongJiHuaBianHao"));
		getIntent().putExtra("selectRole", savedInstanceState.getString("selectRole"));
		getIntent().putExtra("nextEmp", savedInstanceState.getString("nextEmp"));
		getIntent().putExtra("chaifenAuditorId",savedInstanceState.getString("chaifenAuditorId"));
		getIntent().putExtra("selectDept", savedInstanceState.getString("selectDept"));

		// Each list is replaced wholesale by its saved copy.
		wangDians = savedInstanceState.getStringArrayList("wangDians");
		wangDianNames = savedInstanceState.getStringArrayList("wangDianNames");
		chanPinIds = savedInstanceState.getStringArrayList("chanPinIds");
		chanPinNames = savedInstanceState.getStringArrayList("chanPinNames");
		feiYongEs = savedInstanceState.getStringArrayList("feiYongEs");

		riQis = savedInstanceState.getStringArrayList("riQis");
		zhiFuFangShiIds = savedInstanceState.getStringArrayList("zhiFuFangShiIds");
		zhiFuFangShiNames = savedInstanceState.getStringArrayList("zhiFuFangShiNames");
		heXiaoShiJians = savedInstanceState.getStringArrayList("heXiaoShiJians");
		fuZeRens = savedInstanceState.getStringArrayList("fuZeRens");

		jiRuBuMenIds = savedInstanceState.getStringArrayList("jiRuBuMenIds");
		jiRuBuMenNames = savedInstanceState.getStringArrayList("jiRuBuMenNames");
		jiRuFangAnIds = savedInstanceState.getStringArrayList("jiRuFangAnIds");
		jiRuFangAnNames = savedInstanceState.getStringArrayList("jiRuFangAnNames");
		gongHuoJias = savedInstanceState.getStringArrayList("gongHuoJias");
		lingShouJias = savedInstanceState.getStringArrayList("lingShouJias");
		yuanGongJias = savedInstanceState.getStringArrayList("yuanGongJias");
		beiZhus = savedInstanceState.getStringArrayList("beiZhus");
		feiYongLeiXingNames = savedInstanceState.getStringArrayList("feiYongLeiXingNames");
		feiYongLeiXingNums = savedInstanceState.getStringArrayList("feiYongLeiXingNums");
		chuChangJias = savedInstanceState.getStringArrayList("chuChangJias");

		ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
		// The saved picture paths are put into the intent as "fileList" only when there is at
		// least one path. This happens before initCommon, which calls initFileList.
		if (chenlieImgs.size() > 0)
			getIntent().putStringArrayListExtra("fileList", chenlieImgs);

		// Rebuilds the row views and fetches the workflow data again, because initActivity skips
		// initCommon when there is saved state.
		initCommon();
	}
}
