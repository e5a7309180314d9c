/*
 * Robolectric tests drive the private-info panel of the settings screen. The panel has spinners
 * for the birth date and the region, a complete button that enables only once something has
 * changed, and an update call to the stub server. pick finds a spinner entry by its shown text,
 * selects it and idles, so a dependent spinner such as the district list refills before the next
 * pick. After a save, the tests read the user record from the server store and the values kept by
 * PrefUtil. The last test calls the API directly to check how the server validates region and
 * district codes.
 */
package com.branobex.settings;

import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.mymenu.SettingActivity;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespUserMyInfoModel;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Settings > private info: birthday, region, gender and ad e-mail consent. */
@RunWith(RobolectricTestRunner.class)
public class PrivateInfoTest
{
    private static SettingActivity openPrivate()
    {
        // The panel is reached by clicking its row in the settings list, as a user does; idle lets
        // its views and spinners finish loading.
        SettingActivity settings = AppRunner.launch(SettingActivity.class);
        settings.findViewById(R.id.set_private).performClick();
        AppRunner.idle();
        return settings;
    }

    /** Picks the entry shown as this text. */
    private static void pick(SettingActivity settings, int spinnerId, String text)
    {
        Spinner spinner = settings.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++)
        {
            // Entries are compared through String.valueOf, so numbers and region names match as
            // they are displayed; the first match wins.
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(text))
            {
                spinner.setSelection(i);
                AppRunner.idle();
                return;
            }
        }
        // Fails the test when no entry shows the text, for example a district missing from the
        // list of the region picked before.
        throw new AssertionError("no " + text);
    }

    @Test
    public void aNewBirthdayAndRegionAreSavedOnTheServerAndTheDevice()
    {
        ApiServer server = AppRunner.server();
        Phone.signIn();
        SettingActivity settings = openPrivate();
        TextView complete = settings.findViewById(R.id.btnSideMenuText);
        // Nothing has changed yet, so the complete button starts disabled.
        assertFalse(complete.isEnabled());
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.settingBirthdayGroup)).getChildCount());

        pick(settings, R.id.dateMonthSpinner, "6");
        pick(settings, R.id.dateDaySpinner, "3");
        pick(settings, R.id.settingLocation1Spinner, "경기도");
        pick(settings, R.id.settingLocation2Spinner, "성남시");
        assertTrue(complete.isEnabled());
        complete.performClick();
        AppRunner.idle();

        JsonObject user = server.store.userById(1);
        // Only the month and day are picked, so the year stays at user 1's stored 1992, giving
        // 1992-6-3.
        assertEquals("1992-6-3", user.get("birthYear") + "-" + user.get("birthMonth") + "-" + user.get("birthDay"));
        // Picking 경기도 and then 성남시 stores region code 2 and district code 202, each with its name.
        assertEquals("2 경기도 202 성남시", user.get("jusoCode0") + " " + user.get("jusoName0").getAsString() + " "
                + user.get("jusoCode1") + " " + user.get("jusoName1").getAsString());
        assertEquals(202, PrefUtil.getLoc2Code(settings));
        assertEquals(6, PrefUtil.getBirthMonth(settings));
        assertEquals(settings.getString(R.string.setting_private_changed), ShadowToast.getTextOfLatestToast());
        // A successful save disables the button again until the next change.
        assertFalse(complete.isEnabled());
    }

    @Test
    public void aRegionWithoutItsDistrictCantBeSavedAndAnImpossibleDateIsRefused()
    {
        ApiServer server = AppRunner.server();
        Phone.signIn();
        SettingActivity settings = openPrivate();
        TextView complete = settings.findViewById(R.id.btnSideMenuText);

        pick(settings, R.id.settingLocation1Spinner, "부산광역시");
        // A region without a district is incomplete, so the button stays off until the district is
        // picked.
        assertFalse(complete.isEnabled());
        pick(settings, R.id.settingLocation2Spinner, "수영구");
        pick(settings, R.id.dateYearSpinner, "1991");
        pick(settings, R.id.dateMonthSpinner, "2");
        // 1991 is not a leap year, so February 29 does not exist; the button still enables, and
        // the date is checked on the click.
        pick(settings, R.id.dateDaySpinner, "29");
        assertTrue(complete.isEnabled());
        complete.performClick();
        AppRunner.idle();
        assertEquals(settings.getString(R.string.error_birthday), Phone.alertText());
        // The refused save changes nothing on the server: the region code is still user 1's
        // earlier 1.
        assertEquals(1, server.store.userById(1).get("jusoCode0").getAsInt());
    }

    @Test
    public void aRefusalThatArrivesAfterTheUserLeftTheScreenLeavesTheSettingsListOpen()
    {
        ApiServer server = AppRunner.server();
        Phone.signIn();
        SettingActivity settings = openPrivate();
        TextView complete = settings.findViewById(R.id.btnSideMenuText);
        pick(settings, R.id.dateMonthSpinner, "6");
        assertTrue(complete.isEnabled());

        // Marking user 1 as left makes the server refuse the update.
        server.store.userById(1).addProperty("left", true);
        // The server is slow to answer, and the user leaves the screen before its reply.
        synchronized (server.store)
        {
            complete.performClick();
            settings.onBackPressed();
            AppRunner.play(1000);
        }
        AppRunner.idle();
        // A refusal that arrives after the panel is gone must not close the activity or remove the
        // settings list.
        assertFalse(settings.isFinishing());
        assertNotNull(settings.findViewById(R.id.set_private));
    }

    @Test
    public void theServerTakesOnlyADistrictOfTheChosenRegionAndNamesItItself() throws Exception
    {
        ApiServer server = AppRunner.server();
        String token = "Bearer " + server.store.issueToken(1);
        Response<RespUserMyInfoModel> wrong = ServerApiService.getApi()
                .updateUserInfo(token, 1, 1990, 1, 1, 1, "서울특별시", 201, "수원시", false).execute();
        assertEquals(400, Utils.getResponseErrorCode(wrong));

        RespUserMyInfoModel right = ServerApiService.getApi()
                .updateUserInfo(token, 1, 1990, 1, 1, 3, "?", 301, "?", false).execute().body();
        assertEquals("부산광역시 해운대구", right.data.jusoName0 + " " + right.data.jusoName1);
        // Without a bearer token, the call is rejected with 401.
        assertEquals(401, ServerApiService.getApi().updateUserInfo(null, 1, 1990, 1, 1, 0, null, 0, null, false).execute().code());
    }
}
