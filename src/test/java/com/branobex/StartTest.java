/*
 * Drives the app's first screens under Robolectric through AppRunner: each test launches
 * IntroActivity, then checks the activity it asked to start or the dialog it shows. Two tests
 * steer the start by writing a JSON file and setting the system property firebase.db.file to its
 * path, and tearDown clears that property after every test.
 */
package com.branobex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.branobex.main.intro.TutorialActivity;
import com.branobex.main.join.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher, splash, database check, tutorial, login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @After
    public void tearDown()
    {
        // Cleared so no later test sees a file left by another, some of which are already deleted.
        System.clearProperty("firebase.db.file");
    }

    @Test
    public void firstStartOpensTheTutorialWhichPagesToTheLoginScreen()
    {
        IntroActivity intro = AppRunner.launch(IntroActivity.class);
        // Starts the activity the intro asked for, which the intro does not start itself.
        Activity tutorial = AppRunner.next();
        assertTrue(intro.isFinishing());
        assertTrue(tutorial instanceof TutorialActivity);

        android.support.v4.view.ViewPager pager = tutorial.findViewById(R.id.tutorial_vpager);
        // The first skip moves one page, from 0 to 1.
        tutorial.findViewById(R.id.tutorialSkipTextView).performClick();
        assertEquals(1, pager.getCurrentItem());
        // the current page's dot shows apart from the others
        assertNotEquals(AppRunner.colour(tutorial.findViewById(R.id.tutorialPage1DotImg)), AppRunner.colour(tutorial.findViewById(R.id.tutorialPage2DotImg)));
        // The second skip runs to the last page, 5, so the looper is run before the page and the
        // footer are read.
        tutorial.findViewById(R.id.tutorialSkipTextView).performClick();
        AppRunner.idle();
        assertEquals(5, pager.getCurrentItem());
        assertEquals(android.view.View.VISIBLE, tutorial.findViewById(R.id.tutorialLastFooterLayout).getVisibility());

        tutorial.findViewById(R.id.tutorialLastFooterLayout).performClick();
        // Tapping the footer asks for the login screen and finishes the tutorial.
        assertTrue(AppRunner.next() instanceof LoginActivity);
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void aForcedUpdateShowsItsDialogWhoseButtonLeavesForTheStore() throws Exception
    {
        File db = File.createTempFile("firebase-db", ".json");
        db.deleteOnExit();
        String url = "market://details?id=com.branobex";
        // With these version values the intro shows a dialog instead of moving on.
        Files.write(db.toPath(), ("{\"android\":{\"version\":{\"forceupdate\":39,\"number\":39,\"url\":\"" + url + "\"}},"
                + "\"notice\":{\"enabled\":false}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.db.file", db.getPath());

        IntroActivity intro = AppRunner.launch(IntroActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is hidden, so the dialog offers no way past the update.
        assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        Button update = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        update.performClick();
        AppRunner.idle();
        // The store intent is only read, not launched: its action and data must carry the
        // version's url.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(url, store.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void anOfflineStartShowsTheNetworkDialog()
    {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        IntroActivity intro = AppRunner.launch(IntroActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(intro.getString(R.string.error_network_conn), message.getText().toString());
        // Declining the network dialog finishes the intro.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void theStartGoesOnWhenTheDatabaseOrItsNoticeCannotBeRead() throws Exception
    {
        String version = "\"android\":{\"version\":{\"forceupdate\":0,\"number\":38,\"url\":\"market://details?id=com.branobex\"}}";
        // Three notices: one with a window in the plain format, one with dashed dates, one whose
        // title is a number instead of a string; each must still let the intro finish.
        String[] notices = {
                "\"start\":\"20190101 00:00:00\",\"end\":\"20190102 00:00:00\",\"title\":\"점검\"",
                "\"start\":\"2019-01-01\",\"end\":\"2019-01-02\",\"title\":\"점검\"",
                "\"start\":\"20190101 00:00:00\",\"end\":\"29991231 00:00:00\",\"title\":2019"};
        for (String notice : notices)
        {
            File db = File.createTempFile("firebase-db", ".json");
            db.deleteOnExit();
            Files.write(db.toPath(), ("{" + version + ",\"notice\":{\"enabled\":true," + notice
                    + ",\"mesg\":\"\",\"datemesg\":\"\",\"forceexit\":false}}").getBytes(StandardCharsets.UTF_8));
            System.setProperty("firebase.db.file", db.getPath());
            // The notice is the assertion message, so a failure names its case.
            assertTrue(notice, AppRunner.launch(IntroActivity.class).isFinishing());
        }

        // A path in a directory that does not exist, so there is no file to read at all.
        System.setProperty("firebase.db.file", new File("no-such-dir", "firebase-db.json").getPath());
        assertTrue(AppRunner.launch(IntroActivity.class).isFinishing());
    }
}
