// Stand-in for Google mobile vision's Frame (see Detector): an image handed to a detector.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame
{
    private final Bitmap mBitmap;

    private Frame(Bitmap bitmap)
    {
        mBitmap = bitmap;
    }

    public static class Builder
    {
        private Bitmap mBitmap;

        public Builder setBitmap(Bitmap bitmap)
        {
            mBitmap = bitmap;
            return this;
        }

        public Frame build()
        {
            return new Frame(mBitmap);
        }
    }
}
