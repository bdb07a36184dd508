/*
 * Runs a visit sign-out form that gathers a location and photos, then uploads them to the visit
 * record under a five-minute limit. At start, initActivity arms the timeout and, on a fresh start,
 * adds the map, address and button fragments through InitAsyncTask. The map fragment reports
 * location through setDiZhi, which fills the four fields that Save checks. Save requires a
 * location and at least one photo, then runs AsynTask to post everything. On a true result the
 * user goes back to the visit detail page.
 */
package com.bririto.emp.activies.baiFang;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaiFangQianTuiActivity extends BaseMenuSherlockActionBar implements DingWeiFragment.SetBackData {

	private String  diZhi;
	private Double jingDu;
	private Double weiDu;
	private String dingWeiTime;
	private Handler handler = new Handler();

	// Shown when the form has not been submitted in time
	private Runnable runnable = new Runnable() {
		
		// The dialog cannot be cancelled, so its confirm button, which finishes the page, is the
		// only way to dismiss it.
		@Override
		public void run() {
			new AlertDialog.Builder(BaiFangQianTuiActivity.this)
			.setCancelable(false)
			.setTitle("提示")
			.setMessage("填写超时,将离开此页面")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishActivity();
				}
			})
			.show();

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
			back();
			break;
		case R.id.menuSave:
			// All four values come from setDiZhi; clean() clears the address and coordinates, so
			// Save stays blocked until a new location arrives.
			if(StringUtils.isEmpty(diZhi) || diZhi == null || jingDu == null || weiDu == null
					||StringUtils.isEmpty(dingWeiTime)){
				ToastUtil.show(this,"没有定位信息，请重新定位后再提交。");
				break;
			}
			if(picPathList.size() == 0){
				ToastUtil.show(this,"没有采集图片，请拍照后再提交。");
				break;
			}
			// The progress dialog opened here is closed in the finally block of
			// AsynTask.onPostExecute, so every outcome dismisses it, including a null response or
			// an early return.
			ActivityUtil.showAlertDialog(this);
			new AsynTask().execute();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Reopens the detail page with visitDailyId and currentTab taken from the intent that started
	 * this page; it is used by the Back menu and after a successful upload.
	 */
	private void back() {
		Map<String,String> args = new HashMap<String,String>();
		args.put("visitDailyId",getIntent().getStringExtra("visitDailyId"));
		args.put("currentTab",getIntent().getStringExtra("currentTab"));
		ActivityUtil.startActivityClean(this,WangDianBaiFangXiangQingActivity.class,args);
	}

	@Override
	public void setLayoutResID() {
		layoutResID=R.layout.activity_shang_ban_da_ka;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback keeps the timeout dialog from appearing over a destroyed activity,
		// and nulling the handler keeps this block from running a second time.
		if(handler != null){
			handler.removeCallbacks(runnable);
			runnable = null;
			handler = null;
		}
	}
	
	@Override
	public void initActivity(Bundle savedInstanceState) {

		try{
			ToastUtil.show("请在5分钟内提交");
			// Removing first means a repeated init replaces the timer rather than adding a second
			// one; 300000 ms is 5 × 60 × 1000, matching the five-minute toast.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable,300000);
			if (savedInstanceState == null) {
				new InitAsyncTask().execute();
			}else{
				// On recreation, the saved photo paths are copied into the "fileList" extra so
				// they are in the intent when initPaiZhaoFileList runs.
				ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
				if(chenlieImgs.size() > 0){
					getIntent().putStringArrayListExtra("fileList",chenlieImgs);
				}
			}
			initPaiZhaoFileList();
		}catch (Exception e){
			Log.e(BaiFangQianTuiActivity.class.toString(),"初始化失败。",e);
			ToastUtil.show("初始化失败。");
		}
	}

	/**
	 * Does no background work; onPostExecute runs on the main thread, where the three fragments
	 * are added in one transaction.
	 */
	private class InitAsyncTask extends AsyncTask<String,String,String>{

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				super.onPostExecute(result);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.daKaMap,new DingWeiFragment());
				fragmentTransaction.add(R.id.daKaDiZhiLayout,new DaKaDiZhiFragment());
				fragmentTransaction.add(R.id.daKaButton,new DaKaButtonFragment());
				fragmentTransaction.commit();

			}catch(Exception e){
				LogUtil.logError(getClass().toString(),"初始化失败",e);
				ToastUtil.show("初始化失败");
			}
		}
	}


	@Override
	public void setDiZhi(String diZhi, Double jingDu, Double weiDu, String dingWeiTime) {
		this.diZhi = diZhi;
		this.jingDu = jingDu;
		this.weiDu = weiDu;
		this.dingWeiTime = dingWeiTime;
		// The address view may not exist yet if the callback arrives early, so the text is set
		// only when it is found.
		TextView daZhiView = (TextView)findViewById(R.id.daKaDiZhi);
		if(daZhiView != null){
			daZhiView.setText(diZhi);
		}
	}

	@Override
	public void setDingWeiTu(File dingWeiPic) {

	}

	@Override
	public void clean() {
		diZhi = null;
		jingDu = null;
		weiDu = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the photo paths so initActivity can restore them after the activity is recreated.
		outState.putStringArrayList("picPathList",picPathList);
		super.onSaveInstanceState(outState);
	}

	private class AsynTask extends AsyncTask<String,Integer,String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The summary page posts to the same action with uploadUIIdType "8"; "9" is what
				// separates this request from that one.
				String type = "9";
				String url = "/app/daily/customervisit/customervisitdaily/customervisitdaily-edit.action";
				HttpPostUtil postUtil = new HttpPostUtil(url);
				postUtil.addTextParameter("qiantuiDate",sdf.format(new Date()));
				postUtil.addTextParameter("qianTuiDiZhi",diZhi);
				// Save has already rejected null coordinates, so these give numeric text; for
				// example, 116.4 becomes "116.4".
				postUtil.addTextParameter("qiantuiLongitude",String.valueOf(jingDu));
				postUtil.addTextParameter("qiantuiLatitude",String.valueOf(weiDu));
				postUtil.addTextParameter("qianTuiDingWeiTime",String.valueOf(dingWeiTime));
				postUtil.addTextParameter("uploadUIIdType",type);
				postUtil.addTextParameter("id", getIntent().getStringExtra("visitDailyId"));

				// Paths whose files no longer exist are skipped; each existing file adds a "files"
				// part and a "fileName" text part with the same name.
				for(String path : picPathList){
					File file = new File(path);
					if (file.exists()) {
						postUtil.addFileParameter("files",file, FileUtil.getFileNameFromFile(path));
						postUtil.addTextParameter("fileName",FileUtil.getFileNameFromFile(path));
					}
				}

				String dakaJieGuo = postUtil.send();
				Log.e("dakaJieGuo==",dakaJieGuo);
				return dakaJieGuo;
			} catch (Exception e) {
				Log.e(BaiFangQianTuiActivity.class.toString(), "离店签退失败", e);
			}
			// A null result goes on to onPostExecute; its early returns still pass through the
			// finally block that closes the dialog.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				super.onPostExecute(result);
				JSONObject jsonObject = JsonUtils.getJSONObject(BaiFangQianTuiActivity.this,result);
				if(jsonObject == null){
					return;
				}
				if(!JsonUtils.isReturnRight(BaiFangQianTuiActivity.this,jsonObject)){
					return;
				}
				Boolean jieGuo = jsonObject.getBoolean("result");
				String msg = jsonObject.getString("msg");
				ActivityUtil.closeAlertDialog();
				// Only a true result leaves the page, but the server's message is shown in both
				// cases.
				if(jieGuo){
					back();
				}
				ToastUtil.show(BaiFangQianTuiActivity.this, msg);
			}catch (Exception e){
				LogUtil.logError(getClass().toString(),"离店签退失败",e);
				ToastUtil.show("离店签退失败");
			}finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

}
