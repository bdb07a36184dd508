/*
 * A check-in screen. On a fresh start it adds three fragments, then receives location values back
 * through the DingWeiFragment.SetBackData callbacks. The save menu item posts the location, the
 * current time and the captured photos to the server. A five-minute timer on handler shows a
 * dialog that ends the screen, and onDestroy cancels it. The inherited picPathList is saved across
 * recreation and put into the "fileList" extra before initPaiZhaoFileList is called. A successful
 * reply returns to WangDianBaiFangXiangQingActivity with the visitDailyId and currentTab extras
 * this screen received.
 */
package com.bririto.emp.activies.baiFang;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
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

public class BaiFangDaKaActivity extends BaseMenuSherlockActionBar implements
		DingWeiFragment.SetBackData
{
	private String diZhi;
	private Double jingDu;
	private Double weiDu;
	private String dingWeiTime;
	private AlarmManager alarm;
	private PendingIntent refreshIntent;
	/**
	 * Created during construction on the main thread, this Handler posts the timeout dialog back
	 * to that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * The dialog cannot be cancelled, and its only button calls finishActivity, so after the
	 * timeout the user has to leave the screen.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			new AlertDialog.Builder(BaiFangDaKaActivity.this).setCancelable(false)  
	        .setTitle("提示")
	        .setMessage("填写超时,将离开此页面")
	        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishActivity();
				}
			}).show();
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
		case R.id.menuBack:
			this.back();
			break;
		case R.id.menuSave:
			// Submission needs a complete location: address text, both coordinates and the fix
			// time, all as set by setDiZhi.
			if (StringUtils.isEmpty(diZhi) || diZhi == null || jingDu == null
					|| weiDu == null || StringUtils.isEmpty(dingWeiTime))
			{
				ToastUtil.show(this, "没有定位信息，请重新定位后再提交。");
				break;
			}
			// At least one photo path must be present before anything is sent.
			if (picPathList.size() == 0)
			{
				ToastUtil.show(this, "没有采集图片，请拍照后再提交。");
				break;
			}
			// The progress dialog opened here is closed by AsynTask.onPostExecute.
			ActivityUtil.showAlertDialog(this);
			new AsynTask().execute();
			
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void back()
	{
		// Reopening the list with the same two extras this screen was started with brings the user
		// back to the same visit and tab.
		Map<String, String> args = new HashMap<String, String>();
		args.put("visitDailyId", this.getIntent().getStringExtra("visitDailyId"));
		args.put("currentTab", this.getIntent().getStringExtra("currentTab"));
		ActivityUtil.startActivityClean(this, WangDianBaiFangXiangQingActivity.class,
                args);
	}

	@Override
	public void setLayoutResID()
	{
		this.layoutResID=R.layout.activity_shang_ban_da_ka;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback keeps the timeout dialog from appearing after the activity is
		// destroyed. Nulling both fields makes this block skip if it runs again.
		if (handler != null) {
			handler.removeCallbacks(runnable);
			runnable = null; 
	        handler = null; 
		}
	}

	@Override
	public void initActivity(Bundle savedInstanceState)
	{
		try
		{
			ToastUtil.show("请在5分钟内提交");
			// Removing any pending callback first leaves at most one timeout queued. 300000 ms is
			// 5 × 60 × 1000, which is five minutes.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 300000); // 5分钟后提示超时
			// Fragments are added only on a fresh start, because on recreation the FragmentManager
			// restores them itself and adding them again would duplicate them.
			if (savedInstanceState == null)
			{
				new InitAsyncTask().execute();
			} else
			{
				// 如果在拍摄时销毁，此处重新加载图片
				ArrayList<String> chenlieImgs = savedInstanceState
						.getStringArrayList("picPathList");
				// An empty saved list leaves the intent's existing "fileList" extra unchanged.
				if (chenlieImgs.size() > 0)
				{
					this.getIntent().putStringArrayListExtra("fileList", chenlieImgs);
				}
			}
			this.initPaiZhaoFileList();
		} catch (Exception e)
		{
			Log.e(BaiFangDaKaActivity.class.toString(), "初始化上班打卡界面失败。", e);
		}
	}

	@Override
	public void setDiZhi(String diZhi, Double jingDu, Double weiDu,
			String dingWeiTime)
	{
		this.diZhi = diZhi;
		this.jingDu = jingDu;
		this.weiDu = weiDu;
		this.dingWeiTime = dingWeiTime;
		// The view may not exist yet, but the values above are stored either way, so the save
		// check can still pass.
		TextView daZhiView = (TextView) this.findViewById(R.id.daKaDiZhi);
		if (daZhiView != null)
			daZhiView.setText(diZhi);
	}

	@Override
	public void setDingWeiTu(File dingWeiPic)
	{

	}

	@Override
	public void clean()
	{
		// With these cleared, the save check refuses submission until setDiZhi delivers a new
		// location.
		diZhi = null;
		jingDu = null;
		weiDu = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// 保存界面状态（已拍照片路径）
		outState.putStringArrayList("picPathList", picPathList);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 网点拜访签到异步任务
	 */
	private class AsynTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// uploadUIIdType is always sent as "1" from this screen.
				String type = "1";
				String url = "/app/daily/customervisit/customervisitdaily/customervisitdaily-edit.action";
				// 创建POST
				HttpPostUtil postUtil = new HttpPostUtil(url);
				LogUtil.logDebug("签到时间：", dateFormat.format(new Date()));
				// The check-in time is the phone clock when the request is built, in yyyy-MM-dd
				// HH:mm:ss form.
				postUtil.addTextParameter("qiandaoDate",
						dateFormat.format(new Date()));
				postUtil.addTextParameter("qianDaoDiZhi", diZhi);
				// The save check has already required both coordinates to be non-null, so these
				// are numeric strings rather than "null".
				postUtil.addTextParameter("qiandaoLongitude",
						"" + String.valueOf(jingDu));
				postUtil.addTextParameter("qiandaoLatitude",
						"" + String.valueOf(weiDu));
				postUtil.addTextParameter("qianDaoDingWeiTime", "" + dingWeiTime);
				postUtil.addTextParameter("uploadUIIdType", type);
				postUtil.addTextParameter("id",
						BaiFangDaKaActivity.this.getIntent().getStringExtra(
								"visitDailyId"));

				// Paths whose file no longer exists are skipped. Each remaining photo adds a
				// "files" part and a matching "fileName" text part, in list order.
				for (String path : picPathList)
				{
					File file = new File(path);
					if (file.exists())
					{
						postUtil.addFileParameter("files", file,
								FileUtil.getFileNameFromFile(path));
						postUtil.addTextParameter("fileName",
								FileUtil.getFileNameFromFile(path));
					}
				}

				String result = postUtil.send();
				Log.e("dakaJieGuo==", result);
				return result;
			} catch (Exception e)
			{
				Log.e(BaiFangDaKaActivity.class.toString(), "网点拜访签到失败", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(
						BaiFangDaKaActivity.this, result);
				if (json == null)
					return;
				if (!JsonUtils.isReturnRight(BaiFangDaKaActivity.this, json))
					return;
				// The reply carries a boolean "result" and a "msg". The message is toasted either
				// way, and only true navigates back.
				Boolean state = json.getBoolean("result");
				String msg = json.getString("msg");
				ActivityUtil.closeAlertDialog();
				if (state)
				{
					// 返回列表界面
					back();
				}
				ToastUtil.show(BaiFangDaKaActivity.this, msg);
			} catch (Exception e)
			{
				LogUtil.logError(this.getClass().toString(), "网点拜访签到失败。", e);
				ToastUtil.show(BaiFangDaKaActivity.this, "网点拜访签到失败。");
			} finally
			{
				// Because this runs in finally, every path through the method, including early
				// returns and exceptions, reaches closeAlertDialog.
				ActivityUtil.closeAlertDialog();
			}

		}
	}

	/**
	 * doInBackground does nothing, so the only effect is onPostExecute adding the fragments on the
	 * main thread after the task finishes.
	 */
	private class InitAsyncTask extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				super.onPostExecute(result);
				FragmentManager fragmentManager = BaiFangDaKaActivity.this
						.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				// The map, address and button fragments fill three containers of the layout. Any
				// failure is logged and shown as a toast.
				fragmentTransaction.add(R.id.daKaMap, new DingWeiFragment());
				fragmentTransaction.add(R.id.daKaDiZhiLayout,
						new DaKaDiZhiFragment());
				fragmentTransaction.add(R.id.daKaButton, new DaKaButtonFragment());
				fragmentTransaction.commit();
			} catch (Exception e)
			{
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			return null;
		}

	}

}
