/*
 * A WebView that reports overscrolls to one optional listener, but only when the scroll was
 * clamped on the horizontal or vertical axis. The listener interface is package-private, so only
 * code in this package can implement it.
 */
package com.branobex.main.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebview extends WebView {
    private OverScrollListener mOverScrollListener;

    interface OverScrollListener {
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    public CustomWebview(Context context) {
        super(context);
    }

    public CustomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CustomWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOverScrollListener(OverScrollListener listener) {
        mOverScrollListener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The WebView's own overscroll handling runs first, then the listener is told.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        if (clampedY || clampedX) {
            if (mOverScrollListener != null) {
                mOverScrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            }
        }
    }
}
