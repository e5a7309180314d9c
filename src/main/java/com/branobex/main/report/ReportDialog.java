/*
 * A bottom sheet for reporting a post. It shows a cancel option and a report option, and the
 * report option reveals a group of four reasons. Picking a reason passes the stored post id, user
 * info id and a reason code to the ReportListener, then closes the sheet. setReportListener must
 * be called before the dialog is shown for mReportVisible to take effect. The ids and listener are
 * read only when a reason is clicked.
 */
package com.branobex.main.report;

import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.branobex.R;
import com.branobex.listener.ReportListener;

public class ReportDialog extends BottomSheetDialogFragment {
    /**
     * The group of reason rows. It is made visible by the report option, or at once in setupDialog
     * when mReportVisible is set.
     */
    private View mViewDetailGroup = null;
    // 신고정보
    private int mPostId = -1;
    /**
     * Stays -1 until setReportListener runs, and is passed unchanged to the listener.
     */
    private int mUserInfoId = -1;
    /**
     * setupDialog reads this only once, so it must be set before the dialog is built for the
     * reasons to open without the report tap.
     */
    private boolean mReportVisible = false;
    private ReportListener mReportListener = null;

    public void setReportListener(int postId, int userInfoId, ReportListener reportListener) {
        mPostId = postId;
        mUserInfoId = userInfoId;
        mReportListener = reportListener;
    }

    /**
     * Same as the three-argument form, and also chooses whether the reason list starts open.
     */
    public void setReportListener(int postId, int userInfoId, ReportListener reportListener, boolean visible) {
        setReportListener(postId, userInfoId, reportListener);
        mReportVisible = visible;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        final View contentView = View.inflate(getContext(), R.layout.submenu_repot, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        final ReportDialog reportDialog = this;
        mViewDetailGroup = contentView.findViewById(R.id.report_detail_group);
        contentView.findViewById(R.id.txt_cancel).setOnClickListener(v -> reportDialog.dismiss());

        contentView.findViewById(R.id.txt_report).setOnClickListener(v -> reportDialog.mViewDetailGroup.setVisibility(View.VISIBLE));

        // The four reasons send codes 1, 2, 4 and 8, each a distinct power of two. The sheet is
        // dismissed even when no listener was set.
        contentView.findViewById(R.id.txt_reason1).setOnClickListener(v ->{
            if(reportDialog.mReportListener != null)
                reportDialog.mReportListener.onReasonSelected(reportDialog.mPostId, reportDialog.mUserInfoId, 1);
            reportDialog.dismiss();
        });

        contentView.findViewById(R.id.txt_reason2).setOnClickListener(v -> {
            if(reportDialog.mReportListener != null)
                reportDialog.mReportListener.onReasonSelected(reportDialog.mPostId, reportDialog.mUserInfoId, 2);
            reportDialog.dismiss();
        });

        contentView.findViewById(R.id.txt_reason3).setOnClickListener(v -> {
            if(reportDialog.mReportListener != null)
                reportDialog.mReportListener.onReasonSelected(reportDialog.mPostId, reportDialog.mUserInfoId, 4);
            reportDialog.dismiss();
        });

        contentView.findViewById(R.id.txt_reason4).setOnClickListener(v -> {
            if(reportDialog.mReportListener != null)
                reportDialog.mReportListener.onReasonSelected(reportDialog.mPostId, reportDialog.mUserInfoId, 8);
            reportDialog.dismiss();
        });

        if(mReportVisible==true) mViewDetailGroup.setVisibility(View.VISIBLE);
    }
}
