/*
 * A detail screen for one report entry. It first fills the name, submitter, time and description
 * from the intent extras sent by the list. InitTask then posts the id to the view endpoint, sets
 * the address text, and attaches the uploaded file list. It also wires the map image to open
 * BasicMapActivity with the entry's coordinates. The loading dialog shown in initActivity is
 * closed in InitTask's finally block on every path.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import org.json.JSONObject;

/**
 * <p>标题：非常规活动上报详情</p>
 */
public class FeiChangGuiHuoDongZhiXingXiangQingActivity extends BaseMenuSherlockActionBar {

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_huo_dong_xiang_qing;
	}

	/**
	 * Reused across clicks on the map image; each click overwrites the same four keys.
	 */
	private Map<String, String> args = new HashMap<String, String>();

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			Intent intent=getIntent();
			TextView empNameView=(TextView)findViewById(R.id.nameView);
			empNameView.setText(intent.getStringExtra("wdName"));
			TextView tianBaoRen=(TextView)findViewById(R.id.tianBaoRen);
			tianBaoRen.setText(intent.getStringExtra("empName"));
			TextView tianBaoShiJian=(TextView)findViewById(R.id.tianBaoShiJian);
			tianBaoShiJian.setText(intent.getStringExtra("date"));
			TextView beiZhu=(TextView)findViewById(R.id.beiZhu);
			beiZhu.setText(intent.getStringExtra("remark"));
			
			ActivityUtil.showAlertDialog(this);
			new InitTask().execute();
		} catch (Exception e) {
			LogUtil.logError(FeiChangGuiHuoDongZhiXingXiangQingActivity.class
					.toString(), "初始化失败。", e);
			ToastUtil.show("初始化失败。");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		// Returns true without calling super, so only the back menu is inflated here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			if (id == R.id.menuBack) {
				finishActivity();
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * <p>标题：初始化任务。</p>
	 */
	private class InitTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String str = null;
			try {
				Map<String,String> map = new HashMap<String,String>();
				// Only the id is sent; the fields already shown come from the intent, not from
				// this reply.
				map.put("id", getIntent().getStringExtra("id"));
				String url = "/app/sale/report/report-zhiXing-view.action";
				str = HttpUtils.httpPost(url, map);
				LogUtil.logDebug("str=" + str);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
				str = null;
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(FeiChangGuiHuoDongZhiXingXiangQingActivity.this, result);
				// Early returns still reach the finally block, which closes the dialog.
				if (null == json) {
					return;
				}
				boolean flag = JsonUtils.isReturnRight(
						FeiChangGuiHuoDongZhiXingXiangQingActivity.this, json);
				if (!flag) {
					return;
				}
				//设置地点。
				TextView tianBaoDiDian=(TextView)findViewById(R.id.tianBaoDiDian);
				tianBaoDiDian.setText(json.getString("diZhi"));
				//设置地图图片的事件
				ImageView diTuPic=(ImageView)findViewById(R.id.diTuPic);
				// The listener keeps the parsed json and reads the fields when clicked; a missing
				// key throws there and shows the toast "查看地图失败".
				diTuPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							args.put("diZhi", json.getString("diZhi"));
							args.put("jingDu", json.getString("jingDu"));
							args.put("weiDu", json.getString("weiDu"));
							// The map title is the location time with the prefix "定位时间：".
							args.put("title", "定位时间："+json.getString("dingWeiShiJian"));
							ActivityUtil.startActivity(FeiChangGuiHuoDongZhiXingXiangQingActivity.this,
									BasicMapActivity.class, args);
						} catch (Exception e) {
							LogUtil.logError(getClass().toString(), "查看地图失败", e);
							ToastUtil.show(FeiChangGuiHuoDongZhiXingXiangQingActivity.this, "查看地图失败");
						}
					}});
				//上传的图片
				commonUploadFileList(json.getJSONArray("fileList"));
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show("初始化失败。");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
