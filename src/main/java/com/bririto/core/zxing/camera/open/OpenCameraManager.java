/*
 * Factory whose build call returns a new DefaultOpenCameraInterface each time; the capture screen
 * calls open() on it to get its camera.
 */
package com.bririto.core.zxing.camera.open;

/**
 * 提供打开摄像头的实现
 */
public final class OpenCameraManager {

    public static OpenCameraInterface build() {
        return new DefaultOpenCameraInterface();
    }

}
