/*
 * Builds a form that adds a record under the dealer whose id arrives as the "id" intent extra,
 * then posts it to the server. initActivity binds the fields, builds two popup pickers and starts
 * a request that fills the type spinner from "kehuTypes". Each picker searches the employee
 * endpoint through YuanGongInfoAsyncTask and stores the chosen id in keHuId or yeWuId. The
 * overridden callback dingWeiChengGongHuiDiao either stores coordinates or fills the address,
 * depending on IsDingWei. On save, IsSubmit validates the fields and copies them into argsForm,
 * and UpdateAsyncTask posts argsForm and opens WoDeXiTongActivity when the server accepts it.
 */
package com.bririto.emp.activies.keHu.xiTong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WoDeXiTongAddActivity extends CustomDingWeiSherlockActionBar {

	/**
	 * IsSubmit reads each field's text only at save time and sends it under its own server key, so
	 * what the user sees at that moment is what gets posted.
	 */
	private EditText xiTongName, lianXiRen, dianHua, quHao, shouJi, youXiang, chuanZhen1, youBian, zhiWu, xiangXiDiZhi, chuanZhen2, beiZhu,
			youJiDiZhi;
	private Spinner keHuLeiXing;
	private ImageView diZhiDiTu;
	private ProgressBar diZhiProcess, zuoBiaoProcess;
	private Button qingChuZuoBiao;
	private TextView zuoBiao;
	private AutoCompleteTextView keHuZhuGuan, yeWuDaiBiao;

	/**
	 * The coordinate pair: jingDu is sent as "longitude" and weiDu as "latitude". Null means not
	 * yet obtained; the qingChu button sets both back to null.
	 */
	private Double jingDu, weiDu;

	private View view;
	private ListView keHuListView, yeWuListView;
	private keHuAdapter keHuadp;
	private yeWuAdapter yeWuadp;
	/**
	 * Request body for the add action. dealerId is put once in initActivity; every other key is
	 * written again on each successful IsSubmit, so a later save replaces the values from an
	 * earlier one.
	 */
	private Map<String, String> argsForm = new HashMap<String, String>();
	/**
	 * Rows for the two pickers, each a map with "name" and "id". They back keHuadp and yeWuadp,
	 * are cleared when a picker opens or its search text changes, and are refilled by
	 * YuanGongInfoAsyncTask.
	 */
	private List<Map<String, String>> keHuList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> yeWuList = new ArrayList<Map<String, String>>();
	private AutoCompleteTextView keHuNameView, yeWuNameView;
	/**
	 * Shared by both pickers and holds whichever popup was opened last; each picker's item click
	 * dismisses it.
	 */
	private PopupWindow popupWindowKeHu = null;
	/**
	 * type tells the next employee response which list to fill, "keHu" or "yeWu". It is read when
	 * the response arrives, so it is set before every execute. keHuId and yeWuId stay null until a
	 * row is picked, and IsSubmit rejects the form while either is null.
	 */
	private String type = "", keHuId, yeWuId;

	/**
	 * IsDingWei is true when the coordinate label started the request; the success callback then
	 * stores coordinates instead of filling the address. hasDingWei is set false when a request
	 * starts and true when the success callback runs.
	 */
	private Boolean IsDingWei = false, hasDingWei = false;

	/**
	 * Counter behind YuanGongInfoAsyncTask.seq. For example, typing two letters creates tasks 1
	 * and 2, and if task 1 answers last its result is dropped because the counter is already 2.
	 */
	private int yuanGongSeq = 0;

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_ke_hu_xi_tong_add;
	}

	/**
	 * 初始化
	 */
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {

			Intent intent = this.getIntent();

			// Without a dealer id the method returns before binding any view, so the form gets no
			// listeners and no data; only the finally block runs.
			if (intent.hasExtra("id")) {
				argsForm.put("dealerId", intent.getStringExtra("id"));
			} else {
				ToastUtil.show("请先选择经销商");
				return;
			}
			xiTongName = (EditText) findViewById(R.id.xiTongName);
			lianXiRen = (EditText) findViewById(R.id.lianXiRen);
			dianHua = (EditText) findViewById(R.id.dianHua);
			quHao = (EditText) findViewById(R.id.quHao);
			shouJi = (EditText) findViewById(R.id.shouJi);
			youXiang = (EditText) findViewById(R.id.youXiang);
			chuanZhen1 = (EditText) findViewById(R.id.chuanZhen1);
			youBian = (EditText) findViewById(R.id.youBian);
			zhiWu = (EditText) findViewById(R.id.zhiWu);
			xiangXiDiZhi = (EditText) findViewById(R.id.xiangXiDiZhi);
			chuanZhen2 = (EditText) findViewById(R.id.chuanZhen2);
			beiZhu = (EditText) findViewById(R.id.beiZhu);
			youJiDiZhi = (EditText) findViewById(R.id.youJiDiZhi);

			keHuLeiXing = (Spinner) findViewById(R.id.keHuLeiXing);

			diZhiDiTu = (ImageView) findViewById(R.id.diZhiDiTu);
			diZhiProcess = (ProgressBar) findViewById(R.id.diZhiProcess);
			zuoBiaoProcess = (ProgressBar) findViewById(R.id.zuoBiaoProcess);

			beiZhu = (EditText) findViewById(R.id.beiZhu);

			zuoBiao = (TextView) findViewById(R.id.zuoBiao);

			yeWuDaiBiao = (AutoCompleteTextView) findViewById(R.id.yeWuDaiBiao);
			yeWuDaiBiao.setTextColor(Color.BLACK);
			keHuZhuGuan = (AutoCompleteTextView) findViewById(R.id.keHuZhuGuan);
			keHuZhuGuan.setTextColor(Color.BLACK);

			qingChuZuoBiao = (Button) findViewById(R.id.qingChu);
			// Clearing the coordinates makes the next IsSubmit send empty longitude and latitude,
			// and lets a tap on the coordinate label request them again.
			qingChuZuoBiao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					zuoBiao.setText("点击获取");
					zuoBiao.setTextColor(getResources().getColor(R.color.blue));
					jingDu = null;
					weiDu = null;
				}
			});

			diZhiDiTu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// IsDingWei is left unchanged here, so the result fills the address only while
					// IsDingWei is false; it goes back to false only after a coordinate request
					// returns both values.
					hasDingWei = false;
					diZhiDiTu.setVisibility(View.GONE);
					diZhiProcess.setVisibility(View.VISIBLE);

					startDingWei();
				}
			});
			// Paired with closeProcess in the finally of initKeHuLeiXingAsyncTask.onPostExecute,
			// which runs whether the type list loads or fails.
			showProcess(this);
			zuoBiao.setText("点击获取");

			// Both pickers are built before the type request starts; the pickers load employees
			// only when their buttons are clicked.
			initKeHuInfo();
			initYeWuInfo();
			new initKeHuLeiXingAsyncTask().execute();

			zuoBiao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The request runs only while at least one coordinate is missing, so once both
					// are set a tap does nothing until the clear button is used.
					if (jingDu == null | weiDu == null) {
						hasDingWei = false;
						IsDingWei = true;
						zuoBiaoProcess.setVisibility(View.VISIBLE);
						startDingWei();
					}

				}
			});

		} catch (Exception e) {
			Log.e(WoDeXiTongAddActivity.class.toString(), "初始化经销商详情失败。", e);
			ToastUtil.show("初始化经销商详情失败");
		} finally {
			// views may not be bound yet when returning early
			if (diZhiDiTu != null) {
				// The finally block also runs on the normal path, leaving the map icon visible and
				// the address progress hidden after setup.
				diZhiDiTu.setVisibility(View.VISIBLE);
			}
			if (diZhiProcess != null) {
				diZhiProcess.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.back_save, menu);
		return true;
	}

	/**
	 * 响应操作
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try {
			int menuId = item.getItemId();
			// There is no early return, so after finishActivity the method still reaches the save
			// check and the super call.
			if (menuId == R.id.menuBack) {
				finishActivity();
			}

			if (menuId == R.id.menuSave) {
				// IsSubmit must run first because it fills argsForm, which the task reads in the
				// background; the dialog shown here is closed in the task's finally.
				if (IsSubmit()) {
					ActivityUtil.showAlertDialog(this);
					new UpdateAsyncTask().execute();
				}
			}

		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 提交前验证
	 */
	private Boolean IsSubmit() {

		// Checks run in this order and stop at the first failure with a toast; argsForm is written
		// only after all of them pass.
		if (StringUtils.isEmpty(xiTongName.getText().toString())) {
			ToastUtil.show("系统名称不能为空!");
			CommonsUtil.setFocus(xiTongName);
			return false;
		}

		// Typing a name without picking a row leaves keHuId null and is rejected. Picking a row
		// and then editing the text keeps the picked id.
		if (keHuId == null || StringUtils.isEmpty(keHuZhuGuan.getText().toString())) {
			ToastUtil.show("客户主管不能为空!");
			return false;
		}

		if (yeWuId == null || StringUtils.isEmpty(yeWuDaiBiao.getText().toString())) {
			ToastUtil.show("业务代表不能为空!");
			return false;
		}

		if (keHuLeiXing == null) {
			ToastUtil.show("客户类型不能为空!");
			return false;
		}

		if (StringUtils.isEmpty(keHuLeiXing.getSelectedItem().toString())) {
			ToastUtil.show("客户类型不能为空!");
			return false;
		}

		if (StringUtils.isEmpty(xiangXiDiZhi.getText().toString())) {
			ToastUtil.show("详细地址不能为空!");
			CommonsUtil.setFocus(xiangXiDiZhi);
			return false;
		}

		argsForm.put("name", xiTongName.getText().toString());
		argsForm.put("sysAddress", xiangXiDiZhi.getText().toString());
		// The value sent as khtypeId is the selected spinner item's toString, which depends on the
		// item type CommonsSpinnerAdapter returns.
		argsForm.put("khtypeId", keHuLeiXing.getSelectedItem().toString());
		argsForm.put("kehuPId", keHuId);
		argsForm.put("yewuPId", yeWuId);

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

		// If either coordinate is null, both keys are sent as empty strings; otherwise each Double
		// is formatted with toString, so 121.5 becomes "121.5".
		if (jingDu == null | weiDu == null) {
			argsForm.put("longitude", "");
			argsForm.put("latitude", "");
		} else {
			if (!StringUtils.isEmpty(weiDu.toString()))
				if (!StringUtils.isEmpty(jingDu.toString())) {
					argsForm.put("longitude", jingDu.toString());
					argsForm.put("latitude", weiDu.toString());
				}
		}

		return true;
	}

	/**
	 * Posts an empty argument map. doInBackground returns null if the request throws. A response
	 * without a "kehuTypes" array makes getJSONArray throw, which is caught and shown as a failure
	 * toast.
	 */
	private class initKeHuLeiXingAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... strings) {

			String result = null;
			try {
				String url = "/app/sale/dealer/dealersystem/dealersystem-add-ui.action";
				HashMap<String, String> args = new HashMap<String, String>();

				result = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "系统添加请求出错", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);

				JSONObject json = JsonUtils.getJSONObject(WoDeXiTongAddActivity.this, resultStr);

				if (json == null)
					return;

				if (!JsonUtils.isReturnRight(WoDeXiTongAddActivity.this, json))
					return;

				initKeHuLeiXing(json.getJSONArray("kehuTypes"));
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "系统添加失败", e);
				ToastUtil.show("系统添加失败。");
			} finally {
				closeProcess();
			}
		}
	}

	/**
	 * 初始化客户类型
	 * 
	 * @throws JSONException
	 */
	private void initKeHuLeiXing(JSONArray array) throws JSONException {
		// Row 0 is a placeholder with value "", followed by one row per element with title from
		// "name" and value from "id". For example, two types give three rows, and selection 0 is
		// the placeholder. A missing key makes obj.get throw to the caller's catch.
		if (array == null)
			return;
		List<Map<String, Object>> listLeiXingArgs = new ArrayList<Map<String, Object>>();

		Map<String, Object> mapNull = new HashMap<String, Object>();
		mapNull.put("title", "请选择");
		mapNull.put("value", "");

		listLeiXingArgs.add(mapNull);

		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			obj.getString("name");
			map.put("value", obj.get("id"));
			listLeiXingArgs.add(map);
		}

		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listLeiXingArgs);
		keHuLeiXing.setAdapter(adapter);
		keHuLeiXing.setSelection(0);
	}

	private void initKeHuInfo() {
		try {
			final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// The popup content is inflated once and reused; each button click wraps that same
			// view in a new PopupWindow.
			if (null == popupWindowKeHu) {

				final Button xuanZeKeHu = (Button) findViewById(R.id.xuanZeKeHu);
				final AutoCompleteTextView keHuZhuGuanView = (AutoCompleteTextView) findViewById(R.id.keHuZhuGuan);

				final View keHuPopupView = layoutInflater.inflate(R.layout.list_yuan_gong_item, null);
				keHuNameView = (AutoCompleteTextView) keHuPopupView.findViewById(R.id.autoCompleteContent);
				keHuListView = (ListView) keHuPopupView.findViewById(R.id.listInfo);
				View emptyView = keHuPopupView.findViewById(R.id.empty_view);
				keHuListView.setEmptyView(emptyView);
				keHuPopupView.findViewById(R.id.tableRow2).setVisibility(View.GONE);

				initKeHuAdapter(keHuPopupView);
				xuanZeKeHu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popupWindowKeHu = createNewPopupWindow(keHuPopupView);
						showPopupWindow(popupWindowKeHu);

						// The list is cleared when a request starts and again when its response
						// arrives; only the response of the latest request is shown.
						if (keHuList != null) {
							keHuList.clear();
						}
						ActivityUtil.showAlertDialog(WoDeXiTongAddActivity.this);
						type = "keHu";
						// execute("") passes a one-element array, so the request carries name with
						// an empty value.
						new YuanGongInfoAsyncTask().execute("");
					}
				});
				keHuNameView.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Each edit starts a new request and raises yuanGongSeq, so any responses
						// still in flight for earlier text are ignored.
						if (keHuList != null) {
							keHuList.clear();
							keHuadp.notifyDataSetChanged();
						}
						String serachName = keHuNameView.getText().toString();
						type = "keHu";
						new YuanGongInfoAsyncTask().execute(serachName);
					}
				});

			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}
	}

	@Override
	protected PopupWindow createNewPopupWindow(View view) {
		// The popup fills the whole screen in both width and height.
		return new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void initYeWuInfo() {
		try {
			final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// This shares the null check on popupWindowKeHu. When initActivity calls it, the field
			// is still null, because popups are created only on button clicks.
			if (null == popupWindowKeHu) {

				final Button xuanZeYeWu = (Button) findViewById(R.id.xuanZeYeWu);

				// The view field holds this picker's popup content and is reused on every click of
				// xuanZeYeWu.
				view = layoutInflater.inflate(R.layout.list_yuan_gong_item, null);
				yeWuNameView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteContent);
				yeWuListView = (ListView) view.findViewById(R.id.listInfo);
				View emptyView = view.findViewById(R.id.empty_view);
				yeWuListView.setEmptyView(emptyView);
				view.findViewById(R.id.tableRow2).setVisibility(View.GONE);

				initYeWuAdapter();
				xuanZeYeWu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popupWindowKeHu = createNewPopupWindow(view);
						showPopupWindow(popupWindowKeHu);

						if (yeWuList != null) {
							yeWuList.clear();
						}
						ActivityUtil.showAlertDialog(WoDeXiTongAddActivity.this);
						type = "yeWu";
						new YuanGongInfoAsyncTask().execute("");
					}
				});
				yeWuNameView.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (yeWuList != null) {
							yeWuList.clear();
							yeWuadp.notifyDataSetChanged();
						}
						String serachName = yeWuNameView.getText().toString();
						type = "yeWu";
						new YuanGongInfoAsyncTask().execute(serachName);
					}
				});
			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}
	}

	private void initKeHuAdapter(View view) {
		keHuadp = new keHuAdapter(this);
		keHuListView.setAdapter(keHuadp);
		keHuListView.setItemsCanFocus(false);
		// position indexes keHuList directly. The row's id and name fill keHuId and the
		// keHuZhuGuan field, and the popup that was opened last is dismissed.
		keHuListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		keHuListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

				ViewHolder holder = (ViewHolder) v.getTag();
				Map<String, String> map = keHuList.get(position);
				keHuId = map.get("id");
				keHuZhuGuan.setText(map.get("name"));
				popupWindowKeHu.dismiss();
			}
		});

	}

	private void initYeWuAdapter() {
		yeWuadp = new yeWuAdapter(this);
		yeWuListView.setAdapter(yeWuadp);
		yeWuListView.setItemsCanFocus(false);
		yeWuListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		yeWuListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

				ViewHolder holder = (ViewHolder) v.getTag();
				// The chosen row's id and name fill yeWuId and the yeWuDaiBiao field, which
				// IsSubmit later requires.
				Map<String, String> map = yeWuList.get(position);
				yeWuId = map.get("id");
				yeWuDaiBiao.setText(map.get("name"));
				popupWindowKeHu.dismiss();
			}
		});

	}

	/**
	 * Caches a row's title TextView in the view's tag, so a recycled row is not searched again.
	 */
	public class ViewHolder {
		public TextView title;
	}

	/**
	 * 获取员工信息
	 */
	private class YuanGongInfoAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Taken when the task is constructed, so the numbers follow creation order.
		 */
		private final int seq = ++yuanGongSeq;

		@Override
		protected String doInBackground(String... serachName) {

			String result = null;
			try {
				String url = "/app/common/common/employee-all.action";
				HashMap<String, String> args = new HashMap<String, String>();
				// The name key is added whenever an argument is passed, even an empty one.
				if (serachName.length > 0) {
					args.put("name", serachName[0]);
				}

				result = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("员工信息...", result);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				super.onPostExecute(result);
				// Only the most recently created task applies its result.
				if (seq != yuanGongSeq)
					return;
				JSONObject json = JsonUtils.getJSONObject(WoDeXiTongAddActivity.this, result);

				if (!JsonUtils.isReturnRight(WoDeXiTongAddActivity.this, json))
					return;

				JSONArray objArray = json.getJSONArray("list");

				// Rows of the latest response replace the list; each entry must have both name and id, or
				// getString throws and the remaining rows of this response are skipped.
				if ("keHu".equals(type)) {
					keHuList.clear();
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject obj = objArray.optJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// Each row must have both name and id; getString throws otherwise.
						map.put("name", obj.getString("name"));
						map.put("id", obj.getString("id"));
						keHuList.add(map);
					}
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
					yeWuadp.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化错误。", e);
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	/**
	 * Row views come from keHuList; the item id is the position, and the yuanGong_CK view in each
	 * row is hidden.
	 */
	private class keHuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public keHuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when there is no view to recycle.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.list_yuan_gong, null);
				convertView.findViewById(R.id.yuanGong_CK).setVisibility(View.GONE);
				holder.title = (TextView) convertView.findViewById(R.id.yuanGongName);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(keHuList.get(position).get("name").toString());

			return convertView;
		}

		@Override
		public int getCount() {
			return keHuList.size();
		}

		@Override
		public Object getItem(int position) {
			return keHuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Works the same way as keHuAdapter, but over yeWuList.
	 */
	private class yeWuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public yeWuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.list_yuan_gong, null);
				convertView.findViewById(R.id.yuanGong_CK).setVisibility(View.GONE);
				holder.title = (TextView) convertView.findViewById(R.id.yuanGongName);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(yeWuList.get(position).get("name").toString());

			return convertView;
		}

		@Override
		public int getCount() {
			return yeWuList.size();
		}

		@Override
		public Object getItem(int position) {
			return yeWuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * 提交添加请求
	 */
	private class UpdateAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... strings) {

			String result = null;
			try {
				String url = "/app/sale/dealer/dealersystem/dealer-system-add.action";

				// argsForm is read on the background thread after IsSubmit filled it on the UI
				// thread.
				result = HttpUtils.httpPost(url, argsForm);
				LogUtil.logDebug("", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "系统添加请求出错", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);

				JSONObject json = JsonUtils.getJSONObject(WoDeXiTongAddActivity.this, resultStr);

				if (json == null)
					return;

				if (!JsonUtils.isReturnRight(WoDeXiTongAddActivity.this, json))
					return;

				ToastUtil.show(json.getString("msg"));
				ActivityUtil.startActivityClean(WoDeXiTongAddActivity.this, WoDeXiTongActivity.class, new HashMap<String, String>());

			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "系统添加失败", e);
				ToastUtil.show("系统添加失败。");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	/**
	 * 定位成功
	 */
	@Override
	public void dingWeiChengGongHuiDiao(Double _jingDu, Double _weiDu, String diZhi) {
		// With IsDingWei true, the result is stored as coordinates: if both values are non-null
		// the label turns black and IsDingWei resets; otherwise the label resets and a toast
		// appears. With IsDingWei false, diZhi replaces the address text. Both paths then reset
		// the indicators.
		hasDingWei = true;

		if (IsDingWei) {

			jingDu = null;
			weiDu = null;
			zuoBiao.setText("点击获取");

			weiDu = _weiDu;
			jingDu = _jingDu;

			if (jingDu != null && weiDu != null) {
				zuoBiao.setTextColor(Color.BLACK);
				zuoBiao.setText("已获取坐标");
				IsDingWei = false;
			} else {
				zuoBiao.setText("点击获取");
				ToastUtil.show("坐标获取失败，请选择较好的网络环境");
			}

			zuoBiaoProcess.setVisibility(View.GONE);
		} else {

			xiangXiDiZhi.setText("");
			xiangXiDiZhi.setText(diZhi);

			ToastUtil.show("定位成功");
		}

		zuoBiaoProcess.setVisibility(View.GONE);
		diZhiDiTu.setVisibility(View.VISIBLE);
		diZhiProcess.setVisibility(View.GONE);

	}

	@Override
	public void dingWeiShiBaiHuiDiao(String message) {
		// The failure path leaves the coordinates and IsDingWei unchanged, so a later success uses
		// whatever branch the flag already selects.
		diZhiDiTu.setVisibility(View.VISIBLE);
		diZhiProcess.setVisibility(View.GONE);

		ToastUtil.show("定位失败，请重新定位");
		zuoBiaoProcess.setVisibility(View.GONE);
	}
}
