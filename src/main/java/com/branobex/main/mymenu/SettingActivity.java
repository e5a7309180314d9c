/*
 * Hosts the settings area as one activity that swaps fragments in a single container. onCreate
 * shows the root list. A pick from that list arrives through onMenuClicked, which records the
 * screen in mCurrentMenu and lets replaceFragment build the matching fragment. Back returns a
 * sub-screen to the root and only leaves the activity from the root, whether it comes from the
 * system key, btnBack or a fragment's NAVI_BACK_KEY event. A PROFILE_UPDATED event sets a flag
 * that becomes the activity result on leaving.
 */
package com.branobex.main.mymenu;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.listener.SettingsClickListener;
import com.branobex.main.mymenu.setting.SettingAppInfoFragment;
import com.branobex.main.mymenu.setting.SettingFragment;
import com.branobex.main.mymenu.setting.SettingLeaveFragment;
import com.branobex.main.mymenu.setting.SettingNotiFragment;
import com.branobex.main.mymenu.setting.SettingPrivateFragment;
import com.branobex.main.mymenu.setting.SettingProfileFragment;
import com.branobex.util.IntentUtil;
import com.branobex.util.Utils;

/**
 * 내 메뉴 > 설정
 */

public class SettingActivity extends AppCompatActivity
        implements View.OnClickListener, SettingFragment.OnMenuClickListener, SettingsClickListener {

    /**
     * Screen ids for the settings area. mCurrentMenu always holds one of them: 0 is the root list,
     * and any other value is a single sub-screen directly below it.
     */
    private static final int MENU_SETTING = 0;
    private static final int MENU_SETTING_PROFILE = 1;
    private static final int MENU_SETTING_PRIVATE = 2;
    private static final int MENU_SETTING_NOTI = 3;
    private static final int MENU_SETTING_APP_INFO = 4;
    private static final int MENU_SETTING_LEAVE = 5;

    /**
     * Starts at the root, matching the SettingFragment that onCreate places.
     */
    private int mCurrentMenu = 0;
    /**
     * Set only by a PROFILE_UPDATED event and read when the activity closes from the root, so a
     * profile change made on any sub-screen reaches the caller.
     */
    private boolean mProfileUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.showStatusBar(this);

        setContentView(R.layout.activity_mymenu_setting);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The first root fragment is placed without custom animations, unlike later returns to the
        // root through replaceFragment.
        ft.replace(R.id.menu_container, new SettingFragment());
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard before the activity is paused; with no focused view there is no
        // window token, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) Utils.hideIME(this, view.getWindowToken());
    }

    @Override
    public void onBackPressed() {

        // From a sub-screen, back rebuilds the root and skips super, so the activity stays open.
        // Example: on the notification screen (3), back sets 0 and shows SettingFragment; a second
        // back takes the else branch and closes.
        if (mCurrentMenu > 0) {
            mCurrentMenu = MENU_SETTING;
            replaceFragment();
        }
        else {
            // The result code is set only when a profile update happened; otherwise nothing is set
            // here.
            if (mProfileUpdated) setResult(Skin10Constants.RESULT_PROFILE_UPDATE_DONE);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The on-screen back button goes through onBackPressed so it follows the same
            // sub-screen or root rule as the system key.
            case R.id.btnBack: onBackPressed(); break;
        }
    }

    private void go2Main() {
        // After logout or leave, the home screen is opened and this activity finishes, so back
        // cannot return to it.
        IntentUtil.goHomeUpdate(this);
        finish();
    }

    private void go2Side() {
        // Unlike go2Main, this does not finish, so settings stay behind the side menu.
        IntentUtil.goMenuSide(SettingActivity.this);
    }

    @Override
    public void onSettingsClick(SettingsClickListener.Type type, int position) {

        switch (type) {
            case NAVI_BACK_KEY: onBackPressed(); break;
            case NAVI_SIDE_KEY: go2Side(); break;
            case LOGOUT_COMPLETE: case LEAVE_COMPLETE: go2Main(); break;
            case PROFILE_UPDATED:
                // Only the flag changes here; it takes effect when the activity closes from the
                // root.
                mProfileUpdated = true;
                break;
        }
    }

    @Override
    public void onMenuClicked(int menu) {

        // An id outside 1..5 leaves mCurrentMenu unchanged, but the fragment for the current menu
        // is still rebuilt below.
        switch (menu) {
            case MENU_SETTING_PROFILE: mCurrentMenu = MENU_SETTING_PROFILE; break;
            case MENU_SETTING_PRIVATE: mCurrentMenu = MENU_SETTING_PRIVATE; break;
            case MENU_SETTING_NOTI: mCurrentMenu = MENU_SETTING_NOTI; break;
            case MENU_SETTING_APP_INFO: mCurrentMenu = MENU_SETTING_APP_INFO; break;
            case MENU_SETTING_LEAVE: mCurrentMenu = MENU_SETTING_LEAVE; break;
        }

        replaceFragment();
    }

    private void replaceFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // No transaction is added to the back stack, so the system back key never pops fragments.
        // Navigation depends entirely on mCurrentMenu and onBackPressed. Returning to the root
        // scales in and slides out to the right. Opening a sub-screen slides in from the right.
        switch (mCurrentMenu) {
            case MENU_SETTING:
                ft.setCustomAnimations(R.anim.scale_in, R.anim.translate_out_right);
                ft.replace(R.id.menu_container, new SettingFragment());
                break;
            case MENU_SETTING_PROFILE:
                ft.setCustomAnimations(R.anim.translate_in_right, R.anim.scale_out_faster);
                ft.replace(R.id.menu_container, new SettingProfileFragment());
                break;
            case MENU_SETTING_PRIVATE:
                ft.setCustomAnimations(R.anim.translate_in_right, R.anim.scale_out_faster);
                ft.replace(R.id.menu_container, new SettingPrivateFragment());
                break;
            case MENU_SETTING_NOTI:
                ft.setCustomAnimations(R.anim.translate_in_right, R.anim.scale_out_faster);
                ft.replace(R.id.menu_container, new SettingNotiFragment());
                break;
            case MENU_SETTING_APP_INFO:
                ft.setCustomAnimations(R.anim.translate_in_right, R.anim.scale_out_faster);
                ft.replace(R.id.menu_container, new SettingAppInfoFragment());
                break;
            case MENU_SETTING_LEAVE:
                ft.setCustomAnimations(R.anim.translate_in_right, R.anim.scale_out_faster);
                ft.replace(R.id.menu_container, new SettingLeaveFragment());
                break;
        }
        ft.commit();
    }
}
