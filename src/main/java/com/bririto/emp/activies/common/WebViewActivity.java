/*
 * Shows the page named by the url extra in the layout's web view via HttpUtils.initWebView, with a
 * back menu item that finishes the screen; onDestroy destroys the web view.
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
 * 查看图片
 *
 */
public class WebViewActivity extends BaseMenuSherlockActionBar{
	
	private WebView picView;

	@Override
	protected void setLayoutResID() {
		this.layoutResID = R.layout.common_web_view;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		//初始化显示
		Intent intent = getIntent();
		// Loads on every creation, including recreation, and only when a url extra is present.
		// Otherwise picView stays null and onDestroy's try absorbs the failure.
		if(intent.hasExtra("url")){
			String urls = intent.getStringExtra("url");
			picView = (WebView) findViewById(R.id.webViewContent);
			HttpUtils.initWebView(this, urls, picView);
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 // Inflates the shared back menu; returning true makes it shown.
		 getSupportMenuInflater().inflate(R.menu.back, menu); 
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
		// Back calls finishActivity; any failure is logged and toasted, and the superclass still
		// sees the item.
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
