/*
 * Lets the user switch between two nearby-search modes and runs a one-shot AMap location request,
 * after which a YaoYiYaoFragment is placed in the list container with the fix's latitude and
 * longitude as string arguments. The fragment reads the mode through getCurrentIndex and hands its
 * result lists back through setFuJinMap. The trajectory menu item forwards those lists to
 * BasicMapGuiJiActivity. Location updates stop in deactivate after the first non-null fix, and
 * again in onDestroy.
 */
package com.bririto.emp.activies.zongHe.fuJin.yaoYiYao;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.activity.BasicMapGuiJiActivity;
import com.bririto.core.util.AMapUtil;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.zongHe.ZongHeChaXunActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the fragment's callback interface so the fragment can read the selected mode and push
 * its result map back into this activity.
 */
public class YaoYiYaoActivity extends BaseMenuSherlockActionBar implements
		AMapLocationListener, YaoYiYaoFragment.CurrentYaoYiYaoIndex {

	private LinearLayout yaoYiYaoTuBiao, liuChengTuList;
	private LocationManagerProxy aMapLocManager = null;
	private TextView keHu, huoDong, textTitle, yaoYiYaoLabel;
	/**
	 * Mode selector: 0 for the keHu tab and 1 for the huoDong tab. It starts at 0, which matches
	 * the texts initActivity sets first.
	 */
	private Integer currentIndex = 0;
	/**
	 * Expected keys are "titles", "jingDus", "weiDus" and "diZhis". It is set by the fragment and
	 * emptied on every mode switch, so a result from the other mode never reaches the map screen.
	 */
	private Map<String, List<String>> fuJinMap;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_loc, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
		case R.id.menuBack:
			// Restarts the query screen through startActivityClean with an empty extras map.
			ActivityUtil.startActivityClean(this, ZongHeChaXunActivity.class,
					new HashMap<String, Object>());
			break;
		case R.id.menuGuiJi:
			// 有附近数据时跳转到地图进行轨迹展示
			if (fuJinMap != null && !fuJinMap.isEmpty()) {
				// The casts are needed because putStringArrayListExtra takes ArrayList, so the
				// map's values must be ArrayList instances.
				ArrayList<String> titles = (ArrayList<String>) fuJinMap
						.get("titles");
				ArrayList<String> jingDus = (ArrayList<String>) fuJinMap
						.get("jingDus");
				ArrayList<String> weiDus = (ArrayList<String>) fuJinMap
						.get("weiDus");
				ArrayList<String> diZhis = (ArrayList<String>) fuJinMap
						.get("diZhis");
				Intent intent = new Intent(this, BasicMapGuiJiActivity.class);
				intent.putStringArrayListExtra("titles", titles);
				intent.putStringArrayListExtra("jingDus", jingDus);
				intent.putStringArrayListExtra("weiDus", weiDus);
				intent.putStringArrayListExtra("diZhis", diZhis);
				intent.putExtra("hiddeGuiJi", "");
				ActivityUtil.startActivity(this, intent);
			} else {
				// For any index other than 0 or 1, no toast is shown.
				if (this.currentIndex == 0) {
					ToastUtil.show("没有附近的客户信息");
				} else if (this.currentIndex == 1) {
					ToastUtil.show("没有附近的活动信息");
				}
				return super.onOptionsItemSelected(item);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.activity_zong_he_fu_jin_ke_hu;

	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		try {
			// GPS is switched off and the "lbs" provider is used with a 2000 ms minimum interval
			// and a 10 m minimum distance. Fixes arrive in onLocationChanged(AMapLocation).
			aMapLocManager = LocationManagerProxy.getInstance(this);
			aMapLocManager.setGpsEnable(false);
			aMapLocManager.requestLocationData("lbs", 2000L, 10.0F, this);
			yaoYiYaoLabel = (TextView) this.findViewById(R.id.yaoYiYaoLabel);
			textTitle = (TextView) this.findViewById(R.id.stateText);
			textTitle.setText("点击查询附近的客户");
			yaoYiYaoTuBiao = (LinearLayout) this
					.findViewById(R.id.yaoYiYaoTuBiao);
			liuChengTuList = (LinearLayout) this
					.findViewById(R.id.LiuChengTuList);
			keHu = (TextView) this.findViewById(R.id.keHu);
			keHu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Tapping the tab that is already selected does nothing, so its existing
						// results are kept.
						if (currentIndex != 0) {
							clearFuJinMap(); // 选择客户后清空附近地图轨迹信息
							// Shows the shake icon again and hides the list container that holds
							// the fragment.
							yaoYiYaoTuBiao.setVisibility(View.VISIBLE);
							liuChengTuList.setVisibility(View.GONE);
							keHu.setTextColor(getResources().getColor(R.color.red));
							huoDong.setTextColor(getResources().getColor(android.R.color.white));
							textTitle.setText("点击查询附近的客户");
							yaoYiYaoLabel.setText("摇一摇查询附近的客户");
							YaoYiYaoActivity.this.getSupportActionBar().setTitle("附近客户");
							currentIndex = 0;
						}
					} catch (Exception ex) {
						LogUtil.logError(getClass().toString(), "选择客户失败", ex);
						ToastUtil.show("选择客户失败");
					}
				}
			});
			huoDong = (TextView) this.findViewById(R.id.huoDong);
			huoDong.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (currentIndex != 1) {
							clearFuJinMap(); // 选择活动后清空附近地图轨迹信息
							yaoYiYaoTuBiao.setVisibility(View.VISIBLE);
							liuChengTuList.setVisibility(View.GONE);
							keHu.setTextColor(getResources().getColor(android.R.color.white));
							huoDong.setTextColor(getResources().getColor(R.color.red));
							textTitle.setText("点击查询附近的活动");
							yaoYiYaoLabel.setText("摇一摇查询附近的活动");
							YaoYiYaoActivity.this.getSupportActionBar().setTitle("附近活动");
							currentIndex = 1;
						}
					} catch (Exception ex) {
						LogUtil.logError(getClass().toString(), "选择活动失败", ex);
						ToastUtil.show("选择活动失败");
					}
				}
			});
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化失败", e);
			ToastUtil.show(this, "初始化失败");
		}
	}

	/**
	 * Empties the map handed over by setFuJinMap in place, so the isEmpty check in
	 * onOptionsItemSelected then treats it as having no data.
	 */
	private void clearFuJinMap() {
		if (fuJinMap != null) {
			fuJinMap.clear();
		}
	}

	/**
	 * The four android LocationListener callbacks are left empty; only the AMapLocation overload
	 * does any work.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		try {
			Log.e("定位完成", "定位完成onLocationChanged");
			// A null fix is ignored and updates keep running.
			if (location == null) {
				return;
			} else {
				// Stopping after the first non-null fix makes the request one-shot. Otherwise each
				// later fix would replace the fragment again.
				this.deactivate();
			}
			YaoYiYaoFragment fuJinJingXiaoShangTuFragment = new YaoYiYaoFragment();

			// jingDu holds the longitude and weiDu the latitude.
			Double currentWeiDu = location.getLatitude(), currentJingDu = location
					.getLongitude();
			String dingWeiTime = AMapUtil.convertToTime(location.getTime());
			LogUtil.logDebug("jiingDu====" + currentWeiDu + ",weiDu=="
					+ currentJingDu + ",dingWeiTime==" + dingWeiTime);
			// If the fix is rejected, the user is sent back to the query screen with null extras
			// and no fragment is created.
			if (currentJingDu == null || currentWeiDu == null
					|| dingWeiTime == null
					|| dingWeiTime.equals("1970-01-01 08:00:00")) {
				ToastUtil.show("无法获取当前位置，请重新尝试。");
				ActivityUtil.startActivityClean(this, ZongHeChaXunActivity.class,
						null);
				return;
			}
			// The coordinates travel as strings under these keys, so the fragment has to parse
			// them.
			Bundle bundle = new Bundle();
			bundle.putString("currentWeiDu", currentWeiDu.toString());
			bundle.putString("currentJingDu", currentJingDu.toString());
			fuJinJingXiaoShangTuFragment.setArguments(bundle);
			FragmentManager manager = this.getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			// The fragment goes into the list container, which stays hidden while the shake icon
			// is shown. It replaces the one restored after a recreation.
			transaction.replace(R.id.LiuChengTuList, fuJinJingXiaoShangTuFragment);
			transaction.commit();
		} catch (Exception e) {
			Log.e(getClass().toString(), "定位出错", e);
		} finally {
			// Runs on every exit path, including the early returns, so the alert dialog is closed
			// whether or not a fragment was shown.
			ActivityUtil.closeAlertDialog();
		}
	}

	/**
	 * Setting the field to null makes later calls skip the removal, so calling this again from
	 * onDestroy after a fix does nothing.
	 */
	public void deactivate() {
		try {
			if (aMapLocManager != null) {
				aMapLocManager.removeUpdates(this);
				aMapLocManager.destory();
			}
			aMapLocManager = null;
		} catch (Exception e) {
			Log.e(getClass().toString(), "停止定位失败", e);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops updates even when no fix arrived before the activity is closed.
		deactivate();
		super.onDestroy();
	}

	@Override
	public Integer getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public void setFuJinMap(Map<String, List<String>> map) {
		// Keeps the caller's map reference without copying it, so clearFuJinMap empties that same
		// object.
		this.fuJinMap = map;
	}

}
