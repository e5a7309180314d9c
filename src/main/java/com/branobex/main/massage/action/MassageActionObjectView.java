/*
 * Draws one object of a massage step as an image whose opacity, size and position follow the
 * object's timeline segments. The constructor resolves the drawable and its base size once. The
 * caller then calls updateTimeline repeatedly with the elapsed time and a reference rectangle.
 * Each call picks the active segment, interpolates between its start and end keys, and places the
 * view directly with layout.
 */
package com.branobex.main.massage.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;

import com.branobex.util.LogUtil;

@SuppressLint("ViewConstructor")
public class MassageActionObjectView extends AppCompatImageView
{
    private MassageActionStepInfo.ARMassageActionObject mActionObject = null;
    private int mWidth = 0;
    /**
     * Base size in pixels, set by setupInternal; it stays 0 when the drawable is not found, so the
     * view is then laid out with zero size.
     */
    private int mHeight = 0;


    public MassageActionObjectView(@NonNull Context context, @NonNull MassageActionStepInfo.ARMassageActionObject actionObject)
    {
        super(context);

        // Must be assigned before setupInternal, which reads the resource name and does nothing
        // when this is null.
        mActionObject = actionObject;
        // 내부 설정.
        setupInternal();
    }


    /**
     * 이미지 타임라인 업데이트
     * @param currentTime 지금 시간.
     * @param rectViewWorld 기준 Rect
     */
    public void updateTimeline(int currentTime, RectF rectViewWorld)
    {
        if (mActionObject == null)
            return;

        // Takes the first segment whose closed range contains currentTime, so at a shared boundary
        // such as 750 in segments 0..750 and 750..1500 the earlier segment wins.
        int index;
        MassageActionStepInfo.ARMassageActionTimeLine actionTimeLine = null;
        for (index = 0; index < mActionObject.actionTimelines.size(); ++index)
        {
            // 타임라인으로부터 현 시간 키 획득.
            actionTimeLine = mActionObject.actionTimelines.get(index);
            if (actionTimeLine.start.timeOffset <= currentTime && currentTime <= actionTimeLine.end.timeOffset)
                break;
        }

        // With no matching segment the loop ends with index equal to the list size, and an empty
        // list lands here too, so the object is hidden rather than frozen.
        if (index >= mActionObject.actionTimelines.size() || actionTimeLine == null)
        {
            setAlpha(0f);
            return;
        }

        float timeRange = actionTimeLine.end.timeOffset - actionTimeLine.start.timeOffset;
        // A zero-length segment returns before any division and leaves the previous alpha and
        // bounds in place.
        if (timeRange == 0f)
            return;

        // For segment 750..1500 at time 1125, rate is 0.5, so an alpha going from 1 to 0.5 becomes
        // 0.75.
        float rate = ((float)(currentTime - actionTimeLine.start.timeOffset) / timeRange);


        float alpha = actionTimeLine.start.alpha;
        if (alpha != actionTimeLine.end.alpha)
            alpha = alpha + ((actionTimeLine.end.alpha - actionTimeLine.start.alpha) * rate);
        setAlpha(alpha);


        float scale = actionTimeLine.start.scale;
        if (scale != actionTimeLine.end.scale)
            scale = scale + ((actionTimeLine.end.scale - actionTimeLine.start.scale) * rate);

        float width = mWidth * scale;
        float height = mHeight * scale;


        PointF adjustPos = new PointF();
        // Only the sign matters: negative picks the left or top edge, zero the centre, positive
        // the right or bottom edge.
        if (mActionObject.principalPosition.guideAnchorX == 0)
            adjustPos.x = rectViewWorld.centerX();
        else if (mActionObject.principalPosition.guideAnchorX < 0)
            adjustPos.x = rectViewWorld.left;
        else
            adjustPos.x = rectViewWorld.right;


        if (mActionObject.principalPosition.guideAnchorY == 0)
            adjustPos.y = rectViewWorld.centerY();
        else if (mActionObject.principalPosition.guideAnchorY < 0)
            adjustPos.y = rectViewWorld.top;
        else
            adjustPos.y = rectViewWorld.bottom;


        adjustPos.x += mActionObject.principalPosition.offset.x;
        adjustPos.y += mActionObject.principalPosition.offset.y;


        // Zero centres the image on the point, negative puts its left or top edge there, positive
        // its right or bottom edge; e.g. rect left 0, offsetX -30, baseX 0 and width 100 give left
        // -80.
        PointF basePos = new PointF();
        if (mActionObject.principalPosition.baseX == 0)
            basePos.x = -width / 2f;
        else if (mActionObject.principalPosition.baseX < 0)
            basePos.x = 0;
        else
            basePos.x = -width;


        if (mActionObject.principalPosition.baseY == 0)
            basePos.y = -height / 2f;
        else if (mActionObject.principalPosition.baseY < 0)
            basePos.y = 0;
        else
            basePos.y = -height;


        adjustPos.x += basePos.x;
        adjustPos.y += basePos.y;


        PointF positionOffset = new PointF(actionTimeLine.start.positionOffset.x, actionTimeLine.start.positionOffset.y);
        if (positionOffset != actionTimeLine.end.positionOffset)
        {
            positionOffset.x += (actionTimeLine.end.positionOffset.x - actionTimeLine.start.positionOffset.x) * rate;
            positionOffset.y += (actionTimeLine.end.positionOffset.y - actionTimeLine.start.positionOffset.y) * rate;
        }

        adjustPos.x += positionOffset.x;
        adjustPos.y += positionOffset.y;


        // Adds circular motion around the position so far, e.g. radius 40 at angle 90 adds (0,
        // 40), which points downward because screen y grows downward.
        if (actionTimeLine.start.radius != 0f || actionTimeLine.end.radius != 0f)
        {
            float radius = actionTimeLine.start.radius;
            if (radius != actionTimeLine.end.radius)
                radius = radius + ((actionTimeLine.end.radius - actionTimeLine.start.radius) * rate);

            float angle = actionTimeLine.start.angle;
            if (angle != actionTimeLine.end.angle)
                angle = angle + ((actionTimeLine.end.angle - actionTimeLine.start.angle) * rate);


            // 공전 회전하게 만드는 구문.
            double angleInRad = Math.toRadians(angle);
            positionOffset = new PointF((float)Math.cos(angleInRad) * radius, (float)Math.sin(angleInRad) * radius);

            adjustPos.x += positionOffset.x;
            adjustPos.y += positionOffset.y;
        }

        layout((int)(adjustPos.x), (int)(adjustPos.y), (int)(adjustPos.x + width), (int)(adjustPos.y + height));
    }


    /**
     * 이 뷰 내부 설정.
     */
    private void setupInternal()
    {
        if (mActionObject == null)
            return;


        int resourceId = getContext().getResources().getIdentifier(mActionObject.resource, "drawable", getContext().getApplicationInfo().packageName);
        if (resourceId == 0)
        {
            LogUtil.log(getClass(), "setupInternal", "리소스 못 찾음 : resId=" + resourceId + ", " + mActionObject.resource);
            return;
        }
        setImageResource(resourceId);


        float sourceWidth = 375f;
        float realWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Scales the intrinsic size by 375 over the screen width; on a 1080-pixel-wide screen a
        // 300-pixel drawable becomes 104 pixels.
        float ratio = sourceWidth / realWidth;

        mWidth = (int)(getDrawable().getIntrinsicWidth() * ratio);
        mHeight = (int)(getDrawable().getIntrinsicHeight() * ratio);
        setScaleType(ImageView.ScaleType.FIT_XY);


        // Hides the view whenever a layout leaves it exactly as wide as its parent; it stays
        // invisible until updateTimeline sets alpha again.
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
        {
            View parent = (View)getParent();
            if (parent == null)
                return;

            if (parent.getWidth() == (right - left))
            {
                setAlpha(0.f);
            }
        });
    }
}
