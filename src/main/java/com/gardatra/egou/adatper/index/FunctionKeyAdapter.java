/*
 * Binds the home page's function-key grid, one cell per entry, each with a circular thumbnail and
 * a name. Cells are inflated once and rebound by position. On each bind the image gets an
 * "activity" StandardAction, carrying the entry's id and name under tag_action, together with the
 * shared click listener. Only taps on the picture trigger the action; taps on the label do not.
 */
package com.gardatra.egou.adatper.index;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.fragment.rootfragment.IndexFragment;
import com.gardatra.egou.listener.fragment.FragmentStandardActionOnClickListener;
import com.gardatra.egou.response.IndexPageResponseTwo;
import de.hdodenhof.circleimageview.CircleImageView;

//首页gridView所使用的adapater
public class FunctionKeyAdapter extends BaseAdapter
{
    private IndexPageResponseTwo.FkBean[] fk_array;
    /**
     * Used only for its activity, when inflating a cell.
     */
    private IndexFragment fragment;
    private DisplayImageOptions imageOptions;
    private FragmentStandardActionOnClickListener standardActionOnClickListener;


    public FunctionKeyAdapter(IndexPageResponseTwo.FkBean[] fk_array, DisplayImageOptions imageOptions, IndexFragment fragment, FragmentStandardActionOnClickListener standardActionOnClickListener)
    {
        this.fk_array = fk_array;
        this.imageOptions = imageOptions;
        this.fragment = fragment;
        this.standardActionOnClickListener = standardActionOnClickListener;
    }


    @Override
    public int getCount()
    {
        return fk_array.length;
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
        FunctionViewHolder viewHolder = null;
        if (convertView != null)
        {
            viewHolder = (FunctionViewHolder) convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.gridview_title, parent, false);
            viewHolder = new FunctionViewHolder();
            viewHolder.imageView = (CircleImageView) convertView.findViewById(R.id.imageview);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(viewHolder);
            // The holder is also the default tag of the image and the label, so code given either
            // child view can reach the whole cell's holder. Keyed tags such as tag_action are
            // stored separately and do not overwrite it.
            viewHolder.imageView.setTag(viewHolder);
            viewHolder.tv.setTag(viewHolder);
        }
        IndexPageResponseTwo.FkBean fkBean = fk_array[position];
        // The thumbnail is reloaded on every bind, so a recycled cell shows the current entry's
        // picture.
        ImageLoader.getInstance().displayImage(fkBean.getThumb(), viewHolder.imageView, imageOptions);

        StandardAction action = new StandardAction("activity", fkBean.getId());
        action.addProperties("ACTIVITY_NAME", fkBean.getName());
        // Rewritten on every bind so a recycled cell's picture carries the action of the entry it
        // now shows, not the one it was inflated for.
        viewHolder.imageView.setTag(R.id.tag_action, action);
        viewHolder.imageView.setOnClickListener(standardActionOnClickListener);

        viewHolder.tv.setText(fkBean.getName());
        return convertView;
    }



}
