/*
 * Collects one activity record made of a location fix, a text description and photos, and posts it
 * to the server as a multipart request. DingWeiFragment reports the fix through the SetBackData
 * callbacks setDiZhi and clean, which fill or empty the four location fields that saving checks. A
 * five-minute timer starts in initActivity, and its dialog can shut the form or block any later
 * save. On a successful save the list screen is started again with the same "id" and "wdName"
 * extras.
 */
package com.bririto.emp.activies.changYong.shiChang;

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
import com.actionbarsherlock.view.MenuInflater;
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

public class ChangGuiHuoDongQingKuangAddActivity extends
		BaseMenuSherlockActionBar implements DingWeiFragment.SetBackData {
	private TextView remark;

	private String diZhi;
	private Double jingDu;
	private Double weiDu;
	private String dingWeiTime;

	/**
	 * Stays true until the user dismisses the timeout dialog with cancel; after that every save
	 * attempt is refused for the life of this instance.
	 */
	private Boolean dingShiFlag = true;
	private Handler handler = new Handler();
	/**
	 * Fires once, 5 × 60 × 1000 = 300000 ms after initActivity posts it; the dialog cannot be
	 * cancelled by touch, so the user must either leave or stay in a state that can no longer
	 * submit.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			new AlertDialog.Builder(ChangGuiHuoDongQingKuangAddActivity.this)
					.setCancelable(false)
					.setTitle("提示")
					.setMessage("填写超时,将离开此页面")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.back_save, menu);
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
			// The checks run in a fixed order: timeout, location fix, description, photos; only
			// the first failing one is shown, and the upload starts only when all pass.
			if (!dingShiFlag) {
				ToastUtil.show(this, "填写超时,不能提交");
			} else {
				// All four location values come from setDiZhi, so any of them being unset means no
				// fix has been reported yet or clean has wiped it.
				if (StringUtils.isEmpty(diZhi) || diZhi == null
						|| jingDu == null || weiDu == null
						|| StringUtils.isEmpty(dingWeiTime)) {
					ToastUtil.show(this, "没有定位信息，请重新定位后再提交。");
				} else if (remark == null
						|| StringUtils.isEmpty(remark.getText().toString())) {
					ToastUtil.show(this, "活动描述不能为空。");
				} else {
					if (picPathList.size() == 0) {
						ToastUtil.show(this, "没有采集图片，请拍照后再提交。");
					} else {
						// The progress dialog opened here is closed in AsynTask.onPostExecute on
						// every path through its finally block.
						ActivityUtil.showAlertDialog(this);
						new AsynTask().execute();
					}
				}
			}
			break;
		default:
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
		// Removing the pending callback stops the timeout dialog from being built on a destroyed
		// activity; the null check keeps a second onDestroy call from failing.
		if (handler != null) {
			handler.removeCallbacks(runnable);
			runnable = null;
			handler = null;
		}
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		try {

			remark = (TextView) findViewById(R.id.remark);

			ToastUtil.show("请在5分钟内提交");
			// initActivity runs again after recreation, so the old callback is cleared first and
			// the full five minutes restart rather than two timers being queued.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 5 * 60 * 1000);

			// Photo list setup and fragment creation happen only on a fresh start; after
			// recreation onRestoreInstanceState rebuilds the photo list and the fragment manager
			// restores the fragments.
			if (savedInstanceState == null) {
				initPaiZhaoFileList();
				new InitViewAsyncTask().execute();
			}
		} catch (Exception e) {
			Log.e(ChangGuiHuoDongQingKuangAddActivity.class.toString(),
					"初始化失败。", e);
		}
	}

	@Override
	public void setDiZhi(String diZhi, Double jingDu, Double weiDu,
			String dingWeiTime) {
		this.diZhi = diZhi;
		this.jingDu = jingDu;
		this.weiDu = weiDu;
		this.dingWeiTime = dingWeiTime;
		TextView daZhiView = (TextView) findViewById(R.id.daKaDiZhi);
		if (daZhiView != null) {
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
		dingWeiTime = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the description and the photo paths are saved; the location fields and dingShiFlag
		// are not, so after recreation a new fix is needed and the timeout state is reset.
		outState.putString("remark", remark.getText().toString());

		outState.putStringArrayList("picPathList", picPathList);


	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		remark.setText(savedInstanceState.getString("remark"));

		ArrayList<String> chenlieImgs = savedInstanceState
				.getStringArrayList("picPathList");
		if (chenlieImgs.size() > 0) {
			// The restored paths are placed in the "fileList" intent extra before
			// initPaiZhaoFileList runs again; an empty list leaves the extra untouched.
			getIntent().putStringArrayListExtra("fileList", chenlieImgs);
		}
		initPaiZhaoFileList();

	}

	/**
	 * Does no background work, so its only effect is adding the map, address and punch-button
	 * fragments on the main thread one task cycle after initActivity.
	 */
	private class InitViewAsyncTask extends AsyncTask<String, String, String> {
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
				fragmentTransaction.add(R.id.daKaMap, new DingWeiFragment());
				fragmentTransaction.add(R.id.daKaDiZhiLayout,
						new DaKaDiZhiFragment());
				fragmentTransaction.add(R.id.daKaButton,
						new DaKaButtonFragment());
				fragmentTransaction.commit();
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}

	}

	private class AsynTask extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {
			String result = null;
			try {

				String serverUrl = "/app/sale/promotion/promotion-zhiXing-add.action";
				HttpPostUtil httpPostUtil = new HttpPostUtil(serverUrl);
				httpPostUtil.addTextParameter("id", getIntent()
						.getStringExtra("id"));
				httpPostUtil.addTextParameter("diZhi", diZhi);
				// Validation has already ensured non-null values, so concatenation sends plain
				// decimal text, for example 120.5 becomes "120.5".
				httpPostUtil.addTextParameter("jingDu", "" + jingDu);
				httpPostUtil.addTextParameter("weiDu", "" + weiDu);
				httpPostUtil.addTextParameter("dingWeiShiJian", dingWeiTime
						+ "");
				httpPostUtil.addTextParameter("zhiXingQingKuang",remark.getText().toString());
				// Attaches the collected photos under the "fileNames" part name.
				setFiles(httpPostUtil, "fileNames");
				result = httpPostUtil.send();
				Log.e("dakaJieGuo==", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "签到失败", e);
				// Any network or building error yields a null result, which onPostExecute treats
				// as a response it cannot parse.
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(
						ChangGuiHuoDongQingKuangAddActivity.this, result);
				// Both early returns still pass through the finally block, so the progress dialog
				// is closed even when the response is unusable.
				if (json == null) {
					return;
				}

				if (!JsonUtils.isReturnRight(
						ChangGuiHuoDongQingKuangAddActivity.this, json)) {
					return;
				}

				Boolean resultObj = json.getBoolean("result");
				String msg = json.getString("msg");

				ActivityUtil.closeAlertDialog();
				// On success the list is reopened through startActivityClean with the same extras,
				// so it shows the record just added; the server message is shown as a toast
				// whether or not the save succeeded.
				if (resultObj) {
					Intent intent = new Intent(
							ChangGuiHuoDongQingKuangAddActivity.this,
							ChangGuiHuoDongQingKuangActivity.class);
					intent.putExtra("id", getIntent().getStringExtra("id"));
					intent.putExtra("wdName", getIntent().getStringExtra("wdName"));
					ActivityUtil.startActivityClean(
							ChangGuiHuoDongQingKuangAddActivity.this, intent);
				}
				ToastUtil
						.show(ChangGuiHuoDongQingKuangAddActivity.this, msg);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "签到失败", e);
				ToastUtil.show("签到失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
