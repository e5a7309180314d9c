// Stand-in for Google Play services' Size (com.google.android.gms.common.images), which cannot be fetched: a width
// and height in pixels, as CameraSource reports its preview size.
package com.google.android.gms.common.images;

public class Size
{
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height)
    {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }
}
