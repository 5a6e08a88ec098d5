/*
 * Binds an array of GoodsEntry into product grid cells using either a two-column or a three-column
 * layout, with a struck-through market price, a shop price and plus and minus cart buttons. The
 * cart count and minus button appear only for a positive cart amount. Each bind places the product
 * id and a StandardAction on keyed tags. The adapter registers with EventBus for its activity's
 * lifetime; a FirstEvent with a matching id updates that entry's cart amount and redraws the grid.
 * A null entries array gives an empty grid.
 */
package com.gardatra.egou.adatper;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.ProductColViewHolder;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.listener.activity.ActivitysActivityMinusIcoOnClickListener;
import com.gardatra.egou.listener.activity.ActivitysActivityPlusIcoOnClickListener;
import com.gardatra.egou.response.GoodsEntry;
import com.gardatra.egou.util.ReleaseOnDestroy;

import de.greenrobot.event.EventBus;

public class GoodsGridViewAdapter extends BaseAdapter {

	private BaseActivity activity;
	private View.OnClickListener clickListener;
	private GoodsEntry[] entries;

	/**
	 * Must be 2 or 3: those are the only values for which getView inflates a layout.
	 */
	private int col; // 2列表还是3列表

	public GoodsGridViewAdapter(BaseActivity activity, GoodsEntry[] entries,
			View.OnClickListener clickListener, int col) {
		this.activity = activity;
		this.entries = entries;
		this.clickListener = clickListener;
		this.col = col;
		// Registers with the default EventBus so that onEventMainThread receives cart count
		// updates, until the activity ends.
		EventBus.getDefault().register(this);
		ReleaseOnDestroy.unregister(activity, this);
	}

	public int getCount() {
		// A null array counts as empty, so the grid shows no cells.
		return entries == null ? 0 : entries.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ProductColViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ProductColViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(activity);
			// The column count only picks which layout to inflate. Both layouts are read with the
			// same view ids below.
			if (col == 2) {
				convertView = inflater.inflate(
						R.layout.gridview_col_show_product, parent, false);
			} else if (col == 3) {
				convertView = inflater.inflate(
						R.layout.gridview_3col_show_product, parent, false);
			}
			viewHolder = new ProductColViewHolder();
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			viewHolder.marketPriceView = (TextView) convertView
					.findViewById(R.id.textview_market_price);
			viewHolder.marketPriceView.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			viewHolder.shopPriceView = (TextView) convertView
					.findViewById(R.id.textview_shop_price);
			viewHolder.tvCartNumber = (TextView) convertView
					.findViewById(R.id.shopcart_num);
			viewHolder.minusIco = (ImageView) convertView
					.findViewById(R.id.minus_ico);
			viewHolder.plusIco = (ImageView) convertView
					.findViewById(R.id.plus_ico);

			// The image view's plain tag holds the holder, and its keyed tag receives the action
			// on each bind.
			viewHolder.imageView.setTag(viewHolder);
			viewHolder.imageView.setOnClickListener(clickListener);
			// The plus and minus listeners are created once per inflated cell and are given only
			// the activity.
			viewHolder.plusIco
					.setOnClickListener(new ActivitysActivityPlusIcoOnClickListener(
							activity));
			viewHolder.minusIco
					.setOnClickListener(new ActivitysActivityMinusIcoOnClickListener(
							activity));

			convertView.setTag(viewHolder);
		}

		// Bind steps below run for every position, recycled or not, so all text, visibility and
		// tags reflect this entry.
		GoodsEntry goodEntry = entries[position];
		ImageLoader.getInstance().displayImage(goodEntry.getOriginalImage(),
				viewHolder.imageView, activity.getImageOptions());
		viewHolder.titleView.setText(goodEntry.getName());
		viewHolder.shopPriceView.setText("￥"
				+ String.valueOf(goodEntry.getShopPrice()));
		viewHolder.marketPriceView.setText("￥"
				+ String.valueOf(goodEntry.getMarketPrice()));

		// An amount of 3 shows "3" with the minus button visible. Zero or less hides both and
		// resets the text to "0".
		if (goodEntry.getCartAmount() > 0) {
			viewHolder.tvCartNumber.setText(String.valueOf(goodEntry
					.getCartAmount()));
			viewHolder.tvCartNumber.setVisibility(View.VISIBLE);
			viewHolder.minusIco.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvCartNumber.setText("0");
			viewHolder.minusIco.setVisibility(View.GONE);
			viewHolder.tvCartNumber.setVisibility(View.GONE);
		}
		// The id is stored as a boxed Integer under R.id.tag_action on the count view and is
		// replaced on each bind.
		viewHolder.tvCartNumber.setTag(R.id.tag_action,
				Integer.valueOf(goodEntry.getId()));
		StandardAction action = new StandardAction("product", // 跳转到商品页
				goodEntry.getId());
		action.addProperties("GOOD_NAME", goodEntry.getName());
		convertView.setTag(R.id.tag_action, action);
		viewHolder.imageView.setTag(R.id.tag_action, action);
		return convertView;
	}

	/**
	 * Sets a static field shared by every ActivitysActivityPlusIcoOnClickListener, not just those
	 * of this grid.
	 */
	public void SetOnSetHolderClickListener(ActivitysActivityPlusIcoOnClickListener.HolderClickListener holderClickListener) {
		ActivitysActivityPlusIcoOnClickListener.mHolderClickListener = holderClickListener;
	}

	/**
	 * Returns early because entries may be null, matching getCount.
	 */
	public void onEventMainThread(FirstEvent event) {
		if (entries == null) {
			return;
		}

		for (int i = 0; i < entries.length; i++) {
			GoodsEntry goodEntry = entries[i];
			if (event.getId() == goodEntry.getId()) {
				// Every entry with a matching id is updated, and each match triggers its own
				// notifyDataSetChanged.
				goodEntry.setCartAmount(event.getNumber());
				System.out.println(event.getId() + "event.getId()首页 热销");
				notifyDataSetChanged();
			}
		}

	}

}
