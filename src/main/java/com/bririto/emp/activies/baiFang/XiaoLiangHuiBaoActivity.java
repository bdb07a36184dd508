/*
 * Edits the sales figures of one visit report. It loads the report's product rows from the server,
 * shows one editable row per product, and on Save posts all rows back as parallel comma-separated
 * lists. initActivity starts AddInitAsyncTask, whose UI-thread part inflates the rows, appends
 * them to views and collects each row's wdproId in the same order. The Save menu item reads the
 * rows in that order into args and starts SaveAsyncTask, which posts args and returns to
 * WangDianBaiFangXiangQingActivity on success. The progress shown at start is closed in the load
 * task's finally block. The alert dialog opened on save is closed in the save task's finally block
 * or on a build error.
 */
package com.bririto.emp.activies.baiFang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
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
import org.json.JSONObject;

public class XiaoLiangHuiBaoActivity extends BaseMenuSherlockActionBar {

    private LinearLayout linearLayout;
    /**
     * Row views in server order. Index i matches the i-th id in wdproIds, which keeps the saved
     * lists aligned.
     */
    private List<View> views = new ArrayList<View>();

    /**
     * Save request parameters. They are filled on the UI thread just before SaveAsyncTask starts
     * and are read by its background thread.
     */
    private Map<String, String> args = new HashMap<String, String>();
    /**
     * Extras for returning to WangDianBaiFangXiangQingActivity: the visit report id and the tab to
     * reopen.
     */
    private Map<String, String> argsFrom = new HashMap<String, String>();

    /**
     * Comma-terminated list of product ids, one per loaded row; for example, "11,12," for two
     * rows.
     */
    private String wdproIds = "";

    @Override
    public void setLayoutResID() {
        this.layoutResID = R.layout.common_scroll;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            this.linearLayout = (LinearLayout) this.findViewById(R.id.scrollLayout);
            // Progress is shown before the request, and closeProcess in the load task's finally
            // block hides it whatever the outcome.
            this.showProcess(this);
            this.argsFrom.put("visitDailyId", this.getIntent().getStringExtra("visitDailyId"));
            this.argsFrom.put("currentTab", this.getIntent().getStringExtra("currentTab"));
            AddInitAsyncTask t = new AddInitAsyncTask();
            t.execute();
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "初始化失败", e);
            ToastUtil.show(this, "初始化失败");
            this.closeProcess();
        }
    }

    private class AddInitAsyncTask extends AsyncTask<String, String, String> {
        @Override
        //连网读取的部分
        protected String doInBackground(String... strings) {
            String resultStr = null;
            try {
                // Posts the report id from the intent. On any error the result is null, which
                // onPostExecute treats as a failed load.
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", XiaoLiangHuiBaoActivity.this.getIntent().getStringExtra("visitDailyId"));
                String url = "/app/daily/customervisit/customervisitdaily/customervisitdaily-app-xiaoliang.action";
                resultStr = HttpUtils.httpPost(url, map);
                LogUtil.logDebug("",resultStr);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "读取数据出错", e);
                resultStr = null;
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject re = JsonUtils.getJSONObject(XiaoLiangHuiBaoActivity.this, resultStr);
                // A missing reply, or one flagged as failed, sends the user back to the detail
                // screen with the same report and tab.
                if (re == null) {
                    ActivityUtil.startActivityClean(XiaoLiangHuiBaoActivity.this, WangDianBaiFangXiangQingActivity.class, argsFrom);
                    return;
                }
                if (!JsonUtils.isReturnRight(XiaoLiangHuiBaoActivity.this, re)) {
                    ActivityUtil.startActivityClean(XiaoLiangHuiBaoActivity.this, WangDianBaiFangXiangQingActivity.class, argsFrom);
                    return;
                }
                JSONArray ja = re.getJSONArray("xiaoliangs");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    // The id is appended in the same iteration as the row view, so ids and views
                    // stay in step.
                    wdproIds += jo.getString("wdproId") + ",";

                    View view = getLayoutInflater().inflate(R.layout.view_ku_cun_jian_cha, null);
                    TextView leftViewShang = (TextView) view.findViewById(R.id.chanPinMing);
                    leftViewShang.setText(jo.getString("product"));

                    TextView kucunTitle = ((TextView) view.findViewById(R.id.kuCunTitle));
                    // The shared row layout is relabelled for sales; its two number inputs hold
                    // the case and count figures.
                    kucunTitle.setText("销量：");

                    EditText xiang = (EditText) view.findViewById(R.id.xiang);
                    xiang.setText(jo.getString("xiaoliangCase"));

                    EditText kucuenCount = (EditText) view.findViewById(R.id.zhi);
                    kucuenCount.setText(jo.getString("xiaoliangCount"));

                    EditText kucuenRemark = (EditText) view.findViewById(R.id.productRemark);
                    kucuenRemark.setText(jo.getString("xiaoliangRemark"));

                    view.findViewById(R.id.shengChanRiQiLayout).setVisibility(View.GONE);  /* 去掉生产日期 */
                    XiaoLiangHuiBaoActivity.this.linearLayout.addView(view);

                    views.add(view);
                }
            } catch (Exception e) {
                // Any parse error, such as a row missing a field, returns to the detail screen
                // with no extras rather than argsFrom.
                Log.e(this.getClass().toString(), "初始化出错", e);
                ToastUtil.show(XiaoLiangHuiBaoActivity.this, "初始化出错");
                ActivityUtil.startActivityClean(XiaoLiangHuiBaoActivity.this, WangDianBaiFangXiangQingActivity.class, null);
            } finally {
                XiaoLiangHuiBaoActivity.this.closeProcess();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.back_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Leaves without saving and reopens the detail screen with the same report and tab.
     */
    private void back() {
        ActivityUtil.startActivityClean(XiaoLiangHuiBaoActivity.this, WangDianBaiFangXiangQingActivity.class, argsFrom);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            //判断用户点击的菜单
            switch (item.getItemId()) {
                case R.id.menuBack://返回
                    this.back();
                    break;
                case R.id.menuSave: //保存
                    //开始从界面中读取数据
                    String stockCases = "";///销量case
                    String stockCounts = "";///销量Count
                    String stockRemarks = "";///销量备注

                    // Builds three lists in row order, each entry followed by a comma, with an
                    // empty field written as 无. For example, rows with cases "2" and "" give
                    // "2,无,".
                    for (View view : views) {
                        EditText jiaGe = (EditText) view.findViewById(R.id.xiang);
                        String jiaGeVal = jiaGe.getText().toString();
                        if (StringUtils.isEmpty(jiaGeVal)) {
                            stockCases += "无,";
                        } else {
                            stockCases += jiaGeVal + ",";
                        }

                        EditText zhi = (EditText) view.findViewById(R.id.zhi);
                        String zhiVal = zhi.getText().toString();
                        if (StringUtils.isEmpty(zhiVal)) {
                            stockCounts += "无,";
                        } else {
                            stockCounts += zhiVal + ",";
                        }

                        EditText beiZhu = (EditText) view.findViewById(R.id.productRemark);
                        // ASCII commas in remarks become full-width commas, so a remark cannot
                        // split into extra list entries and misalign the lists.
                        String beiZhuV = beiZhu.getText().toString().replace(",", "，");
                        if (StringUtils.isEmpty(beiZhuV)) {
                            stockRemarks += "无,";
                        } else {
                            stockRemarks += beiZhuV + ",";
                        }
                    }

                    this.args.put("uploadUIIdType", "6");//上传类型：销量
                    this.args.put("id", this.getIntent().getStringExtra("visitDailyId")); //巡店报告id
                    // All four lists end with a comma because every row appended one. Each is
                    // passed through StringUtils.replaceLast with "," before sending.
                    this.args.put("wdproIds", StringUtils.replaceLast(this.wdproIds, ","));
                    this.args.put("xiaoliangCases", StringUtils.replaceLast(stockCases, ","));
                    this.args.put("xiaoliangCounts", StringUtils.replaceLast(stockCounts, ","));
                    this.args.put("xiaoliangRemarks", StringUtils.replaceLast(stockRemarks, ","));
                    // This dialog is closed by SaveAsyncTask's finally block, or by the catch
                    // below if building the lists throws.
                    ActivityUtil.showAlertDialog(this);

                    SaveAsyncTask t = new SaveAsyncTask();
                    t.execute();
                    break;
                default:
                    break;
            }
            // Both menu items fall through to the superclass, so its own handling still runs after
            // back or save starts.
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "操作失败", e);
            ToastUtil.show(this, "操作失败");
            ActivityUtil.closeAlertDialog();
            return super.onOptionsItemSelected(item);
        }
    }


    private class SaveAsyncTask extends AsyncTask<String, String, String> {
        @Override
        //连网读取的部分
        protected String doInBackground(String... strings) {
            String resultStr = null;
            try {
                String url = "/app/daily/customervisit/customervisitdaily/customervisitdaily-edit.action";
                // Sends the args map filled in onOptionsItemSelected; a failed post yields null.
                resultStr = HttpUtils.httpPost(url, args);
                LogUtil.logDebug("",resultStr);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "保存失败", e);
                resultStr = null;
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject re = JsonUtils.getJSONObject(XiaoLiangHuiBaoActivity.this, resultStr);
                // On a missing or rejected reply the user stays on this screen with the edits
                // intact. Only success shows the server's msg and returns to the detail screen.
                if (re == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(XiaoLiangHuiBaoActivity.this, re)) {
                    return;
                }
                ToastUtil.show(re.getString("msg"));
                ActivityUtil.startActivityClean(XiaoLiangHuiBaoActivity.this, WangDianBaiFangXiangQingActivity.class, argsFrom);
            } catch (Exception e) {
                Log.e(this.getClass().toString(), "保存失败", e);
                ToastUtil.show(XiaoLiangHuiBaoActivity.this, "保存失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
