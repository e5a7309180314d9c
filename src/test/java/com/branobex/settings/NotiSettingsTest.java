/*
 * Robolectric tests drive the notification panel of the settings screen against the stub API
 * server. They check that each switch press reaches three places: the user record on the server,
 * the messaging topic subscriptions and the stored preferences. Each test starts the server, signs
 * user 1 in through Phone, opens the panel with openNoti and flips switches with toggle. Both
 * helpers run the main looper until idle, so dialogs and replies are in place before the asserts.
 * Turning event pushes on goes through a consent dialog, and a slow server is simulated by holding
 * the store's lock while the user leaves.
 */
package com.branobex.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.mymenu.SettingActivity;
import com.branobex.main.mymenu.setting.SettingSwitchComponent;
import com.branobex.util.PrefUtil;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings > notifications: the content and event push switches. */
@RunWith(RobolectricTestRunner.class)
public class NotiSettingsTest
{
    private static SettingActivity openNoti()
    {
        // Each call launches a fresh SettingActivity, so reopening shows the switches as a new
        // screen builds them, not as the earlier view left them.
        SettingActivity settings = AppRunner.launch(SettingActivity.class);
        settings.findViewById(R.id.set_noti).performClick();
        AppRunner.idle();
        return settings;
    }

    private static CheckBox toggle(SettingActivity settings, int id)
    {
        // Clicks the CheckBox inside the switch component, so the same listener as a user's tap
        // runs. The box is returned so the caller can check its state after any dialog.
        CheckBox box = ((SettingSwitchComponent) settings.findViewById(id)).getCheckBox();
        box.performClick();
        AppRunner.idle();
        return box;
    }

    @Test
    public void eventPushesTurnOffAndOnWithConsentAndContentPushesFollowTheSwitch()
    {
        ApiServer server = AppRunner.server();
        Phone.signIn();
        SettingActivity settings = openNoti();
        CheckBox event = ((SettingSwitchComponent) settings.findViewById(R.id.noti_event)).getCheckBox();
        CheckBox content = ((SettingSwitchComponent) settings.findViewById(R.id.noti_contents)).getCheckBox();
        // User 1 starts with event pushes on and content pushes off, so the first toggle below
        // turns event pushes off, which needs no dialog.
        assertTrue(event.isChecked());
        assertFalse(content.isChecked());

        toggle(settings, R.id.noti_event);
        assertFalse(server.store.userById(1).get("marketingAllowed").getAsBoolean());
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("android_ads"));
        assertFalse(PrefUtil.getPushAdState(settings));

        // Turning event pushes back on asks first; nothing reaches the server or the topics until
        // the positive button is pressed.
        toggle(settings, R.id.noti_event);
        assertEquals(settings.getString(R.string.setting_notify_event_ask), Phone.alertText());
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(server.store.userById(1).get("marketingAllowed").getAsBoolean());
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("android_ads"));
        assertTrue(Phone.alertText().contains("이벤트 알림 수신에 동의했습니다"));

        toggle(settings, R.id.noti_contents);
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("android"));
        assertTrue(PrefUtil.getPushContentsState(settings));
        // After the flag is cleared, the reopened panel still shows the switch on, so the shown
        // state does not come from this preference alone.
        PrefUtil.setPushContentsState(settings, false);
        assertTrue(((SettingSwitchComponent) openNoti().findViewById(R.id.noti_contents)).isChecked());
    }

    @Test
    public void declinedConsentTurnsTheEventSwitchBackOffAndSendsNothing()
    {
        ApiServer server = AppRunner.server();
        // With consent off on the server, the first toggle takes the turn-on path, which opens the
        // consent dialog.
        server.store.userById(1).addProperty("marketingAllowed", false);
        Phone.signIn();
        CheckBox event = toggle(openNoti(), R.id.noti_event);
        // Declining must also uncheck the box that the click had already checked.
        Phone.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(event.isChecked());
        assertFalse(server.store.userById(1).get("marketingAllowed").getAsBoolean());
    }

    @Test
    public void consentThatTheServerTakesAfterTheUserLeftStillTurnsOnEventPushesOnTheDevice()
    {
        ApiServer server = AppRunner.server();
        server.store.userById(1).addProperty("marketingAllowed", false);
        Phone.signIn();
        SettingActivity settings = openNoti();
        toggle(settings, R.id.noti_event);
        // The server is slow to take the consent, and the user leaves the screen before its reply.
        synchronized (server.store)
        {
            // Pressing OK, leaving the panel and advancing the clock by 1000 ms all happen while
            // the lock is held, so the consent reply is handled only after the panel is gone.
            Phone.press(DialogInterface.BUTTON_POSITIVE);
            settings.onBackPressed();
            AppRunner.play(1000);
        }
        // Once the lock is released, draining the looper lets the late reply through.
        AppRunner.idle();
        assertTrue(server.store.userById(1).get("marketingAllowed").getAsBoolean());
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("android_ads"));
        assertTrue(PrefUtil.getPushAdState(settings));
        // Back from a panel returns to the settings list instead of finishing the activity.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void withNotificationsBlockedTheMenuOffersTheSystemSettings()
    {
        AppRunner.server();
        Phone.signIn();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications blocked for the app, opening the panel shows the blocked message
        // before any switch is used.
        shadowOf(nm).setNotificationsEnabled(false);
        openNoti();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notify_off_message), Phone.alertText());
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        Intent system = Phone.nextStarted();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", system.getAction());
        // The positive button opens the system's app-details page for this package.
        assertEquals("package:com.branobex", system.getDataString());
    }
}
