/*
 * Lets the signed-in employee view and edit their own contact details and avatar, then post them
 * back to the server. On a fresh start GeRenInfoAsyncTask fetches the profile and fills the views
 * and picurl. Tapping the avatar opens a popup to view the current picture, pick an image or take
 * a photo. onActivityResult turns the result into a new local file whose path is kept in
 * newPicurl. The save menu item runs GeRenUpdateAsyncTask, which sends the edited fields plus that
 * file, and the save/restore pair carries fields and pending paths across recreation.
 */
package com.bririto.emp.activies.gengDuo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.activity.CrashApplication;
import com.bririto.core.image.ImageDetailActivity;
import com.bririto.core.image.cache.Images;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.AppConstants;
import com.bririto.core.util.BitmapUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.FileUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.GuangXuanWuLiaoActivity;
import com.bririto.emp.activies.tongShi.TongXunLuXiangQingActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiuGaiGeRenActivity extends BaseMenuSherlockActionBar {
	private TextView nameView;
	private TextView departmentView;
	private TextView jobView;
	private EditText emailView;
	private EditText telphoneView;
	private EditText phoneView;
	private ImageView picView;
	private LinearLayout layout;
	
	/**
	 * Extension-number field, filled from and sent as "fenJi".
	 */
	private EditText fenJiView;

	/**
	 * Server-relative avatar path from the "imgUrl" response field; it is placed after host plus
	 * "/bririto" to build the download URL, so it is expected to start with a slash.
	 */
	private String picurl;
	/**
	 * Absolute path of a locally prepared avatar awaiting upload; empty or null means the server
	 * picture is current, and this choice drives the view popup, the upload and the restore logic.
	 */
	private String newPicurl;
	/***
	 * 拍照生成的文件
	 */
	private File takePicFile;
	/**
	 * Bitmap last returned by BitmapUtil.initPic and shown in picView.
	 */
	private Bitmap initPic;
	/**
	 * 压缩压缩后文件
	 */
	private File ysTakePicFile;
	/***
	 * 拍照文件路径
	 */
	private String takePicFilePath;
	/**
	 * Request codes for startActivityForResult; they are unboxed when compared with the int
	 * requestCode in onActivityResult.
	 */
	private static final Integer CHOOSE_IMG = 0;
	private static final Integer TAKE_IMG = 1;
	private static final Integer DELETE_IMG = 2;

	public XiuGaiGeRenActivity() {
	}

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_ge_ren_xin_xi;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			System.out.println("initActivityinitActivityinitActivity");
			layout = (LinearLayout) findViewById(R.id.tongXunLuXiangQingLayout);
			nameView = (TextView) findViewById(R.id.tongXunLuXiangQingName);
			departmentView = (TextView) findViewById(R.id.tongXunLuXiangQingDepartment);
			jobView = (TextView) findViewById(R.id.tongXunLuXiangQingJob);
			emailView = (EditText) findViewById(R.id.tongXunLuXiangQingEmail);
			picView = (ImageView) findViewById(R.id.tongXunLuXiangQingYaSuoPic);
			phoneView = (EditText) findViewById(R.id.tongXunLuXiangQingYiDong);
			telphoneView = (EditText) findViewById(R.id.tongXunLuXiangQingGuHua);
			fenJiView = (EditText) findViewById(R.id.fenJi);
			// Set on every creation from CommonsUtil rather than the server, so
			// onSaveInstanceState does not store it.
			nameView.setText(CommonsUtil.getCurrentEmp());
			// 点击头像弹出查看/选图/拍照菜单
			picView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						View popupView = LayoutInflater.from(
								CrashApplication.getInstance()).inflate(
								R.layout.view_pic_take_choose, null);
						// The popup is as wide as the screen and as tall as its content.
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int screenWidth = dm.widthPixels;
						final PopupWindow popupWindow = new PopupWindow(
								popupView, screenWidth,
								LayoutParams.WRAP_CONTENT);
						final TextView itemBack = (TextView) popupView
								.findViewById(R.id.itemBack);
						itemBack.setText("查看");
						itemBack.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									popupWindow.dismiss();
									// With no pending local image the server picture is shown; the
									// URL is built the same way as in LoadImage. Images.imageUrls
									// and imageTitles are static fields, the handoff to
									// ImageDetailActivity.
									if (StringUtils.isEmpty(newPicurl)) {
										String imgUrl = "http://"
												+ CommonsUtil
														.getSharedPreferencesVal(
																"URL_HOST_KEY",
																"")
												+ "/bririto"
												+ picurl
												+ "?JSESSIONID="
												+ CommonsUtil
														.getSharedPreferencesVal(
																"SESSION_ID_KEY",
																"");
										Images.imageUrls = new String[] { imgUrl };
										Images.imageTitles = new String[] { "" };
										Intent i = new Intent(
												XiuGaiGeRenActivity.this,
												ImageDetailActivity.class);
										i.putExtra("extra_image", 0);
										startActivity(i);
									} else {
										// A pending local image is opened with SHOW_DELETE and for
										// result DELETE_IMG, so the viewer can report a deletion
										// back to onActivityResult.
										Images.imageUrls = new String[] { newPicurl };
										Images.imageTitles = new String[] { "1" };
										Intent intent = new Intent(
												XiuGaiGeRenActivity.this,
												ImageDetailActivity.class);
										intent.putExtra("extra_image", 0);
										intent.putExtra("SHOW_DELETE", true);
										startActivityForResult(intent,
												DELETE_IMG);
									}
								} catch (Exception e) {
									LogUtil.logError(getClass().toString(),
											"查看失败", e);
									ToastUtil.show("查看失败");
								}
							}
						});
						final TextView itemChossePic = (TextView) popupView
								.findViewById(R.id.itemChossePic);
						itemChossePic.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Asks any content provider for an openable image; the
									// returned Uri is resolved to a file path under CHOOSE_IMG.
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT);
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									intent.setType("image/*");
									intent.putExtra("return-data", true);
									startActivityForResult(intent, CHOOSE_IMG);
									popupWindow.dismiss();
								} catch (Exception e) {
									LogUtil.logError(getClass().toString(),
											"初始失败", e);
									ToastUtil.show("初始失败");
								}
							}
						});
						final TextView itemTakePic = (TextView) popupView
								.findViewById(R.id.itemTakePic);
						itemTakePic.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									takePic();
									popupWindow.dismiss();
								} catch (Exception e) {
									LogUtil.logError(getClass().toString(),
											"初始化拍照失败", e);
									ToastUtil.show("初始化拍照失败");
								}
							}
						});
						// Not focusable and touchable outside, with a background drawable set, so
						// a tap outside dismisses it. It is anchored to the bottom of the window
						// holding layout.
						popupWindow.setFocusable(false);
						popupWindow.setOutsideTouchable(true);
						popupWindow.setBackgroundDrawable(CrashApplication
								.getInstance().getResources()
								.getDrawable(R.drawable.desktop_leftbg));
						popupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "初始化失败", e);
						ToastUtil.show(XiuGaiGeRenActivity.this, "初始化失败");
					}
				}
			});
			// 第一次初始化才去加载服务器数据(第一次未后台服务中被KIll)
			if (savedInstanceState == null) {
				// The dialog is closed in the task's onPostExecute finally block, whatever the
				// outcome.
				ActivityUtil.showAlertDialog(this);
				new GeRenInfoAsyncTask().execute();
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化失败", e);
			ToastUtil.show(this, "初始化失败");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			// Both ids are checked independently, then the event still goes to the base class.
			if (itemId == R.id.menuBack) {
				finishActivity();
			}
			if (itemId == R.id.menuSave) {
				// Save shows a blocking dialog that GeRenUpdateAsyncTask closes when it finishes.
				ActivityUtil.showAlertDialog(this);
				new GeRenUpdateAsyncTask().execute();
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The camera writes straight into takePicFile via EXTRA_OUTPUT. Any result other than
			// 0 (RESULT_CANCELED) is treated as success.
			if (requestCode == TAKE_IMG) {
				if (resultCode != 0) {
					// The photo is shown from BitmapUtil.initPic and newPicurl points at
					// ysTakePicFile; the uncompressed original is then deleted, so only the "-ys"
					// copy remains for upload.
					if (takePicFile != null && takePicFile.exists()) {
						initPic = BitmapUtil.initPic(takePicFile,
								ysTakePicFile);
						picView.setImageBitmap(initPic);
						newPicurl = ysTakePicFile.getAbsolutePath().toString();
						// 删除未压缩前的文件
						takePicFile.delete();
					} else {
						// This branch only rebuilds takePicFile from the saved path and logs; no
						// image is displayed and newPicurl is left unchanged.
						if (StringUtils.isEmpty(takePicFilePath)) {
							LogUtil.logDebug(getClass().toString(),
									"takePicFilePath empty 为空");
						} else {
							takePicFile = new File(takePicFilePath);
							if (!takePicFile.exists()) {
								LogUtil.logDebug(getClass().toString(),
										"takePicFile拍照图片不存在");
							}
						}
					}
				}
			} else if (requestCode == CHOOSE_IMG) {
				if (data != null) {
					Uri uri = data.getData();
					String path = FileUtil.getPath(this, uri);
					if (StringUtils.isEmpty(path)) {
						ToastUtil.show("不存在的文件路径");
					} else {
						takePicFile = new File(path);
						if (!takePicFile.exists()) {
							ToastUtil.show("不存在的文件");
						} else {
							// The target gets a fresh name: "ys-" plus a random UUID plus the
							// extension that FileUtil.getFileTypeFromFile reports for the picked
							// file. mkdirs creates the images folder on first use. Unlike the
							// camera path, the picked original is not deleted.
							ysTakePicFile = new File(Environment
									.getExternalStorageDirectory()
									+ "/bririto/images/ys-"
									+ UUID.randomUUID().toString()
									+ "."
									+ FileUtil.getFileTypeFromFile(path));
							ysTakePicFile.getParentFile().mkdirs();
							initPic = BitmapUtil.initPic(takePicFile,
									ysTakePicFile);
							picView.setImageBitmap(initPic);
							newPicurl = ysTakePicFile.getAbsolutePath()
									.toString();
						}
					}
				}
			}else if (requestCode == DELETE_IMG){
				// The viewer returns the deleted image index in "extra_image", defaulting to -2
				// when missing; only index 0 with a pending local image counts.
				if(data != null){
					if(data.hasExtra("extra_image")){
						int deleteImgIndex=data.getIntExtra("extra_image", -2);
						if(deleteImgIndex == 0&& newPicurl != null){
							// Removes the local file and shows the placeholder only if it still
							// exists. newPicurl is cleared either way, so the next save uploads no
							// picture and the server avatar is reloaded when known.
							File file=  new File(newPicurl);
							if(file.exists()){
								file.delete();
								picView.setImageResource(R.drawable.nopic);
								
							}
							newPicurl = null;
							if(!StringUtils.isEmpty(picurl)){
								LoadImage();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "保存图片失败", e);
		}
	}

	/**
	 * Loads the profile: posts an empty parameter map and returns the raw response, or null if the
	 * request throws.
	 */
	private class GeRenInfoAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... param) {
			String result = null;
			try {
				String url = "/app/daily/empinfo/editempinfo/editempinfo-edit-ui.action";
				Map<String, String> map = new HashMap<String, String>();
				result = HttpUtils.httpPost(url, map);
				LogUtil.logDebug("个人信息", result);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				// JsonUtils returns null for an unusable response, and isReturnRight rejects a
				// failed reply; both end early, leaving the views untouched.
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(
						XiuGaiGeRenActivity.this, resultStr);
				if (json == null) {
					return;
				}
				boolean isReturnRight = JsonUtils.isReturnRight(
						XiuGaiGeRenActivity.this, json);
				if (!isReturnRight) {
					return;
				}
				// Only the first "empinfo" entry is used. getString throws on a missing key, so
				// fields after it stay unset; the catch logs and finally closes the dialog.
				JSONArray jsonArray = json.getJSONArray("empinfo");
				JSONObject object = jsonArray.optJSONObject(0);
				emailView.setText(object.getString("email"));
				phoneView.setText(object.getString("mobileTel"));
				telphoneView.setText(object.getString("telephone"));
				jobView.setText(object.getString("job"));
				departmentView.setText(object.getString("department"));
				fenJiView.setText(object.getString("fenJi"));
				picurl = object.getString("imgUrl");
				if (!StringUtils.isEmpty(picurl)) {
					LoadImage();
				}
			} catch (Exception ex) {
				Log.e(TongXunLuXiangQingActivity.class.toString(), "查看通讯录详情失败。", ex);
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	/**
	 * Saves the profile as a multipart post of the four editable fields, the current employee id
	 * and, when present, the new avatar.
	 */
	private class GeRenUpdateAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... param) {
			String result = null;
			try {
				String url = "/app/daily/empinfo/editempinfo/editempinfo-edit.action";
				HttpPostUtil postUtil = new HttpPostUtil(url);
				// The EditText values are read when doInBackground runs, so edits made after
				// pressing save can still be included.
				postUtil.addTextParameter("telephone", telphoneView.getText()
						.toString());
				postUtil.addTextParameter("email", emailView.getText()
						.toString());
				postUtil.addTextParameter("fenJi", fenJiView.getText()
						.toString());
				postUtil.addTextParameter("mobileTel", phoneView.getText()
						.toString());
				postUtil.addTextParameter("id", CommonsUtil.getCurrentEmpId());
				// The file is attached as "fimg" only when newPicurl is set and the file still
				// exists. "fimgName" carries the same file name as a text field.
				if (!StringUtils.isEmpty(newPicurl)) {
					File file = new File(newPicurl);
					if (file.exists()) {
						postUtil.addFileParameter("fimg", file, FileUtil
								.getFileNameFromFile(newPicurl));
						postUtil.addTextParameter("fimgName", FileUtil
								.getFileNameFromFile(newPicurl));
					}
				}
				result = postUtil.send();
				LogUtil.logDebug("个人信息", result);
			} catch (Exception e) {
				LogUtil.logError(GuangXuanWuLiaoActivity.class.toString(),
						"保存失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(
						XiuGaiGeRenActivity.this, resultStr);
				if (json == null) {
					return;
				}
				boolean isReturnRight = JsonUtils.isReturnRight(
						XiuGaiGeRenActivity.this, json);
				// On success the user is told and taken to GengDuoGongNengActivity through
				// ActivityUtil.startActivityClean with no extras.
				if (!isReturnRight) {
					return;
				} else {
					ToastUtil.show("更新成功!");
					ActivityUtil.startActivityClean(XiuGaiGeRenActivity.this,
							GengDuoGongNengActivity.class, new HashMap<>());
				}
			} catch (Exception ex) {
				Log.e(TongXunLuXiangQingActivity.class.toString(), "查看通讯录详情失败。", ex);
			} finally {
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	private void LoadImage() {
		try {
			ImageLoader
					.getInstance()
					.displayImage(
							"http://"
									+ CommonsUtil.getSharedPreferencesVal(
											"URL_HOST_KEY", "")
									+ "/bririto"
									+ picurl
									+ "?JSESSIONID="
									+ CommonsUtil.getSharedPreferencesVal(
											"SESSION_ID_KEY", ""),
							picView, AppConstants.getDisplayImageOptions(),
							new BitmapUtil.AnimateFirstDisplayListener());
		} catch (Exception ex) {
			// The log message includes the employee name currently in nameView.
			Log.e(TongXunLuXiangQingActivity.class.toString(), "读取："
					+ nameView.getText() + "头像缩略图失败。", ex);
		}
	}

	private void takePic() {
		try {
			// One UUID names both files, "<uuid>.jpg" for the camera output and "<uuid>-ys.jpg"
			// for the copy, both under the images folder on external storage.
			String fileName = UUID.randomUUID().toString();
			takePicFilePath = Environment.getExternalStorageDirectory()
					+ "/bririto/images/" + fileName + ".jpg";
			takePicFile = new File(takePicFilePath);
			LogUtil.logDebug("拍照的图片=" + takePicFile.getAbsolutePath());
			ysTakePicFile = new File(Environment.getExternalStorageDirectory()
					+ "/bririto/images/" + fileName + "-ys.jpg");
			Log.e("保存的图片", takePicFile.getAbsolutePath());
			// The folder and an empty file are created before the camera is launched, so the Uri
			// passed as EXTRA_OUTPUT points at an existing path.
			if (!takePicFile.exists()) {
				takePicFile.getParentFile().mkdirs();
				takePicFile.createNewFile();
			}
			// The paths are kept in fields, and in the saved state, so onActivityResult can find
			// the photo after the camera returns.
			Uri outFileUri = Uri.fromFile(takePicFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri);
			startActivityForResult(intent, TAKE_IMG);
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化拍照失败", e);
			ToastUtil.show("初始化拍照失败");
		}
	}

	
	/**
	 * Saves the text fields and every image path; the avatar bitmap itself is not saved and is
	 * rebuilt in onRestoreInstanceState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 旋转横竖屏时保存值
		outState.putString("telphoneView", telphoneView.getText().toString());
		outState.putString("emailView", emailView.getText().toString());
		outState.putString("fenJiView", fenJiView.getText().toString());
		outState.putString("phoneView", phoneView.getText().toString());
		outState.putString("departmentView", departmentView.getText().toString());
		outState.putString("jobView", jobView.getText().toString());
		outState.putString("newPicurl", newPicurl);
		outState.putString("picurl", picurl);
		outState.putString("takePicFilePath", takePicFilePath);
		// Stored as a path string because File cannot go into the bundle as is.
		outState.putString("ysTakePicFile", ysTakePicFile == null ? null
				: ysTakePicFile.getAbsolutePath());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		telphoneView.setText(savedInstanceState.getString("telphoneView"));
		emailView.setText(savedInstanceState.getString("emailView"));
		fenJiView.setText(savedInstanceState.getString("fenJiView"));
		phoneView.setText(savedInstanceState.getString("phoneView"));
		jobView.setText(savedInstanceState.getString("jobView"));
		departmentView.setText(savedInstanceState.getString("departmentView"));
		newPicurl = savedInstanceState.getString("newPicurl");
		picurl = savedInstanceState.getString("picurl");
		takePicFilePath = savedInstanceState.getString("takePicFilePath");
		// File objects are rebuilt only for non-empty paths, so a missing entry keeps whatever
		// value the field already has.
		if (!StringUtils.isEmpty(takePicFilePath)) {
			takePicFile = new File(takePicFilePath);
		}
		String ysTakePicFilePath = savedInstanceState.getString("ysTakePicFile");
		if (!StringUtils.isEmpty(ysTakePicFilePath)) {
			ysTakePicFile = new File(ysTakePicFilePath);
		}
		// Restores the avatar: the server image is reloaded when nothing is pending, otherwise the
		// local file is shown directly if it still exists.
		if(StringUtils.isEmpty(newPicurl)){
			if(!StringUtils.isEmpty(picurl)){
				LoadImage();
			}
		}else{
			File file = new File(newPicurl);
			if(file.exists()){
				Uri uri=Uri.fromFile(file);
				picView.setImageURI(uri);
			}
		}
	}
}
