/*
 * Checks the stub server's post rules through the app's own Retrofit API, each test taking its
 * server from AppRunner.server() and its API from Session.api(). The tokens that AppRunner.signIn
 * and AppRunner.member return are passed as the first argument of each call, and null stands for a
 * caller with no token. Some steps change the server's store between calls, which shows that each
 * request reads the store as it is at that moment.
 */
package com.branobex.post;

import com.branobex.AppRunner;
import com.branobex.model.PostInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespCommentListModel;
import com.branobex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The server rules the post screens rest on: paging, hearts and bookmarks per user, comments. */
@RunWith(RobolectricTestRunner.class)
public class PostRulesTest
{
    @Test
    public void listsPageByOffsetAndLimitWithTheirBundlesOnTheFirstPageOnly() throws Exception
    {
        ApiServer server = AppRunner.server();
        ServerApiService.ServerApi api = Session.api();
        // With offset 0 and limit 5 the reply holds six entries, id 100 ahead of posts 6 to 2; the
        // later pages below carry no such extra entry and hold at most the limit.
        assertEquals(Arrays.asList(100, 6, 5, 4, 3, 2), ids(api.getPostList(null, 1, 0, 5).execute().body().data));
        assertEquals(Arrays.asList(1, 129, 128, 127, 126), ids(api.getPostList(null, 1, 5, 5).execute().body().data));
        // Offset 25 leaves a single entry, and offset 26 is past the end, which yields an empty
        // list rather than an error.
        assertEquals(Arrays.asList(110), ids(api.getPostList(null, 1, 25, 5).execute().body().data));
        assertEquals(Arrays.asList(), ids(api.getPostList(null, 1, 26, 5).execute().body().data));
        // The leading entry of the first page carries a relPostList, and its first post's shareUrl
        // is the store URL of post 3.
        assertEquals(server.store.url("web/posts/3"), api.getPostList(null, 1, 0, 1).execute().body().data.get(0).relPostList.get(0).shareUrl);

        // onlyme: the caller's own notes, the private one included; others never see it.
        server.store.post(12).addProperty("ispriv", true);
        String own = AppRunner.signIn(server, 1);
        // With onlyme true, user 1 gets 14, 12 and 11 but not 13, so the list is cut to the
        // caller's own notes and the private 12 stays in.
        assertEquals(Arrays.asList(14, 12, 11), ids(api.getPostListEx(own, 2, true, 0, 20).execute().body().data));
        // Member 3, asking with onlyme false, sees 13 but not the private 12.
        assertEquals(Arrays.asList(14, 13, 11), ids(api.getPostListEx(AppRunner.member(server, 3, "다른회원"), 2, false, 0, 20).execute().body().data));
        // onlyme with no token yields an empty list, not a 401.
        assertEquals(Arrays.asList(), ids(api.getPostListEx(null, 2, true, 0, 20).execute().body().data));
    }

    @Test
    public void heartsAndBookmarksAreEachUsersOwnAndCountOnThePost() throws Exception
    {
        ApiServer server = AppRunner.server();
        ServerApiService.ServerApi api = Session.api();
        String own = AppRunner.signIn(server, 1);
        String other = AppRunner.member(server, 3, "다른회원");
        // Each reply's count is the post's heart total after the call: 1 after user 1 sets, 2
        // after member 3, still 2 when user 1 sets again, so a repeated set by the same user
        // counts once.
        assertEquals(1, api.setHeart(own, "1", "set").execute().body().data.count);
        assertEquals(2, api.setHeart(other, "1", "set").execute().body().data.count);
        assertEquals(2, api.setHeart(own, "1", "set").execute().body().data.count);
        assertEquals(1, api.setHeart(own, "1", "unset").execute().body().data.count);
        // An action other than set or unset gets 400, no token gets 401, and an unknown post gets
        // 404.
        assertEquals(400, api.setHeart(own, "1", "toggle").execute().code());
        assertEquals(401, api.setHeart(null, "1", "set").execute().code());
        assertEquals(404, api.setHeart(own, "999", "set").execute().code());

        // checked reports 2 after set; after the unset further down it reports 1.
        assertEquals(2, api.setBookmark(own, "1", "set").execute().body().data.checked);
        PostInfo mine = api.getPostInfo(own, 1).execute().body().data;
        PostInfo theirs = api.getPostInfo(other, 1).execute().body().data;
        // The per-user flags use 2 for on and 1 for off: user 1 has unset its heart and bookmarked
        // the post (1, 1, 2), member 3 still hearts it and has no bookmark (2, 1, 1), while
        // heartCount is the shared total of 1 for both.
        assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(mine.heart, mine.heartCount, mine.bookmark));
        assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(theirs.heart, theirs.heartCount, theirs.bookmark));
        assertEquals(1, api.setBookmark(own, "1", "unset").execute().body().data.checked);
        // After unset the caller's bookmark list is empty, so the list follows the same per-user
        // state.
        assertEquals(0, api.getBookmarkList(own, 0, 20).execute().body().data.size());
    }

    @Test
    public void commentsAreAddedByMembersAndRemovedByTheirAuthorsOnly() throws Exception
    {
        ApiServer server = AppRunner.server();
        ServerApiService.ServerApi api = Session.api();
        String own = AppRunner.signIn(server, 1);
        String other = AppRunner.member(server, 3, "다른회원");
        // Adding needs a token (401) and text that is not only blank (400); listing the comments
        // of an unknown post gives 404.
        assertEquals(401, api.addComment(null, "1", "글").execute().code());
        assertEquals(400, api.addComment(own, "1", " ").execute().code());
        assertEquals(404, api.getCommentList(own, "999", 0, 20).execute().code());
        // The new comment's id comes back in data.id and is passed as a string in the remove
        // calls.
        String id = String.valueOf(api.addComment(own, "1", "첫 댓글").execute().body().data.id);
        api.addComment(other, "1", "둘째 댓글").execute();
        assertEquals(2, api.getPostInfo(own, 1).execute().body().data.commentCount);

        // Only the author may remove: member 3 gets 403, and the right comment asked for under
        // another post gets 404, so the id must belong to the post in the call.
        assertEquals(403, Utils.getResponseErrorCode(api.removeComment(other, "1", id).execute()));
        assertEquals(404, Utils.getResponseErrorCode(api.removeComment(own, "2", id).execute()));
        // A resultCode of 0 marks the removal done; removing the same id again then gives 404.
        assertEquals(0, api.removeComment(own, "1", id).execute().body().header.resultCode);
        assertEquals(404, Utils.getResponseErrorCode(api.removeComment(own, "1", id).execute()));

        // A member who has left keeps their comment, shown without its author.
        server.store.userById(3).addProperty("left", true);
        // Member 3 was flagged as left in the store just before, and this next list request
        // already reflects it.
        RespCommentListModel list = api.getCommentList(own, "1", 0, 20).execute().body();
        // Only member 3's comment remains, since user 1's was removed above, and it is listed with
        // a null userInfo.
        assertEquals(Arrays.asList("둘째 댓글"), Arrays.asList(list.data.get(0).data));
        assertEquals(1, list.data.size());
        assertNull(list.data.get(0).userInfo);
    }

    /**
     * Keeps the reply's order, so the assertions check order as well as membership.
     */
    private static List<Integer> ids(List<PostInfo> posts)
    {
        List<Integer> ids = new ArrayList<>();
        posts.forEach(post -> ids.add(post.id));
        return ids;
    }
}
