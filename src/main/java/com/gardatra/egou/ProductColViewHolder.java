/*
 * Holds public view references for one list cell: image, title, two price labels, and a quantity
 * counter with minus and plus icons.
 */
package com.gardatra.egou;

import android.widget.ImageView;
import android.widget.TextView;

public class ProductColViewHolder {
    public ImageView imageView;
    public TextView titleView;
    public TextView marketPriceView;
    public TextView shopPriceView;
    public ImageView minusIco;
    public TextView tvCartNumber;
    public ImageView plusIco;
}
