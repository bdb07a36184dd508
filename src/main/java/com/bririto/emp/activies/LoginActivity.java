/*
 * Shows a login screen that either logs in automatically with a server address, user name and
 * password stored in a local conf.json, or waits for the user to type them. On creation,
 * initLoginEditText clears the app's SharedPreferences and fills the fields from getLoginInfo.
 * Unless the intent carries "qieHuan", HasDengLuAsyncTask then re-reads the file and starts
 * LoginTask when all three values are present. LoginTask posts the fields plus device identifiers
 * to the server. On success it stores session values in SharedPreferences, rewrites conf.json with
 * the password DES-encrypted, opens MainActivity and starts the push-binding and image-cleanup
 * tasks. The field tiDiaoYiDengLuZhangHao is shared between LoginTask runs and changes with the
 * server's hasLogin reply.
 */
package com.bririto.emp.activies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.bririto.core.activity.CrashApplication;
import com.bririto.core.baidu.util.Utils;
import com.bririto.core.update.UpdateManager;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.AppConstants;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.DesEncrypt;
import com.bririto.core.util.FileUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private EditText userName;
	private EditText passWord;
	private Button login;
	private LinearLayout loginLayout;
	private EditText inputURL;
	/**
	 * These three copies of the field text are rewritten by both the click listener and
	 * LoginTask.doInBackground; onPostExecute reads inputUrlVal to store the host and domain and
	 * passWordVal to encrypt into conf.json.
	 */
	private String inputUrlVal;
	private String userNameVal;
	private String passWordVal;
	private LinearLayout processBarLayout;
	private Uri content_url = Uri.parse("http://www.app-home.example");
	/**
	 * Sent as a login parameter on every request. It starts as "0", becomes "1" only when the user
	 * accepts the hasLogin dialog, and is reset to "0" by any reply that lacks hasLogin.
	 */
	private String tiDiaoYiDengLuZhangHao = "0";
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		TextView appCopyright = (TextView) findViewById(R.id.appCopyright);
		appCopyright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					Log.e(LoginActivity.class.toString(), "跳转到主页出错", e);
				}
			}
		});

		LogUtil.logDebug("===CrashApplication.getInstance().getPackageName()==" + CrashApplication.getInstance().getPackageName());
		// Must run before showProcess or closeProcess, since both act on the views it looks up;
		// their null checks only matter if this lookup failed.
		initLoginEditText();

		// 如果是切换账号页面过来的，那就直接显示登录框
		if (this.getIntent().hasExtra("qieHuan")) {
			this.closeProcess();
		} else {
			// 之前登陆过就从之前登陆的账号进入。
			this.showProcess();
			new HasDengLuAsyncTask().execute();
		}
	}

	/**
	 * Hides the login button while a request is in progress, so it can't be tapped again until
	 * closeProcess shows it.
	 */
	private void showProcess() {
		if (this.processBarLayout != null)
			this.processBarLayout.setVisibility(View.VISIBLE);

		if (this.login != null)
			this.login.setVisibility(View.GONE);
	}

	/**
	 * Besides restoring the button, reveals loginLayout, which initLoginEditText hid at startup.
	 */
	private void closeProcess() {
		if (this.processBarLayout != null)
			this.processBarLayout.setVisibility(View.GONE);

		if (this.login != null)
			this.login.setVisibility(View.VISIBLE);

		if (this.loginLayout != null)
			this.loginLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Called only from BindAsyncTask after a successful login; registers with the push service
	 * using whatever Utils.getMetaValue returns for "api_key".
	 */
	private void initWithApiKey() {
		LogUtil.logDebug("绑定api_key");
		PushManager.startWork(this.getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, Utils.getMetaValue(this, "api_key"));
	}

	/** 初始化登录框中内容 */
	private void initLoginEditText() {
		try {
			// 每次打开程序，都清除下session
			SharedPreferences sp = getSharedPreferences(CrashApplication.getInstance().getPackageName(), Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.commit();

			processBarLayout = (LinearLayout) findViewById(R.id.processBarLayout);
			processBarLayout.setVisibility(View.GONE);
			inputURL = (EditText) findViewById(R.id.inputURL);
			userName = (EditText) findViewById(R.id.userNameEdit);
			passWord = (EditText) findViewById(R.id.passWordEdit);
			login = (Button) findViewById(R.id.loginBtn);
			login.setOnClickListener(loginClickListener);

			loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
			loginLayout.setVisibility(View.GONE);

			// If getLoginInfo fails, all three array elements stay null rather than empty, so each
			// value is checked before use.
			String[] userInfo = getLoginInfo();
			String urlStr = userInfo[0];
			String userNameStr = userInfo[1];
			String passStr = userInfo[2];

			if (!StringUtils.isEmpty(urlStr)) {
				inputURL.setText(urlStr.toString());
			}
			if (!StringUtils.isEmpty(userNameStr)) {
				userName.setText(userNameStr);
			}
			if (!StringUtils.isEmpty(passStr)) {
				passWord.setText(passStr.toString());
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "初始化失败", e);
			ToastUtil.show(this, "初始化失败");
		}
	}

	/** 一秒后以动画显示登录框 */
	private void setTimer() {
		Timer timer = new Timer();
		final Handler handler = new Handler();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						loginLayout.setVisibility(View.VISIBLE);
						Animation animation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.animin);
						loginLayout.setAnimation(animation);
					}
				});
			}
		};
		timer.schedule(task, 1000L);
	}

	/** 登录按钮点击监听器 */
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				showProcess();

				// 校验页面校验框是否有值。
				if (!HttpUtils.isNetworkConnected(LoginActivity.this)) {
					Toast.makeText(LoginActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					closeProcess();
					return;
				}

				inputUrlVal = inputURL.getText().toString();
				if (StringUtils.isEmpty(inputUrlVal)) {
					ToastUtil.show(LoginActivity.this, "请输入服务器URL。");
					CommonsUtil.setFocus(inputURL);
					closeProcess();
					return;
				}

				userNameVal = userName.getText().toString();
				if (StringUtils.isEmpty(userNameVal)) {
					ToastUtil.show(LoginActivity.this, "请输入用户名。");
					CommonsUtil.setFocus(userName);
					closeProcess();
					return;
				}

				passWordVal = passWord.getText().toString();

				if (StringUtils.isEmpty(passWordVal)) {
					ToastUtil.show(LoginActivity.this, "请输入密码。");
					CommonsUtil.setFocus(passWord);
					closeProcess();
					return;
				}

				// LoginTask reads the fields again itself, so the values checked here are what it
				// sends.
				new LoginTask().execute();

			} catch (Exception e) {
				Log.e(this.toString(), "登录失败：" + e.getMessage());
				ToastUtil.show(LoginActivity.this, "登录失败，请重新尝试。");
				closeProcess();
			}
		}
	};

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			LogUtil.logDebug("销毁loginActivity");

			userName = null;
			passWord = null;
			login = null;
			loginLayout = null;
			inputURL = null;
			inputUrlVal = null;
			userNameVal = null;
			passWordVal = null;
			processBarLayout = null;

			LinearLayout loginMainLayout = (LinearLayout) findViewById(R.id.loginMainLayout);
			ImageView logo = (ImageView) findViewById(R.id.logo);
			if (logo != null) {
				logo.setImageBitmap(null);
			} else {
				LogUtil.logDebug("logo为空");
			}
			content_url = null;
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "销毁出错", e);
			ToastUtil.show("销毁出错");
		}
	}

	/** 有登录账号 AsyncTask，异步登录数据 */
	private class HasDengLuAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Clears the preferences again and re-reads conf.json. It returns "hasZhangHaoMiMa" only
		 * when URL, user name and decrypted password are all non-empty, otherwise "".
		 */
		protected String doInBackground(String... params) {
			String ss = "";
			try {
				// 每次打开程序，都清除下session
				SharedPreferences sp = getSharedPreferences(CrashApplication.getInstance().getPackageName(), Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();

				String[] userInfo = getLoginInfo();
				final String urlStr = userInfo[0];
				final String userNameStr = userInfo[1];
				final String passStr = userInfo[2];
				LogUtil.logDebug(urlStr + ",userId=" + userNameStr);

				// 输入框只能在主线程中修改
				runOnUiThread(new Runnable() {
					public void run() {
						if (!StringUtils.isEmpty(urlStr)) {
							inputURL.setText(urlStr.toString());
						}
						if (!StringUtils.isEmpty(userNameStr)) {
							userName.setText(userNameStr);
						}
						if (!StringUtils.isEmpty(passStr)) {
							passWord.setText(passStr);
						}
					}
				});

				// The runnable above is queued on the main thread before this method returns, so
				// it runs before onPostExecute, and the LoginTask started there sees the filled
				// fields.
				if (!StringUtils.isEmpty(urlStr) && !StringUtils.isEmpty(passStr) && !StringUtils.isEmpty(userNameStr)) {
					ss = "hasZhangHaoMiMa";
				}
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "登陆失败", e);
			}

			return ss;
		}

		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// A non-empty result starts an automatic login; an empty one shows the form and
				// the button for manual entry.
				if (!StringUtils.isEmpty(result)) {
					new LoginTask().execute();
				} else {
					loginLayout.setVisibility(View.VISIBLE);
					LoginActivity.this.closeProcess();
				}
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "绑定推送服务器失败", e);
			}
		}
	}

	/**
	 * 从本地配置文件读取服务器URL、账号和密码
	 */
	public String[] getLoginInfo() {
		String urlStr = "";
		String userNameStr = "";
		String passStr = "";
		String[] infos = new String[3];
		try {
			File file = new File(AppConstants.CACHE_DATA_CONF_DIR + "/conf.json");
			if (file.exists()) {
				String strJson = EncodingUtils.getString(FileUtil.loadDataFromFile(AppConstants.CACHE_DATA_CONF_DIR, "conf.json"), "UTF-8");
				JSONObject json = JsonUtils.getJSONObject(LoginActivity.this, strJson);
				urlStr = json.getString("url");
				userNameStr = json.getString("userName");
				String passOrg = json.getString("pass");
				if (!StringUtils.isEmpty(passOrg)) {
					passStr = getPass(passOrg);
				}
			}

			infos[0] = urlStr;
			infos[1] = userNameStr;
			infos[2] = passStr;
		} catch (IOException e) {
			LogUtil.logError(this.getClass().toString(), "读取配置文件出错", e);
		} catch (JSONException e) {
			LogUtil.logError(this.getClass().toString(), "解释配置文件出错", e);
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "获取账号密码出错", e);
		}

		return infos;
	}

	// 获取密码
	private String getPass(String pass) {
		String s = "";
		try {
			TelephonyManager tm = (TelephonyManager) LoginActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
			String key = tm.getDeviceId().substring(0, 8);
			s = DesEncrypt.decrypt(pass, key);
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "获取密码失败", e);
		}
		return s;
	}

	/** 登录 AsyncTask，异步登录数据 */
	private class LoginTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... params) {
			String s = null;
			try {
				inputUrlVal = inputURL.getText().toString();
				passWordVal = passWord.getText().toString();
				userNameVal = userName.getText().toString();

				String url = "http://" + inputUrlVal + "/bririto/app/desktop/login/logon.action";
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); // 取得相关系统服务
				Map<String, String> parasMap = new HashMap<String, String>();

				parasMap.put("pass", passWordVal);
				parasMap.put("userID", userNameVal);
				parasMap.put("deviceId", tm.getDeviceId());
				parasMap.put("line1Number", tm.getLine1Number());
				parasMap.put("tiDiaoYiDengLuZhangHao", tiDiaoYiDengLuZhangHao);

				s = HttpUtils.httpPost(url, parasMap);
			} catch (Exception e) {
				Log.e(this.toString(), "请求登录失败：" + e.getMessage(), e);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String str) {
			try {
				JSONObject json = JsonUtils.getJSONObject(LoginActivity.this, str);
				// A reply that JsonUtils cannot turn into an object only restores the button; no
				// message is shown here.
				if (json == null) {
					closeProcess();
				} else {
					// A hasLogin reply asks for confirmation with the server's msg. Accepting sets
					// the flag to "1" and sends the same login again, and cancelling restores the
					// form.
					if (json.has("hasLogin")) {
						new AlertDialog.Builder(LoginActivity.this).setTitle("提示").setMessage(json.getString("msg"))
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										tiDiaoYiDengLuZhangHao = "1";
										new LoginTask().execute();
										showProcess();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										closeProcess();
									}
								}).show();
					} else {
						tiDiaoYiDengLuZhangHao = "0";
						if (!json.getBoolean("result")) {
							ToastUtil.show(json.getString("msg"));
							closeProcess();
						} else {
							// The server version is compared by exact string equality with
							// "1.1.0". Any difference, newer or older, offers the update dialog
							// and returns before any session data is saved, so the user stays on
							// this screen.
							if (json.has("APP_CURRENT_VERSION")) {
								final String serverAppVersion = json.getString("APP_CURRENT_VERSION");
								Log.e("比较版本", serverAppVersion + "---" + "1.1.0");
								if (!serverAppVersion.equals("1.1.0")) {

									String versionMsg = "";
									if (json.has("versionMsg")) {
										versionMsg = json.getString("versionMsg");
									}

									new AlertDialog.Builder(LoginActivity.this)
											.setTitle("提示")
											.setMessage(
													"APP正式版本为：" + serverAppVersion + "，当前使用的版本为：1.1.0，请更新到正式版本。\n\n"
															+ serverAppVersion + "版本更新内容包括：\n" + versionMsg + "\n确定下载更新最新版本？")
											.setPositiveButton("是", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													UpdateManager mUpdateManager = new UpdateManager(LoginActivity.this, serverAppVersion);
													mUpdateManager.showDownloadDialog();
												}
											}).setNegativeButton("否", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											}).show();

									closeProcess();
									return;
								}
							}

							LogUtil.logDebug("SESSION_ID", "URL_HOST=" + inputUrlVal);

							// 保存session 和 url 等登录信息
							SharedPreferences sp = getSharedPreferences(CrashApplication.getInstance().getPackageName(), Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("URL_HOST_KEY", inputUrlVal);
							editor.putString("SESSION_ID_KEY", json.getString("sessionId"));
							editor.putString("EMP_NAME_KEY", json.getString("employeeName"));
							editor.putString("DEPT_NAME_KEY", json.getString("deptName"));
							editor.putString("DEPT_ID_KEY", json.getString("deptId"));
							editor.putString("SELL_DEPT_KEY", json.getString("IsSellDept"));
							editor.putString("EMP_ID_KEY", json.getString("employeeID"));

							// DOMAIN_KEY is the text before the first colon: "server:8080" gives
							// "server", and input without a colon is stored whole.
							int doIdx = inputUrlVal.indexOf(":");

							if (doIdx < 0) {
								editor.putString("DOMAIN_KEY", inputUrlVal);
							} else {
								editor.putString("DOMAIN_KEY", inputUrlVal.substring(0, doIdx));
							}

							editor.commit();

							LogUtil.logDebug(this.getClass().toString(), "设置登录后的session信息");

							// 将 登陆的基本信息保存 到本地 文件中
							JSONObject confJson = new JSONObject();
							confJson.put("url", inputUrlVal);
							confJson.put("userName", userNameVal);

							TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); // 取得相关系统服务
							String deviceId = tm.getDeviceId();
							// With a null device id an empty password is saved, so on the next
							// start HasDengLuAsyncTask finds no password and shows the form
							// instead of logging in.
							confJson.put("pass", deviceId == null ? "" : DesEncrypt.encrypt(passWordVal, deviceId.substring(0, 8)));
							FileUtil.saveDataToFile(AppConstants.CACHE_DATA_CONF_DIR, "conf.json", confJson.toString().getBytes());

							// 成功后进入主界面
							ActivityUtil.startActivityClean(LoginActivity.this, MainActivity.class, null);

							// 绑定推送服务
							new BindAsyncTask().execute();

							// 删除之前规定路径下的文件
							new DeleteFileAsyncTask().execute();
						}
					}
				}
			} catch (Exception e) {
				Log.e(this.toString(), "登录失败：" + e.getMessage() + "。服务器返回数据：" + str, e);
				ToastUtil.show(LoginActivity.this, "登录失败，请重新尝试。");
				closeProcess();
			}
		}
	}

	/** 绑定推送服务 AsyncTask */
	private class BindAsyncTask extends AsyncTask<String, String, String> {
		protected String doInBackground(String... params) {
			return null;
		}

		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				initWithApiKey();
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "绑定推送服务器失败", e);
			}
		}
	}

	/** 删除图片缓存文件 AsyncTask */
	private class DeleteFileAsyncTask extends AsyncTask<String, String, String> {
		protected String doInBackground(String... params) {
			return null;
		}

		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);

				// Only entries directly inside the images directory are deleted, and nothing
				// happens when the path is missing or is not a directory.
				File filePath = new File(Environment.getExternalStorageDirectory() + "/bririto/images/");
				if (filePath.exists() && filePath.isDirectory()) {
					File[] files = filePath.listFiles();
					for (File file : files) {
						if (file.exists()) {
							LogUtil.logDebug("删除文件：" + file.getAbsolutePath());
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				LogUtil.logError(this.getClass().toString(), "删除文件失败", e);
			}
		}
	}
}
