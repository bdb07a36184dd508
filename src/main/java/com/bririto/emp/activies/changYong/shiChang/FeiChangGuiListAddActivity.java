/*
 * Collects one cost entry in a form and hands it back to FeiChangGuiAddActivity. On Save the
 * fields are validated, and each value is appended to one of a set of parallel string lists that
 * the launching Intent passed in; all lists return as result data with result code 100. At start,
 * ListAddInitAsyncTask fetches the four spinner option lists from the server. Typing in the
 * wangDianName or chanPinName box starts a background search, and picking a result in its popup
 * sets wdId, keHuId, productId or xiLieId. The "leiXing" extra chooses whether the first box
 * searches by wangDian ("0" or empty) or by keHu. Date watchers keep the start no later than the
 * end and fill heXiaoShiJian two months after the end.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * The layout comes from setLayoutResID and setup from initActivity, both overrides of
 * BaseMenuSherlockActionBar; the parallel lists are filled from the Intent on setup and returned
 * on save.
 */
public class FeiChangGuiListAddActivity extends BaseMenuSherlockActionBar {

	
	/**
	 * The two click handlers keep exactly one of these checked, and the checked one decides
	 * whether save requires productId or xiLieId.
	 */
	private RadioButton danPin,xiLie;
	private TextView chanPinNameTextView,xuanZeChanPinTextView;
	private AutoCompleteTextView wangDianName,chanPinName;
	private ProgressBar wangDianProgress,productProgress;
	private PopupWindow popupWindow;
	private Boolean isSelectWd = false,isSelectProduct = false;
	/**
	 * Selection ids, each set by the itemClick of one search task; keHuId can also be preset from
	 * the Intent in the non-"0" mode. The radio handlers reset productId and xiLieId to "" so a
	 * choice made in the other mode is not carried over.
	 */
	private String wdId,keHuId,xiLieId,productId;
	/**
	 * Request parameters posted by AddAsyncTask, which puts id into this map just before the post.
	 */
	private Map<String, String> argsTo = new HashMap<String, String>();
	private EditText feiYongE,yuJiXiaoLiang,fuZeRen,kaiShiShiJian,jieShuShiJian,heXiaoShiJian,beiZhu;
	private Spinner feiYongLeiXing,zhiFuFangShi,jiRufangAn,jiRuBuMen;
	private TextView xuanZeWangDian,yuJiXiaoLiangDanWei;
	/**
	 * Maps a product label to its productType. It is filled by SearchProductAsyncTask and never
	 * cleared, so labels from earlier searches stay. On save it supplies xiLieNames when no
	 * xiLieId was chosen.
	 */
	final Map<String,String> xiLieMap = new HashMap<String,String> ();
	private String id;
	private LinearLayout feiYongLeiXingLayout;
	private Boolean isEdit;
	private TextView xuanZeChanPin;
	
	//集合数据类型--start--
	private ArrayList<String> wangDians = new ArrayList<String>();
	/**
	 * These lists, together with wangDians above, run in parallel: index i in every list describes
	 * the i-th entry. initActivity replaces each with the list passed under the same Intent key. A
	 * save that reaches back() appends one value to all 23 lists, so equal incoming lengths stay
	 * equal, and initBackArgs returns them under the same keys.
	 */
	private ArrayList<String> wangDianNames = new ArrayList<String>();
	private ArrayList<String> keHuIds = new ArrayList<String>();
	private ArrayList<String> keHuNames = new ArrayList<String>();
	private ArrayList<String> chanPinIds = new ArrayList<String>();
	private ArrayList<String> chanPinNames = new ArrayList<String>();
	private ArrayList<String> xiLieIds = new ArrayList<String>();
	private ArrayList<String> xiLieNames = new ArrayList<String>();
	private ArrayList<String> feiYongEs = new ArrayList<String>();
	private ArrayList<String> yuJiXiaoLiangs = new ArrayList<String>();
	private ArrayList<String> fuZeRens = new ArrayList<String>();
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
	//集合数据类型--end--
	
	private Map<String,String> danWeiMap = new HashMap<String,String>();
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The back_save menu supplies the menuBack and menuSave ids handled in
		// onOptionsItemSelected.
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}
	
	/**
	 * Save runs its checks in a fixed order; the first failing check shows a toast and returns at
	 * once, so nothing is appended. After all checks pass, one value per list is appended and
	 * back() returns the data. Any exception thrown here is logged and reported with a toast
	 * instead of crashing the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			
			int menuId = item.getItemId();
			if (menuId == R.id.menuBack) {
				// This path has no setResult call, so the caller gets none of the lists back and
				// nothing is appended.
				finishActivity();
			}else if (menuId == R.id.menuSave) {
				
				//-------非常规表单录入-------------
				if(getIntent().getStringExtra("leiXing").equals("0")) {
					if(StringUtils.isEmpty(this.wdId)) {
						ToastUtil.show("网点不能为空");
						return super.onOptionsItemSelected(item);
					}
				} else {
					
					if(StringUtils.isEmpty(this.keHuId)) {
					  	ToastUtil.show("客户不能为空");
						return super.onOptionsItemSelected(item);
					}
				}
				
				// initFeiYongJiRu checks danPin at start and the click handlers always check one
				// button, so this check is only a guard.
				if(!danPin.isChecked() && !xiLie.isChecked()) {
					ToastUtil.show("费用计入不能为空");
					return super.onOptionsItemSelected(item);
				}
				
				// In danPin mode a product must have been picked; otherwise a series must have
				// been picked.
				if(danPin.isChecked()) {
					if(StringUtils.isEmpty(this.productId)) {
						ToastUtil.show("单品不能为空");
						return super.onOptionsItemSelected(item);
					}
				} else {
					if(StringUtils.isEmpty(this.xiLieId)) {
						ToastUtil.show("产品系列不能为空");
						return super.onOptionsItemSelected(item);
					}
				}
				
				// Text fields are checked only for emptiness; no number or date format is checked
				// here.
				if (StringUtils.isEmpty(this.feiYongE.getText().toString())) {
					ToastUtil.show("费用额不能为空");
					return super.onOptionsItemSelected(item);
				}
				
				if (StringUtils.isEmpty(this.yuJiXiaoLiang.getText().toString())) {
					ToastUtil.show("预计销量不能为空");
					return super.onOptionsItemSelected(item);
				}
				
				
				String fuZeRenStri = this.fuZeRen.getText().toString();
				if (StringUtils.isEmpty(fuZeRenStri)) {
					ToastUtil.show("负责人不能为空");
					return super.onOptionsItemSelected(item);
				}
				
				String kaiShiShiJianStr = this.kaiShiShiJian.getText().toString();
				if (StringUtils.isEmpty(kaiShiShiJianStr)) {
					ToastUtil.show("开始执行时间不能为空");
					return super.onOptionsItemSelected(item);
				}
				
				String jieShuShiJianStr = this.jieShuShiJian.getText().toString();
				if (StringUtils.isEmpty(jieShuShiJianStr)) {
					ToastUtil.show("结束执行时间不能为空");
					return super.onOptionsItemSelected(item);
				}
				
				String heXiaoShiJianStr= this.heXiaoShiJian.getText().toString();
				if (StringUtils.isEmpty(heXiaoShiJianStr)) {
					ToastUtil.show("预计核销时间不能为空");
					return super.onOptionsItemSelected(item);
				}
				
				// The spinner fields stay null until ListAddInitAsyncTask builds them. If that
				// load failed or returned no costTypes, save stops at this check. Both checks are
				// needed: the first catches a missing spinner or selection, the second an item
				// whose string form is empty.
				if (zhiFuFangShi == null || zhiFuFangShi.getSelectedItem() == null) {
					ToastUtil.show("费用支付方式不能为空");
					return super.onOptionsItemSelected(item);
				} 
				
				if (StringUtils.isEmpty(zhiFuFangShi.getSelectedItem().toString())) {
					ToastUtil.show("费用支付方式不能为空");
					return super.onOptionsItemSelected(item);
				}
				
				
				
				if (feiYongLeiXing == null || feiYongLeiXing.getSelectedItem() == null) {
					ToastUtil.show("费用类型不能为空");
					return super.onOptionsItemSelected(item);
				} 
				
				if (StringUtils.isEmpty(feiYongLeiXing.getSelectedItem().toString())) {
					ToastUtil.show("费用类型不能为空");
					return super.onOptionsItemSelected(item);
				}
				
				if (feiYongLeiXing == null || feiYongLeiXing.getSelectedItem() == null) {
					ToastUtil.show("费用计入部门不能为空");
					return super.onOptionsItemSelected(item);
				}
				
				// Only an empty string form of the selected jiRuBuMen item is rejected here.
				if (StringUtils.isEmpty(jiRuBuMen.getSelectedItem().toString())) {
					ToastUtil.show("费用计入部门不能为空");
					return super.onOptionsItemSelected(item);
				}
				
				// An empty string is appended when nothing was picked, so that the index stays
				// aligned across all lists; the same pattern repeats for the fields below.
				if(StringUtils.isEmpty(wdId)) {
					wangDians.add("");
					wangDianNames.add("");
				} else {
					wangDians.add(wdId);
					wangDianNames.add(xuanZeWangDian.getText().toString());
				}
				
				if(StringUtils.isEmpty(keHuId)) {
					keHuIds.add("");
					keHuNames.add("");
				} else {
					keHuIds.add(this.keHuId);
					// In keHu mode xuanZeWangDian shows the chosen customer, as set by initWD or
					// SearchKeHuAsyncTask.itemClick, so the same TextView supplies the name.
					keHuNames.add(xuanZeWangDian.getText().toString());
				}
				
				// In danPin mode xiLieId is empty, and the series name is looked up from the
				// chosen product label. For example, picking a product labelled "A" whose search
				// row had productType "T" appends "T". A label absent from xiLieMap appends null.
				if(StringUtils.isEmpty(xiLieId)) {
					xiLieIds.add("");
					xiLieNames.add(xiLieMap.get(xuanZeChanPin.getText().toString()));
				} else {
					xiLieIds.add(xiLieId);
					xiLieNames.add(xuanZeChanPin.getText().toString());
				}
				
				if(StringUtils.isEmpty(productId)) {
					chanPinIds.add("");
					chanPinNames.add("");
				} else {
					chanPinIds.add(productId);
					chanPinNames.add(xuanZeChanPin.getText().toString());
				}
				
				feiYongEs.add(feiYongE.getText().toString());
				yuJiXiaoLiangs.add(yuJiXiaoLiang.getText().toString());
				fuZeRens.add(fuZeRenStri);
				kaiShiShiJians.add(kaiShiShiJianStr);
				jieShuShiJians.add(jieShuShiJianStr);
				heXiaoShiJians.add(heXiaoShiJianStr);
				
				// The stored id is the selected item's string form. The display name comes from
				// the title held by the ViewHolder tag of the spinner's currently shown view, and
				// the same pairing is used for the two spinners below.
				String zhiFuFangShiStr = zhiFuFangShi.getSelectedItem().toString();
				zhiFuFangShiIds.add(zhiFuFangShiStr);
				CommonsSpinnerAdapter.ViewHolder viewHolder = (CommonsSpinnerAdapter.ViewHolder) zhiFuFangShi.getSelectedView().getTag();
				zhiFuFangShiNames.add(viewHolder.getTitle());
				
				String feiYongLeiXingNumStr = feiYongLeiXing.getSelectedItem().toString();
				feiYongLeiXingNums.add(feiYongLeiXingNumStr);
				CommonsSpinnerAdapter.ViewHolder viewHolder1 = (CommonsSpinnerAdapter.ViewHolder) feiYongLeiXing.getSelectedView().getTag();
				feiYongLeiXingNames.add(viewHolder1.getTitle());
				
				String jiRuBuMenstr = jiRuBuMen.getSelectedItem().toString();
				jiRuBuMenIds.add(jiRuBuMenstr);
				CommonsSpinnerAdapter.ViewHolder viewHolder3 = (CommonsSpinnerAdapter.ViewHolder) jiRuBuMen.getSelectedView().getTag();
				jiRuBuMenNames.add(viewHolder3.getTitle());
				
				// jiRufangAn is optional: a missing spinner, a missing selection or an empty value
				// appends "" to both of its lists.
				String jiRuFangAnstr = "";
				if(jiRufangAn !=  null && jiRufangAn.getSelectedItem() != null) {
					jiRuFangAnstr = jiRufangAn.getSelectedItem().toString();
				}
 				
				if(StringUtils.isEmpty(jiRuFangAnstr)) {
					jiRuFangAnIds.add("");
					jiRuFangAnNames.add("");
				} else {
					jiRuFangAnIds.add(jiRuFangAnstr);
					CommonsSpinnerAdapter.ViewHolder viewHolder2 = (CommonsSpinnerAdapter.ViewHolder) jiRufangAn.getSelectedView().getTag();
					jiRuFangAnNames.add(viewHolder2.getTitle());
				}
				
				String beiZhuStr = this.beiZhu.getText().toString();
				if (StringUtils.isEmpty(beiZhuStr)) {
					beiZhus.add("");
				} else {
					beiZhus.add(beiZhuStr);
				}
				
				// Reached only after every check passed and every list received exactly one new
				// value.
				back();

			}
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
			return super.onOptionsItemSelected(item);
		}

	}
	
	
	/**
	 * Returns the data through initBackArgs, which is also used after a successful AddAsyncTask
	 * post.
	 */
	private void back() {
		initBackArgs();
	}

	/**
	 * The Intent only carries result data back to the caller; it is not started. All 23 lists are
	 * sent under the same keys that initActivity reads. leiXing, keHuId, xuanZeKeHu and number are
	 * forwarded unchanged from the launching Intent, so the caller gets back its own context.
	 */
	private void initBackArgs() {
		Intent intent = new Intent(this,FeiChangGuiAddActivity.class);
		intent.putStringArrayListExtra("wangDians", wangDians);
		intent.putStringArrayListExtra("wangDianNames", wangDianNames);
		intent.putStringArrayListExtra("keHuIds", keHuIds);
		intent.putStringArrayListExtra("keHuNames", keHuNames);
		intent.putStringArrayListExtra("chanPinIds", chanPinIds);
		intent.putStringArrayListExtra("chanPinNames", chanPinNames);
		intent.putStringArrayListExtra("xiLieIds", xiLieIds);
		intent.putStringArrayListExtra("xiLieNames", xiLieNames);
		intent.putStringArrayListExtra("feiYongEs", feiYongEs);
		intent.putStringArrayListExtra("yuJiXiaoLiangs", yuJiXiaoLiangs);
		intent.putStringArrayListExtra("fuZeRens", fuZeRens);
		intent.putStringArrayListExtra("kaiShiShiJians", kaiShiShiJians);
		intent.putStringArrayListExtra("jieShuShiJians", jieShuShiJians);
		intent.putStringArrayListExtra("heXiaoShiJians", heXiaoShiJians);
		intent.putStringArrayListExtra("zhiFuFangShiIds", zhiFuFangShiIds);
		intent.putStringArrayListExtra("zhiFuFangShiNames", zhiFuFangShiNames);
		intent.putStringArrayListExtra("feiYongLeiXingNames", feiYongLeiXingNames);
		intent.putStringArrayListExtra("feiYongLeiXingNums", feiYongLeiXingNums);
		intent.putStringArrayListExtra("jiRuBuMenIds", jiRuBuMenIds);
		intent.putStringArrayListExtra("jiRuBuMenNames", jiRuBuMenNames);
		intent.putStringArrayListExtra("jiRuFangAnNames", jiRuFangAnNames);
		intent.putStringArrayListExtra("jiRuFangAnIds", jiRuFangAnIds);
		intent.putStringArrayListExtra("beiZhus", beiZhus);
		intent.putExtra("leiXing", getIntent().getStringExtra("leiXing"));
		intent.putExtra("keHuId",getIntent().getStringExtra("keHuId"));
		intent.putExtra("xuanZeKeHu",getIntent().getStringExtra("xuanZeKeHu"));
		intent.putExtra("number",getIntent().getStringExtra("number"));
		// setResult must come before finishActivity so the caller receives this Intent with result
		// code 100.
		setResult(100, intent);
		finishActivity();
	}


	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_fei_chang_gui_list_add;
	}

	/**
	 * Order matters in a few places. The radio handlers set up by initFeiYongJiRu use
	 * xuanZeChanPin and yuJiXiaoLiangDanWei, but they run only on a click after setup. initProduct
	 * attaches the product watcher to match the default danPin choice. The spinners are filled
	 * asynchronously last, so save fails its spinner checks until that load completes.
	 */
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {

			feiYongE= (EditText)this.findViewById(R.id.feiYongE);

			yuJiXiaoLiangDanWei = (TextView)this.findViewById(R.id.yuJiXiaoLiangDanWei);
			
			initFeiYongJiRu();
			
			
			
			// A list is replaced only when its key is present; otherwise it stays empty, and the
			// first save starts a new set of entries.
			if(getIntent().hasExtra("wangDians")) wangDians = getIntent().getStringArrayListExtra("wangDians");
			if(getIntent().hasExtra("wangDianNames")) wangDianNames = getIntent().getStringArrayListExtra("wangDianNames");
			if(getIntent().hasExtra("keHuIds")) keHuIds = getIntent().getStringArrayListExtra("keHuIds");
			if(getIntent().hasExtra("keHuNames")) keHuNames = getIntent().getStringArrayListExtra("keHuNames");
			if(getIntent().hasExtra("chanPinIds")) chanPinIds = getIntent().getStringArrayListExtra("chanPinIds");
			if(getIntent().hasExtra("chanPinNames")) chanPinNames = getIntent().getStringArrayListExtra("chanPinNames");
			if(getIntent().hasExtra("xiLieIds")) xiLieIds = getIntent().getStringArrayListExtra("xiLieIds");
			if(getIntent().hasExtra("xiLieNames")) xiLieNames = getIntent().getStringArrayListExtra("xiLieNames");
			if(getIntent().hasExtra("feiYongEs")) feiYongEs = getIntent().getStringArrayListExtra("feiYongEs");
			if(getIntent().hasExtra("yuJiXiaoLiangs")) yuJiXiaoLiangs = getIntent().getStringArrayListExtra("yuJiXiaoLiangs");
			if(getIntent().hasExtra("fuZeRens")) fuZeRens = getIntent().getStringArrayListExtra("fuZeRens");
			if(getIntent().hasExtra("kaiShiShiJians")) kaiShiShiJians = getIntent().getStringArrayListExtra("kaiShiShiJians");
			if(getIntent().hasExtra("jieShuShiJians")) jieShuShiJians = getIntent().getStringArrayListExtra("jieShuShiJians");
			if(getIntent().hasExtra("heXiaoShiJians")) heXiaoShiJians = getIntent().getStringArrayListExtra("heXiaoShiJians");
			if(getIntent().hasExtra("zhiFuFangShiIds")) zhiFuFangShiIds = getIntent().getStringArrayListExtra("zhiFuFangShiIds");
			if(getIntent().hasExtra("zhiFuFangShiNames")) zhiFuFangShiNames = getIntent().getStringArrayListExtra("zhiFuFangShiNames");
			if(getIntent().hasExtra("feiYongLeiXingNums")) feiYongLeiXingNums = getIntent().getStringArrayListExtra("feiYongLeiXingNums");
			if(getIntent().hasExtra("feiYongLeiXingNames")) feiYongLeiXingNames = getIntent().getStringArrayListExtra("feiYongLeiXingNames");
			if(getIntent().hasExtra("jiRuBuMenIds")) jiRuBuMenIds = getIntent().getStringArrayListExtra("jiRuBuMenIds");
			if(getIntent().hasExtra("jiRuBuMenNames")) jiRuBuMenNames = getIntent().getStringArrayListExtra("jiRuBuMenNames");
			if(getIntent().hasExtra("jiRuFangAnIds")) jiRuFangAnIds = getIntent().getStringArrayListExtra("jiRuFangAnIds");
			if(getIntent().hasExtra("jiRuFangAnNames")) jiRuFangAnNames = getIntent().getStringArrayListExtra("jiRuFangAnNames");
			if(getIntent().hasExtra("beiZhus")) beiZhus = getIntent().getStringArrayListExtra("beiZhus");
    
			productProgress = (ProgressBar)this.findViewById(R.id.productProcess);
			xuanZeChanPin = (TextView)this.findViewById(R.id.xuanZeChanPin);
			
			initTime();
			yuJiXiaoLiang= (EditText)this.findViewById(R.id.yuJiXiaoLiang);
			fuZeRen= (EditText)this.findViewById(R.id.fuZeRen);
			// fuZeRen is prefilled with CommonsUtil.getCurrentEmp() but stays editable; save only
			// requires it to be non-empty.
			fuZeRen.setText(CommonsUtil.getCurrentEmp());
			beiZhu= (EditText)this.findViewById(R.id.beiZhu);

			
			initWD();
			
			initProduct();
			
			// This single request fills all four spinners; see ListAddInitAsyncTask.onPostExecute.
			ListAddInitAsyncTask listAddInitAsyncTask = new ListAddInitAsyncTask();
			listAddInitAsyncTask.execute();
			
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}
	}
	

	//费用计入
	private void initFeiYongJiRu() {
		 // Each click resets the chosen product or series to "" with label "无", clears the unit
		 // text, and swaps the search watcher on chanPinName. The text already typed in
		 // chanPinName is not cleared.
		 danPin = (RadioButton)this.findViewById(R.id.danPin);
		 xiLie = (RadioButton)this.findViewById(R.id.xiLie);
		 danPin.setChecked(true);
		 xiLie.setChecked(false);//默认选中单品
		 chanPinNameTextView = (TextView)this.findViewById(R.id.chanPinNameTextView);
		 xuanZeChanPinTextView = (TextView)this.findViewById(R.id.xuanZeChanPinTextView);
		 
		 danPin.setOnClickListener(new View.OnClickListener() {  //单品
				
				@Override
				public void onClick(View v) {
					try {
						danPin.setChecked(true);
						xiLie.setChecked(false);
						
						chanPinNameTextView.setText("单品");
						xuanZeChanPinTextView.setText("已选择单品");
						productId = "";
						xiLieId = "";
						xuanZeChanPin.setText("无");
						yuJiXiaoLiangDanWei.setText("");

						// Makes typing in chanPinName search products instead of series.
						initProduct();
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "选择单品出错", e);
						ToastUtil.show("选择单品出错");
					}
	
					
				}
			});
		 
		 xiLie.setOnClickListener(new View.OnClickListener() {  //系列
				
				@Override
				public void onClick(View v) {
					try {
						danPin.setChecked(false);
						xiLie.setChecked(true);
						
						chanPinNameTextView.setText("产品系列");
						xuanZeChanPinTextView.setText("已选择系列");
						
						productId = "";
						xiLieId = "";
						xuanZeChanPin.setText("无");
						yuJiXiaoLiangDanWei.setText("");
						
						// Makes typing in chanPinName search series instead of products.
						initXiLie();
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "选择系列出错", e);
						ToastUtil.show("选择系列出错");
					}
	 					
				}
			});
	}

	//初始化时间
	private void initTime() {

		// The start watcher uses jieShuShiJian and heXiaoShiJian, which are assigned further down
		// in this method. They are only read when the text changes, after initTime has finished.
		kaiShiShiJian = (EditText)this.findViewById(R.id.kaiShiShiJian);
		CommonsUtil.initDatePickerDialog(kaiShiShiJian,this);
		
		kaiShiShiJian.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	 			
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	 			
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
				try {
					
					String kaiShiShiJianStr =  kaiShiShiJian.getText().toString();
					
					// Clearing the field at the rejection below fires this watcher again; the
					// empty check ends that second run.
					if(!kaiShiShiJianStr.isEmpty()) {
						
						String jieShuShiJianStr =  jieShuShiJian.getText().toString();
						
						if(!jieShuShiJianStr.isEmpty()) {
							
							//结束执行时间
							Date jieShuShiJianDate =  DateUtils.DATE_PATTERN_FORMAT.parse(jieShuShiJianStr);
							
							Date kaiShiShiJianDate = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiShiJianStr);
							
							//开始时间大于当前结束时间
							 if(kaiShiShiJianDate.after(jieShuShiJianDate)) {
								 kaiShiShiJian.setText("");
								 ToastUtil.show("开始执行时间不能晚于结束执行时间");
							 } else {
								 
								//核销时间为结束时间  加两个月
								 Calendar calendar = Calendar.getInstance();
								 calendar.setTime(jieShuShiJianDate);
								 // Calendar.add clamps to the last day of the target month. For
								 // example, an end on the 31st lands on the 30th when the month
								 // two later has 30 days.
								 calendar.add(Calendar.MONTH, 2);
								 
								 heXiaoShiJian.setText(DateUtils.DATE_PATTERN_FORMAT.format(calendar.getTime()));
								 
							 }
						}
					}
					
					
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "设置核销时间出错", e);
					ToastUtil.show("设置核销时间出错");
				}
			}
		});
		
		// The end watcher recomputes heXiaoShiJian whenever the end changes, and rejects an end
		// earlier than a filled start.
		jieShuShiJian = (EditText)this.findViewById(R.id.jieShuShiJian);
		CommonsUtil.initDatePickerDialog(jieShuShiJian,this);
		
		jieShuShiJian.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	 			
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	 			
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
				try {
					
					String jieShuShiJianStr =  jieShuShiJian.getText().toString();
					
					if(!jieShuShiJianStr.isEmpty()) {
						
						//结束执行时间
						Date jieShuShiJianDate =  DateUtils.DATE_PATTERN_FORMAT.parse(jieShuShiJianStr);
						
						String kaiShiShiJianStr =  kaiShiShiJian.getText().toString();
						
						 if(!kaiShiShiJianStr.isEmpty()) {
							 Date kaiShiShiJianDate = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiShiJianStr);
							 if(kaiShiShiJianDate.after(jieShuShiJianDate)) {
								 // Both the end and the write-off date are cleared. The empty end
								 // fires this watcher again and stops at the empty check. The
								 // return skips the write-off calculation.
								 jieShuShiJian.setText("");
								 heXiaoShiJian.setText("");
								 ToastUtil.show("结束执行时间不能早于开始执行时间");
								 return;
							 }
						 }
					       
						 //核销时间为结束时间  加两个月，保留结束执行时间的日
						 Calendar calendar = Calendar.getInstance();
						 calendar.setTime(jieShuShiJianDate);
						 // After adding two months the original day is set back.
						 // Calendar.getInstance is lenient by default, so a day past the month's
						 // end rolls over. For example, an end on the 31st with a 30-day month two
						 // later gives the 1st of the month after, whereas the start watcher's
						 // calculation gives the 30th.
						 Integer day = calendar.get(Calendar.DAY_OF_MONTH);
						 calendar.add(Calendar.MONTH, 2);
						 calendar.set(Calendar.DAY_OF_MONTH, day);
						 
						 heXiaoShiJian.setText(DateUtils.DATE_PATTERN_FORMAT.format(calendar.getTime()));
					}
				
					
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "设置核销时间出错", e);
					ToastUtil.show("设置核销时间出错");
				}

			}
		});
		
		// heXiaoShiJian also has its own picker, so a computed value can be overwritten by hand,
		// but either date watcher overwrites it again.
		heXiaoShiJian = (EditText)this.findViewById(R.id.heXiaoShiJian);
		CommonsUtil.initDatePickerDialog(heXiaoShiJian,this);
		

		
	}
	
	
	/**
	 * Both watchers are removed before one is added, so a keystroke never starts a product search
	 * and a series search together, and repeated radio clicks never register the same watcher
	 * twice. Removing a watcher that is not attached has no effect.
	 */
	private void initProduct() {

		chanPinName = (AutoCompleteTextView)this.findViewById(R.id.chanPinName);
		chanPinName.setThreshold(1);
		chanPinName.removeTextChangedListener(xiLieTestListener);
		chanPinName.removeTextChangedListener(chanPinTextListener);
		chanPinName.addTextChangedListener(chanPinTextListener);
	}
	
	private void initXiLie() {

		chanPinName = (AutoCompleteTextView)this.findViewById(R.id.chanPinName);
		chanPinName.setThreshold(1);
		chanPinName.removeTextChangedListener(xiLieTestListener);
		chanPinName.removeTextChangedListener(chanPinTextListener);
		chanPinName.addTextChangedListener(xiLieTestListener);
	}
	
	/**
	 * Every non-empty change starts a new SearchProductAsyncTask, so each keystroke sends one
	 * request. An empty box sends nothing.
	 */
	TextWatcher chanPinTextListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	 			
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			
			try {
				LogUtil.logDebug("isSelectProduct",String.valueOf(isSelectProduct));
				
				if(StringUtils.isEmpty(chanPinName.getText().toString())) {
					LogUtil.logDebug("", "chanPinName为true，不显示");
				}  else {
					productProgress.setVisibility(View.VISIBLE);
					SearchProductAsyncTask searchProductAsyncTask = new SearchProductAsyncTask();
					searchProductAsyncTask.execute();
				} 
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询单品信息出错", e);
				ToastUtil.show("查询单品信息出错");
			}

		}
	};
	
	/**
	 * Same as chanPinTextListener, but runs SearchXiLieAsyncTask.
	 */
	TextWatcher xiLieTestListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	 			
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			
			try {
				
				if(StringUtils.isEmpty(chanPinName.getText().toString())) {
					LogUtil.logDebug("", "chanPinName为true，不显示");
				}  else {
					productProgress.setVisibility(View.VISIBLE);
					SearchXiLieAsyncTask searchXiLieAsyncTask = new SearchXiLieAsyncTask();
					searchXiLieAsyncTask.execute();
				} 
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询系列信息出错", e);
				ToastUtil.show("查询系列信息出错");
			}
		}
	};
	
	//初始化网点
	private void initWD() {
		// With leiXing empty or "0" the box searches wangDian, scoped to the keHuId extra.
		// Otherwise the labels are changed, keHuId and the shown name are preset from the Intent,
		// and the box searches keHu so another customer can be chosen.
		String leiXing = getIntent().getStringExtra("leiXing");
		
		wangDianName = (AutoCompleteTextView)this.findViewById(R.id.wangDianName);
		wangDianName.setThreshold(1);
		this.wangDianProgress = (ProgressBar)this.findViewById(R.id.wangDianProcess);
		
		xuanZeWangDian = (TextView)this.findViewById(R.id.xuanZeWangDian);
		
		if(StringUtils.isEmpty(leiXing) || leiXing.equals("0")) {
			
			initWdTextChangListener();
		} else {
			TextView xuanZeWangDianTextView = (TextView)this.findViewById(R.id.xuanZeWangDianText);
			xuanZeWangDianTextView.setText("已选择客户");
			
			TextView wangDianNameTextView = (TextView)this.findViewById(R.id.wangDianNameTextView);
			wangDianNameTextView.setText("客户");
			
			keHuId =  getIntent().getStringExtra("keHuId");
			xuanZeWangDian.setText(getIntent().getStringExtra("xuanZeKeHu"));
			
			initKeHuTextChangListener();
		}
		
	}
	
	private void initWdTextChangListener() {
		wangDianName.addTextChangedListener(wdTextWatcher);
	}
	
	/**
	 * 网点输入框内容改变
	 */
	TextWatcher wdTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	 			
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			try {
				LogUtil.logDebug("网点输入框内容改变-网点内容改变=",  "isSelectWd="+String.valueOf(isSelectWd));
				LogUtil.logDebug(getClass().toString(), "网点内容改变查询keHuId="+ getIntent().getStringExtra("keHuId"));
				if(StringUtils.isEmpty(wangDianName.getText().toString())) {
					
				}  else {
					
					if(getIntent().hasExtra("keHuId") && !StringUtils.isBlank(getIntent().getStringExtra("keHuId"))) {
						wangDianProgress.setVisibility(View.VISIBLE);
						SearchWianDianAsyncTask searchWianDianAsyncTask = new SearchWianDianAsyncTask();
						searchWianDianAsyncTask.execute();
					} else {
						ToastUtil.show("没有客户信息，请选择客户再查询。");
					}
				} 
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询网点信息出错", e);
				ToastUtil.show("查询网点信息出错");
			}

		}
	};
	
	private void initKeHuTextChangListener() {
		// Each non-empty change starts one SearchKeHuAsyncTask; an empty box sends nothing.
		wangDianName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
 	 			
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	 			
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
				try {

					if(StringUtils.isEmpty(wangDianName.getText().toString())) {
						
					}  else {
						wangDianProgress.setVisibility(View.VISIBLE);
						SearchKeHuAsyncTask searchKeHuAsyncTask = new SearchKeHuAsyncTask();
						searchKeHuAsyncTask.execute();
					} 
				} catch (Exception e) {
					LogUtil.logError(this.getClass().toString(), "查询网点信息出错", e);
					ToastUtil.show("查询网点信息出错");
				}
			}
		});
	}
	/**
	 * Builds the feiYongLeiXing options: a placeholder title "请选择" with value "" comes first, then
	 * one entry per costTypes element. Unlike the other spinners, the value here is the element's
	 * "number", not its "id", and save stores it in feiYongLeiXingNums.
	 */
	private void initFeiYongLeiXing(JSONObject json) throws JSONException {
	
		feiYongLeiXing = (Spinner)findViewById(R.id.feiYongLeiXing);  //费用类型
		
		JSONArray roles = json.getJSONArray("costTypes");
		List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
		Map<String,Object> mapNull= new HashMap<String,Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value","");
		listRoleArgs.add(mapNull);
		
		for(int i =0; i< roles.length(); i++) {
			
			JSONObject obj = roles.optJSONObject(i);
			Map<String,Object> map= new HashMap<String,Object>();
			
			map.put("title", obj.get("name"));
			map.put("value", obj.get("number"));
			listRoleArgs.add(map);
		}
		
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
		feiYongLeiXing.setAdapter(adapter);
	}
	
	/**
	 * Builds the zhiFuFangShi options from "payment" in the same shape, with "id" as the value.
	 */
	private void initZhiFu(JSONObject json) throws JSONException {
		
		zhiFuFangShi = (Spinner)findViewById(R.id.zhiFuFangShi);  //支付方式
		
		JSONArray roles = json.getJSONArray("payment");
		List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
		Map<String,Object> mapNull= new HashMap<String,Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value","");
		listRoleArgs.add(mapNull);
		
		for(int i =0; i< roles.length(); i++) {
			
			JSONObject obj = roles.optJSONObject(i);
			Map<String,Object> map= new HashMap<String,Object>();
			
			map.put("title", obj.get("name"));
			map.put("value", obj.get("id"));
			listRoleArgs.add(map);
		}
		
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
		zhiFuFangShi.setAdapter(adapter);
	
	}

	/**
	 * Builds the jiRuBuMen options from "costDepts" and preselects the department whose id equals
	 * the stored DEPT_ID_KEY preference. The position is i+1 because the placeholder takes
	 * position 0; for example, a match at array index 2 selects position 3. With no match the
	 * placeholder stays selected, and with several matches the last one wins.
	 */
	private void initBuMen(JSONObject json) throws JSONException {
		
		jiRuBuMen = (Spinner)findViewById(R.id.jiRuBuMen);
		int select = 0;
		
		
		JSONArray roles = json.getJSONArray("costDepts");
		List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
		Map<String,Object> mapNull= new HashMap<String,Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value","");
		listRoleArgs.add(mapNull);
		
		for(int i =0; i< roles.length(); i++) {
			
			JSONObject obj = roles.optJSONObject(i);
			Map<String,Object> map= new HashMap<String,Object>();
			
			map.put("title", obj.get("name"));
			map.put("value", obj.get("id"));
			listRoleArgs.add(map);
			
			LogUtil.logDebug("id="+obj.get("id")+",deptId="+CommonsUtil.getSharedPreferencesVal("DEPT_ID_KEY", ""));
			
			// The comparison uses Object.equals on the raw JSON value, so an id held as a JSON
			// number never equals the stored string.
			if(obj.get("id").equals(CommonsUtil.getSharedPreferencesVal("DEPT_ID_KEY", ""))) {
				select = (i+1);
			}
			
		}

		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
		jiRuBuMen.setAdapter(adapter);
		
		jiRuBuMen.setSelection(select);
		
	}

	
	/**
	 * Builds the optional jiRufangAn options from "costPlans"; save accepts an empty choice here.
	 */
	private void initFangAn(JSONObject json) throws JSONException {
		
		jiRufangAn = (Spinner)findViewById(R.id.jiRufangAn);   //计入方案
		
		JSONArray roles = json.getJSONArray("costPlans");
		List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
		Map<String,Object> mapNull= new HashMap<String,Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value","");
		listRoleArgs.add(mapNull);
		
		for(int i =0; i< roles.length(); i++) {
			
			JSONObject obj = roles.optJSONObject(i);
			Map<String,Object> map= new HashMap<String,Object>();
			
			map.put("title", obj.get("name"));
			map.put("value", obj.get("id"));
			listRoleArgs.add(map);
		}
		
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
		jiRufangAn.setAdapter(adapter);
	
	}
	
	/**
	 * Posts argsTo, with id added, and on an accepted reply shows the server's "msg" and returns
	 * the lists through back().
	 */
	private class AddAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;

			try {
				argsTo.put("id", id);
				resultStr = HttpUtils.httpPost(
						"/app/sale/approach/approach-list-add.action", argsTo);
				LogUtil.logDebug("", resultStr);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询失败", e);
			}

			return resultStr;
		}
		
		
		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(FeiChangGuiListAddActivity.this,resultStr);
			
				// A null parse result or a reply that isReturnRight rejects ends processing here;
				// no toast is shown in this method.
				if (json == null)
					return;
	            
				if (!JsonUtils.isReturnRight(FeiChangGuiListAddActivity.this, json))
					return;
				
				
				ToastUtil.show(json.getString("msg"));
				back();
				
				} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			}
		}
	}
	
	/**
	 * Loads the option data for all four spinners in one request with no parameters.
	 */
	private class ListAddInitAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				resultStr = HttpUtils.httpPost("/app/sale/report/report-list-add-ui.action",
						args);
				LogUtil.logDebug("", resultStr);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "初始化失败", e);

			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(FeiChangGuiListAddActivity.this,
						resultStr);

				

				if (json == null)
					return;
				if (!JsonUtils.isReturnRight(FeiChangGuiListAddActivity.this, json))
					return;

				
				JSONArray costTypes = json.getJSONArray("costTypes");
				// With an empty costTypes array none of the four spinners is built, so save later
				// stops at the zhiFuFangShi check.
				if(costTypes.length() <= 0) {
					ToastUtil.show("没有费用类型");
				} else {
					
					// The four builders run in sequence. If one throws, for example because a key
					// is missing from the reply, the ones after it are not built.
					initZhiFu(json);
					initFeiYongLeiXing(json);
					initBuMen(json);
					initFangAn(json);
				}
		 
 		
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(FeiChangGuiListAddActivity.this, "初始化失败。");
			}
		}
	}
	
	/**
	 * Searches keHu by the typed text. Each result row becomes a popup entry shown as
	 * "name(number)" with the id as its value, and this task is attached as the row's click
	 * listener, so itemClick runs on the task that built the popup.
	 */
	private class SearchKeHuAsyncTask extends AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {

		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;

			try {
				
				String wdName = wangDianName.getText().toString();
				Map<String, String> args = new HashMap<String, String>();
				args.put("name", wdName);
				resultStr = HttpUtils.httpPost(
						"/app/common/common/dealer-suo-shu.action", args);
				LogUtil.logDebug("", resultStr);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询信息失败", e);
			}

			return resultStr;
		}
		
		
		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(FeiChangGuiListAddActivity.this,resultStr);
			
				if (json == null)
					return;
	            
				if (!JsonUtils.isReturnRight(FeiChangGuiListAddActivity.this, json))
					return;
				
				// popupWindow is shared by all four search tasks, so the previous popup is
				// dismissed before a new one is built. Because every keystroke starts a task, the
				// popup on screen belongs to whichever task finished last.
				if(popupWindow != null) popupWindow.dismiss();
				
				JSONArray objArray = json.getJSONArray("dealers");
				
				if(objArray.length() > 0) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						
						// For example, name "X" with number "7" shows as "X(7)". itemClick
						// receives this text as key and the id as val.
						String key = obj.getString("name")+"("+obj.getString("number")+")";
						String val =  obj.getString("id");

						map.put("title", key);
						map.put("value", val);
						map.put("onAutoCompleteItemClickListener", this);
						list.add(map);
					}
					
					popupWindow = AutoCompleteAdapter.initPopupWindow(FeiChangGuiListAddActivity.this,list,wangDianName);
					wangDianProgress.setVisibility(View.GONE);
				} else {
					wangDianProgress.setVisibility(View.GONE);
					
					// An empty result shows an information popup instead of a list.
					popupWindow = AutoCompleteAdapter.initPopupWindowInfo(FeiChangGuiListAddActivity.this, wangDianName, "没有符合条件的客户信息,请输入空格或客户名称进行查询。");
				}
			
				} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询客户信息失败", e);
				ToastUtil.show("查询客户信息失败");
			}
		}
		
		@Override
		public void itemClick(String key, String val) {
			if(popupWindow != null) popupWindow.dismiss();
			
			// The chosen id becomes keHuId, which save requires in the non-"0" mode; the shown
			// text goes to xuanZeWangDian and later to keHuNames.
			keHuId = val;
			xuanZeWangDian.setText(key);
		}
	}
	
	
	/**
	 * Searches products by the typed text. Each row's label becomes the popup title and its id the
	 * value, while jiBenUnit and productType are kept in label-keyed maps for itemClick and for
	 * save.
	 */
	private class SearchProductAsyncTask extends AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {

		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;

			try {
				
				String wdName = chanPinName.getText().toString();
				Map<String, String> args = new HashMap<String, String>();
				args.put("name", wdName);
				resultStr = HttpUtils.httpPost(
						"/app/common/common/product-suo-you.action", args);
				LogUtil.logDebug("", resultStr);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询失败", e);
			}

			return resultStr;
		}
		
		
		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(FeiChangGuiListAddActivity.this,resultStr);
			
				if (json == null)
					return;
	            
				if (!JsonUtils.isReturnRight(FeiChangGuiListAddActivity.this, json))
					return;
				
				if(popupWindow != null) popupWindow.dismiss();
				
				JSONArray objArray = json.getJSONArray("products");
				
				if(objArray.length() > 0) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					// danWeiMap is cleared only when a search returns rows, so it always matches
					// the popup being built. Labels that repeat within one result keep the last
					// row's unit and productType.
					danWeiMap.clear();
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						
						xiLieMap.put(obj.getString("label"), obj.getString("productType"));
						
						Map<String, Object> map = new HashMap<String, Object>();
						
						map.put("title", obj.getString("label"));
						map.put("value", obj.getString("id"));
						danWeiMap.put(obj.getString("label"), obj.getString("jiBenUnit"));
						map.put("onAutoCompleteItemClickListener", this);
						list.add(map);
					}
					
					popupWindow = AutoCompleteAdapter.initPopupWindow(FeiChangGuiListAddActivity.this,list,chanPinName);

				} else {
					productProgress.setVisibility(View.GONE);
					
					popupWindow = AutoCompleteAdapter.initPopupWindowInfo(FeiChangGuiListAddActivity.this, chanPinName, "没有符合条件的单品信息,请输入空格或单品名称进行查询。");
				}
			
				} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			} finally {
				// The progress bar is hidden on every path through onPostExecute, including the
				// early returns and exceptions above.
				productProgress.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void itemClick(String key,String val) {
			if(popupWindow != null) popupWindow.dismiss();
			productId = val;
			xuanZeChanPin.setText(key);
			// The unit is looked up by the displayed label, so it comes from the most recent
			// non-empty product search.
			yuJiXiaoLiangDanWei.setText(danWeiMap.get(key));
		}
	}
	
	/**
	 * Searches wangDian by the typed text, limited to the keHuId from the launching Intent.
	 * Entries show as "label(number)" with the id as the value.
	 */
	private class SearchWianDianAsyncTask extends AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {

		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;

			try {
				
				String wdName = wangDianName.getText().toString();
				Map<String, String> args = new HashMap<String, String>();
				args.put("name", wdName);
				args.put("id", getIntent().getStringExtra("keHuId"));
				resultStr = HttpUtils.httpPost(
						"/app/common/common/wangDian-dealer-suo-shu.action", args);
				LogUtil.logDebug("", resultStr);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询网点信息失败", e);
			}

			return resultStr;
		}
		
		
		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(FeiChangGuiListAddActivity.this,resultStr);
			
				if (json == null)
					return;
	            
				if (!JsonUtils.isReturnRight(FeiChangGuiListAddActivity.this, json))
					return;
				
				if(popupWindow != null) popupWindow.dismiss();
				
				JSONArray objArray = json.getJSONArray("list");
				
				if(objArray.length() > 0) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						
						String key = obj.getString("label")+"("+obj.getString("number")+")";
						String val =  obj.getString("id");

						map.put("title", key);
						map.put("value", val);
						map.put("onAutoCompleteItemClickListener", this);
						list.add(map);
					}
					
					popupWindow = AutoCompleteAdapter.initPopupWindow(FeiChangGuiListAddActivity.this,list,wangDianName);
					wangDianProgress.setVisibility(View.GONE);
				} else {
					wangDianProgress.setVisibility(View.GONE);
					
					popupWindow = AutoCompleteAdapter.initPopupWindowInfo(FeiChangGuiListAddActivity.this, wangDianName, "没有符合条件的网点信息,请输入空格或网点名称进行查询。");
				}
			
				} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询网点信息失败", e);
				ToastUtil.show("查询网点信息失败");
			}
		}
		
		@Override
		public void itemClick(String key, String val) {
			if(popupWindow != null) popupWindow.dismiss();
			
			// The chosen id becomes wdId, which save requires in leiXing "0" mode; its shown text
			// is saved to wangDianNames.
			wdId = val;
			xuanZeWangDian.setText(key);
		}
	}
	
	/**
	 * Searches series by the typed text. Entries use label as the title and id as the value;
	 * unlike the product search, no unit or type maps are filled.
	 */
	private class SearchXiLieAsyncTask extends AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {

		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;

			try {
				
				String wdName = chanPinName.getText().toString();
				Map<String, String> args = new HashMap<String, String>();
				args.put("name", wdName);
				resultStr = HttpUtils.httpPost(
						"/app/common/common/xiLie-suo-you.action", args);
				LogUtil.logDebug("", resultStr);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询失败", e);
			}

			return resultStr;
		}
		
		
		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(FeiChangGuiListAddActivity.this,resultStr);
			
				if (json == null)
					return;
	            
				if (!JsonUtils.isReturnRight(FeiChangGuiListAddActivity.this, json))
					return;
				
				if(popupWindow != null) popupWindow.dismiss();
				
				JSONArray objArray = json.getJSONArray("list");
				
				if(objArray.length() > 0) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						
						map.put("title", obj.getString("label"));
						map.put("value", obj.getString("id"));
						map.put("onAutoCompleteItemClickListener", this);
						list.add(map);
					}
					
					popupWindow = AutoCompleteAdapter.initPopupWindow(FeiChangGuiListAddActivity.this,list,chanPinName);

				} else {
					productProgress.setVisibility(View.GONE);

					popupWindow = AutoCompleteAdapter.initPopupWindowInfo(FeiChangGuiListAddActivity.this, chanPinName, "没有符合条件的系列信息,请输入空格或系列名称进行查询。");
				}
			
				} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			} finally {
				productProgress.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void itemClick(String key, String val) {
			if(popupWindow != null) popupWindow.dismiss();
			// xiLieId is set and productId stays "" from the radio reset, so save stores an empty
			// product for this entry.
			xiLieId = val;
			xuanZeChanPin.setText(key);
		}
	}
}
