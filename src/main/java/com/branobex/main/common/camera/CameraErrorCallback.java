/*
 * Logs each camera error code passed to this callback at error level, without any other handling
 * of the camera.
 */
package com.branobex.main.common.camera;

import android.hardware.Camera;
import android.util.Log;

public class CameraErrorCallback implements Camera.ErrorCallback {
    private static final String TAG = "CameraErrorCallback";

    @Override
    public void onError(int error, Camera camera) {
        Log.e(TAG, "Encountered an unexpected camera error: "  + error);
    }
}
