/*
 * List adapter for choosing an outlet, where each row is a map with a "title" and optional
 * "intent", "activity", "args", "noClick" and "KEEP_ACTIVITY_KEY" entries. A row with an empty
 * title is drawn as a header, with a background colour and no click. getView stores each bound
 * row's "intent" and "activity" in adapter fields, and a click stores the row's "args".
 * AsyncTaskQianZhi copies those fields when it is created, posts the args to the visit-daily add
 * endpoint, and on a valid reply adds the returned id and currentTab "1" before starting the
 * target activity.
 */
package com.bririto.emp.activies.baiFang;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.Constants;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网点选择列表的适配器，
 * 点击后，进入网点拜访。
 *
 */
public class WangDianXuanZeListFragmentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	
	/**
	 * 包含标题
	 */
	private List<Map<String, Object>> list ;
	/**
	 * Starts empty and is replaced by the clicked row's "args" map. The same map object is then
	 * given visitDailyId and currentTab by the task.
	 */
	private Map<String,String> argsMap = new HashMap<String, String>();
	/**
	 * Written in getView and onClick, then read by AsyncTaskQianZhi's field initializers.
	 */
	private  Class<?> intent;
	private  Activity activity;
	private Boolean keeActivity;
	
	/**
	 * 构造函数，初始化。
	 * @param context
	 * @param list
	 */
	public WangDianXuanZeListFragmentAdapter(Context context,List<Map<String, Object>> list){
		mInflater = LayoutInflater.from(context); 
		this.list=list;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list.
		return list!=null && !list.isEmpty()?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		
		try {
			// Inflates a fresh row on every call, so no state carries over from a recycled view.
			final ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_tong_shi, null);  
			holder.title = (TextView) convertView.findViewById(R.id.tongShiMainTitle);      
			holder.img = (ImageView) convertView.findViewById(R.id.tongShiMainImg);
			holder.img.setVisibility(View.VISIBLE);
			holder.listLayout=convertView.findViewById(R.id.woDeTongShiMainList);
			
			//得到itemmap
			final Map<String, Object> map = list.get(position);
			//标题
			final String title=map.get("title").toString();
			
			//是否为标题。
			if (StringUtils.isEmpty(title)==true) {  
				
				Resources resources = holder.listLayout.getResources(); 
				if(resources != null && holder.listLayout != null){
					holder.listLayout.setBackgroundColor(resources.getColor(R.color.layout_main_backgroud));
					holder.img.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);  
			}else{

				intent = (Class<?>) map.get("intent");
				activity = (Activity) map.get("activity");
				//标题赋值
				holder.title.setText(title); 
				// The mere presence of the "noClick" key disables the click, whatever its value.
				if(!map.containsKey("noClick")){
					//增加点击事件
					holder.listLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							try{
								Log.e(this.getClass().toString(), "setOnClickListener");
								view.setBackgroundResource(R.color.light_dark);
								// The pressed view and a colour are stored in shared static fields
								// of Constants.
								Constants.needChangeBackgroundView = view;
								Constants.backgroundInt = R.color.dark;
								// If the row has no "args", argsMap keeps the previous click's
								// map, or the initial empty one.
								if(map.containsKey("args")){  
									argsMap =(Map<String, String>) map.get("args");
								}
								if(activity!=null && intent!=null){
									//是否保留原有页面
									keeActivity=map.containsKey("KEEP_ACTIVITY_KEY");
									
									// The task's field initializers copy the adapter fields now,
									// so later clicks do not change this request.
									new AsyncTaskQianZhi().execute();
									 
								}else{
									ToastUtil.show( "读取"+title+"失败。" );
								}
								
							}catch(Exception e){
								Log.e(this.toString(), e.getMessage());
								Toast.makeText(view.getContext(), "读取"+title+"失败。", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				
				convertView.setTag(holder);  
			} 
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化item失败。",e);
			convertView.setTag(new ViewHolder());  
		}   
		return convertView;
	}
	
	/**
	 * 设置数据
	 * @param data
	 */
	public void setData(List<Map<String, Object>> data) {
		// Clears the current list before replacing it, so passing the same list instance as data
		// leaves it empty. A null data argument also leaves the list cleared.
		if(list !=null && !list.isEmpty()){
			list.clear();
		}
		
		if (data != null) {
			list = data;
		}
	}
	
	/** 
	 * 将控件封装起来 
	 */  
	private class ViewHolder { 
		TextView title;  
		ImageView img;
		View listLayout;
	}  
	
	/**
	 * 创建拜访日报后进入网点拜访页面
	 *
	 */
	private class AsyncTaskQianZhi extends AsyncTask<String, String, String> {
		/**
		 * Snapshots taken at construction, on the UI thread, before doInBackground runs.
		 */
		private final Map<String,String> argsMap = WangDianXuanZeListFragmentAdapter.this.argsMap;
		private final Class<?> intent = WangDianXuanZeListFragmentAdapter.this.intent;
		private final Activity activity = WangDianXuanZeListFragmentAdapter.this.activity;
		private final Boolean keeActivity = WangDianXuanZeListFragmentAdapter.this.keeActivity;

		@Override
		protected String doInBackground(String... params) {
			try {
				String url="/app/daily/customervisit/customervisitdaily/customervisitdaily-add.action";  
				String resultStr=HttpUtils.httpPost(url, argsMap);
				return resultStr;
			} catch (Exception e) {   
				LogUtil.logError(this.getClass().toString(), "初始化失败", e);
			}
			return null;    
		} 
		
		@Override
		protected void onPostExecute(String resultStr) {
			try {

				super.onPostExecute(resultStr);

				// The activity copied at click time serves as the context for the JSON helpers.
				JSONObject resultObj = JsonUtils.getJSONObject(activity,resultStr);
				if(resultObj==null){
					return;
				}

				if(!JsonUtils.isReturnRight(activity,resultObj)){
					return;
				}

				// A reply without "id" throws, and the catch shows the initialization-failure
				// toast.
				String visitDailyId = resultObj.getString("id");
				argsMap.put("visitDailyId", visitDailyId);
				
				argsMap.put("currentTab", "1");
				// true starts the target on top of the current page; false uses
				// startActivityClean.
				if(keeActivity){
					ActivityUtil.startActivity(activity, intent, argsMap);
				}else{
					//清除原来的页面 
					ActivityUtil.startActivityClean(activity, intent, argsMap);
				}
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "初始失败", e);
				ToastUtil.show( "初始化失败。" );
			}
		}
	}
}
