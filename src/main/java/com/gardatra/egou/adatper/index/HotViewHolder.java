/*
 * Caches the views of one hot-goods row: picture, name, shop and market prices, minus and plus
 * buttons, and the cart count.
 */
package com.gardatra.egou.adatper.index;

import android.widget.ImageView;
import android.widget.TextView;

public class HotViewHolder
{
    public ImageView imageView;
    public TextView titleView;
    public TextView shopPriceView;
    public TextView marketPriceView;
    public ImageView minusIco;
    public ImageView plusIco;
    public TextView tvCartNumber;
}
