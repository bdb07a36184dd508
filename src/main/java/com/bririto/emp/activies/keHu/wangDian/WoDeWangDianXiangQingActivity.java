/*
 * Shows the details of one record, identified by the required "id" intent extra, and links to
 * related entry and list screens. initActivity wires the buttons, shows a progress indicator and
 * starts two background tasks. WangDianAsyncTask posts the id to the view action and uses the
 * returned dealerEntity to fill the text fields, the conditional buttons, a list of name and phone
 * rows, the map icon and a web view. ImgAsyncTask posts the id to the image action and passes the
 * file list to initListUploadFile. argsForm is shared state: it starts with the id, gains
 * coordinates and entity fields as the detail loads, and the add menu item passes it on to the
 * update screen.
 */
package com.bririto.emp.activies.keHu.wangDian;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.activity.BasicMapActivity;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.JinChangTiaoMaAddActivity;
import com.bririto.emp.activies.baiFang.JingPinAddActivity;
import com.bririto.emp.activies.baiFang.JingPinHuiBaoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WoDeWangDianXiangQingActivity extends BaseMenuSherlockActionBar  {

	/**
	 * chaKanTiaoMa and chaKanJingPin are fields because they are made visible and wired later,
	 * inside WangDianAsyncTask's callback, not in initActivity.
	 */
	private Button chaKanTiaoMa, jinChanCaiJi, jingPinCaiJi, chaKanJingPin;
	
	/**
	 * Extras for WoDeWangDianUpdateActivity. Until the detail load finishes it holds only "id".
	 * Coordinates are added only when both are non-empty, and the descriptive fields only when
	 * every earlier step of the load succeeded.
	 */
	private Map<String, String> argsForm = new HashMap<String, String>();
	
	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_ke_hu_wang_dian_xiang_qing;
	}
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// Without an id the method stops here, so no button is wired and no task is started.
			// The options menu is still built.
			if(!getIntent().hasExtra("id")) {ToastUtil.show("id不能为空。"); return;}
			argsForm.put("id", getIntent().getStringExtra("id"));
			
			Button shuJuCaiJi = (Button) findViewById(R.id.shuJuCaiJi);
			chaKanTiaoMa = (Button) findViewById(R.id.chaKanTiaoMa);
			jinChanCaiJi = (Button) findViewById(R.id.jinChanCaiJi);
			jingPinCaiJi = (Button) findViewById(R.id.jingPinCaiJi);
			chaKanJingPin = (Button) findViewById(R.id.chaKanJingPin);
			
			// These two buttons are always shown here, whatever visibility the layout gives them.
			jinChanCaiJi.setVisibility(View.VISIBLE);
			jinChanCaiJi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> args = new HashMap<String, String>();
					// The id is re-read from the intent on each click rather than taken from
					// argsForm. The value is the same because argsForm's "id" is never
					// overwritten.
					args.put("wangdianId", getIntent().getStringExtra("id"));
					args.put("flag", "woDeWangDianjinChanCaiJi");
					ActivityUtil.startActivity(WoDeWangDianXiangQingActivity.this, JinChangTiaoMaAddActivity.class, args);
				}
			});
			
			jingPinCaiJi.setVisibility(View.VISIBLE);
			jingPinCaiJi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("wangdianId", getIntent().getStringExtra("id"));
					map.put("flag", "woDeWangDianJingPinCaiJi");
					ActivityUtil.startActivity(WoDeWangDianXiangQingActivity.this, JingPinAddActivity.class, map);
				}
			});
			
			shuJuCaiJi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("id", getIntent().getStringExtra("id"));
					ActivityUtil.startActivity(WoDeWangDianXiangQingActivity.this, WangDianShuJuCaiJiActivity.class, hashMap);
				}
			});
			
			// Only the presence of the extra is checked, so any value, even "false", hides the
			// button.
			if(getIntent().hasExtra("hiddenCaiJi")) {
				shuJuCaiJi.setVisibility(View.GONE);
			}
			
			// One progress indicator covers both tasks. Each task calls closeProcess in its
			// finally block, whether it succeeds, returns early or throws.
			showProcess(this);
			new WangDianAsyncTask().execute();
			new ImgAsyncTask().execute();
		} catch (Exception e) {
			Log.e(WoDeWangDianXiangQingActivity.class.toString(), "初始化网点失败。", e);
			ToastUtil.show("初始化网点详情失败");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the presence of the extra counts. With it, the back menu is inflated instead of
		// back_add.
		if(getIntent().hasExtra("hiddenUpdate"))
			getSupportMenuInflater().inflate(R.menu.back, menu);
		else
			getSupportMenuInflater().inflate(R.menu.back_add, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        try {
        	int id = item.getItemId();
        	if(id == R.id.menuBack) {
        		finishActivity();
        	}
        	// The two checks are independent. After either action the call still falls through to
        	// the superclass, whose result is returned.
        	if(id == R.id.menuAdd) {
        		ActivityUtil.startActivity(this, WoDeWangDianUpdateActivity.class, argsForm);
        	}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
        return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Turns each entry of "wangdianfileList" into three index-aligned lists: position i of names,
	 * ysUrls and urls all come from the same entry. A missing key in any entry makes getString
	 * throw JSONException, which aborts the whole list. An empty array passes three empty lists.
	 */
	protected void commonUploadFileList(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("wangdianfileList");
        List<String> names = new ArrayList<String>();
        List<String> ysUrls = new ArrayList<String>();
        List<String> urls = new ArrayList<String>();
        for(int i=0;i<array.length();i++) {
        	JSONObject obj = array.getJSONObject(i);
        	names.add(obj.getString("fileName"));
        	ysUrls.add(obj.getString("filePath"));
        	urls.add(obj.getString("yuanPath"));
        }
        initListUploadFile(names, ysUrls, urls);
	}
	
	/**
	 * Removes every span from "<" to the next ">", brackets included. For example, "<b>Hi</b>
	 * there" becomes "Hi there". A "<" with no later ">" is kept, so "a < b" is returned
	 * unchanged. A null str throws NullPointerException from matcher().
	 */
	public static String filterHtml(String str) {
		Pattern pattern = Pattern.compile("<([^>]*)>");
		Matcher matcher = pattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		boolean result = matcher.find();
		while (result) {  
			// The replacement is the empty string, so appendReplacement copies the text before
			// each tag and drops the tag itself. appendTail then adds whatever follows the last
			// tag.
			matcher.appendReplacement(sb, "");  
			result = matcher.find();
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
	
	//加载附件
	private class ImgAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				Map<String, String> args = new HashMap<String, String>();
				args.put("id", getIntent().getStringExtra("id"));
				String resultStr = HttpUtils.httpPost("/app/sale/dealer/wangdian/wangdian-img.action", args);
				LogUtil.logDebug("", resultStr);
				return resultStr;
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "读取图片出错", e);
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(WoDeWangDianXiangQingActivity.this, result);
				if(json == null) {return;}
				if(!json.has("result")) {return;}
				// A result of "failure" or "false" is ignored silently, with no toast, leaving the
				// file list empty.
				if(json.getString("result").equals("failure") || json.getString("result").equals("false")) {return;}
				commonUploadFileList(json);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化我的系统图片失败", e);
				ToastUtil.show("初始化我的系统图片失败。");
			} finally {
				closeProcess();
			}
		}
	}
	
	private class WangDianAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				Map<String, String> args = new HashMap<String, String>();
				args.put("id", getIntent().getStringExtra("id"));
				String resultStr = HttpUtils.httpPost("/app/sale/dealer/wangdian/wangdian-view.action", args);
				LogUtil.logDebug("网点详情", resultStr);
				return resultStr;
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "读详情出错", e);
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				JSONObject json = JsonUtils.getJSONObject(WoDeWangDianXiangQingActivity.this, result);
				if(json == null) {return;}
				//错误提示信息
				if(!json.has("dealerEntity")) { ToastUtil.show("服务器无返回数据"); return;}
				final JSONObject dealerEntity = json.getJSONObject("dealerEntity");
				//网点名字
				TextView wangDianName = (TextView) findViewById(R.id.wangDianName);
				// getString throws JSONException on any missing key. The outer catch then shows a
				// failure toast, fields already set keep their values, and every later step,
				// including the argsForm updates at the end, is skipped.
				wangDianName.setText(dealerEntity.getString("name") + " (" + dealerEntity.getString("number") +")");
				//网点类别
				TextView wangDianLeiXing = (TextView) findViewById(R.id.wangDianLeiXing);
				wangDianLeiXing.setText(dealerEntity.getString("type"));
				//网点等级
				TextView wangDianDengJi = (TextView) findViewById(R.id.wangDianDengJi);
				wangDianDengJi.setText(dealerEntity.getString("level"));
				//是否重点
				TextView zhongDian = (TextView) findViewById(R.id.zhongDian);
				zhongDian.setText(dealerEntity.getString("isImportant"));
				//是否导购
				TextView daoGou = (TextView) findViewById(R.id.daoGou);
				daoGou.setText(dealerEntity.getString("isDG"));
				//管理人岗位
				TextView lianXiRenZhiWu = (TextView) findViewById(R.id.lianXiRenZhiWu);
				lianXiRenZhiWu.setText(dealerEntity.getString("lianXiRenZhiWu"));
				//网点管理人
				TextView lianXiRen = (TextView) findViewById(R.id.lianXiRen);
				lianXiRen.setText(dealerEntity.getString("lianXiRenName"));
				//管理人电话
				TextView lianXiRenDianHua = (TextView) findViewById(R.id.lianXiRenDianHua);
				lianXiRenDianHua.setText(dealerEntity.getString("lianXiRenDianHua"));
				// The listener keeps the final dealerEntity and reads the number at click time. An
				// empty number makes the click do nothing.
				lianXiRenDianHua.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if(!StringUtils.isEmpty(dealerEntity.getString("lianXiRenDianHua"))) {
								CommonsUtil.initCallAlert(WoDeWangDianXiangQingActivity.this, dealerEntity.getString("lianXiRenName"), dealerEntity.getString("lianXiRenDianHua"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				//管理人手机
				TextView lianXiRenShouJi = (TextView) findViewById(R.id.lianXiRenShouJi);
				lianXiRenShouJi.setText(dealerEntity.getString("lianXiRenShouJi"));
				lianXiRenShouJi.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if(!StringUtils.isEmpty(dealerEntity.getString("lianXiRenShouJi"))) {
								CommonsUtil.initCallAlert(WoDeWangDianXiangQingActivity.this, dealerEntity.getString("lianXiRenName"), dealerEntity.getString("lianXiRenShouJi"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				//网点地址
				TextView diZhi = (TextView) findViewById(R.id.diZhi);
				diZhi.setText(dealerEntity.getString("address"));
				//店面面积
				TextView dianMianMianJi = (TextView) findViewById(R.id.dianMianMianJi);
				// An empty value clears the text instead of showing the unit suffix alone.
				if(!StringUtils.isEmpty(dealerEntity.getString("wdarea"))) {
					dianMianMianJi.setText(dealerEntity.getString("wdarea") + " (￥/㎡)");
				} else {
					dianMianMianJi.setText("");
				}
				//收银台数
				TextView shouYinTaiShu = (TextView) findViewById(R.id.shouYinTaiShu);
				shouYinTaiShu.setText(dealerEntity.getString("cashRegister"));
				//系统名字
				TextView xiTongName = (TextView) findViewById(R.id.xiTongName);
				xiTongName.setText(dealerEntity.getString("dealerSystemName") + " (" + dealerEntity.getString("dealerSystemNumber") +")");
				//经销商名字
				TextView jingXiaoShang = (TextView) findViewById(R.id.jingXiaoShang);
				jingXiaoShang.setText(dealerEntity.getString("dealerName")+ " (" + dealerEntity.getString("dealerNumber") +")");
				//进场条码数量
				TextView tiaoMaShuLiang = (TextView) findViewById(R.id.tiaoMaShuLiang);
				tiaoMaShuLiang.setText(dealerEntity.getString("tiaoMaShu") + " 条条码");
				// The count is shown as text even when it is empty. The button is made visible and
				// wired only for a parsable count above zero: "3" shows it, while "0" leaves it as
				// the layout set it. A non-numeric count throws NumberFormatException, which the
				// outer catch handles, ending the rest of the load.
				if(!StringUtils.isEmpty(dealerEntity.getString("tiaoMaShu")) && Integer.parseInt(dealerEntity.getString("tiaoMaShu")) > 0) {
					chaKanTiaoMa.setVisibility(View.VISIBLE);
					
					chaKanTiaoMa.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("wangdianId", getIntent().getStringExtra("id"));
							hashMap.put("flag", "woDeWangDianJinChanTiaoMa");
							ActivityUtil.startActivity(WoDeWangDianXiangQingActivity.this, WangDianBuLuTiaoMaActivity.class, hashMap);
						}
					});
				}
				//精品数量
				TextView jingPinShuLiang = (TextView) findViewById(R.id.jingPinShuLiang);
				jingPinShuLiang.setText(dealerEntity.getString("jingPinShu") + " 条记录");
				// Follows the same rule as the barcode count above. The launched screen gets the
				// extra "woDeWangDianFlag" rather than "flag".
				if(!StringUtils.isEmpty(dealerEntity.getString("jingPinShu")) && Integer.parseInt(dealerEntity.getString("jingPinShu")) > 0) {
					chaKanJingPin.setVisibility(View.VISIBLE);
					
					chaKanJingPin.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("wangdianId", getIntent().getStringExtra("id"));
							hashMap.put("woDeWangDianFlag", "woDeWangDianFlag");
							ActivityUtil.startActivity(WoDeWangDianXiangQingActivity.this, JingPinHuiBaoActivity.class, hashMap);
						}
					});
				}
				final LinearLayout daoGouYUanLinearLayout = (LinearLayout) findViewById(R.id.daoGouYUanLinearLayout);
				// getJSONArray throws if "dgList" is absent, so the key is required even when
				// there are no rows. The margins are applied only when there is at least one row.
				final JSONArray dgList = dealerEntity.getJSONArray("dgList");
				if(dgList.length() > 0) {
					// 设置新的边距
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					// The LayoutParams margins are in pixels: 10 left and right, 0 top, 20 bottom.
					lp.setMargins(10, 0, 10, 20);
					daoGouYUanLinearLayout.setLayoutParams(lp);//使设置好的布局参数应用到导购员列表
					for(int i=0;i<dgList.length();i++) {
						// A fresh row view is inflated for each entry and added to the container,
						// so calling this method twice would duplicate the rows.
						View viewHead = getLayoutInflater().inflate(R.layout.list_dao_gou_yuan_item, null);
						final TextView rightView = (TextView) viewHead.findViewById(R.id.dianHua);
						TextView name = (TextView) viewHead.findViewById(R.id.daoGouName);
						// obj is declared final inside the loop, so each row's listener dials its
						// own entry's number, not the last one's.
						final JSONObject obj = dgList.getJSONObject(i);
						name.setText(obj.getString("name"));
						rightView.setText(obj.getString("shouJi"));
						rightView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if(!StringUtils.isEmpty(obj.getString("shouJi"))) {
										CommonsUtil.initCallAlert(WoDeWangDianXiangQingActivity.this, obj.getString("name"), obj.getString("shouJi"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						daoGouYUanLinearLayout.addView(viewHead);
					}
				}
				//地图
				if(dealerEntity.getString("longitude").isEmpty() || dealerEntity.getString("latitude").isEmpty()) {
				} else {
					argsForm.put("longitude", dealerEntity.getString("longitude"));
					argsForm.put("latitude", dealerEntity.getString("latitude"));
					ImageView shangDiTuPic = (ImageView) findViewById(R.id.diZhiDiTu);
					shangDiTuPic.setVisibility(View.VISIBLE);
					shangDiTuPic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Map<String, String> args = new HashMap<String, String>();
								args.put("diZhi", dealerEntity.getString("address"));
								args.put("jingDu", dealerEntity.getString("longitude"));
								args.put("weiDu", dealerEntity.getString("latitude"));
								args.put("title", dealerEntity.getString("name"));
								// The map screen gets the address, coordinates and name under the
								// keys diZhi, jingDu, weiDu and title, each read from dealerEntity
								// when the icon is clicked.
								ActivityUtil.startActivity(WoDeWangDianXiangQingActivity.this, BasicMapActivity.class, args);
							} catch (Exception e) {
								LogUtil.logError(getClass().toString(), "查看地图失败", e);
								ToastUtil.show(WoDeWangDianXiangQingActivity.this, "查看地图失败");
							}
						}
					});
				}
				//网点销售数据
				final WebView  webView1 = (WebView)findViewById(R.id.webViewData);
				// The web view URL uses the id from the returned entity, not the intent extra.
				HttpUtils.initWebView(WoDeWangDianXiangQingActivity.this, "/app/sale/dealer/wangdian/wangdian-sale-view.action?id=" + dealerEntity.getString("id"),  webView1);
				
				// These extras for the update screen are added only after every step above has run
				// without throwing.
				argsForm.put("dealerSystemId", dealerEntity.getString("dealerSystemId"));
				argsForm.put("name", dealerEntity.getString("name"));
				argsForm.put("dealerSystemName", dealerEntity.getString("dealerSystemName"));
				argsForm.put("type", dealerEntity.getString("type"));
				argsForm.put("level", dealerEntity.getString("level"));
				argsForm.put("addressCity", dealerEntity.getString("addressCity"));
				argsForm.put("address", dealerEntity.getString("address"));
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化我的网点详情失败", e);
				ToastUtil.show("初始化我的网点详情失败。");
			} finally {
				closeProcess();
			}
		}
	}
	
}
