package com.branobex.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.join.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's part in the settings tests: signing in on the login screen, dialogs, the gallery. */
final class Phone
{
    private Phone()
    {
    }

    /** Signs in with the Naver account on the login screen (user 1 of the data file), as a user does. */
    static void signIn()
    {
        AppRunner.launch(LoginActivity.class).findViewById(R.id.naver_fake_button).performClick();
        AppRunner.idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static AlertDialog alert()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    static String alertText()
    {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the dialog on top. */
    static void press(int which)
    {
        alert().getButton(which).performClick();
        AppRunner.idle();
    }

    /** The class of the screen an intent starts. */
    static String screen(Intent intent)
    {
        return intent.getComponent().getClassName();
    }

    static Intent nextStarted()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The gallery answers the pick with a picture whose DATA column is this file path. */
    static void pickPicture(Activity activity, final String path)
    {
        answerPick(activity, path);
        AppRunner.idle();
    }

    /** As pickPicture, with the app's work on the answer (the picture's load) still pending. */
    static void answerPick(Activity activity, final String path)
    {
        Uri picture = Uri.parse("content://gallery/pictures/1");
        shadowOf(activity.getContentResolver()).setCursor(picture, new BaseCursor()
        {
            @Override
            public boolean moveToFirst()
            {
                return true;
            }

            @Override
            public int getColumnIndex(String column)
            {
                return 0;
            }

            @Override
            public String getString(int column)
            {
                return path;
            }

            @Override
            public void close()
            {
            }
        });
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
    }
}
