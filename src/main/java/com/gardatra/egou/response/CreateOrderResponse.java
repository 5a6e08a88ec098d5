/*
 * Adds the new order's id to ServerResponse; it is a long that reads 0 until set.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

public class CreateOrderResponse extends ServerResponse {

    private long orderId;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
}
