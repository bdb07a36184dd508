/*
 * Shows the about page as a web view and offers a hotline action. initActivity loads the
 * /web/about.html path into the layout's WebView through HttpUtils.initWebView and shows a toast
 * if that throws. The menu's back item finishes the activity, and the hotline item passes a title
 * and number to CommonsUtil.initCallAlert.
 */
package com.bririto.emp.activies.gengDuo;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.kaoQin.ShangBanDaKaActivity;

public class GuanYuActivity  extends BaseMenuSherlockActionBar{

	@Override
	public void setLayoutResID() {
    	this.layoutResID = R.layout.common_web_view;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
        try {
        	WebView webView = (WebView) findViewById(R.id.webViewContent);
        	// The path is relative and is resolved by HttpUtils.initWebView. MianZeActivity uses
        	// the same common_web_view layout with only a different path.
        	HttpUtils.initWebView(this, "/web/about.html" , webView);
        } catch (Exception e) {
        	LogUtil.logError(getClass().toString(), "初始化失败",e);
            ToastUtil.show(this , "初始化失败");
        }
	}

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getSupportMenuInflater().inflate(R.menu.re_xian, menu);
	        return super.onCreateOptionsMenu(menu);
	    }

	    /*
	     * 返回、热线
	     */
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	// Exceptions from either item are only logged, and the superclass handler runs
	    	// afterwards in every case.
	    	try {
	            int menuItemId = item.getItemId();
				if (menuItemId == R.id.menuBack) {
					// 返回
					finishActivity();
				} else if (menuItemId == R.id.reXian) {
					CommonsUtil.initCallAlert(GuanYuActivity.this , "销路通热线" ,"4000000000");
				}
	        } catch (Exception e) {
	            Log.e(ShangBanDaKaActivity.class.toString(), "操作失败", e);
	        }
	        return super.onOptionsItemSelected(item);
	    }
}
