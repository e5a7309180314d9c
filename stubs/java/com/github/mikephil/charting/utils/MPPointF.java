// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: a small replacement that draws a
// radar chart from its data sets, with only what the app calls. MPPointF is a point in pixels.
package com.github.mikephil.charting.utils;

public class MPPointF
{
    public float x;
    public float y;

    private MPPointF(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y)
    {
        return new MPPointF(x, y);
    }
}
