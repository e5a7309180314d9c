/*
 * Runs the diagnosis camera screen in Robolectric, with the picture the camera sees chosen through
 * the camera.picture system property, which tests switch mid-run to move a face closer, farther or
 * out of view. DiagDevice opens the screen through the home card and guide, and
 * AppRunner.playUntil advances time until a condition holds or its limit passes. The tests follow
 * the guidance text, the face guide line, the countdown that takes a picture while the face stays
 * good, the shot button, pausing, and the face search on the taken picture before the questions
 * open.
 */
package com.branobex.diag;

import android.app.Instrumentation;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.diag.DiagCameraActivity;
import com.branobex.main.diag.detect.DiagLocalImgResult;
import com.branobex.main.diag.question.DiagQuestionActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen: the detector's guidance on the camera's frames, the shots, the picture's face search and crop. */
@RunWith(RobolectricTestRunner.class)
public class DiagCameraTest
{
    @After
    public void tearDown()
    {
        // Clears the picture so the next test starts from what openCamera sets.
        System.clearProperty("camera.picture");
    }

    @Test
    public void aFarFaceIsGuidedCloserAndOnceGoodTheCountdownTakesThePictureWhoseFaceOpensTheQuestions() throws Exception
    {
        AppRunner.signIn(AppRunner.server(), 1);
        DiagCameraActivity activity = DiagDevice.openCamera(DiagDevice.face(DiagDevice.FAR));
        TextView guide = activity.findViewById(R.id.diagGuideText);
        // With a small face the guidance turns to the far message within three seconds of play.
        assertTrue(AppRunner.playUntil(3000, () -> activity.getString(R.string.diag_camera_far).equals(guide.getText().toString())));
        assertTrue(inWindow(guide));

        System.setProperty("camera.picture", DiagDevice.face(DiagDevice.CLOSE));
        // A close face starts the countdown, shown by the count image, and marks the guide line
        // selected.
        assertTrue(AppRunner.playUntil(3000, () -> activity.findViewById(R.id.diagShotCountImage).getVisibility() == View.VISIBLE));
        assertTrue(activity.findViewById(R.id.diagFaceGuideLineImage).isSelected());
        // When the countdown ends, the picture is taken and searched; the next button shows while
        // the camera layout is hidden.
        assertTrue(AppRunner.playUntil(6000, () -> activity.findViewById(R.id.diagUseNextBtn).isShown()));
        assertEquals(View.GONE, activity.findViewById(R.id.diagCameraLayout).getVisibility());
        assertEquals(activity.getString(R.string.diag_picture_continue), DiagDevice.text(activity.findViewById(R.id.diagUseGuideText)));
        // The picture (240 x 320 upright) is cut to a square of its width around the face.
        assertEquals(240, DiagLocalImgResult.detectImageMat.width());
        assertEquals(240, DiagLocalImgResult.detectImageMat.height());
        // The face rectangle found in the crop must be more than half its 240-pixel width.
        assertTrue(DiagLocalImgResult.detectRect.width() > 120);

        activity.findViewById(R.id.diagUseNextBtn).performClick();
        assertTrue(AppRunner.next() instanceof DiagQuestionActivity);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theShotButtonWorksOnlyWhileTheFaceIsGoodAndItsPictureStays() throws Exception
    {
        AppRunner.signIn(AppRunner.server(), 1);
        DiagCameraActivity activity = DiagDevice.openCamera(DiagDevice.face(DiagDevice.FAR));
        assertTrue(AppRunner.playUntil(3000, () -> !DiagDevice.text(activity.findViewById(R.id.diagGuideText)).isEmpty()));
        // With the face still far, the shot button takes nothing: a second later the camera layout
        // is still shown.
        activity.findViewById(R.id.diagShotBtn).performClick();
        AppRunner.play(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.diagCameraLayout).getVisibility());

        System.setProperty("camera.picture", DiagDevice.face(DiagDevice.CLOSE));
        // At a 360 by 640 dp screen the guidance text must stay inside the window.
        assertTrue(inWindow(activity.findViewById(R.id.diagGuideText)));
        DiagDevice.takePicture(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.diagUseCheckLayout).getVisibility());
        // The countdown the face search had queued finds no preview to take a second picture from.
        Drawable picture = ((ImageView) activity.findViewById(R.id.diagUsePictureImage)).getDrawable();
        AppRunner.play(4000);
        // The same drawable instance four seconds later shows that no second picture replaced the
        // first.
        assertSame(picture, ((ImageView) activity.findViewById(R.id.diagUsePictureImage)).getDrawable());
        assertTrue(activity.findViewById(R.id.diagUseNextBtn).isShown());
    }

    @Test
    public void aCountdownThatEndsWhileTheScreenIsAwayTakesNoPictureAndOneBackItCountsAgain() throws Exception
    {
        AppRunner.signIn(AppRunner.server(), 1);
        DiagCameraActivity activity = DiagDevice.openCamera(DiagDevice.face(DiagDevice.CLOSE));
        assertTrue(AppRunner.playUntil(3000, () -> activity.findViewById(R.id.diagShotCountImage).getVisibility() == View.VISIBLE));
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Pausing during the countdown means no picture is taken when four seconds pass.
        device.callActivityOnPause(activity);
        AppRunner.play(4000);
        assertEquals(View.GONE, activity.findViewById(R.id.diagUseCheckLayout).getVisibility());

        device.callActivityOnResume(activity);
        // After resuming, the good face starts the countdown again and its picture is taken within
        // eight seconds.
        assertTrue(AppRunner.playUntil(8000, () -> activity.findViewById(R.id.diagUseNextBtn).isShown()));
    }

    @Test
    public void withNoFaceTheGuidanceStaysAndAFaceThatLeavesCancelsTheCountdown() throws Exception
    {
        AppRunner.signIn(AppRunner.server(), 1);
        DiagCameraActivity activity = DiagDevice.openCamera(DiagDevice.NO_FACE_PHOTO);
        AppRunner.play(4000);
        // A photo without a face leaves the default guidance and an unselected guide line.
        assertEquals(activity.getString(R.string.diag_camera_default), DiagDevice.text(activity.findViewById(R.id.diagGuideText)));
        assertFalse(activity.findViewById(R.id.diagFaceGuideLineImage).isSelected());

        System.setProperty("camera.picture", DiagDevice.face(DiagDevice.CLOSE));
        assertTrue(AppRunner.playUntil(3000, () -> activity.findViewById(R.id.diagShotCountImage).getVisibility() == View.VISIBLE));
        System.setProperty("camera.picture", DiagDevice.NO_FACE_PHOTO);
        // When the face leaves, the count image hides within two seconds and no picture follows.
        assertTrue(AppRunner.playUntil(2000, () -> activity.findViewById(R.id.diagShotCountImage).getVisibility() != View.VISIBLE));
        assertFalse(activity.findViewById(R.id.diagFaceGuideLineImage).isSelected());
        AppRunner.play(4000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.diagCameraLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.diagUseCheckLayout).getVisibility());

        // The back control must be on screen before its click finishes the screen.
        assertTrue(inWindow(activity.findViewById(R.id.diagBackLayout)));
        activity.findViewById(R.id.diagBackLayout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whileThePicturesFaceIsSoughtTheScreenShowsItsProgressAndThenTheResult() throws Exception
    {
        AppRunner.signIn(AppRunner.server(), 1);
        DiagCameraActivity activity = DiagDevice.openCamera(DiagDevice.face(DiagDevice.CLOSE));
        // The face search waits for the device to give it a worker thread.
        List<Runnable> searches = new ArrayList<>();
        // Robolectric's paused AsyncTask executor is replaced by a list, so the face search is
        // held instead of run.
        ShadowPausedAsyncTask.overrideExecutor(searches::add);
        assertTrue(AppRunner.playUntil(5000, () -> activity.findViewById(R.id.diagFaceGuideLineImage).isSelected()));
        activity.findViewById(R.id.diagShotBtn).performClick();
        assertTrue(AppRunner.playUntil(5000, () -> !searches.isEmpty()));
        // Half a second after the search is queued, the progress bar shows and no alert dialog has
        // opened.
        AppRunner.play(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Running the held search on its own thread lets it finish off the main looper; its result
        // then shows the next button and hides the progress bar.
        new Thread(searches.get(0)).start();
        assertTrue(AppRunner.playUntil(5000, () -> activity.findViewById(R.id.diagUseNextBtn).isShown()));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void aFaceLostForAFrameCountsItsSteadyFramesAnew() throws Exception
    {
        AppRunner.signIn(AppRunner.server(), 1);
        String close = DiagDevice.face(DiagDevice.CLOSE);
        DiagCameraActivity activity = DiagDevice.openCamera(DiagDevice.NO_FACE_PHOTO);
        View count = activity.findViewById(R.id.diagShotCountImage);
        // Three close frames, a lost one, then one close frame leave the count image hidden; three
        // more close frames, four in a row, show it, so the steady count restarts after a frame
        // without a face.
        frames(activity, close, 3);
        frames(activity, DiagDevice.NO_FACE_PHOTO, 1);
        frames(activity, close, 1);
        assertNotEquals(View.VISIBLE, count.getVisibility());
        frames(activity, close, 3);
        assertEquals(View.VISIBLE, count.getVisibility());
    }

    /** The camera sees a picture for a number of preview frames, each of which the face detector is done with before the next. */
    private static void frames(DiagCameraActivity activity, String picture, int frames) throws InterruptedException
    {
        System.setProperty("camera.picture", picture);
        // Reads the screen's private detector and its detectingWorkState by reflection, so
        // renaming either field breaks this helper.
        Object detector = ReflectionHelpers.getField(activity, "faceDetectManager");
        for (int frame = 0; frame < frames; frame++)
        {
            // Advances the main looper a millisecond at a time until the detector leaves READY,
            // meaning a preview frame was handed to it; a thousand steps without that fails.
            for (int ms = 0; detectorReady(detector); ms++)
            {
                assertTrue(ms < 1000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            }
            // Then waits in real time, five milliseconds at a time for up to ten seconds, for the
            // detection on another thread to return the detector to READY.
            for (int ms = 0; !detectorReady(detector); ms += 5)
            {
                assertTrue(ms < 10000);
                Thread.sleep(5);
            }
            // Runs what the detection posted back to the main thread before the next frame starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean detectorReady(Object detector)
    {
        Object state = ReflectionHelpers.getField(detector, "detectingWorkState");
        // Compares by toString, so it matches an enum constant named READY or any state printing
        // that text.
        return "READY".equals(state.toString());
    }

    /** Whether a view shows wholly inside its window, wherever the preview's translation takes its parents. */
    private static boolean inWindow(View view)
    {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        // A shown view of zero height fails even when its position is in bounds; otherwise all
        // four edges must lie within the root view's size.
        return view.isShown() && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight();
    }
}
