/*
 * Map helpers. One formats a millisecond timestamp as local date-time text, and the other copies a
 * marker's title and snippet into an info-window layout.
 */
package com.bririto.core.util;

import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.bririto.core.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AMapUtil {

    /** 定位时间转成 yyyy-MM-dd HH:mm:ss（本地时区） */
    public static String convertToTime(long time) {
        // A new formatter is built on each call, so the device's current time zone is applied.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** 用 marker 的标题和内容填充信息窗口 */
    public static void render(Marker marker, View view) {
        // The view must contain TextViews with the ids title and snippet.
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(marker.getTitle());
        TextView snippet = (TextView) view.findViewById(R.id.snippet);
        snippet.setText(marker.getSnippet());
    }
}
