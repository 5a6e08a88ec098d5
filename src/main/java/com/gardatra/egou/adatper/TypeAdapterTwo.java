/*
 * Makes one single-line TextView per name in code, colours it by comparing its position to
 * selectTypeId, and hands taps back to ActivitiesActivityTwo.onTypeClicked with that position;
 * names is the caller's list, kept and not copied.
 */
package com.gardatra.egou.adatper;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.activity.ActivitiesActivityTwo;
import com.gardatra.egou.util.PixelUtils;

import java.util.List;

/**
 * The strip of group names on a promotion page. The chip at selectTypeId is highlighted, and a
 * tap on a chip scrolls the page's list to that group.
 */
public class TypeAdapterTwo extends RecyclerView.Adapter<TypeAdapterTwo.TypeViewHolder> {

	private ActivitiesActivityTwo activity;
	private List<String> names;
	/**
	 * Position of the highlighted chip; the caller calls notifyDataSetChanged after changing it.
	 */
	public int selectTypeId;

	public TypeAdapterTwo(ActivitiesActivityTwo activity, List<String> names) {
		this.activity = activity;
		this.names = names;
	}

	@Override
	public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView textView = new TextView(activity);
		// Adding 0.5 before the int cast rounds to the nearest pixel rather than truncating, so
		// 26.25 becomes 26 and 26.6 becomes 27.
		int padding = (int) (PixelUtils.dp2px(activity, 10) + 0.5f);
		textView.setPadding(padding, padding, padding, padding);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		return new TypeViewHolder(textView);
	}

	@Override
	public void onBindViewHolder(TypeViewHolder holder, final int position) {
		holder.textView.setText(names.get(position));
		// Both branches set a colour because holders are reused; without the else a recycled chip
		// would stay highlighted.
		if (position == selectTypeId) {
			holder.textView.setTextColor(activity.getResources().getColor(R.color.drop_down_selected));
		} else {
			holder.textView.setTextColor(activity.getResources().getColor(R.color.drop_down_unselected));
		}
		// A new listener is set on each bind so the captured position matches the row now shown.
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onTypeClicked(position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return names.size();
	}

	/**
	 * The holder keeps the TextView itself, since the chip has no child views.
	 */
	static class TypeViewHolder extends RecyclerView.ViewHolder {
		TextView textView;

		TypeViewHolder(TextView textView) {
			super(textView);
			this.textView = textView;
		}
	}
}
