// Stand-in for MPAndroidChart's RadarEntry (see charts.RadarChart): one value of a data set.
package com.github.mikephil.charting.data;

public class RadarEntry
{
    private final float mValue;

    public RadarEntry(float value)
    {
        mValue = value;
    }

    public float getY()
    {
        return mValue;
    }
}
