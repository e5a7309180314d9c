// Stand-in for Google mobile vision's FaceDetector (see com.google.android.gms.vision.Detector). This machine has no
// face model of Play services, so the detector is operational but finds no face in any frame; the options are
// accepted and not used.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public class FaceDetector extends Detector<Face>
{
    public static final int ALL_LANDMARKS = 1;
    public static final int ALL_CLASSIFICATIONS = 1;

    private FaceDetector()
    {
    }

    @Override
    public SparseArray<Face> detect(Frame frame)
    {
        return new SparseArray<>();
    }

    public static class Builder
    {
        public Builder(Context context)
        {
        }

        public Builder setProminentFaceOnly(boolean prominentFaceOnly)
        {
            return this;
        }

        public Builder setTrackingEnabled(boolean trackingEnabled)
        {
            return this;
        }

        public Builder setClassificationType(int classificationType)
        {
            return this;
        }

        public Builder setLandmarkType(int landmarkType)
        {
            return this;
        }

        public FaceDetector build()
        {
            return new FaceDetector();
        }
    }
}
