// Stand-in for Google mobile vision's CameraSource (see Detector): runs the camera preview on a SurfaceHolder through
// android.hardware.Camera (played by Robolectric here), choosing the camera that faces the requested way and the
// supported preview size closest to the requested one. Preview frames are not handed to the detector, since the
// stand-in detectors find nothing; frame rate and focus are left to the camera's defaults.
package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSource
{
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private final int mFacing;
    private final int mRequestedWidth;
    private final int mRequestedHeight;

    private Camera mCamera;
    private Size mPreviewSize;

    private CameraSource(int facing, int requestedWidth, int requestedHeight)
    {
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
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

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

        public Builder(Context context, Detector<?> detector)
        {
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
            return new CameraSource(mFacing, mRequestedWidth, mRequestedHeight);
        }
    }
}
