/*
 * Builds the shared side menu and sends every menu tap through one static handler. getInitMenuView
 * inflates the menu layout and sets the welcome text and version label. It then attaches a click
 * listener to each of eight entries, and each listener passes the tapped view, the host activity
 * and a target activity class to setItem. setItem finishes every tracked activity except the host
 * and removes them from Constants.activityList. It then highlights the tapped view, starts the
 * target, and records the view and a background drawable in Constants.
 */
package com.bririto.core.activity;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.Constants;
import com.bririto.core.util.LogUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.BaiFangGuanLiActivity;
import com.bririto.emp.activies.changYong.ChangYongActivity;
import com.bririto.emp.activies.gengDuo.GengDuoGongNengActivity;
import com.bririto.emp.activies.keHu.KeHuGuanLiActivity;
import com.bririto.emp.activies.liuCheng.LiuChengRenWuActivity;
import com.bririto.emp.activies.riChang.RiChangGongZuoActivity;
import com.bririto.emp.activies.tongShi.TongShiActivity;
import com.bririto.emp.activies.zongHe.ZongHeChaXunActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 仅仅是菜单栏
 */
public abstract class BaseMenuOnlySherlockActionBar extends BaseSherlockActionBar
{

	/**
	 * 获取menu的view
	 */
	@Override
	protected View getMenuView()
	{
		// Passes this activity as the host, so a menu tap finishes every other tracked activity
		// but keeps this one.
		return getInitMenuView(this);
	}

	/**
	 * 静态方法，初始化MenuView
	 */
	public static View getInitMenuView( final Activity thisActivity )
	{
		// Inflated without a parent, so the returned view is not attached to anything until the
		// caller places it.
		final View mainMenuLayout = LayoutInflater.from(thisActivity).inflate(R.layout.activity_main_menu, null);
		// 设置姓名
		TextView empName = (TextView)mainMenuLayout.findViewById(R.id.mainMenuEmpName);
		// The name comes from CommonsUtil.getCurrentEmp() each time the menu is built, so it
		// reflects the employee at build time.
		empName.setText("欢迎您，" + CommonsUtil.getCurrentEmp());

		TextView banBanText = (TextView)mainMenuLayout.findViewById(R.id.banBanText);
		banBanText.setText("v 1.1.0");

		// 流程任务
		View liuChengRenWuLayout = mainMenuLayout.findViewById(R.id.liuChengRenWu);
		liuChengRenWuLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Any exception from creating the target or from setItem is caught and logged
				// here, so a failed tap leaves the current screen and the menu in place.
				try
				{
					setItem(v, thisActivity, new LiuChengRenWuActivity().getClass());
				}
				catch( Exception e )
				{
					// getClass() here is the anonymous listener's class, so the log tag names the
					// inner class, not the host activity.
					Log.e(getClass().toString(), "访问流程任务失败。", e);
				}
			}
		});

		// 日常工作
		View riChangGongZuo = mainMenuLayout.findViewById(R.id.riChangGongZuo);
		// Only this entry gets a background at build time, and it is the same drawable that
		// setItem stores in Constants.backgroundInt.
		riChangGongZuo.setBackgroundResource(R.drawable.desktop_leftbg_i5);
		riChangGongZuo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				try
				{
					setItem(v, thisActivity, new RiChangGongZuoActivity().getClass());
				}
				catch( Exception e )
				{
					Log.e(getClass().toString(), "访问日常工作失败。", e);
				}
			}
		});

		// 常用申报
		View changYongShenBao = mainMenuLayout.findViewById(R.id.changYongShenBao);
		changYongShenBao.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				try
				{
					setItem(v, thisActivity, new ChangYongActivity().getClass());
				}
				catch( Exception e )
				{
					Log.e(getClass().toString(), "访问常用申报失败。", e);
				}
			}
		});

		// 客户管理
		View keHuGuanLi = mainMenuLayout.findViewById(R.id.keHuGuanLi);
		keHuGuanLi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				try
				{
					setItem(v, thisActivity, new KeHuGuanLiActivity().getClass());
				}
				catch( Exception e )
				{
					Log.e(getClass().toString(), "访问客户管理失败。", e);
				}
			}
		});

		// 拜访管理
		View baiFangGuanli = mainMenuLayout.findViewById(R.id.baiFangGuanli);
		baiFangGuanli.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				try
				{
					setItem(v, thisActivity, new BaiFangGuanLiActivity().getClass());
				}
				catch( Exception e )
				{
					Log.e(getClass().toString(), "访问拜访管理失败。", e);
				}
			}
		});

		// 我的同事
		View woDeTongShi = mainMenuLayout.findViewById(R.id.woDeTongShiLayout);
		woDeTongShi.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				try
				{
					setItem(v, thisActivity, new TongShiActivity().getClass());
				}
				catch( Exception e )
				{
					Log.e(getClass().toString(), "访问我的同事失败。", e);
				}
			}
		});

		// 综合查询
		View zongHeChaXun = mainMenuLayout.findViewById(R.id.zongHeChaXunLayout);
		zongHeChaXun.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				try
				{
					setItem(v, thisActivity, new ZongHeChaXunActivity().getClass());
				}
				catch( Exception e )
				{
					Log.e(getClass().toString(), "初始化综合查询失败。", e);
				}
			}
		});

		// 更多功能
		View gengDuoGongNeng = mainMenuLayout.findViewById(R.id.gengDuoGongNeng);
		gengDuoGongNeng.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				try
				{
					setItem(v, thisActivity, new GengDuoGongNengActivity().getClass());
				}
				catch( Exception e )
				{
					Log.e(getClass().toString(), "访问更多功能失败。", e);
				}
			}
		});

		return mainMenuLayout;
	}

	/**
	 * 点击每个Item进行响应
	 * 1.结束除当前以外的所有Activity
	 * 2.激活选定的item activity
	 * 3.变换背景色
	 * 4.将当前View保存到Constants
	 */
	public static void setItem( final View v, final Activity context, final Class<?> cls )
	{

		LogUtil.logDebug("侧边栏启动，title=" + context.getTitle());
		// 把其他activity都结束
		List<Activity> needRemoveActivity = new ArrayList<Activity>();
		// Finishing and removing happen in two passes, so activityList is not changed while the
		// for-each loop is still walking it.
		for( Activity activity : Constants.activityList )
		{
			// The comparison is by identity. For example, with the list [A, B, host], A and B are
			// finished and removed and the size drops to 1.
			if( activity != context )
			{
				LogUtil.logDebug("结束activity  title=" + activity.getTitle() + ",class="
						+ activity.getClass().toString());
				activity.finish();
				needRemoveActivity.add(activity);

			}
		}
		for( Activity activity : needRemoveActivity )
		{
			// remove returns false if the entry is already gone. That result is only logged and
			// does not stop the loop.
			boolean isSuccess = Constants.activityList.remove(activity);
			LogUtil.logDebug("移除activity  title=" + activity.getTitle() + " " + isSuccess);
		}

		// 激活选定actvity
		LogUtil.logDebug("当前activity总数=" + Constants.activityList.size());
		// Highlights the tapped entry with the light_dark colour before the next activity opens.
		v.setBackgroundResource(R.color.light_dark);

		ActivityUtil.startActivityClean(context, cls, null);
		// 存储View信息到Constants
		Constants.needChangeBackgroundView = v;
		Constants.backgroundInt =R.drawable.desktop_leftbg_i5;
	}

}
