/*
 * Shows the app information screen with a version label, an open-source license entry and a back
 * button, and routes taps on the last two. The host activity is expected to implement
 * SettingsClickListener: back taps go to it tagged with SETTING_APP_INFO, so the host knows which
 * settings page is being left. The progress bar is hidden on creation and nothing in this class
 * shows it again.
 */
package com.branobex.main.mymenu.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.listener.SettingsClickListener;
import com.branobex.util.IntentUtil;

public class SettingAppInfoFragment extends Fragment implements View.OnClickListener {

	private SettingsClickListener mClickListener;
	private ProgressBar mProgressBar;

	public SettingAppInfoFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_app_info, container, false);
		((TextView)view.findViewById(R.id.title)).setText(getString(R.string.setting_info_app));
		view.findViewById(R.id.btnBack).setOnClickListener(this);
		view.findViewById(R.id.btnSideMenuImg).setVisibility(View.GONE);
		view.findViewById(R.id.btnSideMenuText).setVisibility(View.GONE);

		((TextView)view.findViewById(R.id.text_app_version)).setText("v38");
		mProgressBar = view.findViewById(R.id.progressbar);
		mProgressBar.setVisibility(View.GONE);

		((SettingArrowComponent)view.findViewById(R.id.open_source_license)).setOnClickListener(this);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The listener is kept only when the host implements SettingsClickListener; the back case
		// in onClick calls it without a check, so it relies on that host type.
		if (context instanceof SettingsClickListener) {
			mClickListener = (SettingsClickListener) context;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.open_source_license:
				// The license row opens a web view screen through IntentUtil.
				IntentUtil.goTitleWebView(getActivity(), 3);
				break;
			case R.id.btnBack: {
				mClickListener.onSettingsClick(SettingsClickListener.Type.NAVI_BACK_KEY, SettingFragment.SETTING_APP_INFO);
			}
                break;
		}
	}
}
