/*
 * Shows one dealer's product prices, for the dealer named by the "dealerId" intent extra, with a
 * side drawer that holds search fields for product name, code and barcode. initActivity sets up
 * the header, drawer, list and search, then starts ListAsyncTask, and the search button starts it
 * again. The task posts the dealer id and the three field texts in the background. onPostExecute
 * checks the reply, clears the current rows and lets initListItem inflate one row for each entry
 * in the "list" array. Tapping a row opens the product detail screen for that row's productId.
 */
package com.bririto.emp.activies.keHu.jingXiaoShang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.Constants;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.zongHe.chanPin.ProductXiangQingActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经销商产品价格列表
 */
public class ChanPinJiaGeActivity extends BaseLiuChengSherlockActionBar {

	private PopupWindow popupWindowChangGui = null;

	/**
	 * Hint view that is visible only when the server returns an empty "list" array.
	 */
	private TextView tiShi;
	
	// 上部搜索
	private EditText searchViewEV1;
	private EditText searchViewEV2;
	private EditText searchViewEV3;

	
	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.activity_chan_pin_jia_ge;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		try {
			// Without a dealer id nothing else is set up and no query is sent, so the screen stays
			// empty.
			if (!getIntent().hasExtra("dealerId")){
				ToastUtil.show("没有经销商信息");
				return;
			}
			// 初始化头部
			TextView jingXiaoShangName = (TextView) findViewById(R.id.jingXiaoShangName);
			jingXiaoShangName.setText(getIntent().getStringExtra("dealerName"));
			tiShi = (TextView) findViewById(R.id.tiShi);
			// 初始化侧边栏
			initDrawerLayout();
			// 初始化列表页面
			initListItemLayout();
			// 初始化搜索布局
			initSearch();
			// 获得列表数据
			showProcess(this);
			// The progress display opened here is closed in onPostExecute's finally block,
			// whatever the outcome.
			new ListAsyncTask().execute();
		} catch (Exception e) {
			LogUtil.logError(ChanPinJiaGeActivity.class.toString(), "初始化失败", e);
			ToastUtil.show("初始化失败");
		}
	}
	
	/**
	 * 初始化 搜索
	 */
	private void initSearch() {
		// All three search rows are made visible and labelled for the three filters that
		// ListAsyncTask sends as "product", "proNo" and "proBarCode".
		findViewById(R.id.layout1).setVisibility(View.VISIBLE);
		findViewById(R.id.layout2).setVisibility(View.VISIBLE);
		findViewById(R.id.layout3).setVisibility(View.VISIBLE);
		TextView searchViewTV1 = (TextView) findViewById(R.id.searchViewTV1);
		TextView searchViewTV2 = (TextView) findViewById(R.id.searchViewTV2);
		TextView searchViewTV3 = (TextView) findViewById(R.id.searchViewTV3);
		searchViewEV1 = (EditText) findViewById(R.id.searchViewEV1);
		searchViewEV2 = (EditText) findViewById(R.id.searchViewEV2);
		searchViewEV3 = (EditText) findViewById(R.id.searchViewEV3);
		Button backButton = (Button) findViewById(R.id.backButton);
		Button searchButton = (Button) findViewById(R.id.searchButton);
		Button cleanButton = (Button) findViewById(R.id.cleanButton);
		searchViewTV1.setText("产品名称 : ");
		searchViewTV2.setText("产品编码 : ");
		searchViewTV3.setText("条形码 : ");
		// The activity's own onClick handles all three drawer buttons.
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportMenuInflater().inflate(R.menu.back_search, menu);
			return super.onCreateOptionsMenu(menu);
		} catch (Exception e) {
			LogUtil.logError(ChanPinJiaGeActivity.class.toString(), "初始化菜单失败", e);
			return super.onCreateOptionsMenu(menu);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			switch (id) {
			case R.id.menuSearch:
				// The menu search item toggles the drawer, opening it if closed and closing it if
				// open.
				if (mDrawerLayout.isDrawerOpen(mSearchLayout)) {
					mDrawerLayout.closeDrawer(mSearchLayout);
				} else {
					mDrawerLayout.openDrawer(mSearchLayout);
				}
				break;
			}
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			LogUtil.logError(ChanPinJiaGeActivity.class.toString(), "操作失败", e);
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			mDrawerLayout.closeDrawer(mSearchLayout);
			break;
		case R.id.cleanButton:
			// Clearing only empties the fields; the list is not requeried until the search button
			// is pressed.
			searchViewEV1.setText("");
			searchViewEV2.setText("");
			searchViewEV3.setText("");
			break;
		case R.id.searchButton:
			// The query reruns with the current field texts; the old rows stay on screen until a
			// valid reply replaces them.
			mDrawerLayout.closeDrawer(mSearchLayout);
			showProcess(this);
			new ListAsyncTask().execute();
			break;
		}
	}

	
	/**
	 * 初始化列表数据
	 */
	private void initListItem(JSONObject json) throws JSONException {
		// "#.##" keeps at most two decimals and drops trailing zeros, so 12.50 shows as "12.5",
		// 3.456 as "3.46" and 7.0 as "7".
		DecimalFormat format = new DecimalFormat("#.##");
		JSONArray array = json.getJSONArray("list");
		if (array.length()>0) {
			tiShi.setVisibility(View.GONE);
		}else {
			tiShi.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < array.length(); i++) {
			final JSONObject obj = array.getJSONObject(i);
			// Each entry gets a freshly inflated row, which addListItem appends below the earlier
			// rows.
			View view = getLayoutInflater().inflate(R.layout.view_jia_ge_item, null);
			TableRow chanPinItemLayout = (TableRow) view.findViewById(R.id.listItemLayout);  // 产品项 布局
			// 产品名称栏
			TextView chanPinMingCheng = (TextView)view.findViewById(R.id.chanPinMingCheng);
			chanPinMingCheng.setText(obj.getString("productName"));
			chanPinItemLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The tapped row is highlighted and is stored with a drawable id in the
						// shared Constants fields before the detail screen opens.
						v.setBackgroundResource(R.color.light_dark);
						Constants.needChangeBackgroundView = v;
						Constants.backgroundInt = R.drawable.qzone_forward_bg_t;
						Map<String, String> map = new HashMap<String, String>();
						// Only the product id is passed to the detail screen, under the key
						// "productId".
						map.put("productId", obj.getString("productId"));
						ActivityUtil.startActivity(ChanPinJiaGeActivity.this, ProductXiangQingActivity.class, map);
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "查看产品详情出错", e);
						ToastUtil.show("查看产品详情出错");
					}
				}
			});
			// 供货价值
			TextView gongHuoJiaZhi = (TextView)view.findViewById(R.id.gongHuoJiaZhi);
			String daiWei;
			daiWei=  obj.getString("xiaoShouDanWei");
			// The unit gets a leading slash only when it is non-empty: price "12.5" with unit "kg"
			// shows "12.5/kg", and with an empty unit just "12.5".
			if(!StringUtils.isEmpty(daiWei)){
				daiWei = "/"+daiWei;
			}
			// A non-numeric price makes parseDouble throw; onPostExecute catches it and shows the
			// failure toast, and rows added before that entry stay.
			gongHuoJiaZhi.setText(format.format(Double.parseDouble(obj.getString("xiaoShouJia")))+daiWei);
			// 供货价格
			TextView gongHuoJiaXiang = (TextView)view.findViewById(R.id.gongHuoJiaXiang);
			// Unlike the sales price, the freight unit is always appended after a slash.
			gongHuoJiaXiang.setText(format.format(Double.parseDouble(obj.getString("faYunJia")))+"/"+obj.getString("faYunDanWei"));
			// 产品编码
			TextView chanPinBianMa = (TextView)view.findViewById(R.id.chanPinBianMa);
			chanPinBianMa.setText(obj.getString("productNo"));
			// 条形码
			TextView tiaoXingMa = (TextView)view.findViewById(R.id.tiaoXingMa);
			// Barcode is the only optional key; any other missing key makes getString throw
			// JSONException and stops the loop.
			tiaoXingMa.setText(obj.has("productTiaoXingMa") ? obj.getString("productTiaoXingMa") : "");
			addListItem(view);
		}
	}
	
	private class ListAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				Map<String, String> data = new HashMap<String, String>();
				// Blank search fields are sent as empty strings, so every request carries all four
				// parameters.
				data.put("id", getIntent().getStringExtra("dealerId"));
				data.put("product", searchViewEV1.getText().toString());
				data.put("proNo", searchViewEV2.getText().toString());
				data.put("proBarCode", searchViewEV3.getText().toString());
				String rs = HttpUtils.httpPost("/app/information/chanPin/product/product-dealer-jia-ge.action", data);
				LogUtil.logDebug("", rs);
				return rs;
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询产品价格失败", e);
				// A failed request passes null to onPostExecute, which then works through the same
				// JSON checks.
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String rs) {
			try {
				super.onPostExecute(rs);
				JSONObject json = JsonUtils.getJSONObject(ChanPinJiaGeActivity.this, rs);
				if (json == null) return;
				if (!JsonUtils.isReturnRight(ChanPinJiaGeActivity.this, json)) return;
				// Old rows are removed only after the reply passes both checks, so a failed query
				// leaves the previous list in place.
				removeAllListItemView();
				initListItem(json);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询产品价格失败", e);
				ToastUtil.show(ChanPinJiaGeActivity.this, "查询产品价格失败。");
			} finally {
				closeProcess();
			}
		}
	}

}
