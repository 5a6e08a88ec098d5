/*
 * Handles a tap on a row's plus icon. It reads the row's quantity, adds one and sends that
 * quantity for the goods id through NetworkUtils.addToShopCart on the activity's data-loading
 * thread. Unlike the minus listener, the row itself only changes after the server answers. The
 * returned count chooses the outcome on the UI thread. With a ShopCartConterAware activity, a
 * positive count updates the row and the cart badge, posts a FirstEvent and passes the goods image
 * to the static HolderClickListener. Negative codes show a toast or open LoginActivity, and any
 * failure of the request is only logged.
 */
package com.gardatra.egou.listener.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.util.StringsUtil;
import com.gardatra.egou.wdget.ShopCartConterAware;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class ActivitysActivityPlusIcoOnClickListener implements View.OnClickListener {
    private BaseActivity activity;
    private final String TAG = "PlusIcoListener";

    /**
     * Static, so one callback serves every instance, and the last one set through
     * SetOnSetHolderClickListener replaces any earlier one.
     */
    public static HolderClickListener mHolderClickListener;

    /**
     * Receives the goods image's drawable and its [x, y] position in the window.
     */
    public interface HolderClickListener {
        void onHolderClick(Drawable drawable, int[] startLocation);
    }


    public ActivitysActivityPlusIcoOnClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Requires the icon's parent RelativeLayout to hold the counter and minus icon, and the
        // grandparent LinearLayout to hold the goods image.
        RelativeLayout relativeLayout = (RelativeLayout) v.getParent();
        // The row's views and goods id are kept per click, so a queued request and its UI update
        // act on the item clicked even when the recycled cell shows another one by then.
        final TextView textView = (TextView) relativeLayout.findViewById(R.id.shopcart_num);
        final ImageView minusIco = (ImageView) relativeLayout.findViewById(R.id.minus_ico);
        LinearLayout linearLayout = (LinearLayout) v.getParent().getParent();

        final ImageView goodsImageView = (ImageView) linearLayout.findViewById(R.id.imageview);

        // A counter of "2" gives 3. As in the minus listener, the resulting row quantity is sent,
        // and nothing on screen changes until the server replies.
        int num = StringsUtil.toInteger(textView.getText().toString());
        num++;

        final int setNum = num;
        final int id = (int) textView.getTag(R.id.tag_action);
        if (activity instanceof ShopCartConterAware) {
            ShopCartConterAware shopCartConterAware = (ShopCartConterAware) activity;

            final TextView shopCartNum = shopCartConterAware.getShopCartCounter();
            // A badge of "4" gives 5. This total is computed now but only written on success.
            final int totalNum = StringsUtil.toInteger(shopCartNum.getText().toString()) + 1;
            final WeakReference<TextView> cartRef = new WeakReference<TextView>(shopCartNum);
            activity.runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Depends on onCreate having set the static application instance.
                        final int count = NetworkUtils.addToShopCart((GardaTraApplication) GardaTraApplication.getInstance(), id, setNum);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                TextView tv = cartRef.get();
                                // While it is still alive, tv is the same view as shopCartNum. The
                                // server count is written first and then totalNum, so totalNum is
                                // what stays shown.
                                if (count > 0) {
                                    // The event is posted from the data-loading thread, not the UI
                                    // thread.
                                    activity.runOnDataLoadingThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new FirstEvent(id,setNum, "详情"));
                                        }
                                    });
                                    // Reports the goods image's drawable and window position to
                                    // the single registered callback, if there is one.
                                    if (mHolderClickListener != null) {
                                        int[] start_location = new int[2];
                                        goodsImageView.getLocationInWindow(start_location);
                                        Drawable drawable = goodsImageView.getDrawable();
                                        mHolderClickListener.onHolderClick(drawable, start_location);
                                    }

                                    if (tv != null) {
                                        tv.setText(String.valueOf(count));
                                        tv.setVisibility(View.VISIBLE);
                                    }
                                    // The row's counter and minus icon only appear after a
                                    // positive reply.
                                    textView.setText(String.valueOf(setNum));
                                    textView.setVisibility(View.VISIBLE);
                                    minusIco.setVisibility(View.VISIBLE);
                                    shopCartNum.setText(String.valueOf(totalNum));

                                    if (totalNum > 0) {
                                        shopCartNum.setVisibility(View.VISIBLE);
                                    }
                                } else if (count == 0) {
                                    if (tv != null) {
                                        tv.setText("0");
                                        tv.setVisibility(View.GONE);
                                    }
                                } else if (count == -1) {
                                    // The error codes are: -1 goods not found, -2 not enough
                                    // stock, -3 limited goods at one per order, and -5 limited
                                    // goods and free-shipping goods cannot be bought together.
                                    // -100 means not logged in and opens LoginActivity. Any other
                                    // negative value does nothing.
                                    Toast.makeText(activity, "商品不存在", Toast.LENGTH_SHORT).show();
                                } else if (count == -2) {
                                    Toast.makeText(activity, "商品库存不足", Toast.LENGTH_SHORT).show();
                                } else if (count == -3) {
                                    Toast.makeText(activity, "限购商品, 单笔订单最多只能购买一个", Toast.LENGTH_SHORT).show();
                                } else if (count == -100) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                } else if (count == -5) {
                                    Toast.makeText(activity, "限购商品和免运费商品不能同时购买", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } catch (Throwable e) {
                        Log.e(TAG, null, e);
                    }
                }
            });
        } else {
            // Without a cart badge the same request runs. Only -1, -2, -3 and -100 give feedback,
            // so a success or -5 leaves the screen unchanged.
            activity.runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int count = NetworkUtils.addToShopCart((GardaTraApplication) GardaTraApplication.getInstance(), id, setNum);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (count == -1) {
                                    Toast.makeText(activity, "商品不存在", Toast.LENGTH_SHORT).show();
                                } else if (count == -2) {
                                    Toast.makeText(activity, "商品库存不足", Toast.LENGTH_SHORT).show();
                                } else if (count == -3) {
                                    Toast.makeText(activity, "限购商品, 单笔订单最多只能购买一个", Toast.LENGTH_SHORT).show();
                                } else if (count == -100) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                }
                            }
                        });

                    } catch (Throwable throwable) {
                        Log.e(TAG, null, throwable);
                    }
                }
            });
        }

    }

    /**
     * Replaces the static callback for every instance of this listener.
     */
    public void SetOnSetHolderClickListener(HolderClickListener holderClickListener) {
        mHolderClickListener = holderClickListener;

    }
}
