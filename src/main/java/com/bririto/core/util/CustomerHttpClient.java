/*
 * Holds the shared connection timeout: 30 seconds, stored in milliseconds.
 */
package com.bririto.core.util;

public class CustomerHttpClient {
    /** 连接超时时间（毫秒） */
    public static final int TIME_OUT_TIME = 30 * 1000;
}
