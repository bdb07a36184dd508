/*
 * A form screen for adding an unusual-activity report, which posts a description, a location fix
 * and photos to the server. On first creation, initActivity starts a 300-second timeout and queues
 * InitViewAsyncTask, which adds the map, address and photo fragments. The location fields are
 * filled through the DingWeiFragment.SetBackData callbacks setDiZhi and clean. The save menu item
 * checks, in order, the timeout flag, the location, the description and the photos, then runs
 * AsynTask to submit. A successful reply opens FeiChangGuiHuoDongQingKuangActivity with the same
 * id and wdName.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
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

import org.json.JSONObject;

/**
 * <p>标题：非常规活动情况上报添加</p>
 */
public class FeiChangGuiHuoDongQingKuangAddActivity extends
		BaseMenuSherlockActionBar implements DingWeiFragment.SetBackData {
	/**
	 * Description box: read on submit, then saved to and restored from the instance state under
	 * the key remark.
	 */
	private TextView remark;
	/**
	 * The four location fields are written only by setDiZhi and cleared by clean(); a clean() with
	 * no new fix blocks submission.
	 */
	private String diZhi;
	private Double jingDu;
	private Double weiDu;
	private String dingWeiTime;
	/**
	 * Starts true; the timeout dialog's cancel button sets it false, and after that no save in
	 * this instance gets past the first check.
	 */
	private Boolean dingShiFlag = true;// 定时器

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
			// The timeout check comes first, so an expired form gets only the timeout toast,
			// whatever else is missing.
			if (!dingShiFlag) {
				ToastUtil.show(this, "填写超时,不能提交");
				break;
			}
			if (StringUtils.isEmpty(diZhi) || diZhi == null || jingDu == null
					|| weiDu == null || StringUtils.isEmpty(dingWeiTime)) {
				ToastUtil.show(this, "没有定位信息，请重新定位后再提交。");
				break;
			}
			if(null==remark||StringUtils.isEmpty(remark.getText().toString())){
				ToastUtil.show(this, "活动描述不能为空。");
				break;
			}
			// picPathList holds the captured photo paths; at least one is required before the
			// request is built.
			if(picPathList.size()==0){
				ToastUtil.show(this, "没有采集图片，请拍照后再提交。");
				break;
			}
			// The dialog opened here is closed in AsynTask.onPostExecute's finally block, whatever
			// the outcome.
			ActivityUtil.showAlertDialog(this);
			new AsynTask().execute();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void back() {
		finishActivity();
	}

	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.activity_huo_dong_qing_kuang;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending callback keeps the timeout dialog from trying to show after the
		// activity is gone; the null check makes a second call harmless.
		if (null != handler) {
			handler.removeCallbacks(runnable);
			runnable = null;
			handler = null;
		}
	}

	private Handler handler = new Handler();
	/**
	 * Fires after the timeout: confirming leaves the screen, cancelling keeps the page open but
	 * sets dingShiFlag false, so saving is refused.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			new AlertDialog.Builder(FeiChangGuiHuoDongQingKuangAddActivity.this)
					.setCancelable(false)
					.setTitle("提示")
					.setMessage("填写超时,将离开此页面")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									finishActivity();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dingShiFlag = false;
								}
							}).show();
		}
	};

	@Override
	public void initActivity(Bundle savedInstanceState) {
		try {
			remark = (TextView) findViewById(R.id.remark);

			// 设置定时事件
			ToastUtil.show("请在5分钟内提交");
			// Removing before posting keeps a repeated initActivity from stacking two timers; 300
			// * 1000 ms = 300 s, the 5 minutes in the toast.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 300 * 1000);

			// On re-creation the picture list is rebuilt in onRestoreInstanceState instead, and
			// the fragments are not added a second time.
			if (savedInstanceState == null) {
				initPaiZhaoFileList();
				new InitViewAsyncTask().execute();
			}
		} catch (Exception e) {
			Log.e(FeiChangGuiHuoDongQingKuangAddActivity.class.toString(),
					"初始化失败。", e);
		}
	}

	/**
	 * <p>
	 * 标题：加载子视图的异步任务。
	 * </p>
	 */
	private class InitViewAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Does no background work: the task only defers the fragment transaction to onPostExecute
		 * on the main thread.
		 */
		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				// 定位地图
				Fragment dingWeiFragment = new DingWeiFragment();
				// This activity implements DingWeiFragment.SetBackData, whose methods setDiZhi,
				// setDingWeiTu and clean follow below.
				fragmentTransaction.add(R.id.daKaMap, dingWeiFragment);
				// 打卡地址
				Fragment daKaDiZhiFragmnet = new DaKaDiZhiFragment();
				fragmentTransaction.add(R.id.daKaDiZhiLayout, daKaDiZhiFragmnet);
				// 拍照界面。
				Fragment daKaButtonFragment = new DaKaButtonFragment();
				fragmentTransaction.add(R.id.daKaButton, daKaButtonFragment);
				fragmentTransaction.commit();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}
	}

	@Override
	public void setDiZhi(String diZhi, Double jingDu, Double weiDu,
			String dingWeiTime) {
		this.diZhi = diZhi;
		this.jingDu = jingDu;
		this.weiDu = weiDu;
		this.dingWeiTime = dingWeiTime;
		// findViewById can return null while the daKaDiZhi view is not in the hierarchy, so the
		// text is set only when it is found.
		TextView daZhiView = (TextView) findViewById(R.id.daKaDiZhi);
		if (null != daZhiView) {
			daZhiView.setText(diZhi);
		}
	}

	@Override
	public void setDingWeiTu(File dingWeiPic) {
	}

	@Override
	public void clean() {
		this.diZhi = null;
		this.jingDu = null;
		this.weiDu = null;
		this.dingWeiTime = null;
	}

	/**
	 * <p>
	 * 标题：提交图片等添加信息异步操作。
	 * </p>
	 */
	private class AsynTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String url = "/app/sale/report/report-zhiXing-add.action";
				HttpPostUtil http = new HttpPostUtil(url);
				http.addTextParameter("id", getIntent().getStringExtra("id"));
				http.addTextParameter("diZhi", FeiChangGuiHuoDongQingKuangAddActivity.this.diZhi);
				http.addTextParameter("jingDu", ""
						+ String.valueOf(FeiChangGuiHuoDongQingKuangAddActivity.this.jingDu));
				http.addTextParameter("weiDu", ""
						+ String.valueOf(FeiChangGuiHuoDongQingKuangAddActivity.this.weiDu));
				http.addTextParameter("dingWeiShiJian",
						FeiChangGuiHuoDongQingKuangAddActivity.this.dingWeiTime+"");
				http.addTextParameter("zhiXingQingKuang", remark.getText().toString());
				// setFiles receives the request and the field name fileNames under which the files
				// are sent.
				setFiles(http, "fileNames");
				result = http.send();
				Log.e("dakaJieGuo==", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "签到失败", e);
				// Any failure returns null, which onPostExecute passes to JsonUtils.getJSONObject
				// and then returns early on a null result.
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(
						FeiChangGuiHuoDongQingKuangAddActivity.this, result);
				// These early returns skip the toast, but the finally block still closes the
				// dialog.
				if (null == json) {
					return;
				}
				boolean flag = JsonUtils.isReturnRight(
						FeiChangGuiHuoDongQingKuangAddActivity.this, json);
				if (!flag) {
					return;
				}

				// result decides whether to navigate; msg is shown as a toast in both cases.
				Boolean resultObj = json.getBoolean("result");
				String msg = json.getString("msg");
				ActivityUtil.closeAlertDialog();

				if (resultObj) {
					Intent intent = new Intent(
						FeiChangGuiHuoDongQingKuangAddActivity.this,
							FeiChangGuiHuoDongQingKuangActivity.class);
					intent.putExtra("id", getIntent().getStringExtra("id"));
					intent.putExtra("wdName", getIntent().getStringExtra("wdName"));
					// The list activity gets the same id and wdName this screen was opened with.
					ActivityUtil.startActivityClean(
							FeiChangGuiHuoDongQingKuangAddActivity.this, intent);
				}
				ToastUtil.show(
						FeiChangGuiHuoDongQingKuangAddActivity.this, msg);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "签到失败", e);
				ToastUtil.show("签到失败");
			} finally {
				// Runs on every path, so on success closeAlertDialog is called twice.
				ActivityUtil.closeAlertDialog();
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("remark", remark.getText().toString());
		// The photo paths are saved so that re-creation can rebuild the list without retaking
		// pictures.
		outState.putStringArrayList("picPathList", picPathList);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		remark.setText(savedInstanceState.getString("remark"));
		ArrayList<String> chenlieImgs = savedInstanceState
				.getStringArrayList("picPathList");
		// A non-empty saved list is written to the intent extra fileList before
		// initPaiZhaoFileList runs; an empty one leaves any existing extra unchanged.
		if (chenlieImgs.size() > 0) {
			getIntent().putStringArrayListExtra("fileList", chenlieImgs);
		}
		initPaiZhaoFileList();
	}
}
