/*
 * Shows two product tabs for one store visit, already entered and pending approval, and saves the
 * price, remark and state typed into each entered-product row. The entered-product fragment hands
 * its row views and a comma-joined id string to this activity through setViews. Save reads every
 * row, builds one comma-joined string per field and posts them with the visit id on a background
 * task. A successful post returns to WangDianBaiFangXiangQingActivity. argsFrom carries
 * wangdianId, visitDailyId and the caller's tab both to that screen and to the add screen.
 */
package com.bririto.emp.activies.baiFang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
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

import org.json.JSONObject;

public class ChanPinJianChaActivity extends BaseMenuSherlockActionBar implements YiJinChanPullFragment.SetBackData
{
    public static final String TAB_YI_JIN_CHANG = "1";
    public static final String TAB_DAI_SHEN_PI = "0";

    /**
     * Row views supplied by the fragment through setViews; until then the list is empty and Save
     * only shows the no-data toast.
     */
    private List<View> views = new ArrayList<>();

    private Map<String, String> args = new HashMap<>();
    private Map<String, String> argsFrom = new HashMap<>();
    /**
     * Comma-joined row ids from setViews, sent as wdproIds after the same replaceLast call used on
     * the other comma-joined fields.
     */
    private String wdproIds = "";

    @Override
    public void setLayoutResID() {
        layoutResID = R.layout.activity_liu_cheng_ren_wu;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            // Read before the extra is overwritten below, so argsFrom keeps the tab value the
            // caller actually sent, which may be null.
            String currentTab = getIntent().getStringExtra("currentTab");

            // The tab to open comes from DaiShenPiTab, then YiJinChanTab, and otherwise defaults
            // to TAB_DAI_SHEN_PI ("0"); these are the same keys menuAdd puts into argsFrom.
            if(getIntent().hasExtra("DaiShenPiTab")) getIntent().putExtra("currentTab", getIntent().getStringExtra("DaiShenPiTab"));
            else if(getIntent().hasExtra("YiJinChanTab")) getIntent().putExtra("currentTab", getIntent().getStringExtra("YiJinChanTab"));
            else getIntent().putExtra("currentTab", TAB_DAI_SHEN_PI);

            // Tabs are built only when isInitTab reports false; otherwise saved tab state is
            // reloaded, and only when a bundle exists.
            if (!isInitTab()) {
                initTabHost();

                //已进场
                YiJinChanPullFragment yiJinChanPullFragment = new YiJinChanPullFragment();
                Bundle bundle = new Bundle();
                bundle.putString("jiHuaType", TAB_DAI_SHEN_PI);
                yiJinChanPullFragment.setArguments(bundle);
                addTabItem("已进场", "已进场", yiJinChanPullFragment);

                //待审批
                DaiShenPiJinChanPullFragment daiShenPiJinChanPullFragment = new DaiShenPiJinChanPullFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("jiHuaType", TAB_YI_JIN_CHANG);
                daiShenPiJinChanPullFragment.setArguments(bundle2);
                addTabItem("待审批", "待审批", daiShenPiJinChanPullFragment);

                // Called after both addTabItem calls; the tabs appear in the order added, entered
                // first and pending second.
                finishInitTabHost();
            } else {
                if (savedInstanceState != null)
                    loadTabHost(savedInstanceState);
            }

            // These values are the extras passed on by back(), by a successful save and by
            // menuAdd.
            argsFrom.put("wangdianId", getIntent().getStringExtra("wangdianId"));
            argsFrom.put("visitDailyId", getIntent().getStringExtra("visitDailyId"));
            argsFrom.put("currentTab", currentTab);
        }
        catch(Exception e) {
            // Any setup failure is logged, shown as a toast and ends the screen through
            // closeProcess.
            LogUtil.logError(getClass().toString(), "初始化失败", e);
            ToastUtil.show(this, "初始化失败");
            closeProcess();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Tab 0 gets the menu that includes save and tab 1 the one without it; any other value
            // inflates nothing, yet true is still returned.
            if (currentTab == 0) getSupportMenuInflater().inflate(R.menu.back_add_save, menu);
            else if (currentTab == 1) getSupportMenuInflater().inflate(R.menu.back_add, menu);
        } catch(Exception e) {
            LogUtil.logError(getClass().toString(), "初始化菜单失败", e);
            ToastUtil.show(this, "初始化菜单失败");
        }

        return true;
    }

    private void back() {
        // Returns to the visit detail screen through startActivityClean, passing the store and
        // visit ids kept in argsFrom.
        ActivityUtil.startActivityClean(this, WangDianBaiFangXiangQingActivity.class, argsFrom);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch(item.getItemId()) {
                case R.id.menuBack:
                    back();
                    break;
                case R.id.menuSave: {
                    // Nothing is posted when the fragment has supplied no rows.
                    if (views.size() <= 0) {
                        ToastUtil.show("您还没有可保存的数据");
                        break;
                    }

                    String productStates = "";
                    String productPrices = "";
                    String productRemarks = "";

                    // Each row adds one entry with a trailing comma to every field string, so
                    // entry n of each string belongs to the same row; for example prices 12 and
                    // 8.5 with empty remarks give "12,8.5," and "无,无,".
                    for(View v : views) {
                        EditText jiaGe = (EditText) v.findViewById(R.id.jiaGe);
                        String jiaGeVal =jiaGe.getText().toString();

                        if(StringUtils.isEmpty(jiaGeVal)) productPrices += "无,";
                        else productPrices += (jiaGeVal + ",");

                        EditText beiZhu = (EditText) v.findViewById(R.id.productRemark);
                        // Half-width commas in a remark become full-width commas so a remark
                        // cannot split into two entries of the comma-joined list.
                        String beiZhuV = beiZhu.getText().toString().replace(",", "，");

                        if(StringUtils.isEmpty(beiZhuV)) productRemarks += "无,";
                        else productRemarks += (beiZhuV + ",");

                        Spinner spinner = (Spinner) v.findViewById(R.id.zhuangTai);
                        String zhuangTaiVal = spinner.getSelectedItem().toString();

                        TextView chanPinMing = (TextView)v.findViewById(R.id.chanPinMing);
                        // A missing price stops the whole save and focuses that field; the "无"
                        // entry appended above for it is never posted because of this return.
                        if(StringUtils.isEmpty(jiaGeVal)) {
                            ToastUtil.show(("请输入产品为:" + chanPinMing.getText().toString() + "的零售价格"));
                            CommonsUtil.setFocus(jiaGe);
                            return super.onOptionsItemSelected(item);
                        }
                        // An empty state is recorded as "无"; any state other than "0" or "无" needs
                        // a remark, otherwise the save stops on that row's remark field.
                        if(StringUtils.isEmpty(zhuangTaiVal)) productStates += "无,";
                        else if(!"0".equals(zhuangTaiVal) && !"无".equals(zhuangTaiVal) && StringUtils.isEmpty(beiZhuV)) {
                            ToastUtil.show(("请输入产品为:" + chanPinMing.getText().toString() + "的备注"));
                            CommonsUtil.setFocus(beiZhu);
                            return super.onOptionsItemSelected(item);
                        } else productStates += (zhuangTaiVal + ",");
                    }

                    LogUtil.logDebug("wdproIds", wdproIds);
                    LogUtil.logDebug("productPrices", productPrices);
                    LogUtil.logDebug("productRemarks", productRemarks);
                    LogUtil.logDebug("productStates", productStates);

                    // args is a field, so each save overwrites the same six keys before the task
                    // reads them.
                    args.put("uploadUIIdType", "4");
                    args.put("id", getIntent().getStringExtra("visitDailyId"));
                    args.put("wdproIds", StringUtils.replaceLast(wdproIds, ","));
                    args.put("productPrices", StringUtils.replaceLast(productPrices, ","));
                    args.put("productRemarks", StringUtils.replaceLast(productRemarks, ","));
                    args.put("productStates", StringUtils.replaceLast(productStates, ","));

                    // The dialog opened here is closed in the task's finally block, or in the
                    // catch below if starting the task throws.
                    ActivityUtil.showAlertDialog(this);
                    new SaveAsyncTask().execute();
                    break;
                }
                case R.id.menuAdd:
                    // Records which tab the add screen was opened from, under the key that
                    // initActivity checks.
                    if(currentTab == 0) argsFrom.put("YiJinChanTab", TAB_DAI_SHEN_PI);
                    else if(currentTab == 1) argsFrom.put("DaiShenPiTab", TAB_YI_JIN_CHANG);
                    ActivityUtil.startActivity(this, JinChangTiaoMaAddActivity.class, argsFrom);
                    break;
            }
        } catch (Exception e) {
            Log.e(getClass().toString(), "操作失败", e);
            ToastUtil.show(this, "操作失败");
            ActivityUtil.closeAlertDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(List<View> args, String ids) {
        // Replaces the row list and ids wholesale; Save reads whatever was last supplied.
        this.views = args;
        this.wdproIds = ids;
    }

    //保存
    private class SaveAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... nameAndPwd)
        {
            // Stays null when the post throws, and onPostExecute receives that null.
            String result = null;
            try {
                String url = "/app/daily/customervisit/customervisitdaily/customervisitdaily-edit.action";
                result = HttpUtils.httpPost(url, args);
                LogUtil.logDebug("", result);

            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "保存失败", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultStr)
        {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(ChanPinJianChaActivity.this, resultStr);
                // A null or rejected response ends here without navigating away; the finally block
                // still closes the dialog.
                if (json == null) return;
                if (!JsonUtils.isReturnRight(ChanPinJianChaActivity.this, json)) return;

                ToastUtil.show(json.getString("msg"));
                // On success, shows the server's msg and returns to the visit detail screen with
                // the same extras as back().
                ActivityUtil.startActivityClean(ChanPinJianChaActivity.this, WangDianBaiFangXiangQingActivity.class, argsFrom);
            } catch (Exception e) {
                Log.e(getClass().toString(), "保存失败", e);
                ToastUtil.show(ChanPinJianChaActivity.this, "保存失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
