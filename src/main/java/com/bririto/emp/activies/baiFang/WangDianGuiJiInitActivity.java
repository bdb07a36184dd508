/*
 * Lets the user pick a day and shows that day's outlet visit route on a map. The date field starts
 * at today and opens a date picker. The confirm button checks that the field is not empty, shows a
 * progress dialog and starts a task that posts the date to the server. The reply's guijis array is
 * split into index-aligned lists of longitude, latitude, address, outlet name and numbered title,
 * which go as extras to BasicMapGuiJiActivity. The back button and the back menu item both finish
 * the activity.
 */
package com.bririto.emp.activies.baiFang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.activity.BasicMapGuiJiActivity;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WangDianGuiJiInitActivity 
	extends BaseMenuSherlockActionBar 
	{
	private EditText guiJiRiQi;//轨迹日期
	private Button fanHui;
	private Button queDing;
	
	@Override
	protected void setLayoutResID() {
		// Only assigns layoutResID; the base class reads it.
		layoutResID = R.layout.activity_qian_dao_gui_ji_ri_qi;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try{
			guiJiRiQi = (EditText)this.findViewById(R.id.guiJiRiQi);
			// Defaults to today in DateUtils.DATE_PATTERN_FORMAT, the same text later sent as
			// baiFangDate.
			guiJiRiQi.setText(DateUtils.DATE_PATTERN_FORMAT.format(new Date()));
			//点击日期控件，日期弹出
			CommonsUtil.initDatePickerDialog(guiJiRiQi, this);
			
			fanHui = (Button)findViewById(R.id.fanHui);
			fanHui.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						WangDianGuiJiInitActivity.this.finishActivity();
					}catch(Exception e){
						LogUtil.logError(getClass().toString(), "返回失败", e);
						ToastUtil.show("返回失败");
					}
				}
			});
			
			queDing = (Button)findViewById(R.id.queDing);
			queDing.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						//查询show轨迹
						String riQi = guiJiRiQi.getText().toString();
						// A cleared field stops here, before any dialog or request starts.
						if(StringUtils.isEmpty(riQi)){
							ToastUtil.show("请选择日期");
							return;
						}
						// This dialog is closed in the task's finally block, whatever
						// onPostExecute does.
						ActivityUtil.showAlertDialog(WangDianGuiJiInitActivity.this);
						// A new task per click, because an AsyncTask instance can execute only
						// once.
						new InitAsyncTask().execute();
					}catch(Exception e){
						LogUtil.logError(getClass().toString(), "返回失败", e);
						ToastUtil.show("返回失败");
					}
				}
			});
		}catch(Exception e){
			LogUtil.logError(WangDianGuiJiInitActivity.class.toString(), "查看详情失败。", e);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			if(item.getItemId() == R.id.menuBack){
				finishActivity();
			}
		}catch(Exception e){
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// super is still called after finishing, so the base class also sees the selection.
		return super.onOptionsItemSelected(item);
	}
	
	private class InitAsyncTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			try{
				//查询网点轨迹
				String url = "/app/daily/customervisit/customervisitdailymain/customervisitdailymain-lujing.action";
				Map<String, String> args = new HashMap<String, String>();
				// The date is read from the field when the task runs, not when the button was
				// clicked.
				args.put("baiFangDate", guiJiRiQi.getText().toString());
				String jsonStr = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("", jsonStr);
				return jsonStr;
			}catch(Exception e){
				LogUtil.logError(getClass().toString(), "读取出错", e);
			}
			// Errors are logged and null is returned, which onPostExecute passes to
			// JsonUtils.getJSONObject.
			return null;
		}
		@Override
		protected void onPostExecute(String resultStr) {
			try{
				super.onPostExecute(resultStr);
				JSONObject result = JsonUtils.getJSONObject(WangDianGuiJiInitActivity.this, resultStr);
				if(result == null){
					return;
				}
				if(!JsonUtils.isReturnRight(WangDianGuiJiInitActivity.this, result)){
					return;
				}
				// A missing or an empty guijis array both end in the same toast, e.g.
				// 沒有<date>的拜访信息, and no map is opened.
				if(!result.has("guijis")){
					ToastUtil.show("沒有"+guiJiRiQi.getText().toString()+"的拜访信息");
					return;
				}
				JSONArray guiJis = result.getJSONArray("guijis");
				if(guiJis==null || guiJis.length()<1){
					ToastUtil.show("沒有"+guiJiRiQi.getText().toString()+"的拜访信息");
					return;
				}
				ArrayList<String> jingDus = new ArrayList<String>();
				ArrayList<String> weiDus = new ArrayList<String>();
				ArrayList<String> titles = new ArrayList<String>();
				ArrayList<String> diZhis = new ArrayList<String>();
				ArrayList<String> wdNames = new ArrayList<String>();
				// The five lists stay index-aligned: entry i of each describes the same stop, in
				// the order the server returned them.
				for(int i=0; i<guiJis.length(); i++){
					JSONObject guiJiJson = guiJis.optJSONObject(i);
					jingDus.add(guiJiJson.getString("longitude"));
					weiDus.add(guiJiJson.getString("latitude"));
					diZhis.add(guiJiJson.getString("address"));
					wdNames.add(guiJiJson.getString("wdName"));
					// Titles are numbered from 1: for i=0 with wdName A and dingWeiTime T the
					// title is "1.A  T", with two spaces. A missing key in any element throws into
					// the catch block, so no map opens.
					titles.add((i+1)+"."+wdNames.get(i)+"  "+guiJiJson.getString("dingWeiTime"));
				}
				
				Intent intent = new Intent(WangDianGuiJiInitActivity.this, BasicMapGuiJiActivity.class);
				intent.putStringArrayListExtra("titles", titles);
				intent.putStringArrayListExtra("jingDus", jingDus);
				intent.putStringArrayListExtra("weiDus", weiDus);
				intent.putStringArrayListExtra("diZhis", diZhis);
				intent.putStringArrayListExtra("wdNames", wdNames);
				intent.putExtra("hiddenCurrentWeiZhi", "");
				ActivityUtil.startActivity(WangDianGuiJiInitActivity.this, intent);
			}catch(Exception e){
				LogUtil.logError(getClass().toString(), "初始化网点轨迹失败", e);
				ToastUtil.show("初始化网点轨迹详情失败。");
			}finally{
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
