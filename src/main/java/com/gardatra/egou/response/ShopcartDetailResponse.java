/*
 * Server response holding up to five separate ShopCart objects in fixed slots cart1 to cart5, each
 * with its own getter and setter.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;
import com.gardatra.egou.entity.ShopCart;

public class ShopcartDetailResponse extends ServerResponse {

    /**
     * Each slot is independent and stays null until its setter runs, so readers must null-check
     * every slot.
     */
    private ShopCart cart1;

    private ShopCart cart2;

    private ShopCart cart3;

    private ShopCart cart4;

    private ShopCart cart5;

    public ShopCart getCart1() {
        return cart1;
    }

    public void setCart1(ShopCart cart1) {
        this.cart1 = cart1;
    }

    public ShopCart getCart2() {
        return cart2;
    }

    public void setCart2(ShopCart cart2) {
        this.cart2 = cart2;
    }

    public ShopCart getCart3() {
        return cart3;
    }

    public void setCart3(ShopCart cart3) {
        this.cart3 = cart3;
    }

    public ShopCart getCart4() {
        return cart4;
    }

    public void setCart4(ShopCart cart4) {
        this.cart4 = cart4;
    }

    public ShopCart getCart5() {
        return cart5;
    }

    public void setCart5(ShopCart cart5) {
        this.cart5 = cart5;
    }
}
