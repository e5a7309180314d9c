/*
 * Checks how the skin talk and aesthetician lists lay out the stub server's posts: a bundle title
 * with its cells, a gap, a section title, one big image card, then posts in pairs, with scrolling
 * to the end loading further pages. The third test binds one holder to two AestheRel2Item rows in
 * turn, outside the app's own list, so a row with no right post must hide a right cell the
 * previous bind filled.
 */
package com.branobex.post;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.common.item.Content2Item;
import com.branobex.main.common.item.ContentGapItem;
import com.branobex.main.common.item.ContentImageItem;
import com.branobex.main.post.aesthe.AestheListActivity;
import com.branobex.main.post.aesthe.AestheWebDetailActivity;
import com.branobex.main.post.aesthe.item.AestheRel2Item;
import com.branobex.main.post.skintalk.SkintalkListActivity;
import com.branobex.main.post.skintalk.SkintalkWebActivity;
import com.branobex.model.PostRelInfo;
import com.branobex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import stub.server.ApiServer;

import static com.branobex.post.Session.row;
import static com.branobex.post.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The skin talk and aesthetician lists: the bundle atop the first page, the big card, pairs, endless scroll. */
@RunWith(RobolectricTestRunner.class)
public class PostListTest
{
    @Test
    public void skinTalkShowsItsBundleAndCardsThenScrollsToTheLastPageAndOpensAPost()
    {
        ApiServer server = AppRunner.server();
        AppRunner.signIn(server, 1);
        RecyclerView rows = Session.rows(AppRunner.launch(SkintalkListActivity.class));
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) rows.getAdapter();

        // Bundle 100 (posts 3, 5, 1), then a page of 10 posts: post 6 big and again beside post 5, four more pairs.
        assertEquals(11, adapter.getItemCount());
        // Row 0 is the bundle's title; rows 1 and 2 hold posts 3 and 5, then post 1 alone, whose
        // right cell is invisible.
        assertEquals("이번 주 추천 뷰티 톡", text(rows, 0, R.id.txt_title));
        assertEquals("자외선 차단제 제대로 바르는 법", text(rows, 1, R.id.contentLeftTitle));
        assertEquals(View.INVISIBLE, row(rows, 2).findViewById(R.id.contentRightLayout).getVisibility());
        assertTrue(adapter.getItem(3) instanceof ContentGapItem);
        assertEquals("오늘의 뷰티 톡", text(rows, 4, R.id.txt_title));
        assertTrue(adapter.getItem(5) instanceof ContentImageItem);
        // Rows 6 to 10 are the page's ten posts in five pairs, the first pair being posts 6 and 5.
        assertEquals("잡티를 줄이는 생활 습관", text(rows, 6, R.id.contentLeftTitle));
        assertEquals("피부 타입별 토너 고르기", text(rows, 6, R.id.contentRightTitle));

        // The last row asks for the page from offset 10 (five pairs), then from offset 20: the six oldest posts in
        // three pairs, and no more.
        row(rows, 10);
        AppRunner.idle();
        // 11 rows plus the five pairs of the second page make 16.
        assertEquals(16, adapter.getItemCount());
        row(rows, 15);
        AppRunner.idle();
        // Row 18 is the new end; the count staying 19 shows no further page is added.
        row(rows, 18);
        AppRunner.idle();
        assertEquals(19, adapter.getItemCount());
        // The last row is still a pair, its right cell the oldest post.
        assertTrue(adapter.getItem(18) instanceof Content2Item);
        assertEquals("뷰티 노트 01", text(rows, 18, R.id.contentRightTitle));

        // Row 5 is the big card of post 6; its top layout opens the skin talk page.
        row(rows, 5).findViewById(R.id.contentTopLayout).performClick();
        Activity detail = AppRunner.next();
        assertTrue(detail instanceof SkintalkWebActivity);
        assertEquals(6, detail.getIntent().getIntExtra("content_id", -1));
        // The detail is handed the post's web URL on the stub server as an extra.
        assertEquals(server.store.url("web/posts/6"), detail.getIntent().getStringExtra("url"));
    }

    @Test
    public void aestheticianListOpensABundledPostInItsDetailPage()
    {
        AppRunner.signIn(AppRunner.server(), 1);
        RecyclerView rows = Session.rows(AppRunner.launch(AestheListActivity.class));

        // Bundle 101 (posts 8, 10), the big card of post 10, then pairs (9, 8) and (7, none).
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals("에스테티션 추천 관리법", text(rows, 0, R.id.txt_title));
        assertEquals("각질 제거의 정석", text(rows, 4, R.id.contentTopTitle));
        assertEquals("에스테티션이 알려주는 림프 마사지", text(rows, 6, R.id.contentLeftTitle));

        // The bundle row's right cell is post 10.
        row(rows, 1).findViewById(R.id.contentRightLayout).performClick();
        AestheWebDetailActivity detail = (AestheWebDetailActivity) AppRunner.next();
        assertEquals(10, detail.getIntent().getIntExtra("content_id", -1));
        // The aesthetician page loads the web URL built for type 4.
        assertEquals(Utils.getPostWebUrl(10, 4), Session.web(detail, R.id.webview).getLastLoadedUrl());
    }

    @Test
    public void aPairOfRelatedAestheticianPostsWithOnlyALeftPostShowsNoRightCellInAReusedRow()
    {
        AppRunner.signIn(AppRunner.server(), 1);
        AestheListActivity list = AppRunner.launch(AestheListActivity.class);
        // The second item has no right post, which is the case under test.
        FlexibleAdapter<AbsItem> adapter = new FlexibleAdapter<>(Arrays.asList(
                new AestheRel2Item(0, list, rel(9), rel(8)), new AestheRel2Item(1, list, rel(7), null)));
        RecyclerView rows = new RecyclerView(list);
        rows.setLayoutManager(new LinearLayoutManager(list));
        rows.setAdapter(adapter);

        // The row of posts 9 and 8 bound again to post 7 alone, as a list does with a recycled row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rows, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // The left title is rel(7)'s subject, the text "7".
        assertEquals("7", ((TextView) holder.itemView.findViewById(R.id.txt_selftip_left_title)).getText().toString());
        // Both the right image and the right title must be hidden, not left showing posts 9 and 8.
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.img_selftip_right).getVisibility());
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.txt_selftip_right_title).getVisibility());
    }

    private static PostRelInfo rel(int id)
    {
        // Single quotes parse because Gson's fromJson reads leniently; the subject is the id as
        // text so cells are easy to match.
        return ApiServer.GSON.fromJson("{'id':" + id + ",'subject':'" + id + "'}", PostRelInfo.class);
    }
}
