/*
 * Maps string keys, usually image URLs, to files in one folder under the external storage root,
 * and reports hits as paths rather than contents. openCache creates the folder when absent and
 * returns an instance only for a writable directory, otherwise null, so callers must check. Every
 * lookup and path build turns the key into a file name the same way. The folder path is the only
 * state an instance holds.
 */
package com.bririto.core.image.cache;

import android.os.Environment;

import com.bririto.core.util.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 磁盘缓存
 *
 */
public class DiskCache {
    /**
     * 缓存文件夹名称
     */
    public static final String DISK_CACHE_DIR = "bririto_cache";
    /**
     * 缓存路径
     */
    private final File mCacheDir;

    // 构造函数
    private DiskCache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    /**
     * 打开缓存文件夹
     *
     * @return DiskCache 缓存，文件夹不可用时为null
     */
    public static DiskCache openCache() {
        try {
            File cacheDir;
            cacheDir = getDiskCacheDir(DISK_CACHE_DIR);
            LogUtil.logDebug("cacheDir==" + cacheDir);
            // mkdir creates only the last folder, because its parent is the storage root itself.
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            LogUtil.logDebug("cacheDir.isDirectory()==" + cacheDir.isDirectory());
            LogUtil.logDebug("cacheDir.canWrite()==" + cacheDir.canWrite());
            LogUtil.logDebug("Utils.getUsableSpace(cacheDir)==" + Utils.getUsableSpace(cacheDir));
            // Checked after mkdir, so a folder that could not be created or written yields null.
            if (!cacheDir.isDirectory() || !cacheDir.canWrite()) {
                return null;
            }

            return new DiskCache(cacheDir);
        } catch (Exception e) {
            LogUtil.logError(DiskCache.class.toString(), "创建cache出错", e);
            return null;
        }
    }

    /**
     * 根据名字获取现存的cache目录 调用后须判断dir.getusablespace() 大小
     */
    public static File getDiskCacheDir(String uniqueName) {
        String cachePath;
        // Uses the shared external storage root, and uniqueName is appended as a single child
        // name.
        cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * 清理文件夹
     */
    private static void clearCache(File cacheDir) {
        File[] files = cacheDir.listFiles();
        // listFiles() 在目录不存在或不可读时返回null
        if (files == null) {
            return;
        }
        // Only direct children are deleted; File.delete fails on non-empty subfolders, so those
        // stay.
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * 获取文件路径 名称
     */
    public static String getFilePath(String url) {
        String fileName;
        try {
            fileName = URLEncoder.encode(url.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            fileName = null;
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * 创建文件路径
     */
    public String createFilePath(File file, String key) {
        return file.getAbsolutePath() + File.separator + getFilePath(key);
    }

    /**
     * 创建文件路径
     */
    public String createFilePath(String key) {
        return createFilePath(mCacheDir, key);
    }

    /**
     * 获取缓存
     */
    public String get(String key) {
        // On a miss this returns null, not an empty string.
        String tpath = createFilePath(mCacheDir, key);
        File file = new File(tpath);
        if (!file.exists()) {
            tpath = null;
        }
        return tpath;
    }

    /**
     * 是否包含
     */
    public boolean containsKey(String key) {
        String tpath = createFilePath(mCacheDir, key);
        File file = new File(tpath);
        return file.exists();
    }

    /**
     * 清空cache 缓存
     */
    public void clearCache() {
        clearCache(mCacheDir);
    }

    /**
     * 根据dirpath 清空cache 缓存
     */
    public void clearCache(String dirPath) {
        // dirPath is a folder name under the storage root, so "bririto_cache" clears the same
        // folder as clearCache().
        File cacheDir = getDiskCacheDir(dirPath);
        clearCache(cacheDir);
    }
}
