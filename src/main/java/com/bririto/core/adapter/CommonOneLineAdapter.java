/*
 * Adapter for one-line rows driven by maps. leftView and rightView set the two texts, leftImage
 * names a server image path, and showBlank turns a row into a plain spacer. Unless noClick is
 * present, tapping a row starts the map's intent from the map's activity. It goes through
 * ActivityUtil.startActivity when KEEP_ACTIVITY_KEY is present, otherwise through
 * startActivityClean. Row images are fetched by the shared Universal Image Loader, while
 * returnBitMap is a separate blocking download helper.
 */
package com.bririto.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class CommonOneLineAdapter extends BaseAdapter {

    /**
     * Process-wide singleton; displayImage fails unless it was configured with init beforehand,
     * and that failure is caught and logged per row.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = BitmapUtil.getDefaultDisplayImageOptions();

    private LayoutInflater mInflater;
    /**
     * Must not be null, since getCount calls size directly.
     */
    private List<Map<String, Object>> data;

    public CommonOneLineAdapter(Context context, List<Map<String, Object>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int arg0) {
        return data.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = null;
            // A recycled holder is reused, but a new row layout is inflated on every call, so the
            // holder's view fields are reassigned below.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
            }
            Log.e("创建新数据", "===");
            holder.position = position;
            convertView = mInflater.inflate(R.layout.list_tong_xun_lu, null);

            holder.leftImage = (ImageView) convertView
                    .findViewById(R.id.leftImage);
            holder.rightImage = (ImageView) convertView
                    .findViewById(R.id.rightImage);

            holder.leftView = (TextView) convertView
                    .findViewById(R.id.tongXunLuListName);

            holder.rightView = (TextView) convertView
                    .findViewById(R.id.tongXunLuListDepartment);

            holder.tableRow = (TableRow) convertView
                    .findViewById(R.id.tongXunLuList);

            final Map<String, Object> map = data.get(position);

            // A showBlank row only gets the background colour and hidden images; its texts stay as
            // inflated and it gets no click listener.
            if (map.containsKey("showBlank")) {

                Resources localResources = holder.tableRow.getResources();
                if (localResources != null && holder.tableRow != null) {
                    holder.tableRow.setBackgroundColor(localResources.getColor(R.color.layout_main_backgroud));
                    holder.leftImage.setVisibility(View.GONE);
                    holder.rightImage.setVisibility(View.GONE);
                }

                convertView.setTag(holder);
            } else {
                if (map.containsKey("leftView")) {
                    String name = map.get("leftView").toString();
                    holder.leftView.setText(name);
                }
                // Every row is freshly inflated, so hiding rightView here cannot carry over to
                // another row.
                if (map.containsKey("rightView")) {
                    String dept = map.get("rightView").toString();
                    holder.rightView.setText(dept);
                } else {
                    holder.rightView.setVisibility(View.GONE);
                }
                // noImage wins over leftImage; with neither key, the image keeps the layout's
                // default.
                if (map.containsKey("noImage")) {
                    holder.leftImage.setVisibility(View.GONE);
                } else if (map.containsKey("leftImage")) {
                    String url = map.get("leftImage").toString();
                    // Empty paths and the literal nil are skipped.
                    if (!StringUtils.isEmpty(url) && !url.equals("nil")) {
                        URL picUrl = null;
                        try {
                            imageLoader.displayImage("http://"
                                            + CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "") + "/bririto"
                                            + url
                                            + "?JSESSIONID="
                                            + CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", ""),
                                    holder.leftImage, options,
                                    new BitmapUtil.AnimateFirstDisplayListener());
                        } catch (Exception e) {
                            LogUtil.logError(CommonOneLineAdapter.this.getClass()
                                    .toString(), "加载图片：" + picUrl + "失败。", e);
                        }
                    }
                }

                if (!map.containsKey("noClick")) {
                    holder.tableRow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // Gives the tapped row visual feedback before navigating.
                                CommonsUtil.changeBackgroud(v, R.color.light_dark, R.drawable.qzone_forward_bg_b);

                                // A clickable row needs activity and intent entries of those
                                // types; a wrong type throws ClassCastException, which becomes a
                                // toast.
                                Activity from = (Activity) map.get("activity");
                                Intent intent = (Intent) map.get("intent");
                                // Only the key's presence matters, not its value.
                                if (map.containsKey("KEEP_ACTIVITY_KEY")) {
                                    ActivityUtil.startActivity(from, intent);
                                } else {
                                    ActivityUtil.startActivityClean(from, intent);
                                }
                            } catch (Exception e) {
                                Log.e(this.toString(), e.getMessage(), e);
                                ToastUtil.show("初始化失败。");
                            }
                        }
                    });
                }

                convertView.setTag(holder);
            }
            return convertView;
        } catch (Exception e) {
            // On any failure, the row reached so far is returned, possibly half-filled.
            LogUtil.logError(this.getClass().toString(), "初始化第：" + position + "条数据失败。", e);
        }
        return convertView;
    }

    private class ViewHolder {
        private TableRow tableRow;

        private TextView leftView;

        private TextView rightView;

        private ImageView leftImage;

        private ImageView rightImage;

        private int position;

    }

    /**
     * Opens the connection and decodes the response on the calling thread, so it must run off the
     * main thread. It returns null for a malformed URL, an I/O error or a body that BitmapFactory
     * cannot decode.
     */
    public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (myFileUrl == null) {
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
