/*
 * Shows one task's details, taken from Intent extras, turns its priority and state codes into
 * labels, and then loads the task's feedback entries from the server on a background task. Each
 * entry becomes one inflated row in fanKuiXinXiLayout. Entries whose alertPerson matches the
 * logged-in account get edit and delete actions. A confirmed delete posts to the server, then
 * clears the rows and reloads them. argsForm is filled in initActivity and later forwarded to the
 * add and update screens, so it must be filled before those menu or row actions run.
 */
package com.bririto.emp.activies.riChang.renWu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WoDeRenWuXiangQingActivity extends BaseMenuSherlockActionBar {
	
	private LinearLayout fanKuiXinXiLayout; //反馈信息LinearLayout
	private TextView state;
	/**
	 * Holds the task fields copied from the Intent, and is passed whole as extras to the add and
	 * update screens. The edit click also writes backId and info into it, so after an edit click
	 * it carries the values of the row that was clicked.
	 */
	private Map<String, String> argsForm = new HashMap<String, String>();
	//登录用户的账号
	private String mUserName = CommonsUtil.getCurrentEmp();
	//任务Id
	private String mTaskId;
	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_ren_wu_xiang_qing;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			fanKuiXinXiLayout = (LinearLayout) findViewById(R.id.fanKuiXinXiLayout); //反馈信息LinearLayout
			/**
			 * 判断是否有id
			 */
			Intent intent = getIntent();
			// With no taskId the method returns early: no field is shown, argsForm stays empty and
			// no feedback is requested. The finally block still runs.
			if (StringUtils.isEmpty(intent.getStringExtra("taskId"))) {
				ToastUtil.show("id不能为空");
				return;
			}
			//主题
			TextView zhuTi = (TextView) findViewById(R.id.zhuTi);
			zhuTi.setText(intent.getStringExtra("subject"));
			//分派人
			TextView fenPaiRen = (TextView) findViewById(R.id.fenPaiRen);
			fenPaiRen.setText(intent.getStringExtra("alertPerson"));
			//执行人
			TextView zhiXingRen = (TextView) findViewById(R.id.zhiXingRen);
			zhiXingRen.setText(intent.getStringExtra("executors"));
			//分派日期
			TextView fenPaiRiQi = (TextView) findViewById(R.id.fenPaiRiQi);
			fenPaiRiQi.setText(intent.getStringExtra("allotTime"));
			//完成日期
			TextView wanChengRiQi = (TextView) findViewById(R.id.wanChengRiQi);
			wanChengRiQi.setText(intent.getStringExtra("appointTime"));
			//内容
			TextView neiRong = (TextView) findViewById(R.id.neiRong);
			neiRong.setText(intent.getStringExtra("contents"));
			//优先级
			String priName = "";
			// Priority codes 0, 1, 2 and 9 map to labels. Any other value, or a missing extra,
			// leaves the label empty.
			if ("0".equals(intent.getStringExtra("pri"))) {
				priName = "重要且紧急";
			} else if ("1".equals(intent.getStringExtra("pri"))){
				priName = "重要但不紧急";
			} else if ("2".equals(intent.getStringExtra("pri"))) {
				priName = "不重要但紧急 ";
			} else if ("9".equals(intent.getStringExtra("pri"))) {
				priName = "不重要不紧急";
			}
			TextView youXianJi = (TextView) findViewById(R.id.youXianJi);
			youXianJi.setText(priName);
			//状态
			String stateName = "";
			// This is only the starting state label; a successful feedback load replaces it with
			// the state of the first feedback entry.
			if ("0".equals(intent.getStringExtra("state"))) {
				stateName = "尚未开始";
			} else if ("1".equals(intent.getStringExtra("state"))){
				stateName = "正在进行";
			} else if ("2".equals(intent.getStringExtra("state"))) {
				stateName = "已经完成";
			} else if ("3".equals(intent.getStringExtra("state"))) {
				stateName = "已延期";
			}
			state = (TextView) findViewById(R.id.jinDu);
			state.setText(stateName);
			argsForm.put("taskId", intent.getStringExtra("taskId"));
			argsForm.put("subject", intent.getStringExtra("subject"));
			argsForm.put("alertPerson", intent.getStringExtra("alertPerson"));
			argsForm.put("executors", intent.getStringExtra("executors"));
			argsForm.put("allotTime", intent.getStringExtra("allotTime"));
			argsForm.put("appointTime", intent.getStringExtra("appointTime"));
			argsForm.put("contents", intent.getStringExtra("contents"));
			argsForm.put("pri", intent.getStringExtra("pri"));
			argsForm.put("state", intent.getStringExtra("state"));
			// Kept so DeleteAsyncTask can reload the list for the same task after a delete.
			mTaskId = intent.getStringExtra("taskId");
			//加载反馈信息
			ActivityUtil.showAlertDialog(this);
			// The request runs off the UI thread; rows are built later in onPostExecute, on the UI
			// thread.
			new FanKuiXinXiAsyncTask().execute(mTaskId);
		} catch (Exception e) {
			LogUtil.logError(WoDeRenWuXiangQingActivity.class.toString(), "查看我分派的任务详情失败。", e);
		} finally {
			ActivityUtil.closeAlertDialog();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			// Back restarts RenWuGuanLiActivity with currentTab set to "0" through the clean-start
			// helper.
			if (itemId == R.id.menuBack) {
				Map<String, String> args = new HashMap<String, String>();
				args.put("currentTab", "0");
				ActivityUtil.startActivityClean(this,RenWuGuanLiActivity.class, args);
			}
			else if (itemId == R.id.menuAdd) {
				// The add screen gets every task field from argsForm, plus backId and info if an
				// edit click has already set them.
				ActivityUtil.startActivityClean(this,FanKuiAddActivity.class, argsForm);
			}
		}catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// Both handled and unhandled items fall through to the base class, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 编辑反馈方法
	 * @param update
	 * @param delete
	 */
	private void fanKuiUpdate(View update,View delete,final String posId,final String info) {
		// posId and info are final so the click listeners can capture them; each row gets its own
		// pair.
		update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes into the shared argsForm rather than a copy, so these keys stay in place
				// for later launches from this activity.
				argsForm.put("backId", posId);
				argsForm.put("info", info);
				ActivityUtil.startActivityClean(WoDeRenWuXiangQingActivity.this,FanKuiUpdateActivity.class, argsForm);
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the "是" button starts the delete; "否" does nothing beyond closing the
				// dialog.
				new AlertDialog.Builder(WoDeRenWuXiangQingActivity.this)
				.setTitle("提示")
				.setMessage("删除后不可再恢复，确定删除吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// This progress dialog is closed in the finally block of
						// DeleteAsyncTask.onPostExecute, whatever the outcome.
						ActivityUtil.showAlertDialog(WoDeRenWuXiangQingActivity.this);
						new DeleteAsyncTask().execute(posId);
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.show();
			}
		});
	}
	private class DeleteAsyncTask extends AsyncTask<String,String,String>{
		@Override
		protected String doInBackground(String... params) {
			// Stays null if the post throws; onPostExecute then stops at the null JSON check.
			String resultStr = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				args.put("backId", params[0]);
				resultStr = HttpUtils.httpPost("/app/daily/task/mytask/mytask-feedback-delete.action",args);
				LogUtil.logDebug("piZhuDelete", resultStr);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "删除失败", e);
			}
			return resultStr;
		}
		
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// A null parse result or a failed isReturnRight check returns without a toast of
				// its own, but the finally block still closes the dialog.
				JSONObject json = JsonUtils.getJSONObject(WoDeRenWuXiangQingActivity.this, result);
				if (json == null) {
					return ;
				}
				boolean isReturn = JsonUtils.isReturnRight(WoDeRenWuXiangQingActivity.this, json);
				if (!isReturn) {
					return ;
				}
				// getBoolean throws if "result" is missing, which leads to the catch and its
				// "删除失败" toast.
				boolean boolean1 = json.getBoolean("result");
				if (boolean1) {
					ToastUtil.show("删除成功");
					//清空反馈view
					fanKuiXinXiLayout.removeAllViews();
					//重新加载反馈数据
					new FanKuiXinXiAsyncTask().execute(mTaskId);
				} else {
					ToastUtil.show("删除失败");
					return ;
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "删除失败", e);
				ToastUtil.show("删除失败");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	
	/**
	 * 请求反馈信息
	 */
	private class FanKuiXinXiAsyncTask extends AsyncTask<String,String,String> {

		@Override
		protected String doInBackground(String... params) {
			String resultStr = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				args.put("taskId", params[0]);
				// Asks for a page size of 500 in one call; no further pages are requested.
				args.put("pageSize", "500");
				resultStr = HttpUtils.httpPost("/app/daily/task/mytask/mytask-feedback-list.action", args);
				LogUtil.logDebug("反馈信息", resultStr);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "反馈信息请求失败", e);
			}
			return resultStr;
		}
		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(WoDeRenWuXiangQingActivity.this, resultStr);
				if (json == null) {
					return ;
				}
				boolean isReturn = JsonUtils.isReturnRight(WoDeRenWuXiangQingActivity.this, json);
				if (!isReturn) {
					return ;
				}
				//得到json数据组
				JSONArray feedbackArr = json.getJSONArray("feedback");
				// An empty array hides the feedback header row and the layout itself. This also
				// happens when a reload after a delete returns no entries.
				if (feedbackArr.length() > 0) {
					JSONObject obj;
					for (int i = 0; i < feedbackArr.length(); i++) {
						obj = feedbackArr.optJSONObject(i);
						View viewHead = getLayoutInflater().inflate(R.layout.activity_fen_pai_ren_wu_fan_kui_list, null);
						//删除
						TextView delete = (TextView) viewHead.findViewById(R.id.rightView);
						//修改
						TextView update = (TextView) viewHead.findViewById(R.id.rightView1);
						//左侧标题
						TextView zhuTi = (TextView) viewHead.findViewById(R.id.leftView1);
						//底部内容
						TextView contents = (TextView) viewHead.findViewById(R.id.bottomView);
						// The title joins alertPerson and reportTime with four spaces, for example
						// "A" and "T" give "A    T".
						zhuTi.setText(obj.getString("alertPerson")+"    "+obj.getString("reportTime"));
						//设置内容
						contents.setText(obj.getString("info"));
						// Exact string match against the account read when the activity was
						// constructed. Rows by anyone else have both action views hidden.
						if (mUserName.equals(obj.getString("alertPerson"))) { //判断登录用户是不是该反馈的alertPerson
							delete.setText("删除");
							update.setText("修改");
							//添加反馈编辑和删除操作
							fanKuiUpdate(update,delete,obj.getString("id"),obj.getString("info"));
						} else {
							delete.setVisibility(View.GONE);
							update.setVisibility(View.GONE);
						}
						fanKuiXinXiLayout.addView(viewHead);//反馈信息LinearLayout一行一行的添加
					}
					// The state label comes from the first entry only. If that entry has no
					// "state" key, get throws and the catch shows "初始化失败".
					obj = feedbackArr.optJSONObject(0);
					//状态
					String stateName = "";
					if ("0".equals(obj.get("state").toString())) {
						stateName = "尚未开始";
					} else if ("1".equals(obj.get("state").toString())){
						stateName = "正在进行";
					} else if ("2".equals(obj.get("state").toString())) {
						stateName = "已经完成";
					} else if ("3".equals(obj.get("state").toString())) {
						stateName = "已延期";
					}
					state.setText(stateName);
				} else {
					//隐藏反馈信息表头、反馈信息body
							((TableRow)findViewById(R.id.fanKuiName)).setVisibility(View.GONE);
							findViewById(R.id.fanKuiXinXiLayout).setVisibility(View.GONE);
				}
			} catch(Exception e) {
				// A missing key in any entry ends the loop here. Rows added before it stay on
				// screen, and the state label is not updated.
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(WoDeRenWuXiangQingActivity.this, "初始化失败");
			}
			
		}
	}
	
	/**
	 * Removes each run from "<" to the next ">". For example, "<b>hi</b>" becomes "hi", and "a<b"
	 * stays unchanged because no ">" follows. A null argument throws from Pattern.matcher.
	 */
	public static String filterHtml(String str) {
        Pattern pattern = Pattern.compile("<([^>]*)>");
        Matcher matcher = pattern.matcher(str);
        StringBuffer sb = new StringBuffer();
        boolean result1 = matcher.find();
        while (result1) {
            // The replacement is empty, so no "$" group references or escapes are parsed. The text
            // between matches is copied into sb.
            matcher.appendReplacement(sb, "");
            result1 = matcher.find();
        }
        // Copies whatever follows the last match, or the whole string when nothing matched.
        matcher.appendTail(sb);
        return sb.toString();
    }

}
