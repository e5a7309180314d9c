// Stand-in for MPAndroidChart's YAxis (see charts.RadarChart): on a radar chart, the value scale whose labels sit
// along the first spoke, inside the web.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase
{
    private boolean mDrawTopYLabelEntry = true;

    public enum YAxisLabelPosition
    {
        INSIDE_CHART
    }

    public void setDrawTopYLabelEntry(boolean enabled)
    {
        mDrawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled()
    {
        return mDrawTopYLabelEntry;
    }

    public void setPosition(YAxisLabelPosition position)
    {
    }
}
