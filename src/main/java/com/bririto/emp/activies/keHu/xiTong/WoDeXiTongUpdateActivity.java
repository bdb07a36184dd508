/*
 * Edits one dealer system record: initActivity fills the form from intent extras, loads the
 * customer-type list in the background, and wires two person pickers and two location actions;
 * saving validates, copies the form into argsForm and posts it. Each picker keeps a result list
 * (keHuList or yeWuList), which YuanGongInfoAsyncTask refills, and a chosen list (xuanZeKeHuList
 * or xuanZeYeWuList), which row taps change directly, so closing a picker by either button keeps
 * whatever was ticked. The shared type field tells an employee reply which result list to fill,
 * and yuanGongRequestSeq lets only the newest reply through. Location results come back through
 * dingWeiChengGongHuiDiao or dingWeiShiBaiHuiDiao, and dingWeiType decides whether a result sets
 * the coordinates or the address text. A successful save starts WoDeXiTongXiangQingActivity with
 * the record id.
 */
package com.bririto.emp.activies.keHu.xiTong;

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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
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
import com.bririto.emp.activies.keHu.jingXiaoShang.JingXiaoShangUpdateActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WoDeXiTongUpdateActivity extends CustomDingWeiSherlockActionBar {

	/**
	 * Request fields for the update. IsSubmit fills it with put, so each save overwrites the
	 * earlier values under the same keys rather than starting from an empty map.
	 */
	private Map<String, String> argsForm = new HashMap<String, String>();

	private String xiTongId;
	private EditText xiTongName;
	private EditText xiangXiDiZhi;
	private EditText lianXiRen;
	private EditText dianHua;
	private EditText quHao;
	private EditText shouJi;
	private EditText youXiang;
	private EditText chuanZhen1;
	private EditText chuanZhen2;
	private EditText youBian;
	private EditText youJiDiZhi;
	private EditText zhiWu;
	private EditText beiZhu;
	private Spinner keHuLeiXing;
	/**
	 * Longitude and latitude of the record. They are seeded from the jingDu and weiDu extras,
	 * replaced by a coordinate fix and set to null by the clear button; IsSubmit sends empty
	 * strings while either is null.
	 */
	private Double jingDu;
	private Double weiDu;
	private String dealerId;
	private ImageView diZhiDiTu;
	private ProgressBar diZhiProcess;
	private ProgressBar zuoBiaoProcess;
	private TextView zuoBiao;
	/**
	 * "1" marks a pending coordinate request; with any other value a location success fills the
	 * address field instead.
	 */
	private String dingWeiType = "";
	private Button qingChuZuoBiao;
	private Boolean hasDingWei = false;
	/**
	 * True once a coordinate fix has been stored; while true, taps on the coordinate label start
	 * no new request until the clear button resets it.
	 */
	private Boolean zuoBiaoHasDingWei = false;
	/**
	 * Picks the result list that the next YuanGongInfoAsyncTask reply fills, "keHu" or "yeWu"; the
	 * last picker that sent a request sets it.
	 */
	private String type = "";
	/**
	 * Every YuanGongInfoAsyncTask construction increments this, across both pickers; a reply is
	 * applied only while its own number still equals it.
	 */
	private int yuanGongRequestSeq = 0;

	private AutoCompleteTextView keHuZhuGuan;
	private AutoCompleteTextView yeWuDaiBiao;

	private String xTName;

	private PopupWindow popupWindowKeHu = null;
	private PopupWindow popupWindowYeWu = null;

	private AutoCompleteTextView keHuNameView;
	private AutoCompleteTextView yeWuNameView;
	private ListView keHuListView;
	private ListView yeWuListView;
	/**
	 * Results of the latest employee search for each picker; cleared when the picker opens and
	 * before each new search.
	 */
	private List<Map<String, String>> keHuList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> yeWuList = new ArrayList<Map<String, String>>();
	/**
	 * People chosen for each role, as maps with id and name. Intent extras fill them, row taps in
	 * the pickers and in the viewer popups change them, and IsSubmit joins their ids into comma
	 * lists.
	 */
	private List<Map<String, String>> xuanZeKeHuList = new ArrayList<Map<String, String>>();
	private List<Map<String,String>> xuanZeYeWuList = new ArrayList<Map<String,String>>();

	private keHuAdapter keHuadp;
	private yiXuanZeKeHuAdapter mYiXuanZeKeHuAdapter;
	private yiXuanZeYeWuAdapter mYiXuanZeYeWuAdapter;
	/**
	 * Checkbox state per row position of keHuList; keHuAdapter.init rebuilds it with one false
	 * entry per current row.
	 */
	public Map<Integer, Boolean> keHuIsSelected;

	private PopupWindow popupWindowKeHuInfo = null;
	private PopupWindow popupWindowYeWuInfo = null;

	private ListView yiXuanZeKeHuListView;
	private View keHuInfoView;
	private ListView yiXuanZeYeWuListView;
	private View view;

	private yeWuAdapter yeWuadp;
	public Map<Integer, Boolean> yeWuIsSelected;

	@Override
	protected void setLayoutResID() {
		this.layoutResID = R.layout.activity_ke_hu_xi_tong_add;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			Intent intent = getIntent();
			if (intent.hasExtra("id") && intent.hasExtra("dealerId")) {
				// Coordinates are parsed only when both extras are present; a non-numeric value
				// throws NumberFormatException into the catch below.
				if (intent.hasExtra("jingDu")
						&& intent.hasExtra("weiDu")) {
					jingDu = Double.parseDouble(intent.getStringExtra("jingDu"));
					weiDu = Double.parseDouble(intent.getStringExtra("weiDu"));
				}
				xiTongId = (String) getIntent().getStringExtra("id");
				dealerId = (String) getIntent().getStringExtra("dealerId");
				xiTongName = (EditText) findViewById(R.id.xiTongName);
				xiangXiDiZhi = (EditText) findViewById(R.id.xiangXiDiZhi);
				beiZhu = (EditText) findViewById(R.id.beiZhu);
				keHuLeiXing = (Spinner) findViewById(R.id.keHuLeiXing);
				diZhiDiTu = ((ImageView) findViewById(R.id.diZhiDiTu));
				diZhiProcess =  ((ProgressBar) findViewById(R.id.diZhiProcess));
				zuoBiaoProcess =  ((ProgressBar) findViewById(R.id.zuoBiaoProcess));
				zuoBiao = ((TextView) findViewById(R.id.zuoBiao));
				keHuZhuGuan = (AutoCompleteTextView)findViewById(R.id.keHuZhuGuan);
				yeWuDaiBiao = (AutoCompleteTextView)findViewById(R.id.yeWuDaiBiao);
				// The name is shown but locked; xTName keeps the intent value, and IsSubmit sends
				// that value rather than the field text.
				xiTongName.setText(intent.getStringExtra("name"));
				xTName = intent.getStringExtra("name");
				xiTongName.setEnabled(false);
				beiZhu.setText(intent.getStringExtra("systemRemark"));
				xiangXiDiZhi.setText(intent.getStringExtra("systemAddress"));
				lianXiRen = ((EditText) findViewById(R.id.lianXiRen));
				dianHua = ((EditText) findViewById(R.id.dianHua));
				quHao = ((EditText) findViewById(R.id.quHao));
				shouJi = ((EditText) findViewById(R.id.shouJi));
				youXiang = ((EditText) findViewById(R.id.youXiang));
				chuanZhen1 = ((EditText) findViewById(R.id.chuanZhen1));
				chuanZhen2 = ((EditText) findViewById(R.id.chuanZhen2));
				youBian = ((EditText) findViewById(R.id.youBian));
				youJiDiZhi = ((EditText) findViewById(R.id.youJiDiZhi));
				zhiWu = ((EditText) findViewById(R.id.zhiWu));
				qingChuZuoBiao = ((Button) findViewById(R.id.qingChu));
				qingChuZuoBiao.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing drops both coordinates and both flags, so the next save sends
						// an empty longitude and latitude and the label can start a new request
						// again.
						zuoBiao.setText("点击获取");
						zuoBiao.setTextColor(getResources().getColor(
								R.color.blue));
						jingDu = null;
						weiDu = null;
						dingWeiType = "";
						zuoBiaoHasDingWei = false;
					}
				});

				diZhiDiTu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts a location request for the address. dingWeiType is not changed,
						// so the callback fills the address only if no coordinate request is still
						// marked.
						hasDingWei = false;
						diZhiDiTu.setVisibility(View.GONE);
						diZhiProcess.setVisibility(View.VISIBLE);
						startDingWei();

					}
				});

				// Paired with closeProcess, which initKeHuLeiXingAsyncTask calls in its finally
				// block.
				showProcess(this);
				zuoBiao.setText("点击修改");
				zuoBiao.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// After a stored fix the tap does nothing; the clear button must be
						// pressed first.
						if (zuoBiaoHasDingWei) {
						} else {
							hasDingWei = false;
							dingWeiType = "1";
							zuoBiaoProcess.setVisibility(View.VISIBLE);
							startDingWei();
						}
					}
				});
				
				// Contact fields are filled only when contactName is present; the other contact
				// extras are then read without their own checks.
				if (intent.hasExtra("contactName")) {
					 loadIntentLianXiRen();
				}
				
				// The popup views and listeners are built first, then loadIntentKeHu and
				// loadIntentYeWu seed the chosen lists and their count labels.
				initKeHuInfo();
				initYeWuInfo();
				loadIntentKeHu();
				loadIntentYeWu();
				// The spinner has no adapter until this reply arrives, so a save before then fails
				// in IsSubmit.
				new initKeHuLeiXingAsyncTask()
						.execute(new String[0]);

			} else {
				ToastUtil.show("id不能为空。");
			}
		} catch (Exception ex) {
			Log.e(JingXiaoShangUpdateActivity.class.toString(), "初始化经销商详情失败。", ex);
			ToastUtil.show("初始化经销商详情失败");
		}
	}
	
	
	private void loadIntentKeHu() {
		// Pairs names and ids by index from two comma lists, e.g. names "A,B" with ids "1,2" give
		// {id 1, name A} and {id 2, name B}. A count mismatch adds nothing and shows a toast. An
		// empty extra splits to one empty element, so it adds one entry whose id and name are
		// empty and whose joined id in IsSubmit is empty. A missing extra makes split throw, and
		// initActivity's catch handles it.
		String[] keHuNames = (getIntent().getStringExtra("zhuGuans")).split(",");
		String[] keHuIds = (getIntent().getStringExtra("zhuGuanIds")).split(",");
		if (keHuIds.length != keHuNames.length) {
			ToastUtil.show("客户主管初始化出错");
		}else if(keHuIds.length > 0){
			for (int i = 0; i < keHuIds.length; i++) {

				Map<String, String> zhiXingRens = new HashMap<String, String>();
				zhiXingRens.put("id", keHuIds[i]);
				zhiXingRens.put("name", keHuNames[i]);
				xuanZeKeHuList.add(zhiXingRens);
			}
			// The label shows the count only when pairs were added; after a mismatch it keeps its
			// layout text.
			keHuZhuGuan.setText("已选择"+xuanZeKeHuList.size()+"项");
		}
	}
	
	
	
private void loadIntentYeWu() {
		// Same pairing as loadIntentKeHu, over the ywIds and ywNames extras.
		String[] yeWuIds = (getIntent().getStringExtra("ywIds")).split(",");
		String[] yeWuNames = getIntent().getStringExtra("ywNames").split(",");
		if (yeWuIds.length != yeWuNames.length) {
			ToastUtil.show("业务代表初始化出错");
		}else if(yeWuIds.length > 0){
			for (int i = 0; i < yeWuIds.length; i++) {

				Map<String, String> zhiXingRens = new HashMap<String, String>();
				zhiXingRens.put("id", yeWuIds[i]);
				zhiXingRens.put("name", yeWuNames[i]);
				xuanZeYeWuList.add(zhiXingRens);
			}
			yeWuDaiBiao.setText("已选择"+xuanZeYeWuList.size()+"项");
		}
	}
	
	private void loadIntentLianXiRen(){
		// An absent extra gives null, which setText shows as empty text.
		lianXiRen.setText(getIntent().getStringExtra("contactName"));
		dianHua.setText(getIntent().getStringExtra("contactPhone"));
		quHao.setText(getIntent().getStringExtra("contactQuhao"));
		shouJi.setText(getIntent().getStringExtra("contactMobileTel"));
		youXiang.setText(getIntent().getStringExtra("contactEmail"));
		chuanZhen1.setText(getIntent().getStringExtra("contactFax1"));
		chuanZhen2.setText(getIntent().getStringExtra("contactFax2"));
		youBian.setText(getIntent().getStringExtra("contactZcode"));
		youJiDiZhi.setText(getIntent().getStringExtra("contactAddress"));
		zhiWu.setText(getIntent().getStringExtra("contactJob"));
	}

	/**
	 * Posts argsForm as the last IsSubmit filled it; a network exception is logged and null goes
	 * on to onPostExecute.
	 */
	private class UpdateAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String[] params) {
			String resultStr = null;
			try {
				String url = "/app/sale/dealer/dealersystem/dealer-system-update.action";
				resultStr = HttpUtils.httpPost(url, argsForm);
				LogUtil.logDebug("更新...", resultStr);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(
						WoDeXiTongUpdateActivity.this, resultStr);

				// A reply that fails isReturnRight returns here and leaves the user on the form;
				// finally still closes the dialog that onOptionsItemSelected opened before
				// execute.
				if (!JsonUtils.isReturnRight(WoDeXiTongUpdateActivity.this,
						json)) {
					return;
				}
				ToastUtil.show(json.getString("msg"));
				// After a successful update the detail screen is opened for the same record id.
				Map<String, String> returnArgs = new HashMap<String, String>();
				returnArgs.put("id", xiTongId);
				ActivityUtil.startActivityClean(WoDeXiTongUpdateActivity.this,
						WoDeXiTongXiangQingActivity.class, returnArgs);
			} catch (Exception ex) {
				Log.e(getClass().toString(), "初始化错误。", ex);
			} finally {
				ActivityUtil.closeAlertDialog();
			}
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
			int id = item.getItemId();
			// Both ids are tested in turn, and super is called for every item once it is handled.
			if (id == R.id.menuBack) {
				finishActivity();
			}
			if (id == R.id.menuSave) {
				// The dialog opens only after validation passes; UpdateAsyncTask closes it when
				// the reply has been handled.
				if (IsSubmit()) {
					ActivityUtil.showAlertDialog(this);
					new UpdateAsyncTask().execute(new String[0]);
				}

			}
		} catch (Exception ex) {
			LogUtil.logError(getClass().toString(), "操作失败", ex);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: id, name,
	 * xuanZeKeHuList, xuanZeYeWuList, customer type, address. Values are copied into argsForm only
	 * when all pass, so a failed check leaves argsForm as the previous attempt left it.
	 */
	private Boolean IsSubmit() {
		if (StringUtils.isEmpty(xiTongId)) {
			ToastUtil.show("系统不能为空!");
			return false;
		} else if (StringUtils.isEmpty(xTName)) {
			ToastUtil.show("系统名称不能为空!");
			return false;
		}else{
			// Joins the chosen ids with commas and no trailing comma, e.g. ids 5 and 9 give "5,9";
			// an empty list gives "" and fails the next check.
			String keHuIds = "";
			for (int i = 0; i < xuanZeKeHuList.size(); i++) {
				Map<String, String> map = xuanZeKeHuList.get(i);
				if (i == 0) {
					keHuIds += map.get("id");
				}else{
					keHuIds += ","+map.get("id");
				}
			}
			
			if (StringUtils.isEmpty(keHuIds)) {
				ToastUtil.show("客户主管不能为空!");
				return false;
			}
			String yeWuIds = "";
			for (int i = 0; i < xuanZeYeWuList.size(); i++) {
				Map<String, String> map = xuanZeYeWuList.get(i);
				if (i == 0) {
					yeWuIds += map.get("id");
				}else{
					yeWuIds += ","+map.get("id");
				}
			}
			
			if (StringUtils.isEmpty(yeWuIds)) {
			ToastUtil.show("业务代表不能为空!");
			return false;
			}
			
			if (keHuLeiXing == null) {
				ToastUtil.show("客户类型不能为空!");
				return false;
			}
			// With no adapter set yet, getSelectedItem returns null and toString throws;
			// onOptionsItemSelected catches this and shows a failure toast. The item's string form
			// is both what is checked here and what is sent as khtypeId.
			if (StringUtils.isEmpty(keHuLeiXing.getSelectedItem().toString())) {
				ToastUtil.show("客户类型不能为空!");
				return false;
			}
			if (StringUtils.isEmpty(xiangXiDiZhi.getText().toString())) {
				ToastUtil.show("详细地址不能为空!");
				CommonsUtil.setFocus(xiangXiDiZhi);
				return false;
			}
			argsForm.put("id", xiTongId);
			argsForm.put("dealerId", dealerId);
			argsForm.put("name", xTName);
			argsForm.put("sysAddress", xiangXiDiZhi.getText().toString());
			argsForm.put("khtypeId", keHuLeiXing.getSelectedItem().toString());
			argsForm.put("kehuPId", keHuIds);
			argsForm.put("yewuPId", yeWuIds);
			
			// Either coordinate null sends both as empty strings; jingDu goes out as longitude and
			// weiDu as latitude.
			if(weiDu == null || jingDu == null){
				argsForm.put("longitude", "");
				argsForm.put("latitude", "");
			}else if(!StringUtils.isEmpty(weiDu.toString()) && !StringUtils.isEmpty(jingDu.toString())){
				argsForm.put("longitude", jingDu.toString());
				argsForm.put("latitude", weiDu.toString());
			}
			
			argsForm.put("zcode", youBian.getText().toString());
			argsForm.put("address", youJiDiZhi.getText().toString());
			argsForm.put("contactP", lianXiRen.getText().toString());
			argsForm.put("quhao", quHao.getText().toString());
			argsForm.put("phone", dianHua.getText().toString());
			argsForm.put("mobileTel", shouJi.getText().toString());
			argsForm.put("email", youXiang.getText().toString());
			argsForm.put("fax1", chuanZhen1.getText().toString());
			argsForm.put("fax2", chuanZhen2.getText().toString());
			argsForm.put("job", zhiWu.getText().toString());
			argsForm.put("remark", beiZhu.getText().toString());
			return true;
		}
	}
	
	/**
	 * Index 0 holds a placeholder with an empty value, so each type's spinner index is its array
	 * index plus one. Example: types with ids "3" and "7" and a kehuTypeId extra of "7" match at i
	 * = 1, giving selection 2. With no match the placeholder stays selected; if ids repeat, the
	 * last match wins. A null array leaves the spinner untouched.
	 */
	private void initKeHuLeiXing(JSONArray objArray) throws JSONException {
		if (objArray != null) {
			String keHuLeiXingId = "";
			if (getIntent().hasExtra("kehuTypeId")) {
				keHuLeiXingId = getIntent().getStringExtra("kehuTypeId");
			}
			int selected = 0;
			List<Map<String, Object>> listLeiXingArgs = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapNull = new HashMap<String, Object>();
			mapNull.put("title", "请选择");
			mapNull.put("value", "");
			listLeiXingArgs.add(mapNull);
			for (int i = 0; i < objArray.length(); i++) {
				// optJSONObject returns null for an element that is not an object, and obj.get
				// then throws into the task's catch.
				JSONObject obj = objArray.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", obj.get("name"));
				String id = obj.getString("id");
				map.put("value", obj.get("id"));
				if (id.equals(keHuLeiXingId)) {
					selected = i+1;
				}

				listLeiXingArgs.add(map);
			}
			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
					listLeiXingArgs);
			keHuLeiXing.setAdapter(adapter);
			keHuLeiXing.setSelection(selected);
		}
	}
	
	/**
	 * Posts with no parameters and reads the kehuTypes array from the reply.
	 */
	private class initKeHuLeiXingAsyncTask extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String[] params) {
			String resultStr = null;
			try {
				String url = "/app/sale/dealer/dealersystem/dealersystem-add-ui.action";
				Map<String, String> args = new HashMap<String, String>();
				resultStr = HttpUtils.httpPost(url, args);
			LogUtil.logDebug("", resultStr);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "客户类型请求出错", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(
						WoDeXiTongUpdateActivity.this, resultStr);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(WoDeXiTongUpdateActivity.this,
						json)) {
					return;
				}
				
				initKeHuLeiXing(json.getJSONArray("kehuTypes"));
				
			} catch (Exception ex) {
				LogUtil.logError(getClass().toString(), "客户类型失败", ex);
				ToastUtil.show("客户类型失败。");
			} finally {
				// Runs on every path, including the early returns, and closes the progress that
				// initActivity opened with showProcess.
				closeProcess();

			}
		}
	}
	
	/**
	 * Each call wraps the given content view in a new full-screen window; the pickers call it on
	 * every open and reuse the same inflated view.
	 */
	@Override
	protected PopupWindow createNewPopupWindow(View contentView)
	{
		PopupWindow window = new PopupWindow(contentView,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		return window;
	}
	
/**
 * Builds two popups: a picker, with a search box and a checkbox list, opened by the xuanZeKeHu
 * button, and a viewer of the chosen list opened by tapping keHuZhuGuan. The null checks test
 * popup fields that are assigned only inside click handlers, so both blocks run on the first call.
 */
private void initKeHuInfo() {
		
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			if (popupWindowKeHu == null) {
			Button xuanZeKeHu = ((Button) findViewById(R.id.xuanZeKeHu));
			View view = inflater.inflate(R.layout.list_yuan_gong_item, null);
			keHuNameView = (AutoCompleteTextView) view
					.findViewById(R.id.autoCompleteContent);
			keHuListView = (ListView) view.findViewById(R.id.listInfo);
			Button button = (Button) view
					.findViewById(R.id.yuanGong_BT_queRen);
			Button qingChu = (Button) view
					.findViewById(R.id.yuanGong_BT_qingChu);
	
			qingChu.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Closing this way keeps every tick already made, because row taps edit
					// xuanZeKeHuList at once; the dismiss listener still refreshes the count
					// label.
					popupWindowKeHu.dismiss();
				}
			});
			initKeHuAdapter(view);
			xuanZeKeHu.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Results from an earlier open are cleared, then a request with an empty name
					// is sent; that task's onPostExecute closes the alert dialog shown below.
					popupWindowKeHu = createNewPopupWindow(view);
					showPopupWindow(popupWindowKeHu);
					if(keHuList != null){
					if (keHuList.size() > 0) {
						keHuList.clear();
					}
					}
					popupWindowKeHu.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							if (xuanZeKeHuList == null) {
								keHuZhuGuan.setText("已选择0项");
							}else{
							keHuZhuGuan.setText("已选择"+xuanZeKeHuList.size()+"项");
							}
						}
					});
					ActivityUtil.showAlertDialog(WoDeXiTongUpdateActivity.this);
					type="keHu";
					new YuanGongInfoAsyncTask().execute(new String[] {""});
				}
			});
	
			button.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if (popupWindowKeHu != null) {
						popupWindowKeHu.dismiss();
						if (xuanZeKeHuList == null) {
							keHuZhuGuan.setText("已选择0项");
						}else{
						keHuZhuGuan.setText("已选择"+xuanZeKeHuList.size()+"项");
						}
					}
				}
			});
	
			keHuNameView.addTextChangedListener(new TextWatcher() {
	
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
					// Every edit clears the shown results and sends a new search with the full
					// current text; replies still in flight from earlier requests are dropped by
					// the sequence check in YuanGongInfoAsyncTask.
					keHuList.clear();
					keHuadp.notifyDataSetChanged();
					String serachName = keHuNameView.getText()
							.toString();
					type = "keHu";
					new YuanGongInfoAsyncTask()
							.execute(new String[] { serachName });
				}
			});
			}
			
			if (popupWindowKeHuInfo == null) {
				keHuInfoView = inflater.inflate(R.layout.list_yuan_gong_item, null);
				yiXuanZeKeHuListView = (ListView) keHuInfoView.findViewById(R.id.listInfo);
				// The viewer reuses the picker layout with its search rows hidden.
				keHuInfoView.findViewById(R.id.chaXunName).setVisibility(View.GONE);
				keHuInfoView.findViewById(R.id.tableRow1).setVisibility(View.GONE);
				Button button = (Button) keHuInfoView
						.findViewById(R.id.yuanGong_BT_queRen);
				Button qingChu = (Button) keHuInfoView
						.findViewById(R.id.yuanGong_BT_qingChu);
				
				qingChu.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindowKeHuInfo.dismiss();
					}
				});
				
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (popupWindowKeHuInfo != null) {
							popupWindowKeHuInfo.dismiss();
							if (xuanZeKeHuList == null) {
								keHuZhuGuan.setText("已选择0项");
							}else{
							keHuZhuGuan.setText("已选择"+xuanZeKeHuList.size()+"项");
							}
						}
					}
				});
				
			
				keHuZhuGuan.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// An empty chosen list opens nothing and resets the label; otherwise each
						// open binds a fresh adapter over the current chosen list.
						if (xuanZeKeHuList == null) {
							ToastUtil.show("您还没有添加数据");
							keHuZhuGuan.setText("请选择");
						}else if (xuanZeKeHuList.size() <= 0) {
							ToastUtil.show("您还没有添加数据");
							keHuZhuGuan.setText("请选择");
						}else{
							popupWindowKeHuInfo = createNewPopupWindow(keHuInfoView);
							showPopupWindow(popupWindowKeHuInfo);
							mYiXuanZeKeHuAdapter = new yiXuanZeKeHuAdapter(WoDeXiTongUpdateActivity.this);
							View emptyView = keHuInfoView.findViewById(R.id.empty_view);
							yiXuanZeKeHuListView.setEmptyView(emptyView);
							yiXuanZeKeHuListView.setAdapter(mYiXuanZeKeHuAdapter);
							popupWindowKeHuInfo.setOnDismissListener(new PopupWindow.OnDismissListener() {
								
								@Override
								public void onDismiss() {
									if (xuanZeKeHuList == null) {
										keHuZhuGuan.setText("已选择0项");
									}else{
									keHuZhuGuan.setText("已选择"+xuanZeKeHuList.size()+"项");
									}
								}
							});
						}
					}
				});
			}
		} catch (Exception ex) {
			Log.e(getClass().toString(), "初始化失败。", ex);
			ToastUtil.show(this, "初始化失败");
		}
	}

	
	
	/**
	 * Binds a row tap that removes the entry at n from xuanZeKeHuList. n is the position at bind
	 * time; notifyDataSetChanged makes the list call getView again, which rebinds each shown row
	 * with its new position.
	 */
	private void DeleteView(View woDeTongShiMainList, final int n) {
		woDeTongShiMainList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				xuanZeKeHuList.remove(n);
				mYiXuanZeKeHuAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Same two-popup setup as initKeHuInfo for the yeWu picker; here the picker view is kept in
	 * the view field.
	 */
	private void initYeWuInfo() {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			if (popupWindowYeWu == null) {
			Button xuanZeYeWu = ((Button) findViewById(R.id.xuanZeYeWu));
			view = inflater.inflate(R.layout.list_yuan_gong_item, null);
			yeWuNameView = (AutoCompleteTextView) view
					.findViewById(R.id.autoCompleteContent);
			yeWuListView = (ListView) view.findViewById(R.id.listInfo);
			Button button = (Button) view
					.findViewById(R.id.yuanGong_BT_queRen);
			Button qingChu = (Button) view
					.findViewById(R.id.yuanGong_BT_qingChu);
	
			qingChu.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					popupWindowYeWu.dismiss();
				}
			});
			initYeWuAdapter(view);
			xuanZeYeWu.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					popupWindowYeWu = createNewPopupWindow(view);
					showPopupWindow(popupWindowYeWu);
	
					if(yeWuList != null){
					if (yeWuList.size() > 0) {
						yeWuList.clear();
					}
					}
					popupWindowYeWu.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							if (xuanZeYeWuList == null) {
								yeWuDaiBiao.setText("已选择0项");
							}else{
							yeWuDaiBiao.setText("已选择"+xuanZeYeWuList.size()+"项");
							}
						}
					});
					ActivityUtil.showAlertDialog(WoDeXiTongUpdateActivity.this);
					type="yeWu";
					new YuanGongInfoAsyncTask().execute(new String[] {""});
				}
			});
	
			button.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if (popupWindowYeWu != null) {
						popupWindowYeWu.dismiss();
						if (xuanZeYeWuList == null) {
							yeWuDaiBiao.setText("已选择0项");
						}else{
						yeWuDaiBiao.setText("已选择"+xuanZeYeWuList.size()+"项");
						}
					}
				}
			});
	
			yeWuNameView.addTextChangedListener(new TextWatcher() {
	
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
					yeWuList.clear();
					yeWuadp.notifyDataSetChanged();
					String serachName = yeWuNameView.getText()
							.toString();
					type = "yeWu";
					new YuanGongInfoAsyncTask()
							.execute(new String[] { serachName });
				}
			});
			}
			if (popupWindowYeWuInfo == null) {
				View yeWuInfoView = inflater.inflate(R.layout.list_yuan_gong_item, null);
				yiXuanZeYeWuListView = (ListView) yeWuInfoView.findViewById(R.id.listInfo);
				yeWuInfoView.findViewById(R.id.chaXunName).setVisibility(View.GONE);
				yeWuInfoView.findViewById(R.id.tableRow1).setVisibility(View.GONE);
				Button button = (Button) yeWuInfoView
						.findViewById(R.id.yuanGong_BT_queRen);
				Button qingChu = (Button) yeWuInfoView
						.findViewById(R.id.yuanGong_BT_qingChu);
				
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (popupWindowYeWuInfo != null) {
							popupWindowYeWuInfo.dismiss();
							if (xuanZeYeWuList == null) {
								yeWuDaiBiao.setText("已选择0项");
							}else{
								yeWuDaiBiao.setText("已选择"+xuanZeYeWuList.size()+"项");
							}
						}
					}
				});
				
				qingChu.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (popupWindowYeWuInfo != null) {
							popupWindowYeWuInfo.dismiss();
						}
					}
				});
				
				yeWuDaiBiao.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (xuanZeYeWuList == null) {
							ToastUtil.show("您还没有添加数据");
							yeWuDaiBiao.setText("请选择");
						}else if (xuanZeYeWuList.size() <= 0) {
							ToastUtil.show("您还没有添加数据");
							yeWuDaiBiao.setText("请选择");
						}else{
							popupWindowYeWuInfo = createNewPopupWindow(yeWuInfoView);
							showPopupWindow(popupWindowYeWuInfo);
							mYiXuanZeYeWuAdapter = new yiXuanZeYeWuAdapter(WoDeXiTongUpdateActivity.this);
							View emptyView = yeWuInfoView.findViewById(R.id.empty_view);
							yiXuanZeYeWuListView.setEmptyView(emptyView);
							yiXuanZeYeWuListView.setAdapter(mYiXuanZeYeWuAdapter);
							popupWindowYeWuInfo.setOnDismissListener(new PopupWindow.OnDismissListener() {
								
								@Override
								public void onDismiss() {
									if (xuanZeYeWuList == null) {
										yeWuDaiBiao.setText("已选择0项");
									}else{
										yeWuDaiBiao.setText("已选择"+xuanZeYeWuList.size()+"项");
									}
								}
							});
						}
					}
				});
			}
		} catch (Exception ex) {
			Log.e(getClass().toString(), "初始化失败。", ex);
			ToastUtil.show(this, "初始化失败");
		}
	}

	
	
	/**
	 * Same as DeleteView, over xuanZeYeWuList and its viewer adapter.
	 */
	private void DeleteYeWuView(View woDeTongShiMainList, final int n) {
		woDeTongShiMainList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				xuanZeYeWuList.remove(n);
				mYiXuanZeYeWuAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Creating keHuadp also resets keHuIsSelected. A row tap toggles that row's checkbox and
	 * mirrors the new state into xuanZeKeHuList at once.
	 */
	private void initKeHuAdapter(View view) {
		keHuadp = new keHuAdapter(this);
		View emptyView = view.findViewById(R.id.empty_view);
		keHuListView.setEmptyView(emptyView);
		keHuListView.setAdapter(keHuadp);
		keHuListView.setItemsCanFocus(false);
		keHuListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		keHuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ViewHolder vHollder = (ViewHolder) view.getTag();
				vHollder.cBox.setChecked(!vHollder.cBox.isChecked());
				Map<String, String> map = keHuList.get(position);

				if (popupWindowKeHu != null) {
					// Entries are compared by HashMap equality, so a matching id and name count as
					// one person: a checked row is added only once, and unchecking removes the
					// first equal entry. An entry seeded from intent extras matches a search row
					// only if both strings are identical.
					HashMap<String, String> mapinfo = new HashMap<String, String>();
					mapinfo.put("id", map.get("id")
							.toString());
					mapinfo.put("name", map.get("name")
							.toString());
					if (vHollder.cBox.isChecked()) {
						if (xuanZeKeHuList.contains(mapinfo)) {
							System.out.println("添加时判断已有..." + mapinfo.get("name"));
						} else {
							System.out.println("添加一个..");
							xuanZeKeHuList.add(mapinfo);

						}
					} else {
						System.out.println("删除一个..");
						xuanZeKeHuList.remove(mapinfo);
						System.out.println("要移除的..." + mapinfo.get("name"));
					}
				}

				// Stored so that getView restores this row's state when the row is drawn again.
				keHuIsSelected.put(position, vHollder.cBox.isChecked());
			}
		});
	}
	
	/**
	 * Same wiring as initKeHuAdapter for yeWuList, yeWuadp and xuanZeYeWuList.
	 */
	private void initYeWuAdapter(View view) {
		yeWuadp = new yeWuAdapter(this);
		View emptyView = view.findViewById(R.id.empty_view);
		yeWuadp.notifyDataSetChanged();
		yeWuListView.setAdapter(yeWuadp);
		yeWuListView.setItemsCanFocus(false);
		yeWuListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		yeWuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ViewHolder vHollder = (ViewHolder) view.getTag();
				vHollder.cBox.setChecked(!vHollder.cBox.isChecked());
				Map<String, String> map = yeWuList.get(position);

				if (popupWindowYeWu != null) {
					HashMap<String, String> mapinfo = new HashMap<String, String>();
					mapinfo.put("id", map.get("id")
							.toString());
					mapinfo.put("name", map.get("name")
							.toString());
					if (vHollder.cBox.isChecked()) {
						if (xuanZeYeWuList.contains(mapinfo)) {
							System.out.println("添加时判断已有..." + mapinfo.get("name"));
						} else {
							System.out.println("添加一个..");
							xuanZeYeWuList.add(mapinfo);

						}
					} else {
						System.out.println("删除一个..");
						xuanZeYeWuList.remove(mapinfo);
						System.out.println("要移除的..." + mapinfo.get("name"));
					}
				}

				yeWuIsSelected.put(position, vHollder.cBox.isChecked());
			}
		});
	}


	/**
	 * Location success callback. dingWeiType at callback time picks the branch, not the button
	 * that started the request: "1" stores the coordinates; anything else writes diZhiStr into the
	 * address field and leaves the coordinates alone.
	 */
	@Override
	public void dingWeiChengGongHuiDiao(Double jingDuStr, Double weiDuStr,
			String diZhiStr) {
		
		hasDingWei = true;
		if ("1".equals(dingWeiType)) {
			jingDu = null;
			weiDu = null;
			zuoBiao.setText("点击修改,默认不变更");
			// The coordinates are stored even when one is null; IsSubmit then sends both as empty
			// strings.
			weiDu = weiDuStr;
			jingDu = jingDuStr;
			// With both present, the flag blocks further coordinate taps and dingWeiType is reset,
			// so the block below is skipped; with a null one, that block resets dingWeiType.
			if (jingDuStr != null && weiDuStr != null) {
				zuoBiao.setTextColor(-16777216);
				zuoBiao.setText("已获取坐标");
				zuoBiaoHasDingWei = true;
				dingWeiType = "";
			}else {
				zuoBiaoHasDingWei = false;
				zuoBiao.setText("点击修改");
				ToastUtil.show("坐标获取失败，请选择较好的网络环境");
			}
			zuoBiaoProcess.setVisibility(View.GONE);
		}else {
			xiangXiDiZhi.setText("");
		
			xiangXiDiZhi.setText(diZhiStr);
			
				ToastUtil.show("定位成功");
		}
		
		if ("1".equals(dingWeiType)) {
			zuoBiaoHasDingWei = false;
			dingWeiType = "";
		}
		// Every path hides both progress bars and shows the map icon again, whichever request was
		// running.
		zuoBiaoProcess.setVisibility(View.GONE);
		diZhiDiTu.setVisibility(View.VISIBLE);
		diZhiProcess.setVisibility(View.GONE);
	}

	/**
	 * Failure callback: a pending coordinate request is unmarked so the label can start a new one;
	 * coordinates and address stay as they were.
	 */
	@Override
	public void dingWeiShiBaiHuiDiao(String errorMsg) {
		
		if ("1".equals(dingWeiType)) {
			zuoBiaoHasDingWei = false;
			dingWeiType = "";
			}
		zuoBiaoProcess.setVisibility(View.GONE);
		diZhiDiTu.setVisibility(View.VISIBLE);
		diZhiProcess.setVisibility(View.GONE);
		ToastUtil.show(errorMsg);
	}
	/**
	 * Lists keHuList with a checkbox per row; the checkbox state comes from keHuIsSelected and
	 * from xuanZeKeHuList.
	 */
	private class keHuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public keHuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			init();
		}

		/**
		 * Must run after keHuList is refilled: getView unboxes keHuIsSelected.get(position), so a
		 * position with no entry would throw NullPointerException.
		 */
		private void init() {
			keHuIsSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < keHuList.size(); i++) {
				keHuIsSelected.put(i, false);
			}
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_yuan_gong, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.yuanGongName);
				holder.cBox = (CheckBox) convertView
						.findViewById(R.id.yuanGong_CK);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(((Map<String,String>)keHuList.get(position)).get("name").toString());
			// An empty map, built when the list had no rows, skips this lookup.
			if (keHuIsSelected.size() > 0) {
				holder.cBox.setChecked(keHuIsSelected.get(position));
			}
			// A person already chosen shows as checked even when keHuIsSelected says false, so
			// earlier picks stay visible across searches.
			if (xuanZeKeHuList != null){
			if (xuanZeKeHuList.size() > 0) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("id", ((Map<String,String>)keHuList.get(position)).get("id").toString());
				hashMap.put("name", ((Map<String,String>)keHuList.get(position)).get("name").toString());
				if (xuanZeKeHuList.contains(hashMap)) {
					holder.cBox.setChecked(true);
					System.out.println("getview相同的.."+((Map<String,String>)keHuList.get(position)).get("name").toString());
				}
			}
			}
			return convertView;
		}

		public int getCount() {
			return keHuList.size();
		}

		public Object getItem(int i) {
			return keHuList.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

	}
	/**
	 * Same row binding as keHuAdapter over yeWuList, yeWuIsSelected and xuanZeYeWuList.
	 */
	private class yeWuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public yeWuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			init();
		}

		private void init() {
			yeWuIsSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < yeWuList.size(); i++) {
				yeWuIsSelected.put(i, false);
			}
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_yuan_gong, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.yuanGongName);
				holder.cBox = (CheckBox) convertView
						.findViewById(R.id.yuanGong_CK);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(((Map<String,String>)yeWuList.get(position)).get("name").toString());
			if (yeWuIsSelected.size() > 0) {
				holder.cBox.setChecked(yeWuIsSelected.get(position));
			}
			if (xuanZeYeWuList != null){
			if (xuanZeYeWuList.size() > 0) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("id", ((Map<String,String>)yeWuList.get(position)).get("id").toString());
				hashMap.put("name", ((Map<String,String>)yeWuList.get(position)).get("name").toString());
				if (xuanZeYeWuList.contains(hashMap)) {
					holder.cBox.setChecked(true);
					System.out.println("getview相同的.."+((Map<String,String>)yeWuList.get(position)).get("name").toString());
				}
			}
			}
			return convertView;
		}

		public int getCount() {
			return yeWuList.size();
		}

		public Object getItem(int i) {
			return yeWuList.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

	}
	

	
	/**
	 * Shows xuanZeKeHuList directly; a tap on a row removes that entry through DeleteView.
	 */
	public class yiXuanZeKeHuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public yiXuanZeKeHuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = mInflater.inflate(R.layout.list_tong_shi, null);
				holder.name = (TextView) convertView.findViewById(R.id.tongShiMainTitle);
				holder.image = (ImageView) convertView.findViewById(R.id.tongShiMainImg);
				holder.layout = (TableRow) convertView.findViewById(R.id.woDeTongShiMainList);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}

		Map<String, String> hashMap = xuanZeKeHuList.get(position);
		holder.name.setText(hashMap.get("name").toString());
			
			holder.image.setBackground(getResources().getDrawable(R.drawable.btn_red));
			DeleteView(holder.layout, position);
			return convertView;
		}
		
		public int getCount() {
			return xuanZeKeHuList.size();
		}
		
		public Object getItem(int i) {
			return xuanZeKeHuList.get(i);
		}
		
		public long getItemId(int i) {
			return i;
		}
		
	}
	
	/**
	 * Same as yiXuanZeKeHuAdapter over xuanZeYeWuList, with removal through DeleteYeWuView.
	 */
	public class yiXuanZeYeWuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public yiXuanZeYeWuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = mInflater.inflate(R.layout.list_tong_shi, null);
				holder.name = (TextView) convertView.findViewById(R.id.tongShiMainTitle);
				holder.image = (ImageView) convertView.findViewById(R.id.tongShiMainImg);
				holder.layout = (TableRow) convertView.findViewById(R.id.woDeTongShiMainList);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			
			Map<String, String> hashMap = xuanZeYeWuList.get(position);
			holder.name.setText(hashMap.get("name").toString());
			
			holder.image.setBackground(getResources().getDrawable(R.drawable.btn_red));
			DeleteYeWuView(holder.layout, position);
			return convertView;
		}
		
		public int getCount() {
			return xuanZeYeWuList.size();
		}
		
		public Object getItem(int i) {
			return xuanZeYeWuList.get(i);
		}
		
		public long getItemId(int i) {
			return i;
		}
		
	}
	/**
	 * Row views cached in the row's tag; the item click handlers read the tag to toggle the
	 * checkbox.
	 */
	public class ViewHolder {
		public TextView title;
		public CheckBox cBox;
	}
	
	/**
	 * Row views for the chosen-list viewers; layout is the row that takes the remove tap.
	 */
	public class ViewHolder2 {
		public TextView name;
		public ImageView image;
		public TableRow layout;
	}

	public class ViewHolderYeWu {
		public TextView title;
		public CheckBox cBox;
	}
	
	/**
	 * Posts a name filter to the employee endpoint and fills the result list that type names.
	 */
	private class YuanGongInfoAsyncTask extends
			AsyncTask<String, String, String> {

		/**
		 * Assigned when the task object is created. Example: opening the picker creates task 1,
		 * typing "L" creates task 2; if task 1's reply arrives after that, 1 != 2 and it is
		 * dropped. A later request from the other picker also makes an open reply stale.
		 */
		private final int seq = ++yuanGongRequestSeq;

		@Override
		protected String doInBackground(String[] params) {
			String resultStr = null;
			try {
				String url = "/app/common/common/employee-all.action";
				HashMap<String, String> args = new HashMap<String, String>();
			
				// Every caller passes one element, so name is always sent, empty when a picker
				// opens.
				if (params.length > 0) {
					args.put("name", params[0]);
				}
				resultStr = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("员工信息...", resultStr);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(
						WoDeXiTongUpdateActivity.this, resultStr);

				if (!JsonUtils.isReturnRight(WoDeXiTongUpdateActivity.this,
						json)) {
					return;
				}
				
				// Only the reply to the latest request is applied, and it replaces the target
				// list.
				if (seq != yuanGongRequestSeq) {
					return;
				}
				// getJSONArray throws if list is missing, and the catch below logs it.
				JSONArray objArray = json.getJSONArray("list");
					// The branch follows the shared type field as it stands when the response
					// arrives. Replies to earlier requests are dropped above.
					if ("keHu".equals(type)) {
					keHuList.clear();
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", obj.getString("name"));
						map.put("id", obj.getString("id"));
						keHuList.add(map);
					}
					// init resizes keHuIsSelected to the new rows before the redraw reads it.
					keHuadp.init();
					keHuadp.notifyDataSetChanged();
					}
					if ("yeWu".equals(type)) {
						yeWuList.clear();
						for (int i = 0; i < objArray.length(); i++) {
							JSONObject obj = objArray.optJSONObject(i);
							
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", obj.getString("name"));
							map.put("id", obj.getString("id"));
							yeWuList.add(map);
						}
						yeWuadp.init();
						yeWuadp.notifyDataSetChanged();
						}
			} catch (Exception ex) {
				Log.e(getClass().toString(), "初始化错误。", ex);
			} finally {
				// Closes the alert dialog even when the reply was dropped or failed.
				ActivityUtil.closeAlertDialog();
			}
		}
	}

}
