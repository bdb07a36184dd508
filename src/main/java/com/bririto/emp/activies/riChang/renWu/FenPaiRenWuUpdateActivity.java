/*
 * Lets the user edit a task they have already assigned: the screen opens pre-filled from the
 * launching intent's extras, and Save sends the edited fields to the server. Executors are picked
 * in a full-screen popup that searches employees through YuanGongInfoAsyncTask and toggles ticked
 * rows in and out of yuanGongList. A second popup lists yuanGongList and removes a row when it is
 * tapped. Both popups, the validation and the submit share yuanGongList (the chosen executors as
 * id/name maps), list (the current search results), isSelected and argsForm. isCanSubmit must run
 * before FenPaiRenWuXUpdateAsyncTask because it writes every request field except taskId into
 * argsForm.
 */
package com.bririto.emp.activies.riChang.renWu;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.DateUtils;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 已分派任务的修改页面. */
public class FenPaiRenWuUpdateActivity extends BaseMenuSherlockActionBar {

    private EditText zhuTi;
    private TextView fenPaiRiQi;
    private EditText wanChengRiQi;
    private EditText neiRong;
    private Spinner youXianJi;
    private EditText zhiXingRen;
    private Button xuanZhe;

    /**
     * Request parameters for the edit action: taskId is put in initActivity and the remaining keys
     * in isCanSubmit, so the map holds the last values that passed validation.
     */
    private Map<String, String> argsForm = new HashMap<String, String>();
    /**
     * Extras passed to the detail screen when leaving this page; only taskId is put into it.
     */
    private Map<String, String> returnForm = new HashMap<String, String>();
    /**
     * Employee search popup; null until the selector button is first clicked, then replaced by a
     * new window over the same view on each click.
     */
    private PopupWindow popupWindowYuanGong = null;
    /**
     * Popup listing the chosen executors; like the search popup, it is rebuilt on each click of
     * the executor field.
     */
    private PopupWindow popupWindowYuanGongInfo = null;
    private AutoCompleteTextView nameView;
    private MyAdapter adapter;
    private ListView mlistView;
    private YuanGongInfoAdapter yuanGongInfoAdapter;
    private ListView yiXuanZhelistView;
    /**
     * Checkbox state keyed by row position in list; MyAdapter.init rebuilds it with every entry
     * false for the current size of list.
     */
    public Map<Integer, Boolean> isSelected;
    /**
     * Search results from the server as id/name maps; they are cleared before each new search and
     * appended to when results arrive.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    /**
     * Chosen executors as maps with exactly the keys "id" and "name"; lookups use HashMap
     * equality, so an entry matches only when both id and name are equal.
     */
    private List<Map<String, String>> yuanGongList = new ArrayList<Map<String, String>>();
    private View yuanGongInfoView;
    private View view;
    private String[] zhiXingRenIds;
    /**
     * Most recently started search; a finishing search that is not this one drops its results, so
     * only the latest query fills the list.
     */
    private YuanGongInfoAsyncTask yuanGongTask;

    @Override
    protected void setLayoutResID() {
        layoutResID = R.layout.activity_ren_wu_update;

    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // Missing taskId or allotTime shows a toast and returns before any form field is looked up
        // or taskId is stored; isCanSubmit repeats both checks first, so Save then stops at the
        // same toasts without touching the unbound fields.
        try {

            // The attachment hint is hidden because this page does not handle attachments.
            View fuJianLayout = (View) findViewById(R.id.fuJianTiShi);
            fuJianLayout.setVisibility(View.GONE);
            Intent intent = getIntent();
            if (StringUtils.isEmpty(intent.getStringExtra("taskId"))) {
                ToastUtil.show("id不能为空");
                return;
            }
            if (StringUtils.isEmpty(intent.getStringExtra("allotTime"))) {
                ToastUtil.show("分派时间不能为空");
                return;
            }
            zhuTi = (EditText) this.findViewById(R.id.zhuTi);
            zhuTi.setText(intent.getStringExtra("subject"));

            fenPaiRiQi = (TextView) this.findViewById(R.id.fenPaiRiQi);
            fenPaiRiQi.setText(intent.getStringExtra("allotTime"));

            TextView fenPaiRen = (TextView) this.findViewById(R.id.fenPaiRen);
            fenPaiRen.setText(intent.getStringExtra("alertPerson"));

            wanChengRiQi = (EditText) this.findViewById(R.id.wanChengRiQi);
            // Keeps only the text before the first space of the completion date-time, so the field
            // shows the date part; a value without a space is kept whole, and a missing extra
            // throws into the catch below.
            String dateStr = intent.getStringExtra("appointTime").split(" ")[0];
            wanChengRiQi.setText(dateStr);

            neiRong = (EditText) this.findViewById(R.id.neiRong);
            neiRong.setText(intent.getStringExtra("contents"));

            youXianJi = (Spinner) this.findViewById(R.id.youXianJi);
            // Passes the stored priority id so the spinner opens on the matching entry.
            initYouXianJi(intent.getStringExtra("pri"));// 初始化优先级

            xuanZhe = (Button) this.findViewById(R.id.xuanZhe);
            zhiXingRen = (EditText) this.findViewById(R.id.zhiXingRen);
            // Names and ids are paired by index. For example, executors "A,B" and executorIds
            // "7,9" give {id:7,name:A} and {id:9,name:B}, and the field reads "已选择2项" (2
            // selected).
            String[] executorNames = intent.getStringExtra("executors").split(",");
            zhiXingRenIds = intent.getStringExtra("executorIds").split(",");
            // Unequal counts mean the two lists cannot be paired, so setup stops here with a
            // toast; the date picker and executor popups are then left unwired.
            if (zhiXingRenIds.length != executorNames.length) {
                ToastUtil.show("执行人初始化出错");
                return;
            }
            // String.split always returns at least one element, so this branch also runs for empty
            // extras and adds one entry with an empty id and name.
            if (zhiXingRenIds.length > 0) {
                for (int i = 0; i < zhiXingRenIds.length; i++) {
                    Map<String, String> zhiXingRens = new HashMap<String, String>();
                    zhiXingRens.put("id", zhiXingRenIds[i]);
                    zhiXingRens.put("name", executorNames[i]);
                    yuanGongList.add(zhiXingRens);
                }
                zhiXingRen.setText("已选择" + yuanGongList.size() + "项");
            }
            // Only taskId is stored now; the edited fields are copied in isCanSubmit at save time.
            argsForm.put("taskId", intent.getStringExtra("taskId"));

            CommonsUtil.initDatePickerDialog(wanChengRiQi, this);

            // 加载执行人选框
            initYuanGong();

        } catch (Exception e) {
            // Errors are logged under the detail activity's class name.
            LogUtil.logError(FenPaiRenWuXiangQingActivity.class.toString(),
                    "查看我分派的任务更新失败。", e);
        }

    }

    // 菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The back_save menu supplies the menuBack and menuSave items handled below.
        getSupportMenuInflater().inflate(R.menu.back_save, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            switch (item.getItemId()) {
                case R.id.menuBack://返回按钮
                    // The updateFlag extra selects where Back goes: if present, the task
                    // management list on tab 1; otherwise the detail page of this task.
                    if(getIntent().hasExtra("updateFlag")){
                        listBack();//先判断是从哪个页面跳过来的
                        break;
                    }
                    back();
                    break;
                case R.id.menuSave://保存按钮。
                    // When validation fails, nothing is sent; the toast from isCanSubmit is the
                    // only feedback.
                    if(!isCanSubmit())return super.onOptionsItemSelected(item);//验证输入
                    // The loading dialog opened here is closed in the update task's finally block,
                    // whatever the outcome.
                    ActivityUtil.showAlertDialog(this);
                    // The task posts argsForm, which isCanSubmit has just filled, so this order
                    // matters.
                    new FenPaiRenWuXUpdateAsyncTask().execute();
                    break;
            }
        }catch (Exception e){
            LogUtil.logError(getClass().toString(),"操作失败",e);
            ToastUtil.show("操作失败");
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Checks are made in a fixed order and the first failure shows its toast and returns false.
     * Only when all checks pass does it write subject, contents, appointTime, pri and executorIds
     * into argsForm, so argsForm is never half-updated by a failed check.
     */
    private Boolean isCanSubmit(){
        if (StringUtils.isEmpty(getIntent().getStringExtra("taskId"))) {
            ToastUtil.show("id不能为空");
            return false;
        }
        if (StringUtils.isEmpty(getIntent().getStringExtra("allotTime"))) {
            ToastUtil.show("分派时间不能为空");
            return false;
        }
        if(StringUtils.isEmpty(zhuTi.getText().toString())){
            ToastUtil.show("主题不能为空");
            CommonsUtil.setFocus(zhuTi);
            return false;
        }
        if(yuanGongList==null){
            ToastUtil.show("执行人不能为空");
            return false;
        }
        if(yuanGongList.size()<=0){
            ToastUtil.show("执行人不能为空");
            return false;
        }
        if(StringUtils.isEmpty(wanChengRiQi.getText().toString())){
            ToastUtil.show("指定完成日期不能为空");
            return false;
        }
        if(youXianJi==null){
            ToastUtil.show("优先级别不能为空");
            return false;
        }
        if(youXianJi.getSelectedItem()==null){
            ToastUtil.show("优先级别不能为空");
            return false;
        }
        if(StringUtils.isEmpty(neiRong.getText().toString())){
            ToastUtil.show("内容不能为空");
            CommonsUtil.setFocus(neiRong);
            return false;
        }

        try {

            // The completion date gets the suffix " 24:00:00" and is compared with the assignment
            // time using the same DateUtils pattern; if the assignment time is later, the date
            // field is cleared and saving stops.
            String kaiShiTime=wanChengRiQi.getText().toString().trim()+" 24:00:00";
            Date date = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiTime);
            Date currentTimeDate = DateUtils.DATE_PATTERN_FORMAT.parse(getIntent().getStringExtra("allotTime"));
            if (currentTimeDate.after(date)) {
                wanChengRiQi.setText("");
                ToastUtil.show("指定完成时间必须大于分派时间");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        argsForm.put("subject", zhuTi.getText().toString());//必填

        argsForm.put("contents", neiRong.getText().toString());
        // The same suffixed value used in the comparison above is what is sent to the server.
        argsForm.put("appointTime", wanChengRiQi.getText().toString().trim()+" 24:00:00");
        argsForm.put("pri", youXianJi.getSelectedItem().toString());
        // Joins the executor ids in list order with commas and no trailing comma: ids 7 and 9 give
        // "7,9", and a single id 7 gives "7".
        String ids = "";
        for (int i = 0; i < yuanGongList.size(); i++) {
            Map<String, String> map = yuanGongList.get(i);
            if (i != 0) {
                ids += ",";
                ids += map.get("id");
            } else {
                ids += map.get("id");

            }
        }
        argsForm.put("executorIds", ids);
        return true;
    }

    /**
     * Returns to the detail page of this task, clearing the activity stack through
     * ActivityUtil.startActivityClean.
     */
    private void back() {
        Intent intent = getIntent();
        returnForm.put("taskId", intent.getStringExtra("taskId"));
        ActivityUtil.startActivityClean(this, FenPaiRenWuXiangQingActivity.class,
                returnForm);

    }
    /**
     * Opens the task management screen with currentTab "1" so it shows the tab this page was
     * reached from.
     */
    private void listBack() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("currentTab","1");
        ActivityUtil.startActivityClean(this, RenWuGuanLiActivity.class,
                args);

    }

    /**
     * Builds the spinner from four fixed priorities, with ids 0, 1, 2 and 9, each stored as a
     * title/value map. The selected index is the position whose id equals state and stays 0 when
     * none match; for example, state "9" selects index 3, the 不重要不紧急 (not important, not urgent)
     * entry.
     */
    private void initYouXianJi(String state) throws JSONException {
        String jsonData = "{\"types\":[{\"id\":\"0\",name:\"重要且紧急\"},{\"id\":\"1\",name:\"重要但不紧急\"}"
                + ",{\"id\":\"2\",name:\"不重要但紧急\"},{\"id\":\"9\",name:\"不重要不紧急\"}]}";
        JSONArray jsonArray = JsonUtils.getJSONArray(jsonData, "types", null);
        List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();
        Integer select = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", obj.get("name"));
            String id = obj.getString("id");
            map.put("value", id);
            listTypeArgs.add(map);
            if (state.equals(id)) {
                select = i;
            }
        }
        CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
                listTypeArgs);
        youXianJi.setAdapter(adapter);
        youXianJi.setSelection(select);
    }


    /**
     * Posts the validated form to the edit action and, on success, shows the updated task's detail
     * page.
     */
    private class FenPaiRenWuXUpdateAsyncTask extends
            AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            try {
                // An exception here is logged and null is returned, so onPostExecute receives null
                // and goes to JsonUtils to handle it.
                json = HttpUtils.httpPost("/app/daily/task/mytask/mytask-edit.action",
                        argsForm);
                LogUtil.logDebug("分派任务-修改", json);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "更新失败", e);

            }
            return json;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            // Success requires a parsable response that JsonUtils.isReturnRight accepts; either
            // failure returns early and leaves the user on this page with the form as entered.
            try {
                super.onPostExecute(resultStr);
                JSONObject json = JsonUtils
                        .getJSONObject(FenPaiRenWuUpdateActivity.this, resultStr);
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(
                        FenPaiRenWuUpdateActivity.this, json)) {
                    return;
                }
                Intent intent = getIntent();
                // The detail page is opened with the same taskId that was edited.
                returnForm.put("taskId", intent.getStringExtra("taskId"));
                ToastUtil.show("更新成功!");
                ActivityUtil.startActivityClean(FenPaiRenWuUpdateActivity.this,
                        FenPaiRenWuXiangQingActivity.class, returnForm);
            } catch (Exception e) {
                Log.e(getClass().toString(), "初始化失败", e);
                ToastUtil.show(FenPaiRenWuUpdateActivity.this, "初始化失败");
            } finally {
                // Closes the dialog opened before execute, including on the early returns and on
                // exceptions.
                ActivityUtil.closeAlertDialog();
            }
        }
    }


    /**
     * Both popups inflate the same list_yuan_gong_item layout: the first keeps the search box for
     * picking employees, and the second hides the search rows to show only the chosen ones. Each
     * block is guarded by its popup being null, which holds on the call from initActivity, so the
     * listeners are wired once.
     */
    private void initYuanGong() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (popupWindowYuanGong == null) {
                view = layoutInflater.inflate(R.layout.list_yuan_gong_item,
                        null);
                nameView = (AutoCompleteTextView) view
                        .findViewById(R.id.autoCompleteContent);
                mlistView = (ListView) view.findViewById(R.id.listInfo);

                Button button = (Button) view
                        .findViewById(R.id.yuanGong_BT_queRen);
                Button qingChu = (Button) view
                        .findViewById(R.id.yuanGong_BT_qingChu);
                qingChu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Cancel only closes the window; ticks made in it were already applied to
                        // yuanGongList on each row click, so they are kept, and the dismiss
                        // listener refreshes the count.
                        popupWindowYuanGong.dismiss();
                    }
                });
                initYuanGongAdapter();


                xuanZhe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new PopupWindow is created on each click, but it wraps the same view,
                        // so the search text and adapter carry over between openings.
                        popupWindowYuanGong = createNewPopupWindow(view);
                        showPopupWindow(popupWindowYuanGong);
                        // Old results are dropped before the new search starts; list is not
                        // notified here, and the adapter is refreshed when the search result
                        // arrives.
                        if (list != null) {
                            list.clear();
                        }
                        popupWindowYuanGong
                                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        System.out.println("关闭了。。。");
                                        if (yuanGongList == null) {
                                            zhiXingRen.setText("已选择"
                                                    + 0 + "项");
                                        } else {
                                            zhiXingRen.setText("已选择"
                                                    + yuanGongList.size()
                                                    + "项");
                                        }

                                    }
                                });
                        // This dialog is closed in YuanGongInfoAsyncTask.onPostExecute's finally
                        // block.
                        ActivityUtil.showAlertDialog(
                                FenPaiRenWuUpdateActivity.this);
                        // Storing the task in yuanGongTask marks it as the latest, so results from
                        // any earlier search are ignored.
                        yuanGongTask = new YuanGongInfoAsyncTask();
                        // The empty argument still sends a name parameter, with an empty value, to
                        // the employee query.
                        yuanGongTask.execute("");
                    }
                });

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm closes the window and shows the current count of chosen
                        // executors.
                        if (popupWindowYuanGong != null) {
                            popupWindowYuanGong.dismiss();
                            if (yuanGongList == null) {
                                zhiXingRen.setText("已选择"
                                        + 0 + "项");
                            } else {
                                zhiXingRen.setText("已选择"
                                        + yuanGongList.size()
                                        + "项");
                            }
                        }

                    }
                });

                nameView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (list != null) {
                            list.clear();
                            adapter.init();
                            adapter.notifyDataSetChanged();
                        }
                        String serachName = nameView.getText().toString();
                        yuanGongTask = new YuanGongInfoAsyncTask();
                        yuanGongTask.execute(serachName);

                    }

                });
            }
            if (popupWindowYuanGongInfo == null) {
                yuanGongInfoView = layoutInflater.inflate(
                        R.layout.list_yuan_gong_item, null
                );
                yiXuanZhelistView = (ListView) yuanGongInfoView.findViewById(R.id.listInfo);

                // The chosen-executors popup hides the search input rows and keeps only the list
                // and the two buttons.
                yuanGongInfoView.findViewById(R.id.chaXunName).setVisibility(View.GONE);
                yuanGongInfoView.findViewById(R.id.tableRow1).setVisibility(View.GONE);

                Button button = (Button) yuanGongInfoView
                        .findViewById(R.id.yuanGong_BT_queRen);
                Button qingChu = (Button) yuanGongInfoView
                        .findViewById(R.id.yuanGong_BT_qingChu);
                qingChu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        popupWindowYuanGongInfo.dismiss();
                    }
                });

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (popupWindowYuanGongInfo != null) {
                            popupWindowYuanGongInfo.dismiss();
                            if (yuanGongList == null) {
                                zhiXingRen.setText("已选择"
                                        + 0 + "项");
                            } else {
                                zhiXingRen.setText("已选择"
                                        + yuanGongList.size()
                                        + "项");
                            }
                        }
                    }
                });
                // Tapping the executor field opens the chosen list; with no executors, it shows a
                // toast and resets the field text to "请选择" (please choose).
                zhiXingRen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (yuanGongList == null) {
                            ToastUtil.show("您还没有添加数据");
                            zhiXingRen.setText("请选择");
                            return;
                        }
                        if (yuanGongList.size() <= 0) {
                            ToastUtil.show("您还没有添加数据");
                            zhiXingRen.setText("请选择");
                            return;
                        }
                        popupWindowYuanGongInfo = createNewPopupWindow(yuanGongInfoView);
                        showPopupWindow(popupWindowYuanGongInfo);
                        // A fresh adapter is made on each opening; it reads yuanGongList directly,
                        // so removals show at once.
                        yuanGongInfoAdapter = new YuanGongInfoAdapter(FenPaiRenWuUpdateActivity.this);

                        View emptyView = yuanGongInfoView.findViewById(R.id.empty_view);
                        yiXuanZhelistView.setEmptyView(emptyView);

                        yiXuanZhelistView.setAdapter(yuanGongInfoAdapter);
                        popupWindowYuanGongInfo.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (yuanGongList == null) {
                                    zhiXingRen.setText("已选择"
                                            + 0 + "项");
                                } else {
                                    zhiXingRen.setText("已选择"
                                            + yuanGongList.size()
                                            + "项");
                                }
                            }
                        });
                    }
                });
            }

        } catch (Exception e) {
            Log.e(getClass().toString(), "初始化失败。", e);
            ToastUtil.show(FenPaiRenWuUpdateActivity.this, "初始化失败");
        }
    }

    @Override
    protected PopupWindow createNewPopupWindow(View view) {
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return popupWindow;
    }

    /**
     * Row views of the search list: employee name and its checkbox.
     */
    public class ViewHolder {
        public TextView title;
        public CheckBox cBox;
    }

    /**
     * Row views of the chosen-executors list: name, remove icon and the clickable row.
     */
    public class ViewHolder2 {
        public TextView name;
        public ImageView image;
        public TableRow layout;
    }

    /**
     * Shows yuanGongList itself rather than a copy, so getCount and getView always reflect the
     * current selection.
     */
    public class YuanGongInfoAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public YuanGongInfoAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = mInflater.inflate(
                        R.layout.list_tong_shi, null);
                holder.name = (TextView) convertView
                        .findViewById(R.id.tongShiMainTitle);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.tongShiMainImg);
                holder.layout = (TableRow) convertView
                        .findViewById(R.id.woDeTongShiMainList);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            Map<String, String> hashMap = yuanGongList.get(
                    position);
            holder.name.setText(hashMap.get("name").toString());
            // Each row gets the btn_red drawable as its remove marker.
            holder.image.setBackground(getResources().getDrawable(
                    R.drawable.btn_red));
            // Tapping a row removes the executor at this position.
            DeleteView(holder.layout, position);
            return convertView;
        }

        @Override
        public int getCount() {
            return yuanGongList.size();
        }

        @Override
        public Object getItem(int position) {
            return yuanGongList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * The listener captures the position from the last bind. After removal, notifyDataSetChanged
     * rebinds the rows, so indexes renumber: with [A,B,C], tapping B removes index 1 and C is
     * rebound as position 1.
     */
    private void DeleteView(View woDeTongShiMainList, final int n) {
        woDeTongShiMainList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                yuanGongList.remove(n);
                yuanGongInfoAdapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * The search list uses multiple choice with non-focusable items, so a tap reaches the item
     * listener rather than the CheckBox.
     */
    private void initYuanGongAdapter() {
        adapter = new MyAdapter(this);
        View emptyView = view.findViewById(R.id.empty_view);
        mlistView.setEmptyView(emptyView);
        mlistView.setAdapter(adapter);
        mlistView.setItemsCanFocus(false);
        mlistView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A tap flips the row's checkbox and mirrors the new state into yuanGongList: ticking adds
        // the employee unless an equal id/name map is already there, and unticking removes the
        // first equal map.
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder vHollder = (ViewHolder) view.getTag();
                vHollder.cBox.setChecked(!vHollder.cBox.isChecked());
                Map<String, String> map = list.get(position);

                if (popupWindowYuanGong != null) {
                    // A fresh map holding only id and name is built so that HashMap equality
                    // matches entries seeded from the intent extras, which have the same two keys.
                    HashMap<String, String> mapinfo = new HashMap<String, String>();
                    mapinfo.put("id", map.get("id").toString());
                    mapinfo.put("name", map.get("name").toString());
                    if (vHollder.cBox.isChecked()) {
                        if (yuanGongList.contains(mapinfo)) {
                            System.out.println("添加时判断已有..."
                                    + mapinfo.get("name"));
                        } else {
                            System.out.println("添加一个..");
                            yuanGongList.add(mapinfo);
                        }
                    } else {
                        System.out.println("删除一个..");
                        yuanGongList.remove(mapinfo);
                        System.out
                                .println("要移除的..." + mapinfo.get("name"));
                    }
                }
                // Records the flipped state so a redraw of this row keeps it.
                isSelected.put(position, vHollder.cBox.isChecked());

            }
        });


    }
    /**
     * Adapter for the search results in list; each checkbox shows ticked when isSelected says so
     * or when the employee is already in yuanGongList.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            init();
        }

        /**
         * Resets isSelected to false for every current row; it is called from the constructor
         * while list is empty, after each text change and after each search result.
         */
        private void init() {
            isSelected = new HashMap<Integer, Boolean>();
            for (int i = 0; i < list.size(); i++) {
                isSelected.put(i, false);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_yuan_gong, null);
                holder.title = (TextView) convertView.findViewById(R.id.yuanGongName);
                holder.cBox = (CheckBox) convertView.findViewById(R.id.yuanGong_CK);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(list.get(position).get("name").toString());
            // A chosen executor shows ticked even though isSelected holds false for it; tapping
            // that row flips the box to unticked and so removes the executor.
            holder.cBox.setChecked(isSelected.get(position));
            if(yuanGongList!=null && yuanGongList.size()>0){
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("id", list.get(position).get("id").toString());
                hashMap.put("name", list.get(position).get("name").toString());
                if(yuanGongList.contains(hashMap)) {
                    holder.cBox.setChecked(true);
                    System.out.println("getview相同的.." + list.get(position).get("name").toString());
                }
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }




    //查询员工信息
    private class YuanGongInfoAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Posts the optional name filter to the employee query and returns the raw response, or
         * null if the request throws.
         */
        @Override
        protected String doInBackground(String... params) {
            String json = null;
            try {
                String url = "/app/common/common/employee-all.action";
                HashMap<String, String> args = new HashMap<String, String>();
                if (params.length > 0) {
                    args.put("name", params[0]);
                }
                json = HttpUtils.httpPost(url, args);
                LogUtil.logDebug("我分派的任务修改...", json);
            } catch (Exception e) {
                Log.e(getClass().toString(), "初始化失败", e);
            }

            return json;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                // Results from any task other than the latest are discarded, but the finally block
                // still closes the dialog.
                if (this != yuanGongTask) {
                    return;
                }
                JSONObject json = JsonUtils.getJSONObject(
                        FenPaiRenWuUpdateActivity.this, result);
                if (!JsonUtils
                        .isReturnRight(FenPaiRenWuUpdateActivity.this, json)) {
                    return;
                }
                // Rows are appended to list, which was cleared when this search started, and then
                // the checkbox state is rebuilt to match the new size.
                JSONArray objArray =json.getJSONArray("list");
                for(int i=0;i<objArray.length();i++){
                    JSONObject obj=objArray.optJSONObject(i);
                    Map<String,String> info=new HashMap<String, String>();
                    info.put("name",obj.getString("name"));
                    info.put("id",obj.getString("id"));
                    list.add(info);
                }
                adapter.init();
                adapter.notifyDataSetChanged();


            } catch (Exception e) {
                Log.e(getClass().toString(), "初始化错误。", e);

            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }

}
