/*
 * Wraps one native detector object behind a long handle: the constructor creates it from a cascade
 * directory and a minimum face size, each public method passes that handle and the native
 * addresses of the given OpenCV Mats to a matching static native function, and release destroys
 * it. Every method reads the same handle, so calls belong between construction and release.
 */
package com.branobex.main.diag.detect;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;

public class DetectionBasedTracker
{
    public DetectionBasedTracker(String cascadeDir, int minFaceSize) {
        mNativeObj = nativeCreateObject(cascadeDir, minFaceSize);
    }

    public void start() {
        nativeStart(mNativeObj);
    }

    public void stop() {
        nativeStop(mNativeObj);
    }

    public void setMinFaceSize(int size) {
        nativeSetFaceSize(mNativeObj, size);
    }

    /**
     * Mats and MatOfRects reach native code only as the addresses from getNativeObjAddr, so each
     * object passed in must still hold its native data for the whole call.
     */
    public void detect(Mat matInput, MatOfRect faces, Mat matOutput, MatOfRect targetRegion) {
        nativeDetect(mNativeObj, matInput.getNativeObjAddr(), faces.getNativeObjAddr(), matOutput.getNativeObjAddr(), targetRegion.getNativeObjAddr());
    }

    public void findObjects(Mat matInput, MatOfRect faces, MatOfRect objects, int type) {
        nativeFindObjects(mNativeObj, matInput.getNativeObjAddr(), faces.getNativeObjAddr(), objects.getNativeObjAddr(), type);
    }

    public void findFace(Mat matInput, MatOfRect targetRegion) {
        nativeFindFace(mNativeObj, matInput.getNativeObjAddr(), targetRegion.getNativeObjAddr());
    }

    /**
     * The window is given as x, y, width and height, and the int array is passed as a Java array
     * rather than as a Mat address.
     */
    public void findAll(Mat matPics, int wx, int wy, int ww, int wh, Mat matObjectsPores, Mat matObjectsRed, Mat matObjectsMelanine, int []info_contour) {
        nativeFindObjectsAll(mNativeObj, matPics.getNativeObjAddr(), wx, wy, ww, wh, matObjectsPores.getNativeObjAddr(), matObjectsRed.getNativeObjAddr(), matObjectsMelanine.getNativeObjAddr(), info_contour);
    }

    public void release() {
        nativeDestroyObject(mNativeObj);
        // Zeroing the handle after destruction marks this wrapper as released.
        mNativeObj = 0;
    }

    private long mNativeObj = 0;

    private static native long nativeCreateObject(String cascadeDir, int minFaceSize);
    private static native void nativeDestroyObject(long thiz);
    private static native void nativeStart(long thiz);
    private static native void nativeStop(long thiz);
    private static native void nativeSetFaceSize(long thiz, int size);
    private static native void nativeDetect(long thiz, long inputImage, long faces, long outputImage, long targetRegion);
    private static native void nativeFindObjects(long thiz, long matInput, long faces, long objects, int type);
    private static native void nativeFindFace(long thiz, long matInput, long targetRegion);
    private static native void nativeFindObjectsAll(long thiz, long matPics, int wx, int wy, int ww, int wh, long matObjectsPores, long matObjectsRed, long matObjectsMelanine, int[] info_contour);
}
