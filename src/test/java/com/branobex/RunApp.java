package com.branobex;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's run command: starts the launcher activity as a device does, follows the screens the app opens
 * by itself and writes a PNG of the screen it rests on to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
    @Test
    public void run() throws Exception
    {
        Activity last = AppRunner.follow(AppRunner.launch(IntroActivity.class));
        System.out.println("The app rests on " + last.getClass().getSimpleName() + ": "
                + AppRunner.screenshot(last, "screen").getAbsolutePath());
    }
}
