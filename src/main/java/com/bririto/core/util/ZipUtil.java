/*
 * Writes a collection of files into one zip archive, copying each file through a shared 4 KB
 * buffer into its own entry. Entries are named by the file name alone, so directory structure is
 * flattened, and two files with the same name make ZipOutputStream throw on the second. The input
 * streams and the zip stream are closed in finally blocks, so a failing file still closes the
 * archive.
 */
package com.bririto.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /** 把文件压缩到 zipFile 中 */
    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            byte[] buf = new byte[4096];
            for (File f : files) {
                out.putNextEntry(new ZipEntry(f.getName()));
                FileInputStream in = new FileInputStream(f);
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }
}
