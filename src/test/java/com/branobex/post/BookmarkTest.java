/*
 * Seeds bookmarks for member 1 on four posts of different types through the API, then checks the
 * bookmark screen's two-column grid, a bookmark removed from its row against the store, and which
 * detail screen each row starts with which content_id.
 */
package com.branobex.post;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.mymenu.BookmarkActivity;
import com.branobex.main.post.aesthe.AestheWebDetailActivity;
import com.branobex.main.post.community.CommunityDetailActivity;
import com.branobex.main.post.plan3.Plan3WebDetailActivity;
import com.branobex.main.post.skintalk.SkintalkWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.ApiServer;

import static com.branobex.post.Session.row;
import static com.branobex.post.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user's bookmarks: two columns, newest first, unbookmarked in place, each opening its post by type. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest
{
    @Test
    public void bookmarksShowInTwoColumnsAreUnbookmarkedAndOpenTheirPostByType() throws Exception
    {
        ApiServer server = AppRunner.server();
        String own = AppRunner.signIn(server, 1);
        int[] ids = {200, 11, 7, 2};
        // Bookmarked from last to first (2, 7, 11, 200), so with the newest first the rows come
        // out as 200, 11, 7, 2, the order of ids and of screens.
        for (int i = ids.length - 1; i >= 0; i--)
        {
            Session.api().setBookmark(own, String.valueOf(ids[i]), "set").execute();
        }

        BookmarkActivity bookmarks = AppRunner.launch(BookmarkActivity.class);
        RecyclerView rows = Session.rows(bookmarks);
        assertEquals(2, ((GridLayoutManager) rows.getLayoutManager()).getSpanCount());
        assertEquals(4, rows.getAdapter().getItemCount());
        // Row 1 is post 11, a community post.
        assertEquals(bookmarks.getString(R.string.title_community), text(rows, 1, R.id.categoryText));
        assertEquals("에스테티션이 알려주는 림프 마사지", text(rows, 2, R.id.titleText));
        // Row 2 is post 7, the aesthetician post.
        View toggle = row(rows, 2).findViewById(R.id.toggleBtn);
        assertTrue(toggle.isSelected());
        toggle.performClick();
        AppRunner.idle();
        assertFalse(toggle.isSelected());
        // The store maps a post id to the members who bookmarked it; member 1 must be gone from
        // post 7's set.
        assertFalse(server.store.bookmarks.get(7).contains(1));

        // Matched index by index with ids: post 200 opens the plan page, 11 a community post, 7 an
        // aesthetician page, 2 a skin talk page.
        Class<?>[] screens = {Plan3WebDetailActivity.class, CommunityDetailActivity.class, AestheWebDetailActivity.class, SkintalkWebActivity.class};
        for (int i = 0; i < ids.length; i++)
        {
            row(rows, i).performClick();
            Intent opened = Session.started();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(ids[i], opened.getIntExtra("content_id", -1));
        }
    }
}
