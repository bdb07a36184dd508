/*
 * Drives the system-visit check-in screen. initActivity reads baoGaoId, xiTongId and xiTongName
 * from the launching intent and starts a five-minute timeout. On a fresh start it also adds the
 * location, address and button fragments. The SetBackData callbacks fill or clear the shared
 * fields diZhi, jingDu, weiDu and dingWeiTime, which the save item checks together with the
 * inherited picPathList. AsynTask then posts them with the photos to the check-in action, and a
 * true result moves on to XiTongBaiFangXiangQingActivity through back().
 */
package com.bririto.emp.activies.baiFang.xiTong;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements DingWeiFragment.SetBackData so location results reach this activity through setDiZhi,
 * setDingWeiTu and clean.
 */
public class XiTongBaiFangDaKaActivity extends BaseMenuSherlockActionBar implements DingWeiFragment.SetBackData {
    /**
     * Location state filled by setDiZhi: jingDu takes the longitude argument and weiDu the
     * latitude. All four stay null until a fix arrives, and every one must be set before saving is
     * accepted.
     */
    private Double jingDu;
    private Double weiDu;
    private String diZhi;
    private String dingWeiTime;
    /**
     * Kept from the intent so back() can pass them on, and so AsynTask can send baoGaoId as the id
     * parameter.
     */
    private String baoGaoId;
    private String xiTongId;
    private String xiTongName;
    /**
     * Holds the pending five-minute timeout; onDestroy removes the callback and nulls both fields.
     */
    private Handler handler = new Handler();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menuBack:// 当点击了返回
                // In this screen back only finishes the activity and does not open the detail
                // screen.
                this.finishActivity();
                break;
            case R.id.menuSave:
                // Location must be complete (non-empty address, both coordinates, non-empty fix
                // time), otherwise a toast asks for relocation and nothing is sent.
                if (StringUtils.isEmpty(diZhi) || diZhi == null || jingDu == null || weiDu == null || StringUtils.isEmpty(dingWeiTime)) {
                    ToastUtil.show(this, "没有定位信息，请重新定位后再提交。");
                    return super.onOptionsItemSelected(item);
                }
                // At least one photo path is required; picPathList is inherited from the base
                // activity.
                if (picPathList.size() == 0) {
                    ToastUtil.show(this, "没有采集图片，请拍照后再提交。");
                    return super.onOptionsItemSelected(item);
                }

                // The progress dialog opened here is closed in the finally block of
                // AsynTask.onPostExecute, whether the submit succeeds or fails.
                ActivityUtil.showAlertDialog(this);
                new AsynTask().execute();

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Timeout action posted by initActivity: a non-cancelable dialog whose only button finishes
     * the activity, so the form cannot be kept open past five minutes.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            new AlertDialog.Builder(XiTongBaiFangDaKaActivity.this).setCancelable(false).setTitle("提示").setMessage("填写超时,将离开此页面").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XiTongBaiFangDaKaActivity.this.finishActivity();
                }
            }).show();
        }
    };

    private void back() {
        // Builds the detail screen's extras from the original intent's currentTab and baiFangRiQi
        // plus the three ids kept in fields.
        Map paramMap = new HashMap<String, String>();
        paramMap.put("currentTab", this.getIntent().getStringExtra("currentTab"));

        LogUtil.logDebug("baogaoId=" + baoGaoId + ",dealerName=" + xiTongName);
        paramMap.put("baoGaoId", baoGaoId);
        paramMap.put("xiTongName", xiTongName);
        paramMap.put("xiTongId", xiTongId);
        paramMap.put("baiFangRiQi", this.getIntent().getStringExtra("baiFangRiQi"));
        ActivityUtil.startActivityClean(this, XiTongBaiFangXiangQingActivity.class, paramMap);
    }

    @Override
    public void setLayoutResID() {
        this.layoutResID = R.layout.activity_shang_ban_da_ka;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;
        }
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        // Each of the three extras is required. If one is empty, a toast names it and the method
        // returns before the timer, fragments or photo list are set up.
        try {
            Intent intent = getIntent();
            baoGaoId = intent.getStringExtra("baoGaoId");
            if (StringUtils.isEmpty(baoGaoId)) {
                ToastUtil.show("报告id为空");
                return;
            }
            xiTongId = intent.getStringExtra("xiTongId");
            if (StringUtils.isEmpty(xiTongId)) {
                ToastUtil.show("系统id为空");
                return;
            }
            xiTongName = intent.getStringExtra("xiTongName");
            if (StringUtils.isEmpty(xiTongName)) {
                ToastUtil.show("系统名称为空");
                return;
            }

            // 提醒
            ToastUtil.show("请在5分钟内提交");
            handler.removeCallbacks(runnable);
            // 5 * 60 * 1000 = 300000 ms, the five minutes announced in the toast; removing the
            // callback first keeps a single pending timeout.
            handler.postDelayed(runnable, 5 * 60 * 1000);
            // Fragments are added only on a fresh start because the FragmentManager restores them
            // after recreation, and adding them again would duplicate them. On recreation the
            // saved photo paths are instead put back as the fileList extra before
            // initPaiZhaoFileList runs.
            if (savedInstanceState == null) {
                new InitAsyncTask().execute();
            }
            // 重新生成或恢复图片路径信息
            else {
                ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
                if (chenlieImgs.size() > 0) {
                    getIntent().putStringArrayListExtra("fileList", chenlieImgs);
                }
            }
            // 生成或恢复照片显示界面
            initPaiZhaoFileList();
        } catch (Exception e) {
            Log.e(XiTongBaiFangDaKaActivity.class.toString(), "初始化系统打卡界面失败。", e);
        }
    }

    /**
     * Does no background work; it only defers the fragment transaction to onPostExecute on the
     * main thread, after initActivity has returned.
     */
    private class InitAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                super.onPostExecute(s);

                // 添加定位、地址和打卡按钮界面
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The three fragments fill the daKaMap, daKaDiZhiLayout and daKaButton containers
                // of activity_shang_ban_da_ka.
                fragmentTransaction.add(R.id.daKaMap, new DingWeiFragment());
                fragmentTransaction.add(R.id.daKaDiZhiLayout, new DaKaDiZhiFragment());
                fragmentTransaction.add(R.id.daKaButton, new DaKaButtonFragment());
                fragmentTransaction.commit();
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
                ToastUtil.show("初始化失败");
            }
        }
    }

    @Override
    public void setDiZhi(String address, Double longitude, Double latitude, String dingWeiTime) {
        this.diZhi = address;
        this.jingDu = longitude;
        this.weiDu = latitude;
        this.dingWeiTime = dingWeiTime;

        TextView daKaDiZhi = (TextView) findViewById(R.id.daKaDiZhi);
        if (daKaDiZhi != null) {
            daKaDiZhi.setText(address);
        }
        System.out.println(address + "jingDu" + longitude + "weiDu" + latitude + "dingWeiTime" + dingWeiTime);
    }

    @Override
    public void setDingWeiTu(File file) {

    }

    @Override
    public void clean() {
        diZhi = null;
        jingDu = null;
        weiDu = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the key initActivity reads back on recreation.
        outState.putStringArrayList("picPathList", picPathList);
        super.onSaveInstanceState(outState);
    }

    private class AsynTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Sends a multipart POST to the check-in action with the address, coordinates and fix
            // time as text and baoGaoId as id. Any exception is logged and null is returned.
            String result;
            try {
                String url = "/app/yidongyingxiao/xitongbaifang/xitongbaifang/xitongbaifang-qiandao.action";
                HttpPostUtil http = new HttpPostUtil(url);
                http.addTextParameter("qianDaoDiZhi", diZhi);
                http.addTextParameter("qianDaoLongitude", "" + String.valueOf(jingDu));
                http.addTextParameter("qianDaoLatitude", "" + String.valueOf(weiDu));
                http.addTextParameter("qianDaoDingWeiTime", dingWeiTime + "");
                http.addTextParameter("id", baoGaoId);
                // Paths whose file no longer exists are skipped. Each existing file adds one files
                // part and a matching fileNames entry, so two photos give two of each.
                for (String path : picPathList) {
                    File file = new File(path);
                    if (file.exists()) {
                        http.addFileParameter("files", file, FileUtil.getFileNameFromFile(path));
                        http.addTextParameter("fileNames", FileUtil.getFileNameFromFile(path));
                    }
                }
                result = http.send();

                Log.e("系统拜访签到签退结果==", result);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "系统拜访签到失败", e);
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                super.onPostExecute(s);

                // A reply that JsonUtils cannot parse or marks as not right ends here. A missing
                // result or msg key throws and is toasted as a failure.
                JSONObject jsonObject = JsonUtils.getJSONObject(XiTongBaiFangDaKaActivity.this, s);
                if (jsonObject == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(XiTongBaiFangDaKaActivity.this, jsonObject)) {
                    return;
                }
                Boolean result = jsonObject.getBoolean("result");
                String msg = jsonObject.getString("msg");
                // Only result true navigates on through back(); the server's msg is toasted in
                // both cases.
                if (result) {
                    back();
                }
                ToastUtil.show(XiTongBaiFangDaKaActivity.this, msg);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "系统拜访签到失败", e);
                ToastUtil.show("系统拜访签到失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
