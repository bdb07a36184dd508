/*
 * Builds the main screen from the daily-work item list. On a fresh start only, it opens the menu
 * drawer, starts TongZhiService, and uploads any files in AppConstants.tmp_url.
 * uploadFilesAsyncTask zips every entry of tmp_url into a randomly named archive under zip_log_url
 * and posts it to the server. When the reply parses and passes JsonUtils.isReturnRight, a separate
 * thread copies everything in zip_log_url into log_url, then deletes tmp_url and zip_log_url. The
 * drawer's visibility is saved under "isShown" and read back in initActivity.
 */
package com.bririto.emp.activies;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.AppConstants;
import com.bririto.core.util.FileUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.core.util.ZipUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.riChang.RiChangGongZuoActivity;
import com.bririto.emp.services.TongZhiService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class MainActivity extends BaseMenuSherlockActionBar
{

	@Override
	public void setLayoutResID()
	{
		this.layoutResID = R.layout.activity_main;
	}

	@Override
	public void initActivity(Bundle savedInstanceState)
	{
		// The items come from RiChangGongZuoActivity and are placed into the mainListOne container
		// by the base class helper.
		List<Map<String, Object>> list = RiChangGongZuoActivity.initRiChangGongZuo(this);
		this.packListItemFragment(list, R.id.mainListOne);
		// A non-null bundle means the activity is being recreated, so the drawer reopens only if
		// it was visible. The log upload and the service start are skipped, so they run once per
		// fresh launch.
		if (savedInstanceState != null)
		{
			Boolean isShown = savedInstanceState.getBoolean("isShown");
			if (isShown)
				this.toggleMenu();
		} else
		{
			this.toggleMenu();
			this.CheckLogFile();
			startService(new Intent(this, TongZhiService.class));
		}
	}

	private void CheckLogFile()
	{
		// listFiles returns null when the directory is missing or unreadable, so both null and an
		// empty directory skip the upload.
		File[] tmp_file = new File(AppConstants.tmp_url).listFiles();
		if (tmp_file != null && tmp_file.length > 0)
		{

			System.out.println("执行上传------");
			new uploadFilesAsyncTask().execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// If mMenuDrawer is still null, no "isShown" is stored, and getBoolean later yields false,
		// leaving the drawer closed.
		if (mMenuDrawer != null)
			outState.putBoolean("isShown", mMenuDrawer.isMenuVisible());
	}

	private class uploadFilesAsyncTask extends AsyncTask<String, String, String>
	{// 日志上传异步任务

		/**
		 * 压缩并上传日志文件
		 */
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// 上传日志文件
				File[] tmp_file = new File(AppConstants.tmp_url).listFiles();
				if (tmp_file != null && tmp_file.length > 0)
				{
					// 压缩文件
					String rec_fileName = UUID.randomUUID().toString() + ".zip";
					String zipUrl = AppConstants.zip_log_url + rec_fileName;
					File file = new File(zipUrl);
					List<File> tmp_filelist = new ArrayList<File>();
					for (int i = 0; i < tmp_file.length; i++)
					{
						tmp_filelist.add(tmp_file[i]);
					}

					// Parent directories are created first so zipFiles can write into a
					// zip_log_url that does not exist yet.
					if (!file.exists())
						file.getParentFile().mkdirs();
					ZipUtil.zipFiles(tmp_filelist, file);// 压缩完成

					System.out.println("压缩完-------");

					// 上传zip文件
					if (file.exists())
					{
						// 服务器地址
						HttpPostUtil httpPostUtil = new HttpPostUtil(
								"/app/sale/huiYuan/softWare-log.action");
						httpPostUtil.addFileParameter("file", file,
								FileUtil.getFileNameFromFile(zipUrl));
						httpPostUtil.addTextParameter("fileName",
								FileUtil.getFileNameFromFile(zipUrl));
						// The raw reply goes to onPostExecute. A missing archive or any exception
						// makes the method return null instead.
						String result = httpPostUtil.send();
						System.out.println("uploadFiles" + result);
						return result;
					} else
					{
						System.out.println("压缩失败文件不存在");
					}

				}
			} catch (Exception e)

			{
				LogUtil.logError(getClass().toString(), "会员添加添加前置出错", e);
			}
			return null;

		}

		/**
		 * 上传成功后归档日志文件
		 */
		@Override
		protected void onPostExecute(String resultStr)
		{
			try
			{
				super.onPostExecute(resultStr);
				System.out.println("onPostExecute" + resultStr);
				// A null result means nothing was uploaded, so tmp_url keeps its files and
				// CheckLogFile finds them again on the next fresh launch.
				if (resultStr != null)
				{
					JSONObject json = JsonUtils.getJSONObject(MainActivity.this,
							resultStr);
					if (json == null)
						return;
					if (!JsonUtils.isReturnRight(MainActivity.this, json))
						return;
					// Copying and deleting run on a plain thread to keep file I/O off the UI
					// thread. An unreadable file or directory returns early and skips both
					// deletions.
					new Thread((new Runnable()
					{
						@Override
						public void run()
						{
							// 移动log文件
							try
							{
								new File(AppConstants.log_url).mkdirs();
								File[] tmp_file = new File(
										AppConstants.zip_log_url).listFiles();
								String sourceDir = "", targetDir = "";
								for (int i = 0; i < tmp_file.length; i++)
								{
									if (tmp_file[i].isFile())
									{
										if (!tmp_file[i].canRead())
										{
											System.out.println("文件不可读--------------");
											return;
										}
										FileUtil.copyFile(tmp_file[i], new File(
												AppConstants.log_url
														+ tmp_file[i].getName()));
									}

									if (tmp_file[i].isDirectory())
									{

										if (!tmp_file[i].canRead())
										{
											System.out.println("目录不可读--------------");
											return;
										}
										sourceDir = AppConstants.zip_log_url
												+ File.separator
												+ tmp_file[i].getName();
										targetDir = AppConstants.log_url
												+ File.separator
												+ tmp_file[i].getName();
										FileUtil.copyDirectiory(sourceDir, targetDir);
									}
								}
								// 递归删除tmp文件夹和zip_log文件夹
								FileUtil.RecursionDeleteFile(new File(
										AppConstants.tmp_url));
								FileUtil.RecursionDeleteFile(new File(
										AppConstants.zip_log_url));
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}))
							.start();

				}
			} catch (Exception e)
			{
				LogUtil.logError(getClass().toString(), "文件操作错误", e);
				ToastUtil.show("文件操作错误。");
			}
		}
	}

}
