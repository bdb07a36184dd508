/*
 * Binds a list of string-keyed maps to card-style rows, where each row's texts, optional remote
 * image, colours and click behaviour come from keys in the map at that position. getView fills a
 * ViewHolder from the map, then calls setLongClick, setNumberClick and setItemClick to attach
 * listeners. A long press shows the PopupWindow stored in the map. Row and right-view clicks go
 * through initIntent, which highlights the clicked view, records it in static Constants fields and
 * starts the Activity class named in the map, passing the map's "args" plus "url". The image URL
 * is built from the host and session id held in shared preferences.
 */
package com.bririto.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bririto.core.R;
import com.bririto.core.activity.CrashApplication;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.BitmapUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.Constants;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonPicAdapter extends BaseAdapter {
	/**
	 * Row data; its size is the row count, and each map supplies the keys that getView reads.
	 */
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = BitmapUtil.getDefaultDisplayImageOptions();
	/**
	 * Used to turn a "rightViewColor" value into a colour.
	 */
	private Context mContext;

	public CommonPicAdapter(Context ctx, List<Map<String, Object>> list) {
		this.mContext = ctx;
		this.mInflater = LayoutInflater.from(ctx);
		this.list = list;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return 0L;
	}

	/**
	 * A reused convertView only lends its holder; a fresh layout is inflated on every call, so all
	 * views are looked up again and every listener is set on new views.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			if (convertView != null) {
				holder = (CommonPicAdapter.ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
			}
			Log.e("创建新数据", "===");
			convertView = this.mInflater.inflate(R.layout.list_liu_cheng, null);
			holder.position = position;
			holder.bottomView = ((TextView) convertView.findViewById(R.id.bottomView));
			holder.leftView1 = ((TextView) convertView.findViewById(R.id.leftView1));
			holder.leftView2 = ((TextView) convertView.findViewById(R.id.leftView2));
			holder.rightView = ((TextView) convertView.findViewById(R.id.rightView));
			holder.listLayout = convertView.findViewById(R.id.listLiuChengLayout);
			holder.image = (ImageView) convertView.findViewById(R.id.image);

			Map<String, Object> map = (Map) this.list.get(position);

			// "bottomView" is required, because a missing key makes toString throw and the catch
			// below returns the row half-bound.
			String bottomViewVal = map.get("bottomView").toString();
			// An empty bottom text marks a filler row: only the background colour is set, and
			// texts, image and listeners stay as inflated.
			if (StringUtils.isEmpty(bottomViewVal)) {
				Resources res = holder.listLayout.getResources();
				if ((res != null) && (holder.listLayout != null)) {
					holder.listLayout.setBackgroundColor(res
							.getColor(R.color.layout_main_backgroud));
				}
				convertView.setTag(holder);
				return convertView;
			}
			holder.bottomView.setText(bottomViewVal);

			if (map.containsKey("image")) {
				String imageVal = (String) map.get("image");
				if (!StringUtils.isEmpty(imageVal)) {
					imageLoader.displayImage("http://"
							+ CommonsUtil.getSharedPreferencesVal(
									"URL_HOST_KEY", "") + "/bririto"
							+ imageVal + "?JSESSIONID="
							+ CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", ""),
							holder.image, options, new BitmapUtil.AnimateFirstDisplayListener());
				}
			}

			String leftView1Val = (String) map.get("leftView1");
			// withAppend turns "A" with append "B" into "A(B)"; with no append the text is just
			// "A".
			holder.leftView1.setText(withAppend(leftView1Val, (String) map.get("leftView1Append")));
			String leftView2Val = (String) map.get("leftView2");
			holder.leftView2.setText(withAppend(leftView2Val, (String) map.get("leftView2Append")));

			String rightViewVal = (String) map.get("rightView");
			holder.rightView.setText(rightViewVal);

			if ((map.containsKey("rightViewColor"))
					&& (map.get("rightViewColor") != null)) {
				// The value is treated as a colour resource id and parsed through its string form,
				// so an Integer or a numeric String both work. A non-numeric value throws
				// NumberFormatException and ends binding in the catch.
				int color = Integer
						.parseInt(map.get("rightViewColor") + "");

				holder.rightView.setTextColor(this.mContext.getResources()
						.getColor(color));
			}
			final String url = (String) map.get("url");
			final Class<?> intent = (Class<?>) map.get("intent");
			final Activity activity = (Activity) map.get("activity");
			String isJiaji = (String) map.get("isJiaji");
			// Only the exact value "1" switches the card to the red background; anything else
			// leaves the layout's default.
			if ((!StringUtils.isEmpty(isJiaji)) && (isJiaji.equals("1"))) {
				holder.listLayout
						.setBackgroundResource(R.drawable.messages_card_background_red);
			}

			// The two click binders are called again from inside the long-click path, so they must
			// stay repeatable on the same holder.
			setLongClick(holder, map, bottomViewVal, leftView1Val, rightViewVal, url, intent, activity);
			setNumberClick(holder, map, bottomViewVal, leftView1Val, rightViewVal, activity);
			setItemClick(holder, map, bottomViewVal, url, intent, activity);

			// The image is hidden only when the value equals "noImage". The load above may already
			// have been requested for this view.
			if (map.containsKey("noImage")) {
				if (map.get("noImage").toString().equals("noImage"))
					holder.image.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化错误。", e);
			convertView.setTag(holder);
		}
		return convertView;
	}

	/** The value, with the append value in brackets after it when there is one. */
	private static String withAppend(String val, String append) {
		if (StringUtils.isEmpty(append)) {
			return val;
		}
		// A null val with a non-empty append yields "null(B)" through string concatenation.
		return val + "(" + append + ")";
	}

	/**
	 * title, employeeName and number are the bottom, first-left and right texts of the row. The
	 * listener returns true whether or not a popup is configured, so the long press is always
	 * consumed.
	 */
	private void setLongClick(final ViewHolder holder, final Map<String, Object> map,
			final String title, final String employeeName, final String number,
			final String url, final Class<?> intent, final Activity activity) {
		holder.listLayout.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (map.containsKey("popupWindow")) {
					PopupWindow popupWindow = (PopupWindow) map.get("popupWindow");
					// The row and right-view click listeners are cleared here. They are set again
					// just below, right after the popup is shown, and again when it is dismissed.
					holder.listLayout.setOnClickListener(null);
					holder.rightView.setOnClickListener(null);
					popupWindow.setFocusable(false);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setBackgroundDrawable(CrashApplication.getInstance().getResources()
							.getDrawable(R.drawable.lbs_popup_bg));

					DisplayMetrics dm = new DisplayMetrics();
					// Screen width comes from the Activity stored in the row map, so a popup row
					// also needs an "activity" entry.
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screenWidth = dm.widthPixels;
					// The x offset centres the popup on screen: a width of 1080 and a popup of 600
					// give 240. The y offset lifts the popup from the anchor's bottom to 10 px
					// below its top, so it covers the row.
					popupWindow.showAsDropDown(v, (screenWidth - popupWindow.getWidth()) / 2,
									0 - holder.listLayout.getHeight() + 10);

					popupWindow
							.setOnDismissListener(new PopupWindow.OnDismissListener() {
								public void onDismiss() {
									LogUtil.logDebug("", "popup dismiss");

									CommonPicAdapter.this.setNumberClick(holder, map, title, employeeName, number, activity);
									CommonPicAdapter.this.setItemClick(holder, map, title, url, intent, activity);
								}
							});

					CommonPicAdapter.this.setNumberClick(holder, map, title, employeeName, number, activity);
					CommonPicAdapter.this.setItemClick(holder, map, title, url, intent, activity);
				}

				return true;
			}
		});
	}

	private void setItemClick(final ViewHolder holder, final Map<String,Object> map,
			final String title, final String url, final Class<?> intent, final Activity activity) {
		// The click is attached unless "noClick" holds exactly "noClick".
		if ((!map.containsKey("noClick")) || (!map.get("noClick").equals("noClick"))) {
			holder.listLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						CommonPicAdapter.this.initIntent(map, url, intent,
								activity, v);
					} catch (Exception e) {
						Log.e(toString(), e.getMessage());
						Toast.makeText(v.getContext(),
								"读取" + title + "失败。", 0).show();
					}
				}
			});
		}
	}

	private void setNumberClick(final ViewHolder holder, final Map<String,Object> map,
			final String title, final String name, final String number, final Activity activity) {
		// "rightViewIntent" takes precedence over "phoneCall". It opens that Activity with a null
		// url and passes the whole row layout, so the row is what gets highlighted.
		if (map.containsKey("rightViewIntent")) {
			final Class<?> rightViewIntent = (Class<?>) map.get("rightViewIntent");
			holder.rightView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						CommonPicAdapter.this.initIntent(map, null,
								rightViewIntent, activity, holder.listLayout);
					} catch (Exception e) {
						Log.e(toString(), e.getMessage());
						Toast.makeText(v.getContext(),
								"读取" + title + "失败。", 0).show();
					}
				}
			});
		} else if ((map.containsKey("phoneCall"))
				&& (!StringUtils.isEmpty(number))) {
			holder.rightView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						CommonsUtil.initCallAlert(activity, name, number);
					} catch (Exception e) {
						Log.e(toString(), e.getMessage());
						Toast.makeText(v.getContext(), "读取"
								+ title + "失败。", 0).show();
					}
				}
			});
		}
	}

	private void initIntent(Map<String, Object> map, String url,
			Class<?> intent, Activity activity, View v) {
		Log.e("setOnClickListener", "setOnClickListener");
		if (map.containsKey("clickShowImg"))
			;
		// The highlighted view and the card drawable id go into static Constants fields. They
		// outlive this adapter and keep the view referenced until overwritten.
		v.setBackgroundResource(R.color.light_dark);
		Constants.needChangeBackgroundView = v;
		Constants.backgroundInt = R.drawable.messages_card_background;
		if ((activity != null) && (intent != null)) {
			// When "args" is present, that same map object is filled with "url", so the caller's
			// map is changed and keeps the last url. A null url is stored as a null value.
			Map<String,String> mapArgs = new HashMap<>();
			if (map.containsKey("args")) {
				mapArgs = (Map<String,String>)map
						.get("args");
			}

			mapArgs.put("url", url);

			// Any value under "KEEP_ACTIVITY_KEY", even null, selects startActivity; without the
			// key, startActivityClean is used.
			if (map.containsKey("KEEP_ACTIVITY_KEY")){
				ActivityUtil.startActivity(activity, intent, mapArgs);
			}
			else {
				ActivityUtil.startActivityClean(activity, intent, mapArgs);
			}
		} else {
			// Without an activity or target class, only a log line and a short toast result, but
			// the view stays highlighted.
			Log.e(toString(), "没设置activity或intent");
			Toast.makeText(v.getContext(), "初始化失败。", 0)
					.show();
		}

		if (StringUtils.isEmpty(url))
			;
	}

	/**
	 * Views of one row, found in getView and stored as the row view's tag.
	 */
	private class ViewHolder {
		View listLayout;
		public int position;
		TextView bottomView;
		TextView leftView1;
		TextView leftView2;
		TextView rightView;
		ImageView image;

		private ViewHolder() {
		}
	}
}
