/*
 * Holds a topic row's banner image and its nested goods grid.
 */
package com.gardatra.egou.adatper.index;

import android.widget.ImageView;

import com.gardatra.egou.view.MyGridView;

public class TopicViewHolder {
    public ImageView imageView;
    public MyGridView gridView;
}
