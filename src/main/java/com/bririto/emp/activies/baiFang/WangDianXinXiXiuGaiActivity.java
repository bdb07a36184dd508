/*
 * Edits an outlet record. Name, system and city are filled from the launching intent and locked,
 * and the address can be typed or filled from a network-only AMap location fix. The argsFrom map
 * carries the request parameters through the whole screen: initActivity seeds it, InitAsyncTask
 * posts it to load the type and level choices, and a save adds the form fields before AsynTask
 * posts it to the edit endpoint. On a successful save, back() passes the same map on to the detail
 * screen. The location manager is created on the first tap of the address icon and released by
 * deactivate on the first fix or when the activity is destroyed.
 */
package com.bririto.emp.activies.baiFang;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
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
 *网点修改页面
 *
 */
public class WangDianXinXiXiuGaiActivity extends BaseMenuSherlockActionBar implements AMapLocationListener {
	
	/**
	 * Shared request parameters. Because the load request runs before any save, it carries only
	 * visitDailyId, id and currentTab.
	 */
	private Map<String, String> argsFrom = new HashMap<String, String>();
	//名称
	private EditText mingCheng;
	//系统
	private TextView xiTong;
	//城市
	private TextView chengShi;
	//类型
	private Spinner leiXing;
	//等级
	private Spinner dengJi;
	
	//网点地址
	private EditText wangDianDiZhi;
	//获取地址
	private ImageView huoQuDiZhi;

	/**
	 * Null until the address icon is tapped; deactivate releases it and sets it back to null.
	 */
	private LocationManagerProxy aMapLocManager = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
			case R.id.menuBack: //返回
				back();
				break;
			case R.id.menuSave: //保存
				// Each failed check shows a toast and breaks out of the switch before any request
				// starts. Values already put stay in argsFrom, for example the name when the type
				// is empty, and a later save overwrites them.
				String name = mingCheng.getText().toString();
				if(StringUtils.isEmpty(name)){
					ToastUtil.show(this, "网点名称不能为空");
					break;
				}
				argsFrom.put("name", name);

				// Taken from the intent extra, not from a view; a missing extra is stored as null.
				argsFrom.put("dealersystemId", getIntent().getStringExtra("dealerSystemId"));

				// The spinner has no selected item until InitAsyncTask has set its adapter; an
				// empty value is then reported like any other empty field.
				Object leiXingItem = leiXing.getSelectedItem();
				String leiXingVal = leiXingItem == null ? "" : leiXingItem.toString();
				if(StringUtils.isEmpty(leiXingVal)){
					ToastUtil.show(this, "类型不能为空");
					break;
				}
				argsFrom.put("wdTypeId", leiXingVal);

				Object dengJiItem = dengJi.getSelectedItem();
				String dengJiVal = dengJiItem == null ? "" : dengJiItem.toString();
				if(StringUtils.isEmpty(dengJiVal)){
					ToastUtil.show(this, "等级不能为空");
					break;
				}
				argsFrom.put("wdLevelId", dengJiVal);

				argsFrom.put("dealerCityId", getIntent().getStringExtra("suozaiCityId"));

				String addressVal = wangDianDiZhi.getText().toString();
				if(StringUtils.isEmpty(addressVal)){
					ToastUtil.show(this, "网点地址不能为空");
					break;
				}
				argsFrom.put("address", addressVal);
				argsFrom.put("currentTab", getIntent().getStringExtra("currentTab"));

				// The dialog opened here is closed in AsynTask.onPostExecute, including its
				// finally block.
				ActivityUtil.showAlertDialog(this);
				// A fresh task is created for each save, since an AsyncTask instance can run only
				// once.
				new AsynTask().execute();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	//返回处理
	private void back(){
		// The detail screen receives the whole accumulated map, including fields added by a save.
		ActivityUtil.startActivityClean(this, WangDianBaiFangXiangQingActivity.class, argsFrom);
	}
	
	/**
	 *保存网点修改信息
	 */
	private class AsynTask extends AsyncTask<String, Integer, String> {

		
		@Override
		protected String doInBackground(String... params) {
			try {
				String url="/app/sale/dealer/wangdian/wangdian-edit.action";
				// On any exception this returns null, and onPostExecute then passes null to
				// JsonUtils.getJSONObject.
				String dakaJieGuo=HttpUtils.httpPost(url, argsFrom);
				Log.e("dakaJieGuo==", dakaJieGuo);
				return dakaJieGuo;
			} catch (Exception e) {
				LogUtil.logError(WangDianXinXiXiuGaiActivity.class.toString(), "保存失败", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);

				JSONObject resultObj = JsonUtils.getJSONObject(WangDianXinXiXiuGaiActivity.this,result);
				if(resultObj==null){
					return;
				}

				if(!JsonUtils.isReturnRight(WangDianXinXiXiuGaiActivity.this,resultObj)){
					return;
				}
				// getBoolean and getString throw JSONException when the key is missing, which
				// lands in the catch and shows "保存失败".
				Boolean rsult = resultObj.getBoolean("result");                      //是否成功
				String msg = resultObj.getString("msg");                //返回msg
				ActivityUtil.closeAlertDialog();                            //关闭alert
				// On success the screen navigates back; the server's msg is shown as a toast
				// either way.
				if(rsult){
					back();
				}
				ToastUtil.show(WangDianXinXiXiuGaiActivity.this,msg);
			} catch (Exception e) {
				LogUtil.logError(WangDianXinXiXiuGaiActivity.class.toString(), "保存失败", e);
				ToastUtil.show(WangDianXinXiXiuGaiActivity.this,"保存失败");
			}finally {
				// Runs on early returns and exceptions too, so the dialog never stays open after
				// the task.
				ActivityUtil.closeAlertDialog();                            //关闭alert
			}

		}

	}
	
	
	
	@Override
	public void setLayoutResID() {
		// Supplies the layout id through the inherited layoutResID field.
		layoutResID = R.layout.activity_wd_xin_xi_xiu_gai;
	}


	@Override
	public void initActivity(Bundle savedInstanceState) {
			try {
				//得到来自上个界面的参数
				argsFrom.put("visitDailyId", getIntent().getStringExtra("visitDailyId"));
				argsFrom.put("id", getIntent().getStringExtra("wangdianId"));
				argsFrom.put("currentTab", getIntent().getStringExtra("currentTab"));
				
				mingCheng = (EditText) findViewById(R.id.mingCheng);
				mingCheng.setText(getIntent().getStringExtra("wangdianName"));
				// Locked, but its text is still read and sent as "name" on save.
				mingCheng.setEnabled(false);
				
				xiTong = (TextView) findViewById(R.id.xiTong);
				xiTong.setText(getIntent().getStringExtra("dealerSystemName"));
				xiTong.setEnabled(false);
				
				
				chengShi = (TextView) findViewById(R.id.chengShi);
				chengShi.setText(getIntent().getStringExtra("suozaiCityName"));
				chengShi.setEnabled(false);
				
				//类型
				leiXing = (Spinner) findViewById(R.id.leiXing);
				//等级
				dengJi = (Spinner) findViewById(R.id.dengJi);
				//类型、 等级不可进行操作
				leiXing.setEnabled(false);
				// With both spinners disabled, their values stay at the selections InitAsyncTask
				// picks from the typeId and levelId extras.
				dengJi.setEnabled(false);
				
				//网点地址
				wangDianDiZhi = (EditText) findViewById(R.id.wangDianDiZhi);
				wangDianDiZhi.setText(getIntent().getStringExtra("address"));
				
				//获取地址
				huoQuDiZhi = (ImageView)findViewById(R.id.huoQuDiZhi);
				huoQuDiZhi.setOnClickListener(new View.OnClickListener() {
					//获取地址监听
					@Override
					public void onClick(View v) {
						aMapLocManager = LocationManagerProxy.getInstance(WangDianXinXiXiuGaiActivity.this);
						//纯网络定位，最短间隔2000毫秒，距离间隔10米
						aMapLocManager.setGpsEnable(false);
						// Provider "lbs" with a 2000 ms minimum interval and a 10 m minimum
						// distance; results arrive in onLocationChanged(AMapLocation).
						aMapLocManager.requestLocationUpdates("lbs", 2000, 10, WangDianXinXiXiuGaiActivity.this);
					}
				});
				
				//初始化等级和类型
				new InitAsyncTask().execute();
				
			} catch (Exception e) {
				// Any setup failure is only logged; the screen stays open with whatever was set so
				// far.
				Log.e(WangDianXinXiXiuGaiActivity.class.toString(), "初始化失败。", e);
			}
	}
	
	
	/**
	 * 异步加载任务，初始化。
	 *
	 */
	private class InitAsyncTask extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try {
				// The reply must hold "levels" and "types" arrays, which are read by initDengJi
				// and initLeiXing.
				String url="/app/sale/dealer/wangdian/wangdian-edit-ui.action";
				String resultStr=HttpUtils.httpPost(url, argsFrom);
				return resultStr;
			} catch (Exception e) {
				LogUtil.logError(WangDianXinXiXiuGaiActivity.class.toString(), "初始化失败", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);

				JSONObject resultObj = JsonUtils.getJSONObject(WangDianXinXiXiuGaiActivity.this,resultStr);
				if(resultObj==null){
					return;
				}

				if(!JsonUtils.isReturnRight(WangDianXinXiXiuGaiActivity.this,resultObj)){
					return;
				}

				//得到等级列表数据
				initDengJi(resultObj);
				
				//得到类型列表数据
				initLeiXing(resultObj);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化出错", e);
				ToastUtil.show(WangDianXinXiXiuGaiActivity.this,"初始化出错");
			} finally {
				// Called on every path, including the early returns.
				closeProcess();
			}
		}
		
		/**
		 * 加载类型列表
		 * @param resultObj
		 * @throws JSONException
		 */
		private void initLeiXing(JSONObject resultObj) throws JSONException {
			// Builds title/value rows and picks the index whose id equals the typeId extra (held
			// in the variable levelId). For example, types [{id:"a"},{id:"b"}] with typeId "b"
			// gives sort = 1; with no match, sort stays 0. If the extra is missing, equals throws,
			// and onPostExecute catches it.
			JSONArray objArray = resultObj.getJSONArray("types");
			String levelId = getIntent().getStringExtra("typeId");
			
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			
			JSONObject obj;
			Map<String, Object> item;
			String id;
			Integer sort=0;
			for(int i=0;i<objArray.length();i++){
				obj = objArray.optJSONObject(i);
				item = new HashMap<String, Object>();
				item.put("title", obj.getString("name"));
				id = obj.getString("id");
				
				item.put("value", id);
				list.add(item);
				// With duplicate ids, the last matching index wins.
				if(levelId.equals(id)){
					sort=i;
				}
			}
			
			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(WangDianXinXiXiuGaiActivity.this, list);
			leiXing.setAdapter(adapter);
			if(sort!=null){
				leiXing.setSelection(sort, true);
			}
		}

		/**
		 * 加载等级列表
		 * @param resultObj
		 * @throws JSONException
		 */
		private void initDengJi(JSONObject resultObj) throws JSONException {
			// Same matching as initLeiXing, against the "levels" array and the levelId extra.
			JSONArray objArray = resultObj.getJSONArray("levels");
			String levelId = getIntent().getStringExtra("levelId");
			
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			
			JSONObject obj;
			Map<String, Object> item;
			String id;
			Integer sort=0;
			for(int i=0;i<objArray.length();i++){
				obj = objArray.optJSONObject(i);
				item = new HashMap<String, Object>();
				item.put("title", obj.getString("name"));
				id = obj.getString("id");
				
				item.put("value", id);
				list.add(item);
				if(levelId.equals(id)){
					sort=i;
				}
			}
			
			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(WangDianXinXiXiuGaiActivity.this, list);
			dengJi.setAdapter(adapter);
			if(sort!=null){
				dengJi.setSelection(sort, true);
			}
		}
	}

	/**
	 * These android.location callbacks do nothing; fixes arrive through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
	
	@Override
	protected void onDestroy() {
		// Stops location updates before the activity is torn down.
		deactivate();
		super.onDestroy();
	}

	/**
	 * 停止定位
	 */
	public void deactivate() {
		try{
			if (aMapLocManager != null) {
				// The listener is removed before the proxy is destroyed. The field is cleared on
				// every path, so a second call does nothing.
				aMapLocManager.removeUpdates(this);
				aMapLocManager.destory();
			}
			aMapLocManager = null;
		}catch (Exception e) {
			Log.e(this.getClass().toString(), "停止定位失败", e);
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		try{
			Log.e("定位完成","定位完成onLocationChanged");
			if(location != null){
				// Updates stop at the first non-null fix, so one fix fills the address.
				deactivate();
				String wanDianDiZhi="";
				Bundle locBundle = location.getExtras();
				if(locBundle != null){
					// Spaces are stripped from the "desc" extra, so "A B C" becomes "ABC". If
					// "desc" is absent, the resulting exception is logged and the address stays
					// unchanged.
					wanDianDiZhi+=locBundle.getString("desc").replaceAll(" ", "");
				}
				wangDianDiZhi.setText(wanDianDiZhi);
			}
		}catch (Exception e) {
			Log.e(this.getClass().toString(), "定位出错", e);
		}
	}


}
