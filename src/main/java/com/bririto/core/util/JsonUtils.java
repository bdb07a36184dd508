/*
 * Checks server JSON replies. getJSONObject parses the raw text and returns null after a toast for
 * empty, unparseable or no-network replies. isReturnRight and isReturnRightNoMessage then test the
 * "result" field, and only the first shows the server's msg when the result fails.
 */
package com.bririto.core.util;

import android.app.Activity;

import com.bririto.core.activity.CrashApplication;
import com.bririto.emp.activies.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils extends BaseJsonUtils {
    
    /**
     * 判断返回的json对象是否正确
     */
    public static Boolean isReturnRight(Activity context, JSONObject jsonObject) {
        Boolean flag = true;
        try {
            // A reply fails when "result" is missing or equals "failure" or "false"; any other
            // value, such as "success", counts as success.
            if (!jsonObject.has("result") || jsonObject.getString("result").equals("failure") || jsonObject.getString("result").equals("false")) {
                if (jsonObject.has("msg")) {
                    ToastUtil.show(context, jsonObject.getString("msg"));
                } else {
                    ToastUtil.show(context, "返回数据错误");
                }
                flag = false;
            }
        } catch (Exception e) {
            // Also reached for a null jsonObject, as getJSONObject returns on failure, so passing
            // that null straight in gives false with the format toast.
            ToastUtil.show(context, "不正确的返回数据格式。");
            flag = false;
        }
        return flag;
    }
    
    /**
     * 判断返回的json对象是否正确
     */
    public static Boolean isReturnRightNoMessage(Activity context, JSONObject jsonObject) {
        // Same test as isReturnRight but silent on a failed result; only a malformed or null
        // object shows a toast.
        Boolean flag = true;
        try {
            if (!jsonObject.has("result") || jsonObject.getString("result").equals("failure") || jsonObject.getString("result").equals("false")) {
                flag = false;
            }
        } catch (Exception e) {
            ToastUtil.show(context, "不正确的返回数据格式。");
            flag = false;
        }
        return flag;
    }
    
    /**
     * 判断返回的是否是json对象
     */
    public static JSONObject getJSONObject(Activity context, String jsonData) {
        JSONObject jsonObject = null;
        
        if (StringUtils.isEmpty(jsonData)) {
            // Toasts here use the application instance, not the context argument.
            ToastUtil.show(CrashApplication.getInstance(), "服务器无返回数据。");
        } else {
            try {
                jsonObject = new JSONObject(jsonData);
                // The exact not-logged-in message opens LoginActivity, but the parsed object is
                // still returned, so the caller's result check also sees the failure.
                if (jsonObject.has("result") && jsonObject.getString("result").equals("failure")
                        && jsonObject.has("msg") && jsonObject.getString("msg").equals("您还没有登录，没有权限访问。")) {
                    ActivityUtil.startActivity(context, LoginActivity.class);
                } else if (jsonObject.has("noNet")) {
                    ToastUtil.show(CrashApplication.getInstance(), "网络连接失败，请稍候再试。");
                    jsonObject = null;
                }
            } catch (JSONException e) {
                ToastUtil.show(CrashApplication.getInstance(), "服务器返回错误数据。");
                jsonObject = null;
            }
        }
        
        return jsonObject;
    }
}
