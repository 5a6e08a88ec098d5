/*
 * Server response carrying the goods found by a search, as a GoodsEntry array that stays null
 * until set.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

public class GoodsSearchResponse extends ServerResponse {

    private GoodsEntry[] goodsEntries;

    public GoodsEntry[] getGoodsEntries() {
        return goodsEntries;
    }

    public void setGoodsEntries(GoodsEntry[] goodsEntries) {
        this.goodsEntries = goodsEntries;
    }
}
