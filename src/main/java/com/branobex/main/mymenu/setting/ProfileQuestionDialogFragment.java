/*
 * Shows a bottom-sheet menu for the profile image with album, delete and cancel entries, and
 * reports the chosen entry to a caller-supplied listener. The caller must call
 * setMenuClickListener before the sheet is built, because setupDialog reads the stored permission
 * and image flags once to decide which entries are enabled. Album and delete each notify the
 * listener and then dismiss the sheet; cancel only dismisses.
 */
package com.branobex.main.mymenu.setting;

import android.app.Dialog;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.util.LogUtil;

public class ProfileQuestionDialogFragment extends BottomSheetDialogFragment {

	/**
	 * Tells the listener which entry was tapped.
	 */
	public enum Type {
		Album,			// 앨범 선택
		Delete,			// 삭제
	}

	public interface MenuClickListener {
		void onProfileImgMenuSelected(ProfileQuestionDialogFragment.Type type);
	}

	/**
	 * Set through setMenuClickListener; if they are left at the default false values, both album
	 * and delete start disabled.
	 */
	private boolean mExistProfileImg = false;
	private boolean mHasPermissions = false;

	private MenuClickListener mMenuClickListener = null;

	public ProfileQuestionDialogFragment() {}

	/**
	 * Only stores state that setupDialog reads later, so a call made after the sheet is built does
	 * not change which entries are enabled.
	 */
	public void setMenuClickListener(boolean existProfileImg, boolean hasPermissions, MenuClickListener listener) {
		mExistProfileImg = existProfileImg;
		mHasPermissions = hasPermissions;
		mMenuClickListener = listener;
	}

	@Override
	public void setupDialog(Dialog dialog, int style) {
		View contentView = View.inflate(getContext(), R.layout.submenu_profile, null);
		// Setting the content makes the bottom-sheet container the layout's parent; the next line
		// clears that parent's background so the layout's own background shows through.
		dialog.setContentView(contentView);
		((View) contentView.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

		contentView.findViewById(R.id.txt_cancel).setOnClickListener(view -> dismiss());

		TextView mTxtAlbum = contentView.findViewById(R.id.txt_gallery);
		mTxtAlbum.setOnClickListener(view -> {
			LogUtil.log(getClass(), "mTxtAlbum.setOnClickListener", "갤러리 선택");
			// With a null listener the tap still dismisses the sheet, so the sheet works without a
			// callback.
			if (mMenuClickListener != null) {
				mMenuClickListener.onProfileImgMenuSelected(Type.Album);
			}
            dismiss();
		});

        // Without the permissions the entry is disabled and greyed out, and a disabled view does
        // not deliver clicks to its listener.
        if (mHasPermissions) {
            mTxtAlbum.setEnabled(true);
            mTxtAlbum.setTextColor(Color.BLACK);
        } else {
            mTxtAlbum.setEnabled(false);
            mTxtAlbum.setTextColor(getResources().getColor(R.color.black_color_10));
        }

		TextView mTxtDelete = contentView.findViewById(R.id.txt_delete);
		mTxtDelete.setText(getString(R.string.action_delete));
		// Delete is offered only when a profile image exists; the error color marks it as
		// destructive.
		if (mExistProfileImg) {
			mTxtDelete.setTextColor(getResources().getColor(R.color.error_text_color));
			mTxtDelete.setEnabled(true);
		} else {
			mTxtDelete.setTextColor(getResources().getColor(R.color.black_color_10));
			mTxtDelete.setEnabled(false);
		}
		mTxtDelete.setOnClickListener(view -> {
			LogUtil.log(getClass(), "mTxtDelete.setOnClickListener", "삭제");
			if (mMenuClickListener != null) {
				mMenuClickListener.onProfileImgMenuSelected(Type.Delete);
			}
			dismiss();
		});
	}

}
