/*
 * Shows a live camera preview for writing a note, takes one photo, turns the JPEG into a rotated
 * bitmap, saves it and passes its path to ImageDecoActivity. Once permissions are confirmed, the
 * activity registers itself as the surface callback. surfaceCreated then opens a camera, and
 * surfaceChanged or changeCamera sizes, orients and starts its preview. Button actions, permission
 * results, button enabling and surface resizing are posted to one handler that holds the activity
 * weakly and runs them in order. A shot goes from takePicture to jpegCallback, then through a
 * Glide request to NoteCameraTarget, which writes the file and launches the next screen. mCamera
 * is shared by all these steps and is null whenever no camera is held.
 */
package com.branobex.main.post.community;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.camera.CameraErrorCallback;
import com.branobex.main.diag.detect.FaceDetectUtil;
import com.branobex.template.PermissionActivity;
import com.branobex.util.GlideUtil;
import com.branobex.util.ImageUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.Utils;
import com.branobex.util.transform.MirrorTransformation;
import com.branobex.util.transform.RotationTransformation;

import java.lang.ref.WeakReference;
import java.util.List;

public class NoteCameraActivity extends PermissionActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Gates three linked steps: clearing the preview callback on stop, registering this activity
     * as the preview callback on start, and posting MSG_RESIZE_SURFACE after a preview size is
     * chosen.
     */
    private static final boolean MODIFY_PREVIEW_SIZE = true;

    private Context mContext;
    private Camera mCamera;
    /**
     * Restored from the bundle in onCreate and saved in onSaveInstanceState, so a recreated
     * activity reopens the same camera.
     */
    private int cameraId = -1; // -1: not chosen yet
    /**
     * Stays 0 until surfaceCreated runs, which is what lets changeCamera detect that nothing has
     * been opened yet.
     */
    private int numberOfCameras;
    private Button mBtnShot;
    private Button mBtnCamChange;
    private SurfaceView mView;
    private ProgressBar mProgressBar;
    /**
     * Written by setDisplayOrientation and read by jpegCallback, so the rotation applied to a shot
     * matches the last configuration of the camera.
     */
    private int mDisplayOrientation;
    private int mDisplayRotation;

    private final CameraErrorCallback mErrorCallback = new CameraErrorCallback();
    private final String BUNDLE_CAMERA_ID = "camera";

    /**
     * Target size for back camera shots only; front camera shots pass no size and use center crop
     * instead.
     */
    private static final int GLIDE_PICTURE_WIDTH = 1080;
    private static final int GLIDE_PICTURE_HEIGHT = 1440;

    /**
     * The same name is passed for every shot, inside the app's files directory.
     */
    private static final String FILENAME_CAMERA = "temp_img.jpg";

    private final CameraActionHandler mHandler = new CameraActionHandler(this);

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * reachable. Messages run one at a time in the order they were posted.
     */
    private static class CameraActionHandler extends Handler {
        final static int MSG_TAKE_SHOT = 1;
        final static int MSG_ON_PERMISSION_GRANTED = 2;
        final static int MSG_ENABLE_BUTTONS = 3;
        final static int MSG_RESIZE_SURFACE = 4;

        private final WeakReference<NoteCameraActivity> activity;

        CameraActionHandler(NoteCameraActivity owner) {
            activity = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is collected or destroyed are dropped
            // instead of touching released views or the camera.
            NoteCameraActivity parent = activity.get();
            if (parent == null) return;
            if (parent.isDestroyed()) return;

            LogUtil.log(getClass(), "handleMessage", "msg.what=" + msg.what);
            switch (msg.what) {
                case MSG_TAKE_SHOT:
                    if (parent.mCamera == null) {
                        LogUtil.log(getClass(), "handleMessage", "카메라 없음");
                    } else {
                        // Both buttons stay disabled until hideProgressAndEnableButtons runs after
                        // Glide finishes or fails, so a second shot or a camera switch cannot
                        // start during a capture.
                        parent.mCamera.takePicture(parent.shutterCallback, null, parent.jpegCallback);
                        parent.mBtnShot.setEnabled(false);
                        parent.mBtnCamChange.setEnabled(false);
                    }
                    break;
                case MSG_ON_PERMISSION_GRANTED:
                    parent.handlePermissionsGranted();
                    break;
                case MSG_ENABLE_BUTTONS:
                    // startPreview posts false and then true, so the Boolean carried in obj
                    // decides the state of both buttons together.
                    Boolean bEnable = (Boolean) msg.obj;
                    parent.mBtnShot.setEnabled(bEnable);
                    parent.mBtnCamChange.setEnabled(bEnable);
                    break;
                case MSG_RESIZE_SURFACE:
                    // The size comes from setOptimalPreviewSize.
                    parent.requestResizeSurface((Camera.Size) msg.obj);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_camera);
        // 메뉴버튼
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.title_camera));

        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btnSideMenuImg).setVisibility(View.GONE);
        findViewById(R.id.btnSideMenuText).setVisibility(View.GONE);
        mContext = this;

        mView = findViewById(R.id.myskin_camera_preview);
        mBtnShot = findViewById(R.id.diagShotBtn);
        mBtnCamChange = findViewById(R.id.diagChangeBtn);
        mProgressBar = findViewById(R.id.progressbar);
        mProgressBar.setVisibility(View.INVISIBLE);
        // 화면 켜진 채로 유지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A restored id other than -1 is not replaced by the front camera search in
        // surfaceCreated.
        if (savedInstanceState != null) {
            cameraId = savedInstanceState.getInt(BUNDLE_CAMERA_ID, -1);
        }

        // The shot is queued on the handler, which skips it when no camera is open.
        mBtnShot.setOnClickListener(v -> mHandler.sendEmptyMessage(CameraActionHandler.MSG_TAKE_SHOT));
        mBtnCamChange.setOnClickListener(v -> changeCamera());

        // 퍼미션 체크
        hasAllPermissions = super.checkPermission(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When permissions are still missing, processPermissionGranted reaches the same setup
        // later through the handler.
        if (hasAllPermissions) this.handlePermissionsGranted();
    }

    @Override
    protected void processPermissionGranted() {
        // 자동으로 카메라 촬영 시작 가능하게...
        mHandler.sendEmptyMessage(CameraActionHandler.MSG_ON_PERMISSION_GRANTED);
    }

    /**
     * Registering this activity as the surface callback is what opens and configures the camera,
     * so nothing camera related happens until the flag is true.
     */
    private void handlePermissionsGranted() {
        // 모든 permission이 부여된 상태이어야 함
        if (hasAllPermissions) {
            Utils.prepareWorkingDir();

            SurfaceHolder holder = mView.getHolder();
            holder.addCallback(this);
            holder.setFormat(ImageFormat.NV21);
        }
    }

    /**
     * Hiding uses GONE, while onCreate starts the bar as INVISIBLE.
     */
    private void showProgressbar(boolean b) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Exceptions are only logged, because this runs during pause, release and capture, where a
     * stop may fail on a camera that is already stopped. Clearing the preview callback ends
     * onPreviewFrame calls along with the preview.
     */
    private void requestStopPreview() {
        LogUtil.log(getClass(), "requestStopPreview", "");
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                if (MODIFY_PREVIEW_SIZE) {
                    mCamera.setPreviewCallback(null);
                }
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "requestStopPreview", "", e);
        }
    }

    /**
     * Repeats the open, attach and configure sequence that surfaceCreated and surfaceChanged
     * perform, but takes the size from the view's measured dimensions. If the open fails, mCamera
     * stays null after releaseCamera and an alert is shown.
     */
    private void changeCamera() {
        LogUtil.log(getClass(), "changeCamera", "cameraId=" + cameraId);
        // Cycles through the ids, e.g. with 2 cameras 1 becomes 0. numberOfCameras is only set in
        // surfaceCreated; until then there is no camera to switch.
        if (numberOfCameras == 0) return;
        cameraId = (cameraId + 1) % numberOfCameras;
        // The current camera is stopped and freed first, because only one camera can be held open
        // at a time.
        releaseCamera(); // 새로운 카메라 open

        try {
            mCamera = Camera.open(cameraId);
        } catch (Exception e) {
            LogUtil.log(getClass(), "changeCamera", "카메라 오픈실패. cameraId=" + cameraId);
            MessageUtil.showAlertDialog(this, R.string.error_camera_access);
            return;
        }

        try {
            // A failure is only logged. Configuration and preview still go ahead, so the screen
            // can stay blank.
            mCamera.setPreviewDisplay(mView.getHolder());
        } catch (Exception e) {
            LogUtil.log(getClass(), "changeCamera", "preview설정실패. cameraId=" + cameraId);
        }
        configureCamera(mView.getMeasuredWidth(), mView.getMeasuredHeight());
        setDisplayOrientation();
        setErrorCallback();
        startPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log(getClass(), "onResume", "");
        if (hasAllPermissions)
            startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.log(getClass(), "onPause", "");
        if (hasAllPermissions) {
            if (mCamera != null) {
                requestStopPreview();
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.log(getClass(), "onDestroy", "");
        // releaseCamera does nothing when the camera is already null, so this is safe to repeat
        // after surfaceDestroyed or onBackPressed.
        releaseCamera();
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_CAMERA_ID, cameraId);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.log(getClass(), "surfaceCreated", "");
        // Stored so changeCamera can cycle through the ids.
        numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        // 전면 카메라이고, 카메라 설정이 없었으면 강제로 전면 카메라로 설정
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        // cameraId -1 counts as "not chosen yet": the first front camera found replaces it, or
        // camera 0 when there is none. A chosen or restored id is kept.
        for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
            android.hardware.Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT &&
                    cameraId == -1) {
                // Once cameraId is set, the -1 test fails for later cameras, so the first front
                // camera found wins.
                cameraId = i;
            }
        }
        if (cameraId == -1) cameraId = 0;
        try {
            // On failure mCamera stays null, so surfaceChanged skips configuration and the buttons
            // only queue no-op shots.
            mCamera = Camera.open(cameraId);
        } catch (Exception e) {
            LogUtil.log(getClass(), "surfaceCreated", "카메라 오픈 실패. cameraId=" + cameraId, e);
            MessageUtil.showAlertDialog(this, R.string.error_camera_access);
            return;
        }

        try {
            // Like changeCamera, a failure here is only logged.
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            LogUtil.log(getClass(), "surfaceCreated", "preview설정 실패. cameraId=" + cameraId, e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.log(getClass(), "surfaceChanged", "width=" + width + ", height=" + height);
        if (holder.getSurface() == null) {
            return;
        }
        try {
            if (mCamera != null) {
                requestStopPreview();
            }
        } catch (Exception e) {
        }
        // These steps need the camera that surfaceCreated opened; when that failed there is none.
        if (mCamera == null) return;
        configureCamera(width, height);
        setDisplayOrientation();
        setErrorCallback();
        startPreview();
    }

    /**
     * Both callers reach this only with a non-null camera.
     */
    private void setErrorCallback() {
        mCamera.setErrorCallback(mErrorCallback);
    }

    /**
     * The window rotation is converted by FaceDetectUtil into a display orientation for the
     * current cameraId. Both values are kept for rotating the captured JPEG.
     */
    private void setDisplayOrientation() {
        mDisplayRotation = FaceDetectUtil.getDisplayRotation(getWindowManager().getDefaultDisplay().getRotation());
        mDisplayOrientation = FaceDetectUtil.getDisplayOrientation(mDisplayRotation, cameraId);
        mCamera.setDisplayOrientation(mDisplayOrientation);
    }

    /**
     * All changes go into one Parameters object and are written back with a single setParameters
     * call. setOptimalPreviewSize sets the picture size as well as the preview size.
     */
    private void configureCamera(int width, int height) {
        Camera.Parameters parameters = mCamera.getParameters();

        setOptimalPreviewSize(parameters, width, height);
        setAutoFocus(parameters);

        mCamera.setParameters(parameters);
    }

    /**
     * Returns null without a camera. Otherwise it returns the device list with mismatching ratios
     * removed in place.
     */
    private List<Camera.Size> getSupportedPictureSizes(Camera.Parameters parameters) {
        if (mCamera == null) return null;
        List<Camera.Size> pictureSizesFull = parameters.getSupportedPictureSizes();  //기기에서지원되는 해상도 설정값
        checkSupportedPictureSizeAtPreviewSize(parameters, pictureSizesFull);
        return pictureSizesFull;
    }

    /**
     * ** supported picture 사이즈에서 preview비율 4:3 , 16:9와 같은 현재 화면비율과 비슷한 값이 없으면 삭제 (두 비율의 오차는 0.05이하)
     *
     * @param parameters parameters
     * @param pictureSizesFull   supported picture size list
     */
    private void checkSupportedPictureSizeAtPreviewSize(Camera.Parameters parameters, List<Camera.Size> pictureSizesFull) {
        List<Camera.Size> listPreviewSize = parameters.getSupportedPreviewSizes();
        Camera.Size pictureSize;
        double pictureRatio;
        double previewRatio;
        // Iterating backwards lets remove(i) drop an entry without shifting entries not yet
        // visited. Example: with previews 1920x1080 (1.778) and 1440x1080 (1.333), a 4000x3000
        // picture (1.333) is kept and a 3000x3000 picture (1.0) is removed.
        for (int i = pictureSizesFull.size()-1 ; i>=0 ; i--) {
            pictureSize = pictureSizesFull.get(i);
            pictureRatio = pictureSize.width / (double) pictureSize.height;
            boolean hasMatching = false;
            for (int j = listPreviewSize.size()-1 ; j>=0 ; j--){
                previewRatio = listPreviewSize.get(j).width / (double) listPreviewSize.get(j).height;  //비율지정(4:3 / 16:9 / 4:2)
                // The test is strict here, while getCameraPreviewSize accepts a difference of
                // exactly 0.05.
                if (Math.abs(pictureRatio - previewRatio) < 0.05) hasMatching = true;
            }
            if (!hasMatching) {
                pictureSizesFull.remove(i);
                LogUtil.log(getClass(), "checkSupportedPictureSizeAtPreviewSize", "pictureSize=" + pictureSize);
            }
        }
    }

    /**
     * 지원되는 preview size list 중 picture 비율과 같으면서, 높이가 picture 높이에 가장 가까운 값을 반환
     *
     * @param sizes      supported preview size list
     * @param ratio      picture ratio
     * @param compHeight picture height
     */
    private static Camera.Size getCameraPreviewSize(List<Camera.Size> sizes, double ratio, int compHeight) {
        double minDiff = Double.MAX_VALUE;
        double tempDiff = 0;
        Camera.Size optimalSize = null;

        for (Camera.Size size : sizes) {
            double previewRatio = size.width / (double) size.height;
            if (Math.abs(previewRatio - ratio) <= 0.05) {
                tempDiff = Math.abs(size.height - compHeight);
                if (tempDiff < minDiff) {
                    minDiff = tempDiff;
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }

    /**
     * The first entry left in the filtered picture list becomes both the picture size and the
     * reference for the preview ratio and height. FaceDetectUtil handles the case where no preview
     * size matches.
     */
    private void setOptimalPreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> pictureSizes = getSupportedPictureSizes(parameters);               // supported picture list
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();             // supported preview list

        int pictureMaxWidth = pictureSizes.get(0).width;
        int pictureMaxHeight = pictureSizes.get(0).height;
        // The division is done in float and then widened, so the ratio carries float precision,
        // for example 4000/3000 gives about 1.3333334.
        double pictureRatio = pictureMaxWidth / (float) pictureMaxHeight;

        // picture size-최대사이즈와 preview size 가 유사하면 그 사이즈 return
        Camera.Size previewSize = getCameraPreviewSize(previewSizes, pictureRatio, pictureMaxHeight);
        // picture size 와 preview size 와 매칭되는 값이 없으면 원래 정책대로 optimal 설정
        if (previewSize == null) previewSize = FaceDetectUtil.getOptimalPreviewSize(previewSizes, width, height, pictureRatio);
        LogUtil.log(getClass(), "setOptimalPreviewSize", "previewSize=" + previewSize);

        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPictureSize(pictureMaxWidth, pictureMaxHeight);

        if(MODIFY_PREVIEW_SIZE) {
            // The resize is queued rather than run here, so it happens after the current
            // configuration pass has finished.
            mHandler.obtainMessage(CameraActionHandler.MSG_RESIZE_SURFACE, previewSize).sendToTarget();
        }
    }

    /**
     * If continuous picture focus is unsupported, the default focus mode stays in place.
     */
    private void setAutoFocus(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    /**
     * The disable and enable messages are queued in order, so the buttons always end up enabled,
     * even when mCamera is null and no preview starts.
     */
    private void startPreview() {
        LogUtil.log(getClass(), "startPreview", "cameraId=" + cameraId);

        //Disable buttons before starting preview
        mHandler.obtainMessage(CameraActionHandler.MSG_ENABLE_BUTTONS, false).sendToTarget();

        if (mCamera != null) {
            mCamera.startPreview();

            if (MODIFY_PREVIEW_SIZE) {
                mCamera.setPreviewCallback(this);
            }
        }
        //Enable buttons after starting preview
        mHandler.obtainMessage(CameraActionHandler.MSG_ENABLE_BUTTONS, true).sendToTarget();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.log(getClass(), "surfaceDestroyed", "");

        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    /**
     * 화면 비율을 16:9 -> 4:3 으로 변경하기 위해 surface 의 높이를 늘린 만큼 y축으로 이동시킨다.
     */
    private void requestResizeSurface(Camera.Size previewSize) {
        LogUtil.log(getClass(), "requestResizeSurface", "");
        // Taking the min and max gives portrait dimensions whatever way round the camera reports
        // them.
        int width = Math.min(previewSize.width, previewSize.height);
        int height = Math.max(previewSize.width, previewSize.height);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int newWidth = metrics.widthPixels;

        // Example: preview 1440x1080 on a screen 1080 px wide gives width 1080, height 1440 and
        // newHeight 1080*1440/1080 = 1440.
        int newHeight = (newWidth * height) / width;
        ViewGroup.LayoutParams surfaceParams = mView.getLayoutParams();
        if (surfaceParams.height != newHeight) {
            surfaceParams.height = newHeight;
            mView.setLayoutParams(surfaceParams);

            // Continuing the example, with a screen height of 2220 and 228dp converting to 684 px,
            // diff = 1440 - 1536 = -96. The translation is then 48, moving the surface down, while
            // a taller surface moves up.
            int diff = newHeight - (metrics.heightPixels - Utils.convertDptoPx(mContext, 228f));
            mView.setTranslationY(-diff / 2);
        }
    }

    /**
     * The saved path goes in the "photo_path" extra, and the result comes back through
     * onActivityResult.
     */
    private void launchNextActivity(String saveName) {
        Intent intent = new Intent(mContext, ImageDecoActivity.class);
        intent.putExtra("photo_path", saveName);
        startActivityForResult(intent, Skin10Constants.REQUEST_SELECT_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the done result is forwarded to this activity's caller and closes the camera
        // screen. Any other result leaves the camera screen open, and onResume restarts the
        // preview.
        if (requestCode == Skin10Constants.REQUEST_SELECT_PICTURE &&
                resultCode == Skin10Constants.RESULT_SELECT_PICTURE_DONE) {
            setResult(resultCode, data);
            finish();
        }
    }


    /**
     * 촬영 버튼을 눌렀을 때 호출되는 콜백 메소드
     */
    private final Camera.ShutterCallback shutterCallback = () -> {
    };

    /**
     * Called on both save paths of NoteCameraTarget, so a finished or failed load always brings
     * the buttons back.
     */
    private void hideProgressAndEnableButtons() {
        showProgressbar(false);
        mHandler.obtainMessage(CameraActionHandler.MSG_ENABLE_BUTTONS, true).sendToTarget();
    }

    /**
     * Receives the JPEG bytes after takePicture. It stops the preview, works out the rotation from
     * the stored display values and hands the bytes to Glide.
     */
    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            LogUtil.log(getClass(), "onPictureTaken", "cameraId=" + cameraId);
            if (isDestroyed()) return;     //촬영중에 종료됐을때..

            showProgressbar(true);
            requestStopPreview();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            boolean isCameraFront =  cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // The rotation depends on whether the camera faces front, and on the orientation and
            // rotation stored by setDisplayOrientation.
            int deg = ImageUtil.getPictureRotation(isCameraFront, mDisplayOrientation, mDisplayRotation);

            // Back camera shots are scaled to 1080x1440 and rotated. Front camera shots are center
            // cropped at no fixed size, rotated and then mirrored, which matches the mirrored
            // preview that front cameras show.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                RequestOptions requestOptions = GlideUtil.getRequestOptions(null, GLIDE_PICTURE_WIDTH, GLIDE_PICTURE_HEIGHT);
                requestOptions.transforms(new RotationTransformation(deg));
                GlideUtil.draw(mContext, data, requestOptions, new NoteCameraTarget(NoteCameraActivity.this));
            } else {
                RequestOptions requestOptions = GlideUtil.getRequestOptions(GlideUtil.MODE.CENTER_CROP, null, null);
                requestOptions.transforms(new RotationTransformation(deg), new MirrorTransformation());
                GlideUtil.draw(mContext, data, requestOptions, new NoteCameraTarget(NoteCameraActivity.this));
            }
        }
    };

    /**
     * Receives the decoded bitmap from Glide and holds the activity weakly, so a result that
     * arrives after the activity is collected is ignored.
     */
    class NoteCameraTarget extends SimpleTarget<Bitmap> {
        private final WeakReference<NoteCameraActivity> activity;
        NoteCameraTarget(NoteCameraActivity owner) {
            activity = new WeakReference<>(owner);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
            if (activity == null || activity.get() == null) return;
            LogUtil.log(getClass(), "onResourceReady", "");
            // When saving returns null, no screen is launched, but the progress bar and buttons
            // are still reset.
            String saveName = ImageUtil.saveBitmapToFile(bitmap, activity.get().getFilesDir(), FILENAME_CAMERA);
            LogUtil.log(getClass(), "onResourceReady", "saveName = " + saveName);
            if (saveName != null) {
                launchNextActivity(saveName);
            }

            hideProgressAndEnableButtons();
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (activity == null || activity.get() == null) return;
            LogUtil.log(getClass(), "onLoadFailed", "");
            hideProgressAndEnableButtons();
        }
    }

    /**
     * Setting mCamera to null makes repeated calls no-ops and makes startPreview, the shot handler
     * and surfaceChanged skip the camera.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            requestStopPreview();
            mCamera.release();
            mCamera = null;
            LogUtil.log(getClass(), "releaseCamera", "");
        }
    }

    @Override
    public void onBackPressed() {
        // The camera is released before the activity closes rather than waiting for onDestroy.
        releaseCamera();
        super.onBackPressed();
    }
}
