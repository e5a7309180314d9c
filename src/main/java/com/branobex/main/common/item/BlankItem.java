package com.branobex.main.common.item;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * An item that is all layout, with nothing to bind: the gaps around lists and the loading row.
 * Subclasses name their layout.
 */
public abstract class BlankItem extends AbsItem<BlankItem.ViewHolder>
{
    protected BlankItem(int index)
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
    }

    public static final class ViewHolder extends FlexibleViewHolder
    {
        ViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);
        }
    }
}
