// Stand-in for Google mobile vision's Frame (see Detector): an image handed to a detector, either a bitmap or a
// camera's image data (NV21, whose first width x height bytes are the grey image) with the quarter turns that stand
// it upright.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame
{
    public static final int ROTATION_0 = 0;

    private final Bitmap mBitmap;
    private final ByteBuffer mData;
    private final Metadata mMetadata;

    private Frame(Bitmap bitmap, ByteBuffer data, Metadata metadata)
    {
        mBitmap = bitmap;
        mData = data;
        mMetadata = metadata;
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    public ByteBuffer getGrayscaleImageData()
    {
        return mData;
    }

    public Metadata getMetadata()
    {
        return mMetadata;
    }

    public static class Metadata
    {
        private int mWidth;
        private int mHeight;
        private int mRotation = ROTATION_0;

        public int getWidth()
        {
            return mWidth;
        }

        public int getHeight()
        {
            return mHeight;
        }

        public int getRotation()
        {
            return mRotation;
        }
    }

    public static class Builder
    {
        private Bitmap mBitmap;
        private ByteBuffer mData;
        private final Metadata mMetadata = new Metadata();

        public Builder setBitmap(Bitmap bitmap)
        {
            mBitmap = bitmap;
            mMetadata.mWidth = bitmap.getWidth();
            mMetadata.mHeight = bitmap.getHeight();
            return this;
        }

        public Builder setImageData(ByteBuffer data, int width, int height, int format)
        {
            mData = data;
            mMetadata.mWidth = width;
            mMetadata.mHeight = height;
            return this;
        }

        public Builder setRotation(int rotation)
        {
            mMetadata.mRotation = rotation;
            return this;
        }

        public Frame build()
        {
            return new Frame(mBitmap, mData, mMetadata);
        }
    }
}
