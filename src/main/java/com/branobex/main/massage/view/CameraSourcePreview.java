/*
 * Hosts a SurfaceView that shows a Vision CameraSource preview and sizes it to keep the preview's
 * aspect ratio. The camera starts only once two flags are both set: mStartRequested, set by
 * start(), and mSurfaceAvailable, set by the surface callback. Whichever of start(),
 * surfaceCreated or onLayout finds both flags true calls startIfReady, which also passes the
 * rotated preview size to an optional GraphicOverlay. Camera start failures from surface creation
 * are reported through OnCameraErrorListener.
 */
package com.branobex.main.massage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.branobex.listener.OnCameraErrorListener;
import com.branobex.main.diag.detect.GraphicOverlay;
import com.branobex.util.LogUtil;

import java.io.IOException;

@SuppressLint("MissingPermission")
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    /**
     * Kept to read the current configuration orientation in isPortraitMode.
     */
    private final Context mContext;
    private final SurfaceView mSurfaceView;
    /**
     * True between a start request and a successful camera start. If CameraSource.start throws, it
     * stays true, so a later surfaceCreated or onLayout tries again.
     */
    private boolean mStartRequested;
    /**
     * Tracks the surface lifecycle only. Losing the surface does not stop the camera; callers use
     * stop() or release().
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;

    private GraphicOverlay mOverlay;

    /* 카메라 에러 리스너 */
    private OnCameraErrorListener onCameraErrorListener;

    public void setOnCameraErrorListener(OnCameraErrorListener onCameraErrorListener) {
        this.onCameraErrorListener = onCameraErrorListener;
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mStartRequested = false;
        mSurfaceAvailable = false;

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    /**
     * A null source stops the current one and then replaces the field with null without releasing
     * it. A non-null source only records the request; the camera opens when the surface is also
     * ready.
     */
    private void start(CameraSource cameraSource) throws IOException {
        if (cameraSource == null) {
            stop();
        }

        mCameraSource = cameraSource;

        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    /**
     * The overlay is stored before start(cameraSource) so that startIfReady can already size it if
     * the surface exists.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mOverlay = overlay;
        start(cameraSource);
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    /**
     * Nulls the field after releasing, so a second call or a later stop() does nothing.
     */
    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            if (mOverlay != null) {
                // The overlay gets the short side as width in portrait. For example, a 640x480
                // preview in portrait gives setCameraInfo(480, 640, facing), and in landscape it
                // gives setCameraInfo(640, 480, facing).
                Size size = mCameraSource.getPreviewSize();
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                if (isPortraitMode()) {
                    // Swap width and height sizes when in portrait, since it will be rotated by
                    // 90 degrees
                    mOverlay.setCameraInfo(min, max, mCameraSource.getCameraFacing());
                } else {
                    mOverlay.setCameraInfo(max, min, mCameraSource.getCameraFacing());
                }
                mOverlay.clear();
            }
            // Cleared only after a successful start, so later layout passes do not start the
            // camera again.
            mStartRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Could not start camera source.", e);
                if (onCameraErrorListener != null) {
                    onCameraErrorListener.OnCameraStartError();
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fallback size used when there is no camera source yet or it reports no preview size.
        int previewWidth = 320;
        int previewHeight = 240;
        if (mCameraSource != null) {
            Size size = mCameraSource.getPreviewSize();
            if (size != null) {
                previewWidth = size.getWidth();
                previewHeight = size.getHeight();
                LogUtil.log(getClass(), "onLayout", "width="+previewWidth+", height="+previewHeight);
            }
        }

        // Swap width and height sizes when not in portrait
        if (!isPortraitMode()) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }

        final int viewWidth = right - left;
        final int viewHeight = bottom - top;

        int childWidth;
        int childHeight;

        // Fills the view width first and shrinks to the height if the result overflows. Example: a
        // 640x480 preview in a 1080x1920 portrait view gives child height 1080/480*640 = 1440, so
        // the child is 1080x1440. In landscape the sizes swap to 480x640, and in a 1920x1080 view
        // the height 1440 exceeds 1080, so the child becomes 1440x1080.
        childWidth = viewWidth;
        childHeight = (int) ((float) viewWidth / (float) previewHeight * (float) previewWidth);
        if (childHeight > viewHeight) {
            childWidth = (int) ((float) viewHeight / (float) previewWidth * (float) previewHeight);
            childHeight = viewHeight;
        }

        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(
                    0,
                    0,
                    childWidth,
                    childHeight);
        }
        LogUtil.log(getClass(), "onLayout", "childWidth="+childWidth+", childHeight="+childHeight);

        // Layout can be the first moment both flags are true, so a pending start is attempted here
        // too. Only IOException is caught.
        try {
            startIfReady();
        } catch (IOException e) {
            LogUtil.error(getClass(), "onLayout", "", e);
        }
    }

    /**
     * Only ORIENTATION_PORTRAIT counts as portrait. Undefined and square orientations fall to
     * false.
     */
    private boolean isPortraitMode() {
        int orientation = mContext.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }

        return false;
    }

}
