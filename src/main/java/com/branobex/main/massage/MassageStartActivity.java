/*
 * Runs a guided face-massage session from the ARMassageInfo passed in the intent under "data".
 * Once the camera permission is held, a front-camera face detector is built, a three-step
 * countdown runs, and the gestures in gestureList are then played one by one by MassageGuideView.
 * Each detected face is posted to the main thread and handed to the guide view so the animation
 * can follow the face. Each time the guide view reports a finished repetition, the repeat count,
 * remaining time and progress bar advance, and the session moves to the next gesture once
 * repeatCnt is reached. Progress bar changes go through a Handler that holds the activity only
 * weakly, and after the last gesture the finish screen opens.
 */
package com.branobex.main.massage;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.branobex.R;
import com.branobex.listener.FaceTrackingListener;
import com.branobex.main.diag.detect.FaceGraphic;
import com.branobex.main.diag.detect.GraphicOverlay;
import com.branobex.main.massage.action.MassageGuideView;
import com.branobex.main.massage.action.MassagePlayerListener;
import com.branobex.main.massage.view.CameraSourcePreview;
import com.branobex.model.ARMassageGestureInfo;
import com.branobex.model.ARMassageInfo;
import com.branobex.template.PermissionActivity;
import com.branobex.util.GlideUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;

import java.lang.ref.WeakReference;

/**
 *
 * 마사지 진행 화면
 */

public class MassageStartActivity extends PermissionActivity implements FaceTrackingListener, MassagePlayerListener {

    /**
     * 카메라 화면 해상도
     */
    private static final int PREVIEW_WIDTH = 640;
    /**
     * Requested from the camera as width by height, but passed to the guide view in
     * onDetectionUpdated as height first, then width.
     */
    private static final int PREVIEW_HEIGHT = 480;

    /**
     * 마사지 준비 화면 UI
     */
    private View massagePrepareLayout;
    private TextView massagePrepareCountText;
    private CountDownTimer prepareTimer;
    /**
     * Each countdown tick shows this value and then lowers it, so the screen reads 3, 2, 1, 0.
     */
    private int prepareCount = 3;

    /**
     * 마사지 가이드 UI
     */
    private ProgressBar massageStepProgressBar;
    private TextView massageStepRemainCountText;
    private TextView massageActionText;

    /**
     * 마사지 안내 이미지
     */
    private ImageView massageGuideImage;

    /**
     * 유저 안면을 마사지 동작 애니메이션 위치에 맞춰주기 위한 추적 뷰
     */
    private CameraSourcePreview massagePreview;
    private GraphicOverlay massageOverlay;
    /**
     * Stays null until createCameraSource succeeds, and is set back to null after a start failure,
     * on back press or in onDestroy.
     */
    private CameraSource cameraSource = null;
    private MassageGuideView massageGuideView;
    private ARMassageInfo massageInfo = null;

    /**
     * 현재 진행중인 제스쳐 인덱스
     */
    private int currentGestureIndex;

    /**
     * 현재 제스쳐를 반복한 횟수
     */
    private int currentGestureRepeatCount;

    /**
     * 남은 마사지 시간 (초)
     */
    private int remainSec;

    /**
     * 프로그레스 업데이트
     */
    private ProgressActionHandler progressHandler = null;

    /**
     * Reads the session data, binds the views, sets the starting time and counters, and builds the
     * camera only if the permission is already held.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_massage_start);

        try {
            // getExtras() can return null when no extras were sent; the exception that follows is
            // caught, leaving massageInfo null.
            massageInfo = getIntent().getExtras().getParcelable("data");

        } catch (Exception e) {
            massageInfo = null;
        }

        if (massageInfo == null) {
            LogUtil.log(this.getClass(), "onCreate", "마사지 정보가 없어서 진행못함");
            // Returns before any view is bound, so no camera, countdown or gesture is ever
            // started.
            return;

        } else {
            LogUtil.log(this.getClass(), "onCreate", "massageId=" + massageInfo.massageId);
        }

        massagePrepareLayout = findViewById(R.id.massagePrepareLayout);
        massagePrepareCountText =  findViewById(R.id.massagePrepareCountText);
        massageStepProgressBar = findViewById(R.id.massageStepProgressBar);
        massageStepRemainCountText = findViewById(R.id.massageStepRemainCountText);
        massageActionText = findViewById(R.id.massageActionText);
        massageGuideImage = findViewById(R.id.massageGuideImage);
        massagePreview = findViewById(R.id.massagePreview);
        massageOverlay = findViewById(R.id.massageOverlay);
        massageGuideView = findViewById(R.id.massageGuideView);
        // The guide view calls back into onDonePlayActionStep after each played repetition, which
        // drives updateStepCount.
        massageGuideView.setMassagePlayerListener(this);

        final MassageStartActivity activity = this;
        findViewById(R.id.closeLayout).setOnClickListener(v -> activity.finish());

        massagePreview.setOnCameraErrorListener(() -> MessageUtil.showAlertDialog(activity, R.string.error_camera_access));

        /**
         * 현재 제스쳐 인덱스 / 반복 횟수를 초기화한다.
         */
        currentGestureIndex = 0;
        currentGestureRepeatCount = 0;

        // massageTime holds whole seconds as a string; for example "600" is shown as 10 minutes
        // and 0 seconds.
        remainSec = Integer.parseInt(massageInfo.massageTime);
        updateRemainTimeText();

        // Must exist before the countdown ends, because startNextGesture sends its first messages
        // through it.
        progressHandler = new ProgressActionHandler(this, massageStepProgressBar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /**
         * 권한 확인
         */
        hasAllPermissions = super.checkPermission(Manifest.permission.CAMERA);

        // When the permission is not yet held, PermissionActivity later calls
        // processPermissionGranted, which takes the same path.
        if (hasAllPermissions) {
            createCameraSource();
        }

    }

    /**
     * PermissionActivity에서 권한이 확인된 후 호출
     */
    @Override
    protected void processPermissionGranted() {
        createCameraSource();
    }

    /**
     * 구글 안면 트랙킹 API 시작
     */
    private void createCameraSource() {

        Context context = getApplicationContext();
        FaceDetector detector;

        try {
            // Only the most prominent face is reported, with tracking across frames turned off and
            // all classifications requested.
            detector = new FaceDetector.Builder(context)
                        .setProminentFaceOnly(true)
                        .setTrackingEnabled(false)
                        .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                        .build();

            // The MultiProcessor asks the factory for a GraphicFaceTracker for each face it
            // reports.
            detector.setProcessor(new MultiProcessor.Builder<>(new GraphicFaceTrackerFactory()).build());

        } catch (Exception e) {
            // Any failure while building the detector ends the setup here, so the countdown and
            // session never start.
            MessageUtil.showAlertDialog(this, R.string.error_diag_noface);
            return;
        }

        // A detector that is not operational gets no camera source, and the countdown is not
        // started either.
        if (!detector.isOperational()) {
            MessageUtil.showAlertDialog(this, R.string.error_massage_face_library);
            return;

        } else {
            // Only built here; the preview is actually started by startCameraSource from onResume.
            cameraSource = new CameraSource.Builder(context, detector)
                    .setRequestedPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT)
                    .setFacing(CameraSource.CAMERA_FACING_FRONT)
                    .setAutoFocusEnabled(true)
                    .setRequestedFps(25.0f)
                    .build();
        }

        // Reached only when the camera source was built, so a failed detector setup leaves the
        // session at the prepare screen.
        startCountDownTimer();
    }

    private void startCountDownTimer() {

        // Four seconds with one-second ticks gives one tick for each of the values 3, 2, 1 and 0.
        prepareTimer = new CountDownTimer(4000, 1000) /* 전체 동작 시간이고, 최초 업데이트 포함해서 4초로 셋팅함 */ {

            @Override
            public void onTick(long millisUntilFinished) {

                // Keeps the shown count from going below zero if more ticks arrive than there are
                // values.
                if (prepareCount < 0) {
                    prepareCount = 0;
                }

                massagePrepareCountText.setText(String.valueOf(prepareCount));
                prepareCount--;
            }

            @Override
            public void onFinish() {
                massagePrepareLayout.setVisibility(View.GONE);
                // currentGestureIndex is still 0 here, so the first gesture of the list starts.
                startNextGesture();
            }

        };
        prepareTimer.start();
    }

    /**
     * 구글 안면 트랙킹 실행
     */
    private void startCameraSource() {

        // cameraSource is null before creation or after a release, so the call is only logged.
        if (cameraSource == null) {
            LogUtil.log(this.getClass(), "startCameraSource", "카메라 준비되지 않아 요청 무시");
        } else {
            try {
                massagePreview.start(cameraSource, null);

            } catch (Exception e) {
                LogUtil.log(this.getClass(), "startCameraSource", "Unable to start camera source", e);
                // Released and cleared so that later calls to startCameraSource skip it instead of
                // reusing a failed source.
                cameraSource.release();
                cameraSource = null;
                MessageUtil.showAlertDialog(this, R.string.error_camera_access);
            }
        }
    }

    /**
     * Lifecycle / onResume에서는 감지 시작
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
        // 애니메이션 복귀
        massageGuideView.startGesture();
    }

    /**
     * Lifecycle / onPause에서는 감지 일시 정지 (카메라 끄진 않음)
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only the preview is stopped, and cameraSource is kept for the restart in onResume. It
        // is released in onDestroy.
        massagePreview.stop();
        // 애니메이션 임시 정지
        massageGuideView.stopGesture();
    }

    /**
     * Lifecycle / onDestroy에서는 자원 해제
     */
    @Override
    protected void onDestroy() {

        // Cancelling stops a pending onFinish from calling startNextGesture after the activity is
        // gone.
        if (prepareTimer != null) {
            prepareTimer.cancel();
            prepareTimer = null;
        }

        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }

        super.onDestroy();
    }

    /**
     * 마사지 결과 화면으로 이동
     */
    private void launchFinishActivity() {

        Intent intent = new Intent(this, MassageFinishActivity.class);
        // The same session data is forwarded to the result screen, and this screen is closed so
        // back does not return to it.
        intent.putExtra("data", massageInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The camera is released before the default back handling finishes the activity, so
        // onDestroy later finds cameraSource already null.
        if (prepareTimer != null) {
            prepareTimer.cancel();
        }
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onDetectionUpdated(Face face) {
        // Tracker callbacks can arrive off the main thread, so the view updates are posted to the
        // main looper.
        new Handler(getMainLooper()).post(() -> {
            massageGuideView.facePreviewChanged(PREVIEW_HEIGHT, PREVIEW_WIDTH);
            massageGuideView.faceLandmark(face);
        });
    }

    @Override
    public void onStartPlayActionStep() {
    }

    @Override
    public void onDonePlayActionStep() {
        // A repetition that ends while the screen is closing must not start another gesture or the
        // finish screen.
        if (isFinishing()) {
            return;
        }
        updateStepCount();
    }

    private void updateStepCount() {

        // Counts the repetition just finished, then refreshes the bar, time and label. For
        // example, with repeatCnt 3 and gestureTime 20, the first completion shows 2 remaining and
        // subtracts 20 seconds.
        currentGestureRepeatCount++;
        // An index past the list skips the update and falls through to startNextGesture, which
        // opens the finish screen.
        if (currentGestureIndex < massageInfo.gestureList.size()) {
            ARMassageGestureInfo gestureInfo = massageInfo.gestureList.get(currentGestureIndex);

            updateMassageStepProgress(gestureInfo);
            remainSec -= gestureInfo.gestureTime.intValue();
            updateRemainTimeText();

            massageStepRemainCountText.setText(String.format(getString(R.string.ar_remain_count), gestureInfo.repeatCnt - currentGestureRepeatCount));

            // Replays the same gesture until the count reaches repeatCnt; on the third of three
            // completions it falls through.
            if (currentGestureRepeatCount < gestureInfo.repeatCnt) {
                massageGuideView.startGesture();
                return;
            }
        }
        currentGestureIndex++;
        startNextGesture();
    }

    /**
     * Splits the seconds into minutes and seconds, so 125 is shown as 2 and 5.
     */
    private void updateRemainTimeText() {
        ((TextView) findViewById(R.id.massageTotalTimeText)).setText(String.format(getString(R.string.ar_remain_time), remainSec / 60, remainSec % 60));
    }

    private void startNextGesture() {

        if (massageInfo == null || isFinishing()) {
            return;
        }

        if (currentGestureIndex < massageInfo.gestureList.size()) {
            ARMassageGestureInfo gestureInfo = massageInfo.gestureList.get(currentGestureIndex);

            if (gestureInfo != null) {
                // Sent before the step update so that the handler, working through its queue in
                // order, resets the bar's maximum and progress first.
                progressHandler.obtainMessage(ProgressActionHandler.MSG_NEW_STEP, gestureInfo.repeatCnt, 0, gestureInfo.gestureTime).sendToTarget();

                // Resetting to 0 makes the following progress message target the first repetition,
                // animating to 100.
                currentGestureRepeatCount = 0;
                updateMassageStepProgress(gestureInfo);
                massageStepRemainCountText.setText(String.format(getString(R.string.ar_remain_count), gestureInfo.repeatCnt));

                // Spaces become no-break spaces, so the text view does not wrap between the words
                // of the instruction.
                massageActionText.setText(gestureInfo.info != null ? gestureInfo.info.replace(" ","\u00a0") : "");
                massageGuideView.updateGesture(gestureInfo.gestureId);
                GlideUtil.draw(this, gestureInfo.guideUrl, massageGuideImage);
                massageGuideView.startGesture();
            }
            return;
        }
        // Past the last gesture, the result screen opens after a 1.5 second pause, unless the
        // user left the screen meanwhile.
        Handler handler = new Handler();
        // The handler is created on the main thread here, and the isFinishing check stops the
        // launch if the screen was closed during the pause.
        handler.postDelayed(() -> { if (!isFinishing()) launchFinishActivity(); }, 1500);
    }

    private void updateMassageStepProgress(ARMassageGestureInfo gestureInfo) {
        // arg1 is the repetition now playing (count + 1), so after one of three repetitions the
        // bar animates to 200 of 300. obj must be a Double, because the handler casts it that way.
        progressHandler.obtainMessage(ProgressActionHandler.MSG_STEP_UPDATE, currentGestureRepeatCount + 1, gestureInfo.repeatCnt, gestureInfo.gestureTime).sendToTarget();
    }

    /**
     * 얼굴 감지를 위한 팩토리
     */
    private class GraphicFaceTrackerFactory implements MultiProcessor.Factory<Face> {
        @Override
        public Tracker<Face> create(Face face) {
            // Each tracker reports to this activity through the FaceTrackingListener interface.
            return new GraphicFaceTracker(massageOverlay, MassageStartActivity.this);
        }
    }

    /**
     * 얼굴 감지를 위한 트랙커
     */
    private class GraphicFaceTracker extends Tracker<Face> {

        private final FaceGraphic faceGraphic;
        private final FaceTrackingListener faceTrackingListener;

        GraphicFaceTracker(GraphicOverlay overlay, FaceTrackingListener ftlistener) {
            faceGraphic = new FaceGraphic(overlay, overlay.getContext());
            faceTrackingListener = ftlistener;
        }

        /**
         * Start tracking the detected face instance within the face overlay.
         */
        @Override
        public void onNewItem(int faceId, Face item) {
            faceGraphic.setId(faceId);
        }

        /**
         * Update the position/characteristics of the face within the overlay.
         */
        @Override
        public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {
            // The face is updated in the graphic first and then passed to the listener, which
            // moves the guide view.
            faceGraphic.updateFace(face);
            if (faceTrackingListener != null) {
                faceTrackingListener.onDetectionUpdated(face);
            }
        }

        /**
         * Called when the corresponding face was not detected.  This can happen for
         * intermediate frames temporarily (e.g., if the face was momentarily blocked from
         * view).
         */
        @Override
        public void onMissing(Detector.Detections<Face> detectionResults) {
        }

        /**
         * Called when the face is assumed to be gone for good.
         */
        @Override
        public void onDone() {
        }
    }

    /**
     * 진행바 업데이트 핸들러
     */
    static class ProgressActionHandler extends Handler {

        static final int MSG_NEW_STEP = 100;
        static final int MSG_STEP_UPDATE = 200;

        /**
         * A weak reference lets the activity be collected even while messages for it are still
         * queued.
         */
        private final WeakReference<MassageStartActivity> refActivity;
        private final ProgressBar progressBar;

        ProgressActionHandler(MassageStartActivity act, ProgressBar progressBar) {
            this.refActivity = new WeakReference<>(act);
            this.progressBar = progressBar;
        }

        @Override
        public void handleMessage(Message msg) {

            // Drops messages that arrive after the activity is closing or destroyed, so a gone
            // screen's bar is not touched.
            if (refActivity.get() == null || refActivity.get().isFinishing() || refActivity.get().isDestroyed()) {
                return;
            }

            switch (msg.what) {
                case MSG_NEW_STEP:
                    int repeatCnt = msg.arg1;
                    // Scales each repetition to 100 units so the animation moves smoothly;
                    // repeatCnt 3 gives a maximum of 300.
                    progressBar.setMax(repeatCnt * 100);
                    progressBar.setProgress(0);
                    break;

                case MSG_STEP_UPDATE:
                    int count = msg.arg1;
                    int targetProgress = count * 100;
                    ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", targetProgress);
                    // The repetition's gestureTime in seconds, cut to whole seconds, becomes the
                    // duration; 2.5 gives 2000 ms.
                    animation.setDuration( (long) 1000 * ((Double) msg.obj).longValue());
                    animation.setInterpolator(new LinearInterpolator());
                    animation.start();
                    break;
            }
        }
    }

}
