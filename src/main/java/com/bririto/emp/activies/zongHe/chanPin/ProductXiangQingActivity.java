/*
 * Shows one product's details. initActivity checks for a productId extra, opens the progress
 * display and starts ImgAsyncTask, which posts that id to the product-view action off the UI
 * thread. onPostExecute then parses the reply on the UI thread: it fills the text views and their
 * unit labels, loads the HTML fields into web views, and passes the attachment array to the
 * inherited commonUploadFileList. The progress display is closed in a finally block, so it ends
 * after success, after a rejected reply and after a parse error alike. The options menu holds only
 * a back item.
 */
package com.bririto.emp.activies.zongHe.chanPin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品详情
 */
public class ProductXiangQingActivity extends BaseMenuSherlockActionBar {
	@Override
	protected void setLayoutResID() {
		// The layout set here must contain every view id looked up in onPostExecute, or
		// findViewById returns null and the setText on it throws into that method's catch.
		this.layoutResID = R.layout.activity_chan_pin_xiang_qing;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// Without the extra nothing is requested and the layout stays empty; this check comes
			// before showProcess, so no progress display is opened on this path.
			if(!getIntent().hasExtra("productId")) {
				ToastUtil.show("产品id不能为空，初始化失败。");
				return;
			}
			
			showProcess(this);

			// A new task is made here because an AsyncTask instance can run only once; it reads
			// productId from the intent itself, so execute takes no parameters.
			ImgAsyncTask task = new ImgAsyncTask();
			task.execute();
		} catch (Exception e) {
			Log.e(ProductXiangQingActivity.class.toString(), "初始化失败。", e);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		// Returning true lets the inflated back menu be shown.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			if(itemId == R.id.menuBack) {
				finishActivity();
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// The back item finishes the activity, and the call still falls through to the superclass,
		// whose result is returned for every item.
		return super.onOptionsItemSelected(item);
	}

	private class ImgAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays null when the request throws; onPostExecute then receives null and hands it to
			// JsonUtils.getJSONObject.
			String resultStr = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				
				String urlStr = "/app/information/chanPin/product/product-view.action";
				args.put("id", getIntent().getStringExtra("productId"));
				resultStr = HttpUtils.httpPost(urlStr, args);
				LogUtil.logDebug("", resultStr);
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "初始化产品详情出错", e);
			}
			return resultStr;
		}
		
		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				
				// Both checks return early on an unusable reply, and those returns still pass
				// through the finally block that closes the progress display.
				JSONObject json = JsonUtils.getJSONObject(ProductXiangQingActivity.this, resultStr);
				if(json == null) {
					return;
				}
				
				if(!JsonUtils.isReturnRight(ProductXiangQingActivity.this, json)) {
					return;
				}

				/**
				 * 产品编号
				 */
				String proNo = json.getString("proNo");
				// Every field is read with getString, which throws when its key is absent; the
				// fields after it are then skipped, views already filled keep their values, and
				// the catch shows the error toast.
				TextView chanPinBianHao = (TextView) findViewById(R.id.chanPinBianHao);
				chanPinBianHao.setText(proNo);
				
				/**
				 * 产品名称
				 */
				String name = json.getString("name");
				TextView chanPinMingCheng = (TextView) findViewById(R.id.chanPinMingCheng);
				chanPinMingCheng.setText(name);
				
				/**
				 * 条形码（SKU）：
				 */
				String sku = json.getString("tiaoXingMa");
				TextView tiaoXingMa = (TextView) findViewById(R.id.tiaoXingMa);
				tiaoXingMa.setText(sku);
				
				/**
				 * 包装支数
				 */
				String spec = json.getString("xiangBaoZhuangZhi");
				TextView xiangBaoZhuangZhi = (TextView) findViewById(R.id.xiangBaoZhuangZhi);
				xiangBaoZhuangZhi.setText(spec);
				
				/**
				 * 零售单位
				 */
				String lingShouDanWei = json.getString("lingShouDanWei");
				
				/**
				 * 基本单位
				 */
				String jiBenUnit = json.getString("jiBenUnit");
				
				/**
				 * 包装支数零售单位
				 */
				TextView xiangBaoZhuangZhiDanWei = (TextView) findViewById(R.id.xiangBaoZhuangZhiDanWei);
				// lingShouDanWei is read once and reused for three labels: with a value of X, this
				// label shows (X), and the factory-price and suggested-retail labels both show
				// (元/X).
				xiangBaoZhuangZhiDanWei.setText("(" + lingShouDanWei + ")");
				
				/**
				 * 规格
				 */
				String chestCasing = json.getString("guiGe");
				TextView guiGe = (TextView) findViewById(R.id.guiGe);
				guiGe.setText(chestCasing);
				
				/**
				 * 出厂价格
				 */
				String factoryPriceOne = json.getString("chuChangJiaZhi");
				TextView chuChangJiaZhi = (TextView) findViewById(R.id.chuChangJiaZhi);
				chuChangJiaZhi.setText(factoryPriceOne);
				
				
				/**
				 * 出厂价格零售单位
				 */
				TextView chuChangJiaZhiDanWei = (TextView) findViewById(R.id.chuChangJiaZhiDanWei);
				chuChangJiaZhiDanWei.setText("(元/" + lingShouDanWei + ")");
				
				/**
				 * 出厂价箱
				 */
				String factoryPriceChest = json.getString("chuChangJiaXiang");
				TextView chuChangJiaXiang = (TextView) findViewById(R.id.chuChangJiaXiang);
				chuChangJiaXiang.setText(factoryPriceChest);
				
				/**
				 * 出厂价箱基本单位
				 */
				TextView chuChangJiaXiangDanWei = (TextView) findViewById(R.id.chuChangJiaXiangDanWei);
				// Only this box-price label uses jiBenUnit, so with a value of Y it reads (元/Y).
				chuChangJiaXiangDanWei.setText("(元/" + jiBenUnit + ")");
				
				/**
				 * 建议零售价（元/零售单位）
				 */
				String retailPriceOne = json.getString("jianYiLingShouJia");
				TextView jianYiLingShouJia = (TextView) findViewById(R.id.jianYiLingShouJia);
				jianYiLingShouJia.setText(retailPriceOne);
				
				/**
				 * 建议零售价（元/零售单位）
				 */
				TextView jianYiLingShouJiaDanWei = (TextView) findViewById(R.id.jianYiLingShouJiaDanWei);
				jianYiLingShouJiaDanWei.setText("(元/" + lingShouDanWei + ")");
				
				/**
				 * 备注
				 */
				String remark = json.getString("beiZhu");
				TextView beiZhu = (TextView) findViewById(R.id.beiZhu);
				beiZhu.setText(remark);
				
				/**
				 * 销售渠道：
				 */
				String channelType = json.getString("xiaoShouQuDao");
				TextView xiaoShouQuDao = (TextView) findViewById(R.id.xiaoShouQuDao);
				xiaoShouQuDao.setText(channelType);
				
				/**
				 * 设计理念
				 */
				String proDesign = json.getString("sheJiLiNian");
				WebView sheJiLiNian = (WebView) findViewById(R.id.sheJiLiNian);
				// The five descriptive fields and the product-line field go through
				// HttpUtils.loadHtmlData into web views rather than through setText.
				HttpUtils.loadHtmlData(proDesign, sheJiLiNian);
				
				/**
				 * 产品定位
				 */
				String proAspect = json.getString("chanPinDingWei");
				WebView chanPinDingWei = (WebView) findViewById(R.id.chanPinDingWei);
				HttpUtils.loadHtmlData(proAspect, chanPinDingWei);
				
				/**
				 * 产品文化
				 */
				String proCulture = json.getString("chanPinWenHua");
				WebView chanPinWenHua = (WebView) findViewById(R.id.chanPinWenHua);
				HttpUtils.loadHtmlData(proCulture, chanPinWenHua);
				
				/**
				 * 主要卖点
				 */
				String proEfficacy = json.getString("zhuYaoMaiDian");
				WebView zhuYaoMaiDian = (WebView) findViewById(R.id.zhuYaoMaiDian);
				HttpUtils.loadHtmlData(proEfficacy, zhuYaoMaiDian);
				
				/**
				 * 功能体现
				 */
				String proApplicable = json.getString("gongNengTiXian");
				WebView gongNengTiXian = (WebView) findViewById(R.id.gongNengTiXian);
				HttpUtils.loadHtmlData(proApplicable, gongNengTiXian);

				/**
				 * 同系列产品线
				 */
				WebView tongXiLieChanPinXian = (WebView) findViewById(R.id.tongXiLieChanPinXian);
				// proApplicable is reused here to hold the product-line value; the value it held
				// before was already loaded into gongNengTiXian.
				proApplicable = json.getString("tongXiLieChanPinXian");
				HttpUtils.loadHtmlData(proApplicable, tongXiLieChanPinXian);
				
				/**
				 * 获取附件列表
				 */
				JSONArray fileList = json.getJSONArray("fileList");
				// A missing or non-array fileList makes getJSONArray throw into the catch after
				// every other field is shown; otherwise the array goes to the inherited
				// commonUploadFileList.
				commonUploadFileList(fileList);
				
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "加载产品图片失败", e);
				ToastUtil.show(ProductXiangQingActivity.this, "加载产品图片失败。");
			} finally {
				closeProcess();
			}
		}
	}
}
