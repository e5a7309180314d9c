package com.branobex.main.post.plan3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.model.PostInfo;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 3일 플랜 일차 완료 화면: one day of the plan is done while other days are still open. Extras: the
 * plan (bundle "data"), day_num (the zero-based day just done) and complete_cnt (days done so far).
 * The stamp shown here becomes the sticker of the home-care note the user can write from here.
 */
public class Plan3FinishActivity extends AppCompatActivity
{
    protected PostInfo postInfo;
    protected TextView stampText;
    protected TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan3_result);

        Bundle bundle = getIntent().getBundleExtra(Skin10Constants.EXTRA_BUNDLE);
        if (bundle != null && bundle.containsKey(Skin10Constants.EXTRA_DATA))
        {
            postInfo = bundle.getParcelable(Skin10Constants.EXTRA_DATA);
        }
        if (postInfo == null)
        {
            MessageUtil.showAlertDialog(this, R.string.error_error_post);
            return;
        }

        ((TextView) findViewById(R.id.plan3ResultSubjectText)).setText(postInfo.subject);
        stampText = findViewById(R.id.plan3ResultStampText);
        messageText = findViewById(R.id.plan3ResultMessageText);
        showResult();

        findViewById(R.id.plan3ResultCloseButton).setOnClickListener(v -> finish());
        findViewById(R.id.plan3ResultWriteButton).setOnClickListener(v -> writeNote());
    }

    /**
     * Fills the stamp and the message below it.
     */
    protected void showResult()
    {
        int dayNum = getIntent().getIntExtra(Skin10Constants.EXTRA_HOME_CARE_PROGRAM_DAY_NUM, 0);
        int completeCount = getIntent().getIntExtra(Skin10Constants.EXTRA_HOME_CARE_PROGRAM_COMPLETE_CNT, 0);
        int dayTotal = postInfo.relPostList == null ? 0 : postInfo.relPostList.size();

        stampText.setText(getString(R.string.plan3_day_stamp, dayNum + 1));
        messageText.setText(getString(R.string.plan3_day_message, dayTotal, completeCount));
    }

    /**
     * from_homecare_program of the note screens.
     */
    protected String getHomecareProgramName()
    {
        return Skin10Constants.EXTRA_PLAN3_DAILY;
    }

    private void writeNote()
    {
        String stickerPath = saveSticker();
        if (stickerPath == null)
        {
            MessageUtil.showAlertDialog(this, R.string.error_internal, false);
            return;
        }
        IntentUtil.goImageDecoForPlan3(this, getHomecareProgramName(), stickerPath, postInfo);
        finish();
    }

    /**
     * Saves the sticker as a PNG in the cache folder and returns its path, or null: a transparent
     * square, three stamps wide, with the stamp near its lower right corner, so that laid over the
     * note's square picture it leaves the picture in view.
     */
    private String saveSticker()
    {
        int width = stampText.getWidth();
        int height = stampText.getHeight();
        if (width <= 0 || height <= 0)
        {
            return null;
        }
        int side = Math.max(width, height) * 3;
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(side - width - width / 4, side - height - height / 4);
        stampText.draw(canvas);

        File file = new File(getCacheDir(), "plan3_sticker.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            LogUtil.error(getClass(), "saveSticker", "스티커 저장 실패", e);
            return null;
        }
        finally
        {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
