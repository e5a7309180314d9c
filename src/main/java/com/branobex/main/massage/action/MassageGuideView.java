package com.branobex.main.massage.action;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.vision.face.Face;
import com.branobex.util.LogUtil;

/**
 * Plays one massage step over the camera preview. updateGesture loads the step's storyboard and
 * adds a MassageActionObjectView per action object. startGesture runs the step's timeline from 0
 * to its totalDuration (milliseconds) and each frame places the objects relative to the face
 * rectangle last reported by faceLandmark. The listener hears when a play starts and when it has
 * reached the end. stopGesture pauses, and the next startGesture goes on from the same time.
 */
public class MassageGuideView extends FrameLayout {
    private static final long FRAME_INTERVAL_MS = 16L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MassagePlayerListener mPlayerListener = null;
    private MassageActionStepInfo mStepInfo = null;

    /** Time reached in the current play, in milliseconds. */
    private int mCurrentTime = 0;
    /** Uptime at which the current play would have started had it never paused. */
    private long mPlayStartUptime = 0L;
    private boolean mPlaying = false;
    /** True between a play's start and its end, paused or not. */
    private boolean mInPlay = false;

    /** Size of the detector's frames, as the preview shows them. */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /** The face in this view's coordinates; empty until a face is seen. */
    private final RectF mFaceRect = new RectF();

    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            onFrame();
        }
    };

    public MassageGuideView(Context context) {
        super(context);
    }

    public MassageGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMassagePlayerListener(MassagePlayerListener listener) {
        mPlayerListener = listener;
    }

    /**
     * Loads the storyboard of a gesture and replaces the action objects. Any play in progress is
     * dropped without telling the listener.
     */
    public void updateGesture(int gestureId) {
        stopFrames();
        mInPlay = false;
        mCurrentTime = 0;
        removeAllViews();

        mStepInfo = MassageActionStepInfo.loadGesture(getContext(), gestureId);
        if (mStepInfo == null) {
            LogUtil.log(getClass(), "updateGesture", "스텝 정보 없음. gestureId=" + gestureId);
            return;
        }

        for (MassageActionStepInfo.ARMassageActionObject actionObject : mStepInfo.actionObjects) {
            MassageActionObjectView objectView = new MassageActionObjectView(getContext(), actionObject);
            objectView.setAlpha(0f);
            addView(objectView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Starts a new play, or goes on with a paused one. Does nothing before a gesture is loaded or
     * while already playing.
     */
    public void startGesture() {
        if (mStepInfo == null || mPlaying) {
            return;
        }

        boolean newPlay = !mInPlay;
        if (newPlay) {
            mCurrentTime = 0;
            mInPlay = true;
        }
        mPlaying = true;
        mPlayStartUptime = SystemClock.uptimeMillis() - mCurrentTime;

        if (newPlay && mPlayerListener != null) {
            mPlayerListener.onStartPlayActionStep();
        }
        // The listener may have loaded another gesture or stopped this one.
        if (mPlaying) {
            onFrame();
        }
    }

    /**
     * Pauses the play at its current time.
     */
    public void stopGesture() {
        stopFrames();
    }

    /**
     * Takes the size of the frames the detector reports faces in.
     */
    public void facePreviewChanged(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    /**
     * Maps the face's box from frame coordinates into this view and places the objects there.
     */
    public void faceLandmark(Face face) {
        if (face == null || face.getPosition() == null || mPreviewWidth <= 0 || mPreviewHeight <= 0) {
            return;
        }

        // The preview is scaled as CameraSourcePreview does it: it fills the width, unless that
        // makes it taller than the view, in which case it fills the height. Both start at the
        // top-left corner.
        float scale = getWidth() / (float) mPreviewWidth;
        if (mPreviewHeight * scale > getHeight()) {
            scale = getHeight() / (float) mPreviewHeight;
        }
        float shownWidth = mPreviewWidth * scale;

        // The front camera's preview is shown mirrored, so x is flipped across the shown width.
        PointF position = face.getPosition();
        mFaceRect.set(shownWidth - (position.x + face.getWidth()) * scale,
                position.y * scale,
                shownWidth - position.x * scale,
                (position.y + face.getHeight()) * scale);

        updateObjects();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout pass puts the children back at the corner; the timeline places them again.
        updateObjects();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFrames();
        super.onDetachedFromWindow();
    }

    private void stopFrames() {
        mPlaying = false;
        mHandler.removeCallbacks(mFrameRunnable);
    }

    private void onFrame() {
        if (!mPlaying || mStepInfo == null) {
            return;
        }

        long elapsed = SystemClock.uptimeMillis() - mPlayStartUptime;
        mCurrentTime = (int) Math.min(elapsed, mStepInfo.totalDuration);
        updateObjects();

        if (mCurrentTime >= mStepInfo.totalDuration) {
            // The state is settled before the listener runs, because it may start the next play.
            stopFrames();
            mInPlay = false;
            if (mPlayerListener != null) {
                mPlayerListener.onDonePlayActionStep();
            }
            return;
        }
        mHandler.postDelayed(mFrameRunnable, FRAME_INTERVAL_MS);
    }

    /**
     * Until a face has been seen the objects stay hidden; the timeline still runs.
     */
    private void updateObjects() {
        boolean hasFace = !mFaceRect.isEmpty();
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof MassageActionObjectView)) {
                continue;
            }
            MassageActionObjectView objectView = (MassageActionObjectView) getChildAt(i);
            if (hasFace && mInPlay) {
                objectView.updateTimeline(mCurrentTime, mFaceRect);
            } else {
                objectView.setAlpha(0f);
            }
        }
    }
}
