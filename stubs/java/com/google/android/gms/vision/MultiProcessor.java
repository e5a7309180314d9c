// Stand-in for Google mobile vision's MultiProcessor (see Detector): a processor that makes one Tracker per detected
// item id through its Factory, updates it while the item is detected, reports it missing for up to three frames
// without it, then done.
package com.google.android.gms.vision;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class MultiProcessor<T> implements Detector.Processor<T>
{
    /**
     * The gap is fixed at three frames in this stub, whose Builder has no setMaxGapFrames, unlike
     * the public MultiProcessor.Builder, which lets a caller set it.
     */
    private static final int MAX_GAP_FRAMES = 3;

    private final Factory<T> mFactory;
    private final SparseArray<Tracker<T>> mTrackers = new SparseArray<>();
    private final SparseIntArray mMissed = new SparseIntArray();

    private MultiProcessor(Factory<T> factory)
    {
        mFactory = factory;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections)
    {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++)
        {
            int id = items.keyAt(i);
            Tracker<T> tracker = mTrackers.get(id);
            if (tracker == null)
            {
                tracker = mFactory.create(items.valueAt(i));
                tracker.onNewItem(id, items.valueAt(i));
                mTrackers.put(id, tracker);
            }
            mMissed.delete(id);
            tracker.onUpdate(detections, items.valueAt(i));
        }
        for (int i = mTrackers.size() - 1; i >= 0; i--)
        {
            int id = mTrackers.keyAt(i);
            if (items.indexOfKey(id) >= 0)
            {
                continue;
            }
            int missed = mMissed.get(id) + 1;
            if (missed > MAX_GAP_FRAMES)
            {
                mTrackers.valueAt(i).onDone();
                mTrackers.removeAt(i);
                mMissed.delete(id);
            }
            else
            {
                mMissed.put(id, missed);
                mTrackers.valueAt(i).onMissing(detections);
            }
        }
    }

    @Override
    public void release()
    {
        for (int i = 0; i < mTrackers.size(); i++)
        {
            mTrackers.valueAt(i).onDone();
        }
        mTrackers.clear();
        mMissed.clear();
    }

    public interface Factory<T>
    {
        Tracker<T> create(T item);
    }

    public static class Builder<T>
    {
        private final Factory<T> mFactory;

        public Builder(Factory<T> factory)
        {
            mFactory = factory;
        }

        public MultiProcessor<T> build()
        {
            return new MultiProcessor<>(mFactory);
        }
    }
}
