/*
 * Lets the user record one competitor product for an outlet, then posts it to the server and
 * returns to the previous screen. The outlet id, plus one of the visit id or one of the two origin
 * flags, must arrive as intent extras. InitAsyncTask loads the category spinner. Each category
 * choice starts InitJingPinAsyncTask, which loads the product spinner and its specs. Saving copies
 * the form into argsFrom, which AsynTask posts with the attached files. On a successful save,
 * back() forwards that same map to the next screen.
 */
package com.bririto.emp.activies.baiFang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.keHu.wangDian.WoDeWangDianXiangQingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JingPinAddActivity extends BaseLiuChengSherlockActionBar {
	private Spinner pinLei;
	private Spinner mingCheng;
	private EditText jiaGe;
	private EditText guiGe;
	private EditText beiZhu;
	private ProgressBar mingChengProcess;
	/**
	 * Shared request map: initActivity seeds it with the visit id, outlet id and current tab, and
	 * the save handler adds the form values. AsynTask posts every entry, and back() passes the
	 * whole map on as extras, so form values travel to the next screen too.
	 */
	private Map<String, String> argsFrom = new HashMap<String, String>();

	/**
	 * Spec text keyed by product id, filled from each product list response and read when a
	 * product is picked.
	 */
	private Map<String, String> guiGes = new HashMap<String, String>();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			int id = item.getItemId();
			switch (id) {
				case R.id.menuBack:
					// Coming from the outlet competitor screen, the back button only finishes this
					// activity. Every other origin goes through back().
					if ("woDeWangDianJingPinCaiJi".equals(getIntent().getStringExtra("flag"))){
						finishActivity();
						return super.onOptionsItemSelected(item);
					}
					back();
					break;

				case R.id.menuSave:
					// The selection's string form is what gets sent as the category id. If the
					// spinner has no adapter yet, getSelectedItem() is null and toString() throws,
					// which the catch below turns into a failure toast.
					String pinLeiVal = pinLei.getSelectedItem().toString();
					if (StringUtils.isEmpty(pinLeiVal)) {
						ToastUtil.show(this, "竞品品类不能为空");
						break;
					}
					argsFrom.put("cproTypeIds", pinLeiVal);

					String mingChengVal = mingCheng.getSelectedItem().toString();
					if (StringUtils.isEmpty(mingChengVal)) {
						ToastUtil.show(this, "竞品不能为空");
						break;
					}
					argsFrom.put("cproNames", mingChengVal);

					String jiaGeVal = jiaGe.getText().toString();
					if (StringUtils.isEmpty(jiaGeVal)) {
						ToastUtil.show(this, "零售价不能为空");
						break;
					}
					argsFrom.put("cproPrices", jiaGeVal);

					argsFrom.put("cproRemarks", beiZhu.getText().toString());

					// The outlet id is sent as "id". The seeded visitDailyId, wangdianId and
					// currentTab entries are posted as well.
					argsFrom.put("id", getIntent().getStringExtra("wangdianId"));

					// AsynTask.onPostExecute closes this dialog in its finally block, whatever the
					// outcome.
					ActivityUtil.showAlertDialog(this);
					new AsynTask().execute();
					break;
				default:
					break;
			}
		}catch (Exception e){
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show(this, "操作失败");
		}
		// Reached after a validation toast as well, so a failed check simply leaves the form open.
		return super.onOptionsItemSelected(item);
	}
	
	private void back(){
		// The back menu handles this flag itself, so this branch runs only after a successful save
		// and reopens that outlet's detail screen with a cleared stack.
		if ("woDeWangDianJingPinCaiJi".equals(getIntent().getStringExtra("flag"))){
			Map<String, String> args = new HashMap<String, String>();
			args.put("id", getIntent().getStringExtra("wangdianId"));
			ActivityUtil.startActivityClean(this, WoDeWangDianXiangQingActivity.class, args);
		}else {
			// Passes the origin flag forward so the report screen can tell where the user came
			// from.
			if ("woDeWangDianFlag".equals(getIntent().getStringExtra("woDeWangDianFlag"))){
				argsFrom.put("woDeWangDianFlag", "woDeWangDianFlag");
			}
			ActivityUtil.startActivityClean(this, JingPinHuiBaoActivity.class, argsFrom);
		}
	}


	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.activity_jing_pin_add;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		try{
			
			pinLei = (Spinner) findViewById(R.id.pinLei);
			mingCheng = (Spinner) findViewById(R.id.mingCheng);
			jiaGe = (EditText) findViewById(R.id.jiaGe);
			guiGe = (EditText) findViewById(R.id.guiGe);
			beiZhu = (EditText) findViewById(R.id.beiZhu);
			mingChengProcess = (ProgressBar) findViewById(R.id.mingChengProcess);

			// The form needs at least one origin: the outlet flag, the competitor flag or a visit
			// id. On failure the views are bound but no watcher is added and nothing loads.
			if (!"woDeWangDianFlag".equals(getIntent().getStringExtra("woDeWangDianFlag")) &&
					!"woDeWangDianJingPinCaiJi".equals(getIntent().getStringExtra("flag")) &&
					!getIntent().hasExtra("visitDailyId")) {
				ToastUtil.show("不存在的拜访报告");
				return;
			}
			if (!getIntent().hasExtra("wangdianId")) {
				ToastUtil.show("不存在的网点");
				return;
			}

			// Keeps the price input to at most two decimal places
			jiaGe.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					try {

						if (!StringUtils.isEmpty(jiaGe.getText().toString())){

							String temp = jiaGe.getText().toString();

							// A lone "." becomes "0." with the cursor after the dot.
							if (".".equals(temp)) {

								jiaGe.setText("0.");
								jiaGe.setSelection(2);
							} else {

								String s1 = temp.split("[.]")[0];
								int posDot = temp.indexOf(".");
								String OutText = "";
								// A leading dot gets a zero in front, e.g. ".5" becomes "0.5".
								// setText re-fires this watcher, so the rewritten text is checked
								// again.
								if (posDot == 0) {
									OutText = "0" + temp;
									jiaGe.setText(OutText);
									jiaGe.setSelection(jiaGe.getText().length());
								}
								if (posDot >= 0) {
									// Truncates to two decimals. For "12.345", posDot is 2 and 6 -
									// 2 - 1 = 3 > 2, so substring(0, 5) gives "12.34".
									if ((temp.length() - posDot - 1) > 2) {
										OutText = temp.substring(0, posDot + 3);
										jiaGe.setText(OutText);
										jiaGe.setSelection(jiaGe.getText().length());
									}
								}
							}

						}
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "输入出错", e);
						ToastUtil.show("输入出错");
					}

				}
			});

			// Seeded here so both the save request and back() carry the visit context.
			argsFrom.put("visitDailyId", getIntent().getStringExtra("visitDailyId"));
			argsFrom.put("wangdianId", getIntent().getStringExtra("wangdianId"));
			argsFrom.put("currentTab", getIntent().getStringExtra("currentTab"));

			// Loads only on a fresh start. After recreation, onRestoreInstanceState restores the
			// extras first and then runs the same load itself.
			if (savedInstanceState == null) {
				initPaiZhaoFileList();
				ActivityUtil.showAlertDialog(this);
				new InitAsyncTask().execute();
			}
		}catch(Exception e){
			Log.e(JingPinAddActivity.class.toString(), "初始化失败。", e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Stores the selection's string form, or "" when nothing is selected, so the restore
			// path can preselect it again.
			if (pinLei != null && pinLei.getSelectedItem() != null) {
				outState.putString("pinLeiId", pinLei.getSelectedItem().toString());
			} else {
				outState.putString("pinLeiId", "");
			}

			if (mingCheng != null && mingCheng.getSelectedItem() != null) {
				outState.putString("mingChengId", mingCheng.getSelectedItem().toString());
			} else {
				outState.putString("mingChengId", "");
			}

			outState.putString("jiaGe", jiaGe.getText().toString());
			outState.putString("beiZhu", beiZhu.getText().toString());
			// picPathList is inherited from the base activity and holds the attached photo paths.
			outState.putStringArrayList("picPathList", picPathList);
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "onSaveInstanceState失败", e);
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			// This watcher formats through CommonsUtil.setFormatFeiYong instead of the inline
			// two-decimal logic.
			jiaGe.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						if (!StringUtils.isEmpty(jiaGe.getText().toString())) {
							CommonsUtil.setFormatFeiYong(jiaGe);
						}
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "输入出错", e);
						ToastUtil.show("输入出错");
					}

				}
			});
			jiaGe.setText(savedInstanceState.getString("jiaGe"));
			beiZhu.setText(savedInstanceState.getString("beiZhu"));


			// Written back into the intent because both loader tasks compare each id against these
			// extras to choose the preselected entry.
			getIntent().putExtra("pinLeiId", savedInstanceState.getString("pinLeiId"));
			getIntent().putExtra("mingChengId", savedInstanceState.getString("mingChengId"));
			ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
			// The saved photo list is exposed as the "fileList" extra only when it is non-empty,
			// and initPaiZhaoFileList runs after it is set.
			if (chenlieImgs.size() > 0){
				getIntent().putStringArrayListExtra("fileList",chenlieImgs);
			}
			initPaiZhaoFileList();
			ActivityUtil.showAlertDialog(this);
			// Reloads the category spinner, and through its listener the product spinner, using
			// the extras set above.
			new InitAsyncTask().execute();
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "onRestoreInstanceState失败", e);
			e.printStackTrace();
		}

	}


	private class AsynTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				String url = "/app/sale/dealer/wangdian/wangdian-jingpin-add.action";
				HttpPostUtil postUtil = new HttpPostUtil(url);
				// Every map entry becomes a text field, including any left from an earlier save
				// attempt.
				Set<String> keys = argsFrom.keySet();
				for (String string : keys) {
					postUtil.addTextParameter(string, argsFrom.get(string));
				}

				// Attaches the photo files through the inherited setFiles under the field name
				// "fileName".
				setFiles(postUtil, "fileName");

				String s = postUtil.send();
				
				LogUtil.logDebug(JingPinAddActivity.class.toString(), s);
				return s;
			}catch(Exception e){
				try {
					LogUtil.logError(JingPinAddActivity.class.toString(), "保存失败", e);
				}catch(Exception e2){
				}
			}
			// A null result tells onPostExecute that the request failed.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(JingPinAddActivity.this, result);
				// Early returns still reach the finally block, so the dialog is closed.
				if (json == null) {
					return;
				}

				if (!JsonUtils.isReturnRight(JingPinAddActivity.this, json)) {
					return;
				}
				
				Boolean resultObj = json.getBoolean("result");
				String msg = json.getString("msg");
				
				ActivityUtil.closeAlertDialog();
				
				// Only a true result leaves the screen. The server message is shown as a toast
				// either way.
				if (resultObj) {
					back();
				}
				
				ToastUtil.show(JingPinAddActivity.this, msg);
				
				
			}catch(Exception e){

				LogUtil.logError(JingPinAddActivity.class.toString(), "保存失败", e);
				ToastUtil.show(JingPinAddActivity.this, "保存失败");
			}finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	private class InitAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", getIntent().getStringExtra("wangdianId"));
				// When an existing competitor id is passed, it is sent so the server can tailor
				// the response.
				if (getIntent().hasExtra("jingPinId")){
					map.put("jingPinId", getIntent().getStringExtra("jingPinId"));
				}
				s = HttpUtils.httpPost("/app/sale/dealer/wangdian/wangdian-jingpin-add-ui.action", map);
				LogUtil.logDebug("添加竞品==", s);
			}catch (Exception e) {
				LogUtil.logError(getClass().toString(), "读取数据出错", e);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(JingPinAddActivity.this, resultStr);
				if (json == null) {
					return;
				}

				if (!JsonUtils.isReturnRight(JingPinAddActivity.this, json)) {
					return;
				}

				JSONArray objArray = json.getJSONArray("wdcompeteProTypeList");
				List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
				// Position 0 is the "请选择" placeholder with an empty value, so real categories
				// start at 1.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", "请选择");
				map.put("value", "");
				list.add(map);
				int selected = 0;
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("title", obj.getString("name"));
					map2.put("value", obj.getString("id"));
					if (obj.getString("id").equals(getIntent().getStringExtra("pinLeiId"))) {
						// Offset by the placeholder: if the saved id matches the third array entry
						// (i = 2), selected becomes 3. With no match, the placeholder stays
						// selected.
						selected = i + 1;
					}
						list.add(map2);
				}

				CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(JingPinAddActivity.this, list);
				pinLei.setAdapter(adapter);
				pinLei.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						Object selectedItem = pinLei.getSelectedItem();
						// Picking a non-empty category clears the spec and resets the product
						// spinner before its list is reloaded.
						if (!StringUtils.isEmpty(selectedItem.toString())) {
							guiGe.setText("");
							if (mingCheng != null) {
								mingCheng.setSelection(0);
							}
							if (selectedItem != null
									&& !StringUtils.isEmpty(selectedItem.toString())) {
								mingChengProcess.setVisibility(View.VISIBLE);
								// The selection's string form is sent as the category id. The
								// progress bar shown just above is hidden in
								// InitJingPinAsyncTask's finally block.
								new InitJingPinAsyncTask().execute(selectedItem.toString());
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				// Setting the selection fires the listener above, so a restored category also
				// triggers loading of its products.
				pinLei.setSelection(selected);

			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化出错", e);
				ToastUtil.show(JingPinAddActivity.this, "初始化出错");
			} finally {
				// Closes the dialog shown before this task started, on success, early return or
				// error alike.
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	private class InitJingPinAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				// params[0] is the category id passed by the category spinner listener.
				args.put("id", params[0].toString());
				s = HttpUtils.httpPost("/app/sale/dealer/wangdian/wangdian-get-jingPin.action", args);
				LogUtil.logDebug("", s);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(JingPinAddActivity.this, resultStr);
				if (json == null) {
					return;
				}

				if (!JsonUtils.isReturnRight(JingPinAddActivity.this, json)) {
					return;
				}

				JSONArray objArray = json.getJSONArray("list");
				List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", "请选择");
				map.put("value", "");
				list.add(map);
				int selected = 0;
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("title", obj.getString("name"));
					map2.put("value", obj.getString("id"));
					if (obj.getString("id").equals(getIntent().getStringExtra("mingChengId"))) {
						selected = i + 1;
						// Every product's spec is stored by id, whether or not it is the
						// preselected one.
						guiGes.put(obj.getString("id"), obj.getString("guiGe"));
					}else{
						guiGes.put(obj.getString("id"), obj.getString("guiGe"));
					}

                    list.add(map2);
				}

				CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(JingPinAddActivity.this, list);
				mingCheng.setAdapter(adapter);
				mingCheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The spec is cleared first, so choosing the placeholder leaves it blank.
						// The lookup finds a spec only when the selection's string equals a stored
						// id.
						guiGe.setText("");
						Object selectedItem = mingCheng.getSelectedItem();
                        if (selectedItem!=null&&!StringUtils.isEmpty(selectedItem.toString())) {
                            guiGe.setText(guiGes.get(selectedItem.toString()));
                        }
                    }

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				// Applies the preselected product from the mingChengId extra, which fires the
				// listener and fills in its spec.
				mingCheng.setSelection(selected);

			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "获取竞品失败", e);
				ToastUtil.show(JingPinAddActivity.this, "获取竞品失败。");
			} finally {
				// Hides the loading indicator in every case, including early returns and errors.
				mingChengProcess.setVisibility(View.GONE);
			}
		}

	}

}
