package com.branobex.main.diag.detect;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.util.List;

/**
 * Camera orientation and preview-size helpers. The angle methods assume degrees in 0..359 and,
 * except roundOrientation, multiples of 90.
 */
public class FaceDetectUtil {
    private static final String TAG = "FaceDetectUtil";

    /**
     * 디스플레이 방향 전환 시 오차 범위 값 (단위는 Degree)
     */
    private static final int ORIENTATION_HYSTERESIS = 5;


    /**
     * 디바이스의 디스플레이 방향을 얻기.
     * @param screenOrientation 디바이스의 방향값
     * @param cameraId 카메라 ID
     */
    public static int getDisplayOrientation(int screenOrientation, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int orientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera adds the screen angle and then mirrors it. For example, sensor 270
            // and screen 0 give 270, which becomes (360 - 270) % 360 = 90.
            orientation = (info.orientation + screenOrientation) % 360;
            orientation = (360 - orientation) % 360; // compensate the mirror
        } else { // back-facing
            // The +360 keeps the dividend non-negative, since Java % keeps the sign of the
            // dividend. For example, 90 - 270 + 360 = 180.
            orientation = (info.orientation - screenOrientation + 360) % 360;
        }

        return orientation;
    }


    /**
     * 디스플레이 방향에 따라 Matrix 를 얻기.
     * @param displayOrientation The result of getDisplayOrientation. It should be an integral multiple of 90.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                               int viewWidth, int viewHeight) {
        // Need mirror for front camera.
        matrix.setScale(mirror ? -1 : 1, 1);
        // This is the value for android.hardware.Camera.setDisplayOrientation.
        matrix.postRotate(displayOrientation);
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000). UI coordinates range from (0, 0) to (width, height).
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        // The translate must come after the scale. With a 1080x1920 view and no mirror or
        // rotation, driver (1000, 1000) becomes (540 + 540, 960 + 960) = (1080, 1920), and (0, 0)
        // becomes the view centre.
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }


    /**
     * Round to closet 0, 90, 180, 270
     * 이전 방향과의 차이가 50도 미만이면 이전 방향을 유지한다.
     */
    public static int roundOrientation(int angle, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            // The distance wraps around the circle. Angle 350 with history 10 gives 340, then
            // min(340, 20) = 20, so the old orientation is kept.
            int dist = Math.abs(angle - orientationHistory);
            dist = Math.min( dist, 360 - dist );
            // The threshold is 50 rather than 45, so an angle hovering near a 45-degree boundary
            // does not flip back and forth.
            changeOrientation = ( dist >= 50 );
        }

        if (changeOrientation) {
            // This uses integer division: 44 becomes 0, 45 becomes 90, and 320 becomes 360, which
            // % 360 turns into 0.
            return ((angle + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }


    /**
     * targetRatio 와 0.001 이내로 일치하는 해상도 중 세로 길이가 min(w, h) 에 가장 가까운 카메라 미리보기 해상도를 구한다.
     * 비율이 일치하는 해상도가 없으면 비율을 무시하고 세로 길이만으로 고른다.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, double targetRatio) {
        // An empty list gets past this check but still returns null, because neither loop assigns
        // anything.
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE; // double의 최대값

        // Each size's height is compared with the shorter side, which assumes preview sizes are
        // listed landscape (width >= height).
        int targetHeight = Math.min(w, h);
        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height; // 실제 카메라 미리보기 해상도 비율
            if (Math.abs(ratio - targetRatio) > 0.001) continue; // 실제 카메라 미리보기 해상도 비율이 타겟 비율과 0.001 오차 범위내 이면서
            // The strict < means the first of several equally close sizes wins.
            if (Math.abs(size.height - targetHeight) < minDiff) { // 타겟 세로 사이즈와 실제 카메라 세로사이즈의 차이가 최대한 적은 것으로 구한다.
                // 결국 targetRatio 값에 최대한 근사하면서 실제 카메라 세로 사이즈가 target값 이랑 비슷한 해상도가 선정된다.
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio. This should not happen.
        // Ignore the requirement.
        if (optimalSize == null) {
            Log.w(TAG, "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            // This fallback ignores the ratio, so it returns null only when the list is empty.
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }



    /**
     * targetRatio 와 0.001 이내로 일치하는 해상도 중 세로 길이가 디스플레이의 짧은 변 길이에 가장 가까운 카메라 미리보기 해상도를 구한다.
     * 비율이 일치하는 해상도가 없으면 비율을 무시하고 세로 길이만으로 고른다.
     * @param sizes : 카메라 미리보기 해상도 리스트
     * @param targetRatio : 원하는 가로/세로 비율
     */
    public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double targetRatio) {
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE; // double의 최대값

        Point point = getDefaultDisplaySize(activity, new Point());
        // Display.getSize follows the current rotation, so the shorter side is taken to match the
        // landscape preview heights.
        int targetHeight = Math.min(point.x, point.y);

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height; // 실제 카메라 미리보기 해상도 비율


            if (Math.abs(ratio - targetRatio) > 0.001) continue; // 실제 카메라 미리보기 해상도 비율이 타겟 비율과 0.001 오차 범위내 이면서
            if (Math.abs(size.height - targetHeight) < minDiff) { // 타겟 세로 사이즈와 실제 카메라 세로사이즈의 차이가 최대한 적은 것으로 구한다.
                // 결국 targetRatio 값에 최대한 근사하면서 실제 카메라 세로 사이즈가 target값 이랑 비슷한 해상도가 선정된다.
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio. This should not happen.
        // Ignore the requirement.
        if (optimalSize == null) {
            Log.w(TAG, "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }


    /**
     * Default Display의 해상도를 얻기.
     * (디바이스가 사용하는 디스플레이의 세로축 해상도, 가로축 해상도를 구한다.)
     */
    private static Point getDefaultDisplaySize(Activity context, Point defPoint) {
        context.getWindowManager().getDefaultDisplay().getSize(defPoint);
        return defPoint;
    }


    /**
     * 단말 방향을 얻어서 화면방향을 얻기
     * @param rotation Context.getWindowManager().getDefaultDisplay().getRotation()
     * @return Degree 값을 리턴.
     */
    public static int getDisplayRotation(final int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        // Any value that is not a Surface rotation constant is treated as 0 degrees.
        return 0;
    }
}
