/*
 * Displays the disclaimer page. initActivity loads /web/mianZe.html into the shared
 * common_web_view layout's WebView via HttpUtils.initWebView, and the single back menu item
 * finishes the activity.
 */
package com.bririto.emp.activies.gengDuo;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.kaoQin.ShangBanDaKaActivity;

public class MianZeActivity   extends BaseMenuSherlockActionBar{

	@Override
	public void setLayoutResID() {
    	this.layoutResID = R.layout.common_web_view;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
        // A failure finding or loading the view is logged and reported with a toast rather than
        // ending the activity.
        try {
        	WebView webView = (WebView) findViewById(R.id.webViewContent);
        	HttpUtils.initWebView(this, "/web/mianZe.html" , webView);
        } catch (Exception e) {
        	LogUtil.logError(getClass().toString(), "初始化失败",e);
            ToastUtil.show(this , "初始化失败");
        }
	}

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflates the back-only menu, unlike GuanYuActivity, whose menu also has a hotline
	        // item.
	        getSupportMenuInflater().inflate(R.menu.back, menu);
	        return super.onCreateOptionsMenu(menu);
	    }

	    /*
	     * 返回
	     */
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	try {
	            int menuItemId = item.getItemId();
				// Any other item id falls through to the superclass handler unchanged.
				if (menuItemId == R.id.menuBack) {
					// 返回
					finishActivity();
				} 
	        } catch (Exception e) {
	            Log.e(ShangBanDaKaActivity.class.toString(), "操作失败", e);
	        }
	        return super.onOptionsItemSelected(item);
	    }
}
