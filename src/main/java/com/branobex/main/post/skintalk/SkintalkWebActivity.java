/*
 * Skin talk detail screen that reuses the shared post web screen, giving it the beauty title and
 * this activity's launch intent.
 */
package com.branobex.main.post.skintalk;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.branobex.R;
import com.branobex.template.PostWebActivity;

/**
 * Skin talk 상세 화면
 */
public class SkintalkWebActivity extends PostWebActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.updateView(getString(R.string.title_beauty), getIntent());
    }

}
