/*
 * Runs a Naver OAuth sign-in and turns it into a session on the app's own server. The SDK button
 * reports to NaverLoginHandler, which fetches the user's profile with the access token.
 * NaverUserProfileCallback stores the id and token on the activity and posts MSG_LOGIN_SKIN10, so
 * loginSkin10 sends them to the server. On success the server token is saved, loadUserInfo stores
 * the user's details, the inherited uploadPushToken runs, and uploadPushTokenResult posts
 * MSG_GO_HOME. Server errors lead to an alert, to the join screen, or to a Naver logout.
 */
package com.branobex.main.join;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.ui.view.OAuthLoginButton;
import com.branobex.R;
import com.branobex.main.common.sns.naver.NaverOAuthLogin;
import com.branobex.network.NaverApiService;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespLoginModel;
import com.branobex.network.model.RespNaverUserProfileModel;
import com.branobex.network.model.RespUserMyInfoModel;
import com.branobex.template.CommonCallback;
import com.branobex.template.InstanceIdActivity;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

import static com.branobex.Skin10Constants.ERROR_LEAVED_USER;
import static com.branobex.Skin10Constants.ERROR_NOT_FOUND;
import static com.branobex.Skin10Constants.LOGIN_TYPE_NAVER;

public class LoginActivity extends InstanceIdActivity {
    private LoginHandler loginHandler;
    /**
     * Both fields are set by NaverUserProfileCallback before MSG_LOGIN_SKIN10 is posted, and
     * loginSkin10 and the join screen read them, so they hold the values from the latest profile
     * reply.
     */
    private String naverId;
    private String naverToken;

    private OAuthLogin naverLogin;
    private OAuthLoginButton naverLoginButton;
    private final OAuthLoginHandler naverLoginHandler = new NaverLoginHandler(this);

    /**
     * Runs UI steps posted from network callbacks. It is built in onCreate with the no-argument
     * Handler constructor, so it handles messages on that thread, and it drops them once the
     * activity is gone or finishing.
     */
    class LoginHandler extends Handler {
        static final int MSG_LOGIN_SKIN10 = 1;
        static final int MSG_ALERT = 2;
        static final int MSG_GO_HOME = 3;

        /**
         * A weak reference lets a queued message be dropped instead of keeping a closed activity
         * alive.
         */
        private final WeakReference<LoginActivity> refActivity;

        LoginHandler(LoginActivity activity) {
            refActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoginActivity activity = refActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            switch (msg.what) {
                case MSG_LOGIN_SKIN10:
                    activity.loginSkin10();
                    break;
                case MSG_ALERT:
                    MessageUtil.showAlertDialog(activity, msg.arg1, false);
                    break;
                case MSG_GO_HOME:
                    IntentUtil.goHomeUpdate(activity);
                    activity.finish();
                    break;
            }
        }
    }

    class NaverLoginHandler extends OAuthLoginHandler {
        private final WeakReference<LoginActivity> refActivity;

        NaverLoginHandler(LoginActivity activity) {
            refActivity = new WeakReference<>(activity);
        }

        @Override
        public void run(boolean success) {
            if (refActivity.get() == null || refActivity.get().isFinishing() || refActivity.get().isDestroyed()) {
                return;
            }

            final LoginActivity activity = refActivity.get();
            if (!success) {
                // A cancelled login shows no toast, and any other failure shows the SDK's error
                // description. Both cases then go to the home screen through IntentUtil.goHome.
                OAuthErrorCode e = activity.naverLogin.getLastErrorCode(activity);
                if (!"user_cancel".equals(e.getCode())) {
                    MessageUtil.showToast(activity, activity.getString(R.string.error_naver_login) + " (" + e.getDesc() + ")");
                }
                IntentUtil.goHome(activity);
            } else {
                // The token goes in an OAuth Bearer header. It is also handed to the callback,
                // because the activity stores it only when the profile arrives.
                final String naverToken = activity.naverLogin.getAccessToken(activity.getApplicationContext());
                NaverApiService.getApi().getUserProfile("Bearer " + naverToken)
                        .enqueue(new NaverUserProfileCallback(activity, activity.findViewById(R.id.progressbar), naverToken));
            }
        }
    }

    class NaverUserProfileCallback extends CommonCallback<LoginActivity, RespNaverUserProfileModel> {
        private final String naverToken;
        NaverUserProfileCallback(LoginActivity activity, ProgressBar progressBar, String naverToken) {
            super(activity, progressBar);
            this.naverToken = naverToken;
        }

        @Override
        protected Integer processResponse(boolean isSuccess, RespNaverUserProfileModel responseModel) {
            // A missing profile returns error_login_failed and posts nothing, so the server login
            // never starts.
            if (responseModel == null || responseModel.response == null) {
                return R.string.error_login_failed;
            }
            final LoginActivity activity = refActivity.get();
            activity.naverId = responseModel.response.id;
            activity.naverToken = naverToken;
            // The server login is posted through loginHandler instead of being called here, so it
            // runs only if the activity is still alive when the message is handled.
            activity.loginHandler.obtainMessage(LoginHandler.MSG_LOGIN_SKIN10).sendToTarget();
            return null;
        }
    }

    class UserInfoCallback extends CommonCallback<LoginActivity, RespUserMyInfoModel> {
        UserInfoCallback(LoginActivity activity, ProgressBar progressBar) {
            super(activity, progressBar);
        }

        @Override
        protected Integer processResponse(boolean isSuccess, RespUserMyInfoModel model) {
            if (model == null || model.data == null) {
                return R.string.error_get_userinfo_failed;
            }
            PrefUtil.setUserInfo(refActivity.get().getApplicationContext(), model.data);

            final LoginActivity activity = refActivity.get();
            // The upload uses the server login token that process200 saved, and its outcome comes
            // back through uploadPushTokenResult.
            activity.uploadPushToken(PrefUtil.getLoginToken(activity));
            return null;
        }
    }

    class Skin10LoginCallback extends CommonCallback<LoginActivity, RespLoginModel> {
        Skin10LoginCallback(LoginActivity activity, ProgressBar progressBar) {
            super(activity, progressBar);
        }

        private void process200(LoginActivity activity, RespLoginModel model) {
            // A missing part of the body, or a non-zero header resultCode, counts as a failed
            // login even when the HTTP reply succeeded.
            if (model == null || model.header == null || model.header.resultCode != 0 || model.data == null || model.data.token == null) {
                activity.loginHandler.obtainMessage(LoginHandler.MSG_ALERT, R.string.error_login_failed, 0).sendToTarget();
                return;
            }
            // The token is saved first because loadUserInfo reads it back from preferences instead
            // of taking it as an argument.
            PrefUtil.setLoginToken(activity, model.data.token);
            activity.loadUserInfo();
        }

        @Override
        public void onResponse(Call<RespLoginModel> call, Response<RespLoginModel> response) {
            final LoginActivity activity = refActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // This override replaces the parent's onResponse, so every HTTP reply is dispatched
            // here. A 2xx reply goes to process200, and other codes are sorted by
            // Utils.getResponseErrorCode.
            if (response.isSuccessful()) {
                process200(activity, response.body());
            } else {
                switch (Utils.getResponseErrorCode(response)) {
                    case -2: //네트워크에러
                        activity.naverLogin.disableSimpleLoginActivity();
                        activity.loginHandler.obtainMessage(LoginHandler.MSG_ALERT, R.string.error_network_failed, 0).sendToTarget();
                        break;

                    case ERROR_NOT_FOUND: //회원가입 필요
                        // An unregistered user goes to the join screen with the Naver id and token
                        // gathered earlier.
                        IntentUtil.goJoin(activity, activity.naverId, activity.naverToken);
                        activity.finish();
                        break;

                    case ERROR_LEAVED_USER:
                        // A user who has left is logged out of Naver, with the token deleted,
                        // before the alert is shown.
                        NaverOAuthLogin.logoutAndDeleteToken(activity);
                        activity.loginHandler.obtainMessage(LoginHandler.MSG_ALERT, R.string.error_login_leave, 0).sendToTarget();
                        break;

                    default:
                        activity.naverLogin.disableSimpleLoginActivity();
                        activity.loginHandler.obtainMessage(LoginHandler.MSG_ALERT, R.string.error_login_failed, 0).sendToTarget();
                        break;
                }
            }
        }

        /**
         * Reports no error id, because the onResponse above handles every reply without calling
         * the parent's version.
         */
        @Override
        protected Integer processResponse(boolean isSuccess, RespLoginModel responseModel) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //네이버 로그인 초기화
        loginHandler = new LoginHandler(this);
        naverLogin = NaverOAuthLogin.getInstance(this);
        naverLoginButton = findViewById(R.id.naver_login_button);
        naverLoginButton.setOAuthLoginHandler(naverLoginHandler);

        LoginActivity context = this;
        findViewById(R.id.login_contact).setOnClickListener(v -> IntentUtil.goEmail(context, "mailto:help@contact.example"));
        findViewById(R.id.login_nologin).setOnClickListener(v -> IntentUtil.goHome(context));
        // The visible custom button forwards its click to the SDK button, which starts the SDK
        // login and its handler.
        findViewById(R.id.naver_fake_button).setOnClickListener(v -> naverLoginButton.performClick());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar is hidden while this screen is in the foreground, and onStop shows it
        // again.
        Utils.hideStatusBar(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.showStatusBar(this);
    }

    @Override
    protected void uploadPushTokenResult(boolean success) {
        LogUtil.log(getClass(), "uploadPushTokenResult", "success=" + success);
        // Guards against the callback arriving before onCreate has created the handler. The result
        // is only logged, and home is opened whether the upload succeeded or failed.
        if (loginHandler != null) {
            loginHandler.obtainMessage(LoginHandler.MSG_GO_HOME).sendToTarget();
        }
    }

    private void loginSkin10() {
        // Sends the values saved from the profile reply, which the MSG_LOGIN_SKIN10 ordering
        // guarantees are already set.
        Call<RespLoginModel> request = ServerApiService.getApi().login(LOGIN_TYPE_NAVER, naverId, naverToken);
        request.enqueue(new Skin10LoginCallback(this, findViewById(R.id.progressbar)));
    }

    private void loadUserInfo() {
        String token = PrefUtil.getLoginToken(getApplicationContext());
        ServerApiService.getApi().getUserMyInfo(token)
                .enqueue(new UserInfoCallback(this, findViewById(R.id.progressbar)));
    }
}
