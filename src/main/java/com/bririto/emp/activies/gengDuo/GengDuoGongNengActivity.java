/*
 * Builds the settings menu screen and handles leaving the app or switching user. initActivity
 * assembles a list of item maps, each naming a title, this activity and a target activity class,
 * and passes it with the container id to packListItemFragment. The exit menu item asks for
 * confirmation and, only on the positive button, runs ExitAsyncTask. That task posts the device id
 * to the exit action and, if the reply parses and JsonUtils.isReturnRight accepts it, calls
 * CrashApplication.exitProgram. The switch-user item restarts LoginActivity through
 * ActivityUtil.startActivityClean with a qieHuan argument.
 */
package com.bririto.emp.activies.gengDuo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.activity.CrashApplication;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.LoginActivity;
import com.bririto.emp.activies.baiFang.kaoQin.ShangBanDaKaActivity;
import com.bririto.emp.activies.gengDuo.shouquan.ShouQuanGuanLiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GengDuoGongNengActivity extends BaseMenuSherlockActionBar{

	@Override
	public void setLayoutResID() {
		this.layoutResID = R.layout.activity_geng_duo_gong_neng;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// The list is handed to packListItemFragment in insertion order. Its first entry carries
		// only an empty title and no activity or target class, unlike the six that follow.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> itemSpan2_24 = new HashMap<String, Object>();
		itemSpan2_24.put("title", "");
		list.add(itemSpan2_24);

		Map<String, Object> itemObj1 = new HashMap<String, Object>();
		itemObj1.put("title", "修改个人信息");
		itemObj1.put("activity" , this);
		itemObj1.put("intent" , XiuGaiGeRenActivity.class);
		// Each of the six target entries carries the same four keys: title, activity, intent class
		// and this KEEP_ACTIVITY_KEY marker.
		itemObj1.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
		list.add(itemObj1);
		
		Map<String, Object> itemObj2 = new HashMap<String, Object>();
		itemObj2.put("title", "修改密码");
		itemObj2.put("activity" , this);
		itemObj2.put("intent" , XiuGaiMiMaActivity.class);
		itemObj2.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
		list.add(itemObj2);

		Map<String, Object> itemObj3 = new HashMap<String, Object>();
		itemObj3.put("title", "个人授权管理");
		itemObj3.put("activity" , this);
		itemObj3.put("intent" , ShouQuanGuanLiActivity.class);
		itemObj3.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
		list.add(itemObj3);

		Map<String, Object> itemObj4 = new HashMap<String, Object>();
		itemObj4.put("title", "发送建议");
		itemObj4.put("activity" , this);
		// Opens FaSongJianYiGuanLiActivity, whose back item returns to this screen through
		// startActivityClean.
		itemObj4.put("intent" , FaSongJianYiGuanLiActivity.class);
		itemObj4.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
		list.add(itemObj4);

		Map<String, Object> itemObj5 = new HashMap<String, Object>();
		itemObj5.put("title", "关于销路通");
		itemObj5.put("activity" , this);
		itemObj5.put("intent" , GuanYuActivity.class);
		itemObj5.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
		list.add(itemObj5);

		Map<String, Object> itemObj6 = new HashMap<String, Object>();
		itemObj6.put("title", "免责声明");
		itemObj6.put("activity" , this);
		itemObj6.put("intent" , MianZeActivity.class);
		itemObj6.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
		list.add(itemObj6);

		packListItemFragment(list , R.id.gengDuoGongNengListLayout);
	}

	/*
     * 用户菜单
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.exit, menu);
        // Returns the superclass result rather than true, leaving the decision on showing the menu
        // to BaseMenuSherlockActionBar.
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * 退出、注销
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int menuItemId = item.getItemId();
            if (menuItemId == R.id.tuiChu) {
            	// The exit request is sent only after confirmation. The negative button's listener
            	// is empty, so declining just dismisses the dialog.
            	new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定退出销路通吗？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	GengDuoGongNengActivity.ExitAsyncTask mExitAsyncTask = new GengDuoGongNengActivity.ExitAsyncTask();
                        mExitAsyncTask.execute();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            } else if (menuItemId == R.id.zhuXiao) {
                Map<String, String> args = new HashMap<String, String>();
                // Passes a single qieHuan=qieHuan argument to LoginActivity, using the same
                // clean-start helper as the back items elsewhere.
                args.put("qieHuan", "qieHuan");
                ActivityUtil.startActivityClean(this, LoginActivity.class, args);
            }
        } catch (Exception e) {
        	Log.e(ShangBanDaKaActivity.class.toString(), "操作失败", e);
        }
        return super.onOptionsItemSelected(item);
    }
	/*
     * 清除保存的信息
     */
    private void cleanInfo() {
        // Clears every entry in the private URL_HOST preferences file; commit writes
        // synchronously, so the values are gone once this returns.
        SharedPreferences sp = getSharedPreferences("URL_HOST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
    
    /*
     * 异步操作
     */
    private class ExitAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Runs off the main thread and returns the raw reply text, or null if anything in the
         * request throws.
         */
        protected String doInBackground(String... args) {
            String serverInfo = null;
            try {
                Map<String , String> map = new HashMap<String , String>();
                String url = "/app/desktop/login/exit.action";
                // The device id from TelephonyManager identifies the handset to the exit action.
                // An exception here is caught below and leaves serverInfo null.
                String deviceId = ((TelephonyManager) GengDuoGongNengActivity.this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                map.put("deviceId", deviceId);

                serverInfo = HttpUtils.httpPost(url, map);
                LogUtil.logDebug("待办" , serverInfo);
            } catch (Exception e) {
                Log.e(this.getClass().toString(), "初始化失败", e);
            }
            return serverInfo;
        }

        @SuppressWarnings("deprecation")
        protected void onPostExecute(final String result) {
            try {
                super.onPostExecute(result);
                JSONObject json = JsonUtils.getJSONObject(GengDuoGongNengActivity.this , result);
                // A null or unparseable reply, or one that JsonUtils.isReturnRight rejects,
                // returns without exiting, so the app stays open.
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(GengDuoGongNengActivity.this, json)) {
                    return;
                }
                // Reached only when the reply parsed and was accepted.
                CrashApplication.exitProgram();
            } catch (Exception e) {
                Log.e(this.getClass().toString(), "退出失败", e);
                ToastUtil.show(GengDuoGongNengActivity.this , "退出失败。");
            } finally {
                // Runs on every path, including the early returns above.
                ActivityUtil.closeAlertDialog();
            }
        }
    }

}
