/*
 * Shows the writer's menu for a post as a bottom sheet. setMenuClickListener stores the post and
 * listener, setupDialog inflates the sheet and wires its three buttons, and select sends the
 * chosen menu on and closes the sheet.
 */
package com.branobex.main.post.community.submenu;

import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.branobex.R;
import com.branobex.listener.ItemMenuClickListener;
import com.branobex.main.post.community.listener.CommunityActionListener;
import com.branobex.model.PostInfo;

/**
 * Bottom sheet for the writer's own post, with update, delete and cancel. A choice is passed to
 * the listener with position -1, since the sheet knows no list row, and then the sheet closes.
 */
public class CommunityMoreDialog extends BottomSheetDialogFragment {
    private PostInfo mPostInfo = null;
    private CommunityActionListener mListener = null;

    /**
     * Call this before the sheet is shown, since only select reads these fields; with no listener
     * set, update and delete just close the sheet.
     */
    public void setMenuClickListener(PostInfo postInfo, CommunityActionListener listener) {
        mPostInfo = postInfo;
        mListener = listener;
    }

    /**
     * The container around the inflated layout is made transparent, so only the layout's own
     * background shows.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        final View contentView = View.inflate(getContext(), R.layout.submenu_community_more, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        final CommunityMoreDialog moreDialog = this;
        contentView.findViewById(R.id.txt_cancel).setOnClickListener(v -> moreDialog.dismiss());
        contentView.findViewById(R.id.txt_update).setOnClickListener(v -> moreDialog.select(ItemMenuClickListener.Menu.UPDATE));
        contentView.findViewById(R.id.txt_delete).setOnClickListener(v -> moreDialog.select(ItemMenuClickListener.Menu.DELETE));
    }

    /**
     * The listener is called before dismiss, so it runs while the sheet is still attached.
     */
    private void select(ItemMenuClickListener.Menu menu) {
        if (mListener != null) {
            mListener.onItemMenuClicked(-1, menu, mPostInfo);
        }
        dismiss();
    }
}
