/*
 * Edits an existing authorization. Values passed in by the launching Intent fill the form, and
 * each "date time" value is split into a date field and a time field that have their own pickers.
 * Typing in the delegate box starts a background employee search whose results appear in a popup,
 * and picking one sets daiLiRenId and the selected-name label. Changes to either date field
 * re-check that start is not after end. The add menu item validates the form, fills argsForm and
 * posts it in a background task, then goes back to the list screen on success.
 */
package com.bririto.emp.activies.gengDuo.shouquan;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.AutoCompleteAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.DateUtils;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.riChang.renWu.FenPaiRenWuXiangQingActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 授权修改Activity
 *
 */
public class ShouQuanUpdateActivity extends BaseMenuSherlockActionBar {

	// ID
	private String wazId;
	// 代理人ID
	private String daiLiRenId;
	// 正在查询代理人进度条
	private ProgressBar daiLiRenProgress;
	// 代理人推荐框
	private PopupWindow popupWindow;
	// 已选定代理人
	private TextView yiXuanDaiLiRen;
	// 代理人名称
	private EditText daiLiRen;
	// 开始日期
	private EditText begindate;
	// 结束日期
	private EditText JieShuRiQi;
	// 开始时间
	private EditText kaiShiShiJian;
	// 结束时间
	private EditText jieShuShiJian;
	
	// 代理人搜索
	private TextWatcher mTextWatcher;
	
	// 提交参数
	private Map<String,String> argsForm = new HashMap<String, String>();
	
	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_shou_quan_update;
	}

	/**
	 * 初始化页面控件
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			
			Intent intent = getIntent();
			// Without a record id this returns before any view field is assigned or any listener
			// is attached, so the form stays blank.
			if(StringUtils.isEmpty(intent.getStringExtra("wazId"))){
				ToastUtil.show("ID为空");
				return;
			}
			
			wazId = intent.getStringExtra("wazId");
			// May be null when the extra is absent; isCanSubmit then rejects the form until a
			// delegate is picked from the search popup.
			daiLiRenId = intent.getStringExtra("azEmpId");
			daiLiRenProgress = (ProgressBar) this.findViewById(R.id.wangDianProcess);
			Button qingChu = (Button) this.findViewById(R.id.qingChu);
			yiXuanDaiLiRen = (TextView) this.findViewById(R.id.yiXuanDaiLiRen);
	        yiXuanDaiLiRen.setText(intent.getStringExtra("authorinzedemp"));
			daiLiRen = (EditText) this.findViewById(R.id.daiLiRen);
			// 开始时间
			begindate  = (EditText) this.findViewById(R.id.KaiShiRiQi);
			begindate.setText(intent.getStringExtra("begindate"));
			// 结束时间
			JieShuRiQi  = (EditText) this.findViewById(R.id.JieShuRiQi);
			JieShuRiQi.setText(intent.getStringExtra("enddate"));
			// 开始时间内容
			kaiShiShiJian = (EditText) this.findViewById(R.id.kaiShiShiJian);
			// 结束时间内容
			jieShuShiJian = (EditText) this.findViewById(R.id.jieShuShiJian);
			
			// Resets both the id and the label to the "无" value that isCanSubmit treats as no
			// delegate; clearing daiLiRen also fires its watcher, which dismisses any open popup
			// because the text is now empty.
			qingChu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					daiLiRenId = null;
					yiXuanDaiLiRen.setText("无");
					daiLiRen.setText("");
				}
			});
			
			// A value with exactly one space, such as "<date> 08:30:00", puts the date part in
			// begindate and "08:30:00" in kaiShiShiJian; with no space or several spaces the whole
			// string stays in the date field from the earlier setText and a toast is shown.
			String kaiShiTime = intent.getStringExtra("begindate");
			if(!StringUtils.isEmpty(kaiShiTime)){
				String[] kaiShiTimeArr = kaiShiTime.split(" ");
				if(kaiShiTimeArr.length == 2){
					begindate.setText(kaiShiTimeArr[0]);
					kaiShiShiJian.setText(kaiShiTimeArr[1]);
				}else {
					ToastUtil.show("开始日期格式不正确");
				}
			}
			
			String jieShuTime = intent.getStringExtra("enddate");
			if(!StringUtils.isEmpty(jieShuTime)){
				String[] jieShuTimeArr = jieShuTime.split(" ");
				if(jieShuTimeArr.length == 2){
					JieShuRiQi.setText(jieShuTimeArr[0]);
					jieShuShiJian.setText(jieShuTimeArr[1]);
				}else {
					ToastUtil.show("结束日期格式不正确");
				}
			}
			
			// 开始时间
			CommonsUtil.initDatePickerDialog(begindate, ShouQuanUpdateActivity.this);
			// The date watchers are attached only after the Intent values are filled in, so the
			// initial values are not checked; from here on, any change to either date field
			// re-runs the start-versus-end check.
			begindate.addTextChangedListener(new MyKaiShiTimeListener());
			
			// 结束时间
			CommonsUtil.initDatePickerDialog(JieShuRiQi, ShouQuanUpdateActivity.this);
			JieShuRiQi.addTextChangedListener(new MyKaiShiTimeListener());
			
			// 点击结束时间
			jieShuShiJian.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 时间选择器
					Calendar calendar = Calendar.getInstance();
					int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);
					// The picker opens at the current clock time, not at the field's value, and
					// uses 24-hour mode.
					TimePickerDialog timePickerDialog = new TimePickerDialog(ShouQuanUpdateActivity.this,
							new TimePickerDialog.OnTimeSetListener() {
								// 设置时间
								@SuppressWarnings("deprecation")
								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									// No zero padding is added, so 9:05 becomes "9:5:00". Setting
									// the end date to its own text fires the date watcher, so the
									// check re-runs with the new time; this is skipped when the
									// date is empty, since the watcher would return early anyway.
									jieShuShiJian.setText(String.valueOf(hourOfDay) + ":" + minute + ":00");
									if(!StringUtils.isEmpty(JieShuRiQi.getText().toString())){
										// 重新设置结束日期以触发校验
										JieShuRiQi.setText(JieShuRiQi.getText().toString());
									}
								}
							}, hourOfDay, minute, true);
					timePickerDialog.show();
				}
			});
			
			// 点击开始时间
			kaiShiShiJian.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 时间选择器
					Calendar calendar = Calendar.getInstance();
					int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ShouQuanUpdateActivity.this,
							new TimePickerDialog.OnTimeSetListener() {
								// 设置时间
								@SuppressWarnings("deprecation")
								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									// Same as the end-time picker: store the time, then re-set
									// begindate so its watcher re-checks the range.
									kaiShiShiJian.setText(String.valueOf(hourOfDay) + ":" + minute + ":00");
									if(!StringUtils.isEmpty(begindate.getText().toString())){
										begindate.setText(begindate.getText().toString());
									}
								}
							}, hourOfDay, minute, true);
					timePickerDialog.show();
				}
			});
			
			// 代理人监听
	        mTextWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}
				@Override
				public void afterTextChanged(Editable s) {
					// Each non-empty edit shows the spinner and starts a new search, so several
					// searches can be in flight at once. Each one, when it finishes, dismisses the
					// current popup and replaces popupWindow with its own.
					try {
						// 开启查询代理人信息线程
						if(StringUtils.isEmpty(daiLiRen.getText().toString())){
							if (popupWindow != null) {
								popupWindow.dismiss();
							}
						return;
						}
						daiLiRenProgress.setVisibility(View.VISIBLE);
						
						new SearchDaiLiRenAsyncTask().execute();
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(),"查询代理人信息出错",e);
						ToastUtil.show("查询代理人信息出错");
					}
				}
			};
			daiLiRen.addTextChangedListener(mTextWatcher);
		} catch (Exception e) {
			LogUtil.logError(FenPaiRenWuXiangQingActivity.class.toString(),
					"查看授权修改失败。", e);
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
			 // 正常线路
	        int resID = item.getItemId();
	        if (resID == R.id.menuBack) {
	        	// Back returns to the list screen with no extras.
	        	ActivityUtil.startActivityClean(ShouQuanUpdateActivity.this,ShouQuanGuanLiActivity.class,new HashMap<String, String>());
	        }else if (resID == R.id.menuAdd) {
	        	// 验证提交信息是否正确
	        	if(!this.isCanSubmit()){
	        		// Validation already showed its toast, so no request is sent.
	        		return super.onOptionsItemSelected(item);
	        	}
	        	// 提交信息
	        	ActivityUtil.showAlertDialog(ShouQuanUpdateActivity.this);
	        	new UpdateAsyncTask().execute(wazId);
	        	return super.onOptionsItemSelected(item);
	        }
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 验证提交信息是否正确
	 */
	private Boolean isCanSubmit(){
		// 代理人不能为空
		if(StringUtils.isEmpty(yiXuanDaiLiRen.getText().toString()) || "无".equals(yiXuanDaiLiRen.getText().toString())){
			// An empty label, or the "无" set by the clear button, means no delegate is chosen.
			ToastUtil.show("代理人不能为空");
			CommonsUtil.setFocus(daiLiRen);
			return false;
		}
		
		// The label alone is not enough, because it can be filled from the Intent while the id is
		// still null.
		if(StringUtils.isEmpty(daiLiRenId)){
			ToastUtil.show("代理人id不能为空");
			CommonsUtil.setFocus(daiLiRen);
			return false;
		}
		
		// Rejects choosing the current employee as their own delegate.
		if(daiLiRenId.equals(CommonsUtil.getCurrentEmpId())){
			ToastUtil.show("代理人不能为自己");
			return false;
		}
		
		// 开始时间不能为空
		if(StringUtils.isEmpty(begindate.getText().toString())){
			ToastUtil.show("开始时间不能为空");
			return false;
		}
		
		// 结束时间不能为空
		if(StringUtils.isEmpty(JieShuRiQi.getText().toString())){
			ToastUtil.show("结束时间不能为空");
			return false;
		}
		
		// The map is reached only after every check passes. Each submit overwrites the same four
		// keys, and date and time are joined with one space to rebuild the "date time" form the
		// screen received.
		argsForm.put("wazId", wazId);
		argsForm.put("azEmpId", daiLiRenId);
		argsForm.put("begindate", begindate.getText().toString() + " " + kaiShiShiJian.getText().toString());
		argsForm.put("enddate", JieShuRiQi.getText().toString() + " " + jieShuShiJian.getText().toString());
		
		return true;
	}
	
	// 开始时间与结束时间监听
	class MyKaiShiTimeListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			// The check runs only when both dates are non-empty. An empty time is first set to
			// "00:00:00", so "<date>" becomes "<date> 00:00:00". The time fields have no watcher,
			// so setting them does not re-enter this method.
			try {
				// 任务开始时间
				String kaiShiTime = begindate.getText().toString();
				
				// 如果开始时间为空则不进行验证
				if(kaiShiTime.isEmpty()){
					return;
				}
				
				if(StringUtils.isEmpty(kaiShiShiJian.getText().toString())){
					kaiShiShiJian.setText("00:00:00");
				}
				
				// 开始时间完整格式
				kaiShiTime = kaiShiTime + " " + kaiShiShiJian.getText().toString();
				
				// 任务结束时间
				String jieShuShiJianStr = JieShuRiQi.getText().toString();
				// 如果结束时间为空则不进行验证
				if(jieShuShiJianStr.isEmpty()){
					return;
				}
				
				if(StringUtils.isEmpty(jieShuShiJian.getText().toString())){
					jieShuShiJian.setText("00:00:00");
				}
				
				// 结束时间完整格式
				jieShuShiJianStr = jieShuShiJianStr + " " + jieShuShiJian.getText().toString();
				
				// Both strings must match DateUtils.DATE_TIME_FORMAT; a parse failure goes to the
				// catch and shows a toast.
				Date date = DateUtils.DATE_TIME_FORMAT.parse(jieShuShiJianStr);
				Date kaiShiTimeDate = DateUtils.DATE_TIME_FORMAT.parse(kaiShiTime);
				
				// 开始时间大于结束时间
				if(kaiShiTimeDate.after(date)){
					kaiShiShiJian.setText("00:00:00");
					begindate.setText("");
					ToastUtil.show("开始时间不能大于结束时间");
					return;
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "设置授权开始时间出错", e);
				ToastUtil.show("设置授权开始时间出错");
			}
		}
		
	}
	
	/**
	 * The task also serves as the popup's click handler: every result row carries the task under
	 * "onAutoCompleteItemClickListener", so a tap on a row calls itemClick here.
	 */
	@SuppressWarnings("unused")
	private class SearchDaiLiRenAsyncTask extends AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener{

		@Override
		protected String doInBackground(String... arg0) {
			String httpResult = null;
			try {
				// 代理人名称
				String daiLiRenName = daiLiRen.getText().toString();
				
				Map<String,String> args = new HashMap<String, String>();
				args.put("name", daiLiRenName);
				// Sends the current delegate text as "name". On failure the result stays null,
				// which onPostExecute turns into an early return.
				httpResult = HttpUtils.httpPost("/app/common/common/employee-all.action", args);
				LogUtil.logDebug("代理人信息", httpResult);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(),"查询代理人信息失败",e);
			}
			return httpResult;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				// 初始化-代理人
				JSONObject json = JsonUtils.getJSONObject(ShouQuanUpdateActivity.this,resultStr);
				
				if(json == null || !JsonUtils.isReturnRight(ShouQuanUpdateActivity.this,json)){
					return;
				}
				
				if(popupWindow != null){
					popupWindow.dismiss();
				}
				
				// Each element must have "name" and "id" strings; if one is missing, getString
				// throws, and the catch logs it and shows a toast.
				JSONArray objArray = json.getJSONArray("list");
				if(objArray.length() > 0){
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					// 遍历所有代理人
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						Map<String,Object> map = new HashMap<String, Object>();
						
						String key = obj.getString("name");
						String val = obj.getString("id");
						
						map.put("title", key);
						map.put("value", val);
						
						map.put("onAutoCompleteItemClickListener", this);
						
						list.add(map);
					}
					
					popupWindow = AutoCompleteAdapter.initPopupWindow(ShouQuanUpdateActivity.this, list, daiLiRen);
					daiLiRenProgress.setVisibility(View.GONE);
				}else{
					// An empty list shows an information popup in place of the suggestion list.
					daiLiRenProgress.setVisibility(View.GONE);
					// 初始化一个提示框
					popupWindow = AutoCompleteAdapter.initPopupWindowInfo(ShouQuanUpdateActivity.this,daiLiRen,"没有符合条件的代理人信息,请输入空格或代理人名称进行查询。");
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询代理人信息失败", e);
				ToastUtil.show("查询代理人信息失败");
			} 
		}

		@Override
		public void itemClick(String name, String val) {
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			// Only the id and the label change; the typed search text in daiLiRen is left as it
			// is.
			daiLiRenId = val;
			yiXuanDaiLiRen.setText(name);
		}
	}
	
	// 更新AsyncTask
	private class UpdateAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Posts the shared argsForm as isCanSubmit last filled it; the execute argument is
				// unused here.
				result = HttpUtils.httpPost("/app/daily/workauthor/workauthor/workauthor-edit.action", argsForm);
				LogUtil.logDebug("授权-修改", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "更新失败", e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(ShouQuanUpdateActivity.this,resultStr);
				
				// A null or error response returns early, but the finally block still closes the
				// dialog.
				if(json == null){
					return;
				}
				
				if(!JsonUtils.isReturnRight(ShouQuanUpdateActivity.this,json)){
					return;
				}
				
				ToastUtil.show("修改成功!");
				// 跳转到列表页面
				ActivityUtil.startActivityClean(ShouQuanUpdateActivity.this,ShouQuanGuanLiActivity.class,new HashMap<String, String>());
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(ShouQuanUpdateActivity.this,"初始化失败");
			} finally{
				// Runs on every path, so the dialog opened before execute is always closed.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
