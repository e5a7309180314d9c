// Stand-in for Google mobile vision's Detector (com.google.android.gms.vision, part of play-services-vision, which
// cannot be fetched). The stand-in detectors find nothing (see face.FaceDetector), so the processor set here never
// receives detections.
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

    public void setProcessor(Processor<T> processor)
    {
        mProcessor = processor;
    }

    public void release()
    {
        mProcessor = null;
    }

    /**
     * Receives a detector's results.
     */
    public interface Processor<T>
    {
    }

    /**
     * The results of one detection, handed to a Tracker.
     */
    public static class Detections<T>
    {
    }
}
