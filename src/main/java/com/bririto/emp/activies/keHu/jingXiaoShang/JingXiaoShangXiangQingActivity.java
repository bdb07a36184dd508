/*
 * Fetches one dealer's detail record by the "id" intent extra and renders it. initActivity checks
 * for that extra, shows a progress dialog and starts ImgAsyncTask. The task posts the id as
 * dealerId in the background, then on the UI thread parses the reply, fills the text views, wires
 * the map, data-collection and price buttons, and passes the attached file list to
 * commonUploadFileList. The same reply fills argsForm, which the menuAdd item forwards to the
 * update screen, so that item only carries data after the task has finished. The progress dialog
 * is closed in a finally block, whether parsing succeeds or fails.
 */
package com.bririto.emp.activies.keHu.jingXiaoShang;

import android.os.AsyncTask;
import android.os.Bundle;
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
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JingXiaoShangXiangQingActivity extends BaseMenuSherlockActionBar {

	/**
	 * Dealer fields copied from the reply at the end of onPostExecute. Until then, or if an
	 * exception stops that method earlier, the map is empty or only partly filled, and menuAdd
	 * forwards it that way.
	 */
	private Map<String, String> argsForm = new HashMap<String, String>();
	
	protected void setLayoutResID() {
		this.layoutResID = R.layout.activity_ke_hu_jing_xiao_shang_xiang_qing;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try{
			// 必须传入经销商id
			if(!this.getIntent().hasExtra("id")){
				ToastUtil.show("id不能为空。");
				// Returning before showProcess means no progress dialog is left open, but the
				// layout stays unfilled and no request is sent.
				return;
			}
			// 展示进度框
			showProcess(this);
			// The dialog opened just above is closed only by onPostExecute's finally block, so the
			// two steps must stay paired.
			new ImgAsyncTask().execute();
	   }catch(Exception e){
		   LogUtil.logError(JingXiaoShangXiangQingActivity.class.toString(), "初始化经销商详情失败。" , e);
		   ToastUtil.show("初始化经销商详情失败");
	   }
	}
	

	public boolean onCreateOptionsMenu(Menu menu) {
		// 加载菜单
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return true;
	}

	/**
	 * 菜单栏操作
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			// The two id checks are independent ifs, and either way control falls through to the
			// super call below.
			if (id == R.id.menuBack) {
				finishActivity();
			}
			if (id == R.id.menuAdd) {
				ActivityUtil.startActivity(this, JingXiaoShangUpdateActivity.class, argsForm);
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败" , e);
			ToastUtil.show("操作失败");
		}
		// The base result is returned even when one of the items above was handled here.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 执行异步任务
	 */
	private class ImgAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			String result = null;
	    	// Any exception leaves result null, and that null is handed to onPostExecute as is.
	    	try{
				// url
				Map<String, String>  args = new HashMap<String, String>();
				// The screen's "id" extra is sent under the key dealerId; initActivity never
				// starts this task without that extra.
				args.put("dealerId", getIntent().getStringExtra("id"));
				result = HttpUtils.httpPost("/app/sale/dealer/dealerconntable/dealerconntable-view.action", args);
				
				LogUtil.logDebug("", result);
	    	}catch(Exception e){
	    		LogUtil.logError(getClass().toString(), "读取图片出错" , e);
	    		result = null;
	    	}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(JingXiaoShangXiangQingActivity.this, result);
				
				// Both early returns still run the finally block, so the progress dialog closes
				// even when nothing is shown.
				if(json == null){
					return ;
				}
				if(!JsonUtils.isReturnRight(JingXiaoShangXiangQingActivity.this, json)){
					return ;
				}
				// getJSONObject and the getString calls below throw when a key is absent, so one
				// missing field skips every later view, the button wiring and argsForm, and ends
				// in the catch block's toast.
				final JSONObject dealerEntity = json.getJSONObject("dealerEntity");
				
				TextView jingXiaoShang = (TextView) findViewById(R.id.jingXiaoShang);
				jingXiaoShang.setText(dealerEntity.getString("dealerName"));
				
				TextView fenQu = (TextView) findViewById(R.id.fenQu);
				fenQu.setText(dealerEntity.getString("dealerArea"));
				
				TextView fenQuFuZeRen = (TextView) findViewById(R.id.fenQuFuZeRen);
				fenQuFuZeRen.setText(dealerEntity.getString("areaEmp"));
				
				TextView shengFen = (TextView) findViewById(R.id.shengFen);
				shengFen.setText(dealerEntity.getString("dealerProvince"));
				
				TextView shengFenFuZeRen = (TextView) findViewById(R.id.shengFenFuZeRen);
				shengFenFuZeRen.setText(dealerEntity.getString("provinceEmp"));
				
				TextView chengShi = (TextView) findViewById(R.id.chengShi);
				chengShi.setText(dealerEntity.getString("dealerCity"));
				
				TextView chengShiFuZeRen = (TextView) findViewById(R.id.chengShiFuZeRen);
				chengShiFuZeRen.setText(dealerEntity.getString("cityEmp"));
				
				TextView kaiShiHeZuoShiJian = (TextView) findViewById(R.id.kaiShiHeZuoShiJian);
				kaiShiHeZuoShiJian.setText(dealerEntity.getString("dealerDate"));
				
				TextView quDaoLeiXing = (TextView) findViewById(R.id.quDaoLeiXing);
				quDaoLeiXing.setText(dealerEntity.getString("dealerDitch"));
				
				TextView zhiYing = (TextView) findViewById(R.id.zhiYing);
				zhiYing.setText(dealerEntity.getString("isZhiying"));
				
				TextView dengJi = (TextView) findViewById(R.id.dengJi);
				dengJi.setText(dealerEntity.getString("dealerLevel"));
				
				TextView xiaoShouMuBiao = (TextView) findViewById(R.id.xiaoShouMuBiao);
				// An empty target shows a blank view; otherwise the unit is appended, e.g. "12"
				// becomes "12万元".
				if(StringUtils.isEmpty(dealerEntity.getString("contractSales"))){
					xiaoShouMuBiao.setText("");
				}else{
					xiaoShouMuBiao.setText(dealerEntity.getString("contractSales") + "万元");
				}
				
				TextView shiJiDaCheng = (TextView) findViewById(R.id.shiJiDaCheng);
				// This amount has no empty check, so an empty value shows only "元".
				shiJiDaCheng.setText(dealerEntity.getString("freight") + "元");
				
				TextView feiYongMuBiao = (TextView) findViewById(R.id.feiYongMuBiao);
				if(StringUtils.isEmpty(dealerEntity.getString("contractCost"))){
					feiYongMuBiao.setText("");
				}else{
					feiYongMuBiao.setText(dealerEntity.getString("contractCost") + "万元");
				}
				
				TextView shiJiHuaFei = (TextView) findViewById(R.id.shiJiHuaFei);
				shiJiHuaFei.setText(dealerEntity.getString("sumCost") + "元");

				JSONArray keHuZhuGuans = dealerEntity.getJSONArray("dealerKhs");
				String zhuGuans = "";
				// Names are joined with a full-width comma, e.g. entries A and B give "A，B"; an
				// empty array leaves the view blank.
				for (int i = 0; i < keHuZhuGuans.length(); i++) {
					JSONObject obj = keHuZhuGuans.getJSONObject(i);
					if (i == 0) {
						zhuGuans += obj.getString("khEmp");
					} else {
						zhuGuans += "，" + obj.getString("khEmp");
					}
				}
				
				TextView keHuZhuGuan = (TextView) findViewById(R.id.keHuZhuGuan);
				keHuZhuGuan.setText(zhuGuans);
				
				JSONArray yeWuDaiBiaos = dealerEntity.getJSONArray("dealerYws");
				String ywNames = "";
				for (int i = 0; i < yeWuDaiBiaos.length(); i++) {
					JSONObject obj = yeWuDaiBiaos.getJSONObject(i);
					if (i == 0) {
						ywNames += obj.getString("ywEmp");
					} else {
						ywNames += "，" + obj.getString("ywEmp");
					}
				}
				
				TextView yeWuDaiBiao = (TextView) findViewById(R.id.yeWuDaiBiao);
				yeWuDaiBiao.setText(ywNames);
				
				TextView xiangXiDiZhi = (TextView) findViewById(R.id.xiangXiDiZhi);
				xiangXiDiZhi.setText(dealerEntity.getString("dealerAddress"));
				
				// The map image is made visible and clickable only when both coordinates are
				// non-empty; otherwise it keeps the visibility set by the layout.
				if(!dealerEntity.getString("longitude").isEmpty() && !dealerEntity.getString("latitude").isEmpty()){
					ImageView shangDiTuPic = (ImageView) findViewById(R.id.diZhiDiTu);
					shangDiTuPic.setVisibility(View.VISIBLE);
					shangDiTuPic.setOnClickListener(new View.OnClickListener(){

						public void onClick(View v) {
							try{
								Map<String, String> args = new HashMap<String, String>();
				                // The listener reads dealerEntity when clicked, which is why that
				                // variable is declared final.
				                args.put("diZhi", dealerEntity.getString("dealerAddress"));
				                args.put("jingDu", dealerEntity.getString("longitude"));
				                args.put("weiDu", dealerEntity.getString("latitude"));
				                args.put("title", dealerEntity.getString("dealerName"));
				                ActivityUtil.startActivity(JingXiaoShangXiangQingActivity.this, BasicMapActivity.class, args);
							}catch(Exception e){
								LogUtil.logError(getClass().toString(), "查看地图失败" , e);
								ToastUtil.show(JingXiaoShangXiangQingActivity.this, "查看地图失败");
							}
						}
						
					});
				}
				
				Button shuJuCaiJi = (Button) findViewById(R.id.shuJuCaiJi);
				// The listener is attached first, and the button is hidden afterwards only if the
				// hiddenCaiJi extra is present; its value is never read.
				shuJuCaiJi.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						try{
							Map<String, String> args = new HashMap<String, String>();
			                // The data-collection screen receives the dealer id under "id", while
			                // the price screen below receives it under "dealerId".
			                args.put("id", getIntent().getStringExtra("id"));
			                ActivityUtil.startActivity(JingXiaoShangXiangQingActivity.this, JingXiaoShangShuJuCaiJiActivity.class, args);
						}catch(Exception e){
							LogUtil.logError(getClass().toString(), "打开数据采集页面失败" , e);
							ToastUtil.show("打开数据采集页面失败");
						}
					}
					
				});
				if(JingXiaoShangXiangQingActivity.this.getIntent().hasExtra("hiddenCaiJi")){
					shuJuCaiJi.setVisibility(View.GONE);
				}
				
				Button jiaGeChaXun = (Button) findViewById(R.id.jiaGeChaXun);
				jiaGeChaXun.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						try{
							Map<String, String> args = new HashMap<String, String>();
			                args.put("dealerId", getIntent().getStringExtra("id"));
			                args.put("dealerName", dealerEntity.getString("dealerName"));
			                ActivityUtil.startActivity(JingXiaoShangXiangQingActivity.this, ChanPinJiaGeActivity.class, args);
						}catch(Exception e){
							LogUtil.logError(getClass().toString(), "打开产品价格详情失败" , e);
							ToastUtil.show("打开产品价格详情失败");
						}
					}
					
				});
				// As with hiddenCaiJi, only the presence of hiddenJiaGe is checked.
				if(JingXiaoShangXiangQingActivity.this.getIntent().hasExtra("hiddenJiaGe")){
					jiaGeChaXun.setVisibility(View.GONE);
				}
				
				//  展示图片
				commonUploadFileList(dealerEntity.getJSONArray("fileList"));
				
				// These entries are written only after every view above was filled, so any earlier
				// parse failure leaves argsForm without them.
				argsForm.put("dealerId", getIntent().getStringExtra("id"));
				argsForm.put("dealerNumber", dealerEntity.getString("dealerNumber"));
				argsForm.put("dealerName", dealerEntity.getString("dealerName"));
				argsForm.put("dealerArea", dealerEntity.getString("dealerArea"));
				argsForm.put("dealerProvince", dealerEntity.getString("dealerProvince"));
				argsForm.put("dealerCity", dealerEntity.getString("dealerCity"));
				argsForm.put("dealerDate", dealerEntity.getString("dealerDate"));
				argsForm.put("dealerDitch", dealerEntity.getString("dealerDitch"));
				argsForm.put("isZhiying", dealerEntity.getString("isZhiying"));
				argsForm.put("dealerLevel", dealerEntity.getString("dealerLevel"));
				argsForm.put("dealerAddress", dealerEntity.getString("dealerAddress"));
				argsForm.put("longitude", dealerEntity.getString("longitude"));
				argsForm.put("latitude", dealerEntity.getString("latitude"));
				argsForm.put("dealerName", dealerEntity.getString("dealerName"));
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化经销商详情失败" , e);
				ToastUtil.show("初始化经销商详情失败。");
			}finally{  
				// Runs after both the early returns and the catch, so the dialog started in
				// initActivity is always dismissed here.
				closeProcess();
			}
		}
	}
	

}
