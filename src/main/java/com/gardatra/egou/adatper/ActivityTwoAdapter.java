/*
 * Shows a list of topics, each row being a title above a grid of that topic's shops. The grid is
 * backed by a nested ActivityTwoShopAdapter, which receives the handler, image options, click
 * listener and activity passed into this adapter. This adapter does not register with EventBus
 * itself; each nested shop adapter does, and this adapter unregisters the one it replaces whenever
 * a row is rebound.
 */
package com.gardatra.egou.adatper;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.listener.activity.ActivitysActivityPlusIcoOnClickListener;
import com.gardatra.egou.listener.activity.StandardActionOnClickListener;
import com.gardatra.egou.response.ActivityResponseTwo;
import com.gardatra.egou.view.MyGridView;

import de.greenrobot.event.EventBus;

public class ActivityTwoAdapter extends BaseAdapter {
	/**
	 * Must be non-null: getCount reads its length with no check.
	 */
	private ActivityResponseTwo.GoodsListBean[] topic_array;
	private DisplayImageOptions imageOptions;
	private BaseActivity activity;
	private StandardActionOnClickListener standardActionOnClickListener;
	private Handler dataLoadHandler;

	public ActivityTwoAdapter(Handler dataLoadHandler,
			ActivityResponseTwo.GoodsListBean[] topic_array,
			DisplayImageOptions imageOptions, BaseActivity activity,
			StandardActionOnClickListener standardActionOnClickListener) {
		this.topic_array = topic_array;
		this.imageOptions = imageOptions;
		this.activity = activity;
		this.standardActionOnClickListener = standardActionOnClickListener;
		this.dataLoadHandler = dataLoadHandler;
	}

	public int getCount() {
		return topic_array.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if (convertView != null) {
			// A recycled row comes with its holder, so its grid already holds the shop adapter
			// from its previous bind.
			viewHolder = (MyViewHolder) convertView.getTag();
		} else {
			viewHolder = new MyViewHolder();
			convertView = LayoutInflater.from(this.activity).inflate(
					R.layout.activity_activitystwo_listview, parent, false);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
			viewHolder.gridView = (MyGridView) convertView
					.findViewById(R.id.gridview); // 动态加载gridview
			convertView.setTag(viewHolder);
		}

		// The title and shop array always come from the current position, whether or not the row
		// was recycled.
		ActivityResponseTwo.GoodsListBean topicBean = topic_array[position];
		viewHolder.tv.setText(topicBean.getName());
		ActivityResponseTwo.ShopBean[] shopBeans = topicBean.getShop();

		// A fresh shop adapter is built on every bind because a recycled grid may have shown
		// another topic. Each new ActivityTwoShopAdapter registers itself with EventBus in its
		// constructor; the one it replaces is unregistered.
		if (viewHolder.gridView.getAdapter() != null) {
			// getAdapter() returns the ActivityTwoShopAdapter set on an earlier bind, and that
			// adapter is the object that registered itself with EventBus.
			EventBus.getDefault().unregister(viewHolder.gridView.getAdapter());
		}
		ActivityTwoShopAdapter shopAdapter = new ActivityTwoShopAdapter(
				dataLoadHandler, shopBeans, imageOptions,
				standardActionOnClickListener, activity);
		// Setting the adapter is what makes the grid show this topic's shops. Without it, a
		// recycled row would keep the previous topic's cells.
		viewHolder.gridView.setAdapter(shopAdapter);
		// The grid's tag points back to the outer row holder.
		viewHolder.gridView.setTag(viewHolder);
		return convertView;
	}

	public class MyViewHolder {
		public TextView tv;
		public MyGridView gridView;
	}
	
	/**
	 * Sets the same static field that ActivityTwoShopAdapter and GoodsGridViewAdapter set, so
	 * whichever call runs last wins.
	 */
	public void SetOnSetHolderClickListener(ActivitysActivityPlusIcoOnClickListener.HolderClickListener holderClickListener) {
		ActivitysActivityPlusIcoOnClickListener.mHolderClickListener = holderClickListener;
	}

}
