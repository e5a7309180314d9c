/*
 * Edits the user's gender, region, birth date and email opt-in, with each widget filled from
 * stored preferences. Each widget reports changes to onChanged, which enables the header's
 * side-menu text as a save button only when all fields are filled and at least one differs from
 * its stored value. Tapping that button runs updateProfile, which validates the input and sends it
 * with updateUserInfo. On success the returned user info is stored in preferences, and those
 * stored values become the new baseline that onChanged compares against.
 */
package com.branobex.main.mymenu.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.listener.SettingsClickListener;
import com.branobex.main.common.GenderRadioGroup;
import com.branobex.main.common.date.SettingDateSpinnerGroup;
import com.branobex.main.common.location.SettingLocationSpinner;
import com.branobex.main.join.DataChangeListener;
import com.branobex.model.LocationInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespUserMyInfoModel;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 성별, 주소지, 생년월일, 광고성 이메일(account)
 */
public class SettingPrivateFragment extends Fragment implements DataChangeListener {
    /**
     * The header's side-menu text, used as the save button; it starts disabled, and onChanged and
     * a successful save are the only places that change its enabled state.
     */
    private TextView completeTextView;
    private TextView emailTextView;
    private SettingDateSpinnerGroup dateSpinnerGroup;
    private SettingLocationSpinner locationSpinnerGroup;
    private GenderRadioGroup genderRadioGroup;
    private CheckBox emailCheck;
  private   ProgressBar progressBar;
  /**
   * Set in onAttach only if the host implements SettingsClickListener; goBack reports through it
   * with SETTING_PRIVATE as the source screen.
   */
  private   SettingsClickListener settingsClickListener;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_setting_private, container, false);
    ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.setting_private));
    view.findViewById(R.id.btnBack).setOnClickListener(v -> goBack());
    view.findViewById(R.id.btnSideMenuImg).setVisibility(View.GONE);

    completeTextView = (TextView) view.findViewById(R.id.btnSideMenuText);
    completeTextView.setOnClickListener(v -> updateProfile());
    completeTextView.setVisibility(View.VISIBLE);
    completeTextView.setEnabled(false);

    progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
    progressBar.setVisibility(View.GONE);

    emailTextView = (TextView) view.findViewById(R.id.settingEmailTextView);
    dateSpinnerGroup = (SettingDateSpinnerGroup) view.findViewById(R.id.settingBirthdayGroup);
    locationSpinnerGroup = (SettingLocationSpinner) view.findViewById(R.id.settingLocationGroup);
    genderRadioGroup = (GenderRadioGroup) view.findViewById(R.id.settingGenderGroup);
    emailCheck = (CheckBox) view.findViewById(R.id.settingMailCheck);

    // Prefilling runs before the listeners below are set, so filling the widgets does not trigger
    // onChanged.
    initUserProfile(getContext());
    // listener 설정
    dateSpinnerGroup.setDataChangeListener(this);
    locationSpinnerGroup.setDataChangeListener(this);
    genderRadioGroup.setDataChangeListener(this);
    emailCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
      onChanged(buttonView);
    });

    // 광고 수신여부 label 눌렀을때 체크가 되도록
    View emailCheckLabel = view.findViewById(R.id.settingMailCheckTextView);
    // Toggling from the label still goes through the checkbox listener above, so onChanged runs
    // exactly as for a direct tap.
    emailCheckLabel.setOnClickListener(v -> emailCheck.setChecked(!emailCheck.isChecked()));
    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof SettingsClickListener) {
      settingsClickListener = (SettingsClickListener) context;
    }
  }

  private void goBack() {
    settingsClickListener.onSettingsClick(SettingsClickListener.Type.NAVI_BACK_KEY, SettingFragment.SETTING_PRIVATE);
  }

  private void initUserProfile(Context pContext) {
    if (Utils.isEmptyString(PrefUtil.getEmail(pContext))) {
      emailTextView.setText(pContext.getString(R.string.setting_email_empty));
    } else {
      emailTextView.setText(PrefUtil.getEmail(pContext));
    }
    dateSpinnerGroup.setBirthday(PrefUtil.getBirthYear(pContext), PrefUtil.getBirthMonth(pContext), PrefUtil.getBirthDay(pContext));
    locationSpinnerGroup.setLocation(PrefUtil.getLoc1Code(pContext), PrefUtil.getLoc2Code(pContext));
    int gender = PrefUtil.getGender(pContext);
    genderRadioGroup.setRadioCheck(gender);
    emailCheck.setChecked(PrefUtil.getEmailAllowed(pContext));
  }

  @Override
  public void onChanged(View pView) {
    // Checks run in a fixed order. A missing date part or region disables the button first, as
    // does a chosen first region without a second. Next, any difference from preferences in date,
    // region code, gender or email opt-in enables it. With no difference the button is disabled.
    // For example, picking another year enables it, and picking the stored year again with nothing
    // else changed disables it.
    if (pView == null) {
      return;
    }

    Context context = getContext();
    if (dateSpinnerGroup.getYear() == null
        || dateSpinnerGroup.getMonth() == null
        || dateSpinnerGroup.getDay() == null) {
      completeTextView.setEnabled(false);
      return;
    }

    LocationInfo location1 = locationSpinnerGroup.getLocation1();
    LocationInfo location2 = locationSpinnerGroup.getLocation2();
    if (location1 == null || location2 == null) {
      completeTextView.setEnabled(false);
      return;
    }

    // 시/도를 선택한 경우 구/군을 선택해야만 한다.
    if (location1.code != 0 && location2.code == 0) {
      completeTextView.setEnabled(false);
      return;
    }

    // 그래도 안 바뀌었을 경우도 있기때문에 확인해야 한다~
    if (dateSpinnerGroup.getYear() != PrefUtil.getBirthYear(context)
        || dateSpinnerGroup.getMonth() != PrefUtil.getBirthMonth(context)
        || dateSpinnerGroup.getDay() != PrefUtil.getBirthDay(context)) {
      LogUtil.log(getClass(), "onChanged", "생년월일. " + dateSpinnerGroup);
      completeTextView.setEnabled(true);
      return;
    }

    // Both locations are non-null at this point; regions are compared by code only, and names are
    // never compared.
    if (location1 != null) {
      if ((location1.code != PrefUtil.getLoc1Code(context))) {
        completeTextView.setEnabled(true);
        return;
      }
    }

    if (location2 != null) {
      if ((location2.code != PrefUtil.getLoc2Code(context))) {
        completeTextView.setEnabled(true);
        return;
      }
    }

    if (genderRadioGroup.getCheckedRadio() != PrefUtil.getGender(context)) {
      completeTextView.setEnabled(true);
      return;
    }

    if (emailCheck.isChecked() != PrefUtil.getEmailAllowed(context)) {
      completeTextView.setEnabled(true);
      return;
    }

    completeTextView.setEnabled(false);
  }

  private void showProgressBar(boolean pIsShow) {
    if (progressBar != null) {
      progressBar.setVisibility(pIsShow ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Returns silently when the activity is gone or finishing, or when no login token is stored.
   * Missing widget values lead to a toast and a step back, whereas a future birth date only shows
   * an alert, with false passed, and keeps the screen open.
   */
  private void updateProfile() {
    Activity activity = getActivity();
    if (activity == null || activity.isFinishing()) {
      return;
    }
    String loginToken = PrefUtil.getLoginToken(activity);
    if (loginToken == null) {
      return;
    }

    LocationInfo location1 = locationSpinnerGroup.getLocation1();
    LocationInfo location2 = locationSpinnerGroup.getLocation2();
    if (location1 == null
        || location2 == null
        || dateSpinnerGroup.getYear() == null
        || dateSpinnerGroup.getMonth() == null
        || dateSpinnerGroup.getDay() == null) {
      MessageUtil.showToast(activity, getString(R.string.error_setting_private_data));
      goBack();
      return;
    }

    if (Utils.isFuture(dateSpinnerGroup.getYear(), dateSpinnerGroup.getMonth(), dateSpinnerGroup.getDay())) {
      MessageUtil.showAlertDialog(activity, R.string.error_birthday, false);
      return;
    }

    showProgressBar(true);
    // All fields go in one request, changed or not: gender, the three date parts, both region
    // codes with their names, and the email opt-in.
    ServerApiService.getApi().updateUserInfo(loginToken, genderRadioGroup.getCheckedRadio(), dateSpinnerGroup.getYear(),
        dateSpinnerGroup.getMonth(), dateSpinnerGroup.getDay(), location1.code, location1.name, location2.code, location2.name,
        emailCheck.isChecked()).enqueue(new Callback<RespUserMyInfoModel>() {
      @Override
      public void onResponse(Call<RespUserMyInfoModel> call, Response<RespUserMyInfoModel> response) {
        RespUserMyInfoModel userMyInfoModel = response.body();
        showProgressBar(false);
        // The user may have left the screen while the request was pending: its strings and the
        // back step belong to a screen that is gone.
        if (!isAdded()) {
          return;
        }
        if (response.isSuccessful()) {
          // Success needs both a zero result code and a non-null data body; a zero code with null
          // data takes the error branch.
          if (userMyInfoModel.header.resultCode == 0 && userMyInfoModel.data != null) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
              return;
            }

            // 성공한 경우 값을 갱신한다.
            PrefUtil.setUserInfo(activity, userMyInfoModel.data);
            completeTextView.setEnabled(false);
						MessageUtil.showToast(activity, getString(R.string.setting_private_changed));
          } else {
            MessageUtil.showToast(activity, getString(R.string.error_internal));
            goBack();
          }
        } else {
          // A non-2xx status shows a toast and leaves the screen, the same as a non-zero result
          // code or missing data.
          MessageUtil.showToast(activity, getString(R.string.error_internal));
          goBack();
        }
      }

      @Override
      public void onFailure(Call<RespUserMyInfoModel> call, Throwable t) {
        showProgressBar(false);
        if (!isAdded()) {
          return;
        }
        MessageUtil.showToast(activity, getString(R.string.error_network_failed));
        goBack();
      }
    });
  }
}
