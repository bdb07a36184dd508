/*
 * Tells whether a file starts with one of a fixed set of header byte prefixes.
 */
package com.bririto.core.util;

import java.io.File;
import java.io.FileInputStream;

/** 根据文件头判断文件类型 */
public class FileType {

    /**
     * Uppercase hex prefixes, compared against at most the first four bytes of the file.
     */
    private static final String[] IMAGE_HEADS = {"FFD8FF", "89504E47", "47494638", "424D"};

    public static Boolean isImageFile(File f) throws Exception {
        byte[] b = new byte[4];
        FileInputStream in = new FileInputStream(f);
        int n;
        try {
            // A file shorter than four bytes reads fewer bytes, and an empty one returns -1; the
            // hex loop then builds less or nothing, so no prefix matches and the result is false.
            n = in.read(b);
        } finally {
            in.close();
        }
        StringBuilder head = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // The mask turns the signed byte -1 into 255, giving "FF".
            head.append(String.format("%02X", b[i] & 0xFF));
        }
        for (String h : IMAGE_HEADS) {
            if (head.toString().startsWith(h)) {
                return true;
            }
        }
        return false;
    }
}
