/*
 * Shows a chart page in a WebView when started with a "url" extra, and provides a back menu item
 * that finishes the activity.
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

public class HengPingActivity extends BaseMenuSherlockActionBar {

	private WebView picView;
			
	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.common_web_view;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// Loading happens on every creation, including recreation, and only when a "url" extra
		// is present, so picView may still be null later.
		Intent intent = getIntent();
		if (intent.hasExtra("url")) {
			// The page loaded is this fixed path; the extra's value itself is not read.
			String indexPage = "/web/js/ichart/test.jsp";

			picView = (WebView) findViewById(R.id.webViewContent);
			HttpUtils.initWebView(HengPingActivity.this, indexPage, picView, true);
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
			switch (item.getItemId()) {
			// Finishes the activity, then still passes the item on to the superclass.
			case R.id.menuBack:
				finishActivity();
				break;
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
			// The catch logs and toasts any failure while tearing down, including when picView was
			// never assigned.
			super.onDestroy();
			picView.destroy();
			picView = null;
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁出错", e);
			ToastUtil.show("销毁出错");
		}
	}
}
