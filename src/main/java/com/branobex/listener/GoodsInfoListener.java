package com.branobex.listener;

import com.branobex.model.GoodsInfo;

public interface GoodsInfoListener {
    /**
     * position is the index of the tapped product, passed alongside its GoodsInfo.
     */
    public void onClickGoodsInfo(int position, GoodsInfo goodsInfo);
}
