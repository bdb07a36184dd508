/*
 * Loads an existing 进场 record named by the intent's "id", lets the user edit its title, plan
 * number, role, 拆分人 and next approver, and saves or submits it to the server. InitAsyncTask
 * fetches the record, fills the spinners and appends one row per detail and per attachment to
 * linearLayout. Choosing a role starts InitEmpAsyncTask, which fills the approver spinner;
 * isFinishRoleAsyn blocks saving while that lookup is pending. Save and submit run isCanSubmit,
 * which writes into the shared args map, and then updateOrSubmit either validates a changed plan
 * number with FeiYongJiHuaAsyncTask before UpdateApproachAsyncTask or posts at once. Successful
 * uploads and deletes restart this activity with args as extras, so the page is rebuilt from a
 * fresh server load.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.AppConstants;
import com.bririto.core.util.BitmapUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.FileUtil;
import com.bririto.core.util.HttpDownloader;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改进场申请
 *
 */
public class JinChangEditActivity extends BaseMenuSherlockActionBar {

    /**
     * 主题
     */
    private EditText zhuTi;

    /**
     * 费用计划编号
     */
    private EditText feiYongShiYongJiHuaBianHao;
    /**
     * 角色
     */
    private Spinner roleSpinner;

    /**
     * 拆分人
     */
    private Spinner chaiFenSpinner;

    /**
     * 审批人
     * 如果 属于终审 则为 隐藏
     */
    private Spinner shenPiRenSpinner;

    // 图片文件
    private File file;
    // 压缩后的图片文件
    private File ysFile;

    /**
     * 明细
     */
    private Button addListItem;

    /**
     * 附件
     */
    private Button addFuJian;

    /**
     * 增加现存附件
     */
    private Button addXiangCeFuJian;


    /**
     * 审批人使用说明
     */
    private TextView shenPiRenRemark;

    /**
     * Plan number exactly as loaded from the server; updateOrSubmit compares the field's current
     * text against it to decide whether a server check is needed first.
     */
    private String feiYongNumber;

    /**
     * The record's own number from the edit-ui response, sent with each upload so the file is
     * attached to this record; it is kept apart from the "number" key that UpdateApproachAsyncTask
     * writes into args.
     */
    private String number;

    /**
     * Container that gets, in this order, a header row, one row per detail, an attachment title
     * when there are attachments, and one row per attachment.
     */
    private LinearLayout linearLayout;

    /**
     * Starts true, goes false as soon as a role is picked, and goes back to true only after
     * InitEmpAsyncTask's response passes both JSON checks and the approvers are set; isCanSubmit
     * refuses while it is false.
     */
    private Boolean isFinishRoleAsyn=true;

    /**
     * Number of detail rows from the last load; save and submit both require it to be above zero.
     */
    private Integer itemNum=0;

    /**
     * Process name from the edit-ui response, stored by initRole and sent with every approver
     * lookup in InitEmpAsyncTask.
     */
    private String processName;

    /**
     * Shared request map for this screen. isCanSubmit, the submit menu, the row edit buttons and
     * the upload and delete results all write into it. Only save removes an entry (toType), so any
     * other key set by one action is still present when a later action posts the map or passes it
     * on as extras.
     * UpdateApproachAsyncTask posts it whole.
     */
    Map<String, String> args = new HashMap<String, String>();

    /**
     * 是否是终审
     */
    private Boolean isSeleceEndRole=false;

    /**
     * 设置菜单UI
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the back, save and submit items that onOptionsItemSelected handles by id.
        MenuInflater localMenuInflater = getSupportMenuInflater();
        localMenuInflater.inflate(R.menu.back_save_submit, menu);
        return true;
    }

    /**
     * All three branches end in super.onOptionsItemSelected, whether validation passed or not.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int i = menuItem.getItemId();
        if (i == R.id.menuBack) {
            // A local map shadows the shared args, so the list screen receives only currentTab and
            // none of this form's values.
            Map<String, String> args = new HashMap<String, String>();
            args.put("currentTab", "2");

            ActivityUtil.startActivityClean(this, ShiChangFeiYongActivity.class, args);

        } else if (i == R.id.menuSave) {
            // isCanSubmit both validates and fills args; on false it has already shown its own
            // toast.
            if (!isCanSubmit())
                return super.onOptionsItemSelected(menuItem);
            // Save is refused while the loaded record has no detail rows, e.g. itemNum of 0 from
            // an empty approachList.
            if(itemNum<=0)
            {
                ToastUtil.show("请填写至少一条明细再保存。");
                return super.onOptionsItemSelected(menuItem);
            }
            // Removing toType turns the post into a plain save; otherwise a "toSubmit" left in the
            // shared map by an earlier submit attempt would be posted again.
            args.remove("toType");
            updateOrSubmit();


        } else if (i == R.id.menuSubmit) {

            if (!isCanSubmit())
                return super.onOptionsItemSelected(menuItem);

            if(itemNum<=0)
            {
                ToastUtil.show("请填写至少一条明细再保存。");
                return super.onOptionsItemSelected(menuItem);
            }
            // The toType flag travels inside args to the edit action and marks this post as a
            // submit.
            args.put("toType", "toSubmit");

            ActivityUtil.showAlertDialog(this);
            updateOrSubmit();

        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * 更新或者提交审批
     */
    private void updateOrSubmit()
    {
        // The waiting dialog stays up across both async paths; whichever task finishes last closes
        // it.
        ActivityUtil.showAlertDialog(this);

        // Current text of the plan number field, compared with the value loaded by InitAsyncTask.
        String newFeiYongNumber=feiYongShiYongJiHuaBianHao.getText().toString();

        //验证费用使用计划编号
        //并且 修改 数据
        if(!newFeiYongNumber.isEmpty()&&!newFeiYongNumber.equals(feiYongNumber))
        {
            // Only a non-empty number that differs from the loaded one goes to the server check,
            // and the update starts from that task's success. Example: loaded "X", field "Y" leads
            // to the check; field empty or still "X" leads to a direct save.
            LogUtil.logDebug("", "判断计划编号是否有效");
            new FeiYongJiHuaAsyncTask().execute();
        }
        else
        {
            // Empty or unchanged number: no check is needed, so the update is posted at once.
            LogUtil.logDebug("", "直接保存");
            //直接保存
            new UpdateApproachAsyncTask().execute();
        }
    }
    /**
     * 判断是否可以提交或者保存
     */
    private Boolean isCanSubmit() {
        // Checks run in a fixed order and stop at the first failure with a toast; the approver
        // lookup must have finished because nextEmp is read from its spinner.
        if (!isFinishRoleAsyn) {
            ToastUtil.show("角色审批人还没读取完成，请稍候提交。");
            return false;
        }

        // Without the record id from the intent there is nothing to update.
        if (StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
            ToastUtil.show("进场申请id为空，非法数据。");
            return false;
        }
        if (StringUtils.isEmpty(zhuTi.getText().toString())) {
            ToastUtil.show("主题不能为空。");
            return false;
        }

        // The plan number may be empty; otherwise it must have exactly 12 characters, so a
        // 5-character entry is rejected here before any request.
        String feiYongShiYongJiHuaBianHaoVal = feiYongShiYongJiHuaBianHao.getText().toString();
        if (!StringUtils.isEmpty(feiYongShiYongJiHuaBianHaoVal)&&feiYongShiYongJiHuaBianHaoVal.length() != 12) {
            ToastUtil.show("费用使用计划编号必须为12位。");
            return false;
        }

        // The role spinner's selected item, converted to a string, must not be empty.
        if (StringUtils.isEmpty(roleSpinner.getSelectedItem().toString())) {
            ToastUtil.show("角色不能为空不能为空。");
            return false;
        }

        // 如果不是终审
        if(!isSeleceEndRole)
        {

            // The approver spinner is only checked for a non-final role, since for a final role
            // initEmps hides it.
            if (StringUtils.isEmpty(shenPiRenSpinner.getSelectedItem().toString())) {
                ToastUtil.show("上级审批人不能为空不能为空。");
                return false;
            }

            // nextEmp is written before the 拆分人 check, so a later failure can still leave it in
            // args.
            args.put("nextEmp", shenPiRenSpinner.getSelectedItem().toString());
        }


        if (StringUtils.isEmpty(chaiFenSpinner.getSelectedItem().toString())) {
            ToastUtil.show("拆分人人不能为空不能为空。");
            return false;
        }

        // These keys are read by the edit action and are also forwarded as extras to the detail
        // add and edit screens.
        args.put("id", getIntent().getStringExtra("id"));
        args.put("title", zhuTi.getText().toString());
        args.put("selectRole", roleSpinner.getSelectedItem().toString());
        args.put("chaifenAuditorId", chaiFenSpinner.getSelectedItem().toString());


        return true;
    }

    @Override
    protected void setLayoutResID() {
        // The base class reads layoutResID; this edit screen reuses the add screen's layout.
        layoutResID = R.layout.activity_jin_chang_add;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // Binds the views, wires the three buttons, adds the header row and then starts the server
        // load; the rows themselves arrive in InitAsyncTask.onPostExecute.
        try {
            feiYongShiYongJiHuaBianHao = (EditText) findViewById(R.id.feiYongShiYongJiHuaBianHao);
            roleSpinner = (Spinner) findViewById(R.id.jiaoSe);
            chaiFenSpinner = (Spinner) findViewById(R.id.chaiFen);
            shenPiRenSpinner = (Spinner) findViewById(R.id.shenPiRen);
            shenPiRenRemark = (TextView) findViewById(R.id.shenPiRenRemark);
            zhuTi = (EditText) findViewById(R.id.zhuTi);
            addListItem = (Button) findViewById(R.id.addListItem);
            addListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Validation here is needed because it fills args, which become the extras
                        // of the detail add screen.
                        if(isCanSubmit()){

                            ActivityUtil.startActivityClean(JinChangEditActivity.this, JinChangListAddActivity.class, args);
                        }
                    } catch (Exception ex) {
                        String msg="添加失败。";
                        LogUtil.logError(this.getClass().toString(),msg, ex);
                        ToastUtil.show(msg);
                    }

                }
            });

            addFuJian = (Button) findViewById(R.id.addFuJian);
            addFuJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // One random name links the two files: the camera writes the full image,
                        // and the compressed copy gets the same name plus "-ys".
                        String imageId = UUID.randomUUID().toString();
                        file = new File(Environment.getExternalStorageDirectory() + "/bririto/images/" + imageId + ".jpg");
                        ysFile = new File(Environment.getExternalStorageDirectory() + "/bririto/images/" + imageId + "-ys.jpg");
                        Log.e("保存的图片", file.getAbsolutePath());
                        // 保证文件上层目录存在，不存在就创建
                        if (!file.exists()) {
                            // Creates the images folder under external storage so the camera can
                            // write the output file there.
                            file.getParentFile().mkdirs();
                        }
                        // The camera writes into this file URI; request code 1 routes the result
                        // to the compression branch of onActivityResult.
                        Uri fileUri = Uri.fromFile(file);
                        // 获取拍照Intent
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        // 进入相机
                        startActivityForResult(intent, 1);

                    } catch (Exception ex) {
                        String msg="添加失败。";
                        LogUtil.logError(this.getClass().toString(),msg, ex);
                        ToastUtil.show(msg);
                    }

                }
            });
            addXiangCeFuJian = (Button) findViewById(R.id.addXiangCeFuJian);
            // The gallery-attachment button is hidden in the layout by default and is shown on
            // this screen.
            addXiangCeFuJian.setVisibility(View.VISIBLE);
            addXiangCeFuJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // This ysFile is a placeholder; onActivityResult replaces it with the path
                        // of the file the user picks.
                        String fileName = UUID.randomUUID().toString();
                        ysFile = new File(Environment.getExternalStorageDirectory()
                                + "/bririto/images/" + fileName + "-ys.jpg");
                        // Lets the user choose any openable file of any MIME type; request code 0
                        // routes the result to the picker branch.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, 0);
                    } catch (Exception ex) {
                        String msg="添加失败。";
                        LogUtil.logError(this.getClass().toString(),msg, ex);
                        ToastUtil.show(msg);
                    }
                }
            });
            linearLayout = (LinearLayout) findViewById(R.id.scrollLayout);

            // 添加头部view
            View viewHead = getLayoutInflater().inflate(R.layout.view_jin_chang_add_item, null);
            // The header row reuses the detail row layout with its edit and delete buttons hidden.
            Button xiuGai = (Button) viewHead.findViewById(R.id.xiuGai);
            xiuGai.setVisibility(View.GONE);

            Button shanChu = (Button) viewHead.findViewById(R.id.shanChu);
            shanChu.setVisibility(View.GONE);

            linearLayout.addView(viewHead);

            // The record and its rows are loaded in the background after the static views are
            // ready.
            new InitAsyncTask().execute();
        } catch (Exception ex) {
            // Any failure during setup is logged and shown as one toast; the screen stays open.
            Log.e(this.getClass().toString(), "初始化失败。", ex);
            ToastUtil.show(this, "初始化失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            // Request 1 is the camera; resultCode is not read, so a cancelled capture is detected
            // by the output file not existing.
            if (requestCode == 1) {
                Log.e("返回结果" + requestCode, "处理拍照图片");

                // Nothing was written by the camera, so no upload is started.
                if (!file.exists()) {
                    return;
                }
                // Compresses the photo into ysFile and deletes the full-size original, so only the
                // "-ys" copy remains to upload.
                BitmapUtil.initPic(file, ysFile);
                file.delete();
                Log.e("压缩后的图片=", ysFile.getAbsolutePath());
            } else if (requestCode == 0) {
                // Request 0 is the file picker; the chosen content URI is resolved to a file path
                // below.
                Uri uri = data.getData();
                if (data.getData() != null) {
                    LogUtil.logDebug(" data.getData().getPath()=", data.getData().toString());
                }
                // FileUtil.getPath turns the content URI into a file path; an empty path ends the
                // flow with a toast.
                String path = FileUtil.getPath(this, uri);

                if (StringUtils.isEmpty(path)) {
                    ToastUtil.show("不存在的文件");
                    return;

                }
                // The picked file itself becomes ysFile and is uploaded without compression.
                ysFile = new File(path);
                if (!ysFile.exists()) {
                    ToastUtil.show("不存在的文件");
                    return;

                }

                LogUtil.logDebug(" data.getData().getPath()=", data.getData().getPath() +
                        "--" + ysFile.getAbsolutePath());

            }
            //显示等待框并上传
            ActivityUtil.showAlertDialog(this);
            // Both branches leave the file to send in ysFile; UploadFileAsyncTask closes the
            // waiting dialog in its finally block.
            new UploadFileAsyncTask().execute();

        } catch (Exception ex) {
            Log.e("保存图片失败", ex.getLocalizedMessage(), ex);
        }
    }


    /**
     * Fetches the record by id off the UI thread, then builds the whole form on the UI thread.
     */
    private class InitAsyncTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {
            String resultStr = null;
            try {
                HashMap<String, String> args = new HashMap<String, String>();
                args.put("id", getIntent().getStringExtra("id"));
                // The edit-ui response carries the header fields, roles, 拆分人 list, detail list and
                // attachment list used below.
                resultStr = HttpUtils.httpPost("/app/sale/approach/approach-edit-ui.action", args);
                LogUtil.logDebug("", resultStr);
            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "初始化失败", ex);
            }


            // On a network or server error resultStr stays null and is passed on to onPostExecute.
            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject jsonObject = JsonUtils.getJSONObject(JinChangEditActivity.this, resultStr);
                // A response that is missing or not valid JSON leaves the form empty.
                if (jsonObject == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(JinChangEditActivity.this, jsonObject)) {
                    return;
                }

                //获取进场的内容
                number=jsonObject.getString("number");
                // Header values go straight into the editable fields.
                zhuTi.setText(jsonObject.getString("title"));
                // Kept for the comparison in updateOrSubmit.
                feiYongNumber=jsonObject.getString("feiYongNumber");
                feiYongShiYongJiHuaBianHao.setText(feiYongNumber);

                // initRole stores processName first, and its setSelection triggers the role
                // listener that starts the approver lookup.
                initRole(jsonObject);
                initChaiFen(jsonObject);

                // Each element of approachList becomes one row below the header.
                JSONArray jsonArray = jsonObject.getJSONArray("approachList");

                // Stored in the field so save and submit can require at least one detail.
                itemNum=jsonArray.length();

                LogUtil.logDebug("明细数=",""+String.valueOf(itemNum));
                for (int i = 0; i < itemNum; i++) {


                    // obj is final so each row's button listeners capture their own detail object.
                    final JSONObject obj = jsonArray.optJSONObject(i);

                    View view = getLayoutInflater().inflate(R.layout.view_jin_chang_add_item, null);
                    TextView wangDian = (TextView) view.findViewById(R.id.wangDian);
                    wangDian.setText(obj.getString("name"));

                    TextView chanPin = (TextView) view.findViewById(R.id.chanPin);
                    chanPin.setText(obj.getString("product"));

                    TextView jinE = (TextView) view.findViewById(R.id.jinE);
                    jinE.setText(obj.getString("barcode"));

                    TextView riQi = (TextView) view.findViewById(R.id.riQi);
                    riQi.setText(obj.getString("comeinMonth"));

                    TextView zhiFuFangShi = (TextView) view.findViewById(R.id.zhiFuFangShi);
                    zhiFuFangShi.setText(obj.getString("payment"));

                    TextView heXiaoShiJian = (TextView) view.findViewById(R.id.heXiaoShiJian);
                    heXiaoShiJian.setText(obj.getString("yujihexiaoDate"));

                    TextView fuZeRen = (TextView) view.findViewById(R.id.fuZeRen);
                    fuZeRen.setText(obj.getString("fuZeRen"));

                    TextView feiYongJiRuBuMen = (TextView) view.findViewById(R.id.feiYongJiRuBuMen);
                    feiYongJiRuBuMen.setText(obj.getString("feiYongJiRuBuMen"));

                    TextView feiYongJiRuFangAn = (TextView) view.findViewById(R.id.feiYongJiRuFangAn);
                    feiYongJiRuFangAn.setText(obj.getString("feiYongJiRuFangAn"));

                    TextView gongHuoJia = (TextView) view.findViewById(R.id.gongHuoJia);
                    gongHuoJia.setText(obj.getString("gongHuoJia"));

                    TextView lingShouJia = (TextView) view.findViewById(R.id.lingShouJia);
                    lingShouJia.setText(obj.getString("lingShouJia"));

                    // The edit button adds id and listId to the shared args and opens the detail
                    // edit screen with every key in args as extras.
                    Button xiuGai = (Button) view.findViewById(R.id.xiuGai);
                    xiuGai.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                args.put("id", getIntent().getStringExtra("id"));

                                // A detail without an id cannot be edited, so only a toast is
                                // shown.
                                if(StringUtils.isEmpty(obj.getString("id")))
                                {
                                    ToastUtil.show("不存在的明细");
                                }
                                else {
                                    args.put("listId",obj.getString("id"));

                                    ActivityUtil.startActivityClean(JinChangEditActivity.this, JinChangListEditActivity.class, args);
                                }
                            } catch (Exception ex) {
                                LogUtil.logError(this.getClass().toString(), "删除出错", ex);
                                ToastUtil.show("删除出错");

                            }
                        }
                    });

                    // Deletion asks for confirmation first; "否" does nothing.
                    Button shanChu = (Button) view.findViewById(R.id.shanChu);
                    shanChu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                new AlertDialog.Builder(JinChangEditActivity.this)
                                        .setTitle("提示")
                                        .setMessage("删除后不可再恢复，确定删除吗？")
                                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {


                                                    ActivityUtil.showAlertDialog(JinChangEditActivity.this);
                                                    // Sends the detail's id; on success DeleteAsyncTask
                                                    // reloads this screen.
                                                    new DeleteAsyncTask().execute(obj.getString("id"));


                                                } catch (Exception ex) {
                                                    LogUtil.logError(this.getClass().toString(), "删除失败", ex);
                                                    ToastUtil.show("删除失败");
                                                }
                                            }
                                        })
                                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                            } catch (Exception ex) {
                                LogUtil.logError(this.getClass().toString(), "删除出错", ex);
                                ToastUtil.show("删除出错");

                            }
                        }
                    });

                    // Rows are appended after the header in the server's order.
                    linearLayout.addView(view);

                }


                //附件
                JSONArray fuJianJsonArray = jsonObject.getJSONArray("fuJianList");
                // The attachment title row is added only when at least one attachment exists.
                if (fuJianJsonArray.length() > 0) {
                    View titleView = getLayoutInflater().inflate(R.layout.view_fu_jian_title, null);
                    linearLayout.addView(titleView);
                }

                LogUtil.logDebug("fuJianList==", fuJianJsonArray.length()+"");
                for (int i = 0; i < fuJianJsonArray.length(); i++) {
                    // Each attachment row gets a delete button, a download button and a text
                    // label.
                    final JSONObject obj = fuJianJsonArray.optJSONObject(i);
                    LogUtil.logDebug("fuJianList==", obj.getString("fuJianText"));
                    View viewFuJian = getLayoutInflater().inflate(R.layout.view_fu_jian_list, null);
                    Button shanChu = (Button) viewFuJian.findViewById(R.id.shanChu);
                    shanChu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                new AlertDialog.Builder(JinChangEditActivity.this)
                                        .setTitle("提示")
                                        .setMessage("删除后不可恢复，确定删除" + obj.getString("fileName") + "吗？")
                                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {


                                                    ActivityUtil.showAlertDialog(JinChangEditActivity.this);
                                                    // Sends the attachment's id; on success
                                                    // DeleteFileAsyncTask reloads this screen.
                                                    new DeleteFileAsyncTask().execute(obj.getString("id"));


                                                } catch (Exception ex) {
                                                    LogUtil.logError(this.getClass().toString(), "删除失败", ex);
                                                    ToastUtil.show("删除失败");
                                                }
                                            }
                                        })
                                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                            } catch (Exception ex) {
                                LogUtil.logError(this.getClass().toString(), "删除出错", ex);
                                ToastUtil.show("删除出错");
                            }
                        }
                    });


                    Button xiaZai = (Button) viewFuJian.findViewById(R.id.xiaZai);
                    xiaZai.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                // With no relative path there is nothing to download, so the
                                // dialog is not shown.
                                if(StringUtils.isEmpty(obj.getString("fileRelativePath")))
                                {
                                    ToastUtil.show("不存在的文件");
                                    return;
                                }
                                new AlertDialog.Builder(JinChangEditActivity.this)
                                        .setTitle("提示")
                                        .setMessage("确定下载吗？")
                                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {


                                                    ActivityUtil.showAlertDialog(JinChangEditActivity.this);
                                                    // The relative path is joined to the host URL inside
                                                    // DownloadAsyncTask.
                                                    new DownloadAsyncTask().execute(obj.getString("fileRelativePath"));


                                                } catch (Exception ex) {
                                                    LogUtil.logError(this.getClass().toString(), "删除失败", ex);
                                                    ToastUtil.show("删除失败");
                                                }
                                            }
                                        })
                                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                            } catch (Exception ex) {
                                LogUtil.logError(this.getClass().toString(), "删除出错", ex);
                                ToastUtil.show("删除出错");
                            }

                        }
                    });
                    TextView fuJianText = (TextView) viewFuJian.findViewById(R.id.fuJianText);
                    // The label shows the server-provided fuJianText.
                    fuJianText.setText(obj.getString("fuJianText"));
                    linearLayout.addView(viewFuJian);


                }

            } catch (Exception ex) {

                // A JSON error part way stops building, so rows added before it stay on screen.
                LogUtil.logError(this.getClass().toString(), "初始化失败", ex);
                ToastUtil.show(JinChangEditActivity.this, "初始化失败。");
            }
        }


        /**
         * Fills the role spinner and preselects the record's role; its listener drives the
         * approver lookup.
         */
        private void initRole(final JSONObject jsonObject) throws JSONException {
            // Stored before the spinner is set, because the approver lookup it triggers sends
            // processName.
            processName=jsonObject.getString("processName");
            JSONArray jsonArray = jsonObject.getJSONArray("roles");
            List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
            int select = 0;
            // Role id saved with the record, used to choose the preselected position.
            String selectRole=jsonObject.getString("selectRole");
            for (int i = 0; i < jsonArray.length(); i++) {


                JSONObject obj = jsonArray.optJSONObject(i);

                Map<String, Object> roleArg = new HashMap<String, Object>();
                roleArg.put("title", obj.get("name"));
                // String.equals matches only when the JSON id is a string with the same text; with
                // no match select stays 0 and the first role is chosen, and with duplicate ids the
                // last match wins.
                Object roleId=obj.get("id");
                roleArg.put("value",roleId);

                if(selectRole.equals(roleId))
                {
                   select=i;
                }
                listRoleArgs.add(roleArg);
            }
            CommonsSpinnerAdapter companiesAdapter = new CommonsSpinnerAdapter(JinChangEditActivity.this, listRoleArgs);
            roleSpinner.setAdapter(companiesAdapter);
            // Every role change, the first one included, clears isFinishRoleAsyn and fetches that
            // role's approvers.
            roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    try {
                        isFinishRoleAsyn=false;
                        String nextEmpVal="";
                        // The server's nextEmp, when present, is passed on as the approver to
                        // preselect; otherwise "" is passed and matches no id, leaving position 0.
                        if(jsonObject.has("nextEmp"))
                        {
                            nextEmpVal=jsonObject.getString("nextEmp");
                        }
                        new InitEmpAsyncTask().execute(roleSpinner.getSelectedItem().toString(),nextEmpVal);
                    } catch (Exception ex) {
                        LogUtil.logError(this.getClass().toString(), "初始化审批人失败", ex);
                        ToastUtil.show("初始化审批人失败");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The listener is attached before this call, so Android delivers the initial selection
            // to it and the approvers for the preselected role are loaded.
            roleSpinner.setSelection(select);
        }

        /**
         * Fills the 拆分人 spinner with the same id matching as initRole, without any listener.
         */
        private void initChaiFen(JSONObject jsonObject) throws JSONException {
            JSONArray jsonArray = jsonObject.getJSONArray("teilens");
            List<Map<String, Object>> listRoleArgs = new ArrayList<Map<String, Object>>();
            int select = 0;
            // The saved 拆分人 id; with no match the first entry stays selected.
            String chaiFenId=jsonObject.getString("chaiFenId");
            for (int i = 0; i < jsonArray.length(); i++) {


                JSONObject obj = jsonArray.optJSONObject(i);

                Map<String, Object> roleArg = new HashMap<String, Object>();
                roleArg.put("title", obj.get("name"));
                roleArg.put("value", obj.get("id"));
                if(chaiFenId.equals(obj.get("id")))
                {
                    select=i;
                }
                listRoleArgs.add(roleArg);
            }
            CommonsSpinnerAdapter companiesAdapter = new CommonsSpinnerAdapter(JinChangEditActivity.this, listRoleArgs);
            chaiFenSpinner.setAdapter(companiesAdapter);
            // Applies the matched position, or 0 when nothing matched.
            chaiFenSpinner.setSelection(select);

        }
    }


    /**
     * 设置下一级审批人信息
     * @param msg 信息
     * @param nextEmpVal 默认值
     * @throws JSONException
     */
    private void initEmps(JSONObject msg, String nextEmpVal) throws JSONException {
        // Stored for isCanSubmit, which skips the approver check and nextEmp when the role is
        // final.
        isSeleceEndRole=msg.getBoolean("finalRole");
        if(!msg.getBoolean("finalRole"))
        {
            // For a non-final role the approver spinner is shown and the remark is hidden.
            shenPiRenSpinner.setVisibility(View.VISIBLE);
            shenPiRenRemark.setVisibility(View.GONE);
            JSONArray jsonArray=msg.getJSONArray("approvals");
            List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();

            int select=0;
            for (int i=0;i<jsonArray.length();i++)
            {
                JSONObject obj=jsonArray.optJSONObject(i);

                Map<String,Object> approvalArg=new HashMap<String,Object>();
                approvalArg.put("title",obj.get("name"));
                // Ids are read as strings here, so the match with nextEmpVal compares text.
                String empId=obj.getString("id");
                approvalArg.put("value", empId);

                // With duplicate ids the last match wins; with none, position 0 is selected.
                if(empId.equals(nextEmpVal))
                {
                    select=i;
                }
                list.add(approvalArg);
            }
            CommonsSpinnerAdapter approvalAdapter = new CommonsSpinnerAdapter(JinChangEditActivity.this, list);
            shenPiRenSpinner.setAdapter(approvalAdapter);
            shenPiRenSpinner.setSelection(select);
        }
        else {
            // For a final role no next approver is needed, so the spinner is hidden and the remark
            // explains why.
            shenPiRenSpinner.setVisibility(View.GONE);
            shenPiRenRemark.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Runs one approver lookup per role selection and fills the approver spinner from the
     * response.
     */
    private class InitEmpAsyncTask extends AsyncTask<String, String, String> {
        /**
         * 默认值
         */
        private String nextEmp;
        @Override
        protected String doInBackground(String... param) {

            String resultStr = null;
            try {

                Map<String, String> args = new HashMap<String, String>();
                // param[0] is the selected role as a string and param[1] is the approver to
                // preselect.
                args.put("roleId", param[0]);
                args.put("processName",processName);
                // Kept in the task so onPostExecute can pass it on to initEmps.
                nextEmp=param[1];
                // The response carries finalRole and, for a non-final role, the approvals list.
                resultStr = HttpUtils.httpPost("/app/common/common/role-super-emp.action", args);


            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "初始化失败", ex);
            }

            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            //用于返回结果
            try {
                super.onPostExecute(resultStr);
                JSONObject jsonObject = JsonUtils.getJSONObject(JinChangEditActivity.this, resultStr);
                if(jsonObject==null)
                {
                    return;
                }
                if (!JsonUtils.isReturnRight(JinChangEditActivity.this, jsonObject)) {
                    return;
                }
                // The flag returns to true only after the approvers are set; any early return or
                // exception leaves saving blocked.
                initEmps(jsonObject,nextEmp);
                isFinishRoleAsyn=true;
            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "读取审批人失败", ex);
                ToastUtil.show(JinChangEditActivity.this, "读取审批人失败。");
            }
        }
    }

    /**
     * 检查费用计划编号
     */
    private class FeiYongJiHuaAsyncTask extends AsyncTask<String, String, String> {


        /**
         * Asks the server whether the plan number now in the field is valid.
         */
        protected String doInBackground(String... params) {

            String resultStr = null;
            try {

                Map<String, String> args = new HashMap<String, String>();
                args.put("number", feiYongShiYongJiHuaBianHao.getText().toString());

                // A valid number leads to the update; any other result ends the save here.
                resultStr = HttpUtils.httpPost("/app/common/common/feiYong-number.action", args);
                LogUtil.logDebug("", resultStr);

            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "查询失败", ex);
            }

            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            //用于返回结果
            try {
                super.onPostExecute(resultStr);
                JSONObject jsonObject = JsonUtils.getJSONObject(JinChangEditActivity.this, resultStr);
                // This task and the update it would start are the only ones that close the waiting
                // dialog, so each failure path closes it here.
                if(jsonObject==null)
                {
                    ActivityUtil.closeAlertDialog();
                    return;
                }
                // An invalid number is reported by JsonUtils.isReturnRight; the update is then
                // skipped.
                if (!JsonUtils.isReturnRight(JinChangEditActivity.this, jsonObject)) {
                    ActivityUtil.closeAlertDialog();
                    return;
                }
                //需要提交修改数据
                new UpdateApproachAsyncTask().execute();


            } catch (Exception ex) {
                // Parsing errors also close the dialog and toast a query failure.
                ActivityUtil.closeAlertDialog();
                LogUtil.logError(this.getClass().toString(), "查询失败", ex);
                ToastUtil.show(JinChangEditActivity.this, "查询费用计划失败。");
            }
        }
    }


    private class UpdateApproachAsyncTask extends AsyncTask<String, String, String> {


        /**
         * Posts the whole shared args map, so every key set earlier, toType included, reaches the
         * edit action.
         */
        protected String doInBackground(String... params) {

            String resultStr = null;
            try {
                // The plan number from the field is written into args under "number" right before
                // posting.
                args.put("number",feiYongShiYongJiHuaBianHao.getText().toString());
                resultStr = HttpUtils.httpPost("/app/sale/approach/approach-edit.action", args);

            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "保存失败", ex);
            }

            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            //用于返回结果
            try {
                super.onPostExecute(resultStr);
                // On a failed or rejected response the user stays on this screen; the dialog is
                // still closed in finally.
                JSONObject jsonObject = JsonUtils.getJSONObject(JinChangEditActivity.this, resultStr);
                if(jsonObject==null)
                {
                    return;
                }
                if (!JsonUtils.isReturnRight(JinChangEditActivity.this, jsonObject)) {
                    return;
                }


                // Only currentTab is passed back to the list screen, as in the back button branch.
                Map<String, String> args = new HashMap<String, String>();
                args.put("currentTab", "2");

                ActivityUtil.startActivityClean(JinChangEditActivity.this,ShiChangFeiYongActivity.class,args);

            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "保存失败", ex);
                ToastUtil.show("保存失败");
            }finally {
                // Runs on every outcome, closing the dialog shown by the menu handler.
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * 上传文件
     */
    private class UploadFileAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Sends ysFile as a multipart upload together with the record number and a file type code.
         */
        protected String doInBackground(String... params) {

            String resultStr = null;
            try {
                Map<String, String> args = new HashMap<String, String>();

                // The record number from the edit-ui response, not the plan number field.
                args.put("number", number);
                args.put("uploadFileType","30");
                // The file name is taken from ysFile's path, so a compressed photo keeps its "-ys"
                // suffix.
                args.put("fileName", FileUtil.getFileNameFromFile(ysFile.getAbsolutePath()));


                //文件
                Map<String, File> files = new HashMap<String, File>();
                // The file goes under the part name "file".
                files.put("file", ysFile);

                resultStr = HttpUtils.uploadSubmit("/app/common/common/file-upload.action", args, files);
            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "保存附件失败", ex);
            }

            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            //用于返回结果
            try {
                super.onPostExecute(resultStr);
                JSONObject jsonObject = JsonUtils.getJSONObject(JinChangEditActivity.this, resultStr);
                if(jsonObject==null)
                {
                    return;
                }
                if (!JsonUtils.isReturnRight(JinChangEditActivity.this, jsonObject)) {
                    return;
                }
                // The server's msg is shown before the screen reloads.
                ToastUtil.show(jsonObject.getString("msg"));

                // Restarting this activity with args as extras reloads the record and shows the
                // new attachment; id is set first so the new instance can load it.
                args.put("id", getIntent().getStringExtra("id"));
                ActivityUtil.startActivityClean(JinChangEditActivity.this, JinChangEditActivity.class, args);

            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "保存附件失败", ex);
                ToastUtil.show("保存附件失败");
            }finally {
                // Closes the dialog opened in onActivityResult, whatever the outcome.
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * Deletes one detail row by id on the server and reloads this screen when that succeeds.
     */
    private class DeleteAsyncTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {

            String resultStr = null;
            try {

                Map<String, String> args = new HashMap<String, String>();
                // params[0] is the detail id captured by the row's delete button.
                args.put("id", params[0]);

                resultStr = HttpUtils.httpPost("/app/sale/approach/approach-list-delete.action", args);
            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "删除失败", ex);
            }

            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            //用于返回结果
            try {
                super.onPostExecute(resultStr);
                JSONObject jsonObject = JsonUtils.getJSONObject(JinChangEditActivity.this, resultStr);
                if(jsonObject==null)
                {
                    return;
                }
                if (!JsonUtils.isReturnRight(JinChangEditActivity.this, jsonObject)) {
                    return;
                }

                // The server's msg is shown before the reload.
                ToastUtil.show(jsonObject.getString("msg"));
                // id goes back into args because the restarted activity reads it from its intent.
                args.put("id", getIntent().getStringExtra("id"));
                ActivityUtil.startActivityClean(JinChangEditActivity.this, JinChangEditActivity.class, args);

            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "删除失败", ex);
                ToastUtil.show("删除失败");
            } finally {
                // Closes the dialog opened by the confirm button.
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * Deletes one attachment by id on the server and reloads this screen when that succeeds.
     */
    private class DeleteFileAsyncTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {

            String resultStr = null;
            try {

                Map<String, String> args = new HashMap<String, String>();
                // params[0] is the attachment id captured by the row's delete button.
                args.put("id", params[0]);

                resultStr = HttpUtils.httpPost("/app/common/common/file-delete.action", args);
            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "删除失败", ex);
            }

            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            //用于返回结果
            try {
                super.onPostExecute(resultStr);
                JSONObject jsonObject = JsonUtils.getJSONObject(JinChangEditActivity.this, resultStr);
                if(jsonObject==null)
                {
                    return;
                }
                if (!JsonUtils.isReturnRight(JinChangEditActivity.this, jsonObject)) {
                    return;
                }

                // The server's msg is shown, then the screen reloads so the row disappears.
                ToastUtil.show(jsonObject.getString("msg"));
                args.put("id", getIntent().getStringExtra("id"));
                ActivityUtil.startActivityClean(JinChangEditActivity.this, JinChangEditActivity.class, args);

            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "删除失败", ex);
                ToastUtil.show("删除失败");
            } finally {
                // Closes the dialog opened by the confirm button.
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * Downloads an attachment into the download folder and reports where it was saved.
     */
    private class DownloadAsyncTask extends AsyncTask<String, String, String> {

        /**
         * path and name are set in doInBackground and read in onPostExecute to build the saved
         * location.
         */
        private String path;

        private String name;

        protected String doInBackground(String... params) {

            String resultStr = null;
            try {
                String filePath = params[0];


                // The host comes from shared preferences under URL_HOST_KEY; the relative path
                // from the server is appended after "/bririto".
                String url = "http://" + CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "") + "/bririto" + filePath;


                // Relative target folder, later shown after AppConstants.SD_CARD_DIR in the toast.
                path = "/download/";
                // The local file name is the last part of the server's relative path.
                name = FileUtil.getFileNameFromFile(filePath);
                // downFile returns a state code that onPostExecute reads as text.
                Integer downState = HttpDownloader.downFile(url, path, name);
                resultStr = downState.toString();


            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "删除失败", ex);
            }

            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            //用于返回结果
            try {
                // As handled here, "0" means downloaded, "1" means the file was already there and
                // was not fetched again, and any other code means failure.
                if(resultStr.equals("0"))
                {
                    // The full saved location is SD_CARD_DIR, then "/download/", then the file
                    // name.
                    ToastUtil.showLong("下载完成,保存在：" + AppConstants.SD_CARD_DIR+ path + name);
                }
                else if(resultStr.equals("1"))
                {
                    ToastUtil.showLong("文件已经存在，不重新下载,保存在：" + AppConstants.SD_CARD_DIR+ path + name);
                }
                else
                {
                    ToastUtil.showLong("下载失败");
                }

            } catch (Exception ex) {
                LogUtil.logError(this.getClass().toString(), "删除失败", ex);
                ToastUtil.show("删除失败");
            } finally {
                // Closes the dialog opened by the download confirmation on every outcome.
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
