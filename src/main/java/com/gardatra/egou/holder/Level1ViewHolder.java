/*
 * Groups a first-level row's views, including its nested ListView, together with an int index.
 */
package com.gardatra.egou.holder;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class Level1ViewHolder {
   public ListView listView;
    public TextView tvName;
    public TextView tvNumber;
    public ImageView ivSelectAll;
    public ImageView ivHide;
    public int index;
}
