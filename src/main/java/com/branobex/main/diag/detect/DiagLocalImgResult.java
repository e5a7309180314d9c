/*
 * Holds the source image, face rectangle and result Mats as static fields, so one set of state is
 * shared by all callers, including DiagLocalImgAnalyzer. imageCropSquare cuts detectImageMat to a
 * square and moves detectRect into the new coordinates. saveFiles shrinks the four result Mats and
 * writes them as JPEGs to a fixed work folder on external storage, and the getters return the same
 * paths.
 */
package com.branobex.main.diag.detect;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;

import com.branobex.util.LogUtil;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class DiagLocalImgResult {

    public static int faceWidth;
    public static int faceHeight;
    public static Bitmap faceCropped;
    public static Rect detectRect;
    public static Mat detectImageMat;

    /**
     * Fixed eight-slot array handed to findAll as info_contour; being final, the same instance is
     * passed to every analysis.
     */
    public static final int []info_contour = new int[8];
    public static Mat originalImage;
    public static Mat poresImage;
    public static Mat melanineImage;
    public static Mat redImage;

    private static final String originFileName = "origin.jpg";
    private static final String poresFileName = "pores.jpg";
    private static final String melaninFileName = "melanin.jpg";
    private static final String redFileName = "red.jpg";

    private static final int IMAGE_SIZE = 1080;

    private static final int TYPE_MELANINE = 4;

    public static void imageCropSquare() {
        Rect cropRect = new Rect();
        int squareSize = 0;
        // This assumes height >= width. Otherwise the bottom clamp below moves top below zero.
        squareSize = detectImageMat.width();
        cropRect.left = 0;
        cropRect.right = detectImageMat.width();
        // The square is as tall as the image is wide and is centred on the face: with width 1080,
        // height 1920 and centerY 1700, top is 1160 and bottom would be 2240, so bottom is clamped
        // to 1920 and top becomes 840.
        cropRect.top = detectRect.centerY() - (squareSize/2);
        if (cropRect.top < 0) cropRect.top = 0;

        cropRect.bottom = cropRect.top + squareSize;
        if (cropRect.bottom > detectImageMat.height()) {
            cropRect.bottom = detectImageMat.height();
            cropRect.top = cropRect.bottom - squareSize;
        }

        org.opencv.core.Rect cropMatRect = new org.opencv.core.Rect(cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
        Mat dstMat = detectImageMat.submat(cropMatRect);
        // detectRect is shifted up by the rows cut off above, so it stays on the same face in the
        // cropped image.
        if (cropRect.top > 0) {
            detectRect.top -= cropRect.top;
            detectRect.bottom -= cropRect.top;
        }

        detectImageMat.release();
        // The submat still references the parent's pixels, so cloning gives detectImageMat its own
        // buffer before the submat is released.
        detectImageMat = dstMat.clone();
        dstMat.release();

    }

    public static String getOriginFileName() {
        return Environment.getExternalStorageDirectory() + "/skin10/work/" + originFileName;
    }

    public static String getPoresFileName() {
        return Environment.getExternalStorageDirectory() + "/skin10/work/" + poresFileName;
    }

    public static String getMelaninFileName() {
        return Environment.getExternalStorageDirectory() + "/skin10/work/" + melaninFileName;
    }

    public static String getRedFileName() {
        return Environment.getExternalStorageDirectory() + "/skin10/work/" + redFileName;
    }

    public static void saveFiles() {
        String strSaveDir = Environment.getExternalStorageDirectory() + "/skin10/work/";

        Mat mat = new Mat();
        // IMAGE_SIZE*2/3 is 720, so every saved image is 720 by 720 whatever its source size; one
        // scratch Mat is reused for all four writes.
        Size szSrc = new Size(IMAGE_SIZE*2/3, IMAGE_SIZE*2/3);
        Imgproc.resize(DiagLocalImgResult.originalImage, mat, szSrc);
        org.opencv.imgcodecs.Imgcodecs.imwrite(strSaveDir + originFileName, mat);
        Imgproc.resize(DiagLocalImgResult.poresImage, mat, szSrc);
        org.opencv.imgcodecs.Imgcodecs.imwrite(strSaveDir + poresFileName, mat);
        Imgproc.resize(DiagLocalImgResult.melanineImage, mat, szSrc);
        org.opencv.imgcodecs.Imgcodecs.imwrite(strSaveDir + melaninFileName, mat);
        Imgproc.resize(DiagLocalImgResult.redImage, mat, szSrc);
        org.opencv.imgcodecs.Imgcodecs.imwrite(strSaveDir + redFileName, mat);

        mat.release();

        LogUtil.log(DiagLocalImgResult.class, "saveFiles", "피부측정 이미지 저장 완료");
    }
}
