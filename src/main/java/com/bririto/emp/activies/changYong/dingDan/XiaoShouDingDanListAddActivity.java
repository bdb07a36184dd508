/*
 * Adds one line to a sales order. The lines already entered arrive as sixteen parallel string
 * lists in the launching intent. The user picks a salesperson and either a product or a sales
 * material through search-as-you-type popups. On save the screen appends one entry to every list
 * and returns all of them with result code 100. Typing in a name box starts an AsyncTask that
 * posts the text to the server and lists the matches in a popup; picking a match stores its id and
 * fills unit, price and code, by a second request for products or from values cached during the
 * search for materials. Editing the supply price or order quantity recomputes the two amount
 * fields, and the radio buttons decide which search watcher the shared name box uses.
 */
package com.bririto.emp.activies.changYong.dingDan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.AutoCompleteAdapter;
import com.bririto.core.util.CommonsUtil;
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
 * Overrides setLayoutResID and initActivity from the base screen; every findViewById in
 * initActivity needs the layout named in setLayoutResID.
 */
public class XiaoShouDingDanListAddActivity extends BaseMenuSherlockActionBar {
	
	/**
	 * Spinner shared by the product search, the material search and the product price lookup; the
	 * watchers show it and each task hides it in its finally block.
	 */
	private ProgressBar productProgress;
	/**
	 * The one popup currently shown by any search task; each task dismisses it before building a
	 * new one, so a later search replaces the earlier popup instead of stacking on it.
	 */
	private PopupWindow popupWindow;
	
	private String id;
	private RadioButton danPin;
	private RadioButton xiaoShouWuLiao;
	/**
	 * Starts true, is set false when a product is picked, and is set true again only when that
	 * product's price lookup succeeds; saving a product line is refused while it is false.
	 */
	private Boolean isFinishSearchPrice = true;
	private Boolean isSelectProduct = false;
	private Map<String, String> argsTo = new HashMap<String, String>();
	
	/**
	 * Sixteen parallel lists: index i across all of them describes one order line. Each successful
	 * save appends exactly one element to every list, which keeps their sizes equal and the
	 * indices aligned.
	 */
	private ArrayList<String> renYuanIds = new ArrayList<String>();
	private ArrayList<String> renYuanNames = new ArrayList<String>();
	/**
	 * Type of each line: "0" for a product line and "1" for a sales material line.
	 */
	private ArrayList<String> leiXings = new ArrayList<String>();
	/**
	 * A material line stores "" here, and a product line stores "" in the material lists, so every
	 * line still has an entry in every list.
	 */
	private ArrayList<String> chengPinIds = new ArrayList<String>();
	private ArrayList<String> chengPinNames = new ArrayList<String>();
	private ArrayList<String> wuLiaoIds = new ArrayList<String>();
	private ArrayList<String> wuLiaoNames = new ArrayList<String>();
	private ArrayList<String> bianMas = new ArrayList<String>();
	private ArrayList<String> yuanGongJias = new ArrayList<String>();
	private ArrayList<String> gongHuoDanJias = new ArrayList<String>();
	private ArrayList<String> dingHuoShuLiangs = new ArrayList<String>();
	private ArrayList<String> daZengShuLiangs = new ArrayList<String>();
	private ArrayList<String> danWeis = new ArrayList<String>();
	private ArrayList<String> yuanJinEs = new ArrayList<String>();
	private ArrayList<String> yingShouJinEs = new ArrayList<String>();
	private ArrayList<String> beiZhus = new ArrayList<String>();
	/**
	 * Per-material price, unit and code keyed by material id, filled while search results are
	 * parsed and read when a popup row is clicked; entries build up across searches, and a
	 * repeated id overwrites the older values.
	 */
	private Map<String, String> wuLiaoDanJiaMap = new HashMap<String, String>(); 
	private Map<String, String> wuLiaoDanWeiMap = new HashMap<String, String>(); 
	private Map<String, String> wuLiaoNumberMap = new HashMap<String, String>();
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The back_save menu supplies the menuBack and menuSave items handled below.
		this.getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		// Leaves without calling setResult, so nothing entered on this screen is handed back.
		case R.id.menuBack://后退
			finishActivity();
			break;
		// Checks run in this order; the first one that fails shows a toast and returns with the
		// lists untouched, and only when all pass is a line appended and the screen closed.
		case R.id.menuSave://保存
			// Both values start as the current employee in initActivity and change only when a row
			// in the salesperson popup is picked, so a typed but unpicked name is not used.
			if(StringUtils.isEmpty(renYuanId) || StringUtils.isEmpty(renYuanName))
			{
				ToastUtil.show("销售人员不能为空");
				return super.onOptionsItemSelected(item);
			}
			if(!danPin.isChecked() && !xiaoShouWuLiao.isChecked())
			{
				ToastUtil.show("类型不能为空");
				return super.onOptionsItemSelected(item);
			}
			
			// The selected type decides which id is required: a product id for the product button,
			// otherwise a material id.
			if(danPin.isChecked())
			{
				if(StringUtils.isEmpty(productId))
				{
					ToastUtil.show("产品不能为空");
					return super.onOptionsItemSelected(item);
				}
			}
			else 
			{
				if(StringUtils.isEmpty(wuLiaoId))
				{
					ToastUtil.show("销售物料不能为空");
					return super.onOptionsItemSelected(item);
				}
			}
			// For a product, a false isFinishSearchPrice means the dealer price for the picked
			// product has not arrived yet, so the price fields may still hold an earlier product's
			// values; the same empty-price message covers both cases. Material prices come from
			// the cache when the row is clicked, so only emptiness is checked for them.
			if(StringUtils.isEmpty(yuanGongJia.getText().toString()) || (danPin.isChecked() && !isFinishSearchPrice))
			{
				ToastUtil.show("原供价不能为空");
				return super.onOptionsItemSelected(item);
			}
			// These three fields are typed by the user, so the failing one also gets focus.
			if(StringUtils.isEmpty(gongHuoDanJia.getText().toString()))
			{
				ToastUtil.show("供货单价不能为空");
				CommonsUtil.setFocus(gongHuoDanJia);
				return super.onOptionsItemSelected(item);
			}
			if(StringUtils.isEmpty(dingHuoShuLiang.getText().toString()))
			{
				ToastUtil.show("订货数量不能为空");
				CommonsUtil.setFocus(dingHuoShuLiang);
				return super.onOptionsItemSelected(item);
			}
			if(StringUtils.isEmpty(daZengShuLiang.getText().toString()))
			{
				ToastUtil.show("搭赠数量不能为空");
				CommonsUtil.setFocus(daZengShuLiang);
				return super.onOptionsItemSelected(item);
			}
			// The two amounts are written by jinETextWatcher and are non-empty once a watched
			// field has changed; an empty quantity with a price of "11" yields "0.0", which passes
			// this check.
			if(StringUtils.isEmpty(yuanJinE.getText().toString()))
			{
				ToastUtil.show("原金额不能为空");
				return super.onOptionsItemSelected(item);
			}
			if(StringUtils.isEmpty(yingShouJinE.getText().toString()))
			{
				ToastUtil.show("应收金额不能为空");
				return super.onOptionsItemSelected(item);
			}

			// A product may appear on only one line. Material lines hold "" in chengPinIds and
			// productId is non-empty here, so blank entries never match; e.g. chengPinIds ["P1",
			// ""] with productId "P1" is rejected.
			if(!StringUtils.isEmpty(productId))
			{
				for(String id : chengPinIds)
				{
					if(productId.equals(id))
					{
						ToastUtil.show("已经添加过该产品，不能再添加");
						return super.onOptionsItemSelected(item);
					}
				}
			}
			
			// Same one-line-per-item rule for materials, checked against wuLiaoIds.
			if(!StringUtils.isEmpty(wuLiaoId))
			{
				for(String id : wuLiaoIds)
				{
					if(wuLiaoId.equals(id))
					{
						ToastUtil.show("已经添加过该销售物料，不能再添加");
						return super.onOptionsItemSelected(item);
					}
				}
			}

			// Every list gets one element in this block. A new list must also be appended here,
			// read in initActivity and put into the intent in initBackArgs, or the indices drift
			// apart.
			renYuanIds.add(renYuanId);
			renYuanNames.add(renYuanName);
			// Both kinds take their display name from xuanZeChanPin, which shows the most recently
			// picked product or material; the list for the other kind gets "".
			if(StringUtils.isEmpty(wuLiaoId))
			{
				wuLiaoIds.add("");
				wuLiaoNames.add("");
			}
			else 
			{
				wuLiaoIds.add(wuLiaoId);
				wuLiaoNames.add(xuanZeChanPin.getText().toString());
			}
			if(StringUtils.isEmpty(productId))
			{
				chengPinIds.add("");
				chengPinNames.add("");
			}
			else 
			{
				chengPinIds.add(productId);
				chengPinNames.add(xuanZeChanPin.getText().toString());
			}
			
			if(danPin.isChecked())
			{
				leiXings.add("0");
			}
			else 
			{
				leiXings.add("1");
			}

			// Code, prices and unit come from the fields filled by the lookup or edited by the
			// user; only the order unit is stored because the gift unit label always shows the
			// same text.
			bianMas.add(chanPinBianMa.getText().toString());
			yuanGongJias.add(yuanGongJia.getText().toString());
			gongHuoDanJias.add(gongHuoDanJia.getText().toString());
			dingHuoShuLiangs.add(dingHuoShuLiang.getText().toString());
			daZengShuLiangs.add(daZengShuLiang.getText().toString());
			danWeis.add(dingHuoDanWei.getText().toString());
			yuanJinEs.add(yuanJinE.getText().toString());
			yingShouJinEs.add(yingShouJinE.getText().toString());
			
			// A blank note is stored as "" so the notes list keeps one entry per line.
			String beiZhuString = beiZhu.getText().toString();
			if(StringUtils.isEmpty(beiZhuString))
			{
				beiZhus.add("");
			}
			else 
			{
				beiZhus.add(beiZhuString);
			}
			
			// Returns the whole set of lines, the earlier ones received through the intent plus
			// the one just appended.
			initBackArgs();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void back()
	{
		initBackArgs();
	}
	
	/**
	 * Packs all sixteen lists under the same keys that initActivity reads back from its launching
	 * intent.
	 */
	private void initBackArgs()
	{
		Intent intent = new Intent(this, XiaoShouDingDanAddActivity.class);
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
		
		// The result is set before finishing so it is delivered to the caller with code 100.
		setResult(100, intent);
		finishActivity();
	}

	@Override
	protected void setLayoutResID() {
		// Layout whose view ids are looked up in initActivity and initFeiYongJiRu.
		layoutResID = R.layout.activity_xiao_shou_ding_dan_list_add;
	}

	private TextView yuanGongJiaTextView;// 原供价TextView
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try{
			// Label above the price field; the radio handlers switch it between 原供价 for products
			// and 单价 for materials.
			yuanGongJiaTextView = (TextView)findViewById(R.id.yuanGongJiaTextView);
			// Finds the type radios, checks the product button and attaches the product search
			// watcher to the name box.
			initFeiYongJiRu();//初始化费用机如
			
			yuanGongJia = (TextView)findViewById(R.id.yuanGongJia);
			gongHuoDanJia = (EditText)findViewById(R.id.gongHuoDanJia);
			// Only supply price and quantity are watched; yuanGongJia is a TextView that only the
			// lookups set, and they recompute the amounts by setting gongHuoDanJia right after it.
			gongHuoDanJia.addTextChangedListener(jinETextWatcher);
			
			dingHuoShuLiang = (EditText)findViewById(R.id.dingHuoShuLiang);
			dingHuoShuLiang.addTextChangedListener(jinETextWatcher);
			
			// Gift quantity is not watched, so it never changes the computed amounts.
			daZengShuLiang = (EditText)findViewById(R.id.daZengShuLiang);
			dingHuoDanWei = (TextView)findViewById(R.id.dingHuoDanWei);
			daZengDanWei = (TextView)findViewById(R.id.daZengDanWei);
			yuanJinE = (TextView)findViewById(R.id.yuanJinE);
			yingShouJinE = (TextView)findViewById(R.id.yingShouJinE);
			beiZhu = (EditText)findViewById(R.id.beiZhu);
			chanPinBianMa = (TextView)findViewById(R.id.chanPinBianMa);

			xiaoShouName = (EditText)findViewById(R.id.xiaoShouName);
			// Each non-empty edit of the salesperson box starts an employee search.
			xiaoShouName.addTextChangedListener(renYuanTextListener);
			
			xiaoShouProcess = (ProgressBar)findViewById(R.id.xiaoShouProcess);
			xuanZeRenYuan = (TextView) findViewById(R.id.xuanZeRenYuan);
			// Defaulting to the current employee lets a line be saved without any salesperson
			// search.
			renYuanId = CommonsUtil.getCurrentEmpId();
			renYuanName = CommonsUtil.getCurrentEmp();
			xuanZeRenYuan.setText(CommonsUtil.getCurrentEmp());
			
			// Each list is replaced only when its key is present; an absent key leaves that list
			// empty. These are the lines already added, which the save appends to.
			if(getIntent().hasExtra("renYuanIds")){
				renYuanIds = getIntent().getStringArrayListExtra("renYuanIds");
			}
			if(getIntent().hasExtra("renYuanNames")){
				renYuanNames = getIntent().getStringArrayListExtra("renYuanNames");
			}
			if(getIntent().hasExtra("leiXings")){
				leiXings = getIntent().getStringArrayListExtra("leiXings");
			}
			if(getIntent().hasExtra("chengPinIds")){
				chengPinIds = getIntent().getStringArrayListExtra("chengPinIds");
			}
			if(getIntent().hasExtra("chengPinNames")){
				chengPinNames = getIntent().getStringArrayListExtra("chengPinNames");
			}
			if(getIntent().hasExtra("wuLiaoIds")){
				wuLiaoIds = getIntent().getStringArrayListExtra("wuLiaoIds");
			}
			if(getIntent().hasExtra("wuLiaoNames")){
				wuLiaoNames = getIntent().getStringArrayListExtra("wuLiaoNames");
			}
			if(getIntent().hasExtra("bianMas")){
				bianMas = getIntent().getStringArrayListExtra("bianMas");
			}
			if(getIntent().hasExtra("yuanGongJias")){
				yuanGongJias = getIntent().getStringArrayListExtra("yuanGongJias");
			}
			if(getIntent().hasExtra("gongHuoDanJias")){
				gongHuoDanJias = getIntent().getStringArrayListExtra("gongHuoDanJias");
			}
			if(getIntent().hasExtra("dingHuoShuLiangs")){
				dingHuoShuLiangs = getIntent().getStringArrayListExtra("dingHuoShuLiangs");
			}
			if(getIntent().hasExtra("daZengShuLiangs")){
				daZengShuLiangs = getIntent().getStringArrayListExtra("daZengShuLiangs");
			}
			if(getIntent().hasExtra("danWeis")){
				danWeis = getIntent().getStringArrayListExtra("danWeis");
			}
			if(getIntent().hasExtra("yuanJinEs")){
				yuanJinEs = getIntent().getStringArrayListExtra("yuanJinEs");
			}
			if(getIntent().hasExtra("yingShouJinEs")){
				yingShouJinEs = getIntent().getStringArrayListExtra("yingShouJinEs");
			}
			if(getIntent().hasExtra("beiZhus")){
				beiZhus = getIntent().getStringArrayListExtra("beiZhus");
			}
		}catch(Exception e){
			LogUtil.logError(getClass().toString(), "初始化失败。" , e);
			ToastUtil.show(this, "初始化失败");
		}
	}
	
	private TextView  xuanZeChanPin;
	private EditText chanPinName;
	private TextView chanPinBianMa;
	
	private EditText gongHuoDanJia;
	private EditText dingHuoShuLiang;
	private EditText daZengShuLiang;
	private TextView dingHuoDanWei;
	private TextView daZengDanWei;
	
	private TextView yuanJinE;
	private TextView yingShouJinE;
	private EditText beiZhu;
	

	private ProgressBar xiaoShouProcess;
	
	private EditText xiaoShouName;
	private TextView xuanZeRenYuan;
	private String renYuanId;
	private String renYuanName;
	
	private TextView chanPinNameTextView;
	private TextView xuanZeChanPinTextView;
	/**
	 * Empty until a product is picked, reset to "" on every type switch, and set in the product
	 * popup's itemClick.
	 */
	private String productId;
	
	/**
	 * Empty until a material is picked, reset to "" on every type switch, and set in the material
	 * popup's itemClick.
	 */
	private String wuLiaoId;
	
	private TextView yuanGongJia;
	
	private void initFeiYongJiRu(){
		productProgress = (ProgressBar)findViewById(R .id.productProcess);
		xuanZeChanPin = (TextView) findViewById(R.id.xuanZeChanPin);
		
		danPin = (RadioButton)findViewById(R.id.danPin);
		xiaoShouWuLiao = (RadioButton)findViewById(R.id.xiaoShouWuLiao);
		// Product is the default type, which matches the initProduct call at the end of this
		// method.
		danPin.setChecked(true);
		xiaoShouWuLiao.setChecked(false);
		
		chanPinNameTextView = (TextView)findViewById(R.id.chanPinNameTextView);
		xuanZeChanPinTextView = (TextView)findViewById(R.id.xuanZeChanPinTextView);
		
		// Switching type relabels the fields, clears both ids and the selected-name text, and
		// swaps the search watcher, so a line can only be saved after a new pick of the new type.
		danPin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					danPin.setChecked(true);
					xiaoShouWuLiao.setChecked(false);
					chanPinNameTextView.setText("产品");
					xuanZeChanPinTextView.setText("已选择产品");
					yuanGongJiaTextView.setText("原供价");
					
					// 清空物料与产品ID
					productId = "";
					wuLiaoId = "";
					xuanZeChanPin.setText("无");

					initProduct();// 初始化产品搜索框
				}catch(Exception e){
					LogUtil.logError(getClass().toString(), "选择产品出错", e);
					ToastUtil.show("选择产品出错");
				}
			}
		});
		
		xiaoShouWuLiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					danPin.setChecked(false);
					xiaoShouWuLiao.setChecked(true);
					chanPinNameTextView.setText("销售物料");
					xuanZeChanPinTextView.setText("已选择物料");
					yuanGongJiaTextView.setText("单价");
					
					// 清空物料与产品ID
					productId = "";
					wuLiaoId = "";
					xuanZeChanPin.setText("无");
					
					initWuLiao();// 初始化物料搜索框
				}catch(Exception e){
					LogUtil.logError(getClass().toString(), "选择销售物料出错", e);
					ToastUtil.show("选择销售物料出错");
				}
			}
		});

		// /////// 初始化产品
		initProduct();
	}
	
	// 初始化产品
	private void initProduct(){
		// 产品名称
		chanPinName = (EditText) findViewById(R.id.chanPinName);
		// Both watchers are removed before one is added; without this, clicking the same radio
		// again would register its watcher a second time and each edit would start two searches.
		chanPinName.removeTextChangedListener(wuLiaoTextListener);
		chanPinName.removeTextChangedListener(chanPinTextListener);
		chanPinName.addTextChangedListener(chanPinTextListener);
	}
	
	// 初始化物料
	private void initWuLiao(){
		// 产品名称
		chanPinName = (EditText) findViewById(R.id.chanPinName);
		chanPinName.removeTextChangedListener(wuLiaoTextListener);
		chanPinName.removeTextChangedListener(chanPinTextListener);
		// Material mode uses the same name box as product mode but attaches the material search
		// watcher to it.
		chanPinName.addTextChangedListener(wuLiaoTextListener);
	}
	
	// 原金额、应收金额计算，输入框文本变化时触发
	TextWatcher jinETextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				Double yuanGongJiaVal = 0.0;
				if (!StringUtils.isEmpty(yuanGongJia
						.getText().toString())) {
					yuanGongJiaVal = Double
							.parseDouble(yuanGongJia
									.getText().toString());
				}

				Double gongHuoDanJiaVal = 0.0;
				if (!StringUtils.isEmpty(gongHuoDanJia
						.getText().toString())) {
					gongHuoDanJiaVal = Double
							.parseDouble(gongHuoDanJia
									.getText().toString());
				}

				Integer dingHuoShuLiangVal = 0;
				if (!StringUtils.isEmpty(dingHuoShuLiang
						.getText().toString())) {
					dingHuoShuLiangVal = Integer
							.parseInt(dingHuoShuLiang
									.getText().toString());
				}

				// String.valueOf on a double always prints a decimal part, so 12.5 times 4 shows
				// as "50.0".
				yuanJinE.setText(String.valueOf(yuanGongJiaVal
						* dingHuoShuLiangVal));
				yingShouJinE.setText(String.valueOf(gongHuoDanJiaVal
						* dingHuoShuLiangVal));
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(),
						"计算金额出错", e);
				ToastUtil.show("计算金额出错");
			}
		}
	};
	
	// 产品名称输入框文本变化监听
	TextWatcher chanPinTextListener = new TextWatcher(){
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {}  
        @Override  
        public void beforeTextChanged(CharSequence s,int start,int count,int after) {} 
        @Override  
        public void afterTextChanged(Editable s){
        	try{
	        	// 测试isSelectProduct变量 取值情况
	        	LogUtil.logDebug("isSelectProduct",  "" + isSelectProduct);
	        	// Clearing the box starts no search and leaves any open popup as it is.
	        	if(StringUtils.isEmpty(chanPinName.getText().toString())){
	        		LogUtil.logDebug("", "chanPinName为true，不显示");
	        		return;
	        	}
	        	
            	productProgress.setVisibility(View.VISIBLE);// 显示进度
            	new SearchProductAsyncTask().execute();
        	}catch(Exception e){
				LogUtil.logError(getClass().toString(), "查询单品信息出错" , e);
				ToastUtil.show("查询单品信息出错");
			}
    	}
    };
    
    // 销售人员输入框文本变化监听
	private TextWatcher renYuanTextListener = new TextWatcher(){
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {}  
        @Override  
        public void beforeTextChanged(CharSequence s,int start,int count,int after) {}  
        @Override  
        public void afterTextChanged(Editable s){
        	try{
	        	if(StringUtils.isEmpty(xiaoShouName.getText().toString())){
	        		return;
	        	}
            	xiaoShouProcess.setVisibility(View.VISIBLE);// 显示进度
            	new SearchRenYuanAsyncTask().execute();
        	}catch(Exception e){
				LogUtil.logError(getClass().toString(), "查询系列信息出错" , e);
				ToastUtil.show("查询系列信息出错");
			}
    	}
    };
	
	// 物料名称输入框文本变化监听
	private TextWatcher wuLiaoTextListener = new TextWatcher(){
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {}  
        @Override  
        public void beforeTextChanged(CharSequence s,int start,int count,int after) {} 
        @Override  
        public void afterTextChanged(Editable s){
        	try{	        	
	        	if(StringUtils.isEmpty(chanPinName.getText().toString())){
	        		LogUtil.logDebug("", "chanPinName为true，不显示");
	        		return;
	        	} 
	        	
            	productProgress.setVisibility(View.VISIBLE);// 显示进度
            	new SearchWuLiaoAsyncTask().execute();
        	}catch(Exception e){
				LogUtil.logError(getClass().toString(), "查询系列信息出错" , e);
				ToastUtil.show("查询系列信息出错");
			}
    	}
    };
	
	// 初始化异步连接类
	private class ListAddInitAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String retSrc = null;
			try {
				Map<String, String> args = new HashMap<String, String>();

				retSrc = HttpUtils
						.httpPost(
								"/app/sale/report/report-list-add-ui.action",
								args);
				LogUtil.logDebug("", retSrc);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
			}
			return retSrc;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(XiaoShouDingDanListAddActivity.this, resultStr);
				if (json == null)
					return;
				if (!JsonUtils.isReturnRight(XiaoShouDingDanListAddActivity.this, json)) {
					return;
				}
				// 费用类型
				JSONArray costTypes = json.getJSONArray("costTypes");
				if (costTypes.length() <= 0) {
					ToastUtil.show("没有费用类型");
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show(XiaoShouDingDanListAddActivity.this, "初始化失败。");
			}
		}
	}
	
	/**
	 * <p>Description: 启动异步添加信息</p>
	 */
	private class AddAsyncTask extends
			AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String retSrc = null;
			try {
				argsTo.put("id", id);
				retSrc = HttpUtils.httpPost(
						"/app/sale/approach/approach-list-add.action",
						argsTo);
				LogUtil.logDebug("", retSrc);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
			}
			return retSrc;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(XiaoShouDingDanListAddActivity.this, resultStr);
				if (json == null)
					return;
				if (!JsonUtils.isReturnRight(XiaoShouDingDanListAddActivity.this, json))
					return;
				String msg = json.getString("msg");
				ToastUtil.show(msg);
				
				back();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			}
		}
	}
	
	// 查询产品列表
	private class SearchProductAsyncTask extends
			AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {
		@Override
		protected String doInBackground(String... params) {
			String retSrc = null;
			try {
				// Reads the box at run time, which may already hold more text than the edit that
				// started this search.
				String wdName = chanPinName.getText().toString();
				Map<String, String> args = new HashMap<String, String>();
				args.put("name", wdName);
				retSrc = HttpUtils.httpPost("/app/common/common/product-suo-you.action", args);
				LogUtil.logDebug("", retSrc);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
			}
			return retSrc;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(XiaoShouDingDanListAddActivity.this,
						resultStr);
				if (json == null)
					return;
				if (!JsonUtils.isReturnRight(XiaoShouDingDanListAddActivity.this, json))
					return;
				
				// The old popup is closed before either the result popup or the no-match hint is
				// shown.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				JSONArray objArray = json.getJSONArray("products");

				// No matches shows a hint popup under the name box instead of a list; the finally
				// block hides the spinner as well.
				if (objArray.length() <= 0) {
					productProgress.setVisibility(View.GONE);// 隐藏进度
					popupWindow = AutoCompleteAdapter.initPopupWindowInfo(
							XiaoShouDingDanListAddActivity.this,
							chanPinName,
							"没有符合条件的产品信息,请输入空格或产品名称进行查询。");
					return;
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// Each row shows the server label and carries the product id as its value.
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", obj.getString("label"));
					map.put("value", obj.getString("id"));// 产品id
					map.put("onAutoCompleteItemClickListener", this);
					list.add(map);
				}
				// 初始化自动补全输入框
				popupWindow = AutoCompleteAdapter.initPopupWindow(
						XiaoShouDingDanListAddActivity.this, list,
						chanPinName);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			}finally{
				productProgress.setVisibility(View.GONE);// 隐藏进度
			}
		}
		
		// 点击了产品列表项中的项目
		@Override
		public void itemClick(String name, String val) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			
			productId = val;
			xuanZeChanPin.setText(name);
			
			// Blocks saving a product line until SearchProductPriceAsyncTask fills the prices for
			// this pick.
			isFinishSearchPrice = false;// 还没完成计算价格
			new SearchProductPriceAsyncTask().execute();
			
		}
	}
	
	// 异步连接，查询产品的信息，包括产品价格，单位，编号等
	private class SearchProductPriceAsyncTask extends
			AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {
		/**
		 * Captured on the UI thread when the task is created in itemClick; doInBackground sends
		 * this id rather than reading productId later.
		 */
		private final String requestProductId = productId;
		@Override
		protected String doInBackground(String... params) {
			String retSrc = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				args.put("id", requestProductId);
				// Price is asked for the customer id passed to this screen under keHuId.
				args.put("dealerId", getIntent().getStringExtra("keHuId"));
				retSrc = HttpUtils.httpPost("/app/common/common/dealer-product-info.action", args);
				LogUtil.logDebug("", retSrc);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
			}
			return retSrc;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(XiaoShouDingDanListAddActivity.this,
						resultStr);
				if (json == null)
					return;
				if (!JsonUtils.isReturnRight(XiaoShouDingDanListAddActivity.this, json))
					return;
				// Drops a reply for a product that is no longer selected. E.g. pick A then B and
				// A's reply arrives after B was chosen: it is ignored and the flag stays false
				// until B's reply sets it.
				if (requestProductId == null || !requestProductId.equals(productId))
					return;

				String danWei = json.getString("unit");
				dingHuoDanWei.setText(danWei);
				daZengDanWei.setText(danWei);
				
				// yuanGongJia is set before gongHuoDanJia because setting gongHuoDanJia fires
				// jinETextWatcher, which reads yuanGongJia when computing yuanJinE.
				String zheKouJia = json.getString("zkPrice");
				yuanGongJia.setText(zheKouJia);
				gongHuoDanJia.setText(zheKouJia);
				
				chanPinBianMa.setText(json.getString("number"));
				
				// Set only after all fields are filled; a missing key throws before this line, so
				// the flag stays false and the product line cannot be saved.
				isFinishSearchPrice = true;// 完成查询产品价格

			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			}finally{
				productProgress.setVisibility(View.GONE);// 隐藏进度
			}
		}
		
		@Override
		public void itemClick(String name, String val) {

		}
	}
	
	// 异步连接类，查询销售物料信息
	private class SearchWuLiaoAsyncTask extends
			AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {
		@Override
		protected String doInBackground(String... params) {
			String retSrc = null;
			try {
				String wdName = chanPinName.getText().toString();
				Map<String, String> args = new HashMap<String, String>();
				args.put("name", wdName);
				retSrc = HttpUtils.httpPost("/app/common/common/xiaoShouWuLiao-all.action", args);
				LogUtil.logDebug("", retSrc);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
			}
			return retSrc;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(XiaoShouDingDanListAddActivity.this,
						resultStr);
				if (json == null)
					return;
				if (!JsonUtils.isReturnRight(XiaoShouDingDanListAddActivity.this, json))
					return;
				
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				JSONArray objArray = json.getJSONArray("list");

				if (objArray.length() <= 0) {
					productProgress.setVisibility(View.GONE);// 隐藏进度
					popupWindow = AutoCompleteAdapter.initPopupWindowInfo(
							XiaoShouDingDanListAddActivity.this,
							chanPinName,
							"没有符合条件的销售物料信息,请输入空格或物料名称名称进行查询。");
					return;
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", obj.getString("label"));
					String wId = obj.getString("id");
					map.put("value", wId);// 物料id
					map.put("onAutoCompleteItemClickListener", this);
					
					list.add(map);
					
					// A row without price, unit or number makes getString throw, so the whole
					// result is dropped with a toast.
					wuLiaoDanJiaMap.put(wId, obj.getString("price"));
					wuLiaoDanWeiMap.put(wId, obj.getString("unit"));
					wuLiaoNumberMap.put(wId, obj.getString("number"));
				}
				// 初始化自动补全输入框
				popupWindow = AutoCompleteAdapter.initPopupWindow(
						XiaoShouDingDanListAddActivity.this, list,
						chanPinName);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			}finally{
				productProgress.setVisibility(View.GONE);// 隐藏进度
			}
		}
		
		// 点击了物料列表项中的项目
		@Override
		public void itemClick(String name, String val) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			
			wuLiaoId = val;
			xuanZeChanPin.setText(name);
			
			String danWei = wuLiaoDanWeiMap.get(val);
			dingHuoDanWei.setText(danWei);
			daZengDanWei.setText(danWei);
			
			// Same order as in the product lookup: yuanGongJia first, then gongHuoDanJia, whose
			// change triggers the amount recomputation.
			String zheKouJia = wuLiaoDanJiaMap.get(val);
			yuanGongJia.setText(zheKouJia);
			gongHuoDanJia.setText(zheKouJia);
			
			chanPinBianMa.setText(wuLiaoNumberMap.get(val));

		}
	}
	
	// 异步连接，查询物料的信息，包括物料价格
	private class SearchWuLiaoPriceAsyncTask extends
			AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {
		@Override
		protected String doInBackground(String... params) {
			String retSrc = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				args.put("id", wuLiaoId);
				retSrc = HttpUtils.httpPost("/app/common/common/xiaoShouWuLiao-info.action", args);
				LogUtil.logDebug("", retSrc);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
			}
			return retSrc;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(XiaoShouDingDanListAddActivity.this,
						resultStr);
				if (json == null)
					return;
				if (!JsonUtils.isReturnRight(XiaoShouDingDanListAddActivity.this, json))
					return;

				String danWei = json.getString("unit");
				dingHuoDanWei.setText(danWei);
				daZengDanWei.setText(danWei);
				
				String zheKouJia = json.getString("danPrice");
				yuanGongJia.setText(zheKouJia);
				gongHuoDanJia.setText(zheKouJia);
				
				chanPinBianMa.setText(json.getString("number"));
				
				isFinishSearchPrice = true;// 完成查询价格

			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			}finally{
				productProgress.setVisibility(View.GONE);// 隐藏进度
			}
		}
		
		@Override
		public void itemClick(String name, String val) {

		}
	}
	
	// 查询销售人员列表
	private class SearchRenYuanAsyncTask extends
			AsyncTask<String, String, String> implements
			AutoCompleteAdapter.OnAutoCompleteItemClickListener {
		@Override
		protected String doInBackground(String... params) {
			String retSrc = null;
			try {
				// Reads the salesperson box at run time, like the product search does with its
				// box.
				String name = xiaoShouName.getText().toString();
				Map<String, String> args = new HashMap<String, String>();
				args.put("name", name);
				retSrc = HttpUtils.httpPost("/app/common/common/employee-all.action", args);
				LogUtil.logDebug("", retSrc);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
			}
			return retSrc;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(
						XiaoShouDingDanListAddActivity.this, resultStr);
				if (json == null)
					return;
				if (!JsonUtils.isReturnRight(
						XiaoShouDingDanListAddActivity.this, json))
					return;
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Employee results are read from the list key of the reply.
				JSONArray objArray = json.getJSONArray("list");

				if (objArray.length() <= 0) {
					productProgress.setVisibility(View.GONE);
					popupWindow = AutoCompleteAdapter.initPopupWindowInfo(
							XiaoShouDingDanListAddActivity.this, xiaoShouName,
							"没有符合条件的人员信息,请输入空格或人员名称进行查询。");
					return;
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", obj.getString("label"));
					map.put("value", obj.getString("id"));
					map.put("onAutoCompleteItemClickListener", this);
					list.add(map);
				}
				// 初始化自动补全输入框
				popupWindow = AutoCompleteAdapter.initPopupWindow(
						XiaoShouDingDanListAddActivity.this, list, xiaoShouName);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			}finally{
				// Runs on every path, including the early return when nothing matched, so the
				// salesperson spinner is always hidden.
				xiaoShouProcess.setVisibility(View.GONE);
			}
		}

		// 点击了人员列表项中的项目
		@Override
		public void itemClick(String name, String val) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			renYuanId = val;
			renYuanName = name;
			xuanZeRenYuan.setText(name);

		}
	}

}
