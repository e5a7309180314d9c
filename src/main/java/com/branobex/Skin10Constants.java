/*
 * Holds the constants shared across the app: request and result codes for activity results, intent
 * extra keys, stored preference keys, report and login flag values, home section tags, error
 * codes, base server addresses, push topics and notification channel settings. Every value is a
 * literal except NEW_LINE, which is read from the system line separator when the class loads.
 */
package com.branobex;

public class Skin10Constants {
    /**
     * Read once at class initialisation from the runtime's line separator property.
     */
    public static final String NEW_LINE = System.getProperty("line.separator");
    /**
     * Starts and ends with a slash so it can be joined after a storage root and before a file
     * name.
     */
    public static final String APP_WORKING_DIR_NAME = "/skin10/work/";
    /**
     * A file with this name in a folder tells the Android media scanner to skip that folder, so
     * working images stay out of the gallery.
     */
    public static final String APP_WORKING_DIR_NOMEDIA = ".nomedia";

    public static final int CALLBACK_ERROR_NO_MESSAGE = 0;

    /**
     * Request codes go up in steps of 10 from 100 so no two screens share one. onActivityResult in
     * IntroActivity checks REQUEST_INTRO_NOTIFICATION.
     */
    public static final int REQUEST_POST_UPDATE = 100;
    public static final int REQUEST_PROGRAM_STEP = 110;    // 홈케어 프로그램 진행 단계
    public static final int REQUEST_SELECT_PICTURE = 120;
    public static final int REQUEST_YOUTUBE_INIT_ERROR = 130;

    public static final int REQUEST_USE_YOUTUBE_APP = 140;

    public static final int REQUEST_INTRO_NOTIFICATION = 150;

    /**
     * Result codes continue the sequence from 160 to 200, away from RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_POST_UPDATE_DONE = 160;
    public static final int RESULT_POST_UPDATE_CANCEL = 170;
    public static final int RESULT_PROFILE_UPDATE_DONE = 180;
    public static final int RESULT_PROGRAM_STEP_UPDATE = 190;
    public static final int RESULT_SELECT_PICTURE_DONE = 200;

    public static final String EXTRA_SUBJECT = "subject";
    public static final String EXTRA_DATA_LIST = "data_list";
    public static final String EXTRA_SEARCH_WORD = "search_word";

    public static final String EXTRA_COMMUNITY_SHOW_WRITE_BUTTON = "show_write_button";
    /**
     * The stored string differs from the constant name, so sender and receiver must both use this
     * constant rather than a typed literal.
     */
    public static final String EXTRA_IS_FROM_SKIN_DIAG = "is_from_skin_dial";

    public static final int NOTE_GALLERY_MAX_COUNT = 200;

    /**
     * These values are the keys data is saved under. Changing one makes previously saved values
     * unreachable.
     */
    public static final String PREFS_USERINFOID = "prefs_loginid";// 사용자 아이디(네트워크 호출에 필요)
    public static final String PREFS_PROFILE_PATH = "prefs_profile_path";// 사용자 프로필 사진 경로
    public static final String PREFS_NICKNAME = "prefs_nickname";// 닉네임
    // 내부에서 사용되는 key 들
    public static final String PREFS_TOKEN_LOGIN = "prefs_logintoken";// 로그인 후 사용되는 토큰
    public static final String PREFS_TOKEN_GUEST = "prefs_guesttoken";// 게스트 모드 토큰(로그인이 안된 상태)
    public static final String PREFS_TOKEN_FCM = "prefs_fcm_token";// FCM Firebase Cloud Messaging Token
    public static final String PREFS_AD_ID = "prefs_ad_id";// Ad_id

    public static final String PREFS_STATUS_MSG = "prefs_status_msg";
    // 사용자가 "확인" 버튼으로 종료하면 나타나지 않도록 처리
    public static final String PREFS_SHOWN_TUTORIAL = "shown_tutorial";// 초기 튜토리얼 화면
    public static final String PREFS_SHOWN_DAILY_SKINCARE = "shown_daily_skincare";// 플랜 3 Home 에서 아이콘용
    /**
     * The key string does not follow the constant name, so search by the value when tracing stored
     * data.
     */
    public static final String PREFS_SHOWN_DIAG_GUIDE = "not_see_guide";// 피부 진단 화면 가이드
    public static final String PREFS_NOTIFY_EMAIL_ALLOWED = "prefs_email_allowed";
    public static final String PREFS_PROFILE_EMAIL = "prefs_profile_email";
    public static final String PREFS_LOC1_NAME = "prefs_loc1_name";
    public static final String PREFS_LOC1_CODE = "prefs_loc1_code";
    public static final String PREFS_LOC2_NAME = "prefs_loc2_name";
    public static final String PREFS_LOC2_CODE = "prefs_loc2_code";
    public static final String PREFS_BIRTHTYPE = "prefs_birth_type";
    public static final String PREFS_BIRTHYEAR = "prefs_birth_year";
    public static final String PREFS_BIRTHMONTH = "prefs_birth_month";
    public static final String PREFS_BIRTHDAY = "prefs_birth_day";
    public static final String PREFS_GENDER = "prefs_gender";

    /**
     * The bookmark and like constants use the same "set" and "unset" strings, so a value alone
     * cannot tell which action it was.
     */
    public static final String BOOKMARK_UNSET = "unset";//북마크 해제
    public static final String BOOKMARK_SET = "set";//북마크 설정
    /**
     * Outcome codes: 2 means done and 1 means the user is not logged in. The heart codes use the
     * same numbers.
     */
    public static final int BOOK_MARK_DONE = 2;
    public static final int BOOK_MARK_NOT_LOGIN = 1;

    public static final String LIKE_UNSET = "unset";//좋아요 해제
    public static final String LIKE_SET = "set";   //좋아요 설정
    public static final int HEART_DONE = 2;
    public static final int HEART_NOT_LOGIN = 1;


    /**
     * Each value is a single bit, as the binary notes show, so values can be combined with OR.
     * Example: spam plus harmful is 2 | 4 = 6, and 6 & REPORT_REASON_SPAM is non-zero.
     */
    public static final int REPORT_TYPE_POST = 1;    // 포스트 신고                    0000 0001
    public static final int REPORT_TYPE_COMMENT = 2; // 댓글 신고                      0000 0010
    public static final int REPORT_REASON_ABUSE = 1;    // 욕설 및 비하                0000 0001
    public static final int REPORT_REASON_SPAM = 2;    // 광고 및 스팸                 0000 0010
    public static final int REPORT_REASON_HARMFUL = 4;    // 유해성                    0000 0100
    public static final int REPORT_REASON_ADVERTISING = 8;    //                        0000 1000


    public static final int LOGIN_TYPE_NONE = 0;    // 아무것도 아닌
    /**
     * A single-bit value like the report flags; LOGIN_TYPE_NONE is 0, so no bit is set.
     */
    public static final int LOGIN_TYPE_NAVER = 8;    // 네이버로그인           0000 1000


    /**
     * Number of items requested per page.
     */
    public static final int PAGING_LIMIT = 10;

    public static final String TUTORIAL_VIDEO_URL = "https://s3.ap-northeast-2.amazonaws.com/cdn.beautyapp.example/postImage/app_tutorial/tutorial_video.mp4";
    public static final int LOGIN_CHECK_NICK_TYPE = 1; // 1: 닉네임 체크 2: 회원 체크

    public static final String CS_MAIL = "mailto:support@beautyapp.example";

    public static final String PREFS_PUSH_CONTENTS_ON = "prefs_settings_push_on";
    public static final String PREFS_PUSH_AD_ON = "prefs_settings_push_ad_on";

    //회원용 닉네임
    public static final String LEAVE_USER_NICKNAME = "";

    /**
     * Starting values for a birth date picker.
     */
    public static final int DEFAULT_YEAR = 1986;
    public static final int DEFAULT_MONTH = 1;
    public static final int DEFAULT_DAY = 1;

    public static final String SELECT_NO_YEAR = "년";
    public static final String SELECT_NO_MONTH = "월";
    public static final String SELECT_NO_DAY = "일";
    public static final String SELECT_NO_DEFAULT = "선택";

    /**
     * 1900/1/1 날짜를 geTime 로 변환한 long 값
     */
    public static final long BIRTHDAY_MIN_MS = -2208976072000L;

    //Inflate item Code
    public static final int ITEM_TYPE_SKINTALK = 1;
    public static final int ITEM_TYPE_COMMUNITY = 2;
    public static final int ITEM_TYPE_MASSAGE = 9999;
    public static final int ITEM_TYPE_AESTHETICIAN = 4;
    public static final int ITEM_TYPE_3DAY_PLAN = 8;  //3일플랜

    // 진단 결과 페이지
    public static final int DIAG_Q4_TYPE1 = 511;// 매우건조
    public static final int DIAG_Q4_TYPE2 = 521;// 약간건조
    public static final int DIAG_Q4_TYPE3 = 531;// 중성
    public static final int DIAG_Q4_TYPE4 = 541;// 지성


    public static final String EXTRA_URL = "url";
    public static final String EXTRA_STICKER_ID = "sticker_id";
    public static final String EXTRA_PHOTO_PATH = "photo_path";
    /**
     * IntroActivity uses this as a value of the EXTRA_REQ_ACTION extra, not as an extra key.
     */
    public static final String EXTRA_NOTIFICATION = "notification";
    /**
     * IntroActivity reads the bundle stored under EXTRA_BUNDLE, then a NotificationInfo parcel
     * inside it under EXTRA_DATA.
     */
    public static final String EXTRA_BUNDLE = "bundle";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_REQ_ACTION = "req_action";
    public static final String EXTRA_GALLERY_IMG_PATH = "img_path";

    public static final String EXTRA_DIALOG_RESULT = "DiagResult"; // dialog 에서 홈으로 돌아 갈때 돌아가는 값 flag 값
    /**
     * Values 2 and 4 are separate bits.
     */
    public static final int VIEW_SKINDIAG = 2; // 피부 진단 결과 화면
    public static final int VIEW_PLAN3 = 4;    // 플랜 3 화면

    public static final String DEVICE_TYPE = "android";

    public static final int GENDER_NONE = 0; // 성별
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_MALE = 2;

    /**
     * 0x10 is 16.
     */
    public static final int STATE_PRIVATE = 0x10;
    //core information
    public static final String HEADER_XDEV = "xdev";

    // 릴리스/로컬 모드 조정
    public static final boolean DEV_MODE = false;
    public static final boolean DEV_LOCAL_MODE = false;
    public static final boolean DEV_LOG = false;

    /**
     * Mixes HTTP-style statuses (400, 500) with app codes (101 and the 1000 range); compare
     * against these constants, not raw numbers.
     */
    public static final int ERROR_NOT_FOUND = 101;    // 사용자 미탐색
    public static final int ERROR_INVALID_LOGIN_TYPE = 1000;    // 로그인 타입 문제

    public static final int ERROR_INVALID_NICKNAME = 1005;    // 잘못된 닉네임
    public static final int ERROR_USED_NICKNAME = 1003;    // 이미 사용자가 등록한 닉네임

    public static final int ERROR_LEAVED_USER = 1011;    // 탈퇴한 사용자
    public static final int ERROR_BAD_REQUEST = 400;    // 잘못된 호출
    public static final int ERROR_INTERNAL = 500;    // 내부 오류

    public static final String EXTRA_POST_TYPE = "post_type";

    public static final String EXTRA_ONLY_MINE = "only_mine";

    public static final String DAILY_SKIN_POP = "daily_skin_pop";

    /**
     * Tag strings for home sections. HOME_SKINTALK's stored value is "BEAUTY", and RECOMMAND is
     * spelled the same way in name and value.
     */
    public static final String HOME_WELCOME = "WELCOME";
    public static final String HOME_INTRO = "INTRO";
    public static final String HOME_SKIN_GUIDE = "SKIN_GUIDE";
    public static final String HOME_COMMUNITY = "COMMUNITY";
    public static final String HOME_SKIN_DIAG = "SKIN_DIAG";
    public static final String HOME_SKINTALK = "BEAUTY";
    public static final String HOME_EVENT = "EVENT";
    public static final String HOME_RECOMMAND = "RECOMMAND";
    public static final String EXTRA_HOME_UPDATE = "HOME_UPDATE";

    /**
     * Base addresses end with a slash so relative paths can be appended directly.
     */
    public static final String SKIN10_STORE_URL = "http://shop.example/";
    public static final String WEB_SERVER_URL = "https://www.beautyapp.example/";
    public static final String SERVER_URL = "https://api.beautyapp.example/";

    public static final String NAVER_OPENAPI_SERVER_URL = "https://openapi.naver.com/";

    /**
     * The default topic has the same value as DEVICE_TYPE.
     */
    public static final String SETTINGS_PUSH_DEFAULT_TOPIC = "android";
    public static final String SETTINGS_PUSH_AD_TOPIC = "android_ads";    // 서버에서 푸시시 "condition" 키 값을 설정 받을 값

    public static final String EXTRA_HOME_CARE_PROGRAM_DAY_NUM = "day_num";
    public static final String EXTRA_HOME_CARE_PROGRAM_FULL = "full_complete";
    public static final String EXTRA_HOME_CARE_PROGRAM_COMPLETE_CNT = "complete_cnt";
    public static final String EXTRA_PLAN3_STICKER_IMGPATH = "homecare_complete_img_path";
    public static final String EXTRA_PLAN3_DAILY = "daily_complete";

    public static final String EXTRA_FROM_PLAN3 = "from_homecare_program";

    public static final String EXTRA_CONTENT_ID = "content_id";
    public static final String EXTRA_NAVER_ID = "naver_id";
    public static final String EXTRA_NAVER_TOKEN = "naver_token";

    //fcm device
    public static final String NOTIFICATION_CHANNEL_ID  = "skin10_channel_01";
    public static final String NOTIFICATION_CHANNEL_NAME  = "SKIN10 알림";
    public static final String NOTIFICATION_CHANNEL_DESC = "SKIN10 소식을 받아보세요";

    /**
     * 256 lies far above the other item type codes.
     */
    public static final int ITEM_TYPE_POST_GROUP = 256;
}
