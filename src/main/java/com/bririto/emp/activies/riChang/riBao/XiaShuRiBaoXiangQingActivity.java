/*
 * Shows one subordinate's daily report with its attached files and annotations, and lets the
 * current user delete their own annotations. initActivity takes the report id from the "dpId"
 * intent extra, keeps it in argsForm and starts XiaShuRiBaoXiangQingAsyncTask, which posts it
 * behind a progress dialog and then fills the title, content, file list and one inflated row per
 * annotation. Rows whose author equals the current employee get a delete link wired by
 * piZhuDelete. After confirmation DeleteAsyncTask posts the annotation id and, on success,
 * restarts this activity with the same dpId so the page reloads. The add menu item passes argsForm
 * to XiaShuPiZhuAddActivity.
 */
package com.bririto.emp.activies.riChang.riBao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.riChang.tiXing.TiXingXiangQingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiaShuRiBaoXiangQingActivity extends BaseMenuSherlockActionBar {
    /**
     * Container that receives one inflated row per annotation; hidden when the report has none.
     */
    private LinearLayout piZhuXinXiLayout;
    /**
     * Holds only "dpId", and only after initActivity found a non-empty extra; the add screen and
     * the reload after a delete both read it.
     */
    private Map<String, String> argsForm = new HashMap<String, String>();
    /**
     * Read once when the activity object is constructed; compared with each annotation's posEmp to
     * decide who may delete it.
     */
    private String mUserName = CommonsUtil.getCurrentEmp();

    @Override
    protected void setLayoutResID() {
        layoutResID = R.layout.activity_ri_bao_xiang_qing;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            piZhuXinXiLayout = (LinearLayout) findViewById(R.id.piZhuXinXiLayout);
            Intent intent = getIntent();
            // An empty or missing id only shows a toast: no request is sent and the page stays
            // unfilled.
            if (StringUtils.isEmpty(intent.getStringExtra("dpId"))) {
                ToastUtil.show("id不能为空");
            } else {
                argsForm.put("dpId", intent.getStringExtra("dpId"));
                new XiaShuRiBaoXiangQingAsyncTask().execute(intent.getStringExtra("dpId"));
            }
        } catch (Exception e) {
            LogUtil.logError(TiXingXiangQingActivity.class.toString(), "查看下属日报详情失败。", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            if (itemId == R.id.menuBack) {
                finish();
            } else if (itemId == R.id.menuAdd) {
                // argsForm is passed unchanged, so the add screen receives dpId only if this
                // screen received one.
                ActivityUtil.startActivityClean(this, XiaShuPiZhuAddActivity.class, argsForm);
            }
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }
        // Every branch falls through to the superclass result, so items other than these two still
        // reach the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 批注删除
     *
     * @param viewHead
     */
    private void piZhuDelete(View viewHead, final String posId) {
        // Attaches a confirm-then-delete click handler to the row's right-hand text; posId is
        // captured per row, so each link deletes its own annotation.
        final TextView rightView = (TextView) viewHead.findViewById(R.id.rightView);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(XiaShuRiBaoXiangQingActivity.this)
                        .setTitle("提示")
                        .setMessage("删除后不可再恢复，确定删除吗？")
                        .setPositiveButton("是",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The progress dialog opened here is closed in
                                        // DeleteAsyncTask's finally block whatever the outcome.
                                        ActivityUtil.showAlertDialog(XiaShuRiBaoXiangQingActivity.this);
                                        new DeleteAsyncTask().execute(posId);
                                    }
                                })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            // Choosing "否" just closes the dialog without sending anything.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });
    }

    /**
     * Deletes one annotation by its posId; the response body stays null if the request throws.
     */
    private class DeleteAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String content = null;
            try {
                //加载数据
                Map<String, String> args = new HashMap<String, String>();
                args.put("posId", params[0]);

                content = HttpUtils.httpPost("/app/daily/dailypaper/postil/postil-delete.action", args);
                LogUtil.logDebug("piZhuDelete", content);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "删除失败", e);
            }
            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                JSONObject json = JsonUtils.getJSONObject(XiaShuRiBaoXiangQingActivity.this, result);
                if (json == null) return;
                if (!JsonUtils.isReturnRight(XiaShuRiBaoXiangQingActivity.this, json)) {
                    return;
                }
                // getBoolean throws if "result" is absent or not a boolean, which ends in the
                // catch with a failure toast.
                if (json.getBoolean("result")) {
                    ToastUtil.show("删除成功");
                    Map<String, String> argsReturn = new HashMap<String, String>();
                    argsReturn.put("dpId", argsForm.get("dpId"));
                    // Restarting with the same dpId rebuilds the page from the server, so the
                    // deleted row disappears without being removed by hand.
                    ActivityUtil.startActivityClean(XiaShuRiBaoXiangQingActivity.this, XiaShuRiBaoXiangQingActivity.class, argsReturn);
                } else {
                    ToastUtil.show("删除失败");
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "删除失败", e);
                ToastUtil.show("删除失败");
            } finally {
                // Runs even after the early returns above, so the progress dialog is dismissed on
                // every path.
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    private class XiaShuRiBaoXiangQingAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with closeAlertDialog in the finally block of onPostExecute.
            ActivityUtil.showAlertDialog(XiaShuRiBaoXiangQingActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            String content = null;
            try {
                //加载数据
                Map<String, String> args = new HashMap<String, String>();
                args.put("dpId", params[0]);

                content = HttpUtils.httpPost("/app/daily/dailypaper/dailypaper" +
                        "/dailypaper-xiashu-view.action", args);
                LogUtil.logDebug("下属日报详情", content);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "更新失败", e);
            }
            return content;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                //将服务器返回的字符串转换成json集合
                JSONObject json = JsonUtils.getJSONObject(XiaShuRiBaoXiangQingActivity.this, resultStr);
                if (json == null) return;
                //检查是否返回正确消息
                if (!JsonUtils.isReturnRight(XiaShuRiBaoXiangQingActivity.this, json)) {
                    return;
                }
                // Both arrays are read before any view is touched, so if either key is missing
                // nothing on the page is filled.
                JSONArray mPostilListArr = json.getJSONArray("postilList");
                JSONArray mFilelistArr = json.getJSONArray("filelists");
                if (mFilelistArr.length() > 0) {
                    List<String> names = new ArrayList<String>();
                    List<String> ysUrls = new ArrayList<String>();
                    List<String> urls = new ArrayList<String>();
                    // The three lists stay index-aligned: entry i of each comes from the same file
                    // object (fileName, filePath, yuanPath).
                    for (int i = 0; i < mFilelistArr.length(); i++) {
                        JSONObject obj = mFilelistArr.getJSONObject(i);
                        names.add(obj.getString("fileName"));
                        ysUrls.add(obj.getString("filePath"));
                        urls.add(obj.getString("yuanPath"));
                    }
                    // Called only when at least one file exists.
                    initListUploadFile(names, ysUrls, urls);
                }
                //初始化各个组件
                TextView empNameView = (TextView) findViewById(R.id.nameView);
                empNameView.setText(json.getString("title"));
                TextView neiRong = (TextView) findViewById(R.id.neiRong);
                neiRong.setText(json.getString("content"));
                if (mPostilListArr.length() > 0) {
                    for (int i = 0; i < mPostilListArr.length(); i++) {
                        JSONObject obj = mPostilListArr.optJSONObject(i);
                        // A fresh row is inflated per annotation without a parent and is added to
                        // piZhuXinXiLayout at the end of the loop body.
                        View viewHead = getLayoutInflater().inflate(R.layout.list_liu_cheng, null);
                        TextView piZhuRiQi = (TextView) viewHead.findViewById(R.id.leftView1);
                        piZhuRiQi.setText(obj.getString("posDate"));
                        TextView piZhuRen = (TextView) viewHead.findViewById(R.id.leftView2);
                        piZhuRen.setText(obj.getString("posEmp"));
                        TextView piZhuNeiRong = (TextView) viewHead.findViewById(R.id.bottomView);
                        piZhuNeiRong.setText(obj.getString("content"));
                        TextView rightView = (TextView) viewHead.findViewById(R.id.rightView);
                        // Only the annotation's author gets the delete text at size 15; for
                        // everyone else the right-hand view is hidden with GONE.
                        if (mUserName.equals(obj.getString("posEmp").toString())) {
                            rightView.setTextSize(15);
                            rightView.setText("删除");
                            piZhuDelete(viewHead, obj.getString("posId"));
                        } else {
                            rightView.setVisibility(View.GONE);
                        }
                        piZhuXinXiLayout.addView(viewHead);
                    }
                } else {
                    // With no annotations, both the heading row and the annotation container are
                    // hidden.
                    TableRow piZhuName = (TableRow) findViewById(R.id.piZhuName);
                    piZhuName.setVisibility(View.GONE);
                    View piZhuXinXiLayout = findViewById(R.id.piZhuXinXiLayout);
                    piZhuXinXiLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e(getClass().toString(), "初始化失败", e);
                ToastUtil.show(XiaShuRiBaoXiangQingActivity.this, "初始化失败");
            } finally {
                // Dismisses the dialog shown in onPreExecute on every path, including the early
                // returns.
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
