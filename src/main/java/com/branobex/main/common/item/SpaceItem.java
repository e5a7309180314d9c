package com.branobex.main.common.item;

import android.view.View;
import android.view.ViewGroup;

import com.branobex.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Empty cell of a horizontal list whose width is set from outside, so that the first and last
 * cells can be scrolled to the middle. It keeps the layout's width until setSpaceWidth is called.
 */
public class SpaceItem extends AbsItem<SpaceItem.ViewHolder>
{
    private int mSpaceWidth = -1;

    public SpaceItem(int index)
    {
        super(index);
    }

    public int getSpaceWidth()
    {
        return mSpaceWidth;
    }

    /**
     * Takes effect on the next bind, so callers notify the adapter of the change.
     */
    public void setSpaceWidth(int width)
    {
        mSpaceWidth = width;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads)
    {
        if (mSpaceWidth < 0)
        {
            return;
        }

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = mSpaceWidth;
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_space;
    }

    final class ViewHolder extends FlexibleViewHolder
    {
        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);

            // A space is not a day: clicks on it must not reach the adapter's item click listener.
            view.setOnClickListener(null);
            view.setClickable(false);
        }
    }
}
