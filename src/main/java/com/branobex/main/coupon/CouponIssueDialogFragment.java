/*
 * A full-screen dialog that offers a coupon, asks the server to issue it, and shows the result. A
 * three-value state decides the texts and colours set by setCouponIssueState and what the single
 * action button does in issue(). In the notify state the button sends the request; in the success
 * state it opens CouponViewActivity; in the fail state the button is hidden. The Retrofit callback
 * moves the state on, and onDismiss tells the optional listener. Call setPopupType before the
 * button is pressed, because its value is sent with the request.
 */
package com.branobex.main.coupon;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.listener.CouponIssueDismissListener;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespCouponIssueModel;
import com.branobex.util.PrefUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponIssueDialogFragment extends DialogFragment {

    /**
     * Notify is the starting state; success and fail are only reached from the server reply
     * callback.
     */
    enum CouponIssueState {
        STATE_NOTIFY,
        STATE_SUCCESS,
        STATE_FAIL
    }

    private CouponIssueState issueState = CouponIssueState.STATE_NOTIFY;
    /**
     * When true, onCreate applies the full-screen style and onStart stretches the window to match
     * it.
     */
    private static final boolean USE_STYLE = true;

    private TextView titleTextView;
    private TextView couponTextView;
    private TextView issueTitleTextView;
    private TextView issueTextView;
    private Button issueButton;

    private RelativeLayout backLayout;
    private CouponIssueDismissListener dismissListener;

    /**
     * Sent with the issue request as it is; it stays 0 if setPopupType is never called.
     */
    private int popupType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon, container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (USE_STYLE)
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTextView = view.findViewById(R.id.popup_coupon_title);
        couponTextView = view.findViewById(R.id.popup_coupon_text);
        issueTitleTextView = view.findViewById(R.id.popup_issue_title);
        issueTextView = view.findViewById(R.id.popup_issue_text);
        issueButton = view.findViewById(R.id.popup_issue_button);
        backLayout = view.findViewById(R.id.popup_coupon_background);

        view.findViewById(R.id.popup_close_button).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.popup_issue_button).setOnClickListener(v -> issue());

        // This must run after the views are bound, because setCouponIssueState writes to all of
        // them; the first screen shown is always the notify one.
        setCouponIssueState(CouponIssueState.STATE_NOTIFY, null);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (USE_STYLE) {
            Dialog dialog = getDialog();
            // getDialog() can be null when the fragment is not shown as a dialog, so the window is
            // only resized when one exists.
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional and fires on every dismiss: the close button, the success path
        // in issue(), or any other close.
        if (dismissListener != null) {
            dismissListener.onCouponIssueDismiss();
        }
    }

    /**
     * Stores the state, then rewrites every text, the button visibility and the background for it.
     * A non-null errorMessage then replaces the coupon text, so on success the server's resultMsg
     * also appears there.
     */
    private void setCouponIssueState(CouponIssueState issueState, String errorMessage) {
        this.issueState = issueState;

        switch (this.issueState) {
            case STATE_NOTIFY:
                titleTextView.setText(R.string.issue_target_title);
                couponTextView.setText(R.string.issue_target_desc);
                issueTitleTextView.setText(R.string.issue_target_wait);
                issueTextView.setText(R.string.issue_target_agree);
                issueButton.setText(R.string.issue_target_action);
                issueButton.setVisibility(View.VISIBLE);
                backLayout.setBackgroundResource(R.drawable.coupon_bg_blue);
                break;
            case STATE_SUCCESS:
                titleTextView.setText(R.string.issue_success_title);
                couponTextView.setText(R.string.issue_success_desc);
                issueTitleTextView.setText(R.string.issue_success_wait);
                issueTextView.setText(R.string.issue_success_use);
                issueButton.setText(R.string.issue_success_action);
                issueButton.setVisibility(View.VISIBLE);
                backLayout.setBackgroundResource(R.drawable.coupon_bg_pink);
                break;
            case STATE_FAIL:
                titleTextView.setText(R.string.issue_fail_title);
                couponTextView.setText(R.string.issue_fail_desc);
                issueTitleTextView.setText(R.string.issue_fail_wait);
                issueTextView.setText(R.string.issue_fail_use);
                issueButton.setText(R.string.issue_fail_action);
                issueButton.setVisibility(View.GONE);
                backLayout.setBackgroundResource(R.drawable.coupon_bg_yellow);
                break;
        }

        if( errorMessage != null )  {
            couponTextView.setText(errorMessage);
        }
    }

    private void issue() {
        // Looked up by the same id as issueButton, so it is the same view.
        Button button = getView().findViewById(R.id.popup_issue_button);
        String token = PrefUtil.getLoginToken(getActivity());
        switch (issueState) {
            case STATE_NOTIFY:
                // Disabled until the reply arrives so a second tap cannot send a second request.
                // onResponse enables it again; on a network failure the fail state hides it
                // instead.
                button.setEnabled(false);
                ServerApiService.ServerApi service = ServerApiService.getApi();
                service.getCouponIssue(token, popupType).enqueue(new CouponIssueCallback(button));
                break;
            case STATE_SUCCESS:
                // 스킨텐 쿠폰 보기 화면으로 이동
                Intent it = new Intent(getActivity(), CouponViewActivity.class);
                startActivity(it);
                // Dismissing here also fires the dismiss listener.
                dismiss();
                break;
            case STATE_FAIL:
                // No action, because the fail state has already hidden the button.
                break;
        }
    }

    public void setPopupType(int popupType) {
        this.popupType = popupType;
    }


    public void setCouponIssueDismissListener(CouponIssueDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Keeps the button so it can be enabled again when a response arrives. By default Retrofit on
     * Android delivers these callbacks on the main thread, so the views can be updated directly.
     */
    class CouponIssueCallback implements Callback<RespCouponIssueModel> {
        private final Button button;

        CouponIssueCallback(Button button) {
            this.button = button;
        }

        @Override
        public void onResponse(Call<RespCouponIssueModel> call, Response<RespCouponIssueModel> response) {
            button.setEnabled(true);
            if (response.isSuccessful()) {
                RespCouponIssueModel data = response.body();
                // Success needs both header resultCode 0 and data resultCode "S001". Any other
                // combination shows the server's resultMsg as failure text, or the default failure
                // text when the reply has no data.
                if (data.header.resultCode == 0 && data.data.resultCode.equals("S001")) {
                    setCouponIssueState(CouponIssueState.STATE_SUCCESS, data.data.resultMsg);
                } else {
                    setCouponIssueState(CouponIssueState.STATE_FAIL, data.data == null ? null : data.data.resultMsg);
                }
            } else {
                // An HTTP error status gives the fail state with the default failure text from
                // resources.
                setCouponIssueState(CouponIssueState.STATE_FAIL, null);
            }
        }

        @Override
        public void onFailure(Call<RespCouponIssueModel> call, Throwable t) {
            // A network or conversion failure is treated like an HTTP error, and the button stays
            // disabled but hidden.
            setCouponIssueState(CouponIssueState.STATE_FAIL, null);
        }
    };
}
