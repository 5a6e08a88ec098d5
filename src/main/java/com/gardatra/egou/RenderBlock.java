/*
 * Pairs a render name string with a ShopCart; both fields stay public and can be changed after
 * construction.
 */
package com.gardatra.egou;

import com.gardatra.egou.entity.ShopCart;

public class RenderBlock {
    public RenderBlock(String renderName, ShopCart cart) {
        this.renderName = renderName;
        this.cart = cart;
    }

    public String renderName;
    public ShopCart cart;
}
