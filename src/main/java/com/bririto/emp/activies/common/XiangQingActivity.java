/*
 * Shows a reminder's detail: the title extra in the name view and the content extra rendered as
 * HTML in a web view through HttpUtils.loadHtmlData, with the date view hidden. The back menu item
 * opens RiChangGongZuoActivity through ActivityUtil.startActivityClean instead of finishing.
 */
package com.bririto.emp.activies.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.riChang.RiChangGongZuoActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 表示当前的提醒详情界面
 *
 */
public class XiangQingActivity extends BaseMenuSherlockActionBar {

	/**
	 * Never filled, so the back navigation always passes an empty map.
	 */
	private Map<String, String> args = new HashMap<String, String>();

	@Override
	protected void setLayoutResID() {
		this.layoutResID = R.layout.activity_ti_xing_xiang_qing;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// Any failure, such as a missing view, is logged; the views set before it keep their
		// values.
		try {
			Intent intent = getIntent();
			String subject = intent.getStringExtra("title");
			TextView txtName = null;// 名称
			// 初始化信息
			txtName = (TextView) findViewById(R.id.nameView);
			// 标题显示
			txtName.setText(subject);
			final TextView date = (TextView) findViewById(R.id.tiXingRiQi);
			// The date view exists in the layout but stays hidden here.
			date.setVisibility(View.GONE);
			// 内容显示
			WebView txtContext = (WebView) findViewById(R.id.tiXingNeiRong);
			String contents = intent.getStringExtra("content");
			HttpUtils.loadHtmlData(contents, txtContext);
		} catch (Exception e) {
			Log.e(XiangQingActivity.class.toString(), "查看我的提醒详情失败。", e);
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
			if (item.getItemId() == R.id.menuBack) {// 返回功能
				// Back starts RiChangGongZuoActivity via startActivityClean instead of finishing;
				// failures are logged and toasted.
				ActivityUtil.startActivityClean(this,
						RiChangGongZuoActivity.class, args);
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// The superclass still handles every item, including back, after the branch above.
		return super.onOptionsItemSelected(item);
	}

}
