package com.branobex.main.common.item;

import com.branobex.R;

/**
 * Blank band that separates a group of related posts from the post list below it.
 */
public class ContentGapItem extends BlankItem
{
    public ContentGapItem(int index)
    {
        super(index);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_content_gap;
    }
}
