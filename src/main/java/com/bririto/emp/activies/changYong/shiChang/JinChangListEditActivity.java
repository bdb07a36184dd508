/*
 * Edits one entry of a list that belongs to a parent record. On start it loads the entry from the
 * server and fills the text fields, two date pickers and four spinners. It lets the user re-pick
 * the wangDian and the product through server-backed suggestion popups; product search needs a
 * chosen wdId, and picking a product fills four price fields from maps built by the last search.
 * Saving checks the fields in a fixed order, copies them into argsTo and posts them. On success it
 * returns to JinChangEditActivity; the intent extra "listId" names the entry and "id" names the
 * parent.
 */
package com.bririto.emp.activies.changYong.shiChang;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network work runs in AsyncTask subclasses whose onPostExecute writes to the views, so the fields
 * below are shared state between those tasks, the listeners and the menu handler.
 */
public class JinChangListEditActivity extends BaseMenuSherlockActionBar {

	/**
	 * wdId and productId hold the server ids of the current selections: null until the load
	 * finishes, "" after a clear. id is copied from the "id" extra only after a successful load.
	 */
	private String id,wdId,productId;
	private EditText beiZhu,feiYongE,fuZeRen,heXiaoShiJian,jinChangYueFen,chuChangJia,jianYiLingShouJia,gongHuoJia,yuanGongJia;
	private Button cleanProduct,cleanWD;
	private AutoCompleteTextView wangDianName,chanPinName;
	private TextView xuanZeWangDian,xuanZeChanPin;
	private Spinner zhiFuFangShi,feiYongLeiXing,jiRuBuMen,jiRufangAn;
	private ProgressBar wangDianProgress,productProgress;
	private Boolean isSelectWd=false,isSelectProduct=false;
	
	/**
	 * argsTo is a field, not rebuilt per save, so keys put during an attempt that stopped at a
	 * failed check stay there; each later passing check overwrites its own key.
	 */
	private Map<String, String> argsTo=new HashMap<String, String>();
	/**
	 * wdMap maps a suggestion title of the form name(number) to its id. Entries from every search
	 * pile up and are never removed, so a repeated title keeps the id from the latest search.
	 */
	final Map<String,String> wdMap=new HashMap<String,String>();
	final Map<String,String> productMap=new HashMap<String,String>();
	
	/**
	 * The four price maps are keyed by product name and filled together by SearchProductAsyncTask;
	 * two products with the same name overwrite each other, and the last one read wins.
	 */
	final Map<String,String> chuchangjiaMap=new HashMap<String,String>();
	final Map<String,String> yuanGongJiaMap=new HashMap<String,String>();
	final Map<String,String> lingShouGongHuoJiaMap=new HashMap<String,String>();
	final Map<String,String> jianYiLingShouJiaMap=new HashMap<String,String>();
	/**
	 * One popup is shared by both searches; each search result dismisses the old popup before
	 * building a new one, so at most one is open.
	 */
	private PopupWindow popupWindow;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The back_save menu supplies the menuBack and menuSave items handled below.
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
			// Validation runs in a fixed order. The first failed check shows a toast and breaks
			// out of the switch, so no request is sent and the fields after it are not checked.
			if(StringUtils.isEmpty(wdId)){
				ToastUtil.show("请选择网点再提交");
				break;
			}else{
				argsTo.put("wangDian.id", wdId);
			}
			if(StringUtils.isEmpty(productId)){
				ToastUtil.show("请选择产品再提交");
				break;
			}else{
				argsTo.put("comingProductR.id",productId);
			}
			// The standard price must be non-empty before the save can go on.
			String chuChangJiaString=chuChangJia.getText().toString();
			if(StringUtils.isEmpty(chuChangJiaString)){ToastUtil.show("标准出厂价不能为空");break;}
			String yuanGongJiaString=yuanGongJia.getText().toString();
			if(StringUtils.isEmpty(yuanGongJiaString)){ToastUtil.show("客户原供价不能为空");break;}
			else {argsTo.put("franprice", yuanGongJiaString);}
			String gongHuoJiaString=gongHuoJia.getText().toString();
			if(StringUtils.isEmpty(gongHuoJiaString)){ToastUtil.show("零售商供货价不能为空");break;}
			else {argsTo.put("storeprice", gongHuoJiaString);}
			String jianYiLingShouJiaString=jianYiLingShouJia.getText().toString();
			if(StringUtils.isEmpty(jianYiLingShouJiaString)){ToastUtil.show("建议零售价不能为空");break;}
			else {argsTo.put("oneprice", jianYiLingShouJiaString);}
			String jinChangYueFenString=jinChangYueFen.getText().toString();
			if(StringUtils.isEmpty(jinChangYueFenString)){ToastUtil.show("进场月份不能为空");break;}
			else {argsTo.put("comeinMonth", jinChangYueFenString);}
			String fuZeRenString=fuZeRen.getText().toString();
			if(StringUtils.isEmpty(fuZeRenString)){ToastUtil.show("负责人不能为空");break;}
			else {argsTo.put("principal", fuZeRenString);}
			String heXiaoShiJianString=heXiaoShiJian.getText().toString();
			if(StringUtils.isEmpty(heXiaoShiJianString)){ToastUtil.show("预计核销时间不能为空");break;}
			else {argsTo.put("yujihexiaoDate", heXiaoShiJianString);}
			String zhiFuFangShiString=zhiFuFangShi.getSelectedItem().toString();
			if(StringUtils.isEmpty(zhiFuFangShiString)){ToastUtil.show("费用支付方式不能为空");break;}
			else {argsTo.put("paymentId", zhiFuFangShiString);}
			String feiYongLeiXingString=feiYongLeiXing.getSelectedItem().toString();
			if(StringUtils.isEmpty(feiYongLeiXingString)){ToastUtil.show("费用类型不能为空");break;}
			else {argsTo.put("feeType", feiYongLeiXingString);}
			// The fee amount is sent under the key "barcode".
			String feiYongEString=feiYongE.getText().toString();
			if(StringUtils.isEmpty(feiYongEString)){ToastUtil.show("费用额不能为空");break;}
			else {argsTo.put("barcode", feiYongEString);}
			String jiRuBuMenString=jiRuBuMen.getSelectedItem().toString();
			if(StringUtils.isEmpty(jiRuBuMenString)){ToastUtil.show("费用计入部门不能为空");break;}
			else {argsTo.put("costDeptId", jiRuBuMenString);}
			// Plan and remark have no emptiness check and are sent even when blank.
			String jiRufangAnString=jiRufangAn.getSelectedItem().toString();
			argsTo.put("costPlanId", jiRufangAnString);
			String beiZhuString=beiZhu.getText().toString();
			argsTo.put("remark", beiZhuString);
			// The POST runs off the UI thread; AddAsyncTask decides whether to leave this screen
			// once the response arrives.
			new AddAsyncTask().execute();
			break;
		default:
			break;
		}
		// Both handled items still fall through to the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reopens the parent screen with currentTab "2" and the parent id from the "id" extra, so that
	 * screen can show this list's tab for the same record.
	 */
	private void back() {
		Map<String, String> args=new HashMap<String, String>();
		args.put("currentTab", "2");
		args.put("id", getIntent().getStringExtra("id"));
		ActivityUtil.startActivityClean(JinChangListEditActivity.this, JinChangEditActivity.class,args);
	}
	
	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_jin_chang_list_add;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// The load task is started last so that every view its onPostExecute writes to is already
		// bound. If a lookup throws before that, the task is never started.
		try {
			wangDianProgress=(ProgressBar) findViewById(R.id.wangDianProcess);
			productProgress=(ProgressBar) findViewById(R.id.productProcess);
			xuanZeWangDian=(TextView) findViewById(R.id.xuanZeWangDian);
			xuanZeChanPin=(TextView) findViewById(R.id.xuanZeChanPin);
			//初始化
			initWD();
			initProduct();
			zhiFuFangShi=(Spinner) findViewById(R.id.zhiFuFangShi);
			jiRuBuMen=(Spinner) findViewById(R.id.jiRuBuMen);
			jiRufangAn=(Spinner) findViewById(R.id.jiRufangAn);
			feiYongLeiXing=(Spinner) findViewById(R.id.feiYongLeiXing);
			jinChangYueFen=(EditText) findViewById(R.id.jinChangYueFen);
			heXiaoShiJian=(EditText) findViewById(R.id.heXiaoShiJian);
			chuChangJia=(EditText) findViewById(R.id.chuChangJia);
			jianYiLingShouJia=(EditText)findViewById(R.id.jianYiLingShouJia);
			gongHuoJia=(EditText) findViewById(R.id.gongHuoJia);
			yuanGongJia=(EditText) findViewById(R.id.yuanGongJia);
			fuZeRen=(EditText) findViewById(R.id.fuZeRen);
			feiYongE=(EditText)findViewById(R.id.feiYongE);
			beiZhu=(EditText) findViewById(R.id.beiZhu);
			
			//发起网络请求
			new JingChangListAddAsyncTask().execute();
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(JinChangListEditActivity.this, "初始化失败");
		}
	}

	private void initProduct() {
		chanPinName=(AutoCompleteTextView)findViewById(R.id.chanPinName);
		// A threshold of 1 matches the watcher below, which searches as soon as the field holds
		// one character.
		chanPinName.setThreshold(1);
		chanPinName.addTextChangedListener(new TextWatcher() {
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
					LogUtil.logDebug("isSelectProduct", ""+ isSelectProduct);
					if(!StringUtils.isEmpty(chanPinName.getText().toString())){
						if(StringUtils.isEmpty(wdId)){
							ToastUtil.show("请先选择网点再选择产品");
						}else{
							productProgress.setVisibility(View.VISIBLE);
							// Each keystroke starts a separate task, and responses replace the
							// popup in the order they arrive.
							new SearchProductAsyncTask().execute();
						}
					}
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "查询网点信息出错", e);
					ToastUtil.show("查询网点信息出错");
				}
			}
		});
		cleanProduct=(Button) findViewById(R.id.cleanProduct);
		cleanProduct.setOnClickListener(new View.OnClickListener(){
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
	 * Resets the product selection and its four prices. It is called by the clear button and after
	 * a new wangDian is picked, so a product chosen for the old wangDian cannot be submitted with
	 * the new one. Setting chanPinName to "" triggers the watcher, but the empty guard skips the
	 * search.
	 */
	private void cleanProductMethod() {
		isSelectProduct=false;
		chanPinName.setText("");
		productId="";
		chuChangJia.setText("");
		yuanGongJia.setText("");
		gongHuoJia.setText("");
		jianYiLingShouJia.setText("");
		xuanZeChanPin.setText("无");
	}

	private void initWD() {
		wangDianName=(AutoCompleteTextView) findViewById(R.id.wangDianName);
		wangDianName.setThreshold(1);
		wangDianName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				try {
					LogUtil.logDebug("网点内容改变1=", "isSelectWd=" + isSelectWd);
					LogUtil.logDebug(getClass().toString(), "网点内容改变查询" + "isSelectWd=" + isSelectWd);
					// Unlike the product search, this one needs no earlier selection. Any
					// non-empty text queries by name.
					if (!StringUtils.isEmpty(wangDianName.getText().toString())) {
						wangDianProgress.setVisibility(View.VISIBLE);
						new SearchWianDianAsyncTask().execute();
					} 
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "查询网点信息出错", e);
					ToastUtil.show("查询网点信息出错");
				}
			}
		});
		cleanWD=(Button) findViewById(R.id.cleanWD);
		cleanWD.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				try {
					LogUtil.logDebug("cleanWD网点内容改变2=", "isSelectWd=" + isSelectWd);
					// Clearing the wangDian also clears the product and prices, for the same
					// reason cleanProductMethod runs after a new wangDian is picked.
					isSelectWd=false;
					wangDianName.setText("");
					wdId="";
					chanPinName.setText("");
					productId="";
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

	@SuppressWarnings("deprecation")
	private class JingChangListAddAsyncTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			String returnV=null;
			try {
				Map<String, String> args=new HashMap<String, String>();
				args.put("id", getIntent().getStringExtra("listId"));
				returnV = HttpUtils.httpPost("/app/sale/approach/approach-list-edit-ui.action", args);
				LogUtil.logDebug("", returnV);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				// A failed request yields null, which onPostExecute passes to
				// JsonUtils.getJSONObject like any other response.
				returnV = null;
			}
			return returnV;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json=JsonUtils.getJSONObject(JinChangListEditActivity.this, result);
				if(json!=null&&JsonUtils.isReturnRight(JinChangListEditActivity.this, json)){
					id=getIntent().getStringExtra("id");
					//网点
					xuanZeWangDian.setText(json.getString("wdName"));
					wdId=json.getString("wdId");
					//产品
					xuanZeChanPin.setText(json.getString("productName"));
					productId=json.getString("productId");
					chuChangJia.setText(json.getString("chuChangJia"));
					yuanGongJia.setText(json.getString("yuanGongJia"));
					gongHuoJia.setText(json.getString("gongHuoJia"));
					jianYiLingShouJia.setText(json.getString("jianYiLingShouJia"));
					//进场月份
					Date date=DateUtils.YEAR_MONTH_FORMAT.parse(json.getString("jinChangYueFen"));
					jinChangYueFen.setText(json.getString("jinChangYueFen"));
					CommonsUtil.initDatePickerDialogYearMonth(jinChangYueFen, JinChangListEditActivity.this,Integer.valueOf(Integer.parseInt(DateUtils.YEAR_FORMAT.format(date))),Integer.valueOf(Integer.parseInt(DateUtils.MONTH_FORMAT.format(date))),Integer.valueOf(1));
					//负责人
					fuZeRen.setText(json.getString("fuZeRen"));
					//预计核销时间
					heXiaoShiJian.setText(json.getString("heXiaoShiJian"));
					//初始化
					Date heXiaoDate=DateUtils.DATE_PATTERN_FORMAT.parse(json.getString("heXiaoShiJian"));
					// Seeds the day picker the same way, with year, month and day all taken from
					// the parsed date. A string that does not parse throws and ends the filling
					// here.
					CommonsUtil.initDatePickerDialog(heXiaoShiJian, JinChangListEditActivity.this,Integer.valueOf(Integer.parseInt(DateUtils.YEAR_FORMAT.format(heXiaoDate))),Integer.valueOf(Integer.parseInt(DateUtils.MONTH_FORMAT.format(heXiaoDate))),Integer.valueOf(Integer.parseInt(DateUtils.DAY_FORMAT.format(heXiaoDate))));
					//付款形式
					initZhiFu(json);
					//费用类型
					initFeiYongLeiXing(json);
					feiYongE.setText(json.getString("feiYongE"));
					//计入部门
					initBuMen(json);
					//执行方案
					initFangAn(json);
					
					beiZhu.setText(json.getString("beiZhu"));
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show(JinChangListEditActivity.this, "初始化失败。");
			}
		}
	}
	
	/**
	 * Builds the payment spinner with a placeholder row at index 0 with an empty value, then one
	 * row per payment. Because of the placeholder, a match at array index i selects i+1: if the
	 * stored zhiFuFangShi equals the third payment's id (i=2), row 3 is selected. With no match
	 * the placeholder stays selected, and with duplicate ids the last match wins.
	 */
	private void initZhiFu(JSONObject json) throws JSONException {
		JSONArray roles=json.getJSONArray("payment");
		List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
		Map<String, Object> mapNull=new HashMap<String, Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value","");
		listRoleArgs.add(mapNull);
		int select=0;
		for(int i=0;i<roles.length();i++){
			JSONObject obj=roles.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			map.put("value", obj.get("id"));
			if(obj.getString("id").equals(json.getString("zhiFuFangShi"))){
				select=i+1;
			}
			listRoleArgs.add(map);
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(JinChangListEditActivity.this,listRoleArgs);
		zhiFuFangShi.setAdapter(adapter);
		zhiFuFangShi.setSelection(select);
	}
	
	/**
	 * Same pattern as initZhiFu, but rows carry and match on "number" rather than "id", compared
	 * with the stored feiYongLeiXing.
	 */
	private void initFeiYongLeiXing(JSONObject json) throws JSONException {
		JSONArray roles=json.getJSONArray("costTypes");
		List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
		Map<String, Object> mapNull=new HashMap<String, Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value","");
		listRoleArgs.add(mapNull);
		int select=0;
		for(int i=0;i<roles.length();i++){
			JSONObject obj=roles.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			map.put("value", obj.get("number"));
			if(obj.getString("number").equals(json.getString("feiYongLeiXing"))){
				select=i+1;
			}
			listRoleArgs.add(map);
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(JinChangListEditActivity.this,listRoleArgs);
		feiYongLeiXing.setAdapter(adapter);
		feiYongLeiXing.setSelection(select);
	}
	
	/**
	 * Same pattern, with costDepts matched by id against jiRuBuMen.
	 */
	private void initBuMen(JSONObject json) throws JSONException {
		JSONArray roles=json.getJSONArray("costDepts");
		List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
		Map<String, Object> mapNull=new HashMap<String, Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value","");
		listRoleArgs.add(mapNull);
		int select=0;
		for(int i=0;i<roles.length();i++){
			JSONObject obj=roles.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			map.put("value", obj.get("id"));
			if(obj.getString("id").equals(json.getString("jiRuBuMen"))){
				select=i+1;
			}
			listRoleArgs.add(map);
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(JinChangListEditActivity.this,listRoleArgs);
		jiRuBuMen.setAdapter(adapter);
		jiRuBuMen.setSelection(select);
	}
	
	/**
	 * Same pattern, with costPlans matched by id against jiRufangAn.
	 */
	private void initFangAn(JSONObject json) throws JSONException {
		JSONArray roles=json.getJSONArray("costPlans");
		List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
		Map<String, Object> mapNull=new HashMap<String, Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value","");
		listRoleArgs.add(mapNull);
		int select=0;
		for(int i=0;i<roles.length();i++){
			JSONObject obj=roles.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			map.put("value", obj.get("id"));
			if(obj.getString("id").equals(json.getString("jiRufangAn"))){
				select=i+1;
			}
			listRoleArgs.add(map);
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(JinChangListEditActivity.this,listRoleArgs);
		jiRufangAn.setAdapter(adapter);
		jiRufangAn.setSelection(select);
	}
	
	/**
	 * Queries wangDian suggestions by the typed name. The task also serves as the click listener
	 * stored in each popup row, so a pick comes back to its itemClick.
	 */
	private class SearchWianDianAsyncTask extends AsyncTask<String, String, String>
	implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {
		@Override
		protected String doInBackground(String... arg0) {
			String returnV = null;
			try {
				String wdName = wangDianName.getText().toString();
				Map<String, String> args = new HashMap<String, String>();
				args.put("wangdianName", wdName);
				returnV = HttpUtils.httpPost(
						"/app/common/common/wangdian-suo-shu.action", args);
				LogUtil.logDebug("", returnV);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询网点信息失败", e);
				returnV = null;
			}
			return returnV;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = JsonUtils.getJSONObject(
						JinChangListEditActivity.this, result);
				if (json != null
						&& JsonUtils.isReturnRight(
								JinChangListEditActivity.this, json)) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					JSONArray objArray = json.getJSONArray("wangdians");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// The title is both the shown text and the wdMap key; itemClick looks up
						// the id by this title rather than using the val it is given.
						String key = obj.getString("name") + "("+ obj.getString("number") + ")";
						String val = obj.getString("id");
						wdMap.put(key, val);
						map.put("title", key);
						map.put("value", val);
						map.put("onAutoCompleteItemClickListener", this);
						list.add(map);
					}
					// The popup is built from the rows and the wangDianName field. The progress
					// bar is hidden after the popup is made.
					popupWindow = AutoCompleteAdapter.initPopupWindow(JinChangListEditActivity.this, list, wangDianName);
					wangDianProgress.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询网点信息失败", e);
				ToastUtil.show("查询网点信息失败");
			}
		}
		@Override
		public void itemClick(String name, String val) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// After a pick, the product is cleared because the product search and the saved
			// product both depend on wdId.
			wdId = wdMap.get(name);
			xuanZeWangDian.setText(name);
			cleanProductMethod();
		}
	}

	/**
	 * Queries products by typed name, scoped by the current wdId sent as "wangdianIds". Its
	 * itemClick fills the price fields from maps filled by its own onPostExecute.
	 */
	private class SearchProductAsyncTask extends AsyncTask<String, String, String>
	implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {
		@Override
		protected String doInBackground(String... arg0) {
			String returnV = null;
			try {
				String wdName = chanPinName.getText().toString();
				Map<String, String> args = new HashMap<String, String>();
				args.put("productName", wdName);
				args.put("wangdianIds", wdId);
				returnV = HttpUtils.httpPost(
						"/app/common/common/product-wd-zheKou.action", args);
				LogUtil.logDebug("", returnV);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
				returnV = null;
			}
			return returnV;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = JsonUtils.getJSONObject(JinChangListEditActivity.this, result);
				if (json != null && JsonUtils.isReturnRight(JinChangListEditActivity.this, json)) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					JSONArray objArray = json.getJSONArray("products");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						String key = obj.getString("name");
						String val = obj.getString("id");
						// Each product's price strings are recorded under its name. "thisPrice"
						// feeds the jianYiLingShouJia field and "lingShouGongHuoJia" feeds the
						// gongHuoJia field.
						String chuchangjia = obj.getString("chuchangjia");
						String yuangongjia = obj.getString("yuangongjia");
						String thisPrice = obj.getString("thisPrice");
						String lingShouGongHuoJia = obj.getString("lingShouGongHuoJia");
						productMap.put(key, val);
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

					popupWindow = AutoCompleteAdapter.initPopupWindow(JinChangListEditActivity.this, list, chanPinName);
					productProgress.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询信息失败", e);
				ToastUtil.show("查询信息失败");
			}
		}
		@Override
		public void itemClick(String name, String val) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// Every value here is looked up by name in the shared maps, so it comes from the
			// latest search that listed that name.
			productId = productMap.get(name);
			chuChangJia.setText(chuchangjiaMap.get(name));
			yuanGongJia.setText(yuanGongJiaMap.get(name));
			gongHuoJia.setText(lingShouGongHuoJiaMap.get(name));
			jianYiLingShouJia.setText(jianYiLingShouJiaMap.get(name));
			xuanZeChanPin.setText(name);
		}
	}

	/**
	 * Posts the collected argsTo to the edit action and, on a good response, shows the server
	 * message and goes back.
	 */
	@SuppressWarnings("deprecation")
	private class AddAsyncTask extends AsyncTask<String, String, String>{
	
		@Override
		protected String doInBackground(String... arg0) {
			String returnV = null;
			try {
				// The entry id comes from the "listId" extra and is added just before posting,
				// replacing any value from an earlier attempt.
				argsTo.put("id", getIntent().getStringExtra("listId"));
				returnV = HttpUtils.httpPost("/app/sale/approach/approach-list-edit.action", argsTo);
				LogUtil.logDebug("", returnV);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询失败", e);
				returnV = null;
			}
			return returnV;
		}
	
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = JsonUtils.getJSONObject(JinChangListEditActivity.this, result);
				if (json != null&& JsonUtils.isReturnRight(JinChangListEditActivity.this, json)) {
					// Only a good response leaves the screen. Otherwise the user stays on the form
					// with argsTo unchanged and can save again.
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
