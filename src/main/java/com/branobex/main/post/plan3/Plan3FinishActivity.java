package com.branobex.main.post.plan3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.model.PostInfo;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Result of one finished day of a 3-day plan, while other days are still open. Extras: the plan
 * (bundle "data"), day_num (zero-based day just done) and complete_cnt (days done so far). The
 * stamp shown here is saved as a picture and becomes the sticker of the skin note the user can
 * write from this screen.
 */
public class Plan3FinishActivity extends AppCompatActivity {
    protected PostInfo postInfo;
    protected TextView stampText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan3_result);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null && bundle.containsKey("data")) {
            postInfo = bundle.getParcelable("data");
        }
        if (postInfo == null) {
            MessageUtil.showAlertDialog(this, R.string.error_error_post);
            return;
        }

        ((TextView) findViewById(R.id.plan3ResultSubjectText)).setText(postInfo.subject);
        stampText = findViewById(R.id.plan3ResultStampText);
        showResult((TextView) findViewById(R.id.plan3ResultMessageText));

        final Plan3FinishActivity activity = this;
        findViewById(R.id.plan3ResultCloseButton).setOnClickListener(v -> activity.finish());
        findViewById(R.id.plan3ResultWriteButton).setOnClickListener(v -> activity.writeNote());
    }

    /**
     * Fills the stamp and the message below it.
     */
    protected void showResult(TextView messageText) {
        int dayNum = getIntent().getIntExtra("day_num", 0);
        int completeCount = getIntent().getIntExtra("complete_cnt", 0);
        int dayTotal = postInfo.relPostList == null ? 0 : postInfo.relPostList.size();

        stampText.setText(String.format(Locale.getDefault(), "DAY %d\n완료", dayNum + 1));
        messageText.setText(String.format(Locale.getDefault(), "%d일 중 %d일을 완료했어요.", dayTotal, completeCount));
    }

    /**
     * Value of from_homecare_program for the note screens.
     */
    protected String getHomecareProgramName() {
        return "daily_complete";
    }

    private void writeNote() {
        String stickerPath = saveStamp();
        if (stickerPath == null) {
            MessageUtil.showAlertDialog(this, R.string.error_internal, false);
            return;
        }
        IntentUtil.goImageDecoForPlan3(this, getHomecareProgramName(), stickerPath, postInfo);
        finish();
    }

    /**
     * Draws the stamp view into a PNG in the cache folder and returns its path, or null.
     */
    private String saveStamp() {
        View stamp = stampText;
        if (stamp.getWidth() <= 0 || stamp.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(stamp.getWidth(), stamp.getHeight(), Bitmap.Config.ARGB_8888);
        stamp.draw(new Canvas(bitmap));

        File file = new File(getCacheDir(), "plan3_sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.error(getClass(), "saveStamp", "스티커 저장 실패", e);
            return null;
        } finally {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
