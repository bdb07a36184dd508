/*
 * Drives the system-visit check-out screen. Setup mirrors the check-in screen: required ids from
 * the intent, a five-minute timeout, and the location, address and button fragments added on a
 * fresh start. The SetBackData callbacks fill the shared location fields, and the save item
 * requires them plus at least one entry in the inherited picPathList. AsynTask then posts
 * everything to the qiantui action, and a true result leads back to XiTongBaiFangXiangQingActivity
 * through back(). The back menu item also uses back(), so leaving by the menu always reopens the
 * detail screen.
 */
package com.bririto.emp.activies.baiFang.xiTong;

import android.app.AlertDialog;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 系统拜访签退界面<br>
 */
public class XiTongBaiFangQianTuiActivity extends BaseMenuSherlockActionBar
        implements DingWeiFragment.SetBackData {
    /**
     * Set together by setDiZhi, with jingDu taking the longitude argument and weiDu the latitude;
     * null until the first fix.
     */
    private Double jingDu;
    private Double weiDu;
    private String diZhi;
    private String dingWeiTime;
    /**
     * Read once in initActivity, then reused by back() and, for baoGaoId, by the submit as the id
     * parameter.
     */
    private String baoGaoId;
    private String xiTongId;
    private String xiTongName;
    /**
     * Carries the five-minute timeout runnable until onDestroy cancels it.
     */
    private Handler handler = new Handler();// 开启一个handler对象.

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载menu文件到当前的界面.
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        // back_save provides the menuBack and menuSave items handled below.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.menuBack:// 当点击了返回
                // Unlike a plain finish, this opens the detail screen with the same ids.
                back();
                break;
            case R.id.menuSave:

                // Same completeness rule as check-in: address, both coordinates and fix time must
                // all be present before anything is sent.
                if (StringUtils.isEmpty(diZhi) || diZhi == null || jingDu == null || weiDu == null || StringUtils.isEmpty(dingWeiTime)) {
                    ToastUtil.show(this, "没有定位信息，请重新定位后再提交。");
                    return super.onOptionsItemSelected(item);
                }
                // Refuses to submit with an empty photo list.
                if (picPathList.size() == 0) {
                    ToastUtil.show(this, "没有采集图片，请拍照后再提交。");
                    return super.onOptionsItemSelected(item);
                }

                // The dialog stays up until AsynTask.onPostExecute closes it in its finally block.
                ActivityUtil.showAlertDialog(this);
                new AsynTask().execute();

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fires after five minutes with a non-cancelable dialog; confirming finishes the activity.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            new AlertDialog.Builder(XiTongBaiFangQianTuiActivity.this).setCancelable(false).setTitle("提示").setMessage("填写超时,将离开此页面").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XiTongBaiFangQianTuiActivity.this.finishActivity();
                }
            }).show();
        }
    };

    private void back() {
        // Carries currentTab and baiFangRiQi over from the intent that opened this screen,
        // together with the three ids.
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
        layoutResID = R.layout.activity_shang_ban_da_ka;
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout before nulling the fields, so no dialog appears after
        // destruction and a repeated call does nothing.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;
        }
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            // A missing or empty extra stops setup with a toast, leaving the timer unstarted and
            // no fragments added.
            baoGaoId = getIntent().getStringExtra("baoGaoId");
            if (StringUtils.isEmpty(baoGaoId)) {
                ToastUtil.show("报告id为空");
                return;
            }
            xiTongId = getIntent().getStringExtra("xiTongId");
            if (StringUtils.isEmpty(xiTongId)) {
                ToastUtil.show("系统id为空");
                return;
            }
            xiTongName = getIntent().getStringExtra("xiTongName");
            if (StringUtils.isEmpty(xiTongName)) {
                ToastUtil.show("系统名称为空");
                return;
            }

            // 提醒
            ToastUtil.show("请在5分钟内提交");
            handler.removeCallbacks(runnable);
            // 300000 ms equals five minutes; the preceding removeCallbacks keeps at most one
            // timeout pending.
            handler.postDelayed(runnable, 5 * 60 * 1000);

            // 如果SavedInstance为空
            if (savedInstanceState == null) {
                // Only a fresh start adds fragments, because recreated fragments come back through
                // the FragmentManager. On recreation the saved photo paths are copied into the
                // fileList extra ahead of initPaiZhaoFileList.
                new InitAsyncTask().execute();
            } else {
                ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
                if (chenlieImgs.size() > 0) {
                    getIntent().putStringArrayListExtra("fileList", chenlieImgs);
                }
            }
            // 生成或恢复照片显示界面
            initPaiZhaoFileList();
        } catch (Exception e) {
            Log.e(XiTongBaiFangQianTuiActivity.class.toString(), "初始化系统签退失败。", e);
        }
    }

    // 初始化定位、地址和打卡按钮界面
    private class InitAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Returns immediately in the background, so the transaction in onPostExecute runs on the
         * main thread once the task completes.
         */
        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                super.onPostExecute(s);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Fills the daKaMap, daKaDiZhiLayout and daKaButton containers of the shared
                // activity_shang_ban_da_ka layout.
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


    // 设置当前的地址
    @Override
    public void setDiZhi(String address, Double longitude, Double latitude, String dingWeiTime) {

        // These four fields are what the save action validates; the address is also shown in
        // daKaDiZhi when that view exists.
        this.diZhi = address;
        this.jingDu = longitude;
        this.weiDu = latitude;
        this.dingWeiTime = dingWeiTime;

        TextView daKaDiZhi = (TextView) findViewById(R.id.daKaDiZhi);
        if (daKaDiZhi != null) {
            daKaDiZhi.setText(address);
        }

    }

    // 定位图片不使用
    @Override
    public void setDingWeiTu(File file) {

    }

    @Override
    public void clean() {
        // Nulling these makes the save check fail until setDiZhi delivers a new fix; dingWeiTime
        // is not reset.
        diZhi = null;
        jingDu = null;
        weiDu = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key that initActivity restores from.
        outState.putStringArrayList("picPathList", picPathList);
        super.onSaveInstanceState(outState);
    }

    /**
     * 提交签退信息和图片
     */
    private class AsynTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread. A null, unparsable or rejected reply returns early, a JSON
            // error is toasted as a check-out failure, and the finally block closes the dialog in
            // every case.
            try {
                super.onPostExecute(s);
                JSONObject jsonObject = JsonUtils.getJSONObject(XiTongBaiFangQianTuiActivity.this, s);
                if (jsonObject == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(XiTongBaiFangQianTuiActivity.this, jsonObject)) {
                    return;
                }
                Boolean result = jsonObject.getBoolean("result");
                String msg = jsonObject.getString("msg");
                // A true result opens the detail screen; the msg from the server is toasted
                // whether or not result is true.
                if (result) {
                    back();
                }
                ToastUtil.show(XiTongBaiFangQianTuiActivity.this, msg);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "系统拜访签退失败。", e);
                ToastUtil.show(XiTongBaiFangQianTuiActivity.this, "系统拜访签退失败。");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Posts address, coordinates, fix time and id as text parts under qianTui names to the
            // check-out action. Failures are logged and yield null for onPostExecute.
            String result;
            try {
                String url = "/app/yidongyingxiao/xitongbaifang/xitongbaifang/xitongbaifang-qiantui.action";
                HttpPostUtil http = new HttpPostUtil(url);
                http.addTextParameter("qianTuiDiZhi", diZhi);
                http.addTextParameter("qianTuiLongitude", "" + String.valueOf(jingDu));
                http.addTextParameter("qianTuiLatitude", "" + String.valueOf(weiDu));
                http.addTextParameter("qianTuiDingWeiTime", dingWeiTime + "");
                http.addTextParameter("id", baoGaoId);
                // Skips paths whose file is gone. Each remaining file adds a files part and a
                // fileNames entry with the same name, so the two lists stay the same length.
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
                Log.e(XiTongBaiFangQianTuiActivity.class.toString(), "系统拜访签退失败", e);
                return null;
            }
            return result;
        }

    }


}
