/*
 * Shows the details of one activity execution record in two stages. initActivity fills four text
 * views from Intent extras, opens a loading dialog and starts InitTask. InitTask posts the
 * record's "id" extra to the view endpoint on a background thread, then parses the reply on the UI
 * thread. From the reply it fills the address view, makes the map picture open BasicMapActivity
 * with that record's coordinates, and passes "fileList" to commonUploadFileList. The loading
 * dialog opened in initActivity is closed in onPostExecute's finally block.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.activity.BasicMapActivity;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 常规活动执行详情
 */
public class ChangGuiHuoDongZhiXingXiangQingActivity extends BaseMenuSherlockActionBar{
    /**
     * The map click handler reuses this map; each click overwrites the same four keys before
     * passing it to the map screen.
     */
    private Map<String, String> args = new HashMap<String, String>();

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_huo_dong_xiang_qing;
	}
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try { 
        	Intent intent = getIntent();
        	TextView empNameView =  (TextView) this.findViewById(R.id.nameView);
        	empNameView.setText(intent.getStringExtra("wdName"));

        	TextView tianBaoRen =  (TextView) findViewById(R.id.tianBaoRen);
        	tianBaoRen.setText(intent.getStringExtra("empName"));
        	
        	TextView tianBaoShiJian =  (TextView) findViewById(R.id.tianBaoShiJian);
        	tianBaoShiJian.setText(intent.getStringExtra("date"));
        	
        	TextView beiZhu =  (TextView) findViewById(R.id.beiZhu);
        	beiZhu.setText(intent.getStringExtra("remark"));
        	

            // The dialog opened here stays up until InitTask.onPostExecute closes it in its
            // finally block.
            ActivityUtil.showAlertDialog(this);
            // The task is run with an empty array; it reads the record id from the Intent itself.
            new InitTask().execute(new String[]{});
        } catch (Exception e) {
            LogUtil.logError(ChangGuiHuoDongZhiXingXiangQingActivity.class.toString(), "初始化失败。", e);
            ToastUtil.show("初始化失败。");
        }
	}
	
	/***
	 * 后台耗时操作
	 */
	private class InitTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected String doInBackground(String... params) {
			// Stays null when the request throws; onPostExecute then gets null from
			// JsonUtils.getJSONObject and returns early.
			String result = null;
			try{
				Map<String, String> map = new HashMap<String, String>();
				
				Intent intent =  getIntent();
				// The same "id" extra that identifies the record on this screen is the only
				// request parameter.
				map.put("id", intent.getStringExtra("id"));
				
				result = HttpUtils.httpPost("/app/sale/promotion/promotion-zhiXing-view.action",map);
				LogUtil.logDebug("str=" + result);
			}catch(Exception e){
				Log.e(getClass().toString(), "初始化失败", e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(final String resultStr) {
			try {
				super.onPostExecute(resultStr);
		        
		        // Both early returns still pass through the finally block, so the loading dialog
		        // closes even when parsing or the return check fails.
		        final JSONObject json = JsonUtils.getJSONObject(ChangGuiHuoDongZhiXingXiangQingActivity.this, resultStr);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(ChangGuiHuoDongZhiXingXiangQingActivity.this, json)) {
					return;
				}

		        TextView tianBaoDiDian =  (TextView) findViewById(R.id.tianBaoDiDian);
		        tianBaoDiDian.setText(json.getString("diZhi"));

		        ImageView diTuPic =  (ImageView) findViewById(R.id.diTuPic);
		        // The final json object is captured, so the coordinates are read when the user
		        // clicks; a missing key throws inside the handler and ends in a toast.
		        diTuPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
				            args.put("diZhi", json.getString("diZhi"));
				            args.put("jingDu", json.getString("jingDu"));
				            args.put("weiDu", json.getString("weiDu"));
				            // The title is the fixed prefix followed by the raw "dingWeiShiJian"
				            // value, e.g. a value T gives "定位时间：T".
				            args.put("title", "定位时间：" + json.getString("dingWeiShiJian"));
				            ActivityUtil.startActivity(ChangGuiHuoDongZhiXingXiangQingActivity.this, BasicMapActivity.class, args);
		        		} catch (Exception e) {
		        			LogUtil.logError(getClass().toString(), "查看地图失败", e);
		        			ToastUtil.show(ChangGuiHuoDongZhiXingXiangQingActivity.this, "查看地图失败");
		        		}

					}
				});
		        // This runs after the address and map handler are set, so if "fileList" is
		        // missing, those stay in place and only the error toast follows.
		        commonUploadFileList(json.getJSONArray("fileList"));
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show("初始化失败。");
			}finally{
				ActivityUtil.closeAlertDialog();
			}
		}
	}
    

	// 设置Activity加载相应的菜单
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		// Returning true makes the inflated back menu visible.
		return true;
	}
	
	//加载的菜单栏按钮事件
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		try {
			// Only the back item is handled here; every item, handled or not, is still passed to
			// the superclass afterwards.
			if (item.getItemId() == R.id.menuBack) {
				finishActivity();
			} 
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}
}
