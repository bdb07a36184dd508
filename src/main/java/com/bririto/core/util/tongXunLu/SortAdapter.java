/*
 * Feeds a letter-grouped contact list to an Android list view and lets the view jump by section.
 * Each item is a SortModel whose map carries the row's right-hand text, an image path, the
 * activity and intent to launch on click, and optional flags. getView fills a freshly inflated row
 * and uses getSectionForPosition and getPositionForSection to show a letter header only above the
 * first item of each letter. updateListView replaces the backing list and asks the view to redraw.
 */
package com.bririto.core.util.tongXunLu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bririto.core.R;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.BitmapUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class SortAdapter extends BaseAdapter implements SectionIndexer {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = BitmapUtil.getDefaultDisplayImageOptions();

    /**
     * Backing items, expected to be ordered by sort letters; getCount and every lookup read it
     * directly, so it must not be null.
     */
    private List<SortModel> list = null;
    private Context mContext;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Swaps in the new list reference and notifies observers so the list view re-queries the count
     * and rows.
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder viewHolder;
            if (convertView != null) {
                // Every row returned from the normal path carries its ViewHolder as tag, so a
                // recycled view yields its holder; the debug log compares its old position with
                // the new one.
                ViewHolder oldView = (ViewHolder) convertView.getTag();
                LogUtil.logDebug("比较位置", "o=" + oldView.position + ",n="
                        + position + ",oldView.position == position="
                        + (oldView.position == position));
                viewHolder= oldView;
            } else {
                viewHolder= new ViewHolder();
            }
            viewHolder.position = position;
            final SortModel mContent = list.get(position);
            final Map<String, Object> map = mContent.getMap();

            // A new row layout is inflated on every call, even when a view is recycled, so only
            // the holder object is reused and its view fields are replaced here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_lian_xi_ren_item, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.leftView);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.rightView = (TextView) convertView.findViewById(R.id.rightView);
            viewHolder.leftImage = (ImageView) convertView.findViewById(R.id.leftImage);
            viewHolder.tableRow = (TableRow) convertView.findViewById(R.id.listItemLayout);
            // 首字母字符
            int section = getSectionForPosition(position);

            // The header shows only on the first item for its letter: with sort letters A, A, B,
            // positions 0 and 2 show the header and position 1 hides it.
            if (position == getPositionForSection(section)) {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(mContent.getSortLetters());
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
            }

            viewHolder.tvTitle.setText(mContent.getName());
            // A missing rightView or leftImage entry makes toString throw, which the outer catch
            // logs for this position.
            viewHolder.rightView.setText(map.get("rightView").toString());

            String leftImage = map.get("leftImage").toString();

            // An empty path or the literal nil means no image is requested, so the ImageView keeps
            // what the layout gives it.
            if (!StringUtils.isEmpty(leftImage) && !leftImage.equals("nil")) {
                URL url = null;
                try {
                    imageLoader.displayImage("http://" + CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "")
                            + "/bririto"
                            + leftImage
                            + "?JSESSIONID="
                            + CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", ""),
                            viewHolder.leftImage, options, new BitmapUtil.AnimateFirstDisplayListener());
                } catch (Exception e) {
                    LogUtil.logError(getClass().toString(), "加载图片：" + url + "失败。", e);
                }
            }

            // Items whose map has a noClick key get no click listener at all.
            if (!map.containsKey("noClick")) {

                viewHolder.tableRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            CommonsUtil.changeBackgroud(v, R.color.light_dark,
                                    R.drawable.qzone_forward_bg_b);
                            Activity sender = (Activity) map.get("activity");
                            Intent intent = (Intent) map.get("intent");
                            // The presence of KEEP_ACTIVITY_KEY, not its value, picks
                            // ActivityUtil.startActivity over startActivityClean.
                            if (map.containsKey("KEEP_ACTIVITY_KEY")) {
                                ActivityUtil.startActivity(sender, intent);
                            } else {
                                ActivityUtil.startActivityClean(sender, intent);
                            }
                        } catch (Exception e) {
                            // Launch failures, including a missing or wrongly typed activity or
                            // intent, are logged and shown as a toast instead of propagating.
                            Log.e(this.toString(), e.getMessage(), e);
                            ToastUtil.show("初始化失败。");
                        }
                    }
                });
            }
            // Storing the holder as the tag is what lets the recycled-view branch above read it
            // back.
            convertView.setTag(viewHolder);
            return convertView;

        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "初始化第：" + position + "条数据失败。", e);
        }
        return convertView;
    }

    /**
     * Holds one row's views and the position it last showed; it travels with the row as its tag.
     */
    private static class ViewHolder {
        TextView tvTitle;
        TextView tvLetter;
        TextView rightView;
        ImageView leftImage;
        private int position;
        private TableRow tableRow;

    }

    /**
     * The section is the char code of the item's first sort letter, so B gives 66; an empty sort
     * string throws.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * A linear scan compares each item's uppercased first letter with the section code and returns
     * the first match, or -1 if no item starts with it.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * No section objects are supplied, so SectionIndexer consumers get null here.
     */
    public Object[] getSections() {
        return null;
    }
}
