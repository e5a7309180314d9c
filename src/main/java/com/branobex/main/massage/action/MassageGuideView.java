package com.branobex.main.massage.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.vision.face.Face;
import com.branobex.util.LogUtil;

/**
 * 마사지 동작 가이드 뷰
 *
 * Plays one massage step (MassageActionStepInfo) over the camera preview. updateGesture adds a
 * MassageActionObjectView per action object; startGesture runs the step's timeline from 0 to its totalDuration
 * (milliseconds) and stopGesture pauses it, the next startGesture going on from there. The objects are placed
 * around the face that faceLandmark reports, in the storyboard's world of 375 units across the screen (the unit
 * MassageActionObjectView sizes its images in), which this view draws scaled to the screen.
 */
public class MassageGuideView extends FrameLayout
{
    private static final float WORLD_WIDTH = 375f;
    private static final long FRAME_INTERVAL = 16L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFrameRunnable = this::onFrame;

    private MassagePlayerListener mPlayerListener = null;
    private MassageActionStepInfo mStepInfo = null;

    /** 현재 재생 시간 (ms) */
    private int mCurrentTime = 0;
    /** Uptime at which the play would have started had it never paused. */
    private long mStartUptime = 0L;
    /** Frames are running. */
    private boolean mPlaying = false;
    /** A play has started and not reached its end yet, paused or not. */
    private boolean mInPlay = false;

    /** Size of the frames the detector reports faces in. */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /** 얼굴 영역, in world units; empty until a face is seen. */
    private final RectF mFaceRect = new RectF();

    public MassageGuideView(Context context)
    {
        super(context);
    }

    public MassageGuideView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setMassagePlayerListener(MassagePlayerListener listener)
    {
        mPlayerListener = listener;
    }

    /**
     * 제스쳐 스토리보드 로드. Drops the play in progress, without telling the listener.
     */
    public void updateGesture(int gestureId)
    {
        stopGesture();
        mInPlay = false;
        mCurrentTime = 0;
        removeAllViews();

        mStepInfo = MassageActionStepInfo.loadGesture(getContext(), gestureId);
        if (mStepInfo == null)
        {
            LogUtil.log(getClass(), "updateGesture", "스텝 정보 없음. gestureId=" + gestureId);
            return;
        }

        for (MassageActionStepInfo.ARMassageActionObject actionObject : mStepInfo.actionObjects)
        {
            addView(new MassageActionObjectView(getContext(), actionObject));
        }
        updateObjects();
    }

    /**
     * 재생 시작. Starts a new play, or goes on with a paused one; nothing before a gesture is loaded or while
     * playing.
     */
    public void startGesture()
    {
        if (mStepInfo == null || mPlaying)
        {
            return;
        }

        mPlaying = true;
        boolean newPlay = !mInPlay;
        if (newPlay)
        {
            mInPlay = true;
            mCurrentTime = 0;
        }
        mStartUptime = SystemClock.uptimeMillis() - mCurrentTime;

        if (newPlay && mPlayerListener != null)
        {
            mPlayerListener.onStartPlayActionStep();
        }
        onFrame();
    }

    /**
     * 재생 일시 정지
     */
    public void stopGesture()
    {
        mPlaying = false;
        mHandler.removeCallbacks(mFrameRunnable);
    }

    /**
     * @param width  width of the detector's frames as the preview shows them
     * @param height their height
     */
    public void facePreviewChanged(int width, int height)
    {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    /**
     * 얼굴 위치 갱신. Maps the face's box from frame coordinates onto the preview (which CameraSourcePreview
     * lays from the top-left corner, filling the width, or the height when the width would overflow it) and
     * into world units, and places the objects around it.
     */
    public void faceLandmark(Face face)
    {
        float previewScale = getWidth() / (float) mPreviewWidth;
        if (mPreviewHeight * previewScale > getHeight())
        {
            previewScale = getHeight() / (float) mPreviewHeight;
        }
        float shownWidth = mPreviewWidth * previewScale;
        float toWorld = 1f / worldScale();

        // 전면 카메라 화면은 좌우 반전되어 보인다.
        PointF position = face.getPosition();
        mFaceRect.set((shownWidth - (position.x + face.getWidth()) * previewScale) * toWorld,
                position.y * previewScale * toWorld,
                (shownWidth - position.x * previewScale) * toWorld,
                (position.y + face.getHeight()) * previewScale * toWorld);

        updateObjects();
    }

    /**
     * The children are laid out in world units: drawn scaled to the screen.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        float scale = worldScale();
        canvas.save();
        canvas.scale(scale, scale);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    /**
     * Screen pixels per world unit.
     */
    private float worldScale()
    {
        return getResources().getDisplayMetrics().widthPixels / WORLD_WIDTH;
    }

    private void onFrame()
    {
        mCurrentTime = (int) Math.min(SystemClock.uptimeMillis() - mStartUptime, mStepInfo.totalDuration);
        updateObjects();

        if (mCurrentTime < mStepInfo.totalDuration)
        {
            mHandler.postDelayed(mFrameRunnable, FRAME_INTERVAL);
            return;
        }

        // 재생 완료. Settled first: the listener may start the next play or load the next gesture.
        mPlaying = false;
        mInPlay = false;
        if (mPlayerListener != null)
        {
            mPlayerListener.onDonePlayActionStep();
        }
    }

    /**
     * The objects at the current time around the face; hidden until a face is seen.
     */
    private void updateObjects()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            MassageActionObjectView objectView = (MassageActionObjectView) getChildAt(i);
            if (mFaceRect.isEmpty())
            {
                objectView.setAlpha(0f);
            }
            else
            {
                objectView.updateTimeline(mCurrentTime, mFaceRect);
            }
        }
    }
}
