/*
 * Lets the user look up a 12-character number, typed into the EditText or read by the barcode
 * scanner, and shows the result in a BianHaoChaXunFragment placed in R.id.listInfo. Both paths
 * call showProcess and then the fragment's search, and the fragment calls back searchFinish when
 * its request ends, which closes the progress display. The fragment field is shared by both click
 * listeners and onActivityResult, so initActivity must set it before any search runs. The back
 * menu item reopens the ZongHeChaXunActivity list screen through ActivityUtil.startActivityClean.
 */
package com.bririto.emp.activies.zongHe.bianHao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.core.zxing.MipcaActivityCapture;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.kaoQin.ShangBanDaKaActivity;
import com.bririto.emp.activies.zongHe.ZongHeChaXunActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 取得编号
 *
 */
public class BianHaoChaXunActivity extends BaseMenuSherlockActionBar implements BianHaoChaXunFragment.SearchFinish {

    /**
     * Request Code for scan bar
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    private EditText number;
    private Button search;
    private BianHaoChaXunFragment zongHeChaXunFragment;

    @Override
    public void setLayoutResID() {
        this.layoutResID = R.layout.activity_zong_he_cha_xun;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        // Fields and listeners are set up on every start; the result fragment is added only on a
        // fresh start.
        try {
            // On a fresh start a new fragment is created and added below. After recreation the
            // system has already restored the old one, so it is found by its container id instead,
            // which keeps search calls aimed at the fragment that is on screen.
            zongHeChaXunFragment = savedInstanceState == null ? new BianHaoChaXunFragment()
                    : (BianHaoChaXunFragment) getSupportFragmentManager().findFragmentById(R.id.listInfo);
            number = (EditText) findViewById(R.id.number);
            search = (Button) findViewById(R.id.search);
            processBarLayout = (LinearLayout) findViewById(R.id.processBarLayout);
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String numberString = number.getText().toString();
                        // Only the length is checked: an entry of 12 or more characters is
                        // searched as typed, while an 11-character one only gets the toast and
                        // sends no request.
                        if (numberString.length() < 12) {
                            ToastUtil.show(BianHaoChaXunActivity.this, "请输入12位编号");
                        } else {
                            // The progress display opens before the request so that searchFinish
                            // has something to close.
                            showProcess(BianHaoChaXunActivity.this);
                            zongHeChaXunFragment.search(numberString);
                        }
                    } catch (Exception e) {
                        LogUtil.logError(getClass().toString(), "查询出错。", e);
                        ToastUtil.show(BianHaoChaXunActivity.this, "查询出错。");
                    }
                }
            });
            ImageView saoYiSao = (ImageView) findViewById(R.id.saoYiSao);
            saoYiSao.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // 打开扫描界面扫描条形码或二维码
                        Intent openCameraIntent = new Intent();
                        openCameraIntent.setClass(BianHaoChaXunActivity.this, MipcaActivityCapture.class);
                        // The scanner's title extra comes from the current action bar title and
                        // its name extra from a string resource, and the scan comes back through
                        // onActivityResult under SCANNIN_GREQUEST_CODE.
                        openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        openCameraIntent.putExtra("title", getActionBar().getTitle());
                        openCameraIntent.putExtra("name", getString(R.string.barcode_text));
                        startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
                    } catch (Exception e) {
                        LogUtil.logError(getClass().toString(), "初始化条码扫描失败", e);
                        ToastUtil.show("初始化条码扫描失败");
                    }
                }
            });
            // Adding the fragment only when savedInstanceState is null avoids stacking a second
            // copy in R.id.listInfo after recreation.
            if (savedInstanceState == null) {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction beginTransaction = manager.beginTransaction();
                beginTransaction.add(R.id.listInfo, zongHeChaXunFragment);
                beginTransaction.commit();
            }
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "初始化失败", e);
            ToastUtil.show(this, "初始化失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    //显示扫描到的内容
                    String numberString = data.getExtras().getString("result");
                    // Scanned text is cut to its first 12 characters, so a 15-character code keeps
                    // characters 1 to 12, and both the field and the search use the shortened
                    // value.
                    if (numberString.length() > 12) {
                        numberString = numberString.substring(0, 12);
                    }
                    number.setText(numberString);
                    //开始处理扫描的结果
                    if (!numberString.isEmpty()) {
                        showProcess(this);
                        zongHeChaXunFragment.search(numberString);
                    }
                }
                break;
        }
    }

    @Override
    public void searchFinish() {
        // The fragment calls this from its finally block, so the progress display closes after a
        // success, an error reply or an exception.
        closeProcess();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getSupportMenuInflater();
            inflater.inflate(R.menu.back, menu);
            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            LogUtil.logError(ShangBanDaKaActivity.class.toString(), "初始化菜单失败", e);
            return super.onCreateOptionsMenu(menu);
        }
    }

    /**
     * 菜单项的处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            Map<String, String> parameters = new HashMap<String, String>();
            switch (id) {
                case R.id.menuBack: {
                    // The back item opens the list screen with an empty parameter map and then
                    // still passes the item to the superclass.
                    ActivityUtil.startActivityClean(this, ZongHeChaXunActivity.class, parameters);
                    break;
                }
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            LogUtil.logError(ShangBanDaKaActivity.class.toString(), "操作失败", e);
            return super.onOptionsItemSelected(item);
        }
    }

}
