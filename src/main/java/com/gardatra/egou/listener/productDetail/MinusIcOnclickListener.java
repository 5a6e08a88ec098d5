/*
 * Lowers a product's quantity by one from the detail screen. The row's shopcart_num2 text is
 * decremented and written back at once, and a count already at zero stays at zero with nothing
 * else done. Otherwise the new quantity goes to the cart on the activity's data-loading thread.
 * Only a non-negative result posts a FirstEvent and then, on the UI thread, rewrites the
 * activity's shopcart_num badge.
 */
package com.gardatra.egou.listener.productDetail;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.ProductDetailActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.util.StringsUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class MinusIcOnclickListener implements View.OnClickListener {
	private TextView tvShopcartNum;
	private ProductDetailActivity activity;
	public static final String TAG = "ProductDetailActivity";
	public MinusIcOnclickListener(ProductDetailActivity activity) {
		this.activity = activity;
		this.tvShopcartNum = (TextView) activity.findViewById(R.id.shopcart_num);
	}
	@Override
	public void onClick(View v) {
		TextView tvNumber = (TextView)((ViewGroup)v.getParent()).findViewById(R.id.shopcart_num2);
		int number = StringsUtil.toInteger(tvNumber.getText().toString());
		final int newVal = number -1;
		// Only a count of 0 reaches here. For example "0" gives newVal -1, so the field is reset
		// to "0" and no request is sent.
		if (number >= 0 && newVal < 0) {
			tvNumber.setText(String.valueOf(0));
		} else {

			tvNumber.setText(String.valueOf(newVal));
			int totalNumber = StringsUtil.toInteger(tvShopcartNum.getText().toString());
			int newTotal = totalNumber + 1;
			if (totalNumber <= 0 && newTotal > 0) {
				tvShopcartNum.setVisibility(View.VISIBLE);
			}
			// The count view must carry an Integer product id under tag_action; unboxing a missing
			// tag throws.
			final int id = ((Integer) tvNumber.getTag(R.id.tag_action))
					.intValue();
			// The weak reference keeps the queued task from holding on to the badge view; if that
			// view is gone, the UI update is skipped.
			final WeakReference<TextView> tvRef = new WeakReference<TextView>(
					tvShopcartNum);

			activity.runOnDataLoadingThread(new Runnable() {
				public void run() {
					try {

						GardaTraApplication app = (GardaTraApplication) activity
								.getApplication();
						final int count = NetworkUtils.addToShopCart(app, id,
								newVal);
						if (count >= 0) {
							

							EventBus.getDefault().post(new FirstEvent(id, newVal,"详情"));
							activity.runOnUiThread(new Runnable() {
								public void run() {
									TextView tv = tvRef.get();

									if (tv != null) {

										// A result of 0 hides the badge, and a positive result is
										// shown as its number.
										if (count == 0) {
											tv.setText(String.valueOf(0));
											tv.setVisibility(View.GONE);
										} else {
											tv.setText(String.valueOf(count));
											tv.setVisibility(View.VISIBLE);
										}
									}
								}
							});
						}
					} catch (Throwable e) {
						Log.e(TAG, null, e);
					}
				}
			});
		
	}
}
}
