/*
 * Binds an array of ShopBean into grid cells showing an image, a title, a struck-through market
 * price, a shop price and plus and minus cart buttons. The count and minus button appear only when
 * the bean's cart value is positive. Each bind stores the product id and a StandardAction on the
 * cell's views under R.id.tag_action. Cart changes arrive as FirstEvent through EventBus, update
 * the matching bean and redraw the grid. ActivityTwoAdapter builds one of these for each topic row
 * it binds.
 */
package com.gardatra.egou.adatper;

import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.adatper.index.TopicShopViewHolder;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.listener.activity.ActivitysActivityMinusIcoOnClickListener;
import com.gardatra.egou.listener.activity.ActivitysActivityPlusIcoOnClickListener;
import com.gardatra.egou.listener.activity.StandardActionOnClickListener;
import com.gardatra.egou.response.ActivityResponseTwo;
import com.gardatra.egou.util.ReleaseOnDestroy;

import de.greenrobot.event.EventBus;

public class ActivityTwoShopAdapter extends BaseAdapter {
	/**
	 * Must be non-null: getCount and onEventMainThread read its length with no check.
	 */
	private ActivityResponseTwo.ShopBean[] shopBeanArray;
	private DisplayImageOptions imageOptions;
	private StandardActionOnClickListener standardActionOnClickListener;
	private BaseActivity activity;
	private Handler dataLoadHandler;
	/**
	 * A single field shared by all cells. It is overwritten at the start of each getView and means
	 * nothing between calls.
	 */
	private TopicShopViewHolder viewHolder = null;

	public ActivityTwoShopAdapter(Handler dataLoadHandler,
			ActivityResponseTwo.ShopBean[] shopBeans, DisplayImageOptions imageOptions,
			StandardActionOnClickListener standardActionOnClickListener,
			BaseActivity activity) {
		this.shopBeanArray = shopBeans;
		this.imageOptions = imageOptions;
		this.standardActionOnClickListener = standardActionOnClickListener;
		this.activity = activity;
		this.dataLoadHandler = dataLoadHandler;
		// Registration lets onEventMainThread update cart counts for the shops in this array, until
		// the activity ends or ActivityTwoAdapter replaces this adapter.
		EventBus.getDefault().register(this);
		ReleaseOnDestroy.unregister(activity, this);
	}

	@Override
	public int getCount() {
		return shopBeanArray.length;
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

		// Cleared before use so a value from the previous cell's bind is never reused.
		viewHolder = null;
		if (convertView != null) {
			viewHolder = (TopicShopViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.index_topic_shop, parent, false);
			viewHolder = new TopicShopViewHolder();
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			viewHolder.marketPriceView = (TextView) convertView
					.findViewById(R.id.textview_market_price);
			// Paint.setFlags replaces the paint's whole flag set with only the strike-through
			// flag.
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

			// The image view's plain tag holds the holder, while its keyed tag R.id.tag_action
			// gets the per-item action on each bind.
			viewHolder.imageView.setTag(viewHolder);
			viewHolder.imageView
					.setOnClickListener(standardActionOnClickListener);
			// These listeners are created once per inflated cell and receive only the activity.
			// The item-specific data is placed on the views' keyed tags during each bind.
			viewHolder.plusIco
					.setOnClickListener(new ActivitysActivityPlusIcoOnClickListener(
							activity));
			viewHolder.minusIco
					.setOnClickListener(new ActivitysActivityMinusIcoOnClickListener(
							activity));
			convertView.setTag(viewHolder);
		}

		ActivityResponseTwo.ShopBean topicShopBean = shopBeanArray[position];
		ImageLoader.getInstance().displayImage(
				topicShopBean.getOriginal_img(), viewHolder.imageView,
				imageOptions);
		viewHolder.titleView.setText(topicShopBean.getGoods_name());
		viewHolder.shopPriceView.setText("￥"
				+ String.valueOf(topicShopBean.getShop_price()));
		viewHolder.marketPriceView.setText("￥"
				+ String.valueOf(topicShopBean.getMarket_price()));
		// A cart value of 2 shows "2" with the minus button visible. A value of 0 or less hides
		// both and resets the text to "0", so a recycled cell never keeps an old count.
		if (topicShopBean.getCart() > 0) {
			viewHolder.tvCartNumber
					.setText(String.valueOf(topicShopBean.getCart()));
			viewHolder.tvCartNumber.setVisibility(View.VISIBLE);
			viewHolder.minusIco.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvCartNumber.setText("0");
			viewHolder.minusIco.setVisibility(View.GONE);
			viewHolder.tvCartNumber.setVisibility(View.GONE);
		}
		// The product id is stored as a boxed Integer on the count view. It is rewritten on every
		// bind, so it always matches the current shop.
		viewHolder.tvCartNumber.setTag(R.id.tag_action,
				Integer.valueOf(topicShopBean.getId()));
		StandardAction action = new StandardAction("product",// 跳转到商品页
				topicShopBean.getId());
		action.addProperties("GOOD_NAME", topicShopBean.getGoods_name());
		convertView.setTag(R.id.tag_action, action);
		// The same action goes on both the cell and its image view, the view that carries
		// standardActionOnClickListener.
		viewHolder.imageView.setTag(R.id.tag_action, action);
		return convertView;
	}
	
	/**
	 * Sets a static field shared with the other adapters that use
	 * ActivitysActivityPlusIcoOnClickListener.
	 */
	public void SetOnSetHolderClickListener(ActivitysActivityPlusIcoOnClickListener.HolderClickListener holderClickListener) {
		ActivitysActivityPlusIcoOnClickListener.mHolderClickListener = holderClickListener;
	}

	/**
	 * Scans every bean and updates each one whose id matches. An event with id 7 and number 0 sets
	 * cart 0 on bean 7, and the redraw then hides its count and minus button. An unknown id
	 * changes nothing.
	 */
	public void onEventMainThread(FirstEvent event) {

		for (int i = 0; i < shopBeanArray.length; i++) {
			ActivityResponseTwo.ShopBean topicShopBean = shopBeanArray[i];
			if (event.getId() == topicShopBean.getId()) {
				topicShopBean.setCart(event.getNumber());
				System.out.println(event.getId() + "event.getId()首页 专题里面");
				notifyDataSetChanged();
			}
		}

	}

}
