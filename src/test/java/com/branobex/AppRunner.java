package com.branobex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.branobex.model.UserMyInfoModel;
import com.branobex.util.PrefUtil;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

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

    /**
     * Time passes on the device: the main looper's clock moves on by millis, in steps of 50 ms that give the work of
     * background threads (the camera frames' detectors) real time as well.
     */
    public static void play(long millis)
    {
        for (long passed = 0; passed < millis; passed += 50)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - passed)));
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Time passes (see play) until a condition holds, at most max ms of it; returns whether it holds. */
    public static boolean playUntil(long max, BooleanSupplier condition)
    {
        for (long passed = 0; passed < max && !condition.getAsBoolean(); passed += 50)
        {
            play(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * The window makes a surface view's surface, as the device does once the view shows: the callbacks set on its
     * holder hear that a surface was created and what size it has.
     */
    public static void surface(SurfaceView view)
    {
        SurfaceHolder shown = new ShadowSurfaceView.FakeSurfaceHolder()
        {
            @Override
            public Surface getSurface()
            {
                return new Surface();
            }
        };
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks()))
        {
            callback.surfaceCreated(shown);
            callback.surfaceChanged(shown, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
        }
        idle();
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

    /** The colour that a view's background (a selector of solid shapes) shows in the view's state. */
    public static int colour(View view)
    {
        return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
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
