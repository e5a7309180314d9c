/*
 * Static helpers shared by the post tests: the API getter, a launcher for a skin talk page with
 * the extras the lists send, lookups of web view shadows and of the next started intent, and
 * readers for row views and TextView text. Nothing is kept between calls, so each helper works
 * only on the activity or list it is given.
 */
package com.branobex.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.post.skintalk.SkintalkWebActivity;
import com.branobex.network.ServerApiService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import stub.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** The device's part in the post tests: the signed-in user, other members, the screens' rows and web views. */
final class Session
{
    /**
     * Only static helpers; no instances.
     */
    private Session()
    {
    }

    static ServerApiService.ServerApi api()
    {
        return ServerApiService.getApi();
    }

    /** A skin talk post's page, opened as the lists open it. */
    static SkintalkWebActivity open(ApiServer server, int postId)
    {
        // The page gets its post as content_id and its address from the store; for example post 4
        // opens store.url("web/posts/4").
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkintalkWebActivity.class);
        intent.putExtra("content_id", postId);
        intent.putExtra("url", server.store.url("web/posts/" + postId));
        return AppRunner.launch(SkintalkWebActivity.class, intent);
    }

    static ShadowWebView web(Activity activity, int id)
    {
        return shadowOf((WebView) activity.findViewById(id));
    }

    static Intent started()
    {
        // Takes the next intent Robolectric recorded as started and removes it from the queue, so
        // two calls return two different intents, or null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A row's view, scrolled into sight first. */
    static View row(RecyclerView rows, int position)
    {
        // A row outside the laid-out range has no view holder yet; scrolling to it and idling the
        // main looper for 50 ms lets the list lay it out before the second lookup.
        if (rows.findViewHolderForAdapterPosition(position) == null)
        {
            rows.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id)
    {
        // Searches from the decor view, so any view in the window is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(RecyclerView rows, int position, int id)
    {
        return text(row(rows, position), id);
    }

    static RecyclerView rows(Activity activity)
    {
        return activity.findViewById(R.id.recycler_view);
    }
}
