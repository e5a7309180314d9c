package com.branobex.listener;

import com.branobex.model.GoodsInfo;

public interface GoodsInfoListener {
    /**
     * ImageId is passed alongside the tapped product's GoodsInfo.
     */
    public void onClickGoodsInfo(int ImageId, GoodsInfo goodsInfo);
}
