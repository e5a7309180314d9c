package com.branobex.main.home.item;

import android.view.View;

import com.branobex.R;
import com.branobex.main.common.item.AbsItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Blank cell before the first and after the last card of the horizontal recommendation list.
 */
public class HomeRecommGapItem extends AbsItem<HomeRecommGapItem.ViewHolder>
{
    public HomeRecommGapItem(int index)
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
        return R.layout.item_home_recomm_gap;
    }

    final class ViewHolder extends FlexibleViewHolder
    {
        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);
        }
    }
}
