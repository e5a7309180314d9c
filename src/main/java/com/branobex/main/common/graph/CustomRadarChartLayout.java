/*
 * Draws five text labels around a radar chart inflated from a layout, placing each just outside
 * the outermost web ring. After the children are drawn, dispatchDraw reads the chart's center,
 * rotation, scale factor and slice angle. It computes the ring corner for each of the last five
 * slices in chart coordinates, then shifts the corners by the chart's offset inside this layout.
 * It draws one label at each corner with its own alignment, and draws nothing when no corner could
 * be computed.
 */
package com.branobex.main.common.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.utils.MPPointF;
import com.branobex.R;
import com.branobex.util.LogUtil;

import java.util.ArrayList;

public class CustomRadarChartLayout extends RelativeLayout {

    private RadarChart mChart;
    private Paint mLabelPaint = null;
    private int mTextSize = 0;


    public CustomRadarChartLayout(Context context) {
        super(context);
        innerInflate(context);
    }

    public CustomRadarChartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerInflate(context);
    }

    public CustomRadarChartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innerInflate(context);
    }

    private void innerInflate(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.radar_chart, this, true);

        mChart = findViewById(R.id.radar_chart);

        // 글시 영역을 표시하기 위한 Paint 초기화
        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 15dp converted to pixels for the current screen, e.g. 30 px at density 2; also used as a
        // text height to offset labels vertically.
        mTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        mLabelPaint.setTextSize(mTextSize);
        mLabelPaint.setColor(Color.BLACK);
        mLabelPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        MPPointF center = mChart.getCenterOffsets();

        float startAngle = mChart.getRotationAngle();
        // Number of y-axis grid values; the loop below uses only the last of them, the outer ring.
        int maxCount = mChart.getYAxis().mEntryCount;

        float factor = 0;
        float sliceAngle = 0;
        // If the chart cannot supply these, factor falls back to 0, which puts every corner on the
        // center.
        try {
            factor = mChart.getFactor();
            sliceAngle = mChart.getSliceAngle();
        } catch (Exception e) {
            factor = 0;
        }

        ArrayList<MPPointF> pointList = new ArrayList<>();
        // Runs only for index maxCount-1, the largest y-axis entry.
        for (int i = maxCount-1; i < maxCount; i++) {
            int maxWebCount = 0;
            try {
                maxWebCount = mChart.getData().getEntryCount();

                // The last five data entries serve as slice indices, giving one corner per label.
                for (int j = maxWebCount - 5; j < maxWebCount; j++) {
                    // Distance from the center to the outer ring: the largest axis value above the
                    // chart minimum, times the pixel-per-unit factor.
                    float r = (mChart.getYAxis().mEntries[i] - mChart.getYChartMin()) * factor;

                    MPPointF p = MPPointF.getInstance(0, 0);
                    getPosition(center, r, sliceAngle * j + startAngle, p);

                    pointList.add(p);
                }
            } catch (Exception e) {
                // A failure here keeps whatever points were already added and is only logged.
                LogUtil.log(getClass(), "dispatchDraw", "entryCount=" + maxWebCount);
            }

        }

        // Radar Chart 를 기준으로 재정렬
        Rect chartRect = new Rect();
        // Corner points are relative to the chart view, so the chart's left and top inside this
        // layout are added when drawing.
        chartRect.left = mChart.getLeft();
        chartRect.top = mChart.getTop();
        chartRect.right = chartRect.left + mChart.getWidth();
        chartRect.bottom = chartRect.top + mChart.getHeight();

        // 레이블 표시
        mLabelPaint.setTextAlign(Paint.Align.CENTER);

        if (pointList.isEmpty()) {
            LogUtil.log(getClass(), "dispatchDraw", "pointList is empty");
            return;
        }
        MPPointF tMPPointF = pointList.get(0);
        // The first label is centered and lifted 6 px above its corner.
        canvas.drawText("노화", (int)(tMPPointF.x + chartRect.left), (int)(tMPPointF.y + chartRect.top - 6), mLabelPaint);

        mLabelPaint.setTextAlign(Paint.Align.LEFT);
        tMPPointF = pointList.get(1);
        // Left-aligned with a 6 px gap right of the corner, and lowered by half the text size so
        // it sits roughly centered on the corner.
        canvas.drawText("유수분", (int)(tMPPointF.x + chartRect.left) + 6, (int)(tMPPointF.y + chartRect.top + mTextSize / 2), mLabelPaint);

        tMPPointF = pointList.get(2);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        // The lower labels are pushed down a full text height plus 6 px so the text hangs below
        // the corner.
        canvas.drawText("모공", (int)(tMPPointF.x + chartRect.left), (int)(tMPPointF.y + chartRect.top + mTextSize) + 6, mLabelPaint);

        tMPPointF = pointList.get(3);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("색소침착", (int)(tMPPointF.x + chartRect.left), (int)(tMPPointF.y + chartRect.top + mTextSize) + 6, mLabelPaint);

        tMPPointF = pointList.get(4);
        mLabelPaint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned, ending 6 px left of the corner.
        canvas.drawText("윤곽", (int)(tMPPointF.x + chartRect.left) - 6, (int)(tMPPointF.y + chartRect.top + mTextSize / 2), mLabelPaint);
    }

    /**
     * Converts polar to screen coordinates, with y growing downward: center (100,100), dist 50 and
     * angle 90 give (100,150), directly below the center. The result is written into outPoint
     * instead of returning a new point.
     */
    private static void getPosition(MPPointF center, float dist, float angle, MPPointF outPoint) {
        outPoint.x = (float)(center.x + dist * Math.cos(Math.toRadians(angle)));
        outPoint.y = (float)(center.y + dist * Math.sin(Math.toRadians(angle)));
    }
}
