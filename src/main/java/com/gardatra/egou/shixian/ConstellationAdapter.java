/*
 * Feeds a grid of one-line text cells, one per string in productList, and draws the cell at
 * checkItemPosition with the selected colour and a red outlined background. A cell's click records
 * its position as checked, redraws the whole grid, and passes the objectId of the StandardAction
 * at that same index to the fragment's loadContents2. So actions must hold at least as many
 * entries as there are labels. setProductList changes the labels without a redraw, while
 * setCheckItem redraws at once.
 */
package com.gardatra.egou.shixian;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.fragment.rootfragment.GoodCategoryFragmentTwo;
import com.gardatra.egou.listener.fragment.FragmentStandardActionOnClickListener;
import com.gardatra.egou.util.PixelUtils;

import java.util.List;

/**
 * The level-3 category grid of the category page. Label i belongs to action i; tapping a label
 * checks it and loads that category's goods into the page's goods list.
 */
public class ConstellationAdapter extends BaseAdapter {

    private List<String> productList;
    /**
     * Index of the highlighted cell; a value matching no position, such as -1, leaves every cell
     * drawn as unselected.
     */
    private int checkItemPosition;
    private Activity activity;
    /**
     * Parallel to productList: actions.get(i).objectId is the id loaded when cell i is tapped.
     */
    private List<StandardAction> actions;
    private GoodCategoryFragmentTwo fragment;

    public ConstellationAdapter(List<String> productList, int checkItemPosition,
                                ConstellationAdapter adapter, Activity activity,
                                List<StandardAction> actions,
                                FragmentStandardActionOnClickListener standardActionOnClickListener,
                                GoodCategoryFragmentTwo fragment) {
        this.productList = productList;
        this.checkItemPosition = checkItemPosition;
        this.activity = activity;
        this.actions = actions;
        this.fragment = fragment;
    }

    /**
     * Only swaps the labels; the caller must call notifyDataSetChanged for the grid to redraw.
     */
    public void setProductList(List<String> productList) {
        this.productList = productList;
    }

    public void setCheckItem(int position) {
        checkItemPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The cell count comes from the labels alone, never from actions.
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the label; getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its padding, centring and single-line setting, which are applied
        // only when a new TextView is made. Text, colour and background are reset on every bind.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(activity);
            // Converts 6dp to pixels, rounded to nearest; e.g. at density 2.0 that is 12.0 + 0.5,
            // cast to 12 px.
            int padding = (int) (PixelUtils.dp2px(activity, 6) + 0.5f);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
        }
        textView.setText(productList.get(position));
        if (position == checkItemPosition) {
            textView.setTextColor(activity.getResources().getColor(R.color.drop_down_selected));
            textView.setBackgroundResource(R.drawable.shape_red_radius_unfilled_button);
        } else {
            textView.setTextColor(activity.getResources().getColor(R.color.drop_down_unselected));
            // Resource 0 clears the background, so a recycled cell that was checked does not keep
            // its outline.
            textView.setBackgroundResource(0);
        }
        // A new listener is set on every bind, so a recycled cell always reports the position it
        // now shows.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckItem(position);
                // objectId must hold an Integer; any other type makes the cast throw
                // ClassCastException.
                fragment.loadContents2((Integer) actions.get(position).objectId);
            }
        });
        return textView;
    }
}
