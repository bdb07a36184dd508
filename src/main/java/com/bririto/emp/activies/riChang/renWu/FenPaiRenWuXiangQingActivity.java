/*
 * Shows one task the user assigned, along with its feedback entries. On start it reads "taskId"
 * from the launching intent, opens a progress dialog and starts two independent background POSTs,
 * one for the task details and one for the feedback list. The detail task fills the text fields
 * and copies the task's values into argsForm, and the add menu item hands that map to the update
 * screen. The feedback task either adds one inflated row per entry or hides the feedback section,
 * and it is where the dialog gets closed.
 */
package com.bririto.emp.activies.riChang.renWu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FenPaiRenWuXiangQingActivity extends BaseMenuSherlockActionBar{
	/**
	 * Starts empty and is filled only after the detail response has been parsed. If the add item
	 * is tapped before that, or after a parse failure, the update screen receives an empty map or
	 * only the keys put before the failure.
	 */
	private Map<String, String> argsForm=new HashMap<String, String>();
	private LinearLayout fanKuiXinXiLayout;
	@Override
	protected void setLayoutResID() {
		layoutResID=R.layout.activity_ren_wu_xiang_qing;
	}
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try{
			fanKuiXinXiLayout=(LinearLayout)findViewById(R.id.fanKuiXinXiLayout);
			Intent intent = getIntent();
			// A missing or empty taskId shows a toast and returns early, so no dialog is opened
			// and no request is sent.
			if(StringUtils.isEmpty(intent.getStringExtra("taskId"))){
				ToastUtil.show("id不能为空");
				return;
			}else{
			  // This dialog is closed only in the finally block of
			  // FanKuiXinXiAsyncTask.onPostExecute, not when the detail task finishes.
			  ActivityUtil.showAlertDialog(this);	
			  // Either task may finish first; they write to separate views, so their order does
			  // not matter.
			  new ViewAsyncTask().execute(intent.getStringExtra("taskId"));
			  new FanKuiXinXiAsyncTask().execute(intent.getStringExtra("taskId"));
			}
		}catch (Exception e) {
			LogUtil.logError(FenPaiRenWuXiangQingActivity.class.toString(), "查看我分派的任务详情失败。", e);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_add, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 try {
		   	int id = item.getItemId();
		   	if(id==R.id.menuBack){
				Map<String, String> args=new HashMap<String, String>();
				args.put("currentTab", "1");//我分派的
	   			ActivityUtil.startActivityClean(this,RenWuGuanLiActivity.class,args);
	   		}else if(id==R.id.menuAdd){
	   			ActivityUtil.startActivityClean(this,FenPaiRenWuUpdateActivity.class,argsForm);
	   		}
		 }catch (Exception e) {
		   	LogUtil.logError(getClass().toString(), "操作失败", e);
	    	ToastUtil.show("操作失败");
		 }
		// The superclass is also called for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
 	 * 任务详情信息请求
 	 */
 	private class ViewAsyncTask extends AsyncTask<String,String,String>{
		/**
		 * Only the first vararg is used. Any exception is logged and null is passed on to
		 * onPostExecute.
		 */
		protected String doInBackground(String... taskId) {
			try{
				// This local map shadows the activity's argsForm field, so the request parameters
				// never reach the field.
				Map<String,String>argsForm=new HashMap<String, String>();
				argsForm.put("taskId",taskId[0]);
				String str=HttpUtils.httpPost("/app/daily/task/mytask/mytask-task-view.action", argsForm);
				LogUtil.logDebug("详情信息", str);
				return str;
			}catch(Exception e){
				LogUtil.logError(getClass().toString(), "详情信息请求失败", e);
			}
			return null;
		}
		
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject jsonObject=JsonUtils.getJSONObject(FenPaiRenWuXiangQingActivity.this, resultStr);
				if(jsonObject==null){return;}
				if(!JsonUtils.isReturnRight(FenPaiRenWuXiangQingActivity.this, jsonObject)){return;}
				JSONArray jsonArray = jsonObject.getJSONArray("task");
				// Only the first element of "task" is read. An empty array gives null here, and
				// the next get call throws, which ends in the "初始化失败" toast.
				JSONObject jsonObj=jsonArray.optJSONObject(0);
				TextView zhuTi=(TextView)findViewById(R.id.zhuTi);
				zhuTi.setText(jsonObj.get("subject").toString());
				
				TextView fenPaiRen=(TextView)findViewById(R.id.fenPaiRen);
				fenPaiRen.setText(jsonObj.get("alertPerson").toString());
				
				TextView zhiXingRen=(TextView)findViewById(R.id.zhiXingRen);
				zhiXingRen.setText(jsonObj.get("executors").toString());
				
				TextView fenPaiRiQi=(TextView)findViewById(R.id.fenPaiRiQi);
				fenPaiRiQi.setText(jsonObj.get("allotTime").toString());
				
				TextView wanChengRiQi=(TextView)findViewById(R.id.wanChengRiQi);
				wanChengRiQi.setText(jsonObj.get("appointTime").toString());
				
				TextView neiRong=(TextView)findViewById(R.id.neiRong);
				neiRong.setText(filterHtml(jsonObj.get("contents").toString()));//内容去掉HTML标签,便于标签不规范，不显示
				
				String priName="";
				// jsonObj.get returns the stored object, so a match needs pri to arrive as a JSON
				// string. A numeric 0 is an Integer, which never equals "0", and the label stays
				// empty.
				if("0".equals(jsonObj.get("pri"))){priName="重要且紧急";}else if("1".equals(jsonObj.get("pri"))){priName="重要但不紧急";}else if("2".equals(jsonObj.get("pri"))){priName="不重要但紧急 ";}else if("9".equals(jsonObj.get("pri"))){priName="不重要不紧急";}
				TextView youXianJi=(TextView)findViewById(R.id.youXianJi);
				youXianJi.setText(priName);
				
				String stateName="";
				// Same rule as pri: state must be a string "0", "1", "2" or "3", otherwise the
				// label stays empty.
				if("0".equals(jsonObj.get("state"))){stateName="尚未开始";}else if("1".equals(jsonObj.get("state"))){stateName="正在进行";}else if("2".equals(jsonObj.get("state"))){stateName="已经完成";}else if("3".equals(jsonObj.get("state"))){stateName="已延期";}
				TextView jinDu=(TextView)findViewById(R.id.jinDu);
				jinDu.setText(stateName);
				
				// toString turns non-string values into text, so a numeric id 42 is stored as
				// "42".
				argsForm.put("taskId", jsonObj.get("id").toString());//任务id
				argsForm.put("subject", jsonObj.get("subject").toString());//标题
				argsForm.put("alertPerson", jsonObj.get("alertPerson").toString());//分派人
				argsForm.put("executors", jsonObj.get("executors").toString());//执行人
				argsForm.put("executorIds", jsonObj.get("executorIds").toString());//执行人Id
				argsForm.put("allotTime", jsonObj.get("allotTime").toString());//分派日期
				argsForm.put("appointTime", jsonObj.get("appointTime").toString());//完成日期
				argsForm.put("contents", filterHtml(jsonObj.get("contents").toString()));//内容去掉HTML标签,便于标签不规范，不显示
				argsForm.put("pri", jsonObj.get("pri").toString());//优先级
				argsForm.put("state", jsonObj.get("state").toString());//进度
			}catch(Exception e){
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(FenPaiRenWuXiangQingActivity.this, "初始化失败");
			}
		}
	}
 	
 	
 	
  /**
 	 * 反馈信息请求
 	 */
 	private class FanKuiXinXiAsyncTask extends AsyncTask<String,String,String>{
		protected String doInBackground(String... taskId) {
			try{
				Map<String,String>argsForm=new HashMap<String, String>();
				argsForm.put("taskId",taskId[0]);
				String str=HttpUtils.httpPost("/app/daily/task/mytask/mytask-feedback-list.action", argsForm);
				LogUtil.logDebug("反馈信息", str);
				return str;
			}catch(Exception e){
				LogUtil.logError(getClass().toString(), "反馈信息请求失败", e);
			}
			return null;
		}
		
		protected void onPostExecute(String resultStr) {
			try {
			super.onPostExecute(resultStr);
			JSONObject jsonObject=JsonUtils.getJSONObject(FenPaiRenWuXiangQingActivity.this, resultStr);
			if(jsonObject==null){return;}
			if(!JsonUtils.isReturnRight(FenPaiRenWuXiangQingActivity.this, jsonObject)){return;}
			JSONArray jsonArray=jsonObject.getJSONArray("feedback");
			if(jsonArray.length()>0){
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj=jsonArray.optJSONObject(i);
					// With a null parent, the row's root layout params from XML are not applied,
					// and addView below uses the container's defaults.
					View viewHead = getLayoutInflater().inflate(R.layout.list_liu_cheng, null);
						TextView zhuTi = (TextView) viewHead.findViewById(R.id.rightView);
						TextView alertPerson = (TextView) viewHead.findViewById(R.id.leftView1);
						alertPerson.setText("反馈人:"+jsonObj.getString("alertPerson")+"    "+jsonObj.getString("reportTime"));
						TextView contents = (TextView) viewHead.findViewById(R.id.bottomView);
						contents.setText(jsonObj.getString("info"));
						String stateName = "";
						// Unlike the detail task, state goes through toString first, so both a
						// numeric 1 and the string "1" map to "正在进行".
						if ("0".equals(jsonObj.get("state").toString())) {
							stateName = "尚未开始";
						}else if ("1".equals(jsonObj.get("state").toString())) {
							stateName = "正在进行";
						}else if ("2".equals(jsonObj.get("state").toString())) {
							stateName = "已经完成";
						}else if ("3".equals(jsonObj.get("state").toString())) {
							stateName = "已延期";
						}
						zhuTi.setText(stateName);
						View leftView2 = viewHead.findViewById(R.id.leftView2);
						// This row layout's second left view has no content on this screen, so it
						// is removed from the layout.
						leftView2.setVisibility(View.GONE);
						fanKuiXinXiLayout.addView(viewHead);
				}
			} else {
				// With no feedback, both the header row and the entry container are hidden.
				TableRow fanKuiName = (TableRow) findViewById(R.id.fanKuiName);
				fanKuiName.setVisibility(View.GONE);
				findViewById(R.id.fanKuiXinXiLayout).setVisibility(View.GONE);
			}
			}catch(Exception e){
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(FenPaiRenWuXiangQingActivity.this, "初始化失败");
			}finally{
				// Runs whether parsing succeeded or threw, so the dialog opened in initActivity is
				// closed once this response arrives.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
 	
	/**
	 * Removes every span from "<" to the next ">", keeping the text between spans. For example,
	 * "<p>Hi <b>there</b></p>" becomes "Hi there". A "<" with no later ">" is kept, as in "a < b",
	 * and entities such as &amp; are left as they are. A null argument throws from
	 * pattern.matcher.
	 */
	public static String filterHtml(String str) {
		Pattern pattern = Pattern.compile("<([^>]*)>");
		Matcher matcher = pattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		boolean result = matcher.find();
		while (result) {
			// An empty replacement string needs no escaping of "$" or "\", and it deletes the
			// matched tag while appendReplacement copies the text before it.
			matcher.appendReplacement(sb, "");
			result = matcher.find();
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
	
}
