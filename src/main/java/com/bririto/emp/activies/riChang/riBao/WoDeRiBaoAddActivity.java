/*
 * Shows a form that adds one daily report: a date field with a date picker, defaulting to today, a
 * content field, and attachment pictures handled through the inherited picPathList and
 * initFileList. Save checks that both fields are filled, shows a progress dialog and starts
 * AsynTask, which posts a multipart request. The JSON reply then decides whether to return to
 * RiBaoGuanLiActivity. The field text and attachment paths are carried across recreation by
 * onSaveInstanceState and onRestoreInstanceState.
 */
package com.bririto.emp.activies.riChang.riBao;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.FileUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.BaiFangXiaoJieActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的日报 添加日报
 * 
 */
public class WoDeRiBaoAddActivity extends BaseMenuSherlockActionBar {
	private EditText riBaoRiQi;
	private EditText neiRong;
	/**
	 * Nothing in this class adds entries, so back() opens the management screen with an empty
	 * argument map.
	 */
	private Map<String, String> argsFrom = new HashMap<String, String>();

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
			// 保存
			if (StringUtils.isEmpty(riBaoRiQi.getText().toString())) {
				ToastUtil.show(this, "日报日期不能为空");
				break;
			}
			if (StringUtils.isEmpty(neiRong.getText().toString())) {
				ToastUtil.show(this, "内容不能为空");
				break;
			}
			// The dialog opened here is closed by AsynTask.onPostExecute, including its early
			// returns, through its finally block.
			ActivityUtil.showAlertDialog(this);
			new AsynTask().execute();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	// 返回
	private void back() {
		ActivityUtil.startActivityClean(this, RiBaoGuanLiActivity.class, argsFrom);
	}

	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.activity_wo_de_ri_bao_add;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		try {
			riBaoRiQi = (EditText) findViewById(R.id.riBaoRiQi);
			neiRong = (EditText) findViewById(R.id.neiRong);

			// 日期
			CommonsUtil.initDatePickerDialog(riBaoRiQi, this);
			
			// Defaults are set only on a fresh start; on recreation onRestoreInstanceState fills
			// the fields and reloads the attachments instead, so initFileList runs once on either
			// path.
			if (savedInstanceState == null) {
				// 先设置默认值
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String dateString = sdf.format(new Date());
				riBaoRiQi.setText(dateString);
				initFileList(this);// 加载附件图片
			}
		} catch (Exception e) {
			Log.e(BaiFangXiaoJieActivity.class.toString(), "初始化失败。", e);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		neiRong.setText(savedInstanceState.getString("neiRong"));
		riBaoRiQi.setText(savedInstanceState.getString("riBaoRiQi"));

		// Saved attachment paths are put back on the intent as the "fileList" extra before
		// initFileList runs; an empty list leaves the intent unchanged.
		ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
		if (chenlieImgs.size() > 0) {
			getIntent().putStringArrayListExtra("fileList", chenlieImgs);
		}
		initFileList(this);// 加载附件图片
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("riBaoRiQi", riBaoRiQi.getText().toString());
		outState.putString("neiRong", neiRong.getText().toString());
		// Stores the inherited attachment path list under the key that onRestoreInstanceState
		// reads back.
		outState.putStringArrayList("picPathList", picPathList);
	}

	/**
	 * 保存日报-异步请求
	 * */
	private class AsynTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... i) {
			String dakaJieGuo = null;
			try {
				// Builds the multipart body with the fields dailyDate and contentA. For each
				// attachment path that still exists on disk, it adds a "files" part plus a
				// matching "fileNames" text field; missing files are skipped. An exception yields
				// null, which onPostExecute treats as a failed parse.
				HttpPostUtil http = new HttpPostUtil("/app/daily/dailypaper/dailypaper/dailypaper-add.action");
				http.addTextParameter("dailyDate", riBaoRiQi.getText().toString());
				http.addTextParameter("contentA", neiRong.getText().toString());
				for (String path : picPathList) {
					File file = new File(path);
					if (file.exists()) {
						http.addFileParameter("files", file, FileUtil.getFileNameFromFile(path));
						http.addTextParameter("fileNames", FileUtil.getFileNameFromFile(path));
					}
				}
				dakaJieGuo = http.send();
				Log.e("dakaJieGuo==", dakaJieGuo);
				return dakaJieGuo;
			} catch (Exception e) {
				LogUtil.logError(BaiFangXiaoJieActivity.class.toString(), "保存失败", e);
				return null;
			}
		}

		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// A null or unparseable reply, or one that isReturnRight rejects, ends the method
				// here; the finally block still closes the dialog.
				JSONObject json = JsonUtils.getJSONObject(WoDeRiBaoAddActivity.this, result);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(WoDeRiBaoAddActivity.this, json)) {
					return;
				}
				// 返回参数
				Boolean b = json.getBoolean("result");// 是否成功
				String msg = json.getString("msg");

				ActivityUtil.closeAlertDialog();

				// The duplicate-day message is shown and stops processing, so the form stays open
				// whatever "result" says. For any other reply, the form closes only when result is
				// true, and msg is shown in both cases.
				if ("您已经添加过这天的工作日报了".equals(json.getString("msg"))) {
					ToastUtil.show(json.getString("msg"));
					return;
				}
				if (b) {
					back();
				}
				ToastUtil.show(WoDeRiBaoAddActivity.this, msg);
			} catch (Exception e) {
				LogUtil.logError(WoDeRiBaoAddActivity.class.toString(), "保存失败", e);
				ToastUtil.show(WoDeRiBaoAddActivity.this, "保存失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

}
