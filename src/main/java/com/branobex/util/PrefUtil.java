/*
 * Stores and reads the app's settings, auth tokens and the signed-in user's profile in one private
 * SharedPreferences file. Each accessor reaches that file through getPrefs, either directly or
 * through another accessor, and then reads or writes a single key. The key constants are therefore
 * the only state shared between each setter and its getter. Writes go through Editor.apply, which
 * updates the in-memory values at once and saves to disk in the background. Login and guest tokens
 * are stored raw and returned with a "Bearer " prefix; getToken prefers the login token, and
 * isLogin looks only at the login token.
 */
package com.branobex.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.branobex.Skin10Constants;
import com.branobex.model.UserMyInfoModel;

/**
 * SharedPreferences 관련 유틸 메소드들...
 */

public class PrefUtil {

    /**
     * Used as the preferences file name, so every key in this class lives in this one file.
     * Changing it would leave values saved under the old name unread.
     */
    private static final String PACKAGE_NAME = "com.branobex";


    /**
     * SharedPreferences 얻기
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static SharedPreferences getPrefs(Context context) {
        // A null context is logged with a new Exception so the log carries a stack trace of the
        // caller, and null is returned instead of throwing here.
        if( context == null ) {
            CrashUtil.log("SharedPreferences에 접근하기 위한 context가 null임", new Exception("발생확인용"));
            return null;
        }
        // MODE_PRIVATE limits the file to this app. Repeated calls with the same name return the
        // same cached SharedPreferences instance, so a value written with apply is visible to the
        // next read at once.
        SharedPreferences prefs = context.getSharedPreferences(PACKAGE_NAME,  Context.MODE_PRIVATE);
        if( prefs == null ) {
            CrashUtil.log("SharedPreferences가 null임", new Exception("발생확인용"));
        }
        return prefs;
    }


    /**
     * Shared reader for boolean keys; prefDefault comes back when the key has never been written.
     */
    private static boolean getPrefBoolean(Context context, String prefStr, boolean prefDefault) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(prefStr, prefDefault);
    }


    /**
     * (앱을) 사용법(을 설명해주는) 화면을 이미 본 적이 있는지 저장하기
     */
    private static final String prefs_shown_tutorial = "shown_tutorial";
    /**
     * Records whether the tutorial screen has been seen; getShownTutorial reports false until this
     * has stored true.
     */
    public static void setShownTutorial(Context context, boolean blShownTutorial) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit()
                .putBoolean(prefs_shown_tutorial, blShownTutorial)
                .apply();
    }

    public static boolean getShownTutorial(Context context) {
        return getPrefBoolean(context, prefs_shown_tutorial, false);
    }

    /**
     * Key shared by getShownDiagGuide and setShownDiagGuide.
     */
    private static final String prefs_not_see_guide = "not_see_guide";

    /**
     * Unlike the other getters, the caller supplies the default here: result is returned only when
     * setShownDiagGuide has never stored a value.
     */
    public static boolean getShownDiagGuide(Context context, boolean result) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(prefs_not_see_guide, result);
    }

    public static void setShownDiagGuide(Context context, boolean result) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit()
                .putBoolean(prefs_not_see_guide, result)
                .apply();
    }

    /**
     * 광고 아이디 저장하기
     */
    private static final String prefs_ad_id = "prefs_ad_id";
    /**
     * Stores the ad id as given. Passing null removes the key, because SharedPreferences.Editor
     * treats putString with a null value as remove.
     */
    public static void setAdId(Context context, String adId) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefs_ad_id, adId);
        editor.apply();
    }

    public static String getAdId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Returns null when no ad id has been stored.
        return prefs.getString(prefs_ad_id, null);
    }


    /**
     * 로그인했을 때 받은 토큰값 저장하기
     */
    private static final String prefs_logintoken = "prefs_logintoken";
    /**
     * The token is stored without any prefix. getLoginToken adds "Bearer " when reading, and
     * getPureLoginToken returns the value unchanged. Passing null removes the key, which makes
     * isLogin return false.
     */
    public static void setLoginToken(Context context, String loginToken) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefs_logintoken, loginToken);
        editor.apply();
    }

    public static String getLoginToken(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String loginToken = prefs.getString(prefs_logintoken, null);
        // Null, empty and whitespace-only values all count as no token, so isLogin reports false
        // and getToken falls back to the guest token.
        if(Utils.isEmptyString(loginToken))
            return null;

        // Example: a stored value abc123 comes back as "Bearer abc123", ready for an Authorization
        // header.
        return "Bearer " + loginToken;
    }

    /**
     * Returns the stored value without the prefix and without the blank check, so an empty string
     * can come back here where getLoginToken would give null.
     */
    public static String getPureLoginToken(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(prefs_logintoken, null);
    }

    /**
     * 게스트토큰 받은 것 저장하기
     */
    private static final String prefs_guesttoken = "prefs_guesttoken";
    public static void setGuestToken(Context context, String guestToken) {
        // Logs only whether the token is empty, never the token value itself.
        LogUtil.log(PrefUtil.class, "setGuestToken", "token empty=" + Utils.isEmptyString(guestToken));
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefs_guesttoken, guestToken);
        editor.apply();
    }

    public static String getGuestToken(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String guestToken= prefs.getString(prefs_guesttoken, null);
        // Only null counts as absent here. An empty or blank stored value is still returned with
        // the prefix, as "Bearer " followed by that value.
        if(guestToken == null)
            return null;

        return "Bearer " + guestToken;
    }

    /**
     * 게스트/로그인 무관하게 토큰 값을 얻어냄..
     */
    public static String getToken(Context context) {
        // The login token wins. The guest token is used only when no non-blank login token is
        // stored, and the result is null when neither exists.
        String token = getLoginToken(context);
        if(token == null)
            token = getGuestToken(context);
        return token;
    }


    /**
     * 개인정보 저장하기
     */
    private static final String prefs_nickname = "prefs_nickname";       // 닉네임
    private static final String prefs_loginid = "prefs_loginid";        // 사용자 아이디
    private static final String prefs_birth_type = "prefs_birth_type";   // 생년월일 양력/음력 표시
    private static final String prefs_birth_year = "prefs_birth_year";   // 생년월일 - 년
    private static final String prefs_birth_month = "prefs_birth_month"; // 생년월일 - 월
    private static final String prefs_birth_day = "prefs_birth_day";     // 생년월일 - 일
    private static final String prefs_gender = "prefs_gender";           // 성별
    private static final String prefs_profile_path = "prefs_profile_path";  // 프로필사진 path
    private static final String prefs_status_msg = "prefs_status_msg";           // 유저 피부 상태
    private static final String prefs_loc1_code = "prefs_loc1_code";      // 지역1(시도) 코드
    private static final String prefs_loc1_name = "prefs_loc1_name";   // 지역1(시도) 이름
    private static final String prefs_loc2_code = "prefs_loc2_code";     // 지역2(시군구) 코드
    private static final String prefs_loc2_name = "prefs_loc2_name";        // 지역2(시군구) 이름
    private static final String prefs_profile_email = "prefs_profile_email";
    private static final String prefs_email_allowed = "prefs_email_allowed";


    /**
     * Writes every profile field in one editor, so one apply commits them together. Fields not in
     * the model are not touched; a value missing from the model overwrites any older one.
     */
    public static void setUserInfo(Context context, UserMyInfoModel data) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefs_nickname, data.nickname);
        // userInfoId is stored under the prefs_loginid key, which is the key getUserInfoId reads.
        editor.putInt(prefs_loginid, data.userInfoId);
        editor.putInt(prefs_birth_type, data.birthType);
        editor.putInt(prefs_birth_year, data.birthYear);
        editor.putInt(prefs_birth_month, data.birthMonth);
        editor.putInt(prefs_birth_day, data.birthDay);
        editor.putInt(prefs_gender, data.gender);
        editor.putString(prefs_profile_path, data.profilepath);
        // statusmsg shares its key with setUserSkinString and getUserSkinString, so a write
        // through either path replaces the other.
        editor.putString(prefs_status_msg, data.statusmsg);
        editor.putInt(prefs_loc1_code, data.jusoCode0);
        editor.putString(prefs_loc1_name, data.jusoName0);
        editor.putInt(prefs_loc2_code, data.jusoCode1);
        editor.putString(prefs_loc2_name, data.jusoName1);
        // A blank email is stored as "" and a null emailAllowed as false, so getEmail and
        // getEmailAllowed never see null for these keys.
        editor.putString(prefs_profile_email, Utils.isEmptyString(data.email)?"":data.email );
        editor.putBoolean(prefs_email_allowed, (data.emailAllowed==null)? false:data.emailAllowed );
        editor.apply();
    }

    public static String getEmail(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(prefs_profile_email, "");
    }

    public static boolean getEmailAllowed(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(prefs_email_allowed, false );
    }


    public static String getNickName(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(prefs_nickname, null);
    }

    public static int getUserInfoId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // -1 means no user info has been saved yet.
        return prefs.getInt(prefs_loginid, -1);
    }

    public static String getProfilepath(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(prefs_profile_path, null);
    }

    public static int getGender(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Gender defaults to GENDER_FEMALE (1) when unset, unlike the other int fields, which
        // default to 0.
        return prefs.getInt(prefs_gender, Skin10Constants.GENDER_FEMALE);
    }

    /**
     * Like the other int profile getters except gender, this returns 0 until setUserInfo has run.
     */
    public static int getBirthType(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(prefs_birth_type, 0);
    }

    public static int getBirthYear(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(prefs_birth_year, 0);
    }

    public static int getBirthMonth(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(prefs_birth_month, 0);
    }

    public static int getBirthDay(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(prefs_birth_day, 0);
    }


    public static int getLoc1Code(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(prefs_loc1_code, 0);
    }

    /**
     * The name getters return null until setUserInfo has stored a name.
     */
    public static String getLoc1Name(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(prefs_loc1_name, null);
    }

    public static int getLoc2Code(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(prefs_loc2_code, 0);
    }

    public static String getLoc2Name(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(prefs_loc2_name, null);
    }

    /**
     * Overwrites only the status-message key that setUserInfo also writes; getUserSkinString
     * returns "" when it has never been set.
     */
    public static void setUserSkinString(Context context, String str) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefs_status_msg, str);
        editor.apply();
    }

    public static String getUserSkinString(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(prefs_status_msg, "");
    }


    /**
     * FCM push token 저장/로드
     */
    private static final String prefs_fcm_token = "prefs_fcm_token";
    /**
     * Stores the push token; getFcmToken returns it unchanged, or null when none is stored.
     */
    public static void setFcmToken(Context context, String fcmToken) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefs_fcm_token, fcmToken);
        editor.apply();
    }
    public static String getFcmToken(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String token = prefs.getString(prefs_fcm_token, null);
        if(token == null)
            return null;

        return token;
    }


    /**
     * Push 콘텐츠 푸시 설정 여부
     */
    private static final String prefs_settings_push_on = "prefs_settings_push_on";

    /**
     * Content push and ad push opt-ins use separate keys, and both read as false until they are
     * set.
     */
    public static void setPushContentsState(Context context, boolean state) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefs_settings_push_on, state);
        editor.apply();
    }

    public static boolean getPushContentsState(Context context) {
        return PrefUtil.getPrefBoolean(context, prefs_settings_push_on, false);
    }


    /**
     * Push 광고성 푸시 설정 여부
     */
    private static final String prefs_settings_push_ad_on = "prefs_settings_push_ad_on";

    public static void setPushAdState(Context context, boolean state) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefs_settings_push_ad_on, state);
        editor.apply();
    }

    public static boolean getPushAdState(Context context) {
        return PrefUtil.getPrefBoolean(context, prefs_settings_push_ad_on, false);
    }


    private static final String prefs_shown_daily_skincare = "shown_daily_skincare";
    /**
     * Stores the given string under the shown_daily_skincare key, replacing any earlier value.
     */
    public static void putDailySkincareResult(Context context, String shownKey) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit()
                .putString(prefs_shown_daily_skincare, shownKey)
                .apply();
    }

    /**
     * True only when a non-blank login token is stored; a guest token alone does not count as
     * logged in.
     */
    public static boolean isLogin(Context context) {
        return getLoginToken(context) != null;
    }

}
