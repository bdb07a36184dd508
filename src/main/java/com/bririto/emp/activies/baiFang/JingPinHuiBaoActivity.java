/*
 * Loads the competing products recorded for one outlet and lets the user save per-product values
 * into a visit daily record. initActivity copies the intent extras into argsFrom and starts
 * AddInitAsyncTask, whose onPostExecute adds one row per product to the scroll layout while
 * appending each product id to wdproIds and each row to views in the same order. The save menu
 * item walks views in that order to build comma-joined lists that line up with wdproIds, stores
 * them in args, and SaveAsyncTask posts args and then leaves through back.
 */
package com.bririto.emp.activies.baiFang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.bririto.emp.activies.keHu.wangDian.WoDeWangDianXiangQingActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JingPinHuiBaoActivity extends BaseMenuSherlockActionBar {
	private LinearLayout linearLayout;
	/**
	 * Rows in the order they were added, which is also the order of ids in wdproIds; saving
	 * depends on the two matching one-to-one.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * Request body for the save call, filled on the UI thread just before SaveAsyncTask runs and
	 * read only by its background step.
	 */
	private Map<String, String> args = new HashMap<String, String>();
	/**
	 * Extras passed on when going back to the visit screen or opening the add screen in the visit
	 * case.
	 */
	private Map<String, String> argsFrom = new HashMap<String, String>();
	/**
	 * Product ids collected by AddInitAsyncTask, each followed by a comma, for example "12,15,"
	 * for two products.
	 */
	private String wdproIds = "";
	private TextView empty_view;

	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.common_scroll;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		try {
			linearLayout = (LinearLayout) findViewById(R.id.scrollLayout);
			empty_view = (TextView) findViewById(R.id.empty_view);

			// The progress indicator opened here is closed in AddInitAsyncTask's finally block, or
			// in the catch below if starting the task fails.
			showProcess(JingPinHuiBaoActivity.this);
			argsFrom.put("visitDailyId", getIntent().getStringExtra("visitDailyId"));
			argsFrom.put("wangdianId", getIntent().getStringExtra("wangdianId"));
			argsFrom.put("currentTab", getIntent().getStringExtra("currentTab"));
			new AddInitAsyncTask().execute();
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化失败", e);
			ToastUtil.show(JingPinHuiBaoActivity.this, "初始化失败");
			closeProcess();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_add, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Picks the screen to return to from the woDeWangDianFlag extra: the outlet detail screen,
	 * given only the outlet id, or the visit detail screen, given argsFrom.
	 */
	private void back(){
		if("woDeWangDianFlag".equals(getIntent().getStringExtra("woDeWangDianFlag"))){ //我的网点
			Map<String, String> map=new HashMap<String,String>();
			map.put("id", getIntent().getStringExtra("wangdianId"));
			ActivityUtil.startActivityClean(JingPinHuiBaoActivity.this, WoDeWangDianXiangQingActivity.class,map);
		}else{  //网点拜访
			ActivityUtil.startActivityClean(JingPinHuiBaoActivity.this, WangDianBaiFangXiangQingActivity.class, argsFrom);
		}
	}

	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		try {
			switch (item.getItemId()) {
			case R.id.menuSave:// 保存
				String stockCases = "";
				String stockCounts = "";
				String stockRemarks ="";

				// An empty field is written as "无," rather than skipped so every list keeps one
				// entry per row; with two rows where zhi is "5" and then empty, stockCounts
				// becomes "5,无,".
				for (View view : views) {
					TextView jiaGe = (TextView) view.findViewById(R.id.xiang);
					String jiaGeVal = jiaGe.getText().toString();
					if (StringUtils.isEmpty(jiaGeVal)) {
						stockCases += "无,";
					} else {
						stockCases += jiaGeVal + ",";
					}


					EditText zhi = (EditText) view.findViewById(R.id.zhi);
					String zhiVal = zhi.getText().toString();
					if (StringUtils.isEmpty(zhiVal)) {
						stockCounts += "无,";
					} else {
						stockCounts += zhiVal + ",";
					}
					EditText beiZhu = (EditText) view.findViewById(R.id.productRemark);
					String beiZhuV = beiZhu.getText().toString();
					if (StringUtils.isEmpty(beiZhuV)) {
						stockRemarks += "无,";
					} else {
						stockRemarks += beiZhuV + ",";
					}
				}

				// Each list still ends with a trailing comma at this point, and each goes through
				// StringUtils.replaceLast with "," before it is stored.
				args.put("uploadUIIdType", "7");
				args.put("id", getIntent().getStringExtra("visitDailyId"));
				args.put("wdproIds", StringUtils.replaceLast(wdproIds, ","));
				args.put("orderCases", StringUtils.replaceLast(stockCases, ","));
				args.put("orderCounts", StringUtils.replaceLast(stockCounts, ","));
				args.put("orderRemarks", StringUtils.replaceLast(stockRemarks, ","));

				// The dialog is closed by SaveAsyncTask's finally block, or by the catch below if
				// building the request throws.
				ActivityUtil.showAlertDialog(JingPinHuiBaoActivity.this);
				new SaveAsyncTask().execute();
				break;
			case R.id.menuBack:
				back();
				break;
			case R.id.menuAdd:
				// The my-outlet case passes only the outlet id and the flag, while the visit case
				// passes visitDailyId, wangdianId and currentTab.
				if("woDeWangDianFlag".equals(getIntent().getStringExtra("woDeWangDianFlag"))){ //我的网点
					Map<String, String> map=new HashMap<String,String>();
					map.put("wangdianId", getIntent().getStringExtra("wangdianId"));
					map.put("woDeWangDianFlag", getIntent().getStringExtra("woDeWangDianFlag"));
					System.out.println("我的网点数据采集竞品添加。。。");
					ActivityUtil.startActivity(JingPinHuiBaoActivity.this, JingPinAddActivity.class,map);
				}else{
					 System.out.println("网点拜访竞品添加。。。");
					 ActivityUtil.startActivity(JingPinHuiBaoActivity.this, JingPinAddActivity.class, argsFrom);	
				}
				
				break;
			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "操作失败", e);
			ToastUtil.show(JingPinHuiBaoActivity.this, "操作失败");
			ActivityUtil.closeAlertDialog();
		}
		// The parent handler runs for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}

	private class AddInitAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays null if the request throws, which onPostExecute treats like an unusable
			// response and leaves through back.
			String result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", getIntent().getStringExtra("wangdianId"));
				result = HttpUtils.httpPost("/app/sale/dealer/wangdian/wangdian-jingpin-list.action", map);
				LogUtil.logDebug("", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "读取数据出错", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(JingPinHuiBaoActivity.this,result);
				// Both an unreadable response and a response that fails the return check send the
				// user back, after the finally block has closed the progress indicator.
				if (json == null) {
					back();
					return;
				}
				if (!JsonUtils.isReturnRight(JingPinHuiBaoActivity.this, json)) {
					back();
					return;
				}
	
				// getJSONArray throws if the key is missing, which lands in the catch below and
				// also leaves through back.
				JSONArray objArray = json.getJSONArray("wangdianjingpinList");
				if(objArray.length()<=0){
					empty_view.setVisibility(View.VISIBLE);
				}
				for(int i=0;i<objArray.length();i++){
					final JSONObject obj =objArray.optJSONObject(i);
					
					// The id is appended at the same point where the row is added to views,
					// keeping both in the same order for saving.
					wdproIds += obj.getString("id") + ",";
					
					//绘制查看竞品缩略图
					View view = getLayoutInflater().inflate(R.layout.view_jing_pin_hui_bao, null);
					
					TextView leftViewShang = (TextView) view.findViewById(R.id.chanPinMing);
					leftViewShang.setText(obj.getString("name"));
					TextView pinLei = (TextView) view.findViewById(R.id.pinLei);
					pinLei.setText(obj.getString("typeName"));
					
					TextView jiaGe = (TextView) view.findViewById(R.id.jiaGe);
					// The pattern allows at most two decimals and drops trailing zeros, so 10.0
					// shows as "10元" and 3.456 as "3.46元"; without a price field the label keeps
					// its layout text.
					DecimalFormat format = new DecimalFormat("#.##");
					if (obj.has("price")) {
						jiaGe.setText(format.format(obj.getDouble("price"))+"元");
					}
					
					TextView guiGe = (TextView) view.findViewById(R.id.guiGe);
					guiGe.setText(obj.getString("spce"));
					
					TextView kucuenRemark = (TextView) view.findViewById(R.id.productRemark);
					kucuenRemark.setText(obj.getString("remark"));
					
					TextView spinner = (TextView) view.findViewById(R.id.zhuangTai);
					// Only the exact string "0" counts as normal; any other value, including a
					// number such as "1", shows as deleted, and a missing field throws and sends
					// the user back.
					String productState = obj.getString("state");
					if(productState.equals("0")){
						spinner.setText("正常");
					}else{
						spinner.setText("已删除");
					}


					// obj is final so that each row's listener opens the edit screen for its own
					// product id.
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								Intent intent = new Intent(JingPinHuiBaoActivity.this, JingPinEditActivity.class);
								intent.putExtra("wangdianId", getIntent().getStringExtra("wangdianId"));
								intent.putExtra("visitDailyId", getIntent().getStringExtra("visitDailyId"));
								intent.putExtra("jingPinId", obj.getString("id"));
								intent.putExtra("currentTab", getIntent().getStringExtra("currentTab"));
								
								
								// The flag is copied only when it holds the expected value, so the
								// edit screen sees the same mode as this screen.
								if("woDeWangDianFlag".equals(getIntent().getStringExtra("woDeWangDianFlag"))){
									intent.putExtra("woDeWangDianFlag", "woDeWangDianFlag");
								}
								
								ActivityUtil.startActivity(JingPinHuiBaoActivity.this, intent);
							} catch (Exception e) {
								LogUtil.logError(getClass().toString(), "初始化修改界面失败", e);
								ToastUtil.show("初始化修改界面失败");
							}
						}
					});
					linearLayout.addView(view);
					views.add(view);
			}


				return;
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化出错", e);
				ToastUtil.show(JingPinHuiBaoActivity.this, "初始化出错");
				back();
			} finally {
				// Runs on every path, including the early returns after back().
				closeProcess();
			}
		}
	}

	private class SaveAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String url = "/app/daily/customervisit/customervisitdaily/customervisitdaily-edit.action";
				// args holds the request built by the save menu item, sent together with
				// uploadUIIdType "7".
				result = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "保存失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				super.onPostExecute(result);

				JSONObject json = JsonUtils.getJSONObject(JingPinHuiBaoActivity.this,result);
				// On a failed or rejected save the user stays on this screen with their input
				// kept; the dialog is still closed in finally.
				if (null == json) {
					return;
				}

				if (!JsonUtils.isReturnRight(JingPinHuiBaoActivity.this, json)) {
					return;
				}
				
				// Leaves the screen only after the server has accepted the save.
				back();
			} catch (Exception e) {
				Log.e(getClass().toString(), "保存失败", e);
				ToastUtil.show(JingPinHuiBaoActivity.this, "保存失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}

		}
	}

}
