/*
 * Tests how the home screen starts and what its lists open, with the ApiServer from
 * AppRunner.server() answering every call. Each test sets up login state through PrefUtil or the
 * server's token store before launching. The cases are a guest start from LoginActivity, an
 * expired token that is refreshed, and an unknown token that brings up the relogin dialog. The
 * helpers items, item, clicked and rebind count list items, scroll a position into view, click and
 * return the next started intent, and bind another item onto a live holder. groups calls the home
 * API directly to check the feed for each caller.
 */
package com.branobex.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branobex.AppRunner;
import com.branobex.R;
import com.branobex.main.SideMenuActivity;
import com.branobex.main.common.EventWebActivity;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.diag.DiagCameraActivity;
import com.branobex.main.home.HomeActivity;
import com.branobex.main.home.item.HomeEventItem;
import com.branobex.main.home.item.HomeRecommItem;
import com.branobex.main.home.item.HomeSkintalkItem;
import com.branobex.main.join.LoginActivity;
import com.branobex.main.massage.MassageGuideActivity;
import com.branobex.main.post.aesthe.AestheWebDetailActivity;
import com.branobex.main.post.community.CommunityDetailActivity;
import com.branobex.main.post.skintalk.SkintalkWebActivity;
import com.branobex.util.PrefUtil;

import com.branobex.network.ServerApiService;
import com.branobex.network.model.home.RespHomeCommunityModel;
import com.branobex.network.model.home.RespHomeDataGroupModel;
import com.branobex.network.model.home.RespHomeEventModel;
import com.branobex.network.model.home.RespHomePostDataModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import stub.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's start: guest token, token validation, refresh and relogin, and the groups it shows. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
    private static int items(Activity home, int recyclerId)
    {
        // Counts adapter items, including ones not laid out on screen.
        return ((RecyclerView) home.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    private static void assertGuestHome(Activity home)
    {
        // A guest start stores a token with the guest prefix, shows the not-logged-in guide and
        // greets a generic customer.
        assertTrue(PrefUtil.getGuestToken(home).startsWith("Bearer guest-"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeSkinGuideNoLoginLayout).getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.homeWelcomeTextView)).getText().toString().startsWith("고객 "));
    }

    @Test
    public void aGuestStartLoadsEveryGroupWithAGuestToken()
    {
        AppRunner.server();
        LoginActivity login = AppRunner.launch(LoginActivity.class);
        login.findViewById(R.id.login_nologin).performClick();
        Activity home = AppRunner.next();
        assertTrue(home instanceof HomeActivity);
        assertGuestHome(home);
        // A guest gets the no-login guide, so the no-diagnosis guide stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.homeSkinGuideNoDiagLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.net_err_layout).getVisibility());
        // four aesthetician posts and two massages between two gaps, four community posts, five beauty posts, two events
        assertEquals(8, items(home, R.id.homeRecommView));
        assertEquals(4, items(home, R.id.homeCommunityView));
        assertEquals(5, items(home, R.id.homeSkintalkView));
        assertEquals(2, items(home, R.id.homeEventView));
        assertEquals("뷰티 셀피톡", ((TextView) home.findViewById(R.id.homeBeautyTextView)).getText().toString());

        // the guest's side menu shows the guest banner, and a keyword search asks to log in first
        home.findViewById(R.id.btnSideMenu).performClick();
        Activity menu = AppRunner.next();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sidemenu_anonymity_info).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.sidemenu_login_user_info).getVisibility());
        // A keyword search starts nothing for a guest and shows a dialog instead, whose positive
        // button leads to LoginActivity.
        assertNull(clicked(menu.findViewById(R.id.sidemenu_search_key1)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), clicked(dialog.getButton(AlertDialog.BUTTON_POSITIVE)).getComponent().getClassName());
    }

    @Test
    public void anExpiredLoginTokenIsRefreshedAndHomeLoadsForTheUser()
    {
        ApiServer server = AppRunner.server();
        Context context = RuntimeEnvironment.getApplication();
        // The expired token still belongs to user 1, so the refresh must yield a token for that
        // same user.
        String expired = server.store.issueToken(1);
        server.store.expireToken(expired);
        PrefUtil.setLoginToken(context, expired);

        Activity home = AppRunner.launch(HomeActivity.class);
        String fresh = PrefUtil.getPureLoginToken(home);
        // Home swaps the expired token for a fresh one; afterwards only the fresh token maps to a
        // user.
        assertNotEquals(expired, fresh);
        assertNotNull(server.store.user(fresh));
        assertNull(server.store.user(expired));
        assertEquals("피부요정", PrefUtil.getNickName(home));
        // User 1 has no diagnosis yet, so the guide asks the named user to take one.
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeSkinGuideNoDiagLayout).getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.homeSkinGuideNoDiagNickNameTextView)).getText().toString().contains("피부요정"));
    }

    @Test
    public void anUnknownLoginTokenAsksToLogInAgainAndCancelGoesOnAsGuest()
    {
        AppRunner.server();
        PrefUtil.setLoginToken(RuntimeEnvironment.getApplication(), "login-unknown");

        Activity home = AppRunner.launch(HomeActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.login_relogin_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The unknown token is dropped as soon as the dialog shows, before the user picks a
        // button.
        assertNull(PrefUtil.getLoginToken(home));

        // Cancelling goes on as a guest, which after an idle shows the guest home.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        assertGuestHome(home);
    }

    private static Intent clicked(View view)
    {
        // The idle lets any click work run first, so the result is the intent the click started,
        // or null when nothing started.
        view.performClick();
        AppRunner.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A list's item, scrolled into sight first. */
    private static View item(Activity home, int recyclerId, int position)
    {
        RecyclerView list = home.findViewById(recyclerId);
        // findViewHolderForAdapterPosition finds only laid-out rows, so the list is scrolled and
        // idled first.
        list.scrollToPosition(position);
        AppRunner.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A signed-in user's home opens each list's post, the event page, the diagnosis, the terms and the side menu. */
    @Test
    public void theHomeClicksOpenTheirScreens() throws IOException
    {
        ApiServer server = AppRunner.server();
        PrefUtil.setLoginToken(RuntimeEnvironment.getApplication(), server.store.issueToken(1));
        Activity home = AppRunner.launch(HomeActivity.class);

        // Position 1 of the recommendation list is an aesthetician post and position 5 a massage,
        // each opened with its own content id.
        Intent aesthe = clicked(item(home, R.id.homeRecommView, 1).findViewById(R.id.homeRecommLayout));
        assertEquals(AestheWebDetailActivity.class.getName(), aesthe.getComponent().getClassName());
        assertEquals(10, aesthe.getIntExtra("content_id", 0));
        Intent massage = clicked(item(home, R.id.homeRecommView, 5).findViewById(R.id.homeRecommLayout));
        assertEquals(MassageGuideActivity.class.getName(), massage.getComponent().getClassName());
        assertEquals(1, massage.getIntExtra("content_id", 0));
        Intent community = clicked(item(home, R.id.homeCommunityView, 0));
        assertEquals(CommunityDetailActivity.class.getName(), community.getComponent().getClassName());
        assertEquals(14, community.getIntExtra("content_id", 0));
        Intent beauty = clicked(item(home, R.id.homeSkintalkView, 0));
        assertEquals(SkintalkWebActivity.class.getName(), beauty.getComponent().getClassName());
        // Beauty posts and events open web screens whose URLs are built on the server's base URL.
        assertEquals(server.baseUrl() + "web/posts/6", beauty.getStringExtra("url"));
        Intent event = clicked(item(home, R.id.homeEventView, 0).findViewById(R.id.homeEventImgView));
        assertEquals(EventWebActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(server.baseUrl() + "web/events/1", event.getStringExtra("url"));
        // The event URL is fetched for real to check the page the server serves.
        try (InputStream page = new URL(event.getStringExtra("url")).openStream())
        {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>겨울 보습 이벤트</h1>"));
        }

        assertEquals(DiagCameraActivity.class.getName(), clicked(home.findViewById(R.id.homeDiagLayout)).getComponent().getClassName());
        // The terms text opens its screen with a data extra of 2.
        assertEquals(2, clicked(home.findViewById(R.id.homeTermsTextView)).getIntExtra("data", 0));
        assertEquals(SideMenuActivity.class.getName(), clicked(home.findViewById(R.id.btnSideMenu)).getComponent().getClassName());
    }

    /** Binds another item to the holder showing a list's position, as a recycled holder is bound; returns its view. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View rebind(Activity home, int recyclerId, int position, AbsItem item)
    {
        RecyclerView list = home.findViewById(recyclerId);
        View view = item(home, recyclerId, position);
        // Passes the list's real adapter and empty payloads, so the item binds the same way a
        // recycled holder would.
        item.bindViewHolder((FlexibleAdapter) list.getAdapter(), (FlexibleViewHolder) list.getChildViewHolder(view), position, new ArrayList<>());
        return view;
    }

    /** A card, cell or banner bound again to a post or event that opens nothing no longer opens the one it showed. */
    @Test
    public void aReboundHomeItemWhoseNewPostOpensNothingOpensNothing()
    {
        ApiServer server = AppRunner.server();
        PrefUtil.setLoginToken(RuntimeEnvironment.getApplication(), server.store.issueToken(1));
        Activity home = AppRunner.launch(HomeActivity.class);
        Gson gson = new Gson();
        RespHomePostDataModel note = gson.fromJson("{\"postId\":14,\"postType\":2,\"subject\":\"노트\"}", RespHomePostDataModel.class);
        // A post of type 2 goes on the card and the cell, and the unlinked event goes on the
        // banner.
        RespHomeEventModel unlinked = gson.fromJson("{\"subject\":\"준비 중\",\"shareUrl\":\"\"}", RespHomeEventModel.class);

        // Each rebound view must start nothing, so a click listener left from the old binding
        // would fail here.
        assertNull(clicked(rebind(home, R.id.homeRecommView, 1, new HomeRecommItem(home, 1, note, false)).findViewById(R.id.homeRecommLayout)));
        assertNull(clicked(rebind(home, R.id.homeSkintalkView, 0, new HomeSkintalkItem(home, 0, note))));
        assertNull(clicked(rebind(home, R.id.homeEventView, 0, new HomeEventItem(home, 0, unlinked)).findViewById(R.id.homeEventImgView)));
    }

    private static Map<String, RespHomeDataGroupModel> groups(String authorization) throws IOException
    {
        // Insertion order keeps the server's group order for the key list check; a repeated
        // groupType would keep only the later group.
        Map<String, RespHomeDataGroupModel> groups = new LinkedHashMap<>();
        for (RespHomeDataGroupModel group : ServerApiService.getApi().getHomeItems2(authorization).execute().body().data)
        {
            groups.put(group.groupType, group);
        }
        return groups;
    }

    /** The feed's skin guide follows the caller's diagnosis; private posts and hearts follow the caller. */
    @Test
    public void theFeedFollowsTheCallersDiagnosisHeartsAndPrivatePosts() throws IOException
    {
        ApiServer server = AppRunner.server();
        // The API takes the full Authorization header, so the prefix is added here; user 0 stands
        // for a guest.
        String guest = "Bearer " + server.store.issueToken(0);
        String user = "Bearer " + server.store.issueToken(1);
        // Post 14 is made private; post 12 gets hearts from users 1 and 2, and post 11 only from
        // user 2.
        server.store.post(14).addProperty("ispriv", true);
        server.store.hearts.computeIfAbsent(12, k -> new HashSet<>()).addAll(Arrays.asList(1, 2));
        server.store.hearts.computeIfAbsent(11, k -> new HashSet<>()).add(2);

        Map<String, RespHomeDataGroupModel> forGuest = groups(guest);
        assertEquals(Arrays.asList("WELCOME", "INTRO", "SKIN_DIAG", "SKIN_GUIDE", "RECOMMAND", "COMMUNITY", "BEAUTY", "EVENT"),
                new ArrayList<>(forGuest.keySet()));
        assertEquals("NO_LOGIN", forGuest.get("SKIN_GUIDE").skinGuide.type);
        // The guest sees three community posts because the private post is left out, and a post
        // the caller has not hearted has likeType 1.
        assertEquals(3, forGuest.get("COMMUNITY").communityList.size());
        assertEquals(1, forGuest.get("COMMUNITY").communityList.get(1).likeType);
        assertEquals(6, forGuest.get("RECOMMAND").recommandList.size());
        assertEquals(5, forGuest.get("BEAUTY").beautyList.size());

        Map<String, RespHomeDataGroupModel> forUser = groups(user);
        assertEquals("NOT_YET", forUser.get("SKIN_GUIDE").skinGuide.type);
        assertEquals("피부요정", forUser.get("WELCOME").titleData.title1);
        List<RespHomeCommunityModel> community = forUser.get("COMMUNITY").communityList;
        // User 1 still sees private post 14, first in the list, so the community list has four
        // posts.
        assertEquals(14, community.get(0).postId);
        assertEquals(12, community.get(2).postId);
        // Post 12 counts both hearts and has likeType 2 because user 1 is among them; post 11's
        // heart from user 2 alone leaves user 1's likeType at 1.
        assertEquals(2, community.get(2).likeCount);
        assertEquals(2, community.get(2).likeType);
        assertEquals(1, community.get(3).likeType);

        // A diagnosis carrying only userInfoId 1 is enough to turn the user's skin guide from
        // NOT_YET to DONE.
        JsonObject diagnosis = new JsonObject();
        diagnosis.addProperty("userInfoId", 1);
        server.store.diagnoses.add(diagnosis);
        assertEquals("DONE", groups(user).get("SKIN_GUIDE").skinGuide.type);
    }
}
