/*
 * Base for rows shown through FlexibleAdapter: each row carries a fixed index that alone decides
 * equality and hash code, and it can record the adapter position where it was last bound.
 */
package com.branobex.main.common.item;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public abstract class AbsItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH> implements Indexable
{
    /**
     * Stays -1 until a subclass calls setBindPosition while binding, so -1 means no position was
     * ever recorded.
     */
    private int mBindPosition = -1;
    private final int           mIndex;

    protected AbsItem(int index)
    {
        super();

        mIndex = index;
    }

    public void setBindPosition(int pos)
    {
        mBindPosition = pos;
    }

    public int getBindPosition()
    {
        return mBindPosition;
    }

    @Override
    public int getIndex()
    {
        return mIndex;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof AbsItem)
        {
            AbsItem abstractItem = (AbsItem) o;
            // Only the index is compared, so rows of different subclasses with the same index are
            // equal.
            return getIndex() == abstractItem.getIndex();
        }

        return false;
    }

    /**
     * Follows equals: the index alone.
     */
    @Override
    public int hashCode()
    {
        return mIndex;
    }
}
