/*
 * Shows a list of chosen entries, each a map with "id" and "name" keys, seeded from the hosting
 * activity's intent and removable by tapping a row. onCreateView splits the comma-separated
 * "HuiXianNames" and "HuiXianIds" extras into yiXuanZeList, which MyAdapter reads directly for
 * counts, items and rows. Tapping a row removes that entry, refreshes the list and passes the
 * whole list to the activity through YiXuanZeCallBack, which onAttach requires the activity to
 * implement. setData swaps in a new list and refreshes it; getData returns the current one.
 */
package com.bririto.core.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bririto.core.R;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索后的搜索结果
 * 
 */
public class SearchResultFragment extends BaseFragment {
	private LayoutInflater mInflater;
	// 已选择的结果
	protected List<Map<String, Object>> yiXuanZeList = new ArrayList<Map<String, Object>>();
	private ListView mListView;
	private MyAdapter adapter;
	/**
	 * Set in onAttach; receives the full list after each removal.
	 */
	public YiXuanZeCallBack mCallback;

	/**
	 * Implemented by the hosting activity so it is told the current list whenever a row is
	 * removed.
	 */
	public interface YiXuanZeCallBack {
		public void setYiXuanZeCallBack(List<Map<String, Object>> ls);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails for an activity that does not implement YiXuanZeCallBack; the
			// rethrown exception puts the activity's string form in the message.
			mCallback = (YiXuanZeCallBack) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CallBack");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			String names = getActivity().getIntent().getStringExtra(
					"HuiXianNames");
			String ids = getActivity().getIntent().getStringExtra("HuiXianIds");
			// Both extras must be non-empty; otherwise nothing is seeded and the list starts
			// empty.
			if (!StringUtils.isEmpty(names) && !StringUtils.isEmpty(ids)) {
				String nameStr[] = names.split(",");
				String idStr[] = ids.split(",");
				// Names and ids pair up by index, so their counts must match: names "a,b" with ids
				// "1" give 2 and 1, a toast, and a null view.
				if (nameStr.length != idStr.length) {
					ToastUtil.show("初始化出错");
					return null;
				}
				// split drops trailing empty strings, so an extra of only commas, such as ",",
				// yields zero entries.
				if (idStr.length > 0) {
					for (int i = 0; i < idStr.length; i++) {
						// For ids "7,8" and names "A,B", the first pass builds {id=7, name=A}.
						Map map = new HashMap<String, Object>();
						map.put("id", idStr[i]);
						map.put("name", nameStr[i]);
						System.out.println("回显的--------" + map.values());
						this.yiXuanZeList.add(map);
					}
				}
			}

			// MyAdapter.getView inflates rows with mInflater, so it must be set before the adapter
			// is attached.
			mInflater = LayoutInflater.from(getActivity());
			View view = inflater.inflate(
					com.bririto.core.R.layout.view_search_pulllist,
					container, false);
			view.findViewById(com.bririto.core.R.id.shanChu);// 删除已选的操作

			mListView = (ListView) view
					.findViewById(com.bririto.core.R.id.selectList);

			View emptyView = view
					.findViewById(com.bririto.core.R.id.empty_view);
			mListView.setEmptyView(emptyView);
			adapter = new MyAdapter();
			mListView.setAdapter(adapter);
			mListView.setItemsCanFocus(false);
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			return view;
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败", e);
		}
		return null;
	}

	/**
	 * Reads the outer fragment's yiXuanZeList at call time, so a list swapped in by setData shows
	 * after the next refresh.
	 */
	class MyAdapter extends BaseAdapter {
		public Map<Integer, Boolean> isSelected;

		private void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < yiXuanZeList.size(); i++) {
				isSelected.put(i, false);
			}
		};

		@Override
		public void notifyDataSetChanged() {
			System.out.println("notifyDataSetChanged");
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return yiXuanZeList.size();
		}

		@Override
		public Object getItem(int position) {
			return yiXuanZeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when an earlier entry is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				ViewHolder holder = null;
				// A recycled row already carries its ViewHolder as its tag, so the view lookups
				// happen only when a row is first inflated.
				if (convertView == null) {
					holder = new ViewHolder();
					ToastUtil.show("getView");
					convertView = mInflater.inflate(
							com.bririto.emp.R.layout.list_tong_shi, null);

					holder.name = (TextView) convertView
							.findViewById(com.bririto.emp.R.id.tongShiMainTitle);
					holder.image = (ImageView) convertView
							.findViewById(com.bririto.emp.R.id.tongShiMainImg);
					holder.layout = (TableRow) convertView
							.findViewById(com.bririto.emp.R.id.woDeTongShiMainList);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.name.setText(yiXuanZeList.get(position).get("name")
						.toString());
				holder.image.setBackground(getResources().getDrawable(
						com.bririto.emp.R.drawable.btn_red));
				// The listener is rebound on every call, so a recycled row removes the entry at
				// its current position.
				this.setItemClick(holder.layout, position);

			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
				convertView = null;
			}
			return convertView;
		}

		private void setItemClick(View view, final int position) {
			try {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("移除的"
								+ yiXuanZeList.get(position).get("name"));
						// remove(int) shifts later entries down by one; the refresh that follows
						// rebinds rows to their new positions.
						yiXuanZeList.remove(position);
						notifyDataSetChanged();
						// The activity receives the same list object the fragment holds.
						mCallback.setYiXuanZeCallBack(yiXuanZeList);
					}
				});
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}
		}

		public class ViewHolder {
			public TextView name;
			public ImageView image;
			public TableRow layout;
		}
	}

	public void setData(List<Map<String, Object>> yiXuanZeList) {
		try {
			// The passed list is used as is, so later changes the caller makes to it show after
			// the next refresh.
			this.yiXuanZeList = yiXuanZeList;
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败", e);
		}

	}

	/**
	 * Returns the live list, including any removals made by taps.
	 */
	public List<Map<String, Object>> getData() {
		return this.yiXuanZeList;
	}

}
