/*
 * Shows one attendance record passed in as string intent extras: clock-in and clock-out times and
 * places, late, early-leave and absence figures, hours worked, department head and remark. Each
 * place with a non-empty address gets a map icon that opens BasicMapActivity with that address and
 * its coordinates. Places without an address hide the icon. Clock-in and clock-out thumbnails are
 * loaded from the server using the stored host and session id. Tapping a thumbnail publishes the
 * full-size URLs through the static Images fields, then opens ImageDetailActivity at the tapped
 * photo.
 */
package com.bririto.emp.activies.baiFang.kaoQin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.activity.BasicMapActivity;
import com.bririto.core.image.ImageDetailActivity;
import com.bririto.core.image.cache.Images;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.AppConstants;
import com.bririto.core.util.BitmapUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.tongShi.TongXunLuXiangQingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤详情
 */
public class KaoQinXiangQingActivity extends BaseMenuSherlockActionBar {
	
	/**
	 * Shared by both map click handlers. Each click rewrites the same four keys (diZhi, jingDu,
	 * weiDu, title), so values from an earlier click on the other icon never linger.
	 */
	private Map<String, String> args = new HashMap<String, String>();
	
	@Override
	protected void setLayoutResID() {
		this.layoutResID = R.layout.activity_kao_qin_xiang_qing;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// Any exception during setup is caught at the bottom, logged and toasted; views filled
		// before the failure keep their values.
		try {
			Intent intent = this.getIntent();
			
			//设置名字
			final String empName = intent.getStringExtra("empName");
			final String dayDate = intent.getStringExtra("dayDate");
			TextView nameView = (TextView)findViewById(R.id.nameView);
			// Name and date share one line, separated by a space.
			nameView.setText(empName + " " + dayDate);
			
			//上班时间
			TextView shangBanShiJian = (TextView)findViewById(R.id.shangBanShiJian);
			shangBanShiJian.setText(intent.getStringExtra("shangDate"));
			
			//上班地点
			TextView shangDiZhi = (TextView)findViewById(R.id.shangBanDiDian);
			shangDiZhi.setText(intent.getStringExtra("shangDiZhi"));
			ImageView shangDiTuPic = (ImageView)findViewById(R.id.shangDiTuPic);
			// With no clock-in address the map icon is set to GONE and gets no click handler.
			if(StringUtils.isEmpty(intent.getStringExtra("shangDiZhi"))){
				shangDiTuPic.setVisibility(View.GONE);
			} else {
				shangDiTuPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Extras are read again from getIntent at click time, and the address
							// key doubles as the map title source.
							args.put("diZhi", getIntent().getStringExtra("shangDiZhi"));
							args.put("jingDu", getIntent().getStringExtra("shangJingDu"));
							args.put("weiDu", getIntent().getStringExtra("shangWeiDu"));
							args.put("title", "上班打卡地址");
							ActivityUtil.startActivity(KaoQinXiangQingActivity.this, BasicMapActivity.class, args);
						} catch (Exception e) {
							LogUtil.logError(getClass().toString(), "查看地图失败", e);
							ToastUtil.show(KaoQinXiangQingActivity.this, "查看地图失败");
						}
					}
				});
			}
			
			//下班时间
			TextView xiaBanShiJian = (TextView)findViewById(R.id.xiaBanShiJian);
			xiaBanShiJian.setText(intent.getStringExtra("xiaDate"));

			//下班地点
			TextView xiaBanDiDian = (TextView)findViewById(R.id.xiaBanDiDianView);
			xiaBanDiDian.setText(intent.getStringExtra("xiaDiZhi"));
			ImageView xiaDiTuPic = (ImageView)findViewById(R.id.xiaDiTuPic);
			// Same rule as for clock-in: no clock-out address means no map icon.
			if(StringUtils.isEmpty(intent.getStringExtra("xiaDiZhi"))){
				xiaDiTuPic.setVisibility(View.GONE);
			} else {
				xiaDiTuPic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							args.put("diZhi", getIntent().getStringExtra("xiaDiZhi"));
							args.put("jingDu", getIntent().getStringExtra("xiaJingDu"));
							args.put("weiDu", getIntent().getStringExtra("xiaWeiDu"));
							args.put("title", "下班打卡地址");
							ActivityUtil.startActivity(KaoQinXiangQingActivity.this, BasicMapActivity.class, args);
						} catch (Exception e) {
							LogUtil.logError(getClass().toString(), "查看地图失败", e);
							ToastUtil.show(KaoQinXiangQingActivity.this, "查看地图失败");
						}
					}
				});
			}
			
			//迟到时间
			TextView chiDaoShiJian = (TextView)findViewById(R.id.chiDaoShiJian);
			// Units are appended as text: minutes for lateTime and earliTime, days for
			// absenteeism, hours for realTime. For example, lateTime "5" shows "5分钟".
			chiDaoShiJian.setText(intent.getStringExtra("lateTime") + "分钟");
			
			//早退时间
			TextView zaoTuiShiJian = (TextView)findViewById(R.id.zaoTuiShiJian);
			zaoTuiShiJian.setText(intent.getStringExtra("earliTime") + "分钟");
			
			//旷工时间
			TextView kuangGongShiJian = (TextView)findViewById(R.id.kuangGongShiJian);
			kuangGongShiJian.setText(intent.getStringExtra("absenteeism") + "天");
			
			//实际出勤
			TextView shiJiChuQin = (TextView)findViewById(R.id.shiJiChuQin);
			shiJiChuQin.setText(intent.getStringExtra("realTime") + "小时");
			
			//部门负责人
			TextView buMenFuZeRen = (TextView)findViewById(R.id.buMenFuZeRen);
			buMenFuZeRen.setText(intent.getStringExtra("deptHeader"));
			
			//上班照片
			ImageView shangBanMiniPicZhao = (ImageView)findViewById(R.id.shangBanZhaoPian);
			String shangBanMiniPic = intent.getStringExtra("shangBanMiniPic");
			// options and imageLoader are shared by both thumbnails below.
			DisplayImageOptions options = AppConstants.getDisplayImageOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The literal "nil" is treated like null or empty: the thumbnail is not loaded and
			// gets no click handler.
			if(!StringUtils.isEmpty(shangBanMiniPic) && !shangBanMiniPic.equals("nil")){
				try {
					imageLoader.displayImage("http://" + CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "") + "/bririto" 
							+ shangBanMiniPic + "?JSESSIONID=" + CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", ""), 
							shangBanMiniPicZhao, options, new BitmapUtil.AnimateFirstDisplayListener());
					shangBanMiniPicZhao.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The viewer uses the full-size shangBanPic path, not the thumbnail
							// path shown here.
							String shangBanPic = getIntent().getStringExtra("shangBanPic");
							String shangBanPicUrl = "http://" + CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "")+ "/bririto" + shangBanPic
									+ "?JSESSIONID=" + CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", "");
							String xiaBanPic = getIntent().getStringExtra("xiaBanPic");
							List<String> urlList = new ArrayList<String>();
							List<String> titleList = new ArrayList<String>();
							
							urlList.add(shangBanPicUrl);
							titleList.add("上班打卡图片");
							// The clock-out image is added only when its path is non-empty, so the
							// viewer gets one or two entries.
							if(!StringUtils.isEmpty(xiaBanPic)){
								String imageUrlXia = "http://" + CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "")+ "/bririto" + xiaBanPic
										+ "?JSESSIONID=" + CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", "");
								urlList.add(imageUrlXia);
								titleList.add("下班打卡图片");
							}
							
							String[] urls = new String[urlList.size()];
							for(int i = 0; i < urls.length; i++){
								urls[i] = urlList.get(i);
							}
							// Images.imageUrls and Images.imageTitles are static and must be set
							// before ImageDetailActivity starts. The two arrays stay
							// index-aligned: urls[i] is titled titles[i].
							Images.imageUrls = urls;
							
							String[] titles = new String[titleList.size()];
							for(int i = 0; i < titles.length; i++){
								titles[i] = titleList.get(i);
							}
							Images.imageTitles = titles;
							
							Intent intent = new Intent(KaoQinXiangQingActivity.this, ImageDetailActivity.class);
                        	// Index 0 is the clock-in photo, which is always first in this list.
                        	intent.putExtra("extra_image", 0);
                        	intent.putExtra("SHOW_DELETE", false);
                        	startActivity(intent);
						}
					});
				} catch (Exception e) {
					Log.e(TongXunLuXiangQingActivity.class.toString(), "读取上班图失败。", e);
				}
			}
			
			//下班照片
			ImageView xiaBanZhaoPian = (ImageView)findViewById(R.id.xiaBanZhaoPian);
			String xiaBanZhaoPianPic = intent.getStringExtra("xiaBanMiniPic");
			// Same "nil", null or empty rule as the clock-in thumbnail.
			if(!StringUtils.isEmpty(xiaBanZhaoPianPic) && !xiaBanZhaoPianPic.equals("nil")){
				try {
					imageLoader.displayImage("http://" + CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "") + "/bririto" 
							+ xiaBanZhaoPianPic + "?JSESSIONID=" + CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", ""), 
							xiaBanZhaoPian, options, new BitmapUtil.AnimateFirstDisplayListener());
					xiaBanZhaoPian.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String xiaBanPic = getIntent().getStringExtra("xiaBanPic");
							String imageUrlXia = "http://" + CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "")+ "/bririto" + xiaBanPic
									+ "?JSESSIONID=" + CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", "");
							
							String shangBanPic = getIntent().getStringExtra("shangBanPic");
							
							List<String> urlList = new ArrayList<String>();
							List<String> titleList = new ArrayList<String>();
							// Ends as the index of the clock-out photo: 1 when a clock-in photo is
							// listed before it, otherwise 0.
							Integer currentP = 0;
							
							if(!StringUtils.isEmpty(shangBanPic)){
								String shangBanPicUrl = "http://" + CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "")+ "/bririto" + shangBanPic
										+ "?JSESSIONID=" + CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", "");
								urlList.add(shangBanPicUrl);
								titleList.add("上班打卡图片");
								currentP++;
							}
							
							// The clock-out photo is always added last.
							urlList.add(imageUrlXia);
							titleList.add("下班打卡图片");
							
							String[] urls = new String[urlList.size()];
							for(int i = 0; i < urls.length; i++){
								urls[i] = urlList.get(i);
							}
							Images.imageUrls = urls;
							
							String[] titles = new String[titleList.size()];
							for(int i = 0; i < titles.length; i++){
								titles[i] = titleList.get(i);
							}
							Images.imageTitles = titles;
							
							Intent intent = new Intent(KaoQinXiangQingActivity.this, ImageDetailActivity.class);
                        	// For example, with both photos present the urls are [clock-in,
                        	// clock-out] and currentP is 1, so the viewer opens on the clock-out
                        	// image.
                        	intent.putExtra("extra_image", currentP);
                        	intent.putExtra("SHOW_DELETE", false);
                        	startActivity(intent);
						}
					});
				} catch (Exception e) {
					Log.e(TongXunLuXiangQingActivity.class.toString(), "读取下班图失败。", e);
				}
			}
			
			//备注
			TextView beiZhu = (TextView)findViewById(R.id.beiZhu);
			beiZhu.setText(intent.getStringExtra("remark"));
			
		} catch (Exception e) {
			LogUtil.logError(KaoQinXiangQingActivity.class.toString(), "初始化失败。", e);
			ToastUtil.show("初始化失败。");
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
			// Only menuBack is acted on. Every item, handled or not, is still passed to super, and
			// its result is returned.
			if (item.getItemId() == R.id.menuBack) {
				this.finishActivity();
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
        return super.onOptionsItemSelected(item);
	}

}
