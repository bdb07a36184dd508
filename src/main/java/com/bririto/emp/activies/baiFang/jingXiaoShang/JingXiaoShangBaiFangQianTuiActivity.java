/*
 * Sign-out screen for a dealer visit report, laid out and driven like the check-in screen. It
 * takes report and dealer values from the intent, adds map, address and button fragments once, and
 * shows a closing dialog after five minutes. Location arrives through setDiZhi, and the save item
 * requires address, coordinates, location time and at least one photo in the inherited
 * picPathList. AsynTask posts these with the report id to the sign-out action under
 * qianTui/qiantui parameter names. A true result reopens the visit detail screen.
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
 *  经销商拜访 签退Activity
 *
 */
public class JingXiaoShangBaiFangQianTuiActivity extends
		BaseMenuSherlockActionBar implements DingWeiFragment.SetBackData {

	/**
	 * Taken from the intent in initActivity and reused by back() and, for baogaoId, as the posted
	 * report id.
	 */
	private String baogaoId;
	private String dealerId;
	private String dealerName;
	/**
	 * Location state written by setDiZhi and checked before saving.
	 */
	private String diZhi;
	private Double jingDu;
	private Double weiDu;
	private String dingWeiTime;

	private Handler handler = new Handler();

	/**
	 * Fires five minutes after setup with a dialog that cannot be cancelled; confirming finishes
	 * the activity.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			new AlertDialog.Builder(
					JingXiaoShangBaiFangQianTuiActivity.this)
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
			// Save proceeds only with address, both coordinates and a location time; otherwise a
			// toast is shown and no request is made.
			if(StringUtils.isEmpty(diZhi) || diZhi == null || jingDu == null || weiDu == null || StringUtils.isEmpty(dingWeiTime)){
				ToastUtil.show(this, "没有定位信息，请重新定位后再提交。");
				break;
			}
			if(picPathList.size()==0){
				ToastUtil.show(this, "没有采集图片，请拍照后再提交。");
				break;
			}
			// Shown before the request starts and closed in the finally block of
			// AsynTask.onPostExecute on every path.
			ActivityUtil.showAlertDialog(this);
			new AsynTask().execute(new String[0]);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Starts the visit detail screen with the report and dealer values plus currentTab and
	 * baiFangRiQi from the launching intent; used only when the server reports success.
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
		// Removing the callback stops the timeout dialog from being shown after destruction; the
		// guard makes a second call harmless once handler is null.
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
			// A missing report id, dealer id or dealer name ends setup with a toast, so no timer
			// is started and no fragment is added.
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
			// 300000 ms equals five minutes; the earlier removeCallbacks call leaves a single
			// pending timeout.
			handler.postDelayed(runnable, 5 * 60 * 1000);
			// On recreation the fragment manager brings the fragments back, so they are added only
			// when there is no saved state.
			if(savedInstanceState == null){
				new InitAsyncTask().execute(new String[0]);
			}else{
				// Restores the saved photo paths into the intent extra "fileList" ahead of
				// initPaiZhaoFileList.
				ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
				if(chenlieImgs.size()>0){
					getIntent().putStringArrayListExtra("fileList",chenlieImgs);
				}
				
			}
			initPaiZhaoFileList();
		}catch (Exception e) {
			Log.e(JingXiaoShangBaiFangQianTuiActivity.class.toString(), "初始化经销商签退失败。", e);
		}

	}

	/**
	 * Called by the location fragment; keeps the fix for the save check and the upload, and
	 * updates the daKaDiZhi text when that view exists.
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
	
	/**
	 * Resets the address and coordinates, so save is rejected until setDiZhi sets them again.
	 */
	@Override
	public void clean() {
		// 回收一些属性
		diZhi = null;
		jingDu = null;
		weiDu = null;

	}

	@Override
	public void setDingWeiTu(File dingWeiPic) {
		// 暂时不截图
	}

	/**
	 * An empty background step that moves fragment creation into onPostExecute on the main thread.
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
				String url = "/app/daily/dealerbaifang/dealerbaifangbaogao/dealerbaifangbaogao-qiantui.action";
				HttpPostUtil http = new HttpPostUtil(url);
				http.addTextParameter("qianTuiDiZhi", diZhi);
				http.addTextParameter("qiantuiLongitude", ""+String.valueOf(jingDu));
				http.addTextParameter("qiantuiLatitude", ""+String.valueOf(weiDu));
				http.addTextParameter("qianTuiDingWeiTime", dingWeiTime+"");
				http.addTextParameter("id", baogaoId);
				// Only photos whose file still exists are attached, each with its name under
				// "fileNames". For example, four paths with two missing files send two files and
				// two names.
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
				Log.e(JingXiaoShangBaiFangQianTuiActivity.class.toString(), "经销商拜访签退失败", e);
			}
			// Reached after any exception, so onPostExecute gets a null reply.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// Handling ends here when no JSON object is produced or isReturnRight rejects it;
				// the finally block still dismisses the dialog.
				JSONObject jsonObject = JsonUtils.getJSONObject(JingXiaoShangBaiFangQianTuiActivity.this, result);
				if(jsonObject == null){
					return;
				}
				if(!JsonUtils.isReturnRight(JingXiaoShangBaiFangQianTuiActivity.this, jsonObject)){
					return;
				}
				// Both keys are required, and a missing one throws into the failure toast. The
				// server's msg is shown on success and on rejection.
				Boolean resultObj = jsonObject.getBoolean("result");
				String msg = jsonObject.getString("msg");
				if(resultObj){
					back();
				}
				ToastUtil.show(JingXiaoShangBaiFangQianTuiActivity.this, msg);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "经销商拜访签退失败。", e);
				ToastUtil.show(JingXiaoShangBaiFangQianTuiActivity.this,"经销商拜访签退失败。");
			}finally{
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the photo path list for initActivity to restore after recreation.
		outState.putStringArrayList("picPathList", picPathList);
		super.onSaveInstanceState(outState);
	}
}
