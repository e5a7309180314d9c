/*
 * Robolectric tests follow data pushes from PushMessagingService through the notification it posts
 * and the local inbox table in DBManager to NotificationActivity and the screen a tapped entry
 * opens. setUp signs user 1 in, turns content pushes on and empties the inbox table, so each test
 * counts only its own pushes. push builds the RemoteMessage data from key and value pairs, runs
 * the service and finds the posted notification by its body text. tap finds the inbox row showing
 * a body, clicks it and returns the started intent. The helpers open and close the database around
 * each query, and inbox clears earlier started activities, so the next intent seen is the one from
 * the tap.
 */
package com.branobex.settings;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.IntroActivity;
import com.branobex.PushMessagingService;
import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.db.DBManager;
import com.branobex.db.NotificationInfo;
import com.branobex.main.comment.CommentActivity;
import com.branobex.main.common.EventWebActivity;
import com.branobex.main.coupon.CouponViewActivity;
import com.branobex.main.home.HomeActivity;
import com.branobex.main.mymenu.NotificationActivity;
import com.branobex.main.post.aesthe.AestheWebDetailActivity;
import com.branobex.main.post.skintalk.SkintalkWebActivity;
import com.branobex.model.TokenStateInfo;
import com.branobex.network.ServerApiService;
import com.branobex.util.PrefUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data pushes: the receiver, the local inbox and the routes of a tapped push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    private static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp()
    {
        AppRunner.server();
        Phone.signIn();
        // Content pushes are on, so the inbox opens without the warning dialog that the last test
        // but one checks.
        PrefUtil.setPushContentsState(app(), true);
        DBManager db = DBManager.getInstance(app());
        db.open();
        // Emptying the table keeps entries from earlier runs out of the counts.
        db.notiDelete();
        db.close();
    }

    /** A push arrives with these data pairs; returns the notification it posted. */
    private static Notification push(String... pairs)
    {
        Map<String, String> data = new HashMap<>();
        // Arguments are read two at a time as key and then value, so they must come in pairs and
        // include "body", the key the notification is found by.
        for (int i = 0; i < pairs.length; i += 2)
        {
            data.put(pairs[i], pairs[i + 1]);
        }
        // Robolectric builds and creates a new service instance for each push, and the message is
        // handed to it directly.
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(nm).getAllNotifications())
        {
            // The first shown notification whose text equals the body is returned, so two pushes
            // with the same body would both match the earlier one.
            if (data.get("body").equals(shown.extras.getString(Notification.EXTRA_TEXT)))
            {
                return shown;
            }
        }
        throw new AssertionError("not shown");
    }

    private static int unread()
    {
        DBManager db = DBManager.getInstance(app());
        db.open();
        int count = db.getNotiUnReadCnt();
        db.close();
        return count;
    }

    private static NotificationActivity inbox()
    {
        NotificationActivity inbox = AppRunner.launch(NotificationActivity.class);
        // Clears the intents started while launching, so Phone.nextStarted after a tap returns the
        // tap's intent.
        shadowOf(app()).clearNextStartedActivities();
        return inbox;
    }

    /** Taps the inbox row showing this text and returns the screen it asked for. */
    private static Intent tap(NotificationActivity inbox, String body)
    {
        RecyclerView list = inbox.findViewById(R.id.noti_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            // findViewHolderForAdapterPosition returns a holder only for a row that is laid out,
            // so the row searched for must be among those.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (body.equals(((TextView) row.findViewById(R.id.text_noti)).getText().toString()))
            {
                row.findViewById(R.id.noti_layout).performClick();
                return Phone.nextStarted();
            }
        }
        throw new AssertionError("no row " + body);
    }

    @Test
    public void aPostPushLandsInTheInboxWithTheBadgeCountAndItsTapOpensThePost()
    {
        PrefUtil.setShownTutorial(app(), true);
        push("body", "새 소식이 있어요", "title", "공지");
        Notification notification = push("postId", "3", "postType", "1", "title", "새 글", "body", "보습 루틴이 올라왔어요");
        assertEquals(Skin10Constants.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        // Two entries are now stored and unread, and the second notification carries 2 as its
        // number.
        assertEquals(2, notification.number);
        assertEquals("새 글", notification.extras.getString(Notification.EXTRA_TITLE));

        // The tap's pending intent opens IntroActivity, and launching the splash with that intent
        // then starts the inbox.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), Phone.screen(tapped));
        IntroActivity intro = AppRunner.launch(IntroActivity.class, tapped);
        Activity inbox = AppRunner.next();
        assertTrue(inbox instanceof NotificationActivity);
        RecyclerView list = inbox.findViewById(R.id.noti_list);
        assertEquals(2, list.getAdapter().getItemCount());

        Intent post = tap((NotificationActivity) inbox, "보습 루틴이 올라왔어요");
        assertEquals(SkintalkWebActivity.class.getName(), Phone.screen(post));
        assertEquals(3, post.getIntExtra("content_id", 0));
        // No entry is unread now: opening the inbox marked the plain entry read, and the tap
        // marked the post.
        assertEquals(0, unread());

        inbox.finish();
        // The inbox ending with RESULT_CANCELED sends the splash on to HomeActivity.
        shadowOf(intro).receiveResult(new Intent(intro, NotificationActivity.class), Activity.RESULT_CANCELED, null);
        AppRunner.idle();
        assertEquals(HomeActivity.class.getName(), Phone.screen(Phone.nextStarted()));
    }

    @Test
    public void aCouponPushOpensTheCouponsFromTheSplash()
    {
        // A push with "coupon" set goes from the splash straight to the coupon screen, without the
        // inbox.
        Intent tapped = shadowOf(push("coupon", "1", "body", "쿠폰이 도착했어요").contentIntent).getSavedIntent();
        AppRunner.launch(IntroActivity.class, tapped);
        assertEquals(CouponViewActivity.class.getName(), Phone.screen(Phone.nextStarted()));
    }

    @Test
    public void eachInboxEntryOpensItsOwnScreen()
    {
        // One push per route: url alone, coupon, eventId with url and title, postId with postType
        // 4, and commentId with postId and postType.
        push("url", "https://shop.example/sale", "body", "링크");
        push("coupon", "1", "body", "쿠폰");
        push("eventId", "2", "url", "http://127.0.0.1/web/events/2", "title", "신규 가입 쿠폰", "body", "이벤트");
        push("postId", "8", "postType", "4", "body", "에스테티션 글");
        push("commentId", "5", "postId", "12", "postType", "2", "body", "댓글");
        NotificationActivity inbox = inbox();

        Intent comments = tap(inbox, "댓글");
        assertEquals(CommentActivity.class.getName(), Phone.screen(comments));
        // A comment push opens the comments of its post, so content_id carries postId 12, not
        // commentId 5.
        assertEquals(12, comments.getIntExtra("content_id", 0));
        Intent aesthe = tap(inbox, "에스테티션 글");
        assertEquals(AestheWebDetailActivity.class.getName(), Phone.screen(aesthe));
        assertEquals(8, aesthe.getIntExtra("content_id", 0));
        Intent event = tap(inbox, "이벤트");
        assertEquals(EventWebActivity.class.getName(), Phone.screen(event));
        // The event screen's subject is the push's title.
        assertEquals("신규 가입 쿠폰", event.getStringExtra("subject"));
        assertEquals(CouponViewActivity.class.getName(), Phone.screen(tap(inbox, "쿠폰")));
        Intent link = tap(inbox, "링크");
        // A push that has only a url opens it with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://shop.example/sale", link.getDataString());
    }

    @Test
    public void theInboxDropsEntriesOlderThanTwoWeeksMarksPlainOnesReadAndRefreshes() throws Exception
    {
        DBManager db = DBManager.getInstance(app());
        db.open();
        // An entry stored 15 days ago, past the two-week cutoff.
        db.notiInsert(new NotificationInfo(0, 0, 3, 1, "오래된 글", null, null, null, 0, 0, System.currentTimeMillis() - Duration.ofDays(15).toMillis()));
        db.close();
        push("body", "새 소식");
        push("postId", "4", "postType", "1", "body", "새 글");

        NotificationActivity inbox = inbox();
        RecyclerView list = inbox.findViewById(R.id.noti_list);
        // The old entry is dropped, leaving the two new pushes.
        assertEquals(2, list.getAdapter().getItemCount());
        // Opening the inbox marked the plain push read, while the post stays unread until it is
        // tapped.
        assertEquals(1, unread());

        push("body", "방금 온 소식");
        SwipeRefreshLayout refresh = inbox.findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout has no public call that runs its listener, and setRefreshing(true)
        // does not notify it, so the listener is read from the private mListener field and called
        // directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        AppRunner.idle();
        // The push that arrived after the inbox opened appears once the list is reloaded.
        assertEquals(3, list.getAdapter().getItemCount());
        // The refresh indicator is turned off when the reload ends.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void theReceiverIsRegisteredAndANewPushTokenIsUploadedForTheSignedInDevice() throws Exception
    {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        // The manifest routes the messaging event action to PushMessagingService.
        assertEquals(PushMessagingService.class.getName(), app().getPackageManager().resolveService(event, 0).serviceInfo.name);
        // A new token is stored on the device and uploaded for the signed-in user.
        Robolectric.buildService(PushMessagingService.class).create().get().onNewToken("push-token-2");
        AppRunner.idle();
        assertEquals("push-token-2", PrefUtil.getFcmToken(app()));
        // Asks the stub server about this token, using the login token and the ad id; allowed
        // shows it was registered for this device.
        TokenStateInfo state = ServerApiService.getApi().getPushTokenState(PrefUtil.getLoginToken(app()),
                PrefUtil.getAdId(app()), "push-token-2", "android").execute().body().data;
        assertTrue(state.allowed);
    }

    @Test
    public void withContentPushesOffTheInboxWarnsAndOffersTheSettings()
    {
        // Overrides setUp, so the inbox opens with content pushes off.
        PrefUtil.setPushContentsState(app(), false);
        inbox();
        assertEquals(app().getString(R.string.notify_off_message), Phone.alertText());
        Phone.press(android.content.DialogInterface.BUTTON_POSITIVE);
        // The positive button leads to the settings screen, where the switch can be turned back
        // on.
        assertEquals("com.branobex.main.mymenu.SettingActivity", Phone.screen(Phone.nextStarted()));
    }

    @Test
    public void anInboxEntryIsDeletedByItsOwnDatabaseId()
    {
        push("body", "새 소식");
        push("body", "다른 소식");
        DBManager db = DBManager.getInstance(app());
        db.open();
        NotificationInfo first = db.getNotiList().get(0);
        // Deletes by the database id of the first listed entry; the other entry must stay.
        db.notiDelete(first.db_id);
        List<NotificationInfo> left = db.getNotiList();
        db.close();
        assertEquals(1, left.size());
        assertNotEquals(first.db_id, left.get(0).db_id);
    }
}
