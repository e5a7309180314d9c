/*
 * Runs the account-deletion screen. The user types a reason and confirms in a dialog, and the
 * fragment then calls the server's leaveUser API with the stored login token and the trimmed
 * reason. On a successful response with result code 0 it signs out of Naver, clears the stored
 * user info and token, and shows a completion dialog whose OK reports LEAVE_COMPLETE to the host.
 * Any other response, or a network failure, shows a toast instead. The host activity is expected
 * to implement SettingsClickListener for back and completion events.
 */
package com.branobex.main.mymenu.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.listener.SettingsClickListener;
import com.branobex.main.common.sns.naver.NaverOAuthLogin;
import com.branobex.model.UserMyInfoModel;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespNoDataModel;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingLeaveFragment extends Fragment implements View.OnClickListener {

	private SettingsClickListener mClickListener;

	public SettingLeaveFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_leave, container, false);
		((TextView)view.findViewById(R.id.title)).setText(getString(R.string.setting_leave));
		view.findViewById(R.id.btnBack).setOnClickListener(this);
		view.findViewById(R.id.btnSideMenuImg).setVisibility(View.GONE);
		view.findViewById(R.id.btnSideMenuText).setVisibility(View.GONE);

		final EditText editText = view.findViewById(R.id.leaveReasonEdit);
		editText.requestFocus();
		// 화면 표시 후 키보드 띄우기
		editText.postDelayed(() -> Utils.showIME(editText), 300);

		view.findViewById(R.id.text_del_complete).setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof SettingsClickListener) {
			mClickListener = (SettingsClickListener) context;
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Every tap first hides the keyboard. The focused view supplies the window token, and the
		// tapped view is used when nothing has focus.
		View focus = getActivity().getCurrentFocus();
		if (focus == null)
			focus = v;
		Utils.hideIME(getContext(), focus.getWindowToken());
		switch (id) {
			case R.id.btnBack:
				mClickListener.onSettingsClick(SettingsClickListener.Type.NAVI_BACK_KEY, SettingFragment.SETTING_LEAVE);
				break;
			case R.id.text_del_complete:
				showDeleteConfirmDialog();
				break;
			default:
				LogUtil.log(getClass(), "onClick", "id=" + id);
				break;
		}
	}

	private void showDeleteConfirmDialog() {
		final Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.setting_leave_confirm))
				.setCancelable(false)
				.setPositiveButton(activity.getString(R.string.action_ok), (dialog, id) -> {
					dialog.dismiss();
					// Deletion starts only after the user confirms; the dialog is dismissed before
					// the request begins.
					processLeave();

				})
				.setNegativeButton(activity.getString(R.string.setting_notify_event_no), (dialog, id) -> dialog.dismiss());
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showDeleteCompletedDialog() {
		final Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.setting_leave_confirm_complete))
				.setCancelable(false)
				.setPositiveButton(activity.getString(R.string.action_ok), (dialog, id) -> {
					dialog.dismiss();
					// The SETTING_LEAVE tag tells the host which page has finished.
					mClickListener.onSettingsClick(SettingsClickListener.Type.LEAVE_COMPLETE, SettingFragment.SETTING_LEAVE);
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void cleanSavedInfo() {
		FragmentActivity activity = getActivity();
		// Same reset as SettingFragment.doLogout, except that email and emailAllowed are left at
		// the model's defaults.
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
		PrefUtil.setUserInfo(activity, info);
		PrefUtil.setLoginToken(activity, null);
		showDeleteCompletedDialog();
	}

	/**
	 * As a non-static inner class it can call the outer fragment's getActivity, getString and
	 * cleanSavedInfo directly, alongside the weak reference it holds.
	 */
	class LeaveCallback implements Callback<RespNoDataModel> {
		private final WeakReference<SettingLeaveFragment> refFragment;
		private final ProgressBar progressBar;

		LeaveCallback(SettingLeaveFragment fragment, ProgressBar progressBar) {
			this.refFragment = new WeakReference<>(fragment);
			this.progressBar = progressBar;
		}

		@Override
		public void onResponse(Call<RespNoDataModel> call, Response<RespNoDataModel> response) {
			// 백 그라운드에서 동작시 프로세스를 종료하거나 종료시 처리를 하지 않음
			if (!isActive()) return;

			progressBar.setVisibility(View.GONE);
			Activity activity = refFragment.get().getActivity();
			LogUtil.log(getClass(), call, response);
			// Success needs an HTTP success, a body with a header, and result code 0; for example,
			// HTTP 200 with result code 1 ends in the error toast.
			if (response.isSuccessful() && response.body() != null && response.body().header != null && response.body().header.resultCode == 0) {
				NaverOAuthLogin.logoutAndDeleteToken(activity);
				cleanSavedInfo();
			} else {
				MessageUtil.showToast(activity, getString(R.string.error_internal));
			}
		}

		@Override
		public void onFailure(Call<RespNoDataModel> call, Throwable t) {
			// 백 그라운드에서 동작시 프로세스를 종료하거나 종료시 처리를 하지 않음
			if (!isActive()) return;

			progressBar.setVisibility(View.GONE);
			MessageUtil.showToast(refFragment.get().getActivity(), getString(R.string.error_network_failed));
		}

		/**
		 * Returns false when the host activity is gone or finishing, the weak reference has been
		 * cleared, or the fragment is detached or being removed; both callbacks then return
		 * without touching the UI.
		 */
		private boolean isActive() {
			if (getActivity() == null || getActivity().isFinishing()) return false;
			if (refFragment == null || refFragment.get() == null) return false;
			SettingLeaveFragment fragment = refFragment.get();
			return !(fragment.isDetached() || fragment.isRemoving());
		}

	}

	private void processLeave() {
		Activity activity = getActivity();
		// No request is sent when the activity is gone or no login token is stored.
		if (activity == null || activity.isFinishing()) return;

		String accessToken = PrefUtil.getLoginToken(activity);
		if (accessToken == null) return;

		// The progress bar stays visible until one of the callbacks hides it.
		ProgressBar progressBar = getView().findViewById(R.id.progressbar);
		progressBar.setVisibility(View.VISIBLE);

		String strReason = "";
		// If reading the edit text fails, the request goes out with the empty reason set above.
		try {
			EditText editText = getView().findViewById(R.id.leaveReasonEdit);
			strReason = editText.getText().toString().trim();
		} catch (Exception e) {
		}
		// The call runs asynchronously; LeaveCallback receives the progress bar so it can hide it
		// whether the call succeeds or fails.
		ServerApiService.getApi()
				.leaveUser(
						accessToken,
						strReason
				)
				.enqueue(new LeaveCallback(this, progressBar));
	}
}
