/*
 * Adapts a list of maps into clickable list rows. Each map describes one row through keys such as
 * "title", "img", "noImg", "url", "intent", "activity", "args", "KEEP_ACTIVITY_KEY", "noClick" and
 * "clickMsg". Every call to getView inflates a fresh row rather than reusing convertView. A row
 * with an empty title is drawn as a plain background separator with no click handler. A clickable
 * row highlights itself and starts the activity class given in the map, passing its arguments plus
 * the url.
 */
package com.bririto.emp.activies.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririto.core.R;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.Constants;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListItemFragmentAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<Map<String, Object>> list;

	private class ViewHolder {
		TextView title;
		ImageView img;
		View listLayout;
	}

	public ListItemFragmentAdapter(Context context,
			List<Map<String, Object>> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		return ((list != null && !list.isEmpty()) ? list.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_tong_shi, null);
			holder.title = (TextView) convertView.findViewById(R.id.tongShiMainTitle);
			holder.img = (ImageView) convertView.findViewById(R.id.tongShiMainImg);
			holder.listLayout = convertView.findViewById(R.id.woDeTongShiMainList);

			
			final Map<String,Object> map = list.get(position);
			
			// A missing "title" throws here, and the outer catch returns the inflated row with an
			// empty holder.
			final String title = map.get("title").toString();
			
			if(StringUtils.isEmpty(title)){
				final Resources resources = holder.listLayout.getResources();
				if(resources != null && holder.listLayout != null){
					holder.listLayout.setBackgroundColor(resources.getColor(R.color.layout_main_backgroud));
					holder.img.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
				return convertView;
			}
			
			if (map.containsKey("img")) {
				// The "img" value is read through toString and parsed as a drawable resource id.
				holder.img.setImageDrawable(convertView.getResources().getDrawable(Integer.parseInt(map.get("img").toString())));
			}

			if (map.containsKey("noImg")) {
				holder.img.setVisibility(View.GONE);
			}

			final String url = (String) map.get("url");
			final Class<?> intent = (Class<?>) map.get("intent");
			final Activity activity = (Activity) map.get("activity");
			holder.title.setText(title);

			holder.listLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if(!map.containsKey("noClick")){
							Log.e(getClass().toString(), "setOnClickListener");
							
							// The clicked view and the dark colour are recorded in static
							// Constants fields for use outside this adapter.
							v.setBackgroundResource(R.color.light_dark);
							Constants.needChangeBackgroundView = v;
							Constants.backgroundInt = R.color.dark;

							if (activity != null && intent != null) {
								Map<String, String> argsMap = new HashMap<String, String>();
								if(map.containsKey("args")){
									// The row's own "args" map is used directly, so adding "url"
									// below also changes the map stored in the list.
									argsMap = (Map<String, String>)map.get("args");
								}
								argsMap.put("url", url);
								ActivityUtil.showAlertDialog(activity);
								// The presence of "KEEP_ACTIVITY_KEY" selects
								// ActivityUtil.startActivity; otherwise startActivityClean is
								// used.
								if(map.containsKey("KEEP_ACTIVITY_KEY")){
									ActivityUtil.startActivity(activity, intent, argsMap);
								}else{
									ActivityUtil.startActivityClean(activity, intent, argsMap);
								}
							} else {
								Log.e(this.toString(), title + "没设置activity或intent");
								Toast.makeText(v.getContext(), "读取" + title + "失败。",
								Toast.LENGTH_SHORT).show();
							}

							if (StringUtils.isEmpty(url)) {
							} 
						}
						
						// The click message toast is shown even for rows marked "noClick".
						if(map.containsKey("clickMsg") && map.get("clickMsg") != null){
							ToastUtil.show(map.get("clickMsg").toString());
						}
					} catch (Exception e) {
						Log.e(this.toString(), e.getMessage());
						Toast.makeText(v.getContext(), "读取" + title + "失败。",
						Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			convertView.setTag(holder);
		}catch(Exception e){
			Log.e(getClass().toString(), "初始化item失败。", e);
			holder = new ViewHolder();
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	/**
	 * Clears the current list, then adopts the new one if it is not null. With null, the adapter
	 * keeps the now-emptied old list. This method does not call notifyDataSetChanged.
	 */
	public void setData(List<Map<String, Object>> list){
		if(this.list != null && !this.list.isEmpty()){
			this.list.clear();
		}
		if(list != null){
			this.list = list;
		}
	}
}
