/*
 * Shows maps with "id" and "name" as rows for choosing items, in single or multiple choice. In
 * single mode a row click returns the row's id, name and optional ExtraKey value to the hosting
 * Activity through setResult, using the code parsed from its "QuestCode" extra, then finishes it.
 * In multiple mode each row toggles a checkbox; the state is kept in isSelected by position and in
 * mYiXuanZeList, a list of {id, name} maps passed in and edited in place. After each toggle that
 * whole list is handed to the callback.
 */
package com.bririto.core.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import com.bririto.core.fragment.SearchPullFragment;
import com.bririto.core.util.StringUtils;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonSeletedAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * Maps each position to its checked state; init sizes it to mList. A position with no entry
	 * makes get return null, so booleanValue throws and getView logs it.
	 */
	public Map<Integer, Boolean> isSelected;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList = new ArrayList<>();
	/**
	 * Membership is by map equality, so entries only match when they hold exactly "id" and "name"
	 * as Strings.
	 */
	private List<Map<String, Object>> mYiXuanZeList = new ArrayList<>();
	private SearchPullFragment.CallBack mCallback;
	private boolean iSSingleCheck = false;
	private String ExtraKey = "";

	public CommonSeletedAdapter(Activity ctx, SearchPullFragment.CallBack callback, List<Map<String, Object>> mList, List<Map<String, Object>> mYiXuanZeList, boolean isSingleCheck, String ExtraKey) {
		this.mInflater = LayoutInflater.from(ctx);
		this.mList = mList;
		this.mYiXuanZeList = mYiXuanZeList;
		this.mContext = ctx;
		this.mCallback = callback;
		this.iSSingleCheck = isSingleCheck;// 是否单选，单选时不显示checkbox
		this.ExtraKey = ExtraKey;
		init();
	}

	// 初始化isSelected的数据
	private void init() {
		this.isSelected = new HashMap<>();
		for (int i = 0; i < this.mList.size(); i++) {
			this.isSelected.put(i, Boolean.valueOf(false));
		}
	}

	/**
	 * Every refresh resets all flags to false, so checks that survive a refresh come only from
	 * mYiXuanZeList.
	 */
	public void notifyDataSetChanged() {
		init();
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.list_yuan_gong, null);
				holder.title = ((TextView) convertView.findViewById(R.id.yuanGongName));
				// In single mode cBox stays null. The mode is fixed per adapter, so a reused view
				// always matches it.
				if (this.iSSingleCheck) {
					convertView.findViewById(R.id.youJianTou).setVisibility(View.VISIBLE);// 显示右箭头
					convertView.findViewById(R.id.yuanGong_CK).setVisibility(View.GONE);
				} else {
					holder.cBox = ((CheckBox) convertView.findViewById(R.id.yuanGong_CK));
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(mList.get(position).get("name").toString());
			if (this.iSSingleCheck) {// 显示右箭头的地方
				SingleCheck(position, convertView);
			} else {
				// The flag is applied first, and then the box is forced on when mYiXuanZeList
				// holds an equal pair; this never unchecks. An Integer id 7 becomes "7", so it
				// matches a stored "7".
				holder.cBox.setChecked(this.isSelected.get(position).booleanValue());

				if ((this.mYiXuanZeList != null) && (this.mYiXuanZeList.size() > 0)) {
					Map<String,String> map = new HashMap<>();
					map.put("id", this.mList.get(position).get("id").toString());
					map.put("name", this.mList.get(position).get("name").toString());
					if (this.mYiXuanZeList.contains(map)) {
						holder.cBox.setChecked(true);
						System.out.println("getview相同的.." + this.mList.get(position).get("name").toString());
					}
				}
				// The listener is bound again on each call so the position it captures matches the
				// row currently shown.
				setItemClick(convertView, position);
			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败", e);
		}
		return convertView;
	}

	private void SingleCheck(final int position, View view) {
		TableRow yuanGongList = (TableRow) view
				.findViewById(R.id.yuanGongMainList);
		yuanGongList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result rides on the Activity's own starting Intent. A missing or non-numeric
				// "QuestCode" makes parseInt throw inside this listener.
				Intent intent = CommonSeletedAdapter.this.mContext.getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("ids", ((Map) CommonSeletedAdapter.this.mList
						.get(position)).get("id").toString());
				bundle.putString("names", ((Map) CommonSeletedAdapter.this.mList
						.get(position)).get("name").toString());

				// A non-empty ExtraKey also returns the row's value under that key, stored under
				// the same key, and the row must contain it.
				if (!StringUtils.isEmpty(CommonSeletedAdapter.this.ExtraKey)) {
					bundle.putString(
							CommonSeletedAdapter.this.ExtraKey,
							((Map) CommonSeletedAdapter.this.mList.get(position))
									.get(CommonSeletedAdapter.this.ExtraKey)
									.toString());
				}
				intent.putExtras(bundle);
				CommonSeletedAdapter.this.mContext.setResult(Integer
						.parseInt(CommonSeletedAdapter.this.mContext
								.getIntent().getStringExtra("QuestCode")),
						intent);
				CommonSeletedAdapter.this.mContext.finish();
			}
		});
	}

	private void setItemClick(final View view, final int position) {
		try {
			TableRow yuanGongList = (TableRow) view
					.findViewById(R.id.yuanGongMainList);
			yuanGongList.setOnClickListener(new View.OnClickListener() {// row
																		// listener

						public void onClick(View v) {
							// The holder comes from the row view's tag, so the checkbox it toggles
							// belongs to this row.
							ViewHolder vHollder = (ViewHolder) view.getTag();
							vHollder.cBox.setChecked(!vHollder.cBox.isChecked());// 取反
							Map<String,Object> map = (Map<String,Object>) CommonSeletedAdapter.this.mList.get(position);

							Map<String,Object> map2 = new HashMap<>();
							map2.put("id", map.get("id").toString());
							map2.put("name", map.get("name").toString());

							// A pair is added only when it is absent, which keeps the list free of
							// duplicates; remove drops the first equal pair.
							if (vHollder.cBox.isChecked()) {
								if (CommonSeletedAdapter.this.mYiXuanZeList
										.contains(map2)) {
									System.out.println("添加时判断已有..."
											+ map2.get("name"));
								} else {
									System.out.println("添加一个..");
									System.out.println("添加的是---"
											+ map2.values());
									CommonSeletedAdapter.this.mYiXuanZeList
											.add(map2);
								}
							} else {
								System.out.println("删除一个..");
								CommonSeletedAdapter.this.mYiXuanZeList
										.remove(map2);
								System.out.println("移除的是..."
										+ map2.get("name"));
							}
							CommonSeletedAdapter.this.isSelected.put(position,
									Boolean.valueOf(vHollder.cBox.isChecked()));
							// The callback receives the same list object this adapter keeps
							// editing, not a copy.
							CommonSeletedAdapter.this.mCallback
									.setCallBack(CommonSeletedAdapter.this.mYiXuanZeList);
						}
					});
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败", e);
		}
	}

	public int getCount() {
		return this.mList.size();
	}

	public Object getItem(int position) {
		return this.mList.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they change when items move.
		return position;
	}

	public class ViewHolder {
		public CheckBox cBox;
		public TextView title;

		public ViewHolder() {
		}
	}
}
