/*
 * Lets the user edit an existing outlet record, and only its type, level, city, address and
 * coordinates can change. initActivity reads the outlet's id, system id, name, address and
 * optional coordinates from the launching Intent, fills the form and starts WangDianAsyncTask,
 * which loads the option lists for the type, level and city spinners and preselects the Intent's
 * values. The base class's location callbacks either write the located address or, while
 * dingWeiType is "1", store new coordinates in jingDu and weiDu. Saving runs IsSubmit, which
 * validates the form and copies it into the shared argsForm map, and then AddAsyncTask posts that
 * map.
 */
package com.bririto.emp.activies.keHu.wangDian;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.CustomDingWeiSherlockActionBar;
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
 * 我的网点修改
 */
public class WoDeWangDianUpdateActivity extends CustomDingWeiSherlockActionBar {
	
	private Spinner xiTongName;
	private EditText wangDianName;
	private Spinner wangDianLeiXing;
	private Spinner wangDianDengJi;
	private Spinner chengShi;
	private EditText diZhi;
	private ImageView diZhiDiTu;
	private ProgressBar diZhiProcess;
	/**
	 * Shared by the save request and the back navigation: it starts with id and dealerSystemId
	 * from the Intent, and IsSubmit adds the form values only after validation passes.
	 */
	private Map<String,String> argsForm = new HashMap<String, String>();//修改时的参数
	
	 private TextView zuoBiao;
	 private  Button qingChuZuoBiao;
	 private ProgressBar zuoBiaoProcess;
	 /**
	  * Null means no coordinate, so IsSubmit sends empty strings for both; the clear button sets
	  * both back to null.
	  */
	 private Double jingDu,weiDu;//修改之后的经度，纬度
	 /**
	  * While "1", the next successful location callback stores coordinates instead of overwriting
	  * the address; it is reset to "" once coordinates are stored or a failure arrives.
	  */
	 private String dingWeiType = "";//1的时候是坐标
	 /**
	  * Once true, tapping zuoBiao does nothing until the clear button resets it.
	  */
	 private Boolean zuoBiaoHasDingWei = false;//坐标是否定位回调了
	
	@Override
	protected void setLayoutResID() {
		// Reuses the add-outlet layout, which is why the yinCang section is hidden below.
		layoutResID = R.layout.activity_ke_hu_wang_dian_add;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			Intent intent = getIntent();
			
			// Returning early leaves the views unbound and starts no request, so the screen shows
			// an empty form.
			if (StringUtils.isEmpty(intent.getStringExtra("id"))) {
				ToastUtil.show("网点Id为空");
				return;
			}
			if (StringUtils.isEmpty(intent.getStringExtra("dealerSystemId"))) {
				ToastUtil.show("系统Id为空");
				return;
			}
			// Both extras must be present; a missing or non-numeric value makes parseDouble throw,
			// and the catch below then skips the rest of the setup.
			if (intent.hasExtra("longitude") && intent.hasExtra("latitude")) {
				this.jingDu = Double.parseDouble(intent.getStringExtra("longitude"));
				this.weiDu = Double.parseDouble(intent.getStringExtra("latitude"));
			}
			
			argsForm.put("id", intent.getStringExtra("id"));//网点Id
			argsForm.put("dealerSystemId", intent.getStringExtra("dealerSystemId"));//系统Id
			
			wangDianName = (EditText) findViewById(R.id.wangDianName);
			xiTongName = (Spinner) findViewById(R.id.xiTongName);
			wangDianLeiXing = (Spinner) findViewById(R.id.wangDianLeiXing);
			wangDianDengJi = (Spinner) findViewById(R.id.wangDianDengJi);
			chengShi = (Spinner) findViewById(R.id.chengShi);
			diZhi = (EditText) findViewById(R.id.diZhi);
			diZhiDiTu = (ImageView) findViewById(R.id.diZhiDiTu);
			findViewById(R.id.yinCang).setVisibility(View.GONE);//添加网点界面隐藏用的。
			diZhiProcess = (ProgressBar)findViewById(R.id.diZhiProcess);
			zuoBiaoProcess = (ProgressBar)findViewById(R.id.zuoBiaoProcess);
			zuoBiao = (TextView)findViewById(R.id.zuoBiao);
			qingChuZuoBiao = (Button)findViewById(R.id.qingChu);
			// Puts the coordinate row back into its unlocated state, so the next tap on zuoBiao
			// starts a fresh location request.
			qingChuZuoBiao.setOnClickListener(new View.OnClickListener() {//清除坐标
				@Override
				public void onClick(View v) {
					zuoBiao.setText("点击获取");
					zuoBiao.setTextColor(getResources().getColor(R.color.blue));
					jingDu = null;
					weiDu = null;
					dingWeiType = "";
					zuoBiaoHasDingWei = false;
				}
			});
			
			wangDianName.setText(intent.getStringExtra("name"));//网点名称
			diZhi.setText(intent.getStringExtra("address"));//地址
			
			// Name and system are fixed for an edit; the system spinner holds a single entry
			// anyway.
			wangDianName.setEnabled(false);//不可编辑
			xiTongName.setEnabled(false);
			
			// The icon stays hidden behind the progress bar until a location callback shows it
			// again; dingWeiType is normally "" here, so the result fills the address field.
			diZhiDiTu.setOnClickListener(new View.OnClickListener() {	//地图
				public void onClick(View v) {
					diZhiDiTu.setVisibility(View.GONE);
					diZhiProcess.setVisibility(View.VISIBLE);
					startDingWei();
				}
			});
			// Closed by closeProcess in WangDianAsyncTask's finally block, so it stays visible
			// until the option lists load or fail.
			showProcess(this);
			zuoBiao.setText("点击修改");
			zuoBiao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!zuoBiaoHasDingWei) {//坐标是否定位过了
						dingWeiType = "1";
						zuoBiaoProcess.setVisibility(View.VISIBLE);
						startDingWei();
					} 
				}
			});
			
			// The system spinner is built locally from Intent extras, while the other three
			// spinners need the server response.
			initXiTong(intent.getStringExtra("dealerSystemName"));
			new WangDianAsyncTask().execute(intent.getStringExtra("dealerSystemId"));
		} catch ( Exception e) {
			Log.e(WoDeWangDianUpdateActivity.class.toString(), "初始化网点失败。",e);
			ToastUtil.show("初始化我的网点修改失败");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	};

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		try {
			switch (item.getItemId()) {
			case R.id.menuBack:
				// The extras carry id and dealerSystemId, plus any form values a passed IsSubmit
				// has already written.
				ActivityUtil.startActivityClean(this, WoDeWangDianXiangQingActivity.class,argsForm);
				break;
			case R.id.menuSave:
				// The dialog opened here is closed in AddAsyncTask.onPostExecute's finally block,
				// whatever the result.
				if(IsSubmit()){
					ActivityUtil.showAlertDialog(this);
					new AddAsyncTask().execute();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// Reached for every item, including the handled back and save items.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Checks the fields in order (name, system, type, level, city, address) and stops at the first
	 * empty one; spinner emptiness is judged by getSelectedItem().toString(), so it depends on
	 * what the adapter returns for the placeholder entry.
	 */
	private Boolean IsSubmit(){
		if(StringUtils.isEmpty(wangDianName.getText().toString())){
			ToastUtil.show("网点名称不能为空!");
			CommonsUtil.setFocus(wangDianName);
			return false;
		}else if(xiTongName == null){
			ToastUtil.show("系统名称不能为空!");
			return false;
		}else if(StringUtils.isEmpty(xiTongName.getSelectedItem().toString())){
			ToastUtil.show("系统名称不能为空!");
			return false;
		}else if(wangDianLeiXing == null){
			ToastUtil.show("网点类型不能为空!");
			return false;
		}else if(StringUtils.isEmpty(wangDianLeiXing.getSelectedItem().toString())){
			ToastUtil.show("网点类型不能为空!");
			return false;
		}else if(wangDianDengJi == null){
			ToastUtil.show("网点等级不能为空!");
			return false;
		}else if(StringUtils.isEmpty(wangDianDengJi.getSelectedItem().toString())){
			ToastUtil.show("网点等级不能为空!");
			return false;
		}else if(chengShi == null){
			ToastUtil.show("城市不能为空!");
			return false;
		}else if(StringUtils.isEmpty(chengShi.getSelectedItem().toString())){
			ToastUtil.show("城市不能为空!");
			return false;
		}else if(StringUtils.isEmpty(diZhi.getText().toString())){
			ToastUtil.show("地址不能为空!");
			CommonsUtil.setFocus(diZhi);
			return false;
		}else{
			
			argsForm.put("dealersystemId",xiTongName.getSelectedItem().toString());
			argsForm.put("wdTypeId",wangDianLeiXing.getSelectedItem().toString());
			argsForm.put("wdLevelId",wangDianDengJi.getSelectedItem().toString());
			argsForm.put("dealerCityId",chengShi.getSelectedItem().toString());
			argsForm.put("name",wangDianName.getText().toString());
			argsForm.put("address",diZhi.getText().toString());
			// Coordinates are sent only as a pair. For example, after the clear button both are
			// null, so longitude and latitude go out as "".
			if (this.jingDu != null && this.weiDu != null) {
				if (!StringUtils.isEmpty(this.weiDu.toString()) && !StringUtils.isEmpty(jingDu.toString())) {
				argsForm.put("longitude",this.jingDu.toString());
				argsForm.put("latitude",this.weiDu.toString());
				}
			} else {
				argsForm.put("longitude","");
				argsForm.put("latitude","");
			}
			System.out.println("aaa维度"+argsForm.get("longitude"));
			System.out.println("aaa经度"+argsForm.get("latitude"));
			return true;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void initXiTong(String dealerSystemName){
		if(dealerSystemName != null){
			List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String,Object>>();
			
			Map<String,Object> mapNull = new HashMap<String,Object>();
			// A single entry whose title is the system name and whose value is the system id from
			// the Intent.
			mapNull.put("title", dealerSystemName);
			mapNull.put("value",  getIntent().getStringExtra("dealerSystemId"));
			listTypeArgs.add(mapNull);

			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listTypeArgs);
			xiTongName.setAdapter(adapter);
			xiTongName.setSelection(0);
		}
	}
	/**
	 * Index 0 is a "请选择" placeholder, so a matching server entry at i is selected as i + 1. For
	 * example, if the Intent's "type" equals the name at i = 1, selection is 2; with no match the
	 * placeholder stays selected, and with duplicate names the last match wins. Matching is by
	 * name, not id.
	 */
	@SuppressWarnings("unchecked")
	private void initLeiXing(JSONArray listJsonArray) throws JSONException{
		if(listJsonArray != null){	
			JSONObject obj;
			List<Map<String, Object>> listLeiXingArgs = new ArrayList<Map<String, Object>>();
			
			int iTmp = 0;
			String type = getIntent().getStringExtra("type");
			
			Map<String,Object> mapNull = new HashMap<String,Object>();
			mapNull.put("title", "请选择");
			mapNull.put("value", "");
			listLeiXingArgs.add(mapNull);
			
			for (int i = 0; i < listJsonArray.length(); i++) {
				obj = listJsonArray.optJSONObject(i);
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("title", obj.get("name"));
				String typeName = obj.getString("name");
				map.put("value", obj.get("id"));
				if (type.equals(typeName)) {
					iTmp = i + 1;
				}
				listLeiXingArgs.add(map);
			}

			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listLeiXingArgs);
			wangDianLeiXing.setAdapter(adapter);
			wangDianLeiXing.setSelection(iTmp);
		}
	}

	/**
	 * Same placeholder and i + 1 selection rule as initLeiXing, matched against the Intent's
	 * "level" extra.
	 */
	@SuppressWarnings("unchecked")
	private void initDengJi(JSONArray listJsonArray) throws JSONException{
		if(listJsonArray != null){	
			JSONObject obj;
			List<Map<String, Object>> listDengJiArgs = new ArrayList<Map<String, Object>>();
			int iTmp = 0;
			String type = getIntent().getStringExtra("level");
			
			Map<String,Object> mapNull = new HashMap<String,Object>();
			mapNull.put("title", "请选择");
			mapNull.put("value", "");
			listDengJiArgs.add(mapNull);
			
			
			for (int i = 0; i < listJsonArray.length(); i++) {
				obj = listJsonArray.optJSONObject(i);
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("title", obj.get("name"));
				String typeName = obj.getString("name");
				map.put("value", obj.get("id"));
				if (type.equals(typeName)) {
					iTmp = i + 1;
				}
				listDengJiArgs.add(map);
			}

			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listDengJiArgs);
			wangDianDengJi.setAdapter(adapter);
			wangDianDengJi.setSelection(iTmp);
		}
	}
	
	/**
	 * Same placeholder and i + 1 selection rule as initLeiXing, matched against the Intent's
	 * "addressCity" extra.
	 */
	@SuppressWarnings("unchecked")
	private void initChengShi(JSONArray listJsonArray) throws JSONException{
		if(listJsonArray != null){	
			JSONObject obj;
			List<Map<String, Object>> listChengShiArgs = new ArrayList<Map<String, Object>>();
			int iTmp = 0;
			String addressCity = getIntent().getStringExtra("addressCity");
			
			Map<String,Object> mapNull = new HashMap<String,Object>();
			mapNull.put("title", "请选择");
			mapNull.put("value", "");
			listChengShiArgs.add(mapNull);
			
			
			for (int i = 0; i < listJsonArray.length(); i++) {
				obj = listJsonArray.optJSONObject(i);
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("title", obj.get("name"));
				String typeName = obj.getString("name");
				map.put("value", obj.get("id"));
				if (addressCity.equals(typeName)) {
					iTmp = i + 1;
				}
				listChengShiArgs.add(map);
			}

			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listChengShiArgs);
			chengShi.setAdapter(adapter);
			chengShi.setSelection(iTmp);
		}
	}
	
	@Override
	public void dingWeiChengGongHuiDiao(Double longitude, Double latitude,
			String address) {
		
		// Coordinate path: success stores the pair and locks the zuoBiao row; null coordinates
		// leave the row tappable and show a hint about the network.
		if ("1".equals(dingWeiType)) {
			zuoBiao.setText("点击修改,默认不变更");
			if (longitude != null && latitude != null) {
				zuoBiao.setTextColor(Color.BLACK);
				zuoBiao.setText("已获取坐标");
				jingDu = longitude;
				weiDu = latitude;
				zuoBiaoHasDingWei = true;
				dingWeiType = "";
			} else {
				zuoBiaoHasDingWei = false;
				zuoBiao.setText("点击修改");
				ToastUtil.show("坐标获取失败，请选择较好的网络环境");
			}
			zuoBiaoProcess.setVisibility(View.GONE);
		} else {
			// Address path, used by the map icon: the located address replaces whatever the user
			// typed.
			diZhi.setText(address);
			ToastUtil.show("定位成功");
		}
		
		// After a stored pair dingWeiType is already "", so this only resets state when the
		// coordinate request returned nulls.
		if ("1".equals(dingWeiType)) {
			zuoBiaoHasDingWei = false;
			dingWeiType = "";
		}
		// Restores both the map icon and the coordinate spinner, because the callback cannot tell
		// which button started the request.
		diZhiDiTu.setVisibility(View.VISIBLE);
		diZhiProcess.setVisibility(View.GONE);
		zuoBiaoProcess.setVisibility(View.GONE);
	};
	
	@Override
	public void dingWeiShiBaiHuiDiao(String why) {
		// A failed coordinate request is reset here so that the next tap on zuoBiao tries again.
		if ("1".equals(dingWeiType)) {
			zuoBiaoHasDingWei = false;
			dingWeiType = "";
		}
		
		diZhiDiTu.setVisibility(View.VISIBLE);
		diZhiProcess.setVisibility(View.GONE);
		
		ToastUtil.show(why);
		
		if ("1".equals(dingWeiType)) {
			zuoBiaoHasDingWei = false;
			dingWeiType = "";
		}
		
		diZhiDiTu.setVisibility(View.VISIBLE);
		diZhiProcess.setVisibility(View.GONE);
		zuoBiaoProcess.setVisibility(View.GONE);
	}
	
	private class AddAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				// Posts the whole argsForm as built by IsSubmit; any exception leaves resultStr
				// null, which onPostExecute treats as no response.
				resultStr = HttpUtils.httpPost("/app/sale/dealer/wangdian/wangdian-edit.action",argsForm);
				LogUtil.logDebug("修改",resultStr);
			} catch (Exception e) {
				LogUtil.logError( getClass().toString(), "读取修改出错", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				
				// On a null or unsuccessful response it returns early, and finally still closes
				// the dialog. On success it shows the server's msg and returns to the outlet list
				// with no extras.
				JSONObject jsonObject = JsonUtils.getJSONObject(WoDeWangDianUpdateActivity.this,resultStr); 
				if (jsonObject == null) {
					return ;
				}
				if (!JsonUtils.isReturnRight(WoDeWangDianUpdateActivity.this, jsonObject)) {
					return ;
				}
				
				ToastUtil.show(jsonObject.getString("msg"));
				ActivityUtil.startActivityClean(WoDeWangDianUpdateActivity.this,WoDeWangDianActivity.class, new HashMap<String,String>());
				
			}catch (Exception e) {
				LogUtil.logError( getClass().toString(), "修改失败",e);
				ToastUtil.show("修改失败。");
			}finally{
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	private class WangDianAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				Map<String,String> map = new HashMap<String, String>();
				// Only the system id is sent; params[0] is the Intent's dealerSystemId from
				// initActivity.
				map.put("dealersystemId", params[0]);
				resultStr = HttpUtils.httpPost("/app/sale/dealer/wangdian/wangdian-add-ui.action",map);
				LogUtil.logDebug("我的网点修改前置",resultStr);
			} catch (Exception e) {
				LogUtil.logError( getClass().toString(), "网点修改前置出错", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				
				JSONObject jsonObject = JsonUtils.getJSONObject(WoDeWangDianUpdateActivity.this,resultStr);
				if(jsonObject == null){
					return ;
				}
				if (!JsonUtils.isReturnRight(WoDeWangDianUpdateActivity.this, jsonObject)) {
					return ;
				}
				
				// Order matters: if "types" or "levels" is missing, getJSONArray throws and the
				// spinners after it stay empty.
				initLeiXing(jsonObject.getJSONArray("types"));
				initDengJi(jsonObject.getJSONArray("levels"));
				initChengShi(jsonObject.getJSONArray("dealerCitys"));
			}catch (Exception e) {
				LogUtil.logError( getClass().toString(), "初始化我的网点详情失败",e);
				ToastUtil.show("初始化我的网点详情失败。");
			}finally{
				closeProcess();
			}
		}
	}
}
