/*
 * Drives the sign-in screen under Robolectric against the ApiServer that AppRunner.server() sets
 * up, with the naver.account system property choosing which Naver account the naver_fake_button
 * signs in as. Each test launches LoginActivity through signIn(), which clicks that button and
 * idles so the login request and its handling complete. The test then follows each started
 * activity with AppRunner.next() and checks screens, dialogs and saved preferences, and for
 * joining, the user record the server stored. tearDown clears the property after every test, so a
 * test that never sets it signs in as the account used when it is unset.
 */
package com.branobex.join;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.SideMenuActivity;
import com.branobex.main.home.HomeActivity;
import com.branobex.main.join.JoinActivity;
import com.branobex.main.join.LoginActivity;
import com.branobex.main.search.SearchActivity;
import com.branobex.util.PrefUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Naver sign-in on the login screen, joining, and the side menu of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    @After
    public void tearDown()
    {
        // System properties last for the whole JVM, so without this the account set by one test
        // would carry into the next one run in the same process.
        System.clearProperty("naver.account");
    }

    /**
     * Returns the message text of the most recently created dialog, after asserting that it is
     * still showing. The cast expects a support AlertDialog, so the caller must have triggered one
     * first, or the cast or the message lookup fails.
     */
    private static String dialogText()
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idling after the click lets the login call and whatever it starts finish before the caller
     * reads the resulting screen, dialog or preferences.
     */
    private static LoginActivity signIn()
    {
        LoginActivity login = AppRunner.launch(LoginActivity.class);
        login.findViewById(R.id.naver_fake_button).performClick();
        AppRunner.idle();
        return login;
    }

    @Test
    public void aKnownUserLandsHomeAndTheSideMenuShowsTheNicknameAndSearchesItsKeywords()
    {
        // With naver.account unset, the signed-in account is one the server already knows, so
        // login goes straight to HomeActivity with that user's nickname.
        AppRunner.server();
        LoginActivity login = signIn();
        Activity home = AppRunner.next();
        assertTrue(home instanceof HomeActivity);
        // The login screen finishes itself once it hands over to home.
        assertTrue(login.isFinishing());
        assertTrue(((TextView) home.findViewById(R.id.homeWelcomeTextView)).getText().toString().startsWith("피부요정 "));

        home.findViewById(R.id.btnSideMenu).performClick();
        Activity menu = AppRunner.next();
        assertTrue(menu instanceof SideMenuActivity);
        assertEquals("피부요정님", ((TextView) menu.findViewById(R.id.sidemenu_text_nick)).getText().toString());

        // The tenth search-key view shows its string resource. Clicking it starts SearchActivity
        // with the same text in the keyword extra. getNextStartedActivity only reads that intent
        // and does not run the search screen.
        TextView key = menu.findViewById(R.id.sidemenu_search_key10);
        assertEquals(menu.getString(R.string.side_searchkey_10_key), key.getText().toString());
        key.performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(key.getText().toString(), search.getStringExtra("keyword"));
    }

    @Test
    public void aUserWhoLeftGetsTheLeftUserAlertAndStays()
    {
        AppRunner.server();
        // The server answers this account with 1011, as UserServerTest checks, and the login
        // screen turns that into the error_login_leave dialog.
        System.setProperty("naver.account", "naver-left-user");
        LoginActivity login = signIn();
        assertEquals(login.getString(R.string.error_login_leave), dialogText());
        assertFalse(login.isFinishing());
        // No login token is saved, so the user remains signed out after the alert.
        assertEquals(null, PrefUtil.getLoginToken(login));
    }

    /** A new Naver account is sent to join; a used nickname is refused there; another one joins and lands home. */
    @Test
    public void aNewUserJoinsAfterAUsedNicknameIsRefused()
    {
        // The server is kept so its store can be read at the end to check the user record the join
        // created.
        ApiServer server = AppRunner.server();
        System.setProperty("naver.account", "naver-new-user");
        LoginActivity login = signIn();
        Activity next = AppRunner.next();
        assertTrue(next instanceof JoinActivity);
        assertTrue(login.isFinishing());
        // The Naver id reaches JoinActivity as the naver_id extra. The record looked up at the end
        // is found under that same login id.
        assertEquals("naver-new-user", next.getIntent().getStringExtra("naver_id"));
        JoinActivity join = (JoinActivity) next;

        // the birthday group holds its spinners once
        assertEquals(1, ((ViewGroup) join.findViewById(R.id.joinBirthdayGroup)).getChildCount());
        EditText nickname = join.findViewById(R.id.joinNicknameEdit);
        nickname.setText("피부요정");
        join.findViewById(R.id.joinGenderFemaleRadio).performClick();
        ((Spinner) join.findViewById(R.id.dateYearSpinner)).setSelection(20);
        ((Spinner) join.findViewById(R.id.dateMonthSpinner)).setSelection(3);
        ((Spinner) join.findViewById(R.id.dateDaySpinner)).setSelection(29);
        ((Spinner) join.findViewById(R.id.settingLocation1Spinner)).setSelection(2);
        // Runs the pending work from the selections so that their effects, such as the items of
        // the second region spinner, are in place before that spinner is set.
        AppRunner.idle();
        // a two-digit day shows whole at the screen's 320dp
        TextView day = (TextView) ((Spinner) join.findViewById(R.id.dateDaySpinner)).getSelectedView();
        assertEquals("29", day.getText().toString());
        // An ellipsis count of 0 on the first layout line means the selected day's text is shown
        // without being cut.
        assertEquals(0, day.getLayout().getEllipsisCount(0));
        ((Spinner) join.findViewById(R.id.settingLocation2Spinner)).setSelection(1);
        AppRunner.idle();
        // The complete button stays disabled until both consent boxes are ticked. The email box is
        // left unticked, and the stored emailAllowed of false confirms that below.
        assertFalse(join.findViewById(R.id.joinCompleteButton).isEnabled());
        join.findViewById(R.id.joinAllowedCheck).performClick();
        join.findViewById(R.id.joinMarketingCheck).performClick();
        assertTrue(join.findViewById(R.id.joinCompleteButton).isEnabled());

        join.findViewById(R.id.joinCompleteButton).performClick();
        AppRunner.idle();
        // The server refuses 피부요정 because the known account in the first test already has that
        // nickname. The join screen stays open showing the error dialog.
        assertEquals(join.getString(R.string.error_nickname_already_used), dialogText());
        assertFalse(join.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dismissing through the negative button and idling leaves all earlier selections in place
        // for a second try with only the nickname changed.
        AppRunner.idle();

        nickname.setText("새얼굴");
        join.findViewById(R.id.joinCompleteButton).performClick();
        AppRunner.idle();
        Activity home = AppRunner.next();
        assertTrue(home instanceof HomeActivity);
        assertTrue(join.isFinishing());
        assertEquals("새얼굴", PrefUtil.getNickName(home));
        assertTrue(PrefUtil.isLogin(home));

        JsonObject user = server.store.userByLogin(8, "naver-new-user");
        assertEquals("새얼굴", user.get("nickname").getAsString());
        assertEquals(1, user.get("gender").getAsInt());
        // Year spinner position 20 is stored as the current year minus 19. The expected value is
        // worked out from the calendar, so the test holds in any year. Month position 3 is stored
        // as 3 and day position 29 as 29.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 19, user.get("birthYear").getAsInt());
        assertEquals(29, user.get("birthDay").getAsInt());
        assertEquals(3, user.get("birthMonth").getAsInt());
        assertEquals(2, user.get("jusoCode0").getAsInt());
        assertEquals(201, user.get("jusoCode1").getAsInt());
        assertEquals("수원시", user.get("jusoName1").getAsString());
        // allowed and marketingAllowed follow the two ticked boxes, and gender 1 follows the
        // female radio button.
        assertTrue(user.get("allowed").getAsBoolean());
        assertTrue(user.get("marketingAllowed").getAsBoolean());
        assertFalse(user.get("emailAllowed").getAsBoolean());
        // The uuid sent is the advertising id that PrefUtil keeps, and os is always the literal
        // android.
        assertEquals(PrefUtil.getAdId(home), user.get("uuid").getAsString());
        assertEquals("android", user.get("os").getAsString());
    }
}
