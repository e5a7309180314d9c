/*
 * Runs the app's home screen: at startup it settles which token to use, loads the grouped home
 * content and fills the screen's fixed sections from it. With no stored login token it fetches a
 * guest token. Otherwise it validates the login token, then either asks for a new login, refreshes
 * the token, or goes straight to loading the user's own info. Each successful branch ends in
 * getData, whose Retrofit result is posted through a weak-referenced Handler to onReceiveData.
 * onReceiveData switches on each group's type to set text views and refill four FlexibleAdapter
 * lists, then scrolls to the top. Every network failure posts MSG_SERVER_ERROR, which shows a
 * retry layout that recreates the activity and so restarts the whole token sequence.
 */
package com.branobex.main.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.FullWebActivity;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.home.item.HomeCommunityItem;
import com.branobex.main.home.item.HomeEventItem;
import com.branobex.main.home.item.HomeRecommGapItem;
import com.branobex.main.home.item.HomeRecommItem;
import com.branobex.main.home.item.HomeSkintalkItem;
import com.branobex.main.join.LoginActivity;
import com.branobex.model.CheckTokenInfo;
import com.branobex.model.UserMyInfoModel;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespCheckTokenModel;
import com.branobex.network.model.RespLoginModel;
import com.branobex.network.model.RespUserMyInfoModel;
import com.branobex.network.model.home.RespHomeCommunityModel;
import com.branobex.network.model.home.RespHomeDataGroupModel;
import com.branobex.network.model.home.RespHomeDataGroupOutlineModel;
import com.branobex.network.model.home.RespHomeEventModel;
import com.branobex.network.model.home.RespHomePostDataModel;
import com.branobex.network.model.home.RespHomeTitleModel;
import com.branobex.template.InstanceIdActivity;
import com.branobex.util.CrashUtil;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the pull-to-refresh listener; a refresh reloads only the home data and does not
 * re-check the login token.
 */
public class HomeActivity extends InstanceIdActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Guards a two-step exit: the first back press only shows a toast and sets this flag, and only
     * a later press reaches the default back handling.
     */
    private boolean mIsBackPressed = false;

    /**
     * Shared by every network call below; each call shows it on start and hides it in every
     * callback branch, on success or on failure.
     */
    private ProgressBar mProgressBar = null;
    private RelativeLayout mRLayoutErr = null;
    /**
     * Built during field initialisation, so the no-argument Handler constructor binds it to the
     * looper of the thread creating the activity, which is the main thread.
     */
    private final DataReceiveHandler mDataReceiveHandler = new DataReceiveHandler(this);
    /**
     * Static, and holding the activity only through a WeakReference, so queued messages do not
     * keep a finished activity in memory.
     */
    private static class DataReceiveHandler extends Handler {
        /**
         * The obj of MSG_ON_RCV_DATA is the raw response body, which may be null. The obj of
         * MSG_SERVER_ERROR is a message String. The other two codes carry no payload.
         */
        static final int MSG_ON_RCV_DATA = 1;
        static final int MSG_SCROLL_TOP = 2;
        static final int MSG_RELOGIN = 10;
        static final int MSG_SERVER_ERROR = 90;
        private final WeakReference<HomeActivity> activity;
        DataReceiveHandler(HomeActivity activity) {
            this.activity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final HomeActivity activity = this.activity.get();
            // Drops any message that arrives after the activity was collected, is finishing or is
            // destroyed, so late network callbacks never touch dead views.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            switch (msg.what) {
                case MSG_ON_RCV_DATA :
                    LogUtil.log(getClass(), "handleMessage", "MSG_ON_RCV_DATA");
                    // The cast body can be null, for example on a non-2xx response where Retrofit
                    // returns no body; onReceiveData handles that by only hiding the progress bar.
                    activity.onReceiveData((RespHomeDataGroupOutlineModel) msg.obj);
                    break;
                case MSG_SCROLL_TOP :
                    activity.scrollTop();
                    break;
                case MSG_RELOGIN :
                    LogUtil.log(getClass(), "handleMessage", "MSG_RELOGIN");
                    activity.needReLoginDialog();
                    break;
                case MSG_SERVER_ERROR :
                    LogUtil.log(getClass(), "handleMessage", "MSG_SERVER_ERROR");
                    activity.showError((String) msg.obj);
                    break;
                default :
                    break;
            }
        }
    }

    /**
     * One adapter per list section; each starts empty and is cleared and refilled whenever
     * onReceiveData meets its group type.
     */
    private FlexibleAdapter<AbsItem> recommandAdapter;
    private FlexibleAdapter<AbsItem> communityAdapter;
    private FlexibleAdapter<AbsItem> eventAdapter;
    private FlexibleAdapter<AbsItem> skintalkAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Setup Swipe Refresh
        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.titleUnderlineView).setVisibility(View.GONE);

        // 추천 레이아웃
        recommandAdapter = new FlexibleAdapter<>(null, null, true);
        RecyclerView tmpRecycler = findViewById(R.id.homeRecommView);
        // The recommendation section scrolls horizontally, so HomeRecommGapItem entries are added
        // at both ends of it in onReceiveData.
        tmpRecycler.setLayoutManager(new SmoothScrollLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tmpRecycler.setAdapter(recommandAdapter);

        // 커뮤니티
        communityAdapter = new FlexibleAdapter<>(null, this, true);
        tmpRecycler = findViewById(R.id.homeCommunityView);
        tmpRecycler.setLayoutManager(new SmoothScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        tmpRecycler.setAdapter(communityAdapter);

        // 이벤트
        eventAdapter = new FlexibleAdapter<>(null, this, true);
        tmpRecycler = findViewById(R.id.homeEventView);
        tmpRecycler.setLayoutManager(new SmoothScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        tmpRecycler.setAdapter(eventAdapter);

        // 뷰티셀피톡
        skintalkAdapter = new FlexibleAdapter<>(null, this, true);
        tmpRecycler = findViewById(R.id.homeSkintalkView);
        // The beauty section is a two-column grid, so its items fill left to right and then wrap
        // to a new row.
        tmpRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        tmpRecycler.setAdapter(skintalkAdapter);

        // 네트워크 오류 레이아웃, 진행 표시
        mRLayoutErr = findViewById(R.id.net_err_layout);
        // Hidden until showError runs; the retry button inside it recreates the activity.
        mRLayoutErr.setVisibility(View.GONE);
        mProgressBar = findViewById(R.id.progressbar);

        // 사이드 메뉴
        HomeActivity activity = this;
        // The lambdas capture the local copy of this, so each handler opens its screen with the
        // activity as context.
        findViewById(R.id.btnSideMenu).setOnClickListener(v -> IntentUtil.goMenuSide(activity));
        // 이용약관
        findViewById(R.id.homeTermsTextView).setOnClickListener(v -> IntentUtil.goTitleWebView(activity, FullWebActivity.VIEW_TERMS));
        // 개인정보 취급방침
        findViewById(R.id.homePrivacyTextView).setOnClickListener(v -> IntentUtil.goTitleWebView(activity, FullWebActivity.VIEW_PRIVACY));

        // Startup routing: a null login token means a guest session, so a guest token is fetched
        // before loading data. Otherwise the stored login token goes through server validation
        // first.
        String loginToken = PrefUtil.getLoginToken(this);
        if (loginToken == null) {
            getNoLoginToken();
        } else {
            checkLoginToken(loginToken);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying this extra set to true reloads the screen. Unlike onCreate, a
        // stored login token here goes straight to getData with no validation.
        final boolean bUpdate = intent.getBooleanExtra(Skin10Constants.EXTRA_HOME_UPDATE, false);
        LogUtil.log(getClass(), "onNewIntent", "bUpdate=" + bUpdate);

        if (bUpdate) {
            String loginToken = PrefUtil.getLoginToken(this);
            if (loginToken == null) {
                getNoLoginToken();
            } else {
                getData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log(getClass(), "onResume", "HOME===== ");

        // 닉네임 표시 갱신
        updateNickName();

        // 배경 이미지 초기화
        VideoView videoView = findViewById(R.id.homeVideoView);
        // Puts back the static home image each time the screen returns, in the same way onPause
        // does after pausing the video.
        videoView.setBackgroundResource(R.drawable.home_image);
    }

    @Override
    protected void onPause() {
        super.onPause();

        VideoView videoView = findViewById(R.id.homeVideoView);
        videoView.pause();
        videoView.setBackgroundResource(R.drawable.home_image);
    }

    @Override
    public void onBackPressed() {
        // First press: prepareToExit sets the flag and returns without leaving. Any press after
        // that goes to the default handling, which finishes the activity.
        if(!mIsBackPressed) {
            prepareToExit();
            return;
        }

        super.onBackPressed();
    }

    private void prepareToExit() {
        mIsBackPressed = true;
        Toast.makeText(this, getString(R.string.message_exit_app), Toast.LENGTH_SHORT).show();
    }

    /**
     * The null check lets network callbacks call this safely even if they arrive before the view
     * lookup in onCreate has assigned the field.
     */
    private void showProgressBar(boolean bShow) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility( bShow ? View.VISIBLE : View.GONE );
        }
    }

    @Override
    protected void uploadPushTokenResult(boolean bSuccess) {
        // This override does nothing here except write a log line.
        LogUtil.log(getClass(), "uploadPushTokenResult", "호출될일이 없을텐데................................... ");
    }

    /**
     * Reads the token with PrefUtil.getToken rather than with the login-token getters used
     * elsewhere, so whatever that method returns decides which session the home items are loaded
     * for.
     */
    private void getData() {
        showProgressBar(true);
        String token = PrefUtil.getToken(this);
        Call<RespHomeDataGroupOutlineModel> call = ServerApiService.getApi().getHomeItems2(token);
        call.enqueue(new Callback<RespHomeDataGroupOutlineModel>() {
            @Override
            public void onResponse(Call<RespHomeDataGroupOutlineModel> call, Response<RespHomeDataGroupOutlineModel> response) {
                // The progress bar stays visible here; onReceiveData hides it once the posted
                // message has been handled.
                mDataReceiveHandler.obtainMessage(DataReceiveHandler.MSG_ON_RCV_DATA, response.body()).sendToTarget();
            }
            @Override
            public void onFailure(Call<RespHomeDataGroupOutlineModel> call, Throwable t) {
                // On transport failure the progress bar is hidden at once, and the error layout is
                // shown through the handler so it only runs while the activity is alive.
                showProgressBar(false);
                CrashUtil.log("홈 화면 데이터 수집실패", t);

                String message = getString(R.string.error_network_state);
                mDataReceiveHandler.obtainMessage(DataReceiveHandler.MSG_SERVER_ERROR, message).sendToTarget();
            }
        });
    }

    private void onReceiveData(RespHomeDataGroupOutlineModel response ) {

        // A missing body or header hides the progress bar and returns without showing any error,
        // so the screen keeps whatever it displayed before.
        if (response == null || response.header == null) {
            showProgressBar(false);
            return;
        }

        // An error is shown when there is no data list, or when the result code is non-zero and
        // the list is empty; a non-zero code that still carries groups is rendered as normal.
        if (response.data == null || (response.header.resultCode != 0 && response.data.isEmpty()))  {
            showError( getString(R.string.error_network_failed) );
            showProgressBar(false);
            return;
        }

        // The event section is hidden first and shown again only if an EVENT group arrives, so a
        // reload without events does not leave an old event list on screen.
        findViewById(R.id.homeEventLayout).setVisibility(View.GONE);
        for (RespHomeDataGroupModel group : response.data) {

            // A group without a type cannot be routed to any section, so it is logged and skipped.
            if (group.groupType == null) {
                LogUtil.log(getClass(), "", "group=" + group);
                continue;
            }

            // Each case writes to fixed views, so if a type appears twice the later group
            // overwrites the earlier one. Unknown types fall to the default case and are ignored.
            switch (group.groupType) {
                case "WELCOME" :
                    RespHomeTitleModel titleData = group.titleData;
                    TextView welcomeView = findViewById(R.id.homeWelcomeTextView);
                    if (titleData == null) {
                        welcomeView.setVisibility(View.GONE);
                    } else {
                        // Example: title1 "Hi", title2 "there", subTitle "welcome" gives "Hi there
                        // welcome", and the span from 0 to title1's length of 2 makes only "Hi"
                        // bold.
                        String welcome = group.titleData.title1 + " " + group.titleData.title2 + " " + group.titleData.subTitle;
                        SpannableStringBuilder ssb = new SpannableStringBuilder(welcome);
                        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, group.titleData.title1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        welcomeView.setText(ssb);
                    }
                    break;
                case "INTRO" :
                    // 스킨텐 소개
                    VideoView videoView = findViewById(R.id.homeVideoView);
                    // The video URL comes from the INTRO group, and Utils.getVideoView sets up the
                    // video view with it.
                    Utils.getVideoView(videoView, group.intro.videoUrl);
                    break;
                case "SKIN_DIAG" :
                    // 피부 진단 안내
                    TextView diag1View = findViewById(R.id.homeDiag1TextView);
                    TextView diag2View = findViewById(R.id.homeDiag2TextView);
                    titleData = group.titleData;
                    // The two labels change only when title data is present, but the layout's
                    // click listener is attached in either case.
                    if (titleData != null) {
                        diag1View.setText(titleData.title1);
                        diag2View.setText(titleData.title2);
                    }
                    HomeActivity activity = this;
                    findViewById(R.id.homeDiagLayout).setOnClickListener(v -> IntentUtil.goSkinDiag(activity));
                    break;
                case "SKIN_GUIDE" :
                    // 피부 가이드
                    if (group.skinGuide != null) {
                        LinearLayout noLoginLayout = findViewById(R.id.homeSkinGuideNoLoginLayout);
                        LinearLayout noDiagLayout = findViewById(R.id.homeSkinGuideNoDiagLayout);
                        LinearLayout diagLayout = findViewById(R.id.homeSkinGuideDiagLayout);

                        // All three guide layouts are hidden before one is shown, so exactly one
                        // is visible afterwards. An unknown type leaves all three hidden.
                        noLoginLayout.setVisibility(View.GONE);
                        noDiagLayout.setVisibility(View.GONE);
                        diagLayout.setVisibility(View.GONE);

                        switch (group.skinGuide.type) {
                            case "NO_LOGIN" :
                                LogUtil.log(getClass(), "onReceiveData", "NO_LOGIN");
                                noLoginLayout.setVisibility(View.VISIBLE);
                                HomeActivity homeActivity = this;
                                // Starts the login screen with a null second argument when a guest
                                // taps the guide.
                                noLoginLayout.setOnClickListener(v -> IntentUtil.goLogin(homeActivity, null));
                                break;
                            case "NOT_YET" :
                                LogUtil.log(getClass(), "onReceiveData", "NOT_YET");
                                noDiagLayout.setVisibility(View.VISIBLE);
                                // Refreshes the nickname text in both guide layouts, since the
                                // stored nickname may have changed since onResume.
                                updateNickName();
                                break;
                            case "DONE" :
                                LogUtil.log(getClass(), "onReceiveData", "DONE");
                                diagLayout.setVisibility(View.VISIBLE);
                                updateNickName();
                                TextView diagTextView = findViewById(R.id.homeSkinGuideDiagSkinTypeTextView);
                                // The skin type label comes from stored preferences, not from this
                                // response.
                                diagTextView.setText(PrefUtil.getUserSkinString(this));
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case "RECOMMAND" :
                    // 추천받은 관심사
                    if (group.titleData != null) {
                        TextView recommandTitleView = findViewById(R.id.homeRecommandTitleTextView);
                        recommandTitleView.setText(group.titleData.title1);
                    }
                    // Clearing before adding keeps a pull-to-refresh from stacking a second copy
                    // of the list after the first.
                    recommandAdapter.clear();
                    if (group.recommandList != null) {

                        // Gap items surround the cards. Three models give gap(0), cards 1, 2 and 3
                        // with the flag true, true and false, then gap(4). Only the last card gets
                        // false.
                        recommandAdapter.addItem(new HomeRecommGapItem(0));

                        final int recommCount = group.recommandList.size();
                        int index = 1;
                        // The loop reads size() each time instead of recommCount, but the list is
                        // not changed inside the loop, so both bounds are equal.
                        for (int i = 0; i < group.recommandList.size(); i++) {
                            RespHomePostDataModel model = group.recommandList.get(i);
                            if (i < recommCount-1) {
                                recommandAdapter.addItem(new HomeRecommItem(this, index++, model, true));
                            } else {
                                recommandAdapter.addItem(new HomeRecommItem(this, index++, model, false));
                            }

                        }

                        recommandAdapter.addItem(new HomeRecommGapItem(index));

                    }
                    break;
                case "COMMUNITY" :
                    // 커뮤니티
                    TextView commTitleView = findViewById(R.id.homeCommTitleTextView);
                    // The title is read with no null check on titleData, so a COMMUNITY group must
                    // carry title data.
                    commTitleView.setText(group.titleData.title1);
                    communityAdapter.clear();
                    if (group.communityList != null) {
                        final int commCount = group.communityList.size();
                        for (int i = 0; i < commCount; i++) {
                            RespHomeCommunityModel model = group.communityList.get(i);
                            // Here the flag is reversed compared with recommendations: with three
                            // models the items get indices 0, 1 and 2 and flags false, false and
                            // true, so only the last is marked.
                            if (i < commCount-1) {
                                communityAdapter.addItem(new HomeCommunityItem(this, i, model, false));
                            } else {
                                communityAdapter.addItem(new HomeCommunityItem(this, i, model, true));
                            }
                        }
                    }
                    break;
                case "BEAUTY" :
                    // 뷰티셀피톡
                    TextView beautyTextView = findViewById(R.id.homeBeautyTextView);
                    beautyTextView.setText(group.titleData.title1);
                    // The title and the list are both read with no null checks, so a BEAUTY group
                    // must carry both titleData and beautyList.
                    final int skinCount = group.beautyList.size();
                    skintalkAdapter.clear();
                    for (int i = 0; i < skinCount; i++) {
                        // Items are numbered from 0 in list order; the grid places them two to a
                        // row.
                        skintalkAdapter.addItem(new HomeSkintalkItem(this, i, group.beautyList.get(i)));
                    }
                    break;
                case "EVENT" :

                    findViewById(R.id.homeEventLayout).setVisibility(View.VISIBLE);
                    // Event items are numbered from 100, so two events get 100 and 101. The list
                    // is iterated without a null check, so eventList must be present.
                    int index = 100;
                    eventAdapter.clear();
                    for (RespHomeEventModel model : group.eventList) {
                        eventAdapter.addItem(new HomeEventItem(HomeActivity.this, index++, model));
                    }

                    break;
                default :
                    break;
            }
        }

        // The scroll is posted through the handler instead of being called here, so it runs on a
        // later turn of the message loop, after this method has finished changing the views.
        showProgressBar(false);
        mDataReceiveHandler.obtainMessage(DataReceiveHandler.MSG_SCROLL_TOP).sendToTarget();
    }

    private void updateNickName() {
        String nickName = PrefUtil.getNickName(this);
        // Without a stored nickname a default string is used, so the format strings below always
        // get an argument.
        if (nickName == null) {
            nickName = getString(R.string.home_skin_default_nickname);
        }

        // The same nickname fills both the not-yet-diagnosed and the diagnosed guide headers
        // through two different format strings.
        String titleText = getString(R.string.home_diag_nodiag_text1, nickName);
        TextView titleTextView = findViewById(R.id.homeSkinGuideNoDiagNickNameTextView);
        titleTextView.setText(titleText);

        titleText = getString(R.string.home_diag_diag_text1, nickName);
        titleTextView = findViewById(R.id.homeSkinGuideDiagNickNameTextView);
        titleTextView.setText(titleText);

    }

    @Override
    public void onRefresh() {
        LogUtil.log(getClass(), "onRefresh", "Pull To Refresh");

        // 서버에서 데이터 읽어 오기
        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // The swipe spinner is stopped at once; while the reload runs, progress is shown only by
        // getData's progress bar.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        // Reloads only the home data with the current token; no login validation happens on
        // refresh.
        getData();
    }

    private void scrollTop() {
        NestedScrollView scrollView = findViewById(R.id.homeScrollView);
        if (scrollView != null) {
            // Scrolls the outer NestedScrollView back to the top after new content is placed;
            // nothing happens if the view is missing.
            scrollView.scrollTo(0, 0);
        }
    }

    private void showError(String message) {
        // The message argument is not shown anywhere; only the error layout appears. The retry
        // listener is set again on every call, so only one listener is ever attached.
        mRLayoutErr.setVisibility(View.VISIBLE);
        HomeActivity activity = this;
        findViewById(R.id.retry).setOnClickListener(v -> {
            mRLayoutErr.setVisibility(View.GONE);
            // Recreating the activity runs onCreate again, which repeats the token routing from
            // the start instead of just calling getData.
            activity.recreate();
        });
    }

    /**
     * Gets a guest token and then loads the home data. It is called from startup without a login
     * token, from onNewIntent, and when the user declines to log in again.
     */
    private void getNoLoginToken() {
        showProgressBar(true);
        HomeActivity context = this;
        ServerApiService.getApi().nologintoken().enqueue(new Callback<RespLoginModel>() {
            @Override
            public void onResponse(Call<RespLoginModel> call, Response<RespLoginModel> response) {
                showProgressBar(false);
                LogUtil.log(getClass(), call, response);
                if (response.isSuccessful()) {
                    RespLoginModel tokenModel = response.body();
                    // A success code with a null token does nothing more: the progress bar is
                    // already hidden and no data is loaded. A non-zero code shows an
                    // internal-error alert instead.
                    if (tokenModel.header.resultCode == 0 && tokenModel.data != null) {
                        if (tokenModel.data.token != null ) {
                            // The token is stored before getData runs, because getData reads its
                            // token from preferences, not from this response.
                            PrefUtil.setGuestToken(context, tokenModel.data.token);
                            getData();
                        }
                    } else {
                        MessageUtil.showAlertDialog(HomeActivity.this, R.string.error_internal);
                    }
                } else {
                    MessageUtil.showAlertDialog(HomeActivity.this, R.string.error_internal);
                }
            }

            @Override
            public void onFailure(Call<RespLoginModel> call, Throwable t) {
                showProgressBar(false);
                CrashUtil.log("noLoginToken 얻기 실패", t);
                String message = getString(R.string.error_network_state);
                // Network failures go through the handler to the retry layout, while server-side
                // rejections above show an alert dialog.
                mDataReceiveHandler.obtainMessage(DataReceiveHandler.MSG_SERVER_ERROR, message).sendToTarget();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: Login opens LoginActivity, while
     * Cancel falls back to a guest session through getNoLoginToken.
     */
    private void needReLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        HomeActivity activity = this;
        builder.setMessage(getString(R.string.login_relogin_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.action_login), (dialog, id) -> {
                    dialog.dismiss();
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                })
                .setNegativeButton(getString(R.string.action_cancel), (dialog, id) -> {
                    dialog.dismiss();
                    activity.getNoLoginToken();
                });
        builder.create().show();
    }

    /**
     * Validation sends the token from getPureLoginToken, while the refresh and info calls below
     * get the loginToken argument. Exactly one of three branches follows a successful check.
     */
    private void checkLoginToken(String loginToken) {

        String userToken = PrefUtil.getPureLoginToken(this);

        showProgressBar(true);
        HomeActivity context = this;
        ServerApiService.getApi().validationToken(userToken).enqueue(new Callback<RespCheckTokenModel>() {
            @Override
            public void onResponse(Call<RespCheckTokenModel> call, Response<RespCheckTokenModel> response) {
                showProgressBar(false);
                LogUtil.log(HomeActivity.class, call, response);
                if (response.isSuccessful()) {
                    RespCheckTokenModel tokenModel = response.body();
                    // A non-zero result code or a missing data block is treated as an internal
                    // error, and no token branch is taken.
                    if (tokenModel.header.resultCode == 0 && tokenModel.data != null) {

                        CheckTokenInfo data = tokenModel.data;

                        if (data.needLogin) {
                            // The stored login token is cleared before the dialog is shown, so any
                            // later startup takes the guest path even if the user leaves without
                            // choosing.
                            PrefUtil.setLoginToken(context, null);
                            mDataReceiveHandler.obtainMessage(DataReceiveHandler.MSG_RELOGIN).sendToTarget();
                        } else if (data.needRefresh) {
                            // An expiring token is exchanged for a new one; refreshLoginToken then
                            // calls getMyInfo itself, so the chain still ends in getData.
                            refreshLoginToken(loginToken);
                        } else {
                            // A valid token skips the refresh and goes straight to loading the
                            // user's info, then the home data.
                            getMyInfo(loginToken);
                        }

                    } else {
                        MessageUtil.showAlertDialog(HomeActivity.this, R.string.error_internal);
                    }
                } else {
                    MessageUtil.showAlertDialog(HomeActivity.this, R.string.error_internal);
                }
            }

            @Override
            public void onFailure(Call<RespCheckTokenModel> call, Throwable t) {
                showProgressBar(false);
                CrashUtil.log("longToken확인실패", t);
                String message = getString(R.string.error_network_state);
                mDataReceiveHandler.obtainMessage(DataReceiveHandler.MSG_SERVER_ERROR, message).sendToTarget();
            }
        });
    }

    private void refreshLoginToken(String loginToken) {
        showProgressBar(true);
        HomeActivity context = this;
        ServerApiService.getApi().refreshToken(loginToken).enqueue(new Callback<RespLoginModel>() {
            @Override
            public void onResponse(Call<RespLoginModel> call, Response<RespLoginModel> response) {
                // bResult stays false on every path that does not store a new token, including a
                // success code with a null token, and each such path ends in the network-error
                // layout.
                boolean bResult = false;
                showProgressBar(false);
                LogUtil.log(getClass(), call, response);
                if (response.isSuccessful()) {
                    RespLoginModel tokenModel = response.body();
                    if (tokenModel.header.resultCode == 0 && tokenModel.data != null) {
                        if (tokenModel.data.token != null ) {
                            PrefUtil.setLoginToken(context, tokenModel.data.token);
                            // The new token is read back from preferences before being passed on,
                            // so getMyInfo gets the same value that was just stored.
                            getMyInfo(PrefUtil.getLoginToken(context));
                            bResult = true;
                        }
                    } else {
                        LogUtil.log(getClass(), "refreshLoginToken", "실패처리필요");
                    }
                } else {
                    LogUtil.log(getClass(), "refreshLoginToken", "실패처리필요");
                }

                if(!bResult) {
                    String message = getString(R.string.error_network_state);
                    mDataReceiveHandler.obtainMessage(DataReceiveHandler.MSG_SERVER_ERROR, message).sendToTarget();
                }

            }

            @Override
            public void onFailure(Call<RespLoginModel> call, Throwable t) {
                showProgressBar(false);
                CrashUtil.log("loginToken refresh 실패", t);
                String message = getString(R.string.error_network_state);
                mDataReceiveHandler.obtainMessage(DataReceiveHandler.MSG_SERVER_ERROR, message).sendToTarget();
            }
        });
    }

    // 자신의 정보 얻기
    private void getMyInfo(String userToken) {

        // Last step of the logged-in chain. On success it saves the user info and the
        // crash-reporting user, then loads the home data; every other outcome shows the
        // network-error layout.
        showProgressBar(true);
        HomeActivity context = this;
        ServerApiService.getApi().getUserMyInfo(userToken).enqueue(new Callback<RespUserMyInfoModel>() {
            @Override
            public void onResponse(Call<RespUserMyInfoModel> call, Response<RespUserMyInfoModel> response) {

                // The body is read before the success check; it is only dereferenced inside the
                // isSuccessful branch.
                RespUserMyInfoModel myInfo = response.body();
                boolean bResult = false;

                showProgressBar(false);

                if (response.isSuccessful()) {
                    if (myInfo.header.resultCode == 0 && myInfo.data != null) {
                        // Set first so that the save, the crash-reporting setup and getData below
                        // all run without the error message being posted afterwards.
                        bResult = true;

                        UserMyInfoModel data = myInfo.data;

                        String text = data.toString();
                        LogUtil.log(HomeActivity.class, "getMyInfo", "수집된 사용자 정보 : " + text);

                        // 사용자 정보 저장
                        PrefUtil.setUserInfo(context, data);

                        // crashlytics 사용자 정보 설정
                        CrashUtil.load(context);

                        // Home data is loaded only after the user info is stored, so nickname and
                        // skin-type fields read later from preferences match this user.
                        getData();
                    } else {
                        LogUtil.log(HomeActivity.class, "getMyInfo", "실패처리필요");
                    }
                } else {
                    LogUtil.log(HomeActivity.class, "getMyInfo", "실패처리필요");
                }

                // A non-success HTTP status, a non-zero result code or missing data all lead here,
                // to the same retry layout as a transport failure.
                if(!bResult) {
                    String message = getString(R.string.error_network_state);
                    mDataReceiveHandler.obtainMessage(DataReceiveHandler.MSG_SERVER_ERROR, message).sendToTarget();
                }
            }

            @Override
            public void onFailure(Call<RespUserMyInfoModel> call, Throwable t) {
                showProgressBar(false);
                CrashUtil.log("내 정보 가져오기 실패", t);
                String message = getString(R.string.error_network_state);
                mDataReceiveHandler.obtainMessage(DataReceiveHandler.MSG_SERVER_ERROR, message).sendToTarget();
            }
        });
    }

}
