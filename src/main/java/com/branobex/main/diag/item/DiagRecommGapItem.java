package com.branobex.main.diag.item;

import com.branobex.R;
import com.branobex.main.common.item.BlankItem;

/**
 * Blank row above the first and below the last recommended post.
 */
public class DiagRecommGapItem extends BlankItem
{
    public DiagRecommGapItem(int index)
    {
        super(index);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_diag_recomm_gap;
    }
}
