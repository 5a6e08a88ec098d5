/*
 * Groups a second-level item's plus, minus and select icons, cart quantity, title and price views,
 * with a long recId.
 */
package com.gardatra.egou.holder;

import android.widget.ImageView;
import android.widget.TextView;

// 2级item
public class Level2ViewHolder {
    public ImageView ivPlus;
    public ImageView ivMinus;
    public ImageView ivSelect;
    public TextView tvShopcartNum;
    public TextView tvTitle;
    public TextView tvPrice;

    public long recId;
}
