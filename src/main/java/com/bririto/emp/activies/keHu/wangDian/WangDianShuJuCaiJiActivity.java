/*
 * Collects a location fix and picked image files for one outlet and posts them to the server. The
 * location fragment reports through the SetBackData callbacks setDiZhi and clean, which store or
 * reset address, longitude, latitude and fix time in fields. Save checks those fields, opens a
 * progress dialog and starts AddAsyncTask, which sends a multipart post off the main thread. On
 * success it reopens the outlet detail screen. The outlet id always comes from the id intent
 * extra.
 */
package com.bririto.emp.activies.keHu.wangDian;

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

/**
 * 网点数据采集
 */
public class WangDianShuJuCaiJiActivity extends BaseMenuSherlockActionBar implements DingWeiFragment.SetBackData {

	/**
	 * These stay null until setDiZhi runs and are reset by clean; Save refuses to submit while any
	 * is missing.
	 */
	private String diZhi;
	private Double jingDu;
	private Double weiDu;
	private String dingWeiTime;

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
			// Because clean nulls diZhi and the coordinates, a Save after clean lands in this
			// branch until a new fix arrives.
			if (StringUtils.isEmpty(diZhi) || diZhi == null || jingDu == null || weiDu == null || StringUtils.isEmpty(dingWeiTime)) {
				ToastUtil.show(WangDianShuJuCaiJiActivity.this, "没有定位信息，请重新定位后再提交。");
			} else {
				// The dialog opened here is closed in onPostExecute's finally block, whether the
				// post succeeds or fails.
				ActivityUtil.showAlertDialog(WangDianShuJuCaiJiActivity.this);
				new AddAsyncTask().execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setLayoutResID() {
		this.layoutResID = R.layout.common_shu_ju_cai_ji;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		try {
			// The id is checked only on first creation; a missing id returns early, skipping
			// initFileList and the fragment setup.
			if (null == savedInstanceState) {
				
				Intent intent = getIntent();
				getSupportActionBar().setTitle("我的网点数据采集");
				if(intent.getStringExtra("id") == null){
					ToastUtil.show("Id不能为空");
					return;
				}
			}
			
			initFileList(this);
			
			// Fragments are added only on first creation, because on recreation the
			// FragmentManager restores them and adding again would duplicate them.
			if (null == savedInstanceState) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(R.id.daKaMap, new DingWeiFragment());
				transaction.add(R.id.daKaDiZhiLayout, new DaKaDiZhiFragment());
				transaction.add(R.id.daKaButton, new DaKaButtonFragment());
				transaction.commit();
			}
		} catch (Exception e) {
			Log.e(WangDianShuJuCaiJiActivity.class.toString(), "初始化数据采集页面失败。", e);
		}

	}

	@Override
	public void setDiZhi(String diZhi, Double jingDu, Double weiDu, String dingWeiTime) { 
		this.diZhi = diZhi;
		this.jingDu = jingDu;
		this.weiDu = weiDu;
		this.dingWeiTime = dingWeiTime;

		TextView daZhiView = (TextView) findViewById(R.id.daKaDiZhi);
		if (daZhiView != null) {
			daZhiView.setText(diZhi);
		}

	}

	private class AddAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String url = "/app/sale/dealer/wangdian/wangdian-collect.action";
				HttpPostUtil httpPostUtil = new HttpPostUtil(url);
				httpPostUtil.addTextParameter("address", diZhi);
				// Coordinates are sent as text by string concatenation, e.g. 116.4 becomes "116.4"
				// and a null becomes "null".
				httpPostUtil.addTextParameter("longitude", jingDu + "");
				httpPostUtil.addTextParameter("latitude", weiDu + "");
				httpPostUtil.addTextParameter("id",getIntent().getStringExtra("id"));
				// Each existing file adds a files part plus a matching fileName text field; paths
				// whose files no longer exist are skipped without notice.
				for (String path : picPathList) {
					File file = new File(path);
					if (file.exists()) {
						httpPostUtil.addFileParameter("files",file, FileUtil.getFileNameFromFile(path));
						httpPostUtil.addTextParameter("fileName", FileUtil.getFileNameFromFile(path));
					}
				}

				// If anything here throws, result stays null. When JsonUtils.getJSONObject then
				// yields null, onPostExecute returns without a message, and only the finally block
				// runs.
				result = httpPostUtil.send();
				Log.e("网点采集==", result);

			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "采集失败",
						e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject jsonObject = JsonUtils.getJSONObject(WangDianShuJuCaiJiActivity.this,result);
				if (jsonObject == null) {
					return;
				}
				// Any result other than "failure" or "false" counts as success; a missing result
				// key is treated as failure. A missing msg key makes getString throw, which the
				// catch below turns into a generic toast.
				if (jsonObject.has("result")
						&& !(jsonObject.getString("result")).equals("failure")
						&& !(jsonObject.getString("result")).equals("false")) {
					ToastUtil.show(jsonObject.getString("msg"));
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", getIntent().getStringExtra("id"));
					// On success the outlet detail screen is reopened for the same id.
					ActivityUtil.startActivityClean(WangDianShuJuCaiJiActivity.this, WoDeWangDianXiangQingActivity.class, params);
					
				} else {
					ToastUtil.show(jsonObject.getString("msg"));
				}
			} catch (Exception e) {
				Log.e(WangDianShuJuCaiJiActivity.class.toString(), "失败", e);
				Toast.makeText(WangDianShuJuCaiJiActivity.this, "失败",
						Toast.LENGTH_SHORT).show();
			} finally {
				ActivityUtil.closeAlertDialog();
			}

		}
	}

	@Override
	public void setDingWeiTu(File file) {			
		
	}

	@Override
	public void clean() {
		// dingWeiTime is not cleared here, but the null address alone is enough to block Save.
		diZhi = null;
		jingDu = null;
		weiDu = null;
	}
}
