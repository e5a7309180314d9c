// Stand-in for Google mobile vision's FaceDetector (see com.google.android.gms.vision.Detector). This machine has no
// face model of Play services: the faces are found with Debian's OpenCV (stub.camera.Faces) in the frame turned
// upright, largest first (only that one when prominent faces alone are asked for), each with its box and no
// landmarks. Tracking and classification options are accepted and not used.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import org.opencv.core.Mat;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import stub.camera.Faces;

public class FaceDetector extends Detector<Face>
{
    public static final int ALL_LANDMARKS = 1;
    public static final int ALL_CLASSIFICATIONS = 1;

    private final boolean mProminentFaceOnly;

    private FaceDetector(boolean prominentFaceOnly)
    {
        mProminentFaceOnly = prominentFaceOnly;
    }

    @Override
    public SparseArray<Face> detect(Frame frame)
    {
        Frame.Metadata metadata = frame.getMetadata();
        Mat grey;
        if (frame.getBitmap() != null)
        {
            grey = Faces.grey(frame.getBitmap());
        }
        else
        {
            ByteBuffer data = frame.getGrayscaleImageData();
            byte[] luminance = new byte[metadata.getWidth() * metadata.getHeight()];
            data.rewind();
            data.get(luminance);
            grey = Faces.grey(luminance, metadata.getWidth(), metadata.getHeight(), metadata.getRotation() * 90);
        }

        SparseArray<Face> faces = new SparseArray<>();
        for (Faces.Found found : Faces.find(grey))
        {
            faces.append(faces.size(), new Face(new PointF(found.box.x, found.box.y), found.box.width, found.box.height, new ArrayList<>()));
            if (mProminentFaceOnly)
            {
                break;
            }
        }
        return faces;
    }

    public static class Builder
    {
        private boolean mProminentFaceOnly;

        public Builder(Context context)
        {
        }

        public Builder setProminentFaceOnly(boolean prominentFaceOnly)
        {
            mProminentFaceOnly = prominentFaceOnly;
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
            return new FaceDetector(mProminentFaceOnly);
        }
    }
}
