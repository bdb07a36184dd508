/*
 * Downloads a URL into a file under AppConstants.SD_CARD_DIR. downFile skips names that already
 * exist, opens the response through getInputStreamFromURL and passes it to write2SDFromInput,
 * which creates the directory and file and copies the bytes. Every helper prefixes SD_CARD_DIR to
 * a relative name, so path should end with a separator: "img/" plus "a.png" gives SD_CARD_DIR +
 * "img/a.png". Failures are logged through LogUtil and reported as null or -1 rather than thrown.
 */
package com.bririto.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 实现文件的下载和保存功能<br>
 * 
 */
public class HttpDownloader {
	/**
	 * Copy buffer size in bytes, 4 KB per read.
	 */
	private static final int FILESIZE = 4 * 1024;

	/**
	 * @return -1: 文件下载出错 0: 文件下载成功 1: 文件已经存在
	 */
	public static int downFile(String urlStr, String path, String fileName) {
		InputStream inputStream = null;
		try {
			// Checks the same SD_CARD_DIR + path + fileName that write2SDFromInput creates, so an
			// existing file is left as it is and the call returns 1.
			if (isFileExist(path + fileName))
				return 1;
			else {
				inputStream = getInputStreamFromURL(urlStr);
				if (null == inputStream)
					return -1;
				
				// Null from the writer means the copy failed and the partial file was removed; the
				// stream is still closed in finally.
				return write2SDFromInput(path, fileName, inputStream) == null ? -1 : 0;
				
			}
		} catch (Exception e) {
			LogUtil.logError(HttpDownloader.class.toString(), "下载文件出错", e);
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LogUtil.logError(HttpDownloader.class.toString(), "关闭inputStream出错", e);
				}
			}
		}
		// Reached only after an exception was caught above.
		return -1;
	}

	/**
	 * 根据URL得到输入流
	 */
	public static InputStream getInputStreamFromURL(String urlStr) {
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			// initConn makes this a POST carrying the session cookie, the same setup HttpPostUtil
			// uses for uploads.
			HttpPostUtil.initConn(urlConn);
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			LogUtil.logError(HttpDownloader.class.toString(), "初始化出错", e);
		} catch (IOException e) {
			LogUtil.logError(HttpDownloader.class.toString(), "初始化出错", e);
		}
		// Null when the URL is malformed or connecting fails; downFile turns that into -1.
		return inputStream;
	}

	/**
	 * 在SD卡上创建文件
	 */
	public static File createSDFile(String fileName) throws IOException {
		File file = new File(AppConstants.SD_CARD_DIR + fileName);
		// If the file already exists, createNewFile leaves it and the FileOutputStream opened
		// afterwards truncates it.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 */
	public static File createSDDir(String dirName) {
		File dir = new File(AppConstants.SD_CARD_DIR + dirName);
		// mkdir creates only the last directory level and its result is ignored, so an existing
		// directory is fine but a missing parent is not created.
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(AppConstants.SD_CARD_DIR + fileName);
		return file.exists();
	}

	/**
	 * 将输入流写入SD卡
	 */
	public static File write2SDFromInput(String path, String fileName,
			InputStream inputStream) {
		File file = null;
		OutputStream outputStream = null;
		try {
			createSDDir(path);
			file = createSDFile(path + fileName);
			outputStream = new FileOutputStream(file);
			byte buffer[] = new byte[FILESIZE];
			int temp;
			// Copies chunks until read returns -1 at end of stream.
			while ((temp = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, temp);
			}
			outputStream.flush();
		} catch (Exception e) {
			LogUtil.logError(HttpDownloader.class.toString(), "写入文件出错", e);
			// On any failure the partly written file is deleted and null is returned, so callers
			// never receive a truncated file.
			if (null != file) {
				file.delete();
				file = null;
			}
		} finally {
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					LogUtil.logError(HttpDownloader.class.toString(), "写入文件出错", e);
					if (null != file) {
						file.delete();
						file = null;
					}
				}
			}
		}
		return file;
	}
}
