/*
 * File and path helpers. They split names and extensions out of paths, create directories, read
 * and write whole files, copy files and directory trees, delete trees, and turn a picked content
 * Uri into a filesystem path. The read and copy methods share the private buffered copy loop.
 */
package com.bririto.core.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** 文件名：最后一个 "/" 之后的部分 */
    public static String getFileNameFromFile(String path) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned; "a/b/c.jpg" gives
        // "c.jpg".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /** 扩展名（不带点） */
    public static String getFileTypeFromFile(String path) {
        String name = getFileNameFromFile(path);
        // Only the last dot counts: "c.tar.gz" gives "gz", and a name with no dot is returned
        // whole.
        return name.substring(name.lastIndexOf(".") + 1);
    }

    public static void createDirIfNotExist(String dir) throws IOException {
        File file = new File(dir);
        // A path that already exists, even as a file, passes without error; mkdirs failing raises
        // IOException.
        if (!file.exists() && !file.mkdirs()) {
            throw new IOException("无法创建目录：" + dir);
        }
    }

    public static byte[] loadDataFromFile(String dir, String fileName) throws IOException {
        InputStream in = new FileInputStream(new File(dir, fileName));
        try {
            // The whole file is buffered in memory.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static void saveDataToFile(String dir, String fileName, byte[] data) throws IOException {
        // The directory is created first, and an existing file with that name is overwritten.
        createDirIfNotExist(dir);
        OutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            // The output is opened inside the outer try, so the input is still closed if opening
            // the output fails.
            OutputStream out = new FileOutputStream(dst);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** 递归复制目录 */
    public static void copyDirectiory(String srcDir, String dstDir) throws IOException {
        createDirIfNotExist(dstDir);
        File[] files = new File(srcDir).listFiles();
        // listFiles is null when srcDir is missing or is not a directory; dstDir has still been
        // created by then.
        if (files == null) {
            return;
        }
        for (File f : files) {
            File target = new File(dstDir, f.getName());
            if (f.isDirectory()) {
                copyDirectiory(f.getAbsolutePath(), target.getAbsolutePath());
            } else {
                copyFile(f, target);
            }
        }
    }

    /** 递归删除文件或目录 */
    public static void RecursionDeleteFile(File file) {
        // Children are deleted first because a directory must be empty before delete can remove
        // it; delete results are not checked.
        File[] children = file.listFiles();
        if (children != null) {
            for (File f : children) {
                RecursionDeleteFile(f);
            }
        }
        file.delete();
    }

    /** 相册选择的 Uri 转成文件路径，取不到时返回 null */
    public static String getPath(Context context, Uri uri) {
        // Checks run in this order: plain file Uri, then document Uri on API 19 and later, then
        // generic content Uri.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                // A document id of "primary:DCIM/x.jpg" becomes the external storage directory
                // plus "/DCIM/x.jpg"; the volume name before the colon is not used.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                // A media id such as "image:42" is looked up by its number 42 in the external
                // images table.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
            // Document Uris from any other authority give null.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; an empty result gives null.
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int n;
        // Copies until end of stream; neither stream is closed here.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
