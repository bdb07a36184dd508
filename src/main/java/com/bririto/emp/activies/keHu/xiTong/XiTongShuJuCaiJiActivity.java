/*
 * Lets the user record a location and photos for one system, identified by the "id" intent extra,
 * and posts them to the server. On first creation initActivity adds the location, address and
 * button fragments; the location fragment reports back through the SetBackData callbacks, which
 * store the address, coordinates and fix time in this activity's fields. The save item checks
 * those fields before starting AddAsyncTask, which sends them with the picture files as a
 * multipart post. On success it reopens the detail screen for the same id through
 * ActivityUtil.startActivityClean.
 */
package com.bririto.emp.activies.keHu.xiTong;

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

public class XiTongShuJuCaiJiActivity extends BaseMenuSherlockActionBar implements DingWeiFragment.SetBackData {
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
			// Save is refused until a fix has supplied an address, both coordinates and a time;
			// after clean() the coordinates are null, so a new fix is needed.
			if (StringUtils.isEmpty(diZhi) || diZhi == null || jingDu == null
					|| weiDu == null || StringUtils.isEmpty(dingWeiTime)) {
				ToastUtil.show(this, "没有定位信息，请重新定位后再提交。");
			} else {
				// The alert dialog opened here is closed in AddAsyncTask's finally block.
				ActivityUtil.showAlertDialog(this);
				new AddAsyncTask().execute();
			}
			break;

		default:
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
		try {
			// The id check and fragment setup run only on first creation; after recreation the
			// FragmentManager restores the fragments itself, and adding them again would duplicate
			// them.
			if (savedInstanceState == null) {
				Intent intent = getIntent();
				getSupportActionBar().setTitle("我的系统数据采集");

				if (intent.getStringExtra("id") == null) {
					ToastUtil.show("Id不能为空");
					return;
				}
			}
			
			initFileList(this);

			// 开始装载Fragment
			if (savedInstanceState == null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.add(R.id.daKaMap,new DingWeiFragment());
				fragmentTransaction.add(R.id.daKaDiZhiLayout,new DaKaDiZhiFragment());
				fragmentTransaction.add(R.id.daKaButton, new DaKaButtonFragment());
				fragmentTransaction.commit();
			}
		} catch (Exception e) {
			Log.e(XiTongShuJuCaiJiActivity.class.toString(),
					"初始化数据采集页面失败。", e);
		}
	}


	@Override
	public void setDiZhi(String diZhi,Double jingDu,Double weiDu,String dingWeiTime) {
		this.diZhi = diZhi;
		this.jingDu = jingDu;
		this.weiDu = weiDu;
		this.dingWeiTime = dingWeiTime;
		
		TextView daZhiView = (TextView)this.findViewById(R.id.daKaDiZhi);
		if(daZhiView != null){
			daZhiView.setText(diZhi);
		}
	}

	@Override
	public void setDingWeiTu(File dingWeiPic) {
	}
	
	@Override
	public void clean() {
		// dingWeiTime is left as it is; clearing the coordinates alone is enough to make the save
		// check fail.
		this.diZhi = null;
		this.jingDu = null;
		this.weiDu = null;
	}
	
	private class AddAsyncTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params){
			String result = null;

			try{
				String URL = "/app/sale/dealer/dealersystem/dealersystem-collect.action";
				HttpPostUtil formFile = new HttpPostUtil(URL);

				formFile.addTextParameter("sysAddress", diZhi);
				// The coordinates were checked non-null before the task started, so they are sent
				// as Double.toString text, for example 121.5 becomes "121.5".
				formFile.addTextParameter("longitude", jingDu+"");
				formFile.addTextParameter("latitude", weiDu+"");
				formFile.addTextParameter("id", getIntent().getStringExtra("id"));
	
				// Each path that still exists adds a "files" part plus a "fileName" text with the
				// same name; paths whose file is gone are skipped without notice.
				for (String filePath : XiTongShuJuCaiJiActivity.this.picPathList){
					File uploadFile = new File(filePath);
					if (uploadFile.exists()){
						formFile.addFileParameter("files", uploadFile, FileUtil
								.getFileNameFromFile(filePath));
						formFile.addTextParameter("fileName", FileUtil
								.getFileNameFromFile(filePath));
					}
				}
				
				result = formFile.send();
				
				Log.e("系统采集==", result);
								
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "采集失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				super.onPostExecute(result);

				JSONObject json = JsonUtils.getJSONObject(
						XiTongShuJuCaiJiActivity.this, result);
				if (null == json) {
					return;
				}

				// Failure is a missing "result" or a value of "failure" or "false"; the server's
				// "msg" is shown in both branches, and a missing "msg" throws into the catch.
				if (!json.has("result")
						|| json.getString("result").equals("failure")
						|| json.getString("result").equals("false")) {
					ToastUtil.show(json.getString("msg"));
					return;
				} else {
					ToastUtil.show(json.getString("msg"));
					Map<String, String> args = new HashMap<String, String>();
					args.put("id", getIntent().getStringExtra("id"));
					// On success the detail screen is started again for the same id, so it reloads
					// the record with the collected data.
					ActivityUtil.startActivityClean(XiTongShuJuCaiJiActivity.this, WoDeXiTongXiangQingActivity.class, args);
				}
			} catch (Exception e) {
				Log.e(XiTongShuJuCaiJiActivity.class.toString(), "失败", e);
				Toast.makeText(XiTongShuJuCaiJiActivity.this, "失败",
						Toast.LENGTH_SHORT).show();
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
