/*
 * A form screen for adding one entry line that is linked to an outlet and a product. On start,
 * JingChangListAddAsyncTask posts the intent extras, stores the returned id and fills the four
 * spinners. Typing in the outlet field fires a server search on each edit and shows the results in
 * a popup. Picking an outlet sets wdId, and the product search then sends that wdId; picking a
 * product sets productId and fills the four price fields from name-keyed maps built from the last
 * reply. Save checks the fields in a fixed order, collects them into argsTo, posts them through
 * AddAsyncTask and, on success, returns to JinChangEditActivity.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.AutoCompleteAdapter;
import com.bririto.core.adapter.AutoCompleteAdapter.OnAutoCompleteItemClickListener;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listeners and the AsyncTask callbacks share state through the fields below; they all run
 * their UI updates on the main thread, in listeners or in onPostExecute.
 */
public class JinChangListAddActivity extends BaseMenuSherlockActionBar {

	/**
	 * Each bar is made visible when a search starts and hidden only after a successful reply has
	 * been parsed, so it stays visible if the request or the parsing fails.
	 */
	private ProgressBar wangDianProgress,productProgress;
	/**
	 * These show the chosen outlet and product names and are reset to "无" when the choice is
	 * cleared.
	 */
	private TextView xuanZeWangDian,xuanZeChanPin;
	private Spinner zhiFuFangShi,jiRuBuMen,jiRufangAn,feiYongLeiXing;
	/**
	 * The four price fields are filled when a product is picked. jinChangYueFen and heXiaoShiJian
	 * get date pickers in initActivity.
	 */
	private EditText jinChangYueFen,heXiaoShiJian,chuChangJia,jianYiLingShouJia,gongHuoJia,yuanGongJia,
					fuZeRen,feiYongE,beiZhu;
	
	private Button cleanProduct,cleanWD;
	
	private AutoCompleteTextView chanPinName;
	
	/**
	 * One popup is shared by both searches. Each new result dismisses the previous popup before a
	 * new one is built, so at most the latest list is showing.
	 */
	private PopupWindow popupWindow; 
	
	/**
	 * This is null until an outlet is picked and "" after a clear. Save and the product watcher
	 * both test it with StringUtils.isEmpty, so either state blocks them.
	 */
	private String wdId;
	private Boolean isSelectWd = false;
	private Boolean isSelectProduct = false;

	/**
	 * This is set only from productMap in the product itemClick and reset to "" by
	 * cleanProductMethod; save refuses to run while it is empty.
	 */
	private String productId;
	
	/**
	 * This comes from the init reply. It is sent with the save request and passed back to the edit
	 * screen by back().
	 */
	private String id;
	
	private AutoCompleteTextView wangDianName;
	
	/**
	 * Save parameters are accumulated here. Because it is a field, keys written before a
	 * validation stop stay in the map; each later attempt overwrites them.
	 */
	private Map<String, String> argsTo = new HashMap<String, String>();
	
	/**
	 * All five product maps are keyed by the product name and are never cleared. A name that
	 * appears in several replies resolves to the values from the most recent one, and a duplicate
	 * name within one reply keeps its last entry.
	 */
	final Map<String, String> productMap = new HashMap<String, String>();
	final Map<String, String> chuchangjiaMap = new HashMap<String, String>();
	final Map<String, String> yuanGongJiaMap = new HashMap<String, String>();
	final Map<String, String> lingShouGongHuoJiaMap = new HashMap<String, String>();
	final Map<String, String> jianYiLingShouJiaMap = new HashMap<String, String>();
	/**
	 * Keys are the "name(number)" strings shown in the outlet popup; values are outlet ids.
	 */
	final Map<String, String> wdMap = new HashMap<String, String>();
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // This inflates the menu holding the back and save items that are handled below.
        inflater.inflate(R.menu.back_save, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		 switch (item.getItemId()) {
	        // 返回
	        case R.id.menuBack:
	            back();
	            break;
	        //保存
	        case R.id.menuSave:
	        	//判断网点是否选择
	        	if(StringUtils.isEmpty(wdId)){
	        		ToastUtil.show("请选择网点再提交");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	argsTo.put("wangDian.id", wdId);
	        	//判断产品是否选择
	        	if(StringUtils.isEmpty(productId)){
	        		ToastUtil.show("请选择产品再提交");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	argsTo.put("comingProductR.id", productId);
	        	//校验出厂价
	        	String chuChangJiaString = chuChangJia.getText().toString();
	        	if(StringUtils.isEmpty(chuChangJiaString)){
	        		ToastUtil.show("标准出厂价不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	//客户原供价
	        	String yuanGongJiaString = yuanGongJia.getText().toString();
	        	if(StringUtils.isEmpty(yuanGongJiaString)){
	        		ToastUtil.show("客户原供价不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	argsTo.put("franprice", yuanGongJiaString);
	        	//零售商供货价
	        	String gongHuoJiaString = gongHuoJia.getText().toString();
	        	if(StringUtils.isEmpty(gongHuoJiaString)){
	        		ToastUtil.show("零售商供货价不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	argsTo.put("storeprice", gongHuoJiaString);
	        	//建议零售价
	        	String jianYiLingShouJiaString = jianYiLingShouJia.getText().toString();
	        	if(StringUtils.isEmpty(jianYiLingShouJiaString)){
	        		ToastUtil.show("建议零售价不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	argsTo.put("oneprice", jianYiLingShouJiaString);
	        	//进场月份
	        	String jinChangYueFenString = jinChangYueFen.getText().toString();
	        	if(StringUtils.isEmpty(jinChangYueFenString)){
	        		ToastUtil.show("进场月份不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	argsTo.put("comeinMonth", jinChangYueFenString);
	        	//负责人
	        	String fuZeRenString = fuZeRen.getText().toString();
	        	if(StringUtils.isEmpty(fuZeRenString)){
	        		ToastUtil.show("负责人不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	argsTo.put("principal", fuZeRenString);
	        	//预计核销时间
	        	String heXiaoShiJianString = heXiaoShiJian.getText().toString();
	        	if(StringUtils.isEmpty(heXiaoShiJianString)){
	        		ToastUtil.show("预计核销时间不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	argsTo.put("yujihexiaoDate", heXiaoShiJianString);
	        	//费用支付方式
	        	if(zhiFuFangShi == null || zhiFuFangShi.getSelectedItem()==null){
	        		ToastUtil.show("费用支付方式不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	String zhiFuFangShiString = zhiFuFangShi.getSelectedItem().toString();
	        	if(StringUtils.isEmpty(zhiFuFangShiString)){
	        		ToastUtil.show("费用支付方式不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	argsTo.put("paymentId", zhiFuFangShiString);
	        	//费用类型
	        	if(feiYongLeiXing == null || feiYongLeiXing.getSelectedItem()==null){
	        		ToastUtil.show("费用类型不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	String feiYongLeiXingString = feiYongLeiXing.getSelectedItem().toString();
	        	if(StringUtils.isEmpty(feiYongLeiXingString)){
	        		ToastUtil.show("费用类型不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	argsTo.put("feeType", feiYongLeiXingString);
	        	//费用额
	        	String feiYongEString = feiYongE.getText().toString();
	        	if(StringUtils.isEmpty(feiYongEString)){
	        		ToastUtil.show("费用额不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	argsTo.put("barcode", feiYongEString);
	        	//费用计入部门
	        	if(jiRuBuMen == null || jiRuBuMen.getSelectedItem()==null){
	        		ToastUtil.show("费用计入部门不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	String jiRuBuMenString = jiRuBuMen.getSelectedItem().toString();
	        	if(StringUtils.isEmpty(jiRuBuMenString)){
	        		ToastUtil.show("费用计入部门不能为空");
	        		return super.onOptionsItemSelected(item);
	        	}
	        	argsTo.put("costDeptId", jiRuBuMenString);
	        	//计入方案
	        	String jiRufangAnString = "";
	        	if(jiRufangAn != null && jiRufangAn.getSelectedItem()!=null){
	        		jiRufangAnString = jiRufangAn.getSelectedItem().toString();
	        	}
	        	argsTo.put("costPlanId", jiRufangAnString);
	        	//备注
	        	String beiZhuString = beiZhu.getText().toString();
	        	argsTo.put("remark", beiZhuString);
	        	// The request runs in the background. The switch then breaks and still returns
	        	// super.onOptionsItemSelected.
	        	new AddAsyncTask().execute();
	            break;
	        default:
	            break;
	    }
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 返回方法
	 */
	private void back() {
		// The edit screen receives tab "2" and the current id, which may still be null if the init
		// request never succeeded.
		Map<String, String> args = new HashMap<String, String>();
		args.put("currentTab", "2");
		args.put("id", id);
        ActivityUtil.startActivityClean(JinChangListAddActivity.this, JinChangEditActivity.class, args);
	}
	
	@Override
	protected void setLayoutResID() {
		this.layoutResID = R.layout.activity_jin_chang_list_add;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		
		try {

			//网点进度条
			wangDianProgress = (ProgressBar) findViewById(R.id.wangDianProcess);
			//产品进度条
			productProgress = (ProgressBar) findViewById(R.id.productProcess);
			//选择网点
			xuanZeWangDian = (TextView) findViewById(R.id.xuanZeWangDian);
			
			//选择产品
			xuanZeChanPin = (TextView) findViewById(R.id.xuanZeChanPin);
			
			//支付方式
			zhiFuFangShi = (Spinner) findViewById(R.id.zhiFuFangShi);
			//计入部门
			jiRuBuMen = (Spinner) findViewById(R.id.jiRuBuMen);
			//计入方案
			jiRufangAn = (Spinner) findViewById(R.id.jiRufangAn);
			//费用类型
			feiYongLeiXing = (Spinner) findViewById(R.id.feiYongLeiXing);
			//进场月份
			jinChangYueFen = (EditText) findViewById(R.id.jinChangYueFen);
			// The entry month gets a year-month picker, while the write-off time gets a full date
			// picker.
			CommonsUtil.initDatePickerDialogYearMonth(jinChangYueFen, this);
			//核销时间
			heXiaoShiJian = (EditText) findViewById(R.id.heXiaoShiJian);
			CommonsUtil.initDatePickerDialog(heXiaoShiJian,this);
			//出厂价
			chuChangJia = (EditText) findViewById(R.id.chuChangJia);
			//建议零售价
			jianYiLingShouJia = (EditText) findViewById(R.id.jianYiLingShouJia);
			//零售商供货价
			gongHuoJia = (EditText) findViewById(R.id.gongHuoJia);
			//原供货价
			yuanGongJia = (EditText) findViewById(R.id.yuanGongJia);
			//负责人
			fuZeRen = (EditText) findViewById(R.id.fuZeRen);
			// The responsible person defaults to the current employee and stays editable.
			fuZeRen.setText(CommonsUtil.getCurrentEmp());
			//费用额
			feiYongE = (EditText) findViewById(R.id.feiYongE);
			//备注
			beiZhu = (EditText) findViewById(R.id.beiZhu);
			//初始化网点
			initWD();
			//初始化产品
			initProduct();
			// The init request starts only after every view is bound, because its onPostExecute
			// sets adapters on the spinners found above.
			new JingChangListAddAsyncTask().execute();
		} catch (Exception e) {
			// Any exception while binding skips the remaining setup, including the init request,
			// and shows a toast.
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}

	}
	
	/**
	 * 初始化产品
	 */
	private void initProduct() {
		//产品名称
		chanPinName = (AutoCompleteTextView) findViewById(R.id.chanPinName);
		// With a threshold of one character, a single typed character is enough to trigger a
		// suggestion.
		chanPinName.setThreshold(1);
		chanPinName.addTextChangedListener(new TextWatcher(){
			//产品名称输入框内容改变
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				try {
					LogUtil.logDebug("isSelectProduct",""+String.valueOf(isSelectProduct));
					// 模糊查询商品信息
					if(StringUtils.isEmpty(chanPinName.getText().toString())){
						LogUtil.logDebug("", "chanPinName为true，不显示");
					}else{
						//判断网点
						if(StringUtils.isEmpty(wdId)){
							ToastUtil.show("请先选择网点再选择产品");
						}else{
							productProgress.setVisibility(View.VISIBLE);
							new SearchProductAsyncTask().execute();
						}
					}
				} catch (Exception e) {
					LogUtil.logError(this.getClass().toString(), "查询网点信息出错", e);
					ToastUtil.show("查询网点信息出错");
				}
			}
		});
		
		//重置产品
		cleanProduct = (Button) findViewById(R.id.cleanProduct); 
		// The clear button resets only the product side and leaves the outlet choice as it is.
		cleanProduct.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				try {
					//清除产品信息
					cleanProductMethod();
				} catch (Exception e) {
					LogUtil.logError(this.getClass().toString(), "清除失败", e);
					ToastUtil.show("清除失败");
				}
			}
		});
		
	}
	
	/**
	 * 清除产品信息
	 */
	private void cleanProductMethod() {
		//清空产品名称
		chanPinName.setText("");
		//清空产品Id
		productId = "";
		//清空出厂价
		chuChangJia.setText("");
		//清空原供货价
  		yuanGongJia.setText("");
  		//清空零售商供货价
  		gongHuoJia.setText("");
  		//清空建议零售价
  		jianYiLingShouJia.setText(""); 
  		//清空提示
  		xuanZeChanPin.setText("无");
	}
	
	/**
	 * 初始化网点
	 */
	private void initWD() {
		//选择网点
		wangDianName = (AutoCompleteTextView) findViewById(R.id.wangDianName);
		wangDianName.setThreshold(1);
		initWdTextChangListener();
		cleanWD = (Button) findViewById(R.id.cleanWD);
		// Clearing the outlet also clears the product, since a product search depends on wdId. The
		// two setText("") calls fire both watchers, and the watchers return early on empty text.
		cleanWD.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				try {
					//网点名称清空
					wangDianName.setText("");
					//Id清空
					wdId = "";
					//清空产品名称
					chanPinName.setText("");
					//清空Id
					productId = "";
					//清空出厂价
	        		chuChangJia.setText("");
	        		//清空原供货价
	        		yuanGongJia.setText("");
	        		//清空零售商供货价
	        		gongHuoJia.setText("");
	        		//清空建议零售价
	        		jianYiLingShouJia.setText("");
	        		//清楚网点选择提示
	        		xuanZeWangDian.setText("无");
	        		//清楚产品选择提示
	        		xuanZeChanPin.setText("无");
				} catch (Exception e) {
					LogUtil.logError(this.getClass().toString(), "清除失败", e);
					ToastUtil.show("清除失败");
				}
			}
		});
	}
	/**
	 * 跟着输入框内容改变查选网点
	 */
	TextWatcher wdTextWatcher = new TextWatcher(){
		//网点输入框内容改变
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			try {
				LogUtil.logDebug("网点输入框内容改变-网点内容改变=", "isSelectWd="+String.valueOf(isSelectWd));
				LogUtil.logDebug(this.getClass().toString(), "网点内容改变查询isSelectWd="+String.valueOf(isSelectWd));
				// 模糊查询网点信息
				if(!StringUtils.isEmpty(wangDianName.getText().toString())){
					wangDianProgress.setVisibility(View.VISIBLE);
					new SearchWianDianAsyncTask().execute();
				}
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询网点信息出错", e);
				ToastUtil.show("查询网点信息出错");
			}
		}
	};

	/**
	 * 网点输入框文本监听
	 */
	private void initWdTextChangListener(){
		wangDianName.addTextChangedListener(wdTextWatcher);
	}
	
	/**
	 * 支付方式
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initZhiFu(JSONObject json) throws JSONException {
		//遍历所有角色列表数组
		JSONArray roles = json.getJSONArray("payment");
		//定义角色列表
		List listRoleArgs = new ArrayList<Map>(); 
		//第一个空置
		Map<String,Object> mapNull = new HashMap<String,Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value", "");
		listRoleArgs.add(mapNull);
		//解析json
		for(int i = 0;i<roles.length();i++){
			JSONObject obj = roles.optJSONObject(i);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("title", obj.get("name"));
			map.put("value",obj.get("id"));
			listRoleArgs.add(map);
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
		zhiFuFangShi.setAdapter(adapter);
	}
	
	/**
	 * 费用类型
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initFeiYongLeiXing(JSONObject json) throws JSONException {
		//遍历所有角色列表数组
		JSONArray roles = json.getJSONArray("costTypes");
		//定义角色列表
		List listRoleArgs = new ArrayList<Map>(); 
		//第一个空置
		Map<String,Object> mapNull = new HashMap<String,Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value", "");
		listRoleArgs.add(mapNull);
		//解析json
		for(int i = 0;i<roles.length();i++){
			JSONObject obj = roles.optJSONObject(i);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("title", obj.get("name"));
			map.put("value",obj.get("number"));
			listRoleArgs.add(map);
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
		feiYongLeiXing.setAdapter(adapter);
	}
	
	/**
	 * 部门
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initBuMen(JSONObject json) throws JSONException {
		//遍历所有角色列表数组
		JSONArray roles = json.getJSONArray("costDepts");
		//定义角色列表
		List listRoleArgs = new ArrayList<Map>(); 
		//第一个空置
		Map<String,Object> mapNull = new HashMap<String,Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value", "");
		listRoleArgs.add(mapNull);
		//解析json
		for(int i = 0;i<roles.length();i++){
			JSONObject obj = roles.optJSONObject(i);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("title", obj.get("name"));
			map.put("value",obj.get("id"));
			listRoleArgs.add(map);
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
		jiRuBuMen.setAdapter(adapter);
	}
	
	/**
	 * 计入方案
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initFangAn(JSONObject json) throws JSONException {
		//遍历所有计入列表数组
		JSONArray roles = json.getJSONArray("costPlans");
		//定义计入列表
		List listRoleArgs = new ArrayList<Map>(); 
		//第一个空置
		Map<String,Object> mapNull = new HashMap<String,Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value", "");
		listRoleArgs.add(mapNull);
		//解析json
		for(int i = 0;i<roles.length();i++){
			JSONObject obj = roles.optJSONObject(i);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("title", obj.get("name"));
			map.put("value",obj.get("id"));
			listRoleArgs.add(map);
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
		jiRufangAn.setAdapter(adapter);
	}
	/**
	 * 保存
	 */
	private class AddAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;
			try {
				//获取参数
				argsTo.put("id", id);
				resultStr = HttpUtils.httpPost("/app/sale/approach/approach-list-add.action",argsTo);
				LogUtil.logDebug("", resultStr);
			} catch (Exception e) {
				// On a network or other exception, resultStr stays null, and that null is what
				// onPostExecute receives.
				LogUtil.logError(this.getClass().toString(), "查询失败", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(JinChangListAddActivity.this, resultStr);
				if (json!=null && JsonUtils.isReturnRight(JinChangListAddActivity.this, json)) {
					ToastUtil.show(json.getString("msg"));
					// Navigation back happens only after JsonUtils accepts the reply.
					back();
				}
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			}
		}
	}
	
	/**
	 * 初始化
	 */
	private class JingChangListAddAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				// 获取参数
				Map<String, String> args = new HashMap<String,String>();
				//id
				if(getIntent().hasExtra("id")){
					args.put("id",getIntent().getStringExtra("id"));
				}else{
					args.put("id","");
				}
				//标题
				args.put("title",getIntent().getStringExtra("title"));
				//角色
				args.put("selectRole",getIntent().getStringExtra("selectRole"));
				//下一步处理人
				args.put("nextEmp",getIntent().getStringExtra("nextEmp"));
				//选择审核人
				args.put("chaifenAuditorId",getIntent().getStringExtra("chaifenAuditorId"));
				//编号
				args.put("number",getIntent().getStringExtra("number"));
				resultStr = HttpUtils.httpPost("/app/sale/approach/approach-list-add-ui.action",args);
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
				JSONObject json = JsonUtils.getJSONObject(JinChangListAddActivity.this, resultStr);
				if (json!=null && JsonUtils.isReturnRight(JinChangListAddActivity.this, json)) {
					// The server's id replaces the field. If it is missing, getString throws and
					// none of the spinners are filled.
					id = json.getString("id");
					//支付方式
					initZhiFu(json);
					//计入部门
					initBuMen(json);
					//计入方案
					initFangAn(json);
					//费用类型
					initFeiYongLeiXing(json);
				}
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(JinChangListAddActivity.this, "初始化失败。");
			}
		}

	}
	
	/**
	 * 查询网点信息
	 */
	private class SearchWianDianAsyncTask extends AsyncTask<String, String, String> implements OnAutoCompleteItemClickListener{
		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;
			try {
				String wdName = wangDianName.getText().toString();
				// 获取参数
				Map<String, String> args = new HashMap<String, String>();
				// 网点姓名
				args.put("wangdianName", wdName);
				// 调用API获取高级查询网点信息
				resultStr = HttpUtils.httpPost("/app/common/common/wangdian-suo-shu.action",args);
				LogUtil.logDebug("", resultStr);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询网点信息失败", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(JinChangListAddActivity.this, resultStr);
				if (json!=null && JsonUtils.isReturnRight(JinChangListAddActivity.this, json)) {
					// Closing the previous popup before replacing the reference leaves at most one
					// popup open.
					if(popupWindow != null){
						popupWindow.dismiss();
					}
					// 解析json
					JSONArray objArray = json.getJSONArray("wangdians");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					// 有数据才构建网点列表
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Example: name "A店" and number "001" give "A店(001)", which is both the
						// popup title and the wdMap key, so itemClick can map the shown name back
						// to an id.
						String key = obj.getString("name")+"("+obj.getString("number")+")";
						String val = obj.getString("id");
						//把网点信息加载到wdMap中
						wdMap.put(key, val);
						// 构建表
						map.put("title", key);
						map.put("value", val);
						map.put("onAutoCompleteItemClickListener", this);
						list.add(map);
					}
					popupWindow = AutoCompleteAdapter.initPopupWindow(JinChangListAddActivity.this,list,wangDianName);
					// The progress bar is hidden only on this success path.
					wangDianProgress.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询网点信息失败", e);
				ToastUtil.show("查询网点信息失败");
			}
		}

		@Override
		public void itemClick(String name, String val) {
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			//拿到ID
			wdId = wdMap.get(name);
			//显示提示
			xuanZeWangDian.setText(name);
			//清楚产品选择
			cleanProductMethod();
		}
	}
	
	/**
	 * 根据网点+产品进行产品搜索 
	 */
	private class SearchProductAsyncTask extends AsyncTask<String, String, String> implements OnAutoCompleteItemClickListener{
		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;
			try {
				String wdName = chanPinName.getText().toString();
				// 获取参数
				Map<String, String> args = new HashMap<String, String>();
				// 商品名
				args.put("productName", wdName);
				// 网店Id
				args.put("wangdianIds", wdId);
				// 调用商品信息列表API
				resultStr = HttpUtils.httpPost("/app/common/common/product-wd-zheKou.action",args);
				LogUtil.logDebug("", resultStr);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询失败", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(JinChangListAddActivity.this, resultStr);
				if (json!=null && JsonUtils.isReturnRight(JinChangListAddActivity.this, json)) {
					if(popupWindow != null){
						popupWindow.dismiss();
					}
					// 解析json
					JSONArray objArray = json.getJSONArray("products");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					// 有数据才构建产品列表
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						String key = obj.getString("name");
						String val = obj.getString("id");
						//提取出厂价
						String chuchangjia = obj.getString("chuchangjia");
						//提取原供货价
						String yuangongjia = obj.getString("yuangongjia");
						//建议零售价
						String thisPrice = obj.getString("thisPrice");
						//零售商供货价
						String lingShouGongHuoJia = obj.getString("lingShouGongHuoJia");
						// The id and the four prices are stored under the same name key so that
						// itemClick can fill every field from a single name.
						productMap.put(key, val);
						chuchangjiaMap.put(key,chuchangjia);
						yuanGongJiaMap.put(key, yuangongjia);
						lingShouGongHuoJiaMap.put(key,lingShouGongHuoJia);
						jianYiLingShouJiaMap.put(key, thisPrice);
						// 构建表
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", obj.getString("name"));
						map.put("value", obj.getString("id"));
						map.put("onAutoCompleteItemClickListener", this);
						list.add(map);
					}
					popupWindow = AutoCompleteAdapter.initPopupWindow(JinChangListAddActivity.this,list,chanPinName);
					productProgress.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			}
		}

		@Override
		public void itemClick(String name, String val) {
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			// A name that was not in any reply gives a null id, which save then rejects as empty.
			productId = productMap.get(name);
			LogUtil.logDebug(getClass().toString(), "productId="+productId+",isSelectProduct"+String.valueOf(isSelectProduct));
        	//设置出厂价
        	chuChangJia.setText(chuchangjiaMap.get(name));
        	//设置原供货价
        	yuanGongJia.setText(yuanGongJiaMap.get(name));
        	//设置零售商供货价
        	gongHuoJia.setText(lingShouGongHuoJiaMap.get(name));
        	//建议零售价
        	jianYiLingShouJia.setText(jianYiLingShouJiaMap.get(name));
        	//显示提示
  			xuanZeChanPin.setText(name);
		}
	}
}
