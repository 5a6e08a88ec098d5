/*
 * Handles a tap on a row's plus icon by sending the row's goods id and its quantity plus one to
 * NetworkUtils.addToShopCart on dataLoadHandler's thread. Unlike the minus listener, it changes
 * nothing on screen until the reply arrives. It then hops to the UI thread, where a positive reply
 * updates the row and cart counter and fires the static HolderClickListener for an add-to-cart
 * effect. A FirstEvent is also posted back on the handler thread. Listed negative replies show a
 * toast, and -100 opens LoginActivity. Without a cart counter, only the error replies are acted
 * on.
 */
package com.gardatra.egou.listener.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.util.StringsUtil;
import com.gardatra.egou.wdget.ShopCartConterAware;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class FragmentPlusIcoOnClickListener implements View.OnClickListener {

    /**
     * Default EventBus, fetched once in the constructor and used only from the handler thread.
     */
    EventBus eventBus;

    /**
     * Stores into a static field, so every instance shares one callback and the last call wins.
     */
    public void SetOnSetHolderClickListener(HolderClickListener holderClickListener) {
        FragmentPlusIcoOnClickListener.mHolderClickListener = holderClickListener;
    }

    private final String TAG = "PlusIcoListener";
    /**
     * Static and possibly null; it is checked before each use on the UI thread.
     */
    public static HolderClickListener mHolderClickListener;
    private BaseFragment fragment;
    private BaseAdapter adapter;
    private Handler dataLoadHandler;


    /**
     * Receives the product image and its window position, for an animation toward the cart.
     */
    public interface HolderClickListener {
        public void onHolderClick(Drawable d, int[] startLocation);
    }

    public FragmentPlusIcoOnClickListener(BaseFragment fragment, BaseAdapter adapter, Handler dataLoadHandler) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.dataLoadHandler = dataLoadHandler;
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onClick(View v) {
        RelativeLayout parent = (RelativeLayout) v.getParent();
        // The row's views and goods id are kept per click, so a queued request and its UI update
        // act on the item clicked even when the recycled row shows another one by then.
        final TextView textView = (TextView) parent.findViewById(R.id.shopcart_num);
        final ImageView minusIco = (ImageView) parent.findViewById(R.id.minus_ico);
        /*** 找到图片控件,点击加号按钮时显示添加进购物车的效果***/
        final ImageView goodsImageView = (ImageView) ((LinearLayout) v.getParent().getParent()).findViewById(R.id.imageview);

        // For example, a row showing 1 gives setNum 2, but the row keeps showing 1 unless the
        // server reply is positive.
        int num = StringsUtil.toInteger(textView.getText().toString());
        num++;
        final int setNum = num;

        final int id = (Integer) textView.getTag(R.id.tag_action);
        if (fragment instanceof ShopCartConterAware) {
            final ShopCartConterAware shopCartConterAware = (ShopCartConterAware) fragment;
            final TextView shopCartNum = shopCartConterAware.getShopCartCounter();
            int totalNum = StringsUtil.toInteger(shopCartNum.getText().toString());
            // The total is pre-incremented, for example 3 to 4, and kept for the UI step; it is
            // displayed only on success.
            final int tempTotalNum = ++totalNum;
            final WeakReference<TextView> cartRef = new WeakReference<TextView>(shopCartNum);
            runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The application comes from GardaTraApplication, so the request does not
                        // depend on the fragment. Its activity is still needed for the UI step.
                        final int count = NetworkUtils.addToShopCart((GardaTraApplication) GardaTraApplication.getInstance(), id, setNum);

                        // The UI step branches on the reply: positive is success, 0 hides the
                        // counter, and -1, -2, -3, -100 and -5 each get their own response; any
                        // other value does nothing.
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView tv = cartRef.get();

                                if (count > 0) {
                                    // The FirstEvent post is moved back off the UI thread onto the
                                    // data-loading handler.
                                    runOnDataLoadingThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            eventBus.post(new FirstEvent(id, setNum, "热销"));
                                        }
                                    });
                                    // The image location is read here on the UI thread, after the
                                    // reply, from the view captured at click time.
                                    if (mHolderClickListener != null) {
                                        int[] start_location = new int[2];
                                        goodsImageView.getLocationInWindow(start_location);
                                        Drawable d = goodsImageView.getDrawable();
                                        mHolderClickListener.onHolderClick(d, start_location);
                                    }
                                    // tv and shopCartNum point to the same counter, so the text
                                    // set below leaves tempTotalNum showing rather than count.
                                    if (tv != null) {
                                        tv.setText(String.valueOf(count));
                                        tv.setVisibility(View.VISIBLE);
                                    }
                                    // The row shows the new quantity and the minus icon only now,
                                    // after a positive reply, so a failed add leaves the row
                                    // unchanged.
                                    textView.setText(String.valueOf(setNum));
                                    textView.setVisibility(View.VISIBLE);
                                    minusIco.setVisibility(View.VISIBLE);
                                    shopCartNum.setText(String.valueOf(tempTotalNum));
                                    if (tempTotalNum > 0) {
                                        shopCartNum.setVisibility(View.VISIBLE);
                                    }

                                } else if (count == 0) {
                                    // Zero comes from the server here, so the counter is reset and
                                    // hidden regardless of the local total.
                                    if (tv != null) {
                                        tv.setText("0");
                                        tv.setVisibility(View.GONE);
                                    }
                                } else if (count == -1) {
                                    Toast.makeText(fragment.getActivity(), "商品不存在", Toast.LENGTH_SHORT).show();
                                } else if (count == -2) {
                                    Toast.makeText(fragment.getActivity(), "商品库存不足", Toast.LENGTH_SHORT).show();
                                } else if (count == -3) {
                                    Toast.makeText(fragment.getActivity(), "限购商品, 单笔订单最多只能购买一个", Toast.LENGTH_SHORT).show();
                                } else if (count == -100) {
                                    // -100 sends the user to LoginActivity with the same slide
                                    // transition the other screens use.
                                    Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
                                    fragment.getActivity().startActivity(intent);
                                    fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                } else if (count == -5) {
                                    Toast.makeText(fragment.getActivity(), "限购商品和免运费商品不能同时购买", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (Throwable e) {
                        Log.e(TAG, null, e);
                    }
                }
            });

        } else {

            // Without a counter, only -1, -2, -3 and -100 are handled; success, zero and -5 leave
            // the screen as it was.
            runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int count = NetworkUtils.addToShopCart((GardaTraApplication) GardaTraApplication.getInstance(), id, setNum);

                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (count == -1) {
                                    Toast.makeText(fragment.getActivity(), "商品不存在", Toast.LENGTH_SHORT).show();
                                } else if (count == -2) {
                                    Toast.makeText(fragment.getActivity(), "商品库存不足", Toast.LENGTH_SHORT).show();
                                } else if (count == -3) {
                                    Toast.makeText(fragment.getActivity(), "限购商品, 单笔订单最多只能购买一个", Toast.LENGTH_SHORT).show();
                                } else if (count == -100) {
                                    Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
                                    fragment.getActivity().startActivity(intent);
                                    fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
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
     * Same handler used for requests and event posts, which keeps them ordered on one thread.
     */
    public void runOnDataLoadingThread(Runnable runnable) {
        dataLoadHandler.post(runnable);
    }
}
