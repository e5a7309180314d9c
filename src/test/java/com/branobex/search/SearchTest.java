/*
 * Drives search through SearchActivity under Robolectric and through the API directly. setUp saves
 * a token for user 1 so the screen searches as a signed-in user; a search fills the fragment in
 * R.id.container, whose child fragments are one SearchResultFragment per post type, told apart by
 * their "post_type" argument. results and assertTab find those tabs and check that their rows show
 * only their type, and assertOpened reads the intent a tap starts. The API tests add posts, users
 * and hearts straight into the stub store and compare the ids that requestSearch and getSearchInit
 * return.
 */
package com.branobex.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.SideMenuActivity;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.post.community.CommunityDetailActivity;
import com.branobex.main.post.aesthe.AestheWebDetailActivity;
import com.branobex.main.post.skintalk.SkintalkWebActivity;
import com.branobex.main.search.SearchActivity;
import com.branobex.main.search.SearchInitFragment;
import com.branobex.main.search.SearchResultFragment;
import com.branobex.main.search.SearchResultOutlineFragment;
import com.branobex.main.search.item.SearchResultItem;
import com.branobex.model.PostInfo;
import com.branobex.model.SearchInfo;
import com.branobex.network.ServerApiService;
import com.branobex.util.PrefUtil;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import me.gujun.android.taggroup.TagGroup;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: typed search and its tabs, the refusal of short keys, popular tags and posts, the side menu's keywords. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
    /**
     * Set in setUp before each test; tests write posts, users and hearts into its store, and the
     * server reads them on the next request.
     */
    private ApiServer mServer;

    @Before
    public void setUp()
    {
        mServer = AppRunner.server();
        // A token issued by the store for user 1, saved where the app reads it, so requests carry
        // a valid user.
        PrefUtil.setLoginToken(RuntimeEnvironment.getApplication(), mServer.store.issueToken(1));
    }

    @Test
    public void aKeywordFindsPostsInTheRightTabsAndATapOpensThePostByType()
    {
        SearchActivity activity = AppRunner.launch(SearchActivity.class);
        EditText input = activity.findViewById(R.id.txt_input);
        input.setText("진정");
        // Sends the keyboard's search action, the path a user takes without the button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // After the search runs, the pager is moved to its third page; by default a ViewPager
        // builds only the current page's neighbours, so this lets results find every tab.
        AppRunner.idle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        AppRunner.idle();

        assertTab(activity, 4, "민감성 피부 관리 비법");
        assertTab(activity, 1, "트러블 피부를 위한 진정 팩");
        // The type 2 tab has no rows for this word, and its parent shows noresult_layout instead.
        assertEquals(0, results(activity, 2).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) results(activity, 2).getParent()).findViewById(R.id.noresult_layout).getVisibility());

        click(results(activity, 4), 0);
        // A type 4 result opens AestheWebDetailActivity and a type 1 result opens
        // SkintalkWebActivity, each with the post id as content_id; the skin talk page also gets
        // its web address built from the server's base URL.
        assertOpened(AestheWebDetailActivity.class, 8);
        click(results(activity, 1), 0);
        Intent beauty = assertOpened(SkintalkWebActivity.class, 4);
        assertEquals(mServer.baseUrl() + "web/posts/4", beauty.getStringExtra("url"));
    }

    @Test
    public void aCommunityResultOpensTheNotePage()
    {
        SearchActivity activity = AppRunner.launch(SearchActivity.class);
        search(activity, "트러블이");
        assertTab(activity, 2, "트러블이 줄었어요 내용입니다.");
        click(results(activity, 2), 0);
        Intent intent = assertOpened(CommunityDetailActivity.class, 13);
        // With a default of true, the check passes only if the extra is present and false.
        assertFalse(intent.getBooleanExtra("show_write_button", true));
    }

    @Test
    public void aOneLetterSearchIsRefusedAndTheButtonSearchesThenClears()
    {
        SearchActivity activity = AppRunner.launch(SearchActivity.class);
        EditText input = activity.findViewById(R.id.txt_input);
        input.setText("각");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.idle();
        // A one-letter word gets the length toast and the container keeps its SearchInitFragment,
        // so no search was made.
        assertEquals(activity.getString(R.string.search_length_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof SearchInitFragment);

        search(activity, "각질");
        assertTab(activity, 4, "각질 제거의 정석");
        // After a search the button shows the cancel icon, and a press clears the word and brings
        // back the search icon, so the same button searches or clears depending on its state.
        assertEquals(R.drawable.search_cancle_icon, icon(activity));
        activity.findViewById(R.id.btnSearchAction).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(R.drawable.search_icon, icon(activity));
    }

    @Test
    public void aSideMenuKeywordOpensTheSearchWithItsResults()
    {
        SideMenuActivity menu = AppRunner.launch(SideMenuActivity.class);
        menu.findViewById(R.id.sidemenu_search_key6).performClick();
        // AppRunner.next() returns the activity the menu started, here SearchActivity with the
        // keyword already typed and searched.
        SearchActivity activity = (SearchActivity) AppRunner.next();
        assertEquals("각질", ((EditText) activity.findViewById(R.id.txt_input)).getText().toString());
        assertTab(activity, 4, "각질 제거의 정석");
    }

    @Test
    public void aPopularTagSearchesAndAPopularPostOpens()
    {
        // Post 9 gets a heart from user 1 before the screen loads, and the popular list is
        // expected to rank it first.
        heart(9, 1);
        SearchActivity activity = AppRunner.launch(SearchActivity.class);
        assertEquals("지금 인기 있는 글", ((TextView) activity.findViewById(R.id.txt_popular)).getText().toString());
        RecyclerView popular = shown(activity).getView().findViewById(R.id.recycler_view);
        View first = popular.findViewHolderForAdapterPosition(0).itemView;
        // The first popular row shows its rank 1, its type's label and its title, and a tap on it
        // opens post 9.
        assertEquals("1", ((TextView) first.findViewById(R.id.txt_index)).getText().toString());
        assertEquals(activity.getString(R.string.title_aesthetician), ((TextView) first.findViewById(R.id.txt_type)).getText().toString());
        assertEquals("탄력 관리를 위한 홈케어", ((TextView) first.findViewById(R.id.txt_subject)).getText().toString());
        first.performClick();
        assertOpened(AestheWebDetailActivity.class, 9);

        TagGroup tags = activity.findViewById(R.id.tag_group);
        // The tag text is read before the click so the input can be compared with it afterwards.
        String tag = tags.getTags()[0];
        tags.getChildAt(0).performClick();
        AppRunner.idle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        AppRunner.idle();
        assertEquals(tag, ((EditText) activity.findViewById(R.id.txt_input)).getText().toString());
        // Which tab the tag's posts fall in is not fixed, so the sum over the three tabs must be
        // above zero.
        assertTrue(results(activity, 4).getAdapter().getItemCount() + results(activity, 2).getAdapter().getItemCount()
                + results(activity, 1).getAdapter().getItemCount() > 0);
    }

    @Test
    public void theSearchMatchesSubjectTextAndTagsOfTheTypeAskedAndHidesOthersPrivateNotes() throws Exception
    {
        // The six posts cover each way to match: 1001 by subject (type 1), 1002 inside HTML text
        // (type 4), 1003 by tag (type 2), 1004 a private note of user 1, 1005 with viewType 2 and
        // the word inside JSON data, 1006 in Latin letters.
        addPost(1001, 1, 1, "쿨링 마스크 사용기", "<p>여름</p>", "");
        addPost(1002, 4, 1, "여름 관리", "<p>얼음 같은 쿨링 효과</p>", "");
        addPost(1003, 2, 1, "여름 후기", "시원해요", "수분,쿨링");
        addPost(1004, 2, 1, "여름 일기", "비밀 쿨링", "").addProperty("ispriv", true);
        addPost(1005, 2, 1, "진단 결과", "{\"쿨링\":1}", "").addProperty("viewType", 2);
        addPost(1006, 4, 1, "Cooling Pad", "", "");
        // The same keyword is searched as the author, user 1, and as a newly added user.
        String author = "Bearer " + mServer.store.issueToken(1);
        String other = "Bearer " + mServer.store.issueToken(otherUser());

        assertEquals(list(1001), ids(author, "쿨링", 1));
        assertEquals(list(1002), ids(author, "쿨링", 4));
        // The author sees its own private 1004 ahead of 1003; the other user sees only 1003, and
        // 1005 is absent for both even though its data holds the word.
        assertEquals(list(1004, 1003), ids(author, "쿨링", 2));
        assertEquals(list(1003), ids(other, "쿨링", 2));
        // cOOL finds Cooling Pad, so the match ignores case.
        assertEquals(list(1006), ids(other, "cOOL", 4));
        // 1001's data holds <p> as markup, yet the search finds nothing, so tags inside the text
        // are not matched.
        assertEquals(list(), ids(other, "<p>", 1));
    }

    @Test
    public void popularTagsCountTheVisiblePostsAndPopularPostsAreTheMostHeartedContent() throws Exception
    {
        // Four of each: visible type 2 posts tagged 쿨링, private ones tagged 비밀태그, and type 8 posts
        // of user 0 tagged 플랜태그.
        for (int i = 0; i < 4; i++)
        {
            addPost(1001 + i, 2, 1, "여름", "", "쿨링");
            addPost(1011 + i, 2, 1, "비밀", "", "비밀태그").addProperty("ispriv", true);
            addPost(1021 + i, 8, 0, "플랜", "", "플랜태그");
        }
        // Hearts give post 2 one, post 7 two and post 12 three; post 7 and then post 2 are
        // expected at the top, and the loop below requires every popular post to be type 1 or 4.
        heart(2, 1);
        heart(7, 1);
        heart(7, 2);
        heart(12, 1);
        heart(12, 2);
        heart(12, 3);
        // Asked as a new user who owns none of the private posts.
        SearchInfo info = ServerApiService.getApi().getSearchInit("Bearer " + mServer.store.issueToken(otherUser())).execute().body().data;

        // 쿨링 tops the tags, while the tags of the private posts and of the type 8 posts are not
        // counted.
        assertEquals("쿨링", info.taglist.get(0));
        assertFalse(info.taglist.contains("비밀태그"));
        assertFalse(info.taglist.contains("플랜태그"));
        assertEquals(7, info.postGrp.relPostList.get(0).id);
        assertEquals(2, info.postGrp.relPostList.get(1).id);
        for (PostInfo post : info.postGrp.relPostList)
        {
            assertTrue(post.postType == 1 || post.postType == 4);
        }
    }

    /** A new word replaces the tabs of the earlier one, and results of a word given up in flight are not listed. */
    @Test
    public void aNewWordListsOnlyItsOwnResults() throws Exception
    {
        SearchActivity activity = AppRunner.launch(SearchActivity.class);
        search(activity, "진정");
        EditText input = activity.findViewById(R.id.txt_input);
        input.setText("각질");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.idle();
        // After the second word the activity's own fragment manager holds no SearchResultFragment,
        // and the shown tabs list the results for 각질.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
        {
            assertFalse(fragment instanceof SearchResultFragment);
        }
        assertTab(activity, 4, "각질 제거의 정석");

        // The server answers only once both words are asked for.
        SearchResultOutlineFragment outline = (SearchResultOutlineFragment) shown(activity);
        // Holding the store's lock while both requests are made relies on the stub server needing
        // that lock to answer, so the reply for 진정 can't arrive before the 각질 request is sent.
        synchronized (mServer.store)
        {
            outline.requestSearch("진정");
            outline.requestSearch("각질");
        }
        AppRunner.idle();
        assertTab(activity, 4, "각질 제거의 정석");
        // The tab's count must equal a direct search for 각질, and no toast may appear, so the reply
        // for the word given up neither replaced the rows nor raised a toast.
        assertEquals(ids("Bearer " + mServer.store.issueToken(1), "각질", 4).size(), results(activity, 4).getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A community row shows its author also in a row that showed another type before. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aCommunityRowBoundWhereAnotherTypeWasShowsItsAuthor() throws Exception
    {
        SearchActivity activity = AppRunner.launch(SearchActivity.class);
        search(activity, "진정");
        // A type 2 note fetched from the API is bound into the first row of the type 4 tab, a row
        // already bound to a post of another type.
        PostInfo note = ServerApiService.getApi().requestSearch("Bearer " + mServer.store.issueToken(1), "트러블이", 2).execute().body().data.get(0);
        RecyclerView list = results(activity, 4);
        // Raw casts are needed to call bindViewHolder with the list's own adapter and holder,
        // hence the suppressed warnings.
        FlexibleViewHolder row = (FlexibleViewHolder) list.findViewHolderForAdapterPosition(0);
        ((AbsItem) new SearchResultItem(0, activity, note)).bindViewHolder((FlexibleAdapter) list.getAdapter(), row, 0, new ArrayList<>());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.searchNicknameText).getVisibility());
    }

    /**
     * Builds a post with the fields the store's posts use, viewType 1 unless the caller overrides
     * it on the returned object, and appends it to store.posts, where the next request sees it.
     */
    private JsonObject addPost(int id, int postType, int userId, String subject, String data, String tags)
    {
        JsonObject post = new JsonObject();
        post.addProperty("id", id);
        post.addProperty("userInfoId", userId);
        post.addProperty("postType", postType);
        post.addProperty("viewType", 1);
        post.addProperty("subject", subject);
        post.addProperty("data", data);
        post.addProperty("tags", tags);
        mServer.store.posts.add(post);
        return post;
    }

    /**
     * Adds a user with a fixed login and returns the userInfoId carried by the object addUser
     * returns, so a token can be issued for that user.
     */
    private int otherUser()
    {
        JsonObject user = new JsonObject();
        user.addProperty("loginType", 8);
        user.addProperty("loginId", "search-other");
        user.addProperty("nickname", "다른사람");
        return mServer.store.addUser(user).get("userInfoId").getAsInt();
    }

    private void heart(int postId, int userId)
    {
        // Hearts are kept as a set of user ids per post id, so two hearts from one user count
        // once.
        mServer.store.hearts.computeIfAbsent(postId, k -> new java.util.HashSet<>()).add(userId);
    }

    private static List<Integer> ids(String token, String key, int type) throws Exception
    {
        List<Integer> ids = new ArrayList<>();
        for (PostInfo post : ServerApiService.getApi().requestSearch(token, key, type).execute().body().data)
        {
            ids.add(post.id);
        }
        return ids;
    }

    private static void search(SearchActivity activity, String word)
    {
        ((EditText) activity.findViewById(R.id.txt_input)).setText(word);
        // Searches through the button rather than the keyboard action.
        activity.findViewById(R.id.btnSearchAction).performClick();
        AppRunner.idle();
    }

    private static Fragment shown(SearchActivity activity)
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int icon(SearchActivity activity)
    {
        // Reads which drawable resource the button was given, to tell the search icon from the
        // cancel icon.
        return shadowOf(((ImageButton) activity.findViewById(R.id.btnSearchAction)).getDrawable()).getCreatedFromResId();
    }

    /** The tab of a post type lists the expected post first, and only posts of its type. */
    private static void assertTab(SearchActivity activity, int postType, String firstTitle)
    {
        RecyclerView list = results(activity, postType);
        // Fails if the tab is empty, since the first title is read.
        assertEquals(firstTitle, titles(list).get(0));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            assertEquals(postType, ((SearchResultItem) ((FlexibleAdapter<?>) list.getAdapter()).getItem(i)).getPostInfo().postType);
        }
    }

    private static RecyclerView results(SearchActivity activity, int postType)
    {
        // Result tabs live in the child fragment manager of the fragment in the container; if no
        // tab has the asked type, the test fails with an AssertionError.
        for (Fragment fragment : shown(activity).getChildFragmentManager().getFragments())
        {
            if (fragment instanceof SearchResultFragment && fragment.getArguments().getInt("post_type") == postType)
            {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no tab for type " + postType);
    }

    private static List<String> titles(RecyclerView list)
    {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            // Reads every row's title through its view holder.
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.searchTitleText)).getText().toString());
        }
        return titles;
    }

    private static void click(RecyclerView list, int position)
    {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Intent assertOpened(Class<?> cls, int postId)
    {
        // Consumes the next started intent; content_id falls back to 0 when absent, which fails
        // the check for any real post id.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(postId, intent.getIntExtra("content_id", 0));
        return intent;
    }

    @SafeVarargs
    private static <T> List<T> list(T... values)
    {
        return java.util.Arrays.asList(values);
    }
}
