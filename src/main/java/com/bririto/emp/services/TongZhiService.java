/*
 * Polls the server once an hour for the number of pending workflow tasks and unread reminders, and
 * posts one status-bar notification for each nonzero count. onStart schedules a Timer task and
 * uses a flag so each service instance has only one schedule. Each tick starts InitAsyncTask: its
 * background step fetches the counts as JSON, and onPostExecute builds the notifications.
 * onDestroy cancels the timer, which ends the polling.
 */
package com.bririto.emp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.bririto.core.activity.CrashApplication;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.liuCheng.LiuChengRenWuActivity;
import com.bririto.emp.activies.riChang.tiXing.TiXingGuanLiActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TongZhiService extends Service {
	private static final String TAG = "com.bririto.emp.services.DaiBanRenWuService";
	/**
	 * Each constant is used as the notification id and the PendingIntent request code, so the two
	 * kinds of notification never replace each other.
	 */
	private static final Integer WEI_DU_TI_XING = 0;
	private static final Integer DAI_BAN_LIU_CHENG = 1;
	private Timer timer=new Timer();
	/**
	 * Set on the first onStart, so later start requests do not add a second repeating task to the
	 * same timer.
	 */
	private boolean scheduled=false;
	
	@Override
	public IBinder onBind(Intent arg0) {
		
		// Returning null means clients cannot bind, so the service runs only when started.
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.v(TAG, "onCreate");	
	}
	
	@Override
	public void onDestroy() {	
		try {
			Log.v(TAG, "onDestroy");
			
			// Stops any pending or repeating ticks so no new AsyncTask is launched after the
			// service is gone.
			timer.cancel();
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁失败", e);
		}	
	}
	
	@Override
	public void onStart(Intent intent, int startId) {	
		Log.v(TAG, "onStart");
		// Repeated starts of a running service only log and return here.
		if (scheduled) {
			return;
		}
		scheduled = true;
		// 每小时查询一次待办和提醒数量
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
					// The first run is 1000 ms after scheduling, and later runs follow every
					// 3,600,000 ms (one hour).
					new InitAsyncTask().execute();
			}
		},1000, 60 * 60 * 1000);
		
	}
	/**
	 * 初始化
	 */
	private class InitAsyncTask extends AsyncTask<String, String, String> {
	
		@Override
		protected String doInBackground(String... params) {
			// Stays null if the request throws, and that null is then passed on to onPostExecute.
			String result=null;
	        try {
				Map<String, String> map=new HashMap<String, String>();
				String urlV="/app/desktop/todo/todo-num.action";
				// Posts an empty parameter map, so the server decides the counts from the request
				// alone.
				result=HttpUtils.httpPost( urlV,map);
				
				LogUtil.logDebug("待办", result);
			} catch (Exception e) {
				Log.e(getClass().toString(), "getDataTask", e);
			}
	        return result;
	}
		
	@Override
	protected void onPostExecute(String result) {
		try {
			super.onPostExecute(result);
			// A reply that does not parse as JSON throws, and the catch below logs it, so no
			// notification is shown.
			JSONObject jsonObject = new JSONObject(result);

			if(jsonObject.getBoolean("result")){
				int num=jsonObject.getInt("num");
				int tiXingNum=jsonObject.getInt("tiXingNum");
				// The NotificationManager is fetched only when at least one count is positive.
				if(num >0 || tiXingNum > 0){
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					if(num >0 ){
						daiBaiLiuChengTiXing( num,  nm);
					}
					if(tiXingNum > 0){
						weiDuTiXing( tiXingNum,  nm);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "获取通知信息失败", e);
		}
	}

	private void weiDuTiXing(int num, NotificationManager nm) {
		Intent tiXingIntent = new Intent(CrashApplication.getInstance(), TiXingGuanLiActivity.class);
		PendingIntent tiXing = PendingIntent.getActivity(TongZhiService.this, WEI_DU_TI_XING, tiXingIntent,WEI_DU_TI_XING);
		// For example, num = 3 gives the title and ticker "3条未读提醒 ".
		String title=new StringBuilder().append(num).append("条未读提醒 ").toString();
		Notification noti=new Notification.Builder(TongZhiService.this).setAutoCancel(true).setContentTitle(title).setTicker(title).setContentIntent(tiXing).setDefaults(Notification.DEFAULT_VIBRATE).setContentText("点击查看详情").setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).setSmallIcon(R.drawable.ic_launcher_mini).build();
		noti.flags|=Notification.FLAG_AUTO_CANCEL;
		// Cancelling the same id first replaces the previous reminder notification, so only the
		// latest count is shown.
		nm.cancel(WEI_DU_TI_XING);
		nm.notify(WEI_DU_TI_XING, noti); 
	}

	/**
	 * Works the same way as weiDuTiXing but opens the workflow task screen under id
	 * DAI_BAN_LIU_CHENG.
	 */
	private void daiBaiLiuChengTiXing(int num, NotificationManager nm) {
		Intent daiBanIntent = new Intent(CrashApplication.getInstance(), LiuChengRenWuActivity.class);
		PendingIntent daiBan = PendingIntent.getActivity(TongZhiService.this, DAI_BAN_LIU_CHENG, daiBanIntent,DAI_BAN_LIU_CHENG);
		String title=new StringBuilder().append(num).append("条待办流程 ").toString();
		Notification noti=new Notification.Builder(TongZhiService.this).setAutoCancel(true).setContentTitle(title).setTicker(title).setContentIntent(daiBan).setDefaults(Notification.DEFAULT_VIBRATE).setContentText("点击查看详情").setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).setSmallIcon(R.drawable.ic_launcher_mini).build();

		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.cancel(DAI_BAN_LIU_CHENG);
		nm.notify(DAI_BAN_LIU_CHENG, noti); 	
	}
	}
}
