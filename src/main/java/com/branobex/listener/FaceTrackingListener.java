/*
 * Callback handing over each updated Face from Google Play services face detection.
 */
package com.branobex.listener;

import com.google.android.gms.vision.face.Face;

/**
 * 얼굴 인식 인터페이스
 */
public interface FaceTrackingListener {
    void onDetectionUpdated(Face face);
}
