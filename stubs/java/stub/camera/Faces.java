// Part of the camera stand-in (see stubs/shadows/stub/camera): the face search behind the played camera's detectors,
// android.media.FaceDetector and Google mobile vision's FaceDetector. It runs Debian's OpenCV frontal-face cascade
// (package opencv-data) over a grey image, as the device's own detectors run their face models.
package stub.camera;

import android.graphics.Bitmap;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.util.ArrayList;
import java.util.List;

public final class Faces
{
    private static final String CASCADE = "/usr/share/opencv4/haarcascades/haarcascade_frontalface_default.xml";
    private static CascadeClassifier sCascade;

    private Faces()
    {
    }

    /** A face found: its box and how many neighbouring windows of the cascade agreed on it. */
    public static final class Found
    {
        public final Rect box;
        public final int detections;

        Found(Rect box, int detections)
        {
            this.box = box;
            this.detections = detections;
        }

        /** 0.5 at the fewest agreeing windows the search accepts (3), nearing 1 as more agree. */
        public float confidence()
        {
            return detections / (detections + 3f);
        }
    }

    /** The grey image of a bitmap's pixels. */
    public static Mat grey(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] grey = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++)
        {
            int p = pixels[i];
            grey[i] = (byte) ((((p >> 16) & 0xff) * 77 + ((p >> 8) & 0xff) * 150 + (p & 0xff) * 29) >> 8);
        }
        return grey(grey, width, height, 0);
    }

    /** The grey image held in the first width x height bytes (an NV21 frame's Y plane), turned clockwise by degrees. */
    public static Mat grey(byte[] luminance, int width, int height, int degrees)
    {
        loadLibrary();
        Mat grey = new Mat(height, width, CvType.CV_8UC1);
        grey.put(0, 0, luminance, 0, width * height);
        if (degrees % 360 != 0)
        {
            int code = degrees == 90 ? Core.ROTATE_90_CLOCKWISE : degrees == 180 ? Core.ROTATE_180 : Core.ROTATE_90_COUNTERCLOCKWISE;
            Core.rotate(grey, grey, code);
        }
        return grey;
    }

    /** The faces in a grey image, largest first; the image is released. */
    public static List<Found> find(Mat grey)
    {
        MatOfRect boxes = new MatOfRect();
        MatOfInt detections = new MatOfInt();
        Imgproc.equalizeHist(grey, grey);
        synchronized (Faces.class)
        {
            if (sCascade == null)
            {
                sCascade = new CascadeClassifier(CASCADE);
            }
            sCascade.detectMultiScale2(grey, boxes, detections, 1.1, 3, 0, new Size(24, 24), new Size());
        }
        grey.release();

        List<Found> faces = new ArrayList<>();
        if (boxes.empty())
        {
            return faces;
        }
        Rect[] found = boxes.toArray();
        int[] counts = detections.toArray();
        for (int i = 0; i < found.length; i++)
        {
            faces.add(new Found(found[i], counts[i]));
        }
        faces.sort((a, b) -> b.box.width * b.box.height - a.box.width * a.box.height);
        return faces;
    }

    private static void loadLibrary()
    {
        // The name the app loads Debian's OpenCV Java library under (see the build).
        System.loadLibrary("opencv_java4");
    }
}
