/*
 * Pairs the user's point total with the coupon records on offer for exchange. Points are a plain
 * int that reads 0 when unset, and hongs is stored as passed, so callers check it for null before
 * iterating.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;
import com.gardatra.egou.entity.IntegralHong;

import java.util.List;

/**
 * The user's points and the coupons they can be exchanged for; hongs is null when there are none.
 */
public class IntegralMallResponse extends ServerResponse {

    private int points;

    private List<IntegralHong> hongs;

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public List<IntegralHong> getHongs() {
        return hongs;
    }

    public void setHongs(List<IntegralHong> hongs) {
        this.hongs = hongs;
    }
}
