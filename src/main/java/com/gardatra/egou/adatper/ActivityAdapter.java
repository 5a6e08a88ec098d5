/*
 * Binds a list of GoodsEntry items into rows that show an image, a name and a price, with an
 * add-to-cart button and a row click that leads to the product. Each row keeps an ItemViewHolder
 * as its plain tag and a StandardAction under R.id.tag_action, and that action is refreshed on
 * every bind. While registered with EventBus, the adapter also takes FirstEvent cart updates and
 * writes the new amount into the matching entry before redrawing.
 */
package com.gardatra.egou.adatper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.ActivitiesActivity;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.listener.activity.ActivitysPlusIcoOnClickListener;
import com.gardatra.egou.listener.activity.StandardActionOnClickListener;
import com.gardatra.egou.response.GoodsEntry;
import com.gardatra.egou.util.ReleaseOnDestroy;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {

	private ActivitiesActivity mContext;
	private List<GoodsEntry> dataList;
	private StandardActionOnClickListener standardActionOnClickListener;

	public ActivityAdapter(
			StandardActionOnClickListener standardActionOnClickListener,
			List<GoodsEntry> dataList, ActivitiesActivity mContext) {
		this.dataList = dataList;
		this.mContext = mContext;
		this.standardActionOnClickListener = standardActionOnClickListener;
		// Registers with the default EventBus so that onEventMainThread receives FirstEvent cart
		// updates while the adapter stays registered, until the activity ends.
		EventBus.getDefault().register(this);
		// Ties the EventBus registration above to mContext's lifetime.
		ReleaseOnDestroy.unregister(mContext, this);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * Returns the position, not the GoodsEntry, so callers must index dataList themselves.
	 */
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
		ItemViewHolder viewHolder;
		// A recycled row already has its holder, its row click listener and its holder tag. Only a
		// newly inflated row gets them, so the shared listener is attached once per view.
		if (convertView != null) {
			viewHolder = (ItemViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_goods, parent, false);
			viewHolder = new ItemViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.tvPrice);
			viewHolder.btn = (Button) convertView.findViewById(R.id.btn);
			convertView.setOnClickListener(standardActionOnClickListener);
			convertView.setTag(viewHolder);
		}
		// Everything below runs on every bind, so a recycled row always shows the item at its
		// current position.
		GoodsEntry goodEntry = dataList.get(position);
		ImageLoader.getInstance().displayImage(goodEntry.getOriginalImage(),
				viewHolder.img, mContext.getImageOptions());
		viewHolder.name.setText(goodEntry.getName());
		viewHolder.price.setText("￥" + String.valueOf(goodEntry.getShopPrice()));
		viewHolder.btn.setOnClickListener(new ActivitysPlusIcoOnClickListener(
				mContext, this, goodEntry)); // 列表中的购物车添加按钮
		// The button's keyed tag carries the entry itself, separate from the listener instance
		// built for it just above.
		viewHolder.btn.setTag(R.id.tag_action, goodEntry);
		StandardAction action = new StandardAction("product", goodEntry.getId()); // 获取商品id，跳转到商品页
		action.addProperties("GOOD_NAME", goodEntry.getName());
		// The keyed tag R.id.tag_action is a separate slot from the plain tag that holds the
		// holder, so setting it here leaves the holder in place.
		convertView.setTag(R.id.tag_action, action);
		return convertView;
	}

	/**
	 * Writes a static field, so the callback applies to every ActivitysPlusIcoOnClickListener,
	 * including those created by other adapters.
	 */
	public void SetOnSetHolderClickListener(ActivitysPlusIcoOnClickListener.HolderClickListener holderClickListener) {
		ActivitysPlusIcoOnClickListener.mHolderClickListener = holderClickListener;
	}

	class ItemViewHolder {
		private TextView name, price;
		private ImageView img;
		private Button btn;
	}

	/**
	 * Scans every entry and updates each one whose id matches. An event with id 12 and number 3
	 * sets cartAmount 3 on the entry with id 12. Duplicate ids give one update and one
	 * notifyDataSetChanged call per match, and an unknown id changes nothing.
	 */
	public void onEventMainThread(FirstEvent event) {

		for (int i = 0; i < dataList.size(); i++) {
			GoodsEntry goodEntry = dataList.get(i);
			if (event.getId() == goodEntry.getId()) {
				goodEntry.setCartAmount(event.getNumber());
				System.out.println(event.getId() + "event.getId()首页 功能键");
				notifyDataSetChanged();
			}
		}

	}
}
