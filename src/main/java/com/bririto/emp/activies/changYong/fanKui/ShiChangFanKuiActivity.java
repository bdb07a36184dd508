/*
 * Hosts two tabbed list fragments for feedback items and gives each its own popup search form,
 * both built from the same search_chang_gui layout. initActivity creates the tab host and keeps
 * the XuFanKuiFragment and FanKuiBaoGaoFragment instances in fields, so the search buttons can
 * hand them a map of query parameters through search. Each search window is inflated and wired the
 * first time it is requested. It is then cached in its PopupWindow field and shown again on later
 * requests, so typed values survive between openings. onDestroy dismisses whichever windows were
 * created.
 */
package com.bririto.emp.activies.changYong.fanKui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TableRow;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.ChangYongActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ShiChangFanKuiActivity extends BaseMenuSherlockActionBar {
	
	/**
	 * tab标识
	 */
	public static final String TAB_XU_FANG_KUI = "0";
	public static final String TAB_BAO_GAO = "1";

	/**
	 * 查询的内容
	 */
	private EditText number;
	private EditText title;
	private EditText startDate;
	private EditText endDate;

	/**
	 * 查询界面view
	 */
	private View view;
	/**
	 * Each is null until its show method first builds it, which is why onDestroy and the back
	 * buttons check for null before dismissing.
	 */
	private PopupWindow popupWindowXuFanKui = null;
	private PopupWindow popupWindowBaoGao = null;
	View searchView;

	/**
	 * 非常规报告查询内容
	 */
	private EditText feiChangGuiTitle;

	/**
	 * 声明fragment
	 */
	XuFanKuiFragment changGuiFragment;
	FanKuiBaoGaoFragment feiChangGuiFragment;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates R.menu.back into the action bar; returning true lets the menu be displayed.
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any exception from navigation is logged and shown as a toast instead of propagating, and
		// the base implementation still runs for every item afterwards.
		try {
			switch (item.getItemId()) {
				case R.id.menuSearch:
					break;
				case R.id.menuBack:
					// Back restarts ChangYongActivity through startActivityClean with no extra
					// arguments.
					ActivityUtil.startActivityClean(this,
							ChangYongActivity.class, null);
					break;
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁弹出框
		if (popupWindowXuFanKui != null) {
			popupWindowXuFanKui.dismiss();
		}
		if (popupWindowBaoGao != null) {
			popupWindowBaoGao.dismiss();
		}
	}

	/**
	 * 弹出报告查询界面
	 */
	private void showBaoGaoSearchWindow() {
		// The window is built only on the first call; later calls go straight to showPopupWindow
		// with the cached window and the text left in its fields.
		if (popupWindowBaoGao == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.search_chang_gui, null);

			// 初始化查询项目
			feiChangGuiTitle = (EditText) view.findViewById(R.id.title);
			// The shared layout also holds number and date rows. Hiding them leaves only the title
			// row visible for report searches.
			TableRow numberLayout = (TableRow)view.findViewById(R.id.numberLayout);
			numberLayout.setVisibility(View.GONE);
			
			TableRow startDateLayout = (TableRow)view.findViewById(R.id.startDateLayout);
			startDateLayout.setVisibility(View.GONE);
			
			TableRow endDateLayout = (TableRow)view.findViewById(R.id.endDateLayout);
			endDateLayout.setVisibility(View.GONE);

			// 日期选择
			final EditText startDate = (EditText) view.findViewById(R.id.startDate);
			startDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The picker opens on the current date; Calendar.MONTH is zero-based,
						// which matches what DatePickerDialog expects.
						final Calendar c = Calendar.getInstance();
						int mYear = c.get(Calendar.YEAR);
						int mMonth = c.get(Calendar.MONTH);
						int mDay = c.get(Calendar.DAY_OF_MONTH);

						DatePickerDialog datePickerDialog = new DatePickerDialog(
								ShiChangFanKuiActivity.this,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view,
														  int year, int monthOfYear,
														  int dayOfMonth) {
										// monthOfYear is zero-based, hence the +1. Numbers are not
										// zero-padded, so month index 0 and day 7 give year-1-7.
										startDate.setText(new StringBuilder()
												.append(year).append("-")
												.append((monthOfYear + 1))
												.append("-").append(dayOfMonth)
												.toString());
									}
								}, mYear, mMonth, mDay);
						datePickerDialog.show();
					} catch (Exception e) {
						Log.e(getClass().toString(), "选择开始时间出错", e);
					}
				}
			});

			// 返回操作
			Button backButton = (Button) view.findViewById(R.id.backButton);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindowBaoGao != null) {
						popupWindowBaoGao.dismiss();
					}
				}
			});

			// 清空内容操作
			Button cleanButton = (Button) view.findViewById(R.id.cleanButton);
			cleanButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 清空内容
					feiChangGuiTitle.setText("");
				}
			});

			// 查询操作
			Button searchButton = (Button) view.findViewById(R.id.searchButton);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only reportTitle is sent, taken exactly as typed and empty if the field is
					// blank. The window closes after the fragment's search call returns.
					Map<String, String> argsFrom = new HashMap<String, String>();
					// 查询参数
					argsFrom.put("reportTitle", feiChangGuiTitle.getText()
							.toString());

					feiChangGuiFragment.search(argsFrom);
					popupWindowBaoGao.dismiss();
				}
			});

			// Storing the window here is what makes the null check above skip rebuilding on the
			// next call.
			popupWindowBaoGao = createNewPopupWindow(view);
		}
		showPopupWindow(popupWindowBaoGao);
	}

	/**
	 * 弹出需反馈查询界面
	 */
	private void showXuFanKuiSearchWindow() {
		// Same lazy build as the report window, but here all four query fields stay visible and
		// are stored in fields.
		if (popupWindowXuFanKui == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.search_chang_gui, null);
			// 初始化查询项目
			number = (EditText) view.findViewById(R.id.number);
			title = (EditText) view.findViewById(R.id.title);

			// 日期选择
			startDate = (EditText) view.findViewById(R.id.startDate);
			startDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Calendar c = Calendar.getInstance();
						int mYear = c.get(Calendar.YEAR);
						int mMonth = c.get(Calendar.MONTH);
						int mDay = c.get(Calendar.DAY_OF_MONTH);

						DatePickerDialog datePickerDialog = new DatePickerDialog(
								ShiChangFanKuiActivity.this,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view,
														  int year, int monthOfYear,
														  int dayOfMonth) {
										startDate.setText(new StringBuilder()
												.append(year).append("-")
												.append((monthOfYear + 1))
												.append("-").append(dayOfMonth)
												.toString());
									}
								}, mYear, mMonth, mDay);
						datePickerDialog.show();
					} catch (Exception e) {
						Log.e(getClass().toString(), "选择开始车时间出错", e);
					}
				}
			});
			endDate = (EditText) view.findViewById(R.id.endDate);
			endDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Calendar c = Calendar.getInstance();
						int mYear = c.get(Calendar.YEAR);
						int mMonth = c.get(Calendar.MONTH);
						int mDay = c.get(Calendar.DAY_OF_MONTH);

						DatePickerDialog datePickerDialog = new DatePickerDialog(
								ShiChangFanKuiActivity.this,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view,
														  int year, int monthOfYear,
														  int dayOfMonth) {
										// Same unpadded year-month-day format as the start date,
										// with the month shifted from zero-based.
										endDate.setText(new StringBuilder()
												.append(year).append("-")
												.append((monthOfYear + 1))
												.append("-").append(dayOfMonth)
												.toString());
									}
								}, mYear, mMonth, mDay);
						datePickerDialog.show();
					} catch (Exception e) {
						Log.e(getClass().toString(), "选择结束时间出错", e);
					}
				}
			});

			// 返回操作
			Button backButton = (Button) view.findViewById(R.id.backButton);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindowXuFanKui != null) {
						popupWindowXuFanKui.dismiss();
					}
				}
			});

			// 清空内容操作
			Button cleanButton = (Button) view.findViewById(R.id.cleanButton);
			cleanButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 清空内容
					number.setText("");
					title.setText("");
					// Clearing sets both dates to empty strings, so the next search sends empty
					// beginDate and endDate values.
					startDate.setText("");
					endDate.setText("");
					LogUtil.logDebug("", "清空查询条件");
				}
			});

			// 查询操作
			Button searchButton = (Button) view.findViewById(R.id.searchButton);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> argsFrom = new HashMap<String, String>();
					// 查询参数
					argsFrom.put("promotionNumber", number.getText().toString());
					argsFrom.put("promotionTitle", title.getText().toString());
					argsFrom.put("beginDate", startDate.getText().toString());
					argsFrom.put("endDate", endDate.getText().toString());
					changGuiFragment.search(argsFrom);
					// Dismissing closes the window, but the cached instance keeps its text for the
					// next opening.
					popupWindowXuFanKui.dismiss();
				}
			});

			popupWindowXuFanKui = createNewPopupWindow(view);
		}
		showPopupWindow(popupWindowXuFanKui);
	}

	@Override
	protected void setLayoutResID() {
		// Supplies the screen layout by assigning the inherited layoutResID field.
		this.layoutResID = R.layout.activity_liu_cheng_ren_wu;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// The tabs are built only when the base class reports they are not yet initialized;
			// otherwise any saved state is handed to loadTabHost. The add order places the
			// need-feedback tab first and the report tab second.
			if (!isInitTab()) {
				initTabHost();
				changGuiFragment = new XuFanKuiFragment();
				addTabItem("需反馈", "需反馈", changGuiFragment);
				feiChangGuiFragment = new FanKuiBaoGaoFragment();
				addTabItem("反馈报告", "反馈报告", feiChangGuiFragment);
				finishInitTabHost();
			} else {
				if (savedInstanceState != null) {
					loadTabHost(savedInstanceState);
				}
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化失败。", e);
			ToastUtil.show("初始化失败");
		}
	}

}
