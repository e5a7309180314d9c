/*
 * Shows two notification switches, one for content and one for events, filled first from stored
 * preferences and then from the state the server returns to getPushTokenState. Once that request
 * ends, ContentSwitchChangeListener sends each user toggle to updatePushSetting.
 * EventSwitchChangeListener asks for consent in a dialog before turning events on, and calls
 * updateEventSetting at once when they are turned off. Each update request takes its parameters
 * from checkParameter. Only a server result code of 0 leads to the topic subscribe or unsubscribe
 * through Utils and to storing the new state in preferences.
 */
package com.branobex.main.mymenu.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.listener.SettingsClickListener;
import com.branobex.model.TokenStateInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespNoDataModel;
import com.branobex.network.model.RespTokenStateInfoModel;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Notification settings screen with two switches. Stored preferences fill them first, then the
 * server's state replaces them. Change listeners are attached only after that request ends.
 */
public class SettingNotiFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the host activity implements SettingsClickListener; the back
     * button reports through it with SETTING_NOTI as the source screen.
     */
    private SettingsClickListener settingListener;
    /**
     * Made visible when a server request starts and hidden again in each of its callbacks;
     * showProgressBar checks it for null, so a call before onCreateView does nothing.
     */
    private ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SettingsClickListener)
            this.settingListener = (SettingsClickListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_noti, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.setting_notify));
        // The layout's shared header: the back button goes to onClick, and both side-menu controls
        // are hidden because this screen has no header action.
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        view.findViewById(R.id.btnSideMenuImg).setVisibility(View.GONE);
        view.findViewById(R.id.btnSideMenuText).setVisibility(View.GONE);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        SettingSwitchComponent compContent = (SettingSwitchComponent) view.findViewById(R.id.noti_contents);
        SettingSwitchComponent compEvent = (SettingSwitchComponent) view.findViewById(R.id.noti_event);
        Context context = getActivity();

        // No listener is attached yet, so these setChecked calls only fill the view and send
        // nothing to the server.
        compContent.setChecked(PrefUtil.getPushContentsState(context));
        compEvent.setChecked(PrefUtil.getPushAdState(context));
        // The switch listeners are attached when this request ends, in onResponse or onFailure.
        // Until then, toggling a switch changes only the view.
        getPushTokenState(compContent, compEvent);
        return view;
    }

    private void showProgressBar(boolean pIsShow) {
        if (progressBar != null)
            progressBar.setVisibility(pIsShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View pView) {
        // Only the back button is registered with this listener; any other id falls through the
        // switch and nothing happens.
        switch (pView.getId()) {
            case R.id.btnBack:
                settingListener.onSettingsClick(SettingsClickListener.Type.NAVI_BACK_KEY, SettingFragment.SETTING_NOTI);
                break;
        }
    }

    /**
     * Runs only after the server has accepted the content setting: it subscribes to or
     * unsubscribes from the "android" topic, then stores the state that the next onCreateView
     * prefills the content switch from.
     */
    private void setDefaultTopic(Activity activity, boolean pState) {
        String defaultTopic = "android";
        if (pState) {
            Utils.subscribeTopic(defaultTopic);
        } else {
            Utils.unsubscribeTopic(defaultTopic);
        }

        PrefUtil.setPushContentsState(activity, pState);
    }

    /**
     * The event counterpart of setDefaultTopic, for the "android_ads" topic and the ad preference;
     * it runs only after updateMarketingAllowed succeeds.
     */
    private void setEventTopic(Activity activity, boolean pState) {
        String ads_topic = "android_ads";
        if (pState) {
            Utils.subscribeTopic(ads_topic);
        } else {
            Utils.unsubscribeTopic(ads_topic);
        }

        PrefUtil.setPushAdState(activity, pState);
    }

    /**
     * Shown when the event switch has just been turned on, so the switch is already checked.
     * Agreeing sends that checked state to the server. Declining unchecks the switch, which fires
     * EventSwitchChangeListener again with false and, while the switch is shown, calls
     * updateEventSetting(false). setCancelable(false) forces the user to pick one of the two
     * buttons.
     */
    private void askReceiveEventTopicDialog(SettingSwitchComponent pButton) {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.setting_notify_event_ask))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.setting_notify_event_yes), (dialog, id) -> {

                    // 동의하면 서버에 업데이트
                    dialog.dismiss();
                    updateEventSetting(pButton.isChecked());
                })
                .setNegativeButton(activity.getString(R.string.setting_notify_event_no), (dialog, id) -> {
                    dialog.dismiss();
                    pButton.setChecked(false);
                })
        ;
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void agreeEventTopicDialog() {
        // Calendar.MONTH is zero-based: January gives 0, so month becomes 1. The string resource
        // takes year, month and day as its three format arguments.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String message = getString(R.string.setting_notify_event_agree, year, month, day);

        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.action_ok), (dialog, id) -> dialog.dismiss())
        ;
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * When checkParameter fails, this returns before any request is made, so neither switch
     * listener is attached while this view exists. Server values overwrite the switches but are
     * not written back to preferences here.
     */
    private void getPushTokenState(SettingSwitchComponent compContent, SettingSwitchComponent compEvent) {
        String[] parameters = checkParameter();
        if (parameters == null) {
            return;
        }
        final String loginToken = parameters[0];
        final String adIds = parameters[1];
        final String fcmToken = parameters[2];
        final Activity activity = getActivity();
        showProgressBar(true);
        ServerApiService.getApi().getPushTokenState(loginToken, adIds, fcmToken, Skin10Constants.DEVICE_TYPE).enqueue(new Callback<RespTokenStateInfoModel>() {
            @Override
            public void onResponse(Call<RespTokenStateInfoModel> call, Response<RespTokenStateInfoModel> response) {
                LogUtil.log(getClass(), call, response);
                showProgressBar(false);
                // A non-2xx status and a non-zero result code both show the same internal-error
                // alert, and the switches keep their preference values.
                if (!response.isSuccessful()) {
                    MessageUtil.showAlertDialog(activity, R.string.error_internal);
                } else if (response.body().header.resultCode != 0) {
                    MessageUtil.showAlertDialog(activity, R.string.error_internal);
                } else {
                    TokenStateInfo data = response.body().getData();
                    // Listeners are still unattached at this point, so these setChecked calls do
                    // not cause an update request.
                    compContent.setChecked(data.allowed);
                    compEvent.setChecked(data.marketingAllowed);

                    LogUtil.log(getClass(), "onResponse", "서버에서 받은 상태로 변경. allowed=" + data.allowed + ", marketingAllowed=" + data.marketingAllowed);
                }

                // Attached after the server values are applied, and also after an unsuccessful
                // response or a failed request, so the user can still toggle the switches.
                compContent.setOnCheckedChangeListener(new ContentSwitchChangeListener(compContent));
                compEvent.setOnCheckedChangeListener(new EventSwitchChangeListener(compEvent));
            }

            @Override
            public void onFailure(Call<RespTokenStateInfoModel> call, Throwable t) {
                showProgressBar(false);
                MessageUtil.showAlertDialog(activity, R.string.error_network_failed);
                compContent.setOnCheckedChangeListener(new ContentSwitchChangeListener(compContent));
                compEvent.setOnCheckedChangeListener(new EventSwitchChangeListener(compEvent));
            }
        });
    }

    /**
     * [!] caller 는 메인 thread 에서 호출함
     */
    private void updateEventSetting(boolean pState) {
        // Only the login token and the new state are sent to updateMarketingAllowed.
        // checkParameter still requires the ad id and the FCM token, and it aborts with its own
        // alert when either is missing.
        String[] parameters = checkParameter();
        if (parameters == null)
            return;
        final String loginToken = parameters[0];
        final String adIds = parameters[1];
        final String fcmToken = parameters[2];

        final Activity activity = getActivity();
        showProgressBar(true);
        ServerApiService.getApi().updateMarketingAllowed(loginToken, pState).enqueue(new Callback<RespNoDataModel>() {
            @Override
            public void onResponse(Call<RespNoDataModel> call, Response<RespNoDataModel> response) {
                LogUtil.log(getClass(), call, response);
                showProgressBar(false);
                // Returning here means the body is never read for a non-2xx response.
                if (!response.isSuccessful()) {
                    MessageUtil.showAlertDialog(activity, R.string.error_internal);
                    return;
                }

                if (response.body().header.resultCode == 0) {
                    // 성공
                    setEventTopic(activity, pState);
                    // The confirmation with today's date is shown only when consent is given,
                    // never when it is withdrawn, and only while the screen is still shown.
                    if (pState && isAdded()) {
                        // 동의했다면 다이얼로그를 보여줌
                        agreeEventTopicDialog();
                    }
                } else {
                    MessageUtil.showAlertDialog(activity, R.string.error_internal);
                }
            }

            @Override
            public void onFailure(Call<RespNoDataModel> call, Throwable t) {
                showProgressBar(false);
                MessageUtil.showAlertDialog(activity, R.string.error_network_failed);
            }
        });
    }

    /**
     * Reads the login token, ad id and FCM token from preferences in that order, and every caller
     * unpacks the array by that index. Only the ad id and the FCM token are checked for null, so a
     * null login token passes through. On failure this method shows the push-token alert itself,
     * so callers only need to return on null.
     */
    private String[] checkParameter() {
        Context context = getActivity();
        String loginToken = PrefUtil.getLoginToken(context);
        String adIds = PrefUtil.getAdId(context);
        String fcmToken = PrefUtil.getFcmToken(context);

        if (adIds == null || fcmToken == null) {
            MessageUtil.showAlertDialog(getActivity(), R.string.error_push_token);
            return null;
        }

        return new String[]{loginToken, adIds, fcmToken};
    }

    /**
     * 서버에 푸시 수신 상태를 업데이트하고, 성공하면 기본 토픽을 갱신한다.
     */
    private void updatePushSetting(boolean pState) {
        // Unlike updateEventSetting, this sends all three parameters plus the device type, and no
        // consent dialog comes before it.
        String[] parameters = checkParameter();
        if (parameters == null)
            return;
        final Activity activity = getActivity();
        final String loginToken = parameters[0];
        final String adIds = parameters[1];
        final String fcmToken = parameters[2];

        showProgressBar(true);
        ServerApiService.getApi().updatePushToken(loginToken, adIds, fcmToken, Skin10Constants.DEVICE_TYPE, pState).enqueue(new Callback<RespNoDataModel>() {
            @Override
            public void onResponse(Call<RespNoDataModel> call, Response<RespNoDataModel> response) {
                LogUtil.log(getClass(), call, response);
                showProgressBar(false);
                if (!response.isSuccessful()) {
                    MessageUtil.showAlertDialog(activity, R.string.error_internal);
                    return;
                }

                if (response.body().header.resultCode == 0) {
                    // 성공
                    setDefaultTopic(activity, pState);
                } else {
                    MessageUtil.showAlertDialog(activity, R.string.error_internal);
                }
            }

            @Override
            public void onFailure(Call<RespNoDataModel> call, Throwable t) {
                showProgressBar(false);
                MessageUtil.showAlertDialog(activity, R.string.error_network_failed);
            }
        });
    }

    /**
     * Attached only after the initial server request ends. From then on, every change of the
     * content switch made while the switch is on screen becomes an updatePushSetting call.
     */
    class ContentSwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
        private SettingSwitchComponent button;

        ContentSwitchChangeListener(SettingSwitchComponent pCompButton) {
            this.button = pCompButton;
        }

        @Override
        public void onCheckedChanged(CompoundButton pButtonView, boolean pIsChecked) {
            boolean current = button.isChecked();
            boolean isShown = pButtonView.isShown();
            LogUtil.log(ContentSwitchChangeListener.class, "onCheckedChanged", "isChecked : " + pIsChecked + ", current : " + current + ", isShown : " + isShown);
            // isShown is false when the view or any of its ancestors is not visible, or when the
            // view is not attached to a window, so changes made in that state send no request.
            if (pButtonView.isShown()) {
                updatePushSetting(pIsChecked);
            }
        }
    }

    /**
     * Handles on and off differently: turning the event switch on needs consent in
     * askReceiveEventTopicDialog before any request, while turning it off is sent straight away.
     */
    class EventSwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
        private SettingSwitchComponent button;

        EventSwitchChangeListener(SettingSwitchComponent pCompButton) {
            this.button = pCompButton;
        }

        @Override
        public void onCheckedChanged(CompoundButton pButtonView, boolean pIsChecked) {
            boolean current = button.isChecked();
            boolean isShown = pButtonView.isShown();
            LogUtil.log(EventSwitchChangeListener.class, "onCheckedChanged", "isChecked : " + pIsChecked + ", current : " + current + ", isShown : " + isShown);
            if (pButtonView.isShown()) {
                if (pIsChecked) {
                    // 동의함. 시작하려고 할때만.
                    askReceiveEventTopicDialog(button);
                } else {
                    // 취소함. 껐다면 서버에 상태를 업데이트 한다.
                    updateEventSetting(pIsChecked);
                }
            }
        }
    }
}
