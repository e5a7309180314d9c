/*
 * Drives the daily skincare flow in Robolectric against the stub ApiServer, from a pushed routine
 * through its notification, start screen and question pager to the result screen. The helpers
 * chain in that order: routine() copies a seeded routine, push() hands it to PushMessagingService
 * and returns the notification posted under its skincareId, tap() launches the start screen from
 * that notification's intent, and questions() moves on to the question pages, where page() and
 * check() act. Tests that submit answers call signIn() first so a login token is stored. The
 * signed-out test leaves the token unset so that it reaches the login dialog.
 */
package com.branobex.daily;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.PushMessagingService;
import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.daily.DailySkincareQuestionActivity;
import com.branobex.main.daily.DailySkincareResultActivity;
import com.branobex.main.daily.DailySkincareStartActivity;
import com.branobex.main.join.LoginActivity;
import com.branobex.util.PrefUtil;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily skincare check: the routine's push, its start screen, the question pages, the result. */
@RunWith(RobolectricTestRunner.class)
public class DailySkincareTest
{
    private static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** The data file's routine of this skincareId, as the server would push it. */
    private static JsonObject routine(ApiServer server, int skincareId)
    {
        // Walks the seed's daily.routines array; the first routine whose skincareId matches is
        // returned.
        for (Object routine : server.store.seed.getAsJsonObject("daily").getAsJsonArray("routines"))
        {
            if (((JsonObject) routine).get("skincareId").getAsInt() == skincareId)
            {
                // A deep copy, so tests can add or replace fields (questionList, skincareType)
                // without changing the seed that later routine() calls read.
                return ((JsonObject) routine).deepCopy();
            }
        }
        // A missing id fails the test instead of passing null on to push().
        throw new AssertionError("no routine " + skincareId);
    }

    private static void signIn(ApiServer server)
    {
        // Stores a token the stub server issues for user 1 as the app's login token, which the
        // submit and next-button paths check.
        PrefUtil.setLoginToken(app(), server.store.issueToken(1));
    }

    /** The routine arrives as a push; returns the notification it posted. */
    private static Notification push(JsonObject routine)
    {
        Map<String, String> data = new HashMap<>();
        data.put("type", "dailySkincare");
        data.put("data", routine.toString());
        // The service is built and created, then its onMessageReceived is called directly, as
        // delivery of a data message whose type is "dailySkincare" and whose data is the routine
        // as a JSON string.
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up with the routine's skincareId as its notification id, so a
        // notification posted under any other id gives null here.
        return shadowOf(nm).getNotification(routine.get("skincareId").getAsInt());
    }

    /** Taps the routine's notification; returns the start screen it opens. */
    private static Activity tap(Notification notification)
    {
        // The pending intent's saved intent must target the start screen; it is then launched as
        // is, so the screen gets the extras the service put on it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DailySkincareStartActivity.class.getName(), intent.getComponent().getClassName());
        return AppRunner.launch(DailySkincareStartActivity.class, intent);
    }

    /** From the start screen on to the question pages. */
    private static DailySkincareQuestionActivity questions(Activity start)
    {
        // The next button must finish the start screen and start the question screen, which
        // AppRunner.next() returns.
        start.findViewById(R.id.daily_popup_next_btn).performClick();
        assertTrue(start.isFinishing());
        return (DailySkincareQuestionActivity) AppRunner.next();
    }

    private static ViewPager pager(Activity activity)
    {
        return activity.findViewById(R.id.daily_popup_pager);
    }

    private static void page(Activity questions, int page)
    {
        // Switches without smooth scrolling so the page changes at once; idling then lets the
        // title and submit button update before tests read them.
        pager(questions).setCurrentItem(page, false);
        AppRunner.idle();
    }

    /** Checks (or unchecks) the question of this id, which must be on a page the pager holds. */
    private static View check(Activity questions, int questionId)
    {
        // Question buttons carry their questionId as an Integer tag, matched by equals on the
        // boxed id; a question on a page the pager has not built gives null and the click throws.
        // Each click toggles the check, as clicking 102 twice in one test shows.
        View button = pager(questions).findViewWithTag(questionId);
        button.performClick();
        return button;
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JsonObject question(int questionId, String groupName)
    {
        // A minimal question whose contents are built from its id; a null groupName is stored as
        // JSON null.
        JsonObject question = new JsonObject();
        question.addProperty("questionId", questionId);
        question.addProperty("groupName", groupName);
        question.addProperty("contents", "질문 " + questionId);
        return question;
    }

    @Test
    public void aMorningRoutinePushOpensItsStartScreen()
    {
        ApiServer server = AppRunner.server();
        JsonObject routine = routine(server, 1);
        // Routine 1's notification must use the app's channel and the morning title, which the
        // start screen repeats.
        Notification notification = push(routine);
        assertEquals(Skin10Constants.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertEquals("아침 스킨케어 체크", notification.extras.getString(Notification.EXTRA_TITLE));

        Activity start = tap(notification);
        // This routine keeps the start screen open, unlike the skincareType "DAY" routine in the
        // last test, which finishes it.
        assertFalse(start.isFinishing());
        assertEquals("아침 스킨케어 체크", text(start, R.id.daily_popup_title_text));
        assertEquals(routine.get("info").getAsString(), text(start, R.id.daily_popup_text));
        assertEquals(start.getString(R.string.str_morning_skin_care), text(start, R.id.daily_popup_next_btn));
    }

    @Test
    public void answeringAllPagesSubmitsTheCountsAndShowsTheServersCounselling()
    {
        ApiServer server = AppRunner.server();
        signIn(server);
        // Routine 2 is an evening routine, as the "_EVE" suffix saved below shows, with three
        // question pages and one indicator dot per page.
        DailySkincareQuestionActivity questions = questions(tap(push(routine(server, 2))));
        LinearLayout dots = questions.findViewById(R.id.daily_pager_indicator_panel);
        Button submit = questions.findViewById(R.id.daily_popup_submit_btn);
        assertEquals(3, dots.getChildCount());
        assertEquals("클렌징", text(questions, R.id.daily_popup_title_text));
        // The submit button stays hidden until the last page is current.
        assertEquals(View.GONE, submit.getVisibility());

        // Two checks on the first page, none on the second and one on the third: 201, 202 and 205.
        check(questions, 201);
        check(questions, 202);
        page(questions, 2);
        assertEquals("집중 관리", text(questions, R.id.daily_popup_title_text));
        assertEquals(View.VISIBLE, submit.getVisibility());
        check(questions, 205);
        // Idling after submit lets the server's reply open the result screen and finish the
        // questions.
        submit.performClick();
        AppRunner.idle();

        Activity result = AppRunner.next();
        assertTrue(result instanceof DailySkincareResultActivity);
        assertTrue(questions.isFinishing());
        // 모공 (531) weighs 4 against 탄력's 2; three yes against three no gives the mild text.
        assertEquals("피지가 조금 올라와요. 저녁 세안을 꼼꼼히 하고 가벼운 수분 제품을 써 주세요.",
                text(result, R.id.daily_counseling_page_text));
        // The key is built from Calendar fields unpadded, with the month zero-based, joined by
        // dashes and ended with the routine's "_EVE" suffix; it must be stored under
        // PREFS_SHOWN_DAILY_SKINCARE in the com.branobex preferences.
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-" + today.get(Calendar.DATE) + "_EVE",
                app().getSharedPreferences("com.branobex", Context.MODE_PRIVATE)
                        .getString(Skin10Constants.PREFS_SHOWN_DAILY_SKINCARE, null));

        // Three goods: two are shown, numbered; a tap opens the shop.
        assertEquals("매끈한 모공을 위한 추천 상품", text(result, R.id.daily_recommend_title));
        assertEquals(View.VISIBLE, result.findViewById(R.id.daily_recommend_item2).getVisibility());
        assertEquals("클레이 모공 팩", text(result, R.id.daily_recommend_text2));
        // Clicking the second shown item must start a view intent on that product's link.
        result.findViewById(R.id.daily_recommend_item2).performClick();
        Intent shop = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://shop.example/products/pore-pack", shop.getDataString());
    }

    @Test
    public void checksOutliveTheirPageAndMoreYesThanNoGivesTheSevereText()
    {
        ApiServer server = AppRunner.server();
        signIn(server);
        // Routine 1 puts 101 and 102 on the first page, 103 and 104 on the second and 105 on the
        // third.
        DailySkincareQuestionActivity questions = questions(tap(push(routine(server, 1))));
        check(questions, 101);
        check(questions, 102);
        page(questions, 1);
        check(questions, 103);
        check(questions, 104);
        page(questions, 2);
        check(questions, 105);
        page(questions, 0);
        // Back on the first page, 101 is still selected, so checks outlive the page views; the
        // second click on 102 then unchecks it, leaving 101, 103, 104 and 105.
        assertTrue(pager(questions).findViewWithTag(101).isSelected());
        check(questions, 102);
        page(questions, 2);
        // The pager is on the last page again, where the submit button shows.
        questions.findViewById(R.id.daily_popup_submit_btn).performClick();
        AppRunner.idle();

        // 101, 103, 104, 105: 건조 (521) weighs 5, 탄력 3, 잡티 2; four yes against two no.
        Activity result = AppRunner.next();
        assertEquals("피부 속까지 많이 건조해요. 미지근한 물로 세안하고, 수분 크림을 두 번 겹쳐 발라 보습막을 만들어 주세요.",
                text(result, R.id.daily_counseling_page_text));
    }

    @Test
    public void pagesFollowTheGroupsInFirstSeenOrderAndNothingIsSentUnchecked()
    {
        ApiServer server = AppRunner.server();
        signIn(server);
        JsonObject routine = routine(server, 1);
        // Replaces the routine's questions: two in one group with another group between them, and
        // one with no group.
        JsonArray list = new JsonArray();
        list.add(question(1, "세안"));
        list.add(question(2, "보습"));
        list.add(question(3, null));
        list.add(question(4, "세안"));
        routine.add("questionList", list);
        DailySkincareQuestionActivity questions = questions(tap(push(routine)));

        // Pages follow distinct non-null group names in the order first seen, so the four
        // questions give two pages.
        assertEquals(2, pager(questions).getAdapter().getCount());
        assertEquals("세안", text(questions, R.id.daily_popup_title_text));
        // The page is taken as the tagged button's grandparent; question 4 shares question 1's
        // page though question 2 came between them.
        View firstPage = (View) pager(questions).findViewWithTag(1).getParent().getParent();
        assertTrue(firstPage.findViewWithTag(4) != null);
        // A question with a null group gets no page and no button at all.
        assertNull(pager(questions).findViewWithTag(3));

        // Checking 1 twice unchecks it, so nothing is checked when submit is tapped on the last
        // page.
        check(questions, 1);
        check(questions, 1);
        page(questions, 1);
        questions.findViewById(R.id.daily_popup_submit_btn).performClick();
        AppRunner.idle();
        // With nothing checked, the screen shows this toast and starts no further activity.
        assertEquals("질문 항목을 체크해주세요~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aSignedOutUserIsAskedToSignInAndAnotherTypeClosesTheScreen()
    {
        ApiServer server = AppRunner.server();
        Activity start = tap(push(routine(server, 1)));
        // No signIn here, so no login token is stored and the next button shows the login dialog
        // instead of the questions.
        start.findViewById(R.id.daily_popup_next_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.login_dialog_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button must open the login screen with daily_skin_pop set to "Y".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Y", login.getStringExtra("daily_skin_pop"));

        // A fresh copy of routine 1 with skincareType changed to "DAY"; its start screen finishes
        // as soon as it is launched.
        JsonObject other = routine(server, 1);
        other.addProperty("skincareType", "DAY");
        assertTrue(tap(push(other)).isFinishing());
    }
}
