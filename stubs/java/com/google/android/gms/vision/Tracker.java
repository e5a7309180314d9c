// Stand-in for Google mobile vision's Tracker (see Detector): follows one detected item; subclasses override the
// calls they need.
package com.google.android.gms.vision;

public class Tracker<T>
{
    public void onNewItem(int id, T item)
    {
    }

    public void onUpdate(Detector.Detections<T> detections, T item)
    {
    }

    public void onMissing(Detector.Detections<T> detections)
    {
    }

    public void onDone()
    {
    }
}
