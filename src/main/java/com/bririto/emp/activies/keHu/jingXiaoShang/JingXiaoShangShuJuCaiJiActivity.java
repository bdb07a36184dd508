/*
 * Collects field data for one dealer: a located address plus photos, which are sent to the server
 * together. On first creation initActivity adds the location, address and button fragments.
 * setDiZhi, from the DingWeiFragment.SetBackData interface, stores the address, coordinates and
 * location time. Save checks those values, shows a dialog and runs AddAsyncTask, which sends a
 * multipart post with the location, the "id" extra and the photos that exist on disk. On success
 * it opens the dealer detail screen for the same id.
 */
package com.bririto.emp.activies.keHu.jingXiaoShang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.FileUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.kaoQin.DaKaButtonFragment;
import com.bririto.emp.activies.baiFang.kaoQin.DaKaDiZhiFragment;
import com.bririto.emp.activies.common.DingWeiFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JingXiaoShangShuJuCaiJiActivity extends BaseMenuSherlockActionBar implements DingWeiFragment.SetBackData{
	/**
	 * Last location reported through setDiZhi; save refuses to submit unless the address, both
	 * coordinates and the time are all present.
	 */
	private String diZhi;
	private Double jingDu;
	private Double weiDu;
	private String dingWeiTime; // 定位时间

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menuBack:
			finishActivity();
			break;
		case R.id.menuSave:
			// Address and time must be non-empty and both coordinates non-null; after clean the
			// coordinates are null, so save is refused even though dingWeiTime is kept.
			if ((!StringUtils.isEmpty(diZhi) && diZhi != null && jingDu != null&& weiDu != null && !StringUtils.isEmpty(dingWeiTime))) {
				// The dialog shown here is closed in onPostExecute's finally block.
				ActivityUtil.showAlertDialog(this);
				new AddAsyncTask().execute();
			}
			else {
				ToastUtil.show(this,"没有定位信息，请重新定位后再提交。");
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.common_shu_ju_cai_ji;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// Fragments are added only on first creation because the FragmentManager restores them
		// itself after recreation, and adding them again would duplicate them.
		if (savedInstanceState == null) {
			try {
				Intent intent = getIntent();
				
				getSupportActionBar().setTitle("我的经销商数据采集");
				// Without an "id" extra no fragments or photo list are set up, so no location can
				// arrive and save is never allowed.
				if (intent.getStringExtra("id") == null) {
					ToastUtil.show("Id不能为空");
				} else {
					// 初始化照片布局，来源拍照和相册选择
					initFileList(this);
					// Fragment
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.add(R.id.daKaMap, new DingWeiFragment());
					ft.add(R.id.daKaDiZhiLayout, new DaKaDiZhiFragment());
					ft.add(R.id.daKaButton, new DaKaButtonFragment());
					ft.commit();
				}
			} catch (Exception e) {
				Log.e(JingXiaoShangShuJuCaiJiActivity.class.toString(), "初始化数据采集页面失败。", e);
			}
		} else {
			// The photo row is not restored with the fragments, so it is set up again.
			initFileList(this);
		}
	}
	
	@Override
	public void setDiZhi(String mDiZhi,Double mJingDu, Double mWeiDu,String mDingWeiTime) {
		this.diZhi = mDiZhi;
		this.jingDu = mJingDu;
		this.weiDu = mWeiDu;
		this.dingWeiTime = mDingWeiTime;
		// 设置地址
		TextView daZhiView = (TextView) findViewById(R.id.daKaDiZhi);
		// The address view may not be in the layout yet, so it is updated only when found; the
		// stored values are set either way.
		if (daZhiView != null) {
			daZhiView.setText(mDiZhi);
		}
	}
		
	@Override
	public void clean() {
		// dingWeiTime is not reset here.
		diZhi = null;
		jingDu = null;
		weiDu = null;
	}

	
	/**
	 *  提交数据采集（定位信息和照片）
	 *
	 */
	private class AddAsyncTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try {
				String url = "/app/sale/dealer/dealerconntable/dealerconntable-collect.action";
				// 供页面调用的HTTP POST方法
				HttpPostUtil httpPostUtil = new HttpPostUtil(url);
				// 添加文本数据
				httpPostUtil.addTextParameter("address", JingXiaoShangShuJuCaiJiActivity.this.diZhi);
				// The save check guarantees both coordinates are non-null, so this sends plain
				// numbers such as "31.2" and never the text "null".
				httpPostUtil.addTextParameter("longitude",""+String.valueOf(JingXiaoShangShuJuCaiJiActivity.this.jingDu));
				httpPostUtil.addTextParameter("latitude",""+String.valueOf(JingXiaoShangShuJuCaiJiActivity.this.weiDu));
				httpPostUtil.addTextParameter("id", JingXiaoShangShuJuCaiJiActivity.this.getIntent().getStringExtra("id"));
				// 添加文件数据
				for (String fileName : picPathList) {
					File file = new File(fileName);
					if(file.exists()){
						httpPostUtil.addFileParameter("files", file, FileUtil.getFileNameFromFile(fileName));
						httpPostUtil.addTextParameter("fileName", FileUtil.getFileNameFromFile(fileName));
					}
				}
				// 发送POST请求
				String rs = httpPostUtil.send();
				Log.e("系统采集==",rs);
				return rs;
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "采集失败", e);
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String rs) {
			try {
				super.onPostExecute(rs);
				JSONObject json = JsonUtils.getJSONObject(JingXiaoShangShuJuCaiJiActivity.this, rs);
				if (json == null) return;
				// 判断返回值
				if(!json.has("result")||json.getString("result").equals("failure")||json.getString("result").equals("false"))  {
				ToastUtil.show(json.getString("msg"));
				return;
				}
				ToastUtil.show(json.getString("msg"));
				Map<String,String> map = new HashMap<String,String>();
				map.put("id",getIntent().getStringExtra("id"));
				// On success the dealer's detail screen opens with the same "id" that was
				// submitted.
				ActivityUtil.startActivityClean(JingXiaoShangShuJuCaiJiActivity.this, JingXiaoShangXiangQingActivity.class,map);
			} catch (Exception e) {
				Log.e(JingXiaoShangShuJuCaiJiActivity.class.toString(), "失败", e);
				Toast.makeText(JingXiaoShangShuJuCaiJiActivity.this, "失败", Toast.LENGTH_SHORT).show();
			} finally {
				// The dialog is closed on every path, including the early returns above.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	/**
	 * The location image callback is ignored; only the address and coordinates from setDiZhi are
	 * submitted.
	 */
	@Override
	public void setDingWeiTu(File mFile) {
		
	}
}
