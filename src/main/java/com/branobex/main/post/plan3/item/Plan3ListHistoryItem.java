/*
 * A data-less list row whose only job is to open the user's plan3 history screen through
 * IntentUtil.goMyPlan3 when its button is tapped; binding does nothing because there is nothing to
 * show.
 */
package com.branobex.main.post.plan3.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.branobex.R;
import com.branobex.main.common.item.AbsItem;
import com.branobex.util.IntentUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * 받는 데이터가 없다.
 */
public class Plan3ListHistoryItem extends AbsItem<Plan3ListHistoryItem.ViewHolder> {

    private final Context context;


    public Plan3ListHistoryItem(int position, final Context context) {
        super(position);
        this.context = context;
    }

    @Override
    public Plan3ListHistoryItem.ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new Plan3ListHistoryItem.ViewHolder(view, adapter);
    }

    /**
     * Left empty: the layout is static and the click handler is attached once when the holder is
     * created.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, Plan3ListHistoryItem.ViewHolder holder, int position, List<Object> payloads) {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_plan3_history;
    }

    final class ViewHolder extends FlexibleViewHolder {

        final RelativeLayout btnPlan3History;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            btnPlan3History = view.findViewById(R.id.btnPlan3History);
            // The holder is an inner class, so this listener uses the context of the item that
            // created the holder.
            btnPlan3History.setOnClickListener(v -> {
                IntentUtil.goMyPlan3(context);
            });
        }
    }

}
