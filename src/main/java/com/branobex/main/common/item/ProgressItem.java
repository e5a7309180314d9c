package com.branobex.main.common.item;

import android.view.View;

import com.branobex.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Spinner row shown at the end of a list while the next page loads.
 */
public class ProgressItem extends AbsItem<ProgressItem.ViewHolder>
{
    public ProgressItem(int index)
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
        // The layout holds only the spinner, so there is nothing to bind.
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_progress;
    }

    final class ViewHolder extends FlexibleViewHolder
    {
        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);
        }
    }
}
