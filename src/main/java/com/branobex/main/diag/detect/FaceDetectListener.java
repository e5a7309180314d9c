/*
 * Callbacks for face positioning: a changed FaceState, and a signal that a picture may be taken.
 */
package com.branobex.main.diag.detect;

import android.graphics.Rect;

public interface FaceDetectListener {
    void onFaceStateChanged(FaceState faceState);

    void onReadyTakePicture(Rect originAreaRect);

    enum FaceState {
        GOOD, TOO_FAR, TOO_CLOSE, TOO_LEFT, TOO_RIGHT, TOO_UP, TOO_DOWN, INVALID, UNKNOWN
    }
}
