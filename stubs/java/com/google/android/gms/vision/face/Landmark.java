// Stand-in for Google mobile vision's face Landmark (see com.google.android.gms.vision.Detector): a point of a face
// and its type number.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Landmark
{
    private final PointF mPosition;
    private final int mType;

    public Landmark(PointF position, int type)
    {
        mPosition = position;
        mType = type;
    }

    public PointF getPosition()
    {
        return mPosition;
    }

    public int getType()
    {
        return mType;
    }
}
