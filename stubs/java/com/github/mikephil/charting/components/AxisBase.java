// Stand-in for MPAndroidChart's AxisBase (see charts.RadarChart): an axis's range and labels. mEntries holds the
// values of the axis's labels (its web rings on a radar chart), spread evenly from the minimum to the maximum in
// getLabelCount() steps; the chart fills it in setData. The axis line and grid lines are not drawn by the
// replacement, so their switches are accepted and not used.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase
{
    public float[] mEntries = new float[]{};
    public int mEntryCount;

    private boolean mDrawLabels = true;
    private IAxisValueFormatter mValueFormatter;
    private int mLabelCount = 6;
    private float mAxisMinimum = 0f;
    private float mAxisMaximum = 1f;

    public void setDrawLabels(boolean enabled)
    {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled()
    {
        return mDrawLabels;
    }

    public void setValueFormatter(IAxisValueFormatter formatter)
    {
        mValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter()
    {
        return mValueFormatter;
    }

    /**
     * The count is always applied exactly, as force asks.
     */
    public void setLabelCount(int count, boolean force)
    {
        mLabelCount = count;
    }

    public int getLabelCount()
    {
        return mLabelCount;
    }

    public void setAxisMinimum(float min)
    {
        mAxisMinimum = min;
    }

    public float getAxisMinimum()
    {
        return mAxisMinimum;
    }

    public void setAxisMaximum(float max)
    {
        mAxisMaximum = max;
    }

    public float getAxisMaximum()
    {
        return mAxisMaximum;
    }

    public void setDrawAxisLine(boolean enabled)
    {
    }

    public void setDrawGridLines(boolean enabled)
    {
    }
}
