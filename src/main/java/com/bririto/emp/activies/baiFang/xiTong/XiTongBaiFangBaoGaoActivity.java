/*
 * Lists the visit reports for one system and lets the user create a new report. initActivity reads
 * xiTongId and xiTongName from the starting intent and stops early if either is empty. Otherwise
 * it adds XiTongBaiFangBaoGaoFragment, which loads the list itself. The add item asks for
 * confirmation, then AddAsyncTask posts xiTongId and opens XiTongBaiFangXiangQingActivity with the
 * ids, name and date from the reply. The back key and the back item both restart
 * XiTongBaiFangActivity.
 */
package com.bririto.emp.activies.baiFang.xiTong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @see 系统拜访报告
 */
public class XiTongBaiFangBaoGaoActivity extends BaseMenuSherlockActionBar {
	/**
	 * Read in initActivity and sent by AddAsyncTask; the fragment reads its own copy from the same
	 * intent.
	 */
	private String xiTongId;//系统Id
	private String xiTongName;//系统名称
	
	/**
	 * @see 初始化页面元素
	 */
	@Override
	public void setLayoutResID() {
		this.layoutResID = R.layout.common_list_view_process;
	}
	
	/**
	 * @see 初始化页面元素
	 */
	@Override
	public void initActivity(Bundle savedInstanceState) {
		try {
			//获取系统信息
			xiTongId = this.getIntent().getStringExtra("xiTongId");
			// An empty id or name returns before the fragment is added, so the screen shows only
			// the toast.
			if(StringUtils.isEmpty(xiTongId)){
				ToastUtil.show("系统id为空");
				return;
			}
			//获取系统名称
			xiTongName = this.getIntent().getStringExtra("xiTongName");
			if(StringUtils.isEmpty(xiTongName)){
				ToastUtil.show("系统名称为空");
				return;
			}else{
				this.getSupportActionBar().setSubtitle(xiTongName);
			}
			// Only on a fresh start: after recreation the fragment manager restores the existing
			// fragment, and adding another would stack a second list.
			if (savedInstanceState == null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.listViewItemLayout,new XiTongBaiFangBaoGaoFragment());
				fragmentTransaction.commit();
			}
		} catch (Exception e) {
			LogUtil.logError(XiTongBaiFangBaoGaoActivity.class.toString(), "初始化失败",e);
			ToastUtil.show("初始化失败");
		}
	}
	
	/**
	 * @see 初始化菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.back_add, menu); //返回加添加
		} catch (Exception e) {
			LogUtil.logError(XiTongBaiFangBaoGaoActivity.class.toString(), "初始化菜单失败",e);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * @see 重写返回键，跳转到系统拜访界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens XiTongBaiFangActivity through startActivityClean, and then the
		// default key handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityUtil.startActivityClean(this, XiTongBaiFangActivity.class, null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * @see 操作功能
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			switch (itemId) {
			case R.id.menuAdd://添加
				// Per the message, a report created without a visit produces a missed-visit
				// record, so only the positive button starts the request. The busy dialog shown
				// there is closed in AddAsyncTask's finally block.
				AlertDialog.Builder builder=new AlertDialog.Builder(this).setTitle("提示");
				builder.setMessage("是否确定添加拜访报告？如果生成报告而不拜访，将会产生失访记录。")
					.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityUtil.showAlertDialog(XiTongBaiFangBaoGaoActivity.this);
							new AddAsyncTask().execute();
						}
					}).setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel does nothing further; the AlertDialog dismisses itself when a
							// button is pressed.
							return;
						}  
					}).show();
				break;
			case R.id.menuBack:
				ActivityUtil.startActivityClean(this, XiTongBaiFangActivity.class, null);
				break;
			default:
				break;
			} 
		} catch (Exception e) {
			LogUtil.logError(XiTongBaiFangBaoGaoActivity.class.toString(), "操作失败",e);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * @see 异步任务,添加拜访报告
	 */
	private class AddAsyncTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			// Stays null when the post throws, so onPostExecute receives null.
			String rtn = null;
			try {
				Map<String,String> args = new HashMap<String,String>();
				args.put("xiTongId", xiTongId);
				String urlV = "/app/yidongyingxiao/xitongbaifang/xitongbaifang/xitongbaifang-add.action";
				rtn = HttpUtils.httpPost(urlV, args);
				LogUtil.logDebug("报告+", rtn);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始化失败",e);
			}
			return rtn;
		}

		@Override
		protected void onPostExecute(String result) {//关联添加跳转界面
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(XiTongBaiFangBaoGaoActivity.this, result);
				// A null reply, or one isReturnRight rejects, ends without navigation; the finally
				// block still closes the busy dialog.
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(XiTongBaiFangBaoGaoActivity.this, json)) {
					return;
				}
				Intent intent = new Intent();//定义意图
				intent.setClass(XiTongBaiFangBaoGaoActivity.this, XiTongBaiFangXiangQingActivity.class);
				// getString throws if any of these four keys is missing, and the catch then shows
				// a toast instead of opening the details.
				intent.putExtra("baoGaoId", json.getString("baoGaoId"));// id
				intent.putExtra("xiTongId", json.getString("xiTongId"));// 系统Id
				intent.putExtra("xiTongName", json.getString("xiTongName"));// 系统名称
				intent.putExtra("baiFangRiQi", json.getString("baiFangRiQi"));// 拜访日期
				ActivityUtil.startActivity(XiTongBaiFangBaoGaoActivity.this,intent);//跳转到详情界面
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始化失败",e);
				ToastUtil.show(XiTongBaiFangBaoGaoActivity.this, "初始化失败。");
			}finally{
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
