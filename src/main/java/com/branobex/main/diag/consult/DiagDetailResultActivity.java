/*
 * Shows a consultation result, taken as a parcelable from the launching intent, on three swipeable
 * pages: overall, pores and pigmentation. The activity connects a TabLayout to a ViewPager. The
 * inner adapter inflates each page's view, caches it by position and fills it from the same model
 * every time the page is instantiated. The overall page shows a photo, texts, up to three
 * recommended items and a five-axis radar chart of current levels, plus previous levels when any
 * of them is nonzero. The two sub pages share one layout with a photo, a coloured heading, a level
 * bar and a comment. After setup, each tab's padding and margins are changed so the tab indicator
 * hugs its title.
 */
package com.branobex.main.diag.consult;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.branobex.R;
import com.branobex.main.common.graph.CustomSeekBar;
import com.branobex.model.DiagConsultModel;
import com.branobex.model.RecommItemInfo;
import com.branobex.util.GlideUtil;

import java.util.ArrayList;

public class DiagDetailResultActivity extends AppCompatActivity {

    /**
     * The parcelable from the "DiagResult" extra. The adapter holds the same object as
     * consultAnswer, and the level bars read maxLevel and the levels through this field directly.
     */
    private DiagConsultModel consultModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diag_detail_result);
        Bundle bundle = getIntent().getExtras();
        consultModel = bundle.getParcelable("DiagResult");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Once the adapter below is set, the tabs are built from its getPageTitle values, one per
        // page.
        tabLayout.setupWithViewPager(viewPager);
        PagerAdapter resultPagerAdapter = new ResultPagerAdapter(this, consultModel);
        viewPager.setAdapter(resultPagerAdapter);
        viewPager.setCurrentItem(0);

        findViewById(R.id.btnBack).setOnClickListener(v -> {
            DiagDetailResultActivity.this.finish();
        });
        findViewById(R.id.btnSideMenu).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(R.string.diag_consult_title);

        // Runs after the adapter is set so the tab views exist. The pixel margins become 0 before
        // and 36 after the first tab, 36 on both sides of middle tabs, and 36 before and 0 after
        // the last tab.
        wrapTabIndicatorToTitle(tabLayout, 0, 36);
    }

    /**
     * Assumes the TabLayout's first child is the strip that holds one view per tab; if it is not a
     * ViewGroup, nothing changes. Each tab loses its minimum width and horizontal padding, so its
     * width shrinks to the title. externalMargin goes on the outer edges and internalMargin
     * between tabs. With a single tab only the i == 0 branch runs, so its end margin is
     * internalMargin.
     */
    private void wrapTabIndicatorToTitle(TabLayout tabLayout, int externalMargin, int internalMargin) {
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            int childCount = tabStripGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View tabView = tabStripGroup.getChildAt(i);
                tabView.setMinimumWidth(0);
                tabView.setPadding(0, tabView.getPaddingTop(), 0, tabView.getPaddingBottom());
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                    if (i == 0) {
                        setMargin(layoutParams, externalMargin, internalMargin);
                    } else if (i == childCount - 1) {
                        setMargin(layoutParams, internalMargin, externalMargin);
                    } else {
                        setMargin(layoutParams, internalMargin, internalMargin);
                    }
                }
            }
            // Margins changed on existing layout params take effect only after a new layout pass.
            tabLayout.requestLayout();

        }
    }

    /**
     * Start and end margins follow the layout direction, so in right-to-left layouts the outer and
     * inner sides swap with it.
     */
    private void setMargin(ViewGroup.MarginLayoutParams layoutParams, int start, int end) {
        layoutParams.setMarginStart(start);
        layoutParams.setMarginEnd(end);
    }

    /**
     * Pages are built on demand. Views are cached in mPagerViewList by position and removed from
     * it when the pager destroys them, so a page that scrolls back in is inflated again and
     * refilled.
     */
    private class ResultPagerAdapter extends PagerAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;
        private final DiagConsultModel consultAnswer;
        /**
         * Keyed by page position (0 to 2); it holds only the views the pager currently keeps
         * alive.
         */
        final SparseArray<View> mPagerViewList = new SparseArray<>();

        ResultPagerAdapter(Context context, DiagConsultModel answer) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
            this.consultAnswer = answer;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order instantiateItem fills: 0 overall, 1 pores, 2
            // pigmentation. Any other position gets an empty title.
            switch (position) {
                case 0:
                    return mContext.getString(R.string.diag_consult_all);
                case 1:
                    return mContext.getString(R.string.diag_consult_pore);
                case 2:
                    return mContext.getString(R.string.diag_consult_pigmentation);
                default:
                    return "";
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            mPagerViewList.remove(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Position 0 uses the overall layout; positions 1 and 2 share the sub layout and
            // differ only in which process method fills it.
            View newView = mPagerViewList.get(position);
            if (newView == null) {
                if (position == 0) {
                    newView = mInflater.inflate(R.layout.item_diagresult_all, container, false);
                } else {
                    newView = mInflater.inflate(R.layout.item_diagresult_sub, container, false);
                }
                mPagerViewList.put(position, newView);
            }

            // Filling runs every time, including for a cached view, so listeners and texts are set
            // again from the model.
            switch (position) {
                case 0:
                    processTotalPage(newView);
                    break;
                case 1:
                    processPoresPage(newView);
                    break;
                case 2:
                    processMelanPage(newView);
                    break;
                default:
                    break;
            }

            container.addView(newView);
            newView.setTag(position);
            return newView;
        }

        @Override
        public int getCount() {
            // Fixed at three to match the titles and fill branches; a fourth page would get an
            // empty title and an unfilled sub layout.
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == o;
        }

        private void processTotalPage(View rootLayout) {
            //main Image

            ImageView imgRoot = rootLayout.findViewById(R.id.diag_result_detail_img_main);
            GlideUtil.draw(mContext, consultAnswer.photoDiag, null, imgRoot);

            //resultSummary
            ((TextView) rootLayout.findViewById(R.id.txt_summary)).setText(consultAnswer.summary);

            ((TextView) rootLayout.findViewById(R.id.diag_result_detail_comment_1))
                    .setText(consultAnswer.diagText0);

            //제일 윗부분 인사말
            ((TextView) rootLayout.findViewById(R.id.txt_intro)).setText(consultAnswer.greetings);

            ((TextView) rootLayout.findViewById(R.id.diag_result_detail_result_2))
                    .setText(consultAnswer.diagSubj1);
            ((TextView) rootLayout.findViewById(R.id.diag_result_detail_comment_2))
                    .setText(consultAnswer.diagText1);

            //solution-title
            ((TextView) rootLayout.findViewById(R.id.diag_result_detail_result_3))
                    .setText(consultAnswer.diagSubj2);

            // Slots are filled only for a non-empty list; with a null or empty list the three slot
            // layouts keep the visibility their layout file gives them.
            if (null != consultAnswer.recommList && !consultAnswer.recommList.isEmpty()) {
                View[] recommLayout = new View[3];
                recommLayout[0] = rootLayout.findViewById(R.id.layout_recommd_list_01);
                recommLayout[1] = rootLayout.findViewById(R.id.layout_recommd_list_02);
                recommLayout[2] = rootLayout.findViewById(R.id.layout_recommd_list_03);

                ImageView[] recommImages = new ImageView[3];
                recommImages[0] = rootLayout.findViewById(R.id.img_recommand_01);
                recommImages[1] = rootLayout.findViewById(R.id.img_recommand_02);
                recommImages[2] = rootLayout.findViewById(R.id.img_recommand_03);

                TextView[] recommNames = new TextView[3];
                recommNames[0] = rootLayout.findViewById(R.id.txt_recommand_01);
                recommNames[1] = rootLayout.findViewById(R.id.txt_recommand_02);
                recommNames[2] = rootLayout.findViewById(R.id.txt_recommand_03);

                // only as many items as there are slots in the layout
                for (int idx = 0; idx < consultAnswer.recommList.size() && idx < recommLayout.length; idx++) {
                    // Only as many slots as there are items are filled. For example, five items
                    // fill slots 0 to 2 and skip the rest, and two items leave the third slot
                    // untouched. A null entry hides its slot.
                    showRecommItemInfo(consultAnswer.recommList.get(idx),
                            recommLayout[idx], recommImages[idx], recommNames[idx]);
                }
            }

            //draw pentagonal chart
            drawChart(rootLayout.findViewById(R.id.radar_chart));

            // Uses the same all-zero test that drawChart negates into havePrev, so this element is
            // hidden exactly when no previous set is drawn. INVISIBLE still keeps its space in the
            // layout.
            if (0 == consultAnswer.agingLevelPrev &&
                    0 == consultAnswer.dryLevelPrev &&
                    0 == consultAnswer.poresLevelPrev &&
                    0 == consultAnswer.melanLevelPrev &&
                    0 == consultAnswer.contourLevelPrev) {
                rootLayout.findViewById(R.id.diag_result_detail_graph_prev).setVisibility(View.INVISIBLE);
            }
            Button btnRecommend = (Button) rootLayout.findViewById(R.id.diag_result_recommend_button);
            btnRecommend.setOnClickListener(v -> {
                Intent nextIntent = new Intent(v.getContext(), DiagRecommendActivity.class);
                startActivity(nextIntent);
                // Called on the activity right after startActivity, so the recommendation screen
                // slides in from the bottom while the current screen gets no exit animation.
                overridePendingTransition(R.anim.translate_from_bottom, 0);
            });
        }

        private void processPoresPage(View rootLayout) {
            //main Image
            ImageView imgRoot = rootLayout.findViewById(R.id.diag_result_detail_img_sub);
            GlideUtil.draw(mContext, consultAnswer.photoPores, null, imgRoot);

            //resultLevel
            ((TextView) rootLayout.findViewById(R.id.diag_result_detail_level))
                    .setText(consultAnswer.poresSubj);
            ((TextView) rootLayout.findViewById(R.id.diag_result_detail_level))
                    .setTextColor(rootLayout.getResources().getColor(R.color.history_text_pore));

            //resultLevelPoint
            CustomSeekBar barLevel = rootLayout.findViewById(R.id.c_seekbar_rate);
            // set seekbar
            barLevel.setProgressDrawableResourceID(R.drawable.layer_progress_pores);
            // The max and the progress are both shifted by one, so level 0 still shows one step.
            // For example, maxLevel 4 and poresLevel 2 give a progress of 3 out of 5.
            barLevel.setMax(consultModel.maxLevel + 1);
            // set position
            barLevel.setProgress(consultModel.poresLevel + 1);
            // The pores page uses the first position marker drawable and the pigmentation page
            // uses the second.
            barLevel.setThumbResourceID(R.drawable.graph_position_1);

            ((TextView) rootLayout.findViewById(R.id.diag_result_detail_comment))
                    .setText(consultAnswer.poresText);
        }

        /**
         * Fills the same sub layout ids as the pores page, but with the pigmentation photo, texts,
         * text colour, progress drawable and marker.
         */
        private void processMelanPage(View rootLayout) {
            //main Image
            ImageView imgRoot = rootLayout.findViewById(R.id.diag_result_detail_img_sub);
            GlideUtil.draw(mContext, consultAnswer.photoMelan, null, imgRoot);

            //resultLevel
            ((TextView) rootLayout.findViewById(R.id.diag_result_detail_level))
                    .setText(consultAnswer.melanSubj);
            ((TextView) rootLayout.findViewById(R.id.diag_result_detail_level))
                    .setTextColor(rootLayout.getResources().getColor(R.color.history_text_pigmentation));

            //resultLevelPoint
            CustomSeekBar barLevel = rootLayout.findViewById(R.id.c_seekbar_rate);
            // set seekbar
            barLevel.setProgressDrawableResourceID(R.drawable.layer_progress_melan);
            // Same one-step offset as the pores bar, using melanLevel.
            barLevel.setMax(consultModel.maxLevel + 1);
            // set position
            barLevel.setProgress(consultModel.melanLevel + 1);
            barLevel.setThumbResourceID(R.drawable.graph_position_2);

            ((TextView) rootLayout.findViewById(R.id.diag_result_detail_comment))
                    .setText(consultAnswer.melanText);
        }

        /* Detail method goes down here */

        /**************************************************
         * 추천상품 이미지, 이름 표시하기
         **************************************************/
        private void showRecommItemInfo(RecommItemInfo info, View layout, ImageView img, TextView name) {

            // A null item hides its slot with GONE, so it takes no space. Otherwise the image and
            // name are set and the slot is shown. It becomes clickable only when the URL is
            // non-null and longer than five characters; a shorter URL gets no listener.
            if (info == null) {
                layout.setVisibility(View.GONE);
            } else {
                GlideUtil.draw(mContext, info.img, null, img);
                name.setText(info.name);
                layout.setVisibility(View.VISIBLE);
                if (info.url != null && info.url.length() > 5) {
                    layout.setClickable(true);
                    layout.setOnClickListener(v -> {
                        // ACTION_VIEW with the parsed URI lets the system pick an app that handles
                        // that link.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
                        startActivity(intent);
                    });
                }
            }
        }

        /**
         * Draws a five-axis chart on a fixed 0 to 3 scale, with axes in the order aging, water,
         * pores, pigmentation, contour. Data sets are added in this order: a constant outline set,
         * the previous levels when any are nonzero, then the current levels. The current set is
         * added last, so it is drawn over the others.
         */
        private void drawChart(RadarChart chart) {
            chart.getDescription().setEnabled(false);

            chart.setWebLineWidth(0.5f);
            chart.setWebColor(Color.rgb(44, 44, 44));
            chart.setWebLineWidthInner(0.5f);
            chart.setWebColorInner(Color.rgb(44, 44, 44));

            //드래그 막기
            chart.setRotationEnabled(false);

            XAxis xAxis = chart.getXAxis();
            xAxis.setTextSize(15f);
            xAxis.setTextColor(Color.rgb(0, 0, 0));
            xAxis.setYOffset(0f);
            xAxis.setXOffset(0f);
            xAxis.setDrawLabels(false);
            // The x axis index is used modulo five as a label index, so index 3 gives the
            // pigmentation label and index 5 wraps back to aging.
            xAxis.setValueFormatter(new IAxisValueFormatter() {

                private final String[] mLabels = new String[]{
                        mContext.getString(R.string.diag_consult_type_aging),
                        mContext.getString(R.string.diag_consult_type_water),
                        mContext.getString(R.string.diag_consult_pore),
                        mContext.getString(R.string.diag_consult_pigmentation),
                        mContext.getString(R.string.diag_consult_contour)
                };

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return mLabels[(int) value % mLabels.length];
                }
            });
            xAxis.setTextColor(Color.rgb(0, 0, 0));


            YAxis yAxis = chart.getYAxis();
            // Forcing four labels on a 0 to 3 axis puts them at 0, 1, 2 and 3. The top one (3) is
            // suppressed by setDrawTopYLabelEntry(false).
            yAxis.setLabelCount(4, true);
            yAxis.setTextSize(10f);
            yAxis.setTextColor(Color.argb(127, 0, 0, 0));
            yAxis.setAxisMinimum(0f);
            yAxis.setAxisMaximum(3f);
            yAxis.setDrawTopYLabelEntry(false);
            yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            yAxis.setYOffset(5f);
            yAxis.setDrawLabels(true);
            yAxis.setValueFormatter(new IAxisValueFormatter() {
                // These are the labels for values 0, 1 and 2 in rising order; the fourth entry is
                // blank for the top value 3.
                private final String[] mLabels = new String[]{"나쁨", "보통", "좋음", ""};

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The cast truncates, so a value of 1.0 maps to index 1 and 2.0 maps to index
                    // 2.
                    return mLabels[(int) value % mLabels.length];
                }
            });
            yAxis.setDrawAxisLine(false);
            yAxis.setDrawGridLines(false);

            chart.getLegend().setEnabled(false);

            ArrayList<RadarEntry> entries = new ArrayList<>();
            ArrayList<RadarEntry> entriesPrev = new ArrayList<>();
            ArrayList<RadarEntry> entriesNow = new ArrayList<>();
            ArrayList<IRadarDataSet> sets = new ArrayList<>();

            // Previous levels that are all zero are treated as meaning there is no earlier result,
            // so no previous set is drawn.
            boolean havePrev = 0 != consultAnswer.agingLevelPrev ||
                    0 != consultAnswer.dryLevelPrev ||
                    0 != consultAnswer.poresLevelPrev ||
                    0 != consultAnswer.melanLevelPrev ||
                    0 != consultAnswer.contourLevelPrev;

            // dummy adder
            entries.add(new RadarEntry(3));
            entries.add(new RadarEntry(3));
            entries.add(new RadarEntry(3));
            entries.add(new RadarEntry(3));
            entries.add(new RadarEntry(3));
            // Five entries at 3, the axis maximum, trace the full pentagon border as an unfilled
            // black line. The chart therefore always shows the outer edge even when every level is
            // low.
            RadarDataSet dummySet = new RadarDataSet(entries, "");
            dummySet.setColor(Color.rgb(0, 0, 0));
            dummySet.setDrawFilled(false);
            dummySet.setLineWidth(2f);
            dummySet.setDrawHighlightCircleEnabled(false);
            dummySet.setDrawHighlightIndicators(false);
            sets.add(dummySet);

            // The previous set is added before the current one so the current fill is drawn on top
            // of it. Its entries use the same axis order as the x-axis labels.
            if (havePrev) {
                //previous set add
                entriesPrev.add(new RadarEntry(consultAnswer.agingLevelPrev));
                entriesPrev.add(new RadarEntry(consultAnswer.dryLevelPrev));
                entriesPrev.add(new RadarEntry(consultAnswer.poresLevelPrev));
                entriesPrev.add(new RadarEntry(consultAnswer.melanLevelPrev));
                entriesPrev.add(new RadarEntry(consultAnswer.contourLevelPrev));
                RadarDataSet setPrev = new RadarDataSet(entriesPrev, mContext.getString(R.string.diag_rank_graph_remark_prev));
                setPrev.setColor(ContextCompat.getColor(mContext, R.color.detail_result_graph_prev_line_color));
                setPrev.setFillColor(ContextCompat.getColor(mContext, R.color.detail_result_graph_prev_fill_color));
                setPrev.setDrawFilled(true);
                // 102 out of 255 alpha gives a fill of about 40 percent opacity.
                setPrev.setFillAlpha(102);
                setPrev.setLineWidth(2f);
                setPrev.setDrawHighlightCircleEnabled(false);
                setPrev.setDrawHighlightIndicators(false);
                sets.add(setPrev);
            }

            // now set add
            entriesNow.add(new RadarEntry(consultAnswer.agingLevel));
            entriesNow.add(new RadarEntry(consultAnswer.dryLevel));
            entriesNow.add(new RadarEntry(consultAnswer.poresLevel));
            entriesNow.add(new RadarEntry(consultAnswer.melanLevel));
            entriesNow.add(new RadarEntry(consultAnswer.contourLevel));
            // The entries use the same order as the previous set and the x-axis labels: aging,
            // dry, pores, melan, contour.
            RadarDataSet setNow = new RadarDataSet(entriesNow, mContext.getString(R.string.diag_rank_graph_remark_now));
            setNow.setColor(ContextCompat.getColor(mContext, R.color.detail_result_graph_now_line_color));
            setNow.setFillColor(ContextCompat.getColor(mContext, R.color.detail_result_graph_now_fill_color));
            setNow.setDrawFilled(true);
            setNow.setLineWidth(2f);
            setNow.setDrawHighlightCircleEnabled(true);
            setNow.setDrawHighlightIndicators(false);
            sets.add(setNow);

            RadarData data = new RadarData(sets);
            // Values are not printed at the chart points; only the shapes and the y-axis labels
            // show the levels.
            data.setDrawValues(false);

            chart.setData(data);
            // Highlighting is switched off for the whole data after it is attached, so touches on
            // the chart select nothing.
            chart.getData().setHighlightEnabled(false);
            // Redraws the chart with the newly set data.
            chart.invalidate();

        }

    }
}
