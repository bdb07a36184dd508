/*
 * An Android screen that fills in one detail row of a business-trip application and hands it back
 * to ChuChaiAddActivity. Rows already entered arrive as ten parallel string lists in the launching
 * intent. Save checks the form, appends one entry to each list and restarts the parent with all
 * lists plus the pass-through extras, while back returns the lists unchanged. A popup employee
 * picker runs a server search on an AsyncTask, shows the matches in a ListView and writes the
 * chosen name into the companion field. The menu handlers read the views that initActivity binds.
 */
package com.bririto.emp.activies.riChang.chuChai;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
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
import org.json.JSONObject;

/**
 * The ten ArrayList fields are kept aligned by index: entry i of every list describes the same
 * detail row, so any change must add to or remove from all ten together.
 */
public class ChuChaiListAddActivity extends BaseMenuSherlockActionBar{
	/**出差申请开始时间*/
	private EditText kaiShiShiJian;
	/**结束时间*/
	private EditText jieShuShiJian;
	/**出发地*/
	private EditText chuFaDi;
	/**目的地*/
	private EditText muDiDi;
	/**申请天数*/
	private EditText tianShu;
	/**点对点公里数*/
	private EditText gongLiShu;
	/**发车/起飞时间*/
	private EditText faCheShiJian1;
	/**发车/起飞时间*/
	private EditText faCheShiJian2;
	/**交通工具*/
	private Spinner jiaoTongGongJu;
	/**乘车时间*/
	private EditText chenCheShiJian;
	/**同行人*/
	private EditText peiTongRen;
	
	/**
	 * Opens the employee picker; the listener set in initActivity is replaced by the one in
	 * initYuanGong.
	 */
	private Button xuanZhe;
	
	/**
	 * Employee search results as maps with "name" and "id", shared by MyAdapter and
	 * YuanGongInfoAsyncTask; cleared on each new search and when a row is picked.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	/**
	 * Stays null until the first click on xuanZhe, and each click replaces it with a new window
	 * built around the same view.
	 */
	private PopupWindow popupWindowYuanGong=null;
	/**最近一次发起的员工查询*/
	private YuanGongInfoAsyncTask yuanGongTask;
	
	/**
	 * Search box inside the popup; every edit clears the results and starts a fresh lookup with
	 * its text.
	 */
	private AutoCompleteTextView nameView;
	/**员工信息*/
	private ListView mlistView;
	
	/**开始时间*/
	private ArrayList<String> kaiShiShiJians=new ArrayList<String>();
	/**结束时间*/
	private ArrayList<String> jieShuShiJians=new ArrayList<String>();
	/**出发地*/
	private ArrayList<String> chuFaDis=new ArrayList<String>();
	/**目的地*/
	private ArrayList<String> muDiDis=new ArrayList<String>();
	/**天数*/
	private ArrayList<String> tianShus=new ArrayList<String>();
	/**公里数*/
	private ArrayList<String> gongLiShus=new ArrayList<String>();
	/**发车时间*/
	private ArrayList<String> faCheShiJians=new ArrayList<String>();
	/**交通工具*/
	private ArrayList<String> jiaoTongGongJus=new ArrayList<String>();
	/**乘车时间*/
	private ArrayList<String> chenCheShiJians=new ArrayList<String>();
	/**同行人*/
	private ArrayList<String> peiTongRens=new ArrayList<String>();
	
	/**
	 * Popup content inflated once in initYuanGong and reused by every popup window created later.
	 */
	private View view;
	
	
	/**
	 * Shows the back and save actions that onOptionsItemSelected handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}
	
	/**
	 * Back returns without adding a row. Save checks the required fields in a fixed order and
	 * stops at the first failure, so if both start time and destination are empty only the
	 * start-time toast appears. The companion field is optional.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menuBack) {
			back();
		}else if(itemId == R.id.menuSave){
			// Any exception from reading fields or starting the parent is logged and turned into a
			// failure toast instead of crashing the screen.
			try {
				String kaiShiShiJianVal = kaiShiShiJian.getText().toString();
				if (StringUtils.isEmpty(kaiShiShiJianVal)) {
					ToastUtil.show("起始时间不能为空");
					return super.onOptionsItemSelected(item);
				}
				String jieShuShiJianVal = jieShuShiJian.getText().toString();
				if (StringUtils.isEmpty(jieShuShiJianVal)) {
					ToastUtil.show("结束时间不能为空");
					return super.onOptionsItemSelected(item);
				}
				if (StringUtils.isEmpty(chuFaDi.getText().toString())) {
					ToastUtil.show("出发地不能为空");
					CommonsUtil.setFocus(chuFaDi);
					return super.onOptionsItemSelected(item);
				}
				if (StringUtils.isEmpty(muDiDi.getText().toString())) {
					ToastUtil.show("目的地不能为空");
					CommonsUtil.setFocus(muDiDi);
					return super.onOptionsItemSelected(item);
				}
				if (StringUtils.isEmpty(tianShu.getText().toString())) {
					ToastUtil.show("申请天数不能为空");
					CommonsUtil.setFocus(tianShu);
					return super.onOptionsItemSelected(item);
				}
				if (StringUtils.isEmpty(gongLiShu.getText().toString())) {
					ToastUtil.show("点对点公里数不能为空");
					CommonsUtil.setFocus(gongLiShu);
					return super.onOptionsItemSelected(item);
				}
				if (StringUtils.isEmpty(faCheShiJian1.getText().toString())) {
					ToastUtil.show("发车/起飞时间不能为空");
					CommonsUtil.setFocus(faCheShiJian1);
					return super.onOptionsItemSelected(item);
				}
				if (StringUtils.isEmpty(faCheShiJian2.getText().toString())) {
					ToastUtil.show("发车/起飞时间不能为空");
					CommonsUtil.setFocus(faCheShiJian2);
					return super.onOptionsItemSelected(item);
				}
				// The spinner has no selected item when no adapter was set (no "vehicle" extra) or
				// the vehicle array was empty, so saving is refused in both cases.
				if (jiaoTongGongJu == null) {
					ToastUtil.show("交通工具不能为空");
					return super.onOptionsItemSelected(item);
				}
				if(jiaoTongGongJu.getSelectedItem()==null){
					ToastUtil.show("交通工具不能为空");
					return super.onOptionsItemSelected(item);
				}
				if (StringUtils.isEmpty(chenCheShiJian.getText().toString())) {
					ToastUtil.show("点对点乘车时间不能为空");
					CommonsUtil.setFocus(chenCheShiJian);
					return super.onOptionsItemSelected(item);
				}
				
				// Runs only after every check has passed. Control still falls through to the super
				// call at the end of this method.
				initBackArgs();
			} catch (Exception e) {
				Log.e(getClass().toString(), "添加失败。", e);
				ToastUtil.show(this, "添加失败");
			}

		}
		// Reached after back, after a successful save, or after a caught exception.
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * 回退处理
	 */
	private void back(){
		// The picture list arrives under "picPathList" but is sent back under "fileList". Optional
		// text extras are copied only when present.
		Intent intent=new Intent(this, ChuChaiAddActivity.class);
		if (getIntent().hasExtra("picPathList")) {
			intent.putStringArrayListExtra("fileList", getIntent().getStringArrayListExtra("picPathList"));
		}
		if (getIntent().hasExtra("zhuTi")) {
			intent.putExtra("zhuTi", getIntent().getStringExtra("zhuTi"));
		}
		if (getIntent().hasExtra("chuChaiLeiXing")) {
			intent.putExtra("chuChaiLeiXing", getIntent().getStringExtra("chuChaiLeiXing"));
		}
		if (getIntent().hasExtra("keHuLeiXing")) {
			intent.putExtra("keHuLeiXing", getIntent().getStringExtra("keHuLeiXing"));
		}
		if (getIntent().hasExtra("daiLiRen")) {
			intent.putExtra("daiLiRen", getIntent().getStringExtra("daiLiRen"));
		}
		if (getIntent().hasExtra("content")) {
			intent.putExtra("content", getIntent().getStringExtra("content"));
		}
		// These lists are the ones loaded in initActivity; nothing from the current form is added,
		// so the parent gets back exactly the rows it sent, or empty lists if none came in.
		intent.putStringArrayListExtra("kaiShiShiJians", kaiShiShiJians);
		intent.putStringArrayListExtra("jieShuShiJians", jieShuShiJians);
		intent.putStringArrayListExtra("chuFaDis", chuFaDis);
		intent.putStringArrayListExtra("muDiDis", muDiDis);
		intent.putStringArrayListExtra("tianShus", tianShus);
		intent.putStringArrayListExtra("gongLiShus", gongLiShus);
		intent.putStringArrayListExtra("faCheShiJians", faCheShiJians);
		intent.putStringArrayListExtra("jiaoTongGongJus", jiaoTongGongJus);
		intent.putStringArrayListExtra("chenCheShiJians", chenCheShiJians);
		intent.putStringArrayListExtra("peiTongRens", peiTongRens);
		// These four are copied unconditionally, so a missing extra is passed on as a null string
		// value.
		intent.putExtra("selectRole", getIntent().getStringExtra("selectRole"));
		intent.putExtra("selectDept", getIntent().getStringExtra("selectDept"));
		intent.putExtra("nextEmp", getIntent().getStringExtra("nextEmp"));
		intent.putExtra("chaifenAuditorId", getIntent().getStringExtra("chaifenAuditorId"));
		
		ActivityUtil.startActivityClean(this, intent);
	}
	
	/**
	 * 取值明细列表，显示添加成功后返回到父页面
	 */
	private void initBackArgs(){
		// Forwards the same pass-through extras as back, but first appends the current form as one
		// new entry to each of the ten lists, keeping them the same length.
		Intent intent=new Intent(this, ChuChaiAddActivity.class);
		if (getIntent().hasExtra("picPathList")) {
			intent.putStringArrayListExtra("fileList", getIntent().getStringArrayListExtra("picPathList"));
		}
		if (getIntent().hasExtra("zhuTi")) {
			intent.putExtra("zhuTi", getIntent().getStringExtra("zhuTi"));
		}
		if (getIntent().hasExtra("chuChaiLeiXing")) {
			intent.putExtra("chuChaiLeiXing", getIntent().getStringExtra("chuChaiLeiXing"));
		}
		if (getIntent().hasExtra("keHuLeiXing")) {
			intent.putExtra("keHuLeiXing", getIntent().getStringExtra("keHuLeiXing"));
		}
		if (getIntent().hasExtra("daiLiRen")) {
			intent.putExtra("daiLiRen", getIntent().getStringExtra("daiLiRen"));
		}
		if (getIntent().hasExtra("content")) {
			intent.putExtra("content", getIntent().getStringExtra("content"));
		}
		
		kaiShiShiJians.add(kaiShiShiJian.getText().toString());//start
		jieShuShiJians.add(jieShuShiJian.getText().toString());//end
		chuFaDis.add(chuFaDi.getText().toString());//from
		muDiDis.add(muDiDi.getText().toString());//to
		tianShus.add(tianShu.getText().toString());//days
		gongLiShus.add(gongLiShu.getText().toString());//km
		// The two departure-time fields are joined with a colon; for example "8" and "30" are
		// stored as "8:30".
		faCheShiJians.add(faCheShiJian1.getText().toString()+":"+faCheShiJian2.getText().toString());//fly
		// Stores the text form of the spinner's selected item. onOptionsItemSelected has already
		// confirmed that it is not null.
		jiaoTongGongJus.add(jiaoTongGongJu.getSelectedItem().toString());//vehicle_string
		chenCheShiJians.add(chenCheShiJian.getText().toString());//time
		// Not checked, so an empty string is stored when no companion was chosen.
		peiTongRens.add(peiTongRen.getText().toString());//accompany
		
		intent.putStringArrayListExtra("kaiShiShiJians", kaiShiShiJians);
		intent.putStringArrayListExtra("jieShuShiJians", jieShuShiJians);
		intent.putStringArrayListExtra("chuFaDis", chuFaDis);
		intent.putStringArrayListExtra("muDiDis", muDiDis);
		intent.putStringArrayListExtra("tianShus", tianShus);
		intent.putStringArrayListExtra("gongLiShus", gongLiShus);
		intent.putStringArrayListExtra("faCheShiJians", faCheShiJians);
		intent.putStringArrayListExtra("jiaoTongGongJus", jiaoTongGongJus);
		intent.putStringArrayListExtra("chenCheShiJians", chenCheShiJians);
		intent.putStringArrayListExtra("peiTongRens", peiTongRens);
		
		intent.putExtra("selectRole", getIntent().getStringExtra("selectRole"));
		intent.putExtra("selectDept", getIntent().getStringExtra("selectDept"));
		intent.putExtra("nextEmp", getIntent().getStringExtra("nextEmp"));
		intent.putExtra("chaifenAuditorId", getIntent().getStringExtra("chaifenAuditorId"));
		
		ToastUtil.show("明细添加成功");
		ActivityUtil.startActivityClean(this, intent);
	}
	
	
	/**
	 * Supplies the layout through the inherited layoutResID field instead of calling
	 * setContentView here.
	 */
	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_chu_chai_list_add;
	}

	/**
	 * Restores the row lists, binds the views, fills the vehicle spinner, adds the date checks and
	 * prepares the employee picker. An exception stops the remaining setup and shows a toast, so
	 * the views bound after that point stay null.
	 */
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// Each list is replaced by the intent's copy only when present; otherwise the empty
			// list from the field initializer is kept.
			if (getIntent().hasExtra("kaiShiShiJians")) {
				this.kaiShiShiJians=getIntent().getStringArrayListExtra("kaiShiShiJians");
			}
			if (getIntent().hasExtra("jieShuShiJians")) {
				this.jieShuShiJians=getIntent().getStringArrayListExtra("jieShuShiJians");
			}
			if (getIntent().hasExtra("chuFaDis")) {
				this.chuFaDis=getIntent().getStringArrayListExtra("chuFaDis");
			}
			if (getIntent().hasExtra("muDiDis")) {
				this.muDiDis= getIntent().getStringArrayListExtra("muDiDis");
			}
			if (getIntent().hasExtra("tianShus")) {
				this.tianShus=getIntent().getStringArrayListExtra("tianShus");
			}
			if (getIntent().hasExtra("gongLiShus")) {
				this.gongLiShus=getIntent().getStringArrayListExtra("gongLiShus");
			}
			if (getIntent().hasExtra("faCheShiJians")) {
				this.faCheShiJians=getIntent().getStringArrayListExtra("faCheShiJians");
			}
			if (getIntent().hasExtra("jiaoTongGongJus")) {
				this.jiaoTongGongJus=getIntent().getStringArrayListExtra("jiaoTongGongJus");
			}
			if (getIntent().hasExtra("chenCheShiJians")) {
				this.chenCheShiJians=getIntent().getStringArrayListExtra("chenCheShiJians");
			}
			if (getIntent().hasExtra("peiTongRens")) {
				this.peiTongRens=getIntent().getStringArrayListExtra("peiTongRens");
			}
			
			kaiShiShiJian=(EditText) findViewById(R.id.kaiShiShiJian);
			jieShuShiJian=(EditText) findViewById(R.id.jieShuShiJian);
			chuFaDi=(EditText) findViewById(R.id.chuFaDi);
			muDiDi=(EditText) findViewById(R.id.muDiDi);
			tianShu=(EditText) findViewById(R.id.tianShu);
			gongLiShu=(EditText) findViewById(R.id.gongLiShu);
			faCheShiJian1=(EditText) findViewById(R.id.faCheShiJian1);
			faCheShiJian2=(EditText) findViewById(R.id.faCheShiJian2);
			jiaoTongGongJu=(Spinner) findViewById(R.id.jiaoTongGongJu);
			chenCheShiJian=(EditText) findViewById(R.id.chenCheShiJian);
			peiTongRen=(EditText) findViewById(R.id.peiTongRenYuan);
			xuanZhe=(Button) findViewById(R.id.xuanZhe);
			
			// The spinner options come only from this string array; without it the spinner stays
			// empty.
			if (getIntent().hasExtra("vehicle")) {
				initChengCheLeiXing(getIntent().getStringArrayExtra("vehicle"));
			}
			
			// 占位监听，实际的选择监听在 initYuanGong 中设置
			xuanZhe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
			// Looks up the same view already bound above, then attaches a date picker and a
			// watcher that keeps the start date no later than the end date.
			kaiShiShiJian=(EditText) findViewById(R.id.kaiShiShiJian);
			CommonsUtil.initDatePickerDialog(kaiShiShiJian, this);
			kaiShiShiJian.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// If the end field holds day D and the user picks a start after D, the start is
				// cleared and a toast is shown. setText("") runs this watcher again, but the
				// empty-text check ends that second call.
				@Override
				public void afterTextChanged(Editable s) {
					// 申请的开始日期不能大于申请的结束日期
					try {
						String kaiShiTime = kaiShiShiJian.getText().toString();
						if (!kaiShiTime.isEmpty()) {
							String jinChangMonth = jieShuShiJian.getText()
									.toString();
							if (!jinChangMonth.isEmpty()) {
								Date date = DateUtils.DATE_PATTERN_FORMAT
										.parse(jinChangMonth);
								Date kaiShiTimeDate = DateUtils.DATE_PATTERN_FORMAT
										.parse(kaiShiTime);
								// after is strict, so a start equal to the end date is accepted.
								if (kaiShiTimeDate.after(date)) {
									kaiShiShiJian.setText("");
									ToastUtil.show("开始时间不能大于结束时间");
								}
							}
						}
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "设置出差申请明细时间出错", e);
						ToastUtil.show("设置出差申请明细出错");
					}
				}
			});
			
			// Mirror of the start-date watcher, keeping the end date no earlier than the start
			// date.
			jieShuShiJian=(EditText) findViewById(R.id.jieShuShiJian);
			CommonsUtil.initDatePickerDialog(jieShuShiJian, this);
			jieShuShiJian.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// 申请的结束日期不能小于申请的开始日期
					try {
						String jieShuTime = jieShuShiJian.getText().toString();
						if (!jieShuTime.isEmpty()) {
							String jinChangMonth = kaiShiShiJian.getText()
									.toString();
							if (!jinChangMonth.isEmpty()) {
								Date date = DateUtils.DATE_PATTERN_FORMAT
										.parse(jinChangMonth);
								Date jieShuTimeDate = DateUtils.DATE_PATTERN_FORMAT
										.parse(jieShuTime);
								// before is strict, so a same-day trip passes; an earlier end date
								// clears the end field.
								if (jieShuTimeDate.before(date)) {
									jieShuShiJian.setText("");
									ToastUtil.show("结束时间不能小于开始时间");
								}
							}
						}
					} catch (Exception e) {
						// Parse failures from either date field land here and only show a toast;
						// the text the user entered is left in place.
						LogUtil.logError(getClass().toString(), "设置出差申请明细出错", e);
						ToastUtil.show("设置出差申请明细出错");
					}
				}
			});
			
			//popWindow 初始化
			initYuanGong();
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}
	}
	
	/**
	 * 乘车类型
	 * @param ss 交通工具名称
	 */
	private void initChengCheLeiXing(String[] ss){
		// Each vehicle name becomes a map whose "title" and "value" are the same string; an empty
		// array gives a spinner with no items.
		try {
			List<Map<String, Object>> listRoleArgs=new ArrayList<Map<String,Object>>();
			for (int i = 0; i < ss.length; i++) {
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("title", ss[i]);
				map.put("value", ss[i]);
				listRoleArgs.add(map);
			}
			// The adapter is set once here. No other code in this class changes the spinner's
			// contents.
			CommonsSpinnerAdapter adapter=new CommonsSpinnerAdapter(this, listRoleArgs);
			jiaoTongGongJu.setAdapter(adapter);
		} catch (Exception e) {
			Log.e(getClass().toString(), "乘车类型初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}
	}
	
	
	/**
	 * 新建员工窗口
	 */
	private void initYuanGong(){
		// The null check makes setup run only once, while popupWindowYuanGong is still unset;
		// later clicks create new windows but reuse the same view, search box and listeners.
		try {
			if (popupWindowYuanGong==null) {
				view=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_yuan_gong_item, null);
				nameView=(AutoCompleteTextView) view.findViewById(R.id.autoCompleteContent);
				mlistView=(ListView) view.findViewById(R.id.listInfo);
				
				xuanZhe.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new window is built and shown on every click, and the earlier results
						// are cleared before the new lookup starts.
						popupWindowYuanGong=createNewPopupWindow(view);
						showPopupWindow(popupWindowYuanGong);
						if (list!=null) {
							list.clear();
						}
						// The field is assigned before execute, so onPostExecute can tell that
						// this task is the latest one; the empty string is still sent as the name
						// parameter.
						yuanGongTask=new YuanGongInfoAsyncTask();
						yuanGongTask.execute( "");
					}
				});
				//添加监视
				nameView.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Every text change clears the rows and starts a new lookup. Only the most
						// recently started lookup appends its rows to list and sets a fresh adapter.
						if (list!=null) {
							list.clear();
						}
						// Refreshing right after the clear empties the visible list while the new
						// lookup is running.
						if (mlistView.getAdapter()!=null) {
							((BaseAdapter) mlistView.getAdapter()).notifyDataSetChanged();
						}
						String serachName=nameView.getText().toString();
						// Starts a new task for every keystroke; replies from earlier tasks are
						// dropped in onPostExecute.
						yuanGongTask=new YuanGongInfoAsyncTask();
						yuanGongTask.execute(serachName);
						
					}
				});
			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}
		
	}
	
	
	/**
	 * 员工列表适配器
	 */
	private class MyAdapter extends BaseAdapter{
		/**
		 * Reads the shared list directly without a copy, so clearing list empties the rows on the
		 * next refresh.
		 */
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is available; its title and
			// clickable layout are cached as tags keyed by their view ids, so recycled rows skip
			// the lookup.
			if (convertView == null) {
                convertView = View.inflate(getBaseContext(),
                        R.layout.list_tong_shi, null);
                convertView.setTag(R.id.tongShiMainTitle,
                        convertView.findViewById(R.id.tongShiMainTitle));
                
                convertView.findViewById(R.id.woDeTongShiMainList);
                convertView.setTag(R.id.woDeTongShiMainList,
                        convertView.findViewById(R.id.woDeTongShiMainList));
               
			}
			final Map<String, Object> map= list.get(position);
			TextView title = (TextView) convertView
                    .getTag(R.id.tongShiMainTitle);
			// Shows only the employee's name; the id stored with it is not displayed.
			title.setText(map.get("name").toString());
			
			final View listLayout = (View) convertView.getTag(R.id.woDeTongShiMainList);
			// The listener is attached to the inner layout, not the list row. Picking copies the
			// name into the companion field, clears the results and the search box, then closes
			// the popup. Clearing the box fires the search watcher, which starts one more lookup
			// with an empty name.
			listLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindowYuanGong!=null) {
						peiTongRen.setText(map.get("name").toString());
						list.clear();//清空list
						nameView.setText("");//清空输入框
						popupWindowYuanGong.dismiss();
					}
				}
			});
			return convertView;
		}
		
	}
	
	
	/**
	 * Runs one employee search per instance: doInBackground posts the name and onPostExecute fills
	 * list, but only for the latest task.
	 */
	private class YuanGongInfoAsyncTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			// Stays null if the request throws, and onPostExecute then receives null.
			String result = null;
			try {
				String url ="/app/common/common/employee-all.action";
				HashMap<String, String> requestArgs = new HashMap<String, String>();
				// Both callers pass exactly one string, so the name parameter is always sent, even
				// when empty.
				if(params.length>0){
					requestArgs.put("name", params[0]);
				}
				// The path is relative; HttpUtils decides where it is sent.
				result = HttpUtils.httpPost(url, requestArgs);
				LogUtil.logDebug("", result);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// Drops stale replies: after typing "a" then "ab", the reply for "a" arrives when
				// yuanGongTask already points at the "ab" task, so it is ignored.
				if (this != yuanGongTask) {
					return;
				}
				// Any parsing or lookup error below is caught, logged and leaves the popup list as
				// it was.
				JSONObject json = JsonUtils.getJSONObject(ChuChaiListAddActivity.this, result);
				if (JsonUtils.isReturnRight(ChuChaiListAddActivity.this, json)) {
					// Expects a "list" array of objects with string "name" and "id" fields; a
					// missing key throws partway through, leaving the rows added so far in list.
					JSONArray objArray = json.getJSONArray("list");
					for (int i = 0; i < objArray.length(); i++) {
						// optJSONObject returns null for a non-object entry, and the getString
						// call below then throws into the catch.
						JSONObject obj = objArray.optJSONObject(i);
						Map<String, Object> map2=new HashMap<String, Object>();
						map2.put("name", obj.getString("name"));
						map2.put("id", obj.getString("id"));
						list.add(map2);
					}

					// A fresh adapter is set for each accepted reply instead of notifying the old
					// one.
					mlistView.setAdapter(new MyAdapter());

				}
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化错误。", e);
			}
		}
		
	}
	
	
}
