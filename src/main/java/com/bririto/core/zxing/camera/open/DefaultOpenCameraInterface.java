/*
 * Opens the device's default camera through the legacy Camera API.
 */
package com.bririto.core.zxing.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

    @Override
    public Camera open() {
        return Camera.open();
    }

}
