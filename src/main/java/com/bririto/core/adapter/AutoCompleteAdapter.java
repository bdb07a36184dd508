/*
 * Adapter and popup helpers for a suggestion drop-down. Each list entry is a map that must hold
 * title and may hold value and onAutoCompleteItemClickListener. Each row shows the title; when
 * tapped, it passes the title and its value (the title when no value is set) to that entry's
 * listener. initPopupWindow wraps the adapter in a screen-wide PopupWindow anchored below a view,
 * and initPopupWindowInfo shows one message in the same kind of popup.
 */
package com.bririto.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririto.core.R;
import com.bririto.core.activity.CrashApplication;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;

import java.util.List;
import java.util.Map;

public class AutoCompleteAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private LayoutInflater mInflater;

    /**
     *
     * @param context
     * @param list
     *
     *             title必须 onAutoCompleteItemClickListener非必须
     *
     */
    public AutoCompleteAdapter(Context context, List<Map<String, Object>> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the value string rather than the map: {title: A, value: 1} yields 1, and {title:
        // A} yields A; an entry without title throws NullPointerException.
        Map<String, Object> e = list.get(position);
        String title = e.get("title").toString();
        String value = title;
        if(e.containsKey("value")){
            value = e.get("value").toString();
        }
        Log.e("选择的value=", position + "," + value);
        return value;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Log.e("listFragment", "初始化界面：" + position);
            // Each call inflates a fresh row and ignores the recycled convertView, so the holder
            // is only stored as the tag.
            final ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_commons_spinner, null);

            holder.title = (TextView) convertView.findViewById(R.id.spinnerTitle);

            holder.listLayout = convertView.findViewById(R.id.spinnerLayout);

            final Map<String, Object> e = list.get(position);
            final String title = e.get("title").toString();

            holder.title.setText(title);

            holder.listLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // value is read when the row is tapped, so it reflects the map at that
                        // moment. The listener entry must implement
                        // OnAutoCompleteItemClickListener, or the cast throws and the catch turns
                        // it into a toast.
                        String value = title;
                        if (e.containsKey("value")) {
                            value = e.get("value").toString();
                        }
                        if (e.containsKey("onAutoCompleteItemClickListener")) {
                            OnAutoCompleteItemClickListener autoCompleteClickCallBack = (OnAutoCompleteItemClickListener) e
                                    .get("onAutoCompleteItemClickListener");
                            if (autoCompleteClickCallBack != null) {
                                autoCompleteClickCallBack.itemClick(title, value);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.logError(this.getClass().toString(), "选择出错", e);
                        ToastUtil.show("选择出错");
                    }
                }
            });

            convertView.setTag(holder);
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "初始化item失败。", e);
            // On failure, the view reached so far is returned with an empty holder instead of
            // passing the error up.
            convertView.setTag(new ViewHolder());
        }
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        View listLayout;
    }

    public void setData(List<Map<String, Object>> data) {
        // The old list, which the caller supplied, is emptied in place unless it is the same
        // object as data, since clearing it would then wipe the new rows. Passing null empties the
        // old list and keeps it. No change notification is sent, so callers need
        // notifyDataSetChanged to refresh the view.
        if (list != null && list != data && !list.isEmpty()) {
            list.clear();
        }
        if (data != null) {
            list = data;
        }
    }

    public interface OnAutoCompleteItemClickListener {
        public void itemClick(String title, String value);
    }

    public static PopupWindow initPopupWindow(Activity activity,List<Map<String, Object>> list, View v) {
        // Inflated with the application context from CrashApplication, while the adapter itself
        // uses the activity.
        LayoutInflater flater = LayoutInflater.from(CrashApplication.getInstance());
        View view = flater.inflate(R.layout.common_list_view, null);
        ListView listView = (ListView) view.findViewById(R.id.commonListView);

        AutoCompleteAdapter adapter = new AutoCompleteAdapter(activity, list);

        listView.setAdapter(adapter);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        final PopupWindow popupWindow = new PopupWindow(view, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With INPUT_METHOD_NEEDED and no focus, the popup leaves focus and the keyboard on
        // whatever view had them, so typing can continue. The background drawable together with
        // outside-touchable lets a tap outside dismiss the popup.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(CrashApplication.getInstance().getResources().getDrawable(R.drawable.lbs_popup_bg));
        // Shown right below v at zero offset; the popup is returned so the caller can dismiss or
        // update it.
        popupWindow.showAsDropDown(v, 0, 0);
        return popupWindow;
    }

    public static PopupWindow initPopupWindowInfo(Activity activity,View v,String msg) {
        LayoutInflater flater = LayoutInflater.from(CrashApplication.getInstance());
        View view = flater.inflate(R.layout.common_one_text_view, null);

        TextView daKaDiZhi = (TextView) view.findViewById(R.id.daKaDiZhi);
        daKaDiZhi.setText(msg);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // Same popup setup as initPopupWindow, but holding a single TextView with msg instead of a
        // list.
        final PopupWindow popupWindow = new PopupWindow(view, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(CrashApplication.getInstance().getResources().getDrawable(R.drawable.lbs_popup_bg));
        popupWindow.showAsDropDown(v);
        return popupWindow;
    }
}
