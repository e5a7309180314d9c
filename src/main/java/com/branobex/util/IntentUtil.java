/*
 * Static helpers that build an Intent for each app screen or system action and start it from the
 * caller's Activity or Context. Most screen helpers first check PrefUtil.isLogin and, if the user
 * is logged out, show MessageUtil.showLoginDialog and return without starting anything. That
 * dialog's login button comes back here through goLogin. The string keys passed to putExtra must
 * match the keys the target screen reads. Where a helper takes a nullable requestCode, a null
 * value starts the screen with no result expected, and any other value routes the result to the
 * caller's onActivityResult.
 */
package com.branobex.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.listener.CouponIssueDismissListener;
import com.branobex.main.SideMenuActivity;
import com.branobex.main.comment.CommentActivity;
import com.branobex.main.common.EventWebActivity;
import com.branobex.main.common.FullWebActivity;
import com.branobex.main.coupon.CouponIssueDialogFragment;
import com.branobex.main.coupon.CouponViewActivity;
import com.branobex.main.diag.DiagCameraActivity;
import com.branobex.main.home.HomeActivity;
import com.branobex.main.join.JoinActivity;
import com.branobex.main.join.LoginActivity;
import com.branobex.main.massage.MassageGuideActivity;
import com.branobex.main.mymenu.Plan3HistoryActivity;
import com.branobex.main.mymenu.SettingActivity;
import com.branobex.main.post.aesthe.AestheWebDetailActivity;
import com.branobex.main.post.community.CommunityDetailActivity;
import com.branobex.main.post.community.CommunityListActivity;
import com.branobex.main.post.community.ImageDecoActivity;
import com.branobex.main.post.community.NoteGalleryActivity;
import com.branobex.main.post.community.NoteWriteActivity;
import com.branobex.main.post.plan3.Plan3WebDetailActivity;
import com.branobex.main.post.skintalk.SkintalkWebActivity;
import com.branobex.model.PostInfo;

public class IntentUtil {

    /**
     * [설명] 메뉴사이드에 적용되는 화면전환 애니메이션 적용.
     */
    public static void goMenuSide(final Activity activity) {
        Intent intent = new Intent(activity, SideMenuActivity.class);
        // CLEAR_TOP closes any activities above an existing side menu in the task instead of
        // stacking a second copy of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // The slide-in animation is requested on the current activity right after the side menu is
        // started.
        activity.overridePendingTransition(R.anim.translate_in_right, 0);
    }

    /**
     * Reuses goHome's clear-top start, then applies the same right-slide entry animation.
     * overridePendingTransition has to follow startActivity to affect that transition.
     */
    public static void goMenuBack(final Activity activity) {
        goHome(activity);
        activity.overridePendingTransition(R.anim.translate_in_right, 0);
    }

    public static void goHome(final Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Same start as goHome, plus a HOME_UPDATE=true extra that lets the home screen tell a refresh
     * request apart from a plain return.
     */
    public static void goHomeUpdate(final Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("HOME_UPDATE", true);
        activity.startActivity(intent);
    }

    /**
     * 회원가입 화면으로 이동.
     */
    public static void goJoin(final Activity activity, final String naverId, final String naverToken) {
        Intent intent = new Intent(activity, JoinActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both strings are stored as given, so null values are passed through as null extras.
        intent.putExtra("naver_id", naverId);
        intent.putExtra("naver_token", naverToken);
        activity.startActivity(intent);
    }

    public static void goPlan3Detail(final Activity activity, final int contentId, final String subject, final Integer requestCode) {
        // This is the login gate repeated across the helpers. When logged out, the method returns
        // before any intent is built, and the dialog's login button then calls goLogin.
        if(!PrefUtil.isLogin(activity)) {
            MessageUtil.showLoginDialog(activity);
            return;
        }

        Intent intent = new Intent(activity, Plan3WebDetailActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("subject", subject);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // For example, passing 7 delivers the detail screen's result to the caller's
        // onActivityResult with requestCode 7, while null expects no result.
        if(requestCode == null) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void goBeautyDetail(final Activity activity, final int contentId, final String url) {
        if(!PrefUtil.isLogin(activity)) {
            MessageUtil.showLoginDialog(activity);
            return;
        }

        // Unlike most helpers, no CLEAR_TOP flag is set, so calling this repeatedly stacks new
        // instances of the screen.
        Intent intent = new Intent(activity, SkintalkWebActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("url", url);
        // LogUtil.log has an empty body, so the concatenation is built but nothing is written.
        LogUtil.log(IntentUtil.class, "goBeautyDetail", "url=" + url + ", postId=" + contentId);
        activity.startActivity(intent);
    }

    public static void goAestheDetail(final Activity activity, final int contentId) {
        if(!PrefUtil.isLogin(activity)) {
            MessageUtil.showLoginDialog(activity);
            return;
        }

        Intent intent = new Intent(activity, AestheWebDetailActivity.class);
        intent.putExtra("content_id", contentId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * 커뮤니티 목록으로 이동. onlyMine 이 지정되면 내가 쓴 글만 보고, 이때 글쓰기 버튼은 반대로 설정.
     */
    public static void goCommunityList(final Activity activity, final Boolean onlyMine, final Integer subject) {
        Intent intent = new Intent(activity, CommunityListActivity.class);
        // Sets the default first; the putExtra with the same key below overwrites it. With
        // onlyMine null, the button stays false and only_mine is absent. With true, the button is
        // false and only_mine is true. With false, the button is true and only_mine is false.
        intent.putExtra("show_write_button", false);
        if(onlyMine != null) {
            intent.putExtra("show_write_button", !onlyMine);
            intent.putExtra("only_mine", onlyMine);
        }

        // subject is added only when it is non-null, so the list screen can detect that it was
        // left out.
        if(subject != null) {
            intent.putExtra("subject", subject);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void goCommunityDetail(final Activity activity, final int contentId) {
        if(!PrefUtil.isLogin(activity)) {
            MessageUtil.showLoginDialog(activity);
            return;
        }
        Intent intent = new Intent(activity, CommunityDetailActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("show_write_button", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void goSystemBrowsing(final Activity activity, final String targetUrl) {
        // The catch covers any exception from parsing or starting, such as no app handling the
        // URL, and turns it into a generic error toast.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.error(IntentUtil.class, "goSystemBrowsing", "데이터오류. targetUrl=" + targetUrl, e);
            MessageUtil.showToast(activity, activity.getString(R.string.error_internal));
        }
    }

    /**
     * 새로운버전 설치 ( 플레이스토어 이동 ).
     */
    public static void goMarketForUpdate(final Activity activity, final String market) {
        Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
        // NEW_TASK opens the store in its own task, so the finishAffinity call below closes only
        // this app's activities and not the store screen.
        goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(goMarket);
            // finishAffinity runs only after startActivity returns; if no app opens the URI,
            // this app stays open.
            activity.finishAffinity();
        } catch (ActivityNotFoundException e) {
            // No store app on the device.
        }
    }

    /**
     * 이메일 보내기.
     */
    public static void goEmail(final Activity activity, final String emailAddress) {
        try{
            // ACTION_SENDTO with a data URI limits handlers to apps registered for that scheme.
            // Any failure to start is turned into the generic error toast.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(emailAddress));    // "mailto:" 형식의 주소
            activity.startActivity(intent);
        }catch(Exception e){
            MessageUtil.showToast(activity, activity.getString(R.string.error_internal));
        }
    }

    public static void goComment(final Activity activity, final int contentId){
        if(!PrefUtil.isLogin(activity)) {
            MessageUtil.showLoginDialog(activity);
            return;
        }

        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void goShare(final Activity activity, final String shareUrl, final Integer requestCode) {
        // Only null is rejected; an empty string is shared as it is.
        if(shareUrl == null) {
            MessageUtil.showToast(activity, activity.getString(R.string.error_error_shareurl));
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        // createChooser with a null title shows the app picker on every call instead of reusing a
        // remembered default app.
        Intent chooser = Intent.createChooser(intent,null);
        if(requestCode == null) {
            activity.startActivity(chooser);
        } else {
            activity.startActivityForResult(chooser, requestCode);
        }
    }

    public static void goYoutube(Activity activity, String videoId) {
        // videoId is appended without encoding, and there is no catch, so an
        // ActivityNotFoundException reaches the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/embed/" + videoId));
        activity.startActivity(intent);
    }

    public static void goNoteWrite(Activity activity) {
        if(!PrefUtil.isLogin(activity)) {
            MessageUtil.showLoginDialog(activity);
            return;
        }
        Intent intent = new Intent(activity, NoteWriteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void goNoteUpdate(Activity activity, PostInfo postInfo, Integer requestCode) {
        if(!PrefUtil.isLogin(activity)) {
            MessageUtil.showLoginDialog(activity);
            return;
        }
        Intent intent = new Intent(activity, NoteWriteActivity.class);
        Bundle bundle = new Bundle();
        // The post is nested twice. To read it back, fetch the Bundle extra "bundle" and then the
        // Parcelable "data" inside it. No CLEAR_TOP flag is set here.
        bundle.putParcelable("data", postInfo);
        intent.putExtra("bundle", bundle);
        if(requestCode == null) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void goImageDecoForPlan3(Activity activity, String homecareProgramName, String completeImgPath, PostInfo postInfo) {
        if(!PrefUtil.isLogin(activity)) {
            MessageUtil.showLoginDialog(activity);
            return;
        }

        Intent intent = new Intent(activity, ImageDecoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", postInfo);
        intent.putExtra("bundle", bundle);
        // Uses the same nested post bundle as goNoteUpdate, while the program name and image path
        // travel as top-level string extras.
        intent.putExtra("from_homecare_program", homecareProgramName);
        intent.putExtra("homecare_complete_img_path", completeImgPath);
        activity.startActivity(intent);
    }

    public static void goTitleWebView(Activity activity, int type) {
        Intent intent = new Intent(activity, FullWebActivity.class);
        // Here "data" holds an int at the top level, unlike the note helpers, where "data" is a
        // Parcelable inside the nested bundle.
        intent.putExtra("data", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);

    }

    /**
     * No login check here, because this is the destination of the login dialog. Every entry of a
     * non-null bundle is copied to the top level of the intent's extras.
     */
    public static void goLogin(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LoginActivity.class);
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void goSkinDiag(Activity activity) {
        if(!PrefUtil.isLogin(activity)) {
            MessageUtil.showLoginDialog(activity);
            return;
        }

        Intent intent = new Intent(activity, DiagCameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void goMassage(Activity activity, int massageId) {
        if(!PrefUtil.isLogin(activity)) {
            MessageUtil.showLoginDialog(activity);
            return;
        }

        Intent intent = new Intent(activity, MassageGuideActivity.class);
        intent.putExtra("content_id", massageId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Same login gate, taking a Context, with showLoginDialog(Context) used on the logged-out
     * path.
     */
    public static void goMyPlan3(Context context) {
        if(!PrefUtil.isLogin(context)) {
            MessageUtil.showLoginDialog(context);
            return;
        }

        Intent intent = new Intent(context, Plan3HistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Returns null for a null intent. Otherwise it gives "{ action=…", then one "key=value" line
     * per extra in the Bundle's key order, then "}". For example, an intent with content_id 5
     * gives "{ action=null", then "content_id=5", then "}", joined by NEW_LINE.
     */
    public static String convertDebugString(Intent data) {
        if(data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{ action=").append(data.getAction()).append(Skin10Constants.NEW_LINE);
        Bundle bundle = data.getExtras();
        if(bundle != null) {
            for(String key : bundle.keySet()) {
                sb.append(key).append("=").append(bundle.get(key)).append(Skin10Constants.NEW_LINE);
            }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 갤러리에서 이미지 선택한다.
     */
    public static void goNoteGallery(final Activity activity) {
        if(!PrefUtil.isLogin(activity)) {
            MessageUtil.showLoginDialog(activity);
            return;
        }
        Intent intent = new Intent(activity, NoteGalleryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Fixed request code REQUEST_SELECT_PICTURE (120); the calling activity's onActivityResult
        // must check for this value.
        activity.startActivityForResult(intent, Skin10Constants.REQUEST_SELECT_PICTURE);
    }

    /**
     * No login check. The popup type and listener are set before show, so the fragment has both
     * when it appears, and its tag is the fragment's simple class name.
     */
    public static void goCouponIssue(FragmentManager manager, int popupType, CouponIssueDismissListener dismissListener) {
        CouponIssueDialogFragment frag = new CouponIssueDialogFragment();
        frag.setPopupType(popupType);
        frag.setCouponIssueDismissListener(dismissListener);
        frag.show(manager, CouponIssueDialogFragment.class.getSimpleName());
    }

    /**
     * Opens the event page without a login check; subject and url are passed through unchanged.
     */
    public static void goEventWebview(Activity activity, String subject, String url) {
        Intent intent = new Intent(activity, EventWebActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void goCouponView(Activity activity) {
        // Same login gate as the other screen helpers.
        if(!PrefUtil.isLogin(activity)) {
            MessageUtil.showLoginDialog(activity);
            return;
        }
        Intent intent = new Intent(activity, CouponViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void goSetting(Activity activity) {
        if(!PrefUtil.isLogin(activity)) {
            MessageUtil.showLoginDialog(activity);
            return;
        }

        Intent intent = new Intent(activity, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

}
