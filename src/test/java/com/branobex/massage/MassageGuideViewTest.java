/*
 * Hosts a MassageGuideView in a plain Activity and drives it directly. updateGesture loads a
 * gesture's child views, startGesture and stopGesture run and pause its timeline, and
 * facePreviewChanged with faceLandmark give it a frame size and a face to place the children
 * around. Time moves only through advance(), which runs the main looper's work that falls due.
 * This lets alpha, width and listener counts be checked at exact moments. setUp attaches a
 * listener that counts starts in mStarts and completed plays in mDones. Both counters begin at
 * zero in each test, because JUnit creates a new instance for every test.
 */
package com.branobex.massage;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.face.Face;
import com.branobex.AppRunner;
import com.branobex.main.massage.action.MassageGuideView;
import com.branobex.main.massage.action.MassagePlayerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MassageGuideView: the storyboard's timeline, the listener's calls, the objects placed around the face. */
@RunWith(RobolectricTestRunner.class)
public class MassageGuideViewTest
{
    private MassageGuideView mView;
    /**
     * Counts onStartPlayActionStep calls. Resuming after a pause does not add to it, but a fresh
     * play after the end does.
     */
    private int mStarts;
    /**
     * Counts onDonePlayActionStep calls, one for each play that reaches the end of its timeline.
     */
    private int mDones;

    @Before
    public void setUp()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new MassageGuideView(activity);
        activity.setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Idling lets the view be laid out and get its size before any gesture or face is placed
        // in it.
        AppRunner.idle();
        mView.setMassagePlayerListener(new MassagePlayerListener()
        {
            @Override
            public void onStartPlayActionStep()
            {
                mStarts++;
            }

            @Override
            public void onDonePlayActionStep()
            {
                mDones++;
            }
        });
    }

    @Test
    public void aPlayRunsFromZeroToTheTotalDurationAndAPauseKeepsItsTime()
    {
        mView.updateGesture(1);
        // Gesture 1 yields four children. Children 0 and 1 are the guides on the two sides of the
        // face, and child 2 is the hand whose alpha is traced.
        assertEquals(4, mView.getChildCount());
        mView.startGesture();
        assertEquals(1, mStarts);
        // Play has started but no face has been seen yet, so the first guide stays fully
        // transparent.
        assertEquals(0f, mView.getChildAt(0).getAlpha(), 0f);

        seeFace();
        View hand = mView.getChildAt(2);
        float guideWidth = mView.getChildAt(0).getWidth();
        assertEquals(0f, hand.getAlpha(), 0.01f);
        // At 750 ms the hand is about half faded in. Guide 0 has narrowed to 80% of the width it
        // had when the face arrived, within 1.5 px.
        advance(750);
        assertEquals(0.5f, hand.getAlpha(), 0.05f);
        assertEquals(0.8f * guideWidth, mView.getChildAt(0).getWidth(), 1.5f);

        // Pausing freezes the timeline, so a further second of looper time leaves the hand's alpha
        // exactly unchanged.
        mView.stopGesture();
        float paused = hand.getAlpha();
        advance(1000);
        assertEquals(paused, hand.getAlpha(), 0f);
        mView.startGesture();
        assertEquals(1, mStarts);
        // With 750 ms already played, 2000 ms more stops short of the end and 400 ms beyond that
        // reaches it. The gesture therefore lasts between 2750 and 3150 ms of play.
        advance(2000);
        assertEquals(0, mDones);
        advance(400);
        assertEquals(1, mDones);

        // A start after the end begins a new play from zero. The start count rises to 2 and the
        // hand is transparent again.
        mView.startGesture();
        assertEquals(2, mStarts);
        assertEquals(0f, hand.getAlpha(), 0.01f);
    }

    @Test
    public void theObjectsSitAroundTheMirroredFaceAndANewGestureDropsThePlay()
    {
        mView.updateGesture(1);
        mView.startGesture();
        seeFace();

        // The frame (480 x 640) fills the view's width, or its height when the width would overflow it.
        float scale = Math.min(mView.getWidth() / 480f, mView.getHeight() / 640f);
        // world is the screen width divided by 375. The offsets 12 and 45 and the tolerance of 1.5
        // are scaled by it before being compared with the children's centres.
        float world = mView.getResources().getDisplayMetrics().widthPixels / 375f;
        // The face spans x 60..300 of the frame; the front camera's picture is mirrored: 180..420 on screen.
        View leftGuide = mView.getChildAt(0);
        View rightGuide = mView.getChildAt(1);
        // The front picture is mirrored, so the face's x range 60..300 of a 480-wide frame becomes
        // 480-300 = 180 to 480-60 = 420. Guide 0 sits 12 units right of 180, guide 1 sits 12 units
        // left of 420, and guide 0's vertical centre is 45 units below the face top at 100.
        assertEquals(180 * scale + 12 * world, centreX(leftGuide) * world, 1.5f * world);
        assertEquals(420 * scale - 12 * world, centreX(rightGuide) * world, 1.5f * world);
        assertEquals(100 * scale + 45 * world, (leftGuide.getTop() + leftGuide.getBottom()) / 2f * world, 1.5f * world);

        advance(1000);
        // Switching to gesture 2 in mid-play replaces the four children with two and drops the
        // running play. A further 2000 ms therefore ends nothing.
        mView.updateGesture(2);
        assertEquals(2, mView.getChildCount());
        advance(2000);
        assertEquals(0, mDones);
        // A fresh start of gesture 2 finishes within 2020 ms and is counted as the second start.
        mView.startGesture();
        advance(2020);
        assertEquals(1, mDones);
        assertEquals(2, mStarts);
    }

    private void seeFace()
    {
        // The view receives a 480 x 640 frame, then a face with its corner at (60, 100), 240 wide
        // and 320 high, and no landmarks.
        mView.facePreviewChanged(480, 640);
        mView.faceLandmark(new Face(new PointF(60, 100), 240, 320, Collections.emptyList()));
    }

    private static float centreX(View view)
    {
        return (view.getLeft() + view.getRight()) / 2f;
    }

    private static void advance(long millis)
    {
        // The paused main looper runs only the tasks due within the given span, so animations and
        // delayed posts advance by exactly that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
