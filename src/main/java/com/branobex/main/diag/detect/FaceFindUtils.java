/*
 * Static wrappers around the native tracker. The detection_based_tracker library is loaded once,
 * when the class is first used. Each call then builds a new DetectionBasedTracker and passes it
 * the image Mat and the output containers.
 */
package com.branobex.main.diag.detect;

import java.io.File;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;

public class FaceFindUtils {
	static {
		System.loadLibrary("detection_based_tracker");
	}

	/**
	 * The two branches differ only in the path given to the tracker: null when cascadeDir is null,
	 * otherwise its absolute path.
	 */
	public static void findFace(File cascadeDir, Mat matRGBA, MatOfRect faces) {
		if( cascadeDir==null ) {
			DetectionBasedTracker mNativeDetector = new DetectionBasedTracker(null, 0);
			mNativeDetector.findFace(matRGBA, faces);
		}
		else {
			DetectionBasedTracker mNativeDetector = new DetectionBasedTracker(cascadeDir.getAbsolutePath(), 0);
			mNativeDetector.findFace(matRGBA, faces);
		}
	}


	public static void findAll(File cascadeDir, Mat matRGBA, int wx, int wy, int ww, int wh,
							   Mat    matObjectsPores, Mat    matObjectsRed, Mat    matObjectsMelanine, int[] info_contour) {
		DetectionBasedTracker mNativeDetector = new DetectionBasedTracker(cascadeDir==null ? null : cascadeDir.getAbsolutePath(), 0);
		mNativeDetector.findAll(matRGBA, wx, wy, ww, wh, matObjectsPores, matObjectsRed, matObjectsMelanine, info_contour);
	}

}
