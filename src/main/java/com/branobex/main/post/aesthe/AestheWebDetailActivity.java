/*
 * Opens an aesthetician post on the shared web detail screen, handing the aesthetician title and
 * the launching intent to updateView after the parent's onCreate.
 */
package com.branobex.main.post.aesthe;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.branobex.R;
import com.branobex.template.PostWebActivity;

/**
 * 피부관리사 게시물 상세 화면
 */
public class AestheWebDetailActivity extends PostWebActivity {
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.updateView(getString(R.string.title_aesthetician), getIntent());
    }
}
