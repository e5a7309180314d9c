package com.branobex.main.common.item;

import android.view.View;

import com.branobex.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Blank band that separates a group of related posts from the post list below it.
 */
public class ContentGapItem extends AbsItem<ContentGapItem.ViewHolder>
{
    public ContentGapItem(int index)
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
        // The band is all layout; there is nothing to bind.
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_content_gap;
    }

    final class ViewHolder extends FlexibleViewHolder
    {
        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);
        }
    }
}
