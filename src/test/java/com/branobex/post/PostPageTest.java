/*
 * Opens post 1's skin talk page as member 1 and checks its WebView load, with the login token and
 * the device string as headers, and its bottom bar's like, bookmark, comment and share buttons
 * against the stub server. The second test fetches the served HTML directly, private-note rule
 * included, then sends the JS bridge token, xdev, user action, browsing and postView messages and
 * checks each callback URL or started screen.
 */
package com.branobex.post;

import android.content.Intent;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.comment.CommentActivity;
import com.branobex.main.post.aesthe.AestheWebDetailActivity;
import com.branobex.main.post.skintalk.SkintalkWebActivity;
import com.branobex.template.processor.WebProcessor;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.server.ApiServer;

import static com.branobex.post.Session.started;
import static com.branobex.post.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A post's page: its URL with the headers, the bottom bar against the server, the page itself and its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class PostPageTest
{
    @Test
    public void thePageLoadsWithItsHeadersAndItsBarLikesBookmarksCommentsAndShares() throws Exception
    {
        ApiServer server = AppRunner.server();
        String own = AppRunner.signIn(server, 1);
        String other = AppRunner.member(server, 3, "다른회원");
        // Member 3's like and comment make both counts start at 1.
        Session.api().setHeart(other, "1", "set").execute();
        Session.api().addComment(other, "1", "좋은 글이에요").execute();

        SkintalkWebActivity page = Session.open(server, 1);
        ShadowWebView web = Session.web(page, R.id.webview);
        assertEquals(page.getString(R.string.title_beauty), text(page, R.id.title));
        assertEquals(server.store.url("web/posts/1"), web.getLastLoadedUrl());
        // The Authorization header is the stored token as AppRunner.signIn returned it.
        assertEquals(own, web.getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals(Utils.getXdevStr(), web.getLastAdditionalHttpHeaders().get("xdev"));
        assertEquals("1", text(page, R.id.txt_comment_count));

        page.findViewById(R.id.btn_like).performClick();
        AppRunner.idle();
        assertTrue(page.findViewById(R.id.btn_like).isSelected());
        // Member 1's like joins member 3's: 2; the second click takes it back to 1.
        assertEquals("2", text(page, R.id.txt_like_count));
        page.findViewById(R.id.btn_like).performClick();
        AppRunner.idle();
        assertEquals("1", text(page, R.id.txt_like_count));

        page.findViewById(R.id.btn_bookmark).performClick();
        AppRunner.idle();
        assertTrue(page.findViewById(R.id.btn_bookmark).isSelected());
        // The store maps a post id to the members who bookmarked it.
        assertTrue(server.store.bookmarks.get(1).contains(1));

        page.findViewById(R.id.btn_comment).performClick();
        Intent comment = started();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(1, comment.getIntExtra("content_id", -1));
        page.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser, so the text is read from the intent it wraps.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.store.url("web/posts/1")));
    }

    @Test
    public void thePageIsServedFromThePostAndItsBridgeAnswersIt() throws Exception
    {
        ApiServer server = AppRunner.server();
        String own = AppRunner.signIn(server, 1);
        // No Authorization header, so the page is served as to a guest.
        String html = fetch(server.store.url("web/posts/1"), null);
        assertTrue(html.contains("<h1>건조한 겨울철 보습 루틴</h1><img"));
        assertTrue(html.contains("<p>건조한 겨울철 보습 루틴에 대한 이야기입니다.</p>"));
        assertTrue(html.contains("Android.toNative"));
        // A member's private note: seen by its author only, its text escaped.
        server.store.post(12).addProperty("ispriv", true);
        server.store.post(12).addProperty("data", "<b>비밀</b>");
        // Without a token the private note answers 404, which fetch turns into null.
        assertNull(fetch(server.store.url("web/posts/12"), null));
        // With member 1's token it is served, its markup escaped as entities.
        assertTrue(fetch(server.store.url("web/posts/12"), own).contains("&lt;b&gt;비밀&lt;/b&gt;"));

        SkintalkWebActivity page = Session.open(server, 1);
        ShadowWebView web = Session.web(page, R.id.webview);
        WebProcessor bridge = (WebProcessor) web.getJavascriptInterface("Android");
        bridge.toNative("{\"action\":\"token\",\"callback\":\"onToken\"}");
        // The token callback gets the pure token, and the answer is delivered as a javascript: URL
        // load.
        assertEquals("javascript:onToken('" + PrefUtil.getPureLoginToken(page) + "');", web.getLastLoadedUrl());
        bridge.toNative("{\"action\":\"xdev\",\"callback\":\"onXdev\"}");
        assertEquals("javascript:onXdev('" + Utils.getXdevStr() + "');", web.getLastLoadedUrl());
        bridge.toNative("{\"action\":\"sendUserAction\",\"param\":{\"type\":\"appShare\",\"token\":\"old\"},\"callback\":\"done\"}");
        // A user action is answered through its callback even with a token that is not the current
        // one.
        assertEquals("javascript:done();", web.getLastLoadedUrl());

        bridge.toNative("{\"action\":\"browsing\",\"url\":\"http://shop.example/item\"}");
        // browsing starts an intent whose data is the given URL.
        assertEquals("http://shop.example/item", started().getDataString());
        bridge.toNative("{\"action\":\"postView\",\"param\":{\"type\":4,\"postId\":8}}");
        // postView with type 4 opens the aesthetician page for the post id given.
        assertEquals(8, ((AestheWebDetailActivity) AppRunner.next()).getIntent().getIntExtra("content_id", -1));
    }

    /** The body of a GET, or null when the server answers 404. */
    private static String fetch(String url, String authorization) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (authorization != null)
        {
            connection.setRequestProperty("Authorization", authorization);
        }
        // getResponseCode sends the request; 404 is checked first because HttpURLConnection's
        // getInputStream throws on error codes.
        if (connection.getResponseCode() == 404)
        {
            return null;
        }
        try (InputStream in = connection.getInputStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
