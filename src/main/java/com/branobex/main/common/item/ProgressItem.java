package com.branobex.main.common.item;

import com.branobex.R;

/**
 * Spinner row shown at the end of a list while the next page loads.
 */
public class ProgressItem extends BlankItem
{
    public ProgressItem(int index)
    {
        super(index);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_progress;
    }
}
