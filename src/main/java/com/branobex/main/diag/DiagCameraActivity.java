/*
 * Runs a face-photo capture screen: once the OpenCV native library has loaded and camera and
 * storage permissions are held, it opens the camera through CameraWrapper when the surface
 * appears, sizes the preview, and starts preview with FaceDetectManager attached.
 * FaceDetectManager reports face states back through FaceDetectListener. Bad states cancel any
 * countdown and show, and on the rear camera speak, a guide text. A ready state starts a timed
 * 3-2-1 countdown. DiagCameraActionHandler carries nearly all UI changes as messages on the main
 * thread. The JPEG from takePicture is decoded by Glide with rotation, and mirroring for the front
 * camera, then shown in a confirmation layout and handed to FindFaceWorker under a 45 second
 * limit.
 */
package com.branobex.main.diag;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.branobex.R;
import com.branobex.main.common.camera.CameraErrorCallback;
import com.branobex.main.diag.detect.DiagLocalImgResult;
import com.branobex.main.diag.detect.FaceDetectListener;
import com.branobex.main.diag.detect.FaceDetectManager;
import com.branobex.main.diag.detect.FindFaceWorker;
import com.branobex.main.diag.question.DiagQuestionActivity;
import com.branobex.main.diag.type.CameraWrapper;
import com.branobex.main.join.LoginActivity;
import com.branobex.template.PermissionActivity;
import com.branobex.util.CrashUtil;
import com.branobex.util.GlideUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;
import com.branobex.util.transform.MirrorTransformation;
import com.branobex.util.transform.RotationTransformation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DiagCameraActivity extends PermissionActivity implements SurfaceHolder.Callback
                                                                    , FaceDetectListener {
    /**
     * Set once by the static initializer when the class loads; onCreate reads it and abandons all
     * setup when the native OpenCV library could not be loaded.
     */
    private static boolean bLoadLibrary;
    static {
        // Error is caught rather than Exception because a failed native load throws an Error
        // subclass; catching it lets the class finish loading with the flag false instead of
        // failing.
        try {
            System.loadLibrary("opencv_java4");
            bLoadLibrary = true;
        } catch(Error e) {
            CrashUtil.log("opencv 라이브러리 로드 실패", e);
            bLoadLibrary = false;
        }
    }

    /**
     * Guards requestStopPreview, which acts only in PreView or Busy. startPreview sets PreView,
     * processTakePicture sets Busy after a successful takePicture call, and requestStopPreview
     * sets Stop.
     */
    private PreviewState previewState = PreviewState.Idle;

    private SurfaceView surfaceView;
    /**
     * Null until surfaceCreated opens a camera, and set back to null by surfaceDestroyed and
     * onDestroy; the camera paths check for null before using it.
     */
    private CameraWrapper cameraWrapper;

    private Button  changeBtn;
    private Button  shotBtn;
    private Button  usePictureBtn;
    private ImageView useCheckImage;
    private ImageView shotCountImage;
    private ProgressBar progressBar;

    private TextToSpeech textSpeech;
    /**
     * Id of the utterance still being spoken; set in onStart, and also by the tts helpers before
     * they call speak, and cleared on onDone or onError. While it is non-null, any new message is
     * dropped rather than queued.
     */
    private String utteranceId;

    private FaceDetectManager faceDetectManager;
    /**
     * Cleared when a shot starts, and set true after the JPEG is handed to Glide or when
     * takePicture throws; within this class it is read only for logging.
     */
    private boolean bGeneratedDiagTargetImage;

    /**
     * Created with the activity's field initializers on the main thread, so every message it
     * handles runs on the main thread.
     */
    private final DiagCameraActionHandler actionHandler = new DiagCameraActionHandler(this);
    // 카메라의 에러가 발생 할 때 처리
    private final CameraErrorCallback cameraErrorCallback = new CameraErrorCallback();
    /**
     * Handed to CameraWrapper.takePicture in processTakePicture; it receives the JPEG bytes.
     */
    private final Camera.PictureCallback jpegCallback = new JpegPictureCallback(this);

    private View diagUseCheckLayout;
    private View cameraLayout;
    private TextView guideText = null;
    private ImageView faceGuideLineImage = null;

    /**
     * Request code for the guide screen; onActivityResult matches it to resume detection.
     */
    private static final int REQ_CODE_GUIDE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the native library is missing, an alert is shown and the method returns before
        // setContentView, so no views, handlers or detector are created.
        if (!bLoadLibrary) {
            Crashlytics.log("System.loadLibrary 로드 실패");
            MessageUtil.showAlertDialog(this, R.string.error_massage_face_library);
            return;
        }

        DiagCameraActivity activity = this;
        // Keeps the display awake while the user holds still through detection and the countdown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_diag_camera);

        // The activity is passed as the FaceDetectListener that receives onFaceStateChanged and
        // onReadyTakePicture.
        faceDetectManager = new FaceDetectManager(this);

        // 촬영 준비
        DiagLocalImgResult.detectRect = null;
        // Clears the static results of a previous capture; the OpenCV Mat is released before its
        // reference is dropped so its native memory is freed.
        if (DiagLocalImgResult.detectImageMat != null) {
            DiagLocalImgResult.detectImageMat.release();
            DiagLocalImgResult.detectImageMat = null;
        }

        // TextToSpeech initialises asynchronously; the Korean language is set only if
        // initialisation did not report ERROR.
        textSpeech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                textSpeech.setLanguage(Locale.KOREAN);
            }
        });

        // Tracks the utterance in progress so the tts helpers can skip new text until the current
        // one is done or has failed.
        textSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                DiagCameraActivity.this.utteranceId = utteranceId;
            }

            @Override
            public void onDone(String utteranceId) {
                DiagCameraActivity.this.utteranceId = null;
            }

            @Override
            public void onError(String utteranceId) {
                DiagCameraActivity.this.utteranceId = null;
            }
        });

        surfaceView = findViewById(R.id.diagSurfaceView);
        cameraLayout = findViewById(R.id.diagCameraLayout);
        faceGuideLineImage = findViewById(R.id.diagFaceGuideLineImage);
        shotCountImage = findViewById(R.id.diagShotCountImage);
        // Hidden until countdown messages make it visible with a timer image.
        shotCountImage.setVisibility(View.GONE);

        guideText = findViewById(R.id.diagGuideText);
        findViewById(R.id.diagBackLayout).setOnClickListener(view -> activity.finish());
        shotBtn = findViewById(R.id.diagShotBtn);
        // A manual shot goes through only when the detector reports a good face state.
        // requestTakePicture(true) then cancels any pending automatic countdown and shoots at
        // once.
        shotBtn.setOnClickListener(view -> {
            if (activity.faceDetectManager != null) {
                boolean bEnable = activity.shotBtn.isEnabled();
                LogUtil.log(DiagCameraActivity.class, "shotBtn", "촬영버튼 누름. isEnabled=" + bEnable);
                if (activity.faceDetectManager.isFaceStateGood()) {
                    activity.actionHandler.requestTakePicture(true);
                }
            }
        });
        changeBtn = findViewById(R.id.diagChangeBtn);
        changeBtn.setOnClickListener(view -> activity.changeCamera());

        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        diagUseCheckLayout = findViewById(R.id.diagUseCheckLayout);
        // Leaving the confirmation view returns to the camera layout and restarts preview,
        // discarding the taken picture.
        findViewById(R.id.diagUseCheckBackLayout).setOnClickListener(view -> {
                            activity.showProgressbar(false);
                            activity.diagUseCheckLayout.setVisibility(View.GONE);
                            activity.cameraLayout.setVisibility(View.VISIBLE);
                            activity.startPreview();
                        });

        useCheckImage = findViewById(R.id.diagUsePictureImage);
        usePictureBtn = findViewById(R.id.diagUseNextBtn);
        // With a stored login token the confirmation image is reset, the camera layout is restored
        // and the question screen is opened on top; without one, the login screen opens and this
        // screen finishes.
        usePictureBtn.setOnClickListener(view -> {
            if (PrefUtil.getLoginToken(activity.getApplicationContext()) != null) {
                activity.useCheckImage.setImageResource(R.drawable.no_image);
                activity.diagUseCheckLayout.setVisibility(View.GONE);
                activity.cameraLayout.setVisibility(View.VISIBLE);
                activity.startActivity(new Intent(activity, DiagQuestionActivity.class));
            } else {
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
        });

        cameraLayout.setVisibility(View.VISIBLE);
        diagUseCheckLayout.setVisibility(View.GONE);
        // Runs once after the first layout so the guide-line image has real bounds to pass to the
        // detector.
        cameraLayout.getViewTreeObserver().addOnGlobalLayoutListener(defaultLayoutListener);

        // Only when both permissions are already held does setup continue here; otherwise
        // processPermissionGranted later posts MSG_PERMISSION_GRANTED, which calls startSkinDiag.
        hasAllPermissions = super.checkPermission(permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE);
        if (hasAllPermissions) {
            startSkinDiag();
        }

    }

    @Override
    protected void processPermissionGranted() {
        // The flag is set before posting so that startSkinDiag's permission check passes when the
        // handler runs it on the main thread.
        this.hasAllPermissions = true;
        this.actionHandler.sendEmptyMessage(DiagCameraActionHandler.MSG_PERMISSION_GRANTED);
    }

    private void startSkinDiag() {
        if (!this.hasAllPermissions) {
            LogUtil.log(getClass(), "startSkinDiag", "권한부족");
            MessageUtil.showAlertDialog(this, R.string.error_permission);
            return;
        }

        if (this.hasAllPermissions) {
            // The surface callback is registered here, so the camera is opened only in
            // surfaceCreated, which fires after this point.
            Utils.prepareWorkingDir();
            SurfaceHolder surface = surfaceView.getHolder();
            surface.addCallback(this);
            surface.setFormat(ImageFormat.NV21);
            // false means this is not a return from the guide, so a user who has never seen the
            // guide is sent there first.
            this.gotoDetectingMode(false);
        }
    }

    /**
     * Readies detection right away when the guide was shown before. Otherwise isFirstLoad decides:
     * true, used on return from the guide, readies detection; false launches the guide for a
     * result. Example: on a first run the pref is false, so startSkinDiag opens the guide, and
     * onActivityResult calls this with true, which readies detection.
     */
    private void gotoDetectingMode(boolean isFirstLoad) {
        boolean bShownDiagGuide = PrefUtil.getShownDiagGuide(this, false);
        LogUtil.log(getClass(), "gotoDetectingMode", "shownDiagGuide=" + bShownDiagGuide);
        if (bShownDiagGuide) {
            faceDetectManager.setDetectStateReady();
        } else {
            if (isFirstLoad) {
                faceDetectManager.setDetectStateReady();
            } else {
                Intent intent = new Intent(this, DiagGuideActivity.class);
                intent.putExtra("is_from_skin_dial", true);
                startActivityForResult(intent, REQ_CODE_GUIDE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log(getClass(), "onActivityResult", "requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code from the guide, including cancel, resumes detection.
        if (requestCode == REQ_CODE_GUIDE) {
            this.gotoDetectingMode(true);
        }
    }

    /**
     * Glide target for the decoded picture. A weak reference lets the activity be collected while
     * a decode is pending. On success the bitmap is shown and the face search starts; on failure
     * the camera-change button is re-enabled.
     */
    class CameraImageSimpleTarget extends SimpleTarget<Bitmap> {

        private final WeakReference<DiagCameraActivity> refActivity;

        CameraImageSimpleTarget(DiagCameraActivity activity) {
            refActivity = new WeakReference<>(activity);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap imageBitmap, @Nullable Transition<? super Bitmap> transition) {
            if (refActivity == null || refActivity.get() == null) return ;

            refActivity.get().useCheckImage.setImageBitmap(imageBitmap);
            refActivity.get().findFaceAtPicture(imageBitmap);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (refActivity == null || refActivity.get() == null) return ;

            refActivity.get().actionHandler.obtainMessage(DiagCameraActionHandler.MSG_ENABLE_BUTTONS
                                                        , true)
                                                        .sendToTarget();
        }
    }

    // 미리보기 사이즈의 가로,세로 비율에 맞춰 surface 높이를 조정
    private void requestResizeSurface(Camera.Size previewSize) {
        LogUtil.log(getClass(), "requestResizeSurface", "previewSize=(" + previewSize.width + " X " + previewSize.height + ")");

        // The long side of the preview maps to the surface height and the short side to the screen
        // width, keeping the aspect ratio in portrait. Example: a 1280x720 preview on a 1080 px
        // wide screen gives 1280*1080/720 = 1920.
        int shortSide = Math.min(previewSize.width, previewSize.height);
        int longSide  = Math.max(previewSize.width, previewSize.height);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Multiplying before dividing keeps integer precision; dividing first would truncate the
        // ratio 1280/720 to 1.
        int newHeight = longSide * dm.widthPixels / shortSide;
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // Skipped when the height already matches, so a repeated resize with the same size changes
        // neither height nor translation.
        if (params.height != newHeight) {
            int controlHeight = getResources().getDimensionPixelSize(R.dimen.size_210);
            int viewHeight = dm.heightPixels - controlHeight;

            LogUtil.log(getClass(), "requestResizeSurface", "newHeight="
                                        + newHeight + ", viewHeight=" + viewHeight
                                        + ", controlHeight=" + controlHeight + ", deviceHeight=" + dm.heightPixels
                                        + ", surfaceHeight=" + params.height);

            params.height = newHeight;
            surfaceView.setLayoutParams(params);
            // When the surface is taller than the space above the controls, both views shift up by
            // half the overflow to centre it. Example: screen 2160, controls 600 gives viewHeight
            // 1560; 1920 - 1560 = 360, so the translation is -180. A shorter surface keeps its
            // current translation.
            if (newHeight >= viewHeight) {
                int translation = -((newHeight - viewHeight) / 2);
                surfaceView.setTranslationY(translation);
                cameraLayout.setTranslationY(translation);
            }
        }
    }

    /**
     * A background thread waits up to 45 seconds on the worker, so the UI thread stays free to
     * draw the progress. A timeout interrupts the worker and shows the long-time message. Any
     * other failure from get shows the picture error. The popups are shown on the UI thread while
     * the activity is not destroyed.
     */
    private void findFaceAtPicture(Bitmap bitmap) {
        // The worker runs on its own; the thread below only waits for its outcome so a slow search
        // can be cut off.
        FindFaceWorker worker = new FindFaceWorker(this, bitmap);
        worker.execute();
        new Thread(() -> {
            try {
                worker.get(45, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                worker.cancel(true);
                CrashUtil.log("TimeOut, 얼굴찾기 예외로 실패", e);
                LogUtil.log(getClass(), "findFaceAtPicture", "TimeOut, 얼굴찾기 예외로 실패", e);
                // Dialogs must be built on the main thread, and a destroyed activity has no window
                // to show them on, hence the runOnUiThread hop and the isDestroyed check.
                runOnUiThread(() -> { if (!isDestroyed()) showRetryPopup(R.string.error_diag_consult_long_time); });
            } catch(Exception e) {
                CrashUtil.log("얼굴찾기 예외로 실패", e);
                LogUtil.log(getClass(), "findFaceAtPicture", "얼굴찾기 예외로 실패", e);
                runOnUiThread(() -> { if (!isDestroyed()) showRetryPopup(R.string.error_diag_picture); });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preview resumes only with permissions; if the camera is not open yet, startPreview only
        // toggles the buttons and hides the progress.
        if (this.hasAllPermissions) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause frees the preview; the check on cameraWrapper skips the state log when
        // no camera was ever opened.
        if (this.hasAllPermissions && cameraWrapper != null) {
            requestStopPreview();
        }
    }

    @Override
    protected void onDestroy() {
        // Preview is stopped before the camera is released, then speech is shut down and the
        // detector destroyed, all before the base class tears down.
        requestStopPreview();

        if (cameraWrapper != null) {
            cameraWrapper.destroy();
            cameraWrapper = null;
        }

        if (textSpeech != null) {
            textSpeech.stop();
            textSpeech.shutdown();
            textSpeech = null;
        }

        if (faceDetectManager != null) {
            faceDetectManager.destroy();
            faceDetectManager = null;
        }

        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // An existing wrapper is reused. If the constructor throws, an alert is shown and the
        // wrapper stays null, which makes surfaceChanged ignore later events.
        if (cameraWrapper == null) {
            try {
                cameraWrapper = new CameraWrapper();
            } catch (RuntimeException e) {
                MessageUtil.showAlertDialog(this, R.string.error_camera_access);
                return;
            }
        }

        try {
            cameraWrapper.setPreviewDisplay(holder);
        } catch (Exception e) {
            MessageUtil.showAlertDialog(this, R.string.error_internal);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (holder.getSurface() == null) {
            LogUtil.log(getClass(), "surfaceChanged", "surface없음");
            return ;
        }

        try {
            if (cameraWrapper == null) {
                LogUtil.log(getClass(), "surfaceChanged", "카메라 못 열어서 이벤트 무시");
                return ;
            } else {
                // Preview is stopped before configureCamera changes sizes and rotation below.
                requestStopPreview();
            }
        } catch(Exception e) {
            LogUtil.log(getClass(), "surfaceChanged", "", e);
        }

        // The display rotation is passed so the camera can align its output to the current screen
        // orientation.
        int rotation =  this.getWindowManager().getDefaultDisplay().getRotation();
        cameraWrapper.configureCamera(surfaceView.getMeasuredWidth()
                                      , surfaceView.getMeasuredHeight()
                                      , rotation, cameraErrorCallback);
        // The resize is posted rather than called directly, so the layout change runs from the
        // handler after this callback, before preview restarts in the same pass.
        cameraWrapper.loadSize(faceDetectManager);
        Message msg = this.actionHandler.obtainMessage(DiagCameraActionHandler.MSG_RESIZE_SURFACE
                                                       , cameraWrapper.getPreviewSize());
        msg.sendToTarget();
        startPreview();
    }

    /**
     * If the switch succeeds, the confirmation view is hidden and preview stopped. In every case
     * the surface is rebound, configured, resized and preview restarted, the same sequence
     * surfaceChanged uses.
     */
    private void changeCamera() {
        LogUtil.log(getClass(), "changeCamera", "호출확인");
        // With no camera open (surfaceCreated failed to open one) there is nothing to change.
        if (cameraWrapper == null) return ;
        if (cameraWrapper.changeCamera()) {
            diagUseCheckLayout.setVisibility(View.GONE);
            requestStopPreview();
        }

        try {
            cameraWrapper.setPreviewDisplay(surfaceView.getHolder());
        } catch (Exception e) {
            CrashUtil.log("카메라 방향전환 실패", e);
            MessageUtil.showAlertDialog(this, R.string.error_internal);
            return;
        }

        int rotation =  this.getWindowManager().getDefaultDisplay().getRotation();
        cameraWrapper.configureCamera(surfaceView.getMeasuredWidth()
                                      , surfaceView.getMeasuredHeight()
                                      , rotation, cameraErrorCallback);
        cameraWrapper.loadSize(faceDetectManager);
        Message msg = this.actionHandler.obtainMessage(DiagCameraActionHandler.MSG_RESIZE_SURFACE
                                                       , cameraWrapper.getPreviewSize());
        msg.sendToTarget();
        startPreview();
    }

    private void startPreview() {
        LogUtil.log(getClass(), "startPreview", "호출확인");
        // Messages are handled in posting order, so the change button is disabled while preview
        // starts and re-enabled afterwards, even when starting throws.
        actionHandler.obtainMessage(DiagCameraActionHandler.MSG_ENABLE_BUTTONS, false).sendToTarget();

        showProgressbar(false);

        try {
            if (cameraWrapper != null) {
                // The state is set before the start call, so it still reads PreView if
                // cameraWrapper.startPreview throws.
                previewState = PreviewState.PreView;
                cameraWrapper.startPreview(faceDetectManager);
                // The detector learns whether frames come from the front camera.
                faceDetectManager.onStartPreview(cameraWrapper.isFrontCamera());
            }
        } catch(Exception e) {
            LogUtil.log(getClass(), "startPreview", "예외발생", e);
            CrashUtil.log("preview 시작 실패", e);
        }
        actionHandler.obtainMessage(DiagCameraActionHandler.MSG_ENABLE_BUTTONS, true).sendToTarget();
    }

    private void requestStopPreview() {
        LogUtil.log(getClass(), "requestStopPreview", "previewState="  + previewState);
        // In Idle or Stop nothing is done, so overlapping calls such as onPause followed by
        // onDestroy stop the camera only once.
        if (previewState != PreviewState.PreView && previewState != PreviewState.Busy) {
            LogUtil.log(getClass(), "requestStopPreview", "stop 처리 안함");
            return ;
        }

        try {
            if (cameraWrapper != null) {
                cameraWrapper.stopPreview();
                faceDetectManager.onStopPreview();
                // Stop is recorded only when a camera exists and stopPreview did not throw; after
                // an exception the state stays PreView or Busy and a later call retries.
                previewState = PreviewState.Stop;
            }
        } catch(Exception e) {
            CrashUtil.log("preview 중단 실패", e);
            LogUtil.log(getClass(), "requestStopPreview", "", e);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.log(getClass(), "surfaceDestroyed", "----- ");
        // The camera is released with the surface; the next surfaceCreated opens a new wrapper.
        if (cameraWrapper != null) {
            cameraWrapper.destroy();
            cameraWrapper = null;
        }
    }

    /**
     * Re-enables the camera-change button, then posts the search result with the booleans packed
     * as 1 or 0 in arg1 and arg2, which the handler decodes by comparing with 1.
     */
    public void sendFindFaceMessage(boolean bFound, boolean bExceptionOccurred) {
        if (actionHandler != null) {
            actionHandler.obtainMessage(DiagCameraActionHandler.MSG_ENABLE_BUTTONS, true).sendToTarget();

            Message msg = actionHandler.obtainMessage(DiagCameraActionHandler.MSG_FIND_FACE_AT_PICTURE
                                                      , bFound?1:0, bExceptionOccurred?1:0);
            msg.sendToTarget();
        }
    }

    @Override
    public void onReadyTakePicture(Rect faceRect) {
        LogUtil.log(getClass(), "onReadyTakePicture", "");
        actionHandler.requestTakePicture(false);
    }

    @Override
    public void onFaceStateChanged(FaceState faceState) {
        LogUtil.log(getClass(), "onFaceStateChanged", "faceState=" + faceState);
        switch(faceState) {
            case INVALID:
                processFaceStateChange(null);
                break;
            case TOO_FAR:
                processFaceStateChange(getString(R.string.diag_camera_far));
                break;
            case TOO_CLOSE:
                processFaceStateChange(getString(R.string.diag_camera_close));
                break;
            case TOO_LEFT:
                processFaceStateChange(getString(R.string.diag_camera_left));
                break;
            case TOO_RIGHT:
                processFaceStateChange(getString(R.string.diag_camera_right));
                break;
            case TOO_UP:
                processFaceStateChange(getString(R.string.diag_camera_up));
                break;
            case TOO_DOWN:
                processFaceStateChange(getString(R.string.diag_camera_down));
                break;
            default:
                actionHandler.obtainMessage(DiagCameraActionHandler.MSG_SHOW_FACE_LINE_MATCHING, true).sendToTarget();
                actionHandler.obtainMessage(DiagCameraActionHandler.MSG_SET_GUIDE_TEXT
                                            , getString(R.string.diag_camera_default)).sendToTarget();
        }
    }

    /**
     * Every bad state first cancels a pending countdown, hides the timer and re-enables the change
     * button; the text is only spoken and shown when one is given.
     */
    private void processFaceStateChange(String message) {
        actionHandler.onInvalidFaceState();
        if (message != null) {
            soundTTS(message);
            actionHandler.obtainMessage(DiagCameraActionHandler.MSG_SET_GUIDE_TEXT, message).sendToTarget();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(0, R.anim.translate_out_right);
    }

    /**
     * The utterance id is derived from the text's hashCode, and QUEUE_FLUSH drops queued speech;
     * this overload passes the id through a parameter map rather than as an argument.
     */
    private void ttsUnder20(String text) {
        if (utteranceId == null) {
            utteranceId = "" + text.hashCode();
            HashMap<String, String> map = new HashMap<>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            textSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, map);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text) {
        // Same rule as ttsUnder20, using the speak overload that takes the utterance id directly,
        // available from Lollipop on.
        if (utteranceId == null) {
            utteranceId = "" + text.hashCode();
            textSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        }
    }

    private void soundTTS(String message) {
        // Speech is given only with the rear camera; with the front camera or no open camera
        // nothing is spoken.
        if (cameraWrapper == null || cameraWrapper.isFrontCamera()) return ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ttsGreater21(message);
        } else {
            ttsUnder20(message);
        }
    }

    /**
     * A non-cancelable dialog whose only button returns to the camera layout and restarts preview,
     * so the user must acknowledge the failure.
     */
    private void showRetryPopup(int errorMsgResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        DiagCameraActivity activity = this;
        builder.setMessage(getString(errorMsgResId))
                .setCancelable(false)
                .setPositiveButton("확인", (dialog, which) -> {
                    dialog.dismiss();
                    activity.diagUseCheckLayout.setVisibility(View.GONE);
                    activity.cameraLayout.setVisibility(View.VISIBLE);
                    activity.startPreview();
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Removes itself on its first call so it runs once. The guide-line rect is passed to the
     * detector only when some part of it is visible; the surface rect is only logged.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener defaultLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Class clazz = DiagCameraActivity.this.getClass();
            LogUtil.log(clazz, "onGlobalLayout", "defaultLayoutListener, 정리시작");
            cameraLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            faceGuideLineImage.getMeasuredWidth();

            Rect viewRect = new Rect();
            if (faceGuideLineImage.getLocalVisibleRect(viewRect)) {
                faceDetectManager.setGuideLineRect(viewRect);
            }

            viewRect = new Rect();
            surfaceView.getLocalVisibleRect(viewRect);
            LogUtil.log(clazz, "onGlobalLayout", "surfaceViewRect : (" + viewRect.left + ", " + viewRect.top
                    + ") X (" + viewRect.right + ", " + viewRect.bottom+ ")");
        }
    };

    /**
     * Static with a weak reference so queued or delayed messages do not keep a finished activity
     * alive.
     */
    private static class DiagCameraActionHandler extends Handler {
        /**
         * Message codes; the countdown relies on MSG_TAKE_SHOT and MSG_SHOW_COUNTDOWN being
         * removable as a group.
         */
        static final int MSG_SHOW_COUNTDOWN = 1;
        static final int MSG_TAKE_SHOT = 2;
        static final int MSG_PERMISSION_GRANTED = 3;
        static final int MSG_SET_GUIDE_TEXT = 4;
        static final int MSG_FIND_FACE_AT_PICTURE = 5;
        static final int MSG_ENABLE_BUTTONS = 6;
        static final int MSG_SHOW_FACE_LINE_MATCHING = 7;
        static final int MSG_HIDE_COUNTDOWN = 8;
        static final int MSG_RESIZE_SURFACE = 9;
        static final int MSG_SHOW_PROGRESS = 10;
        static final int MSG_HIDE_PROGRESS = 11;
        static final int MSG_PERMISSION_DENIED = 14;
        private final WeakReference<DiagCameraActivity> activity;

        DiagCameraActionHandler(DiagCameraActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            DiagCameraActivity activity = this.activity.get();
            // Messages that arrive after the activity is gone or destroyed, such as delayed
            // countdown steps, are dropped.
            if(activity == null || activity.isDestroyed()) {
                return;
            }

            switch(msg.what) {
                case MSG_SHOW_COUNTDOWN:
                    // Each countdown step also re-enables the shot button so the user can still
                    // shoot manually during the countdown.
                    processShowCount(activity, msg.arg1);
                    activity.shotBtn.setEnabled(true);
                    break;
                case MSG_TAKE_SHOT:
                    // The shot button is disabled before capture so a second tap cannot start
                    // another one.
                    activity.shotBtn.setEnabled(false);
                    processTakePicture(activity);
                    break;
                case MSG_PERMISSION_GRANTED:
                    activity.startSkinDiag();
                    break;
                case MSG_SET_GUIDE_TEXT:
                    if (msg.obj != null) {
                        String guideMessage = (String) msg.obj;
                        activity.guideText.setText(guideMessage);
                    }
                    break;
                case MSG_FIND_FACE_AT_PICTURE:
                    LogUtil.log(this.getClass(), "handleMessage", "bFund=" + (msg.arg1 == 1));
                    processFindFace(activity, msg.arg1 == 1, msg.arg2 == 1);
                    break;
                case MSG_ENABLE_BUTTONS:
                    // obj must be a Boolean here; every sender passes true or false, and the cast
                    // unboxes it.
                    boolean isEnable = (boolean) msg.obj;
                    activity.changeBtn.setEnabled(isEnable);
                    break;
                case MSG_SHOW_FACE_LINE_MATCHING:
                    if (msg.obj != null) {
                        activity.faceGuideLineImage.setSelected((boolean) msg.obj);
                    }
                    break;
                case MSG_HIDE_COUNTDOWN:
                    activity.shotCountImage.setVisibility(View.INVISIBLE);
                    activity.shotBtn.setEnabled(false);
                    break;
                case MSG_RESIZE_SURFACE:
                    if (msg.obj != null) {
                        activity.requestResizeSurface((Camera.Size) msg.obj);
                    }
                    break;
                case MSG_PERMISSION_DENIED:
                    MessageUtil.showAlertDialog(activity, R.string.error_permission);
                    break;
                case MSG_SHOW_PROGRESS:
                    LogUtil.log(this.getClass(), "handleMessage", "progressbar : 보임처리");
                    activity.progressBar.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_PROGRESS:
                    LogUtil.log(this.getClass(), "handleMessage", "progressbar : 안보임처리");
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    break;
                default:

            }
        }

        /**
         * Shows the timer image for 1 to 3 and speaks the number; anything else hides the image
         * silently. Example: 2 shows timer_2 and speaks "2", while 4 or 0 hides the image. Nothing
         * happens without a camera.
         */
        private void processShowCount(DiagCameraActivity activity, int msgArg) {
            if (activity.cameraWrapper == null) return ;

            boolean isVisible = true;

            if (msgArg <= 0) {
                activity.shotCountImage.setVisibility(View.INVISIBLE);
                isVisible = false;
            } else {
                switch(msgArg) {
                    case 1:
                        activity.shotCountImage.setImageResource(R.drawable.timer_1);
                        break;
                    case 2:
                        activity.shotCountImage.setImageResource(R.drawable.timer_2);
                        break;
                    case 3:
                        activity.shotCountImage.setImageResource(R.drawable.timer_3);
                        break;
                    default:
                        isVisible = false;
                }
            }

            if (isVisible)
                activity.soundTTS(String.format("%d", msgArg));

            activity.shotCountImage.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Clears the picture flag and tells the detector a shot is in progress before calling
         * takePicture. If the call throws, both are restored and the preview state is left
         * unchanged; otherwise the state becomes Busy so the JPEG callback can stop preview.
         */
        private void processTakePicture(DiagCameraActivity activity) {
            Class clazz = getClass();
            LogUtil.log(clazz, "processTakePicture", "bGeneratedDiagTargetImage=" + activity.bGeneratedDiagTargetImage);

            if (activity.cameraWrapper == null) return ;

            try {
                activity.bGeneratedDiagTargetImage = false;
                activity.faceDetectManager.setOnTakePicture(true);
                activity.cameraWrapper.takePicture(activity.jpegCallback);
            } catch(Exception e) {
                LogUtil.log(clazz, "handleMessage", "사진찍기 실패", e);
                activity.bGeneratedDiagTargetImage = true;
                activity.faceDetectManager.setOnTakePicture(false);
                return ;
            }

            activity.previewState = PreviewState.Busy;
            activity.shotCountImage.setVisibility(View.INVISIBLE);
            activity.actionHandler.sendMessage(
                activity.actionHandler.obtainMessage(DiagCameraActionHandler.MSG_ENABLE_BUTTONS, true));
        }

        /**
         * Hides the progress bar first. A found face shows the continue text and start button. A
         * miss without an exception shows the retry popup, while a miss with an exception shows
         * none. Either miss hides the button.
         */
        private void processFindFace(DiagCameraActivity activity, boolean bFound, boolean bExceptionOccurred) {
            activity.showProgressbar(false);

            if (bFound) {
                ((TextView) activity.findViewById(R.id.diagUseGuideText)).setText(activity.getString(R.string.diag_picture_continue));
                activity.usePictureBtn.setText(R.string.action_start);
                activity.usePictureBtn.setVisibility(View.VISIBLE);
            } else {
                if (!bExceptionOccurred) {
                    activity.showRetryPopup(R.string.error_diag_picture);
                }
                activity.usePictureBtn.setVisibility(View.GONE);
            }
        }

        /**
         * A pending countdown is removed only when a shot is still queued. Hiding the timer,
         * deselecting the guide line and enabling the change button happen every time.
         */
        void onInvalidFaceState() {
            if (hasMessages(MSG_TAKE_SHOT)) {
                removeMessages(MSG_TAKE_SHOT);
                removeMessages(MSG_SHOW_COUNTDOWN);
            }

            sendEmptyMessage(MSG_HIDE_COUNTDOWN);
            sendMessage(obtainMessage(MSG_SHOW_FACE_LINE_MATCHING, false));
            sendMessage(obtainMessage(MSG_ENABLE_BUTTONS, true));
        }

        /**
         * Returns false when the activity is gone or no camera is open. An automatic request while
         * a shot is pending also returns false, so the running countdown is not restarted; a
         * manual click cancels it and shoots at once. Otherwise a 3-2-1 countdown is queued and
         * true is returned.
         */
        boolean requestTakePicture(boolean bManualClick) {
            if (this.activity != null && this.activity.get() != null) {
                if (this.activity.get().cameraWrapper == null)
                    return false;

                if (hasMessages(MSG_TAKE_SHOT)) {
                    if (!bManualClick)
                        return false;

                    removeMessages(MSG_TAKE_SHOT);
                    removeMessages(MSG_SHOW_COUNTDOWN);
                }

                if (bManualClick) {
                    sendEmptyMessage(MSG_HIDE_COUNTDOWN);
                    sendEmptyMessage(MSG_TAKE_SHOT);
                } else {
                    // Timeline from now: text and "3" at 0 ms, "2" at 1000, "1" at 2000, text
                    // cleared at 2500, shot at 3000.
                    sendMessage(obtainMessage(MSG_SET_GUIDE_TEXT, "자! 찍습니다~"));
                    sendMessageDelayed(obtainMessage(MSG_SET_GUIDE_TEXT, ""), 2500);

                    sendMessage(obtainMessage(MSG_SHOW_COUNTDOWN, 3, 0));
                    sendMessageDelayed(obtainMessage(MSG_SHOW_COUNTDOWN, 2, 0), 1000);
                    sendMessageDelayed(obtainMessage(MSG_SHOW_COUNTDOWN, 1, 0), 2000);
                    sendMessageDelayed(obtainMessage(MSG_TAKE_SHOT), 3000);
                }

                return true;
            }

            return false;
        }
    }

    /**
     * Posting through the handler lets this be called from any thread; it does nothing when the
     * progress bar was never looked up.
     */
    private void showProgressbar(boolean run) {
        if (progressBar != null) {
            if (run) {
                actionHandler.obtainMessage(DiagCameraActionHandler.MSG_SHOW_PROGRESS).sendToTarget();
            } else {
                actionHandler.obtainMessage(DiagCameraActionHandler.MSG_HIDE_PROGRESS).sendToTarget();
            }
        }
    }

    /**
     * An inner class, so the flag it sets belongs to the enclosing activity. The weak reference
     * guards against an activity that finished while the camera was capturing.
     */
    class JpegPictureCallback implements Camera.PictureCallback {

        private final WeakReference<DiagCameraActivity> refActivity;

        JpegPictureCallback(DiagCameraActivity activity) {
            refActivity = new WeakReference<>(activity);
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Class clazz = getClass();
            if(refActivity == null || refActivity.get() == null
                    || refActivity.get().isFinishing()
                    || refActivity.get().isDestroyed()) {

                LogUtil.log(clazz, "onPictureTaken", "종료해야하는 상황임");
                // On a finishing activity the flag is cleared and the picture is discarded.
                bGeneratedDiagTargetImage = false;
                return ;
            }

            DiagCameraActivity activity = refActivity.get();
            // The state is Busy after takePicture, so this call really stops the camera and sets
            // Stop.
            activity.requestStopPreview();
            try {
                activity.faceDetectManager.setOnTakePicture(false);
                // Detector errors are only logged so the picture still moves on to the
                // confirmation view.
                activity.faceDetectManager.onStopPreview();
            } catch(Exception e) {
                LogUtil.log(clazz, "onPictureTaken", "", e);
            }

            activity.cameraLayout.setVisibility(View.GONE);
            activity.diagUseCheckLayout.setVisibility(View.VISIBLE);

            // The change button stays disabled and the progress bar shown until decoding and the
            // face search finish.
            refActivity.get().actionHandler.obtainMessage(DiagCameraActionHandler.MSG_ENABLE_BUTTONS, false).sendToTarget();
            refActivity.get().actionHandler.obtainMessage(DiagCameraActionHandler.MSG_SHOW_PROGRESS).sendToTarget();

            // The rotation is applied before mirroring, as listed, for the front camera, which
            // also crops to the centre; the rear camera is only rotated.
            int rotation = activity.cameraWrapper.getPictureRotation();
            RequestOptions requestOptions = new RequestOptions();
            if (activity.cameraWrapper.isFrontCamera()) {
                requestOptions.centerCrop()
                             .format(DecodeFormat.PREFER_ARGB_8888)
                             .transforms(new RotationTransformation(rotation), new MirrorTransformation())
                ;
            } else {
                requestOptions.format(DecodeFormat.PREFER_ARGB_8888)
                             .transform(new RotationTransformation(rotation));
            }

            // Decoding runs through Glide; the result or failure arrives in
            // CameraImageSimpleTarget, which starts the face search.
            GlideUtil.draw(DiagCameraActivity.this, data, requestOptions
                    , new CameraImageSimpleTarget(DiagCameraActivity.this));

            bGeneratedDiagTargetImage = true;
            LogUtil.log(clazz, "onPictureTaken", "피부측정에 쓸 이미지 만들었음 : " + bGeneratedDiagTargetImage);
        }
    }

    /**
     * Idle is the start state; PreView and Busy both count as running for requestStopPreview.
     */
    private enum PreviewState {
        Idle,
        PreView,
        Busy,
        Stop
    }

}
