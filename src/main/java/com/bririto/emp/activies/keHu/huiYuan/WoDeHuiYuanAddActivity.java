/*
 * Collects a new member's name, gender, phone, note, outlet and business owner, then posts them
 * with the avatar and attachment files to the member-add endpoint. initActivity binds the views,
 * preloads the logged-in employee as owner and wires the click handlers. onClick opens the search
 * picker for an outlet or an owner, and onActivityResult writes the picked ids and names back into
 * the shared selection fields. Picking an outlet starts leiXingAsyncTask to fill in the channel
 * type and chain name. The save menu runs IsSubmit and, only when it passes, AddAsyncTask, whose
 * success opens WoDeHuiYuanActivity.
 */
package com.bririto.emp.activies.keHu.huiYuan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.core.view.ActionSheetDialog;
import com.bririto.emp.R;
import com.bririto.emp.activies.common.CommonSingleSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WoDeHuiYuanAddActivity extends BaseMenuSherlockActionBar implements View.OnClickListener{

    private EditText xingMing;
    private TextView xingBie;
    private EditText shouJiHao;
    private EditText wangDian;
    private TextView leiXing;
    private TextView lianSuoMingChen;
    
    private EditText fuZeRen; //业务负责人

    private boolean OneceLoad = true;
    /**
     * Ids and names from the outlet picker; the ids are sent as suoShuWangDianId and are reset by
     * the clear button.
     */
    private String xuanZeWangDianIdsStr = "";
    private String xuanZeWangDianNamesStr = "";
    /**
     * Owner selection; the ids are preset to the logged-in employee's id in initActivity, so a
     * member can be saved without opening the owner picker.
     */
    private String xuanZeFuZeRenIdsStr = "";
    private String xuanZeFuZeRenNamesStr = "";
    private String xuanZeXiTongIdsStr = "";
    private String xuanZeXiTongNamesStr = "";
    
    /**
     * Codes for the outlet and owner pickers; onActivityResult compares the returned result code
     * with these values, and the pickers also receive them as the QuestCode string.
     */
    private final int wd_RequestCode = 100;
    private final int fzr_RequestCode = 101;
    
    private List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();
    
    @Override
    protected void setLayoutResID() {
        layoutResID = R.layout.activity_wo_de_hui_yuan_add;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // A failure while binding is logged and shown as a toast instead of crashing, and any
        // listeners after the failing step are never set.
        try {
            /********************绑定控件 start********************************/
            xingMing = (EditText) this.findViewById(R.id.xingMing);
            shouJiHao = (EditText) this.findViewById(R.id.shouJiHao);
            wangDian = (EditText) this.findViewById(R.id.wangDian);
            Button qingChu = (Button) this.findViewById(R.id.qingChu);
            Button xuanZeFuZeRen = (Button) this.findViewById(R.id.xuanZeFuZeRen);
            ImageView touXiang = (ImageView) this.findViewById(R.id.touXiang);
            
            xingBie = (TextView) this.findViewById(R.id.xingBie);
            lianSuoMingChen = (TextView) this.findViewById(R.id.lianSuoMingChen);
            leiXing = (TextView) this.findViewById(R.id.leiXing);
            
            LinearLayout xingBie_Laout = (LinearLayout) this.findViewById(R.id.xingBie_Laout);
           
            fuZeRen = (EditText) this.findViewById(R.id.fuZeRen);
            lianSuoMingChen = (TextView) this.findViewById(R.id.lianSuoMingChen);
            
            //显示当前登录用户信息
            fuZeRen.setText(CommonsUtil.getCurrentEmp());
            // The default owner is the current employee: the name is shown in fuZeRen and the id
            // is stored so IsSubmit's owner check passes, while the names field stays empty until
            // a pick.
            xuanZeFuZeRenIdsStr = CommonsUtil.getCurrentEmpId();
            
            initTouXiang(this, touXiang, super.defalutCustomerView);
            
            /********************绑定控件 end********************************/
            
            /********************业务处理 start********************************/
            initFileList(this);
            // When the phone field gains focus it shows an error-style reminder that the number is
            // important; it does not check the text.
            shouJiHao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus)
                    {
                        shouJiHao.setError("手机号为该会员重要信息,请认真填写");
                    }
                }
            });
            /********************业务处理 end********************************/
            
            /********************绑定事件 start********************************/
            xingBie_Laout.setOnClickListener(this);
            // The owner text field and the select button both open the same owner picker in
            // onClick.
            fuZeRen.setOnClickListener(this);
            wangDian.setOnClickListener(this);
            qingChu.setOnClickListener(this);
            xuanZeFuZeRen.setOnClickListener(this);
            /********************绑定事件 end********************************/
           
        } catch (Exception e) {
            Log.e(WoDeHuiYuanAddActivity.class.toString(), "初始化会员添加失败。", e);
            ToastUtil.show("初始化我的会员添加添加失败");
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the back and save actions that onOptionsItemSelected handles.
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen from resultCode, compared with 100 for an outlet and 101 for an
        // owner; any other result, such as a cancel, changes nothing.
        switch (resultCode) {
        case wd_RequestCode:
            if(data != null)
            {
                try
                {
                    Bundle b = data.getExtras();
                    // Earlier outlet values are cleared first, so a reply that lacks an extra
                    // leaves that value empty rather than stale.
                    xuanZeWangDianIdsStr = "";
                    xuanZeWangDianNamesStr = "";
                    if(data.hasExtra("ids"))
                    {
                        xuanZeWangDianIdsStr = data.getStringExtra("ids");
                    }
                    if(data.hasExtra("names"))
                    {
                        xuanZeWangDianNamesStr = data.getStringExtra("names");
                    }
                    wangDian.setText(xuanZeWangDianNamesStr); 
                    // Only a non-empty id starts the lookup; the progress dialog shown here is
                    // closed in leiXingAsyncTask.onPostExecute.
                    if(!StringUtils.isEmpty(xuanZeWangDianIdsStr))
                    {
                        ActivityUtil.showAlertDialog(WoDeHuiYuanAddActivity.this);
                        new leiXingAsyncTask().execute();//获得所关联的渠道商类型和名称
                    }
                }
                catch(Exception e)
                {
                    LogUtil.logError(getClass().toString(), "出错", e);
                }
            }
            break;
        case fzr_RequestCode:
            if(data != null)
            {
                try
                {
                    Bundle b = data.getExtras();
                    // Unlike the outlet branch, owner values are not reset first, so a missing
                    // extra keeps the previous id or name, including the default current-employee
                    // id.
                    if(data.hasExtra("ids"))
                    {
                        xuanZeFuZeRenIdsStr = data.getStringExtra("ids");
                    }
                    if(data.hasExtra("names"))
                    {
                        xuanZeFuZeRenNamesStr = data.getStringExtra("names");
                    }
                    fuZeRen.setText(xuanZeFuZeRenNamesStr); 
                }
                catch(Exception e)
                {
                    LogUtil.logError(getClass().toString(), "出错", e);
                }
            }
            break;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int iResult = item.getItemId();
            // Back and save are checked independently, and the event is always passed on to the
            // superclass afterwards.
            if (iResult == R.id.menuBack) {
                finishActivity();
            }

            if (iResult == R.id.menuSave) {
                // IsSubmit shows its own toast on failure, so nothing more happens here when it
                // returns false.
                Boolean b = IsSubmit();
                if (b) {
                    ActivityUtil.showAlertDialog(WoDeHuiYuanAddActivity.this);
                    new AddAsyncTask().execute();
                }
            }
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Checks the fields in order and stops at the first problem, toasting it and focusing the
     * field where there is one. The phone must be at least 11 characters after trimming, so a
     * 10-digit entry fails. Gender and outlet are never checked.
     */
    private Boolean IsSubmit() {
        Boolean is = false;
        if (StringUtils.isEmpty(xingMing.getText().toString())) {
            ToastUtil.show("请输入会员姓名!");
            CommonsUtil.setFocus(xingMing);
        }  else if (StringUtils.isEmpty(shouJiHao.getText().toString())) {
            ToastUtil.show("请输入手机号码!");
            CommonsUtil.setFocus(shouJiHao);
        } else if(shouJiHao.getText().toString().trim().length() < 11) {
            ToastUtil.show("请输入11位有效的手机号码!");
            CommonsUtil.setFocus(shouJiHao);
        } else if (StringUtils.isEmpty(xuanZeFuZeRenIdsStr)) {
            ToastUtil.show("请选择业务负责人!");
        } else {
            is = true;
        }
        return is;
    }


    @Override
    public void onClick(View v) {
        try
        {
        	Intent intent;
            switch (v.getId()) {
            case R.id.xuanZeFuZeRen:
            case R.id.fuZeRen:
            	/****业务负责人*****/
            	Intent fuZeRenIntent = new Intent(this, CommonSingleSearchActivity.class);
                Bundle fuZeRenBundle = new Bundle();
                fuZeRenBundle.putString("HuiXianIds", xuanZeFuZeRenIdsStr);
                fuZeRenBundle.putString("HuiXianNames", xuanZeFuZeRenNamesStr);
                fuZeRenIntent.putExtras(fuZeRenBundle);
                fuZeRenIntent.putExtra("QuestCode", "101");
                fuZeRenIntent.putExtra("url", "/app/common/common/employee-xia-shu.action");
                fuZeRenIntent.putExtra("searchName", "name");
                fuZeRenIntent.putExtra("getKey", "label");
                fuZeRenIntent.putExtra("title", "选择业务负责人");
                this.startActivityForResult(fuZeRenIntent, 101);
            	break;
            // Clears the outlet choice together with the channel type and chain name that were
            // derived from it.
            case R.id.qingChu:
            	xuanZeWangDianIdsStr = "";
                xuanZeWangDianNamesStr = "";
                leiXing.setText("");
                lianSuoMingChen.setText("");
                wangDian.setText(xuanZeWangDianNamesStr);
            	break;
            
            case R.id.wangDian:
                /**所属网点****/
                intent = new Intent(this, CommonSingleSearchActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.putExtra("QuestCode", "100");
                intent.putExtra("url", "/app/common/common/wangdian-all.action");
                intent.putExtra("resultList", "wangdians");
                intent.putExtra("searchName", "wangdianName");
                intent.putExtra("title", "选择网点");
                this.startActivityForResult(intent, 100);
                break;
            case R.id.xingBie_Laout:
                /**性别****/
                ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
                dialog.setTitle("请选择操作");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                xingBie.setText("男");
                            }
                        }).addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                xingBie.setText("女");
                            }
                        }).show();
                break;
                
            default:
                break;
            }
        }
        catch(Exception e){
            LogUtil.logError(getClass().toString(), "添加失败", e);
            ToastUtil.show("添加失败。");
        }  
    }
    
    /**
     * Builds the request from text parameters plus attached files, and returns the raw response
     * text, or null if anything throws.
     */
    private class AddAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                HttpPostUtil httpPostUtil = new HttpPostUtil("/app/sale/huiYuan/zhuanYeBangHuiYuan-add.action");
                EditText beiZhu = (EditText) findViewById(R.id.beiZhu);
                
                httpPostUtil.addTextParameter("xingMing", xingMing.getText().toString());
                // Gender is sent as "0" for 男 and "1" for 女; if neither was chosen, the parameter
                // is left out.
                if("男".equals(xingBie.getText().toString()))
                {
                    httpPostUtil.addTextParameter("xingBie", "0");
                }
                else if("女".equals(xingBie.getText().toString()))
                {
                    httpPostUtil.addTextParameter("xingBie", "1");
                }
                httpPostUtil.addTextParameter("shouJiHao", shouJiHao.getText().toString());
                httpPostUtil.addTextParameter("beiZhu", beiZhu.getText().toString());
                httpPostUtil.addTextParameter("suoShuWangDianId", xuanZeWangDianIdsStr);
                // Falls back to the logged-in employee's id when no owner id is set.
                if(StringUtils.isEmpty(xuanZeFuZeRenIdsStr))
                {
                    httpPostUtil.addTextParameter("yeWuFuZeRenId", CommonsUtil.getCurrentEmpId());
                }
                else
                {
                    httpPostUtil.addTextParameter("yeWuFuZeRenId", xuanZeFuZeRenIdsStr);
                }
                
                // Attachment files go under fileNames and the avatar under fileName.
                setFiles(httpPostUtil, "fileNames");
                setTouXiangFiles(httpPostUtil, "fileName");
                
                result = httpPostUtil.send();
                LogUtil.logDebug("add", result);
                
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "读取添加出错", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                JSONObject obj = JsonUtils.getJSONObject(WoDeHuiYuanAddActivity.this, result);
                // A null object means the response could not be used, and isReturnRight handles a
                // server-side failure; both paths just return and leave the finally block to close
                // the dialog.
                if (obj == null) {
                    return;
                }

                if (!JsonUtils.isReturnRight(WoDeHuiYuanAddActivity.this, obj)) {
                    return;
                }

                // On success this shows the server's msg and opens the member list through
                // startActivityClean with an empty argument map.
                ToastUtil.show(obj.getString("msg"));
                Map<String, String> map = new HashMap<String, String>();
                ActivityUtil.startActivityClean(WoDeHuiYuanAddActivity.this, WoDeHuiYuanActivity.class, map);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "添加失败", e);
                ToastUtil.show("添加失败。");
            } finally {
                // Runs on every path, including the early returns, so the progress dialog opened
                // before execute is always closed.
                ActivityUtil.closeAlertDialog();
            }
        }

    }
    
    /**
     * Looks up the channel type and dealer-system name for the selected outlet id and shows them
     * in leiXing and lianSuoMingChen.
     */
    private class leiXingAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                
                Map<String, String> args = new HashMap<String, String>();
                args.put("id", xuanZeWangDianIdsStr);//所属网点ID
                
                result = HttpUtils.httpPost("/app/sale/huiYuan/wangDian/wangDian-quDao-sys.action", args);
                LogUtil.logDebug("我的会员添加add前置", result);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "会员添加添加前置出错", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                JSONObject obj = JsonUtils.getJSONObject(WoDeHuiYuanAddActivity.this, result);
                if (obj == null) {
                    return;
                }
                // Old labels are cleared once a response parses, so a rejected lookup for a new
                // outlet does not leave the previous outlet's values; if parsing fails they
                // remain.
                leiXing.setText("");
                lianSuoMingChen.setText("");
                if (!JsonUtils.isReturnRight(WoDeHuiYuanAddActivity.this, obj)) {
                    return;
                }
               
                // Missing keys show as empty text instead of throwing.
                leiXing.setText(obj.has("quDaoTwo") ? obj.getString("quDaoTwo") : "");
                lianSuoMingChen.setText(obj.has("dealerSystem") ? obj.getString("dealerSystem") : "");
                
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "初始化我的会员添加详情失败", e);
                ToastUtil.show("初始化我的会员添加详情失败。");
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }

    }
}
