/*
 * Shows one member's details, loaded from the server by the "id" extra in the launching intent.
 * initActivity checks that the extra is present, shows a progress indicator and starts
 * InitAsyncTask. The task's background step posts the id and returns the raw response. The
 * UI-thread step parses the JSON, fills the views, and attaches listeners for the sales-record and
 * points screens, the photo viewer and the call dialogs. It closes the progress indicator in a
 * finally block. The leiXing field is filled by the task and read by the edit menu action, which
 * passes it on to the update screen.
 */
package com.bririto.emp.activies.keHu.huiYuan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.image.ImageDetailActivity;
import com.bririto.core.image.cache.Images;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员详情
 *
 */
public class HuiYuanXiangQingActivity extends BaseMenuSherlockActionBar {

	/**
	 * Held as a field because onOptionsItemSelected reads its text. It stays null until the task
	 * succeeds. If the edit item is used before then, the call on it throws, and the exception is
	 * caught by that method's catch block, which shows a toast.
	 */
	private TextView leiXing ;
	
	@Override
	protected void setLayoutResID() {
		this.layoutResID = R.layout.activity_hui_yuan_xiang_qing;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// Without an id, only a toast is shown. No request is sent and no progress indicator
			// appears.
			if(!getIntent().hasExtra("id")){
				ToastUtil.show("id不能为空。");
			} else {
				// The indicator shown here is closed only by the finally block in onPostExecute.
				showProcess(this);
				new InitAsyncTask().execute();
			}
		} catch (Exception e) {
			Log.e(HuiYuanXiangQingActivity.class.toString(), "初始化会员失败。", e);
			ToastUtil.show("初始化会员详情失败");
		}
	}

	private class InitAsyncTask extends AsyncTask<String, String, String>  {

		/**
		 * These two views are fields so that the anonymous call listeners below can read their
		 * current text.
		 */
		private TextView haoMa ;
		private TextView shouJiHao ;
		
		@Override
		protected String doInBackground(String... param) {
			// If the request throws, result stays null and onPostExecute receives null.
			String result = null ;
			try {
				Map<String, String> args = new HashMap<String, String>() ;
				// The server parameter is "Id" with a capital I, while the intent extra and the
				// child screens use "id".
				args.put("Id", getIntent().getStringExtra("id")) ;
				result = HttpUtils.httpPost("/app/sale/huiYuan/zhuanYeBangHuiYuan-show-ui.action", args) ;
				LogUtil.logDebug("会员详情", result) ;
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "读详情出错", e);
			}
			return result ;
		}
		
		@Override
		protected void onPostExecute(final String resultStr) {
			try {
				super.onPostExecute(resultStr);
				
				final JSONObject json = JsonUtils.getJSONObject(HuiYuanXiangQingActivity.this, resultStr);
				// A missing or unparsable response and a response that fails isReturnRight both
				// end in the same toast.
				if (json == null) {
					ToastUtil.show("服务器无返回数据");
				} else {
					if (JsonUtils.isReturnRight(HuiYuanXiangQingActivity.this, json)) {
						
						TextView xingMing = (TextView) findViewById(R.id.xingMing);
						shouJiHao = (TextView) findViewById(R.id.shouJiHaoMa);
						TextView wangDian = (TextView) findViewById(R.id.wangDian);
						TextView xingBie = (TextView) findViewById(R.id.xingBie);
						TextView fuZeRen = (TextView) findViewById(R.id.fuZeRen);
						TextView shenFenZheng = (TextView) findViewById(R.id.shenFenZhen);
						haoMa = (TextView) findViewById(R.id.dianHuaHaoMa);
						TextView weiXinHao = (TextView) findViewById(R.id.weiXinHao);
						TextView youXiang = (TextView) findViewById(R.id.youXiang);
						TextView diZhi = (TextView) findViewById(R.id.diZhi);
						TextView tianJiaRen = (TextView) findViewById(R.id.tianJiaRen);
						TextView tianJiaShiJian = (TextView) findViewById(R.id.tianJiaShiJian);
						TextView kaiKaShiJian = (TextView) findViewById(R.id.kaiKaShiJian);
						TextView beiZhu = (TextView) findViewById(R.id.beiZhu);
						TextView huiYuanJiFen = (TextView) findViewById(R.id.huiYuanJiFen);
						TextView xiaoShouJiLu = (TextView) findViewById(R.id.xiaoShouJiLu);
						ImageView touXiang = (ImageView) findViewById(R.id.touXiang);
						TextView qq = (TextView) findViewById(R.id.qq);
						TextView shenRi = (TextView) findViewById(R.id.shenRi);
						leiXing = (TextView) findViewById(R.id.leiXing);
						TextView lianSuoMingChen = (TextView) findViewById(R.id.lianSuoMingChen);
						
						TableRow xiaoShouJiLu_Layout = (TableRow) findViewById(R.id.xiaoShouJiLu_Layout);
						TableRow huiYuanJiFen_Layout = (TableRow) findViewById(R.id.huiYuanJiFen_Layout);
						
						// Both rows forward this screen's own "id" extra to the next activity
						// under the key "id".
						xiaoShouJiLu_Layout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Map<String, String> args = new HashMap<String, String>() ;
								args.put("id", getIntent().getStringExtra("id"));
								ActivityUtil.startActivity(HuiYuanXiangQingActivity.this, XiaoShouJiLuActivity.class, args) ;
							}
						});
						
						huiYuanJiFen_Layout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Map<String, String> args = new HashMap<String, String>() ;
								args.put("id", getIntent().getStringExtra("id"));
								ActivityUtil.startActivity(HuiYuanXiangQingActivity.this, JiFenGuanLiActivity.class, args) ;
							}
						});

						
						// org.json getString throws when a key is missing. The outer catch then
						// shows the failure toast, and none of the later fields or listeners are
						// set.
						leiXing.setText(json.getString("quDaoTwo"));
						lianSuoMingChen.setText(json.getString("dealerSystem"));
						qq.setText(json.getString("qqHao"));
						shenRi.setText(json.getString("shengRi"));
						tianJiaRen.setText(json.getString("tianJiaRen"));
						tianJiaShiJian.setText(json.getString("tianJiaShiJian"));
						kaiKaShiJian.setText(json.getString("kaiKaShiJian"));
						xingMing.setText(json.getString("xingMing") + " (" + json.getString("kaHao") + ")");
						// Only the exact string "0" shows 男. Any other present value shows 女.
						if("0".equals(json.getString("xingBie"))){
							xingBie.setText("男");
						} else {
							xingBie.setText("女");
						}
						shenFenZheng.setText(json.getString("shenFenZhengHao"));
						haoMa.setText(json.getString("dianHuaHaoMa"));
						shouJiHao.setText(json.getString("shouJiHao"));
						weiXinHao.setText(json.getString("weiXinHao"));
						youXiang.setText(json.getString("email"));
						diZhi.setText(json.getString("diZhi"));
						beiZhu.setText(json.getString("beiZhu"));
						youXiang.setText(json.getString("email"));
						huiYuanJiFen.setText(json.getString("jiFenZongE") + " 分");
						// Puts sales count and sales total on one line. For example, count 3 and
						// total 150 produce "销量: 3", two tabs, then "销售总额: 150 元".
						xiaoShouJiLu.setText("销量: " + json.getString("xiaoShouZongShu") + "\t\t销售总额: " + json.getString("xiaoShouZongE") + " 元");
						fuZeRen.setText(json.getString("yeWuFuZeRen"));
						wangDian.setText(json.getString("suoShuWangDian"));
						
						String UrlPath = "" ;
						// The has check lets a response without zhaoPian pass without an
						// exception, unlike the getString calls above.
						if (json.has("zhaoPian"))
							UrlPath = json.getString("zhaoPian") ;
						
						// "files" is required here, because getJSONArray throws when it is absent.
						commonFileList(json.getJSONArray("files")) ;
						
						/*取得URL图片*/
						LoadWebImage(touXiang, UrlPath);
						
						// This is a final copy so the anonymous listener can capture the path.
						final String urlPath2 = UrlPath ;
						
						touXiang.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if (!StringUtils.isEmpty(urlPath2)) {
										
										String imgUrl = "http://" + CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "") + "/bririto"
												  		+ urlPath2 + "?JSESSIONID=" + CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", "") ;


										// The viewer takes its images from these shared static
										// arrays. Index 0 in the extra selects the single URL set
										// here.
										Images.imageUrls = new String[] { imgUrl };
										Images.imageTitles = new String[] { "" };
										Intent intent = new Intent(HuiYuanXiangQingActivity.this, ImageDetailActivity.class);
										intent.putExtra("extra_image", 0);
										startActivity(intent);
									}
								} catch (Exception e) {
									LogUtil.logError(getClass().toString(), "查看失败", e);
									ToastUtil.show("查看失败");
								}
							}
						});


						
						shouJiHao.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									// A call dialog is offered only when the displayed number is
									// non-empty. The name and number are read again from the
									// captured JSON.
									if(!StringUtils.isEmpty(shouJiHao.getText().toString())) {
										CommonsUtil.initCallAlert(HuiYuanXiangQingActivity.this, json.getString("xingMing"), json.getString("shouJiHao"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
						
						haoMa.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									if(!StringUtils.isEmpty(haoMa.getText().toString())) {
										CommonsUtil.initCallAlert(HuiYuanXiangQingActivity.this, json.getString("xingMing"), json.getString("dianHuaHaoMa"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						
					} else {
						ToastUtil.show("服务器无返回数据");
					}
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化我的会员详情失败", e) ;
				ToastUtil.show("初始化我的会员详情失败。") ;
			} finally {
				// Runs after success, after a rejected response and after any exception, so the
				// indicator never stays open.
				closeProcess() ;
			}
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_add, menu);
		return true;

	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		try {
			int menuId = item.getItemId();
			// menuBack closes the screen. menuAdd opens the update screen with id, wangDianId and
			// the loaded type text.
			if (menuId == R.id.menuBack) {
				finishActivity();
			} else if(menuId == R.id.menuAdd) {                       //修改
				Map<String, String> args = new HashMap<String, String>() ;
				args.put("id", getIntent().getStringExtra("id"));
				args.put("wangDianId", getIntent().getStringExtra("wangDianId"));
				args.put("leiXing", leiXing.getText().toString());
				ActivityUtil.startActivity(HuiYuanXiangQingActivity.this, WoDeHuiYuanUpdateActivity.class, args);
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// The superclass handler also runs for every item, after the branch above.
		return super.onOptionsItemSelected(item);
	}
	
}
