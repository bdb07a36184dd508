/*
 * Shows the details of one sign-in record and the pictures attached to it. initActivity fills the
 * labels from string intent extras, which use the same keys as the args map the subordinate
 * sign-in list builds for each row. It then shows a progress dialog and starts ImgAsyncTask, which
 * posts the record id, hands the reply's fileList to commonUploadFileList and closes the dialog in
 * its finally block. Tapping the location picture opens BasicMapActivity with the address and
 * coordinates.
 */
package com.bririto.emp.activies.baiFang.qianDao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.activity.BasicMapActivity;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到 详情
 */
public class QianDaoXiangQingActivity extends BaseMenuSherlockActionBar {
	
	/**
	 * Arguments for the map screen. The map is reused on every tap, so each click overwrites the
	 * same four keys instead of adding new ones.
	 */
	private Map<String, String> args = new HashMap<String, String>();

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_qian_dao_xiang_qing;
	}
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			Intent intent = this.getIntent();
			
			String empName = intent.getStringExtra("empName");//员工姓名
			TextView nameView = (TextView) findViewById(R.id.nameView);
			nameView.setText(empName);
			
			TextView shangBanShiJian = (TextView) findViewById(R.id.qianDaoShiJian);//签到时间
			shangBanShiJian.setText(intent.getStringExtra("qianDaoShiJian"));
			
			TextView shangDiZhi = (TextView) findViewById(R.id.dingWeiShiJian);//定位时间
			shangDiZhi.setText(intent.getStringExtra("dingWeiShiJian"));
			
			TextView diZhi = (TextView) findViewById(R.id.diZhi);//签到地址
			// A missing diZhi extra is displayed as "null 附近", because string concatenation
			// renders null as the text null.
			diZhi.setText(intent.getStringExtra("diZhi") + " 附近");
			
			ImageView diZhiDiTuPic = (ImageView) findViewById(R.id.diZhiDiTuPic);//位置图片 点击以后，查看地图
			diZhiDiTuPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The values are read again from the intent at click time rather than
						// captured in initActivity; jingDu and weiDu are passed through as
						// strings.
						args.put("diZhi", getIntent().getStringExtra("diZhi")+ " 附近");
						args.put("jingDu", getIntent().getStringExtra("jingDu"));
						args.put("weiDu", getIntent().getStringExtra("weiDu"));
						args.put("title", "签到地址");
						ActivityUtil.startActivity(QianDaoXiangQingActivity.this, BasicMapActivity.class, args);
					} catch (Exception e) {
						LogUtil.logError(this.getClass().toString(), "查看地图失败", e);
						ToastUtil.show(QianDaoXiangQingActivity.this, "查看地图失败");
					}
				}
			});
			
			TextView xiaBanShiJian = (TextView) findViewById(R.id.leiXingName);//签到类型
			xiaBanShiJian.setText(intent.getStringExtra("leiXingName"));
			
			TextView xiaBanDiDian = (TextView) findViewById(R.id.remark);//签到备注
			xiaBanDiDian.setText(intent.getStringExtra("remark"));
			
			//显示进度对话框
			showProcess(this);
			
			//查询图片
			new ImgAsyncTask().execute();
		} catch (Exception e) {
			// A failure here is only logged and the screen stays open with whatever labels were
			// already set; if the exception came before showProcess, neither the progress dialog
			// nor the picture query is started.
			LogUtil.logError(QianDaoXiangQingActivity.class.toString(), "查看详情失败。", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		try {
			if (menuItem.getItemId() == R.id.menuBack) {
				this.finishActivity();
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// The super result is returned for every item, including after menuBack has finished the
		// activity.
		return super.onOptionsItemSelected(menuItem);
	}
	
	/**
	 * 查询图片
	 *
	 */
	private class ImgAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... urls) {
			String returnVal = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				// The record id is read from the intent on the background thread and is the only
				// request parameter.
				args.put("id", QianDaoXiangQingActivity.this.getIntent().getStringExtra("id"));
				returnVal = HttpUtils.httpPost("/app/daily/qianDao/qianDao/qianDao-list-img.action", args);
				LogUtil.logDebug("", returnVal);

			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "读取图片出错", e);
				returnVal = null;
			}
			return returnVal;
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				super.onPostExecute(result);
				JSONObject jsonObject = JsonUtils.getJSONObject(QianDaoXiangQingActivity.this, result);
				// Both early returns still pass through the finally block, so the progress dialog
				// opened in initActivity is closed on every outcome of this method.
				if (jsonObject == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(QianDaoXiangQingActivity.this, jsonObject)) {
					return;
				}
				JSONArray fileList = jsonObject.getJSONArray("fileList");
				commonUploadFileList(fileList);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "初始化经销商详情失败", e);
				ToastUtil.show("初始化经销商详情失败。");
			} finally {
				closeProcess();
			}
		}
	}
	
}
