/*
 * Screen for adding a check-in: it arms a five-minute timeout, adds the location, address and
 * button fragments, and fills the type spinner from the server. The location fragment reports back
 * through setDiZhi and clean, which keep the address, coordinates and fix time in fields. Saving
 * checks those fields, the selected type and the photo path list, then posts everything as one
 * multipart request on a background task; a true "result" returns to the report list. Saved state
 * carries the type id, remark and photo paths, so the spinner and photo list can be rebuilt after
 * the activity is recreated.
 */
package com.bririto.emp.activies.baiFang.qianDao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.FileUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.HttpUtils;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到新增界面
 */
public class QianDaoAddActivity extends BaseMenuSherlockActionBar implements DingWeiFragment.SetBackData {
    /**
     * Location fields written by setDiZhi from DingWeiFragment; the save check requires all of
     * them before anything is posted.
     */
    private String diZhi;
    private Double jingDu;
    private Double weiDu;
    private String dingWeiTime;
    private Spinner leiXing;
    private TextView remark;

    /**
     * Type id from saved state; InitAsyncTask compares each fetched id with it to choose the
     * spinner row, and null leaves the placeholder row selected.
     */
    private String restoreLeiXing = null;

    private Handler handler = new Handler();

    /**
     * Posted with a 300000 ms delay from initActivity; when it fires, a non-cancelable dialog with
     * a single button finishes the activity, so the form cannot stay open past five minutes.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            new AlertDialog.Builder(QianDaoAddActivity.this)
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
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menuBack:
                this.back();
                break;
            case R.id.menuSave:
                // Checks run in order and stop at the first failure, showing one toast: location
                // data, spinner present, a selected item with non-empty text, then at least one
                // photo path.
                if (StringUtils.isEmpty(this.diZhi) || this.diZhi == null || jingDu == null || weiDu == null || StringUtils.isEmpty(this.dingWeiTime)) {
                    ToastUtil.show(this, "没有定位信息，请重新定位后再提交。");
                } else if (leiXing == null) {
                    ToastUtil.show(this, "类型为空");
                } else if (leiXing.getSelectedItem() == null || StringUtils.isEmpty(leiXing.getSelectedItem().toString())) {
                    ToastUtil.show(this, "请选择签到类型再提交");
                } else if (picPathList.size() == 0) {
                    ToastUtil.show(this, "没有采集图片，请拍照后再提交。");
                } else {
                    // The progress dialog opened here is closed in AsynTask.onPostExecute, in its
                    // finally block.
                    ActivityUtil.showAlertDialog(this);
                    new AsynTask().execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used by the back menu item and after a successful save; reopens QianDaoHuiBaoActivity
     * through startActivityClean with an empty argument map.
     */
    private void back() {
        Class<QianDaoHuiBaoActivity> c = QianDaoHuiBaoActivity.class;
        Map<String, String> args = new HashMap<>();
        ActivityUtil.startActivityClean(this, c, args);
    }

    @Override
    public void setLayoutResID() {
        this.layoutResID = R.layout.activity_qian_dao;
    }

    /**
     * Removing the pending timeout keeps the dialog from being built for a destroyed activity;
     * nulling the handler makes this block run only once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            // 清除移除
            this.handler.removeCallbacks(this.runnable);
            this.runnable = null;
            this.handler = null;
        }
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            leiXing = (Spinner) findViewById(R.id.leiXing);
            remark = (TextView) findViewById(R.id.remark);

            ToastUtil.show("请在5分钟内提交");
            // 添加超时事件
            handler.removeCallbacks(this.runnable);
            handler.postDelayed(this.runnable, 300000L);

            // Only a fresh start adds the fragments and loads the types here; after recreation,
            // onRestoreInstanceState reloads the types and the photo list instead.
            if (savedInstanceState == null) {
                new InitViewAsyncTask().execute();
                new InitAsyncTask().execute();

                initPaiZhaoFileList();
            }
        } catch (Exception e) {
            Log.e(QianDaoAddActivity.class.toString(), "初始化失败。", e);
        }
    }

    /**
     * Callback from the location fragment; the address text view is updated only if it exists in
     * the current layout.
     */
    @Override
    public void setDiZhi(String diZhi, Double jingDu, Double weiDu, String dingWeiTime) {
        this.diZhi = diZhi;
        this.jingDu = jingDu;
        this.weiDu = weiDu;
        this.dingWeiTime = dingWeiTime;

        TextView daZhiView = (TextView) findViewById(R.id.daKaDiZhi);
        if (daZhiView != null)
            daZhiView.setText(diZhi);
    }

    /**
     * The location image callback is ignored by this screen.
     */
    @Override
    public void setDingWeiTu(File dingWeiPic) {
    }

    /**
     * Clears address and coordinates, so the save check fails until setDiZhi delivers a new fix.
     */
    @Override
    public void clean() {
        this.diZhi = null;
        this.jingDu = null;
        this.weiDu = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The type is stored only when a selected item with non-empty text exists; otherwise
        // restoreLeiXing stays null after restore.
        if (leiXing != null && leiXing.getSelectedItem() != null
                && !StringUtils.isEmpty(leiXing.getSelectedItem().toString()))
            outState.putString("leiXing", leiXing.getSelectedItem().toString());
        outState.putString("remark", remark.getText().toString());

        // 存放拍照文件的绝对路径
        outState.putStringArrayList("picPathList", this.picPathList);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored photo paths go into the intent extra "fileList" only when the list is
        // non-empty, before initPaiZhaoFileList runs at the end of this method.
        ArrayList<String> chenlieImgs = savedInstanceState
                .getStringArrayList("picPathList");
        if (chenlieImgs.size() > 0)
            getIntent().putStringArrayListExtra("fileList", chenlieImgs);

        this.restoreLeiXing = savedInstanceState
                .getString("leiXing");

        remark.setText(savedInstanceState.getString("remark"));

        // Because restoreLeiXing was set just above, this reload reselects the type chosen before
        // recreation.
        new InitAsyncTask().execute();

        initPaiZhaoFileList();
    }

    // 初始化view
    private class InitViewAsyncTask extends AsyncTask<String, String, String> {

        /**
         * The background step does no work; the fragments are added in onPostExecute on the UI
         * thread.
         */
        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                // One transaction adds DingWeiFragment, DaKaDiZhiFragment and DaKaButtonFragment
                // into their three containers.
                android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                // 添加定位相关的东西
                fragmentTransaction.add(R.id.daKaMap, new DingWeiFragment());

                fragmentTransaction.add(R.id.daKaDiZhiLayout,
                        new DaKaDiZhiFragment());
                fragmentTransaction.add(R.id.daKaButton, new DaKaButtonFragment());
                fragmentTransaction.commit();

            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(),
                        "初始化失败", e);
                ToastUtil.show("初始化失败");
            }
        }
    }

    /**
     * Loads the check-in types from the add-ui endpoint with no parameters; a network failure
     * returns null, which onPostExecute hands to JsonUtils.
     */
    private class InitAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                String url = "/app/daily/qianDao/qianDao/qianDao-add-ui.action";
                result = HttpUtils.httpPost(url,
                        new HashMap<String, String>());
                LogUtil.logDebug(result);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(),
                        "初始化失败", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(QianDaoAddActivity.this, resultStr);
                if (json != null && JsonUtils.isReturnRight(QianDaoAddActivity.this, json)) {
                    JSONArray leiXings = json.getJSONArray("leiXings");
                    List<Map<String, Object>> listRoleArgs = new ArrayList<>();
                    // Row 0 is a placeholder with an empty value, so fetched item i sits at
                    // spinner position i + 1.
                    Map<String, Object> map0 = new HashMap<>();
                    map0.put("title", "请选择");
                    map0.put("value", "");
                    listRoleArgs.add(map0);

                    int selected = 0;
                    for (int i = 0; i < leiXings.length(); i++) {
                        JSONObject obj = leiXings.optJSONObject(i);
                        Map<String, Object> map = new HashMap<>();
                        map.put("title", obj.getString("name"));
                        map.put("value", obj.getString("id"));
                        // Example: if restoreLeiXing equals the id of leiXings[2], selected
                        // becomes 3; with no match or a null restoreLeiXing it stays 0, and if
                        // several ids match the last one wins.
                        if (obj.getString("id").equals(restoreLeiXing)) {
                            selected = i + 1;
                        }
                        listRoleArgs.add(map);
                    }

                    CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(QianDaoAddActivity.this, listRoleArgs);
                    leiXing.setAdapter(adapter);
                    leiXing.setSelection(selected);
                }
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(),
                        "初始化失败", e);
                ToastUtil.show(QianDaoAddActivity.this, "初始化失败。");
            }
        }
    }

    /**
     * 签到的保存
     */
    private class AsynTask extends AsyncTask<String, Integer, String> {

        /**
         * Sends address, coordinates, fix time, the selected item's text as "leiXing.id" and the
         * remark; the save check already ensured the location values are present.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                String url = "/app/daily/qianDao/qianDao/qianDao-add.action";
                HttpPostUtil postUtil = new HttpPostUtil(url);

                postUtil.addTextParameter("diZhi", diZhi);
                postUtil.addTextParameter("jingDu", "" + String.valueOf(jingDu));
                postUtil.addTextParameter("weiDu", "" + String.valueOf(weiDu));
                postUtil.addTextParameter("dingWeiShiJian", String.valueOf(dingWeiTime));
                postUtil.addTextParameter("leiXing.id", leiXing.getSelectedItem().toString());
                postUtil.addTextParameter("remark", remark.getText().toString());

                // Paths whose file no longer exists are skipped; each existing file adds a "files"
                // part and a matching "fileName" text part, in list order.
                for (String path : picPathList) {
                    File file = new File(path);
                    if (file.exists()) {
                        postUtil.addFileParameter("files", file,
                                FileUtil.getFileNameFromFile(path));
                        postUtil.addTextParameter("fileName", FileUtil.getFileNameFromFile(path));
                    }

                }

                // On any exception result stays null, which onPostExecute treats as a failed
                // parse.
                result = postUtil.send();
                Log.e("dakaJieGuo==", result);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "签到失败", e);

            }
            return result;
        }

        /**
         * A null or non-success response returns early, and the finally block still closes the
         * progress dialog; the server's msg is shown whether or not result is true, and only true
         * navigates back.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                JSONObject json = JsonUtils.getJSONObject(QianDaoAddActivity.this, result);
                if (json == null) {
                    return;
                }

                if (!JsonUtils.isReturnRight(QianDaoAddActivity.this, json)) {
                    return;
                }
                Boolean resultObj = json.getBoolean("result");
                String msg = json.getString("msg");

                ActivityUtil.closeAlertDialog();
                if (resultObj) {
                    back();
                }

                ToastUtil.show(QianDaoAddActivity.this, msg);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "签到失败", e);
                ToastUtil.show("签到失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }

}
