/*
 * Reports how many bytes this app can use on the partition that holds a path.
 */
package com.bririto.core.image.cache;

import java.io.File;

public class Utils {

	/**
	 * 获取路径所在分区的可用空间（字节）
	 */
	public static long getUsableSpace(File path) {
		return path.getUsableSpace();
	}
}
