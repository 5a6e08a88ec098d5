/*
 * Server response carrying a user's orders as a ShoppingOrder array, which stays null until set.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;
import com.gardatra.egou.entity.ShoppingOrder;

public class UserOrdersResponse extends ServerResponse {

    private ShoppingOrder[] orders;

    public ShoppingOrder[] getOrders() {
        return orders;
    }

    public void setOrders(ShoppingOrder[] orders) {
        this.orders = orders;
    }
}
