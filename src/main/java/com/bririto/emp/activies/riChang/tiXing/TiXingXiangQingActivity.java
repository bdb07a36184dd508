/*
 * Shows one reminder's subject, date and contents from the intent extras set by the list screen.
 * initActivity fills the views. When the isJiaji extra is "1", it runs ChangeCorlorsAsyncTask with
 * the entry id, which posts to the view action and only validates the reply. The back menu item
 * restarts TiXingGuanLiActivity.
 */
package com.bririto.emp.activies.riChang.tiXing;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

	/**
	 * 查看我的提醒详情
	 */
public class TiXingXiangQingActivity extends BaseMenuSherlockActionBar {
	/**
	 * Never filled; it is the argument map handed back to TiXingGuanLiActivity from the back menu
	 * item.
	 */
	private Map<String, String> args = new HashMap<String, String>();



	@Override
	protected void setLayoutResID()
	{
		this.layoutResID = R.layout.activity_ti_xing_xiang_qing;
	}
	
	@Override
	protected void initActivity(Bundle savedInstanceState) 
	{
		try
		{
			Intent intent = getIntent();
			String subject = intent.getStringExtra("bottomView");
			TextView nameView = (TextView)findViewById(R.id.nameView);
			nameView.setText(subject);
			TextView tiXingRiQi = (TextView)findViewById(R.id.tiXingRiQi);
			tiXingRiQi.setText(intent.getStringExtra("leftView1"));
			WebView tiXingNeiRong = (WebView)findViewById(R.id.tiXingNeiRong);
			// The contents arrive already stripped of HTML by the list screen and are rendered in
			// the WebView through HttpUtils.loadHtmlData.
			HttpUtils.loadHtmlData(intent.getStringExtra("contents"), tiXingNeiRong);
			String id=intent.getStringExtra("id");
			LogUtil.logDebug("isJiaji===", intent.getStringExtra("isJiaji"));
			// Only entries flagged isJiaji "1" (unread in the list) are posted. Read entries, or a
			// missing extra, send nothing.
			if("1".equals(intent.getStringExtra("isJiaji")))
			{
				new ChangeCorlorsAsyncTask().execute(id);
			}
		}
		catch(Exception e)
		{
			Log.e(TiXingXiangQingActivity.class.toString(), "查看我的提醒详情失败。", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		
		try
		{
			if(item.getItemId() == R.id.menuBack)
			{
				// Every item, back included, still reaches the superclass handler below.
				ActivityUtil.startActivityClean(this, TiXingGuanLiActivity.class,args);
			}
		}
		catch(Exception e)
		{
			LogUtil.logError(this.getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item) ;
	}
		
	private class ChangeCorlorsAsyncTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			String resultStr=null;
			try
			{
				LogUtil.logDebug("更改为已读");
				Map<String,String> args=new HashMap<String, String>();
				// The entry id is sent under the ambId key.
				args.put("ambId", params[0]);
				resultStr = HttpUtils.httpPost("/app/daily/alertmessagebox/alertmessagebox/alertMessageBox-view.action", args);
				LogUtil.logDebug(resultStr);
			}
			catch(Exception e)
			{
				LogUtil.logError(this.getClass().toString(), "更新失败", e);
			}
			return resultStr;
		}
		
		@Override
		protected void onPostExecute(String resultStr)
		{
			try
			{
				super.onPostExecute(resultStr);
				// null is passed where the list screen passes the activity, and the parsed reply
				// is only checked, never used.
				JSONObject json = JsonUtils.getJSONObject(null, resultStr);
				if(json == null)
				{
					return;
				}
				else if(!JsonUtils.isReturnRight(null, json))
				{
					return;
				}
			}
			catch(Exception e)
			{
				LogUtil.logError(this.getClass().toString(), "更新失败", e);
				ToastUtil.show("更新失败");
			}
			finally
			{
				// The shared progress dialog is closed whatever the reply or error.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
}
