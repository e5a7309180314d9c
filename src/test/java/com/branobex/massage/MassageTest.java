/*
 * Walks the AR massage screens in turn, with the ApiServer as backend and, from setUp, a token
 * from issueToken(1) saved as the login token. Tests move from the list to the guide, and from the
 * guide's button to MassageStartActivity carrying the content id and gesture data. They then
 * follow a camera session timed with advance() through to MassageFinishActivity and its coupon
 * dialog. The last tests call the finish and detail APIs directly, and open the guide for an id
 * the server does not know. AppRunner.next() is used when a started activity has to run, and
 * getNextStartedActivity() when only its intent is checked.
 */
package com.branobex.massage;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.massage.MassageFinishActivity;
import com.branobex.main.massage.MassageGuideActivity;
import com.branobex.main.massage.MassageListActivity;
import com.branobex.main.massage.MassageStartActivity;
import com.branobex.main.massage.item.MassageListVideoItem;
import com.branobex.model.ARMassageInfo;
import com.branobex.network.ServerApiService;
import com.branobex.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


import eu.davidea.flexibleadapter.FlexibleAdapter;
import retrofit2.Response;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AR massage: the list, the guide, a guided session with the camera, the finish screen and its coupon. */
@RunWith(RobolectricTestRunner.class)
public class MassageTest
{
    /**
     * The server's title for massage 1. The list item at position 1, the guide, and the finish
     * screen's title all show it.
     */
    private static final String LIFTING = "탄력 리프팅 마사지";

    private ApiServer mServer;
    private String mToken;

    @Before
    public void setUp()
    {
        mServer = AppRunner.server();
        // Saving the token before any screen launches means every API call those screens make is
        // made as this signed-in user.
        mToken = mServer.store.issueToken(1);
        PrefUtil.setLoginToken(RuntimeEnvironment.getApplication(), mToken);
    }

    @Test
    public void theListShowsTheShownMassagesByPositionAndATapOpensTheGuide()
    {
        MassageListActivity list = AppRunner.launch(MassageListActivity.class);
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // The list has three items, and item 0 is a video item. Clicking it starts no activity,
        // while clicking item 1 opens the guide.
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertTrue(((FlexibleAdapter<?>) recycler.getAdapter()).getItem(0) instanceof MassageListVideoItem);

        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        View item = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(LIFTING, text(item, R.id.massageListTitle));
        // The listed duration of 10 seconds matches the clock that the session later counts down
        // from 00:10.
        assertEquals("소요시간: 10초", text(item, R.id.massageListTime));
        item.performClick();
        Activity guide = AppRunner.next();
        assertTrue(guide instanceof MassageGuideActivity);
        assertEquals(LIFTING, text(guide.getWindow().getDecorView(), R.id.ar_massage_title));
    }

    @Test
    public void theGuidePlaysEachGesturesGifInTurnAndStartsTheSession()
    {
        MassageGuideActivity guide = openGuide(1);
        View screen = guide.getWindow().getDecorView();
        assertEquals("소요시간: 10초", text(screen, R.id.ar_massage_time));
        assertTrue(text(screen, R.id.ar_massage_content).startsWith("관자놀이를 누르고"));

        ImageView preview = guide.findViewById(R.id.ar_massage_preview);
        Object first = preview.getDrawable();
        assertTrue(first instanceof GifDrawable);
        // After 3.1 s and an idle, which lets image loading finish, the preview holds a different
        // gif drawable: it has moved on to the next gesture.
        advance(3100);
        AppRunner.idle();
        assertTrue(preview.getDrawable() instanceof GifDrawable);
        assertNotSame(first, preview.getDrawable());

        guide.findViewById(R.id.massage_ar_prepare_nextBtn).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MassageStartActivity.class.getName(), start.getComponent().getClassName());
        // The session receives the content id, plus the gestures in order as ids 1 and 2 inside
        // the parcelable data. The guide finishes itself after handing over.
        assertEquals(1, start.getIntExtra("content_id", 0));
        ARMassageInfo data = start.getParcelableExtra("data");
        assertEquals(1, data.gestureList.get(0).gestureId);
        assertEquals(2, data.gestureList.get(1).gestureId);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aSessionPlaysEachGesturesRepeatsAndTheFinishScreenReportsTheMassageDone() throws Exception
    {
        // The device's animator duration scale is off: the progress bar jumps to each animation's end.
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        // CAMERA is granted before the session opens, so the camera can be opened as soon as the
        // preview surface exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        openGuide(1).findViewById(R.id.massage_ar_prepare_nextBtn).performClick();
        MassageStartActivity session = (MassageStartActivity) AppRunner.next();
        // AppRunner.surface gives the preview's first child SurfaceView a surface, and the camera
        // with id 1 is then the last one opened.
        AppRunner.surface((SurfaceView) ((ViewGroup) session.findViewById(R.id.massagePreview)).getChildAt(0));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        View screen = session.getWindow().getDecorView();
        // A preparation count of 3 shows first. After 4 s its layout is gone and gesture 1 is
        // running with two repetitions left.
        assertEquals("3", text(screen, R.id.massagePrepareCountText));

        advance(4000);
        assertEquals(View.GONE, session.findViewById(R.id.massagePrepareLayout).getVisibility());
        assertTrue(text(screen, R.id.massageActionText).startsWith("양손\u00a0손끝으로\u00a0관자놀이를"));
        assertEquals("2회 남음", text(screen, R.id.massageStepRemainCountText));
        assertEquals("00:10", text(screen, R.id.massageTotalTimeText));
        ProgressBar progress = session.findViewById(R.id.massageStepProgressBar);
        // The step bar's max of 200 covers two repetitions of 100 each. The first reads 100 with
        // two repetitions left, and the next reads 200 with one left. The total clock drops by
        // three seconds at each check: 00:10, 00:07, 00:04, 00:00.
        assertEquals(200, progress.getMax());
        assertEquals(100, progress.getProgress());

        advance(3100);
        AppRunner.idle();
        assertTrue(((ImageView) session.findViewById(R.id.massageGuideImage)).getDrawable() instanceof GifDrawable);
        assertEquals("1회 남음", text(screen, R.id.massageStepRemainCountText));
        assertEquals("00:07", text(screen, R.id.massageTotalTimeText));
        // The front camera's face (the camera stand-in's default photo) has the gesture's objects shown around it.
        ViewGroup guide = session.findViewById(R.id.massageGuideView);
        assertEquals(1f, guide.getChildAt(0).getAlpha(), 0f);
        assertEquals(200, progress.getProgress());

        advance(3000);
        // Three seconds later gesture 2 is running, its repetition count is back at two, and the
        // bar has restarted at 100.
        assertTrue(text(screen, R.id.massageActionText).startsWith("양손으로\u00a0볼에"));
        assertEquals("2회 남음", text(screen, R.id.massageStepRemainCountText));
        assertEquals("00:04", text(screen, R.id.massageTotalTimeText));
        assertEquals(100, progress.getProgress());

        // After 4.1 s more, the clock reads 00:00 but no activity has started yet. The finish
        // screen follows 1.5 s later, and the session finishes.
        advance(4100);
        assertEquals("00:00", text(screen, R.id.massageTotalTimeText));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        advance(1500);
        Activity finish = AppRunner.next();
        assertTrue(finish instanceof MassageFinishActivity);
        assertTrue(session.isFinishing());
        assertEquals(LIFTING + " 완료", text(finish.getWindow().getDecorView(), R.id.massage_title));
        assertEquals("수고하셨습니다. 마사지 후에는 보습 크림으로 마무리해 주세요.", text(finish.getWindow().getDecorView(), R.id.txt_recommand));
        // The coupon dialog is found by its tag in the finish activity's fragment manager.
        assertTrue(finish.getFragmentManager().findFragmentByTag("CouponIssueDialogFragment") != null);
    }

    @Test
    public void aFinishEarnsTheMassageCouponOnceAndAnUnknownMassageIsRefused() throws Exception
    {
        ServerApiService.ServerApi api = ServerApiService.getApi();
        // Finishing massage 2 returns 5 in data, and finishing massage 1 returns 0.
        assertEquals(Integer.valueOf(5), api.arMassageFinish(mToken, 2).execute().body().data);
        assertEquals(Integer.valueOf(0), api.arMassageFinish(mToken, 1).execute().body().data);

        // An unknown id answers with HTTP 400 and resultCode 404 inside the error body. The detail
        // call for that id also answers 400.
        Response<?> unknown = api.arMassageFinish(mToken, 99).execute();
        assertEquals(400, unknown.code());
        assertTrue(unknown.errorBody().string().contains("\"resultCode\":404"));
        assertEquals(400, api.getARMassage(mToken, 99).execute().code());
    }

    @Test
    public void anUnknownMassagesGuideSaysSoAndItsStartButtonWaits()
    {
        MassageGuideActivity guide = openGuide(99);
        // The guide for id 99 shows error_internal as a toast, and its start button then starts no
        // activity.
        assertEquals(guide.getString(R.string.error_internal), ShadowToast.getTextOfLatestToast());
        guide.findViewById(R.id.massage_ar_prepare_nextBtn).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Passes the massage id in the content_id extra, the same key the guide puts on the intent
     * that starts the session.
     */
    private static MassageGuideActivity openGuide(int massageId)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MassageGuideActivity.class);
        intent.putExtra("content_id", massageId);
        return AppRunner.launch(MassageGuideActivity.class, intent);
    }

    /** Time passes on the device: the main looper runs what falls due. */
    private static void advance(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View root, int id)
    {
        // Finds a TextView under root and returns its text. An id missing from that tree makes
        // this throw.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
