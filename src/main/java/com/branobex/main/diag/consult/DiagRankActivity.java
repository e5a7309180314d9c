/*
 * Shows a finished skin diagnosis passed in as the "DiagResult" parcelable: the rank as digit
 * images, a background animation picked by rate, a seek bar, summary texts, a five-axis radar
 * chart of current (and, when present, previous) levels against a full-score outline, and a list
 * of recommended posts. onCreate reads that one model and feeds it to showRankNum, drawChart and
 * showRecommandPost. The share button launches a share screen with REQ_CODE_SHARE. Its return
 * starts a server call whose callback may open a coupon popup, as the model's own popupType may do
 * on entry. Close and Back both leave for home through IntentUtil.
 */
package com.branobex.main.diag.consult;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.branobex.R;
import com.branobex.main.common.graph.CustomSeekBar;
import com.branobex.main.common.item.AbsItem;
import com.branobex.main.diag.item.DiagRecommItem;
import com.branobex.model.DiagConsultModel;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespIntModel;
import com.branobex.network.model.home.RespHomePostDataModel;
import com.branobex.template.CommonCallback;
import com.branobex.util.GlideUtil;
import com.branobex.util.IntentUtil;
import com.branobex.util.PrefUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class DiagRankActivity extends AppCompatActivity {

    /**
     * Request code for the share screen; onActivityResult reacts only to this code.
     */
    private final int REQ_CODE_SHARE = 100;
    /**
     * Request code used when opening the detail result screen; onActivityResult does not branch on
     * it.
     */
    private final int REQ_NEED_FINISH = 101;
    private FlexibleAdapter<AbsItem> diagRecommAdapter;
    /**
     * Hidden at start and passed to the share callback's constructor when the share is reported.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diag_rank);

        Bundle bundle = getIntent().getExtras();
        // The caller must put a DiagConsultModel under "DiagResult"; every later step in onCreate
        // reads from this object.
        final DiagConsultModel result = bundle.getParcelable("DiagResult");
        this.progressBar = findViewById(R.id.progressbar);
        this.progressBar.setVisibility(View.GONE);

        ((TextView)findViewById(R.id.diagRankTextView)).setText(String.format(getString(R.string.diag_rank_guide), result.rank));

        Object resourceId;
        // Rate picks the background animation: above 70 gets the third, 21 to 70 the second, 20 or
        // less the first; e.g. rate 50 selects ranking_gif_2 and rate 20 selects ranking_gif_1.
        if (result.rate > 70) {
            resourceId = R.raw.ranking_gif_3;
        } else if (result.rate > 20) {
            resourceId = R.raw.ranking_gif_2;
        } else {
            resourceId = R.raw.ranking_gif_1;
        }
        ImageView bgImg = findViewById(R.id.skin_diag_result_bg);
        GlideUtil.drawGif(this, resourceId, bgImg, 1);

        showRankNum(result.rank);

        final TextView rankTextView = findViewById(R.id.diagStringTextView);
        rankTextView.setText(result.diagString);

        CustomSeekBar seekBar = findViewById(R.id.c_seekbar_rate);
        seekBar.setMax(100);
        // The bar is filled inversely to rate on a 0 to 100 scale, so rate 30 gives progress 70.
        seekBar.setProgress(100 - result.rate);

        final TextView summaryTextView = findViewById(R.id.diagSummaryTextView);
        summaryTextView.setText(result.summary);

        RadarChart chart = findViewById(R.id.radar_chart);
        drawChart(chart, result);

        final DiagRankActivity activity = this;
        // Share text is the share message, a blank line, then the model's share URL;
        // REQ_CODE_SHARE routes the return to handleShareSuccess.
        findViewById(R.id.btn_diagrank_share).setOnClickListener((v)->{
            String shareString = getString(R.string.diag_rank_share) + "\n\n" + result.shareUrl;
            IntentUtil.goShare(activity, shareString, REQ_CODE_SHARE);
        });

        findViewById(R.id.close_button).setOnClickListener((v)->{
            IntentUtil.goHomeUpdate(activity);
        });
        // Opens the detail result screen with REQ_NEED_FINISH as its request code.
        findViewById(R.id.btn_skin_diag_result_detail).setOnClickListener((v)-> {
            Intent intent = new Intent(activity, DiagDetailResultActivity.class);
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("DiagResult", result);
            bundle2.putParcelable("DiagResult", result);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQ_NEED_FINISH);
        });

        // The adapter starts empty; showRecommandPost fills it once the list view is attached.
        this.diagRecommAdapter =  new FlexibleAdapter<>(null, null, true);

        RecyclerView recyclerView = findViewById(R.id.diagRecommView);
        SmoothScrollLinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(diagRecommAdapter);
        showRecommandPost(result.recommPostList);

        // A non-zero popupType opens the coupon issue dialog as soon as the screen is built; zero
        // means no popup.
        if (result.popupType != 0) {
            IntentUtil.goCouponIssue(getFragmentManager(), result.popupType, null);
        }
    }

    /**
     * Rebuilds the recommendation list from the model's posts in list order. A null or empty list
     * returns before clearing, so the adapter stays empty and the guide text is left as the layout
     * set it.
     */
    private void showRecommandPost(List<RespHomePostDataModel> recommPostList) {
        if (recommPostList == null || recommPostList.isEmpty()) return;

        diagRecommAdapter.clear();

        ((TextView)findViewById(R.id.rankRecommText)).setText(
                 getString(R.string.diag_rank_post_guide, PrefUtil.getNickName(this))
        );

        // i gives each DiagRecommItem its position: the first post is 0, the second 1, and so on.
        int i = 0;
        for (RespHomePostDataModel row : recommPostList) {
            AbsItem item = new DiagRecommItem(this, i++, row);
            diagRecommAdapter.addItem(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is checked, so any result code from the share screen leads to the
        // server report.
        if (requestCode == REQ_CODE_SHARE) {
            handleShareSuccess();
        }
    }

    /**
     * Reports the share to the server when a login token is stored; with a null token nothing is
     * sent. The response goes to DiagRankShareCallback.
     */
    private void handleShareSuccess() {
        final String token = PrefUtil.getLoginToken(this);
        if (token == null) return;

        ServerApiService.getApi().onResultShare(token).enqueue(new DiagRankShareCallback(this, progressBar));
    }

    @Override
    public void onBackPressed() {
        // Back goes home through IntentUtil instead of the default finish.
        IntentUtil.goHome(this);
    }

    /**
     * Draws the rank with one image per decimal digit, left to right, across three image views.
     * Ranks outside 1..100 return without touching the views, which caps the rank at three digits;
     * e.g. 7 shows one image and hides the other two, while 100 shows 1, 0, 0.
     */
    private void showRankNum(int totalRank) {
        if (totalRank < 1 || totalRank > 100) return;

        ImageView view0 = findViewById(R.id.rankNum1Img);
        ImageView view1 = findViewById(R.id.rankNum2Img);
        ImageView view2 = findViewById(R.id.rankNum3Img);

        ImageView[] views = new ImageView[]{view0, view1, view2};
        String num = String.valueOf(totalRank);
        for (int i = 0; i < views.length; i++) {
            if (i < num.length()) {
                views[i].setImageResource(getRankDrawable(num.charAt(i)));
                views[i].setVisibility(View.VISIBLE);
            } else {
                views[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the radar chart with five axes in a fixed order (aging, water, pore, pigmentation,
     * contour) on a 0 to 3 scale. It then adds up to three data sets: a full-score outline at 3,
     * previous levels only when any is non-zero, and current levels. Along the way it splits the
     * five current levels into good and below name lists for the text views.
     */
    private void drawChart(RadarChart chart, DiagConsultModel model) {
        chart.getDescription().setEnabled(false);
        chart.setWebLineWidth(0.5f);
        chart.setWebColor(Color.rgb(44, 44, 44));
        chart.setWebLineWidthInner(0.5f);
        chart.setWebColorInner(Color.rgb(44, 44, 44));
        // With rotation off, the axis order stays fixed on screen.
        chart.setRotationEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(15f);
        xAxis.setTextColor(Color.rgb(0, 0, 0));
        xAxis.setYOffset(0);
        xAxis.setXOffset(0);
        // Axis labels are not drawn; the formatter still maps each axis index to its category
        // name.
        xAxis.setDrawLabels(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private final Context context = DiagRankActivity.this;
            private final String[] mLabels = new String[] {
                    context.getString(R.string.diag_consult_type_aging),
                    context.getString(R.string.diag_consult_type_water),
                    context.getString(R.string.diag_consult_pore),
                    context.getString(R.string.diag_consult_pigmentation),
                    context.getString(R.string.diag_consult_contour)
            };

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The index is wrapped modulo 5, so indexes 0 to 4 map to aging, water, pore,
                // pigmentation and contour, the same order the entries are added below.
                return mLabels[(int) value % mLabels.length];
            }
        });
        xAxis.setTextColor(Color.rgb(0,0,0));

        YAxis yAxis = chart.getYAxis();
        // Forcing exactly four labels on a 0 to 3 range puts a label at each whole level: 0, 1, 2,
        // 3.
        yAxis.setLabelCount(4, true);
        yAxis.setTextSize(10f);
        yAxis.setTextColor(Color.argb(127, 0, 0, 0));
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(3f);
        // The top entry, 3, gets no label, which leaves visible labels only at levels 0, 1 and 2.
        yAxis.setDrawTopYLabelEntry(false);
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis.setYOffset(5.0f);
        yAxis.setDrawLabels(true);
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            // Levels 0, 1 and 2 map to bad, normal and good; the fourth slot serves level 3, whose
            // label is not drawn.
            private final String[] mLabels = new String[] {"나쁨", "보통", "좋음", ""};
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return mLabels[(int) value % mLabels.length];
            }
        });
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        /**
         * 그래프 데이터
         */
        ArrayList<RadarEntry> dataRef = new ArrayList<>();
        // Each entry list holds five values in the axis order above; list collects the data sets
        // in the order they are added.
        ArrayList<RadarEntry> dataPrev = new ArrayList<>();
        ArrayList<RadarEntry> dataNow = new ArrayList<>();
        ArrayList<IRadarDataSet> list = new ArrayList<>();

        // Previous data counts as present if any of the five previous levels is non-zero; when all
        // are zero, that set is left out.
        boolean isExistPrevData = model.agingLevelPrev != 0 || model.dryLevelPrev != 0 || model.poresLevelPrev != 0
                || model.melanLevelPrev != 0 || model.contourLevelPrev != 0;

        // 좋음(기준) 데이터
        dataRef.add(new RadarEntry(3));
        dataRef.add(new RadarEntry(3));
        dataRef.add(new RadarEntry(3));
        dataRef.add(new RadarEntry(3));
        dataRef.add(new RadarEntry(3));
        // The outline sits at the maximum of 3 on every axis, unfilled, with a black line, as the
        // full-score reference; it is the first set added.
        RadarDataSet refDataSet = new RadarDataSet(dataRef, "");
        refDataSet.setColor(Color.rgb(0, 0, 0));
        refDataSet.setDrawFilled(false);
        refDataSet.setLineWidth(2f);
        refDataSet.setDrawHighlightCircleEnabled(false);
        refDataSet.setDrawHighlightIndicators(false);
        list.add(refDataSet);

        // 이전 데이터
        if (isExistPrevData) {
            // Previous levels follow the same axis order and are drawn filled; this set goes in
            // between the outline and the current set.
            dataPrev.add(new RadarEntry(model.agingLevelPrev));
            dataPrev.add(new RadarEntry(model.dryLevelPrev));
            dataPrev.add(new RadarEntry(model.poresLevelPrev));
            dataPrev.add(new RadarEntry(model.melanLevelPrev));
            dataPrev.add(new RadarEntry(model.contourLevelPrev));
            RadarDataSet prevDataSet = new RadarDataSet(dataPrev, getString(R.string.diag_rank_graph_remark_prev));
            prevDataSet.setColor(ContextCompat.getColor(this, R.color.detail_result_graph_prev_line_color));
            prevDataSet.setFillColor(ContextCompat.getColor(this, R.color.detail_result_graph_prev_fill_color));
            prevDataSet.setDrawFilled(true);
            prevDataSet.setLineWidth(2f);
            prevDataSet.setDrawHighlightCircleEnabled(false);
            prevDataSet.setDrawHighlightIndicators(false);
            list.add(prevDataSet);
        }

        // 현재 데이터
        dataNow.add(new RadarEntry(model.agingLevel));
        // Current levels follow the same axis order; this set is added to list last, after the
        // good/below split below.
        dataNow.add(new RadarEntry(model.dryLevel));
        dataNow.add(new RadarEntry(model.poresLevel));
        dataNow.add(new RadarEntry(model.melanLevel));
        dataNow.add(new RadarEntry(model.contourLevel));

        // Builds comma-separated name lists: a level of 2 or more goes to good, anything lower
        // goes to below. For example, aging 2, water 1, pore 3, pigmentation 0, contour 2 gives
        // good "aging, pore, contour" and below "water, pigmentation", with the names taken from
        // string resources.
        StringBuilder aGoodValue = new StringBuilder();
        StringBuilder bBadValue = new StringBuilder();
        if (model.agingLevel >= 2) {
            aGoodValue.append(getString(R.string.diag_consult_type_aging));
        } else {
            bBadValue.append(getString(R.string.diag_consult_type_aging));
        }
        if (model.dryLevel >= 2) {
            // The comma is added only when the list already holds a name, so no list starts with a
            // separator.
            if (aGoodValue.length() > 0) aGoodValue.append(", ");
                aGoodValue.append(getString(R.string.diag_consult_type_water));
        } else {
            if (bBadValue.length() > 0) bBadValue.append(", ");
            bBadValue.append(getString(R.string.diag_consult_type_water));
        }
        if (model.poresLevel >= 2) {
            if (aGoodValue.length() > 0) aGoodValue.append(", ");
            aGoodValue.append(getString(R.string.diag_consult_pore));
        } else {
            if (bBadValue.length() > 0) bBadValue.append(", ");
            bBadValue.append(getString(R.string.diag_consult_pore));
        }
        if (model.melanLevel >= 2) {
            if (aGoodValue.length() > 0) aGoodValue.append(", ");
            aGoodValue.append(getString(R.string.diag_consult_pigmentation));
        } else {
            if (bBadValue.length() > 0) bBadValue.append(", ");
            bBadValue.append(getString(R.string.diag_consult_pigmentation));
        }
        if (model.contourLevel >= 2) {
            if (aGoodValue.length() > 0) aGoodValue.append(", ");
            aGoodValue.append(getString(R.string.diag_consult_contour));
        } else {
            if (bBadValue.length() > 0) bBadValue.append(", ");
            bBadValue.append(getString(R.string.diag_consult_contour));
        }
        final TextView textViewAGood = findViewById(R.id.txt_good);
        final TextView textViewBBad = findViewById(R.id.txt_below);
        final TextView goodListTextView = findViewById(R.id.txt_good_list);
        final TextView belowListTextView = findViewById(R.id.txt_below_list);
        String aGood = aGoodValue.toString();
        String bBad = bBadValue.toString();
        goodListTextView.setText(aGood);
        belowListTextView.setText(bBad);
        // An empty good list hides both its heading and its list view.
        if (aGood.length() == 0) {
            textViewAGood.setVisibility(View.GONE);
            goodListTextView.setVisibility(View.GONE);
        }
        // With no below items, their views are hidden and the good list is re-anchored to the
        // right of its own heading, txt_good.
        if (bBad.length() == 0) {
            textViewBBad.setVisibility(View.GONE);
            belowListTextView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) goodListTextView.getLayoutParams();
            params.removeRule(RelativeLayout.RIGHT_OF);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.txt_good);
            goodListTextView.setLayoutParams(params);
        }

        // 현재 데이터
        RadarDataSet nowDataSet = new RadarDataSet(dataNow, getString(R.string.diag_rank_graph_remark_now));
        nowDataSet.setColor(ContextCompat.getColor(this, R.color.detail_result_graph_now_line_color));
        nowDataSet.setFillColor(ContextCompat.getColor(this, R.color.detail_result_graph_now_fill_color));
        nowDataSet.setDrawFilled(true);
        nowDataSet.setLineWidth(2f);
        nowDataSet.setDrawHighlightCircleEnabled(true);
        nowDataSet.setDrawHighlightIndicators(false);
        list.add(nowDataSet);

        RadarData data = new RadarData(list);
        // Values on points are hidden and highlighting is disabled; invalidate redraws the chart
        // with the new data.
        data.setDrawValues(false);
        chart.setData(data);
        chart.getData().setHighlightEnabled(false);
        chart.invalidate();
    }

    private void showProgressBar(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps a digit character to its ranking image; any character outside '0' to '9' falls back to
     * the zero image.
     */
    private int getRankDrawable(char ch) {
        switch (ch) {
            case '1' :
                return R.drawable.ranking_big_1;
            case '2' :
                return R.drawable.ranking_big_2;
            case '3' :
                return R.drawable.ranking_big_3;
            case '4' :
                return R.drawable.ranking_big_4;
            case '5' :
                return R.drawable.ranking_big_5;
            case '6' :
                return R.drawable.ranking_big_6;
            case '7' :
                return R.drawable.ranking_big_7;
            case '8' :
                return R.drawable.ranking_big_8;
            case '9' :
                return R.drawable.ranking_big_9;
            case '0' :
                return R.drawable.ranking_big_0;
            default:
                return R.drawable.ranking_big_0;
        }
    }

    /**
     * Handles the share report response through CommonCallback, with the activity and progress bar
     * handed to the base class.
     */
    class DiagRankShareCallback extends CommonCallback<DiagRankActivity, RespIntModel> {

        DiagRankShareCallback(DiagRankActivity activity, @Nullable ProgressBar progressBar) {
            super(activity, progressBar);
        }

        @Override
        protected Integer processResponse(boolean isSuccessful, RespIntModel data) {
            // A failed call, a missing body or a missing data value ends here with null.
            if (!isSuccessful || data == null || data.getData() == null ) return null;
            // A coupon popup opens only when the header result code is 0 and the returned
            // popupType is non-zero; e.g. resultCode 0 with data 0 shows nothing. Every path
            // returns null.
            if (data.header.resultCode == 0) {
                int popupType = data.getData();
                if (popupType != 0) {
                    IntentUtil.goCouponIssue(refActivity.get().getFragmentManager(), popupType, null);
                }
            }
            return null;
        }
    }

}
