/*
 * Bitmap helpers: saving a bitmap as JPEG or PNG at quality 100 and returning the file's absolute
 * path, or null on failure; rotating a bitmap about its centre; and adjusting a camera rotation
 * for the front camera. Both save methods encode into memory first, then write the bytes in one
 * call through a stream closed by try-with-resources.
 */
package com.branobex.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import com.branobex.main.diag.detect.FaceFindUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 이미지용 유틸
 */

public class ImageUtil {
	/**
	 * 비트맵을 jpg 형식으로 파일로 저장한다.
	 *
	 * @return              저장한 파일 경로
	 * */
	public static String saveBitmapToFile(@NonNull Bitmap source, @NonNull File dir, @NonNull String strFileName) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		source.compress(Bitmap.CompressFormat.JPEG, 100, out);
		byte[] toByteArray = out.toByteArray();

		try {
			File dest = new File(dir, strFileName);
			try (FileOutputStream writeFile = new FileOutputStream(dest)) {
				writeFile.write(toByteArray);
			}
			LogUtil.log(FaceFindUtils.class, "saveBitmapToFile", "file=" + dest.getAbsolutePath());
			return dest.getAbsolutePath();
		} catch (Exception e) {
			LogUtil.log(FaceFindUtils.class, "saveBitmapToFile", "", e);
			return null;
		}
	}

	/** 카메라가 전면인 경우, 이미지 회전 보정하기. */
	public static int getPictureRotation(boolean isFront, int cameraRotation, int deviceRotation) {
		// For the front camera with the device at 0 or 180 degrees, the angle is turned half a
		// turn within 0..360: 90 becomes 270, 270 becomes 90, 180 becomes 360, 0 becomes 180.
		if(isFront && deviceRotation % 180 == 0) {
			if(cameraRotation + 180 <= 360) {
				cameraRotation += 180;
			} else {
				cameraRotation -= 180;
			}
		}

		return cameraRotation;
	}

	/**
	 * 비트맵을 png 형식으로 저장
	 *
	 * @param source    비트맵
	 * @param dir       파일 경로
	 * @param fileName  파일명
	 * @return              저장 경로
	 */
	public static String saveBitmapToPngFile(@NonNull Bitmap source, @NonNull File dir, @NonNull String fileName) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		source.compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] toByteArray = out.toByteArray();

		try {
			File dest = new File(dir, fileName);
			try (FileOutputStream writeFile = new FileOutputStream(dest)) {
				writeFile.write(toByteArray);
			}
			return dest.getAbsolutePath();
		} catch (IOException ioe) {
			LogUtil.log(Utils.class, "saveBitmapToPngFile", ioe);
			return null;
		}
	}

	public static Bitmap rotate(Bitmap src, float degree) {
		if (degree == 0 || src == null) {
			return src;
		}

		// Matrix 객체 생성

		Matrix matrix = new Matrix();

		// 회전 각도 셋팅

		matrix.setRotate(degree, (float) src.getWidth() / 2, (float) src.getHeight() / 2);

		// 이미지와 Matrix 를 셋팅해서 Bitmap 객체 생성

		Bitmap dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

		// createBitmap can return the source itself, so the source is recycled only when a new
		// bitmap was made; after a real rotation the caller's src is no longer usable. Degree 0 or
		// a null source returns the input unchanged.
		if (src != dest) {
			src.recycle();
			src = dest;
		}
		return src;

	}

}
