/*
 * Spinner adapter over a list of maps. Each row shows the title entry, while getItem returns the
 * value entry as text, falling back to title when there is no value key.
 */
package com.bririto.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririto.core.R;

import java.util.List;
import java.util.Map;

/** 下拉框：显示 title，getItem 返回 value（没有 value 时为 title） */
public class CommonsSpinnerAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private LayoutInflater mInflater;

    public CommonsSpinnerAdapter(Context context, List<Map<String, Object>> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        Map<String, Object> e = list.get(position);
        // containsKey checks whether the key is present, so a value key takes priority over title
        // even when title is also there.
        if (e.containsKey("value")) {
            return e.get("value").toString();
        }
        return e.get("title").toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and their holder is cached in the view tag, so recycled views
        // skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_commons_spinner, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.spinnerTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title is kept in the holder so code that reads a row's tag can get it through
        // getTitle.
        holder.title = list.get(position).get("title").toString();
        holder.titleView.setText(holder.title);
        return convertView;
    }

    public static class ViewHolder {
        private TextView titleView;
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
