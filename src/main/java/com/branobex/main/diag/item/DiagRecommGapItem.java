package com.branobex.main.diag.item;

import android.view.View;

import com.branobex.R;
import com.branobex.main.common.item.AbsItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Blank row above the first and below the last recommended post.
 */
public class DiagRecommGapItem extends AbsItem<DiagRecommGapItem.ViewHolder>
{
    public DiagRecommGapItem(int index)
    {
        super(index);
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads)
    {
        // The gap is all layout; there is nothing to bind.
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_diag_recomm_gap;
    }

    final class ViewHolder extends FlexibleViewHolder
    {
        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);
        }
    }
}
