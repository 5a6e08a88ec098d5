/*
 * Feeds the left-hand list of top-level categories on the category page and highlights the one
 * whose id equals the response's current category id. Rows are inflated once with a holder and
 * rebound by position. Each bind tags the row with the category id and position, then sets a click
 * listener that forwards to the abstract ViewHolderOnClick, so a subclass decides what tapping a
 * category does.
 */
package com.gardatra.egou.adatper.cate;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.response.GoodsCategoryResponse;

//分类页左边的listView使用的adapater
public abstract class RootCateAdapter extends BaseAdapter
{
    private GoodsCategoryResponse CURRENT_DATA;
    private Activity activity;

    /**
     * Replaces the data without notifying. Callers must call notifyDataSetChanged, which is also
     * how a change of the current category id reaches the highlighting.
     */
    public void setData(GoodsCategoryResponse CURRENT_DATA)
    {
        this.CURRENT_DATA = CURRENT_DATA;
    }

    public RootCateAdapter(GoodsCategoryResponse CURRENT_DATA, Activity activity)
    {
        this.CURRENT_DATA = CURRENT_DATA;
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        // Reports zero rows when the response or its category array is null, so the list can be
        // attached before data arrives.
        return (CURRENT_DATA == null || CURRENT_DATA.getCategories() == null) ? 0 : CURRENT_DATA.getCategories().length;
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
    public View getView(int position, View convertView, ViewGroup listView)
    {
        CateListColViewHolder viewHolder = null;
        if (convertView != null)
        {
            viewHolder = (CateListColViewHolder) convertView.getTag();

        }
        else
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_catelist_col, listView, false);
            viewHolder = new CateListColViewHolder();
            viewHolder.indicator = convertView.findViewById(R.id.indicator);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);

        }
        GoodsCategoryResponse.Level1Category level1Category = CURRENT_DATA.getCategories()[position];

        // Both branches set text colour, background and indicator, because a recycled row may
        // still carry another category's selected style. With a current id of 5, for example, only
        // the row whose category id is 5 gets red text, a white background and a visible
        // indicator.
        if (level1Category.getId() == CURRENT_DATA.getNowCateId())
        {
            viewHolder.textView.setTextColor(Color.parseColor("#ff2222"));
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            viewHolder.indicator.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.textView.setTextColor(Color.parseColor("#1b1b1b"));
            convertView.setBackgroundColor(Color.parseColor("#f3f4f6"));
            viewHolder.indicator.setVisibility(View.GONE);
        }
        viewHolder.textView.setText(level1Category.getName());

        // The category id goes on the text and the row under tag_action, and the position goes on
        // the row under tag_position. All are rewritten each bind, so the click handler sees the
        // tapped row's current values.
        viewHolder.textView.setTag(R.id.tag_action, level1Category.getId());
        convertView.setTag(R.id.tag_action, level1Category.getId());
        convertView.setTag(R.id.tag_position, position);
        // A new listener is made on every bind; it only passes on the clicked view, so all per-row
        // data comes from the tags set above.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                ViewHolderOnClick(v);
            }
        });

        return convertView;
    }

    /**
     * Receives the tapped row view, which carries the category id under tag_action and the
     * position under tag_position.
     */
    public abstract void ViewHolderOnClick(View v);

    //listView的Holder

    private class CateListColViewHolder
    {
        public View indicator;
        public TextView textView;


    }
}
