// Stand-in for Google mobile vision's CameraSource (see Detector): runs the camera preview on a SurfaceHolder through
// android.hardware.Camera (played by Robolectric here), choosing the camera that faces the requested way and the
// supported preview size closest to the requested one. Preview frames go to the detector on a processing thread, the
// newest frame while it is free (others are dropped), with the quarter turns that stand the frame upright for the
// camera's orientation and the display's rotation; frame rate and focus are left to the camera's defaults.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.nio.ByteBuffer;

public class CameraSource
{
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private final Context mContext;
    private final Detector<?> mDetector;
    private final int mFacing;
    private final int mRequestedWidth;
    private final int mRequestedHeight;

    private Camera mCamera;
    private Size mPreviewSize;
    private HandlerThread mProcessingThread;
    private volatile boolean mProcessing;

    private CameraSource(Context context, Detector<?> detector, int facing, int requestedWidth, int requestedHeight)
    {
        mContext = context;
        mDetector = detector;
        mFacing = facing;
        mRequestedWidth = requestedWidth;
        mRequestedHeight = requestedHeight;
    }

    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException
    {
        if (mCamera != null)
        {
            return this;
        }

        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing)
            {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1)
        {
            throw new RuntimeException("Could not find requested camera.");
        }

        Camera camera = Camera.open(cameraId);
        try
        {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            if (parameters.getSupportedPreviewSizes() != null)
            {
                for (Camera.Size size : parameters.getSupportedPreviewSizes())
                {
                    if (best == null || distance(size) < distance(best))
                    {
                        best = size;
                    }
                }
            }
            if (best != null)
            {
                parameters.setPreviewSize(best.width, best.height);
                camera.setParameters(parameters);
                mPreviewSize = new Size(best.width, best.height);
            }
            else
            {
                mPreviewSize = new Size(mRequestedWidth, mRequestedHeight);
            }

            int degrees = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
            int angle = mFacing == CAMERA_FACING_FRONT ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
            mProcessingThread = new HandlerThread("CameraSource");
            mProcessingThread.start();
            Handler processing = new Handler(mProcessingThread.getLooper());
            Size size = mPreviewSize;
            camera.setPreviewCallback((data, c) -> {
                if (!mProcessing)
                {
                    mProcessing = true;
                    Frame frame = new Frame.Builder().setImageData(ByteBuffer.wrap(data), size.getWidth(), size.getHeight(), ImageFormat.NV21)
                            .setRotation(angle / 90).build();
                    processing.post(() -> {
                        mDetector.receiveFrame(frame);
                        mProcessing = false;
                    });
                }
            });
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        }
        catch (IOException | RuntimeException e)
        {
            camera.release();
            throw e;
        }
        mCamera = camera;
        return this;
    }

    private int distance(Camera.Size size)
    {
        return Math.abs(size.width - mRequestedWidth) + Math.abs(size.height - mRequestedHeight);
    }

    public synchronized void stop()
    {
        if (mCamera != null)
        {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mProcessingThread.quitSafely();
        }
    }

    /**
     * The Mobile Vision CameraSource also releases its detector here; this stub only stops the
     * camera and leaves the detector alone.
     */
    public void release()
    {
        stop();
    }

    public Size getPreviewSize()
    {
        return mPreviewSize;
    }

    public int getCameraFacing()
    {
        return mFacing;
    }

    public static class Builder
    {
        private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        private int mRequestedWidth = 640;
        private int mRequestedHeight = 480;
        private final Context mContext;
        private final Detector<?> mDetector;

        public Builder(Context context, Detector<?> detector)
        {
            mContext = context;
            mDetector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height)
        {
            mRequestedWidth = width;
            mRequestedHeight = height;
            return this;
        }

        public Builder setFacing(int facing)
        {
            mFacing = facing;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled)
        {
            return this;
        }

        public Builder setRequestedFps(float fps)
        {
            return this;
        }

        public CameraSource build()
        {
            return new CameraSource(mContext, mDetector, mFacing, mRequestedWidth, mRequestedHeight);
        }
    }
}
