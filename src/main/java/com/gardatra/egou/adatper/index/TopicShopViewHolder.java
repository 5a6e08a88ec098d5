/*
 * Holds one goods cell's child views, so getView can look them up once per inflated cell and reuse
 * them.
 */
package com.gardatra.egou.adatper.index;

import android.widget.ImageView;
import android.widget.TextView;

public class TopicShopViewHolder {
    public ImageView imageView;
    public TextView marketPriceView;
    public TextView titleView;
    public TextView shopPriceView;
    public TextView tvCartNumber;
    public ImageView minusIco;
    public ImageView plusIco;
}
