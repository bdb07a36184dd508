/*
 * Builds a form for dispatching a task (subject, content, priority, due date, executors and
 * attachments) and posts it as a multipart request, returning to the task list on success.
 * Executors are picked in a full-screen popup that lists employees fetched from the server,
 * filtered by the text typed in its search box. Three shared structures tie the pieces together:
 * list holds the current search results, isSelected holds a checkbox flag per result position, and
 * yuanGongList holds the chosen executors as id/name maps. A second popup lists yuanGongList and
 * removes a row when it is tapped. On recreation the selection is flattened to comma-joined
 * strings and rebuilt in onRestoreInstanceState.
 */
package com.bririto.emp.activies.riChang.renWu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.DateUtils;
import com.bririto.core.util.FileUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分派任务添加界面
 */
public class FenPaiRenWuAddActivity extends BaseMenuSherlockActionBar
{

	/**
	 * Shows the dispatch date, set to the current date on start and carried through saved state.
	 */
	private TextView fenPaiRiQi;

	/**
	 * Filled by initYouXianJi with four fixed options; its selected item's toString is sent as
	 * "pri".
	 */
	private Spinner youXianJi;

	private EditText neiRong;

	/**
	 * Not typed into: it shows "请选择" or a count such as "已选择2项" after a popup closes, and tapping
	 * it opens the chosen-executor popup.
	 */
	private EditText zhiXingRen;

	private EditText zhuTi;

	/**
	 * Holds the due date from the date picker, to which " 24:00:00" is appended for both
	 * validation and submission.
	 */
	private EditText wanChengRiQi;

	/**
	 * Opens the employee search popup.
	 */
	private Button xuanZhe;

	// 我的执行人详细信息界面
	private ListView yiXuanZhelistView;

	/**
	 * Assigned only when xuanZhe is clicked, so the null check in initYuanGong decides whether the
	 * search view and its listeners still need building.
	 */
	private PopupWindow popupWindowYuanGong = null;

	private PopupWindow popupWindowYuanGongInfo = null;

	/**
	 * Checkbox state keyed by position in list; MyAdapter.init rebuilds it with every key false,
	 * and getView unboxes its values, so a position with no key throws NullPointerException.
	 */
	public Map<Integer, Boolean> isSelected;

	/**
	 * Current search results, each a map with "name" and "id"; it is cleared before each query and
	 * filled by YuanGongInfoAsyncTask.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	/**
	 * Search box in the employee popup; every text change starts a new server query.
	 */
	private AutoCompleteTextView nameView;

	// 用于存当前选中的通讯员信息
	private List<Map<String, String>> yuanGongList = new ArrayList<Map<String, String>>();

	/**
	 * Adapter for the search results; created once in initYuanGongAdapter.
	 */
	private MyAdapter adapter;

	// 最近一次发起的执行人查询,只有它的结果会加入列表
	private YuanGongInfoAsyncTask yuanGongInfoTask;

	/**
	 * Recreated each time the chosen-executor popup opens; DeleteView notifies it after a removal.
	 */
	private YuanGongInfoAdapter yuanGongInfoAdapter;

	private ListView mlistView;

	/**
	 * Inflated search layout, reused by every PopupWindow built from xuanZhe clicks.
	 */
	private View view;

	/**
	 * Same layout as view, with its search controls hidden, used to list chosen executors.
	 */
	private View yuanGongInfoView;

	@Override
	protected void setLayoutResID()
	{
		// The layout id is stored in the inherited field rather than returned.
		layoutResID = R.layout.activity_ren_wu_update;
	}

	/**
	 * 初始化组件
	 */
	@Override
	protected void initActivity(Bundle savedInstanceState)
	{
		try
		{
			fenPaiRiQi = (TextView) findViewById(R.id.fenPaiRiQi);
			fenPaiRiQi.setText(StringUtils.currentDate());
			TextView fenPaiRen = (TextView) findViewById(R.id.fenPaiRen);
			// Shows the current employee as the dispatcher; this value is not saved or submitted
			// here.
			fenPaiRen.setText(CommonsUtil.getCurrentEmp());
			zhuTi = (EditText) findViewById(R.id.zhuTi);
			neiRong = (EditText) findViewById(R.id.neiRong);
			youXianJi = (Spinner) findViewById(R.id.youXianJi);
			xuanZhe = (Button) findViewById(R.id.xuanZhe);
			wanChengRiQi = (EditText) findViewById(R.id.wanChengRiQi);
			zhiXingRen = (EditText) findViewById(R.id.zhiXingRen);
			zhiXingRen.setText("请选择");
			CommonsUtil.initDatePickerDialog(wanChengRiQi, this);
			// On recreation onRestoreInstanceState runs the same three initializers with the saved
			// values instead.
			if (savedInstanceState == null)
			{
				initYouXianJi("");
				initYuanGong();
				initFileList(FenPaiRenWuAddActivity.this);
			}
		}
		catch (Exception e)
		{
			LogUtil.logError(FenPaiRenWuXiangQingActivity.class.toString(), "初始化分派任务添加失败。", e);
		}
	}

	/**
	 * 初始化菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The back_add menu supplies the menuBack and menuAdd items handled below.
		getSupportMenuInflater().inflate(R.menu.back_add, menu);
		return true;
	}

	/**
	 * 菜单响应事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			switch (item.getItemId())
			{
			case R.id.menuBack:
				// 返回功能
				Map<String, String> args = new HashMap<String, String>();
				// Tab "1" of RenWuGuanLiActivity is opened both on back and after a successful
				// submit.
				args.put("currentTab", "1");
				ActivityUtil.startActivityClean(this, RenWuGuanLiActivity.class, args);
				break;
			case R.id.menuAdd:
				// 提交功能
				// 先校验所有输入框是否符合要求
				// 通过判断 isCanSubmit() 是否能为true 如果为false 则不提交.
				if (!isCanSubmit())
					return super.onOptionsItemSelected(item);
				// The progress dialog opened here is closed in the submit task's finally block.
				ActivityUtil.showAlertDialog(FenPaiRenWuAddActivity.this);
				new FenPaiRenWuXAddAsyncTask().execute();
				break;
			}
		}
		catch (Exception e)
		{
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 页面提交之前做校验,都通过后 返回true
	 */
	private Boolean isCanSubmit()
	{
		// Checks run in this order and stop at the first failure, so the user sees one toast at a
		// time.
		if (StringUtils.isEmpty(zhuTi.getText().toString()))
		{
			ToastUtil.show("主题不能为空");
			CommonsUtil.setFocus(zhuTi);
			return false;
		}
		else if (yuanGongList == null)
		{
			ToastUtil.show("执行人不能为空");
			return false;
		}
		else if (yuanGongList.size() <= 0)
		{
			ToastUtil.show("执行人不能为空");
			return false;
		}
		else if (StringUtils.isEmpty(wanChengRiQi.getText().toString()))
		{
			ToastUtil.show("指定完成日期不能为空");
			return false;
		}
		else if (youXianJi == null)
		{
			ToastUtil.show("优先级别不能为空");
			return false;
		}
		else if (youXianJi.getSelectedItem() == null)
		{
			ToastUtil.show("优先级别不能为空");
			return false;
		}
		else if (StringUtils.isEmpty(neiRong.getText().toString()))
		{
			ToastUtil.show("内容不能为空");
			CommonsUtil.setFocus(neiRong);
			return false;
		}
		else
		{
			try
			{
				// 校验时间
				String kaiShiTime = wanChengRiQi.getText().toString().trim() + " 24:00:00";
				Date kaiShiTimeDate = DateUtils.DATE_PATTERN_FORMAT.parse(kaiShiTime);
				Date currentTimeDate = DateUtils.DATE_PATTERN_FORMAT.parse(StringUtils.currentDate());
				if (currentTimeDate.after(kaiShiTimeDate))
				{
					wanChengRiQi.setText("");
					ToastUtil.show("指定完成时间必须大于分派时间");
					return false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 加载优先级别下拉框数据,同时能够 让页面状态恢复时,也能正确显示
	 */
	private void initYouXianJi(String state) throws JSONException
	{
		// Priority options are fixed in code with ids 0, 1, 2 and 9 rather than fetched.
		String jsonArrayStr = "{\"types\":[{\"id\":\"0\",name:\"重要且紧急\"},{\"id\":\"1\",name:\"重要但不紧急\"},{\"id\":\"2\",name:\"不重要但紧急\"},{\"id\":\"9\",name:\"不重要不紧急\"}]}";
		JSONArray jsonArray = JsonUtils.getJSONArray(jsonArrayStr, "types", null);

		List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();
		// Defaults to 0, so a state that matches no id, such as "" on first load, selects the
		// first option.
		Integer select = 0;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject obj = jsonArray.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			String id = obj.getString("id");
			map.put("value", id);
			listTypeArgs.add(map);
			// 如果为应该选择为默认选项,则循环的下标就为需要默认选中的项
			if (state.equals(id))
			{
				select = i;
			}
		}

		// Each option map carries its display text under "title" and its id under "value".
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this, listTypeArgs);
		youXianJi.setAdapter(adapter);
		youXianJi.setSelection(select);
	}

	/**
	 * 选择执行人的事件,打开对话框,--> 请选择,从服务器获取所有的员工信息
	 * 确定|执行人详细信息(已选择了多少个)
	 */
	private void initYuanGong()
	{
		try
		{
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (this.popupWindowYuanGong == null)
			{
				this.view = layoutInflater.inflate(R.layout.list_yuan_gong_item, null);

				this.nameView = (AutoCompleteTextView) this.view.findViewById(R.id.autoCompleteContent);

				this.mlistView = (ListView) view.findViewById(R.id.listInfo);

				Button button = (Button) this.view.findViewById(R.id.yuanGong_BT_queRen);

				Button qingChu = (Button) this.view.findViewById(R.id.yuanGong_BT_qingChu);
				qingChu.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View v)
					{
						popupWindowYuanGong.dismiss();
					}
				});

				// Must run after view and mlistView are assigned above, since the adapter setup
				// reads both.
				initYuanGongAdapter();
				// 选择的触发事件
				xuanZhe.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Each click builds a new PopupWindow over the same inflated view, so
						// search text and results views are shared between openings.
						popupWindowYuanGong = createNewPopupWindow(view);
						showPopupWindow(popupWindowYuanGong);
						// 每次从服务器加载前,必须先移除
						if (list != null)
						{
							// The adapter is not reset here; the query's onPostExecute calls init
							// after appending results.
							list.clear();
						}
						// Dismissing by any means refreshes the executor count shown in
						// zhiXingRen.
						popupWindowYuanGong.setOnDismissListener(new PopupWindow.OnDismissListener()
						{

							@Override
							public void onDismiss()
							{
								if (yuanGongList == null)
								{
									zhiXingRen.setText("已选择0项");
								}
								else
								{
									zhiXingRen.setText("已选择" + yuanGongList.size() + "项");
								}
							}
						});
						ActivityUtil.showAlertDialog(FenPaiRenWuAddActivity.this);
						// Storing the task marks it as the latest query; onPostExecute of any
						// earlier task returns without adding results.
						yuanGongInfoTask = new YuanGongInfoAsyncTask();
						// An empty name is sent as the filter for the initial listing.
						yuanGongInfoTask.execute("");
					}
				});
				button.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View v)
					{
						if (popupWindowYuanGong != null)
						{
							popupWindowYuanGong.dismiss();
							if (yuanGongList == null)
							{
								zhiXingRen.setText("已选择0项");
							}
							else
							{
								zhiXingRen.setText("已选择" + yuanGongList.size() + "项");
							}
						}
					}
				});
				nameView.addTextChangedListener(new TextWatcher()
				{

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					@Override
					public void afterTextChanged(Editable s)
					{
						// 每次从服务器加载前,必须先移除
						if (list != null)
						{
							list.clear();
							// Resetting isSelected to match the emptied list before notifying
							// keeps getView from reading keys of the old results.
							adapter.init();
							adapter.notifyDataSetChanged();
						}
						String serachName = nameView.getText().toString();
						yuanGongInfoTask = new YuanGongInfoAsyncTask();
						// Each keystroke starts a request; typing "ab" issues queries for "a" and
						// "ab", and if the "a" reply arrives last it is dropped because that task
						// is no longer yuanGongInfoTask.
						yuanGongInfoTask.execute(serachName);
					}
				});
			}

			if (this.popupWindowYuanGongInfo == null)
			{
				this.yuanGongInfoView = layoutInflater.inflate(R.layout.list_yuan_gong_item, null);

				yiXuanZhelistView = (ListView) yuanGongInfoView.findViewById(R.id.listInfo);

				// 将选择执行人的搜索框去掉
				yuanGongInfoView.findViewById(R.id.chaXunName).setVisibility(View.GONE);
				yuanGongInfoView.findViewById(R.id.tableRow1).setVisibility(View.GONE);

				Button button = (Button) this.yuanGongInfoView.findViewById(R.id.yuanGong_BT_queRen);

				Button qingChu = (Button) this.yuanGongInfoView.findViewById(R.id.yuanGong_BT_qingChu);
				qingChu.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						popupWindowYuanGongInfo.dismiss();
					}
				});

				button.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View v)
					{
						if (popupWindowYuanGongInfo != null)
						{
							popupWindowYuanGongInfo.dismiss();
							if (yuanGongList == null)
							{
								zhiXingRen.setText("已选择0项");
							}
							else
							{
								zhiXingRen.setText("已选择" + yuanGongList.size() + "项");
							}
						}
					}
				});

				zhiXingRen.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The popup opens only when at least one executor is chosen; otherwise the
						// placeholder text is restored.
						if (yuanGongList == null)
						{
							ToastUtil.show("您还没有添加数据");
							zhiXingRen.setText("请选择");
						}
						else if (yuanGongList.size() <= 0)
						{
							ToastUtil.show("您还没有添加数据");
							zhiXingRen.setText("请选择");
						}
						else
						{

							popupWindowYuanGongInfo = createNewPopupWindow(yuanGongInfoView);
							showPopupWindow(popupWindowYuanGongInfo);

							// A fresh adapter each time the popup opens makes it read the current
							// yuanGongList.
							yuanGongInfoAdapter = new YuanGongInfoAdapter(FenPaiRenWuAddActivity.this);

							View emptyView = yuanGongInfoView.findViewById(R.id.empty_view);
							yiXuanZhelistView.setEmptyView(emptyView);
							yiXuanZhelistView.setAdapter(yuanGongInfoAdapter);

							popupWindowYuanGongInfo.setOnDismissListener(new PopupWindow.OnDismissListener()
							{

								@Override
								public void onDismiss()
								{
									if (yuanGongList == null)
									{
										zhiXingRen.setText("已选择0项");
									}
									else
									{
										zhiXingRen.setText("已选择" + yuanGongList.size() + "项");
									}
								}
							});

						}

					}
				});
			}

		}
		catch (Exception e)
		{
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(FenPaiRenWuAddActivity.this, "初始化失败");
		}

	}

	/**
	 * 添加执行人时来加载数据的
	 */
	private void initYuanGongAdapter()
	{
		// The constructor calls init, which reads list; list is empty here, so isSelected starts
		// empty.
		adapter = new MyAdapter(this);
		View emptyView = view.findViewById(R.id.empty_view);
		mlistView.setEmptyView(emptyView);
		mlistView.setAdapter(adapter);
		// With row children not focusable, a tap reaches the row's item click listener, which
		// toggles the checkbox itself.
		mlistView.setItemsCanFocus(false);
		mlistView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ViewHolder vHollder = (ViewHolder) view.getTag();
				// The checkbox is flipped first, and the add or remove below follows its new
				// state.
				vHollder.cBox.setChecked(!vHollder.cBox.isChecked());
				Map<String, String> map1 = list.get(position);
				if (popupWindowYuanGong != null)
				{
					// A fresh map with only id and name lets contains and remove match by HashMap
					// content, so a result equals a chosen entry when both id and name are equal.
					HashMap<String, String> mapinfo = new HashMap<String, String>();
					mapinfo.put("id", map1.get("id").toString());
					mapinfo.put("name", map1.get("name").toString());
					if (vHollder.cBox.isChecked())
					{
						if (yuanGongList.contains(mapinfo))
						{
							// 防止添加重复执行人..
							System.out.println("添加时判断已有..." + mapinfo.get("name"));
						}
						else
						{
							System.out.println("添加一个..");
							yuanGongList.add(mapinfo);
						}
					}
					else
					{
						System.out.println("删除一个..");
						yuanGongList.remove(mapinfo);
						System.out.println("要移除的..." + mapinfo.get("name"));
					}
				}
				// Records the new state by position; these positions refer to the current list
				// only and are reset when it changes.
				isSelected.put(position, vHollder.cBox.isChecked());
			}
		});
	}

	// 通讯员信息列表
	public class ViewHolder
	{
		public TextView title;

		public CheckBox cBox;
	}

	/**
	 * Renders list with one checkbox per row, reading isSelected and yuanGongList from the
	 * activity.
	 */
	private class MyAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;

		public MyAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
			init();
		}

		private void init()
		{
			// A new map replaces the old one; for three results it becomes {0:false, 1:false,
			// 2:false}.
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++)
			{

				isSelected.put(i, false);
			}
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			final ViewHolder holder;
			if (view == null)
			{
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.list_yuan_gong, null);
				holder.title = (TextView) view.findViewById(R.id.yuanGongName);
				holder.cBox = (CheckBox) view.findViewById(R.id.yuanGong_CK);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			holder.title.setText(((String) list.get(position).get("name")).toString());
			// The stored flag is applied first and then may be overridden below for employees
			// already chosen.
			holder.cBox.setChecked(isSelected.get(position));
			// 搜索经常搜索到已经选择的项,后在选择,会变成不选中,这里加上判断即可,如果已存在在当前用户列表中则不能改变其选择状态.
			if (null != yuanGongList && yuanGongList.size() > 0)
			{
				// Rebuilding an id/name map lets an already-chosen employee show as checked in a
				// new search, even though isSelected was reset to false.
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("id", ((String) list.get(position).get("id")).toString());
				hashMap.put("name", ((String) list.get(position).get("name")).toString());
				if (yuanGongList.contains(hashMap))
				{
					holder.cBox.setChecked(true);
					System.out.println("getview相同的.." + ((String) list.get(position).get("name")).toString());
				}
			}

			return view;
		}
	}

	// 已选择执行人的列表项
	public class ViewHolder2
	{
		public TextView name;

		public ImageView image;

		public TableRow layout;
	}

	/**
	 * Renders yuanGongList directly, so a removal shows after notifyDataSetChanged.
	 */
	public class YuanGongInfoAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public YuanGongInfoAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return yuanGongList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return yuanGongList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder2 holder;
			if (convertView == null)
			{
				holder = new ViewHolder2();
				convertView = mInflater.inflate(R.layout.list_tong_shi, null);
				holder.name = (TextView) convertView.findViewById(R.id.tongShiMainTitle);
				holder.image = (ImageView) convertView.findViewById(R.id.tongShiMainImg);
				holder.layout = (TableRow) convertView.findViewById(R.id.woDeTongShiMainList);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder2) convertView.getTag();
			}
			Map<String, String> hashMap = yuanGongList.get(position);
			holder.name.setText(((String) hashMap.get("name")).toString());
			holder.image.setBackground(getResources().getDrawable(R.drawable.btn_red));
			// The click listener is rebound on every getView, so it always holds the row's current
			// position.
			DeleteView(holder.layout, position);
			return convertView;
		}
	}

	/**
	 * 点击已选择的执行人时,将其从已选择列表中删除
	 * 
	 * @param woDeTongShiMainList
	 * @param position
	 */
	private void DeleteView(View woDeTongShiMainList, final int position)
	{
		woDeTongShiMainList.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Removes by index; removing index 0 from [A, B] leaves [B], and the notify
				// rebinds B's listener with position 0.
				yuanGongList.remove(position);
				yuanGongInfoAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 获取所有执行人的异步加载类
	 */
	private class YuanGongInfoAsyncTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// Relative action path; the optional "name" parameter filters the employee list.
				String url = "/app/common/common/employee-all.action";
				HashMap<String, String> args = new HashMap<String, String>();
				// params[0] is the search text, "" when started from the xuanZhe button.
				if (params.length > 0)
				{
					args.put("name", params[0]);
				}
				String resultStr = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("我分派的任务修改...", resultStr);
				return resultStr;
			}
			catch (Exception e)
			{
				Log.e(getClass().toString(), "初始化失败", e);
				// Returning null on failure leaves onPostExecute to handle a missing response.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				super.onPostExecute(result);
				// Results of superseded queries are discarded so list matches only the latest
				// search text.
				if (this != yuanGongInfoTask)
				{
					return;
				}
				JSONObject json = JsonUtils.getJSONObject(FenPaiRenWuAddActivity.this, result);
				if (!JsonUtils.isReturnRight(FenPaiRenWuAddActivity.this, json))
				{
					return;
				}
				// The reply's "list" array supplies a name and id for each employee, appended in
				// order.
				JSONArray objArray = json.getJSONArray("list");
				for (int i = 0; i < objArray.length(); i++)
				{
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", obj.getString("name"));
					map.put("id", obj.getString("id"));
					list.add(map);
				}
				// init runs after appending so isSelected has a false entry for every new position
				// before the list redraws.
				adapter.init();
				adapter.notifyDataSetChanged();
			}
			catch (Exception e)
			{
				Log.e(getClass().toString(), "初始化错误。", e);
			}
			finally
			{
				// The dialog is closed in all cases, including queries started from the search
				// box, where none was opened.
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	/**
	 * 提交分派任务的异步类
	 */
	private class FenPaiRenWuXAddAsyncTask extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... arg0)
		{
			try
			{
				HttpPostUtil httpPostUtil = new HttpPostUtil("/app/daily/task/mytask/mytask-dispatch.action");
				// Executor ids are joined with commas: chosen ids 12 and 15 give "12,15".
				String ids = "";
				for (int i = 0; i < yuanGongList.size(); i++)
				{
					Map<String, String> map = yuanGongList.get(i);
					if (i != 0)
					{
						ids += "," + map.get("id");
					}
					else
					{
						ids += map.get("id");
					}
				}
				httpPostUtil.addTextParameter("subject", zhuTi.getText().toString());
				httpPostUtil.addTextParameter("contents", neiRong.getText().toString());
				// 指定完成日期必需选择,且加上固定的24:00:00作为指定完成时间提交
				httpPostUtil.addTextParameter("appointTime", wanChengRiQi.getText().toString().trim() + " 24:00:00");
				httpPostUtil.addTextParameter("pri", youXianJi.getSelectedItem().toString());
				httpPostUtil.addTextParameter("executorIds", ids);
				// 读取附件
				for (String path : picPathList)
				{
					File file = new File(path);
					if (file.exists())
					{
						httpPostUtil.addFileParameter("taskFiles", file, FileUtil.getFileNameFromFile(path));
						httpPostUtil.addTextParameter("fileName", FileUtil.getFileNameFromFile(path));
					}
				}
				String resultStr = httpPostUtil.send();
				LogUtil.logDebug("我分派的任务添加", resultStr);
				return resultStr;
			}
			catch (Exception e)
			{
				LogUtil.logError(getClass().toString(), "更新失败", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String resultStr)
		{
			try
			{
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(FenPaiRenWuAddActivity.this, resultStr);
				// A missing reply stops here; the finally block still closes the progress dialog.
				if (null == json)
				{
					return;
				}
				if (!JsonUtils.isReturnRight(FenPaiRenWuAddActivity.this, json))
				{
					return;
				}
				ToastUtil.show("添加成功!");
				Map<String, String> args = new HashMap<String, String>();
				args.put("currentTab", "1");
				// On success the activity returns to tab "1" of the task list.
				ActivityUtil.startActivityClean(FenPaiRenWuAddActivity.this, RenWuGuanLiActivity.class, args);
			}
			catch (Exception e)
			{
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(FenPaiRenWuAddActivity.this, "初始化失败");
			}
			finally
			{
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	@Override
	protected PopupWindow createNewPopupWindow(View view) {
		// The executor popups fill the whole window.
		return new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if (youXianJi != null)
		{
			// The priority item's toString is saved; on restore initYouXianJi compares it with the
			// option ids to choose the selection.
			outState.putString("youXianJi", youXianJi.getSelectedItem().toString());
		}
		else
		{
			outState.putString("youXianJi", "");
		}

		// Ids and names are joined in the same order; restoration splits both on commas and pairs
		// them by index, so both strings must hold the same number of entries.
		String ids = "";
		String names = "";
		for (int i = 0; i < yuanGongList.size(); i++)
		{
			Map<String, String> map = yuanGongList.get(i);
			if (i != 0)
			{
				ids += "," + map.get("id");
				names += "," + map.get("name");
			}
			else
			{
				ids += map.get("id");
				names += map.get("name");
			}
		}
		outState.putString("wanChengRiQi", wanChengRiQi.getText().toString());
		outState.putString("wanChengRiQi", wanChengRiQi.getText().toString());
		outState.putString("zhuTi", zhuTi.getText().toString());
		outState.putString("fenPaiRiQi", fenPaiRiQi.getText().toString());
		outState.putString("neiRong", neiRong.getText().toString());
		// The attachment paths are saved so the file list can be rebuilt after recreation.
		outState.putStringArrayList("picPathList", picPathList);
		outState.putString("ids", ids);
		outState.putString("names", names);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 恢复状态
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// The base restore runs first, then the fields and popups are rebuilt from the saved
		// strings.
		super.onRestoreInstanceState(savedInstanceState);
		try
		{
			initYouXianJi(savedInstanceState.getString("youXianJi"));
			String ids = savedInstanceState.getString("ids");
			String names = savedInstanceState.getString("names");
			// 页面恢复执行人
			yuanGongList.clear();
			if (!StringUtils.isEmpty(ids) && !StringUtils.isEmpty(names))
			{
				String[] idsarr = ids.split(",");
				String[] namearr = names.split(",");
				// Loops over the ids and takes the name at the same index from namearr.
				for (int i = 0; i < idsarr.length; i++)
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", idsarr[i]);
					map.put("name", namearr[i]);
					yuanGongList.add(map);
				}
			}

			wanChengRiQi.setText(savedInstanceState.getString("wanChengRiQi"));
			zhuTi.setText(savedInstanceState.getString("zhuTi"));
			fenPaiRiQi.setText(savedInstanceState.getString("fenPaiRiQi"));
			neiRong.setText(savedInstanceState.getString("neiRong"));
			wanChengRiQi.setText(savedInstanceState.getString("wanChengRiQi"));
			ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList");
			if (chenlieImgs.size() > 0)
			{
				// Saved attachment paths are put on the intent as "fileList" before initFileList
				// runs below.
				getIntent().putStringArrayListExtra("fileList", chenlieImgs);
			}
			// Rebuilds the popups and their listeners, since initActivity skips this when state is
			// being restored.
			initYuanGong();
			initFileList(FenPaiRenWuAddActivity.this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
