/*
 * Holds app-wide constants: a five-minute timeout in milliseconds (1000*60*5 = 300000) with its
 * prompt text, a version string, a sales-only error message, and log and config folder paths on
 * external storage. Loading the class creates the config folder through FileUtil and logs any
 * IOException instead of failing. It also builds Universal Image Loader display options and prints
 * map entries for debugging.
 */
package com.bririto.core.util;

import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bririto.emp.R;

import java.io.IOException;
import java.util.Map;

/**app常量放置的地方
 */
public class AppConstants {

	//签到超时时间5分钟
	public static final int QIAN_DAO_CHAO_SHI = 1000*60*5;
	public static final String QIAN_DAO_CHAO_SHI_TI_SHI = "请在5分钟内提交";
	
	/**app 当前版本号**/
	public static final String APP_CURRENT_VERSION = "1.1.0";
	public static final String XIAO_SHOU_GONG_NENT_ERROR ="很抱歉，只有销售人员才能使用该功能";
	
	/**
	 * These three paths end with a slash, so a file name can be appended directly; they are
	 * non-final and are computed when the class loads.
	 */
	public static String tmp_url = Environment.getExternalStorageDirectory()+"/bririto/emp/logs/tmp_logs/";
	public static String zip_log_url = Environment.getExternalStorageDirectory()+"/bririto/emp/logs/zip_logs/";
	public static String log_url = Environment.getExternalStorageDirectory()+"/bririto/emp/logs/logs/";
	
	//SD卡根路径
    public static final String SD_CARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    //初始化数据缓存路径
    public static final String CACHE_DATA_CONF_DIR = SD_CARD_DIR+"/bririto/emp/conf";
    //初始化应用缓存文件夹路径
    static{
    	try {
    		// Runs once on first class load; SD_CARD_DIR and CACHE_DATA_CONF_DIR are already set
    		// here because static initializers run in declaration order.
    		FileUtil.createDirIfNotExist(CACHE_DATA_CONF_DIR);
		} catch (IOException e) {
			 LogUtil.logError(AppConstants.class.toString(),"初始化出错", e);
		}
    }
	
	 /**
	  * Builds a new options object on each call, using drawables from com.bririto.emp.R.
	  */
	 public static DisplayImageOptions getDisplayImageOptions(){
			//图片显示配置
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			    .showImageOnLoading(R.drawable.ic_stub) //设置图片加载期间显示的图片
			    .showImageForEmptyUri(R.drawable.ic_empty)//设置图片Uri为空或是错误的时候显示的图片
			    .showImageOnFail(R.drawable.ic_error) //设置图片加载/解码过程中错误时候显示的图片
			    .cacheInMemory(true) //设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
			return options;
		}
	 
	 public static void showArgsForm(Map<String,String> argsSearch){	       
		 // Prints to standard output rather than the Android log; a null map throws
		 // NullPointerException at this loop.
		 for(Map.Entry<String, String> entryStr : argsSearch.entrySet()){
		    	 System.out.println("KEY----"+entryStr.getKey()+"-----------VALUES---"+entryStr.getValue());
		 } 
	 }

}
