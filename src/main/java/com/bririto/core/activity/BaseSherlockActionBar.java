/*
 * Base activity for screens with an ActionBarSherlock bar. onCreate runs the subclass hooks in a
 * fixed order: background choice, layout id, content view, action bar styling, an optional left
 * MenuDrawer, then initActivity. It then registers the activity in the shared
 * Constants.activityList, which onDestroy clears again. Most lifecycle overrides only log; onStart
 * reapplies a shared background view's resource and onResume hides the progress indicators.
 * Helpers build list fragments, show and hide a progress layout, fill a thumbnail row whose taps
 * open ImageDetailActivity through the static Images arrays, and create full-screen popups
 * anchored under the custom action bar view.
 */
package com.bririto.core.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bririto.core.R;
import com.bririto.core.adapter.CommonOneLineAdapter;
import com.bririto.core.image.ImageDetailActivity;
import com.bririto.core.image.cache.Images;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.BitmapUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.Constants;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.activies.common.ListItemFragmentAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSherlockActionBar extends SherlockFragmentActivity {
	//子类设定布局文件
	protected int layoutResID;
	//是否进行动态菜单初始化
	protected Boolean needMenu = true;
	//上次退出的时间
	protected long mExitTime;
	
	/**
	 * Stays null unless setShowMenu returned true, which is why toggleMenu and the home button
	 * check it first.
	 */
	protected MenuDrawer mMenuDrawer;
	
	//tab和菜单固定放的地方
	protected View defalutCustomerView;
	
	//actionbar背景
	protected Integer actionBarViewImgId;
	
	/**
	 * actionbar的title字体颜色
	 */
	protected Integer actionBarTitleColorId;
	
	/**
	 * Called first in onCreate, before the layout exists, so a subclass can set actionBarViewImgId
	 * or actionBarTitleColorId here; a null image id falls back to desktop_leftbg.
	 */
	public void setActionBarViewBackgroupImgId()  {
		//子类覆写
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			setActionBarViewBackgroupImgId();
			
			// setLayoutResID must assign layoutResID here, because setContentView reads it on the
			// next line and initMenuDrawer reuses it.
			setLayoutResID();
			setContentView(layoutResID);
			
			ActionBar actionBar = getSupportActionBar();
			if(actionBar!=null){
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				
				if(actionBarViewImgId==null){
					actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.desktop_leftbg));
				}else{
					actionBar.setBackgroundDrawable(getResources().getDrawable(actionBarViewImgId));
				}
				
				/**
				 * 设置标题项的样式
				 */
				if(actionBarTitleColorId!=null){
					// Finds the title TextView through the framework id named action_bar_title in
					// the android package, then recolors it with the subclass's color resource.
					int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
					TextView yourTextView = (TextView) findViewById(titleId);
					yourTextView.setTextColor(getResources().getColor(actionBarTitleColorId));
				}
				
				LayoutInflater flater = LayoutInflater.from(this);
				// Kept in a field because showPopupWindow anchors every popup under this view.
				defalutCustomerView = flater.inflate(R.layout.common_empty_view, null);
		
				actionBar.setCustomView(defalutCustomerView);  
			}
			
			// The subclass decides; when it returns false mMenuDrawer stays null and no drawer is
			// attached.
			needMenu = setShowMenu();
			if(needMenu){
				initMenuDrawer();
			}
			// Runs after the content view and drawer are in place, so subclass setup can find its
			// views.
			initActivity(savedInstanceState);
			
			// 添加到List中
			Log.e(getClass().toString(), "onCreate");
			// Reached only if nothing above threw, so an activity whose setup failed is never
			// registered and onDestroy's removal then removes nothing.
			Constants.activityList.add(this);
			LogUtil.logDebug("继承BaseSherlockActionBar创建时加入Constants缓存："+getTitle()+"，总数为="+Constants.activityList.size());
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败", e);
			ToastUtil.show("初始化失败");
		}
	}
	
	/**
	 * 第一次进入界面的时候是否初始化动态菜单
	 * 
	 * @return
	 */
	protected Boolean setShowMenu() {
		return true;
	}

	/**
	 * 初始化左侧菜单
	 */
    protected void initMenuDrawer() {
    	// The drawer attaches to this activity and then takes the same layout again, so the screen
    	// content sits inside the drawer.
    	mMenuDrawer = MenuDrawer.attach(this);
    	
        mMenuDrawer.setContentView(layoutResID);
        View mainMenuLayout = getMenuView();
        mMenuDrawer.setSlideDrawable(R.drawable.ic_drawer);
        mMenuDrawer.setDropShadowSize((int)getResources().getDimension(R.dimen.shadow_width));
        mMenuDrawer.setDrawerIndicatorEnabled(true);
        mMenuDrawer.setMenuView(mainMenuLayout);
        
	}

	/**
	 * 子类实现
	 * 
	 * @return
	 */
	protected abstract View getMenuView();

	/**
	 * 子类实现
	 * 
	 * @param savedInstanceState
	 */
	protected abstract void initActivity(Bundle savedInstanceState) ;

	/**
	 * 子类实现
	 */
	protected abstract void setLayoutResID();

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e(getClass().toString(), "onRestoreInstanceState");
	}

	/**
	 * 当系统让此activity返回过来的时候回调这方法,由stopped到running
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e(getClass().toString(), "onRestart");
	}

	@Override
	protected void onStart() {
		try {
			super.onStart();
			Log.e(getClass().toString(), "onStart");
			
			if(Constants.needChangeBackgroundView!=null){
				// needChangeBackgroundView is static and shared, so every start of any subclass
				// reapplies Constants.backgroundInt to it.
				Constants.needChangeBackgroundView.setBackgroundResource(Constants.backgroundInt);
			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "onStartError", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(getClass().toString(), "onResume");
		
		// All three progress indicators are switched off on each resume, so one left running
		// before the activity was paused does not stay visible.
		setSupportProgressBarIndeterminate(false); //设置不确定模式
		setSupportProgressBarIndeterminateVisibility(false); //设置不确定模式是否可见
		setSupportProgressBarVisibility(false); //设置进度条是否可见
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(getClass().toString(), "onSaveInstanceState");
	}

	/**
	 * 当界面失去焦点时调用
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(getClass().toString(), "onPause");
	}

	/**
	 * 当界面不再可见时调用
	 */
	@Override
	protected void onStop() {
		try {
			super.onStop();
			Log.e(getClass().toString(), "onStop");
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁出错", e);
			ToastUtil.show("销毁出错");
		}
	}

	/**
	 * 界面销毁时调用，关闭弹出的对话框
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Closes the dialog held by ActivityUtil before this activity leaves the shared list.
			ActivityUtil.closeAlertDialog();
			// ActivityUtil may have listed this activity a second time, so every entry goes.
			Constants.activityList.removeAll(Collections.singleton(this));
			LogUtil.logDebug("ondestroy当前activity总数="+Constants.activityList.size());
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁失败", e);
		} 
	}
	
	/**
	 * 封装list片，并绑定数据
	 */
	public void packCommonListItemFragment( List<Map<String,Object>> list,int layoutId) {
	  	///第一种，封装到一行里面
		ListFragment listOne = new ListFragment();
		CommonOneLineAdapter adapter = new CommonOneLineAdapter(this,list);
		listOne.setListAdapter(adapter);
        FragmentManager fragmentManager = getSupportFragmentManager();  
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();  
		
        // add, not replace: each call stacks one more ListFragment into the container layoutId.
        fragmentTransaction.add(layoutId, listOne);  
        fragmentTransaction.commit();
        ///第一种，封装到一行里面,到这里结束
	}
	
	/**
	 * 封装list片，并绑定数据
	 * The list replaces one restored after a recreation, so a recreated screen shows it once.
	 */
	public void packListItemFragment( List<Map<String,Object>> list,int layoutId) {
		ListFragment listOne = new ListFragment();
		ListItemFragmentAdapter adapter = new ListItemFragmentAdapter(this,list);
		listOne.setListAdapter(adapter);
        FragmentManager fragmentManager = getSupportFragmentManager();  
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();  
		
        fragmentTransaction.replace(layoutId, listOne);  
        fragmentTransaction.commit();
	}

	/**
	 * 屏幕横竖屏切换时执行，记录当前屏幕方向
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only for changes declared in the manifest's configChanges; other
		// changes recreate the activity instead.
		super.onConfigurationChanged(newConfig);
		String ping = "当前屏幕为横屏";
		if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){
			ping = "当前屏幕为竖屏";
		}
		Log.e(getClass().toString(), "onConfigurationChanged："+ping);
	}
	
	/**
	 * 关闭activity，任务中只剩当前界面时先确认是否退出
	 */
	public void finishActivity() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
		// Counts the activities in the foreground task; 1 means this is the last screen. With two
		// screens open, the else branch finishes at once.
		int size = mActivityManager.getRunningTasks(1).get(0).numActivities;
		Log.e(getClass().toString(), "size===" + size);
		if(size<=1){
			new AlertDialog.Builder(BaseSherlockActionBar.this)
					.setTitle("提示")
					.setMessage("确定退出" + getResources().getString(R.string.app_name) + "吗？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// "Yes" finishes only this activity; the "No" listener does nothing,
							// so the dialog just closes.
							finish();
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}else{
			finish();
		}
	}
	
	/**
	 * 同finishActivity，确认后退出整个程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the last screen, back opens the exit dialog and returns true so super does not finish
		// the activity. "Yes" there calls CrashApplication.exitProgram; other keys, or more
		// screens, go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
			int size = mActivityManager.getRunningTasks(1).get(0).numActivities;
			Log.e(getClass().toString(), "size===" + size);
			if(size<=1){
				new AlertDialog.Builder(BaseSherlockActionBar.this)
						.setTitle("提示")
						.setMessage("确定退出" + getResources().getString(R.string.app_name) + "吗？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								CrashApplication.exitProgram();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 隐藏进度条
	 */
	protected void closeProcess() {
		// Depends on processBarLayout having been set by an earlier showProcess; before that, this
		// does nothing.
		if (processBarLayout != null) {
			processBarLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 判断进度框是否为空，不为空且未显示时显示
	 */
	protected LinearLayout processBarLayout ;
	protected void showProcess(Activity activity) {
		
		try {
			// Looked up again on each call in the given activity, so the field always refers to
			// the last activity passed in.
			processBarLayout = (LinearLayout) activity.findViewById(R.id.processBarLayout);
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "获取进度表出错", e);
		}
		
		if (processBarLayout != null) {
			// isShown is also false when an ancestor is hidden; in that case setVisibility is
			// still called.
			if(processBarLayout.isShown()==false){
				processBarLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/** json格式列表文件信息
	 * @param uploadFileArray
	 * @throws JSONException
	 */
	protected void commonUploadFileList(JSONArray uploadFileArray) throws JSONException{
		
		//1、初始化文件名、原图路径、缩图路径三个参数
		List<String> fileNames = new ArrayList<String>();
		List<String> picSuoLueTuUrls = new ArrayList<String>();
		List<String> picYuanTuUrls = new ArrayList<String>();
		
		//2、封装三个参数
		for(int i=0;i<uploadFileArray.length();i++){
			JSONObject picItem = uploadFileArray.getJSONObject(i);
			fileNames.add(picItem.getString("name"));
			picSuoLueTuUrls.add(picItem.getString("ysUrl"));
			picYuanTuUrls.add(picItem.getString("url"));
		}
		
		//3、封装绑定图片信息
		initListUploadFile(fileNames,picSuoLueTuUrls,picYuanTuUrls);
	}
	
	/** json格式列表文件信息
	 * @param uploadFileArray
	 * @throws JSONException
	 */
	protected void commonFileList(JSONArray uploadFileArray) throws JSONException{
		
		//1、初始化文件名、原图路径、缩图路径三个参数
		List<String> fileNames = new ArrayList<String>();
		List<String> picSuoLueTuUrls = new ArrayList<String>();
		List<String> picYuanTuUrls = new ArrayList<String>();
		
		//2、封装三个参数
		for(int i=0;i<uploadFileArray.length();i++){
			JSONObject picItem = uploadFileArray.getJSONObject(i);
			// Items without filePath are skipped; an item that has it must also have fileName and
			// yuanPath.
			if(picItem.has("filePath")){
				fileNames.add(picItem.getString("fileName"));
				picSuoLueTuUrls.add(picItem.getString("filePath"));
				picYuanTuUrls.add(picItem.getString("yuanPath"));
			}
		}
		
		//3、封装绑定图片信息
		initListUploadFile(fileNames,picSuoLueTuUrls,picYuanTuUrls);
	}
	
	/**
	 * 初始化需要上传的文件列表，只是展示图片而已（从文件选取页面获取文件列表地址，再放到这里显示）
	 */
	protected void initListUploadFile(List<String> fileNames, List<String> picSuoLueTuUrls,List<String> picYuanTuUrls){
		TableRow imgList = (TableRow) findViewById(R.id.imgList);
		LinearLayout imgShowMsg = (LinearLayout) findViewById(R.id.imgShowMsg);
		
		// More than three thumbnails shows the imgShowMsg layout; with 4 URLs it becomes visible,
		// with 3 it keeps its layout visibility.
		if(picSuoLueTuUrls.size()>3){
			imgShowMsg.setVisibility(LinearLayout.VISIBLE);
		}
		
		// Appends to whatever the row already holds; each thumbnail gets its index i as its
		// position in the full-size list.
		for (int i = 0; i < picSuoLueTuUrls.size(); i++) {
			imgList.addView(addImageView(i,picSuoLueTuUrls.get(i),picSuoLueTuUrls,picYuanTuUrls,fileNames));
		}
	}
	
	private View addImageView(int currentPos,String dangQianUrl,List<String> suoLueTuUrls,final List<String> daTuUrls, final List<String> names) {
		ImageLoader	imageLoader  = ImageLoader.getInstance();
		DisplayImageOptions options = BitmapUtil.getDefaultDisplayImageOptions();

		View fuJianItem = getLayoutInflater().inflate(R.layout.common_one_pic, null);
		final ImageView imageView = (ImageView) fuJianItem.findViewById(R.id.onePicFragment);
		
		if(!dangQianUrl.startsWith("http://")){
			dangQianUrl = "http://" + CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY","") + "/bririto"+dangQianUrl + "?JSESSIONID=" + CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY","");
		}
			
        imageLoader.displayImage(dangQianUrl, imageView, options, new BitmapUtil.AnimateFirstDisplayListener());
		
		/**
		 * 当前定位置
		 */
		final Integer curentPos = currentPos;
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					 String[] newArray = new String[daTuUrls.size()];
				     for(int i = 0; i < newArray.length; i++){
				        	String urlShow = daTuUrls.get(i);
				        	if(!urlShow.startsWith("http://")){
				      			 urlShow = "http://" + CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY","") + "/bririto"+urlShow + "?JSESSIONID=" + CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY","");	
				      		}
				        	newArray[i] = urlShow;
				      }
				     // The static Images arrays pass the URLs and titles to ImageDetailActivity;
				     // each tap overwrites them with this row's lists.
				     Images.imageUrls = newArray;
				     
				     
				     // names must have at least as many entries as daTuUrls; otherwise get throws,
				     // and the catch below shows a toast instead of opening the viewer.
				     String [] rid = new String[daTuUrls.size()];  //标题数组，长度与大图地址数一致
				     for (int i = 0; i < rid.length; i++) {    //循环变量
				    	 rid[i] = names.get(i);    //按顺序取对应的文件名作为标题
				      }
				     
				     Images.imageTitles = rid;
					
	                Intent intent = new Intent(BaseSherlockActionBar.this, ImageDetailActivity.class);
	                // extra_image carries the tapped index, so the viewer opens on that picture.
	                intent.putExtra("extra_image", curentPos);
	                ActivityUtil.startActivity(BaseSherlockActionBar.this, intent);
				}catch(Exception e){
					LogUtil.logError(getClass().toString(), "初始化失败", e);
					ToastUtil.show("初始化失败");
				}
			}
		});
		
		return fuJianItem;
	}
	
	/**
	 * 显示弹出框
	 */
	protected void showPopupWindow(PopupWindow popupWindow) {
		// Focus, outside touch and a background together let a touch outside the popup or the back
		// key dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.white));
		// Anchored directly below the custom action bar view created in onCreate, so this needs an
		// action bar to have been present.
		popupWindow.showAsDropDown(defalutCustomerView, 0, 0);
	}
	
	/**
	 * 创建一个新的新窗口
	 * @param contentView
	 * @return
	 */
	protected PopupWindow createNewPopupWindow(View contentView) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The popup is sized to the full display in pixels.
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		PopupWindow tabPopupWindow = new PopupWindow(contentView, screenWidth,
				new BigDecimal(screenHeight).intValue());
		return tabPopupWindow;
	}

	public void toggleMenu() {
		if(mMenuDrawer!=null){
			mMenuDrawer.toggleMenu();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Home toggles the drawer when there is one; the item is still passed on to super
	        	// afterwards.
	        	if(mMenuDrawer!=null){
	    			mMenuDrawer.toggleMenu();
	    		}
	            break;
	    }
		return super.onOptionsItemSelected(item);
	}
}
