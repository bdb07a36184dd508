/*
 * Shows an edit form for one dealer, prefilled from the launching Intent's extras, and posts the
 * edited values back to the server. After the views are bound, a background request loads the
 * area, level and channel lists. Picking an area requests that area's provinces, and picking a
 * province requests its cities; each list preselects the entry whose name equals the matching
 * extra. The save item runs IsSubmit, which validates the form and fills the shared argsForm map
 * that UpdateAsyncTask posts, and a successful save opens the detail screen for the same dealer
 * id. The location callback writes the found address into the address field, and the Isjiazai flag
 * decides whether the later cascading loads show a progress dialog.
 */
package com.bririto.emp.activies.keHu.jingXiaoShang;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.CustomDingWeiSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JingXiaoShangUpdateActivity extends CustomDingWeiSherlockActionBar {

    private Spinner fenQu;
    private Spinner chengShi;
    private Spinner shengFen;
    private Spinner quDaoLeiXing;
    private Spinner dengJi;
    /**
     * A TextView rather than an EditText, so the dealer number is shown as passed in and sent back
     * unchanged.
     */
    private TextView keHuBianHao;
    private EditText jingXiaoShang;
    private EditText kaiShiHeZuoShiJian;
    private RadioButton zhiYing_YES;
    private RadioButton zhiYing_NO;
    private EditText xiangXiDiZhi;
    private ImageView diZhiDiTu;
    /**
     * Request body for the edit call: IsSubmit overwrites every key on each save that passes, and
     * UpdateAsyncTask reads it on its background thread, so it is filled before that task is
     * started.
     */
    private Map<String, String> argsForm = new HashMap<String, String>();

    /**
     * Rows behind the province spinner, built by initShengFen with a placeholder at index 0;
     * initShengFenChengShi clears and refills this same list object rather than building a new
     * adapter.
     */
    private List<Map<String, Object>> listShengFenArgs;
    /**
     * Rows behind the city spinner, built by initChengShi(JSONArray, String) and reset in place by
     * initChengShi().
     */
    private List<Map<String, Object>> listChengShiArgs;
    /**
     * Stays true until the first real province is picked. While it is true, the area and province
     * listeners start their loads without showing the progress dialog, so the startup cascade
     * driven by the prefilled selections runs quietly. Later picks show the dialog, which each
     * task closes in its finally block.
     */
    private Boolean Isjiazai = true;

    @Override
    protected void setLayoutResID() {
        // Every id looked up in initActivity comes from this layout.
        layoutResID = R.layout.activity_ke_hu_jing_xiao_shang_update;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            Intent intent = getIntent();
            // Without a dealerId no view is bound and no load starts, because IsSubmit later posts
            // this extra as the key of the record being edited.
            if (!intent.hasExtra("dealerId")) {
                ToastUtil.show("id不能为空。");
                return;
            }
            jingXiaoShang = (EditText) findViewById(R.id.jingXiaoShang);
            // 分区
            fenQu = (Spinner) findViewById(R.id.fenQu);
            // 省份
            shengFen = (Spinner) findViewById(R.id.shengFen);
            // 城市
            chengShi = (Spinner) findViewById(R.id.chengShi);
            kaiShiHeZuoShiJian = (EditText) findViewById(R.id.kaiShiHeZuoShiJian);
            quDaoLeiXing = (Spinner) findViewById(R.id.quDaoLeiXing);
            zhiYing_YES = (RadioButton) findViewById(R.id.zhiYing_YES);
            zhiYing_NO = (RadioButton) findViewById(R.id.zhiYing_NO);
            // 等级
            dengJi = (Spinner) findViewById(R.id.dengJi);
            xiangXiDiZhi = (EditText) findViewById(R.id.xiangXiDiZhi);
            keHuBianHao = (TextView) findViewById(R.id.keHuBianHao);
            diZhiDiTu = (ImageView) findViewById(R.id.diZhiDiTu);
            // 赋值
            keHuBianHao.setText(intent.getStringExtra("dealerNumber"));
            jingXiaoShang.setText(intent.getStringExtra("dealerName"));
            kaiShiHeZuoShiJian.setText(intent.getStringExtra("dealerDate"));
            xiangXiDiZhi.setText(intent.getStringExtra("dealerAddress"));
            // The direct-sale extra is compared with the literal text. Any other value, including
            // a missing extra, checks the NO button, so one of the two buttons starts checked.
            if ("是".equals(intent.getStringExtra("isZhiying"))) {
                zhiYing_YES.setChecked(true);
                zhiYing_NO.setChecked(false);
            } else {
                zhiYing_NO.setChecked(true);
                zhiYing_YES.setChecked(false);
            }
            // 点击编辑框弹出时间框
            this.kaiShiHeZuoShiJian
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // 获取当前时间
                            final Calendar currentDate = Calendar.getInstance();
                            // These defaults open the picker on today when the field is empty.
                            int mYear = currentDate.get(Calendar.YEAR);
                            int mMonth = currentDate.get(Calendar.MONTH);
                            int mDay = currentDate.get(Calendar.DAY_OF_MONTH);

                            // 获取输入框的值(年-月-日)
                            String dateInputVal = kaiShiHeZuoShiJian
                                    .getText().toString();
                            if (!StringUtils.isEmpty(dateInputVal)) {
                                try {
                                    // 获取输入框时间
                                    String dates[] = dateInputVal.split("-");
                                    mYear = Integer.parseInt(dates[0]);
                                    // Text with no dash splits into a single part, so dates[1]
                                    // throws here and the catch below falls back to today.
                                    mMonth = Integer.parseInt(dates[1]) - 1;
                                    // 默认为1号
                                    mDay = 1;
                                    if (dates.length == 3) {
                                        mDay = Integer.parseInt(dates[2]);
                                    }
                                } catch (Exception ex) {
                                    // Unreadable text opens on today.
                                    mYear = currentDate.get(Calendar.YEAR);
                                    mMonth = currentDate.get(Calendar.MONTH);
                                    mDay = currentDate.get(Calendar.DAY_OF_MONTH);
                                }
                            }

                            // 创建对话日期控件并且打开
                            DatePickerDialog datePickerDialog = new DatePickerDialog(
                                    JingXiaoShangUpdateActivity.this,
                                    new OnDateSetListener() {
                                        // The date is written back with month+1 and no zero
                                        // padding, so month index 0 and day 5 end in "-1-5". This
                                        // is the same dash form the parser above reads on the next
                                        // click.
                                        @Override
                                        public void onDateSet(
                                                DatePicker view,
                                                int year,
                                                int monthOfYear,
                                                int dayOfMonth) {
                                            // 选择日期后自动给表单赋值
                                            kaiShiHeZuoShiJian
                                                    .setText(year + "-"
                                                            + (monthOfYear + 1)
                                                            + "-" + dayOfMonth);
                                        }
                                    }, mYear, mMonth, mDay);
                            datePickerDialog.show();

                        }
                    });
            // 点击地址地图清空详细地址
            this.diZhiDiTu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the address is cleared, IsSubmit blocks saving until the location
                    // callback or typing fills the field again.
                    xiangXiDiZhi.setText("");
                }
            });

            // This dialog is closed in the finally block of
            // JingXiaoShangInfoAsyncTask.onPostExecute, which runs whether the lookup succeeds or
            // fails.
            ActivityUtil.showAlertDialog(this);
            // 初始化经销商。
            new JingXiaoShangInfoAsyncTask().execute();
        } catch (Exception ex) {
            // Any failure while binding is logged and shown as a toast; the screen stays open with
            // whatever was bound before the failure.
            Log.e(JingXiaoShangUpdateActivity.class.toString(),
                    "初始化经销商详情失败。", ex);
            ToastUtil.show("初始化经销商详情失败");
        }
    }

    // 添加保存按钮       
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the back and save items that onOptionsItemSelected handles.
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem pMenuItem) {
        try {
            int itemId = pMenuItem.getItemId();
            // Back and save are tested one after the other against the same id, and the method
            // returns the super result either way.
            if (itemId == R.id.menuBack) {
                finishActivity();
            }
            if (itemId == R.id.menuSave) {
                // The update is posted only when every check in IsSubmit passes, because only then
                // has argsForm been filled.
                if (IsSubmit()) {
                    // 异步提交修改
                    new UpdateAsyncTask().execute();
                }
            }
        } catch (Exception ex) {
            LogUtil.logError(getClass().toString(), "操作失败", ex);
            ToastUtil.show("操作失败");
        }
        return super.onOptionsItemSelected(pMenuItem);
    }

    // 判断表单是否填写完整,完整时组装提交参数
    private Boolean IsSubmit() {
        // Checks run in form order and stop at the first problem, showing one toast and returning
        // false. Each spinner is tested for null before getSelectedItem is called on it.
        Boolean result = false;
        if (StringUtils.isEmpty(jingXiaoShang.getText().toString())) {
            ToastUtil.show("经销商名称不能为空!");
            CommonsUtil.setFocus(jingXiaoShang);
            return result;
        } else if(fenQu == null){
        	ToastUtil.show("销售分区不能为空!");
            return result;
        } else if (StringUtils.isEmpty(fenQu.getSelectedItem().toString())) {
            ToastUtil.show("销售分区不能为空!");
            return result;
        } else if(shengFen == null){
        	ToastUtil.show("销售省份不能为空!");
            return result;
        } else if (StringUtils.isEmpty(shengFen.getSelectedItem().toString())) {
            ToastUtil.show("销售省份不能为空!");
            return result;
        } else if(chengShi == null){
        	ToastUtil.show("销售城市不能为空!");
            return result;
        } else if (StringUtils.isEmpty(chengShi.getSelectedItem().toString())) {
            ToastUtil.show("销售城市不能为空!");
            return result;
        } else if (StringUtils.isEmpty(kaiShiHeZuoShiJian.getText().toString())) {
            ToastUtil.show("开始合作时间不能为空!");
            return result;
        } else if(quDaoLeiXing == null){
        	ToastUtil.show("渠道类型不能为空!");
            return result;
        } else if (StringUtils.isEmpty(quDaoLeiXing.getSelectedItem().toString())) {
            ToastUtil.show("渠道类型不能为空!");
            return result;
        } else if (!zhiYing_YES.isChecked() && !zhiYing_NO.isChecked()) {
            ToastUtil.show("请选择直营类型!");
            return result;
        } else if(dengJi == null){
        	ToastUtil.show("经销商等级不能为空!");
            return result;
        } else if (StringUtils.isEmpty(dengJi.getSelectedItem().toString())) {
            ToastUtil.show("经销商等级不能为空!");
            return result;
        } else if (StringUtils.isEmpty(xiangXiDiZhi.getText().toString())) {
            ToastUtil.show("获取定位地址失败,详细地址不能为空!");
            CommonsUtil.setFocus(xiangXiDiZhi);
            return result;
        }

        // This point is reached only after every check passed. The id comes from the Intent, not
        // from the form, so the save always targets the record the screen was opened for.
        argsForm.put("dealerId", getIntent().getStringExtra("dealerId"));
        argsForm.put("dealerNumber", keHuBianHao.getText().toString());
        argsForm.put("dealerName", jingXiaoShang.getText().toString());
        // Each spinner value goes under the server's field name; dealerCityId, ditchId and levelId
        // carry the same selected-item string as the other spinners.
        argsForm.put("dealerArea", fenQu.getSelectedItem().toString());
        argsForm.put("dealerProvince", shengFen.getSelectedItem().toString());
        argsForm.put("dealerCityId", chengShi.getSelectedItem().toString());
        argsForm.put("cooperateDate", kaiShiHeZuoShiJian.getText().toString());
        argsForm.put("ditchId", quDaoLeiXing.getSelectedItem().toString());
        argsForm.put("levelId", dengJi.getSelectedItem().toString());
        argsForm.put("address", xiangXiDiZhi.getText().toString());

        // Direct sale is sent as "1" or "0".
        if (zhiYing_YES.isChecked()) {
            argsForm.put("zhiying", "1");
        } else {
            argsForm.put("zhiying", "0");
        }
        result = true;
        return result;
    }

    // 初始化分区
    private void initFenQu(JSONArray jsonArray, String state) {
        // Builds the area rows with a "please choose" placeholder at row 0, so JSON entry i sits
        // at row i+1, and selects the area whose name equals state. For example, a match at JSON
        // index 2 selects row 3. With no match, row 0 stays selected; if several entries share the
        // name, the last one wins.
        try {
            List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();
            Integer select = 0;
            Map<String, Object> mapNull = new HashMap<String, Object>();
            mapNull.put("title", "请选择");
            mapNull.put("value", "");
            listTypeArgs.add(mapNull);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", obj.get("name"));
                String name = obj.getString("name");
                map.put("value", obj.get("id"));
                listTypeArgs.add(map);
                if (name.equals(state)) {
                    select = i + 1;
                }
            }

            CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
                    listTypeArgs);
            fenQu.setAdapter(adapter);
            fenQu.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                    try {
                        // Row 0 resets the province list to its prompt. Any other row maps back to
                        // JSON index position-1 and loads that area's provinces by id.
                        if (position == 0) {
                            initShengFenChengShi();
                        } else {
                            Integer index = position - 1;
                            if (!Isjiazai) {
                                ActivityUtil
                                        .showAlertDialog(JingXiaoShangUpdateActivity.this);
                            }
                            // The id is read from jsonArray, the parameter this listener captured,
                            // so it comes from the same list the rows were built from.
                            new ShengFenInfoAsyncTask().execute(jsonArray
                                    .optJSONObject(index).getString("id"));
                        }
                    } catch (Exception ex) {
                        Log.e(getClass().toString(), "初始化错误。", ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Android reports this selection to the listener set above. That is how the dealer's
            // current area starts its province load at startup.
            fenQu.setSelection(select);
        } catch (Exception ex) {
            // Exceptions, including an entry without name or id, are only logged; the spinner is
            // left as far as it got.
            Log.e(getClass().toString(), "初始化错误。", ex);
        }
    }

    // 初始化省份
    private void initShengFen(JSONArray jsonArray, String state) {
        try {
            // A null list shows a toast and returns the province spinner to its prompt row.
            if (jsonArray != null) {
                listShengFenArgs = new ArrayList<Map<String, Object>>();
                Integer select = 0;
                Map<String, Object> mapNull = new HashMap<String, Object>();
                mapNull.put("title", "请选择");
                mapNull.put("value", "");
                listShengFenArgs.add(mapNull);
                // Same row layout as the area list: placeholder at row 0, JSON entry i at row i+1,
                // and the province named by state is selected.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("title", obj.get("name"));
                    String name = obj.getString("name");
                    map.put("value", obj.get("id"));
                    listShengFenArgs.add(map);
                    if (name.equals(state)) {
                        select = i + 1;
                    }
                }

                CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
                        listShengFenArgs);
                shengFen.setAdapter(adapter);
                shengFen.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        try {
                            // Mirrors the area listener one level down. Row 0 resets the cities,
                            // and any other row loads the cities of JSON entry position-1.
                            if (position == 0) {
                                initChengShi();
                            } else {
                                Integer index = position - 1;
                                if (!Isjiazai) {
                                    ActivityUtil
                                            .showAlertDialog(JingXiaoShangUpdateActivity.this);
                                }

                                new ChengShiInfoAsyncTask().execute(jsonArray
                                        .optJSONObject(index).getString("id"));
                                // Cleared after the first real province is picked, so the startup
                                // cascade adds no dialog but later user picks show one.
                                Isjiazai = false;
                            }
                        } catch (Exception ex) {
                            Log.e(getClass().toString(), "初始化错误。", ex);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // 编辑状态给对应值
                if (StringUtils.isEmpty(state)) {
                    shengFen.setSelection(0, true);
                } else {
                    shengFen.setSelection(select);
                }
            } else {
                ToastUtil.show("没有省份信息.");
                initShengFenChengShi();
            }
        } catch (Exception ex) {

        }
    }


    // 初始化城市
    private void initChengShi(JSONArray jsonArray, String state) {
        try {
            // Last level of the cascade, so no listener is attached. The row whose name equals
            // state is selected, otherwise the placeholder.
            listChengShiArgs = new ArrayList<Map<String, Object>>();
            Integer select = 0;
            Map<String, Object> mapNull = new HashMap<String, Object>();
            mapNull.put("title", "请选择");
            mapNull.put("value", "");
            listChengShiArgs.add(mapNull);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", obj.get("name"));

                String name = obj.getString("name");
                map.put("value", obj.get("id"));
                listChengShiArgs.add(map);
                if (name.equals(state)) {
                    select = i + 1;
                }
            }
            CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
                    listChengShiArgs);
            chengShi.setAdapter(adapter);
            chengShi.setSelection(select);
        } catch (Exception ex) {

        }
    }

    // 初始化其他对象
    private void initCommon(Spinner spinner, JSONArray jsonArray, String state)
            throws JSONException {
        // Unlike the cascade lists, these rows have no placeholder, so the match index is i itself
        // and a missing match selects the first server entry. A match at index 0 and no match at
        // all both end on row 0, so these spinners never start empty while the list has entries.
        if (jsonArray != null) {
            List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();
            Integer select = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", obj.get("name"));
                String name = obj.getString("name");
                map.put("value", obj.get("id"));

                listTypeArgs.add(map);
                if (name.equals(state)) {
                    select = i;
                }
            }
            CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
                    listTypeArgs);
            spinner.setAdapter(adapter);
            spinner.setSelection(select);
        } else {
            ToastUtil.show("初始化失败,接收数据为空.");
        }
    }

    // 初始化省份城市
    private void initShengFenChengShi() {
        // Replaces the province rows with a single "choose an area first" prompt and selects it.
        // Reached from the area listener's row 0 and from failed area or province lookups.
        Map<String, Object> mapNull2 = new HashMap<String, Object>();
        mapNull2.put("title", "请先选择分区");
        mapNull2.put("value", "");
        listShengFenArgs.clear();
        listShengFenArgs.add(mapNull2);
        shengFen.setSelection(0);
    }

    // 初始化城市
    private void initChengShi() {
        // Replaces the city rows with a single "choose a province first" prompt and selects it,
        // for province row 0 and failed city lookups.
        Map<String, Object> mapNull = new HashMap<String, Object>();
        mapNull.put("title", "请先选择省份");
        mapNull.put("value", "");
        listChengShiArgs.clear();
        listChengShiArgs.add(mapNull);
        chengShi.setSelection(0);
    }

    // 获取经销商修改所需的分区、等级、渠道数据
    private class JingXiaoShangInfoAsyncTask extends
            AsyncTask<String, String, String> {
        protected String doInBackground(String... args) {
            // Posts with no parameters. Any exception is logged and becomes a null result for
            // onPostExecute.
            String result = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                result = HttpUtils
                        .httpPost(
                                "/app/sale/dealer/dealerconntable/dealerconntable-edit-ui.action",
                                params);
                LogUtil.logDebug("经销商前置方法修改...", result);
            } catch (Exception ex) {
                Log.e(getClass().toString(), "初始化失败", ex);
                result = null;
            }
            return result;
        }

        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                JSONObject json = JsonUtils.getJSONObject(
                        JingXiaoShangUpdateActivity.this, result);
                // A response that JsonUtils does not accept leaves the area spinner unfilled and
                // resets the province list.
                if (!JsonUtils.isReturnRight(
                        JingXiaoShangUpdateActivity.this, json)) {
                    ToastUtil.show("没有分区信息.");
                    initShengFenChengShi();
                    return;
                }
                Intent intent = getIntent();

                 
                	// Each of the three lists is preselected by the name passed in its extra:
                	// dealerArea, dealerLevel and dealerDitch.
                	initFenQu(json
                            .getJSONArray("dealerAreas"), intent.getStringExtra("dealerArea"));
                  initCommon(dengJi,
                          json.getJSONArray("levels"),
                          intent.getStringExtra("dealerLevel"));

                  initCommon(quDaoLeiXing,
                          json.getJSONArray("ditchs"),
                          intent.getStringExtra("dealerDitch"));
                 

            } catch (Exception ex) {
                Log.e(getClass().toString(), "初始化错误。", ex);
            } finally {
                // Closes the dialog opened in initActivity on every path, including the early
                // return above.
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    // 初始化省份
    private class ShengFenInfoAsyncTask extends
            AsyncTask<String, String, String> {

        protected String doInBackground(String... args) {
            String result = null;
            try {
                // The area id arrives as the first execute argument and is sent as dealerAreaId.
                String id = args[0];
                Map<String, String> params = new HashMap<String, String>();
                params.put("dealerAreaId", id);
                result = HttpUtils
                        .httpPost(
                                "/app/sale/dealer/dealerconntable/dealerconntable-getProvince.action",
                                params);

                LogUtil.logDebug("省份列表...", result);
            } catch (Exception ex) {
                Log.e(getClass().toString(), "初始化失败", ex);
                result = null;
            }
            return result;
        }

        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                JSONObject json = JsonUtils.getJSONObject(
                        JingXiaoShangUpdateActivity.this, result);
                // Here a missing result key, or a result of "failure" or "false", counts as a
                // failed lookup, in place of the JsonUtils check used by the first request.
                if (!json.has("result")
                        || json.getString("result").equals("failure")
                        || json.getString("result").equals("false")) {
                    ToastUtil.show("没有省份信息.");
                    initShengFenChengShi();
                    return;
                }
                // Provinces are preselected by the dealerProvince extra. This also applies after
                // the user picks another area, where a name absent from the new list leaves the
                // placeholder selected.
                initShengFen(json.getJSONArray("dealerProvinces"),
                        getIntent().getStringExtra("dealerProvince"));
            } catch (Exception ex) {
                Log.e(getClass().toString(), "初始化错误。", ex);
            } finally {
                // Closes the dialog the area listener may have opened for this load.
                ActivityUtil.closeAlertDialog();
            }
        }

    }

    // 初始化城市
    private class ChengShiInfoAsyncTask extends
            AsyncTask<String, String, String> {

        protected String doInBackground(String... args) {
            String result = null;
            try {
                String id = args[0];
                Map<String, String> params = new HashMap<String, String>();
                // The province id arrives as the first execute argument and is sent as
                // dealerProvinceId.
                params.put("dealerProvinceId", id);
                result = HttpUtils
                        .httpPost(
                                "/app/sale/dealer/dealerconntable/dealerconntable-getCity.action",
                                params);

                LogUtil.logDebug("城市列表...", result);
            } catch (Exception ex) {
                Log.e(getClass().toString(), "初始化失败", ex);
                result = null;
            }
            return result;
        }

        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                JSONObject json = JsonUtils.getJSONObject(
                        JingXiaoShangUpdateActivity.this, result);
                if (!json.has("result")
                        || json.getString("result").equals("failure")
                        || json.getString("result").equals("false")) {
                    ToastUtil.show("没有城市信息");
                    initChengShi();
                    return;
                }
                // Cities are preselected by the dealerCity extra, falling back to the placeholder
                // when the name is absent.
                initChengShi(json.getJSONArray("dealerCitys"),
                        getIntent().getStringExtra("dealerCity"));
            } catch (Exception ex) {
                Log.e(getClass().toString(), "初始化错误。", ex);
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    // 经销商修改请求接口
    private class UpdateAsyncTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... args) {
            String result = null;
            try {
                // Posts the argsForm map that IsSubmit filled. A thrown error becomes a null
                // result.
                result = HttpUtils
                        .httpPost(
                                "/app/sale/dealer/dealerconntable/dealerconntable-edit.action",
                                argsForm);

                LogUtil.logDebug("", result);
            } catch (Exception ex) {
                LogUtil.logError(getClass().toString(), "经销商修改请求出错", ex);
                result = null;
            }
            return result;
        }

        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(
                        JingXiaoShangUpdateActivity.this, resultStr);
                // A null parse result, or a response JsonUtils rejects, ends here without leaving
                // the screen.
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(
                        JingXiaoShangUpdateActivity.this, json)) {
                    return;
                }
                // On success the server's msg is shown, and the detail screen opens with the same
                // dealer id passed under "id".
                ToastUtil.show(json.getString("msg"));
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("id", argsForm.get("dealerId"));
                ActivityUtil
                        .startActivityClean(
                                JingXiaoShangUpdateActivity.this,
                                JingXiaoShangXiangQingActivity.class, hashMap);
            } catch (Exception ex) {
                LogUtil.logError(getClass().toString(), "经销商修改失败", ex);
                ToastUtil.show("经销商修改失败。");
            } finally {
                // closeProcess runs on every path, including both early returns above.
                closeProcess();
            }
        }
    }

    @Override
    public void dingWeiChengGongHuiDiao(Double jingDu, Double weiDu, String diZhi) {
        // Only the address text is kept; the coordinates are neither stored nor sent.
        xiangXiDiZhi.setText(diZhi);
        ToastUtil.show("定位成功");
    }

    // 定位失败回调
    @Override
    public void dingWeiShiBaiHuiDiao(String msg) {
    }

}
