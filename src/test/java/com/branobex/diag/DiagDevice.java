package com.branobex.diag;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.diag.DiagCameraActivity;
import com.branobex.main.diag.DiagGuideActivity;
import com.branobex.model.DiagConsultModel;
import com.branobex.network.ServerApiService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's part in the diagnosis tests: the signed-in user, the cameras, the face in front of them. */
final class DiagDevice
{
    /** Debian's opencv-doc photo, in which the frontal face cascade finds a face at (244, 62, 85, 85). */
    static final String FACE_PHOTO = "/usr/share/doc/opencv-doc/examples/data/messi5.jpg";
    /** The black band the photo gets above and below to stand upright as a phone's picture does. */
    static final int BAND = 200;
    /** The colours of the pictures diagnose() sends: original, red areas (imgDiag), pores, melanin. */
    static final int[] PICTURE_COLOURS = {Color.GRAY, Color.RED, Color.GREEN, Color.BLUE};
    private static final String[] KEYS = {
            "qskinType1", "qskinType2", "qskinDetailS1", "qskinDetailS2", "qskinDetailT1", "qskinDetailT2", "qskinTroubleN1",
            "qskinTroubleN2", "qskinTroubleG1", "qskinTroubleG2", "qskinTroubleS1", "qskinTroubleS2", "qskinTroubleY1", "qskinTroubleY2"
    };

    private DiagDevice()
    {
    }

    /**
     * Opens the camera screen as a first-time user with the permissions given: the guide comes first and is closed,
     * the surface is made, and the switch button moves from the front camera to the rear one (sensor at 90 degrees).
     */
    static DiagCameraActivity openCamera()
    {
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        DiagCameraActivity camera = AppRunner.launch(DiagCameraActivity.class);
        Activity guide = AppRunner.next();
        assertTrue(guide instanceof DiagGuideActivity);
        guide.findViewById(R.id.btn_continue).performClick();
        assertTrue(guide.isFinishing());
        shadowOf(camera).receiveResult(guide.getIntent(), Activity.RESULT_CANCELED, null);

        SurfaceView surface = camera.findViewById(R.id.diagSurfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
        {
            callback.surfaceCreated(surface.getHolder());
        }
        camera.findViewById(R.id.diagChangeBtn).performClick();
        AppRunner.idle();
        return camera;
    }

    static Camera camera(DiagCameraActivity activity)
    {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraWrapper"), "currentCamera");
    }

    /** The rear camera delivers its JPEG of the face photo, lying on its side as the sensor sees it. */
    static void takePicture(DiagCameraActivity activity) throws IOException
    {
        Bitmap upright = facePhoto();
        Matrix matrix = new Matrix();
        matrix.postRotate(270);
        Bitmap sensor = Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), matrix, true);
        Camera.PictureCallback callback = ReflectionHelpers.getField(activity, "jpegCallback");
        callback.onPictureTaken(jpeg(sensor), camera(activity));
        AppRunner.idle();
    }

    /** The face photo upright in portrait, with black bands above and below. */
    static Bitmap facePhoto() throws IOException
    {
        byte[] data = Files.readAllBytes(Paths.get(FACE_PHOTO));
        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
        Bitmap portrait = Bitmap.createBitmap(photo.getWidth(), photo.getHeight() + 2 * BAND, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(portrait);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(photo, 0, BAND, null);
        return portrait;
    }

    /**
     * Sends a diagnosis as the question screen does: the chosen trouble, the question keys answered yes (the others
     * no), the measures and four pictures of one colour each (PICTURE_COLOURS).
     */
    static DiagConsultModel diagnose(String token, int trouble, int faceArea, int poresArea, int melanArea, String... yes) throws IOException
    {
        List<String> y = Arrays.asList(yes);
        int[] a = new int[KEYS.length];
        for (int i = 0; i < a.length; i++)
        {
            a[i] = y.contains(KEYS[i]) ? 1 : 0;
        }
        RequestBody[] pictures = new RequestBody[PICTURE_COLOURS.length];
        for (int i = 0; i < pictures.length; i++)
        {
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(PICTURE_COLOURS[i]);
            pictures[i] = RequestBody.create(MediaType.parse("image/*"), jpeg(bitmap));
        }
        return ServerApiService.getApi().sendDiagAnswer2(token, trouble, a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9],
                a[10], a[11], a[12], a[13], faceArea, 1, poresArea, 1, melanArea, pictures[0], pictures[1], pictures[2], pictures[3])
                .execute().body().data;
    }

    /** Whether a pixel has a colour, give or take what JPEG and scaling do to it. */
    static boolean near(int colour, int pixel)
    {
        return Math.abs(Color.red(colour) - Color.red(pixel)) < 40 && Math.abs(Color.green(colour) - Color.green(pixel)) < 40
                && Math.abs(Color.blue(colour) - Color.blue(pixel)) < 40;
    }

    static String text(View view)
    {
        return ((TextView) view).getText().toString();
    }

    static byte[] jpeg(Bitmap bitmap)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }
}
