// Stand-in for MPAndroidChart's RadarDataSet (see charts.RadarChart): one polygon of the chart, its outline colour
// and width (dp) and, when filled, its fill colour and alpha. Highlighting is not drawn by the replacement, so its
// switches are accepted and not used.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarDataSet implements IRadarDataSet
{
    private final List<RadarEntry> mEntries;
    private int mColor = Color.BLACK;
    private int mFillColor = Color.BLACK;
    private int mFillAlpha = 85;
    private boolean mDrawFilled = false;
    private float mLineWidth = 1f;

    public RadarDataSet(List<RadarEntry> entries, String label)
    {
        // The label names the set in the legend, which the replacement does not draw.
        mEntries = entries;
    }

    @Override
    public int getEntryCount()
    {
        return mEntries.size();
    }

    @Override
    public RadarEntry getEntryForIndex(int index)
    {
        return mEntries.get(index);
    }

    public void setColor(int color)
    {
        mColor = color;
    }

    @Override
    public int getColor()
    {
        return mColor;
    }

    public void setFillColor(int color)
    {
        mFillColor = color;
    }

    @Override
    public int getFillColor()
    {
        return mFillColor;
    }

    public void setFillAlpha(int alpha)
    {
        mFillAlpha = alpha;
    }

    @Override
    public int getFillAlpha()
    {
        return mFillAlpha;
    }

    public void setDrawFilled(boolean filled)
    {
        mDrawFilled = filled;
    }

    @Override
    public boolean isDrawFilledEnabled()
    {
        return mDrawFilled;
    }

    public void setLineWidth(float width)
    {
        mLineWidth = width;
    }

    @Override
    public float getLineWidth()
    {
        return mLineWidth;
    }

    public void setDrawHighlightCircleEnabled(boolean enabled)
    {
    }

    public void setDrawHighlightIndicators(boolean enabled)
    {
    }
}
