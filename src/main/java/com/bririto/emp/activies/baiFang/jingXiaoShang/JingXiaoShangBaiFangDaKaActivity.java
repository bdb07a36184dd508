/*
 * Check-in screen for a dealer visit report. It reads the report id, dealer id and dealer name
 * from the launching intent, adds a map, an address panel and a button fragment, and starts a
 * five-minute timer that ends in a dialog which closes the screen. The location fragment reports
 * back through setDiZhi, which fills the address, longitude, latitude and location-time fields.
 * The save item needs all of those plus at least one photo in the inherited picPathList. AsynTask
 * then posts them with the report id and each existing photo to the check-in action, parses the
 * JSON reply and, on success, reopens the visit detail screen.
 */
package com.bririto.emp.activies.baiFang.jingXiaoShang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *  经销商拜访 打卡Activity
 *
 */
public class JingXiaoShangBaiFangDaKaActivity extends
		BaseMenuSherlockActionBar implements DingWeiFragment.SetBackData {

	/**
	 * Read from the intent in initActivity and passed back unchanged by back(); baogaoId is also
	 * the id posted to the server.
	 */
	private String baogaoId;
	private String dealerId;
	private String dealerName;
	/**
	 * Filled by setDiZhi and cleared by clean(); every one must be set before save is accepted.
	 */
	private String diZhi;
	private Double jingDu;
	private Double weiDu;
	private String dingWeiTime;

	private Handler handler = new Handler();

	/**
	 * Posted five minutes after setup; the dialog cannot be cancelled, so its only exit is the
	 * button that finishes the activity.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			new AlertDialog.Builder(
					JingXiaoShangBaiFangDaKaActivity.this)
					.setCancelable(false)
					.setTitle("提示").setMessage("填写超时,将离开此页面")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishActivity();
						}
					}).show();
		}
	};
	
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
			// Any missing location field stops the save with a toast. For example, an address and
			// coordinates with no location time still fail, and break skips the request.
			if(StringUtils.isEmpty(diZhi) || diZhi == null || jingDu == null || weiDu == null || StringUtils.isEmpty(dingWeiTime)){
				ToastUtil.show(this, "没有定位信息，请重新定位后再提交。");
				break;
			}
			if(picPathList.size()==0){
				ToastUtil.show(this, "没有采集图片，请拍照后再提交。");
				break;
			}
			// The progress dialog shown here is closed in the finally block of
			// AsynTask.onPostExecute, so every outcome of the request dismisses it.
			ActivityUtil.showAlertDialog(this);
			new AsynTask().execute(new String[0]);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reopens the visit detail screen with the same report and dealer values, plus currentTab and
	 * baiFangRiQi copied from the launching intent; called only after a successful submit.
	 */
	private void back(){
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("currentTab", getIntent().getStringExtra("currentTab"));
		LogUtil.logDebug("baogaoId="+baogaoId+",dealerName="+dealerName);
		keyValues.put("baogaoId", baogaoId);
		keyValues.put("dealerName", dealerName);
		keyValues.put("dealerId", dealerId);
		keyValues.put("baiFangRiQi", getIntent().getStringExtra("baiFangRiQi"));
		ActivityUtil.startActivityClean(this, JingXiaoShangBaiFangXiangQingActivity.class, keyValues);
	}
	
	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.activity_shang_ban_da_ka;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending timeout so the dialog never appears for a destroyed activity; the null
		// check keeps a repeated call from failing after the fields are nulled.
		if(handler!=null){
			handler.removeCallbacks(runnable);
			runnable = null;
			handler = null;
		}
	}
	@Override
	public void initActivity(Bundle savedInstanceState) {
		try{
			Intent intent = getIntent();
			baogaoId = intent.getStringExtra("baogaoId");
			// Each empty required extra stops setup with a toast, before the timer starts and
			// before any fragment is added.
			if(StringUtils.isEmpty(baogaoId)){
				ToastUtil.show("报告id为空");
				return;
			}
			dealerId = intent.getStringExtra("dealerId");
			if(StringUtils.isEmpty(dealerId)){
				ToastUtil.show("经销商id为空");
				return;
			}
			dealerName = intent.getStringExtra("dealerName");
			if(StringUtils.isEmpty(dealerName)){
				ToastUtil.show("经销商名称为空");
				return ;
			}
			ToastUtil.show("请在5分钟内提交");
			// 5分钟超时
			handler.removeCallbacks(runnable);
			// 5 * 60 * 1000 = 300000 ms, which is five minutes; the removeCallbacks call above
			// keeps at most one pending timeout.
			handler.postDelayed(runnable, 5 * 60 * 1000);
			// Fragments are added only on first creation, because after recreation the fragment
			// manager restores them itself and adding them again would stack duplicates.
			if(savedInstanceState == null){
				new InitAsyncTask().execute(new String[0]);
			}else{
				// Photo paths saved in onSaveInstanceState are put back into the intent as
				// "fileList" before initPaiZhaoFileList runs.
				ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
				if(chenlieImgs.size()>0){
					getIntent().putStringArrayListExtra("fileList",chenlieImgs);
				}
			}
			initPaiZhaoFileList();
		}catch (Exception e) {
			Log.e(JingXiaoShangBaiFangDaKaActivity.class.toString(), "初始化经销商打卡界面失败。", e);
		}
	}
	
	/**
	 * Location callback through SetBackData. It stores the fix used by the save check and the
	 * upload, and shows the address only if the layout has the daKaDiZhi view.
	 */
	@Override
	public void setDiZhi(String diZhi, Double jingDu, Double weiDu,String dingWeiTime) {
		this.diZhi = diZhi;
		this.jingDu = jingDu;
		this.weiDu = weiDu;
		this.dingWeiTime = dingWeiTime;
		TextView daZhiView = (TextView) findViewById(R.id.daKaDiZhi);
		if(daZhiView != null){
			daZhiView.setText(diZhi);
		}
	}
	@Override
	public void setDingWeiTu(File dingWeiPic) {
		// 暂时不截图
	}
	/**
	 * Resets all four location fields, so save is rejected until setDiZhi runs again.
	 */
	@Override
	public void clean() {
		// 回收一些属性
		diZhi = null;
		jingDu = null;
		weiDu = null;
		dingWeiTime = null;
	}
	/**
	 * doInBackground does nothing; the task only defers the fragment transaction to onPostExecute
	 * on the main thread.
	 */
	private class InitAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				super.onPostExecute(result);
				// 创建Fragment并显示
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.add(R.id.daKaMap, new DingWeiFragment());
				fragmentTransaction.add(R.id.daKaDiZhiLayout,new DaKaDiZhiFragment());
				fragmentTransaction.add(R.id.daKaButton,new DaKaButtonFragment());
				fragmentTransaction.commit();
			}catch (Exception e) {
				LogUtil.logError(getClass().toString(),"初始化失败",e);
				ToastUtil.show("初始化失败");
			}
		}
	}
	
	/**
	 * 提交
	 */
	private class AsynTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				String url = "/app/daily/dealerbaifang/dealerbaifangbaogao/dealerbaifangbaogao-qiandao.action";
				HttpPostUtil http = new HttpPostUtil(url);
				http.addTextParameter("qianDaoDiZhi", diZhi);
				http.addTextParameter("qiandaoLongitude", ""+String.valueOf(jingDu));
				http.addTextParameter("qiandaoLatitude", ""+String.valueOf(weiDu));
				http.addTextParameter("qianDaoDingWeiTime", dingWeiTime+"");
				http.addTextParameter("id", baogaoId);
				// Paths whose file no longer exists are skipped, keeping one "files" part and one
				// "fileNames" entry per sent photo. For example, three paths with one deleted send
				// two of each.
				for (String filePath : picPathList) {
					File file = new File(filePath);
					if (file.exists()) {
						http.addFileParameter("files", file, FileUtil.getFileNameFromFile(filePath));
						http.addTextParameter("fileNames", FileUtil.getFileNameFromFile(filePath));
					}
				}
				String result = http.send();
				Log.e("经销商拜访签到签退结果==", result);
				return result;
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "经销商拜访签到失败", e);
			}
			// Any exception leads here, and onPostExecute then receives null as the reply.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// If getJSONObject yields null or isReturnRight rejects the object, handling
				// stops, while the finally still closes the progress dialog.
				JSONObject jsonObject = JsonUtils.getJSONObject(JingXiaoShangBaiFangDaKaActivity.this, result);
				if(jsonObject == null){
					return;
				}
				if(!JsonUtils.isReturnRight(JingXiaoShangBaiFangDaKaActivity.this, jsonObject)){
					return;
				}
				// A reply missing "result" or "msg" throws and falls into the generic failure
				// toast. The server's msg is shown whether or not the submit succeeded.
				Boolean resultObj = jsonObject.getBoolean("result");
				String msg = jsonObject.getString("msg");
				if(resultObj){
					back();
				}
				ToastUtil.show(JingXiaoShangBaiFangDaKaActivity.this, msg);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "经销商拜访签到失败", e);
				ToastUtil.show("经销商拜访签到失败");
			} finally{
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the photo paths so initActivity can restore them after the activity is recreated.
		outState.putStringArrayList("picPathList", picPathList);
	}
}
