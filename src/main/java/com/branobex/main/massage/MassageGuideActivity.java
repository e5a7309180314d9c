/*
 * Loads an AR massage by its "content_id" extra, shows its title, description and time, and plays
 * a preview that steps through each gesture's guide GIF. The preview cannot start in onCreate
 * because the data arrives asynchronously, so setMassageData calls startMassagePreview again once
 * MassageDataCallback delivers it. Each loaded GIF schedules the next step after that gesture's
 * time, until the gesture list runs out. The start button hands the loaded massage to
 * MassageStartActivity.
 */
package com.branobex.main.massage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.branobex.R;
import com.branobex.model.ARMassageInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespARMassageModel;
import com.branobex.template.CommonCallback;
import com.branobex.util.CrashUtil;
import com.branobex.util.GlideUtil;
import com.branobex.util.PrefUtil;

public class MassageGuideActivity extends AppCompatActivity {
    private ARMassageInfo arMassageInfo;
    private TextView timeTextView, titleTextView, descTextView;
    private ImageView previewImg;
    private Button startBtn;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_massage_guide);

        cacheElements();
        cacheEvent();
        // The request is still in flight here and arMassageInfo is null, so this call returns at
        // once.
        startMassagePreview();
    }

    private void cacheElements() {
        timeTextView = findViewById(R.id.ar_massage_time);
        titleTextView = findViewById(R.id.ar_massage_title);
        descTextView = findViewById(R.id.ar_massage_content);
        previewImg = findViewById(R.id.ar_massage_preview);
        startBtn = findViewById(R.id.massage_ar_prepare_nextBtn);
        progressBar = findViewById(R.id.progressbar);

        // A missing extra requests content id 0.
        int contentId = getIntent().getIntExtra("content_id", 0);
        getMassageData(contentId);
    }

    private void cacheEvent() {
        //타이틀바
        findViewById(R.id.title).setVisibility(View.GONE);
        findViewById(R.id.btnSideMenu).setVisibility(View.GONE);
        findViewById(R.id.btnBack).setOnClickListener(v -> MassageGuideActivity.this.finish());

        //다음으로
        startBtn.setOnClickListener(v -> {
            // Taps made before the massage data has loaded do nothing.
            if (arMassageInfo == null) {
                return;
            }

            final Intent intent = new Intent(MassageGuideActivity.this, MassageStartActivity.class);
            intent.putExtra("data", arMassageInfo);
            // The id is passed both inside the parcel and as a separate content_id extra.
            intent.putExtra("content_id", arMassageInfo.massageId);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Prevents a second preview chain if startMassagePreview is reached again after the preview
     * has started.
     */
    private boolean previewStarted = false;
    /**
     * This is the index of the gesture whose GIF loads next, and onResourceReady advances it.
     */
    private int previewStepIndex = 0;
    private void startMassagePreview() {
        if (previewStarted || arMassageInfo == null) {
            return;
        }
        previewStarted = true;

        onNextPreviewStep();
    }

    private void onNextPreviewStep() {
        // Any pending delayed step stops here once the activity is closing.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // The chain ends after the last gesture, and an empty gesture list shows no preview at
        // all.
        if (previewStepIndex >=  arMassageInfo.gestureList.size()) {
            return;
        }

        final String url = arMassageInfo.gestureList.get(previewStepIndex).guideUrl;
        GlideUtil.drawGif(this, url, new PreviewImageTarget(previewImg));
    }

    class PreviewImageTarget extends SimpleTarget<GifDrawable> {
        private final ImageView targetView;
        PreviewImageTarget(ImageView targetView) {
            this.targetView = targetView;
        }

        @Override
        public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
            try {
                //다음 step에 대한 예약을 설정한다.
                final long autoChangeDelay = (long) (arMassageInfo.gestureList.get(previewStepIndex).gestureTime * 1000.) + 100;
                previewImg.postDelayed(() -> onNextPreviewStep(), autoChangeDelay);

                previewStepIndex++;
                // Each GIF plays once instead of looping.
                resource.setLoopCount(1);
                resource.start();
                targetView.setImageDrawable(resource);
            } catch (Exception e) {
                CrashUtil.log("AR마사지 GIF 출력 오류", e);
            }
        }
    }

    class MassageDataCallback extends CommonCallback<MassageGuideActivity, RespARMassageModel> {
        MassageDataCallback(MassageGuideActivity activity, ProgressBar progressBar) {
            super(activity, progressBar);
        }

        @Override
        protected Integer processResponse(boolean isSuccess, RespARMassageModel responseModel) {
            // A failed reply, or one with no massage, shows error_internal and loads nothing.
            if (!isSuccess || responseModel == null || responseModel.data == null) {
                return R.string.error_internal;
            }
            setMassageData(responseModel.data);
            return null;
        }
    }

    private void setMassageData(ARMassageInfo data) {
        // The data is stored before the preview restarts, since startMassagePreview returns early
        // while arMassageInfo is null.
        arMassageInfo  = data;
        descTextView.setText(data.info);
        titleTextView.setText(data.title);
        timeTextView.setText("소요시간: " + data.massageTime + "초");

        startMassagePreview();
    }

    private void getMassageData(int contentId) {
        String token = PrefUtil.getToken(this);
        ServerApiService.getApi().getARMassage(token, contentId)
                .enqueue(new MassageDataCallback(this, progressBar));
    }
}
