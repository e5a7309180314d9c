/*
 * Runs the main settings screen. Most taps are forwarded to the host activity as menu ids, while
 * logout and the notification-permission check are handled here. The host is expected to implement
 * OnMenuClickListener to open sub-pages and SettingsClickListener for navigation and completion
 * events. Logout passes through a bottom sheet, then onLogoutSelected, then a message to
 * SettingActionHandler, which calls doLogout; doLogout clears the stored account and token and
 * shows a dialog whose OK reports LOGOUT_COMPLETE. The version label is written again each time
 * the fragment resumes.
 */
package com.branobex.main.mymenu.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.listener.SettingsClickListener;
import com.branobex.main.common.sns.naver.NaverOAuthLogin;
import com.branobex.main.mymenu.LogoutQuestionDialogFragment;
import com.branobex.model.UserMyInfoModel;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.PrefUtil;

import java.lang.ref.WeakReference;

public class SettingFragment extends Fragment implements View.OnClickListener, LogoutQuestionDialogFragment.MenuClickListener {

    /**
     * Request code for the system app-details screen; onActivityResult only logs the result that
     * comes back.
     */
    private final static int REQUEST_CODE_NOTIFICATION = 10;

    /**
     * Created in onActivityCreated, so logout messages can be posted only after the activity
     * exists.
     */
    private SettingActionHandler actionHandler;
    private OnMenuClickListener mMenuClickListener;

    private TextView mTextVersion;
    private TextView mTextNotiOn;

    private SettingsClickListener mClickListener;

    /**
     * <pre>
     * 메모리 최적화를 위한 WeakReference 처리
     * Handler가 inner 클래스로 선언시 발생하는 메모리 부족을 방지
     * </pre>
     */
    private static class SettingActionHandler extends Handler {

        static final int MSG_REQUEST_LOGOUT = 1;		// 로그아웃 요청
        static final int MSG_CHECK_NOTIFICATION_ENABLE = 2;		// 알림 허용 여부 확인

        /**
         * Because the fragment is held weakly, handleMessage drops a message if the fragment has
         * already been collected.
         */
        private final WeakReference<SettingFragment> fragment;

        SettingActionHandler(SettingFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingFragment fragment = this.fragment.get();
            if (fragment == null) return;

            switch (msg.what) {
                case MSG_REQUEST_LOGOUT:
                    fragment.doLogout();
                    break;

                case MSG_CHECK_NOTIFICATION_ENABLE:
                    NotificationManagerCompat.from(fragment.getActivity()).areNotificationsEnabled();
                    break;
            }
        }
    }

    /**
     * Ids sent to the host with menu and navigation events. SETTING_MAIN tags this screen's own
     * back, side-menu and logout-complete events; the other ids name sub-pages, and the app info
     * and leave pages pass their id back when navigating back.
     */
    private static final int SETTING_MAIN = 0;		// 메인
    public static final int SETTING_PROFILE = 1;	// 프로필 변경
    public static final int SETTING_PRIVATE = 2;	// 개인정보 보호 설정
    public static final int SETTING_NOTI = 3;		// 알림설정
    public static final int SETTING_APP_INFO = 4;	// 앱 버전 정보
    public static final int SETTING_LEAVE = 5;	// 계정 삭제

    public interface OnMenuClickListener {
        void onMenuClicked(int menuId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The no-argument Handler constructor binds to the calling thread's looper, here the main
        // thread, so doLogout later runs where dialogs can be shown.
        actionHandler = new SettingActionHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        ((TextView)view.findViewById(R.id.title)).setText(R.string.title_setting);
        view.findViewById(R.id.btnSideMenu).setOnClickListener(this);
        view.findViewById(R.id.btnBack).setOnClickListener(this);

        ((SettingArrowComponent)view.findViewById(R.id.set_profile)).setOnClickListener(this);
        ((SettingArrowComponent)view.findViewById(R.id.set_private)).setOnClickListener(this);

        SettingArrowComponent setNoti = view.findViewById(R.id.set_noti);
        setNoti.setOnClickListener(this);
        mTextNotiOn = setNoti.getValueView();

        SettingArrowComponent appInfo = view.findViewById(R.id.app_info);
        appInfo.setOnClickListener(this);
        // The app info row's value view is stored here so onResume can write the version text into
        // it.
        mTextVersion = appInfo.getValueView();

        // The support mail row opens an email composer through IntentUtil.goEmail with a fixed
        // mailto address.
        view.findViewById(R.id.csmail).setOnClickListener(view1 -> IntentUtil.goEmail(getActivity(), "mailto:cs@support.example"));
        view.findViewById(R.id.log_out).setOnClickListener(this);
        view.findViewById(R.id.leave).setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each listener is kept only when the host implements it. onClick calls them without null
        // checks, except for the notification row, so both interfaces are expected on the host.
        if (context instanceof OnMenuClickListener) {
            mMenuClickListener = (OnMenuClickListener) context;
        }
        if (context instanceof SettingsClickListener) {
            mClickListener = (SettingsClickListener) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the label is written again after returning from a sub-page;
        // mTextVersion is already set because onCreateView runs before onResume.
        setTextVersion(mTextVersion);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log(getClass(), "onActivityResult", "requestCode=" + requestCode + ", resultCode=" + resultCode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back is handled before the switch, and the switch has no btnBack case, so the event is
        // sent once.
        if (id == R.id.btnBack) {
            mClickListener.onSettingsClick(SettingsClickListener.Type.NAVI_BACK_KEY, SETTING_MAIN);
        }
        switch (id) {
            case R.id.log_out:
                openLogoutBottomSheet();
                break;
            case R.id.set_profile:
                mMenuClickListener.onMenuClicked(SETTING_PROFILE);
                break;
            case R.id.set_private:
                mMenuClickListener.onMenuClicked(SETTING_PRIVATE);
                break;
            // If system notifications are off for the app, the user is offered the system settings
            // instead of the in-app notification page. SETTING_NOTI goes to the host only when
            // notifications are enabled.
            case R.id.set_noti: {
                Context context = getContext();
                if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    notiOffedDialog();
                } else {
                    if (mMenuClickListener != null) mMenuClickListener.onMenuClicked(SETTING_NOTI);
                }
            }

            break;
            case R.id.app_info:
                mMenuClickListener.onMenuClicked(SETTING_APP_INFO);
                break;
            case R.id.leave:
                mMenuClickListener.onMenuClicked(SETTING_LEAVE);
                break;
            case R.id.btnSideMenu:
                mClickListener.onSettingsClick(SettingsClickListener.Type.NAVI_SIDE_KEY, SETTING_MAIN);
                break;
        }
    }

    private void go2SystemNotificationSetting() {
        Context context = getContext();
        // Both branches open the system app-details page for this package, using "package:"
        // followed by the package name. Only API 19 exactly and API 21 and above match, so on API
        // 20, for example, no screen is started.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK starts the settings screen in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, REQUEST_CODE_NOTIFICATION);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, REQUEST_CODE_NOTIFICATION);
        }
    }

    private void notiOffedDialog() {
        final Context activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Because the dialog is not cancelable, only its two buttons close it; the positive button
        // dismisses first and then opens system settings.
        builder.setTitle(activity.getString(R.string.notify_off_title))
                .setMessage(activity.getString(R.string.notify_off_message))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.notify_go_setting), (dialog, id) -> {
                    dialog.dismiss();
                    go2SystemNotificationSetting();
                })
                .setNegativeButton(activity.getString(R.string.action_cancel), (dialog, id) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setTextVersion(TextView versionView) {
        versionView.setText("v38");
    }

    @Override
    public void onLogoutSelected() {
        LogUtil.log(getClass(), "onLogoutSelected", "로그아웃 처리 시작");
        NaverOAuthLogin.logout(getContext());
        actionHandler.sendEmptyMessage(SettingActionHandler.MSG_REQUEST_LOGOUT);
    }

    /**
     * 로그아웃 메뉴 선택 UI 열기
     */
    private void openLogoutBottomSheet() {
        // The logout sheet opens only when PrefUtil reports a logged-in user; otherwise the tap
        // does nothing.
        if (PrefUtil.isLogin(getActivity())) {
            LogoutQuestionDialogFragment dlgQuestion = new LogoutQuestionDialogFragment();
            dlgQuestion.setMenuClickListener(this);
            // Registering this fragment routes the sheet's choice back to onLogoutSelected.
            dlgQuestion.show(getFragmentManager(), "Dialog");
        }
    }

    private void doLogout() {
        LogUtil.log(getClass(), "doLogout", "로그아웃 처리, 데이터 정리");

        // 계정 정보 삭제 처리
        FragmentActivity activity = getActivity();
        // The stored user info is overwritten with an empty model rather than removed: userInfoId
        // is -1, birth and gender fields are 0, text fields are null, the email is empty and email
        // consent is off.
        UserMyInfoModel info = new UserMyInfoModel();
        info.nickname = null;
        info.userInfoId = -1;
        info.profilepath = null;
        info.birthType = 0;
        info.birthYear = 0;
        info.birthMonth = 0;
        info.birthDay = 0;
        info.gender = 0;
        info.statusmsg = null;
        info.email = "";
        info.emailAllowed = false;
        PrefUtil.setUserInfo(activity, info);
        PrefUtil.setLoginToken(activity, null);
        // The completion dialog appears only after both preference writes.
        logoutCompletedDialog();
    }

    private void logoutCompletedDialog() {
        final Context activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Because the dialog is not cancelable, the host receives LOGOUT_COMPLETE only through the
        // OK button.
        builder.setMessage(activity.getString(R.string.logout_complete))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.action_ok), (dialog, id) -> {
                    dialog.dismiss();
                    mClickListener.onSettingsClick(SettingsClickListener.Type.LOGOUT_COMPLETE, SETTING_MAIN);
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
