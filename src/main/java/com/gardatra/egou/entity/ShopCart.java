/*
 * Plain holder; count is stored as given and is not derived from the entries array, which may also
 * be null.
 */
package com.gardatra.egou.entity;

/**
 * One delivery group of the cart: its goods count and its entries.
 */
public class ShopCart {

    private int count;

    private ShopCartEntry[] entries;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ShopCartEntry[] getEntries() {
        return entries;
    }

    public void setEntries(ShopCartEntry[] entries) {
        this.entries = entries;
    }
}
