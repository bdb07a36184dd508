/*
 * JSON accessors that return a caller-supplied default when a key is absent or holds JSON null.
 */
package com.bririto.core.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonUtils {

    /** 解析 jsonText 对象，取 key 下的数组，没有时返回 defaultValue */
    public static JSONArray getJSONArray(String jsonText, String key, JSONArray defaultValue) throws JSONException {
        JSONObject obj = new JSONObject(jsonText);
        // isNull is true both for a missing key and for JSONObject.NULL.
        if (obj.isNull(key)) {
            return defaultValue;
        }
        // A key that is present but not an array throws JSONException.
        return obj.getJSONArray(key);
    }

    /** 取 key 的值的文本（数组、对象为其 json 文本），没有时返回 defaultValue */
    public static String getString(JSONObject obj, String key, String defaultValue) {
        if (obj.isNull(key)) {
            return defaultValue;
        }
        // Non-string values become their text; for example, 3 becomes "3" and true becomes "true".
        return obj.opt(key).toString();
    }
}
