package com.branobex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.branobex.model.UserMyInfoModel;
import com.branobex.util.PrefUtil;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stub.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the app under Robolectric: launches activities, starts the ones the app asks for,
 * runs the main looper and takes screenshots.
 */
public final class AppRunner
{
    private AppRunner()
    {
    }

    /** Runs the main looper (and the background work it waits for) until nothing is left for a while. */
    public static void idle()
    {
        for (int i = 0; i < 40; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(25);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <A extends Activity> A launch(Class<A> cls)
    {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The API stand-in, started on first use and put back to its data file's content. */
    public static ApiServer server()
    {
        ApiServer server = started();
        server.store.reset();
        return server;
    }

    private static ApiServer started()
    {
        try
        {
            return ApiServer.start();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Signs a user in as the login screen leaves it; returns the Authorization header. */
    public static String signIn(ApiServer server, int userId)
    {
        PrefUtil.setLoginToken(RuntimeEnvironment.getApplication(), server.store.issueToken(userId));
        PrefUtil.setUserInfo(RuntimeEnvironment.getApplication(), ApiServer.GSON.fromJson(server.store.userById(userId), UserMyInfoModel.class));
        return PrefUtil.getLoginToken(RuntimeEnvironment.getApplication());
    }

    /** Another member (a new account) and the Authorization header of their session. */
    public static String member(ApiServer server, int userId, String nickname)
    {
        JsonObject user = new JsonObject();
        user.addProperty("userInfoId", userId);
        user.addProperty("loginType", 8);
        user.addProperty("loginId", "naver-member-" + userId);
        user.addProperty("nickname", nickname);
        server.store.addUser(user);
        return "Bearer " + server.store.issueToken(userId);
    }

    public static <A extends Activity> A launch(Class<A> cls, Intent intent)
    {
        started();
        A activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity the app last asked for, as the device would; null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity next()
    {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null)
        {
            return null;
        }
        try
        {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(cls, intent);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the screens the app opens until it opens no more; returns the last one. */
    public static Activity follow(Activity activity)
    {
        Activity current = activity;
        for (Activity next = next(); next != null; next = next())
        {
            current = next;
        }
        return current;
    }

    public static File screenshot(Activity activity, String name) throws IOException
    {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
