/*
 * Runs the skin analysis on the image held in the static fields of DiagLocalImgResult, so
 * detectImageMat and detectRect must be set first. With TYPE_DETECT it copies the source into the
 * four working Mats, then passes them and the rectangle to FaceFindUtils.findAll. On success it
 * stores the face size and writes the images to storage through saveFiles.
 */
package com.branobex.main.diag.detect;

import android.util.Log;

import org.opencv.core.CvException;
import org.opencv.core.Mat;

public class DiagLocalImgAnalyzer {
    private final static String TAG = "DiagLocalImgAnalyzer";
    public final static int TYPE_DETECT = 5;
    private int mDetectType = TYPE_DETECT;
    public DiagLocalImgAnalyzer(int detectType) {
        mDetectType = detectType;
    }

    public boolean detectObjects() {
        boolean bSuccess = false;

        // Without a source image nothing is touched and the result is false.
        if (DiagLocalImgResult.detectImageMat==null)
            return bSuccess;

        // Other detect types skip the copies and reuse whatever Mats DiagLocalImgResult already
        // holds.
        if (mDetectType == TYPE_DETECT) {
            DiagLocalImgResult.originalImage = DiagLocalImgResult.detectImageMat.clone();
            DiagLocalImgResult.poresImage = DiagLocalImgResult.detectImageMat.clone();
            DiagLocalImgResult.redImage = DiagLocalImgResult.detectImageMat.clone();
            DiagLocalImgResult.melanineImage = DiagLocalImgResult.detectImageMat.clone();
        }

        try {
            // The rectangle goes in as left, top, width, height; for left 100 and right 500 the
            // width is 400. Any exception is logged and leaves the result false, so saveFiles is
            // skipped.
            FaceFindUtils.findAll(null, DiagLocalImgResult.originalImage, DiagLocalImgResult.detectRect.left, DiagLocalImgResult.detectRect.top,
                                  DiagLocalImgResult.detectRect.right-DiagLocalImgResult.detectRect.left, DiagLocalImgResult.detectRect.bottom-DiagLocalImgResult.detectRect.top,
                                  DiagLocalImgResult.poresImage, DiagLocalImgResult.redImage, DiagLocalImgResult.melanineImage, DiagLocalImgResult.info_contour);

            bSuccess = true;
        } catch (CvException ex) {
            Log.e(TAG, "FaceFindUtils.findAll: OpenCV Exception occurred!", ex);
        } catch (Exception ex) {
            Log.e(TAG, "FaceFindUtils.findAll: Exception occurred!", ex);
        }

        if (bSuccess) {
            DiagLocalImgResult.faceWidth = Math.abs(DiagLocalImgResult.detectRect.right - DiagLocalImgResult.detectRect.left);
            DiagLocalImgResult.faceHeight = Math.abs(DiagLocalImgResult.detectRect.bottom - DiagLocalImgResult.detectRect.top);
            DiagLocalImgResult.saveFiles();
        }

        return bSuccess;
    }
}
