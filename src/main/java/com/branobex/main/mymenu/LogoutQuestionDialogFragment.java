/*
 * Bottom sheet that asks whether to log out, with a cancel option and a logout option. Choosing
 * logout notifies the registered MenuClickListener, if any, and both options then dismiss the
 * sheet.
 */
package com.branobex.main.mymenu;

import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.branobex.R;

public class LogoutQuestionDialogFragment extends BottomSheetDialogFragment {
    public enum Type {Logout}

    private MenuClickListener mMenuClickListener = null;

    public void setMenuClickListener(MenuClickListener listener) {
        mMenuClickListener = listener;
    }

    public interface MenuClickListener {
        void onLogoutSelected();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View view = View.inflate(getContext(), R.layout.submenu_logout, null);
        dialog.setContentView(view);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        params.getBehavior();

        ((View) view.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        view.findViewById(R.id.txt_cancel).setOnClickListener(v -> dismiss());
        // If no listener is set, the sheet still closes but nothing else happens.
        view.findViewById(R.id.txt_logout).setOnClickListener(v -> {
            if (mMenuClickListener != null) {
                mMenuClickListener.onLogoutSelected();
            }

            dismiss();
        });
    }
}
