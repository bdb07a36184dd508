/*
 * Runs a visit summary form with a next-visit date, a next-visit goal and a summary of this visit,
 * and posts it to the visit record. Save checks each field in turn and stores it in argsFrom, adds
 * the record id and type "8", and runs AsynTask. AsynTask posts the whole map. On a true result,
 * back() reopens the detail page with that same map.
 */
package com.bririto.emp.activies.baiFang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaiFangXiaoJieActivity extends BaseMenuSherlockActionBar {
	
	private EditText xiaCiRiQi;
	private EditText muBiao;
	private EditText xiaoJie;
	/**
	 * Shared by navigation and upload: it holds visitDailyId and currentTab from init, then the
	 * form fields after Save, and back() and AsynTask both send the entire map.
	 */
	private Map<String,String> argsFrom = new HashMap<String,String>();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu); 
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		case R.id.menuBack:
			back();
			break;
		case R.id.menuSave:
			// Each field is checked and then stored before the next one; a failed check breaks
			// out, leaving earlier fields in the map, and the next Save overwrites them.
			String xiaCiDateVal = xiaCiRiQi.getText().toString();
			if(StringUtils.isEmpty(xiaCiDateVal)){
				ToastUtil.show(this,"下次拜访日期不能为空");
				break;
			}
			argsFrom.put("xiacibaifangDate",xiaCiDateVal);
			String muBiaoVal = muBiao.getText().toString();
			if(StringUtils.isEmpty(muBiaoVal)){
				ToastUtil.show(this,"下次拜访目标不能为空");
				break;
			}
			argsFrom.put("xiacibaifangmubiao",muBiaoVal);
			String xiaoJieVal = xiaoJie.getText().toString();
			if(StringUtils.isEmpty(xiaoJieVal)){
				ToastUtil.show(this,"本次小结不能为空");
				break;
			}
			argsFrom.put("jixiaojieguo",xiaoJieVal);
			// "8" sets this request apart from the sign-out page, which posts to the same action
			// with "9".
			argsFrom.put("uploadUIIdType","8");
			argsFrom.put("id", getIntent().getStringExtra("visitDailyId"));
			argsFrom.put("currentTab", getIntent().getStringExtra("currentTab"));
			ActivityUtil.showAlertDialog(this);
			new AsynTask().execute();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void back() {
		ActivityUtil.startActivityClean(this, WangDianBaiFangXiangQingActivity.class, argsFrom);
	}

	@Override
	public void setLayoutResID() {
		layoutResID=R.layout.activity_bai_fang_xiao_jie;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
			try{
				// Stored at start so back() can pass visitDailyId and currentTab even when Save never ran.
				argsFrom.put("visitDailyId",getIntent().getStringExtra("visitDailyId"));
				argsFrom.put("currentTab", getIntent().getStringExtra("currentTab"));
				xiaCiRiQi = (EditText) findViewById(R.id.xiaCiRiQi);
				// Attaches a date picker to the date field.
				CommonsUtil.initDatePickerDialog(xiaCiRiQi,this);
				muBiao = (EditText) findViewById(R.id.muBiao);
				xiaoJie = (EditText) findViewById(R.id.xiaoJie);
			}catch (Exception e){
				Log.e(BaiFangXiaoJieActivity.class.toString(),"初始化失败。",e);
			}
	}
	
	private class AsynTask extends AsyncTask<String,Integer,String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				String url = "/app/daily/customervisit/customervisitdaily/customervisitdaily-edit.action";
				// argsFrom is read here on the background thread, so every key goes to the server,
				// including the visitDailyId and currentTab navigation entries.
				String dakaJieGuo = HttpUtils.httpPost(url,argsFrom);
				Log.e("dakaJieGuo==",dakaJieGuo);
				return dakaJieGuo;
			} catch (Exception e) {
				LogUtil.logError(BaiFangXiaoJieActivity.class.toString(),"保存失败",e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try{
				super.onPostExecute(result);
				JSONObject jsonObject = JsonUtils.getJSONObject(BaiFangXiaoJieActivity.this,result);
				if(jsonObject == null){
					return;
				}
				if(!JsonUtils.isReturnRight(BaiFangXiaoJieActivity.this,jsonObject)){
					return;
				}
				Boolean jieGuo = jsonObject.getBoolean("result");
				String msg = jsonObject.getString("msg");
				ActivityUtil.closeAlertDialog();
				// Only a true result returns to the detail page; the server message is shown
				// either way, and the finally block closes the dialog opened by Save.
				if(jieGuo){
					back();
				}
				ToastUtil.show(BaiFangXiaoJieActivity.this, msg);
			}catch (Exception e){
				LogUtil.logError(BaiFangXiaoJieActivity.class.toString(),"保存失败",e);
				ToastUtil.show(BaiFangXiaoJieActivity.this,"保存失败");
			}finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
