/*
 * Flips a bitmap left to right for Glide: transform draws the source through a mirror matrix onto
 * a pooled bitmap of the source's own size, and the ID string feeds both the disk cache key and
 * hashCode, so all instances count as one transformation.
 */
package com.branobex.util.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that flips the picture left to right, so a front camera picture looks as
 * the preview did.
 */
public class MirrorTransformation extends BitmapTransformation {
    private static final String ID = "com.branobex.util.transform.MirrorTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // getConfig() can return null, so ARGB_8888 stands in for an unknown config.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(width, height, config);
        // A pooled bitmap may keep the alpha flag of its last use, so it takes the source's.
        result.setHasAlpha(toTransform.hasAlpha());

        Matrix matrix = new Matrix();
        // Scale -1 sends x to -x, then the shift by width brings it back on screen: with width
        // 100, x=10 lands at 90; shifting first would mirror the picture off the bitmap.
        matrix.setScale(-1f, 1f);
        matrix.postTranslate(width, 0f);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // Detaches the canvas so it no longer draws into the returned bitmap.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Only the ID goes in, as the flip has no parameters to tell apart.
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MirrorTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
