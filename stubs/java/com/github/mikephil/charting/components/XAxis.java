// Stand-in for MPAndroidChart's XAxis (see charts.RadarChart): on a radar chart, the spokes. The replacement does
// not draw its labels.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase
{
}
