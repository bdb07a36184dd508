/*
 * Edits one visit record's display-check result and note, then posts them with photos to the
 * server. initActivity loads earlier images and, on first creation, adds a two-radio fragment and
 * a multi-line text fragment to the layout. onStart binds the radio pair and text field by id and
 * seeds them from intent extras. Save requires one radio to be checked, shows a dialog and runs
 * AsynTask; on a true result the screen returns to WangDianBaiFangXiangQingActivity. State
 * survives recreation through both the saved bundle and extras written back into the intent.
 */
package com.bririto.emp.activies.baiFang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuoJiaChenLieActivity extends BaseMenuSherlockActionBar {

	/**
	 * Assigned in onStart, not in initActivity; the save task and the save and restore callbacks
	 * read these fields, so they rely on onStart having run first.
	 */
	private EditText textContent;

	private RadioButton radioShi;
	
	private RadioButton radioFou;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Back leaves without saving. Save looks the radios up again and refuses with a toast when
	 * neither is checked; otherwise it shows the blocking dialog before starting the upload, and
	 * the task's onPostExecute closes it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menuBack:
			back();
			break;
		case R.id.menuSave:
			RadioButton radioShi = (RadioButton) findViewById(R.id.radioShi);
			RadioButton radioFou = (RadioButton) findViewById(R.id.radioFou);
			if (!radioShi.isChecked() && !radioFou.isChecked()) {
				ToastUtil.show(HuoJiaChenLieActivity.this, "请选择检查结果。");
				break;
			}
			ActivityUtil.showAlertDialog(HuoJiaChenLieActivity.this);
			new AsynTask().execute();
			break;
		default:
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reopens the detail screen with the visitDailyId and currentTab extras this screen was
	 * started with. It is used both by the back item and after a successful save.
	 */
	private void back (){
		Map<String, String> args = new HashMap<String, String>();
		args.put("visitDailyId", getIntent().getStringExtra("visitDailyId"));
		args.put("currentTab", getIntent().getStringExtra("currentTab"));
		System.out.println("id"+args.get("visitDailyId")+"========"+args.get("currentTab"));
		ActivityUtil.startActivityClean(HuoJiaChenLieActivity.this, WangDianBaiFangXiangQingActivity.class, args);
	}
	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.common_four_layout;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		try {
			// Earlier images arrive as a JSON array string; when the extra is absent or empty,
			// setHasFiles is not called.
			if (getIntent().hasExtra("chenlieImgs")) {
				String chenlieImgs = getIntent().getStringExtra("chenlieImgs");
				if (!StringUtils.isEmpty(chenlieImgs)) {
					setHasFiles(new JSONArray(chenlieImgs));
				}
			}

			((TextView) findViewById(R.id.threeTopFen)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.fourTopFen)).setVisibility(View.GONE);

			// Fragments are added only on first creation, because after recreation the fragment
			// manager restores them itself and adding them again would duplicate them.
			if (savedInstanceState == null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();

				fragmentTransaction.add(R.id.oneLayout,
						new TwoRadioFragment());
				fragmentTransaction.add(R.id.twoLayout,
						new OneInputTextMultiFragment());

				fragmentTransaction.commit();
			} else {
				// On recreation the saved photo paths are put back as the fileList extra before
				// initPaiZhaoFileList runs; an empty list leaves the extra unchanged.
				ArrayList<String> chenlieImgs = savedInstanceState
						.getStringArrayList("picPathList");
				if (chenlieImgs.size() > 0) {
					getIntent().putStringArrayListExtra("fileList", chenlieImgs);
				}
			}
			initPaiZhaoFileList();
		} catch (Exception ex) {
			// Any failure, such as a malformed chenlieImgs string, is only logged, and the rest of
			// the setup after that point is skipped.
			Log.e(HuoJiaChenLieActivity.class.toString(), "初始化失败。", ex);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The bundle keeps the result as "1"/"0", the same codes the save request posts. The
		// intent keeps the display strings that onStart reads. With neither radio checked, neither
		// stores a choice.
		outState.putString("chenlie", textContent.getText().toString());
		outState.putStringArrayList("picPathList", picPathList);
		if (radioShi.isChecked()) {
			outState.putString("chenlieState", "1");
		} else if (radioFou.isChecked()) {
			outState.putString("chenlieState", "0");
		}
		
		Intent intent = getIntent();
		if (radioShi.isChecked()) {
			intent.putExtra("chenlieState", "正常");
		} else if (radioFou.isChecked()) {
			intent.putExtra("chenlieState", "异常");
		}
		intent.putExtra("chenlie", textContent.getText().toString());
		
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only the codes 1 and 0 change the radios; null, stored when nothing was checked, leaves
		// both as they are. This callback runs after onStart, so these values override what
		// onStart took from the intent.
		String chenlieState = savedInstanceState.getString("chenlieState");
		
		if ("1".equals(chenlieState)) {
			radioShi.setChecked(true);
			radioFou.setChecked(false);
		}
		if ("0".equals(chenlieState)) {
			radioFou.setChecked(true);
			radioShi.setChecked(false);
		}
		textContent.setText(savedInstanceState.getString("chenlie"));
		
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		// Binding happens on every start, after the fragment transaction committed in
		// initActivity. The intent holds display strings: 正常 checks radioShi, 异常 checks radioFou,
		// and anything else leaves both untouched.
		textContent = (EditText) findViewById(R.id.textContent);
		radioShi = (RadioButton) findViewById(R.id.radioShi);
		radioFou = (RadioButton) findViewById(R.id.radioFou);
		
		if(intent.hasExtra("chenlieState")){
			if("正常".equals(intent.getStringExtra("chenlieState"))){
				radioShi.setChecked(true);
				radioFou.setChecked(false);
			}
			if("异常".equals(intent.getStringExtra("chenlieState"))){
				radioShi.setChecked(false);
				radioFou.setChecked(true);
			}
		}
		if(intent.hasExtra("chenlie")){
			textContent.setText(intent.getStringExtra("chenlie"));
		}
	}

	/**
	 * Builds and sends the save request off the UI thread, then handles the reply on the UI
	 * thread.
	 */
	private class AsynTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String url = "/app/daily/customervisit/customervisitdaily/customervisitdaily-edit.action";
				HttpPostUtil postUtil = new HttpPostUtil(url);
				// Any state other than radioShi checked is sent as 0; the menu handler has already
				// made sure one of the pair is checked.
				if (radioShi.isChecked()) {
					postUtil.addTextParameter("chenlieState", "1");
				} else {
					postUtil.addTextParameter("chenlieState", "0");
				}
				postUtil.addTextParameter("chenlie", textContent.getText().toString());
				postUtil.addTextParameter("uploadUIIdType", "3");
				postUtil.addTextParameter("id", getIntent().getStringExtra("visitDailyId"));
				// Only paths whose file still exists are attached. Each attached file adds a files
				// part and a matching fileName field in the same order, and missing files are
				// skipped without notice.
				for (String picPath : picPathList) {
					File file = new File(picPath);
					if (file.exists()) {
						postUtil.addFileParameter("files", file,
								FileUtil.getFileNameFromFile(picPath));
						postUtil.addTextParameter("fileName",
								FileUtil.getFileNameFromFile(picPath));

					}
				}

				String dakaJieGuo = postUtil.send();
				Log.e("dakaJieGuo==", dakaJieGuo);
				return dakaJieGuo;
			} catch (Exception ex) {
				LogUtil.logError(HuoJiaChenLieActivity.class.toString(), "保存失败",
						ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// A null JSON object returns early, and the finally block still closes the dialog.
				// After isReturnRight passes, a true result navigates back and msg is shown in a
				// toast either way.
				JSONObject json = JsonUtils.getJSONObject(
						HuoJiaChenLieActivity.this, result);
				if (json == null) {
					return;
				}
				if (JsonUtils.isReturnRight(HuoJiaChenLieActivity.this, json)) {
					Boolean resultObj = json.getBoolean("result");
					String msg = json.getString("msg");
					ActivityUtil.closeAlertDialog();
					if(resultObj){
						back();
					}
					ToastUtil.show(HuoJiaChenLieActivity.this, msg);
				} else {
					return;
				}
			} catch (Exception ex) {
				// A missing result or msg key, like any other parse error, ends here with a
				// generic failure toast.
				LogUtil.logError(HuoJiaChenLieActivity.class.toString(), "保存失败",
						ex);
				ToastUtil.show(HuoJiaChenLieActivity.this, "保存失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
