/*
 * Loads the url extra into the layout's web view through HttpUtils.initWebView and destroys the
 * web view in onDestroy.
 */
package com.bririto.emp.activies.common;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

/**
 * 专门用于显示URl网址对应的内容
 *
 */
public class UrlViewActivity extends BaseMenuSherlockActionBar{

	private WebView picView;

	@Override
	protected void setLayoutResID() {
		this.layoutResID = R.layout.common_web_view;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// Loads on every creation, including recreation: the web view does not keep its page.
		//初始化显示
		Intent intent = getIntent();
		// getStringExtra gives null when the extra is missing, and that null is passed on
		// unchanged.
		String urls =intent.getStringExtra("url");
		picView = (WebView) findViewById(R.id.webViewContent);
		HttpUtils.initWebView(this, urls, picView);
	}
	
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Releases the web view after super.onDestroy; a failure is logged and toasted instead
			// of thrown.
			picView.destroy();
			picView = null;
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁出错", e);
			ToastUtil.show("销毁出错");
		}
	}

}
