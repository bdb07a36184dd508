/*
 * Runs the second attendance screen and mirrors ShangBanDaKaActivity, except that saving uploads
 * without a confirmation dialog and posts to the xiaban action. On first creation, InitAsyncTask
 * places the location, address, photo and button fragments, and their callbacks fill diZhi,
 * jingDu, weiDu, dingWeiTime and paiZhaoPic. Saving checks those fields, opens a progress dialog
 * and starts AsynTask, whose result either returns to KaoQinGuanLiActivity or shows the failure. A
 * five-minute timer posted in initActivity forces the user out if nothing is submitted, and
 * onDestroy cancels it.
 */
package com.bririto.emp.activies.baiFang.kaoQin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuOnlySherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.common.DingWeiFragment;
import com.bririto.emp.activies.common.OnePicFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 下班打卡
 */
public class XiaBanDaKaActivity extends BaseMenuOnlySherlockActionBar implements DingWeiFragment.SetBackData, OnePicFragment.PicInterface {

    /**
     * Filled only through setDiZhi; the save item refuses to submit while any of these four is
     * null or empty.
     */
    private String diZhi;
    private Double jingDu;
    private Double weiDu;
    private String dingWeiTime;
    // 拍照图片
    private File paiZhaoPic;

    /**
     * Holds the pending timeout runnable until onDestroy removes it and nulls both fields.
     */
    private Handler handler = new Handler();
    // 超过5分钟没提交，提示退出界面
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Shown on the main thread once the five minutes pass; because it is non-cancelable,
            // confirming and finishing is the only way to dismiss it.
            new AlertDialog.Builder(XiaBanDaKaActivity.this)
                    .setCancelable(false)
                    .setTitle("提示")
                    .setMessage("填写超时,将离开此页面")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishActivity();
                        }
                    })
                    .show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 得到当前选中的MenuItem的ID
        int id = item.getItemId();
        switch (id) {
            case R.id.menuBack:
                finishActivity();
                break;
            case R.id.menuSave:
                // Location is validated before the photo, and the photo file must still exist on
                // disk, not just have a stored path.
                if (StringUtils.isEmpty(diZhi) || diZhi == null || jingDu == null || weiDu == null || StringUtils.isEmpty(dingWeiTime)) {
                    ToastUtil.show(XiaBanDaKaActivity.this, "没有定位信息，请重新定位后再提交。");
                } else if (paiZhaoPic == null || !paiZhaoPic.exists()) {
                    ToastUtil.show(XiaBanDaKaActivity.this, "没有打卡图片，请拍照后再提交。");
                } else {
                    // Unlike the other submit screen, there is no confirmation step: a valid save
                    // opens the progress dialog and starts the upload at once.
                    ActivityUtil.showAlertDialog(XiaBanDaKaActivity.this);
                    new AsynTask().execute();
                }
                break;
            default:
                break;
        }
        // The base class receives every item after the switch, including back and save.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setLayoutResID() {
        // Uses the same layout as ShangBanDaKaActivity, so both screens rely on the same view ids,
        // such as daKaMap, daKaDiZhi and fuJianTiShi.
        layoutResID = R.layout.activity_shang_ban_da_ka;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal, the delayed runnable could still fire and build a dialog for an
        // activity that is already destroyed.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;
        }
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            findViewById(R.id.fuJianTiShi).setVisibility(View.GONE);
            ToastUtil.show("请在5分钟内提交");
            // 超过5分钟没提交，提示退出界面
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000 * 60 * 5);
            // On recreation the restored fragments are kept, so they are added only when there is
            // no saved state.
            if (savedInstanceState == null) {
                new InitAsyncTask().execute();
            }
        } catch (Exception e) {
            Log.e(XiaBanDaKaActivity.class.toString(), "初始化下班打卡界面失败。", e);
        }
    }

    /**
     * 设置地址
     *
     * @param diZhi
     * @param jingDu
     * @param weiDu
     * @param dingWeiTime
     */
    @Override
    public void setDiZhi(String diZhi, Double jingDu, Double weiDu, String dingWeiTime) {
        // Updates the fields read by the upload and mirrors diZhi into daKaDiZhi only if that view
        // can be found.
        this.diZhi = diZhi;
        this.jingDu = jingDu;
        this.weiDu = weiDu;
        this.dingWeiTime = dingWeiTime;
        TextView daZhiView = (TextView) findViewById(R.id.daKaDiZhi);
        if (daZhiView != null) {
            daZhiView.setText(diZhi);
        }

    }

    /**
     * 设置拍照图片
     *
     * @param file
     */
    @Override
    public void setPicPath(File file) {
        paiZhaoPic = file;
    }

    /**
     * 设置定位图
     *
     * @param dingWeiPic
     */
    @Override
    public void setDingWeiTu(File dingWeiPic) {
        // Shares paiZhaoPic with setPicPath, so the last of the two callbacks decides which file
        // is uploaded.
        paiZhaoPic = dingWeiPic;
    }

    // 清空定位信息
    @Override
    public void clean() {
        // Clearing diZhi blocks saving until a new location arrives through setDiZhi.
        diZhi = null;
        jingDu = null;
        weiDu = null;
    }

    private class AsynTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String xiaBanJieGuo = null;

            try {
                // The Doubles are turned into text by concatenation; for example, 30.25 is sent as
                // "30.25".
                Map<String, String> parasMap = new HashMap<String, String>();
                parasMap.put("diZhi", diZhi);
                parasMap.put("jingDu", jingDu + "");
                parasMap.put("weiDu", weiDu + "");
                parasMap.put("dingWeiTime", dingWeiTime + "");
                parasMap.put("fileName", "11.jpg");

                // 上传路径
                String url = "http://" + CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "") + "/bririto/app/hr/kaoqin/kaoqin/kaoqin-add-xiaban.action";
                // The photo is sent as the picFile part; fileName is a fixed value, independent of
                // the local file name.
                Map<String, File> files = new HashMap();
                files.put("picFile", paiZhaoPic);
                xiaBanJieGuo = HttpUtils.uploadSubmit(url, parasMap, files);
                Log.e("dakaJieGuo==", xiaBanJieGuo);
            } catch (Exception e) {
                // Errors are logged and turned into a null result, which onPostExecute handles
                // like any other response.
                LogUtil.logError(this.getClass().toString(), "下班打卡失败", e);
                return null;
            }
            return xiaBanJieGuo;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                super.onPostExecute(s);
                // A null jobj gives the long failure toast; otherwise a missing result or msg key
                // throws, and the catch below takes over.
                JSONObject jobj = JsonUtils.getJSONObject(XiaBanDaKaActivity.this, s);
                if (jobj == null) {
                    ActivityUtil.closeAlertDialog();
                    Toast.makeText(XiaBanDaKaActivity.this,
                            "考勤失败，服务器无返回数据。", Toast.LENGTH_LONG).show();
                } else {
                    Boolean result = jobj.getBoolean("result");
                    String msg = jobj.getString("msg");
                    ActivityUtil.closeAlertDialog();
                    // A successful result returns to KaoQinGuanLiActivity, and msg is shown
                    // whether the result is true or false.
                    if (result) {
                        ActivityUtil.startActivityClean(XiaBanDaKaActivity.this, KaoQinGuanLiActivity.class, null);
                    }
                    Toast.makeText(XiaBanDaKaActivity.this,
                            msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Closes the progress dialog opened in onOptionsItemSelected, so a parse error
                // does not leave it on screen.
                ActivityUtil.closeAlertDialog();
                LogUtil.logError(this.getClass().toString(), "下班打卡失败", e);
                ToastUtil.show("下班打卡失败");
            }
        }
    }

    /**
     * 初始化
     */
    private class InitAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Nothing runs in the background; the task only delays adding the fragments until
            // onPostExecute runs on the main thread.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                super.onPostExecute(s);
                //定位和地址Fragment
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Adds the location, address, photo and button fragments in a single transaction
                // and commit.
                fragmentTransaction.add(R.id.daKaMap, new DingWeiFragment());
                fragmentTransaction.add(R.id.daKaDiZhiLayout, new DaKaDiZhiFragment());
                fragmentTransaction.add(R.id.daKaPic, new OnePicFragment());
                fragmentTransaction.add(R.id.daKaButton, new DaKaButtonFragment());
                fragmentTransaction.commit();

            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "初始化失败", e);
                ToastUtil.show("初始化失败");
            }
        }
    }
}
