/*
 * Screen for recording one activity entry with location, description and photos. initActivity
 * starts a five-minute timer and, on a fresh start, adds the map, address and button fragments.
 * Location arrives through setDiZhi, the DingWeiFragment.SetBackData method this activity
 * implements, and clean() wipes it again. The four location fields and dingShiFlag are shared by
 * the menu handler and the submit task. Saving first checks the timer flag, the location, the
 * description and the photo count, then posts everything in AsynTask and, on success, opens
 * JinChangHuoDongQingKuangActivity with the same id and wdName.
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

/**
 * 活动情况 增加Activity
 *
 */
public class JinChangHuoDongQingKuangAddActivity extends BaseMenuSherlockActionBar implements DingWeiFragment.SetBackData {

    //地址
    private String diZhi;
    //经度
    private Double jingDu;
    //纬度
    private Double weiDu;
    //定位时间
    private String dingWeiTime;
    //是否定时执行flag
    private Boolean dingShiFlag = true;

    //备注
    private TextView remark;


    /*****************************Menu Begin*******************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The back_save menu supplies the two items handled in onOptionsItemSelected: menuBack and
        // menuSave.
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
                // dingShiFlag turns false only when the user picks cancel in the timeout dialog;
                // the screen then stays open but can never submit.
                if(!dingShiFlag){
                    ToastUtil.show(this, "填写超时,不能提交");
                    break;
                }
                // All four location values come from setDiZhi and are nulled by clean(), so a
                // fresh location must arrive after any reset before submitting.
                if (StringUtils.isEmpty(diZhi) || diZhi == null || jingDu == null || weiDu == null || StringUtils.isEmpty(dingWeiTime)) {
                    ToastUtil.show(this, "没有定位信息，请重新定位后再提交。");
                    break;
                }
                if (remark == null || StringUtils.isEmpty(remark.getText().toString())) {
                    ToastUtil.show(this, "活动描述不能为空。");
                    break;
                }
                // picPathList is inherited and filled from the photo list set up by
                // initPaiZhaoFileList; at least one photo is required.
                if(picPathList.size() == 0){
                    ToastUtil.show(this, "没有采集图片，请拍照后再提交。");
                    break;
                }
                // The progress dialog opened here is closed in the finally block of
                // AsynTask.onPostExecute, whatever the result.
                ActivityUtil.showAlertDialog(this);
                new AsynTask().execute();
                break;
            default:
                break;
        }

        // The base class still gets the event after either item is handled here.
        return super.onOptionsItemSelected(item);
    }


    /**
     * 返回
     */
    private void back(){
        finishActivity();
    }




    /**
     * 设置布局
     */
    @Override
    public void setLayoutResID() {
        layoutResID = R.layout.activity_huo_dong_qing_kuang;
    }


    /**
     * Created during construction, so the timeout runnable is posted to the thread that built the
     * activity, which is the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Fires once, five minutes after initActivity; confirm closes the screen, while cancel keeps
     * it open but sets dingShiFlag to false so saving is refused.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            new AlertDialog.Builder(JinChangHuoDongQingKuangAddActivity.this).setCancelable(false).setTitle("提示")
                    .setMessage("填写超时,将离开此页面").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishActivity();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dingShiFlag = false;
                }
            }).show();
        }
    } ;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending callback stops the timeout dialog from being built for a destroyed
        // activity; nulling both makes a repeated call skip this block.
        if(handler != null){
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;
        }
    }

        /*********************************Init Begin*****************************/
    /**
     * 初始化界面
     * @param savedInstanceState 回调参数
     */
    @Override
    public void initActivity(Bundle savedInstanceState)  {
        try {

            remark = (TextView)  findViewById(R.id.remark);
            ToastUtil.show("请在5分钟内提交");
            // Clearing first means a second initActivity never leaves two timers running;
            // 1000*60*5 is 300000 ms, the five minutes named in the toast.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000*60*5);
            // On recreation the fragment manager brings back the added fragments and
            // onRestoreInstanceState rebuilds the photo list, so both steps run only on a fresh
            // start.
            if(savedInstanceState == null ){
                initPaiZhaoFileList();
                new InitViewAsyncTask().execute();
            }

        }catch (Exception e){
            Log.e(JinChangHuoDongQingKuangAddActivity.class.toString(), "初始化失败。", e);
        }
    }
    /**
     * 初始化view异步任务
     *
     */
    private class InitViewAsyncTask extends AsyncTask<String,String,String>{

        /**
         * No background work; the task only moves the fragment transaction to onPostExecute on the
         * main thread, after initActivity has returned.
         */
        @Override
        protected String doInBackground(String... args) {

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                super.onPostExecute(s);
                FragmentManager fragmentManager  = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // DingWeiFragment goes into daKaMap; the location values used on save come through
                // this activity's setDiZhi.
                fragmentTransaction.add(R.id.daKaMap, new DingWeiFragment());
                fragmentTransaction.add(R.id.daKaDiZhiLayout, new DaKaDiZhiFragment());
                fragmentTransaction.add(R.id.daKaButton, new DaKaButtonFragment());
                fragmentTransaction.commit();
            }catch (Exception e){
                LogUtil.logError(getClass().toString(), "初始化失败", e);
                ToastUtil.show("初始化失败");
            }

        }
    }



  /******************************* Service Begin ************************************/
      /**
     * 提交异步任务类
     */
    private class AsynTask extends AsyncTask<String,Integer,String> {

        @Override
        protected String doInBackground(String... args) {
            String dakaJieGuo = null;
            try{
                String url = "/app/sale/approach/approach-zhiXing-add.action";
                HttpPostUtil postUtil = new HttpPostUtil(url);
                // The record id comes from the launching intent and is forwarded unchanged to the
                // list screen on success.
                postUtil.addTextParameter("id",getIntent().getStringExtra("id"));
                postUtil.addTextParameter("diZhi",diZhi);
                // The save checks guarantee non-null coordinates here, so these become decimal
                // text rather than the string "null".
                postUtil.addTextParameter("jingDu",""+String.valueOf(jingDu));
                postUtil.addTextParameter("weiDu",""+String.valueOf(weiDu));
                postUtil.addTextParameter("dingWeiShiJian",""+dingWeiTime);
                postUtil.addTextParameter("zhiXingQingKuang",remark.getText().toString());
                // setFiles is inherited and attaches the collected photos under the field name
                // fileNames.
                setFiles(postUtil, "fileNames" );
                // If building or sending fails, the exception is logged and dakaJieGuo stays null,
                // which is what onPostExecute then parses.
                dakaJieGuo = postUtil.send();
                Log.e("dakaJieGuo==", dakaJieGuo);

            }catch (Exception e){
                LogUtil.logError(getClass().toString(), "签到失败", e);
            }

            return dakaJieGuo;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                super.onPostExecute(s);
                // A null or malformed reply returns early; the finally block still closes the
                // progress dialog.
                JSONObject json = JsonUtils.getJSONObject(JinChangHuoDongQingKuangAddActivity.this, s);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(JinChangHuoDongQingKuangAddActivity.this, json)) {
                    return;
                }
                // getBoolean and getString throw when result or msg is missing, which lands in the
                // catch and shows the failure toast.
                Boolean result = json.getBoolean("result");
                String msg = json.getString("msg");
                ActivityUtil.closeAlertDialog();
                // Only a true result opens the list activity; msg is shown as a toast either way.
                if(result){
                    Intent intent = new Intent(JinChangHuoDongQingKuangAddActivity.this, JinChangHuoDongQingKuangActivity.class);
                    intent.putExtra("id",getIntent().getStringExtra("id"));
                    intent.putExtra("wdName",getIntent().getStringExtra("wdName"));
                    ActivityUtil.startActivityClean(JinChangHuoDongQingKuangAddActivity.this, intent);
                }
                ToastUtil.show(JinChangHuoDongQingKuangAddActivity.this, msg);

            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "签到失败", e);
                ToastUtil.show("签到失败");
            } finally {
                // Runs on every path, including the early returns, so the dialog from the save
                // handler is always dismissed.
                ActivityUtil.closeAlertDialog();
            }
        }

    }



    /***************************Service End*******************************/
    /***************************SelfMethod Begin*******************************************/

    /**
     * 设置地址 经度 纬度 定位时间
     * @param diZhi 地址
     * @param jingDu 经度
     * @param weiDu  纬度
     * @param dingWeiTime 定位时间
     */
    @Override
    public void setDiZhi(String diZhi, Double jingDu, Double weiDu, String dingWeiTime) {
        // These are the values the save checks and AsynTask read; storing them here is what makes
        // a submit possible.
        this.diZhi = diZhi;
        this.jingDu = jingDu;
        this.weiDu = weiDu;
        this.dingWeiTime = dingWeiTime;
        // The address view is only looked up, not required: if it is not in the hierarchy yet, the
        // text is skipped but the values are still stored.
        TextView daZhiView = (TextView) findViewById(R.id.daKaDiZhi);
        if(daZhiView != null){
            daZhiView.setText(diZhi);
        }
    }

    /**
     * 设置地址图
     * @param dingWeiTu 地址图
     */
    @Override
    public void setDingWeiTu(File dingWeiTu) {

    }


    @Override
    public void clean() {
        // Wiping the location forces the save check to reject submission until setDiZhi supplies
        // new values.
        diZhi = null;
        //经度
        jingDu = null;
        //纬度
        weiDu = null;
        //定位时间
        dingWeiTime = null;
    }


    /** 保持 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Only the description and photo paths are saved; location and the timer flag are not, so
        // after recreation the screen needs a new location.
        outState.putString("remark",remark.getText().toString());
        outState.putStringArrayList("picPathList",picPathList);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // remark was assigned in initActivity, which runs before this restore callback.
        remark.setText(savedInstanceState.getString("remark"));
        ArrayList<String> chenlieImgs= savedInstanceState.getStringArrayList("picPathList");
        // Restored photo paths are put back into the fileList extra so initPaiZhaoFileList can
        // rebuild the list from the intent; an empty list leaves the extra alone.
        if(chenlieImgs.size() >0) {
            getIntent().putStringArrayListExtra("fileList", chenlieImgs);
        }
        initPaiZhaoFileList();
    }

    /***************************SelfMethod End*******************************************/
}
