/*
 * Shows the page given in the "url" extra in the inherited web view, closing at once if no URL was
 * passed. It hides the side menu and menu bar, and uses the optional "subject" extra as both the
 * title and the text of the share message.
 */
package com.branobex.main.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.template.CustomWebActivity;
import com.branobex.util.IntentUtil;
import com.branobex.util.Utils;

public class EventWebActivity extends CustomWebActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");
        // Finishing before any view is touched means no page is loaded for an empty or missing
        // URL.
        if (Utils.isEmptyString(url)) {
            finish();
            return;
        }

        findViewById(R.id.btnSideMenu).setVisibility(View.GONE);
        findViewById(R.id.btnBack).setOnClickListener(view -> EventWebActivity.this.finish());

        // Without a subject the title keeps whatever the layout shows.
        String subject = getIntent().getStringExtra("subject");
        if (!Utils.isEmptyString(subject)) {
            TextView titleText = findViewById(R.id.title);
            titleText.setText(subject);
        }

        findViewById(R.id.btn_share).setOnClickListener(view -> {
            // Share text is a prefix, the subject (empty when none was passed), a blank line, then
            // the URL.
            String shareTxt = "[SKIN10] " + (subject == null ? "" : subject) + "\n\n" + url;
            IntentUtil.goShare(EventWebActivity.this, shareTxt, 0);
        });

        findViewById(R.id.menuBarActionLayout).setVisibility(View.GONE);

        // webView is the field set up by CustomWebActivity.
        webView.loadUrl(url);
    }
}
