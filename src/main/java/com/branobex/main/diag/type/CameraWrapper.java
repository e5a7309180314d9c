/*
 * Owns one android.hardware.Camera at a time and prepares it for a face-detection preview and
 * still capture. The constructor opens a front-facing camera when one is found. configureCamera
 * then picks a picture size, a preview size matching its ratio and a smaller analysis size, and
 * stores the display rotation and orientation. loadSize hands those values to a FaceDetectManager,
 * and getPictureRotation uses them for captured pictures. The preview, capture and configure calls
 * check currentCamera, so they do nothing after destroy.
 */
package com.branobex.main.diag.type;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.branobex.main.common.camera.CameraErrorCallback;
import com.branobex.main.diag.detect.FaceDetectManager;
import com.branobex.main.diag.detect.FaceDetectUtil;
import com.branobex.util.CrashUtil;
import com.branobex.util.ImageUtil;
import com.branobex.util.LogUtil;

import java.io.IOException;
import java.util.List;

public class CameraWrapper {

    private final int numberOfCameras;
    private int cameraId;
    private int displayRotation;
    private int displayOrientation;

    private boolean bFrontCamera;

    private Camera currentCamera;
    /**
     * Two width/height ratios count as the same aspect when they differ by less than this; 16:9
     * (1.778) and 4:3 (1.333) differ by 0.444, so they never match.
     */
    private final double aspectTolerance = 0.03;  // 비율보정값
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    /**
     * Smaller frame size derived from the preview width for image analysis; loadSize passes it to
     * FaceDetectManager.
     */
    private int previewSettingWidth;
    private int previewSettingHeight;

    public CameraWrapper() throws RuntimeException {

        numberOfCameras = Camera.getNumberOfCameras();
        // 기본 카메라 설정
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        // cameraId keeps its default 0 unless this loop finds a front-facing camera, so camera 0
        // is opened otherwise.
        for (int camId = 0; camId < numberOfCameras; camId++) {
            Camera.getCameraInfo(camId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = camId;
                LogUtil.log(this.getClass(), "CameraWrapper", "전면 카메라 발견. cameraId=" + cameraId);
                break;
            }
        }

        try {
            // Open failures are logged with the id and camera count and then rethrown, so the
            // caller still gets the same RuntimeException.
            currentCamera = Camera.open(cameraId);
        }
        catch (RuntimeException e) {
            CrashUtil.log("카메라 열기 실패. cameraId=" + cameraId + ", numberOfCameras=" + numberOfCameras, e);
            throw e;
        }

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            bFrontCamera = true;
        else
            bFrontCamera = false;
    }

    /**
     * Moves to the next camera id in a cycle, for example 0, 1, 0 with two cameras, closes the
     * current camera and opens the new one. Nothing from configureCamera, setPreviewDisplay or
     * startPreview is reapplied here, so the caller must run them again. Returns true only when a
     * camera was open and had to be closed first.
     */
    public boolean changeCamera() {
        boolean bDestroyed = false;

        cameraId = (cameraId + 1) % numberOfCameras;

        if (currentCamera != null) {
            destroy();
            bDestroyed = true;
        }

        currentCamera = Camera.open(cameraId);

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            bFrontCamera = true;
        }
        else {
            bFrontCamera = false;
        }

        return bDestroyed;
    }

    public void startPreview(Camera.PreviewCallback previewCallback) {
        LogUtil.log(this.getClass(), "startPreview", "currentCamera=" + (currentCamera != null) + ", previewCallback=" + (previewCallback != null));
        if (currentCamera != null) {
            currentCamera.setPreviewCallback(previewCallback);

            currentCamera.startPreview();
        }
    }

    public void stopPreview() {
        LogUtil.log(this.getClass(), "stopPreview", "currentCamera=" + (currentCamera != null));
        if (currentCamera != null) {
            currentCamera.stopPreview();
            currentCamera.setPreviewCallback(null);
        }
    }

    /**
     * Clears each callback before release and nulls the field, so later calls skip their camera
     * work until changeCamera opens another camera.
     */
    public void destroy() {
        LogUtil.log(this.getClass(), "destroy", "카메라 닫음 +++++++++++++++++++++++++++++++++++++++++++++++++ ");

        if (currentCamera != null) {
            currentCamera.setPreviewCallback(null);
            currentCamera.setPreviewCallbackWithBuffer(null);
            currentCamera.setErrorCallback(null);
            currentCamera.release();
            currentCamera = null;
        }
    }

    public void takePicture(Camera.PictureCallback pictureCallback) {
        if (currentCamera != null) {
            // Shutter and raw callbacks are null, so only the JPEG data reaches pictureCallback.
            currentCamera.takePicture(null, null, pictureCallback);
        }
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (currentCamera != null) {
            currentCamera.setPreviewDisplay(holder);
        }
    }

    /**
     * Reads the rotation and orientation stored by configureCamera; before that call both are
     * still 0.
     */
    public int getPictureRotation() {
        LogUtil.log(this.getClass(), "getPictureRotation", "bFrontCamera=" + bFrontCamera + ", displayOrientation=" + displayOrientation + ", displayRotation=" + displayRotation);
        return ImageUtil.getPictureRotation(bFrontCamera, displayOrientation, displayRotation);
    }

    /**
     * Sizes are chosen before setParameters, and the display rotation is converted first because
     * the orientation is derived from it and the camera id. The displayRotation argument shadows
     * the field, which receives the converted value.
     */
    public void configureCamera(final int surfaceWidth, final int surfaceHeight, final int displayRotation, final CameraErrorCallback cameraErrorCallback) {

        if (currentCamera == null) {
            LogUtil.log(this.getClass(), "configureCamera", "열린 카메라 없어서 환경설정 요청 무시");
            return;
        }

        LogUtil.log(this.getClass(), "configureCamera", "surface=(" + surfaceWidth + " X " + surfaceHeight + ") ");

        Camera.Parameters cameraParameters = currentCamera.getParameters();

        setOptimalPreviewSize(cameraParameters, surfaceWidth, surfaceHeight);
        setAutoFocus(cameraParameters);

        // 안드로이드에서 보는 화면과 카메라가 적용되는 방향이 다르다, 즉 맞추기 위해 해당 방향을 구한다.
        this.displayRotation = FaceDetectUtil.getDisplayRotation(displayRotation);
        this.displayOrientation = FaceDetectUtil.getDisplayOrientation(this.displayRotation, this.cameraId);

        currentCamera.setDisplayOrientation(displayOrientation);
        currentCamera.setParameters(cameraParameters);
        currentCamera.setErrorCallback(cameraErrorCallback);
    }

    /**
     * Needs configureCamera to have run first, since previewSize is only set in
     * setOptimalPreviewSize; a null manager is ignored.
     */
    public void loadSize(FaceDetectManager faceDetectManager) {

        if (faceDetectManager == null)
            return;

        faceDetectManager.setPreviewSize(previewSize.width, previewSize.height);
        faceDetectManager.setPreviewSettingSize(previewSettingWidth, previewSettingHeight);
        faceDetectManager.setDisplayOrientationRotation(this.displayOrientation, this.displayRotation);
    }

    private void setOptimalPreviewSize(Camera.Parameters cameraParameters, int surfaceWidth, int surfaceHeight) {

        pictureSize = checkSupportedPictureSizeAtPreviewSize(cameraParameters, cameraParameters.getSupportedPictureSizes());

        // Preview sizes are matched to the chosen picture's ratio, e.g. 4032 x 3024 gives 1.333,
        // so preview and photo share one aspect.
        final float aspectRatio = (float) pictureSize.width / (float) pictureSize.height;
        previewSize = checkSupportedPreviewSizeAtPictureSize(cameraParameters, surfaceWidth, surfaceHeight, pictureSize.height, aspectRatio);

        // 이미지의 너비에 따라 카메라이미지 분석을 위한 사이즈 설정값 구하기
        final int dtw = previewSize.width / 4;
        // A quarter of the preview width picks the analysis size: a 1920-wide preview gives 480
        // and so 360 x 270, while 1280 gives 320, not above 320, so 240 x 160.
        if (dtw > 360) {
            previewSettingWidth = 360;
            previewSettingHeight = 270;
        } else if (dtw > 320) {
            previewSettingWidth = 320;
            previewSettingHeight = 240;
        } else if (dtw > 240) {
            previewSettingWidth = 240;
            previewSettingHeight = 160;
        } else {
            previewSettingWidth = 160;
            previewSettingHeight = 120;
        }

        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
    }

    private void setAutoFocus(Camera.Parameters cameraParameters) {
        final List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();

        // Continuous picture focus is set only when supported; otherwise the camera's current
        // focus mode stays.
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    /** 피쳐전 사이즈 중 프리뷰와 호환되는 size 구한다 */
    private Camera.Size checkSupportedPictureSizeAtPreviewSize(Camera.Parameters cameraParameters, List<Camera.Size> pictureSizes) {
        final List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();

        double pictureAspectRatio, previewAspectRatio;
        boolean bFound;

        // Walks backwards so removing an entry never shifts the indices still to visit. A picture
        // size stays only if some preview size has a ratio within aspectTolerance.
        for (int iPictureSize = pictureSizes.size() - 1; iPictureSize >= 0; iPictureSize--) {
            Camera.Size pictureSize = pictureSizes.get(iPictureSize);
            pictureAspectRatio = (double) pictureSize.width / (double) pictureSize.height;

            bFound = false;
            for( int iPreviewSize = previewSizes.size() - 1 ;iPreviewSize >= 0; iPreviewSize--) {
                Camera.Size previewSize = previewSizes.get(iPreviewSize);
                previewAspectRatio = (double) previewSize.width / (double) previewSize.height;

                if (Math.abs(pictureAspectRatio - previewAspectRatio) < aspectTolerance) {
                    bFound = true;
                    break;
                }
            }

            if (!bFound) {
                // This edits the list passed in, the one returned by getSupportedPictureSizes.
                pictureSizes.remove(iPictureSize);
            }
        }

        // The first surviving entry in the camera's own list order is chosen.
        Camera.Size pictureSize = pictureSizes.isEmpty() ? null : pictureSizes.get(0);
        LogUtil.log(this.getClass(), "checkSupportedPictureSizeAtPreviewSize", "선정된 사이즈 : " + pictureSize.width + " X " + pictureSize.height);

        return pictureSize;
    }

    private Camera.Size checkSupportedPreviewSizeAtPictureSize(Camera.Parameters cameraParameters, int surfaceWidth, int surfaceHeight, int pictureHeight, float aspectRatio) {

        final List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
        Camera.Size previewSize = getCameraPreviewSize(previewSizes, aspectRatio, pictureHeight);

        // No preview size matched the picture ratio within tolerance, so FaceDetectUtil picks one
        // from the surface size instead.
        if( previewSize == null ) {
            // 가능한 높이 size 못찾음 > 뷰의 사이즈에 근접한 값을 가져온다
            previewSize = FaceDetectUtil.getOptimalPreviewSize(previewSizes, surfaceWidth, surfaceHeight, aspectRatio);
        }

        return previewSize;
    }

    /** 미리보기 사이즈중에 => 사진과 가장 근접한 size */
    private Camera.Size getCameraPreviewSize(List<Camera.Size> previewSizes, double aspect, int pictureHeight) {
        // Among preview sizes within tolerance of aspect, keeps the one whose height is closest to
        // the picture height; with a 3024-high picture, 1440 x 1080 (gap 1944) beats 1280 x 960
        // (gap 2064). The strict less-than keeps the earlier size on a tie, and null means nothing
        // matched.
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        double previewAspectRatio;

        // 피쳐사이즈와 호환되는 미리보기 사이즈 중, 피쳐사이즈와 차이가 가장 적은 사이즈 구하기
        for (Camera.Size size : previewSizes) {
            previewAspectRatio = (double) size.width / (double) size.height;

            if (Math.abs(previewAspectRatio - aspect) > aspectTolerance) {
                continue;
            }
            if (Math.abs(size.height - pictureHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - pictureHeight);
            }
        }
        if (optimalSize != null) {
            LogUtil.log(this.getClass(), "getCameraPreviewSize", "선정된 사이즈 : " + optimalSize.width + " X " + optimalSize.height + ", 사진과 높이차이 : " + minDiff);
        }

        return optimalSize;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public boolean isFrontCamera() {
        return bFrontCamera;
    }
}
