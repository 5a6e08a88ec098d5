/*
 * Holds the circular image and name label of one function-key grid cell.
 */
package com.gardatra.egou.adatper.index;

import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class FunctionViewHolder
{
    public CircleImageView imageView;
    public TextView tv;

}
