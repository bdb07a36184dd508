/*
 * Shows the detail page of one of my systems, chosen by the "id" intent extra, and prepares the
 * values the update screen will be opened with. initActivity wires the data-collection button and
 * then starts two independent background posts, one for the detail record and one for its image
 * list, after calling showProcess; each task calls closeProcess in its finally block. The detail
 * task fills the screen's text views and also copies fields into argsForm, the map that the add
 * menu item forwards to WoDeXiTongUpdateActivity, so that map holds values only after the detail
 * response has been parsed.
 */
package com.bririto.emp.activies.keHu.xiTong;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.activity.BasicMapActivity;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WoDeXiTongXiangQingActivity extends BaseMenuSherlockActionBar {
	

	/**
	 * Form values forwarded to the update screen, keyed by the names that screen reads; filled by
	 * XiTongAsyncTask.onPostExecute and empty before that.
	 */
	private Map<String, String> argsForm = new HashMap<String,String>();

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_ke_hu_xi_tong_xiang_qing;
	}

	@Override
	protected void initActivity(final Bundle savedInstanceState) {
		try {
			// Without an id neither request can be built, so setup stops here and no task is
			// started.
			if (!getIntent().hasExtra("id")) {
				ToastUtil.show("id不能为空。");
				return;
			}
			
			Button shuJuCaiJi = (Button)findViewById(R.id.shuJuCaiJi);
			shuJuCaiJi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					// The id is read from the intent at click time and passed on so the collection
					// screen can post against the same record.
					hashMap.put("id", getIntent().getStringExtra("id"));
					ActivityUtil.startActivity(WoDeXiTongXiangQingActivity.this, XiTongShuJuCaiJiActivity.class, hashMap);
				}
			});
			
			// Callers hide the collect button just by adding the extra; its value is never read.
			if (getIntent().hasExtra("hiddenCaiJi"))
				shuJuCaiJi.setVisibility(View.GONE);
			
			// Both tasks start together and may finish in either order.
			showProcess(this);
			new XiTongAsyncTask().execute();
			new ImgAsyncTask().execute();
		} catch (Exception e) {
			Log.e(WoDeXiTongXiangQingActivity.class.toString(), "初始化经销商详情失败。", e);
			ToastUtil.show("初始化经销商详情失败");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The "hiddenUpdate" extra swaps in a back-only menu, so the add item that opens the
		// update screen is never inflated.
		if (getIntent().hasExtra("hiddenUpdate"))
			getSupportMenuInflater().inflate(R.menu.back, menu);
		else
			getSupportMenuInflater().inflate(R.menu.back_add, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			if (id == R.id.menuBack) {
				finishActivity();
			}
			
			// Checked separately from the back item, so both ifs run; the update screen receives
			// whatever argsForm holds at this moment.
			if (id == R.id.menuAdd)
				ActivityUtil.startActivity(this, WoDeXiTongUpdateActivity.class, argsForm);
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}
	
	private class XiTongAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays null if the post throws, and onPostExecute then gets null.
			String result = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				args.put("id", getIntent().getStringExtra("id"));
				result = HttpUtils.httpPost("/app/sale/dealer/dealersystem/dealersystem-view.action", args);
				LogUtil.logDebug("", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "读详情出错", e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(WoDeXiTongXiangQingActivity.this, result);
				// A null json means JsonUtils could not produce an object; the early return still
				// reaches the finally block.
				if (json == null)
					return;
				
				if (!json.has("dealerSystemEntity")) {
					ToastUtil.show("服务器无返回数据");
					return;
				}
				
				// Every getString/getJSONArray below throws JSONException when its key is missing;
				// that jumps to the catch, so views and argsForm entries after the missing key are
				// left unset.
				final JSONObject dealerEntity = json.getJSONObject("dealerSystemEntity");
				TextView jingXiaoShangName = (TextView)findViewById(R.id.jingXiaoShang);
				jingXiaoShangName.setText(dealerEntity.getString("dealerName"));
				
				TextView xiTongName = (TextView)findViewById(R.id.xiTongName);
				xiTongName.setText(dealerEntity.getString("name"));
				
				JSONArray  keHuZhuGuans = dealerEntity.getJSONArray("systemKhs");
				String zhuGuanIds = "";
				String zhuGuans = "";
				// Joins the entries with commas and no leading comma; for two entries with ids 3
				// and 7 the result is "3,7", and an empty array leaves both strings empty.
				for (int i = 0; i < keHuZhuGuans.length(); i++) {
					JSONObject obj = keHuZhuGuans.getJSONObject(i);
					if (i == 0) {
						zhuGuanIds += obj.getString("khEmpId");
						zhuGuans += obj.getString("khEmpName");
					} else {
						zhuGuanIds += "," + obj.getString("khEmpId");
						zhuGuans += "," + obj.getString("khEmpName");
					}
				}
				
				// Ids and names are stored in the same order, so the nth id matches the nth name.
				argsForm.put("zhuGuanIds", zhuGuanIds);
				argsForm.put("zhuGuans", zhuGuans);
				
				TextView keHuZhuGuan = (TextView)findViewById(R.id.keHuZhuGuan);
				keHuZhuGuan.setText(zhuGuans);
				
				
				
				
				JSONArray  yeWuDaiBiaos = dealerEntity.getJSONArray("systemYws");
				String ywIds = "";
				String ywNames = "";
				// Same comma joining as the customer entries, keyed by the "yw" fields.
				for (int i = 0; i < yeWuDaiBiaos.length(); i++) {
					JSONObject obj = yeWuDaiBiaos.getJSONObject(i);
					if (i == 0) {
						ywIds += obj.getString("ywEmpId");
						ywNames += obj.getString("ywEmpName");
					} else {
						ywIds += "," + obj.getString("ywEmpId");
						ywNames += "," + obj.getString("ywEmpName");
					}
				}
				
				TextView yeWuDaiBiao = (TextView)findViewById(R.id.yeWuDaiBiao);
				yeWuDaiBiao.setText(ywNames);
				argsForm.put("ywIds", ywIds);
				argsForm.put("ywNames", ywNames);
				
				JSONArray  syscontacts = dealerEntity.getJSONArray("syscontacts");
				// Only the first contact is copied; with no contacts, none of the contact keys are
				// put into argsForm.
				if(syscontacts.length()>0){
					JSONObject obj = syscontacts.getJSONObject(0);
					argsForm.put("contactJob", obj.getString("contactJob"));
					argsForm.put("contactAddress", obj.getString("contactAddress"));
					argsForm.put("contactZcode", obj.getString("contactZcode"));
					argsForm.put("contactFax2", obj.getString("contactFax2"));
					argsForm.put("contactFax1", obj.getString("contactFax1"));
					argsForm.put("contactEmail", obj.getString("contactEmail"));
					argsForm.put("contactMobileTel", obj.getString("contactMobileTel"));
					argsForm.put("contactQuhao", obj.getString("contactQuhao"));
					argsForm.put("contactPhone", obj.getString("contactPhone"));
					argsForm.put("contactName", obj.getString("contactName"));
					
				}
				
				TextView beiZhu = (TextView)findViewById(R.id.beiZhu);
				// The remark is shown with every tag removed, and the same stripped text is stored
				// for the update screen.
				beiZhu.setText(filterHtml(dealerEntity.getString("systemRemark")));
				
				TextView fenQu = (TextView)findViewById(R.id.fenQu);
				fenQu.setText(dealerEntity.getString("dealerArea"));
				
				TextView fenQuFuZeRen = (TextView)findViewById(R.id.fenQuFuZeRen);
				fenQuFuZeRen.setText(dealerEntity.getString("areaEmp"));
				
				TextView shengFen = (TextView)findViewById(R.id.shengFen);
				shengFen.setText(dealerEntity.getString("dealerProvince"));
				
				TextView shengFenFuZeRen = (TextView)findViewById(R.id.shengFenFuZeRen);
				shengFenFuZeRen.setText(dealerEntity.getString("provinceEmp"));
				
				TextView chengShi = (TextView)findViewById(R.id.chengShi);
				chengShi.setText(dealerEntity.getString("dealerCity"));
				
				TextView chengShiFuZeRen = (TextView)findViewById(R.id.chengShiFuZeRen);
				chengShiFuZeRen.setText(dealerEntity.getString("cityEmp"));
				
				TextView xiangXiDiZhi = (TextView)findViewById(R.id.xiangXiDiZhi);
				xiangXiDiZhi.setText(dealerEntity.getString("systemAddress"));
				
				// The map picture is made visible and clickable only when both coordinates are
				// non-empty; otherwise jingDu and weiDu stay out of argsForm.
				if (!dealerEntity.getString("longitude").isEmpty() && !dealerEntity.getString("latitude").isEmpty()) {
					argsForm.put("jingDu", dealerEntity.getString("longitude"));
					argsForm.put("weiDu", dealerEntity.getString("latitude"));
					ImageView shangDiTuPic = (ImageView)findViewById(R.id.diZhiDiTu);
					shangDiTuPic.setVisibility(View.VISIBLE);
					shangDiTuPic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Map<String, String> args = new HashMap<String, String>();
								// Reads from the captured dealerEntity at click time, so the map
								// gets the same address, coordinates and title as the detail
								// response.
								args.put("diZhi", dealerEntity.getString("systemAddress"));
								args.put("jingDu", dealerEntity.getString("longitude"));
								args.put("weiDu", dealerEntity.getString("latitude"));
								args.put("title", dealerEntity.getString("dealerName"));
								ActivityUtil.startActivity(WoDeXiTongXiangQingActivity.this, BasicMapActivity.class, args);
							}
							catch (Exception e) {
								LogUtil.logError(getClass().toString(), "查看地图失败", e);
								ToastUtil.show(WoDeXiTongXiangQingActivity.this, "查看地图失败");
							}
						}
					});
				}
				
				argsForm.put("name", dealerEntity.getString("name"));
				// The id comes from the intent rather than the response.
				argsForm.put("id", getIntent().getStringExtra("id"));
				argsForm.put("dealerId", dealerEntity.getString("dealerId"));
				argsForm.put("dealerName", dealerEntity.getString("dealerName"));
				argsForm.put("systemAddress", dealerEntity.getString("systemAddress"));
				argsForm.put("kehuTypeId", dealerEntity.getString("kehuTypeId"));
				argsForm.put("systemRemark", filterHtml(dealerEntity.getString("systemRemark")));
				
				
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化我的系统详情失败", e);
				ToastUtil.show("初始化我的系统情失败。");
			} finally {
				closeProcess();
			}
		}
	}
	
	private class ImgAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				args.put("id", getIntent().getStringExtra("id"));
				
				result = HttpUtils.httpPost("/app/sale/dealer/dealersystem/dealersystem-img-ui.action",
						args);

				LogUtil.logDebug("", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "读取图片出错", e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				final JSONObject json = JsonUtils.getJSONObject(WoDeXiTongXiangQingActivity.this, result);
				if (json == null)
					return;
				
				// A missing "result", or a value of "failure" or "false", ends quietly with no
				// toast and no file list.
				if (!json.has("result") ||
						json.getString("result").equals("failure") || json.getString("result").equals("false")) {
					return;
				}
				
				commonUploadFileList(json);
				
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化我的系统图片失败", e);
				ToastUtil.show("初始化我的系统图片失败。");
			} finally {
				closeProcess();
			}
		}
	}
	
	/**
	 * Builds three index-aligned lists from "systemImgList", so entry i of names, ysUrls and urls
	 * describes the same image, and hands them to initListUploadFile; an empty array yields three
	 * empty lists.
	 */
	protected void commonUploadFileList(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("systemImgList");
		List<String> names = new ArrayList<String>();
		List<String> ysUrls = new ArrayList<String>();
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			names.add(obj.getString("fileName"));
			ysUrls.add(obj.getString("filePath"));
			urls.add(obj.getString("yuanPath"));
		}
		initListUploadFile(names, ysUrls, urls);
	}
	
	
	
	/**
	 * Removes every span from a "<" to the next ">", keeping the text between; for "a<b>c</b>d"
	 * the result is "acd". A "<" with no later ">" is kept as is.
	 */
	public static String filterHtml(String str){    
        Pattern pattern = Pattern.compile("<([^>]*)>");
        Matcher matcher = pattern.matcher(str);     
        StringBuffer sb = new StringBuffer();     
        boolean result = matcher.find();    
        while(result) {
            // An empty replacement drops the matched tag while appendReplacement copies the text
            // before it.
            matcher.appendReplacement(sb, "");     
            result = matcher.find();     
        }    
        // Copies the text after the last tag, or the whole string when no tag matched.
        matcher.appendTail(sb);     
        return sb.toString();    
	}    

}
