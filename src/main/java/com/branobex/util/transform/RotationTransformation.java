package com.branobex.util.transform;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation that turns the picture clockwise by a number of degrees, for camera
 * pictures whose sensor orientation differs from the screen's.
 */
public class RotationTransformation extends BitmapTransformation {
    private static final String ID = "com.branobex.util.transform.RotationTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int degrees;

    public RotationTransformation(int degrees) {
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A multiple of 360 returns the same bitmap, which Glide then keeps as is.
        return TransformationUtils.rotateImage(toTransform, degrees);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(degrees).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RotationTransformation && ((RotationTransformation) o).degrees == degrees;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + degrees;
    }
}
