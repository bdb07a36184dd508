/*
 * Holds state and string keys shared across the app. ActivityUtil appends to a static list of
 * activities kept open. String keys are named after login, session, employee, WD, department, URL
 * host and domain fields. It also holds tab indices as strings, a picture folder fragment and a
 * view reference for background changes.
 */
package com.bririto.core.util;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**相关整个应用的常量*/
public class Constants {

	public static int backgroundInt = 0;
	
	/**
	 * The final modifier fixes only the reference: ActivityUtil adds each caller it keeps open,
	 * and the activities held here stay reachable until they are removed.
	 */
	public final static List<Activity> activityList = new ArrayList<Activity>();
	/**登录名的key**/
	public static final String LOGIN_NAME_KEY = "LOGIN_NAME_KEY";
	/**登录密码的key**/
	public static final String LOGIN_PASS_KEY = "LOGIN_PASS_KEY";
	/**当前session_id的key**/
	public static final String SESSION_ID_KEY = "SESSION_ID_KEY";
	/**员工ID**/
	public static final String EMP_ID_KEY = "EMP_ID_KEY";
	/**员工姓名**/
	public static final String EMP_NAME_KEY = "EMP_NAME_KEY";
	/**网点ID**/
	public static final String WD_ID_KEY = "WD_ID_KEY";
	/**网店名称**/
	public static final String WD_NAME_KEY = "WD_NAME_KEY";
	/**部门ID**/
	public static final String DEPT_ID_KEY = "DEPT_ID_KEY";
	/**部门名称**/
	public static final String DEPT_NAME_KEY = "DEPT_NAME_KEY";
	/**销售部门ID-只有销售人员才有**/
	public static final String SELL_DEPT_KEY = "SELL_DEPT_KEY";
	/**URL HOST KEY**/
	public static final String URL_HOST_KEY = "URL_HOST_KEY";
	
	public static final String DOMAIN_KEY = "DOMAIN_KEY";
	
	public static final String KEEP_ACTIVITY_KEY = "KEEP_ACTIVITY_KEY";
	
	public static final String LOGIN_URL_KEY = "LOGIN_URL_KEY";
	
	/**
	 * The tab indices are Strings, so they must be compared with equals rather than ==.
	 */
	public static final String TAB_INDEX_ZORE = "0";
	public static final String TAB_INDEX_ONE = "1";
	public static final String TAB_INDEX_TWO = "2";
	public static final String TAB_INDEX_THREE = "3";
	
	/**
	 * Starts and ends with a slash, so it can be appended to a root path and then to a file name.
	 */
	public static final String TAKE_PIC_TMP_ON_FOLDER = "/bririto/images/";
	
	public static final String DEV_TYPE = "ANDROID";
	
	public static final Integer DEFAULT_SHOW_IMG_SIZE = 20;
	//添加背景View
	public static View needChangeBackgroundView;
}
