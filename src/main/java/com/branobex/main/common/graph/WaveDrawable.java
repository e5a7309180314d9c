package com.branobex.main.common.graph;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.animation.LinearInterpolator;

/**
 * Shows a picture filled from the bottom up to its level (0..10000), like water in a glass. The
 * water's top edge is a sine wave that moves sideways while the drawable is visible.
 */
public class WaveDrawable extends Drawable {
    private static final int MAX_LEVEL = 10000;

    private final Drawable mDrawable;
    private final Path mWavePath = new Path();
    private final ValueAnimator mAnimator;

    /** Height of the wave above and below the water line, in pixels. */
    private int mWaveAmplitude = 0;
    /** Distance between two crests, in pixels. */
    private int mWaveLength = 1;
    /** Pixels the wave moves sideways on each animation frame. */
    private int mWaveSpeed = 0;
    private float mWaveOffset = 0f;

    public WaveDrawable(Context context, @DrawableRes int resId) {
        mDrawable = ContextCompat.getDrawable(context, resId);

        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mWaveOffset = (mWaveOffset + mWaveSpeed) % mWaveLength;
            invalidateSelf();
        });
    }

    public void setWaveAmplitude(int amplitude) {
        mWaveAmplitude = Math.max(0, amplitude);
        invalidateSelf();
    }

    public void setWaveLength(int length) {
        mWaveLength = Math.max(1, length);
        invalidateSelf();
    }

    public void setWaveSpeed(int speed) {
        mWaveSpeed = speed;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int level = getLevel();
        if (mDrawable == null || level <= 0) {
            return;
        }
        if (level >= MAX_LEVEL) {
            mDrawable.draw(canvas);
            return;
        }

        Rect bounds = getBounds();
        float waterLine = bounds.bottom - bounds.height() * (level / (float) MAX_LEVEL);

        // The path runs along the wave from left to right, then closes round the bottom.
        mWavePath.reset();
        mWavePath.moveTo(bounds.left, bounds.bottom);
        for (int x = bounds.left; x <= bounds.right; x += 2) {
            double angle = 2 * Math.PI * (x - bounds.left + mWaveOffset) / mWaveLength;
            mWavePath.lineTo(x, waterLine + (float) (mWaveAmplitude * Math.sin(angle)));
        }
        mWavePath.lineTo(bounds.right, bounds.bottom);
        mWavePath.close();

        int save = canvas.save();
        canvas.clipPath(mWavePath);
        mDrawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (mDrawable != null) {
            mDrawable.setBounds(bounds);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    /**
     * Runs the wave only while the drawable is shown.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            if (!mAnimator.isStarted()) {
                mAnimator.start();
            }
        } else {
            mAnimator.cancel();
        }
        return changed;
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable != null ? mDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable != null ? mDrawable.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (mDrawable != null) {
            mDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (mDrawable != null) {
            mDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
