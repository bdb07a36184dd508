/*
 * Web page screen with a back menu item. When launched with a url extra it loads a fixed relative
 * path into the layout's web view through HttpUtils.initWebView, passing true as its fourth
 * argument; onDestroy destroys the web view.
 */
package com.bririto.emp.activies.common;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

/**
 * 测试
 *
 */
public class ShuPingActivity extends BaseMenuSherlockActionBar{
	
	private WebView picView;

	@Override
	protected void setLayoutResID() {
		this.layoutResID = R.layout.common_web_view;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// Loads on every creation, including recreation, and only when a url extra exists.
		// Otherwise picView stays null, which the try in onDestroy absorbs.
		Intent intent = getIntent();
		if(intent.hasExtra("url")){
			String urls = intent.getStringExtra("url");
			// Overwrites the extra's value, so every launch with the extra loads this same path
			// whatever url the caller sent.
			urls = "/web/js/ichart/test.jsp";
			picView = (WebView) findViewById(R.id.webViewContent);
			HttpUtils.initWebView(this, urls, picView, true);
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 getSupportMenuInflater().inflate(R.menu.back, menu); 
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
		// Any failure in finishing is logged and toasted, and the superclass still handles the
		// item afterwards.
		if(item.getItemId() == R.id.menuBack){//返回功能
			finishActivity();
		}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Runs after super.onDestroy; clearing the field drops the reference to the destroyed
			// web view.
			picView.destroy();
			picView = null;
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁出错", e);
			ToastUtil.show("销毁出错");
		}
	}
	
}
