/*
 * Drives the skin diagnosis flow from the question screen under Robolectric, checking both the
 * screens and what the ApiServer ends up storing. The first test takes a camera picture, answers
 * every question page through answer, waits in awaitNext for the started activity, and checks the
 * stored diagnosis and the rank screen. The second test starts without a sign-in to reach the
 * network error layout and retries after signing in. It then gives the native analysis a face rect
 * outside its image, so the question screen ends with a toast and nothing is stored. answer leaves
 * the screen on its wait layout, so callers must idle the looper afterwards.
 */
package com.branobex.diag;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.diag.DiagCameraActivity;
import com.branobex.main.diag.consult.DiagRankActivity;
import com.branobex.main.diag.detect.DiagLocalImgResult;
import com.branobex.main.diag.question.DiagQuestionActivity;
import com.branobex.util.PrefUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;

import stub.server.ApiServer;

import static com.branobex.AppRunner.colour;
import static com.branobex.diag.DiagDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The questions, the wait while the picture is analysed and the answers go to the server, the rank; the errors. */
@RunWith(RobolectricTestRunner.class)
public class DiagQuestionTest
{
    @After
    public void tearDown()
    {
        // Cleared after each test so a picture property set during one test cannot change the
        // camera in the next.
        System.clearProperty("camera.picture");
    }

    /**
     * Index i of YES and index i of NO belong to the same question on a page, so answer can pick
     * either button of a question by its position.
     */
    private static final int[] YES = {R.id.btn_diag_question_yes_1, R.id.btn_diag_question_yes_2, R.id.btn_diag_question_yes_3,
            R.id.btn_diag_question_yes_4, R.id.btn_diag_question_yes_5};
    private static final int[] NO = {R.id.btn_diag_question_no_1, R.id.btn_diag_question_no_2, R.id.btn_diag_question_no_3,
            R.id.btn_diag_question_no_4, R.id.btn_diag_question_no_5};

    @Test
    public void theAnswersAndThePicturesAnalysisGoToTheServerWhoseResultTheRankShows() throws Exception
    {
        ApiServer server = AppRunner.server();
        AppRunner.signIn(server, 1);
        DiagCameraActivity camera = DiagDevice.openCamera(DiagDevice.face(DiagDevice.CLOSE));
        DiagDevice.takePicture(camera);
        // Using the picture starts the question screen, which AppRunner.next hands back as the
        // started activity.
        camera.findViewById(R.id.diagUseNextBtn).performClick();
        DiagQuestionActivity questions = (DiagQuestionActivity) AppRunner.next();
        answer(questions);
        // The analysis and upload run off the click, so the rank is only started after some looper
        // idles.
        Activity rank = awaitNext(questions);

        assertTrue(rank instanceof DiagRankActivity);
        // Index 0 is the diagnosis this test just produced, as the user had none before.
        JsonObject diagnosis = server.store.diagnoses.get(0);
        // These trace back to answer: the fourth trouble button is stored as 3, a yes on the last
        // page gives askinTroubleY2 1, and the no answers give askinType1 0.
        assertEquals(3, diagnosis.get("amySkinTrouble").getAsInt());
        assertEquals(1, diagnosis.get("askinTroubleY2").getAsInt());
        assertEquals(0, diagnosis.get("askinType1").getAsInt());
        // The measures sent are the ones the on-device analysis left in the static fields of
        // DiagLocalImgResult, so each server field must equal its local source.
        assertEquals(DiagLocalImgResult.detectRect.height(), diagnosis.get("faceArea").getAsInt());
        assertEquals(DiagLocalImgResult.info_contour[1], diagnosis.get("poresArea").getAsInt());
        assertEquals(DiagLocalImgResult.info_contour[6], diagnosis.get("melanCount").getAsInt());
        // Guards against the analysis reporting all zeros, which would make the equalities above
        // pass trivially.
        assertTrue(DiagLocalImgResult.info_contour[0] > 0);
        JsonObject result = diagnosis.getAsJsonObject("result");
        // photoPores is a URL served by the ApiServer, so opening and decoding it shows which
        // pores photo was stored.
        try (InputStream in = new URL(result.get("photoPores").getAsString()).openStream())
        {
            assertEquals(720, BitmapFactory.decodeStream(in).getWidth());
        }

        // Rank 1 because this is the only diagnosis on the server.
        assertEquals(rank.getString(R.string.diag_rank_guide, 1), text(rank.findViewById(R.id.diagRankTextView)));
        assertEquals(result.get("diagString").getAsString(), text(rank.findViewById(R.id.diagStringTextView)));
        // The rank screen saves the server's skin string to preferences; a diagnosis with no type
        // answers gets this neutral-skin text, as DiagServerTest also shows.
        assertEquals("중성 피부", PrefUtil.getUserSkinString(rank));
        Fragment coupon = rank.getFragmentManager().findFragmentByTag("CouponIssueDialogFragment");
        // popupType 4 is what a user's first diagnosis gets, matching the first result in
        // DiagServerTest.
        assertEquals(4, (int) ReflectionHelpers.getField(coupon, "popupType"));
        assertTrue(questions.isFinishing());
    }

    @Test
    public void aQuestionsErrorOffersRetryAndAPictureWhoseFaceIsGoneEndsWithTheNoFaceToast()
    {
        ApiServer server = AppRunner.server();
        // Launched before any sign-in, the screen's question load fails, so the error layout is
        // what shows.
        DiagQuestionActivity questions = AppRunner.launch(DiagQuestionActivity.class);
        assertEquals(View.VISIBLE, questions.findViewById(R.id.net_err_layout).getVisibility());
        AppRunner.signIn(server, 1);
        // The retry reloads with the token set by signIn, and the idle lets that response reach
        // the screen.
        questions.findViewById(R.id.retry).performClick();
        AppRunner.idle();
        assertEquals(View.VISIBLE, questions.findViewById(R.id.diag_question_layout).getVisibility());
        assertEquals(View.GONE, questions.findViewById(R.id.net_err_layout).getVisibility());

        // The face rect lies outside the picture: the native analysis fails and says so.
        System.loadLibrary("opencv_java4");
        // A 100 by 100 image while the rect spans 200 to 300 on both axes, so no part of the face
        // rect falls inside the picture.
        DiagLocalImgResult.detectImageMat = new Mat(100, 100, CvType.CV_8UC3, new Scalar(150, 180, 225));
        DiagLocalImgResult.detectRect = new Rect(200, 200, 300, 300);
        answer(questions);
        // At most ten idles, so an analysis that never ends makes the assertions below fail
        // instead of hanging the test.
        for (int i = 0; i < 10 && !questions.isFinishing(); i++)
        {
            AppRunner.idle();
        }
        assertEquals(questions.getString(R.string.error_diag_noface), ShadowToast.getTextOfLatestToast());
        assertTrue(questions.isFinishing());
        // The failed analysis stops the flow before anything is posted, so the server holds no
        // diagnosis.
        assertEquals(0, server.store.diagnoses.size());
    }

    /** Picks the fourth trouble, answers no on the first two pages and yes on the last, and asks for the result. */
    private static void answer(DiagQuestionActivity activity)
    {
        // Each page is found by a tag equal to its pager position; page 0 holds the trouble
        // buttons.
        ViewPager pager = activity.findViewById(R.id.diag_vpager);
        Button next = activity.findViewById(R.id.btn_continue);
        // Until a trouble is picked the continue button is disabled.
        assertEquals(activity.getString(R.string.diag_ques_next2), next.getText().toString());
        assertFalse(next.isEnabled());
        View troubles = pager.findViewWithTag(0);
        troubles.findViewById(R.id.btn_skin_trouble_4).performClick();
        assertTrue(next.isEnabled());
        // The picked trouble's layout must be coloured differently from an unpicked one.
        assertNotEquals(colour(troubles.findViewById(R.id.btn_skin_trouble_1).findViewById(R.id.diag4qLayout)),
                colour(troubles.findViewById(R.id.btn_skin_trouble_4).findViewById(R.id.diag4qLayout)));
        next.performClick();
        for (int page = 1; page <= 3; page++)
        {
            assertEquals(page, pager.getCurrentItem());
            View view = pager.findViewWithTag(page);
            // Pages 1 and 2 get five no answers, page 3 only four yes answers; next is still
            // enabled after page 3.
            for (int i = 0; i < (page == 3 ? 4 : 5); i++)
            {
                view.findViewById(page == 3 ? YES[i] : NO[i]).performClick();
            }
            // Only one of the two buttons is chosen, so the first question's yes and no must
            // differ in colour.
            assertNotEquals(colour(view.findViewById(YES[0])), colour(view.findViewById(NO[0])));
            assertTrue(next.isEnabled());
            next.performClick();
        }
        // Idling after the last continue lets the screen switch to the wait layout while the
        // answers and picture are processed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.diag_wait_layout).getVisibility());
    }

    private static Activity awaitNext(Activity activity)
    {
        // Polls the started-activity queue without consuming it, stopping after ten idles so
        // AppRunner.next then reads whatever was started.
        for (int i = 0; i < 10 && shadowOf(activity.getApplication()).peekNextStartedActivity() == null; i++)
        {
            AppRunner.idle();
        }
        return AppRunner.next();
    }
}
