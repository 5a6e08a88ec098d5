/*
 * Raises a product's quantity by one from the detail screen and shows the result. The click reads
 * the row's count and the banner's current image on the UI thread. It sends the new quantity to
 * the cart on the activity's data-loading thread and posts the outcome back with runOnUiThread. A
 * non-negative result posts a FirstEvent, updates the shopcart_num badge and the row, shows the
 * minus icon and passes the image to the registered HolderClickListener. A negative result becomes
 * a toast or, for -100, opens the login screen.
 */
package com.gardatra.egou.listener.productDetail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.ProductDetailActivity;
import com.gardatra.egou.adatper.productDetailActivity.MyViewPagerAdapter;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.util.StringsUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class PusIcOnClickListener implements View.OnClickListener {

	

	private TextView tvShopcartNum;
	private ProductDetailActivity activity;
	public static final String TAG = "ProductDetailActivity";
	public ImageView productImageView ;
	/**
	 * Static, so every instance shares one listener; each SetOnSetHolderClickListener call
	 * replaces it.
	 */
	public static HolderClickListener mHolderClickListener;
	/**
	 * Receives the product image and the count view's window position after each successful add.
	 */
	public  interface HolderClickListener {
		public void onHolderClick(Drawable d,int [] start_location);
	}
	public PusIcOnClickListener(ProductDetailActivity activity) {
		this.activity = activity;
		this.tvShopcartNum = (TextView) activity.findViewById(R.id.shopcart_num);
	}
	public void SetOnSetHolderClickListener(HolderClickListener holderClickListener) {
		mHolderClickListener = holderClickListener;
	}
	@Override
	public void onClick(View v) {
		// 增加至购物车
		final ViewGroup viewGroup = (ViewGroup)v.getParent();
		final TextView tvNumber = (TextView)viewGroup.findViewById(R.id.shopcart_num2);
		// The clicked view's fourth ancestor must be a RelativeLayout that holds vp_top_banner,
		// and that pager must have a MyViewPagerAdapter set.
		ViewPager vp = (ViewPager) ((RelativeLayout)v.getParent().getParent().getParent().getParent()).findViewById(R.id.vp_top_banner);
		MyViewPagerAdapter mvp = (MyViewPagerAdapter) vp.getAdapter();
			// Stored in a field and read later on the UI thread, so a later click can replace it
			// before an earlier callback runs.
			productImageView = mvp.getImageView();
		final int number = StringsUtil.toInteger(tvNumber.getText().toString());
		final int newVal = number + 1;
		
		final int id = ((Integer) tvNumber.getTag(R.id.tag_action))
				.intValue();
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
						final int totalNumber = StringsUtil.toInteger(tvShopcartNum.getText().toString());
						activity.runOnUiThread(new Runnable() {
							public void run() {
								TextView tv = tvRef.get();

								// Only the badge depends on the weak reference; the row and the
								// animation below run either way.
								if (tv != null) {

									if (count == 0) {
										tvShopcartNum.setText(String.valueOf(0));
										tvShopcartNum.setVisibility(View.GONE);
									} else {
										tvShopcartNum.setText(String.valueOf(count));
										tvShopcartNum.setVisibility(View.VISIBLE);
									}
								}
								// Unlike the decrement, the row count changes only after the cart
								// accepts the new quantity.
								tvNumber.setText(String.valueOf(newVal));
								// Going from 0 to 1 makes the count and the minus icon visible.
								if (number <= 0 && newVal > 0) {
									tvNumber.setVisibility(View.VISIBLE);
									viewGroup.findViewById(R.id.minus_ico).setVisibility(View.VISIBLE);
								}
								int newTotal = totalNumber + 1;
								if (totalNumber <= 0 && newTotal > 0) {
									tvShopcartNum.setVisibility(View.VISIBLE);
								}
								if (mHolderClickListener != null) {
									int[] start_location = new int[2];
									tvNumber.getLocationInWindow(start_location);
									Drawable d = productImageView.getDrawable();
									mHolderClickListener.onHolderClick(d,start_location);
								}
								
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// Codes other than -1, -2, -3, -5 and -100 are dropped without any
								// feedback.
								if (count == -1) {
									Toast.makeText(activity, "商品不存在", Toast.LENGTH_SHORT)
											.show();
								} else if (count == -2) {
									Toast.makeText(activity, "商品库存不足", Toast.LENGTH_SHORT)
											.show();
								} else if (count == -3) {
									Toast.makeText(activity, "限购商品, 单笔订单最多只能购买一个", Toast.LENGTH_SHORT)
											.show();
								} else if (count == -100) {
									Intent intent = new Intent(activity,
											LoginActivity.class);
									activity.startActivity(intent);
									activity.overridePendingTransition(
											R.anim.right_in, R.anim.left_out);
								} else if (count == -5) {
									Toast.makeText(activity, "限购商品和免运费商品不能同时购买", Toast.LENGTH_SHORT)
											.show();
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
