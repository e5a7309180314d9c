// Stand-in for org.opencv.android.Utils of the OpenCV Android SDK, which is not served; it works over Debian's
// OpenCV Java bindings (org.opencv.core.Mat). bitmapToMat copies the bitmap's pixels into the Mat, which it makes
// 8-bit 4-channel RGBA (bytes R, G, B, A) of the bitmap's size whatever it held before.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils
{
    public static void bitmapToMat(Bitmap bmp, Mat mat)
    {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[] bytes = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++)
        {
            int argb = pixels[i];
            bytes[i * 4] = (byte) (argb >> 16);
            bytes[i * 4 + 1] = (byte) (argb >> 8);
            bytes[i * 4 + 2] = (byte) argb;
            bytes[i * 4 + 3] = (byte) (argb >>> 24);
        }

        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, bytes);
    }
}
