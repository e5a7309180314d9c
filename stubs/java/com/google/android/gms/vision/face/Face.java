// Stand-in for Google mobile vision's Face (see com.google.android.gms.vision.Detector): a detected face's box
// (top-left position, width, height) and its landmarks.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

public class Face
{
    private final PointF mPosition;
    private final float mWidth;
    private final float mHeight;
    private final List<Landmark> mLandmarks;

    public Face(PointF position, float width, float height, List<Landmark> landmarks)
    {
        mPosition = position;
        mWidth = width;
        mHeight = height;
        mLandmarks = landmarks;
    }

    public PointF getPosition()
    {
        return mPosition;
    }

    public float getWidth()
    {
        return mWidth;
    }

    public float getHeight()
    {
        return mHeight;
    }

    public List<Landmark> getLandmarks()
    {
        return mLandmarks;
    }
}
