/*
 * Groups a first-level row's views, including its nested MyListView, together with an int index.
 */
package com.gardatra.egou.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.gardatra.egou.view.MyListView;

public class Level1ViewHolderTwo {
    public MyListView listView;
    public TextView tvName;
    public TextView tvNumber;
    public ImageView ivSelectAll;
    public ImageView ivHide;
    public int index;
}
