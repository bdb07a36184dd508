/*
 * Handles push SDK callbacks for the app. A bind result sets the stored bound flag, and a
 * background task posts the user id, channel id and device id to the app server. Pass-through
 * messages are parsed as JSON and become system notifications, and the message's numeric type
 * picks the screen that a tap opens. The tag callbacks only log, and a successful unbind also
 * clears the bound flag. Every notification goes through initTongZhiLanTiXing, which makes a
 * per-message id from the clock plus two random digits so that successive messages stack instead
 * of replacing each other.
 */
package com.bririto.core.baidu.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.bririto.core.activity.CrashApplication;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.emp.R;
import com.bririto.emp.activies.LoginActivity;
import com.bririto.emp.activies.common.XiangQingActivity;
import com.bririto.emp.activies.liuCheng.LiuChengRenWuActivity;
import com.bririto.emp.activies.riChang.tiXing.TiXingGuanLiActivity;
import com.bririto.emp.activies.riChang.tiXing.TiXingXiangQingActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver{
  /** TAG to Log */
  public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
  /**
   * Values of the message's "type" field for the first two branches of onMessage; types 2, 3 and 4
   * are compared as plain literals.
   */
  private static final Integer WEI_DU_TI_XING =0;
  private static final Integer DAI_BAN_LIU_CHENG=1;

  private static Integer tiXingType =0;
  /**
   * 调用PushManager.startWork后，sdk将对push
   * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
   * id和user id上传到应用server中，再调用server接口推送。
   * 
   * @param context 上下文
   * @param errorCode 错误码。0表示某些操作成功了；非0表示失败。详情参见在线文档或者API参考手册。
   * @param appid 应用id。errorCode非0时为null
   * @param userId 应用user id。errorCode非0时为null
   * @param channelId 应用channel id。errorCode非0时为null
   * @param requestId 向服务端发起的请求id。在追查问题时有用；
   */
  @Override
  public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
    String responseString = "onBind errorCode=" + errorCode + " appid=" + appid+ " userId=" + userId + " channelId=" + channelId+ " requestId=" + requestId;
    LogUtil.logDebug(responseString);
    // Supplies the device id that is sent to the server along with the push identifiers.
    TelephonyManager telephonyManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Only a successful bind (errorCode 0) marks the device as bound; the server post below runs
    // whatever the error code.
    if (errorCode == 0) {
      Utils.setBind(context, true);
    }
    // Array order must stay userId, channelId, deviceId, because doInBackground reads the values
    // by those positions; on a failed bind userId and channelId are null, so the post fails inside
    // the task and is only logged.
    new SendTuiSongInfoToServer().execute(new String[]{userId,channelId,telephonyManager.getDeviceId()});
  }

  /**
   * 接收透传消息的函数。
   * 
   * @param context 上下文
   * @param message 推送的消息
   * @param customContentString 自定义内容,为空或者json字符串
   */
  @Override
  public void onMessage(Context context, String message, String customContentString) {
    String messageString = "透传消息 message=\"" + message+ "\" customContentString=" + customContentString;
    LogUtil.logDebug(TAG,messageString);
    try {
      // A null or empty payload is ignored; anything else must be a JSON object with a boolean
      // "result", and only a true result leads to a notification.
      if(!TextUtils.isEmpty(message)){
        JSONObject jsonObject =new JSONObject(message);
        if(jsonObject.getBoolean("result")){
          String title =jsonObject.getString("title");
          String content =jsonObject.getString("content");
          // A missing "title", "content" or "type" (or, for type 2, "id" or "alertDate") throws
          // JSONException, which the catch below logs, so that message shows nothing.
          int type =jsonObject.getInt("type");
          // Type 0 opens LiuChengRenWuActivity and type 1 opens TiXingGuanLiActivity, both with no
          // extras; a type outside 0 to 4 passes every branch and is dropped without a log entry.
          if(type==WEI_DU_TI_XING){
            Intent intent =new Intent(CrashApplication.getInstance(),LiuChengRenWuActivity.class);
            initTongZhiLanTiXing(title, content,context,intent);
          }else
          if(type==DAI_BAN_LIU_CHENG){
            Intent intent =new Intent(CrashApplication.getInstance(),TiXingGuanLiActivity.class);
            initTongZhiLanTiXing(title, content,context,intent);
          }else
          if(type==2){
            // Type 2 opens the reminder detail screen with the message id, its alert date and the
            // HTML-stripped title and content; "isJiaji" is fixed to "1" in this branch.
            Intent intent =new Intent(CrashApplication.getInstance(),TiXingXiangQingActivity.class);
            intent.putExtra("id",jsonObject.getString("id"));
            // The filtered title and content serve both as intent extras and as the notification's
            // text.
            title =StringUtils.filterHtml(title);
            intent.putExtra("bottomView",title);
            intent.putExtra("isJiaji", "1"); 
            intent.putExtra("leftView1", jsonObject.getString("alertDate"));
            content =StringUtils.filterHtml(content);
            intent.putExtra("contents", content);
            initTongZhiLanTiXing(title, content,context,intent);
          }else
          if(type==3){
            // Type 3 opens the generic detail screen with the raw title and the HTML-stripped
            // content.
            Intent intent =new Intent(CrashApplication.getInstance(),XiangQingActivity.class);
            intent.putExtra("title",title);
            content=StringUtils.filterHtml(content);
            intent.putExtra("content", content);
            initTongZhiLanTiXing(title, content,context,intent);
          }else
          if(type==4){
            // Type 4 posts a notification that leads to LoginActivity, and only then calls
            // CrashApplication.exitProgram().
            Intent intent =new Intent(CrashApplication.getInstance(),LoginActivity.class);
            intent.putExtra("title",title);
            content=StringUtils.filterHtml(content);
            intent.putExtra("content", content);
            initTongZhiLanTiXing(title, content,context,intent);
            CrashApplication.exitProgram();
          }
        }
      }
    } catch (JSONException ex) {
      LogUtil.logError(this.getClass().toString(), "获取推送信息失败", ex);
    }
  }

  /**
   * 接收通知点击的函数。
   * 
   * @param context 上下文
   * @param title 推送的通知的标题
   * @param description 推送的通知的描述
   * @param customContentString 自定义内容，为空或者json字符串
   */
  @Override
  public void onNotificationClicked(Context context, String title, String description, String customContentString) {
    String notifyString = "通知点击 title=\"" + title + "\" description=\""
        + description + "\" customContent=" + customContentString;
    LogUtil.logDebug(TAG,notifyString);

    // 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
    if (!TextUtils.isEmpty(customContentString)) {
      JSONObject customJson = null;
      try {
        customJson = new JSONObject(customContentString);
        if (customJson.isNull("mykey")) {
          customJson.getString("mykey");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * setTags() 的回调函数。
   * 
   * @param context 上下文
   * @param errorCode 错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
   * @param sucessTags 设置成功的tag
   * @param failTags 设置失败的tag
   * @param requestId 分配给对云推送的请求的id
   */
  @Override
  public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
    String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags+ " requestId=" + requestId;
    LogUtil.logDebug(TAG,responseString);
  }

  /**
   * delTags() 的回调函数。
   * 
   * @param context 上下文
   * @param errorCode 错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
   * @param sucessTags 成功删除的tag
   * @param failTags 删除失败的tag
   * @param requestId 分配给对云推送的请求的id
   */
  @Override
  public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
    String responseString = "onDelTags errorCode=" + errorCode + " sucessTags="+ sucessTags + " failTags=" + failTags + " requestId=" + requestId;
    LogUtil.logDebug(TAG,responseString);
  }

  /**
   * listTags() 的回调函数。
   * 
   * @param context 上下文
   * @param errorCode 错误码。0表示列举tag成功；非0表示失败。
   * @param tags 当前应用设置的所有tag。
   * @param requestId 分配给对云推送的请求的id
   */
  @Override
  public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
    String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
    LogUtil.logDebug(TAG,responseString);

  }

  /**
   * PushManager.stopWork() 的回调函数。
   * 
   * @param context 上下文
   * @param errorCode 错误码。0表示从云推送解绑定成功；非0表示失败。
   * @param requestId 分配给对云推送的请求的id
   */
  @Override
  public void onUnbind(Context context, int errorCode, String requestId) {
    String responseString = "onUnbind errorCode=" + errorCode+ " requestId = " + requestId;
    LogUtil.logDebug(TAG,responseString);
    // Clears the bound flag only when the unbind succeeded; a failed unbind leaves it as it was.
    if (errorCode == 0) {
      Utils.setBind(context, false);
    }
  }
  /**
   * Builds a notification that vibrates and auto-cancels, and whose tap launches the given intent.
   * FLAG_ACTIVITY_CLEAR_TOP makes a running instance of the target activity receive the intent,
   * with the activities above it closed, rather than a new copy being stacked.
   */
  private void initTongZhiLanTiXing(String title, String content,Context context,Intent intent){
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    Date date =new Date();
    SimpleDateFormat sdf =new SimpleDateFormat("HHmmss");
    Random random =new Random();
    // The id is the time as HHmmss followed by two random digits from 0 to 8. For example,
    // 14:30:05 with digits 3 and 7 gives "14300537", which parses to 14300537. A leading zero
    // drops, so 09:05:01 with 4 and 2 gives 9050142.
    Integer flag = Integer.parseInt(sdf.format(date)+ random.nextInt(9)+random.nextInt(9));
    LogUtil.logDebug("flag=="+flag);
    if (flag < 0) {
        flag = 0 - flag;
    }
    LogUtil.logDebug("flag=="+flag);
    // The same value is the request code and the notification id, so two messages share a slot
    // only if they arrive in the same second and draw the same two digits. Distinct request codes
    // also keep each PendingIntent's extras separate from earlier ones.
    PendingIntent pendingIntent =PendingIntent.getActivity(context, flag, intent, PendingIntent.FLAG_IMMUTABLE);
    NotificationManager notificationManager =(android.app.NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification noti = new NotificationCompat.Builder(context).setAutoCancel(true)
        .setContentTitle(title)
        .setTicker(title)
        .setContentIntent(pendingIntent)
        .setDefaults(Notification.DEFAULT_VIBRATE)
        .setContentText(content)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.bririto.core.R.drawable.ic_launcher))
        .setSmallIcon(R.drawable.ic_launcher_mini).build();
    // Sets the auto-cancel bit directly on the built notification as well as through the builder.
    noti.flags |= Notification.FLAG_AUTO_CANCEL;
    notificationManager.notify(flag, noti);
  }
  
  /**
   * Posts the bind identifiers to the server off the main thread and returns the response body, or
   * null on any failure.
   */
  private class SendTuiSongInfoToServer extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... urls) {
      String json = null;
      try {
        Map<String, String> map = new HashMap<String, String>();
        // Calling toString() on a null id throws; the catch below turns that into a null result,
        // so nothing is posted.
        map.put("userId", urls[0].toString());
        map.put("channelId", urls[1].toString());
        map.put("deviceId", urls[2]);
        String urlV = "/app/system/commons/tuiSong/tuiSong-bind.action";
        json = HttpUtils.httpPost(urlV, map);
        LogUtil.logDebug("待办",json);
      } catch (Exception exp) {
        Log.e(getClass().toString(), "初始化失败", exp);
        json = null;
      }
      return json;
    }

    /**
     * 对返回的json进行解析
     */
    @Override
    protected void onPostExecute(String resultStr) {
      // A null result or a non-JSON body fails here and is only logged; the "result" flag is read,
      // but nothing depends on its value.
      try {
        super.onPostExecute(resultStr);
      JSONObject resultObject = new JSONObject(resultStr);
      resultObject.getBoolean("result");
      } catch (Exception exp) {
        Log.e(getClass().toString(), "初始化失败", exp);
      }
    }
  }
  private   class StartAsyncTask extends AsyncTask<String, String, String>{

    @Override
    protected String doInBackground(String... params) {
      return null;
    }
    
    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      new AlertDialog.Builder(CrashApplication.getInstance())
      .setTitle("提示")
      .setMessage("12")
      .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      }).show();
    }
  }

}
