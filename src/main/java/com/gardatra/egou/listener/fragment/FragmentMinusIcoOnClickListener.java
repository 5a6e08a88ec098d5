/*
 * Handles a tap on a row's minus icon. It first lowers the row's quantity text and, when the
 * fragment supplies a cart counter, the cart total, straight away on the UI thread. It then queues
 * a request on dataLoadHandler that sends the row's goods id and new quantity through
 * NetworkUtils.addToShopCart. Replies that touch views go back through runOnUiThread, and the
 * counter is reached only through a WeakReference. In the counter path a FirstEvent is then posted
 * on the EventBus from the handler thread, and any Throwable from a request is logged.
 */
package com.gardatra.egou.listener.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.util.StringsUtil;
import com.gardatra.egou.wdget.ShopCartConterAware;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 点击按钮"-"时数量减一,更新界面上的数量以及购物车的总数量
 */
public class FragmentMinusIcoOnClickListener implements View.OnClickListener {
    private final String TAG = "MinusIcoListener";
    private Fragment fragment;
    /**
     * Every request and event post is queued on this handler, so they run on its thread in the
     * order posted.
     */
    private Handler dataLoadHandler;

    public FragmentMinusIcoOnClickListener(Fragment fragment, Handler dataLoadHandler) {
        this.fragment = fragment;
        this.dataLoadHandler = dataLoadHandler;
    }

    @Override
    public void onClick(View v) {
        // The clicked view must be the minus ImageView inside a RelativeLayout that also holds the
        // shopcart_num text; any other parent makes these casts throw.
        RelativeLayout parent = (RelativeLayout) v.getParent();
        TextView textView = (TextView) parent.findViewById(R.id.shopcart_num);
        ImageView minusIco = (ImageView) v;
        int num = StringsUtil.toInteger(textView.getText().toString());
        num--;
        textView.setText(String.valueOf(num));
        // At zero or below both the icon and the count are hidden, so 1 becomes 0 and the row
        // shows neither, while the text keeps "0" for the next read.
        if (num <= 0) {
            minusIco.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        final int setNum = num;
        // The goods id is stored as an Integer tag on the quantity text under tag_action by
        // whoever binds the row.
        final int id = (Integer) textView.getTag(R.id.tag_action);
        if (fragment instanceof ShopCartConterAware) {
            final ShopCartConterAware shopCartConterAware = (ShopCartConterAware) fragment;
            TextView shopCartNum = shopCartConterAware.getShopCartCounter();
            // The total changes before the server answers, for example 5 becomes 4; a positive or
            // zero reply later overwrites it.
            int totalNum = StringsUtil.toInteger(shopCartNum.getText().toString());
            totalNum--;
            shopCartNum.setText(String.valueOf(totalNum));
            if (totalNum <= 0) {
                shopCartNum.setVisibility(View.GONE);
            }
            // A weak reference lets the queued tasks skip the counter if its view has been
            // collected by the time they run.
            final WeakReference<TextView> cartRef = new WeakReference<TextView>(shopCartNum);
            runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // setNum is the new absolute quantity, not a step of minus one; a positive
                        // reply becomes the counter text, zero hides it, and a negative reply
                        // leaves the local value shown.
                        final int count = NetworkUtils.addToShopCart((GardaTraApplication) fragment.getActivity().getApplication(), id, setNum);
                        if (count > 0) {
                            fragment.getActivity().runOnUiThread(new Runnable() {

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
                            fragment.getActivity().runOnUiThread(new Runnable() {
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
                        // The event is queued behind the current task, so it is posted after the
                        // request has finished and the UI update has been dispatched.
                        runOnDataLoadingThread(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new FirstEvent(id, setNum, "详情"));
                            }
                        });
                    } catch (Throwable e) {
                        Log.e(TAG, null, e);
                    }
                }
            });

        } else {

            // Without a counter only the request is sent, and its reply is discarded.
            runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NetworkUtils.addToShopCart((GardaTraApplication) fragment.getActivity().getApplication(), id, setNum);
                    } catch (Throwable throwable) {
                        Log.e(TAG, null, throwable);
                    }
                }
            });

        }
    }

    /**
     * Posts to the shared handler, so the work runs on that handler's looper thread, not on the
     * caller's thread.
     */
    public void runOnDataLoadingThread(Runnable runnable) {
        dataLoadHandler.post(runnable);
    }
}
