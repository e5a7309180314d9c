/*
 * Shows a progress bar with a thumb bitmap painted over it at a position proportional to progress.
 * The constructors read the layout, progress drawable and thumb from XML attributes and inflate
 * that layout, which must provide c_seekbar and c_thumb. Default resources are used where an
 * attribute is missing. After the children draw, dispatchDraw paints the thumb at an x derived
 * from the bar's width and progress. The setters swap the thumb or progress drawable, or forward
 * max and progress to the bar.
 */
package com.branobex.main.common.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.branobex.R;

/**
 * Custom SeekBar 구현체
 */
public class CustomSeekBar extends RelativeLayout {

    private ProgressBar mProgressBar;
    private ImageView mImageView;
    private Bitmap mBitmap;
    /**
     * Defaults that also serve as the current ids the setters compare against.
     */
    private int mThumbResId = R.drawable.graph_position_1;
    private int mProgressDrawableResId = R.drawable.layer_progress_1;

    public CustomSeekBar(Context context) {
        super(context);
        innerInflate(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerInflate(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innerInflate(context, attrs);
    }

    private void innerInflate(Context context, AttributeSet attrs) {
        int resId = R.layout.custom_seekbar;
        Drawable progressDrawable = null;
        if (attrs != null) {
            // The layout, the progress drawable and the thumb image are read; csb_max is not.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
            try {
                resId = typedArray.getResourceId(R.styleable.CustomSeekBar_csb_layout, R.layout.custom_seekbar);
                progressDrawable = typedArray.getDrawable(R.styleable.CustomSeekBar_csb_progressDrawable);
                Drawable imageDrawable = typedArray.getDrawable(R.styleable.CustomSeekBar_csb_thumb);
                // Only bitmap drawables are kept; any other thumb drawable is ignored and the
                // default thumb is decoded below.
                if (imageDrawable instanceof BitmapDrawable) {
                    mBitmap = ((BitmapDrawable)imageDrawable).getBitmap();
                }
            } finally {
                // Recycling in finally releases the TypedArray even if reading an attribute
                // throws.
                typedArray.recycle();
            }
        }


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(resId, this, true);

        mProgressBar = findViewById(R.id.c_seekbar);
        mImageView = findViewById(R.id.c_thumb);

        if (progressDrawable != null) {
            mProgressBar.setProgressDrawable(progressDrawable);
        }

        // Also covers the one-argument constructor, which passes null attributes.
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(getResources(), mThumbResId);
        }
        // The thumb is shown in the layout's image view as well as painted in dispatchDraw.
        mImageView.setImageBitmap(mBitmap);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (mBitmap != null) {
            // Thumb travel width: a 300 px bar with a 40 px thumb leaves 260 px.
            int maxWidth = mProgressBar.getMeasuredWidth() - mBitmap.getWidth();
            // Multiplying before dividing keeps integer precision: progress 50 of max 100 gives
            // 260*50/100 = 130 px from the left.
            int setWidth = maxWidth * mProgressBar.getProgress() / mProgressBar.getMax();
            canvas.drawBitmap(mBitmap, setWidth, 0, null);
        }
    }

    public void setThumbResourceID(int resourceID) {
        // A call with the current id does nothing, including when the thumb came from an XML
        // attribute and the default id is passed.
        if (mThumbResId != resourceID) {
            mThumbResId = resourceID;
            mBitmap = BitmapFactory.decodeResource(getResources(), mThumbResId);
            mImageView.setImageBitmap(mBitmap);
        }
    }

    public void setProgressDrawableResourceID(int drawableResourceID) {
        if (mProgressDrawableResId != drawableResourceID) {
            mProgressDrawableResId = drawableResourceID;
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), mProgressDrawableResId, null);
            mProgressBar.setProgressDrawable(drawable);
        }
    }

    public void setMax(int max) {
        // max is the divisor in dispatchDraw's thumb position.
        mProgressBar.setMax(max);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }
}
