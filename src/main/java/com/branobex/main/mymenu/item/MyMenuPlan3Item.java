/*
 * Shows one plan history entry in the my-menu list. bindViewHolder fills the period, subject and
 * percentage from the HomeCareProgramHistoryInfo, drives a wave drawable to the same percentage
 * and picks a complete or in-progress label. A tap opens the plan detail screen. The wave drawable
 * is created once per item and reused on every bind.
 */
package com.branobex.main.mymenu.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.common.graph.WaveDrawable;
import com.branobex.main.common.item.AbsItem;
import com.branobex.model.HomeCareProgramHistoryInfo;
import com.branobex.util.GlideUtil;
import com.branobex.util.IntentUtil;
import com.branobex.util.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class MyMenuPlan3Item extends AbsItem<MyMenuPlan3Item.ViewHolder> {

    private final Activity activity;
    private final HomeCareProgramHistoryInfo historyInfo;

    /**
     * Built once in the constructor from the full-progress image, so each bind only resets its
     * level and wave settings.
     */
    private final WaveDrawable waveDrawable;

    public MyMenuPlan3Item(int id, Activity context, final HomeCareProgramHistoryInfo historyInfo) {
        super(id);

        this.activity = context;
        this.historyInfo = historyInfo;
        waveDrawable = new WaveDrawable(activity, R.drawable.program_progress_full);
    }

    public HomeCareProgramHistoryInfo getHomeCareProgramHistoryInfo(){
        return historyInfo;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_mymenu_3plan2;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ViewHolder holder, final int position, List payloads) {

        super.setBindPosition(position);

        GlideUtil.draw(activity, historyInfo.mainImg, holder.imgView);

        // The period shows the two stored day values joined by " ~ ", without reformatting.
        String str = historyInfo.dayStart + " ~ " + historyInfo.dayEnd;
        holder.txtTerm.setText(str);

        if (!Utils.isEmptyString(historyInfo.subject))
            holder.txtSubject.setText(historyInfo.subject);

        str = String.valueOf(historyInfo.progress) + "%";
        holder.txtPercent.setText(str);

        // The same progress value drives both the percent text and the wave fill.
        setWaveDrawable(holder.completeImgView, historyInfo.progress);

        // Only exactly 100 counts as complete; 99 still shows the in-progress label.
        if (historyInfo.progress == 100) {
            holder.txtComplete.setText(activity.getResources().getString(R.string.post_plan3_complete));
        } else  {
            holder.txtComplete.setText(activity.getResources().getString(R.string.post_plan3_ing));
        }

        // Opened for a result, so the history list can reload after a step update.
        holder.plan3HistoryLayout.setOnClickListener((view) -> IntentUtil.goPlan3Detail(activity, historyInfo.postid, historyInfo.subject, Skin10Constants.REQUEST_PROGRAM_STEP));
    }

    /* wave */

    private void setWaveDrawable(ImageView imageView, int percent){
        imageView.setImageDrawable(waveDrawable);
        // Drawable levels run from 0 to 10000, so the percent is scaled by 100: 75% gives level
        // 7500. The wave settings that follow are fixed values, reapplied on every bind.
        waveDrawable.setLevel(percent*100);
        waveDrawable.setWaveAmplitude(20);
        waveDrawable.setWaveLength(200);
        waveDrawable.setWaveSpeed(4);
    }

    final class ViewHolder extends FlexibleViewHolder {

        final RelativeLayout plan3HistoryLayout;

        final ImageView imgView;
        final ImageView completeImgView;
        final TextView txtTerm;
        final TextView txtSubject;
        final TextView txtPercent;
        final TextView txtComplete;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            plan3HistoryLayout = view.findViewById(R.id.plan3HistoryLayout);

            imgView = view.findViewById(R.id.img_view);
            completeImgView = view.findViewById(R.id.complete_waterdrop_img_view);
            txtTerm = view.findViewById(R.id.txt_term);
            txtSubject = view.findViewById(R.id.txt_subject);
            txtPercent = view.findViewById(R.id.txt_percent);
            txtComplete = view.findViewById(R.id.txt_complete);
        }
    }
}
