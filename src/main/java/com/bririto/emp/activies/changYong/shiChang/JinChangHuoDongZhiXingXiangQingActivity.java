/*
 * Detail view of one activity entry. initActivity fills the header fields from intent extras set
 * by the list row, then InitTask fetches the entry by id for its address, map coordinates and
 * attached files. Tapping the map image opens BasicMapActivity with the location copied into the
 * shared args map.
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

/**
 * 活动情况 执行详情
 *
 */
public class JinChangHuoDongZhiXingXiangQingActivity extends BaseMenuSherlockActionBar {
    /**临时保存数据**/
     private Map<String, String> args = new HashMap<String, String>();

    /** 设置布局 */
    @Override
    protected void setLayoutResID() {
        layoutResID = R.layout.activity_huo_dong_xiang_qing;
    }
    /**
     * 初始化
     *
     * @param savedInstanceState 回调参数
     */
    @Override
    protected void initActivity(Bundle savedInstanceState) {

        try {

            Intent intent = getIntent();

            // These extras come from the row data built in JinChangHuoDongQingKuangListFragment;
            // wdName shows the site name, not the submitter.
            TextView empNameView = (TextView) findViewById(R.id.nameView);
            empNameView.setText(intent.getStringExtra("wdName"));

            TextView tianBaoRen = (TextView) findViewById(R.id.tianBaoRen);
            tianBaoRen.setText(intent.getStringExtra("empName"));

            TextView tianBaoShiJian = (TextView) findViewById(R.id.tianBaoShiJian);
            tianBaoShiJian.setText(intent.getStringExtra("date"));

            TextView beiZhu = (TextView) findViewById(R.id.beiZhu);
            beiZhu.setText(intent.getStringExtra("remark"));

            // This dialog is closed in the finally block of InitTask.onPostExecute, whatever the
            // outcome.
            ActivityUtil.showAlertDialog(this);
            new InitTask().execute();
        } catch (Exception e) {
            LogUtil.logError(JinChangHuoDongZhiXingXiangQingActivity.class.toString(), "初始化失败。", e);
            ToastUtil.show("初始化失败。");
        }
    }

    /*****************************Menu Begin*******************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back, menu);
        // Returns true directly instead of the base result, so the back menu is always shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            if(item.getItemId() == R.id.menuBack){
                // The base class still receives the item after the activity is finished.
                finishActivity();
            }
        }catch (Exception e ){
            LogUtil.logError(getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }
        return super.onOptionsItemSelected(item);
    }


    private class InitTask extends AsyncTask<String,Integer,String>{

        @Override
        protected String doInBackground(String... strings) {
            String str = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                // Only the entry id is sent; every other detail field comes from the reply.
                map.put("id",  getIntent().getStringExtra("id"));
                str = HttpUtils.httpPost("/app/sale/approach/approach-zhiXing-view.action", map);
                LogUtil.logDebug("str="+str);

            }catch (Exception e ){
                Log.e(getClass().toString(), "初始化失败", e);
            }

            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                // Declared final so the click listener can read the reply later, after this method
                // has returned.
                final JSONObject json = JsonUtils.getJSONObject(JinChangHuoDongZhiXingXiangQingActivity.this, result);
                if (json == null) {
                  return;
                }
                if (!JsonUtils.isReturnRight(JinChangHuoDongZhiXingXiangQingActivity.this, json)) {
                    return;
                }
                TextView tianBaoDiDian = (TextView) findViewById(R.id.tianBaoDiDian);
                tianBaoDiDian.setText(json.getString("diZhi"));

                ImageView diTuPic = (ImageView) findViewById(R.id.diTuPic);
                diTuPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // The args field is reused on every tap; each tap overwrites the same
                            // four keys before opening the map.
                            args.put("diZhi", json.getString("diZhi"));
                            args.put("jingDu", json.getString("jingDu"));
                            args.put("weiDu", json.getString("weiDu"));
                            // The map screen's title is the location time prefixed with 定位时间：.
                            args.put("title", "定位时间：" + json.getString("dingWeiShiJian"));
                            ActivityUtil.startActivity(JinChangHuoDongZhiXingXiangQingActivity.this, BasicMapActivity.class, args);
                        }catch (Exception e ){
                            LogUtil.logError(getClass().toString(), "查看地图失败", e);
                            ToastUtil.show(JinChangHuoDongZhiXingXiangQingActivity.this, "查看地图失败");
                        }
                    }
                });

                // commonUploadFileList is inherited; if fileList is missing, getJSONArray throws
                // after the address is already set, and the failure toast is shown.
                commonUploadFileList(json.getJSONArray("fileList"));
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
                ToastUtil.show("初始化失败。");
            }finally {
                // Runs on the early returns as well, so the loading dialog never stays open.
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
