package com.branobex.main.home.item;

import com.branobex.R;
import com.branobex.main.common.item.BlankItem;

/**
 * Blank cell before the first and after the last card of the horizontal recommendation list.
 */
public class HomeRecommGapItem extends BlankItem
{
    public HomeRecommGapItem(int index)
    {
        super(index);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_home_recomm_gap;
    }
}
