/*
 * Runs the native skin analysis on a drawn 400 by 400 skin-coloured picture with filled circles of
 * known radius: pores of radius 2, melanin spots of radius 10 and red areas of radius 14, most
 * inside the face rectangle and one of each outside. Inputs and outputs pass through static fields
 * of DiagLocalImgResult: the test sets detectImageMat and detectRect, calls detectObjects, then
 * reads info_contour, the marked pictures and the saved melanin file.
 */
package com.branobex.diag;

import android.graphics.Rect;

import com.branobex.main.diag.detect.DiagLocalImgAnalyzer;
import com.branobex.main.diag.detect.DiagLocalImgResult;
import com.branobex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The native skin analysis on a made-up face: skin with known pores, red areas and melanin spots. */
@RunWith(RobolectricTestRunner.class)
public class DiagAnalysisTest
{
    /**
     * Colours are in OpenCV's channel order: blue, green, red.
     */
    private static final Scalar SKIN = new Scalar(150, 180, 225);
    private static final Scalar PORE = new Scalar(100, 125, 170);
    private static final Scalar MELANIN = new Scalar(70, 100, 150);
    private static final Scalar RED = new Scalar(130, 130, 235);

    @Test
    public void theSpotsInsideTheFaceAreCountedMeasuredAndMarkedOnTheirOwnPictures()
    {
        // The OpenCV native library must be loaded before any Mat is made.
        System.loadLibrary("opencv_java4");
        Utils.prepareWorkingDir();
        // A face at (50, 50) 300 wide; the spots sit on the forehead and cheeks, one of each outside the face.
        Mat picture = new Mat(400, 400, CvType.CV_8UC3, SKIN);
        int[][] pores = {{110, 35}, {130, 35}, {150, 35}, {170, 35}, {190, 35}, {150, 160}, {60, 240}, {240, 240}, {45, 150}, {255, 150}};
        for (int[] p : pores)
        {
            Imgproc.circle(picture, new Point(50 + p[0], 50 + p[1]), 2, PORE, -1);
        }
        int[][] melanin = {{75, 205}, {225, 205}, {150, 130}};
        for (int[] p : melanin)
        {
            Imgproc.circle(picture, new Point(50 + p[0], 50 + p[1]), 10, MELANIN, -1);
        }
        Imgproc.circle(picture, new Point(140, 220), 14, RED, -1);
        Imgproc.circle(picture, new Point(260, 220), 14, RED, -1);
        Imgproc.circle(picture, new Point(20, 20), 2, PORE, -1);
        Imgproc.circle(picture, new Point(375, 375), 10, MELANIN, -1);
        Imgproc.circle(picture, new Point(20, 375), 14, RED, -1);
        DiagLocalImgResult.detectImageMat = picture;
        // android.graphics.Rect takes left, top, right and bottom, so this is the square from 50
        // to 350 on both axes.
        DiagLocalImgResult.detectRect = new Rect(50, 50, 350, 350);

        assertTrue(new DiagLocalImgAnalyzer(DiagLocalImgAnalyzer.TYPE_DETECT).detectObjects());
        int[] info = DiagLocalImgResult.info_contour;
        // Count and area per kind, in the order pores, red areas, a pair expected to be zero, then
        // melanin; only spots inside the face count, e.g. ten pores of spot(2) pixels each.
        assertArrayEquals(new int[]{10, 10 * spot(2), 2, 2 * spot(14), 0, 0, 3, 3 * spot(10)}, info);

        assertArrayEquals(new double[]{255, 255, 0}, DiagLocalImgResult.poresImage.get(85, 160), 0);
        // Row 220, column 154 is the right edge of the red circle at (140, 220) of radius 14, so
        // red marks are drawn on the outline; likewise column 135 on row 255 for the melanin spot
        // at (125, 255).
        assertArrayEquals(new double[]{0, 255, 0}, DiagLocalImgResult.redImage.get(220, 154), 0);
        assertArrayEquals(new double[]{255, 0, 255}, DiagLocalImgResult.melanineImage.get(255, 135), 0);
        // The pore outside the face at (20, 20) keeps its colour; copy() pads the three channels
        // to Scalar's four values.
        assertArrayEquals(PORE.val, copy(DiagLocalImgResult.poresImage.get(20, 20)), 0);
        // Five pixels right of the pore at (160, 85), the original picture still shows skin.
        assertArrayEquals(SKIN.val, copy(DiagLocalImgResult.originalImage.get(85, 160 + 5)), 0);
        // The melanin picture saved to its file must read back as 720 by 720.
        Mat saved = Imgcodecs.imread(DiagLocalImgResult.getMelaninFileName());
        assertEquals(720, saved.width());
        assertEquals(720, saved.height());
    }

    /** The pixels of one filled spot of a radius. */
    private static int spot(int radius)
    {
        // A 40 by 40 mask holds every radius used here; drawing with the same circle call as the
        // picture makes the pixel counts match exactly.
        Mat mask = Mat.zeros(40, 40, CvType.CV_8U);
        Imgproc.circle(mask, new Point(20, 20), radius, new Scalar(255), -1);
        return Core.countNonZero(mask);
    }

    private static double[] copy(double[] bgr)
    {
        return new double[]{bgr[0], bgr[1], bgr[2], 0};
    }
}
