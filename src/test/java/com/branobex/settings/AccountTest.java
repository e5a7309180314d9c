/*
 * Checks logging out and leaving from SettingActivity, using the Phone helpers to sign in, press
 * alert buttons, read alert text and take the next started intent. Both paths must end signed out
 * with the local profile and the Naver token cleared, and then the final alert's OK restarts
 * HomeActivity with HOME_UPDATE set and finishes the settings screen. Leaving also writes left and
 * the trimmed reason into the stub store, and a later Naver login is then refused.
 */
package com.branobex.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialogFragment;
import android.widget.EditText;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.home.HomeActivity;
import com.branobex.main.join.LoginActivity;
import com.branobex.main.mymenu.SettingActivity;
import com.branobex.util.PrefUtil;
import com.google.gson.JsonObject;
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logging out and leaving from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
    /** The device is signed out: no token, no profile, no Naver session. */
    private static void assertSignedOut(SettingActivity settings)
    {
        assertFalse(PrefUtil.isLogin(settings));
        assertNull(PrefUtil.getNickName(settings));
        // -1 is the user id once no user is stored.
        assertEquals(-1, PrefUtil.getUserInfoId(settings));
        assertNull(OAuthLogin.getInstance().getAccessToken(settings));
    }

    /** The last dialog's OK goes home with the refresh flag. */
    private static void assertOkGoesHome(SettingActivity settings)
    {
        // OK on the last alert, then the intent it started is taken from the queue.
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        Intent home = Phone.nextStarted();
        assertEquals(HomeActivity.class.getName(), Phone.screen(home));
        assertTrue(home.getBooleanExtra("HOME_UPDATE", false));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logoutSignsTheDeviceOutAndRefreshesHome()
    {
        // The server's return value is not needed here, unlike in the leave test, which reads the
        // store.
        AppRunner.server();
        Phone.signIn();
        SettingActivity settings = AppRunner.launch(SettingActivity.class);
        settings.findViewById(R.id.log_out).performClick();
        AppRunner.idle();
        // The logout sheet is found by its tag "Dialog" once idling has let its transaction run.
        BottomSheetDialogFragment sheet = (BottomSheetDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("Dialog");
        sheet.getDialog().findViewById(R.id.txt_logout).performClick();
        AppRunner.idle();

        assertEquals(settings.getString(R.string.logout_complete), Phone.alertText());
        assertSignedOut(settings);
        assertOkGoesHome(settings);
    }

    @Test
    public void leavingMarksTheUserLeftSoTheNextLoginIsRefused()
    {
        ApiServer server = AppRunner.server();
        Phone.signIn();
        SettingActivity settings = AppRunner.launch(SettingActivity.class);
        settings.findViewById(R.id.leave).performClick();
        AppRunner.idle();
        ((EditText) settings.findViewById(R.id.leaveReasonEdit)).setText(" 자주 쓰지 않아요 ");
        settings.findViewById(R.id.text_del_complete).performClick();
        AppRunner.idle();
        // Leaving first asks for confirmation; the OK press that follows sends the request.
        assertEquals(settings.getString(R.string.setting_leave_confirm), Phone.alertText());
        Phone.press(DialogInterface.BUTTON_POSITIVE);

        // The reason was typed with spaces around it and is stored trimmed.
        JsonObject user = server.store.userById(1);
        assertTrue(user.get("left").getAsBoolean());
        assertEquals("자주 쓰지 않아요", user.get("leaveReason").getAsString());
        // A second alert confirms the leave, and its OK leads home just as after logout.
        assertEquals(settings.getString(R.string.setting_leave_confirm_complete), Phone.alertText());
        assertSignedOut(settings);
        assertOkGoesHome(settings);

        LoginActivity login = AppRunner.launch(LoginActivity.class);
        // The Naver login button now runs for a user marked as left, so the login is refused with
        // error_login_leave and the device stays signed out.
        login.findViewById(R.id.naver_fake_button).performClick();
        AppRunner.idle();
        assertEquals(login.getString(R.string.error_login_leave), Phone.alertText());
        assertFalse(PrefUtil.isLogin(login));
    }
}
