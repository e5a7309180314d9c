/*
 * Stateless helpers used across the app. They cover date formatting and checking, nickname and
 * email validation, status bar and soft-keyboard control, a looping VideoView setup, HTTP header
 * and error-code helpers, FCM topic subscription, and a check for notifications that link
 * somewhere. The only shared state is the two static SimpleDateFormat instances, and the
 * yyyy-MM-dd one is made strict in a static initializer. getHttpExtraHeader takes its
 * Authorization value from PrefUtil.getLoginToken. Several checks rely on isEmptyString, which
 * treats null and whitespace-only text as empty.
 */
package com.branobex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.branobex.db.NotificationInfo;
import com.branobex.model.UserShortInfo;

import java.io.File;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Response;

public class Utils {

    /**
     * Both formatters use the device's default locale and the time zone in effect when the class
     * loads. For example, 1 January at 09:05 local time formats as 01/01 09:05 here and as
     * 2024-01-01 with the other formatter for a date in 2024.
     */
    private static final SimpleDateFormat DATE_FORM_POST_WRITE = new SimpleDateFormat("MM/dd HH:mm");
    private static final SimpleDateFormat DATE_FORM_PLAN3_JOIN = new SimpleDateFormat("yyyy-MM-dd");

    static {
        // Parsing takes real dates only (checkPlan3Date); formatting is the same either way.
        DATE_FORM_PLAN3_JOIN.setLenient(false);
    }

    /**
     * Logs the input and returns "" instead of throwing when formatting fails.
     */
    public static String convertTimeMills(long time) {
        try {
            return DATE_FORM_POST_WRITE.format(new Date(time));
        }
        catch (Exception e) {
            LogUtil.log(Utils.class, "convertTimeMills", "날짜변환실패. time="+time, e); // 포맷설정이 잘못된 경우, time 값이 잘못된 범위의 값인 경우
        }

        return "";
    }

    /**
     * format throws on a null date, and the catch turns that into "", so a null date yields ""
     * rather than an exception.
     */
    public static String convertPlan3Date(Date date) {
        try {
            return DATE_FORM_PLAN3_JOIN.format(date);
        }
        catch (Exception e) {
            String str = String.valueOf(date);  // null 일때도 그냥 포함시킨다. 로그는 그냥 보내는거지 로그 쓰는 부분에서 크래쉬가 발생되게 해서는 안됨
            LogUtil.log(Utils.class, "convertDate", "날짜변환실패. date="+str, e); // 포맷설정이 잘못된 경우, time 값이 잘못된 범위의 값인 경우
        }

        return "";
    }

    public static boolean checkPlan3Date(String  testStr){
        try {
            // The whole text must be a real date, so "2020-13-40" and "2020-01-01x" fail. Null or
            // non-date text fails too.
            ParsePosition position = new ParsePosition(0);
            // parse with a ParsePosition returns null instead of throwing, and it can succeed on
            // only a prefix of the text. Both cases are turned into a ParseException so they reach
            // the same logging and false result.
            if (DATE_FORM_PLAN3_JOIN.parse(testStr, position) == null || position.getIndex() != testStr.length()) {
                throw new ParseException(testStr, position.getErrorIndex());
            }
        }
        catch(Exception ex){
            LogUtil.log(Utils.class, "checkPlan3Date", "3일플랜 날짜 유효하지 않음. dateStr="+testStr, ex); // 날짜 포맷에 유효하지 않은 문자열인 경우
            return false;
        }
        return true;
    }


    /**
     * The whole path, including the final .nomedia segment, is created as directories. The result
     * is true when the path already exists or mkdirs creates it, and false when creation fails.
     */
    public static boolean prepareWorkingDir() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/skin10/work/.nomedia");
        if( !dir.exists() ) {
            if( dir.mkdirs() )
                return true;
            else
                return false;
        }

        // 이미 존재하므로...
        return true;
    }

    /**
     * applyDimension multiplies dp by the display density, and the int cast truncates. For
     * example, 24dp at density 2.625 gives 63, and 10.5dp at density 1.5 gives 15.75, which
     * becomes 15.
     */
    public static int convertDptoPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    /**
     * trim strips every character up to U+0020, so text such as a tab plus a newline counts as
     * empty. The length check before it only skips the trim call.
     */
    public static boolean isEmptyString(String str) {
        if(str == null) return true;
        if(str.length() == 0) return true;
        if(str.trim().length() == 0) return true;

        return false;
    }

    /**
     * Lays content out behind a visible status bar. On API 23 and above the light flag asks for
     * dark status bar icons. The call replaces the whole flag set, so flags set earlier on the
     * decor view are dropped.
     */
    public static void showStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // LIGHT_STATUS_BAR 는 M 이상에서만 사용
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Adds FULLSCREEN and IMMERSIVE to the layout flags so the bar hides, and again replaces any
     * earlier flags.
     */
    public static void hideStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // LIGHT_STATUS_BAR 는 M 이상에서만 사용
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    public static void setStatusBarColor(Activity activity, @ColorRes int color) {
        //LOLLIPOP 이상은 statusBarColor 를 직접 지정, 그 미만은 색을 칠한 View 를 status bar 뒤에 붙임
        Window window = activity.getWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status has to be cleared and system-bar backgrounds enabled; without
            // that, setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, color));
        }
        else {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //This is gonna be our Height for our status bar compat
            int px = convertDptoPx(activity, 24);

            //This is the view where we gonna put our color behind the status bar
            View statusBarBackgroundView = new View( activity );
            statusBarBackgroundView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT) );
            // The height is forced to a fixed 24dp because WRAP_CONTENT on an empty View gives it
            // no height.
            statusBarBackgroundView.getLayoutParams().height = px;
            ViewGroup decor = (ViewGroup) window.getDecorView();
            decor.addView(statusBarBackgroundView);
            statusBarBackgroundView.setBackgroundColor( activity.getResources().getColor(color));
        }
    }

    /**
     * Returns "" for a missing writer, while writer.nickname is returned as it is, so null can
     * still come back.
     */
    public static String convertNickname(UserShortInfo writer) {
        if(writer == null)
            return "";

        return writer.nickname;
    }

    // 반복 재생되도록 VideoView 를 설정해서 돌려줌
    public static VideoView getVideoView(VideoView videoView, String fullPath) {
        // Returns null on bad arguments. Otherwise the same VideoView is returned once configured,
        // and playback starts later in the prepared callback.
        if(videoView == null || fullPath == null) {
            LogUtil.log(Utils.class, "getVideoView", "파라미터 오류");
            return null;
        }

        videoView.setVideoURI(Uri.parse(fullPath));

        // play
        videoView.setOnPreparedListener(player-> {
            LogUtil.log(Utils.class, "getVideoView, onPrepared", "");
            // Looping is set on the MediaPlayer, which exists only once preparation has finished.
            player.setLooping(true);
            videoView.start();
        });

        videoView.setOnInfoListener((player, what, extra)-> {
            int pos = player.getCurrentPosition();
            LogUtil.log(Utils.class, "getVideoView, onInfo", "what=" + what +  ", mp.getCurrentPosition()=" + pos);

            // The background is cleared only when the first video frame renders, so any background
            // colour on the view covers it until then. Returning true marks the info event as
            // handled.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                videoView.setBackgroundColor(Color.TRANSPARENT);
                return true;
            }
            return false;
        });

        videoView.setOnErrorListener((player, what, extra)-> {
            LogUtil.log(videoView.getClass(), "onErrorListener", "what="+what+", extra="+extra);
            // Returning true marks the error as handled, so VideoView does not show its own error
            // dialog.
            return true;
        });

        // 오디오 포커스 반납
        AudioManager am = (AudioManager)videoView.getContext().getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);

        return videoView;
    }

    public static void showIME(View editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
        // hideIME.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public static void hideIME(Context ctx, IBinder token) {
        InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Flags of 0 hide the keyboard however it was shown, including a forced show.
        inputMethodManager.hideSoftInputFromWindow(token, 0);
    }

    public static void hideIME(Context ctx) {
        InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Hides the keyboard of the activity's window; a context without a window has none to hide.
        if (ctx instanceof Activity) {
            inputMethodManager.hideSoftInputFromWindow(((Activity) ctx).getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    // return: 400/500 응답이면 errorBody header 의 resultCode (파싱 실패시 -2), 그 외 -1
    public static int getResponseErrorCode(Response response) {
        int resultCode = -1;
        if( response.code() == 400 || response.code() == 500 ) {
            try {
                // string() reads and uses up the error body, so it cannot be read again after this
                // call. A missing body, invalid JSON, or a missing header or resultCode all become
                // -2 through the catch. Example: status 400 with {"header":{"resultCode":-301}}
                // returns -301.
                JSONObject jObject = new JSONObject(response.errorBody().string());
                JSONObject headerObj = jObject.getJSONObject("header");
                resultCode = headerObj.getInt("resultCode");
            }
            catch (Exception e) {
                resultCode = -2;
            }
        }

        return resultCode;
    }

    // network 체크하기
    public static boolean isNetworkConnected(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network exists; it does not test whether a server can be
        // reached.
        return cm.getActiveNetworkInfo() != null;
    }

    public static void subscribeTopic(String topic) {
        // subscribeToTopic runs asynchronously, so this log marks the start of the request, not
        // its completion.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        LogUtil.log(Utils.class, "subscribeTopic", "subscribe 시작 : " + topic);
    }
    public static void unsubscribeTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        LogUtil.log(Utils.class, "unsubscribeTopic", "subscribe 중단 : " + topic);
    }

    /**
     * 닉네임 유효성(가능한 문자/길이) 체크
     * - 한국/영문 대소문자/숫자 가능, 특수문자, 공백 불가
     */
    public static boolean isValidNickname(String nickname) {
        // ㄱ-ㅎ covers single Korean consonants and 가-힣 covers complete syllables; lone vowels,
        // spaces and symbols fail. Length must be 2 to 20, so ab12 matches, while a one-character
        // or 21-character string does not. Pattern.matches throws on a null nickname.
        String pattern = "^[ㄱ-ㅎ가-힣a-zA-Z0-9]{2,20}$";
        return Pattern.matches(pattern, nickname);
    }

    /**
     * Joins a fixed A prefix, the SDK level, the device model and a fixed 38 with colons, for
     * example A:30:<model>:38.
     */
    public static String getXdevStr() {
        return  "A:"
                + Build.VERSION.SDK_INT
                + ':'
                + Build.MODEL
                + ':'
                + 38;
    }

    public static Map<String,String> getHttpExtraHeader(Context context) {
        Map<String,String> headers = new HashMap<>();
        headers.put("xdev",         Utils.getXdevStr());
        // The value is null when no login token is stored; a guest token is never used here.
        headers.put("Authorization", PrefUtil.getLoginToken(context));

        return headers;
    }

    public static String getPostWebUrl(long postid, int roomCode) {
        // The base comes from the web.base.url system property, with a built-in default when it is
        // unset. The path is appended directly, so the base must end with a slash. Example: postid
        // 15 and roomCode 2 give the base followed by web/post/view?postId=15&postType=2.
        return System.getProperty("web.base.url", "https://www.app.example/") + "web/post/view?postId=" + postid + "&postType=" + roomCode;
    }

    // url, 쿠폰, 댓글, 게시글, 이벤트 중 연결할 대상이 있으면 true 리턴
    public static boolean isLinkPush(NotificationInfo notificationInfo) {
        // The checks run in order, and the first link found returns true. A coupon counts only
        // when its value is exactly 1, while comment, post and event ids count from 1 upward.
        if( notificationInfo == null)
            return false;

        if( !Utils.isEmptyString(notificationInfo.url) )
            return true;

        if( notificationInfo.coupon == 1 )
            return true;

        if( notificationInfo.commentId >= 1 )
            return true;

        if( notificationInfo.postId >= 1 )
            return true;

        if( notificationInfo.eventId >= 1 )
            return true;

        return false;
    }

    /**
     * Returns 1 on success, or a negative code for the first check that fails: -209 blank, -208
     * longer than 254 characters, -201 not exactly one @, -202 no dot after the @, -203 bad local
     * part, -204 bad domain.
     */
    public static int isValidEmail(String email) {
        if( Utils.isEmptyString(email) ) {
            return -209;
        }
        if( email.length() > 254 ) {                    // 앞: email id, @:포함, 뒤: domain name
            return -208;
        }
        String onlyatValue = email.replace("@", "");
        if( email.length() != onlyatValue.length() + 1) // at이 꼭 1개 있을것
            return -201;

        String[] values = email.split("@");             // at 뒤로는 domain 부분만 있을 것. subDomain 도 사용가능함
        // split drops trailing empty strings, so "abc@" yields one element and fails here. "@b.c"
        // yields an empty first part, which fails the local-part pattern later with -203.
        if( values.length < 2 || values.length > 2)
            return -201;

        if( !values[1].contains(".") )
            return -202;
        if( !Pattern.matches("[ㄱ-ㅎ가-힣a-zA-Z0-9_][ㄱ-ㅎ가-힣a-zA-Z0-9\\.\\-_]*", values[0]) )     // 이메일 id부분 : 문자, 숫자, .-_ 가능 (첫 글자는 . - 불가)
            return -203;
        if( !Pattern.matches("[ㄱ-ㅎ가-힣a-zA-Z0-9\\.\\-]*", values[1]) )             // domain부분 : 문자, 숫자, .- 가능. 선두에 . 등이 있어도 이건 에러가 아님
            return -204;

        return 1;                  // 성공했을 때...
    }

    /**
     * month is 1-based, from 1 to 12. A date that does not exist returns true, as if it lay in the
     * future.
     */
    public static boolean isFuture(int year, int month, int dayOfMonth) { // year, month, dayOfMonth 요건 사용자가 선택한 값임.
        Calendar dCal = Calendar.getInstance();

        dCal.set(Calendar.YEAR          , year);
        dCal.set(Calendar.MONTH         , month - 1);  // 이놈은 0부터 시작
        dCal.set(Calendar.DAY_OF_MONTH  , dayOfMonth);
        dCal.set(Calendar.HOUR_OF_DAY   , 0);           // 날짜만 의미 있으므로...
        dCal.set(Calendar.MINUTE        , 0);
        dCal.set(Calendar.SECOND        , 0);
        dCal.set(Calendar.MILLISECOND   , 0);

        // 존재하지 않는 날짜라 다른 날짜로 넘어간 경우
        if (dCal.get(Calendar.YEAR) != year) {      return true;                }
        // Calendar rolls an impossible date forward, so these checks catch it. Example: year 2021,
        // month 2, day 30 becomes 2 March, the month check fails, and true is returned.
        if (dCal.get(Calendar.MONTH) + 1 != month) {return true;                }
        if (dCal.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {return true;        }

        Calendar now = Calendar.getInstance();

        // Midnight of the chosen day is compared with the current time, so today returns false and
        // tomorrow returns true.
        return dCal.getTimeInMillis() > now.getTimeInMillis();
    }

    /**
     * 해당 패키지명을 가진 app이 설치되어 있는지 확인
     */
    public static boolean isPackageExisted(Context ctx, String targetPackage){
        PackageManager pm = ctx.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // the catch turns that into false. The version values are read only for the log line.
            PackageInfo packageInfo = pm.getPackageInfo(targetPackage,
                    PackageManager.GET_META_DATA);
            int versionCode = packageInfo.versionCode;
            String versionName = packageInfo.versionName;

            LogUtil.log(Utils.class, "isPackageExisted", targetPackage + ", " + versionCode + ", " + versionName);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
