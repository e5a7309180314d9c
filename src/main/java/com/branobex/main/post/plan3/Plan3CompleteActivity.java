package com.branobex.main.post.plan3;

import com.branobex.R;
import com.branobex.Skin10Constants;

/**
 * 3일 플랜 전체 완료 화면: every day of the plan is done. Extras: the plan (bundle "data"). It works as
 * the one-day result does, with its own stamp and message, and the note written from here counts as
 * the full completion.
 */
public class Plan3CompleteActivity extends Plan3FinishActivity
{
    @Override
    protected void showResult()
    {
        stampText.setText(R.string.plan3_full_stamp);
        messageText.setText(R.string.plan3_full_message);
    }

    @Override
    protected String getHomecareProgramName()
    {
        return Skin10Constants.EXTRA_HOME_CARE_PROGRAM_FULL;
    }
}
