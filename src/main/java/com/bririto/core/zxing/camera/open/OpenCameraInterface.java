/*
 * Single-method contract for obtaining an opened android.hardware.Camera instance.
 */
package com.bririto.core.zxing.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {
    Camera open();
}
