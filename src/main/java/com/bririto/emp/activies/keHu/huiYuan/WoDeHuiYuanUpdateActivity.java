/*
 * An edit screen for an existing member record, named by the intent extra "id", that loads its
 * current values, lets the user change them and posts the modification. InitAsyncTask fills the
 * form and the selection id/name fields. The network-point and responsible-person pickers, the
 * clear button and the gender action sheet then change those fields and views. leiXingAsyncTask
 * fetches the type and chain name for a network point, and AddAsyncTask reads the same fields to
 * submit, then opens the detail screen. All views must be bound in initActivity before any task or
 * click handler touches them.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each task's onPostExecute runs on the UI thread, so it can write views and the selection fields
 * directly. doInBackground only reads the EditText contents and intent extras.
 */
public class WoDeHuiYuanUpdateActivity  extends BaseMenuSherlockActionBar implements View.OnClickListener {

	//网点
	private final int wd_RequestCode=100;
	/**
	 * Selected network point ids and display names, as returned by the picker. They are filled by
	 * InitAsyncTask, replaced by picker results and blanked by the clear button, and the ids are
	 * sent as suoShuWangDianId on save.
	 */
	private String xuanZeWangDianIdsStr="";
	private String xuanZeWangDianNamesStr="";
	
	//业务负责人
	private final int fzr_RequestCode=101;
	/**
	 * Selected responsible-person ids and names. A non-empty id string is required by IsSubmit,
	 * and the pair is handed back to the picker so it receives the current selection.
	 */
	private String xuanZeFuZeRenIdsStr="";
	private String xuanZeFuZeRenNamesStr="";
	
	//系统
	private final int xt_RequestCode=102;
	/**
	 * Chain name from the initial load. It is shown in lianSuoMingChen until a type lookup
	 * replaces it.
	 */
	private String xuanZeXiTongNamesStr="";
	
	private EditText xingMing;
	private EditText shouJiHao;
	private EditText wangDian;
	private EditText fuZeRen;
	private EditText beiZhu;
	private TextView lianSuoMingChen;
	private TextView leiXing;
	private String mShouJi;
	
	private ImageView touXiang;
	
	private TextView xingBie;
	
	private List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void setLayoutResID() {
		// The add-member layout is reused for editing; the views bound below must exist in it.
		layoutResID = R.layout.activity_wo_de_hui_yuan_add;
	}
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// Without an id nothing is bound and no request starts, so the form stays unbound.
			if(StringUtils.isEmpty(getIntent().getStringExtra("id"))){
				ToastUtil.show("id为空");
			}else{
				// 初始化控件
				xingMing = (EditText) findViewById(R.id.xingMing);
				shouJiHao = (EditText) findViewById(R.id.shouJiHao);
				wangDian = (EditText) findViewById(R.id.wangDian);
				Button qingChu = (Button) findViewById(R.id.qingChu);
				Button xuanZeFuZeRen = (Button) findViewById(R.id.xuanZeFuZeRen);
				touXiang=(ImageView) findViewById(R.id.touXiang);
				xingBie=(TextView) findViewById(R.id.xingBie);
				fuZeRen=(EditText) findViewById(R.id.fuZeRen);
				beiZhu=(EditText) findViewById(R.id.beiZhu);
				lianSuoMingChen=(TextView) findViewById(R.id.lianSuoMingChen);
				leiXing=(TextView) findViewById(R.id.leiXing);
				LinearLayout xingBie_Laout=(LinearLayout) findViewById(R.id.xingBie_Laout);
				// The hint appears as a field error each time the phone field gains focus, not
				// only when it is invalid.
				shouJiHao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							shouJiHao.setError("手机号为该会员重要信息,请认真填写");
						}
					}
				});
				
				wangDian.setOnClickListener(this);
				fuZeRen.setOnClickListener(this);
				qingChu.setOnClickListener(this);
				xuanZeFuZeRen.setOnClickListener(this);
				xingBie_Laout.setOnClickListener(this);
				//初始化会员信息及类型
				ActivityUtil.showAlertDialog(this);
				new InitAsyncTask().execute();
				// When the intent carries a wangDianId, the type lookup starts without an argument
				// and falls back to that extra.
				if(!StringUtils.isEmpty(getIntent().getStringExtra("wangDianId"))){
					new leiXingAsyncTask().execute();	
				}
			}
		} catch (Exception e) {
			Log.e(WoDeHuiYuanUpdateActivity.class.toString(), "初始化会员更新失败。", e);
			ToastUtil.show("初始化我的会员更新更新失败");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}
	
	/**
	 * This branches on resultCode and compares it with the same values 100 and 101 that the
	 * pickers receive as the "QuestCode" extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case wd_RequestCode:	
			if(data!=null){
					try {
						data.getExtras();
						// Clearing both fields first means a result missing "ids" or "names"
						// leaves them empty rather than holding the previous point.
						xuanZeWangDianIdsStr="";
						xuanZeWangDianNamesStr="";
						if (data.hasExtra("ids")) {xuanZeWangDianIdsStr=data.getStringExtra("ids");}
						if (data.hasExtra("names")) {xuanZeWangDianNamesStr=data.getStringExtra("names");}
						wangDian.setText(xuanZeWangDianNamesStr);
						// Only a non-empty id triggers a new type lookup, which is passed the id
						// as params[0] so it takes precedence over the intent's wangDianId.
						if(!StringUtils.isEmpty(xuanZeWangDianIdsStr)){
							ActivityUtil.showAlertDialog(this);
							new leiXingAsyncTask().execute(xuanZeWangDianIdsStr);
						}
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "出错", e);
					}
			}
			break;
			case fzr_RequestCode:	
				if(data!=null){
						try {
							data.getExtras();
							// Unlike the network branch, nothing is reset here, so a missing extra
							// keeps the previous person.
							if (data.hasExtra("ids")) {xuanZeFuZeRenIdsStr=data.getStringExtra("ids");}
							if (data.hasExtra("names")) {xuanZeFuZeRenNamesStr=data.getStringExtra("names");}
							fuZeRen.setText(xuanZeFuZeRenNamesStr);
						} catch (Exception e) {
							LogUtil.logError(getClass().toString(), "出错", e);
						}
				}
				break;	
		default:
			break;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		try {
			int itemId = item.getItemId();
			if (itemId == R.id.menuBack) {// 返回上一级
				finishActivity();
			}
			// The save request is sent only after validation passes. The method always returns the
			// superclass result, whichever item was chosen.
			if (itemId == R.id.menuSave) {// 保存
				if(IsSubmit()){
					ActivityUtil.showAlertDialog(this);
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
	 * The checks run in order and stop at the first failure, which gets a toast and focus. For
	 * example, an empty name is reported even when the phone is also empty.
	 */
	private Boolean IsSubmit(){
		Boolean isPass=true;
		if(StringUtils.isEmpty(xingMing.getText().toString())){
			ToastUtil.show("请输入会员姓名!");
			CommonsUtil.setFocus(xingMing);
			isPass= false;
		}else  if(StringUtils.isEmpty(shouJiHao.getText().toString())){
			ToastUtil.show("请输入手机号码!");
			CommonsUtil.setFocus(shouJiHao);
			isPass= false;
		}else if(shouJiHao.getText().toString().trim().length() < 11){
			ToastUtil.show("请输入11位有效的手机号码!");
			CommonsUtil.setFocus(shouJiHao);
			isPass= false;
		}else if(StringUtils.isEmpty(xuanZeFuZeRenIdsStr)){
			ToastUtil.show("请选择业务负责人!");
			CommonsUtil.setFocus(fuZeRen);
			isPass= false;
		}
		return isPass;
	}
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.wangDian:
				Intent wangDianIntent = new Intent(WoDeHuiYuanUpdateActivity.this, CommonSingleSearchActivity.class);					
				Bundle wangDianBundle = new Bundle();
				wangDianIntent.putExtras(wangDianBundle);
				// The bundle is empty for this picker, so no current selection is passed;
				// "wangdians" names the result list and "wangdianName" the search field.
				wangDianIntent.putExtra("QuestCode", "100");
				wangDianIntent.putExtra("url", "/app/common/common/wangdian-all.action");
				wangDianIntent.putExtra("resultList", "wangdians");
				wangDianIntent.putExtra("searchName","wangdianName");
				wangDianIntent.putExtra("title", "选择网点");
				startActivityForResult(wangDianIntent, wd_RequestCode);
				break;
			case R.id.fuZeRen:
			case R.id.xuanZeFuZeRen:
				Intent fuZeRenIntent = new Intent(WoDeHuiYuanUpdateActivity.this, CommonSingleSearchActivity.class);					
				Bundle fuZeRenBundle = new Bundle();
				// The current selection goes to the picker under the HuiXian keys, and "label" is
				// given as getKey for this list.
				fuZeRenBundle.putString("HuiXianIds",xuanZeFuZeRenIdsStr);
				fuZeRenBundle.putString("HuiXianNames", xuanZeFuZeRenNamesStr);	
				fuZeRenIntent.putExtras(fuZeRenBundle);
				fuZeRenIntent.putExtra("QuestCode", "101");
				fuZeRenIntent.putExtra("url", "/app/common/common/employee-xia-shu.action");
				fuZeRenIntent.putExtra("searchName","name");
				fuZeRenIntent.putExtra("getKey", "label");
				fuZeRenIntent.putExtra("title", "选择业务负责人");
				startActivityForResult(fuZeRenIntent, fzr_RequestCode);	
				break;
			// The network point and the type and chain labels derived from it are cleared, but the
			// responsible person is kept.
			case R.id.qingChu:
				xuanZeWangDianIdsStr="";
				xuanZeWangDianNamesStr="";
				leiXing.setText("");
				lianSuoMingChen.setText("");
				wangDian.setText("");
				break;
			case R.id.xingBie_Laout:
				// The action sheet can be closed only by picking an item, because cancel and
				// outside touch are disabled. The choice only sets the label; AddAsyncTask maps it
				// to a code.
				new ActionSheetDialog(this).builder().setTitle("请选择操作")
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("男",ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						xingBie.setText("男");
					}
				})
				.addSheetItem("女",ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						xingBie.setText("女");
					}
				}).show();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "更新失败", e);
			ToastUtil.show("更新失败。");
		}
		
	}
	/**
	 * 更新,返回详情
	 */
	private class AddAsyncTask extends AsyncTask<String, String, String> {	
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {	
				HttpPostUtil httpPostUtil = new HttpPostUtil("/app/sale/huiYuan/zhuanYeBangHuiYuan-modify.action");
				// The record id comes from the intent, so the same id that loaded the form is
				// updated.
				httpPostUtil.addTextParameter("Id", getIntent().getStringExtra("id"));
				httpPostUtil.addTextParameter("xingMing", xingMing.getText().toString());
				// Gender is encoded as "0" for 男 and "1" for 女. Any other label text sends no
				// xingBie parameter at all.
				if("男".equals(xingBie.getText().toString())){
					httpPostUtil.addTextParameter("xingBie","0");
				}else if("女".equals(xingBie.getText().toString())){
					httpPostUtil.addTextParameter("xingBie","1");
				}
				httpPostUtil.addTextParameter("shouJiHao", shouJiHao.getText().toString());
				httpPostUtil.addTextParameter("beiZhu",beiZhu.getText().toString());
				httpPostUtil.addTextParameter("suoShuWangDianId",xuanZeWangDianIdsStr);
				httpPostUtil.addTextParameter("yeWuFuZeRenId",xuanZeFuZeRenIdsStr);
				setFiles(httpPostUtil,"fileNames");
				setTouXiangFiles(httpPostUtil,"fileName");
				result = httpPostUtil.send();
				LogUtil.logDebug("add", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "读取更新出错", e);
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// A null or unparsable result, for example after a network exception left result
				// null, ends here silently. The dialog still closes in finally.
				JSONObject json = JsonUtils.getJSONObject(WoDeHuiYuanUpdateActivity.this, result);
				if (json == null){
					return;
				}
				if (!JsonUtils.isReturnRight(WoDeHuiYuanUpdateActivity.this, json)){
					return;
				}
				ToastUtil.show(json.getString("msg"));
				// On success the server's "msg" is shown and the detail screen is opened with the
				// same id.
				Map<String,String> mParamsTwo = new HashMap<String, String>();
				mParamsTwo.put("id", getIntent().getStringExtra("id"));
				ActivityUtil.startActivityClean(WoDeHuiYuanUpdateActivity.this,HuiYuanXiangQingActivity.class,mParamsTwo);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "更新失败", e);
				ToastUtil.show("更新失败。");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	/**
	 * 初始化更新,会员信息
	 */
	private class InitAsyncTask extends AsyncTask<String, String, String> {	
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {			
				Map<String, String> mParamsTwo = new HashMap<String, String>();
				// The key here is "Id" with a capital letter, as in the save request, while the
				// type lookup uses "id".
				mParamsTwo.put("Id", getIntent().getStringExtra("id"));
				result = HttpUtils.httpPost("/app/sale/huiYuan/zhuanYeBangHuiYuan-modify-ui.action", mParamsTwo);
				LogUtil.logDebug("我的会员更新add前置", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "会员更新更新前置出错", e);
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(WoDeHuiYuanUpdateActivity.this, result);
				if (json == null){
					return;
				}
				if (!JsonUtils.isReturnRight(WoDeHuiYuanUpdateActivity.this, json)){
					return;
				}
				xingMing.setText(json.getString("xingMing"));
				// Any value other than "0" shows 女, including an empty string.
				if("0".equals(json.getString("xingBie"))){
					xingBie.setText("男");
				}else{
					xingBie.setText("女");
				}
				shouJiHao.setText(json.getString("shouJiHao"));
				mShouJi = json.getString("shouJiHao");
				beiZhu.setText(json.getString("beiZhu"));
				// getString throws if a key is absent, so a response missing any of these fields
				// aborts the rest of the fill and reaches the catch toast.
				xuanZeFuZeRenIdsStr=json.getString("yeWuFuZeRenId");
				xuanZeFuZeRenNamesStr=json.getString("yeWuFuZeRen");
				xuanZeWangDianIdsStr=json.getString("suoShuWangDianId");
				xuanZeWangDianNamesStr=json.getString("suoShuWangDian");
				xuanZeXiTongNamesStr=json.getString("dealerSystem");
				fuZeRen.setText(xuanZeFuZeRenNamesStr);
				wangDian.setText(xuanZeWangDianNamesStr);
				// The type lookup, if it returns a JSON object, blanks the chain name or overwrites
				// it. With the default serial AsyncTask executor, that lookup finishes after this task.
				lianSuoMingChen.setText(xuanZeXiTongNamesStr);
				// Attachments are handed to the base class only when the array is non-empty. The
				// avatar path defaults to empty when "zhaoPian" is absent.
				if(json.has("files")){
					JSONArray files = json.getJSONArray("files");			
					if(files.length()>0){
						setHasFiles(files);
					}
				}
				String zhaoPianPath="";
				if(json.has("zhaoPian")){
					zhaoPianPath=json.getString("zhaoPian");	
				}
				initFileList(WoDeHuiYuanUpdateActivity.this);
				initTouXiang(WoDeHuiYuanUpdateActivity.this,touXiang,defalutCustomerView,zhaoPianPath);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化我的会员更新详情失败", e);
				ToastUtil.show("初始化我的会员更新详情失败。");
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	/**
	 * 类型
	 */
	private class leiXingAsyncTask extends
			AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				Map<String, String> mParams = new HashMap<String, String>();
				// With no argument and no wangDianId extra, the request is posted with an empty
				// map.
				if (params.length > 0) {
					mParams.put("id", params[0]);
				}else if(!StringUtils.isEmpty(getIntent().getStringExtra("wangDianId"))) {
					mParams.put("id", getIntent().getStringExtra("wangDianId"));
				}
				result = HttpUtils.httpPost(
						"/app/sale/huiYuan/wangDian/wangDian-quDao-sys.action", mParams);
				LogUtil.logDebug("我的会员更新add前置", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "会员更新更新前置出错", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(
						WoDeHuiYuanUpdateActivity.this, result);
				if (json == null) {
					return;
				}
				// The labels are blanked only once a JSON object is parsed. An error response
				// therefore leaves them empty, while an unparsable one leaves the old values.
				leiXing.setText("");
				lianSuoMingChen.setText("");
				if (!JsonUtils.isReturnRight(WoDeHuiYuanUpdateActivity.this, json)) {
					return;
				}
				// Missing keys show as empty text instead of throwing, unlike InitAsyncTask.
				leiXing.setText(json.has("quDaoTwo")?json.getString("quDaoTwo"):"");
				lianSuoMingChen.setText(json.has("dealerSystem")?json.getString("dealerSystem"):"");
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化我的会员更新详情失败", e);
				ToastUtil.show("初始化我的会员更新详情失败。");
			} finally {
				// This also closes the dialog for the lookup started in initActivity, which showed
				// none of its own.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	
}
