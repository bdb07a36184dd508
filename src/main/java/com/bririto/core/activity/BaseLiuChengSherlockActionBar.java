/*
 * Base activity for workflow submission screens. It fills a role spinner, a splitter spinner, an
 * approver spinner and a department spinner from server JSON, then copies the chosen values into
 * HTTP parameters, Intent extras or saved state. initLiuCheng binds the views and lists the roles.
 * Each role selection starts an InitEmpAsyncTask that posts the role id and processName, and the
 * reply's finalRole flag decides whether the approver spinner or its remark is shown. initBuMen is
 * the department path: it hides the role block and marks loading as done. The flags
 * isFinishRoleAsyn and isSeleceEndRole link the listener, the task, the validators and the
 * parameter builders.
 */
package com.bririto.core.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririto.core.adapter.CommonsSpinnerAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流程相关的SherlockActionBar 
 */
public abstract class BaseLiuChengSherlockActionBar extends BaseMenuSherlockActionBar {
	// 流程名称
	private String processName;
	// 角色
	private LinearLayout jueSeLayout;
	private Spinner roleSpinner;
	// 拆分人
	private Spinner chaiFenSpinner;
	// 上级审批人
	private Spinner shenPiRenSpinner;
	// 上级审批人说明
	private TextView shenPiRenRemark;
	// 使用部门
	private LinearLayout buMenLayout;
	private Spinner shiYongBuMenSpinner;
	// 列表内容
	private LinearLayout listItemLayout;
	//所选角色是否为最后一个节点；不是最后一个节点时上级审批人不能为空，是最后一个节点时上级审批人设为空
	private Boolean isSeleceEndRole=false;
	//审批人异步读取是否完成
	private Boolean isFinishRoleAsyn=false;
	//最近一次发起的审批人异步任务
	private InitEmpAsyncTask roleEmpTask;
	
	@Override
	protected View getMenuView() {
		// Delegates to a static helper so this screen uses the same menu view as that helper
		// builds.
		return BaseMenuOnlySherlockActionBar.getInitMenuView(this);
	}
	
	/**
	 * 初始化列表布局
	 */
	protected void initListItemLayout() {
		// Binds only the list container; initKongJian binds it too, and one of them must run
		// before addListItem.
		listItemLayout = (LinearLayout) findViewById(R.id.listItemLayout);
	}
	/**
	 * 初始化流程控件
	 * @param json
	 * @throws JSONException 
	 */
	protected void initLiuCheng(JSONObject json) throws JSONException {
		// Views are bound first so every spinner is non-null before any adapter is set, even if a
		// check below returns early.
		this.initKongJian();

		if(!json.has("processName")){
			ToastUtil.show("服务端无返回数据，流程名称不能为空");
			return;
		}
		if(json.getString("processName")==null){
			ToastUtil.show("服务端无返回数据，流程名称不能为空");
			return;
		}
		if(!json.has("roles")){
			ToastUtil.show("服务端无返回数据，角色不能为空");
			return;
		}
		if(json.getJSONArray("roles")!=null){
			processName=json.getString("processName");
			JSONArray roles=json.getJSONArray("roles");
			List<Map<String, Object>> listRoleArgs=new ArrayList<Map<String,Object>>();
			String selectRole="";
			// The launching Intent may carry the previous role id, which lets a reopened screen
			// restore the choice; when the extra is absent or matches no id, select stays 0, the
			// first role.
			if(this.getIntent().hasExtra("selectRole")){
				selectRole=this.getIntent().getStringExtra("selectRole");
			}
			Integer select = 0;
			for (int i = 0; i < roles.length(); i++) {
				JSONObject obj = roles.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", obj.get("name"));
				String id = obj.getString("id");
				map.put("value", id);
				listRoleArgs.add(map);
				// If ids repeat, the last match wins: ids r1, r2, r1 with selectRole r1 give
				// select 2.
				if (selectRole.equals(id)) {
					select = i;
				}
			}
			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
			roleSpinner.setAdapter(adapter);
			
			// The listener is attached before setSelection so that the initial selection also
			// starts the approver lookup.
			roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Both flags are reset so that the validators block submission until this
					// role's reply arrives, and an approver state left from the previous role is
					// not reused.
					isFinishRoleAsyn=false;
					isSeleceEndRole=false;
					// Replacing roleEmpTask makes any older task still running stale, so its reply
					// is ignored in onPostExecute.
					roleEmpTask = new InitEmpAsyncTask();
					roleEmpTask.execute(roleSpinner.getSelectedItem().toString());
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			roleSpinner.setSelection(select);
			// The splitter list is read from the same response as the roles.
			this.initChaiFen(json);
		}else{
			ToastUtil.show("服务端无返回数据，角色不能为空");
		}
	}
	

	/**
	 * 初始化控件
	 */
	private void initKongJian(){
		listItemLayout = (LinearLayout) findViewById(R.id.listItemLayout);
		jueSeLayout=(LinearLayout)findViewById(R.id.jueSeLayout);
		roleSpinner  = (Spinner) findViewById(R.id.jiaoSe);
		chaiFenSpinner = (Spinner) findViewById(R.id.chaiFen);
		shenPiRenSpinner = (Spinner) findViewById(R.id.shenPiRen);
		shenPiRenRemark=(TextView) findViewById(R.id.shenPiRenRemark);
		buMenLayout=(LinearLayout)findViewById(R.id.buMenLayout);
		shiYongBuMenSpinner = (Spinner) findViewById(R.id.shiYongBuMen);
	}
	
	/**
	 * 初始化审批人列表
	 * @param json
	 * @throws JSONException 
	 */
	private void initEmps(JSONObject json) throws JSONException{
		// A true finalRole marks the last node: the approver spinner is hidden and its remark
		// shown, and the validators and parameter builders then skip nextEmp. A missing key throws
		// here, and onPostExecute catches it and shows a toast.
		isSeleceEndRole=json.getBoolean("finalRole");
		LogUtil.logDebug("isSeleceEndRole=="+json.getBoolean("finalRole"));
		if(!json.getBoolean("finalRole")){
			shenPiRenSpinner.setVisibility(View.VISIBLE);
			shenPiRenRemark.setVisibility(View.GONE);
			JSONArray roles=json.getJSONArray("approvals");
			List<Map<String, Object>> listRoleArgs=new ArrayList<Map<String,Object>>();
			String nextEmp="";
			// As with roles, a previously chosen approver id from the Intent is selected again if
			// present, otherwise the first entry is used.
			if(this.getIntent().hasExtra("nextEmp")){
				nextEmp=this.getIntent().getStringExtra("nextEmp");
			}
			Integer select = 0;
			for (int i = 0; i < roles.length(); i++) {
				JSONObject obj = roles.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", obj.get("name"));
				String id = obj.getString("id");
				map.put("value", id);
				listRoleArgs.add(map);
				if (id.equals(nextEmp)) {
					select = i;
				}
			}
			CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
			shenPiRenSpinner.setAdapter(adapter);
			shenPiRenSpinner.setSelection(select);
		}else{
			shenPiRenSpinner.setVisibility(View.GONE);
			shenPiRenRemark.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * 初始化拆分
	 * @param json
	 * @throws JSONException 
	 */
	private void initChaiFen(JSONObject json) throws JSONException{
		// When teilens is absent, the splitter spinner keeps no adapter, its selected item is
		// null, and both validators refuse submission.
		if(!json.has("teilens")){
			return;
		}
		JSONArray roles=json.getJSONArray("teilens");
		if(roles==null){
			return;
		}
		List<Map<String, Object>> listRoleArgs=new ArrayList<Map<String,Object>>();
		String chaifenAuditorId="";
		if(this.getIntent().hasExtra("chaifenAuditorId")){
			chaifenAuditorId=this.getIntent().getStringExtra("chaifenAuditorId");
		}
		Integer select = 0;
		for (int i = 0; i < roles.length(); i++) {
			JSONObject obj = roles.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			String id = obj.getString("id");
			map.put("value", id);
			listRoleArgs.add(map);
			if (id.equals(chaifenAuditorId)) {
				select = i;
			}
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listRoleArgs);
		chaiFenSpinner.setAdapter(adapter);
		chaiFenSpinner.setSelection(select);
	}
	/**
	 * 创建异步任务-审批人 
	 */
	private class InitEmpAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Any failure during the post yields null, which is handed to onPostExecute like a
			// normal result.
			String resultStr = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				args.put("roleId", params[0]);
				args.put("processName", processName);
				resultStr = HttpUtils.httpPost("/app/common/common/role-super-emp.action", args);
				LogUtil.logDebug("",resultStr);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				resultStr = null;
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			// Only the reply to the latest role change is applied.
			if (this != roleEmpTask) {
				return;
			}
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(BaseLiuChengSherlockActionBar.this, resultStr);
				// A missing or unparsable reply hides both the approver spinner and its remark,
				// leaving no approver choice on screen.
				if (json == null) {
					shenPiRenSpinner.setVisibility(View.GONE);
					shenPiRenRemark.setVisibility(View.GONE);
					return;
				}
				// A reply that JsonUtils does not accept is treated like a missing one.
				if (!JsonUtils.isReturnRight(BaseLiuChengSherlockActionBar.this, json)) {
					shenPiRenSpinner.setVisibility(View.GONE);
					shenPiRenRemark.setVisibility(View.GONE);
					return;
				}
				initEmps(json);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "读取审批人失败", e);
				ToastUtil.show(BaseLiuChengSherlockActionBar.this, "读取审批人失败。");
			}finally{
				// The flag is set even after a failure, so the validator stops reporting loading.
				// After a bad reply isSeleceEndRole stays false, so the approver check then
				// decides.
				isFinishRoleAsyn=true;
			}
		}
	}
	
	//-----------------------角色和审批人---------------------------------------------------------------
	protected Boolean jueSeShiFouWanCheng(){
		// Checks run in a fixed order: loading finished, a role chosen, an approver only when the
		// role is not final, and then a splitter. The first failure shows its toast and returns
		// false.
		if(!isFinishRoleAsyn){
			ToastUtil.show("角色审批人还没读取完成，请稍候提交。");
			return false;
		}
		if(roleSpinner==null){
			ToastUtil.show("角色不能为空。");
			return false;
		}
		if(roleSpinner.getSelectedItem()==null){
			ToastUtil.show("角色不能为空。");
			return false;
		}
		if(StringUtils.isEmpty(roleSpinner.getSelectedItem().toString())){
			ToastUtil.show("角色不能为空。");
			return false;
		}
		if(isSeleceEndRole==false){
			if(shenPiRenSpinner==null){
				ToastUtil.show("上级审批人不能为空。");
				return false;
			}
			if(shenPiRenSpinner.getSelectedItem()==null){
				ToastUtil.show("上级审批人不能为空。");
				return false;
			}
			Object shenPiRenId = shenPiRenSpinner.getSelectedItem();
			if (shenPiRenId == null || StringUtils.isEmpty(shenPiRenId.toString())) {
				ToastUtil.show("上级审批人不能为空。");
				return false;
			}
		}
		if (chaiFenSpinner == null) {
			ToastUtil.show("请先添加拆分人，拆分人不能为空。");
			return false;
		}
		if(chaiFenSpinner.getSelectedItem()==null){
			ToastUtil.show("请先添加拆分人，拆分人不能为空。");
			return false;
		}
		if (StringUtils.isEmpty(chaiFenSpinner.getSelectedItem().toString())) {
			ToastUtil.show("请先添加拆分人，拆分人不能为空。");
			return false;
		}
		return true;
	}
	/**
	 * 部门是否完成
	 */
	protected Boolean buMenShiFouWanCheng(){
		// In the department flow, initBuMen sets isFinishRoleAsyn directly, so this check passes
		// once the departments are loaded.
		if(!isFinishRoleAsyn){
			ToastUtil.show("使用部门不能为空");
			return false;
		}
		if (chaiFenSpinner == null) {
			ToastUtil.show("请先添加拆分人，拆分人不能为空");
			return false;
		}
		if(chaiFenSpinner.getSelectedItem()==null){
			ToastUtil.show("请先添加拆分人，拆分人不能为空");
			return false;
		}
		if (StringUtils.isEmpty(chaiFenSpinner.getSelectedItem().toString())) {
			ToastUtil.show("请先添加拆分人，拆分人不能为空");
			return false;
		}
		return true;
	}
	
	/**
	 * 生成流程参数 
	 * 角色 上级审批人 拆分人id 使用部门 附件
	 */
	protected void setLiuChengParam(HttpPostUtil httpPostUtil,String fileNameKey){
		// Role and department are added only when present, and nextEmp only for a non-final role.
		if(roleSpinner!=null&&roleSpinner.getSelectedItem()!=null){
			httpPostUtil.addTextParameter("selectRole", roleSpinner.getSelectedItem().toString());
		}
		if(isSeleceEndRole==false){
			if(shenPiRenSpinner!=null&&shenPiRenSpinner.getSelectedItem()!=null){
				httpPostUtil.addTextParameter("nextEmp", shenPiRenSpinner.getSelectedItem().toString());
			}
		}
		// This line dereferences the splitter selection without a guard, so call it only after a
		// validator has returned true.
		httpPostUtil.addTextParameter("chaifenAuditorId", chaiFenSpinner.getSelectedItem().toString());
		if(shiYongBuMenSpinner!=null&&shiYongBuMenSpinner.getSelectedItem()!=null){
			httpPostUtil.addTextParameter("selectDept", shiYongBuMenSpinner.getSelectedItem().toString());
		}
		// Attachments are appended last by setFiles under fileNameKey.
		this.setFiles(httpPostUtil, fileNameKey);
	}
	
	/**
	 * 添加列表内容
	 * @param view
	 */
	protected void addListItem(View view){
		// Requires listItemLayout to be bound beforehand by initListItemLayout, initKongJian or
		// initBuMen.
		listItemLayout.addView(view);
		
	}
	/**
	 * 删除页面列表所有内容
	 */
	protected void removeAllListItemView(){
		// Safe to call before binding; when the layout is unbound or already empty it does
		// nothing.
		if (listItemLayout != null && listItemLayout.getChildCount() > 0) {
			listItemLayout.removeAllViews();
		}
	}
	/**
	 * Writes the same four keys that the init methods read back from getIntent, using an empty
	 * string when nothing is chosen. nextEmp is always empty for a final role, so the next screen
	 * restores no approver.
	 */
	protected void setIntentRoleParam(Intent intent){
		if (roleSpinner != null && roleSpinner.getSelectedItem() != null) {
			intent.putExtra("selectRole", roleSpinner.getSelectedItem().toString());
		} else {
			intent.putExtra("selectRole", "");
		}
		if(isSeleceEndRole==false){
			if (shenPiRenSpinner != null && shenPiRenSpinner.getSelectedItem() != null) {
				intent.putExtra("nextEmp", shenPiRenSpinner.getSelectedItem().toString());
			} else {
				intent.putExtra("nextEmp", "");
			}
		}else{
			intent.putExtra("nextEmp", "");
		}
		if (chaiFenSpinner != null&&chaiFenSpinner.getSelectedItem()!=null) {
			intent.putExtra("chaifenAuditorId", chaiFenSpinner.getSelectedItem().toString());
		} else {
			intent.putExtra("chaifenAuditorId","");
		}
		if (shiYongBuMenSpinner != null && shiYongBuMenSpinner.getSelectedItem() != null) {
			intent.putExtra("selectDept", shiYongBuMenSpinner.getSelectedItem().toString());
		} else {
			intent.putExtra("selectDept","");
		}
	}
	
	
	
	/**
	 * Stores the same four keys with the same empty-string defaults as setIntentRoleParam, here
	 * into the saved instance state.
	 */
	protected void setBundleRoleParam(Bundle outState){
		if (roleSpinner != null && roleSpinner.getSelectedItem() != null) {
			outState.putString("selectRole", roleSpinner.getSelectedItem().toString());
		} else {
			outState.putString("selectRole", "");
		}
		if(isSeleceEndRole==false){
			if (shenPiRenSpinner != null && shenPiRenSpinner.getSelectedItem() != null) {
				outState.putString("nextEmp", shenPiRenSpinner.getSelectedItem().toString());
			} else {
				outState.putString("nextEmp", "");
			}
		}else{
			outState.putString("nextEmp", "");
		}
		if (chaiFenSpinner != null && chaiFenSpinner.getSelectedItem() != null) {
			outState.putString("chaifenAuditorId", chaiFenSpinner.getSelectedItem().toString());
		} else {
			outState.putString("chaifenAuditorId", "");
		}
		if (shiYongBuMenSpinner != null && shiYongBuMenSpinner.getSelectedItem() != null) {
			outState.putString("selectDept", shiYongBuMenSpinner.getSelectedItem().toString());
		} else {
			outState.putString("selectDept", "");
		}
	}
	protected void yinCangJueSe(){
		// Needs jueSeLayout bound by initKongJian first.
		jueSeLayout.setVisibility(View.GONE);
	}
	
	
	
	/**
	 * 隐藏部门
	 */
	protected void yinCangBuMen(){
		// Needs buMenLayout bound by initKongJian first.
		buMenLayout.setVisibility(View.GONE);
	}
	protected void showBuMen(){
		buMenLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * 初始化部门和拆分人
	 * @param json
	 * @throws JSONException
	 */
	protected void initBuMen(JSONObject json) throws JSONException{
		// processName is kept even when no departments follow, for later requests that send it.
		if(json.has("processName")){
			processName=json.getString("processName");
		}
		if(!json.has("departments")){
			return;
		}
		JSONArray jsonArray=json.getJSONArray("departments");
		if(jsonArray==null){
			return;
		}
		// Views are bound only after the departments array is found, so when it is absent, the
		// spinners and layouts stay as they were.
		this.initKongJian();
		List<Map<String, Object>> listTypeArgs=new ArrayList<Map<String,Object>>();
		Integer select = 0;
		String selectDept="";
		if(this.getIntent().hasExtra("selectDept")){
			selectDept=this.getIntent().getStringExtra("selectDept");
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			String id = obj.getString("id");
			map.put("value", id);
			listTypeArgs.add(map);
			// A department id from the Intent restores the previous choice; otherwise the first
			// department is selected.
			if (selectDept.equals(id)) {
				select = i;
			}
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listTypeArgs);
		shiYongBuMenSpinner.setAdapter(adapter);
		shiYongBuMenSpinner.setSelection(select);
		this.showBuMen();
		// The role block is hidden and no role listener is attached in this flow, so no approver
		// lookup ever runs. Setting isFinishRoleAsyn here is what lets buMenShiFouWanCheng pass.
		this.yinCangJueSe();
		this.isFinishRoleAsyn=true;
		// The splitter is filled from the same response, as in the role flow.
		this.initChaiFen(json);
	}
}
