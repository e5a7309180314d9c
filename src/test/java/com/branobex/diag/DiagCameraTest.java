package com.branobex.diag;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.diag.DiagCameraActivity;
import com.branobex.main.diag.detect.DiagLocalImgResult;
import com.branobex.main.diag.detect.FaceDetectListener.FaceState;
import com.branobex.main.join.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.branobex.diag.DiagDevice.text;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen: the guide, the preview and the detector's guidance, the picture's face search and crop, the start. */
@RunWith(RobolectricTestRunner.class)
public class DiagCameraTest
{
    @Test
    public void theDetectorsStatesGuideTheShotWhichANoFaceStateCancels()
    {
        AppRunner.server();
        DiagCameraActivity activity = DiagDevice.openCamera();
        Camera camera = DiagDevice.camera(activity);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());

        // Robolectric's YuvImage cannot compress a preview frame, so the detector's reports are given to the screen here.
        activity.onFaceStateChanged(FaceState.TOO_FAR);
        AppRunner.idle();
        assertEquals(activity.getString(R.string.diag_camera_far), text(activity.findViewById(R.id.diagGuideText)));

        activity.onFaceStateChanged(FaceState.GOOD);
        activity.onReadyTakePicture(null);
        AppRunner.idle();
        assertTrue(activity.findViewById(R.id.diagFaceGuideLineImage).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.diagShotCountImage).getVisibility());
        activity.onFaceStateChanged(FaceState.INVALID);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(activity.findViewById(R.id.diagFaceGuideLineImage).isSelected());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.diagShotCountImage).getVisibility());
        assertTrue(shadowOf(camera).isPreviewing());

        // Steady again: the countdown ends in a picture, which Robolectric's camera gives as an empty JPEG.
        activity.onReadyTakePicture(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppRunner.idle();
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.diagUseCheckLayout).getVisibility());
        activity.findViewById(R.id.diagUseCheckBackLayout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.diagCameraLayout).getVisibility());
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void aPictureWithAFaceIsCroppedToASquareAroundItWhoseStartAsksASignedOutUserToLogIn() throws Exception
    {
        AppRunner.server();
        DiagCameraActivity activity = DiagDevice.openCamera();
        DiagDevice.takePicture(activity);

        assertEquals(activity.getString(R.string.diag_picture_continue), text(activity.findViewById(R.id.diagUseGuideText)));
        Button start = activity.findViewById(R.id.diagUseNextBtn);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(activity.getString(R.string.action_start), text(start));
        // The square has the picture's width and centres the face, found where the cascade finds it in the photo.
        assertEquals(548, DiagLocalImgResult.detectImageMat.width());
        assertEquals(548, DiagLocalImgResult.detectImageMat.height());
        Rect face = DiagLocalImgResult.detectRect;
        assertEquals(274, face.centerY(), 1);
        assertEquals(244 + 42, face.centerX(), 4);
        assertEquals(85, face.width(), 6);

        start.performClick();
        assertTrue(AppRunner.next() instanceof LoginActivity);
        assertTrue(activity.isFinishing());
    }
}
