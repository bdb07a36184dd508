/*
 * Lets the user pick a subordinate and a date, then fetches that person's located sign-in points
 * for the day and opens them on a track map. Typing in xiaShuRenYuan starts
 * SearchWianDianAsyncTask, whose results appear in a popup; choosing an entry stores the id in
 * renYuanId and shows the name in xuanZeRenYuan. The confirm button checks that both an id and a
 * date are present, shows a dialog and runs InitAsyncTask. That task posts both values, builds
 * four parallel string lists from the reply and starts BasicMapGuiJiActivity with them. renYuanId,
 * guiJiRiQi and popupWindow are shared between the UI callbacks and both tasks.
 */
package com.bririto.emp.activies.baiFang.qianDao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.activity.BasicMapGuiJiActivity;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下属轨迹查询的初始化窗口
 */
public class XiaShuGuiJiInitActivity extends BaseMenuSherlockActionBar {
	
	private Button fanHui;
	private Button queDing;
	private EditText guiJiRiQi;//轨迹日期
	private EditText xiaShuRenYuan;//下属人员
	private PopupWindow popupWindow;
	/**
	 * Set only by itemClick. It stays null until a popup entry is chosen, and it keeps the earlier
	 * choice if the name text is edited afterwards.
	 */
	private String renYuanId;
	/**
	 * Made visible when a name search starts and hidden in the result, empty-result and error
	 * branches of the search reply.
	 */
	private ProgressBar searchProcess;//查询进度
	
	private TextView xuanZeRenYuan;//选择的人员

	/**
	 * 设定LayoutId
	 */
	@Override
	protected void setLayoutResID() {
		this.layoutResID = R.layout.activity_qian_dao_xia_shu_gui_ji_ri_qi;
	}

	/**
	 * 初始化
	 */
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			
			searchProcess = (ProgressBar)findViewById(R.id.searchProcess);
			
			xuanZeRenYuan = (TextView) this.findViewById(R.id.xuanZeRenYuan);//选择的人员
			
			xiaShuRenYuan = (EditText) this.findViewById(R.id.xiaShuRenYuan);
			xiaShuRenYuan.addTextChangedListener(wdTextWatcher);
			
			guiJiRiQi = (EditText) this.findViewById(R.id.guiJiRiQi);//轨迹日期
			// Defaults to today's date, formatted with DateUtils.DATE_PATTERN_FORMAT; this same
			// text is later sent as the dingWeiShiJian parameter.
			guiJiRiQi.setText(DateUtils.DATE_PATTERN_FORMAT.format(new Date()));
			CommonsUtil.initDatePickerDialog(guiJiRiQi, this);//初始化日期选择窗口
			
			fanHui = (Button) this.findViewById(R.id.fanHui);//返回
			fanHui.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						XiaShuGuiJiInitActivity.this.finishActivity();
					} catch (Exception e) {
						LogUtil.logError(this.getClass().toString(), "返回失败", e);
						ToastUtil.show("返回失败");
					}
				}
			});
			
			queDing = (Button) this.findViewById(R.id.queDing);//确定
			queDing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The person is checked first, so when neither is filled in, only the
						// prompt to choose a subordinate appears.
						if(StringUtils.isEmpty(renYuanId)){
							ToastUtil.show("请选择下属人员");
							return;
						}
						String riQi = guiJiRiQi.getText().toString();
						if(StringUtils.isEmpty(riQi)){
							ToastUtil.show("请选择日期");
							return;
						}
						// The dialog opened here is closed in the finally block of
						// InitAsyncTask.onPostExecute.
						ActivityUtil.showAlertDialog(XiaShuGuiJiInitActivity.this);
						new InitAsyncTask().execute();
					} catch (Exception e) {
						LogUtil.logError(this.getClass().toString(), "返回失败", e);
						ToastUtil.show("返回失败");
					}
				}
			});
		} catch (Exception e) {
			LogUtil.logError(XiaShuGuiJiInitActivity.class.toString(), "查看详情失败。", e);
		}
	}
	
	/**
	 * Every edit that leaves non-empty text starts a new search task, so several requests can be
	 * in flight while the user types; clearing the field starts none.
	 */
	TextWatcher wdTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void afterTextChanged(Editable s) {
			try {
				if(!StringUtils.isEmpty(xiaShuRenYuan.getText().toString())){
					searchProcess.setVisibility(View.VISIBLE);
					new SearchWianDianAsyncTask().execute();
				}
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询网点信息出错", e);
				ToastUtil.show("查询网点信息出错");
			}
		}
	};
	
	/**
	 * 根据人员名称查询下属人员信息
	 *
	 */
	private class SearchWianDianAsyncTask extends AsyncTask<String, String, String> implements AutoCompleteAdapter.OnAutoCompleteItemClickListener {
		/**
		 * The task itself is the item-click listener for the entries it builds, so a choice from
		 * its popup is written straight into renYuanId.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			String resultStr = null;
			try {
				//1、获取查询条件
				String wdName = xiaShuRenYuan.getText().toString();//人员名称
				
				// The name is read from the field when the task runs in the background, so it
				// reflects the text at that moment, not necessarily the text at the keystroke that
				// started the task.
				Map<String, String> args = new HashMap<String, String>();
				args.put("name", wdName);
				
				resultStr = HttpUtils.httpPost("/app/common/common/employee-xia-shu.action", args);
				LogUtil.logDebug("", resultStr);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "查询下属信息失败", e);
				resultStr = null;
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				JSONObject jsonObject = JsonUtils.getJSONObject(XiaShuGuiJiInitActivity.this, result);
				if (jsonObject == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(XiaShuGuiJiInitActivity.this, jsonObject)) {
					return;
				}
				// Each successful reply dismisses the popup left by the previous one before
				// showing its own, so only the latest popup stays referenced and open.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				JSONArray objArray = jsonObject.getJSONArray("list");//获取人员数据
				if(objArray.length() > 0){
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						
						Map<String, Object> map = new HashMap<String, Object>();
						// label becomes the entry's title and id becomes its value; a record
						// missing either key throws, and the whole reply is discarded with a
						// toast.
						String key = obj.getString("label");
						String val = obj.getString("id");
						
						map.put("title", key);
						map.put("value", val);
						map.put("onAutoCompleteItemClickListener", this);
						list.add(map);
					}
					popupWindow = AutoCompleteAdapter.initPopupWindow(XiaShuGuiJiInitActivity.this, list, xiaShuRenYuan);
					searchProcess.setVisibility(View.GONE);
				}else{
					searchProcess.setVisibility(View.GONE);
					// An empty result still replaces the popup, this time with a message instead
					// of entries.
					popupWindow = AutoCompleteAdapter.initPopupWindowInfo(XiaShuGuiJiInitActivity.this, xiaShuRenYuan, "没有符合条件的人员信息,请输入空格或人员名称进行查询。");
				}
			} catch (Exception e) {
				searchProcess.setVisibility(View.GONE);
				LogUtil.logError(this.getClass().toString(), "查询人员信息失败", e);
				ToastUtil.show("查询人员信息失败");
			}
		}
		
		@Override
		public void itemClick(String name, String val) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// The id is what InitAsyncTask sends; the name is only displayed.
			renYuanId = val;
			xuanZeRenYuan.setText(name);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		try {
			if (menuItem.getItemId() == R.id.menuBack) {
				this.finishActivity();
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// The super result is returned for every item, including after menuBack finishes the
		// activity.
		return super.onOptionsItemSelected(menuItem);
	}
	
	/**
	 * 查询下属轨迹
	 *
	 */
	private class InitAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... urls) {
			String returnVal = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				// renYuanId and the date text are read on the background thread when the task
				// runs; the confirm handler has already checked that both are non-empty.
				args.put("id", renYuanId);
				args.put("dingWeiShiJian", guiJiRiQi.getText().toString());
				returnVal = HttpUtils.httpPost("/app/daily/qianDao/qianDao/qianDao-emp-guiJi.action", args);
				LogUtil.logDebug("", returnVal);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "读取出错", e);
				returnVal = null;
			}
			return returnVal;
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				super.onPostExecute(result);
				JSONObject jsonObject = JsonUtils.getJSONObject(XiaShuGuiJiInitActivity.this, result);
				if (jsonObject == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(XiaShuGuiJiInitActivity.this, jsonObject)) {
					return;
				}
				
				JSONArray list = jsonObject.getJSONArray("list");
				if(list != null && list.length() > 0){
					// The four lists are parallel: index i in each comes from record i. For
					// example, two records give four lists of size two, and BasicMapGuiJiActivity
					// receives them in the order the server returned.
					ArrayList<String> jingDus = new ArrayList<String>();
					ArrayList<String> weiDus = new ArrayList<String>();
					ArrayList<String> dingWeiShiJians = new ArrayList<String>();
					ArrayList<String> diZhis = new ArrayList<String>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = list.optJSONObject(i);
						dingWeiShiJians.add(obj.getString("dingWeiShiJian"));
						jingDus.add(obj.getString("jingDu"));
						weiDus.add(obj.getString("weiDu"));
						diZhis.add(obj.getString("diZhi"));
					}
					Intent intent = new Intent(XiaShuGuiJiInitActivity.this, BasicMapGuiJiActivity.class);
					intent.putStringArrayListExtra("dingWeiShiJians", dingWeiShiJians);
					intent.putStringArrayListExtra("jingDus", jingDus);
					intent.putStringArrayListExtra("weiDus", weiDus);
					intent.putStringArrayListExtra("diZhis", diZhis);
					ActivityUtil.startActivity(XiaShuGuiJiInitActivity.this, intent);
				}else{
					// The toast repeats the date text from guiJiRiQi that was used for the query.
					ToastUtil.show("没有" + guiJiRiQi.getText().toString() + "的签到信息");
				}
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "初始化经销商详情失败", e);
				ToastUtil.show("初始化经销商详情失败。");
			} finally {
				// Runs on every outcome of this method, including the early returns, so the dialog
				// shown by the confirm button is closed.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
}
