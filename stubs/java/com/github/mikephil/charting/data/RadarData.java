// Stand-in for MPAndroidChart's RadarData (see charts.RadarChart): the data sets of a chart, drawn in list order.
// Value texts and highlighting are not drawn by the replacement, so their switches are accepted and not used.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarData
{
    private final List<IRadarDataSet> mDataSets;

    public RadarData(List<IRadarDataSet> dataSets)
    {
        mDataSets = dataSets;
    }

    public List<IRadarDataSet> getDataSets()
    {
        return mDataSets;
    }

    /**
     * The number of entries of all data sets together.
     */
    public int getEntryCount()
    {
        int count = 0;
        for (IRadarDataSet set : mDataSets)
        {
            count += set.getEntryCount();
        }
        return count;
    }

    public void setDrawValues(boolean enabled)
    {
    }

    public void setHighlightEnabled(boolean enabled)
    {
    }
}
