/*
 * Lists cash coupons that can be bought with points, showing each coupon's amount and its point
 * cost. Tapping a row's exchange view opens IntegralExchangeHongActivity with a right-in, left-out
 * transition, passing the user's points and that coupon's id, label and cost as extras. The user's
 * points are fixed when the adapter is built and are sent unchanged with every tap.
 */
package com.gardatra.egou.adatper;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.activity.IntegralActivity;
import com.gardatra.egou.activity.IntegralExchangeHongActivity;
import com.gardatra.egou.entity.IntegralHong;

import java.util.List;

public class LvCouponsAdapter extends BaseAdapter {

	List<IntegralHong> hongList;
	IntegralActivity activity;
	/**
	 * Set once in the constructor and put into every exchange intent, so the adapter must be
	 * rebuilt to pass a new balance.
	 */
	private int USER_INTEGRAL;

	public LvCouponsAdapter(List<IntegralHong> hongList,
			IntegralActivity activity, int USER_INTEGRAL) {
		this.hongList = hongList;
		this.activity = activity;
		this.USER_INTEGRAL = USER_INTEGRAL;
	}

	@Override
	public int getCount() {
		return hongList.size();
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
	public View getView(int position, View convertView, ViewGroup listView) {

		// Declared final so the click listener built below can use this position's coupon.
		final IntegralHong hong = hongList.get(position);

		HongHolder viewHolder;
		if (convertView != null) {
			viewHolder = (HongHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_integral_row, listView, false);
			viewHolder = new HongHolder();

			// Set only when a row is inflated, so after recycling it still holds the first coupon
			// shown in that row. The click handler reads the captured hong instead.
			viewHolder.hongId = hong.getHongId();
			viewHolder.tvHongName = (TextView) convertView
					.findViewById(R.id.integral_name);
			viewHolder.tvHongIntegral = (TextView) convertView
					.findViewById(R.id.integral_number);
			viewHolder.btnExchange = convertView.findViewById(R.id.point_right);
			convertView.setTag(viewHolder);
		}

		// The (int) cast drops any fraction of the money value, so 10.0 shows as "¥10 现金券".
		viewHolder.tvHongName.setText("¥" + (int) hong.getMoney() + " 现金券");
		viewHolder.tvHongIntegral.setText(hong.getPoints() + "积分");
		// A new listener is set on every bind and replaces the old one, so a recycled row's button
		// acts on the coupon now shown.
		viewHolder.btnExchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						IntegralExchangeHongActivity.class);
				intent.putExtra("USER_INTEGRAL", USER_INTEGRAL);
				intent.putExtra("HONG_ID", hong.getHongId());
				// The name and cost extras use the same formatted text as the row, so the next
				// screen shows the same labels.
				intent.putExtra("HONG_NAME", "¥" + (int) hong.getMoney() + " 现金券");
				intent.putExtra("HONG_INTEGRAL", hong.getPoints() + "积分");
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.right_in,
						R.anim.left_out);
			}
		});
		return convertView;
	}

	private class HongHolder {
		public long hongId;
		public TextView tvHongName;
		public TextView tvHongIntegral;
		private View btnExchange;
	}

}
