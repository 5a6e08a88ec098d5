/*
 * Holds an order's status code after a WeChat payment, as an int that reads 0 until set.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

public class WechatPayOrderResponse extends ServerResponse {

    private int orderStatus;

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
