/*
 * Fills a grid with third-level categories, one cell per array element, each showing a thumbnail
 * and a name. Cells are inflated once with a holder and the shared click listener, then rebound by
 * position. Each bind stores a "category" StandardAction with the category id and name on the cell
 * under tag_action, and the listener receives that cell when it is tapped.
 */
package com.gardatra.egou.adatper.cate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.listener.fragment.FragmentStandardActionOnClickListener;
import com.gardatra.egou.response.GoodsCategoryResponse;

public class Level3CateAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private GoodsCategoryResponse.Level3Category[] categories;
    protected DisplayImageOptions imageOptions;
    private FragmentStandardActionOnClickListener standardActionOnClickListener;

    public Level3CateAdapter(LayoutInflater inflater, GoodsCategoryResponse.Level3Category[] categories, FragmentStandardActionOnClickListener standardActionOnClickListener, DisplayImageOptions imageOptions)
    {
        this.inflater = inflater;
        this.categories = categories;
        this.standardActionOnClickListener = standardActionOnClickListener;
        this.imageOptions=imageOptions;
    }

    @Override
    public int getCount()
    {
        // The count is the array length and the array is set only in the constructor, so a new set
        // of categories needs a new adapter.
        return categories.length;
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Level3GridColViewHolder viewHolder = null;
        if (convertView != null)
        {
            viewHolder = (Level3GridColViewHolder) convertView.getTag();
        }
        else
        {
            // The listener is attached only at inflation. It still fits recycled cells because the
            // action it receives is the tag rewritten below on every bind.
            convertView = inflater.inflate(R.layout.layout_category_level3_grid_col, parent, false);
            viewHolder = new Level3GridColViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textview);
            convertView.setTag(viewHolder);
            convertView.setOnClickListener(standardActionOnClickListener);
        }
        GoodsCategoryResponse.Level3Category categoryColumn = categories[position];
        // The image is loaded on every bind, including for recycled cells, so each cell gets this
        // category's thumbnail in place of the one it showed before.
        ImageLoader.getInstance().displayImage(categoryColumn.getThumbnail(), viewHolder.imageView, imageOptions);
        viewHolder.textView.setText(categoryColumn.getName());
        StandardAction action=new StandardAction("category",categoryColumn.getId());
        action.addProperties("CATEGORY_NAME",categoryColumn.getName());
        convertView.setTag(R.id.tag_action,action);
        return convertView;
    }

    //gridView的holder
    private class Level3GridColViewHolder
    {
        public ImageView imageView;
        public TextView textView;

    }

}
