/*
 * Edits one jingPin entry for the wangdian and visit identified by Intent extras. An initial POST
 * loads the pinLei categories, current values and attached files. Choosing a category fetches its
 * mingCheng names with a second request, and the save menu item posts the form and attachments.
 * The argsFrom map collects the ids at start and the validated fields on save, and back() then
 * passes it whole as navigation extras. Rotation is handled by saving form values, copying them
 * into the Intent on restore and rerunning the load, which prefers those extras over server
 * values.
 */
package com.bririto.emp.activies.baiFang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attachment helpers setFiles, setHasFiles and initPaiZhaoFileList, and the lists picPathList
 * and fileListHas, are inherited rather than declared here.
 */
public class JingPinEditActivity extends BaseLiuChengSherlockActionBar {
    private Spinner pinLei;
    private Spinner mingCheng;
    private EditText jiaGe;
    private EditText guiGe;
    private EditText beiZhu;
    private RadioButton zhengChang;
    private RadioButton shanChu;
    /**
     * Shared parameter map. It receives the wangdian and visit ids in initActivity and the form
     * fields on save. AsynTask posts it key by key, and back() passes it whole, so saved fields
     * also travel as navigation extras.
     */
    private Map<String, String> argsFrom = new HashMap<String, String>();
    /**
     * Maps each id in the current name list to its guiGe text. initJingPin fills it and the
     * mingCheng selection listener reads it. It is never cleared, so entries from earlier
     * categories remain.
     */
    private Map<String, String> guiGes = new HashMap<String, String>();
    /**
     * Id of the entry to preselect in mingCheng. It comes from the load response or the
     * mingChengId extra and is read each time a name list arrives.
     */
    private String jingPinId;
    private TableRow jingPinZhuangTai;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            switch (id) {
                case R.id.menuBack:
                    back();
                    break;
                case R.id.menuSave:
                    // An empty string form of the selection is treated as the placeholder row that
                    // each spinner list starts with.
                    String pinLeiVal = pinLei.getSelectedItem().toString();
                    if (StringUtils.isEmpty(pinLeiVal)) {
                        ToastUtil.show(this, "竞品品类不能为空");
                        return super.onOptionsItemSelected(item);
                    }
                    argsFrom.put("cproTypeIds", pinLeiVal);
                    String mingChengVal = mingCheng.getSelectedItem().toString();
                    if (StringUtils.isEmpty(mingChengVal)) {
                        ToastUtil.show(this, "竞品不能为空");
                        return super.onOptionsItemSelected(item);
                    }
                    argsFrom.put("cproNames", mingChengVal);
                    String jiaGeVal = jiaGe.getText().toString();
                    if (StringUtils.isEmpty(jiaGeVal)) {
                        ToastUtil.show(this, "零售价不能为空");
                        return super.onOptionsItemSelected(item);
                    }
                    argsFrom.put("cproPrices", jiaGeVal);
                    // The initCommon listeners stop both buttons from being checked, but neither
                    // may be checked, and that case is rejected here.
                    if (!zhengChang.isChecked() && !shanChu.isChecked()) {
                        ToastUtil.show(this, "竞品状态不能为空");
                        return super.onOptionsItemSelected(item);
                    }
                    // Remarks are optional. id repeats the wangdian id next to the wangdianId key
                    // already set in initActivity.
                    argsFrom.put("cproRemarks", beiZhu.getText().toString());
                    argsFrom.put("id", getIntent().getStringExtra("wangdianId"));

                    // The dialog is closed in the finally block of the task's onPostExecute.
                    ActivityUtil.showAlertDialog(this);
                    new AsynTask().execute();
                    break;
            }
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "操作失败", e);
            ToastUtil.show(this, "操作失败");
        }
        return super.onOptionsItemSelected(item);
    }

    private void back() {
        // The flag is forwarded only when it arrived with exactly this value. The three ids are
        // recopied from the Intent on every call.
        if ("woDeWangDianFlag".equals(getIntent().getStringExtra("woDeWangDianFlag"))) {
            argsFrom.put("woDeWangDianFlag", "woDeWangDianFlag");
        }
        argsFrom.put("visitDailyId", getIntent().getStringExtra("visitDailyId"));
        argsFrom.put("wangdianId", getIntent().getStringExtra("wangdianId"));
        argsFrom.put("currentTab", getIntent().getStringExtra("currentTab"));
        ActivityUtil.startActivityClean(this, JingPinHuiBaoActivity.class, argsFrom);
    }

    @Override
    public void setLayoutResID() {
        layoutResID = R.layout.activity_jing_pin_add;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            jingPinZhuangTai = (TableRow) findViewById(R.id.jingPinZhuangTai);
            // 显示竞品状态TableRow。
            jingPinZhuangTai.setVisibility(View.VISIBLE);
            pinLei = (Spinner) findViewById(R.id.pinLei);
            mingCheng = (Spinner) findViewById(R.id.mingCheng);
            jiaGe = (EditText) findViewById(R.id.jiaGe);
            guiGe = (EditText) findViewById(R.id.guiGe);
            beiZhu = (EditText) findViewById(R.id.beiZhu);
            zhengChang = (RadioButton) findViewById(R.id.zhengChang);
            shanChu = (RadioButton) findViewById(R.id.shanChu);

            // Both ids are required. If either is missing, the views stay bound but no listeners
            // are attached and no data is loaded.
            if (!getIntent().hasExtra("wangdianId")) {
                ToastUtil.show("不存在的网点");
                return;
            }

            if (!getIntent().hasExtra("visitDailyId")) {
                ToastUtil.show("不存在的拜访报告");
                return;
            }

            argsFrom.put("visitDailyId", getIntent().getStringExtra("visitDailyId"));
            argsFrom.put("wangdianId", getIntent().getStringExtra("wangdianId"));

            // On a recreated activity this is skipped because onRestoreInstanceState installs the
            // listeners and starts the load itself. Doing both would attach the listeners twice
            // and load twice.
            if (savedInstanceState == null) {
                initCommon();
                ActivityUtil.showAlertDialog(this);
                new InitAsyncTask().execute();
            }
        } catch (Exception e) {
            Log.e(JingPinEditActivity.class.toString(), "初始化失败。", e);
        }
    }

    /**
     * Runs once on each setup path, from initActivity on a fresh start or from
     * onRestoreInstanceState, always before the load task that fills the fields is started.
     */
    private void initCommon() {
        // 正常状态与删除状态互斥。
        zhengChang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    shanChu.setChecked(false);
                }
            }
        });
        shanChu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    zhengChang.setChecked(false);
                }
            }
        });

        // 零售价最多保留两位小数，以"."开头时补"0"。
        jiaGe.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // setText calls this watcher again, so each rewrite must produce text that
                    // passes unchanged on the next call. '.' becomes '0.' with the cursor after
                    // the dot. '12.3' is left alone.
                    if (!StringUtils.isEmpty(jiaGe.getText().toString())) {
                        String temp = jiaGe.getText().toString();
                        if (".".equals(temp)) {
                            jiaGe.setText("0.");
                            jiaGe.setSelection(2);
                        } else {
                            String[] split = temp.split("[.]");
                            String zheng = split[0];
                            int posDot = temp.indexOf(".");
                            // A leading dot gets a zero, as in '.5' becoming '0.5'. The method
                            // then continues with the old text: for '.567' this step writes
                            // '0.567' (trimmed to '0.56' by the nested call), then the check below
                            // writes '.56', which the next call turns back into '0.56'.
                            if (posDot == 0) {
                                String withZero = "0" + temp;
                                jiaGe.setText(withZero);
                                jiaGe.setSelection(jiaGe.getText().length());
                            }
                            int length = temp.length();
                            // Digits after the dot are length - posDot - 1. For '12.345' that is 6
                            // - 2 - 1 = 3, so substring(0, 5) keeps '12.34'.
                            if (posDot >= 0 && (length - posDot - 1) > 2) {
                                String value = temp.substring(0, posDot + 3);
                                jiaGe.setText(value);
                                jiaGe.setSelection(jiaGe.getText().length());
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logError(getClass().toString(), "输入出错", e);
                    ToastUtil.show("输入出错");
                }
            }
        });
    }

    /**
     * Rebuilds the mingCheng list for one category: a placeholder with an empty value at position
     * 0, then one row per JSON object from its name and id, while recording each guiGe.
     */
    private void initJingPin(JSONArray objArray, String jingPinId) throws JSONException {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("title", "请选择");
        item.put("value", "");
        list.add(item);
        int select = 0;
        for (int i = 0; i < objArray.length(); i++) {
            JSONObject obj = objArray.optJSONObject(i);
            item = new HashMap<String, Object>();
            item.put("title", obj.getString("name"));
            String id = obj.getString("id");
            item.put("value", id);
            guiGes.put(id, obj.getString("guiGe"));
            list.add(item);
            // The index shifts by one for the placeholder, so a match at i = 2 selects position 3.
            // With several matches the last one wins, and with no match position 0 is selected.
            if (!StringUtils.isEmpty(jingPinId) && jingPinId.equals(id)) {
                select = i + 1;
            }
        }
        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, list);
        mingCheng.setAdapter(adapter);
        mingCheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection first clears guiGe and then looks up guiGes by the selection's
                // string form, so the placeholder leaves the field empty.
                guiGe.setText("");
                Object selectedItem = mingCheng.getSelectedItem();
                if (selectedItem != null && !StringUtils.isEmpty(selectedItem.toString())) {
                    guiGe.setText(guiGes.get(selectedItem.toString()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // With an empty jingPinId no selection is set and the new adapter keeps its default row.
        if (!StringUtils.isEmpty(jingPinId)) {
            mingCheng.setSelection(select);
        }
    }

    /**
     * Sends the save request and hands the response text, or null on failure, to onPostExecute.
     */
    private class AsynTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String url = "/app/sale/dealer/wangdian/wangdian-jingpin-update.action";
                HttpPostUtil postUtil = new HttpPostUtil(url);
                Set<String> keys = argsFrom.keySet();
                for (String key : keys) {
                    postUtil.addTextParameter(key, argsFrom.get(key));
                }

                // The entry id comes from the jingPinId extra, not from the jingPinId field.
                postUtil.addTextParameter("wdcompeteProId", getIntent().getStringExtra("jingPinId"));
                // State goes to the server as 0 for zhengChang and 1 otherwise. This matches isval
                // as read in InitAsyncTask; the saved-instance flag uses the opposite coding.
                if (zhengChang.isChecked())
                    postUtil.addTextParameter("wdcompeteProState", "0");
                else
                    postUtil.addTextParameter("wdcompeteProState", "1");

                // The inherited setFiles adds the attachments under the part name fileName.
                setFiles(postUtil, "fileName");

                String result = postUtil.send();

                LogUtil.logDebug(JingPinEditActivity.class.toString(), result);
                return result;
            } catch (Exception e) {
                LogUtil.logError(JingPinEditActivity.class.toString(), "保存失败", e);
            }
            // A failure is only logged, and onPostExecute receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                // The early returns for an unparsable or rejected response still reach the finally
                // block, which closes the dialog.
                JSONObject json = JsonUtils.getJSONObject(JingPinEditActivity.this, result);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(JingPinEditActivity.this, json)) {
                    return;
                }

                Boolean resultObj = json.getBoolean("result");
                String msg = json.getString("msg");
                ActivityUtil.closeAlertDialog();
                // Only a true result navigates back; the server message is shown either way.
                if (resultObj)// 返回
                    back();

                ToastUtil.show(JingPinEditActivity.this, msg);
            } catch (Exception e) {
                LogUtil.logError(JingPinEditActivity.class.toString(), "保存失败", e);
                ToastUtil.show(JingPinEditActivity.this, "保存失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * Loads the initial form by posting the wangdian id and the jingPinId extra, then fills
     * categories, values, spec and files on the UI thread.
     */
    private class InitAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", getIntent().getStringExtra("wangdianId"));
                map.put("wdcompeteProId", getIntent().getStringExtra("jingPinId"));
                String url = "/app/sale/dealer/wangdian/wangdian-jingpin-edit-ui.action";
                String str = HttpUtils.httpPost(url, map);
                LogUtil.logDebug("", str);
                return str;

            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "读取数据出错", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(JingPinEditActivity.this, resultStr);
                if (json == null) {
                    return;
                }

                if (!JsonUtils.isReturnRight(JingPinEditActivity.this, json)) {
                    return;
                }
                // initPinLei selects a category before jingPinId is assigned below. The name
                // request that selection starts reads jingPinId only in InitJingPinAsyncTask's
                // onPostExecute, which runs on the UI thread after this method has returned.
                initPinLei(json);

                jingPinId = json.getString("jingPinId");
                // A nonempty mingChengId extra, such as one written by onRestoreInstanceState,
                // overrides the server's choice.
                if (getIntent().hasExtra("mingChengId")
                        && !StringUtils.isEmpty(getIntent().getStringExtra("mingChengId"))) {
                    jingPinId = getIntent().getStringExtra("mingChengId");
                }

                // The jiaGe extra, which onRestoreInstanceState sets, selects saved values over
                // server ones; a saved state of 1 means zhengChang.
                if (getIntent().hasExtra("jiaGe")) {
                    jiaGe.setText(getIntent().getStringExtra("jiaGe"));
                    beiZhu.setText(getIntent().getStringExtra("beiZhu"));
                    if ("1".equals(getIntent().getStringExtra("state"))) {
                        zhengChang.setChecked(true);
                        shanChu.setChecked(false);
                    } else {
                        zhengChang.setChecked(false);
                        shanChu.setChecked(true);
                    }
                } else {
                    // On this branch isval 0 checks zhengChang and any other value checks shanChu.
                    // Only one button is set, and the initCommon listener unchecks the other.
                    jiaGe.setText(json.getString("jiaGe"));
                    beiZhu.setText(json.getString("beiZhu"));
                    if (json.getString("isval").equals("0")) {
                        zhengChang.setChecked(true);
                    } else
                        shanChu.setChecked(true);
                }

                // guiGe is taken from the server even after a restore. The mingCheng listener may
                // overwrite it when the name list loads.
                guiGe.setText(json.getString("guiGe"));
                // The server file list goes to the inherited attachment helpers before the photo
                // list is built.
                setHasFiles(json.getJSONArray("fileList"));
                initPaiZhaoFileList();
            } catch (Exception e) {
                Log.e(getClass().toString(), "初始化出错", e);
                ToastUtil.show(JingPinEditActivity.this, "初始化出错");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }

        /**
         * Builds the pinLei list the same way as initJingPin, with a placeholder at 0 and a match
         * at i + 1. For example, a match at i = 0 selects position 1, and no match leaves 0. A
         * nonempty pinLeiId extra replaces the server's pinLeiId.
         */
        private void initPinLei(JSONObject json) throws JSONException {
            JSONArray objArray = json.getJSONArray("wdcompeteProTypeList");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("title", "请选择");
            item.put("value", "");
            list.add(item);
            int select = 0;
            String pinLeiId = json.getString("pinLeiId");
            if (getIntent().hasExtra("pinLeiId")
                    && !StringUtils.isEmpty(getIntent().getStringExtra("pinLeiId"))) {
                pinLeiId = getIntent().getStringExtra("pinLeiId");
            }
            for (int i = 0; i < objArray.length(); i++) {
                JSONObject obj = objArray.optJSONObject(i);
                item = new HashMap<String, Object>();
                item.put("title", obj.getString("name"));
                String id = obj.getString("id");
                item.put("value", id);
                list.add(item);
                if (pinLeiId.equals(id)) {
                    select = i + 1;
                }
            }
            CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(JingPinEditActivity.this,
                    list);
            pinLei.setAdapter(adapter);
            // Changing category clears guiGe, resets mingCheng to its first row and, unless the
            // placeholder was chosen, fetches that category's names. The setSelection call at the
            // end of this method starts this for the preselected category.
            pinLei.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Object selectedItem = pinLei.getSelectedItem();
                    guiGe.setText("");
                    if (mingCheng != null) {
                        mingCheng.setSelection(0);
                    }
                    if (selectedItem != null && !StringUtils.isEmpty(selectedItem.toString())) {
                        new InitJingPinAsyncTask().execute(selectedItem.toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            pinLei.setSelection(select);
        }
    }

    /**
     * Fetches the names for the category id in params[0] and rebuilds mingCheng, preselecting
     * jingPinId. Unlike the other tasks, it neither opens nor closes the dialog.
     */
    private class InitJingPinAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> args = new HashMap<String, String>();
                args.put("id", params[0].toString());
                String url = "/app/sale/dealer/wangdian/wangdian-get-jingPin.action";
                String str = HttpUtils.httpPost(url, args);
                LogUtil.logDebug("", str);
                return str;
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(JingPinEditActivity.this, resultStr);
                if (json == null) {
                    return;
                }

                if (!JsonUtils.isReturnRight(JingPinEditActivity.this, json)) {
                    return;
                }

                JSONArray objArray = json.getJSONArray("list");
                // Because jingPinId is the field, switching categories reselects the same entry
                // whenever its id appears in the new list.
                initJingPin(objArray, jingPinId);

            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "获取竞品失败", e);
                ToastUtil.show(JingPinEditActivity.this, "获取竞品失败。");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pinLei != null && pinLei.getSelectedItem() != null)
            outState.putString("pinLeiId", pinLei.getSelectedItem().toString());
        else
            outState.putString("pinLeiId", "");

        if (mingCheng != null && mingCheng.getSelectedItem() != null)
            outState.putString("mingChengId", mingCheng.getSelectedItem().toString());
        else
            outState.putString("mingChengId", "");

        // Here 1 means zhengChang, the reverse of the 0 sent to the server for that state.
        if (zhengChang.isChecked())
            outState.putString("state", "1");
        else
            outState.putString("state", "0");

        outState.putString("jiaGe", jiaGe.getText().toString());
        outState.putString("beiZhu", beiZhu.getText().toString());
        // Both attachment lists are inherited fields.
        outState.putStringArrayList("picPathList", picPathList);
        outState.putStringArrayList("fileListHas", fileListHas);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initCommon();
        getIntent().putExtra("pinLeiId", savedInstanceState.getString("pinLeiId"));
        getIntent().putExtra("mingChengId", savedInstanceState.getString("mingChengId"));
        getIntent().putExtra("jiaGe", savedInstanceState.getString("jiaGe"));
        getIntent().putExtra("state", savedInstanceState.getString("state"));
        getIntent().putExtra("beiZhu", savedInstanceState.getString("beiZhu"));
        ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
        // The saved photo paths go into the fileList extra only when there is at least one.
        if (chenlieImgs.size() > 0)
            getIntent().putStringArrayListExtra("fileList", chenlieImgs);
        ActivityUtil.showAlertDialog(this);
        new InitAsyncTask().execute();
    }
}
