/*
 * Loads the feedback report form for the application whose id arrives as the intent's "id" extra,
 * lets the user enter the actual cost and actual sales for each detail row, and submits them to
 * the server. InitAsyncTask fetches the form and stores the subject, application number, type and
 * flow data, then initListItem inflates one row per detail. initListItem also fills five parallel
 * lists in the same order, so index i refers to the same detail in all of them. The Save item runs
 * isCanSubmit, asks for confirmation and only then starts AddAsyncTask, which joins the lists into
 * comma-separated parameters and returns to the list screen on success.
 */
package com.bririto.emp.activies.changYong.fanKui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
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
 * 非常规反馈新增
 */
public class FeiChangGuiFanKuiAddActivity extends BaseLiuChengSherlockActionBar {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();  
        inflater.inflate(R.menu.back_save, menu);  
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuBack:
			back();
			break;
		case R.id.menuSave:
			// When validation fails, no dialog appears; isCanSubmit has already shown a toast and
			// focused the offending field.
			if(!isCanSubmit()){
				return super.onOptionsItemSelected(item);
			}
			// The menu handler only opens the confirmation; the upload starts in the positive
			// button's listener, after this method has already returned.
			new AlertDialog.Builder(this).setTitle("提示").setMessage("保存后将直接提交流程审批，确定提交吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The progress dialog opened here is closed in
							// AddAsyncTask.onPostExecute's finally block, so it goes away on every
							// outcome.
							ActivityUtil.showAlertDialog(FeiChangGuiFanKuiAddActivity.this);
							new AddAsyncTask().execute();
						} catch (Exception e) {
							LogUtil.logError(getClass().toString(), "提交失败", e);
							ToastUtil.show("提交失败");
						}
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Restarts ShiChangFanKuiActivity with currentTab "0" through startActivityClean; it is used
	 * both by the Back item and after a successful save.
	 */
	private void back() {
		Map<String, String> args = new HashMap<String, String>();
		args.put("currentTab", "0");
		ActivityUtil.startActivityClean(FeiChangGuiFanKuiAddActivity.this, ShiChangFanKuiActivity.class, args);
	}

	/**
	 * 能否提交
	 * @return
	 */
	private Boolean isCanSubmit(){
		// The inherited check runs first; if it fails, none of the rows are examined.
		if(!jueSeShiFouWanCheng()){
			return false;
		}
		// Rows are checked top to bottom. The first empty, non-numeric or over-limit field gets
		// focus and a toast naming its detail number, and checking stops there.
		for (int i = 0; i < shiJiHuaFeis.size(); i++) {
			EditText shiJiHuaFei = shiJiHuaFeis.get(i);
			if(StringUtils.isEmpty(shiJiHuaFei.getText().toString())){
				ToastUtil.show("明细编号为：" + listNumbers.get(i) + "的实际花费不能为空。");
				CommonsUtil.setFocus(shiJiHuaFei);
				return false;
			}else if(!StringUtils.isNumber(shiJiHuaFei.getText().toString())){
				ToastUtil.show("明细编号为：" + listNumbers.get(i) + "的实际花费格式不正确。");
				CommonsUtil.setFocus(shiJiHuaFei);
				return false;
			}else if(shenQingJinEs.get(i) < Double.parseDouble(shiJiHuaFei.getText().toString())){
				ToastUtil.show("明细编号为：" + listNumbers.get(i) + "的实际花费不能大于申请金额。");
				CommonsUtil.setFocus(shiJiHuaFei);
				return false;
			}
			// Actual sales is only checked for being non-empty; no numeric or range check is made.
			EditText shiJiXiaoLiangEdit = shiJiXiaoLiangs.get(i);
			if(StringUtils.isEmpty(shiJiXiaoLiangEdit.getText().toString())){
				ToastUtil.show("明细编号为：" + listNumbers.get(i) + "实际销量不能为空。");
				CommonsUtil.setFocus(shiJiXiaoLiangEdit);
				return false;
			}
		}
		return true;
	}

	@Override
	protected void setLayoutResID() {
		// The layout must provide the zhuTi and beiZhu views that initActivity looks up.
		this.layoutResID = R.layout.activity_chang_gui_fan_kui_add;
	}
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// 控件初始化
			zhuTi = (TextView)findViewById(R.id.zhuTi);
			beiZhu = (EditText)findViewById(R.id.beiZhu);
			initFileList(this);
			
			//数据初始化
			new InitAsyncTask().execute();
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}
	}

	private class InitAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result  = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				// If the intent carries no "id" extra, null is put as the applyId value.
				args.put("applyId", getIntent().getStringExtra("id"));
				String url = "/app/sale/feedback/feedback-addreport-ui.action";
				// If the request throws, result stays null and is passed as is to onPostExecute.
				result = HttpUtils.httpPost(url, args);
				LogUtil.logDebug(result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
			}
			return result;
		}
		
		/**
		 * Runs on the UI thread. The fields are set before initLiuCheng and initListItem, and any
		 * missing JSON key throws and ends in the "初始化失败" toast.
		 */
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(FeiChangGuiFanKuiAddActivity.this, resultStr);
				if(json == null){
					return;
				}
				if(!JsonUtils.isReturnRight(FeiChangGuiFanKuiAddActivity.this, json)){
					return;
				}
				zhuTi.setText(json.getString("subject"));
				// oldnumber and applyType are kept only so that AddAsyncTask can send them back
				// with the report.
				oldnumber = json.getString("number");
				applyType = json.getString("applyType");
				initLiuCheng(json);
				initListItem(json);//初始化明细列表
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show(FeiChangGuiFanKuiAddActivity.this, "初始化失败。");
			}
		}
	}

	/**
	 * 初始化明细列表
	 * @param json
	 * @throws JSONException 
	 */
	private void initListItem(JSONObject json) throws JSONException {
		LogUtil.logDebug("明细数=", "" + itemNum);
		// getJSONArray throws when "details" is absent, which aborts initialisation in the
		// caller's catch block.
		JSONArray arrsy = json.getJSONArray("details");
		for (int i = 0; i < arrsy.length(); i++) {
			JSONObject obj = arrsy.optJSONObject(i);
			View view = getLayoutInflater().inflate(R.layout.view_chang_gui_fan_kui_add, null);
			TextView shiJiXiaoLiangDanWei = (TextView)view.findViewById(R.id.shiJiXiaoLiangDanWei);
			// The unit label of the actual-sales field is set to 元 in code for every row.
			shiJiXiaoLiangDanWei.setText("元");
			
			TextView mingXiBianHao = (TextView)view.findViewById(R.id.mingXiBianHao);
			mingXiBianHao.setText(obj.getString("listnumber"));
			
			TextView wangDian = (TextView)view.findViewById(R.id.wangDian);
			// When the outlet name is blank, the row is relabelled as 客户 and shows dealerName
			// instead.
			if(!StringUtils.isBlank(obj.getString("wangdianName"))){//网点
				wangDian.setText(obj.getString("wangdianName"));
			}else{//客户
				TextView wangDianLabel = (TextView)view.findViewById(R.id.wangDianLabel);
				wangDianLabel.setText("客户");
				wangDian.setText(obj.getString("dealerName"));
			}
			
			TextView chanPin = (TextView)view.findViewById(R.id.chanPin);
			// Likewise, a blank product switches the label to 系列 and shows productType.
			if(!StringUtils.isBlank(obj.getString("product"))){//产品
				chanPin.setText(obj.getString("product"));
			}else{//系列
				TextView chanPinLabel = (TextView)view.findViewById(R.id.chanPinLabel);
				chanPinLabel.setText("系列");
				chanPin.setText(obj.getString("productType"));
			}
			
			TextView feiYongLeiXing = (TextView)view.findViewById(R.id.feiYongLeiXing);
			feiYongLeiXing.setText(obj.getString("expense"));
			
			TextView shenQingJinE = (TextView)view.findViewById(R.id.shenQingJinE);
			// The amount is shown as trimmed text with 元 appended, and is also parsed as a double
			// for the comparison in isCanSubmit. getDouble throws if the value is not numeric.
			shenQingJinE.setText(obj.getString("amountApplied").trim() + "元");
			shenQingJinEs.add(obj.getDouble("amountApplied"));
			
			TextView yuJiXiaoLiang = (TextView)view.findViewById(R.id.yuJiXiaoLiang);
			yuJiXiaoLiang.setText(obj.getString("salesExpected").trim() + "元");
			
			EditText shiJiXiaoLiang = (EditText)view.findViewById(R.id.shiJiXiaoLiang);
			EditText shiJiHuaFei = (EditText)view.findViewById(R.id.shiJiHuaFei);
			// These four adds, together with the one into shenQingJinEs, keep every list the same
			// length and in row order. Validation and the submit joins depend on that alignment.
			yuanMingXiIds.add(obj.getString("id"));
			shiJiXiaoLiangs.add(shiJiXiaoLiang);
			shiJiHuaFeis.add(shiJiHuaFei);
			listNumbers.add(obj.getString("listnumber"));
			
			// The inherited addListItem places the inflated row on screen; rows appear in the
			// order of the "details" array.
			addListItem(view);
		}
	}
	
	private class AddAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result  = null;
			try {
				HttpPostUtil httpPostUtil = new HttpPostUtil("/app/sale/feedback/feedback-addreport.action");
				httpPostUtil.addTextParameter("title", zhuTi.getText().toString());
				httpPostUtil.addTextParameter("remark", beiZhu.getText().toString());
				httpPostUtil.addTextParameter("oldnumber", oldnumber);
				httpPostUtil.addTextParameter("applyType", applyType);
				// Each value is appended with a comma, so rows "10" and "20" build "10,20," before
				// replaceLast is applied.
				String factcosts = "";
				for (EditText huaFei : shiJiHuaFeis) {
					factcosts += huaFei.getText().toString() + ",";
				}
				factcosts = StringUtils.replaceLast(factcosts, ",");
				httpPostUtil.addTextParameter("factcosts", factcosts);
				
				String factsales = "";
				for (EditText xiaoLiang : shiJiXiaoLiangs) {
					factsales += xiaoLiang.getText().toString() + ",";
				}
				factsales = StringUtils.replaceLast(factsales, ",");
				httpPostUtil.addTextParameter("factsales", factsales);
				
				// Ids are joined in the same row order as factcosts and factsales, so position k
				// in each string refers to the same detail.
				String listIds = "";
				for (String id : yuanMingXiIds) {
					listIds += id + ",";
				}
				listIds = StringUtils.replaceLast(listIds, ",");
				httpPostUtil.addTextParameter("listIds", listIds);
				// The inherited setLiuChengParam adds the flow data gathered by initLiuCheng,
				// passing "fileName" as its second argument.
				setLiuChengParam(httpPostUtil, "fileName");
				// On any exception, result stays null and onPostExecute still runs, which closes
				// the dialog.
				result = httpPostUtil.send();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "保存失败", e);
			}
			return result;
		}

		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(FeiChangGuiFanKuiAddActivity.this, resultStr);
				if(json == null){
					return;
				}
				if(!JsonUtils.isReturnRight(FeiChangGuiFanKuiAddActivity.this, json)){
					return;
				}
				// The list screen is shown only after the server reply passes isReturnRight; on a
				// rejected reply the user stays on this form.
				back();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "保存失败", e);
				ToastUtil.show("保存失败");
			} finally{
				// Closing the dialog in finally also covers the early returns for a null JSON
				// object or a rejected reply.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			
			// zhuTi is cleared only after super.onDestroy has run; any exception is logged and
			// shown as a toast rather than rethrown.
			zhuTi = null;
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁出错", e);
			ToastUtil.show("销毁出错");
		}
	}
	
	private Integer itemNum = 0;
	/**主题**/
	private TextView zhuTi;
	/**备注**/
	private EditText beiZhu;
	/**
	 * 申请编号
	 */
	private String oldnumber;
	/**
	 * 申请类型
	 */
	private String applyType;
	/**
	 * 实际花费
	 */
	private List<EditText> shiJiHuaFeis = new ArrayList<EditText>();
	/**
	 * 实际销量
	 */
	private List<EditText> shiJiXiaoLiangs = new ArrayList<EditText>();
	/**
	 * 原明细id
	 */
	private List<String> yuanMingXiIds = new ArrayList<String>();
	/**
	 * 明细编号
	 */
	private List<String> listNumbers = new ArrayList<String>();
	/**
	 * 申请金额
	 */
	private List<Double> shenQingJinEs = new ArrayList<Double>();
}
