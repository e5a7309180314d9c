/*
 * A full-screen popup that shows four texts from a PopupMsgInfo and tells an optional listener
 * when it closes. The caller must put the PopupMsgInfo in the arguments under the key "data"
 * before showing the popup. onViewCreated reads it straight away to fill the title, text,
 * description and info views. onCreate sets the style and onStart stretches the window, both
 * controlled by the same constant.
 */
package com.branobex.main.coupon;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.model.PopupMsgInfo;

public class EventDialogFragment extends DialogFragment {
    /**
     * When true, both onCreate and onStart apply full-screen sizing.
     */
    private static final boolean USE_STYLE = true;

    private OnDismissListener mDismissListener;
    public void setDismissListener(OnDismissListener listener) {
        this.mDismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (USE_STYLE)
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (USE_STYLE) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_popup, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read from the arguments each time the view is created, so it is rebuilt correctly after
        // recreation as long as the arguments were set.
        final PopupMsgInfo info = super.getArguments().getParcelable("data");
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        TextView txtText = (TextView) view.findViewById(R.id.txt_text);
        TextView txtDesc = (TextView) view.findViewById(R.id.txt_desc);
        TextView txtInfo = (TextView) view.findViewById(R.id.txt_info);

        txtTitle.setText(info.popupTitle);
        txtText.setText(info.popupText);
        txtDesc.setText(info.popupDesc);
        txtInfo.setText(info.popupInfo);

        view.findViewById(R.id.img_close).setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Passes the fragment itself so one listener can tell which popup closed; it fires for the
        // close image and any other dismiss.
        if (mDismissListener != null) mDismissListener.onDismiss(this);
    }

    /**
     * A callback type of its own, separate from DialogInterface.OnDismissListener, that receives
     * the fragment instead of the dialog.
     */
    public interface OnDismissListener {
        void onDismiss(DialogFragment dialog);
    }

}
