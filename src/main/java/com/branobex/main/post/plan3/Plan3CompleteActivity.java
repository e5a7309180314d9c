package com.branobex.main.post.plan3;

import android.widget.TextView;

/**
 * Result of a 3-day plan whose every day is done. It works as the one-day result does, with its
 * own stamp and message, and the note written from here counts as the full completion.
 */
public class Plan3CompleteActivity extends Plan3FinishActivity {

    @Override
    protected void showResult(TextView messageText) {
        stampText.setText("3일 플랜\n완료");
        messageText.setText("3일 플랜을 모두 완료했어요!");
    }

    @Override
    protected String getHomecareProgramName() {
        return "full_complete";
    }
}
