/*
 * Builds the form for a new expense reimbursement and submits it for approval. The header fields
 * are filled from the add-ui endpoint, and a payee is picked from live name search. Detail rows
 * live in parallel string lists that are passed to and from FeiYongBaoXiaoListAddActivity, where
 * rows are added or edited. On save, the form is checked, confirmed and posted as one multipart
 * request with attachments, after which the user returns to FeiYongBaoXiaoGuanLiActivity. Rotation
 * state goes through the Bundle and the activity's intent extras, so the server defaults loaded
 * later do not overwrite what the user entered.
 */
package com.bririto.emp.activies.riChang.feiYong;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.adapter.AutoCompleteAdapter;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.FileUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that owns the reimbursement draft: the header inputs, the detail-row lists and the three
 * background tasks for loading defaults, searching payees and submitting.
 */
public class FeiYongBaoXiaoAddActivity extends BaseLiuChengSherlockActionBar{
	
	private EditText zhuTi;//主题

	/**
	 * The lists from here to BeiZhus hold the shown texts of the detail rows, and the six id lists
	 * below hold their ids. Index i in every list is the same row, so adding, removing, saving and
	 * restoring must touch all of them together or the rows go out of step.
	 */
	private ArrayList<String> ShiYongRens=new ArrayList<String>();
	private ArrayList<String> xiangXiDiDians=new ArrayList<String>();
	private ArrayList<String> BaoXiaoShiYous=new ArrayList<String>();
	private ArrayList<String> FeiYongKeMus=new ArrayList<String>();
	private ArrayList<String> BaoXiaoJinEs=new ArrayList<String>();
	private ArrayList<String> FaPiaoLeiXings=new ArrayList<String>();
	private ArrayList<String> ChaYis=new ArrayList<String>();
	private ArrayList<String> KaiShiRiQis=new ArrayList<String>();
	private ArrayList<String> JieShuRiQis=new ArrayList<String>();
	private ArrayList<String> Shens=new ArrayList<String>();
	private ArrayList<String> ChengShis=new ArrayList<String>();
	private ArrayList<String> Qus=new ArrayList<String>();
	private ArrayList<String> JiRuBuMens=new ArrayList<String>();
	private ArrayList<String> JiRuKeHus=new ArrayList<String>();
	private ArrayList<String> ChanPinXiLies=new ArrayList<String>();
	private ArrayList<String> BeiZhus=new ArrayList<String>();
	
	/**
	 * Id values sent to the server in place of the shown names; they line up by index with
	 * ShiYongRens and the other shown-text lists.
	 */
	private ArrayList<String> ShiYongRenIds=new ArrayList<String>();
	private ArrayList<String> JiRuKeHuIds=new ArrayList<String>();
	private ArrayList<String> FeiYongKeMuIds=new ArrayList<String>();
	private ArrayList<String> FaPiaoLeiXingIds=new ArrayList<String>();
	private ArrayList<String> JiRuBuMenIds=new ArrayList<String>();
	private ArrayList<String> ChanPinXiLieIds=new ArrayList<String>();
	
	private AutoCompleteTextView shouKuanRen;//收款人
	/**
	 * Id of the chosen payee. It starts as the current employee, is cleared by the clear button
	 * and is set by a pick from the search popup; isCanSubmit refuses to save while it is empty.
	 */
	private String shouKuanRenId;
	private EditText yueFen;//月份
	private EditText guiShuGongSi;//归属公司
	private Spinner zhiFuFangShi;//支付方式
	private Spinner chaiFenRen;//拆分人
	private Spinner shiYongBuMen;//使用部门
	/**
	 * Stays null until initListItem first looks it up, which only happens once at least one row
	 * exists.
	 */
	private LinearLayout listItemLayout;
	
	private ProgressBar shouKuanRenProcess;//收款人加载动画
	/**
	 * Suggestion popup from the latest payee search; it is dismissed before a new one is shown and
	 * when an entry is picked.
	 */
	private PopupWindow popupWindow;
	private Button qingChu;//清除
	private TextView xuanZeShouKuanRen;//选择收款人
	private Button addListItem;
		
	/**
	 * Bundle given to initActivity, kept in a field here but not read again in this class.
	 */
	private Bundle mSavedInstanceState;//记录原始状态

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the back and save actions handled in onOptionsItemSelected.
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Back returns to the management list. Save runs the checks, then asks for confirmation,
		// then submits.
		switch (item.getItemId()) {
		case R.id.menuBack:
			back();
			break;
		case R.id.menuSave:
			// isCanSubmit has already shown a toast and moved focus to the faulty field, so
			// nothing else is needed here.
			if (!isCanSubmit()) {
				return super.onOptionsItemSelected(item);
			}
			// With no detail rows there is nothing to post, so the user is told to add a row
			// first.
			if (ShiYongRens.isEmpty()) {
				ToastUtil.show("请填写至少一条明细再保存。");
				return super.onOptionsItemSelected(item);
			}
			final String msg = "保存后将直接提交流程审批，确定提交吗？";
			// The dialog warns that saving also submits the form for approval. Only "是" starts the
			// upload, and "否" just closes the dialog.
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage(msg)
			.setPositiveButton("是",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Shows the blocking loading dialog before the task starts; AddAsyncTask
						// closes it in its finally block whatever the outcome.
						ActivityUtil.showAlertDialog(FeiYongBaoXiaoAddActivity.this);
						new AddAsyncTask().execute();
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "提交失败", e);
						ToastUtil.show("提交失败");
					}
				}
			}).setNegativeButton("否",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/** 返回 */
	private void back() {
		// Opens FeiYongBaoXiaoGuanLiActivity through ActivityUtil.startActivityClean with
		// currentTab "0". It is used both for the back action and after a successful submit.
		Map<String, String> args = new HashMap<String, String>();
		args.put("currentTab", "0");
		ActivityUtil.startActivityClean(FeiYongBaoXiaoAddActivity.this,
				FeiYongBaoXiaoGuanLiActivity.class, args);
	}
	/** 检查填写情况  */
	private Boolean isCanSubmit() {
		// Checks the fields in a fixed order and stops at the first failure, so only one toast
		// shows at a time. Each spinner is checked for being null, for having no selected item and
		// for an empty selected text, because the spinners stay empty until InitAsyncTask fills
		// them.
		Boolean flag = true;
		if (StringUtils.isEmpty(zhuTi.getText().toString())) {
			ToastUtil.show("主题不能为空。");
			flag = false;
			CommonsUtil.setFocus(zhuTi);
		} else if (StringUtils.isEmpty(shouKuanRenId)) {
			ToastUtil.show("请选择收款人");
			flag = false;
			CommonsUtil.setFocus(shouKuanRen);
		} else if (StringUtils.isEmpty(yueFen.getText().toString())) {
			ToastUtil.show("请选择归入月份");
			flag = false;
		} else if (zhiFuFangShi == null) {
			ToastUtil.show("请选择支付方式");
			flag = false;
		} else if (zhiFuFangShi.getSelectedItem() == null) {
			ToastUtil.show("请选择支付方式");
			flag = false;
		} else if (StringUtils.isEmpty(zhiFuFangShi.getSelectedItem()
				.toString())) {
			ToastUtil.show("请选择支付方式");
			flag = false;
		} else if (shiYongBuMen == null) {
			ToastUtil.show("请选择使用部门");
			flag = false;
		} else if (shiYongBuMen.getSelectedItem() == null) {
			ToastUtil.show("请选择使用部门");
			flag = false;
		} else if (StringUtils.isEmpty(shiYongBuMen.getSelectedItem()
				.toString())) {
			ToastUtil.show("请选择使用部门");
			flag = false;
		} else if (chaiFenRen == null) {
			ToastUtil.show("请选择拆分人");
			flag = false;
		} else if (chaiFenRen.getSelectedItem() == null) {
			ToastUtil.show("请选择拆分人");
			flag = false;
		} else if (StringUtils.isEmpty(chaiFenRen.getSelectedItem()
				.toString())) {
			ToastUtil.show("请选择拆分人");
			flag = false;
		} else if (ShiYongRenIds.size() == 0) {
			ToastUtil.show("请至少添加一条明细数据");
			flag = false;
		}

		return flag;
	}

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_fei_yong_bao_xiao_add;
	}
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		mSavedInstanceState=savedInstanceState;
		zhuTi=(EditText) findViewById(R.id.zhuTi);
		shouKuanRen=(AutoCompleteTextView) findViewById(R.id.shouKuanRen);
		yueFen=(EditText) findViewById(R.id.yueFen);
		guiShuGongSi=(EditText) findViewById(R.id.guiShuGongSi);
		zhiFuFangShi=(Spinner) findViewById(R.id.zhiFuFanShi);
		chaiFenRen=(Spinner) findViewById(R.id.chaiFenRen);
		shiYongBuMen=(Spinner) findViewById(R.id.shiYongBuMen);
		shouKuanRenProcess=(ProgressBar) findViewById(R.id.shouKuanRenProcess);
		xuanZeShouKuanRen=(TextView) findViewById(R.id.xuanZeShouKuanRen);
		qingChu=(Button) findViewById(R.id.qingChu);
		
		// Defaults the payee to the logged-in employee, both the shown name and its id, so the
		// form can be saved without searching.
		xuanZeShouKuanRen.setText(CommonsUtil.getCurrentEmp());
		shouKuanRenId=CommonsUtil.getCurrentEmpId();
		// Binds a year-month picker to the month field, and a threshold of 1 lets suggestions
		// appear after one character.
		CommonsUtil.initDatePickerDialogYearMonth(yueFen, this);
		shouKuanRen.setThreshold(1);
		//实现TextWatcher监听方法
		shouKuanRen.addTextChangedListener(new TextWatcher() {
					
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {
					
			try {
				// Each non-empty edit starts a new search and shows the spinner; clearing the
				// text, as the clear button does, starts none.
				if(!StringUtils.isEmpty(shouKuanRen.getText().toString())){
					shouKuanRenProcess.setVisibility(View.VISIBLE);
					new SearchShouKuanRenAsyncTask().execute();
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询客户信息出错", e);
				ToastUtil.show("查询客户信息出错");
			}
		}
		});
		
		// Clears the search text and the chosen payee and shows "无". isCanSubmit then blocks
		// saving until another payee is picked.
		qingChu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					shouKuanRen.setText("");
					shouKuanRenId=null;
					xuanZeShouKuanRen.setText("无");
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "清除失败", e);
					ToastUtil.show("清除失败");
				}
			}
		});
		// Runs only on a fresh start. After recreation, onRestoreInstanceState rebuilds the lists
		// and starts InitAsyncTask itself, so doing it here as well would load defaults twice.
		if(savedInstanceState==null){
			ActivityUtil.showAlertDialog(this);
			new InitAsyncTask().execute();
			// On a fresh start the lists are still empty, so this only wires the add-row button.
			initAfter();
			initFileList(this);
		}
		
	}

	/**
	 * Redraws the rows when any exist and wires the add button to open the row editor in add mode.
	 * It runs after every change to the lists.
	 */
	private void initAfter(){
		if(ShiYongRens.size()>0){
			initListItem();
		}
		addListItem=(Button) findViewById(R.id.addListItem);
		addListItem.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				initArgs("","");
			} catch (Exception e) {
				final String msg="添加失败。";
				LogUtil.logError(getClass().toString(), msg, e);
				ToastUtil.show(msg);
			}				
			}
		});
	}
	/**
	 * Rebuilds the whole row table from the lists. A copy of the item layout with its edit and
	 * delete buttons hidden serves as the coloured header, and one item view follows for each
	 * index. Rebuilding, rather than patching, keeps every button's captured index equal to its
	 * row's position.
	 */
	private void initListItem(){
		//先删除原来的数据
		if(listItemLayout!=null && listItemLayout.getChildCount()>0){
			listItemLayout.removeAllViews();
		}
		//添加个头部head
		View viewHead = getLayoutInflater().inflate(R.layout.view_fei_yong_bao_xiao_add_item, null);
		// The header uses the same item layout as the rows, so its columns line up with them.
		viewHead.setBackgroundColor(getResources().getColor(R.color.blue_qian));
		viewHead.findViewById(R.id.shanChu).setVisibility(View.GONE);
		viewHead.findViewById(R.id.xiuGai).setVisibility(View.GONE);
		// Looked up again on every call, which also fills the field on first use.
		listItemLayout = (LinearLayout) findViewById(R.id.listItemLayout);
		listItemLayout.addView(viewHead);
		for (int i=0;i<ShiYongRens.size();i++) {
			// Captured by the edit and delete handlers below. It stays right only because any
			// change to the lists redraws the table.
			final int idx=i;

			View view = getLayoutInflater().inflate(R.layout.view_fei_yong_bao_xiao_add_item, null);
			Button xiuGai = (Button) view.findViewById(R.id.xiuGai);
			xiuGai.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Opens the row editor for this row; for the third row the index string
						// passed is "2".
						initArgs("Update",String.valueOf(idx));
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "删除失败", e);
						ToastUtil.show("删除失败");
					}
				}
			});
			
			Button shanChu = (Button) view.findViewById(R.id.shanChu);
			shanChu.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					try {
						final String msg = "删除后不可再恢复，确定删除吗？";
						new AlertDialog.Builder(FeiYongBaoXiaoAddActivity.this)
								.setTitle("提示").setMessage(msg)
								.setPositiveButton("是",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										try {
											// remove(int) deletes by position. Every list drops
											// index idx, so the rows behind it move up by one and
											// the lists stay aligned.
											ShiYongRenIds.remove(idx);
											JiRuKeHuIds.remove(idx);
											FeiYongKeMuIds.remove(idx);
											FaPiaoLeiXingIds.remove(idx);
											JiRuBuMenIds.remove(idx);
											ChanPinXiLieIds.remove(idx);

											ShiYongRens.remove(idx);
											xiangXiDiDians.remove(idx);
											BaoXiaoShiYous.remove(idx);
											FeiYongKeMus.remove(idx);
											BaoXiaoJinEs.remove(idx);
											FaPiaoLeiXings.remove(idx);
											ChaYis.remove(idx);
											KaiShiRiQis.remove(idx);
											JieShuRiQis.remove(idx);
											Shens.remove(idx);
											ChengShis.remove(idx);
											Qus.remove(idx);
											JiRuBuMens.remove(idx);
											JiRuKeHus.remove(idx);
											ChanPinXiLies.remove(idx);
											BeiZhus.remove(idx);
											// Redrawing after a delete gives the remaining rows
											// new indexes. Without it, the old buttons would point
											// one row too far.
											listItemLayout.removeAllViews();
											initListItem();
										} catch (Exception e) {
											LogUtil.logError(getClass().toString(), "删除失败", e);
											ToastUtil.show("删除失败");
										}
									}
								})
								.setNegativeButton("否",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {

									}
								}).show();
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "删除失败", e);
						ToastUtil.show("删除失败");
					}
				}
			});
		
			TextView shiYongRen = (TextView)view.findViewById(R.id.shiYongRen);
			shiYongRen.setText(ShiYongRens.get(i));
			
			TextView keMu = (TextView)view.findViewById(R.id.keMu);
			keMu.setText(FeiYongKeMus.get(i));
			
			TextView jinE = (TextView)view.findViewById(R.id.baoXiaoJinE);
			// Adds the currency unit "元" to the stored amount for display only; the list keeps the
			// bare number that is sent to the server.
			jinE.setText(BaoXiaoJinEs.get(i)+"元");
			
			TextView jiRuBuMen = (TextView)view.findViewById(R.id.jiRuBuMen);
			jiRuBuMen.setText(JiRuBuMens.get(i));
			
			listItemLayout.addView(view);
		}
	}
		private void initBuMen(JSONArray depArr) throws Exception {
			List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();

			// Position 0 is the fallback, so the first department is selected when no saved id is
			// present or none matches.
			Integer select = 0;
			String selectDept="-1";
			if(getIntent().hasExtra("shiYongBuMen")){
				selectDept=getIntent().getStringExtra("shiYongBuMen");			
			}
			
			// Builds title/value maps for CommonsSpinnerAdapter and remembers the position whose
			// id equals the requested one. For example, with ids ["3","7"] and the extra "7",
			// select becomes 1.
			for (int i = 0; i < depArr.length(); i++) {
				JSONObject obj = depArr.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", obj.get("name"));
				final String id=obj.getString("id");
				map.put("value", id);
				listTypeArgs.add(map);
				if(id.equals(selectDept)){
					select=i;
				}
			}
			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
					listTypeArgs);
			shiYongBuMen.setAdapter(adapter);
			// setSelection runs after setAdapter, so the position refers to the new entries.
			shiYongBuMen.setSelection(select);
		}
		
		/**
		 * Same matching as initBuMen, using the "chaiFenRen" extra and the teilens array from the
		 * server.
		 */
		private void initchaiFenRen(JSONArray teilensArr) throws Exception {
			List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();

			Integer select = 0;
			String selectDept="-1";
			if(getIntent().hasExtra("chaiFenRen")){
				selectDept=getIntent().getStringExtra("chaiFenRen");			
			}
			
			for (int i = 0; i < teilensArr.length(); i++) {
				JSONObject obj = teilensArr.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", obj.get("name"));
				final String id=obj.getString("id");
				map.put("value", id);
				listTypeArgs.add(map);
				if(id.equals(selectDept)){
					select=i;
				}
			}
			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
					listTypeArgs);
			chaiFenRen.setAdapter(adapter);
			chaiFenRen.setSelection(select);
		}
		
		/**
		 * Same matching as initBuMen, using the "zhiFuFangShi" extra and the zhiFuType array from
		 * the server.
		 */
		private void initzhiFuType(JSONArray teilensArr) throws Exception {
			List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();

			Integer select = 0;
			String selectDept="-1";
			if(getIntent().hasExtra("zhiFuFangShi")){
				selectDept=getIntent().getStringExtra("zhiFuFangShi");			
			}
			
			for (int i = 0; i < teilensArr.length(); i++) {
				JSONObject obj = teilensArr.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", obj.get("name"));
				final String id=obj.getString("id");
				map.put("value", id);
				listTypeArgs.add(map);
				if(id.equals(selectDept)){
					select=i;
				}
			}
			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
					listTypeArgs);
			zhiFuFangShi.setAdapter(adapter);
			zhiFuFangShi.setSelection(select);
		}
		/**
		 * Sends the current month and a copy of all row lists to FeiYongBaoXiaoListAddActivity.
		 * When UpdateFlag is "Update", the row index goes in the "UpdateFlag" extra; with an empty
		 * flag, no such extra is set and the editor gets add mode.
		 */
		private void initArgs(String UpdateFlag,String idx){
			Intent intent = new Intent(FeiYongBaoXiaoAddActivity.this,
							FeiYongBaoXiaoListAddActivity.class);
			intent.putExtra("yueFen", yueFen.getText().toString());
			if(!StringUtils.isEmpty(UpdateFlag) && "Update".equals(UpdateFlag)){
				intent.putExtra("UpdateFlag",idx);
			}
			intent.putStringArrayListExtra("ShiYongRenIds", ShiYongRenIds);
			intent.putStringArrayListExtra("JiRuKeHuIds", JiRuKeHuIds);
			intent.putStringArrayListExtra("FeiYongKeMuIds", FeiYongKeMuIds);
			intent.putStringArrayListExtra("FaPiaoLeiXingIds", FaPiaoLeiXingIds);
			intent.putStringArrayListExtra("JiRuBuMenIds", JiRuBuMenIds);
			intent.putStringArrayListExtra("ChanPinXiLieIds", ChanPinXiLieIds);
			
			intent.putStringArrayListExtra("ShiYongRens", ShiYongRens);
			intent.putStringArrayListExtra("xiangXiDiDians", xiangXiDiDians);
			intent.putStringArrayListExtra("BaoXiaoShiYous", BaoXiaoShiYous);
			intent.putStringArrayListExtra("FeiYongKeMus", FeiYongKeMus);
			intent.putStringArrayListExtra("BaoXiaoJinEs", BaoXiaoJinEs);
			intent.putStringArrayListExtra("FaPiaoLeiXings", FaPiaoLeiXings);
			intent.putStringArrayListExtra("ChaYis", ChaYis);
			intent.putStringArrayListExtra("KaiShiRiQis", KaiShiRiQis);
			intent.putStringArrayListExtra("JieShuRiQis", JieShuRiQis);
			intent.putStringArrayListExtra("Shens", Shens);
			intent.putStringArrayListExtra("ChengShis", ChengShis);
			intent.putStringArrayListExtra("Qus", Qus);
			intent.putStringArrayListExtra("JiRuBuMens", JiRuBuMens);
			intent.putStringArrayListExtra("JiRuKeHus", JiRuKeHus);
			intent.putStringArrayListExtra("ChanPinXiLies", ChanPinXiLies);
			intent.putStringArrayListExtra("BeiZhus", BeiZhus);

			// Request code 100 is used here; onActivityResult reacts to a result code of 100.
			startActivityForResult(intent, 100);
		}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 100 with data is handled; any other result leaves the lists as
		// they were.
		switch (resultCode) {
		case 100:
			if (data != null) {
				try {
					// Makes the returned intent this activity's intent, so initDada and any later
					// reads of getIntent() see the editor's extras.
					setIntent(data);
					initDada();
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "出错", e);
				}
			}
			break;
		}
	}
	
	/**
	 * Replaces each row list with the copy from the current intent when that key is present; a
	 * missing key keeps the existing list. It then redraws through initAfter, and any failure is
	 * logged and shown as a toast.
	 */
	protected void initDada(){
		try {
			System.out.println("初始化-------------");
			Intent intent=getIntent();
			
			if (intent.hasExtra("ShiYongRens")) {
				ShiYongRens = intent.getStringArrayListExtra("ShiYongRens");
			}
			if (intent.hasExtra("ShiYongRenIds")) {
				ShiYongRenIds = intent.getStringArrayListExtra("ShiYongRenIds");
			}
			
			if (intent.hasExtra("JiRuKeHuIds")) {
				JiRuKeHuIds = intent.getStringArrayListExtra("JiRuKeHuIds");
			}
			if (intent.hasExtra("xiangXiDiDians")) {
				xiangXiDiDians = intent.getStringArrayListExtra("xiangXiDiDians");
			}
			if (intent.hasExtra("FeiYongKeMuIds")) {
				FeiYongKeMuIds = intent.getStringArrayListExtra("FeiYongKeMuIds");
			}
			if (intent.hasExtra("FaPiaoLeiXingIds")) {
				FaPiaoLeiXingIds = intent.getStringArrayListExtra("FaPiaoLeiXingIds");
			}
			if (intent.hasExtra("JiRuBuMenIds")) {
				JiRuBuMenIds = intent.getStringArrayListExtra("JiRuBuMenIds");
			}
			if (intent.hasExtra("ChanPinXiLieIds")) {
				ChanPinXiLieIds = intent.getStringArrayListExtra("ChanPinXiLieIds");
			}
			
			if (intent.hasExtra("BaoXiaoShiYous")) {
				BaoXiaoShiYous = intent.getStringArrayListExtra("BaoXiaoShiYous");
			}
			if (intent.hasExtra("FeiYongKeMus")) {
				FeiYongKeMus = intent.getStringArrayListExtra("FeiYongKeMus");
			}
			if (intent.hasExtra("BaoXiaoJinEs")) {
				BaoXiaoJinEs = intent.getStringArrayListExtra("BaoXiaoJinEs");
			}
			if (intent.hasExtra("FaPiaoLeiXings")) {
				FaPiaoLeiXings = intent.getStringArrayListExtra("FaPiaoLeiXings");
			}
			if (intent.hasExtra("ChaYis")) {
				ChaYis = intent.getStringArrayListExtra("ChaYis");
			}
			if (intent.hasExtra("KaiShiRiQis")) {
				KaiShiRiQis = intent.getStringArrayListExtra("KaiShiRiQis");
			}
			if (intent.hasExtra("JieShuRiQis")) {
				JieShuRiQis = intent.getStringArrayListExtra("JieShuRiQis");
			}
			if (intent.hasExtra("Shens")) {
				Shens = intent.getStringArrayListExtra("Shens");
			}
			if (intent.hasExtra("ChengShis")) {
				ChengShis = intent.getStringArrayListExtra("ChengShis");
			}
			if (intent.hasExtra("Qus")) {
				Qus = intent.getStringArrayListExtra("Qus");
			}
			if (intent.hasExtra("JiRuBuMens")) {
				JiRuBuMens = intent.getStringArrayListExtra("JiRuBuMens");
			}
			if (intent.hasExtra("JiRuKeHus")) {
				JiRuKeHus = intent.getStringArrayListExtra("JiRuKeHus");
			}
			if (intent.hasExtra("ChanPinXiLies")) {
				ChanPinXiLies = intent.getStringArrayListExtra("ChanPinXiLies");
			}
			if (intent.hasExtra("BeiZhus")) {
				BeiZhus = intent.getStringArrayListExtra("BeiZhus");
			}
			
			// Redraws the row table and rewires the add button from the lists just loaded.
			initAfter();
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}
	
	}
	
	@Override
	protected void onDestroy() {
		try {
			System.out.println("onDestroyonDestroyonDestroy====");
			
			// Fields are cleared after the base class has handled destruction, and any failure is
			// caught and shown as a toast.
			super.onDestroy();
			addListItem=null;
			zhuTi=null;
			ShiYongRens=null;
			xiangXiDiDians=null;
			BaoXiaoShiYous=null;
			FeiYongKeMus=null;
			ChaYis=null;
			KaiShiRiQis=null;
			ChengShis=null;
			Qus=null;
			JiRuBuMens=null;
			JiRuKeHus=null;
			ChanPinXiLies=null;
			BeiZhus=null;
			ShiYongRenIds=null;
			JiRuKeHuIds=null;
			FeiYongKeMuIds=null;
			FaPiaoLeiXingIds=null;
			JiRuBuMenIds=null;
			shouKuanRen=null;
			yueFen=null;
			guiShuGongSi=null;
			zhiFuFangShi=null;
			chaiFenRen=null;
			shiYongBuMen=null;
			listItemLayout=null;
			shouKuanRenProcess=null;
			qingChu=null;
			xuanZeShouKuanRen=null;	
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁出错", e);
			ToastUtil.show("销毁出错");
		}
		
	}
	
	@Override	
	protected void onSaveInstanceState(Bundle outState) {	
		// Writes the text fields, payee, picture paths, spinner selections and all row lists under
		// the keys that onRestoreInstanceState reads back.
		outState.putString("zhuTi", zhuTi.getText().toString());
		outState.putString("shouKuanRenId", shouKuanRenId);
		outState.putString("shouKuanRen", xuanZeShouKuanRen.getText().toString());
		outState.putString("yueFen", yueFen.getText().toString());
		outState.putString("guiShuGongSi", guiShuGongSi.getText().toString());
		
		outState.putStringArrayList("picPathList", picPathList);
		
		// A spinner is saved only when it has a selection, which is not the case before
		// InitAsyncTask has filled it.
		if(zhiFuFangShi!=null && zhiFuFangShi.getSelectedItem()!=null){
			outState.putString("zhiFuFangShi", zhiFuFangShi.getSelectedItem().toString());
		}
		if(chaiFenRen!=null && chaiFenRen.getSelectedItem()!=null){
			outState.putString("chaiFenRen", chaiFenRen.getSelectedItem().toString());
			
		}
		if(shiYongBuMen!=null && shiYongBuMen.getSelectedItem()!=null){
			outState.putString("shiYongBuMen", shiYongBuMen.getSelectedItem().toString());
		}
		
		outState.putStringArrayList("ShiYongRens", ShiYongRens);
		outState.putStringArrayList("xiangXiDiDians", xiangXiDiDians);
		outState.putStringArrayList("BaoXiaoShiYous", BaoXiaoShiYous);
		outState.putStringArrayList("FeiYongKeMus", FeiYongKeMus);
		outState.putStringArrayList("BaoXiaoJinEs", BaoXiaoJinEs);
		outState.putStringArrayList("FaPiaoLeiXings", FaPiaoLeiXings);
		outState.putStringArrayList("ChaYis", ChaYis);
		outState.putStringArrayList("KaiShiRiQis", KaiShiRiQis);
		outState.putStringArrayList("JieShuRiQis", JieShuRiQis);

		outState.putStringArrayList("Shens", Shens);
		outState.putStringArrayList("ChengShis", ChengShis);
		outState.putStringArrayList("Qus", Qus);
		
		outState.putStringArrayList("JiRuBuMens", JiRuBuMens);
		outState.putStringArrayList("JiRuKeHus", JiRuKeHus);
		outState.putStringArrayList("ChanPinXiLies", ChanPinXiLies);
		outState.putStringArrayList("BeiZhus", BeiZhus);
		
		outState.putStringArrayList("ShiYongRenIds", ShiYongRenIds);
		outState.putStringArrayList("JiRuKeHuIds", JiRuKeHuIds);
		outState.putStringArrayList("FeiYongKeMuIds", FeiYongKeMuIds);
		outState.putStringArrayList("FaPiaoLeiXingIds", FaPiaoLeiXingIds);
		outState.putStringArrayList("JiRuBuMenIds", JiRuBuMenIds);
		outState.putStringArrayList("ChanPinXiLieIds", ChanPinXiLieIds);
		super.onSaveInstanceState(outState);	
	}
	
	 @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the text fields and payee id, then copies the saved values into the intent
		// extras. InitAsyncTask applies those extras after the server defaults, so the user's
		// entries win over the defaults.
		super.onRestoreInstanceState(savedInstanceState);
		zhuTi.setText(savedInstanceState.getString("zhuTi"));
		shouKuanRenId=savedInstanceState.getString("shouKuanRenId");
		yueFen.setText(savedInstanceState.getString("yueFen"));
		guiShuGongSi.setText(savedInstanceState.getString("guiShuGongSi"));

		getIntent().putExtra("zhiFuFangShi", savedInstanceState.getString("zhiFuFangShi"));
		getIntent().putExtra("chaiFenRen", savedInstanceState.getString("chaiFenRen"));
		getIntent().putExtra("shiYongBuMen", savedInstanceState.getString("shiYongBuMen"));
		getIntent().putExtra("zhuTi", savedInstanceState.getString("zhuTi"));
		getIntent().putExtra("yueFen", savedInstanceState.getString("yueFen"));
		getIntent().putExtra("guiShuGongSi", savedInstanceState.getString("guiShuGongSi"));
		getIntent().putExtra("shouKuanRen", savedInstanceState.getString("shouKuanRen"));
		
		// Puts the saved lists back as the row lists, replacing the empty lists the new instance
		// started with.
		ShiYongRens=savedInstanceState.getStringArrayList("ShiYongRens");
		xiangXiDiDians=savedInstanceState.getStringArrayList("xiangXiDiDians");
		BaoXiaoShiYous=savedInstanceState.getStringArrayList("BaoXiaoShiYous");
		FeiYongKeMus=savedInstanceState.getStringArrayList("FeiYongKeMus");
		BaoXiaoJinEs=savedInstanceState.getStringArrayList("BaoXiaoJinEs");
		FaPiaoLeiXings=savedInstanceState.getStringArrayList("FaPiaoLeiXings");
		ChaYis=savedInstanceState.getStringArrayList("ChaYis");
		KaiShiRiQis=savedInstanceState.getStringArrayList("KaiShiRiQis");
		JieShuRiQis=savedInstanceState.getStringArrayList("JieShuRiQis");
		Shens=savedInstanceState.getStringArrayList("Shens");
		ChengShis=savedInstanceState.getStringArrayList("ChengShis");
		Qus=savedInstanceState.getStringArrayList("Qus");
		JiRuBuMens=savedInstanceState.getStringArrayList("JiRuBuMens");
		JiRuKeHus=savedInstanceState.getStringArrayList("JiRuKeHus");
		ChanPinXiLies=savedInstanceState.getStringArrayList("ChanPinXiLies");
		BeiZhus=savedInstanceState.getStringArrayList("BeiZhus");
		
		ShiYongRenIds=savedInstanceState.getStringArrayList("ShiYongRenIds");
		JiRuKeHuIds=savedInstanceState.getStringArrayList("JiRuKeHuIds");
		FeiYongKeMuIds=savedInstanceState.getStringArrayList("FeiYongKeMuIds");
		FaPiaoLeiXingIds=savedInstanceState.getStringArrayList("FaPiaoLeiXingIds");
		JiRuBuMenIds=savedInstanceState.getStringArrayList("JiRuBuMenIds");
		ChanPinXiLieIds=savedInstanceState.getStringArrayList("ChanPinXiLieIds");
		
		ArrayList<String> chenlieImgs=savedInstanceState.getStringArrayList("picPathList");
		// The saved picture paths go into the "fileList" extra only when there is at least one,
		// before initFileList runs.
		if(chenlieImgs.size()>0){
			getIntent().putStringArrayListExtra("fileList", chenlieImgs);
		}

		// Redraws the restored rows before the defaults are reloaded.
		initAfter();
		initFileList(this);
		
		ActivityUtil.showAlertDialog(FeiYongBaoXiaoAddActivity.this);
		new InitAsyncTask().execute();

	 }
	

	/** 提交费用报销数据 */
	private class AddAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Builds one multipart POST. The header fields are sent first, then the fields of each
		 * row, then the attachments. It returns the raw reply, or null if anything throws.
		 */
		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				final String url = "/app/daily/reimbursementcost/reimbursementcost/reimbursementcost-add.action";
				HttpPostUtil httpPostUtil = new HttpPostUtil(url);
				httpPostUtil.addTextParameter("title", zhuTi.getText().toString());
				httpPostUtil.addTextParameter("belongDate", yueFen.getText().toString());
				httpPostUtil.addTextParameter("guishucompany", guiShuGongSi.getText().toString());
				httpPostUtil.addTextParameter("baoxiaoTypeId", zhiFuFangShi.getSelectedItem().toString());
				httpPostUtil.addTextParameter("selectDept", shiYongBuMen.getSelectedItem().toString());
				httpPostUtil.addTextParameter("chaifenAuditorId", chaiFenRen.getSelectedItem().toString());
				// Sends the payee id that isCanSubmit required to be non-empty.
				httpPostUtil.addTextParameter("receiverId", shouKuanRenId);
				
				// The same parameter names repeat once per row, and the server pairs them by
				// order. For example, two rows send two "money" values, first row first, so every
				// list must have an entry at each index.
				for (int i=0;i<ShiYongRens.size();i++) {
					//按多个值的取值方式的规定传值
					httpPostUtil.addTextParameter("baoxiaofyshiyongren",ShiYongRenIds.get(i).toString());
					httpPostUtil.addTextParameter("fentanshitixm",JiRuKeHuIds.get(i).toString());
					httpPostUtil.addTextParameter("fentandept",JiRuBuMenIds.get(i).toString());
					httpPostUtil.addTextParameter("fentanyusuanxm",BaoXiaoShiYous.get(i).toString());
					httpPostUtil.addTextParameter("yusuankemu",FeiYongKeMuIds.get(i).toString());
					httpPostUtil.addTextParameter("money",BaoXiaoJinEs.get(i).toString());
					httpPostUtil.addTextParameter("fapiaozhayao",FaPiaoLeiXingIds.get(i).toString());
					httpPostUtil.addTextParameter("chayi",ChaYis.get(i).toString());
					httpPostUtil.addTextParameter("costTimeStart",KaiShiRiQis.get(i).toString());
					httpPostUtil.addTextParameter("costTimeEnd",JieShuRiQis.get(i).toString());
					// The place is the three parts joined with no separator; the parts "A", "B"
					// and "C" give "ABC".
					httpPostUtil.addTextParameter("feiyongfsAddress",Shens.get(i).toString()+ChengShis.get(i).toString()+Qus.get(i).toString());
					httpPostUtil.addTextParameter("xiangxiAddress",xiangXiDiDians.get(i).toString());
					httpPostUtil.addTextParameter("fentanpinlei",ChanPinXiLieIds.get(i).toString());	
					httpPostUtil.addTextParameter("reason",BeiZhus.get(i).toString());
				}
				// Only paths whose file still exists are uploaded, each sent with a matching
				// "fileNames" entry.
				for (String path : picPathList) {
					File file = new File(path);
					System.out.println("提交的附件----"+path);
					if(file.exists()){
				 		httpPostUtil.addFileParameter("files", file,FileUtil.getFileNameFromFile(path));
				 		httpPostUtil.addTextParameter("fileNames", FileUtil.getFileNameFromFile(path));
					}
				}
				
				resultStr = httpPostUtil.send();
				// Reads row 0, which exists because saving requires at least one row.
				LogUtil.logDebug("费用报销add", Shens.get(0).toString()+ChengShis.get(0).toString()+Qus.get(0).toString()+"---------------"+resultStr);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "保存失败", e);
				resultStr = null;
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// When parsing gives no object or the reply is not marked right, it stops and
				// stays on the form. Otherwise it shows the server's msg and goes back.
				final JSONObject json = JsonUtils.getJSONObject(FeiYongBaoXiaoAddActivity.this, resultStr);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(FeiYongBaoXiaoAddActivity.this, json)) {
					return;
				}
				for (String path : picPathList) {
					System.out.println("上传的picPathList-----------"+path);
				}
				ToastUtil.show(json.getString("msg"));
				back();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "保存失败", e);
				ToastUtil.show("保存失败");
			} finally {
				// Closes the loading dialog opened before execute(), on success, on early return
				// and on error.
				ActivityUtil.closeAlertDialog();
			}

		}

	}

	/** 初始化数据 */
	private class InitAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Posts with no parameters to the add-ui endpoint to get the defaults and the choices for
		 * the spinners.
		 */
		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				final String url = "/app/daily/reimbursementcost/reimbursementcost/reimbursementcost-add-ui.action";
				final Map<String, String> args = new HashMap<String, String>();
				resultStr = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("报销前置。。。", resultStr);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				resultStr = null;
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				final JSONObject json = JsonUtils.getJSONObject(FeiYongBaoXiaoAddActivity.this, resultStr);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(FeiYongBaoXiaoAddActivity.this, json)) {
					return;
				}
				// Each spinner is filled only when its array is present in the reply. Filling
				// happens before the text fields, so a missing text key cannot stop the spinners
				// from filling.
				if (json.has("departments")) {
					initBuMen(json.getJSONArray("departments"));
				}
				if (json.has("teilens")) {
					initchaiFenRen(json.getJSONArray("teilens"));
				}
				if (json.has("zhiFuType")) {
					initzhiFuType(json.getJSONArray("zhiFuType"));
				}

				// getString throws when a key is absent; the catch then shows "初始化失败。" and the
				// overrides below do not run.
				guiShuGongSi.setText(json.getString("guishucompany"));
				zhuTi.setText(json.getString("title"));
				
				yueFen.setText(json.getString("belongDate"));
				// Intent extras, set on restore or carried from the editor result, override the
				// server defaults set just above.
				if(getIntent().hasExtra("shouKuanRen") && !StringUtils.isEmpty(getIntent().getStringExtra("shouKuanRen"))){
					xuanZeShouKuanRen.setText(getIntent().getStringExtra("shouKuanRen"));
				}
				if(getIntent().hasExtra("shouKuanRenId") && !StringUtils.isEmpty(getIntent().getStringExtra("shouKuanRenId"))){
					shouKuanRenId=getIntent().getStringExtra("shouKuanRenId");
				}
				if(getIntent().hasExtra("yueFen")){
					yueFen.setText(getIntent().getStringExtra("yueFen"));
				}
				if(getIntent().hasExtra("guiShuGongSi")){
					guiShuGongSi.setText(getIntent().getStringExtra("guiShuGongSi"));
				}
				if(getIntent().hasExtra("zhuTi")){
					zhuTi.setText(getIntent().getStringExtra("zhuTi"));
				}
				
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show(FeiYongBaoXiaoAddActivity.this, "初始化失败。");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	/** 收款人关键词查询 */
	private class SearchShouKuanRenAsyncTask extends AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener{
		@Override
		protected String doInBackground(String... params) {
					String resultStr = null;
			try {
				// Reads the current field text when the task runs, so the search uses the latest
				// text.
				final String Name = shouKuanRen.getText().toString();
				final String url = "/app/daily/reimbursementcost/reimbursementcost/empOfDept-list.action";
				final Map<String, String> args = new HashMap<String, String>();
				args.put("deptEmpName", Name);
				resultStr = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("收款人", resultStr);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
				resultStr = null;
			}
			return resultStr;
		}
		@Override
		protected void onPostExecute(String resultStr) {
			try {
				final JSONObject json = JsonUtils.getJSONObject(FeiYongBaoXiaoAddActivity.this, resultStr);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(FeiYongBaoXiaoAddActivity.this, json)) {
					return;
				}
				// Removes the previous popup first, so only one suggestion list is shown.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				final JSONArray objArray = json.getJSONArray("empDepts");
				// An empty result shows an info popup telling the user to enter a space or a name.
				if (objArray.length() <= 0) {
					shouKuanRenProcess.setVisibility(View.GONE);
					// 无结果时显示提示信息
					popupWindow = AutoCompleteAdapter.initPopupWindowInfo(FeiYongBaoXiaoAddActivity.this,shouKuanRen, "没有符合条件的客户信息,请输入空格或客户名称进行查询。");
				} else {
					final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < objArray.length(); i++) {
						final JSONObject obj = objArray.optJSONObject(i);
						final Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", obj.getString("name"));
						map.put("value", obj.getString("id"));
						// Each entry carries this task as its click listener, so a pick comes back
						// to itemClick on the task that made the popup.
						map.put("onAutoCompleteItemClickListener",this);
						list.add(map);
					}
					// 自动提示
					popupWindow = AutoCompleteAdapter.initPopupWindow(FeiYongBaoXiaoAddActivity.this, list,shouKuanRen);
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			} finally {
				if (shouKuanRenProcess != null) shouKuanRenProcess.setVisibility(View.GONE);
			}
		}
		@Override
		public void itemClick(String name, String val) {
			// Takes the picked entry's name for display and its value as the payee id, after
			// closing the popup.
			shouKuanRenId = null;
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			xuanZeShouKuanRen.setText(name);
			shouKuanRenId = val;
		}
	}	
}
