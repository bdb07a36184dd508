/*
 * Builds and submits a form naming a chosen employee, a start date-time and an end date-time. Each
 * change to daiLiRen starts SearchDaiLiRenAsyncTask, whose results fill a popup; picking an entry
 * stores its id in daiLiRenId and its name in yiXuanDaiLiRen. Date fields get date pickers and
 * time fields get time pickers, and MyKaiShiTimeListener clears the start date whenever the
 * combined start is later than the end. On save, isCanSubmit validates the form and fills
 * argsForm, which AddAsyncTask then posts; a success returns to ShouQuanGuanLiActivity.
 */
package com.bririto.emp.activies.gengDuo.shouquan;

import android.app.TimePickerDialog;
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

public class ShouQuanAddActivity extends BaseMenuSherlockActionBar{

	/**
	 * Filled only by isCanSubmit and read by AddAsyncTask, so a submit posts the values captured
	 * at the last successful validation.
	 */
	private Map<String, String> argsForm = new HashMap<String, String>();
	
	private TextWatcher mTextWatcher;
	/**
	 * Set in itemClick and cleared by the qingChu button. For a save to pass, it must be non-empty
	 * and must differ from the current employee id.
	 */
	private String daiLiRenId;
	private ProgressBar daiLiRenProgress;
	private EditText daiLiRen;
	private EditText begindate;
	private EditText JieShuRiQi;
	private PopupWindow popupWindow;
	/**
	 * Shows the chosen name, or "无" when nothing is chosen; isCanSubmit treats "无" the same as
	 * empty.
	 */
	private TextView yiXuanDaiLiRen;
	private EditText kaiShiShiJian;
	private EditText jieShuShiJian;
	/**
	 * Passed to AddAsyncTask.execute and written into argsForm under the wazId key.
	 */
	private String wazId;
	
	
	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_shou_quan_update;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			daiLiRenProgress = (ProgressBar) this.findViewById(R.id.wangDianProcess);
			daiLiRen = (EditText) this.findViewById(R.id.daiLiRen);
			
			begindate = (EditText) this.findViewById(R.id.KaiShiRiQi);
			JieShuRiQi = (EditText) this.findViewById(R.id.JieShuRiQi);
			
			kaiShiShiJian = (EditText) this.findViewById(R.id.kaiShiShiJian);
			jieShuShiJian = (EditText) this.findViewById(R.id.jieShuShiJian);
			
			Button qingChu = (Button) this.findViewById(R.id.qingChu);
			yiXuanDaiLiRen = (TextView) this.findViewById(R.id.yiXuanDaiLiRen);
			
			
			// Resets id, label and search text together. Emptying daiLiRen fires mTextWatcher,
			// which then dismisses any open popup instead of searching.
			qingChu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					daiLiRenId = null;
					yiXuanDaiLiRen.setText("无");
					daiLiRen.setText("");
				}
			});
			
			/*注册时间*/
			CommonsUtil.initDatePickerDialog(begindate, this);
			// Both date fields share MyKaiShiTimeListener, so a change to either the start or the
			// end date re-runs the start-not-after-end check.
			begindate.addTextChangedListener(new MyKaiShiTimeListener());
			
			CommonsUtil.initDatePickerDialog(JieShuRiQi, this);
			JieShuRiQi.addTextChangedListener(new MyKaiShiTimeListener());
					
			jieShuShiJian.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Calendar mCalendar = Calendar.getInstance();
					int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
					int minute = mCalendar.get(Calendar.MINUTE);
					// The picker opens at the current hour and minute, in 24-hour mode because of
					// the true argument.
					TimePickerDialog mTimePicker = new TimePickerDialog(ShouQuanAddActivity.this, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Writes hour:minute:00 from the raw ints, so 9 and 5 give "9:5:00".
							jieShuShiJian.setText(hourOfDay+":"+ minute +":00"); 
							
							// Setting the end date to its own text fires MyKaiShiTimeListener, so
							// the ordering check re-runs with the newly picked end time. With no
							// end date there is nothing to compare yet.
							if(!StringUtils.isEmpty(JieShuRiQi.getText().toString())){
								JieShuRiQi.setText(JieShuRiQi.getText().toString());
							}
							
						}
					}, hour, minute, true);

					mTimePicker.show();
					
				}
			});
			
			
			kaiShiShiJian.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					Calendar mCalendar = Calendar.getInstance();
					int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
					int minute = mCalendar.get(Calendar.MINUTE);
					TimePickerDialog mTimePicker = new TimePickerDialog(ShouQuanAddActivity.this, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							kaiShiShiJian.setText(hourOfDay+":"+ minute+":00"); 
							// Same re-trigger for the start side: rewriting begindate re-runs the
							// ordering check with the new start time.
							if(!StringUtils.isEmpty(begindate.getText().toString())){
								begindate.setText(begindate.getText().toString());
							}
							
						}
					}, hour, minute, true);

					mTimePicker.show();
					
				}
			});
			
			 /*初始化代理人输入*/
	        mTextWatcher = new TextWatcher() {
	            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
	            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	            // Each non-empty change shows the progress bar and starts a fresh
	            // SearchDaiLiRenAsyncTask that reads the field's current text. An empty field only
	            // dismisses the popup.
	            @Override public void afterTextChanged(Editable s) {
	            	try {
		            	if (StringUtils.isEmpty(daiLiRen.getText().toString())) {
		                    if(popupWindow != null) {
		                        popupWindow.dismiss();
		                    }
		                } else {
		                    daiLiRenProgress.setVisibility(View.VISIBLE);
		                    new SearchDaiLiRenAsyncTask().execute();
		                }
	            	} catch (Exception e) {
	                    LogUtil.logError(getClass().toString(), "查询代理人信息出错", e);
	                    ToastUtil.show("查询代理人信息出错");
	                }
	            }
	        };
	        daiLiRen.addTextChangedListener(mTextWatcher);
	        
		} catch (Exception e) {
			LogUtil.logError(FenPaiRenWuXiangQingActivity.class.toString(), "查看授权修改失败。", e);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}

	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        try {
	            int itemId = item.getItemId();
	            if (itemId == R.id.menuBack) {
	            	// Back goes to ShouQuanGuanLiActivity via startActivityClean rather than just
	            	// finishing this screen.
	            	ActivityUtil.startActivityClean(this, ShouQuanGuanLiActivity.class, new HashMap<String, Map<String, String>>());
	            }
	            /*保存*/
	            else if (itemId == R.id.menuSave){
	                if (isCanSubmit()) {
	                	ActivityUtil.showAlertDialog(this);
						new AddAsyncTask().execute(wazId); // 新增
	                }
	            }
	        } catch (Exception e) {
	            LogUtil.logError(getClass().toString(), "操作失败", e);
	            ToastUtil.show("操作失败");
	        }

	        return super.onOptionsItemSelected(item);
	    }
	  
	    /**
	     * Checks run in this order: a chosen name, a chosen id, an id other than the current
	     * employee's, a start date, an end date. The first failure toasts and returns false. Only
	     * when every check passes does it write argsForm, joining each date and its time field
	     * with a space, e.g. the start date followed by " 08:00:00".
	     */
	    private Boolean isCanSubmit() {
	       if (StringUtils.isEmpty(yiXuanDaiLiRen.getText().toString()) || "无".equals(yiXuanDaiLiRen.getText().toString())) {
				ToastUtil.show("代理人不能为空");
				CommonsUtil.setFocus(daiLiRen);
	    	   return false;
			}
	       if (StringUtils.isEmpty(daiLiRenId)) {
				ToastUtil.show("代理人id不能为空");
				CommonsUtil.setFocus(daiLiRen);
	    	   return false;
			}
	       if (daiLiRenId.equals(CommonsUtil.getCurrentEmpId())) {
				ToastUtil.show("代理人不能为自己");
	    	   return false;
			}
	       if (StringUtils.isEmpty(begindate.getText().toString())) {
				ToastUtil.show("开始时间不能为空");
	    	   return false;
			}
	       if (StringUtils.isEmpty(JieShuRiQi.getText().toString())) {
				ToastUtil.show("结束时间不能为空");
	    	   return false;
	       } else {
				argsForm.put("wazId", wazId);
				argsForm.put("azEmpId", daiLiRenId);
				argsForm.put("begindate", begindate.getText().toString() + " " + kaiShiShiJian.getText().toString());
				argsForm.put("enddate", JieShuRiQi.getText().toString() + " " + jieShuShiJian.getText().toString());
	       }
	       
	       return true;
		}
	  
	/**
	 * 授权新增提交
	 */
	private class AddAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... strings) {
			String resultStr = null;
			try {
				String url = "/app/daily/workauthor/workauthor/workauthor-add.action";
				// Posts argsForm as the last isCanSubmit left it. Exceptions are logged and give a
				// null result, which getJSONObject in onPostExecute then receives.
				resultStr = HttpUtils.httpPost(url, argsForm);
				LogUtil.logDebug("授权-修改", resultStr);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "更新失败", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(ShouQuanAddActivity.this, resultStr);
				// Null or rejected responses return early. On success the user is sent back to
				// ShouQuanGuanLiActivity, and the finally block closes the dialog shown before
				// execute.
				if (json == null) {
					return;
				}

				if (!JsonUtils.isReturnRight(ShouQuanAddActivity.this, json)) {
					return;
				}

				ToastUtil.show("添加成功!");
				ActivityUtil.startActivityClean(ShouQuanAddActivity.this, ShouQuanGuanLiActivity.class, new HashMap<String, Map<String, String>>());

			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(ShouQuanAddActivity.this, "初始化失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	
	/**
	 * Runs after either date changes. If a start date exists it defaults an empty start time to
	 * "00:00:00". If an end date also exists it defaults the end time the same way, joins each
	 * date with its time and parses both with DateUtils.DATE_TIME_FORMAT; a parse error lands in
	 * the catch as a toast.
	 */
	class MyKaiShiTimeListener implements TextWatcher {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // 开始时间不能大于结束时间
            	String kaiShiTime = begindate.getText().toString();
                if (!kaiShiTime.isEmpty()) {
                	if(StringUtils.isEmpty(kaiShiShiJian.getText().toString())){
                		kaiShiShiJian.setText("00:00:00");
                	}
                    kaiShiTime = kaiShiTime + " " + kaiShiShiJian.getText().toString();
                    String jieShuShiJianStr = JieShuRiQi.getText().toString();
                    if (!jieShuShiJianStr.isEmpty()) {
                    	if(StringUtils.isEmpty(jieShuShiJian.getText().toString())){
                    		jieShuShiJian.setText("00:00:00");
                    	}
                        jieShuShiJianStr = jieShuShiJianStr + " " + jieShuShiJian.getText().toString();
                        Date date = DateUtils.DATE_TIME_FORMAT.parse(jieShuShiJianStr);
                        Date kaiShiTimeDate = DateUtils.DATE_TIME_FORMAT.parse(kaiShiTime);
                        // Example: on the same date, a start of 18:00:00 and an end of 09:00:00
                        // puts the start after the end, so the start date is cleared and the start
                        // time reset. Equal instants pass because after is strict. Clearing
                        // begindate fires this listener again, which stops at the empty start
                        // date.
                        if (kaiShiTimeDate.after(date)) {
                        	kaiShiShiJian.setText("00:00:00");
                        	begindate.setText("");
                    		ToastUtil.show("开始时间不能大于结束时间");
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "设置授权开始时间出错", e);
                ToastUtil.show("设置授权开始时间出错");
            }
        }
    }
	
	/**
	 * Queries the employee-all action with the typed name. As its own click listener, it receives
	 * the pick made in the popup it builds.
	 */
	private class SearchDaiLiRenAsyncTask extends AsyncTask<String, String, String>
	implements AutoCompleteAdapter.OnAutoCompleteItemClickListener{

        @Override
        protected String doInBackground(String... strings) {
            String resultStr = null;
            try {
                String name = daiLiRen.getText().toString();
                Map<String, String> args = new HashMap<String, String>();

                args.put("name", name);
                resultStr = HttpUtils.httpPost("/app/common/common/employee-all.action", args);
                LogUtil.logDebug("代理人信息", resultStr);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询代理人信息失败", e);
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                JSONObject json = JsonUtils.getJSONObject(ShouQuanAddActivity.this, resultStr);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(ShouQuanAddActivity.this, json)) {
                    return;
                }
                // The previous popup is dismissed before the new one is assigned, so the old
                // suggestion list is replaced rather than stacked.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                JSONArray objArray = json.getJSONArray("list");

                if (objArray.length() > 0) {
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < objArray.length(); i++) {
                        // Each entry maps the name to title and the id to value, and carries this
                        // task as its click listener.
                        JSONObject obj = objArray.optJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        String key = obj.getString("name");
                        String val = obj.getString("id");
                        map.put("title", key);
                        map.put("value", val);
                        map.put("onAutoCompleteItemClickListener", this);
                        list.add(map);
                    }
                    popupWindow = AutoCompleteAdapter.initPopupWindow(ShouQuanAddActivity.this, list, daiLiRen);
                    daiLiRenProgress.setVisibility(View.GONE);
                } else {
                    daiLiRenProgress.setVisibility(View.GONE);
                    // An empty list shows an informational popup in place of suggestions.
                    popupWindow = AutoCompleteAdapter.initPopupWindowInfo(ShouQuanAddActivity.this, daiLiRen, "没有符合条件的代理人信息,请输入空格或代理人名称进行查询。");
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询代理人信息失败", e);
                ToastUtil.show("查询代理人信息失败");
            }
        }

        /**
         * Stores val as daiLiRenId and shows key in yiXuanDaiLiRen, which are what isCanSubmit
         * later checks; the text typed in daiLiRen is left as it is.
         */
        @Override public void itemClick(String key, String val) {
            if(popupWindow != null) {
                popupWindow.dismiss();
            }
            daiLiRenId = null;
           
			daiLiRenId = val;
			
			yiXuanDaiLiRen.setText(key);
        }
    }
	
	
}
