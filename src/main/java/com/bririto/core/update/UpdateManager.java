/*
 * Downloads the new app package and hands it to the system installer. showDownloadDialog builds
 * the download URL from the host typed into the inputURL field of the current Activity. It then
 * shows a progress dialog that the back key cannot dismiss and starts DownloadAsyncTask. The task
 * streams the response into a versioned file under external storage and publishes percentage
 * progress. When it finishes, it dismisses the dialog and either shows a failure toast or launches
 * the install intent. The dialog and task are kept in fields so the Cancel button and the task
 * callbacks can reach them.
 */
package com.bririto.core.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.EditText;

import com.bririto.core.R;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并交给系统安装
 */
public class UpdateManager {

	private Context mContext;

	private String version;

	private ProgressDialog downloadDialog;

	private DownloadAsyncTask downloadTask;

	public UpdateManager(Context context, String version) {
		this.mContext = context;
		this.version = version;
	}

	/**
	 * 显示下载进度框并开始下载
	 */
	public void showDownloadDialog() {
		// 此时登录信息还未保存，服务器地址取登录界面输入的地址
		EditText inputURL = (EditText) ((Activity) mContext).findViewById(R.id.inputURL);
		// The entered text is used as the host, and optional port, between the scheme and the
		// fixed package path.
		String apkUrl = "http://" + inputURL.getText().toString() + "/bririto/web/apk/emp.apk";

		downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setTitle("正在下载" + version + "版本");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(100);
		// With cancel disabled, the back key cannot dismiss the dialog; only the Cancel button
		// stops the download.
		downloadDialog.setCancelable(false);
		downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// cancel(true) interrupts the worker; the read loop also checks isCancelled, and
				// AsyncTask does not call onPostExecute for a cancelled task.
				downloadTask.cancel(true);
			}
		});
		downloadDialog.show();

		downloadTask = new DownloadAsyncTask();
		downloadTask.execute(apkUrl);
	}

	private class DownloadAsyncTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			InputStream in = null;
			OutputStream out = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				// The length is -1 when the server does not send it; progress is then never
				// published and the bar stays at 0.
				int length = conn.getContentLength();
				in = conn.getInputStream();

				File dir = new File(Environment.getExternalStorageDirectory() + "/bririto/emp/apk");
				dir.mkdirs();
				// The version in the name keeps packages for different versions apart; an existing
				// file with the same name is overwritten.
				File apkFile = new File(dir, "emp-" + version + ".apk");
				out = new FileOutputStream(apkFile);

				byte[] buffer = new byte[4096];
				long count = 0;
				int read;
				while ((read = in.read(buffer)) > 0) {
					if (isCancelled()) {
						return null;
					}
					out.write(buffer, 0, read);
					count += read;
					if (length > 0) {
						// count is a long so that count * 100 cannot overflow for large files. For
						// example, 262144 bytes read out of 1048576 gives 25.
						publishProgress((int) (count * 100 / length));
					}
				}
				return apkFile;
			} catch (Exception e) {
				LogUtil.logError(UpdateManager.class.toString(), "下载新版本失败", e);
				return null;
			} finally {
				// Both streams are closed on every exit path, including cancel and errors.
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					LogUtil.logError(UpdateManager.class.toString(), "关闭下载流失败", e);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, so it can update the dialog directly.
			downloadDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File apkFile) {
			downloadDialog.dismiss();
			if (apkFile == null) {
				ToastUtil.show("下载新版本失败");
				return;
			}
			// 安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type routes the file to the system installer; NEW_TASK
			// allows the launch when mContext is not an Activity.
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
