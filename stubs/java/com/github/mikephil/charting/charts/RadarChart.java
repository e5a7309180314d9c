// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: a small replacement for its
// RadarChart, with only what the app calls. onDraw draws the web (spokes and one ring per y-axis entry), then each
// data set's polygon in list order (filled with its fill colour and alpha when filling is on, outlined with its
// colour and line width), then the y-axis labels along the first spoke. The first spoke points up (rotation angle
// 270 degrees) and the others follow clockwise. The web keeps 15 dp clear on each side of the view. Widths and text
// sizes are in dp. Description, legend, x-axis labels, values and highlights are not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

public class RadarChart extends View
{
    private static final float OFFSET_DP = 15f;
    private static final int WEB_ALPHA = 150;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mYAxis = new YAxis();
    private RadarData mData;

    private float mWebLineWidth = 1f;
    private int mWebColor = Color.GRAY;
    private float mWebLineWidthInner = 1f;
    private int mWebColorInner = Color.GRAY;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public RadarChart(Context context)
    {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public Description getDescription()
    {
        return mDescription;
    }

    public Legend getLegend()
    {
        return mLegend;
    }

    public XAxis getXAxis()
    {
        return mXAxis;
    }

    public YAxis getYAxis()
    {
        return mYAxis;
    }

    public void setWebLineWidth(float width)
    {
        mWebLineWidth = width;
    }

    public void setWebColor(int color)
    {
        mWebColor = color;
    }

    public void setWebLineWidthInner(float width)
    {
        mWebLineWidthInner = width;
    }

    public void setWebColorInner(int color)
    {
        mWebColorInner = color;
    }

    /**
     * The replacement never turns by touch, so this is accepted and not used.
     */
    public void setRotationEnabled(boolean enabled)
    {
    }

    public float getRotationAngle()
    {
        return 270f;
    }

    /**
     * Also computes the y-axis entries (mEntries, mEntryCount) from the axis settings made so far.
     */
    public void setData(RadarData data)
    {
        mData = data;

        int count = Math.max(mYAxis.getLabelCount(), 2);
        float min = mYAxis.getAxisMinimum();
        float step = (mYAxis.getAxisMaximum() - min) / (count - 1);
        mYAxis.mEntries = new float[count];
        for (int i = 0; i < count; i++)
        {
            mYAxis.mEntries[i] = min + step * i;
        }
        mYAxis.mEntryCount = count;
    }

    public RadarData getData()
    {
        return mData;
    }

    public float getYChartMin()
    {
        return mYAxis.getAxisMinimum();
    }

    public MPPointF getCenterOffsets()
    {
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        return MPPointF.getInstance(x, y);
    }

    /**
     * Pixels per y value: the web's radius over the y-axis range.
     */
    public float getFactor()
    {
        float offset = dp(OFFSET_DP);
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * offset;
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * offset;
        float radius = Math.max(Math.min(width, height), 0f) / 2f;
        return radius / (mYAxis.getAxisMaximum() - mYAxis.getAxisMinimum());
    }

    /**
     * Degrees between spokes: 360 over the entry count of the largest data set.
     */
    public float getSliceAngle()
    {
        return 360f / getMaxEntryCount();
    }

    private int getMaxEntryCount()
    {
        int max = 0;
        for (IRadarDataSet set : mData.getDataSets())
        {
            max = Math.max(max, set.getEntryCount());
        }
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (mData == null || getMaxEntryCount() == 0)
        {
            return;
        }

        MPPointF center = getCenterOffsets();
        float factor = getFactor();
        float sliceAngle = getSliceAngle();
        float rotation = getRotationAngle();
        float min = getYChartMin();
        int spokes = getMaxEntryCount();

        // Spokes.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(mWebLineWidth));
        mPaint.setColor(mWebColor);
        mPaint.setAlpha(WEB_ALPHA);
        float radius = (mYAxis.getAxisMaximum() - min) * factor;
        for (int i = 0; i < spokes; i++)
        {
            MPPointF p = getPosition(center, radius, sliceAngle * i + rotation);
            canvas.drawLine(center.x, center.y, p.x, p.y, mPaint);
        }

        // Rings.
        mPaint.setStrokeWidth(dp(mWebLineWidthInner));
        mPaint.setColor(mWebColorInner);
        mPaint.setAlpha(WEB_ALPHA);
        for (int j = 0; j < mYAxis.mEntryCount; j++)
        {
            float r = (mYAxis.mEntries[j] - min) * factor;
            mPath.reset();
            for (int i = 0; i < spokes; i++)
            {
                addPoint(getPosition(center, r, sliceAngle * i + rotation), i);
            }
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }

        // Data sets.
        for (IRadarDataSet set : mData.getDataSets())
        {
            if (set.getEntryCount() == 0)
            {
                continue;
            }
            mPath.reset();
            for (int i = 0; i < set.getEntryCount(); i++)
            {
                float r = (set.getEntryForIndex(i).getY() - min) * factor;
                addPoint(getPosition(center, r, sliceAngle * i + rotation), i);
            }
            mPath.close();

            if (set.isDrawFilledEnabled())
            {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(mPath, mPaint);
            }
            if (set.getLineWidth() > 0)
            {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(set.getLineWidth()));
                mPaint.setColor(set.getColor());
                canvas.drawPath(mPath, mPaint);
            }
        }

        // Y-axis labels along the first spoke, each just right of its ring.
        if (mYAxis.isEnabled() && mYAxis.isDrawLabelsEnabled())
        {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mYAxis.getTextColor());
            mPaint.setTextSize(dp(mYAxis.getTextSize()));
            mPaint.setTextAlign(Paint.Align.LEFT);
            IAxisValueFormatter formatter = mYAxis.getValueFormatter();
            int labels = mYAxis.isDrawTopYLabelEntryEnabled() ? mYAxis.mEntryCount : mYAxis.mEntryCount - 1;
            for (int j = 0; j < labels; j++)
            {
                float value = mYAxis.mEntries[j];
                String label = formatter != null ? formatter.getFormattedValue(value, mYAxis) : String.valueOf(value);
                MPPointF p = getPosition(center, (value - min) * factor, rotation);
                canvas.drawText(label, p.x + dp(mYAxis.getXOffset()), p.y + dp(mYAxis.getYOffset()), mPaint);
            }
        }
    }

    private void addPoint(MPPointF p, int index)
    {
        if (index == 0)
        {
            mPath.moveTo(p.x, p.y);
        }
        else
        {
            mPath.lineTo(p.x, p.y);
        }
    }

    private static MPPointF getPosition(MPPointF center, float dist, float angle)
    {
        return MPPointF.getInstance((float) (center.x + dist * Math.cos(Math.toRadians(angle))),
                (float) (center.y + dist * Math.sin(Math.toRadians(angle))));
    }

    private float dp(float value)
    {
        return value * getResources().getDisplayMetrics().density;
    }
}
