/*
 * Starts activities from a given Activity, optionally copying string extras into the intent, then
 * either finishes the caller or keeps it. Every public start method funnels into initActivity.
 * initActivity applies the transition animation and launches the intent. In clean mode it sets
 * FLAG_ACTIVITY_CLEAR_TOP and finishes the caller; otherwise it appends the caller to the shared
 * Constants.activityList. A single static AlertDialog, set by showAlertDialog, is dismissed after
 * each launch attempt, so the loading dialog should be shown before a start method is called.
 */
package com.bririto.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.bririto.core.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**Activity启动工具类**/
public class ActivityUtil {

	/**
	 * Holds the dialog from the latest showAlertDialog call; it is not reset to null after
	 * dismissal, so each later close call targets the same instance again.
	 */
	private static AlertDialog alertDialog = null;
	
	/**启动新的activity**/
	public static void startActivity(Activity context, Class<?> cls){
		// Passes no extras and keeps the caller open, so it ends up recorded in
		// Constants.activityList.
		startActivity(context,cls,null,true,false);
	}
	
	/**启动新的activity**/
	public static void startActivityNoAlert(Activity context, Class<?> cls){
		// Differs from the previous overload only in passing false for isAlert; the caller is
		// still kept and recorded.
		startActivity(context,cls,null,false,false);
	}
	
    public static void startActivity(Activity context, Class<?> cls, Map<String,String> args){
    	startActivity(context,cls,args,true,false);
    }
    
    /**
     * Accepts values of any type because each is stored as its toString() form before reaching the
     * string-only overload; the caller is finished afterwards.
     */
    public static void startActivityClean(Activity context, Class<?> cls, Map<String,?> args){
    	Map<String,String> strArgs = null;
    	if(args!=null){
    		strArgs = new HashMap<String,String>();
    		for (Map.Entry<String,?> entry : args.entrySet()) {
    			Object value = entry.getValue();
    			// Null values stay null; for example, an Integer 5 becomes the string "5".
    			strArgs.put(entry.getKey(), value==null?null:value.toString());
    		}
    	}
    	startActivity(context,cls,strArgs,true,true);
    }
    
    public static void showAlertDialog(Activity context){
    	 // Overwrites the static reference without dismissing any earlier dialog, so
    	 // closeAlertDialog() only reaches the newest one.
    	 alertDialog = new AlertDialog.Builder(context)
                 .setTitle("温馨提示")
                 .setMessage("请稍候，数据加载中...")
                 .setCancelable(true).show();
    }

    /**cls:跳转后的activity名称的class,argss,intent传递的参数**/
    public static void startActivity(Activity context, Class<?> cls, Map<String,String> argss,Boolean isAlert,Boolean isClosePreActivity){
    	try {
    		Intent intent = new Intent(context, cls);
		    // A null or empty map adds no extras; each entry becomes a String extra, which the
		    // receiving activity reads with getStringExtra.
		    if(argss!=null&&!argss.isEmpty()){
		    	Set<String> keys = argss.keySet();
				for (String key : keys) {
					String value = argss.get(key);
					intent.putExtra(key,value);
					Log.e("intent设置的参数：", "key="+key+",value="+value);
				}	
		    }
		    // Only the close flag reaches initActivity; isAlert is not passed on.
		    initActivity(context, intent,isClosePreActivity);
		} catch (Exception ex) {
			// Logs, dismisses the dialog and rethrows wrapped in a RuntimeException so the caller
			// sees the failure.
			Log.e(ActivityUtil.class.toString(),"启动activity："+cls+"失败",ex);
			if(alertDialog!=null){
				alertDialog.dismiss();
			}
			throw new RuntimeException(ex);
		}finally{
			// Runs on success and on failure, so a shown loading dialog is dismissed whichever way
			// the call ends.
			closeAlertDialog();
		}
    }
    
    public static void startActivity(Activity context, Intent intent){
		try {
			initActivity(context, intent, false);
		} catch (Exception ex) {
			Log.e(ActivityUtil.class.toString(),"启动activity失败",ex);
			if(alertDialog!=null){
				alertDialog.dismiss();
			}
			throw new RuntimeException(ex);
		}			
    }
    
    public static void startActivityClean(Activity context, Intent intent){
		try {
			initActivity(context, intent, true);
		} catch (Exception ex) {
			Log.e(ActivityUtil.class.toString(),"启动activity失败",ex);
			if(alertDialog!=null){
				alertDialog.dismiss();
			}
			throw new RuntimeException(ex);
		}			
    }
    
    public static void startActivity(Activity context, Intent intent,
			Boolean isAlert,Boolean isClosePreActivity) {
		try {
			initActivity(context, intent,isClosePreActivity);
		} catch (Exception ex) {
			Log.e(ActivityUtil.class.toString(),"启动activity失败",ex);
			if(alertDialog!=null){
				alertDialog.dismiss();
			}
			throw new RuntimeException(ex);
		}			
	}
    
    /**
     * Performs the launch itself; any exception here is logged and not rethrown, and the finally
     * block dismisses the dialog.
     */
    private static void initActivity(Activity activity,Intent intent,Boolean isClosePreActivity){
			try {
				if(isClosePreActivity){
					// setFlags replaces any flags already set on the intent, so flags added by the
					// caller are lost in clean mode.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
							
				activity.overridePendingTransition(R.anim.animin, R.anim.animout);
			    activity.startActivity(intent);
				//关闭当前activity
				if(isClosePreActivity){
					LogUtil.logDebug("ActivityUtil结束activity："+activity.getTitle()+",class="+activity.getClass().toString());
					// Finishing the caller removes it from the back stack, and in this branch it
					// is not added to activityList.
					activity.finish();
				}else{
				     //加入缓存中
					LogUtil.logDebug("ActivityUtil加入activity缓存列表："+activity.getTitle());
				    // Kept activities accumulate in the shared list; nothing in this class removes
				    // entries from it.
				    Constants.activityList.add(activity);
				}
				LogUtil.logDebug("Constants中缓存的activity="+Constants.activityList.size());
			} catch (Exception ex) {
				 LogUtil.logError(ActivityUtil.class.toString(), "启动失败", ex);
			} finally{
				closeAlertDialog();
			}	
    }
    
    public static void closeAlertDialog(){
    	
    	    if(alertDialog!=null){
    	    	alertDialog.dismiss();
    	    }
    }
    
    /**
     * Dismisses the dialog passed in rather than the static one; a null argument is ignored.
     */
    public static void closeAlertDialog(AlertDialog alertDialog){
    	    if(alertDialog!=null){
    	    	alertDialog.dismiss();
    	    }
    }
}
