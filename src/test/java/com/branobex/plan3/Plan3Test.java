/*
 * Drives the three-day plan screens under Robolectric against the stub ApiServer, signed in as
 * member 1, seeding progress through the same API call the plan page makes. Each test launches a
 * screen, runs the main looper with settled or AppRunner.idle so delayed posts and server answers
 * land, then acts on views and checks the next started activity, view texts or the server's store.
 * videoEnds plays the web page's part: it fetches the day page's HTML, pulls out the plan3 object
 * its script sends, stamps today as the start date and calls the JavaScript bridge directly.
 */
package com.branobex.plan3;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.mymenu.Plan3HistoryActivity;
import com.branobex.main.post.community.ImageDecoActivity;
import com.branobex.main.post.community.NoteWriteActivity;
import com.branobex.main.post.plan3.Plan3CompleteActivity;
import com.branobex.main.post.plan3.Plan3FinishActivity;
import com.branobex.main.post.plan3.Plan3ListActivity;
import com.branobex.main.post.plan3.Plan3WebDetailActivity;
import com.branobex.network.ServerApiService;
import com.branobex.template.processor.WebProcessor;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three-day plan: list, day page, a day done, the plan done, the home-care note, the history. */
@RunWith(RobolectricTestRunner.class)
public class Plan3Test
{
    /**
     * Base for every date the tests send: doneBefore subtracts days from it, and videoEnds sends
     * it as the video's start date.
     */
    private static final LocalDate TODAY = LocalDate.now();

    private static Context context()
    {
        return RuntimeEnvironment.getApplication();
    }

    private static ApiServer signedIn()
    {
        // Stores a token the stub server issues for member 1, so every API call the screens make
        // runs as that member; the server is returned so tests can read its store.
        ApiServer server = AppRunner.server();
        PrefUtil.setLoginToken(context(), server.store.issueToken(1));
        return server;
    }

    /** The plan's first days as the user did them, each so many days ago (0: today), as the plan page reported them. */
    private static void doneBefore(int postId, int... daysAgo) throws IOException
    {
        // The loop counter is the day index, so the first value is day 0: doneBefore(200, 2, 1)
        // marks day 0 done two days ago and day 1 done yesterday.
        for (int i = 0; i < daysAgo.length; i++)
        {
            // Runs synchronously with execute(), so the progress is on the server before any
            // screen is launched.
            ServerApiService.getApi().setUserHomeCareProgramDone(PrefUtil.getLoginToken(context()), postId, i,
                    TODAY.minusDays(daysAgo[i]).toString()).execute();
        }
    }

    /** Lets the plan page's delayed first day selection run. */
    private static <A extends Activity> A settled(A activity)
    {
        // Idles first so the launch's own work is posted, advances the clock one second so the
        // delayed first-day selection fires, then idles again for the work that selection queues,
        // such as the day page load.
        AppRunner.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRunner.idle();
        return activity;
    }

    private static Plan3WebDetailActivity openPlan(int postId)
    {
        // The plan's post id goes in content_id, but the page loads a day's post: plan 200 with
        // nothing done loads 201, with day 0 done yesterday 202, with days 0 and 1 done 203.
        Intent intent = new Intent(context(), Plan3WebDetailActivity.class).putExtra("content_id", postId);
        return settled(AppRunner.launch(Plan3WebDetailActivity.class, intent));
    }

    private static String pageUrl(Activity plan)
    {
        return shadowOf((WebView) plan.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The day page's script reports the end of its video, played today, through the JS bridge: the page's call with
     *  the start date that its script adds on play. */
    private static void videoEnds(Activity plan, int postId) throws IOException
    {
        String page;
        // Reads the page over HTTP from the same URL the app builds for the post with type 8, so
        // the test runs against the page's real script.
        try (InputStream in = new URL(Utils.getPostWebUrl(postId, 8)).openStream())
        {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Non-greedy, and the dot matches no line break, so the group is the first one-line object
        // literal assigned to plan3, up to the first closing brace followed by a semicolon.
        Matcher call = Pattern.compile("var plan3 = (\\{.*?\\});").matcher(page);
        // Fails with the whole page as the message when the literal is missing or the page does
        // not send it to the bridge on video end.
        assertTrue(page, call.find() && page.contains("video.onended = function(){Android.toNative(JSON.stringify(plan3));}"));
        JsonObject message = ApiServer.GSON.fromJson(call.group(1), JsonObject.class);
        // The day page's script adds videoStartDate under param when the video plays; TODAY makes
        // the video count as played today.
        message.getAsJsonObject("param").addProperty("videoStartDate", TODAY.toString());
        WebView web = plan.findViewById(R.id.webview);
        // The object the app registered on the WebView under the name the page script calls.
        WebProcessor bridge = (WebProcessor) shadowOf(web).getJavascriptInterface("Android");
        bridge.toNative(message.toString());
        AppRunner.idle();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView.ViewHolder row(Activity activity, int listId, int position)
    {
        // Returns null when no holder is laid out at that position, so rows off screen cannot be
        // read this way.
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theListShowsThePlansAndAPlanOpensOnItsFirstDayWhichIsShared() throws IOException
    {
        ApiServer server = signedIn();
        // Day 0 of plan 210 done today is what both the list row and the plan page below read.
        doneBefore(210, 0);
        Plan3ListActivity list = AppRunner.launch(Plan3ListActivity.class);
        assertEquals(5, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Row 1 is plan 210, the one with progress, so it shows the progress image.
        assertEquals(View.VISIBLE, row(list, R.id.recycler_view, 1).itemView.findViewById(R.id.plan3ProgressImg).getVisibility());
        assertEquals("3일 진정 케어 플랜", ((TextView) row(list, R.id.recycler_view, 1).itemView.findViewById(R.id.contentTopTitle)).getText().toString());
        assertEquals("진정 3일 플랜\n하루 15분", ((TextView) row(list, R.id.recycler_view, 2).itemView.findViewById(R.id.plan3InfoText)).getText().toString());

        // Row 0 carries the history button rather than a plan.
        row(list, R.id.recycler_view, 0).itemView.findViewById(R.id.btnPlan3History).performClick();
        assertTrue(AppRunner.next() instanceof Plan3HistoryActivity);

        row(list, R.id.recycler_view, 1).itemView.findViewById(R.id.contentTopLayout).performClick();
        Activity plan = settled(AppRunner.next());
        assertTrue(plan instanceof Plan3WebDetailActivity);
        // Day 0 was done today, so the page stays on day 0, post 211, rather than moving on to the
        // next day.
        assertEquals(Utils.getPostWebUrl(211, 8), pageUrl(plan));
        // Five cells in the day strip; the one at adapter position 1 is labelled TODAY.
        assertEquals(5, ((RecyclerView) plan.findViewById(R.id.videoDayRecycler)).getAdapter().getItemCount());
        assertEquals("TODAY", ((TextView) row(plan, R.id.videoDayRecycler, 1).itemView.findViewById(R.id.txt_date)).getText().toString());

        plan.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Share starts a chooser, so the shared text is read from the intent it wraps; it must end
        // with the post's web URL on the stub server.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.endsWith(server.store.url("web/posts/211")));
    }

    @Test
    public void finishingTheFirstDayShowsTheFinishScreenWithItsCount() throws IOException
    {
        signedIn();
        Plan3WebDetailActivity plan = openPlan(200);
        // Nothing done yet, so the page opens on day 0's post, 201.
        assertEquals(Utils.getPostWebUrl(201, 8), pageUrl(plan));

        videoEnds(plan, 201);
        assertTrue(plan.isFinishing());
        // 190 is the result code the history screen is handed back in the last test to make it
        // reload.
        assertEquals(190, shadowOf(plan).getResultCode());
        Activity finish = AppRunner.next();
        assertEquals(Plan3FinishActivity.class, finish.getClass());
        assertEquals("DAY 1\n완료", text(finish, R.id.plan3ResultStampText));
        assertEquals("3일 중 1일을 완료했어요.", text(finish, R.id.plan3ResultMessageText));
    }

    @Test
    public void onlyTheVideoOfTodaysDayOnScreenCountsAsDone() throws IOException
    {
        signedIn();
        // Day 0 done yesterday makes day 1, post 202, the day for today.
        doneBefore(200, 1);
        Plan3WebDetailActivity plan = openPlan(200);
        assertEquals(Utils.getPostWebUrl(202, 8), pageUrl(plan));

        // Reports the end of post 201's video while 202 is on screen; it must not count.
        videoEnds(plan, 201);
        // Cell 3 of the day strip loads post 203, a later day than today's.
        row(plan, R.id.videoDayRecycler, 3).itemView.performClick();
        AppRunner.idle();
        assertEquals(Utils.getPostWebUrl(203, 8), pageUrl(plan));
        videoEnds(plan, 203);
        assertNull(AppRunner.next());
        // One flag per day: only day 0 is done, so neither report counted and no screen was
        // started.
        assertEquals(Arrays.asList(true, false, false), progress(200));
    }

    private static java.util.List<Boolean> progress(int postId) throws IOException
    {
        // dayStatus as the server holds it for the signed-in member, one flag per day.
        return ServerApiService.getApi().getUserHomeCareProgramInfo(PrefUtil.getLoginToken(context()), postId).execute().body().data.dayStatus;
    }

    @Test
    public void finishingTheThirdDayEarnsTheCouponThenShowsTheWholePlanDone() throws IOException
    {
        signedIn();
        // Days 0 and 1 done two days ago and yesterday, so today is day 2, post 203, the last day.
        doneBefore(200, 2, 1);
        Plan3WebDetailActivity plan = openPlan(200);
        assertEquals(Utils.getPostWebUrl(203, 8), pageUrl(plan));

        videoEnds(plan, 203);
        // Finishing the last day first shows the coupon popup, found by its tag; the complete
        // screen follows only after it is closed.
        DialogFragment coupon = (DialogFragment) plan.getFragmentManager().findFragmentByTag("CouponIssueDialogFragment");
        coupon.getDialog().findViewById(R.id.popup_close_button).performClick();
        AppRunner.idle();
        Activity complete = AppRunner.next();
        assertEquals(Plan3CompleteActivity.class, complete.getClass());
        assertEquals("3일 플랜\n완료", text(complete, R.id.plan3ResultStampText));
        assertEquals("3일 플랜을 모두 완료했어요!", text(complete, R.id.plan3ResultMessageText));
    }

    @Test
    public void theHomeCareNoteIsWrittenFromTheFinishScreen() throws IOException
    {
        ApiServer server = signedIn();
        videoEnds(openPlan(200), 201);
        Activity finish = AppRunner.next();
        finish.findViewById(R.id.plan3ResultWriteButton).performClick();
        // The finish screen closes itself once the note is begun.
        assertTrue(finish.isFinishing());

        // The note starts on the image decoration screen; its side menu button moves on to the
        // note text screen.
        ImageDecoActivity deco = (ImageDecoActivity) AppRunner.next();
        deco.findViewById(R.id.btnSideMenu).performClick();
        NoteWriteActivity write = (NoteWriteActivity) AppRunner.next();
        AppRunner.idle();
        write.findViewById(R.id.text_post).performClick();
        ((EditText) write.findViewById(R.id.edit_comment)).setText("첫날 보습 완료");
        write.findViewById(R.id.btnSideMenuText).performClick();
        write.findViewById(R.id.btnSideMenuText).performClick();
        AppRunner.idle();

        // Takes the newest entry in the store's post list, so nothing else may add a post after
        // the note.
        JsonObject note = server.store.posts.get(server.store.posts.size() - 1);
        assertEquals("첫날 보습 완료", note.get("data").getAsString());
        // The tag the note carries without the user choosing one.
        assertEquals("3일플랜", note.get("tags").getAsString());
        assertEquals(4, note.get("viewType").getAsInt());
    }

    @Test
    public void theHomeCareNoteDropsACancelledStickerAndKeepsItsDefaultTagWhenTheTagsAreLoadedAgain() throws IOException
    {
        signedIn();
        videoEnds(openPlan(200), 201);
        AppRunner.next().findViewById(R.id.plan3ResultWriteButton).performClick();
        ImageDecoActivity deco = (ImageDecoActivity) AppRunner.next();
        // Two sticker taps, at positions 2 then 1; the write screen must then carry sticker_id -1.
        row(deco, R.id.imgDecoStickerView, 2).itemView.findViewById(R.id.decoStickerButton).performClick();
        row(deco, R.id.imgDecoStickerView, 1).itemView.findViewById(R.id.decoStickerButton).performClick();

        // The session has run out while the note is begun, so its first tag load fails; signed in again, retry.
        String token = PrefUtil.getLoginToken(context());
        // A token the server does not know makes the write screen's first tag load fail, which
        // shows net_err_layout.
        PrefUtil.setLoginToken(context(), "expired-token");
        deco.findViewById(R.id.btnSideMenu).performClick();
        NoteWriteActivity write = (NoteWriteActivity) AppRunner.next();
        assertEquals(-1, write.getIntent().getIntExtra("sticker_id", 0));
        assertEquals(View.VISIBLE, write.findViewById(R.id.net_err_layout).getVisibility());
        // The real token is restored before retry so the second load succeeds.
        PrefUtil.setLoginToken(context(), token);
        write.findViewById(R.id.retry).performClick();
        AppRunner.idle();
        TextView first = row(write, R.id.tag_recyvlerview, 0).itemView.findViewById(R.id.noteTagText);
        assertEquals("3일플랜", first.getText().toString());
        // Reloaded tags still put 3일플랜 first and selected.
        assertTrue(first.isSelected());
    }

    @Test
    public void theHistoryShowsEachRunsProgressAndReloadsWhenAPlanDayIsDone() throws IOException
    {
        signedIn();
        // One of three days done: 1 × 100 / 3 shows as 33%.
        doneBefore(200, 1);
        Plan3HistoryActivity history = AppRunner.launch(Plan3HistoryActivity.class);
        RecyclerView.ViewHolder run = row(history, R.id.recycler_view, 0);
        assertEquals("33%", ((TextView) run.itemView.findViewById(R.id.txt_percent)).getText().toString());
        assertEquals("진행 중", ((TextView) run.itemView.findViewById(R.id.txt_complete)).getText().toString());

        // The run's row opens the plan page, which goes on to day 1, post 202.
        run.itemView.findViewById(R.id.plan3HistoryLayout).performClick();
        Activity plan = settled(AppRunner.next());
        videoEnds(plan, 202);
        // Hands the plan page's result code back to the history as the answer to its start, which
        // must make it reload.
        shadowOf(history).receiveResult(plan.getIntent(), shadowOf(plan).getResultCode(), null);
        AppRunner.idle();
        // The row is looked up again because the reload may bind a different holder.
        run = row(history, R.id.recycler_view, 0);
        // Two of three days now: 2 × 100 / 3 truncates to 66%.
        assertEquals("66%", ((TextView) run.itemView.findViewById(R.id.txt_percent)).getText().toString());
    }
}
