/*
 * Handles a tap on a row's minus icon. The row's quantity drops by one in the views at once, then
 * the new quantity for the goods id is sent through NetworkUtils.addToShopCart on the activity's
 * data-loading thread. When the activity is a ShopCartConterAware, its cart badge is also
 * decremented at once and later overwritten with the count the server returns. In that case a
 * FirstEvent is posted on EventBus so other subscribers see the new quantity. Exceptions from the
 * request are only logged.
 */
package com.gardatra.egou.listener.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.util.StringsUtil;
import com.gardatra.egou.wdget.ShopCartConterAware;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class ActivitysActivityMinusIcoOnClickListener implements View.OnClickListener {
	private BaseActivity activity;
	private final String TAG="MinusIcoListener";

	public ActivitysActivityMinusIcoOnClickListener(BaseActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Assumes the counter is a sibling of the minus icon inside the same RelativeLayout.
		final TextView tv_num = (TextView) ((RelativeLayout)v.getParent()).findViewById(R.id.shopcart_num);
		final ImageView minusIco = (ImageView) v;

		// The row changes before the server answers: a text of "1" becomes 0, and both the counter
		// and this icon are hidden.
		int num = StringsUtil.toInteger(tv_num.getText().toString());
		num--;
		tv_num.setText(String.valueOf(num));
		if (num <= 0) {
			minusIco.setVisibility(View.GONE);
			tv_num.setVisibility(View.GONE);
		}
        final int setNum=num;

        // The goods id is read from the counter's R.id.tag_action tag.
        final int id = (int) tv_num.getTag(R.id.tag_action);
        if (activity instanceof ShopCartConterAware) {
            ShopCartConterAware shopCartConterAware = (ShopCartConterAware) activity;

            final TextView shopCartNum = shopCartConterAware.getShopCartCounter();
            // A badge of "3" becomes 2. At 0 or below it is hidden, and this also happens before
            // the request.
            final int totalNum = StringsUtil.toInteger(shopCartNum.getText().toString())-1;
            shopCartNum.setText(String.valueOf(totalNum));
            if (totalNum<=0) {
                shopCartNum.setVisibility(View.GONE);
            }

            // The queued task holds the badge only weakly, so its later update is skipped if the
            // view is gone.
            final WeakReference<TextView> cartRef = new WeakReference<TextView>(shopCartNum);
            activity.runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int count = NetworkUtils.addToShopCart((GardaTraApplication)activity.getApplication(), id, setNum);
                        // Other screens hear of the new quantity, also when the cart is now empty.
                        if (count >= 0) {
							activity.runOnDataLoadingThread(new Runnable() {
								@Override
								public void run() {
									EventBus.getDefault().post(new FirstEvent(id,setNum, "详情"));

								}
							});
                        }
                        // A positive count from the server replaces the local guess. Negative
                        // counts leave the views as already decremented.
                        if (count > 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView tv = cartRef.get();
                                    if (tv != null) {
                                        tv.setText(String.valueOf(count));
                                        tv.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else if (count == 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView tv = cartRef.get();
                                    if (tv != null) {
                                        tv.setText("0");
                                        tv.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, null, e);
                    }
                }
            });
        } else {
            // Without a cart badge only the request is sent, and its result is ignored.
            activity.runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NetworkUtils.addToShopCart((GardaTraApplication)activity.getApplication(), id, setNum);
                    } catch (Throwable throwable) {
                        Log.e(TAG, null, throwable);
                    }
                }
            });
        }

	}
}
