/*
 * Builds the side menu screen whose buttons open other screens, most of them through
 * startNextActivity, startSearchActivity or startCommunityActivity. Those helpers check the login
 * flag from PrefUtil where a target needs it, and otherwise show the login dialog and leave the
 * menu open. Every helper call here passes true for finish, so the menu closes once the next
 * screen starts. onResume redraws the header for a guest or a logged-in user. It also swaps the
 * notification icon by the unread count, read through a DBManager that onCreate opens and
 * onDestroy closes.
 */
package com.branobex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.db.DBManager;
import com.branobex.main.common.FullWebActivity;
import com.branobex.main.coupon.CouponViewActivity;
import com.branobex.main.diag.DiagCameraActivity;
import com.branobex.main.home.HomeActivity;
import com.branobex.main.massage.MassageListActivity;
import com.branobex.main.mymenu.BookmarkActivity;
import com.branobex.main.mymenu.NotificationActivity;
import com.branobex.main.mymenu.SettingActivity;
import com.branobex.main.post.aesthe.AestheListActivity;
import com.branobex.main.post.plan3.Plan3ListActivity;
import com.branobex.main.post.skintalk.SkintalkListActivity;
import com.branobex.main.search.SearchActivity;
import com.branobex.util.GlideUtil;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

/**
 * Keeps no menu state besides the database handle; each view is looked up again by id whenever it
 * is touched.
 */
public class SideMenuActivity extends Activity {

    /**
     * Opened at the end of onCreate and queried in onResume for the unread count; onDestroy closes
     * it and resets it to null so close runs at most once through this field.
     */
    private DBManager dbManager = null;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sidemenu);

        // Inside a lambda, this already means the activity, so naming it through this local
        // changes nothing about which object the listeners call.
        final SideMenuActivity activity = this;

        // Close only finishes the menu, revealing whatever screen lies beneath it without starting
        // anything new.
        findViewById(R.id.sidemenu_close_btn).setOnClickListener(v -> { activity.finish(); });

        // 홈 화면 이동
        findViewById(R.id.sidemenu_menu_home_btn).setOnClickListener(v -> { activity.startNextActivity(true, HomeActivity.class, false); });

        // BranoBex 스캔 화면 이동
        findViewById(R.id.sidemenu_menu_diag_btn).setOnClickListener(v -> { activity.startNextActivity(true, DiagCameraActivity.class, true); });

        // 시크릿샵 화면 이동
        findViewById(R.id.sidemenu_menu_takeout_btn).setOnClickListener(v -> { activity.startNextActivity(true,
                AestheListActivity.class, false); });

        // AR 퍼스널 마사지
        findViewById(R.id.sidemenu_menu_ar_btn).setOnClickListener(v -> { activity.startNextActivity(true,
                MassageListActivity.class, false); });

        // 마이 프로그램 화면 이동
        findViewById(R.id.sidemenu_menu_program_btn).setOnClickListener(v -> { activity.startNextActivity(true,
                Plan3ListActivity.class, false); });

        // SKIN TALK 화면 이동
        findViewById(R.id.sidemenu_menu_beauty_btn).setOnClickListener(v -> { activity.startNextActivity(true, SkintalkListActivity.class, false); });

        // 커뮤니티 화면 이동
        findViewById(R.id.sidemenu_menu_community_btn).setOnClickListener(v -> { activity.startCommunityActivity(true, false, R.string.title_community, false); });

        // 추천 화면 이동
        findViewById(R.id.sidemenu_menu_recomm_btn).setOnClickListener(v -> { IntentUtil.goTitleWebView(activity, FullWebActivity.VIEW_APPSHARE); activity.finish(); });

        // 내 정보 화면 이동
        findViewById(R.id.sidemenu_profile_imageview).setOnClickListener(v -> { IntentUtil.goSetting(activity); });

        // 알림 화면 이동
        findViewById(R.id.sidemenu_noti_btn).setOnClickListener(v -> { activity.startNextActivity(true, NotificationActivity.class, true); });

        // 설정 화면 이동
        findViewById(R.id.sidemenu_setting_btn).setOnClickListener(v -> { activity.startNextActivity(true, SettingActivity.class, true); });

        // 검색 화면 이동
        findViewById(R.id.sidemenu_search_btn).setOnClickListener(v -> { activity.startNextActivity(true, SearchActivity.class, true); });

        // 쿠폰 화면 이동
        findViewById(R.id.sidemenu_menu_coupon_btn).setOnClickListener(v -> { activity.startNextActivity(true, CouponViewActivity.class, true); });

        // 북마크 화면 이동
        findViewById(R.id.sidemenu_menu_bookmark_btn).setOnClickListener(v -> { activity.startNextActivity(true, BookmarkActivity.class, true); });

        // 마이 노트 이동
        findViewById(R.id.sidemenu_menu_mynote_btn).setOnClickListener(v -> { activity.startCommunityActivity(true, true, R.string.title_my_community, true); });

        // 검색어 별 검색
        findViewById(R.id.sidemenu_search_key1).setOnClickListener(v -> { activity.startSearchActivity(true, SearchActivity.class, getString(R.string.side_searchkey_01_key)); });
        // Each keyword button passes its string resource as the keyword extra, and
        // startSearchActivity always checks login, so a guest tapping any of the ten keywords gets
        // the login dialog instead of a search.
        findViewById(R.id.sidemenu_search_key2).setOnClickListener(v -> { activity.startSearchActivity(true, SearchActivity.class, getString(R.string.side_searchkey_02_key)); });
        findViewById(R.id.sidemenu_search_key3).setOnClickListener(v -> { activity.startSearchActivity(true, SearchActivity.class, getString(R.string.side_searchkey_03_key)); });
        findViewById(R.id.sidemenu_search_key4).setOnClickListener(v -> { activity.startSearchActivity(true, SearchActivity.class, getString(R.string.side_searchkey_04_key)); });
        findViewById(R.id.sidemenu_search_key5).setOnClickListener(v -> { activity.startSearchActivity(true, SearchActivity.class, getString(R.string.side_searchkey_05_key)); });
        findViewById(R.id.sidemenu_search_key6).setOnClickListener(v -> { activity.startSearchActivity(true, SearchActivity.class, getString(R.string.side_searchkey_06_key)); });
        findViewById(R.id.sidemenu_search_key7).setOnClickListener(v -> { activity.startSearchActivity(true, SearchActivity.class, getString(R.string.side_searchkey_07_key)); });
        findViewById(R.id.sidemenu_search_key8).setOnClickListener(v -> { activity.startSearchActivity(true, SearchActivity.class, getString(R.string.side_searchkey_08_key)); });
        findViewById(R.id.sidemenu_search_key9).setOnClickListener(v -> { activity.startSearchActivity(true, SearchActivity.class, getString(R.string.side_searchkey_09_key)); });
        findViewById(R.id.sidemenu_search_key10).setOnClickListener(v -> { activity.startSearchActivity(true, SearchActivity.class, getString(R.string.side_searchkey_10_key)); });

        // The guest banner opens login with a null second argument and does not finish the menu,
        // so the menu is still beneath it afterwards.
        findViewById(R.id.sidemenu_anonymity_info).setOnClickListener(v -> IntentUtil.goLogin(activity, null));

        // getInstance is static and the manager must be opened before onResume queries it;
        // onResume always follows onCreate, so this open precedes the first unread count.
        dbManager = DBManager.getInstance(this);
        dbManager.open();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the header follows a login made from the guest banner.
        refreshUserData();

        // Any positive count picks the new-notification selector and zero or less picks the plain
        // one, e.g. 3 unread shows the new icon and 0 the plain icon.
        int count = dbManager.getNotiUnReadCnt();
        ImageButton alarmBtn = (ImageButton) findViewById(R.id.sidemenu_noti_btn);
        if ( count > 0 ) {
            alarmBtn.setImageResource(R.drawable.selector_noti_new);
        } else {
            alarmBtn.setImageResource(R.drawable.selector_noti);
        }
    }

    @Override
    protected void onDestroy() {
        // The try/catch keeps a failure while closing from skipping super.onDestroy; the exception
        // is only logged.
        try {
            if (dbManager != null) {
                dbManager.close();
                dbManager = null;
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "onDestroy", "", e);
        }
        super.onDestroy();
    }

    /**
     * Builds an explicit intent for targetClass and passes it to startNextIntent; with
     * loginRequire true and no stored login, only the login dialog appears and the menu stays
     * open. Both branches build the same intent, so only the login check differs.
     */
    private void startNextActivity(boolean finish, Class targetClass, boolean loginRequire) {
        if ( loginRequire ) {
            if (PrefUtil.isLogin(this)) {
                Intent intent = new Intent(this, targetClass);
                startNextIntent(finish, intent);
            } else {
                MessageUtil.showLoginDialog(this);
            }
        } else {
            Intent intent = new Intent(this, targetClass);
            startNextIntent(finish, intent);
        }
    }

    /**
     * Requires login whatever the target is. A null keyword leaves the extra out entirely, though
     * every caller here passes a string resource.
     */
    private void startSearchActivity(boolean finish, Class targetClass, String keyword) {
        if ( PrefUtil.isLogin(this) ) {
            Intent intent = new Intent(this, targetClass);
            if ( keyword != null ) intent.putExtra("keyword", keyword);
            startNextIntent(finish, intent);
        } else {
            MessageUtil.showLoginDialog(this);
        }
    }

    /**
     * Community screens start through IntentUtil.goCommunityList with the hashtag flag and a title
     * resource instead of startNextIntent, so this method sets no CLEAR_TOP flag itself. The login
     * rule matches startNextActivity: with loginRequire false it starts straight away.
     */
    private void startCommunityActivity(boolean finish, boolean hashtag, int resId, boolean loginRequire) {
        if ( loginRequire ) {
            if ( PrefUtil.isLogin(this) ) {
                overridePendingTransition(R.anim.translate_in_right,0);
                IntentUtil.goCommunityList(this, hashtag, resId);
                if ( finish ) finish();
            } else {
                MessageUtil.showLoginDialog(this);
            }
        } else {
            overridePendingTransition(R.anim.translate_in_right,0);
            IntentUtil.goCommunityList(this, hashtag, resId);
            if ( finish ) finish();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android close the activities above an existing instance of the
     * target in the task and deliver the intent to it, rather than stacking a second copy.
     * setFlags replaces any flags already on the intent.
     */
    private void startNextIntent(boolean finish, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        overridePendingTransition(R.anim.translate_in_right,0);
        startActivity(intent);
        // Finishing after the start removes the menu from the back stack, so Back from the opened
        // screen does not return to it.
        if ( finish ) finish();
    }

    /**
     * Toggles the guest banner and the user header in opposite directions by the login flag, so
     * exactly one of the pair is visible.
     */
    private void refreshUserData() {
        Context context = getApplicationContext();
        if ( ! PrefUtil.isLogin(context) ) {
            findViewById(R.id.sidemenu_login_user_info).setVisibility(View.GONE);
            findViewById(R.id.sidemenu_anonymity_info).setVisibility(View.VISIBLE);

            // Guests get the placeholder drawable both as the image and as the fallback, drawn as
            // a circle.
            ImageView prof = (ImageView)findViewById(R.id.sidemenu_profile_imageview);
            GlideUtil.drawCircle(context, R.drawable.profile_noimage, R.drawable.profile_noimage, prof);
        } else {
            findViewById(R.id.sidemenu_anonymity_info).setVisibility(View.GONE);
            findViewById(R.id.sidemenu_login_user_info).setVisibility(View.VISIBLE);

            String skinType = PrefUtil.getUserSkinString(context);
            // An empty skin type hides the label and its separator dot; otherwise the label gets
            // the text and the dot is shown.
            if ( Utils.isEmptyString(skinType) ) {
                findViewById(R.id.sidemenu_skintype).setVisibility(View.GONE);
                findViewById(R.id.sidemenu_skintype_dot).setVisibility(View.GONE);
            } else {
                ((TextView)findViewById(R.id.sidemenu_skintype)).setText(skinType);
                findViewById(R.id.sidemenu_skintype_dot).setVisibility(View.VISIBLE);
            }

            // The nickname is shown with a fixed suffix string appended to it.
            String myName = PrefUtil.getNickName(context);
            ((TextView)findViewById(R.id.sidemenu_text_nick)).setText(myName + "님");

            // The stored profile path is drawn as a circle, with the placeholder drawable passed
            // as the fallback argument.
            String prof_path = PrefUtil.getProfilepath(context);
            ImageView prof = (ImageView)findViewById(R.id.sidemenu_profile_imageview);
            GlideUtil.drawCircle(context, prof_path, R.drawable.profile_noimage, prof);
        }
    }
}
