/*
 * Push-setup helpers. One reads a string from the application's manifest meta-data and the other
 * stores a bind flag in the default shared preferences.
 */
package com.bririto.core.baidu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.bririto.core.util.LogUtil;

/**
 * 百度推送辅助方法
 */
public class Utils {

	/**
	 * 读取AndroidManifest.xml中application下的meta-data值，读取失败返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String value = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// When the application declares no meta-data, metaData is null; the exception lands in
			// the catch, so the caller gets null.
			value = ai.metaData.getString(metaKey);
		} catch (Exception e) {
			LogUtil.logError(Utils.class.toString(), "读取meta-data失败：" + metaKey, e);
		}
		return value;
	}

	/**
	 * 保存是否已绑定推送
	 */
	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("bind_flag", flag);
		// commit writes synchronously; its success result is not checked.
		editor.commit();
	}
}
