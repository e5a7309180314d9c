package com.branobex.main.diag.detect;

import android.graphics.PointF;

/**
 * One face found in a preview frame: the point between the eyes, the eye distance, the detector's
 * confidence and pose, and when it was seen. The id counts how many steady frames in a row the
 * face has held; clear() sets id, point and measures back to zero.
 */
public class FaceResult {
    private int id;
    private final PointF midEye = new PointF();
    private float eyeDist;
    private float confidence;
    private float pose;
    private long time;

    public FaceResult() {
        clear();
    }

    public void setFace(int id, PointF midEye, float eyeDist, float confidence, float pose, long time) {
        this.id = id;
        this.midEye.set(midEye);
        this.eyeDist = eyeDist;
        this.confidence = confidence;
        this.pose = pose;
        this.time = time;
    }

    /**
     * Copies every field of another result.
     */
    public void setFace(FaceResult face) {
        setFace(face.id, face.midEye, face.eyeDist, face.confidence, face.pose, face.time);
    }

    public void clear() {
        id = 0;
        midEye.set(0f, 0f);
        eyeDist = 0f;
        confidence = 0f;
        pose = 0f;
        time = System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    /**
     * Writes the point between the eyes into the given point.
     */
    public void getMidPoint(PointF point) {
        point.set(midEye);
    }
}
