/*
 * Compound selection button: a FrameLayout that inflates item_diag_interview_selection into itself
 * on construction and exposes setText to fill it. Both constructors run inflateLayout, so the
 * image and text views are ready before any setText call.
 */
package com.branobex.main.diag.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.R;

public class DiagSelection extends FrameLayout {

    private View diag4qLayout;
    private ImageView typeImage;
    private TextView descText;
    public DiagSelection(Context context, final AttributeSet attrs) {
        super(context, attrs);

        inflateLayout();
    }

    public DiagSelection(Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout();

    }

    private void inflateLayout() {

        // Inflating with a null root drops the layout attributes of the file's root view; addView
        // then gives it this frame's default parameters.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_diag_interview_selection, null);

        diag4qLayout = view.findViewById(R.id.diag4qLayout);
        typeImage = (ImageView) view.findViewById(R.id.typeImage);
        descText = (TextView) view.findViewById(R.id.descText);


        addView(view);
    }

    public void setText(final int type, final String key, final String desc) {
        // Exactly three type codes pick their own icon; any other value, zero included, falls to
        // btn_ic_04, and desc is set in every case.
        switch (type) {
            case 511:
                typeImage.setImageResource(R.drawable.btn_ic_01);
                break;

            case 521:
                typeImage.setImageResource(R.drawable.btn_ic_02);
                break;

            case 531:
                typeImage.setImageResource(R.drawable.btn_ic_03);
                break;

            default:
                typeImage.setImageResource(R.drawable.btn_ic_04);

        }

        descText.setText(desc);
    }
}
