/*
 * Lists attendance records, each given as a map, and opens a detail screen when a record is
 * tapped. getView inflates a new row on every call and fills in the employee, department and date.
 * It joins the clock-in time, clock-out time and remark into one multi-line text. The tap listener
 * reads the map's "intent" class and "activity" and starts that screen with the record's fields as
 * string extras, so each map must carry both for taps to work.
 */
package com.bririto.emp.activies.baiFang.kaoQin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤列表。
 */
public class CopyOfKaoQinGuanLiAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list is kept by reference, so changes the caller makes show once the adapter is
	 * refreshed.
	 */
	private List<Map<String, Object>> list;

	public CopyOfKaoQinGuanLiAdapter(Context context, List<Map<String, Object>> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell records apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The convertView passed in is not reused: a new row is inflated each time, and the holder
		// stored as its tag is never read back.
		ViewHolder holder = new ViewHolder();
		try {
			convertView = mInflater.inflate(R.layout.list_kao_qin, null);
			holder.remark = (TextView) convertView.findViewById(R.id.listKaoQinRemark);
			holder.empName = (TextView) convertView.findViewById(R.id.listKaoQinEmp);
			holder.deptName = (TextView) convertView.findViewById(R.id.listKaoQinDept);
			holder.date = (TextView) convertView.findViewById(R.id.listKaoQinDate);
			holder.listLayout = convertView.findViewById(R.id.listKaoQinLayout);

			final Map<String, Object> map = list.get(position);
			
			// These casts throw if a value is not a String; the catch below then logs the error
			// and returns the row with only the fields set so far.
			String employeeName = (String) map.get("empName");
			holder.empName.setText(employeeName);
			
			String deptName =  (String) map.get("deptName");
			holder.deptName.setText(deptName);
			
			String dayDate = (String) map.get("dayDate");
			holder.date.setText(dayDate);
			
			// Each label is written even when its value is null. A record with shangDate "08:30"
			// and nothing else reads 上班时间：08:30, followed by an empty 下班时间： line and an empty 备注：
			// line.
			StringBuilder stringBuilder = new StringBuilder();
			
			Object shangBan = map.get("shangDate");
			stringBuilder.append("上班时间："); 
			if(shangBan != null){
				stringBuilder.append(shangBan.toString());
			}
			
			Object xiaBan = map.get("xiaDate");
			stringBuilder.append("\n下班时间："); 
			if(xiaBan != null){
				stringBuilder.append(xiaBan.toString());
			}
			
			Object remark = map.get("remark");
			stringBuilder.append("\n备注："); 
			if(remark != null){
				stringBuilder.append(remark.toString());
			}
			
			holder.remark.setText(stringBuilder.toString());

			// Both values are captured once per row; if either is missing, a tap shows a toast
			// instead of navigating.
			final Class<?> intent = (Class<?>) map.get("intent");
			final Activity activity = (Activity) map.get("activity");
			holder.listLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The log is written on every tap, before the activity and intent checks.
						Log.e("setOnClickListener", "setOnClickListener");
						if (activity != null && intent != null) {
							Map<String, String> args = new HashMap<String, String>();
							// A missing or null value below is passed as an empty string, as the
							// display above does for a null shangDate, xiaDate or remark.
							args.put("empName", textOf(map.get("empName")));
							args.put("dayDate", textOf(map.get("dayDate")));
							args.put("shangDate", textOf(map.get("shangDate")));
							args.put("shangDiZhi", textOf(map.get("shangDiZhi")));
							args.put("shangJingDu", textOf(map.get("shangJingDu")));
							args.put("shangWeiDu", textOf(map.get("shangWeiDu")));
							args.put("xiaDate", textOf(map.get("xiaDate")));
							args.put("xiaDiZhi", textOf(map.get("xiaDiZhi")));
							args.put("xiaJingDu", textOf(map.get("xiaJingDu")));
							args.put("xiaWeiDu", textOf(map.get("xiaWeiDu")));
							args.put("lateTime", textOf(map.get("lateTime")));
							args.put("earliTime", textOf(map.get("earliTime")));
							args.put("absenteeism", textOf(map.get("absenteeism")));
							args.put("realTime", textOf(map.get("realTime")));
							args.put("deptHeader", textOf(map.get("deptHeader")));
							args.put("shangBanMiniPic", textOf(map.get("shangBanMiniPic")));
							args.put("shangBanPic", textOf(map.get("shangBanPic")));
							args.put("xiaBanPic", textOf(map.get("xiaBanPic")));
							args.put("xiaBanMiniPic", textOf(map.get("xiaBanMiniPic")));
							args.put("remark", textOf(map.get("remark")));
							ActivityUtil.startActivity(activity, intent, args);
							CommonsUtil.changeBackgroud(v,
									R.drawable.messages_card_background_two,
									R.drawable.messages_card_background);
						} else {
							Log.e(this.toString(), "没设置activity或intent");
							Toast.makeText(v.getContext(), "读取失败。", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A failure while building extras or starting the screen is logged and
						// shown as the same 读取失败 toast as a missing target.
						Log.e(this.toString(), "初始化失败", e);
						ToastUtil.show(v.getContext(), "读取失败。");
					}
				}
			});

			convertView.setTag(holder);
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化错误。", e);
			convertView.setTag(holder);
		}
		return convertView;
	}

	/**
	 * Turns null into an empty string and anything else into its toString text, so every extra is
	 * a non-null String.
	 */
	private static String textOf(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * Holds the views of one row.
	 */
	private class ViewHolder {
		TextView empName;
		TextView deptName;
		TextView date;
		TextView remark;
		View listLayout;
	}
}
