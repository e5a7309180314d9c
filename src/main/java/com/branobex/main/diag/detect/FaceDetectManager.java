/*
 * Checks live camera preview frames for one well-placed, steady face and tells a listener how to
 * move or when to shoot. onPreviewFrame queues at most one frame at a time to a background
 * HandlerThread, gated by the DetectState field. handlePreviewFrame turns that frame into a
 * scaled, rotated bitmap and runs the platform FaceDetector. It then maps the result back to
 * preview pixels and checks position and size. States are reported only when they change, and
 * after a run of steady GOOD frames onReadyTakePicture fires, once until a frame fails or preview
 * restarts. Preview size, setting width and rotation are expected to be set, and
 * setDetectStateReady called, before any frame is processed.
 */
package com.branobex.main.diag.detect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.branobex.util.ImageUtil;
import com.branobex.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class FaceDetectManager implements Handler.Callback, Camera.PreviewCallback {
    private static final int MSG_HANDLE_FACE_DATA = 0;
    /**
     * Accepted face widths in percent: of the frame width when no guide line is set, otherwise of
     * the guide line's width.
     */
    private static final int MIN_FACEPERCENT_WITH_SCALE = 60;
    private static final int MAX_FACEPERCENT_WITH_SCALE = 90;
    private static final int MIN_FACEPERCENT_WITH_GUIDE_LINE = 70;
    private static final int MAX_FACEPERCENT_WITH_GUIDE_LINE = 130;
    private final FaceDetectListener faceDetectListener;
    /**
     * faces holds the current frame's face and previousFaces the last one kept; the id in
     * previousFaces carries the steady-frame count into the next frame.
     */
    private final FaceResult faces;
    private final FaceResult previousFaces;
    private boolean bFrontCamera;
    private int displayOrientation;
    private int displayRotation;
    private Handler faceFrameHandler;
    private int previewWidth;
    private int previewHeight;
    private float previewAspect;
    private int prevSettingWidth;
    private Rect faceGuideLineRect;

    /**
     * WAIT drops frames until setDetectStateReady, READY takes the next frame, PREPARE means one
     * is queued, DETECTING means it is being processed.
     */
    private enum DetectState {
        WAIT, READY, PREPARE, DETECTING
    }

    private boolean bReqTakePicture = false;
    private boolean bProcessingTakePicture = false;
    private boolean bStartPreview = false;
    private FaceDetectListener.FaceState detectFaceState = FaceDetectListener.FaceState.UNKNOWN;
    private DetectState detectingWorkState = DetectState.WAIT;

    public FaceDetectManager(FaceDetectListener faceDetectListener) {
        faceGuideLineRect = null;
        // Frames are processed on this dedicated thread, so handleMessage and handlePreviewFrame
        // run off the camera callback thread.
        final HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        this.faceFrameHandler = new Handler(handlerThread.getLooper(), this);
        this.faceDetectListener = faceDetectListener;
        this.faces = new FaceResult();
        this.previousFaces = new FaceResult();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_HANDLE_FACE_DATA) {
            final byte[] data = (byte[]) msg.obj;
            handlePreviewFrame(data);
        }
        return false;
    }

    public void destroy() {
        LogUtil.log(this.getClass(), "destroy", "종료");

        if (faceFrameHandler != null) {
            Looper l = faceFrameHandler.getLooper();
            if (l != null) {
                // Quitting the looper ends the background thread, and messages still queued are
                // discarded.
                faceFrameHandler.getLooper().quit();
            }
            faceFrameHandler = null;
        }
    }

    /**
     * Resets the capture flags, the reported state and the steady streak, but leaves the
     * DetectState as it is.
     */
    public void onStartPreview(boolean bFrontCamera) {
        LogUtil.log(getClass(), "onStartPreview", "bFrontCamera=" + bFrontCamera);
        this.bFrontCamera = bFrontCamera;
        bProcessingTakePicture = false;
        bReqTakePicture = false;
        bStartPreview = true;
        detectFaceState = FaceDetectListener.FaceState.UNKNOWN;
        faces.clear();
        previousFaces.clear();
    }

    public void onStopPreview() {
        LogUtil.log(getClass(), "onStopPreview", "");
        bStartPreview = false;
    }

    public void setOnTakePicture(boolean processingTakePicture) {
        this.bProcessingTakePicture = processingTakePicture;
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // Only READY admits a frame, and switching to PREPARE before posting blocks further frames
        // until the handler thread sets READY again, so at most one frame is queued.
        if (bProcessingTakePicture == false && bStartPreview == true && detectingWorkState == DetectState.READY) {
            changeDetectingWorkState(DetectState.PREPARE);
            faceFrameHandler.obtainMessage(MSG_HANDLE_FACE_DATA, data).sendToTarget();
        }
    }

    private void changeDetectingWorkState(DetectState state) {
        if (detectingWorkState == state)
            return;

        detectingWorkState = state;
    }

    private void changeDetectFaceState(FaceDetectListener.FaceState state) {
        detectFaceState = state;
    }

    private void handlePreviewFrame(final byte[] data) {
        // Returning here without setting READY keeps detection halted until setDetectStateReady is
        // called.
        if (detectingWorkState == DetectState.WAIT) {
            LogUtil.log(getClass(), "handlePreviewFrame", "WAIT상태, 수신된 프레임 무시");
            return;
        }

        if (bProcessingTakePicture) {
            LogUtil.log(getClass(), "handlePreviewFrame", "이미지 떨구는 중으로 인식, 수신된 프레임 무시");
            changeDetectingWorkState(DetectState.READY);
            return; // ignore the preview frame if the picture is taking
        }

        changeDetectingWorkState(DetectState.DETECTING);

        // The bitmap is scaled to the setting width and the preview aspect: a 1280x720 preview
        // with setting width 640 gives aspect 0.5625 and a 640x360 bitmap.
        final int viewWidth = prevSettingWidth;
        final int viewHeight = (int) (viewWidth * previewAspect);
        final Bitmap viewBmp = convertScaledBitmap(data);
        if (viewBmp == null) {
            LogUtil.log(getClass(), "handlePreviewFrame", "이미지 변환 실패, 수신된 데이터를 처리할 수 없음");
            // A failed conversion parks the manager in WAIT, so later frames are dropped until
            // setDetectStateReady.
            changeDetectingWorkState(DetectState.WAIT);
            return;
        }

        // Ratios map bitmap coordinates back to preview pixels, here 1280/640 = 2 and 720/360 = 2.
        float ratiox = (float) previewWidth / viewWidth;
        float ratioy = (float) previewHeight / viewHeight;
        Bitmap newViewBmp = null;

        int degree = ImageUtil.getPictureRotation(bFrontCamera, displayOrientation, displayRotation);
        // A 90 or 270 degree turn swaps the axes, so the ratios swap too: after the 640x360 bitmap
        // turns to 360x640, ratiox is 720/360 and ratioy is 1280/640; 180 keeps the unrotated
        // ratios.
        switch (degree) {
            case 90:
                newViewBmp = ImageUtil.rotate(viewBmp, 90);
                ratiox = (float) previewHeight / newViewBmp.getWidth();
                ratioy = (float) previewWidth / newViewBmp.getHeight();
                break;
            case 180:
                newViewBmp = ImageUtil.rotate(viewBmp, 180);
                break;
            case 270:
                newViewBmp = ImageUtil.rotate(viewBmp, 270);
                ratiox = (float) previewHeight / viewHeight;
                ratioy = (float) previewWidth / viewWidth;
                break;
            default:
                newViewBmp = viewBmp;
                break;
        }

        // Frame size in preview pixels after rotation, such as 720 by 1280 in the example above.
        final int width = (int) (ratiox * newViewBmp.getWidth());
        final int height = (int) (ratioy * newViewBmp.getHeight());

        FaceDetector faceDetector = new FaceDetector(newViewBmp.getWidth(), newViewBmp.getHeight(), 1);
        FaceDetector.Face[] fullResults = new FaceDetector.Face[1];

        // No face: INVALID is reported only on a change, and the steady streak and the capture
        // request are reset.
        if( faceDetector.findFaces(newViewBmp, fullResults) == 0 ){
            if (detectFaceState != FaceDetectListener.FaceState.INVALID) {
                changeDetectFaceState(FaceDetectListener.FaceState.INVALID);
                faceDetectListener.onFaceStateChanged(detectFaceState);
            }

            bReqTakePicture = false;
            faces.clear();
            previousFaces.clear();
            changeDetectingWorkState(DetectState.READY);
            return;
        }

        FaceDetector.Face face;
        face = fullResults[0];

        PointF point = new PointF();
        face.getMidPoint(point);
        // The midpoint and eye distance are scaled into preview pixels; the eye distance uses the
        // horizontal ratio only.
        point.x = point.x*ratiox;
        point.y = point.y*ratioy;

        float eyesDistance = face.eyesDistance()*ratiox;
        float confidence = face.confidence();
        float pose = face.pose(FaceDetector.Face.EULER_Y);

        Rect faceRect = getFaceRect(point, eyesDistance);
        Rect centerRect = getScaledRectCenter(width, height);

        // Counts steady frames. It stays -1 unless this face continues the previous one, so a
        // new streak starts at 0.
        int steadyCount = -1;
        if (!checkValidDetection(point, width, height, faceRect, centerRect)) {
            bReqTakePicture = false;
        } else if (detectFaceState != FaceDetectListener.FaceState.GOOD) {
            bReqTakePicture = false;
        } else {
            PointF previousFacePoint = new PointF();
            previousFaces.getMidPoint(previousFacePoint);

            // A face whose midpoint is within 50 pixels of the previous one on both axes continues
            // the streak; when each frame continues the last, ids run 0, 1, 2, 3, so the fourth
            // steady frame reaches 3.
            if (Math.abs(point.x - previousFacePoint.x) < 50 &&
                Math.abs(point.y - previousFacePoint.y) < 50) {
                steadyCount = previousFaces.getId();
            }

            ++steadyCount;
            faces.setFace(steadyCount, point, eyesDistance, confidence, pose, System.currentTimeMillis());
            // The current face becomes the reference for the next frame's comparison.
            previousFaces.setFace(faces);

            if (steadyCount == 3) {
                // bReqTakePicture keeps onReadyTakePicture from firing again until a frame fails
                // the checks or preview restarts; the listener gets null as the rectangle.
                if (bStartPreview && !bReqTakePicture) {
                    LogUtil.log(getClass(), "handlePreviewFrame", "사진찍어도 됨");
                    bReqTakePicture = true;
                    faceDetectListener.onReadyTakePicture(null);
                }
                faces.clear();
                previousFaces.clear();
            }
        }

        if (newViewBmp != null) {
            newViewBmp.recycle();
            newViewBmp = null;
        }

        // Back to READY, so onPreviewFrame can queue the next frame.
        changeDetectingWorkState(DetectState.READY);
    }

    /**
     * Returns true only when the midpoint lies in the central box and the face width percent is
     * within bounds. Each failing case clears the streak, and a new state is reported only if it
     * differs from the current one.
     */
    private boolean checkValidDetection(PointF point, int width, int height, Rect faceRect, Rect centerRect) {
        if (!centerRect.contains((int)point.x, (int)point.y)) {
            sendDirection(point, width, height);
            faces.clear();
            previousFaces.clear();
            return false;
        } else {
            int nMin = MIN_FACEPERCENT_WITH_SCALE;
            int nMax = MAX_FACEPERCENT_WITH_SCALE;
            int percent;

            if (faceGuideLineRect == null) {
                // A 480-pixel face in a 720-pixel frame gives 66 percent, inside 60 to 90; against
                // a 400-pixel guide line it gives 120, inside 70 to 130.
                percent = faceRect.width() * 100 / width;
            } else {
                percent = faceRect.width() * 100 / faceGuideLineRect.width();
                nMin = MIN_FACEPERCENT_WITH_GUIDE_LINE;
                nMax = MAX_FACEPERCENT_WITH_GUIDE_LINE;
            }

            if (percent < nMin) {
                if (detectFaceState != FaceDetectListener.FaceState.TOO_FAR) {
                    changeDetectFaceState(FaceDetectListener.FaceState.TOO_FAR);
                    faceDetectListener.onFaceStateChanged(detectFaceState);
                }
                faces.clear();
                previousFaces.clear();
                return false;
            } else if (percent > nMax) {
                if (detectFaceState != FaceDetectListener.FaceState.TOO_CLOSE) {
                    changeDetectFaceState(FaceDetectListener.FaceState.TOO_CLOSE);
                    faceDetectListener.onFaceStateChanged(detectFaceState);
                }
                faces.clear();
                previousFaces.clear();
                return false;
            } else {
                if (detectFaceState != FaceDetectListener.FaceState.GOOD) {
                    changeDetectFaceState(FaceDetectListener.FaceState.GOOD);
                    faceDetectListener.onFaceStateChanged(detectFaceState);
                }
                return true;
            }
        }
    }

    /**
     * NV21 preview bytes are compressed to a full-quality JPEG, decoded, then scaled to the
     * setting width and preview aspect; null is returned if JPEG compression fails.
     */
    private Bitmap convertScaledBitmap(byte[] data) {
        final YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null);
        final Rect rect = new Rect(0, 0, previewWidth, previewHeight);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (!yuvImage.compressToJpeg(rect, 100, baos)) {
            LogUtil.error(getClass(), "handlePreviewFrame", "compressToJpeg failed", null);
            return null;
        }

        final BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        // The platform FaceDetector accepts only RGB_565 bitmaps, hence this decode format.
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        final Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, bitmapFactoryOptions);

        final int viewWidth = prevSettingWidth;
        final int viewHeight = (int) (viewWidth * previewAspect);
        return Bitmap.createScaledBitmap(bmp, viewWidth, viewHeight, false);
    }

    /**
     * The face box is estimated from the eye distance: 1.2 of it on each side, 1.15 above the
     * midpoint and 1.85 below; eye distance 100 at (360, 640) gives (240, 525)-(480, 825), which
     * is 240 wide.
     */
    private Rect getFaceRect(PointF point, float eyesDistance) {
        final float faceWidth = eyesDistance*1.2f;
        final float faceHeight = eyesDistance*1.85f;
        return new Rect(
                (int)(point.x - faceWidth), (int)(point.y - eyesDistance*1.15),
                (int)(point.x + faceWidth), (int)(point.y + faceHeight));
    }

    /**
     * A fixed 200 by 200 pixel box at the frame centre, for example (260, 540)-(460, 740) in a 720
     * by 1280 frame, whatever the frame size.
     */
    private Rect getScaledRectCenter(int width, int height) {
        Rect rect = new Rect();
        rect.left = width / 2 - 100;
        rect.right = width / 2 + 100;
        rect.top = height / 2 - 100;
        rect.bottom = height / 2 + 100;

        return rect;
    }

    private void sendDirection(PointF point, int width, int height) {
        // Offsets of the midpoint from the frame centre; the larger one picks the axis, with ties
        // going horizontal, so a midpoint at (700, 700) in a 720 by 1280 frame gives rx 340 and ry
        // 60 and reports TOO_LEFT.
        final int rx = (int)(point.x - width / 2);
        final int ry = (int) (point.y - height / 2);

        // 인식된 사람 얼굴이 화면 좌우로 치우쳤을 경우
        if (Math.abs(rx) >= Math.abs(ry)) 
        {
            if (rx > 0)
            {
                if (detectFaceState != FaceDetectListener.FaceState.TOO_LEFT) {
                    changeDetectFaceState(FaceDetectListener.FaceState.TOO_LEFT);
                    faceDetectListener.onFaceStateChanged(detectFaceState);
                }
            }
            else if (rx < 0)
            {
                if (detectFaceState != FaceDetectListener.FaceState.TOO_RIGHT) {
                    changeDetectFaceState(FaceDetectListener.FaceState.TOO_RIGHT);
                    faceDetectListener.onFaceStateChanged(detectFaceState);
                }
            }
        } 
        else 
        {
            if (ry > 0)
            {
                if (detectFaceState != FaceDetectListener.FaceState.TOO_DOWN) {
                    changeDetectFaceState(FaceDetectListener.FaceState.TOO_DOWN);
                    faceDetectListener.onFaceStateChanged(detectFaceState);
                }
            }
            else if (ry < 0)
            {
                if (detectFaceState != FaceDetectListener.FaceState.TOO_UP) {
                    changeDetectFaceState(FaceDetectListener.FaceState.TOO_UP);
                    faceDetectListener.onFaceStateChanged(detectFaceState);
                }
            }
        }
    }

    public boolean isFaceStateGood() {
        return detectFaceState == FaceDetectListener.FaceState.GOOD;
    }

    public void setDisplayOrientationRotation(int displayOrientation, int displayRotation) {
        this.displayOrientation = displayOrientation;
        this.displayRotation = displayRotation;
    }

    /**
     * previewAspect is height over width, for example 720/1280 = 0.5625, and sets the height of
     * the scaled bitmap.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        previewAspect = (float) previewHeight / previewWidth;
    }

    public void setPreviewSettingSize(int width, int height) {
        // Only the width is kept; the scaled height always comes from previewAspect.
        prevSettingWidth = width;
    }

    /**
     * A non-null guide line switches the size check to its width and the 70 to 130 bounds; null
     * restores the frame-width check.
     */
    public void setGuideLineRect(Rect r) {
        faceGuideLineRect = r;
    }

    public void setDetectStateReady() {
        // Needed to leave the initial WAIT state, and again after a failed frame conversion,
        // before any frame is processed.
        detectingWorkState = DetectState.READY;
    }
}
