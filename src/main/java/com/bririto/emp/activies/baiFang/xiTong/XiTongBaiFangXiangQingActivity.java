/*
 * Shows the details of one system visit report. It reads the report id and the system id and name
 * from the launching intent, puts the visit date into the header text, and adds
 * XiTongBaiFangXiangQingFragment to load and list the data. The fragment calls setMuBiao back to
 * replace the subtitle. The back menu item and the hardware back key both reopen
 * XiTongBaiFangBaoGaoActivity through ActivityUtil.startActivityClean, passing on the system id
 * and name that were read from the intent.
 */
package com.bririto.emp.activies.baiFang.xiTong;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统报告详情
 */
public class XiTongBaiFangXiangQingActivity extends BaseMenuSherlockActionBar implements XiTongBaiFangXiangQingFragment.XiangQingInterface
{
	/**
	 * 报表ID
	 */
	private String baoGaoId;
	
	/**
	 * 系统名称
	 */
	private String xiTongName;
	
	/**
	 * 系统ID
	 */
	private String xiTongId;


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Passes xiTongId and xiTongName so the report list reopens for the same system; both
			// are null if initActivity stopped before reading them.
			case R.id.menuBack:
				Map<String, String> args = new HashMap<String, String>();
				args.put("xiTongId", xiTongId);
				args.put("xiTongName", xiTongName);
				ActivityUtil.startActivityClean(this, XiTongBaiFangBaoGaoActivity.class, args);
			break;
			// Refresh only calls showProcess on this activity.
			case R.id.menuShuaXin:
				showProcess(this);
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Repeats the menuBack navigation, then still hands the event to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Map<String, String> args = new HashMap<String, String>();
			args.put("xiTongId", xiTongId);
			args.put("xiTongName", xiTongName);
			ActivityUtil.startActivityClean(this, XiTongBaiFangBaoGaoActivity.class, args);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setLayoutResID()
	{
		// The layout must contain stateText and listViewItemLayout, which initActivity looks up.
		this.layoutResID = R.layout.common_list_view_info_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState)
	{
		try
		{
			// All three extras are required; at the first empty one it shows a toast and returns,
			// leaving the header unset and the fragment not added.
			baoGaoId = getIntent().getStringExtra("baoGaoId");
			if(StringUtils.isEmpty(baoGaoId))
			{
				ToastUtil.show("报告id为空");
				return;
			}
			xiTongId = getIntent().getStringExtra("xiTongId");
			if(StringUtils.isEmpty(xiTongId))
			{
				ToastUtil.show("系统id为空");
				return;
			}
			xiTongName = getIntent().getStringExtra("xiTongName");
			if(StringUtils.isEmpty(xiTongName))
			{
				ToastUtil.show("系统名称为空");
				return;
			}
			// The subtitle starts as the system name; the fragment may later overwrite it through
			// setMuBiao.
			getSupportActionBar().setSubtitle(xiTongName);
			TextView stateText = (TextView) findViewById(R.id.stateText);
			stateText.setText(getIntent().getStringExtra("baiFangRiQi"));
			// Adds the fragment only on a fresh start, because on recreation the fragment manager
			// restores the existing one and a second add would duplicate it.
			if (savedInstanceState == null)
			{
				/**初始化fragment*/
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.add(R.id.listViewItemLayout, new XiTongBaiFangXiangQingFragment());
				transaction.commit();
			}
		}
		catch(Exception e)
		{
			Log.e(getClass().toString(), "初始化界面失败。", e);
			ToastUtil.show(this, "初始化界面失败。");
		}
	}

	/**
	 * 主要用于设置头部
	 */
	public void setMuBiao(String muBiao, String wangDianName)
	{
		// Only the second argument is used; muBiao is ignored.
		getSupportActionBar().setSubtitle(wangDianName);
	}
}
