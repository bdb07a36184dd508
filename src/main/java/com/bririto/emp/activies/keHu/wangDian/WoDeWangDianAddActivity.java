/*
 * Runs a form for adding a network point (wangDian) with cascading spinners. XiTongInfoAsyncTask
 * loads the system list into the first spinner. Choosing a system starts WangDianAsyncTask, which
 * fills the type, level and city spinners. On save, IsSubmit validates the fields and copies them
 * into argsForm, and AddAsyncTask then posts argsForm. Two location paths share the inherited
 * startDingWei and the same success callback. IsDingWei decides whether a result becomes stored
 * coordinates (jingDu/weiDu) or text for the address field.
 */
package com.bririto.emp.activies.keHu.wangDian;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WoDeWangDianAddActivity extends CustomDingWeiSherlockActionBar {

    // 基础数据
    private boolean OneceLoad = true;
    private ProgressBar diZhiProcess;
    private Spinner xiTongName;
    private Spinner wangDianLeiXing;
    private Spinner wangDianDengJi;
    private Spinner chengShi;
    private EditText wangDianName;
    private EditText diZhi;
    private ImageView diZhiDiTu;
    private ProgressBar zuoBiaoProcess;
    private TextView zuoBiao;
    private Button qingChuZuoBiao;
    /**
     * Null means no coordinates are held. These fields are set only by the coordinate branch of
     * the success callback and cleared by the clear button, and IsSubmit sends empty strings while
     * either one is null.
     */
    private Double jingDu;
    private Double weiDu;
    /**
     * Reset to false before each location request and set to true in the success callback.
     */
    private Boolean hasDingWei = false;
    /**
     * Written by IsSubmit on the UI thread and read by AddAsyncTask in the background. IsSubmit
     * must therefore return true before that task runs, or the task posts whatever the last
     * successful validation stored.
     */
    private Map<String, String> argsForm = new HashMap<>();
    /**
     * These three lists are reused across calls. The init methods clear and refill them rather
     * than replacing them, so the same instances back the type, level and city adapters.
     */
    private List<Map<String, Object>> listDengJiArgs = new ArrayList<>();
    private List<Map<String, Object>> listLeiXingArgs = new ArrayList<>();
    private List<Map<String, Object>> listChengShiArgs = new ArrayList<>();
    // 是否为获取坐标而定位
    private Boolean IsDingWei = false;

    @Override
    protected void setLayoutResID() {
        // Supplies the layout resource through the inherited layoutResID field.
        this.layoutResID = R.layout.activity_ke_hu_wang_dian_add;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // Binds the views, wires the three click handlers, then shows the progress indicator and
        // starts loading systems. If any lookup or cast throws, the error is logged and toasted,
        // and the form stays only partly wired.
        try {
            wangDianName = (EditText) findViewById(R.id.wangDianName);
            xiTongName = (Spinner) findViewById(R.id.xiTongName);
            wangDianLeiXing = (Spinner) findViewById(R.id.wangDianLeiXing);
            wangDianDengJi = (Spinner) findViewById(R.id.wangDianDengJi);
            chengShi = (Spinner) findViewById(R.id.chengShi);
            diZhi = (EditText) findViewById(R.id.diZhi);
            diZhiDiTu = (ImageView) findViewById(R.id.diZhiDiTu);
            diZhiProcess = (ProgressBar) findViewById(R.id.diZhiProcess);
            zuoBiao = (TextView) findViewById(R.id.zuoBiao);
            qingChuZuoBiao = (Button) findViewById(R.id.qingChu);
            zuoBiaoProcess = (ProgressBar) findViewById(R.id.zuoBiaoProcess);
            // Clearing restores the prompt text and colour and nulls both coordinates, so the next
            // IsSubmit posts empty longitude and latitude.
            qingChuZuoBiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zuoBiao.setText("点击获取");
                    zuoBiao.setTextColor(getResources().getColor(R.color.blue));
                    jingDu = null;
                    weiDu = null;
                }
            });
            zuoBiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A request starts only while coordinates are missing, so captured coordinates
                    // must be cleared before fetching new ones. IsDingWei = true sends the success
                    // callback into its coordinate branch.
                    if (jingDu == null || weiDu == null) {
                        hasDingWei = false;
                        IsDingWei = true;
                        zuoBiaoProcess.setVisibility(View.VISIBLE);
                        startDingWei();
                    }
                }
            });
            // IsDingWei is not changed here. The success callback takes the address branch only if
            // no earlier coordinate request left the flag true.
            diZhiDiTu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hasDingWei = false;
                    diZhiDiTu.setVisibility(View.GONE);
                    diZhiProcess.setVisibility(View.VISIBLE);
                    startDingWei();
                }
            });

            // The indicator shown here is hidden by closeProcess in XiTongInfoAsyncTask's finally
            // block, whether the load succeeds or not.
            showProcess(this);
            zuoBiao.setText("点击获取");
            new XiTongInfoAsyncTask().execute();
        } catch (Exception e) {
            Log.e(WoDeWangDianAddActivity.class.toString(), "初始化网点失败。", e);
            ToastUtil.show("初始化我的网点添加失败");
        }
    }

    // 点菜单按钮
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;
    }

    // 点击按钮事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            if (itemId == R.id.menuBack) {
                // With both CallBack and QuestCode extras the screen acts as a picker, and back
                // just finishes it. Otherwise back opens WoDeWangDianActivity through
                // startActivityClean.
                if (getIntent().hasExtra("CallBack") && getIntent().hasExtra("QuestCode")) {
                    finishActivity();
                    return super.onOptionsItemSelected(item);
                }
                ActivityUtil.startActivityClean(this, WoDeWangDianActivity.class, new HashMap<String, Object>());
            }
            if (itemId == R.id.menuSave) {
                // 执行保存操作
                if (IsSubmit()) {
                    ActivityUtil.showAlertDialog(this);
                    new AddAsyncTask().execute();
                }
            }
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }
        return super.onOptionsItemSelected(item);
    }

    // 判断是否提交
    private Boolean IsSubmit() {
        // The checks run in a fixed order and stop at the first failure, so only one toast appears
        // per attempt. argsForm is written only when every check passes. Example: name filled but
        // address empty gives the address toast, focuses diZhi and leaves argsForm unchanged.
        Boolean b = true;
        if (StringUtils.isEmpty(wangDianName.getText().toString())) {
            ToastUtil.show("网点名称不能为空!");
            CommonsUtil.setFocus(wangDianName);
            b = false;
        } else if (this.xiTongName == null) {
            ToastUtil.show("系统名称不能为空!");
            b = false;
        } else if (StringUtils.isEmpty(this.xiTongName.getSelectedItem().toString())) {
            ToastUtil.show("系统名称不能为空!");
            b = false;
        }
        // 网点类型
        else if (this.wangDianLeiXing == null) {
            ToastUtil.show("网点类型不能为空!");
            b = false;
        } else if (StringUtils.isEmpty(this.wangDianLeiXing.getSelectedItem().toString())) {
            ToastUtil.show("网点类型不能为空!");
            b = false;
        }
        // 网点等级
        else if (this.wangDianDengJi == null) {
            ToastUtil.show("网点等级不能为空!");
            b = false;
        } else if (StringUtils.isEmpty(this.wangDianDengJi.getSelectedItem().toString())) {
            ToastUtil.show("网点等级不能为空!");
            b = false;
        }
        // 城市
        else if (this.chengShi == null) {
            ToastUtil.show("城市不能为空!");
            b = false;
        } else if (StringUtils.isEmpty(this.chengShi.getSelectedItem().toString())) {
            ToastUtil.show("城市不能为空!");
            b = false;
        }
        // 地址
        else if (StringUtils.isEmpty(this.diZhi.getText().toString())) {
            ToastUtil.show("地址不能为空!");
            CommonsUtil.setFocus(this.diZhi);
            b = false;
        } else {
            // Contact name, area code, phone, mobile and job are optional. They are looked up by
            // id on each call and sent as typed, even when empty.
            EditText lianXiRen = (EditText) findViewById(R.id.lianXiRen);
            EditText quHao = (EditText) findViewById(R.id.quHao);
            EditText dianHua = (EditText) findViewById(R.id.dianHua);
            EditText shouJi = (EditText) findViewById(R.id.shouJi);
            EditText zhiWu = (EditText) findViewById(R.id.zhiWu);
            // 设置参数
            argsForm.put("dealersystemId", this.xiTongName.getSelectedItem().toString());
            argsForm.put("wdTypeId", this.wangDianLeiXing.getSelectedItem().toString());
            argsForm.put("wdLevelId", this.wangDianDengJi.getSelectedItem().toString());
            argsForm.put("dealerCityId", this.chengShi.getSelectedItem().toString());
            argsForm.put("name", wangDianName.getText().toString());
            argsForm.put("address", this.diZhi.getText().toString());
            argsForm.put("contactP", lianXiRen.getText().toString());
            argsForm.put("quhao", quHao.getText().toString());
            argsForm.put("phone", dianHua.getText().toString());
            argsForm.put("mobileTel", shouJi.getText().toString());
            argsForm.put("job", zhiWu.getText().toString());
            // Both coordinates null gives empty strings. Both present gives their Double text, for
            // example jingDu 121.47 becomes "121.47".
            if (jingDu == null || weiDu == null) {
                argsForm.put("longitude", "");
                argsForm.put("latitude", "");
            } else if (StringUtils.isEmpty(weiDu.toString()) || StringUtils.isEmpty(jingDu.toString())) {
            } else {
                argsForm.put("longitude", jingDu.toString());
                argsForm.put("latitude", weiDu.toString());
            }
        }
        return b;
    }

    // 初始系统
    private void initXiTong(final JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return;
        }
        List<Map<String, Object>> listTypeArgs = new ArrayList<>();
        Map<String, Object> mapNull = new HashMap<>();
        mapNull.put("title", "请选择");
        mapNull.put("value", "");
        listTypeArgs.add(mapNull);
        // 循环
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            map.put("title", obj.get("name"));
            obj.getString("name");
            map.put("value", obj.get("id"));
            listTypeArgs.add(map);
        }
        // 初始化适配器
        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listTypeArgs);
        xiTongName.setAdapter(adapter);
        xiTongName.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Every selection, including the placeholder, resets the city list first. Only
                    // a real system starts a fetch, and the position is shifted back by one:
                    // position 2 uses the id at jsonArray index 1.
                    initKongJian();
                    if (position != 0) {
                        ActivityUtil.showAlertDialog(WoDeWangDianAddActivity.this);
                        new WangDianAsyncTask().execute(jsonArray.optJSONObject(position - 1).getString("id"));
                    }
                } catch (Exception e) {
                    Log.e(this.getClass().toString(), "初始化错误。", e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // If the spinner reports this initial selection, position 0 only resets the city list and
        // starts no request.
        xiTongName.setSelection(0);
    }

    // 初始化网点类型
    private void initLeiXing(final JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return;
        }
        listLeiXingArgs.clear();
        Map<String, Object> mapNull = new HashMap<>();
        mapNull.put("title", "请选择");
        mapNull.put("value", "");
        listLeiXingArgs.add(mapNull);
        // 循环
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            map.put("title", obj.get("name"));
            obj.getString("name");
            map.put("value", obj.get("id"));
            listLeiXingArgs.add(map);
        }
        // 初始化适配器
        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listLeiXingArgs);
        wangDianLeiXing.setAdapter(adapter);
        // 默认不选择
        wangDianLeiXing.setSelection(0);
    }

    // 初始化网点等级
    private void initDengJi(final JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return;
        }
        listDengJiArgs.clear();
        Map<String, Object> mapNull = new HashMap<>();
        mapNull.put("title", "请选择");
        mapNull.put("value", "");
        listDengJiArgs.add(mapNull);
        // 循环
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            map.put("title", obj.get("name"));
            obj.getString("name");
            map.put("value", obj.get("id"));
            listDengJiArgs.add(map);
        }
        // 初始化适配器
        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listDengJiArgs);
        wangDianDengJi.setAdapter(adapter);
        // 默认不选择
        wangDianDengJi.setSelection(0);
    }

    // 初始化城市
    private void initChengShi(final JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return;
        }
        listChengShiArgs.clear();
        Map<String, Object> mapNull = new HashMap<>();
        mapNull.put("title", "请选择");
        mapNull.put("value", "");
        listChengShiArgs.add(mapNull);
        // 循环
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            map.put("title", obj.get("name"));
            obj.getString("name");
            map.put("value", obj.get("id"));
            listChengShiArgs.add(map);
        }
        // 初始化适配器
        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listChengShiArgs);
        chengShi.setAdapter(adapter);
        // 默认不选择
        chengShi.setSelection(0);
    }

    /**
     * 清空城市控件
     */
    private void initKongJian() {
        Map<String, Object> mapNull = new HashMap<String, Object>();
        mapNull.put("title", "请先选择系统");
        mapNull.put("value", "");
        listChengShiArgs.clear();
        listChengShiArgs.add(mapNull);
        chengShi.setSelection(0);
    }

    @Override
    public void dingWeiChengGongHuiDiao(Double jingDuStr, Double weiDuStr, String diZhiStr) {
        this.hasDingWei = true;
        // 判断是否是设置坐标
        if (IsDingWei) {
            jingDu = null;
            weiDu = null;
            zuoBiao.setText("点击获取");
            weiDu = weiDuStr;
            jingDu = jingDuStr;
            if (jingDu == null || weiDu == null) {
                zuoBiao.setText("点击获取");
                ToastUtil.show("坐标获取失败，请选择较好的网络环境");
            } else {
                zuoBiao.setTextColor(Color.BLACK);
                zuoBiao.setText("已获取坐标");
                IsDingWei = false;
            }
            zuoBiaoProcess.setVisibility(View.GONE);
        } else {
            diZhi.setText("");
            diZhi.setText(diZhiStr);
            ToastUtil.show("定位成功");
        }
        // Whichever branch ran, both progress bars are hidden and the map button comes back,
        // undoing what either click handler turned on.
        diZhiDiTu.setVisibility(View.VISIBLE);
        diZhiProcess.setVisibility(View.GONE);
        zuoBiaoProcess.setVisibility(View.GONE);
    }

    @Override
    public void dingWeiShiBaiHuiDiao(String msg) {
        diZhiDiTu.setVisibility(View.VISIBLE);
        diZhiProcess.setVisibility(View.GONE);
        ToastUtil.show("定位失败，请重新定位");
        zuoBiaoProcess.setVisibility(View.GONE);
    }

    // 异步Task获取我的系统信息
    private class XiTongInfoAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String xiTongInfoStr = null;
            try {
                // 请求地址
                String urlV = "/app/common/common/xitong-suo-shu.action";
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("buFenYe", "1");
                // 进行请求
                xiTongInfoStr = HttpUtils.httpPost(urlV, maps);
                LogUtil.logDebug("我的系统", xiTongInfoStr);
            } catch (Exception error) {
                Log.e(this.getClass().toString(), "初始化失败", error);
            }
            return xiTongInfoStr;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                // 验证是否为合法JSON数据
                JSONObject json = JsonUtils.getJSONObject(WoDeWangDianAddActivity.this, result);
                if (json == null) {
                    ToastUtil.show("无系统信息，请先添加系统");
                } else if (JsonUtils.isReturnRight(WoDeWangDianAddActivity.this, json)) {
                    if (json.getJSONArray("xiTongs").length() == 0) {
                        ToastUtil.show("无系统信息，请先添加系统");
                    } else {
                        // 系统
                        initXiTong(json.getJSONArray("xiTongs"));
                    }
                } else {
                    ToastUtil.show("无系统信息，请先添加系统");
                }
            } catch (Exception error) {
                Log.e(this.getClass().toString(), "初始化失败", error);
                ActivityUtil.closeAlertDialog();
            } finally {
                // Runs whether parsing succeeded or threw, so the indicator shown in initActivity
                // never stays up.
                closeProcess();
            }
        }
    }

    // 异步Task获取网点基本信息
    private class WangDianAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String wangDianInfoStr = null;
            try {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("dealersystemId", params[0]);
                // 进行请求
                wangDianInfoStr = HttpUtils.httpPost("/app/sale/dealer/wangdian/wangdian-add-ui.action", hashMap);
                LogUtil.logDebug("我的网点add前置", wangDianInfoStr);
            } catch (Exception error) {
                LogUtil.logError(this.getClass().toString(), "网点添加前置出错", error);
            }
            return wangDianInfoStr;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                // 验证是否为合法JSON数据
                JSONObject json = JsonUtils.getJSONObject(WoDeWangDianAddActivity.this, result);
                if (json == null) {
                } else if (JsonUtils.isReturnRight(WoDeWangDianAddActivity.this, json)) {
                    // OneceLoad stays true until the first successful response, so types and
                    // levels are built once while cities are rebuilt on every call. Example:
                    // picking system A fills all three lists, then picking system B replaces only
                    // the cities.
                    if (OneceLoad) {
                        // 网点类型
                        initLeiXing(json.getJSONArray("types"));
                        // 网点等级
                        initDengJi(json.getJSONArray("levels"));
                    }
                    // Not reached if initLeiXing or initDengJi throws, so a failed first load
                    // tries types and levels again on the next system selection.
                    OneceLoad = false;
                    // 网点城市
                    initChengShi(json.getJSONArray("dealerCitys"));
                }
            } catch (Exception error) {
                LogUtil.logError(this.getClass().toString(), "初始化我的网点详情失败", error);
                ToastUtil.show("初始化我的网点详情失败。");
            } finally {
                // Closes the dialog opened by the system spinner listener, including on a null
                // result or an exception.
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    // 异步Task添加网点
    private class AddAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Posts the argsForm map filled by the last successful IsSubmit and returns the raw
            // response, or null if the request throws.
            String addResultip = null;
            try {
                addResultip = HttpUtils.httpPost("/app/sale/dealer/wangdian/wangdian-add.action", argsForm);
                LogUtil.logDebug("添加", addResultip);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "读取添加出错", e);
            }
            return addResultip;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                // 验证是否为合法JSON数据
                JSONObject json = JsonUtils.getJSONObject(WoDeWangDianAddActivity.this, result);
                if (json == null) {
                } else if (JsonUtils.isReturnRight(WoDeWangDianAddActivity.this, json)) {
                    ToastUtil.show(json.getString("msg"));
                    // 回调
                    if (getIntent().hasExtra("CallBack") && getIntent().hasExtra("QuestCode")) {
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", json.getString("id"));
                        bundle.putString("name", json.getString("name"));
                        intent.putExtras(bundle);
                        int code = Integer.parseInt(getIntent().getStringExtra("QuestCode"));
                        setResult(code, intent);
                        finish();
                    } else {
                        // Outside picker mode, a successful add opens WoDeWangDianActivity through
                        // startActivityClean, the same target the back button uses.
                        ActivityUtil.startActivityClean(WoDeWangDianAddActivity.this, WoDeWangDianActivity.class, new HashMap<String, Object>());
                    }
                }
            } catch (Exception error) {
                LogUtil.logError(this.getClass().toString(), "添加失败", error);
                ToastUtil.show("添加失败。");
            } finally {
                // Closes the dialog opened before this task started, whatever the outcome,
                // including a null response.
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
