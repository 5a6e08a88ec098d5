/*
 * Implemented by types that expose a TextView used as a shop cart counter.
 */
package com.gardatra.egou.wdget;

import android.widget.TextView;

public interface ShopCartConterAware {

    public TextView getShopCartCounter();
}
