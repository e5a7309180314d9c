package com.branobex.diag;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.diag.DiagCameraActivity;
import com.branobex.main.diag.DiagGuideActivity;
import com.branobex.main.home.HomeActivity;
import com.branobex.model.DiagConsultModel;
import com.branobex.network.ServerApiService;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's part in the diagnosis tests: the screens' permissions and surface, the picture the camera sees. */
final class DiagDevice
{
    static final int CLOSE = 48;
    static final int FAR = 144;
    /** Debian's opencv-doc photo of a football player. */
    static final String FACE_PHOTO = "/usr/share/doc/opencv-doc/examples/data/messi5.jpg";
    /** Another of its photos, with no face. */
    static final String NO_FACE_PHOTO = "/usr/share/doc/opencv-doc/examples/data/fruits.jpg";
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
     * Opens the camera screen from the home card as a first-time user with the permissions given, the camera seeing
     * a picture: the guide comes first and is closed, and the window makes the preview's surface.
     */
    static DiagCameraActivity openCamera(String picture)
    {
        System.setProperty("camera.picture", picture);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRunner.launch(HomeActivity.class).findViewById(R.id.homeDiagLayout).performClick();
        DiagCameraActivity camera = (DiagCameraActivity) AppRunner.next();
        Activity guide = AppRunner.next();
        assertTrue(guide instanceof DiagGuideActivity);
        guide.findViewById(R.id.btn_continue).performClick();
        assertTrue(guide.isFinishing());
        shadowOf(camera).receiveResult(guide.getIntent(), Activity.RESULT_CANCELED, null);
        AppRunner.surface(camera.findViewById(R.id.diagSurfaceView));
        return camera;
    }

    /**
     * The face photo cut around the face (centred at (244, 112), about 40 pixels wide) to a picture in the camera's
     * 3:4 shape of a width: CLOSE fills the guide line with the face, FAR leaves it small.
     */
    static String face(int width) throws IOException
    {
        byte[] data = Files.readAllBytes(Paths.get(FACE_PHOTO));
        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face-" + width + ".jpg");
        Files.write(file.toPath(), jpeg(Bitmap.createBitmap(photo, 244 - width / 2, 112 - width * 2 / 3, width, width * 4 / 3)));
        return file.getPath();
    }

    /** Once the screen shows the face as good, the shot button takes the picture, in which the face is found. */
    static void takePicture(DiagCameraActivity activity)
    {
        assertTrue(AppRunner.playUntil(5000, () -> activity.findViewById(R.id.diagFaceGuideLineImage).isSelected()));
        activity.findViewById(R.id.diagShotBtn).performClick();
        assertTrue(AppRunner.playUntil(5000, () -> activity.findViewById(R.id.diagUseNextBtn).isShown()));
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

}
