/*
 * Lets the user add or edit one row of a list that the calling screen keeps as parallel string
 * lists, one list per column. The caller passes every column as an ArrayList extra, and this
 * screen fills its form from them. On save it either appends one element to each column or
 * overwrites the row whose index arrives as UpdateFlag, then returns every list with result code
 * 100 to FeiYongBaoXiaoAddActivity. At start, AsyncTasks fill four spinners from a setup endpoint
 * and load provinces, whose selection chains into city and then district requests.
 */
package com.bririto.emp.activies.riChang.feiYong;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.AutoCompleteAdapter;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.DateUtils;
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
 * 费用报销明细添加
 */
public class FeiYongBaoXiaoListAddActivity extends BaseMenuSherlockActionBar {
	private AutoCompleteTextView shiYongRen;// 使用人
	private EditText shiYou;// 事由
	private Spinner chengShi;// 城市
	private Spinner shen;// 省
	private RadioButton shi;// 是
	private RadioButton fou;// 否
	private Spinner qu;// 县区
	private EditText xiangXiDiDian;// 详细地点
	private Spinner buMen;// 部门
	private AutoCompleteTextView keHu;// 客户
	private Spinner xiLie;// 产品系列
	private EditText beiZhu;// 备注
	private EditText kaiShiRiQi;// 开始日期
	private EditText jieShuRiQi;// 结束日期
	private PopupWindow popupWindow;// 选择框
	private ProgressBar shiYongRenProcess;// 载入进度条
	private ProgressBar keHuProcess;// 载入进度条
	private Button cleanKeHu;// 清除客户
	private Button cleanShiYongRen;// 清除使用人
	private TextView xuanZeRen;// 显示选择的使用人
	private TextView xuanZeKeHu;// 显示选择的客户
	/**
	 * Set by default in initActivity to the current employee id, replaced by a popup item click or
	 * by ShiYongRenIds on edit, and set to null by the cleanShiYongRen button; Issubmit refuses to
	 * save while it is empty.
	 */
	private String shiYongRenId;// 使用人Id
	/**
	 * Starts as an empty string, but cleanKeHu sets it to null and itemClick to the chosen id;
	 * whichever value it holds is stored unchanged into JiRuKeHuIds on save.
	 */
	private String keHuId = "";// 客户Id
	private Spinner keMu;// 费用科目
	private Spinner leiXing;// 发票类型
	private EditText jinE;// 报销金额

	// 界面绑定值
	private ArrayList<String> ShiYongRens = new ArrayList<String>();// 使用人
	/**
	 * This and the lists below are columns: element i of every list together forms row i. Each
	 * save must add or set exactly one element in every list so the indexes stay aligned for the
	 * caller and for the next edit.
	 */
	private ArrayList<String> ShiYongRenIds = new ArrayList<String>();// 使用人Id
	private ArrayList<String> xiangXiDiDians = new ArrayList<String>();// 详细地点
	private ArrayList<String> BaoXiaoShiYous = new ArrayList<String>();// 报销事由
	private ArrayList<String> FeiYongKeMus = new ArrayList<String>();// 费用科目
	/**
	 * Holds the keMu spinner's selected item as a string, while FeiYongKeMus holds the title at
	 * the same spinner position.
	 */
	private ArrayList<String> FeiYongKeMuIds = new ArrayList<String>();
	private ArrayList<String> BaoXiaoJinEs = new ArrayList<String>();// 报销金额
	private ArrayList<String> FaPiaoLeiXings = new ArrayList<String>();// 发票类型
	private ArrayList<String> FaPiaoLeiXingIds = new ArrayList<String>();
	/**
	 * Holds "1" when the shi radio button was checked at save time and "0" otherwise; initHuiXian
	 * reads it back the same way.
	 */
	private ArrayList<String> ChaYis = new ArrayList<String>();// 是否差异
	private ArrayList<String> KaiShiRiQis = new ArrayList<String>();//开始日期
	private ArrayList<String> JieShuRiQis = new ArrayList<String>();//结束日期
	private ArrayList<String> Shens = new ArrayList<String>();// 省
	private ArrayList<String> ChengShis = new ArrayList<String>();// 城市
	private ArrayList<String> Qus = new ArrayList<String>();// 地区
	private ArrayList<String> JiRuBuMens = new ArrayList<String>();// 记入部门
	private ArrayList<String> JiRuBuMenIds = new ArrayList<String>();// 记入部门Id
	private ArrayList<String> JiRuKeHus = new ArrayList<String>();// 记入客户
	private ArrayList<String> JiRuKeHuIds = new ArrayList<String>();// 记入客户
	private ArrayList<String> ChanPinXiLies = new ArrayList<String>();// 产品系列
	private ArrayList<String> ChanPinXiLieIds = new ArrayList<String>();// 产品系列Id
	private ArrayList<String> BeiZhus = new ArrayList<String>();// 备注

	// 绑定集合
	private List<Map<String, Object>> listChengShiArgs = new ArrayList<Map<String, Object>>();// 城市
	/**
	 * Backing rows for the spinners. Each map has a "title" to show and a "value" id. The
	 * province, city and district lists start with a placeholder row whose value is empty, so
	 * their spinner position is one more than the index in the JSON array.
	 */
	private List<Map<String, Object>> listShengFenArgs = new ArrayList<Map<String, Object>>();// 省份
	private List<Map<String, Object>> listXianQuArgs = new ArrayList<Map<String, Object>>();// 县区
	private List<Map<String, Object>> listXiLieArgs = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listDeptArgs = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listKeMuArgs = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listFaPiaoArgs = new ArrayList<Map<String, Object>>();

	/**
	 * These three bars are hidden by the handler on messages 1, 2 and 3 respectively.
	 */
	private ProgressBar shengProcess;// 省进度条
	private ProgressBar shiProcess;// 市进度条
	private ProgressBar quProcess;// 区进度条

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the back and save actions handled in onOptionsItemSelected.
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}
	
	/***
	 * 按钮选择
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Back finishes without building result extras. Save validates, then either overwrites the
		// UpdateFlag row through Update or appends one element to every column, and finally sends
		// all lists back.
		switch (item.getItemId()) {
		case R.id.menuBack: // 返回
			back();
			break;
		case R.id.menuSave: // 保存
			// A failed check keeps the screen open; Issubmit has already shown the reason as a
			// toast and focused the field where it can.
			if (!Issubmit()) {
				return super.onOptionsItemSelected(item);
			}
			// 修改
			if (getIntent().hasExtra("UpdateFlag")) {
				// Update ends in initBackArgs, so the activity returns its result and finishes on
				// this path as well.
				Update(getIntent().getStringExtra("UpdateFlag"));
				return super.onOptionsItemSelected(item);
			}
			
			// 报销事由
			BaoXiaoShiYous.add(shiYou.getText().toString());
			// 添加其它更多的列
			ShiYongRens.add(xuanZeRen.getText().toString());
			// shiYongRenId is non-empty here because Issubmit checked it first.
			ShiYongRenIds.add(shiYongRenId);
			xiangXiDiDians.add(xiangXiDiDian.getText().toString());
			// 费用科目，加入服务端需要的String
			if(keMu != null && keMu.getSelectedItem() != null){
				// For each spinner pair, the selected item's string goes into the Ids list and the
				// title at the same position in the backing list goes into the names list. With no
				// selection, both get an empty string so every column still grows by one.
				if (!StringUtils.isEmpty(keMu.getSelectedItem().toString())) {
					FeiYongKeMuIds.add(keMu.getSelectedItem().toString());
					FeiYongKeMus.add(listKeMuArgs.get(keMu.getSelectedItemPosition()).get("title").toString());
				} else {
					FeiYongKeMuIds.add("");
					FeiYongKeMus.add("");
				}
			} else {
				FeiYongKeMuIds.add("");
				FeiYongKeMus.add("");
			}
			// 发票类型，加入服务端需要的String
			if(leiXing != null && leiXing.getSelectedItem() != null){
				if (!StringUtils.isEmpty(leiXing.getSelectedItem().toString())) {
					FaPiaoLeiXingIds.add(leiXing.getSelectedItem().toString());
					FaPiaoLeiXings.add(listFaPiaoArgs.get(leiXing.getSelectedItemPosition()).get("title").toString());
				} else {
					FaPiaoLeiXingIds.add("");
					FaPiaoLeiXings.add("");
				}
			} else {
				FaPiaoLeiXingIds.add("");
				FaPiaoLeiXings.add("");
			}
			
			BaoXiaoJinEs.add(jinE.getText().toString());
			
			KaiShiRiQis.add(kaiShiRiQi.getText().toString());
			JieShuRiQis.add(jieShuRiQi.getText().toString());
			
			// Only shi is read: an unchecked shi stores "0" even though Issubmit required one of
			// the two buttons.
			ChaYis.add(shi.isChecked() ? "1" : "0");
			// 省份
			if(shen != null && shen.getSelectedItem() != null){
				if (!StringUtils.isEmpty(shen.getSelectedItem().toString())) {
					// Province, district and city are stored as title text only, with no id;
					// initShengFen, initChengShi and initXianQu later compare these names with the
					// server's names to restore the selection.
					Shens.add(listShengFenArgs.get(shen.getSelectedItemPosition()).get("title").toString());
				} else {
					Shens.add("");
				}
			}else{
				Shens.add("");
			}
			// 县区
			
			if(qu != null && qu.getSelectedItem() != null){
				if (!StringUtils.isEmpty(qu.getSelectedItem().toString())) {
					// The position includes the placeholder row at index 0, so it indexes
					// listXianQuArgs directly rather than the server array.
					Qus.add(listXianQuArgs.get(qu.getSelectedItemPosition()).get("title").toString());
				} else {
					Qus.add("");
				}
			}else{
				Qus.add("");
			}
			
			// 城市
			if(chengShi != null && chengShi.getSelectedItem() != null){
				if (!StringUtils.isEmpty(chengShi.getSelectedItem().toString())) {
					ChengShis.add(listChengShiArgs.get(chengShi.getSelectedItemPosition()).get("title").toString());
				} else {
					ChengShis.add("");
				}
			}else{
				ChengShis.add("");
			}
			
			
			// 部门集入，加入服务端需要的String
			if(buMen != null && buMen.getSelectedItem() != null){
				if (!StringUtils.isEmpty(buMen.getSelectedItem().toString())) {
					JiRuBuMenIds.add(buMen.getSelectedItem().toString());
					JiRuBuMens.add(listDeptArgs.get(buMen.getSelectedItemPosition()).get("title").toString());
				} else {
					JiRuBuMenIds.add("");
					JiRuBuMens.add("");
				}
			}else {
				JiRuBuMenIds.add("");
				JiRuBuMens.add("");
			}
			
			// 产品系列，加入服务端需要的String
			if(xiLie != null && xiLie.getSelectedItem() != null){
				if (!StringUtils.isEmpty(xiLie.getSelectedItem().toString())) {
					ChanPinXiLieIds.add(xiLie.getSelectedItem().toString());
					ChanPinXiLies.add(listXiLieArgs.get(xiLie.getSelectedItemPosition()).get("title").toString());
				} else {
					ChanPinXiLieIds.add("");
					ChanPinXiLies.add("");
				}
			}else{
				ChanPinXiLieIds.add("");
				ChanPinXiLies.add("");
			}
			
			// 客户
			JiRuKeHus.add(xuanZeKeHu.getText().toString());
			// keHuId may be the initial empty string, null after cleanKeHu, or a chosen id; it is
			// stored unchanged.
			JiRuKeHuIds.add(keHuId);
			// 备注
			BeiZhus.add(beiZhu.getText().toString());
			// The toast is shown before the result is packed and the screen is closed by
			// initBackArgs.
			ToastUtil.show("添加成功");
			
			// Sends every column, now one element longer, back to the caller and closes this
			// screen.
			initBackArgs();
			
			

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 返回
	 */
	private void back() {
		// No setResult is called here, so the caller gets none of this screen's lists back.
		finishActivity();
	}
	/***
	 * 初始化参数，以便返回到主页面
	 */
	private void initBackArgs(){
		// Every column list goes into the intent under its own field name; the caller must read
		// them back with exactly these keys to rebuild its rows.
		Intent intent = new Intent(FeiYongBaoXiaoListAddActivity.this, FeiYongBaoXiaoAddActivity.class);
		intent.putStringArrayListExtra("ShiYongRenIds", ShiYongRenIds);
		intent.putStringArrayListExtra("JiRuKeHuIds", JiRuKeHuIds);
		intent.putStringArrayListExtra("FeiYongKeMuIds", FeiYongKeMuIds);
		intent.putStringArrayListExtra("FaPiaoLeiXingIds",FaPiaoLeiXingIds);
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
		// The caller tells a completed save apart from other returns by this result code.
		setResult(100, intent);
		finishActivity();
	}

	@Override
	protected void setLayoutResID() {
		// Supplies the layout that the base activity inflates before initActivity looks up views
		// in it.
		layoutResID = R.layout.activity_fei_yong_bao_xiao_list_add;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// The file list passed by the caller is only printed to standard output; nothing else
			// on this screen reads it.
			if(getIntent().hasExtra("fileList")&&getIntent().getStringArrayListExtra("fileList")!=null){
				List<String> fileList=getIntent().getStringArrayListExtra("fileList");
				if(fileList!=null&&!fileList.isEmpty()){
					for (int i = 0; i < fileList.size(); i++) {
						System.out.println("明细----------------------"+fileList.get(i));
					}
				}
			}
			
			
			// 初始化原有的参数
			if (getIntent().hasExtra("ShiYongRens")) {
				// Each present extra replaces the empty default list, so a new row is appended
				// after the existing ones and an edit index points into them. A column missing
				// from the intent stays empty, and get or set at an edit index on it would throw.
				ShiYongRens = getIntent().getStringArrayListExtra(
						"ShiYongRens");
			}
			if (getIntent().hasExtra("ShiYongRenIds")) {
				ShiYongRenIds = getIntent().getStringArrayListExtra(
						"ShiYongRenIds");
			}
			if (getIntent().hasExtra("xiangXiDiDians")) {
				xiangXiDiDians = getIntent().getStringArrayListExtra(
						"xiangXiDiDians");
			}
			if (getIntent().hasExtra("BaoXiaoShiYous")) {
				BaoXiaoShiYous = getIntent().getStringArrayListExtra(
						"BaoXiaoShiYous");
			}
			if (getIntent().hasExtra("FeiYongKeMus")) {
				FeiYongKeMus = getIntent().getStringArrayListExtra(
						"FeiYongKeMus");
			}
			if (getIntent().hasExtra("FeiYongKeMuIds")) {
				FeiYongKeMuIds = getIntent().getStringArrayListExtra(
						"FeiYongKeMuIds");
			}
			if (getIntent().hasExtra("BaoXiaoJinEs")) {
				BaoXiaoJinEs = getIntent().getStringArrayListExtra(
						"BaoXiaoJinEs");
			}
			if (getIntent().hasExtra("FaPiaoLeiXings")) {
				FaPiaoLeiXings = getIntent().getStringArrayListExtra(
						"FaPiaoLeiXings");
			}
			if (getIntent().hasExtra("FaPiaoLeiXingIds")) {
				FaPiaoLeiXingIds = getIntent().getStringArrayListExtra(
						"FaPiaoLeiXingIds");
			}
			if (getIntent().hasExtra("ChaYis")) {
				ChaYis = getIntent().getStringArrayListExtra("ChaYis");
			}
			if (getIntent().hasExtra("KaiShiRiQis")) {
				KaiShiRiQis = getIntent().getStringArrayListExtra("KaiShiRiQis");
			}
			if (getIntent().hasExtra("JieShuRiQis")) {
				JieShuRiQis = getIntent().getStringArrayListExtra("JieShuRiQis");
			}
			if (getIntent().hasExtra("Shens")) {
				Shens = getIntent().getStringArrayListExtra("Shens");
			}
			// A lower-case chaYis extra, when present, replaces the ChaYis list read a few lines
			// above.
			if (getIntent().hasExtra("chaYis")) {
				ChaYis = getIntent().getStringArrayListExtra("chaYis");
			}
			if (getIntent().hasExtra("Qus")) {
				Qus = getIntent().getStringArrayListExtra("Qus");
			}
			if (getIntent().hasExtra("ChengShis")) {
				ChengShis = getIntent().getStringArrayListExtra(
						"ChengShis");
			}
			if (getIntent().hasExtra("JiRuBuMens")) {
				JiRuBuMens = getIntent().getStringArrayListExtra(
						"JiRuBuMens");
			}
			if (getIntent().hasExtra("JiRuBuMenIds")) {
				JiRuBuMenIds = getIntent().getStringArrayListExtra(
						"JiRuBuMenIds");
			}
			if (getIntent().hasExtra("JiRuKeHuIds")) {
				JiRuKeHuIds = getIntent().getStringArrayListExtra(
						"JiRuKeHuIds");
			}
			if (getIntent().hasExtra("JiRuKeHus")) {
				JiRuKeHus = getIntent()
						.getStringArrayListExtra("JiRuKeHus");
			}
			if (getIntent().hasExtra("ChanPinXiLies")) {
				ChanPinXiLies = getIntent().getStringArrayListExtra(
						"ChanPinXiLies");
			}
			if (getIntent().hasExtra("ChanPinXiLieIds")) {
				ChanPinXiLieIds = getIntent().getStringArrayListExtra(
						"ChanPinXiLieIds");
			}
			if (getIntent().hasExtra("BeiZhus")) {
				BeiZhus = getIntent().getStringArrayListExtra("BeiZhus");
			}

			shiYongRen = (AutoCompleteTextView) findViewById(R.id.shiYongRen);
			// A threshold of 1 lets suggestions start after one typed character.
			shiYongRen.setThreshold(1);
			// wdTextWatcher starts a SearchShiYongRenAsyncTask for every non-empty text change.
			shiYongRen.addTextChangedListener(wdTextWatcher);
			shiYou = (EditText) findViewById(R.id.shiYou);
			keMu = (Spinner) findViewById(R.id.keMu); 
			jinE = (EditText) findViewById(R.id.jinE);
			leiXing = (Spinner) findViewById(R.id.leiXing);
			shi = (RadioButton) findViewById(R.id.shi);
			fou = (RadioButton) findViewById(R.id.fou);
			kaiShiRiQi = (EditText) findViewById(R.id.kaiShiRiQi);
			jieShuRiQi = (EditText) findViewById(R.id.jieShuRiQi);
			shen = (Spinner) findViewById(R.id.shen);
			chengShi = (Spinner) findViewById(R.id.chengShi); 
			qu = (Spinner) findViewById(R.id.qu);
			xiangXiDiDian = (EditText) findViewById(R.id.xiangXiDiDian);
			buMen = (Spinner) findViewById(R.id.buMen);
			cleanKeHu = (Button) findViewById(R.id.cleanKeHu);
			cleanShiYongRen = (Button) findViewById(R.id.cleanShiYongRen);
			shengProcess = (ProgressBar) findViewById(R.id.shengProcess);
			shiProcess = (ProgressBar) findViewById(R.id.shiProcess);
			quProcess = (ProgressBar) findViewById(R.id.quProcess);
			// Clearing only resets the typed text, the stored keHuId and the label to "无". A later
			// save stores that label and a null id.
			cleanKeHu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						keHu.setText("");
						keHuId = null;
						xuanZeKeHu.setText("无");
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "清除失败", e);
						ToastUtil.show("清除失败");
					}
				}
			});
			cleanShiYongRen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						shiYongRen.setText("");
						shiYongRenId = null;
						xuanZeRen.setText("无");
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "清除失败", e);
						ToastUtil.show("清除失败");
					}
				}
			});

			// keHu is looked up after cleanKeHu's listener is attached; this is fine because the
			// listener only reads the field when clicked, after initActivity has run.
			keHu = (AutoCompleteTextView) findViewById(R.id.keHu);
			keHu.setThreshold(1);
			keHu.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					try {
						// 如果输入客户信息为空，则不去查询
						if (!StringUtils.isEmpty(keHu.getText().toString())) {
							// keHuProcess is looked up further below; it is already assigned by
							// the time the user types.
							keHuProcess.setVisibility(View.VISIBLE);
							// Every change starts a new task, so several searches can be in flight
							// at once. Whichever finishes last owns popupWindow.
							new SearchKeHuAsyncTask().execute();
						}
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "查询客户信息出错", e);
						ToastUtil.show("查询客户信息出错");
					}
				}
			});

			xiLie = (Spinner) findViewById(R.id.xiLie);
			shiYongRenProcess = (ProgressBar) findViewById(R.id.shiYongRenProcess);
			keHuProcess = (ProgressBar) findViewById(R.id.keHuProcess);
			xuanZeRen = (TextView) findViewById(R.id.xuanZeRen);
			xuanZeKeHu = (TextView) findViewById(R.id.xuanZeKeHu);
			beiZhu = (EditText) findViewById(R.id.beiZhu);
			
			//设置默认使用人
			xuanZeRen.setText(CommonsUtil.getCurrentEmp());
			shiYongRenId = CommonsUtil.getCurrentEmpId();
			
			StringUtils.isEmpty(getIntent().getStringExtra("kaiShiRiQis"));
			
			//设置默认开始执行时间为从模块月份。
			if(!StringUtils.isEmpty(getIntent().getStringExtra("yueFen"))){
				// Appends "-01" to yueFen, turning a year-month value into the first day of that
				// month. It runs before the date watchers are attached, so no order check applies
				// to it.
				kaiShiRiQi.setText(getIntent().getStringExtra("yueFen")+"-"+"01");
			}
			
			//处理开始时间
			CommonsUtil.initDatePickerDialog(kaiShiRiQi, this);
			
			//结束时间必需要大于开始时间处理
			kaiShiRiQi.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
		
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {				
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Parses both fields with DateUtils.DATE_PATTERN_FORMAT and clears the start
					// date when it is strictly after the end date; equal dates pass. Clearing
					// fires this watcher again, but the empty text skips the check.
					try {
						//校验开始时间是否大于结束时间
						String kaiShiTime = kaiShiRiQi.getText().toString();
						if(!kaiShiTime.isEmpty()){
							String jinChangMonth = jieShuRiQi.getText().toString();
							if(!jinChangMonth.isEmpty()){
								Date date = DateUtils.DATE_PATTERN_FORMAT.parse(jinChangMonth);
								Date kaiShiTimeDate = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiTime);
								if(kaiShiTimeDate.after(date)){
									kaiShiRiQi.setText("");
									ToastUtil.show("开始执行时间不能大于结束执行时间");
								}
							}
						}
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "设置开始时间出错", e); 
						ToastUtil.show("设置开始时间出错");
					}
					
				}
			});
			//处理结束时间
			CommonsUtil.initDatePickerDialog(jieShuRiQi, this);
			
			//结束时间必需要大于开始时间处理
			jieShuRiQi.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
		
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {				
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Mirror of the start-date watcher, except that here the end field is the one
					// cleared when the start is later.
					try {
						//校验结束时间是否大于开始时间
						String jinChangMonth = jieShuRiQi.getText().toString();
						if(!jinChangMonth.isEmpty()){
							Date date = DateUtils.DATE_PATTERN_FORMAT.parse(jinChangMonth);
							String kaiShiTime = kaiShiRiQi.getText().toString();
							if(!kaiShiTime.isEmpty()){
								Date kaiShiTimeDate = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiTime);
								if(kaiShiTimeDate.after(date)){
									jieShuRiQi.setText("");
									ToastUtil.show("结束执行时间不能小于开始执行时间");
								}
							}
						}
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "设置结束时间出错", e); 
						ToastUtil.show("设置结束时间出错");
					}
					
				}
			});
			
			// 初始化ProgressDialog
			ActivityUtil.showAlertDialog(this);

			// 1.初始化前置信息。
			new initAsyncTask().execute();
			
			// 2.省份信息
			shengProcess.setVisibility(View.VISIBLE);
			// When the provinces arrive, initShengFen builds the province spinner, whose selection
			// starts the city request and, through it, the district request.
			new ShengFenInfoAsyncTask().execute();
			
			// 初始化回显
			if (getIntent().hasExtra("UpdateFlag") && !StringUtils.isEmpty(getIntent().getStringExtra("UpdateFlag"))) {
				// Text fields are restored right away, while the spinners are restored later by
				// their loaders, which read the same UpdateFlag index.
				initHuiXian(getIntent().getStringExtra("UpdateFlag"));
			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this,"初始化失败");
		} finally {
			// This finally runs as soon as initActivity returns, before the province request
			// completes, so shengProcess is visible only briefly.
			shengProcess.setVisibility(View.GONE);
		}
	}

	/***
	 * 初始化回显
	 * 
	 * @param idx
	 */
	private void initHuiXian(String idx) {
		// idx is the row index from UpdateFlag. A non-numeric value throws NumberFormatException,
		// and an index past a list's end throws IndexOutOfBoundsException; initActivity's catch
		// turns either into a toast.
		int position = Integer.parseInt(idx);
		shiYou.setText(BaoXiaoShiYous.get(position));
		xiangXiDiDian.setText(xiangXiDiDians.get(position));
		jinE.setText(BaoXiaoJinEs.get(position));
		kaiShiRiQi.setText(KaiShiRiQis.get(position));
		jieShuRiQi.setText(JieShuRiQis.get(position));
		beiZhu.setText(BeiZhus.get(position));
		String chaYi = ChaYis.get(position);	
		// 标识1表示有差异
		if("1".equals(chaYi)){
			shi.setChecked(true);
			fou.setChecked(false);
		}else{
			shi.setChecked(false);
			fou.setChecked(true);
		}
		
		// Restores the user's label and id together, so saving unchanged keeps the pair that was
		// stored for this row.
		xuanZeRen.setText(ShiYongRens.get(position));
		shiYongRenId = ShiYongRenIds.get(position);
		xuanZeKeHu.setText(JiRuKeHus.get(position));
		keHuId = JiRuKeHuIds.get(position);	

	}
	/***
	 * 监听查询员工信息
	 */
	TextWatcher wdTextWatcher = new TextWatcher() {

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
			// Runs on the UI thread after each edit. Empty text starts no search and leaves the
			// current selection alone.
			try {
				// 如果输入员工信息为空，则不去查询
				if (!StringUtils.isEmpty(shiYongRen.getText().toString())) {
					// The progress bar is hidden again in the task's onPostExecute once a list or
					// the no-match message is shown.
					shiYongRenProcess.setVisibility(View.VISIBLE);
					new SearchShiYongRenAsyncTask().execute();
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询使用人信息出错", e);
				ToastUtil.show("查询使用人信息出错");
			}
			
		}
	};

	/**
	 * 校验
	 */
	private Boolean Issubmit() {
		// Checks run in a fixed order and stop at the first failure, so only one toast appears.
		// The end date, keMu and the location spinners are not required.
		Boolean b = true;
		if (StringUtils.isEmpty(shiYongRenId)) {
			ToastUtil.show( "请选择使用人");
			CommonsUtil.setFocus(shiYongRen);
			b = false;
		} else if (StringUtils.isEmpty(shiYou.getText().toString())) {
			ToastUtil.show( "请填写报销事由");
			CommonsUtil.setFocus(shiYou);
			b = false;
		} else if (StringUtils.isEmpty(jinE.getText().toString())) {
			ToastUtil.show( "请选择报销金额");
			CommonsUtil.setFocus(jinE);
			b = false;
		} else if (leiXing == null) {
			ToastUtil.show( "请选择发票类型");
			b = false;
		}
		else if (leiXing.getSelectedItem() == null) {
			ToastUtil.show( "请选择发票类型");
			b = false;
		}
		else if (StringUtils.isEmpty(leiXing.getSelectedItem().toString())) {
			ToastUtil.show( "请选择发票类型");
			b = false;
		} 
		else if (!shi.isChecked() && !fou.isChecked()) {
			ToastUtil.show( "请选择与实际是否有差异");
			b = false;
		} else if (StringUtils.isEmpty(kaiShiRiQi.getText().toString())) {
			ToastUtil.show( "请选择开始日期");
			b = false;
		}
		return b;
	}

	/**
	 * 系列
	 * 
	 * @param depArr
	 * @throws Exception
	 */
	private void initXiLie(JSONArray depArr) throws Exception {
		// "-1" means no stored id to match, leaving select at 0. For example, server ids ["5","7"]
		// and a stored "7" give select 1.
		String idx = "-1";
		if (getIntent().hasExtra("UpdateFlag")) {
			int position = Integer.parseInt(getIntent().getStringExtra(
					"UpdateFlag"));
			// Reads the stored id for the row being edited; a shorter list throws
			// IndexOutOfBoundsException, which onPostExecute catches.
			idx = ChanPinXiLieIds.get(position);
		}
		if (listXiLieArgs.size() > 0) {
			listXiLieArgs.clear();
		}
		Integer select = 0;
		for (int i = 0; i < depArr.length(); i++) {
			JSONObject obj = depArr.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			// The title keeps whatever type the JSON "name" holds, while the value is the id as a
			// string, which is what the comparison with the stored id uses.
			map.put("title", obj.get("name"));
			String id = obj.getString("id");
			map.put("value", id);
			if (id.equals(idx)) {
				select = i;
			}
			listXiLieArgs.add(map);
		}

		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,listXiLieArgs);
		xiLie.setAdapter(adapter);
		xiLie.setSelection(select);
	}

	/**
	 * 部门
	 * 
	 * @param depArr
	 * @throws Exception
	 */
	private void initdept(JSONArray depArr) throws Exception {
		// Same matching as initXiLie, against the stored JiRuBuMenIds entry; with no match the
		// first department is selected.
		String idx = "-1";
		if (getIntent().hasExtra("UpdateFlag")) {
			int position = Integer.parseInt(getIntent().getStringExtra(
					"UpdateFlag"));
			idx = JiRuBuMenIds.get(position);
		}
		if (listDeptArgs.size() > 0) {
			listDeptArgs.clear();
		}
		Integer select = 0;
		for (int i = 0; i < depArr.length(); i++) {
			JSONObject obj = depArr.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			String id = obj.getString("id");
			map.put("value", id);
			// Ids are compared as strings, so a stored id must match the server's text exactly.
			if (id.equals(idx)) {
				select = i;
			}
			listDeptArgs.add(map);
		}

		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,listDeptArgs);
		buMen.setAdapter(adapter);
		buMen.setSelection(select);
	}

	/**
	 * 科目
	 * 
	 * @param depArr
	 * @throws Exception
	 */
	private void initkeMu(JSONArray depArr) throws Exception {
		// Same matching as initXiLie, against the stored FeiYongKeMuIds entry. Unlike the location
		// spinners, there is no placeholder row, so the first subject is preselected for a new
		// row.
		String idx = "-1";
		if (getIntent().hasExtra("UpdateFlag")) {
			int position = Integer.parseInt(getIntent().getStringExtra(
					"UpdateFlag"));
			idx = FeiYongKeMuIds.get(position);
		}
		if (listKeMuArgs.size() > 0) {
			listKeMuArgs.clear();
		}
		Integer select = 0;
		for (int i = 0; i < depArr.length(); i++) {
			JSONObject obj = depArr.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));

			String id = obj.getString("id");
			map.put("value", id);
			if (id.equals(idx)) {
				select = i;
			}
			listKeMuArgs.add(map);
		}

		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,listKeMuArgs);
		keMu.setAdapter(adapter);
		keMu.setSelection(select);
	}

	/**
	 * 发票
	 * 
	 * @param depArr
	 * @throws Exception
	 */
	private void initfaPiao(JSONArray depArr) throws Exception {
		// Same matching against the stored FaPiaoLeiXingIds entry. Because the first type is
		// preselected, Issubmit's leiXing checks pass once this list has loaded.
		String idx = "-1";
		if (getIntent().hasExtra("UpdateFlag")) {
			int position = Integer.parseInt(getIntent().getStringExtra(
					"UpdateFlag"));
			idx = FaPiaoLeiXingIds.get(position);
		}
		if (listFaPiaoArgs.size() > 0) {
			listFaPiaoArgs.clear();
		}
		Integer select = 0;
		for (int i = 0; i < depArr.length(); i++) {
			JSONObject obj = depArr.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			String id = obj.getString("id");
			map.put("value", id);
			if (id.equals(idx)) {
				select = i;
			}
			listFaPiaoArgs.add(map);
		}

		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,listFaPiaoArgs);
		leiXing.setAdapter(adapter);
		leiXing.setSelection(select);
	}

	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				shengProcess.setVisibility(View.GONE);
				break;
			case 2:
				if (shiProcess != null) shiProcess.setVisibility(View.GONE);
				break;
			case 3:
				if (quProcess != null) quProcess.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * 初始化前置信息。
	 */
	private class initAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// Posts with no parameters; any failure leaves resultStr null, and onPostExecute then
			// returns after JsonUtils.getJSONObject.
			String resultStr = null;
			try {
				String urlName = "/app/daily/reimbursementcost/reimbursementcost/reimbursementcostlist-add-ui.action";
				Map<String, String> args = new HashMap<String, String>();
				resultStr = HttpUtils.httpPost(urlName, args);
				LogUtil.logDebug("明细前置", resultStr);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				// Each section is optional and is filled only if its key is present. A thrown
				// exception stops the sections after it from loading.
				JSONObject json = JsonUtils.getJSONObject(FeiYongBaoXiaoListAddActivity.this,resultStr);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(FeiYongBaoXiaoListAddActivity.this,json)) {
					return;
				}
				// 1.初始化产品系列。
				if (json.has("fenTanList")) {
					initXiLie(json.getJSONArray("fenTanList"));
				}

				// 2.初始化部门。
				if (json.has("depts")) {
					initdept(json.getJSONArray("depts"));
				}

				// 3.初始化科目。
				if (json.has("keMus")) {
					initkeMu(json.getJSONArray("keMus"));
				}

				// 4.初始化发票类型。
				if (json.has("faPiaoList")) {
					initfaPiao(json.getJSONArray("faPiaoList"));
				}

				if (json.has("payWays")) {
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			}
		}
	}

	/**
	 * 查询使用人信息。
	 */
	private class SearchShiYongRenAsyncTask extends AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener{

		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;
			try {
				// The name is read when the task runs, not when it was started, so quick typing
				// can send the same text from several tasks.
				String Name = shiYongRen.getText().toString();
				String urlName = "/app/daily/reimbursementcost/reimbursementcost/empOfDept-list.action";
				Map<String, String> args = new HashMap<String, String>();
				args.put("deptEmpName", Name);
				resultStr = HttpUtils.httpPost(urlName, args);
				LogUtil.logDebug("使用人", resultStr);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询使用人信息失败", e);
			}

			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(FeiYongBaoXiaoListAddActivity.this,resultStr);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(FeiYongBaoXiaoListAddActivity.this,json)) {
					return;
				}
				// Any earlier popup, from either search, is dismissed before the new one replaces
				// it in the shared popupWindow field.
				if (popupWindow != null) {
					popupWindow.dismiss(); // 释放资源
				}
				// A missing "empDepts" key throws JSONException, which the catch below turns into
				// a toast.
				JSONArray objArray = json.getJSONArray("empDepts");
				if (objArray.length() > 0) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", obj.getString("name"));
						map.put("value", obj.getString("id"));
						// Each row carries this task as its click listener, so a click calls back
						// into the itemClick of the task that built the list.
						map.put("onAutoCompleteItemClickListener", this);
						list.add(map);
						
					}

					popupWindow = AutoCompleteAdapter.initPopupWindow(FeiYongBaoXiaoListAddActivity.this, list, shiYongRen);
					shiYongRenProcess.setVisibility(View.GONE);
					
				}else{
					// With no matches, the popup shows a hint message instead of a list.
					shiYongRenProcess.setVisibility(View.GONE);
					popupWindow = AutoCompleteAdapter.initPopupWindowInfo(FeiYongBaoXiaoListAddActivity.this,
							shiYongRen, "没有符合条件的"+"员工"+"信息,请输入空格或"+"员工"+"名称进行查询。"); 
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询使用人信息失败", e);
				ToastUtil.show("查询使用人信息失败");
			}
		}

		@Override
		public void itemClick(String name, String val) {
			if (popupWindow != null) {
				popupWindow.dismiss(); // 释放资源
			}
			// The stored id and label change, but the typed text in shiYongRen stays as it is.
			shiYongRenId = val;
			xuanZeRen.setText(name);
		}
	}
	/**
	 * 查询客户信息。
	 */
	private class SearchKeHuAsyncTask extends AsyncTask<String, String, String>  implements AutoCompleteAdapter.OnAutoCompleteItemClickListener{

		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;
			try {
				// Sends the typed text as "name" to the dealer search; the result keys read below
				// are "dealers", "name" and "id".
				String Name = keHu.getText().toString();
				String urlName = "/app/common/common/dealer-suo-shu.action";
				Map<String, String> args = new HashMap<String, String>();
				args.put("name", Name);
				
				resultStr = HttpUtils.httpPost(urlName, args);
				LogUtil.logDebug("费用计入客户", resultStr);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
			}

			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(FeiYongBaoXiaoListAddActivity.this,resultStr);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(FeiYongBaoXiaoListAddActivity.this,json)) {
					return;
				}
				if (popupWindow != null) {
					popupWindow.dismiss(); // 释放资源
				}
				JSONArray objArray = json.getJSONArray("dealers");
				if (objArray.length() > 0) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", obj.getString("name"));
						map.put("value", obj.getString("id"));
						map.put("onAutoCompleteItemClickListener", this);
						list.add(map);
					}
					// The progress bar is not hidden in this branch; the finally block below hides
					// it for every outcome.
					popupWindow = AutoCompleteAdapter.initPopupWindow(FeiYongBaoXiaoListAddActivity.this, list, keHu);
				} else {
					keHuProcess.setVisibility(View.GONE);
					popupWindow = AutoCompleteAdapter.initPopupWindowInfo(FeiYongBaoXiaoListAddActivity.this,
							keHu, "没有符合条件的"+"客户"+"信息,请输入空格或"+"客户"+"名称进行查询。");
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			} finally {
				// Runs after success, no match, an exception and both early returns, so the bar
				// never stays visible.
				if (keHuProcess != null) keHuProcess.setVisibility(View.GONE);
			}
		}

		@Override
		public void itemClick(String name, String val) {
			if (popupWindow != null) {
				popupWindow.dismiss(); // 释放资源
			}
			// Only the label and keHuId change; the typed keHu text is left as the user entered
			// it.
			xuanZeKeHu.setText(name);
			keHuId = val;
		}
	}

	/**
	 * 处理省份加载信息
	 */
	private class ShengFenInfoAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				// Posts with no parameters to fetch all provinces; any failure leaves resultStr
				// null.
				String url = "/app/common/common/all-province.action";
				Map<String, String> args = new HashMap<String, String>();
				resultStr = HttpUtils.httpPost(url, args);
				
				LogUtil.logDebug("省份列表...", resultStr);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}

			return resultStr;

		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				// There is no success check here. Any exception, including a missing
				// "provincelist", is only logged, and the finally block still closes the dialog.
				JSONObject json = JsonUtils.getJSONObject(FeiYongBaoXiaoListAddActivity.this,resultStr);
				final JSONArray jsonArray = json.getJSONArray("provincelist");
				if (jsonArray.length() > 0) {
					// A non-empty array builds the spinner; an empty one only resets the city list
					// to its prompt row.
					initShengFen(json.getJSONArray("provincelist"));
				} else {
					ToastUtil.show("没有省份信息.");
					// 初始化城市。
					initChengShiXianQu();
				}
				
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化错误。", e);
			} finally {
				// Closes the dialog opened in initActivity, whether or not the province list
				// loaded.
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	/**
	 * 初始化省份。
	 * 
	 * @param jsonArray
	 */
	private void initShengFen(JSONArray jsonArray) {
		try {
			// A null array resets the city list to its "请先选择省份" prompt and leaves the province
			// spinner as it is.
			if(jsonArray == null){
				ToastUtil.show("没有省份信息.");
				// 初始化城市。
				initChengShiXianQu();
				return;
			}
			if(listShengFenArgs != null || listShengFenArgs.size() > 0){
				listShengFenArgs.clear(); // 先释放资源。
			}
			// Provinces are matched by name, since only the title is stored. "-1" means no stored
			// name, so the placeholder stays selected.
			String idx = "-1";
			if (getIntent().hasExtra("UpdateFlag")) {
				int position = Integer.parseInt(getIntent().getStringExtra(
						"UpdateFlag"));

				idx = Shens.get(position);
			}
			int selection = 0;
			// The placeholder row keeps position 0 for "nothing chosen"; its empty value marks it
			// as a non-choice.
			Map<String, Object> mapNull = new HashMap<String, Object>();
			mapNull.put("title", "请选择");
			mapNull.put("value", "");
			listShengFenArgs.add(mapNull);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", obj.get("name"));
				String name = obj.getString("name");
				map.put("value", obj.get("id"));
				if (name.equals(idx)) {
					// The +1 accounts for the placeholder row. For example, names [A, B] with
					// stored B give selection 2.
					selection = i + 1;
				}
				listShengFenArgs.add(map);
			}
			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,listShengFenArgs);
			shen.setAdapter(adapter);
			shen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Position 0 is the placeholder and only resets the city list. Any other
						// position maps to array index position - 1, whose id becomes the city
						// request's fatherId.
						if (position == 0) {
							// 初始化城市。
							initChengShiXianQu();
						} else {
							 shiProcess.setVisibility(View.VISIBLE);
							new ChengShiInfoAsyncTask().execute(jsonArray.optJSONObject(position - 1).getString("id"));
						}
					} catch (Exception e) {
						Log.e(getClass().toString(), "初始化错误。", e);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			// The listener is attached before this call, so restoring a stored province also
			// starts that province's city request.
			shen.setSelection(selection);
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化错误。", e);
		}
	}

	/**
	 * 初始化城市。
	 */
	private class ChengShiInfoAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				// params[0] is the province id passed from initShengFen's selection listener.
				String id = params[0];// 省份选择编号。
				String url = "/app/common/common/province-to-city.action";
				Map<String, String> args = new HashMap<String, String>();
				args.put("fatherId", id);
				resultStr = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("城市列表...", resultStr);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}

			return resultStr;

		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(FeiYongBaoXiaoListAddActivity.this,resultStr);
				// A missing "result", or a result of "failure" or "false", counts as no cities and
				// resets only the district list. Any other result reads "citylist".
				if (!json.has("result")) { // 如果没有信息
					ToastUtil.show("没有城市信息");
					// 初始化县区
					initXianQu();
				} else if (json.getString("result").equals("failure") || json.getString("result").equals("false")) {
					ToastUtil.show("没有城市信息");
					// 初始化县区
					initXianQu();
				} else {
					initChengShi(json.getJSONArray("citylist"));
				}
				
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化错误。", e);
			} finally {
				// Message 2 hides shiProcess through the handler. The null check matters because
				// onDestroy sets handler to null while this task may still be running.
				Message m = new Message();
				m.what = 2;
				if (handler != null) handler.sendMessage(m);
				// Closes the shared loading dialog again; the province task may already have
				// closed it.
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	/**
	 * 初始化城市。
	 * 
	 * @param jsonArray
	 */
	private void initChengShi(final JSONArray jsonArray) {
		try {
			// The list is reused across province changes, so it is cleared before the new cities
			// and the placeholder are added.
			if (listChengShiArgs != null) {
				listChengShiArgs.clear(); // 先释放资源。
			}
			String idx = "-1";
			if (getIntent().hasExtra("UpdateFlag")) {
				int position = Integer.parseInt(getIntent().getStringExtra(
						"UpdateFlag"));

				// Cities are matched by stored name, the same way provinces are, for the row being
				// edited.
				idx = ChengShis.get(position);
			}
			int selection = 0;
			Map<String, Object> mapNull = new HashMap<String, Object>();
			mapNull.put("title", "请选择");
			mapNull.put("value", "");
			listChengShiArgs.add(mapNull);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", obj.get("name"));
				String name = obj.getString("name");
				map.put("value", obj.get("id"));
				// The +1 accounts for the placeholder row at position 0.
				if (name.equals(idx)) {
					selection = i + 1;
				}
				listChengShiArgs.add(map);
			}
			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listChengShiArgs);
			chengShi.setAdapter(adapter);
			chengShi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// Position 0 resets the district list; any other position requests the
						// districts of city position - 1 in this province's array.
						if (position == 0) {
							// 初始化县区
							initXianQu();
						} else {
							quProcess.setVisibility(View.VISIBLE);
							new XianQuInfoAsyncTask().execute(jsonArray
									.optJSONObject(position - 1).getString("id"));
						}
					} catch (Exception e) {
						Log.e(getClass().toString(), "初始化错误。", e);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Restoring a stored city through the already attached listener starts that city's
			// district request.
			chengShi.setSelection(selection);
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化错误。", e);
		}
	}
	/**
	 * 处理县区加载信息
	 */
	private class XianQuInfoAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				// params[0] is the city id passed from initChengShi's selection listener.
				String id = params[0];// 城市选择编号。
				String url = "/app/common/common/city-to-district.action";
				Map<String, String> args = new HashMap<String, String>();
				args.put("fatherId", id);
				resultStr = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("县区列表...", resultStr);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}

			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(FeiYongBaoXiaoListAddActivity.this,resultStr);
				// Same result rules as the city task. With no districts, the district list falls
				// back to the single prompt row.
				if (!json.has("result")) { // 如果没有信息
					ToastUtil.show("没有县或区信息");
					initXianQu();
				} else if (json.getString("result").equals("failure") || json.getString("result").equals("false")) {
					ToastUtil.show("没有县或区信息");
					initXianQu();
				} else {
					initXianQu(json.getJSONArray("districtlist"));
			
					quProcess.setVisibility(View.GONE);
				}
				
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化错误。", e);
			} finally {
				// quProcess is hidden here for every outcome, including the exception path, and
				// message 3 through the handler does the same again.
				if (quProcess != null) quProcess.setVisibility(View.GONE);
				Message m = new Message();
				m.what = 3;
				if (handler != null) handler.sendMessage(m);
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	/**
	 * 初始化县区。
	 * 
	 * @param jsonArray
	 */
	private void initXianQu(JSONArray jsonArray) {
		try {
			// The list is shared with initXianQu() and earlier city choices, so it is cleared
			// before the new rows go in.
			if (listXianQuArgs != null || listXianQuArgs.size() > 0) {
				listXianQuArgs.clear();
			}
			String idx = "-1";
			if (getIntent().hasExtra("UpdateFlag")) {
				int position = Integer.parseInt(getIntent().getStringExtra(
						"UpdateFlag"));

				// Districts are matched by the name stored in Qus for the edited row; "-1" keeps
				// the placeholder.
				idx = Qus.get(position);
			}
			int selection = 0;
			Map<String, Object> mapNull = new HashMap<String, Object>();
			mapNull.put("title", "请选择");
			mapNull.put("value", "");
			listXianQuArgs.add(mapNull);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", obj.get("name"));
				String name = obj.getString("name");
				map.put("value", obj.get("id"));
				// The +1 accounts for the placeholder row at position 0.
				if (name.equals(idx)) {
					selection = i + 1;
				}
				listXianQuArgs.add(map);
			}
			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
					listXianQuArgs);
			qu.setAdapter(adapter);
			qu.setSelection(selection);
		} catch (Exception e) {
		}
	}
	/**
	 * 设置县区没有值
	 */
	private void initXianQu() {
		// Clears listXianQuArgs down to one prompt row with an empty value and selects position 0.
		// It does not attach a new adapter to qu.
		Map<String, Object> mapNull = new HashMap<String, Object>();
		mapNull.put("title", "请先选择城市");
		mapNull.put("value", "");
		if(listXianQuArgs != null){
			listXianQuArgs.clear();
		}
		listXianQuArgs.add(mapNull);
		qu.setSelection(0);
	}
	private void initChengShiXianQu() {
		// Same as initXianQu but for the city list and its "请先选择省份" prompt. The district list is
		// not touched here.
		Map<String, Object> mapNull = new HashMap<String, Object>();
		mapNull.put("title", "请先选择省份");
		mapNull.put("value", "");
		if(listChengShiArgs != null){
			listChengShiArgs.clear();
		}
		listChengShiArgs.add(mapNull);
		chengShi.setSelection(0);
	}
	/**
	 * 修改
	 */
	private void Update(String idx) {
		// Overwrites row postion in every column. The index comes from the same UpdateFlag that
		// initHuiXian read, and a list shorter than that index makes set throw.
		int postion = Integer.parseInt(idx);
		BaoXiaoShiYous.set(postion, shiYou.getText().toString());
		ShiYongRens.set(postion, xuanZeRen.getText().toString());
		ShiYongRenIds.set(postion, shiYongRenId);
		xiangXiDiDians.set(postion, xiangXiDiDian.getText().toString());
		// The invoice type spinner is read without null checks, because Issubmit has already
		// required a selection there.
		FeiYongKeMus.set(postion, keMu.getSelectedItem() != null ? listKeMuArgs.get(keMu.getSelectedItemPosition()).get("title").toString() : "");
		// keMu is optional here: with no selection, both its title and its id become empty
		// strings.
		FeiYongKeMuIds.set(postion, keMu.getSelectedItem() != null ? keMu.getSelectedItem().toString() : "");
		BaoXiaoJinEs.set(postion, jinE.getText().toString());
		FaPiaoLeiXings.set(postion, listFaPiaoArgs.get(leiXing.getSelectedItemPosition()).get("title").toString());
		FaPiaoLeiXingIds.set(postion, leiXing.getSelectedItem().toString());
		KaiShiRiQis.set(postion, kaiShiRiQi.getText().toString());
		JieShuRiQis.set(postion, jieShuRiQi.getText().toString());
		
		// As in the add path, only shi decides the stored flag.
		ChaYis.set(postion, shi.isChecked() ? "1" : "0");
		
		// 省份
		if(shen != null && shen.getSelectedItem() != null){
			// Province, district and city store titles only, and an empty string when nothing is
			// selected.
			if (!StringUtils.isEmpty(shen.getSelectedItem().toString())) {
				Shens.set(postion, listShengFenArgs.get(shen.getSelectedItemPosition()).get("title").toString());
			} else {
				Shens.set(postion, "");
			}
		}else{
			Shens.set(postion, "");
		}
		
		// 地区
		if(qu != null && qu.getSelectedItem() != null){
			if (!StringUtils.isEmpty(qu.getSelectedItem().toString())) {
				Qus.set(postion, listXianQuArgs.get(qu.getSelectedItemPosition()).get("title").toString());
			} else {
				Qus.set(postion, "");
			}
		}else{
			Qus.set(postion, "");
		}
		
		// 城市
		if(chengShi != null && chengShi.getSelectedItem() != null){
			if (!StringUtils.isEmpty(chengShi.getSelectedItem().toString())) {
				ChengShis.set(postion, listChengShiArgs.get(chengShi.getSelectedItemPosition()).get("title").toString());
			} else {
				ChengShis.set(postion, "");
			}
		}else{
			ChengShis.set(postion, "");
		}
		// Department and product line fall back to empty strings when their spinners have no
		// selection.
		JiRuBuMenIds.set(postion, buMen.getSelectedItem() != null ? buMen.getSelectedItem().toString() : "");
		JiRuBuMens.set(postion, buMen.getSelectedItem() != null ? listDeptArgs.get(buMen.getSelectedItemPosition()).get("title").toString() : "");
		JiRuKeHus.set(postion, xuanZeKeHu.getText().toString());
		// Stores keHuId unchanged, which may be null after cleanKeHu.
		JiRuKeHuIds.set(postion, keHuId);
		ChanPinXiLieIds.set(postion, xiLie.getSelectedItem() != null ? xiLie.getSelectedItem().toString() : "");
		ChanPinXiLies
				.set(postion, xiLie.getSelectedItem() != null ? listXiLieArgs.get(xiLie.getSelectedItemPosition())
						.get("title").toString() : "");
		BeiZhus.set(postion, beiZhu.getText().toString());
		// The toast is shown before initBackArgs returns the updated lists and closes the screen.
		ToastUtil.show("修改成功");

		// 将数据，回至主画面
		initBackArgs();
	}

	
	
	
	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		// Drops the activity's references after the base class has run its teardown. Setting
		// handler to null makes the city and district tasks skip their messages if they finish
		// later. Other late callbacks that touch nulled views throw into their own catch blocks.
		try {
			super.onDestroy();
			ShiYongRens = null;
			xiangXiDiDians = null;
			BaoXiaoShiYous = null;
			FeiYongKeMus = null;
			ChaYis = null;
			KaiShiRiQis = null;
			ChengShis = null;
			Qus = null;
			JiRuBuMens = null;
			JiRuKeHus = null;
			ChanPinXiLies = null;
			BeiZhus = null;
			
			ShiYongRenIds = null;
			JiRuKeHuIds = null;
			FeiYongKeMuIds = null;
			FaPiaoLeiXingIds = null;
			JiRuBuMenIds = null;
			shiYongRen = null;
			shiYou = null;
			chengShi = null;
			shen = null;
			shi = null;
			qu = null;
			xiangXiDiDian = null;
			buMen = null;
			keHu = null;
			xiLie = null;
			beiZhu = null;
			kaiShiRiQi = null;
			jieShuRiQi = null;
			popupWindow = null;
			listChengShiArgs = null;
			listShengFenArgs = null;
			listXianQuArgs = null;
			shiYongRenProcess = null;
			keHuProcess = null;
			xuanZeRen = null;
			xuanZeKeHu = null;
			shiYongRenId = null;
			listXiLieArgs = null;
			listDeptArgs = null;
			listKeMuArgs = null;
			listFaPiaoArgs = null;
			shengProcess = null;
			shiProcess = null;
			quProcess = null;
			handler=null;
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁出错", e);
			ToastUtil.show("销毁出错");
		}
	}
}
