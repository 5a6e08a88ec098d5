/*
 * Renders the read-only rows of a cart settlement, one per CartEntry, showing the goods name, a
 * struck-through market price, the goods price and the quantity. It attaches no listeners and does
 * no event handling, so every row is built only from the array given at construction.
 */
package com.gardatra.egou.adatper;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.activity.ShopcartSettleActivity;
import com.gardatra.egou.response.ShopcartSettlementResponse;

public class ListEntryAdapter extends BaseAdapter {
	private ShopcartSettlementResponse.CartEntry[] entries;
	private ShopcartSettleActivity activity;

	public ListEntryAdapter(ShopcartSettlementResponse.CartEntry[] entries,
			ShopcartSettleActivity activity) {
		this.entries = entries;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so no rows are shown.
		return entries == null ? 0 : entries.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListEntryViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ListEntryViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_shopcart_settle_row, parent, false);
			viewHolder = new ListEntryViewHolder();
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_shop_price);
			viewHolder.tvMarketPrice = (TextView) convertView
					.findViewById(R.id.tv_market_price);
			// setPaintFlags replaces the text view's whole paint flag set with only
			// strike-through. This is done once when the row is inflated, so recycled rows keep
			// it.
			viewHolder.tvMarketPrice
					.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			viewHolder.tvNumber = (TextView) convertView
					.findViewById(R.id.tv_number);
			convertView.setTag(viewHolder);
		}
		// All four texts are rewritten for each position, so recycled rows never keep an earlier
		// entry's values.
		ShopcartSettlementResponse.CartEntry entry = entries[position];
		viewHolder.tvTitle.setText(entry.getGoodsName());
		viewHolder.tvMarketPrice.setText("￥"
				+ String.valueOf(entry.getMarketPrice()));
		viewHolder.tvPrice.setText("￥"
				+ String.valueOf(entry.getGoodsPrice()));
		// A goods number of 2 is shown as "数量：2".
		viewHolder.tvNumber.setText("数量："
				+ String.valueOf(entry.getGoodsNumber()));
		return convertView;
	}

	/**
	 * Created only when a row is inflated and stored as that row's tag for reuse.
	 */
	private class ListEntryViewHolder {
		public TextView tvTitle, tvPrice, tvMarketPrice, tvNumber;
	}

}
