package com.branobex.main.post.community.item;

import com.branobex.R;
import com.branobex.main.common.item.BlankItem;

/**
 * Blank cell before the first and after the last button of the horizontal sticker list.
 */
public class ImageDecoStickerGapItem extends BlankItem
{
    public ImageDecoStickerGapItem(int index)
    {
        super(index);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_deco_sticker_gap;
    }
}
