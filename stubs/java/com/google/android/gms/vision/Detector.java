// Stand-in for Google mobile vision's Detector (com.google.android.gms.vision, part of play-services-vision, which
// cannot be fetched): detect finds the items in one frame; receiveFrame, which the CameraSource stand-in calls for
// each preview frame it takes, hands what detect found to the processor set here.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T>
{
    private Processor<T> mProcessor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational()
    {
        return true;
    }

    public synchronized void setProcessor(Processor<T> processor)
    {
        mProcessor = processor;
    }

    public void receiveFrame(Frame frame)
    {
        SparseArray<T> items = detect(frame);
        synchronized (this)
        {
            if (mProcessor != null)
            {
                mProcessor.receiveDetections(new Detections<>(items));
            }
        }
    }

    public synchronized void release()
    {
        if (mProcessor != null)
        {
            mProcessor.release();
            mProcessor = null;
        }
    }

    /**
     * Receives a detector's results.
     */
    public interface Processor<T>
    {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    /**
     * The results of one detection, by item id, handed to a Tracker.
     */
    public static class Detections<T>
    {
        private final SparseArray<T> mItems;

        public Detections(SparseArray<T> items)
        {
            mItems = items;
        }

        public SparseArray<T> getDetectedItems()
        {
            return mItems;
        }
    }
}
