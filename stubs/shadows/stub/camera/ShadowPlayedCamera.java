// Camera device stand-in: Robolectric plays the device, and its ShadowCamera delivers no preview frame by itself and
// hands takePicture's callbacks empty pictures. This shadow of android.hardware.Camera (registered for every run in
// src/test/resources/robolectric.properties) plays one picture, named by the setting camera.picture (a JPEG path;
// default Debian opencv-doc's face photo). The device has a rear camera (sensor at 90 degrees) and a front one (at
// 270) unless a test adds its own. While the app previews, frames of the picture, cut to the preview size's shape,
// scaled to it and lying as the sensor lies, reach the preview callback in NV21 at the preview frame rate on the
// camera's (main) looper; takePicture, refused as on a device when no preview is running, stops the preview and gives
// the shutter callback, then the picture at the picture size, as JPEG, to the JPEG callback.
package stub.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class ShadowPlayedCamera extends ShadowCamera
{
    private static final String DEFAULT_PICTURE = "/usr/share/doc/opencv-doc/examples/data/messi5.jpg";

    @RealObject
    private Camera mCamera;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFrame = this::deliverFrame;
    private int mId;
    private String mFrameKey;
    private byte[] mFrameData;

    @Implementation
    protected static Camera open(int cameraId)
    {
        Camera camera = ShadowCamera.open(cameraId);
        ((ShadowPlayedCamera) Shadow.extract(camera)).mId = cameraId;
        return camera;
    }

    @Implementation
    protected static int getNumberOfCameras()
    {
        addDefaultCameras();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo)
    {
        addDefaultCameras();
        ShadowCamera.getCameraInfo(cameraId, cameraInfo);
    }

    /** The display's orientation, which ShadowCamera would also write over the sensor's; the sensor's stays. */
    @Implementation
    protected void setDisplayOrientation(int degrees)
    {
        Camera.CameraInfo sensor = new Camera.CameraInfo();
        ShadowCamera.getCameraInfo(mId, sensor);
        super.setDisplayOrientation(degrees);
        addCameraInfo(mId, sensor);
    }

    @Implementation
    protected void startPreview()
    {
        super.startPreview();
        mHandler.removeCallbacks(mFrame);
        mHandler.postDelayed(mFrame, frameInterval());
    }

    @Implementation
    protected void stopPreview()
    {
        super.stopPreview();
        mHandler.removeCallbacks(mFrame);
    }

    @Implementation
    protected void release()
    {
        super.release();
        mHandler.removeCallbacks(mFrame);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
    {
        if (!isPreviewing())
        {
            // As the device does: a picture is only taken from a running preview.
            throw new RuntimeException("takePicture failed");
        }
        stopPreview();
        Camera.Size size = mCamera.getParameters().getPictureSize();
        mHandler.post(() -> {
            if (shutter != null)
            {
                shutter.onShutter();
            }
            if (raw != null)
            {
                raw.onPictureTaken(null, mCamera);
            }
            if (jpeg != null)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                sensorImage(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 90, out);
                jpeg.onPictureTaken(out.toByteArray(), mCamera);
            }
        });
    }

    private static void addDefaultCameras()
    {
        if (ShadowCamera.getNumberOfCameras() == 0)
        {
            addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
            addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        }
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    private long frameInterval()
    {
        return 1000L / mCamera.getParameters().getPreviewFrameRate();
    }

    private void deliverFrame()
    {
        if (!isPreviewing() || isReleased())
        {
            return;
        }
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        String key = picturePath() + " " + size.width + "x" + size.height;
        if (!key.equals(mFrameKey))
        {
            mFrameData = nv21(sensorImage(size.width, size.height));
            mFrameKey = key;
        }
        invokePreviewCallback(mFrameData);
        mHandler.postDelayed(mFrame, frameInterval());
    }

    private static String picturePath()
    {
        return System.getProperty("camera.picture", DEFAULT_PICTURE);
    }

    /**
     * The picture as this camera's sensor sees it at a size: the middle of the picture in the shape the size has once
     * turned upright, scaled to it, then turned back by the sensor's orientation.
     */
    private Bitmap sensorImage(int width, int height)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.getCameraInfo(mId, info);
        boolean turned = info.orientation % 180 != 0;
        int uprightWidth = turned ? height : width;
        int uprightHeight = turned ? width : height;

        byte[] data;
        try
        {
            data = Files.readAllBytes(Paths.get(picturePath()));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
        float scale = Math.max(uprightWidth / (float) picture.getWidth(), uprightHeight / (float) picture.getHeight());
        Matrix fit = new Matrix();
        fit.setScale(scale, scale);
        fit.postTranslate((uprightWidth - picture.getWidth() * scale) / 2, (uprightHeight - picture.getHeight() * scale) / 2);
        Bitmap upright = Bitmap.createBitmap(uprightWidth, uprightHeight, Bitmap.Config.ARGB_8888);
        new Canvas(upright).drawBitmap(picture, fit, new Paint(Paint.FILTER_BITMAP_FLAG));

        Matrix sensor = new Matrix();
        sensor.postRotate(360 - info.orientation);
        return Bitmap.createBitmap(upright, 0, 0, uprightWidth, uprightHeight, sensor, true);
    }

    /** A bitmap's pixels in NV21: the Y plane, then V and U for each 2x2 block (BT.601). */
    private static byte[] nv21(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int p = argb[y * width + x];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0)
                {
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }
}
