/*
 * Finds one face rectangle in a bitmap off the main thread and reports it to a DiagCameraActivity
 * held by weak reference. doInBackground converts the bitmap to an OpenCV Mat and tries the native
 * detector first. Only if that finds nothing does it fall back to a Google Vision FaceDetector.
 * The rectangle and the found flag are kept in fields, which onPostExecute reads on the main
 * thread to publish a copy to DiagLocalImgResult and send the result. The Vision detector is built
 * lazily in the background and released in onPostExecute or onCancelled.
 */
package com.branobex.main.diag.detect;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.branobex.main.diag.DiagCameraActivity;
import com.branobex.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.imgproc.Imgproc;

public class FindFaceWorker extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Written in doInBackground and read in onPostExecute, which copies it before publishing.
     */
    private Rect detectRect = null;
    private final Bitmap bitmap;
    private final WeakReference<DiagCameraActivity> refActivity;

    /**
     * Set to true by whichever detector succeeds; onPostExecute branches on this field rather than
     * on its result argument.
     */
    private boolean bFindRect = false;
    private FaceDetector visionFaceDetector;

    public FindFaceWorker(DiagCameraActivity context, Bitmap bitmap) {
        this.refActivity = new WeakReference<>(context);
        this.bitmap = bitmap;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // If the activity has been collected or is closing, the task returns false without sending
        // any message.
        if (this.refActivity == null || this.refActivity.get()==null
                || this.refActivity.get().isFinishing() || this.refActivity.get().isDestroyed()) {

            return false;
        }

        if( bitmap==null ) {
            return false;
        }

        LogUtil.log(getClass(),"doInBackground","얼굴 찾는 중. "+bitmap.getWidth()+ " X "+bitmap.getHeight());

        DiagCameraActivity diagCameraActivity = this.refActivity.get();
        Mat matImage = new Mat(bitmap.getHeight() , bitmap.getWidth() , CvType.CV_8UC3 );

        // The converted image goes into this shared static Mat, which is created once and reused
        // by later tasks, while detection itself runs on the local matImage.
        if (DiagLocalImgResult.detectImageMat==null) {
            DiagLocalImgResult.detectImageMat = new Mat();
        }

        try {
            Utils.bitmapToMat(bitmap, matImage);
            Imgproc.cvtColor(matImage, DiagLocalImgResult.detectImageMat, Imgproc.COLOR_BGR2RGB);
        }
        catch(Exception e) {
            LogUtil.log(getClass(), "doInBackground", "bitmapToMat, size="+bitmap.getWidth()+" X "+bitmap.getHeight(), e );

            // On a conversion failure, doInBackground notifies the activity directly and frees the
            // native Mat before returning.
            diagCameraActivity.sendFindFaceMessage(false, false);
            matImage.release();
            return false;
        }



        detectRect = new Rect();

        MatOfRect matOfRect = new MatOfRect();
        // A null cascade directory makes FaceFindUtils build the tracker with a null path.
        FaceFindUtils.findFace(null, matImage, matOfRect);

        org.opencv.core.Rect[] rects = matOfRect.toArray();
        matOfRect.release();
        // Both Mats are released right after the rectangles are copied into a Java array, because
        // only the array is used after this.
        matImage.release();

        // Only the first detected rectangle is used, converted from x/y/size to edges, e.g. x=10,
        // y=20, width=100, height=120 becomes (10, 20, 110, 140).
        if( rects.length>0 ) {
            bFindRect = true;

            detectRect.left = rects[0].x;
            detectRect.top = rects[0].y;
            detectRect.right = rects[0].x+rects[0].width;
            detectRect.bottom = rects[0].y+rects[0].height;

            LogUtil.log(getClass(),"doInBackground","OpenCV에서에서 찾은 결과="+detectRect);
        }

        if( !bFindRect ) {
            LogUtil.log(getClass(),"doInBackground","OpenCV에서 얼굴 못찾아서 구글 비전으로 재시도 시작");

            Rect findFaceRectGoogle = null;
            // Any exception from the Vision path is logged and treated as no face, so the task
            // still returns false instead of failing.
            try {
                findFaceRectGoogle = findFaceRectWithVision(bitmap);
            }
            catch(Exception e) {
                LogUtil.log(getClass(), "doInBackground", "구글비전에서 얼굴 못 찾음, 사진에서 얼굴 못 찾음", e);
            }

            if( findFaceRectGoogle!=null ) {
                bFindRect = true;
                detectRect.left = findFaceRectGoogle.left;
                detectRect.top = findFaceRectGoogle.top;
                detectRect.right = findFaceRectGoogle.right;
                detectRect.bottom = findFaceRectGoogle.bottom;
                LogUtil.log(getClass(),"doInBackground","구글비전에서 얼굴 찾음");
            }
        }

        return bFindRect;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The Vision detector is released on every path, including the early return below.
        releaseVisionFaceDetector();

        if (this.refActivity == null ||
                this.refActivity.get()==null || this.refActivity.get().isFinishing() || this.refActivity.get().isDestroyed()) {
            return;
        }

        DiagCameraActivity diagCameraActivity = this.refActivity.get();

        if( bFindRect ) {
            // A copy is stored, so the static value does not share the worker's Rect instance.
            DiagLocalImgResult.detectRect = new Rect(detectRect);
            DiagLocalImgResult.imageCropSquare();
            diagCameraActivity.sendFindFaceMessage(true, false);
        }
        else {
            diagCameraActivity.sendFindFaceMessage(false, false);
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        LogUtil.log(getClass(),"onCancelled","result="+result);

        releaseVisionFaceDetector();

        if (this.refActivity == null ||
                this.refActivity.get()==null || this.refActivity.get().isFinishing() || this.refActivity.get().isDestroyed()) {
            return;
        }

        DiagCameraActivity diagCameraActivity = this.refActivity.get();
        // A cancellation is reported only when doInBackground had already found a face. The result
        // is null when the task was cancelled before doInBackground ran.
        if( result != null && result ) {
            diagCameraActivity.sendFindFaceMessage(false, true);
        }
    }

    /**
     * Nulling the field after release makes a second call a no-op, so both onPostExecute and
     * onCancelled can call it.
     */
    private void releaseVisionFaceDetector() {
        if( visionFaceDetector!=null ) {
            visionFaceDetector.release();
            visionFaceDetector = null;
        }
    }


    private Rect findFaceRectWithVision(Bitmap bitmap) {

        if( visionFaceDetector == null ) {
            // All landmarks are requested because calcFaceRect needs the nose-base and both eye
            // points; this runs on the background thread after doInBackground has checked the
            // activity.
            visionFaceDetector = new FaceDetector.Builder(refActivity.get().getApplicationContext())
                    .setTrackingEnabled(false)
                    .setLandmarkType(com.google.android.gms.vision.face.FaceDetector.ALL_LANDMARKS)
                    .build();
        }

        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
        SparseArray<Face> faces = visionFaceDetector.detect(frame);

        int numDetectedFaces = faces.size();
        Rect findFaceRect = null;

        int width = bitmap.getWidth();
        int height= bitmap.getHeight();

        // Only the first face in the SparseArray is used. The landmark-based square is tried
        // first, and the bounds-based square is used only when it returns null.
        if( numDetectedFaces > 0 ) {
             findFaceRect = calcFaceRect(faces.valueAt(0), new Rect(0,0, width, height));
            if( findFaceRect != null ) {
                return findFaceRect;
            }
        }

        if (numDetectedFaces > 0) {
            Face firstFace = faces.valueAt(0);

            PointF position = firstFace.getPosition();
            float fHeight = firstFace.getHeight();

            // Fallback: a square whose side is the face's shorter dimension, centred on the face
            // box and moved down for tall faces. For example, position (40, 50), width 100 and
            // height 140 give centre (90, 120), side 100 and a shift of 20, so the result is (40,
            // 90, 140, 190).
            float centreX = position.x + firstFace.getWidth() / 2;
            float centreY = position.y + firstFace.getHeight() / 2;

            float newLen = Math.min(firstFace.getWidth(), firstFace.getHeight());
            float halfNewLen = newLen / 2;

            if( fHeight>newLen ) {
                centreY += (fHeight-newLen)/2;
            }



            // Each edge is clamped to the bitmap separately, so near a border the result can be
            // narrower than a square.
            int minX = (int) (centreX - halfNewLen);
            minX = (minX < 0) ? 0 : minX;

            int minY = (int) (centreY - halfNewLen);
            minY = (minY < 0) ? 0 : minY;


            int maxX = (int) (centreX + halfNewLen);
            maxX = (maxX > width) ? width : maxX;

            int maxY = (int) (centreY + halfNewLen);
            maxY = (maxY > height) ? height : maxY;



            findFaceRect = new Rect(minX, minY, maxX, maxY);
        }

        return findFaceRect;
    }



    /**
     * Builds a square around the eyes and nose base, and returns it only if it lies inside
     * bitmapRect. Otherwise it shrinks or shifts the square, and returns null if it still does not
     * fit.
     */
    private Rect calcFaceRect(Face face, Rect bitmapRect) {

        List<Landmark> landmarks = face.getLandmarks();

        PointF pointLandmark6 = getPosition(6, landmarks);       // 코 베이스
        PointF pointLandmark4 = getPosition(4,landmarks);      // 왼쪽 눈
        PointF pointLandmark10 = getPosition(10,landmarks);      // 오른쪽 눈

        if(pointLandmark6==null || pointLandmark4==null || pointLandmark10==null ) {
            return null;
        }

        // The width estimate is three eye distances, and eyesY is the mean eye height.
        float faceWidthEstimate = Math.abs(pointLandmark10.x - pointLandmark4.x) * 3;
        float eyesY = (pointLandmark4.y + pointLandmark10.y) / 2;

        // With eyes at (100, 200) and (160, 200) and the nose base at (130, 260), the width
        // estimate is 180, the centre is (130, 230) and the height estimate is 60*4 = 240. The
        // half side is therefore 120, giving (10, 110, 250, 350).
        float centerMoveX = pointLandmark6.x;
        float centerMoveY = (pointLandmark6.y+eyesY)/2;
        float centerMoveH = Math.abs(pointLandmark6.y - eyesY) * 4;

        float maxMoveX = Math.max(faceWidthEstimate, centerMoveH)/2;


        Rect faceRect = new Rect(
                (int)(centerMoveX-maxMoveX),
                (int)(centerMoveY-maxMoveX),
                (int)(centerMoveX+maxMoveX),
                (int)(centerMoveY+maxMoveX) );

        LogUtil.log(getClass(),"calcFaceRect", faceRect);


        if( bitmapRect.contains(faceRect) ) {
            return faceRect;
        }
        else {
            // minMove is half the bitmap's shorter side, the largest half side a centred square
            // can have and still fit.
            float minMove = Math.min(bitmapRect.width(), bitmapRect.height()) / 2 ;

            if( maxMoveX>minMove ) {
                // 정사각형 사이즈가 사진 유효 면적보다 크다면 사진 유효 면적 기준으로 다시 세팅
                faceRect = new Rect(
                        (int)(centerMoveX-minMove),
                        (int)(centerMoveY-minMove),
                        (int)(centerMoveX+minMove),
                        (int)(centerMoveY+minMove) );

                if( bitmapRect.contains(faceRect) ) {
                    return faceRect;
                }
            }

            // The square is shifted back inside, one axis at a time. For example, a left edge of
            // -20 moves both left and right by +20; the right and bottom edges are checked after
            // the left and top ones.
            if( faceRect.left<0 ) {
                int moveXval = Math.abs(faceRect.left);
                faceRect.left += moveXval;
                faceRect.right += moveXval;
            }
            if( faceRect.top<0 ) {
                int moveYval = Math.abs(faceRect.top);
                faceRect.top += moveYval;
                faceRect.bottom += moveYval;
            }
            if( faceRect.right>bitmapRect.right ) {
                int moveXval = Math.abs(faceRect.right-bitmapRect.right);
                faceRect.left -= moveXval;
                faceRect.right -= moveXval;
            }
            if( faceRect.bottom>bitmapRect.bottom ) {
                int moveYval = Math.abs(faceRect.bottom-bitmapRect.bottom);
                faceRect.top -= moveYval;
                faceRect.bottom -= moveYval;
            }

            // Shifting keeps the size, so a square still larger than the bitmap, or one pushed
            // past the opposite edge, ends here as null.
            if( bitmapRect.contains(faceRect) ) {
                return faceRect;
            }
            else
            {
                return null;
            }
        }
    }



    /**
     * @param type  기관 타입
     * @param landmarks  기관점 데이터
     * @return 기관점 위치, 해당 타입의 기관점이 없으면 null 리턴
     */
    private PointF getPosition(int type, List<Landmark> landmarks) {
        // The first landmark whose type matches is returned.
        for (Landmark landmark : landmarks) {
            if( landmark.getType()==type ) {
                return landmark.getPosition();
            }
        }

        return null;
    }

}
