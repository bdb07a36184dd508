/*
 * Hosts LiuChengTuFragment in the LiuChengTuList container and offers a menu with two actions. One
 * goes back. The other opens the process diagram page in WebViewActivity for the procInstId extra
 * of the starting intent.
 */
package com.bririto.emp.activies.changYong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.common.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class LiuChengTuActivity extends BaseMenuSherlockActionBar {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.liu_cheng_tu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.menuBack:
			finishActivity();
			break;
		case R.id.menuLiuChengTu:
			// Without the extra, a toast is shown and no screen opens.
			if (!getIntent().hasExtra("procInstId")) {
				ToastUtil.show(this, "不存在的流程图id");
				break;
			}
			Map<String, String> args = new HashMap<String, String>();
			// procInstId is sent as the tokenId query parameter of the diagram page.
			args.put("url", "/view/oa/process/ProcessImage.jsp?tokenId=" + getIntent().getStringExtra("procInstId"));
			ActivityUtil.startActivity(LiuChengTuActivity.this, WebViewActivity.class, args);
			break;
		default:
			break;
		}
		// Every item, handled or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setLayoutResID() {
		this.layoutResID = R.layout.activity_liu_cheng_tu;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// On recreation the FragmentManager restores the earlier fragment, so adding it again
		// would stack a duplicate.
		if (null == savedInstanceState) {
			try {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();

				Fragment liuChengTuListFragment = new LiuChengTuFragment();
				ft.add(R.id.LiuChengTuList, liuChengTuListFragment);
				ft.commit();
			} catch (Exception e) {
				// A failure is logged and shown as a toast, and the screen stays open without the
				// list.
				LogUtil.logError(getClass().toString(), "初始化流程图失败", e);
				ToastUtil.show(LiuChengTuActivity.this, "初始化流程图失败");
			}
		}
	}

}
