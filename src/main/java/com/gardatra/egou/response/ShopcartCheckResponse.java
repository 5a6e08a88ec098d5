/*
 * Carries three boxed prices for the chosen cart lines, each stored exactly as given. None is
 * computed from the others here, so chajia need not equal oldPrice minus nowPrice, and missing
 * values stay null rather than 0.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

/**
 * The price of the selected cart lines: before and after discounts, and the difference.
 */
public class ShopcartCheckResponse extends ServerResponse {

    private Double oldPrice;

    private Double nowPrice;

    private Double chajia;

    public void setOldPrice(Double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public Double getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(Double nowPrice) {
        this.nowPrice = nowPrice;
    }

    public Double getChajia() {
        return chajia;
    }

    public void setChajia(Double chajia) {
        this.chajia = chajia;
    }
}
