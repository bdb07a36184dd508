/*
 * Records a visit's material check: a two-choice result (radioShi / radioFou), a text note and
 * attached photos. These are sent as one multipart post to the visit edit endpoint. Fragments are
 * added into the layout slots only on first creation. The radio and text views are looked up in
 * onStart and stored in fields that the menu handler and the upload task read. Entered values are
 * kept across recreation both in the saved bundle and in the Intent extras, which onStart reads
 * back. Save runs only when one choice is checked; a successful save returns to the visit detail
 * screen with the visit id and tab.
 */
package com.bririto.emp.activies.baiFang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuangXuanWuLiaoActivity extends BaseLiuChengSherlockActionBar {
    /**
     * Assigned in onStart, so every use below depends on onStart having run first.
     */
    private RadioButton radioShi;
    private RadioButton radioFou;
    private EditText textContent;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuBack:
                back();
                break;
            case R.id.menuSave:
                // With neither option checked nothing is sent; the upload task maps an unchecked
                // radioShi to "0", so this guard keeps an unanswered form from posting a result.
                if(radioShi.isChecked()||radioFou.isChecked()){
                    ActivityUtil.showAlertDialog(this);
                    // The dialog is closed by the task's finally block.
                    new AsynTask().execute();
                }else{
                    ToastUtil.show(this, "请选择检查结果。");
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void back() {
        // Passes back the visit id and tab this screen was opened with, so the detail screen
        // reopens the same visit.
        Map<String, String> args = new HashMap<String, String>();
        args.put("visitDailyId", getIntent().getStringExtra("visitDailyId"));
        args.put("currentTab", getIntent().getStringExtra("currentTab"));
        ActivityUtil.startActivityClean(this, WangDianBaiFangXiangQingActivity.class, args);
    }

    @Override
    public void setLayoutResID() {
        this.layoutResID = R.layout.common_four_layout;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try{
        // Photos already attached arrive as a JSON array string in "wuliaoImgs" and go to
        // setHasFiles; an absent or empty extra skips this step.
        if(getIntent().hasExtra("wuliaoImgs")){
            String fileStr = getIntent().getStringExtra("wuliaoImgs");
            if(!StringUtils.isEmpty(fileStr)){
                JSONArray filesJson = new JSONArray(fileStr);
                setHasFiles(filesJson);
            }
        }
        ((TextView)findViewById(R.id.threeTopFen)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.fourTopFen)).setVisibility(View.GONE);

        // On recreation the FragmentManager restores the fragments it already holds, so adding
        // them again would put a second copy in each slot.
        if(savedInstanceState == null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.oneLayout, new TwoRadioFragment());
            fragmentTransaction.add(R.id.twoLayout, new OneInputTextMultiFragment());
            fragmentTransaction.commit();
        }else{
            // Photo paths saved in onSaveInstanceState are put back as the "fileList" extra before
            // initPaiZhaoFileList runs, so the photo list can be rebuilt from them; an empty list
            // leaves the extra unchanged.
            ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
            if(chenlieImgs.size()>0){
                getIntent().putStringArrayListExtra("fileList", chenlieImgs);
            }
        }
        initPaiZhaoFileList();
        }catch (Exception e){
            // Failures are only logged, and the form stays open.
            Log.e(GuangXuanWuLiaoActivity.class.toString(), "初始化失败。", e);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        radioShi = (RadioButton)findViewById(R.id.radioShi);
        radioFou = (RadioButton)findViewById(R.id.radioFou);
        textContent = (EditText)findViewById(R.id.textContent);

        // A stored "正常" checks radioShi and "异常" checks radioFou; any other value leaves both
        // radios as the layout set them.
        if(intent.hasExtra("wuliaoState")){
            if("正常".equals(intent.getStringExtra("wuliaoState"))){
                radioShi.setChecked(true);
                radioFou.setChecked(false);
            }
            if("异常".equals(intent.getStringExtra("wuliaoState"))){
                radioShi.setChecked(false);
                radioFou.setChecked(true);
            }
        }
        if(intent.hasExtra("wuliao")){
            textContent.setText(intent.getStringExtra("wuliao"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bundle stores the choice as "1"/"0"; if neither is checked no choice is recorded.
        outState.putString("wuliao", textContent.getText().toString());
        // picPathList is a field this class does not declare.
        outState.putStringArrayList("picPathList", picPathList);
        if(radioShi.isChecked()){
            outState.putString("wuliaoState", "1");
        }else if(radioFou.isChecked()){
            outState.putString("wuliaoState", "0");
        }

        // The choice is also written into the Intent in display form ("正常"/"异常"), together with
        // the note, so onStart can read it back.
        Intent intent = getIntent();
        if(radioShi.isChecked()){
            intent.putExtra("wuliaoState","正常");
        }else if(radioFou.isChecked()){
            intent.putExtra("wuliaoState","异常");
        }
        intent.putExtra("wuliao",textContent.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, so a choice saved in the bundle ("1" or "0") overrides
        // the one onStart set from the Intent.
        String chenlieState = savedInstanceState.getString("wuliaoState");
        if("1".equals(chenlieState)){
            radioShi.setChecked(true);
            radioFou.setChecked(false);
        }
        if("0".equals(chenlieState)){
            radioFou.setChecked(true);
            radioShi.setChecked(false);
        }
        textContent.setText(savedInstanceState.getString("wuliao"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    private class AsynTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = "/app/daily/customervisit/customervisitdaily/customervisitdaily-edit.action";
                HttpPostUtil postUtil = new HttpPostUtil(url);
                // The save guard ensures one option is checked, so "0" here means radioFou is
                // checked.
                if(radioShi.isChecked()){
                    postUtil.addTextParameter("wuliaoState", "1");
                }else{
                    postUtil.addTextParameter("wuliaoState", "0");
                }

                postUtil.addTextParameter("wuliao", textContent.getText().toString());
                postUtil.addTextParameter("uploadUIIdType", "2");
                postUtil.addTextParameter("id", getIntent().getStringExtra("visitDailyId"));
                // Attaches the photo files under the multipart field name "fileName".
                setFiles(postUtil, "fileName");
                String response = postUtil.send();
                Log.e("dakaJieGuo==", response);
                return response;
            } catch (Exception e) {
                LogUtil.logError(GuangXuanWuLiaoActivity.class.toString(), "保存失败", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                JSONObject json = JsonUtils.getJSONObject(GuangXuanWuLiaoActivity.this, result);
                if(json == null)
                    return;
                if(!JsonUtils.isReturnRight(GuangXuanWuLiaoActivity.this, json))
                    return;
                // Both "result" and "msg" are required; a missing key throws and ends in the
                // "保存失败" toast.
                Boolean resultObj = json.getBoolean("result");
                String msg = json.getString("msg");
                ActivityUtil.closeAlertDialog();
                // It returns to the detail screen only when "result" is true; the server's message
                // is shown either way.
                if (resultObj)
                    back();
                ToastUtil.show(GuangXuanWuLiaoActivity.this, msg);
            } catch (Exception e) {
                LogUtil.logError(GuangXuanWuLiaoActivity.class.toString(),	"保存失败", e);
                ToastUtil.show(GuangXuanWuLiaoActivity.this, "保存失败");
            } finally {
                // Also covers the early returns above, so the dialog never stays open after the
                // response.
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
