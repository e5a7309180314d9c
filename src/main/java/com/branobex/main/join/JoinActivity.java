/*
 * Collects the sign-up form, sends it to the server and, once it succeeds, chains three
 * asynchronous steps. Every input reports changes to onChanged, which reruns isFilled to enable or
 * disable the join button. join checks the form again, validates nickname and birthday, makes sure
 * an adId exists, then calls signup4. SignupCallback stores the login token and starts
 * loadUserInfo, and UserInfoCallback saves the info and calls uploadPushToken, whose result
 * arrives in uploadPushTokenResult and opens home. Failures before the token is stored go to
 * showJoinError, which re-enables the button; failures after it still go home.
 */
package com.branobex.main.join;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.branobex.R;
import com.branobex.main.common.FullWebActivity;
import com.branobex.main.common.GenderRadioGroup;
import com.branobex.main.common.date.JoinDateSpinnerGroup;
import com.branobex.main.common.location.SettingLocationSpinner;
import com.branobex.model.LocationInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespLoginModel;
import com.branobex.network.model.RespUserMyInfoModel;
import com.branobex.template.CommonCallback;
import com.branobex.template.InstanceIdActivity;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

import static com.branobex.Skin10Constants.DEVICE_TYPE;
import static com.branobex.Skin10Constants.ERROR_INVALID_NICKNAME;
import static com.branobex.Skin10Constants.ERROR_USED_NICKNAME;
import static com.branobex.Skin10Constants.LOGIN_TYPE_NAVER;

/**
 * Sign-up for a Naver user the server does not know yet. LoginActivity passes the Naver id and
 * access token (extras naver_id, naver_token); they become the login id and password of the new
 * account. The join button is enabled once nickname, gender, birthday, region (a chosen top-level
 * region needs its sub-region) and the required consent are filled in. After sign-up the login
 * token is stored, the user's info is loaded and the push token uploaded, then home opens, as
 * after a login.
 */
public class JoinActivity extends InstanceIdActivity implements DataChangeListener {
    private String naverId;
    private String naverToken;

    private EditText nicknameEdit;
    private GenderRadioGroup genderRadioGroup;
    private JoinDateSpinnerGroup dateSpinnerGroup;
    private SettingLocationSpinner locationSpinnerGroup;
    private CheckBox allowedCheck;
    private CheckBox marketingCheck;
    private CheckBox emailCheck;
    private View completeButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        // Either extra may be absent and then reads as null; the check at the end of onCreate
        // reacts to that.
        naverId = getIntent().getStringExtra("naver_id");
        naverToken = getIntent().getStringExtra("naver_token");

        progressBar = findViewById(R.id.progressbar);
        // Hidden until join sends its request, and hidden again on every outcome.
        progressBar.setVisibility(View.GONE);

        nicknameEdit = findViewById(R.id.joinNicknameEdit);
        genderRadioGroup = findViewById(R.id.joinGenderGroup);
        dateSpinnerGroup = findViewById(R.id.joinBirthdayGroup);
        locationSpinnerGroup = findViewById(R.id.joinLocationGroup);
        allowedCheck = findViewById(R.id.joinAllowedCheck);
        marketingCheck = findViewById(R.id.joinMarketingCheck);
        emailCheck = findViewById(R.id.joinEmailCheck);
        completeButton = findViewById(R.id.joinCompleteButton);

        final JoinActivity activity = this;
        findViewById(R.id.joinTermsText).setOnClickListener(v -> IntentUtil.goTitleWebView(activity, FullWebActivity.VIEW_TERMS));
        findViewById(R.id.joinPrivacyText).setOnClickListener(v -> IntentUtil.goTitleWebView(activity, FullWebActivity.VIEW_PRIVACY));
        // join checks isFilled itself, so a tap while the form is incomplete does nothing.
        completeButton.setOnClickListener(v -> activity.join());

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged is used, so each edit to the nickname re-evaluates the
                // button.
                activity.onChanged(nicknameEdit);
            }
        });
        genderRadioGroup.setDataChangeListener(this);
        dateSpinnerGroup.setDataChangeListener(this);
        // The region group also calls onChanged when a sub-region list arrives from the server,
        // which is what lets the button enable after that asynchronous load.
        locationSpinnerGroup.setDataChangeListener(this);
        // Only the required consent gets a listener; the marketing and email boxes do not take
        // part in isFilled.
        allowedCheck.setOnCheckedChangeListener((buttonView, isChecked) -> activity.onChanged(buttonView));

        // Sets the button's state before any input changes; onChanged ignores its argument, so
        // passing the button itself is harmless.
        onChanged(completeButton);

        // Without the Naver account there is nothing to sign up with.
        if (Utils.isEmptyString(naverId) || Utils.isEmptyString(naverToken)) {
            // The alert leaves the activity open; nothing here finishes it.
            MessageUtil.showAlertDialog(this, R.string.error_login_failed);
        }
    }

    @Override
    public void onChanged(View view) {
        // The view argument is ignored; the whole form is checked again on each change.
        completeButton.setEnabled(isFilled());
    }

    private boolean isFilled() {
        if (nicknameEdit.getText().toString().trim().isEmpty()) {
            return false;
        }
        // -1 is taken to mean that no gender is checked.
        if (genderRadioGroup.getCheckedRadio() == -1) {
            return false;
        }
        if (dateSpinnerGroup.getYear() == null || dateSpinnerGroup.getMonth() == null || dateSpinnerGroup.getDay() == null) {
            return false;
        }
        LocationInfo location1 = locationSpinnerGroup.getLocation1();
        LocationInfo location2 = locationSpinnerGroup.getLocation2();
        // Either region reads null while its list has not loaded; after a new top-level choice the
        // sub-region list is cleared until the answer arrives, so the button stays disabled
        // meanwhile.
        if (location1 == null || location2 == null) {
            return false;
        }
        // Region is optional but must be complete: label and label (codes 0 and 0) pass, a chosen
        // top-level region with the sub-region still on its label (for example 11 and 0) fails.
        if (location1.code != 0 && location2.code == 0) {
            return false;
        }
        return allowedCheck.isChecked();
    }

    private void showProgressBar(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void join() {
        if (!isFilled()) {
            return;
        }

        String nickname = nicknameEdit.getText().toString().trim();
        // This is the client's own check; the server can still refuse the nickname, which
        // showJoinError reports.
        if (!Utils.isValidNickname(nickname)) {
            MessageUtil.showAlertDialog(this, R.string.error_join_nickname, false);
            return;
        }

        // isFilled has already ruled out null for all three, so the unboxing here cannot throw.
        int year = dateSpinnerGroup.getYear();
        int month = dateSpinnerGroup.getMonth();
        int day = dateSpinnerGroup.getDay();
        if (Utils.isFuture(year, month, day)) {
            MessageUtil.showAlertDialog(this, R.string.error_birthday, false);
            return;
        }

        // A random UUID is stored when no adId exists, because the request below and the later
        // token upload read it from preferences, and onNewToken skips its upload while it is
        // empty.
        if (Utils.isEmptyString(PrefUtil.getAdId(this))) {
            PrefUtil.setAdId(this, UUID.randomUUID().toString());
        }

        // Code 0 is the spinner's label, so no name goes with it.
        LocationInfo location1 = locationSpinnerGroup.getLocation1();
        LocationInfo location2 = locationSpinnerGroup.getLocation2();
        String location1Name = location1.code == 0 ? null : location1.name;
        String location2Name = location2.code == 0 ? null : location2.name;

        showProgressBar(true);
        // Disabled while the request is in flight so a second tap cannot send a second sign-up.
        completeButton.setEnabled(false);
        // No email is asked for here; birthType 0 is the solar calendar.
        ServerApiService.getApi().signup4(LOGIN_TYPE_NAVER, naverId, naverToken, null, nickname,
                genderRadioGroup.getCheckedRadio(), year, month, day, 0,
                location1.code, location1Name, location2.code, location2Name,
                PrefUtil.getAdId(this), PrefUtil.getFcmToken(this), DEVICE_TYPE,
                allowedCheck.isChecked(), marketingCheck.isChecked(), emailCheck.isChecked())
                .enqueue(new SignupCallback(this));
    }

    /**
     * Shows the message for a failed sign-up and lets the user try again.
     */
    private void showJoinError(int resultCode) {
        showProgressBar(false);
        // Restored from the current form, so the user can correct the input and try again.
        completeButton.setEnabled(isFilled());
        switch (resultCode) {
            case ERROR_USED_NICKNAME:
                MessageUtil.showAlertDialog(this, R.string.error_nickname_already_used, false);
                break;
            case ERROR_INVALID_NICKNAME:
                MessageUtil.showAlertDialog(this, R.string.error_nickname_invalid, false);
                break;
            // -2 is what SignupCallback.onFailure passes for a request that never got an answer;
            // -1 for a malformed body falls to the default message.
            case -2:
                MessageUtil.showAlertDialog(this, R.string.error_network_failed, false);
                break;
            default:
                MessageUtil.showAlertDialog(this, R.string.error_internal, false);
                break;
        }
    }

    private void loadUserInfo() {
        // Reads back the login token that SignupCallback has just stored.
        ServerApiService.getApi().getUserMyInfo(PrefUtil.getLoginToken(this)).enqueue(new UserInfoCallback(this));
    }

    @Override
    protected void uploadPushTokenResult(boolean success) {
        // The outcome is only logged; home opens whether or not the upload succeeded.
        LogUtil.log(getClass(), "uploadPushTokenResult", "success=" + success);
        // The upload can answer after the user has left this screen, and then nothing more is
        // done.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        showProgressBar(false);
        IntentUtil.goHomeUpdate(this);
        finish();
    }

    private void goHomeWithoutUserInfo() {
        showProgressBar(false);
        MessageUtil.showToast(this, getString(R.string.error_get_userinfo_failed));
        IntentUtil.goHomeUpdate(this);
        finish();
    }

    /**
     * A static nested class that reaches the activity only through refActivity, and only after
     * isActive() returns true.
     */
    static class SignupCallback extends CommonCallback<JoinActivity, RespLoginModel> {
        SignupCallback(JoinActivity activity) {
            super(activity, null);
        }

        @Override
        public void onResponse(Call<RespLoginModel> call, Response<RespLoginModel> response) {
            if (!isActive()) {
                return;
            }
            JoinActivity activity = refActivity.get();

            // An HTTP error status is turned into a result code by Utils.getResponseErrorCode
            // before being shown.
            if (!response.isSuccessful()) {
                activity.showJoinError(Utils.getResponseErrorCode(response));
                return;
            }
            RespLoginModel model = response.body();
            if (model == null || model.header == null || model.header.resultCode != 0) {
                // A missing body or header maps to -1, the generic message; a non-zero resultCode
                // such as ERROR_USED_NICKNAME is passed through as it is.
                activity.showJoinError(model == null || model.header == null ? -1 : model.header.resultCode);
                return;
            }
            // A success header without a token cannot log the user in, so it counts as a failure.
            if (model.data == null || model.data.token == null) {
                activity.showJoinError(-1);
                return;
            }

            // Stored first, because loading the user's info reads it back.
            PrefUtil.setLoginToken(activity, model.data.token);
            // From here on the account exists, so later failures no longer return to the form.
            activity.loadUserInfo();
        }

        @Override
        public void onFailure(Call<RespLoginModel> call, Throwable t) {
            LogUtil.log(getClass(), "onFailure", "signup4 실패", t);
            if (isActive()) {
                // -2 selects the network-failure message in showJoinError.
                refActivity.get().showJoinError(-2);
            }
        }

        @Override
        protected Integer processResponse(boolean isSuccessful, RespLoginModel body) {
            return null;
        }
    }

    /**
     * The account exists once sign-up succeeded, so a failure here still goes home, logged in,
     * after a toast.
     */
    static class UserInfoCallback extends CommonCallback<JoinActivity, RespUserMyInfoModel> {
        UserInfoCallback(JoinActivity activity) {
            super(activity, null);
        }

        @Override
        public void onResponse(Call<RespUserMyInfoModel> call, Response<RespUserMyInfoModel> response) {
            if (!isActive()) {
                return;
            }
            JoinActivity activity = refActivity.get();

            RespUserMyInfoModel model = response.body();
            // A failed status, missing body or missing data all go home with a toast instead of
            // showing an error.
            if (!response.isSuccessful() || model == null || model.data == null) {
                activity.goHomeWithoutUserInfo();
                return;
            }

            PrefUtil.setUserInfo(activity.getApplicationContext(), model.data);
            // uploadPushToken belongs to InstanceIdActivity; its result comes back through
            // uploadPushTokenResult, which opens home.
            activity.uploadPushToken(PrefUtil.getLoginToken(activity));
        }

        @Override
        public void onFailure(Call<RespUserMyInfoModel> call, Throwable t) {
            LogUtil.log(getClass(), "onFailure", "getUserMyInfo 실패", t);
            if (isActive()) {
                refActivity.get().goHomeWithoutUserInfo();
            }
        }

        @Override
        protected Integer processResponse(boolean isSuccessful, RespUserMyInfoModel body) {
            return null;
        }
    }
}
