/*
 * Shows one daily report. The report id comes from the intent, the background task posts it to the
 * view endpoint, and the response fills the title, the content, the attachment list and one row
 * per annotation. The args field collects dpId, dailyDate, content, name and the attachment JSON.
 * The add menu item passes it to WoDeRiBaoUpdateActivity, so the edit screen gets content and
 * attachments only after a successful fetch. That menu item is offered only when the report's date
 * is today or later. Back returns to RiBaoGuanLiActivity with no extras.
 */
package com.bririto.emp.activies.riChang.riBao;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 日报详情界面
 */
public class WoDeRiBaoXiangQingActivity extends BaseMenuSherlockActionBar {

    private LinearLayout piZhuXinXiLayout;

    /**
     * Extras for the edit screen. dpId is set in initActivity and dailyDate in
     * onCreateOptionsMenu; content, name and fujianList are set at the end of onPostExecute.
     */
    private Map<String, String> args = new HashMap<String, String>();

    @Override
    protected void setLayoutResID() {
        layoutResID = R.layout.activity_ri_bao_xiang_qing;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            piZhuXinXiLayout = (LinearLayout) findViewById(R.id.piZhuXinXiLayout);

            // 获取需要查看的日报ID
            String dpId = getIntent().getStringExtra("dpId");
            // With no id, no request is made and args never receives the report data.
            if (StringUtils.isEmpty(dpId)) {
                ToastUtil.show("id不能为空");
            } else {
                args.put("dpId", dpId);
                new RiBaoXiangQingAsyncTask().execute(dpId);
            }
        } catch (Exception e) {
            Log.e(WoDeRiBaoXiangQingActivity.class.toString(), "查看我的日报详情失败。", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // dailyDate is stored here rather than in initActivity, so it is in args once the menu has
        // been created.
        String riBaoRiqiStr = getIntent().getStringExtra("dailyDate");
        args.put("dailyDate", riBaoRiqiStr);
        // Both dates go through the same day-only pattern, so today's time of day is dropped and
        // the comparison is by calendar day. A report dated today gives 0 and gets back_add; one
        // dated yesterday gives a negative number and gets only back. A null or malformed
        // dailyDate throws, and no menu is inflated.
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date riBaoRiqiDate = null, nowTimeStr;
        try {
            riBaoRiqiDate = myFormatter.parse(riBaoRiqiStr);
            nowTimeStr = myFormatter.parse(myFormatter.format(new Date()));
            if ((riBaoRiqiDate.getTime() - nowTimeStr.getTime() >= 0)) {
                getSupportMenuInflater().inflate(R.menu.back_add, menu);
            } else {
                getSupportMenuInflater().inflate(R.menu.back, menu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when parsing failed and nothing was inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            if (itemId == R.id.menuBack) {
                ActivityUtil.startActivityClean(WoDeRiBaoXiangQingActivity.this, RiBaoGuanLiActivity.class, null);
            } else if (itemId == R.id.menuAdd) {
                // Opens the edit screen with args. If the fetch has not finished or failed, only
                // dpId and dailyDate are passed.
                ActivityUtil.startActivityClean(WoDeRiBaoXiangQingActivity.this, WoDeRiBaoUpdateActivity.class, args);
            }
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }

        return super.onOptionsItemSelected(item);
    }

    private class RiBaoXiangQingAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the request and closed in onPostExecute's finally block.
            ActivityUtil.showAlertDialog(WoDeRiBaoXiangQingActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A local map that shadows the args field. The request carries only the id.
                Map<String, String> args = new HashMap<String, String>();
                args.put("dpId", params[0]);
                String result = HttpUtils.httpPost("/app/daily/dailypaper/dailypaper/dailypaper-view.action", args);
                LogUtil.logDebug("", result);
                return result;
            } catch (Exception e) {
                // Returns null on failure. getJSONObject handles that in onPostExecute.
                LogUtil.logError(getClass().toString(), "更新失败", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils.getJSONObject(WoDeRiBaoXiangQingActivity.this, resultStr);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(WoDeRiBaoXiangQingActivity.this, json)) {
                    return;
                }
                // Both arrays must be present. getJSONArray throws if either is missing, which
                // skips all rendering and shows the failure toast.
                JSONArray mPostilListArr = json.getJSONArray("postilList");
                JSONArray mFilelistArr = json.getJSONArray("filelists");
                // Builds three parallel lists in which index i of each comes from the same entry:
                // the display name, filePath and yuanPath.
                if (mFilelistArr.length() > 0) {
                    List<String> names = new ArrayList<String>();
                    List<String> ysUrls = new ArrayList<String>();
                    List<String> urls = new ArrayList<String>();
                    for (int i = 0; i < mFilelistArr.length(); i++) {
                        JSONObject obj = mFilelistArr.getJSONObject(i);
                        names.add(obj.getString("fileName"));
                        ysUrls.add(obj.getString("filePath"));
                        urls.add(obj.getString("yuanPath"));
                    }
                    initListUploadFile(names, ysUrls, urls);
                }

                TextView empNameView = (TextView) findViewById(R.id.nameView);
                empNameView.setText(json.getString("title"));

                TextView neiRong = (TextView) findViewById(R.id.neiRong);
                neiRong.setText(json.getString("content"));

                // Each annotation gets an inflated row showing its date, author and text, with the
                // right-hand view hidden. The rows are appended to the annotation container in
                // response order.
                if (mPostilListArr.length() > 0) {
                    for (int i = 0; i < mPostilListArr.length(); i++) {
                        JSONObject obj = mPostilListArr.optJSONObject(i);
                        View viewHead = getLayoutInflater().inflate(R.layout.list_liu_cheng, null);
                        TextView piZhuRiQi = (TextView) viewHead.findViewById(R.id.leftView1);
                        piZhuRiQi.setText(obj.getString("posDate"));
                        TextView piZhuRen = (TextView) viewHead.findViewById(R.id.leftView2);
                        piZhuRen.setText(obj.getString("posEmp"));
                        TextView piZhuNeiRong = (TextView) viewHead.findViewById(R.id.bottomView);
                        piZhuNeiRong.setText(obj.getString("content"));
                        TextView rightView = (TextView) viewHead.findViewById(R.id.rightView);
                        rightView.setVisibility(View.GONE);
                        piZhuXinXiLayout.addView(viewHead);
                    }
                } else {
                    // With no annotations, both the header row and the empty container are hidden.
                    TableRow piZhuName = (TableRow) WoDeRiBaoXiangQingActivity.this.findViewById(R.id.piZhuName);
                    piZhuName.setVisibility(View.GONE);
                    // A local variable that shadows the field. It looks up the same view by the
                    // same id.
                    View piZhuXinXiLayout = WoDeRiBaoXiangQingActivity.this.findViewById(R.id.piZhuXinXiLayout);
                    piZhuXinXiLayout.setVisibility(View.GONE);
                }
                // These are filled last, so if any earlier read throws, the edit screen gets no
                // content, name or attachments. fujianList is re-serialised here and parsed back
                // with new JSONArray in WoDeRiBaoUpdateActivity.
                args.put("content", json.getString("content"));
                args.put("name", json.getString("name"));
                args.put("fujianList", json.getJSONArray("filelists").toString());
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化失败", e);
                ToastUtil.show(WoDeRiBaoXiangQingActivity.this, "初始化失败");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
