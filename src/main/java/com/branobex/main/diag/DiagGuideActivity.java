/*
 * Shows a guide screen and records right away that it has been shown, closing when the continue
 * button is tapped. When it is opened with the skin-dialog flag, Back returns RESULT_OK and goes
 * to the home screen instead of simply finishing.
 */
package com.branobex.main.diag;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.branobex.R;
import com.branobex.util.IntentUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

public class DiagGuideActivity extends Activity {

    /**
     * Read from the "is_from_skin_dial" extra in onCreate; it chooses which branch onBackPressed
     * takes.
     */
    private boolean mIsFromSkinDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.nothing, R.anim.fade_out);
        mIsFromSkinDialog = getIntent().getBooleanExtra("is_from_skin_dial", false);
        setContentView(R.layout.activity_diag_guide);
        Utils.setStatusBarColor(this, R.color.color_fa);
        // The guide is marked as shown as soon as the screen is created, before the user taps
        // continue or Back.
        PrefUtil.setShownDiagGuide(this, true);

        Button btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.setStatusBarColor(this, R.color.white_color);
    }

    @Override
    public void onBackPressed() {
        if (mIsFromSkinDialog) {
            setResult(RESULT_OK);
            IntentUtil.goHome(this);
        } else {
            super.onBackPressed();
        }
    }
}
